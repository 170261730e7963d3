package com.norsalor.bridgegate.db.managed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the result set of a ManagedStatement query into a value; the statement closes it after.
 */
public interface ManagedResultSet<A> {
	/**
	 * The result set must not be used after this returns, since the statement closes it.
	 */
	A process(ResultSet rs) throws SQLException;
}
