package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.util.UID;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One field (column) of a DataDepot: its id, name and data type (e.g. ALPHA).
 */
public class DataDepotField implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String fieldName;
	private String dataType;

	/** A new field gets a new unique id, the UID its row in the depot's field table is stored under. */
	public DataDepotField() {
		this.id = UID.getUID();
	}

	public DataDepotField(String fieldName, String dataType) {
		this();
		this.fieldName = fieldName;
		this.dataType = dataType;
	}

	/**
	 * Keeps the source's id instead of generating one, so the copy stands for the same stored
	 * field.
	 */
	public DataDepotField(DataDepotField copyFrom) {
		this.id = copyFrom.id;
		this.fieldName = copyFrom.fieldName;
		this.dataType = copyFrom.dataType;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getFieldName() { return fieldName; }
	public void setFieldName(String fieldName) { this.fieldName = fieldName; }
	public String getDataType() { return dataType; }
	public void setDataType(String dataType) { this.dataType = dataType; }

	@Override
	public String toString() {
		return fieldName;
	}

	/** Orders fields by name, ignoring case; null names sort first. */
	public static class CASE_INSENSITIVE_COMPARE implements Comparator<DataDepotField>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(DataDepotField a, DataDepotField b) {
			// A null name compares equal to an empty one.
			String x = a.getFieldName() == null ? "" : a.getFieldName();
			String y = b.getFieldName() == null ? "" : b.getFieldName();
			return x.compareToIgnoreCase(y);
		}
	}
}
