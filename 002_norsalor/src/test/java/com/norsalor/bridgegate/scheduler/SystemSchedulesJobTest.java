/*
 * Sets the administrative-table backup schedule to a one-minute interval, starts the services and
 * the scheduler, then polls today's dump file until it holds bg_accounts' table definition and
 * insert rows.
 */
package com.norsalor.bridgegate.scheduler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.db.TestServerInstall;
import com.norsalor.bridgegate.services.ServiceInstall;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The system schedules of account BridgeGateSystem, run by the scheduler as the master starts it. */
class SystemSchedulesJobTest {

	@Test
	void theBackupOfTheAdministrativeTablesDumpsTheDatabaseWhenDue(@TempDir Path in) throws Exception {
		Path root = TestServerInstall.start();
		try (Connection conn = TestServerInstall.connect(); Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("UPDATE bg_system_schedules SET enabled=1, run_time=NULL, interval_unit='MINUTE', interval_qty=1"
					+ " WHERE name='Database Backup Administrative Tables'");
		}
		ServiceInstall.start("ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"" + in + "\" FILENAMEMASK=\"*.csv\" ENCODING=\"UTF-8\"");
		ServiceInstall.startSchedulerAsTheMasterDoes();

		// The name carries today's date as yyMMdd, for example database_backup_240305.sql on 5
		// March 2024, under the DB_ARCHIVE folder.
		Path dump = root.resolve("db_history/database_backup_" + new SimpleDateFormat("yyMMdd").format(new Date()) + ".sql");
		String text = "";
		// Waits for the INSERT text rather than just the file, so a partly written dump does not
		// end the loop.
		for (int i = 0; i < 240 && !text.contains("INSERT IGNORE INTO `bg_accounts`"); i++) {
			Thread.sleep(1000);
			text = Files.exists(dump) ? new String(Files.readAllBytes(dump), StandardCharsets.UTF_8) : "";
		}
		assertTrue(text.contains("CREATE TABLE `bg_accounts`") && text.contains("INSERT IGNORE INTO `bg_accounts`"), text);
	}
}
