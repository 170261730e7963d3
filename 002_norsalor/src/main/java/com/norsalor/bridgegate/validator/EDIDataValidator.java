package com.norsalor.bridgegate.validator;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.NoDataRelation;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.db.validation.EDICodeSetDictionary;
import com.norsalor.bridgegate.db.validation.EDIErrorCode;
import com.norsalor.bridgegate.db.validation.EDIErrorLevel;
import com.norsalor.bridgegate.domain.audit.EDIErrorContainer;
import com.norsalor.bridgegate.domain.audit.EDIErrorObject;
import com.norsalor.bridgegate.domain.audit.EDIFGrpInfo;
import com.norsalor.bridgegate.domain.audit.EDITSetInfo;
import com.norsalor.bridgegate.exception.UnSupportedVersionException;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIDocRepAccessor;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.parser.EDIParser;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.validator.edi.ComponentElementInfo;
import com.norsalor.bridgegate.validator.edi.CompositeElementInfo;
import com.norsalor.bridgegate.validator.edi.ElementInfo;
import com.norsalor.bridgegate.validator.edi.Info;
import com.norsalor.bridgegate.validator.edi.SegmentInfo;
import com.norsalor.bridgegate.validator.edi.SimpleElementInfo;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.EDIUtils;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

@SuppressWarnings("rawtypes")
public class EDIDataValidator extends DataValidator implements IValidator{
	/**
	 * Positions of GS elements: position 6 fills the group control number in
	 * createFunctionalGroupInfo and InfoFactory.getValue, position 8 the version identifier, and
	 * position 1 the functional identifier code that is checked against the code list.
	 */
	private static final int GS_CONTROL_NUM_ELEMENT = 6;
	private static final int GS_VERSION_ID_ELEMENT = 8;
	private static final int GS_FUNCTIONAL_ID_CODE = 1;

	/**
	 * Positions of ST elements read by createTransactionSetInfo. Position 2 is also read from the
	 * SE segment when its control number is compared in
	 * validateTransactionSetControlNumberMatches.
	 */
	private static final int ST_IDENT_ELEMENT = 1;
	private static final int ST_CONTROL_NUM_ELEMENT = 2;
	private static final int ST_VERSION_ELEMENT = 3;

	/**
	 * Created on first use by getErrorRelation; validateCodeLists adds a CONTAINS field to it
	 * whenever the code-list repository reported an exception.
	 */
	private Relation errorRelation = null;

	// Used to keep track of possible duplicated transaction set number
	private Set<String> transSetCtrlNums = null;

	/**
	 * Built in initValidator from the release version and handed to every SegmentInfo; it stays
	 * null when the release is rejected with UnSupportedVersionException.
	 */
	private EDICodeSetDictionary codeDict;
	private com.norsalor.bridgegate.Record lastRecord = null;
	private long transSetIdealSegCount = 0;
	private long transSetTotalSegmentCount = 0;
	/**
	 * Reset to 0 at each GS by setFunctionalGroupState and raised by every registerTransactionSet
	 * call; GE01 is compared against it.
	 */
	private long funcGrpTransSetCount = 0;
	/**
	 * These four flags are copied from TranslatorInfo by initTranslatorInfo and stay false when it
	 * is null. isValidateLevel and isSegmentValidateInboundData read these cached flags, while the
	 * isValidate...On methods read TranslatorInfo directly and return true when it is null.
	 */
	private boolean elementValidateInboundData = false;
	private boolean segmentValidateInboundData = false;
	private boolean funcGrpValidateInboundData = false;
	private boolean trnSetValidateInboundData = false;
	/**
	 * Only changed through its setter; when true, both validateExcessElements overloads return no
	 * errors.
	 */
	private boolean suppresEDIExcessElements = false;
	private String lastTransSetIdent = "";
	private String lastTransSetCtrlNum = null;
	/**
	 * Set from GS01 at each GS; readFuncGrpTSetDescriptor looks this value up in the GS01 code
	 * list.
	 */
	private String lastFuncGrpIdent = "";
	private String lastFuncGrpCtrlNum = null;
	/**
	 * Description of the GS01 code, which validateTransactionSetInFunctionalGroup searches for
	 * each ST01 value.
	 */
	private String lastFuncGrpTSetDescriptor = "";
	/**
	 * Filled by getEDIRelease; decides isSupport5010AndNewer and so switches the repetition and
	 * set-in-group checks on or off.
	 */
	private String ediReleaseVersion = "";
	/**
	 * Set by addError and addRecordValError and returned by foundValidationErrors; nothing in this
	 * class resets it.
	 */
	private boolean validationErrorsFound;
	/**
	 * Read from the TXN_SET_TYPE header entry inside the try block, so it stays unset when the
	 * release version is unsupported; it is passed to the code-list lookup for GS01.
	 */
	private String txnSetId;


	/**
	 * Open transaction sets, each entry pairing the ST control number with a copy of the ST
	 * segment without its relation. CompletionValidator anchors trailer-missing errors to that
	 * copy. Entries are pushed at ST and popped at SE, and the stack is cleared at GE or an
	 * unexpected GE.
	 */
	private Stack<Tuple2<String, SegmentInfo>> transactionSets = new Stack<Tuple2<String, SegmentInfo>>();
	/**
	 * Open functional group. validateFunctionalGroupStart clears the stack before pushing, so it
	 * holds at most one entry: the latest GS.
	 */
	private Stack<Tuple2<String, SegmentInfo>> functionalGroups = new Stack<Tuple2<String, SegmentInfo>>();


	/**
	 * Chain of open segments from the outermost (index 0) to the most recent. validateProcessed
	 * pops it back to the new segment's parent, and each segment popped this way has its child
	 * rules checked.
	 */
	private Stack<SegmentInfo> processPath = new Stack<SegmentInfo>();

	private InfoFactory infoFactory = new InfoFactory();


	/**
	 * Turns each relation into a SegmentInfo carrying a running segment number and the control
	 * numbers of the group and set it belongs to.
	 */
	private class InfoFactory {

		/**
		 * Reset to 0 at ISA, GS, ST, GE and IEA and then incremented, so each of those gets number
		 * 1. SE is not reset, so an SE segment's number counts the whole set including ST and SE.
		 * For example, ST=1, BEG=2, N1=3, SE=4, and SE01 "4" then passes
		 * validateTransactionSetSegmentCount.
		 */
		private int segmentCount;

		/**
		 * Finds the template item at the given position in the parsed record's field list and
		 * reads the relation value by record type for a field group or by map name for a field. A
		 * missing value gives "", and a null or other item gives null. A position past the end of
		 * the list makes List.get throw IndexOutOfBoundsException.
		 */
		private String getValue(Relation relation, int position) {

			TemplateItem target = relation.getParsedRelationRecord().getFieldList().get(position);
			if (target != null) {
				if (target instanceof FieldGroup) {
					return (String) GeneralUtil.getOrElse(relation.get(((FieldGroup) target).getRecordType()),"");
				} else if (target instanceof Field) {
					return (String) GeneralUtil.getOrElse(relation.get(((Field) target).getMapName()),"");
				}
			}
			return null;
		}


		/**
		 * Starts from the validator's last control numbers but, for GS and ST, replaces the group
		 * or set number with the one in this segment. The header's SegmentInfo therefore carries
		 * its own number before validateFunctionalGroupStart or validateTransactionSetStart
		 * updates the validator state. Before the first GS, the group number is null.
		 */
		public SegmentInfo getInfo(Relation relation) {
			com.norsalor.bridgegate.Record record = relation.getParsedRelationRecord();

			String transSetCtrlNum = getLastTransSetCtrlNum();
			String funcGrpCtrlNum = getLastFuncGrpCtrlNum();

			// A relation with no parsed record (an unexpected segment) resets nothing and only
			// advances the count.
			if (record != null) {
				if ("ISA".equals(record.getSegmentId())) {
					segmentCount = 0;
				} else if ("GS".equals(record.getSegmentId())) {
					segmentCount = 0;
					funcGrpCtrlNum = getValue(relation, GS_CONTROL_NUM_ELEMENT);
				} else if ("ST".equals(record.getSegmentId())) {
					segmentCount = 0;
					transSetCtrlNum = getValue(relation,ST_CONTROL_NUM_ELEMENT);
				} else if ("SE".equals(record.getSegmentId())) {
					// the SE trailer is still counted within its transaction set
				} else if ("GE".equals(record.getSegmentId())) {
					segmentCount = 0;
				} else if ("IEA".equals(record.getSegmentId())) {
					segmentCount = 0;
				}
			}

			segmentCount++;
			return new SegmentInfo(segmentCount, relation.getParsedRelationRecord(), relation, codeDict, funcGrpCtrlNum, transSetCtrlNum,getGroupDelimiter(),getRepetitionDelimiter());
		}
	};


	/**
	 * Base for single checks: validate yields an empty list or exactly one error built by the
	 * checked item, at the validator's code and level, unless a subclass overrides validate.
	 */
	private abstract static class InternalValidator<T extends Info> {
		private EDIErrorCode errCode;
		private EDIErrorLevel errLevel;

		private InternalValidator(EDIErrorCode errCode, EDIErrorLevel errLevel) {
			this.errCode = errCode;
			this.errLevel = errLevel;
		}

		public abstract boolean isValid(T info);

		public Collection<EDIErrorObject> validate(T element) {
			ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();
			// isValid runs before the error is created, so a subclass that calls setErrCode inside
			// isValid, as the date check does, changes the code of the error built here.
			if (!isValid(element)) {
				errors.add(element.createEDIError(getErrCode(), getErrLevel()));
			}
			return errors.build();
		}

		public EDIErrorCode getErrCode() {
			return errCode;
		}

		public EDIErrorLevel getErrLevel() {
			return errLevel;
		}

		/**
		 * Lets a check choose its error code while it runs; validateDateValue switches from DATE
		 * to TIME this way.
		 */
		protected void setErrCode(EDIErrorCode errCode) {
			this.errCode = errCode;
		}

	}



	public EDIDataValidator(String newWfItemId, InboundTemplate template, TranslatorInfo translatorInfo,
			WFSession wfSession) {
		initValidator(newWfItemId, template,translatorInfo,wfSession);
	}

	/**
	 * Sets the template and translator info before anything reads the header. getEDIRelease throws
	 * IllegalArgumentException when the template header is null, so a header is required even
	 * though the FILETYPE lookup above checks for null.
	 */
	public void initValidator(String newWfItemId, InboundTemplate template, TranslatorInfo translatorInfo,
			WFSession wfSession) {
		setInboundTemplate(template);
		setTranslatorInfo(translatorInfo);
		if (getTemplateHeader()!=null && getTemplateHeader().get("FILETYPE") != null)
			setDataType(DataType.getDataType((String)getTemplateHeader().get("FILETYPE")));
		setWorkflowSession(wfSession);
		setWfItemId(newWfItemId);
		setEdiReleaseVersion(getEDIRelease(this.getTemplateHeader()));
		try {
			this.codeDict = new EDICodeSetDictionary(getEdiReleaseVersion());
			//Lookup the transaction type
			this.txnSetId = (String) getTemplateHeader().get("TXN_SET_TYPE");

		} catch (UnSupportedVersionException ex) {
			Log.warn(EDIDataValidator.class, "EDI Data Validator using unsupported version: " + ex.getMessage());
		}
		initTranslatorInfo();
	}

	/**This method reads in the properties of the Translator Info
	 * and sets class level attributes
	 */
	public void initTranslatorInfo() {
		// Without TranslatorInfo the four flags keep their current values, which start as false.
		if (getTranslatorInfo() != null) {
			setElementValidateInboundData(getTranslatorInfo().isElementValidateInboundData());
			setSegmentValidateInboundData(getTranslatorInfo().isSegmentValidateInboundData());
			setTrnSetValidateInboundData(getTranslatorInfo().isTransactionSetValidateInboundData());
			setFuncGrpValidateInboundData(getTranslatorInfo().isFunctionalGroupValidateInboundData());
		}
	}



	/**
	 * Checks one simple element when element validation is on; each check adds at most one error,
	 * and the error list keeps the order in which the checks run.
	 */
	private Collection<EDIErrorObject> validate(SimpleElementInfo element) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

		if (isValidateElementOn()) {
			errors.addAll(validateElementRepetitionCount(element));
			errors.addAll(validateNoGroupSeparator(element));
			errors.addAll(validateElementBasic(element));
			errors.addAll(validateElementRanges(element));
			errors.addAll(validateParsedValue(element));
		}

