/*
 * Holds the id and name of an error handler, read from an attribute map, and shows the name as its
 * text form.
 */
package com.norsalor.bridgegate;

import java.util.HashMap;

public class ErrorCondition extends Condition {
	private static final long serialVersionUID = 1L;
	private String errorHandlerId = ""; //$NON-NLS-1$
	private String errorHandlerName = ""; //$NON-NLS-1$
	
	/**
	 * Missing keys give null, which replaces the empty-string defaults.
	 */
	public ErrorCondition(HashMap<String, String> attribs) {
		errorHandlerId = attribs.get("ERROR_HANDLER_ID"); //$NON-NLS-1$
		errorHandlerName = attribs.get("ERROR_HANDLER_NAME"); //$NON-NLS-1$
	}

	public String getErrorHandlerId() {
		return errorHandlerId;
	}

	public String getErrorHandlerName() {
		return errorHandlerName;
	}

	public void setErrorHandlerId(String string) {
		errorHandlerId = string;
	}

	public void setErrorHandlerName(String string) {
		errorHandlerName = string;
	}

	public String toString() {
		return errorHandlerName;
	}
	
} // ErrorCondition
