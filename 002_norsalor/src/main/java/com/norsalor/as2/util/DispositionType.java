/*
 * Holds the five parts of an MDN disposition as immutable strings, parses them from header text
 * and writes them back in the same layout. parseDisposition splits once at the first ";" and then
 * once at "/" on each side, and takes the description from after the first colon of the second
 * half. toString rebuilds that text and skips absent parts, and isWarning looks only at the status
 * modifier.
 */
package com.norsalor.as2.util;

import java.io.Serializable;

/**
 * The disposition an MDN reports, as in "automatic-action/MDN-sent-automatically;
 * processed/error: decryption-failed": action, MDN action, status, status modifier and
 * description.
 */
public class DispositionType implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String action;
	private final String mdnAction;
	private final String status;
	private final String statusModifier;
	private final String statusDescription;

	public DispositionType(String action, String mdnAction, String status, String statusModifier, String statusDescription) {
		this.action = action;
		this.mdnAction = mdnAction;
		this.status = status;
		this.statusModifier = statusModifier;
		this.statusDescription = statusDescription;
	}

	/** Reads a disposition; parts that are missing stay null. */
	public static DispositionType parseDisposition(String disposition) {
		// The limit of 2 keeps any later semicolon in the second half. For
		// "automatic-action/MDN-sent-automatically; processed/error: decryption-failed" the halves
		// are the mode text and " processed/error: decryption-failed". The disposition must not be
		// null.
		String[] halves = disposition.split(";", 2);
		String[] mode = halves[0].trim().split("/", 2);
		String status = null;
		String modifier = null;
		String description = null;
		if (halves.length > 1) {
			String rest = halves[1].trim();
			// The description is everything after the first colon, so "processed/error:
			// decryption-failed" gives the description "decryption-failed", the status "processed"
			// and the modifier "error".
			int colon = rest.indexOf(':');
			if (colon >= 0) {
				description = rest.substring(colon + 1).trim();
				rest = rest.substring(0, colon).trim();
			}
			String[] st = rest.split("/", 2);
			status = st[0].trim();
			modifier = st.length > 1 ? st[1].trim() : null;
		}
		return new DispositionType(mode[0].trim(), mode.length > 1 ? mode[1].trim() : null, status, modifier, description);
	}

	public String getAction() { return action; }
	public String getMdnAction() { return mdnAction; }
	public String getStatus() { return status; }
	public String getStatusModifier() { return statusModifier; }
	public String getStatusDescription() { return statusDescription; }

	/** Warnings and errors are reported by the status modifier. */
	public boolean isWarning() {
		// The check ignores case, so "Warning" matches and "error" gives false.
		return statusModifier != null && statusModifier.toLowerCase().startsWith("warning");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(action);
		if (mdnAction != null) {
			sb.append('/').append(mdnAction);
		}
		// A description is only written when a status is present, which matches how
		// parseDisposition fills them.
		if (status != null) {
			sb.append("; ").append(status);
			if (statusModifier != null) {
				sb.append('/').append(statusModifier);
			}
			if (statusDescription != null) {
				sb.append(": ").append(statusDescription);
			}
		}
		return sb.toString();
	}
}
