/*
 * Turns a parsed XML sample into an inbound template whose single top record mirrors the chosen
 * element. buildRecord walks the DOM depth first, adding attribute fields, fields for text-only
 * children and child records for structured children. Repeats are merged by name, so the template
 * covers every variant seen. The itm field keeps the template between calls, and each
 * createTemplate replaces its header and record list. XMLToOutboundTemplate shares the static
 * helpers find and isTextOnly, so both builders split a sample the same way.
 */
package com.norsalor.bridgegate.importUtils.xml;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.xml.DOM;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Builds an inbound template from a sample XML document: an element with child elements or
 * attributes becomes a record, a text-only element without attributes a field of its parent,
 * and attributes attribute fields. Repeated elements are merged into one record.
 */
public class XMLToInboundTemplate {
	protected final Document document;
	protected InboundTemplateMaintenance itm = null;

	public XMLToInboundTemplate(InputStream in) {
		try {
			// Parse failures of any kind become an unchecked BridgeGateException that keeps the
			// cause.
			document = DOM.parse(in);
		} catch (Exception e) {
			throw new BridgeGateException("Cannot read the XML sample: " + e.getMessage(), e);
		}
	}

	public XMLToInboundTemplate(String xmlFile) throws IOException {
		this(new FileInputStream(xmlFile));
	}

	public String getRootName() {
		return document.getDocumentElement().getNodeName();
	}

	/** The template for the first element named root (the document element by default). */
	public InboundTemplateMaintenance createTemplate(String root) throws BridgeGateException {
		// A null root selects the document element itself; otherwise the first match in document
		// order is used.
		Element rootElement = find(document.getDocumentElement(), root);
		if (rootElement == null) {
			throw new BridgeGateException("Element not found: " + root);
		}
		// The root record's parent is "NONE", while child records name their parent record.
		Record rootRecord = newRecord(rootElement.getNodeName(), "NONE");
		buildRecord(rootElement, rootRecord);
		itm = xmlTemplate(itm, rootElement.getNodeName(), rootRecord);
		return itm;
	}

	/** The template (a new one when null) with the XML header of the root and the root record alone. */
	static InboundTemplateMaintenance xmlTemplate(InboundTemplateMaintenance itm, String root, Record rootRecord) {
		if (itm == null) {
			itm = new InboundTemplateMaintenance();
		}
		HashMap<String, Object> header = new HashMap<String, Object>();
		header.put("ROOT_ELEMENT", root);
		header.put("FILETYPE", "XML");
		itm.setTemplateHeader(header);
		ArrayList<Record> records = new ArrayList<Record>();
		records.add(rootRecord);
		itm.setRecordList(records);
		return itm;
	}

	static Element find(Element e, String name) {
		// Pre-order search tests the element itself before its children, so an outer element wins
		// over a nested one of the same name.
		if (name == null || name.equals(e.getNodeName())) {
			return e;
		}
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				Element found = find((Element) c, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static boolean isTextOnly(Element e) {
		// Any attribute makes an element structured even with no child elements, so <qty
		// unit="kg">5</qty> becomes a record.
		if (e.getAttributes().getLength() > 0) {
			return false;
		}
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				return false;
			}
		}
		return true;
	}

	private void buildRecord(Element element, Record record) {
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			String name = attrs.item(i).getNodeName();
			// Attributes already recorded from an earlier occurrence are not added again.
			if (findItem(record, name) == null) {
				record.getFieldList().add(attributeField(name));
			}
		}
		for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (!(c instanceof Element)) {
				continue;
			}
			Element child = (Element) c;
			String name = child.getNodeName();
			// If a name was first seen as a field and a later occurrence has children, existing is
			// not a Record, so a record of the same name is added beside the field. If it was
			// first a record, a later text-only occurrence adds nothing.
			TemplateItem existing = findItem(record, name);
			if (isTextOnly(child)) {
				if (existing == null) {
					record.getFieldList().add(elementField(name));
				}
			} else {
				Record childRecord = existing instanceof Record ? (Record) existing : null;
				if (childRecord == null) {
					childRecord = newRecord(name, record.getName());
					record.getRecordList().add(childRecord);
				}
				// Recursing into an existing record merges each later occurrence, so
				// <item><a/></item><item><b/></item> yields one item record with fields a and b.
				buildRecord(child, childRecord);
			}
		}
	}

	static TemplateItem findItem(Record record, String name) {
		for (TemplateItem i : record.getFieldList()) {
			// Fields are searched before records, and fields also match by map name.
			if (name.equals(i.getName()) || (i instanceof Field && name.equals(((Field) i).getMapName()))) {
				return i;
			}
		}
		for (Record r : record.getRecordList()) {
			if (name.equals(r.getName())) {
				return r;
			}
		}
		return null;
	}

	static Record newRecord(String name, String parent) {
		Record record = new Record();
		record.setName(name);
		record.setRecordType(name);
		record.setParent(parent);
		record.isXML = true;
		return record;
	}

	static Field elementField(String name) {
		HashMap<String, String> fieldMap = new HashMap<String, String>();
		fieldMap.put("FIELDTYPE", "ALPHA");
		fieldMap.put("DESCRIPTION", name);
		fieldMap.put("MAPNAME", name);
		fieldMap.put("ELEMENT_NAME", name);
		Field field = new Field(fieldMap);
		field.setXML(true);
		return field;
	}

	static Field attributeField(String name) {
		HashMap<String, String> fieldMap = new HashMap<String, String>();
		fieldMap.put("FIELDTYPE", "ALPHA");
		fieldMap.put("DESCRIPTION", name);
		fieldMap.put("MAPNAME", name);
		fieldMap.put("ATTRIBUTE_NAME", name);
		// Besides the isAttribute flag, the map marks the field with XML_ATTRIBUTE TRUE and
		// carries ATTRIBUTE_NAME instead of ELEMENT_NAME.
		fieldMap.put("XML_ATTRIBUTE", "TRUE");
		Field field = new Field(fieldMap);
		field.setXML(true);
		field.setIsAttribute(true);
		return field;
	}
}
