/*
 * Runs workflows through the DATABASE adapter against a live database reached at URL with user
 * bridgegate, dropping and recreating the table adapter_job_people in each test. For writes, toDb
 * copies the CSV inbound template and a chosen outbound template under root/accounts/acct/grp,
 * then runs a three-step workflow. GET_DATA reads the CSV with the FILE adapter, the translate
 * item 3 turns it into outbound 10's format, and SEND_DATA item 5 hands item 3's translated data
 * to the DATABASE adapter. rowsAfterRun then reads the table back as "name|city;" per row, ordered
 * by name. For reads, the DATABASE adapter is the source and the FILE adapter writes the
 * translated rows to out/people.txt.
 */
package com.norsalor.bridgegate.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DATABASE adapter in a workflow of GET_DATA (file), TRANSLATE (to an outbound DATABASE template)
 * and SEND_DATA, inserting into its own table of the database that BRIDGEGATE_DB_URL names; and reading that table's
 * rows through an inbound DATABASE template, translated and sent with the FILE adapter.
 */
class DatabaseAdapterJobTest {

	/**
	 * Taken from the BRIDGEGATE_DB_URL environment variable when set, otherwise a database on
	 * localhost; user and password are fixed in each call.
	 */
	private static final String URL = System.getenv().getOrDefault("BRIDGEGATE_DB_URL", "jdbc:mysql://localhost:3306/bridgegate");

	@TempDir
	File root;

