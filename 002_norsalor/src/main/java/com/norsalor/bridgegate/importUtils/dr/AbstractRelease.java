package com.norsalor.bridgegate.importUtils.dr;

import java.io.Serializable;

/**
 * A release (version) of a document standard held in a repository, as listed by
 * IDocRepFactory.getReleases().
 */
public abstract class AbstractRelease implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Subclasses must implement all four getter and setter pairs, since this base keeps no state.
	 */
	public abstract String getReleaseUID();

	public abstract void setReleaseUID(String releaseUID);

	public abstract String getReleaseVersion();

	public abstract void setReleaseVersion(String releaseVersion);

	public abstract String getStandardID();

	public abstract void setStandardID(String standardID);

	public abstract String getReleaseParentDir();

	public abstract void setReleaseParentDir(String releaseParentDir);
}
