/*
 * Checks parsed inbound records against the template's field, record and loop rules. Each failure
 * is reported to the workflow session's status container and to a shared error relation.
 * validate(Relation, boolean) is the entry point. For an ordinary relation it first runs the field
 * checks for every Field whose data the relation holds, and then the record checks through
 * validate(Record, Relation, boolean). For a master relation it walks the body record tree to
 * check required and minimum-loop rules. Field checks fill fieldCountMap for the situational
 * rules, and that map is cleared after each record; recordCountMap keeps growing. initValidator
 * must run before any validation call.
 */
package com.norsalor.bridgegate.validator;

import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplate;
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

/**
 * This class validates the data fields against the template field rules.
 * Validation runs when the translator info asks for inbound validation, or when the
 * workflow is not a test workflow and the template header sets "VALIDATE_DATA".
 */
class HL7DataValidator extends DataValidator implements IValidator {


    //~ Instance fields ------------------------------------------------------------------------------------------------

    private HashMap recordCountMap = new HashMap();
    /**
     * Keys are the record type joined directly to the map name, and values are counts stored as
     * strings. validate(Field, String) fills it for non-empty values,
     * validateRecordSituationalRules reads it, and validate(Record, Relation, boolean) clears it
     * after each record.
     */
    private HashMap fieldCountMap = new HashMap();
    /**
     * Set to the record whose parent is "NONE". validateRecords(HashMap) builds its tree from this
     * record and returns an empty string while it is still null.
     */
    private Record rootRecord = null;
    /**
     * Created on first use by getErrorRelation. It is kept across calls, so the error fields and
     * types it collects build up over every relation this validator checks.
     */
    private Relation errorRelation = null;
    /**
     * Holds the code of the last failed check. Field methods only ever overwrite it with an error
     * code, so once any field fails it stays non-null until validate(Relation, boolean) or
     * validate(FieldGroup, String) resets it.
     */
    private String result = null;


    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Constructs an HL7DataValidator object.
     * Use method call initValidator(wfItemId,template,info,wfSession) to initialize the validator.
     *
     */
    public HL7DataValidator() {
        // Leaves the template, translator info, session and item id unset, so initValidator must
        // be called before any validation.
        super();
    }


    /**
     * Constructs an HL7DataValidator object and initializes it.
     *
     * @param newWfItemId the workflow item id
     * @param template the inbound template
     * @param translatorInfo the translator info
     * @param wfSession the workflow session
     */
    public HL7DataValidator(String newWfItemId, InboundTemplate template,
                            TranslatorInfo translatorInfo, WFSession wfSession) {
        // Delegates the whole setup, so both constructors end in the same state after this call.
        initValidator(newWfItemId, template, translatorInfo, wfSession);
    }


    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Initializes the validator fields used in other validation methods.
     * @param newWfItemId the workflow item id
     * @param template the inbound template
     * @param translatorInfo the translator info
     * @param wfSession the workflow session
     */
    public void initValidator(String newWfItemId, InboundTemplate template,
                              TranslatorInfo translatorInfo, WFSession wfSession) {
        this.setInboundTemplate(template);
        setTranslatorInfo(translatorInfo);
        setWorkflowSession(wfSession);
        setWfItemId(newWfItemId);
        // RULE_LIST is read from the template header and cast to ArrayList; when the header has no
        // such entry, the null is replaced below so the header rule list is never left null.
        setHeaderRuleList((ArrayList) getTemplateHeader().get("RULE_LIST"));

        if (getHeaderRuleList() == null) {
            setHeaderRuleList(new ArrayList());
        }
    }

	/**
     * Validates a field value and counts non-empty fields for the record's situational rules.
     *
     * @param field the field
     * @param value  the field value
     * @return the last validation result, or null if no error occurred
     */
    public String
            validate(Field field, String value) {
		
        // The count key has no separator, so record type "PID" with map name "NAME" is counted
        // under "PIDNAME".
        String mapname = field.getMapName();
        String recordType = field.getRecordType();

        // Only non-empty values count as present, so a field sent as an empty string counts as
        // missing for PAIRING, REQUIRED and the other situational rules.
        if (value != null && value.length() > 0)
            incrementCountMap(fieldCountMap, recordType + mapname);

        // All three checks run even after one fails, so a single value can add several errors, and
        // result keeps the code of the last check that failed.
        validateFieldBasic(field, value);
        validateFieldRanges(field, value);
        validateParsedValue(field, value);
        return result;
    }

