/*
 * Inserts one transaction dated two days ago at 10:00, sets the transaction backup schedule to a
 * one-minute interval, starts the services and the scheduler, then polls that day's dump file for
 * the row.
 */
package com.norsalor.bridgegate.scheduler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.db.TestServerInstall;
import com.norsalor.bridgegate.services.ServiceInstall;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The system schedule "Database Backup Transaction Tables" of account BridgeGateSystem, run by the scheduler as the
 * master starts it: the transaction archiver dumps each past day's transactions into a file of that day.
 */
class TransactionTablesBackupJobTest {

	@Test
	void theBackupOfTheTransactionTablesDumpsEachPastDayWhenDue(@TempDir Path in) throws Exception {
		Path root = TestServerInstall.start();
		Calendar day = Calendar.getInstance();
		// Two days back, so the row falls on a past day, which is what the backup dumps.
		day.add(Calendar.DATE, -2);
		day.set(Calendar.HOUR_OF_DAY, 10);
		try (Connection conn = TestServerInstall.connect(); Statement stmt = conn.createStatement();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO bg_transaction (DAY_OF_MONTH, HOSTNAME, BG_TIMESTAMP) VALUES (?, 'twoDaysAgo', ?)")) {
			// DAY_OF_MONTH comes from the same calendar as the timestamp, so the two agree.
			ps.setInt(1, day.get(Calendar.DAY_OF_MONTH));
			ps.setTimestamp(2, new Timestamp(day.getTimeInMillis()));
			ps.executeUpdate();
			stmt.executeUpdate("UPDATE bg_system_schedules SET enabled=1, run_time=NULL, interval_unit='MINUTE', interval_qty=1"
					+ " WHERE name='Database Backup Transaction Tables'");
		}
		ServiceInstall.start("ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"" + in + "\" FILENAMEMASK=\"*.csv\" ENCODING=\"UTF-8\"");
		ServiceInstall.startSchedulerAsTheMasterDoes();

		// The dump path uses the row's year folder and date, for example
		// db_history/2024/bg_transactions_240303.sql for 3 March 2024.
		Path dump = root.resolve("db_history/" + day.get(Calendar.YEAR) + "/bg_transactions_" + new SimpleDateFormat("yyMMdd").format(day.getTime()) + ".sql");
		String text = "";
		// The marker twoDaysAgo is in HOSTNAME, so finding it shows the inserted row reached the
		// dump.
		for (int i = 0; i < 240 && !text.contains("twoDaysAgo"); i++) {
			Thread.sleep(1000);
			text = Files.exists(dump) ? new String(Files.readAllBytes(dump), StandardCharsets.UTF_8) : "";
		}
		assertTrue(text.contains("INSERT IGNORE INTO `bg_transaction`") && text.contains("'twoDaysAgo'"), text);
	}
}
