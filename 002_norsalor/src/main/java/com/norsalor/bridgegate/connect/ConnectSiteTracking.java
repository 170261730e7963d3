/*
 * Holds one tracking row of a site. siteID, the timestamp and transID are fixed at construction. A
 * map from column label to text value can be filled in place or replaced whole.
 */
package com.norsalor.bridgegate.connect;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * One row of the connect tracking table of a site: its columns by label, as text.
 */
public class ConnectSiteTracking implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long siteID;
	private final Timestamp bgTimestamp;
	private final long transID;
	private Map<String, String> tableData = new HashMap<String, String>();

	public ConnectSiteTracking(long siteID, Timestamp bgTimestamp) {
		// Sets transID to -1, marking a row built without a transaction id.
		this(siteID, bgTimestamp, -1L);
	}

	public ConnectSiteTracking(long siteID, Timestamp bgTimestamp, long transID) {
		this.siteID = siteID;
		this.bgTimestamp = bgTimestamp;
		this.transID = transID;
	}

	public long getSiteID() { return siteID; }
	public Timestamp getBgTimestamp() { return bgTimestamp; }
	public long getTransID() { return transID; }
	public Map<String, String> getTableData() { return tableData; }
	/**
	 * Replaces the map by reference; passing null makes getTableData return null.
	 */
	public void setTableData(Map<String, String> tableData) { this.tableData = tableData; }
}
