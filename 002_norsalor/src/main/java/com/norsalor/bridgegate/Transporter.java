/*
 * Moves one transaction's data between workflow items and their adapters. On the inbound side,
 * getData calls initializeDataStream. That method reads with retries or takes a queued synchronous
 * response, moves the file into the dated archive as INBOUND.DAT unless direct mode applies, then
 * decompresses, decrypts and stores the stream in the session's inbound map. The public send
 * methods each choose a source (session variables, forwarded inbound data, translated temp files,
 * local files or a compressed bundle). All of them funnel into the private five-argument
 * sendOutboundData, which compresses, encrypts, writes with retries and queues guaranteed-delivery
 * failures. The fields carry the transaction, the adapters awaiting closeAdapters and the sequence
 * counters used in archive names.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.log.Log;
import java.util.ArrayList;

import org.apache.logging.log4j.Level;
import com.norsalor.bridgegate.adapter.DataStreamAdapter;
import com.norsalor.bridgegate.adapter.HttpAdapter;
import com.norsalor.bridgegate.compressor.CompressorFactory;
import com.norsalor.bridgegate.compressor.ICompressor;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.security.BGSecurityManager;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.util.FileUtil;
import com.norsalor.util.FormatDescription;
import com.norsalor.util.FormatIdentification;
import com.norsalor.util.GeneralUtil;
import java.io.File;
import java.util.Date;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.Workflow;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import com.norsalor.bridgegate.adapter.SynchronousResponseAdapter;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.util.DateUtil;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import java.util.Arrays;
import org.apache.tools.ant.DirectoryScanner;
import com.norsalor.bridgegate.adapter.FTPAdapter;

/**
 * Sends one outbound item through its adapter, applying optional compression and encryption first,
 * retrying inside the call and queuing the item for a later attempt when guaranteed delivery is
 * on. Each successful send adds its adapter to adapterNeedingToBeClosed.
 *
 * Decides whether records go to an FTP adapter as one batch: either isBatch is set, or the
 * adapter's BATCH_MODE attribute is "TRUE" in any case.
 */
public class Transporter {

  /**
   * Starts as a transaction with an empty id. initializeDataStream, the private sendOutboundData
   * and sendToHTTPNoData replace it with the session's transaction. Every BridgeGateException
   * built here is tagged with whatever it holds at that moment, and log lines print its id. Code
   * that runs before any of those reassignments therefore sees the placeholder, unless setTrans
   * was called.
   */
  private Transaction trans = new Transaction("");

  /**
   * Raw list of IAdapter objects. The private sendOutboundData appends the adapter it used each
   * time its main block finishes without an exception. initializeDataStream replaces the list with
   * an empty one, and closeAdapters walks it. An inbound read therefore drops any adapters
   * recorded by earlier sends on this Transporter.
   */
  private ArrayList adapterNeedingToBeClosed = new ArrayList();
  /**
   * Goes into INBOUND.DAT archive names as the sequence part. It rises by one after each read that
   * returned data, whether or not the file was moved. For FTP batch reads the value is kept in the
   * session's misc map under INBOUNDSEQUENCE and read back on the next call, so numbering
   * continues across calls.
   */
  private int inboundSequence = 0;
  /**
   * Sequence part of outbound archive names (FWDONLY, encrypted OUTBOUND, LOCALFILESYS,
   * SESSIONDATA, CALLWORKFLOWDATA). Only sendFSData sets it, to the index of the file being sent,
   * and init resets it. In every other path it keeps its last value.
   */
  private int outboundSequence = 0;
  /**
   * When true, the inbound file stays where the adapter left it and the stream is not closed at
   * the end of initializeDataStream.
   */
  private boolean inboundDirectMode = false;
  /**
   * Public switch read by isFTPBatch(IAdapter). When it is true, that check answers true for any
   * adapter, null included.
   */
  public boolean isBatch = false;
  private String archiveLocation = "";

   /**
    * Restarts both sequence counters at zero. The transaction and the adapter list are left as
    * they are.
    */
   public void init() {
    inboundSequence = 0;
    outboundSequence = 0;
  }

