/*
 * Starts a test install and Tomcat once for all tests and sets admin's password in bg_portal_user.
 * It then points SessionBase at the portal URL with stored credentials. send posts a request code
 * and its parameters through GUIServletConnection, and the servlet checks the SessionBase login on
 * each call. The tests cover login codes, trading partner and key commands, data depots, JMS
 * destinations, template revisions and the single sign-on page, reading the string lists the
 * servlet answers. All tests share one server, one database and one SessionBase login. login()
 * changes that login for every later call until it is set back.
 */
package com.norsalor.bridgegate.web4.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.SessionBase;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.db.DataDepot;
import com.norsalor.bridgegate.db.DataDepotField;
import com.norsalor.bridgegate.db.TestServerInstall;
import com.norsalor.bridgegate.db.TradingPartnerPersister;
import com.norsalor.bridgegate.services.jms.JMSManager;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.oam.TemplateArchiveManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives /portal/gui through GUIServletConnection as the Workbench does, against Tomcat with the portal servlets
 * (not the start-up listener, which stops at the licence check) and the controller of a test install on the test
 * database.
 */
class GUIServletTest {

	/**
	 * Started in startTomcat and stopped in stopTomcat, and shared by every test.
	 */
	private static Tomcat tomcat;
	/**
	 * Built from the port the connector reports after the start.
	 */
	private static String url;

	@BeforeAll
	static void startTomcat() throws Exception {
		TestServerInstall.start();
		// Stores admin's password with the database's AES_ENCRYPT, so the logins below can use
		// "secret".
		try (Connection conn = TestServerInstall.connect();
				PreparedStatement stmt = conn.prepareStatement("UPDATE bg_portal_user SET PASSWORD=AES_ENCRYPT(?, 'AES_KEY_PLACEHOLDER') WHERE USERNAME='admin'")) {
			stmt.setString(1, "secret");
			stmt.executeUpdate();
		}
		tomcat = TestServerInstall.startPortal();
		url = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/portal/gui";
		// GUIServletConnection sends its requests to the server named by this session attribute.
		SessionBase.setAttribute("LOGGED_IN_SERVER", url);
		login("admin", "secret");
	}

	@AfterAll
	static void stopTomcat() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * Only stores the name and password in SessionBase; no request is sent. The server checks them
	 * on each later call.
	 */
	private static void login(String user, String password) {
		SessionBase.setLastLoginUserName(user);
		SessionBase.setLastLoginPassword(password);
	}

	private static List<String> send(String code, String... params) throws Exception {
		// Copies the parameters into a mutable ArrayList, which sendRequest takes.
		return GUIServletConnection.sendRequest(code, new ArrayList<String>(Arrays.asList(params)));
	}

	/** The payload of a pair-form answer. */
	private static String text(List<String> pairs) {
		StringBuilder sb = new StringBuilder();
		// Entries at even positions are joined and the ones between them are skipped, so
		// ["a","x","b","y"] gives "ab".
		for (int i = 0; i < pairs.size(); i += 2) {
			sb.append(pairs.get(i));
		}
		return sb.toString();
	}

	@Test
	void loginAnswersItsSevenLinesAndEveryOtherRequestIsCheckedFromItsHeader() throws Exception {
		List<String> ok = send("_K40", "admin", "secret", "0", "NONE");
		assertEquals(7, ok.size(), ok.toString());
		assertTrue(ok.get(0).startsWith("~~admin~\u001Eadmin\u001F<AccountAdminUser=admin>"), ok.get(0));
		assertEquals("_X1", ok.get(1));
		assertEquals(13, ok.get(3).split("\u001F").length);
		assertTrue(ok.get(3).startsWith("TRUE\u001FTRUE\u001FTRUE"));
		assertEquals("FALSE", ok.get(3).split("\u001F")[10]); // tracking reports view-only: the admin edits them
		assertEquals("admin", ok.get(5));
		assertEquals("NO_2FA", ok.get(6));

		assertEquals("_X0", send("_K40", "admin", "wrong", "0", "NONE").get(1));
		List<String> auto = send("_X40", "admin", "0"); // XMLEditor's auto-login: the password comes in the header
		assertEquals("_X1", auto.get(1));
		assertTrue(auto.get(0).startsWith("\u001Eadmin\u001F\u001Eadmin\u001F<AccountAdminUser=admin>"), auto.get(0));

		assertEquals(Arrays.asList("1"), send("_GET_ACCOUNT_ID", "admin"));
		// With the wrong stored password, even calls that only carry a user name fail, which shows
		// each request is checked. The finally block restores the password so later tests still
		// log in.
		login("admin", "wrong");
		try {
			assertEquals(Arrays.asList("_X0"), send("_GET_ACCOUNT_ID", "admin"));
			assertEquals("_X0", send("_X40", "admin", "0").get(1));
		} finally {
			login("admin", "secret");
		}
		// PortalConnection sends to the URL directly, outside GUIServletConnection, and _PING
		// answers _X1.
		assertEquals(Arrays.asList("_X1"), PortalConnection.sendRequest(url, "_PING", new ArrayList<String>(Arrays.asList("PING"))));
	}