    /**
     * Field groups are not validated; the result is cleared.
     *
     * @param fieldgroup the field group
     * @param value the value
     * @return always null
     */
    public String validate(FieldGroup fieldgroup, String value) {
	
        result = null;
        return result;
    }

	/**
     * Validates data against basic field rules (no null values for example).
     *
     * @param field the field
     * @param value the field value
     * @return the last validation result, or null if no error occurred
     */
    public String
            validateFieldBasic(Field field, String value) {


        // Messages come from errValuesMap. Both the minimum and the maximum length failure set the
        // same result code, "LENGTH".
        ArrayList<String> errorList = new ArrayList<String>();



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

        // With an empty list addErrors reports nothing, so a passing field leaves the session
        // untouched.
        addErrors(field, errorList, value);
        return result;
    }

	/**
     * Validates data against basic field range rules (between lower and upper bounds for example).
     *
     * @param field the field
     * @param value The field value.
     * @return the last validation result, or null if no error occurred
     */
    public String
            validateFieldRanges(Field field, String value) {  
		
        ArrayList<String> errorList = new ArrayList<String>();
        // At most one kind of range check runs per field. Any other range type, including null
        // (the constant-first equals accepts it), skips them but still clears the cached date
        // below.
        String rangeType = field.getRangeType();


        if ("NUMERIC".equals(rangeType)) {

			// The maximum is tested before the minimum, so if both somehow fail, result ends as
			// "RANGE_MIN".
			if (validateFieldMaxNumericRange(field, value)) {
                errorList.add(errValuesMap.get("RANGE_MAX"));
                result = "RANGE_MAX";
			}

			if (validateFieldMinNumericRange(field, value)) {
                errorList.add(errValuesMap.get("RANGE_MIN"));
                result = "RANGE_MIN";
			}
        } else if ("REGULAR_EXPRESSION".equals(rangeType)) {
			// The message takes the offending value as its argument, so the stored text names the
			// value that failed the pattern.
			if (validateFieldRegEx(field, value, getWfItemId())) {
                EncodeableMessage rgxErrMsg = new EncodeableMessage(errValuesMap.get("REGULAR_EXPRESSION"));
                rgxErrMsg.addArgument(value);
                errorList.add(LocalizedText.encodeMessage(rgxErrMsg));
                result = "REGULAR_EXPRESSION";
			}
        } else if ("CONTAINS".equals(rangeType)) {
			// A code-list miss is reported only when the repository flag is clear. When the flag
			// is set, the unavailable-repository message is reported instead, whatever the lookup
			// returned, and a CONTAINS error field is also recorded directly.
			if (validateFieldCodeLists(field, value) && !getCodeListRepositoryException()) {
				EncodeableMessage rngErrMsg = new EncodeableMessage(errValuesMap.get("CONTAINS"));
                rngErrMsg.addArgument(value);
                errorList.add(LocalizedText.encodeMessage(rngErrMsg));
                result = "CONTAINS";
			} else if (getCodeListRepositoryException()) {
				// problem. alert user.
                errorList.add(LocalizedText.encodeKey("ERR_EDI_REPOSITORY_UNAVAILABLE"));
				getErrorRelation().addErrorField("CONTAINS", field.getRecordType(), field.getMapName(), value);
                result = "CONTAINS";
			}
        } else if ("DATE_RANGE".equals(rangeType)) {

			// A bound string that parses to null simply disables that side of the range check.
			String dateMin = field.getDateMinimum();
			String dateMax = field.getDateMaximum();
			Date minDate = GeneralUtil.parseDateyyyyMMdd(dateMin);
			Date maxDate = GeneralUtil.parseDateyyyyMMdd(dateMax);
			// A cached date on the field is used only when a value was passed; otherwise the date
			// is parsed from the field itself, and a null result skips both checks.
			Date valueDate = (value != null && field.getDateValue() != null) ? field.getDateValue():GeneralUtil.parseDate(field);
					
			// before and after are strict, so a value falling on the minimum or maximum day
			// passes.
			if (valueDate != null && minDate != null && DateUtil.removeTime(valueDate).before(DateUtil.removeTime(minDate))) {
				EncodeableMessage dateErrMsg = new EncodeableMessage(errValuesMap.get("DATE_MIN"));
                dateErrMsg.addArgument(value);
                errorList.add(LocalizedText.encodeMessage(dateErrMsg));
				getErrorRelation().addErrorField("CONTAINS", field.getRecordType(), field.getMapName(), value);
                result = "DATE_RANGE";
			}
			if (valueDate != null && maxDate != null && DateUtil.removeTime(valueDate).after(DateUtil.removeTime(maxDate))) {
				EncodeableMessage dateErrMsg = new EncodeableMessage(errValuesMap.get("DATE_MAX"));
                dateErrMsg.addArgument(value);
                errorList.add(LocalizedText.encodeMessage(dateErrMsg));
				getErrorRelation().addErrorField("CONTAINS", field.getRecordType(), field.getMapName(), value);
                result = "DATE_RANGE";
			}
        }
		// Clearing the cached date keeps it from being reused the next time this field is
		// validated.
		field.setDateValue(null);
        addErrors(field, errorList, value);
        return result;	
    }
	
