/*
 * A workflow step that, when its conditions hold, sends the session's collected errors to an
 * outbound target and then clears error state in the session. execute looks up an OutboundTemplate
 * in the session's error handler map by outboundId and gets an adapter for it, which may be
 * replaced by a synchronous adapter shared with a GetData step. It then parses the session's error
 * relation into an output file and hands the send to a new SendData, copying back its status,
 * messages, file list and transfer info. After the send, resetConditionVariables clears the error
 * categories in the session unless all errors are to be kept. Settings come in through setAttribs
 * and go back out through getTemplateAttribs as "TRUE"/"FALSE" strings.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.DataWriteManager;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutputTemplateXMLParser;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.adapter.BridgeGateWebServiceAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.adapter.SynchronousResponseAdapter;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class represents a step in the workflow which can send error messages to
 * a processing system.
 */
public class ErrorHandler extends WorkflowItem {
    private static final long serialVersionUID = 1L;

    /**
     * Key into the session's error handler map for the template to send; also the outbound id
     * given to SendData objects built by getSendData(OutboundTemplate).
     */
    private String outboundId;
    private String outboundName;
    /**
     * Set from SendData.performedAction() after a send, or true when there is nothing to send;
     * performedAction() returns it.
     */
    private boolean dataSent = false;
    /**
     * The whole map last passed to setAttribs, handed on to every SendData this step builds.
     */
    private HashMap attribs = new HashMap(1);
    /**
     * Copied onto the session at the start of every execute, whether or not anything is sent.
     */
    private boolean stopWorkflow = false;
    private boolean disableErrorHandler = false;
    /**
     * When true, execute skips resetConditionVariables, and the same flag is passed when the
     * session builds the error relation.
     */
    private boolean retainAllErrors = false;
    /**
     * Chooses the selective branch of resetConditionVariables, which clears only the error
     * categories the conditions refer to.
     */
    private boolean retainUnreportedErrors = false;
    private boolean overrideWorkflowStatus = false;
    private String workflowStatusForOverride = null;

    /**
     * Only reachable through its getter and setter; execute uses the template from the session's
     * error handler map instead.
     */
    private OutboundTemplate outboundTemplate;
    /**
     * Replaced by a new SendData on each execute that reaches the send; the catch block reads its
     * messages.
     */
    private SendData sendData;

    /**
     * Action and type are both fixed to ERROR_HANDLER.
     */
    public ErrorHandler() {
        setAction("ERROR_HANDLER");
        setType("ERROR_HANDLER");
    }

    /**
     * A handler with no conditions never runs, even when the inherited check passes, and a message
     * saying so is put at the front of the session's temp message. Example: super returns true and
     * conditionList is empty, so the result is false and only the no-condition message is
     * inserted; with one or more conditions the "returned true" message is inserted instead.
     */
    public boolean evaluateConditions(WFSession wfSess) {
        boolean processThis = super.evaluateConditions(wfSess);
        if (processThis) {
            // Inserting at index 0 puts the newest message before any earlier text.
            if (conditionList.size() == 0) {
                processThis = false;
                wfSess.getTempMessage().insert(
                        0,
                        LocalizedText.encodeKey("NO_COND_FOR_ERRORHANDLER_")
                                + " " + getName() + " ");
            }
        }
        if (processThis) {
            wfSess.getTempMessage().insert(
                    0,
                    LocalizedText.encodeKey("COND_RET_TRUE_FOR_") + " "
                            + getName() + " ");
        }

        return processThis;
    }

    public String getNameAndType() {
        return LocalizedText.getLocalizedString("ERROR_HANDLER") + ": "
                + getName();
    }

    // /////////////////////////////////////
    // Logical Methods
    // /////////////////////////////////////

