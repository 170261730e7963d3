/*
 * Mutable, serializable record of a standard's id, description and responsible agency code, set
 * and read through plain accessors with no validation. Each field is null until its setter is
 * called, and equals is not overridden.
 */
package com.norsalor.bridgegate.importUtils.dr.edi;

import java.io.Serializable;

/**
 * An EDI standard (for example X12) and the agency responsible for it.
 */
public class EDIStandard implements Serializable {
	private static final long serialVersionUID = 1L;
	private String standardID;
	private String description;
	private String responsibleAgencyCode;

	public String getStandardID() { return standardID; }
	public void setStandardID(String standardID) { this.standardID = standardID; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getResponsibleAgencyCode() { return responsibleAgencyCode; }
	public void setResponsibleAgencyCode(String responsibleAgencyCode) { this.responsibleAgencyCode = responsibleAgencyCode; }
}
