/*
 * Validates inbound field values and per-record field rules, and records each failure against the
 * error relation and the workflow session. Subclasses supply the abstract validate, record and
 * relation methods, while this class holds the header rules, the current record number and the
 * field count map that fillMisngReqrdFldList reads. validateParsedValue runs the numeric checks
 * first and then the date checks; a reported failure goes through addValidationError. The output
 * and loop operations throw UnsupportedException, and the instance-variable setters do nothing.
 */
package com.norsalor.bridgegate.validator;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.exception.UnsupportedException;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.util.GeneralUtil;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;

abstract class DataValidator extends Validator {

	/**
	 * Can be replaced with null through setHeaderRuleList; getHeaderRuleList then swaps in a new
	 * empty list.
	 */
	private ArrayList headerRuleList = new ArrayList();

	/**
	 * Current record number, printed in every message that addValidationError builds.
	 */
	private int recNum;

	/**
	 * Keys are the record type joined directly to a field map name, with no separator, and values
	 * are how many times that field held data.
	 */
	private HashMap fieldCountMap = new HashMap();

	/**
	 * Read by both isValidationErrorsFound and foundValidationErrors; no method in this class sets
	 * it besides its setter.
	 */
	private boolean validationErrorsFound;

	@Override
	public abstract String validate(Field field, String value);

	@Override
	public abstract String validate(FieldGroup fieldGroup, String value);

	@Override
	public abstract String validateFieldBasic(Field field, String value);

	@Override
	public abstract String validateFieldRanges(Field field, String value);

	@Override
	public abstract boolean addErrors(Field field, ArrayList relations,
			String parsedField);

	@Override
	public abstract void addError(String errorMsg);

	@Override
	public abstract void addRecordValError(String recordType, String error);

	@Override
	public abstract String validate(Field field, Date date);

	@Override
	public abstract String validate(Record record, Relation rel, boolean validateRel);

	@Override
	public abstract String validateRecords(HashMap inboundRecordMap);

	@Override
	public abstract String validateRecords(Record record);

	@Override
	public abstract String validateRecords(Record record, Relation rel, boolean useRelHashMapCount);

	@Override
	public abstract Relation getErrorRelation();
	@Override
	public abstract void setErrorRelation(Relation rel);
	@Override
	public abstract Record nestRecords(Record record, HashMap countMap);

	@Override
	public abstract void incrementCountMap(HashMap map, String key);

	@Override
	public ArrayList getHeaderRuleList() {
		if (this.headerRuleList == null) {
			this.headerRuleList = new ArrayList();
		}
		return headerRuleList;
	}

	@Override
	public void setHeaderRuleList(ArrayList headerRuleList) {
		this.headerRuleList = headerRuleList;
	}

	@Override
	public int getRecNum() {
		return this.recNum;
	}

	@Override
	public void setRecNum(int recordNumber) {
		this.recNum = recordNumber;
	}

	@Override
	public HashMap getFieldCountMap() {
		return fieldCountMap;
	}

	@Override
	public void setFieldCountMap(HashMap fieldCountMap) {
		this.fieldCountMap = fieldCountMap;
	}

	/**
	 * Returns TRUE only when the record has a rule, that rule's maxLoops is positive and the
	 * relation's count for this record type is above it. For example, maxLoops 3 with a count of 4
	 * gives TRUE, and a count of 3 gives FALSE. A maxLoops of 0 or less turns the check off.
	 */
	public Boolean validateRecordMaxLoops(Record record, Relation currentRelation) {
		Boolean retVal = Boolean.FALSE;
		EditRule recordRule = record.getRecordRule();
		if (recordRule != null) {
			int count = GeneralUtil.getInt((String) currentRelation
					.getDataObjectEager(record.getRecordType(), "INTERNAL_CURRENT_RECTYPE_COUNT",
							false, false, null));
			if (recordRule.getMaxLoops() > 0 && count > recordRule.getMaxLoops()) {
				retVal = Boolean.TRUE;
			}
		}
		return retVal;
	}

