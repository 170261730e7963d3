package com.norsalor.bridgegate;
import com.norsalor.bridgegate.aggregator.OutDataAggregator;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class OutboundLoopProcessor
{
    String relationDebugType     = "body";
    HashMap<String, Object> templateHeader = null;
    private StatusContainer      statusContainer = null;
    private OutDataAggregator    dataAggregator  = null;
    private WFSession            wfSession       = null;
    private DataFormatter        formatter       = null;
    private long                 loopCount       = 0;
    private long                 recordCount     = 0;
    private String               id              = "";
    private long                 totalLoops      = 0;
    private OutputTemplateXMLParser obfp           = null;
    private String                  wfItemId       = null;

    /** Check called workflows */
    public Object checkCalledWorkflows(WFSession theSession, Workflow excludeWorkflow, Field field, String mapName, boolean allowLegacyLookup)
    {
        // Now, check called workflows
        Object dataObject = null;
        // Searches the called workflows in two passes. The first takes only the workflow whose
        // name and group match the field's called workflow; the second falls back to any called
        // workflow, depth first. The first non-null value found wins.
        ArrayList<Workflow> wfList = theSession.getWorkflow().getAllCallWorkflows();
        Iterator<Workflow> itr = wfList.iterator();
        while (itr.hasNext())
        {
            Workflow wfItem = (Workflow) itr.next();
            // The exact-match pass runs only when the field names both a called workflow and its
            // group; otherwise only the fallback pass below can find a value.
            if (wfItem != null  && field.getCalledWorkFlow()!=null && field.getCalledWorkFlowGroup()!=null)
            {
                if (excludeWorkflow!=null)
                {
                    // Skips the workflow the caller has already searched, so its session is not
                    // checked a second time.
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
                            // Reassigning the parameter only changes which session the lookup
                            // below uses; the caller's session is untouched.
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
        // Fallback pass: a fresh iterator walks the same list again, now without the name and
        // group filter.
        itr = wfList.iterator();
        while (itr.hasNext())
        {
            Workflow wfItem = (Workflow) itr.next();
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
                        // Recurses into this workflow's own called workflows. No exclusion is
                        // passed, so each level searches all of its children.
                        dataObject = checkCalledWorkflows(theSession, null, field, mapName, allowLegacyLookup);
                    }
                    if (dataObject != null)
                    {
                        return dataObject;
                    }
                }
            }
        }
        // Null when no called workflow at any depth yields a value.
        return dataObject;
    }

    /**
     * Resolves a system map name to a value, checking the names below in order. Most values are
     * strings, but the date names give a Date and some lookups give whatever the session holds. A
     * name not listed here falls through to the session variables, then the workflow item
     * variables.
     */
    public Object getDataObjectFromSysData(String mapName, Relation outerRelation)
    {
        Object dataObject = null;
        // Each call takes the current time, so TODAY, TOMORROW and YESTERDAY shift by one day from
        // the moment of the call.
        Calendar c = Calendar.getInstance();
        if (mapName == "TODAY")
        {
            dataObject = c.getTime();
        }
        else if (mapName == "TOMORROW")
        {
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
            String inTemplateName = null;
            if (getTemplateHeader() != null)
            {
                // Takes the last dependency path and keeps only its file name, e.g.
                // "maps/in/order.xml," becomes "order.xml". Null when there is no header or the
                // entry is blank.
                String dependency = (String) GeneralUtil.safeCast(GeneralUtil.getStringOrNull(getTemplateHeader(), "DEPENDENCIES"), String.class).orNull();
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
            String outTemplateName = null;
            if (id != null && (!id.equals("")))
            {
                // The current template is found by this processor's id in the session's outbound
                // map. Null when the id is empty or not mapped.
                OutboundTemplate outTemplate = (OutboundTemplate) wfSession.getOutboundMap().get(id);
                if (outTemplate != null)
                {
                    outTemplateName = outTemplate.getTemplateFileName().trim();
                    if (outTemplateName.indexOf(".xml") != -1)
                    {
                        // Cuts at the last ".xml", e.g. " order.xml " becomes "order" and
                        // "a.xml.bak" becomes "a".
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
            // Two-step lookup: the item's variables give INBOUND_ID, and the inbound item's
            // variables then give FILENAME.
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
            // Builds account root, account name and group name joined by the platform separator,
            // e.g. root/acme/orders on Unix.
            dataObject = BridgeGateController.getInstance().getAccountRootDir()
                + File.separator + wfSession.getAccount().getAccountName()
                + File.separator + wfSession.getWorkflow().getWfGroup().getName();
        }
        else if (mapName == "GUID")
        {
            // A new random value on every call, so two references in one output differ.
            dataObject = UUID.randomUUID().toString();
        }
        else if (mapName == "IS_RUNNING_IN_WORKBENCH")
        {
            // Upper-cased, so this gives "TRUE" or "FALSE", unlike IS_REALTIME, which stays lower
            // case.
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

    /**
     * Writes one XML element that carries attributes. The order matters: the element is opened,
     * its attribute fields are appended, then it is closed, so every attribute lands on this
     * element.
     */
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
            // Root attributes are collected only once; clearing the flag keeps later passes from
            // adding more to the root.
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
        if (fields != null && fields.size() > 0)
        {
            // The local formatter turns each attribute value into its output text. Raw values are
            // still read with the processor's own formatter in preProcessDataObject and
            // processVariable.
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
                        // Debug break before the field is evaluated. The matching conditional
                        // break after writing also sees the formatted value.
                        if (wfSession.getTestingSession().shouldBreak(relationDebugType, field.structureIndex, field.getDescr(), field.getFieldType()))
                        {
                            wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
                        }
                    }
                    dataObject = preProcessDataObject(field, outerRelation, formatter);
                    // A missing value on a field marked to suppress its attribute skips the whole
                    // field, so no attribute, session variable or validation is produced.
                    if (dataObject == null && field.suppAttribForMissngFldIdent())
                    {
                        continue;  // skip completely to the next field
                    }
                    try
                    {
                        if (dataObject == null)
                        {
                            // Any other missing value is formatted as an empty string, so the
                            // steps below never see null.
                            dataObject = "";
                        }
                        String formattedString = lformatter.getData(dataObject, field);
                        if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate())
                        {
                            // A clone gets the value, so the debug view shows the output without
                            // changing the template field.
                            Field newTemp = (Field) field.clone();
                            newTemp.setValue(formattedString);
                            updateOutboundJSONWithData(newTemp);
                        }
                        String attribName = field.getAttribName();
                        // write the attribute unless it is empty and the field is to be omitted when missing
                        if (formattedString.length() != 0 || (!field.suppAttribForMissngFldIdent()))
                        {
                            dataAggregator.appendXMLAttribs(attribName, formattedString, isRoot);
                        }
                        // If this field needs to be set in session as a variable..
                        String putInSession = field.getWfSessionDataName();
                        if (putInSession != null && putInSession.length() > 0)
                        {
                            // put it in the session
                            if (putInSession != null && putInSession.length() > 0)
                            {
                                if (field.isFormatWFSessionData())
                                {
                                    // The item-scoped key is id-sequence-name, e.g.
                                    // "out1-3-PO_NUM", so each temp file keeps its own copy, while
                                    // the global variable holds only the latest value.
                                    wfSession.putSessionVar(wfItemId, id + "-" + getTempFileSequence() + "-" + putInSession, formattedString);
                                    wfSession.putGlobalSessVar(putInSession, formattedString);
                                }
                                else
                                {
                                    // Stores the raw value, not the formatted text, when the field
                                    // does not ask for formatted session data.
                                    wfSession.putSessionVar(wfItemId, id + "-" + getTempFileSequence() + "-" + putInSession, dataObject);
                                    wfSession.putGlobalSessVar(putInSession, dataObject);
                                }
                            }
                        }

                        // Fields inside a field-group loop are not validated here.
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
                    // Variables are tagged with the loop description as their record name before
                    // they are evaluated.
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
                    // The condition is bound to the current record number, session and processor
                    // before it is evaluated.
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
                    // tf records which branch ran, for the conditional debug break below.
                    String tf = "FALSE";
                    if (cond.evaluate(outerRelation, obfp.getCharsetName(), statusContainer))
                    {
                        processXMLAttribFieldList(condFields.getFieldList(), outerRelation, false, loop, null);
                        tf = "TRUE";
                    }
                    else
                    {
                        // The else list runs only when the condition is false and the list is not
                        // empty.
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
}
