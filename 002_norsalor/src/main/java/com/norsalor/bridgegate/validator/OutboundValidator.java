/*
 * Outbound-side validator that adds checks and error recording on top of the shared Validator
 * rules, while subclasses supply field output, loop start and end handling, the status container
 * and record-level errors. It keeps its own template header map and overrides the base accessors,
 * which otherwise go through TranslatorInfo. Errors go through addValidationError into three
 * places that must stay in step: the error relation, the workflow status container and the
 * workflow item variables. Excel date text is checked by parsing it as a number and asking
 * HSSFDateUtil whether it is a valid date serial.
 */
package com.norsalor.bridgegate.validator;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.exception.UnsupportedException;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.StatusContainer;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;

/**
 * Validates field to rules on template with exceptions for fixed length
 * records.
 */
public abstract class OutboundValidator extends Validator {

	/**
	 * Raw list of header rules, replaceable by setHeaderRuleList, including with null.
	 */
	private ArrayList headerRuleList = new ArrayList();
	/**
	 * Held here instead of in TranslatorInfo, so the base getFieldCodeListRanges reads
	 * EDI_RELEASE_UID and TXN_SET_TYPE from this map through the overriding getTemplateHeader.
	 */
	private Map<String, ? extends Object> templateHeader = null;

	public void initTranslatorInfo() {
		// Do nothing.
	}

	public void setCurrInstanceVariables(Loop loop, Relation relation) {

	}

	public void setCurrInstanceVariables(Loop loop, Relation relation, OutboundLoopProcessor recSplitRecordNumber) {
		// Intentionally empty
	}


