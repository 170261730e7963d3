package com.norsalor.bridgegate;

import java.util.HashMap;
import java.util.Map;

/**
 * A comment placed among the fields of a template (a COMMENT node). It holds its attributes
 * (COMMENT text, GUI_XML_SORT_ORDER) and is skipped by translation.
 */
public class CommentItem extends TemplateItem implements Cloneable {
	private HashMap<String, String> attribs = new HashMap<String, String>();

	public CommentItem() {
	}

	public CommentItem(Map<String, String> attribTable) {
		// The given map is copied, so later changes to the caller's map do not reach this comment.
		attribs = new HashMap<String, String>(attribTable);
		setName(attribs.get("NAME"));
	}

	public String getComment() {
		return attribs.get("COMMENT");
	}

	public void setComment(String comment) {
		attribs.put("COMMENT", comment);
	}

	/** Sort position in an XML template; 1 when unset or not a number. */
	public int getGuiXMLSortOrder() {
		try {
			// A missing attribute makes parseInt throw as well, so it also gives 1.
			return Integer.parseInt(attribs.get("GUI_XML_SORT_ORDER"));
		} catch (Exception e) {
			return 1;
		}
	}

	public void setGuiXMLSortOrder(int order) {
		attribs.put("GUI_XML_SORT_ORDER", String.valueOf(order));
	}

	/** The attribute map held by this comment (not a copy). */
	public HashMap getTemplateAttribs() {
		// NAME is refreshed from the current name, since setName does not write to the map.
		attribs.put("NAME", getName());
		return attribs;
	}

	@Override
	public Object clone() {
		// The constructor copies the map, so the clone and this comment do not share attributes.
		CommentItem c = new CommentItem(attribs);
		// Set again because the name may have changed since NAME was last written to the map.
		c.setName(getName());
		return c;
	}

	@Override
	public String toString() {
		String c = getComment();
		return c == null ? "" : c;
	}
}
