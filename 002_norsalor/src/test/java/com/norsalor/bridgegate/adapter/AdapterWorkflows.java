package com.norsalor.bridgegate.adapter;

import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.cluster.proxy.SchedulerProxy;
import com.norsalor.bridgegate.services.jms.JMSManager;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Runs adapter workflows as the server does: the workflow file is saved under
 * accounts/acct/grp the way the Workbench writes it, loaded by BridgeGateController.loadWfGroupMap
 * and run by BridgeGateWFAPI.runWf, with the adapters listed in adapters/bridgegate.xml. Accounts, data
 * archive and the FTP user root lie under the test's root folder.
 */
final class AdapterWorkflows {

	private AdapterWorkflows() {
	}

	/** A folder root/src holding one file of the name and text, for a SEND_DATA item to send. */
	static File source(File root, String name, String text) throws Exception {
		File src = new File(root, "src");
		src.mkdirs();
		// Every call uses the same root/src folder and the mask is *, so files from earlier calls
		// in a test are sent too.
		Files.write(new File(src, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
		return src;
	}

	/** A SEND_DATA item that sends the files of a local folder through the adapter set up by the attributes. */
	static String sendFiles(File sourceDir, Map<String, String> outbound) {
		// Item ID 3 and outbound ID 10 are fixed; getData defaults to ID 2 and forward uses 4, so
		// these items can share one workflow.
		return "<WF_ITEM ACTION=\"SEND_DATA\" ID=\"3\" NAME=\"send\" ENABLED=\"TRUE\" OUTBOUND_ID=\"10\" OUTBOUND_NAME=\"out\""
				+ " SOURCE_TYPE=\"LOCAL_FILE_SYSTEM\" SOURCE_FILE_DIRECTORY=\"" + sourceDir.getAbsolutePath()
				+ "\" SOURCE_FILE_MASK=\"*\"><OUTBOUND ID=\"10\"" + attributes(outbound) + "/></WF_ITEM>";
	}

	/** A GET_DATA item reading through the adapter set up by the attributes. */
	static String getData(Map<String, String> inbound) {
		return getData("2", inbound);
	}

	/** A GET_DATA item of the id reading through the adapter set up by the attributes. */
	static String getData(String id, Map<String, String> inbound) {
		return "<WF_ITEM ACTION=\"GET_DATA\" ID=\"" + id + "\" NAME=\"get" + id + "\" ENABLED=\"TRUE\" INBOUND_NAME=\"in\"><INBOUND NAME=\"in\""
				+ attributes(inbound) + "/></WF_ITEM>";
	}

	/** Sends the DATA_STRING of the GET_DATA item to the file root/forwarded/data.txt through the FILE adapter. */
	static String forward(File root) {
		return forward(root, "2");
	}

	/** Sends the DATA_STRING of the item to the file root/forwarded/data.txt through the FILE adapter. */
	static String forward(File root, String itemId) {
		// Item 4 with outbound 14; it writes the file that forwarded reads.
		return sendDataString("4", itemId, "", ImmutableMap.of("ADAPTER_TYPE", "FILE", "FILE_LOCATION",
				new File(root, "forwarded").getAbsolutePath(), "FILENAME", "data.txt"));
	}

	/** A SEND_DATA item of the id, with the further item attributes, sending the DATA_STRING of the source item. */
	static String sendDataString(String id, String sourceItemId, String itemAttributes, Map<String, String> outbound) {
		// The outbound ID is "1" followed by the item id, so item 4 gets outbound 14.
		// itemAttributes go in raw and must start with a space.
		return "<WF_ITEM ACTION=\"SEND_DATA\" ID=\"" + id + "\" NAME=\"send" + id + "\" ENABLED=\"TRUE\" OUTBOUND_ID=\"1" + id
				+ "\" OUTBOUND_NAME=\"out" + id + "\" SOURCE_TYPE=\"SESSION_DATA\" SOURCE_WFITEM_ID=\"" + sourceItemId + "\" MAPNAME=\"DATA_STRING\""
				+ itemAttributes + "><OUTBOUND ID=\"1" + id + "\"" + attributes(outbound) + "/></WF_ITEM>";
	}

	/** What the forward item wrote, or null when it wrote nothing. */
	static String forwarded(File root) throws Exception {
		File file = new File(root, "forwarded/data.txt");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
	}

	/**
	 * Starts the saved real-time services as runFull does on the member running the scheduler, waits up to 10 s for
	 * the forward item's file, stops the services and returns what the file holds.
	 */
	static String forwardedByServices(File root) throws Exception {
		BridgeGateController.setServerActive(true);
		// Marks this member as running the scheduler, so refreshRealTimeQueues starts the saved
		// services here.
		SystemManager.getCluster().mapServerLoadStats(SchedulerProxy.setSchedulerRunning(true));
		try {
			JMSManager.getInstance().refreshRealTimeQueues();
			// 100 polls of 100 ms make the 10 s limit; the loop ends as soon as the file appears.
			for (int i = 0; i < 100 && forwarded(root) == null; i++) {
				Thread.sleep(100);
			}
			return forwarded(root);
		} finally {
			JMSManager.getInstance().unregisterAll();
			BridgeGateController.setServerActive(false);
		}
	}

	private static String attributes(Map<String, String> attribs) {
		// Each entry becomes one attribute with a leading space. & is escaped first so the escapes
		// for " and < aren't escaped again.
		return attribs.entrySet().stream()
				.map(e -> " " + e.getKey() + "=\"" + e.getValue().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"")
				.collect(Collectors.joining());
	}

	/** Saves the workflow of the given items under root/accounts/acct/grp and runs it; returns its session. */
	static WFSession run(File root, String name, String... items) throws Exception {
		save(root, name, items);
		return run(root, name);
	}

	/** Saves the workflow of the given items under root/accounts/acct/grp as the Workbench writes it. */
	static void save(File root, String name, String... items) throws Exception {
		save(root, name, "", items);
	}

	/** Saves the workflow of the given items as an enabled real-time service. */
	static void saveService(File root, String name, String... items) throws Exception {
		save(root, name, "<SERVICE NAME=\"" + name + "\" DESCRIPTION=\"" + name + "\" ENABLED=\"true\"/>", items);
	}

	private static void save(File root, String name, String service, String... items) throws Exception {
		File group = new File(root, "accounts/acct/grp");
		group.mkdirs();
		// The SERVICE element follows WORKFLOW inside the definition; an empty string saves a
		// plain workflow.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WORKFLOW_DEFINITION VERSION=\"4.0\">"
				+ "<WORKFLOW ID=\"1\" NAME=\"" + name + "\" TRANSACTION_LOGGING_LEVEL=\"0\" ARCHIVE_TRANSACTION_FILES=\"false\">"
				+ String.join("", items) + "<ERROR_HANDLER_LIST/></WORKFLOW>" + service + "</WORKFLOW_DEFINITION>";
		// The file is named after the workflow, and saving again under that name overwrites it.
		Files.write(new File(group, name + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Loads the saved workflows of root/accounts/acct/grp as the server does and runs the named one. */
	static WFSession run(File root, String name) throws Exception {
		// The controller is set up again on every run, so workflows saved since the last run are
		// seen.
		load(root);
		WFSession session = new WFSession();
		new BridgeGateWFAPI().runWf("acct", "grp", name, session);
		return session;
	}

	/** Sets the controller up on the test's folders with the adapters of adapters/bridgegate.xml and loads the saved workflows. */
	static void load(File root) throws Exception {
		// These are static fields, so they carry over to later tests in the same JVM.
		BridgeGateController.serverMode = "C";
		SystemManager.clusterType = ClusterType.STANDALONE;
		try (InputStream bgXml = AdapterWorkflows.class.getResourceAsStream("/adapters/bridgegate.xml")) {
			BridgeGateController.newClientInstance(bgXml);
		}
		File accounts = new File(root, "accounts");
		BridgeGateController bgc = BridgeGateController.getInstance();
		bgc.setAccountRootDir(accounts.getPath());
		bgc.setDataArchiveRootDir(new File(root, "archive").getPath());
		bgc.setDataTempRootDir(new File(root, "archive").getPath());
		// BridgeGateFTP locations are taken under ftp/ and the account, so inbox becomes
		// ftp/acct/inbox.
		bgc.ftpUserRoot = new File(root, "ftp").getPath();
		// Only acct/grp is loaded; workflows saved anywhere else are not found.
		bgc.loadWfGroupMap("acct", "grp", null);
	}

}
