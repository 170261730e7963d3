/*
 * Validates EDI output while it is being generated, driven by the outbound loop processor's
 * callbacks: startLoop pushes a per-loop event set; fieldOutput and its composite overload count
 * and check each value; setCurrInstanceVariables counts segments and captures GS values; endLoop
 * pops the set and runs the loop-level checks; close finishes open envelopes and flushes. Shared
 * state links these calls: the loop stack, the captured ST and GS control numbers and identifiers,
 * and the running segment and transaction-set counts compared against SE01 and GE01. Findings go
 * two ways: as text messages inserted at per-loop positions in validationErrors, and as
 * EDIErrorObject entries in an error container. Flags copied from the template in initValidator
 * decide which element, segment, transaction-set and functional-group checks run, so initValidator
 * must come first.
 */
package com.norsalor.bridgegate.validator;

import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.db.validation.EDICodeSetDictionary;
import com.norsalor.bridgegate.domain.audit.EDIErrorContainer;
import com.norsalor.bridgegate.domain.audit.EDIErrorObject;
import com.norsalor.bridgegate.domain.audit.EDIFGrpInfo;
import com.norsalor.bridgegate.domain.audit.EDISegmentInfo;
import com.norsalor.bridgegate.domain.audit.EDITSetInfo;
import com.norsalor.bridgegate.exception.UnSupportedVersionException;
import com.norsalor.bridgegate.exception.UnsupportedException;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIDocRepAccessor;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Inherited helpers do the element tests: length, numeric-range, regex and code-list checks,
 * errValuesMap, and the template and session accessors. This class adds EDI envelope bookkeeping:
 * control numbers, segment and transaction-set counts, and placing each error at its segment
 * position.
 */
public class EDIOutboundValidator extends OutboundValidator implements IValidator {

	// Placeholder for the functional group control number in error messages
	public static final String FUNC_GRP_PLACE_HOLDER = "FG_CTRL";
	// Placeholder for the transaction set control number in error messages
	public static final String TRANS_SET_PLACE_HOLDER = "TS_CTRL";
	/**
	 * Supplies code, errStr and valType for each error key by category. It stays null for an
	 * unsupported release, and every lookup here checks for that.
	 */
	private EDICodeSetDictionary codeDict;
	/**
	 * Release string read from the template header, such as "4010" or "5010"; empty when the
	 * header names none. Release-dependent branches test it: component numbers, excess-element
	 * checks, repetition checks and the ST01-in-group check.
	 */
	private String currentEDIVersion = "";
	private Loop currentLoop = null;
	/**
	 * One of "HEADER", "BODY" or "TRAILER". Set by getSectionCount and fieldOutput, and used only
	 * as text in record-level messages.
	 */
	private String currentSection = "BODY";
	/**
	 * Raised by setLastTransSetCtrlNum when an ST02 repeats within the functional group. Reported
	 * by validateTransSetCompleted(Loop) and cleared by validateFuncGrpCompleted.
	 */
	private boolean dupeTransSetCtrlNumFound = false;
	private EDIErrorContainer ediErrorContainer;
	private boolean ediErrorsFound = false;
	/**
	 * Counts non-empty values per key. validateField keys it by record type joined to map name;
	 * validateFieldGroup keys it by the composite's outbound parent string.
	 */
	private HashMap fieldCountMap = new HashMap();
	private boolean elementValidateOutboundData = false;
	/**
	 * The started flag is set when a GS header is validated and the completed flag when a GE is
	 * seen. validateFuncGrpCompleted reports a missing trailer when started is true and completed
	 * is false.
	 */
	private boolean funcGrpCompleted = false;
	private boolean funcGrpStarted = false;
	/**
	 * Transaction sets opened since the last GS. Bumped at each ST in setCurrInstanceVariables and
	 * compared with GE01 in validateFuncGrpTrailer.
	 */
	private long funcGrpTransSetCount = 0;
	private boolean funcGrpValidateOutboundData = false;
	/**
	 * GS06 of the current group. While it is null, errors carry FUNC_GRP_PLACE_HOLDER instead.
	 */
	private String lastFuncGrpCtrlNum = null;
	private String lastFuncGrpIdent = "";
	/**
	 * Description of the code-list entry whose value equals GS01. Under release 5010 it must
	 * contain the ST01 identifier.
	 */
	private String lastFuncGrpTSetDescriptor = "";
	/**
	 * ST02 of the current transaction set. It becomes non-null once any ST02 has been seen, and
	 * validateTransSetCompleted takes that as the sign that a transaction set was opened.
	 */
	private String lastTransSetCtrlNum = null;
	private String lastTransSetIdent = "";

	/**
	 * One entry per open loop, innermost on top: startLoop pushes and endLoop pops. Each entry
	 * holds field and child-loop counts, the record number, the segment position and the index at
	 * which the next error text is inserted. Methods that call peek, addValidationError among
	 * them, need an open loop.
	 */
	private final Deque<EDILoopEventSet> loopStack = new ArrayDeque<EDILoopEventSet>(); 

	private boolean segmentValidateOutboundData = false;
	private StatusContainer statusContainer = null;
	private boolean suppresEDIExcessElements = false;
	private boolean transSetCompleted = false;

	/**
	 * ST02 values seen in the current functional group, used to find duplicates. Reset to null
	 * when the group is closed.
	 */
	private ArrayList<String> transSetCtrlNums = null;

	/**
	 * Segments counted in the current transaction set, starting at 1 for ST.
	 * validateTransSetTrailer compares it with SE01 and resets it to 1.
	 */
	private long transSetTotalSegmentCount = 0;
	private boolean trnSetValidateOutboundData = false;
	private List<String> validationErrors = new LinkedList<String>();

	private String txnSetId;
	/**
	 * Set by startLoop for loops inside a transaction set body. The envelope loops ISA, IEA, GS
	 * and GE clear it, so their segments are not added to the running count.
	 */
	private boolean isInTransactionSet=false;
	/**
	 * Element position in the current segment. startLoop resets it to -1 for a segment and 0 for a
	 * composite, and fieldOutput pre-increments it, so a segment's first field gets 0 and its
	 * second gets 1.
	 */
	private long segmentFieldCount=-1;
	/**
	 * Maps a loop description to the running segment count, as text, at the moment that loop
	 * started. Envelope loops and composites map to "0".
	 */
	private HashMap transetSegmentCountMap= new HashMap();
	/**
	 * Most recent segment-level error made for an element error. It lets createSegErrForElemErr
	 * emit one such error per segment rather than one per bad element.
	 */
	private EDIErrorObject lastSegmentError=null;

	/**
	 * Loop event set whose segment position error objects should carry. Set during endLoop and
	 * validateField and null otherwise, in which case getCurrentSegmentCount falls back to the
	 * running transaction-set count.
	 */
	private EDILoopEventSet currentLoopEventSet = null;

	
	/**
	 * Must run before any loop or field callback. The template header must be non-null, because
	 * the rule list and release are read from it without a check. The release has to be known
	 * before the code dictionary is built for it, and the template must be set before
	 * initValidationFlags reads its flags.
	 */
	@Override
	public void initValidator(String id, OutboundTemplate template, Map<String, Object> templateHeader,
			WFSession wfSession) {
		
		setOutboundTemplate(template);
		setTemplateHeader(templateHeader);
		if(getTemplateHeader() != null && getTemplateHeader().get("FILETYPE") != null){
			setDataType(DataType.getDataType((String)getTemplateHeader().get("FILETYPE")));
		}
		// Status container for this workflow item; sendErrorsToStatusContainer flushes all error
		// text to it.
		this.statusContainer = wfSession.getStatusContainer(id);
		setWorkflowSession(wfSession);
		setWfItemId(id);
		
		setHeaderRuleList((ArrayList) getTemplateHeader().get("RULE_LIST"));
		if (getHeaderRuleList()==null) {
			setHeaderRuleList(new ArrayList());
		}
		
		// A header with no release key makes getEDIRelease throw. The version then stays empty,
		// which disables every branch that requires a non-empty release.
		try {
			setCurrentEDIVersion(getEDIRelease(getTemplateHeader()));
		} catch (ValidationException ve) {
			setCurrentEDIVersion("");
		}
		
		try {
			// When the release is unsupported, the code dictionary and the transaction set type
			// stay null; errors are then created without their acknowledgement codes.
			this.codeDict = new EDICodeSetDictionary(getCurrentEDIVersion());
			txnSetId=(String)getTemplateHeader().get("TXN_SET_TYPE");
		} catch (UnSupportedVersionException ex) {
			Log.warn(EDIOutboundValidator.class,
					"EDI Outbound Validator using unsupported version: " + ex.getMessage());
		}
		
		// Get the validation flags
		initValidationFlags();

	}
	
	
	/**
	 * Copies the template's flags. Without a template every flag keeps its default of false, so no
	 * element, segment, transaction-set or functional-group check runs.
	 */
	private void initValidationFlags() {
		if (getTemplate() != null) {
			setValidateOutboundData(getTemplate().isValidateData());
			setElementValidateOutboundData(getTemplate().isElementValidateData());
			setSegmentValidateOutboundData(getTemplate().isSegmentValidateData());
			setTrnSetValidateOutboundData(getTemplate().isTransactionSetValidateData());
			setFuncGrpValidateOutboundData(getTemplate().isFunctionalGroupValidateData());
			setSuppresEDIExcessElements(getTemplate().isSuppresEDIExcessElements());
		}
	}

	/**
	 * Records a structured error and sets ediErrorsFound, which foundValidationErrors reports even
	 * after the text list has been flushed. A null error is ignored.
	 */
	private void addEdiErr(EDIErrorObject ediErr) {
		if (null == ediErr) {
			return;
		}

		EDIErrorContainer eec = getEdiErrorContainer();
		if (eec == null) {
			eec = new EDIErrorContainer();
			setEdiErrorContainer(eec);
		}
		eec.addError(ediErr);
		setEdiErrorsFound(true);
	}

	/** Handles validation errors -- called immediately after the validation
	 * of a field has been attempted.
	 * 
	 * @return false if errors were reported
	 */
	private boolean addErrors(Field field, List errorList, String badVal, LoopEventSet loopEvts) {
		boolean retVal = true;
		if (errorList.size() > 0){
			boolean reportElementErrors=reportElementError(field);
			retVal = false;
			for (Iterator erritr = errorList.iterator(); erritr.hasNext();) {
				Object errObj = erritr.next();
				StringBuffer errSB = new StringBuffer();
				if(errObj instanceof EDIErrorObject) {
					errSB.append(((EDIErrorObject)errObj).toString());
					if(reportElementErrors){
						this.getEdiErrorContainer().addElementError(((EDIErrorObject)errObj) );
					}
				} else {
					if (field.getParentLoop() != null) {
						errSB.append(LocalizedText.encodeKey("ERR_VALIDATION_"));
						errSB.append(" ");
						errSB.append((String)errObj);
						errSB.append(LocalizedText.encodeKey("_RECORD_NUMBER_"));
						errSB.append("" + loopEvts.loopRecNum);
						errSB.append(LocalizedText.encodeKey("_RECORD_"));
						errSB.append(field.getParentLoop().getName());
						errSB.append(LocalizedText.encodeKey("_FIELD_"));
						errSB.append(field.getDescr());
					} else {
						errSB.append(LocalizedText.encodeKey("ERR_VALIDATION_"));
						errSB.append(" ");
						errSB.append((String)errObj);
						errSB.append(LocalizedText.encodeKey("_RECORD_NUMBER_"));
						errSB.append("" + loopEvts.loopRecNum);
						errSB.append(LocalizedText.encodeKey("_FIELD_"));
						errSB.append(field.getDescr());
					}
				}
				// The insert position comes from the loop event set passed in, while
				// addValidationError advances the index of the innermost open loop. When both are
				// the same entry, consecutive errors keep their order.
				addValidationError(errSB.toString(), loopEvts.aggFldRulesErrIdx);
			}
		}
		return retVal;
	}

	/**
	 * This method is used to add the error string for aggregating Field Rules
	 *
	 * @param recordDescr
	 * @param errorString
	 * @param recordErrIdx
	 * @param sectionCount
	 */
    @Override
	public void addRecordValError(String recordDescr, String errorString, int recordErrIdx, int sectionCount) {
		String completeErrorString = LocalizedText.encodeKey("ERR_OUT_VALIDATION_") + " " + errorString + " - "
			+ LocalizedText.encodeKey(currentSection) + LocalizedText.encodeKey("_RECORD_NUMBER_") +
			sectionCount + LocalizedText.encodeKey("_RECORD_") + recordDescr;
		addValidationError(completeErrorString, recordErrIdx);
	}

	/**
	 * Inserts at recordErrIdx and stores recordErrIdx + 1 as the innermost loop's next insert
	 * position; with index 3 the message lands at 3 and the following one at 4. It also flags
	 * VALIDATION_ERRORS on the workflow item and bumps the session's error count.
	 */
	private void addValidationError(String completeErrorString, int recordErrIdx) {
		validationErrors.add(recordErrIdx++, completeErrorString);

		// Increment the recordErrorIdx accounting for the
		// error we just added
		//
		loopStack.peek().aggFldRulesErrIdx = recordErrIdx;
		// indicate that validation errors happened
		getWorkflowSession().addWfItemVar(statusContainer.getItemId() , "VALIDATION_ERRORS", "TRUE");
		getWorkflowSession().incrementValidationErrorCount();
	}

	/**
	 * The completion checks run before the flush, so a transaction set or functional group left
	 * open at the end of output is reported in the same batch of messages.
	 */
	@Override
	public void close() {
		super.close();
		validateTransSetCompleted();
		validateFuncGrpCompleted();
		Log.debug(getClass(), "Closing EDI Outbound Data Validator:" + toString());
		// pushing all errors to the status container
		sendErrorsToStatusContainer();
	}
	
	
	/**
	 * Returns false for ST, GS and ISA loops, which validateLoopCount then skips for the
	 * maximum-occurrence test. A null loop throws.
	 */
	private boolean countLoops(Loop loop) {
		boolean count = true;
		if (loop == null) {
			throw new IllegalArgumentException("Loop cannot be null during EDI validation");
		}

		if (isST(loop) || isGS(loop) || isISA(loop)) {
			count = false;
		}
		return count;
	}

	/**
	 * Builds an error through instantiateEDIError, which appends it to errorList. It then fills
	 * the location from the field and records the error type and value in the innermost loop's
	 * error relation. Returns valResultType unchanged so callers can store the result type in one
	 * statement.
	 */
	private String createEDIError(String errorRelType, List<EDIErrorObject> errorList, String ediErrType,
			String lookupType, Field field, String value, String valResultType) {
		String retVal = "";

		retVal = valResultType;
		EDIErrorObject ediErr = instantiateEDIError(errorList, ediErrType, lookupType, field);
		fillEdiError(ediErr, value, field);

		loopStack.peek().errorRelation.addErrorField(errorRelType, field.getRecordType(), field.getMapName(), value);

		return retVal;
	}

	
	/**
	 * Companion segment-level error for an element error. The segment and loop come from the
	 * field's parent, or from the composite's parent segment when the field is a component.
	 * Envelope segments are skipped, as are segments that already got one, meaning the same
	 * segment and control numbers as lastSegmentError.
	 */
	private void createSegErrForElemErr(Field field) {
		HashMap codeMap = codeDict == null ? null : (HashMap) codeDict.lookupSegmentErrCode("ELEMENT_ERRS");
		String errCode = codeMap == null ? null : (String) codeMap.get("code");
		String segId = "";
		String segPos = "";
		String loopId = "";

		if (field != null) {
			Loop parentLoop = field.getParentLoop();
			segPos = Long.toString(getCurrentSegmentCount());
			if (parentLoop instanceof FieldGroupLoop) {
				segId = ((FieldGroupLoop) parentLoop).getParentLoop().getSegmentId();
				loopId = ((FieldGroupLoop) parentLoop).getParentLoop().getLoopId();
			} else {
				segId = parentLoop.getSegmentId();
				loopId = parentLoop.getLoopId();
			}
		}
		EDISegmentInfo currentSegment= new EDISegmentInfo(segId, loopId, segPos);
		if (isGenerateSegmentError(currentSegment)) {
			if (lastSegmentError==null || !lastSegmentError.isForSegment(currentSegment, getLastTransSetCtrlNum(), getLastFuncGrpCtrlNum())) {
				EDIErrorObject eeo = new EDIErrorObject();
				eeo.setErrPrefxType("Outbound");
				eeo.setEdiReleaseVersion(getCurrentEDIVersion());
				eeo.setSegId(segId);
				eeo.setLoopId(loopId);
				eeo.setSegPos(Long.toString(getCurrentSegmentCount()));
				eeo.setErrCode(errCode);
				eeo.setErrString(codeMap == null ? null : (String) codeMap.get("errStr"));
				eeo.setValType(codeMap == null ? null : (String) codeMap.get("valType"));
				eeo.setFctGroupCtrlNum(getLastFuncGrpCtrlNumForError());
				eeo.setTSetCtrlNum(getLastTransSetCtrlNumForError());

				// GS and ISA element errors stay out of the structured container but still go into
				// the text messages.
				if(reportElementError(field)){
					addEdiErr(eeo);	
				}

				reportEdiErr(eeo, "ELEMENT_ERRS");
				lastSegmentError=eeo;
			}
		}
	}
	

