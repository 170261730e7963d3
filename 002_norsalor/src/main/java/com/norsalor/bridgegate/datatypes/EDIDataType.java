package com.norsalor.bridgegate.datatypes;

/**
 * EDI X12 data: segments of elements separated by the delimiters of the interchange.
 */
public class EDIDataType extends DataType {
	private static final long serialVersionUID = 1L;

	public EDIDataType() {
		super("EDI");
		// Element separator '*' and segment terminator '~'.
		fieldDelimiter = "*";
		recordDelimiter = "~";
	}
}
