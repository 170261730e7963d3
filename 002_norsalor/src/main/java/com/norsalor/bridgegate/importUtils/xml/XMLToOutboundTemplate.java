/*
 * Produces an outbound template whose body loop writes the chosen XML element. It works either
 * from a sample document through buildLoop, or from an inbound template through fromInbound and
 * copyRecord. Both paths first give the template the XML header and a root loop from xmlBody. They
 * then nest one loop per structured element, add element fields to a loop's field list and
 * attribute fields to its XML attribute list, and point each field back to its loop. The text-only
 * test comes from XMLToInboundTemplate, so both template kinds split a sample the same way.
 */
package com.norsalor.bridgegate.importUtils.xml;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.template.LoopFunctions;
import com.norsalor.bridgegate.xml.DOM;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Builds an outbound template from a sample XML document: an element with child elements or
 * attributes becomes a loop writing that element, a text-only element a field of its loop, and
 * attributes the loop's attribute fields. Repeated elements are merged into one loop.
 */
public class XMLToOutboundTemplate {
	protected final Document document;
	protected OutboundTemplateMaintenance otm = null;

	public XMLToOutboundTemplate(InputStream in) {
		try {
			document = DOM.parse(in);
		} catch (Exception e) {
			throw new BridgeGateException("Cannot read the XML sample: " + e.getMessage(), e);
		}
	}

	public XMLToOutboundTemplate(String xmlFile) throws IOException {
		this(new FileInputStream(xmlFile));
	}

	public String getRootName() {
		return document.getDocumentElement().getNodeName();
	}

	/** The template writing the first element named root (the document element by default). */
	public OutboundTemplateMaintenance createTemplate(String root) throws BridgeGateException {
		// The root is chosen as in the inbound builder: null means the document element.
		Element rootElement = XMLToInboundTemplate.find(document.getDocumentElement(), root);
		if (rootElement == null) {
			throw new BridgeGateException("Element not found: " + root);
		}
		// The otm field keeps one template across calls, and its header and body are replaced each
		// time.
		if (otm == null) {
			otm = new OutboundTemplateMaintenance();
		}
		Loop body = xmlBody(otm, rootElement.getNodeName());
		buildLoop(rootElement, body);
		otm.setBody(body);
		return otm;
	}

	/**
	 * The outbound template writing the structure of an inbound XML template: each record becomes
	 * a loop, element fields output fields and attribute fields the loop's attribute fields.
	 */
	static OutboundTemplateMaintenance fromInbound(InboundTemplateMaintenance itm, String root) {
		OutboundTemplateMaintenance otm = new OutboundTemplateMaintenance();
		Loop body = xmlBody(otm, root);
		// Only the first record is copied, since the inbound builder places the root record alone
		// in its list.
		if (itm.getRecordList() != null && !itm.getRecordList().isEmpty()) {
			copyRecord((Record) itm.getRecordList().get(0), body);
		}
		otm.setBody(body);
		return otm;
	}

	/** Gives the template the XML header of the root; a new XML body loop of that name. */
	private static Loop xmlBody(OutboundTemplateMaintenance otm, String root) {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("FILETYPE", "XML");
		header.put("ROOT_ELEMENT", root);
		// XML_BODY_NAME lets OutboundTemplateToXSD treat the body loop as a schema element.
		header.put("XML_BODY_NAME", root);
		otm.setTemplateHeader(header);
		// None gives the body no parent loop; child loops are created with Some of their parent.
		Loop body = LoopFunctions.createNewLoop(None.<Loop>of(), root).apply();
		body.setElementName(root);
		body.setXMLRecord(true);
		return body;
	}

	private static void copyRecord(Record record, Loop loop) {
		for (TemplateItem item : record.getFieldList()) {
			if (item instanceof Field) {
				Field in = (Field) item;
				// Only the map name is carried over: each inbound field becomes a new ALPHA field
				// named after it.
				Field f = field(in.getMapName());
				f.setParentLoop(loop);
				if (in.isAttribute()) {
					f.setIsAttribute(true);
					f.setAttribName(in.getMapName());
					loop.getXMLAttributeList().add(f);
				} else {
					f.setElementName(in.getMapName());
					loop.getFieldList().add(f);
				}
			}
		}
		for (Record child : record.getRecordList()) {
			// Each child record becomes a loop created under the current loop, in record order,
			// and is filled recursively.
			Loop childLoop = LoopFunctions.createNewLoop(Some.of(loop), child.getName()).apply();
			childLoop.setElementName(child.getName());
			childLoop.setXMLRecord(true);
			copyRecord(child, childLoop);
		}
	}

	private void buildLoop(Element element, Loop loop) {
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			String name = attrs.item(i).getNodeName();
			// Attributes are matched by description, which field sets to the name, so a repeated
			// attribute is skipped.
			if (find(loop.getXMLAttributeList(), name) == null) {
				Field f = field(name);
				f.setIsAttribute(true);
				f.setAttribName(name);
				f.setParentLoop(loop);
				loop.getXMLAttributeList().add(f);
			}
		}
		for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (!(c instanceof Element)) {
				continue;
			}
			Element child = (Element) c;
			String name = child.getNodeName();
			// Looks in the field list for a field whose description, or a loop whose element name,
			// equals the child's name.
			Object existing = find(loop.getFieldList(), name);
			if (XMLToInboundTemplate.isTextOnly(child)) {
				if (existing == null) {
					Field f = field(name);
					f.setElementName(name);
					f.setParentLoop(loop);
					loop.getFieldList().add(f);
				}
			} else {
				// A structured child reuses a loop of its name only when find returned one.
				// Otherwise a new loop is created under this one and marked as an XML record.
				Loop childLoop = existing instanceof Loop ? (Loop) existing : null;
				if (childLoop == null) {
					childLoop = LoopFunctions.createNewLoop(Some.of(loop), name).apply();
					childLoop.setElementName(name);
					childLoop.setXMLRecord(true);
				}
				// When a loop is reused, recursion adds the attributes and children of every
				// occurrence to that same loop.
				buildLoop(child, childLoop);
			}
		}
	}

	private static Object find(java.util.List<?> items, String name) {
		for (Object o : items) {
			if (o instanceof Field && name.equals(((Field) o).getDescr())) {
				return o;
			}
			if (o instanceof Loop && name.equals(((Loop) o).getElementName())) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Description and map name both hold the XML name, and every generated field is ALPHA and
	 * marked as XML.
	 */
	private static Field field(String name) {
		Field f = new Field();
		f.setDescr(name);
		f.setMapName(name);
		f.setFieldType("ALPHA");
		f.setXML(true);
		return f;
	}
}
