package com.norsalor.bridgegate.importUtils.dr.hl7;

import java.io.Serializable;

/**
 * An HL7 data type (for example CE or XPN): its code and description.
 */
public class HL7DataTypes implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String dataTypeCode;
	private final String description;

	/**
	 * Both values are fixed once built.
	 */
	public HL7DataTypes(String dataTypeCode, String description) {
		this.dataTypeCode = dataTypeCode;
		this.description = description;
	}

	public String getDataTypeCode() { return dataTypeCode; }
	public String getDescription() { return description; }

	@Override
	public String toString() {
		// Shows only the code, for example "CE".
		return dataTypeCode;
	}
}
