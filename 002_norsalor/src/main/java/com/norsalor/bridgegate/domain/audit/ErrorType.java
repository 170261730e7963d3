package com.norsalor.bridgegate.domain.audit;

/**
 * The kinds of EDI validation error a workflow reports through its session variables
 * (FNCT_GRP_VAL_ERR, TRN_SET_VAL_ERR, SEG_VAL_ERR, ELEM_VAL_ERR). The value is the validation type
 * the EDI errors carry (FUNCGRP, TRANSSET, SEGMENT, ELEMENT).
 */
public enum ErrorType {
	FNCT_GRP_VAL_ERR("FUNCGRP"),
	TRN_SET_VAL_ERR("TRANSSET"),
	SEG_VAL_ERR("SEGMENT"),
	ELEM_VAL_ERR("ELEMENT");

	private final String value;

	ErrorType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** @return the type with the given name or value, or null when there is none */
	public static ErrorType fromString(String s) {
		for (ErrorType type : values()) {
			// Compares the constant name and the value, case-sensitively, so both "SEG_VAL_ERR"
			// and "SEGMENT" give SEG_VAL_ERR. A null argument matches nothing and gives null.
			if (type.name().equals(s) || type.value.equals(s)) {
				return type;
			}
		}
		return null;
	}
}
