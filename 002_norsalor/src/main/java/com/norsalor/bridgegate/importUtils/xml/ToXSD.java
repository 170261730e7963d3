package com.norsalor.bridgegate.importUtils.xml;

import com.norsalor.bridgegate.Field;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;

/**
 * Base of the generators of an XML schema (XSD) from a template. Subclasses walk the template in
 * {@link #readTemplateAndCreateSchema}; schema nodes are created through
 * {@link #createNewElementIfDoesnotExist}, keyed by a path so that a node visited twice is reused.
 */
public abstract class ToXSD {

	public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

	protected String fileType = "";
	protected String accountName = "";
	protected String operationName = "";
	protected String rootElement = "";

	private final Map<String, OMElement> nodes = new HashMap<String, OMElement>();

	/**
	 * Builds the schema of the template. A template that declares nothing gets the schema of
	 * {@link #emptySchema}.
	 */
	public OMElement createSchema() {
		OMFactory fac = OMAbstractFactory.getOMFactory();
		OMNamespace xs = fac.createOMNamespace(XSD_NAMESPACE, "xs");
		OMElement schema = fac.createOMElement("schema", xs);
		schema.addAttribute("elementFormDefault", "qualified", null);
		nodes.clear();
		readTemplateAndCreateSchema(fac, xs, schema);
		if (!schema.getChildElements().hasNext()) {
			emptySchema(fac, xs, schema);
		}
		return schema;
	}

	/** @return the schema document as text */
	public String toXSD() {
		return createSchema().toString();
	}

	protected abstract void readTemplateAndCreateSchema(OMFactory fac, OMNamespace xs, OMElement schema);

	/** Declarations used when the template yields none; the base adds nothing. */
	protected void emptySchema(OMFactory fac, OMNamespace xs, OMElement schema) {
	}

	/** Returns the node created earlier under the same key, or creates it under parent. */
	protected OMElement createNewElementIfDoesnotExist(OMFactory fac, OMNamespace xs, OMElement parent, String[] key, String localName) {
		String path = String.join("\u0000", key);
		OMElement element = nodes.get(path);
		if (element == null) {
			element = fac.createOMElement(localName, xs, parent);
			nodes.put(path, element);
		}
		return element;
	}

	/** Sets the attribute unless the element has it already. */
	protected void createNewAttributeIfDoesNotExist(OMElement element, String name, String value, OMNamespace ns) {
		if (value != null && element.getAttributeValue(new QName(ns != null ? ns.getNamespaceURI() : "", name)) == null) {
			element.addAttribute(name, value, ns);
		}
	}

	/** @return the name attribute of a schema node, or its local name when it has none */
	protected String getElementName(OMElement element) {
		String name = element.getAttributeValue(new QName("name"));
		return name != null ? name : element.getLocalName();
	}

	/** @return the first child element with the given local name, or null */
	protected OMElement getChild(OMElement parent, String localName) {
		for (Iterator<?> it = parent.getChildElements(); it.hasNext();) {
			OMElement child = (OMElement) it.next();
			if (localName.equals(child.getLocalName())) {
				return child;
			}
		}
		return null;
	}

	/** Schema type of a template item: INTEGER and FLOAT fields are numbers, all else strings. */
	protected String getFieldType(Object item) {
		if (item instanceof Field) {
			String type = ((Field) item).getFieldType();
			if ("INTEGER".equals(type)) {
				return "xs:integer";
			} else if ("FLOAT".equals(type)) {
				return "xs:decimal";
			}
		}
		return "xs:string";
	}

	public String getRootElement() {
		return rootElement;
	}

	public void setRootElement(String rootElement) {
		this.rootElement = rootElement != null ? rootElement : "";
	}
}
