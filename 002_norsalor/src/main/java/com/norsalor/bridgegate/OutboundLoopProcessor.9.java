package com.norsalor.bridgegate;
import com.norsalor.bridgegate.aggregator.OutDataAggregator;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.EDIDataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.datatypes.JSONDataType;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.db.TrackingReportsPersister;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OutboundLoopProcessor {

    String fileType;

    IDataType dataType;

    String relationDebugType = "body";

    
    String fieldDelimiter;

    String repeatFieldDelimiter;

    String subcompDelimiter;
    String compSeparator;

    String recordDelimiter;

    HashMap<String, Object> templateHeader;
      HashMap<String, Variable> masterVariableMap;

    HashMap<?,?> substituteMap;

    Relation relation;
    private StatusContainer statusContainer = null;
    public HashMap fieldTypeMap = null;

    private OutDataAggregator dataAggregator = null;

    private WFSession wfSession;
    private  HashMap<String, Object> pluginDataMap = new HashMap<>();
    private DataFormatter formatter = null;
    private long loopCount = 0;

    private int currentFieldLoopCount = -1;
    private boolean sendEachRelation = false;

    private OutputTemplateXMLParser obfp;
    private String wfItemId;
    public int loopDepth ;


    public void processTrackingReportItem(Object obj, Relation outerRelation) {
        TrackingReportItem tri = (TrackingReportItem) obj;
        tri.setWfSession(wfSession);
        tri.setOutboundLoopProcessor(this);
        // Breaks before any field is resolved; the matching conditional break at the end fires
        // after processing.
        if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate() && wfSession.getTestingSession().shouldBreak(relationDebugType, tri.structureIndex, tri.getDescr(), tri.getAction())) {
            wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST" );
        }
        // Starts as (false, "init") so that, when no account is set, the status step below still
        // runs and reports "init" as SQL text.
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
                    // The == test compares references, so it only matches when getFieldType
                    // returns the same interned "CONSTANT" literal; a CONSTANT field with no
                    // relation data is written as an empty value rather than skipped.
                    if ("CONSTANT" == field.getFieldType() && dataObject == null) {
                        dataObject = "";
                    }
                    // The clone is taken before the value is set, then both the template field and
                    // the clone receive the formatted value, so the persisted list never shares
                    // Field objects with the template.
                    TrackingReportField trfClone = trf.clone();
                    if (dataObject != null) {
                        value = dataObject.toString();
                        // Empty strings bypass the formatter and are stored as-is; the formatter
                        // is created lazily here on first non-empty value and reused for the rest
                        // of this processor's life.
                        if (value != null && value.length() > 0) {
                            if (this.formatter == null) {
                                this.formatter = new DataFormatter(this.obfp, this.templateHeader, this.statusContainer, this.wfSession);
                            }
                            value = this.formatter.getData(dataObject, field);
                        }
                        if (value != null) {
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
            // Runs whenever the field list was non-empty, even if nothing was saved because the
            // session had no account.
            if (result != null) {
                if (Boolean.parseBoolean(String.valueOf(result.getFirst()))) {
                    // tracking done.
                }
                // The persister's second result is a "~"-separated string; "TESTING~sql" yields a
                // testing notice plus the SQL, any other first token is reported as executed SQL.
                String[] splits = result.getSecond() != null ? String.valueOf(result.getSecond()).split("~") : null;
                if (splits != null && splits.length > 0) {
                    if ("TESTING".equalsIgnoreCase(splits[0])) {
                        // The generic testing notice is added once per status container, while the
                        // SQL detail is appended for every item.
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
        // In debug translate mode the item's data is copied into the outbound JSON before the
        // conditional breakpoint is checked, so the debugger sees the values just written.
        if (this.wfSession.getTestingSession() != null && this.wfSession.getTestingSession().isDebugTranslate()) {
            // Update the JSON map with any data that may have been set in the tracking report item
            updateOutboundJSONWithData(tri);
            if (wfSession.getTestingSession().shouldCondBreak(relationDebugType, tri.structureIndex, tri.getDescr(), tri.getAction(), "")) {
                wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST" );
            }
        }

    }


    @Deprecated
    public void processCustomDBField(Loop loop, Object obj, Relation outerRelation) {
        // The loop's header flag is copied only onto CustomDBField instances; any other object is
        // passed on unchanged and the cast in the overload below then throws.
        if (obj != null && (obj instanceof CustomDBField)) {
            ((CustomDBField)obj).setHeader(loop.isHeader);
        }
        processCustomDBField(obj, outerRelation);
    }	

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
            // PROPERTY and CONSTANT arguments are passed with their template value unformatted;
            // all other field types are resolved from the relation and formatted.
            if ("PROPERTY".equals(plgFieldType) || "CONSTANT".equals(plgFieldType)) {
                String propName = pluginField.getArgName() ;
                String propValue = pluginField.getValue() ;
                pluginInArgMap.put(propName, propValue);
            } else {
                pluginField.getMapName();
                String plgArgName = pluginField.getArgName();                
                Field tempField = (Field) pluginField.clone();
                // Relies on this.formatter having been created earlier; if no formatter exists yet
                // this call fails with a NullPointerException.
                Object tempObj =preProcessDataObject(tempField, outerRelation, formatter) ;
                // Quoting is disabled on the clone only, so values handed to the database call are
                // not wrapped in quotes while the template field keeps its setting.
                tempField.setQuoteData(false);
                tempObj = formatter.getData(tempObj, tempField);	
                pluginInArgMap.put(plgArgName, tempObj);
            } 

        }

        // A failed execute is logged and recorded as a translation error but does not stop
        // processing; outbound arguments are still copied below from whatever the field holds.
        try {
            dbfield.execute(pluginInArgMap, this.wfItemId);
            addCustomDBResultSets(dbfield.getName(), dbfield);
        } catch (Exception exception) {
            Log.debug(this.getClass(), "Exception thrown: process Custom DB Field Execute"
                    + exception.getMessage());
            // Any execution failure also clears the session's test database access flag.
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

        // Only names listed in the outbound field list are copied; a listed name missing from the
        // result map is stored as null in pluginDataMap.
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
                // Unlike the database path, quoting is left as the field defines it.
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
        // Every outbound argument is copied first, then listed names are copied again, so unlisted
        // plugin outputs also become visible and listed ones missing from the map become null.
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
        ArrayList fieldList =loop.getFieldList();
        for (int x = 0; x < fieldList.size(); x++) {
            Object obj = fieldList.get(x);
            if (obj instanceof Loop) {
                processStaticResponse((Loop) obj);
            } else if (obj instanceof Field) {
                Field tempField = (Field) obj;
                // A fresh formatter is built per field so static output does not share record
                // counters or state with this.formatter.
                DataFormatter lformatter = new DataFormatter(obfp, templateHeader, statusContainer,
                        wfSession);
                String recordType = tempField.getRecordType();
                lformatter.setDefaultFieldType((String) templateHeader.get("DEFAULT_FIELDTYPE"));
                String fieldType = tempField.getFieldType();
                String elementName = tempField.getElementName();
                String mapName = tempField.getMapName();
                // Reference comparison again; only the interned "CONSTANT" literal matches.
                if (fieldType == "CONSTANT") {
                    String constValue = tempField.getValue();
                    // A record break first strips trailing subcomponent delimiters and one
                    // trailing field delimiter, so the record does not end in empty components
                    // before the break is written.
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
                    Object dobj = getDataObjectFromRelation(recordType, mapName,
                            new Relation(), tempField, tempField.isAttribute());
                    dataAggregator.append(lformatter.getData(dobj , tempField));
                }
            }
        }
    }


    public void setDataAggregator(OutDataAggregator newDataAggregator) {
        this.dataAggregator = newDataAggregator;	
        // obfp must already be set, since its current value is pushed into the new aggregator;
        // setting obfp later does not reach it.
        dataAggregator.setObfp(obfp);
    }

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

    public void setTemplateHeader(HashMap templateHeader) {
        this.templateHeader = templateHeader;
        this.substituteMap = (HashMap)templateHeader.get("SUBSTITUTEMAP");
        this.fieldTypeMap = (HashMap) this.templateHeader.get("FIELDTYPE");
        this.fileType = (String) templateHeader.get("FILETYPE");
        // The data type from FILETYPE is applied only when none is set yet, so a later header
        // never replaces an earlier data type.
        IDataType newDataType = DataType.getDataType(fileType);
        if (dataType == null)
        {	
            dataType = newDataType;
        }
        String prt = (String) templateHeader.get("PROCESS_RECORD_REAL_TIME");
        boolean processRcdRealTime =  Boolean.parseBoolean(prt) ;  

        dataType.setProcessRecordRealTime(processRcdRealTime);
        // Real-time record processing forces per-relation sending off.
        if (dataType.processRecordRealTime()) {
            setSendEachRelation(false);
        }
        // Missing delimiters become empty strings so later appends and trailing-character removal
        // never see null; the literal "CRLF" is turned into "\r\n".
        this.fieldDelimiter = (String)this.templateHeader.get("DELIMITER");
        if(this.fieldDelimiter == null)
        {
            this.fieldDelimiter="";
        }
        //Always convert CRLF to a regular CRLF character
        if ("CRLF".equals(this.fieldDelimiter))  {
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
        // Applying a header resets the nesting depth to zero.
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

    public void resetRecordNumbers() {
        // Record numbering restarts at zero only if a formatter exists; otherwise it starts at its
        // default when first created.
        if (this.formatter != null) {
            this.formatter.setOutRecordCnt(0L);
        }
    }

    public void processField(Field tempField, Relation outerRelation, DataFormatter lformatter,
                             boolean isLoopField, Loop loop) throws BridgeGateException {
        processField(tempField, outerRelation, lformatter, isLoopField, loop, false);
    }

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
            // When the record type is neither already part of the parent path nor the map name, a
            // clone extends the parent path with a U+001E separator and the record type, leaving
            // the template field unchanged.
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
                currentFieldLoopCount = 0;
                try {
                    while (relationItr.hasNext()) {
                        Relation innerRelation = relationItr.next();
                        try {
                            // Repetition numbers in errors are 1-based: the first repetition is
                            // reported as 1 while the counter is 0.
                            if (tempField.isRepeatingField()) {
                                tempField.setErrRep( currentFieldLoopCount +1);
                            }
                            processFieldDet(tempField, innerRelation, lformatter,
                                    isLoopField, loop, recordType, elementName, fieldType,
                                    putInSession, mapName, dataObject,
                                    !relationItr.hasNext());

                        } catch (Throwable e) {
                            // The counter advances even on failure; inside a field group loop or
                            // for a non-repeating field the error is swallowed and the loop stops,
                            // otherwise it is rethrown.
                            currentFieldLoopCount++;

                            if (tempField.getParentLoop() instanceof FieldGroupLoop
                                    || !tempField.isRepeatingField()) {
                                break;
                            }
                            throw e;
                        }
                        currentFieldLoopCount++;

                        // Inside a field group loop only the first relation is emitted for this
                        // field.
                        if (tempField.getParentLoop() instanceof FieldGroupLoop
                                || !tempField.isRepeatingField()) {
                            break;
                        }
                    }

                }
                finally {
                    currentFieldLoopCount = -1;
                    tempField.setErrRep( 0);
                    tempField.getParentLoop().getRepeatedFieldValuesByUID(tempField.getName()).clear();


                }

            } else {
                // With no data, JSON, EDI and HL7 still run the detail step against the outer
                // relation using the unmodified field; other formats only write the delimiters for
                // an empty field.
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
        // Delegates with isLastField false.
        processFieldDet(tempField, outerRelation, lformatter, isLoopField, loop, recordType, elementName, fieldType, putInSession, mapName, dataObject, isLastOrNonRepeatingLoop, false);
    }

}
