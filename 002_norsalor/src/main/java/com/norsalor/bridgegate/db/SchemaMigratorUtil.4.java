package com.norsalor.bridgegate.db;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Migrates the BridgeGate database schema.
 */
public class SchemaMigratorUtil extends Thread {

	private final BridgegatePersister bridgegatePersister;

	/**
	 * Adds the index only when information_schema shows no index of that name on the table in the
	 * current schema, so running this again is a no-op. A failed lookup (null result set) adds
	 * nothing. Errors are logged and never propagated to the caller.
	 */
	private void addDatabaseIndex(Connection conn, String tableName, String indexName, String indexParams) {
		StringBuilder sqlSB = new StringBuilder();
		try {
			if (tableName == null || tableName.isEmpty() || indexName == null || indexName.isEmpty()
					|| indexParams == null || indexParams.isEmpty()) {
				Log.warn(getClass(), "addDatabaseIndex() Invalid arguments:tableName=" + tableName + " indexName="
						+ indexName + " indexParams=" + indexParams);
				return;
			}
			// TABLE_SCHEMA = DATABASE() limits the check to the schema of this connection, so a
			// same-named index in another schema does not count.
			sqlSB.append("SELECT COUNT(*) FROM information_schema.statistics WHERE TABLE_SCHEMA = DATABASE() ");
			sqlSB.append(" AND TABLE_NAME = ").append(bridgegatePersister.quote(tableName));
			sqlSB.append(" AND INDEX_NAME = ").append(bridgegatePersister.quote(indexName));

			try (PreparedStatement stmt = conn.prepareStatement(sqlSB.toString());
					ResultSet rs = executeQuery(stmt, sqlSB.toString(),
							"Executing: " + sqlSB, true);) {
				if (rs != null && rs.next()) {
					if (rs.getInt(1) <= 0) {
						// The table name, index name and parameters are appended unquoted, because
						// they form DDL text such as "(col1, col2)".
						sqlSB = new StringBuilder("ALTER TABLE ").append(tableName);
						sqlSB.append(" ADD INDEX ").append(indexName).append(" ").append(indexParams);

						executeMigrationSQL(stmt, sqlSB.toString(), "Executing add index: " + sqlSB);
					}
				}
			}
		} catch (Exception esql) {
			new BridgeGateException("Error adding index to database ", esql);
			Log.exception(getClass(), esql);
			Log.error(getClass(), "*************************************************************************");
			Log.error(getClass(), "Error migrating schema " + esql.getLocalizedMessage());
			Log.error(getClass(), "*************************************************************************");
		} finally {
			sqlSB = null;
		}
	}

	/**
	 * Runs the given SQL text through the statement. Any failure is swallowed and logged only when
	 * logExceptions is true, so the migration continues past a failing step.
	 */
	private void executeMigrationSQL(PreparedStatement stmt, String sql, String descr, boolean logExceptions) {
		try {
			Log.info(getClass(), descr + "..Please wait...");
			stmt.execute(sql);
		} catch (Exception e) {
			if (logExceptions) {
				new BridgeGateException("Error migrating database ", e);
				Log.exception(getClass(), e);
			}
		}
	}

	private void executeMigrationSQL(PreparedStatement stmt, String sql, String descr) {
		executeMigrationSQL(stmt, sql, descr, true);
	}

	/**
	 * Returns null instead of throwing when the query fails, so every caller must check for null
	 * before reading.
	 */
	private ResultSet executeQuery(PreparedStatement stmt, String sql, String descr, boolean logExceptions) {
		try {
			Log.info(getClass(), descr + "..Please wait...");
			return stmt.executeQuery(sql);
		} catch (Exception e) {
			if (logExceptions) {
				new BridgeGateException("Error migrating database ", e);
				Log.exception(getClass(), e);
			}
		}
		return null;
	}

	/**
	 * Drops the depot only when it exists and has a backing table. A missing depot is silently
	 * ignored.
	 */
	private void dropDataDepot(String name, String account) throws BridgeGateException {
		DataDepot depot = DataDepotPersister.getInstance().getDataDepotByName(account, name);
		if (depot != null && depot.getTableName() != null) {
			DataDepotPersister.getInstance().dropDataDepot(depot);
		}
	}

