/*
 * Writes one outbound document by walking an output template's loops over a tree of inbound
 * Relation objects, formatting values with a DataFormatter and passing them to an
 * OutDataAggregator, which builds and sends the output. processLoop recurses through the loops,
 * driving each one from a relation iterator, a variable collection, an open custom DB result set,
 * a repeat count or a single pass, and calls processFieldList to dispatch each item by its type.
 * getDataObjectFromRelation resolves values by record type. Counters, delimiters and open result
 * sets are instance fields kept between calls, and init reads wfSession, templateHeader and obfp,
 * so those must be set first.
 */
package com.norsalor.bridgegate;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.accountMgt.TradingPartnerInfo;
import com.norsalor.bridgegate.aggregator.OutDataAggregator;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.db.TradingPartnerPersister;
import com.norsalor.bridgegate.events.WFSessionEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.exception.UnsupportedException;
import com.norsalor.bridgegate.function.Function0;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.reports.DocumentReport;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.validation.OutboundValidatorFactory;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.sort.LoopSortValue;
import java.io.PrintWriter;
import java.io.StringWriter;
import com.norsalor.bridgegate.datatypes.EDIDataType;
import com.norsalor.bridgegate.sort.SortKey;
import com.norsalor.bridgegate.plugin.Plugin;
import java.util.List;
import com.google.common.collect.Lists;
import com.norsalor.util.CollectionUtil;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.workflow.ElseItemList;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.util.GeneralUtil;
import com.norsalor.bridgegate.util.RelationUtil;
import java.util.Arrays;
import java.io.File;
import java.util.Calendar;
import java.util.UUID;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.datatypes.JSONDataType;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.db.TrackingReportsPersister;
import com.norsalor.bridgegate.aggregator.XMLOutDataAggregator;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.Collections;
import org.apache.commons.beanutils.BeanComparator;

/**
 * The suppressed warnings cover the raw HashMap and ArrayList casts used throughout, mainly when
 * reading template header entries and loop item lists whose element types are only known at
 * runtime.
 */
@SuppressWarnings({"unchecked", "rawtypes", "serial", "deprecation"})
public class OutboundLoopProcessor {
	
	// Add a flag to turn on/off the large file memory optimization
	private boolean largeTranslateOption = false;
	// loops whose relations may be cleared once processed
	private LoopInfoMap loopInfoForClearingRelationContainer;
	// Highest inbound record number seen so far. assignMaxRecordNumber only moves it upward and
	// copies it to obfp, so an outer relation with a lower number revisited later does not lower
	// the reported progress.
	private long maxRecNumberProcessed = 0;

	// Counts relation maps emptied under the large-translate option. clearRelation also uses it to
	// throttle trace output to every hundredth clear; for example, the count going from 99 to 100
	// logs once.
	long clearRelCount = 0;
	// Set when a database-typed inner relation has been emptied immediately after processing in
	// the repeating-loop branch of processLoopInternal.
	boolean emptyingInnerRel = false;
	// string identifier for type of record looped over
	String loopType;
	// Copied from the FILETYPE template header entry. It decides whether relations may be cleared
	// (never for "XML") and whether output is sent after each relation under the large-translate
	// option ("DATABASE").
	String fileType;
	// Output data type. setTemplateHeader sets it only while it is still null, and
	// processLoopInternal puts it back on the aggregator after every loop because a STATIC loop
	// switches the aggregator to CSV.
	IDataType dataType;
	// Section label passed to debug breakpoints. updateOutboundJSONWithData also uses it to pick
	// the JSON section to update: "header" and "trailer" select those sections, and any other
	// value leaves the body selected.
	String relationDebugType = "body"; 

	// The delimiter fields are filled from the template header by setDelimiters or
	// setTemplateHeader, and a missing entry becomes an empty string, so appends and
	// trailing-character removals later never receive null.
	String fieldDelimiter;
	String repeatFieldDelimiter;
	String subcompDelimiter;
	String compSeparator;
	String recordDelimiter;
	String escapeCharacter;
	// Identifier of the delimiter set currently loaded for HL7 output with several MSH segments.
	// checkDelimitersForHL7MultiMSH compares each relation's set ID against it and reloads the
	// delimiters only when the ID changes.
	private String activeDelimiterSetID = "";

	// Template header entries keyed by names such as DELIMITER, FILETYPE, SUBSTITUTEMAP and
	// FIELDTYPE. Most behaviour flags of this processor are read from here.
	HashMap<String, Object> templateHeader;
	// Master variable map
	HashMap<String, Variable> masterVariableMap;
	// Maps a loop description to a one-element int array, so incrementLoopCounter can bump the
	// count in place without replacing the map entry. LOOP_COUNT lookups read it, and EDI IEA and
	// GE loops clear it.
	HashMap<String, int[]> loopCounterMap = new HashMap<String, int[]>();
	// Substitution lists keyed by record type plus map name, with INTERNAL_ALL standing for any
	// record type or any map name; processNonConstantField merges the matching lists.
	HashMap<?,?> substituteMap;
	// Relation the processor was built with; initTradingPartnerInfo resolves the trading partner
	// key fields against it.
	Relation relation;

	// Name set by the caller through setOutboundName and returned by getOutboundName.
	private String outboundName = "";
	// The status container
	private StatusContainer statusContainer =null;
	// Field type entries taken from the FIELDTYPE template header entry.
	public HashMap fieldTypeMap = null;
	// the current outbound data aggregator
	private OutDataAggregator dataAggregator = null;
	// reference to the translation workflow session object
	// private Variables
	private WFSession wfSession;
	
	// Outputs of plugins and custom DB fields keyed by map name. The SEQUENCE, CUSTOM_DB_FIELD and
	// PLUGIN record types read it, and fetchFromInboundField uses it as its final fallback.
	private HashMap<String, Object> pluginDataMap = new HashMap<String, Object>();
	// keep reference to open db result sets so they may be closed on exit
	private HashMap<String, CustomDBField> customDBResultSets = new HashMap<String, CustomDBField>();
	// Shared formatter. init creates it; processLoopInternal creates one lazily if init was
	// skipped and attaches the status container if the formatter has none.
	private DataFormatter formatter= null;
	// Instance number of the loop being processed, copied from loop.getLoopCount() after each
	// increment. Conditions receive it as their record number, and CURRENT repetition lookups fall
	// back to loopCount - 1 as a zero-based index.
	private long loopCount = 0;
	// The three counters hold -1 while inactive. CURRENT index resolution checks the field group
	// (or field) counter first, then the repeating counter, then falls back to loopCount - 1.
	private int currentFgLoopCount = -1;
	private int currentFieldLoopCount = -1;
	private int currentRepeatingLoopCount = -1;
	// Number of record delimiters written by addRecordDelimiter, published to the session as
	// OUT_RECORD_COUNT and given to the formatter as the outbound record count.
	private long recordCount = 0;
	// Progress reporting interval in records. displayLoopProgress widens it from 21 to 411 after
	// 1000 records and to 1811 after 5000 records, so progress updates get rarer on large files.
	private long displayCntr = 21;
	//////////////////////////////////////////////////////////////////////
	// The following items are for HL7 FunctionalGroup processing only
	private Map<String, AtomicInteger> currentHL7FgLoopCountMap = Maps.newHashMap();
	// Segment counting for the EDI SEGMENT_COUNT value starts at 2 so the count includes the ST
	// and SE segments. This flag latches when the first loop requesting segment counts is reached,
	// and that loop's end clears it again.
	private boolean countSegments = false;
	// Segment counting starts at 2, not 0.
	// EDI segment count starts at 2 for ST and SE segments
	private int segmentCount = 2;
	// ////////////////////////////////////////////////////////////
	// The following items are used to handle X12 {CountSegments}
	private boolean countGlobalSegments = false;
	// Value returned for GLOBAL_SEGMENT_COUNT; it is incremented with segmentCount whenever a loop
	// instance wrote fields.
	private int globalSegmentCount = 0;
	// When false, resetGlobalSegmentCount leaves globalSegmentCount alone. preprocessLoop sets it
	// false on meeting an ST loop, so the global count then runs across transaction sets.
	private boolean clearGlobalSegmentCount = true;

	// Makes initTradingPartnerInfo do its lookup once per init; init sets it back to false, and
	// the lookup sets it true even if it failed.
	private boolean initialized = false;
	// the fields that are unique for each file being translated
	private String id = "";
	// From REMOVE_TRAILING_FIELD_DELIMITERS. When true, every trailing field delimiter is stripped
	// before a record delimiter instead of one, and NCPDP fields with no value get no delimiter.
	private boolean removeTrailingFieldDelims = false;
	// Persister obtained in initTradingPartnerInfo and used for the account and trading partner
	// lookups.
	private TradingPartnerPersister tp;
	// Starts as an empty info object, so TRADING_PARTNER_KEYS lookups have something to query
	// before any lookup has run. A failed lookup can leave it null.
	private TradingPartnerInfo tpi = new TradingPartnerInfo();
	//Total field or field group records processed
	/**
	 * Incremented once per record delimiter constant written in processConstantField.
	 */
	//counts the record delimiters written
	private long totalLoops = 0;
	// When set, or when dynamic file names are allowed, data is sent only from the root loop,
	// after obfp sets the aggregator file name. setTemplateHeader turns it off for real-time
	// record processing.
	private boolean sendEachRelation = false;
	// Parser of the output template. It supplies the template, the header, body and footer loops,
	// the charset, the inbound delimiters and the temp file sequence.
	private OutputTemplateXMLParser obfp;
	// Workflow item id used as the key for session variables, status containers and runtime
	// progress messages.
	private String wfItemId;
	private boolean isStatic = false;
	// Read from ALLOW_DYNAMIC_FILENAME on the first init only; it has the same effect on sending
	// as sendEachRelation.
	private boolean allowDynamicFileNames = false;
	private boolean templateHeaderInitialized = false;
	// Public depth counter, reset to 0 by the constructor and setTemplateHeader.
	public int loopDepth;
	// Set by processLast before the final pass over a loop.
	private boolean processLast = false;
	//Table to store custom database Results.
	private HashMap<?,?> customDBCache = new HashMap();
	// Number of trading partner trace lines written; initTradingPartnerInfo stops at 10 and writes
	// an ellipsis line when it reaches 10.
	private int tpTraceCount = 0;
	// This flag controls if Trading partner information is to be reported or not
	private boolean reportTradingPartnerError = true;
	// the method to get validator and use it from secondary components
	private IValidator obValidator;
	/**
	 * Indexed by SECTION_HEADER, SECTION_BODY and SECTION_TRAILER.
	 */
	// count header, body, and trailer
	private int[] sectionCounts = new int[]{0,0,0};
	// Indexes into sectionCounts; SECTION_HEADER, SECTION_BODY and SECTION_TRAILER further down
	// have the same values.
	private static final int HEADER = 0;
	private static final int BODY = 1;
	private static final int TRAILER = 2;
	// Record types that do not name inbound records. preProcessDataObject skips the
	// repetition-index handling for these.
	private static final Set<String> systemValues = new HashSet<String>();

	// When above zero, it replaces the obfp or session file sequence in session variable keys of
	// the form id-sequence-name.
	private int relationSequence = -1;
	// Longest loop duration in milliseconds so far, and the loop's text; setMaxTime logs each new
	// maximum.
	private long maxTimeForLoop = 0;
	private String maxTimeLoopName = "";
	// Iterates the relations of the input relation's own type
	private static Function<Relation, Iterator<Relation>> selfIterator;
	// Supplies an empty iterator when an Option holds no relation, so preProcessFieldGroupComsRel
	// gets an iterator in every case.
	private static final Function0<Iterator<Relation>> EMPTY_ITERATOR;
	
	static {
		// The record types below are filled into systemValues once, when the class loads.
		systemValues.add("VARIABLE");
		systemValues.add("VARIABLE_COLLECTION");
		systemValues.add("WF_VARIABLE");
		systemValues.add("CONSTANT");
		systemValues.add("SEQUENCE");
		systemValues.add("CUSTOM_DB_FIELD");
		systemValues.add("SESSION_DATA");
		systemValues.add("CWF_DATA");
		systemValues.add("CALL_WORKFLOW_DATA");
		systemValues.add("SYSTEM_DATA");
		systemValues.add("TRADING_PARTNER_KEYS");
		systemValues.add("ACCOUNT_KEYS");
		systemValues.add("WF_ITEM_DEPENDENCY");
		systemValues.add("SEGMENT_COUNT");
		systemValues.add("GLOBAL_SEGMENT_COUNT");
		systemValues.add("LOOP_COUNT");
		// Given a relation, returns an iterator over its child relations of its own type with an
		// empty parent filter; preProcessFieldGroupComsRel maps an optional relation through it.
		selfIterator = new Function<Relation, Iterator<Relation>>() {
			@Override
			public Iterator<Relation> apply(@Nullable Relation input) {
				return input.getRelationIterator(input.getType(), "");
			}
		};
		EMPTY_ITERATOR = new Function0<Iterator<Relation>>() {
			@Override
			public Iterator<Relation> apply() {
				// A new empty immutable iterator is built on each call.
				return ImmutableList.<Relation>of().iterator();
			}
		};
	}
	
	// With this constructor, nothing is set up; setTemplateHeader, setWfSession, setObfp,
	// setDataAggregator and init must be called before processing.
	public OutboundLoopProcessor(){
	}

	// The template header must not be null because its SUBSTITUTEMAP, FIELDTYPE and FILETYPE
	// entries are read at once; dataType stays null until setDataType or setTemplateHeader sets
	// it.
	public OutboundLoopProcessor(Relation relation,HashMap<String,Variable> variableMap,HashMap<String, Object> templateHeader) {
		masterVariableMap = variableMap;
		this.templateHeader = templateHeader;
		substituteMap = (HashMap) templateHeader.get("SUBSTITUTEMAP");
		
		fieldTypeMap = (HashMap) this.templateHeader.get("FIELDTYPE");
		fileType = (String) templateHeader.get("FILETYPE");
		
		// Fills every delimiter field from the header and turns missing entries into empty
		// strings.
		setDelimiters(this.templateHeader);
		this.relation = relation;
		loopDepth = 0;
	}
	
	public IDataType getDataType() {
		return dataType;
	}
	public void setDataType(IDataType dataType) {
		this.dataType = dataType;
	}

	public int getSegmentCount() {
		return segmentCount;
	}
	public void setSegmentCount(int segmentCount) {
		this.segmentCount = segmentCount;
	}
	public HashMap<String, int[]> getLoopCounterMap() {
		return loopCounterMap;
	}
	public void setLoopCounterMap(HashMap<String, int[]> loopCounterMap) {
		this.loopCounterMap = loopCounterMap;
	}

	public void setRelationDebugType(String tp) {
		this.relationDebugType = tp;
	}

	// A null map leaves all delimiters unchanged, which matters for the HL7 multi-MSH path when a
	// delimiter set ID has no entry. Unlike setTemplateHeader, this also sets escapeCharacter and
	// does not convert a CRLF field delimiter.
	private void setDelimiters(HashMap<String, Object> map) {
		if(map==null) {
			return;
		}
		fieldDelimiter = (String) map.get("DELIMITER");
		if(fieldDelimiter==null) fieldDelimiter="";
		repeatFieldDelimiter = (String) map.get("REPETITION_DELIMITER");
		if(repeatFieldDelimiter==null) repeatFieldDelimiter="";

		recordDelimiter = (String) map.get("LINEDELIMITER");
		if(recordDelimiter==null) recordDelimiter = "";

		subcompDelimiter = (String) map.get("SUBCOMPONENT_DELIMITER");
		if(subcompDelimiter==null) subcompDelimiter = "";

		compSeparator = (String) map.get("GROUP_SEPARATOR");
		if(compSeparator==null) compSeparator = "";
		
		escapeCharacter = (String) map.get("ESCAPE_CHARACTER");
		if(escapeCharacter==null) escapeCharacter = "";
	}
	
	//Saves the template's delimiters to the output session variables

