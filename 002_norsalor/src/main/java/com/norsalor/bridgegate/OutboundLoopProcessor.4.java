package com.norsalor.bridgegate;
import com.norsalor.bridgegate.aggregator.OutDataAggregator;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.sort.LoopSortValue;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OutboundLoopProcessor {
	// Add a flag to turn on/off the large file memory optimization
	private boolean largeTranslateOption = false;
	// loops whose relations may be cleared once processed
	private LoopInfoMap loopInfoForClearingRelationContainer;
	
	// Master variable map
	HashMap<String, Variable> masterVariableMap;
	// The status container
	private StatusContainer statusContainer = null;
	// the current outbound data aggregator
	private OutDataAggregator dataAggregator = null;
	// reference to the translation workflow session object
	private WFSession wfSession;
	IDataType dataType;

	private DataFormatter formatter = null;
	private long loopCount = 0;

	//Total field or field group records processed
	private long totalLoops = 0;


	private OutputTemplateXMLParser obfp;

	private String wfItemId;
	String relationDebugType = "body";
	String recordDelimiter;
	
	private IValidator obValidator;
    private int[] sectionCounts = {0,0,0};
    HashMap<String, Object> templateHeader;
	private static final Set<String> systemValues = new HashSet<String>();

	private void processFieldList(Loop loop, ArrayList<Loop> fieldList,
			Relation outerRelation, int parentDepth, boolean addRecDelim,
			LoopSortValue lsv, boolean isFieldGroup)  throws BridgeGateException
	{
		StringBuffer formattedSB = new StringBuffer();
		try
		{
			// Local copy of the flag; it changes during the loop, while addRecDelim keeps the
			// caller's original request for the last-item check.
			boolean addRecordDelim = addRecDelim ? Boolean.TRUE : Boolean.FALSE;
			
			// Counts records per section for the validator: index 0 is header, 1 is body and 2 is
			// trailer.
			if(addRecordDelim) {
				if(loop.isHeader) {
					sectionCounts[0]++;
				} else if(loop.isTrailer) {
					sectionCounts[2]++;
				} else {
					sectionCounts[1]++;
				}
			}
			
			boolean processedFieldAfterALoop = false;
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
					// An auto-delimited loop ending in a field group gets its delimiter right
					// after that group, and no second one at the end.
					if(loop.useAutoRecordDelimiter && x == (fieldList.size()-1)) {
						addRecordDelimiter(loop);
						addRecordDelim = false;
					}
				}
				/**************** PROCESS LOOP *******************/
				else if(obj instanceof Loop)
				{

					l = (Loop)obj;
					if ( l != null && l.getField() != null && LocalizedText.getLocalizedString("LBL_LOOP_ONLY").equals(l.getField().getValue()))
						l.setField(null);

					if ( dataAggregator.getDataType().isMergeSubLoop(l) ) {
						l.setMergeLoop(true);
						// A merged sub-loop shares the parent's record, so a delimiter is only
						// wanted here when it has child loops of its own.
						addRecordDelim = l.hasChildLoops();
					}
					
					if(addRecordDelim)
					{
						// The delimiter written is the current loop's, closing the parent record
						// before the child loop begins; it is written once, then cleared.
						if(l.useAutoRecordDelimiter) {
						    totalLoops++;
							addRecordDelimiter(loop);
							addRecordDelim = false;
							processedFieldAfterALoop = false;
						}
					}

					// The sort record end is captured once, at the first child loop, so the sort
					// value covers only the parent's own fields; when no child loop appears it is
					// set after the list instead.
					if(lsv != null && !isRecEndSet) {
						lsv.setRecordEnd(dataAggregator.getLength());						
						isRecEndSet = true;
					}

					processLoop(outerRelation,l,false, lsv);
				}
				/**************** PROCESS FIELD *****************/
				else if(obj instanceof Field)
				{
					// The last argument tells processField whether this is the final item of the
					// list.
					processField((Field)obj,outerRelation,formatter,false, loop, x==(len-1));
					loop.setFieldProcessed(true);

					processedFieldAfterALoop = true;					

					// Non-empty field values are concatenated so the whole field group can be
					// validated as one formatted string afterwards.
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
					
					for(Variable temp: varList){
						temp.setRecordName(loop.getDescription());
						// For HL7, each variable is tied to the current loop so later lookups can
						// find its enclosing group.
						if(dataType.isHL7()){
							temp.setParentLoop(loop);
							temp.getField().setParentLoop(loop);
						}
						preProcessVariable(temp,outerRelation,formatter);
					}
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
					// STOP_LOOPING aborts through an exception; every other action type clears
					// custom DB result sets by action name.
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

						// Nested branches pass false so that only the outer list decides on the
						// record delimiter.
						processFieldList(loop, condFields.getFieldList(), outerRelation, parentDepth, false, lsv );
						tf = "TRUE";
						// With large file optimisation on, loops in the branch not taken are
						// marked finished so their relations can be cleared.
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
					String delimStr = DataFormatter.getConstantValue(recordDelimiter, true);
					if(!delimStr.isEmpty() && (!(obj instanceof Field) || !delimStr.equals(((Field)obj).getValue())) ) {
						if(! dataAggregator.endsWith(delimStr)) {
							totalLoops--;
							addRecordDelim = true;
						}
					}
				}
			} // end of loop for fields

			if(isFieldGroup) {
				validateFieldsInFieldGroup(loop, fieldList, formattedSB);
			}
			
			// The closing delimiter is only counted and written for a non-empty list; a merge loop
			// is counted but gets no delimiter of its own.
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
			// Validation stops, stop-looping actions and debug stops are expected exits; every
			// other exception is logged with a stack trace and recorded as a processing error that
			// marks the session as failed.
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
				// A stop-looping action is rethrown so the caller ends the enclosing loop, rather
				// than being swallowed like the other cases.
				throw e;
			}
			else //validation error
			{
				// This branch is reached by validation stops and by messages containing
				// DEBUG_STOP; both only record a status message and the work item flag, and
				// processing of this list ends without an exception reaching the caller.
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
		if(obValidator != null) {		
			// The count passed is the number of records seen so far in the section this loop
			// belongs to.
			int count = sectionCounts[1];
            String section = "BODY";
            if(loop.isHeader) {
                count = sectionCounts[0];
                section = "HEADER";
            } else if(loop.isTrailer) {
                count = sectionCounts[2];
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
			// Runs whenever a validator is set, even when the field group produced no output.
			checkStopTranslatingOnError(loop);
		}
	}

	/**
	 * Walks nested loops and both branches of conditionals recursively, so every loop under a
	 * skipped branch is ended.
	 */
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

	/**
	 * Chooses how the value for a Field or Variable is read from the relation. The repetition
	 * index and field grouping decide between field group, repeating field and plain lookups.
	 * System record types, or a missing or empty index, always use a plain lookup.
	 */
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
			mapRepIndex = (String)attrs.get("MAP_REPETITION_INDEX");
			if("INTERNAL_ALL".equals(attrs.get("MAPNAME"))){
				mapName = "INTERNAL_ALL";
			}
			if(dataType.isHL7()){
				if(field.getParentLoop() instanceof FieldGroupLoop)
					isWithinGroup= true;
				else
					isRepeatingField = field.isRepeatingField();
				// A repeating parent group makes the field be resolved as a group component, even
				// when the field is not repeating itself.
				isGroupRepeating = (field.getParentLoop().getField() != null && field.getParentLoop().getField().isRepeatingField());
			}
		}else if(tempObject instanceof Field){
			field = (Field)tempObject;
			mapName = field.getMapName()==null?"":field.getMapName();
			recordType = field.getRecordType();
			// Variable collection records take their index from the collection, not the map
			// repetition index.
			mapRepIndex = recordType != null && recordType.equals("VARIABLE_COLLECTION") ?field.getVariableCollectionIndex():field.getMapRepetitionIndex();			
			if(field.getParentLoop() instanceof FieldGroupLoop)
				isWithinGroup= true;
			else
				isRepeatingField = field.isRepeatingField();

            isGroupRepeating = (field.getParentLoop().getField() != null && field.getParentLoop().getField().isRepeatingField());
		}
		String recordUidOrType = recordType;
		String mapUidOrName = mapName;
		if(!systemValues.contains(recordType) && mapRepIndex != null && mapRepIndex.length() > 0){
			if(mapName.equals("INTERNAL_ALL")){
				dataObject = preProcessFieldGroupRel(tempObject, outerRelation,lformatter, field, 	recordUidOrType, mapUidOrName, mapRepIndex, dataObject );
				// When no field group relation matches, the plain relation lookup is used as a
				// fallback.
				if(dataObject == null){
					dataObject = getDataObjectFromRelation(recordUidOrType,mapUidOrName,outerRelation,field, field.isMappedFromAttribute());
				}
			}
			else{
				if((isWithinGroup && !isRepeatingField) || isGroupRepeating){
					dataObject = preProcessFieldGroupComsRel(outerRelation,  recordUidOrType,  mapUidOrName,  mapRepIndex, dataObject, field);
				}else if(isRepeatingField){
					boolean isInboundRepeatingFG = false;
					// A field repeating on the outbound side is handled as a repeating field group
					// when the parsed inbound record of the same type is a repeating field group.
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
			// Record type counters use the map name as the key; TOTAL keeps the raw record type,
			// and names containing neither TOTAL nor CURRENT return null.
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

	private Object preProcessFieldRelation(Object tempObject, Relation outerRelation,DataFormatter lformatter, Field field, String recordUidOrType, String mapUidOrName, String mapRepIndex, Object dataObject  ) {
		// Overload that passes false as the final flag.
		return preProcessFieldRelation( tempObject, outerRelation, lformatter, field, recordUidOrType, mapUidOrName, mapRepIndex, dataObject, false);
	}

}