	/**
	 * For Fixedlength records if the Template has the FillCharacter Validation
	 * attribute set to true this function flags required fields whose value
	 * consists only of space fill characters over the full field length.
	 * 
	 * @param field
	 *            the field we are validating
	 * @param value
	 *            the value we are validating
	 * @param templateHeader
	 *            the TemplateHeader map that holds the FillCharacterValidation
	 *            flag
	 * @param isOptionalFg
	 *            indicates whether the field is within an optional field group
	 *            or not.
	 * @return true if an error was detected, false otherwise
	 */
	public Boolean validateFixedLengthRequiredField(Field field, String value,
			Map<String, Object> templateHeader, boolean isOptionalFg) {
		Boolean retVal = Boolean.FALSE;
		// Reads the templateHeader parameter, not the field of the same name, so that map must be
		// non-null; a missing key gives null and Boolean.valueOf yields false, and only "true" in
		// any letter case turns the check on.
		boolean isFillCharacterValidation = Boolean.valueOf(
				(String) templateHeader.get("FILL_CHARACTER_VALIDATION"))
				.booleanValue();

		if (!isOptionalFg && field.isRequired() && isFillCharacterValidation) {
			// Only a single-space fill character is checked; other fill characters are never
			// flagged here.
			if (" ".equals(field.getFillChar())) {
				int fieldLength = 0;
				try {
					// If the length does not parse, fieldLength stays 0, so only an empty value
					// then matches and is flagged.
					fieldLength = (Integer.parseInt(field.getLength()));
				} catch (Exception e) {
				}
				// Example with length "5": "     " has length 5 and trims to empty, so it is
				// flagged; "ab   " trims to "ab" and "   " has length 3, so neither is flagged.
				if (value.length() == fieldLength) {
					if (value.trim().length() == 0) {
						retVal = Boolean.TRUE;
					}
				}
			}
		}
		return retVal;
	}
	
	
	/**
	 * Convenience method to add a validation error.
	 */
	protected void addValidationError(String recordType, Field field, String errType, String errMsg, String value) {
		// The relation entry uses the recordType argument, while the status message below uses
		// field.getRecordType(); both getters create their object on first use, so neither is null
		// here.
		getErrorRelation().addErrorField(errType, recordType,
				field.getMapName(), value);
		// After the validation failure in the error relation we need to log the
		// workflow errors (for inquiry)
		getWorkflowSession().getStatusContainer(getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") + " " + errMsg + " " + LocalizedText.encodeKey("_RECORD_NUMBER_") + " " + getRecNum() + " " + LocalizedText.encodeKey("_RECORD_TYPE_") + " " + field.getRecordType() + " " + LocalizedText.encodeKey("_FIELD_") + " " + field.getDescr() + " " + LocalizedText.encodeKey("_VALUE_") + " " + value);
		// The item variable and the session counter are updated on every call, so each error
		// counts once even when messages repeat.
		getWorkflowSession().addWfItemVar(getWfItemId(), "VALIDATION_ERRORS", "TRUE");
		getWorkflowSession().incrementValidationErrorCount();

	}

	public abstract void getRuleLoopsDeep(Object rule, LinkedList<Loop> loops);

	public abstract void addRecordValError(String recordDescr, String errorString,
			int fieldNum, int recNum);

	
	/**
	 * Returns the list of headerRules, creating an empty list if none is set.
	 */
	public ArrayList getHeaderRuleList() {
		// Needed because setHeaderRuleList can store null; callers always get a list they can add
		// to.
		if (headerRuleList == null) {
			headerRuleList = new ArrayList();
		}
		return headerRuleList;
	}

	public void setHeaderRuleList(ArrayList headerRuleList) {
		this.headerRuleList = headerRuleList;
	}

	/**
	 * Returns the outbound template set on the base class, which stays null until
	 * setOutboundTemplate is called.
	 */
	protected OutboundTemplate getTemplate() {
		return getOutboundTemplate();
	}

	public Map<?, ?> getTemplateHeader() {
		return templateHeader;
	}

	public void setTemplateHeader(Map<String, Object> templateHeader) {
		this.templateHeader = templateHeader;
	}

	public boolean foundValidationErrors() {
		return false;
	}

	public void addError(String errorString) {
		throw new RuntimeException("This method is not implemented");
	}

	public boolean addErrors(Field field, ArrayList errorList, String badVal) {
		throw new RuntimeException("This method is not implemented");
	}

	public void addRecordValError(String recordDescr, String s) {
		throw new RuntimeException("This method is not implemented");
	}

	public HashMap getFieldCountMap() {
		throw new RuntimeException("This method is not implemented");
	}

	public void incrementCountMap(HashMap countMap, String map) {
		throw new RuntimeException("This method is not implemented");
	}

	public com.norsalor.bridgegate.Record nestRecords(com.norsalor.bridgegate.Record childRecord, HashMap body) {
		throw new RuntimeException("This method is not implemented");
	}

	public void setFieldCountMap(HashMap fieldCountMap) {
		throw new RuntimeException("This method is not implemented");

	}

	public String validate(FieldGroup fieldgroup, String value) {
		throw new RuntimeException("This method is not implemented");
	}

	public String validate(Field field, String value) {
		return null;
	}

	public String validate(Field field, Date date) {
		throw new RuntimeException("This method is not implemented");
	}

	public String validateFieldBasic(Field field, String value) {
		throw new RuntimeException("This method is not implemented");
	}

	public String validateFieldRanges(Field field, String value) {
		throw new RuntimeException("This method is not implemented");
	}

	public String validateRecords(HashMap body) {
		throw new RuntimeException("This method is not implemented");
	}

	public String validateRecords(com.norsalor.bridgegate.Record record) {
		throw new RuntimeException("This method is not implemented");
	}

	public abstract String fieldOutput(Field field, String val,
			DataFormatter processor, Map<String, Object> templateHeader,
			String outputErrType, int outputSql, boolean isOptional)
			throws UnsupportedException;

	public abstract String fieldOutput(FieldGroupLoop fgLoop, String val,
			DataFormatter processor, Map<String, Object> templateHeader,
			String outputErrType, int outputSql) throws UnsupportedException;

	public abstract void startLoop(Loop loop, DataFormatter df)
			throws UnsupportedException;

	public abstract void endLoop(int[] loop) throws UnsupportedException;

	public boolean validateWithSchema(InputStream is) {

		return false;
	}

	public abstract StatusContainer getStatusContainer()
			throws UnsupportedException;

	protected boolean validateExcelDate(String testDateField, String nameVar,
			boolean isPreviousErrors) {
		try {
			// A non-numeric string throws NumberFormatException here, which marks the workflow
			// item with VALIDATION_ERRORS and returns the incoming flag unchanged.
			BigDecimal xlDateD = new BigDecimal(testDateField);
			boolean isValidXlDate = HSSFDateUtil.isValidExcelDate(xlDateD.doubleValue());
			// When HSSFDateUtil accepts the number as an Excel date, the result becomes true
			// whatever was passed in; otherwise the incoming flag is returned as it came.
			if (isValidXlDate) {
				// The converted Date is not kept; only the fact that the conversion runs matters
				// here.
				HSSFDateUtil.getJavaDate(xlDateD.doubleValue());
				isPreviousErrors = true;
			}
		} catch (NumberFormatException nfe) {
			getWorkflowSession().addWfItemVar(getWfItemId(),
					"VALIDATION_ERRORS", "TRUE");
		}
		return isPreviousErrors;
	}

	
}