	/**
	 * Envelope segment IDs; no segment-level error is generated for them.
	 */
	private static Set<String> doNotGenerateSegmentError=new HashSet<String>();
	static {
		// Do not generate segment errors for the these segments.
		String[] segmentIDs= {"ISA","GS","ST","SE","GE","IEA"};
		for (String id: segmentIDs) {
			doNotGenerateSegmentError.add(id);
		}
	}

	private boolean isGenerateSegmentError(EDISegmentInfo currentSegment) {
		return !doNotGenerateSegmentError.contains(currentSegment.getSegmentId());
	}
	
	
	/**
	 * Needs segment validation on, in addition to the element flag checked by the caller. Rule
	 * lists can contain null for a name getFieldByMapName did not resolve; such a null is replaced
	 * by a placeholder field with the loop's record type and description. The value is stripped of
	 * trailing delimiters before being recorded as bad data.
	 */
	private void createSituationalRuleEDIError(Loop loop, ArrayList<EDIErrorObject> errorList, String errType,
			String lookupType, Field field, String recordDescr, String fieldDescr, LoopEventSet loopEvts){
		if (isSegmentValidateOutboundData()) {
			if (field == null) {
				field = new Field();
				field.setRecordType(loop.getType());
				field.setParent(loop.getDescription());
			}

			String fieldValue = field.getValue();
			fieldValue = removeTrailingDelimiters(fieldValue);
			errorList = new ArrayList<EDIErrorObject>();
			EDIErrorObject ediErr = instantiateEDIError(errorList, errType, lookupType, field);
			fillEdiError(ediErr, fieldValue, field);

			loopEvts.errorRelation.addErrorField(errType, recordDescr, fieldDescr, fieldValue);
			addErrors(field, errorList, fieldValue, loopEvts);
		}
	}
	
	
	/**
	 * Delimiters come from the session variables OUT_REPETITION_DELIMITER and
	 * OUT_GROUP_COMP_DELIMITER. The repetition delimiter is stripped first, then the component
	 * delimiter: with component ":" and repetition "^", the value "AB:^" loses "^" and then ":".
	 * Null passes through, and a status-container failure leaves the value as it was.
	 */
	private String removeTrailingDelimiters(String fieldValue) {
		if(fieldValue != null) {
			try {
				String component = this.getStatusContainer().getSessionVarMap().get("OUT_GROUP_COMP_DELIMITER");
				String repetition = this.getStatusContainer().getSessionVarMap().get("OUT_REPETITION_DELIMITER");
				if(repetition != null && fieldValue.endsWith(repetition)) {
					fieldValue = TextUtil.removeTrailing(fieldValue, repetition);
				}
				if(component != null && fieldValue.endsWith(component)) {
					fieldValue = TextUtil.removeTrailing(fieldValue, component);
				}
			} catch(UnsupportedException e) {
				Log.debug(this.getClass(), "This should not happen -- getStatusContainer failed.  ", e);
			}
		}

		return fieldValue;
	}
	

	/**
	 * Runs when a loop has been fully output. After the pop, peek returns the enclosing loop,
	 * whose insert index later errors advance. currentLoopEventSet points at the popped set so
	 * errors raised here carry this segment's position, and it is cleared at the end.
	 */
	@Override
	public void endLoop(int[] sectionCounts) {

		EDILoopEventSet loopEvts = loopStack.pop();
		Loop loop = loopEvts.loop;
		this.currentLoopEventSet = loopEvts;

		int recordErrIdx = loopEvts.aggFldRulesErrIdx;

		// Also sets currentSection, which the record-level messages quote.
		int sectionCount = getSectionCount(loop, sectionCounts);

		// The loop's own checks run before its child-loop count checks; both return the parent's
		// next insert index.
		recordErrIdx = validateCurrentLoop(loopEvts, sectionCount, recordErrIdx);
		recordErrIdx = validateChildLoops(loopEvts, sectionCount, recordErrIdx);
		
		if (isST(loop) || isSE(loop)) {
			validateTranSetSegmentErrors(loop);
		}

		// now check FieldGroupLoops and if there are no Fields in
		// them then we remove them so they don't get validated later
		if (loop instanceof FieldGroupLoop && loopEvts.fieldCounts.isEmpty()) {
			// The popped composite had no non-empty component, so its occurrence is taken back out
			// of the parent's loop counts. The parent's count and required checks then treat it as
			// absent.
			loopStack.peek().loopCounts.remove(loop.getDescription());
		}

		this.currentLoopEventSet = null;
	}

	/**
	 * True when any direct field, or any field one level down inside a nested composite, has an
	 * entry in loopEvts.fieldCounts. Entries exist only for non-empty values, so a loop whose
	 * fields were all empty returns false. Deeper nesting is not examined.
	 */
	private boolean fieldGroupContainsData(LoopEventSet loopEvts, Loop loop) {
		boolean fldFound = false;
		if(loop != null) {
			ArrayList fieldList = loop.getFieldList();
			for(Object obj : fieldList) {
				if(obj instanceof Field) {
					if(loopEvts.fieldCounts.containsKey(((Field)obj).getDescr())) {
						fldFound = true;
					}
				} else if(obj instanceof FieldGroupLoop) {
					ArrayList subFieldList = ((FieldGroupLoop)obj).getFieldList();
					for(Object subObj : subFieldList) {
						if((subObj instanceof Field)&& loopEvts.fieldCounts.containsKey(((Field)subObj).getDescr())) {
							fldFound = true;
						}
					}
				}
			}
		}
		
		return fldFound;
	}
	
	
	/**
	 * Per-field callback made while output is written. In order, it counts the value on the
	 * innermost loop, captures or compares envelope control numbers, advances the element position
	 * and stamps it on the field, records the value for repeating fields, then runs repetition and
	 * element checks. Returns an empty string in every case; findings go to the error lists.
	 */
	@Override
	public String fieldOutput(Field field, String value, DataFormatter formatter, Map<String, Object> templateHeader, String section, int sectionCount, boolean isOptionalFg) {
		
		setTemplateHeader(templateHeader);
		
		String retVal = "";
		this.currentSection = section;
		EDILoopEventSet currentLoopEvts = updateParentLoop(field, value);
        setSpecialFieldValues(field, value);
        incrementSegmentFieldCount();
        field.setFieldNumber((int)getSegmentFieldCount());
        // Must come before validateRepeatingField, which reads the last recorded value of this
        // field from the loop's repeat list.
        setRepeatingFieldStatus(field, currentLoopEvts, value);
        Relation errorRelation = currentLoopEvts.errorRelation;
        ArrayList<String> errorList = new ArrayList<String>();

        if (this.isElementValidateOutboundData()) {
        	validateRepeatingField(errorRelation, errorList, field, value);
        }

        if (this.isElementValidateOutboundData()) {
        	validateField(errorRelation, errorList, field, value);
        }

		// get the current row number
		long recNum = (formatter.getOutRecordCnt() + 1L);
		// save the current record number in the loopstack
		currentLoopEvts.loopRecNum = recNum;
		// save the index for the current aggregate loop field
		// validation error we are populating.
		currentLoopEvts.aggFldRulesErrIdx = validationErrors.size();
		return retVal;
	}

	/**
	 * Applies to repeating fields only. A missing name falls back to the description, and the
	 * value (null as empty) is appended to the loop's repeat list under that name. The element
	 * number is copied to the template field found by map name, so later rule checks report the
	 * right position.
	 */
	private void setRepeatingFieldStatus(Field field, EDILoopEventSet currentLoopEvts,
			String value) {
		if(field != null && field.isRepeatingField()) {
			if( (field.getName() == null || field.getName().isEmpty()) && (field.getDescr() != null && !field.getDescr().isEmpty()) ) {
				field.setName(field.getDescr());
			}

			if(field.getMapName() != null && currentLoopEvts != null) {
				if (value == null) {
					value = "";
				}

				currentLoopEvts.addRepeatedFieldValue(field.getName(), value);

				Loop loop = currentLoopEvts.loop;

				Field fld = this.getFieldByMapName(loop, field.getMapName());
				fld.setFieldNumber(field.getFieldNumber());
			}
		}
	}


	/**
	 * A non-empty value increments the count under both the description and the map name, so rules
	 * naming either one find it. An empty or null value is not counted and later looks missing.
	 * Returns the innermost loop event set, or null when no loop is open.
	 */
	private EDILoopEventSet updateParentLoop(Field field, String value) {
		EDILoopEventSet currentLoopEvts = loopStack.peek();
		if(currentLoopEvts != null) {
			if((value != null) && (value.length()>0)) {
				int cnt = 1;
				Integer cntObj = currentLoopEvts.fieldCounts.get(field.getDescr());
				if(cntObj != null) {
					cnt = cntObj.intValue() + 1;
				}
				currentLoopEvts.fieldCounts.put(field.getDescr(), cnt);			
				currentLoopEvts.fieldCounts.put(field.getMapName(), cnt);			
			}
		}
		return currentLoopEvts;
	}
	
	
	/**
	 * Dispatches on the parent segment: ST and GS values are captured, SE and GE values are
	 * compared with them. It runs before fieldOutput stamps the new element number, so the number
	 * tested is the one the field already carried. Each test also accepts description prefixes
	 * such as "F02" or "SE02".
	 */
	private void setSpecialFieldValues(Field field, String value) {
       Loop loop = field.getParentLoop();
       if (isST(loop)) {
    	   setTransactionSetSpecialFields(field, value);
       } else if(isGS(loop)) {
    	   setFunctionalGroupSpecialFields(field, value);
       } else if(isSE(loop)) {
    	   validateTransactionSetControlNumber(field, value, loop);
       } else if(isGE(loop)) {
    	   validateFunctionalGroupControlNumber(field, value, loop);
       }
	}


	/**
	 * GE02 must equal the GS06 captured for the group. Nothing is reported until a GS06 has been
	 * captured, or while functional-group validation is off.
	 */
	private void validateFunctionalGroupControlNumber(Field field, String value,
			Loop loop) {
		if((field.getFieldNumber() == 2 || field.getDescr().startsWith("F02") || field.getDescr().startsWith("GE02")) &&
	           (this.isFuncGrpValidateOutboundData() && (this.getLastFuncGrpCtrlNum() != null && !this.getLastFuncGrpCtrlNum().equals(value)))) {
    	   reportEdiErr(loop, value, "FUNCGRP_CNTRL_NUM_MISMATCH", "FUNCGRP");
       } 
	}


	/**
	 * SE02 must equal the ST02 captured at the start of the transaction set; ST02 "0001" with SE02
	 * "0002" raises TRNSET_CNTRL_NUM_MISMATCH.
	 */
	private void validateTransactionSetControlNumber(Field field, String value,
			Loop loop) {
		if ((field.getFieldNumber()==2 || field.getDescr().startsWith("F02") || field.getDescr().startsWith("SE02")) &&
				(isTrnSetValidateOutboundData() && (lastTransSetCtrlNum != null && !lastTransSetCtrlNum.equals(value)))) {
			reportEdiErr(loop, value, "TRNSET_CNTRL_NUM_MISMATCH", "TRANSSET");
		}
	}


	/**
	 * ST02 becomes the control number and feeds the duplicate tracking; ST01 becomes the
	 * transaction set identifier. Empty values leave the previous ones in place.
	 */
	private void setTransactionSetSpecialFields(Field field, String value) {
		if ((field.getFieldNumber()==2 || field.getDescr().startsWith("F02") || field.getDescr().startsWith("ST02")) &&
				(value != null && value.length() > 0)) {
			setLastTransSetCtrlNum(value);
		} else {
			if ((field.getFieldNumber() == 1 || field.getDescr().startsWith("F01") || field.getDescr().startsWith("ST01")) 
					&& (value != null && value.length() > 0)) {
				setLastTransSetIdent(value);
			}
		}
	}


	/**
	 * GS06 becomes the group control number and GS01 the group identifier. When GS01 has a
	 * code-list element ID, the release's repository code list is searched for the entry whose
	 * value equals the identifier, and its description is kept for the ST01 check. Repository
	 * failures yield an empty list and leave the descriptor as it was.
	 */
	private void setFunctionalGroupSpecialFields(Field field, String value) {
		if (field.getFieldNumber() == 6 || field.getDescr().startsWith("F06") || field.getDescr().startsWith("GS06")) {
			if (value != null && value.length() > 0) {
				setLastFuncGrpCtrlNum(value);
			}
		} else if(field.getFieldNumber() == 1 || field.getDescr().startsWith("F01") || field.getDescr().startsWith("GS01")) {
			if ((value != null && value.length() > 0)) {
				setLastFuncGrpIdent(value);
			}

			if (field.getCodeListDataElementID() != null) {
				String codeListDataElementID = field.getCodeListDataElementID();
				List<CodeListEntry> entries = new ArrayList<CodeListEntry>(0);
				if (codeListDataElementID != null && codeListDataElementID.length() > 0) {
					try {
						IDocRepFactory df = DocRepFactory.getEdiFactory();
						EDIDocRepAccessor dr = (EDIDocRepAccessor) df.getDocRepository(getCurrentEDIVersion());
						entries = dr.getCodeList(codeListDataElementID, getCurrentEDIVersion(), txnSetId, field);
					} catch (Exception ex) {
						entries = new ArrayList<CodeListEntry>(0);
					}
					for(CodeListEntry cle : entries) {
						if (cle.getValue().equals(lastFuncGrpIdent)) {
							lastFuncGrpTSetDescriptor = cle.getDescription();
							break;
						}
					}
				}
			}
		}
	}


	/**
	 * Composite callback that only counts a non-empty joined value under the composite's
	 * description on the innermost loop. Component checks happen when the composite's own loop
	 * ends.
	 */
	@Override
	public String fieldOutput(FieldGroupLoop fieldGroupLoop, String value, DataFormatter formatter, Map<String, Object> templateHeader, String section, int sectionCount) {
		
		String retVal = "";
		this.currentSection = section;
		LoopEventSet currentLoopEvts = loopStack.peek();
		if(currentLoopEvts != null) {
			if((value != null) && (value.length()>0)) {
				int cnt = 1;
				Integer cntObj = currentLoopEvts.fieldCounts.get(fieldGroupLoop.getDescription());
				if(cntObj != null) {
					cnt = cntObj.intValue() + 1;
				}
				currentLoopEvts.fieldCounts.put(fieldGroupLoop.getDescription(), cnt);			
			}
		}
		return retVal;
	}
	
