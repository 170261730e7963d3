package com.norsalor.bridgegate;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.accountMgt.TradingPartnerInfo;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class OutboundLoopProcessor {

	String relationDebugType = "body";
	HashMap<String, Variable> masterVariableMap;
	private WFSession wfSession;
	private HashMap<String,Object> pluginDataMap=new HashMap();
	
	private DataFormatter formatter=null;
	
	private boolean largeTranslateOption = false;

	private StatusContainer statusContainer=null;
	
	//////////////////////////////////////////////////////////////////////
	// The following items are for HL7 FunctionalGroup processing only
	private Map<String, AtomicInteger> currentHL7FgLoopCountMap = Maps.newHashMap();
	
	// ////////////////////////////////////////////////////////////
	// The following items are used to handle X12 {CountSegments}
	private boolean countGlobalSegments = false;
	private int globalSegmentCount = 0;
	private boolean clearGlobalSegmentCount = true;
	
	// the fields that are unique for each file being translated
	private String id = "";
	
	private TradingPartnerInfo tpi = new TradingPartnerInfo();
	private OutputTemplateXMLParser obfp;
    private String wfItemId ;
    private boolean processLast = false;
    private HashMap<?, ?> customDBCache = new HashMap<>();
    
    // This flag controls if Trading partner information is to be reported or not
    private boolean reportTradingPartnerError = true;
    
    private IValidator obValidator;  // the method to get validator and use it from secondary components
	/**
	 * Index 0 header, 1 body, 2 trailer, matching getSectionCount.
	 */
	private int sectionCounts[] = { 0, 0, 0 }; // count header, body, and trailer
    
	private int relationSequence = -1;
	

	/**
	 * Walks the loop's objects in order, running variables, database fields and plugins and
	 * storing session data, then recurses into child loops. Order matters: later objects can read
	 * pluginDataMap values written by earlier ones.
	 */
	public void preprocessLoop(Relation ppRelation, Loop ppLoop) {
		ArrayList fields = ppLoop.getFieldList();
		if (obValidator != null) {
			// Validator gets this loop, relation and processor before any object runs, so
			// secondary validators see the current instance.
			obValidator.setCurrInstanceVariables(ppLoop,ppRelation,this);// makes the current instance available to secondary validators/action processors
		}
		if (ppLoop.isGlobalCountSegments()) {
			// A loop flagged for global segment counting restarts the count at zero; nested loops
			// reached later can restart it again.
			countGlobalSegments = true;
			globalSegmentCount = 0;
		}
		// A loop whose description starts with "ST" turns off clearing of the global count, and
		// nothing in this method turns it back on.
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
					// Assumes every debugged variable list has an entry in masterVariableMap whose
					// value is non-null; otherwise this throws.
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
				 // A query of six or more non-blank characters that does not begin with SELECT
				 // (any case) skips the whole field: no session setup, no execute, no output copy.
				 // Queries of five or fewer trimmed characters, or null, are still executed.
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
					 plgFieldType = (String) pluginField.getFieldType();
					 // Property and constant fields pass their stored value as is; every other
					 // type is resolved from data on a clone, so the template field itself is not
					 // modified by preprocessing.
					 if (("PROPERTY".equals(plgFieldType)) || ("CONSTANT".equals(plgFieldType))) {
						 propName = pluginField.getArgName();
						 propValue = pluginField.getValue();
						 pluginInArgMap.put(propName, propValue);
					 } else {
						 plgMapName = pluginField.getMapName();
						 plgArgName = pluginField.getArgName();
						 tempField = (Field) pluginField.clone();
						 tempObj = (Object) preProcessDataObject(tempField, ppRelation, formatter);
						 tempObj = formatter.getData(tempObj, tempField);
						 pluginInArgMap.put(plgArgName, tempObj);
					 }
				 }
				 
			try {
				dbfield.setHeader(ppLoop.isHeader);
				dbfield.execute(pluginInArgMap, wfItemId);
					if (ppLoop != null){
						dbfield.setOutboundParentString(ppLoop.getOutboundParentString(obfp.getBody()) + "\u001e" + ppLoop.toString());
					}
					addCustomDBResultSets(dbfield.getName(), dbfield);
				} catch (Exception exception) {
				Log.debug(getClass(), "Exception thrown: DBFIeld Execute " + exception.getMessage());
				// Any execute failure marks database access as failed on the session, in addition
				// to the translation error.
				wfSession.setTestDBAccess(false);
				if (statusContainer != null) {
					String errType = dbfield.toString();
					if (exception.getMessage() != null) errType += " ; " + exception.getMessage();
					statusContainer.addTranslationError(LocalizedText.encodeKey("DBFIELD_EXCEPTION_") + " " + errType);
				}
			}
			// Output copying runs even when execute threw, so values left in the outbound map from
			// an earlier execution can still be published.
			if (dbfield.getOutboundArgMap().size() > 0)	{
				//************** Update the plugin data with results **************
				outPlgItr = dbfield.getOutboundFieldList().iterator();
				while (outPlgItr.hasNext()) {
					outField = (Field) outPlgItr.next();
					plgMapName = outField.getMapName();
					// Keys absent from the outbound map store null in pluginDataMap, replacing any
					// earlier value under that name.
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
					 plgFieldType = (String) pluginField.getFieldType();
					 // Unlike database fields, only PROPERTY is taken literally here; CONSTANT
					 // fields are resolved through preProcessDataObject.
					 if (((plgFieldType != null) && plgFieldType.equals("PROPERTY"))) {
						 propName = pluginField.getArgName();
						 propValue = pluginField.getValue();
						 pluginInArgMap.put(propName, propValue);
					 } else {
						 plgMapName = pluginField.getMapName();
						 plgArgName = pluginField.getArgName();
						 tempField = (Field) pluginField.clone();
						 // The resolved data is cast to String, so a non-string result throws
						 // ClassCastException here, outside the try block.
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
						tempField = (Field) ((Field) obj).clone();
						tempObj = (Object) preProcessDataObject(tempField, ppRelation, formatter);
						String putInSession = tempField.getWfSessionDataName();
						// Both branches store the value twice; they differ only in whether
						// formatter.getData runs first.
						if ((putInSession) != null && putInSession.length() > 0) {
							// If Field has a formatter associated with it that has not been invoked previously on FMT property,
							// then store unformatted data in session
							if (tempField.isFormatWFSessionData()) {
								// Session key is id, sequence and session name joined by "-", e.g.
								// id "A7", sequence 3, name "PO" gives "A7-3-PO". The same value
								// is also stored globally under the bare name, so later files
								// overwrite it there.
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
					// Failures while storing session data are only logged at debug level and are
					// not added to the status container.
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

	private String getTempFileSequence() {
		String retVal = "";
		// Sequence precedence: a positive relationSequence wins, then the parser's temp-file
		// sequence, then the session's file sequence. The default of -1 (and 0) falls through.
		if (relationSequence > 0) {
			retVal = Integer.toString(relationSequence);
		} else if (obfp != null){
			retVal = obfp.getTempFileSequence() + "";
		} else {
			retVal = wfSession.getFileSequence();
		}
		return retVal;
	}

	public int getSectionCount(int section) {
		// Valid sections are 0 header, 1 body, 2 trailer; any other index returns -1 instead of
		// throwing.
		if (section < 0 || section > 2)
			return -1;
		return sectionCounts[section]; 
	}
	
	public int getHeaderSectionCount() {
		return sectionCounts[0];
	}

	public int getBodySectionCount() {
		return sectionCounts[1];
	}

	public int getTrailerSectionCount() {
		return sectionCounts[2];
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
	public String getWfKey() {
		// Returns an empty string when no session is set.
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

	private LoopInfoMap loopInfoForClearingRelationContainer;
	public LoopInfoMap getLoopInfoForClearingRelationContainer() {
		return loopInfoForClearingRelationContainer;
	}
	public void setLoopInfoForClearingRelationContainer(LoopInfoMap loopInfoForClearingRelationContainer) {
		this.loopInfoForClearingRelationContainer = loopInfoForClearingRelationContainer;
	}
	
	public void setTpi(TradingPartnerInfo tpi) {
		this.tpi = tpi;
	}
	
    private int getHL7FGLoopCounter(String loopDesc){
    	// Counters start at -1, so the first increment yields 0 and a read before any increment
    	// returns -1; reading an unknown description creates its entry.
    	if (currentHL7FgLoopCountMap.get(loopDesc) == null){
    		currentHL7FgLoopCountMap.put(loopDesc, new AtomicInteger(-1));
    	}
    	return currentHL7FgLoopCountMap.get(loopDesc).get();
    }
    
    private void incrementHL7FGLoopCounter(String loopDesc){
    	if (currentHL7FgLoopCountMap.get(loopDesc) == null){
    		currentHL7FgLoopCountMap.put(loopDesc, new AtomicInteger(-1));
    	}
    	currentHL7FgLoopCountMap.get(loopDesc).incrementAndGet();
    }
    
    /**
     * Reset always leaves the entry at -1, creating it if absent, so the next increment again
     * gives 0.
     */
    private void resetHL7FGLoopCounter(String loopDesc){
    	if (currentHL7FgLoopCountMap.get(loopDesc) == null){
    		currentHL7FgLoopCountMap.put(loopDesc, new AtomicInteger(-1));
    	}else {
    		currentHL7FgLoopCountMap.get(loopDesc).set(-1);
    	}
    }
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
