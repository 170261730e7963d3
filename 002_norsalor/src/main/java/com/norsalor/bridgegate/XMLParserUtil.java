/*
 * Serializes W3C DOM nodes back to XML text by walking the tree recursively and appending to a
 * StringBuffer that the caller supplies. printDOMTree dispatches on node type: elements write
 * their tag and attributes, recurse into their children and close afterwards, while text, CDATA,
 * entity references and processing instructions are written inline. Attribute values go through
 * escape() with whitespace escaping, and text goes through escapeText(). addformat inserts CRLF
 * line breaks and diffformat puts each attribute on its own line. URL encode and decode helpers
 * sit alongside, and the shared instance holds no state.
 */
package com.norsalor.bridgegate;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLParserUtil {

	public static final XMLParserUtil instance = new XMLParserUtil();

	/**
	 * Both shorter overloads pass addVersion true, so serializing a Document through them writes
	 * the XML declaration.
	 */
	public StringBuffer printDOMTree(Node node, StringBuffer req, String nodename, boolean addformat, boolean diffformat) {
		return printDOMTree(node, req, nodename, addformat, true, diffformat);
	}

	public StringBuffer printDOMTree(Node node, StringBuffer req, String nodename, boolean addformat) {
		return printDOMTree(node, req, nodename, addformat, true, false);

	}

	public StringBuffer printDOMTree(Node node, StringBuffer req, String nodename, boolean addformat, boolean addVersion, boolean diffformat) {
		// A null node keeps type -1, matches no case and returns req unchanged; comment nodes and
		// other unlisted types are skipped too.
		int type = -1;

		if (node != null) {
			type = node.getNodeType();
		}
		switch (type) {
			case Node.ELEMENT_NODE: {
				req.append("<");
				req.append(node.getNodeName());
				// In diff format each attribute goes on its own tab-indented line, as in
				// <ROW\r\n\t a="1"\r\n. INFO stays on one line, while COMMENT skips only the break
				// after its name.
				if (diffformat && !node.getNodeName().equals("INFO") && !node.getNodeName().equals("COMMENT")) {
					req.append("\r\n");
				}
				NamedNodeMap attrs = node.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					Node attr = attrs.item(i);
					if (diffformat && !node.getNodeName().equals("INFO")) {
						req.append("\t");
					}
					// escape(..., true) turns tabs and line breaks into numeric references, so
					// "a\nb" is written as a&#10;b and survives reparsing.
					req.append(" " + attr.getNodeName() + "=\"" + escape(attr.getNodeValue(), true) + "\"");
					if (diffformat && !node.getNodeName().equals("INFO")) {
						req.append("\r\n");
					}
				}

				NodeList children = node.getChildNodes();
				if (children.getLength() > 0) {
					// Drops the CRLF left after the last attribute so the tag closes on that line:
					// "\t a="1"\r\n" followed by ">" becomes "\t a="1">".
					if (req.toString().endsWith("\r\n")) {
						req.setLength(req.lastIndexOf("\r\n"));
					}
					req.append(">");
					// No break follows > when the first child is text, so simple content stays
					// inline as <A>text</A>.
					if (addformat && children.item(0).getNodeType() != Node.TEXT_NODE) {
						req.append("\r\n");
					}
				} else {
					if (req.toString().endsWith("\r\n")) {
						req.setLength(req.lastIndexOf("\r\n"));
					}
					// Childless elements self-close, and the closing-tag block at the end skips
					// them.
					req.append("/>");
					if (addformat) {
						req.append("\r\n");
					}
				}
				if (children.getLength() > 0) {
					int len = children.getLength();
					for (int i = 0; i < len; i++) {
						// Recurses through the 5-argument overload, which sets addVersion to true
						// for descendants; that flag matters only for DOCUMENT nodes.
						req = printDOMTree(children.item(i), req, node.getNodeName(), addformat, diffformat);
					}
				}
				break;
			}
			case Node.TEXT_NODE: {
				// escapeText handles only <, & and >; quotes and control characters pass through
				// unchanged.
				req.append(escapeText(node.getNodeValue()));
				break;
			}
			case Node.CDATA_SECTION_NODE: {
				req.append("<![CDATA[");
				req.append(node.getNodeValue());
				req.append("]]>");
				if (diffformat) {
					req.append("\r\n");
				}
				break;
			}
			case Node.ENTITY_REFERENCE_NODE: {
				req.append("&");
				req.append(node.getNodeName());
				req.append(";");
				break;
			}
			case Node.PROCESSING_INSTRUCTION_NODE: {
				req.append("<?");
				req.append(node.getNodeName());
				String data = node.getNodeValue();
				{
					req.append(" ");
					req.append(data);
				}
				req.append("?>");
				break;
			}
			case Node.DOCUMENT_NODE: {
				if (addVersion) {
					// Declares XML 1.1, which allows references to control characters such as &#1;
					// that escape() can write into attribute values.
					req.append("<?xml version=\"1.1\" ?>");
				}
				if (addformat) {
					req.append("\r\n");
				}
				req = printDOMTree(((Document) node).getDocumentElement(), req, node.getNodeName(), addformat, diffformat);
				break;
			}
		}

		// A closing tag is written only for elements that had children, matching the > written
		// above.
		if (type == Node.ELEMENT_NODE && node.getChildNodes().getLength() > 0) {
			req.append("</");
			req.append(node.getNodeName());
			req.append(">");
			if (addformat) {
				req.append("\r\n");
			}
		}
		return req;
	}

	/** URL-encodes a string as UTF-8; null becomes an empty string. */
	public static String encode(String str) throws Exception {
		// URLEncoder writes a space as + and other characters as UTF-8 percent escapes: "a b/é"
		// gives "a+b%2F%C3%A9".
		if (str == null) {
			return "";
		}
		return URLEncoder.encode(str, "UTF-8");
	}

	/** URL-decodes a UTF-8 string; null becomes an empty string. */
	public static String decode(String str) throws Exception {
		if (str == null) {
			return "";
		}
		return URLDecoder.decode(str, "UTF-8");
	}
	
	
	
	/**
	 * Returns the entity name without & and ;, or null for characters that need no entity;
	 * escape() adds the delimiters.
	 */
	private String getEntityRef(char ch) {
		switch (ch) {
			// <, >, &, ", and ' have pre-defined entity references.
			case '<':
				return "lt";
			case '>':
				return "gt";
			case '&':
				return "amp";
			case '"':
				return "quot";
			case '\'':
				return "apos";
		}
		return null;
	}

	/**
	 * Escape a string for text content. If escapeWS is true then convert any
	 * non-space whitespace to character entities.
	 */
	public String escape(String source, boolean escapeWS) {

		StringBuffer result = new StringBuffer(source.length());
		for (int i = 0, n = source.length(); i < n; i++) {
			char ch = source.charAt(i);
			// Control characters below 0x20 become numeric references, but with escapeWS false,
			// tab, LF and CR pass through: escape("a<b\t", true) gives "a&lt;b&#9;".
			boolean passedLow = ch >= 0x20;
			if (!passedLow) {
				passedLow = !escapeWS && (ch == 0x9 || ch == 0xA || ch == 0xD);
			}
			// 0xF7 is always written as a numeric reference, "&#247;".
			if (!passedLow || ch == 0xF7) {
				result.append("&#").append(Integer.toString(ch)).append(';');
			} else {

				String charRef = getEntityRef(ch);
				if (charRef == null) {
					result.append(ch);
				} else {
					result.append('&').append(charRef).append(';');
				}
			}
		}
		return result.toString();
	}

	public String escapeText(String source) {
		StringBuffer result = new StringBuffer(source.length());
		for (int i = 0, n = source.length(); i < n; i++) {
			char ch = source.charAt(i);
			if (ch == '<') {
				result.append("&lt;");
			}
			else {
				if (ch == '&') {
					result.append("&amp;");
				}
				else {
					if (ch == '>') {
						result.append("&gt;");
					}
					else {
						result.append(ch);
					}
				}
			}
		}
		return result.toString();
	}

}
