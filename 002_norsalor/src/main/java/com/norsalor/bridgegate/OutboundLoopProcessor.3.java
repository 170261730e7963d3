package com.norsalor.bridgegate;
import com.norsalor.bridgegate.aggregator.OutDataAggregator;
import com.norsalor.bridgegate.datatypes.EDIDataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.sort.LoopSortValue;
import com.norsalor.bridgegate.sort.SortKey;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OutboundLoopProcessor {

		long clearRelCount = 0L;
		String loopType;		// string identifier for type of record looped over
		String fileType;
		IDataType dataType;
		
		String fieldDelimiter;
		String repeatFieldDelimiter;
		String subcompDelimiter;
		String compSeparator;
		String recordDelimiter;
		
		HashMap<String, Variable> masterVariableMap;
		HashMap<String, int[]> loopCounterMap = new HashMap<String, int[]>();

		private OutDataAggregator dataAggregator = null;
		
		private WFSession wfSession;
		private HashMap<String, CustomDBField> customDBResultSets = new HashMap<String, CustomDBField>(); // keep reference to open db result sets so they may be closed on exit
		private DataFormatter formatter = null;
		private long loopCount = 0L;
		private int currentFgLoopCount = -1;
		private long recordCount = 0L;
		 // EDI segment count starts at 2 for ST and SE segments
		private int segmentCount = 2;
		private int globalSegmentCount = 0;
		private boolean clearGlobalSegmentCount = true;
		private String id = "";
		private boolean removeTrailingFieldDelims = false;
		private boolean sendEachRelation = false;
		private OutputTemplateXMLParser obfp;
		private String wfItemId;
		private boolean allowDynamicFileNames = false;
		private IValidator obValidator;
		private long maxTimeForLoop =0L;
		private String maxTimeLoopName="";
		

    /**
     * clear Inner Relation
     */
	private  Relation clearRelation(Loop loop, boolean clearInnerRelation, long relationsItrCount, Relation firstInnerRelation, Relation prevInnerRelation) {

		if (clearInnerRelation && relationsItrCount > BridgeGateController.maxRelationsToKeepInOBLP) {
			// Tracing is throttled to every hundredth clear; for example, counts 0, 100 and 200
			// log.
			if (clearRelCount % 100L == 0 && Log.isDebug(this.getClass())) {
				Log.trace(getWfKey(), this.getClass(), "........Inside the block to clear Inner Relation ["+loop.toString(false)+"]["+(prevInnerRelation == null ? null : prevInnerRelation.getType())+"].." + clearRelCount);
			}
			// The first inner relation is never cleared, and XML output and templates flagged to
			// ignore clearing keep every relation map.
			if (prevInnerRelation != null && !obfp.isIgnoreClearInnerRelation() && !fileType.equals("XML") && (prevInnerRelation != firstInnerRelation)){
				clearRelCount++;
				if (clearRelCount % 100 == 0 && Log.isDebug(this.getClass())) {
					Log.trace(getWfKey(), this.getClass(), "........Clr prev in_Rel.."+loop.toString(false)+".." + clearRelCount);
				}
				// Setting the map to null releases the previous relation's data once more than
				// maxRelationsToKeepInOBLP relations have been iterated; the caller receives null
				// back so it does not reuse the cleared relation.
				prevInnerRelation.setRelationMap(null);
				prevInnerRelation=null;
			}
		}
		return prevInnerRelation;
	}

	private void setMaxTime(long time, Loop loop){
		if(time > maxTimeForLoop){
			maxTimeForLoop = time;
			maxTimeLoopName = loop.toString(false);
			Log.debug(this.getClass(), "Max Time For A Loop="+maxTimeForLoop+" "+maxTimeLoopName);
		}
	}

	private void startLoop(Loop loop) {
		dataAggregator.startLoop(loop);
		if(obValidator != null){
			obValidator.startLoop(loop, formatter);
		}
	}


	private void dataAggregatorSend(boolean isRoot, Loop loop) throws BridgeGateException {
		// With dynamic file names or per-relation sending, data is sent only from the root loop,
		// after the file name is set; nested loops do not send.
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
		if ("EDI" == dataType.getDataTypeString()) {
			String GSKey = null;
			int[] GSCount = null;
			
			// If several keys start with "GS", only the last one seen in HashMap iteration order
			// is kept and restored; the others are cleared.
			for(String key : loopCounterMap.keySet()) {
				if(key.startsWith("GS")) {
					GSKey = key;
					GSCount = loopCounterMap.get(key);
				}
			}

			// Clearing also sets loopCount to 0, so after a GE loop only the saved GS counter
			// survives.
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

  public void processFieldGroupLoop(Relation outerRelation, FieldGroupLoop loop) throws BridgeGateException {
    ArrayList<Loop> fieldList   = loop.getFieldList();
    RelationIterator relationItr = null;
    Relation innerRelation = null;
    String loopElementName = loop.getElementName();
    ArrayList<Loop> loopAttribs = loop.getXMLAttributeList();

    loopType = loop.getType();

    if (loopType != null && loopType.length() == 0)
        loopType = null;

    //Get Record list of the loop only when the loop's source type is RELATION
    if (loopType != null && loop.getSourceType() == "RELATION")
      relationItr = outerRelation.getRelationIterator(loopType, loop.getParentString(), !loop.isResetLoop() );

    //If loop for the Record not found. Create a new RecordList
    if(loopType != null && relationItr == null && !loop.isSingle()){
      Log.debug(getWfKey(), this.getClass(), "RecordList not found in the relation. RecordType ="+loopType);
    }
        
    //A loop over a VARIABLE_LIST is only logged here
    if ("VARIABLE_LIST".equals(loopType)) {
      Log.debug(getWfKey(), this.getClass(), "In processloop for VariableList");
    }
    //Loop without a record type: process its fields once against the outer relation
    else if (loopType == null && !loop.isSingle()) {
      // A loop without a record type runs its fields once against the outer relation, and
      // currentFgLoopCount is returned to -1 afterwards.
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
          currentFgLoopCount++;
          Object tempObj = fieldList.get(0);
          if (tempObj instanceof Loop) {
            //There is a nested loop to process: process the loop
            Loop innerLoop = (Loop) tempObj;
            // The inbound record count and the output record count are handed to the formatter
            // before the nested loop runs, so fields inside it can use them.
            formatter.setInRecordCnt((String) getDataObjectFromRelation("SYSTEM_DATA", "IN_RECORD_COUNT", new Relation(), null, false));
            formatter.setOutRecordCnt(recordCount);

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
        // closeLoop runs even when processing throws, so the loop state on the aggregator stays
        // balanced.
        closeLoop(loop);
      }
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
          // The counter is incremented before the error filter, so relations skipped for having no
          // matching error still consume a count.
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
            // Depth is read again after the XML attribute fields, because processing them can
            // change the aggregator depth.
            parentDepth = dataAggregator.getLoopDepth() - 1;
            if(loop.getField() != null) {
              loopFieldProcessed = true;
              processField(loop.getField(), innerRelation, formatter, true, loop);
              }
            boolean addRec = loop.getUseAutoRecordDelimiter();

            processFieldList(loop, fieldList, innerRelation, parentDepth, addRec,null, true);
            // The loop is closed when it has no loop field or once its field has been processed in
            // this or an earlier instance.
            if(loop.getField() == null || loopFieldProcessed){
              dataAggregatorCloseLoop(dataAggregator, loop, loop.getElementName(), null);
            }
            if(loop.isFieldProcessed())
              loop.setFieldProcessed(false);
          }finally {
            closeLoop(loop);
            // Delimiter cleanup runs in finally, after each instance, so each repetition ends with
            // the correct separators even on failure.
            addRepDelimAndStripEmtpyDelim(loop);
          }
        }
        // After all HL7 relations are done, counters of nested field group loops and of this loop
        // are reset so the next outer instance starts again.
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
        currentFgLoopCount = -1;
      }
      //There is no record list for the current loop
      //Don't process if current loop is set to iterate on error and relation does not have error
      else if (loop.getErrorTypeList().size() == 0 || outerRelation == null || outerRelation.containsError(loop.getErrorTypeList())) {
        /* Get the IRelation from the source specified in the Format Definition and iterate over it.
         * Without a source the loop is processed once. */
        IRelation iRelation = getIRelationFromSource(loop, outerRelation);
        // With no source the body runs exactly once; with a source it runs only if the source
        // reports at least one value.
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
                  // For EDI data the loop field is not processed here, but loopFieldProcessed is
                  // still set, so the loop is closed below.
                  if(!(dataType instanceof EDIDataType)){
            		  processField(loop.getField(), outerRelation, formatter, true, loop);
                  }
              }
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

    // After all instances, a component loop's trailing repeat and component separators are
    // stripped and a field delimiter ends the field; a subcomponent loop ends with a component
    // separator instead.
    if (loop.getComponentType() != null){
      if (loop.getComponentType().equals("COMPONENT") && compSeparator != null){
        // When empty repetition separators are suppressed, every trailing repeat delimiter is
        // removed; otherwise only one is removed.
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
		if (loop.getComponentType() != null){
			if (loop.getComponentType().equals("COMPONENT") && compSeparator != null){
				// Empty trailing components are stripped before the repeat delimiter is appended,
				// so the next repetition starts cleanly.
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
		// Replacing an entry closes the earlier result set first, so it is not left open without a
		// reference.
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
		if(child == null){
			return;
		}
		// Matches are gathered first and removed afterwards, because removing from the map while
		// iterating its values would fail.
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
					// Fields with an empty outbound parent string are always kept; others are
					// removed when parentName does not begin with their parent string.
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
				// Removal is by the field's name, so this assumes the map key equals getName().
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

	private IRelation getIRelationFromSource(Loop loop, Relation outerRelation) throws BridgeGateException 
	{
		String src = loop.getLoopSourceName();
		String type = loop.getType();
		IRelation retIRel = null;
		
		if ("VARIABLE_COLLECTION".equals(type)) {
			VariableCollection variable = (VariableCollection) masterVariableMap.get(src);
			if (variable != null) {
				// The collection is reset to its first element so each use of the loop starts from
				// the beginning.
				variable.setIndex("FIRST");
				retIRel = variable;
			}			
		}
		else if ("CUSTOM_DB_FIELD".equals(type)) {
			// This returns null when no result set is registered under the name, and the loop then
			// runs once without a source.
			CustomDBField cdb = customDBResultSets.get(src);
			retIRel = cdb;
		}

		//Using a sourceType of RECORD_LOOP_CONTROL to loop a specific integer amount.
		else if ("RECORD_LOOP_CONTROL".equals(type)) {
			// If the value resolves to null, the control is built from an empty string.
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
	
	private void fillSortValues(LoopSortValue lsv, Relation rel) 
	{	
		ArrayList<?> keyList = lsv.getKeyList();
		SortKey key     = null;
		Object value   = null;
		for (int i = 0; i < keyList.size(); i++) {
			key   = (SortKey) keyList.get(i);
			Object obj = rel.getDataObjectPatient(key.getRecordType(), key.getMapName(), false, false, null);
			// NullObject markers are stored as null so the sort values treat them as missing.
			if (obj instanceof NullObject) obj = null;
			value = obj;
			lsv.getValueList().add(value);
		}
	}

	private void incrementLoopCounter(String loopDesc){
		// The single-element array is a mutable counter, so later increments need no further put;
		// the first call stores 1.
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

	public String getLoopCountAsString(String loopDesc) {
	    String retVal = "0";
	    int[] count = loopCounterMap.get(loopDesc);
	    if (count != null) {
	      retVal = String.valueOf(count[0]);
	    }
	    return retVal;
	  }

	private void addRecordDelimiter(Loop loop) {
		// Pending output is flushed before the trailing delimiters are changed.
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
			// When trailing field delimiters are removed, all of them go; otherwise only one is
			// removed.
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
			    // Delimiters are converted through getConstantValue so named constants match the
			    // characters actually written.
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
			// A second copy is keyed by id and temp file sequence, so each output file keeps its
			// own record count.
			wfSession.putSessionVar(wfItemId, id  + "-" + getTempFileSequence() + "-OUT_RECORD_COUNT",  
			""+recordCount);

		}
	}

	private void processFieldList(Loop loop, ArrayList<Loop> fieldList, Relation outerRelation, int parentDepth, boolean addRecDelim, LoopSortValue lsv) throws BridgeGateException {
		processFieldList(loop, fieldList, outerRelation, parentDepth, addRecDelim, lsv, false);
	}	  
}
