package com.norsalor.bridgegate.db;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class SchemaMigratorUtil extends Thread {

	private final BridgegatePersister bridgegatePersister;
	
	/*
	 *  CHECK TO SEE IF TRACKING REPORT XREF HAS ALL THE COLUMNS FOR A TRACKING REPORT
	 */
	private void confirmTrackingReportsXref(Connection conn, String table) {
		// sql is never assigned in this method, so the handler messages below always print
		// "sql=null".
		String sql = null;
		try {
			Map<String, Map<String, String>> trackingReportColumns = getTrackingReportTableColumns(conn, table);
			if ((trackingReportColumns != null) && !trackingReportColumns.isEmpty()) {
				//
				// LOAD REPORT/TABLE XREF TABLE IF NEED BE
				//
				AdminPersister.getInstance();
				// get the account name from the trkrpt table name
				int idx1 = table.indexOf("bg_trkrpt_")+10;  
				// The account name is the text between the "bg_trkrpt_" prefix (10 characters) and
				// the last "_editracking", so "bg_trkrpt_acme_editracking" gives "acme". A name
				// without "_editracking" gives an index of -1 and substring throws, which lands in
				// the NullPointerException/SQLException handlers only if it is one of those types;
				// any other runtime exception escapes this method.
				int idx2 = table.lastIndexOf("_editracking");
				String account = table.substring(idx1, idx2);
				
				// Map order is that of a HashMap, so the xref rows are written in no fixed column
				// order.
				for (String column : trackingReportColumns.keySet()) {
					Map<String, String> columnInfo = trackingReportColumns.get(column);
					String columnName = columnInfo.get("COLUMNNAME");
					String dataType = columnInfo.get("DATATYPE");
					String columnType = columnInfo.get("COLUMNTYPE");
					String numericPrecision = columnInfo.get("NUMERIC_PRECISION");
					String charMaxLen = columnInfo.get("CHARACTER_MAXIMUM_LENGTH");
					
					if ((columnName != null) && !columnName.isEmpty()) {
						//
						// FIRST DETERMINE IF THE REFERENCE EXISTS IN THE XREF
						//
						try(PreparedStatement stmt1 = conn.prepareStatement("SELECT id FROM bg_tracking_report_xref WHERE table_name = " + 
								bridgegatePersister.quote(table) + "AND FIELD_NAME = " + bridgegatePersister.quote(columnName))) {
							try(ResultSet rs1 = stmt1.executeQuery()) {
								// No xref row for this table and column yet, so one is inserted
								// with size, data type and key flag; an existing row only has
								// IS_INSERT and IS_UPDATE refreshed, so its SIZE, DATA_TYPE and
								// IS_KEY keep their first values.
								if (!rs1.next()) {
									// first get the size of the column
									int size  = getSizeForColumn(columnType, numericPrecision, charMaxLen);
									int isInsert = getIsInsert(columnName);
									int isUpdate = getIsUpdate(columnName);
									int isKey = getIsKey(columnName);
									// let's create the reference since we don't have one
									StringBuilder sqlSB = new StringBuilder();
									sqlSB.append("INSERT INTO bg_tracking_report_xref (FIELD_NAME, TABLE_NAME, ACCOUNT_NAME, DATA_TYPE, SIZE, IS_INSERT, IS_UPDATE, IS_KEY) values (");
									sqlSB.append(bridgegatePersister.quote(columnName)).append(", ");
									sqlSB.append(bridgegatePersister.quote(table)).append(", ");
									sqlSB.append(bridgegatePersister.quote(account)).append(", ");
									sqlSB.append(bridgegatePersister.quote(dataType)).append(", ");
									sqlSB.append(size).append(", ");
									sqlSB.append(isInsert).append(", ");
									sqlSB.append(isUpdate).append(", ");
									sqlSB.append(isKey).append(")");
									Log.debug(this.getClass(), sqlSB.toString());
									
									try(PreparedStatement stmt2 = conn.prepareStatement(sqlSB.toString())) {
										stmt2.executeUpdate();
									} catch (SQLException sqle) {
										// A failed insert is logged and the loop goes on with the
										// next column, so one bad column does not stop the rest
										// from being recorded.
										Log.error(SchemaMigratorUtil.class, "bg_tracking_report_xref insert error= " +  sqle.getMessage(), sqle);
									}
								} else {
									String id = rs1.getString(1);
									int isInsert = getIsInsert(columnName);
									int isUpdate = getIsUpdate(columnName);
									StringBuilder sqlSB = new StringBuilder("UPDATE bg_tracking_report_xref SET ");
									sqlSB.append(" IS_INSERT = " + isInsert);
									sqlSB.append(", IS_UPDATE = " + isUpdate);
									sqlSB.append(" WHERE ID = " + bridgegatePersister.quote(id));
									Log.debug(this.getClass(), sqlSB.toString());
									
									try(PreparedStatement stmt2 = conn.prepareStatement(sqlSB.toString())) {
										stmt2.executeUpdate();
									} catch (SQLException sqle) {
										Log.error(SchemaMigratorUtil.class, "bg_tracking_report_xref update  error= " +  sqle.getMessage(), sqle);
									}
								}							
							} catch (SQLException sqle) {
								// A failure of the lookup query is logged per column and the loop
								// continues with the next column.
								Log.error(SchemaMigratorUtil.class, "bg_tracking_report_xref 2 error= " +  sqle.getMessage(), sqle);
							}
						}
					}
				}
			}
		} catch (NullPointerException npe) {
			Log.error(this.getClass(), "Could not confirm the Tracking Report Table columns are in xref, sql=" + sql, npe);
		} catch (SQLException sqle) {
			Log.error(this.getClass(), "There was an error conriming the Tracking Report Table columns are in xref, sql=" + sql, sqle);
		}
	}
	
	private void createPortalTrackingReportTabTable(Connection conn) {
		try {
			Log.info(this.getClass(), "Performing Database schema migration...Checking for table bg_portal_tracking_report_tab ! Please wait...");
			// Creation only runs when the table is missing, so running the migration again leaves
			// an existing table and its data as they are.
			if (!tableExists(conn, "bg_portal_tracking_report_tab")) {
				Log.info(this.getClass(), "Performing Database schema migration...Adding table bg_portal_tracking_report_tab ! Please wait...");
				String trackingReportTabSQL = "CREATE TABLE `bg_portal_tracking_report_tab` (" +
						  "  `ID` bigint(20) NOT NULL AUTO_INCREMENT," + 
						  "  `USER_ID` int(11) DEFAULT NULL," +
						  "  `ACCOUNT_NAME` varchar(50) DEFAULT NULL," + 
						  "  `NAME` varchar(64) DEFAULT NULL," +
						  "  `REPORT_NAME` varchar(64) DEFAULT NULL," +
						  "  `TABLE_NAME` varchar(64) DEFAULT NULL," +
						  "  `REFRESH_RATE` varchar(5) DEFAULT NULL," +
						  "  `QTY` int(11) DEFAULT NULL," +
						  "  `START_DT` DATETIME  DEFAULT NULL," +
						  "  `END_DT` DATETIME  DEFAULT NULL," +
						  "  `IS_ADV` tinyint(1) DEFAULT '0'," +
						  "  `ADV_WHERE` TEXT DEFAULT NULL," +
						  "    `BASIC_FILTER` TEXT DEFAULT NULL," +
						  "    `RETAIN` tinyint(1) DEFAULT '0'," +
						  "  `SORTBY` varchar(64) DEFAULT NULL," +
						  "  `PAGESIZE` int(11) DEFAULT NULL," +
						  "  `BG_TIMESTAMP` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP," +
						  "  PRIMARY KEY (`ID`)," +
						  "  KEY `BG_PORTAL_TRACKING_REPORT_TAB_USER_ID_IDX` (`USER_ID`)," +
						  "  KEY `BG_PORTAL_TRACKING_REPORT_TAB__ACCOUNT_NAME_IDX` (`ACCOUNT_NAME`)," +
						  "  KEY `BG_PORTAL_TRACKING_REPORT_TAB_NAME_IDX` (`NAME`)," +
						  "  KEY `BG_PORTAL_TRACKING_REPORT_TAB_REPORT_NAME_IDX` (`REPORT_NAME`)," +
						  "  KEY `BG_PORTAL_TRACKING_REPORT_TAB_TABLE_NAME_IDX` (`TABLE_NAME`)," +
						  "  KEY `BG_PORTAL_TRACKING_REPORT_TAB_BG_TIMESTAMP_IDX` (`BG_TIMESTAMP`)" +
						") ENGINE=InnoDB DEFAULT CHARSET=utf8;";
				
				addDatabaseTable(conn, "bg_portal_tracking_report_tab", trackingReportTabSQL);
			}
		} catch (Exception e) {
			// Errors are logged and swallowed so the rest of the migration can carry on after this
			// table fails.
			new BridgeGateException("Error migrating database", e);
			Log.exception(getClass(), e);
			Log.error(this.getClass(), "*************************************************************************");
			Log.error(this.getClass(), "Error creating Tracking Report table: " + e.getLocalizedMessage());
			Log.error(this.getClass(), "*************************************************************************");
		}
	}
	
	private void createTrackingReportXrefTable(Connection conn) {
		try {
			Log.info(this.getClass(), "Performing Database schema migration...Checking for table bg_tracking_report_xref ! Please wait...");
			// Creation only runs when the table is missing, so a rerun keeps the existing cross
			// reference rows.
			if (!tableExists(conn, "bg_tracking_report_xref")) {
				Log.info(this.getClass(), "Performing Database schema migration...Adding table bg_tracking_report_xref ! Please wait...");
				String trackingReportXrefSQL = "CREATE TABLE `bg_tracking_report_xref` (" +
						  "  `ID` bigint(20) NOT NULL AUTO_INCREMENT," + 
						  "  `FIELD_NAME` varchar(64) DEFAULT NULL," +
						  "  `TABLE_NAME` varchar(64) DEFAULT NULL," +
						  "  `ACCOUNT_NAME` varchar(50) DEFAULT NULL," +
						  "  `DATA_TYPE` varchar(64) DEFAULT NULL," +
						  "  `SIZE` bigint(21) DEFAULT NULL," +
						  "  `IS_INSERT` tinyint(1) DEFAULT '0'," +
						  "  `IS_UPDATE` tinyint(1) DEFAULT '0'," +
						  "  `IS_KEY` tinyint(1) DEFAULT '0'," +
						  "  `BG_TIMESTAMP` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP," +
						  "  PRIMARY KEY (`ID`)," +
						  "  KEY `BG_TRACKING_REPORT_FIELD_NAME_IDX` (`FIELD_NAME`)," +
						  "  KEY `BG_TRACKING_REPORT_TABLE_NAME_IDX` (`TABLE_NAME`)," +
						  "  KEY `BG_TRACKING_REPORT_ACCOUNT_NAME_IDX` (`ACCOUNT_NAME`)," +
						  "  KEY `BG_TRACKING_REPORT_BG_TIMESTAMP_IDX` (`BG_TIMESTAMP`)" +
						") ENGINE=InnoDB DEFAULT CHARSET=utf8;";
				
				addDatabaseTable(conn, "bg_tracking_report_xref", trackingReportXrefSQL);
			}
		} catch (Exception e) {
			new BridgeGateException("Error migrating database", e);
			Log.exception(getClass(), e);
			Log.error(this.getClass(), "*************************************************************************");
			Log.error(this.getClass(), "Error creating Tracking Report table: " + e.getLocalizedMessage());
			Log.error(this.getClass(), "*************************************************************************");
		}
	}

	
	// GET LIST OF TRACKING REPORT TABLES
	private List<String> getTrackingReportTables(Connection conn) {
		List<String> retVal = Lists.newArrayList();
		String sql = null;
		try {
			// The LIKE pattern has a wildcard on both sides, so any table whose name contains
			// "bg_trkrpt_" is returned; "_" is itself a single-character wildcard in LIKE, so the
			// match is looser than the literal text.
			sql = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE table_schema = DATABASE() AND TABLE_NAME LIKE '%bg_trkrpt_%'";
			Log.debug(this.getClass(), sql);
			
			try (
				PreparedStatement stmt = conn.prepareStatement(sql);
				ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						String tableName = rs.getString(1);
						// Blank names and repeats are skipped, so the list holds each table once
						// in result order; on any error the list holds whatever was read so far,
						// possibly nothing.
						if ((tableName != null) && !tableName.isEmpty() && !retVal.contains(tableName)) {
							retVal.add(tableName);
						}
					}
			}
		} catch (NullPointerException npe) {
			Log.error(this.getClass(), "Could not get the Tracking Report Tables sql=" + sql, npe);
		} catch (SQLException sqle) {
			Log.error(this.getClass(), "There was an error getting the Tracking Report Tables sql=" + sql, sqle);
		}
		return retVal;
	}
	
	// GET LIST OF DATA DEPOT TABLES
	private List<String> getDataDepotTables(Connection conn) {
		List<String> retVal = Lists.newArrayList();
		String sql = null;
		try {
			// Same loose match as for tracking report tables, here on "bg_udt_"; the log messages
			// below still name Tracking Report Tables.
			sql = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE table_schema = DATABASE() AND TABLE_NAME LIKE '%bg_udt_%'";
			Log.debug(this.getClass(), sql);
			
			try (
				PreparedStatement stmt = conn.prepareStatement(sql);
				ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						String tableName = rs.getString(1);
						if ((tableName != null) && !tableName.isEmpty() && !retVal.contains(tableName)) {
							retVal.add(tableName);
						}
					}
			}
		} catch (NullPointerException npe) {
			Log.error(this.getClass(), "Could not get the Tracking Report Tables sql=" + sql, npe);
		} catch (SQLException sqle) {
			Log.error(this.getClass(), "There was an error getting the Tracking Report Tables sql=" + sql, sqle);
		}
		return retVal;
	}

	/**
	 * Returns 1 when the column is one TrackingReport lists for inserts, else 0; a lookup failure
	 * is logged and also yields 0.
	 */
	private Integer getIsInsert(String columnName) {
		Integer retVal = 0;
		try {
			if (TrackingReport.insertColumns.contains(columnName)) {
				retVal = 1;
			}
		} catch(Exception e) {
			Log.error(this.getClass(), " ", e);
		}
		return retVal;
	}
	
	/**
	 * Returns 1 when the column is listed in TrackingReport.updateColumns, else 0, with 0 on any
	 * lookup failure.
	 */
	private Integer getIsUpdate(String columnName) {
		Integer retVal = 0;
		try {
			if (TrackingReport.updateColumns.contains(columnName)) {
				retVal = 1;
			}
		} catch(Exception e) {
			Log.error(this.getClass(), " ", e);
		}
		return retVal;
	}
	
	/**
	 * Returns 1 when the column is listed in TrackingReport.keyColumns, else 0, with 0 on any
	 * lookup failure.
	 */
	private Integer getIsKey(String columnName) {
		Integer retVal = 0;
		try {
			if (TrackingReport.keyColumns.contains(columnName)) {
				retVal = 1;
			}
		} catch(Exception e) {
			Log.error(this.getClass(), " ", e);
		}
		return retVal;
	}
	
	/**
	 * Picks the column size from the first source that gives a non-zero whole number: character
	 * length, then numeric precision, then the digits in the column type's parentheses. For
	 * example "varchar(64)" with length "64" gives 64, and "int(11)" with no length and precision
	 * "10" gives 10. When none applies the result is 0.
	 */
	private Integer getSizeForColumn(String columnType, String numericPrecision, String charMaxLen) {
		Integer size = 0;
		try {
			if (size == 0) {
				if ((charMaxLen != null) && !charMaxLen.isEmpty()) {
					if (TextUtil.isIntegralNumeric(charMaxLen)) {
						size = Integer.valueOf(charMaxLen);
					}
				}
			}
			if (size == 0) {
				if ((numericPrecision != null) && !numericPrecision.isEmpty()) {
					if (TextUtil.isIntegralNumeric(numericPrecision)) {
						size = Integer.valueOf(numericPrecision);
					}
				}
			}
			// method of last resort
			if (size == 0) {
				try {
					// Last resort for types like "tinyint(1)": the text between the first "(" and
					// the next ")" becomes the size; a type such as "decimal(10,2)" gives "10,2",
					// which is not integral, so size stays 0.
					int columnSize_idx1 = columnType.indexOf("(");
					if (columnSize_idx1 > -1) {
						String columnSize = columnType.substring(columnSize_idx1+1, columnType.indexOf(')', columnSize_idx1));
						if (TextUtil.isIntegralNumeric(columnSize)) {
							size = Integer.valueOf(columnSize);
						}
					}
				} catch(Exception ex) {
					// A null column type or a missing ")" is logged here and size stays 0.
					Log.error(SchemaMigratorUtil.class, ex.getMessage(), ex);
				}
			}
		} catch (Exception ex) {
			Log.error(SchemaMigratorUtil.class, ex.getMessage(), ex);
		}
		return size;
	}
	
	// GET TRACKING REPORT TABLE
	private Map<String, Map<String, String>> getTrackingReportTableColumns(Connection conn, String tableName) {
		Map<String, Map<String, String>> retVal = Maps.newHashMap();
		String sql = null;
		try {
			if ((tableName != null) && !tableName.isEmpty()) {
				AdminPersister.getInstance();
				// These index calls compute the account name but discard it, so their only effect
				// is to throw for a name without "_editracking" before the query runs.
				int idx1 = tableName.indexOf("bg_trkrpt_")+10;  
				int idx2 = tableName.lastIndexOf("_editracking");
				tableName.substring(idx1, idx2);
			
				sql = "SELECT column_name, data_type, column_type, numeric_precision, character_maximum_length FROM INFORMATION_SCHEMA.COLUMNS WHERE table_schema = DATABASE() AND ";
				sql += "TABLE_NAME = " + bridgegatePersister.quote(tableName);
				Log.debug(this.getClass(), sql);
				
				try (
					PreparedStatement stmt = conn.prepareStatement(sql);
					ResultSet rs = stmt.executeQuery()) {
						// Result is keyed by column name and the first row for a name wins; each
						// entry holds the five INFORMATION_SCHEMA values as strings, any of which
						// may be null.
						while (rs.next()) {
							Map<String, String> mp = Maps.newHashMap();
							String columnName = rs.getString(1);
							String dataType = rs.getString(2);
							String columnType = rs.getString(3);
							String numericPrecision = rs.getString(4);
							String charMaxLen = rs.getString(5);
							if ((columnName != null) && !columnName.isEmpty() && !retVal.containsKey(columnName)) {
								mp.put("COLUMNNAME",  columnName);
								mp.put("DATATYPE", dataType);
								mp.put("COLUMNTYPE", columnType);
								mp.put("NUMERIC_PRECISION", numericPrecision);
								mp.put("CHARACTER_MAXIMUM_LENGTH", charMaxLen);
								retVal.put(columnName, mp);
							}
						}
				}
			}
		} catch (NullPointerException npe) {
			Log.error(this.getClass(), "Could not get the Tracking Report Table Columns sql=" + sql, npe);
		} catch (SQLException sqle) {
			Log.error(this.getClass(), "There was an error getting the Tracking Report Table Columns sql=" + sql, sqle);
		}
		return retVal;
	}
	
	@SuppressWarnings("PMD")
	private boolean migrationCompleted(Connection conn) {
		boolean migrationCompleted = false;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			if (tableExists(conn, "bg_migration_status")) {
				// SUM is the total of rows still to migrate over all entries and CNT the number of
				// entries. Both come back in one aggregate row, so rs.next() always has a row
				// here.
				String sql = "SELECT sum(total_rows-rows_migrated) as SUM, count(*) as CNT FROM bg_migration_status";
				Log.debug(this.getClass(), sql);
				stmt = conn.prepareStatement(sql);
				rs = stmt.executeQuery();
				rs.next(); // a single row holding SUM and CNT
				long sum = rs.getLong("SUM");
				long count = rs.getLong("CNT");
				// Migration counts as finished only when no rows remain and at least 6 status
				// entries exist. With an empty table SUM is NULL, which getLong reads as 0, but
				// CNT is 0, so the result stays false.
				if ((sum <= 0) && (count >= 6)) {
					migrationCompleted = true;
				}
			}
		} catch(NullPointerException npe) {
			Log.error(this.getClass(), "Could not get database column type", npe);
			return migrationCompleted;
		} catch (SQLException sqle) {
			Log.error(this.getClass(), " migrationCompleted() There was an error getting the bg_migration_status", sqle);
			return migrationCompleted;
		} finally {
			// Closed in finally because this method manages statement and result set by hand
			// instead of with try-with-resources.
			DBUtils.closeDBObjects(rs, stmt, null);
		}
		return migrationCompleted;
	}
}
