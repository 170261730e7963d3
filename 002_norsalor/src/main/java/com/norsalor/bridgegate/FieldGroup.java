package com.norsalor.bridgegate;

import com.norsalor.bridgegate.template.IEDIFieldGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Inbound record standing for an EDI composite element or HL7 field group: a record inside a
 * record's field list, whose fields are the components. It can be flattened into one Field.
 */
public class FieldGroup extends Record implements IEDIFieldGroup {

	private static final long serialVersionUID = 1L;
	private String hl7DataType;
	private String hl7ComponentType = "COMPONENT";
	private String elementId;
	private boolean representingRepeatingField = false;
	private String referenceNumber;
	private int fldNum;

	public FieldGroup() {
	}

	/**
	 * Reads the record attributes plus the group ones: HL7_DATA_TYPE, COMPONENT_TYPE (or
	 * HL7_COMPONENT_TYPE) and ELEMENT_ID.
	 */
	@Override
	public void setAttribs(HashMap attribs) {
		super.setAttribs(attribs);
		// Unlike the other attributes, this is overwritten with null when absent.
		hl7DataType = (String) attribs.get("HL7_DATA_TYPE");
		// COMPONENT_TYPE wins over HL7_COMPONENT_TYPE; when neither is set the current value
		// stays.
		if (attribs.get("COMPONENT_TYPE") != null) {
			hl7ComponentType = (String) attribs.get("COMPONENT_TYPE");
		} else if (attribs.get("HL7_COMPONENT_TYPE") != null) {
			hl7ComponentType = (String) attribs.get("HL7_COMPONENT_TYPE");
		}
		if (attribs.get("ELEMENT_ID") != null) {
			elementId = (String) attribs.get("ELEMENT_ID");
		}
	}

	@Override
	public void fillAttribs() {
		super.fillAttribs();
		// Written back under COMPONENT_TYPE only, even when it was read from HL7_COMPONENT_TYPE.
		getAttribs().put("HL7_DATA_TYPE", hl7DataType);
		getAttribs().put("COMPONENT_TYPE", hl7ComponentType);
		getAttribs().put("ELEMENT_ID", elementId);
	}

	public String getHl7DataType() {
		return hl7DataType;
	}

	public void setHl7DataType(String hl7DataType) {
		this.hl7DataType = hl7DataType;
	}

	public String getComponentType() {
		return hl7ComponentType;
	}

	public void setComponentType(String componentType) {
		this.hl7ComponentType = componentType;
	}

	public String getElementId() {
		return elementId;
	}

	public void setElementId(String elementId) {
		this.elementId = elementId;
	}

	public boolean isRepresentingRepeatingField() {
		return representingRepeatingField;
	}

	public void setRepresentingRepeatingField(boolean representingRepeatingField) {
		this.representingRepeatingField = representingRepeatingField;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public void setFieldNumber(int i) {
		fldNum = i;
	}

	public int getFieldNumber() {
		return fldNum;
	}

	/**
	 * Appends the values of the components (nested groups recursively) joined by the delimiter;
	 * a null value adds nothing but keeps its delimiter.
	 */
	public StringBuffer getFieldValues(StringBuffer sb, String delimiter) {
		// The delimiter goes before every field but the first, so a null value keeps its slot: a,
		// null, c with "^" give "a^^c".
		String delim = "";
		if (delimiter == null) {
			delimiter = "";
		}
		for (Iterator itr = getFieldList().iterator(); itr.hasNext();) {
			Object field = itr.next();
			sb.append(delim);
			delim = delimiter;
			if (field instanceof FieldGroup) {
				((FieldGroup) field).getFieldValues(sb, delimiter);
			} else if (field instanceof Field && ((Field) field).getValue() != null) {
				sb.append(((Field) field).getValue());
			}
		}
		return sb;
	}

	/** A plain record with this group's settings, fields, child records and rules. */
	public Record returnAsRecord() {
		// Runs first so the copied map holds the group's current settings.
		fillAttribs();
		Record r = new Record();
		r.setAttribs(new HashMap(getAttribs()));
		r.setName(getName());
		// Only the field list is copied; child records and edit rules are shared with this group.
		r.setFieldList(new ArrayList<TemplateItem>(getFieldList()));
		r.setRecordList(getRecordList());
		r.setParentRecord(getParentRecord());
		r.setEditRuleList(getEditRuleList());
		return r;
	}

	public Field returnAsField() {
		return returnAsField(null);
	}

	/**
	 * One Field holding the joined component values: the value joined with no delimiter, the
	 * parsed data with the given one ("" when null).
	 */
	public Field returnAsField(String returnAsFieldDelimiter) {
		Field newField = new Field();
		newField.setMapName(getName());
		newField.setFieldNumber(getFieldNumber());
		// Example: components a, b with delimiter "^" give value "ab" and parsed data "a^b".
		newField.setValue(getFieldValues(new StringBuffer(), "").toString());
		newField.setParsedData(getFieldValues(new StringBuffer(), returnAsFieldDelimiter != null ? returnAsFieldDelimiter : "").toString());
		newField.setParentRecord(this.getParentRecord());
		newField.setParent(getParent());
		newField.setRepeatingField(isRepeatingField());
		// The element id comes from the first component only.
		if (getFieldList() != null && !getFieldList().isEmpty()) {
			Object fld = getFieldList().get(0);
			if (fld instanceof FieldGroup) {
				newField.setElementID(((FieldGroup) fld).getElementId());
			} else if (fld instanceof Field) {
				newField.setElementID(((Field) fld).getElementID());
			}
		}
		return newField;
	}
}
