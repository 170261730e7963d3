package com.norsalor.bridgegate.gui.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A node of the workflow diagram JSON: the workflow item id as key, its category (GET_DATA,
 * TRANSLATE, Comments, Start, ...), the location "x y" and the shown text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Node {

	public String key = null;
	public String category = null;
	/**
	 * Two numbers separated by a space, as in "120 40".
	 */
	public String loc = null;
	public String text = null;
	/**
	 * figure has no getter; Jackson fills the public fields and skips JSON properties without a
	 * field.
	 */
	public String figure = null;

	public String getKey() {
		return key;
	}

	public String getCategory() {
		return category;
	}

	public String getLoc() {
		return loc;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return "Node[key=" + key + ", category=" + category + ", loc=" + loc + ", text=" + text + "]";
	}
}