	@Test
	void tradingPartnerAndItsKeysAreCreatedValuedRenamedAndDeleted() throws Exception {
		// Creates partner acme and key DUNS, then gives acme the value 123456789 for DUNS. The
		// trailing user and address arguments recur in each change.
		assertEquals("_X1", send("_NTP", "acme", "admin", "NA", "admin", "admin@127.0.0.1").get(0));
		assertEquals("_X1", send("_NK", "DUNS", "admin", "admin@127.0.0.1").get(0));
		assertEquals("_X1", send("_UVKTP", "DUNS", "123456789", "acme", "admin", "admin@127.0.0.1").get(0));
		// The key listing joins the key name and its value with U+001F.
		assertTrue(send("_GTPK", "acme", "admin").get(0).contains("DUNS\u001F123456789"));
		assertTrue(text(send("_U1", "admin")).contains("DUNS"));

		// Renames the key and then the partner. The value follows both renames.
		assertEquals("_X1", send("_RK", "DUNS_NO", "DUNS", "admin", "admin@127.0.0.1").get(0));
		assertEquals("_X1", send("_RTP", "acme corp", "acme", "admin", "NA", "admin@127.0.0.1").get(0));
		assertTrue(send("_GTPK", "acme corp", "admin").get(0).contains("DUNS_NO\u001F123456789"));
		// _E matches "acme corp" exactly only while admin has no other partner. For that reason
		// each test deletes the partners it creates.
		assertEquals("acme corp", text(send("_E", "admin")));

		// Adds REGION, gives it "north", reads it back from _GAS as name and value, then deletes
		// it.
		assertEquals("_X1", send("_NAK", "REGION", "admin", "NA", "admin@127.0.0.1").get(0));
		assertEquals("_X1", send("_UVFK", "REGION", "north", "admin", "NA", "admin@127.0.0.1").get(0));
		assertEquals("REGION\u001Fnorth", send("_GAS", "admin").get(0));
		assertEquals("_X1", send("_DAK", "REGION", "admin", "NA", "admin@127.0.0.1").get(0));

		// After the key and the partner are deleted, _E and _GAS both answer empty.
		assertEquals("_X1", send("_DK", "DUNS_NO", "admin", "admin@127.0.0.1").get(0));
		assertEquals("_X1", send("_DTP", "acme corp", "admin", "NA", "admin@127.0.0.1").get(0));
		assertEquals("", text(send("_E", "admin")));
		assertEquals("", send("_GAS", "admin").get(0));
	}

	@Test
	void testRunFindsTradingPartnerByItsSearchableValueOnTheServer() throws Exception {
		// Setup through the GUI codes whose answers are not checked. The _USFA call with "Y" makes
		// GLN the searchable key.
		send("_NTP", "globex", "admin", "NA", "admin", "admin@127.0.0.1");
		send("_NK", "GLN", "admin", "admin@127.0.0.1");
		send("_UVKTP", "GLN", "4012345000009", "globex", "admin", "admin@127.0.0.1");
		send("_USFA", "GLN", "Y", "admin", "NA", "admin@127.0.0.1");
		WFSession testRun = new WFSession();
		testRun.setTestWorkflow(true);
		TradingPartnerPersister tpp = TradingPartnerPersister.getInstance();
		// The lookup uses a session flagged as a test run, account "1" and a list of identifier
		// values, and finds globex by its GLN value.
		assertEquals("globex", tpp.getTPIByIdList("1", new ArrayList<String>(Arrays.asList("4012345000009")), testRun).getTradingPartnerId());
		// An unknown value gives null rather than an exception.
		assertNull(tpp.getTPIByIdList("1", new ArrayList<String>(Arrays.asList("nobody")), testRun));
		// globex is removed so the exact partner listing in the other test still holds.
		send("_DTP", "globex", "admin", "NA", "admin@127.0.0.1");
	}