    public WFSession execute(WFSession wfSession) {
        // Marked executed and processing before any lookup, so a run that fails still counts as
        // executed.
        setExecuted(true);
        setStatus(STATUS_PROCESSING);
        // get outboundTemplate
        OutboundTemplate ot = (OutboundTemplate) wfSession.getErrorHandlerMap()
                .get(outboundId);
        // A null template, meaning no error template is registered for outboundId, leaves the
        // parser null; canProcess then fails and the step reports success with nothing sent.
        OutputTemplateXMLParser otfp = null;
        if (ot != null) {
            otfp = new OutputTemplateXMLParser(getId(), ot, null, wfSession,
                    false);
        }
        if (otfp != null) {
            otfp.setOutboundId(getId());
        }
        this.wfSession = wfSession;
        if (otfp != null) {
            otfp.setWfSession(wfSession);
            otfp.setStatic(true);
        }
        // The stop flag reaches the session before any check, so it applies even when sending
        // fails or is skipped.
        wfSession.setStopWorkflow(stopWorkflow);
        IAdapter adapter = null;
        String syncGetDataID = "";
        try {
            if (ot != null && otfp != null) {
                otfp.setRelationSequence(1);
                try {
                    // A failure to build the adapter is logged at debug level and rethrown, so
                    // this item reports an error and session errors are kept.
                    adapter = ot.getAdapter(wfSession, getId());
                } catch (BridgeGateException bge) {
                    Log.debug(getClass(), " execute() " + bge.getMessage());
                    throw bge;
                }
            }
            // Sending needs an adapter, a template, a parser and non-empty TEMPLATE and
            // TEMPLATE_LOCATION attributes; if any is missing, the else branch marks the step
            // successful and dataSent true.
            if (canProcess(ot, otfp, adapter)) {
                // For a synchronous adapter whose attributes name a SYNC_GET_DATA_ID, the adapter
                // already stored in the session under that id is reused. If none is stored, the
                // adapter of the GetData step with that id is used, but only when that step's
                // ADAPTER_TYPE is BridgeGateHTTP. Either replacement is set back on the template.
                if (adapter instanceof SynchronousResponseAdapter) {
                    if (adapter.getAdapterAttributeMap().containsKey(
                            "SYNC_GET_DATA_ID")) {
                        syncGetDataID = (String) adapter
                                .getAdapterAttributeMap().get(
                                        "SYNC_GET_DATA_ID");
                        if (syncGetDataID != null) {
                            if (wfSession.getSyncAdapterMap().containsKey(
                                    syncGetDataID)) {
                                adapter = wfSession
                                        .getSyncAdapterMap().get(syncGetDataID);
                                ot.setAdapter(adapter);
                            } else {

                                Workflow wf = this.wfSession.getWorkflow();
                                IWorkflowItem iwfItem = wf
                                        .getWfItemById(syncGetDataID);
                                if (iwfItem instanceof GetData) {
                                    GetData gd = (GetData) iwfItem;
                                    if (gd.getAdapterAttribMap().containsKey(
                                            "ADAPTER_TYPE")
                                            && gd.getAdapterAttribMap()
                                                    .get("ADAPTER_TYPE")
                                                    .equals("BridgeGateHTTP")) {
                                        adapter = gd.getAdapter(wfSession);
                                        ot.setAdapter(adapter);

                                    }
                                }
                            }
                            // For a web service adapter, the template takes the adapter's outbound
                            // and inbound field lists.
                            if (adapter instanceof BridgeGateWebServiceAdapter) {

                                ot.setOutboundFieldList(adapter
                                        .getOutboundFieldList());
                                ot.setInboundFieldList(adapter
                                        .getInboundFieldList());

                            }

                        }
                    }
                }

                // The template's attributes and template file are pushed onto whichever adapter
                // was chosen, so a reused adapter sends with this handler's settings.
                adapter.setAdapterAttributeMap(ot.getAdapterAttributeMap());
                adapter.setTemplateFile(ot.getTemplateFileName());
                String charsetName = (String) ot.getAdapterAttributeMap().get(
                        "ENCODING");
                otfp.setOutboundAdapter(adapter);
                otfp.setCharsetName(charsetName);

                // The relation holding the session's error messages is what gets parsed into the
                // outbound file.
                Relation rel = wfSession.getErrorMessageRelation(retainAllErrors);

                otfp.setDataAggregatorFileName(false, true, true);
                otfp.parseRelation(rel);
                // With a template file name, a DataWriteManager writes the outbound data for
                // sequence 1 with empty relations, is closed, and the parser's aggregator is
                // cleared. Without one, the aggregator's output file is written with a single
                // space.
                if (ot.getTemplateFileName() != null
                        && ot.getTemplateFileName().length() > 0) {
                    DataWriteManager dataWriteManager = new DataWriteManager(
                            wfSession, charsetName, getOutboundId());
                    dataWriteManager.setWfItemId(getId());
                    dataWriteManager.writeOutboundData(new TranslatorInfo(), 1,
                            new Relation(), new Relation(), wfSession,
                            false);
                    dataWriteManager.close();
                    dataWriteManager = null;
                    otfp.clearDataAggregator();

                } else {
                    File file = new File(otfp.getOutDataAggregator()
                            .getOutFileName());
                    FileWriter fw = new FileWriter(file);
                    fw.write(" ");
                    fw.close();
                }
                // make sure file is closed
                if (otfp.getOutDataAggregator() != null) {
                    if (otfp.getOutDataAggregator().getWriteManager() != null) {
                        otfp.getOutDataAggregator().getWriteManager().close();
                    }
                }
                // Each run builds its own SendData, marked as working for an error handler and
                // given this step's attributes and template.
                sendData = new SendData();
                sendData.setForErrorHandler(true);
                sendData.setAttribs(attribs);
                sendData.setName(getName() + "-SendData");
                sendData.setOutboundTemplate(ot);
                // An empty syncGetDataID means no sync id was found above; a sync id already on
                // the SendData is left as it is.
                if ((sendData.getSyncGetDataId() == null)
                        && (!syncGetDataID.equals(""))) {
                    sendData.setSyncGetDataId(syncGetDataID);
                }

                // The template is registered in the session's outbound map under this item's id,
                // the same id given to SendData just below.
                wfSession.getOutboundMap().put(getId(),
                        wfSession.getErrorHandlerMap().get(outboundId));

                sendData.setOutboundId(getId());
                sendData.execute(wfSession);
                // Status, completion, messages, files and transfer info are copied from SendData,
                // so this step reports what the send did.
                status = sendData.getStatus();
                complete = sendData.complete;
                appendErrorMessages(sendData.getStatusContainer()
                        .getProcessingErrorsIterable());
                appendStatusMessages(sendData.getStatusContainer()
                        .getStatusMessagesIterable());
                dataSent = sendData.performedAction();
                // A status message is added whenever SendData reports no data sent, whatever
                // performedAction returned.
                if (sendData.isDataSent() == false) {
                    appendStatusMessage(LocalizedText
                            .encodeKey("ERR_NO_DATA_FOR_ERR_HANDLER"));
                }
                this.setFileList(sendData.getFileList());
                this.setTransComInfo(sendData.getTransComInfo());
            } else {
                // no templates to send
                status = WorkflowItem.STATUS_SUCCESS;
                complete = true;
                dataSent = true;
            }

            // Runs after both the sent and the nothing-to-send branches, so error state is cleared
            // even when no template applies.
            if (!retainAllErrors) {
                resetConditionVariables(conditionList);
            }

            // This item's temporary outbound file names move to the holder map: the holder takes a
            // copy if it has no list yet, otherwise it appends to its list, and the working list
            // is then emptied. Example: names [a, b] and no holder list leave the holder with [a,
            // b] and the working list empty; a later run with [c] leaves the holder with [a, b,
            // c].
            ArrayList fileNameList = (ArrayList) wfSession
                    .getTmpOutboundFileNames().get(getId());
            if (fileNameList != null) {
                ArrayList tmpList = (ArrayList) wfSession
                        .getTmpOutboundFileNamesHolder().get(getId());
                if (tmpList == null) {
                    wfSession.getTmpOutboundFileNamesHolder().put(getId(),
                            fileNameList.clone());
                } else {
                    tmpList.addAll(fileNameList);
                }
                fileNameList = (ArrayList) wfSession.getTmpOutboundFileNames()
                        .get(getId());
                fileNameList.clear();
            }
        } catch (BridgeGateException be) {
            this.appendErrorMessage(be.getMessage());
            status = WorkflowItem.STATUS_ERROR;
        } catch (Exception e) {
            status = WorkflowItem.STATUS_ERROR;
            if (sendData != null) {
                appendErrorMessages(sendData.getStatusContainer()
                        .getProcessingErrorsIterable());
                appendStatusMessages(sendData.getStatusContainer()
                        .getStatusMessagesIterable());
            } else {
                e.printStackTrace();
            }
        }
        // Status goes through setStatus once more at the end, for both success and failure.
        this.setStatus(status);
        return wfSession;
    }

