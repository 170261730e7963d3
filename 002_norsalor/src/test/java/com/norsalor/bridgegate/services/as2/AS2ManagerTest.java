package com.norsalor.bridgegate.services.as2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.as2.app.AS2Server;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.db.TestServerInstall;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The server's AS2 inbox poller on a test install (this JVM alone, no cluster with other servers on the machine): a
 * message in the inbox under the name the AS2 server's receiver gives it starts the workflow of the account's AS2
 * service, whose GetData takes the file.
 */
class AS2ManagerTest {

	/**
	 * Runs once after all tests so the poller thread and the active flag do not outlast this class
	 * in the shared JVM.
	 */
	@AfterAll
	static void stopPoller() {
		AS2Manager.shutdown();
		BridgeGateController.setServerActive(false);
	}

	@Test
	void aMessageReceivedIntoTheInboxRunsTheWorkflowOfItsAS2Service() throws Exception {
		// Set before TestServerInstall.start() so the install comes up standalone and this JVM
		// alone polls the inbox.
		SystemManager.clusterType = ClusterType.STANDALONE;
		Path root = TestServerInstall.start();
		BridgeGateController bc = BridgeGateController.getInstance();
		bc.AS2Root = root.resolve("as2").toString();
		bc.AS2ServerIP = "127.0.0.1";
		// A short interval lets the 200 ms wait loop below see the archived file soon after the
		// message lands.
		bc.AS2PollingIntervalInMillis = 200;
		bc.AS2CheckProcessedEventsIOEWait = 0; // no AS2 server answers the adapter's questions about the message here
		bc.setDataArchiveRootDir(root.resolve("data_archive").toString());
		// The group folder and the file name give the workflow its names: group as2grp, service
		// as2in, account admin.
		Path group = Files.createDirectories(root.resolve("accounts/admin/as2grp"));
		Files.write(group.resolve("as2in.xml"), ("<WORKFLOW_DEFINITION><WORKFLOW ID=\"1\">"
				+ "<WF_ITEM ACTION=\"GET_DATA\" ID=\"1\"><INBOUND ID=\"1\" ADAPTER_TYPE=\"AS2\"/></WF_ITEM>"
				+ "</WORKFLOW><SERVICE NAME=\"as2in\" DESCRIPTION=\"AS2 in\" ENABLED=\"true\"/></WORKFLOW_DEFINITION>").getBytes(StandardCharsets.UTF_8));
		// Loaded after the workflow file is written so that the as2in service is in the group map
		// when the poller looks for it.
		bc.loadWfGroupMap();
		BridgeGateController.setServerActive(true);

		// named as the inbox storage module in the configuration AS2Server writes names a received message
		Path inbox = Files.createDirectories(root.resolve("as2/inbox"));
		// AS2Server reads its settings from this static field, so it must point at this controller
		// before recreateConfigXML writes as2/config.xml under AS2Root.
		Field controller = AS2Server.class.getDeclaredField("controller");
		controller.setAccessible(true);
		controller.set(null, bc);
		Method config = AS2Server.class.getDeclaredMethod("recreateConfigXML");
		config.setAccessible(true);
		config.invoke(new AS2Server());
		// Takes the inbox file name pattern of MessageFileModule from the written config; if the
		// pattern is not there, m.group(1) throws IllegalStateException.
		Matcher m = Pattern.compile("MessageFileModule\"\\s+filename=\"%home%/inbox/([^\"]+)\"").matcher(new String(Files.readAllBytes(root.resolve("as2/config.xml")), StandardCharsets.UTF_8));
		m.find();
		// Each $...$ placeholder gets the value a received message would supply, so the poller can
		// read sender, receiver and message id back from the name.
		String name = m.group(1).replace("$msg.sender.ACCOUNT_ID$", "1").replace("$msg.sender.as2_id$", "PARTNER").replace("$msg.receiver.as2_id$", "BG")
				.replace("$msg.headers.message-id$", "_20261212-1@PARTNER_BG_");
		// Written before getInstance() starts the poller, so its first pass already finds the
		// file.
		Files.write(inbox.resolve(name), "ISA*00*from partner~".getBytes(StandardCharsets.UTF_8));
		AS2Manager.getInstance();

		Path archive = Files.createDirectories(root.resolve("data_archive"));
		List<Path> taken = List.of();
		// Waits up to 60 s in 200 ms steps and stops as soon as one archived INBOUND file exists.
		for (long end = System.currentTimeMillis() + 60000; taken.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(200)) {
			try (Stream<Path> files = Files.walk(archive)) {
				// Archived names are <number>.<account>.<service>...INBOUND.DAT, so this picks
				// only the file GetData of admin/as2in took.
				taken = files.filter(p -> p.getFileName().toString().matches("\\d+\\.admin\\.as2in\\..*INBOUND\\.DAT")).collect(Collectors.toList());
			}
		}
		assertEquals(1, taken.size(), "the service's GetData took the file from the inbox");
		assertEquals("ISA*00*from partner~", new String(Files.readAllBytes(taken.get(0)), StandardCharsets.UTF_8));
	}
}
