package com.norsalor.bridgegate;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class Transporter {
  private int outboundSequence = 0;
  private Transaction trans = new Transaction("");

  public void queueFile(DataStream dataStream) throws Exception {
    String fileName = dataStream.getFileName();
    String fileLocation = dataStream.getFile().getParent();
    // A file with no parent directory cannot be moved in place, so it is only logged and left
    // where it is.
    if (fileLocation != null) {

      // Change the file extension to mark the file for queued delivery
      fileName = fileName.substring(0, fileName.length() - 3) + "QUE";
      Log.debug(getClass(), "*** Transporter::queueFile() : fileName = " + fileName);
      boolean filearchived = dataStream.moveFile(fileLocation, fileName);

      if (filearchived) {
        Log.debug(getClass(), "file queued as " + fileName);
      }
      else {
        Log.debug(getClass(), "Unable to move queue outbound file :" + fileName);
      }
    }
    else {
      Log.debug(getClass(), "Unable to move queue outbound file :" +
                fileLocation + "/" + fileName);
    }
  }

  public WFSession sendOutboundData(File file, WFSession wfSession, SendData sendData) {
    // The session starts out successful, and only a failure below sets it back to false.
    wfSession.setStatus(true);

    String fileName = null;
    try {
      fileName = file.getName();
      FileUtil.parseFileName(fileName);
    }
    catch (Exception e) {
      e.printStackTrace();

      String errMsg = LocalizedText.encodeKey("ERR_SND_OUT_DATA_");
      // Some exceptions carry the literal text "null" as their message; that is treated the same
      // as no message, and the generic "not set" key is added instead.
      if(e.getMessage() != null && !(e.getMessage().equals("null"))) {
        errMsg+=e.getMessage();
      }
      else {
        errMsg+=" "+LocalizedText.encodeKey("ERR_SENDDATA_NOT_SET");
      }

      BridgeGateException be = new BridgeGateException(errMsg, e);
      be.setTransaction(trans);
      sendData.getStatusContainer().addProcessingError(be);
      wfSession.setProcessingFailure(true);
      wfSession.setStatus(false);
      sendData.setComplete(false);
    }


    // The send goes ahead even when parsing the file name failed above; the failure is only
    // recorded on the session and on sendData.
    DataStream dataStream = new DataStream(file);

    sendOutboundData(wfSession, dataStream, sendData, sendData.getOutboundTemplate(), false);
    dataStream.close();
    return wfSession;
  }

  public WFSession sendOutboundData(IWorkflowItem wfItem, WFSession wfSession) {
    // The item is marked complete up front; only the outer catch sets it back to incomplete.
    wfItem.setComplete(true);

    SendData sendData = (SendData)wfItem;

    DataStream ds = null;

    sendData.setDataSent(false);

    OutboundTemplate outTemplate = null;
    // This local transaction hides the field of the same name, so log lines and archive names use
    // the session's transaction.
    Transaction trans = wfSession.getTransaction();
    try {
      String outboundId = sendData.getOutboundId();
      outTemplate = (OutboundTemplate)wfSession.getOutboundMap().get(outboundId);

      ArrayList<DataStream> newFileNameList = new ArrayList<DataStream> (1);

      if ("SESSION_DATA".equals(sendData.getSourceType()) ||
          "CWF_DATA".equals(sendData.getSourceType()) ||
          "CALL_WORKFLOW_DATA".equals(sendData.getSourceType())
          ) {
        Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() +
                  " Sending Session Data");
        Object sessionData = wfSession.expandWithSessionVars(sendData.getSourceWFItemId(), sendData.getSourceMapName());
        if ("SESSION_DATA".equals(sendData.getSourceType()))
        {
          // A value equal to the map name means the variable could not be expanded, so it is
          // looked up again directly on the source item.
          if(sessionData == null || sessionData.toString().equals(sendData.getSourceMapName()))
          {
            IWorkflowItem item = wfSession.getWfItemById(sendData.getSourceWFItemId());
            Field tempField = null;
            // A Translate item's TRANSLATION_OUTPUT is read through a Field that names the
            // outbound and the source item, so the lookup can locate that translation's output.
            if(item instanceof Translate && "TRANSLATION_OUTPUT".equals(sendData.getSourceMapName()))
            {
              tempField = new Field();
              tempField.setOutboundName(sendData.getOutboundName());
              tempField.setWfItemId(sendData.getSourceWFItemId());
            }
            else if(item instanceof Translate && sendData != null && wfSession.hasOutboundByName(sendData.getOutboundName()))
            {
              tempField = new Field();
              tempField.setOutboundName(sendData.getOutboundName());
            }

            sessionData = wfSession.getWfItemVar(sendData.getSourceWFItemId(), sendData.getSourceMapName(), tempField);

            // Fall back to the value saved in the source item's status container
            try
            {
              // Runs only when the direct lookup also found nothing; an exception here is logged
              // and sessionData is left null.
              if (sessionData == null)
              {
                final String key = sendData.getSourceMapName();
                IWorkflowItem srcWFItem = wfSession.getWfItemById(sendData.getSourceWFItemId());

                if (srcWFItem != null && srcWFItem.getStatusContainer() != null)
                {
                  // Get the saved value using the key
                  final Object sessObj = srcWFItem.getStatusContainer().getWfItemVariable(key);
                  if (sessObj != null)
                  {
                    sessionData = sessObj;
                  }
                }
              }
            }
            catch(Exception ex)
            {
              Log.debug(getClass(), ()->" processCompletedVariable() error", ex);
            }
          }
        }
        else
        {
          // CWF_DATA and CALL_WORKFLOW_DATA take their data from the workflow named in the
          // template's CALL_WORKFLOW adapter attributes, not from the current workflow.
          if(sessionData == null || sessionData.toString().equals(sendData.getSourceMapName()))
          {
            // Data stored by a CallWorkFlow action from another workflow

            String callWorkFlowAccountName =
              (String)sendData.getOutboundTemplate().getAdapterAttributeMap().get("CALL_WORKFLOW_ACCOUNT");
            String callWorkFlowGroup =
              (String)sendData.getOutboundTemplate().getAdapterAttributeMap().get("CALL_WORKFLOW_GROUP");
            String callWorkFlow =
              (String)sendData.getOutboundTemplate().getAdapterAttributeMap().get("CALL_WORKFLOW");

            Workflow wf =
              BridgeGateController.getInstance().getWorkflowByName(callWorkFlowAccountName, callWorkFlowGroup,
                                                                  callWorkFlow);

            // wf is not checked, so a called workflow that cannot be found throws here and is
            // reported by the outer catch.
            IWorkflowItem item = wf.getWfItemById(sendData.getSourceWFItemId());

            Field tempField = new Field();
            tempField.saveCalledWorkFlowAccountName(callWorkFlowAccountName); // preserve calling wf
            tempField.saveCalledWorkFlowGroup(callWorkFlowGroup); // preserve calling wf
            tempField.saveCalledWorkFlow(callWorkFlow); // preserve calling wf
            tempField.setRecordType(sendData.getSourceType());

            if(item instanceof Translate && "TRANSLATION_OUTPUT".equals(sendData.getSourceMapName()))
            {
              tempField.setOutboundName(sendData.getOutboundName());
              tempField.setWfItemId(sendData.getSourceWFItemId());
            }
            else if(item instanceof Translate && sendData != null && wfSession.hasOutboundByName(sendData.getOutboundName()))
            {
              // This replaces the Field built above, so the saved called-workflow values and the
              // record type are dropped on this branch.
              tempField = new Field();
              tempField.setOutboundName(sendData.getOutboundName());
            }

            sessionData =
              wfSession.getWfItemVar(sendData.getSourceWFItemId(), sendData.getSourceMapName(), tempField);
          }
        }

        // Null session data becomes an empty string, which produces a zero-size stream and the
        // "data not found" message below.
        String sessionDataStr = "";
        if (sessionData != null)
          sessionDataStr = sessionData.toString();

        DataStream sessionDataDS = new DataStream(new StringBuffer(sessionDataStr));

        ds = new DataStream();
        ds.setDataStream(sessionDataDS);
        ds.setEncoding(sendData.getEncoding());

        // Empty data is never handed to the adapter; the source type, map name and item id are
        // added to the status message instead.
        if (ds.getDataStreamSize() > 0) {
          sendOutboundData(wfSession, ds, sendData, outTemplate, false);
        }
        else {
          sendData.setDataSent(false);
          DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DATA_NOT_FOUND"));
          dt.setNextPlaceHolder(sendData.getSourceType());
          dt.setNextPlaceHolder(sendData.getSourceMapName());
          dt.setNextPlaceHolder(sendData.getSourceWFItemId());

          sendData.appendStatusMessage(dt.getText());
        }

        if (sendData.isDataSent()) {
          checkGuarantyDeliveryResetStatusContainerWasTruncated(sendData);
          sendData.addFileName(ds.getFileName());
        }
        else if (sendData.archiveTransactionData() && ds.getFileName() != null) {
          sendData.addFileName(ds.getFileName());
        }
        else {
          String msg = LocalizedText.encodeKey("MSG_NO_DATA_TO_SEND");
          try {
            // An empty string means nothing was found; non-empty data that still was not sent gets
            // the "unable to send" message instead.
            if(sessionDataStr != null &&
               !(sessionDataStr.isEmpty())) {
              msg = LocalizedText.encodeKey("MSG_UNABLE_TO_SEND_DATA");
            }
          }
          catch (Exception e){
            // not picky about this message
          }
          wfItem.appendStatusMessage(msg);
        }

        // keep the temp files for archiving when the data wasn't sent
        if (!sendData.archiveTransactionData() && sendData.isGuarantyDelivery()) {
          sessionDataDS.setArchiveTempFile(!sendData.isDataSent());
          ds.setArchiveTempFile(!sendData.isDataSent());
        }

        // When final names go into temp file names, the stream is recorded per outbound id so
        // later steps can find the file.
        if(BridgeGateController.getInstance().isFinalNameInTempFileName()) {
          newFileNameList.add(ds);
          wfSession.getTmpOutboundFileNames().put(outboundId, newFileNameList);
        }
      }
      else {
        // With no inbound id the data comes from translation output; with one, the inbound data is
        // forwarded unchanged.
        if (sendData.getInboundId() == null) {
          // A Data Stream adapter with SendEachRelation set sends each node
          // as an individual outbound file.
          if(sendData != null && sendData.getOutboundTemplate() != null && sendData.getOutboundTemplate().getAdapterOrNull(wfSession, wfItem.getId()) != null)
          {
            if ("Data Stream".equals(sendData.getOutboundTemplate().getAdapter(wfSession, wfItem.getId()).getAdapterType()) &&
                sendData.isSendEachRelation()
               ) {
              wfSession = sendTranslatedData_DataStream(wfItem, wfSession);
            }
            else {
              wfSession = sendTranslatedData(wfItem, wfSession);
            }
          }
          else
          {
            wfSession = sendTranslatedData(wfItem, wfSession);
          }

          if(sendData.isDataSent()) {
            checkGuarantyDeliveryResetStatusContainerWasTruncated(sendData);
          }
        }
        else {
          Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() +
                    " Sending Forward Only Data");
          DataStream inboundDS = (DataStream)wfSession.getInboundDataStreamMap().get(sendData.getInboundId());

          IWorkflowItem inboundWFItem = wfSession.getWfItemById(sendData.getInboundId());

          // The inbound stream may already be gone from memory; the transaction's archived file is
          // tried, but only if the inbound item succeeded.
          if (inboundDS == null && IWorkflowStatus.STATUS_SUCCESS.equals(inboundWFItem.getStatus())) {
            // try to get it from the archived transaction file
            inboundDS = getTransactionsArchivedFile(wfSession, sendData, trans);
          }

          if (inboundDS != null && IWorkflowStatus.STATUS_SUCCESS.equals(inboundWFItem.getStatus())) {
            ds = new DataStream();

            try {
              // The inbound stream is closed before it is wrapped, so that the new stream reads it
              // from its start; a failure to close is only logged.
              inboundDS.close();
            } catch (Exception ex){
              Log.debug(getClass(), " sendOutboundData() Forward Only Data Exception closing inbound DataStream : ", ex);
            }

            ds.setDataStream(inboundDS);

            WorkflowItem wfTmpItem = (WorkflowItem)wfSession.getWfItemById(sendData.getInboundId());
            if(wfTmpItem != null && wfTmpItem.getId().equals(sendData.getInboundId()))
            {
              // When the inbound item archives but this node does not, archiving is switched on
              // here, unless final names go into temp file names.
              if(wfTmpItem.archiveTransactionData() && !(sendData.archiveTransactionData())) {

                if (!BridgeGateController.getInstance().isFinalNameInTempFileName()) {
                  sendData.setArchiveTransactionData(true);
                }
              }
              else if(!(wfTmpItem.archiveTransactionData()) && sendData.archiveTransactionData())
              {
                // The inbound item doesn't archive its data but this node does,
                // so keep a FWDONLY copy of the data in the archive location.
                String fwdonlyLocation =
                  FileUtil.makeFilePath(trans.getAccountName()+java.io.File.separator+
                    trans.getWorkflowGroupName())+java.io.File.separator+
                    FileUtil.getArchiveDateString(wfSession.getArchiveDate());
                // Example name: transaction 42, account "acme", workflow "orders", outbound id 7,
                // sequence 0 gives "42.ACME.ORDERS.7.0.0.FWDONLY.DAT".
                String fwdonlyFilePath =
                  trans.getTransactionId()+"."+
                  trans.getAccountName().toUpperCase()+"."+
                  wfSession.getWorkflowName().toUpperCase()+"."+
                  sendData.getOutboundTemplate().getOutboundId()+"."+
                  outboundSequence+"."+
                  0+
                  ".FWDONLY.DAT";

                String filePath = fwdonlyLocation + java.io.File.separator + fwdonlyFilePath;

                ds.copyFile(filePath, null);

                // From here on the stream refers to the archived copy, so that the copy's name is
                // the one recorded.
                ds.setFile(new java.io.File(filePath));

              }
            }

            sendOutboundData(wfSession, ds, sendData, outTemplate, false);

            if (sendData.isDataSent()) {
              checkGuarantyDeliveryResetStatusContainerWasTruncated(sendData);
              sendData.addFileName(ds.getFileName());
            }
            else if (sendData.archiveTransactionData() &&
                     (wfTmpItem.archiveTransactionData()) &&
                     ds.getFileName() != null) {
              sendData.addFileName(ds.getFileName());
            }
            else {
              String msg = LocalizedText.encodeKey("MSG_NO_DATA_TO_SEND");
              wfItem.appendStatusMessage(msg);
            }

            // keep the temp files for archiving when the data wasn't sent
            if (!sendData.archiveTransactionData() && sendData.isGuarantyDelivery()) {
              inboundDS.setArchiveTempFile(!sendData.isDataSent());
              ds.setArchiveTempFile(!sendData.isDataSent());
            }

          }
          else {
            String msg = LocalizedText.encodeKey("MSG_NO_DATA_TO_SEND");
            wfItem.appendStatusMessage(msg);
            sendData.setDataSent(false);
          }

          if(BridgeGateController.getInstance().isFinalNameInTempFileName()) {
            newFileNameList.add(ds);
            wfSession.getTmpOutboundFileNames().put(outboundId, newFileNameList);
          }
        }
      }
    }
    catch (Exception e) {
      // A BridgeGateException was already logged where it was raised, so only other exceptions are
      // logged here.
      if(!(e instanceof BridgeGateException))
        Log.error(wfSession.getWorkflow().getWfKey(), getClass(), e.getMessage(), e);

      BridgeGateException be =
        new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " +
                                e.getMessage(), e);

      sendData.appendErrorMessage(be.getMessage());
      wfItem.setComplete(false);
      sendData.setDataSent(false);
      // With guaranteed delivery a failure leaves the item queued for a retry rather than in
      // error.
      if(outTemplate != null && outTemplate.getGuarantyDelivery()) {
        sendData.setStatus(IWorkflowStatus.STATUS_QUEUED);
      }
      else {
        sendData.setStatus(IWorkflowStatus.STATUS_ERROR);
      }

      wfSession.setCommunicationFailure(true);
      wfSession.getStatusContainer(sendData.getId()).addCommunicationError(be.getMessage() + "<br>");

    } finally {
      try{
       // Runs on every path so the stream is always closed, even when sending throws.
       if(ds != null)
         ds.close();
      } catch (Exception ex){
        Log.debug(getClass(), " sendOutboundData() Exception closing DataStream: ", ex);
      }
    }

    return wfSession;
  }

  private WFSession sendTranslatedData(IWorkflowItem wfItem, WFSession wfSession)
  {
    try {
      SendData sendData = (SendData)wfItem;

      DataStream ds = null;
      OutboundTemplate outTemplate = null;
      Transaction trans = wfSession.getTransaction();
      ArrayList<DataStream> fileNameList = new ArrayList<>(1);

      String outboundId = sendData.getOutboundId();
      outTemplate = (OutboundTemplate)wfSession.getOutboundMap().get(outboundId);

      ArrayList<DataStream> newFileNameList = new ArrayList<DataStream> (1);

      Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() +
                " Sending Translated Data");

      // The temp outbound files produced for this outbound id; null means no translated data
      // exists.
      fileNameList =
          (ArrayList)wfSession.getTmpOutboundFileNames().get(sendData.getOutboundId());

      if (sendData.getSourceWfItemName() == null && sendData.getSourceType()!= null && !"STATIC_DATA".equals(sendData.getSourceType())) {
        wfItem.appendStatusMessage(LocalizedText.encodeKey("ERR_OUT_TEM_FILE_NOT_FOUND_IN_SNDDATA"));
      }

      if(fileNameList != null)
      {
        int fileNameListSz = fileNameList.size();

        DecimalFormat df = new DecimalFormat("#.#%");

        // Report the sending progress as a runtime status
        int cnt = -999; // set beyond the range
        int idx = 0;
        for (Iterator itr = fileNameList.iterator(); itr.hasNext(); ) {
          ds = (DataStream)itr.next();

          // Only update the status every 20 items
          try {
            if (fileNameListSz > 0 && (cnt < 0 ||
                                       ++cnt > 20)) {
              // Example: item index 4 of 10 gives (4+1)/10 = 0.5, shown as "Sending 50% (5 of
              // 10)".
              float prcnt = (float)(idx + 1) / fileNameListSz;

              String sending = "Sending " + df.format(prcnt) + " (" + (idx + 1) + " of " + fileNameListSz + ")";

              wfSession.getWfItemById(wfItem.getId()).getStatusContainer().
                  setRuntimeStatusMessage("SENDING", sending);

              cnt = 0;
            }
          }
          catch (Exception ex) {
            Log.debug(getClass(), () -> " error calc SENDING: ", ex);
          }

          // In a test workflow a Data Stream node only shows a limited number of results
          if(sendData != null && sendData.getOutboundTemplate()!= null && sendData.getOutboundTemplate().getAdapterOrNull(wfSession, sendData.getId()) != null &&
             "Data Stream".equals(sendData.getOutboundTemplate().getAdapter(wfSession, sendData.getId()).getAdapterType()) &&
              wfSession.isTestWorkflow &&
             idx > BridgeGateController.maxDataStreamCallWorkflowsToDisplay) {

            EncodeableMessage encMsg = new EncodeableMessage("MSG_TESTWORKFLOW_TOO_MANY_RESULTS_TO_DISPLAY_DATASTREAM");
            encMsg.addArgument("" + BridgeGateController.maxDataStreamCallWorkflowsToDisplay);
            encMsg.addArgument(sendData.getName());
            sendData.appendStatusMessage(LocalizedText.encodeMessage(encMsg));

            break;
          }
          String adapterType = null;
          if(sendData.getOutboundTemplate() != null)
          {
            adapterType = (String)sendData.getOutboundTemplate().getAdapterAttributeMap().get("ADAPTER_TYPE");
          }

          boolean sendDataIfBodyEmpty = false;
          if(outTemplate != null)
          {
            String sendDataIfEmptyStr = (String)outTemplate.getAdapterAttributeMap().get("SEND_DATA_IF_EMPTY_BODY");
            sendDataIfBodyEmpty = Boolean.valueOf(sendDataIfEmptyStr).booleanValue();
          }

          // A null list entry is replaced by the transaction's archived file.
          if(ds == null) {
            ds = getTransactionsArchivedFile(wfSession, sendData, trans);
          }
          // A missing temp file is reported only when archiving or file-based processing expected
          // it to exist and it was not an unused placeholder.
          if (ds.getFile() != null && !ds.getFile().exists() &&
                  (wfSession.getWorkflow().archiveTransactionData() || wfSession.getWorkflow().isUseFileBasedProc()) &&
                   !wfSession.containsCreatedButUnusedTmpOutboundFileNameList(ds.getFile().getAbsolutePath())) {

            sendData.appendErrorMessage(LocalizedText.encodeKey("ERR_TEMP_ARCHIVE_FILE_DELETED") + " " + ds.getFile().getAbsolutePath());

          }

          // Empty data is skipped unless the adapter is a Synchronous Response or
          // SEND_DATA_IF_EMPTY_BODY is "true".
          if (ds.getDataStreamSize() <= 0 && !("Synchronous Response".equals(adapterType)) && !sendDataIfBodyEmpty) {
            // A Synchronous Response is sent even without data
            Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Skipping empty translated data ");
            idx++;
            continue;
          }

          // Even when empty bodies are allowed, a placeholder temp file that was never written is
          // not sent.
          if(ds.getDataStreamSize() == 0
              && sendDataIfBodyEmpty
              && wfSession.containsCreatedButUnusedTmpOutboundFileNameList(ds.getFile().getAbsolutePath()))
          {
            // Skip an empty body whose temp file was created but never used
            idx++;
            continue;
          }

          Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() +
                    " Sending data-----" +
                    (ds.getFile() != null ? ds.getFileName() : ""));

          // Use the template's outbound name, else the OUTBOUND_NAME adapter attribute
          String outboundName = outTemplate.getOutboundName();
          if(outboundName == null
             ||
              outboundName.length() == 0)
            outboundName = (String)outTemplate.getAdapterAttributeMap().get("OUTBOUND_NAME");

          if (outboundName == null ||
              outboundName.length() == 0) {
            if (!"STATIC_DATA".equals(sendData.getSourceType())) {
              sendData.appendStatusMessage(LocalizedText.encodeKey("MSG_NO_TEMPLATE_USED"));
            }
          }
          else {
            if (!"STATIC_DATA".equals(sendData.getSourceType())) {
              sendData.appendStatusMessage(LocalizedText.encodeKey("FRG_SND_OUT_DATA_USING_") + " " + outboundName);
            }
          }

          // Each sent file gets its own file name
          String fileName = ds.getFileLocation() + File.separator + ds.getFileName();
          // Forward slashes become backslashes, so the lookup of file properties always uses
          // backslash separators.
          fileName = fileName.replaceAll("/", "\\\\");
          FileProperties fileProps = wfSession.getOutboundFileProperties(fileName);
          outTemplate.getAdapter(wfSession, wfItem.getId()).setFullFileName(fileProps.getFileName());

          newFileNameList.add(ds);
          // The index tells the adapter which relation this file is, so that each sent file gets a
          // distinct name.
          outTemplate.getAdapter(wfSession, wfItem.getId()).setSendEachRelationSeq("" + idx);
          sendOutboundData(wfSession, ds, sendData, outTemplate, false);

          sendData.addFileName(ds.getFileName());

          // keep the temp file for archiving when the data wasn't sent
          if (!sendData.archiveTransactionData() && sendData.isGuarantyDelivery()) {
            ds.setArchiveTempFile(!sendData.isDataSent());

            // A queued send has its temp file archived at once, so it is still there for a later
            // retry.
            if(!sendData.isDataSent() && IWorkflowStatus.STATUS_QUEUED.equals(sendData.getStatus())) {
              archiveTempFile(ds);
            }

          }
          idx++;
        }
        // The list is replaced with only the streams that were actually handed to the adapter.
        if (BridgeGateController.getInstance().isFinalNameInTempFileName()) {
          wfSession.getTmpOutboundFileNames().put(outboundId, newFileNameList);
        }
      }
      else {
        String msg = LocalizedText.encodeKey("MSG_NO_DATA_TO_SEND");
        wfItem.appendStatusMessage(msg);
      }
    }
    catch (Exception ex) {
      // Any failure here only goes to the debug log; the caller checks isDataSent to learn the
      // result.
      Log.debug(getClass(), " sendTranslatedData() unable to sned translated data. ");
    }
    return wfSession;
  }

}
