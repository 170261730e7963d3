package com.norsalor.bridgegate.events;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the events published on BridgeGate topics: a type code (bit flags defined by each
 * subclass), a detail text, a timestamp, one data object and named data values.
 */
public abstract class BridgeGateEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;
	public String detail;
	public Date timestamp;
	/**
	 * data is a plain Object, not required to be Serializable. Serializing an event that holds a
	 * non-serializable object fails.
	 */
	public Object data;
	/**
	 * Every value in dataMap must be Serializable so the whole event can be serialized. The map
	 * starts empty.
	 */
	public Map<String, Serializable> dataMap = new HashMap<String, Serializable>();

	public BridgeGateEvent() {
	}

	public BridgeGateEvent(int type, String detail, Date timestamp) {
		this.type = type;
		this.detail = detail;
		this.timestamp = timestamp;
	}

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getDetail() { return detail; }
	public void setDetail(String detail) { this.detail = detail; }
	public Date getTimestamp() { return timestamp; }
	public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }
	public Object getData() { return data; }
	public void setData(Object data) { this.data = data; }

	public Serializable getData(String key) {
		return dataMap.get(key);
	}

	/**
	 * This overload writes the named map. setData(Object) replaces the single data object, and the
	 * arguments decide which one runs.
	 */
	public void setData(String key, Serializable value) {
		dataMap.put(key, value);
	}

	public Map<String, Serializable> getDataMap() {
		return dataMap;
	}

	@Override
	public String toString() {
		// For example, type 3 with detail "x" gives "3-x-" followed by the Date text, or "null"
		// when there is no timestamp.
		return type + "-" + detail + "-" + timestamp;
	}
}
