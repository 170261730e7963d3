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

@SuppressWarnings({"unchecked", "rawtypes", "serial", "deprecation"})
public class OutboundLoopProcessor {
	
	private boolean largeTranslateOption = false;
	private LoopInfoMap loopInfoForClearingRelationContainer;
	private long maxRecNumberProcessed = 0;

	long clearRelCount = 0;
	boolean emptyingInnerRel = false;
	String loopType;
	String fileType;
	IDataType dataType;
	String relationDebugType = "body"; 

	String fieldDelimiter;
	String repeatFieldDelimiter;
	String subcompDelimiter;
	String compSeparator;
	String recordDelimiter;
	String escapeCharacter;
	private String activeDelimiterSetID = "";

	HashMap<String, Object> templateHeader;
	HashMap<String, Variable> masterVariableMap;
	HashMap<String, int[]> loopCounterMap = new HashMap<String, int[]>();
	HashMap<?,?> substituteMap;
	Relation relation;

	private String outboundName = "";
	private StatusContainer statusContainer =null;
	public HashMap fieldTypeMap = null;
	private OutDataAggregator dataAggregator = null;
	private WFSession wfSession;
	
	private HashMap<String, Object> pluginDataMap = new HashMap<String, Object>();
	private HashMap<String, CustomDBField> customDBResultSets = new HashMap<String, CustomDBField>();
	private DataFormatter formatter= null;
	private long loopCount = 0;
	private int currentFgLoopCount = -1;
	private int currentFieldLoopCount = -1;
	private int currentRepeatingLoopCount = -1;
	private long recordCount = 0;
	private long displayCntr = 21;
	private Map<String, AtomicInteger> currentHL7FgLoopCountMap = Maps.newHashMap();
	private boolean countSegments = false;
	// Segment counting starts at 2, not 0.
	private int segmentCount = 2;
	private boolean countGlobalSegments = false;
	private int globalSegmentCount = 0;
	private boolean clearGlobalSegmentCount = true;

	private boolean initialized = false;
	private String id = "";
	private boolean removeTrailingFieldDelims = false;
	private TradingPartnerPersister tp;
	private TradingPartnerInfo tpi = new TradingPartnerInfo();
	private long totalLoops = 0;
	private boolean sendEachRelation = false;
	private OutputTemplateXMLParser obfp;
	private String wfItemId;
	private boolean isStatic = false;
	private boolean allowDynamicFileNames = false;
	private boolean templateHeaderInitialized = false;
	public int loopDepth;
	private boolean processLast = false;
	//Table to store custom database Results.
	private HashMap<?,?> customDBCache = new HashMap();
	private int tpTraceCount = 0;
	private boolean reportTradingPartnerError = true;
	private IValidator obValidator;
	// These are counts per section, indexed by HEADER, BODY and TRAILER, and they are passed to
	// the validator whenever a loop ends.
	private int[] sectionCounts = new int[]{0,0,0};
	private static final int HEADER = 0;
	private static final int BODY = 1;
	private static final int TRAILER = 2;
	private static final Set<String> systemValues = new HashSet<String>();

	private int relationSequence = -1;
	private long maxTimeForLoop = 0;
	private String maxTimeLoopName = "";
	// Iterates the relations of the input relation's own type
	private static Function<Relation, Iterator<Relation>> selfIterator;
	private static final Function0<Iterator<Relation>> EMPTY_ITERATOR;
	
	static {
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
		selfIterator = new Function<Relation, Iterator<Relation>>() {
			@Override
			public Iterator<Relation> apply(@Nullable Relation input) {
				// The input relation must be non-null, because it is dereferenced despite the
				// annotation.
				return input.getRelationIterator(input.getType(), "");
			}
		};
		EMPTY_ITERATOR = new Function0<Iterator<Relation>>() {
			@Override
			public Iterator<Relation> apply() {
				return ImmutableList.<Relation>of().iterator();
			}
		};
	}
	
	public OutboundLoopProcessor(){
	}

