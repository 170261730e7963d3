/*
 * Builds BridgeGate controllers from a hazelcast.xml and a conf/bridgegate.xml written under a
 * class-wide temporary root, then builds clusters of the CLUSTER, CLIENT and STANDALONE kinds from
 * them. The first member comes from SystemManager.getCluster once clusterType is set. Another
 * member or client is made through ClusterManager.factory from a controller's settings and left in
 * finally, and SystemManager.leaveCluster runs after every test. The tests cover refresh delivery
 * between members, inactive marking after a failed remote call, event publishing to a client, and
 * the standalone handling of refreshes, FTP stats and system commands.
 */
package com.norsalor.bridgegate.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.as2.Publisher;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.cluster.events.RefreshBridgeGateEvent;
import com.norsalor.bridgegate.clustering.ftp.FtpStats;
import com.norsalor.bridgegate.ejb.system.ISystem;
import com.norsalor.bridgegate.events.AS2ServerEvent;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;
import com.norsalor.bridgegate.events.publisher.EventListener;
import com.norsalor.bridgegate.util.SystemBeanCaller;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The three cluster kinds as SystemManager and ClusterManager build them: CLUSTER members on
 * embedded Hazelcast (the kind the policy sets), STANDALONE and the CLIENT kind of AS2Server.
 */
class ClusterJobTest {

	/**
	 * Static, so every test shares one root; each controller call rewrites both files there.
	 */
	@TempDir
	static Path root;

	@AfterEach
	void leave() {
		// Leaves the cluster that SystemManager joined, so the next test starts a new one on the
		// same ports.
		SystemManager.leaveCluster();
	}

	private BridgeGateController controller(String alias) throws Exception {
		return controller(alias, "127.0.0.1");
	}

	/** Server-mode controller, from conf/bridgegate.xml under the install root, whose cluster joins over TCP on 127.0.0.1 and 127.0.0.2 ports 5415-5419. */
	private BridgeGateController controller(String alias, String address) throws Exception {
		Path hz = root.resolve("hazelcast.xml");
		// Port 5415 with auto-increment over five ports lets two members in one JVM bind different
		// ports. The TCP join lists both loopback addresses with multicast off, and
		// hazelcast.local.localAddress sets the address each member reports.
		Files.write(hz, ("<hazelcast xmlns=\"http://www.hazelcast.com/schema/config\"><network>"
				+ "<port auto-increment=\"true\" port-count=\"5\">5415</port>"
				+ "<join><multicast enabled=\"false\"/><tcp-ip enabled=\"true\"><member>127.0.0.1</member><member>127.0.0.2</member></tcp-ip></join>"
				+ "<interfaces enabled=\"true\"><interface>127.0.0.1</interface></interfaces>"
				+ "</network><properties><property name=\"hazelcast.local.localAddress\">" + address + "</property></properties></hazelcast>").getBytes(StandardCharsets.UTF_8));
		Path conf = Files.createDirectories(root.resolve("conf")).resolve("bridgegate.xml");
		Files.write(conf, ("<BRIDGEGATE><SERVER_CONFIG ALIAS=\"" + alias + "\"/>"
				+ "<BRIDGEGATE_CLUSTER NAME=\"bg-i15\" CONFIG_FILE=\"" + hz + "\"/></BRIDGEGATE>").getBytes(StandardCharsets.UTF_8));
		// The root and the server mode are set before newInstance reads the configuration.
		System.setProperty("BRIDGEGATE_ROOT", root.toString());
		BridgeGateController.setServerMode("A");
		try (InputStream in = Files.newInputStream(conf)) {
			return BridgeGateController.newInstance(in);
		}
	}

	@Test
	void aRefreshSentByOneMemberReachesTheOtherMember() throws Exception {
		controller("m1");
		// Must be set after the controller exists and before getCluster, which builds the first
		// member of this kind.
		SystemManager.clusterType = ClusterType.CLUSTER;
		Cluster first = SystemManager.getCluster();
		Cluster second = ClusterManager.factory(controller("m2").getClusterSettings(), ClusterType.CLUSTER).getCluster();
		try {
			// The two members have found each other, so the refresh sent next has a second
			// receiver.
			assertEquals(2, first.members().size());
			// Counts down to zero only when each of the two members has handled one refresh.
			CountDownLatch received = new CountDownLatch(2);
			first.addEventHandler(RefreshBridgeGateEvent.class, event -> received.countDown());
			second.addEventHandler(RefreshBridgeGateEvent.class, event -> received.countDown());

			SystemManager.refreshBridgeGate();

			assertTrue(received.await(20, TimeUnit.SECONDS));
			// both members reload conf/bridgegate.xml on the event: the install root stays until they are done
			Thread.sleep(2000);
		} finally {
			second.leave();
		}
	}

