package com.norsalor.bridgegate.importUtils.xml;

import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;

import java.util.ArrayList;
import java.util.List;

import org.apache.axiom.om.OMElement;

/**
 * Base of the XSD generators for outbound templates: tells which template items become schema
 * nodes. A loop or field with an element name becomes an element (the body loop takes the
 * XML_BODY_NAME of the header); conditional fields pass their fields on to the enclosing element;
 * fields without an element name (attributes, non-XML fields) make no node.
 */
public abstract class OutboundTemplateToXSD extends ToXSD {

	protected OutboundTemplateMaintenance otm;

	public OutboundTemplateToXSD(OutboundTemplateMaintenance otm, String operationName) {
		this.otm = otm;
		// Header values replace the base defaults only when the key is present, and they must be
		// strings.
		if (otm.getTemplateHeader().containsKey("FILETYPE")) {
			fileType = (String) otm.getTemplateHeader().get("FILETYPE");
		}
		if (otm.getTemplateHeader().containsKey("ACCOUNT_NAME")) {
			accountName = (String) otm.getTemplateHeader().get("ACCOUNT_NAME");
		}
		this.operationName = operationName;
	}

	/** @return the element name of a loop or field (null when it has none) */
	protected String getElementName(Object obj) {
		// Schema nodes resolve to their name attribute or their local name.
		if (obj instanceof OMElement) {
			return getElementName((OMElement) obj);
		} else if (obj instanceof Loop) {
			return ((Loop) obj).getElementName();
		} else if (obj instanceof Field) {
			return ((Field) obj).getElementName();
		}
		return null;
	}

	protected boolean isValidNode(Object obj) {
		// Loops and conditional fields always pass. A field passes only when it has an element
		// name.
		return obj instanceof Loop || obj instanceof ConditionalFields || (obj instanceof Field && !isEmpty(((Field) obj).getElementName()));
	}

	/**
	 * Every field answers true here; a field without an element name is already rejected by
	 * isValidNode. Conditional fields answer false, so their fields go into the enclosing element.
	 */
	protected boolean createNodeInSchema(Object obj) {
		if (obj instanceof Field) {
			return true;
		}
		if (obj instanceof Loop) {
			// The body loop also makes a node when the header names an XML body.
			return !isEmpty(((Loop) obj).getElementName())
					|| (obj == otm.getBody() && !isEmpty((String) otm.getTemplateHeader().get("XML_BODY_NAME")));
		}
		return false;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected List getFieldList(Object obj) {
		List list = new ArrayList();
		// For conditional fields, the then-fields come first and the else-fields follow, in one
		// list.
		if (obj instanceof Loop && ((Loop) obj).getFieldList() != null) {
			list.addAll(((Loop) obj).getFieldList());
		} else if (obj instanceof ConditionalFields) {
			ConditionalFields cf = (ConditionalFields) obj;
			if (cf.getFieldList() != null) {
				list.addAll(cf.getFieldList());
			}
			if (cf.getElseFieldList() != null) {
				list.addAll(cf.getElseFieldList());
			}
		}
		return list;
	}

	@SuppressWarnings("rawtypes")
	protected List getAttributeList(Object obj) {
		List list = null;
		if (obj instanceof Loop) {
			list = ((Loop) obj).getXMLAttributeList();
		} else if (obj instanceof Field) {
			list = ((Field) obj).getAttributeList();
		}
		// Never null; an item with no attributes gives a new empty list.
		return list != null ? list : new ArrayList();
	}

	protected String getAttributeName(Object attribute) {
		if (attribute instanceof Field) {
			Field f = (Field) attribute;
			// Falls back to the element name when the field has no attribute name.
			return !isEmpty(f.getAttribName()) ? f.getAttribName() : f.getElementName();
		}
		return String.valueOf(attribute);
	}

	protected String getFieldTypeFromObject(Object attribute) {
		return getFieldType(attribute);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
