package com.norsalor.bridgegate.db.validation;

/**
 * The level an EDI validation error is reported at in an acknowledgement.
 */
public enum EDIErrorLevel {
	/**
	 * The names are stored as valType strings and matched in EDIErrorContainer, so renaming one
	 * changes where errors are filed.
	 */
	ELEMENT, SEGMENT, TRANSSET, FUNCGRP
}
