package com.norsalor.bridgegate.importUtils.dr.hl7;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A segment in an HL7 message structure: its code, usage (R, O, ...), whether it starts or ends
 * a segment group, and its fields.
 */
public class HL7MsgStructIdSegments implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String segCode;
	private final String usage;
	private final boolean begOfGroup;
	private final boolean endOfGroup;
	private List<HL7SegmentDataElements> fields = new ArrayList<HL7SegmentDataElements>();

	public HL7MsgStructIdSegments(String segCode, String usage, boolean begOfGroup, boolean endOfGroup, List<HL7SegmentDataElements> fields) {
		this.segCode = segCode;
		this.usage = usage;
		this.begOfGroup = begOfGroup;
		this.endOfGroup = endOfGroup;
		// Null fields become an empty list, which is what group markers and structure rows read
		// without fields get.
		if (fields != null) {
			this.fields = fields;
		}
	}

	public String getSegCode() { return segCode; }
	public String getUsage() { return usage; }
	/**
	 * The accessor sets both flags from the first character of the code. A segment row has neither
	 * flag set.
	 */
	public boolean isBegOfGroup() { return begOfGroup; }
	public boolean isEndOfGroup() { return endOfGroup; }
	/**
	 * Returns the list itself, not a copy.
	 */
	public List<HL7SegmentDataElements> getFields() { return fields; }

	@Override
	public String toString() {
		return segCode;
	}
}
