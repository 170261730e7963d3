/*
 * Mutable, serializable record of one segment's place in a transaction set, filled through setters
 * and read back through getters. clone gives a field-by-field copy, so the copy can be changed
 * without touching the original. toString shows only the segment id.
 */
package com.norsalor.bridgegate.importUtils.dr.edi;

import java.io.Serializable;

/**
 * A segment as used in a transaction set: its position, area, requirement, maximum use and the
 * loop it starts or belongs to.
 */
public class EDIMessageSegment implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private String trxSetID;
	private String releaseUID;
	private String area;
	private String posNo;
	private String segmentID;
	private String requirement;
	/**
	 * maxUse and loopLevel are primitive ints, so they read 0 until they are set, while the String
	 * fields start as null.
	 */
	private int maxUse;
	private int loopLevel;
	private String startsLoopID;
	private String name;
	private String sequence;

	public String getTrxSetID() { return trxSetID; }
	public void setTrxSetID(String trxSetID) { this.trxSetID = trxSetID; }
	public String getReleaseUID() { return releaseUID; }
	public void setReleaseUID(String releaseUID) { this.releaseUID = releaseUID; }
	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }
	public String getPosNo() { return posNo; }
	public void setPosNo(String posNo) { this.posNo = posNo; }
	public String getSegmentID() { return segmentID; }
	public void setSegmentID(String segmentID) { this.segmentID = segmentID; }
	public String getRequirement() { return requirement; }
	public void setRequirement(String requirement) { this.requirement = requirement; }
	public int getMaxUse() { return maxUse; }
	public void setMaxUse(int maxUse) { this.maxUse = maxUse; }
	public int getLoopLevel() { return loopLevel; }
	public void setLoopLevel(int loopLevel) { this.loopLevel = loopLevel; }
	public String getStartsLoopID() { return startsLoopID; }
	public void setStartsLoopID(String startsLoopID) { this.startsLoopID = startsLoopID; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSequence() { return sequence; }
	public void setSequence(String sequence) { this.sequence = sequence; }

	/**
	 * super.clone copies every field as it is. All fields are Strings or ints, so the copy shares
	 * no mutable state with the original.
	 */
	@Override
	public EDIMessageSegment clone() {
		try {
			return (EDIMessageSegment) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return segmentID;
	}
}
