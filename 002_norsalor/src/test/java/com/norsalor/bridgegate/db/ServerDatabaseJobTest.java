/*
 * Runs persister jobs against the database that TestServerInstall.start sets up before all tests,
 * then checks what they stored through plain JDBC connections from TestServerInstall.connect. All
 * tests share that one database, so each test uses its own depot, report and file names. The
 * migration test lowers the schema version and drops an index, then restores both in a finally
 * block so the other tests again see version 10.0_218. Reads go through the same persister
 * singletons that wrote, or straight to the tables.
 */
package com.norsalor.bridgegate.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.UserEvent;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.oam.Template;
import com.norsalor.oam.TransBackupHistory;

import java.nio.file.Files;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerDatabaseJobTest {

	@BeforeAll
	static void startServerInstall() throws Exception {
		// start is called again in tests below for the install root it returns; this call makes
		// sure the install exists before any test runs.
		TestServerInstall.start();
	}

	@Test
	void baseSchemaMigratesToTheCurrentVersionAndPassesTheDBCheck() throws Exception {
		// the two queries of the server's start check, with the pool settings a restart reads from the bridgegate.xml
		// whose password the first start wrote back encrypted
		assertTrue(Files.readString(TestServerInstall.start().resolve("conf/bridgegate.xml")).contains("PASSWORD=\"ENC"));
		// The controller reads its configuration again here, so getDBPoolAttributes returns the
		// settings as they now stand in the rewritten file.
		BridgeGateController.getInstance().refreshBridgeGateController(false, true);
		Map<String, String> pool = BridgeGateController.getInstance().getDBPoolAttributes();
		// Loading the driver class named in the pool settings registers it with DriverManager for
		// the getConnection call below.
		Class.forName(pool.get("DRIVER"));
		try (Connection conn = DriverManager.getConnection(pool.get("JDBCURL"), pool.get("USERNAME"), pool.get("PASSWORD"));
				Statement stmt = conn.createStatement()) {
			try (ResultSet rs = stmt.executeQuery("select * from bg_accounts")) {
				assertTrue(rs.next());
				assertEquals("admin", rs.getString("ACCOUNT_NAME"));
			}
			try (ResultSet rs = stmt.executeQuery("SELECT version from bg_schema_version")) {
				assertTrue(rs.next());
				assertEquals("10.0_218", rs.getString("version"));
			}
			// Counts the stored routines of the current database, using the MySQL/MariaDB
			// DATABASE() function; the migrated schema must hold exactly 17.
			try (ResultSet rs = stmt.executeQuery("SELECT count(*) FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA=DATABASE()")) {
				rs.next();
				assertEquals(17, rs.getInt(1));
			}
		}
	}

	@Test
	void accountAndItsAdminUserWithTheRightsTheMigrationGranted() {
		Account account = AdminPersister.getInstance().getAccountByName("admin");
		// The migrated admin account has id 1, and the user adminoi, looked up without its
		// password, also has id 1.
		assertEquals("1", account.getAccountId());
		assertEquals("admin", account.getAccountAdminUser().getUserName());
		assertTrue(account.getAccountAdminUser().hasRight("ADMIN_RIGHTS"));
		assertTrue(account.getAccountAdminUser().hasRight("ACCELERATOR_RIGHTS"));
		assertEquals("1", AdminPersister.getInstance().getUserWithoutPassword("adminoi").getId());
	}

	@Test
	void transactionIsStoredWithItsStatusAndReadBack() throws Exception {
		WorkFlowPersister wfp = WorkFlowPersister.getInstance();
		Transaction trans = new Transaction("", "admin", "Orders", "Inbound");
		trans.beginTransaction();
		wfp.saveTransaction(trans);
		// The first save assigns the id; it must parse as a number of at least 1000001, and the id
		// itself is the failure message.
		assertTrue(Long.parseLong(trans.getTransactionId()) >= 1000001L, trans.getTransactionId());

		// The same Transaction object is saved a second time after its status changes, and
		// getWorkFlow must then read back ERROR.
		trans.setStatus("ERROR");
		trans.setStatusMessage("no file");
		wfp.saveTransaction(trans);

		Workflow wf = wfp.getWorkFlow(trans.getTransactionId());
		assertEquals("ERROR", wf.getStatus());
		// The workflow name comes back as inbound, in lower case, from the Inbound passed to the
		// constructor.
		assertEquals("inbound", wf.getName());
		assertEquals("admin", wf.getWfSession().getAccount().getAccountName());
	}

	@Test
	void dataDepotIsCreatedWithItsTableAndReadBack() throws Exception {
		DataDepotPersister ddp = DataDepotPersister.getInstance();
		DataDepot depot = new DataDepot("orders");
		depot.setAccountName("admin");
		DataDepotField field = new DataDepotField("PO_NUMBER", "ALPHA");
		field.setId("po");
		depot.getFields().add(field);
		ddp.createDataDepot(depot);

		DataDepot read = ddp.getDataDepotByName("admin", "orders");
		assertNotNull(read);
		// The depot table name is bg_udt_ plus account plus depot name, so admin and orders give
		// bg_udt_admin_orders.
		assertEquals("bg_udt_admin_orders", read.getTableName());
		List<DataDepotField> fields = ddp.getDataDepotFields("admin", "orders");
		assertEquals("PO_NUMBER", fields.get(0).getFieldName());
		// dataGrid runs the given SQL, and a newly created depot table has zero rows.
		assertEquals(0, ddp.dataGrid("select * from " + read.getTableName()).getDbRows().size());
	}

	@Test
	void dataDepotWhoseTableCannotBeCreatedIsReportedAndNotStored() throws Exception {
		DataDepotPersister ddp = DataDepotPersister.getInstance();
		DataDepot depot = new DataDepot("twice");
		depot.setAccountName("admin");
		DataDepotField first = new DataDepotField("PO_NUMBER", "ALPHA");
		first.setId("a");
		// The second field repeats the column name PO_NUMBER, which is what keeps the depot table
		// from being created.
		DataDepotField second = new DataDepotField("PO_NUMBER", "ALPHA");
		second.setId("b");
		depot.getFields().add(first);
		depot.getFields().add(second);
		assertThrows(BridgeGateException.class, () -> ddp.createDataDepot(depot));

		// Besides the exception, no row named twice may be left in bg_data_depots.
		try (Connection conn = TestServerInstall.connect();
				ResultSet rs = conn.createStatement().executeQuery("select count(*) from bg_data_depots where NAME='twice'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	void dataDepotRowWhoseTableIsGoneIsReportedAsAnError() throws Exception {
		DataDepotPersister ddp = DataDepotPersister.getInstance();
		DataDepot depot = new DataDepot("dropped");
		depot.setAccountName("admin");
		depot.getFields().add(new DataDepotField("PO_NUMBER", "ALPHA"));
		ddp.createDataDepot(depot);
		String depotId = ddp.getDataDepotByName("admin", "dropped").getId();
		try (Connection conn = TestServerInstall.connect()) {
			// Dropping the table directly leaves the depot row in place with no table behind it.
			conn.createStatement().execute("drop table bg_udt_admin_dropped");
		}
		ddp.refreshCachedDBColumns("bg_udt_admin_dropped", false);

		// errorSavingReportFields is a flag on the shared singleton; resetting it first means the
		// assertion sees only what this worker sets.
		ddp.errorSavingReportFields = false;
		// The worker gets one row for the depot id, with PO_NUMBER 4711, under transaction id
		// 1000001.
		new DataDepotPersisterWorker(Map.of(depotId, List.of(Map.of("PO_NUMBER", "4711"))), "1000001").execute();
		assertTrue(ddp.errorSavingReportFields);
	}

	@Test
	@SuppressWarnings("removal")
	void migrationStepWhoseStatementFailsKeepsItsSchemaVersion() throws Exception {
		try (Connection conn = TestServerInstall.connect(); Statement stmt = conn.createStatement()) {
			// Dropping the unique index and setting the version back to 10.0_217 puts the schema
			// one step back, in a state where the step to 10.0_218 fails.
			stmt.execute("ALTER TABLE bg_api_token DROP INDEX `name`");
			stmt.execute("UPDATE bg_schema_version set version = '10.0_217'");
			// the failed step ends the process; here that exit is refused and the migration returns
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					// System.exit throws this exception back to the caller instead of ending the
					// JVM.
					throw new SecurityException("exit " + status);
				}
			});
			try {
				BridgegatePersister.getInstance().migrateDBSchema();
			} finally {
				// Removing the manager in finally lets the rest of the run exit normally, even
				// when migrateDBSchema throws.
				System.setSecurityManager(null);
			}
			try (ResultSet rs = stmt.executeQuery("SELECT version from bg_schema_version")) {
				rs.next();
				// The version stays at 10.0_217, so the failed step was not recorded as done.
				assertEquals("10.0_217", rs.getString(1));
			} finally {
				// Restoring the index and the version in finally returns the shared database to
				// 10.0_218 for the other tests, whether or not the assertion passed.
				stmt.execute("CREATE UNIQUE INDEX IF NOT EXISTS `name` ON bg_api_token (`name`)");
				stmt.execute("UPDATE bg_schema_version set version = '10.0_218'");
			}
		}
	}

	@Test
	void queuedStatementThatFailsAgainStaysInTheQueue() throws Exception {
		// Creates the server folder under the install root before the failing statement is
		// processed.
		Files.createDirectories(TestServerInstall.start().resolve("server"));
		// The table does not exist, so every run of this statement fails.
		String sql = "UPDATE bg_no_such_table SET NAME='x'";
		assertThrows(Exception.class, () -> DBSQLQueue.getInstance().processQry(sql));
		// After the failure the statement must still be in the list that getSqlQueue returns.
		assertTrue(DBSQLQueue.getInstance().getSqlQueue(false, true).contains(sql));
	}

	@Test
	void revisionAndBackupHistoryUseTheColumnsOfTheServerSchema() throws Exception {
		AdminPersister ap = AdminPersister.getInstance();
		// The revision is stored with revision id 3, which getLatestRevisionHistory must return
		// along with its data.
		ap.addRevisionHistory(new Template("admin/t.xml", "<TEMPLATE/>", "admin", "3", "", 0L, "first"));
		Template latest = ap.getLatestRevisionHistory("admin/t.xml");
		assertEquals("<TEMPLATE/>", latest.getData());
		assertEquals("3", latest.getRevisionId());

		TransBackupHistory backup = new TransBackupHistory();
		backup.setFileName("bg_transactions_1.zip");
		backup.setTransIdStart("1000001");
		backup.setTransIdEnd("1000009");
		backup.setTotalTransactions(9);
		backup.setStatus("done");
		ap.createBackupHistory(backup);
		// The details are looked up by zip file name. MIN_ID holds the start id 1000001 and
		// TOTAL_TRANS the count 9, both as strings.
		LinkedHashMap<String, String> details = BridgegatePersister.getInstance().getBackupTransactionsDetailsByFileName("bg_transactions_1.zip");
		assertEquals("1000001", details.get("MIN_ID"));
		assertEquals("9", details.get("TOTAL_TRANS"));
	}

	@Test
	void userEventWithABackslashIsStoredAsGivenAndFoundFromAStartDateAlone() throws Exception {
		// The Java literal holds single backslashes, C:\in\po.txt, and the description must come
		// back exactly as given.
		UserEventPersister.logEvent(new UserEvent(null, "1", "1", "TEST", new Date(), "saved C:\\in\\po.txt"));
		// The search gives only a start date, one day back (86400000 ms), and a null end date,
		// plus the text po.txt.
		ArrayList<?> events = UserEventPersister.getInstance().getEventsBy(null, "1", "TEST",
				new Date(System.currentTimeMillis() - 86400000L), null, "po.txt");
		assertEquals(1, events.size());
		assertEquals("saved C:\\in\\po.txt", ((UserEvent) events.get(0)).getDescription());
	}

	@Test
	void trackingReportsOfAllAccountsKeepEveryField() {
		TrackingReport tr = new TrackingReport("shipments");
		tr.setAccountName("admin");
		tr.setUserName("admin");
		// The two fields differ in their boolean flags, and both must still be there when read
		// back.
		tr.getFields().add(new TrackingReportField("PO_NUMBER", "ALPHA", "20", true, false, true));
		tr.getFields().add(new TrackingReportField("CARRIER", "ALPHA", "20", true, true, false));
		TrackingReportsPersister.getInstance().createTrackingReport(tr);

		// The reports of all accounts are searched for table bg_trkrpt_admin_shipments, made from
		// account admin and report shipments; get fails the test if none is found.
		TrackingReport read = TrackingReportsPersister.getInstance().getTrackingReports("ALL").stream()
				.filter(r -> "bg_trkrpt_admin_shipments".equals(r.getTableName())).findFirst().get();
		assertEquals(2, read.getFields().size());
	}

	@Test
	void deletedTrackingReportRecordIsGoneFromItsTable() throws Exception {
		TrackingReport tr = new TrackingReport("returns");
		tr.setAccountName("admin");
		tr.getFields().add(new TrackingReportField("RMA", "ALPHA", "20", true, false, true));
		TrackingReportsPersister.getInstance().createTrackingReport(tr);
		try (Connection conn = TestServerInstall.connect(); Statement stmt = conn.createStatement()) {
			// The generated key of the inserted row is the ID passed to
			// deleteTrackingReportRecord.
			stmt.execute("insert into bg_trkrpt_admin_returns (BG_TRANS_ID, RMA) values (1, 'R1')", Statement.RETURN_GENERATED_KEYS);
			ResultSet keys = stmt.getGeneratedKeys();
			keys.next();
			String id = keys.getString(1);
			TrackingReportsPersister.getInstance().deleteTrackingReportRecord(tr, id);
			// No row with that ID may remain after the delete.
			try (ResultSet rs = stmt.executeQuery("select count(*) from bg_trkrpt_admin_returns where ID = " + id)) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
		}
	}
}
