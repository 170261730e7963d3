package com.norsalor.bridgegate.datatypes;

import com.norsalor.bridgegate.Field;

/**
 * XML output: createLoop opens a start tag that attributes may follow, closeField ends it and
 * closeLoop writes the end tag.
 */
public class XMLDataType extends DataType {
	private static final long serialVersionUID = 1L;

	public XMLDataType() {
		super("XML");
		fieldDelimiter = "";
		recordDelimiter = "";
	}

	@Override
	public String createLoop(String elementName, Field field) {
		// The tag is left open ("<Order") so attributes can follow before closeField writes '>'.
		// An empty name writes nothing.
		return elementName == null || elementName.isEmpty() ? "" : "<" + elementName;
	}

	@Override
	public String closeField(String elementName, Field field) {
		return elementName == null || elementName.isEmpty() ? "" : ">";
	}

	@Override
	public String closeLoop(String elementName, Field field) {
		// An empty name gives no end tag, to match createLoop.
		return elementName == null || elementName.isEmpty() ? "" : "</" + elementName + ">";
	}
}
