package com.norsalor.bridgegate.sql.verifier;

import java.io.Serializable;

/**
 * One item of the select list of a SQL statement: the table (or alias) that qualifies it, if
 * any, the column or expression as written, and its column type when known.
 */
public class SQLField implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String tableName;
	private final String column;
	/**
	 * Null until a type is set; the name parts cannot change after construction.
	 */
	private String columnType;

	public SQLField(String tableName, String column) {
		this.tableName = tableName;
		this.column = column;
	}

	public String getTableName() { return tableName; }
	public String getColumn() { return column; }
	public String getColumnType() { return columnType; }
	public void setColumnType(String columnType) { this.columnType = columnType; }

	@Override
	public String toString() {
		// e.g. "t.col" when qualified, "COUNT(*)" as written otherwise.
		return (tableName != null ? tableName + "." : "") + column;
	}
}
