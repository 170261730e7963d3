package com.norsalor.bridgegate.template;

/**
 * An EDI composite element of a template (inbound FieldGroup or outbound FieldGroupLoop).
 */
public interface IEDIFieldGroup {
	/**
	 * Shared by inbound and outbound composites, so callers need not know the direction.
	 */
	String getName();

	String getElementId();

	String getReferenceNumber();
}
