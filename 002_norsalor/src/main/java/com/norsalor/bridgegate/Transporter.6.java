package com.norsalor.bridgegate;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.adapter.SynchronousResponseAdapter;
import com.norsalor.bridgegate.compressor.CompressorFactory;
import com.norsalor.bridgegate.compressor.ICompressor;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import org.apache.tools.ant.DirectoryScanner;

public class Transporter {

    private Transaction trans = new Transaction("");
    private ArrayList adapterNeedingToBeClosed = new ArrayList();

    private int outboundSequence = 0;

    private String archiveLocation = "";


    /**
     * Returns the elements up to and including the first one that contains srch, and drops
     * everything after it. The matching element itself is kept only when removeString is false.
     * For example, ["a", "b WAS", "c"] gives ["a"] with removeString true and ["a", "b WAS"] with
     * it false. A null list gives an empty list.
     */
    private Iterable<String> removeAllAfterString(final String srch, final Iterable<String> l, final boolean removeString) {
        final ImmutableList.Builder<String> ret = ImmutableList.builder();
        if (l != null) {
            for (final String s : l) {
                // Keeps an element that does not match, or one that matches when removeString is
                // false.
                if (!s.contains(srch) || (s.contains(srch) && !removeString)) {
                    ret.add(s);
                }
                // Stops at the first match, so nothing after the marker is returned.
                if (s.contains(srch)) {
                    break;
                }
            }
        }
        return ret.build();
    }

    public Transaction getTrans() {
        return trans;
    }

    public void setTrans(Transaction trans) {
        this.trans = trans;
    }

    /**
     * Every registered adapter is closed with the same status.
     */
    public void closeAdapters(boolean status) {
        Iterator toCloseParser = adapterNeedingToBeClosed.iterator();
        while (toCloseParser.hasNext()) {
            IAdapter cadapter = (IAdapter) toCloseParser.next();
            cadapter.closeDataCollector(status);
        }
    }


    public String getArchiveLocation() {
        return archiveLocation;
    }


    public void processQOSErrorHandler(SendData sendData, WFSession wfs, int errCount) {

        OutboundTemplate ot = sendData.getOutboundTemplate();
        String ehId = ot.getQosErrorHandlerId();

        try {
            OutboundTemplate ehOt = (OutboundTemplate) wfs.getErrorHandlerMap().get(ehId);
            if (ehOt != null) {
                Workflow dbWf = WorkFlowPersister.getInstance().getWorkFlow(wfs.getTransaction().getTransactionId());
                IWorkflowItem wfItm = dbWf.getWfItemById(ehId);
                ErrorHandler eh = new ErrorHandler();
                // Reuses the error handler item already persisted for this transaction. If there
                // is none, a new one is attached under the send data's parent.
                if (wfItm != null && wfItm instanceof ErrorHandler) {
                    eh = (ErrorHandler) wfItm;
                } else {
                    eh.setId(ehId);
                    eh.setParentItem(sendData.getParentItem());
                }

                // Old messages are cleared first, so a reused handler shows only this call's
                // message, including the error count.
                eh.getStatusContainer().clearMessages();
                eh.getStatusContainer().addStatusMessage(LocalizedText.encodeKey("MSG_ERR_HANDLER_CALLED") + " " + errCount);

                eh.setAttribs(ehOt.getAdapterAttributeMap());
                eh.setOutboundTemplate(ehOt);
                eh.setOutboundId(ehId);
                eh.setName(ehOt.getOutboundName());

                // Start and end times bracket the execution before the item is saved.
                eh.setBeginWorkFlowTime(System.currentTimeMillis());
                eh.execute(wfs);
                eh.endWorkFlowTime();

                WorkFlowPersister.getInstance().saveWorkFlowItem(eh);
            }

        } catch (Exception e) {
            sendData.appendErrorMessage(LocalizedText.encodeKey("ERR_QUEUING_OUT_FILE") + e.getMessage());
        }
    }