    public boolean performedAction() {
        return dataSent;
    }

    /**
     * Example: TEMPLATE "err.xml" with TEMPLATE_LOCATION "" gives false, as does any null adapter,
     * template or parser; all conditions must hold for true.
     */
    private boolean canProcess(OutboundTemplate ot,
            OutputTemplateXMLParser otfp, IAdapter adapter) {
        boolean canProcess = false;
        if (adapter != null
                && ot != null
                && otfp != null
                && (ot.getAdapterAttributeMap() != null)
                && (ot.getAdapterAttributeMap().get("TEMPLATE") != null && ot.getAdapterAttributeMap().get("TEMPLATE_LOCATION") != null)
                && (!((String) ot.getAdapterAttributeMap().get("TEMPLATE")).isEmpty() && !((String) ot.getAdapterAttributeMap().get("TEMPLATE_LOCATION")).isEmpty())) {
            canProcess = true;

        }
        return canProcess;
    }

    /**
     * Uses the wfSession field, which execute sets before it calls this method. In selective mode
     * each condition clears only one category: the first of validation, communication, processing
     * or translation errors named by its getMapName or getMapName2, checked in that order.
     * Example: mapName COMMUNICATION_ERROR with mapName2 VALIDATION_ERRORS clears only validation
     * errors. In the other mode each condition clears all four categories, and an empty list
     * clears nothing. Nested condition lists are handled recursively in both modes.
     */
    public void resetConditionVariables(ArrayList condList) {
        Iterator itr;
        Condition cond;
        if (retainUnreportedErrors) {
            itr = condList.iterator();
            while (itr.hasNext()) {
                cond = (Condition) itr.next();
                if (!"VALIDATION_ERRORS".equals(cond.getMapName())
                        && !"VALIDATION_ERRORS".equals(cond
                                .getMapName2())) {
                    if (!"COMMUNICATION_ERROR".equals(cond.getMapName())
                            && !"COMMUNICATION_ERROR".equals(cond
                                    .getMapName2())) {
                        if (!"PROCESSING_ERRORS".equals(cond.getMapName())
                                && !"PROCESSING_ERRORS".equals(cond
                                        .getMapName2())) {
                            if ("TRANSLATION_ERRORS".equals(cond.getMapName())
                                    || "TRANSLATION_ERRORS".equals(cond
                                            .getMapName2())) {
                                wfSession.setTranslationErrorsFound(false);
                                wfSession.clearTranslationErrors();
                            }
                        } else {
                            wfSession.setProcessingFailure(false);
                            wfSession.clearProcessingErrors();
                        }
                    } else {
                        wfSession.setCommunicationFailure(false);
                        wfSession.clearCommunicationErrors();
                    }
                } else {
                    wfSession.setValidationErrorCount(0);
                    wfSession.clearValidationErrors();
                }
                if (cond.getConditionList().size() > 0) {
                    resetConditionVariables(cond.getConditionList());
                }
            }

        } else {
            itr = condList.iterator();
            while (itr.hasNext()) {
                cond = (Condition) itr.next();
                wfSession.setValidationErrorCount(0);
                wfSession.clearValidationErrors();
                wfSession.setCommunicationFailure(false);
                wfSession.clearCommunicationErrors();
                wfSession.setProcessingFailure(false);
                wfSession.clearProcessingErrors();
                wfSession.setTranslationErrorsFound(false);
                wfSession.clearTranslationErrors();
                if (cond.getConditionList().size() > 0) {
                    resetConditionVariables(cond.getConditionList());
                }
            }
        }
    }