	public void saveDelimitersToSession(StatusContainer st,HashMap<String, Object> map){
		// Copies each non-empty delimiter from the header into the given status container's
		// session map under OUT_* names, which SYSTEM_DATA lookups such as OUT_FIELD_DELIMITER
		// read back. The component, repetition and group separators are also written into the
		// status container of wfItemId. A container without a session map ends the method;
		// exceptions are printed and swallowed.
		try {
			String str = (String) map.get("LINEDELIMITER");
			if(st.getSessionVarMap()==null) {
				return;
			}
			Map<String, String> sessMap = st.getSessionVarMap();
			if(str!=null && str.length() > 0) sessMap.put("OUT_RECORD_DELIMITER", str);
			str = (String) map.get("DELIMITER");
			if(str!=null && str.length() > 0) sessMap.put("OUT_FIELD_DELIMITER", str);
			str = (String) map.get("SUBCOMPONENT_DELIMITER");
			if(str!=null && str.length() > 0) {
				sessMap.put("OUT_COMP_DELIMITER", str);
				//Now put that value into the output session parent
				wfSession.getStatusContainer(this.wfItemId).getSessionVarMap().put("OUT_COMP_DELIMITER", str);
			}
			//save repetition delim as well
			str = (String) map.get("REPETITION_DELIMITER");

			if(str!=null && str.length() > 0) {
				sessMap.put("OUT_REPETITION_DELIMITER", str);
				//Now put that value into the output session parent
				wfSession.getStatusContainer(this.wfItemId).getSessionVarMap().put("OUT_REPETITION_DELIMITER", str);
			}
			str = (String) map.get("ESCAPE_CHARACTER");
			if (str != null && str.length() > 0)
				sessMap.put("OUT_ESCAPE_DELIMITER", str);
			str = (String) map.get("GROUP_SEPARATOR");
			if (str != null && str.length() > 0) {
				sessMap.put("OUT_GROUP_COMP_DELIMITER", str);
				//Now put that value into the output session parent
				wfSession.getStatusContainer(this.wfItemId).getSessionVarMap().put("OUT_GROUP_COMP_DELIMITER", str);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// Prepares the processor for a translation: builds the formatter, resets loopCount, reads
	// header flags, creates or drops the document report, builds or drops the outbound validator,
	// saves delimiters to the session and re-arms the trading partner lookup.
	public void init(){
		formatter = new DataFormatter(obfp,this.templateHeader, statusContainer, wfSession);

		loopCount = 0;
		String removeTrailingDelimsValue = (String) templateHeader.get("REMOVE_TRAILING_FIELD_DELIMITERS");
		if (removeTrailingDelimsValue != null) {
			// Boolean.valueOf yields true only for "true" in any letter case; any other text gives
			// false.
			removeTrailingFieldDelims = Boolean.valueOf(removeTrailingDelimsValue).booleanValue();
		}
		
		// A document report is created outside test workflows whenever CREATE_DOCUMENT_REPORT is
		// present and not exactly "FALSE"; the comparison is case-sensitive, so "false" still
		// creates one. Otherwise the session's report is cleared.
		if(!this.wfSession.isTestWorkflow() && templateHeader.get("CREATE_DOCUMENT_REPORT")!=null && !templateHeader.get("CREATE_DOCUMENT_REPORT").equals("FALSE")){
			wfSession.setDocumentReport(new DocumentReport(wfSession));
			wfSession.getDocumentReport().setTpDataDirection("OUT");
		}else{
			wfSession.setDocumentReport(null);
		}
		// ALLOW_DYNAMIC_FILENAME is read on the first init only, so later header changes do not
		// affect it.
		if(!templateHeaderInitialized){
			String allowDynamicFileNameValue = (String) templateHeader.get("ALLOW_DYNAMIC_FILENAME");
			if (allowDynamicFileNameValue != null) {
				allowDynamicFileNames = Boolean.valueOf(allowDynamicFileNameValue).booleanValue();
			}
			templateHeaderInitialized = true;
		}

		if(statusContainer != null){
			try {

				if (obfp != null && obfp.getOutboundTemplate() != null && obfp.getOutboundTemplate().isValidateData()) {
					// The validator is rebuilt only when there is none or it is bound to a
					// different status container; the synthetic validation loop is then started on
					// the new validator.
					if (obValidator == null || statusContainer != obValidator.getStatusContainer()) {
						createOutboundValidator();
						createValidationLoop();
					}
				} else {
					// Templates without data validation run with no validator, which makes every
					// validation hook in this class skip its work.
					obValidator = null;
				}
			}catch(UnsupportedException ue){
				Log.debug(getClass(), "Exception thrown: UnSupportedException");
				Log.debug(getWfKey(), getClass(), ue.getMessage());
			}
			saveDelimitersToSession(statusContainer,templateHeader);
		} else {
			obValidator = null;
		}
		// Lets the next initTradingPartnerInfo call repeat the lookup for this translation.
		this.initialized = false;
	}

	// Wraps the header, body and footer loops, whichever exist, in one synthetic Loop and starts
	// it on the validator, so validation sees the whole template as a single tree.
	private void createValidationLoop() throws UnsupportedException {
		Loop uberValidator = new Loop();
		ArrayList<Loop> topLoops = new ArrayList<>(3);
		if(obfp.getFileHeaderLoop()!= null){
			topLoops.add(obfp.getFileHeaderLoop());
		}
		if(obfp.getBody()!= null){
			topLoops.add(obfp.getBody());
		}
		if(obfp.getFileFooterLoop()!= null){
			topLoops.add(obfp.getFileFooterLoop());
		}

		for (Loop topLoop: topLoops){
			uberValidator.getFieldList().add(topLoop);
		}
		obValidator.startLoop(uberValidator,formatter);
	}

	// Fills a missing FILETYPE header entry from dataType before asking the factory for a
	// validator. If the factory throws, the error is logged and obValidator keeps its previous
	// value.
	private void createOutboundValidator() {
		try {
			if (obfp.getOutboundTemplate().getTemplateHeader().get("FILETYPE")==null){
				obfp.getOutboundTemplate().getTemplateHeader().put("FILETYPE",this.getDataType().getDataTypeString());
			}
			obValidator = OutboundValidatorFactory.instantiateValidator(this.getWfItemId(),obfp.getOutboundTemplate(), wfSession.getStatusContainer(this.getId()),obfp.getTemplateHeader(), wfSession);
		} catch(Exception e){
			Log.error(getWfKey(),getClass(),"Can't find Validator for given validatorName:"+obfp.getOutboundTemplate().getTemplateHeader().get("FILETYPE"));
		}		
	}

	// Ends the loop in the aggregator, then in the validator with the current section counts, and
	// then may throw STOPPED_BY_VALIDATION_ERROR. Callers run it in finally blocks, so it also
	// runs when processing failed, and an exception thrown here replaces the original one.
	private void closeLoop(Loop loop) throws BridgeGateException {
		dataAggregator.endLoop(loop);
		if (obValidator!=null){
			obValidator.endLoop(this.sectionCounts);
			checkStopTranslatingOnError(loop);
		}

		
	}

	// Stops only when the template asks to stop on error, errors were found, and this loop has not
	// already been broken. Setting the validation break also ends the relation while-loops in
	// processLoopInternal and processFieldGroupLoop.
	private void checkStopTranslatingOnError(Loop loop) throws BridgeGateException {
		if (obValidator!=null && loop!=null && !loop.getValidationBreak() && obfp.getOutboundTemplate().isStopTranslatingOnError() && validationErrorsFound()) {
			try {
				obValidator.sendErrorsToStatusContainer();
			} catch (Exception ex) {
				if (Log.isDebug(getClass()))
					Log.debug(getClass(), " checkStopTranslatingOnError() error sending ValidationErrors To StatusContainer.", ex);
			}
			loop.setValidationBreak(true);
			if (Log.isDebug(getClass()))
				Log.debug(getClass(), " checkStopTranslatingOnError() Stopping Translating due to Validation Error found.");
			throw new BridgeGateException("STOPPED_BY_VALIDATION_ERROR");
		}
	}

	// Returns false when there is no validator or the validator reports an unsupported operation;
	// found errors are also logged at info level.
	private boolean validationErrorsFound() {
		boolean foundErrors = false;
		if (obValidator!=null){
			try {
				foundErrors = obValidator.foundValidationErrors();
				if (foundErrors){
					Log.info(getWfKey(), this.getClass(), obValidator.getStatusContainer().getValidationErrors());
				}
			} catch (UnsupportedException e) {
				Log.warn(getWfKey(), this.getClass(),"There was a problem wtih the outbound validator: " + e.getMessage());
			}			
		}
		return foundErrors;
	}

	// The validator is closed in finally even when endLoop fails, and then dropped, so the next
	// init builds a new one.
	public void closeOutValidator() {
		if (obValidator!=null){
			try {
			obValidator.endLoop(this.sectionCounts);
		} catch(Exception ex){
				Log.debug(getClass(), "Exception thrown: CloseOutValidator Exception");
				Log.debug(getWfKey(), getClass(), ex.getMessage());
			} finally {
				obValidator.close();
		}
		obValidator = null;
		}
	}

	public void setId(String newId){
    	id = newId;
	}

	public String getId(){
    	return id;
    }

	// Looks up the trading partner once per init. Each key field listed in TRADING_PARTNER_FIELDS
	// is resolved against the root relation and formatted without quotes; the non-empty trimmed
	// values are the IDs. One ID uses getTPIByTPID and several use getTPIByIdList. With no key
	// fields configured, the session's last trading partner is reused.
	public void initTradingPartnerInfo() {
		if(!this.initialized){
			try{
				String tpString="";
				ArrayList<?> tpKeyList = (ArrayList) this.templateHeader.get("TRADING_PARTNER_FIELDS");
				if(tpKeyList!=null){
					ArrayList<String> tpIdList = new ArrayList<String>();
					if(wfSession.getAccount()!=null){
						Field field = null;
						String tempId = "";
						java.util.Iterator<?> itr = tpKeyList.iterator();
						while (itr.hasNext()) {
							field = (Field) itr.next();
							tempId = (String) this.preProcessDataObject(field, this.relation, formatter);
							// Turns quoting off on the template field itself, so the key is
							// matched without quotes; the change stays on that field afterwards.
							field.setQuoteData(false);
							tempId = formatter.getData(tempId, field);
							if (tempId != null && tempId.length() > 0) {
								tpIdList.add(tempId.trim());
							}
						}
						String accountId = wfSession.getAccount().getAccountId();
						String acctName = wfSession.getAccount().getAccountName();
						tp = TradingPartnerPersister.getInstance();
						try {
							// The account ID is looked up by account name only in server mode;
							// otherwise a warning is logged and the lookup below runs with a null
							// account ID.
							if (accountId == null && acctName != null) {
								if (BridgeGateController.getInstance().isServerMode()){
									accountId = tp.getAccountIdForAccountName(acctName);
								} else {
									Log.warn(getWfKey(), getClass()," initTradingPartnerInfo() accountId was not avail, TP data lookup will not be available. Check that the server logged into has DB access and the account information.");
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (tpIdList.size() == 1){
							tpString=tpIdList.get(0);
							tpString = tpString.trim();
							tpi = tp.getTPIByTPID(accountId, tpString, wfSession);
						} else if (tpIdList.size() > 1) {
							// With several IDs, the text reported on failure is the list's
							// toString, for example "[A, B]".
							tpString=tpIdList.toString();
							tpi = tp.getTPIByIdList(accountId,tpIdList,wfSession);
						}
					}
					// If the key list resolved to no values, tpi is not replaced and keeps its
					// earlier value, so no error is reported. A null result is reported only when
					// reportTradingPartnerError is set.
					if(tpi==null && statusContainer!=null && reportTradingPartnerError){
						statusContainer.addTranslationError(LocalizedText.encodeKey("UNABLE_TO_LOOKUP_TP")+" " + tpString);
					}else if(statusContainer!=null){
						statusContainer.setTradingPartnerInfo(tpi);
					}
					if(tpi != null && wfSession.getDocumentReport()!=null){
						wfSession.getDocumentReport().setTradingPartner(tpi.getTradingPartnerId());
					}
					// Tracing writes a header before the first line and at most 10 lookup lines
					// per processor, taken from the first TRANSLATE item of the workflow.
					if(wfSession.isTracingEnabled && tpi!=null && tpTraceCount<10) {
						Workflow wf = wfSession.getWorkflow();
						Translate translateItem = (Translate) wf.getWfItemsByAction("TRANSLATE", wf.getItemList()).get(0);
						if(translateItem!=null) {
							if(tpTraceCount==0) translateItem.getStatusContainer().addStatusMessage("<br>"+LocalizedText.encodeKey("WF_TPTRACE_HEADER"));
							translateItem.getStatusContainer().addStatusMessage("&nbsp;&nbsp;&nbsp;"+LocalizedText.encodeKey("WF_TPTRACE_LOOKUPVAL")+" "+tpString+"&nbsp;&nbsp;&nbsp;"+LocalizedText.encodeKey("WF_TPTRACE_NAMEFOUND")+" "+tpi.getTradingPartnerId());
							tpTraceCount++;
							if(tpTraceCount==10)translateItem.getStatusContainer().addStatusMessage("&nbsp;&nbsp;&nbsp;...");
						}
					}
				}else if(wfSession!=null && wfSession.getLastTradingPartnerInfo()!=null){
					tpi = wfSession.getLastTradingPartnerInfo();
				}
			} catch(Exception e){
				Log.debug(getClass(), "Exception thrown: Trading Partner not found exception " + e.getMessage());
				if(statusContainer!=null && reportTradingPartnerError) {
					statusContainer.addTranslationError(LocalizedText.encodeKey("ERR_GET_TRADE_PARTNER_DATA_") + TextUtil.toString(e.getMessage()));
				}
			}
			// Set even after a failure, so a failed lookup is not retried until init runs again.
			this.initialized = true;
		}
	}

	public void setStatusContainer(StatusContainer statusContainer) {
		this.statusContainer = statusContainer;
	}

	public String getOutboundName() {
		return outboundName;
	}

	public void setOutboundName(String nm) {
		outboundName = nm;
	}

	public OutDataAggregator getDataAggregator() {
		return dataAggregator;
	}

	public HashMap getFieldTypeMap() {
		return fieldTypeMap;

	}

	// Runs the loop against a new empty Relation, so relation-sourced values come back empty while
	// constants, variables and system data still resolve; the processLast flag stays set
	// afterwards.
	public void processLast(Loop loop, boolean isRoot) throws BridgeGateException {
		processLast=true;
		processLoop(new Relation(),loop,isRoot,null);
	}


	// Publishes progress every displayCntr records. For example, with recordCount at 1233 the
	// interval is already 411 and 1233 % 411 is 0, so "001,234" is shown. The second runtime
	// status call uses the same TRANSLATOR key and replaces the first with the unformatted count.
	private void displayLoopProgress() {
		if(displayCntr==21 && recordCount>1000){
			displayCntr=411;
		}if(displayCntr==411 && recordCount>5000){
			displayCntr=1811;
		}
		if(recordCount % displayCntr == 0){
			try {				
				DecimalFormat df = new DecimalFormat("000,000");
				String rowStr = df.format(recordCount + 1);
				if(wfSession.isTestWorkflow()){
					BridgeGateLocalEventPublisher.getInstance().publishEvent(new WFSessionEvent(-1, LocalizedText.getLocalizedString("PROGRESS_TRANSLATING") + " " + rowStr,new Date()),"topic/bridgegate/core/workflowstatus");
				}
				wfSession.getWfItemById(this.wfItemId).getStatusContainer().setRuntimeStatusMessage("TRANSLATOR",LocalizedText.getLocalizedString("PROGRESS_TRANSLATING") + " " + rowStr);
				wfSession.getWfItemById(this.wfItemId).getStatusContainer().setRuntimeStatusMessage("TRANSLATOR",LocalizedText.getLocalizedString("PROGRESS_TRANSLATING") + " " + (recordCount + 1));
			} catch (Exception e) {
				Log.debug(getClass(), "Exception thrown: Display Progress routine Exception " + e.getMessage());
				Log.debug(getWfKey(), this.getClass(), e.getMessage());
			}
		}
	}

	// Applies only to HL7 output whose template sets OVERRIDE_WITH_INBOUND_DEL to TRUE (any letter
	// case). A relation carrying a delimiter set ID different from the active one loads that set
	// from the session, so each message uses its own inbound delimiters.
	private void checkDelimitersForHL7MultiMSH(Relation rel) {
		String relationDelimSetID = rel.getDelimiterSetID();
		if ("HL7".equals(dataAggregator.getDataType().getDataTypeString())
				&& "TRUE".equalsIgnoreCase((String) this.templateHeader.get("OVERRIDE_WITH_INBOUND_DEL"))
				&& relationDelimSetID != null && relationDelimSetID.length() > 0
				&& !relationDelimSetID.equals(activeDelimiterSetID)) {
			setDelimiters((HashMap)wfSession.getDelimiterSets().get(relationDelimSetID));
			activeDelimiterSetID = relationDelimSetID;
		}
	}

	// The record number is an int widened to long; the lineage text and the -O or -I suffix from
	// the caller only appear in the debug message.
	private void assignMaxRecordNumber(int currentRecNumber, String fullLineage) {
		if (currentRecNumber > maxRecNumberProcessed) {
			maxRecNumberProcessed = currentRecNumber;
			obfp.setOutboundProcessingRecNumber(maxRecNumberProcessed);
			if (Log.isDebug(getClass())) {
				Log.debug(getClass(), "Processing record " + maxRecNumberProcessed + " ( " + fullLineage + " ) ");
			}
		}
	}

    // Entry point for any loop. It brackets processLoopInternal with the aggregator's initialize
    // and finalize, and under the large-translate option marks the loop started and, in finally,
    // ended for relation clearing. The aggregator's finalize is skipped when processing throws.
    public void processLoop(Relation outerRelation, Loop loop, boolean isRoot, LoopSortValue lsv) throws BridgeGateException {
        initialize(loop);
        // Pauses a debug translation before the loop when a breakpoint is set on this loop's
        // structure index.
        if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()
                && wfSession.getTestingSession().shouldBreak(relationDebugType, loop.structureIndex, loop.getName(), "LOOP")) {
            wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
        }
        if (largeTranslateOption) {
            loopInfoForClearingRelationContainer.start(loop);
            try {
                processLoopInternal(outerRelation, loop, isRoot, lsv);
            } finally {
                loopInfoForClearingRelationContainer.end(loop);
            }
        } else {
            processLoopInternal(outerRelation, loop, isRoot, lsv);
        }
        finalize(loop);
    }

    // Takes a Loop argument, so this is an overload and not the JVM's no-argument Object.finalize.
    private void finalize(Loop loop) {
        if (dataAggregator != null)
            dataAggregator.finalize(loop);
    }

    private void initialize(Loop loop) {
        if (dataAggregator != null)
            dataAggregator.initialize(loop);
    }


    // Processes one loop: sets up formatter and delimiters, picks the loop's source, runs every
    // instance through processFieldList with the aggregator and validator opened and closed per
    // instance, then flushes, sends, resets counters and cleans up result sets and relations.
    private void processLoopInternal(Relation outerRelation, Loop loop, boolean isRoot, LoopSortValue lsv)
            throws BridgeGateException {
        Log.trace(getClass(), "Processing loop [" + loop.getName() + "]");
        // Propagates the large-translate option to the outer relation and marks the loop as
        // running again before any relation is read.
        if (isLargeTranslateOption()) {
            if (!outerRelation.isLargeTranslateOption())
                outerRelation.setLargeTranslateOption(largeTranslateOption);
            loopInfoForClearingRelationContainer.setNotEnded(loop);

        }
        // Becomes true once the relation-clearing bookkeeping says this loop's relations may be
        // dropped, and stays true for the rest of the call.
        boolean clearInnerRelation = false;
        long time = System.currentTimeMillis();
        // The -O suffix marks the outer relation in the debug line, as opposed to -I for inner
        // relations.
        assignMaxRecordNumber(outerRelation.getRecordNumber(), outerRelation.getRelationFullLineageAsString() + "-O");
        long relationsItrCount = 0;
        Relation firstInnerRelation = null;
        Relation prevInnerRelation = null;
        if (formatter != null && formatter.getStatusContainer() == null)
            formatter.setStatusContainer(statusContainer);
        else if (formatter == null) {
            formatter = new DataFormatter(obfp, templateHeader, statusContainer, wfSession);
            formatter.setDefaultFieldType((String) templateHeader.get("DEFAULT_FIELDTYPE"));
        }
        displayLoopProgress();
        checkDelimitersForHL7MultiMSH(outerRelation);
        String loopFileType = loop.getFileType();
        // A STATIC_RESPONSE template bypasses all relation processing: constants and system data
        // are appended and the method returns before any flush, send or counter reset.
        final String responseType = (String) templateHeader.get("RESPONSE_TYPE");
        if (responseType != null && responseType.equals("STATIC_RESPONSE")) {
            processStaticResponse(loop);
            return;
        }
        @SuppressWarnings("unchecked") final ArrayList<Loop> fieldList = loop.getFieldList();
        RelationIterator relationItr = null;
        final String loopElementName = loop.getElementName();
        @SuppressWarnings("unchecked") ArrayList<Loop> loopAttribs = loop.getXMLAttributeList();

        // The first loop asking for segment counts sets segmentCount to 2; the reset at the end of
        // that loop clears the flag for the next one.
        if (!countSegments) {
            countSegments = loop.isCountSegments();
            segmentCount = 2;
        }

        // Once set, this flag is not cleared anywhere in this class, so later loops do not set
        // globalSegmentCount back to 2 here.
        if (!countGlobalSegments) {
            countGlobalSegments = loop.isGlobalCountSegments();
            globalSegmentCount = 2;
        }

        // An empty type is treated like no type, so the loop is processed once against the outer
        // relation.
        loopType = loop.getType();
        if (loopType != null && loopType.length() == 0)
            loopType = null;

        // Only relation-sourced loops get a relation iterator. For non-XML inbound data, the loop
        // also needs an inbound mapping record or dynamic mapping; otherwise it falls through to
        // the other branches. The third argument asks the iterator to continue from its last
        // position unless the loop is a reset loop.
        if (loopType != null && loop.getSourceType() == "RELATION") {
            if (isMappingFromInboundXML()) {
                relationItr = outerRelation.getRelationIterator(loopType, loop.getParentString(), !loop.isResetLoop());
            } else {
                if (loop.getInboundMappingRecord() == null && !loop.isDynamicallyMappedRecord()) {
                    Log.debug(getClass(), "not instantiating relationIterator as there is no valid loopSource for this loop ");
                } else {
                    relationItr = outerRelation.getRelationIterator(loopType, loop.getParentString(), !loop.isResetLoop());
                }
            }
        }

        // A typed, non-single loop without matching inbound records only logs here; processing
        // continues in the source branch below.
        if (loopType != null && relationItr == null && !loop.isSingle()) {
            Log.debug(getWfKey(), getClass(), "RecordList not found in the relation. RecordType =" + loopType);
        }
        // STATIC loops are written as CSV; the real data type is restored on the aggregator after
        // the loop.
        if (loopFileType != null && loopFileType.equals("STATIC")) {
            IDataType tempDataType = DataType.getDataType("CSV");
            dataAggregator.setDataType(tempDataType);
        } else {
            // Merge loops keep the parent's data type settings, so their output joins the parent
            // record.
            if (!loop.isMergeLoop()) {
                dataAggregator.setDataType(dataType);
                dataAggregator.initDataType(loop, statusContainer);
            }
        }

        // A VARIABLE_LIST loop only logs here; its items are not processed.
        if ("VARIABLE_LIST".equals(loopType)) {
            Log.debug(getWfKey(), getClass(), "In processloop for VariableList");
        } else if (loopType == null && !loop.isSingle()) {
            if (obValidator != null) {
                obValidator.startLoop(loop, formatter);
                obValidator.setCurrInstanceVariables(loop, outerRelation, this);
            }

            try {
                processXMLAttribFields(loopAttribs, outerRelation, loopElementName, false, loop, loop.getField());
                if (fieldList.size() > 0) {
                    Object tempObj = fieldList.get(0);
                    if (tempObj instanceof Loop) {
                        Loop innerLoop = (Loop) tempObj;
                        // The inbound record count comes from SYSTEM_DATA IN_RECORD_COUNT, read
                        // with an empty relation because system data does not depend on it.
                        formatter.setInRecordCnt((String) getDataObjectFromRelation("SYSTEM_DATA", "IN_RECORD_COUNT", new Relation(), null, false));
                        formatter.setOutRecordCnt(recordCount);
                        updateOutboundJSONWithData(innerLoop);
                        // For sorting, this record's end offset is taken before the child runs and
                        // the child's end after it, so the child's output range can be moved with
                        // the parent record.
                        if (lsv != null) {
                            lsv.setRecordEnd(dataAggregator.getLength());
                            LoopSortValue subLSV = new LoopSortValue(innerLoop.getSortKeyList(), ((Loop) tempObj).getType());
                            processLoop(outerRelation, innerLoop, false, subLSV);
                            subLSV.setLoopEnd(dataAggregator.getLength());
                            lsv.addSubLoopSortValue(subLSV);
                        } else {
                            processLoop(outerRelation, innerLoop, false, null);
                        }
                    } else {
                        // Depth of the parent loop in the aggregator, handed down to
                        // processFieldList.
                        final int parentDepth = dataAggregator.getLoopDepth() - 1;
                        loop.incrementLoopCount();
                        loopCount = loop.getLoopCount();
                        processFieldList(loop, fieldList, outerRelation, parentDepth, loop.getUseAutoRecordDelimiter(), lsv);
                    }
                }
                // The aggregator loop is closed inside try, while closeLoop in finally also ends
                // it for the validator and checks for a stop.
                dataAggregatorCloseLoop(dataAggregator, loop, loop.getElementName(), null);
            } finally {
                closeLoop(loop);
            }

        } else {
            // Typed or single loops. Instances come from the relation iterator when there is one;
            // otherwise from getIRelationFromSource, and a loop without a source runs exactly
            // once.
            Relation innerRelation = null;
            int parentDepth = dataAggregator.getLoopDepth() - 1;
            // The trading partner lookup runs here, before the first instance of a typed loop, so
            // TRADING_PARTNER_KEYS fields in it can resolve.
            initTradingPartnerInfo();
            boolean loopFieldProcessed = false;
            if (loop.isCountSegments()) {
                segmentCount = 2;
            }
            // For an EDI ST loop with global counting, the global count starts at 2 before the
            // first transaction set.
            resetGlobalSegmentCount(loop, 2);
            if (relationItr != null) {
                LoopSortValue subLSV = null;
                // Stops when the iterator is exhausted or a validation error has broken this loop.
                while (relationItr.hasNext() && !loop.getValidationBreak()) {
                    if (largeTranslateOption) {
                        loopInfoForClearingRelationContainer.setNotEnded(loop);
                    }
                    relationsItrCount++;
                    // Set segmentCount to 0 and increment it.
                    resetSegmentCount(loop);
                    // Inside each ST instance the global count restarts at 0 unless preprocessLoop
                    // disabled clearing.
                    resetGlobalSegmentCount(loop, 0);
                    try {
                        // If fetching the next relation fails, the loop context and the clearing
                        // flag are logged with the stack before the exception is rethrown.
                        innerRelation = relationItr.next();
                    } catch (Exception e) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        Log.error(getClass(), sw.toString());
                        Log.error(getClass(), "Relation Iter exception " + loop.getParentString() + "~" + loopType + "~" + loop.getName() + "~cleanInnerRel="
                                + clearInnerRelation);
                        throw e;
                    }

                    if (isLargeTranslateOption() && !innerRelation.isLargeTranslateOption()) {
                        innerRelation.setLargeTranslateOption(largeTranslateOption);
                    }
                    assignMaxRecordNumber(innerRelation.getRecordNumber(), innerRelation.getRelationFullLineageAsString() + "-I");
                    // Non-merge loops re-initialise the aggregator's data type for every relation
                    // instance.
                    if (!loop.isMergeLoop()) {
                        dataAggregator.initDataType(loop, statusContainer);
                    }
                    // An empty error type list accepts every relation; otherwise only relations
                    // that contain one of the listed errors are processed.
                    if (loop.getErrorTypeList().size() == 0 || innerRelation.containsError(loop.getErrorTypeList())) {
                        try {
                            // Increment loop counter....
                            startLoop(loop);
                            processXMLAttribFields(loopAttribs, innerRelation, loopElementName, isRoot, loop, loop.getField());
                            // Depth is re-read after startLoop, because starting the loop in the
                            // aggregator may change its depth.
                            parentDepth = dataAggregator.getLoopDepth() - 1;
                            // The loop's own counter is raised before any field runs, so CURRENT
                            // lookups inside this instance use loopCount - 1 as their zero-based
                            // index; the first instance reads index 0.
                            loop.incrementLoopCount();
                            loopCount = loop.getLoopCount();
                            updateOutboundJSONWithData(loop);
                            formatter.setInRecordCnt((String) getDataObjectFromRelation("SYSTEM_DATA", "IN_RECORD_COUNT", new Relation(), null, false));
                            formatter.setOutRecordCnt(recordCount);
                            // Loops marked for counting add to loopCounterMap under their
                            // description, which LOOP_COUNT fields read.
                            if (loop.isCountLoops())
                                incrementLoopCounter(loop.getDescription());
                            // Header loops are not given per-instance validator variables.
                            if ((obValidator != null) && (!loop.isHeader)) {
                                obValidator.setCurrInstanceVariables(loop, innerRelation, this);
                            }
                            // With sorting active, each relation gets its own sort record: its
                            // start offset and key values are taken now, the loop field is
                            // processed in every case, and the end offset is set after the fields.
                            if (lsv != null) {
                                subLSV = createLoopSortValue(innerRelation, loop);
                                if (loop.getField() != null)
                                    processField(loop.getField(), innerRelation, formatter, true, loop);
                                processFieldList(loop, fieldList, innerRelation, parentDepth,
                                        loop.getUseAutoRecordDelimiter(), subLSV);
                                subLSV.setLoopEnd(dataAggregator.getLength());
                                lsv.addSubLoopSortValue(subLSV);
                            } else {
                                // The loop field is written only for non-CSV output; once written,
                                // loopFieldProcessed stays true for the remaining iterations of
                                // this call.
                                if (loop.getField() != null) {
                                    // This if condition is used to to get the loop start and end pos for sorting single loop field
                                    if (!getDataType().isCSV()) {
                                        loopFieldProcessed = true;
                                        processField(loop.getField(), innerRelation, formatter, true, loop);
                                    }
                                }
                                // Merge loops never end with a record delimiter of their own,
                                // because their fields continue the parent record.
                                boolean addRec = loop.getUseAutoRecordDelimiter();
                                if (loop.isMergeLoop())
                                    addRec = false;
                                processFieldList(loop, fieldList, innerRelation, parentDepth, addRec, null);
                            }

                            // Do not close loop if single field....
                            if (loop.getField() == null || loopFieldProcessed) {
                                dataAggregatorCloseLoop(dataAggregator, loop, loop.getElementName(), null);
                            }

                            // If loop is fields only then increment segment count.
                            if (loop.isFieldProcessed()) {
                                // A loop instance that wrote at least one field counts as one
                                // segment for SEGMENT_COUNT and GLOBAL_SEGMENT_COUNT.
                                segmentCount++;
                                globalSegmentCount++;
                                loop.setFieldProcessed(false);
                                resetGlobalSegmentCount(loop, 0);
                            }

                        } finally {
                            closeLoop(loop);
                        }
                    }


                    // Under the large-translate option the clearing container is asked once per
                    // relation until it first allows clearing.
                    if (largeTranslateOption && !clearInnerRelation) {
                        clearInnerRelation = loopInfoForClearingRelationContainer.canRelationsBeCleared(loop, null);
                    }

                    if (clearInnerRelation) {
                        // Once clearing has been allowed, each later relation is checked again and
                        // a stack trace is logged if this one is not ready.
                        boolean thisRelClear = loopInfoForClearingRelationContainer.canRelationsBeCleared(loop, null);
                        if (!thisRelClear) {
                            Log.warn(getClass(),
                                    "Relation marked for error but this relation is not ready ---> " + loopType + "~" + loop.getParentString() + "(" + relationsItrCount
                                            + ")");
                            Log.warn(getClass(), getStackTrace());
                        }
                    }

                    boolean hasMoreOutbounds = false;
                    boolean isDatabaseDataType = false;

                    // Each Option loop runs its body only for a non-null value, so this reads the
                    // relation's record data type with no explicit null checks.
                    for (Relation rel : Option.of(innerRelation)) {
                        for (Record record : Option.of(rel.getParsedRelationRecord())) {
                            for (IDataType dt : Option.of(record.getDataType())) {
                                isDatabaseDataType = dt.isDATABASE();
                            }
                        }
                    }

                    // The adapter attribute decides whether other outbound templates still need
                    // this inbound data: the text "true" in any case means this is the last one,
                    // any other value means more follow, and no entry is treated as last.
                    if (obfp != null && obfp.getOutboundTemplate() != null
                            && obfp.getOutboundTemplate().getAdapterAttributeMap() != null && obfp.getOutboundTemplate().getAdapterAttributeMap().containsKey("isLastOutboundTemplateForInbound")) {

                        if (((String) obfp.getOutboundTemplate().getAdapterAttributeMap().get("isLastOutboundTemplateForInbound")).equalsIgnoreCase("true")) {
                            hasMoreOutbounds = false;
                        } else {
                            hasMoreOutbounds = true;
                        }
                    }
                    // The first relation is remembered so that clearing never empties it.
                    if (firstInnerRelation == null)
                        firstInnerRelation = innerRelation;
                    if (largeTranslateOption) {
                        // Empties the previous relation's map when allowed, and then the current
                        // relation becomes the previous one for the next iteration.
                        prevInnerRelation = clearRelation(loop, clearInnerRelation, relationsItrCount, firstInnerRelation, prevInnerRelation);
                        prevInnerRelation = innerRelation;
                    }

                    // immediately empty repeat group loop which is of dbdataType....
                    if (isDatabaseDataType && !hasMoreOutbounds && relationsItrCount != 1) {
                        // For database inbound data with no later outbound template, every
                        // relation after the first is emptied right away and the output so far is
                        // sent, so a large result set is not held in memory.
                        emptyingInnerRel = true;
                        innerRelation.setRelationMap(null);
                        innerRelation = null;
                        dataAggregatorSend(isRoot, loop);
                    }

                    if (largeTranslateOption) {

                        // Database output under the large-translate option is sent after each
                        // relation.
                        if (fileType != null && fileType.equals("DATABASE")) {
                            dataAggregatorSend(isRoot, loop);
                        }
                    }
                    if (largeTranslateOption) {
                        loopInfoForClearingRelationContainer.setEnded(loop);
                    }
                }
            } /* relation iterator not null for repeating loop*/ else {
                // Under the large-translate option, a source-driven loop (not a DB field or
                // variable source) whose outer relation is still loading waits until it has
                // loaded.
                if (largeTranslateOption) {
                    String type = loop.getType();
                    if (outerRelation != null && loop.getLoopSourceName() != null && !loop.getLoopSourceName().equals("") && !"CUSTOM_DB_FIELD".equals(type) && !"VARIABLE".equals(
                            type) && !"VARIABLE_COLLECTION".equals(type) && !"VARIABLE_LIST".equals(type)) {
                        try {
                            Log.debug(getWfKey(), getClass(), () -> "OBLP...relationItr is null..." + outerRelation.hashCode() + " " + loop.toString(false));
                        } catch (Exception e) {
                            Log.debug(getClass(), () -> e.toString());
                        }
                        if (!outerRelation.isFullyLoadedRecursive()) {
                            if (!outerRelation.isChildFullyLoadedInParent(outerRelation.getRelationFullLineageAsString())) {
                                try {
                                    try {
                                        try {
                                            Log.debug(getWfKey(), getClass(), () -> "OBLP...Sleeping for the relation to load fully..." + outerRelation.hashCode() + " " + loop.toString(false));
                                        } catch (Exception e) {
                                            Log.debug(getClass(), () -> e.toString());
                                        }
                                        long counterForSleepTime = 0;
                                        // Polls every 200 milliseconds until the outer relation
                                        // reports itself fully loaded, recursively or in its
                                        // parent; an interruption ends the wait and is logged.
                                        do {
                                            counterForSleepTime++;
                                            Thread.sleep(200);
                                            final long finalCounterForSleepTime = counterForSleepTime;
                                            try {
                                                if (Log.isDebug(getClass()))
                                                    Log.debug(getWfKey(), getClass(), "OBLP...Sleeping for ..." + (finalCounterForSleepTime * 20) + "millisecs..." + outerRelation.hashCode() + " " + loop.toString(false));
                                            } catch (Exception e) {
                                                Log.debug(getClass(), () -> e.toString());
                                            }
                                        }
                                        while (!outerRelation.isFullyLoadedRecursive() && !outerRelation.isChildFullyLoadedInParent(outerRelation.getRelationFullLineageAsString()));

                                    } catch (InterruptedException e) {
                                        Log.debug(getClass(), () -> "Exception thrown: Interrupted Exception in processLoop " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                } finally {
                                    try {
                                        Log.debug(getWfKey(), getClass(), () -> "OBLP...waking after sleeping for outer relation to load..." + outerRelation.hashCode() + " " + loop.toString(false));
                                    } catch (Exception e) {
                                        Log.debug(getClass(), () -> e.toString());
                                    }
                                }
                            }
                        }
                    }
                }
                // With no outer relation, the error filter is skipped and the loop runs.
                if (loop.getErrorTypeList().size() == 0 || outerRelation == null
                        || outerRelation.containsError(loop.getErrorTypeList())) {
                    IRelation iRelation = getIRelationFromSource(loop, outerRelation);
                    // A loop with no source runs once; a source runs the body at least once only
                    // if it says so through loopAtLeastOnce.
                    if (iRelation == null || (iRelation != null && iRelation.loopAtLeastOnce())) {
                        // Each pass processes one source value; getNext(this) moves the source
                        // forward and ends the loop when it returns false.
                        do {
                            //  Increment loop counter....
                            startLoop(loop);
                            if (obValidator != null && !loop.isHeader) {
                                obValidator.setCurrInstanceVariables(loop, outerRelation, this);
                            }
                            try {
                                processXMLAttribFields(loopAttribs, outerRelation, loopElementName, isRoot, loop, loop.getField());

                                parentDepth = dataAggregator.getLoopDepth() - 1;

                                loop.incrementLoopCount();
                                loopCount = loop.getLoopCount();

                                formatter.setInRecordCnt((String) getDataObjectFromRelation("SYSTEM_DATA", "IN_RECORD_COUNT", new Relation(), null, false));
                                formatter.setOutRecordCnt(recordCount);

                                if (loop.isCountLoops())
                                    incrementLoopCounter(loop.getDescription());
                                updateOutboundJSONWithData(loop);
                                if (lsv != null) {
                                    LoopSortValue subLSV = createLoopSortValue(innerRelation, loop);
                                    processFieldList(loop, fieldList, outerRelation, parentDepth, loop.getUseAutoRecordDelimiter(), subLSV);
                                    subLSV.setLoopEnd(dataAggregator.getLength());
                                    lsv.addSubLoopSortValue(subLSV);
                                } else {
                                    if (loop.getField() != null) {
                                        // This is used to to get the loop start and end pos for sorting single loop field
                                        if (!getDataType().isCSV()) {
                                            loopFieldProcessed = true;
                                            // Field processing here uses the outer relation,
                                            // because a sourced loop has no inner relations of its
                                            // own.
                                            processField(loop.getField(), outerRelation, formatter, true, loop);
                                        }
                                    }
                                    processFieldList(loop, fieldList, outerRelation, parentDepth, loop.getUseAutoRecordDelimiter(), null);
                                }

                                // do not close loop if single field....
                                if (loop.getField() == null || loopFieldProcessed) {
                                    dataAggregatorCloseLoop(dataAggregator, loop, loop.getElementName(), null);
                                }

                                // If loop is fields only then increment segment count.
                                if (loop.isFieldProcessed()) {
                                    segmentCount++;
                                    globalSegmentCount++;
                                    loop.setFieldProcessed(false);
                                    resetGlobalSegmentCount(loop, 0);
                                }
                            } finally {
                                closeLoop(loop);
                            }

                        } while (iRelation != null && iRelation.getNext(this));
                    }
                    // When the loop ran from a source, its DB result set is removed from the open
                    // list and the source is closed.
                    if (iRelation != null) {
                        clearCustomDBResultSets(iRelation);
                        iRelation.close();
                    }
                }
            }
        }

        // Non-merge loops flush their output after all instances. With dynamic file names or
        // per-relation sending, only the root loop sends, and it first has obfp set the
        // aggregator's file name; otherwise every loop sends.
        if (!loop.isMergeLoop()) {
            dataAggregator.flush();
            if (allowDynamicFileNames || sendEachRelation) {
                // send only if this is the root loop
                if (isRoot) {
                    obfp.setDataAggregatorFileName(true, true, false);
                    dataAggregatorSendData(dataAggregator, loop, null);
                }
            } else {
                dataAggregatorSendData(dataAggregator, loop, null);
            }
        }

        // Ends the segment-counting run that this loop started.
        if (loop.isCountSegments()) {
            countSegments = false;
        }
        // EDI IEA and GE loops clear or prune the loop counters; other loops reset their own
        // count.
        resetLoopCount(loop);
        dataAggregator.setDataType(dataType);
        // Closes result sets opened under loops that are not ancestors of this loop's parent.
        if (customDBResultSets != null && !customDBResultSets.isEmpty()) {
            clearCustomDBResultSetsByParent(loop.getOutboundParentString(obfp.getBody()));
        }
        if (largeTranslateOption) {
            // Under the large-translate option, once more than
            // BridgeGateController.maxRelationsToKeepInOBLP relations were iterated, the last
            // previous relation is emptied too, unless it is the first one, the output is XML, or
            // the template asks to keep inner relations.
            if (relationsItrCount > BridgeGateController.maxRelationsToKeepInOBLP && !clearInnerRelation) {
                Log.debug(getWfKey(), getClass(), "end of loop........Cannot clear previous relation ..as clearInnerRelation is false " + loop.toString(false) + ".." + clearRelCount);
            }
            if (clearInnerRelation && relationsItrCount > BridgeGateController.maxRelationsToKeepInOBLP && prevInnerRelation != null
                    && !obfp.isIgnoreClearInnerRelation() && !"XML".equals(fileType) && prevInnerRelation != firstInnerRelation) {
                clearRelCount++;
                Log.trace(getWfKey(), getClass(), "........Clr prev in_Rel.." + loop.toString(false) + ".." + clearRelCount);
                prevInnerRelation.setRelationMap(null);
                prevInnerRelation = null;


            }
            loopInfoForClearingRelationContainer.setEnded(loop);

        }

        // The elapsed time covers the whole loop, including nested loops.
        time = System.currentTimeMillis() - time;
        setMaxTime(time, loop);

    }

    // Builds a stack trace of the current call path from a new Throwable, for warning logs; no
    // exception is thrown.
    private String getStackTrace() {
        StringWriter sw = new StringWriter();
        new Throwable("").printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
		

    /**
     * clear Inner Relation
     */
	private  Relation clearRelation(Loop loop, boolean clearInnerRelation, long relationsItrCount, Relation firstInnerRelation, Relation prevInnerRelation) {

		// Clears only after more than BridgeGateController.maxRelationsToKeepInOBLP relations have
		// been iterated, and never the first relation, XML output, or when the template asks to
		// keep inner relations. It returns null after clearing and otherwise returns the relation
		// it was given.
		if (clearInnerRelation && relationsItrCount > BridgeGateController.maxRelationsToKeepInOBLP) {
			if (clearRelCount % 100L == 0 && Log.isDebug(this.getClass())) {
				Log.trace(getWfKey(), this.getClass(), "........Inside the block to clear Inner Relation ["+loop.toString(false)+"]["+(prevInnerRelation == null ? null : prevInnerRelation.getType())+"].." + clearRelCount);
			}
			// fileType must not be null here, because equals is called on it.
			if (prevInnerRelation != null && !obfp.isIgnoreClearInnerRelation() && !fileType.equals("XML") && (prevInnerRelation != firstInnerRelation)){
				clearRelCount++;
				if (clearRelCount % 100 == 0 && Log.isDebug(this.getClass())) {
					Log.trace(getWfKey(), this.getClass(), "........Clr prev in_Rel.."+loop.toString(false)+".." + clearRelCount);
				}
				prevInnerRelation.setRelationMap(null);
				prevInnerRelation=null;
			}
		}
		return prevInnerRelation;
	}

	// Keeps and logs the slowest loop seen so far.
	private void setMaxTime(long time, Loop loop){
		if(time > maxTimeForLoop){
			maxTimeForLoop = time;
			maxTimeLoopName = loop.toString(false);
			Log.debug(this.getClass(), "Max Time For A Loop="+maxTimeForLoop+" "+maxTimeLoopName);
		}
	}

	// Starts the loop in the aggregator first and then in the validator with the shared formatter.
	private void startLoop(Loop loop) {
		dataAggregator.startLoop(loop);
		if(obValidator != null){
			obValidator.startLoop(loop, formatter);
		}
	}


	// Sends the same way as the end of processLoopInternal: with dynamic file names or
	// per-relation sending, only the root loop sends, after setting the file name.
	private void dataAggregatorSend(boolean isRoot, Loop loop) throws BridgeGateException {
		if(allowDynamicFileNames || sendEachRelation) {
			if (isRoot) {
				obfp.setDataAggregatorFileName(true, true, false);
				dataAggregatorSendData(dataAggregator, loop, null);
			}
		}
		else {
		  dataAggregatorSendData(dataAggregator, loop, null);
		}
	}

  /**
   * For EDI loops with a description, an IEA loop clears all loop counters and a GE loop
   * resets the functional group loop counts. Otherwise the loop count is set to 0 unless
   * the loop's parent is "NONE".
   * @param loop
   */
  public void resetLoopCount(Loop loop) {
    // An EDI loop whose description starts with neither IEA nor GE keeps its loop count, because
    // the final branch runs only for non-EDI data or loops without a description.
    if (loop == null) {
      throw new IllegalArgumentException("Loop may not be null");
    }

    // Check for the end of an ISA or GS loop for EDI X12
    if ("EDI" == dataType.getDataTypeString() && loop.getDescription() != null) {
      if (loop.getDescription().startsWith("IEA")) {
        // reset for ISA level
        clearLoopCounter();
      }
      else if (loop.getDescription().startsWith("GE")) {
        resetEDIFunctionalGroupLoopCounts();
      }
    }
    else if (!"NONE".equals(loop.getParentString())) {
      loop.setLoopCount(0);
    }
  }

	// Zeroes loopCount and drops every LOOP_COUNT entry.
	public void clearLoopCounter() {
		loopCount = 0L;
		loopCounterMap.clear();
	}
	
	/**
	 * Specific to EDI X12 files, this method is used to reset all loop counts found within
	 * a GS loop. The GS key found within the loop map will be preserved and restored to the
	 * loop count map by the end of this method.
	 */
	public void resetEDIFunctionalGroupLoopCounts(){
		// If several keys start with GS, the last one met in the map's iteration order is kept and
		// the others are dropped. loopCount is also zeroed.
		if ("EDI" == dataType.getDataTypeString()) {
			String GSKey = null;
			int[] GSCount = null;
			
			for(String key : loopCounterMap.keySet()) {
				if(key.startsWith("GS")) {
					GSKey = key;
					GSCount = loopCounterMap.get(key);
				}
			}

			clearLoopCounter();
			
			if(GSKey != null) {
				loopCounterMap.put(GSKey, GSCount);
			}
		}
	}

	/**
	 *  EDI segment counts start at 2 and are reset at the beginning of each ST/SE loop
	 *
	 */
	public void resetSegmentCount(Loop loop) {
		// Only EDI loops that count segments and whose description starts with ST restart the
		// count at 2; every other loop leaves it unchanged.
		if(loop == null){
			throw new IllegalArgumentException ("Loop may not be null in OutboundLoopProcessor");
		}

		if ("EDI" == dataType.getDataTypeString()) {
			if(loop.isCountSegments() && loop.getDescription() != null){
				if (loop.getDescription().startsWith("ST")) {
					segmentCount = 2;
				}
			}
		}
	}

	/**
	 * Sets the global segment count to newCount at the beginning of an EDI ST loop
	 * @param loop
	 */
	public void resetGlobalSegmentCount(Loop loop, int newCount) {
		// The loop must be an EDI ST loop with global counting, and preprocessLoop must not have
		// disabled clearing; otherwise the count is left as it is.
		if(loop == null){
			throw new IllegalArgumentException ("Loop may not be null in OutboundLoopProcessor");
		}
		if ("EDI" == dataType.getDataTypeString()) {
			if(loop.isGlobalCountSegments() && clearGlobalSegmentCount && loop.getDescription() != null){
				if (loop.getDescription().startsWith("ST")) {
					globalSegmentCount = newCount;
				}
			}
		}
	}

  // Processes a field group (component or subcomponent) inside a field. Like processLoopInternal
  // it takes instances from a relation iterator, a source, or a single pass, but it counts
  // instances in currentFgLoopCount (and per-key HL7 counters) so CURRENT lookups find the group's
  // instance. Afterwards trailing group delimiters are trimmed and the next separator of the
  // enclosing level is appended.
  public void processFieldGroupLoop(Relation outerRelation, FieldGroupLoop loop) throws BridgeGateException {
    ArrayList<Loop> fieldList   = loop.getFieldList();
    RelationIterator relationItr = null;
    Relation innerRelation = null;
    String loopElementName = loop.getElementName();
    ArrayList<Loop> loopAttribs = loop.getXMLAttributeList();

    // This writes the shared loopType field, so after a nested call returns the field holds the
    // group's type and not the caller's.
    loopType = loop.getType();

    if (loopType != null && loopType.length() == 0)
        loopType = null;

    //Get Record list of the loop only when the loop's source type is RELATION
    if (loopType != null && loop.getSourceType() == "RELATION")
      relationItr = outerRelation.getRelationIterator(loopType, loop.getParentString(), !loop.isResetLoop() );

    //If loop for the Record not found. Create a new RecordList
    if(loopType != null && relationItr == null && !loop.isSingle()){
      // A typed group with no matching relations only logs here and falls through to the source
      // branch.
      Log.debug(getWfKey(), this.getClass(), "RecordList not found in the relation. RecordType ="+loopType);
    }
        
    //A loop over a VARIABLE_LIST is only logged here
    if ("VARIABLE_LIST".equals(loopType)) {
      // A VARIABLE_LIST group only logs; its items are not processed.
      Log.debug(getWfKey(), this.getClass(), "In processloop for VariableList");
    }
    //Loop without a record type: process its fields once against the outer relation
    else if (loopType == null && !loop.isSingle()) {
      if(obValidator != null){
        obValidator.startLoop(loop, formatter);
        obValidator.setCurrInstanceVariables(loop, outerRelation, this);
      }
      try {
        processXMLAttribFields(loopAttribs, outerRelation, loopElementName, false, loop, loop.getField());

        if (fieldList.size() > 0) {
          if(dataType.isHL7()){
            incrementHL7FGLoopCounter(loop.getParentStringSimple() + "\u001e" + loop.getHl7DataType() + "\u001e" + loop.toString());
          }
          // Moves from -1 to 0, giving the single instance index 0 for CURRENT lookups.
          currentFgLoopCount++;
          Object tempObj = fieldList.get(0);
          if (tempObj instanceof Loop) {
            //There is a nested loop to process: process the loop
            Loop innerLoop = (Loop) tempObj;
            formatter.setInRecordCnt((String) getDataObjectFromRelation("SYSTEM_DATA", "IN_RECORD_COUNT", new Relation(), null, false));
            formatter.setOutRecordCnt(recordCount);

            // When the first item is a nested loop, only that loop is processed in this branch.
            processLoop(outerRelation, innerLoop, false, null);
          } else {
            //There are no loops to process: process the field list
            int parentDepth = dataAggregator.getLoopDepth() - 1;
            loop.incrementLoopCount();
            loopCount = loop.getLoopCount();

            processFieldList(loop, fieldList, outerRelation, parentDepth, loop.getUseAutoRecordDelimiter(),null);
          }
        }
        dataAggregatorCloseLoop(dataAggregator, loop, loop.getElementName(), null);
      }finally {
        closeLoop(loop);
      }
      // Back to -1 so later CURRENT lookups outside the group fall back to other counters.
      currentFgLoopCount = -1;
    }
    else {
      int parentDepth = dataAggregator.getLoopDepth() - 1;

      initTradingPartnerInfo();
      
      boolean loopFieldProcessed = false;

      // There are relations of this type
      if (relationItr != null){
        //Iterate over all found relations
        while (relationItr.hasNext() && !loop.getValidationBreak()) {
          innerRelation = relationItr.next();
          if(dataType.isHL7()){
            incrementHL7FGLoopCounter(loop.getParentStringSimple() + "\u001e" + loop.getHl7DataType() + "\u001e" + loop.toString());
          }
          // The counter also moves for relations skipped by the error filter, so indices stay
          // aligned with the inbound instances.
          currentFgLoopCount++;
          //Don't process if current loop is set to iterate on error and relation does not have error
          if (loop.getErrorTypeList().size() != 0 && !innerRelation.containsError(loop.getErrorTypeList())) {
            continue;
          }
          if(obValidator != null){
            obValidator.startLoop(loop, formatter);
            obValidator.setCurrInstanceVariables(loop, innerRelation, this);
          }
          try {
            processXMLAttribFields(loopAttribs, innerRelation, loopElementName, false, loop, loop.getField());
            parentDepth = dataAggregator.getLoopDepth() - 1;
            // The group's own field is written before its items for every relation instance.
            if(loop.getField() != null) {
              loopFieldProcessed = true;
              processField(loop.getField(), innerRelation, formatter, true, loop);
              }
            boolean addRec = loop.getUseAutoRecordDelimiter();

            // The trailing true makes processFieldList collect the group's values and validate the
            // group as a whole.
            processFieldList(loop, fieldList, innerRelation, parentDepth, addRec,null, true);
            if(loop.getField() == null || loopFieldProcessed){
              dataAggregatorCloseLoop(dataAggregator, loop, loop.getElementName(), null);
            }
            if(loop.isFieldProcessed())
              loop.setFieldProcessed(false);
          }finally {
            closeLoop(loop);
            // Runs in finally after each instance, so the repetition delimiter follows every
            // instance, including the last; the trimming after the instances removes the extra
            // one.
            addRepDelimAndStripEmtpyDelim(loop);
          }
        }
        // After all instances, HL7 counters for this group and for directly nested groups go back
        // to -1, so the next parent instance starts from index 0 again.
        if(dataType.isHL7()){
          int len = fieldList.size();
          for(int x =0;x<len;x++){
            Object obj = fieldList.get(x);
            if(obj instanceof FieldGroupLoop){
              resetHL7FGLoopCounter(((FieldGroupLoop)obj).getParentStringSimple() + "\u001e" + ((FieldGroupLoop)obj).getHl7DataType() + "\u001e" + loop.toString());
            }
          }
          resetHL7FGLoopCounter(loop.getParentStringSimple() + "\u001e" + loop.getHl7DataType() + "\u001e" + loop.toString());
        }
        // Back to -1 so later CURRENT lookups outside the group fall back to other counters.
        currentFgLoopCount = -1;
      }
      //There is no record list for the current loop
      //Don't process if current loop is set to iterate on error and relation does not have error
      else if (loop.getErrorTypeList().size() == 0 || outerRelation == null || outerRelation.containsError(loop.getErrorTypeList())) {
        /* Get the IRelation from the source specified in the Format Definition and iterate over it.
         * Without a source the loop is processed once. */
        IRelation iRelation = getIRelationFromSource(loop, outerRelation);
        // Without a source the group runs once; with one, it runs only if the source allows at
        // least one pass.
        if (iRelation == null || iRelation != null && iRelation.loopAtLeastOnce()) {
          while (true) {
            if(dataType.isHL7()){
              incrementHL7FGLoopCounter(loop.getParentStringSimple() + "\u001e" + loop.getHl7DataType() + "\u001e" + loop.toString());
            }
            currentFgLoopCount++;
            if(obValidator != null){
              obValidator.startLoop(loop, formatter);
              obValidator.setCurrInstanceVariables(loop, outerRelation, this);
            }
            try {
              processXMLAttribFields(loopAttribs, outerRelation, loopElementName, false, loop, loop.getField());

              parentDepth = dataAggregator.getLoopDepth() - 1;
              if(loop.getField() != null) {
            	  loopFieldProcessed = true;
                  // EDI output does not write the group's own field in the sourced branch.
                  if(!(dataType instanceof EDIDataType)){
            		  processField(loop.getField(), outerRelation, formatter, true, loop);
                  }
              }
              // No record delimiter is requested, because a group instance continues its enclosing
              // record.
              processFieldList(loop, fieldList, outerRelation, parentDepth, false, null, true);
              if(loop.getField() == null || loopFieldProcessed){
                dataAggregatorCloseLoop(dataAggregator, loop, loop.getElementName(), null);
              }
              if(loop.isFieldProcessed())
                loop.setFieldProcessed(false);
            }finally {
              closeLoop(loop);
              addRepDelimAndStripEmtpyDelim(loop);
            }
            //Stop when there is no source or it has no more values
            if (iRelation == null || !iRelation.getNext(this)) {
              // The counter is reset just before leaving the loop, so no value outlives the group.
              currentFgLoopCount = -1;
              break;
            }
          }
        }
        //Close underlying resultset if a custom DB field source is used
        if (iRelation != null) {
          clearCustomDBResultSets(iRelation);
          iRelation.close();
        }
      }
    }

    // A component group trims trailing repetition delimiters (all of them when the group's field
    // suppresses empty repetitions), then trailing component separators, and appends the field
    // delimiter. A subcomponent group trims subcomponent delimiters and appends a component
    // separator.
    if (loop.getComponentType() != null){
      if (loop.getComponentType().equals("COMPONENT") && compSeparator != null){
        if (loop.getField() != null && loop.getField().isSuppressEmptyRepetitionSeparators()) {
          dataAggregator.removeAllTrailingChar(repeatFieldDelimiter);
        } else {
          dataAggregator.removeTrailingChar(repeatFieldDelimiter);
        }
        dataAggregator.removeAllTrailingChar(compSeparator);
        dataAggregator.append(fieldDelimiter);
      }
      else if (loop.getComponentType().equals("SUBCOMPONENT") && subcompDelimiter != null){
        dataAggregator.removeAllTrailingChar(subcompDelimiter);
        dataAggregator.append(compSeparator);
      }
    }

  }
	
	/**
	 * Strips trailing component or subcomponent delimiters after an instance of a field group loop
	 * and, for component loops, appends the repeat delimiter.
	 * 
	 * @param loop The loop whose field group list you wish to process
	 */
	private void addRepDelimAndStripEmtpyDelim(FieldGroupLoop loop)
	{
		// Field groups without a component type are left untouched.
		if (loop.getComponentType() != null){
			if (loop.getComponentType().equals("COMPONENT") && compSeparator != null){
				dataAggregator.removeAllTrailingChar(compSeparator);
				dataAggregator.append(repeatFieldDelimiter);
			}
			else if (loop.getComponentType().equals("SUBCOMPONENT") && subcompDelimiter != null){
				dataAggregator.removeAllTrailingChar(subcompDelimiter);
			}
		}
	}

	/**
	 * Registers a custom DB result set, closing any previous one kept under the same name.
	 * @param nm
	 * @param dbfield
	 */
	void addCustomDBResultSets(String nm, CustomDBField dbfield) {
		// The previous result set under the same name is closed before it is replaced, so
		// re-running a DB field does not leave the earlier cursor open.
		CustomDBField odl = customDBResultSets.get(nm);
		if (odl != null) {
			odl.close();
		}
		customDBResultSets.put(nm, dbfield);
	}

	/**
	 * Close all custom DB field resultsets
	 * 
	 */
	public void clearCustomDBResultSets() {
		// A failure to close one result set is logged and does not stop the others; the map is
		// emptied in every case.
		Iterator<CustomDBField> itr = customDBResultSets.values().iterator();
		while (itr.hasNext()){
			try {
				CustomDBField cudb = itr.next();
				cudb.close();
			}catch (Exception e) {
				Log.debug(this.getClass(), "Exception thrown: Exception in closing CustomDB ResultSet", e);
			}
		}
		customDBResultSets.clear();
	}

	/**
	 * Closes and removes the custom DB fields with the given name.
	 * @param child
	 */
	void clearCustomDBResultSetsByName(String child) {
		// Matches are collected first and removed afterwards, because removing from the map while
		// iterating its values would break the iteration. Close failures are logged as warnings.
		if(child == null){
			return;
		}
		ArrayList<CustomDBField> removeList = new ArrayList<CustomDBField>();
		for(CustomDBField cf : customDBResultSets.values()){
			if(cf != null && child.equals(cf.getName())){
				removeList.add(cf);
			}
		}
		for(CustomDBField cdb : removeList){
			customDBResultSets.remove(cdb.getName());
			try{
				cdb.close();
			}catch(Exception e){
				Log.warn(this.getClass(), "Exception thrown: Could not close Custom DB Field cursor: "+e.getMessage());
			}
		}
	}



	/*
	 * Clear custom DB fields whos parent string isn't in the parameter hierarchy
	 * 
	 * @param parentName
	 */
	void clearCustomDBResultSetsByParent(String parentName) {
		if(parentName == null){
			return;
		}
		CustomDBField cudb;
		ArrayList<CustomDBField> removeList = new ArrayList<CustomDBField>();
		Iterator<CustomDBField> itr = customDBResultSets.values().iterator();
		while (itr.hasNext()){
			try {
				cudb = itr.next();
				if(cudb != null && cudb.getName() != null){
					if(!"".equals(cudb.getOutboundParentString()) && !(parentName.startsWith(cudb.getOutboundParentString()))){
						removeList.add(cudb);
					}
				}
			}catch (Exception e) {
				Log.debug(this.getClass(), "Exception thrown: Exception in closing CustomDB ResultSet", e);
			}
		}
		Iterator<CustomDBField> itr1 = removeList.iterator();
		while(itr1.hasNext()){
			try {
				CustomDBField cdb = itr1.next();
				customDBResultSets.remove(cdb.getName());
				cdb.close();
			}catch (Exception e) {
				Log.debug(this.getClass(), "Exception thrown: Exception in closing CustomDB ResultSet", e);
			}
		}		
	}
	/**
	 * Removes the CustomDB field from the map if the current IRelation is a CustomDBField
	 * @param iRelation
	 */
	void clearCustomDBResultSets(IRelation iRelation){
		// Does nothing unless the source is a CustomDBField; otherwise every registered set with
		// the same name is removed and closed.
		if(!(iRelation instanceof CustomDBField)){
			return;
		}
		String cudbName=((CustomDBField)iRelation).getName();
		CustomDBField cudb=null;
		ArrayList<CustomDBField> removeList = new ArrayList<CustomDBField>();
		Iterator<CustomDBField> itr = customDBResultSets.values().iterator();
		while (itr.hasNext()){
			try {
				cudb = itr.next();
				if(cudb.getName() != null && cudb.getName().equals(cudbName)){
					removeList.add(cudb);
				}
			}catch (Exception e) {
				Log.debug(this.getClass(), "Exception thrown: Exception in closing CustomDB ResultSet", e);
			}
		}
		Iterator<CustomDBField> itr1 = removeList.iterator();
		while(itr1.hasNext()){
			try {
				CustomDBField cdb = itr1.next();
				customDBResultSets.remove(cdb.getName());
				cdb.close();
			}catch (Exception e) {
				Log.debug(this.getClass(), "Exception thrown: Exception in closing CustomDB ResultSet", e);
			}
		}				
	}

	// Returns the object a loop iterates over when it has no relation iterator: a variable
	// collection rewound to its first value, an open custom DB result set, or a RecordLoopControl
	// built from a repeat count. Other loop types give null and run once.
	private IRelation getIRelationFromSource(Loop loop, Relation outerRelation) throws BridgeGateException 
	{
		String src = loop.getLoopSourceName();
		String type = loop.getType();
		IRelation retIRel = null;
		
		if ("VARIABLE_COLLECTION".equals(type)) {
			// The collection is rewound to FIRST, so each use of the loop starts from its first
			// value.
			VariableCollection variable = (VariableCollection) masterVariableMap.get(src);
			if (variable != null) {
				variable.setIndex("FIRST");
				retIRel = variable;
			}			
		}
		else if ("CUSTOM_DB_FIELD".equals(type)) {
			// The result set must have been registered earlier by processCustomDBField or
			// preprocessLoop; if none is registered, the loop runs once.
			CustomDBField cdb = customDBResultSets.get(src);
			retIRel = cdb;
		}

		//Using a sourceType of RECORD_LOOP_CONTROL to loop a specific integer amount.
		else if ("RECORD_LOOP_CONTROL".equals(type)) {
			// The repeat count is the loop's source name for CONSTANT sources, or otherwise the
			// value resolved from the mapped source; a null value leaves it empty.
			String loopControlValue = "";
			if ("CONSTANT".equals(loop.getSourceType())) {
				loopControlValue = loop.getLoopSourceName();
			} 
			else {
				if(loop.getFieldForLoopOverValue() !=null)
					loop.getFieldForLoopOverValue().setWfItemLocation(loop.getWfItemLocation());
				Object o = getDataObjectFromRelation(loop.getSourceType(), loop.getLoopSourceName(), outerRelation, loop.getFieldForLoopOverValue(),loop.getLoopSourceMappedFromInboundXMLAttribute());
				if (o != null) 
					loopControlValue = o.toString();
			}
			RecordLoopControl rc = new RecordLoopControl(loopControlValue);
			retIRel = rc;
		}
      	return retIRel; 
    }
	
	// Appends one value per sort key, in key order, read from the relation by the key's record
	// type and map name; a NullObject becomes null.
	private void fillSortValues(LoopSortValue lsv, Relation rel) 
	{	
		ArrayList<?> keyList = lsv.getKeyList();
		SortKey key     = null;
		Object value   = null;
		for (int i = 0; i < keyList.size(); i++) {
			key   = (SortKey) keyList.get(i);
			Object obj = rel.getDataObjectPatient(key.getRecordType(), key.getMapName(), false, false, null);
			if (obj instanceof NullObject) obj = null;
			value = obj;
			lsv.getValueList().add(value);
		}
	}

	// The first call for a description stores 1; later calls raise the stored count in place.
	private void incrementLoopCounter(String loopDesc){
		int[] count = loopCounterMap.get(loopDesc);
		if(count == null){
			count = new int[1];
			count[0] = 1;
			loopCounterMap.put(loopDesc, count);
		}
		else{
			count[0]++;
		}
	}

	// Returns "0" for descriptions never counted.
	public String getLoopCountAsString(String loopDesc) {
	    String retVal = "0";
	    int[] count = loopCounterMap.get(loopDesc);
	    if (count != null) {
	      retVal = String.valueOf(count[0]);
	    }
	    return retVal;
	  }

	// Ends the current record. Field groups append a component or subcomponent delimiter instead
	// and do not count as records. Other loops trim trailing component separators and field
	// delimiters, drop empty HL7 segments, append the record delimiter, raise recordCount and
	// publish it to the session under OUT_RECORD_COUNT, both plain and with the id and file
	// sequence prefix.
	private void addRecordDelimiter(Loop loop) {
		dataAggregator.flush(true);
		
		if (loop instanceof FieldGroupLoop) {
			FieldGroupLoop fg = (FieldGroupLoop)loop;
			if (fg.getComponentType() != null){
				if (fg.getComponentType().equals("COMPONENT") && compSeparator != null){
					dataAggregator.appendDelimiter(compSeparator);
				}
				else if (fg.getComponentType().equals("SUBCOMPONENT") && subcompDelimiter != null){
					dataAggregator.appendDelimiter(subcompDelimiter);
				}
			}
		}
		//The following block is not executed for field group looping.
		else {
			// With the trailing-delimiter option every trailing field delimiter goes; without it,
			// the removal call that handles a single delimiter is used.
			if (removeTrailingFieldDelims){
				dataAggregator.removeAllTrailingChar(compSeparator);
				dataAggregator.removeAllTrailingChar(fieldDelimiter);
			}
			else{
				dataAggregator.removeAllTrailingChar(compSeparator);
				dataAggregator.removeTrailingChar(fieldDelimiter); 
			}
			//For HL7, remove segments that hold only empty delimiters
			if (dataType.isHL7())
			{
			    String[] delimiters = {DataFormatter.getConstantValue(compSeparator, true),
			        DataFormatter.getConstantValue(fieldDelimiter, true)};
			    dataAggregator.removeEmptySegment(DataFormatter.getConstantValue(
			        recordDelimiter, true), loop, delimiters);
			}		
			dataAggregator.appendDelimiter(
				DataFormatter.getConstantValue(recordDelimiter, true));
			recordCount++;
			// Store the current record count into the session so user field DATA mappigns
			// can easily retrieve it by saying SYSTEM_DATA OUT_RECORD_COUNT. 
			wfSession.putSessionVar(wfItemId, "OUT_RECORD_COUNT",""+recordCount);	
			wfSession.putSessionVar(wfItemId, id  + "-" + getTempFileSequence() + "-OUT_RECORD_COUNT",  
			""+recordCount);

		}
	}

	// Field lists of ordinary loops are processed without group validation.
	private void processFieldList(Loop loop, ArrayList<Loop> fieldList, Relation outerRelation, int parentDepth, boolean addRecDelim, LoopSortValue lsv) throws BridgeGateException {
		processFieldList(loop, fieldList, outerRelation, parentDepth, addRecDelim, lsv, false);
	}	  

	// Runs every item of a loop instance in order, dispatching on the item type. addRecDelim asks
	// for a record delimiter at the end; nested loops can write it early and turn it off, and it
	// may be re-armed before the end. Exceptions other than ACTION_STOP_LOOPING are reported and
	// not passed to the caller.
	private void processFieldList(Loop loop, ArrayList<Loop> fieldList,
			Relation outerRelation, int parentDepth, boolean addRecDelim,
			LoopSortValue lsv, boolean isFieldGroup)  throws BridgeGateException
	{
		StringBuffer formattedSB = new StringBuffer();
		try
		{
			// Working copy of addRecDelim, cleared once a delimiter has been written.
			boolean addRecordDelim = addRecDelim ? Boolean.TRUE : Boolean.FALSE;
			
			// The header, body or trailer count is raised once per record that will be closed,
			// before its items run.
			if(addRecordDelim) {
				if(loop.isHeader) {
					sectionCounts[HEADER]++;
				} else if(loop.isTrailer) {
					sectionCounts[TRAILER]++;
				} else {
					sectionCounts[BODY]++;
				}
			}
			
			// Becomes true when a field is written after the last nested loop that ended the
			// record; it decides whether the delimiter is re-armed at the end.
			boolean processedFieldAfterALoop = false;
			// Records the sort end offset once, before the first nested loop, or at the end when
			// there is none.
			boolean isRecEndSet = false;

			//LETS LOOP OVER ALL THE FIELDS OF THE CURRENT LOOP
			Object obj = null;
			Loop l = null;
			Variable tempVariable = null;
			VariableList varList = null;
			int len = fieldList.size();
			for(int x=0; x<len; x++)
			{

				obj = fieldList.get(x);
				/**************** PROCESS FIELD GROUP *******************/
				if(obj instanceof FieldGroupLoop) {

					// Only field groups with a component type are processed here; others are
					// skipped.
					if(((FieldGroupLoop)obj).getComponentType() != null) {
						String parent = ((FieldGroupLoop)obj).getOutboundParentString(obfp.getBody());
						((FieldGroupLoop)obj).setFieldNumber(x);
						boolean doNormal = true;
						// a subcomponent is processed against the last relation of its parent component
						if(parent != null  && parent.split("\u001E").length > 0 && ((FieldGroupLoop)obj).getComponentType().equals("SUBCOMPONENT")) {
							String prevParent = parent.split("\u001E")[parent.split("\u001E").length-1];

							if(outerRelation.getData(prevParent) instanceof List) {
								ArrayList<?> subRelationList = (  ArrayList<?> )outerRelation.getData(prevParent);
								if(subRelationList != null && subRelationList.size() > 0) {
									processFieldGroupLoop((Relation)subRelationList.get(subRelationList.size()-1), (FieldGroupLoop)obj);
									doNormal = false;
								}
							}
						} else {
							doNormal = true;
						}
						if(doNormal) {
							processFieldGroupLoop(outerRelation,(FieldGroupLoop)obj);
						}
					}
					// When the last item is a field group and the loop writes its own delimiters,
					// the record is closed here.
					if(loop.useAutoRecordDelimiter && x == (fieldList.size()-1)) {
						addRecordDelimiter(loop);
						addRecordDelim = false;
					}
				}
				/**************** PROCESS LOOP *******************/
				else if(obj instanceof Loop)
				{

					l = (Loop)obj;
					// A loop field holding the localized loop-only label is removed from the
					// template loop, so the loop writes no field of its own.
					if ( l != null && l.getField() != null && LocalizedText.getLocalizedString("LBL_LOOP_ONLY").equals(l.getField().getValue()))
						l.setField(null);

					// A sub-loop the data type merges into this record becomes a merge loop, and
					// the record delimiter is then only written if the sub-loop has loops of its
					// own.
					if ( dataAggregator.getDataType().isMergeSubLoop(l) ) {
						l.setMergeLoop(true);
						addRecordDelim = l.hasChildLoops();
					}
					
					if(addRecordDelim)
					{
						// The parent record is closed before the child loop starts, so child
						// records follow a complete parent record.
						if(l.useAutoRecordDelimiter) {
						    totalLoops++;
							addRecordDelimiter(loop);
							addRecordDelim = false;
							processedFieldAfterALoop = false;
						}
					}

					if(lsv != null && !isRecEndSet) {
						lsv.setRecordEnd(dataAggregator.getLength());						
						isRecEndSet = true;
					}

					// Nested loops run against the same outer relation; they choose their own
					// instances from it.
					processLoop(outerRelation,l,false, lsv);
				}
				/**************** PROCESS FIELD *****************/
				else if(obj instanceof Field)
				{
					// The last-field flag lets delimiter handling avoid a repetition delimiter
					// after the final field.
					processField((Field)obj,outerRelation,formatter,false, loop, x==(len-1));
					loop.setFieldProcessed(true);

					processedFieldAfterALoop = true;					

					// Field group values are collected so the group can be validated as one
					// formatted string.
					if(isFieldGroup) {
						if(((Field) obj).getValue() != null && ((Field) obj).getValue().length() > 0) {
							formattedSB.append(((Field) obj).getValue());
						}
					}
				}
				/****************** PROCESS TRACKING REPORT ITEM **********************/
				else if(obj instanceof TrackingReportItem)
				{
					TrackingReportItem tempTrackingReportItem = (TrackingReportItem)obj;
					processTrackingReportItem(tempTrackingReportItem, outerRelation);
				}				
				/**************** PROCESS INDIVIDUAL VARIABLE ****************/
				else if(obj instanceof Variable)
				{
					tempVariable = (Variable)obj;
					// The loop description tells the variable which outbound record it belongs to.
					tempVariable.setRecordName(loop.getDescription());
					processVariable(tempVariable,outerRelation,formatter);
				}
				/**************** PROCESS VARIABLE COLLECTION ****************/
				else if(obj instanceof VariableList)
				{
					varList = (VariableList)obj;					
					
					if(wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate() &&
								wfSession.getTestingSession().shouldBreak( relationDebugType, varList.structureIndex, varList.getName() + " " + varList.toString(), "VARIABLE" )) {
						wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");	
					}
					
					// Each variable in the list goes through preProcessVariable; for HL7 the
					// variable and its field are tied to this loop so group lookups work.
					for(Variable temp: varList){
						temp.setRecordName(loop.getDescription());
						if(dataType.isHL7()){
							temp.setParentLoop(loop);
							temp.getField().setParentLoop(loop);
						}
						preProcessVariable(temp,outerRelation,formatter);
					}
					// In debug translations the list's current value or JSON is refreshed from the
					// master variable map for display and conditional breaks.
					if(wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()  ) {
						Variable variable = masterVariableMap.get(varList.getName()) ;
						if(variable instanceof VariableCollection) {
							varList.setJSONFromVariables( ((VariableCollection)variable).getJSONFromVariables() );
						} else if(variable != null) {
							varList.setCurrentValue(variable.getValue().toString());
						}
						if(variable != null) {
							updateOutboundJSONWithData(varList);
							
							if(wfSession.getTestingSession().shouldCondBreak( relationDebugType, varList.structureIndex,
										varList.getName() + " " + varList.toString(), variable.getType(), variable.getIntermString() )) {
								wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");	
							}
						}
					}
				}
				/**************** PROCESS CUSTOM DB FIELD ****************/
				else if(obj instanceof CustomDBField)
				{
					((CustomDBField)obj).setHeader(loop.isHeader);
					processCustomDBField(obj,outerRelation);
				}
				/**************** PROCESS OUTBOUND ACTION ITEM*******************/
				else if(obj instanceof OutboundActionItem)
				{
					// A STOP_LOOPING action aborts the list with ACTION_STOP_LOOPING, which the
					// catch below passes on to the caller; any other action closes the DB result
					// sets named by the action.
					if("STOP_LOOPING".equalsIgnoreCase(((OutboundActionItem) obj).getActionType()))
						throw new BridgeGateException("ACTION_STOP_LOOPING");
					else
						clearCustomDBResultSetsByName(((OutboundActionItem) obj).getActionName());

				}
				/**************** PROCESS CUSTOM PLUGIN *******************/
				else if(obj instanceof Plugin)
				{
					processPlugin(obj,outerRelation);
				}
				/**************** PROCESS CONDITIONAL FIELDS *******************/
				else if(obj instanceof ConditionalFields)
				{
					ConditionalFields condFields			= (ConditionalFields)obj;
					Condition cond							= condFields.getCondition();
					// The condition receives the loop instance number and a reference to this
					// processor so it can resolve values the same way fields do.
					cond.setRecordNumber(loopCount);
					cond.setWfSession(wfSession);
					cond.oblp								= this;

					if(wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate() && 
							wfSession.getTestingSession().shouldBreak( relationDebugType, cond.structureIndex, cond.getName(), "CONDITIONAL_ITEM_LIST" )) {
						wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");	
					}
					
					String tf = "FALSE";
					if ( cond.evaluate(outerRelation, obfp.getCharsetName(), statusContainer, formatter) )
					{
						
						if(wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()  ) {
							updateOutboundJSONWithData(cond);
						}

						// The branch items run as part of the same record, with no record
						// delimiter of their own.
						processFieldList(loop, condFields.getFieldList(), outerRelation, parentDepth, false, lsv );
						tf = "TRUE";
						if(largeTranslateOption) {
							// now we mark all fields in the nested loop as processed
							markFieldsAsProcessedForClearing(condFields.getElseFieldList());
						}
					} else {
						
						if(wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()  ) {
							updateOutboundJSONWithData(cond);
						}
						
						if(largeTranslateOption) {
							// now we mark all fields in the nested loop as processed
							markFieldsAsProcessedForClearing(condFields.getFieldList());
						}
						
						if (condFields.getElseFieldList().size() > 0) {
							processFieldList(loop,condFields.getElseFieldList(),outerRelation,parentDepth, false, lsv );
						}
					}
					
					
				}
				// re-enable the record delimiter when the last item did not already write one
				if(x==(fieldList.size()-1) && !(obj instanceof Loop) && addRecDelim && !addRecordDelim && processedFieldAfterALoop) {
					// At the last item, when a nested loop turned off the delimiter but fields
					// were written after it, the record delimiter is armed again, unless the
					// output already ends with it or the last field is the delimiter itself.
					// totalLoops is lowered to offset the increment when it is written.
					String delimStr = DataFormatter.getConstantValue(recordDelimiter, true);
					if(!delimStr.isEmpty() && (!(obj instanceof Field) || !delimStr.equals(((Field)obj).getValue())) ) {
						if(! dataAggregator.endsWith(delimStr)) {
							totalLoops--;
							addRecordDelim = true;
						}
					}
				}
			} // end of loop for fields

			// Field group lists are validated as a whole after all their fields have been written.
			if(isFieldGroup) {
				validateFieldsInFieldGroup(loop, fieldList, formattedSB);
			}
			
			// An empty list never writes a record delimiter; merge loops count it in totalLoops
			// without writing it.
			if(addRecordDelim && fieldList.size() > 0 ) {
				totalLoops++;
				if(!loop.isMergeLoop()) {
					addRecordDelimiter(loop);
				}
			}

			if(lsv != null && !isRecEndSet) {
				lsv.setRecordEnd(dataAggregator.getLength());						
			}
		}catch(Exception e){
			Log.debug(this.getClass(), "Exception thrown: ProcessFieldList Stopped By Validation Error "+e.getMessage());
			if(e != null && !"STOPPED_BY_VALIDATION_ERROR".equals(e.getMessage()) && !"ACTION_STOP_LOOPING".equals(e.getMessage()) && (e.getMessage()==null || (e.getMessage() != null && !e.getMessage().contains("DEBUG_STOP"))))
			{
				e.printStackTrace();
				Log.debug(getWfKey(), this.getClass(), e.getMessage());
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Log.warn(this.getClass(),"Exception processing fields " + sw.toString());
				if(statusContainer != null)
				{
					statusContainer.addProcessingError(LocalizedText.encodeKey("PROCESS_FIELDS_EXCEPTION_") + TextUtil.toString(e.getMessage()));
					wfSession.setProcessingFailure(true);
				}
			}else if(e != null && "ACTION_STOP_LOOPING".equals(e.getMessage())){
				throw e;
			}
			else //validation error
			{
				// A validation or debug stop is recorded as a status message and as a workflow
				// item variable that later items can test.
				statusContainer.addStatusMessage(LocalizedText.getLocalizedString("STOPPED_BY_VALIDATION_ERROR"));
				wfSession.addWfItemVar(wfItemId, "STOPPED_BY_VALIDATION_ERROR", "TRUE");
			}
			new BridgeGateException(e.getMessage(), e);
		}
	}

	/** This method will do validation for each field in a fieldgroup
	 * @param loop : represent current loop in fieldgroup which we want to valid
	 * @param fieldList : items of the field group
	 * @param formattedSB : formatted value of field group.  */
	private void validateFieldsInFieldGroup(Loop loop, List<?> fieldList, StringBuffer formattedSB) {
		// Validates the joined field group text with the section and record count of this loop,
		// checks each field when the group produced any text, and may then stop translation.
		if(obValidator != null) {		
			int count = sectionCounts[BODY];
            String section = "BODY";
            if(loop.isHeader) {
                count = sectionCounts[HEADER];
                section = "HEADER";
            } else if(loop.isTrailer) {
                count = sectionCounts[TRAILER];
                section = "TRAILER";
            }
            obValidator.fieldOutput((FieldGroupLoop)loop,formattedSB.toString(), formatter, templateHeader, section, count);
			if(formattedSB.toString().length() > 0) {
				try {				
					 for (Object tempObj : fieldList) {	    				
						if(tempObj instanceof Field) {
							validateField((Field)tempObj,loop, ((Field)tempObj).getValue());
						}
					}
				}catch (Exception e) {		
					e.printStackTrace();
				}
			}
			checkStopTranslatingOnError(loop);
		}
	}

	// Walks nested loops and both branches of nested conditions, so every loop inside a skipped
	// branch is marked ended.
	private void markFieldsAsProcessedForClearing(ArrayList fieldList) {
		if(largeTranslateOption) {
			for ( Object obj : fieldList ) {
				if(obj instanceof Loop) {
					Loop loop = ((Loop)obj);
					// mark the relations as being completed
					loopInfoForClearingRelationContainer.end(loop);
					// we must go 1 level deeper on sub loops in a conditional
					markFieldsAsProcessedForClearing(((Loop)obj).getFieldList());
				} else if(obj instanceof ConditionalFields) {
					markFieldsAsProcessedForClearing(((ConditionalFields) obj).getFieldList());
					markFieldsAsProcessedForClearing(((ConditionalFields) obj).getElseFieldList());
				}
			}
		}
	}

	// Resolves the raw value for a field or variable. Non-system record types with a repetition
	// index go through the group or repetition helpers: INTERNAL_ALL maps, grouped or
	// group-repeating fields, repeating fields (group-style when the inbound record is a repeating
	// group) or a direct lookup. Everything else is a direct getDataObjectFromRelation call, with
	// special handling for names ending in RECTYPE_COUNT.
	public Object preProcessDataObject(Object tempObject, Relation outerRelation,DataFormatter lformatter)
	{		
		Field field = null;
		String mapName = "";
		String recordType = "";
		boolean isRepeatingField = false;
		boolean isWithinGroup = false;
		boolean isGroupRepeating = false;
		String mapRepIndex = null;
		Object dataObject = null;

		if(tempObject instanceof Variable){
			Variable variable =(Variable)tempObject;
			field = variable.getField();
			mapName = field.getMapName()==null?"":field.getMapName();
			recordType = field.getRecordType();
			Map<?, ?> attrs = variable.getFieldMap();
			// Variables carry their repetition index in their attribute map and not on their
			// field.
			mapRepIndex = (String)attrs.get("MAP_REPETITION_INDEX");
			if("INTERNAL_ALL".equals(attrs.get("MAPNAME"))){
				mapName = "INTERNAL_ALL";
			}
			// Group and repetition flags are only taken for variables in HL7 output; for other
			// data types variables use the direct lookup unless their map name is INTERNAL_ALL.
			if(dataType.isHL7()){
				if(field.getParentLoop() instanceof FieldGroupLoop)
					isWithinGroup= true;
				else
					isRepeatingField = field.isRepeatingField();
				isGroupRepeating = (field.getParentLoop().getField() != null && field.getParentLoop().getField().isRepeatingField());
			}
		}else if(tempObject instanceof Field){
			field = (Field)tempObject;
			mapName = field.getMapName()==null?"":field.getMapName();
			recordType = field.getRecordType();
			// Variable collection fields take their index from the collection index.
			mapRepIndex = recordType != null && recordType.equals("VARIABLE_COLLECTION") ?field.getVariableCollectionIndex():field.getMapRepetitionIndex();			
			if(field.getParentLoop() instanceof FieldGroupLoop)
				isWithinGroup= true;
			else
				isRepeatingField = field.isRepeatingField();

            isGroupRepeating = (field.getParentLoop().getField() != null && field.getParentLoop().getField().isRepeatingField());
		}
		String recordUidOrType = recordType;
		String mapUidOrName = mapName;
		// System record types never use the repetition helpers, even with an index.
		if(!systemValues.contains(recordType) && mapRepIndex != null && mapRepIndex.length() > 0){
			if(mapName.equals("INTERNAL_ALL")){
				// INTERNAL_ALL rebuilds the whole group text; if that gives nothing, a direct
				// lookup is tried.
				dataObject = preProcessFieldGroupRel(tempObject, outerRelation,lformatter, field, 	recordUidOrType, mapUidOrName, mapRepIndex, dataObject );
				if(dataObject == null){
					dataObject = getDataObjectFromRelation(recordUidOrType,mapUidOrName,outerRelation,field, field.isMappedFromAttribute());
				}
			}
			else{
				// Non-repeating fields inside a group, and fields whose parent loop's field
				// repeats, are read from sibling relations at the group level.
				if((isWithinGroup && !isRepeatingField) || isGroupRepeating){
					dataObject = preProcessFieldGroupComsRel(outerRelation,  recordUidOrType,  mapUidOrName,  mapRepIndex, dataObject, field);
				}else if(isRepeatingField){
					boolean isInboundRepeatingFG = false;
					if(mapRepIndex != null && !mapRepIndex.isEmpty() && outerRelation != null && outerRelation.getParsedRelationRecord() != null){
						//if inbound fg entry is repeating, it should be treated same like a repeating fg
						Object parsedRelRec = outerRelation.getParsedRelationRecord().getRecordByType(recordUidOrType);
						if(parsedRelRec instanceof FieldGroup && ((FieldGroup)parsedRelRec).isRepeatingField())
							isInboundRepeatingFG = true;
					}
					if(isInboundRepeatingFG){
						dataObject = preProcessFieldGroupRel(tempObject, outerRelation,lformatter, field, 	recordUidOrType, mapUidOrName, mapRepIndex, dataObject );
					}
					else{
						dataObject = preProcessFieldRelation(tempObject, outerRelation,lformatter, field,  recordUidOrType,  mapUidOrName,  mapRepIndex, dataObject );
					}
				}else{
					dataObject = getDataObjectFromRelation(recordUidOrType,mapUidOrName,outerRelation,field, field.isMappedFromAttribute());
				}
			}
		}else{
			// TOTAL and CURRENT record type counts are fetched directly. A name ending in
			// RECTYPE_COUNT that contains neither word resolves to null.
			if(mapName.endsWith("RECTYPE_COUNT")){
				if(mapName.contains("TOTAL")){
					dataObject = getDataObjectFromRelation(recordType,mapName,outerRelation,field, field.isMappedFromAttribute());
				}else if(mapName.contains("CURRENT")){
					dataObject = getDataObjectFromRelation(recordUidOrType,mapName,outerRelation,field, field.isMappedFromAttribute());
				}
			}else{
				dataObject = getDataObjectFromRelation(recordUidOrType, mapUidOrName, outerRelation, field, field.isMappedFromAttribute());
			}
		}
		return dataObject;
	}

	// Callers other than repetition control want a value, not the DONOTLOOP marker.
	private Object preProcessFieldRelation(Object tempObject, Relation outerRelation,DataFormatter lformatter, Field field, String recordUidOrType, String mapUidOrName, String mapRepIndex, Object dataObject  ) {
		return preProcessFieldRelation( tempObject, outerRelation, lformatter, field, recordUidOrType, mapUidOrName, mapRepIndex, dataObject, false);
	}

    // Picks a value from a repeating inbound field. It finds a relation of the record type here,
    // or in the parent by record type and then by map name, reads the map name from it, and either
    // returns a string directly or selects instances from the stored list by index or keyword
    // before reading values.
    private Object preProcessFieldRelation(Object tempObject,
            Relation outerRelation, DataFormatter formatter, Field field,
            String recordUidOrType, String mapUidOrName, String mapRepIndex,
            Object dataObject, boolean isLoopOverValue) {

        Iterator<Relation> recordIterator =
                outerRelation.getRelationIterator(recordUidOrType, "");

        Relation parentRelation = null;
        if (!recordIterator.hasNext()) {
            parentRelation = outerRelation.getParentRelation();
            if (parentRelation == null) {
                return dataObject;
            }
            recordIterator =
                    parentRelation.getRelationIterator(recordUidOrType, "");
            if (!recordIterator.hasNext()) {
                recordIterator =
                        parentRelation.getRelationIterator(mapUidOrName, "");
            }
        }
        if (!recordIterator.hasNext()) {
            return dataObject;
        }
        ArrayList<Relation> relationArr = null;
        Iterator<Relation> relationItr = null;

        // Only the first matching relation is read.
        Object stringOrArray =
                recordIterator.next().getData(mapUidOrName);
        if (stringOrArray != null && stringOrArray instanceof String) {
            dataObject = stringOrArray;
        } else if (stringOrArray != null && stringOrArray instanceof ArrayList) {
            relationArr = (ArrayList<Relation>) stringOrArray;
            try {

                // Numeric indexes are 1-based, so "2" picks list element 1. A non-numeric index
                // fails parsing and falls into the keyword handling below; an index past the end
                // does the same outside loop-over mode.
                Integer intMapRepIndex = (Integer.parseInt(mapRepIndex)) - 1;
                // In loop-over mode an index past the end yields the DONOTLOOP marker instead of a
                // value.
                if (isLoopOverValue) {
                    if (relationArr != null
                            && relationArr.size() > intMapRepIndex) {
                        Relation numRelation = relationArr.get(intMapRepIndex);
                        relationItr =
                                numRelation.getRelationIterator(numRelation
                                        .getType(), "");
                    } else {
                        dataObject = "DONOTLOOP";
                    }
                } else {
                    Relation numRelation = relationArr.get(intMapRepIndex);
                    relationItr =
                            numRelation.getRelationIterator(numRelation
                                    .getType(), "");
                }
            } catch (Exception ex) {
                Log.debug(getClass(),
                        "Exception thrown: Preprocess field relation "
                                + ex.getMessage());
                // Check for String Keyword for first/last and current
                if (mapRepIndex.equals("FIRST")) {
                    Relation firstRelation = relationArr.get(0);
                    relationItr =
                            firstRelation.getRelationIterator(firstRelation
                                    .getType(), "");
                } else if (mapRepIndex.equals("LAST")) {
                    int size = relationArr.size();
                    Relation lastRelation = relationArr.get(size - 1);
                    relationItr =
                            lastRelation.getRelationIterator(lastRelation
                                    .getType(), "");
                } else if (mapRepIndex.equals("CURRENT")) {
                    // CURRENT prefers the repeating-field counter, then the repeating-loop
                    // counter, then loopCount - 1; an index past the end leaves no relations, and
                    // the incoming value is returned.
                    int currentLoopCount = 0;
                    if (currentFieldLoopCount != -1) {
                        currentLoopCount = currentFieldLoopCount;
                    } else if (currentRepeatingLoopCount != -1) {
                        currentLoopCount = currentRepeatingLoopCount;
                    } else {
                        currentLoopCount = (int) getLoopCount() - 1;
                    }
                    if (relationArr != null && !relationArr.isEmpty()
                            && relationArr.size() > currentLoopCount) {
                        Relation currentRelation =
                                relationArr.get(currentLoopCount);
                        relationItr =
                                currentRelation.getRelationIterator(
                                        currentRelation.getType(), "");
                    }
                } else if (isLoopOverValue
                        && mapRepIndex.equals("ALL_AS_STRING")) {
                    dataObject = "DONOTLOOP";
                    relationItr = null;
                } else if ("ALL_AS_MULTIPLE".equals(mapRepIndex)) {
                    relationItr = relationArr.iterator();
                } else {
                    // If we dont find anything and there is no index
                    // specified then make an attempt to find a relation with
                    // the map name
                    relationItr =
                            (outerRelation.getParentRelation() != null) ? outerRelation
                                    .getParentRelation().getRelationIterator(
                                            mapUidOrName, "")
                                    : null;
                }

            }
        }
        // Unless values are concatenated, each selected relation replaces the value, so the last
        // one wins.
        if (relationItr != null) {
            while (relationItr.hasNext()) {
                Relation innerRelation = relationItr.next();
                String repStr = "";
                Object obj = innerRelation.getData(mapUidOrName);
                // Dates are formatted with the field's format here; null stays null for database
                // output and becomes an empty string otherwise.
                if (obj instanceof Date) {
                    boolean nullToEmptyStr =
                            !(dataType != null && dataType.isDATABASE());
                    if (formatter == null) {
                        formatter =
                                new DataFormatter(obfp,
                                        templateHeader, statusContainer,
                                        wfSession);
                        formatter
                                .setDefaultFieldType((String) templateHeader
                                        .get("DEFAULT_FIELDTYPE"));
                    }
                    repStr =
                            formatter.getData(innerRelation.getData(mapUidOrName),
                                        field, nullToEmptyStr,
                                        isMappingFromInboundXML());
                } else {
                    repStr = (String) obj;
                }
                // ALL_AS_STRING joins values with the inbound repetition delimiter. With values
                // "A" and "B" and "~", the result is the StringBuffer "A~B"; an empty first value
                // adds no delimiter, so "" then "B" gives "B".
                if (mapRepIndex.equals("ALL_AS_STRING")) {
                    if (dataObject == null) {
                        dataObject = new StringBuffer();
                    } else if (((StringBuffer) dataObject).length() > 0) {
                        ((StringBuffer) dataObject)
                                .append(getInboundRepetitionDelimiter());
                    }
                    ((StringBuffer) dataObject).append(repStr);
                } else if (mapRepIndex.equals("ALL_AS_MULTIPLE")) {
                    // Here we get all results in the array as a
                    // multiple value, this means that we return a value for
                    // the main variable and then process any variable
                    // collections associated with the variable.
                    dataObject = repStr;
                    // ALL_AS_MULTIPLE feeds each relation to the variable's collection; the object
                    // must be a Variable.
                    processVariableCollection((Variable) tempObject,
                            innerRelation, formatter);
                } else {
                    dataObject = repStr;
                }
            }
        }
        return dataObject;
    }

    // Falls back to an empty string when no inbound repetition delimiter is known.
    private String getInboundRepetitionDelimiter() {
        String repDel = null;
        if (obfp != null
                && obfp.getInboundDelimiters() != null) {
            repDel =
                    obfp.getInboundDelimiters().get(
                            "REPETITION_DELIMITER");
        }
        if (repDel == null) {
            repDel = "";
        }
        return repDel;
    }

    // Returns the inbound delimiter of the given type, or an empty string if none is known.
    private String getInboundDelimiterByType(String type) {
        String repDel = null;
        if (obfp != null
                && obfp.getInboundDelimiters() != null) {
            repDel = obfp.getInboundDelimiters().get(
                    type);
        }
        if (repDel == null) {
            repDel = "";
        }
        return repDel;
    }

    // Rebuilds values of a repeating inbound field group from the sibling relations under the
    // parent relation. Each keyword selects instances, and each instance's parts are joined with
    // the inbound group separator. Repeating fields, and fields set into variable collections,
    // return their values joined with the repetition delimiter.
    private Object preProcessFieldGroupRel(Object tempObject,
            Relation outerRelation, DataFormatter formatter, Field field,
            String recordUidOrType, String mapUidOrName, String mapRepIndex,
            Object dataObject) {

        Field tmpField = new Field();
        if (tempObject instanceof Field || tempObject instanceof Variable) {
            if (tempObject instanceof Field) {
                tmpField = (Field) tempObject;
            }
            if (tempObject instanceof Variable) {
                tmpField = ((Variable) tempObject).getField();
            }
        } else {
            tmpField = null;
        }

        // An inbound field without a found inbound mapping returns null, so callers fall back to a
        // direct lookup.
        if (tmpField != null && tmpField.isInboundItem()
                && !tmpField.isInboundMappingForFieldFound()) {
            return null;
        }

        RelationIterator relationItr = null;
        if (outerRelation != null) {
            if (outerRelation.getParentRelation() != null) {
                relationItr =
                        outerRelation.getParentRelation().getRelationIterator(
                                recordUidOrType, "");
            }
        }

        List<String> repeatingObjects = null;

        // If we have any results then process them to see if we find anything
        if (relationItr != null) {
            int onCount = 0;
            int size = 0;
            // Iterate through the iterator until one of the conditions is met

            while (relationItr.hasNext()) {
                size++;

                // Get the next item from the iterator and process it
                Relation innerRelation = relationItr.next();
                // ALL_AS_STRING joins each instance's parts with the group separator and instances
                // with the repetition delimiter; for example, instances ["1","2"] and ["3"] with
                // "^" and "~" give "1^2~3".
                if (mapRepIndex.equals("ALL_AS_STRING")) {
                    if (dataObject == null) {
                        dataObject = new StringBuffer();
                    } else if (((StringBuffer) dataObject).length() > 0) {
                        ((StringBuffer) dataObject)
                                .append(getInboundDelimiterByType("REPETITION_DELIMITER"));
                    }

                    List<String> data =
                            rebuildDataFromRelation(innerRelation,
                                    mapUidOrName, mapRepIndex, recordUidOrType);

                    ((StringBuffer) dataObject).append(TextUtil.join(data,
                            getInboundDelimiterByType("GROUP_SEPARATOR")));

                } else if (mapRepIndex.equals("ALL_AS_MULTIPLE")) {
                    List<String> data =
                            rebuildDataFromRelation(innerRelation,
                                    mapUidOrName, mapRepIndex, recordUidOrType);
                    dataObject = CollectionUtil.mkString(data, "");

                    // ALL_AS_MULTIPLE also processes the variable against the outer relation for
                    // every instance; the object must be a Variable.
                    processVariable((Variable) tempObject,
                            outerRelation, formatter);
                } else if (mapRepIndex.equals("CURRENT")) {
                    // We have the fieldgroup but we need to consider the
                    // multiple repeating fields.
                    // Just store the data and keep going.
                    if (field.isRepeatingField()) {
                        // For a repeating field, CURRENT collects every non-empty instance so all
                        // repetitions are returned.
                        List<String> data =
                                rebuildDataFromRelation(innerRelation,
                                        mapUidOrName, mapRepIndex,
                                        recordUidOrType);
                        dataObject = TextUtil.join(data, getInboundDelimiterByType("GROUP_SEPARATOR"));

                        if (dataObject != null
                                && !dataObject.toString().isEmpty()) {
                            // Save the values in a list so that we can get
                            // back to the record that it represents
                            if (repeatingObjects == null) {
                                repeatingObjects = new ArrayList<String>();
                            }
                            repeatingObjects.add(dataObject.toString());
                        }

                    } else {

                        int currentLoopCount = 0;

                        // A non-repeating field's CURRENT index comes from the HL7 counter of its
                        // group, or the field group counter, then the repeating counter, then
                        // loopCount - 1.
                        if (dataType.isHL7()) {
                            int currentFgLoopCount =
                                    getHL7FGLoopCounter(getHL7DataType(field));

                            if (currentFgLoopCount != -1) {
                                currentLoopCount = currentFgLoopCount;
                            } else if (currentRepeatingLoopCount != -1) {
                                currentLoopCount = currentRepeatingLoopCount;
                            } else {
                                currentLoopCount = (int) getLoopCount() - 1;
                            }
                        } else {
                            if (this.currentFgLoopCount != -1) {
                                currentLoopCount = this.currentFgLoopCount;
                            } else if (currentRepeatingLoopCount != -1) {
                                currentLoopCount = currentRepeatingLoopCount;
                            } else {
                                currentLoopCount = (int) getLoopCount() - 1;
                            }
                        }

                        // If we find the current item then store the data, we
                        // have what we need!
                        // If we do not find it we will need to loop round
                        // again.
                        if (onCount == currentLoopCount) {
                            List<String> data =
                                    rebuildDataFromRelation(innerRelation,
                                            mapUidOrName, mapRepIndex,
                                            recordUidOrType);
                            // make sure it is a string
                            dataObject = TextUtil.join(data, getInboundDelimiterByType("GROUP_SEPARATOR"));

                            // Break out of the loop
                            break;
                        }
                    }
                    // onCount counts instances seen, so the instance whose position equals the
                    // current index is the one taken.
                    onCount++;

                } else if (mapRepIndex.equals("FIRST")) {
                    List<String> data =
                            rebuildDataFromRelation(innerRelation,
                                    mapUidOrName, mapRepIndex, recordUidOrType);
                    // make sure it is a string
                    dataObject = TextUtil.join(data, getInboundDelimiterByType("GROUP_SEPARATOR"));

                    break;
                } else if (mapRepIndex.equals("LAST")) {
                    List<String> data =
                            rebuildDataFromRelation(innerRelation,
                                    mapUidOrName, mapRepIndex, recordUidOrType);
                    // make sure it is a string
                    dataObject = TextUtil.join(data, getInboundDelimiterByType("GROUP_SEPARATOR"));

                    // No break here, so the last item found wins.
                } else {
                    // Otherwise we are looking for a numeric based index,
                    // trying to get a particular record by that index.
                    // An index that is not a number is reported as an error.
                    try {
                        // A numeric index is 1-based: "3" takes the instance at position 2. A
                        // non-numeric index is logged as an error for every instance.
                        Integer i = Integer.parseInt(mapRepIndex);
                        if (onCount == i - 1) {
                            List<String> objectArray =
                                    rebuildDataFromRelation(innerRelation,
                                            mapUidOrName, mapRepIndex,
                                            recordUidOrType);

                            // make sure it is a string
                            dataObject = TextUtil.join(objectArray,
                                    getInboundDelimiterByType("GROUP_SEPARATOR"));

                            break;
                        }
                        onCount++;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.debug(getClass(),
                                "Exception thrown: "
                                        + "Repeating Value (MAP_REPETITION_INDEX) could not be identified check that it is a valid number, value: "
                                        + mapRepIndex);
                        Log.error(
                                getWfKey(),
                                getClass(),
                                "Repeating Value (MAP_REPETITION_INDEX) could not be identified check that it is a valid number, value: "
                                        + mapRepIndex);
                    }
                }
            }

            /*
             * if the field is not a repeating field but variable collection is
             * being set then set the value it does not need to be added to the
             * repeating array objects.
             */
            if (!field.isRepeatingField()
                    && "SET".equals(field.getVariableCollectionAction())) {
                // A non-repeating field set into a variable collection returns its single value as
                // it is.
                if (dataObject != null) {
                    return dataObject;
                }
            }
            // Collect the data if the repetition of other group of fields needs
            // to be collected.
            if (field.isRepeatingField()
                    || "SET".equals(field.getVariableCollectionAction())) {
                // When nothing was collected, the chosen value is repeated once per instance:
                // those already counted plus those left in the iterator. For example, FIRST stops
                // after 1 of 3 instances, adds the 2 remaining, and "X" becomes "X~X~X" with "~".
                if (repeatingObjects == null) {
                    // No values were collected, so fill the list with the
                    // same value once for each repeating record found at
                    // this level. Empty values are not added.
                    repeatingObjects = new ArrayList<String>();
                    if (dataObject != null) {
                        String str = dataObject.toString();
                        if (!str.isEmpty()) {
                            for (int idx = 0; idx < size; idx++) {
                                repeatingObjects.add(str);
                            }
                            while (relationItr.hasNext()) {
                                relationItr.next();
                                repeatingObjects.add(str);
                            }
                        }
                    }
                }
            }

            if (repeatingObjects != null && !repeatingObjects.isEmpty()) {
                dataObject = TextUtil.join(repeatingObjects, getInboundDelimiterByType("REPETITION_DELIMITER"));
            }
            return dataObject;
        }
        return dataObject;
    }

    // Resolves a non-repeating field inside a group from relations at the group level: first
    // relations named after the map, then, if there are none, relations of the record type, which
    // also changes the CURRENT index to the group counter. The keyword or 1-based index picks
    // relations, and processFieldGroupComsRelIterator reads their values.
    private Object preProcessFieldGroupComsRel(Relation outerRelation,
            String recordUidOrType, String mapUidOrName, String mapRepIndex,
            Object dataObject, Field tempObject) {
        Iterator<Relation> relationItr = null;
        if (outerRelation != null) {
            if (outerRelation.getParentRelation() != null) {
                // Get the relation at the same level fg and repeating value.
                Iterator<Relation> tmpRels =
                        outerRelation.getParentRelation().getRelationIterator(
                                mapUidOrName, "");
                // Defaults to loopCount - 1, the zero-based index of the current loop instance.
                long currentLoopCount = getLoopCount() - 1L;
                // If we cant find a fg then try looking for a repeating field
                if (!tmpRels.hasNext()) {
                    if (dataType.isHL7()) {
                        int currentFgLoopCount =
                                getHL7FGLoopCounter(getHL7DataType(tempObject));
                        currentLoopCount = currentFgLoopCount;
                        tmpRels =
                                outerRelation.getParentRelation()
                                        .getRelationIterator(recordUidOrType,
                                                tempObject.getParent());
                    } else {
                        currentLoopCount = this.currentFgLoopCount;
                        tmpRels =
                                outerRelation.getParentRelation()
                                        .getRelationIterator(recordUidOrType,
                                                "");
                    }
                }
                // A numeric index picks the relation at index - 1, then iterates that relation's
                // own-type children; a position past the end gives an empty iterator.
                if (TextUtil.isNumeric(mapRepIndex) && tmpRels != null
                        && tmpRels.hasNext()) {
                    Option<Relation> numRelation =
                            CollectionUtil.get(CollectionUtil
                                    .toIterable(tmpRels), Integer
                                    .parseInt(mapRepIndex) - 1);
                    relationItr =
                            numRelation.map(
                                    selfIterator)
                                    .getOrElse(EMPTY_ITERATOR);
                } else if (mapRepIndex.equals("FIRST")) {
                    relationItr =
                            CollectionUtil.head(
                                    CollectionUtil.toIterable(tmpRels)).map(
                                    selfIterator)
                                    .getOrElse(EMPTY_ITERATOR);
                } else if (mapRepIndex.equals("LAST")) {
                    relationItr =
                            CollectionUtil.last(CollectionUtil
                                    .toIterable(tmpRels)).map(selfIterator)
                                    .getOrElse(EMPTY_ITERATOR);
                } else if (mapRepIndex.equals("CURRENT")) {
                    relationItr =
                            CollectionUtil.get(
                                    CollectionUtil.toIterable(tmpRels),
                                    currentLoopCount).iterator();
                } else if (mapRepIndex.equals("ALL_AS_STRING")) {
                    relationItr = tmpRels;
                }

                if (relationItr != null) {
                    dataObject =
                            processFieldGroupComsRelIterator(relationItr,
                                    recordUidOrType, mapUidOrName, mapRepIndex,
                                    dataObject);
                }
            }

        }
        return dataObject;
    }

    // With ALL_AS_STRING, string values are joined with the inbound repetition delimiter and
    // nested relation lists are walked recursively into the same buffer. For other indexes, each
    // relation's rebuilt parts replace the value, so the last relation wins.
    private Object processFieldGroupComsRelIterator(
            Iterator<Relation> relationItr, String recordUidOrType,
            String mapUidOrName, String mapRepIndex, Object dataObject) {
        if (relationItr != null) {
            for (Relation innerRelation : CollectionUtil
                    .toIterable(relationItr)) {
                if (mapRepIndex.equals("ALL_AS_STRING")) {
                    String repStr = "";
                    Object stringOrArray =
                            innerRelation.getData(mapUidOrName);
                    if (stringOrArray != null
                            && stringOrArray instanceof String) {
                        repStr = (String) stringOrArray;

                        if (dataObject == null) {
                            dataObject = new StringBuffer();
                        } else if (((StringBuffer) dataObject).length() > 0) {
                            ((StringBuffer) dataObject)
                                    .append(getInboundRepetitionDelimiter());
                        }
                        ((StringBuffer) dataObject).append(repStr);
                    } else if (stringOrArray != null
                            && stringOrArray instanceof List) {
                        List<Relation> relationArr =
                                (List<Relation>) stringOrArray;
                        dataObject =
                                processFieldGroupComsRelIterator(relationArr
                                        .iterator(), recordUidOrType, mapUidOrName,
                                        mapRepIndex, dataObject);
                    }

                } else {
                    List<String> data =
                            rebuildDataFromRelation(innerRelation,
                                    mapUidOrName, mapRepIndex);

                    dataObject = CollectionUtil.mkString(data, "");
                }
            }
        }

        return dataObject;
    }

    // A string value becomes a one-item list. A list of relations is narrowed by FIRST, LAST,
    // CURRENT or a 1-based number and read recursively; anything else, including ALL_AS_STRING,
    // gives an empty list.
    private List<String> rebuildDataFromRelation(Relation innerRelation,
            String mapUidOrName, String mapRepIndex) {
        List<String> rebuilt = null;
        Object stringOrArray =
                innerRelation.getData(mapUidOrName);
        if (stringOrArray != null && stringOrArray instanceof String) {
            rebuilt = Lists.newArrayList((String) stringOrArray);
        } else if (stringOrArray != null && stringOrArray instanceof List) {
            ArrayList<Relation> temp = (ArrayList<Relation>) stringOrArray;

            temp.get(0);
            if (mapRepIndex.equals("FIRST")) {
                Relation firstRelation = temp.get(0);
                rebuilt =
                        rebuildDataFromRelation(firstRelation, mapUidOrName,
                                mapRepIndex);
            } else if (mapRepIndex.equals("LAST")) {
                int size = temp.size();
                Relation lastRelation = temp.get(size - 1);
                rebuilt =
                        rebuildDataFromRelation(lastRelation, mapUidOrName,
                                mapRepIndex);
            } else if (mapRepIndex.equals("CURRENT")) {
                // CURRENT uses the field counter, then the repeating counter, then loopCount - 1;
                // an index past the end gives an empty list.
                int currentLoopCount = 0;
                if (currentFieldLoopCount != -1) {
                    currentLoopCount = currentFieldLoopCount;
                } else if (currentRepeatingLoopCount != -1) {
                    currentLoopCount = currentRepeatingLoopCount;
                } else {
                    currentLoopCount = (int) getLoopCount() - 1;
                }

                if (temp != null && !temp.isEmpty()
                        && temp.size() > currentLoopCount) {
                    Relation currentRelation = temp.get(currentLoopCount);
                    rebuilt =
                            rebuildDataFromRelation(currentRelation,
                                    mapUidOrName, mapRepIndex);
                } else {
                    rebuilt = Lists.newLinkedList();
                }
            } else if (TextUtil.isNumeric(mapRepIndex)) {
                int idx = Integer.parseInt(mapRepIndex) - 1;
                Relation firstRelation = temp.get(idx);
                rebuilt =
                        rebuildDataFromRelation(firstRelation, mapUidOrName,
                                mapRepIndex);
            } else {
                rebuilt = Lists.newLinkedList();
            }
        } else {
            rebuilt = Lists.newLinkedList();
        }
        return rebuilt;
    }

    private List<String> rebuildDataFromRelation(Relation innerRelation,
            String mapUidOrName, String mapRepIndex, String recordUidOrType) {
        List<String> rebuilt;

        // INTERNAL_ALL (or no map name) rebuilds all parts of the record; ALL_AS_STRING from JSON
        // inbound data quotes values; other cases use the index-based rebuild.
        if (mapUidOrName == null
                || mapUidOrName.equals("INTERNAL_ALL")) {
            rebuilt = rebuildDataInternalAll(innerRelation, recordUidOrType);
        } else if ("ALL_AS_STRING".equals(mapRepIndex)
                && "JSON".equals(obfp != null ? obfp
                        .getInboundFileType() : "")) {
            rebuilt = rebuildJsonDataAllAsString(innerRelation, mapUidOrName);
        } else {
            rebuilt =
                    rebuildDataFromRelation(innerRelation, mapUidOrName,
                            mapRepIndex);
        }

        return rebuilt;
    }

    // Rebuilds parts from numbered relation keys first; if there are none, it reads each field of
    // the inbound record definition in order, using an empty string for a missing value.
    private List<String> rebuildDataInternalAll(Relation innerRelation,
            String recordUidOrType) {
        List<String> rebuilt = new ArrayList<String>();
        rebuilt = rebuildFromKeys(innerRelation);

        if (rebuilt.isEmpty() && recordUidOrType != null) {
            // in case no keys exist, take the names from the outbound template
            if (innerRelation.getParentRelation() != null
                    && innerRelation.getParentRelation()
                            .getParsedRelationRecord() != null) {
                Record parentRec =
                        innerRelation.getParentRelation()
                                .getParsedRelationRecord();
                Record currentRec =
                        parentRec.getRecordByType(recordUidOrType);
                List<TemplateItem> fieldList = currentRec.getFieldList();
                for (TemplateItem item : fieldList) {
                    if (item instanceof Field) {
                        String key = ((Field) item).getMapName();
                        Object stringOrArray =
                                innerRelation.getData(key);
                        if (stringOrArray != null
                                && stringOrArray instanceof String) {
                            rebuilt.add((String) stringOrArray);
                        } else if (stringOrArray != null
                                && stringOrArray instanceof ArrayList) {
                            rebuilt.add(CollectionUtil.mkString(rebuilt, ""));
                        } else {
                            rebuilt.add("");
                        }
                    }
                    /*
                     * If it is not a field it will just be skipped. Nothing to
                     * do here.
                     */
                }
            }
        }
        return rebuilt;
    }

    // Strings are passed through TextUtil.quote. For a list, each relation is rebuilt recursively
    // and the results are joined with commas into one entry, so a JSON repeating field keeps its
    // array shape.
    private List<String> rebuildJsonDataAllAsString(Relation innerRelation,
            String mapUidOrName) {
        Object stringOrArray =
                innerRelation.getData(mapUidOrName);

        List<String> rebuilt;

        if (stringOrArray != null && stringOrArray instanceof String) {
            rebuilt = Lists.newArrayList(TextUtil.quote((String) stringOrArray));
        } else if (stringOrArray != null && stringOrArray instanceof List) {
            ArrayList<Relation> temp = (ArrayList<Relation>) stringOrArray;
            temp.get(0);

            rebuilt = Lists.newLinkedList();
            List<String> tempRebuilt = Lists.newLinkedList();
            for (int idx = 0; idx < temp.size(); idx++) {
                Relation tempRelation = temp.get(idx);
                tempRebuilt.addAll(rebuildJsonDataAllAsString(tempRelation,
                        mapUidOrName));
            }

            // Join the repeating fields separated by ,
            rebuilt.add(CollectionUtil.mkString(tempRebuilt, ","));
        } else {
            rebuilt = Lists.newLinkedList();
        }
        return rebuilt;
    }

    // Reads the field type of the mapped field from the parent relation's parsed record,
    // defaulting to ALPHA.
    private String getFieldTypeFromRelation(Relation innerRelation, String mapUidOrName)
    {
        String fieldType = "ALPHA";

        Record parentParsedRelationRecord = innerRelation.getParentRelation().getParsedRelationRecord();
        Field mappedField = parentParsedRelationRecord.getFieldByMapName(mapUidOrName);
        if (mappedField != null && mappedField.getFieldType() != null)
        {
            fieldType = mappedField.getFieldType();
        }
        return fieldType;
    }

    // Rebuilds a record from keys ending in a hyphen and a 1-based number: "F-1" goes to position
    // 0 and "F-3" to position 2, and every part after the first is prefixed with the component
    // separator. Keys without a hyphen or a numeric suffix are skipped.
    private List<String> rebuildFromKeys(Relation innerRelation)
    {
        List<String> values = new ArrayList<String>();
        for (String key : innerRelation.keys())
        {
            String[] keySplit = key.split("-");
            if (keySplit.length == 1)
            {
                continue;
            }

            String indexStr = keySplit[keySplit.length - 1];
            if (TextUtil.isIntegralNumeric(indexStr))
            {
                int index = Integer.parseInt(keySplit[keySplit.length - 1]);
                String data = (index == 1) ? (String) innerRelation.getData(key) : compSeparator + (String) innerRelation.getData(key);
                CollectionUtil.set(values, index - 1, data);
            }
        }
        return values;
    }

    // The first call is made for its side effects: with ALL_AS_MULTIPLE it processes the variable
    // per instance itself, so the second processing is skipped in that case.
    public void preProcessVariable(Variable tempVariable, Relation outerRelation, DataFormatter lformatter)
    {
        preProcessDataObject(tempVariable, outerRelation, lformatter);

        if (!"ALL_AS_MULTIPLE".equals(tempVariable.getFieldMap().get("MAP_REPETITION_INDEX")))
        {
            processVariable(tempVariable, outerRelation, lformatter);
        }
    }

    // A collection whose action is RESET is cleared and no value is processed.
    private boolean resetVariableCollection(Variable variable)
    {
        if (variable instanceof VariableCollection)
        {
            VariableCollection vc = (VariableCollection) variable;
            if (vc.getAction().equals("RESET"))
            {
                vc.resetVariableCollection();
                return true;
            }
        }

        return false;
    }

    // Feeds one inbound relation's value into the variable, reading it straight from that relation
    // by record type and map name. The name of a session data entry is also passed to that lookup.
    private void processVariableCollection(Variable tempVariable, Relation outerRelation, DataFormatter lformatter)
    {
        Field field = tempVariable.getField();
        String varName = tempVariable.getName();
        Variable variable = retrieveVariableFromSession(tempVariable, outerRelation, varName);

        if (resetVariableCollection(variable))
        {
            return;
        }

        String mapName = field.getMapName();
        String recordType = field.getRecordType();
        String putInSession = field.getWfSessionDataName();

        Object dataObject = outerRelation.getDataObjectPatient(recordType, mapName, false, false, putInSession);
        processVariableDataObject(tempVariable, lformatter, field, varName, variable, putInSession, dataObject);
    }

    // Without a repetition index the value is read directly, using the variable's attribute flag;
    // with one, preProcessDataObject handles the index.
    public void processVariable(Variable tempVariable, Relation outerRelation, DataFormatter lformatter)
    {
        Field field = tempVariable.getField();
        String varName = tempVariable.getName();
        Variable variable = retrieveVariableFromSession(tempVariable, outerRelation, varName);
        if (resetVariableCollection(variable))
        {
            return;
        }

        String mapName = field.getMapName();
        String recordType = field.getRecordType();
        String putInSession = field.getWfSessionDataName();

        Object dataObject = null;
        String mapRepIndex = (String) tempVariable.getFieldMap().get("MAP_REPETITION_INDEX");
        if (mapRepIndex == null || mapRepIndex.isEmpty())
        {
            dataObject = getDataObjectFromRelation(recordType, mapName, outerRelation, field, variable.isAttribute());
        }
        else
        {
            dataObject = preProcessDataObject(tempVariable, outerRelation, lformatter);
        }
        processVariableDataObject(tempVariable, lformatter, field, varName, variable, putInSession, dataObject);
    }

    private void processVariableDataObject(Variable tempVariable, DataFormatter lformatter, Field field, String varName, Variable variable, String putInSession, Object dataObject)
    {
        // Numeric padding is turned off on the variable's field; only CONCATENATE and SET actions
        // keep quoted data.
        field.setPadNumericData(false);

        // Only concatenation and set keep quoted data
        if ((!"CONCATENATE".equals(variable.getAction())) && !"SET".equals(variable.getAction()))
        {
            field.setQuoteData(false);
        }
        // The formatter is given the current inbound and outbound record counts before it formats
        // the value.
        Object obOutRcCnt = getDataObjectFromRelation("SYSTEM_DATA", "IN_RECORD_COUNT", new Relation(), null);
        lformatter.setInRecordCnt((String) obOutRcCnt);
        lformatter.setOutRecordCnt(recordCount);

        field.setOutboundRecordName(tempVariable.getRecordName());
        field.setDescr(varName + " " + tempVariable.toString());
        field.setIsVariable(true);
        String dataString = lformatter.getData(dataObject, field);

        try
        {
            // Dates are kept as calendar values on the variable, except for DATE_DIFF variables.
            if (dataObject instanceof Date && !"DATE_DIFF".equals(variable.getAction()))
            {
                variable.setCalVar((Date) dataObject);
            }

            // A field format pattern makes the variable return text.
            if (field.getPattern() != null && field.getPattern().length() > 0)
            {
                variable.setReturnValueType("ALPHA");
            }

            variable.process(dataString, dataObject, statusContainer, field);

            // The variable's resulting value is also stored in the session under id-sequence-name
            // and as a global session variable.
            if (putInSession != null && putInSession.length() > 0)
            {
                wfSession.putSessionVar(wfItemId, id + "-" + getTempFileSequence() + "-" + putInSession, variable.getValue());
                wfSession.putGlobalSessVar(putInSession, variable.getValue());
            }

            if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate())
            {
                //Save the field value as an intermediate value
                tempVariable.setIntermString(dataString);
                updateOutboundJSONWithData(tempVariable);
            }
        }
        catch (Exception e)
        {
            Log.debug(getClass(), "Exception thrown: processVariableDataObject " + e.getMessage());
            if (statusContainer != null)
                statusContainer.addTranslationError(LocalizedText.encodeKey("PROCESS_VAR_EXCEPTION_NAME_")
                        + lformatter.formatRecordInfo(field)
                        + LocalizedText.encodeKey("_ERROR_")
                        + TextUtil.toString(e.getMessage())
                );
        }
    }

    // A variable missing from the master map is created from the template variable and registered;
    // update then runs on every call with the template variable and current relation.
    private Variable retrieveVariableFromSession(Variable tempVariable, Relation outerRelation, String varName)
    {
        Variable variable = masterVariableMap.get(varName);         // Get the Variable param from the session
        if (variable == null)
        {
            variable = Variable.createVariable(tempVariable);
            masterVariableMap.put(variable.getName(), variable);
        }
        variable.update(tempVariable, this, outerRelation);
        return variable;
    }

    // Lookups through this overload are not treated as XML attribute mappings.
    public Object getDataObjectFromRelation(String fldRecType, String mapName, Relation outerRelation, Field field)
    {
        return getDataObjectFromRelation(fldRecType, mapName, outerRelation, field, false);
    }

    // Resolves a raw value by record type: null means a constant; the named types read variables,
    // workflow variables, plugin results, session and workflow data, system data, trading partner
    // or account keys, or workflow item completion; any other type is read from inbound relations.
    // A NullObject result becomes null.
    public Object getDataObjectFromRelation(String fldRecType, String mapName, Relation outerRelation, Field field, boolean isFromXMLAttribute)
    {
        Object dataObject = null;

        // BOX_RESULTS and any letter case of RESULTS are all looked up as RESULTS.
        if ("BOX_RESULTS".equals(mapName) || "RESULTS".equalsIgnoreCase(mapName))
            mapName = "RESULTS";

        // With no record type, a value is only produced for CONSTANT fields, and the
        // %RECORD_DELIMITER% placeholder becomes the actual record delimiter; the field must not
        // be null here.
        if (fldRecType == null)
        {//CONSTANT
            String fieldType = field.getFieldType();

            if ("CONSTANT" == fieldType)
            {
                dataObject = field.getValue();
                if ("%RECORD_DELIMITER%".equals(dataObject))
                {
                    dataObject = recordDelimiter;
                }
            }
        }
        else if (fldRecType == "VARIABLE" || fldRecType == "VARIABLE_COLLECTION")
        {
            Variable variable = masterVariableMap.get(mapName);           // Get the Variable param from the session
            if (variable != null && field != null)
            {
                // The variable returns its value as the field's type; an index containing % is
                // expanded with session variables, and an expansion failure only logs.
                variable.setReturnValueType(field.getFieldType());
                String fldIndex = field.getIndex();
                try
                {
                    if (fldIndex != null && fldIndex.contains("%"))
                    {
                        fldIndex = wfSession.expandWithSessionVars("", fldIndex);
                    }
                }
                catch (Exception ex)
                {
                    Log.debug(getClass(), "Exception thrown: Unable to expand with session var " + ex.getMessage());
                }

                dataObject = variable.getValue(fldIndex);
            }
        }
        else if (fldRecType == "WF_VARIABLE")
        {
            // Pickup workflow single variable or a single Variable Value from a variable collection
            dataObject = wfSession.getWfVariableValue(mapName, field);

            // Falls back to the global workflow variable of the same name.
            if (dataObject == null)
                dataObject = wfSession.getGlobalWfVariableValue(mapName);
        }
        else if (fldRecType == "CONSTANT")
        {
            // Pick up the field here and now (CONSTS)
            dataObject = field.getValue();
        }
        else if (fldRecType == "SEQUENCE")
        {
            // Sequence and custom DB values are read from the results stored in pluginDataMap.
            dataObject = pluginDataMap.get(mapName);
        }
        else if (fldRecType == "CUSTOM_DB_FIELD")
        {
            dataObject = pluginDataMap.get(mapName);
        }
        else if (fldRecType == "SESSION_DATA" || fldRecType == "CWF_DATA" || fldRecType == "CALL_WORKFLOW_DATA")
        {
            if (mapName == null)
            {
                // A null map name only adds a warning, and the value stays null.
                statusContainer.addStatusMessage(LocalizedText.encodeKey("WARN_VARIABLE_MAPPING_NULL")
                        + " " + field.getDescr());
            }
            else
            {
                if (mapName == "FNCT_GRP_VAL_ERR"
                        || mapName == "TRN_SET_VAL_ERR"
                        || mapName == "SEG_VAL_ERR"
                        || mapName == "ELEM_VAL_ERR")
                {
                    // EDI error flags come back as "TRUE" or "FALSE".
                    dataObject = ("" + wfSession.hasEDIErrors(mapName)).toUpperCase();
                }
                else if (mapName == "PROCESSING_ERRORS"
                        || mapName == "VALIDATION_ERRORS"
                        || mapName == "TRANSLATION_ERRORS"
                        || mapName == "COMMUNICATION_ERROR"
                )
                {
                    dataObject = ("" + wfSession.hasErrorsByItemId(mapName, wfItemId)).toUpperCase();
                }
                else if (mapName.startsWith("%HSN_DATA%"))
                {
                    // %HSN_DATA%,OutboundName,VarName
                    int start = mapName.indexOf(",", 10);
                    // Parses %HSN_DATA%,Outbound,Var. With "%HSN_DATA%,OB,X", the first comma is
                    // at index 10 and the next at 13, so the outbound name is "OB" and the
                    // variable "X".
                    int end = mapName.indexOf(",", 12);
                    String hsnOutboundName = mapName.substring(start + 1, end);
                    String varName = mapName.substring(end + 1);

                    String tempFileSeq = null;
                    String outboundId = wfSession.getOutboundIdByName(hsnOutboundName);
                    if (outboundId == null || "".equals(outboundId))
                    {
                        statusContainer.addTranslationError(LocalizedText.encodeKey("") + " " + hsnOutboundName);
                    }
                    else
                    {
                        tempFileSeq = wfSession.getTempFileSeq(outboundId);
                    }

                    // If not found then get the current temp file sequence value from here
                    if (tempFileSeq == null)
                    {
                        // Without the named outbound's sequence, the current file sequence is
                        // used; if nothing is stored under it, the previous number is tried, for
                        // example 3 then 2.
                        tempFileSeq = getTempFileSequence();
                    }

                    Map<?, ?> tempMap = wfSession.getSessionVarMap(wfItemId);
                    dataObject = tempMap.get(outboundId + "-" + tempFileSeq + "-" + varName);

                    if (dataObject == null)
                    {
                        int i = Integer.valueOf(tempFileSeq);
                        i--;
                        dataObject = wfSession.getSessionVarMap(wfItemId).get(outboundId + "-" + i + "-" + varName);
                    }
                }
                else if (mapName.startsWith("%GLOBAL_DATA"))
                {
                    String varName = "";

                    // %GLOBAL_DATA%,<name>
                    if (mapName.startsWith("%GLOBAL_DATA%"))
                    {
                        // "%GLOBAL_DATA%,NAME" takes everything after the comma;
                        // "%GLOBAL_DATA,NAME%" takes the text between the comma and the closing %.
                        // Both are trimmed before lookup.
                        int start = mapName.indexOf(",", 13);
                        varName = mapName.substring(start + 1);
                    }
                    else
                    {
                        int start = mapName.indexOf(",", 12);
                        int end = mapName.indexOf("%", 12);
                        varName = mapName.substring(start + 1, end);
                    }

                    dataObject = wfSession.getGlobalSessVarMap().get(varName.trim());
                }
                else if (mapName == "TRANSACTION_ID" && wfSession.getTransaction() != null)
                {
                    dataObject = "" + wfSession.getTransaction().getTransactionId();
                }
                else if (mapName == "WORKFLOW_NAME" && wfSession != null && wfSession.getWorkflowName() != null)
                {
                    dataObject = "" + wfSession.getWorkflowName();
                }
                else if (mapName == "WORKFLOW_GROUP_NAME" && wfSession != null && (wfSession.getWorkflow() != null) && wfSession.getWorkflow().getWfGroup() != null)
                {
                    dataObject = wfSession.getWorkflow().getWfGroup().getName();
                }
                else if (mapName == "ACCOUNT_NAME" && wfSession != null && wfSession.getAccount() != null)
                {
                    dataObject = wfSession.getAccount().getAccountName();
                }
                else if (mapName != null && mapName.length() > 0)
                {
                    // Workflow variable mappings read the item's VALUE when an item id is set and
                    // otherwise the workflow variable, each with a second attempt when the first
                    // gives null.
                    if ("WF_VARIABLE".equals(field.getWfItemLocation()))
                    {
                        if (field.getWfItemId() != null && field.getWfItemId().length() > 0)
                        {
                            dataObject = wfSession.getWfItemVar(field.getWfItemId(), "VALUE", field);
                        }
                        else
                        {
                            dataObject = wfSession.getWfVariableValue(mapName);
                        }
                        if (dataObject == null)
                        {
                            if (field.getWfItemId() != null && field.getWfItemId().length() > 0)
                            {
                                dataObject = wfSession.getWfItemVar(field.getWfItemId(), "VALUE", field);
                            }
                            else
                            {
                                dataObject = wfSession.getGlobalWfVariableValue(mapName);
                            }
                        }

                    }
                    else if (field.getWfItemId() != null)
                    {
                        if ("WF_DATA".equals(field.getWfItemLocation()))
                        {
                            dataObject = wfSession.getWfItemVar(field.getWfItemId(), mapName, field);
                        }
                        else if ("CALL_WORKFLOW_DATA".equals(field.getWfItemLocation())
                                || "CWF_DATA".equals(field.getWfItemLocation())
                                || "CALL_WORKFLOW_DATA".equals(field.getRecordType())
                                || "CALL_WORKFLOW_DATA".equals(fldRecType))
                        {
                            dataObject = this.getDataObjectFromCWF(field, mapName);
                        }
                        else if ((field.getWfItemLocation() != null && field.getWfItemLocation().endsWith("TRANSLATION_OUTPUT")) || "TRANSLATION_OUTPUT".equals(mapName))
                        {
                            // get the data stream for translation
                            try
                            {
                                IWorkflowItem wfi = wfSession.getWfItemById(field.getWfItemId());
                                String outId = field.getWfItemId();
                                if (wfi instanceof Translate)
                                {
                                    Translate t = (Translate) wfi;
                                    // It's possible that there is a field outbound name associated with the field, get the outbound out of this if so.
                                    String outboundIdStr = t.getOutboundIdFromName(field.getOutboundName());
                                    if(outboundIdStr != null)
                                    {
                                        outId = outboundIdStr;
                                    }
                                    else if( t.getOutboundConditions().size() == 1 )
                                    {
                                        // Just use the first outbound
                                        outId = t.getFirstOutboundId();
                                    }
                                }

                                ArrayList fileNameList = (ArrayList) wfSession.getTmpOutboundFileNames().get(outId);
                                if (fileNameList != null && fileNameList.size() > 0)
                                {
                                    DataStream ds = (DataStream) fileNameList.get(0);
                                    dataObject = ds.getAsString(wfSession.getEncoding());
                                }
                            }
                            catch (Exception de)
                            {
                                Log.debug(getClass(), "Exception thrown: Unable to locate Translation Output " + de.getMessage());
                                wfSession.appendErrorMessage("Unable to locate Translation Output" , wfItemId);
                            }
                        }
                        else if ((field.getWfItemLocation() != null && field.getWfItemLocation().endsWith("DATA_STREAM")) || "DATA_STREAM".equals(mapName))
                        {
                            // get the data stream for translation
                            try
                            {
                                // GetData items supply their inbound stream and SendData items
                                // their outbound stream; other items give null.
                                DataStream ds = null;
                                IWorkflowItem wfi = wfSession.getWfItemById(field.getWfItemId());
                                if (wfi instanceof GetData)
                                {
                                    ds = wfSession.getInboundDataStreamMap().get(((GetData) wfi).getId());
                                }
                                else if( wfi instanceof SendData )
                                {
                                    ds = wfSession.getOutboundDataStreamMap().get(((SendData) wfi).getId());
                                }

                                String dsString = null;
                                if(ds != null)
                                {
                                    dsString = ds.getAsString(wfSession.getEncoding());
                                }

                                dataObject = dsString;
                            }
                            catch (Exception de)
                            {
                                Log.debug(getClass(), "Exception thrown: Unable to locate Data String " + de.getMessage());
                                wfSession.appendErrorMessage("Unable to locate Data String" , wfItemId);
                            }
                        }
                        else if ((field.getWfItemLocation() != null && field.getWfItemLocation().endsWith("DATA_STRING")) || "DATA_STRING".equals(mapName))
                        {
                            // get the data stream for translation
                            try
                            {
                                DataStream ds = null;
                                IWorkflowItem wfi = wfSession.getWfItemById(field.getWfItemId());
                                if (wfi instanceof GetData)
                                {
                                    ds = wfSession.getInboundDataStreamMap().get(((GetData) wfi).getId());
                                }
                                else if( wfi instanceof SendData )  //We assume there is only one outbound map
                                {
                                    Map obDsMap = GeneralUtil.getDSMapFromWFItem(wfi, getWfSession());
                                    ds = (DataStream) obDsMap.get(((SendData) wfi).getId());
                                }

                                String dsString = null;
                                if( ds != null )
                                {
                                    // Unlike DATA_STREAM, the text is limited to the controller's
                                    // maximum data string size.
                                    dsString = ds.getAsString(wfSession.getEncoding(), BridgeGateController.getDataStringMaxSize());
                                }

                                dataObject = dsString;
                            }
                            catch (Exception de)
                            {
                                Log.debug(getClass(), "Exception thrown: Unable to locate Data String " + de.getMessage());
                                wfSession.appendErrorMessage("Unable to locate Data String" , wfItemId);
                            }
                        }
                        else
                        {
                            dataObject = wfSession.getWfItemVar(field.getWfItemId(), mapName, field);
                        }
                    }
                    else
                    {
                        // With no workflow item id, the value is read from the session map stored
                        // for that null id.
                        dataObject = wfSession.getSessionVarMap(field.getWfItemId()).get(mapName);
                    }

                    // Fallback order when still null: current item's id-sequence-name key, the
                    // -sequence-name key, the plain name, the last outbound's id-sequence-name
                    // key, a session-only variable, and finally any key ending in the name, unless
                    // the field names a known outbound.
                    if (dataObject == null)
                    {
                        dataObject = wfSession.getSessionVarMap(wfItemId).get(id + "-" + getTempFileSequence() + "-" + mapName);
                    }

                    if (dataObject == null)
                    {
                        dataObject = wfSession.getWfItemVar(wfItemId,  "-" + getTempFileSequence() + "-" + mapName);
                    }

                    if(dataObject == null)
                    {
                        dataObject = wfSession.getWfItemVar(wfItemId, mapName);
                    }

                    if(dataObject == null)
                    {
                        String lastId = wfSession.getLastOutboundId();

                        dataObject = wfSession.getSessionVarMap(wfItemId).get(lastId + "-" + getTempFileSequence() + "-" + mapName);

                        if (dataObject == null)
                        {
                            dataObject = wfSession.getSessionOnlyVariable(mapName);
                        }
                        
                        if( dataObject == null && (field == null || !wfSession.hasOutboundByName(field.getOutboundName()))) {
                            dataObject = wfSession.getSessionVarByEndsWith(wfItemId, mapName);
                        }
                    }
                }
            }
        }
        else if (fldRecType == "SYSTEM_DATA")
        {
            dataObject = getDataObjectFromSysData(mapName, outerRelation);
        }
        else if (fldRecType == "TRADING_PARTNER_KEYS")
        {
            if (tpi != null)
                dataObject = tpi.getValueByKey(mapName);
        }
        else if (fldRecType == "ACCOUNT_KEYS")
        {
            Account account = wfSession.getAccount();
            if (account != null)
                dataObject = account.getAcctInfoValueByKey(mapName);
        }
        else if( fldRecType == "WF_ITEM_DEPENDENCY" )
        {
            // Returns "true" or "false" directly, without the NullObject check at the end; an
            // unknown item gives null.
            IWorkflowItem item = wfSession.getWorkflow().getWfItemById(mapName);
            if( item != null )
                return "" + item.isComplete();
        }
        else if (mapName == "INTERNAL_TOTAL_RECTYPE_COUNT")
        {
            // This record type check precedes SEGMENT_COUNT and the others, so the total count is
            // used with any record type.
            dataObject = wfSession.getRecTypeCountAsString(fldRecType);
        }
        else if (fldRecType == "SEGMENT_COUNT")
        {
            dataObject = String.valueOf(segmentCount);
        }
        else if (fldRecType == "GLOBAL_SEGMENT_COUNT")
        {
            dataObject = String.valueOf(globalSegmentCount);
        }
        else if (fldRecType == "LOOP_COUNT")
        {
            dataObject = getLoopCountAsString(mapName);
        }
        else if (fldRecType == "PLUGIN")
        {
            // Plugin results are also tried under the upper-case map name.
            dataObject = pluginDataMap.get(mapName);
            if (dataObject == null)
            {
                if (mapName != null)
                {
                    dataObject = pluginDataMap.get(mapName.toUpperCase());
                }
            }
        }
        else
        {
            // Pick up the fields from the inbound field list
            dataObject = fetchFromInboundField(fldRecType, mapName, outerRelation, field, isFromXMLAttribute, dataObject);
        }

        if (dataObject instanceof NullObject)
        {
            dataObject = null;
        }
        return dataObject;
    }

    // Legacy lookup across all status containers is allowed for fields with no workflow item, or
    // whose item in the called workflow is an item list or else list. Lookup errors are printed
    // and leave it off.
    public boolean determineAllowLegacyLookup(Field field, String mapName)
    {
        boolean allowLegacyLookup=false;
        try
        {
            if( field == null || field.getWfItemId() == null || field.getWfItemId().isEmpty())
            {
                // No workflow item on the field: legacy lookup is allowed
                allowLegacyLookup=true;
            }
            else
            {
                String accountName = field.getCalledWorkFlowAccountNameString();
                String wfGroupName = field.getCalledWorkFlowGroup();
                String wfName = field.getCalledWorkFlow();

                Workflow workflow = BridgeGateController.getInstance().getWorkflowByName(accountName, wfGroupName, wfName, true);
                if( workflow != null )
                {
                    IWorkflowItem wfi = workflow.getWfItemById(field.getWfItemId());
                    if( wfi instanceof ItemList || wfi instanceof ElseItemList ) {
                        allowLegacyLookup = true;
                    }
                }
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        return allowLegacyLookup;
    }

    // XML inbound data, and XML or database inbound records, count as mapped, so their fields are
    // read even when no explicit inbound mapping was found. The flag stays on the field.
    private void setInboundFieldAsFoundInSpecialCases(Relation outerRelation, Field field) {
        if(isMappingFromInboundXML())
            field.setInboundMappingForFieldFound(true);
        for (Relation rel : Option.of(outerRelation)) {
            for (Record record : Option.of(rel.getParsedRelationRecord())) {
                for (IDataType dt : Option.of(record.getDataType())) {
                    if (dt.isXML() || dt.isDATABASE()) field.setInboundMappingForFieldFound(true);
                }
            }
        }
    }

    /**
     * Returns a value from one of the inbound records
     *
     * @param fldRecType        Field Record Type
     * @param mapName           Field MapName
     * @param outerRelation     Current relation
     * @param field             Current relation's field
     * @param isFromXMLAttribute is from XML Attribute Map Name
     * @param dataObject        Initial or current data object
     * @return returns the fetched data object
     */
    public Object fetchFromInboundField(String fldRecType, String mapName, Relation outerRelation,
                                        Field field, boolean isFromXMLAttribute, Object dataObject) {
        // Reads a field from the inbound relations. Only system items, or inbound items with a
        // found mapping, are looked up: XML parent paths, repeating fields, repetition indexes and
        // finally parent relations. Error values and plugin results are tried when nothing is
        // found.
        setInboundFieldAsFoundInSpecialCases(outerRelation, field);
        String parent = field.getParent();
        // A field without a parent path is treated as being directly under NONE.
        if (parent == null || parent.length() == 0) parent = "NONE";
        // A system field or inbound map field
        if (field.isSystemItem() || (field.isInboundItem() && field.isInboundMappingForFieldFound())) {
            // try to get it from the relation map

            if (mapName != null) {
                // For XML inbound data whose parent path does not include the record type,
                // relations of the map name are searched under the path extended by the record
                // type, taking the first non-null value and copying the inbound format pattern
                // onto the field.
                if (isMappingFromInboundXML()  // inbound is XML and
                        && parent != null && fldRecType != null // this map has a parent
                        && !(parent.contains("\u001e" + fldRecType + "\u001e") // parent does not contain the record type and
                        || parent.endsWith("\u001e" + fldRecType))) {   // parent does not end with the record type
                    String tmpParent = parent;
                    if (parent.equals("NONE") && fldRecType.equals(mapName)) {
                        dataObject = outerRelation.getDataObjectPatient(mapName, mapName.toUpperCase(), isFromXMLAttribute, false, parent);
                    } else {
                        tmpParent += "\u001e" + fldRecType; //add the record type
                        RelationIterator relationItr = outerRelation.getRelationIterator(mapName, tmpParent);
                        if (relationItr != null && !relationItr.hasNext()) {
                            // didn't find what we wanted, so try next iterator
                            if (mapName.equals(fldRecType))
                                relationItr = outerRelation.getRelationIterator(mapName, parent);
                        }
                        if (relationItr != null) {
                            while (relationItr.hasNext() && dataObject == null) {
                                Relation innerRelation = relationItr.next();
                                dataObject = innerRelation.getDataObjectPatient(mapName, mapName, isFromXMLAttribute, false, null);
                                Record parsedRelationRecord = innerRelation.getParsedRelationRecord();
                                if (parsedRelationRecord != null) {
                                    Field parsedRelationRecordField = parsedRelationRecord.getFieldByMapName(mapName);
                                    if (parsedRelationRecordField != null && parsedRelationRecordField.getPattern() != null && parsedRelationRecordField.getPattern().length() > 0) {
                                        field.setInboundPattern(parsedRelationRecordField.getPattern());
                                    }
                                }
                            }
                        }
                    }
                }
                // A repeating field is read from the relation by its own map name and parent path
                if (field.isRepeatingField()) {
                    // A repeating field is re-read by its own map name under its parent path,
                    // replacing any earlier result.
                    dataObject = outerRelation.getDataObjectPatient(mapName, mapName, isFromXMLAttribute, false, parent);
                }

                // Checking the current loops Repetition control and use selected Repeating Number
                if (dataObject == null && !field.getParentLoop().isNullLoop() && "RECORD_LOOP_CONTROL".equals(field.getParentLoop().getType())) {
                    String mapRepIndex = field.getParentLoop().getLoopSourceRepetitionIndex();
                    if (mapRepIndex != null && mapRepIndex.length() > 0) {
                        dataObject = preProcessFieldRelation(null, outerRelation, null, field, fldRecType,
                                mapName, mapRepIndex, dataObject, true);
                    }
                }
                //system and plugin values will only come from the 'current' rectype count in this situation.
                if (dataObject == null && (!isMappingFromInboundXML() || mapName.equalsIgnoreCase("INTERNAL_CURRENT_RECTYPE_COUNT"))) {
                    if (field.getMapRepetitionIndex() != null && !field.getMapRepetitionIndex().trim().equals("")) {
                        String mapRepIndex = field.getMapRepetitionIndex();
                        if (mapRepIndex != null && mapRepIndex.length() > 0) {
                            // Will only get source record data
                            boolean isRepeatingFG = false;
                            Object parsedRelRec = null;
                            if (outerRelation != null && outerRelation.getParentRelation() != null && outerRelation.getParentRelation().getParsedRelationRecord() != null) {
                                parsedRelRec = outerRelation.getParentRelation().getParsedRelationRecord().getRecordByType(fldRecType);
                            } else if (outerRelation != null && outerRelation.getParsedRelationRecord() != null) {
                                parsedRelRec = outerRelation.getParsedRelationRecord().getRecordByType(fldRecType);
                            }
                            if (parsedRelRec instanceof FieldGroup && ((FieldGroup) parsedRelRec).isRepeatingField()) {
                                isRepeatingFG = true;
                            }
                            if (isRepeatingFG) {
                                dataObject = preProcessFieldGroupRel(null, outerRelation, null, field, fldRecType,
                                        mapName, mapRepIndex, dataObject);
                            } else {
                                dataObject = preProcessFieldRelation(null, outerRelation, null, field, fldRecType,
                                        mapName, mapRepIndex, dataObject, false);
                            }
                        }
                    } else {
                        dataObject = outerRelation.getDataObjectPatient(fldRecType, mapName, isFromXMLAttribute, false, parent);
                    }
                }
            }
            // If no Data Object retrieved then search parent relations
            if (dataObject == null && !"TRAILER".equals(outerRelation.getType())) {
                // Make sure the relation type isn't the same as the field's record type.
                String type = (outerRelation.getType() != null) ? outerRelation.getType() : "";
                // The inner checks run only for relations not of type TRAILER, and only after the
                // earlier steps found nothing.
                if (type != null) {
                    // When the field's record type is neither the current relation's type nor in
                    // its parent path, each listed ancestor type is searched from the nearest one
                    // outward until a value is found.
                    if (!type.equals(fldRecType) && parent.indexOf(type) == -1) {
                        String rType;
                        // is it on an inbound parent
                        ArrayList recTypeList = RelationUtil.getParentList(parent, fldRecType);
                        if (recTypeList.size() > 0) {
                            Relation innerRel = null;
                            for (int x = recTypeList.size() - 1; x >= 0; x--) {
                                rType = (String) recTypeList.get(x);
                                innerRel = outerRelation.getParentRelation(rType);
                                if (innerRel != null) {
                                    dataObject = innerRel.getDataObjectPatient(fldRecType, mapName, isFromXMLAttribute, true, parent);
                                    if (dataObject != null)
                                        break;
                                }
                            }
                        }
                        // For XML inbound data and non-XML output, the ancestor relation of the
                        // record type is tried, in lower case too.
                        if (dataObject == null && isMappingFromInboundXML() && !("XML".equalsIgnoreCase(fileType))) {
                            Relation innerRel = outerRelation.getParentRelation(fldRecType);
                            if (innerRel == null) innerRel = outerRelation.getParentRelation(fldRecType.toLowerCase());
                            if (innerRel != null) {
                                dataObject = innerRel.getDataObjectPatient(fldRecType, mapName, isFromXMLAttribute, false, null);
                            }
                        }
                    } else {
                        // Must be a raw map or a bulk map, if not a BULK Map confirm there are no records on the parents of
                        // this record type.
                        Relation innerRel = outerRelation.getParentRelation(fldRecType);
                        // For a matching ancestor, its value is kept only if checkParent agrees
                        // with the field's parent path; otherwise the first relation of the type
                        // under that path is read instead.
                        if (innerRel != null) {
                            dataObject = innerRel.getDataObjectPatient(fldRecType, mapName, isFromXMLAttribute, false, null);
                            if (dataObject == null || !checkParent(innerRel, parent)) {
                                dataObject = null;
                                RelationIterator relationItr = outerRelation.getRelationIterator(fldRecType, parent);
                                if (relationItr.hasNext()) {
                                    innerRel = relationItr.next();
                                    if ("INTERNAL_ALL".equals(mapName)) {
                                        dataObject = fetchInternalAllFromInboundField(fldRecType, innerRel, dataObject);
                                    } else {
                                        dataObject = innerRel.getDataObjectPatient(fldRecType, mapName, isFromXMLAttribute, false, null);
                                    }
                                }
                            }
                        } else {
                            RelationIterator relationItr = outerRelation.getRelationIterator(fldRecType, parent);
                            if (relationItr.hasNext()) {
                                innerRel = relationItr.next();
                                if ("INTERNAL_ALL".equals(mapName)) {
                                    dataObject = fetchInternalAllFromInboundField(fldRecType, innerRel, dataObject);
                                } else if (field.getMapRepetitionIndex() != null) {
                                    String mapRepIndex = field.getMapRepetitionIndex();
                                    if (mapRepIndex != null && mapRepIndex.length() > 0) {
                                        // Will only get source record data
                                        dataObject = preProcessFieldGroupRel(null, innerRel, null, field, fldRecType,
                                                mapName, mapRepIndex, null);
                                    }
                                } else {
                                    dataObject = innerRel.getDataObjectPatient(fldRecType, mapName, isFromXMLAttribute, false, null);
                                }
                            }
                        }
                    }
                }
            }
            /*
             *  Note: This can return arrays
             */
        }
        // check errors
        if (dataObject == null) {
            // Error record types are tried next, then plugin results.
            dataObject = getDataObjectFromErrors(fldRecType, mapName, outerRelation, field, isFromXMLAttribute, null, parent);
        }
        // plugin
        if (dataObject == null) {
            dataObject = pluginDataMap.get(mapName);
        }
        return dataObject;
    }

    private boolean checkParent(Relation innerRel, String parent) {
        boolean passes = true;
        if (innerRel != null && parent != null && innerRel.getParentRelation() != null && innerRel.getParentRelation().getType() != null) {
            String[] parentSplits = parent.split("\u001e");
            String lastParent = parentSplits[parentSplits.length - 1];
            if (parentSplits.length > 1) {
                for (int idx = parentSplits.length - 1; idx >= 0; idx--) {
                    if (!parentSplits[idx].isEmpty() && !"NONE".equalsIgnoreCase(parentSplits[idx])) {
                        lastParent = parentSplits[idx];
                        break;
                    }
                }
            }
            if (!lastParent.equalsIgnoreCase(innerRel.getParentRelation().getType()) && !Arrays.asList(parentSplits).containsAll(innerRel.getFullLineage()))
                passes = false;
        }
        return passes;
    }

    // Answers error record types: MAP_ERROR_EXIST gives "TRUE" or "FALSE", MAP_ERROR_LIST reads
    // ERROR_STRING from the relation or the session's error relation, and any other name joins all
    // messages and expands them through LocalizedText. Validation errors can be limited to one
    // workflow item.
    public Object getDataObjectFromErrors(String fldRecType, String mapName, Relation outerRelation,
                                          Field field, boolean isFromXMLAttribute, Object dataObject, String parent) {
        // check errors
        if (dataObject == null) {
            if ("TRANSLATION_ERRORS".equals(fldRecType)) {
                if ("MAP_ERROR_EXIST".equals(mapName)) {
                    if (wfSession.getTranslationErrors() != null) {
                        if (wfSession.getTranslationErrors().size() > 0)
                            dataObject = "TRUE";
                        else
                            dataObject = "FALSE";
                    }
                } else if ("MAP_ERROR_LIST".equals(mapName)) {
                    if (wfSession.getTranslationErrors() != null) {
                        dataObject = outerRelation.getDataObjectPatient(fldRecType, "ERROR_STRING", isFromXMLAttribute, false, parent);
                        if (dataObject == null) {
                            Relation errorRelation = wfSession.getErrorMessageRelation();
                            dataObject = errorRelation.getDataObjectPatient(fldRecType, "ERROR_STRING", isFromXMLAttribute, false, parent);
                        }
                    }
                } else {
                    StringBuffer sb = new StringBuffer();
                    if (wfSession.getTranslationErrors() != null) {
                        for (Object errs : wfSession.getTranslationErrors()) {
                            sb.append(errs);
                        }
                        dataObject = LocalizedText.expandCoreSubString(sb.toString());
                    }
                }
            } else if ("PROCESSING_ERRORS".equals(fldRecType)) {
                if ("MAP_ERROR_EXIST".equals(mapName)) {
                    if (wfSession.getProcessingErrors() != null) {
                        if (wfSession.getProcessingErrors().size() > 0)
                            dataObject = "TRUE";
                        else
                            dataObject = "FALSE";
                    }
                } else if ("MAP_ERROR_LIST".equals(mapName)) {
                    if (wfSession.getProcessingErrors() != null) {
                        dataObject = outerRelation.getDataObjectPatient(fldRecType, "ERROR_STRING", isFromXMLAttribute, false, parent);
                        if (dataObject == null) {
                            Relation errorRelation = wfSession.getErrorMessageRelation();
                            dataObject = errorRelation.getDataObjectPatient(fldRecType, "ERROR_STRING", isFromXMLAttribute, false, parent);
                        }
                    }
                } else {
                    StringBuffer sb = new StringBuffer();
                    if (wfSession.getProcessingErrors() != null) {
                        for (Object errs : wfSession.getProcessingErrors()) {
                            sb.append(errs);
                        }
                        dataObject = LocalizedText.expandCoreSubString(sb.toString());
                    }
                }
            } else if ("VALIDATION_ERRORS".equals(fldRecType)) {
                if ("MAP_ERROR_EXIST".equals(mapName)) {
                    if (field.getWfItemId() != null && field.getWfItemId().length() > 0) {
                        if (wfSession.getErrorCountByItemId(mapName, wfItemId) > 0)
                            dataObject = "TRUE";
                        else
                            dataObject = "FALSE";
                    } else if (wfSession.getValidationErrors() != null) {
                        if (wfSession.getValidationErrors().size() > 0)
                            dataObject = "TRUE";
                        else
                            dataObject = "FALSE";
                    }
                } else if ("MAP_ERROR_LIST".equals(mapName)) {
                    if (wfSession.getValidationErrors() != null) {
                        dataObject = outerRelation.getDataObjectPatient(fldRecType, "ERROR_STRING", isFromXMLAttribute, false, parent);
                        if (dataObject == null) {
                            Relation errorRelation = wfSession.getErrorMessageRelation();
                            dataObject = errorRelation.getDataObjectPatient(fldRecType, "ERROR_STRING", isFromXMLAttribute, false, parent);
                        }
                    }
                } else {
                    StringBuffer sb = new StringBuffer();
                    if (field.getWfItemId() != null && field.getWfItemId().length() > 0) {
                        if (wfSession.getStatusContainer(field.getWfItemId()).getValidationErrors() != null) {
                            for (Object errs : wfSession.getStatusContainer(field.getWfItemId()).getValidationErrors()) {
                                sb.append(LocalizedText.expandCoreSubString((String) errs));
                            }
                            dataObject = sb.toString();
                        }
                    } else if (wfSession.getValidationErrors() != null) {
                        for (Object errs : wfSession.getValidationErrors()) {
                            sb.append(errs);
                        }
                        dataObject = LocalizedText.expandCoreSubString(sb.toString());
                    }
                }
            }
        }
        return dataObject;
    }
    // Rebuilds a record's text from its definition: field values in order, joined with the group
    // separator, or the subcomponent delimiter for a group nested in a group. Nested groups
    // contribute their first instance, rebuilt recursively. Relations of another type return the
    // incoming value.
    public Object fetchInternalAllFromInboundField(String fldRecType, Relation innerRel, Object dataObject) {
        if (fldRecType.equals(innerRel.getType())) {
            String[] objectArray = new String[innerRel.getRelationMap().size()];
            if (innerRel.getParentRelation() != null && innerRel.getParentRelation().getParsedRelationRecord() != null) {
                Record parentRec = innerRel.getParentRelation().getParsedRelationRecord();
                Record currentRec = parentRec.getRecordByType(fldRecType);
                String delim = getInboundDelimiterByType("GROUP_SEPARATOR");
                if (currentRec instanceof FieldGroup && parentRec instanceof FieldGroup) {
                    delim = getInboundDelimiterByType("SUBCOMPONENT_DELIMITER");
                }
                List<TemplateItem> fieldList = currentRec.getFieldList();
                for (int idx = 0; idx < fieldList.size(); idx++) {
                    Object obj = fieldList.get(idx);
                    if (obj instanceof Field) {
                        String key = ((Field) obj).getMapName();
                        if (idx == 0) {
                            objectArray[idx] = (String) innerRel.getRelationMap().get(key);
                        } else {
                            objectArray[idx] = delim + (String) innerRel.getRelationMap().get(key);
                        }
                    } else if (obj instanceof FieldGroup) {
                        String key = ((FieldGroup) obj).getName();
                        Object stringOrArray = innerRel.getRelationMap().get(key);
                        if (stringOrArray instanceof ArrayList) {
                            Relation tempInnerRelation = (Relation) (((ArrayList) stringOrArray).get(0)); // only the first value is used
                            if (tempInnerRelation != null) {
                                tempInnerRelation.setParsedRelationRecord((FieldGroup) obj);
                                if (tempInnerRelation != null && tempInnerRelation.getParentRelation() != null)
                                    if (tempInnerRelation.getParentRelation().getParsedRelationRecord() == null) {
                                        tempInnerRelation.getParentRelation().setParsedRelationRecord(currentRec);
                                    }
                                if (tempInnerRelation != null) {
                                    String[] tempObjectArray = new String[tempInnerRelation.getRelationMap().size()];
                                    if (idx == 0) {
                                        objectArray[idx] = (String) (fetchInternalAllFromInboundField(key, tempInnerRelation, tempObjectArray));
                                    } else {
                                        objectArray[idx] = delim + (String) (fetchInternalAllFromInboundField(key, tempInnerRelation, tempObjectArray));
                                    }
                                }
                            }
                        }
                    }
                }
                StringBuilder internalAllSB = new StringBuilder();
                internalAllSB.append(TextUtil.arrayToString(objectArray));
                // strip trailing delimiters
                int len = internalAllSB.length();
                // Trailing characters equal to the delimiter are removed one at a time; a
                // delimiter longer than one character never equals one character, so nothing is
                // stripped then.
                while (len > 0 && String.valueOf(internalAllSB.charAt(len - 1)).equals(delim)) {
                    internalAllSB.deleteCharAt(len - 1);
                    len = internalAllSB.length();
                }

                dataObject = internalAllSB.toString();
            }
        }
        return dataObject;
    }
    // Tries the item variable under id-sequence-name, then the plain name; with legacy lookup, the
    // first value found in any status container of the workflow.
    public Object checkTheSessionForDataObject(WFSession theSession, Field field, String mapName, boolean allowLegacyLookup) {
        Object dataObject = null;
        dataObject = theSession.getWfItemVar(field.getWfItemId(), field.getWfItemId() + "-" + getTempFileSequence() + "-" + mapName);
        if (dataObject == null)
            dataObject = theSession.getWfItemVar(field.getWfItemId(), mapName);
        if (dataObject == null && allowLegacyLookup) {
            ArrayList<StatusContainer> scList = theSession.getWorkflow().getAllStatusContainers();
            Iterator<StatusContainer> scItr = scList.iterator();
            while (scItr.hasNext()) {
                StatusContainer sc = scItr.next();
                dataObject = sc.getWfItemVariables().get(mapName);
                if (dataObject != null) {
                    break;
                }
            }
        }
        return dataObject;
    }
    // When the field names the workflow that called this one, only the chain of calling workflows
    // is searched. Otherwise called workflows, this session and then the calling chain are
    // searched in that order. The search stops at the first value found.
    public Object getDataObjectFromCWF(Field field, String mapName) {
        Object dataObject = null;
        WFSession theSession = wfSession;
        boolean allowLegacyLookup = determineAllowLegacyLookup(field, mapName);
        boolean checkParentCWFirst = false;
        if (field != null && field.getCalledWorkFlow() != null && field.getCalledWorkFlowGroup() != null && field.getCalledWorkFlowAccountNameString() != null) {
            Workflow parentCallWorkflow = theSession.getParentCallWorkflow();
            if (parentCallWorkflow != null) {
                if (parentCallWorkflow.getWfGroup().getAccountName().equalsIgnoreCase(field.getCalledWorkFlowAccountNameString()) && parentCallWorkflow.getWfGroup().getName().equalsIgnoreCase(field.getCalledWorkFlowGroup()) && parentCallWorkflow.getName().equalsIgnoreCase(field.getCalledWorkFlow())) {
                    checkParentCWFirst = true;
                }
            }
        }
        if (checkParentCWFirst) {
            //check only the chain of parent workflows
            if (dataObject == null) {
                Workflow parentCallWorkflow = theSession.getParentCallWorkflow();
                // Each step moves one calling level up and excludes the workflow just left, so it
                // is not searched again.
                while (parentCallWorkflow != null && parentCallWorkflow.getWfSession() != null) {
                    dataObject = checkParentCalledWorkflow(parentCallWorkflow.getWfSession(), theSession.getWorkflow(), field, mapName, allowLegacyLookup);
                    if (dataObject != null)
                        break;
                    theSession = parentCallWorkflow.getWfSession();
                    parentCallWorkflow = theSession.getParentCallWorkflow();
                }
            }
        } else {
            dataObject = checkCalledWorkflows(theSession, null, field, mapName, allowLegacyLookup);
            if (dataObject == null) {
                dataObject = checkTheSessionForDataObject(theSession, field, mapName, allowLegacyLookup);
            }
            //check the chain of potential parents if not found
            if (dataObject == null) {
                Workflow parentCallWorkflow = theSession.getParentCallWorkflow();
                while (parentCallWorkflow != null && parentCallWorkflow.getWfSession() != null) {
                    dataObject = checkParentCalledWorkflow(parentCallWorkflow.getWfSession(), theSession.getWorkflow(), field, mapName, allowLegacyLookup);
                    if (dataObject != null)
                        break;
                    theSession = parentCallWorkflow.getWfSession();
                    parentCallWorkflow = theSession.getParentCallWorkflow();
                }
            }
        }
        return dataObject;
    }
    public Object checkParentCalledWorkflow(WFSession parentCallWorkflowSession, Workflow excludeWorkflow, Field field, String mapName, boolean allowLegacyLookup) {
        Object dataObject = null;
        dataObject = checkTheSessionForDataObject(parentCallWorkflowSession, field, mapName, allowLegacyLookup);
        if (dataObject == null) {
            dataObject = checkCalledWorkflows(parentCallWorkflowSession, excludeWorkflow, field, mapName, allowLegacyLookup);
        }
        return dataObject;
    }

    /** Check called workflows */
    public Object checkCalledWorkflows(WFSession theSession, Workflow excludeWorkflow, Field field, String mapName, boolean allowLegacyLookup)
    {
        // Now, check called workflows
        Object dataObject = null;
        // The first pass only looks at called workflows matching the field's workflow name and
        // group; the second searches every called workflow, depth first through their own called
        // workflows. excludeWorkflow is skipped in both.
        ArrayList<Workflow> wfList = theSession.getWorkflow().getAllCallWorkflows();
        Iterator<Workflow> itr = wfList.iterator();
        while (itr.hasNext())
        {
            Workflow wfItem = itr.next();
            if (wfItem != null  && field.getCalledWorkFlow()!=null && field.getCalledWorkFlowGroup()!=null)
            {
                if (excludeWorkflow!=null)
                {
                    if (wfItem.getId().equals(excludeWorkflow.getId()))
                {
                        continue;
                    }
                }
                if (wfItem.getWfSession()!=null)
                {
                    if ((field.getCalledWorkFlow()).equals(wfItem.getName()))
                    {
                        if (field.getCalledWorkFlowGroup().equals(wfItem.getWorkflowGroupName()))
                        {
                            theSession = wfItem.getWfSession();
                            dataObject = checkTheSessionForDataObject(theSession, field, mapName, allowLegacyLookup);
                            if (dataObject != null)
                            {
                            return dataObject;
                            }
                        }
                    }
                }
            }
        }
        itr = wfList.iterator();
        while (itr.hasNext())
        {
            Workflow wfItem = itr.next();
            if (wfItem != null)
            {
                if (excludeWorkflow!=null)
                {
                    if (wfItem.getId().equals(excludeWorkflow.getId()))
                    {
                        continue;
                    }
                }
                if (wfItem.getWfSession()!=null)
                {
                    theSession = wfItem.getWfSession();
                    dataObject = checkTheSessionForDataObject(theSession, field, mapName, allowLegacyLookup);
                    if (dataObject == null)
                    {
                        dataObject = checkCalledWorkflows(theSession, null, field, mapName, allowLegacyLookup);
                    }
                    if (dataObject != null)
                    {
                        return dataObject;
                    }
                }
            }
        }
        return dataObject;
    }

    // Resolves SYSTEM_DATA names: dates, session and workflow details, template names, counts,
    // delimiters, error flags and server details. Unknown names fall back to the session variable
    // and then the workflow item variable.
    public Object getDataObjectFromSysData(String mapName, Relation outerRelation)
    {
        Object dataObject = null;
        Calendar c = Calendar.getInstance();
        if (mapName == "TODAY")
        {
            dataObject = c.getTime();
        }
        else if (mapName == "TOMORROW")
        {
            // Dates are computed from the current time on each call, so TOMORROW is now plus one
            // calendar day.
            c.add(Calendar.DATE, 1);
            dataObject = c.getTime();
        }
        else if (mapName == "YESTERDAY")
        {
            c.add(Calendar.DATE, -1);
            dataObject = c.getTime();
        }
        else if (mapName == "IS_REPROCESS")
        {
            dataObject = wfSession.getMiscHashMap().get("IS_REPROCESS");
            if (dataObject == null)
            {
                // IS_REPROCESS reports "false" when the session never recorded it.
                dataObject = "false";
            }
        }
        else if (mapName == "IS_PROCESS_INCOMPLETE")
        {
            dataObject = "" + wfSession.getWorkflow().isReprocessingIncomplete();
        }
        else if (mapName == "IS_REALTIME")
        {
            dataObject = "" + wfSession.isRealTimeWorkflow;
        }
        else if (mapName == "TRANSACTION_ID" && wfSession.getTransaction()!=null)
        {
            // Returns the transaction ID unconverted here, while SESSION_DATA returns it as a
            // string.
            dataObject = wfSession.getTransaction().getTransactionId();
        }
        else if (mapName == "WORKFLOW_NAME" && wfSession != null && wfSession.getWorkflowName() != null)
        {
            dataObject = wfSession.getWorkflowName();
        }
        else if (mapName == "WORKFLOW_GROUP_NAME" && wfSession != null && wfSession.getWorkflow() != null && wfSession.getWorkflow().getWfGroup() != null)
        {
            dataObject = wfSession.getWorkflow().getWfGroup().getName();
        }
        else if (mapName == "ACCOUNT_NAME" && wfSession != null && wfSession.getAccount() != null)
        {
            dataObject = wfSession.getAccount().getAccountName();
        }
        else if (mapName == "IN_TEMPLATE_NAME")
        {
            // Takes the DEPENDENCIES entry, drops one trailing comma and the path;
            // "dir/Orders.xml," gives "Orders.xml", keeping the extension.
            String inTemplateName = null;
            if (getTemplateHeader() != null)
            {
                String dependency = GeneralUtil.safeCast(GeneralUtil.getStringOrNull(getTemplateHeader(), "DEPENDENCIES"), String.class).orNull();
                if (dependency != null && dependency.trim().length() > 0)
                {
                    if (dependency.endsWith(","))
                    {
                        dependency = dependency.substring(0, dependency.length() - 1);
                    }
                    if (dependency.indexOf("/") != -1)
                    {
                        dependency = dependency.substring(dependency.lastIndexOf("/") + 1);
                    }
                    inTemplateName = dependency;
                }
            }
            dataObject = inTemplateName;
        }
        else if (mapName == "OUT_TEMPLATE_NAME")
        {
            // Uses this outbound's template file name without ".xml", so "Orders.xml" gives
            // "Orders".
            String outTemplateName = null;
            if (id != null && (!id.equals("")))
            {
                OutboundTemplate outTemplate = (OutboundTemplate) wfSession.getOutboundMap().get(id);
                if (outTemplate != null)
                {
                    outTemplateName = outTemplate.getTemplateFileName().trim();
                    if (outTemplateName.indexOf(".xml") != -1)
                    {
                        outTemplateName = outTemplateName.substring(0, outTemplateName.lastIndexOf(".xml"));
                    }
                }
            }
            dataObject = outTemplateName;
        }
        else if (mapName == "XML_VERSION_TAG")
        {
            // e.g. <?xml version="1.0" encoding="ISO-8859-1"?>
            dataObject = "<?xml version=\"1.0\" encoding=\"" + dataAggregator.getCharsetName() + "\"?>";
        }
        else if (mapName == "RELATION_STRING")
        {
            dataObject = outerRelation.toString();
        }
        else if (mapName == "FILENAME")
        {
            // The file name is stored under the inbound item, found through this item's INBOUND_ID
            // variable.
            Map<?, ?> tempMap = wfSession.getSessionVarMap(wfItemId);
            String inboundId = "";
            if (tempMap != null)
            {
                inboundId = (String) tempMap.get("INBOUND_ID");
            }
            tempMap = wfSession.getSessionVarMap(inboundId);
            if (tempMap != null)
            {
                dataObject = tempMap.get("FILENAME");
            }
        }
        else if (mapName == "OUT_RECORD_COUNT")
        {
            // if there are loops
            if (totalLoops > 0)
            {
                dataObject = String.valueOf(recordCount);
            }
            // if there are no loops
            else
            {
                dataObject = wfSession.getSessionVar(wfItemId, mapName);
            }
        }
        else if (mapName == "OUT_CHAR_COUNT")
        {
            // If the item variable is still "0", the aggregator's written byte count is used.
            dataObject = wfSession.getWfItemVar(wfItemId, mapName);
            // if the item variable is still "0", use the byte count of the write manager
            if (dataObject == "0" && dataAggregator != null)
            {
                int bytesWritten = dataAggregator.getWriteManager().getBytesWritten();
                dataObject = "" + bytesWritten;
            }
        }
        else if (mapName == "IN_RECORD_COUNT")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "IN_CHAR_COUNT")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "IN_EDI_VERSION")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "OUT_EDI_VERSION")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "IN_TRANS_SET")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "OUT_TRANS_SET")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "IN_FIELD_DELIMITER")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "OUT_FIELD_DELIMITER")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "IN_RECORD_DELIMITER")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "OUT_RECORD_DELIMITER")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "IN_GROUP_COMP_DELIMITER")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "OUT_GROUP_COMP_DELIMITER")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "IN_COMP_DELIMITER")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "OUT_COMP_DELIMITER")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "IN_REPETITION_DELIMITER")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "OUT_REPETITION_DELIMITER")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "IN_ESCAPE_DELIMITER")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "OUT_ESCAPE_DELIMITER")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "HL7_ENCODING_CHARACTERS")
        {
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
        }
        else if (mapName == "VALIDATION_ERRORS" || mapName == "TRANSLATION_ERRORS")
        {
            // "FALSE" when no errors were recorded for this item
            if (wfSession.hasErrorsByItemId(mapName, wfItemId))
            {
                dataObject = "TRUE";
            }
            else
            {
                dataObject = "FALSE";
            }
        }
        else if (mapName == "PROCESSING_ERRORS")
        {
            dataObject = "" + wfSession.isProcessingFailure();
        }
        else if (mapName == "COMMUNICATION_ERROR")
        {
            dataObject = "" + wfSession.isCommunicationFailure();
        }
        else if (mapName == "HOSTNAME")
        {
            dataObject = BridgeGateController.getHostName();
        }
        else if (mapName == "IP_ADDRESS")
        {
            dataObject = BridgeGateController.getInstance().getIpAddress();
        }
        else if (mapName == "BRIDGEGATE_HOME")
        {
            dataObject = BridgeGateController.getInstance().getBridgeGateRootDir();
        }
        else if (mapName == "SERVER_VERSION_BUILD")
        {
            dataObject = BridgeGateController.getInstance().getVersionBuild();
        }
        else if (mapName == "WFG_HOME")
        {
            // Built from the account root directory, the account name and the workflow group name.
            dataObject = BridgeGateController.getInstance().getAccountRootDir()
                + File.separator + wfSession.getAccount().getAccountName()
                + File.separator + wfSession.getWorkflow().getWfGroup().getName();
        }
        else if (mapName == "GUID")
        {
            // A new random UUID on every lookup.
            dataObject = UUID.randomUUID().toString();
        }
        else if (mapName == "IS_RUNNING_IN_WORKBENCH")
        {
            dataObject = ("" + wfSession.isTestWorkflow()).toUpperCase();
        }
        else if (mapName == "SERVER_CONFIG_ALIAS")
        {
            dataObject = BridgeGateController.getInstance().getAliasName();
        }
        else if (mapName == "SERVER_CONFIG_EXTERNAL_URL")
        {
            dataObject = BridgeGateController.getInstance().getPasswordAssistLinkURL();
        }
        else if (mapName == "SERVER_CONFIG_SERVER_URLS")
        {
            dataObject = BridgeGateController.getInstance().getPasswordAssistLinkURL();
        }
        else if (mapName == "SERVER_CONFIG_SERVER_URL")
        {
            dataObject = BridgeGateController.getInstance().getPort();
        }
        else
        {
            // Finally check the session variables
            dataObject = wfSession.getSessionVar(wfItemId, mapName);
            // if it is not a session var -- it might be a wf var
            if (dataObject == null)
            {
                dataObject = wfSession.getWfItemVar(wfItemId, mapName);
            }
        }
        return dataObject;
    }

    // Opens the element in the aggregator, writes its attributes, and closes the opening tag. Root
    // attributes are written once: after the first root element the aggregator is told to stop
    // adding them.
    public void processXMLAttribFields(ArrayList fields,
                                          Relation outerRelation,
                                          String loopElementName,
                                          boolean isRoot,
                                          Loop loop,
                                          Field tempField)
    throws BridgeGateException
    {
        dataAggregator.createLoop(loopElementName, tempField);
        processXMLAttribFieldList(fields, outerRelation, isRoot, loop, tempField);
        dataAggregator.closeField(loopElementName, isRoot, tempField);
        if (isRoot)
        {
            if (dataAggregator.getProcessRootAttribs())
            {
                dataAggregator.setProcessRootAttribs(false); // stop from adding more root attribs
            }
        }
    }

    /** This function will process the field list of an XML Attribute */
    void processXMLAttribFieldList(ArrayList fields,
                                   Relation outerRelation,
                                   boolean isRoot,
                                   Loop loop,
                                   Field tempField)
    throws BridgeGateException
    {
        // Writes attributes from an item list. Fields are formatted with a local formatter and
        // appended as attributes; variables, DB fields, plugins, conditions and nested loops are
        // processed as in processFieldList.
        if (fields != null && fields.size() > 0)
        {
            DataFormatter lformatter = new DataFormatter(obfp, templateHeader, statusContainer, wfSession)
            ;
            lformatter.setDefaultFieldType((String) templateHeader.get("DEFAULT_FIELDTYPE"));
            Object dataObject = null;
            Object obj = null;
            Variable tempVariable = null;
            VariableList varList = null;
            Iterator fldItr = fields.iterator();
            while (fldItr.hasNext())
            {
                obj = fldItr.next();
                if (obj instanceof Loop)
                {
                    Loop l = (Loop) obj;
                    processLoop(outerRelation, l, false, null);
                }
                else if (obj instanceof Field)
                {
                    Field field = (Field) obj;
                    if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate())
                    {
                        if (wfSession.getTestingSession().shouldBreak(relationDebugType, field.structureIndex, field.getDescr(), field.getFieldType()))
                        {
                            wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
                        }
                    }
                    dataObject = preProcessDataObject(field, outerRelation, formatter);
                    // A field with no value that asks to be suppressed when missing is skipped
                    // entirely.
                    if (dataObject == null && field.suppAttribForMissngFldIdent())
                    {
                        continue;  // skip completely to the next field
                    }
                    try
                    {
                        if (dataObject == null)
                        {
                            // A null value is written as an empty string.
                            dataObject = "";
                        }
                        String formattedString = lformatter.getData(dataObject, field);
                        if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate())
                        {
                            Field newTemp = (Field) field.clone();
                            newTemp.setValue(formattedString);
                            updateOutboundJSONWithData(newTemp);
                        }
                        String attribName = field.getAttribName();
                        // write the attribute unless it is empty and the field is to be omitted when missing
                        if (formattedString.length() != 0 || (!field.suppAttribForMissngFldIdent()))
                        {
                            // An empty attribute is still written unless the field asks to omit it
                            // when missing.
                            dataAggregator.appendXMLAttribs(attribName, formattedString, isRoot);
                        }
                        // If this field needs to be set in session as a variable..
                        String putInSession = field.getWfSessionDataName();
                        if (putInSession != null && putInSession.length() > 0)
                        {
                            // put it in the session
                            if (putInSession != null && putInSession.length() > 0)
                            {
                                // The session receives the formatted text or the raw value,
                                // depending on the field.
                                if (field.isFormatWFSessionData())
                                {
                                    wfSession.putSessionVar(wfItemId, id + "-" + getTempFileSequence() + "-" + putInSession, formattedString);
                                    wfSession.putGlobalSessVar(putInSession, formattedString);
                                }
                                else
                                {
                                    wfSession.putSessionVar(wfItemId, id + "-" + getTempFileSequence() + "-" + putInSession, dataObject);
                                    wfSession.putGlobalSessVar(putInSession, dataObject);
                                }
                            }
                        }

                        // Attributes in field groups are not validated one by one.
                        if (!(loop instanceof FieldGroupLoop))
                        {
                            validateField(field, loop, formattedString);
                        }

                        if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate())
                        {
                            if (wfSession.getTestingSession().shouldCondBreak(relationDebugType, field.structureIndex, field.getDescr(), field.getFieldType(), formattedString))
                            {
                                wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
                            }
                        }
                    }
                    catch (Exception e1)
                    {
                        Log.debug(this.getClass(), "Exception thrown: processXMLAttribFields " + e1.getMessage());
                        Log.exception(getWfKey(), this.getClass(), e1);
                        if (statusContainer != null)
                        {
                            statusContainer.addProcessingError(
                                LocalizedText.encodeKey("PROCESS_XML_ATTRIB_EXCEPTION_")
                                + TextUtil.toString(e1.getMessage()));
                            wfSession.setProcessingFailure(true);
                        }
                    }
                }
                else if (obj instanceof Variable)
                {
                    tempVariable = (Variable) obj;
                    tempVariable.setRecordName(loop.getDescription());
                    processVariable(tempVariable, outerRelation, formatter);
                }
                else if (obj instanceof VariableList)
                {
                    varList = (VariableList) obj;
                    Iterator<?> varItr = varList.iterator();
                    while (varItr.hasNext())
                    {
                        tempVariable = (Variable) varItr.next();
                        tempVariable.setRecordName(loop.getDescription());
                        processVariable(tempVariable, outerRelation, formatter);
                    }
                }
                else if (obj instanceof CustomDBField)
                {
                    CustomDBField lookup = (CustomDBField) obj;
                    lookup.setHeader(loop.isHeader);
                    processCustomDBField(obj, outerRelation);
                }
                else if (obj instanceof Plugin)
                {
                    processPlugin(obj, outerRelation);
                }
                else if (obj instanceof ConditionalFields)
                {
                    ConditionalFields condFields = (ConditionalFields) obj;
                    Condition cond = condFields.getCondition();
                    cond.setRecordNumber(loopCount);
                    cond.setWfSession(wfSession);
                    cond.oblp = this;
                    if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate())
                    {
                        if (wfSession.getTestingSession().shouldBreak(relationDebugType, cond.structureIndex, cond.getName(), "CONDITIONAL_ITEM_LIST"))
                        {
                            wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
                        }
                    }
                    String tf = "FALSE";
                    // This overload evaluates the condition without a formatter; the chosen branch
                    // is written as attributes of the same element.
                    if (cond.evaluate(outerRelation, obfp.getCharsetName(), statusContainer))
                    {
                        processXMLAttribFieldList(condFields.getFieldList(), outerRelation, false, loop, null);
                        tf = "TRUE";
                    }
                    else
                    {
                        if (condFields.getElseFieldList().size() > 0)
                        {
                            processXMLAttribFieldList(condFields.getElseFieldList(), outerRelation, false, loop, null);
                        }
                    }
                    if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate())
                    {
                        updateOutboundJSONWithData(cond);
                        if (wfSession.getTestingSession().shouldCondBreak(relationDebugType, cond.structureIndex, cond.getName(), "CONDITIONAL_ITEM_LIST", tf))
                        {
                            wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
                        }
                    }
                }
            }
        }
    }


    // Resolves each tracking field, formats non-empty values, and saves a copied field list
    // through TrackingReportsPersister. The result text is split on ~: "TESTING~sql" adds the
    // testing message once plus the SQL; any other first part is reported as SQL.
    public void processTrackingReportItem(Object obj, Relation outerRelation) {
        TrackingReportItem tri = (TrackingReportItem) obj;
        tri.setWfSession(wfSession);
        tri.setOutboundLoopProcessor(this);
        if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate() && wfSession.getTestingSession().shouldBreak(relationDebugType, tri.structureIndex, tri.getDescr(), tri.getAction())) {
            wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST" );
        }
        // Without an account nothing is saved, and this initial result is reported, so the status
        // message shows "init".
        Tuple2 result = new Tuple2<>(Boolean.valueOf(false), "init");
        TrackingReportFieldList trackingReportFieldList = tri.getTrackingReportFieldList();
        if (trackingReportFieldList != null && !trackingReportFieldList.isEmpty()) {
            TrackingReportFieldList newTrackingReportFieldList = new TrackingReportFieldList();
            if (this.wfSession.getAccount() != null) {
                Field field = null;
                String value = null;
                Iterator<?> itr = trackingReportFieldList.iterator();
                while (itr.hasNext()) {
                    TrackingReportField trf = (TrackingReportField) itr.next();
                    field = trf.getField();
                    Object dataObject = getDataObjectFromRelation(field.getRecordType(), field.getMapName(), outerRelation, field, false);
                    // A constant field that resolves to null is saved as an empty string.
                    if ("CONSTANT" == field.getFieldType() && dataObject == null) {
                        dataObject = "";
                    }
                    TrackingReportField trfClone = trf.clone();
                    if (dataObject != null) {
                        value = dataObject.toString();
                        if (value != null && value.length() > 0) {
                            if (this.formatter == null) {
                                this.formatter = new DataFormatter(this.obfp, this.templateHeader, this.statusContainer, this.wfSession);
                            }
                            value = this.formatter.getData(dataObject, field);
                        }
                        if (value != null) {
                            // The value is set on both the template field and its copy, so the
                            // template item keeps the last value for the debug JSON.
                            trf.getField().setValue(value);
                            trfClone.getField().setValue(value);
                        }
                    }
                    newTrackingReportFieldList.add(trfClone);
                }
                TrackingReportsPersister trp = TrackingReportsPersister.getInstance();
                String accountId = this.wfSession.getAccount().getAccountId();
                String acctName = this.wfSession.getAccount().getAccountName();
                if (newTrackingReportFieldList != null && !newTrackingReportFieldList.isEmpty()) {
                    result = trp.saveOutboundTrackingReportItem(accountId, acctName, newTrackingReportFieldList, tri.getStatementType(), tri.getReportName(), this.wfSession, getId(), tri.isUnique(), tri.isStatementInsertUpdateOnError());
                }
            }
            if (result != null) {
                if (Boolean.parseBoolean(String.valueOf(result.getFirst()))) {
                    // tracking done.
                }
                String[] splits = result.getSecond() != null ? String.valueOf(result.getSecond()).split("~") : null;
                if (splits != null && splits.length > 0) {
                    if ("TESTING".equalsIgnoreCase(splits[0])) {
                        if (!this.wfSession.getStatusContainer(getId()).containsStatusMessage(LocalizedText.encodeKey("MSG_TRKRPT_TESTING"))) {
                            this.wfSession.appendStatusMessage(LocalizedText.encodeKey("MSG_TRKRPT_TESTING"), getId());
                        }
                        if (splits.length > 1) {
                            this.wfSession.appendStatusMessage(LocalizedText.encodeKey("MSG_TRKRPT_TESTING_SQL") + ":" + splits[1], getId());
                        }
                    } else {
                        this.wfSession.appendStatusMessage(LocalizedText.encodeKey("MSG_TRKRPT_SQL") + ":" + splits[0], getId());
                    }
                }
            }
        }
        if (this.wfSession.getTestingSession() != null && this.wfSession.getTestingSession().isDebugTranslate()) {
            // Update the JSON map with any data that may have been set in the tracking report item
            updateOutboundJSONWithData(tri);
            if (wfSession.getTestingSession().shouldCondBreak(relationDebugType, tri.structureIndex, tri.getDescr(), tri.getAction(), "")) {
                wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST" );
            }
        }

    }


    // Marks the DB field as a header item before processing it.
    @Deprecated
    public void processCustomDBField(Loop loop, Object obj, Relation outerRelation) {
        if (obj != null && (obj instanceof CustomDBField)) {
            ((CustomDBField)obj).setHeader(loop.isHeader);
        }
        processCustomDBField(obj, outerRelation);
    }	

    // Collects the DB field's arguments, executes it, registers the open result set, and copies
    // its outputs into pluginDataMap. Execution failures switch off the session's test DB access
    // and are recorded as translation errors.
    public void processCustomDBField(Object obj, Relation outerRelation) {
        CustomDBField dbfield = (CustomDBField) obj;
        dbfield.setWfSession(wfSession);
        dbfield.setOutboundLoopProcessor(this);
        ArrayList pluginFields = dbfield.getInboundFieldList();
        HashMap pluginInArgMap  = dbfield.getInboundArgMap();
        Field pluginField = null;
        if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate() && wfSession.getTestingSession().shouldBreak(relationDebugType, dbfield.structureIndex, dbfield.getDescription(), dbfield.getType())) {
            wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST" );
        }

        Iterator plgItr = pluginFields.iterator();
        while (plgItr.hasNext()) {
            pluginField = (Field) plgItr.next();
            String plgFieldType = pluginField.getFieldType();
            // PROPERTY and CONSTANT arguments use their literal values.
            if ("PROPERTY".equals(plgFieldType) || "CONSTANT".equals(plgFieldType)) {
                String propName = pluginField.getArgName() ;
                String propValue = pluginField.getValue() ;
                pluginInArgMap.put(propName, propValue);
            } else {
                pluginField.getMapName();
                String plgArgName = pluginField.getArgName();                
                // Arguments are resolved on a clone, so turning off quoting does not change the
                // template field.
                Field tempField = (Field) pluginField.clone();
                Object tempObj =preProcessDataObject(tempField, outerRelation, formatter) ;
                tempField.setQuoteData(false);
                tempObj = formatter.getData(tempObj, tempField);	
                pluginInArgMap.put(plgArgName, tempObj);
            } 

        }

        try {
            dbfield.execute(pluginInArgMap, this.wfItemId);
            addCustomDBResultSets(dbfield.getName(), dbfield);
        } catch (Exception exception) {
            Log.debug(this.getClass(), "Exception thrown: process Custom DB Field Execute"
                    + exception.getMessage());
            wfSession.setTestDBAccess(false);
            if (statusContainer != null) {
                String errType = dbfield.toString();
                if (exception.getMessage() != null) {
                    errType = errType + " ; " + exception.getMessage();
                }
                statusContainer.addTranslationError(LocalizedText.encodeKey("DBFIELD_EXCEPTION_") + " "
                        + errType);
            }		
        }	

        // Outputs are copied only when the DB field returned some.
        if (dbfield.getOutboundArgMap().size() > 0) {   
            Iterator outPlgItr = dbfield.getOutboundFieldList().iterator();
            while (outPlgItr.hasNext()) {
                Field outField = (Field) outPlgItr.next();
                String plgMapName = outField.getMapName();
                pluginDataMap.put(plgMapName, dbfield.getOutboundArgMap().get(plgMapName));
            }
        }
        if (this.wfSession.getTestingSession() != null && this.wfSession.getTestingSession().isDebugTranslate()) {
            // Update the JSON map with any data that may have been set in dbfield
            updateOutboundJSONWithData(dbfield);
            if (wfSession.getTestingSession().shouldCondBreak(relationDebugType, dbfield.structureIndex, dbfield.getDescription(), dbfield.getType(), "")) {
                wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST" );
            }
        }	
    }   





    /**
     *  Process Plugin information generate inField List for plugin
     *  Plugin calls a java class. 
     *  Plugin gets data from input record and maps the data
     *  to a different field or generates different values and
     *  need those outputs in another output record field / loop
     *  @param  obj
     *  @param  outerRelation
     * 
     */
    public void processPlugin(Object obj, Relation outerRelation) {
        // Collects the plugin's arguments, executes it, and stores its outputs in pluginDataMap.
        Plugin plugin = (Plugin) obj;
        plugin.setwfItemId(wfItemId);
        ArrayList<?> pluginFields = plugin.getInboundFieldList();
        HashMap<String, String> pluginInArgMap  = plugin.getInboundArgMap();
        Field pluginField = null;
        if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate() && wfSession.getTestingSession().shouldBreak(relationDebugType, plugin.structureIndex, plugin.getDescription(), "PLUGIN")) {
            wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST" );
        }
        Iterator<?> plgItr = pluginFields.iterator();
        while (plgItr.hasNext()) {
            pluginField = (Field) plgItr.next();
            String plgFieldType =pluginField.getFieldType();
            if ("PROPERTY".equals(plgFieldType) || "CONSTANT".equals(plgFieldType)) {
                String propName = pluginField.getArgName() ;
                String propValue = pluginField.getValue() ;
                pluginInArgMap.put(propName, propValue);
            } else {
                pluginField.getMapName();
                String plgArgName = pluginField.getArgName();                
                Field tempField = (Field) pluginField.clone();
                Object tempObject =preProcessDataObject(tempField, outerRelation, formatter) ;
                String tempString = formatter.getData(tempObject, tempField);
                pluginInArgMap.put(plgArgName, tempString);
            } 
        }

        try {
            plugin.setWfSession(wfSession);
            plugin.setOutboundLoopProcessor(this);
            plugin.execute();
        } catch (Throwable exception) {
                    Log.debug(this.getClass(), "Exception thrown: Plugin Execute " + exception.getMessage());
            if (statusContainer != null) {
                String errType = plugin.toString();
                if (exception.getMessage() != null) {
                    errType = errType + " ; " + exception.getMessage();
                }
                statusContainer.addTranslationError(LocalizedText.encodeKey("PROCESS_PLUGIN_EXCEPTION_") + " "
                        + errType);
            }

            Log.debug(getWfKey(), this.getClass(), exception.getMessage()); 
        }
        ArrayList<?> outPluginFields = plugin.getOutboundFieldList();
        Field outField = null;
        // Every plugin output goes into pluginDataMap, then each declared output field is stored
        // again under its map name, which stores null for declared outputs the plugin did not set.
        pluginDataMap.putAll(plugin.getOutboundArgMap());
        Iterator<?> outPlgItr = outPluginFields.iterator();  

        while (outPlgItr.hasNext()) {
            outField = (Field) outPlgItr.next();            
            HashMap<?, ?> plgOutMap = plugin.getOutboundArgMap();
            String plgMapName = outField.getMapName();
            pluginDataMap.put(plgMapName, plgOutMap.get(plgMapName));
        }
        if (this.wfSession.getTestingSession() != null && this.wfSession.getTestingSession().isDebugTranslate()) {
            // Update the JSON map with any data that may have been set in the plugin
            updateOutboundJSONWithData(plugin);
            if (wfSession.getTestingSession().shouldCondBreak(relationDebugType, plugin.structureIndex, plugin.getDescription(), "PLUGIN", "")) {
                wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST" );
            }
        }
    }


    /**
     *  Appends the static constants and system data of the loop
     *  and its nested loops to the output
     *  @param  loop
     * 
     */
    public void processStaticResponse(Loop loop) {
        // Only constants and SYSTEM_DATA fields are written, each with a new formatter; other
        // fields are ignored.
        ArrayList fieldList =loop.getFieldList();
        for (int x = 0; x < fieldList.size(); x++) {
            Object obj = fieldList.get(x);
            if (obj instanceof Loop) {
                processStaticResponse((Loop) obj);
            } else if (obj instanceof Field) {
                Field tempField = (Field) obj;
                DataFormatter lformatter = new DataFormatter(obfp, templateHeader, statusContainer,
                        wfSession);
                String recordType = tempField.getRecordType();
                lformatter.setDefaultFieldType((String) templateHeader.get("DEFAULT_FIELDTYPE"));
                String fieldType = tempField.getFieldType();
                String elementName = tempField.getElementName();
                String mapName = tempField.getMapName();
                if (fieldType == "CONSTANT") {
                    String constValue = tempField.getValue();
                    // A record delimiter constant first trims trailing subcomponent and field
                    // delimiters; other constants are followed by the field delimiter when the
                    // data type uses delimiters.
                    if (constValue.equals("%RECORD_DELIMITER%") || constValue.equals("CRLF")) {
                        if (constValue.equals("%RECORD_DELIMITER%")) {
                            constValue = recordDelimiter;
                        }
                        dataAggregator.removeAllTrailingChar(subcompDelimiter);
                        dataAggregator.removeTrailingChar(fieldDelimiter);
                        dataAggregator.append(lformatter.getData(constValue, tempField), elementName,
                                false, tempField.getEncodingOverride(), tempField);
                    } else {
                        dataAggregator.append(lformatter.getData(constValue, tempField), elementName,
                                false, tempField.getEncodingOverride(), tempField);
                        if (dataAggregator.getDataType().appendDelimiter()) {
                            dataAggregator.appendDelimiter(fieldDelimiter);
                        }
                    }
                } else if (recordType != null && recordType.equals("SYSTEM_DATA")) {
                    // System data is read against an empty relation.
                    Object dobj = getDataObjectFromRelation(recordType, mapName,
                            new Relation(), tempField, tempField.isAttribute());
                    dataAggregator.append(lformatter.getData(dobj , tempField));
                }
            }
        }
    }


    public void setDataAggregator(OutDataAggregator newDataAggregator) {
        // obfp is passed to the aggregator now, so setObfp must be called before this.
        this.dataAggregator = newDataAggregator;	
        dataAggregator.setObfp(obfp);
    }

    // Returns the same dataType as getDataType.
    public IDataType getNewDataType() {
        return dataType;
    }

    public void setFieldTypeMap(HashMap newFieldTypeMap) {
        this.fieldTypeMap = newFieldTypeMap ;      
    }

    public WFSession getWfSession() {
        return wfSession;
    }

    public void setWfSession(WFSession wfSession) {
        this.wfSession = wfSession;
    }

    public HashMap<String, Object> getPluginDataMap() {
        return pluginDataMap;
    }

    public void setPluginDataMap(HashMap<String, Object> pluginDataMap) {
        this.pluginDataMap = pluginDataMap;
    }

    public Relation getRelation() {
        return relation;
    }

    public void setRelation(Relation relation) {
        this.relation = relation;
    }

    public HashMap<String, Variable> getMasterVariableMap() {
        return masterVariableMap;
    }

    public void setMasterVariableMap(HashMap masterVariableMap) {
        this.masterVariableMap = masterVariableMap;
    }

    public HashMap getTemplateHeader() {
        return templateHeader;
    }

    // Reloads header settings: substitutions, field types, file type and delimiters. dataType is
    // created from FILETYPE only when unset, and real-time record processing turns off
    // per-relation sending.
    public void setTemplateHeader(HashMap templateHeader) {
        this.templateHeader = templateHeader;
        this.substituteMap = (HashMap)templateHeader.get("SUBSTITUTEMAP");
        this.fieldTypeMap = (HashMap) this.templateHeader.get("FIELDTYPE");
        this.fileType = (String) templateHeader.get("FILETYPE");
        IDataType newDataType = DataType.getDataType(fileType);
        if (dataType == null)
        {	
            dataType = newDataType;
        }
        String prt = (String) templateHeader.get("PROCESS_RECORD_REAL_TIME");
        boolean processRcdRealTime =  Boolean.parseBoolean(prt) ;  

        dataType.setProcessRecordRealTime(processRcdRealTime);
        if (dataType.processRecordRealTime()) {
            setSendEachRelation(false);
        }
        this.fieldDelimiter = (String)this.templateHeader.get("DELIMITER");
        if(this.fieldDelimiter == null)
        {
            this.fieldDelimiter="";
        }
        //Always convert CRLF to a regular CRLF character
        if ("CRLF".equals(this.fieldDelimiter))  {
            // A CRLF field delimiter becomes the actual carriage return and line feed.
            this.fieldDelimiter = "\r\n";
        }
        this.repeatFieldDelimiter = (String)this.templateHeader.get("REPETITION_DELIMITER");
        if(this.repeatFieldDelimiter == null)
        {
            this.repeatFieldDelimiter="";
        }
        this.recordDelimiter = (String)this.templateHeader.get("LINEDELIMITER");
        if(this.recordDelimiter == null)
        {
            this.recordDelimiter="";
        }
        this.subcompDelimiter =  (String)this.templateHeader.get("SUBCOMPONENT_DELIMITER");
        if(this.subcompDelimiter == null) { this.subcompDelimiter=""; }
        this.compSeparator =  (String)this.templateHeader.get("GROUP_SEPARATOR");
        if(this.compSeparator == null) { this.compSeparator=""; }
        loopDepth = 0 ;
    }

    public long getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(long loopCount) {
        this.loopCount = loopCount;
    }

    public void setSendEachRelation(boolean b) {
        this.sendEachRelation  = b;
    }

    public void setObfp(OutputTemplateXMLParser parser) {
        this.obfp = parser;
    }

    // Only the formatter's outbound count is reset; recordCount is left as it is.
    public void resetRecordNumbers() {
        if (this.formatter != null) {
            this.formatter.setOutRecordCnt(0L);
        }
    }

    // The field is not treated as the last field of its list.
    public void processField(Field tempField, Relation outerRelation, DataFormatter lformatter,
                             boolean isLoopField, Loop loop) throws BridgeGateException {
        processField(tempField, outerRelation, lformatter, isLoopField, loop, false);
    }

    // Writes one field. A repeating field writes one value per inbound repetition, found by map
    // name (or by parent path for XML inbound data); when there are no repetitions, JSON, EDI and
    // HL7 write it once and other types only write delimiters. Other fields are written once.
    public void processField(Field tempField, Relation outerRelation, DataFormatter lformatter,
                             boolean isLoopField, Loop loop, boolean isLastField) throws BridgeGateException {
        String recordType = tempField.getRecordType();
        String elementName = tempField.getElementName();
        String fieldType = tempField.getFieldType();
        String putInSession = tempField.getWfSessionDataName();
        String mapName = (tempField.getMapName() == null ? "" : tempField.getMapName());
        Object dataObject = "";
        dataAggregator.startField(tempField);

        if (tempField.isRepeatingField()) {
            // Support table loop
            Field originalField = tempField;
            if ((tempField.getParent() != null) && (recordType != null) && (!(tempField.getParent().contains(recordType))) && (!((recordType).equals(tempField.getMapName()))) ) {
                Field newField = (Field)tempField.clone();
                newField.setParentLoop(tempField.getParentLoop());
                newField.setParent(tempField.getParent() + "\u001e" + recordType);
                tempField = newField;
            }
            RelationIterator relationItr = outerRelation
                    .getRelationIterator(tempField.getMapName(), "");
            //Special processing of recordType attributes
            if (isMappingFromInboundXML() && (relationItr == null || !relationItr.hasNext())){
                relationItr = outerRelation
                        .getRelationIterator("", tempField.getParent());
            }
            if (relationItr != null && relationItr.hasNext()) {
                // Zero-based repetition index, read by CURRENT lookups while the repetitions are
                // written.
                currentFieldLoopCount = 0;
                try {
                    while (relationItr.hasNext()) {
                        Relation innerRelation = relationItr.next();
                        try {
                            if (tempField.isRepeatingField()) {
                                // Error reports see a 1-based repetition number.
                                tempField.setErrRep( currentFieldLoopCount +1);
                            }
                            processFieldDet(tempField, innerRelation, lformatter,
                                    isLoopField, loop, recordType, elementName, fieldType,
                                    putInSession, mapName, dataObject,
                                    !relationItr.hasNext());

                        } catch (Throwable e) {
                            // If a repetition fails, a field in a field group, or a field that is
                            // not repeating, stops quietly; otherwise the error is thrown on.
                            currentFieldLoopCount++;

                            if (tempField.getParentLoop() instanceof FieldGroupLoop
                                    || !tempField.isRepeatingField()) {
                                break;
                            }
                            throw e;
                        }
                        currentFieldLoopCount++;

                        // Fields in a field group write only their first repetition here, because
                        // the group's own iteration supplies the other instances.
                        if (tempField.getParentLoop() instanceof FieldGroupLoop
                                || !tempField.isRepeatingField()) {
                            break;
                        }
                    }

                }
                finally {
                    // The counter, the error repetition and the parent loop's stored values for
                    // this field are cleared even when a repetition failed.
                    currentFieldLoopCount = -1;
                    tempField.setErrRep( 0);
                    tempField.getParentLoop().getRepeatedFieldValuesByUID(tempField.getName()).clear();


                }

            } else {
                if (dataType instanceof JSONDataType ||
                        dataType instanceof EDIDataType || dataType.isHL7()) {
                    processFieldDet(originalField, outerRelation, lformatter,
                            isLoopField, loop, recordType, elementName, fieldType,
                            putInSession, mapName, dataObject,
                            true);

                } else {
                    addRemFieldDelimiters(tempField ,  isLoopField, loop, true, true);

                }
            }            
        } else {
            processFieldDet(tempField, outerRelation, lformatter,
                    isLoopField, loop, recordType, elementName, fieldType,
                    putInSession, mapName, dataObject,
                    true, isLastField);
        }
        dataAggregator.endField(tempField);
    }

    private void processFieldDet(Field tempField, Relation outerRelation, DataFormatter lformatter,
                                 boolean isLoopField, Loop loop, String recordType, String elementName, String fieldType, String putInSession, String mapName, Object dataObject,
                                 boolean isLastOrNonRepeatingLoop
    )  throws BridgeGateException
    {
        processFieldDet(tempField, outerRelation, lformatter, isLoopField, loop, recordType, elementName, fieldType, putInSession, mapName, dataObject, isLastOrNonRepeatingLoop, false);
    }


	// Writes one field value: attributes first (except for loop fields), then a constant or the
	// resolved value with delimiters, then field validation (outside field groups) and the
	// aggregator's closing of the element. In debug translations, the value is shown and
	// breakpoints are checked.
	private void processFieldDet(Field tempField, Relation outerRelation, DataFormatter lformatter, boolean isLoopField, Loop loop, String recordType, String elementName, String fieldType, String putInSession, String mapName, Object dataObject, boolean isLastOrNonRepeatingLoop, boolean isLastField) throws BridgeGateException {

		if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()) {
			if(wfSession.getTestingSession().shouldBreak(relationDebugType, tempField.structureIndex, tempField.getDescr(), tempField.getFieldType())) {
				wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
			}
		}

		dataAggregator.processDataTypeSpecificFields(tempField);

		ArrayList attribFieldList = tempField.getAttributeList();
		if (!isLoopField) {
			processXMLAttribFields(attribFieldList, outerRelation, elementName, false, loop, tempField);
		}

		String formattedData = null;

		if (fieldType != null && fieldType == "CONSTANT") {
			// Constants write their own delimiters, so the delimiter step below only runs for
			// resolved values.
			formattedData = processConstantField(tempField, lformatter, isLoopField, loop, elementName, putInSession);

			if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()) {
				Field newTemp = (Field)tempField.clone();
				newTemp.setValue(formattedData);
				updateOutboundJSONWithData(newTemp);
			}

		} else {
			// An empty result is passed as empty data to the delimiter step.
			formattedData = processNonConstantField(tempField, outerRelation, lformatter, isLoopField, loop, mapName, recordType, dataObject, elementName, putInSession);

			// Add or remove the field delimiters depending on whether any data was produced
			addRemFieldDelimiters(tempField, isLoopField, loop, isLastOrNonRepeatingLoop,(formattedData == null || formattedData.isEmpty()),isLastField);

			if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()) {
				Field newTemp = (Field)tempField.clone();
				newTemp.setValue(formattedData);
				updateOutboundJSONWithData(newTemp);
			}
		}

		// Validate the field unless it belongs to a field group loop
		if (!(loop instanceof FieldGroupLoop)) {
			validateField(tempField, loop, formattedData);
		}

		// Notify the data aggregator that we are exiting a loop
		dataAggregatorCloseLoop(dataAggregator, loop, elementName, tempField);

		if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()) {
			if(wfSession.getTestingSession().shouldCondBreak(relationDebugType, tempField.structureIndex, tempField.getDescr(), tempField.getFieldType(), formattedData)) {
				wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
			}
		}
	}

	// Only runs in debug translations with a template JSON. The record list is taken from the file
	// header or trailer section when relationDebugType selects one and it exists, otherwise from
	// the body; errors are printed and logged.
	public void updateOutboundJSONWithData(Object obj) {

		try {
			if( wfSession != null && wfSession.getTestingSession() != null &&
					wfSession.getTestingSession().outboundJson != null &&
					wfSession.getTestingSession().outboundJson.getJSONObject("TEMPLATE") != null && wfSession.getTestingSession().outboundJson.getJSONObject("TEMPLATE").getJSONObject("BODY") != null ) {
				JSONObject outtemplate = wfSession.getTestingSession().outboundJson;
				JSONArray jsonRecordList = (JSONArray)outtemplate.getJSONObject("TEMPLATE").getJSONObject("BODY").get("RECORD_DETAILS");
				if (relationDebugType.equals("header") && outtemplate.getJSONObject("TEMPLATE").has("FILE_HEADER") && outtemplate.getJSONObject("TEMPLATE").getJSONObject("FILE_HEADER").has("RECORD_DETAILS")) {
					jsonRecordList = (JSONArray)outtemplate.getJSONObject("TEMPLATE").getJSONObject("FILE_HEADER").get("RECORD_DETAILS");
				} else if (relationDebugType.equals("trailer") && outtemplate.getJSONObject("TEMPLATE").has("FILE_TRAILER") && outtemplate.getJSONObject("TEMPLATE").getJSONObject("FILE_TRAILER").has("RECORD_DETAILS")) {
					jsonRecordList = (JSONArray)outtemplate.getJSONObject("TEMPLATE").getJSONObject("FILE_TRAILER").get("RECORD_DETAILS");
				}
				updateJSONWithData(jsonRecordList, obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.exception(this.getClass(),e);
		}
	}

	// Searches the template JSON recursively for the item's structure ID and writes its current
	// data. Loop and field matches stop the search; other items update their entry and continue.
	// IF and ELSE field lists are searched after each entry.
	private boolean updateJSONWithData(JSONArray jsonRecordList, Object templateItem) throws Exception {
		if (templateItem == null) return false;
		for (int i=0; i < jsonRecordList.length(); i++) {
			JSONObject recordDetails = (JSONObject) jsonRecordList.get(i);
			if (recordDetails.has("RECORD")) {
				if (templateItem instanceof Loop) {
					Loop loop = (Loop)templateItem;
					JSONObject lMap = recordDetails.getJSONObject("RECORD");
					String lid = lMap.getString("STRUCTURE_ID");
					// Loops record their current instance count.
					if (lid != null && lid.equals("" + loop.structureIndex)) {
						lMap.put("CURRENT_RECORD_COUNT", "" + loop.getLoopCount());
						return true;
					}
				}
				if (recordDetails.getJSONObject("RECORD").has("ATTRIBUTE_LIST")) {
					JSONArray record = (JSONArray)recordDetails.getJSONObject("RECORD").get("ATTRIBUTE_LIST");
					if (updateJSONWithData(record, templateItem)) return true;
				}
				if (recordDetails.getJSONObject("RECORD").has("RECORD_DETAILS")) {
					JSONArray record = (JSONArray)recordDetails.getJSONObject("RECORD").get("RECORD_DETAILS");
					if (updateJSONWithData(record, templateItem)) return true;
				}

			} else if (recordDetails.has("IF") && templateItem instanceof Condition) {
				Condition cond = (Condition)templateItem;
				JSONObject ifMap = recordDetails.getJSONObject("IF");
				JSONObject conMap = ifMap.getJSONObject("CONDITIONLIST");
				if (conMap != null && conMap.has("STRUCTURE_ID")) {
					String s_id = conMap.getString("STRUCTURE_ID");
					if (s_id != null && s_id.equals(""+cond.structureIndex)) {
						ifMap.put("DATA",(""+cond.getReturnValue()).toUpperCase());
						ifMap.put("DETAILS",cond.toUIString());
					}
					// Nested conditions are matched inside the condition list of the same entry.
					if (cond.getConditionList() != null && cond.getConditionList().size() > 0) {
						ArrayList<Condition> cl = cond.getConditionList();
						Iterator<Condition> conItr = cl.iterator();
						while(conItr.hasNext()) {
							updateJSONWithData(conMap.getJSONArray("CONDITION"), conItr.next());
						}
					}
				}
			} else if ((recordDetails.has("CONDITION") || recordDetails.has("OPERATOR")) && templateItem instanceof Condition) {
				Condition cond = (Condition) templateItem;
				if (recordDetails.has("STRUCTURE_ID")) {
					String s_id = recordDetails.getString("STRUCTURE_ID");
					if (s_id != null && s_id.equals(""+cond.structureIndex)) {
						recordDetails.put("DATA",(""+cond.getReturnValue()).toUpperCase());
						recordDetails.put("DETAILS",cond.toUIString());
					}
				}
				if (recordDetails.has("CONDITION") && cond.getConditionList() != null && cond.getConditionList().size() > 0) {
					ArrayList<Condition> cl = cond.getConditionList();
					Iterator<Condition> conItr = cl.iterator();
					while(conItr.hasNext()) {
						updateJSONWithData(recordDetails.getJSONArray("CONDITION"), conItr.next());
					}
				}
			}else if (recordDetails.has("VARIABLE_LIST") && templateItem instanceof VariableCollection) {
				JSONObject fieldMap = recordDetails.getJSONObject("VARIABLE_LIST");
				VariableCollection varc = (VariableCollection) templateItem;
				String varid = fieldMap.getString("STRUCTURE_ID");
				if (varid != null && fieldMap.has("VARIABLE")) {
					JSONArray varArray = fieldMap.getJSONArray("VARIABLE");
					for (int ix=0; ix < varArray.length(); ix++) {
						JSONObject varMap = (JSONObject)varArray.get(ix);
						String id = varMap.getString("STRUCTURE_ID");
						if (id != null && id.equals("" + varc.structureIndex)) {
							varMap.put("DETAILS", varc.toUIString());
							varMap.put("DATA", varc.getIntermString());
							break;
						}
					}
				}
			} else if (recordDetails.has("TRACKING_REPORT_ITEM") && templateItem instanceof TrackingReportItem) {
				JSONObject fieldMap = recordDetails.getJSONObject("TRACKING_REPORT_ITEM");
				TrackingReportItem trkItem = (TrackingReportItem) templateItem;
				String trkId = fieldMap.getString("STRUCTURE_ID");
				if (trkId != null && trkId.equals("" + trkItem.structureIndex)) {
					if (fieldMap.has("TRACKING_REPORT_DETAILS")) {
						JSONArray trDetailsArray = fieldMap.getJSONArray("TRACKING_REPORT_DETAILS");
						Iterator<TrackingReportField> trfItr = trkItem.getTrackingReportFieldList().iterator();
						while( trfItr.hasNext() ) {
							TrackingReportField tf = trfItr.next();
							for (int ix=0; ix < trDetailsArray.length(); ix++) {
								JSONObject trDetMap = (JSONObject) trDetailsArray.get(ix);
								JSONObject jtfld = trDetMap.getJSONObject("TRACKING_REPORT_FIELD");
								String name = jtfld.get("NAME").toString();
								if(name != null && name.equals(tf.getDisplayName())) {
									jtfld.put("DATA", tf.getValue());
								}
							}
						}
					}
				}
			} else if (recordDetails.has("VARIABLE_LIST") && templateItem instanceof VariableList) {
				JSONObject fieldMap = recordDetails.getJSONObject("VARIABLE_LIST");
				VariableList vlist = (VariableList) templateItem;
				String varid = fieldMap.getString("STRUCTURE_ID");
				if (varid != null && varid.equals("" + vlist.structureIndex)) {
					fieldMap.put("DETAILS", vlist.getName());
					if ("VARIABLE".equals(fieldMap.get("TYPE"))) {
						fieldMap.put("DATA", vlist.getCurrentValue());
					} else {
						fieldMap.put("DATA", vlist.getJSONFromVariables());
					}
				}
			} else if (recordDetails.has("VARIABLE_LIST") && templateItem instanceof Variable) {
				JSONObject fieldMap = recordDetails.getJSONObject("VARIABLE_LIST");
				if (fieldMap.has("NAME")) {
					Variable var = (Variable) templateItem;
					String varid = fieldMap.getString("STRUCTURE_ID");
					if (varid != null && fieldMap.has("VARIABLE")) {
						JSONArray varArray = fieldMap.getJSONArray("VARIABLE");
						for (int ix=0; ix < varArray.length(); ix++) {
							JSONObject varMap = (JSONObject)varArray.get(ix);
							String id = varMap.getString("STRUCTURE_ID");
							if (id != null && id.equals("" + var.structureIndex)) {
								varMap.put("DETAILS", var.toUIString());
								varMap.put("DATA", var.getIntermString());
							}
						}
					}
				}
			} else if (recordDetails.has("CUSTOM_FIELD") && templateItem instanceof CustomDBField) {
				JSONObject fieldMap = recordDetails.getJSONObject("CUSTOM_FIELD");
				CustomDBField custdb = (CustomDBField) templateItem;
				String varid = fieldMap.getString("STRUCTURE_ID");
				String theQuery = "";
				if (varid != null && varid.equals("" + custdb.structureIndex)) {
					if (fieldMap.has("QUERY")) {
						JSONObject query = (JSONObject)fieldMap.get("QUERY");
						// The query shown is the expanded text the DB field stored among its
						// inbound arguments.
						theQuery = (String)custdb.getInboundArgMap().get("EXPANDED_QUERY");
						query.put("VALUE",custdb.getInboundArgMap().get("EXPANDED_QUERY"));
					}
					if (fieldMap.has("IN_ARG")) {
						JSONArray inArgs = (JSONArray)fieldMap.get("IN_ARG");
						HashMap<String,String> pluginInArgMap = custdb.getInboundArgMap();
						boolean foundExpanded = false;
						String expandValue = "";
						Iterator<?> plgItr = pluginInArgMap.keySet().iterator();
						while( plgItr.hasNext() ) {
							String pluginKey = (String)plgItr.next();
							String pluginValue = pluginInArgMap.get(pluginKey);
							for (int j =0; j < inArgs.length(); j++) {
								JSONObject inarg = (JSONObject)inArgs.get(j);
								if (inarg.has("ARGNAME") && inarg.get("ARGNAME").equals(pluginKey)) {
									inarg.put("VALUE", Objects.toString(pluginValue, ""));
									break;
								}
							}
						}
					}
					if (fieldMap.has("OUT_ARG")) {
						JSONArray outArgs = (JSONArray)fieldMap.get("OUT_ARG");
						ArrayList<?> outPluginFields = custdb.getOutboundFieldList();
						Field outField = null;
						Iterator<?> outPlgItr = outPluginFields.iterator();
						while(outPlgItr.hasNext()) {
							outField = (Field)outPlgItr.next();
							HashMap<?,?> plgOutMap = custdb.getOutboundArgMap();
							String pluginKey = outField.getMapName();
							String pluginValue = (String)plgOutMap.get(pluginKey);
							for (int j=0; j < outArgs.length(); j++) {
								JSONObject outarg = (JSONObject)outArgs.get(j);
								if (outarg.has("MAPNAME") && outarg.get("MAPNAME").equals(pluginKey)) {
									outarg.put("VALUE", Objects.toString(pluginValue, ""));
									break;
								}

							}
						}
					}
					if (fieldMap.has("EXECUTION_DETAILS")) {
						JSONObject exeArgs = (JSONObject)fieldMap.get("EXECUTION_DETAILS");
						if (theQuery != null && theQuery.length() > 0) {
							theQuery = "\nExecuted Query:"+theQuery;
						} else {
							theQuery = "";
						}
						exeArgs.put("DETAILS", custdb.getExecutionDetails()+theQuery);
					}
				}
			} else if (recordDetails.has("PLUGIN") && templateItem instanceof Plugin) {
				JSONObject fieldMap = recordDetails.getJSONObject("PLUGIN");
				if (fieldMap.has("CLASS")) {
					Plugin plugin = (Plugin) templateItem;
					String name = (String)fieldMap.get("CLASS");
					String s_id = fieldMap.getString("STRUCTURE_ID");
					if (s_id != null && s_id.equals("" + plugin.structureIndex)) {
						if (fieldMap.has("CLASS")) {
							if (fieldMap.has("IN_ARG")) {
								JSONArray inArgs = (JSONArray)fieldMap.get("IN_ARG");
								HashMap<String,String> pluginInArgMap = plugin.getInboundArgMap();
								Iterator<?> plgItr = pluginInArgMap.keySet().iterator();
								while( plgItr.hasNext() ) {
									String pluginKey = (String)plgItr.next();
									String pluginValue = pluginInArgMap.get(pluginKey);
									for (int j =0; j < inArgs.length(); j++) {
										JSONObject inarg = (JSONObject)inArgs.get(j);
										if(inarg.has("ARGNAME") && inarg.get("ARGNAME").equals(pluginKey)) {
											inarg.put("VALUE", Objects.toString(pluginValue, ""));
											break;
										}
									}
								}
							}
							if (fieldMap.has("OUT_ARG")) {
								JSONArray outArgs = (JSONArray)fieldMap.get("OUT_ARG");
								ArrayList<?> outPluginFields = plugin.getOutboundFieldList();
								Field outField = null;
								Iterator<?> outPlgItr = outPluginFields.iterator();
								while(outPlgItr.hasNext()) {
									outField = (Field)outPlgItr.next();
									HashMap<?,?> plgOutMap = plugin.getOutboundArgMap();
									String pluginKey = outField.getMapName();
									String pluginValue = (String)plgOutMap.get(pluginKey);
									for (int j=0; j < outArgs.length(); j++) {
										JSONObject outarg = (JSONObject)outArgs.get(j);
										if(outarg.has("MAPNAME") && outarg.get("MAPNAME").equals(pluginKey)) {
											outarg.put("VALUE", Objects.toString(pluginValue, ""));
											break;
										}
									}
								}
							}
							if (fieldMap.has("EXECUTION_DETAILS")) {
								JSONObject exeArgs = (JSONObject)fieldMap.get("EXECUTION_DETAILS");
								exeArgs.put("DETAILS", plugin.getExecutionDetails());
							}
						}
					}
				}
			} else if (recordDetails.has("FIELD") && templateItem instanceof Field) {

				JSONObject fieldMap = recordDetails.getJSONObject("FIELD");
				if (fieldMap.has("STRUCTURE_ID")) {
					String sid = (String)fieldMap.get("STRUCTURE_ID");
					Field field = (Field) templateItem;
					if (sid.equals(""+field.structureIndex)) {
						fieldMap.put("DATA", field.getValue());
						return true;
					}
				}
			}

			if (recordDetails.has("IF")) {
				if (updateJSONWithData((JSONArray)recordDetails.getJSONObject("IF").get("IF_FIELDLIST"), templateItem)) {
					return true;
				}
			}
			if (recordDetails.has("ELSE")) {
				if (updateJSONWithData((JSONArray)recordDetails.getJSONObject("ELSE").get("ELSE_FIELDLIST"), templateItem)) {
					return true;
				}
			}
		}
		return false;
	}

	// Closes the loop with the field's (or else the loop field's) suppress-empty-elements setting applied, then restores the previous setting
	private void dataAggregatorCloseLoop(OutDataAggregator dataAggregator, Loop loop,String elementName, Field tempField){
		// The field's suppress-empty-elements setting takes precedence over the loop field's; the
		// original setting is read first and restored after closing.
		boolean origSuppress = (dataAggregator != null && dataAggregator instanceof XMLOutDataAggregator) ?  ((XMLOutDataAggregator)dataAggregator).isSuppressEmptyRecordsOverride() : false;
		try{
			if(dataAggregator instanceof XMLOutDataAggregator && tempField != null){
				((XMLOutDataAggregator)dataAggregator).setSuppressEmptyRecordsOverride(tempField.suppressEmptyElements());
			}else if (dataAggregator instanceof XMLOutDataAggregator && loop.getField() != null){
				((XMLOutDataAggregator)dataAggregator).setSuppressEmptyRecordsOverride(loop.getField().suppressEmptyElements());
			}
		}catch (Exception e){
			// ignore
		}
		dataAggregator.closeLoop(elementName,tempField);
		try {
			if (dataAggregator instanceof XMLOutDataAggregator) {
				((XMLOutDataAggregator)dataAggregator).setSuppressEmptyRecordsOverride(origSuppress);
			}
		} catch (Exception e) {
			// ignore
		}
	}
	// Sends the data with the loop field's suppress-empty-elements setting applied, then restores the previous setting
	private void dataAggregatorSendData(OutDataAggregator dataAggregator, Loop loop,String charset){
		// The aggregator's previous setting is restored after sending.
		boolean origSuppress = (dataAggregator != null && dataAggregator instanceof XMLOutDataAggregator) ?  ((XMLOutDataAggregator)dataAggregator).isSuppressEmptyRecordsOverride() : false;
		try {
			if (dataAggregator instanceof XMLOutDataAggregator && loop.getField() != null) {
				((XMLOutDataAggregator)dataAggregator)
					.setSuppressEmptyRecordsOverride(loop.getField().suppressEmptyElements());
			}
		}catch (Exception e){
			// ignore
		}
		dataAggregator.sendData(charset);

		try {
			if (dataAggregator instanceof XMLOutDataAggregator) {
				((XMLOutDataAggregator)dataAggregator).setSuppressEmptyRecordsOverride(origSuppress);
			}
		} catch (Exception e) {
			// ignore
		}
	}
	// False when no parser is set.
	private boolean isMappingFromInboundXML(){
		if(obfp != null)
			return obfp.isInboundXML();
		else
			return false;
	}

	   // Same values as HEADER, BODY and TRAILER above.
	   private static final int SECTION_HEADER = 0;
	   private static final int SECTION_BODY = 1;
	   private static final int SECTION_TRAILER = 2;

	   /**
	    *
	    * @param tempField
	    * @param outerRelation
	    * @param lformatter
	    * @param isLoopField
	    * @param loop
	    * @param mapName
	    * @param recordType
	    * @param dataObject
	    * @param elementName
	    * @param putInSession
	    * @return
	    */
	   private String processNonConstantField(Field tempField, Relation outerRelation, DataFormatter lformatter,
	         boolean isLoopField, Loop loop, String mapName, String recordType, Object dataObject, String elementName,
	         String putInSession)
	   {
	      // Only fields with a record type, or any field in database or fixed-length output, are
	      // resolved; others return null and nothing is appended.
	      String formattedData = null;

	      if (recordType != null || dataType.isDATABASE() || dataType.isFIXED_LENGTH())
	      {
	         dataObject = preProcessDataObject(tempField, outerRelation, lformatter);

	         try
	         {
	            // Substitutions are merged from four keys in order. For record type DTL and map
	            // CODE they are DTLCODE, DTLINTERNAL_ALL, INTERNAL_ALLDTL and
	            // INTERNAL_ALLINTERNAL_ALL.
	            if (substituteMap != null && dataObject != null)
	            {
	                  ArrayList subList = (ArrayList) substituteMap.get(recordType + mapName);
	                  //work on a copy so the lists held in the substitution map are not modified
	                  if (subList != null)
	                     subList = new ArrayList(subList);

	                  //add internal and external substitutions
	                  if (substituteMap.get(recordType+"INTERNAL_ALL") != null)
	                  {
	                      if (subList == null)
	                         subList = new ArrayList((ArrayList)substituteMap.get(recordType+"INTERNAL_ALL"));
	                      else
	                         subList.addAll((ArrayList)substituteMap.get(recordType+"INTERNAL_ALL"));
	                  }

	                  if (substituteMap.get("INTERNAL_ALL"+recordType) != null)
	                  {
	                      if (subList == null)
	                         subList = new ArrayList((ArrayList)substituteMap.get("INTERNAL_ALL"+recordType));
	                      else
	                         subList.addAll((ArrayList)substituteMap.get("INTERNAL_ALL"+recordType));
	                  }

	                  if (substituteMap.get("INTERNAL_ALLINTERNAL_ALL") != null)
	                  {
	                      if (subList == null)
	                         subList = new ArrayList((ArrayList)substituteMap.get("INTERNAL_ALLINTERNAL_ALL"));
	                      else
	                         subList.addAll((ArrayList)substituteMap.get("INTERNAL_ALLINTERNAL_ALL"));
	                  }


                     if (subList != null)
                     {
                        //sort by seq_order if needed
                        if (subListContainsSeqOrders(subList))
                        {
                           // Sorted by seqOrder only when at least one entry has an order set.
                           Collections.sort(subList, new BeanComparator("seqOrder"));
                        }

                        // Substitutions apply only to string values.
                        if (dataObject instanceof String)
                        {
                           Substitution substitution = null;
                           Iterator sitr = subList.iterator();
                           while(sitr.hasNext())
                           {
                              substitution = (Substitution)sitr.next();

                              if (substitution.compare((String)dataObject, obfp.getCharsetName()))
                              {
                                 // A whole-field replacement ends the search; a partial
                                 // replacement continues, so later substitutions work on the
                                 // result.
                                 if(substitution.isReplaceEntireField())
                                 {
                                    dataObject = substitution.getReplacementValue();
                                    break;
                                 }
                                 else
                                 {
                                    dataObject = TextUtil.replaceString((String)dataObject,substitution.getCompareValue(),
                                    substitution.getReplacementValue());
                                 }
                              }
                           }

                        }
                     }
	            }

	            // Null stays null for database and JSON output, so an empty value can be told from
	            // a missing one; other types turn null into an empty string.
	            boolean nullToEmptyStr = dataType != null && (dataType.isDATABASE() || dataType.isJSON()) ? false : true;
                formattedData = lformatter.getData(dataObject, tempField, nullToEmptyStr, isMappingFromInboundXML());

                if (putInSession != null && putInSession.length() > 0)
                {
                    //save the formatted version of the data into the session when the field asks for it
                    if (tempField.isFormatWFSessionData())
                    {
                        wfSession.putSessionVar(wfItemId,id + "-" + getTempFileSequence() + "-" + putInSession, formattedData);
                        wfSession.putGlobalSessVar(putInSession, formattedData);
                    }
                    else
                    {
                        wfSession.putSessionVar(wfItemId,id + "-" + getTempFileSequence() + "-" + putInSession, dataObject); //put the unformatted data into the session
                        wfSession.putGlobalSessVar(putInSession, dataObject);
                    }

                }

	            // The formatted text is also kept on the template field, where field group
	            // validation, debug output and NCPDP delimiter handling read it.
	            dataAggregator.append(formattedData, elementName, isLoopField, tempField.getEncodingOverrideForWriter(), tempField);
	              tempField.setValue(formattedData);

	         }
	         catch (Exception e)
	         {
	            Log.debug(this.getClass(), "Exception thrown: Process Non Constant Field "+ e.getMessage());

	            String errMsg = LocalizedText.encodeKey("ERR_FORMAT_DATA_") + " "+ LocalizedText.encodeKey("_FIELD_");
	            if (tempField.getDescr() != null)
	            {
	            	errMsg += tempField.getDescr();
	            } else {
	            	errMsg += mapName;
	            }

	            // "For input string: \"\"" is the NumberFormatException text for an empty number,
	            // reported as missing input data for the field; other errors replace the message
	            // with the exception text.
	            if(e.getMessage() != null && e.getMessage().equals("For input string: \"\"")){
	            	errMsg = errMsg + LocalizedText.encodeKey("_ERR_NO_IN_DATA_FOR_FIELD_");
	            } else {
	            	errMsg = e.getMessage();
	            }

	            if(statusContainer != null)
	            	statusContainer.addTranslationError(errMsg);

	         }

	      }

	      return formattedData;

	   }

	   /**
	    * scans through the items in the sub list looking for one whose sequence number is greater than the one before it
	    *
	    * @param subList
	    * @return boolean
	    */
	   private boolean subListContainsSeqOrders(ArrayList<Substitution> subList)
	   {
	      // Starting from 0, any positive order triggers sorting: orders [0,0] give false, [0,3]
	      // and [5,0] give true.
	      boolean subListContainsSeqOrders = false;
	      try
	      {
	         if (subList != null)
	         {
	           int lastseqorder = 0;

	           for (Substitution s:subList)
	           {
	              if (s.getSeqOrder() > lastseqorder)
	              {
	                 subListContainsSeqOrders = true;
	                 break;
	              }
	              lastseqorder = s.getSeqOrder();
	           }
	         }

	      }
	      catch (Exception ex)
	      {
			Log.debug(this.getClass()," subListContainsSeqOrders() error: ",ex);
	      }

	      return subListContainsSeqOrders;
	   }

	   // The field is not treated as the last field of its list.
	   private void addRemFieldDelimiters(Field tempField, boolean isLoopField, Loop loop,
	         boolean isLastOrNonRepetition, boolean isDataEmpty)
	   {
	      addRemFieldDelimiters(tempField, isLoopField, loop, isLastOrNonRepetition, isDataEmpty, false);
	   }

	   // isLastOrNonRepetition avoids adding extra field delimiters after the last repetition
	   private void addRemFieldDelimiters(Field tempField, boolean isLoopField, Loop loop,
	         boolean isLastOrNonRepetition, boolean isDataEmpty, boolean isLastField)
	   {
	      // only append delimiters when the data aggregator's data type uses them
	      if (dataAggregator.getDataType().appendDelimiter()  && !tempField.getSuppressDelimiter())
	      {
	         // Delimiters are only written when the output type uses them and the field does not
	         // suppress them. A repeating group field adds repetition delimiters between
	         // instances; otherwise group fields add component or subcomponent separators,
	         // repeating fields add repetition delimiters between values and a field delimiter
	         // after the last, and plain fields add a field delimiter.
	         if (loop instanceof FieldGroupLoop)
	         {
	            FieldGroupLoop fg = (FieldGroupLoop)loop;


	            if(fg.getField()!=null && fg.getField().isRepeatingField()){

	            	  if (!isLastOrNonRepetition)
		                  dataAggregator.append(repeatFieldDelimiter);
		               else
		               {

		            	   if(!tempField.isSuppressEmptyRepetitionSeparators() &&
			            		   fg.isRepresentingRepeatingField() &&
			            				   fg.getField()!=null && fg.getField().isSuppressEmptyRepetitionSeparators()){
		               }
		            	   AddRemSubLevelFieldDelims(isLoopField, fg, isDataEmpty, isLastField);
		               }
	            }else

	            AddRemSubLevelFieldDelims(isLoopField, fg, isDataEmpty, isLastField);
	         }
	         else if (tempField.isRepeatingField())
	         {
	                // An empty repetition gets no delimiter when the field suppresses empty
	                // repetitions.
	                if (!isLastOrNonRepetition)
	                {
	                	if (!tempField.isSuppressEmptyRepetitionSeparators()
	                			|| (tempField.isSuppressEmptyRepetitionSeparators() && !isDataEmpty))
	                		dataAggregator.append(repeatFieldDelimiter);
	                }
	                else
	                {
	                	// After the last repetition, trailing repetition delimiters are trimmed if
	                	// empty ones are suppressed, and the field delimiter follows.
	                	if (tempField.isSuppressEmptyRepetitionSeparators())
	                	{
	                		dataAggregator.removeAllTrailingChar(repeatFieldDelimiter);
	                	}
	                    dataAggregator.appendDelimiter(fieldDelimiter);
	                }

	         } else
	         {
	        	 // NCPDP fields with no value get no delimiter when trailing delimiters are
	        	 // removed.
	        	 if (dataAggregator.getDataType().isNCPDP() && removeTrailingFieldDelims) {
	        		 if (tempField.getValue() == null || tempField.getValue().isEmpty()) return;
	        	 }
	            dataAggregator.appendDelimiter(fieldDelimiter);
	         }
	      }
	   }

	   // Adds the separator that follows a field inside a group; loop fields never get one. A
	   // group representing a repeating field adds a repetition delimiter unless this is the last
	   // field or its empty value is suppressed; other component groups add the component
	   // separator.
	   private void AddRemSubLevelFieldDelims(boolean isLoopField, FieldGroupLoop fg, boolean isDataEmpty, boolean isLastField)
	   {
	      //add repetitive separators for fields within a component
	      if (fg.getComponentType() != null && !isLoopField)
	      {
	         if (fg.getComponentType().equals("COMPONENT") && compSeparator != null)
	         {
	        	 if(fg.isRepresentingRepeatingField()){
	        	 if (!isLastField && fg.getField() != null && (!fg.getField().isSuppressEmptyRepetitionSeparators()
					 || (fg.getField().isSuppressEmptyRepetitionSeparators() && !isDataEmpty)))
	        		 dataAggregator.append(repeatFieldDelimiter);
	        	 }
	        	 else
			   dataAggregator.appendDelimiter(compSeparator);
	         }
	         else if (fg.getComponentType().equals("SUBCOMPONENT") && subcompDelimiter != null)
	         {
					   dataAggregator.appendDelimiter(subcompDelimiter);
	         }
	      }
	      else if (!isLoopField)
	      {
	         dataAggregator.appendDelimiter(compSeparator);
	      }
	   }

	   /**
	    *
	    * @param tempField
	    * @param lformatter
	    * @param isLoopField
	    * @param loop
	    * @param elementName
	    * @param putInSession
	    * @return
	    */
	   private String processConstantField(Field tempField, DataFormatter lformatter, boolean isLoopField, Loop loop,  String elementName, String putInSession)
	   {

	      // Writes a constant. %RECORD_DELIMITER% and CRLF values end the record: trailing
	      // subcomponent and field delimiters are trimmed, quoting is off and no field delimiter
	      // follows. Other constants are followed by the delimiter for their group or segment.
	      String constValue = tempField.getValue();
	      if (constValue == null) constValue = "";

	      boolean isRecDelimiter = false;
		  if (constValue.equals("%RECORD_DELIMITER%") || constValue.equals("CRLF"))
		  {
		      if (constValue.equals("%RECORD_DELIMITER%"))
		         constValue = recordDelimiter;

			  // Each record delimiter constant counts as a record for OUT_RECORD_COUNT.
			  totalLoops++;
			  //remove trailing delimiters before the record delimiter
			  dataAggregator.removeAllTrailingChar(subcompDelimiter);
			  dataAggregator.removeTrailingChar(fieldDelimiter);
			  isRecDelimiter = true;
			  tempField.setQuoteData(false);
		  }

		  // A loop field in XML output is marked as XML.
		  if (isLoopField && "XML".equalsIgnoreCase(fileType))
			 tempField.setXML(true);

		  Object dataObj = lformatter.getData(constValue, tempField, isMappingFromInboundXML());
		  String formattedData = (String)dataObj;

          if (putInSession != null && putInSession.length() > 0)
          {
              //save the formatted version of the data into the session when the field asks for it
              if (tempField.isFormatWFSessionData())
              {
                  // The session receives the formatted object, or the constant after placeholder
                  // replacement.
                  wfSession.putSessionVar(wfItemId,id + "-" + getTempFileSequence() + "-" + putInSession, dataObj); //put formatted object into Session
                  wfSession.putGlobalSessVar(putInSession, dataObj);
              }
              else
              {

                  wfSession.putSessionVar(wfItemId,id + "-" + getTempFileSequence() + "-" + putInSession, constValue); //put discrete value into session
                  wfSession.putGlobalSessVar(putInSession, constValue);
              }
          }


          dataAggregator.append(formattedData, elementName, isLoopField, tempField.getEncodingOverrideForWriter(), tempField);
          // ISA and GE segments, NCPDP headers and multi-delimited headers and trailers get a
          // field delimiter only when the aggregated output is not empty; all other constants
          // outside groups always get one.
          if (!isRecDelimiter && dataAggregator.getDataType().appendDelimiter() && !tempField.getSuppressDelimiter())
          {
              if (loop instanceof FieldGroupLoop)
              {
                 FieldGroupLoop fg = (FieldGroupLoop)loop;
                 if (fg.getComponentType() != null && !isLoopField)
                 {
                    if (fg.getComponentType().equals("COMPONENT") && compSeparator != null)
                    {
                       dataAggregator.appendDelimiter(compSeparator);                    }
                      else if (fg.getComponentType().equals("SUBCOMPONENT") && subcompDelimiter != null)
                      {
                        dataAggregator.appendDelimiter(subcompDelimiter);
                      }
                 }
              }
              else if (loop.getAttribMap() != null && loop.getAttribMap().get("TYPE") != null &&
                       (loop.getAttribMap().get("TYPE").toString().startsWith("ISA") || loop.getAttribMap().get("TYPE").toString().startsWith("GE")))
              {
                   //handle empty fields in ISA and GE segments
                   if (dataAggregator.getAggregateData() != null && dataAggregator.getAggregateData().toString().length() > 0)
                      dataAggregator.appendDelimiter(fieldDelimiter);
              }
              else if (dataAggregator.getDataType().isNCPDP() && loop.isHeader)
              {
                   //handle empty fields in NCPDP header
                   if (dataAggregator.getAggregateData() != null && dataAggregator.getAggregateData().toString().length() > 0)
                      dataAggregator.appendDelimiter(fieldDelimiter);
              }
              else if (dataAggregator.getDataType().isMULTI_DELIMITED() && (loop.isHeader || loop.isTrailer) )
              {
                   //handle empty fields in header/trailer
                   if (dataAggregator.getAggregateData() != null && dataAggregator.getAggregateData().toString().length() > 0)
                      dataAggregator.appendDelimiter(fieldDelimiter);
              }
              else
                 dataAggregator.appendDelimiter(fieldDelimiter);
          }

          return formattedData;

	   }

	   //------------- VALIDATION --------------

	   /**
	    * validate a field as it is output
	    * @param tempField
	    * @param loop
	    * @param formattedData
	    * @throws UnsupportedException
	    * @throws BridgeGateException
	    */
	   private void validateField(Field tempField, Loop loop,
			   		String formattedData) throws UnsupportedException, BridgeGateException{

		   //if we have a validator then perform a field level validation
		   if (obValidator != null)
		   {
			   //setup the section and record count
			   int count=sectionCounts[SECTION_BODY];
			   // Records are counted per section, so the validator gets the header, body or
			   // trailer count.
			   String section="BODY";
			   if(loop.isHeader){
				   count=sectionCounts[SECTION_HEADER];
				   section="HEADER";
			   }
			   else if(loop.isTrailer){
				   count=sectionCounts[SECTION_TRAILER];
				   section="TRAILER";
			   }

			   boolean isRequired = false;

				// Fields are required unless their field group has a record rule saying otherwise.
				if(loop instanceof FieldGroupLoop && loop.getRecordRule() != null){
					isRequired = ((FieldGroupLoop) loop).getRecordRule().getRequired();
				} else
					isRequired = true;

			   //validate the field for accuracy
			   obValidator.fieldOutput(tempField, formattedData, formatter, templateHeader, section,count, !isRequired);

			   //check to see if we should exit because of a bad validation
			   checkStopTranslatingOnError(loop);
		   }
	   }

	   //-------------- SORTING --------------
	  /**
	   * Gets a LoopSortValue objects for output data tracking for sorting purposes
	   * @param rel
	   * @param loop
	   * @return
	   */
	   private LoopSortValue createLoopSortValue(Relation rel, Loop loop){
				   // The sort value starts at the current output length, reading the sort keys
				   // from the relation.
				   LoopSortValue subLSV = new LoopSortValue(loop.getSortKeyList(), loop.getType());
				   if(dataAggregator.getLength() ==0)
					   subLSV.setLoopBegin(0);
				   else
					   subLSV.setLoopBegin(dataAggregator.getLength());
				   fillSortValues(subLSV, rel);
				   return subLSV;
	   }

	   public String getWfItemId() {
		   return wfItemId;
	   }
	   public void setWfItemId(String string) {
		   wfItemId = string;
	   }
	   public boolean isStatic() {
		   return isStatic;
	   }
	   public void setStatic(boolean isStatic) {
		   this.isStatic = isStatic;
	   }
	   public long getRecordCount() {
	       return recordCount;
	   }

	   public void setRecordCount(long recordCount) {
	       this.recordCount = recordCount;
	   }

	   public boolean isAllowDynamicFileNames() {
	       return allowDynamicFileNames;
	   }

	   public void setAllowDynamicFileNames(boolean allowDynamicFileNames) {
	       this.allowDynamicFileNames = allowDynamicFileNames;
	   }
	

	// Runs before output for a loop and its child loops: variables, SELECT DB fields, plugins, and
	// fields that store session data are evaluated against the relation, so their results exist
	// before any output is written. It also sets up global segment counting.
	public void preprocessLoop(Relation ppRelation, Loop ppLoop) {
		ArrayList fields = ppLoop.getFieldList();
		if (obValidator != null) {
			obValidator.setCurrInstanceVariables(ppLoop,ppRelation,this);// makes the current instance available to secondary validators/action processors
		}
		// A loop with global counting starts the global count at 0.
		if (ppLoop.isGlobalCountSegments()) {
			countGlobalSegments = true;
			globalSegmentCount = 0;
		}
		// An ST loop turns off later per-transaction resets of the global count.
		if (ppLoop.getDescription() != null && ppLoop.getDescription().startsWith("ST")) {
			clearGlobalSegmentCount = false;
		}

		Object obj = null;
		Object tempObj = null;
		Field tempField = null;
		ArrayList pluginFields = null;
		HashMap pluginInArgMap = null;
		Iterator itr = fields.iterator();
		VariableList varList = null;
		Variable tempVariable = null;
		Iterator varItr = null;
		CustomDBField dbfield = null;
		Iterator plgItr;
		Field pluginField;
		Field outField;
		Plugin plugin;
		ArrayList outPluginFields;
		Iterator outPlgItr;
		String plgMapName = null;
		String plgArgName = null;
		
		HashMap plgOutMap = null;
		
		String propName = null;
		String propValue = null;
		String plgFieldType = null;
		
		while (itr.hasNext()) {
			obj = itr.next();

			//Variable Class::***************************************************
			if (obj instanceof VariableList) {
				varList = (VariableList) obj;
				if ((wfSession.getTestingSession() !=null) && (wfSession.getTestingSession().isDebugTranslate())
					&& (wfSession.getTestingSession().shouldBreak(relationDebugType, varList.structureIndex, varList.getName() + " " + varList.toString(), "VARIABLE")))
					wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
				
				varItr = varList.iterator();
				while (varItr.hasNext()) {
					tempVariable = (Variable) varItr.next();
					processVariable(tempVariable,ppRelation, formatter);
				}
				//use masterVariableMap to retrieve variable values from variables that were added to a group when variable was processed above.
				if ((wfSession.getTestingSession() !=null) && (wfSession.getTestingSession().isDebugTranslate())){
					Variable variable = masterVariableMap.get(varList.getName());
					if (variable instanceof VariableCollection){
						varList.setJSONFromVariables(((VariableCollection)variable).getJSONFromVariables()); 
					} else { //single value variable
						varList.setCurrentValue(variable.getValue().toString());
					}
					updateOutboundJSONWithData(varList);
				}
				
			} 
			
			//Data base Field Class::***************************************************
			 else if (obj instanceof CustomDBField) {
				 dbfield = (CustomDBField) obj;
				 if ((wfSession.getTestingSession() !=null) && (wfSession.getTestingSession().isDebugTranslate())
						&& (wfSession.getTestingSession().shouldBreak(relationDebugType, dbfield.structureIndex, dbfield.getDescription(),dbfield.getType())))
						wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
				 String testQuery = dbfield.getQueryString();
				 // Queries longer than five characters that do not start with SELECT are skipped
				 // here and run when processFieldList reaches them.
				 if (testQuery != null && testQuery.trim().length() > 5 && !testQuery.substring(0,6).equalsIgnoreCase("SELECT")) {
					continue;
				}
				 
				// set up WFSession for the database field
				 dbfield.setWfSession(wfSession);
				 // set up this processor for data within db fields 
				 dbfield.setOutboundLoopProcessor(this); 
				 pluginFields = dbfield.getInboundFieldList();
				 pluginInArgMap = dbfield.getInboundArgMap();
				 //***************************************************************************
				 //************** get the value or fields that are the input args for the plugin
				 plgItr = pluginFields.iterator();
				 while (plgItr.hasNext()) {
					 pluginField = (Field) plgItr.next();
					 // if field type is constant or property , then use the value
					 pluginField.setQuoteData(false);
					 plgFieldType = pluginField.getFieldType();
					 if (("PROPERTY".equals(plgFieldType)) || ("CONSTANT".equals(plgFieldType))) {
						 propName = pluginField.getArgName();
						 propValue = pluginField.getValue();
						 pluginInArgMap.put(propName, propValue);
					 } else {
						 plgMapName = pluginField.getMapName();
						 plgArgName = pluginField.getArgName();
						 tempField = (Field) pluginField.clone();
						 tempObj = preProcessDataObject(tempField, ppRelation, formatter);
						 tempObj = formatter.getData(tempObj, tempField);
						 pluginInArgMap.put(plgArgName, tempObj);
					 }
				 }
				 
			try {
				dbfield.setHeader(ppLoop.isHeader);
				dbfield.execute(pluginInArgMap, wfItemId);
					if (ppLoop != null){
						// The result set remembers its loop's parent path, so the parent-based
						// cleanup in processLoopInternal can close it.
						dbfield.setOutboundParentString(ppLoop.getOutboundParentString(obfp.getBody()) + "\u001e" + ppLoop.toString());
					}
					addCustomDBResultSets(dbfield.getName(), dbfield);
				} catch (Exception exception) {
				Log.debug(getClass(), "Exception thrown: DBFIeld Execute " + exception.getMessage());
				wfSession.setTestDBAccess(false);
				if (statusContainer != null) {
					String errType = dbfield.toString();
					if (exception.getMessage() != null) errType += " ; " + exception.getMessage();
					statusContainer.addTranslationError(LocalizedText.encodeKey("DBFIELD_EXCEPTION_") + " " + errType);
				}
			}
			if (dbfield.getOutboundArgMap().size() > 0)	{
				//************** Update the plugin data with results **************
				outPlgItr = dbfield.getOutboundFieldList().iterator();
				while (outPlgItr.hasNext()) {
					outField = (Field) outPlgItr.next();
					plgMapName = outField.getMapName();
					pluginDataMap.put(plgMapName, dbfield.getOutboundArgMap().get(plgMapName));
				}
			}
			if ((wfSession.getTestingSession() !=null) && (wfSession.getTestingSession().isDebugTranslate()))
				updateOutboundJSONWithData(dbfield);
			//Plugin Class::***************************************************				 
			 } else if (obj instanceof Plugin) {
				 plugin = (Plugin) obj;
				 plugin.setwfItemId(wfItemId);
				 pluginFields = plugin.getInboundFieldList();
				 pluginInArgMap = plugin.getInboundArgMap();
				 
				 if ((wfSession.getTestingSession() !=null) && (wfSession.getTestingSession().isDebugTranslate())
						&& (wfSession.getTestingSession().shouldBreak(relationDebugType, plugin.structureIndex, plugin.getDescription(),"PLUGIN")))
						wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
				 
				 //***************************************************************************
				 //************** get the value or fields that are the input args for the plugin
				 plgItr = pluginFields.iterator();
				 while (plgItr.hasNext()) {
					 pluginField = (Field) plgItr.next();
					 // if field type is property , then use the value
					 plgFieldType = pluginField.getFieldType();
					 // Here only PROPERTY arguments are literal; CONSTANT arguments are resolved
					 // like mapped fields.
					 if (((plgFieldType != null) && plgFieldType.equals("PROPERTY"))) {
						 propName = pluginField.getArgName();
						 propValue = pluginField.getValue();
						 pluginInArgMap.put(propName, propValue);
					 } else {
						 plgMapName = pluginField.getMapName();
						 plgArgName = pluginField.getArgName();
						 tempField = (Field) pluginField.clone();
						 String tempString = (String) preProcessDataObject(tempField, ppRelation, formatter);
						 tempString = formatter.getData(tempString, tempField);
						 pluginInArgMap.put(plgArgName, tempString);
					 }
				 }
				 // ********************************************************
					try {
						 plugin.setWfSession(wfSession);
						 plugin.execute();
					} catch (Throwable exception) {
						Log.debug(getClass(), "Exception thrown: PreprocessLoop ....Plugin Execute " + exception.getMessage());
						if (statusContainer != null) {
							String errType = plugin.toString();
							if (exception.getMessage() != null) errType += " ; " + exception.getMessage();
							statusContainer.addTranslationError(LocalizedText.encodeKey("PROCESS_PLUGIN_EXCEPTION_") + " " + errType);
						}
						Log.debug(this.getWfKey(), getClass(), exception.getMessage());
					}
				 // ********************************************************
				 //************** get the Outbound Fields from the plugin
				 outPluginFields = plugin.getOutboundFieldList();
				 outPlgItr = outPluginFields.iterator();
				 while (outPlgItr.hasNext()) {
					 outField = (Field) outPlgItr.next();
					 plgOutMap = plugin.getOutboundArgMap();
					 plgMapName = outField.getMapName();
					 pluginDataMap.put(plgMapName, plgOutMap.get(plgMapName));			
				 }
				if ((wfSession.getTestingSession() !=null) && (wfSession.getTestingSession().isDebugTranslate()))
					updateOutboundJSONWithData(plugin);
			}
			 //Field Class::***************************************************
			else if (obj instanceof Field) {
				try {
					// now check to see if field needs to contain session data
					if (((Field) obj).getWfSessionDataName() != null
							&& (!((Field) obj).getWfSessionDataName().isEmpty())) {
						// The value is resolved on a clone and stored in the session under
						// id-sequence-name and globally, before the field is written.
						tempField = (Field) ((Field) obj).clone();
						tempObj = preProcessDataObject(tempField, ppRelation, formatter);
						String putInSession = tempField.getWfSessionDataName();
						if ((putInSession) != null && putInSession.length() > 0) {
							// If Field has a formatter associated with it that has not been invoked previously on FMT property,
							// then store unformatted data in session
							if (tempField.isFormatWFSessionData()) {
								wfSession.putSessionVar(wfItemId, id + "-" + getTempFileSequence() + "-" + putInSession, tempObj);
								wfSession.putGlobalSessVar(putInSession, tempObj);
							} else {
								// If Field has a formatter associated with it that has been invoked previously on FMT property, then store FMT data in session
								tempObj = formatter.getData(tempObj, tempField);
								wfSession.putSessionVar(wfItemId, id + "-" + getTempFileSequence() + "-" + putInSession, tempObj);
								wfSession.putGlobalSessVar(putInSession, tempObj);
							}
						}
					} 
				} catch (Exception ex) {
					Log.debug(getClass(), "Exception thrown: PreprocessLoop Field " + ex.getMessage());
				}
			}
			// run the preprocess loop for child loops
			else if (obj instanceof Loop) {
				Loop innerLoop = (Loop) obj;
				preprocessLoop(ppRelation, innerLoop);
			}
		} // end of while more objects in the loop
	}

	public boolean isProcessLast() {
		return processLast;
	}
	
	public void setProcessLast(boolean processLast) {
		this.processLast = processLast;
	}

	public HashMap getCustomDBCache() {
		return customDBCache;
	}

	public void setCustomDBCache(HashMap inCache) {
		this.customDBCache = inCache;
	}

	public boolean isReportTradingPartnerError() {
		return reportTradingPartnerError;
	}
	public void setReportTradingPartnerError(boolean reportTradingPartnerError) {
		this.reportTradingPartnerError = reportTradingPartnerError;
	}

	// A relation sequence above zero wins, then the parser's sequence, then the session's file
	// sequence; for example, 3 gives "3".
	private String getTempFileSequence() {
		String retVal = "";
		if (relationSequence > 0) {
			retVal = Integer.toString(relationSequence);
		} else if (obfp != null){
			retVal = obfp.getTempFileSequence() + "";
		} else {
			retVal = wfSession.getFileSequence();
		}
		return retVal;
	}

	// Returns -1 for indexes outside 0 to 2.
	public int getSectionCount(int section) {
		if (section < 0 || section > 2)
			return -1;
		return sectionCounts[section]; 
	}
	
	public int getHeaderSectionCount() {
		return sectionCounts[HEADER];
	}

	public int getBodySectionCount() {
		return sectionCounts[BODY];
	}

	public int getTrailerSectionCount() {
		return sectionCounts[TRAILER];
	}
	public DataFormatter getFormatter() {
		return formatter;
	}
	public void setFormatter(DataFormatter formatter) {
		this.formatter = formatter;
	}
	public int getRelationSequence() {
		return relationSequence;
	}
	public void setRelationSequence(int relationCount) {
		this.relationSequence = relationCount;
	}
	// Returns an empty key when no session is set.
	public String getWfKey() {
		String retVal = "";
		if (wfSession != null) {
			retVal = wfSession.getWorkflow().getWfKey();
		}
		return retVal;
	}
	public IValidator getObValidator() {
		return obValidator;
	}
	public boolean isLargeTranslateOption() {
		return largeTranslateOption;
	}
	public void setLargeTranslateOption(boolean largeTranslateOption) {
		this.largeTranslateOption = largeTranslateOption;
	}
	public LoopInfoMap getLoopInfoForClearingRelationContainer() {
		return loopInfoForClearingRelationContainer;
	}
	public void setLoopInfoForClearingRelationContainer(LoopInfoMap loopInfoForClearingRelationContainer) {
		this.loopInfoForClearingRelationContainer = loopInfoForClearingRelationContainer;
	}
	
	public void setTpi(TradingPartnerInfo tpi) {
		this.tpi = tpi;
	}
	
    // HL7 field group counters live in a map keyed like processFieldGroupLoop keys them; a missing
    // key is created at -1, meaning no instance yet.
    private int getHL7FGLoopCounter(String loopDesc){
    	if (currentHL7FgLoopCountMap.get(loopDesc) == null){
    		currentHL7FgLoopCountMap.put(loopDesc, new AtomicInteger(-1));
    	}
    	return currentHL7FgLoopCountMap.get(loopDesc).get();
    }
    
    // The first increment of a new key gives 0, the index of the first instance.
    private void incrementHL7FGLoopCounter(String loopDesc){
    	if (currentHL7FgLoopCountMap.get(loopDesc) == null){
    		currentHL7FgLoopCountMap.put(loopDesc, new AtomicInteger(-1));
    	}
    	currentHL7FgLoopCountMap.get(loopDesc).incrementAndGet();
    }
    
    // Back to -1, so the next instance of the parent starts counting again from 0.
    private void resetHL7FGLoopCounter(String loopDesc){
    	if (currentHL7FgLoopCountMap.get(loopDesc) == null){
    		currentHL7FgLoopCountMap.put(loopDesc, new AtomicInteger(-1));
    	}else {
    		currentHL7FgLoopCountMap.get(loopDesc).set(-1);
    	}
    }
    // Builds the same key processFieldGroupLoop uses for the field's group, so the group's counter
    // is found. Fields outside a field group give an empty key, whose counter stays at -1.
    private String getHL7DataType(Field tempObject) {
		String retVal = "";
		try {
			if ((tempObject != null) && (tempObject.getParentLoop() != null) && 
					(tempObject.getParentLoop() instanceof FieldGroupLoop)) {
				retVal = 
						((FieldGroupLoop)tempObject.getParentLoop()).getParentStringSimple() 
						+ "\u001e"
						+ ((FieldGroupLoop)tempObject.getParentLoop()).getHl7DataType()
						+ "\u001e"
						+ ((FieldGroupLoop)tempObject.getParentLoop()).toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

}