	@Test
	void aFailedCallToAnotherMemberMarksThatMemberInactive() throws Exception {
		controller("m1");
		SystemManager.clusterType = ClusterType.CLUSTER;
		Cluster first = SystemManager.getCluster();
		Cluster second = ClusterManager.factory(controller("m2", "127.0.0.2").getClusterSettings(), ClusterType.CLUSTER).getCluster();
		try {
			// Every call throws RemoteException; afterwards the stats must still show the local
			// member as active and only m2 as inactive.
			SystemBeanCaller.execForAll(new SystemBeanCaller() {
				public void execMethod(ISystem theBean) throws RemoteException {
					throw new RemoteException("m2 is down");
				}
			});
			assertTrue(first.getServerLoadStats().get(first.getSelf().getSocketAddress()).isActive());
			assertFalse(first.getServerLoadStats().get(second.getSelf().getSocketAddress()).isActive());
		} finally {
			second.leave();
		}
	}

	@Test
	void anAs2ServerClientReceivesTheEventsTheServerPublishes() throws Exception {
		controller("m1");
		SystemManager.clusterType = ClusterType.CLUSTER;
		SystemManager.getCluster();
		// A CLIENT-kind cluster built from the same settings, the kind AS2Server uses.
		Cluster client = ClusterManager.factory(BridgeGateController.getInstance().getClusterSettings(), ClusterType.CLIENT).getCluster();
		try {
			BlockingQueue<BridgeGateEvent> received = new LinkedBlockingQueue<>();
			client.subscribe(Publisher.GETEVENTS_TOPIC, new EventListener(Collections.singletonList(received::add)));

			BridgeGateRemoteEventPublisher.getInstance().publishEvent(new AS2ServerEvent(1, "received", new Date()), Publisher.GETEVENTS_TOPIC);

			BridgeGateEvent event = received.poll(20, TimeUnit.SECONDS);
			// A null event, left when the 20 s poll times out, fails the assertion instead of
			// throwing.
			assertEquals("received", event == null ? null : event.getDetail());
		} finally {
			client.leave();
		}
	}

	@Test
	void aStandaloneServerHandlesTheRefreshItSends() throws Exception {
		controller("solo");
		SystemManager.clusterType = ClusterType.STANDALONE;
		CountDownLatch received = new CountDownLatch(1);
		// With no other members, the refresh must come back to the sender's own handler.
		SystemManager.getCluster().addEventHandler(RefreshBridgeGateEvent.class, event -> received.countDown());

		SystemManager.refreshBridgeGate();

		assertTrue(received.await(20, TimeUnit.SECONDS));
	}

	@Test
	void aStandaloneServerKeepsTheFtpStatsItIsSent() throws Exception {
		controller("solo");
		SystemManager.clusterType = ClusterType.STANDALONE;
		FtpStats sent = new FtpStats("10.1.2.3", "21");
		sent.setIpAddressKey("10.1.2.3~ftp");
		SystemManager.updateFtpStats(sent);

		Map<String, FtpStats> stats = Collections.emptyMap();
		// Polls every 100 ms for up to 100 rounds, about 10 s, since the update may land after
		// updateFtpStats returns.
		for (int i = 0; i < 100 && stats.isEmpty(); i++) {
			Thread.sleep(100);
			stats = SystemManager.getFtpStats().get(10, TimeUnit.SECONDS);
		}
		assertEquals("21", stats.get("10.1.2.3~ftp").getPort());
	}

	@Test
	void aStandaloneServerLogsTheOutputOfTheSystemCommandItRuns() throws Exception {
		controller("solo");
		SystemManager.clusterType = ClusterType.STANDALONE;
		SystemManager.getSystem().runLocalSystemCommand("echo ran");

		// The command's output goes to logs/runcommand.log under the install root; echo adds the
		// trailing newline that the assertion expects.
		Path log = root.resolve("logs/runcommand.log");
		String text = "";
		for (int i = 0; i < 100 && text.isEmpty(); i++) {
			Thread.sleep(100);
			text = Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
		}
		assertEquals("ran\n", text);
	}
}
