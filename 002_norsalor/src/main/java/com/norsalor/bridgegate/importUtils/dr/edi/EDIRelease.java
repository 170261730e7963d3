/*
 * Holds one EDI release's identifiers and location. getReleases in EDIDocRepFactory fills the UID
 * and version, both set to the version string, together with the path and parent directory. The
 * standard ID is only set through the three-argument constructor or its setter.
 */
package com.norsalor.bridgegate.importUtils.dr.edi;

import com.norsalor.bridgegate.importUtils.dr.AbstractRelease;

public class EDIRelease extends AbstractRelease {

	private String releaseUID;
	private String releaseVersion;
	private String standardID;
	/**
	 * Full repository path matched for this release; null if none matched.
	 */
	private String path;
	private String releaseParentDir;
	
	public EDIRelease() {
	}
	
	/**
	 * Leaves path and releaseParentDir null.
	 */
	public EDIRelease(String releaseUID, String releaseVersion, String standardID) {
		super();
		this.releaseUID = releaseUID;
		this.releaseVersion = releaseVersion;
		this.standardID = standardID;
	}

	@Override
	public String getReleaseUID() {
		return releaseUID;
	}
	
	@Override
	public void setReleaseUID(String releaseUID) {
		this.releaseUID = releaseUID;
	}
	
	@Override
	public String getReleaseVersion() {
		return releaseVersion;
	}
	
	@Override
	public void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}
	
	@Override
	public String getStandardID() {
		return standardID;
	}
	
	@Override
	public void setStandardID(String standardID) {
		this.standardID = standardID;
	}

	@Override
	public String getReleaseParentDir() {
		return releaseParentDir;
	}

	@Override
	public void setReleaseParentDir(String releaseParentDir) {
		this.releaseParentDir = releaseParentDir;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
}
