package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.util.GeneralUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reads an account's custom character mappings: the mapping (name, source and target charset) from
 * bg_custom_char_mapping and its byte pairs, in order, from bg_custom_char_mapping_detail, where
 * the bytes are kept as hex text. The tables are created on first use when missing.
 */
public class CustomCharPersister extends DBUtils {
	private static final long serialVersionUID = 1L;
	private static CustomCharPersister instance;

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
			if (!rs.next()) {
				return null;
			}
			CustomCharMapping ccm = new CustomCharMapping();
			ccm.setName(mappingName);
			ccm.setSrcCharset(rs.getString(1));
			ccm.setDestCharset(rs.getString(2));
			closeDBObjects(rs, stmt, null);

			stmt = conn.prepareStatement("SELECT SRC_BYTES, DEST_BYTES FROM bg_custom_char_mapping_detail"
					+ " WHERE ACCOUNT_NAME = ? AND MAPPING_NAME = ? ORDER BY SEQ");
			stmt.setString(1, accountName);
			stmt.setString(2, mappingName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String src = rs.getString(1);
				String dest = rs.getString(2);
				ccm.addDetail(src == null ? null : GeneralUtil.getBytesFromHex(src),
						dest == null ? null : GeneralUtil.getBytesFromHex(dest));
			}
			return ccm;
		} catch (Exception e) {
			throw new BridgeGateException("Could not load custom character mapping " + mappingName + " of account " + accountName, e);
		} finally {
			closeDBObjects(rs, stmt, conn);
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
		tablesChecked = true;
	}
}