    public void sendCompressedFSData(SendData sendData, final WFSession wfSession, final String compressionType) {

        wfSession.addWfItemVar(sendData.getId(), "FILE_TYPE", compressionType);

        // this is a adapter thats responsible for retrieving the files from various
        // compressed formats
        ICompressor compressor = CompressorFactory.getCompressor(compressionType);
        if (compressor == null) {
            DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_INVALID_COMPRESS_TYPE"));
            dt.setNextPlaceHolder(compressionType);
            sendData.appendErrorMessage(dt.getText());
        }

        // The archive path is account/workflow group followed by a folder for the original
        // transaction date.
        String destFilePath = FileUtil.makeFilePath(wfSession.getWorkflow().getAccountName() + "/" + wfSession.getTransaction().getWorkflowGroupName())
                + "/" + FileUtil.getArchiveDateString(wfSession.getOriginalTransDate());
        // The account and workflow names are upper-cased. For example, transaction T1, account
        // acme, workflow wf, outbound OUT1 and type zip give
        // "T1.ACME.WF.OUT1.0.0.OUTBOUND.ZIP.DAT".
        String destFileName = wfSession.getTransaction().getTransactionId() + "." + wfSession.getWorkflow().getAccountName().toUpperCase() + "." + wfSession.getWorkflowName().toUpperCase() + "." + sendData.getOutboundTemplate().getOutboundId() + ".0.0.OUTBOUND." + compressionType.toUpperCase() + ".DAT";

        // if there is a getData associated with this send data we have to set it
        // if its there its a sync response
        String syncId = sendData.getSyncGetDataId();
        // The get-data adapter is registered only once per sync id, so an adapter already in the
        // map is never replaced.
        if (syncId != null && syncId.length() > 0 && wfSession.getSyncAdapterMap().get(syncId) == null) {
            GetData getData = (GetData) wfSession.getWorkflow().getWfItemById(syncId);
            wfSession.getSyncAdapterMap().put(syncId, getData.getAdapter(wfSession));
        }

        DataStream fileToSendDS = null;

        try {

            boolean useZipPassword = false;
            String zipPassword = null;
            OutboundTemplate ot = sendData.getOutboundTemplate();
            if (ot != null) {
                // Boolean.valueOf gives false for a missing or non-"true" value. The password is
                // passed on only when the flag is "true", in any letter case.
                useZipPassword = Boolean.valueOf((String) ot.getAdapterAttributeMap().get("USE_ZIP_PASSWORD"));
                zipPassword = (String) ot.getAdapterAttributeMap().get("ZIP_PASSWORD");
            }

            if (compressor != null) {
                fileToSendDS = compressor.addFiles(destFilePath + "/" + destFileName, wfSession, sendData, useZipPassword ? zipPassword : null);
            }

            // A null stream is an error only if the item has not already been marked success with
            // no data.
            if (fileToSendDS != null) {
                wfSession.addWfItemVar(sendData.getId(), "IS_COMPRESSED", "TRUE");

                // The file name and location are expanded from the template attributes with
                // session variables. Both the compressed and the plain variables are set to these
                // values.
                String fileName = sendData.getOutboundTemplate().getAdapter(wfSession, sendData.getId()).expandWithSessionVars(sendData.getOutboundId(), (String) sendData.getOutboundTemplate().getAdapter(wfSession, sendData.getId()).getAdapterAttributeMap().get("FILENAME"), "FILENAME");
                wfSession.addWfItemVar(sendData.getId(), "COMPRESSED_FILE_NAME", fileName);
                wfSession.addWfItemVar(sendData.getId(), "FILENAME", fileName);

                String filePath = sendData.getOutboundTemplate().getAdapter(wfSession, sendData.getId()).expandWithSessionVars(sendData.getOutboundId(), (String) sendData.getOutboundTemplate().getAdapter(wfSession, sendData.getId()).getAdapterAttributeMap().get("FILE_LOCATION"), "FILE_LOCATION");
                wfSession.addWfItemVar(sendData.getId(), "COMPRESSED_FILE_LOCATION", filePath);
                wfSession.addWfItemVar(sendData.getId(), "FILE_LOCATION", filePath);

                wfSession.addWfItemVar(sendData.getId(), "COMPRESSED_FILE_SIZE", "" + fileToSendDS.getFile().length());
                wfSession.addWfItemVar(sendData.getId(), "COMPRESSED_FILE_DATE", new Date(fileToSendDS.getFile().lastModified()));
                wfSession.addWfItemVar(sendData.getId(), "FILE_DATE", new Date(fileToSendDS.getFile().lastModified()));

                sendOutboundData(
                        wfSession,
                        fileToSendDS,
                        sendData,
                        sendData.getOutboundTemplate(), true);
                // Records the compressed file's name. The final path is recorded only when a file
                // name was resolved.
                sendData.addFileName(fileToSendDS.getFileName());
                if (fileName != null) {
                    sendData.addFinalFileName(FileUtil.makePathConsistant(filePath + File.separator + fileName));
                }
            } else if (!IWorkflowStatus.STATUS_SUCCESS_NO_DATA.equals(sendData.getStatus())) {
                sendData.appendErrorMessage(LocalizedText.encodeKey("ERR_NO_FILE_TO_ZIP"));
                sendData.setComplete(false);
                sendData.setStatus(IWorkflowStatus.STATUS_ERROR);
                wfSession.setCommunicationFailure(true);

                // put this message in send data as well
                wfSession.getStatusContainer(sendData.getId()).addCommunicationError(LocalizedText.encodeKey("ERR_NO_FILE_TO_ZIP"));
            }

        } catch (Exception e) {
            // we cant care whats causing the error here
            sendData.setDataSent(false);

            BridgeGateException be = null;
            // Without a message the exception text is left out, so no literal "null" is appended.
            if (e.getMessage() == null) {
                be = new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_"));
            } else {
                be = new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " + e.getMessage(), e);
            }
            be.setTransaction(trans);

            sendData.appendErrorMessage(be.getMessage() + "<br>");
            sendData.setComplete(false);
            sendData.setStatus(IWorkflowStatus.STATUS_ERROR);
            wfSession.setCommunicationFailure(true);

            // put this message in send data as well
            wfSession.getStatusContainer(sendData.getId()).addCommunicationError(be.getMessage() + "<br>");

            // Closes the compressed stream only on failure. On success it stays with the send.
            if (fileToSendDS != null) {
                fileToSendDS.close();
            }
        }


    }