	/**
	 * Returns true when the list is empty and false when any error was added. For each message it
	 * records an error field under the key that getKeyForErrValue gives, and it adds a status
	 * message naming the record number, the parent record when there is one, and the field. It
	 * then marks the item's VALIDATION_ERRORS variable and raises the session error count, so
	 * three messages add three to the count.
	 */
	public boolean addErrors(Field field, ArrayList errorList, String badVal) {
		
		boolean retVal = true;
		
		if (errorList.size() > 0) {
            setValidationErrorsFound(true);
			retVal = false;
			
			Iterator erritr = errorList.iterator();
			
			while (erritr.hasNext()) {
				String errorString = (String) erritr.next();
				
				// add keys for lookup of descriptions later
				getErrorRelation().addErrorField(getKeyForErrValue(errorString), field.getRecordType(), field.getMapName(), badVal);
				// A field without a parent record gets the shorter message that leaves out the
				// record name.
				if ( field.getParentRecord() != null )
	                getWorkflowSession()
	                    .getStatusContainer(getWfItemId())
	                    .addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") +
	                        " " + errorString + LocalizedText.encodeKey("_RECORD_NUMBER_") + getRecNum() + LocalizedText.encodeKey("_RECORD_")+field.getParentRecord().getName() + LocalizedText.encodeKey("_FIELD_")+ field.getDescr());
				else
	                getWorkflowSession()
	                    .getStatusContainer(getWfItemId())
	                    .addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") +
	                        " " + errorString + LocalizedText.encodeKey("_RECORD_NUMBER_") + getRecNum() + LocalizedText.encodeKey("_FIELD_")+ field.getDescr());
				// Set inside the loop, so the item variable is written once per message with the
				// same value.
				getWorkflowSession().
		              addWfItemVar(getWfItemId(), "VALIDATION_ERRORS", "TRUE");
	            getWorkflowSession().incrementValidationErrorCount();
			}

		}
		return retVal;
	}
	    
	/**
	 * Used for record-level failures such as missing records or loop counts. Only the current
	 * record number is appended to the given text, so the caller must include the record name.
	 */
	public void addError(String errorString) {
        setValidationErrorsFound(true);
        getWorkflowSession()
            .getStatusContainer(getWfItemId())
            .addValidationError(errorString + LocalizedText.encodeKey("_RECORD_NUMBER_") + getRecNum());
		getWorkflowSession().
              addWfItemVar(getWfItemId(), "VALIDATION_ERRORS", "TRUE");
        getWorkflowSession().incrementValidationErrorCount();
	}
				
    /**
     * Used for situational rule failures. Unlike addErrors, no space is inserted between the
     * validation prefix and the rule name.
     */
    public void addRecordValError(String recordDescr, String errorString) {

        setValidationErrorsFound(true);
        getWorkflowSession()
            .getStatusContainer(getWfItemId())
            .addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") +
              errorString + LocalizedText.encodeKey("_RECORD_NUMBER_") + getRecNum() + LocalizedText.encodeKey("_RECORD_") + recordDescr );

		getWorkflowSession().
              addWfItemVar(getWfItemId(), "VALIDATION_ERRORS", "TRUE");
        getWorkflowSession().incrementValidationErrorCount();

	}
	
	/**
     * Date values are not validated here.
     *
     * @param field the field
     * @param value date value
     * @return always null
     */
    public String
            validate(Field field, Date value) {
		
        // Always returns null, so date-typed values add no errors and no field counts.
        String retVal = null;
		
        return retVal;
    }

    /**
     * Reset method overridden here to only clear the field counts but not the record counts
     * allowing for columnar style records.
     * 
     */
    public String validate(Record record, Relation currentRel, boolean clearCounts) {
        // track occurrence of record types during parsing for validating rules at end
        // treat root node differently
        String retVal = null;

        // The root record is recognised by its parent being "NONE", and it is the one
        // validateRecords(HashMap) later nests the body under.
        if (record.getParent().equals("NONE"))
            rootRecord = record;


		// A record number of 0 keeps the previous number, so messages still point at the last
		// numbered record.
		if (currentRel.getRecordNumber() != 0) {
			// count recs here
			// track loops at the end (for required and maxloops rules) see validateRecords(body)
			setRecNum(currentRel.getRecordNumber());
		}
        // Counted once per call and never cleared, so validateRecords(Record) later sees the total
        // occurrences of each type.
        incrementCountMap(recordCountMap, record.getRecordType());

        if (validateRecordMaxLoops(record, currentRel)) {
			addError(LocalizedText.encodeKey("ERR_MAX_LOOPS") + " " + LocalizedText.encodeKey("_RECORD_") + record.getName());
			getErrorRelation().addErrorType("MAX_LOOPS");
            retVal = record.getRecordRule().getRuleType();
        }
		
		// Depends on fieldCountMap still holding this record's field counts, so the field checks
		// must run before this call, as validate(Relation, boolean) arranges.
		retVal = validateRecordSituationalRules(record);
		
        // In case of column record types, clear fieldCountMap for next iteration..
        fieldCountMap.clear();

        return retVal;
    }

	/**
	 * For each edit rule it counts how many listed fields have data, how many do not, and whether
	 * the first one does. With fields [A, B, C] and counts A=1, B=0, C=2 the tally is hasData 2,
	 * noData 1, firstFldHasData true. fieldDescr ends as the last map name looked at, which is the
	 * one named in a REQUIRED message.
	 */
	public String validateRecordSituationalRules( Record record ) {
		
		String retVal = null;
		ArrayList ruleList = record.getEditRuleList();
		String fieldDescr = "";
		Iterator itr = ruleList.iterator();

        while ( itr.hasNext() ) {

            EditRule rule = (EditRule) itr.next();
            boolean firstFldHasData = false;
            int itrCount = 0;
			int hasData = 0;
			int noData = 0;
			
            Iterator flItr = rule.getFieldNameList().iterator();

            while ( flItr.hasNext() ) {
                String mapName = (String) flItr.next();
				fieldDescr = mapName;
				
                itrCount++;

				// Counts come back as strings and are converted before the comparison.
				int fldCount = GeneralUtil.getInt((String) fieldCountMap.get(record.getRecordType() + mapName));
				
				if ( itrCount == 1 && fldCount > 0 ) {
					firstFldHasData = true;	
				}

                if ( fldCount > 0 )
                    ++hasData;
                else
                    ++noData;
            }
			
			// Each rule reports its own error, but only the last rule's code is returned.
			retVal = reportRecordSituationalRules(record, rule, hasData, noData, firstFldHasData, fieldDescr);
        }
		return retVal;
	}

	/**
	 * Exactly one branch is chosen, by the rule's field rule type. With hasData 2, noData 1 and
	 * the first field filled, PAIRING fails (some present, some missing), CONDITIONAL fails (first
	 * present, another missing), LIST_CONDITIONAL passes (it fails only when the first is the sole
	 * present field, hasData <= 1), EXCLUSION fails (more than one present), and REQUIRED passes
	 * (it fails only when none is present).
	 */
	public String reportRecordSituationalRules(Record record, EditRule rule, int hasData, int noData, boolean firstFldHasData, String fieldDescr) {
		String retVal = null;
		String recordDescr = record.getRecordType();
		if ( rule.getFieldRuleType().equals("PAIRING") &&
             hasData > 0 && noData > 0 ) {
            retVal = rule.getRuleType();
			addRecordValError(recordDescr, "PAIRING");
			getErrorRelation().addErrorType("PAIRING");
        } else if ( rule.getFieldRuleType().equals("CONDITIONAL") &&
                    firstFldHasData && noData > 0 ) {
            retVal = rule.getRuleType();
			addRecordValError(recordDescr, "CONDITIONAL");
			getErrorRelation().addErrorType("CONDITIONAL");
        } else if ( rule.getFieldRuleType().equals("LIST_CONDITIONAL") &&
            firstFldHasData && hasData <= 1 ) {
            retVal = rule.getRuleType();
			addRecordValError(recordDescr, "LIST_CONDITIONAL");
			getErrorRelation().addErrorType("LIST_CONDITIONAL");
        } else if ( rule.getFieldRuleType().equals("EXCLUSION") &&
                    hasData > 1 ) {
            retVal = rule.getRuleType();
			addRecordValError(recordDescr, "EXCLUSION");
			getErrorRelation().addErrorType("EXCLUSION");
        } else if ( rule.getFieldRuleType().equals("REQUIRED") &&
                    hasData == 0 ) {
            retVal = rule.getRuleType();
					
            // REQUIRED is reported inline instead of through addRecordValError so that its message
            // can also name the field in fieldDescr.
            setValidationErrorsFound(true);
            getWorkflowSession()
                .getStatusContainer(getWfItemId())
                .addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") +
                    "FIELD REQUIRED" + LocalizedText.encodeKey("ERR_OCCURRED") + LocalizedText.encodeKey("_RECORD_NUMBER_") + getRecNum() + LocalizedText.encodeKey("_RECORD_") + recordDescr + LocalizedText.encodeKey("_FIELD_") + fieldDescr );

			getWorkflowSession().
              addWfItemVar(getWfItemId(), "VALIDATION_ERRORS", "TRUE");
			getWorkflowSession().incrementValidationErrorCount();
            getErrorRelation().addErrorType("REQUIRED");

        }

		return retVal;
	}

    /**
     * Builds the record tree under the root from the body's Record values, then checks required
     * and minimum-loop rules against the totals in recordCountMap.
     */
    public String validateRecords(HashMap body) {

        String retVal = "";

        if (rootRecord != null) {
            retVal = validateRecords(nestRecords(rootRecord, body));
        }

        return retVal;
    }

    /**
     * Works depth first through the nested records. The returned value is overwritten by each
     * child's result, so it reflects the last record in the tree, not the first failure.
     */
    public String validateRecords(Record record) {
	
        String retVal = "";
        EditRule rule = record.getRecordRule();

        if ( rule != null ) {


            // Counts are totals over the whole parse, not per parent, because recordCountMap is
            // never cleared.
            int count = GeneralUtil.getInt((String) recordCountMap.get(record.getRecordType()));

			// record missing, not required?
			if (rule.getRequired() && count < 1) {
				retVal = rule.getRuleType();
				
                addError(LocalizedText.encodeKey("ERR_VALIDATION_REC_MISSING") + record.getName());
				
			} else if (rule.getMinLoops() > count ) {
				retVal = rule.getRuleType();
				
                addError(LocalizedText.encodeKey("ERR_VALIDATION_") + LocalizedText.encodeKey("ERR_MIN_LOOPS"));
            }
        }

        Iterator itr = record.getRecordList().iterator();

        while ( itr.hasNext() ) {

            Record innerRec = (Record) itr.next();

			retVal = validateRecords(innerRec);
        }

        return retVal;
    }

	/**
	 * Relation-driven variant of the required and loop checks. The count comes from the relation's
	 * INTERNAL_CURRENT_RECTYPE_COUNT entry for the record type, and a zero count is raised to 1
	 * when the relation itself is of that type. After the check, parentExists becomes false for
	 * the children of an absent record, so their required and minimum-loop rules are skipped.
	 */
	public String validateRecords( Record record, Relation relation, boolean parentExists ) {
		
        String retVal = "";

		if ( record != null ) {

	        int count = GeneralUtil.getInt( (String) relation.getDataObjectEager(record.getRecordType(), 
		                                              "INTERNAL_CURRENT_RECTYPE_COUNT", false, false, "") );

			if(count == 0 && record.getRecordType().equals(relation.getType()) )
				count = 1;

			// if parent doesn't exist then triggered rules based on parent presence fail so ignore.
	        validateRecordRule(record, relation, parentExists, count); 
		
			if ( count == 0 ) 
				parentExists = false;
			else
				parentExists = true;

	        Iterator itr = record.getRecordList().iterator();
			
		            while ( itr.hasNext() ) {

					 Record innerRec = (Record) itr.next();
					// The child relation is looked up by the parent record's type first, then by
					// the child's own type, and falls back to the current relation when neither
					// exists.
					Relation innerRel = relation.getChildByTypeEager(record.getRecordType());

					if(innerRel == null) {

						innerRel = relation.getChildByTypeEager(innerRec.getRecordType());
						if(innerRel == null)
							innerRel = relation;
					}
					if (innerRel.getRecordNumber() != 0) {
						// count recs here
						// track loops at the end (for required and maxloops rules) see validateRecords(body)
						setRecNum(innerRel.getRecordNumber());
					}
						// Recursion passes the presence flag down, so a whole missing branch
						// produces one error at its top rather than one per descendant.
						retVal = validateRecords(innerRec, innerRel, parentExists);
		            }
		}
        return retVal;
	}
	
	/**
	 * Rules apply only when the parent is present. The required check takes precedence over
	 * minimum loops, and the error type is recorded on the relation passed in rather than on the
	 * shared error relation.
	 */
	public String validateRecordRule( Record record, Relation relation, boolean parentExists, int count ) {

        String retVal = "";
        EditRule rule = record.getRecordRule();

		// record missing, not required, or minLoops err?
		if (relation.getRecordNumber() != 0) {
			setRecNum(relation.getRecordNumber());
		}

        if ( rule != null ) {

			if ( parentExists && rule.getRequired() && count < 1) {
				retVal = rule.getRuleType();
				addError(LocalizedText.encodeKey("ERR_VALIDATION_REC_MISSING") + record.getName());
				relation.addErrorType("REQUIRED");
			} else if ( parentExists && count < rule.getMinLoops() ) {
				retVal = rule.getRuleType();
				addError(LocalizedText.encodeKey("ERR_VALIDATION_") + LocalizedText.encodeKey("ERR_MIN_LOOPS"));
				relation.addErrorType("MIN_LOOPS");
			}
        }

        return retVal;
	}
	
	/**
	 * Created on first use, so callers always get a non-null relation to add errors to.
	 */
	public Relation getErrorRelation() {
		if ( errorRelation == null )
			errorRelation = new Relation();
		return errorRelation;
	}	
	
	public void setErrorRelation(Relation errorRelation) {
		this.errorRelation = errorRelation;
	}
	
    /**
     * Appends every body Record whose parent equals this record's type, recursing into each one.
     * The list is not cleared first, so each call adds the children again.
     */
    public Record nestRecords(Record childRecord, HashMap body) {

        String type = childRecord.getRecordType();
        Collection collection = body.values();
        Iterator itr = collection.iterator();

        while ( itr.hasNext() ) {

            Object obj = itr.next();

            if ( obj instanceof Record ) {

                Record rec = (Record) obj;

                if ( rec.getParent().equals(type) ) {
                    rec = nestRecords(rec, body);
                    childRecord.getRecordList().add(rec);
                }
            }
        }

        return childRecord;
    }

    /**
     * Counts are kept as strings, so an existing "2" becomes "3" after this call.
     */
    public void incrementCountMap(HashMap countMap, String key) {
        int count = GeneralUtil.getInt( (String) countMap.get(key));

        if (++count>0)
            countMap.put(key, String.valueOf(count));
    }

    /**
     * Treats the relation as an ordinary, non-master one.
     */
    public boolean validate(Relation relation) {
		return validate(relation, false);
	}

    public boolean validate(Relation relation, boolean isMasterRelation) {

        // Reset here so that result, and thus the return value, reflects only this relation's
        // checks.
        this.result = null;
        boolean retVal = false;

        if (isMasterRelation) { // validate the record rules of the master relation
			validateMasterRelation(relation);

        } else {

            // && binds tighter than ||, so validation runs when the translator asks for it, or
            // when the workflow is not a test one and VALIDATE_DATA is "true". A missing header
            // entry gives Boolean.valueOf(null), which is false.
            if ( getTranslatorInfo().isValidateInboundData() ||
                 ! getWorkflowSession().isTestWorkflow() &&
                 Boolean.valueOf( (String) getTemplateHeader().
                get("VALIDATE_DATA")).booleanValue() ) {
                if (relation.getParsedRelationRecord() != null) {
                    if (relation.getRecordNumber() != 0) {
                        // count recs here
                        // track loops at the end (for required and maxloops rules) see validateRecords(body)
                        setRecNum(relation.getRecordNumber());
                    }
                    //traverse field list of type field for a record type
                    List<TemplateItem> fieldTILst = relation.getParsedRelationRecord().getFieldList();
                    // Only Field items are validated; FieldGroup items are just logged.
                    for (int i = 0; i < fieldTILst.size(); i++) {
                        if(fieldTILst.get(i) instanceof Field) {
                            Field f = (Field) fieldTILst.get(i);
                            // A field is checked only when the relation holds a data object for
                            // it, and the field's own value, not that object, is the one
                            // validated.
                            Object fDataObj = relation.getDataObjectEager(f.getRecordType(), f.getMapName(), f.isXML, false, f.getParent());
                            if ( fDataObj != null ) {
                                // validate field only when it exists in relationships
                                validate(f, f.getValue());
                            }
                        }else if(fieldTILst.get(i) instanceof FieldGroup) {
                            Log.debug(getClass(),"HL7DataValidator.validate(Relation, boolean) - found a FieldGroup" + ((FieldGroup) fieldTILst.get(i)).getName());
                        }
                    }
                }
            }

			// The record-level checks come after the field loop so that the situational rules see
			// this record's field counts.
			if ( getTranslatorInfo().isValidateInboundData() ||
                 ! getWorkflowSession().isTestWorkflow() &&
                 Boolean.valueOf( (String) getTemplateHeader().
                get("VALIDATE_DATA")).booleanValue() ) {

				if (relation.getParsedRelationRecord() != null) {
					// count recs here
					// track loops at the end (for required and maxloops rules) see validateRecords(body)
					validate(relation.getParsedRelationRecord(), relation, true);
				} else {
					// couldn't find record in relation.
					validateUnknownRecord(relation, null, getRecNum());
				}
			}

			// true means some check set an error code during this call.
			if ( result != null )
				retVal = true;
			
		}

		if ( getErrorRelation() != null ) {

			// The relation is given the shared error relation's field and type maps, which hold
			// errors from earlier calls as well.
			relation.setErrorFieldMap(getErrorRelation().getErrorFieldMap());
			relation.setErrorTypeMap(getErrorRelation().getErrorTypeMap());
		}

		return retVal;
    }

	/**
	 * Chooses what to validate from the relation's shape. A relation with no type and no header
	 * child gets the whole body tree checked against it. One with a header child of the header
	 * type has the header record checked against that child. Otherwise a header- or trailer-typed
	 * relation is checked against the matching record. Returns true when the chosen check returned
	 * a non-empty rule code.
	 */
	public boolean validateMasterRelation(Relation relation) {
		
		boolean retVal = false;
		String validationResult = "";
		// The record number is set unconditionally, even to 0, unlike the other methods.
		setRecNum(relation.getRecordNumber());
		
			if ( getTranslatorInfo().isValidateInboundData() ||
                 ! getWorkflowSession().isTestWorkflow() &&
                 Boolean.valueOf( (String) getTemplateHeader().
                get("VALIDATE_DATA")).booleanValue() ) {
				
				if ( relation.getType() == null && relation.getChildByTypeEager(getTranslatorInfo().getHeaderRecType()) == null ) {
					
					validationResult = validateRecords(getTranslatorInfo().getBodyRecord(), relation, true);
					relation.setValidationProcessed(true);
				} else {					
					if ( relation.getChildByTypeEager(getTranslatorInfo().getHeaderRecType()) != null ) {
						
						Relation hdrRel = relation.getChildByTypeEager(getTranslatorInfo().getHeaderRecType());
						
						if ( hdrRel != null && hdrRel.getType() != null && hdrRel.getType().equals(getTranslatorInfo().getHeaderRecType()))
							validationResult = validateRecords(getTranslatorInfo().getBody().getRecordByType(getTranslatorInfo().getHeaderRecType()), hdrRel, true);
						
					} else {
						
						if ( relation.getType().equals(getTranslatorInfo().getHeaderRecType())) 
							validationResult = validateRecords(getTranslatorInfo().getBody().getRecordByType(getTranslatorInfo().getHeaderRecType()), relation, true);
						else if ( relation.getType().equals(getTranslatorInfo().getTrailerRecType())) 
							validationResult = validateRecords(getTranslatorInfo().getBody().getRecordByType(getTranslatorInfo().getTrailerRecType()), relation, true);
						relation.setValidationProcessed(true);
					}
				}
			}
			if ( validationResult != null && validationResult.length() > 0 )
				retVal = true;
		return retVal;				
	}
	
    /**
     * Reports at most ten unmatched-record messages plus an eleventh that carries the limit
     * notice, and none after that. Nothing is reported when the status container or the record
     * text is null, and an empty text under ten messages adds nothing.
     */
    private Relation validateUnknownRecord(Relation retRelation, String recStr, int recNumber) {

			if (getWorkflowSession().getStatusContainer(getWfItemId())!= null && recStr != null) {
				
				if (recStr.length() > 0 && getErrorMsgCnt() < 10) {

					getWorkflowSession()
					.getStatusContainer(getWfItemId())
					.addTranslationError(LocalizedText.encodeKey("ERR_REC_NOT_FOUND_REC_NUM_") + recNumber + "  \"" + recStr + "\"  ");					
					incrementErrorMsgCnt();
					
				} else if ( getErrorMsgCnt() == 10) {
					
					getWorkflowSession()
					.getStatusContainer(getWfItemId())
					.addTranslationError(LocalizedText.encodeKey("ERR_REC_NOT_FOUND_REC_NUM_") + recNumber + "  \"" + recStr + "\"  " + LocalizedText.encodeKey("ERR_EXCPT_LIMIT"));					
					incrementErrorMsgCnt();
				}
			}
        return retRelation;
    }
	
	/**
	 * Runs the same required and length checks as validateFieldBasic, with the same result codes
	 * and the same error reporting.
	 */
	public String validateFieldParser(Field field, String value) {
		
        ArrayList<String> errorList = new ArrayList<String>();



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
