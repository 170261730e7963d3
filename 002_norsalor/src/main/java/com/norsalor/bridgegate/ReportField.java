/*
 * Immutable record of one value reported to a data depot field. The value is turned into text
 * once, in the constructor, and every field is fixed from then on.
 */
package com.norsalor.bridgegate;

/**
 * One value reported to a data depot field, from the inbound side or from an outbound
 * (named by its id).
 */
public class ReportField {
	private final String recordType;
	private final String reportDataDepot;
	private final String reportFieldName;
	private final String value;
	private final boolean inboundField;
	/**
	 * Set by the caller alongside inboundField; the constructor does not check whether the two
	 * agree.
	 */
	private final String outboundID;

	public ReportField(String recordType, String reportDataDepot, String reportFieldName, Object value,
			boolean inboundField, String outboundID) {
		this.recordType = recordType;
		this.reportDataDepot = reportDataDepot;
		this.reportFieldName = reportFieldName;
		// toString runs here, so later changes to the passed object do not reach the stored text;
		// a null value stays null rather than becoming "null".
		this.value = value == null ? null : value.toString();
		this.inboundField = inboundField;
		this.outboundID = outboundID;
	}

	public String getRecordType() { return recordType; }
	public String getReportDataDepot() { return reportDataDepot; }
	public String getReportFieldName() { return reportFieldName; }
	public String getValue() { return value; }
	public boolean isInboundField() { return inboundField; }
	public String getOutboundID() { return outboundID; }
}
