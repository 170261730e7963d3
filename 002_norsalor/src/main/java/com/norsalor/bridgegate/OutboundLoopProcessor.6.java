package com.norsalor.bridgegate;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.TradingPartnerInfo;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.ElseItemList;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutboundLoopProcessor
{
    private StatusContainer statusContainer = null;
    HashMap<String, Variable> masterVariableMap;

    private WFSession wfSession = null;
    private HashMap<String, Object> pluginDataMap = new HashMap<String, Object>();

    private long recordCount = 0;
    private int segmentCount = 2;
    private int globalSegmentCount = 0;

    private String id = "";
    String recordDelimiter;
    String compSeparator;

    private TradingPartnerInfo tpi = new TradingPartnerInfo();

    private String wfItemId;

    /**
     * Falls back to "ALPHA" when the parent record has no field for this map name or the field has
     * no type.
     */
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

    /**
     * Rebuilds a repeated value from relation keys of the form "name-N", where N is a 1-based
     * position. Keys with no "-" or a non-numeric last part are skipped. Every part but the first
     * is prefixed with compSeparator. For example, with ":" as the separator, "ADDR-1"="A" and
     * "ADDR-2"="B" give ["A", ":B"], so joining the list yields "A:B".
     */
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
                // The list is indexed by position rather than key order, so the parts land in the
                // right place whatever order keys() returns them in.
                CollectionUtil.set(values, index - 1, data);
            }
        }
        return values;
    }

    /**
     * The data object is always prepared first. When the repetition index is ALL_AS_MULTIPLE, the
     * variable is not processed here at all.
     */
    public void preProcessVariable(Variable tempVariable, Relation outerRelation, DataFormatter lformatter)
    {
        preProcessDataObject(tempVariable, outerRelation, lformatter);

        if (!"ALL_AS_MULTIPLE".equals(tempVariable.getFieldMap().get("MAP_REPETITION_INDEX")))
        {
            processVariable(tempVariable, outerRelation, lformatter);
        }
    }

    /**
     * Returns true only for a collection whose action is RESET. The caller then stops, so a reset
     * never also takes in data.
     */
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
        // Variable input is taken unpadded. Quoting is kept only for CONCATENATE and SET, where
        // the quoted text becomes part of the stored value.
        field.setPadNumericData(false);

        // Only concatenation and set keep quoted data
        if ((!"CONCATENATE".equals(variable.getAction())) && !"SET".equals(variable.getAction()))
        {
            field.setQuoteData(false);
        }
        // The inbound record count comes from system data and the outbound count from this
        // processor, so the formatter can resolve count-based fields.
        Object obOutRcCnt = getDataObjectFromRelation("SYSTEM_DATA", "IN_RECORD_COUNT", new Relation(), null);
        lformatter.setInRecordCnt((String) obOutRcCnt);
        lformatter.setOutRecordCnt(recordCount);

        field.setOutboundRecordName(tempVariable.getRecordName());
        field.setDescr(varName + " " + tempVariable.toString());
        field.setIsVariable(true);
        String dataString = lformatter.getData(dataObject, field);

        try
        {
            // A date value also sets the calendar variable, except for DATE_DIFF, which takes its
            // dates through process().
            if (dataObject instanceof Date && !"DATE_DIFF".equals(variable.getAction()))
            {
                variable.setCalVar((Date) dataObject);
            }

            // A field with a pattern yields formatted text, so the variable returns ALPHA rather
            // than its numeric or date type.
            if (field.getPattern() != null && field.getPattern().length() > 0)
            {
                variable.setReturnValueType("ALPHA");
            }

            variable.process(dataString, dataObject, statusContainer, field);

            // The value is stored twice: per outbound and temp file sequence, and globally under
            // the plain name. The global copy is overwritten by each later outbound.
            if (putInSession != null && putInSession.length() > 0)
            {
                wfSession.putSessionVar(wfItemId, id + "-" + getTempFileSequence() + "-" + putInSession, variable.getValue());
                wfSession.putGlobalSessVar(putInSession, variable.getValue());
            }

            // Intermediate values are recorded only in a debug-translate testing session.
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

    /**
     * The first use of a name creates the variable and caches it in masterVariableMap. Later uses
     * reuse that instance, so values accumulate across records. Each call refreshes it from the
     * template.
     */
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

    public Object getDataObjectFromRelation(String fldRecType, String mapName, Relation outerRelation, Field field)
    {
        return getDataObjectFromRelation(fldRecType, mapName, outerRelation, field, false);
    }

    public Object getDataObjectFromRelation(String fldRecType, String mapName, Relation outerRelation, Field field, boolean isFromXMLAttribute)
    {
        Object dataObject = null;

        // BOX_RESULTS and any case of RESULTS are read under the single name "RESULTS".
        if ("BOX_RESULTS".equals(mapName) || "RESULTS".equalsIgnoreCase(mapName))
            mapName = "RESULTS";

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
                variable.setReturnValueType(field.getFieldType());
                String fldIndex = field.getIndex();
                try
                {
                    // An index containing "%" is expanded from session variables first. If
                    // expansion fails, the unexpanded index is used.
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

            // The workflow-scoped value takes precedence, and the global value is read only when
            // none is found.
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
                    // The error flags are returned as the text "TRUE" or "FALSE".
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
                        tempFileSeq = getTempFileSequence();
                    }

                    Map<?, ?> tempMap = wfSession.getSessionVarMap(wfItemId);
                    // Session variables are keyed "outboundId-tempFileSeq-varName", the same shape
                    // processVariableDataObject writes with putSessionVar.
                    dataObject = tempMap.get(outboundId + "-" + tempFileSeq + "-" + varName);

                    // If the current sequence has no entry, the value written under the previous
                    // sequence is used instead. For example, with sequence "3" the key with "2" is
                    // tried. tempFileSeq must be numeric here, or Integer.valueOf throws.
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
                        int start = mapName.indexOf(",", 13);
                        varName = mapName.substring(start + 1);
                    }
                    else
                    {
                        int start = mapName.indexOf(",", 12);
                        int end = mapName.indexOf("%", 12);
                        varName = mapName.substring(start + 1, end);
                    }

                    // The name is trimmed, so spaces around it in the mapping do not change the
                    // lookup.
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
                                // Only the first temp file registered for the outbound is read.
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
                                DataStream ds = null;
                                IWorkflowItem wfi = wfSession.getWfItemById(field.getWfItemId());
                                if (wfi instanceof GetData)
                                {
                                    ds = (DataStream) wfSession.getInboundDataStreamMap().get(((GetData) wfi).getId());
                                }
                                else if( wfi instanceof SendData )
                                {
                                    ds = (DataStream) wfSession.getOutboundDataStreamMap().get(((SendData) wfi).getId());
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
                                    ds = (DataStream) wfSession.getInboundDataStreamMap().get(((GetData) wfi).getId());
                                }
                                else if( wfi instanceof SendData )  //We assume there is only one outbound map
                                {
                                    Map obDsMap = GeneralUtil.getDSMapFromWFItem(wfi, getWfSession());
                                    ds = (DataStream) obDsMap.get(((SendData) wfi).getId());
                                }

                                String dsString = null;
                                if( ds != null )
                                {
                                    // Unlike DATA_STREAM, the text here is capped at the
                                    // controller's configured maximum size.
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
                        // Without a workflow item id, the item's own session map is read under the
                        // bare map name.
                        dataObject = wfSession.getSessionVarMap(field.getWfItemId()).get(mapName);
                    }

                    // The fallbacks below are tried in order, and each runs only while nothing has
                    // been found. They go from the current outbound and temp file sequence, to the
                    // item-level variable, to the last outbound, to session-only variables, and
                    // finally to any session key ending in the map name. Reordering them changes
                    // which value wins when several exist.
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
                        
                        // The loose ends-with match is used only when the field names no outbound
                        // known to the session, so that a named outbound is not resolved from some
                        // other outbound's variable.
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
            // Trading partner keys come from this processor's partner info. Account keys come from
            // the session account, and either stays null when absent.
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
            IWorkflowItem item = wfSession.getWorkflow().getWfItemById(mapName);
            // This returns "true" or "false" directly, bypassing the NullObject conversion below.
            // An unknown item id falls through and yields null.
            if( item != null )
                return "" + item.isComplete();
        }
        else if (mapName == "INTERNAL_TOTAL_RECTYPE_COUNT")
        {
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
            // The exact name is tried first, then its upper-case form, so plugins that store keys
            // in upper case still match.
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

        // A NullObject marker from a lookup becomes a plain null, so callers only ever need to
        // test for null.
        if (dataObject instanceof NullObject)
        {
            dataObject = null;
        }
        return dataObject;
    }

    /**
     * Legacy lookup is allowed when the field has no workflow item. It is also allowed when the
     * item in the called workflow is an ItemList or ElseItemList. Any exception while resolving
     * the workflow leaves it false.
     */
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

                // The workflow is located by the called account, group and workflow name stored on
                // the field. If it is not found, the result stays false.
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
}
