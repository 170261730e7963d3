/*
 * Holds one HL7 release for the repository as a plain bean. The one-argument constructor copies
 * the version string into both the HL7 version and the release UID, so the two start equal until a
 * setter changes one. The standard ID starts as "HL7", and the parent directory stays null until
 * it is set.
 */
package com.norsalor.bridgegate.importUtils.dr.hl7;

import com.norsalor.bridgegate.importUtils.dr.AbstractRelease;

/**
 * An HL7 version available in the document repository (for example "25" for HL7 2.5).
 */
public class HL7Versions extends AbstractRelease {
	private static final long serialVersionUID = 1L;

	private String hl7Version;
	private String releaseUID;
	private String standardID = "HL7";
	private String releaseParentDir;

	public HL7Versions() {
	}

	public HL7Versions(String hl7Version) {
		this.hl7Version = hl7Version;
		this.releaseUID = hl7Version;
	}

	public String getHl7Version() { return hl7Version; }
	public void setHl7Version(String hl7Version) { this.hl7Version = hl7Version; }

	@Override public String getReleaseUID() { return releaseUID; }
	@Override public void setReleaseUID(String releaseUID) { this.releaseUID = releaseUID; }
	@Override public String getReleaseVersion() { return hl7Version; }
	/**
	 * The release version and the HL7 version are the same field, so setting either one changes
	 * what both getters return.
	 */
	@Override public void setReleaseVersion(String releaseVersion) { this.hl7Version = releaseVersion; }
	@Override public String getStandardID() { return standardID; }
	@Override public void setStandardID(String standardID) { this.standardID = standardID; }
	@Override public String getReleaseParentDir() { return releaseParentDir; }
	@Override public void setReleaseParentDir(String releaseParentDir) { this.releaseParentDir = releaseParentDir; }
}
