package com.norsalor.bridgegate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A QUERY_LINK of a database record: the column TABLE_NAME.FIELD_NAME is compared (COMPARATOR,
 * "=" by default) with VALUE, or when VALUE is empty with the field MAPNAME of record RECORD_TYPE
 * of the current relation; QUOTE_DATA quotes the value.
 */
public class QueryLink implements Serializable {
	private static final long serialVersionUID = 1L;
	private final HashMap attribs;

	public QueryLink(Map attribs) {
		// The map is copied, so later changes to the caller's map do not reach this link and the
		// setters do not change the caller's map.
		this.attribs = new HashMap(attribs);
	}

	public HashMap getAttribs() { return attribs; }
	/**
	 * These getters cast the value; a value that is not a String under these keys throws
	 * ClassCastException.
	 */
	public String getTableName() { return (String) attribs.get("TABLE_NAME"); }
	public String getFieldName() { return (String) attribs.get("FIELD_NAME"); }
	public String getMapName() { return (String) attribs.get("MAPNAME"); }
	public String getRecordType() { return (String) attribs.get("RECORD_TYPE"); }
	public String getValue() { return (String) attribs.get("VALUE"); }

	public String getComparator() {
		String c = (String) attribs.get("COMPARATOR");
		// Null and empty both mean "=".
		return c == null || c.isEmpty() ? "=" : c;
	}

	public void setTableName(String s) { attribs.put("TABLE_NAME", s); }
	public void setFieldName(String s) { attribs.put("FIELD_NAME", s); }
	public void setMapName(String s) { attribs.put("MAPNAME", s); }
	public void setRecordType(String s) { attribs.put("RECORD_TYPE", s); }
	public void setValue(String s) { attribs.put("VALUE", s); }
	public void setComparator(String s) { attribs.put("COMPARATOR", s); }
	/**
	 * Stored as text so that it fits the attribute map.
	 */
	public void setQuoteData(boolean b) { attribs.put("QUOTE_DATA", b ? "TRUE" : "FALSE"); }

	public boolean getQuoteData() {
		// Any case of "TRUE" counts as true; a missing key or any other text counts as false.
		return "TRUE".equalsIgnoreCase((String) attribs.get("QUOTE_DATA"));
	}
}
