/*
 * Validates parsed inbound records and fields against template rules, and reports each failure to
 * the workflow session's status container and to an error relation. validate(Relation, boolean) is
 * the entry point. It checks every field of the relation's parsed record, counting populated
 * fields in fieldCountMap, and then validates the record itself; that record's situational rules
 * read those counts before the map is cleared. Record occurrences counted in recordCountMap, and
 * the root record captured along the way, feed validateRecords(HashMap), which nests the body
 * records under the root and checks required and minimum-loop rules. The result field carries the
 * latest error code across field checks until the next relation resets it, and initValidator must
 * run first so the template, translator info, session and item id are in place.
 */
package com.norsalor.bridgegate.validator;

import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class BasicDataValidator extends DataValidator implements IValidator {
	/**
	 * Occurrences per record type, stored as decimal strings; it is not cleared here, so it keeps
	 * counting for the life of the validator and is read by validateRecords(Record).
	 */
	private HashMap recordCountMap = new HashMap();
	/**
	 * Populated-field counts keyed by record type concatenated with map name (type "N1" and field
	 * "NAME" give "N1NAME"); filled by validate(Field, String) and cleared at the end of each
	 * validate(Record, Relation, boolean).
	 */
	private HashMap fieldCountMap = new HashMap();
	/**
	 * Set to the record whose parent is "NONE"; validateRecords(HashMap) does nothing while it is
	 * still null.
	 */
	private Record rootRecord = null;
	private Relation errorRelation = null;
	/**
	 * Latest error code set by any field check; validate(Relation, boolean) resets it and treats a
	 * non-null value as "errors found".
	 */
	private String result = null;

	public BasicDataValidator() {
		super();
	}

	public BasicDataValidator(String newWfItemId, InboundTemplate template, TranslatorInfo translatorInfo, WFSession wfSession) {
		super();
		// Runs the same setup as initValidator, so a validator built this way is ready for use.
		initValidator(newWfItemId, template, translatorInfo, wfSession);
	}

	@Override
	public void initValidator(String newWfItemId, InboundTemplate template, TranslatorInfo translatorInfo, WFSession wfSession) {
		setInboundTemplate(template);
		setTranslatorInfo(translatorInfo);
		setWorkflowSession(wfSession);
		this.setWfItemId(newWfItemId);
		// Get Header Rules
		setHeaderRuleList((ArrayList)this.getTemplateHeader().get("RULE_LIST"));
		if (this.getHeaderRuleList() == null) {
			setHeaderRuleList(new ArrayList());
		}
	}

	@Override
	public void initValidator(String newWfItemId, OutboundTemplate template, Map<String, Object> tmpltHeader, WFSession wfSession) {
		// Method should never be called on inbound validator without passing inbound only values
		Log.warn(this.getClass(), "initValidator with outbound template should not be called for inbound validation");
	}

	@Override
	public String validate(Field field, String value) {
		// Validate a Record Field;
		// validate field attributes if data exists
		String parent = field.getMapName();
		String parentType = field.getRecordType();
		// Only a non-empty value counts as data for the PAIRING, CONDITIONAL, LIST_CONDITIONAL,
		// EXCLUSION and REQUIRED rules checked later by validateRecordSituationalRules.
		if (value != null && value.length() > 0) {
			// If there is data in the field, see if
			// field validation is needed based on
			// situational rules: PAIRING,
			// CONDITIONAL, EXCLUSION
			this.incrementCountMap(fieldCountMap, parentType + parent);
		}
		// All three checks run even when an earlier one fails; each may overwrite result, so the
		// code from the last failing check is returned.
		validateFieldBasic(field, value);
		validateFieldRanges(field, value);
		validateParsedValue(field, value);

		return result;
	}

	@Override
	public String validate(FieldGroup fieldgroup, String value) {
		// Field groups are not validated; only the result is reset

		result = null;

		return result;
	}

	@Override
	public String validateFieldBasic(Field field, String value) {
		// Validate a Record Field;
		// validate field attributes if data exists
		ArrayList errorList = new ArrayList();

		// The checks are independent, so one value can yield several messages; when both a
		// required and a length check fail, result ends as "LENGTH" because it is assigned last.
		if (validateRequiredField(field, value)) {
			errorList.add(errValuesMap.get("REQUIRED"));
			result = "REQUIRED";
		}
		if (validateFieldMinLength(field, value)) {
			errorList.add(errValuesMap.get("MIN_LENGTH"));
			result = "LENGTH";
		}
		if (validateFieldMaxLength(field, value)) {
			errorList.add(errValuesMap.get("MAX_LENGTH"));
			result = "LENGTH";
		}

		addErrors(field, errorList, value);

		return result;
	}

	@Override
	public String validateFieldRanges(Field field, String value) {
		// Validate a Record Field;
		// validate field attributes if data exists

		EncodeableMessage msg;
		ArrayList errorList = new ArrayList();
		String rangeType = field.getRangeType();

		// rangeType picks exactly one kind of check; any other value, including null, adds no
		// errors but still returns whatever result already holds.
		if ("NUMERIC".equals(rangeType)) {
			if (validateFieldMaxNumericRange(field, value)) {
				errorList.add(errValuesMap.get("RANGE_MAX"));
				result = "RANGE_MAX";
			}
			// When both numeric bounds fail, RANGE_MIN is assigned second and becomes the result.
			if (validateFieldMinNumericRange(field, value)) {
				errorList.add(errValuesMap.get("RANGE_MIN"));
				result = "RANGE_MIN";
			}
		}
		else if ("REGULAR_EXPRESSION".equals(rangeType)) {
			if (validateFieldRegEx(field, value, getWfItemId())) {
				msg = new EncodeableMessage(errValuesMap.get("REGULAR_EXPRESSION"));
				msg.addArgument(value);
				errorList.add(LocalizedText.encodeMessage(msg));
				result = "REGULAR_EXPRESSION";
			}
		}
		else if ("CONTAINS".equals(rangeType)) {
			// A code-list lookup that failed on the repository side is reported as
			// repository-unavailable rather than as a value missing from the list.
			if (validateFieldCodeLists(field, value) && !getCodeListRepositoryException()) {
				msg = new EncodeableMessage(errValuesMap.get("CONTAINS"));
				msg.addArgument(value);
				errorList.add(LocalizedText.encodeMessage(msg));
				result = "CONTAINS";
			}
			else if (getCodeListRepositoryException()) {
				errorList.add(LocalizedText.encodeKey("ERR_EDI_REPOSITORY_UNAVAILABLE"));
				this.getErrorRelation().addErrorField("CONTAINS", field.getRecordType(), field.getMapName(), value);
				result = "CONTAINS";
			}
		}
		else if ("DATE_RANGE".equals(rangeType)) {
			String dateMin = field.getDateMinimum();
			String dateMax = field.getDateMaximum();
			// Bounds are parsed as yyyyMMdd strings; a bound that yields null is skipped by the
			// checks below.
			Date minDate = GeneralUtil.parseDateyyyyMMdd(dateMin);
			Date maxDate = GeneralUtil.parseDateyyyyMMdd(dateMax);
			Date valueDate = null;
			// A Date already placed on the field by validate(Relation, boolean) is preferred;
			// otherwise the date is parsed from the field itself.
			if (value != null && field.getDateValue() != null) {
				valueDate = field.getDateValue();
			}
			else {
				valueDate = GeneralUtil.parseDate(field);
			}
			if (valueDate != null && minDate != null) {
				// Times of day are stripped from both sides, so the comparison is per calendar day
				// and a value on the minimum day itself passes.
				if (DateUtil.removeTime(valueDate).before(DateUtil.removeTime(minDate))) {
					msg = new EncodeableMessage(errValuesMap.get("DATE_MIN"));
					msg.addArgument(value);
					errorList.add(LocalizedText.encodeMessage(msg));
					this.getErrorRelation().addErrorField("DATE_RANGE", field.getRecordType(), field.getMapName(), value);
					result = "DATE_RANGE";
				}

			}
			if (valueDate != null && maxDate != null) {
				if (DateUtil.removeTime(valueDate).after(DateUtil.removeTime(maxDate))) {
					msg = new EncodeableMessage(errValuesMap.get("DATE_MAX"));
					msg.addArgument(value);
					errorList.add(LocalizedText.encodeMessage(msg));
					this.getErrorRelation().addErrorField("DATE_RANGE", field.getRecordType(), field.getMapName(), value);
					result = "DATE_RANGE";
				}

			}
		}

		addErrors(field, errorList, value);

		return result;
	}

	@Override
	public boolean addErrors(Field field, ArrayList errorList, String badVal) {
		// add errors to the error log if errors exist
		boolean retVal = true;
		Iterator erritr;

		if (errorList.size() > 0) {
			setValidationErrorsFound(true);
			retVal = false;
			erritr = errorList.iterator();

			while (erritr.hasNext()) {
				String errorString = (String)erritr.next();
				this.getErrorRelation().addErrorField(getKeyForErrValue(errorString), field.getRecordType(), field.getMapName(), badVal);
				if (field.getParentRecord() != null) {
					getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") + " " + errorString + LocalizedText.encodeKey("_RECORD_NUMBER_") + getRecNum() + LocalizedText.encodeKey("_RECORD_") + field.getParentRecord().getName() + LocalizedText.encodeKey("_FIELD_") + field.getDescr());
				}
				else {
					getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") + " " + errorString + LocalizedText.encodeKey("_RECORD_NUMBER_") + getRecNum() + LocalizedText.encodeKey("_FIELD_") + field.getDescr());
				}
				// The workflow flag and the session error count are updated once for every
				// message, so three messages raise the count by three.
				getWorkflowSession().addWfItemVar(this.getWfItemId(), "VALIDATION_ERRORS", "TRUE");
				getWorkflowSession().incrementValidationErrorCount();
			}
		}
		return retVal;
	}

	@Override
	public void addError(String errorString) {
		// Used for record-level messages that name no field; the current record number is
		// appended.
		setValidationErrorsFound(true);
		getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(errorString + LocalizedText.encodeKey("_RECORD_NUMBER_") + getRecNum());
		getWorkflowSession().addWfItemVar(this.getWfItemId(), "VALIDATION_ERRORS", "TRUE");
		getWorkflowSession().incrementValidationErrorCount();
	}

	@Override
	public void addRecordValError(String recordDescr, String errorString) {
		setValidationErrorsFound(true);
		getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") + errorString + LocalizedText.encodeKey("_RECORD_NUMBER_") + getRecNum() + LocalizedText.encodeKey("_RECORD_") + recordDescr);
		getWorkflowSession().addWfItemVar(this.getWfItemId(), "VALIDATION_ERRORS", "TRUE");
		getWorkflowSession().incrementValidationErrorCount();
	}

	@Override
	public String validate(Field field, Date date) {
		String retVal = null;

		return retVal;
	}

	@Override
	public String validate(Record record, Relation currentRel, boolean clearCounts) {
		String retVal = null;
		// Get Master Record
		if (record.getParent().equals("NONE")) {
			rootRecord = record;
		}
		// A record number of zero leaves the previously set number in place, so messages refer to
		// the last known record.
		if (currentRel.getRecordNumber() != 0) {
			setRecNum(currentRel.getRecordNumber());
		}
		this.incrementCountMap(recordCountMap, record.getRecordType());

		// Validate Max Loop count Exceeded
		if (validateRecordMaxLoops(record, currentRel)) {
			addError(LocalizedText.encodeKey("ERR_MAX_LOOPS") + " " + LocalizedText.encodeKey("_RECORD_") + record.getName());
			getErrorRelation().addErrorType("MAX_LOOPS");
			retVal = record.getRecordRule().getRuleType();
		}

		retVal = validateRecordSituationalRules(record);
		// Reset Record Level Field Count Map
		// after processing
		fieldCountMap.clear();

		return retVal;

	} // end validate

	/**
	 * For each edit rule, counts how many of its listed fields were populated in this record and
	 * hands the tallies to reportRecordSituationalRules; only the rule type from the last rule is
	 * returned.
	 */
	public String validateRecordSituationalRules(Record record) {
		String retVal = null;
		ArrayList ruleList = record.getEditRuleList();
		String fieldDescr = "";

		// Apply all record situational rules
		Iterator itr = ruleList.iterator();
		while (itr.hasNext()) {
			EditRule rule = (EditRule)itr.next();
			boolean firstFldHasData = false;
			int hasData = 0;
			int noData = 0;
			int itrCount = 0;
			Iterator flItr = rule.getFieldNameList().iterator();
			while (flItr.hasNext()) {
				String mapName = (String)flItr.next();
				// After the loop this holds the last field name in the rule, which the REQUIRED
				// message names.
				fieldDescr = mapName;
				itrCount++;
				int fldCount = GeneralUtil.getInt((String)fieldCountMap.get(record.getRecordType() + mapName));
				// Only the first listed field sets firstFldHasData; CONDITIONAL and
				// LIST_CONDITIONAL use it as the trigger field.
				if (itrCount == 1 && fldCount > 0) {
					firstFldHasData = true;
				}
				if (fldCount > 0) {
					hasData++;
				}
				else {
					noData++;
				}
			}

			// Report Record Situational Rule Errors
			retVal = reportRecordSituationalRules(record, rule, hasData, noData, firstFldHasData, fieldDescr);
		}
		return retVal;
	}

	public String reportRecordSituationalRules(Record record, EditRule rule, int hasData, int noData, boolean firstFldHasData, String fieldDescr) {
		String retVal = null;
		String recordDescr = record.getRecordType();
		// PAIRING: with three fields where two have data (hasData 2, noData 1), the set is partly
		// filled and fails; all filled or all empty passes.
		if (rule.getFieldRuleType().equals("PAIRING") && hasData > 0 && noData > 0) {
			retVal = rule.getRuleType();
			this.addRecordValError(recordDescr, "PAIRING");
			getErrorRelation().addErrorType("PAIRING");
		}
		else if (rule.getFieldRuleType().equals("CONDITIONAL") && firstFldHasData && noData > 0) {
			retVal = rule.getRuleType();
			this.addRecordValError(recordDescr, "CONDITIONAL");
			getErrorRelation().addErrorType("CONDITIONAL");
		}
		else if (rule.getFieldRuleType().equals("LIST_CONDITIONAL") && firstFldHasData && hasData <= 1) {
			retVal = rule.getRuleType();
			this.addRecordValError(recordDescr, "LIST_CONDITIONAL");
			getErrorRelation().addErrorType("LIST_CONDITIONAL");
		}
		else if (rule.getFieldRuleType().equals("EXCLUSION") && hasData > 1) {
			retVal = rule.getRuleType();
			this.addRecordValError(recordDescr, "EXCLUSION");
			getErrorRelation().addErrorType("EXCLUSION");
		}
		else if (rule.getFieldRuleType().equals("REQUIRED") && hasData == 0) {
			retVal = rule.getRuleType();
			setValidationErrorsFound(true);
			getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") + "FIELD REQUIRED" + LocalizedText.encodeKey("ERR_OCCURRED") + LocalizedText.encodeKey("_RECORD_NUMBER_") + getRecNum() + LocalizedText.encodeKey("_RECORD_") + recordDescr + LocalizedText.encodeKey("_FIELD_") + fieldDescr);
			getWorkflowSession().addWfItemVar(this.getWfItemId(), "VALIDATION_ERRORS", "TRUE");
			getWorkflowSession().incrementValidationErrorCount();
			getErrorRelation().addErrorType("REQUIRED");
		}
		return retVal;
	}

	@Override
	public String validateRecords(HashMap body) {
		// Validate All or no records against accumulated record counts
		String retVal = "";
		if (rootRecord != null) {
			retVal = this.validateRecords(nestRecords(rootRecord, body));
		}
		// Traverse record tree to determine record errors
		return retVal;
	}

	@Override
	public String validateRecords(Record record) {
		String retVal = "";
		// Get Record Edit Rule
		EditRule rule = record.getRecordRule();
		if (rule != null) {
			// Get record count from map
			int count = GeneralUtil.getInt((String)recordCountMap.get(record.getRecordType()));
			// A required record with a count below one reports as missing, and the else means the
			// minimum-loop check is skipped in that case; for example, minLoops 3 with count 2
			// reports ERR_MIN_LOOPS.
			if (rule.getRequired() && count < 1) {
				retVal = rule.getRuleType();
				this.addError(LocalizedText.encodeKey("ERR_VALIDATION_REC_MISSING") + record.getName());
			}
			else
				if (rule.getMinLoops() > count) {
					retVal = rule.getRuleType();
					this.addError(LocalizedText.encodeKey("ERR_VALIDATION_") + LocalizedText.encodeKey("ERR_MIN_LOOPS"));
				}
		}

		// Validate Sub Records
		Iterator itr = record.getRecordList().iterator();
		while (itr.hasNext()) {
			Record innerRec = (Record)itr.next();
			retVal = this.validateRecords(innerRec);
		}
		return retVal;
	}

	@Override
	public String validateRecords(Record record, Relation relation, boolean parentExists) {
		// Validate records against the record type counts held by the relation
		String retVal = "";
		Relation innerRel;

		if (record != null) {
			// The count comes from the relation's INTERNAL_CURRENT_RECTYPE_COUNT data object for
			// this record type.
			int count = GeneralUtil.getInt((String)relation.getDataObjectEager(record.getRecordType(), "INTERNAL_CURRENT_RECTYPE_COUNT", false, false, ""));
			if (count == 0 && record.getRecordType().equals(relation.getType())) {
				// The relation itself is an occurrence of this record type
				count = 1;

			}

			// Get Record Edit Rule will return if null
			this.validateRecordRule(record, relation, parentExists, count);

			// Sub records are only required when this record occurs
			if (count == 0) {
				parentExists = false;
			}
			else {
				parentExists = true;
			}

			// Validate Sub Records
			Iterator itr = record.getRecordList().iterator();
			while (itr.hasNext()) {
				Record innerRec = (Record)itr.next();
				// The child relation is found first by the current record's type, then by the
				// child's own type; failing both, the current relation is reused so the walk can
				// continue.
				innerRel = relation.getChildByTypeEager(record.getRecordType());
				if (innerRel == null) {
					innerRel = relation.getChildByTypeEager(innerRec.getRecordType());
					if (innerRel == null) {
						innerRel = relation;
					}
				}
				if (innerRel.getRecordNumber() != 0) {
					setRecNum(innerRel.getRecordNumber());
				}
				retVal = this.validateRecords(innerRec, innerRel, parentExists);
			}
		}
		return retVal;
	}

	/**
	 * Applies one record rule to a given occurrence count, recording the error both as a status
	 * message and as an error type on the relation; an empty string means no rule or no failure.
	 */
	public String validateRecordRule(Record record, Relation relation, boolean parentExists, int count) {

		// Validate the record rule against the given record count
		String retVal = "";
		// Get Record Edit Rule
		EditRule rule = record.getRecordRule();
		if (relation.getRecordNumber() != 0) {
			setRecNum(relation.getRecordNumber());
		}
		if (rule != null) {
			// Both checks need parentExists. A required record with count 0 reports REQUIRED only;
			// otherwise a count below minLoops, such as 1 against 2, reports MIN_LOOPS.
			if (parentExists && rule.getRequired() && count < 1) {
				retVal = rule.getRuleType();

				this.addError(LocalizedText.encodeKey("ERR_VALIDATION_REC_MISSING") + record.getName());
				relation.addErrorType("REQUIRED");
			}
			else
				if (parentExists && count < rule.getMinLoops()) {
					retVal = rule.getRuleType();
					this.addError(LocalizedText.encodeKey("ERR_VALIDATION_") + LocalizedText.encodeKey("ERR_MIN_LOOPS"));
					relation.addErrorType("MIN_LOOPS");

				}
		}
		return retVal;
	}

	@Override
	public Relation getErrorRelation() {
		// Created on first use, so callers always receive a relation to which they can add error
		// fields and types.
		if (errorRelation == null) {
			errorRelation = new Relation();
		}
		return errorRelation;
	}

	@Override
	public void setErrorRelation(Relation errorRelation) {
		this.errorRelation = errorRelation;
	}

	@Override
	public Record nestRecords(Record childRecord, HashMap body) {
		Record rec;
		String type = childRecord.getRecordType();
		Collection collection = body.values();
		Iterator itr = collection.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj instanceof Record) {
				rec = (Record)obj;
				if (rec.getParent().equals(type)) {
					rec = this.nestRecords(rec, body);
					childRecord.getRecordList().add(rec);
				}
			}
		}
		return childRecord;
	}

	@Override
	public void incrementCountMap(HashMap countMap, String key) {
		// Add or increment a field
		// count in the map
		int count = GeneralUtil.getInt((String)countMap.get(key));
		if (++count > 0) {
			countMap.put(key, String.valueOf(count));
		}
	}

	@Override
	public boolean validate(Relation relation) {
		boolean headerTrailerRelation = false;
		// Treats the relation as an ordinary body relation rather than a header or trailer one.
		return validate(relation, headerTrailerRelation);
	}

	@Override
	public boolean validate(Relation relation, boolean headerTrailerRelation) {

		result = null;
		boolean retVal = false;
		// Header and trailer relations only get record-level checks through
		// validateMasterRelation; retVal stays false for them.
		if (headerTrailerRelation == true) {
			this.validateMasterRelation(relation);
		}
		else {

			// Validate Values if TRUE and there is a record instance
			if (getTranslatorInfo().isValidateInboundData() || ((getWorkflowSession().isTestWorkflow() == false) && Boolean.valueOf((String)getTemplateHeader().get("VALIDATE_DATA")).booleanValue())) {

				if (relation.getParsedRelationRecord() != null)
				{
					if (relation.getRecordNumber() != 0) {
						setRecNum(relation.getRecordNumber());
					}
					// Validate Values
					List<TemplateItem> fieldList = relation.getParsedRelationRecord().getFieldList();
					for (int i = 0; i < fieldList.size(); i++) {
						if (fieldList.get(i) instanceof Field) {
							// Iterate through field list values into fields
							Field f = (Field)fieldList.get(i);
							// The data is looked up under the field's parent as well as its record
							// type and map name, so fields with the same name under different
							// parents are kept apart.
							Object fDataObj = relation.getDataObjectEager(f.getRecordType(), f.getMapName(), f.isXML, false,
							f.getParent()); //The parent hierarchy matters

							if (fDataObj != null) {
								// Only DATE fields with a DATE_RANGE check get the parsed Date
								// attached, so validateFieldRanges can compare it without parsing
								// the string again.
								if ("DATE".equals(f.getFieldType()) && "DATE_RANGE".equals(f.getRangeType())) {
									if (fDataObj instanceof Date) {
										f.setDateValue((Date)fDataObj);
									}

								}
								// Fields run before the record check below, because the
								// situational rules read the field counts these calls build up.
								this.validate(f, f.getValue());
							}
						}
						else if (fieldList.get(i) instanceof FieldGroup) {
							// Field groups are only logged, not iterated
							Log.debug(this.getClass(), "BasicDataValidator.validate(Relation, boolean) - found a FieldGroup" + ((FieldGroup)fieldList.get(i)).getName());
						}
					}
				}
			}
			// Validate Records
			// Validate Records if TRUE and there is a body section
			if (getTranslatorInfo().isValidateInboundData() || ((getWorkflowSession().isTestWorkflow() == false) && Boolean.valueOf((String)getTemplateHeader().get("VALIDATE_DATA")).booleanValue())) {

				if (relation.getParsedRelationRecord() != null) {
					// Runs the record-level checks for the parsed record; the relation supplies
					// the record number.
					this.validate(relation.getParsedRelationRecord(), relation, true);
				}
				else {
					// Parsersdo not always traverse down
					// unknown record tree
					this.validateUnknownRecord(relation, null, this.getRecNum());
				}
			}

			// result is only set by field checks, so record-level failures alone leave the return
			// value false.
			if (result != null) {
				retVal = true;
			}
		}

		if (this.getErrorRelation() != null) {
			//Set the error relation values
			relation.setErrorFieldMap(this.getErrorRelation().getErrorFieldMap());
			relation.setErrorTypeMap(this.getErrorRelation().getErrorTypeMap());
		}
		//Return a boolean if a result was set and thus errors were found
		return retVal;
	}

	/**
	 * Validate master record Relation passed to DataValidator
	 * 
	 * @param relation -
	 *            relation passed by the parser
	 */
	public boolean validateMasterRelation(Relation relation) {
		// Returns true when the record walk produced a non-empty rule type, meaning some record
		// rule failed.
		boolean retVal = false;
		String validationResult = "";
		// Set record number for exception handling
		this.setRecNum(relation.getRecordNumber());

		if (getTranslatorInfo().isValidateInboundData() || ((getWorkflowSession().isTestWorkflow() == false) && Boolean.valueOf((String)getTemplateHeader().get("VALIDATE_DATA")).booleanValue())) {
			// A relation with no type and no header child is treated as a container, so the whole
			// body record tree is checked against it.
			if (relation.getType() == null && relation.getChildByTypeEager(getTranslatorInfo().getHeaderRecType()) == null) {
				// If the master template has header and trailer record types the
				// master element is is a container for these 
				// This is an extra verification to handle special situations when
				// validating master trailer relations.
				validationResult = this.validateRecords(getTranslatorInfo().getBodyRecord(), relation, true);
				relation.setValidationProcessed(true);
			}
			else if (relation.getChildByTypeEager(getTranslatorInfo().getHeaderRecType()) != null) {
				Relation hdrRel = relation.getChildByTypeEager(getTranslatorInfo().getHeaderRecType());
				if (hdrRel != null && hdrRel.getType() != null && hdrRel.getType().equals(getTranslatorInfo().getHeaderRecType())) {
					validationResult = this.validateRecords(getTranslatorInfo().getBody().getRecordByType(getTranslatorInfo().getHeaderRecType()), hdrRel, true);
				}
			}
			else {
				// A typed relation is matched to the header or trailer template record; any other
				// type is marked processed without checks.
				if (relation.getType().equals(getTranslatorInfo().getHeaderRecType())) {
					validationResult = this.validateRecords(getTranslatorInfo().getBody().getRecordByType(getTranslatorInfo().getHeaderRecType()), relation, true);
				}
				else if (relation.getType().equals(getTranslatorInfo().getTrailerRecType())) {
					validationResult = this.validateRecords(getTranslatorInfo().getBody().getRecordByType(getTranslatorInfo().getTrailerRecType()), relation, true);
				}
				relation.setValidationProcessed(true);
			}
		}

		if (validationResult != null && validationResult.length() > 0) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Adds a not-found message for a non-empty recStr while fewer than 10 have been issued; the
	 * eleventh carries the limit notice, and later ones are dropped. A null recStr or a missing
	 * status container adds nothing.
	 */
	private Relation validateUnknownRecord(Relation retRelation, String recStr, int recNumber) {
		if (this.getWorkflowSession().getStatusContainer(this.getWfItemId()) != null && recStr != null) {
			if (recStr.length() > 0 && this.getErrorMsgCnt() < 10) {
				this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addTranslationError(LocalizedText.encodeKey("ERR_REC_NOT_FOUND_REC_NUM_") + recNumber + "  " + '"' + recStr + '"' + "  ");
				this.incrementErrorMsgCnt();
			}
			else if (this.getErrorMsgCnt() == 10) {
				this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addTranslationError(LocalizedText.encodeKey("ERR_REC_NOT_FOUND_REC_NUM_") + recNumber + "  " + '"' + recStr + '"' + "  " + LocalizedText.encodeKey("ERR_EXCPT_LIMIT"));
				this.incrementErrorMsgCnt();
			}
		}
		return retRelation;
	}

	/**
	 * Applies the same required, minimum-length and maximum-length checks as validateFieldBasic,
	 * with the same reporting and the same result codes.
	 */
	public String validateFieldParser(Field field, String value) {
		// Validate a Record Field;
		// validate field attributes if data exists
		ArrayList errorList = new ArrayList();

		if (validateRequiredField(field, value)) {
			errorList.add(errValuesMap.get("REQUIRED"));
			result = "REQUIRED";
		}
		if (validateFieldMinLength(field, value)) {
			errorList.add(errValuesMap.get("MIN_LENGTH"));
			result = "LENGTH";
		}
		if (validateFieldMaxLength(field, value)) {
			errorList.add(errValuesMap.get("MAX_LENGTH"));
			result = "LENGTH";
		}

		addErrors(field, errorList, value);

		return result;
	}

}
