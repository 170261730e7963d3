package com.norsalor.email;

import java.io.Serializable;

/**
 * The outcome of sending or reading mail: success, a message and a return code ("200" when it
 * worked).
 */
public class EmailResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private final boolean positiveCompletion;
	private final String message;
	private final String returnCode;

	/** No mail handled yet. */
	public EmailResponse() {
		// Not positive, with an empty message and an empty return code.
		this(false, "", "");
	}

	public EmailResponse(boolean positiveCompletion, String message, String returnCode) {
		this.positiveCompletion = positiveCompletion;
		this.message = message;
		this.returnCode = returnCode;
	}

	public boolean isPositiveCompletion() { return positiveCompletion; }
	public String getMessage() { return message; }
	public String getReturnCode() { return returnCode; }

	@Override
	public String toString() {
		// Return code "200" with message "Sent" gives "200 Sent".
		return returnCode + " " + message;
	}
}
