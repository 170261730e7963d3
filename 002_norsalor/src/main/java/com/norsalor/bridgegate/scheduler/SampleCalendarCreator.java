/*
 * Builds a Quartz HolidayCalendar from a fixed list of excluded dates, serializes it with Java
 * object serialization, and inserts it as a new row in the Quartz calendars table. main runs
 * createSamples once and prints any exception it throws.
 */
package com.norsalor.bridgegate.scheduler;

import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DBUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.impl.calendar.HolidayCalendar;

/**
 * Creates a list of holidays under the calendar name
 *
 */
public class SampleCalendarCreator  extends DBUtils {
	private static final long serialVersionUID = 1L;

	private static final String[] HOLIDAY_DATES = {
		"2007-01-15", "2007-02-19", "2007-04-06", "2007-05-28", "2007-07-04", "2007-09-03", "2007-10-08",
		"2007-11-12", "2007-11-22", "2007-11-23", "2007-12-24", "2007-12-25"
	};


	public static void main(String[] args) {
		try {
			SampleCalendarCreator.createSamples();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void createSamples() throws SQLException, IOException, ParseException, Exception {
	    Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;

		try {
		    HolidayCalendar bgIntlHolidays = new HolidayCalendar();

		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    for(String holidayDate : HOLIDAY_DATES) {
		    	// Dates are parsed in the default time zone. A malformed entry throws
		    	// ParseException before any database work, so nothing is inserted.
		    	Date d = sdf.parse(holidayDate);
		    	bgIntlHolidays.addExcludedDate(d);
		    }

		    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		    ObjectOutputStream out = new ObjectOutputStream(byteOut);
		    out.writeObject(bgIntlHolidays);

		    //insert into database
		    String sql = "SELECT CALENDAR_NAME, CALENDAR FROM QRTZ_CALENDARS";
		    conn = DBPool.getConnection();

		    // The result set must be updatable so that moveToInsertRow and insertRow can add a row
		    // through the query's two columns.
		    stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
		    result = stmt.executeQuery(sql);
		    result.moveToInsertRow();

		    result.updateString("CALENDAR_NAME", "regtest/BridgeGate Intl Holidays");
		    result.updateBytes("CALENDAR", byteOut.toByteArray());
		    result.insertRow();
		}
		finally {
			// Runs even when the insert fails, so the result set, statement and connection are
			// released.
			DBUtils.closeDBObjects(result, stmt, null);
			closeConnection(conn,false);
		}
	}
}