	/**
	 * fieldTypes is paired with fieldNames by index and must be at least as long. Extra types are
	 * ignored.
	 */
	private void createDataDepot(String name, String account, String[] fieldNames, String[] fieldTypes)
			throws BridgeGateException {
		DataDepot newDepot = new DataDepot(name);
		newDepot.setAccountName(account);
		for (int i = 0; i < fieldNames.length; i++) {
			DataDepotField f = new DataDepotField(fieldNames[i], fieldTypes[i]);
			newDepot.getFields().add(f);
		}
		DataDepotPersister.getInstance().createDataDepot(newDepot);
	}

	/**
	 * Renames a depot field in the metadata tables only. Just the first matching row is updated,
	 * and nothing happens when no field matches.
	 */
	private void migrateDataDepotFieldsfor90(PreparedStatement stmt, String ddTableName, String origFieldName,
			String newFieldName) {
		StringBuilder sqlSB = new StringBuilder();
		try {

			if (ddTableName == null || ddTableName.isEmpty() || origFieldName == null || origFieldName.isEmpty()
					|| newFieldName == null || newFieldName.isEmpty()) {
				Log.warn(getClass(), "migrateDataDepotFieldsfor90() Invalid arguments:ddTableName=" + ddTableName
						+ " origFieldName=" + origFieldName + " newFieldName=" + newFieldName);
				return;
			}

			sqlSB.append(
					"select df.uid from bg_data_depot_fields df, bg_data_depots dd where dd.table_name= ");
			sqlSB.append(bridgegatePersister.quote(ddTableName)).append(" and dd.id=df.depot_id")
					.append(" and df.field_name= ").append(bridgegatePersister.quote(origFieldName));

			try (ResultSet rs = executeQuery(stmt, sqlSB.toString(), "Executing: " + sqlSB, true);) {
				if (rs != null && rs.next()) {
					sqlSB = new StringBuilder("update bg_data_depot_fields set field_name= ")
							.append(bridgegatePersister.quote(newFieldName));
					sqlSB.append(" where uid = ").append(bridgegatePersister.quote(rs.getString(1)));

					executeMigrationSQL(stmt, sqlSB.toString(), "Executing: " + sqlSB);
				}
			}
		} catch (Exception esql) {
			new BridgeGateException("Error migrating DataDepot Fields for 9.0", esql);
			Log.exception(getClass(), esql);
			Log.error(getClass(), "*************************************************************************");
			Log.error(getClass(), "Error migrating schema " + esql.getLocalizedMessage());
			Log.error(getClass(), "*************************************************************************");
		} finally {
			sqlSB = null;
		}
	}

	/**
	 * Adapter depot gets an interval of 30 and system depot 7. A depot that is not found is
	 * skipped. Each call inserts new rows rather than updating existing ones.
	 */
	private void setDefaultArchiveInterval(PreparedStatement stmt) throws SQLException {
		DataDepotPersister ddp = DataDepotPersister.getInstance();

		// Set the default adapter interval to 30
		DataDepot dd = ddp.getDataDepotByName("admin", "adapter");
		if (dd != null) {
			// This is a default, just set it...
			stmt.execute("INSERT INTO bg_data_depot_archive (DEPOT_ID, `INTERVAL`) VALUES (" + dd.getId() + ", 30);");
		}

		// Set the default system interval to 7
		dd = ddp.getDataDepotByName("admin", "system");
		if (dd != null) {
			// This is a default, just set it...
			stmt.execute("INSERT INTO bg_data_depot_archive (DEPOT_ID, `INTERVAL`) VALUES (" + dd.getId() + ", 7);");
		}
	}

