package com.norsalor.bridgegate;

/**
 * Checks on text entered for accounts and addresses.
 */
public final class TextFormatter {
	private TextFormatter() {
	}

	/**
	 * A plausible e-mail address: more than three characters with an "@", a "." and at least two
	 * characters after the last ".".
	 */
	public static boolean isValidEmail(String s) {
		return s != null && s.trim().length() > 3 && s.indexOf('@') > -1 && s.indexOf('.') > -1
				&& s.lastIndexOf('.') + 3 <= s.length();
	}
}
