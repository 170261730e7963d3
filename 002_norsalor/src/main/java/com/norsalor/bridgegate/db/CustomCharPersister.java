/*
 * Keeps one lazily created, shared instance that reads and writes an account's custom character
 * mappings through pooled connections. Every public method first calls checkTables, which runs the
 * CREATE statements once per instance and then skips them. Loading reads the mapping row, then its
 * byte pairs in SEQ order, decoding each hex column into bytes. Saving deletes all of the
 * account's rows in both tables and inserts the given mappings inside one transaction.
 */
package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.charset.MappingDetail;
import com.norsalor.util.GeneralUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an account's custom character mappings: the mapping (name, source and target charset) from
 * bg_custom_char_mapping and its byte pairs, in order, from bg_custom_char_mapping_detail, where
 * the bytes are kept as hex text. The tables are created on first use when missing.
 */
public class CustomCharPersister extends DBUtils {
	private static final long serialVersionUID = 1L;
	/**
	 * Created on the first getInstance call; the synchronized method makes sure only one instance
	 * is ever built.
	 */
	private static CustomCharPersister instance;

	/**
	 * Both statements use IF NOT EXISTS, so running them again against existing tables changes
	 * nothing.
	 */
	private static final String[] TABLES_SQL = {
			"CREATE TABLE IF NOT EXISTS bg_custom_char_mapping ("
					+ " ACCOUNT_NAME varchar(100) NOT NULL,"
					+ " MAPPING_NAME varchar(100) NOT NULL,"
					+ " SRC_CHARSET varchar(100),"
					+ " DEST_CHARSET varchar(100),"
					+ " PRIMARY KEY (ACCOUNT_NAME, MAPPING_NAME))",
			"CREATE TABLE IF NOT EXISTS bg_custom_char_mapping_detail ("
					+ " ACCOUNT_NAME varchar(100) NOT NULL,"
					+ " MAPPING_NAME varchar(100) NOT NULL,"
					+ " SEQ int NOT NULL,"
					+ " SRC_BYTES varchar(100),"
					+ " DEST_BYTES varchar(100),"
					+ " PRIMARY KEY (ACCOUNT_NAME, MAPPING_NAME, SEQ))" };

	/**
	 * Two threads may both see false and both run TABLES_SQL before it is set; IF NOT EXISTS makes
	 * that harmless.
	 */
	private volatile boolean tablesChecked = false;

	private CustomCharPersister() {
	}

	public static synchronized CustomCharPersister getInstance() {
		if (instance == null) {
			instance = new CustomCharPersister();
		}
		return instance;
	}

	/** The account's mapping of that name with its byte pairs, or null when there is none. */
	public CustomCharMapping loadMapping(String accountName, String mappingName) throws BridgeGateException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBPool.getConnection();
			checkTables(conn);
			stmt = conn.prepareStatement("SELECT SRC_CHARSET, DEST_CHARSET FROM bg_custom_char_mapping"
					+ " WHERE ACCOUNT_NAME = ? AND MAPPING_NAME = ?");
			stmt.setString(1, accountName);
			stmt.setString(2, mappingName);
			rs = stmt.executeQuery();
			// Returns null when the mapping row is missing; the finally block still closes the
			// result set, statement and connection.
			if (!rs.next()) {
				return null;
			}
			CustomCharMapping ccm = new CustomCharMapping();
			ccm.setName(mappingName);
			ccm.setSrcCharset(rs.getString(1));
			ccm.setDestCharset(rs.getString(2));
			// Closes only the first result set and statement, because the second query reuses the
			// same connection.
			closeDBObjects(rs, stmt, null);