	// The template header must hold SUBSTITUTEMAP, FIELDTYPE and FILETYPE entries of the map and
	// String types cast here, or be missing them, which yields null. A null header throws.
	public OutboundLoopProcessor(Relation relation,HashMap<String,Variable> variableMap,HashMap<String, Object> templateHeader) {
		masterVariableMap = variableMap;
		this.templateHeader = templateHeader;
		substituteMap = (HashMap) templateHeader.get("SUBSTITUTEMAP");
		
		fieldTypeMap = (HashMap) this.templateHeader.get("FIELDTYPE");
		fileType = (String) templateHeader.get("FILETYPE");
		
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

	// Missing delimiters become empty strings, so later concatenation never sees null. A null map
	// leaves the current delimiters untouched.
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
	
	// This must run after the status container, parser and session are set, because the formatter
	// captures them here. It also resets initialized, so the next relation repeats the
	// trading-partner lookup.
	public void init(){
		formatter = new DataFormatter(obfp,this.templateHeader, statusContainer, wfSession);

		loopCount = 0;
		String tempbool1 = (String) templateHeader.get("REMOVE_TRAILING_FIELD_DELIMITERS");
		if (tempbool1 != null) {
			removeTrailingFieldDelims = Boolean.valueOf(tempbool1).booleanValue();
		}
		
		// A document report is created only for non-test workflows whose header value is present
		// and not exactly "FALSE". Any other case clears the session's report.
		if(!this.wfSession.isTestWorkflow() && templateHeader.get("CREATE_DOCUMENT_REPORT")!=null && !templateHeader.get("CREATE_DOCUMENT_REPORT").equals("FALSE")){
			wfSession.setDocumentReport(new DocumentReport(wfSession));
			wfSession.getDocumentReport().setTpDataDirection("OUT");
		}else{
			wfSession.setDocumentReport(null);
		}
		// The dynamic-filename flag is read from the header only on the first init.
		if(!templateHeaderInitialized){
			String tempadfnc = (String) templateHeader.get("ALLOW_DYNAMIC_FILENAME");
			if (tempadfnc != null) {
				allowDynamicFileNames = Boolean.valueOf(tempadfnc).booleanValue();
			}
			templateHeaderInitialized = true;
		}

		if(statusContainer != null){
			try {

				if (obfp != null && obfp.getOutboundTemplate() != null && obfp.getOutboundTemplate().isValidateData()) {
					// The validator is rebuilt only when none exists or it is bound to a different
					// status container, so repeated init calls for the same container keep its
					// state.
					if (obValidator == null || statusContainer != obValidator.getStatusContainer()) {
						createOutboundValidator();
						createValidationLoop();
					}
				} else {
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
		this.initialized = false;
	}

	// The header, body and footer loops are wrapped, in that order, as children of a single loop,
	// so the validator walks the whole file as one structure. Null sections are skipped.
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

	private void createOutboundValidator() {
		try {
			// The data type's name is written into the template header when FILETYPE is absent,
			// because the validator factory is selected by that name.
			if (obfp.getOutboundTemplate().getTemplateHeader().get("FILETYPE")==null){
				obfp.getOutboundTemplate().getTemplateHeader().put("FILETYPE",this.getDataType().getDataTypeString());
			}
			obValidator = OutboundValidatorFactory.instantiateValidator(this.getWfItemId(),obfp.getOutboundTemplate(), wfSession.getStatusContainer(this.getId()),obfp.getTemplateHeader(), wfSession);
		} catch(Exception e){
			Log.error(getWfKey(),getClass(),"Can't find Validator for given validatorName:"+obfp.getOutboundTemplate().getTemplateHeader().get("FILETYPE"));
		}		
	}

	// The aggregator closes the loop first. Only then is the validator told, and it may throw
	// STOPPED_BY_VALIDATION_ERROR after the aggregator has already ended the loop.
	private void closeLoop(Loop loop) throws BridgeGateException {
		dataAggregator.endLoop(loop);
		if (obValidator!=null){
			obValidator.endLoop(this.sectionCounts);
			checkStopTranslatingOnError(loop);
		}

		
	}

	private void checkStopTranslatingOnError(Loop loop) throws BridgeGateException {
		// Translation stops only when the template sets stop-on-error, errors were found, and this
		// loop has not already been broken. Setting validationBreak before throwing keeps a later
		// close of the same loop from throwing again.
		if (obValidator!=null && loop!=null && !loop.getValidationBreak() && obfp.getOutboundTemplate().isStopTranslatingOnError() && validationErrorsFound()) {
			try {
				// A failure while sending errors is only logged, so the stop exception below is
				// still thrown.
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

	// The validator is always closed and dropped, even if ending its last loop fails. A second
	// call does nothing because obValidator is then null.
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

	// This runs at most once until init() clears the initialized flag. The flag is set even when
	// the lookup fails, so a failed lookup is not retried for later relations.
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
							// Each trading-partner key field is resolved against the current
							// relation and formatted unquoted. Empty results are dropped and the
							// rest are trimmed before the lookup.
							tempId = (String) this.preProcessDataObject(field, this.relation, formatter);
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
							// An account ID is looked up from the account name only in server
							// mode. Otherwise it stays null, and the TP lookup below runs with a
							// null account ID.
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
						// A single key uses the per-ID lookup and a list of keys uses the list
						// lookup. With no usable keys, tpi keeps its previous value, which starts
						// as an empty TradingPartnerInfo.
						if (tpIdList.size() == 1){
							tpString=tpIdList.get(0);
							tpString = tpString.trim();
							tpi = tp.getTPIByTPID(accountId, tpString, wfSession);
						} else if (tpIdList.size() > 1) {
							tpString=tpIdList.toString();
							tpi = tp.getTPIByIdList(accountId,tpIdList,wfSession);
						}
					}
					// A null lookup result is reported as a translation error, and in that case
					// the status container's partner info is not overwritten.
					if(tpi==null && statusContainer!=null && reportTradingPartnerError){
						statusContainer.addTranslationError(LocalizedText.encodeKey("UNABLE_TO_LOOKUP_TP")+" " + tpString);
					}else if(statusContainer!=null){
						statusContainer.setTradingPartnerInfo(tpi);
					}
					if(tpi != null && wfSession.getDocumentReport()!=null){
						wfSession.getDocumentReport().setTradingPartner(tpi.getTradingPartnerId());
					}
					// At most 10 trace lines are added. A header line comes before the first one
					// and an ellipsis follows the tenth.
					if(wfSession.isTracingEnabled && tpi!=null && tpTraceCount<10) {
						Workflow wf = wfSession.getWorkflow();
						// get(0) throws when the workflow has no TRANSLATE item. That exception is
						// caught below and reported as a trading-partner error.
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

	// This sets processLast and runs the loop over a fresh empty relation, which lets trailing
	// output be produced after the data runs out. The flag is never cleared here.
	public void processLast(Loop loop, boolean isRoot) throws BridgeGateException {
		processLast=true;
		processLoop(new Relation(),loop,isRoot,null);
	}


	// Progress is reported only on every displayCntr-th record. The interval widens as the run
	// grows: 21 up to 1000 records, then 411, then 1811 past 5000. For example, record 1050 with
	// displayCntr 411 reports nothing, while record 1233 (3 x 411) does.
	private void displayLoopProgress() {
		// This check stays at 21 until recordCount passes 1000. The step to 1811 only fires once
		// the interval is already 411, so the two widenings always happen in order.
		if(displayCntr==21 && recordCount>1000){
			displayCntr=411;
		}if(displayCntr==411 && recordCount>5000){
			displayCntr=1811;
		}
		if(recordCount % displayCntr == 0){
			try {				
				DecimalFormat df = new DecimalFormat("000,000");
				// The displayed number is recordCount + 1, formatted with grouping. For example,
				// recordCount 411 is shown as "000,412".
				String rowStr = df.format(recordCount + 1);
				if(wfSession.isTestWorkflow()){
					BridgeGateLocalEventPublisher.getInstance().publishEvent(new WFSessionEvent(-1, LocalizedText.getLocalizedString("PROGRESS_TRANSLATING") + " " + rowStr,new Date()),"topic/bridgegate/core/workflowstatus");
				}
				// The same status key is written twice, so the second, unformatted count replaces
				// the grouped text written here.
				wfSession.getWfItemById(this.wfItemId).getStatusContainer().setRuntimeStatusMessage("TRANSLATOR",LocalizedText.getLocalizedString("PROGRESS_TRANSLATING") + " " + rowStr);
				wfSession.getWfItemById(this.wfItemId).getStatusContainer().setRuntimeStatusMessage("TRANSLATOR",LocalizedText.getLocalizedString("PROGRESS_TRANSLATING") + " " + (recordCount + 1));
			} catch (Exception e) {
				Log.debug(getClass(), "Exception thrown: Display Progress routine Exception " + e.getMessage());
				Log.debug(getWfKey(), this.getClass(), e.getMessage());
			}
		}
	}

	// This applies only to HL7 output when the template asks to override with inbound delimiters.
	// The delimiters are reloaded only when the relation carries a non-empty delimiter set ID that
	// differs from the active one, so repeated relations from the same set skip the reload.
	private void checkDelimitersForHL7MultiMSH(Relation rel) {
		String relationDelimSetID = rel.getDelimiterSetID();
		if ("HL7".equals(dataAggregator.getDataType().getDataTypeString())
				&& "TRUE".equalsIgnoreCase((String) this.templateHeader.get("OVERRIDE_WITH_INBOUND_DEL"))
				&& relationDelimSetID != null && relationDelimSetID.length() > 0
				&& !relationDelimSetID.equals(activeDelimiterSetID)) {
			// setDelimiters returns without change on a null map, so an ID missing from the
			// session's delimiter sets leaves the old delimiters in place. activeDelimiterSetID
			// still advances in that case.
			setDelimiters((HashMap)wfSession.getDelimiterSets().get(relationDelimSetID));
			activeDelimiterSetID = relationDelimSetID;
		}
	}

	// This tracks the highest record number seen so far. The template parser is told only when the
	// number increases, so out-of-order or repeated record numbers never move it backwards.
	private void assignMaxRecordNumber(int currentRecNumber, String fullLineage) {
		if (currentRecNumber > maxRecNumberProcessed) {
			maxRecNumberProcessed = currentRecNumber;
			obfp.setOutboundProcessingRecNumber(maxRecNumberProcessed);
			if (Log.isDebug(getClass())) {
				Log.debug(getClass(), "Processing record " + maxRecNumberProcessed + " ( " + fullLineage + " ) ");
			}
		}
	}

}
