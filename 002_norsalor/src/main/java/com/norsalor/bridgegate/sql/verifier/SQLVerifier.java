/*
 * Splits a SELECT into modifiers, select list, FROM tables and trailing clauses, using regular
 * expressions plus a scan that tracks quotes and parentheses, then checks the result against JDBC
 * metadata. parse works only on the text. verify calls parse, looks up each FROM table and each
 * table-qualified column through DatabaseMetaData in the catalog and schema pattern set
 * beforehand, and finally prepares the statement so the driver can reject it. Problems come back
 * as a list of messages instead of being thrown.
 */
package com.norsalor.bridgegate.sql.verifier;

import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DBUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a SELECT statement into its select list and FROM tables ({@link #parse}) and checks it
 * against a database ({@link #verify}): the tables and qualified columns must exist in the
 * catalog and schema pattern set here, and the database must accept the statement.
 */
public class SQLVerifier {

	/**
	 * Applied repeatedly at the start of the text, so "DISTINCT TOP 5 a" yields the modifiers
	 * "DISTINCT TOP 5".
	 */
	private static final Pattern MODIFIER = Pattern.compile("(?i)^(DISTINCTROW|DISTINCT|ALL|TOP\\s+\\(?\\d+\\)?(\\s+PERCENT)?)\\s+");
	/**
	 * The \b keeps words such as WHEREVER from ending the FROM list.
	 */
	private static final Pattern CLAUSE_END = Pattern.compile("(?i)^(WHERE|GROUP|ORDER|HAVING|LIMIT|UNION|FOR|FETCH|OFFSET)\\b");
	/**
	 * Each join is replaced by a comma: "orders o LEFT OUTER JOIN items i ON o.id=i.oid" becomes
	 * "orders o,items i ON o.id=i.oid".
	 */
	private static final Pattern JOIN = Pattern.compile("(?i)\\s+((NATURAL|INNER|CROSS|LEFT|RIGHT|FULL)\\s+)*(OUTER\\s+)?JOIN\\s+");
	/**
	 * Matches name.column or name.*, optionally followed by whitespace and more text; "f(a.b)" and
	 * bare columns do not match.
	 */
	private static final Pattern QUALIFIED = Pattern.compile("^([\\w$#]+)\\.([\\w$#]+|\\*)(\\s.*)?$", Pattern.DOTALL);

	private String catalog;
	private String schemaPattern;

	public void setCatalog(String catalog) { this.catalog = catalog; }
	public void setSchemaPattern(String schemaPattern) { this.schemaPattern = schemaPattern; }

	/** @throws Exception when the statement is not a SELECT with a select list */
	public SQLBundle parse(String sql) throws Exception {
		String s = sql == null ? "" : sql.trim();
		// Null becomes empty and fails here; SELECT must be followed by whitespace, so "SELECTX"
		// and a lone "SELECT" are rejected.
		if (!s.regionMatches(true, 0, "SELECT", 0, 6) || s.length() == 6 || !Character.isWhitespace(s.charAt(6))) {
			throw new Exception("The SQL statement must begin with SELECT");
		}
		SQLBundle bundle = new SQLBundle();
		s = s.substring(6).trim();
		StringBuilder mods = new StringBuilder();
		// The matcher is rebuilt after each cut because the pattern is anchored at ^ and s has
		// changed.
		for (Matcher m = MODIFIER.matcher(s); m.find(); m = MODIFIER.matcher(s)) {
			mods.append(mods.length() > 0 ? " " : "").append(m.group(1));
			s = s.substring(m.end());
		}
		bundle.setSelectModifiers(mods.length() > 0 ? mods.toString() : null);
		// Only a FROM at the top level counts, so one inside a subquery in the select list is
		// passed over.
		int from = indexOfTopLevel(s, "FROM");
		String selectList = from < 0 ? s : s.substring(0, from);
		for (String item : splitTopLevel(selectList)) {
			if (item.isEmpty()) {
				throw new Exception("Empty item in the select list of: " + sql);
			}
			Matcher q = QUALIFIED.matcher(item);
			// "t.name AS n" gives table t and column "name AS n"; verify later keeps only the
			// first word.
			bundle.getSqlFields().add(q.matches() ? new SQLField(q.group(1), item.substring(q.group(1).length() + 1)) : new SQLField(null, item));
		}
		if (from >= 0) {
			String rest = s.substring(from + 4).trim();
			int end = rest.length();
			for (int i = 0; i < rest.length(); i++) {
				// Finds the first clause keyword at depth 0, outside quotes and preceded by
				// whitespace; in "a x WHERE id = 1" the scan stops at WHERE.
				if (depthAt(rest, i) == 0 && (i == 0 || Character.isWhitespace(rest.charAt(i - 1))) && CLAUSE_END.matcher(rest.substring(i)).lookingAt()) {
					end = i;
					break;
				}
			}
			for (String ref : splitTopLevel(JOIN.matcher(rest.substring(0, end)).replaceAll(","))) {
				// Drops the ON condition, then takes the first word as the table and the last as
				// the alias, so "items AS i" gives alias i; parenthesized derived tables are
				// skipped.
				String[] words = ref.replaceAll("(?i)\\s+ON\\s+.*$", "").trim().split("\\s+");
				if (!words[0].isEmpty() && !words[0].startsWith("(")) {
					String alias = words.length > 1 ? words[words.length - 1] : null;
					bundle.getTables().add(new String[] { words[0], alias });
				}
			}
			bundle.setRemainder(end < rest.length() ? rest.substring(end).trim() : null);
		}
		return bundle;
	}

	/**
	 * @param props the data connection properties (DRIVER, JDBCURL, USERNAME, PASSWORD, ...)
	 * @return the problems found, empty when the statement verified
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList<String> verify(String sql, Map props) throws Exception {
		// A parse failure comes back as the only message.
		ArrayList<String> errors = new ArrayList<String>();
		SQLBundle bundle;
		try {
			bundle = parse(sql);
		} catch (Exception e) {
			errors.add(e.getMessage());
			return errors;
		}
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DBPool.getConnection(props);
			DatabaseMetaData md = conn.getMetaData();
			List<String[]> tables = bundle.getTables();
			for (String[] t : tables) {
				if (!exists(md, t[0], null)) {
					errors.add("Table not found: " + t[0]);
				}
			}
			for (SQLField f : bundle.getSqlFields()) {
				// Keeps only the first word, which drops any alias; unqualified items and t.* are
				// skipped.
				String column = f.getColumn().split("\\s")[0];
				if (f.getTableName() == null || "*".equals(column)) {
					continue;
				}
				for (String[] t : tables) {
					// The qualifier may match either the table name or its alias, ignoring case.
					if (f.getTableName().equalsIgnoreCase(t[0]) || f.getTableName().equalsIgnoreCase(t[1])) {
						// A missing table has already been reported, so its columns are checked
						// only when the table exists.
						if (exists(md, t[0], null) && !exists(md, t[0], column)) {
							errors.add("Column not found: " + f.getTableName() + "." + column);
						}
					}
				}
			}
			// Preparing the statement and asking for its metadata lets the driver reject bad
			// syntax or unknown names; the exception's message is added.
			stmt = conn.prepareStatement(sql);
			stmt.getMetaData();
		} catch (Exception e) {
			errors.add(e.getMessage());
		} finally {
			// Runs on every path, including after errors.
			DBUtils.closeDBObjects(null, stmt, conn);
		}
		return errors;
	}

	/** Looks the table (or its column) up as written, in upper case and in lower case. */
	private boolean exists(DatabaseMetaData md, String table, String column) throws Exception {
		// Drops any schema prefix: "dbo.orders" is looked up as "orders".
		String name = table.contains(".") ? table.substring(table.lastIndexOf('.') + 1) : table;
		// Tries up to three table spellings times three column spellings (nine lookups at most)
		// and stops at the first hit, because databases may store unquoted names in upper or lower
		// case.
		for (String n : new String[] { name, name.toUpperCase(Locale.ROOT), name.toLowerCase(Locale.ROOT) }) {
			for (String c : column == null ? new String[] { null } : new String[] { column, column.toUpperCase(Locale.ROOT), column.toLowerCase(Locale.ROOT) }) {
				try (ResultSet rs = column == null ? md.getTables(catalog, schemaPattern, n, null) : md.getColumns(catalog, schemaPattern, n, c)) {
					if (rs.next()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** @return the position of the keyword outside parentheses and quotes, or -1 */
	static int indexOfTopLevel(String s, String keyword) {
		for (int i = 0; i + keyword.length() <= s.length(); i++) {
			// Requires no letter, digit or underscore on either side, so "FROM_DATE" and "xFROM"
			// are skipped.
			if (depthAt(s, i) == 0 && s.regionMatches(true, i, keyword, 0, keyword.length())
					&& (i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1)) && s.charAt(i - 1) != '_')
					&& (i + keyword.length() == s.length() || !Character.isLetterOrDigit(s.charAt(i + keyword.length())) && s.charAt(i + keyword.length()) != '_')) {
				return i;
			}
		}
		return -1;
	}

	/** Splits at commas outside parentheses and quotes; items are trimmed. */
	static List<String> splitTopLevel(String s) {
		List<String> items = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			// Commas inside parentheses are kept: "f(a,b), c" gives "f(a,b)" and "c".
			if (s.charAt(i) == ',' && depthAt(s, i) == 0) {
				items.add(s.substring(start, i).trim());
				start = i + 1;
			}
		}
		// The last item is added even when it is empty, so a trailing comma yields an empty item,
		// which parse rejects.
		items.add(s.substring(start).trim());
		return items;
	}

	/** @return the parenthesis depth at the position, or -1 inside a quoted string */
	private static int depthAt(String s, int pos) {
		int depth = 0;
		char quote = 0;
		// A quote ends only at the same character that opened it, and parentheses inside quotes
		// are not counted: in "f('(')x" the depth before x is 0.
		for (int i = 0; i < pos; i++) {
			char c = s.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"' || c == '`') {
				quote = c;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			}
		}
		// Returning -1 inside a quote means callers that test for 0 never treat a quoted position
		// as top level.
		return quote != 0 ? -1 : depth;
	}
}
