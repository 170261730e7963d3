/*
 * Runs workflows whose adapters send to and read from brokers started inside the test: an ActiveMQ
 * BrokerService, an ElasticMQ SQS server and a one-node Kafka in KRaft mode. Each test starts its
 * own broker and drives AdapterWorkflows with send, read and forward items. It checks the
 * forwarded text and stops the broker in finally, so a failed assertion does not leave the broker
 * running. Kafka ports come from freePort, which records every port it hands out in a static set
 * so the broker and controller listeners never share one.
 */
package com.norsalor.bridgegate.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;
import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.utils.Time;
import org.elasticmq.rest.sqs.SQSRestServer;
import org.elasticmq.rest.sqs.SQSRestServerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Queue adapters moving a workflow's data through local brokers: ActiveMQ, ElasticMQ and Kafka in KRaft mode. */
public class MessagingAdaptersJobTest {

	/**
	 * Static and concurrent, so it spans every test in this JVM, and parallel calls to freePort
	 * still never return one port twice.
	 */
	private static final Set<Integer> usedPorts = ConcurrentHashMap.newKeySet();

	@TempDir
	File root;


	/**
	 * Starts an in-memory broker with no persistence and no JMX. Its TCP connector is on port 0,
	 * so the operating system picks a free port.
	 */
	private static BrokerService broker() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setBrokerName("adapters");
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		return broker;
	}

	/**
	 * The publishable string of the first and only connector carries the port actually bound,
	 * which the port-0 address given in broker() does not.
	 */
	private static String brokerUrl(BrokerService broker) throws Exception {
		return broker.getTransportConnectors().get(0).getPublishableConnectString();
	}

	@Test
	void jmsSendsThroughTheJndiConnectionFactoryToTheQueue() throws Exception {
		BrokerService broker = broker();
		try {
			AdapterWorkflows.run(root, "jms", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "order 7"), ImmutableMap.of("ADAPTER_TYPE", "JMS",
					"CTX_FACTORY", "org.apache.activemq.jndi.ActiveMQInitialContextFactory", "INIT_URL", brokerUrl(broker),
					"CONNECTION_FACTORY_LOOKUP", "ConnectionFactory", "QUEUE_OR_TOPIC_NAME", "orders", "DESTINATION_TYPE", "QUEUE")));

			// Reads the queue with a plain ActiveMQ client rather than through an adapter; receive
			// waits up to 5000 ms for the message.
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
	void jmsWithoutTimeoutGetsTheMessageTheActiveMqAdapterLeftOnTheBroker() throws Exception {
		BrokerService broker = broker();
		try {
			// The ActiveMQ adapter sends, and the JMS GET_DATA, which has no TIMEOUT, must still
			// find the message the first item left on "orders".
			AdapterWorkflows.run(root, "jmsget", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "order 8"), ImmutableMap.of("ADAPTER_TYPE",
					"ActiveMQ", "INIT_URL", brokerUrl(broker), "QUEUE_OR_TOPIC_NAME", "orders", "DESTINATION_TYPE", "QUEUE")),
					AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "JMS", "CTX_FACTORY", "org.apache.activemq.jndi.ActiveMQInitialContextFactory",
							"INIT_URL", brokerUrl(broker), "CONNECTION_FACTORY_LOOKUP", "ConnectionFactory", "QUEUE_OR_TOPIC_NAME", "orders")),
					AdapterWorkflows.forward(root));
			assertEquals("order 8", AdapterWorkflows.forwarded(root));
		} finally {
			broker.stop();
		}
	}

	@Test
	void amazonSqsSendsToTheQueueAndGetsTheMessageBack() throws Exception {
		// ElasticMQ binds a dynamic port; waitUntilStarted blocks until it is bound and yields the
		// real port for the endpoint.
		SQSRestServer sqs = SQSRestServerBuilder.withInterface("127.0.0.1").withDynamicPort().start();
		try {
			String endpoint = "http://127.0.0.1:" + sqs.waitUntilStarted().localAddress().getPort();
			// The SDK signs every request, so even a local endpoint needs static credentials and a
			// signing region. The adapter gets the same credential values through ACCESS_KEY_ID
			// and SECRET_KEY_ID.
			AmazonSQS client = AmazonSQSClientBuilder.standard()
					.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials("x", "x")))
					.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, "us-east-1")).build();
			// The queue URL that ElasticMQ returns is what the adapter's URL setting takes, so
			// both sides address the same queue.
			String url = client.createQueue("orders").getQueueUrl();
			ImmutableMap<String, String> queue = ImmutableMap.of("ADAPTER_TYPE", "AmazonSQS", "URL", url, "ACCESS_KEY_ID", "x",
					"SECRET_KEY_ID", "x", "TIMEOUT", "5");

			WFSession session = AdapterWorkflows.run(root, "sqs", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "order 9"), queue),
					AdapterWorkflows.getData(queue), AdapterWorkflows.forward(root));
			assertEquals("order 9", AdapterWorkflows.forwarded(root));
			// DATA_FOUND of item "2" is "TRUE" because the read found the message within its
			// TIMEOUT of 5.
			assertEquals("TRUE", session.getWfItemVar("2", "DATA_FOUND", null));
		} finally {
			sqs.stopAndWait();
		}
	}

	/** A free port not handed out before in this JVM, so that a broker's two listeners never get the same one. */
	public static int freePort() throws Exception {
		// The recursive call runs while this socket is still open, so the OS cannot hand back the
		// same port. A port already in usedPorts just leads to another try.
		try (ServerSocket socket = new ServerSocket(0)) {
			return usedPorts.add(socket.getLocalPort()) ? socket.getLocalPort() : freePort();
		}
	}

	/** A one-node Kafka broker and controller in KRaft mode on loopback, with its storage formatted as kafka-storage does. */
	public static KafkaRaftServer kafka(File root, int brokerPort) throws Exception {
		return kafka(root, brokerPort, new Properties());
	}

	/** The same broker with the further settings. */
	static KafkaRaftServer kafka(File root, int brokerPort, Properties settings) throws Exception {
		// The controller listener gets its own port, which usedPorts keeps distinct from
		// brokerPort.
		int controllerPort = freePort();
		File logs = new File(root, "kafka");
		logs.mkdirs();
		// A KRaft log directory must be formatted before startup. Writing meta.properties with a
		// random cluster id and node.id 1, matching the node.id set below, does what kafka-storage
		// format would do.
		Files.write(new File(logs, "meta.properties").toPath(), ("version=1\ncluster.id=" + Uuid.randomUuid() + "\nnode.id=1\n")
				.getBytes(StandardCharsets.UTF_8));
		Properties props = new Properties();
		// The single node is both broker and controller and the only quorum voter: id 1 at the
		// controller port.
		props.put("process.roles", "broker,controller");
		props.put("node.id", "1");
		props.put("controller.quorum.voters", "1@127.0.0.1:" + controllerPort);
		props.put("listeners", "PLAINTEXT://127.0.0.1:" + brokerPort + ",CONTROLLER://127.0.0.1:" + controllerPort);
		props.put("controller.listener.names", "CONTROLLER");
		props.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT");
		props.put("log.dirs", logs.getPath());
		// Internal topics default to a replication factor of three, which one node cannot meet, so
		// these settings and the min ISR are cut to one.
		props.put("offsets.topic.replication.factor", "1");
		props.put("offsets.topic.num.partitions", "1");
		props.put("transaction.state.log.replication.factor", "1");
		props.put("transaction.state.log.min.isr", "1");
		// No initial rebalance delay, so a consumer group's first join does not hold up the
		// adapter's first poll.
		props.put("group.initial.rebalance.delay.ms", "0");
		props.put("num.partitions", "1");
		// Applied last, so the caller's settings override any of the above; the TLS test does this
		// for listener.security.protocol.map.
		props.putAll(settings);
		KafkaRaftServer server = new KafkaRaftServer(new KafkaConfig(props), Time.SYSTEM);
		server.startup();
		return server;
	}

	/** The Kafka adapter's settings for the topic "orders" on the broker at this port, one record a poll. */
	private static ImmutableMap.Builder<String, String> kafkaTopic(int port) {
		// Returns the builder rather than a map, so each test can add its TIMEOUT or TLS settings.
		// AUTO_OFFSET_RESET earliest lets a group with no committed offset read records produced
		// before it first polled. That is how the first read sees the record the send item has
		// just produced.
		return ImmutableMap.<String, String>builder().put("ADAPTER_TYPE", "Kafka")
				.put("BOOTSTRAP_SERVERS_CONFIG", "127.0.0.1:" + port).put("TOPIC_NAME", "orders").put("CLIENT_ID_CONFIG", "bg")
				.put("KEY_SERIALIZER_CLASS_CONFIG", "StringSerializer").put("VALUE_SERIALIZER_CLASS_CONFIG", "StringSerializer")
				.put("KEY_DESERIALIZER_CLASS_CONFIG", "StringDeserializer").put("VALUE_DESERIALIZER_CLASS_CONFIG", "StringDeserializer")
				.put("GROUP_ID_CONFIG", "bg").put("MAX_POLL_RECORDS_CONFIG", "1").put("ENABLE_AUTO_COMMIT_CONFIG", "FALSE")
				.put("AUTO_OFFSET_RESET_CONFIG", "earliest");
	}

	@Test
	void kafkaProducesToTheTopicAndConsumesTheRecordBack() throws Exception {
		int port = freePort();
		KafkaRaftServer kafka = kafka(root, port);
		try {
			ImmutableMap<String, String> topic = kafkaTopic(port).put("TIMEOUT", "2000").build();
			AdapterWorkflows.run(root, "kafka", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "order 10"), topic), AdapterWorkflows.getData(topic),
					AdapterWorkflows.forward(root));
			assertEquals("order 10", AdapterWorkflows.forwarded(root));

			// a poll of up to two records hands on the first and leaves the second for the next read
			Map<String, String> twoPerPoll = new HashMap<>(topic);
			twoPerPoll.put("MAX_POLL_RECORDS_CONFIG", "2");
			AdapterWorkflows.run(root, "kafkasend", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "order 11"), twoPerPoll));
			AdapterWorkflows.run(root, "kafkasend", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "order 12"), twoPerPoll));
			// Removing the forwarded file makes the next assertion see only what the following run
			// writes.
			new File(root, "forwarded/data.txt").delete();
			AdapterWorkflows.run(root, "kafkaget", AdapterWorkflows.getData(twoPerPoll), AdapterWorkflows.forward(root));
			assertEquals("order 11", AdapterWorkflows.forwarded(root));
			new File(root, "forwarded/data.txt").delete();
			AdapterWorkflows.run(root, "kafkaget", AdapterWorkflows.getData(twoPerPoll), AdapterWorkflows.forward(root));
			assertEquals("order 12", AdapterWorkflows.forwarded(root));
		} finally {
			// awaitShutdown blocks until the server has stopped, so its ports and log directory
			// are released before the temporary folder goes.
			kafka.shutdown();
			kafka.awaitShutdown();
		}
	}

	@Test
	void kafkaServiceAndAdapterWithAKeystoreButNoTruststoreConnectOverTls() throws Exception {
		File keystore = new File(root, "kafka.p12");
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "bg", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=IP:127.0.0.1", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret").inheritIO().start().waitFor();
		// the broker's listener takes TLS only and asks for the client certificate; it and the clients (through the JVM's
		// default trust store) trust the one certificate of the keystore
		Properties tls = new Properties();
		// Only the listener named PLAINTEXT is switched to SSL; the controller listener stays
		// plaintext, so the node's own quorum traffic needs no certificate.
		tls.put("listener.security.protocol.map", "PLAINTEXT:SSL,CONTROLLER:PLAINTEXT");
		tls.put("ssl.client.auth", "required");
		// The one keystore serves as both the broker's key store and its trust store.
		for (String store : new String[] {"ssl.keystore", "ssl.truststore"}) {
			tls.put(store + ".location", keystore.getPath());
			tls.put(store + ".password", "secret");
			tls.put(store + ".type", "PKCS12");
		}
		// Set before the broker starts and cleared in finally, so this trust store does not carry
		// over into later tests in the same JVM.
		System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		int port = freePort();
		KafkaRaftServer kafka = kafka(root, port, tls);
		try {
			ImmutableMap<String, String> topic = kafkaTopic(port).put("TIMEOUT", "500").put("SSL_TYPE", "TLSv1.2")
					.put("KEYSTORE", keystore.getPath()).put("KEYSTORE_PWD", "secret").put("KEY_PWD", "secret").build();
			// The read runs as a saved service and the send as a workflow run, so both sides
			// connect to the TLS listener with only KEYSTORE settings and the JVM trust store.
			AdapterWorkflows.saveService(root, "kafkatls", AdapterWorkflows.getData(topic), AdapterWorkflows.forward(root));
			AdapterWorkflows.run(root, "kafkasend", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "order 13"), topic));
			assertEquals("order 13", AdapterWorkflows.forwardedByServices(root));
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			kafka.shutdown();
			kafka.awaitShutdown();
		}
	}
}