	/**
	 * A number of fields should have threshold values by default
	 * 
	 * @throws SQLException
	 */
	private void setDefaultThresholdValues(PreparedStatement stmt) throws SQLException {
		DataDepotPersister ddp = DataDepotPersister.getInstance();
		DataDepot dd = ddp.getDataDepotByName("admin", "adapter");

		HashMap<String, String> defaultValues = new HashMap<>();

		// System table rules
		// The threshold for memory is 90% of the total memory currently held
		// by the virtual machine.
		long totalMemory = Runtime.getRuntime().totalMemory();
		// Sized from the heap the JVM holds when this runs, so the stored value varies by machine.
		// For example, a totalMemory of 1,000,000,000 gives 900,000,000.
		Float thresholdMemory = (float) (totalMemory * 0.9);
		defaultValues.put("MEMORY_USED", Long.toString(thresholdMemory.longValue()));
		defaultValues.put("ACTIVE_TRANSACTIONS", "100");
		defaultValues.put("ACTIVE_SCHEDULES", "100");
		defaultValues.put("SCHEDULER_ACTIVE", "0");

		List<DataDepotField> ddFields = ddp.getDataDepotFields("admin", "system");
		Iterator<DataDepotField> fieldIterator = ddFields.iterator();
		while (fieldIterator.hasNext()) {
			DataDepotField field = fieldIterator.next();
			// Only fields whose names exactly match a key in the map get a rule. The match is
			// case-sensitive.
			String threshold = defaultValues.get(field.getFieldName());
			if (threshold != null) {
				stmt.execute("INSERT INTO bg_bam_rules (field, threshold, user) values ('" + field.getId() + "', '"
						+ threshold + "', 'admin');");
			}
		}

		// Now clear out and do the adapter table
		defaultValues.clear();
		defaultValues.put("RETRIES", "2");
		defaultValues.put("SUCCESS", "0");

		ddFields = ddp.getDataDepotFields("admin", "adapter");
		fieldIterator = ddFields.iterator();
		while (fieldIterator.hasNext()) {
			DataDepotField field = fieldIterator.next();
			String threshold = defaultValues.get(field.getFieldName());
			if (threshold != null) {
				stmt.execute("INSERT INTO bg_bam_rules (field, threshold, user) values ('" + field.getId() + "', '"
						+ threshold + "', 'admin');");
			}
		}
	}

	/**
	 * Returns a java.sql.Types code for the column, or null when the query or metadata lookup
	 * fails.
	 */
	private Integer getDatabaseColumnType(PreparedStatement stmt, String tableName, String columnName) {
		Integer type = null;
		ResultSet rs;
		try {
			rs = stmt.executeQuery("select " + columnName + " from " + tableName + " limit 1");
			final ResultSetMetaData rsmd = rs.getMetaData();
			type = rsmd.getColumnType(1);
		} catch (NullPointerException npe) {
			Log.error(getClass(), "Could not get database column type", npe);
		} catch (SQLException sqle) {
			Log.error(getClass(), "There was an error getting the column type for " + tableName + "." + columnName,
					sqle);
		}
		return type;
	}

	/**
	 * 
	 * @param conn Valid Database Connection
	 * @return schema version number taken after the last underscore of the stored version
	 * @throws Exception
	 */
	private int getSchemaVersionNumber(Connection conn) throws Exception {
		// Stays 0 when there is no row, the version is null, or the text after the last underscore
		// is not an integer.
		int versionNum = 0;
		String version = "";

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT version from bg_schema_version";
			Log.debug(getClass(), sql);
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			// Only the first row of bg_schema_version is read.
			if (rs.next()) {
				version = rs.getString("version");
				Log.info(getClass(), "BridgeGate Database schema version: " + version);
			}

			// Extract the version number after the last underscore
			try {
				if (version != null) {
					// "bg_9_12" yields 12. A version with no underscore is parsed whole, because
					// lastIndexOf returns -1 and the substring starts at 0.
					versionNum = Integer.parseInt(version.substring(version.lastIndexOf('_') + 1));
				}
			} catch (Exception eee) {
				Log.debug(getClass(), () -> " Error getting BridgeGate Database schema. ", eee);
			}
		} catch (Exception sqlE) {
			// version table doesn't exist, not working with BridgeGate 9,
			// throw error
			try {
				Log.info(getClass(), "Error getting bg_schema_version " + sqlE.getLocalizedMessage());
				Log.error(getClass(), "*************************************************************************");
				Log.info(getClass(),
						"Unable to access bg_schema_version from BridgeGate DB.  Verify you have a min of BridgeGate 9.0");
				Log.error(getClass(), "*************************************************************************");
				Log.error(getClass(), "Error migrating schema " + sqlE.getLocalizedMessage());

			} catch (Exception sqlE1) {
				Log.info(getClass(), "BridgeGate Database schema table could not be created");
				Log.error(getClass(), sqlE1);
			} finally {
				// Thrown from finally so that any failure reading the version table always reaches
				// the caller as a BridgeGateException, whatever the logging did.
				throw new BridgeGateException(sqlE.getLocalizedMessage(), sqlE);
			}
		} finally {
			DBUtils.closeDBObjects(rs, stmt, null);
		}

