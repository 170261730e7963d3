/*
 * Runs an AS2 exchange between two partners in one JVM against a test install of the BridgeGate
 * portal. startPartners writes a keystore with two key pairs and stores two partner connections
 * for account admin, then starts the portal. It then configures a client-mode controller pointing
 * at the portal's port and starts partner A's server on a daemon thread through reflection. Last,
 * it builds partner B from a generated XML config. Tests drop files into partner A's outbox and
 * poll until send events, MDN events or files in outbox/error appear; every event on the
 * send-events topic is collected into the shared sendEvents list, which typesFor filters by file
 * name. stopPartners types exit into the piped stdin, stops partner B and puts back the static
 * state that setup replaced.
 */
package com.norsalor.as2.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.primitives.Bytes;
import com.norsalor.as2.Publisher;
import com.norsalor.as2.XMLSession;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.adapter.AS2Adapter;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.connection.as2.AS2Connection;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.TestServerInstall;
import com.norsalor.bridgegate.events.AS2ServerEvent;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;
import com.norsalor.bridgegate.util.CertMgrUtil;

import org.apache.catalina.startup.Tomcat;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Two AS2 partners on this machine: the AS2 server (partner A), started as its main does after
 * the wait for the BridgeGate server (which is where the cluster join and its licence check sit),
 * and partner B, a session of the same modules on other ports. Both read their partnerships from
 * the BridgeGate server's /portal/gui (Tomcat with the portal servlets, without the start-up
 * listener, on a test install): _AS2_PDC and _ACC. The keys are made here.
 */
class AS2ServerTest {
	/**
	 * Used as the store password, as every key entry's password and inside partner B's config, so
	 * both partners open the same keystore file.
	 */
	private static final String PASSWORD = "changeit";

	@TempDir
	static File dir;
	/**
	 * The portal started in setup; teardown stops and destroys it.
	 */
	private static Tomcat tomcat;
	/**
	 * Write end of the pipe installed as System.in before the server starts; teardown sends the
	 * exit command through it.
	 */
	private static PipedOutputStream console;
	private static XMLSession partnerB;
	/**
	 * JVM-wide value saved in setup and restored in teardown, so later test classes see it
	 * unchanged.
	 */
	private static ClusterType clusterType;
	private static java.io.InputStream stdin;
	/**
	 * Appended by the event consumer while tests iterate it in typesFor; copy-on-write iteration
	 * works on a snapshot and cannot throw ConcurrentModificationException.
	 */
	private static final List<AS2ServerEvent> sendEvents = new CopyOnWriteArrayList<AS2ServerEvent>();
	/**
	 * Every port freePort has returned, so two listeners in this class never receive the same
	 * number even if the OS offers a released port again.
	 */
	private static final Set<Integer> usedPorts = ConcurrentHashMap.newKeySet();

