package com.norsalor.bridgegate.db.managed;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Work done with a pooled connection (see DBPool.with); the pool closes the connection after.
 */
public interface ManagedConnection<A> {
	/**
	 * The connection must not be kept past the return, since the pool closes it then.
	 */
	A process(Connection conn) throws SQLException;
}
