/*
 * Distributes an uploaded service pack archive to every cluster member, then installs it on one
 * server at a time. distributeServicePack checks the name, confirms the file exists under
 * servicepack/tmp and pushes it to each remote node's GUI servlet before copying it into the local
 * servicepack folder. Failures are collected as localized messages that getErrors exposes.
 * performSoftwareUpgrade starts a background chain that upgrades each remote server and waits for
 * it to rejoin the cluster or time out before moving on, upgrading the local server last. Local
 * installation either launches a separate upgrader JVM on Windows or writes a deploy marker and
 * runs a stop script elsewhere.
 */
package com.norsalor.bridgegate.clustering;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.util.concurrent.SettableFuture;
import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.cluster.ClusterListener;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.ejb.system.ISystem;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SoftwareInstall
{
	/**
	 * Nothing in the class clears this list, so errors left from an earlier call also make a later
	 * distributeServicePack return at the size check.
	 */
	ArrayList<String> errors = new ArrayList<String>();

	/**
	 * Reports problems through errors rather than by throwing. For example "sp1.zip" passes the
	 * name check, while "../sp1.zip" or "/tmp/sp1.zip" is rejected before any file access.
	 */
	public void distributeServicePack(String servicePackName)
	{
		if (!isRelativeWithinFolder(servicePackName))
		{
			errors.add(LocalizedText.getLocalizedString("ERR_SP_OCCURED") + LocalizedText.getLocalizedString("ERR_SP_NOT_WRITTEN"));
			return;
		}
		String fileLocation = FileUtil.prefixFile("servicepack/tmp/" + servicePackName, FileUtil.PREFIX_ROOT);
		File file = new File(fileLocation);
		// The missing-file case is thrown and caught at once, so it ends up as one more entry in
		// errors instead of escaping the method.
		try
		{
			// check that the uploaded service pack file exists in the temp folder
			if (!file.exists())
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_LOC_BG_SERVICE_PACK_") + fileLocation);
		}
		catch (BridgeGateException e)
		{
			errors.add(LocalizedText.getLocalizedString("FRG_SP_ERR_DUR_UPDATE") + fileLocation + LocalizedText.getLocalizedString("FRG_SP_ERR_NOT_LOCATED"));
		}
		// if there is an error do not continue the process further
		if (errors.size() > 0)
		{
			return;
		}
		try
		{
			if (file.length() > Integer.MAX_VALUE)
			{
				errors.add(LocalizedText.getLocalizedString("ERR_SP_OCCURED") + LocalizedText.getLocalizedString("ERR_SP_NOT_WRITTEN") + " File too large. Line 72. SoftwareInstall.java.");
			}
			// The destination is a root-relative path such as servicepack/sp1.zip, which each
			// remote server is asked to write and which the local copy also resolves against the
			// root.
			writeFileToAllServers(file, fileLocation, "servicepack/" + servicePackName);
		}
		catch (Exception e)
		{
			// Any failure during the fan-out or the local copy lands here, and servers already
			// handled keep the file they received.
			Log.error(getClass(), "SoftwareIntall.distributeServicePack() - If attempting to use a SSL connection during a service pack update, ensure that SERVER_URL is setup to handle https");
			Log.error(getClass(), "SoftwareIntall.distributeServicePack() - Error distributing service pack: " + e.getMessage(), e);
			errors.add(LocalizedText.getLocalizedString("ERR_SP_OCCURED") + LocalizedText.getLocalizedString("ERR_SP_NOT_WRITTEN"));
		}
	}

	private void writeFileToAllServers(File file, String srcFileName, String fileName) throws Exception
	{
		Map<Member, Future<PortalInfo>> portalInformations = SystemManager.getCluster().runOnAllRemote(new GetPortalInformation());
		for (Map.Entry<Member, Future<PortalInfo>> entry : portalInformations.entrySet())
		{
			PortalInfo portalInfo = entry.getValue().get();
			Member member = entry.getKey();
			String serverURL = member.getSocketAddress().getAddress().getHostAddress() + ":" + portalInfo.getPort();
			// "https" must be tested before "http" because it also starts with "http". A protocol
			// matching neither leaves the URL without a scheme.
			if (portalInfo.getProtocol().startsWith("https"))
				serverURL = "https://" + serverURL;
			else if (portalInfo.getProtocol().startsWith("http"))
				serverURL = "http://" + serverURL;
			if (!serverURL.endsWith("/portal/gui"))
				serverURL = serverURL + "/portal/gui";
			ArrayList response = GUIServletConnection.sendRequest(serverURL, "_Fbin", srcFileName, fileName, portalInfo.getUserName(), portalInfo.getPassword(), portalInfo.getVersion(), true);
			// attempt to get the returned text as a string
			String fileData = "";
			for (int i = 0; i < response.size(); i = i + 2)
				fileData += (String) response.get(i);
		}

		// now copy the file to the local server as well
		Files.copy(file.toPath(), Paths.get(FileUtil.prefixFile(fileName, FileUtil.PREFIX_ROOT)), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Returns the wrapped list of active remote servers at once while a new thread works through
	 * them. The caller learns which servers are being upgraded, but not when the work finishes.
	 */
	public FluentIterable performSoftwareUpgrade(final String servicePackName)
	{
		final FluentIterable<ServerLoadStats> remote = FluentIterable.from(SystemManager.activeRemoteServers());
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Splits the list into its head and the rest. Each later step recurses with
				// rest.first() and rest.skip(1).
				applyRemoteUpgrade(remote.first(), remote.skip(1), servicePackName);
			}
		});
		t.start();
		return remote;
	}

	/**
	 * Tells the head server's ISystem entries to install, then registers a cluster listener for
	 * that server's rejoin and schedules a timeout. Whichever fires first recurses on the rest.
	 * With servers A and B, A is upgraded, then B once A rejoins or times out, and finally the
	 * local server once the list is empty.
	 */
	private void applyRemoteUpgrade(final Optional<ServerLoadStats> first, final FluentIterable<ServerLoadStats> rest, final String servicePackName)
	{
		if (first.isPresent())
		{
			final ServerLoadStats input = first.get();
			// The listener id is only known after addListener returns. Both callbacks call get()
			// on this future, so they block until the id is set rather than removing an unknown
			// listener.
			final SettableFuture<UUID> listenerF = SettableFuture.create();
			// Holds a single token. poll() takes it once, so only the first of rejoin or timeout
			// advances the chain, and the other gets null and stops.
			final BlockingQueue<Boolean> applyNext = new ArrayBlockingQueue(1);
			applyNext.add(true);
			final Runnable timeout = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						SystemManager.getCluster().removeListener(listenerF.get());
						Log.info(getClass(), "Service Pack application to remote server " + first.get().getIpAddress() + " exceeded timeout " + BridgeGateController.getServicePackDeploymentTimeOut() + "minutes. Applying Service Pack to the remaining servers now.");
						if (applyNext.poll() != null)
						{
							applyRemoteUpgrade(rest.first(), rest.skip(1), servicePackName);
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					catch (ExecutionException e)
					{
						e.printStackTrace();
					}
				}
			};
			ClusterListener listener = new ClusterListener<Member>()
			{
				@Override
				public void onJoin(Member newMember)
				{
					// A server counts as back only when the joining member's host string equals
					// its IP address in the load stats. Other joins leave the listener registered.
					if (newMember.getSocketAddress().getHostString().equals(input.getIpAddress()))
					{
						try
						{
							SystemManager.getCluster().removeListener(listenerF.get());
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						catch (ExecutionException e)
						{
							e.printStackTrace();
						}
						if (applyNext.poll() != null)
						{
							applyRemoteUpgrade(rest.first(), rest.skip(1), servicePackName);
						}
					}
				}

				@Override
				public void onLeave(Member member)
				{
				}
			};

			// The install request is sent before the listener is registered. A failure here is
			// only logged, so the listener and timeout are still set and the chain can still
			// advance after the timeout.
			try
			{
				for (ISystem theSys : SystemManager.getSystem(input))
				{
					theSys.localPerformSoftwareUpgrade(servicePackName);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (input != null)
					Log.debug(getClass(), LocalizedText.getLocalizedString("ERR_DOWN_SERV_") + input.getName());
			}

			final UUID listenerId = SystemManager.getCluster().addListener(listener);
			listenerF.set(listenerId);
			// The delay is the controller's deployment timeout in minutes.
			ConcurrentUtil.schedule(BridgeGateController.getServicePackDeploymentTimeOut(), TimeUnit.MINUTES, timeout);
		}
		else
		{
			// The local server goes last because its own upgrade stops it.
			localPerformSoftwareUpgrade(servicePackName);
		}
	}

	/**
	 * Checks the name, refreshes the upgrader jar from the pack and then installs by platform. A
	 * failure while updating the upgrader is logged and does not stop the install.
	 */
	public void localPerformSoftwareUpgrade(String servicePackName)
	{
		try
		{
			if (!isRelativeWithinFolder(servicePackName))
			{
				Log.error(getClass(), "Could not install service pack: invalid service pack name " + servicePackName);
				return;
			}
			String bgRootDir = BridgeGateController.getInstance().getBridgeGateRootDir();
			String fileLoc = bgRootDir + "/servicepack/" + servicePackName;
			boolean upgraderInSP = false;
			try
			{
				//update upgrader if it is provided in the service pack
				upgraderInSP = updateUpgrader(bgRootDir, fileLoc);
			}
			catch (Exception ex)
			{
				Log.error(getClass(), "An error occurred updating the BridgeGate Upgrader.", ex);
			}

			//windows and unix operate differently
			String os_name = System.getProperty("os.name");
			// Windows is detected by a case-insensitive "windows" substring in os.name.
			boolean isWindows = os_name.toLowerCase().contains("windows");

			if (isWindows)
			{
				//assemble the command to run the upgrader in a separate jvm
				String relUpgraderJarPath = "/lib/bgupgrade.jar";
				// Builds the java path from java.home, so the upgrader runs on the same runtime as
				// this server.
				String javaCmd = new StringBuilder(System.getProperty("java.home"))
						.append(File.separator).append("bin").append(File.separator)
						.append("java").toString();
				final List<String> cmd = new ArrayList<>();
				cmd.add(javaCmd);
				cmd.add("-classpath");
				cmd.add(new File(bgRootDir,relUpgraderJarPath).getAbsolutePath());
				cmd.add("com.norsalor.util.SoftwareUpgrader");
				cmd.add(fileLoc);

				File logDir = new File(bgRootDir, "logs");
				ProcessBuilder pb = new ProcessBuilder(cmd);
				pb.directory(new File(bgRootDir));
				// Output goes to files named after the pack. "sp1.zip" gives
				// logs/sp1.zip_install.log and logs/sp1.zip_error.log. The started process is not
				// waited on.
				pb.redirectOutput(new File(logDir, servicePackName + "_install.log"));
				pb.redirectError(new File(logDir, servicePackName + "_error.log"));
				Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_PERFORM_SOFTWARE_UPGRADE_") + cmd);
				pb.start();

				//delay to allow server shutdown process to complete
				Thread.sleep(1000);
			} //end windows
			else
			{
				//unix
				String deployTrigger = bgRootDir + "/servicepack/deploy/" + servicePackName;
				Log.info(getClass(), "Creating flag to deploy SP on restart.  ");

				// Create the deploy directory and deploy marker file
				File deploySP = new File(deployTrigger);
				// mkdirs also creates any subfolders in the pack name. createNewFile leaves an
				// existing marker as it is.
				new File(deploySP.getParent()).mkdirs();

				Log.info(getClass(), "Will deploy SP at restart " + deployTrigger);
				deploySP.createNewFile();

				// run the stopBG script to shut down the server
				Log.info(getClass(), "Running /bridgegate/bin/stopBG to shutdown BridgeGate");
				Runtime rt = Runtime.getRuntime();
				// The stop script is run by a fixed absolute path, not one under bgRootDir, and is
				// not waited on.
				rt.exec("sh /bridgegate/bin/stopBG");

				Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_PERFORM_SOFTWARE_UPGRADE_"));
			} //end unix
		}
		catch (Exception e)
		{
			Log.error(getClass(), "Could not install service pack:", e);
		}
	}

	/**
	 * Updates the BridgeGate upgrader from the service pack. If
	 * the upgrader is present in the service pack, then it will be placed in the
	 * bridgegate lib folder.
	 *
	 * @param bgRootDir
	 * @param fileLoc
	 *
	 * @throws IOException
	 *
	 * @return returns true if upgrader was updated. Otherwise false.
	 *
	 */
	private boolean updateUpgrader(String bgRootDir, String fileLoc) throws IOException
	{
		// Runs before the Windows branch, which executes lib/bgupgrade.jar, so a pack's own
		// upgrader replaces the existing jar first. A file that is not a readable zip throws
		// IOException to the caller, which logs it.
		try (final ZipFile spZip = new ZipFile(fileLoc))
		{
			ZipEntry upgraderEntry = spZip.getEntry("bridgegate/lib/bgupgrade.jar");
			if (upgraderEntry != null)
			{
				File localUpgraderJar = new File(bgRootDir + "/lib/bgupgrade.jar");
				try (FileOutputStream localOut = new FileOutputStream(localUpgraderJar);
					 InputStream upgraderSrc = spZip.getInputStream(upgraderEntry))
				{
					byte[] buf = new byte[1024];
					int bytesRead;
					while ((bytesRead = upgraderSrc.read(buf)) > -1)
					{
						localOut.write(buf, 0, bytesRead);
					}
				}
				//give the file the same last modified date as the one in the zip archive
				long modTime = upgraderEntry.getTime();
				// ZipEntry.getTime returns -1 when no time is stored, so only positive times are
				// applied.
				if (modTime > 0)
				{
					localUpgraderJar.setLastModified(modTime);
				}
				return true;
			}
		}
		return false;
	}

	public ArrayList<String> getErrors()
	{
		return errors;
	}

	/**
	 * Accepts names that stay relative after normalization. "a/../b.zip" becomes "b.zip" and
	 * passes. "a/../../b" becomes "../b" and fails. "." becomes empty and fails, and a rooted path
	 * fails. Path.startsWith compares whole name elements, so "..x.zip" passes. A name the
	 * platform cannot parse returns false.
	 */
	private static boolean isRelativeWithinFolder(String name)
	{
		if (name == null || name.isEmpty())
			return false;
		try
		{
			Path p = Paths.get(name).normalize();
			return p.getRoot() == null && !p.startsWith("..") && !p.toString().isEmpty();
		}
		catch (InvalidPathException e)
		{
			return false;
		}
	}
}
