/*
 * Mutable, serializable holder for the identifying values of one transaction set, filled through
 * its setters. The setters do no checks, so a field stays null until it is set. Equality is
 * identity, because equals and hashCode are not overridden.
 */
package com.norsalor.bridgegate.importUtils.dr.edi;

import java.io.Serializable;

/**
 * A transaction set (message) of an EDI release: its id, name, functional group and version.
 */
public class EDIMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The same pair of identifying fields, trxSetID and releaseUID, also appears on
	 * EDIMessageSegment.
	 */
	private String trxSetID;
	private String releaseUID;
	private String name;
	private String functGroupId;
	private String verRelIndustryId;

	public String getTrxSetID() { return trxSetID; }
	public void setTrxSetID(String trxSetID) { this.trxSetID = trxSetID; }
	public String getReleaseUID() { return releaseUID; }
	public void setReleaseUID(String releaseUID) { this.releaseUID = releaseUID; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getFunctGroupId() { return functGroupId; }
	public void setFunctGroupId(String functGroupId) { this.functGroupId = functGroupId; }
	public String getVerRelIndustryId() { return verRelIndustryId; }
	public void setVerRelIndustryId(String verRelIndustryId) { this.verRelIndustryId = verRelIndustryId; }
}