		return errors.build();
	}


	/**
	 * Checks a composite: excess components, repetition, presence, each component in turn, then
	 * the situational rules defined on the composite's record.
	 */
	private Collection<EDIErrorObject> validate(CompositeElementInfo element) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

		if (isValidateElementOn()) {
			errors.addAll(validateExcessElements(element));
			errors.addAll(validateElementRepetitionCount(element));
			errors.addAll(validateRequired(element));
			errors.addAll(validateComponents(element));
			errors.addAll(validateSituationalFieldRules(element));
		}

		return errors.build();
	}


	/**
	 * Envelope segments, whose element and segment errors are only written to the status container
	 * as text by validate(SegmentInfo).
	 */
	private static final Set<String> headerOrFooterSegments = ImmutableSet.of("ISA", "GS", "ST", "SE", "GE", "IEA");
	/**
	 * Header segments, which validateChildRules leaves out of the max-loop check.
	 */
	private static final Set<String> headerSegments = ImmutableSet.of("ISA", "GS", "ST");

	/**
	 * A segment with no parsed record is handled as unexpected. Otherwise validateProcessed runs
	 * first, so earlier parents are closed and their child rules run before this segment's own
	 * checks. Envelope segments then go to their start or end checks, and other segments get the
	 * full segment checks. registerErrors updates the set and group ack codes, and the returned
	 * list goes on to reportErrors.
	 */
	private Collection<EDIErrorObject> validate(SegmentInfo segment) {

		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();
		if (segment.getRecord() == null) {
			errors.addAll(validateUnexpectedSegment(segment));
		} else {
			errors.addAll(validateProcessed(segment));
			if (headerOrFooterSegments.contains(segment.getRecord().getSegmentId())) {

				if ("ISA".equals(segment.getRecord().getSegmentId())) {
					errors.addAll(validateDocumentStart());
				} else if ("GS".equals(segment.getRecord().getSegmentId())) {
					errors.addAll(validateFunctionalGroupStart(segment));
				} else if ("ST".equals(segment.getRecord().getSegmentId())) {
					errors.addAll(validateTransactionSetStart(segment));
				} else if ("SE".equals(segment.getRecord().getSegmentId())) {
					errors.addAll(validateTransactionSetEnd(segment));
				} else if ("GE".equals(segment.getRecord().getSegmentId())) {
					errors.addAll(validateFunctionalGroupEnd(segment));
					// Cleared after the group-end checks, so the next group starts with no known
					// set control numbers.
					getTransSetCtrlNums().clear();
				} else if ("IEA".equals(segment.getRecord().getSegmentId())) {
					errors.addAll(validateDocumentEnd());
				}

				// For envelope segments these errors are only added as status text; they are
				// neither returned, registered against the set or group, nor put in the error
				// container.
				for(EDIErrorObject error : validateSegment(segment)) {
					addError(error.toString());
				}
			} else {
				errors.addAll(validateSegment(segment));
			}
		}

		// ImmutableList.Builder can be built more than once, so the returned list equals the one
		// just registered.
		registerErrors(errors.build(), segment);

		return errors.build();
	}


	/**
	 * Element checks always run here, each guarded by its own element switch; excess,
	 * situational-rule and sequence checks need the segment-validation flag. If any ELEMENT-level
	 * error came back, one ELEMENT_ERRS error at SEGMENT level is appended, which later makes
	 * registerErrors reject the transaction set.
	 */
	private Collection<EDIErrorObject> validateSegment(SegmentInfo segment) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();
		errors.addAll(validateElements(segment));
		if (isSegmentValidateInboundData()) {
			errors.addAll(validateExcessElements(segment));
			errors.addAll(validateSituationalFieldRules(segment));
			errors.addAll(validateSequence(segment));
		}
		// This snapshot is taken before the segment error is added; the builder still accepts adds
		// after build, so the final build includes the appended ELEMENT_ERRS error.
		Collection<EDIErrorObject> errorList = errors.build();
		if (errorList.size() > 0) {
			for(EDIErrorObject err : errorList) {
				// if any element errors were detected add a segment error
				if (err.getValType() == "ELEMENT") {
					errors.add(segment.createEDIError(EDIErrorCode.ELEMENT_ERRS, EDIErrorLevel.SEGMENT));
					break;
				}
			}
		}
		return errors.build();
	}


	/**
	 * The parser stores extra fields under EXCESS_FIELDS in the relation map; their presence gives
	 * a single ORPHAN error at element level.
	 */
	private Collection<EDIErrorObject> validateExcessElements(SegmentInfo segment) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();
		if (!isSuppressEDIExcessElements() && segment.getRelation() != null &&
				segment.getRelation().getRelationMap() != null &&
				segment.getRelation().getRelationMap().containsKey(EDIParser.EXCESS_FIELDS)) {
			ElementInfo element = segment.getElement(EDIParser.EXCESS_FIELDS);
			errors.add(element.createEDIError(EDIErrorCode.ORPHAN, EDIErrorLevel.ELEMENT));
		}
		return errors.build();
	}


	/**
	 * One MAX_COMPONENTS error for each excess component, each carrying the composite's element id
	 * rather than the component's.
	 */
	private Collection<EDIErrorObject> validateExcessElements(CompositeElementInfo composite) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

		if (!isSuppressEDIExcessElements() && composite.getRelation() != null &&
				composite.getRelation().getRelationMap() != null &&
				composite.getRelation().getRelationMap().containsKey(EDIParser.EXCESS_FIELDS)) {
			for (Object excess : composite.getElement(EDIParser.EXCESS_FIELDS)) {
				ElementInfo element = (ElementInfo) excess;
				EDIErrorObject err = element.createEDIError(EDIErrorCode.MAX_COMPONENTS, EDIErrorLevel.ELEMENT);
				err.setElementId(composite.getFieldGroup().getElementId());
				errors.add(err);
			}

		}
		return errors.build();
	}



	/**
	 * The group info is created and registered first, so errors raised here can find their group
	 * in the error container. The completion check runs before the stack is cleared, so a previous
	 * GS with no GE yields FUNCGRP_TRAILER_MISSING. The stack then holds only this group.
	 */
	private Collection<EDIErrorObject> validateFunctionalGroupStart(SegmentInfo gs) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

		EDIFGrpInfo funcGrp = createFunctionalGroupInfo(gs);
		registerFunctionalGroup(funcGrp);

		if (isValidateFuncGroupOn()) {
			errors.addAll(validateFunctionalGroupControlNumberSyntax(gs));
			errors.addAll(validateFunctionalGroupCompleted());
			errors.addAll(validateFunctionalGroupSupported(gs));
			errors.addAll(validateFunctionalGroupVersionSupported(gs));
		}

		functionalGroups.clear();
		functionalGroups.push(new Tuple2<String, SegmentInfo>(funcGrp.getFGrpControlNum(), gs.withoutRelation()));

		// This must come before setTransactionSetDescriptor, which looks up the descriptor by the
		// lastFuncGrpIdent set here.
		setFunctionalGroupState(funcGrp);
		setTransactionSetDescriptor(gs);

		return errors.build();
	}

	/**
	 * Registering first raises the group's set count even when checks fail. The completion check
	 * catches an earlier ST still open. The duplicate check must run before setTransactionSetState
	 * adds this control number to transSetCtrlNums; in the other order every set would be flagged
	 * as a duplicate.
	 */
	private Collection<EDIErrorObject> validateTransactionSetStart(SegmentInfo st) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

		EDITSetInfo tset = createTransactionSetInfo(st);
		registerTransactionSet(tset);

		if (isValidateTransSetOn()) {
			errors.addAll(validateTransactionSetCompleted());
			errors.addAll(validateTransactionSetInFunctionalGroup(st));
			errors.addAll(validateTransactionSetSupported(st));
			errors.addAll(validateTransactionSetNumberDuplicate(st));
			errors.addAll(validateTransactionSetControlNumberPresentAndValid(st));
		}

		transactionSets.add(new Tuple2(tset.getTSetControlNum(), st.withoutRelation()));
		setTransactionSetState(tset);

		return errors.build();
	}


	/**
	 * At GE a set still open is reported, GE02 and GE01 are compared with the group's control
	 * number and set count, the group's ack code is assigned, and then the group and all set state
	 * are dropped.
	 */
	private Collection<EDIErrorObject> validateFunctionalGroupEnd(SegmentInfo ge) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();
		if (isValidateFuncGroupOn()) {
			errors.addAll(validateTransactionSetCompleted());
			errors.addAll(validateFunctionalGroupControlNumberMatches(ge));
			errors.addAll(validateFunctionalGroupTransactionSetCount(ge));
		}
		this.assignCodeToFuncGroup(getLastFuncGrpCtrlNum());

		setFunctionalGroupEndState(ge);
		return errors.build();
	}


	/**
	 * A numeric GE01 is stored in the session as NumTranSetIncl for the current group; a
	 * non-numeric value is skipped. The group stack is popped if it is not empty, and every open
	 * set is discarded.
	 */
	private void setFunctionalGroupEndState(SegmentInfo ge) {
		String transactionSetsIncluded = ge.getDataSafe(1);
		if (TextUtil.isIntegralNumeric(transactionSetsIncluded)) {
			getWorkflowSession().updateFGrpInfo("NumTranSetIncl",getLastFuncGrpCtrlNum(),transactionSetsIncluded);
		}
		if (!functionalGroups.empty()) {
			functionalGroups.pop();
		}
		transactionSets.clear();
	}


	/**
	 * The set is popped whether or not the checks pass; an SE with no open set leaves the empty
	 * stack alone.
	 */
	private Collection<EDIErrorObject> validateTransactionSetEnd(SegmentInfo se) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();
		if (isValidateTransSetOn()) {
			errors.addAll(validateTransactionSetSegmentCount(se));
			errors.addAll(validateTransactionSetControlNumberMatches(se));
		}

		if (!transactionSets.isEmpty()) {
			transactionSets.pop();
		}

		return errors.build();
	}


	/**
	 * Returns an empty list, so ISA gets only the generic segment checks.
	 */
	private Collection<EDIErrorObject> validateDocumentStart()
	{
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

		return errors.build();
	}

	/**
	 * Returns an empty list, so IEA gets only the generic segment checks.
	 */
	private Collection<EDIErrorObject> validateDocumentEnd()
	{
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();
		return errors.build();
	}


	/**
	 * Reports UNEXPECTED_SEG only when segment validation is enabled; otherwise the segment passes
	 * silently.
	 */
	private Collection<EDIErrorObject> createUnexptectedSegmentError(SegmentInfo segment)
	{
		EDIErrorObject err;
		if (isSegmentValidateInboundData()) {
			err = segment.createEDIError(EDIErrorCode.UNEXPECTED_SEG, EDIErrorLevel.SEGMENT);
			return ImmutableList.of(err);
		}
		return ImmutableList.of();
	}


	/**
	 * An unexpected IEA closes the group level and an unexpected GE closes the set level, each
	 * reporting a trailer-missing error if something was still open, and neither gets
	 * UNEXPECTED_SEG. Any other unknown segment, or one with no relation, gets the
	 * unexpected-segment error.
	 */
	private Collection<EDIErrorObject> validateUnexpectedSegment(SegmentInfo segment) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

		Relation unexpected = segment.getRelation();

		if (unexpected != null) {
			// An unexpected trailer closes whatever group or set is still open
			if ("IEA".equals(unexpected.get(EDIParser.UNKNOWN_SEGMENT))) { //IEA

				errors.addAll(validateFunctionalGroupCompleted());

				functionalGroups.clear();
			} else if ("GE".equals(unexpected.get(EDIParser.UNKNOWN_SEGMENT))) { //GE

				errors.addAll(validateTransactionSetCompleted());

				transactionSets.clear();
			} else {
				errors.addAll(createUnexptectedSegmentError(segment));
			}
		} else {
			errors.addAll(createUnexptectedSegmentError(segment));
		}
		return errors.build();
	}


	/**
	 * Iterates the segment's elements and sends simple and composite ones to their validate
	 * overload; other ElementInfo types and a null segment add nothing.
	 */
	private Collection<EDIErrorObject> validateElements(SegmentInfo segment) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();
		if(segment!=null){
			for (ElementInfo element : segment) {
				if (element instanceof SimpleElementInfo) {
					errors.addAll(validate((SimpleElementInfo) element));
				} else if (element instanceof CompositeElementInfo) {
					errors.addAll(validate((CompositeElementInfo) element));
				}
			}
		}
		return errors.build();
	}


	/**
	 * Each component goes through the validate overload that matches its type, with the same
	 * element-level checks as a standalone element.
	 */
	private Collection<EDIErrorObject> validateComponents(CompositeElementInfo composite) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

		for (ComponentElementInfo element : composite) {
			errors.addAll(validate(element));
		}

		return errors.build();
	}


	/**
	 * Builds the group record from GS positions 6, 1, 3, 2 and 8. The ack code starts as "A" and
	 * is only changed to "R" by rejectFunctionalGroup.
	 */
	private EDIFGrpInfo createFunctionalGroupInfo(SegmentInfo segment) {
		EDIFGrpInfo fgrpInfo = new EDIFGrpInfo();
		fgrpInfo.setFGrpControlNum(segment.getDataSafe(GS_CONTROL_NUM_ELEMENT));
		fgrpInfo.setIdentCode(segment.getDataSafe(GS_FUNCTIONAL_ID_CODE));
		fgrpInfo.setInboundAppReceiverCode(segment.getDataSafe(3));
		fgrpInfo.setInboundAppSenderCode(segment.getDataSafe(2));
		fgrpInfo.setInboundVersionIDCode(segment.getDataSafe(GS_VERSION_ID_ELEMENT));
		fgrpInfo.setAckCode("A");

		return fgrpInfo;
	}


	/**
	 * Stores the group both in the session map, keyed by control number, and in the session's
	 * EDIErrorContainer; a later GS with the same number replaces the map entry.
	 */
	private void registerFunctionalGroup(EDIFGrpInfo funcGrp) {
		getWorkflowSession().getFGrpInfos().put(funcGrp.getFGrpControlNum(), funcGrp);
		getWorkflowSession().getEdiErrorContainer().addFGrpInfo(getWorkflowSession(), funcGrp);
	}


	/**
	 * The set counter restarts at 0 so GE01 is compared only with the sets of this group.
	 */
	private void setFunctionalGroupState(EDIFGrpInfo funcGrp) {
		this.setLastFuncGrpCtrlNum(funcGrp.getFGrpControlNum());
		this.setLastFuncGrpIdent(funcGrp.getIdentCode());

		this.setFuncGrpTransSetCount(0);
	}


	/**
	 * Looks up the GS01 field's code list in the document repository and returns the description
	 * of the entry equal to lastFuncGrpIdent. It returns null when GS01 is missing, is not a
	 * simple element, has no field, has no matching entry, or when a RepositoryException occurs,
	 * which is swallowed.
	 */
	private String readFuncGrpTSetDescriptor(SegmentInfo gs) {
		ElementInfo gs01Element = gs.getElement(1);//Field 1 of the GS segment
		String descriptor = null;
		try {
			if (	gs01Element	!=	null &&
					gs01Element	instanceof	SimpleElementInfo	&&
					((SimpleElementInfo)gs01Element).getField()	!= null) {
				SimpleElementInfo	gs01 = (SimpleElementInfo)	gs01Element;
				IDocRepFactory	df = DocRepFactory.getEdiFactory();
				String releaseUIDStr = (String)getTemplateHeader().get("EDI_RELEASE_UID");
				String tempReleaseUIDStr = releaseUIDStr != null ? releaseUIDStr.toString() : null;
				// For releases where isSupport5010AndNewer holds, the repository is fetched under
				// "5010", while getCodeList still receives the header's own release id.
				if (isSupport5010AndNewer())
					tempReleaseUIDStr = "5010";

				EDIDocRepAccessor	dr = (EDIDocRepAccessor)df.getDocRepository(tempReleaseUIDStr);
				List<CodeListEntry>	entries = dr.getCodeList(gs01.getField().getCodeListDataElementID(),
						releaseUIDStr,	txnSetId, gs01.getField());
				for	(CodeListEntry cle : entries){
					if	(cle.getValue().equals(lastFuncGrpIdent)){
						descriptor = cle.getDescription();
						break;
					}
				}
			}
		} catch	(RepositoryException e){}

		return descriptor;
	}



	/**
	 * Only a non-null lookup replaces the descriptor; when the lookup fails, the previous group's
	 * descriptor stays in place.
	 */
	private void setTransactionSetDescriptor(SegmentInfo gs) {
		String	descriptor = readFuncGrpTSetDescriptor(gs);
		if (descriptor != null) {
			setLastFuncGrpTSetDescriptor(readFuncGrpTSetDescriptor(gs));
		}
	}


	/**
	 * Valid only when the element at fieldNumber is a simple element whose value passes the code
	 * list; a true result from validateFieldCodeLists counts as a failure, and a missing or
	 * composite element is invalid.
	 */
	private class CodeListValidator extends InternalValidator<SegmentInfo> {

		private final int fieldNumber;

		public CodeListValidator(EDIErrorCode errCode, EDIErrorLevel errLevel, int fieldNumber) {
			super(errCode, errLevel);
			this.fieldNumber = fieldNumber;
		}

		protected int getFieldNumber() {
			return this.fieldNumber;
		}

		@Override
		public boolean isValid(SegmentInfo segment) {
			boolean valid = false;
			ElementInfo element = segment.getElement(this.fieldNumber);
			if (element instanceof SimpleElementInfo) {
				@SuppressWarnings("rawtypes")
				Field field = ((SimpleElementInfo) element).getField();
				valid = !validateFieldCodeLists(field, element.getData());
			}

			return valid;
		}
	}


	private Collection<EDIErrorObject> validateFunctionalGroupSupported(SegmentInfo gs) {
		return new CodeListValidator(EDIErrorCode.FUNCGRP_NOT_SUPPRTD, EDIErrorLevel.FUNCGRP, GS_FUNCTIONAL_ID_CODE).validate(gs);
	}


	private Collection<EDIErrorObject> validateFunctionalGroupVersionSupported(SegmentInfo gs) {
		return new CodeListValidator(EDIErrorCode.FUNCGRP_VER_NOT_SUPPRTD, EDIErrorLevel.FUNCGRP, GS_VERSION_ID_ELEMENT).validate(gs);
	}


	/**
	 * The GS control number must be 1 to 9 characters long and a positive integer by TextUtil. For
	 * example, "1234" passes, while a 10-digit value fails on length alone.
	 */
	private Collection<EDIErrorObject> validateFunctionalGroupControlNumberSyntax(SegmentInfo gs) {
		return new InternalValidator<SegmentInfo>(EDIErrorCode.FUNCGRP_BAD_SYNTX, EDIErrorLevel.FUNCGRP) {
			@Override
			public boolean isValid(SegmentInfo gs) {
				String controlNum = gs.getDataSafe(GS_CONTROL_NUM_ELEMENT);
				boolean isValid = controlNum.length() >= 1 && controlNum.length() <= 9;
				isValid = isValid && TextUtil.isPositiveIntegralNumeric(controlNum);
				return isValid;
			}
		}.validate(gs);
	}

	/**
	 * If the transaction control number is missing or invalid flag the error.
	 * @param st The ST segment holding this transaction control number
	 * @return The errors found for this segment
	 */
	private Collection<EDIErrorObject> validateTransactionSetControlNumberPresentAndValid(SegmentInfo st) {
		// An empty ST02, or one that TextUtil does not accept as a positive integer, gives
		// TRNSET_CNTRL_NUM_MISSING at set level.
		return new InternalValidator<SegmentInfo>(EDIErrorCode.TRNSET_CNTRL_NUM_MISSING, EDIErrorLevel.TRANSSET) {
			@Override
			public boolean isValid(SegmentInfo st) {
				String ctrlNum = st.getDataSafe(ST_CONTROL_NUM_ELEMENT);
				return !ctrlNum.isEmpty() &&
						TextUtil.isPositiveIntegralNumeric(ctrlNum);
			}
		}.validate(st);
	}


	private Collection<EDIErrorObject> validateTransactionSetSupported(SegmentInfo st) {
		// Besides passing the code list, ST01 must be integral numeric by TextUtil, or
		// TRNSET_NOT_SUPPORTED is raised.
		return new CodeListValidator(EDIErrorCode.TRNSET_NOT_SUPPORTED, EDIErrorLevel.TRANSSET, 1) {
			@Override
			public boolean isValid(SegmentInfo segment) {
				return super.isValid(segment) && TextUtil.isIntegralNumeric(segment.getDataSafe(getFieldNumber()));
			}
		}.validate(st);
	}


	private Collection<EDIErrorObject> validateTransactionSetControlNumberMatches(SegmentInfo se) {
		return new InternalValidator<SegmentInfo>(EDIErrorCode.TRNSET_CNTRL_NUM_MISMATCH, EDIErrorLevel.TRANSSET) {
			@Override
			public boolean isValid(SegmentInfo se) {
				// The SE value at position 2 is used as the string and the last ST control number
				// as the pattern of String.matches; for digit-only values this means equality, so
				// SE02 "0001" passes after ST02 "0001".
				return getLastTransSetCtrlNum() != null ? se.getDataSafe(ST_CONTROL_NUM_ELEMENT).matches(getLastTransSetCtrlNum()) : false;
			}
		}.validate(se);
	}


	private Collection<EDIErrorObject> validateTransactionSetSegmentCount(SegmentInfo se) {
		return new InternalValidator<SegmentInfo>(EDIErrorCode.SEG_CNT_MISMATCH, EDIErrorLevel.TRANSSET) {
			@Override
			public boolean isValid(SegmentInfo se) {
				// SE01 must be integral numeric and equal to the SE segment's own running number,
				// which InfoFactory counts from ST through SE inclusive; a non-numeric SE01 is
				// always a mismatch.
				boolean valid = false;
				String strExpected = se.getDataSafe(1);

				if (TextUtil.isIntegralNumeric(strExpected)) {
					int expected = Integer.parseInt(strExpected);
					valid = expected == se.getSegmentCount();
				}

				return valid;
			}
		}.validate(se);
	}


	private Collection<EDIErrorObject> validateFunctionalGroupControlNumberMatches(SegmentInfo ge) {
		return new InternalValidator<SegmentInfo>(EDIErrorCode.FUNCGRP_CNTRL_NUM_MISMATCH, EDIErrorLevel.FUNCGRP) {
			@Override
			public boolean isValid(SegmentInfo se) {
				// GE position 2 is matched against the current group control number; before any GS
				// that number is null, and the check fails.
				return getLastFuncGrpCtrlNum() != null ? se.getDataSafe(2).matches(getLastFuncGrpCtrlNum()) : false;
			}
		}.validate(ge);
	}


	private Collection<EDIErrorObject> validateFunctionalGroupTransactionSetCount(SegmentInfo ge) {
		return new InternalValidator<SegmentInfo>(EDIErrorCode.TRNSET_CNT_MISMATCH, EDIErrorLevel.FUNCGRP) {
			@Override
			public boolean isValid(SegmentInfo ge) {
				// GE01 is compared with funcGrpTransSetCount, which counts every
				// registerTransactionSet call since GS, including those made by
				// rejectTransactionSet for sets it could not find. For example, three ST segments
				// and GE01 "3" pass.
				boolean valid = false;
				String strExpected = ge.getDataSafe(1);

				if (TextUtil.isIntegralNumeric(strExpected)) {
					int expected = Integer.parseInt(strExpected);
					valid = expected == getFuncGrpTransSetCount();
				}

				return valid;
			}
		}.validate(ge);
	}


	private Collection<EDIErrorObject> validateTransactionSetInFunctionalGroup(SegmentInfo st) {
		return new InternalValidator<SegmentInfo>(EDIErrorCode.TRNSET_NOT_IN_FGRP, EDIErrorLevel.TRANSSET)
		{
			@Override
			public boolean isValid(SegmentInfo info)
			{
				boolean not5010 = !isSupport5010AndNewer(); // For prior to 5010, this check does not apply
				// Besides an open group, the GS01 descriptor must contain the ST01 value as a
				// substring; an empty descriptor fails unless ST01 is empty.
				return not5010 || (
						!functionalGroups.isEmpty() && lastFuncGrpTSetDescriptor != null && lastTransSetIdent != null &&
								lastFuncGrpTSetDescriptor.contains(info.getDataSafe(ST_IDENT_ELEMENT)));
			}
		}.validate(st);
	}

	private Collection<EDIErrorObject> validateTransactionSetNumberDuplicate(SegmentInfo st) {
		return new InternalValidator<SegmentInfo>(EDIErrorCode.TRNSET_CNTRL_NUM_DUPE, EDIErrorLevel.TRANSSET)
		{
			@Override
			public boolean isValid(SegmentInfo st)
			{
				boolean valid = false;

				String trnset = st.getDataSafe(ST_CONTROL_NUM_ELEMENT);
				// Checked against the numbers seen earlier in this group; setTransactionSetState
				// adds the current number only after this runs.
				valid = !getTransSetCtrlNums().contains(trnset);

				return valid;
			}
		}.validate(st);
	}


	/**
	 * The set is tied to the group control number that is current when the ST arrives, which is
	 * null before any GS.
	 */
	private EDITSetInfo createTransactionSetInfo(SegmentInfo st) {

		EDITSetInfo tsetInfo = new EDITSetInfo();
		tsetInfo.setFGrpControlNum(getLastFuncGrpCtrlNum());
		tsetInfo.setIdentCode(st.getDataSafe(ST_IDENT_ELEMENT));
		tsetInfo.setTSetControlNum(st.getDataSafe(ST_CONTROL_NUM_ELEMENT));
		tsetInfo.setVersionRelease(st.getDataSafe(ST_VERSION_ELEMENT));
		tsetInfo.setAckCode("A");

		return tsetInfo;
	}


	/**
	 * Also adds the number to transSetCtrlNums; setLastTransSetCtrlNum has already added it, and
	 * the Set ignores the repeat.
	 */
	private void setTransactionSetState(EDITSetInfo tset) {
		this.setLastTransSetCtrlNum(tset.getTSetControlNum());
		this.setLastTransSetIdent(tset.getIdentCode());
		getTransSetCtrlNums().add(tset.getTSetControlNum());
	}


	/**
	 * The key comes from the container, and verifyEnvironment runs before addTSetInfo. Each call
	 * also raises the group's set count, whether it comes from an ST or from rejectTransactionSet.
	 */
	private void registerTransactionSet(EDITSetInfo tsetInfo) {
		EDIErrorContainer theEDIErrorContainer = getWorkflowSession().getEdiErrorContainer();
		String tsetInfoKey = theEDIErrorContainer.createTSetInfoKey(getWorkflowSession(), tsetInfo);
		getWorkflowSession().addTSetInfo(tsetInfoKey, tsetInfo);

		theEDIErrorContainer.verifyEnvironment(getWorkflowSession());
		theEDIErrorContainer.addTSetInfo(getWorkflowSession(), tsetInfo);
		incrementFuncGrpTransSetCount();
	}


	/**
	 * A null or empty value only gets the required check, so an empty optional element never fails
	 * the length checks.
	 */
	private <T extends SimpleElementInfo> Collection<EDIErrorObject> validateElementBasic(T element) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();
		if (element.getData() == null || element.getData().isEmpty()) {
			errors.addAll(validateRequired(element));
		} else {
			errors.addAll(validateMinLength(element));
			errors.addAll(validateMaxLength(element));
		}
		return errors.build();
	}


	/**
	 * A null minimum means no lower bound; for example, a minimum of 2 rejects "A".
	 */
	private <T extends SimpleElementInfo> Collection<EDIErrorObject> validateMinLength(T element) {
		return new InternalValidator<T>(EDIErrorCode.MIN_LENGTH, EDIErrorLevel.ELEMENT) {
			@Override
			public boolean isValid(T element) {
				int length = element.getData() == null ? 0 : element.getData().length();
				Integer minLength = element.getField().getMinimumLength();
				return minLength == null || length >= minLength;
			}
		}.validate(element);
	}


	/**
	 * A null maximum means no upper bound; for example, a maximum of 6 rejects a 7-character value
	 * with MAX_LENGTH.
	 */
	private <T extends SimpleElementInfo> Collection<EDIErrorObject> validateMaxLength(T element) {
		return new InternalValidator<T>(EDIErrorCode.MAX_LENGTH, EDIErrorLevel.ELEMENT) {
			@Override
			public boolean isValid(T element) {
				int length = element.getData() == null ? 0 : element.getData().length();
				Integer maxLength = element.getField().getMaximumLength();
				return maxLength == null || length <= maxLength;
			}
		}.validate(element);
	}


	/**
	 * Before release 5010 every element passes. For a repeating field, a maximum of 0 means
	 * unlimited, and otherwise the repetition must not exceed the maximum. The && inside the
	 * parentheses binds tighter than ||, so ISA11 passes whatever it contains, and any other
	 * element fails when the repetition delimiter is null.
	 */
	private <T extends SimpleElementInfo> Collection<EDIErrorObject> validateElementRepetitionCount(T element) {
		return new InternalValidator<T>(EDIErrorCode.MAX_REPETITION, EDIErrorLevel.ELEMENT) {
			@Override
			public boolean isValid(T info) {
				if (isSupport5010AndNewer()) {

					if (info.getField() != null && info.getField().isRepeatingField()) {
						return (info.getField().getMaxRepetition() > 0 && info.getRepetition() <= info.getField().getMaxRepetition())
								|| info.getField().getMaxRepetition() == 0;

					} else {
						// A non-repeating element must not contain the repetition delimiter, except ISA11 which defines it
						String repetitionDelimiter = getRepetitionDelimiter();
						return info.getRepetition() == 0 && (null != repetitionDelimiter &&
								!info.getData().contains(repetitionDelimiter) || isField(info, "ISA", 11));
					}
				} else {
					return true;
				}
			}
		}.validate(element);
	}


	/**
	 * A repeating composite may repeat up to the record rule's MaxRepetition when that string is a
	 * positive integer, and up to 1 otherwise; a rule of "3" accepts repetition 3 and rejects 4. A
	 * non-repeating composite must have repetition 0.
	 */
	private <T extends CompositeElementInfo> Collection<EDIErrorObject> validateElementRepetitionCount(T element) {
		return new InternalValidator<T>(EDIErrorCode.MAX_REPETITION, EDIErrorLevel.ELEMENT) {
			@Override
			public boolean isValid(T info) {
				boolean valid = true;
				if (info.getFieldGroup() != null && info.getFieldGroup().isRepeatingField()) {
					EditRule recordRule = info.getFieldGroup().getRecordRule();

					int maxRepetitions = 1;
					if (recordRule != null && recordRule.getMaxRepetition() != null && TextUtil.isPositiveIntegralNumeric(recordRule.getMaxRepetition())) {
						maxRepetitions = Integer.parseInt(recordRule.getMaxRepetition());
					}

					valid = info.getRepetition() <= maxRepetitions;
				} else {
					valid = info.getRepetition() == 0;
				}

				return valid;
			}
		}.validate(element);
	}


	/**
	 * Fails only for a required field whose value is null or empty.
	 */
	private <T extends SimpleElementInfo> Collection<EDIErrorObject> validateRequired(T element) {
		return new InternalValidator<T>(EDIErrorCode.REQUIRED, EDIErrorLevel.ELEMENT) {
			@Override
			public boolean isValid(T info) {
				boolean required = info.getField().isRequired();
				boolean hasData = !(info.getData() == null || info.getData().isEmpty());

				return !required || (required && hasData);
			}
		}.validate(element);
	}


	/**
	 * The composite counts as present when its relation is neither null nor the shared
	 * NoDataRelation instance; without a record rule it is not required.
	 */
	private <T extends CompositeElementInfo> Collection<EDIErrorObject> validateRequired(T element) {
		return new InternalValidator<T>(EDIErrorCode.REQUIRED, EDIErrorLevel.ELEMENT) {
			@Override
			public boolean isValid(T info) {
				FieldGroup fg = info.getFieldGroup();
				boolean required = fg.getRecordRule() != null ? fg.getRecordRule().getRequired() : false;
				boolean hasData = info.getRelation() != null && info.getRelation() != NoDataRelation.getInstance();

				return !required || (required && hasData);
			}
		}.validate(element);
	}


	/**
	 * Chooses one range check by the field's range type; an empty value or any other range type
	 * gets none.
	 */
	private <T extends SimpleElementInfo> Collection<EDIErrorObject> validateElementRanges(T element) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();
		if (element.getData() != null && !element.getData().isEmpty()) {
			String rangeType = element.getField().getRangeType();

			if ("NUMERIC".equals(rangeType)) {
				errors.addAll(validateFieldMaxNumericRange(element));
				errors.addAll(validateFieldMinNumericRange(element));
			} else if ("REGULAR_EXPRESSION".equals(rangeType)) {
				errors.addAll(validateFieldRegEx(element));
			} else if ("CONTAINS".equals(rangeType)) {
				errors.addAll(validateCodeLists(element));
			}
		}

		return errors.build();
	}


	/**
	 * The value is converted with GeneralUtil.getDouble and must not exceed the maximum; for
	 * example, a maximum of 100 rejects "150" with RANGE_MAX.
	 */
	private <T extends SimpleElementInfo> Collection<EDIErrorObject> validateFieldMaxNumericRange(T element) {
		return new InternalValidator<T>(EDIErrorCode.RANGE_MAX, EDIErrorLevel.ELEMENT) {
			@Override
			public boolean isValid(T info) {
				Double rangeMax = info.getField().getRangeMaximum();
				return rangeMax == null || (info.getData() != null && GeneralUtil.getDouble(info.getData()) <= rangeMax);
			}
		}.validate(element);
	}


	/**
	 * The value must not be below the minimum; a minimum of 1 rejects "0" with RANGE_MIN.
	 */
	private <T extends SimpleElementInfo> Collection<EDIErrorObject> validateFieldMinNumericRange(T element) {
		return new InternalValidator<T>(EDIErrorCode.RANGE_MIN, EDIErrorLevel.ELEMENT) {
			@Override
			public boolean isValid(T info) {
				Double rangeMin = info.getField().getRangeMinimum();
				return rangeMin == null || (info.getData() != null && GeneralUtil.getDouble(info.getData()) >= rangeMin);
			}
		}.validate(element);
	}


	private <T extends SimpleElementInfo> Collection<EDIErrorObject> validateFieldRegEx(T element) {
		return new InternalValidator<T>(EDIErrorCode.REGULAR_EXPRESSION, EDIErrorLevel.ELEMENT) {
			@Override
			public boolean isValid(T info) {
				// A true result from the inherited validateFieldRegEx counts as a failure.
				return !validateFieldRegEx(info.getField(), info.getData(), getWfItemId());
			}
		}.validate(element);
	}


	private <T extends SimpleElementInfo> Collection<EDIErrorObject> validateCodeLists(T element) {
		return new InternalValidator<T>(EDIErrorCode.INV_CODE_VAL, EDIErrorLevel.ELEMENT) {
			@Override
			public boolean isValid(T info) {
				// Exempt fields from ignoreForCodeListCheck (GS01, GS08, ST01) skip the code list
				// here, because those have their own FUNCGRP or TRANSSET code-list checks.
				boolean valid = ignoreForCodeListCheck(info.getField()) || !validateFieldCodeLists(info.getField(), info.getData());
				valid = valid || getCodeListRepositoryException(); // Suppress the Inv code with a valid repository exception
				if (getCodeListRepositoryException()) {
					// Add this field to the error relation
					getErrorRelation().addErrorField("CONTAINS", info.getField().getRecordType(), info.getField().getMapName(), info.getData());
				}
				return valid;
			}
		}.validate(element);
	}





	/**
	 * Numeric and date checks apply only to non-empty values.
	 */
	private <T extends SimpleElementInfo> Collection<EDIErrorObject>  validateParsedValue(T element) {
		ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();
		if (element.getData() != null && !element.getData().isEmpty()) {
			errors.addAll(validateNumericValue(element));
			errors.addAll(validateDateValue(element));
		}
		return errors.build();
	}


	private <T extends SimpleElementInfo> Collection<EDIErrorObject> validateNumericValue(T element) {
		return new InternalValidator<T>(EDIErrorCode.NUMERIC, EDIErrorLevel.ELEMENT) {
			private boolean isValidInteger(T info) {
				return TextUtil.isIntegralNumeric(info.getData());
			}


			private boolean isValidFloat(T info) {
				return TextUtil.isNumeric(info.getData());
			}


			@Override
			public boolean isValid(T info) {
				// Only fields typed INTEGER or FLOAT are checked here; every other type passes.
				String fieldType = info.getField().getFieldType();
				if (fieldType == "INTEGER") {
					return isValidInteger(info);
				} else if (fieldType == "FLOAT") {
					return isValidFloat(info);
				} else {
					return true;
				}
			}
		}.validate(element);
	}


	/**
	 * Parses DATE fields strictly, after fixPattern fits the pattern to the value's length. When
	 * parsing fails and the pattern has an hour letter, the error code becomes TIME instead of
	 * DATE.
	 */
	private <T extends SimpleElementInfo> Collection<EDIErrorObject> validateDateValue(T element) {
		return new InternalValidator<T>(EDIErrorCode.DATE, EDIErrorLevel.ELEMENT) {

			// Trims the pattern so its length matches the value. With a difference of 2, yyyy
			// becomes yy when there are no seconds or SS; otherwise SS is dropped, or else ss.
			// With a difference of 4, SSSS or ssss is dropped, or else both SS and ss. For
			// example, yyyyMMdd with a 6-character value becomes yyMMdd, and HHmmssSS with a
			// 4-character value becomes HHmm. Any other difference leaves the pattern unchanged,
			// so strict parsing then fails.
			private String fixPattern(T info) {
				String pattern = info.getField().getPattern();
				int lenVal = info.getData().length();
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
					} else if (lenPattern - lenVal == 4) { // drop a four-digit fraction, or both the seconds and the fraction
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
				return pattern;
			}


			@Override
			public boolean isValid(T info) {
				boolean valid = false;
				String fieldType = info.getField().getFieldType();
				if (fieldType == "DATE") {
					SimpleDateFormat sdf = new SimpleDateFormat(fixPattern(info));
					// Non-lenient parsing rejects out-of-range parts such as month 13 instead of
					// rolling them over.
					sdf.setLenient(false);
					try {
						sdf.parse(info.getData());
						valid = true;
					} catch (ParseException e) {
						if (sdf.toPattern().contains("H") || sdf.toPattern().contains("h")) {
							this.setErrCode(EDIErrorCode.TIME);
						}
						valid = false;
					}
				} else {
					valid = true;
				}

				return valid;
			}
		}.validate(element);
	}


	/**
	 * Keeps the record of the previous segment it checked and rejects a segment whose position
	 * number goes backwards in the same loop. Only segments that reach validateSegment with
	 * segment validation on pass through it, so unexpected segments never become lastSegment.
	 */
	private static class SequenceValidator extends InternalValidator<SegmentInfo> {

		private com.norsalor.bridgegate.Record lastSegment = null;

		public SequenceValidator() {
			super(EDIErrorCode.SEG_SEQUENCE, EDIErrorLevel.SEGMENT);
		}


		/**
		 * Only ST, SE and GE always pass; ISA, GS and IEA are compared like any other segment.
		 */
		private boolean isBoundary(SegmentInfo segment) {
			boolean boundary = false;
			if (segment.getRecord() != null) {
				String segmentId = segment.getRecord().getSegmentId();
				boundary = "ST".equals(segmentId) || "SE".equals(segmentId) || "GE".equals(segmentId);
			}
			return boundary;
		}


		/**
		 * The segment is a child of the previous one but its position number is lower.
		 */
		private boolean invalidChild(SegmentInfo segment) {
			return segment.getRecord().isChildOf(lastSegment) && isPositionReset(segment);
		}


		/**
		 * The segment is a sibling of the previous one, its position went back, and it is not at
		 * position "1".
		 */
		private boolean invalidSibling(SegmentInfo segment) {
			List<com.norsalor.bridgegate.Record> siblings = lastSegment.getSiblingList(lastSegment.getRecordType());
			return siblings.contains(segment.getRecord()) && isPositionReset(segment) && !"1".equals(segment.getRecord().getPositionNumber());
		}


		/**
		 * The segment's loop id is not "1", its position went back, and the previous segment does
		 * not belong under it.
		 */
		private boolean invalidLooping(SegmentInfo segment) {
			return !"1".equals(segment.getRecord().getLoopId()) && isPositionReset(segment) && !lastSegment.isChildOf(segment.getRecord());
		}


		private boolean sameLoopId(SegmentInfo segment) {
			String lastLoop = lastSegment.getLoopId();
			String thisLoop = segment.getRecord().getLoopId();
			// Two null loop ids count as the same loop, and loop ids are compared ignoring case.
			return (lastLoop == null && thisLoop == null) || (lastLoop != null && lastLoop.equalsIgnoreCase(thisLoop));
		}


		@Override
		public boolean isValid(SegmentInfo segment) {
			// The first segment and boundary segments pass without comparison. Otherwise a
			// placement problem only counts when both segments share a loop id.
			boolean valid = lastSegment == null;

			valid = valid || isBoundary(segment);

			if (!valid) {
				boolean invalidPlacement = invalidChild(segment);
				invalidPlacement = invalidPlacement || invalidSibling(segment);
				invalidPlacement = invalidPlacement || invalidLooping(segment);
				invalidPlacement = invalidPlacement && sameLoopId(segment);
				valid = !invalidPlacement;
			}

			// The segment is stored whether it passed or not, so the next segment is always
			// compared with this one.
			saveSegment(segment);
			return valid;
		}


		private void saveSegment(SegmentInfo segment) {
			lastSegment = segment.getRecord();
		}


		/**
		 * Both position numbers must be integers; for example, 30 followed by 20 is a reset. When
		 * either is not numeric, the result is false, so the placement checks that need a reset
		 * all pass, and the case is logged at debug level.
		 */
		private boolean isPositionReset(SegmentInfo segment) {
			boolean reset = true;

			String curPosStr = segment.getRecord().getPositionNumber();
			String lastPosStr = lastSegment.getPositionNumber();

			if (TextUtil.isIntegralNumeric(curPosStr) && TextUtil.isIntegralNumeric(lastPosStr)) {
				int curPos = Integer.parseInt(segment.getRecord().getPositionNumber());
				int lastPos = Integer.parseInt(lastSegment.getPositionNumber());
				reset = curPos < lastPos;
			} else {
				reset = false;
				Log.debug(this.getClass(), "Could not get position numbers for sequence test on either " +
						lastSegment.getRecordType() + " or " + segment.getRecord().getRecordType());
			}

			return reset;
		}
	}


	/**
	 * Created once for the validator's lifetime, so its last segment carries over from one set and
	 * group to the next.
	 */
	private SequenceValidator sequenceValidator = null;

	private SequenceValidator getSequenceValidator() {
		if (sequenceValidator == null) {
			sequenceValidator = new SequenceValidator();
		}

		return sequenceValidator;
	}


	private <T extends SegmentInfo> Collection<EDIErrorObject> validateSequence(T segment) {
		return getSequenceValidator().validate(segment);
	}


	private Collection<EDIErrorObject> validateNoGroupSeparator(SimpleElementInfo element) {
		return new InternalValidator<SimpleElementInfo>(EDIErrorCode.MAX_COMPONENTS, EDIErrorLevel.ELEMENT) {

			private boolean isISA16(SimpleElementInfo info) {
				return isField(info, "ISA", 16);
			}


			@Override
			public boolean isValid(SimpleElementInfo info) {
				// The value must not contain the group separator, except ISA16; when the separator
				// is null, the check fails for every element.
				return getGroupDelimiter() != null && (!info.getData().contains(getGroupDelimiter()) || isISA16(info));
			}
		}.validate(element);
	}




	/**
	 * isValid is always true, so the inherited validate never reports; subclasses override
	 * validate to run the record's edit rules on the relation, and getElement maps a rule's field
	 * name to the element an error should point at.
	 */
	private abstract class SituationalRuleValidator<T extends Info> extends InternalValidator<T> {
		private final T item;

		protected T getItem() {
			return this.item;
		}

		@Override
		public boolean isValid(T info) {
			return true;
		}


		protected abstract ElementInfo getElement(String elementName);


		/**
		 * A string counts as data when it is non-empty, and a list when any string or Relation in
		 * it is non-empty; a missing value or any other type counts as empty.
		 */
		private boolean containsField(Relation relation, String fieldName) {
			boolean hasData = false;

			Object data = relation.get(fieldName);
			if (data != null) {
				if (data instanceof String) {
					hasData = !((String) data).isEmpty();
				} else if (data instanceof List) {
					for (Object subData : (List) data) {
						if (subData instanceof String) {
							hasData = hasData || !((String) subData).isEmpty();
						} else if (subData instanceof Relation) {
							hasData = hasData || !((Relation) subData).isEmpty();
						}
					}
				}
			}

			return hasData;
		}


		public SituationalRuleValidator(EDIErrorCode errCode, EDIErrorLevel errLevel, T info) {
			super(errCode, errLevel);
			this.item = info;
		}


		/**
		 * Runs each edit rule of the record by its rule type; rules of any other type are ignored.
		 */
		protected Collection<EDIErrorObject> validateSituationalFieldRules(com.norsalor.bridgegate.Record record, Relation relation) {
			ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

			List<EditRule> ruleList = record.getEditRuleList();

			for (EditRule rule : ruleList) {
				if ("EXCLUSION".equals(rule.getFieldRuleType())) {
					errors.addAll(validateExclusion(rule, record, relation));
				} else if ("CONDITIONAL".equals(rule.getFieldRuleType())) {
					errors.addAll(validateConditional(rule, record, relation));
				} else if ("REQUIRED".equals(rule.getFieldRuleType())) {
					errors.addAll(validateRequired(rule, record, relation));
				} else if ("PAIRING".equals(rule.getFieldRuleType())) {
					errors.addAll(validatePairing(rule, record, relation));
				} else if ("LIST_CONDITIONAL".equals(rule.getFieldRuleType())) {
					errors.addAll(validateListConditional(rule, record, relation));
				}
			}

			return errors.build();
		}


		private Collection<EDIErrorObject> validateExclusion(EditRule rule, com.norsalor.bridgegate.Record record, Relation relation) {
			ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

			List<String> fields = rule.getFieldNameList();
			// If more than one field listed in this rule has a value, mark every field with a value after the first as erroneous

			List<String> fieldsWithValues = new ArrayList<String>();

			// For example, if the first and third of three listed fields have values, only the
			// third gets an EXCLUSION error.
			for (String field : fields) {
				if (containsField(relation, field)) {
					fieldsWithValues.add(field);
				}
			}

			if (fieldsWithValues.size() > 1) {
				for (String field : fieldsWithValues.subList(1, fieldsWithValues.size())) {
					ElementInfo element = getElement(field);
					errors.add(element.createEDIError(EDIErrorCode.EXCLUSION, getErrLevel()));
				}
			}

			return errors.build();
		}


		/**
		 * If the first listed field has data, every other listed field without data gets a
		 * CONDITIONAL error; for example, with three fields where only the first has data, the
		 * second and third are flagged. An empty first field or an empty list gives no errors.
		 */
		private Collection<EDIErrorObject> validateConditional(EditRule rule, com.norsalor.bridgegate.Record record, Relation relation) {
			ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

			List<String> fields = rule.getFieldNameList();
			if (fields.size() > 0) {
				String conditionalField = fields.get(0);
				if (containsField(relation, conditionalField)) {
					for (String fieldName : fields.subList(1, fields.size())) {
						if (!containsField(relation, fieldName)) {
							ElementInfo element = getElement(fieldName);
							errors.add(element.createEDIError(EDIErrorCode.CONDITIONAL, getErrLevel()));
						}
					}
				}
			}

			return errors.build();
		}


		/**
		 * At least one listed field must have data. If none has, every listed field gets a
		 * CONDITIONAL error, and for repeating simple fields the repetition number is cleared so
		 * the error names the field rather than one repetition. An empty list gives no errors.
		 */
		private Collection<EDIErrorObject> validateRequired(EditRule rule, com.norsalor.bridgegate.Record record, Relation relation) {
			ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

			List<String> fields = rule.getFieldNameList();

			boolean found = false;

			for (String fieldName : fields) {
				if (containsField(relation, fieldName)) {
					found = true;
					break;
				}
			}

			if (!found) {
				for (String fieldName : fields) {
					ElementInfo element = getElement(fieldName);
					EDIErrorObject err = element.createEDIError(EDIErrorCode.CONDITIONAL, getErrLevel());
					if (element instanceof SimpleElementInfo && ((SimpleElementInfo) element).getField().isRepeatingField()) {
						err.setRepetitionNum("");
					}
					errors.add(err);
				}
			}

			return errors.build();
		}


		private Collection<EDIErrorObject> validatePairing(EditRule rule, com.norsalor.bridgegate.Record record, Relation relation) {
			ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

			List<String> fields = rule.getFieldNameList();

			// Paired fields either all have no values or all have values.
			// If not, generate an error for each field without a value.

			Set<String> fieldsWithData = new HashSet<String>();

			for (String fieldName : fields) {
				if (containsField(relation, fieldName)) {
					fieldsWithData.add(fieldName);
				}
			}

			// For example, with three paired fields where only one has data, the other two are
			// flagged; with none filled, nothing is reported.
			if (fieldsWithData.size() > 0 && fieldsWithData.size() != fields.size()) {
				for (String fieldName : fields) {
					if (!fieldsWithData.contains(fieldName)) {
						ElementInfo element = getElement(fieldName);
						errors.add(element.createEDIError(EDIErrorCode.CONDITIONAL, getErrLevel()));
					}
				}
			}

			return errors.build();
		}


		/**
		 * If the first listed field has data, at least one of the rest must have data; if none
		 * does, each of the rest gets a CONDITIONAL error.
		 */
		private Collection<EDIErrorObject> validateListConditional(EditRule rule, com.norsalor.bridgegate.Record record, Relation relation) {
			ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();

			List<String> fields = rule.getFieldNameList();

			if (fields.size() > 0) {
				String conditionalField = fields.get(0);

				if (containsField(relation, conditionalField)) {
					boolean found = false;
					for (String fieldName : fields.subList(1, fields.size())) {
						if (containsField(relation, fieldName)) {
							found = true;
							break;
						}
					}

					if (!found) {
						for (String fieldName : fields.subList(1, fields.size())) {
							if (!containsField(relation, fieldName)) {
								ElementInfo element = getElement(fieldName);
								errors.add(element.createEDIError(EDIErrorCode.CONDITIONAL, getErrLevel()));
							}
						}
					}
				}
			}

			return errors.build();
		}
	}



	private Collection<EDIErrorObject> validateSituationalFieldRules(CompositeElementInfo composite) {
		return new SituationalRuleValidator<CompositeElementInfo>(EDIErrorCode.CONDITIONAL, EDIErrorLevel.ELEMENT, composite) {
			@Override
			public Collection<EDIErrorObject> validate(CompositeElementInfo element) {
				return validateSituationalFieldRules(element.getRecord(), element.getRelation());
			}


			@Override
			protected ElementInfo getElement(String elementName) {
				// A composite's lookup returns a list of elements, and an error is pinned to the
				// first one.
				return (ElementInfo) getItem().getElement(elementName).get(0);
			}
		}.validate(composite);
	}


	private Collection<EDIErrorObject> validateSituationalFieldRules(SegmentInfo segment) {
		return new SituationalRuleValidator<SegmentInfo>(EDIErrorCode.CONDITIONAL, EDIErrorLevel.ELEMENT, segment) {
			@Override
			public Collection<EDIErrorObject> validate(SegmentInfo segment) {
				// The rules come from the relation's parsed record, not from the SegmentInfo's own
				// record.
				return validateSituationalFieldRules(segment.getRelation().getParsedRelationRecord(), segment.getRelation());
			}


			@Override
			protected ElementInfo getElement(String elementName) {
				return getItem().getElement(elementName);
			}
		}.validate(segment);
	}


	/**
	 * A record with no loop id, or with the same loop id as its parent, gives MAX_USE, and any
	 * other gives MAX_LOOPS. For example, loop "2000" under parent loop "1000" gives MAX_LOOPS.
	 * The result is passed to EDIErrorCode.valueOf, so it must match an enum constant.
	 */
	private static String getLoopErrorType(com.norsalor.bridgegate.Record record) {
		if (record == null) {
			throw new IllegalArgumentException("Record cannot be null during EDI Validation");
		}

		String loopId = record.getLoopId() != null ? record.getLoopId() : "";
		String parentLoopId = record.getParentRecord() != null ? record.getParentRecord().getLoopId() : "";

		String errType = "MAX_LOOPS";
		if (loopId.isEmpty() || loopId.equals(parentLoopId)) {
			errType = "MAX_USE";
		}
		return errType;
	}


	/**
	 * A SEGMENT error rejects the transaction set, a TRANSSET error rejects both the set and its
	 * group, and a FUNCGRP error rejects the group; errors of any other type change no ack code.
	 */
	public void registerErrors(Collection<EDIErrorObject> errors, SegmentInfo segment) {
		for (EDIErrorObject error : errors) {
			String errorType = error.getValType();

			if ("ELEMENT" == errorType) {
				// element errors do not reject a set or group
			} else if ("SEGMENT" == errorType) {
				rejectTransactionSet(segment, error);
			} else if ("TRANSSET" == errorType) {
				rejectTransactionSet(segment, error);
				rejectFunctionalGroup(error);
			} else if ("FUNCGRP" == errorType) {
				rejectFunctionalGroup(error);
			}
		}
	}


	/**
	 * Finds the group by the error's group control number, creating and registering an entry when
	 * none exists. Only a FUNCGRP error sets ack "R", and only the first one does, so the first
	 * group error's code is kept; a TRANSSET error only makes sure the group exists.
	 */
	private void rejectFunctionalGroup(EDIErrorObject error) {
		EDIFGrpInfo fgInfo = getWorkflowSession().getEdiErrorContainer().getFunctionalGroupInfo(error.getFctGroupCtrlNum());
		if (fgInfo == null)
		{
			fgInfo = new EDIFGrpInfo();
			fgInfo.setFGrpControlNum(error.getFctGroupCtrlNum());
			registerFunctionalGroup(fgInfo);
		}
		if (!"R".equals(fgInfo.getAckCode())
				&& "FUNCGRP" == error.getValType())
		{
			fgInfo.setAckCode("R");
			fgInfo.setErrCode(error.getErrCode());
		}
	}


	/**
	 * Finds the set by group and set control numbers, creating and registering one if needed,
	 * which also raises the group's set count. The && binds tighter than ||: the first rejection
	 * always applies, and later ones only replace an error code of "5" and only with a non-SEGMENT
	 * error. A segment-level rejection records a SEGMENT_ERRS set error once in the container's
	 * set errors and reports it as text.
	 */
	private void rejectTransactionSet(SegmentInfo segment, EDIErrorObject error) {
		EDITSetInfo tsInfo = getWorkflowSession().getEdiErrorContainer().getTransactionSetInfo(error.getFctGroupCtrlNum(), error.getTSetCtrlNum());
		if (tsInfo == null) {
			tsInfo = new EDITSetInfo();
			tsInfo.setFGrpControlNum(error.getFctGroupCtrlNum());
			tsInfo.setTSetControlNum(error.getTSetCtrlNum());

			registerTransactionSet(tsInfo);
		}

		if (!"R".equals(tsInfo.getAckCode())
				|| "5".equals(tsInfo.getErrCode()) && "SEGMENT" != error.getValType()) {
			tsInfo.setAckCode("R");
			if ("SEGMENT" == error.getValType() && segment != null) {
				EDIErrorObject tsError = segment.createEDIError(EDIErrorCode.SEGMENT_ERRS, EDIErrorLevel.TRANSSET);
				tsInfo.setErrCode(tsError.getErrCode());
				Set<EDIErrorObject> tsErrors = getWorkflowSession().getEdiErrorContainer().getEdiTSetErrors();
				if( ( tsErrors != null ) && ( !tsErrors.contains( tsError) ) )
				{
					tsErrors.add( tsError );
					reportEdiErr(tsError);
				}
			} else {
				tsInfo.setErrCode(error.getErrCode());
			}
		}
	}




	/**
	 * verifyEnvironment runs before the session picks the group's acknowledgement code, and the
	 * set-validation flag is passed along.
	 */
	private void assignCodeToFuncGroup(String lastFuncGrpCtrlNum) {
		getWorkflowSession().getEdiErrorContainer().verifyEnvironment(getWorkflowSession());
		getWorkflowSession().assignCodeToFuncGroup(lastFuncGrpCtrlNum,isTrnSetValidateInboundData());
	}

	/**
	 * Adds each error to the error container and the status text, then marks it on the relation.
	 * For ELEMENT errors, the element number is an index into the parsed record's field list,
	 * giving a map name for a Field or a record type otherwise. Any exception, such as a
	 * non-numeric position or element number, is logged and that error's relation marking is
	 * skipped; the other errors still proceed. With a null relation only the container and status
	 * are updated.
	 */
	private void reportErrors(Iterable<EDIErrorObject> errors, Relation relation) {
		for (EDIErrorObject error : errors) {
			addEdiErrToErrorContainer(error);
			addError(error.toString());

			// Labeling error in original Relation
			try {
				if (relation != null) {
					relation.addError(relation.getType(), getErrorRelType(error.getCodeType()), error.getElementNum(), Long.parseLong(error.getSegPos()));
					if (error.getValType().equals("ELEMENT")) {
						int fieldNum = Integer.parseInt(error.getElementNum());
						if (fieldNum < relation.getParsedRelationRecord().getFieldList().size()) {
							TemplateItem item = relation.getParsedRelationRecord().getFieldList().get(fieldNum);
							String mapName = "";
							if (item instanceof Field) {
								mapName = ((Field) item).getMapName();
							} else {
								mapName = ((FieldGroup) item).getRecordType();
							}

							relation.addErrorField(getErrorRelType(error.getCodeType()), relation.getType(), mapName, error.getBadData());
						}
					}
				}
			} catch (Exception e) {
				Log.debug(getClass(), "Could not add error to relation", e);
				Log.info(getClass(), "Could not add error to relation");
			}
		}
	}


	/**
	 * Both numeric range codes map to "RANGE" and the code-list code to "CONTAINS"; any other code
	 * uses its enum name, interned.
	 */
	private String getErrorRelType(EDIErrorCode codeType) {
		switch (codeType) {
		case REQUIRED:
			return "REQUIRED";
		case MIN_LENGTH:
			return "MIN_LENGTH";
		case MAX_LENGTH:
			return "MAX_LENGTH";
		case RANGE_MAX:
			return "RANGE";
		case RANGE_MIN:
			return "RANGE";
		case REGULAR_EXPRESSION:
			return "REGULAR_EXPRESSION";
		case INV_CODE_VAL:
			return "CONTAINS";
		default:
			return codeType.toString().intern();
		}
	}


	/**
	 * A null error is ignored. If the session has no container yet, one is created, checked with
	 * verifyEnvironment and stored before the error is added.
	 */
	public void addEdiErrToErrorContainer(EDIErrorObject ediErr) {
		if (ediErr == null)
			return;


		EDIErrorContainer eec = getWorkflowSession().getEdiErrorContainer();
		if (eec == null) {
			eec = new EDIErrorContainer();
			eec.verifyEnvironment(getWorkflowSession());
			getWorkflowSession().setEdiErrorContainer(eec);
		}

		eec.addError(ediErr);
		//Error encountered
		getWorkflowSession().setEdiErrorsFound(true);
	}


	/**
	 * Unlike addEdiErrToErrorContainer, this only adds the status text and leaves the container
	 * alone.
	 */
	public void reportEdiErr(EDIErrorObject ediErr) {
		if (ediErr == null)
			return;
		addError(ediErr.toString());
	}


	/**
	 * Each call marks the work item with VALIDATION_ERRORS=TRUE and raises the session's error
	 * count by one, so repeated text still counts separately.
	 */
	@Override
	public void addError(String errorString) {
		validationErrorsFound = true;
		//get the StatusContainer for the current item being processed
		getWorkflowSession().getStatusContainer(getWfItemId()).addValidationError(errorString);
		getWorkflowSession().addWfItemVar(getWfItemId(), "VALIDATION_ERRORS",
				"TRUE");
		getWorkflowSession().incrementValidationErrorCount();
	}

	/**
	 * The stored text joins localized key markers with the error, the current record number and
	 * the record description.
	 */
	@Override
	public void addRecordValError(String recordDescr, String errorString) {
		validationErrorsFound = true;
		//get the StatusContainer for the current item being processed
		getWorkflowSession().getStatusContainer(
			getWfItemId()).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") + errorString +
				LocalizedText.encodeKey("_RECORD_NUMBER_") + getRecNum() + LocalizedText.encodeKey("_RECORD_") + recordDescr);
		getWorkflowSession().addWfItemVar(getWfItemId(), "VALIDATION_ERRORS",
				"TRUE");
		getWorkflowSession().incrementValidationErrorCount();

	}

	/** @deprecated Not supported for EDI*/
	@Deprecated
	public String validate(Field field, Date date)
	{
		String retVal = null;

		return retVal;
	}

	/** @deprecated Not supported for EDI*/
	@Deprecated
	public String validate(com.norsalor.bridgegate.Record record, Relation currentRel, boolean clearCounts)
	{
		return null;
	}


	/** Helper method to determine if the ElementInfo's parent segment
	 * is a segment with the given segment code and the field number of the field matches the
	 * given field number
	 */
	private boolean isField(ElementInfo element, String segmentId, int fieldNumber) {
		// False when the element has no parent segment or the parent has no record.
		boolean isit = false;

		SegmentInfo parent = element.getSegment();
		if (parent != null && parent.getRecord() != null && segmentId.equals(parent.getRecord().getSegmentId())) {
			isit = element.getFieldNumber() == fieldNumber;
		}
		return isit;
	}



	/*
	 *  This is assuming the field descr follows a naming convention.
	 */
	private boolean isST01(Field field) {
		// Matches by field number 1 or by a description prefix; the caller guarantees the
		// description is non-null.
		return field.getFieldNumber() == 1 ||
				field.getDescr().startsWith("F01") ||
				field.getDescr().startsWith("ST01");
	}


	/**
	 * Matches GS01 by field number 1 or by a description prefix; used only for GS records through
	 * ignoreForCodeListCheck.
	 */
	private boolean isGS01(Field field) {
		return field.getFieldNumber() == 1 ||
				field.getDescr().startsWith("F01") ||
				field.getDescr().startsWith("GS01");
	}


	/**
	 * Matches GS08 by field number 8 or by a description prefix.
	 */
	private boolean isGS08(Field field) {
		return field.getFieldNumber() == 8 ||
				field.getDescr().startsWith("F08") ||
				field.getDescr().startsWith("GS08");
	}

	/** @deprecated Not supported for EDI*/
	@Deprecated
	public String validateRecords(com.norsalor.bridgegate.Record record, Relation relation, boolean parentExists)
	{
		return null;
	}

	/**
	 * Created on first use, so callers always get a Relation to add error fields to.
	 */
	public Relation getErrorRelation()
	{
		if (errorRelation == null)
			errorRelation = new Relation();
		return errorRelation;
	}

	public void setErrorRelation(Relation errorRelation)
	{
		this.errorRelation = errorRelation;
	}


	/**
	 * Read from the TranslatorInfo's template header, not the inbound template's; null when either
	 * is missing.
	 */
	private String getRepetitionDelimiter() {
		if (getTranslatorInfo() != null && getTranslatorInfo().getTemplateHeader() != null) {
			return (String) getTranslatorInfo().getTemplateHeader().get("REPETITION_DELIMITER");
		}
		return null;
	}


	private String getGroupDelimiter() {
		if (getTranslatorInfo() != null && getTranslatorInfo().getTemplateHeader() != null) {
			return (String) getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR");
		}
		return null;
	}

	/**
	 * A null number is stored back as "", so callers never see null from this getter.
	 */
	public String getLastTransSetCtrlNum()
	{
		if (lastTransSetCtrlNum==null) lastTransSetCtrlNum="";
		return lastTransSetCtrlNum;
	}

	/**
	 * A non-null number is also added to transSetCtrlNums, which the duplicate check reads.
	 */
	public void setLastTransSetCtrlNum(String lastTransSetCtrlNum)
	{
		this.lastTransSetCtrlNum = lastTransSetCtrlNum;
		if (lastTransSetCtrlNum!=null)
			getTransSetCtrlNums().add(lastTransSetCtrlNum);
	}


	/**
	 * Created on first use so the duplicate check and the GE reset can always use it.
	 */
	public Set<String> getTransSetCtrlNums(){
		if (transSetCtrlNums==null) {
			transSetCtrlNums= new HashSet<String>();

		}
		return transSetCtrlNums;

	}
	public String getLastFuncGrpCtrlNum()
	{
		return lastFuncGrpCtrlNum;
	}

	public void setLastFuncGrpCtrlNum(String fgCntrNumber)
	{
		this.lastFuncGrpCtrlNum = fgCntrNumber;
	}

	public com.norsalor.bridgegate.Record getLastRecord()
	{
		return lastRecord;
	}

	public void setLastRecord(com.norsalor.bridgegate.Record lastRecord)
	{
		this.lastRecord = lastRecord;
	}

	public long getTransSetTotalSegmentCount()
	{
		return transSetTotalSegmentCount;
	}

	public void setTransSetTotalSegmentCount(long count)
	{
		transSetTotalSegmentCount = count;
	}

	public void incrementTransSetTotalSegmentCount()
	{
		transSetTotalSegmentCount++;
	}


	/**
	 * Splits raw segment text on the template DELIMITER after cutting it at the first
	 * LINEDELIMITER. Position 1 is the segment tag and position n the (n-1)th element, so "AB*X*Y"
	 * with "*" gives "AB", "X" and "Y" for positions 1 to 3, and null for position 4. Empty or
	 * null text gives null.
	 */
	public String getValue(String aRecord, int position )
	{
		String retStr = null;

		if (aRecord!=null && aRecord.length()>0)
		{
			//Get template parts
			String delimiter = (String)getTemplateHeader().get("DELIMITER");
			String lineDelimiter = (String)getTemplateHeader().get("LINEDELIMITER");

			//Trim record
			int linePos = aRecord.indexOf(lineDelimiter);
			if (linePos>0)
				aRecord=aRecord.substring(0,linePos);

			//Loop to the field position we want
			int i;
			int startPos = 0;
			int end=0;

			if (position>1)
			{
				//Find the specified field
				for (i=1;i<position && startPos>=0;i++)
				{
					// Searching from startPos+1 skips a delimiter at index 0; once a search fails,
					// startPos stays -1 and the result is null.
					startPos = aRecord.indexOf(delimiter,startPos+1);
				}
				//point past delimiter
				if (startPos>0)
					startPos++; //move to character past delimiter
			}

			if (startPos>=0)
			{
				end = aRecord.indexOf(delimiter,startPos);
				if (end>=0)
					retStr = aRecord.substring(startPos,end);
				else
					retStr = aRecord.substring(startPos);
			}
		}

		return retStr;
	}


	public long getFuncGrpTransSetCount() {
		return funcGrpTransSetCount;
	}


	public void setLastTransSetIdent(String ident) {
		this.lastTransSetIdent = ident;
	}


	public String getLastTransSetIdent() {
		if (this.lastTransSetIdent == null)
			lastTransSetIdent = "";

		return this.lastTransSetIdent;
	}


	public void setFuncGrpTransSetCount(long funcGrpTransSetCount){
		this.funcGrpTransSetCount = funcGrpTransSetCount;

	}

	/**
	 * Only registerTransactionSet calls this, so the count includes sets created by
	 * rejectTransactionSet.
	 */
	private void incrementFuncGrpTransSetCount(){
		this.funcGrpTransSetCount += 1;

	}

	public boolean isTrnSetValidateInboundData()
	{
		return trnSetValidateInboundData;
	}

	public void setTrnSetValidateInboundData(boolean inBool)
	{
		trnSetValidateInboundData = inBool;
	}


	public void setSuppresEDIExcessElements (boolean inBool)
	{
		suppresEDIExcessElements = inBool;

	}


	public boolean isSuppressEDIExcessElements()
	{
		return suppresEDIExcessElements;
	}


	public boolean isFuncGrpValidateInboundData()
	{
		return funcGrpValidateInboundData;
	}

	public void setFuncGrpValidateInboundData(boolean inBool)
	{
		funcGrpValidateInboundData  = inBool;
	}

	public boolean isSegmentValidateInboundData()
	{
		return segmentValidateInboundData;
	}

	public void setSegmentValidateInboundData(boolean inBool)
	{
		segmentValidateInboundData = inBool;
	}

	public boolean isElementValidateInboundData()
	{
		return elementValidateInboundData;
	}

	public void setElementValidateInboundData(boolean inBool)
	{
		elementValidateInboundData = inBool;
	}

	public void setLastFuncGrpIdent(String ident){
		this.lastFuncGrpIdent = ident;
	}

	public String getLastFuncGrpIdent(){
		return lastFuncGrpIdent;
	}


	public long getTransSetIdealSegCount()
	{
		return transSetIdealSegCount;
	}


	public void setTransSetIdealSegCount(long count)
	{
		transSetIdealSegCount = count;
	}

	/**
	 * Reads the cached flags from initTranslatorInfo; any level other than these four is never
	 * validated.
	 */
	public boolean isValidateLevel(EDIErrorLevel level) {
		boolean validate = false;

		switch (level) {
		case ELEMENT:
			validate = isElementValidateInboundData();
			break;
		case SEGMENT:
			validate = isSegmentValidateInboundData();
			break;
		case FUNCGRP:
			validate = isFuncGrpValidateInboundData();
			break;
		case TRANSSET:
			validate = isTrnSetValidateInboundData();
			break;
		default:
			break;
		}

		return validate;
	}




	/**
	 * Reports a trailer-missing error when the given stack still holds an open entry and the
	 * level's cached flag is on. The error is anchored to the stored opening segment on top of the
	 * stack; the item passed to validate is ignored.
	 */
	private class CompletionValidator extends InternalValidator<SegmentInfo> {

		private Stack<Tuple2<String, SegmentInfo>> stack;

		public CompletionValidator(EDIErrorCode code, EDIErrorLevel level, Stack<Tuple2<String, SegmentInfo>> stack) {
			super(code, level);
			this.stack = stack;
		}


		@Override
		public boolean isValid(SegmentInfo info) {
			return stack.isEmpty();
		}


		@Override
		public Collection<EDIErrorObject> validate(SegmentInfo element) {
			ImmutableList.Builder<EDIErrorObject> errors = ImmutableList.builder();
			if (isValidateLevel(getErrLevel()) && !isValid(element)) {
				//Just report the closest unfinished element
				Tuple2<String, SegmentInfo> st = stack.peek();
				errors.add(st.getSecond().createEDIError(getErrCode(), getErrLevel()));
			}
			return errors.build();
		}


		public Collection<EDIErrorObject> validate() {
			return validate(null);
		}
	}


	/**
	 * If a set or group is still open, both completion checks run and their errors go to the
	 * session without a relation. They are then registered against the innermost open set's
	 * segment, or the group's if no set is open. The group acknowledgement code is assigned
	 * whether or not anything was open.
	 */
	@Override
	public void close() {
		ImmutableSet.Builder<EDIErrorObject> errors = ImmutableSet.builder();
		if (!transactionSets.isEmpty() || !functionalGroups.isEmpty()) {
			errors.addAll(validateTransactionSetCompleted());
			errors.addAll(validateFunctionalGroupCompleted());
			SegmentInfo segment = null;

			if (!transactionSets.isEmpty()) {
				segment = transactionSets.pop().getSecond();
			} else {
				segment = functionalGroups.pop().getSecond();
			}

			reportErrors(errors.build(),null);
			registerErrors(errors.build(), segment);
		}

		assignCodeToFuncGroup(getLastFuncGrpCtrlNum());
	}


	private Collection<EDIErrorObject> validateFunctionalGroupCompleted() {
		return new CompletionValidator(EDIErrorCode.FUNCGRP_TRAILER_MISSING,
				EDIErrorLevel.FUNCGRP,
				functionalGroups).validate();
	}


	private Collection<EDIErrorObject> validateTransactionSetCompleted() {
		return new CompletionValidator(EDIErrorCode.TRNSET_TRAILER_MISSING,
				EDIErrorLevel.TRANSSET,
				transactionSets).validate();
	}


	/**
	 * GS01, GS08 and ST01 are exempt from the element code-list check; a field without a record
	 * type or description is never exempt.
	 */
	private boolean ignoreForCodeListCheck(Field field) {
		boolean retVal = false;
		if (field != null && field.getRecordType() != null && field.getDescr() != null) {
			if (field.getRecordType().startsWith("GS")) {
				retVal = isGS01(field) || isGS08(field);
			} else if (field.getRecordType().startsWith("ST")) {
				retVal = isST01(field);
			}
		}
		return retVal;
	}

	@Override
	public boolean validate(Relation relation, boolean isMasterRelation) {
		// The master relation is treated as the end of the data and closes every open segment; any
		// other relation is one segment to check.
		return isMasterRelation ? closeRelation(relation) : validate(relation);
	}


	/**
	 * Returns true when errors were found, not when the segment is valid. The ImmutableSet drops
	 * equal errors before reporting.
	 */
	@Override
	public boolean validate(Relation relation) {
		ImmutableSet.Builder<EDIErrorObject> errors = ImmutableSet.builder();
		errors.addAll(validate(infoFactory.getInfo(relation)));
		reportErrors(errors.build(), relation);
		return !errors.build().isEmpty();
	}


	/**
	 * Pops processPath until the predicate matches, keeps the rest, and makes the new segment a
	 * child of the new top before pushing it. The popped segments then get their child rules
	 * checked, and every open segment, the new one included, grows by one, so a segment's size
	 * counts itself plus everything processed beneath it. A null segment does nothing.
	 */
	private Collection<EDIErrorObject> validateProcessed(final SegmentInfo segment, Predicate<? super SegmentInfo> stopPredicate) {
		ImmutableList.Builder<EDIErrorObject> builder = ImmutableList.builder();

		if (segment != null) {
			Tuple2<Stack<SegmentInfo>, Stack<SegmentInfo>> results = CollectionUtil.popUntil(processPath, stopPredicate);
			processPath = results.getFirst();

			SegmentInfo info = segment.withoutRelation();
			if (!processPath.isEmpty()) {
				processPath.peek().registerChild(info);
			}
			processPath.add(info);

			while (!results.getSecond().isEmpty()) {
				builder.addAll(validateChildRules(results.getSecond().pop()));
			}
			for (SegmentInfo seg : processPath) {
				seg.incrementSize();
			}
		}

		return builder.build();
	}


	private Collection<EDIErrorObject> validateProcessed(final SegmentInfo segment) {
		return validateProcessed(segment, new Predicate<SegmentInfo>() {
			@Override
			public boolean apply(SegmentInfo input) {
				// Stops at an entry without a record or at the new segment's parent by record
				// type, so siblings and their subtrees are popped and closed.
				return input.getRecord() == null || (segment.getRecord() != null &&
						input.getRecord().getRecordType().equals(segment.getRecord().getParentRecord().getRecordType()));
			}
		});
	}


	/**
	 * Pops the whole path, because the predicate never matches, so every open segment gets its
	 * child rules checked, and reports the errors on the relation chosen by getValidationRelation.
	 */
	public boolean closeRelation(Relation relation) {
		Relation trueRelation = getValidationRelation(relation);
		SegmentInfo last = processPath.isEmpty() ? null : processPath.peek();
		Collection<EDIErrorObject> errors = validateProcessed(last, Functions.alwaysFalse());
		reportErrors(errors, trueRelation);
		return !errors.isEmpty();
	}


	private Relation getValidationRelation(final Relation relation) {
		// Index 0 of the Stack is its bottom, the outermost segment; the master relation's child
		// of that record type is used, or the master relation itself when the path is empty.
		Option<com.norsalor.bridgegate.Record> targetRecord = processPath.isEmpty() ? None.<com.norsalor.bridgegate.Record>of() : Some.of(processPath.get(0).getRecord());
		return targetRecord.map(new Function<com.norsalor.bridgegate.Record, Relation>() {
			@Override
			public Relation apply(com.norsalor.bridgegate.Record input) {
				return relation.getChildByTypeEager(input.getRecordType());
			}
		}).getOrElse(relation);
	}


	/**
	 * For each child record in the template, this checks that required children appeared and that
	 * loops did not exceed their limit. It tracks where a missing child would have been: it starts
	 * after the parent's own number and moves past the last instance of each child. For example, a
	 * parent at 5 with a missing required child gives position 6; if the next child's last
	 * instance is at 6 with size 3, the position becomes 9.
	 */
	private Collection<EDIErrorObject> validateChildRules(SegmentInfo info) {
		com.norsalor.bridgegate.Record parent = info.getRecord();
		List<EDIErrorObject> errors = new ArrayList<EDIErrorObject>();

		int expectedPosition = info.getSegmentCount() + 1;

		if (isSegmentValidateInboundData() && parent != null) {
			for (TemplateItem item : parent.getRecordList()) {
				if (item instanceof com.norsalor.bridgegate.Record) {
					com.norsalor.bridgegate.Record child = (com.norsalor.bridgegate.Record) item;

					List<SegmentInfo> children = info.getChildren(child);
					errors.addAll(validateRequired(info,child, children, expectedPosition));

					if (!headerSegments.contains(child.getSegmentId())) {
						errors.addAll(validateMaxLoops(child, children));
					}


					for (SegmentInfo last : CollectionUtil.last(children)) {
						expectedPosition = last.getSegmentCount() + last.getSize();
					}
				}

			}
		}

		// A closed ST whose template contains SE while a set is still open means the SE never
		// came, so the trailer error is reported and the set is dropped.
		if (isValidateTransSetOn() && "ST".equals(parent.getSegmentId()) && hasAsChild(parent, "SE") && !transactionSets.isEmpty()) {
			errors.addAll(validateTransactionSetCompleted());
			if (!transactionSets.isEmpty()) {
				transactionSets.pop();
			}
		}

		// The same applies to a closed GS whose template contains GE while its group is still
		// open.
		if (isValidateFuncGroupOn() && "GS".equals(parent.getSegmentId()) && hasAsChild(parent, "GE") && !functionalGroups.isEmpty()) {
			errors.addAll(validateFunctionalGroupCompleted());
			if (!functionalGroups.isEmpty()) {
				functionalGroups.pop();
			}
		}

		registerErrors(errors, info);
		return errors;
	}


	/**
	 * The error is created from the parent but carries the missing child's segment id, its loop id
	 * and the expected position.
	 */
	private Collection<EDIErrorObject> validateRequired(
			SegmentInfo parent,
			com.norsalor.bridgegate.Record child,
			List<SegmentInfo> children,
			int expectedPosition) {
		List<EDIErrorObject> errors = new ArrayList<EDIErrorObject>();

		EditRule rule = child.getRecordRule();
		if (rule != null && rule.getRequired() && children.isEmpty()) {
			EDIErrorObject error = parent.createEDIError(EDIErrorCode.REQUIRED, EDIErrorLevel.SEGMENT);
			error.setSegId(child.getSegmentId());
			error.setLoopId(child.getLoopId());
			error.setSegPos(Integer.toString(expectedPosition));
			errors.add(error);
		}

		return errors;
	}


	/**
	 * Reports the first extra instance and, when there are several, the last one. For example, a
	 * limit of 2 with 5 instances flags the 3rd and 5th.
	 */
	private Collection<EDIErrorObject> validateMaxLoops(com.norsalor.bridgegate.Record child, List<SegmentInfo> children) {
		List<EDIErrorObject> errors = new ArrayList<EDIErrorObject>();

		EditRule rule = child.getRecordRule();
		if (rule != null && rule.getMaxLoops() > 0 && children.size() > rule.getMaxLoops()) {
			List<SegmentInfo> extra = children.subList(rule.getMaxLoops(), children.size());

			SegmentInfo badSeg = extra.get(0);
			EDIErrorObject err =  badSeg.createEDIError(EDIErrorCode.valueOf(getLoopErrorType(child)), EDIErrorLevel.SEGMENT);
			err.setSegPos(badSeg.getSegmentCount());
			errors.add(err);

			if (extra.size() > 1) {
				badSeg = extra.get(extra.size() - 1);
				err = badSeg.createEDIError(EDIErrorCode.valueOf(getLoopErrorType(child)), EDIErrorLevel.SEGMENT);
				err.setSegPos(badSeg.getSegmentCount());
				errors.add(err);
			}
		}

		return errors;
	}


	/**
	 * Looks only at the parent's template record list, not at the segments actually received.
	 */
	private boolean hasAsChild(com.norsalor.bridgegate.Record parent, final String childSegmentId) {
		return CollectionUtil.contains(parent.getRecordList(), new Predicate<com.norsalor.bridgegate.Record>() {
			@Override
			public boolean apply(com.norsalor.bridgegate.Record input) {
				return childSegmentId.equals(input.getSegmentId());
			}
		});
	}



	/**
	 * True when there is no TranslatorInfo; otherwise the translator's current flag, read directly
	 * rather than from the cached field.
	 */
	public boolean isValidateSegmentOn() {
		boolean result = true;

		if (getTranslatorInfo() != null) {
			if (!getTranslatorInfo().isSegmentValidateInboundData()) {
				result = false;
			}
		}

		return result;
	}


	public boolean isValidateElementOn() {
		boolean result = true;

		if (getTranslatorInfo() != null) {
			if (!getTranslatorInfo().isElementValidateInboundData()) {
				result = false;
			}
		}

		return result;
	}


	public boolean isValidateTransSetOn() {
		boolean result = true;

		if (getTranslatorInfo() != null) {
			if (!getTranslatorInfo().isTransactionSetValidateInboundData()) {
				result = false;
			}
		}

		return result;
	}

	public boolean isValidateFuncGroupOn() {
		boolean result = true;

		if (getTranslatorInfo() != null) {
			if (!getTranslatorInfo().isFunctionalGroupValidateInboundData()) {
				result = false;
			}
		}

		return result;
	}




	public String getLastFuncGrpTSetDescriptor(){
		if (this.lastFuncGrpTSetDescriptor == null)
			this.lastFuncGrpTSetDescriptor = "";

		return this.lastFuncGrpTSetDescriptor;
	}

	public void setLastFuncGrpTSetDescriptor(String lastFuncGrpTSetDescriptor) {
		this.lastFuncGrpTSetDescriptor = lastFuncGrpTSetDescriptor;
	}


	/**
	 * Tries EDI_RELEASE_UID, then FILETYPE_VERSION, then EDI_RELEASE_VERSION, and falls back to ""
	 * when none is set.
	 */
	private String getEDIRelease(Map templateHeader) {
		if (templateHeader == null) {
			throw new IllegalArgumentException("Template header is null");
		}

		String releaseUIDStr = (String)templateHeader.get("EDI_RELEASE_UID");
		if (releaseUIDStr == null) {
			releaseUIDStr = (String)templateHeader.get("FILETYPE_VERSION");
			if (releaseUIDStr == null)
				releaseUIDStr = (String)templateHeader.get("EDI_RELEASE_VERSION");
		}
		if (releaseUIDStr == null) {
			releaseUIDStr = "";
		}
		return releaseUIDStr;
	}

	public String getEdiReleaseVersion() {
		if (this.ediReleaseVersion == null) {
			this.ediReleaseVersion = "";
		}
		return ediReleaseVersion;
	}

	public void setEdiReleaseVersion(String ediReleaseVersion) {
		this.ediReleaseVersion = ediReleaseVersion;
	}

	@Override
	public boolean foundValidationErrors() {
		return validationErrorsFound;
	}


	/**
	 * Delegates the release test on the stored release string to EDIUtils.
	 */
	public boolean isSupport5010AndNewer() {
		return EDIUtils.isSupport5010AndNewer(getEdiReleaseVersion());
	}


	public boolean reportElementError( Field field )
	{
		Log.warn( this.getClass(), "This method is not implemented");
		return false;
	}

	/** @deprecated Not supported for EDI*/
	@Deprecated
	public String validate(Field field, String value)
	{
		Log.warn( this.getClass(), "This method is not implemented");
		return "";
	}

	/** @deprecated Not supported for EDI*/
	@Deprecated
	public String validate(FieldGroup fieldgroup, String value) {
		Log.warn( this.getClass(), "This method is not implemented");
		return "";
	}




	/** @deprecated Not supported for EDI*/
	@Deprecated
	public String validateFieldBasic(Field field, String value)
	{
		Log.warn( this.getClass(), "This method is not implemented");
		return "";
	}




	/** @deprecated Not supported for EDI*/
	@Deprecated
	public String validateFieldRanges(Field field, String value)
	{
		Log.warn( this.getClass(), "This method is not implemented");
		return "";
	}




	/** @deprecated Not supported for EDI*/
	@Deprecated
	public boolean addErrors(Field field, java.util.ArrayList errorList, String badVal)
	{
		Log.warn( this.getClass(), "This method is not implemented");
		return true;
	}



	/** @deprecated Not supported for EDI*/
	@Deprecated
	public com.norsalor.bridgegate.Record nestRecords(com.norsalor.bridgegate.Record childRecord, java.util.HashMap body) {
		Log.warn( this.getClass(), "This method is not implemented");
		return null;
	}

	/** @deprecated Not supported for EDI*/
	@Deprecated
	public String validateRecords(java.util.HashMap body)
	{
		Log.warn( this.getClass(), "This method is not implemented");
		return "";
	}





	/** @deprecated Not supported for EDI*/
	@Deprecated
	public String validateRecords(com.norsalor.bridgegate.Record record)
	{
		Log.warn( this.getClass(), "This method is not implemented");
		return "";
	}


	public EDIErrorObject createEDIError( ArrayList errorList, String segNotInTrnset, String segment, Object object )
	{
		Log.warn( this.getClass(), "This method is not implemented");
		return new EDIErrorObject();
	}

	/** @deprecated Not supported for EDI*/
	@Deprecated
	public void validateElementForTransSet( Field field, String value )
	{
		Log.warn( this.getClass(), "This method is not implemented");
	}

	/** @deprecated Not supported for EDI*/
	@Deprecated
	public void validateElementForFuncGrp( Field field, String value )
	{
		Log.warn( this.getClass(), "This method is not implemented");
	}

	public void fillEdiError( EDIErrorObject ediErr, String value, com.norsalor.bridgegate.Record curRec, String elementID, String valueOf )
	{
		Log.warn( this.getClass(), "This method is not implemented");
	}

	/** @deprecated Not supported for EDI*/
	@Deprecated
	public void incrementCountMap( HashMap countMap, String key )
	{
		Log.warn( this.getClass(), "This method is not implemented");
	}
}
