/*
 * Two ordered server tests of system purges. The first seeds an old and a recent data history file
 * and an old and a new BAM event row, sets two purges to a one-minute interval, starts the
 * scheduler and waits until only the recent items remain. The second runs last on the same server,
 * calls the data archiver directly, and checks that a dated folder becomes a zip while a loose old
 * file stays.
 */
package com.norsalor.bridgegate.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.db.TestServerInstall;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.services.ServiceInstall;
import com.norsalor.oam.TransactionDataArchiver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The purge schedules of account BridgeGateSystem, run by the scheduler as the master starts it: "Data History Purge"
 * on each server, any other one through the data archiver.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SystemPurgeSchedulesJobTest {

	@Test
	void thePurgesDeleteWhatIsOlderThanTheirRetentionWhenDue(@TempDir Path in) throws Exception {
		Path root = TestServerInstall.start();
		// root/data_history is the DATA_ARCHIVE location that ServiceInstall writes into the
		// configuration.
		Path old = Files.createDirectories(root.resolve("data_history/acct")).resolve("old.zip");
		Path recent = root.resolve("data_history/acct/recent.zip");
		Files.write(old, new byte[1]);
		Files.write(recent, new byte[1]);
		// Only old.zip is backdated 400 days; recent.zip keeps the current time and must survive
		// the purge.
		Files.setLastModifiedTime(old, FileTime.fromMillis(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(400)));
		try (Connection conn = TestServerInstall.connect(); Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("INSERT INTO bg_bam_event_history (RULE_NAME, BG_TIMESTAMP) VALUES ('old', '2020-01-01 00:00:00'), ('new', NOW())");
			// Both purges get a one-minute interval, so they run inside the polling loop's four
			// minutes.
			stmt.executeUpdate("UPDATE bg_system_schedules SET enabled=1, run_time=NULL, interval_unit='MINUTE', interval_qty=1"
					+ " WHERE name IN ('Data History Purge', 'BAM Event History Purge')");
			ServiceInstall.start("ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"" + in + "\" FILENAMEMASK=\"*.csv\" ENCODING=\"UTF-8\"");
			ServiceInstall.startSchedulerAsTheMasterDoes();

			String names = "";
			// Loops for at most 240 seconds, until old.zip is gone and only the 'new' row is left.
			for (int i = 0; i < 240 && (Files.exists(old) || !"new".equals(names)); i++) {
				Thread.sleep(1000);
				try (ResultSet rs = stmt.executeQuery("SELECT GROUP_CONCAT(RULE_NAME) FROM bg_bam_event_history")) {
					names = rs.next() ? rs.getString(1) : "";
				}
			}
			assertTrue(!Files.exists(old) && Files.exists(recent));
			assertEquals("new", names);
		}
	}

	/** Runs on the server the test above started. */
	@Test
	@Order(Integer.MAX_VALUE)
	void theWorkflowDataArchiveKeepsAFileItCannotZip() throws Exception {
		// No services or scheduler are started here; the archiver is called directly.
		TestServerInstall.start();
		Path archive = Files.createDirectories(Path.of(BridgeGateController.getInstance().getDataArchiveRootDir()));
		// The dated folder acct/20200101 should become data_archive_acct_20200101.zip in the data
		// history folder and be removed.
		Path dated = Files.createDirectories(archive.resolve("acct/20200101")).resolve("a.txt");
		Path stray = archive.resolve("stray.txt");
		Files.write(dated, new byte[1]);
		Files.write(stray, new byte[1]);
		Files.setLastModifiedTime(stray, FileTime.fromMillis(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(400)));
		// Runs the archiver on the calling thread, so the assertions can follow at once.
		new TransactionDataArchiver("Workflow Data Archive Retention").execute();
		assertTrue(!Files.exists(dated) && Files.exists(Path.of(BridgeGateController.getInstance().getDataHistoryRootDir(), "data_archive_acct_20200101.zip")));
		assertTrue(Files.exists(stray));
	}
}
