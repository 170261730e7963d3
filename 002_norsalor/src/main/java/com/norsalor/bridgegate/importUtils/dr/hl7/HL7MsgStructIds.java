/*
 * Immutable, serializable pair of a message structure id and its description.
 * buildMsgTypeImportTree places each one under a message type when the id starts with that type
 * followed by an underscore.
 */
package com.norsalor.bridgegate.importUtils.dr.hl7;

import java.io.Serializable;

/**
 * An HL7 message structure id (for example ADT_A01) with its description.
 */
public class HL7MsgStructIds implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String messageStructure;
	private final String description;

	public HL7MsgStructIds(String messageStructure, String description) {
		this.messageStructure = messageStructure;
		this.description = description;
	}

	public String getMessageStructure() { return messageStructure; }
	public String getDescription() { return description; }

	@Override
	public String toString() {
		return messageStructure;
	}
}
