package com.norsalor.bridgegate.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.adapter.MessagingAdaptersJobTest;
import com.norsalor.bridgegate.services.jms.JMSManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import kafka.server.KafkaRaftServer;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Kafka service as runFull starts it (JMSManager.refreshRealTimeQueues): a record on the service's topic of a
 * local Kafka broker runs the service's workflow on the member running the scheduler.
 */
class KafkaServiceJobTest {

	@TempDir
	File root;

	@Test
	void aRecordOnTheServiceTopicIsTranslatedByTheServiceWorkflow() throws Exception {
		int port = MessagingAdaptersJobTest.freePort();
		KafkaRaftServer kafka = MessagingAdaptersJobTest.kafka(root, port);
		try {
			Path out = ServiceInstall.start("ADAPTER_TYPE=\"Kafka\" BOOTSTRAP_SERVERS_CONFIG=\"127.0.0.1:" + port + "\" TOPIC_NAME=\"people\""
					+ " GROUP_ID_CONFIG=\"bg\" KEY_DESERIALIZER_CLASS_CONFIG=\"StringDeserializer\" VALUE_DESERIALIZER_CLASS_CONFIG=\"StringDeserializer\""
					+ " MAX_POLL_RECORDS_CONFIG=\"1\" ENABLE_AUTO_COMMIT_CONFIG=\"FALSE\" AUTO_OFFSET_RESET_CONFIG=\"earliest\" TIMEOUT=\"500\"");
			// the listener polls only on the member that runs the scheduler
			ServiceInstall.startSchedulerAsTheMasterDoes();
			JMSManager.getInstance().refreshRealTimeQueues();

			Properties props = new Properties();
			props.put("bootstrap.servers", "127.0.0.1:" + port);
			try (KafkaProducer<String, String> producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer())) {
				String csv = new String(Files.readAllBytes(ServiceInstall.resource("/translate/people.csv")), StandardCharsets.UTF_8);
				// a record with no value (a delete marker) ahead of it runs nothing and leaves the service running
				producer.send(new ProducerRecord<>("people", null)).get();
				producer.send(new ProducerRecord<>("people", csv)).get();
			}

			assertEquals("Oslo|Ann\nRome|Bob\n", ServiceInstall.awaitFile(out.resolve("people.txt")));
		} finally {
			kafka.shutdown();
			kafka.awaitShutdown();
		}
	}
}
