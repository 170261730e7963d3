package com.norsalor.bridgegate.gui.utils;

import java.util.Comparator;

/**
 * Orders strings alphabetically without regard to case.
 */
public class SortIgnoreCase implements Comparator<String> {

	@Override
	public int compare(String s1, String s2) {
		// "Apple" and "apple" compare as 0. A null argument throws NullPointerException.
		return s1.compareToIgnoreCase(s2);
	}
}
