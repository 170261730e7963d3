/*
 * Checks parsed records and their fields against configured rules, and reports each failure to the
 * workflow session's status container and to an error relation. The field-level validate runs as
 * each field is read and counts non-empty values per record type and map name in fieldCountMap.
 * The record-level validate then judges cross-field edit rules from those counts and clears the
 * map, so a record's field calls must come before its record call. Record counts build up in
 * recordCountMap for the later validateRecords passes, which check required and minimum-loop rules
 * over the record tree. The field checks call errorRelation directly, so it is expected to be set
 * through setErrorRelation or getErrorRelation first.
 */
package com.norsalor.bridgegate.validation;

import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIDocRepAccessor;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class BasicDataValidator extends DataValidator implements IValidator{

	
	/**
	 * Header-level rules from the template header's "RULE_LIST" entry, or an empty list when the
	 * header has none.
	 */
	private ArrayList headerRuleList = new ArrayList();
	//custom variables
	private HashMap recordCountMap = new HashMap();
	/**
	 * Non-empty field counts, stored as decimal strings and keyed by record type plus map name;
	 * cleared at the end of each record-level validate.
	 */
	private HashMap fieldCountMap = new HashMap();
	/**
	 * Receives every validation message, the VALIDATION_ERRORS workflow variable and the error
	 * count increments.
	 */
	private WFSession wfSession;
	/**
	 * Set when a record whose parent is "NONE" passes through validate(Record, ...);
	 * validateRecords(HashMap) builds the record tree from it.
	 */
	private Record rootRecord = null;
	private Relation errorRelation = null;
	/**
	 * Key that selects the status container and the workflow item variables for all reporting.
	 */
	private String wfItemId = "";
	/**
	 * Last non-zero record number taken from a relation, quoted in every message; a relation
	 * numbered 0 leaves the previous value in place.
	 */
	private int recNum;
	/**
	 * Outcome code shared by validateFieldBasic and validateFieldRanges; only validate(Field,
	 * String) resets it, so a direct call to either check keeps any earlier code.
	 */
	private String result = null;
	/**
	 * Each of these two flags lets the trailer or header missing-record check run once per
	 * validator instance.
	 */
	private boolean trailerMissingValidated = false;
	private boolean headerMissingValidated = false;
	
	/**
	 * Constructor
	 * 
	 * @param newWfItemId 
	 * @param tmpHeader
	 * @param wfSession
	 */
	public BasicDataValidator(String newWfItemId, Map tmpHeader, WFSession wfSession){
		
		this.templateHeader = tmpHeader;
		this.wfSession = wfSession;
		this.wfItemId = newWfItemId;
		
		// Read the rule list before the null check, because a template without "RULE_LIST" yields
		// null here.
		headerRuleList = (ArrayList)templateHeader.get("RULE_LIST");
		
		if(headerRuleList == null){
			headerRuleList = new ArrayList();
		}
		
	}
	
	/**
	 * validates the manditory and length of each field, if configured
	 * 
	 * 
	 * @param field
	 * @param value
	 */
	@Override
	public String validate(Field field, String value){
	
		
		// Start each field with no outcome; later checks overwrite earlier codes, so a range
		// failure replaces a length failure as the returned code.
		result = null;
		ArrayList errorList = new ArrayList();
		
		String mapname = field.getMapName();
		String recordType = field.getRecordType();
		String rangeType = field.getRangeType();
		
		boolean required = field.isRequired();
		
		//add to count of field counts by record
		if(value!=null&&value.length()>0){
			// Only non-empty values are counted, so the record-level rules treat a null or empty
			// value as missing; for example, record type "N1" with map name "NAME" counts under
			// "N1NAME".
			incrementCountMap(fieldCountMap, recordType+mapname);
		}
		
		//validate a single field
		validateFieldBasic(field, value);
		
		//validate range values
		validateFieldRanges(field, value);
		
		return result;
	}

	/**
	 * 
	 * @param fieldgroup
	 * @param value
	 */
	@Override
	public String validate(FieldGroup fieldgroup, String value){
	
		// Field groups are not validated here; the result is always null.
		result = null;
		
		return result;
	}
	
	/**
	 * 
	 * @param field
	 * @param value
	 */
	@Override
	public String validateFieldBasic(Field field, String value){
	
		ArrayList errorList = new ArrayList();
		
		String mapname = field.getMapName();
		String recordType = field.getRecordType();
		boolean required = field.isRequired();
		
		//if required but empty
		if(required&&(value==null||value.length()==0)){
			errorList.add(errValuesMap.get("REQUIRED"));
			errorRelation.addErrorField("REQUIRED", recordType, mapname, value);
			result = "REQUIRED";
		}
		
		
		// A null value is treated as length 0 for both length checks.
		int length = 0;
		if(value!=null){
			length = value.length();
		}
		
		//if the value is less than the set minimum
		Integer minLength = field.getMinimumLength();
		if(minLength!=null){
			// An optional empty value skips the minimum check. A required empty value with minimum
			// 3 fails both REQUIRED and MIN_LENGTH, and the result ends as "LENGTH".
			if(field.isRequired()||length>0){
				if(length<minLength){
					errorList.add(errValuesMap.get("MIN_LENGTH"));
					errorRelation.addErrorField("MIN_LENGTH", recordType, mapname, value);
					result = "LENGTH";
				}
			}
		}
		
		//if the value is greater than the set maximum
		Integer maxLength = field.getMaximumLength();
		if(maxLength!=null){
			// A maximum of zero or less means no upper limit.
			if(maxLength>0){
				if(length>maxLength){
					errorList.add(errValuesMap.get("MAX_LENGTH"));
					errorRelation.addErrorField("MAX_LENGTH", recordType, mapname, value);
					result = "LENGTH";
				}
			}
		}
		
		// Report all messages gathered for this field in one pass.
		addErrors(field, errorList, value);
		
		return result;
	}
	
	
	/**
	 * 
	 * @param field
	 * @param value
	 */
	@Override
	public String validateFieldRanges(Field field, String value){
	
		ArrayList errorList = new ArrayList();
		
		//retrieve range type
		String rangeType = field.getRangeType();
		
		String mapname = field.getMapName();
		String recordType = field.getRecordType();
		
		//NUMERIC
		if("NUMERIC".equals(rangeType)){
			
			//get min and max values
			Double rangeMin = field.getRangeMinimum();
			Double rangeMax = field.getRangeMaximum();
			
			// The else-if below means a value gets at most one numeric range error, with the
			// minimum tested first.
			double dblVal = GeneralUtil.getDouble(value);
			
			//if below minimum
			if(rangeMin!=null&&(dblVal)<rangeMin){
				errorList.add(errValuesMap.get("RANGE_MIN"));
				errorRelation.addErrorField("RANGE_MIN", recordType, mapname, value);
				result = "RANGE_MIN";
				//if above maximum 
			}else if(rangeMax!=null&&(dblVal)>rangeMax){
				errorList.add(errValuesMap.get("RANGE_MAX"));
				errorRelation.addErrorField("RANGE_MAX", recordType, mapname, value);
				result = "RANGE_MAX";
			}
			
		//REGULAR EXPRESSION
		}else if("REGULAR_EXPRESSION".equals(rangeType)){
		
			String regularExpression = null;
			
			// Pattern.matches needs the whole value to match. A syntax error, or any other
			// exception such as one raised for a null value or expression, skips the rule: only a
			// transaction error naming the expression and data is reported, and result is left
			// unchanged.
			try{
			
				//retrieve configured a regular expression value
				regularExpression = field.getRangeExpression();
				
				//if the expression doesn't apply, mark as error
				if(!Pattern.matches(regularExpression, value)){
					// The message template receives the failing value as its argument before it is
					// encoded.
					EncodeableMessage rgxErrMsg = new EncodeableMessage(errValuesMap.get("REGULAR_EXPRESSION"));
					rgxErrMsg.addArgument(value);
					errorList.add(LocalizedText.encodeMessage(rgxErrMsg));
					errorRelation.addErrorField("REGULAR_EXPRESSION", recordType, mapname, value);
					result = "REGULAR_EXPRESSION";
				}
				
			}catch(PatternSyntaxException e){
				wfSession.getStatusContainer(wfItemId).addCompoundTransError(LocalizedText.encodeKey("ERR_SKIP_INVALID_RULE_REG_EXP_")+ regularExpression, LocalizedText.encodeKey("_DATA_") + value);
			}catch(Exception e){
				e.printStackTrace();
				wfSession.getStatusContainer(wfItemId).addCompoundTransError(LocalizedText.encodeKey("ERR_SKIP_INVALID_RULE_REG_EXP_")+regularExpression, LocalizedText.encodeKey("_DATA_") + value);
			}
			
		//CONTAINS
		}else if("CONTAINS".equals(rangeType)){
			
			List rangeValues;
			boolean repositoryException= false;
			
			// A code list element ID makes the allowed values come from the EDI repository;
			// otherwise the field's inline range values are used.
			String codeListDataElementID = field.getCodeListDataElementID();
			
			//check for a code list data element id
			//if one exists, attempt to retrieve the code list from the EDI repository
			//if unsuccesful, add an error, continue
			if(codeListDataElementID!=null&&codeListDataElementID.length()>0){
				try{ 
						// The release UID and transaction set type come from the template header
						// and select the repository and its code list.
						String releaseUIDStr = (String)this.templateHeader.get("EDI_RELEASE_UID");
						String txnSetId = (String)this.templateHeader.get("TXN_SET_TYPE");

						IDocRepFactory df = DocRepFactory.getEdiFactory();
						EDIDocRepAccessor dr = (EDIDocRepAccessor) df.getDocRepository(releaseUIDStr);
						// The allowed set is built in order: the repository entries' values, then
						// deletions removed, then the keys of the additions map appended.
						List entries = dr.getCodeList(codeListDataElementID, releaseUIDStr, txnSetId, field);
						
						rangeValues = new ArrayList(entries.size());
						Iterator itr = entries.iterator();
						while (itr.hasNext()){
							CodeListEntry entry = (CodeListEntry)itr.next();
							rangeValues.add(entry.getValue());
						}
						
						//now account for any deletions
						List<String> deletions = field.getCodeListDeletions();
						for(int i=0;i<deletions.size();i++){
							
							String deletion = deletions.get(i);
							
							// List.remove(Object) drops only the first matching entry for each
							// deletion.
							rangeValues.remove(deletion);
						}
						
						//now account for any additions
						Map<String, String> adds = field.getCodeListAdditions();
						Iterator<String> it =  adds.keySet().iterator();
						while(it.hasNext()){
							String addition = it.next();
							rangeValues.add(addition);
						}
						
				}catch(Exception ex){
					// Any repository failure leaves an empty list and sets the flag, so the field
					// is reported as repository unavailable whatever its value.
					rangeValues = new ArrayList(0);
					repositoryException = true;
				}
			//else check for an in-line set of range values
			}else{
				rangeValues = field.getRangeValuesAsList();
				
			}
			
			// An empty value or an empty allowed list skips the membership check.
			if(value!=null&&value.length()>0&&rangeValues.size()>0&&!repositoryException){
				
				if(!rangeValues.contains(value)){
					EncodeableMessage rngErrMsg = new EncodeableMessage(errValuesMap.get("CONTAINS"));
					rngErrMsg.addArgument(value);
					errorList.add(LocalizedText.encodeMessage(rngErrMsg));
					errorRelation.addErrorField("CONTAINS", recordType, mapname, value);
					result = "CONTAINS";
				}
				
			}else if(repositoryException){
				errorList.add(LocalizedText.encodeKey("ERR_EDI_REPOSITORY_UNAVAILABLE"));
				errorRelation.addErrorField("CONTAINS", recordType, mapname, value);
				result = "CONTAINS";
			}
		
		}else if("DATE_RANGE".equals(rangeType)){
			
			String dateMin = field.getDateMinimum();
			String dateMax = field.getDateMaximum();
			
			// Bounds are parsed as yyyyMMdd strings; a bound that yields null is not enforced.
			Date minDate = GeneralUtil.parseDateyyyyMMdd(dateMin);
			Date maxDate = GeneralUtil.parseDateyyyyMMdd(dateMax);
			Date valueDate = null;
			
			//do we have a date value
			if(value!=null&&field.getDateValue()!=null){
				valueDate = field.getDateValue();
			}else{
				valueDate = GeneralUtil.parseDate(field);
			}
			
			//if below min date range
			if(valueDate!=null&&minDate!=null&&DateUtil.removeTime(valueDate).before(DateUtil.removeTime(minDate))){
				EncodeableMessage dateErrMsg = new EncodeableMessage(errValuesMap.get("DATE_MIN"));
				dateErrMsg.addArgument(value);
				errorList.add(LocalizedText.encodeMessage(dateErrMsg));
				errorRelation.addErrorField("DATE_RANGE", recordType, mapname, value);
				result = "DATE_RANGE";
			}
			
			//if above max date range
			if(valueDate!=null&&maxDate!=null&&DateUtil.removeTime(valueDate).after(DateUtil.removeTime(maxDate))){
				EncodeableMessage dateErrMsg = new EncodeableMessage(errValuesMap.get("DATE_MAX"));
				dateErrMsg.addArgument(value);
				errorList.add(LocalizedText.encodeMessage(dateErrMsg));
				errorRelation.addErrorField("DATE_RANGE", recordType, mapname, value);
				result = "DATE_RANGE";
			}
			
			
		}
		
		//clear lingering date value
		field.setDateValue(null);
		
		//add errors if appliable
		addErrors(field, errorList, value);
		
		return result;
	}
	
	/**
	 * 
	 * @param field
	 * @param errorList
	 */
	@Override
	public boolean addErrors(Field field, ArrayList errorList, String badVal){
		// Returns false when any message was given. Each message gets its own status entry, sets
		// VALIDATION_ERRORS and increments the session count.
		boolean retVal = true;
		
		Iterator erritr;
		String errorString;
		
		//if we have errors in the field's map
		if(errorList.size()>0){
			retVal = false;
			erritr = errorList.iterator();
			while(erritr.hasNext()){
				errorString = (String) erritr.next();
				// The record name is included in the message only when the field has a parent
				// record.
				if(field.getParentRecord()!=null){
					wfSession.getStatusContainer(wfItemId).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") +" " + errorString + LocalizedText.encodeKey("_RECORD_NUMBER_")+recNum+LocalizedText.encodeKey("_RECORD_") + field.getParentRecord().getName()+ LocalizedText.encodeKey("_FIELD_") + field.getDescr());
				}else{
					wfSession.getStatusContainer(wfItemId).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") +" " + errorString + LocalizedText.encodeKey("_RECORD_NUMBER_")+recNum+LocalizedText.encodeKey("_FIELD_") + field.getDescr());
				}
				wfSession.addWfItemVar(wfItemId, "VALIDATION_ERRORS", "TRUE");
				wfSession.incrementValidationErrorCount();
			}
		}
		return retVal;
	}
	
	/**
	 * 
	 * @param errorString
	 */
	@Override
	public void addError(String errorString){
		// Generic error path: the caller's text plus the current record number, with the same flag
		// and count updates as addErrors.
		wfSession.getStatusContainer(wfItemId).addValidationError(errorString + LocalizedText.encodeKey("_RECORD_NUMBER_")+recNum);
		wfSession.addWfItemVar(wfItemId, "VALIDATION_ERRORS", "TRUE");
		wfSession.incrementValidationErrorCount();
	}
	
	/**
	 * 
	 * @param recordDescr
	 * @param errorString
	 */
	@Override
	public void addRecordValError(String recordDescr, String errorString){
		// Record-level message naming the record and the failed rule kind.
		wfSession.getStatusContainer(wfItemId).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") + errorString+LocalizedText.encodeKey("_RECORD_NUMBER_")+recNum+LocalizedText.encodeKey("_RECORD_") + recordDescr);
		wfSession.addWfItemVar(wfItemId, "VALIDATION_ERRORS", "TRUE");
		wfSession.incrementValidationErrorCount();
	}
	
	
	/**
	 * 
	 */
	@Override
	public String validate(Field field, Date date){
		
		// Date validation through this overload always returns null.
		String retVal = null;
		
		return retVal;
	}
	
	/**
	 * 
	 * @param record
	 * @param currentRel
	 */
	@Override
	public String validate(Record record, Relation currentRel, boolean clearCounts){
		
		String retVal = null;
		String fieldDescr = "";
		String recordDescr = "";
		
		//is the root record
		if(record.getParent().equals("NONE")){
			rootRecord = record;
		}
		
		if(currentRel.getRecordNumber()!=0){
			recNum = currentRel.getRecordNumber();
		}
		//add - increment count map for the record type
		incrementCountMap(recordCountMap, record.getRecordType());
		
		//first check for max loop
		EditRule recordRule = record.getRecordRule();
		
		//check for a rule
		if(recordRule!=null){
			// The loop count is the relation's INTERNAL_CURRENT_RECTYPE_COUNT; a maximum of 0
			// disables the check. For example, a maximum of 2 with a count of 3 is reported as
			// MAX_LOOPS.
			int count = GeneralUtil.getInt((String)currentRel.getDataObjectEager(record.getRecordType(), "INTERNAL_CURRENT_RECTYPE_COUNT", false, false, null, true));
			if(recordRule.getMaxLoops()>0){
				if(count>recordRule.getMaxLoops()){
					addError(LocalizedText.encodeKey("ERR_MAX_LOOPS") + " " + LocalizedText.encodeKey("_RECORD_") + record.getName());
					errorRelation.addErrorType("MAX_LOOPS");
					retVal = recordRule.getRuleType();
				}
			}
		}
		
		//get record rule list
		ArrayList ruleList = record.getEditRuleList();
		
		Iterator itr = ruleList.iterator();
		while(itr.hasNext()){
			EditRule rule = (EditRule)itr.next();
			
			boolean firstFldHasData = false;
			
			// Per-rule tallies of fields with and without data, taken from the counts gathered by
			// the preceding field validations.
			int hasData = 0;
			int noData = 0;
			int itrCount = 0;
			
			recordDescr = record.getRecordType();
			
			//for each field in the rule
			
			
			Iterator flItr = rule.getFieldNameList().iterator();
			while(flItr.hasNext()){
				String mapName = (String)flItr.next();
				fieldDescr = mapName;
				itrCount++;
				
				int fldCount = GeneralUtil.getInt((String)fieldCountMap.get(record.getRecordType()+mapName));
					
				//first field in the rule has data
				if(itrCount==1&&fldCount>0){
					firstFldHasData = true;
				}
					
				//check for a count
				if(fldCount>0){
					hasData++;
				}else{
					noData++;
				}
			}
			
			//PAIRING
			if(rule.getFieldRuleType().equals("PAIRING")){
				if(hasData>0&&noData>0){
					retVal = rule.getRuleType();
					addRecordValError(recordDescr, "PAIRING");
					errorRelation.addErrorType("PAIRING");
				}
			//CONDITIONAL
			}else if(rule.getFieldRuleType().equals("CONDITIONAL")){
				if(firstFldHasData&&noData>0){
					retVal = rule.getRuleType();
					addRecordValError(recordDescr, "CONDITIONAL");
					errorRelation.addErrorType("CONDITIONAL");
				}
			//LIST CONDITIONAL
			}else if(rule.getFieldRuleType().equals("LIST_CONDITIONAL")){
				if(firstFldHasData&&hasData<=1){
					retVal = rule.getRuleType();
					addRecordValError(recordDescr, "LIST_CONDITIONAL");
					errorRelation.addErrorType("LIST_CONDITIONAL");
				}
			//EXCLUSION
			}else if(rule.getFieldRuleType().equals("EXCLUSION")){
				if(hasData>1){
					retVal = rule.getRuleType();
					addRecordValError(recordDescr, "EXCLUSION");
					errorRelation.addErrorType("EXCLUSION");
				}
			//REQUIRED
			}else if(rule.getFieldRuleType().equals("REQUIRED")){
				if(hasData==0){
					retVal = rule.getRuleType();
					wfSession.getStatusContainer(wfItemId).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") +"FIELD REQUIRED" + LocalizedText.encodeKey("ERR_OCCURRED") + LocalizedText.encodeKey("_RECORD_NUMBER_")+recNum+LocalizedText.encodeKey("_RECORD_") + recordDescr + LocalizedText.encodeKey("_FIELD_") + fieldDescr);
					wfSession.addWfItemVar(wfItemId, "VALIDATION_ERRORS", "TRUE");
					wfSession.incrementValidationErrorCount();
					errorRelation.addErrorType("REQUIRED");
				}
			}
			
		}
		//flush the field count map
		fieldCountMap.clear();
		return retVal;
	}
	
	/**
	 * 
	 * @param body
	 */
	@Override
	public String validateRecords(HashMap body){
		String retVal = "";
		
		// Returns "" when no root record has been seen; otherwise nests the body records under the
		// root and checks the tree.
		if(rootRecord!=null){	
			retVal = validateRecords(nestRecords(rootRecord, body));
		}
		
		return retVal;
	}
	
	/**
	 * 
	 * @param record
	 */
	@Override
	public String validateRecords(Record record){
		
		String retVal = "";
		
		EditRule rule = record.getRecordRule();
		
		if(rule!=null){
			// Uses the counts gathered in recordCountMap; a missing required record takes
			// precedence over the minimum-loop check.
			int count = GeneralUtil.getInt((String)recordCountMap.get(record.getRecordType()));
			
			if(rule.getRequired()&&count<1){
				retVal = rule.getRuleType();
				addError(LocalizedText.encodeKey("ERR_VALIDATION_REC_MISSING") + record.getName());
			}else if(rule.getMinLoops()>count){
				retVal = rule.getRuleType();
				addError(LocalizedText.encodeKey("ERR_VALIDATION_") + LocalizedText.encodeKey("ERR_MIN_LOOPS"));
			}
		}
		
		Iterator itr = record.getRecordList().iterator();
		while(itr.hasNext()){
			Record innerRec = (Record)itr.next();
			// Children are checked depth-first, and when children exist the returned value is the
			// last child's result.
			retVal = validateRecords(innerRec);
			
		}
		
		return retVal;
	}
	
	/**
	 * 
	 * @param record
	 */
	@Override
	public String validateRecords(Record record, Relation relation, boolean parentExists){
		
		String retVal = "";
		
		if (record == null){
			return retVal;
		}
		
		//first check for max loop
		EditRule rule = record.getRecordRule();
		
		if(relation.getRecordNumber()!=0){
			recNum = relation.getRecordNumber();
		}
		
				
		// Occurrence count for this record type on the relation; a zero count becomes 1 when the
		// relation itself is of this record type.
		int count = GeneralUtil.getInt((String)relation.getDataObjectEager(record.getRecordType(), "INTERNAL_CURRENT_RECTYPE_COUNT", false, false, ""));
		
		if(count ==0 && record.getRecordType().equals(relation.getType()))
			count = 1;
		
		if (rule != null) {



			// Missing-record and minimum-loop errors are reported only when the parent record is
			// present, so an optional loop that is absent does not flag its children.
			if (parentExists && rule.getRequired() && count < 1) {
				retVal = rule.getRuleType();
				addError(LocalizedText.encodeKey("ERR_VALIDATION_REC_MISSING") + record.getName());
				relation.addErrorType("REQUIRED");
			} else if (parentExists && count < rule.getMinLoops()) {
				retVal = rule.getRuleType();
				addError(LocalizedText.encodeKey("ERR_VALIDATION_") + LocalizedText.encodeKey("ERR_MIN_LOOPS"));
				relation.addErrorType("MIN_LOOPS");
			}
		}
		
		// Children are judged present-parent only if this record occurred at least once.
		parentExists = count == 0 ? false : true;

		List items = record.getRecordList();
		Iterator itr = items.iterator();
		while(itr.hasNext()){
			Object item = itr.next();
			Record innerRec = (Record)item;
			
			Relation innerRel = null;
			
			// Child relation lookup order: a child of this record's type, then one of the inner
			// record's type, then the current relation itself.
			innerRel = relation.getChildByTypeEager(record.getRecordType());
			if(innerRel == null){
				innerRel = relation.getChildByTypeEager(innerRec.getRecordType());
				if(innerRel == null){
					innerRel = relation;
				}
			}
			
			if(innerRel.getRecordNumber()!=0){
				recNum = innerRel.getRecordNumber();
			}
			
			retVal = validateRecords(innerRec, innerRel, parentExists);
		}
		
		// The header check runs once, and not when the current relation is the header type; the
		// flag is set either way. Meeting the trailer type triggers the final checks once.
		// Exceptions are printed and swallowed.
		try{
			if(headerMissingValidated == false){
				if(relation.getType() == null || !relation.getType().equals(this.getTranslatorInfo().getHeaderRecType())){
					String validationResult = validateRequiredHeaderMissing();
					if(validationResult != null && !validationResult.isEmpty()){
						retVal = validationResult;
					}
				}
				headerMissingValidated = true;
			}

			if(trailerMissingValidated == false){
				if(relation.getType() != null && relation.getType().equals(this.getTranslatorInfo().getTrailerRecType())){
					trailerMissingValidated = true;
					validateLastRelation();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return retVal;
	}
	
	/**
	 * Runs the header missing-record check only once; later calls return "".
	 */
	private String validateRequiredHeaderMissing(){
		String result = "";
			
		if(headerMissingValidated == false){
			headerMissingValidated = true;
			result = validateRequiredRecordMissing(this.getTranslatorInfo().getBody().getRecordByType(this.getTranslatorInfo().getHeaderRecType()));
		}
		return result;
	}
	
	private String validateRequiredBodyMissing(){
		// The body record check has no once-only flag and runs on every call.
		return validateRequiredRecordMissing(this.getTranslatorInfo().getBodyRecord());
	}
	
	private String validateRequiredTrailerMissing(){
		String result = "";
		if(trailerMissingValidated == false){
			trailerMissingValidated = true;
			result = validateRequiredRecordMissing(this.getTranslatorInfo().getBody().getRecordByType(this.getTranslatorInfo().getTrailerRecType()));
		}
		return result;
	}
	
	private String validateRequiredRecordMissing(Record record){
		String result = "";
		// Uses the translator's record counts, where an absent type counts as 0; the failing rule
		// type comes from validateRecords(Record) and is added to the error relation, which is
		// created if it does not exist yet.
		if( record != null && record.getRecordRule() != null && record.getRecordRule().getRequired() && Integer.parseInt(this.getTranslatorInfo().getRecordCounts().getOrDefault(record.getRecordType(), "0")) < 1){
			result = validateRecords(record);
			this.getErrorRelation().addErrorType(result);
		}
		return result;
	}
	
	@Override
	public String validateLastRelation(){
		String result = "";
		//headre record missing
		String headerResult = validateRequiredHeaderMissing();
		// The first non-empty result wins, in the order header, then body, then trailer.
		result = result != null && !result.isEmpty() ? result : headerResult;
		
		String bodyResult = validateRequiredBodyMissing();
		result = result != null && !result.isEmpty() ? result : bodyResult;
		
		String trailerResult = validateRequiredTrailerMissing();
		result = result != null && !result.isEmpty() ? result : trailerResult;
		
		return result;
	}
	
	/**
	 * 
	 * @return Relation
	 */
	@Override
	public Relation getErrorRelation() {
		
		// The error relation is created on first request, so callers never receive null.
		if(errorRelation == null){
			errorRelation = new Relation();
		}
		return errorRelation;
	}
	/**
	 * 
	 * @param errorRelation
	 */
	@Override
	public void setErrorRelation(Relation errorRelation) {
		this.errorRelation = errorRelation;
	}
	
	/**
	 * 
	 * @param childRecord
	 * @param body
	 */
	@Override
	public Record nestRecords(Record childRecord, HashMap body){
		
		String type = childRecord.getRecordType();
		
		Record rec;
		
		// Every Record value whose parent equals this record's type is appended to its record list
		// after its own children are nested, building the tree depth-first; values that are not
		// Records are ignored.
		Collection collection = body.values();
		Iterator itr = collection.iterator();
		while(itr.hasNext()){
			Object obj = itr.next();
			if(obj instanceof Record){
				rec = (Record)obj;
				
				if(rec.getParent().equals(type)){
					rec = nestRecords(rec, body);
					childRecord.getRecordList().add(rec);
				}
			}
		}
		
		return childRecord;
		
	}
	
	/**
	 * 
	 * @return String
	 */
	@Override
	public String getWfItemId() {
		return wfItemId;
	}
	/**
	 * 
	 * @param newWfItemId
	 */
	@Override
	public void setWfItemId(String newWfItemId) {
		this.wfItemId = newWfItemId;
	}
	
	/**
	 * 
	 * @param countMap
	 * @param key
	 */
	@Override
	public void incrementCountMap(HashMap countMap, String key){
		// Counts are kept as strings and read back through GeneralUtil.getInt before being
		// incremented.
		int count = GeneralUtil.getInt((String)countMap.get(key));
		++count;
		if(count>0) countMap.put(key, String.valueOf(count));
	}
	
	/**
	 * 
	 * @param num
	 */
	@Override
	public void setRecNum(int num) {
		this.recNum = num;
	}

	public boolean isTrailerMissingValidated() {
		return this.trailerMissingValidated;
	}
	
	
	
}
