package com.norsalor.bridgegate.sort;

/**
 * A SORTKEY of an outbound loop: the field (record type and map name) whose value orders the loop
 * instances, how the values compare (DATATYPE) and the direction (ORDER).
 */
public class SortKey {

	/**
	 * ORDER values; any value other than DESCENDING sorts ascending.
	 */
	public static final int ASCENDING = 0;
	public static final int DESCENDING = 1;

	private final String fileType;
	private String mapName;
	private String recordType;
	private String dataType;
	private int order = ASCENDING;

	/**
	 * Only fileType is fixed; the other fields are filled in after construction.
	 */
	public SortKey(String fileType) {
		this.fileType = fileType;
	}

	public String getFileType() { return fileType; }
	public String getMapName() { return mapName; }
	public void setMapName(String mapName) { this.mapName = mapName; }
	public String getRecordType() { return recordType; }
	public void setRecordType(String recordType) { this.recordType = recordType; }
	public String getDataType() { return dataType; }
	public void setDataType(String dataType) { this.dataType = dataType; }
	public int getOrder() { return order; }
	public void setOrder(int order) { this.order = order; }

	public boolean isDescending() {
		return order == DESCENDING;
	}
}
