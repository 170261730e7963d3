/*
 * Tests the MSMQ adapters against an in-process MSMQService that is started before each test and
 * stopped after it. One test sends a file to a queue and reads it back in the same workflow. The
 * other two save a BridgeGateMSMQ service that reads the queue, then run a separate sender
 * workflow and check what the service forwarded. Queue contents are checked through msmq.messages,
 * using the direct format name built from the host, the private flag and the queue name.
 */
package com.norsalor.bridgegate.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.msmq.MSMQService;

/** The MSMQ adapters moving a workflow's data through the MSMQ stand-in. */
class MSMQAdaptersJobTest {

	@TempDir
	File root;

	private MSMQService msmq;

	@BeforeEach
	void start() {
		// start() returns the service itself, so the field holds the running instance that stop()
		// later shuts down.
		msmq = new MSMQService().start();
	}

	@AfterEach
	void stop() {
		msmq.stop();
	}

	@Test
	void msmqSendsTheMessageToTheQueueAndReceivesItBack() throws Exception {
		ImmutableMap<String, String> queue = ImmutableMap.of("ADAPTER_TYPE", "MSMQ", "URL", "mqhost", "QUEUE_NAME", "orders",
				"PRIVATE_PUBLIC", "PRIVATE", "LABEL", "order");
		WFSession session = AdapterWorkflows.run(root, "msmq", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "order 11"), queue),
				AdapterWorkflows.getData(queue), AdapterWorkflows.forward(root));
		assertEquals("order 11", AdapterWorkflows.forwarded(root));
		// The label given on send, "order", comes back as the LABEL variable of item "2".
		assertEquals("order", session.getWfItemVar("2", "LABEL", null));
		// An empty queue afterwards shows that the read took the message off the queue rather than
		// leaving it there.
		assertTrue(msmq.messages("DIRECT=OS:mqhost\\private$\\orders").isEmpty());
	}

	@Test
	void bridgeGateMsmqServiceRunsTheWorkflowOnTheMessageWaitingOnTheQueue() throws Exception {
		AdapterWorkflows.saveService(root, "bgmsmq", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "BridgeGateMSMQ", "URL", "mqhost",
				"QUEUE_NAME", "inbox", "PRIVATE_PUBLIC", "PRIVATE")), AdapterWorkflows.forward(root));
		AdapterWorkflows.run(root, "sender", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "order 12"),
				ImmutableMap.of("ADAPTER_TYPE", "MSMQ", "URL", "mqhost", "QUEUE_NAME", "inbox", "PRIVATE_PUBLIC", "PRIVATE")));
		assertEquals("order 12", AdapterWorkflows.forwardedByServices(root));
		assertTrue(msmq.messages("DIRECT=OS:mqhost\\private$\\inbox").isEmpty());
	}

	@Test
	void bridgeGateMsmqServiceGivesTheSizeOfTheMessageItRuns() throws Exception {
		AdapterWorkflows.saveService(root, "bgmsmq", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "BridgeGateMSMQ", "URL", "mqhost",
				"QUEUE_NAME", "inbox", "PRIVATE_PUBLIC", "PRIVATE")), "<WF_ITEM ACTION=\"SEND_DATA\" ID=\"4\" NAME=\"size\" ENABLED=\"TRUE\" OUTBOUND_ID=\"14\""
				+ " SOURCE_TYPE=\"SESSION_DATA\" SOURCE_WFITEM_ID=\"2\" MAPNAME=\"DATA_SIZE\"><OUTBOUND ID=\"14\" ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\""
				+ new File(root, "forwarded").getAbsolutePath() + "\" FILENAME=\"data.txt\"/></WF_ITEM>");
		AdapterWorkflows.run(root, "sender", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "order 12"),
				ImmutableMap.of("ADAPTER_TYPE", "MSMQ", "URL", "mqhost", "QUEUE_NAME", "inbox", "PRIVATE_PUBLIC", "PRIVATE")));
		// "order 12" is eight characters, so the DATA_SIZE of item 2 written to the file is "8".
		assertEquals("8", AdapterWorkflows.forwardedByServices(root));
	}
}