    /**
     * Keys match those read by setAttribs, so saved attributes reload into the same settings;
     * booleans become "TRUE" or "FALSE", and concurrency, archiving and detail logging come from
     * inherited state.
     */
    public HashMap getTemplateAttribs() {

        HashMap attribMap = new HashMap();

        attribMap.put("NAME", getName());
        attribMap.put("CONCURRENT", isConcurrent() ? "TRUE" : "FALSE");
        attribMap.put("STOP_WORKFLOW", isStopWorkflow() ? "TRUE" : "FALSE");
        attribMap.put("DISABLE_ERROR_HANDLER", isDisableErrorHandler() ? "TRUE"
                : "FALSE");
        attribMap.put("RETAIN_ALL_ERRORS", isRetainAllErrors() ? "TRUE"
                : "FALSE");
        attribMap.put("RETAIN_UNREPORTED_ERRORS", isRetainUnreportedErrors() ? "TRUE"
                : "FALSE");
        attribMap.put("ARCHIVE_TRANSACTION_FILES", archiveTransactionData() ? "TRUE"
                : "FALSE");
        attribMap.put("ACTION", getAction());
        attribMap.put("ID", getId());
        attribMap.put("VLOC", getVisualLocation());
        attribMap.put("VLINK", getVisualLink());
        attribMap.put("OUTBOUND_NAME", getOutboundName());
        attribMap.put("OUTBOUND_ID", getOutboundId());
        attribMap.put("LOG_WFITEM_DETAILS", (isLogWfItemDetails()) ? "TRUE"
                : "FALSE");
        attribMap.put("OVERRIDE_WORKFLOW_STATUS",
                isOverrideWorkflowStatus() ? "TRUE" : "FALSE");
        attribMap.put("WORKFLOW_STATUS_FOR_OVERRIDE",
                getWorkflowStatusForOverride());
        return attribMap;
    }