	/**
	 * For a component, the segment, loop and element number come from the enclosing composite, and
	 * the component number is the field's own position, left out for release 4010. For a simple
	 * element, the element number is the field's position. A repetition number is set only when
	 * errRep is above zero, as after a MAX_REPETITION error.
	 */
	private void fillEdiError(EDIErrorObject ediErr, String badData, Field field) {
		ediErr.setBadData(badData);
		ediErr.setElementId(field.getElementID());
		Loop parentLoop = field.getParentLoop();
		if (parentLoop instanceof FieldGroupLoop) {
			ediErr.setSegId(((FieldGroupLoop) parentLoop).getParentLoop().getSegmentId());
			ediErr.setElementNum(String.valueOf(((FieldGroupLoop) parentLoop).getFieldNumber()));
			ediErr.setLoopId(((FieldGroupLoop) parentLoop).getParentLoop().getLoopId());
			if (!"4010".equals(getCurrentEDIVersion())) {
				ediErr.setComponentNum(String.valueOf(field.getFieldNumber()));
			}
		} else {
			ediErr.setSegId(parentLoop.getSegmentId());
			ediErr.setElementNum(String.valueOf(field.getFieldNumber()));
			ediErr.setLoopId(parentLoop.getLoopId());
			ediErr.setRepetitionNum(field.getErrRep() > 0 ? String.valueOf(field.getErrRep()) : "");
		}
		ediErr.setSegPos(Long.toString(getCurrentSegmentCount()));
		ediErr.setFctGroupCtrlNum(getLastFuncGrpCtrlNumForError());
		ediErr.setTSetCtrlNum(getLastTransSetCtrlNumForError());
	}

	/**
	 * Variant used for loop-level errors. obj may be a composite, a loop or null, and fieldDescr
	 * and elementNum may be null, as reportEdiErr passes them.
	 */
	private void fillEdiError(EDIErrorObject ediErr, String badData, Object obj, String fieldDescr, String elementNum,
			LoopEventSet loopEvent) {
		ediErr.setBadData(badData);
		ediErr.setElementId(fieldDescr);
		if (obj instanceof FieldGroupLoop) {
			FieldGroupLoop composite = (FieldGroupLoop) obj;
			ediErr.setLoopId(composite.getParentLoop().getLoopId());
			ediErr.setSegId(composite.getParentLoop().getSegmentId());
			ediErr.setElementNum(Integer.toString(composite.getFieldNumber()));
			ediErr.setComponentNum(elementNum);
			ediErr.setElementId(composite.getElementId());
		} else if (obj instanceof Loop) {
			ediErr.setLoopId(((Loop) obj).getLoopId());
			ediErr.setSegId(((Loop) obj).getSegmentId());
			ediErr.setElementNum(elementNum);
		}
		ediErr.setSegPos(Long.toString(getCurrentSegmentCount()));
		ediErr.setFctGroupCtrlNum(getLastFuncGrpCtrlNumForError());
		ediErr.setTSetCtrlNum(getLastTransSetCtrlNumForError());
	}

	/**
	 * Never returns null; a null release is normalised to empty here.
	 */
	private String getCurrentEDIVersion() {
		if (currentEDIVersion == null) {
			currentEDIVersion = "";
		}
		return currentEDIVersion;
	}

	private Loop getCurrentLoop() {
		return currentLoop;
	}

	private EDIErrorContainer getEdiErrorContainer() {
		if (ediErrorContainer == null) {
			ediErrorContainer = new EDIErrorContainer();
		}
		return ediErrorContainer;
	}

	/**
	 * The keys are tried in the order EDI_RELEASE_UID, FILETYPE_VERSION, EDI_RELEASE_VERSION, and
	 * the first non-null one wins. A null header throws IllegalArgumentException, which
	 * initValidator does not catch.
	 */
	private String getEDIRelease(Map templateHeader) throws ValidationException {
		if (templateHeader == null) {
			throw new IllegalArgumentException("Template header is null");
		}

		String releaseUIDStr = (String)templateHeader.get("EDI_RELEASE_UID");
		if (releaseUIDStr == null) {
			releaseUIDStr = (String)templateHeader.get("FILETYPE_VERSION");
			if (releaseUIDStr == null) {
				releaseUIDStr = (String)templateHeader.get("EDI_RELEASE_VERSION");
			}
		}
		if (releaseUIDStr == null) {
			throw new ValidationException("No EDI Release information specified");
		}

		return releaseUIDStr;
	}

	/**
	 * Depth-first search of a loop's template. A direct field matches when the name equals,
	 * ignoring case, its description or map name. A composite is wrapped in a temporary field
	 * whose map name is the composite's description and whose value is the components joined by
	 * GROUP_SEPARATOR; it matches on that name, or the search recurses into it. Matches inside
	 * composites, and in the sister loops searched when nothing else matches, count only on map
	 * name. Returns null when nothing matches.
	 */
	private Field getFieldByMapName(Loop loop, String mapName) {
		Field retVal = null;
		Field f = null;

		for (Iterator itr = loop.getFieldList().iterator(); itr.hasNext();) {
			Object obj = itr.next();
			if(obj instanceof Field) {
				f = (Field) obj;
				// get the Field whose map name matches
				if ((f.getDescr() == null && f.getMapName() == null)
						|| (!mapName.equalsIgnoreCase(f.getDescr()) && !mapName.equalsIgnoreCase(f.getMapName()))) {
					continue;
				} else { // break since we found the match
					retVal = f;
					break;
				}
			} else if(obj instanceof FieldGroupLoop) {
				FieldGroupLoop fgl = (FieldGroupLoop)obj;
				
				//create a temp field to search
				Field newField = new Field();
				newField.setSuppressDelimiter(false);
				newField.setMapName(fgl.getDescription());
				String group = (String)getTemplateHeader().get("GROUP_SEPARATOR");
				newField.setValue(fgl.getFieldValues(new StringBuffer(), group).toString());
				newField.setParentLoop(fgl.getParentLoop());
				newField.setFieldNumber(fgl.getFieldNumber());
				if(fgl.getFieldList() != null) {
					Object fld = fgl.getFieldList().get(0);
					if(fld instanceof FieldGroupLoop) {
						newField.setElementID(((FieldGroupLoop)fld).getElementId());
					} else {
						newField.setElementID(((Field)fld).getElementID());
					}
				}
				
				//check if this fgl Field matches the criteria
				if(mapName.equalsIgnoreCase(newField.getMapName())) {
					f = newField;
				} else {
					//recursive loop through the dependent FGLs
					f = getFieldByMapName(fgl, mapName);		
				}
				
				// if match is found, set it and break
				if ((f == null) || (!mapName.equalsIgnoreCase(f.getMapName()))) { //not match, just continue
					continue;
				} else { // break since we found the match
					retVal = f;
					break;
				}					
			}
		}

		if (retVal == null) {
			Object obj = null;
			for (Iterator itr1 = loop.getSisterLoops().iterator(); itr1.hasNext();) {
				obj = itr1.next();
				if(obj instanceof Loop) {
					f = getFieldByMapName((Loop) obj, mapName);
					if (f != null && f.getMapName() != null) {
						if (mapName.equalsIgnoreCase(f.getMapName())) {
							retVal = f;
							break;
						}
					}
				}
			}
		}

		return retVal;
	}

	@Override
	public HashMap getFieldCountMap() {
		return fieldCountMap;
	}

	/**
	 * Reads the group control number: the GS06 entry for a GS loop, otherwise the entry at
	 * position 2 (GE02 on a trailer). A list that is too short, or an entry that is not a Field,
	 * gives "", and a Field with no value gives null.
	 */
	private String getFunctionalGroupCntrlNum(Loop loop) {
		String retVal = "";
		Object obj = null;
		if(isGS(loop)){

			obj = (loop.getFieldList() != null && loop.getFieldList().size() > 5) ? (Object)loop.getFieldNumber(6) : null;
		} else {

			obj = (loop.getFieldList() != null && loop.getFieldList().size() > 2) ? (Object)loop.getFieldNumber(2) : null;
		}
		if (obj instanceof Field) {
			retVal = ((Field)obj).getValue();
		}
		return retVal;
	}

	/**
	 * Takes the GS02, GS03 and GS08 values as sender, receiver and version codes, together with
	 * the current control number and identifier.
	 */
	private void fillEDIFGrpInfo(EDIFGrpInfo fgrpInfo, Loop loop) {
		fgrpInfo.setFGrpControlNum(getLastFuncGrpCtrlNumForError());
		fgrpInfo.setIdentCode(getLastFuncGrpIdent());
		fgrpInfo.setInboundAppReceiverCode(getValue(loop, 3));
		fgrpInfo.setInboundAppSenderCode(getValue(loop, 2));
		fgrpInfo.setInboundVersionIDCode(getValue(loop,  8));	
	}

	/**
	 * GE01, the number of transaction sets the trailer declares; "" when absent.
	 */
	private String getFunctionalGroupTransSetCount(Loop loop) {
		String retVal = "";
		Object obj = (loop.getFieldList() != null && loop.getFieldList().size() > 1) ? (Object)loop.getFieldNumber(1) : null;
		if (obj instanceof Field) {
			retVal = ((Field)obj).getValue();
		}
		return retVal;
	}

	/**
	 * The ST03 value, or null when the segment has no such field.
	 */
	public String getTransactionSetVersionReleaseNum(Loop loop) {
		return getValue(loop, 3);	
	}
	

	private String getLastFuncGrpCtrlNum() {
		return lastFuncGrpCtrlNum;
	}

	/**
	 * While no GS06 is known, errors carry FUNC_GRP_PLACE_HOLDER. sendErrorsToStatusContainer
	 * swaps it in the text for the control number current at flush time.
	 */
	private String getLastFuncGrpCtrlNumForError() {
		return ((lastFuncGrpCtrlNum == null) ? FUNC_GRP_PLACE_HOLDER : lastFuncGrpCtrlNum);
	}

	private String getLastFuncGrpIdent() {
		return lastFuncGrpIdent;
	}

	private String getLastTransSetCtrlNum() {
		return lastTransSetCtrlNum;
	}

	/**
	 * Same scheme with TRANS_SET_PLACE_HOLDER for the ST02.
	 */
	private String getLastTransSetCtrlNumForError() {
		return ((lastTransSetCtrlNum == null) ? TRANS_SET_PLACE_HOLDER : lastTransSetCtrlNum);
	}

	/**
	 * Returns MAX_USE when the loop has no loop ID or shares its parent's, meaning a segment
	 * repeated within one loop, and MAX_LOOPS for a loop with its own ID. The parent loop must not
	 * be null.
	 */
	private String getLoopErrorType(Loop loop) {
		if (loop == null) {
			throw new IllegalArgumentException("Record cannot be null during EDI Validation");
		}

		String loopId = (loop.getLoopId() != null) ? loop.getLoopId() : "";
		String parentLoopId = (loop.getParentLoop().getLoopId() != null) ? loop.getParentLoop().getLoopId() : "";
		String errType = "MAX_LOOPS";

		if (loopId.isEmpty() || loopId.equals(parentLoopId)) {
			errType = "MAX_USE";
		}
		return errType;
	}
	
	/**
	 * Collects child loops that carry a record rule. It looks through ConditionalFields blocks,
	 * both the main and the else list, but not into the child loops themselves, so only the direct
	 * children of this level are gathered. A null start object returns nothing; a null list
	 * throws.
	 */
	@Override
	public void getRuleLoopsDeep(Object loopOrCondFlds, LinkedList<Loop> childLoops) {
		if (childLoops == null) {
			throw new IllegalArgumentException("Child Loop List may not be null");
		} else if (loopOrCondFlds == null) {
			return;
		}

		ArrayList loopChildren = new ArrayList();
		if(loopOrCondFlds instanceof Loop) {
			loopChildren.addAll(((Loop)loopOrCondFlds).getFieldList());
		} else if(loopOrCondFlds instanceof ConditionalFields) {
			loopChildren.addAll(((ConditionalFields)loopOrCondFlds).getFieldList());
			loopChildren.addAll(((ConditionalFields)loopOrCondFlds).getElseFieldList());
		} else {
			return;
		}

		for(Object childObj : loopChildren) {
			if(childObj instanceof Loop) {
				Loop childLoop = (Loop)childObj;
				EditRule recRule = childLoop.getRecordRule();
				if(recRule != null) {
					childLoops.add(childLoop);
				}
			} else if(childObj instanceof ConditionalFields) {
				getRuleLoopsDeep(childObj, childLoops);
			}
		}
	}

	/**
	 * Index 0 of sectionCounts is the header count, 1 the body and 2 the trailer, so the array
	 * must hold three entries.
	 */
	private int getSectionCount(Loop loop, int[] sectionCounts) {
		int sectionCount = -1;

		if (loop.isHeader) {
			currentSection = "HEADER";
			sectionCount = sectionCounts[0];
		} else if (loop.isTrailer) {
			currentSection = "TRAILER";
			sectionCount = sectionCounts[2];
		} else {
			currentSection = "BODY";
			sectionCount = sectionCounts[1];
		}

		return sectionCount;
	}

	@Override
	public StatusContainer getStatusContainer() throws UnsupportedException {
		return statusContainer;
	}

	/**
	 * The ST02 or SE02 value at position 2; "" when absent.
	 */
	private String getTransactionSetCntrlNum(Loop loop) {
		String retVal = "";
		Object obj = (loop.getFieldList() != null && loop.getFieldList().size() > 2) ? (Object)loop.getFieldNumber(2) : null;
		if (obj instanceof Field) {
			retVal = ((Field)obj).getValue();
		}
		return retVal;
	}

	/**
	 * SE01, the segment count the trailer declares.
	 */
	private String getTransactionSetSegmentCount(Loop loop) {
		String retVal = "";
		Object obj = (loop.getFieldList() != null && loop.getFieldList().size() > 1) ? (Object)loop.getFieldNumber(1) : null;
		if (obj instanceof Field) {
			retVal = ((Field)obj).getValue();
		}
		return retVal;
	}

	private ArrayList<String> getTransSetCtrlNums() {
		return transSetCtrlNums;
	}

	/**
	 * Picks the container set for valType, then keeps errors whose own valType matches and which
	 * the container associates with the given control numbers. Returns null, not an empty list,
	 * when none qualify.
	 */
	private ArrayList<EDIErrorObject> getTransSetErrors(EDITSetInfo tsetInfo, String valType) {
		ArrayList<EDIErrorObject> retList = null;
		Set<EDIErrorObject> ediErrs = new LinkedHashSet<EDIErrorObject>();
		if ("SEGMENT" == valType) {
			ediErrs = getEdiErrorContainer().getEdiSegmentErrors();
		} else if ("TRANSSET" == valType) {
			ediErrs = getEdiErrorContainer().getEdiTSetErrors();
		} else if ("FUNCGRP" == valType) {
			ediErrs = getEdiErrorContainer().getEdiFGroupErrors();
		}
		if (ediErrs != null && ediErrs.size() > 0) {
			retList = new ArrayList<EDIErrorObject>();
			Iterator<EDIErrorObject> itr = ediErrs.iterator();
			while (itr.hasNext()) {
				EDIErrorObject ediErr = itr.next();
				if (valType == ediErr.getValType()) {
					if (getEdiErrorContainer().isAssociated(tsetInfo, ediErr)) {
						retList.add(ediErr);
					}
				}
			}
		}
		return retList;
	}
	
	private long getTransSetTotalSegmentCount() {
		return transSetTotalSegmentCount;
	}

	private long getSegmentFieldCount() {
		return segmentFieldCount;
	}

	private void incrementSegmentFieldCount() {
		this.segmentFieldCount++;
	}

	private List<String> getValidationErrors() {
		return validationErrors;
	}

	/**
	 * Returns null when the segment has no fields, when the position lies beyond the list, or when
	 * the entry is not a Field.
	 */
	private String getValue(Loop loop, int position) {
		String retVal = null;
		if (loop.getFieldList() != null && loop.getFieldList().size() > 0) {
			Object obj = (loop.getFieldList() != null && loop.getFieldList().size() > position) ? (Object)loop.getFieldNumber(position) : null;
			if (obj instanceof Field) {
				retVal = ((Field)obj).getValue();
			}
		}
		return retVal;
	}

	private boolean hasDupeTransSetCtrlNum() {
		return dupeTransSetCtrlNumFound;
	}

	/**
	 * this method was added to consolidate some code, it can be used to build maps of key and count when custom logic is needed.
	 * for example, when constraint check has not already been implemented.
	 *
	 */
    @Override
	public void incrementCountMap(HashMap countMap, String key) {
		//check if key already in there, if so increment count in the integer
		if (countMap.keySet().contains(key)) {
			Integer count = (Integer)countMap.get(key);
			count++;
			countMap.put(key, count);
		} else { //else add it to the map
			countMap.put(key, new Integer(1));
		}
	}

