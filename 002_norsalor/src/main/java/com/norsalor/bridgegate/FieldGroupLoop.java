/*
 * Represents a field group as a loop that can also stand for a repeating field, with HL7 data and
 * component types, an element id and a reference number. The map constructor fills these from
 * attribute keys. returnAsLoop and clone copy the edit rules by rebuilding each one from its
 * attribute map, so the copies do not share rule objects. returnAsField and getFieldValues flatten
 * the child fields into one Field whose value is their joined text.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.template.IEDIFieldGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FieldGroupLoop extends Loop implements IEDIFieldGroup {

	private static final long serialVersionUID = 1L;
	private String hl7DataType;
	private String hl7ComponentType;
	private String elementId;
	private boolean representingRepeatingField = false;
	private String referenceNumber;
	private int fldNum;

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public FieldGroupLoop() {
		hl7ComponentType = "COMPONENT";
	}

	/**
	 * The component type comes from COMPONENT_TYPE, then HL7_COMPONENT_TYPE, then the constant
	 * "COMPONENT".
	 */
	public FieldGroupLoop(HashMap<String, String> hm) {
		super(hm);
		hl7DataType = hm.get("HL7_DATA_TYPE");
		
		if (hl7ComponentType == null) {
			hl7ComponentType = hm.get("COMPONENT_TYPE");
		}
		if (hl7ComponentType == null) {
			hl7ComponentType = hm.get("HL7_COMPONENT_TYPE");
		}
		if (hl7ComponentType == null) {
			hl7ComponentType = "COMPONENT";
		}
		setElementId(hm.get("ELEMENT_ID"));
		// Boolean.parseBoolean gives true only for "true" in any case; null or any other text
		// gives false.
		setRepresentingRepeatingField(Boolean.parseBoolean(hm.get("REPRESENTS_REPEATING_FIELD")));
	}

	/**
	 * A non-empty description wins over the type. A repeating-field group shows it plain, and any
	 * other group prefixes the localized label with a colon. With no description, a null type is
	 * stored as "" before use, and that branch adds no colon.
	 */
	public String toString() {
		if (description != null && description.length() > 0) {
			if (isRepresentingRepeatingField()) {
				return description;
			}
			return LocalizedText.getLocalizedString("FIELD_GROUP") + ":" //$NON-NLS-1$
					+ description;
		}
		if (getType() == null) {
			setType(""); //$NON-NLS-1$
		}
		if (isRepresentingRepeatingField()) {
			return getType();
		}
		return LocalizedText.getLocalizedString("FIELD_GROUP") + getType(); //$NON-NLS-1$
	}

	/**
	 * Null field list and attribute map are replaced with empty ones on this object before
	 * copying. Only loop-level state is carried over; the HL7 types, element id, repeating flag
	 * and reference number are dropped.
	 */
	public Loop returnAsLoop() {
		Loop loop = new Loop();

		if (fieldList == null) {
			fieldList = new ArrayList();
		}

		if (attribMap == null) {
			attribMap = new HashMap();
		}

		// copy rules
		if (recordRuleList != null) {
			Iterator elements = recordRuleList.iterator();
			while (elements.hasNext()) {
				loop.recordRuleList.add(new EditRule(((EditRule) elements
						.next()).getAttribMap()));
			}
		}

		if (editRuleList != null) {
			Iterator elements = editRuleList.iterator();
			while (elements.hasNext()) {
				loop.editRuleList.add(new EditRule(((EditRule) elements
						.next()).getAttribMap()));
			}
		}

		loop.setAttribMap(getAttribMap());
		loop.setFieldList(getFieldList());
		loop.setType(getType());

		loop.setSourceType(getSourceType());
		loop.setFileType(getFileType());
		loop.setDescription(getDescription());
		loop.setUseAutoRecordDelimiter(getUseAutoRecordDelimiter());
		loop.hasMapping = hasMapping;
		loop.setParentString(getParentString());
		loop.isXML = isXML;
		return loop;
	}

	/**
	 * Unlike returnAsLoop, neither the field list nor the attribute map is copied, but the
	 * FieldGroupLoop-only attributes are. It may still set this object's null field list and
	 * attribute map to empty ones.
	 */
	public Object clone() {
		FieldGroupLoop fg = new FieldGroupLoop();

		if (fieldList == null) {
			fieldList = new ArrayList();
		}

		if (attribMap == null) {
			attribMap = new HashMap();
		}

		// copy rules
		if (recordRuleList != null) {
			Iterator elements = recordRuleList.iterator();
			while (elements.hasNext()) {
				fg.recordRuleList.add(new EditRule(((EditRule) elements
						.next()).getAttribMap()));
			}
		}

		if (editRuleList != null) {
			Iterator elements = editRuleList.iterator();
			while (elements.hasNext()) {
				fg.editRuleList.add(new EditRule(((EditRule) elements
						.next()).getAttribMap()));
			}
		}

		fg.setType(getType());
		fg.setSourceType(getSourceType());
		fg.setFileType(getFileType());
		fg.setDescription(getDescription());
		fg.setUseAutoRecordDelimiter(getUseAutoRecordDelimiter());
		fg.hasMapping = hasMapping;
		fg.setParentString(getParentString());
		fg.setHl7DataType(getHl7DataType());
		fg.setComponentType(getComponentType());
		fg.setElementId(getElementId());
		fg.setRepresentingRepeatingField(isRepresentingRepeatingField());
		fg.setReferenceNumber(referenceNumber);

		return fg;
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

	public void setComponentType(String hl7ComponentType) {
		this.hl7ComponentType = hl7ComponentType;
	}

	public boolean isRepresentingRepeatingField() {
		return representingRepeatingField;
	}

	public void setRepresentingRepeatingField(boolean representingRepeatingField) {
		this.representingRepeatingField = representingRepeatingField;
	}

	/**
	 * @return Returns the elementId.
	 */
	public String getElementId() {
		return elementId;
	}

	/**
	 * @param elementId
	 *            The elementId to set.
	 */
	public void setElementId(String elementId) {
		this.elementId = elementId;
	}

	/**
	 * Returns a StringBuffer of concatenated field values
	 * 
	 * @param sb
	 *            StringBuffer
	 * @param delimiter
	 *            String
	 * @return StringBuffer
	 */
	public StringBuffer getFieldValues(StringBuffer sb, String delimiter) {
		String delim = "";
		if (delimiter == null) {
			delimiter = "";
		}
		Iterator fieldList = getFieldList().iterator();
		while (fieldList.hasNext()) {
			Object field = fieldList.next();
			sb.append(delim);
			delim = delimiter;
			if (field instanceof FieldGroup) {
				sb.append(((FieldGroup) field).getFieldValues(
						new StringBuffer(), delimiter));
			} else {
				if (((Field) field).getValue() != null) {
					sb.append(((Field) field).getValue());
				}
			}
		}
		return sb;
	}

	/**
	 * Also saves the hidden field when this group stands for a repeating field and has a field.
	 */
	public boolean saveHiddenField() {
		return super.saveHiddenField()
				|| (getField() != null && isRepresentingRepeatingField());
	}

	/**
	 * Returns true if this FieldGroup represents a repeating field and
	 * holds at least one field
	 */
	public boolean containsRepeatingInstance() {
		boolean containsRepeating = false;
		if (isRepresentingRepeatingField() && fieldList.size() > 0) {
			containsRepeating = true;
		}
		return containsRepeating;
	}

	public void setFieldNumber(int i) {
		fldNum = i;
	}

	public int getFieldNumber() {
		return fldNum;
	}

	public Field returnAsField() {
		return returnAsField(null);
	}

	/**
	 * The value is always joined with no delimiter, while the parsed data uses the given one;
	 * children A and B with "^" give value "AB" and parsed data "A^B". The element id is taken
	 * from the first child, whether that child is a group or a field.
	 */
	public Field returnAsField(String returnAsFieldDelimiter) {
		Field newField = new Field();

		newField.setMapName(getName());
		newField.setFieldNumber(getFieldNumber());
		newField.setValue(getFieldValues(new StringBuffer(), "").toString());
		newField.setParsedData(getFieldValues(new StringBuffer(),
				returnAsFieldDelimiter != null ? returnAsFieldDelimiter : "")
				.toString());
		newField.setParentLoop(getParentLoop());
		newField.setParent(getParentString());
		newField.setRepeatingField(isRepresentingRepeatingField());
		if (getFieldList() != null && !getFieldList().isEmpty()) {
			Object fld = getFieldList().get(0);
			if (fld instanceof FieldGroupLoop) {
				newField.setElementID(((FieldGroupLoop) fld).getElementId());
			} else {
				newField.setElementID(((Field) fld).getElementID());
			}
		}

		return newField;
	}
}
