package com.norsalor.bridgegate.importUtils.dr.hl7;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A field of an HL7 segment as the repository defines it: the data element it holds, whether it
 * repeats and its requirement code (R, O, C, ...).
 */
public class HL7SegmentDataElements implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An HL7 data element: description, data structure (data type), maximum length and, for
	 * composite types, its components.
	 */
	public static class DataElement implements Serializable {
		private static final long serialVersionUID = 1L;

		/** True when the data structure has components. */
		public boolean hasChildren;
		private String description;
		private String dataStructure;
		private int length;
		private List<HL7DataStructureComponents> components = new ArrayList<HL7DataStructureComponents>();

		public DataElement(String description, String dataStructure, int length, List<HL7DataStructureComponents> components) {
			this.description = description;
			this.dataStructure = dataStructure;
			this.length = length;
			// Null components become an empty list.
			if (components != null) {
				this.components = components;
			}
			// Computed once at construction and held in a public field, so later changes to the
			// list do not update it.
			this.hasChildren = !this.components.isEmpty();
		}

		public String getDescription() { return description; }
		public String getDataStructure() { return dataStructure; }
		public int getLength() { return length; }
		/**
		 * Returns the list itself, not a copy.
		 */
		public List<HL7DataStructureComponents> getComponents() { return components; }
	}

	private final DataElement dataElement;
	private final boolean repetitional;
	private final String reqOpt;

	public HL7SegmentDataElements(DataElement dataElement, boolean repetitional, String reqOpt) {
		this.dataElement = dataElement;
		// True only when the repository marked the field as repeating.
		this.repetitional = repetitional;
		this.reqOpt = reqOpt;
	}

	public DataElement getDataElement() { return dataElement; }
	public boolean getRepetitional() { return repetitional; }
	public String getReqOpt() { return reqOpt; }
}