	/**
	 * Returns null for a null or empty errType. The lookupType picks which dictionary section
	 * supplies code, text and validation type. Element lookups also trigger the companion segment
	 * error, whose text is therefore reported before this error's own. Transaction-set and
	 * functional-group errors get acknowledgement code "R", and every error built here is stamped
	 * with the control numbers or their placeholders.
	 */
	private EDIErrorObject instantiateEDIError(List<EDIErrorObject> errorList, String errType, 
											   String lookupType, Field field) {
		EDIErrorObject ediErr = null;
		if (errType != null && errType.length() > 0) {
			ediErr = new EDIErrorObject();
			ediErr.setErrPrefxType("Outbound");
			ediErr.setEdiReleaseVersion(getCurrentEDIVersion());
			HashMap codeMap = null;
			if ("ELEMENT" == lookupType) {
				codeMap = codeDict == null ? null : (HashMap)codeDict.lookupFieldErrCode(errType);
				createSegErrForElemErr(field);
			} else if ("SEGMENT" == lookupType) {
				codeMap = codeDict == null ? null : (HashMap)codeDict.lookupSegmentErrCode(errType);
			} else if (("TRANSSET" == lookupType)) {
				codeMap = codeDict == null ? null : (HashMap)codeDict.lookupTransSetErrCode(errType);
				ediErr.setAckCode("R");
			} else if (("FUNCGRP" == lookupType)) {
				codeMap = codeDict == null ? null : (HashMap)codeDict.lookupFuncGrpErrCode(errType);
				ediErr.setAckCode("R");
			}
			// Without a code dictionary the code map is null and the error carries no code; an
			// unknown lookup type leaves it null too, so callers must pass one of the four types.
			if (codeMap != null) {
				ediErr.setErrCode((String) codeMap.get("code"));
				ediErr.setErrString((String) codeMap.get("errStr"));
				ediErr.setValType((String) codeMap.get("valType"));
			}
			ediErr.setFctGroupCtrlNum(getLastFuncGrpCtrlNumForError());
			ediErr.setTSetCtrlNum(getLastTransSetCtrlNumForError());
			if (errorList != null) {
				errorList.add(ediErr);
			}
		}
		return ediErr;
	}

	private boolean isElementValidateOutboundData() {
		return elementValidateOutboundData;
	}

	private boolean isFuncGrpStarted() {
		return funcGrpStarted;
	}

	private boolean isFuncGrpValidateOutboundData() {
		return funcGrpValidateOutboundData;
	}

	/**
	 * Only Loop and Record objects can match; anything else, null included, gives false.
	 */
	private boolean isSegmentType(Object obj, String segmentId) {
		boolean retval = false;
		if (obj instanceof Loop) {
			retval = isSegment(obj, segmentId);
		} else if (obj instanceof com.norsalor.bridgegate.Record) {
			retval = isSegment(obj, segmentId);
		}
		return retval;
	}

	private boolean isGE(Object obj) {
		return isSegmentType(obj, "GE");
	}

	private boolean isGS(Object obj) {
		return isSegmentType(obj, "GS");
	}

	/**
	 * Matches GS01 by element position 1 or by description prefix; the description must be
	 * non-null.
	 */
	private boolean isGS01(Field field) {
		 return field.getFieldNumber() == 1 || (field.getDescr().startsWith("F01") || field.getDescr().startsWith("GS01"));
	}
	private boolean isGS08(Field field) {
		return field.getFieldNumber() == 8 || (field.getDescr().startsWith("F08") || field.getDescr().startsWith("GS08"));
	}

	private boolean isISA(Object obj) {
		return isSegmentType(obj, "ISA");
	}

	private boolean isIEA(Object obj) {
		return isSegmentType(obj, "IEA");
	}

	/**
	 * Null-safe variant that also matches the element ID prefix "I15". Used to exempt ISA16 from
	 * component-separator checks.
	 */
	private boolean isISA16(Field field) {
		 boolean retval = false;
		 if ( field.getFieldNumber() == 16
			   || (field.getDescr() != null && field.getDescr().startsWith("F16"))
			   || (field.getDescr() != null && field.getDescr().startsWith("ISA16"))
			   || (field.getElementID() != null && field.getElementID().startsWith("I15"))
			) {
			retval = true;
		 }
		 return retval;
	}

	private boolean isSE(Object obj) {
		return isSegmentType(obj, "SE");
	}

	/**
	 * Uses the segment ID when set, otherwise the loop description or record name. Loop values are
	 * compared by prefix after trimming; a record's segment ID is compared exactly.
	 */
	private boolean isSegment(Object obj, String segment) {
		boolean retval = false;
		if (obj instanceof Loop) {
			if (((Loop)obj).getSegmentId() == null || ((Loop)obj).getSegmentId().length() == 0) {
				retval = (((Loop)obj).getDescription() != null && ((Loop)obj).getDescription().trim().startsWith(segment));
			} else {
				retval = (((Loop)obj).getSegmentId() != null && ((Loop)obj).getSegmentId().trim().startsWith(segment));
			}
		} else if (obj instanceof com.norsalor.bridgegate.Record) {
			if (((com.norsalor.bridgegate.Record)obj).getSegmentId() == null || ((com.norsalor.bridgegate.Record)obj).getSegmentId().length() == 0) {
				retval = (((com.norsalor.bridgegate.Record)obj).getName() != null && ((com.norsalor.bridgegate.Record)obj).getName().trim().startsWith(segment));
			} else {
				retval = (((com.norsalor.bridgegate.Record)obj).getSegmentId() != null && ((com.norsalor.bridgegate.Record)obj).getSegmentId().trim().equals(segment));
			}
		}
		return retval;
	}

	private boolean isSegmentValidateOutboundData() {
		return segmentValidateOutboundData;
	}

	private boolean isST(Object obj) {
		return isSegmentType(obj, "ST");
	}

	private boolean isST01(Field field) {
		return field.getFieldNumber() == 1 || (field.getDescr().startsWith("F01") || field.getDescr().startsWith("ST01"));
	}

	private boolean isSuppresEDIExcessElements() {
		return suppresEDIExcessElements;
	}

	private boolean isTransSetCompleted() {
		return transSetCompleted;
	}

	private boolean isTrnSetValidateOutboundData() {
		return trnSetValidateOutboundData;
	}

	/**
	 * Turns the error into text and records an UNKNOWN entry with the segment position (0 when the
	 * position is not numeric), so the first error of a loop has a line number. The text is
	 * inserted at the innermost loop's index. Any exception, such as one from an empty loop stack,
	 * is logged at debug level and no text is added.
	 */
	private void reportEdiErr(EDIErrorObject ediErr, String errorType) {
		try{
			if (ediErr != null) {
				// save the error so we can later output it to the log
				String errString = ediErr.toString();
				long segPos=0;
				try {
					segPos=Long.parseLong(ediErr.getSegPos());
				} catch (Throwable th) {
					segPos=0;
				}
				
				//to ensure the first error in a loop gets the correct lineno
				loopStack.peek().errorRelation.addError("UNKNOWN", errorType,"",segPos);
				addValidationError(errString, loopStack.peek().aggFldRulesErrIdx);
			}
		}catch(Exception ex){
			Log.debug(this.getClass()," error adding EDI validation Error="+ex);
		}

	}

	/**
	 * Loop-level error. A null loop is replaced by an empty one positioned at the innermost loop's
	 * record number, and a null value becomes "". The error goes both into the structured
	 * container and into the text messages.
	 */
	private void reportEdiErr(Loop loop, String aRecord, String errType, String valType) {
		if (loop == null) {
			loop = new Loop();
			loop.setPositionNumber(String.valueOf(loopStack.peek().loopRecNum));
		}
		if (aRecord == null) {
			aRecord = "";
		}
		EDIErrorObject ediErr = null;
		ediErr = instantiateEDIError(null, errType, valType, (Field)null);
		fillEdiError(ediErr, aRecord, loop, null, null, null);
		addEdiErr(ediErr);
		reportEdiErr(ediErr, errType);
	}

	/**
	 * Returns false for fields of GS or ISA records, which keeps their errors out of the
	 * structured element lists. A null field or record type counts as reportable.
	 */
	private boolean reportElementError(Field field){
		boolean retVal=true;
		if(field!=null){
			if(field.getRecordType()!=null){
				if(field.getRecordType().startsWith("GS")||field.getRecordType().startsWith("ISA")){
					retVal=false;
				}
			}
		}
		return retVal;
	}

	/**
	 * Appends at the end of the list rather than inserting at a loop index. Unlike
	 * addValidationError, it does not set VALIDATION_ERRORS or bump the session count.
	 */
	private void reportFieldErr(Field field, int sectionCount, String errorString) {
		if(field.getParentLoop() != null) {
			validationErrors.add(LocalizedText.encodeKey("ERR_OUT_VALIDATION_") + " " + errorString + " - "
				+ LocalizedText.encodeKey(currentSection) + LocalizedText.encodeKey("_RECORD_NUMBER_") +
				sectionCount + LocalizedText.encodeKey("_RECORD_") + field.getParentLoop().getName() +
				LocalizedText.encodeKey("_FIELD_") + field.getDescr());
		} else {
			validationErrors.add(LocalizedText.encodeKey("ERR_OUT_VALIDATION_") + " " + errorString + " - "
				+ LocalizedText.encodeKey(currentSection) + LocalizedText.encodeKey("_RECORD_NUMBER_") +
				sectionCount + LocalizedText.encodeKey("_FIELD_") + field.getDescr());
		}
	}

	/**
	 * Runs only with element validation on. Each rule type maps its counts to a failure: PAIRING
	 * when some listed names have data and some not; CONDITIONAL when the first has data and any
	 * is empty; LIST_CONDITIONAL when the first has data and no other does; EXCLUSION when more
	 * than one has data; REQUIRED when none has. One error is raised per collected field, typed
	 * CONDITIONAL for every rule type except EXCLUSION.
	 */
	private void reportRecordSituationalRules(Loop loop, EditRule rule, int hasData, int noData, 
			boolean firstFldHasData, String fieldDescr, ArrayList<Field> misngReqrdFldList, LoopEventSet loopEvts) {
		if (this.isElementValidateOutboundData()) {
			String recordDescr = loop.getDescription();
			if (rule.getFieldRuleType().equals("PAIRING") && hasData > 0 && noData > 0) {
				loopEvts.errorRelation.addErrorType("PAIRING");
				for(Field field : misngReqrdFldList) {
					createSituationalRuleEDIError(loop, new ArrayList<EDIErrorObject>(), "CONDITIONAL", "ELEMENT", field, recordDescr, fieldDescr, loopEvts);
				}
			} else if (rule.getFieldRuleType().equals("CONDITIONAL") && firstFldHasData && noData > 0 ) {
				loopEvts.errorRelation.addErrorType("CONDITIONAL");
				for(Field field : misngReqrdFldList) {
					createSituationalRuleEDIError(loop, new ArrayList<EDIErrorObject>(), "CONDITIONAL", "ELEMENT", field, recordDescr, fieldDescr, loopEvts);
				}
			} else if (rule.getFieldRuleType().equals("LIST_CONDITIONAL") && firstFldHasData && hasData <= 1 ) {
				loopEvts.errorRelation.addErrorType("LIST_CONDITIONAL");
				for(Field field : misngReqrdFldList) {
					createSituationalRuleEDIError(loop, new ArrayList<EDIErrorObject>(), "CONDITIONAL", "ELEMENT", field, recordDescr, fieldDescr, loopEvts);
				}
			} else if (rule.getFieldRuleType().equals("EXCLUSION") && hasData > 1) {
				loopEvts.errorRelation.addErrorType("EXCLUSION");
				for(Field field : misngReqrdFldList) {
					createSituationalRuleEDIError(loop, new ArrayList<EDIErrorObject>(), "EXCLUSION", "ELEMENT", field, recordDescr, fieldDescr, loopEvts);
				}
			} else if (rule.getFieldRuleType().equals("REQUIRED") && hasData == 0) {
				loopEvts.errorRelation.addErrorType("REQUIRED");
				boolean reportError = true;
				//Exclude FieldGroupLoop required check if all Loops are empty, thus causing this loop not created 
				if(loop instanceof FieldGroupLoop) {
					String fgFieldValues = ((FieldGroupLoop)loop).getFieldValues(new StringBuffer(), 
							(String)this.getTemplateHeader().get("GROUP_SEPARATOR")).toString();
					if(fgFieldValues == null || fgFieldValues.length() == 0) {
						reportError = false;
					}
				}
				if(reportError) {
					for(Field field : misngReqrdFldList) {
						createSituationalRuleEDIError(loop, new ArrayList<EDIErrorObject>(), "CONDITIONAL", "ELEMENT", field, recordDescr, fieldDescr, loopEvts);
					}
				}
			}			
		}
	}


    /**
     * Placeholders are replaced with the control numbers current at flush time, or removed when
     * none was captured. The list is cleared afterwards, so a second call sends only errors added
     * since the first.
     */
    @Override
	public void sendErrorsToStatusContainer() {
		for (int i = 0; i < validationErrors.size(); i++) {
			String errMsg = validationErrors.get(i);
			if (errMsg.contains(FUNC_GRP_PLACE_HOLDER)) {
				errMsg = errMsg.replace(FUNC_GRP_PLACE_HOLDER, GeneralUtil.getOrElse(getLastFuncGrpCtrlNum(), ""));
			}
			if (errMsg.contains(TRANS_SET_PLACE_HOLDER)) {
				errMsg = errMsg.replace(TRANS_SET_PLACE_HOLDER, GeneralUtil.getOrElse(getLastTransSetCtrlNum(), ""));
			}
			statusContainer.addValidationError(errMsg);
		}
		validationErrors.clear();
	}

	private void setCurrentEDIVersion(String ediVersion) {
		currentEDIVersion = ediVersion;
	}

	private void setCurrentLoop(Loop currentLoop) {
		this.currentLoop = currentLoop;
	}

    @Override
	public void setCurrInstanceVariables(Loop loop, Relation relation) {
		setCurrInstanceVariables(loop, relation, null);
	}

    /**
     * Segment-counting callback. ST restarts the count at 1 and adds a transaction set to the
     * group. SE counts itself and marks the set complete. GS captures GS01 and GS06 from
     * preprocessed values and resets the group's set count, and GE marks the group complete. Other
     * segments, IEA excepted, add one while inside a transaction set unless excluded; ISA and
     * composites change nothing.
     */
    @Override
	public void setCurrInstanceVariables(Loop loop, Relation relation, OutboundLoopProcessor oblp) {

		if (!(loop instanceof FieldGroupLoop) && !isISA(loop)) {
			if (isST(loop)) {
				setTransSetTotalSegmentCount(1);
				setTransSetCompleted(false);
				incrementFuncGrpTransSetCount();
			} else if (isSE(loop)) {
				setTransSetCompleted(true);
				incrementTransSetTotalSegmentCount();
				validateTransSetCompleted();
			} else if (isGS(loop)) {
				processGSLoop(loop, relation, oblp);
				setFuncGrpTransSetCount(0);
				setFuncGrpCompleted(false);
			} else if (isGE(loop)) {
				setFuncGrpCompleted(true);
			} else if (!isIEA(loop) && isInTransactionSet && !(loop instanceof FieldGroupLoop) && !loop.isExcludeLoopSegCount()) {
				incrementTransSetTotalSegmentCount();
			}
		}
	}



	private void setTransSetTotalSegmentCount(int i) {
		transSetTotalSegmentCount = i;
	}

	private void incrementTransSetTotalSegmentCount() {
		transSetTotalSegmentCount++;
	}

	/**
	 * Returns the preprocessed value of a field, which may differ from what is stored in the field.
	 * 
	 * @param field
	 * @param relation
	 * @param oblp
	 * @return the preprocessed value, or null if there is none
	 */
	private String getPreprocessedString(Field field, Relation relation, OutboundLoopProcessor oblp) {
		String value = null;
		if (field != null) {
			DataFormatter formatter = oblp.getFormatter();
			Object dataObject = oblp.preProcessDataObject(field, relation, formatter);
			if (dataObject != null) {
				value = formatter.getData(dataObject, field);
			}
		}
		return value;
	}


