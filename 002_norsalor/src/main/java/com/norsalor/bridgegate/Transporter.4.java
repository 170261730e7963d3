package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Transporter {

    private Transaction trans = new Transaction("");

    /**
     * Sends translated data for a send-data item. Either it sends the single stream attached for
     * the current relation, or it walks the session's temporary outbound list for this outbound
     * id. Any exception is logged at debug level and swallowed, so the caller always gets the
     * session back.
     */
    private WFSession sendTranslatedData_DataStream(IWorkflowItem wfItem,
                                                    WFSession wfSession)
            {
        try {
            SendData sendData = (SendData) wfItem;
            DataStream ds = null;
            OutboundTemplate outTemplate = null;
            Transaction trans = wfSession.getTransaction();
            String outboundId = sendData.getOutboundId();
            outTemplate = (OutboundTemplate) wfSession.getOutboundMap().get(outboundId);

            ArrayList<DataStream> newFileNameList = new ArrayList<>(1);
            Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " Sending Translated Data");

            // A missing source item name only adds a status message for non-static sources;
            // processing still continues.
            if (sendData.getSourceWfItemName() == null
                    && sendData.getSourceType() != null
                    && !"STATIC_DATA".equals(sendData.getSourceType())) {
                wfItem.appendStatusMessage(LocalizedText.encodeKey("ERR_OUT_TEM_FILE_NOT_FOUND_IN_SNDDATA"));
            }

            // A relation stream already attached to the item takes priority over the session's
            // temporary file list.
            if (sendData.isSendEachRelation() && (sendData.getSendEachRelationDataStream() != null)) {
                ds = sendData.getSendEachRelationDataStream();

                String adapterType = null;
                if (sendData != null) {
                    if (sendData.getOutboundTemplate() != null) {
                        if (sendData.getOutboundTemplate().getAdapterOrNull(wfSession, wfItem.getId()) != null) {
                            if ("Data Stream".equals(sendData.getOutboundTemplate().getAdapter(wfSession, wfItem.getId()).getAdapterType())) {

                                // In a test workflow, a relation whose sequence is past the
                                // display limit is not sent. The item gets a status message
                                // instead and the session is returned unchanged.
                                if (wfSession.isTestWorkflow && sendData.getSendEachRelationSeq() > BridgeGateController.maxDataStreamCallWorkflowsToDisplay) {

                                    EncodeableMessage encMsg = new EncodeableMessage("MSG_TESTWORKFLOW_TOO_MANY_RESULTS_TO_DISPLAY_DATASTREAM");
                                    encMsg.addArgument("" + BridgeGateController.maxDataStreamCallWorkflowsToDisplay);
                                    encMsg.addArgument(sendData.getName());
                                    sendData.appendStatusMessage(LocalizedText.encodeMessage(encMsg));
                                    return wfSession;
                                }
                            }
                        }

                    }
                }

                if (sendData.getOutboundTemplate() != null) {
                    adapterType = (String) sendData.getOutboundTemplate().getAdapterAttributeMap().get("ADAPTER_TYPE");
                }
                boolean sendDataIfBodyEmpty = false;
                if (outTemplate != null) {
                    // The attribute is read as text; a missing value or anything other than "true"
                    // (ignoring case) leaves empty bodies unsent.
                    String tempbool2 = (String) outTemplate.getAdapterAttributeMap().get("SEND_DATA_IF_EMPTY_BODY");
                    sendDataIfBodyEmpty = Boolean.valueOf(tempbool2);
                }

                // ds is never null in this branch, because it was just read from the item and
                // checked above.
                if (ds == null) {
                    ds = getTransactionsArchivedFile(wfSession, sendData, trans);
                }

                // An empty stream is still sent when the adapter is a synchronous response or the
                // template allows empty bodies.
                if (ds.getDataStreamSize() <= 0 && !"Synchronous Response".equals(adapterType) && !sendDataIfBodyEmpty) {
                    Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Skipping empty translated data ");
                } else {
                    Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " Sending data-----" + ((ds.getFile() != null) ? ds.getFileName() : ""));

                    // outTemplate is used without a null check here, so an unknown outbound id
                    // ends in the catch block below.
                    String outboundName = outTemplate.getOutboundName();
                    if (outboundName == null || outboundName.length() == 0) {
                        outboundName = (String) outTemplate.getAdapterAttributeMap().get("OUTBOUND_NAME");
                    }
                    if (outboundName != null && outboundName.length() != 0) {
                        if (!"STATIC_DATA".equals(sendData.getSourceType())) {
                            if (sendData != null
                                    && sendData.getOutboundTemplate() != null
                                    && sendData.getOutboundTemplate().getAdapterOrNull(wfSession, wfItem.getId()) != null
                                    && "Data Stream".equals(sendData.getOutboundTemplate().getAdapter(wfSession, wfItem.getId()).getAdapterType())) {
                                sendData.incrementDataStreamSendOutDataLogCount();
                            } else {
                                sendData.appendStatusMessage(LocalizedText.encodeKey("FRG_SND_OUT_DATA_USING_") + " " + outboundName);
                            }
                        }
                    } else {
                        if (!"STATIC_DATA".equals(sendData.getSourceType())) {
                            sendData.appendStatusMessage(LocalizedText.encodeKey("MSG_NO_TEMPLATE_USED"));
                        }
                    }
                    String fileName = ds.getFileLocation() + File.separator + ds.getFileName();
                    // Every forward slash becomes a backslash before the outbound file properties
                    // are looked up, so lookups use backslash-separated paths.
                    fileName = fileName.replaceAll("/", "\\\\");
                    FileProperties fileProps = wfSession.getOutboundFileProperties(fileName);
                    outTemplate.getAdapter(wfSession, wfItem.getId()).setFullFileName(fileProps.getFileName());
                    newFileNameList.add(ds);
                    outTemplate.getAdapter(wfSession, wfItem.getId()).setSendEachRelationSeq("" + sendData.getSendEachRelationSeq());
                    sendOutboundData(wfSession, ds, sendData, outTemplate, false);
                    sendData.addFileName(ds.getFileName());

                    // With guaranteed delivery and no transaction archiving, the temp file is archived
                    // here when the data could not be sent and the item was queued.
                    if (!sendData.archiveTransactionData() && sendData.isGuarantyDelivery()) {

                        ds.setArchiveTempFile((!sendData.isDataSent()));

                        if (!sendData.isDataSent()) {

                            if (IWorkflowStatus.STATUS_QUEUED.equals(sendData.getStatus())) {
                                archiveTempFile(ds);
                            }
                        }
                    }
                }
            } else {
                List<DataStream> fileNameList = wfSession.getTmpOutboundFileNameList(outboundId);
                if (fileNameList != null) {
                    int fileNameListSz = fileNameList.size();
                    DecimalFormat df = new DecimalFormat("#.#%");
                    int cnt = -999;
                    int idx = 0;
                    for (Iterator itr = fileNameList.iterator(); itr.hasNext();) {
                        ds = (DataStream) itr.next();
                        // A failure while updating the progress message is only logged, so it
                        // never stops the send loop.
                        try {
                            // Update the status message to show progress
                            if (fileNameListSz > 0) {
                                // cnt starts at -999 so the first item always reports progress;
                                // after that the message is refreshed on every 21st item, which
                                // keeps the status updates sparse on long lists.
                                if (cnt < 0 || ++cnt > 20) {
                                    // Progress fraction for the status text: item 3 of 8 gives 3/8
                                    // = 0.375, which "#.#%" renders as "37.5%".
                                    float prcnt = (float) (idx + 1) / (float) fileNameListSz;
                                    String sending = "Sending " + df.format(prcnt) + " (" + (idx + 1) + " of " + fileNameListSz + ")";
                                    wfSession.getWfItemById(wfItem.getId()).getStatusContainer().setRuntimeStatusMessage("SENDING", sending);
                                    cnt = 0;
                                }
                            }
                        } catch (Exception ex) {
                            Log.debug(getClass(), () -> "", ex);
                        }
                        boolean processDataStream = true;
                        if (sendData.isSendEachRelation()) {
                            // In send-each-relation mode only the entry whose position equals the
                            // current relation sequence is sent; every other entry is skipped, but
                            // idx still advances for it.
                            if (sendData.getSendEachRelationSeq() != idx) {
                                processDataStream = false;
                            }
                        }

                        if (processDataStream) {
                            if (sendData != null) {
                                if (sendData.getOutboundTemplate() != null) {
                                    if (sendData.getOutboundTemplate().getAdapterOrNull(wfSession, wfItem.getId()) != null) {
                                        if ("Data Stream".equals(sendData.getOutboundTemplate().getAdapter(wfSession, wfItem.getId()).getAdapterType())) {

                                            // In a test workflow, sending stops with a status
                                            // message once more data streams than the display
                                            // limit have been reached. Entries that were already
                                            // sent stay sent.
                                            if (wfSession.isTestWorkflow && idx > BridgeGateController.maxDataStreamCallWorkflowsToDisplay) {

                                                EncodeableMessage encMsg = new EncodeableMessage("MSG_TESTWORKFLOW_TOO_MANY_RESULTS_TO_DISPLAY_DATASTREAM");
                                                encMsg.addArgument("" + BridgeGateController.maxDataStreamCallWorkflowsToDisplay);
                                                encMsg.addArgument(sendData.getName());
                                                sendData.appendStatusMessage(LocalizedText.encodeMessage(encMsg));
                                                break;
                                            }
                                        }
                                    }

                                }
                            }

                            String adapterType = null;
                            if (sendData.getOutboundTemplate() != null) {
                                adapterType = (String) sendData.getOutboundTemplate().getAdapterAttributeMap().get("ADAPTER_TYPE");
                            }
                            boolean sendDataIfBodyEmpty = false;
                            if (outTemplate != null) {
                                String tempbool2 = (String) outTemplate.getAdapterAttributeMap().get("SEND_DATA_IF_EMPTY_BODY");
                                sendDataIfBodyEmpty = Boolean.valueOf(tempbool2);
                            }

                            // A null list entry is replaced by the transaction's archived input
                            // file, which is also registered in the inbound stream map.
                            if (ds == null) {
                                ds = getTransactionsArchivedFile(wfSession, sendData, trans);
                            }

                            if (ds.getDataStreamSize() <= 0 && !"Synchronous Response".equals(adapterType) && !sendDataIfBodyEmpty) {
                                Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Skipping empty translated data ");
                            } else {
                                Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " Sending data-----" + ((ds.getFile() != null) ? ds.getFileName() : ""));

                                String outboundName = outTemplate.getOutboundName();
                                if (outboundName == null || outboundName.length() == 0) {
                                    outboundName = (String) outTemplate.getAdapterAttributeMap().get("OUTBOUND_NAME");
                                }
                                if (outboundName != null && outboundName.length() != 0) {
                                    if (!"STATIC_DATA".equals(sendData.getSourceType())) {
                                        if (sendData != null
                                                && sendData.getOutboundTemplate() != null
                                                && sendData.getOutboundTemplate().getAdapterOrNull(wfSession, wfItem.getId()) != null
                                                && "Data Stream".equals(sendData.getOutboundTemplate().getAdapter(wfSession, wfItem.getId()).getAdapterType())) {
                                            sendData.incrementDataStreamSendOutDataLogCount();
                                        } else {
                                            sendData.appendStatusMessage(LocalizedText.encodeKey("FRG_SND_OUT_DATA_USING_") + " " + outboundName);
                                        }
                                    }
                                } else {
                                    if (!"STATIC_DATA".equals(sendData.getSourceType())) {
                                        sendData.appendStatusMessage(LocalizedText.encodeKey("MSG_NO_TEMPLATE_USED"));
                                    }
                                }
                                String fileName = ds.getFileLocation() + File.separator + ds.getFileName();
                                fileName = fileName.replaceAll("/", "\\\\");
                                FileProperties fileProps = wfSession.getOutboundFileProperties(fileName);
                                // Unlike the single-relation branch, the adapter is looked up by
                                // the send item's id here.
                                outTemplate.getAdapter(wfSession, sendData.getId()).setFullFileName(fileProps.getFileName());
                                newFileNameList.add(ds);
                                outTemplate.getAdapter(wfSession, sendData.getId()).setSendEachRelationSeq("" + idx);
                                sendOutboundData(wfSession, ds, sendData, outTemplate, false);
                                sendData.addFileName(ds.getFileName());

                                // With guaranteed delivery and no transaction archiving, the temp file is archived
                                // here when the data could not be sent and the item was queued.
                                if (!sendData.archiveTransactionData() && sendData.isGuarantyDelivery()) {

                                    ds.setArchiveTempFile((!sendData.isDataSent()));

                                    if (!sendData.isDataSent()) {

                                        if (IWorkflowStatus.STATUS_QUEUED.equals(sendData.getStatus())) {
                                            archiveTempFile(ds);
                                        }
                                    }
                                }
                            }
                        }
                        // idx counts every list entry, skipped or not, so it matches the relation
                        // sequence and the progress count.
                        idx++;
                    }

                    // The list of streams actually sent replaces the temporary list only when the
                    // final name is kept in the temp file name.
                    if (BridgeGateController.getInstance().isFinalNameInTempFileName()) {
                        wfSession.getTmpOutboundFileNames().put(outboundId, newFileNameList);
                    }
                } else {
                    String msg = LocalizedText.encodeKey("MSG_NO_DATA_TO_SEND");
                    wfItem.appendStatusMessage(msg);
                }
            }

        } catch (Exception ex) {
            Log.debug(getClass(), " sendTranslatedData_SendEachRelation() unable to sned translated data. ");
        }
        return wfSession;
    }

    /**
     * Archive the temp file. This is done when a workflow is queued up so that the translated data can be sent later.
     *
     */
    public void archiveTempFile(DataStream dataStream) {
        try {
            String fileName = dataStream.getFileName();
            String fileLocation = dataStream.getFileLocation();

            if (fileLocation != null) {
                Log.debug(getClass(), "archiveTempFile() : fileName = " + fileName);
                // Has the file been successfully archived?
                boolean filearchived = dataStream.moveFile(fileLocation, fileName);
                if (filearchived) {
                    Log.debug(getClass(), "Temp file Archived for QUEUED workflow : fileName = " + fileName);
                } else {
                    Log.debug(getClass(), "Unable to Archive temp file for QUEUED workflow : fileName = " + fileName);
                }
            } else {
                Log.debug(getClass(), "Unable to move temp file for QUEUED workflow file :" + fileLocation + "/" + fileName);
            }
        } catch (Exception ex) {
            Log.debug(getClass(), " queueFile() unable to save file for QUEUED workflow ");
        }
    }

    /**
     * Builds the stream for the transaction's archived input file in the workflow group's temp
     * directory. The name is transaction, account, workflow name, workflow id and inbound id
     * joined by dots, plus ".DAT", e.g. "T1.acct.wf.7.in2.DAT". The stream is also stored in the
     * session's inbound map under the inbound id, replacing any earlier entry.
     */
    private DataStream getTransactionsArchivedFile(WFSession wfSession, SendData sendData, Transaction trans) {

        String transID = trans.getTransactionId();
        String accountName = wfSession.getAccount().getAccountName();
        String wfName = wfSession.getWorkflowName();
        String wfID = wfSession.getWorkflow().getId();
        String inboundID = sendData.getInboundId();

        String fileName = transID + "." + accountName + "." + wfName + "." + wfID + "." + inboundID + ".DAT";
        String fileLocation = wfSession.getWorkflow().getWfGroup().getWfGroupIOTemp();
        File dsFile = new File(fileLocation + File.separator + fileName);
        DataStream ds = new DataStream(dsFile);
        wfSession.getInboundDataStreamMap().put(inboundID, ds);
        return ds;
    }

    /**
     * Sends one file for a send-data item. The item is marked complete first, and only a failure
     * clears that flag. With no inbound id, the named file is sent, and a zero-length or missing
     * file is skipped and counted as not sent. With an inbound id, the session's inbound stream is
     * sent, even if it is null.
     */
    public WFSession sendOutboundData(IWorkflowItem wfItem, WFSession wfSession, String fileName) {
        wfItem.setComplete(true);
        SendData sendData = (SendData) wfItem;
        DataStream ds = null;
        OutboundTemplate outTemplate = null;
        try {
            String outboundId = sendData.getOutboundId();
            outTemplate = (OutboundTemplate) wfSession.getOutboundMap().get(outboundId);

            if (sendData.getInboundId() == null) {
                ds = new DataStream(new File(fileName));
                sendData.addFileName(ds.getFileName());
                // File.length() returns 0 for a missing file, so a missing file is also treated as
                // empty.
                if (ds.getFile().length() > 0) {
                    wfItem.addTransactionComInfo(outTemplate.getAdapterAttributeMap(), TransactionComInfo.OUT);
                    Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "sending file-----" + fileName);
                    wfItem.appendStatusMessage(LocalizedText.encodeKey("FRG_SND_OUT_DATA_USING_") + " " + outTemplate.getOutboundName());
                    sendOutboundData(wfSession, ds, sendData, outTemplate, false);
                } else {
                    Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Skipping empty translated file: " + fileName);
                    sendData.setDataSent(false);
                }
            } else {
                ds = (DataStream) wfSession.getInboundDataStreamMap().get(sendData.getInboundId());
                if (ds != null) {
                    sendData.addFileName(ds.getFileName());
                }
                sendOutboundData(wfSession, ds, sendData, outTemplate, false);
            }
        } catch (Exception e) {
            // On any failure the item is queued when the template guarantees delivery, and set to
            // error otherwise. The session is flagged with a communication failure in both cases.
            sendData.setDataSent(false);
            // A BridgeGateException is not logged here, but it is still wrapped and recorded on
            // the item.
            if (!(e instanceof BridgeGateException)) {
                Log.error(wfSession.getWorkflow().getWfKey(), getClass(), e.getMessage(), e);
            }
            BridgeGateException be = new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " + e.getMessage(), e);
            // This uses the instance field, which is created with an empty id, not the session's
            // transaction.
            be.setTransaction(trans);
            sendData.appendErrorMessage(be.getMessage() + "<br>");
            sendData.setComplete(false);
            if (outTemplate != null && outTemplate.getGuarantyDelivery()) {
                sendData.setStatus(IWorkflowStatus.STATUS_QUEUED);
            } else {
                sendData.setStatus(IWorkflowStatus.STATUS_ERROR);
            }

            wfSession.setCommunicationFailure(true);
            wfSession.getStatusContainer(sendData.getId()).addCommunicationError(be.getMessage() + "<br>");
        }
        return wfSession;
    }

}
