package com.norsalor.bridgegate.db;

import java.io.Serializable;

/**
 * One condition of a tracking report tab's basic filter: a report field, an operator and a value.
 */
public class TrackingReportBasicFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fieldName;
	private String operator;
	private String value;

	/**
	 * Leaves all three fields null until the setters run.
	 */
	public TrackingReportBasicFilter() {
	}

	/**
	 * The parts are stored as given; nothing here checks the field name or the operator.
	 */
	public TrackingReportBasicFilter(String fieldName, String operator, String value) {
		this.fieldName = fieldName;
		this.operator = operator;
		this.value = value;
	}

	public String getFieldName() { return fieldName; }
	public void setFieldName(String fieldName) { this.fieldName = fieldName; }
	public String getOperator() { return operator; }
	public void setOperator(String operator) { this.operator = operator; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
