package com.norsalor.bridgegate.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.elasticmq.rest.sqs.SQSRestServer;
import org.elasticmq.rest.sqs.SQSRestServerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Queue adapters moving a workflow's data through local brokers. */
class MessagingAdaptersJobTest {

	@TempDir
	File root;

	private File source(String text) throws Exception {
		File src = new File(root, "src");
		src.mkdirs();
		Files.write(new File(src, "msg.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		return src;
	}

	private static BrokerService broker() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setBrokerName("adapters");
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		return broker;
	}

	private static String brokerUrl(BrokerService broker) throws Exception {
		return broker.getTransportConnectors().get(0).getPublishableConnectString();
	}

	@Test
	void jmsSendsThroughTheJndiConnectionFactoryToTheQueue() throws Exception {
		BrokerService broker = broker();
		try {
			AdapterWorkflows.run(root, "jms", AdapterWorkflows.sendFiles(source("order 7"), ImmutableMap.of("ADAPTER_TYPE", "JMS",
					"CTX_FACTORY", "org.apache.activemq.jndi.ActiveMQInitialContextFactory", "INIT_URL", brokerUrl(broker),
					"CONNECTION_FACTORY_LOOKUP", "ConnectionFactory", "QUEUE_OR_TOPIC_NAME", "orders", "DESTINATION_TYPE", "QUEUE")));

			Connection conn = new ActiveMQConnectionFactory(brokerUrl(broker)).createConnection();
			try {
				conn.start();
				Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
				TextMessage msg = (TextMessage) session.createConsumer(session.createQueue("orders")).receive(5000);
				assertEquals("order 7", msg.getText());
			} finally {
				conn.close();
			}
		} finally {
			broker.stop();
		}
	}

	@Test
	void activeMqGetsTheMessageWaitingOnTheBroker() throws Exception {
		BrokerService broker = broker();
		try {
			Connection conn = new ActiveMQConnectionFactory(brokerUrl(broker)).createConnection();
			try {
				Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
				session.createProducer(session.createQueue("orders")).send(session.createTextMessage("order 8"));
			} finally {
				conn.close();
			}

			WFSession session = AdapterWorkflows.run(root, "activemq", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "ActiveMQ",
					"INIT_URL", brokerUrl(broker), "QUEUE_OR_TOPIC_NAME", "orders", "DESTINATION_TYPE", "QUEUE", "TIMEOUT", "5")),
					AdapterWorkflows.forward(root));
			assertEquals("order 8", AdapterWorkflows.forwarded(root));
			assertEquals("7", session.getWfItemVar("2", "DATA_SIZE", null));
		} finally {
			broker.stop();
		}
	}

	@Test
	void amazonSqsSendsToTheQueueAndGetsTheMessageBack() throws Exception {
		SQSRestServer sqs = SQSRestServerBuilder.withInterface("127.0.0.1").withDynamicPort().start();
		try {
			String endpoint = "http://127.0.0.1:" + sqs.waitUntilStarted().localAddress().getPort();
			AmazonSQS client = AmazonSQSClientBuilder.standard()
					.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials("x", "x")))
					.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, "us-east-1")).build();
			String url = client.createQueue("orders").getQueueUrl();
			ImmutableMap<String, String> queue = ImmutableMap.of("ADAPTER_TYPE", "AmazonSQS", "URL", url, "ACCESS_KEY_ID", "x",
					"SECRET_KEY_ID", "x", "TIMEOUT", "5");

			WFSession session = AdapterWorkflows.run(root, "sqs", AdapterWorkflows.sendFiles(source("order 9"), queue),
					AdapterWorkflows.getData(queue), AdapterWorkflows.forward(root));
			assertEquals("order 9", AdapterWorkflows.forwarded(root));
			assertEquals("TRUE", session.getWfItemVar("2", "DATA_FOUND", null));
		} finally {
			sqs.stopAndWait();
		}
	}
}
