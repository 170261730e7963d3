/*
 * Factory and base behaviour for template data types: getDataType picks a subclass by FILETYPE,
 * and every method the writers call has a do-nothing or pass-through default here that the XML,
 * JSON and EDI types override. Type tests compare the interned type string by identity. A lazily
 * built pair of maps translates between each type name and its localized text, with unknown text
 * passed through unchanged.
 */
package com.norsalor.bridgegate.datatypes;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A plain text data type: data and delimiters are appended as they come and there is no
 * markup. The type string is interned, so it may be compared with ==.
 */
public class DataType implements IDataType, Serializable {
	private static final long serialVersionUID = 1L;

	protected String dataTypeString = "";
	/**
	 * Defaults for plain text; EDIDataType sets '*' and '~', and the XML and JSON types set both
	 * to empty.
	 */
	protected String fieldDelimiter = ",";
	protected String recordDelimiter = "\n";
	protected String quoteChar = "\"";
	protected boolean processRecordRealTime = false;
	protected String wfItemId;

	public DataType() {
	}

	protected DataType(String type) {
		// Interning here is what lets the is* tests use ==; null becomes the empty type, which
		// matches no test.
		dataTypeString = type == null ? "" : type.intern();
	}

	/** The data type for a FILETYPE value; unknown or null types give a plain type. */
	public static IDataType getDataType(String fileType) {
		if ("DATABASE".equals(fileType)) {
			return new DatabaseDataType();
		} else if ("XML".equals(fileType)) {
			return new XMLDataType();
		} else if ("JSON".equals(fileType)) {
			return new JSONDataType();
		} else if ("EDI".equals(fileType) || "EDI X12".equals(fileType)) {
			return new EDIDataType();
		}
		// Any other value, including null or CSV, becomes a plain DataType whose type string is
		// that value, e.g. "HL7" makes isHL7 true.
		return new DataType(fileType);
	}

	@Override
	public String getDataTypeString() {
		return dataTypeString;
	}

	/**
	 * Each test is an identity check against a literal, which Java also interns; it holds because
	 * every constructor path either interns the type or passes a literal.
	 */
	public boolean isXML() { return "XML" == dataTypeString; }
	public boolean isJSON() { return "JSON" == dataTypeString; }
	public boolean isEDI() { return "EDI" == dataTypeString || "EDI X12" == dataTypeString; }
	public boolean isHL7() { return "HL7" == dataTypeString; }
	public boolean isNCPDP() { return "NCPDP" == dataTypeString; }
	public boolean isCSV() { return "CSV" == dataTypeString; }
	public boolean isDELIMITED() { return "DELIMITED" == dataTypeString; }
	public boolean isMULTI_DELIMITED() { return "MULIT_DELIMITED" == dataTypeString; }
	public boolean isBYTE_DELIMITED() { return "BYTEDELIMITED" == dataTypeString; }
	public boolean isFIXED_LENGTH() { return "FIXED_LENGTH" == dataTypeString; }
	public boolean isDATABASE() { return "DATABASE" == dataTypeString; }
	public boolean isEXCEL() { return "EXCEL" == dataTypeString; }
	public boolean isNVP() { return "NVP" == dataTypeString; }
	public boolean isSERVLET() { return "SERVLET" == dataTypeString; }
	public boolean isSalesForce() { return "SALESFORCE" == dataTypeString; }

	public String getQuoteChar() { return quoteChar; }
	public void setWfItemId(String wfItemId) { this.wfItemId = wfItemId; }
	public boolean processRecordRealTime() { return processRecordRealTime; }
	public void setProcessRecordRealTime(boolean realTime) { processRecordRealTime = realTime; }

	public void init(Loop loop, StatusContainer status) {
	}

	public boolean isMergeSubLoop(Loop loop) {
		return false;
	}

	public String processFields(Field field) {
		return "";
	}

	public boolean appendDelimiter() {
		return true;
	}

	/**
	 * Null data is skipped rather than written as the text "null", which StringBuffer.append would
	 * otherwise add.
	 */
	public void append(StringBuffer sb, String data) {
		if (data != null) {
			sb.append(data);
		}
	}

	public void appendDelimiter(StringBuffer sb, String delimiter) {
		append(sb, delimiter);
	}

	public String flush(WFSession wfSession, IAdapter adapter) {
		return "";
	}

	public String flush(WFSession wfSession, IAdapter adapter, boolean checkIgnored) {
		// The checkIgnored flag has no effect in this base type.
		return flush(wfSession, adapter);
	}

	public String createLoop(String elementName, Field field) { return ""; }
	public String closeField(String elementName, Field field) { return ""; }
	public String closeLoop(String elementName, Field field) { return ""; }
	public String openLoop(Loop loop) { return ""; }
	public String closeLoop(Loop loop) { return ""; }

	/** The data types a template may have, in the order they are offered. */
	private static final String[] DATA_TYPES = {"CSV", "DATABASE", "DELIMITED", "DELIM_FLD_ID", "EDI", "EXCEL",
			"FIXED_LENGTH", "HL7", "JSON", "MULIT_DELIMITED", "NCPDP", "NVP", "SALESFORCE", "XML"};
	private static final String VERSION_KEY_PREFIX = "LBL_DATATYPE_VERSION_";
	private static HashMap<String, String> localizedToDataType;
	private static HashMap<String, String> dataTypesToLocalized;
	private static String[] localizedDataTypeList = null;

	/** The localized texts of the data types, built once on first use. */
	public static String[] getLocalizedDataTypes() {
		// The list is assigned last, after both maps are filled, so on a single thread a non-null
		// list means both maps are ready.
		if (localizedDataTypeList == null) {
			localizedToDataType = new HashMap<String, String>();
			dataTypesToLocalized = new HashMap<String, String>();
			ArrayList<String> list = new ArrayList<String>();
			for (String type : DATA_TYPES) {
				String localized = LocalizedText.getLocalizedString(type);
				// When two types share a localized text, the later type in DATA_TYPES wins this
				// reverse entry.
				localizedToDataType.put(localized, type);
				dataTypesToLocalized.put(type, localized);
				list.add(localized);
			}
			localizedDataTypeList = list.toArray(new String[0]);
		}
		return localizedDataTypeList;
	}

	public static String getLocalizedTypeFromDataType(String type) {
		// Called only to make sure the maps exist before the lookup; a type with no entry comes
		// back as given.
		getLocalizedDataTypes();
		String localized = dataTypesToLocalized.get(type);
		return localized == null ? type : localized;
	}

	/** Text that is no data type's localized text comes back unchanged. */
	public static String getDataTypeFromLocalizedType(String localized) {
		getLocalizedDataTypes();
		String type = localizedToDataType.get(localized);
		return type == null ? localized : type;
	}

	/**
	 * The version behind a version label (the text of LBL_DATATYPE_VERSION_ plus the version);
	 * a version shown raw, with no label, comes back unchanged.
	 */
	public static String getDataTypeVersionFromLocalizedType(String localized) {
		String key = LocalizedText.getGUIKey(localized);
		// The length check rejects the bare prefix: key LBL_DATATYPE_VERSION_5 gives "5", while a
		// key equal to the prefix, or a null key, returns the input text.
		if (key != null && key.startsWith(VERSION_KEY_PREFIX) && key.length() > VERSION_KEY_PREFIX.length()) {
			return key.substring(VERSION_KEY_PREFIX.length());
		}
		return localized;
	}

	@Override
	public String toString() {
		return dataTypeString;
	}
}
