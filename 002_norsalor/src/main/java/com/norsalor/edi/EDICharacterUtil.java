package com.norsalor.edi;

/**
 * @noextend This class is not intended to be subclassed by clients.
 */
public final class EDICharacterUtil {
	/**
	 * Private constructor so this holder of static helpers cannot be instantiated.
	 */
	private EDICharacterUtil() {
	}

	/**
	 * True for digits and upper or lower case letters, which takes in letters beyond ASCII;
	 * punctuation, spaces and delimiters give false.
	 */
	public static boolean isAlphaNumeric(char c) {
		return Character.isDigit(c) || Character.isUpperCase(c) || Character.isLowerCase(c);
	}
}
