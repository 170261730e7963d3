package com.norsalor.bridgegate.validator;

/**
 * Data did not pass validation against its template or standard.
 */
public class ValidationException extends Exception {
	/**
	 * A fixed value, so serialized instances match across builds that have the same fields.
	 */
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
