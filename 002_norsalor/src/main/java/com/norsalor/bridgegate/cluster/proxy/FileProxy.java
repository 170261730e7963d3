/*
 * Gives callers the IFile file operations by packing each request into a small Serializable
 * Callable that carries only its constructor arguments and handing it to executeOnCluster or
 * executeOnAll, inherited from ClusterProxy, for the member passed to the constructor. Each
 * callable's call() then works on the disk of the node that runs it, mostly through FileUtil. Read
 * callables try the local disk first. If that yields null, they pass all cluster members to
 * getFirstResult with a locate* callable, and the history variants then fall back to local and
 * remote history. Server-targeted callables resolve a host name to ServerLoadStats and call that
 * server's IFile EJB. Writes clear the template parser caches afterwards.
 */
package com.norsalor.bridgegate.cluster.proxy;

import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.OutputTemplateXMLParser;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.TemplateXMLParser;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.ejb.file.IFile;
import com.norsalor.oam.synchronizer.FileStats;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import org.apache.commons.io.FileUtils;

/**
 * Instances hold no file state of their own; each call builds a fresh task object, so one proxy
 * can be reused for any number of requests against its member.
 */
public class FileProxy extends ClusterProxy implements IFile {

	/**
	 * The member is handed to ClusterProxy, which the execute helpers use when they dispatch the
	 * tasks built below.
	 */
	public FileProxy(Member target) {
		super(target);
	}

	@Override
	public String getFile(String fileName, int prefix) {
		// Passes -1 as maxChars; the four-argument form adds a null charset name, which
		// FileUtil.getCharsetOrUTF8 resolves when the task runs.
		return getFile(fileName, prefix, -1);
	}

	@Override
	public String getFile(String fileName, int prefix, int maxChars) {
		return getFile(fileName, prefix, maxChars, null);
	}

	@Override
	public String getFile(String fileName, int prefix, int maxChars, String charsetName) {
		// The request is sent as the getFile task, so the file is read on whichever node runs the
		// task, not necessarily on the caller's JVM.
		return executeOnCluster(new getFile(fileName, prefix, maxChars, charsetName));
	}

	/**
	 * Runs as a two-stage lookup: first the executing node's own copy, then a locateFile broadcast
	 * that asks the cluster members for theirs.
	 */
	protected static class getFile implements Callable<String>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;
		private final int prefix;
		private final int maxChars;
		private final String charsetName;

		public getFile(String _fileName, int _prefix, int _maxChars, String _charsetName) {
			fileName = _fileName;
			prefix = _prefix;
			maxChars = _maxChars;
			charsetName = _charsetName;
		}

