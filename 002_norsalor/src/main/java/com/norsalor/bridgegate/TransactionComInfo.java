/*
 * Holds one communication of a transaction, its inbound or outbound side. It keeps the adapter
 * settings, the adapter type, record size, total time, an error message and status messages that
 * build up over time. The two constructors handle a new communication and a row read back; both go
 * through the first one, so the settings map is never null.
 */
package com.norsalor.bridgegate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One communication of a transaction: the adapter used for the inbound (IN) or outbound (OUT)
 * side, with its settings, record size, time and messages (a bg_transaction_com row).
 */
public class TransactionComInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Expected values of type; the constructors do not check them.
	 */
	public static final String IN = "IN";
	public static final String OUT = "OUT";

	private String id;
	private String transId;
	private String type;
	/**
	 * Its values are read as strings, so the value under ADAPTER_TYPE must be a String.
	 */
	private Map<String, String> adapterAttributes;
	private String adapterType;
	private long recordSize;
	private long totalTime;
	private StringBuilder statusMessage = new StringBuilder();
	private String errorMessage;

	public TransactionComInfo(String transId, String type, Map adapterAttributes) {
		this.transId = transId;
		this.type = type;
		// A null map becomes an empty one, which leaves adapterType null.
		this.adapterAttributes = adapterAttributes == null ? new HashMap<String, String>() : adapterAttributes;
		this.adapterType = this.adapterAttributes.get("ADAPTER_TYPE");
	}

	/** A row read back from the database. */
	public TransactionComInfo(String id, String transId, String type, String errorMessage, String statusMessage,
			Map adapterAttributes, String adapterType, long recordSize, long totalTime) {
		this(transId, type, adapterAttributes);
		this.id = id;
		this.errorMessage = errorMessage;
		if (statusMessage != null) {
			this.statusMessage.append(statusMessage);
		}
		// The stored adapter type replaces the one taken from the settings, so the two may differ.
		this.adapterType = adapterType;
		this.recordSize = recordSize;
		this.totalTime = totalTime;
	}

	public String getId() { return id; }
	public String getTransId() { return transId; }
	public void setTransId(String transId) { this.transId = transId; }
	public String getType() { return type; }
	/**
	 * Returns the map itself, not a copy.
	 */
	public Map<String, String> getAdapterAttributes() { return adapterAttributes; }
	public String getAdapterType() { return adapterType; }

	/** Replaces the adapter settings; the adapter type follows their ADAPTER_TYPE. */
	public void setAdapterAttributes(Map adapterAttributes) {
		this.adapterAttributes = adapterAttributes == null ? new HashMap<String, String>() : adapterAttributes;
		this.adapterType = this.adapterAttributes.get("ADAPTER_TYPE");
	}
	public long getRecordSize() { return recordSize; }
	public void setRecordSize(long recordSize) { this.recordSize = recordSize; }
	public long getTotalTime() { return totalTime; }
	public void setTotalTime(long totalTime) { this.totalTime = totalTime; }
	/**
	 * Gives "" when no message was added.
	 */
	public String getStatusMessage() { return statusMessage.toString(); }
	public String getErrorMessage() { return errorMessage; }
	public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }

	/** Appends a message, one per line. */
	public void addStatusMessage(String msg) {
		// The newline goes only between messages, so adding "a" and then "b" gives "a\nb". A null
		// message appends the text "null".
		if (statusMessage.length() > 0) {
			statusMessage.append('\n');
		}
		statusMessage.append(msg);
	}
}
