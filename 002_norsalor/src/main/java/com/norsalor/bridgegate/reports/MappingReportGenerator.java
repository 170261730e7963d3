/*
 * Parses one XML file into a DOM and writes it as nested HTML lists under a heading made from the
 * report kind and the file name. transform makes the output directory, parses the file and opens
 * the writer, then write turns each element into a list item and recurses into its child elements
 * in document order, so list nesting mirrors element nesting. Every tag name, attribute name and
 * value, text piece and the title go through escape. Each call writes to the same output path and
 * replaces the previous report.
 */
package com.norsalor.bridgegate.reports;

import com.norsalor.bridgegate.BridgeGateController;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Turns a template or workflow XML file into an HTML mapping report, written to
 * mapping_reports/mapping_report.html under the BridgeGate root directory. The report lists the
 * elements of the file as a nested outline, each with its attributes (names, mappings, types,
 * rules) and any text it holds.
 */
public class MappingReportGenerator {

	/**
	 * Report kinds for transform; they only pick the title, and any other value gives "Mapping
	 * Report".
	 */
	public static final String INBOUND_REPORT = "INBOUND_REPORT";
	public static final String OUTBOUND_REPORT = "OUTBOUND_REPORT";
	public static final String WORKFLOW_REPORT = "WORKFLOW_REPORT";

	/**
	 * @param srcPath the XML file to report on
	 * @param report INBOUND_REPORT, OUTBOUND_REPORT or WORKFLOW_REPORT
	 * @return the HTML file written
	 */
	public File transform(String srcPath, String report) throws Exception {
		File dest = new File(BridgeGateController.getInstance().getBridgeGateRootDir() + File.separator + "mapping_reports"
				+ File.separator + "mapping_report.html");
		// mkdirs returns false when the directory already exists; the result is ignored, and a
		// directory that cannot be made shows up when the writer opens the file.
		dest.getParentFile().mkdirs();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// With this feature set, the parser throws on any DOCTYPE declaration, so a file carrying
		// one gets no report.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(new File(srcPath)).getDocumentElement();
		// The writer creates or truncates the file, and try-with-resources closes it even when
		// write throws partway.
		try (Writer out = Files.newBufferedWriter(dest.toPath(), StandardCharsets.UTF_8)) {
			String title = title(report) + ": " + new File(srcPath).getName();
			out.write("<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body>\n<h2>" + escape(title)
					+ "</h2>\n<ul>\n");
			write(root, out);
			out.write("</ul>\n</body></html>\n");
		}
		return dest;
	}

	static String title(String report) {
		if (INBOUND_REPORT.equals(report)) {
			return "Inbound Mapping Report";
		} else if (OUTBOUND_REPORT.equals(report)) {
			return "Outbound Mapping Report";
		} else if (WORKFLOW_REPORT.equals(report)) {
			return "Workflow Mapping Report";
		}
		return "Mapping Report";
	}

	private static void write(Element element, Writer out) throws IOException {
		out.write("<li><b>" + escape(element.getTagName()) + "</b>");
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			out.write(" " + escape(a.getNodeName()) + "=<i>" + escape(a.getNodeValue()) + "</i>");
		}
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		// Text and CDATA pieces are trimmed and joined with no separator, so whitespace between
		// child elements adds nothing, while <a>x<!--c-->y</a> prints as ": xy" because the
		// comment node is skipped.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				hasChildren = true;
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue().trim());
			}
		}
		if (text.length() > 0) {
			out.write(": " + escape(text.toString()));
		}
		if (hasChildren) {
			out.write("\n<ul>\n");
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					write((Element) n, out);
				}
			}
			out.write("</ul>");
		}
		out.write("</li>\n");
	}

	/**
	 * The & is replaced first so the entities added after it are not escaped again: "a<b" becomes
	 * "a&lt;b", not "a&amp;lt;b".
	 */
	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
