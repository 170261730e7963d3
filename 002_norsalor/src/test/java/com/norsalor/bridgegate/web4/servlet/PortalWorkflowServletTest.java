/*
 * Starts a test install with admin's password set, writes four workflow definitions into the web
 * group of account admin, points the archive and temp folders into the install root, reloads the
 * group map and starts Tomcat. Each test then reaches one entry point over HTTP, through
 * BridgeGateWFAPI or through BGProxyConnection, and checks the written files or the response.
 * workflow() builds a two-step definition: GET_DATA with the given inbound adapter, then SEND_DATA
 * passing item 1's session data to the given outbound adapter. root and server are shared by all
 * tests, and the proxy test also sets static controller fields.
 */
package com.norsalor.bridgegate.web4.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.connection.bgproxy.BGProxyConnection;
import com.norsalor.bridgegate.connection.bgproxy.BGProxyConstants;
import com.norsalor.bridgegate.db.TestServerInstall;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives /portal/translate, /portal/executeworkflow, /services and /portal/gui?proxy=true as their callers do, against Tomcat
 * with the portal servlets (not the start-up listener, which stops at the licence check) and the controller of a
 * test install on the test database, with sample workflows in its account "admin".
 */
class PortalWorkflowServletTest {

	private static Tomcat tomcat;
	private static String server;
	/**
	 * The install root, which the tests use for the folders their workflows read and write.
	 */
	private static Path root;

	@BeforeAll
	static void startTomcat() throws Exception {
		root = TestServerInstall.start();
		try (Connection conn = TestServerInstall.connect();
				PreparedStatement stmt = conn.prepareStatement("UPDATE bg_portal_user SET PASSWORD=AES_ENCRYPT(?, 'AES_KEY_PLACEHOLDER') WHERE USERNAME='admin'")) {
			stmt.setString(1, "secret");
			stmt.executeUpdate();
		}
		// The folder name "web" is the wfGroupName in every request, and each file name without
		// ".xml" is a wfName.
		Path group = Files.createDirectories(root.resolve("accounts/admin/web"));
		// copies a file from the folder named by the IN_DIR variable to OUT_DIR
		Files.write(group.resolve("copy.xml"), workflow("<INBOUND ID=\"1\" ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"%IN_DIR%\" FILENAMEMASK=\"*.txt\" DELETE=\"FALSE\"/>",
				"<OUTBOUND ID=\"3\" ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"%OUT_DIR%\" FILENAME=\"copy.txt\"/>", ""));
		// writes the data it is given to OUT_DIR
		Files.write(group.resolve("store.xml"), workflow("<INBOUND ID=\"1\" ADAPTER_TYPE=\"Data Stream\"/>",
				"<OUTBOUND ID=\"3\" ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"%OUT_DIR%\" FILENAME=\"stored.txt\"/>", ""));
		// answers the posted body with the status code the request names
		Files.write(group.resolve("reply.xml"), workflow("<INBOUND ID=\"1\" ADAPTER_TYPE=\"BridgeGateHTTP\" REC_POST_DATA=\"TRUE\" AUTHENTICATE=\"TRUE\"/>",
				"<OUTBOUND ID=\"3\" ADAPTER_TYPE=\"Synchronous Response\" OVERRIDE_HTTP_RESPONSE_CODE=\"TRUE\" HTTP_RESPONSE_CODE=\"%CODE%\""
						+ " OVERRIDE_HTTP_CONTENT_TYPE=\"TRUE\" HTTP_CONTENT_TYPE=\"text/plain\"/>", " SYNC_GET_DATA_ID=\"1\""));
		// answers a SOAP request with its body
		Files.write(group.resolve("soap.xml"), workflow("<INBOUND ID=\"1\" ADAPTER_TYPE=\"BridgeGateWebService\" SERVICE_NAME=\"Echo\" WRITE_SOAP_BODY=\"TRUE\""
				+ " SEND_SOURCE_AS_SOAP_BODY=\"TRUE\"/>", "<OUTBOUND ID=\"3\" ADAPTER_TYPE=\"BridgeGateWebService\"/>", " SYNC_GET_DATA_ID=\"1\""));
		BridgeGateController.getInstance().setDataArchiveRootDir(root.resolve("data_archive").toString());
		BridgeGateController.getInstance().setDataTempRootDir(root.resolve("data_temp").toString());
		// Called after all four files are written so that the server knows these workflows.
		BridgeGateController.getInstance().loadWfGroupMap();

		tomcat = TestServerInstall.startPortal();
		server = "http://localhost:" + tomcat.getConnector().getLocalPort();
	}

