/*
 * Starts an in-memory ActiveMQ broker on a free local port, points the JNDI provider URL at it,
 * installs the people workflow with a JMS queue as its input, refreshes the real-time queues,
 * sends the CSV as a text message and waits for the translated output; the finally block stops the
 * broker whether or not the test passes.
 */
package com.norsalor.bridgegate.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.services.jms.JMSManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.jms.Connection;
import javax.jms.Session;
import javax.naming.Context;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;

/**
 * The BridgeGateJMS service as runFull starts it (JMSManager, with the JNDI settings of the server): a message on
 * the service's queue of a local ActiveMQ broker runs the service's workflow.
 */
class JmsServiceJobTest {

	@Test
	void aMessageOnTheServiceQueueIsTranslatedByTheServiceWorkflow() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the system pick a free port; the real address is read back from the
		// connector below.
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		try {
			String url = broker.getTransportConnectors().get(0).getPublishableConnectString();
			// Set before ServiceInstall.start and the queue refresh, so the server's JNDI lookup
			// reaches this broker.
			System.setProperty(Context.PROVIDER_URL, url);
			Path out = ServiceInstall.start("ADAPTER_TYPE=\"BridgeGateJMS\" QUEUE_OR_TOPIC_NAME=\"people\" DESTINATION_TYPE=\"QUEUE\"");
			JMSManager.getInstance().refreshRealTimeQueues();

			Connection conn = new ActiveMQConnectionFactory(url).createConnection();
			try {
				Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
				String csv = new String(Files.readAllBytes(ServiceInstall.resource("/translate/people.csv")), StandardCharsets.UTF_8);
				session.createProducer(session.createQueue("people")).send(session.createTextMessage(csv));
			} finally {
				conn.close();
			}

			assertEquals("Oslo|Ann\nRome|Bob\n", ServiceInstall.awaitFile(out.resolve("people.txt")));
		} finally {
			broker.stop();
		}
	}
}
