package com.norsalor.edi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One EDI segment as its elements; element 0 is the segment name (for example "NM1"). Reading
 * past the last element gives "".
 */
public class EDISegment {
	private final List<String> elements;
	private boolean added = false;

	public EDISegment() {
		elements = new ArrayList<String>();
	}

	public EDISegment(String[] elements) {
		// Copies into a growable list, so set() can extend it and later changes to the array do
		// not show.
		this.elements = new ArrayList<String>(Arrays.asList(elements));
	}

	public String get(int i) {
		// A negative or out-of-range index gives "" instead of throwing.
		return i >= 0 && i < elements.size() ? elements.get(i) : "";
	}

	/** Sets element i, filling any gap before it with "". */
	public void set(int i, String value) {
		// set(3, "x") on ["NM1"] gives ["NM1", "", "", "x"].
		while (elements.size() <= i) {
			elements.add("");
		}
		elements.set(i, value);
	}

	public int size() {
		return elements.size();
	}

	public String getName() {
		return get(0);
	}

	/** True when every element is empty. */
	public boolean isEmpty() {
		for (String e : elements) {
			// A null element counts as empty.
			if (e != null && !e.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	/** The elements joined by the element delimiter, ended by the segment delimiter; "" when empty. */
	public String toString(char segmentDelimiter, char elementDelimiter) {
		// A segment of only empty elements writes nothing at all, not "**~".
		if (isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0) {
				sb.append(elementDelimiter);
			}
			sb.append(elements.get(i) == null ? "" : elements.get(i));
		}
		return sb.append(segmentDelimiter).toString();
	}

	@Override
	public String toString() {
		// Default delimiters: ["NM1", "85", "2"] gives "NM1*85*2~".
		return toString('~', '*');
	}
}
