/*
 * Immutable pair of segment and element separators, defaulting to '~' and '*'.
 */
package com.norsalor.edi;

public class EDIDelimiter {
	private final char segmentDelimiter;
	private final char elementDelimiter;

	public EDIDelimiter() {
		this('~', '*');
	}

	public EDIDelimiter(char segmentDelimiter, char elementDelimiter) {
		this.segmentDelimiter = segmentDelimiter;
		this.elementDelimiter = elementDelimiter;
	}

	public char getSegmentDelimiter() {
		return segmentDelimiter;
	}

	public char getElementDelimiter() {
		return elementDelimiter;
	}

	public static EDIDelimiter getEDIDelimiter(String ediString) {
		// Reads the element delimiter at index 103 and the segment delimiter at 105. A string
		// shorter than 106 chars throws StringIndexOutOfBoundsException.
		char elementDelimiter = ediString.charAt(103);
		char segmentDelimiter = ediString.charAt(105);
		return new EDIDelimiter(segmentDelimiter, elementDelimiter);
	}

	@Override
	public String toString() {
		return "Segment delimiter is '" + getSegmentDelimiter() + "'. Element delimiter is '"
				+ getElementDelimiter() + "'.";
	}
}