	@Test
	void dataDepotIsSavedAndReadBack() throws Exception {
		DataDepot depot = new DataDepot("orders");
		depot.setAccountName("admin");
		depot.getFields().add(new DataDepotField("ORDER_NO", "ALPHA"));
		depot.getFields().add(new DataDepotField("AMOUNT", "INTEGER"));
		// The depot's toString form is what _SDD takes, followed by "DONE".
		assertEquals(Arrays.asList("_X1"), send("_SDD", depot.toString(), "DONE"));

		// The answer starts with a count, and every second entry from index 1 parses as a depot.
		List<String> answer = send("_RDD", "admin");
		int count = Integer.parseInt(answer.get(0));
		assertTrue(count >= 3, answer.toString()); // the two seeded depots and this one
		DataDepot read = null;
		for (int i = 1; i < answer.size(); i += 2) {
			DataDepot dd = DataDepot.parse(answer.get(i));
			if ("orders".equals(dd.getName())) {
				read = dd;
			}
		}
		// Field order survives the round trip, and the save assigns an id.
		assertEquals(Arrays.asList("ORDER_NO", "AMOUNT"), Arrays.asList(read.getFields().get(0).getFieldName(), read.getFields().get(1).getFieldName()));
		assertFalse(read.getId() == null);
	}

	@Test
	void messageQueuesListTheJmsDestinationsWithTheirTypes() throws Exception {
		JMSManager.createQueue("queue/orders");
		JMSManager.createTopic("prices");
		// Records are split on U+001D and fields on U+001F. "queue/orders" is listed as plain
		// "orders".
		List<String> records = Arrays.asList(send("_RMQ", "admin").get(0).split("\u001D"));
		assertTrue(records.contains("orders\u001FQUEUE"), records.toString());
		assertTrue(records.contains("prices\u001FTOPIC"), records.toString());
	}

	@Test
	void templateRevisionHistoryIsRead() throws Exception {
		String path = "admin/orders/inbound_templates/po.xml";
		// Two revisions are archived directly through TemplateArchiveManager with user, revision
		// number, "0" and a comment, without going through the servlet.
		TemplateArchiveManager.getInstance().archiveTemplate(path, "<TEMPLATE><TEMPLATE_HEADER></TEMPLATE_HEADER>v1</TEMPLATE>", "admin", "1", "0", "first");
		TemplateArchiveManager.getInstance().archiveTemplate(path, "<TEMPLATE><TEMPLATE_HEADER></TEMPLATE_HEADER>v2</TEMPLATE>", "admin", "2", "0", "second");

		// Revision records are split on U+001E. The first record is revision 2, so the newest
		// comes first, and fields 0, 2 and 3 are user, revision and comment.
		String[] records = text(send("_RRH", path)).split("\u001E");
		assertEquals(2, records.length);
		assertEquals(Arrays.asList("admin", "2", "second"), Arrays.asList(records[0].split("\u001F")[0], records[0].split("\u001F")[2], records[0].split("\u001F")[3]));
		// _RSR with a revision number returns that revision's content.
		assertTrue(text(send("_RSR", path, "1")).contains("v1"));
	}

	@Test
	void anArchivedTemplateWithNoInfoYetGetsItsUserInAnInfoElement() throws Exception {
		String path = "admin/orders/inbound_templates/invoice.xml";
		TemplateArchiveManager.getInstance().archiveTemplate(path, "<TEMPLATE><TEMPLATE_HEADER></TEMPLATE_HEADER>v1</TEMPLATE>", "admin", "1", "0", "first");
		// The header was archived empty and comes back with an INFO element naming the archiving
		// user. The match is exact, including the space before "/>".
		assertEquals("<TEMPLATE><TEMPLATE_HEADER><INFO LAST_MODIFIED_USER=\"admin\" /></TEMPLATE_HEADER>v1</TEMPLATE>", text(send("_RSR", path, "1")));
	}

	/** The sign-in stand-in at the server's base URL, as SSODialog's browser goes through it, then the _SSO login. */
	@Test
	void ssoSignInPageAnswersWhatWasEnteredAndSsoLogsInOnlyAKnownUser() throws Exception {
		URL base = new URL(url.replace("/portal/gui", "/"));
		// The root of the same Tomcat serves the sign-in form, and its post target is taken from
		// the form's action attribute.
		String form = new String(base.openStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(form);
		assertTrue(action.find(), form);
		HttpURLConnection post = (HttpURLConnection) new URL(base, action.group(1)).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		post.getOutputStream().write("user=admin&groups=ops%2C+audit".getBytes(StandardCharsets.UTF_8));
		String page = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// After the post, the connection's URL lies under /bridgegate/, so the answer came from
		// there after a redirect that HttpURLConnection followed.
		assertTrue(post.getURL().getPath().startsWith("/bridgegate/"));
		// The page returns the user, the first group entered and the full group list, joined by
		// "~".
		assertTrue(page.contains("function getUserInfo() { return \"admin~ops~ops,audit\"; }"), page);

		List<String> ok = send("_SSO", "admin", "", "0", "audit");
		assertEquals(Arrays.asList("_X1", "admin"), Arrays.asList(ok.get(1), ok.get(5)));
		assertEquals(Arrays.asList("", "_X0"), send("_SSO", "nobody", "", "0", "ops"));
	}
}