		@Override
		public String call() throws Exception {
			// The charset is resolved on the executing node because only the charset name is
			// carried in the serialized task.
			Charset charset = FileUtil.getCharsetOrUTF8(charsetName);
			String file = FileUtil.readLocalFile(fileName, prefix, maxChars, false, charset);
			// A null from readLocalFile is treated as "not held here"; a non-null result, even an
			// empty string, stops the search at once.
			if (file == null) {
				// we didn't have the file. Look for it on one of the servers
				Log.debug(getClass(), "Didn't find local ******Looking remote for file " + fileName);
				// The remote probe passes readAsRandomAccess as false, and it forwards maxChars
				// and the charset name so that remote copies are read with the same limits as the
				// local one.
				file = SystemManager.getCluster().getFirstResult(SystemManager.getCluster().members(),
						new locateFile(fileName, prefix, maxChars, false, charsetName));
			}
			return file;
		}
	}

	@Override
	public String getFile(String ipAddress, String fileName, int prefix, int maxChars, boolean readAsRandomAccess) {
		// The caller picks the server by IP address or host name; the task sent to the member does
		// the lookup and calls that server's EJB.
		return executeOnCluster(new getFileFromServer(ipAddress, fileName, prefix, maxChars, readAsRandomAccess));
	}

	/**
	 * Returns an empty string, never null, both when the server or file is missing and when any
	 * step throws, so callers cannot tell a missing file from a failure.
	 */
	protected static class getFileFromServer implements Callable<String>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String ipAddress;
		private final String fileName;
		private final int prefix;
		private final int maxChars;
		private final boolean readAsRandomAccess;

		public getFileFromServer(String _ipAddress, String _fileName, int _prefix, int _maxChars,
				boolean _readAsRandomAccess) {

			ipAddress = _ipAddress;
			fileName = _fileName;
			prefix = _prefix;
			maxChars = _maxChars;
			readAsRandomAccess = _readAsRandomAccess;

		}

		@Override
		public String call() throws Exception {
			String file = null;
			try {
				// getByName may throw UnknownHostException; the catch below turns it into an empty
				// result.
				InetAddress address = InetAddress.getByName(ipAddress);
				Option<ServerLoadStats> servers = SystemManager
						.getServerFromAddress(SystemManager.getServerClusterStats(), address);
				// Both loops iterate whatever the Option and getFileEJB yield, so an address
				// matching no known server leaves file null and ends as "".
				for (ServerLoadStats stats : servers) {
					for (IFile fileEJB : SystemManager.getFileEJB(stats)) {
						file = fileEJB.locateFile(fileName, prefix, maxChars, readAsRandomAccess, null);
					}
				}
				// Null is normalised to "" so the caller always gets a string back.
				if (file == null) {
					file = "";
				}

			} catch (Exception e) {
				// Failures are logged at info level with only the message, and the stack trace
				// goes to debug.
				Log.info(getClass(), "Could not retrieve file: " + e.getMessage());
				Log.debug(getClass(), e);
				file = "";
			}

			return file;

		}

	}

	/**
	 * Binary counterpart of getFile; the bytes are read unchanged, so no charset or maxChars
	 * applies.
	 */
	@Override
	public byte[] getFileAsBinary(String fileName, int prefix) {
		return executeOnCluster(new getFileAsBinary(fileName, prefix));
	}

	/**
	 * Same local-then-cluster order as getFile, but prefixFile builds the full path first and
	 * locateFileAsBinary does the remote probe.
	 */
	protected static class getFileAsBinary implements Callable<byte[]>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;
		private final int prefix;

		public getFileAsBinary(String _fileName, int _prefix) {
			fileName = _fileName;
			prefix = _prefix;
		}

		@Override
		public byte[] call() throws Exception {
			// prefixFile joins the name with the numeric prefix into the path that
			// readLocalFileAsBinary opens on this node.
			String localPath = FileUtil.prefixFile(fileName, prefix);
			byte[] file = FileUtil.readLocalFileAsBinary(localPath);
			if (file == null) {
				// we didn't have the file. Look for it on one of the servers
				Log.debug(getClass(), "Didn't find local ******Looking remote for file " + fileName);
				file = SystemManager.getCluster().getFirstResult(SystemManager.getCluster().members(),
						new locateFileAsBinary(fileName, prefix));
			}
			return file;
		}

	}

	/**
	 * Widest binary lookup: it searches current copies before history, so a live file always wins
	 * over an archived one.
	 */
	@Override
	public byte[] getFileAsBinaryFromHistory(String fileName, int prefix) {
		return executeOnCluster(new getFileAsBinaryFromHistory(fileName, prefix));
	}

	/**
	 * Searches four sources in a fixed order and stops at the first non-null: local file, cluster
	 * members' files, local history, then cluster members' history.
	 */
	protected static class getFileAsBinaryFromHistory implements Callable<byte[]>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;
		private final int prefix;

		public getFileAsBinaryFromHistory(String _fileName, int _prefix) {
			fileName = _fileName;
			prefix = _prefix;
		}

		@Override
		public byte[] call() throws Exception {
			String localPath = FileUtil.prefixFile(fileName, prefix);
			byte[] file = FileUtil.readLocalFileAsBinary(localPath);
			if (file == null) {
				// we didn't have the file. Look for it on one of the servers
				Log.debug(getClass(), "Didn't find local ******Looking remote for file " + fileName);
				file = SystemManager.getCluster().getFirstResult(SystemManager.getCluster().members(),
						new locateFileAsBinary(fileName, prefix));
			}
			// Each later stage runs only while file is still null, so a hit at any stage skips all
			// the stages after it.
			if (file == null) {
				// we didn't have the file. Look inside local history
				Log.debug(getClass(), "Didn't find remote ****** Looking inside local history for file " + fileName);
				// History is read with the bare fileName and prefix, not the prefixed path built
				// above, because readLocalFileAsBinaryFromHistory takes both arguments itself.
				file = FileUtil.readLocalFileAsBinaryFromHistory(fileName, prefix);
			}
			if (file == null) {
				// not in local history either. Look inside remote history
				Log.debug(getClass(),
						"Didn't find local history ****** Looking inside remote history for file " + fileName);
				// The last fallback; if every member's history also returns nothing, null reaches
				// the caller.
				file = SystemManager.getCluster().getFirstResult(SystemManager.getCluster().members(),
						new locateFileAsBinaryFromHistory(fileName, prefix));
			}
			return file;
		}

	}

	@Override
	public byte[] getFileAsBinary(String ipAddress, String fileName, int prefix) {
		// Targets one server's file by address but reaches it through a cluster-wide probe rather
		// than a direct EJB call.
		return executeOnCluster(new getFileAsBinaryFromServer(ipAddress, fileName, prefix));
	}

	/**
	 * call() only forwards to locateFileAsBinaryFromServer on all members through getFirstResult
	 * and returns that outcome.
	 */
	protected static class getFileAsBinaryFromServer implements Callable<byte[]>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String ipAddress;
		private final String fileName;
		private final int prefix;

		public getFileAsBinaryFromServer(String _ipAddress, String _fileName, int _prefix) {

			ipAddress = _ipAddress;
			fileName = _fileName;
			prefix = _prefix;

		}

		@Override
		public byte[] call() throws Exception {
			// Every member receives the same address, so each one scans its own view of the active
			// servers for the match.
			return SystemManager.getCluster().getFirstResult(SystemManager.getCluster().members(),
					new locateFileAsBinaryFromServer(ipAddress, fileName, prefix));
		}
	}

	/**
	 * Resolves the address, finds each active server that isServer reports as matching it, and
	 * asks that server's EJB for the bytes, keeping the last value assigned.
	 */
	protected static class locateFileAsBinaryFromServer implements Callable<byte[]>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String ipAddress;
		private final String fileName;
		private final int prefix;

		public locateFileAsBinaryFromServer(String _ipAddress, String _fileName, int _prefix) {

			ipAddress = _ipAddress;
			fileName = _fileName;
			prefix = _prefix;

		}

		@Override
		public byte[] call() throws Exception {
			byte[] file = null;
			try {
				// An unresolvable name or a denied lookup is caught below and yields null instead
				// of an exception.
				InetAddress address = InetAddress.getByName(ipAddress);
				if (address != null) {
					// Only servers that activeServers currently lists are checked, so a server
					// already marked inactive is skipped.
					for (ServerLoadStats stats : SystemManager.activeServers()) {
						if (stats.isServer(address)) {
							try {
								// The break below leaves only this EJB loop when bytes are found;
								// the outer loop over servers keeps going.
								for (IFile f : SystemManager.getFileEJB(stats)) {
									file = f.locateFileAsBinary(fileName, prefix);
									if (file != null) {
										Log.debug(locateFileAsBinaryFromServer.class,
												"Found file on " + stats.getName());
										break;
									}
									Log.debug(locateFileAsBinaryFromServer.class, "Not found on " + stats.getName());
								}
							} catch (Exception e) {
								Log.debug(getClass(), "Server down " + stats.getName());
								if (stats != null) {
									// Any EJB failure marks that server inactive by its IP address
									// and cluster port, so later activeServers scans leave it out.
									SystemManager.setServerStatusActive(new InetSocketAddress(stats.getIpAddress(), stats.getClusterPort()), false);
								}
							}
						}
					}

				}
			} catch (UnknownHostException e) {
				// The host failure is logged at warn level with the name only, and the full
				// exception goes to debug; both catch blocks return null.
				Log.warn(locateFileAsBinaryFromServer.class, "Could not find host " + ipAddress);
				Log.debug(locateFileAsBinaryFromServer.class, "Unknown host: " + ipAddress, e);
				file = null;
			} catch (SecurityException se) {
				Log.warn(locateFileAsBinaryFromServer.class, "Could not access host " + ipAddress);
				Log.debug(locateFileAsBinaryFromServer.class, "Security Exception: " + ipAddress, se);
				file = null;
			}

			return file;
		}
	}

	/**
	 * The cast to HashMap relies on the task building its result as a HashMap.
	 */
	@Override
	public HashMap getFileWithStats(String fileName, int prefix, int maxChars, String charsetName) {
		return (HashMap) executeOnCluster(new getFileWithStats(fileName, prefix, maxChars, charsetName));
	}

	/**
	 * Returns a map with FILE, SERVER_NAME, FILE_NAME and PREFIX when text is found anywhere, and
	 * an empty map, not null, when it is not.
	 */
	protected static class getFileWithStats implements Callable<Map<String, String>>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;
		private final int prefix;
		private final int maxChars;
		private final String charsetName;

		public getFileWithStats(String _fileName, int _prefix, int _maxChars, String _charsetName) {
			fileName = _fileName;
			prefix = _prefix;
			maxChars = _maxChars;
			charsetName = _charsetName;
		}

		@Override
		public Map<String, String> call() throws Exception {
			Map<String, String> fileStatsMap = new HashMap<>();
			Charset charset = FileUtil.getCharsetOrUTF8(charsetName);
			String file = FileUtil.readLocalFile(fileName, prefix, maxChars, false, charset);
			if (file == null) {
				// we didn't have the file. Look for it on one of the servers
				Log.debug(getClass(), "Didn't find local ******Looking remote for file " + fileName);
				file = SystemManager.getCluster().getFirstResult(SystemManager.getCluster().members(),
						new locateFile(fileName, prefix, maxChars, false, charsetName));
			}
			// SERVER_NAME is set to LOCAL whichever source supplied the text, and PREFIX is stored
			// as a string, e.g. prefix 3 becomes "3".
			if (file != null) {
				fileStatsMap.put("FILE", file);
				fileStatsMap.put("SERVER_NAME", "LOCAL");
				fileStatsMap.put("FILE_NAME", fileName);
				fileStatsMap.put("PREFIX", "" + prefix);
			}
			return fileStatsMap;
		}
	}

	@Override
	public HashMap getFileWithStatsFromHistory(String fileName, int prefix, int maxChars, String charsetName) {
		// Like getFileWithStats, but it also consults history and may return null where that
		// variant returns an empty map.
		return (HashMap) executeOnCluster(new getFileWithStatsFromHistory(fileName, prefix, maxChars, charsetName));
	}

	/**
	 * Text is searched for in the order local file, cluster files, local history, remote history;
	 * each history stage replaces the whole map with the one returned by that reader.
	 */
	protected static class getFileWithStatsFromHistory implements Callable<Map<String, String>>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;
		private final int prefix;
		private final int maxChars;
		private final String charsetName;

		public getFileWithStatsFromHistory(String _fileName, int _prefix, int _maxChars, String _charsetName) {
			fileName = _fileName;
			prefix = _prefix;
			maxChars = _maxChars;
			charsetName = _charsetName;
		}

		@Override
		public Map<String, String> call() throws Exception {
			Map<String, String> fileStatsMap = new HashMap<>();
			Charset charset = FileUtil.getCharsetOrUTF8(charsetName);
			String file = FileUtil.readLocalFile(fileName, prefix, maxChars, false, charset);
			if (file == null) {
				// we didn't have the file. Look for it on one of the servers
				Log.debug(getClass(), "Didn't find local ****** Looking remote for file " + fileName);
				file = SystemManager.getCluster().getFirstResult(SystemManager.getCluster().members(),
						new locateFile(fileName, prefix, maxChars, false, charsetName));
			}
			// From here on fileStatsMap may be replaced, so the map created at the top is
			// discarded if history is consulted.
			if (file == null) {
				// we didn't have the file. Look inside local history
				Log.debug(getClass(), "Didn't find remote ****** Looking inside local history for file " + fileName);
				// The history reader returns a whole map; only its FILE entry is taken to decide
				// whether the search can stop.
				fileStatsMap = FileUtil.readLocalFileFromHistory(fileName, prefix, maxChars, charset);
				if (fileStatsMap != null) {
					file = fileStatsMap.get("FILE");
				}
			}
			if (file == null) {
				// not in local history either. Look inside remote history
				Log.debug(getClass(),
						"Didn't find local history ****** Looking inside remote history for file " + fileName);
				// If the local history map had no FILE entry, this remote result replaces it; a
				// null from every member leaves fileStatsMap null, and that null is returned.
				fileStatsMap = SystemManager.getCluster()
						.getFirstResult(SystemManager.getCluster().members(),
								new locateFileFromHistory(fileName, prefix, maxChars, charsetName));
				if (fileStatsMap != null) {
					file = fileStatsMap.get("FILE");
				}
			}
			// The four keys are written last, so FILE_NAME, PREFIX and SERVER_NAME from a history
			// map are overwritten with this request's values.
			if (file != null) {
				fileStatsMap.put("FILE", file);
				fileStatsMap.put("SERVER_NAME", "LOCAL");
				fileStatsMap.put("FILE_NAME", fileName);
				fileStatsMap.put("PREFIX", "" + prefix);
			}
			return fileStatsMap;
		}
	}

	/**
	 * Single-node variant: it reads only the executing node's disk, honours readAsRandomAccess,
	 * and returns an empty map when the file is absent.
	 */
	protected static class locateFileWithStats implements Callable<Map<String, String>>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;
		private final int prefix;
		private final long maxChars;
		private final boolean readAsRandomAccess;
		private final String charsetName;

		public locateFileWithStats(String _fileName, int _prefix, long _maxChars, boolean _readAsRandomAccess,
				String _charsetName) {
			fileName = _fileName;
			prefix = _prefix;
			maxChars = _maxChars;
			readAsRandomAccess = _readAsRandomAccess;
			charsetName = _charsetName;
		}

		@Override
		public Map<String, String> call() throws Exception {
			Map<String, String> fileStatsMap = new HashMap<>();
			Charset charset = FileUtil.getCharsetOrUTF8(charsetName);
			String file = FileUtil.readLocalFile(fileName, prefix, maxChars, readAsRandomAccess, charset);
			if (file != null) {
				fileStatsMap.put("FILE", file);
				fileStatsMap.put("SERVER_NAME", "LOCAL");
				fileStatsMap.put("FILE_NAME", fileName);
				fileStatsMap.put("PREFIX", "" + prefix);
			}
			return fileStatsMap;
		}
	}

	@Override
	public void writeFileToAllServers(String fileData, String fileName, int prefix) throws BridgeGateException {
		// executeOnAll sends the same writeFile task to all nodes it reaches; UTF-8 is fixed and
		// no revision string is passed.
		executeOnAll(new writeFile(fileData, fileName, prefix, StandardCharsets.UTF_8.toString(), null));
	}

	@Override
	public void writeFileToAllServers(String fileData, String fileName, int prefix, String prefStr)
			throws BridgeGateException {
		// The prefStr is forwarded unchanged, so every node that runs the task records the same
		// revision details in its preferences.
		executeOnAll(new writeFile(fileData, fileName, prefix, StandardCharsets.UTF_8.toString(), prefStr));
	}

	@Override
	public void writeFileToAllServers(byte[] fileData, String fileName, int prefix) throws BridgeGateException {
		// Byte writes use writeFileBytes, which does not touch the template caches or the
		// preferences.
		executeOnAll(new writeFileBytes(fileData, fileName, prefix));
	}

	@Override
	public void writeFileToServer(String serverName, String fileData, String fileName, int prefix) {
		// Defaults the charset to UTF-8 by its canonical name.
		writeFileToServer(serverName, fileData, fileName, prefix, StandardCharsets.UTF_8.toString());
	}

	@Override
	public void writeFileToServer(String serverName, String fileData, String fileName, int prefix, String charsetName)
			throws BridgeGateException {
		// The named server is not contacted directly; the task runs through executeOnCluster and
		// then calls that server's EJB.
		executeOnCluster(new writeFileToServer(serverName, fileData, fileName, prefix, charsetName));
	}

	/**
	 * Resolves serverName to ServerLoadStats and calls writeFile on each IFile EJB found for it;
	 * any EJB error is logged and rethrown.
	 */
	protected static class writeFileToServer implements Callable<Void>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String serverName;
		private final String fileData;
		private final String fileName;
		private final int prefix;
		private final String charsetName;

		public writeFileToServer(String _serverName, String _fileData, String _fileName, int _prefix, String _charsetName) {
			serverName = _serverName;
			fileData = _fileData;
			fileName = _fileName;
			prefix = _prefix;
			charsetName = _charsetName;
		}

		@Override
		public Void call() throws Exception {
			// An unknown name makes getByName throw, and that exception leaves call() unwrapped.
			InetAddress address = InetAddress.getByName(serverName);
			Option<ServerLoadStats> servers = SystemManager.getServerFromAddress(SystemManager.getServerClusterStats(),
					address);
			// If no server matches the address, both loops do nothing and the write is skipped
			// silently.
			for (ServerLoadStats stats : servers) {
				for (IFile fileEJB : SystemManager.getFileEJB(stats)) {
					try {
						fileEJB.writeFile(fileData, fileName, prefix, charsetName);
					} catch (Exception e) {
						// Wrapping in BridgeGateException keeps the original as the cause, so the
						// caller sees the EJB's message.
						Log.exception(getClass(), e);
						throw new BridgeGateException(e.getMessage(), e);
					}
				}
			}
			return null;
		}
	}

	@Override
	public void writeFileToServer(String serverName, byte[] fileData, String fileName, int prefix)
			throws BridgeGateException {
		// Binary form of writeFileToServer, with no charset and no template cache clearing in this
		// task.
		executeOnCluster(new writeFileBytesToServer(serverName, fileData, fileName, prefix));
	}

	protected static class writeFileBytesToServer implements Callable<Void>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String serverName;
		private final byte[] fileData;
		private final String fileName;
		private final int prefix;

		public writeFileBytesToServer(String _serverName, byte[] _fileData, String _fileName, int _prefix) {
			serverName = _serverName;
			fileData = _fileData;
			fileName = _fileName;
			prefix = _prefix;
		}

		@Override
		public Void call() throws Exception {
			InetAddress address = InetAddress.getByName(serverName);
			Option<ServerLoadStats> servers = SystemManager.getServerFromAddress(SystemManager.getServerClusterStats(),
					address);
			for (ServerLoadStats stats : servers) {
				for (IFile fileEJB : SystemManager.getFileEJB(stats)) {
					try {
						fileEJB.writeFile(fileData, fileName, prefix);
					} catch (Exception e) {
						Log.exception(getClass(), e);
						throw new BridgeGateException(e.getMessage(), e);
					}
				}
			}
			return null;
		}
	}

	@Override
	public void deleteFileFromAllServers(String fileName, int prefix) {
		// Sent through executeOnAll, so each node that runs it deletes its own copy; the
		// deleteFile result is dropped.
		executeOnAll(new deleteFileFromAllServers(fileName, prefix));
	}

	protected static class deleteFileFromAllServers implements Callable<Void>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;
		private final int prefix;

		public deleteFileFromAllServers(String _fileName, int _prefix) {
			fileName = _fileName;
			prefix = _prefix;
		}

		@Override
		public Void call() throws Exception {
			// The path is built on the executing node, so prefixFile resolves the prefix against
			// that node's settings.
			FileUtil.deleteFile(FileUtil.prefixFile(fileName, prefix));
			return null;
		}
	}

	@Override
	public boolean deleteFile(String fileName) {
		// Passes the fixed prefix -999 to the two-argument form.
		return deleteFile(fileName, -999);
	}

	@Override
	public boolean deleteFile(String fileName, int prefix) {
		// Unlike deleteFileFromAllServers, this runs one task and returns FileUtil's boolean from
		// that node.
		return executeOnCluster(new deleteFile(fileName, prefix));
	}

	protected static class deleteFile implements Callable<Boolean>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;
		private final int prefix;

		public deleteFile(String _fileName, int _prefix) {
			fileName = _fileName;
			prefix = _prefix;
		}

		@Override
		public Boolean call() throws Exception {
			return FileUtil.deleteFile(FileUtil.prefixFile(fileName, prefix));
		}
	}

	@Override
	public void writeFile(String fileData, String fileName, int prefix) throws BridgeGateException {
		// Defaults the charset to UTF-8 and passes no revision string, so no preferences are
		// written.
		writeFile(fileData, fileName, prefix, StandardCharsets.UTF_8.toString());
	}

	@Override
	public void writeFile(String fileData, String fileName, int prefix, String charsetName)
			throws BridgeGateException {
		executeOnCluster(new writeFile(fileData, fileName, prefix, charsetName, null));
	}

	@Override
	public void writeFile(String fileData, String fileName, int prefix, String charsetName, String prefStr)
			throws BridgeGateException {
		executeOnCluster(new writeFile(fileData, fileName, prefix, charsetName, prefStr));
	}

	/**
	 * Writes the text, then optionally records revision details in Java Preferences, then clears
	 * both template caches; a failure in the preferences step is logged at debug and never stops
	 * the write or the cache clearing.
	 */
	protected static class writeFile implements Callable<Void>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileData;
		private final String fileName;
		private final int prefix;
		private final String charsetName;
		private final String prefStr;

		public writeFile(String _fileData, String _fileName, int _prefix, String _charsetName, String _prefStr) {
			fileData = _fileData;
			fileName = _fileName;
			prefix = _prefix;
			charsetName = _charsetName;
			prefStr = _prefStr;
		}

		@Override
		public Void call() throws Exception {
			// The write comes first and outside the try, so a write failure is thrown before any
			// preference or cache change is made.
			FileUtil.writeFile(fileData, fileName, prefix, charsetName);
			try {
				// Client has passed node~revision~user~date. Save these details to the node's preferences
				if (prefStr != null && !prefStr.isEmpty()) {
					String clientRevisionId = "[unknown]";
					String node = "[not known]";
					String userName = "[unknown]";
					String date = "[unknown]";
					try {
						// Fields are taken by position, and missing ones keep their placeholders;
						// for "n1~r7", node is "n1", the revision is "r7", and user and date stay
						// "[unknown]".
						String[] prefInfo = prefStr.split("~");
						if ((prefInfo != null) && (prefInfo.length > 0)) {
							node = prefInfo[0];
						}
						if ((prefInfo != null) && (prefInfo.length > 1)) {
							clientRevisionId = prefInfo[1];
						}
						if ((prefInfo != null) && (prefInfo.length > 2)) {
							userName = prefInfo[2];
						}
						if ((prefInfo != null) && (prefInfo.length > 3)) {
							date = prefInfo[3];
						}
					} catch (Throwable th) {
						Log.debug(getClass(), () -> th.getMessage(), th);
					} finally {
						// Runs in finally, so the preferences are written even when parsing threw;
						// the node name is lowercased, so "N1" and "n1" share one preferences
						// node.
						Preferences prefs = Preferences.userRoot().node(node.toLowerCase());
						// The old REVISION_ID, or "?" if none, is read only for the debug message
						// below.
						String serverRevisionId = prefs.get("REVISION_ID", "?");
						prefs.put("REVISION_ID", "" + clientRevisionId);
						prefs.put("USERNAME", "" + userName);
						prefs.put("DATE", "" + date);
						Log.debug(getClass(), " Updating revision id from: " + serverRevisionId + " to : "
								+ clientRevisionId + " for node: " + node);
					}
				}
			} catch (Throwable th) {
				Log.debug(getClass(), () -> th.getMessage(), th);
			}
			// Both caches are cleared after every text write so that later template parsing
			// rereads from disk.
			TemplateXMLParser.clearCache();
			OutputTemplateXMLParser.resetCache();
			return null;
		}
	}

	@Override
	public void writeFile(byte[] fileData, String fileName, int prefix) throws BridgeGateException {
		// Binary writes skip the revision bookkeeping and the cache clearing.
		executeOnCluster(new writeFileBytes(fileData, fileName, prefix));
	}

	protected static class writeFileBytes implements Callable<Void>, Serializable {

		private static final long serialVersionUID = 1L;

		private final byte[] fileData;
		private final String fileName;
		private final int prefix;

		public writeFileBytes(byte[] _fileData, String _fileName, int _prefix) {
			fileData = _fileData;
			fileName = _fileName;
			prefix = _prefix;
		}

		@Override
		public Void call() throws Exception {
			// FileUtil.writeFile takes the name and prefix separately here, so no prefixFile call
			// is made.
			FileUtil.writeFile(fileData, fileName, prefix);
			return null;
		}
	}

	@Override
	public void setFileLastModified(String filePath, int prefix, long lastModified) {
		// Runs directly on the JVM holding this proxy; no task is sent through the cluster.
		FileUtil.setFileLastModified(filePath, prefix, lastModified);
	}

	@Override
	public List<FileStats> getFileStatsForDirectory(String path, String extension) {
		// A null error list is forwarded; how FileUtil treats it is up to FileUtil.
		return getFileStatsForDirectory(path, extension, null);
	}

	@Override
	public List<FileStats> getFileStatsForDirectory(String path, String extension, List<String> errorFileList) {
		// The error list is serialized with the task, so changes made to it on another node are
		// not seen in the caller's list.
		return executeOnCluster(new getFileStatsForDirectory(path, extension, errorFileList));
	}

	protected static class getFileStatsForDirectory implements Callable<List<FileStats>>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String path;
		private final String extension;
		private final List<String> errorFileList;

		public getFileStatsForDirectory(String _path, String _extension, List<String> _errorFileList) {
			path = _path;
			extension = _extension;
			errorFileList = _errorFileList;
		}

		@Override
		public List<FileStats> call() throws Exception {
			return FileUtil.getFileStatsForDirectory(path, extension, errorFileList);
		}

	}

	@Override
	public String[] getDirectoryListing(String path, int prefix, String extension) {
		// Lists the directory on the node that runs the task, filtered by the extension FileUtil
		// receives.
		return executeOnCluster(new getDirectoryListing(path, prefix, extension));
	}

	protected static class getDirectoryListing implements Callable<String[]>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String path;
		private final int prefix;
		private final String extension;

		public getDirectoryListing(String _path, int _prefix, String _extension) {
			path = _path;
			prefix = _prefix;
			extension = _extension;
		}

		@Override
		public String[] call() throws Exception {
			return FileUtil.getDirectoryListing(path, prefix, extension);
		}

	}

	@Override
	public String locateFile(String fileName, int prefix, long maxChars) {
		// Defaults to a normal read (no random access) with a null charset name.
		return locateFile(fileName, prefix, maxChars, false, null);
	}

	@Override
	public String locateFile(String fileName, int prefix, long maxChars, String charsetName) {
		return locateFile(fileName, prefix, maxChars, false, charsetName);
	}

	@Override
	public String locateFile(String fileName, int prefix, long maxChars, boolean readAsRandomAccess,
			String charsetName) {
		return executeOnCluster(new locateFile(fileName, prefix, maxChars, readAsRandomAccess, charsetName));
	}

	/**
	 * Reads only the executing node's disk; getFile and getFileWithStats broadcast it to find
	 * copies on other members.
	 */
	protected static class locateFile implements Callable<String>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;
		private final int prefix;
		private final long maxChars;
		private final boolean readAsRandomAccess;
		private final String charsetName;

		public locateFile(String _filename, int _prefix, long _maxChars, boolean _readAsRandomAccess,
				String _charsetName) {
			fileName = _filename;
			prefix = _prefix;
			maxChars = _maxChars;
			readAsRandomAccess = _readAsRandomAccess;
			charsetName = _charsetName;
		}

		@Override
		public String call() throws Exception {
			Charset charset = FileUtil.getCharsetOrUTF8(charsetName);
			// Returns null when this node lacks the file, which lets getFirstResult callers move
			// on to other members.
			return FileUtil.readLocalFile(fileName, prefix, maxChars, readAsRandomAccess, charset);
		}
	}

	@Override
	public Map<String, String> locateFileFromHistory(String fileName, int prefix, long maxChars, String charsetName) {
		return executeOnCluster(new locateFileFromHistory(fileName, prefix, maxChars, charsetName));
	}

	Map<String, String> retMap = new HashMap<>();

	/**
	 * Probe used for the remote-history stage; it returns the history reader's map as is, possibly
	 * null.
	 */
	protected static class locateFileFromHistory implements Callable<Map<String, String>>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;
		private final int prefix;
		private final long maxChars;
		private final String charsetName;

		public locateFileFromHistory(String _filename, int _prefix, long _maxChars, String _charsetName) {
			fileName = _filename;
			prefix = _prefix;
			maxChars = _maxChars;
			charsetName = _charsetName;
		}

		@Override
		public Map<String, String> call() throws Exception {
			Charset charset = FileUtil.getCharsetOrUTF8(charsetName);
			// maxChars is a long here, while the getFile tasks pass an int that widens on the way
			// in.
			return FileUtil.readLocalFileFromHistory(fileName, prefix, maxChars, charset);
		}
	}

	@Override
	public byte[] locateFileAsBinary(String fileName, int prefix) {
		// Single-node binary read; getFileAsBinary uses the same class as its remote probe.
		return executeOnCluster(new locateFileAsBinary(fileName, prefix));
	}

	protected static class locateFileAsBinary implements Callable<byte[]>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;
		private final int prefix;

		public locateFileAsBinary(String _filename, int _prefix) {
			fileName = _filename;
			prefix = _prefix;
		}

		@Override
		public byte[] call() throws Exception {
			// Prefixes the path before reading, as getFileAsBinary does locally, so local and
			// remote lookups resolve names the same way.
			String localPath = FileUtil.prefixFile(fileName, prefix);
			return FileUtil.readLocalFileAsBinary(localPath);
		}
	}

	@Override
	public byte[] locateFileAsBinaryFromHistory(String fileName, int prefix) {
		return executeOnCluster(new locateFileAsBinaryFromHistory(fileName, prefix));
	}

	protected static class locateFileAsBinaryFromHistory implements Callable<byte[]>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;
		private final int prefix;

		public locateFileAsBinaryFromHistory(String _filename, int _prefix) {
			fileName = _filename;
			prefix = _prefix;
		}

		@Override
		public byte[] call() throws Exception {
			// Gets name and prefix separately, as in the local-history stage of
			// getFileAsBinaryFromHistory.
			return FileUtil.readLocalFileAsBinaryFromHistory(fileName, prefix);
		}
	}

	@Override
	public void createDirOnServer(String serverName, String filePath, int prefix) throws BridgeGateException {
		// Directory creation on one named server, via the same address-to-EJB lookup as the
		// targeted writes.
		executeOnCluster(new createDirOnServer(serverName, filePath, prefix));
	}

	protected static class createDirOnServer implements Callable<Void>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String serverName;
		private final String filePath;
		private final int prefix;

		public createDirOnServer(String _serverName, String _filePath, int _prefix) {
			serverName = _serverName;
			filePath = _filePath;
			prefix = _prefix;
		}

		@Override
		public Void call() throws Exception {
			// An unknown host propagates from call(); an EJB error is wrapped in
			// BridgeGateException below.
			InetAddress address = InetAddress.getByName(serverName);
			Option<ServerLoadStats> servers = SystemManager.getServerFromAddress(SystemManager.getServerClusterStats(),
					address);
			for (ServerLoadStats stats : servers) {
				for (IFile fileEJB : SystemManager.getFileEJB(stats)) {
					try {
						fileEJB.createDirectory(filePath, prefix);
					} catch (Exception e) {
						Log.exception(getClass(), e);
						throw new BridgeGateException(e.getMessage(), e);
					}
				}
			}
			return null;
		}
	}

	@Override
	public void createDirectory(String path, int prefix) throws BridgeGateException {
		// Creates the directory on the node that runs the task only, not on every server.
		executeOnCluster(new createDirectory(path, prefix));
	}

	protected static class createDirectory implements Callable<Void>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String path;
		private final int prefix;

		public createDirectory(String _path, int _prefix) {
			path = _path;
			prefix = _prefix;
		}

		@Override
		public Void call() throws Exception {
			// Path and prefix go to FileUtil separately rather than through prefixFile.
			FileUtil.createDirectory(path, prefix);
			return null;
		}
	}

	@Override
	public void copyFilesOnServer(String serverName, String source, String target, int prefix)
			throws BridgeGateException {
		// Copies within one named server's filesystem by calling copyFile on that server's EJB.
		executeOnCluster(new copyFilesOnServer(serverName, source, target, prefix));
	}

	protected static class copyFilesOnServer implements Callable<Void>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String source;
		private final String target;
		private final String serverName;
		private final int prefix;

		public copyFilesOnServer(String _serverName, String _source, String _target, int _prefix) {
			serverName = _serverName;
			source = _source;
			target = _target;
			prefix = _prefix;
		}

		@Override
		public Void call() throws Exception {
			InetAddress address = InetAddress.getByName(serverName);
			Option<ServerLoadStats> servers = SystemManager.getServerFromAddress(SystemManager.getServerClusterStats(),
					address);
			for (ServerLoadStats stats : servers) {
				for (IFile fileEJB : SystemManager.getFileEJB(stats)) {
					try {
						// Source and target share one prefix, so the copy stays within the same
						// prefixed area.
						fileEJB.copyFile(source, target, prefix);
					} catch (Exception e) {
						Log.exception(getClass(), e);
						throw new BridgeGateException(e.getMessage(), e);
					}
				}
			}
			return null;
		}
	}

	@Override
	public void copyFile(String source, String target, int prefix) throws BridgeGateException {
		executeOnCluster(new copyFile(source, target, prefix));
	}

	protected static class copyFile implements Callable<Void>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String source;
		private final String target;
		private final int prefix;

		public copyFile(String _source, String _target, int _prefix) {
			source = _source;
			target = _target;
			prefix = _prefix;
		}

		@Override
		public Void call() throws Exception {
			// Both paths take the same prefix, e.g. prefix 2 applies to the source and the target
			// alike.
			FileUtil.copyFile(FileUtil.prefixFile(source, prefix), FileUtil.prefixFile(target, prefix));
			return null;
		}
	}

	@Override
	public String prefixFile(String fileName, int prefix) {
		// Runs locally and gives the path as resolved on the caller's JVM, which may differ from
		// another node's.
		return FileUtil.prefixFile(fileName, prefix);
	}

	@Override
	public void clearTemplateCache() {
		// Clears only this JVM's caches; the writeFile task does the same on each node it runs on.
		TemplateXMLParser.clearCache();
		OutputTemplateXMLParser.resetCache();
	}

	@Override
	public String getFileFromCluster(String fileName) {
		// Reads a file below the root's bin directory on the node that runs the task.
		return executeOnCluster(new getFileFromCluster(fileName));
	}

	protected static class getFileFromCluster implements Callable<String>, Serializable {

		private static final long serialVersionUID = 1L;

		private final String fileName;

		public getFileFromCluster(String _fileName) {
			fileName = _fileName;
		}

		@Override
		public String call() throws Exception {
			String file = null;
			try {
				// The root directory comes from the controller singleton of the executing node, so
				// each node resolves its own bin directory.
				String binDir = BridgeGateController.getInstance().getBridgeGateRootDir() + "/bin/";
				String prefs = binDir + fileName;
				Path basePath = new File(binDir).toPath().toAbsolutePath().normalize();
				Path prefsPath = new File(prefs).toPath().toAbsolutePath().normalize();
				// Both paths are made absolute and normalised before comparing, so "../x" resolves
				// above bin, fails startsWith and is rejected.
				if (!prefsPath.startsWith(basePath)) {
					throw new SecurityException("File is outside the bin directory: " + fileName);
				}
				// Read with the platform default charset of the executing node, not the UTF-8
				// default used elsewhere.
				return FileUtils.readFileToString(prefsPath.toFile(), Charset.defaultCharset());
			} catch (Exception e) {
				// Every failure, the bin-directory rejection included, returns "" rather than null
				// or an exception.
				Log.info(getClass(), "Could not retrieve file: " + e.getMessage());
				Log.debug(getClass(), e);
				file = "";
				return file;
			}

		}
	}
}