	/**
	 * Walks list entries by index, counting non-Field entries too, and stops after index 6. Entry
	 * 1 gives the group identifier and entry 6 the control number, which GE comparisons and error
	 * stamps then use. A null GS06 clears the previous number.
	 */
	private void processGSLoop(Loop loop, Relation relation, OutboundLoopProcessor oblp) {
		// capture the Functionalgroup control number.
		List<Object> fieldList = loop.getFieldList();
		Iterator fieldIterator = fieldList.iterator();
		for (int i=0; fieldIterator.hasNext() && i <= 6; i++) {
			Object o = fieldIterator.next();
			if (o instanceof Field) {
				Field fld = (Field) o;
				switch (i) {
				// capture on preprocessed values for these fields.
				case 1 :
					String gs01 = getPreprocessedString(fld, relation, oblp);
					if (gs01!=null) {
						captureFunctionalGroupIdentifier(fld, gs01);}
					break;
				case 6 :
					String gs06 = getPreprocessedString(fld, relation, oblp);
					setLastFuncGrpCtrlNum(gs06);
					break;
				}
			}
		}
	}


	/**
	 * Stores GS01. When the field has a code-list element ID, it also keeps the description of the
	 * matching code-list entry for the ST01 check; repository errors yield no match and keep the
	 * previous descriptor.
	 */
	private void captureFunctionalGroupIdentifier(Field gs01Fld, String gs01) {
		setLastFuncGrpIdent(gs01);
		if (gs01Fld.getCodeListDataElementID() != null) {
			String codeListDataElementID = gs01Fld.getCodeListDataElementID();
			List<CodeListEntry> entries = new ArrayList<CodeListEntry>(0);
			if (codeListDataElementID != null && codeListDataElementID.length() > 0) {
				try {
					IDocRepFactory df = DocRepFactory.getEdiFactory();
					EDIDocRepAccessor dr = (EDIDocRepAccessor) df.getDocRepository(getCurrentEDIVersion());
					entries = dr.getCodeList(codeListDataElementID, getCurrentEDIVersion(), txnSetId, gs01Fld);
				} catch (Exception ex) {
					entries = new ArrayList<CodeListEntry>(0);
				}
				for(CodeListEntry cle : entries) {
					if (cle.getValue().equals(getLastFuncGrpIdent())) {
						setLastFuncGrpTSetDescriptor(cle.getDescription());
						break;
					}
				}
			}
		}
	}

	private void setDupeTransSetCtrlNumFound(boolean dupeFound) {
		dupeTransSetCtrlNumFound = dupeFound;
	}

	private void setEdiErrorContainer(EDIErrorContainer ec) {
		ediErrorContainer = ec;
	}

	private void setEdiErrorsFound(boolean errorsFound) {
		ediErrorsFound = errorsFound;
	}

	private void setElementValidateOutboundData(boolean inBool) {
		elementValidateOutboundData = inBool;
	}

	@Override
	public void setFieldCountMap(HashMap fieldCountMap) {
		this.fieldCountMap = fieldCountMap;
	}

	private void setFuncGrpCompleted(boolean funcGrpCompleted) {
		this.funcGrpCompleted = funcGrpCompleted;
	}

	private void setFuncGrpStarted(boolean funcGrpStarted) {
		this.funcGrpStarted = funcGrpStarted;
	}

	private void setFuncGrpTransSetCount(long funcGrpTransSetCount) {
		this.funcGrpTransSetCount = funcGrpTransSetCount;
	}

	private void incrementFuncGrpTransSetCount() {
		this.funcGrpTransSetCount++;
	}
	

	private void setFuncGrpValidateOutboundData(boolean inBool) {
		funcGrpValidateOutboundData = inBool;
	}

	private void setLastFuncGrpCtrlNum(String funcGrpCtrlNum) {
		lastFuncGrpCtrlNum = funcGrpCtrlNum;
	}

	private void setLastFuncGrpIdent(String funcGrpIdent) {
		lastFuncGrpIdent = funcGrpIdent;
	}

	private void setLastFuncGrpTSetDescriptor(String funcGrpTSetDescriptor) {
		lastFuncGrpTSetDescriptor = funcGrpTSetDescriptor;
	}

	private void setLastLoop(Loop lastLoop) {
	}

	/**
	 * Keeps every ST02 seen in the group. For "0001", "0002", then "0001" again, the third raises
	 * the duplicate flag and the repeat is not stored twice. A null number is neither stored nor
	 * flagged.
	 */
	private void setLastTransSetCtrlNum(String transSetCtrlNum) {
		lastTransSetCtrlNum = transSetCtrlNum;
		if (transSetCtrlNums == null) {
			transSetCtrlNums = new ArrayList<String>();
		}
		// A repeated value raises the duplicate flag, which stays set until the functional group is closed.
		if (transSetCtrlNum != null && transSetCtrlNums.contains(transSetCtrlNum)) {
			setDupeTransSetCtrlNumFound(true);
		} else if (transSetCtrlNum != null)		{
			transSetCtrlNums.add(transSetCtrlNum);
		}
	}

	private void setLastTransSetIdent(String ident) {
		lastTransSetIdent = ident;
	}

	private void setSegmentValidateOutboundData(boolean inBool) {
		segmentValidateOutboundData = inBool;
	}

	private void setSuppresEDIExcessElements(boolean inBool) {
		suppresEDIExcessElements = inBool;
	}

	private void setTransSetCompleted(boolean transSetCompleted) {
		this.transSetCompleted = transSetCompleted;
	}

	private void setTransSetCtrlNums(ArrayList transSetCtrlNums) {
		this.transSetCtrlNums = transSetCtrlNums;
	}

	private void setSegmentFieldCount(long count) {
		this.segmentFieldCount=count;
	}

	private void setTrnSetValidateOutboundData(boolean inBool) {
		trnSetValidateOutboundData = inBool;
	}

	private void setValidateOutboundData(boolean inBool) {
	}

	/**
	 * Loop-opening callback. It counts the loop under its description in the enclosing loop's
	 * loopCounts, updates isInTransactionSet and resets the element position. It then pushes a new
	 * event set carrying the record number, the current end of the error list as insert index, and
	 * the segment position.
	 */
	@Override
	public void startLoop(Loop loop, DataFormatter formatter) throws UnsupportedException {
		LoopEventSet parentLoop = loopStack.peek();
		if(parentLoop != null) {
			String loopName = loop.getDescription();			
			int cnt = 1;
			Integer cntObj = parentLoop.loopCounts.get(loopName);
			if(cntObj != null) {
				cnt = cntObj.intValue() + 1;
			}				
			parentLoop.loopCounts.put(loopName, cnt);
		}
		
		if(this.isST(loop)){
			transetSegmentCountMap.put(loop.getDescription(),""+transSetTotalSegmentCount);
		} else {
			if(this.isISA(loop)|| this.isIEA(loop)|| this.isGS(loop)|| this.isGE(loop) ||(loop instanceof FieldGroupLoop)) {
				// If Loop is FG or Envelope Loop, we don't do anything.
				// We will turn off the isInTransactionSet flag if it is outside of GS Loop
				if (!(loop instanceof FieldGroupLoop)) { // For GS Loop, we will turn off the flag
					this.isInTransactionSet=false;
				}
				transetSegmentCountMap.put(loop.getDescription(),"0");
			} else {
				transetSegmentCountMap.put(loop.getDescription(),""+transSetTotalSegmentCount);
				this.isInTransactionSet=true;
			}
		}
		

		int elementCount = -1;
		if (loop instanceof FieldGroupLoop) {
			elementCount = 0;
		}
		this.setSegmentFieldCount(elementCount);
		
		// The position this segment will take: the running count plus one inside a transaction
		// set, or 1 for an envelope segment outside one. A composite keeps the running count
		// unchanged, since it lies within its segment.
		long segmentCount=this.isInTransactionSet?this.transSetTotalSegmentCount:0;
		if(!(loop instanceof FieldGroupLoop)){
			segmentCount++;	
		}
		
		loopStack.push(new EDILoopEventSet(loop, (formatter.getOutRecordCnt() + 1L), validationErrors.size(), segmentCount));

	}

    /**
     * Returns an empty string; per-field checks happen in fieldOutput instead.
     */
    @Override
	public String validate(Field field, String value) {
		return "";
	}

