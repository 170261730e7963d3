package com.norsalor.bridgegate;
import com.norsalor.bridgegate.adapter.HttpAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.adapter.SynchronousResponseAdapter;
import com.norsalor.bridgegate.compressor.CompressorFactory;
import com.norsalor.bridgegate.compressor.ICompressor;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.security.BGSecurityManager;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Sends one outbound item through its adapter, applying optional compression and encryption first,
 * retrying inside the call and queuing the item for a later attempt when guaranteed delivery is
 * on. Each successful send adds its adapter to adapterNeedingToBeClosed.
 */
public class Transporter {

    private Transaction trans = new Transaction(""); 
    private ArrayList adapterNeedingToBeClosed = new ArrayList();
    private int outboundSequence = 0;

    @SuppressWarnings("unchecked")
    private void sendOutboundData(WFSession session, DataStream data, SendData sd, OutboundTemplate ot, boolean forceNoCompression) {

        DataStream outData = data;

        DataStream cryptoData = null;
        DataStream compressData = null;
        String communicationError = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        IAdapter adapter = null;

        try {

            if (!data.checkDataCollector() || ot == null) {
                session.getStatusContainer(sd.getId()).addProcessingError(LocalizedText.encodeKey("ERR_OUT_TEM_FILE_NOT_FOUND_IN_SNDDATA"));
                session.setProcessingFailure(true);
                sd.setComplete(false);
                return;
            }

            String file = null;
            if (outData.getFile(true) != null) {
                file = outData.getFile(true).getPath();
            }

            trans = session.getTransaction();

            sd.addTransactionComInfo(ot.getAdapterAttributeMap(), TransactionComInfo.OUT);

            // The attempt number is only read here to announce a retry. The queuing code in
            // finally stores the updated count.
            if (!session.isTestWorkflow && ot.getGuarantyDelivery()) {
                // Message the user that we are retrying processing job...
                // If this is the second attempt or higher...
                String sTmpAttempt = (String) sd.getStatusContainer().getWfItemVariable("RETRY_ATTEMPT");
                int iAttempt = 0;
                if (sTmpAttempt != null) {
                    iAttempt = Integer.parseInt(sTmpAttempt);
                }

                iAttempt++;
                if (iAttempt > 1) {
                    sd.getStatusContainer().addStatusMessage("\n" + LocalizedText.encodeKey("ERR_RETRY_ATTEMPT") + iAttempt + " - " + sdf.format(new java.util.Date()), true);
                }
            }

            Map ohm = OutputTemplateXMLParser.getTemplateHeader(ot);

            String sEnc = (String) ot.getAdapterAttributeMap().get("ENCRYPTION_TYPE");
            String sEncKey = null;
            String sEncUserId = null;
            String sEncParamPGP = null;
            if (sEnc != null && sEnc.equals("JCE")) {
                sEncKey = (String) ot.getAdapterAttributeMap().get("ENCRYPTION_PARAM1");
            } else if (sEnc != null && sEnc.equals("PGP")) {
                sEncUserId = (String) ot.getAdapterAttributeMap().get("ENCRYPTION_PARAM1");
                sEncParamPGP = (String) ot.getAdapterAttributeMap().get("ENCRYPTION_PARAM_PGP");
            } else if (sEnc != null && sEnc.equals("GPG")) {
                sEncUserId = (String) ot.getAdapterAttributeMap().get("ENCRYPTION_PARAM1");
                sEncParamPGP = (String) ot.getAdapterAttributeMap().get("ENCRYPTION_PARAM_PGP");
            } else if (sEnc != null && sEnc.equals("CKM")) {
                sEncKey = (String) ot.getAdapterAttributeMap().get("ENCRYPTION_PARAM1");
                sEncUserId = (String) ot.getAdapterAttributeMap().get("ENCRYPTION_PARAM2");
            }
            String sFilenameWithinEnc = (String) ot.getAdapterAttributeMap().get("FILENAME_WITHIN_ENC");
            boolean dontRetainPlainText = (ot.getAdapterAttributeMap().containsKey("DONT_RETAIN_PLAIN_TEXT") && ot.getAdapterAttributeMap().get("DONT_RETAIN_PLAIN_TEXT").toString().equalsIgnoreCase("TRUE"));
            boolean synchRespFromTrxSrvlt=false;
            //Determine if we need to use adapter for recieve synchronous response
            if (sd.getSyncGetDataId() != null) {
                adapter = (IAdapter) session.getSyncAdapterMap().get(sd.getSyncGetDataId());
                // The servlet flag is consumed once and removed, so it does not leak into later
                // sends in the session.
                synchRespFromTrxSrvlt=("TRUE".equals(session.getSessionOnlyVariable("SYNCH_RESP_TRX_SRVLT")));
                if (synchRespFromTrxSrvlt) 
                   session.getSessionOnlyMap().remove("SYNCH_RESP_TRX_SRVLT");
            }
            // A synchronous receive adapter stored for this item is reused; otherwise a new
            // adapter is built from the template.
            if (adapter == null) {					//If no syncReceiveAdapter, get a new one from template
                adapter = ot.getAdapter(session, sd.getId());
            }
            if (synchRespFromTrxSrvlt && adapter  instanceof SynchronousResponseAdapter) {
               // Flag that it is synchronous response adapter which also used to receive sync request from http transaction servlet.
               ((SynchronousResponseAdapter) adapter).setSyncRespFromTrxSrvlt(true);
            }
            // A missing adapter is recorded as an error, but the calls below then throw a
            // NullPointerException, which the generic catch reports.
            if (adapter == null) {
                sd.getStatusContainer().addProcessingError(LocalizedText.encodeKey("ERR_NO_ADAPTER"));
                session.setProcessingFailure(true);
            }
            adapter.setSession(session);
            adapter.setWorkFlowItem(sd);

            String adapterID = sd.getOutboundId();

            // Copies the header's real-time flag into the attribute map before the adapter takes
            // it.
            ot.getAdapterAttributeMap().put("PROCESS_RECORD_REAL_TIME", ohm.get("PROCESS_RECORD_REAL_TIME"));
            adapter.setAdapterAttributeMap(ot.getAdapterAttributeMap());


            // Zip the file we have to put into a zip...
            String sZip = (String) ot.getAdapterAttributeMap().get("ZIP");

            if (file != null && sZip != null && sZip.length() > 0 && !forceNoCompression) {
                Log.debug(session.getWorkflow().getWfKey(), this.getClass(), "Trans: " + trans.getTransactionId()
                        + " sendOutboundData() Performing compression logic");

                String sFileNameWithinZip = (String) ot.getAdapterAttributeMap().get("FILE_NAME_WITHIN_ZIP");
                // With no configured name inside the archive, the FILENAME of the first processed
                // file is used. The session must hold at least one processed file, or the array
                // index throws.
                if (sFileNameWithinZip == null || sFileNameWithinZip.length() == 0) {
                    Set hmSet = session.getProcessedFiles().entrySet();
                    Map.Entry objEntry = (Map.Entry) hmSet.toArray()[0];
                    String sKey = (String) objEntry.getKey();
                    sFileNameWithinZip = (String) session.getWfItemVar(sKey, "FILENAME");
                    ot.getAdapterAttributeMap().put("FILE_NAME_WITHIN_ZIP", sFileNameWithinZip);
                    adapter.getAdapterAttributeMap().put("FILE_NAME_WITHIN_ZIP", sFileNameWithinZip);
                }
                sFileNameWithinZip = adapter.expandWithSessionVars(adapterID, sFileNameWithinZip, "FILENAME");

                session.addWfItemVar(sd.getId(), "COMPRESSED_FILE_NAME", adapter.getAdapterAttributeMap().get("FILENAME"));
                session.addWfItemVar(sd.getId(), "COMPRESSED_FILE_LOCATION", adapter.getAdapterAttributeMap().get("FILE_LOCATION"));

                ICompressor ic = CompressorFactory.getCompressor(sZip);
                if(ic == null) {
                    DynamicText dt1 = new DynamicText(LocalizedText.getLocalizedString("ERR_INVALID_COMPRESS_TYPE"));
                    dt1.setNextPlaceHolder(sZip);
                    sd.appendErrorMessage(dt1.getText());
                }
  
                session.addWfItemVar(sd.getId(), "FILE_TYPE", sZip);
                HashMap hmFilesToZip = new HashMap();
                hmFilesToZip.put(file, sFileNameWithinZip);

                sd.appendStatusMessage(LocalizedText.encodeKey("FRG_COMPRESS_OUT_DATA"));

                // The compressed name replaces the last three characters of the source path with
                // the compression type plus ".DAT". For example, "a.DAT" with "ZIP" becomes
                // "a.ZIP.DAT".
                String compressedFile = file.substring(0, file.length() - 3) + sZip + ".DAT";

                // Password protect the zip if requested
                boolean bPwProtectZip = Boolean.valueOf((String) adapter.getAdapterAttributeMap().get("USE_ZIP_PASSWORD")).booleanValue();
                String sZipPw = (String) adapter.getAdapterAttributeMap().get("ZIP_PASSWORD");

                if (ic != null)
                    compressData = ic.addFiles(compressedFile, hmFilesToZip, session, sd, 
                		            bPwProtectZip ? sZipPw : null);

                // An unknown compression type leaves compressData null, so an error message is
                // recorded above and this check throws.
                if (compressData == null) {
                    throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_UNABLE_TO_COMPRESS_DATA"));
                }

                session.addWfItemVar(sd.getId(), "COMPRESSED_FILE_DATE", new java.util.Date(compressData.getFile().lastModified()));
                session.addWfItemVar(sd.getId(), "COMPRESSED_FILE_SIZE", compressData.getFile().length());
                session.addWfItemVar(sd.getId(), "IS_COMPRESSED", "TRUE");

                sd.addFileName(compressData.getFileName());

                file = compressData.getFile().getPath();
                outData = compressData;
            }

            // If encryption type of other than none specified get the appropriate encryption type...
            if (sEnc != null && sEnc.length() > 0 && !sEnc.equalsIgnoreCase("NONE")) {
                Log.debug(session.getWorkflow().getWfKey(), this.getClass(), "Trans: " + trans.getTransactionId() + " sendOutboundData() Performing encryption logic");

                sd.appendStatusMessage(LocalizedText.encodeKey("FRG_ENCRYPT_OUT_DATA"));

                // Here we encrypt the outbound data
                BGSecurityManager bgSecurityMgr = new BGSecurityManager(sEnc, session);

                StringBuffer logText = new StringBuffer();
                StringBuffer errorText = new StringBuffer();
                try {
                    // Expanded encryption parameters
                    String finalEncUserId = null;
                    String finalEncKey = null;
                    String finalEncParamPGP = null;

                    // Each parameter is first expanded through the template's own adapter. If the
                    // value contains '%' and expands to empty, it is expanded again through the
                    // adapter in use, which may carry the sync receive attributes.
                    if(sd != null && sd.getOutboundTemplate() != null && sd.getOutboundTemplate().getAdapter(session, sd.getId()) != null) {
                       finalEncParamPGP = sd.getOutboundTemplate().getAdapter(session, sd.getId()).expandWithSessionVars(sd.getOutboundId(), sEncParamPGP, "ENCRYPTION_PARAM_PGP");
                       if(sEncParamPGP != null && sEncParamPGP.indexOf("%") > -1 && finalEncParamPGP.length() == 0) {
                          finalEncParamPGP = adapter.expandWithSessionVars(adapterID, sEncParamPGP, "ENCRYPTION_PARAM_PGP");
                       }
                       // Prepare the encryption params if necessary.
                       finalEncUserId = sd.getOutboundTemplate().getAdapter(session, sd.getId()).expandWithSessionVars(sd.getOutboundId(), sEncUserId, "ENCRYPTION_PARAM_PGP");
                       if(sEncUserId != null && sEncUserId.indexOf("%") > -1 && finalEncUserId.length() == 0) {
                          finalEncUserId = adapter.expandWithSessionVars(adapterID, sEncUserId, "ENCRYPTION_PARAM2");
                       }
                       finalEncKey =  sd.getOutboundTemplate().getAdapter(session, sd.getId()).expandWithSessionVars(sd.getOutboundId(), sEncKey, "ENCRYPTION_PARAM_PGP");
                       if(sEncKey != null && sEncKey.indexOf("%") > -1 && finalEncKey.length() == 0) {
                          finalEncKey = adapter.expandWithSessionVars(adapterID, sEncKey, "ENCRYPTION_PARAM1");
                       }

                    }
                    cryptoData = bgSecurityMgr.encrypt(finalEncKey, finalEncUserId, outData, logText, errorText, finalEncParamPGP, sFilenameWithinEnc);
                    // With DONT_RETAIN_PLAIN_TEXT, the unencrypted input is listed for later
                    // deletion once encryption succeeds.
                    if(dontRetainPlainText) {
                       session.addFileListToDeleteEncryptionDecryption(outData.getFileAbsolutePath());
                    } 
                } finally {
                    sd.appendStatusMessage(logText.toString());
                    if (errorText.length() > 0) {
                        sd.appendErrorMessage(errorText.toString());
                    }
                }

                String newFileNameAlone1 = session.getWorkflow().getAccountName() + "/" + session.getTransaction().getWorkflowGroupName();
                String newFileNameAlone = FileUtil.makeFilePath(newFileNameAlone1) + "/" + FileUtil.getArchiveDateString(session.getOriginalTransDate());

                File f1 = new File(newFileNameAlone);
                if (!f1.exists()) {
                    boolean b = f1.mkdirs();
                    if (!b) {
                        DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_DATA_ARCHIVE_DIR_CREATION"));
                        dt.setNextPlaceHolder(newFileNameAlone);
                        sd.appendStatusMessage(dt.getText());
                    }
                }

                // The encrypted file is renamed into the dated archive folder using transaction,
                // account, workflow, outbound id and sequence. If the rename fails, the original
                // encrypted file is still used.
                String finalFileName = newFileNameAlone + "/" + session.getTransaction().getTransactionId() + "." + session.getWorkflow().getAccountName().toUpperCase()
                        + "." + session.getWorkflowName().toUpperCase() + "."
                        + sd.getOutboundTemplate().getOutboundId() + "." + outboundSequence + ".0.OUTBOUND." + sEnc.toUpperCase() + ".DAT";
                File f = new File(finalFileName);
                boolean b = cryptoData.getFile().renameTo(f);
                if (b) {
                    cryptoData.setFile(f);
                }
                sd.addFileName(cryptoData.getFileName());

                file = cryptoData.getFile().getPath();
                outData = cryptoData;
            }

            sd.getCurrentTransComInfo().setAdapterAttributes(adapter.getAdapterAttributeMap());
           
            // For an XML file the size is set to 0, but the next line always overwrites it with
            // the stream size.
            if (data.getFile() != null && data.getFile().length() > 0 && "XML".equals(ohm.get("FILE_TYPE"))) {
               sd.getCurrentTransComInfo().setRecordSize(0);
            }
            sd.getCurrentTransComInfo().setRecordSize(data.getDataStreamSize());
            sd.setRecordSize(data.getDataStreamSize());

            // Data with an empty body is only sent for synchronous responses, forwarded data,
            // local file system sources or when the template allows an empty body.

            String sAdptrType = null;
            if (sd.getOutboundTemplate() != null) {
                sAdptrType = (String) sd.getOutboundTemplate().getAdapterAttributeMap().get("ADAPTER_TYPE");
            }
            boolean sendDataEvenIfEmptyBody = false;
            if (ot != null) {
                String sTmp2 = (String) ot.getAdapterAttributeMap().get("SEND_DATA_IF_EMPTY_BODY");
                sendDataEvenIfEmptyBody = Boolean.valueOf(sTmp2).booleanValue();
            }
            // Local file system sources are always sent
            if (sendDataEvenIfEmptyBody == false && sd != null && "LOCAL_FILE_SYSTEM".equals(sd.getSourceType())) {
                sendDataEvenIfEmptyBody = true;
                Log.debug(session.getWorkflow().getWfKey(), this.getClass(), "Trans: " + trans.getTransactionId()
                        + " sendOutboundData() setting sendDataIfBodyEmpty to true when LOCAL_FILE_SYSTEM is used. SendData SourceType = " + sd.getSourceType());
            }

            IWorkflowItem inboundWFI = session.getWfItemById(sd.getInboundId());
            // Data is written only if it has records, the template is a synchronous response,
            // empty bodies are allowed, or it is forward-only data whose inbound item succeeded.
            if (sd.getRecordSize() > 0 || "Synchronous Response".equals(sAdptrType)
                    || sendDataEvenIfEmptyBody
                    ||  ("FORWARD_ONLY_DATA".equals(sd.getSourceType()) 
                         && IWorkflowStatus.STATUS_SUCCESS.equals(inboundWFI.getStatus())) 
                ) {
                Log.debug(session.getWorkflow().getWfKey(), this.getClass(), "Trans: " + trans.getTransactionId() + " sendOutboundData() writing outbound data: " + sd.getRecordSize());

                //Write data to outbound adapter
                adapter.setStatusContainer(session.getStatusContainer(sd.getId()));

                String sNotifyAfter = (String) adapter.getAdapterAttributeMap().get("ALERT");
                session.putSessionVar(sd.getId(), "ALERT", sNotifyAfter);
                trans = session.getTransaction();
                long retryCount = adapter.getRetryCount();
                if (retryCount == 0) {
                    retryCount = 1;
                }

                Exception e = null;
                // Retry count comes from the adapter, with 0 treated as one attempt. The loop ends
                // early on success because loop is set to retryCount.
                for (int loop = 0; loop < retryCount; loop++) {
                    e = null;
                    try {
                        try {
                            // A write failure is held in e rather than thrown at once. The archive
                            // copy and temp-name handling below still run, and e is rethrown
                            // afterwards so the retry logic sees it.
                            adapter.writeToAdapter(outData);
                        } catch (Exception ex) {
                            e = ex;
                        }
                        try{
                            // Archive the outbound data for local file system, session and call-workflow sources
                            if(sd != null  && ("LOCAL_FILE_SYSTEM".equals(sd.getSourceType()) 
                               || "SESSION_DATA".equals(sd.getSourceType()) 
                               || "CALL_WORKFLOW_DATA".equals(sd.getSourceType()) 
                               || "CWF_DATA".equals(sd.getSourceType()))
                               && (sd.archiveTransactionData() || session.isTestWorkflow() )) {

                               String daLocation = FileUtil.makeFilePath(trans.getAccountName() + File.separator + trans.getWorkflowGroupName()) + File.separator 
                                   + FileUtil.getArchiveDateString(new Date());
                                   
                               String daFilePath = trans.getTransactionId() + "." + trans.getAccountName().toUpperCase()
                                   + "." + session.getWorkflowName().toUpperCase() + "."
                                   + sd.getOutboundTemplate().getOutboundId() + "." + outboundSequence + ".0.";
                               if("LOCAL_FILE_SYSTEM".equals(sd.getSourceType()))
                                  daFilePath += "LOCALFILESYS.DAT";
                               else  if("SESSION_DATA".equals(sd.getSourceType()))
                                  daFilePath += "SESSIONDATA.DAT";
                               else  if("CALL_WORKFLOW_DATA".equals(sd.getSourceType()) || "CWF_DATA".equals(sd.getSourceType()))
                                  daFilePath += "CALLWORKFLOWDATA.DAT";
                                  
                               outData.copyFile(daLocation + File.separator + daFilePath, null);
                               // Point the data stream at the archived copy
                               outData.setFile(new File(daLocation + File.separator + daFilePath));
                            }
                        }catch(Exception ex) {
                           // if there is a failure writing to archive, then just report it in the logs and keep on moving on.
                           Log.debug(session.getWorkflow().getWfKey(), this.getClass(), " Error archiving File ", ex);
                        }      

                        // Insert the final file name into the temp file name when configured
                        try {
                           if (BridgeGateController.getInstance().isFinalNameInTempFileName()) {
                              // The final name prefers the item's FILENAME variable, then the
                              // adapter's expanded FILENAME, then the template's.
                              String finalName = (String)sd.getStatusContainer().getWfItemVariable("FILENAME");
                              if (finalName == null || finalName.isEmpty()) {
                                  finalName = adapter.expandWithSessionVars(adapterID, (String)adapter.getAdapterAttributeMap().get("FILENAME"), "FILENAME");
                                  if (finalName == null || finalName.isEmpty()) {
                                     finalName = adapter.expandWithSessionVars(adapterID, (String)((OutboundTemplate)session.getOutboundMap().get(adapterID)).getAdapterAttributeMap().get("FILENAME"), "FILENAME");
                                  }
                              }
                              String tmpFileName = outData.getFileName();
                              if (finalName != null && tmpFileName != null) {
                                  // The final name is inserted ahead of the known suffix only when
                                  // it is not already there, so a retry does not add it twice.
                                  if (tmpFileName.endsWith("TRANSLATED.DAT") && !outData.getFileName().endsWith(finalName+".TRANSLATED.DAT")) {
                                      outData.renameExt("TRANSLATED.DAT", finalName);
                                  } else if (tmpFileName.endsWith("FWDONLY.DAT") && !outData.getFileName().endsWith(finalName+".FWDONLY.DAT")) {
                                      outData.renameExt("FWDONLY.DAT", finalName);
                                  } else if (tmpFileName.endsWith("FWDONLY.ZIP.DAT") && !outData.getFileName().endsWith(finalName+".FWDONLY.ZIP.DAT")) {
                                      outData.renameExt("FWDONLY.ZIP.DAT", finalName);
                                  } else if (tmpFileName.contains("FWDONLY")) {
                                      String ext = tmpFileName.substring(tmpFileName.lastIndexOf("FWDONLY."));
                                      outData.renameExt(ext, finalName);
                                  } else if (tmpFileName.endsWith("LOCALFILESYS.DAT") && !outData.getFileName().endsWith(finalName+".LOCALFILESYS.DAT")) {
                                      outData.renameExt("LOCALFILESYS.DAT", finalName);
                                  } else if (tmpFileName.endsWith("SESSIONDATA.DAT") && !outData.getFileName().endsWith(finalName+".SESSIONDATA.DAT")) {
                                      outData.renameExt("SESSIONDATA.DAT", finalName);
                                  } else if (tmpFileName.endsWith("CALLWORKFLOWDATA.DAT") && !outData.getFileName().endsWith(finalName+".CALLWORKFLOWDATA.DAT")) {
                                      outData.renameExt("CALLWORKFLOWDATA.DAT", finalName);
                                  } else if (tmpFileName.contains("INBOUND".intern()) && sd != null) {
                                     if (sd.getInboundId() != null && !sd.getInboundId().isEmpty() && trans != null && session != null) {
                                        String daLocation = FileUtil.makeFilePath(trans.getAccountName() + File.separator + trans.getWorkflowGroupName()) + File.separator + FileUtil.getArchiveDateString(new Date());
                                        String daFilePath = trans.getTransactionId() + "." + trans.getAccountName().toUpperCase()
                                            + "." + session.getWorkflowName().toUpperCase() + "."
                                            + sd.getOutboundTemplate().getOutboundId() + "." + outboundSequence + ".0.FWDONLY.DAT";
                                        outData.copyFile(daLocation + File.separator + daFilePath, null);
                                        // Point the data stream at the copied file
                                        outData.setFile(new File(daLocation + File.separator + daFilePath));
                                        outData.renameExt("FWDONLY.DAT", finalName);
                                     }
                                  }
                              }
                           }
                           
                        } catch(Exception ex) {
                             // a failure here is only reported in the logs
                             Log.debug(session.getWorkflow().getWfKey(), this.getClass(), " Error inserting FinalName into TempFileName ", ex);
                        }      

                        if (e != null) {
                            throw e;
                        }
                        if (outData != null) {
                            outData.close();
                        }
                        e = null;
                        // Clear earlier retry error messages after a successful send
                        sd.getStatusContainer().removeErrorMsg(LocalizedText.encodeKey("ERR_SENDDATA_NOT_SET"));
                        sd.getStatusContainer().removeErrorMsg("\n " + LocalizedText.encodeKey("ERR_RETRY_ATTEMPT"));
                        sd.getStatusContainer().removeErrorMsg(LocalizedText.encodeKey("ERR_ACCESS_URL_"));
                        sd.getStatusContainer().removeErrorMsg("\n " + LocalizedText.encodeKey("WAS_TRUNCATED"));
                        // Setting loop to retryCount leaves the loop after this pass; the loop's
                        // increment then takes it past the limit.
                        loop = (int) retryCount;  // exit the retry loop, all is good
                    } catch (Exception failure) {
                        Log.debug(session.getWorkflow().getWfKey(), this.getClass(), failure.getMessage(), failure);
                        e = failure;
                        sd.getCurrentTransComInfo().setAdapterAttributes(adapter.getAdapterAttributeMap());

                        boolean goodRetry = adapter.retryOnFailure();
                        // Don't retry on certain error codes... this option is only available on HTTP adapter
                        try {
                            if("HTTP".equals(adapter.getAdapterType())) {
                               StatusContainer sc = session.getStatusContainer(adapter.getWorkFlowItem().getId());
                               // HTTP_STATUS_CODE is unboxed here. When it is absent, the cast
                               // throws, the catch below only logs it, and goodRetry keeps the
                               // adapter's default.
                               int respCode = (Integer) sc.getWfItemVariables().get("HTTP_STATUS_CODE"); 
                               goodRetry=((HttpAdapter)adapter).checkRetry(respCode);
                               if(!goodRetry && adapter.retryOnFailure())
                                  sd.appendStatusMessage("\n " + LocalizedText.encodeKey("QOS_HTTP_CODES_SKIPPED_RETRY"));
                            }
                        } catch (Exception ex) {
                            Log.debug(this.getClass() , () -> "" + ex.getMessage(), ex);
                        }

                        // The item is retried only when the adapter allows it, the HTTP status
                        // check (if any) agrees, and attempts remain. Otherwise the data is
                        // closed, the item is marked as an error, and the failure is rethrown to
                        // the outer catch.
                        if (goodRetry && adapter.retryOnFailure() && (loop < (retryCount - 1))) {
                            String msg = LocalizedText.encodeKey("ERR_SENDDATA_NOT_SET") + "\n" + e.getMessage();
                            if (loop == 0) {
                                DynamicText dt1 = new DynamicText(LocalizedText.getLocalizedString("MSG_RETRY_LOGIC"));
                                dt1.setNextPlaceHolder(retryCount + "");
                                dt1.setNextPlaceHolder(DateUtil.formatTimeString(adapter.getRetryWaitTime()));

                                sd.appendStatusMessage("\n" + dt1.getText());
                                msg += "\n" + dt1.getText();
                            }

                            String strPredefined = (String) adapter.getAdapterAttributeMap().get("PREDEFINED");
                            if (strPredefined != null) {
                                msg = msg + "\n " + LocalizedText.encodeKey("ERR_SENDING_USING_PREDEFINED_CONN") + " " + strPredefined;
                            }

                            sd.getStatusContainer().addProcessingError(msg);
                            // From the fifth failed attempt on, which is loop index 4, a
                            // truncation marker is added with each further error message.
                            if (loop >= 4) { // truncate the message on the 5th time in...
                                sd.appendStatusMessage("\n " + LocalizedText.encodeKey("WAS_TRUNCATED"));
                                sd.getStatusContainer().addProcessingError("\n " + LocalizedText.encodeKey("WAS_TRUNCATED"));
                            }
                            sd.getStatusContainer().addStatusMessage("\n" + LocalizedText.encodeKey("ERR_RETRY_ATTEMPT") + (loop + 1) + " - " + sdf.format(new java.util.Date()), true);
                            sd.getStatusContainer().addProcessingError("\n " + LocalizedText.encodeKey("ERR_RETRY_ATTEMPT") + (loop + 1) + " - " + sdf.format(new java.util.Date()));
                            // Item and workflow state are saved before waiting, so progress is
                            // recorded while the thread sleeps between attempts.
                            sd.endWorkFlowTime();
                            if (!session.isTestWorkflow()) {
                                if (sd.getId() != null && sd.getId().length() > 0) {
                                    WorkFlowPersister.getInstance().saveWorkFlowItem(sd);
                                }
                            }

                            session.getWorkflow().endWorkFlowTime();
                            WorkFlowPersister.getInstance().saveWorkFlowItem(session.getWorkflow());
                            adapter.waitAfterFailure();
                        } else {
                            if (goodRetry && adapter.retryOnFailure()) {
                                sd.getStatusContainer().addStatusMessage("\n" + LocalizedText.encodeKey("ERR_RETRY_ATTEMPT") + (loop + 1) + " - " + sdf.format(new java.util.Date()), true);
                                sd.appendErrorMessage("\n " + LocalizedText.encodeKey("ERR_RETRY_ATTEMPT") + (loop + 1) + " - " + sdf.format(new java.util.Date()));
                            }
                            outData.close();
                            adapter.closeDataCollector(true);
                            sd.setStatus(IWorkflowStatus.STATUS_ERROR);
                            sd.setComplete(false);
                            throw e;
                        }
                    }
                }


                // Get the file type to know if file is valid
                if(data!=null &&  data.getFile()!=null && data.getFile().isFile()) {
                   String filenameReleased = (String)adapter.getAdapterAttributeMap().get("FILENAME");
                   String filetype = null;
                   filetype = FileUtil.getFileType(data.getFile(),filenameReleased);

                   if (filetype != null && !filetype.isEmpty()) {
                      sd.appendStatusMessage(LocalizedText.encodeKey("FILE_MIME_TYPE") + " " + filetype); 
                      session.addWfItemVar(sd.getId(), "FILE_TYPE", filetype);
                   } else {
                     if(filenameReleased != null && filenameReleased.length() > 0) {
                          String fileExtension = "";
                          int j = filenameReleased.lastIndexOf(".");
                          if(j != -1) {
                             fileExtension = filenameReleased.substring(j + 1);
                          }
                          sd.appendStatusMessage(LocalizedText.encodeKey("FILE_MIME_TYPE") + " " + fileExtension.toUpperCase());
                          session.addWfItemVar(sd.getId(), "FILE_TYPE", fileExtension);
                      }
                   }
                }

                if (e != null) {
                    throw e;
                }
                Log.debug(session.getWorkflow().getWfKey(), this.getClass(), "Output Written: " + adapter.getFileLocation() + "/" + adapter.getFileName());

                sd.setDataSent(true);
            } else {
                Log.debug(session.getWorkflow().getWfKey(), this.getClass(), "No output data to write");
                sd.setDataSent(false);
            }

            sd.getCurrentTransComInfo().setAdapterAttributes(adapter.getAdapterAttributeMap());

            if (sd.isReceiveSynchronousResponse()) {
                receiveSynchronousData(sd, adapter);
            }
            
            sd.setNextQueTime(0);
            adapterNeedingToBeClosed.add(adapter);

        } catch (BridgeGateException be) {
            sd.setDataSent(false);
            Log.debug(session.getWorkflow().getWfKey(), this.getClass(), be.getMessage());
            be.setTransaction(trans);
            communicationError = be.getMessage();

            // A handshake failure gets a TLS hint added. The match must be past position 0, so a
            // message that begins with the text is skipped.
            if(be.getMessage().toLowerCase().indexOf("handshake_failure")>0)
               communicationError += " Verify SSL TLS version setting.";
            communicationError+="<br>";
            sd.setStatus(IWorkflowStatus.STATUS_ERROR);
            sd.setComplete(false);
            session.setCommunicationFailure(true);
            session.getStatusContainer(sd.getId()).addCommunicationError(communicationError);
            if (data != null) {
                data.close();
            }
            
        } catch (Exception e) {
            sd.setDataSent(false);
            Log.error(session.getWorkflow().getWfKey(), this.getClass(), e.getMessage(), e);
            BridgeGateException be = null;
            if (e.getMessage() == null) {
               be = new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_"));
            } else {
               be = new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " + e.getMessage(), e);
            }
            be.setTransaction(trans);
            communicationError = be.getMessage() + "<br>";
            sd.setComplete(false);
            sd.setStatus(IWorkflowStatus.STATUS_ERROR);
            session.setCommunicationFailure(true);
            session.getStatusContainer(sd.getId()).addCommunicationError(communicationError);
            if (data != null) {
                data.close();
            }
        } finally {
            // -- QUEING LOGIC --
            try {
                // Queuing runs in finally, so it applies after any failure, caught or not,
                // whenever guaranteed delivery is on and the item is not complete. An early return
                // for a missing template also lands here with ot null, and that throws inside this
                // try; the outer catch then marks the item as an error instead of queuing it.
                if (!session.isTestWorkflow && ot.getGuarantyDelivery() && !sd.isComplete()) {
                    String sAlert = (String) sd.getStatusContainer().getWfItemVariable("ALERT");
                    if (sAlert == null && ot != null) {
                        sAlert = (String) ot.getAdapterAttributeMap().get("ALERT");
                        session.addWfItemVar(sd.getId(), "ALERT", sAlert);
                    }
                    // Message the user that we are retrying processing job...
                    // If this is the second attempt or higher...
                    String sTmpAttempt = (String)sd.getStatusContainer().getWfItemVariable("RETRY_ATTEMPT");
                    int iAttempt = 0;
                    if (sTmpAttempt != null) {
                        iAttempt = Integer.parseInt(sTmpAttempt);
                    } else {
                       Log.debug(session.getWorkflow().getWfKey(), this.getClass(),
                           "Trans [" + session.getTransaction().getTransactionId() + "] itemVars: [" + sd.getStatusContainer().getWfItemVariables() + "]");
                    }
                    iAttempt++;
                    Log.debug(session.getWorkflow().getWfKey(), this.getClass(),
                        "Trans [" + session.getTransaction().getTransactionId() + "] TRANSPORTER.SENDDATA- attempts: [" + iAttempt + "]");
                    // The attempt counter is kept as a string in the item variables, so it carries
                    // over into the next queued run of the same item.
                    sd.getStatusContainer().getWfItemVariables().put("RETRY_ATTEMPT", "" + iAttempt);
                    int iAlert = 0;
                    if (sAlert != null) {
                        iAlert = Integer.parseInt(sAlert);
                    }
                    // Alerts fire on every attempt when ALERT is 0 or unset, otherwise on each
                    // multiple of ALERT. The value passed on is the number of times the alert has
                    // been reached: with ALERT 3 and attempt 6 it is 2.
                    if (session.isTestWorkflow || (iAttempt > 0 && (iAlert == 0 || iAttempt % iAlert == 0))) {
                       if (iAlert > 0)
                           iAlert = iAttempt / iAlert;
                       processQOSErrorHandler(sd, session, iAlert);
                    }

                    // Default queue delay is 1000 * 60 * 10 ms, which is ten minutes. A positive
                    // adapter retry wait replaces it.
                    long qutTm = 1000 * 60 * 10;
                    if ( (adapter.getRetryWaitTime() > 0)) {
                        try {
                            qutTm = adapter.getRetryWaitTime();
                        } catch (Exception Ignore2) {
                            //We will default to 10 Minutes
                        }
                    }

                    if (iAttempt == 1) {
                        sd.appendStatusMessage(LocalizedText.encodeKey("ERR_OUT_QUEUED_DUE_TO_COMM_ERR"));
                        sd.appendErrorMessage(LocalizedText.encodeKey("ERR_OUT_QUEUED_DUE_TO_COMM_ERR"));
                        DynamicText dt1 = new DynamicText(LocalizedText.getLocalizedString("MSG_GD_LOGIC"));
                        dt1.setNextPlaceHolder(DateUtil.formatTimeString(qutTm));
                        sd.appendStatusMessage("\n" + dt1.getText());
                        communicationError += "\n" + dt1.getText();
                    } else if (iAttempt == 5) { // truncate the message on the 5th time in...
                        sd.appendStatusMessage("\n " + LocalizedText.encodeKey("WAS_TRUNCATED"));
                        sd.appendErrorMessage(LocalizedText.encodeKey("WAS_TRUNCATED"));
                    }

                    if (iAttempt > 1) {
                        sd.appendErrorMessage(LocalizedText.encodeKey("ERR_RETRY_ATTEMPT") + iAttempt + " - " + sdf.format(
                            new java.util.Date()) + " - " + LocalizedText.encodeKey("MSG_GD_LOGIC1") + " " + DateUtil.formatTimeString(qutTm));
                    }
                    sd.appendErrorMessage(communicationError);
                    sd.setStatus(IWorkflowStatus.STATUS_QUEUED);
                    // Next attempt time is now plus the delay. For example, a 600000 ms delay puts
                    // the item ten minutes ahead.
                    sd.setNextQueTime(System.currentTimeMillis() + qutTm);
                    sd.setDataSent(false);
                    // Queued data is renamed back to ".DAT" and marked for archive, so the next
                    // attempt can find it.
                    data.renameExt("DAT");

                    trans.setStatus(Transaction.STATUS_QUEUED);
                    session.getWorkflow().endWorkFlowTime();
                    try {
                        session.getMiscHashMap().put("NEXT_QUEUE_TIME", String.valueOf(sd.getNextQueTime()));
                        WorkFlowPersister.getInstance().saveTransactionItem(trans, session, true);
                    } catch (Exception exTrans) {
                        Log.debug(this.getClass(), " sendOutboundData() queued transaction saveTransactionItem() ", exTrans);
                    }

                    WorkFlowPersister.getInstance().saveWorkFlowItem(session.getWorkflow(), true);
                    data.setArchiveTempFile(true);
                } else {
                    if (communicationError.length() > 0) {
                        sd.appendErrorMessage(communicationError);
                    }
                }

                try {
                    // After a queued item finally succeeds, a single WAS_QUEUED_SENT message is
                    // added if any retry message was recorded.
                    if ( (sd.isComplete() && sd.isWasQueued()) && session.getStatusContainer(sd.getId()).isStopAddingStatusMessage() && ot.getGuarantyDelivery()) {
                        for (Iterator iterator = session.getStatusContainer(sd.getId()).getStatusMessages().iterator(); iterator.hasNext(); ) {
                            String sObj = (String) iterator.next();
                            if (sObj.contains(LocalizedText.encodeKey("ERR_RETRY_ATTEMPT"))) {
                                session.getStatusContainer(sd.getId()).addStatusMessage("WAS_QUEUED_SENT", true);
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.debug(session.getWorkflow().getWfKey(), this.getClass(), ex.getMessage(), ex);
                }

            } catch (Exception ex) {
                Log.error(session.getWorkflow().getWfKey(), this.getClass(), ex.getMessage(), ex);
                sd.setStatus(IWorkflowStatus.STATUS_ERROR);
                BridgeGateException be = new BridgeGateException(LocalizedText.encodeKey("ERR_QUEUING_OUT_FILE") + ex.getMessage(), ex);
                be.setTransaction(trans);
                sd.appendErrorMessage(be.getMessage() + "<br>");
                sd.setComplete(false);
                session.setCommunicationFailure(true);
            }
        }

    }

}
