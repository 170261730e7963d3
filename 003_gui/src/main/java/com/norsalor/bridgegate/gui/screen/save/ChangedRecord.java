package com.norsalor.bridgegate.gui.screen.save;

/**
 * A record of an inbound template renamed from oldName to newName.
 */
public class ChangedRecord {

	private final String oldName;
	private final String newName;

	/**
	 * Stored as given, with no check that the names differ or are non-null.
	 */
	public ChangedRecord(String oldName, String newName) {
		this.oldName = oldName;
		this.newName = newName;
	}

	public String getOldName() {
		return oldName;
	}

	public String getNewName() {
		return newName;
	}
}