		return versionNum;
	}

	/**
	 * Returns false both when the table is absent and when the lookup fails, so callers cannot
	 * tell the two apart.
	 */
	private boolean tableExists(Connection conn, String tableName) {
		boolean tableExists = false;

		// count the tables with this name in the current schema
		ResultSet rs = null;
		Statement stmt = null;
		String sql = null;
		try {
			sql = "SELECT count(*) as CNT FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME=\"" + tableName
					+ "\" AND table_schema = DATABASE()";

			Log.debug(getClass(), sql);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			rs.next();
			int size = rs.getInt("CNT");
			if (size > 0) {
				tableExists = true;
			} else {
				tableExists = false;
			}
		} catch (NullPointerException npe) {
			Log.error(getClass(), "Could not get database column type sql=" + sql, npe);
		} catch (SQLException sqle) {
			Log.error(getClass(), "There was an error getting the column type for " + tableName + " bridgegatesql=" + sql,
					sqle);
		} finally {
			DBUtils.closeDBObjects(rs, stmt, null);
		}
		return tableExists;
	}

	/**
	 * True only when the table exists and either lacks at least one requested column or reports no
	 * columns at all. Returns false for an empty request, a missing table, or a failed lookup.
	 */
	private boolean tableNeedsColummns(Connection conn, String tableName, List<String> columnNames) {
		boolean tableNeedsColummns = false;
		String sql = null;
		try {
			if (columnNames == null || columnNames.isEmpty() || tableName == null || tableName.isEmpty()) {
				return tableNeedsColummns;
			}
			if (tableExists(conn, tableName)) {
				List<String> existingColumnNames = Lists.newArrayList();
				// Read the existing columns from the information_schema
				sql = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME=\"" + tableName
						+ "\" AND table_schema = DATABASE()";
				Log.debug(getClass(), sql);

				try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery();) {
					while (rs.next()) {
						String columnName = rs.getString(1);
						// Blank and duplicate names are dropped, so the comparison below works on
						// a set of distinct names.
						if (columnName != null && !columnName.isEmpty() && !existingColumnNames.contains(columnName)) {
							existingColumnNames.add(columnName);
						}
					}
				}

				// Get all column names with uppercase
				List<String> columnNamesTmp = Lists.newArrayList();
				try {
					for (String s : columnNames) {
						columnNamesTmp.add(s.toUpperCase());
					}
				} catch (Exception e) {
					Log.error(getClass(), "Error: " + e.getMessage(), e);
				}

				// Get all existing column names with uppercase
				List<String> existingColumnNamesTmp = Lists.newArrayList();
				if (existingColumnNames != null && !existingColumnNames.isEmpty()) {
					try {
						for (String s : existingColumnNames) {
							existingColumnNamesTmp.add(s.toUpperCase());
						}
					} catch (Exception e) {
						Log.error(getClass(), "Error: " + e.getMessage(), e);
					}
				}

				// Columns are needed if some requested columns are missing
				// or the table has no columns at all
				if ((existingColumnNamesTmp != null && !existingColumnNamesTmp.isEmpty()
						&& !existingColumnNamesTmp.containsAll(columnNamesTmp))
						|| (existingColumnNamesTmp != null && existingColumnNamesTmp.isEmpty())
						|| (existingColumnNamesTmp == null)) {
					tableNeedsColummns = true;
				}
			}
		} catch (NullPointerException npe) {
			Log.error(getClass(), "Could not get database column type sql=" + sql, npe);
		} catch (SQLException sqle) {
			Log.error(getClass(), "There was an error getting the column type for " + tableName + " bridgegatesql=" + sql,
					sqle);
		}
		return tableNeedsColummns;
	}
}
