package com.norsalor.bridgegate.sql.verifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a parsed SELECT statement: the select modifiers (DISTINCT, TOP n, ...), the
 * select list, the tables of the FROM clause (table and alias) and the rest of the statement
 * after the FROM clause.
 */
public class SQLBundle implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null when there are none; for SELECT DISTINCT TOP 5 ... it is "DISTINCT TOP 5".
	 */
	private String selectModifiers;
	/**
	 * Created once and filled through the getters by the parser in this package.
	 */
	private final List<SQLField> sqlFields = new ArrayList<SQLField>();
	/** Each entry is {table, alias}; the alias is null when the table has none. */
	private final List<String[]> tables = new ArrayList<String[]>();
	/**
	 * Null when nothing follows the FROM tables, and for a statement without FROM.
	 */
	private String remainder;

	public String getSelectModifiers() { return selectModifiers; }
	/**
	 * Package-private: only this package sets these parts.
	 */
	void setSelectModifiers(String selectModifiers) { this.selectModifiers = selectModifiers; }
	public List<SQLField> getSqlFields() { return sqlFields; }
	public List<String[]> getTables() { return tables; }
	public String getRemainder() { return remainder; }
	void setRemainder(String remainder) { this.remainder = remainder; }

	/** @return a readable description of every part; unset parts show as null */
	public String toFullString() {
		StringBuilder sb = new StringBuilder("SELECT modifiers: ").append(selectModifiers).append("\nFields:");
		for (SQLField f : sqlFields) {
			sb.append("\n  ").append(f).append(" (type ").append(f.getColumnType()).append(')');
		}
		sb.append("\nFROM:");
		for (String[] t : tables) {
			sb.append("\n  ").append(t[0]).append(" alias ").append(t[1]);
		}
		return sb.append("\nClauses: ").append(remainder).toString();
	}
}