    /**
     * Returns the same eight localized names whatever idIn is.
     */
    public ArrayList getSessionVarNames(String idIn) {
        ArrayList retList = new ArrayList();
        retList.add(LocalizedText.getLocalizedString("FILE_LOCATION"));
        retList.add(LocalizedText.getLocalizedString("FILE_TYPE"));
        retList.add(LocalizedText.getLocalizedString("FILE_DATE"));
        retList.add(LocalizedText.getLocalizedString("FILENAME"));
        retList.add(LocalizedText.getLocalizedString("ELAPSED_TIME"));
        retList.add(LocalizedText.getLocalizedString("ADAPTER_TYPE"));
        retList.add(LocalizedText.getLocalizedString("STATUS"));
        retList.add(LocalizedText.getLocalizedString("DATA_SIZE"));

        return retList;

    }

    /**
     * Any value other than exactly "TRUE", including a missing key, sets a flag to false. The map
     * is kept whole for later SendData objects and is also passed to the superclass.
     */
    public void setAttribs(HashMap attribMap) {
        this.outboundId = (String) attribMap.get("OUTBOUND_ID");
        this.outboundName = (String) attribMap.get("OUTBOUND_NAME");
        this.stopWorkflow = "TRUE".equals(attribMap.get("STOP_WORKFLOW"));
        this.disableErrorHandler = "TRUE"
                .equals(attribMap.get("DISABLE_ERROR_HANDLER"));
        this.retainAllErrors = "TRUE"
                .equals(attribMap.get("RETAIN_ALL_ERRORS"));
        this.retainUnreportedErrors = "TRUE"
                .equals(attribMap.get("RETAIN_UNREPORTED_ERRORS"));
        this.overrideWorkflowStatus = "TRUE".equals(attribMap.get("OVERRIDE_WORKFLOW_STATUS"));
        this.workflowStatusForOverride = (String)attribMap.get("WORKFLOW_STATUS_FOR_OVERRIDE");
        this.attribs = attribMap;
        super.setAttribs(attribMap);
    }

    // /////////////////////////////////////
    // Bean Getters and Setters
    // /////////////////////////////////////

    public String getOutboundId() {
        return outboundId;
    }

    public void setOutboundId(String outboundId) {
        this.outboundId = outboundId;
    }

    public String getOutboundName() {
        return outboundName;
    }

    public void setOutboundName(String outboundName) {
        this.outboundName = outboundName;
    }

    /**
     * @return Returns the stopWorkflow.
     */
    public boolean isStopWorkflow() {
        return stopWorkflow;
    }