  /**
   * Never throws. Any failure from initializeDataStream becomes an error on the item (incomplete,
   * STATUS_ERROR), a communication failure flag on the session and a communication error in the
   * item's status container. The same session object is returned in every case.
   */
  public WFSession getData(WFSession wfSession, GetData wfItem) {
    try {
      long tm = System.currentTimeMillis();
      // Records an inbound TransactionComInfo on the item with its adapter attributes. The
      // transaction id is read from the field before initializeDataStream swaps the field for the
      // session transaction.
      TransactionComInfo tcInfo = new TransactionComInfo(trans.getTransactionId(),TransactionComInfo.IN,wfItem.getAdapterAttribMap());
      wfItem.addTransComInfo(tcInfo); 

      // Non-batch reads always get the "getting inbound data" status line. For FTP batch reads it
      // is written only while the session misc map holds FTP_BATCH_START as TRUE in any case; a
      // missing key defaults to FALSE. This check builds a fresh adapter through
      // isFTPBatch(WorkflowItem).
      if(!isFTPBatch(wfItem) || "TRUE".equalsIgnoreCase(""+wfSession.getMiscHashMap().getOrDefault("FTP_BATCH_START","FALSE"))) {
        wfItem.appendStatusMessage(LocalizedText.encodeKey("GETTING_INBOUND_DATA") +" "+wfItem.getName()+"<br>");
        tcInfo.addStatusMessage(LocalizedText.encodeKey("GETTING_INBOUND_DATA") +" "+wfItem.getName()+"<br>");
      }
      // initializeDataStream sets dataFound itself along the way. Its return value then overwrites
      // that flag here.
      wfItem.setDataFound(initializeDataStream(wfItem,tcInfo,wfSession));
      // Total time is recorded only when the read finishes without an exception.
      tcInfo.setTotalTime(System.currentTimeMillis()-tm);
    } catch(BridgeGateException be) { 
      if(be.getMessage().length()>0) {
        // The SSL hint is added only when handshake_failure appears after the first character,
        // since the test is indexOf greater than zero. Example: "Received fatal alert:
        // handshake_failure" gets the hint appended.
        if (be.getMessage().toLowerCase().indexOf("handshake_failure")>0) {
          wfItem.appendErrorMessage(be.getMessage()+" Verify SSL TLS version setting.");
        } else {
          wfItem.appendErrorMessage(be.getMessage());
        }
      }
      be.setTransaction(trans);
      wfItem.setComplete(false);
      wfItem.setStatus(WorkflowItem.STATUS_ERROR);
      wfSession.setCommunicationFailure(true);
      // Both the item's error message and the session's status container for this item id receive
      // the text, so it shows in the item and in the communication error list.
      wfSession.getStatusContainer(wfItem.getId()).addCommunicationError(be.getMessage());
    } catch(Exception e) { 
      // The full stack trace is logged only when debug logging is on for this workflow key. The
      // message still reaches the item below.
      if(Log.isEnabledFor(this.getClass(), Level.DEBUG,wfSession.getWorkflow().getWfKey())) {
        Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), () -> e.getMessage(),e);
      }
      String errMsg = LocalizedText.encodeKey("ERR_GET_IN_DATA");
      // A message of the literal text "null" is treated like a missing one, and the localized
      // not-set key is appended instead. Example: an exception without a message gives
      // ERR_GET_IN_DATA, a space and ERR_GETDATA_NOT_SET.
      if(e.getMessage()!=null && !e.getMessage().equals("null")) {
        errMsg += e.getMessage();
      } else {
        errMsg += " "+LocalizedText.encodeKey("ERR_GETDATA_NOT_SET");
      }
      wfItem.appendErrorMessage(errMsg);
      new BridgeGateException(errMsg,e);
      wfItem.setComplete(false);
      wfItem.setStatus(WorkflowItem.STATUS_ERROR);
      wfSession.setCommunicationFailure(true);
      wfSession.getStatusContainer(wfItem.getId()).addCommunicationError(errMsg);
    }
    return wfSession;
  }

  /**
   * Reads whatever the outbound adapter returns after a send and queues it on the SendData.
   * initializeDataStream later fetches it for the GetData whose synchronous send id names this
   * item. Returns true only when a stream came back; a null stream is a normal no-response case.
   */
  private boolean receiveSynchronousData(SendData sendData, IAdapter outboundAdapter) throws Exception {
    boolean retVal = false;
    try {
      Log.debug(outboundAdapter.getWfKey(), this.getClass(),"Trans: " + trans.getTransactionId()+" receiveSynchronousData() calling readFromAdapter (outbound)"); 
      // AS2 adapters are told that a synchronous response is being read
      if("AS2".equalsIgnoreCase(outboundAdapter.getAdapterType())) {
        outboundAdapter.getSession().getMiscHashMap().put("RVCSYNCRESP","TRUE");
      }
      DataStream srcDataStream = outboundAdapter.readFromAdapter();
      Log.debug(outboundAdapter.getWfKey(), this.getClass(),"Trans: " + trans.getTransactionId()+" receiveSynchronousData() return from readFromAdapter (outbound)"); 
      if(srcDataStream!=null) {
        retVal=true;
        sendData.addSynchronousData(srcDataStream);
      } // else - Synchronous adapter has no return data
    } catch(Exception e) {
      Log.error(outboundAdapter.getWfKey(), this.getClass(),e.getMessage(),e);
      // An exception with no message is replaced by a BridgeGateException carrying the localized
      // access error. Any other exception is rethrown unchanged.
      if(e.getMessage()==null) {
        String msg = LocalizedText.encodeKey("ERR_GETDATA_NOT_SET");
        throw new BridgeGateException(sendData.getWfSession().getTransaction(),LocalizedText.encodeKey("ERR_ACCESS_INPUT_DATA_")+msg);
      } else {
        throw e;
      }
    } finally {
      // Removed for every adapter type, also after a failure, so the flag never outlives this one
      // read.
      outboundAdapter.getSession().getMiscHashMap().remove("RVCSYNCRESP");
    }
    return retVal;
  }

	/**
	 * Obtains the inbound data stream for the workflow item, either from its
	 * adapter or from a synchronous SendData item, optionally decompresses and
	 * decrypts it, and stores the result in the session.
	 * @return false if no data was available
	 * @throws Exception
	 */
	private boolean initializeDataStream(GetData getData, TransactionComInfo transComInfo, WFSession wfSession) throws Exception {
		IAdapter iadapter = null;
		DataStream srcDataStream = null;
		// Only two early exits return false: no matching synchronous SendData, and no data from
		// the adapter. Every other path either returns this true value or throws.
		boolean retVal = true;
		InboundTemplate inputTemplate = new InboundTemplate();
		inputTemplate.setAdapterAttributeMap(getData.getAdapterAttribMap());
		// dataFound starts true. The no-adapter path and both catch blocks turn it back off.
		getData.setDataFound(true);
		// Filled by the decryption step and flushed to the item's status and error messages in the
		// finally block. Decryption messages therefore appear even when the method throws
		// afterwards.
		StringBuffer logBuffer = new StringBuffer();
		StringBuffer errBuffer = new StringBuffer();

		try {
			// Starting an inbound read begins a fresh set of adapters for closeAdapters.
			adapterNeedingToBeClosed = new ArrayList();

			// The adapter is resolved from the item's own attribute map, its id and its account
			// name.
			iadapter = inputTemplate.getAdapter(wfSession, getData.getId(), getData.getAccountName());

			// The adapter is registered under the item id before the null check below, so the
			// session map gets a null entry when no adapter was found.
			wfSession.getInboundAdapters().put(getData.getId(), iadapter);

			if (iadapter == null) {
				// Without an adapter, the item's error names the predefined connection if one is
				// configured, else the adapter type. HAS_MORE_DATA is then set to FALSE.
				if (inputTemplate.getAdapterAttributeMap().get("PREDEFINED") != null) {
					getData.appendErrorMessage(LocalizedText.encodeKey("ERR_LOCATING_PREDEFINED_") + " " + inputTemplate.getAdapterAttributeMap().get("PREDEFINED"));
				} else {
					getData.appendErrorMessage(LocalizedText.encodeKey("ERR_LOCATING_ADAPTER_") + " " + inputTemplate.getAdapterAttributeMap().get("ADAPTER_TYPE"));
				}
				wfSession.addWfItemVar(getData.getId(), "HAS_MORE_DATA", "FALSE");
				getData.setDataFound(false);
				return retVal;
			}

			iadapter.setInboundFieldList(getData.getInboundFieldList());
			iadapter.setOutboundFieldList(getData.getOutboundFieldList());
			iadapter.setSession(wfSession);
			// An adapter that already carries attributes keeps them. The item's map is used only
			// when the adapter's map is null or empty.
			if ((iadapter.getAdapterAttributeMap() == null) || (iadapter.getAdapterAttributeMap().size() == 0)) {
				iadapter.setAdapterAttributeMap(getData.getAdapterAttribMap());
			}

			String inboundId = getData.getId();
			iadapter.setWorkFlowItem(getData);

			// From here on, log lines and error tags use the session transaction.
			trans = wfSession.getTransaction();

			// Batch reads continue from the sequence stored by the previous batch call. For
			// example, a stored "3" makes this read archive as ...3.INBOUND.DAT.
			if(isFTPBatch(iadapter) && wfSession.getMiscHashMap().get("INBOUNDSEQUENCE") != null) {
				inboundSequence = Integer.parseInt(wfSession.getMiscHashMap().get("INBOUNDSEQUENCE"));
			}

			// Two sources are possible. With no synchronous send id the adapter is read directly;
			// otherwise the data comes from a synchronous response queued on the named SendData.
			if (getData.getSyncSendDataId() == null) {
				long retryCnt = iadapter.getRetryCount();
				// A retry count of zero still allows one read.
				if (retryCnt == 0) {
					retryCnt = 1; //if unassigned, ensure we read once...
				}

				Exception lastE = null;
				int i = 0;
				// i counts retried failures only. Example with retry count 3: a failure with retry
				// allowed sets i to 1 and waits, a second does the same for i=2, then a success
				// breaks with lastE null. If the third attempt also fails with retry allowed, i
				// reaches 3, the loop ends and lastE is thrown below.
				while (i < retryCnt) {
					try {
						Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() calling readFromAdapter (inbound)");
						// A DataStreamAdapter receives the current sequence through the session
						// misc map before each attempt.
						if(iadapter instanceof DataStreamAdapter) {
							wfSession.getMiscHashMap().put("INBOUNDSEQUENCE", "" + inboundSequence);
						}
						srcDataStream = iadapter.readFromAdapter();
						Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() return from readFromAdapter (inbound)");
						if (srcDataStream != null) {
							getData.setRecordSize(srcDataStream.getDataStreamSize());
						}
						lastE = null;
						break;
					} catch (Exception e) {
						lastE = e;
						// For HTTP, the code stored as HTTP_STATUS_CODE on the item's status
						// container decides whether this failure may be retried. If the variable
						// is missing or not an Integer, the cast fails and the inner catch logs
						// it; the decision from retryOnFailure then stands.
						boolean checkRetry = iadapter.retryOnFailure();
						try {
							if ("HTTP".equals(iadapter.getAdapterType())) {
								StatusContainer sc = wfSession.getStatusContainer(iadapter.getWorkFlowItem().getId());
								int respCode = (Integer)sc.getWfItemVariables().get("HTTP_STATUS_CODE");
								checkRetry=((HttpAdapter) iadapter).checkRetry(respCode);
								// Tells the user that retry was configured but this HTTP code is
								// excluded from it.
								if (!checkRetry && 	iadapter.retryOnFailure()){
									iadapter.getWorkFlowItem().appendStatusMessage("\n "+LocalizedText.encodeKey("QOS_HTTP_CODES_SKIPPED_RETRY"));
								}
							}
						}catch (Exception ex) {
							Log.debug(getClass(),()->String.valueOf(ex.getMessage()),ex);
						}
						// Retries only when both the HTTP check (if any) and the adapter allow it.
						// waitAfterFailure pauses before the next attempt.
						if (checkRetry && iadapter.retryOnFailure()) {
							i++;
							iadapter.waitAfterFailure();
							continue;
						} else if (e.getMessage() == null && (!(e instanceof BridgeGateException))) {
							// A non-BridgeGate exception with no message is replaced by a
							// localized "cannot access input data" error. Every other exception
							// leaves the loop unchanged, and the outer catch blocks handle both.
							Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), e.getMessage(), e);
							String msg = LocalizedText.encodeKey("ERR_GETDATA_NOT_SET");
							e.printStackTrace();
							throw new BridgeGateException(wfSession.getTransaction(), LocalizedText.encodeKey("ERR_ACCESS_INPUT_DATA_") + msg);
						} else {
							throw e;
						}
					}
				}
				if (lastE != null) {
					throw lastE;
				}
			} else {
				// The synchronous send id must name a SendData in this session. Any other item, or
				// none, returns false without setting HAS_MORE_DATA.
				IWorkflowItem tempItem = wfSession.getWfItemById(getData.getSyncSendDataId());
				if (tempItem != null && tempItem instanceof SendData) {
					SendData sd = (SendData) tempItem;
					// Takes the next stream the SendData collected through receiveSynchronousData.
					// The result can be null.
					srcDataStream = sd.getNextSynchronousData();
					if (srcDataStream != null) {
						getData.setRecordSize(srcDataStream.getDataStreamSize());
					}
				} else {
					return false;
				}
			}
			// Set from the adapter even when the stream is null. The value is "TRUE" or "FALSE"
			// because the boolean text is uppercased.
			wfSession.addWfItemVar(getData.getId(), "HAS_MORE_DATA", ("" + iadapter.hasMoreData()).toUpperCase());
			// Nothing was read. A status message is added and false is returned; the sequence is
			// not advanced and nothing goes into the inbound stream map.
			if (srcDataStream == null) {
				String msg = LocalizedText.encodeKey("MSG_NO_DATA_TO_GET");
				getData.appendStatusMessage(msg);
				return false;
			} else {
				String sourceFileExt = "";
				String sourceFileName = "";
				
				// Type detection is skipped for FTP batch reads and for streams that are not
				// backed by an existing regular file.
				if( !isFTPBatch(iadapter) ) {
					if (srcDataStream != null && srcDataStream.getFile() != null && srcDataStream.getFile().isFile()) {
						Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() Determining FormatIdentification");
						String fileType = "";
						// Content-based identification runs first, and its short name is the
						// preferred file type.
						FormatDescription fd = FormatIdentification.identify(srcDataStream.getFile());
						if (fd != null) {
							fileType = fd.getShortName();
						}
	
						// The name used for the extension is chosen by fallback, each step taken
						// only while FileUtil.isFileExtMissing flags the current name: adapter
						// file name, then the local file's name, then FILENAMEMASK, then
						// CONNECTIONSTRING. Example: adapter name "report" with local file
						// "abc.csv" gives "abc.csv", so the extension is csv.
						sourceFileName = iadapter.getFileName();
						if (FileUtil.isFileExtMissing(sourceFileName)) {
							sourceFileName = srcDataStream.getFile().getName();
						}
	
						if (FileUtil.isFileExtMissing(sourceFileName)) {
							sourceFileName = (String) getData.getAdapterAttribMap().get("FILENAMEMASK");
						}
	
						if (FileUtil.isFileExtMissing(sourceFileName)) {
							sourceFileName = (String) getData.getAdapterAttribMap().get("CONNECTIONSTRING");
						}
	
						if (fileType.isEmpty() && FileUtil.isFileExtMissing(sourceFileName)) {
							// getFileTypeFromTika is consulted only when content identification
							// gave nothing and the final name is still flagged as lacking an
							// extension.
							fileType = FileUtil.getFileTypeFromTika(srcDataStream.getFile());
						}
	
						// Without any usable name, the type is the detected one, or "---" when
						// nothing was found. It is stored uppercased as FILE_TYPE.
						if ((sourceFileName == null) || (sourceFileName.length() == 0)) {
							if (fileType.length() > 0) {
								getData.appendStatusMessage(LocalizedText.encodeKey("FILE_MIME_TYPE") + " " + fileType.toUpperCase());
								wfSession.addWfItemVar(getData.getId(), "FILE_TYPE", fileType.toUpperCase());
							} else {
								getData.appendStatusMessage(LocalizedText.encodeKey("FILE_MIME_TYPE") + " ---");
								wfSession.addWfItemVar(getData.getId(), "FILE_TYPE", "---");
							}
						} else {
							// Determine file type based on file name and content
							if (sourceFileName.lastIndexOf(".") != -1) {
								// The extension is everything after the last dot, cut at the first
								// "%" so a trailing session-variable token is dropped. Example:
								// "in.txt%SEQ%" gives "txt%SEQ%" and then "txt".
								sourceFileExt = sourceFileName.substring(sourceFileName.lastIndexOf(".") + 1);
								if (sourceFileExt != null && sourceFileExt.indexOf("%") != -1) {
									sourceFileExt = sourceFileExt.substring(0, sourceFileExt.indexOf("%"));
								}
							}
	
							if (sourceFileExt.length() > 0) {
								if (fileType.length() > 0) {
									// A detected type wins over the extension unless the extension
									// is TGZ or JAR and differs from it. With no detected type,
									// the extension is used. Example: content detected as "zip"
									// for "lib.jar" yields "jar", stored as JAR.
									if (!(fileType.equalsIgnoreCase(sourceFileExt)) && (sourceFileExt.equalsIgnoreCase("TGZ") || sourceFileExt.equalsIgnoreCase("JAR"))) {
										fileType = sourceFileExt;
									}
								} else {
									fileType = sourceFileExt;
								}
							}
							getData.appendStatusMessage(LocalizedText.encodeKey("FILE_MIME_TYPE") + " " + fileType.toUpperCase());
							wfSession.addWfItemVar(getData.getId(), "FILE_TYPE", fileType.toUpperCase());
						}
					}
				}

				inboundDirectMode = false;
				// Direct mode applies when INBOUND_DIRECT_MODE is TRUE in any case, or when the
				// item does not archive transaction data. A DATABASE adapter type forces it as
				// well. Direct mode decides two later steps: the archive move and the final close.
				String directMode = (String) getData.getAdapterAttribMap().get("INBOUND_DIRECT_MODE");
				if ((directMode != null && "TRUE".equalsIgnoreCase(directMode)) 
						|| (!getData.archiveTransactionData())) {
					//local DataStream
					inboundDirectMode = true;
				}

				if ("DATABASE".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))) {
					inboundDirectMode = true;
				}

				// inboundDirectMode is an instance field that is reset for each read, so a
				// direct-mode read does not carry over to later calls on this Transporter.
				if (!inboundDirectMode) {
					Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() Not inboundDirectMode, moving file to INBOUND.DAT");

					// Moves the inbound file into the transaction's archive folder
					// as an INBOUND.DAT file.
					String origLocation = srcDataStream.getFileLocation();
					// Location and name are saved so the stream can be pointed back at its source
					// if the move fails.
					String origFileName = srcDataStream.getFileName();

					// The archive folder is the account and workflow group path made by
					// FileUtil.makeFilePath, followed by a subfolder named from the session's
					// archive date.
					String newLocation = FileUtil.makeFilePath(trans.getAccountName() + "/" + trans.getWorkflowGroupName())
									+ "/" + FileUtil.getArchiveDateString(wfSession.getArchiveDate());

					// Name pattern: transactionId.account.workflow.inboundId.sequence.INBOUND.DAT.
					// Example: transaction T9, account acct, workflow wf, item GD1 and sequence 0
					// give T9.acct.wf.GD1.0.INBOUND.DAT.
					String newFileName = trans.getTransactionId()	+ "." + trans.getAccountName() + "."
									+ wfSession.getWorkflowName() + "." + inboundId + "." + inboundSequence + ".INBOUND.DAT";

					try {
						// With the final-name option on and a FILENAME variable set for this item,
						// that name is inserted before INBOUND.DAT, e.g.
						// T9.acct.wf.GD1.0.orders.csv.INBOUND.DAT. Any failure in this check only
						// logs and keeps the plain name.
						if(BridgeGateController.getInstance().isFinalNameInTempFileName()) {
							String sessOrigFileName = (String)wfSession.getWfItemVar(getData.getId(), "FILENAME");
							if(sessOrigFileName != null && !sessOrigFileName.isEmpty()) {
								newFileName = trans.getTransactionId() + "." + trans.getAccountName() + "."
										+ wfSession.getWorkflowName() + "." + inboundId + "." + inboundSequence + "." + sessOrigFileName + ".INBOUND.DAT";
							}
						}
					} catch (Exception e) {
						Log.debug(getClass()," initializeDataStream() isFinalNameInTempFileName error:", e);
					}

					// A failed move falls back to direct mode and restores the original location
					// and name. Processing then continues on the file where it is.
					boolean moved = srcDataStream.moveFile(newLocation, newFileName);
					if (!moved) {
						Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " Failed srcDataStream.movedFile: " + newLocation + " / " + newFileName + "  \n\rForcing inboundDirectMode.");
						//Error moving file so going to pass file right through...
						getData.appendStatusMessage("Transporter " + LocalizedText.encodeKey("ERR_ACCESS_IN_DATA_FILE_") + srcDataStream.getFileLocation() + "\\" + srcDataStream.getFileName() + "<br>");
						inboundDirectMode = true;
						//just in case a problem...
						srcDataStream.setFileLocation(origLocation);
						srcDataStream.setFileName(origFileName);
					} else {
						Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " Success srcDataStream.movedFile: " + newLocation + " / " + newFileName);
					}
				}
				// Advanced after every read that produced data, in direct mode too, so the next
				// archive name gets the next number.
				inboundSequence++;
				// Batch reads store the new value so the next call's restore step picks it up.
				if(isFTPBatch(iadapter)) {
					wfSession.getMiscHashMap().put("INBOUNDSEQUENCE", "" + inboundSequence);
				}
				
				String syncLinkName = null;
				syncLinkName = (String) inputTemplate.getAdapterAttributeMap().get("SYNCHRONOUS_LINK_NAME");
					 
				// With a synchronous link name, the adapter is registered in the session's
				// sync-out link map under the workflow name followed by the link name.
				if (syncLinkName != null && syncLinkName.length() > 0) {
					Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() WILL NEVER EXECUTE BUT ALDER SAYS TO LEAVE ALONE.  AB 9/15/06");
					iadapter.setSyncLinkName(syncLinkName);
					wfSession.getSyncOutLinkMap().put((wfSession.getWorkflowName() + syncLinkName), iadapter);
				}

				String outFilePath = null;
				DataStream outDataStream = srcDataStream;
				// outFilePath stays null for streams without a file, which switches off both
				// decompression and decryption below.
				if (outDataStream.getFile(true) != null) {
					getData.addFileName(outDataStream.getFileName());
					outFilePath = outDataStream.getFile(true).getPath();
				}
				
				// ZIP is taken from the item's attribute map when present, even as an empty
				// string. Only a missing key falls back to the adapter's own map, and an empty
				// value disables decompression.
				String zipAttr = (String) inputTemplate.getAdapterAttributeMap().get("ZIP");
			
				//fall back to the adapter's own ZIP setting
				if(zipAttr == null){
					zipAttr = (String) iadapter.getAdapterAttributeMap().get("ZIP");
				}
				
				if (outFilePath != null && zipAttr != null && zipAttr.length() > 0) {
					Log.debug(wfSession.getWorkflow().getWfKey(), getClass(),
								"Trans: " + trans.getTransactionId() + " initializeDataStream() Performing Decompression Logic");
					File compressedFile = new File(outFilePath);
					// The compressor is picked by inspecting the file itself, not from the ZIP
					// value.
					ICompressor compressor = CompressorFactory.getCompressor(compressedFile);

					// An unrecognised format is reported as an error message but does not stop the
					// read. The file is passed on as it is.
					if (compressor == null) {
						getData.appendErrorMessage(LocalizedText.encodeKey("MSG_UNKNOWN_COMPRESSION_TYPE"));
						wfSession.addWfItemVar(getData.getId(), "IS_COMPRESSED", "FALSE");
					} else {						
						//supports a user specified decompression directory
						String unzipFolder = "";
						boolean useUserSpecUnzipFolder = false;
						
						//check the inbound template first, then the adapter attribute map
						String userSpecUnzipFolder=(String) inputTemplate.getAdapterAttributeMap().get("DECOMPRESSION_DIRECTORY");              
						// DECOMPRESSION_DIRECTORY falls back to the adapter map the same way ZIP
						// does. Without it, the files are extracted next to the inbound file.
						if (userSpecUnzipFolder == null) {
							userSpecUnzipFolder = (String) iadapter.getAdapterAttributeMap().get("DECOMPRESSION_DIRECTORY");             
						}
						
						if (userSpecUnzipFolder != null && userSpecUnzipFolder.length() > 0) {
							 useUserSpecUnzipFolder = true;
							 unzipFolder = userSpecUnzipFolder;
					    } else {					    	
						    unzipFolder = outDataStream.getFileLocation();					    	
						}

						// Session variables in the folder are expanded before extraction.
						unzipFolder=iadapter.expandWithSessionVars(getData.getId(), unzipFolder, "FILE_LOCATION");										
						// A missing or non-"true" USE_ZIP_PASSWORD gives false, and then no
						// password is passed even when ZIP_PASSWORD is set.
						boolean useZipPassword = Boolean.valueOf((String) iadapter.getAdapterAttributeMap().get("USE_ZIP_PASSWORD"));
						String zipPassword = (String) iadapter.getAdapterAttributeMap().get("ZIP_PASSWORD");
						String[] decompressedFiles = null;
							 
						// Returns the extracted entry names. They are joined to unzipFolder below
						// to find the files.
						decompressedFiles = compressor.extract(outFilePath, unzipFolder, wfSession, getData, iadapter,useZipPassword ? zipPassword : null);

						if (decompressedFiles != null && decompressedFiles.length != 0) {
							//store the compressed file properties
							String compressedFileName = sourceFileName;

							// A single leading backslash is removed from the stored compressed
							// file name.
							if (compressedFileName != null && compressedFileName.startsWith("\\")) {
								compressedFileName = compressedFileName.substring(1);
							}
														
							wfSession.addWfItemVar(getData.getId(), "COMPRESSED_FILE_NAME", compressedFileName);
							// The compressed location is the adapter's FILE_LOCATION attribute as
							// written, without expansion.
							wfSession.addWfItemVar(getData.getId(), "COMPRESSED_FILE_LOCATION", iadapter.getAdapterAttributeMap().get("FILE_LOCATION"));
							wfSession.addWfItemVar(getData.getId(), "COMPRESSED_FILE_SIZE", ("" + srcDataStream.getFile().length()));
							//falls back to the local file date when FILE_DATE is not set
							wfSession.addWfItemVar(getData.getId(), "COMPRESSED_FILE_DATE", (wfSession.getWfItemVar(getData.getId(), "FILE_DATE")!=null ? wfSession.getWfItemVar(getData.getId(), "FILE_DATE") : new Date(srcDataStream.getFile().lastModified())));
							wfSession.addWfItemVar(getData.getId(), "IS_COMPRESSED", "TRUE");
							wfSession.addWfItemVar(getData.getId(), "NUM_OF_DECOMPRESSED_FILES", ("" + decompressedFiles.length));
								
							//STORE UNZIPPED FILE PROPERTIES
							wfSession.addWfItemVar(getData.getId(), "DECOMPRESSED_FILES_LOCATION", unzipFolder);
											
							if (useUserSpecUnzipFolder) {
                   			    DynamicText dt=new DynamicText(LocalizedText.getLocalizedString("MSG_DECOMPRESSED_FILES_USER"));
                   			    dt.setNextPlaceHolder(String.valueOf(decompressedFiles.length));
                			    dt.setNextPlaceHolder(unzipFolder);                			    
                			    getData.appendStatusMessage(dt.getText());																						
							} else {
                				DynamicText dt=new DynamicText(LocalizedText.getLocalizedString("MSG_DECOMPRESSED_FILES"));
                				dt.setNextPlaceHolder(String.valueOf(decompressedFiles.length));
                				getData.appendStatusMessage(dt.getText());								
							}			                		
                		 
		                	if(wfSession.isTracingEnabled){
		                		// Trace mode lists at most ten entries under a heading, and a
		                		// longer list ends with "...". Example: 13 entries give the
		                		// heading, ten names and "...".
		                		int maxListCount = decompressedFiles.length > 10 ? 10 : decompressedFiles.length ;
								for(int x=0; x<maxListCount; x++){
									if(x == 0){
										getData.appendStatusMessage(LocalizedText.getLocalizedString("MSG_DECOMPRESSED_FILES_LIST"));
									}
									getData.appendStatusMessage("&nbsp;&nbsp;" + decompressedFiles[x]);
								}
								if(decompressedFiles.length > 10){
									getData.appendStatusMessage("...");
								}
			                }
									
							//with a user specified folder the extracted files are left as they are
							if (useUserSpecUnzipFolder) {
								// With a user folder, the compressed stream itself becomes the
								// inbound stream and the method returns here. This skips
								// decryption, the data collector check and the close below.
								wfSession.getInboundDataStreamMap().put(getData.getId(), outDataStream);
								return retVal;
							}

							if (decompressedFiles == null || decompressedFiles.length == 0) {
								throw new BridgeGateException(LocalizedText.getLocalizedString("MSG_NOT_COMPRESSED_OR_NO_ENTRIES_FOUND"));
							}
							
							if(decompressedFiles.length > 1){
								getData.appendStatusMessage(LocalizedText.getLocalizedString("MSG_DECOMPRESSED_FILES_LIST_MULTIPLE_FILES"));
							}
							
							//only the last extracted file is used as the data stream
							String zipEntryName = decompressedFiles[decompressedFiles.length - 1];	
						    // The entry path is built with a forward slash between the folder and
						    // the entry name.
						    File origExtractedFile = new File(unzipFolder + '/' + zipEntryName);						    	
														
							// Rename the extracted file next to the inbound file as UNZ.DAT
							File extractedFile = new File(outFilePath.substring(0, outFilePath.length() - 3) + "UNZ.DAT");
							boolean renamed = origExtractedFile.renameTo(extractedFile);

							// If the rename fails, the extracted file is used where it was
							// written.
							outDataStream = new DataStream(renamed ? extractedFile : origExtractedFile);
							outFilePath = outDataStream.getFile().getPath();
							getData.addFileName(outDataStream.getFileName());	
							// DATA_SIZE is overwritten with the size of the extracted file.
							getData.getStatusContainer().getWfItemVariables().put("DATA_SIZE", ("" + outDataStream.getDataStreamSize()));
						} else {
							wfSession.addWfItemVar(getData.getId(), "IS_COMPRESSED", "FALSE");
						}
					}
				}

				String decrypt = (String) inputTemplate.getAdapterAttributeMap().get("ENCRYPTION_TYPE");
				// Key and user id are expanded with session variables before use.
				// DONT_RETAIN_PLAIN_TEXT counts only when its text is TRUE in any case.
				String key = iadapter.expandWithSessionVars(getData.getId(), (String) inputTemplate.getAdapterAttributeMap().get("ENCRYPTION_PARAM1"), "ENCRYPTION_PARAM1");
				String UserID = iadapter.expandWithSessionVars(getData.getId(), (String) inputTemplate.getAdapterAttributeMap().get("ENCRYPTION_PARAM2"), "ENCRYPTION_PARAM2");
				boolean deletePlainTextFile = inputTemplate.getAdapterAttributeMap().containsKey("DONT_RETAIN_PLAIN_TEXT")
						&& inputTemplate.getAdapterAttributeMap().get("DONT_RETAIN_PLAIN_TEXT").toString().equalsIgnoreCase("TRUE");
				String additionalParams = (String) inputTemplate.getAdapterAttributeMap().get("ENCRYPTION_PARAM_PGP");

				// Decryption runs for file-backed data when ENCRYPTION_TYPE is set and is not NONE
				// in any case.
				if (outFilePath != null && decrypt != null && decrypt.length() > 0 && !decrypt.equalsIgnoreCase("NONE")) {
					Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() Performing Decryption Logic");

					// Same suffix rule as decompression: ...INBOUND.DAT becomes
					// ...INBOUND.DEC.DAT. After decompression, ...INBOUND.UNZ.DAT becomes
					// ...INBOUND.UNZ.DEC.DAT.
					String decryptoFilePath = outFilePath.substring(0, outFilePath.length() - 3) + "DEC.DAT";

					// Decryption works on a copy, so the INBOUND or UNZ file keeps the encrypted
					// bytes.
					outDataStream.copyFile(decryptoFilePath, null);
					DataStream decryptOutDataStream = new DataStream(new File(decryptoFilePath));

					getData.appendStatusMessage(LocalizedText.encodeKey("FRG_DECRYPT_IN_DATA") + "<br>");
					BGSecurityManager securityMgr = new BGSecurityManager(decrypt, wfSession);

					// The decrypted result replaces the stream that is checked, sized and stored
					// below. logBuffer and errBuffer collect the security manager's messages.
					outDataStream = securityMgr.decrypt(key, decryptOutDataStream, UserID, logBuffer, errBuffer);

					try{
						// Only for JCE is the intermediate DEC copy deleted and closed. A failure
						// there is logged and ignored.
						if("JCE".equalsIgnoreCase(decrypt)) {
							decryptOutDataStream.delete();
							decryptOutDataStream.close();
						}
					}catch(Exception e){
						Log.debug(getClass(),"error cleaning up temp decryption DataStream file",e);
					}

					// The plain-text file is handed to the session for later deletion rather than
					// deleted now.
					if (deletePlainTextFile) {
						wfSession.addFileListToDeleteEncryptionDecryption(outDataStream.getFileAbsolutePath());
					}

					getData.addFileName(outDataStream.getFileName());
					getData.getStatusContainer().getWfItemVariables().put("DATA_SIZE", ("" + outDataStream.getFile().length()));
				}

				// A stream whose data collector check fails becomes a BridgeGateException. The
				// first catch below turns it into "no data" with HAS_MORE_DATA FALSE.
				if (!outDataStream.checkDataCollector()) {
					throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_ACCESS_INPUT_DATA_"));
				}
				
				// Close the stream unless the data is passed through directly
				if(!inboundDirectMode) {
					outDataStream.close();
				}
			
				// The record size goes onto the item's current com info only for file-backed
				// streams or the SESION_DATA adapter type.
				if (getData.getCurrentTransComInfo() != null) {
					if (outDataStream.getFile() != null) {
						getData.getCurrentTransComInfo().setRecordSize(outDataStream.getDataStreamSize());
					} else if((iadapter != null) && ("SESION_DATA".equals(iadapter.getAdapterType()))) {
						//a SESION_DATA adapter without a file still reports a record size
						getData.getCurrentTransComInfo().setRecordSize(outDataStream.getDataStreamSize());
					}
				}
				
				Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() Putting Inbound Data Stream in the WfSession");				
				// Later readers, such as the forward-only send path, look the stream up under this
				// item id.
				wfSession.getInboundDataStreamMap().put(getData.getId(), outDataStream);
			}
		} catch (BridgeGateException e) {
			// A BridgeGateException keeps its own message; it is only marked here and then
			// rethrown.
			getData.setDataFound(false);
			wfSession.addWfItemVar(getData.getId(), "HAS_MORE_DATA", "FALSE");
			throw e;
		} catch (Throwable e) {
			getData.setDataFound(false);
			wfSession.addWfItemVar(getData.getId(), "HAS_MORE_DATA", "FALSE");
			String errMsg = LocalizedText.encodeKey("ERR_ACCESS_INPUT_DATA_");
			String exMsg = e.getMessage();
			if (e instanceof ThreadDeath || (e != null && e.getCause() != null && e.getCause() instanceof ThreadDeath)) {
				errMsg += " Thread stopped.";				
			} else if ((exMsg == null) || ("null".equals(exMsg))) {
				errMsg += LocalizedText.encodeKey("ERR_GETDATA_NOT_SET");
			} else {					
				errMsg += GeneralUtil.removeMySQLTrace(exMsg);
			}
			
			Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " Exception receiving data from adapter " + errMsg);
			wfSession.addWfItemVar(getData.getId(), "HAS_MORE_DATA", "FALSE");
			throw new BridgeGateException(wfSession.getTransaction(), errMsg, e, "IN DATA");
		} finally {
			// Runs on success and failure alike, so decryption output always reaches the item.
			if (errBuffer.length() > 0) {
				getData.appendErrorMessage(errBuffer.toString());
			}
			if (logBuffer.length() > 0) {
				getData.appendStatusMessage(logBuffer.toString());
			}
		}
		return retVal;
	}

  /**
   * Renames the file inside its own folder by replacing the last three characters of its name with
   * QUE; e.g. T9.OUT.DAT becomes T9.OUT.QUE. A failed move, or a file without a parent folder, is
   * only logged.
   */
  public void queueFile(DataStream dataStream) throws Exception {
    String fileName = dataStream.getFileName();
    String fileLocation = dataStream.getFile().getParent();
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

  /**
   * Wraps a local file for sending. A name that FileUtil.parseFileName rejects is recorded as a
   * processing error, yet the file is still sent afterwards. The stream is closed once the send
   * returns.
   */
  public WFSession sendOutboundData(File file, WFSession wfSession, SendData sendData) {
    wfSession.setStatus(true);

    String fileName = null;
    try {
      fileName = file.getName();
      // Used only as a check: the parse result is not kept, and only a thrown exception matters.
      FileUtil.parseFileName(fileName);
    }
    catch (Exception e) {
      e.printStackTrace();

      String errMsg = LocalizedText.encodeKey("ERR_SND_OUT_DATA_");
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


    // Reached after a parse failure too, so the send's own outcome can change the status set
    // above.
    DataStream dataStream = new DataStream(file);

    sendOutboundData(wfSession, dataStream, sendData, sendData.getOutboundTemplate(), false);
    dataStream.close();
    return wfSession;
  }

  /**
   * Main outbound entry for a SendData item. SESSION_DATA, CWF_DATA and CALL_WORKFLOW_DATA send a
   * session value; a null inbound id sends translated temp files; otherwise the inbound item's
   * stream is forwarded. Failures set the item to QUEUED when the template has guaranteed delivery
   * and to ERROR otherwise. The session is always returned.
   */
  public WFSession sendOutboundData(IWorkflowItem wfItem, WFSession wfSession) {
    // Complete and not sent is the starting state; the private send and the catch below change it.
    wfItem.setComplete(true);

    SendData sendData = (SendData)wfItem;

    DataStream ds = null;

    sendData.setDataSent(false);

    OutboundTemplate outTemplate = null;
    // Local variable: this method reads the session transaction without updating the trans field.
    Transaction trans = wfSession.getTransaction();
    try {
      String outboundId = sendData.getOutboundId();
      outTemplate = (OutboundTemplate)wfSession.getOutboundMap().get(outboundId);

      // Holds the stream sent on this path, so it can be published as the temp outbound list when
      // the final-name option is on.
      ArrayList<DataStream> newFileNameList = new ArrayList<DataStream> (1);

      if ("SESSION_DATA".equals(sendData.getSourceType()) ||
          "CWF_DATA".equals(sendData.getSourceType()) ||
          "CALL_WORKFLOW_DATA".equals(sendData.getSourceType())
          ) {
        Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() +
                  " Sending Session Data");
        // When the expression cannot be resolved, the result is null or the source map name
        // itself. Both count as not found below.
        Object sessionData = wfSession.expandWithSessionVars(sendData.getSourceWFItemId(), sendData.getSourceMapName());
        if ("SESSION_DATA".equals(sendData.getSourceType()))
        {
          if(sessionData == null || sessionData.toString().equals(sendData.getSourceMapName()))
          {
            IWorkflowItem item = wfSession.getWfItemById(sendData.getSourceWFItemId());
            Field tempField = null;
            // For a Translate source, a helper Field tells the session where to look.
            // TRANSLATION_OUTPUT also carries the source item id, while a known outbound name
            // carries only that name. Any other source passes a null Field.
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
              // Last resort: the value saved under the same key in the source item's status
              // container. Any failure here is only logged.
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
          // CWF_DATA and CALL_WORKFLOW_DATA read from the called workflow. It is named by the
          // template's CALL_WORKFLOW_ACCOUNT, CALL_WORKFLOW_GROUP and CALL_WORKFLOW attributes and
          // loaded through the controller.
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

            IWorkflowItem item = wf.getWfItemById(sendData.getSourceWFItemId());

            // The Field records the called workflow's names and the source type, so the session
            // lookup can find data that came from that workflow.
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
              // This branch starts a fresh Field, so the called-workflow names saved above are not
              // part of it.
              tempField = new Field();
              tempField.setOutboundName(sendData.getOutboundName());
            }

            sessionData =
              wfSession.getWfItemVar(sendData.getSourceWFItemId(), sendData.getSourceMapName(), tempField);
          }
        }

        // Whatever was found is sent as its string form. Nothing found becomes an empty string and
        // so a zero size.
        String sessionDataStr = "";
        if (sessionData != null)
          sessionDataStr = sessionData.toString();

        // The text is wrapped in an in-memory stream, then in an outer stream that carries the
        // item's encoding.
        DataStream sessionDataDS = new DataStream(new StringBuffer(sessionDataStr));

        ds = new DataStream();
        ds.setDataStream(sessionDataDS);
        ds.setEncoding(sendData.getEncoding());

        // Empty data is not passed to the adapter. The item instead gets MSG_DATA_NOT_FOUND filled
        // with the source type, map name and source item id.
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

        // After a send, truncation flags left by earlier queued attempts are cleared and the
        // stream's file name is recorded.
        if (sendData.isDataSent()) {
          checkGuarantyDeliveryResetStatusContainerWasTruncated(sendData);
          sendData.addFileName(ds.getFileName());
        }
        else if (sendData.archiveTransactionData() && ds.getFileName() != null) {
          // An unsent stream still has its file name recorded when the item archives data and the
          // stream has a file.
          sendData.addFileName(ds.getFileName());
        }
        else {
          String msg = LocalizedText.encodeKey("MSG_NO_DATA_TO_SEND");
          try {
            // The message says "unable to send" instead of "no data" when a non-empty value
            // existed.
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

        // With the final-name option, this stream becomes the whole temp outbound list for the
        // outbound id, replacing any earlier list.
        if(BridgeGateController.getInstance().isFinalNameInTempFileName()) {
          newFileNameList.add(ds);
          wfSession.getTmpOutboundFileNames().put(outboundId, newFileNameList);
        }
      }
      else {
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
            // A missing template or adapter also takes the plain translated-data path.
            wfSession = sendTranslatedData(wfItem, wfSession);
          }

          if(sendData.isDataSent()) {
            checkGuarantyDeliveryResetStatusContainerWasTruncated(sendData);
          }
        }
        else {
          Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() +
                    " Sending Forward Only Data");
          // This is the stream initializeDataStream stored under the inbound item's id.
          DataStream inboundDS = wfSession.getInboundDataStreamMap().get(sendData.getInboundId());

          IWorkflowItem inboundWFItem = wfSession.getWfItemById(sendData.getInboundId());

          // A successful inbound item whose stream is gone is served from its temp file in the
          // workflow group's IO temp folder. That lookup also registers the stream again.
          if (inboundDS == null && IWorkflowStatus.STATUS_SUCCESS.equals(inboundWFItem.getStatus())) {
            // try to get it from the archived transaction file
            inboundDS = getTransactionsArchivedFile(wfSession, sendData, trans);
          }

          // Forwarding needs both a stream and a successful inbound item. Otherwise the else
          // branch reports no data.
          if (inboundDS != null && IWorkflowStatus.STATUS_SUCCESS.equals(inboundWFItem.getStatus())) {
            ds = new DataStream();

            try {
              // The inbound stream is closed before being wrapped. A close failure is logged and
              // ignored.
              inboundDS.close();
            } catch (Exception ex){
              Log.debug(getClass(), " sendOutboundData() Forward Only Data Exception closing inbound DataStream : ", ex);
            }

            ds.setDataStream(inboundDS);

            WorkflowItem wfTmpItem = (WorkflowItem)wfSession.getWfItemById(sendData.getInboundId());
            if(wfTmpItem != null && wfTmpItem.getId().equals(sendData.getInboundId()))
            {
              // An archiving inbound item turns on archiving for this send, unless the final-name
              // option is on.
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
                // Name pattern:
                // transactionId.ACCOUNT.WORKFLOW.outboundId.outboundSequence.0.FWDONLY.DAT, with
                // account and workflow uppercased. Example: T9.ACCT.WF.OUT1.0.0.FWDONLY.DAT.
                String fwdonlyFilePath =
                  trans.getTransactionId()+"."+
                  trans.getAccountName().toUpperCase()+"."+
                  wfSession.getWorkflowName().toUpperCase()+"."+
                  sendData.getOutboundTemplate().getOutboundId()+"."+
                  outboundSequence+"."+
                  0+
                  ".FWDONLY.DAT";

                String filePath = fwdonlyLocation + java.io.File.separator + fwdonlyFilePath;

                // The stream is then pointed at the copy, so the copy is what gets sent and later
                // renamed.
                ds.copyFile(filePath, null);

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
              // Not sent, but both sides archive, so the file name is still listed on the item.
              sendData.addFileName(ds.getFileName());
            }
            else {
              String msg = LocalizedText.encodeKey("MSG_NO_DATA_TO_SEND");
              wfItem.appendStatusMessage(msg);
            }

            // keep the temp files for archiving when the data wasn't sent
            if (!sendData.archiveTransactionData() && sendData.isGuarantyDelivery()) {
              // Both the inbound stream and its wrapper keep their temp files when the data was
              // not sent.
              inboundDS.setArchiveTempFile(!sendData.isDataSent());
              ds.setArchiveTempFile(!sendData.isDataSent());
            }

          }
          else {
            // Reached when the stream is missing or the inbound item did not succeed.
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
      // BridgeGateExceptions are not logged again. Every failure becomes ERR_PROCESS_TRANS_ plus
      // the message, on the item and in the session's communication errors.
      if(!(e instanceof BridgeGateException))
        Log.error(wfSession.getWorkflow().getWfKey(), getClass(), e.getMessage(), e);

      BridgeGateException be =
        new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " +
                                e.getMessage(), e);

      sendData.appendErrorMessage(be.getMessage());
      wfItem.setComplete(false);
      sendData.setDataSent(false);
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
       // ds is null when the path never created a wrapper, for example when forwarding found no
       // data.
       if(ds != null)
         ds.close();
      } catch (Exception ex){
        Log.debug(getClass(), " sendOutboundData() Exception closing DataStream: ", ex);
      }
    }

    return wfSession;
  }

  /**
   * Sends every stream in the session's temp outbound list for this outbound id, in list order.
   * Empty streams are skipped unless the adapter type is Synchronous Response or
   * SEND_DATA_IF_EMPTY_BODY is true. Any exception ends the loop and is recorded by
   * sendTranslatedDataFailed; streams already sent stay sent.
   */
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

      // This is the list stored under this outbound id, either by the translation step or by the
      // final-name option of an earlier send.
      fileNameList =
          (ArrayList)wfSession.getTmpOutboundFileNames().get(sendData.getOutboundId());

      // Warns when the item names no source item. Static data and items without a source type get
      // no warning.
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

            // Reached once idx exceeds the limit. With a limit of 10, the streams at indexes 0 to
            // 10 are sent, and the loop ends at index 11 with this message.
            EncodeableMessage encMsg = new EncodeableMessage("MSG_TESTWORKFLOW_TOO_MANY_RESULTS_TO_DISPLAY_DATASTREAM");
            encMsg.addArgument("" + BridgeGateController.maxDataStreamCallWorkflowsToDisplay);
            encMsg.addArgument(sendData.getName());
            sendData.appendStatusMessage(LocalizedText.encodeMessage(encMsg));

            break;
          }
          String adapterType = null;
          if(sendData.getOutboundTemplate() != null)
          {
            // The adapter type comes from the item's own template, while the empty-body flag comes
            // from the session's template for the outbound id.
            adapterType = (String)sendData.getOutboundTemplate().getAdapterAttributeMap().get("ADAPTER_TYPE");
          }

          boolean sendDataIfBodyEmpty = false;
          if(outTemplate != null)
          {
            String sendDataIfEmptyStr = (String)outTemplate.getAdapterAttributeMap().get("SEND_DATA_IF_EMPTY_BODY");
            sendDataIfBodyEmpty = Boolean.valueOf(sendDataIfEmptyStr).booleanValue();
          }

          // A null entry is replaced by the inbound temp file from the workflow group IO temp
          // folder.
          if(ds == null) {
            ds = getTransactionsArchivedFile(wfSession, sendData, trans);
          }
          // A temp file that no longer exists is reported as deleted when the workflow archives or
          // uses file-based processing. A file the session lists as created but unused is exempt.
          // The send is still attempted.
          if (ds.getFile() != null && !ds.getFile().exists() &&
                  (wfSession.getWorkflow().archiveTransactionData() || wfSession.getWorkflow().isUseFileBasedProc()) &&
                   !wfSession.containsCreatedButUnusedTmpOutboundFileNameList(ds.getFile().getAbsolutePath())) {

            sendData.appendErrorMessage(LocalizedText.encodeKey("ERR_TEMP_ARCHIVE_FILE_DELETED") + " " + ds.getFile().getAbsolutePath());

          }

          if (ds.getDataStreamSize() <= 0 && !("Synchronous Response".equals(adapterType)) && !sendDataIfBodyEmpty) {
            // A Synchronous Response is sent even without data
            Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Skipping empty translated data ");
            idx++;
            continue;
          }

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

          // The outbound name only changes the status line: with none, "no template used" is
          // shown, and static data shows neither line.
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
          // Forward slashes become backslashes before the lookup, e.g. "/tmp/io/T9.TRANSLATED.DAT"
          // becomes "\tmp\io\T9.TRANSLATED.DAT". The properties found under that key give the
          // adapter its full file name.
          fileName = fileName.replaceAll("/", "\\\\");
          FileProperties fileProps = wfSession.getOutboundFileProperties(fileName);
          outTemplate.getAdapter(wfSession, wfItem.getId()).setFullFileName(fileProps.getFileName());

          // Collects the streams actually handed to the adapter. With the final-name option, this
          // list replaces the session's list after the loop.
          newFileNameList.add(ds);
          // The adapter receives the stream's index in the list as its send-each-relation
          // sequence.
          outTemplate.getAdapter(wfSession, wfItem.getId()).setSendEachRelationSeq("" + idx);
          sendOutboundData(wfSession, ds, sendData, outTemplate, false);

          sendData.addFileName(ds.getFileName());

          // keep the temp file for archiving when the data wasn't sent
          if (!sendData.archiveTransactionData() && sendData.isGuarantyDelivery()) {
            ds.setArchiveTempFile(!sendData.isDataSent());

            // The temp file is archived only when the failed send left the item QUEUED.
            if(!sendData.isDataSent() && IWorkflowStatus.STATUS_QUEUED.equals(sendData.getStatus())) {
              archiveTempFile(ds);
            }

          }
          // Skipped streams advance idx at their continue, so idx always equals the list position.
          idx++;
        }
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
      // Any failure here is recorded as an error on the item; the caller checks isDataSent to
      // learn the result.
      Log.debug(getClass(), " sendTranslatedData() unable to sned translated data. ", ex);
      sendTranslatedDataFailed(wfItem, wfSession, ex);
    }
    return wfSession;
  }

  // records a failed send of translated data as an error on the send-data item
  private void sendTranslatedDataFailed(IWorkflowItem wfItem, WFSession wfSession, Exception ex) {
    ((SendData)wfItem).setDataSent(false);
    ((SendData)wfItem).appendErrorMessage(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " + ex.getMessage() + "<br>");
    wfItem.setComplete(false);
    ((SendData)wfItem).setStatus(IWorkflowStatus.STATUS_ERROR);
    // Unlike the send paths, this records a processing failure on the session, not a communication
    // failure.
    wfSession.setProcessingFailure(true);
  }

    /**
     * Sends translated data for a send-data item. Either it sends the single stream attached for
     * the current relation, or it walks the session's temporary outbound list for this outbound
     * id. Any exception is logged and recorded as an error on the item, and the caller always
     * gets the session back.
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

            if (sendData.getSourceWfItemName() == null
                    && sendData.getSourceType() != null
                    && !"STATIC_DATA".equals(sendData.getSourceType())) {
                wfItem.appendStatusMessage(LocalizedText.encodeKey("ERR_OUT_TEM_FILE_NOT_FOUND_IN_SNDDATA"));
            }

            // The stream set on the item for the current relation wins. Without it, the temp
            // outbound list is walked with a relation filter.
            if (sendData.isSendEachRelation() && (sendData.getSendEachRelationDataStream() != null)) {
                ds = sendData.getSendEachRelationDataStream();

                String adapterType = null;
                if (sendData != null) {
                    if (sendData.getOutboundTemplate() != null) {
                        if (sendData.getOutboundTemplate().getAdapterOrNull(wfSession, wfItem.getId()) != null) {
                            if ("Data Stream".equals(sendData.getOutboundTemplate().getAdapter(wfSession, wfItem.getId()).getAdapterType())) {

                                // In a test workflow, relations beyond
                                // maxDataStreamCallWorkflowsToDisplay return at once with a
                                // message, and nothing is sent.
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
                    String sendIfEmptyBodyValue = (String) outTemplate.getAdapterAttributeMap().get("SEND_DATA_IF_EMPTY_BODY");
                    sendDataIfBodyEmpty = Boolean.valueOf(sendIfEmptyBodyValue);
                }

                if (ds == null) {
                    ds = getTransactionsArchivedFile(wfSession, sendData, trans);
                }

                // Empty streams are skipped on the same rule as in sendTranslatedData, but without
                // the created-but-unused check.
                if (ds.getDataStreamSize() <= 0 && !"Synchronous Response".equals(adapterType) && !sendDataIfBodyEmpty) {
                    Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Skipping empty translated data ");
                } else {
                    Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " Sending data-----" + ((ds.getFile() != null) ? ds.getFileName() : ""));

                    String outboundName = outTemplate.getOutboundName();
                    if (outboundName == null || outboundName.length() == 0) {
                        outboundName = (String) outTemplate.getAdapterAttributeMap().get("OUTBOUND_NAME");
                    }
                    // For Data Stream adapters, each send bumps a counter on the item instead of
                    // adding a status line per relation.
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
                    outTemplate.getAdapter(wfSession, wfItem.getId()).setFullFileName(fileProps.getFileName());
                    newFileNameList.add(ds);
                    // The relation sequence comes from the item, not from a loop index.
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
                // Read through getTmpOutboundFileNameList, whereas sendTranslatedData reads the
                // temp outbound map directly.
                List<DataStream> fileNameList = wfSession.getTmpOutboundFileNameList(outboundId);
                if (fileNameList != null) {
                    int fileNameListSz = fileNameList.size();
                    DecimalFormat df = new DecimalFormat("#.#%");
                    int cnt = -999;
                    int idx = 0;
                    for (Iterator itr = fileNameList.iterator(); itr.hasNext();) {
                        ds = (DataStream) itr.next();
                        try {
                            // Update the status message to show progress
                            if (fileNameListSz > 0) {
                                if (cnt < 0 || ++cnt > 20) {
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
                        // With send-each-relation on, only the entry whose index equals the item's
                        // relation sequence is sent; e.g. sequence 2 sends only the third entry.
                        // Other entries still count toward progress and idx.
                        if (sendData.isSendEachRelation()) {
                            if (sendData.getSendEachRelationSeq() != idx) {
                                processDataStream = false;
                            }
                        }

                        if (processDataStream) {
                            if (sendData != null) {
                                if (sendData.getOutboundTemplate() != null) {
                                    if (sendData.getOutboundTemplate().getAdapterOrNull(wfSession, wfItem.getId()) != null) {
                                        if ("Data Stream".equals(sendData.getOutboundTemplate().getAdapter(wfSession, wfItem.getId()).getAdapterType())) {

                                            // The test-workflow limit is checked only for entries
                                            // that pass the relation filter.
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
                                String sendIfEmptyBodyValue = (String) outTemplate.getAdapterAttributeMap().get("SEND_DATA_IF_EMPTY_BODY");
                                sendDataIfBodyEmpty = Boolean.valueOf(sendIfEmptyBodyValue);
                            }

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
                        idx++;
                    }

                    // Replaces the session's list with the streams sent here.
                    if (BridgeGateController.getInstance().isFinalNameInTempFileName()) {
                        wfSession.getTmpOutboundFileNames().put(outboundId, newFileNameList);
                    }
                } else {
                    String msg = LocalizedText.encodeKey("MSG_NO_DATA_TO_SEND");
                    wfItem.appendStatusMessage(msg);
                }
            }

        } catch (Exception ex) {
            Log.debug(getClass(), " sendTranslatedData_SendEachRelation() unable to sned translated data. ", ex);
            sendTranslatedDataFailed(wfItem, wfSession, ex);
        }
        return wfSession;
    }

    /**
     * Archive the temp file. This is done when a workflow is queued up so that the translated data can be sent later.
     *
     */
    public void archiveTempFile(DataStream dataStream) {
        // Passes the stream's own location and name to moveFile. The boolean result only chooses
        // the log line, and any exception is logged and swallowed.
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
     * Rebuilds the temp file path for the send's inbound item: the workflow group IO temp folder
     * plus transactionId.account.workflowName.workflowId.inboundId.DAT, e.g.
     * T9.acct.wf.W1.GD1.DAT. The file is not checked for existence. The stream is registered in
     * the inbound map under the inbound id.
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
     * Sends a named local file, or, when the item has an inbound id, the stored inbound stream. A
     * zero-length file is not sent and adds no status message. Failures queue or error the item
     * like the other public overloads.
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
                ds = wfSession.getInboundDataStreamMap().get(sendData.getInboundId());
                if (ds != null) {
                    sendData.addFileName(ds.getFileName());
                }
                sendOutboundData(wfSession, ds, sendData, outTemplate, false);
            }
        } catch (Exception e) {
            sendData.setDataSent(false);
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
            wfSession.getStatusContainer(sendData.getId()).addCommunicationError(be.getMessage() + "<br>");
        }
        return wfSession;
    }

    /**
     * Core of every send except sendToHTTPNoData. Order: validate, count the attempt, compress
     * unless forceNoCompression, encrypt, write with retries, archive copies, apply final names,
     * record the file type, read a synchronous response. Failures become STATUS_ERROR. The finally
     * block then queues incomplete guaranteed-delivery items outside test workflows. Exceptions
     * are not passed to the caller.
     */
    @SuppressWarnings("unchecked")
    private void sendOutboundData(WFSession session, DataStream data, SendData sd, OutboundTemplate ot, boolean forceNoCompression) {

        DataStream outData = data;

        DataStream cryptoData = null;
        DataStream compressData = null;
        String communicationError = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        IAdapter adapter = null;

        try {

            // The return still runs the finally block. With a template and guaranteed delivery,
            // the item is queued there because it was just marked incomplete.
            if (!data.checkDataCollector() || ot == null) {
                session.getStatusContainer(sd.getId()).addProcessingError(LocalizedText.encodeKey("ERR_OUT_TEM_FILE_NOT_FOUND_IN_SNDDATA"));
                session.setProcessingFailure(true);
                sd.setComplete(false);
                return;
            }

            String file = null;
            // Compression needs a file path, so in-memory streams skip it.
            if (outData.getFile(true) != null) {
                file = outData.getFile(true).getPath();
            }

            trans = session.getTransaction();

            // Adds a new outbound com info entry. The getCurrentTransComInfo calls below refer to
            // the item's current one.
            sd.addTransactionComInfo(ot.getAdapterAttributeMap(), TransactionComInfo.OUT);

            // The attempt number shown to the user is the stored RETRY_ATTEMPT plus one, with a
            // message from the second attempt on. Example: stored "2" makes this attempt 3. The
            // stored value itself is raised only by the queuing logic in the finally block.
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

            // Which attributes feed the security manager depends on the type, matched
            // case-sensitively. JCE uses PARAM1 as key; PGP and GPG use PARAM1 as user id plus the
            // PGP parameters; CKM uses PARAM1 as key and PARAM2 as user id. Any other value leaves
            // all three null.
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
                // A send linked to a GetData reuses the adapter stored for that synchronous pair.
                // The SYNCH_RESP_TRX_SRVLT flag is removed as soon as it is read, so only this
                // send sees it.
                adapter = session.getSyncAdapterMap().get(sd.getSyncGetDataId());
                synchRespFromTrxSrvlt=("TRUE".equals(session.getSessionOnlyVariable("SYNCH_RESP_TRX_SRVLT")));
                if (synchRespFromTrxSrvlt) 
                   session.getSessionOnlyMap().remove("SYNCH_RESP_TRX_SRVLT");
            }
            if (adapter == null) {					//If no syncReceiveAdapter, get a new one from template
                adapter = ot.getAdapter(session, sd.getId());
            }
            if (synchRespFromTrxSrvlt && adapter  instanceof SynchronousResponseAdapter) {
               // Flag that it is synchronous response adapter which also used to receive sync request from http transaction servlet.
               ((SynchronousResponseAdapter) adapter).setSyncRespFromTrxSrvlt(true);
            }
            if (adapter == null) {
                sd.getStatusContainer().addProcessingError(LocalizedText.encodeKey("ERR_NO_ADAPTER"));
                session.setProcessingFailure(true);
            }
            adapter.setSession(session);
            adapter.setWorkFlowItem(sd);

            String adapterID = sd.getOutboundId();

            // PROCESS_RECORD_REAL_TIME from the template header is copied into the template's
            // attributes before they are given to the adapter.
            ot.getAdapterAttributeMap().put("PROCESS_RECORD_REAL_TIME", ohm.get("PROCESS_RECORD_REAL_TIME"));
            adapter.setAdapterAttributeMap(ot.getAdapterAttributeMap());


            // Zip the file we have to put into a zip...
            String sZip = (String) ot.getAdapterAttributeMap().get("ZIP");

            if (file != null && sZip != null && sZip.length() > 0 && !forceNoCompression) {
                Log.debug(session.getWorkflow().getWfKey(), this.getClass(), "Trans: " + trans.getTransactionId()
                        + " sendOutboundData() Performing compression logic");

                String sFileNameWithinZip = (String) ot.getAdapterAttributeMap().get("FILE_NAME_WITHIN_ZIP");
                // Without FILE_NAME_WITHIN_ZIP, the FILENAME variable of the first entry in the
                // session's processed files is used. It is written back to the template and
                // adapter maps, so later sends reuse it. An empty processed-files map makes
                // toArray()[0] throw, and the send ends as an error.
                if (sFileNameWithinZip == null || sFileNameWithinZip.length() == 0) {
                    Set hmSet = session.getProcessedFiles().entrySet();
                    Map.Entry objEntry = (Map.Entry) hmSet.toArray()[0];
                    String sKey = (String) objEntry.getKey();
                    sFileNameWithinZip = (String) session.getWfItemVar(sKey, "FILENAME");
                    ot.getAdapterAttributeMap().put("FILE_NAME_WITHIN_ZIP", sFileNameWithinZip);
                    adapter.getAdapterAttributeMap().put("FILE_NAME_WITHIN_ZIP", sFileNameWithinZip);
                }
                sFileNameWithinZip = adapter.expandWithSessionVars(adapterID, sFileNameWithinZip, "FILENAME");

                // COMPRESSED_FILE_NAME and COMPRESSED_FILE_LOCATION are the adapter's FILENAME and
                // FILE_LOCATION attributes as written.
                session.addWfItemVar(sd.getId(), "COMPRESSED_FILE_NAME", adapter.getAdapterAttributeMap().get("FILENAME"));
                session.addWfItemVar(sd.getId(), "COMPRESSED_FILE_LOCATION", adapter.getAdapterAttributeMap().get("FILE_LOCATION"));

                ICompressor ic = CompressorFactory.getCompressor(sZip);
                // An unknown compression type only adds an error message here. compressData then
                // stays null, and the check below throws ERR_UNABLE_TO_COMPRESS_DATA.
                if(ic == null) {
                    DynamicText dt1 = new DynamicText(LocalizedText.getLocalizedString("ERR_INVALID_COMPRESS_TYPE"));
                    dt1.setNextPlaceHolder(sZip);
                    sd.appendErrorMessage(dt1.getText());
                }
  
                session.addWfItemVar(sd.getId(), "FILE_TYPE", sZip);
                HashMap hmFilesToZip = new HashMap();
                // Maps the file to compress to the name it gets inside the archive.
                hmFilesToZip.put(file, sFileNameWithinZip);

                sd.appendStatusMessage(LocalizedText.encodeKey("FRG_COMPRESS_OUT_DATA"));

                // Replaces the last three characters with the ZIP value and .DAT. Example:
                // T9.TRANSLATED.DAT with ZIP set to ZIP becomes T9.TRANSLATED.ZIP.DAT.
                String compressedFile = file.substring(0, file.length() - 3) + sZip + ".DAT";

                // Password protect the zip if requested
                boolean bPwProtectZip = Boolean.valueOf((String) adapter.getAdapterAttributeMap().get("USE_ZIP_PASSWORD")).booleanValue();
                String sZipPw = (String) adapter.getAdapterAttributeMap().get("ZIP_PASSWORD");

                if (ic != null)
                    compressData = ic.addFiles(compressedFile, hmFilesToZip, session, sd, 
                		            bPwProtectZip ? sZipPw : null);

                if (compressData == null) {
                    throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_UNABLE_TO_COMPRESS_DATA"));
                }

                session.addWfItemVar(sd.getId(), "COMPRESSED_FILE_DATE", new java.util.Date(compressData.getFile().lastModified()));
                session.addWfItemVar(sd.getId(), "COMPRESSED_FILE_SIZE", compressData.getFile().length());
                session.addWfItemVar(sd.getId(), "IS_COMPRESSED", "TRUE");

                sd.addFileName(compressData.getFileName());

                // From here on, the compressed file is what gets encrypted and written.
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

                    // Each parameter is first expanded by the template's adapter against the
                    // outbound id. If the raw value contains "%" and that expansion is empty, the
                    // working adapter expands it again. The values stay null when the item's
                    // template has no adapter.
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
                    // Encrypts the current output, compressed or original.
                    cryptoData = bgSecurityMgr.encrypt(finalEncKey, finalEncUserId, outData, logText, errorText, finalEncParamPGP, sFilenameWithinEnc);
                    // The unencrypted input is queued for deletion by the session rather than
                    // removed here.
                    if(dontRetainPlainText) {
                       session.addFileListToDeleteEncryptionDecryption(outData.getFileAbsolutePath());
                    } 
                } finally {
                    sd.appendStatusMessage(logText.toString());
                    if (errorText.length() > 0) {
                        sd.appendErrorMessage(errorText.toString());
                    }
                }

                // The archive folder is dated by the original transaction date. A failed mkdirs
                // only adds a status message.
                String accountGroupPath = session.getWorkflow().getAccountName() + "/" + session.getTransaction().getWorkflowGroupName();
                String newFileNameAlone = FileUtil.makeFilePath(accountGroupPath) + "/" + FileUtil.getArchiveDateString(session.getOriginalTransDate());

                File f1 = new File(newFileNameAlone);
                if (!f1.exists()) {
                    boolean b = f1.mkdirs();
                    if (!b) {
                        DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_DATA_ARCHIVE_DIR_CREATION"));
                        dt.setNextPlaceHolder(newFileNameAlone);
                        sd.appendStatusMessage(dt.getText());
                    }
                }

                // Example: T9.ACCT.WF.OUT1.0.0.OUTBOUND.PGP.DAT for transaction T9 and type PGP.
                // If the rename fails, the encrypted stream keeps its original file.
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
           
            if (data.getFile() != null && data.getFile().length() > 0 && "XML".equals(ohm.get("FILE_TYPE"))) {
               sd.getCurrentTransComInfo().setRecordSize(0);
            }
            // The record size is that of the data as given, before compression or encryption, and
            // it decides below whether anything is written.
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
                String sendIfEmptyBodyValue = (String) ot.getAdapterAttributeMap().get("SEND_DATA_IF_EMPTY_BODY");
                sendDataEvenIfEmptyBody = Boolean.valueOf(sendIfEmptyBodyValue).booleanValue();
            }
            // Local file system sources are always sent
            if (sendDataEvenIfEmptyBody == false && sd != null && "LOCAL_FILE_SYSTEM".equals(sd.getSourceType())) {
                sendDataEvenIfEmptyBody = true;
                Log.debug(session.getWorkflow().getWfKey(), this.getClass(), "Trans: " + trans.getTransactionId()
                        + " sendOutboundData() setting sendDataIfBodyEmpty to true when LOCAL_FILE_SYSTEM is used. SendData SourceType = " + sd.getSourceType());
            }

            // Data is written when there is data, when the adapter type is Synchronous Response,
            // or when empty bodies are allowed (LOCAL_FILE_SYSTEM sets that flag above). Forwarded
            // data from a successful inbound item is written too.
            IWorkflowItem inboundWFI = session.getWfItemById(sd.getInboundId());
            if (sd.getRecordSize() > 0 || "Synchronous Response".equals(sAdptrType)
                    || sendDataEvenIfEmptyBody
                    ||  ("FORWARD_ONLY_DATA".equals(sd.getSourceType()) 
                         && IWorkflowStatus.STATUS_SUCCESS.equals(inboundWFI.getStatus())) 
                ) {
                Log.debug(session.getWorkflow().getWfKey(), this.getClass(), "Trans: " + trans.getTransactionId() + " sendOutboundData() writing outbound data: " + sd.getRecordSize());

                //Write data to outbound adapter
                adapter.setStatusContainer(session.getStatusContainer(sd.getId()));

                // The template's ALERT setting is kept as a session variable for this item.
                String sNotifyAfter = (String) adapter.getAdapterAttributeMap().get("ALERT");
                session.putSessionVar(sd.getId(), "ALERT", sNotifyAfter);
                trans = session.getTransaction();
                // A retry count of zero still means one attempt.
                long retryCount = adapter.getRetryCount();
                if (retryCount == 0) {
                    retryCount = 1;
                }

                Exception e = null;
                // One pass per attempt. Success sets loop to retryCount to leave. A failure either
                // waits and loops, or, on the last allowed pass or with retry off, closes up and
                // rethrows. Example with 3 tries: fail, fail, succeed gives two retry messages and
                // a sent item; three failures end with the last error thrown.
                for (int loop = 0; loop < retryCount; loop++) {
                    e = null;
                    try {
                        try {
                            // A write failure is held in e, so archiving and renaming below still
                            // run before it is rethrown.
                            adapter.writeToAdapter(outData);
                        } catch (Exception ex) {
                            e = ex;
                        }
                        // An archive copy is made for LOCAL_FILE_SYSTEM, SESSION_DATA and
                        // call-workflow sources when the item archives or the workflow is a test.
                        // The folder is dated today, and the suffix names the source, e.g.
                        // T9.ACCT.WF.OUT1.0.0.SESSIONDATA.DAT. After copying, outData points at
                        // the copy; a failure is only logged.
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
                              // The final name comes from the item's FILENAME variable, else the
                              // adapter's expanded FILENAME attribute, else the FILENAME of the
                              // session's template for this outbound id.
                              String finalName = (String)sd.getStatusContainer().getWfItemVariable("FILENAME");
                              if (finalName == null || finalName.isEmpty()) {
                                  finalName = adapter.expandWithSessionVars(adapterID, (String)adapter.getAdapterAttributeMap().get("FILENAME"), "FILENAME");
                                  if (finalName == null || finalName.isEmpty()) {
                                     finalName = adapter.expandWithSessionVars(adapterID, (String)((OutboundTemplate)session.getOutboundMap().get(adapterID)).getAdapterAttributeMap().get("FILENAME"), "FILENAME");
                                  }
                              }
                              String tmpFileName = outData.getFileName();
                              if (finalName != null && tmpFileName != null) {
                                  // A known suffix is renamed with the final name unless the file
                                  // already ends with the final name before that suffix. The
                                  // generic FWDONLY branch takes everything from the last
                                  // "FWDONLY." as the suffix, e.g. T9.FWDONLY.PGP.DAT gives
                                  // FWDONLY.PGP.DAT.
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

                        // The deferred write failure goes to the catch below as this attempt's
                        // failure.
                        if (e != null) {
                            throw e;
                        }
                        // The stream is closed only after a successful write, and earlier retry
                        // messages are then removed from the item.
                        if (outData != null) {
                            outData.close();
                        }
                        e = null;
                        // Clear earlier retry error messages after a successful send
                        sd.getStatusContainer().removeErrorMsg(LocalizedText.encodeKey("ERR_SENDDATA_NOT_SET"));
                        sd.getStatusContainer().removeErrorMsg("\n " + LocalizedText.encodeKey("ERR_RETRY_ATTEMPT"));
                        sd.getStatusContainer().removeErrorMsg(LocalizedText.encodeKey("ERR_ACCESS_URL_"));
                        sd.getStatusContainer().removeErrorMsg("\n " + LocalizedText.encodeKey("WAS_TRUNCATED"));
                        loop = (int) retryCount;  // exit the retry loop, all is good
                    } catch (Exception failure) {
                        Log.debug(session.getWorkflow().getWfKey(), this.getClass(), failure.getMessage(), failure);
                        e = failure;
                        sd.getCurrentTransComInfo().setAdapterAttributes(adapter.getAdapterAttributeMap());

                        // HTTP adapters may refuse a retry for the response code, read the same
                        // way as in initializeDataStream. If the code cannot be read,
                        // retryOnFailure decides.
                        boolean goodRetry = adapter.retryOnFailure();
                        // Don't retry on certain error codes... this option is only available on HTTP adapter
                        try {
                            if("HTTP".equals(adapter.getAdapterType())) {
                               StatusContainer sc = session.getStatusContainer(adapter.getWorkFlowItem().getId());
                               int respCode = (Integer) sc.getWfItemVariables().get("HTTP_STATUS_CODE"); 
                               goodRetry=((HttpAdapter)adapter).checkRetry(respCode);
                               if(!goodRetry && adapter.retryOnFailure())
                                  sd.appendStatusMessage("\n " + LocalizedText.encodeKey("QOS_HTTP_CODES_SKIPPED_RETRY"));
                            }
                        } catch (Exception ex) {
                            Log.debug(this.getClass() , () -> "" + ex.getMessage(), ex);
                        }

                        // Retries only when allowed and this is not the last pass. The error
                        // collects the not-set key and the exception text; the first failure adds
                        // the retry plan, and a predefined connection name is added when present.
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
                            // From the fifth failed pass on (loop index 4), each retry also adds
                            // the truncation marker.
                            if (loop >= 4) { // truncate the message on the 5th time in...
                                sd.appendStatusMessage("\n " + LocalizedText.encodeKey("WAS_TRUNCATED"));
                                sd.getStatusContainer().addProcessingError("\n " + LocalizedText.encodeKey("WAS_TRUNCATED"));
                            }
                            sd.getStatusContainer().addStatusMessage("\n" + LocalizedText.encodeKey("ERR_RETRY_ATTEMPT") + (loop + 1) + " - " + sdf.format(new java.util.Date()), true);
                            sd.getStatusContainer().addProcessingError("\n " + LocalizedText.encodeKey("ERR_RETRY_ATTEMPT") + (loop + 1) + " - " + sdf.format(new java.util.Date()));
                            // Item and workflow are saved between retries, so progress is stored
                            // while waiting. The item is saved only outside test workflows and
                            // when it has an id.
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
                            // Last failure: the stream and the adapter's data collector are closed
                            // and the item is set to ERROR and incomplete. The exception then
                            // reaches the outer catches.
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
                   // The file type uses the original data with the adapter's FILENAME. If none is
                   // found, the name's extension is shown uppercased but stored as written, e.g.
                   // "out.csv" shows CSV and stores csv.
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

                // Only reached when the write loop ended without an exception, or when the write
                // was skipped by the condition above.
                sd.setDataSent(true);
            } else {
                Log.debug(session.getWorkflow().getWfKey(), this.getClass(), "No output data to write");
                sd.setDataSent(false);
            }

            sd.getCurrentTransComInfo().setAdapterAttributes(adapter.getAdapterAttributeMap());

            // A failure reading the synchronous response goes to the catches below, which reset
            // dataSent to false.
            if (sd.isReceiveSynchronousResponse()) {
                receiveSynchronousData(sd, adapter);
            }
            
            // Clears the queue time left by an earlier queued attempt.
            sd.setNextQueTime(0);
            // Also reached when nothing was written, so closeAdapters closes this adapter either
            // way.
            adapterNeedingToBeClosed.add(adapter);

        } catch (BridgeGateException be) {
            sd.setDataSent(false);
            Log.debug(session.getWorkflow().getWfKey(), this.getClass(), be.getMessage());
            be.setTransaction(trans);
            communicationError = be.getMessage();

            // Same SSL hint as the inbound side. Communication errors end with a line-break tag.
            if(be.getMessage().toLowerCase().indexOf("handshake_failure")>0)
               communicationError += " Verify SSL TLS version setting.";
            communicationError+="<br>";
            sd.setStatus(IWorkflowStatus.STATUS_ERROR);
            sd.setComplete(false);
            session.setCommunicationFailure(true);
            session.getStatusContainer(sd.getId()).addCommunicationError(communicationError);
            // data is closed on failure, but the finally block may still rename it for queuing.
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
                // Runs after success, failure and the early return alike. Queuing applies only
                // outside test workflows, with guaranteed delivery, to an item left incomplete.
                if (!session.isTestWorkflow && ot.getGuarantyDelivery() && !sd.isComplete()) {
                    // The ALERT interval comes from the item's status container, else from the
                    // template; the template value is then stored for the next attempt.
                    String sAlert = (String) sd.getStatusContainer().getWfItemVariable("ALERT");
                    if (sAlert == null && ot != null) {
                        sAlert = (String) ot.getAdapterAttributeMap().get("ALERT");
                        session.addWfItemVar(sd.getId(), "ALERT", sAlert);
                    }
                    // Message the user that we are retrying processing job...
                    // If this is the second attempt or higher...
                    String sTmpAttempt = (String)sd.getStatusContainer().getWfItemVariable("RETRY_ATTEMPT");
                    // RETRY_ATTEMPT counts queued attempts and is stored back raised by one. For
                    // example, an absent value becomes "1", and "4" becomes "5".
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
                    sd.getStatusContainer().getWfItemVariables().put("RETRY_ATTEMPT", "" + iAttempt);
                    int iAlert = 0;
                    if (sAlert != null) {
                        iAlert = Integer.parseInt(sAlert);
                    }
                    // The error handler runs when no interval is set (every attempt, errCount 0)
                    // or when the attempt is a multiple of the interval; errCount is then the
                    // number of intervals passed. Example: ALERT "3" calls it on attempts 3 and 6
                    // with 1 and 2.
                    if (session.isTestWorkflow || (iAttempt > 0 && (iAlert == 0 || iAttempt % iAlert == 0))) {
                       if (iAlert > 0)
                           iAlert = iAttempt / iAlert;
                       processQOSErrorHandler(sd, session, iAlert);
                    }

                    // Wait before the next queued attempt: 600000 ms (ten minutes), unless the
                    // adapter has a positive retry wait time.
                    long qutTm = 1000 * 60 * 10;
                    if ( (adapter.getRetryWaitTime() > 0)) {
                        try {
                            qutTm = adapter.getRetryWaitTime();
                        } catch (Exception Ignore2) {
                            //We will default to 10 Minutes
                        }
                    }

                    // The first queued attempt explains the queuing and the wait. The fifth adds a
                    // truncation marker.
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
                    // Marks the item for a later attempt at now plus the wait. renameExt("DAT") is
                    // applied to the original data.
                    sd.setStatus(IWorkflowStatus.STATUS_QUEUED);
                    sd.setNextQueTime(System.currentTimeMillis() + qutTm);
                    sd.setDataSent(false);
                    data.renameExt("DAT");

                    // The transaction is saved as QUEUED, with NEXT_QUEUE_TIME in the misc map. A
                    // failure there is logged, and the workflow is still saved.
                    trans.setStatus(Transaction.STATUS_QUEUED);
                    session.getWorkflow().endWorkFlowTime();
                    try {
                        session.getMiscHashMap().put("NEXT_QUEUE_TIME", String.valueOf(sd.getNextQueTime()));
                        WorkFlowPersister.getInstance().saveTransactionItem(trans, session, true);
                    } catch (Exception exTrans) {
                        Log.debug(this.getClass(), " sendOutboundData() queued transaction saveTransactionItem() ", exTrans);
                    }

                    WorkFlowPersister.getInstance().saveWorkFlowItem(session.getWorkflow(), true);
                    // The temp file is kept for the next attempt.
                    data.setArchiveTempFile(true);
                } else {
                    if (communicationError.length() > 0) {
                        sd.appendErrorMessage(communicationError);
                    }
                }

                try {
                    // Once a queued item finally completes, and its status container had stopped
                    // taking messages, WAS_QUEUED_SENT is added once if any status message holds a
                    // retry-attempt line.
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
                // A failure in the queuing code itself leaves the item in ERROR with
                // ERR_QUEUING_OUT_FILE.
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


    /**
     * Copies elements up to the first one containing srch and stops there. That element is kept
     * only when removeString is false. Example: ["a", "x WAS", "b"] with srch "WAS" gives ["a"]
     * with true and ["a", "x WAS"] with false. A null input gives an empty list.
     */
    private Iterable<String> removeAllAfterString(final String srch, final Iterable<String> l, final boolean removeString) {
        final ImmutableList.Builder<String> ret = ImmutableList.builder();
        if (l != null) {
            for (final String s : l) {
                if (!s.contains(srch) || (s.contains(srch) && !removeString)) {
                    ret.add(s);
                }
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

    /**
     * initializeDataStream and the send methods also replace the transaction, so a value set here
     * lasts only until the next of those calls.
     */
    public void setTrans(Transaction trans) {
        this.trans = trans;
    }

    /**
     * Closes every adapter gathered since the last inbound read, passing status to each. The list
     * is not cleared, so a second call closes them again.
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


    /**
     * Looks up the error handler template named by the item's template; without one, nothing
     * happens. A stored ErrorHandler from the workflow persisted for this transaction is reused,
     * otherwise a new one gets the handler id and the item's parent. Its messages are cleared
     * before it runs, and it is saved afterwards. Any failure adds ERR_QUEUING_OUT_FILE to the
     * send item.
     */
    public void processQOSErrorHandler(SendData sendData, WFSession wfs, int errCount) {

        OutboundTemplate ot = sendData.getOutboundTemplate();
        String ehId = ot.getQosErrorHandlerId();

        try {
            OutboundTemplate ehOt = (OutboundTemplate) wfs.getErrorHandlerMap().get(ehId);
            if (ehOt != null) {
                Workflow dbWf = WorkFlowPersister.getInstance().getWorkFlow(wfs.getTransaction().getTransactionId());
                IWorkflowItem wfItm = dbWf.getWfItemById(ehId);
                ErrorHandler eh = new ErrorHandler();
                if (wfItm != null && wfItm instanceof ErrorHandler) {
                    eh = (ErrorHandler) wfItm;
                } else {
                    eh.setId(ehId);
                    eh.setParentItem(sendData.getParentItem());
                }

                eh.getStatusContainer().clearMessages();
                eh.getStatusContainer().addStatusMessage(LocalizedText.encodeKey("MSG_ERR_HANDLER_CALLED") + " " + errCount);

                eh.setAttribs(ehOt.getAdapterAttributeMap());
                eh.setOutboundTemplate(ehOt);
                eh.setOutboundId(ehId);
                eh.setName(ehOt.getOutboundName());

                eh.setBeginWorkFlowTime(System.currentTimeMillis());
                eh.execute(wfs);
                eh.endWorkFlowTime();

                WorkFlowPersister.getInstance().saveWorkFlowItem(eh);
            }

        } catch (Exception e) {
            sendData.appendErrorMessage(LocalizedText.encodeKey("ERR_QUEUING_OUT_FILE") + e.getMessage());
        }
    }

    /**
     * Builds one compressed file from the item's sources through the compressor and sends it with
     * compression forced off, so ZIP is not applied twice. Compressed-file variables are recorded
     * for the item. An unknown type gives an error message, followed by the no-file error below.
     */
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

        // The archive path is dated by the original transaction date. The name is
        // T9.ACCT.WF.OUT1.0.0.OUTBOUND.ZIP.DAT for type ZIP, with a fixed 0.0 rather than the
        // sequence.
        String destFilePath = FileUtil.makeFilePath(wfSession.getWorkflow().getAccountName() + "/" + wfSession.getTransaction().getWorkflowGroupName())
                + "/" + FileUtil.getArchiveDateString(wfSession.getOriginalTransDate());
        String destFileName = wfSession.getTransaction().getTransactionId() + "." + wfSession.getWorkflow().getAccountName().toUpperCase() + "." + wfSession.getWorkflowName().toUpperCase() + "." + sendData.getOutboundTemplate().getOutboundId() + ".0.0.OUTBOUND." + compressionType.toUpperCase() + ".DAT";

        // if there is a getData associated with this send data we have to set it
        // if its there its a sync response
        String syncId = sendData.getSyncGetDataId();
        // For a synchronous pair, the GetData's adapter is stored once so the send reuses it.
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
                useZipPassword = Boolean.valueOf((String) ot.getAdapterAttributeMap().get("USE_ZIP_PASSWORD"));
                zipPassword = (String) ot.getAdapterAttributeMap().get("ZIP_PASSWORD");
            }

            if (compressor != null) {
                fileToSendDS = compressor.addFiles(destFilePath + "/" + destFileName, wfSession, sendData, useZipPassword ? zipPassword : null);
            }

            if (fileToSendDS != null) {
                wfSession.addWfItemVar(sendData.getId(), "IS_COMPRESSED", "TRUE");

                // FILENAME and FILE_LOCATION are expanded through the template's adapter and
                // stored as both plain and compressed variables. The dates come from the
                // compressed file.
                String fileName = sendData.getOutboundTemplate().getAdapter(wfSession, sendData.getId()).expandWithSessionVars(sendData.getOutboundId(), (String) sendData.getOutboundTemplate().getAdapter(wfSession, sendData.getId()).getAdapterAttributeMap().get("FILENAME"), "FILENAME");
                wfSession.addWfItemVar(sendData.getId(), "COMPRESSED_FILE_NAME", fileName);
                wfSession.addWfItemVar(sendData.getId(), "FILENAME", fileName);

                String filePath = sendData.getOutboundTemplate().getAdapter(wfSession, sendData.getId()).expandWithSessionVars(sendData.getOutboundId(), (String) sendData.getOutboundTemplate().getAdapter(wfSession, sendData.getId()).getAdapterAttributeMap().get("FILE_LOCATION"), "FILE_LOCATION");
                wfSession.addWfItemVar(sendData.getId(), "COMPRESSED_FILE_LOCATION", filePath);
                wfSession.addWfItemVar(sendData.getId(), "FILE_LOCATION", filePath);

                wfSession.addWfItemVar(sendData.getId(), "COMPRESSED_FILE_SIZE", "" + fileToSendDS.getFile().length());
                wfSession.addWfItemVar(sendData.getId(), "COMPRESSED_FILE_DATE", new Date(fileToSendDS.getFile().lastModified()));
                wfSession.addWfItemVar(sendData.getId(), "FILE_DATE", new Date(fileToSendDS.getFile().lastModified()));

                // The final true forces compression off.
                sendOutboundData(
                        wfSession,
                        fileToSendDS,
                        sendData,
                        sendData.getOutboundTemplate(), true);
                sendData.addFileName(fileToSendDS.getFileName());
                // The final name is the expanded location and name, joined and passed through
                // makePathConsistant.
                if (fileName != null) {
                    sendData.addFinalFileName(FileUtil.makePathConsistant(filePath + File.separator + fileName));
                }
            } else if (!IWorkflowStatus.STATUS_SUCCESS_NO_DATA.equals(sendData.getStatus())) {
                // A status already at SUCCESS_NO_DATA means there was nothing to compress, and it
                // is not treated as an error.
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

            // The compressed stream is closed here only on failure.
            if (fileToSendDS != null) {
                fileToSendDS.close();
            }
        }


    }

    /**
     * Sends each file matching the masks in the source folder as its own transmission, in scan
     * order. Each file is deleted after a successful send unless told not to. The first unsent
     * file stops the rest, and files already sent stay deleted. Failures queue the item with
     * guaranteed delivery and error it otherwise.
     */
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
                // Masks are split on ":" and trimmed, e.g. "*.csv : *.txt" gives "*.csv" and
                // "*.txt". No mask, or one made only of blanks, falls back to "*" and "*.*".
                sourceMasks = sourceFileMask.split(":");
                for (int x = 0; x < sourceMasks.length; x++) {
                    sourceMasks[x] = sourceMasks[x].trim();
                }

                if ((sourceMasks.length == 1)
                        && (sourceMasks[0].length() == 0)) {
                    // the mask held only blanks
                    sourceMasks = new String[2];
                    sourceMasks[0] = "*";
                    sourceMasks[1] = "*.*";
                }
            } else {
                sourceMasks = new String[2];
                sourceMasks[0] = "*";
                sourceMasks[1] = "*.*";
            }

            // A missing folder is a successful no-data result, not an error.
            if (!new File(sourceFileDir).exists()) {
                sendData.appendStatusMessage(LocalizedText.encodeKey("WARN_NO_MATCHING_DIRECTORY") + " " + sourceFileDir);
                sendData.setComplete(true);
                sendData.setStatus(IWorkflowStatus.STATUS_SUCCESS_NO_DATA);
                return;
            }

            // Ant-style patterns are relative to the folder and matched case-insensitively. Any
            // .ssh folder at any depth is excluded.
            DirectoryScanner defScan = new DirectoryScanner();
            defScan.setIncludes(sourceMasks);
            defScan.setBasedir(sourceFileDir);
            defScan.setCaseSensitive(false);

            String[] excludes = new String[]{"**/.ssh/**"};
            defScan.setExcludes(excludes);
            defScan.scan();

            String[] defFiles = defScan.getIncludedFiles();

            // No match is also a success with no data. The message lists the folder, masks and
            // excludes.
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
                // FIRST_FS_FILE is removed after the first send, so only that send sees it.
                // LAST_FS_FILE is the boolean as text; with three files it reads "false", "false",
                // "true".
                wfSession.getMiscHashMap().put("FIRST_FS_FILE", "TRUE");

                for (int x = 0; x < defFiles.length; x++) {
                    // The index becomes the outbound sequence, so each file's archive copies get
                    // their own number.
                    outboundSequence = x;
                    String fileName = defFiles[x];
                    String fullFileName = sourceFileDir + "/" + fileName;

                    ds = new DataStream(new File(fullFileName));

                    // The template's FILENAME is kept only for a single file; otherwise each file
                    // goes out under its scanned relative name. This overwrites the template
                    // attribute, and the value read before the loop is not put back.
                    if (defFiles.length == 1
                            && outFileName != null
                            && outFileName.length() > 0) {
                        outTemplate.getAdapterAttributeMap().put("FILENAME", outFileName);
                    } else {
                        outTemplate.getAdapterAttributeMap().put("FILENAME", fileName);
                    }
                    try {
                        wfSession.getMiscHashMap().put("LAST_FS_FILE", "" + ((x + 1) == defFiles.length));
                        sendOutboundData(
                                wfSession,
                                ds,
                                sendData,
                                sendData.getOutboundTemplate(), false);
                    } finally {
                        wfSession.getMiscHashMap().remove("LAST_FS_FILE");
                        wfSession.getMiscHashMap().remove("FIRST_FS_FILE");

                        // Thrown from the finally block, so an unsent file stops the loop even
                        // after sendOutboundData recorded its own error.
                        if (!sendData.isDataSent()) {
                            throw new BridgeGateException(LocalizedText.encodeKey("ERR_SENDING_LOCAL_FILES"));
                        }
                    }

                    sendData.addFileName(ds.getFileName());

                    if (!sendData.isSourceFileDoNotDelete()) {
                        sendData.appendStatusMessage(LocalizedText.encodeKey("SENDING_LOCAL_FILES_SUCCESS") + " " + fullFileName + "\n");
                        // The delete result is ignored.
                        new File(fullFileName).delete();
                    }
                }
            } finally {
                wfSession.getMiscHashMap().remove("FIRST_FS_FILE");
            }

        } catch (Exception e) {
            // we cant care whats causing the error here
            sendData.setDataSent(false);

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


    /**
     * For adapters that send without a body. It writes a null stream once, with no retry loop and
     * no queuing, then reads a synchronous response if requested. Any failure sets ERROR, even
     * under guaranteed delivery. The attempt message uses the stored RETRY_ATTEMPT the same way as
     * the main send.
     */
    public WFSession sendToHTTPNoData(SendData sendData, WFSession wfSession) {

        sendData.setComplete(true);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        IAdapter outboundAdapter = null;

        try {
            trans = wfSession.getTransaction();
            OutboundTemplate outTemplate = sendData.getOutboundTemplate();

            sendData.addTransactionComInfo(outTemplate.getAdapterAttributeMap(), TransactionComInfo.OUT);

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
            if (sendData.getSyncGetDataId() != null) {
                outboundAdapter = wfSession.getSyncAdapterMap().get(sendData.getSyncGetDataId());
                isSyncRespFromTrxSrvlt = "TRUE".equals(wfSession.getSessionOnlyVariable("SYNCH_RESP_TRX_SRVLT"));
                if (isSyncRespFromTrxSrvlt) {
                    wfSession.getSessionOnlyMap().remove("SYNCH_RESP_TRX_SRVLT");
                }
            }

            if (outboundAdapter == null) {
                outboundAdapter = outTemplate.getAdapter(wfSession, sendData.getId());
            }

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

            // Same header copy as in the main send, made before the map goes to the adapter.
            outTemplate.getAdapterAttributeMap().put("PROCESS_RECORD_REAL_TIME", thInfo.get("PROCESS_RECORD_REAL_TIME"));

            // send outbound data over the specified port
            // for plugin and external adapters they are ok with a null data stream
            outboundAdapter.setAdapterAttributeMap(outTemplate.getAdapterAttributeMap());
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


    /**
     * Sends a caller-supplied stream, or the stored inbound stream when the item has an inbound
     * id; in that case the caller's stream is ignored. Failures queue or error the item like the
     * other public overloads.
     */
    public WFSession sendOutboundData(IWorkflowItem wfItem, WFSession wfSession, DataStream dataStream) {

        wfItem.setComplete(true);

        SendData sendData = (SendData) wfItem;
        OutboundTemplate outTemplate = null;

        try {
            // get the output template from the list.
            String outboundId = sendData.getOutboundId();
            outTemplate = (OutboundTemplate) wfSession.getOutboundMap().get(outboundId);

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
                DataStream ds = wfSession.getInboundDataStreamMap().get(sendData.getInboundId());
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
        // Only a sent guaranteed-delivery item is cleaned. Example: errors ["retry 1", "...
        // WAS_TRUNCATED", "retry 6"] become ["retry 1"], and the container accepts new messages
        // again.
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

	/**
	 * Returns false for anything but a GetData, even when isBatch is set. For a GetData it builds
	 * a fresh adapter from the item's attributes on every call just to run the check.
	 */
	private boolean isFTPBatch(WorkflowItem wfItem) {
		boolean retVal = false; // true, only if isBatch is set or FTP Adapter attribute BATCH_MODE = TRUE is found.
		
		if(wfItem != null && wfItem instanceof GetData) {
			GetData gd = (GetData)wfItem;

			final InboundTemplate inTemplate = new InboundTemplate();
			inTemplate.setAdapterAttributeMap(gd.getAdapterAttribMap());

			IAdapter iAdapter = inTemplate.getAdapter(gd.getWfSession(), gd.getId(), gd.getAccountName());
			
			retVal = isFTPBatch(iAdapter); // true, only if isBatch is set or FTP Adapter attribute BATCH_MODE = TRUE is found.
		} 
		
		return retVal;
	}
	
	/**
	 * A null adapter counts as batch only through isBatch. The instanceof test runs before the
	 * attribute map is read.
	 */
	private boolean isFTPBatch(IAdapter iAdapter) {
		boolean retVal = false; // true, only if isBatch is set or FTP Adapter attribute BATCH_MODE = TRUE is found.
		
		// send ALL records to FTP Adapter as Batch of records.  
		if ( isBatch || 
			 ( (iAdapter != null) && 
			   (iAdapter instanceof FTPAdapter) &&
			   // send ALL records to FTP Adapter as Batch of records.
			   "TRUE".equalsIgnoreCase( (String) ((FTPAdapter)iAdapter).getAdapterAttributeMap().getOrDefault("BATCH_MODE", "FALSE") )
			  )
		   ) {
			retVal = true;
		}
		
		return retVal;
	}
}
