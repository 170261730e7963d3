package com.norsalor.bridgegate.gui.screen.save;

/**
 * A field of an inbound record (recordType, the record's parent path) whose map name changed.
 */
public class ChangedField {

	private final String recordType;
	/**
	 * Both names are stored as given: they may be equal or null.
	 */
	private final String oldMapName;
	private final String newMapName;

	public ChangedField(String recordType, String oldMapName, String newMapName) {
		this.recordType = recordType;
		this.oldMapName = oldMapName;
		this.newMapName = newMapName;
	}

	public String getRecordType() {
		return recordType;
	}

	public String getOldMapName() {
		return oldMapName;
	}

	public String getNewMapName() {
		return newMapName;
	}
}