			stmt = conn.prepareStatement("SELECT SRC_BYTES, DEST_BYTES FROM bg_custom_char_mapping_detail"
					+ " WHERE ACCOUNT_NAME = ? AND MAPPING_NAME = ? ORDER BY SEQ");
			stmt.setString(1, accountName);
			stmt.setString(2, mappingName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String src = rs.getString(1);
				String dest = rs.getString(2);
				// A null hex column stays a null side of the pair instead of being decoded.
				ccm.addDetail(src == null ? null : GeneralUtil.getBytesFromHex(src),
						dest == null ? null : GeneralUtil.getBytesFromHex(dest));
			}
			return ccm;
		} catch (Exception e) {
			// Wraps any failure, including a failed table check or a bad hex string, with the
			// account and mapping named in the message.
			throw new BridgeGateException("Could not load custom character mapping " + mappingName + " of account " + accountName, e);
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
	}

	/** All mappings of the account, by name, with their byte pairs. */
	public List<CustomCharMapping> loadMappings(String accountName) throws BridgeGateException {
		List<String> names = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBPool.getConnection();
			checkTables(conn);
			// Only the names are read here. Each name is then loaded by loadMapping on its own
			// connection, after this connection has been released.
			stmt = conn.prepareStatement("SELECT MAPPING_NAME FROM bg_custom_char_mapping WHERE ACCOUNT_NAME = ? ORDER BY MAPPING_NAME");
			stmt.setString(1, accountName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		} catch (Exception e) {
			throw new BridgeGateException("Could not list the custom character mappings of account " + accountName, e);
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
		List<CustomCharMapping> mappings = new ArrayList<CustomCharMapping>();
		for (String name : names) {
			mappings.add(loadMapping(accountName, name));
		}
		return mappings;
	}

	/** Replaces the account's mappings with these, in one transaction. */
	public void saveMappings(String accountName, List<CustomCharMapping> mappings) throws BridgeGateException {
		Connection conn = null;
		PreparedStatement stmt = null;
		// Stays true until the commit succeeds, and is passed to closeConnection so it can tell a
		// finished transaction from a failed one.
		boolean rollback = true;
		try {
			conn = DBPool.getConnection();
			checkTables(conn);
			// Turned off so the deletes and inserts commit together, or not at all.
			conn.setAutoCommit(false);
			for (String table : new String[] { "bg_custom_char_mapping", "bg_custom_char_mapping_detail" }) {
				stmt = conn.prepareStatement("DELETE FROM " + table + " WHERE ACCOUNT_NAME = ?");
				stmt.setString(1, accountName);
				stmt.executeUpdate();
				closeDBObjects(null, stmt, null);
			}
			for (CustomCharMapping ccm : mappings) {
				stmt = conn.prepareStatement("INSERT INTO bg_custom_char_mapping (ACCOUNT_NAME, MAPPING_NAME, SRC_CHARSET, DEST_CHARSET) VALUES (?,?,?,?)");
				stmt.setString(1, accountName);
				stmt.setString(2, ccm.getName());
				stmt.setString(3, ccm.getSrcCharset());
				stmt.setString(4, ccm.getDestCharset());
				stmt.executeUpdate();
				closeDBObjects(null, stmt, null);
				stmt = conn.prepareStatement("INSERT INTO bg_custom_char_mapping_detail (ACCOUNT_NAME, MAPPING_NAME, SEQ, SRC_BYTES, DEST_BYTES) VALUES (?,?,?,?,?)");
				MappingDetail[] details = ccm.getDetails();
				// SEQ is the array index, and null entries are skipped. For example, details [a,
				// null, b] are stored as SEQ 0 and 2, and loadMapping reads them back in that
				// order as two pairs, a then b.
				for (int i = 0; i < details.length; i++) {
					if (details[i] != null) {
						stmt.setString(1, accountName);
						stmt.setString(2, ccm.getName());
						stmt.setInt(3, i);
						stmt.setString(4, details[i].srcBytes == null ? null : GeneralUtil.getBytesInHex(details[i].srcBytes));
						stmt.setString(5, details[i].destBytes == null ? null : GeneralUtil.getBytesInHex(details[i].destBytes));
						stmt.executeUpdate();
					}
				}
				closeDBObjects(null, stmt, null);
			}
			conn.commit();
			rollback = false;
		} catch (Exception e) {
			throw new BridgeGateException("Could not save the custom character mappings of account " + accountName, e);
		} finally {
			// Closes the statement that was still open when an exception left the insert loop.
			closeDBObjects(null, stmt, null);
			closeConnection(conn, rollback);
		}
	}

	private void checkTables(Connection conn) throws SQLException {
		if (tablesChecked) {
			return;
		}
		try (Statement stmt = conn.createStatement()) {
			for (String sql : TABLES_SQL) {
				stmt.executeUpdate(sql);
			}
		}
		// Set only after every CREATE statement has succeeded, so a failure makes the next call
		// try again.
		tablesChecked = true;
	}
}
