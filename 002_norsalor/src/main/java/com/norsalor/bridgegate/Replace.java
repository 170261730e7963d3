package com.norsalor.bridgegate;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One find/replace pair of a field or of the template's global substitutions.
 */
public class Replace implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	/** Separates the find text from the replacement. */
	public static final char FIELD_SEPARATOR = '\u001f';
	/** Ends each pair. */
	public static final char RECORD_SEPARATOR = '\u001e';

	private String find;
	/**
	 * Never null: the constructor and setReplace both turn null into "", so getReplaceLength needs
	 * no check.
	 */
	private String replace = "";

	public Replace() {
	}

	public Replace(String find, String replace) {
		this.find = find;
		this.replace = replace == null ? "" : replace;
	}

	/**
	 * Reads "find U+001F replace U+001E ..." into pairs; entries with an empty find are skipped. A
	 * null string gives an empty list.
	 */
	public static ArrayList getReplaceListFromString(String str) {
		ArrayList list = new ArrayList();
		if (str == null) {
			return list;
		}
		// "a U+001F b U+001E c" gives (a, b) and (c, ""). A trailing U+001E adds no entry, and any
		// U+001F after the first stays part of the replacement.
		for (String entry : str.split(String.valueOf(RECORD_SEPARATOR))) {
			int sep = entry.indexOf(FIELD_SEPARATOR);
			String f = sep < 0 ? entry : entry.substring(0, sep);
			if (!f.isEmpty()) {
				list.add(new Replace(f, sep < 0 ? "" : entry.substring(sep + 1)));
			}
		}
		return list;
	}

	public String getFind() { return find; }
	public void setFind(String find) { this.find = find; }
	public String getReplace() { return replace; }
	public void setReplace(String replace) { this.replace = replace == null ? "" : replace; }
	public int getFindLength() { return find == null ? 0 : find.length(); }
	public int getReplaceLength() { return replace.length(); }

	@Override
	public Object clone() {
		// Builds a new pair with the same texts instead of calling super.clone().
		return new Replace(find, replace);
	}
}