	// fill 'misngReqrdFldList' with any missing fields if necessary
	public HashMap<String, Object> fillMisngReqrdFldList(
			ArrayList<Field> misngReqrdFldList, Record record, EditRule rule) {
		// Holds the final counts, so a caller can read the outcome of a rule that added no fields.
		HashMap<String, Object> ruleStatsMap = new HashMap<String, Object>();

		boolean firstFldHasData = false;
		int hasData = 0;
		int noData = 0;
		int itrCount = 0;
		String fieldDescr = "";
		Field fld = null;

		// Field names are read in the rule's order, and only the first name decides
		// firstFldHasData.
		for (Iterator flItr = rule.getFieldNameList().iterator(); flItr
				.hasNext();) {
			String mapName = (String) flItr.next();
			fieldDescr = mapName;
			itrCount++;

			// Record type "HDR" with map name "AMT" is looked up as "HDRAMT".
			int fldCount = getCount(getFieldCountMap(), record.getRecordType()
					+ mapName);
			if (itrCount == 1 && fldCount > 0) {
				firstFldHasData = true;
			}
			if (fldCount > 0) {
				hasData++;
			} else {
				noData++;
			}

			// logic for the field rule types:
			// 1) 'EXCLUSION' - any relation combination where more than one
			// field has data
			// 2) 'CONDITIONAL' - if first field has data then all fields must
			// have data
			// 3) 'REQUIRED' - any field must have data
			// 4) 'PAIRING' - any relation combination where some fields have
			// data and one or more fields are blank
			// 5) 'LIST_CONDITIONAL' - if the first field has data then at
			// least one other field must have data

			if (rule.getFieldRuleType().equals("EXCLUSION")) {
				// Because hasData only grows, every field from the second one with data onward is
				// added, including later empty ones. With A and B holding data and C empty, both B
				// and C are added.
				if (hasData > 1) {
					fld = record.getFieldByMapName(mapName);
					misngReqrdFldList.add(fld);
				}
			}
			// The tests use running counts, so the result depends on field order. CONDITIONAL with
			// A set, B empty and C set adds B and C. REQUIRED adds each field until the first one
			// with data. LIST_CONDITIONAL adds each later field while at most one field has data.
			if ((rule.getFieldRuleType().equals("CONDITIONAL") && firstFldHasData && noData > 0)
					|| (rule.getFieldRuleType().equals("REQUIRED") && hasData == 0)
					|| (rule.getFieldRuleType().equals("PAIRING") && noData > 0 && hasData > 0)
					|| (rule.getFieldRuleType().equals("LIST_CONDITIONAL")
							&& firstFldHasData && hasData <= 1 && itrCount > 1)) {
				// not enough, or no, data when required
				fld = record.getFieldByMapName(mapName);
				misngReqrdFldList.add(fld);
			}
		}
		// After the loop, fieldDescr holds the last map name, or "" when the rule lists no fields.
		ruleStatsMap.put("firstFldHasData", firstFldHasData);
		ruleStatsMap.put("hasData", hasData);
		ruleStatsMap.put("noData", noData);
		ruleStatsMap.put("fieldDescr", fieldDescr);

		return ruleStatsMap;
	}

	/**
	 * Stores 0 for an absent key, so a lookup also adds an entry to the shared count map.
	 */
	private int getCount(HashMap<String, Integer> countMap, String name) {
		if (!countMap.containsKey(name)) {
			countMap.put(name, 0);
		}
		return countMap.get(name);
	}

	/** if field does not validate, return true, else return false */
	protected boolean validateParsedValue(Field field, String value) {
		// 1) check if date field has correct pattern of what we're given
		// 2) check if numeric fields are correct format
		// 3) If value empty (field relation must have length = 0) ignore
		boolean retVal = false;
		String mapName = field.getMapName();
		String recordType = field.getRecordType();
		IDataType dataType = DataType.getDataType((String) getTemplateHeader().get(
				"FILETYPE"));

		// A null or empty value skips every check and counts as valid.
		if (value != null && value.length() > 0) {
			// numbers
			retVal = validateNumberValues(recordType, field, value);

			// the ability to return an excel java date
			boolean dateFromExcel = false;
			// A valid Excel serial number for a DATE field in an Excel file skips the pattern
			// parse below.
			if (dataType.isEXCEL() && "DATE".equals(field.getFieldType())) {
				dateFromExcel = validateExcelDate(value, mapName, dateFromExcel);
			}

			// the ability to return a date created from the ResultSet based on
			// the metadata
			boolean dateFromRst = dataType.isDATABASE();

			// Database files never get pattern checks. When the date check runs, its result
			// replaces the numeric result.
			String pattern = field.getPattern();
			// if the field is a xmlDate or a Date type with a pattern
			if (!dateFromRst && !dateFromExcel
					&& ("XML_DATETIME".equals(pattern)
							|| "XML_DATE".equals(pattern)
							|| "XML_TIME".equals(pattern)
							|| ("DATE".equals(field.getFieldType()) && pattern != null))) {
				retVal = validateParsedDate(recordType, field, value);
			}
		}
		return retVal;
	}

	/**
	 * Returns true only when the value parses as a number that POI accepts as an Excel date;
	 * otherwise it returns the flag it was passed. A non-numeric value sets the VALIDATION_ERRORS
	 * workflow variable but adds no error entry.
	 */
	protected boolean validateExcelDate(String value, String mapName,
			boolean dateFromExcel) {
		try {
			// see if big decimal is created
			BigDecimal bd = new BigDecimal(value);
			if (HSSFDateUtil.isValidExcelDate(bd.doubleValue())) {
				HSSFDateUtil.getJavaDate(bd.doubleValue());
				dateFromExcel = true;
			}
		} catch (NumberFormatException ex) {
			getWorkflowSession().addWfItemVar(getWfItemId(),
					"VALIDATION_ERRORS", "TRUE");
		}
		return dateFromExcel;
	}