	@AfterAll
	static void stopTomcat() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * sendAttributes goes inside the SEND_DATA tag. The reply and SOAP workflows pass
	 * SYNC_GET_DATA_ID pointing at item 1 there.
	 */
	private static byte[] workflow(String inbound, String outbound, String sendAttributes) {
		return ("<WORKFLOW_DEFINITION><WORKFLOW ID=\"100\" ARCHIVE_TRANSACTION_FILES=\"false\">"
				+ "<WF_ITEM ACTION=\"GET_DATA\" ID=\"1\" NAME=\"get\">" + inbound + "</WF_ITEM>"
				+ "<WF_ITEM ACTION=\"SEND_DATA\" ID=\"2\" NAME=\"send\" OUTBOUND_ID=\"3\" SOURCE_TYPE=\"SESSION_DATA\" SOURCE_WFITEM_ID=\"1\" MAPNAME=\"DATA_STREAM\"" + sendAttributes + ">" + outbound + "</WF_ITEM>"
				+ "</WORKFLOW></WORKFLOW_DEFINITION>").getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void executeRemoteRunsTheWorkflowOnTheServerWithTheGivenVariablesAndUser() throws Exception {
		// out is not created here; it appears through the workflow's outbound write.
		Path in = Files.createDirectories(root.resolve("remote-in")), out = root.resolve("remote-out");
		Files.write(in.resolve("order.txt"), "order 42".getBytes(StandardCharsets.UTF_8));
		BridgeGateWFAPI api = new BridgeGateWFAPI();
		api.init(new WFSession());
		// Each NAME=value pair fills the matching %NAME% placeholder in the definition.
		ArrayList<String> variables = new ArrayList<String>(Arrays.asList("IN_DIR=" + in, "OUT_DIR=" + out));

		// The arguments are account, group, workflow, server, user, password, variables and null.
		// The answer text must contain wfName=copy.
		String answer = api.executeWorkFlow("admin", "web", "copy", server, "admin", "secret", variables, null);
		assertEquals("order 42", new String(Files.readAllBytes(out.resolve("copy.txt")), StandardCharsets.UTF_8), answer);
		assertTrue(answer.contains("wfName=copy"), answer);

		Files.delete(out.resolve("copy.txt"));
		// copy.txt is deleted first so that its absence means the run was refused. order.txt stays
		// in place because of DELETE="FALSE", so input was still there.
		answer = api.executeWorkFlow("admin", "web", "copy", server, "admin", "wrong", variables, null);
		assertTrue(answer.contains("401"), answer);
		assertFalse(Files.exists(out.resolve("copy.txt")));
	}

	@Test
	void aPostToTranslateGivesItsBodyToTheWorkflow() throws Exception {
		Path out = root.resolve("post-out");
		// OUT_DIR in the query is the workflow variable. This endpoint takes "username", while
		// executeworkflow takes "userName".
		HttpURLConnection c = (HttpURLConnection) new URL(server + "/portal/translate?accountName=admin&wfGroupName=web&wfName=store&OUT_DIR=" + out
				+ "&CALL_CNT=1&username=admin&password=secret").openConnection();
		c.setDoOutput(true); // a POST with the default form content type, as HttpAdapter sends it
		try (OutputStream body = c.getOutputStream()) {
			body.write("order 43".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		assertEquals("order 43", new String(Files.readAllBytes(out.resolve("stored.txt")), StandardCharsets.UTF_8));
	}

	@Test
	void aPostToExecuteWorkflowGetsTheSynchronousResponseOfItsWorkflow() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server + "/portal/executeworkflow?accountName=admin&wfGroupName=web&wfName=reply"
				+ "&CODE=202&userName=admin&password=secret").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/octet-stream");
		try (OutputStream body = c.getOutputStream()) {
			body.write("ping 7".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(202, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("text/plain"), c.getContentType());
		assertEquals("ping 7", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

		// The same request without credentials and without a body gets 401 from the authenticating
		// inbound.
		c = (HttpURLConnection) new URL(server + "/portal/executeworkflow?accountName=admin&wfGroupName=web&wfName=reply&CODE=202").openConnection();
		assertEquals(401, c.getResponseCode());
	}

	@Test
	void aSoapRequestToItsServiceIsAnsweredByTheWorkflowsSynchronousSend() throws Exception {
		// The path is /services/ followed by the account and the SERVICE_NAME set in soap.xml.
		HttpURLConnection c = (HttpURLConnection) new URL(server + "/services/admin/Echo").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		try (OutputStream body = c.getOutputStream()) {
			body.write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<order xmlns=\"urn:test\"><id>42</id></order></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// (?s) lets .* cross line breaks. The answer must carry the posted body element unchanged
		// right after a Body tag.
		assertTrue(answer.matches("(?s).*Body><order xmlns=\"urn:test\"><id>42</id></order></.*"), answer);
	}

	@Test
	void theProxyPutsListsGetsAndDeletesAs2FilesAndRefusesWhenNoProxy() throws Exception {
		// Proxy calls go to this same Tomcat, whose AS2 folders are under root/as2.
		BridgeGateController.bgProxyServerURL = server;
		BridgeGateController.getInstance().AS2Root = root.resolve("as2").toString();
		Files.createDirectories(root.resolve("as2/inbox"));
		Files.write(root.resolve("as2/inbox/in.edi"), "EDI 855".getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write("EDI 850".getBytes(StandardCharsets.UTF_8));

		BridgeGateController.isBGProxy = false;
		// With isBGProxy false, the listing is empty and the put fails.
		assertTrue(BGProxyConnection.getInboxFromProxy().isEmpty());
		assertFalse(BGProxyConnection.putFileRemoteOutbox("po.edi", new DataStream(data)));

		BridgeGateController.isBGProxy = true;
		assertTrue(BGProxyConnection.putFileRemoteOutbox("po.edi", new DataStream(data)));
		assertEquals("EDI 850", new String(Files.readAllBytes(root.resolve("as2/outbox/po.edi")), StandardCharsets.UTF_8));
		// A path in another folder still removes as2/outbox/po.edi, so only the file name is used.
		assertTrue(BGProxyConnection.deleteFileRemoteOutbox("/elsewhere/outbox/po.edi"));
		assertFalse(Files.exists(root.resolve("as2/outbox/po.edi")));

		assertEquals(Arrays.asList("in.edi"), BGProxyConnection.getInboxFromProxy());
		assertTrue(BGProxyConnection.getFileRemoteInbox("in.edi"));
		// The fetched file lands in the local AS2 inbox path.
		assertEquals("EDI 855", new String(Files.readAllBytes(Path.of(BGProxyConstants.LOCAL_AS2SERVER_INBOX_PATH, "in.edi")), StandardCharsets.UTF_8));
		assertFalse(BGProxyConnection.getFileRemoteInbox("missing.edi"));
		// Removes in.edi from the proxy's inbox, so the listing becomes empty.
		BGProxyConnection.deleteRemoteFile("in.edi");
		assertTrue(BGProxyConnection.getInboxFromProxy().isEmpty());
	}
}