    /**
     * @param stopWorkflow
     *            The stopWorkflow to set.
     */
    public void setStopWorkflow(boolean stopWorkflow) {
        this.stopWorkflow = stopWorkflow;
    }

    /**
     * @return the disableErrorHandler
     */
    public boolean isDisableErrorHandler() {
        return disableErrorHandler;
    }

    /**
     * @param disableErrorHandler
     *            the disableErrorHandler to set
     */
    public void setDisableErrorHandler(boolean disableErrorHandler) {
        this.disableErrorHandler = disableErrorHandler;
    }

    /**
     * @return the retainAllErrors
     */
    public boolean isRetainAllErrors() {
        return retainAllErrors;
    }

    /**
     * @param retainAllErrors
     *            the retainAllErrors to set
     */
    public void setRetainAllErrors(boolean retainAllErrors) {
        this.retainAllErrors = retainAllErrors;
    }

    /**
     * @return the retainUnreportedErrors
     */
    public boolean isRetainUnreportedErrors() {
        return retainUnreportedErrors;
    }

    /**
     * @param retainUnreportedErrors
     *            the retainUnreportedErrors to set
     */
    public void setRetainUnreportedErrors(boolean retainUnreportedErrors) {
        this.retainUnreportedErrors = retainUnreportedErrors;
    }

    public OutboundTemplate getOutboundTemplate() {
        return outboundTemplate;
    }

    public void setOutboundTemplate(OutboundTemplate outboundTemplate) {
        this.outboundTemplate = outboundTemplate;
    }

    public SendData getSendData() {
        return sendData;
    }

    /**
     * Builds a new SendData without storing it in the field, and uses outboundId as its outbound
     * id, where execute uses this item's id.
     */
    public SendData getSendData(OutboundTemplate _ot) {
        SendData tempSendData = new SendData();
        tempSendData.setAttribs(this.attribs);
        tempSendData.setOutboundTemplate(_ot);
        tempSendData.setOutboundId(outboundId);
        return tempSendData;
    }

    public void setSendData(SendData sendData) {
        this.sendData = sendData;
    }

    /**
     * Copies results from SendData the same way execute does, except that status messages go
     * straight into this item's status container.
     */
    public void saveSendDataInfo(SendData sendData) {
        status = sendData.getStatus();
        complete = sendData.complete;
        appendErrorMessages(sendData.getStatusContainer()
                .getProcessingErrorsIterable());
        this.getStatusContainer().addStatusMessages(
                sendData.getStatusContainer().getStatusMessagesIterable());
        dataSent = sendData.performedAction();
        if (sendData.isDataSent() == false) {
            appendStatusMessage(LocalizedText
                    .encodeKey("ERR_NO_DATA_FOR_ERR_HANDLER"));
        }
        this.setFileList(sendData.getFileList());
        this.setTransComInfo(sendData.getTransComInfo());
    }

    /**
     * Enabled means the disable flag is off; the inherited enabled flag is reached only through
     * wfiIsEnabled and setWFIIsEnabled.
     */
    public boolean isEnabled() {
        return !isDisableErrorHandler();
    }

    public boolean wfiIsEnabled() {
        return super.isEnabled();
    }

    public void setWFIIsEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public String getImagePath16() {
        return ImageUtil.imgError16;
    }

    public String getImagePath24x16() {
        return ImageUtil.imgError24x16;
    }
    public String getWithDescrImagePath16(){
        return ImageUtil.imgErrorWithDescr16;
    }

    public String getImagePath32() {
        return ImageUtil.imgWorkflow32;
    }

    public boolean isOverrideWorkflowStatus() {
        return overrideWorkflowStatus;
    }

    public void setOverrideWorkflowStatus(boolean overrideWFStatus) {
        this.overrideWorkflowStatus = overrideWFStatus;
    }

    public String getWorkflowStatusForOverride() {
        return workflowStatusForOverride;
    }

    public void setWorkflowStatusForOverride(String wfStatusForOverride) {
        this.workflowStatusForOverride = wfStatusForOverride;
    }

    /**
     * A disabled handler reports STATUS_DISABLED whatever status the last run stored.
     */
    public String getStatus() {
        if (!isEnabled()) {
            return STATUS_DISABLED;
        }
        return this.status;
    }
}