	private boolean validateParsedDate(String recordType, Field field, String value) {
		boolean retVal = false;
		// Trimmed first, so surrounding spaces do not change the length comparison with the
		// pattern.
		value = value.trim();
		String pattern = field.getPattern();
		Date date = null;
		boolean dateParsed = false;
		// date values shorter than the template pattern are parsed with a
		// pattern shortened to the value's length
		if ("XML_DATETIME".equals(pattern)) {
			// The XML forms are parsed by DateUtil; the two flags pick date-only or time-only
			// parsing, and dateParsed skips SimpleDateFormat.
			date = DateUtil.parseXMLDateTime(value, false, false);
			dateParsed = true;
		} else if ("XML_DATE".equals(pattern)) {
			date = DateUtil.parseXMLDateTime(value, true, false);
			dateParsed = true;
		} else if ("XML_TIME".equals(pattern)) {
			date = DateUtil.parseXMLDateTime(value, false, true);
			dateParsed = true;
		} else if ("DATE".equals(field.getFieldType())) {
			int lenVal = value.length();
			int lenPattern = pattern.length();
			// With a gap of 2, pattern "MM/dd/yyyy" and value "01/02/03" become "MM/dd/yy".
			// Pattern "yyyyMMddHHmmss" with a 12-character value drops "ss" instead, because the
			// year is shortened only when the pattern has no seconds. Any gap other than 2 or 4
			// leaves the pattern as it is.
			if (lenVal != lenPattern) {
				if (lenPattern - lenVal == 2) {
					int yyyyIdx = pattern.indexOf("yyyy");
					int millisecondsIdx = pattern.indexOf("SS");
					int ssIdx = pattern.indexOf("ss");
					if (yyyyIdx > -1 && ssIdx <= -1 && millisecondsIdx <= -1) {
						pattern = pattern.replaceFirst("yyyy", "yy");
					} else if (millisecondsIdx > -1) {
						pattern = pattern.replaceFirst("SS", "");
					} else if (ssIdx > -1) {
						pattern = pattern.replaceFirst("ss", "");
					}
				} else if (lenPattern - lenVal == 4) {
					// SSSS is checked before SS, because indexOf("SS") would also match inside
					// "SSSS". Pattern "HHmmssSS" with value "HHmm" loses both SS and ss.
					int ssss1Idx = pattern.indexOf("SSSS");
					int ssss2Idx = pattern.indexOf("ssss");
					int millisecondsIdx = pattern.indexOf("SS");
					int secondsIdx = pattern.indexOf("ss");
					if (ssss1Idx > -1) {
						pattern = pattern.replaceFirst("SSSS", "");
					} else if (ssss2Idx > -1) {
						pattern = pattern.replaceFirst("ssss", "");
					} else if (millisecondsIdx > -1 && secondsIdx > -1) {
						pattern = pattern.replaceFirst("SS", "");
						pattern = pattern.replaceFirst("ss", "");
					}
				}
			}
		}
		// Parsing is not lenient, so out-of-range parts such as month 13 give null. The
		// ParsePosition form returns null instead of throwing, and its end index is not checked.
		SimpleDateFormat formatter = new SimpleDateFormat();
		ParsePosition parsePos = new ParsePosition(0);
		if (!dateParsed) {
			formatter.applyPattern(pattern);
			parsePos.setIndex(0);
			formatter.setLenient(false);
			date = formatter.parse(value, parsePos);
		}
		if (date == null) {
			// The failure is only recorded, and only returned as true, when inbound validation is
			// on or the header's VALIDATE_DATA is "true"; a missing header value reads as false.
			if (getTranslatorInfo().isValidateInboundData()
					|| Boolean.valueOf((String) getTemplateHeader().get("VALIDATE_DATA"))
							.booleanValue()) {
				// log error
				String errMsg = LocalizedText.encodeKey("ERR_IN_DATA_DATE_PATTERN_");
				addValidationError(recordType, field, "PATTERN", errMsg, value);
				retVal = true;
			}
			date = null;
		}
		return retVal;
	}

