/*
 * Tests that the MQ send and get adapters exchange messages with queue manager QM1 on localhost
 * port 1414. The helpers build the adapter settings and put or take a message directly through the
 * IBM MQ classes, so each test checks one side of the adapter against a direct MQ client on the
 * other side. The send tests run a workflow and then take the message off the queue. The get tests
 * put a message first, then check what the workflow, or a loaded service, forwarded.
 */
package com.norsalor.bridgegate.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The MQ Series adapters moving a workflow's data through the IBM MQ queue manager stand-in
 * (stubs/002_norsalor-mq), reached as a client on this machine; the other end is an MQ
 * application using the IBM MQ classes for Java.
 */
class MQSeriesAdaptersJobTest {

	@TempDir
	File root;

	/**
	 * Builds the settings for an adapter step; only the adapter type and queue name vary, and the
	 * manager name, host and port are fixed, so every test talks to the same manager. The map is
	 * immutable, so a caller that adds keys copies it into a HashMap first.
	 */
	private static Map<String, String> queue(String adapterType, String queueName) {
		return ImmutableMap.of("ADAPTER_TYPE", adapterType, "CONNECTION_FACTORY_LOOKUP", "QM1", "HOST_NAME", "localhost", "PORT", "1414",
				"QUEUE_OR_TOPIC_NAME", queueName);
	}

	/**
	 * Opens the queue for input with the queue's default sharing and gets the next message with
	 * default options, which do not wait. The whole body is then read as a string of getDataLength
	 * bytes. If no message is waiting, get throws an MQException instead of returning an empty
	 * message.
	 */
	private static String take(String queueName) throws Exception {
		MQQueue queue = new MQQueueManager("QM1").accessQueue(queueName, MQConstants.MQOO_INPUT_AS_Q_DEF);
		MQMessage message = new MQMessage();
		queue.get(message, new MQGetMessageOptions());
		queue.close();
		return message.readStringOfByteLength(message.getDataLength());
	}

	/**
	 * Writes the text as UTF-8 bytes with format MQFMT_STRING, which marks the body as text. The
	 * message is returned because the put fills in its messageId, and the get test compares
	 * against it.
	 */
	private static MQMessage put(String queueName, String text) throws Exception {
		MQQueue queue = new MQQueueManager("QM1").accessQueue(queueName, MQConstants.MQOO_OUTPUT);
		MQMessage message = new MQMessage();
		message.format = MQConstants.MQFMT_STRING;
		message.write(text.getBytes(StandardCharsets.UTF_8));
		queue.put(message, new MQPutMessageOptions());
		queue.close();
		return message;
	}

	/**
	 * Runs once per adapter type name. The text contains the type name, so a message left over
	 * from the other run would not match.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "MQ Series", "BridgeGateMQSeries" })
	void sendsTheFileToTheQueue(String adapterType) throws Exception {
		AdapterWorkflows.run(root, "mqsend", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "order for " + adapterType),
				queue(adapterType, "ORDERS.OUT")));
		assertEquals("order for " + adapterType, take("ORDERS.OUT"));
	}

	@Test
	void mqSeriesSendsTheMessageInTheFormatItIsGiven() throws Exception {
		// The immutable settings are copied so that FORMAT can be added. The test reads the
		// message itself instead of calling take because it checks the format field, which MQ pads
		// to eight characters; that padding is why it is trimmed.
		Map<String, String> out = new HashMap<>(queue("MQ Series", "ORDERS.FMT"));
		out.put("FORMAT", "ORDERS");
		AdapterWorkflows.run(root, "mqformat", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "order 23"), out));
		MQQueue queue = new MQQueueManager("QM1").accessQueue("ORDERS.FMT", MQConstants.MQOO_INPUT_AS_Q_DEF);
		MQMessage message = new MQMessage();
		queue.get(message, new MQGetMessageOptions());
		queue.close();
		assertEquals("ORDERS", message.format.trim());
	}

	@Test
	void mqSeriesGetsTheMessageWaitingOnTheQueue() throws Exception {
		// The message is put before the workflow runs, so the get step finds it waiting. Its
		// messageId, set by that put, must appear in hex as the MESSAGE_ID variable of item "2".
		MQMessage message = put("ORDERS.IN", "order 22");
		WFSession session = AdapterWorkflows.run(root, "mqget", AdapterWorkflows.getData(queue("MQ Series", "ORDERS.IN")), AdapterWorkflows.forward(root));
		assertEquals("order 22", AdapterWorkflows.forwarded(root));
		assertEquals(TextUtil.getHex(message.messageId), session.getWfItemVar("2", "MESSAGE_ID", null));
	}

	@Test
	void bridgeGateMqSeriesServiceRunsTheWorkflowOnTheMessageWaitingOnTheQueue() throws Exception {
		// The workflow is saved as a service and loaded before any message exists. The message put
		// afterwards must therefore be picked up by the running service, not by a direct run.
		AdapterWorkflows.saveService(root, "bgmqget", AdapterWorkflows.getData(queue("BridgeGateMQSeries", "INBOX")), AdapterWorkflows.forward(root));
		AdapterWorkflows.load(root);
		put("INBOX", "order 24");
		assertEquals("order 24", AdapterWorkflows.forwardedByServices(root));
	}
}