	/**
	 * Handles only values containing ".". With element validation on, it raises a NUMERIC error;
	 * otherwise it raises a text error unless the value ends in ".0", so "12.0" passes and "12.5"
	 * does not. Returns true whenever a decimal point is present.
	 */
	private boolean validateAsInteger(String recordType, Field field, String value) {
		boolean retVal = false;
		int decIdx = value.indexOf(".");
		if (decIdx >= 0) {
			if (this.isElementValidateOutboundData()) {
				EDIErrorObject ediErr = instantiateEDIError(null, "NUMERIC", "ELEMENT", field);
				fillEdiError(ediErr, value, field);
				reportEdiErr(ediErr, "NUMERIC");
				if(reportElementError(field)){
					addEdiErr(ediErr);
				}
			} else if (!value.endsWith(".0")) {
				// values ending in ".0" are accepted, all others are reported as errors
				String errMsg = LocalizedText.encodeKey("ERR_IN_DATA_DEC_INT_");
				addValidationError(recordType, field, "INTEGER", errMsg, value);
			}
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Each distinct child description is checked once, even when the child appears in several
	 * conditional blocks. The check covers the occurrence count (ST children excluded) and, for
	 * segments, the required flag.
	 */
	private int validateChildLoops(LoopEventSet loopEvts, int sectionCount, Integer recordErrIdx) {
		LinkedList<Loop> childLoops = new LinkedList<Loop>();
		Loop loop = loopEvts.loop;

		if (isValidate(loop)) {
			getRuleLoopsDeep(loop, childLoops);
			HashSet<String> loopsValidated = new HashSet<String>();
			for (Loop childLoop : childLoops) {
				String childLoopName = childLoop.getDescription();
				if (loopsValidated.contains(childLoopName)) {
					continue;
				}
				
				loopsValidated.add(childLoopName);
				String loopName = childLoop.getDescription();
				if (loopName == null) {
					loopName = childLoop.getLoopSourceName();
				}
				// ST loops are not count-validated here
				if (childLoop.getDescription() != null && !childLoop.getDescription().startsWith("ST")) {
					recordErrIdx = validateLoopCount(childLoop, loopEvts, recordErrIdx);
				}
			
				// Only look for Required Loop if Loop is not FieldGroup
				if (!(childLoop instanceof FieldGroupLoop)) {
					recordErrIdx = validateRequired(childLoop, loopEvts, recordErrIdx);
				}
			}
		}
		recordErrIdx = loopStack.peek().aggFldRulesErrIdx;
		return recordErrIdx;
	}

	/**
	 * The allowed values come from the repository code list when the field has a code-list ID,
	 * otherwise from the field's own range values. Empty values, empty lists and repository
	 * failures count as valid; any other exception counts as invalid. With allowed values "PO" and
	 * "IN", "XX" returns false.
	 */
	private boolean validateCodeSetForElement(Field field, String badVal) {
		boolean result = true;

		try {
			boolean repositoryException = false;
			Collection<String> rangeValues = null;
			String codeListDataElementID = field.getCodeListDataElementID();
			if (codeListDataElementID != null && codeListDataElementID.length() > 0 ) {
				try {
					rangeValues = getFieldCodeListRanges(field);
				}
				catch (Exception ex) {
					rangeValues = new ArrayList<String>(0);

					// something happened while trying to connect to the
					// EDI Repository, lets
					// not count this as a validation error
					repositoryException = true;
					
				}
			} else {
				rangeValues = field.getRangeValuesAsList();
			}
			if (badVal != null && badVal.length() > 0 && rangeValues.size() > 0 && !repositoryException) {
				if (!rangeValues.contains(badVal)) {
					result = false;
				}
			}
		} catch (Throwable th) {
			result = false;
		} 
		return result;
	}

	/**
	 * Composites follow the element flag and all other loops the segment flag. A null loop logs a
	 * warning and returns false.
	 */
	private boolean isValidate(Loop loop) {
		boolean retVal = false;

		if (loop != null) {
			if (loop instanceof FieldGroupLoop) {
				retVal = isElementValidateOutboundData();
			} else {
				retVal = isSegmentValidateOutboundData();
			}
		} else {
			Log.warn(this.getClass(), "Null loop supplied");
		}
		return retVal;
	}

	/**
	 * Checks run in this order: situational field rules, required repeating fields, then either
	 * the required-loop check or, for a composite without a required rule, its component checks.
	 * Envelope checks follow, plus sequence checks for ST. Returns the enclosing loop's next
	 * insert index.
	 */
	private int validateCurrentLoop(EDILoopEventSet loopEvts, int sectionCount, Integer recordErrIdx) {
		Loop loop = loopEvts.loop;

		validateRecordSituationalRules(loopEvts, sectionCount, recordErrIdx);

		//Validate repating fields which are REQUIRED
		validateRepatingRequiredFields(loopEvts);
		// check if this is a required loop
		// first is the record rule list null
		EditRule recordRule = loop.getRecordRule();
		// next check if this is a "required" loop and if the user want us to validate
		if (recordRule != null && recordRule.getRequired() && isValidate(loop)) {
			recordErrIdx = validateRequiredLoop(loopEvts, sectionCount, recordErrIdx, loop);
		} else if (loop instanceof FieldGroupLoop && this.isValidate(loop)) {
			validateFieldGroupRequiredFields(loopEvts, sectionCount, loop);
			validateFieldGroup(loopEvts, sectionCount, (FieldGroupLoop) loop);
		}
		validateEDISegments(loopEvts, sectionCount, recordErrIdx);
		
		// Validate EDI Sequence for ST (Header)
		if (this.isST(loop)) {
			validateEDISequence(loop);
		} 
		recordErrIdx = loopStack.peek().aggFldRulesErrIdx;
		return recordErrIdx;
	}

	/**
	 * A required repeating field counts as missing when no non-empty value was recorded under its
	 * map name. The error carries empty bad data.
	 */
	private void validateRepatingRequiredFields(EDILoopEventSet loopEvts) {
		Loop loop = loopEvts.loop;
		
		for (Object obj : loop.getFieldList()) {
			if(obj instanceof Field) {
				Field field = (Field)obj;
				if(field.isRepeatingField() && field.isRequired()) {
					Integer numFields = loopEvts.fieldCounts.get(field.getMapName());
					if(numFields == null || numFields == 0) {
						ArrayList<EDIErrorObject> ediErrorList = new ArrayList<EDIErrorObject>();
						createEDIError("REQUIRED", ediErrorList, "REQUIRED", "ELEMENT", field, "", "REQUIRED");
						addErrors(field, ediErrorList, "", loopEvts);
					}
				}
			}
		}
	}

	
	/**
	 * ST/SE and GS/GE get their header and trailer checks. An ISA that is not the first header,
	 * and the IEA, close any transaction set and functional group still open, so a missing SE or
	 * GE is reported at the interchange boundary. Under release 4010, fields are also checked for
	 * excess components.
	 */
	private void validateEDISegments(LoopEventSet loopEvts, int sectionCount, Integer recordErrIdx) {
		Loop loop = loopEvts.loop;

		// Validate EDI Transaction Set information
		if (isST(loop)) {
			validateTransSetHeader(loop);
			validateTranSetSegmentErrors(loop);
		} else if (isSE(loop)) {
			validateTransSetTrailer(loop);
			validateTranSetSegmentErrors(loop);
		}

		// Validate EDI Functional Group information
		{
			if (isGS(loop)) {
				validateFuncGrpHeader(loop);
			} else if (isGE(loop)) {
				validateTransSetCompleted(loop);
				validateFuncGrpTrailer(loop);
			}
		}

		// Validate EDI Envelope
		{
			if (isISA(loop) && !loop.isHeader) {
				// This may get called twice (essentially it is the
				// start of a new ISA Segment), so we have to
				// make sure there is a lastTransSetctlNum.
				validateTransSetCompleted(loop);
				validateFuncGrpCompleted();
			} else if (isIEA(loop)) {
				// This is the last ISA Record, do ISA Validation for it
				// so it is trailer 1 of x. Basically the if above did not
				// catch it so we catch it here.
				validateTransSetCompleted(loop);
				validateFuncGrpCompleted();
			}
		}

		// Check elements for excess components (4010 only)
		if (isElementValidateOutboundData() && getCurrentEDIVersion().length() > 0 && "4010".equals(getCurrentEDIVersion())) {
			validateEDIExcessElements(loop);	
		}
	}


	/**
	 * When segment errors are on record for the current ST02 and GS06 (or their placeholders), one
	 * SEGMENT_ERRS transaction-set error is added. This is skipped when the set already carries an
	 * error with code "5".
	 */
	private void validateTranSetSegmentErrors(Loop loop) {
		if(isTrnSetValidateOutboundData()) {
			EDITSetInfo tsInfo = new EDITSetInfo();
										tsInfo.setTSetControlNum(getLastTransSetCtrlNumForError());
										tsInfo.setFGrpControlNum(getLastFuncGrpCtrlNumForError());
			ArrayList<EDIErrorObject> transSetSegmentErrors = getTransSetErrors(tsInfo, "SEGMENT");
			if(transSetSegmentErrors != null && transSetSegmentErrors.size() > 0) {
				if (this.reportTranSetSegErrs(tsInfo)) {
					reportEdiErr(loop, "", "SEGMENT_ERRS", "TRANSSET");
				}
			}
		}
	}

	/**
	 * Segment errors of a transaction set are not reported when the transaction set
	 * already has an error with code "5".
	 *  
	 * @return true if segment errors should be reported
	 */
	private boolean reportTranSetSegErrs(EDITSetInfo tsInfo) {
		boolean retVal = true;
		ArrayList<EDIErrorObject> transSetErrors = getTransSetErrors(tsInfo, "TRANSSET");
		if(transSetErrors != null) {
			for (Iterator itr = transSetErrors.iterator(); itr.hasNext();) {
				EDIErrorObject ediErr = (EDIErrorObject)itr.next(); 
				if("5".equals(ediErr.getErrCode())) {
					retVal = false;
				}
			}
		}
		return retVal;
	}

	/**
	 * Walks the child loops of the given loop in template order and recurses into each one that
	 * has fields. Missing or non-numeric positions count as -1. A loop is flagged when its
	 * position falls below the previous loop's (a position of 1 may restart), or below the scanned
	 * loop's position when the previous entry is its parent. SEG_SEQUENCE is raised only when the
	 * loop ID also matches the previous loop's; siblings at positions 3 then 2 with the same loop
	 * ID give an error.
	 */
	private void validateEDISequence(Loop loop) {
		if(loop != null && this.isValidate(loop)) {

			setLastLoop(this.getCurrentLoop());
			this.setCurrentLoop(loop);

			boolean errorFlag = false;
			boolean sameLoopID = false;

			Loop parentLoop = loop;
			int topPos = -1;
			try {
				topPos = Integer.parseInt((parentLoop.getPositionNumber() != null && !parentLoop.getPositionNumber().isEmpty()) ? parentLoop.getPositionNumber() : "-1");
			} catch (NumberFormatException nfe) {
				topPos = -1;
			}
			Loop lastLoop = null;
			Loop curLoop = null;

			Iterator fmItr = loop.getFieldList().iterator();

			while (fmItr.hasNext()) {
				Object obj = fmItr.next();
				if (isISA(obj) && isST(obj) && 
					isSE(obj) && isGS(obj) && isGE(obj) && isIEA(obj)) {
					continue;
				}
				if( !(obj instanceof Loop)) {
					continue;
				}
				
				if(curLoop != null) {
					lastLoop = curLoop;
				}
				curLoop = (Loop) obj;

				int curPos = -1;
				try {
					curPos = Integer.parseInt((curLoop.getPositionNumber() != null) ? curLoop.getPositionNumber() : "-1");
				} catch (NumberFormatException nfe) {
					curPos = -1;
				}

				int lastPos = -1;
				try {
					lastPos = Integer.parseInt((lastLoop != null && lastLoop.getPositionNumber() != null) ? lastLoop.getPositionNumber() : "-1");
				} catch (NumberFormatException nfe) {
					lastPos = -1;
				}

				sameLoopID = false;
				if(lastLoop != null && ( ( (curLoop.getLoopId() == null && lastLoop.getLoopId() == null) || (lastLoop.getLoopId() != null && curLoop.getLoopId() != null && curLoop.getLoopId().equalsIgnoreCase(lastLoop.getLoopId())) ) )) {
					sameLoopID = true;
				}

				if(lastLoop != null && curLoop.getParentLoop().getDescription().equals(lastLoop.getDescription())) {
					if (curPos < topPos) {
						errorFlag = true;
					}
				} else if (lastLoop != null && curLoop.getParentLoop().getDescription().equals(lastLoop.getParentLoop().getDescription())) {
					if(curPos != 1 && curPos < lastPos) {
						errorFlag = true;
					}
				} else if (curPos != 1 && curPos < lastPos && lastLoop != null && !curLoop.getDescription().equals(lastLoop.getParentLoop().getDescription())) {
					errorFlag = true;
				}

				if(errorFlag && sameLoopID) {
					EDIErrorObject ediErr = instantiateEDIError(new ArrayList<EDIErrorObject>(), "SEG_SEQUENCE", "SEGMENT", null);
					fillEdiError(ediErr, null, curLoop, null, null, null);
					reportEdiErr(ediErr, "SEG_SEQUENCE");
					addEdiErr(ediErr);
				}

				if (((Loop) obj).getFieldList() != null && ((Loop) obj).getFieldList().size() > 0) {
					validateEDISequence((Loop) obj);
				}
			}
		}
	}
	
	
	/**
	 * Each plain field whose stored value contains GROUP_SEPARATOR gets an ORPHAN error, unless
	 * excess-element suppression is on. Nothing is checked when no group separator is configured.
	 * The list is renewed after each error so addErrors reports it only once.
	 */
	private void validateEDIExcessElements(Loop loop) {
		if (loop != null) {
			LoopEventSet currentLoopEvts = loopStack.peek();
			ArrayList<EDIErrorObject> ediErrorList = new ArrayList<EDIErrorObject>();
			Field excessField=null;
			String grpSep = (String) getTemplateHeader().get("GROUP_SEPARATOR");
			
			for (Iterator fmItr = loop.getFieldList().iterator(); fmItr.hasNext();) {
				Object obj = fmItr.next();
				if( (!(obj instanceof Field)) || (grpSep==null)){
					continue;
				}
				excessField = (Field)obj; 
				if (!isSuppresEDIExcessElements() && excessField.getValue()!=null && excessField.getValue().contains(grpSep)) {
					createEDIError("ORPHAN", ediErrorList, "ORPHAN", "ELEMENT", excessField, excessField.getValue(), "ORPHAN");
					addErrors(excessField, ediErrorList, excessField.getValue(), currentLoopEvts);
					ediErrorList = new ArrayList<EDIErrorObject>();
				}					
			}
		}
	}
	

	/**
	 * Checks GS01 and GS08 against their code sets when the field's range type is CONTAINS and
	 * functional-group validation is on. A null or invalid value raises FUNCGRP_NOT_SUPPRTD or
	 * FUNCGRP_VER_NOT_SUPPRTD. Exceptions are logged and ignored.
	 */
	private void validateElementForFuncGrp(Field field, String badVal) {
		try {
			// Component fields do not have rangeTypes and thus processing is bypassed
			if (field != null) {
				if ("CONTAINS".equals(field.getRangeType())) {
					if (isFuncGrpValidateOutboundData()) {
						String segId = field.getParentLoop().getSegmentId();
						if (segId == null) {
							segId = "";
						}
						if (segId.startsWith("GS")) {
							if ((field.getFieldNumber() == 1 || (field.getDescr().startsWith("F01") || field.getDescr().startsWith("GS01")))) {
								if (badVal == null || !validateCodeSetForElement(field, badVal)) {
									reportEdiErr(field.getParentLoop(), badVal, "FUNCGRP_NOT_SUPPRTD", "FUNCGRP");
								}
							}
							if ((field.getFieldNumber() == 8 || (field.getDescr().startsWith("F08") || field.getDescr().startsWith("GS08")))) {
								if (badVal == null || !validateCodeSetForElement(field, badVal)) {
									reportEdiErr(field.getParentLoop(), badVal, "FUNCGRP_VER_NOT_SUPPRTD", "FUNCGRP");
								}
							}
						}
					}
				}
			}
		} catch (Throwable th) {
			Log.debug(this.getClass(), "EDIDataValidator.validateElementForFuncGrp() ignored:" + th.getMessage());
		}
	}

	/**
	 * Same check for ST01, raising TRNSET_NOT_SUPPORTED; exceptions are logged and ignored.
	 */
	private void validateElementForTransSet(Field field, String badVal) {
		try {
			// Component fields do not have rangeTypes and thus processing is bypassed
			if (field != null) {				
				if ("CONTAINS".equals(field.getRangeType())) {
					if (isTrnSetValidateOutboundData()) {
						if (isST(field.getParentLoop())) {
							if (isST01(field)) {
								if (badVal == null || !validateCodeSetForElement(field, badVal)) {
									reportEdiErr(field.getParentLoop(), badVal, "TRNSET_NOT_SUPPORTED", "TRANSSET");
								}
							}
						}
					}
				}
			}
		} catch (Throwable th) {
			Log.debug(this.getClass(), "EDIDataValidator.validateElementForTransSet() ignored:" + th.getMessage());
		}
	}

	
	/**
	 * Sets currentLoopEventSet to the innermost loop so errors carry its segment position.
	 * Non-empty values are counted in fieldCountMap. Required and length checks run for all
	 * values, range and parse checks only for non-empty ones. Returns the non-empty result types.
	 */
	private List<String> validateField(Relation errorRelation, ArrayList<String> errorList, Field field, String value) {
		
		List<String> errors = new LinkedList<String>();
		currentLoopEventSet = loopStack.peek();
		
		if((value != null) && (value.length()>0)) {
			incrementCountMap(getFieldCountMap(), field.getRecordType() + field.getMapName());
		}
		
		if (isElementValidateOutboundData()) {
			String err = validateFieldBasic(errorRelation, errorList, field, value);
			if(err != null && !err.isEmpty()) {
				errors.add(err);
			}
			int length = 0;
			if(value != null) {
				length = value.length();
			}
			if (length > 0) {
				err = validateFieldRanges(errorRelation, errorList, field, value);
				if (err != null && !err.isEmpty())
				{
					errors.add(err);
				}
			}
			if (length > 0) {
				validateParsedValue(field, value);
			}
		}
		
		currentLoopEventSet = null;
		
		return errors;

	}
	
	/**
	 * A failed required check skips the minimum-length check, while the maximum-length check runs
	 * on any non-empty value. Text keys go to errorList, and structured errors go to a local list
	 * that addErrors turns into messages. The result is the type of the last failure, or empty.
	 */
	private String validateFieldBasic(Relation errorRelation, ArrayList<String> errorList, Field field, String value) {
		LoopEventSet currentLoopEvts = loopStack.peek();
		String result = "";
		if (this.isElementValidateOutboundData()) {
			ArrayList<EDIErrorObject> ediErrorList = new ArrayList<EDIErrorObject>();
			String outFieldRef = field.getDescr();
			String recordType = field.getRecordType();
			boolean failedRqrd = validateRequiredField(field, value);
			if(failedRqrd) {
				errorList.add(LocalizedText.encodeKey("ERR_REQUIRED_OUT"));
				// save the error so we can later output it to the log
				errorRelation.addErrorField("REQUIRED", recordType, outFieldRef, value);
				result = createEDIError("REQUIRED", ediErrorList, "REQUIRED", "ELEMENT", field, value, "REQUIRED");
			} else if((value != null && value.length()> 0) && validateFieldMinLength(field, value)) {
				errorList.add(LocalizedText.encodeKey("ERR_MIN_LEN"));
				errorRelation.addErrorField("LENGTH", recordType, outFieldRef, value);
				result = createEDIError("MIN_LENGTH", ediErrorList, "MIN_LENGTH", "ELEMENT", field, value, "LENGTH");
			}
			if((value != null && value.length()> 0) && validateFieldMaxLength(field, value)) {
				errorList.add(LocalizedText.encodeKey("ERR_MAX_LEN"));
				// save the error so we can later output it to the log
				errorRelation.addErrorField("LENGTH", recordType, outFieldRef, value);
				result = createEDIError("MAX_LENGTH", ediErrorList, "MAX_LENGTH", "ELEMENT", field, value, "LENGTH");				
			}
			addErrors(field,ediErrorList,value,currentLoopEvts);

		}
		return result;
	}
	
	
	/**
	 * Runs only when the enclosing loop's counts show data for the composite. Component fields are
	 * stamped with the current element position and validated. Nested composites with a non-empty
	 * joined value are counted in fieldCountMap and validated recursively when they hold data.
	 */
	private void validateFieldGroup(LoopEventSet loopEvts, int sectionCount, FieldGroupLoop fieldGroupLoop) {
		
		LoopEventSet parent = loopStack.peek();
		boolean fieldGroupHasData = fieldGroupContainsData(parent, fieldGroupLoop);
		
		if (fieldGroupHasData && this.isElementValidateOutboundData()) {
			Relation errorRelation = loopEvts.errorRelation;
			ArrayList<String> errorList = new ArrayList<String>();

			ArrayList fieldList = fieldGroupLoop.getFieldList();
			this.incrementSegmentFieldCount();
			for(int i=0;i<fieldList.size();i++) {
				if(fieldList.get(i) instanceof Field) {
					Field f = (Field)fieldList.get(i);
					f.setFieldNumber((int)this.getSegmentFieldCount());
					fieldGroupHasData = fieldGroupContainsData(loopEvts, fieldGroupLoop);
					if (fieldGroupHasData && this.isElementValidateOutboundData()) {
						validateField(errorRelation, errorList, f, f.getValue());
					}
				} else if(fieldList.get(i) instanceof FieldGroupLoop) {
					FieldGroupLoop fgLoop = (FieldGroupLoop)fieldList.get(i);
					String group = (String)getTemplateHeader().get("GROUP_SEPARATOR");
					String value = fgLoop.getFieldValues(new StringBuffer(), group).toString();
					if((value != null) && (value.length()>0)) {
						incrementCountMap(getFieldCountMap(), fgLoop.getOutboundParentString(getOutboundTemplate().getBody()));
					}
					fieldGroupHasData = fieldGroupContainsData(loopEvts, fgLoop);
					if (fieldGroupHasData && this.isElementValidateOutboundData()) {
						validateFieldGroup(loopEvts, sectionCount, fgLoop);
					}
				}
			}
		}
	}
	
	
	/**
	 * Required components, direct or one composite down, with no count entry in loopEvts are
	 * reported as text via reportFieldErr and as REQUIRED in the error relation. Runs only when
	 * the composite holds data.
	 */
	private void validateFieldGroupRequiredFields(LoopEventSet loopEvts, int sectionCount, Loop loop) {
		
		LoopEventSet parent = loopStack.peek();
		boolean fieldGroupHasData = fieldGroupContainsData(parent, loop);

		if (fieldGroupHasData && this.isElementValidateOutboundData()) {
			Relation errorRelation = loopEvts.errorRelation;
			ArrayList fieldList = loop.getFieldList();
			for(Object obj : fieldList) {
				if(obj instanceof Field) {
					Field fld = (Field)obj;
					if (fld.isRequired() && !loopEvts.fieldCounts.containsKey(fld.getDescr())) {
						errorRelation.addErrorField("REQUIRED", fld.getRecordType(), fld.getDescr(), null);
						reportFieldErr(fld, sectionCount, LocalizedText.encodeKey("ERR_REQUIRED_OUT"));
					}
				} else if(obj instanceof FieldGroupLoop) {
					ArrayList subFieldList = ((FieldGroupLoop)obj).getFieldList();
					for(Object subObj : subFieldList) {
						if(subObj instanceof Field) {
							Field fld = (Field)subObj;
							if (fld.isRequired() && !loopEvts.fieldCounts.containsKey(fld.getDescr())) {
								errorRelation.addErrorField("REQUIRED", fld.getRecordType(), fld.getDescr(), null);
								reportFieldErr(fld, sectionCount, LocalizedText.encodeKey("ERR_REQUIRED_OUT"));
							}
						}
					}
				}
			}
		}
	}

	
	/**
	 * Dispatches on the field's range type. NUMERIC and REGULAR_EXPRESSION use inherited helpers
	 * whose true return is treated as a violation. For CONTAINS, a repository exception yields a
	 * repository-unavailable message and no structured error, and the exception flag is reset for
	 * the next field. DATE_RANGE compares dates, with time removed, against yyyyMMdd bounds and
	 * adds text only. The result is the type of the last failure.
	 */
	private String validateFieldRanges(Relation errorRelation, ArrayList<String> errorList, Field field, String value) {
		String result = "";
		if (this.isElementValidateOutboundData()) {
			LoopEventSet currentLoopEvts = loopStack.peek();
			ArrayList<EDIErrorObject> ediErrorList = new ArrayList<EDIErrorObject>();
			String rangeType = field.getRangeType();
			String outFieldRef = field.getDescr();
			String recordType = field.getRecordType();
			if ("NUMERIC".equals(rangeType)) {
				if (validateFieldMaxNumericRange(field, value)) {
					errorList.add(LocalizedText.encodeKey("RANGE_MAX_ERROR"));
					errorRelation.addErrorField("RANGE", recordType, outFieldRef, value);
					result = createEDIError("RANGE_MAX", ediErrorList, "RANGE_MAX", "ELEMENT", field, value, "RANGE_MAX");
				}
				if (validateFieldMinNumericRange(field, value)) {
					errorList.add(LocalizedText.encodeKey("RANGE_MIN_ERROR"));
					errorRelation.addErrorField("RANGE", recordType, outFieldRef, value);
					result = createEDIError("RANGE_MIN", ediErrorList, "RANGE_MIN", "ELEMENT", field, value, "RANGE_MIN");
				}
			} else if ("REGULAR_EXPRESSION".equals(rangeType)) {
				if (validateFieldRegEx(field, value, this.getWfItemId())) {
					EncodeableMessage rgxErrMsg = new EncodeableMessage(errValuesMap
						.get("REGULAR_EXPRESSION"));
					rgxErrMsg.addArgument(value);
					errorList.add(LocalizedText.encodeMessage(rgxErrMsg));
					errorRelation.addErrorField("REGULAR_EXPRESSION", recordType, outFieldRef, value);
					result = createEDIError("REGULAR_EXPRESSION", ediErrorList, "REGULAR_EXPRESSION", "ELEMENT", field, value, "REGULAR_EXPRESSION");
				}
			} else if ("CONTAINS".equals(rangeType)) {
				if ( (value != null) && (!this.validateFieldCodeLists(field, value) || this.getCodeListRepositoryException()) ) {
					if (this.getCodeListRepositoryException()) {
						errorList.add(LocalizedText.encodeKey("ERR_EDI_REPOSITORY_UNAVAILABLE"));
						errorRelation.addErrorField("CONTAINS", field.getRecordType(), field.getMapName(), value);
						result = "CONTAINS";
					}
				} else {
					EncodeableMessage rngErrMsg = new EncodeableMessage("RANGE_CONTAINS_ERROR");
					rngErrMsg.addArgument(value);
					errorList.add(LocalizedText.encodeMessage(rngErrMsg));
					errorRelation.addErrorField("CONTAINS", field.getRecordType(), field.getMapName(), value);
					result = createEDIError("CONTAINS", ediErrorList, "INV_CODE_VAL", "ELEMENT", field, value, "CONTAINS");
				}
				this.setCodeListRepositoryException(false);
			} else if ("DATE_RANGE".equals(rangeType)) {
				String dateMin = field.getDateMinimum();
				String dateMax = field.getDateMaximum();
				Date minDate = GeneralUtil.parseDateyyyyMMdd(dateMin);
				Date maxDate = GeneralUtil.parseDateyyyyMMdd(dateMax);
				Date valueDate = (value != null && field.getDateValue() != null)? field.getDateValue() : GeneralUtil.parseDate(field);
				if (valueDate != null && minDate != null) {
					if (DateUtil.removeTime(valueDate).compareTo(DateUtil.removeTime(minDate)) < 0) {
						EncodeableMessage dateErrMsg = new EncodeableMessage(errValuesMap.get("DATE_MIN"));
						dateErrMsg.addArgument(value);
						errorList.add(LocalizedText.encodeMessage(dateErrMsg));
						errorRelation.addErrorField("RANGE", recordType, outFieldRef, value);
						result = "DATE_RANGE";
					}
				}
				if (valueDate != null && maxDate != null) {
					if (DateUtil.removeTime(valueDate).compareTo(DateUtil.removeTime(maxDate)) > 0) {
						EncodeableMessage dateErrMsg = new EncodeableMessage(errValuesMap.get("DATE_MAX"));
						dateErrMsg.addArgument(value);
						errorList.add(LocalizedText.encodeMessage(dateErrMsg));
						errorRelation.addErrorField("RANGE", recordType, outFieldRef, value);
						result = "DATE_RANGE";
					}
				}
			}
			// Clears the cached parsed date so the next check of this template field parses
			// afresh.
			field.setDateValue(null);
			addErrors(field,ediErrorList,value,currentLoopEvts);
		}
		return result;
	}

	
	/**
	 * Reports FUNCGRP_TRAILER_MISSING when a group was started but no GE completed it. Whatever
	 * the flags, the started flag, the ST02 history and the duplicate flag are then reset, so
	 * duplicates are tracked per group.
	 */
	private void validateFuncGrpCompleted() {
		if (isFuncGrpValidateOutboundData()) {
			if (funcGrpStarted && !funcGrpCompleted) {
				ArrayList errorList = new ArrayList();
				EDIErrorObject ediErr = null;
				ediErr = instantiateEDIError(errorList,	"FUNCGRP_TRAILER_MISSING", "FUNCGRP", null);
				ediErr.setFctGroupCtrlNum(getLastFuncGrpCtrlNumForError());
				ediErr.setTSetCtrlNum(getLastTransSetCtrlNumForError());
				ediErr.setSegPos(Long.toString(getCurrentSegmentCount()));
				reportEdiErr(ediErr, "FUNCGRP_TRAILER_MISSING");
				addEdiErr(ediErr);
			}
		}
		setFuncGrpStarted(false);
		setTransSetCtrlNums(null);
		setDupeTransSetCtrlNumFound(false);
	}

	/**
	 * Returns the recorded segment position of the loop event set in focus, or the running
	 * transaction-set count when none is set.
	 */
	private long getCurrentSegmentCount(){
		long segmentNumber=0;
		if(this.currentLoopEventSet!=null){
			if(this.currentLoopEventSet.loop!=null){
				Loop loop=this.currentLoopEventSet.loop;
				if(!doNotGenerateSegmentError.contains(loop.getSegmentId())){
					segmentNumber=this.currentLoopEventSet.getSegmentCount();
				}
			}
			segmentNumber=this.currentLoopEventSet.getSegmentCount();
		} else {
			segmentNumber=this.getTransSetTotalSegmentCount();
		}
		return segmentNumber;
	}

	/**
	 * An earlier group still open is closed first, which reports its missing GE. The control
	 * number is re-read from GS06, with null stored as "", and must be 1 to 9 positive integral
	 * digits, so "1234567890" fails on length. Group information is registered in the session
	 * under that number before GS01 and GS08 are checked, and the group is then marked started.
	 */
	private void validateFuncGrpHeader(Loop loop) {
		
		if (isFuncGrpStarted()) {
			validateFuncGrpCompleted();
		}
		String recData="";
		
		if (loop != null && loop.getFieldList() != null && loop.getFieldList().size() > 0) {

			setLastFuncGrpCtrlNum(null);

			String lastFuncGrpCtrlNum = getFunctionalGroupCntrlNum(loop);
			this.setLastFuncGrpCtrlNum((lastFuncGrpCtrlNum != null) ? lastFuncGrpCtrlNum : "");
			
			if (isFuncGrpValidateOutboundData() && (lastFuncGrpCtrlNum == null 
					|| lastFuncGrpCtrlNum.length() < 1 
					|| lastFuncGrpCtrlNum.length() > 9
					|| !TextUtil.isPositiveIntegralNumeric(lastFuncGrpCtrlNum))) {
				reportEdiErr(loop, lastFuncGrpCtrlNum, "FUNCGRP_BAD_SYNTX", "FUNCGRP");
			}

			EDIFGrpInfo fgrpInfo = new EDIFGrpInfo();
			fillEDIFGrpInfo(fgrpInfo, loop);
			
			getWorkflowSession().getFGrpInfos().put(lastFuncGrpCtrlNum, fgrpInfo);

			Iterator fmItr = loop.getFieldList().iterator();

			while (fmItr.hasNext()) {
				Object obj = fmItr.next();
				if (obj instanceof Field && (isGS01((Field)obj) || isGS08((Field)obj))){
					validateElementForFuncGrp((Field)obj, ((Field)obj).getValue());
				}
			}
		} else {
			Log.warn(this.getClass(), "Functional Group Header " + recData + " contains no fields");
		}
		setFuncGrpStarted(true);
	}

	/**
	 * GE01 is compared with the number of ST segments counted since GS; three sets against GE01
	 * "2" raise TRNSET_CNT_MISMATCH. A missing or non-numeric GE01 becomes -1, which no count can
	 * equal. The group is then closed and its count reset.
	 */
	private void validateFuncGrpTrailer(Loop loop) {
		
		if (loop != null) {
			long expectedFuncGrpTransSetCount = -1;
			String curFuncGrpTransSetCount = "";
			try {
				curFuncGrpTransSetCount = getFunctionalGroupTransSetCount(loop);
				expectedFuncGrpTransSetCount = Long.parseLong(curFuncGrpTransSetCount);
			} catch (Throwable th) {
				expectedFuncGrpTransSetCount = -1;
			}
			if (isFuncGrpValidateOutboundData() && 
					(funcGrpTransSetCount != expectedFuncGrpTransSetCount)) {
				reportEdiErr(loop, curFuncGrpTransSetCount, "TRNSET_CNT_MISMATCH", "FUNCGRP");
			}
			validateFuncGrpCompleted();
			setFuncGrpTransSetCount(0);
		}
	}

	
	/**
	 * Occurrences come from loopEvts.loopCounts under the loop's description, or under its source
	 * name when the description is null. Too few gives a text error regardless of the segment
	 * flag. Too many, when a positive maximum is set and the loop is not ST, GS or ISA, gives
	 * MAX_USE or MAX_LOOPS with segment validation on; a maximum of 2 with three occurrences is
	 * too many.
	 */
	private int validateLoopCount(Loop loop, LoopEventSet loopEvts, Integer recordErrIdx) {
		if (loop == null) {
			throw new IllegalArgumentException("Loop argument may not be null");
		} else if (loopEvts == null) {
			throw new IllegalArgumentException("LoopEventSet argument may not be null");
		}

		EditRule rule = loop.getRecordRule();
		if (rule != null) {
			int minLoops = rule.getMinLoops();
			int maxLoops = rule.getMaxLoops();

			String loopName = loop.getDescription();
			if (loopName == null) {
				loopName = loop.getLoopSourceName();
			}

			Integer actualChildCountObj = loopEvts.loopCounts.get(loopName);
			int actualChildCount = (actualChildCountObj == null) ? 0 : actualChildCountObj.intValue();

			if (actualChildCount < minLoops) {
				String minLoopMsg = LocalizedText.encodeKey("ERR_MIN_LOOPS") + " - " + LocalizedText.encodeKey("_RECORD_") + 
					(loopName == null ? LocalizedText.encodeKey("N_A") : loopName);
				String errorString = LocalizedText.encodeKey("ERR_OUT_VALIDATION_") + " " + minLoopMsg;
				addValidationError(errorString, recordErrIdx);
				loopEvts.errorRelation.addErrorType("MIN_LOOPS");
			} else if ( maxLoops > 0 && countLoops(loop) 
					&& (actualChildCount > maxLoops) ) {
				if (isSegmentValidateOutboundData()) {
					reportEdiErr(loop, "", getLoopErrorType(loop), "SEGMENT");
				}
				loopEvts.errorRelation.addErrorType("MAX_LOOPS");
			}	
		}

		recordErrIdx = loopStack.peek().aggFldRulesErrIdx;
		return recordErrIdx;
	}

	/**
	 * INTEGER runs the decimal-point check and a parse; FLOAT runs only the parse.
	 * Double.parseDouble rejects values such as "1,000", which raises NUMERIC when element
	 * validation is on. Returns true when any error was found.
	 */
	private boolean validateNumberValues(String recordType, Field field, String value) {
		boolean retVal = false;

 		boolean textNumber = false;
		if ("INTEGER" == field.getFieldType()) {
			textNumber = true;
			retVal = validateAsInteger(recordType, field, value);
		} else if ("FLOAT" == field.getFieldType()) {
			textNumber = true;
		}

		if (textNumber && value.length() > 0) {
			try {
				Double.parseDouble(value);
			} catch (NumberFormatException ex) {
				if (isElementValidateOutboundData()) {
					EDIErrorObject ediErr = instantiateEDIError(null, "NUMERIC", "ELEMENT", field);
					fillEdiError(ediErr, value, field);
					reportEdiErr(ediErr, "NUMERIC");
					if(reportElementError(field)){
						addEdiErr(ediErr);
					}
				}
				retVal = true;
			}
		}
		
		return retVal;
	}

	/**
	 * XML patterns go to DateUtil. For DATE fields whose value is shorter than the pattern, the
	 * pattern is trimmed. Two characters short, "yyyy" becomes "yy" when the pattern has no
	 * seconds, otherwise "SS" or "ss" is removed; four short, "SSSS", "ssss", or both "SS" and
	 * "ss" are removed. "yyyyMMdd" with a six-character value becomes "yyMMdd". Parsing is strict
	 * but stops at the first unparsed character. A failure is a TIME error when the pattern has an
	 * hour letter, otherwise a DATE error.
	 */
	private boolean validateParsedDate(String recordType, Field field, String value) {
		boolean retVal = false;
		value = value.trim();

		String pattern = field.getPattern();
		Date date = null;
		boolean dateParsed = false;

		if ("XML_DATETIME".equals(pattern)) {
			date = DateUtil.parseXMLDateTime(value, false, false);
			dateParsed = true;
		} else if ("XML_DATE".equals(pattern)) {
			date = DateUtil.parseXMLDateTime(value, true, false);
			dateParsed = true;
		} else if ("XML_TIME".equals(pattern)) {
			date = DateUtil.parseXMLDateTime(value, false, true);
			dateParsed = true;
		}  else if ("DATE" == field.getFieldType()) {
			int lenVal = value.length();
			int lenPattern = pattern.length();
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
					//removing milliseconds and seconds from the pattern for comparing date value not time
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

		SimpleDateFormat formatter = new SimpleDateFormat();
		ParsePosition parsePos = new ParsePosition(0);
		if (!dateParsed) {
			formatter.applyPattern(pattern);
			parsePos.setIndex(0);
			formatter.setLenient(false);
			date = formatter.parse(value, parsePos);
		}

		if (date == null) {
			if (isElementValidateOutboundData()) {
				String valType = "DATE";
				if (pattern.indexOf("H") > -1 || pattern.indexOf("h") > -1) {
					valType = "TIME"; // Validation Type
				}
				EDIErrorObject ediErr = instantiateEDIError(null, valType, "ELEMENT", field);
				fillEdiError(ediErr, value, field);
				reportEdiErr(ediErr, valType);
				if(reportElementError(field)){
					addEdiErr(ediErr);
				}
			} else {
				String errMsg = LocalizedText.encodeKey("ERR_IN_DATA_DATE_PATTERN_");
				addValidationError(recordType, field, "PATTERN", errMsg, value);
			}
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Runs the number checks, then date parsing unless the data came from a database or an Excel
	 * date was already handled. When the date check runs, its outcome replaces the numeric one.
	 */
	private boolean validateParsedValue(Field field,  String value) {
		boolean retVal = false;
		String mapName = field.getMapName();
		String recordType = field.getRecordType();
		
		if ((value != null) && (value.length() > 0)) {

			// convert to int or float if needed.
			retVal = this.validateNumberValues(recordType, field, value);

			boolean dateFromExcel = false;
			if ((getDataType().isEXCEL()) && ("DATE".equals(field.getFieldType()))) {
				dateFromExcel = this.validateExcelDate(value, mapName, dateFromExcel);
			}

			boolean dateFromRst = getDataType().isDATABASE(); // it is formatted already
						
			String pattern = field.getPattern();

			if (!dateFromRst && !dateFromExcel) {
				if ("XML_DATETIME".equals(pattern) || "XML_DATE".equals(pattern) || "XML_TIME".equals(pattern)
				   || ("DATE".equals(field.getFieldType()) && pattern != null)) {
					retVal = this.validateParsedDate(recordType, field, value);
				}
			}

		}
		return retVal;
	}

	
	/**
	 * For each rule, walks the listed names in order. A name has data when the loop's field count,
	 * or failing that its child-loop count, is positive, so a rule may name a child loop. Fields
	 * to report are collected during the walk and loaded with their current values. For PAIRING
	 * over A and B with only A filled: at B, one name has data and one not, so B is collected and
	 * reported.
	 */
	@SuppressWarnings("unlikely-arg-type")
	private void validateRecordSituationalRules(EDILoopEventSet loopEvts, int sectionCount, Integer recordErrIdx) {
		Loop loop = loopEvts.loop;
		ArrayList ruleList = loop.getEditRuleList();
		String fieldDescr = "";
		for (Iterator itr = ruleList.iterator(); itr.hasNext();) {
			EditRule rule = (EditRule) itr.next();

			// index to keep field count
			boolean firstFldHasData = false;
			int hasData = 0;
			int noData = 0;
			int itrCount = 0;
			String fieldValue = null;
			Field fld = null;
			ArrayList<Field> misngReqrdFldList = new ArrayList<Field>();
			
			for (Iterator flItr = rule.getFieldNameList().iterator(); flItr.hasNext();) {
				String mapName = (String) flItr.next();
				fieldDescr = mapName;
				itrCount++;
				int fldCount = (loopEvts.fieldCounts.get(fieldDescr) != null) ? loopEvts.fieldCounts.get(fieldDescr).intValue() : 0;
				if (fldCount == 0) {
					fldCount = (loopEvts.loopCounts.get(fieldDescr) != null) ? loopEvts.loopCounts.get(fieldDescr).intValue() : 0;
				}

				// set that the first field had data at least,
				// we do this to allow conditional_list should not report error if data is available for one field among the list
				if (itrCount == 1 && fldCount > 0){
					firstFldHasData = true; 
				}

				// keep track of the empty fields and fields that have data

				if(fldCount > 0) {
					hasData++;
				} else {
					noData++;
				}
				// paired type it does not matter which order the
				// field appears in

				if(rule.getFieldRuleType().equals("EXCLUSION") && (hasData > 1)) {
					// load the value into the field
					fld = getFieldByMapName(loop,mapName);
					if (fld!=null) {
						fieldValue = getFieldValue(loopEvts, fld);
						fld.setValue(fieldValue);
					}
					misngReqrdFldList.add(fld);
				}
                
				// only flag the conditional type if we have not
				// seen data yet for any of the data, but we have
				// seen at least one empty field
				// for list conditional, throw error if only record has no data
				if( (rule.getFieldRuleType().equals("CONDITIONAL") && firstFldHasData && noData > 0) || (rule.getFieldRuleType().equals("REQUIRED") && hasData == 0) || (rule.getFieldRuleType().equals("PAIRING") && noData > 0 && hasData > 0) || (rule.getFieldRuleType().equals("LIST_CONDITIONAL") && firstFldHasData && hasData <= 1 && itrCount>1)) {
					fld = getFieldByMapName(loop,mapName);
					if (fld!=null) {
						fieldValue = getFieldValue(loopEvts, fld);
						fld.setValue(fieldValue);
					}
					misngReqrdFldList.add(fld);
				}
			}
			
			reportRecordSituationalRules(loop, rule, hasData, noData, firstFldHasData, fieldDescr, misngReqrdFldList, loopEvts);
			
		} // iterate over all rules for loop
	}

	private String getFieldValue(EDILoopEventSet loopEvts, Field fld) {
		String fieldValue;
		if (fld.isRepeatingField()) {
			fieldValue = getRepeatingFieldValue(loopEvts, fld);
		} else {
			fieldValue = fld.getValue();
		}
		
		return fieldValue;
	}

	/**
	 * Joins the values recorded for this loop with the repetition delimiter and strips a trailing
	 * delimiter. Values are recorded under the field's name, which setRepeatingFieldStatus fills
	 * from the description when empty, while this lookup uses the description. A status-container
	 * failure falls back to the field's stored value.
	 */
	private String getRepeatingFieldValue(EDILoopEventSet loopEvts, Field fld) {
		try {
			String repetition = this.getStatusContainer().getSessionVarMap().get("OUT_REPETITION_DELIMITER");
			List<String> repeatingFieldValues = loopEvts.getRepeatedFieldValuesByUID(fld.getDescr());
			return removeTrailingDelimiters(TextUtil.join(repeatingFieldValues, repetition));
		} catch(UnsupportedException e) {
			return fld.getValue();
		}
	}

	/**
	 * For releases other than 4010: a named repeating field is checked against its maximum
	 * repetition count, an unnamed one fails if its value contains REPETITION_DELIMITER (ISA11
	 * exempt), and any value containing GROUP_SEPARATOR fails with MAX_COMPONENTS (ISA16 exempt).
	 * For 4010 or an unknown release, a GROUP_SEPARATOR in the value is an ORPHAN error unless
	 * excess elements are suppressed.
	 */
	private String validateRepeatingField(Relation errorRelation, ArrayList<String> errorList,
			Field field, String value) {
		
		String retVal = "";
		if (isElementValidateOutboundData()) {
			EDILoopEventSet currentLoopEvts = loopStack.peek();
			ArrayList<EDIErrorObject> ediErrorList = new ArrayList<EDIErrorObject>();
			if (getCurrentEDIVersion().length() > 0 && !"4010".equals(getCurrentEDIVersion())) {
				String delimiter = "";
				if(field.isRepeatingField()) { //Repetition for repeatable elements

					if( (field.getName().isEmpty()) && ((field.getDescr()!= null) && (!field.getDescr().isEmpty())) ) {
						field.setName(field.getDescr());
					}
					
					if(!field.getName().isEmpty()) {
						List<String> repeatedValues = currentLoopEvts.getRepeatedFieldValuesByUID(field.getName());

						// A repeat reuses its element's position: fieldOutput already advanced the
						// counter, so it is stepped back. Element 3 seen twice moves the counter
						// to 4 and back to 3, and the next element again gets 4.
						if(repeatedValues.size() > 1) {
							this.setSegmentFieldCount(this.getSegmentFieldCount()-1);
						}
						int lastIdx = repeatedValues.size()-1;
						String repVal = repeatedValues.get(lastIdx);
						// With a maximum of 3, the fourth value gives lastIdx 3; 4 exceeds 3, so
						// MAX_REPETITION is raised and repetition number 4 is stored on the field.
						if(lastIdx+1 > field.getMaxRepetition().intValue()) {
							// Error, max repetition reached
							field.setErrRep(lastIdx+1);							
							retVal = createEDIError("MAX_REPETITION", ediErrorList, "MAX_REPETITION", "ELEMENT", field, repVal, "MAX_REPETITION");
						}
						addErrors(field,ediErrorList, repVal, currentLoopEvts);
						ediErrorList = new ArrayList<EDIErrorObject>();
					} else {
						delimiter = (String) getTemplateHeader().get("REPETITION_DELIMITER");
						if(value != null && delimiter != null 
								&& value.contains(delimiter) && !(field.getDescr() != null && field.getDescr().startsWith("ISA11"))) {
							retVal = createEDIError("MAX_REPETITION", ediErrorList, "MAX_REPETITION", "ELEMENT", field, value, "MAX_REPETITION");
						}
					}
				}
				// Composite fields below
				delimiter = (String) getTemplateHeader().get("GROUP_SEPARATOR");
				if (value != null && delimiter != null
						&& value.contains(delimiter)
						&& !(field.getDescr() != null && field.getDescr().startsWith("ISA16")) ) {
					retVal = createEDIError("MAX_COMPONENTS", ediErrorList, "MAX_COMPONENTS", "ELEMENT", field, value, "MAX_COMPONENTS");
				}
				addErrors(field,ediErrorList,value,currentLoopEvts);
			} else {
				String grpSep = (String) getTemplateHeader().get("GROUP_SEPARATOR");
				if(!isSuppresEDIExcessElements() && field != null && !isISA16(field)
						&& value != null 
                        && grpSep != null && value.contains(grpSep)) {
                    retVal = createEDIError("ORPHAN", ediErrorList, "ORPHAN", "ELEMENT", field, value, "ORPHAN");
                    addErrors(field, ediErrorList, value, currentLoopEvts);
                }
			}
		}
		return retVal;
	}

	/**
	 * A required child loop absent from loopEvts.loopCounts raises a REQUIRED segment error when
	 * segment validation is on.
	 */
	private int validateRequired(Loop loop, LoopEventSet loopEvts, int recordErrIdx) {
		if (loop == null) {
			throw new IllegalArgumentException("Loop argument may not be null");
		} else if (loopEvts == null) {
			throw new IllegalArgumentException("LoopEventSet argument may not be null");
		}

		EditRule rule = loop.getRecordRule();
		if (rule != null) {
			boolean required = rule.getRequired();

			String loopName = loop.getDescription();
			if (loopName == null) {
				loopName = loop.getLoopSourceName();
			}

			Integer actualChildCountObj = loopEvts.loopCounts.get(loopName);
			int actualChildCount = (actualChildCountObj == null) ? 0 : actualChildCountObj.intValue();

			if (required && actualChildCount == 0 && isSegmentValidateOutboundData()) {
				loopEvts.errorRelation.addErrorType("REQUIRED");

				reportEdiErr(loop, "", "REQUIRED", "SEGMENT");
			}
		}

		recordErrIdx = loopStack.peek().aggFldRulesErrIdx;
		return recordErrIdx;
	}



	/**
	 * Used when the loop's record rule is required. Without any non-empty field the loop counts as
	 * missing: a composite is turned into a field and gets an element REQUIRED error, while a
	 * segment gets a segment REQUIRED error with its segment ID as bad data. An exception from the
	 * data check is logged and the loop is treated as empty.
	 */
	private Integer validateRequiredLoop(LoopEventSet loopEvts, int sectionCount, Integer recordErrIdx, Loop loop) {
		boolean fldFound = false;
		if (this.isValidate(loop)) {
			// look into the field group for data
			try {
				LoopEventSet events = loopEvts;
				fldFound = fieldGroupContainsData(events, loop);
			} catch(Throwable th) {
				Log.debug(this.getClass(), "EDIOutboundValidator.validateRequiredLoop() ignored:" + th.getMessage());
			}
			if (!fldFound) {
				if (loop instanceof FieldGroupLoop) {
					List<EDIErrorObject> ediErrorList = new ArrayList<EDIErrorObject>();
					String group = (String)getTemplateHeader().get("GROUP_SEPARATOR");
					Field fgAsField = ((FieldGroupLoop)loop).returnAsField(group);
					createEDIError("REQUIRED", ediErrorList, "REQUIRED", "ELEMENT", fgAsField, "", "REQUIRED");
					addErrors(fgAsField, ediErrorList, "", loopEvts);
				} else {
					reportEdiErr(loop, loop.getSegmentId(), "REQUIRED", "SEGMENT");
					loopEvts.errorRelation.addErrorType("REQUIRED");
				}
			}
		}
		recordErrIdx = loopStack.peek().aggFldRulesErrIdx;
		return recordErrIdx;
	}

	/**
	 * Reports a missing SE when an ST02 has been seen and the set is not marked complete.
	 */
	private void validateTransSetCompleted() {
		if (!isTransSetCompleted() && getLastTransSetCtrlNum() != null	&& isTrnSetValidateOutboundData()) {
			reportEdiErr(new Loop(), null, "TRNSET_TRAILER_MISSING", "TRANSSET");
		}
	}

	/**
	 * Reports duplicate ST02 values, then a missing SE. It then marks the set complete, so a
	 * second call, as at ISA and then IEA, does not report the same trailer again.
	 */
	private void validateTransSetCompleted(Loop loop) {
		if (loop != null) {
			if(getTransSetCtrlNums() != null && hasDupeTransSetCtrlNum() && isTrnSetValidateOutboundData()) {
				reportEdiErr(loop, getTransactionSetCntrlNum(loop), "TRNSET_CNTRL_NUM_DUPE", "TRANSSET");
			}
			validateTransSetCompleted();
			setTransSetCompleted(true);
		}
	}

	/**
	 * Under release 5010, the ST01 identifier must occur in the GS01 code-list description. The
	 * ST02 must be non-empty positive integral digits, and ST01 is then checked against its code
	 * set.
	 */
	private void validateTransSetHeader(Loop loop) {
		
		String recData="";
		
		if (loop != null) {
			EDITSetInfo tsetInfo = new EDITSetInfo();
							tsetInfo.setTSetControlNum(getLastTransSetCtrlNum());
							tsetInfo.setFGrpControlNum(getLastFuncGrpCtrlNum());
							tsetInfo.setIdentCode(lastTransSetIdent);
							tsetInfo.setVersionRelease(getTransactionSetVersionReleaseNum(loop));
			
			if(isTrnSetValidateOutboundData() && "5010".equals(getCurrentEDIVersion()) && !lastFuncGrpTSetDescriptor.contains(lastTransSetIdent)) {
				reportEdiErr(loop, recData, "TRNSET_NOT_IN_FGRP", "TRANSSET");
			}

			String lastTransSetCntrlNum=getLastTransSetCtrlNum();
			if (isTrnSetValidateOutboundData() && 
					(lastTransSetCntrlNum == null 
					|| lastTransSetCntrlNum.length() == 0 || !TextUtil.isPositiveIntegralNumeric(lastTransSetCntrlNum))) {
				reportEdiErr(loop, recData, "TRNSET_CNTRL_NUM_MISSING", "TRANSSET");
			}

			// Check ST01 against its code list
			Iterator fmItr = loop.getFieldList().iterator();
			while (fmItr.hasNext()) {
				Object o = fmItr.next();
				if (o instanceof Field && isST01((Field)o) ) {
					validateElementForTransSet((Field)o, ((Field)o).getValue());
				}
			}
		}
	}

	/**
	 * SE01 is compared with the running count of segments from ST through SE; ST, two counted body
	 * segments and SE give 4, so SE01 "4" passes. A missing or non-numeric SE01 becomes -1, which
	 * the count never equals. The count is reset to 1 either way.
	 */
	private void validateTransSetTrailer(Loop loop) {
		if (loop != null) {
			long expectedTransSetSegmentCount = -1;
			String transSetSegmentCount = "";
			try {
				transSetSegmentCount = getTransactionSetSegmentCount(loop);
				expectedTransSetSegmentCount = Long.parseLong(transSetSegmentCount);
			} catch(Throwable th) {
				expectedTransSetSegmentCount = -1;
			}
			if (transSetTotalSegmentCount != expectedTransSetSegmentCount && isTrnSetValidateOutboundData()) {
				reportEdiErr(loop, transSetSegmentCount, "SEG_CNT_MISMATCH", "TRANSSET");
			}
		}

		setTransSetTotalSegmentCount(1);
	}

	/**
	 *
	 * this method indicates there errors found
	 *
	 * @return boolean flag
	 */
    @Override
	public boolean foundValidationErrors() {
		return getValidationErrors().size() > 0 || ediErrorsFound;
	}

	
	private interface EDIFieldValidator
	{
		void validateField(Relation errorRelation, List errorList, 
				Field field, String value);
	}
}
