/*
 * Runs saved workflows through AdapterWorkflows and checks what each adapter moves. It covers a
 * FILE read forwarded to another folder, a Delete File action with nothing to delete, and Command
 * Prompt streaming to tee. It also covers Data Stream calling another workflow, SESSION DATA
 * reading an earlier item, and BridgeGateFTP writing to and polling the account's FTP folder. Each
 * test works under its own temporary root.
 */
package com.norsalor.bridgegate.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File-like adapters in a GET_DATA / SEND_DATA workflow, each against its local end. */
class FileAdaptersJobTest {

	@TempDir
	File root;

	/**
	 * Returns the folder, not the file, because the adapters are pointed at folders with a file
	 * mask.
	 */
	private File write(String dir, String name, String text) throws Exception {
		File folder = new File(root, dir);
		folder.mkdirs();
		File file = new File(folder, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return folder;
	}

	private String read(String dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(new File(root, dir), name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void fileIsReadFromOneFolderAndWrittenToAnother() throws Exception {
		File in = write("in", "order.txt", "order 1");
		// Item 2 reads order.txt and deletes it, and item 4 forwards item 2's DATA_STRING to
		// forwarded/data.txt.
		AdapterWorkflows.run(root, "filecopy",
				AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "FILE", "FILE_LOCATION", in.getPath(), "FILENAMEMASK", "*.txt", "DELETE", "TRUE")),
				AdapterWorkflows.forward(root));
		assertEquals("order 1", AdapterWorkflows.forwarded(root));
	}

	@Test
	void deleteFileActionOnAnItemThatReadsNoFileReportsAnError() throws Exception {
		File in = write("in", "order.txt", "order 7");
		WFSession session = AdapterWorkflows.run(root, "deletesent",
				AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "FILE", "FILE_LOCATION", in.getPath(), "FILENAMEMASK", "*.txt")),
				AdapterWorkflows.forward(root),
				"<WF_ITEM ACTION=\"ACTION\" ID=\"6\" NAME=\"del\" ENABLED=\"TRUE\" ACTION_TYPE=\"Delete File\" SOURCE_WFITEM=\"4\" SOURCE_WFITEM_NAME=\"send4\"/>");
		// Item 6 targets the SEND_DATA item 4, which read no file, so it ends in ERROR while the
		// forward still delivered the data.
		assertEquals("order 7", AdapterWorkflows.forwarded(root));
		assertEquals("ERROR", session.getWfItemById("6").getStatus());
	}

	@Test
	void commandPromptStreamsTheDataToTheCommand() throws Exception {
		File in = write("in", "order.txt", "order 2");
		File out = new File(root, "tee.txt");
		// tee writes the streamed data to the file named in CMD_ARGS, and DATA_SENT on item 3
		// records the send.
		WFSession session = AdapterWorkflows.run(root, "cmd", AdapterWorkflows.sendFiles(in, ImmutableMap.of("ADAPTER_TYPE", "Command Prompt",
				"CMD", "tee", "CMD_ARGS", out.getPath(), "STREAM_DATA", "TRUE")));
		assertEquals("order 2", read("", "tee.txt"));
		assertEquals("TRUE", session.getWfItemVar("3", "DATA_SENT", null));
	}

	@Test
	void commandPromptPassesEachArgumentOnItsOwn() throws Exception {
		File in = write("in", "order.txt", "order 6");
		File one = new File(root, "one.txt");
		File two = new File(root, "two.txt");
		// Two paths separated by a space must reach tee as two arguments, so both files get the
		// data.
		AdapterWorkflows.run(root, "cmdargs", AdapterWorkflows.sendFiles(in, ImmutableMap.of("ADAPTER_TYPE", "Command Prompt",
				"CMD", "tee", "CMD_ARGS", one.getPath() + " " + two.getPath(), "STREAM_DATA", "TRUE")));
		assertEquals("order 6", read("", "one.txt"));
		assertEquals("order 6", read("", "two.txt"));
	}

	@Test
	void dataStreamHandsTheDataToTheCalledWorkflow() throws Exception {
		File in = write("in", "order.txt", "order 3");
		// receiver is only saved; it runs when streamer's Data Stream adapter calls it by account,
		// group and workflow name, and it forwards what it receives.
		AdapterWorkflows.save(root, "receiver", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "Data Stream")),
				AdapterWorkflows.forward(root));
		AdapterWorkflows.run(root, "streamer", AdapterWorkflows.sendFiles(in, ImmutableMap.of("ADAPTER_TYPE", "Data Stream",
				"USE_CALL_WF_FOR_DATASTREAM", "TRUE", "CWF_ACCOUNT", "acct", "CWF_WF_GROUP", "grp", "CWF_WORKFLOW", "receiver")));
		assertEquals("order 3", AdapterWorkflows.forwarded(root));
	}

	@Test
	void sessionDataReadsTheDataOfAnEarlierItem() throws Exception {
		File in = write("in", "order.txt", "order 4");
		// Item 5 takes DATA_STRING from item 2's session data, and the forward reads item 5 rather
		// than item 2.
		AdapterWorkflows.run(root, "session",
				AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "FILE", "FILE_LOCATION", in.getPath(), "FILENAMEMASK", "*.txt")),
				AdapterWorkflows.getData("5", ImmutableMap.of("ADAPTER_TYPE", "SESSION DATA", "WF_ITEM_ID", "2", "FIELD_NAME", "DATA_STRING")),
				AdapterWorkflows.forward(root, "5"));
		assertEquals("order 4", AdapterWorkflows.forwarded(root));
	}

	@Test
	void sessionDataReadsTheValueItsFieldNameExpandsTo() throws Exception {
		File in = write("in", "order.txt", "order 6");
		// The field name is a variable reference to item 2's DATA_STRING, and the forward gets
		// order 6, the value it expands to.
		AdapterWorkflows.run(root, "sessionvar",
				AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "FILE", "FILE_LOCATION", in.getPath(), "FILENAMEMASK", "*.txt")),
				AdapterWorkflows.getData("5", ImmutableMap.of("ADAPTER_TYPE", "SESSION DATA", "WF_ITEM_ID", "2", "FIELD_NAME", "%WF_DATA,2,DATA_STRING%")),
				AdapterWorkflows.forward(root, "5"));
		assertEquals("order 6", AdapterWorkflows.forwarded(root));
	}

	@Test
	void bridgeGateFtpPutsTheFileInTheAccountsFtpFolder() throws Exception {
		File in = write("in", "order.txt", "order 5");
		// FILE_LOCATION is taken under the account's folder in the FTP root, so the file lands in
		// ftp/acct/inbox.
		AdapterWorkflows.run(root, "bgftp", AdapterWorkflows.sendFiles(in, ImmutableMap.of("ADAPTER_TYPE", "BridgeGateFTP",
				"FILE_LOCATION", "inbox", "FILENAME", "got.txt")));
		assertEquals("order 5", read("ftp/acct/inbox", "got.txt"));
	}

	@Test
	void bridgeGateFtpLeavingFilesInPlaceReadsTheNextFileOnTheNextPoll() throws Exception {
		// Both files sit where a BridgeGateFTP read of inbox for account acct looks, under the FTP
		// root that load sets.
		write("ftp/acct/inbox", "a.txt", "order a");
		write("ftp/acct/inbox", "b.txt", "order b");
		AdapterWorkflows.save(root, "bgftpget", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "BridgeGateFTP",
				"FILE_LOCATION", "inbox", "FILENAMEMASK", "*.txt", "DELETE", "FALSE")), AdapterWorkflows.forward(root));
		// The workflow is loaded once and run twice with the same session, like two polls of one
		// job.
		AdapterWorkflows.load(root);
		WFSession session = new WFSession();
		new BridgeGateWFAPI().runWf("acct", "grp", "bgftpget", session);
		String first = AdapterWorkflows.forwarded(root);
		new BridgeGateWFAPI().runWf("acct", "grp", "bgftpget", session);
		// With DELETE FALSE both files stay, yet the two runs must forward different ones; they
		// are compared as a set, so either may come first.
		assertEquals(ImmutableSet.of("order a", "order b"), ImmutableSet.of(first, AdapterWorkflows.forwarded(root)));
	}
}
