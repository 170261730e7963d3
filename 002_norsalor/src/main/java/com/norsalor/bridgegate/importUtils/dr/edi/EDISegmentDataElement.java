/*
 * Mutable, serializable description of one data element of a segment, filled through setters. A
 * composite element keeps its components in compositeElements as further instances of this class,
 * so the structure nests as a tree.
 */
package com.norsalor.bridgegate.importUtils.dr.edi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A data element of a segment (or a component of a composite): its reference number, id, type,
 * length limits, requirement and repetitions, with the components of a composite element.
 */
public class EDISegmentDataElement implements Serializable {
	private static final long serialVersionUID = 1L;
	private String segmentID;
	private String releaseUID;
	private int refNo;
	private String dataElementID;
	private String requirement;
	private String name;
	private String type;
	private int minLength;
	/**
	 * maxLength is a long while minLength is an int, so a maximum above Integer.MAX_VALUE can be
	 * stored.
	 */
	private long maxLength;
	/**
	 * Starts at 1 rather than 0, so an element whose repetition is never set counts as occurring
	 * once.
	 */
	private int maxRepetition = 1;
	private String sequence;
	/**
	 * Starts as an empty list, so a new element has no components rather than null.
	 * setCompositeElements replaces the list, and getCompositeElements returns the list itself, so
	 * a caller that adds to it changes this element.
	 */
	private List<EDISegmentDataElement> compositeElements = new ArrayList<EDISegmentDataElement>();
	/**
	 * This flag is changed only through setHasChildren and is not computed from compositeElements.
	 * The two can disagree unless the caller keeps them in step.
	 */
	private boolean hasChildren;

	public String getSegmentID() { return segmentID; }
	public void setSegmentID(String segmentID) { this.segmentID = segmentID; }
	public String getReleaseUID() { return releaseUID; }
	public void setReleaseUID(String releaseUID) { this.releaseUID = releaseUID; }
	public int getRefNo() { return refNo; }
	public void setRefNo(int refNo) { this.refNo = refNo; }
	public String getDataElementID() { return dataElementID; }
	public void setDataElementID(String dataElementID) { this.dataElementID = dataElementID; }
	public String getRequirement() { return requirement; }
	public void setRequirement(String requirement) { this.requirement = requirement; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public int getMinLength() { return minLength; }
	public void setMinLength(int minLength) { this.minLength = minLength; }
	public long getMaxLength() { return maxLength; }
	public void setMaxLength(long maxLength) { this.maxLength = maxLength; }
	public int getMaxRepetition() { return maxRepetition; }
	public void setMaxRepetition(int maxRepetition) { this.maxRepetition = maxRepetition; }
	public String getSequence() { return sequence; }
	public void setSequence(String sequence) { this.sequence = sequence; }
	public List<EDISegmentDataElement> getCompositeElements() { return compositeElements; }
	public void setCompositeElements(List<EDISegmentDataElement> elements) { this.compositeElements = elements; }
	public boolean isHasChildren() { return hasChildren; }
	public void setHasChildren(boolean hasChildren) { this.hasChildren = hasChildren; }
}