	@BeforeAll
	static void startPartners() throws Exception {
		File keystore = new File(dir, "as2.jks");
		// One keystore serves both partners: partner A signs with alias_a and encrypts to alias_b,
		// and partner B's config points at the same file, so each finds the other's certificate.
		writeKeystore(keystore, "alias_a", "alias_b");
		// Chosen before the connection strings because the TO_B URL must carry it and partner B's
		// receiver module is bound to it later.
		int portB = freePort();
		// the partners' connections in account admin (id 1), as the Workbench saves them
		TestServerInstall.start();
		// Keys name a connection and its direction in the persister's format; values are
		// URL-encoded attribute lists like those the Workbench saves.
		HashMap<String, String> pdcs = new HashMap<String, String>();
		pdcs.put("TO_B%1DOUT", URLEncoder.encode("{ADAPTER_TYPE=AS2,NAME=B,AS2_ID=B,SENDER_AS2_ID=A,AS2_URL=http://127.0.0.1:" + portB
				+ "/,AS2_MDN_TRANSPORT=Synchronous,AS2_MDN_SECURITY=Signed,AS2_SECURITY=SignedEncrypted,AS2_SIG_ALG=SHA256,"
				+ "AS2_ENC_ALG=AES128-CBC,X509_ALIAS_SIGNING=alias_a,X509_ALIAS_ENCRYPTION=alias_b,X509_ALIAS_HTTPS=alias_b,EMAIL=b@localhost}", "UTF-8"));
		// Its URL uses a port that freePort has already released and nothing listens on, so a send
		// to partner C cannot connect.
		pdcs.put("TO_NOWHERE%1DOUT", URLEncoder.encode("{ADAPTER_TYPE=AS2,NAME=C,AS2_ID=C,SENDER_AS2_ID=A,AS2_URL=http://127.0.0.1:" + freePort()
				+ "/,AS2_MDN_TRANSPORT=Synchronous,X509_ALIAS_SIGNING=alias_a,X509_ALIAS_ENCRYPTION=alias_b}", "UTF-8"));
		assertTrue(BridgegatePersister.getInstance().setDataConnectionsForAccount(pdcs, "admin", null, null));
		// Started only after the connections are stored, and before the controller below, because
		// serverUrl needs the connector's real port.
		tomcat = TestServerInstall.startPortal();

		clusterType = SystemManager.clusterType;
		stdin = System.in;
		// The server runs as a cluster client for this class; the original type is restored in
		// stopPartners.
		SystemManager.clusterType = ClusterType.CLIENT;
		// Stays disabled for the whole class and is enabled again in stopPartners.
		BridgeGateRemoteEventPublisher.getInstance().setEnabled(false);
		// Built from an empty BRIDGEGATE element; every setting the server needs is then assigned
		// field by field.
		BridgeGateController bc = BridgeGateController.newClientInstance(new ByteArrayInputStream("<BRIDGEGATE/>".getBytes(StandardCharsets.UTF_8)));
		bc.serverUrl = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
		bc.AS2Root = new File(dir, "a").getAbsolutePath();
		bc.AS2ServerIP = "127.0.0.1";
		// The unsecured and secured ports are two separate free ports.
		bc.AS2UnsecuredPort = String.valueOf(freePort());
		bc.AS2SecuredPort = String.valueOf(freePort());
		bc.X509PathToKeyStore = keystore.getAbsolutePath();
		bc.X509KeyStorePass = PASSWORD;
		bc.setDataArchiveRootDir(new File(dir, "data_archive").getAbsolutePath());
		bc.setDataTempRootDir(new File(dir, "data_temp").getAbsolutePath());
		BridgeGateController.AS2SendPollingRate = 1;
		// The tests expect the server to work under this root: they write to a/outbox and look for
		// a/outbox/error.
		new File(bc.AS2Root).mkdirs();

		// AS2Server.main after assertSafeToStart: the controller, the clean-up util, init (stats) and start
		Field controller = AS2Server.class.getDeclaredField("controller");
		controller.setAccessible(true);
		controller.set(null, bc);
		// Called only to create the clean-up singleton before init and start run.
		AS2FileCleanupUtil.getInstance();
		Method init = AS2Server.class.getDeclaredMethod("init");
		init.setAccessible(true);
		init.invoke(null);
		console = new PipedOutputStream();
		// The pipe must be in place before start runs, so that the server's console reads from
		// console and not from the real stdin.
		System.setIn(new PipedInputStream(console));
		Method start = AS2Server.class.getDeclaredMethod("start");
		start.setAccessible(true);
		// start is invoked on its own thread; Runnable cannot throw checked exceptions, so a
		// reflection failure is rethrown unchecked.
		Thread server = new Thread(() -> {
			try {
				start.invoke(new AS2Server());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}, "AS2Server");
		// Daemon, so a server that never returns does not keep the JVM alive after the tests.
		server.setDaemon(true);
		server.start();
		// Blocks for up to 60 seconds until partner A answers ping; only then are partner B and
		// the event consumer set up.
		waitFor(AS2Connection::ping, "the AS2 server answers ping");

		File b = new File(dir, "b");
		b.mkdirs();
		File configB = new File(b, "config.xml");
		// Partner B reads the same keystore and database partnerships; its file module stores each
		// received message as inbox/sender-receiver-messageid, and its receiver listens on portB,
		// the port the TO_B URL names.
		Files.write(configB.toPath(), ("<openas2><certificates classname=\"com.norsalor.as2.cert.JKSCertificateFactory\" filename=\""
				+ keystore.getAbsolutePath() + "\" password=\"" + PASSWORD + "\"/>"
				+ "<partnerships classname=\"com.norsalor.as2.partner.DBPartnershipFactory\"/><processor classname=\"com.norsalor.as2.processor.DefaultProcessor\">"
				+ "<module classname=\"com.norsalor.as2.processor.storage.MessageFileModule\" filename=\"%home%/inbox/$msg.sender.as2_id$-$msg.receiver.as2_id$-$msg.headers.message-id$\" protocol=\"as2\" tempdir=\"%home%/temp\"/>"
				+ "<module classname=\"com.norsalor.as2.processor.receiver.AS2ReceiverModule\" port=\"" + portB + "\" errordir=\"%home%/inbox/error\" transport_type=\"http\"/>"
				+ "</processor></openas2>").getBytes(StandardCharsets.UTF_8));
		partnerB = new XMLSession(configB.getPath());
		// Starts partner B's modules, so its receiver begins accepting on portB.
		partnerB.getProcessor().startActiveModules();

		// The cast assumes every event on this topic is an AS2ServerEvent; any other type would
		// throw ClassCastException inside the consumer.
		BridgeGateRemoteEventPublisher.getInstance().addEventConsumer(new BridgeGateRemoteEventConsumer() {
			@Override
			public void consumeEvent(BridgeGateEvent e) {
				sendEvents.add((AS2ServerEvent) e);
			}
		}, Publisher.SENDEVENTS_TOPIC);
	}

	@AfterAll
	static void stopPartners() throws Exception {
		// Flushed so the server's console reader sees the exit line at once.
		console.write("exit\n".getBytes(StandardCharsets.UTF_8));
		console.flush();
		// Partner A is stopped through its console first, then partner B, and then the JVM-wide
		// settings are restored.
		partnerB.getProcessor().stopActiveModules();
		System.setIn(stdin);
		SystemManager.clusterType = clusterType;
		BridgeGateRemoteEventPublisher.getInstance().setEnabled(true);
		BridgeGateController.reset();
		tomcat.stop();
		tomcat.destroy();
	}

	@Test
	void aFileInTheOutboxIsSignedEncryptedSentReceivedAndAnsweredWithASignedMdn() throws Exception {
		// the outbox file as AS2Adapter names it: transaction, account 1, connection TO_B
		String fileName = "T1.AS2_FILE_FOR_PDC.1-TO_B";
		byte[] data = "ISA*00*hello partner B~".getBytes(StandardCharsets.UTF_8);
		writeToOutbox(fileName, data);

		// MDN_RCVD is the last step of a successful exchange, so once it is processed MESSAGE_SENT
		// must already be recorded too.
		waitFor(() -> AS2Connection.checkProcessedEvents(fileName, "MDN_RCVD"), "the MDN is received");
		assertTrue(AS2Connection.checkProcessedEvents(fileName, "MESSAGE_SENT"));
		AS2ServerEvent mdnEvent = AS2Connection.getMDNReceivedEvent(fileName);
		assertNotNull(mdnEvent);
		assertTrue(String.valueOf(mdnEvent.getData("AS2_CONTENT_DISPOSITION")).contains("processed"), String.valueOf(mdnEvent.getData("AS2_CONTENT_DISPOSITION")));
		// containsAll lets other event types appear as well; on failure the message shows every
		// type seen for this file.
		assertTrue(typesFor(fileName).containsAll(Set.of("SIGNED_DATA", "ENCRYPTED_DATA", "AS2_MESSAGE_SEND_SUCCESS", "AS2_MDN_RECEIVED", "AS2_MDN_VERIFIED_SIGNATURE")),
				typesFor(fileName).toString());

		// The received file's name follows partner B's module pattern: sender A, receiver B and
		// the message ID with angle brackets replaced, e.g. <x@A_B> becomes _x@A_B_.
		String messageId = mdnEvent.getMdn().getAttribute("ORIGINAL_MESSAGE_ID");
		File received = new File(dir, "b/inbox/A-B-" + messageId.replaceAll("[<>]", "_"));
		// After decryption and signature checks partner B must hold exactly the bytes that were
		// put in the outbox.
		assertArrayEquals(data, Files.readAllBytes(received.toPath()));
		assertTrue(new File((String) mdnEvent.getData("MDN_FILELOCATION"), (String) mdnEvent.getData("MDN_FILENAME")).isFile());
		// Once sent, the file must leave the outbox, since it has not been moved to outbox/error.
		waitFor(() -> !new File(dir, "a/outbox/" + fileName).exists(), "the sent file leaves the outbox");
	}

	@Test
	void aFileForAnUnknownConnectionFailsAndGoesToTheErrorDirectory() throws Exception {
		// NOBODY names no stored connection, so no partnership can be found for this file.
		String fileName = "T2.AS2_FILE_FOR_PDC.1-NOBODY";
		writeToOutbox(fileName, "x".getBytes(StandardCharsets.UTF_8));

		waitFor(() -> new File(dir, "a/outbox/error/" + fileName).exists(), "the file is moved to outbox/error");
		assertTrue(typesFor(fileName).containsAll(Set.of("AS2_MISSING_PARTNERSHIP", "AS2_MESSAGE_SEND_FAIL")), typesFor(fileName).toString());
		// A file that never found a partnership must never be reported as sent.
		assertTrue(!AS2Connection.checkProcessedEvents(fileName, "MESSAGE_SENT"));
	}

	@Test
	void aFileForAPartnerThatDoesNotAnswerFailsAndGoesToTheErrorDirectory() throws Exception {
		// The connection exists, but nothing listens at its URL, so the send fails after the
		// partnership lookup.
		String fileName = "T4.AS2_FILE_FOR_PDC.1-TO_NOWHERE";
		writeToOutbox(fileName, "x".getBytes(StandardCharsets.UTF_8));

		waitFor(() -> new File(dir, "a/outbox/error/" + fileName).exists(), "the file is moved to outbox/error");
		assertTrue(typesFor(fileName).contains("AS2_MESSAGE_SEND_FAIL"), typesFor(fileName).toString());
		assertTrue(!typesFor(fileName).contains("AS2_MESSAGE_SEND_SUCCESS"), typesFor(fileName).toString());
	}

	/**
	 * Takes the adapter's route instead of the outbox: transaction T3, account id 1 as in the
	 * stored connections, and PREDEFINED selecting TO_B.
	 */
	@Test
	void theAS2AdapterHandsItsFileToTheServerAndGetsTheSentAndMdnEvents() throws Exception {
		AS2Adapter adapter = new AS2Adapter();
		WFSession session = new WFSession();
		session.setTransaction(new Transaction("T3"));
		Account account = new Account("admin");
		account.setAccountId("1");
		session.setAccount(account);
		SendData item = new SendData();
		item.setId("send1");
		adapter.setSession(session);
		adapter.setWorkFlowItem(item);
		adapter.setAdapterAttributeMap(new HashMap<String, Object>(Map.of("PREDEFINED", "TO_B")));
		File data = new File(dir, "order.edi");
		Files.write(data.toPath(), "ISA*00*order~".getBytes(StandardCharsets.UTF_8));

		// The call returns only after the exchange, because the MDN variables are checked right
		// after it with no wait.
		assertTrue(adapter.writeDataToAdapter(new DataStream(data)));
		assertEquals("TRUE", String.valueOf(session.getWfItemVar("send1", "AS2_MDN_RECEIVED")).toUpperCase());
		assertTrue(String.valueOf(session.getWfItemVar("send1", "MDN_DISPOSITION")).contains("processed"));
		// The MESSAGE_ID of a message from A to B ends in @A_B>.
		assertTrue(String.valueOf(session.getWfItemVar("send1", "MESSAGE_ID")).endsWith("@A_B>"));
	}

	@Test
	void everyCertificateOfAnUploadedFileIsKeptInTheKeystore() throws Exception {
		File keystore = new File(BridgeGateController.getInstance().X509PathToKeyStore);
		KeyStore ks = KeyStore.getInstance(keystore, PASSWORD.toCharArray());
		File certs = new File(dir, "partner.der");
		// Two DER certificates are concatenated in one file.
		Files.write(certs.toPath(), Bytes.concat(ks.getCertificate("alias_a").getEncoded(), ks.getCertificate("alias_b").getEncoded()));

		// The first certificate is expected under the given alias and the second under that alias
		// with _1 appended.
		CertMgrUtil.uploadCertToKeystore("partner", certs.getPath());
		// Reloaded from disk because the upload writes the keystore file.
		ks = KeyStore.getInstance(keystore, PASSWORD.toCharArray());
		assertEquals(ks.getCertificate("alias_a"), ks.getCertificate("partner"));
		assertEquals(ks.getCertificate("alias_b"), ks.getCertificate("partner_1"));
	}

	/**
	 * Written under the temp dir first and then moved in, so the outbox never holds a partly
	 * written file.
	 */
	private static void writeToOutbox(String fileName, byte[] data) throws Exception {
		File tmp = new File(dir, fileName);
		Files.write(tmp.toPath(), data);
		Files.move(tmp.toPath(), new File(dir, "a/outbox/" + fileName).toPath());
	}

	private static Set<String> typesFor(String fileName) {
		// Collects the type names of the events whose FILENAME equals fileName, looking each
		// numeric type code up as a string key in typesByCode.
		Set<String> types = ConcurrentHashMap.newKeySet();
		for (AS2ServerEvent e : sendEvents) {
			if (fileName.equals(e.getData("FILENAME"))) {
				types.add(AS2ServerEvent.typesByCode.get("" + e.getType()));
			}
		}
		return types;
	}

	private static void writeKeystore(File file, String... aliases) throws Exception {
		// Each alias gets its own 2048-bit RSA pair and a self-signed certificate whose issuer and
		// subject are both CN=alias.
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		for (String alias : aliases) {
			KeyPair kp = generator.generateKeyPair();
			X500Name name = new X500Name("CN=" + alias);
			long now = System.currentTimeMillis();
			// The serial is the current time in milliseconds, and validity runs from one day
			// (86400000 ms) ago to 30 days ahead, so clock skew on the day of the run cannot fail
			// the check.
			Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
					new Date(now + 86400000L * 30), name, kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
			ks.setKeyEntry(alias, kp.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { cert });
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			ks.store(out, PASSWORD.toCharArray());
		}
	}

	/** A free port that this test has not handed out before, as each partner listens on its own. */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			// The socket is closed on return, so the port is free only at that moment; if it was
			// handed out before, another is drawn recursively.
			return usedPorts.add(s.getLocalPort()) ? s.getLocalPort() : freePort();
		}
	}

	private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		// Polls every 250 ms for up to 60 seconds, then fails with an AssertionError naming what
		// was awaited.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting until " + what);
			}
			Thread.sleep(250);
		}
	}
}
