/*
 * Tests the HTTP and Web Service adapters against a JDK HttpServer on a loopback port that the OS
 * picks before each test and that is stopped after it. The handler records each request as "METHOD
 * body" in a blocking queue and answers with a SOAP envelope for paths under /soap and plain text
 * for any other path. Tests run a workflow that sends a file and then poll the queue with a
 * timeout. The HTTPS test starts its own server with a keytool-made certificate for CN=localhost
 * and runs the same workflow once per host name.
 */
package com.norsalor.bridgegate.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.WFSession;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** HTTP and Web Service adapters posting a workflow's data to a JDK HTTP server on loopback. */
class HttpAdaptersJobTest {

	@TempDir
	File root;

	private HttpServer server;
	/**
	 * Filled by the server's handler threads and read by the test thread; poll with a timeout
	 * waits for a post that arrives in the background.
	 */
	private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the OS pick a free port, and a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The reply is chosen by path, so a Web Service call to /soap/... gets a parseable
			// SOAP envelope back.
			boolean soap = exchange.getRequestURI().getPath().startsWith("/soap");
			byte[] reply = (soap ? "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<ok xmlns=\"urn:orders\">yes</ok></soapenv:Body></soapenv:Envelope>" : "thanks").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", soap ? "text/xml; charset=UTF-8" : "text/plain");
			// The body length is known, so the response is sent with a fixed length.
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}


	@Test
	void httpPostsTheDataToTheServer() throws Exception {
		AdapterWorkflows.run(root, "http", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "a.xml", "order=1"), ImmutableMap.of("ADAPTER_TYPE", "HTTP",
				"CONNECTIONSTRING", url("/orders"), "REQUEST_TYPE", "POST", "CONTENT_TYPE", "text/plain")));
		// Waits up to five seconds; if nothing arrives poll returns null and the comparison fails.
		assertEquals("POST order=1", received.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void webServiceSendsTheDataAsTheSoapBody() throws Exception {
		AdapterWorkflows.run(root, "ws", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "a.xml", "<order xmlns=\"urn:orders\"><id>7</id></order>"),
				ImmutableMap.of("ADAPTER_TYPE", "Web Service", "CONNECTIONSTRING", url("/soap/orders"), "SOAP_ACTION", "urn:place",
						"SEND_SOURCE_AS_SOAP_BODY", "TRUE", "TARGET_NAMESPACE", "urn:orders")));
		// a send without a synchronous response is posted in the background
		String request = received.poll(5, TimeUnit.SECONDS);
		// The pattern only requires the order element to sit directly inside soapenv:Body;
		// anything may come before or after it.
		assertTrue(request.matches("POST .*Body><order xmlns=\"urn:orders\"><id>7</id></order></soapenv:Body>.*"), request);
	}

	@Test
	void httpsPostsOnlyToAServerWhoseCertificateNamesTheHost() throws Exception {
		File keystore = new File(root, "keys.jks");
		// keytool must exit with 0; it writes one self-signed RSA pair for CN=localhost into a JKS
		// file.
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname", "CN=localhost",
				"-storetype", "JKS", "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start().waitFor());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(keystore, "changeit".toCharArray()), "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Only key managers are set: the server presents the certificate and leaves trust to the
		// default.
		tls.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", exchange -> {
			received.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Status 200 with length -1 sends no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		https.start();
		// The same file acts as the client's trust store, so the self-signed certificate is
		// trusted; the property is cleared in finally.
		System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
		try {
			// Both host names reach the same server, but only localhost matches the certificate's
			// CN.
			for (String host : new String[] {"localhost", "127.0.0.1"}) {
				// Each pass saves and reloads the workflow with that host in the URL and points
				// the controller at the keystore before running it.
				AdapterWorkflows.save(root, "https", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "a.xml", host), ImmutableMap.of("ADAPTER_TYPE", "HTTP",
						"CONNECTIONSTRING", "https://" + host + ":" + https.getAddress().getPort() + "/orders", "REQUEST_TYPE", "POST", "CONTENT_TYPE", "text/plain")));
				AdapterWorkflows.load(root);
				BridgeGateController.getInstance().setKeystore(keystore.getPath());
				BridgeGateController.getInstance().setX509KeyStorePass("changeit");
				new BridgeGateWFAPI().runWf("acct", "grp", "https", new WFSession());
			}
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			https.stop(0);
		}
		// the certificate names localhost, not 127.0.0.1
		assertEquals("POST localhost", received.poll());
		assertNull(received.poll());
	}
}
