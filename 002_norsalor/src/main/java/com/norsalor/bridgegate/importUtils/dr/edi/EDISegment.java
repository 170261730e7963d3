/*
 * Mutable, serializable pair of a segment id and its name within a release, set and read through
 * plain accessors with no checks; every field is null until set.
 */
package com.norsalor.bridgegate.importUtils.dr.edi;

import java.io.Serializable;

/**
 * A segment defined by an EDI release: its id and name.
 */
public class EDISegment implements Serializable {
	private static final long serialVersionUID = 1L;
	private String segmentID;
	private String releaseUID;
	private String name;

	public String getSegmentID() { return segmentID; }
	public void setSegmentID(String segmentID) { this.segmentID = segmentID; }
	public String getReleaseUID() { return releaseUID; }
	public void setReleaseUID(String releaseUID) { this.releaseUID = releaseUID; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