	@Test
	void translatedRecordsAreInsertedByTheDatabaseAdapter() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "bridgegate", "bridgegate"); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP TABLE IF EXISTS adapter_job_people");
			stmt.execute("CREATE TABLE adapter_job_people (name VARCHAR(20), city VARCHAR(20))");
			// Two CSV lines become two inserted rows, so "Ann,Oslo" and "Bob,Rome" come back as
			// Ann|Oslo; and Bob|Rome;.
			assertEquals("Ann|Oslo;Bob|Rome;", rowsAfterRun(stmt, "db", "people_db.xml", "Ann,Oslo\nBob,Rome\n"));
			stmt.execute("DROP TABLE adapter_job_people");
		}
	}

	@Test
	void anUpdateWithAnEmptyKeyValueChangesNoOtherRow() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "bridgegate", "bridgegate"); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP TABLE IF EXISTS adapter_job_people");
			stmt.execute("CREATE TABLE adapter_job_people (name VARCHAR(20), city VARCHAR(20))");
			stmt.execute("INSERT INTO adapter_job_people VALUES ('1', 'Oslo'), ('2', 'Rome')");
			// "1,Lima" updates the row keyed 1 from Oslo to Lima; ",Paris" has an empty key and
			// must touch nothing, so row 2 keeps Rome and no Paris row appears.
			assertEquals("1|Lima;2|Rome;", rowsAfterRun(stmt, "dbupdate", "people_db_update.xml", "1,Lima\n,Paris\n"));
			stmt.execute("DROP TABLE adapter_job_people");
		}
	}

	@Test
	void aRealTimeRecordTheDatabaseCannotTakeFailsTheTranslation() throws Exception {
		// The only difference from a working run is the database password, so the database refuses
		// the session and the translate item 3 must end in ERROR.
		assertEquals("ERROR", toDb("dbrealtime", "people_db_realtime.xml", "Ann,Oslo\n", "wrong").getWfItemById("3").getStatus());
	}

	@Test
	void rowsReadThroughAnInboundDatabaseTemplateAreWrittenWithTheirValues() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "bridgegate", "bridgegate"); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP TABLE IF EXISTS adapter_job_people");
			stmt.execute("CREATE TABLE adapter_job_people (id INT, name VARCHAR(20), city VARCHAR(20))");
			// Rows go in with ids 2, 1, 3, yet the expected file lists them in id order 1, 2, 3,
			// with city before name on each line.
			stmt.execute("INSERT INTO adapter_job_people VALUES (2, 'Bob', 'Rome'), (1, 'Ann', 'Oslo'), (3, 'Cid', 'Lima')");
			File templates = new File(root, "accounts/acct/grp");
			copy("/adapters/inbound_templates/people_sql.xml", new File(templates, "inbound_templates/people_sql.xml"));
			copy("/adapters/outbound_templates/people_sql_out.xml", new File(templates, "outbound_templates/people_sql_out.xml"));
			File out = new File(root, "out");

			// Here GET_DATA reads from the database with the MySQL driver, and SEND_DATA writes
			// the translation of item 3 to out/people.txt.
			AdapterWorkflows.run(root, "peopledb",
					AdapterWorkflows.getData(Map.of("ADAPTER_TYPE", "DATABASE", "JDBCURL", URL, "DRIVER", "com.mysql.cj.jdbc.Driver",
							"DATABASE_TYPE", "MYSQL", "USERNAME", "bridgegate", "PASSWORD", "bridgegate")),
					translate("people_sql.xml", "people_sql_out.xml"),
					"<WF_ITEM ACTION=\"SEND_DATA\" ID=\"5\" NAME=\"tofile\" ENABLED=\"TRUE\" OUTBOUND_ID=\"10\" OUTBOUND_NAME=\"db\">"
						+ "<OUTBOUND ID=\"10\" ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"" + out.getPath() + "\" FILENAME=\"people.txt\""
						+ " TEMPLATE_LOCATION=\"acct/grp/outbound_templates\" TEMPLATE=\"people_sql_out.xml\"/></WF_ITEM>");

			assertEquals("Oslo|Ann\nRome|Bob\nLima|Cid\n", new String(Files.readAllBytes(new File(out, "people.txt").toPath()), StandardCharsets.UTF_8));
			stmt.execute("DROP TABLE adapter_job_people");
		}
	}

	// runs a workflow that translates the CSV and sends it through the DATABASE adapter with the outbound template,
	// then answers the table's rows
	private String rowsAfterRun(Statement stmt, String workflow, String template, String csv) throws Exception {
		// Uses the real password; the session it returns is not needed here.
		toDb(workflow, template, csv, "bridgegate");
		StringBuilder rows = new StringBuilder();
		// ORDER BY name gives a fixed order to compare against, whatever order the adapter
		// inserted in.
		try (ResultSet rs = stmt.executeQuery("SELECT name, city FROM adapter_job_people ORDER BY name")) {
			while (rs.next()) {
				rows.append(rs.getString(1)).append('|').append(rs.getString(2)).append(';');
			}
		}
		return rows.toString();
	}

	// runs that workflow, logging in to the database with the password, and answers its session
	private WFSession toDb(String workflow, String template, String csv, String password) throws Exception {
		File templates = new File(root, "accounts/acct/grp");
		// Every write test shares the CSV inbound template; only the outbound template differs.
		copy("/translate/accounts/acct/grp/inbound_templates/people_in.xml", new File(templates, "inbound_templates/people_in.xml"));
		copy("/adapters/outbound_templates/" + template, new File(templates, "outbound_templates/" + template));
		// Writes the CSV into a file under root that GET_DATA then picks up through the *.csv
		// mask.
		File in = AdapterWorkflows.source(root, "people.csv", csv);

		// SOURCE_WFITEM_ID 3 makes SEND_DATA take the translate item's output instead of the raw
		// file.
		return AdapterWorkflows.run(root, workflow,
				AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "FILE", "FILE_LOCATION", in.getPath(), "FILENAMEMASK", "*.csv")),
				translate("people_in.xml", template),
				"<WF_ITEM ACTION=\"SEND_DATA\" ID=\"5\" NAME=\"todb\" ENABLED=\"TRUE\" OUTBOUND_ID=\"10\" OUTBOUND_NAME=\"db\""
					+ " SOURCE_TYPE=\"TRANSLATED_DATA\" SOURCE_WFITEM=\"xlate\" SOURCE_WFITEM_ID=\"3\"><OUTBOUND ID=\"10\" ADAPTER_TYPE=\"DATABASE\""
					+ " TEMPLATE_LOCATION=\"acct/grp/outbound_templates\" TEMPLATE=\"" + template + "\" JDBCURL=\"" + URL + "\""
					+ " DRIVER=\"com.mysql.cj.jdbc.Driver\" DATABASE_TYPE=\"MYSQL\" USERNAME=\"bridgegate\" PASSWORD=\"" + password + "\"/></WF_ITEM>");
	}

	// a TRANSLATE item of the GET_DATA item's data from the inbound to the outbound template of SEND_DATA's outbound 10
	private static String translate(String inbound, String outbound) {
		// The conditional template applies to any record whose field 1 is not null, is also the
		// default, and sends its output to outbound 10 with validation off.
		return "<WF_ITEM ACTION=\"TRANSLATE\" ID=\"3\" NAME=\"xlate\" ENABLED=\"TRUE\" INBOUND_ID=\"2\" INBOUND_NAME=\"in\">"
				+ "<CONDITIONAL_TEMPLATE NAME=\"people\" COMPARE=\"ISNOTNULL\" LEVEL=\"RECORD\" FIELDNUM=\"1\" DEFAULT=\"TRUE\""
				+ " TEMPLATE=\"" + inbound + "\" TEMPLATE_LOCATION=\"acct/grp/inbound_templates\" RECORD_NUMBER=\"1\">"
				+ "<OUTBOUND_CONDITION NAME=\"db\" OUTBOUND_ID=\"10\" OUTBOUND_NAME=\"db\" TEMPLATE_LOCATION=\"acct/grp/outbound_templates\""
				+ " TEMPLATE=\"" + outbound + "\" VALIDATE_DATA=\"FALSE\"/></CONDITIONAL_TEMPLATE></WF_ITEM>";
	}

	private static void copy(String resource, File to) throws Exception {
		// Parents are created first; Files.copy throws if the target already exists, so each
		// resource is copied once per fresh root.
		to.getParentFile().mkdirs();
		try (InputStream in = DatabaseAdapterJobTest.class.getResourceAsStream(resource)) {
			Files.copy(in, to.toPath());
		}
	}
}
