package com.norsalor.bridgegate.services;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.db.TestServerInstall;
import com.norsalor.bridgegate.ejb.scheduler.IScheduler;
import com.norsalor.bridgegate.clustering.BridgeGateLoadBalancePolicy;
import com.norsalor.oam.synchronizer.TemplateSynchronizer;
import com.norsalor.util.ConcurrentUtil;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Test helper: the workflow "people" of account acct, group grp (GetData, Translate with the
 * templates of /translate, SendData to a file) with the service peopleService, in the server
 * install of the test (account acct active in its database), and the start of the services as runFull does it.
 */
public final class ServiceInstall {

	private ServiceInstall() {
	}

	public static Path resource(String name) throws Exception {
		// getResource returns null for an unknown name, which ends here in a NullPointerException.
		return Paths.get(ServiceInstall.class.getResource(name).toURI());
	}

	/**
	 * Starts the server install with the workflow of the given INBOUND attributes as runFull has
	 * it before it starts the services, and returns the folder the workflow writes to.
	 */
	public static Path start(String inbound) throws Exception {
		return start(inbound, "");
	}

	/** The same, with the given SCHEDULING element in the workflow definition. */
	public static Path start(String inbound, String scheduling) throws Exception {
		Path root = TestServerInstall.start();
		Path out = people(root, inbound, scheduling);
		startAsRunFullDoes(root);
		return out;
	}

	private static Path people(Path root, String inbound, String scheduling) throws Exception {
		Path accounts = Paths.get(BridgeGateController.getInstance().getAccountRootDir());
		Path templates = resource("/translate/accounts");
		try (Stream<Path> files = Files.walk(templates)) {
			// Copies the tree under /translate/accounts into the account root, keeping relative
			// paths. Files.copy throws if a target file already exists.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = accounts.resolve(templates.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
		// Account acct must be in bg_accounts, the install's list of active accounts.
		try (Connection conn = TestServerInstall.connect();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO bg_accounts (ACCOUNT_NAME) VALUES (?)")) {
			ps.setString(1, "acct");
			ps.executeUpdate();
		}
		Path out = Files.createDirectories(root.resolve("data/out"));
		// Fills the placeholders of the workflow template. An empty scheduling string leaves no
		// SCHEDULING element.
		String wf = new String(Files.readAllBytes(resource("/services/people_service.xml")), StandardCharsets.UTF_8)
				.replace("@INBOUND@", inbound).replace("@SCHEDULING@", scheduling).replace("@OUT@", out.toString());
		Files.write(accounts.resolve("acct/grp/people.xml"), wf.getBytes(StandardCharsets.UTF_8));
		// The group map is reloaded so the new people.xml is known before the services start.
		BridgeGateController.getInstance().loadWfGroupMap();
		return out;
	}

	/**
	 * What runFull has running before it starts the services: the cluster (of its own name, so no
	 * other server on this machine joins it), the data, data history and database backup folders of the install, the stats, the template synchronizer, QOSManager and IncompleteWFManager.
	 */
	private static void startAsRunFullDoes(Path root) throws Exception {
		Path conf = root.resolve("conf/bridgegate.xml");
		String xml = new String(Files.readAllBytes(conf), StandardCharsets.UTF_8);
		// the password as the install has it, before the first start wrote it encrypted
		Files.write(conf, xml.replaceFirst("PASSWORD=\"[^\"]*\"", "PASSWORD=\"" + TestServerInstall.USER + "\"").replace("</BRIDGEGATE>", "<BRIDGEGATE_CLUSTER NAME=\"test-" + UUID.randomUUID() + "\"/>"
				+ "<BRIDGEGATE_DATA_ROOT LOCATION=\"" + root.resolve("data_archive") + "\"/>"
				+ "<DATA_ARCHIVE LOCATION=\"" + root.resolve("data_history") + "\"/>"
				+ "<DB_ARCHIVE LOCATION=\"" + root.resolve("db_history") + "\" MYSQLDUMP_PATH=\"/usr/bin\"/></BRIDGEGATE>")
				.getBytes(StandardCharsets.UTF_8));
		// Rereads the rewritten bridgegate.xml, so the new cluster name and folders take effect
		// before anything starts.
		BridgeGateController.getInstance().refreshBridgeGateController(false, true);
		SystemManager.clusterType = ClusterType.CLUSTER;
		new BridgeGateLoadBalancePolicy.UpdateStats().run();
		// The service registry is counted down only once the template synchronizer has completed.
		ConcurrentUtil.onComplete(ConcurrentUtil.blocking(TemplateSynchronizer.getInstance()), () -> RealTimeManager.getServiceRegistry().countDown());
		ConcurrentUtil.blocking(QOSManager.getInstance());
		ConcurrentUtil.blocking(IncompleteWFManager.getInstance());
	}

	/** Starts the scheduler as the master member's checkScheduler does. */
	public static void startSchedulerAsTheMasterDoes() throws Exception {
		// Fails at once when this member is not the master, instead of a test waiting 240 seconds
		// for output that never comes.
		if (!SystemManager.isMaster()) {
			throw new IllegalStateException("not the master member");
		}
		// Starts every scheduler that this member's own cluster entry returns.
		for (IScheduler scheduler : SystemManager.getSchedulerEJB(SystemManager.getCluster().getSelf())) {
			scheduler.startBridgeGateScheduler();
		}
	}

	/** Connects once the service's listener has opened the port. */
	static Socket connect(int port) throws Exception {
		// Retries every 500 ms. After the attempt with i == 120 (121 attempts, about a minute) the
		// last ConnectException is rethrown.
		for (int i = 0;; i++) {
			try {
				return new Socket(InetAddress.getLoopbackAddress(), port);
			} catch (ConnectException e) {
				if (i == 120) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	public static String awaitFile(Path file) throws Exception {
		// Polls every 200 ms for up to 240 seconds.
		for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(240); System.nanoTime() < end && !Files.exists(file);) {
			Thread.sleep(200);
		}
		// The extra half second lets the writer finish a file that has just appeared. If it never
		// appears, null is returned and the caller's assertEquals fails.
		Thread.sleep(500);
		return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
	}
}
