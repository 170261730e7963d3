package com.norsalor.bridgegate.db.managed;

/**
 * The JDBC type a ManagedValue is bound as.
 */
public enum ManagedDataType {
	/**
	 * Each constant has its own factory method in ManagedValueFactory.
	 */
	STRING, LONG, INT, FLOAT, BOOLEAN, BYTES, DATE, TIMESTAMP
}
