/*
 * Checks inbound JSON data for one workflow item in two ways. One is an optional JSON Schema check
 * of the raw stream, using the everit library. The other is a rule check of parsed relations:
 * field required, length and range rules, situational edit rules across fields, and record
 * required and min-loop rules. Failures go to the session's status container, set the item
 * variable VALIDATION_ERRORS to TRUE and raise the session error count. They are also collected in
 * an error Relation whose field and type maps are copied onto each validated relation. Field
 * checks fill per-record field counts that the later record check reads and then clears, so a
 * record's fields must be validated before the record itself.
 */
package com.norsalor.bridgegate.validator;

import com.norsalor.bridgegate.BridgeGateController;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.everit.json.schema.Schema;
import org.everit.json.schema.ValidationException;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONDataValidator extends DataValidator implements IValidator {
	
	/**
	 * Occurrence count per record type, kept as String values. validate(Record, Relation, boolean)
	 * increments it and validateRecords(Record) reads it for the required and min-loops checks.
	 */
	private HashMap recordCountMap = new HashMap();
	/**
	 * Count of non-empty values per field, keyed by record type followed by map name (record type
	 * "ORD" and map name "ID" give key "ORDID"). validate(Field, String) fills it, the situational
	 * rules read it, and validate(Record, Relation, boolean) clears it after each record.
	 */
	private HashMap fieldCountMap = new HashMap();
	/**
	 * The record whose parent is "NONE", captured while records are validated.
	 * validateRecords(HashMap) builds the record tree from it and returns "" when it is still
	 * null.
	 */
	private Record rootRecord = null;
	/**
	 * Collects error fields and error types; created on first use by getErrorRelation.
	 */
	private Relation errorRelation = null;
	/**
	 * Last failure code set by a field check. validate(Field, String) never clears it, so a code
	 * from an earlier field survives until validate(Relation, boolean) or validate(FieldGroup,
	 * String) resets it.
	 */
	private String result = null;
	/**
	 * Replaced by its session-variable expansion on the first schema validation, so later calls
	 * reuse the expanded path.
	 */
	private String schemaPath;
	private String type;
	
	public JSONDataValidator() {		
	}

	/**
	 * A type of "SCHEMA" together with a file path is what enables validateWithSchema.
	 */
	public JSONDataValidator(String type, String filePath) {
		this.type = type;
		this.schemaPath = filePath;
	}
	
	public JSONDataValidator(String newWfItemId, TranslatorInfo translatorInfo, WFSession wfSession) {
		initValidator(newWfItemId, translatorInfo, wfSession);
	}
	
	/**
	 * Translator info and session are set before the header is read. A missing RULE_LIST is
	 * replaced by an empty list so later code can iterate it without a null check.
	 */
	public void initValidator(String newWfItemId, TranslatorInfo translatorInfo, WFSession wfSession) {
		this.setTranslatorInfo(translatorInfo);
		this.setWorkflowSession(wfSession);  
		this.setWfItemId(newWfItemId);
		this.setHeaderRuleList((ArrayList) this.getTemplateHeader().get("RULE_LIST")); 
		if(this.getHeaderRuleList() == null)
			this.setHeaderRuleList(new ArrayList());
	}
	
	public boolean isSchemaValidation() {
		return type != null && "SCHEMA".equalsIgnoreCase(type);
	}
	
	/**
	 * Lighter setup that sets only item id and session. It leaves translator info and the header
	 * rule list untouched, and the validate methods read translator info.
	 */
	public void initValidator(String newWfItemId, WFSession wfSession) {
		this.setWfItemId(newWfItemId);
		this.setWorkflowSession(wfSession);
	}

	@Override
	public void initValidator(String newWfItemId, InboundTemplate template, TranslatorInfo translatorInfo, WFSession wfSession) {
		this.setInboundTemplate(template);		
		this.setTranslatorInfo(translatorInfo);
		this.setWorkflowSession(wfSession);       
		this.setWfItemId(newWfItemId);
		this.setHeaderRuleList((ArrayList) this.getTemplateHeader().get("RULE_LIST")); 
		if(this.getHeaderRuleList() == null)
			this.setHeaderRuleList(new ArrayList());		
	}
	
	/**
	 * Returns true when the schema is missing or the input fails validation. It returns false
	 * without reading the stream unless validation is enabled (translator flag or header
	 * VALIDATE_DATA "true"), the type is SCHEMA and a schema path is set.
	 */
	public boolean validateWithSchema(InputStream inputStream) {
		boolean errors = false;
		if( (this.getTranslatorInfo().isValidateInboundData() || Boolean.valueOf((String) this.getTemplateHeader().get("VALIDATE_DATA"))) && isSchemaValidation() && schemaPath != null ) {
			
			schemaPath = this.getWorkflowSession().expandWithSessionVars(this.getWfItemId(), schemaPath);
			
			File schemaf = new File(schemaPath);
			// A missing schema file is reported and returns true at once. In that case the stream
			// is not reset and no time message is added.
			if (!schemaf.exists()) {
				this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(LocalizedText.encodeKey("JSON_VALIDATION_NOFILE")+" "+schemaPath);
				this.setValidationErrorsFound(true);
	        	this.getWorkflowSession().addWfItemVar(this.getWfItemId(), "VALIDATION_ERRORS", "TRUE");
	        	return true;
			}
			
			long startTime = System.currentTimeMillis();
			
			try (InputStream schemaStream = new FileInputStream(schemaf)) {
				
				this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addStatusMessage(LocalizedText.encodeKey("JSON_VALIDATION")+" "+schemaPath);

				// Both the schema and the input are parsed as JSON objects. A top-level array or
				// malformed text makes the JSONObject constructor throw, and that failure is
				// reported through the Throwable branch below.
				JSONObject rawSchema = new JSONObject(new JSONTokener(schemaStream));
				Schema schema = SchemaLoader.load(rawSchema);
				schema.validate(new JSONObject(new JSONTokener(inputStream)));
				 
			} catch(ValidationException e) {
				// With no causing exceptions the single message is reported. Otherwise a summary
				// line carrying the count is followed by one line per cause. For example, three
				// causes add four status lines, and the error count rises by three because the
				// summary line is not counted.
				int cs = e.getCausingExceptions().size();
				if(cs == 0) {
					this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_")+e.getMessage());		
					this.getWorkflowSession().incrementValidationErrorCount();			
				}
				else {
					this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(cs+" "+LocalizedText.encodeKey("JSON_VALIDATION_ERROS")+" "+schemaPath);
					for(int i=0;i<cs;i++) {
						this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_")+e.getCausingExceptions().get(i).getMessage());
						this.getWorkflowSession().incrementValidationErrorCount();			
					}
					
				}

				this.setValidationErrorsFound(true);
		        this.getWorkflowSession().addWfItemVar(this.getWfItemId(), "VALIDATION_ERRORS", "TRUE");
			
				errors = true;
		        
			} catch(Throwable ee) {
				this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_")+ee.getMessage());
				this.setValidationErrorsFound(true);
		        this.getWorkflowSession().addWfItemVar(this.getWfItemId(), "VALIDATION_ERRORS", "TRUE");
				errors = true;
			}	
			
			// Rewinds the input so it can be parsed again after validation. This happens only for
			// streams that support marks; a failed reset is logged and is not treated as a
			// validation error.
			try {
				if(inputStream.markSupported()) inputStream.reset();
			}catch(Exception e) {
				String identifyingInfo = BridgeGateController.getIdentifyinginfo(this.getWorkflowSession().getTransaction(), null);
				Log.error ( this.getClass(), "Unable to reset inputstream after JSON Schema validation for:"+identifyingInfo+"  error:"+e.getMessage());
			}
			
			// Adds elapsed time to the status. Runs on both success and failure once the schema
			// file exists.
			this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addStatusMessage(LocalizedText.encodeKey("VALIDATION_TIME")+" "+DateUtil.formatTimeString(System.currentTimeMillis() - startTime));
		}
		return errors;
	}
	
	@Override
	public String validate(Field field, String value) {
		String mapname = field.getMapName();
		String recordType = field.getRecordType();
		if (value != null && value.length() > 0) {
			incrementCountMap(fieldCountMap, recordType + mapname); 
		}
		
		validateFieldBasic(field, value);
		validateFieldRanges(field,value);
		validateParsedValue(field,value);

	return result;
	}
	
	@Override
	public String validate(FieldGroup fieldgroup, String value) {
		result =null;
		
	return result;
	}
	
	/**
	 * All three checks run and each failure adds its own message. When several fail, the later
	 * code wins: REQUIRED plus MAX_LENGTH leaves result "LENGTH" but reports both messages.
	 */
	@Override
	public String validateFieldBasic(Field field, String value) {
		ArrayList<String> errorList = new ArrayList<String>();
		
		if(validateRequiredField(field, value)) {
			errorList.add(errValuesMap.get("REQUIRED"));
			result = "REQUIRED";
		}
		if(validateFieldMinLength(field, value)) {
			errorList.add(errValuesMap.get("MIN_LENGTH"));
			result = "LENGTH";
		}
		if(validateFieldMaxLength(field, value)) {
			errorList.add(errValuesMap.get("MAX_LENGTH"));
			result = "LENGTH";
		}
		
		addErrors(field, errorList, value);
		
	return result;
	}
	

	@Override
	public String validateFieldRanges(Field field, String value) {
		ArrayList<String> errorList = new ArrayList<String>();
		String rangeType = field.getRangeType();
		if("NUMERIC".equals(rangeType)) {
		
			// Maximum is checked before minimum, so if both report a failure the result ends as
			// RANGE_MIN.
			if(validateFieldMaxNumericRange(field, value)) {
				errorList.add(errValuesMap.get("RANGE_MAX"));
				result ="RANGE_MAX";
			}
			if(validateFieldMinNumericRange(field, value)) {
				errorList.add(errValuesMap.get("RANGE_MIN"));
				result ="RANGE_MIN";
			}
			
		}else if("REGULAR_EXPRESSION".equals(rangeType)) {
			if(validateFieldRegEx(field, value, this.getWfItemId())) {
				EncodeableMessage rgxErrMsg =  new EncodeableMessage(errValuesMap.get("REGULAR_EXPRESSION"));
				rgxErrMsg.addArgument(value);
				errorList.add(LocalizedText.encodeMessage(rgxErrMsg));
				result ="REGULAR_EXPRESSION";
			}
		}else if("CONTAINS".equals(rangeType)) {
			// A code-list miss is reported only when the repository lookup did not fail. A
			// repository failure adds its own "unavailable" message whether or not the value
			// matched, and records a CONTAINS error field directly as well as through addErrors.
			if((validateFieldCodeLists(field, value) && !getCodeListRepositoryException())) {
				EncodeableMessage rngErrMsg =  new EncodeableMessage(errValuesMap.get("CONTAINS"));
				rngErrMsg.addArgument(value);
				errorList.add(LocalizedText.encodeMessage(rngErrMsg));
				result ="CONTAINS";
			} else if(getCodeListRepositoryException()){
				errorList.add(LocalizedText.encodeKey("ERR_EDI_REPOSITORY_UNAVAILABLE"));
				getErrorRelation().addErrorField("CONTAINS", field.getRecordType(), field.getMapName(), value);				
				result ="CONTAINS";
			}
		}else if("DATE_RANGE".equals(rangeType)) {
			String dateMin = field.getDateMinimum();
			String dateMax = field.getDateMaximum();
			Date minDate =
					GeneralUtil.parseDateyyyyMMdd(dateMin);
			Date maxDate =
					GeneralUtil.parseDateyyyyMMdd(dateMax);
			
			Date valueDate;
			// Reuses a date already parsed onto the field when a value is present; otherwise the
			// date is parsed from the field. The field's date value is cleared after the checks so
			// it does not carry into the next value of the same field.
			if(value != null && field.getDateValue() != null){
				valueDate = field.getDateValue();
			}else{
				valueDate = GeneralUtil.parseDate(field);
			}
		
			// Times are stripped before comparing, so a value on the minimum or maximum day passes
			// at any time of day. When the min, max or value date is null, that comparison is
			// skipped.
			if ( (valueDate != null && minDate != null)
					&& DateUtil.removeTime(valueDate).before(DateUtil.removeTime(minDate))) {
				EncodeableMessage dateErrMsg =  new EncodeableMessage(errValuesMap.get("DATE_MIN"));
				dateErrMsg.addArgument(value);
				errorList.add(LocalizedText.encodeMessage(dateErrMsg));
				// Date range failures are recorded in the error relation under the key CONTAINS,
				// in addition to the key derived in addErrors.
				getErrorRelation().addErrorField("CONTAINS", field.getRecordType(), field.getMapName(), value);		
				result ="DATE_RANGE";
			}
			if ( (valueDate != null && maxDate != null)
					&&	DateUtil.removeTime(valueDate).after(DateUtil.removeTime(maxDate))) {
				EncodeableMessage dateErrMsg =  new EncodeableMessage(errValuesMap.get("DATE_MAX"));
				dateErrMsg.addArgument(value);
				errorList.add(LocalizedText.encodeMessage(dateErrMsg));
				getErrorRelation().addErrorField("CONTAINS", field.getRecordType(), field.getMapName(), value);		
				result ="DATE_RANGE";
			}
		}
		
		//Clear field datevalue
		field.setDateValue(null);
		addErrors(field, errorList, value);
		
	return result;
	}
	

	@Override
	public boolean addErrors(Field field, ArrayList errorList, String badVal) {
		boolean retVal = true;
		if(errorList.size() > 0 ) {
			this.setValidationErrorsFound(true); 
			retVal = false;
			Iterator erritr = errorList.iterator();
			while(erritr.hasNext()) {
				String errorString = (String) erritr.next();
				getErrorRelation().addErrorField(getKeyForErrValue(errorString), field.getRecordType(), field.getMapName(), badVal);
				if(field.getParentRecord() != null)
					this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_")+" "+errorString+LocalizedText.encodeKey("_RECORD_NUMBER_")+this.getRecNum()+LocalizedText.encodeKey("_RECORD_")+field.getParentRecord().getName()+LocalizedText.encodeKey("_FIELD_")+field.getDescr());
				else
					this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_")+" "+errorString+LocalizedText.encodeKey("_RECORD_NUMBER_")+this.getRecNum()+LocalizedText.encodeKey("_FIELD_")+field.getDescr());
	        	this.getWorkflowSession().addWfItemVar(this.getWfItemId(), "VALIDATION_ERRORS", "TRUE");
				this.getWorkflowSession().incrementValidationErrorCount();			
			}
		}
		return retVal;
	}
	
	@Override
	public void addError(String errorString) {
		this.setValidationErrorsFound(true); 
		this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(errorString+LocalizedText.encodeKey("_RECORD_NUMBER_")+this.getRecNum());
    	this.getWorkflowSession().addWfItemVar(this.getWfItemId(), "VALIDATION_ERRORS", "TRUE");
    	this.getWorkflowSession().incrementValidationErrorCount();
	}
	
	@Override
	public void addRecordValError(String recordDescr,String errorString) {
		this.setValidationErrorsFound(true); 
		this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_")+errorString+LocalizedText.encodeKey("_RECORD_NUMBER_")+this.getRecNum()+LocalizedText.encodeKey("_RECORD_")+recordDescr);
    	this.getWorkflowSession().addWfItemVar(this.getWfItemId(), "VALIDATION_ERRORS", "TRUE");
    	this.getWorkflowSession().incrementValidationErrorCount();
	}
	
	@Override
	public String validate(Field field, Date date) {
		String retVal = null;
		
		return retVal;
	}
	
	@Override
	public String validate(Record record, Relation currentRel, boolean clearCounts) {
		String retVal = null;
		
		if (record.getParent().equals("NONE")) {
			this.rootRecord = record;
		}
		
		if(currentRel.getRecordNumber() != 0)
			setRecNum(currentRel.getRecordNumber());
				
		incrementCountMap(recordCountMap, record.getRecordType()); 
		
		if(validateRecordMaxLoops(record, currentRel)) {
			addError(LocalizedText.encodeKey("ERR_MAX_LOOPS")+" "+LocalizedText.encodeKey("_RECORD_")+record.getName());
			getErrorRelation().addErrorType("MAX_LOOPS");
			retVal = record.getRecordRule().getRuleType();					
		}
		
		retVal = validateRecordSituationalRules(record);
		fieldCountMap.clear();
		return retVal;
	}
		
		
	/**
	 * For each edit rule, counts how many listed fields have data and how many do not, and notes
	 * whether the first field has data. For fields A, B and C with only A and C filled, this gives
	 * hasData 2, noData 1 and first-field true. fieldDescr ends as the rule's last field name, and
	 * the value returned is the last rule's result.
	 */
	public String validateRecordSituationalRules(Record record) {
		String retVal = null;
		ArrayList ruleList = record.getEditRuleList();
		String fieldDescr = "";
		Iterator itr = ruleList.iterator();
		while (itr.hasNext()) {
			EditRule rule = (EditRule) itr.next();
			boolean firstFldHasData = false;
			int hasData = 0;
			int noData = 0;
			int itrCount = 0;
			Iterator flItr = rule.getFieldNameList().iterator();
			while (flItr.hasNext()) {
				String mapName = (String) flItr.next();
				fieldDescr = mapName;					
				itrCount++;
				int fldCount = GeneralUtil.getInt((String)fieldCountMap.get(record.getRecordType() + mapName));
				if (itrCount == 1 && fldCount > 0) {
					firstFldHasData = true;
				}
				if (fldCount > 0) {
					hasData++;
				} else {
					noData++;
				}
			}
			retVal = reportRecordSituationalRules(record, rule, hasData, noData, firstFldHasData, fieldDescr);
		}
		return retVal;
	}
	
	/**
	 * Applies the first matching rule type. PAIRING fails when some but not all fields have data.
	 * CONDITIONAL fails when the first field has data and any other field is empty.
	 * LIST_CONDITIONAL fails when the first field has data and no other field does. EXCLUSION
	 * fails when more than one field has data, and REQUIRED fails when none do. With A and C
	 * filled, PAIRING, CONDITIONAL and EXCLUSION fail, while LIST_CONDITIONAL and REQUIRED pass.
	 */
	public String reportRecordSituationalRules(Record record, EditRule rule, int hasData, int noData,
			boolean firstFldHasData, String fieldDescr) {
		String retVal = null;
		String recordDescr = record.getRecordType();	
		if (rule.getFieldRuleType().equals("PAIRING") && hasData > 0 && noData > 0) {
			retVal = rule.getRuleType();
			addRecordValError(recordDescr, "PAIRING");
			getErrorRelation().addErrorType("PAIRING");			
		}
		else if (rule.getFieldRuleType().equals("CONDITIONAL") && firstFldHasData && noData > 0) {
			retVal = rule.getRuleType();
			addRecordValError(recordDescr, "CONDITIONAL");
			getErrorRelation().addErrorType("CONDITIONAL");			
		} 
		else if (rule.getFieldRuleType().equals("LIST_CONDITIONAL") && firstFldHasData && hasData <= 1) {
			retVal = rule.getRuleType();
			addRecordValError(recordDescr, "LIST_CONDITIONAL");
			getErrorRelation().addErrorType("LIST_CONDITIONAL");			
		} 
		else if (rule.getFieldRuleType().equals("EXCLUSION") && hasData > 1) {
			retVal = rule.getRuleType();
			addRecordValError(recordDescr, "EXCLUSION");
			getErrorRelation().addErrorType("EXCLUSION");			
		} 
		else if (rule.getFieldRuleType().equals("REQUIRED") && hasData == 0) {
			retVal = rule.getRuleType();
			this.setValidationErrorsFound(true); 
			// The REQUIRED message names the rule's last field, since that is what fieldDescr
			// holds after the counting loop.
			this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_")+"FIELD REQUIRED"+LocalizedText.encodeKey("ERR_OCCURRED")+LocalizedText.encodeKey("_RECORD_NUMBER_")+this.getRecNum()+LocalizedText.encodeKey("_RECORD_")+recordDescr+LocalizedText.encodeKey("_FIELD_")+fieldDescr);
	        this.getWorkflowSession().addWfItemVar(this.getWfItemId(), "VALIDATION_ERRORS", "TRUE");
			this.getWorkflowSession().incrementValidationErrorCount();
			getErrorRelation().addErrorType("REQUIRED");
		}
		return retVal;
	}
	

	
	@Override
	public String validateRecords(HashMap body) {
	        String retVal = "";
	        if(rootRecord != null) {        	
	        	retVal = validateRecords(nestRecords(rootRecord, body));
	        }
	        return retVal;
	}
	  
	 
	@Override
	public String validateRecords(Record record) {
		String retVal = "";
		EditRule rule = record.getRecordRule();
		if(rule != null) {
			int count = GeneralUtil.getInt((String)recordCountMap.get(record.getRecordType()));		
			if(rule.getRequired() && count < 1) {
				retVal = rule.getRuleType();
				addError(LocalizedText.encodeKey("ERR_VALIDATION_REC_MISSING")+record.getName());
			} else if(rule.getMinLoops() > count) {
				retVal = rule.getRuleType();
				addError(LocalizedText.encodeKey("ERR_VALIDATION_")+LocalizedText.encodeKey("ERR_MIN_LOOPS"));
			}
		}
		
		
		Iterator itr = record.getRecordList().iterator();
		while(itr.hasNext()) {
			Record innerRec = (Record) itr.next();
			
			retVal = validateRecords(innerRec);
			
		}

		
		return retVal;
	}
	
	@Override
	public String validateRecords(Record record, Relation relation, boolean parentExists) {
		String retVal = "";
		if(record != null) {
			int count = GeneralUtil.getInt((String) relation.getDataObjectEager(record.getRecordType(), "INTERNAL_CURRENT_RECTYPE_COUNT", false, false, ""));
			
			//If this is the master relation record does not have a currenttype count use master rel Type name
			if (count == 0 && record.getRecordType().equals(relation.getType())) {
				
				count = 1;
				
			}
				
			validateRecordRule(record, relation, parentExists, count);
			
			if(count == 0) {
				parentExists = false;
			} else {
				parentExists = true;
			}
			
			
			Iterator itr = record.getRecordList().iterator();
			while(itr.hasNext()) {
				Record innerRec = (Record) itr.next();
				// Looks up the child relation by this record's type first, then by the child's
				// type, and falls back to the current relation when neither is found.
				Relation innerRel = relation.getChildByTypeEager(record.getRecordType());
				
				if(innerRel == null) {
					innerRel = relation.getChildByTypeEager(innerRec.getRecordType());
					if(innerRel == null) {
						innerRel = relation;
					}
				}
				
				if(innerRel.getRecordNumber() != 0)
					setRecNum(innerRel.getRecordNumber());
				
				retVal = validateRecords(innerRec, innerRel, parentExists);
				
			}

		}
		return retVal;
	}

	/**
	 * Rule errors are raised only when the parent exists. A required check with a count below 1
	 * takes precedence over the min-loops check, and each error type is recorded on the relation
	 * being checked.
	 */
	public String validateRecordRule(Record record, Relation relation, boolean parentExists, int count) {
		String retVal = "";
		EditRule rule = record.getRecordRule();
		if(relation.getRecordNumber() != 0)
			setRecNum(relation.getRecordNumber());
		
		if(rule != null) {
			if(parentExists && rule.getRequired() && count < 1) {
				retVal = rule.getRuleType();
				addError(LocalizedText.encodeKey("ERR_VALIDATION_REC_MISSING")+record.getName());	
				relation.addErrorType("REQUIRED");
			} else if(parentExists && count < rule.getMinLoops()) {
				retVal = rule.getRuleType();
				addError(LocalizedText.encodeKey("ERR_VALIDATION_")+LocalizedText.encodeKey("ERR_MIN_LOOPS"));
				relation.addErrorType("MIN_LOOPS");
			}
		}

		
		return retVal;
	}
	
	@Override
	public Relation getErrorRelation() {
		if(this.errorRelation == null)
			this.errorRelation = new Relation();
		return errorRelation;
	}

	@Override
	public void setErrorRelation(Relation errorRelation) {
		this.errorRelation = errorRelation;
	}
	
	/**
	 * This method checks if a record has any child records
	 * it will then recursively call itself until no additional child
	 * records are found.
	 */
	@Override
	public Record nestRecords(Record childRecord, HashMap body) {
			String type = childRecord.getRecordType();
			Collection collection = body.values();
			Iterator itr = collection.iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if(obj instanceof Record) {
					Record rec = (Record) obj;
					if(rec.getParent().equals(type)) {
						rec = nestRecords(rec, body);
						childRecord.getRecordList().add(rec);
					}
				}
				
			}
		return childRecord;
	}
	
	@Override
	public void incrementCountMap(HashMap countMap, String key) {
		int count = GeneralUtil.getInt((String)countMap.get(key)); 		
		if(++count > 0)
		{
			countMap.put(key, String.valueOf(count));
		}
	}
	
	/**
	 * Validates the fields and record rules of a parsed relation.
	 */
	@Override
	public boolean validate(Relation relation) {
		return this.validate(relation, false);
	}
	
	@Override
	public boolean validate(Relation relation, boolean isMasterRelation) {
		this.result = null;
		boolean retVal = false;
		if(isMasterRelation) {
			this.validateMasterRelation(relation);
		} else {
			
			if(this.getTranslatorInfo().isValidateInboundData() || 
					(! this.getWorkflowSession().isTestWorkflow() && Boolean.valueOf((String) this.getTemplateHeader().get("VALIDATE_DATA"))))  {
				if(relation.getParsedRelationRecord() != null) {
					if(relation.getRecordNumber() != 0)
						setRecNum(relation.getRecordNumber());					
					
					List<TemplateItem> fieldList = relation.getParsedRelationRecord().getFieldList();
					
					// Only Field items are checked, and only when the relation holds data for
					// them; FieldGroup items are just logged. The value checked is the field's own
					// value, not the data object looked up.
					for(int i = 0; i < fieldList.size(); i++) {

						if(fieldList.get(i) instanceof Field) {
							Field f = (Field) fieldList.get(i);
							Object fDataObj = relation.getDataObjectEager(f.getRecordType(), f.getMapName(), f.isXML, false, f.getParent());
							
							if(fDataObj != null) {
								this.validate(f, f.getValue());
							}
						} else if (fieldList.get(i) instanceof FieldGroup ) {
							Log.debug(this.getClass(), "HL7DataValidator.validate(Relation, boolean) - found a FieldGroup"+((FieldGroup) fieldList.get(i)).getName());
						}
					}
				}
			}
			
			if(this.getTranslatorInfo().isValidateInboundData() || 
					(! this.getWorkflowSession().isTestWorkflow() && Boolean.valueOf((String) this.getTemplateHeader().get("VALIDATE_DATA"))))  {			
				if(relation.getParsedRelationRecord() != null) {
					// Record rules run after the field loop because situational rules depend on
					// the field counts it fills. Without a parsed record, the unknown-record path
					// receives a null text and adds no message.
					this.validate(relation.getParsedRelationRecord(), relation, true);
				} else {
					this.validateUnknownRecord(relation, null, this.getRecNum());
				}	
			}
			
			if(result != null)
				retVal = true;

		}
		
		if(this.getErrorRelation() != null) {
			relation.setErrorFieldMap(this.getErrorRelation().getErrorFieldMap());
			relation.setErrorTypeMap(this.getErrorRelation().getErrorTypeMap());
		}
		
		return retVal;
		
	}	
	
	/**
	 * Covers three cases. With no type and no header child, the whole body is checked. With a
	 * header child of the header type, that child is checked against the header record. Otherwise
	 * the relation itself is checked as header or trailer. Returns true when the chosen check gave
	 * a non-empty rule type.
	 */
	public boolean validateMasterRelation(Relation relation) {
		boolean retVal = false;
		
		String validationResult = "";
		this.setRecNum(relation.getRecordNumber());
		
		if(this.getTranslatorInfo().isValidateInboundData() || 
				(! this.getWorkflowSession().isTestWorkflow() && Boolean.valueOf((String) this.getTemplateHeader().get("VALIDATE_DATA"))))  {
			if(relation.getType() == null && relation.getChildByTypeEager(this.getTranslatorInfo().getHeaderRecType()) == null) {
				validationResult = this.validateRecords(this.getTranslatorInfo().getBodyRecord(), relation, true);				
				relation.setValidationProcessed(true);	
			} else if(relation.getChildByTypeEager(this.getTranslatorInfo().getHeaderRecType()) != null){
				Relation hdrRel = relation.getChildByTypeEager(this.getTranslatorInfo().getHeaderRecType());
				if(hdrRel != null && hdrRel.getType() != null && hdrRel.getType().equals(this.getTranslatorInfo().getHeaderRecType())) {
					validationResult = this.validateRecords(this.getTranslatorInfo().getBody().getRecordByType(this.getTranslatorInfo().getHeaderRecType()), hdrRel, true);				
				}
			} else {
				if(relation.getType().equals(this.getTranslatorInfo().getHeaderRecType())) {
					validationResult = this.validateRecords(this.getTranslatorInfo().getBody().getRecordByType(this.getTranslatorInfo().getHeaderRecType()), relation, true);				
				} else if(relation.getType().equals(this.getTranslatorInfo().getTrailerRecType())) {
					validationResult = this.validateRecords(this.getTranslatorInfo().getBody().getRecordByType(this.getTranslatorInfo().getTrailerRecType()), relation, true);					
				}				
				relation.setValidationProcessed(true);					
			}
		}
		
		if(validationResult != null && validationResult.length() > 0)
			retVal = true;

		return retVal;
	}
	
	/**
	 * Limits messages to ten plain ones. With the counter at 10, one more message is added with a
	 * limit note and the counter moves to 11, after which nothing more is reported. A null text
	 * adds nothing.
	 */
	private Relation validateUnknownRecord(Relation retRelation, String recStr, int recNumber) {
		if(this.getWorkflowSession().getStatusContainer(this.getWfItemId()) != null) {
			if(recStr != null) {
				if( recStr.length() > 0 && this.getErrorMsgCnt() < 10) { 
					this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addTranslationError(LocalizedText.encodeKey("ERR_REC_NOT_FOUND_REC_NUM_")+recNumber+"  \""+
					recStr+"\"  ");	
					this.incrementErrorMsgCnt();
				} else if (this.getErrorMsgCnt() == 10) {
					this.getWorkflowSession().getStatusContainer(this.getWfItemId()).addTranslationError(LocalizedText.encodeKey("ERR_REC_NOT_FOUND_REC_NUM_")+recNumber+"  \""+
					recStr+"\"  "+LocalizedText.encodeKey("ERR_EXCPT_LIMIT"));	
					this.incrementErrorMsgCnt();
				}
			}
		}
		return retRelation;
	}
	
	/**
	 * Runs the same required and length checks as validateFieldBasic, with the same result codes
	 * and error reporting.
	 */
	public String validateFieldParser(Field field, String value) {
		ArrayList<String> errorList = new ArrayList<String>();
		
		if(validateRequiredField(field, value)) {
			errorList.add(errValuesMap.get("REQUIRED"));
			result = "REQUIRED";
		}
		if(validateFieldMinLength(field, value)) {
			errorList.add(errValuesMap.get("MIN_LENGTH"));
			result = "LENGTH";
		}
		if(validateFieldMaxLength(field, value)) {
			errorList.add(errValuesMap.get("MAX_LENGTH"));
			result = "LENGTH";
		}
		
		addErrors(field, errorList, value);
		
	return result;
	}
}