    public void sendFSData(SendData sendData, WFSession wfSession) {
        OutboundTemplate outTemplate = null;
        try {
            // retrieve each file from the source location and write it to the datastream
            String sourceFileDir = sendData.getSourceFileDirectory();
            if (sourceFileDir == null || sourceFileDir.length() == 0) {
                throw new Exception(LocalizedText.getLocalizedString("ERR_SOURCE_DIR_NOT_SPECIFIED"));
            }

            IAdapter theAdapter = sendData.getOutboundTemplate().getAdapter(wfSession, sendData.getId());
            theAdapter.setSession(wfSession);
            sourceFileDir = theAdapter.expandWithSessionVars(sendData.getOutboundId(), sourceFileDir, "FILE_LOCATION");

            String sourceFileMask = theAdapter.expandWithSessionVars(sendData.getOutboundId(), sendData.getSourceFileMask(), "FILENAME");

            String[] sourceMasks = null;
            if (sourceFileMask != null && sourceFileMask.length() > 0) {
                sourceMasks = sourceFileMask.split(":");
                for (int x = 0; x < sourceMasks.length; x++) {
                    sourceMasks[x] = sourceMasks[x].trim();
                }

                // A mask made only of blanks splits into one empty entry after trimming. It is
                // replaced with the match-everything defaults.
                if ((sourceMasks.length == 1)
                        && (sourceMasks[0].length() == 0)) {
                    // the mask held only blanks
                    sourceMasks = new String[2];
                    sourceMasks[0] = "*";
                    sourceMasks[1] = "*.*";
                }
            } else {
                // With no mask, both "*" and "*.*" are included, so files with and without an
                // extension match.
                sourceMasks = new String[2];
                sourceMasks[0] = "*";
                sourceMasks[1] = "*.*";
            }

            // A missing source directory counts as success with no data, not as an error.
            if (!new File(sourceFileDir).exists()) {
                sendData.appendStatusMessage(LocalizedText.encodeKey("WARN_NO_MATCHING_DIRECTORY") + " " + sourceFileDir);
                sendData.setComplete(true);
                sendData.setStatus(IWorkflowStatus.STATUS_SUCCESS_NO_DATA);
                return;
            }

            DirectoryScanner defScan = new DirectoryScanner();
            defScan.setIncludes(sourceMasks);
            defScan.setBasedir(sourceFileDir);
            // Matching ignores case, so a mask like "*.TXT" also matches "a.txt".
            defScan.setCaseSensitive(false);

            // Anything under a .ssh directory is never picked up, whatever the masks say.
            String[] excludes = new String[]{"**/.ssh/**"};
            defScan.setExcludes(excludes);
            defScan.scan();

            String[] defFiles = defScan.getIncludedFiles();

            // An empty match is reported as success with no data. The message lists the directory,
            // masks and excludes used.
            if (defFiles.length == 0) {
                sendData.appendStatusMessage(LocalizedText.encodeKey("WARN_NO_FILES_FOUND_MATCHING_MASK") + " Source File Location=" + sourceFileDir + " Masks=" + Arrays.toString(sourceMasks) + " excluding=" + Arrays.toString(excludes));
                sendData.setComplete(true);
                sendData.setStatus(IWorkflowStatus.STATUS_SUCCESS_NO_DATA);
                return;
            }

            // if we are here then process em
            DataStream ds = null;

            outTemplate = sendData.getOutboundTemplate();
            String outFileName = (String) outTemplate.getAdapterAttributeMap().get("FILENAME");

            // if there is a getData associated with this sendData we have to set it
            // if its there its a sync response
            String syncId = sendData.getSyncGetDataId();
            if (syncId != null && syncId.length() > 0 && wfSession.getSyncAdapterMap().get(syncId) == null) {
                GetData getData = (GetData) wfSession.getWorkflow().getWfItemById(syncId);
                wfSession.getSyncAdapterMap().put(syncId, getData.getAdapter(wfSession));
            }

            try {
                // This marker is set once, before the loop. The inner finally removes it after the
                // first file's send, so only that first send sees it. The outer finally removes it
                // again if the method exits before any send.
                wfSession.getMiscHashMap().put("FIRST_FS_FILE", "TRUE");

                for (int x = 0; x < defFiles.length; x++) {
                    // Records the zero-based index of the file being sent.
                    outboundSequence = x;
                    String fileName = defFiles[x];
                    String fullFileName = sourceFileDir + "/" + fileName;

                    ds = new DataStream(new File(fullFileName));

                    // The configured FILENAME is kept only when exactly one file matched.
                    // Otherwise each file is sent under its own name relative to the base
                    // directory. This writes into the template's attribute map, so later readers
                    // of FILENAME see the value set for the last file sent.
                    if (defFiles.length == 1
                            && outFileName != null
                            && outFileName.length() > 0) {
                        outTemplate.getAdapterAttributeMap().put("FILENAME", outFileName);
                    } else {
                        outTemplate.getAdapterAttributeMap().put("FILENAME", fileName);
                    }
                    try {
                        // Holds "true" only for the final file. With 3 files it is "false",
                        // "false", "true".
                        wfSession.getMiscHashMap().put("LAST_FS_FILE", "" + ((x + 1) == defFiles.length));
                        sendOutboundData(
                                wfSession,
                                ds,
                                sendData,
                                sendData.getOutboundTemplate(), false);
                    } finally {
                        // Both markers are cleared whether or not the send throws. This keeps them
                        // from leaking into later items in the session.
                        wfSession.getMiscHashMap().remove("LAST_FS_FILE");
                        wfSession.getMiscHashMap().remove("FIRST_FS_FILE");

                        // A file that was not sent stops the loop with an exception. The remaining
                        // files are not sent, and this file is not deleted.
                        if (!sendData.isDataSent()) {
                            throw new BridgeGateException(LocalizedText.encodeKey("ERR_SENDING_LOCAL_FILES"));
                        }
                    }

                    sendData.addFileName(ds.getFileName());

                    // The source file is deleted only after it was sent successfully, and only
                    // when the item allows deletion.
                    if (!sendData.isSourceFileDoNotDelete()) {
                        sendData.appendStatusMessage(LocalizedText.encodeKey("SENDING_LOCAL_FILES_SUCCESS") + " " + fullFileName + "\n");
                        new File(fullFileName).delete();
                    }
                }
            } finally {
                wfSession.getMiscHashMap().remove("FIRST_FS_FILE");
            }

        } catch (Exception e) {
            // we cant care whats causing the error here
            sendData.setDataSent(false);

            // A BridgeGateException, such as a failed file send, is not logged here again; other
            // exceptions are.
            if (!(e instanceof BridgeGateException)) {
                Log.error(wfSession.getWorkflow().getWfKey(), getClass(), e.getMessage(), e);
            }

            BridgeGateException be = null;
            if (e.getMessage() == null) {
                be = new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_"));
            } else {
                be = new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + e.getMessage(), e);
            }
            be.setTransaction(trans);

            sendData.appendErrorMessage(be.getMessage() + "<br>");
            sendData.setComplete(false);

            // Guaranteed-delivery templates leave the item queued for a later attempt instead of
            // marking it as an error.
            if (outTemplate != null && outTemplate.getGuarantyDelivery()) {
                sendData.setStatus(IWorkflowStatus.STATUS_QUEUED);
            } else {
                sendData.setStatus(IWorkflowStatus.STATUS_ERROR);
            }

            wfSession.setCommunicationFailure(true);

            // put this message in send data as well
            wfSession.getStatusContainer(sendData.getId()).addCommunicationError(be.getMessage() + "<br>");
        }
    }


    public WFSession sendToHTTPNoData(SendData sendData, WFSession wfSession) {

        // Marked complete before sending, and set back to incomplete in the catch block.
        sendData.setComplete(true);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        IAdapter outboundAdapter = null;

        try {
            trans = wfSession.getTransaction();
            OutboundTemplate outTemplate = sendData.getOutboundTemplate();

            sendData.addTransactionComInfo(outTemplate.getAdapterAttributeMap(), TransactionComInfo.OUT);

            // Retry counting applies only to real workflows with guaranteed delivery. The count is
            // the stored RETRY_ATTEMPT plus one. A note is logged only from the second attempt on;
            // with RETRY_ATTEMPT "2" the note says attempt 3.
            if (!wfSession.isTestWorkflow && outTemplate.getGuarantyDelivery()) {

                String attemptCount = (String) sendData.getStatusContainer().getWfItemVariable("RETRY_ATTEMPT");
                int attempts = 0;
                if (attemptCount != null) {
                    attempts = Integer.parseInt(attemptCount);
                }
                attempts++;
                if (attempts > 1) {
                    sendData.getStatusContainer().addStatusMessage("\n" + LocalizedText.encodeKey("ERR_RETRY_ATTEMPT") + attempts + " - " + formatter.format(new Date()), true);
                }
            }

            Map thInfo = OutputTemplateXMLParser.getTemplateHeader(outTemplate);

            // if this is a synchronized transaction we already have an outbound
            // adapter set up (it was setup when the record was inserted).
            boolean isSyncRespFromTrxSrvlt = false;
            // A synchronous response reuses the adapter registered for its get-data item. The
            // servlet flag is removed once read, so it applies to this send only.
            if (sendData.getSyncGetDataId() != null) {
                outboundAdapter = (IAdapter) wfSession.getSyncAdapterMap().get(sendData.getSyncGetDataId());
                isSyncRespFromTrxSrvlt = "TRUE".equals(wfSession.getSessionOnlyVariable("SYNCH_RESP_TRX_SRVLT"));
                if (isSyncRespFromTrxSrvlt) {
                    wfSession.getSessionOnlyMap().remove("SYNCH_RESP_TRX_SRVLT");
                }
            }

            if (outboundAdapter == null) {
                outboundAdapter = outTemplate.getAdapter(wfSession, sendData.getId());
            }

            // Only a SynchronousResponseAdapter is told that the response goes back through the
            // transaction servlet.
            if (isSyncRespFromTrxSrvlt && outboundAdapter instanceof SynchronousResponseAdapter) {
                ((SynchronousResponseAdapter) outboundAdapter).setSyncRespFromTrxSrvlt(true);
            }

            if (outboundAdapter == null) {
                sendData.getStatusContainer().addProcessingError(LocalizedText.encodeKey("ERR_NO_ADAPTER"));
                wfSession.setProcessingFailure(true);
            }

            // update the session object on the adapter
            outboundAdapter.setSession(wfSession);
            outboundAdapter.setWorkFlowItem(sendData);

            // Copies the real-time processing setting from the template header, so the adapter
            // sees it in its attribute map.
            outTemplate.getAdapterAttributeMap().put("PROCESS_RECORD_REAL_TIME", thInfo.get("PROCESS_RECORD_REAL_TIME"));

            // send outbound data over the specified port
            // for plugin and external adapters they are ok with a null data stream
            outboundAdapter.setAdapterAttributeMap(outTemplate.getAdapterAttributeMap());
            // No data stream is passed; the adapter works from its attributes alone.
            outboundAdapter.writeToAdapter(null);

            if (sendData.isReceiveSynchronousResponse()) {
                receiveSynchronousData(sendData, outboundAdapter);
            }

        } catch (Exception e) {
            sendData.setDataSent(false);

            Log.error(wfSession.getWorkflow().getWfKey(), getClass(), e.getMessage(), e);

            BridgeGateException be = new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " + e.getMessage(), e);
            be.setTransaction(trans);

            sendData.appendErrorMessage(be.getMessage() + "<br>");
            sendData.setComplete(false);

            sendData.setStatus(IWorkflowStatus.STATUS_ERROR);

            wfSession.setCommunicationFailure(true);

            // put this message in send data as well
            wfSession.getStatusContainer(sendData.getId()).addCommunicationError(be.getMessage() + "<br>");
        }
        return wfSession;
    }


    public WFSession sendOutboundData(IWorkflowItem wfItem, WFSession wfSession, DataStream dataStream) {

        // The item is marked complete up front and set back to incomplete only on failure.
        wfItem.setComplete(true);

        SendData sendData = (SendData) wfItem;
        OutboundTemplate outTemplate = null;

        try {
            // get the output template from the list.
            String outboundId = sendData.getOutboundId();
            outTemplate = (OutboundTemplate) wfSession.getOutboundMap().get(outboundId);

            // Without an inbound id, the supplied stream is sent. Otherwise the stream for that
            // inbound id is taken from the session, and the supplied stream is not used.
            if (sendData.getInboundId() == null) {
                if (dataStream.getFileName() != null) {
                    sendData.addFileName(dataStream.getFileName());
                }

                wfItem.addTransactionComInfo(outTemplate.getAdapterAttributeMap(), TransactionComInfo.OUT);

                wfItem.appendStatusMessage(LocalizedText.encodeKey("FRG_SND_OUT_DATA_USING_") + " " + outTemplate.getOutboundName());

                // send outbound data over the specified port
                sendOutboundData(
                        wfSession,
                        dataStream,
                        sendData,
                        outTemplate,
                        false);
            } else {
                DataStream ds = (DataStream) wfSession.getInboundDataStreamMap().get(sendData.getInboundId());
                if (ds != null) {
                    sendData.addFileName(ds.getFileName());
                }
                // send outbound data over the specified port
                sendOutboundData(
                        wfSession,
                        ds,
                        sendData,
                        outTemplate,
                        false);
            }
        } catch (Exception e) {
            // we cant care whats causing the error here
            sendData.setDataSent(false);

            // A BridgeGateException is not logged here again; other exceptions are logged with
            // their stack trace.
            if (!(e instanceof BridgeGateException)) {
                Log.error(wfSession.getWorkflow().getWfKey(), getClass(), e.getMessage(), e);
            }

            BridgeGateException be = new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " + e.getMessage(), e);
            be.setTransaction(trans);

            sendData.appendErrorMessage(be.getMessage() + "<br>");
            sendData.setComplete(false);

            if (outTemplate != null && outTemplate.getGuarantyDelivery()) {
                sendData.setStatus(IWorkflowStatus.STATUS_QUEUED);
            } else {
                sendData.setStatus(IWorkflowStatus.STATUS_ERROR);
            }

            wfSession.setCommunicationFailure(true);

            // put this message in send data as well
            wfSession.getStatusContainer(sendData.getId()).addCommunicationError(be.getMessage() + "<br>");
        }
        return wfSession;
    }

    /**
     * Returns an empty string when there is no session.
     */
    public String getWfKey(WFSession wfSession) {
        String retVal = "";
        if (wfSession != null) {
            retVal = wfSession.getWorkflow().getWfKey();
        }
        return retVal;
    }


    /*
     * For a sent guaranteed-delivery item, clears the truncation flags of the
     * status container and drops the messages from the truncation marker on.
     */
    private void checkGuarantyDeliveryResetStatusContainerWasTruncated(SendData sendData) {
        // Acts only on items that were sent with guaranteed delivery. Adding is re-enabled, and
        // the messages from the truncation marker on are removed, marker included.
        if (sendData.isDataSent() && sendData.isGuarantyDelivery()) {

            if (sendData.getStatusContainer().isStopAddingProcessingError()) {
                sendData.getStatusContainer().setStopAddingProcessingError(false);

                sendData.getStatusContainer().setErrorMessages(removeAllAfterString(LocalizedText.encodeKey("WAS_TRUNCATED"), sendData.getStatusContainer().getProcessingErrorsIterable(), true));
            }

            if (sendData.getStatusContainer().isStopAddingStatusMessage()) {
                sendData.getStatusContainer().setStopAddingStatusMessage(false);

                sendData.getStatusContainer().setStatusMessages(removeAllAfterString(LocalizedText.encodeKey("WAS_TRUNCATED"), sendData.getStatusContainer().getStatusMessagesIterable(), true));
            }

        }
    }

}
