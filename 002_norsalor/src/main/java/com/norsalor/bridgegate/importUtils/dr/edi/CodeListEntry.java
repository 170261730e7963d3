package com.norsalor.bridgegate.importUtils.dr.edi;

import java.io.Serializable;

/**
 * One code allowed for an EDI data element, with its description.
 */
public class CodeListEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String value;
	private String description;

	/**
	 * Leaves value and description null until the setters are called.
	 */
	public CodeListEntry() {
	}

	public CodeListEntry(String value, String description) {
		this.value = value;
		this.description = description;
	}

	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	/** Value and description, as the two columns of a table row. */
	public String[] getArray() {
		// Value first, description second. A null field stays null in the array.
		return new String[] { value, description };
	}

	@Override
	public String toString() {
		// A null value or description prints as "null".
		return value + " - " + description;
	}
}
