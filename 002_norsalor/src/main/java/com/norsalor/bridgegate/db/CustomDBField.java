package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.IRelation;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A database lookup in an outbound template. TYPE "QUERY" runs the query on the CONNECTION with
 * the IN arguments; a {ARG_NAME} in the query is bound as a statement parameter. The columns of
 * the current row (named by each OUT argument's ARG name) are the outbound values by map name;
 * as a loop source it steps through the rows.
 * TYPE "SEQUENCE" hands out the next number of the database counter kept per SEQUENCE attribute
 * NAME and IN argument ID (the schema's getNextSequence), so control numbers go on across runs; a
 * test run counts on the field alone, as the persisters leave the database alone in tests.
 * A cacheable lookup reuses its last result while its arguments do not change.
 */
public class CustomDBField extends TemplateItem implements IRelation, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	/**
	 * Group 1 is the text between the braces, which must hold at least one character; "{CUST_ID}"
	 * gives CUST_ID.
	 */
	private static final Pattern ARG = Pattern.compile("\\{([^}]+)\\}");

	private HashMap attribs = new HashMap();
	private Map<String, String> connectionAttribs = new HashMap<String, String>();
	private Map<String, String> sequenceAttribs = new HashMap<String, String>();
	private String queryString;
	private ArrayList inboundFieldList = new ArrayList();
	private ArrayList outboundFieldList = new ArrayList();
	private HashMap inboundArgMap = new HashMap();
	private HashMap<String, Object> outboundArgMap = new HashMap<String, Object>();
	private boolean header = false;
	/**
	 * Transient: after deserialization the session is null, and sequences then always come from
	 * the database.
	 */
	private transient boolean drawn = false;
	private String outboundParentString = "";
	private transient WFSession wfSession;
	private transient OutboundLoopProcessor outboundLoopProcessor;
	private HashMap<String, Object> lastArgs = null;
	private List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
	private int currentRow = 0;
	private Long sequenceValue = null;
	private final StringBuilder executionDetails = new StringBuilder();

	public void setAttribs(HashMap attribs) {
		// A null map becomes empty, so the name is set to null.
		this.attribs = attribs == null ? new HashMap() : attribs;
		setName((String) this.attribs.get("NAME"));
	}

	public HashMap getAttribs() { return attribs; }

	public String getType() {
		String type = (String) attribs.get("TYPE");
		// With no TYPE attribute the field is a QUERY.
		return type == null ? "QUERY" : type;
	}

	public void setType(String type) { attribs.put("TYPE", type); }

	@Override
	public void setName(String name) {
		super.setName(name);
		attribs.put("NAME", name);
	}

	/** The class named by the CLASS attribute, else the field's name: how warnings name the field. */
	public String getClassName() {
		String className = (String) attribs.get("CLASS");
		return className != null ? className : getName();
	}

	public String getDescription() { return (String) attribs.get("DESCRIPTION"); }
	public void setDescription(String description) { attribs.put("DESCRIPTION", description); }

	/**
	 * String.valueOf lets a missing value (which reads "null") or a Boolean be compared; case is
	 * ignored.
	 */
	public boolean isCacheable() { return "TRUE".equalsIgnoreCase(String.valueOf(attribs.get("IS_CACHEABLE"))); }
	public void setCacheable(boolean cacheable) { attribs.put("IS_CACHEABLE", cacheable ? "TRUE" : "FALSE"); }

	public boolean isSequence() { return "SEQUENCE".equals(getType()); }

	public boolean isDrawn() { return drawn; }
	public void setDrawn(boolean drawn) { this.drawn = drawn; }

	public Map<String, String> getConnectionAttribs() { return connectionAttribs; }
	public void setConnectionAttribs(Map<String, String> connectionAttribs) { this.connectionAttribs = connectionAttribs; }
	public Map<String, String> getSequenceAttribs() { return sequenceAttribs; }
	public void setSequenceAttribs(Map<String, String> sequenceAttribs) { this.sequenceAttribs = sequenceAttribs; }
	public String getQueryString() { return queryString; }
	public void setQueryString(String queryString) { this.queryString = queryString; }
	public ArrayList getInboundFieldList() { return inboundFieldList; }
	public void setInboundFieldList(ArrayList inboundFieldList) { this.inboundFieldList = inboundFieldList; }
	public ArrayList getOutboundFieldList() { return outboundFieldList; }
	public void setOutboundFieldList(ArrayList outboundFieldList) { this.outboundFieldList = outboundFieldList; }
	public HashMap getInboundArgMap() { return inboundArgMap; }
	public HashMap<String, Object> getOutboundArgMap() { return outboundArgMap; }
	public boolean isHeader() { return header; }
	public void setHeader(boolean header) { this.header = header; }
	public String getOutboundParentString() { return outboundParentString; }
	/**
	 * Never null: null becomes "".
	 */
	public void setOutboundParentString(String s) { this.outboundParentString = s == null ? "" : s; }
	public void setWfSession(WFSession wfSession) { this.wfSession = wfSession; }
	public void setOutboundLoopProcessor(OutboundLoopProcessor o) { this.outboundLoopProcessor = o; }

	/**
	 * Runs the lookup with the given IN argument values; the results are in getOutboundArgMap().
	 */
	public void execute(HashMap args, String wfItemId) throws Exception {
		HashMap<String, Object> current = new HashMap<String, Object>(args);
		// EXPANDED_QUERY is written back into args below. Left in, it would enter the bindings and
		// the cache key, and a repeat call with the same map would never match lastArgs.
		current.remove("EXPANDED_QUERY");
		if ("SEQUENCE".equals(getType())) {
			nextSequence(current);
			return;
		}
		// lastArgs is null before the first run, so the first call always queries. On a hit the
		// lookup restarts at row 0 without querying.
		if (isCacheable() && current.equals(lastArgs)) {
			showRow(0);
			return;
		}
		final List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		StringBuffer expanded = new StringBuffer();
		// Two matchers step through the same text together: m builds the statement with ? markers,
		// e the readable text. e.find() succeeds whenever m.find() does.
		Matcher m = ARG.matcher(queryString == null ? "" : queryString);
		Matcher e = ARG.matcher(queryString == null ? "" : queryString);
		while (m.find()) {
			e.find();
			// An argument missing from the map binds as null.
			Object value = current.get(m.group(1));
			params.add(value);
			m.appendReplacement(sql, "?");
			// quoteReplacement keeps $ and \ in values literal; a null value shows as "null".
			e.appendReplacement(expanded, Matcher.quoteReplacement(String.valueOf(value)));
		}
		m.appendTail(sql);
		e.appendTail(expanded);
		// The caller's own map receives the expanded query.
		args.put("EXPANDED_QUERY", expanded.toString());
		executionDetails.setLength(0);
		executionDetails.append(expanded);
		final String statement = sql.toString();
		// rows and lastArgs change only when the query succeeds. executionDetails already holds
		// the new text.
		rows = DBPool.with(connectionAttribs, wfSession, new ManagedConnection<List<HashMap<String, Object>>>() {
			@Override
			public List<HashMap<String, Object>> process(Connection conn) throws SQLException {
				try (PreparedStatement stmt = conn.prepareStatement(statement)) {
					for (int i = 0; i < params.size(); i++) {
						stmt.setObject(i + 1, params.get(i));
					}
					List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
					try (ResultSet rs = stmt.executeQuery()) {
						while (rs.next()) {
							HashMap<String, Object> values = new HashMap<String, Object>();
							for (Object o : outboundFieldList) {
								Field f = (Field) o;
								// The column is read by the OUT field's ARG name and stored under
								// its map name.
								values.put(f.getMapName(), rs.getObject(f.getArgName()));
							}
							result.add(values);
						}
					}
					return result;
				}
			}
		});
		// Set only after a successful query, so a failed run is never served from the cache.
		lastArgs = current;
		showRow(0);
	}

	/** Makes the row the current outbound values; past the last row all values are null. */
	private void showRow(int index) {
		currentRow = index;
		outboundArgMap.clear();
		// With no rows every map name is still present, with a null value.
		if (index < rows.size()) {
			outboundArgMap.putAll(rows.get(index));
		} else {
			for (Object o : outboundFieldList) {
				outboundArgMap.put(((Field) o).getMapName(), null);
			}
		}
	}

	/** A loop over the lookup runs only when it found rows. */
	@Override
	public boolean loopAtLeastOnce() {
		return !rows.isEmpty();
	}

	/** Steps to the next row and hands its values to the loop processor; false after the last. */
	@Override
	public boolean getNext(OutboundLoopProcessor oblp) throws BridgeGateException {
		// execute already shows row 0, so the first call moves to row 1.
		if (currentRow + 1 >= rows.size()) {
			return false;
		}
		showRow(currentRow + 1);
		if (oblp != null) {
			oblp.getPluginDataMap().putAll(outboundArgMap);
		}
		return true;
	}

	private void nextSequence(HashMap<String, Object> args) throws Exception {
		// E.g. NAME "INV" and ID 7 give "INV_7". No ID gives "INV_", and a null NAME becomes
		// "null".
		final String key = sequenceAttribs.get("NAME") + "_" + (args.get("ID") == null ? "" : args.get("ID"));
		if (wfSession != null && (wfSession.isTestWorkflow() || wfSession.isTestDBAccess())) {
			// a test run uses up no control numbers: it counts on this field alone
			sequenceValue = sequenceValue == null ? 1L : sequenceValue + 1;
		} else {
			sequenceValue = DBPool.with(new ManagedConnection<Long>() {
				@Override
				public Long process(Connection conn) throws SQLException {
					try (PreparedStatement stmt = conn.prepareStatement("SELECT getNextSequence(?)")) {
						stmt.setString(1, key);
						try (ResultSet rs = stmt.executeQuery()) {
							// The function is expected to return exactly one row.
							rs.next();
							return rs.getLong(1);
						}
					}
				}
			});
		}
		outboundArgMap.clear();
		for (Object o : outboundFieldList) {
			// Every OUT field receives the same number.
			outboundArgMap.put(((Field) o).getMapName(), sequenceValue);
		}
	}

	/** The last query run, with its argument values filled in. */
	public String getExecutionDetails() {
		return executionDetails.toString();
	}

	/** Releases the rows kept from the last lookup. */
	@Override
	public void close() {
		outboundArgMap.clear();
		rows = new ArrayList<HashMap<String, Object>>();
		currentRow = 0;
		lastArgs = null;
	}

	@Override
	public Object clone() {
		try {
			// The shallow copy shares attribs, the attribute maps and the field lists with the
			// original. Only the per-run state below is made fresh.
			CustomDBField copy = (CustomDBField) super.clone();
			copy.inboundArgMap = new HashMap(inboundArgMap);
			copy.outboundArgMap = new HashMap<String, Object>();
			copy.rows = new ArrayList<HashMap<String, Object>>();
			copy.currentRow = 0;
			copy.lastArgs = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "CustomDBField " + getName() + " (" + getType() + ")";
	}
}
