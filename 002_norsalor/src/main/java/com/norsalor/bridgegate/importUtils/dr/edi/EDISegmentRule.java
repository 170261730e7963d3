package com.norsalor.bridgegate.importUtils.dr.edi;

import java.io.Serializable;

/**
 * A rule between the elements of a segment or composite (for example a paired or conditional rule), as text.
 */
public class EDISegmentRule implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This is 0 until set.
	 */
	private int segmentRuleUID;
	private String segmentID;
	private String releaseUID;
	/**
	 * The rule is kept as plain text and is not parsed here. There is no equals, so rules are
	 * compared by identity.
	 */
	private String ruleText;

	public int getSegmentRuleUID() { return segmentRuleUID; }
	public void setSegmentRuleUID(int segmentRuleUID) { this.segmentRuleUID = segmentRuleUID; }
	public String getSegmentID() { return segmentID; }
	public void setSegmentID(String segmentID) { this.segmentID = segmentID; }
	public String getReleaseUID() { return releaseUID; }
	public void setReleaseUID(String releaseUID) { this.releaseUID = releaseUID; }
	public String getRuleText() { return ruleText; }
	public void setRuleText(String ruleText) { this.ruleText = ruleText; }
}
