/*
 * Moves the people workflow into a new account regtest, gives it a one-day daily schedule that
 * names a holiday calendar, registers the account, writes the sample calendars and starts the
 * scheduler, then polls the schedule history for a status saying the schedule will never fire.
 */
package com.norsalor.bridgegate.scheduler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.db.TestServerInstall;
import com.norsalor.bridgegate.services.ServiceInstall;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An exception calendar that SampleCalendarCreator writes, named by a group schedule of the
 * accounts folder, as the scheduler (started as the master member's checkScheduler starts it)
 * builds the schedule.
 */
class ExceptionCalendarJobTest {

	/** The sample calendar of account regtest excludes 2007-01-15, the one day of the schedule. */
	@Test
	void aGroupScheduleSkipsTheDatesOfItsExceptionCalendar(@TempDir Path in) throws Exception {
		// Called first only to set up the install and acct/grp/people.xml, which the next lines
		// move into account regtest.
		ServiceInstall.start("ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"" + in + "\" FILENAMEMASK=\"*.csv\" ENCODING=\"UTF-8\"");
		Path accounts = Paths.get(BridgeGateController.getInstance().getAccountRootDir());
		// getParent gives regtest/grp, where the workflow and the schedules folder both live.
		Path group = Files.createDirectories(accounts.resolve("regtest/grp/schedules")).getParent();
		Files.move(accounts.resolve("acct/grp/people.xml"), group.resolve("people.xml"));
		Files.write(group.resolve("schedules/holiday.xml"), ("<SCHEDULE_DEFINITION><SCHEDULE NAME=\"holiday\" INTERVAL_UNIT=\"DAY\" INTERVAL_QTY=\"1\""
				+ " START_DATE=\"01/15/2007\" END_DATE=\"01/15/2007\" TIME=\"09:00\" ENABLED=\"TRUE\"><CALENDAR NAME=\"BridgeGate Intl Holidays\"/>"
				+ "<WORKFLOW_KEY WF_GROUP=\"grp\" WF_NAME=\"people\"/></SCHEDULE></SCHEDULE_DEFINITION>").getBytes(StandardCharsets.UTF_8));
		try (Connection conn = TestServerInstall.connect(); Statement stmt = conn.createStatement()) {
			// The account row goes in before the group map is reloaded, the calendars are written
			// and the scheduler starts.
			stmt.executeUpdate("INSERT INTO bg_accounts (ACCOUNT_NAME) VALUES ('regtest')");
			BridgeGateController.getInstance().loadWfGroupMap();
			SampleCalendarCreator.main(new String[0]);
			ServiceInstall.startSchedulerAsTheMasterDoes();

			String status = null;
			// Polls every half second for at most 240 tries, about two minutes; status stays null
			// until a history row naming regtest/grp/holiday appears.
			for (int i = 0; i < 240 && status == null; i++) {
				Thread.sleep(500);
				try (ResultSet rs = stmt.executeQuery("SELECT STATUS FROM bg_schedule_history WHERE STATUS LIKE '%regtest/grp/holiday%'")) {
					status = rs.next() ? rs.getString(1) : null;
				}
			}
			assertTrue(status != null && status.contains("will never fire"), status);
		}
	}
}
