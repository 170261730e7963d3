/*
 * Immutable, serializable pair of an HL7 message type code and its description. toString returns
 * only the code, so any list or tree that displays an instance shows the bare type.
 */
package com.norsalor.bridgegate.importUtils.dr.hl7;

import java.io.Serializable;

/**
 * An HL7 message type (for example ADT) with its description.
 */
public class HL7MessageTypes implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String messageType;
	private final String description;

	public HL7MessageTypes(String messageType, String description) {
		this.messageType = messageType;
		this.description = description;
	}

	public String getMessageType() { return messageType; }
	public String getDescription() { return description; }

	@Override
	public String toString() {
		return messageType;
	}
}
