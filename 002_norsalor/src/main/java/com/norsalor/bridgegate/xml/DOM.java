/*
 * Static helpers parse a file, a stream or a string into a DOM Document. Each call goes through a
 * freshly configured builder, so no builder is shared between calls or threads.
 */
package com.norsalor.bridgegate.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML files (templates, settings) into DOM documents. External entities are not loaded.
 */
public final class DOM {
	private DOM() {
	}

	private static DocumentBuilder builder() throws ParserConfigurationException {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// setFeature throws ParserConfigurationException when the factory does not support a
		// feature. A parser lacking any of these three therefore fails on every call.
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return f.newDocumentBuilder();
	}

	public static Document parse(File file) throws ParserConfigurationException, SAXException, IOException {
		return builder().parse(file);
	}

	public static Document parse(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		return builder().parse(in);
	}

	/** Parses XML held in a string. */
	public static Document parseXML(String xml) throws ParserConfigurationException, SAXException, IOException {
		// The string is read as characters, so an encoding declaration inside the XML does not
		// change how it is decoded.
		return builder().parse(new InputSource(new StringReader(xml)));
	}
}
