package com.norsalor.bridgegate.scheduler;

import java.sql.Connection;
import java.sql.SQLException;

import org.quartz.utils.ConnectionProvider;

import com.norsalor.bridgegate.db.DBPool;

/**
 * Hands Quartz's JDBC job store (quartz.properties) the connections of the BridgeGate database pool,
 * where the QRTZ_ tables live beside the bg_ tables.
 */
public class DBPoolConnectionProvider implements ConnectionProvider {

	@Override
	public Connection getConnection() throws SQLException {
		try {
			return DBPool.getConnection();
		} catch (SQLException e) {
			// SQLExceptions pass through unchanged. Any other failure is wrapped, so Quartz gets
			// an SQLException with the cause kept.
			throw e;
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	public void shutdown() {
		// the pool belongs to BridgeGate
	}

	@Override
	public void initialize() {
		// the pool is created by BridgegatePersister
	}
}