	/**
	 * Each call has three effects: it marks the field in the error relation, adds a localized
	 * message to the status container, and flags and counts the error on the workflow session.
	 */
	protected void addValidationError(String recordType, Field field, String errType,
			String errMsg, String value) {
		getErrorRelation().addErrorField(errType, recordType,
				field.getMapName(), value);
		final StatusContainer statusCont = getWorkflowSession().getStatusContainer(
				getWfItemId());
		statusCont.addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_")
				+ " " + errMsg + " "
				+ LocalizedText.encodeKey("_RECORD_NUMBER_") + " "
				+ getRecNum() + " " + LocalizedText.encodeKey("_RECORD_TYPE_")
				+ " " + field.getRecordType() + " "
				+ LocalizedText.encodeKey("_FIELD_") + " "
				+ field.getDescr() + " " + LocalizedText.encodeKey("_VALUE_")
				+ " " + value);
		getWorkflowSession().addWfItemVar(getWfItemId(), "VALIDATION_ERRORS",
				"TRUE");
		getWorkflowSession().incrementValidationErrorCount();
	}

	private boolean validateNumberValues(String recordType, Field field,
			String value) {
		boolean retVal = false;
		boolean textNumber = false;
		// integer values are checked for a decimal point right away
		if ("INTEGER".equals(field.getFieldType())) {
			textNumber = true;
			// INTEGER values also go on to the parseDouble check below. "12.5" fails the integer
			// check, while "abc" fails parseDouble.
			retVal = validateAsInteger(recordType, field, value);
		} else if ("FLOAT".equals(field.getFieldType())) {
			textNumber = true;
		}

		if (textNumber && value.length() > 0) {
			try {
				Double.parseDouble(value);
			} catch (NumberFormatException ex) {
				// Unlike the date check, a numeric failure returns true even when no error is
				// recorded.
				if (getTranslatorInfo().isValidateInboundData()
						|| Boolean.valueOf((String) getTemplateHeader().get("VALIDATE_DATA"))
								.booleanValue()) {
					// log error
					String errMsg = LocalizedText.encodeKey("ERR_IN_DATA_NUMERIC_");
					addValidationError(recordType, field, "NUMERIC", errMsg, value);
				}
				retVal = true;
			}

		}

		return retVal;
	}

	private boolean validateAsInteger(String recordType, Field field, String value) {
		boolean retVal = false;
		// 1) integer value cannot contain decimal point
		int decIdx = value.indexOf(".");
		// Any "." fails the check. When the error comes only from the header's VALIDATE_DATA, test
		// workflows and values ending in ".0" such as "5.0" are not reported, yet true is still
		// returned.
		if (decIdx >= 0) {
			// if the value ends with a .0 then don't bother the user
			if (getTranslatorInfo().isValidateInboundData()
					|| (!getWorkflowSession().isTestWorkflow()
							&& Boolean.valueOf((String) getTemplateHeader().get("VALIDATE_DATA"))
									.booleanValue() && !value.endsWith(".0"))) {
				// log error
				String errMsg = LocalizedText.encodeKey("ERR_IN_DATA_DEC_INT_");
				addValidationError(recordType, field, "INTEGER", errMsg, value);
			}
			retVal = true;
		}
		return retVal;
	}

	@Override
	public StatusContainer getStatusContainer() throws UnsupportedException {
		// This class only validates inbound data, so status and output operations are refused.
		throw new UnsupportedException();

	}

	@Override
	public void sendErrorsToStatusContainer() throws UnsupportedException {
		throw new UnsupportedException();

	}

	@Override
	public void endLoop(int[] sectionCounts) throws UnsupportedException {
		throw new UnsupportedException();

	}

	@Override
	public String fieldOutput(Field field, String value,
			DataFormatter formatter, Map<String, Object> templateHeader,
			String section, int sectionCount, boolean isOptionalFg)
			throws UnsupportedException {

		throw new UnsupportedException();
	}

	@Override
	public String fieldOutput(FieldGroupLoop fieldGroupLoop,
			String value, DataFormatter formatter,
			Map<String, Object> templateHeader, String section, int sectionCount)
			throws UnsupportedException {

		throw new UnsupportedException();
	}

	@Override
	public void startLoop(Loop loop, DataFormatter formatter) throws UnsupportedException {
		throw new UnsupportedException();

	}

	/**
	 * Does nothing here, because inbound validation keeps no per-loop state.
	 */
	@Override
	public void setCurrInstanceVariables(Loop loop, Relation rel) {
	}

	@Override
	public void setCurrInstanceVariables(Loop loop, Relation rel, OutboundLoopProcessor oblp) {
	}

	@Override
	public void initTranslatorInfo() {
	}

	public boolean isValidationErrorsFound() {
		return validationErrorsFound;
	}

	public void setValidationErrorsFound(boolean validationErrorsFound) {
		this.validationErrorsFound = validationErrorsFound;
	}
	
	@Override
	public boolean foundValidationErrors() {
		return validationErrorsFound;
	}
	
	/**
	 * Gives subclasses the inbound template.
	 */
	protected InboundTemplate getTemplate() {
		return getInboundTemplate();
	}
}
