/*
 * Runs a workflow step that sends outbound data through the adapter of an outbound template. The
 * path depends on the configured source type, on an optional synchronous workflow, or on an HTTP
 * request type that carries no body. The execute method prepares item and session variables and,
 * when configured, a worker group. It then hands the transfer to a Transporter, which receives
 * this item and reads or sets its flags such as dataSent and complete. Finally it maps the outcome
 * onto item, workflow and transaction statuses. setAttribs reads the attribute map,
 * getTemplateAttribs rebuilds it, and clone relies on that round trip.
 */
package com.norsalor.bridgegate.workflow;

import com.google.common.base.Strings;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.DataWriteManager;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutputTemplateXMLParser;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionComInfo;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.Transporter;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.template.OutputTemplateFactory;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Configured through setAttribs and setOutboundTemplate before execute runs. execute stores the
 * session it is given in wfSession, and getCompressionType, the rollback and commit methods, and
 * the session-variable helpers later read that field.
 */
public class SendData extends WorkflowItem {

	private static final long serialVersionUID = 1L;

	/**
	 * When non-null, the non-static and static paths resend the existing file at this path instead
	 * of sending freshly produced data. If that file does not exist, the session status is set to
	 * false and nothing is sent.
	 */
	private String fileName = null;

	private String outboundName, outboundId, syncWfId, syncWfName, sourceType, sourceWfItemName,
			syncGetDataId;

	/**
	 * Set from SYNCHRONOUS with Boolean.parseBoolean, so "true" in any letter case enables it and
	 * a missing value leaves it false.
	 */
	private boolean receiveSynchronousResponse = false;

	/**
	 * First-in, first-out queue of data streams, filled by addSynchronousData and drained by
	 * getNextSynchronousData. The synchronized wrapper makes each single add or remove thread
	 * safe.
	 */
	private List<DataStream> synchronousData = Collections
			.synchronizedList(new ArrayList<DataStream>());

	/**
	 * Outcome flag returned by performedAction and isDataSent. At the end of execute it chooses
	 * between success and success-with-no-data and is written to the DATA_SENT item variable.
	 */
	private boolean dataSent = false;
	OutboundTemplate outboundTemplate;
	String sourceFileDirectory, sourceFileMask;
	boolean sourceFilePreservePaths, sourceFileDoNotDelete;
	String sourceMapName;
	String sourceWFItemId;

	private boolean sendEachRelation;
	private int sendEachRelationSeq = 0;
	private DataStream sendEachRelationDataStream = null;
	private boolean sendEachRelationExecuted;
	private String sendEachRelationMaxWFItemID = null;
	/**
	 * Advanced only through incrementDataStreamSendOutDataLogCount under the instance lock; the
	 * plain setter bypasses the lock.
	 */
	private long dataStreamSendOutDataLogCount = 0;
	private boolean forErrorHandler = false;
	private boolean wasQueued = false;

	/**
	 * Action and type are both SEND_DATA, and getTemplateAttribs writes the action back under
	 * ACTION.
	 */
	public SendData() {
		setAction("SEND_DATA");
		setType("SEND_DATA");
	}

	public String getNameAndType() {
		return LocalizedText.getLocalizedString("SEND_DATA") + ": " + getName();
	}

	/**
	 * Does nothing when there is no template or no attribute map, so the value is then not stored
	 * anywhere.
	 */
	public void setEncoding(String encoding) {
		if (this.getOutboundTemplate() != null)
			if (this.getOutboundTemplate().getAdapterAttributeMap() != null)
				this.getOutboundTemplate().getAdapterAttributeMap().put("ENCODING", encoding);

	}

	/**
	 * Resolves the encoding in up to three steps, each used only when the previous one gave null
	 * or an empty string. It tries the template ENCODING attribute, then the ENCODING adapter
	 * attribute of the first TransactionComInfo, then the controller default. For example, a
	 * template value of "" with the first communication info holding "UTF-8" returns "UTF-8".
	 */
	public String getEncoding() {

		String encoding = null;

		if (outboundTemplate != null)
			encoding = (String) outboundTemplate.getAdapterAttributeMap().get("ENCODING");

		if ((encoding == null || encoding.equals("")) && getTransComInfo() != null) {

			ArrayList tciList = getTransComInfo();
			if (tciList.size() > 0) {
			   TransactionComInfo tci = (TransactionComInfo) getTransComInfo().get(0);				
			   Map<String, String> attribs = tci.getAdapterAttributes();
			   if (attribs != null)
				  encoding = attribs.get("ENCODING");
			}

		}

		if (encoding == null || encoding.equals(""))
			encoding = BridgeGateController.getDefaultEncoding();

		return encoding;
	}

	public boolean performedAction() {
		return dataSent;

	}

	/**
	 * Returns the session it was given, or the one a transporter call returned, since those calls
	 * replace wfSession. The order is: set the encoding, handle a kill event, prepare variables
	 * and the worker group, dispatch the send, then report statuses.
	 */
	public WFSession execute(WFSession newWfSession) {

		wfSession = newWfSession;

		// Pushed into the session before any sending, so that later parsing and transport see the
		// same encoding that getEncoding resolved.
		wfSession.setEncoding(this.getEncoding());

		this.setExecuted(true);

		// A kill raised by a workflow event ends the item as user-cancelled with nothing sent.
		// complete is set true, but the reporting block below is in the other branch and is
		// skipped.
		if (wfSession.isKillWorkflowFromWorkflowEvent()) {
			wfSession.appendStatusMessage(
					LocalizedText.encodeKey("WF_KILL_WORKFLOW_EVENT_EXECUTED"), getId());
			setStatus(STATUS_USER_CANCELLED);
			setDataSent(false);
			complete = true;
		} else {

			try {
				// For translated data, the output record count is copied under OUT_RECORD_COUNT
				// into this item's variables and session variables. It is the count recorded by
				// the Translate item that feeds this outbound name and id, so later steps can read
				// it from this item. Any failure here is printed and sending continues.
				if ("TRANSLATED_DATA".equals(this.sourceType)) {

					if (wfSession != null) {

						if (this.getOutboundName() != null && !this.getOutboundName().isEmpty()) {
							
							Field fld = new Field();
							fld.setOutboundName(this.getOutboundName());

							// getTranslateID returns "" when no Translate item matches, and the
							// emptiness check below then skips the copy.
							final String xlateID = getTranslateID(this.wfSession, this);
							
							final String seqKey = wfSession.buildSequenceKey(fld, "OUT_RECORD_COUNT");
							
							if (xlateID != null && !xlateID.isEmpty() && seqKey != null && !seqKey.isEmpty()) {
								Object outRecCount = wfSession.getWfItemVar(
										xlateID, "OUT_RECORD_COUNT",
										fld);
								
								if(outRecCount != null) {									
									wfSession.addWfItemVar(getId(),"OUT_RECORD_COUNT", outRecCount);
									wfSession.putSessionVar(getId(),"OUT_RECORD_COUNT", outRecCount);
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Adds the template revision status message only once, because the hasStatusMessage
			// check stops a repeat when the item runs again. Failures go only to the debug log.
			try {
				if (this.getOutboundId() != null)
					if (this.getWfSession() != null)
						if (this.getWfSession().getOutboundMap() != null) {
							OutboundTemplate outTemplate = (OutboundTemplate) this.getWfSession().getOutboundMap()
									.get(this.getOutboundId());
							if (outTemplate != null) {

								OutputTemplateXMLParser templateParser =
									OutputTemplateFactory.get(getId(), outTemplate, wfSession
											.getStatusContainer(getId()),
											wfSession);

								String msg = outboundTemplate
										.getTemplateRevisionIDStatusMsg(templateParser
												.getTemplateHeader());

								if (msg != null && !msg.isEmpty()
										&& !wfSession.getStatusContainer(getId())
												.hasStatusMessage(msg)) {
									wfSession.getStatusContainer(getId()).addStatusMessage(msg);
								}
							}
						}
			} catch (Exception ex) {
				Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), () -> " error: " + ex.getMessage(), ex);
			}

			setStatus(STATUS_PROCESSING);
			Transaction trans = wfSession.getTransaction();

			// already executed true/false - will be set after data is sent
			this.dataSent = false;

			// Request the transporter object to do all the work!
			Transporter transporter = new Transporter();
			// complete starts true. The plain dispatch paths leave it as the transporter left it,
			// while the synchronous and HTTP-without-body paths overwrite it with their own
			// result.
			this.complete = true;
			
			// Record the synchronous get-data id as a workflow item variable
			if(this.syncGetDataId != null){
				this.statusContainer.getWfItemVariables().put("SYNC_GET_DATA_ID", this.syncGetDataId);
			}

			// Set up a worker group when the outbound template calls a workflow
			// for each outbound data stream and runs concurrently
			try {
				// A worker group is created only when USE_CALL_WF_FOR_DATASTREAM and
				// CWF_RUN_CONCURRENT are both exactly "TRUE", CWF_MAX_CONCURRENT_THREADS is above
				// 1, and no worker is already cached for this item id. A missing thread count
				// reads as 0, so no group is made. A non-numeric count throws; the exception is
				// printed and the send continues without a group.
				if (this.outboundTemplate != null && this.outboundTemplate.getAdapterAttributeMap() != null && 
						"TRUE".equals(this.outboundTemplate.getAdapterAttributeMap().get("USE_CALL_WF_FOR_DATASTREAM")) &&
						wfSession.getCachedDataStreamWorker(this.getId()) == null){
					
					String maxThreadsStr = (String)this.outboundTemplate.getAdapterAttributeMap().get("CWF_MAX_CONCURRENT_THREADS");
					Integer maxThreads = Integer.parseInt(maxThreadsStr!=null?maxThreadsStr:"0");
					
					// Build Worker Group Name according to; Account->Group->Workflow
					String account = (String)this.outboundTemplate.getAdapterAttributeMap().get("CWF_ACCOUNT");
					String wfGroup = (String)this.outboundTemplate.getAdapterAttributeMap().get("CWF_WF_GROUP");
					String wf = (String)this.outboundTemplate.getAdapterAttributeMap().get("CWF_WORKFLOW");
					boolean runConcurrent = "TRUE".equals(this.outboundTemplate.getAdapterAttributeMap().get("CWF_RUN_CONCURRENT"));

					if (runConcurrent && maxThreads > 1) {
						// Each non-null part is followed by an underscore. For example, account
						// "A", a null group and workflow "W" give "A_W_DataStreamWorker".
						String wfKey = (account != null?account+"_":"") + (wfGroup != null?wfGroup+"_":"") + (wf != null?wf+"_":"") + "DataStreamWorker";
						wfSession.getDataStreamWorkers().put(this.getId(), new WorkerGroup(maxThreads, wfKey));
					}
				}
			}
			catch(Exception ex){
				// Continue with regular SEND_DATA if an error is encountered
				ex.printStackTrace();
			}

			if (this.outboundTemplate != null) {

				// Copies the data type stored for the outbound id in session-only variables into
				// this item's DATA_TYPE variable.
				String typ = wfSession
						.getSessionOnlyVariable("DATA_TYPE" + this.outboundTemplate.getOutboundId());

				if (typ != null)
					wfSession.addWfItemVar(this.getId(), "DATA_TYPE", typ);
			}

			// HTTP requests without a body are checked first, even when a source type is set.
			// Otherwise, an empty synchronous workflow name selects the plain source-type paths,
			// and a non-empty one selects the per-stream synchronous path.
			if(this.isHTTPNoSourceRequired()) {
				//No Source Data http method: HEAD, OPTIONS, DELETE
				this.complete = sendToHTTPNoData(trans, transporter);
			} else if (this.syncWfName == null || this.syncWfName.length() == 0) {
				// A non-empty ZIP setting switches local-file sending to the compressed variant.
				// The setting is resolved from the predefined connection or from the template.
				if ("LOCAL_FILE_SYSTEM".equals(this.sourceType)) {
					String compressionType = this.getCompressionType();
					if (compressionType != null && compressionType.length() > 0) {
						transporter.sendCompressedFSData(this, wfSession, compressionType);
					}
					else
						transporter.sendFSData(this, wfSession);
				} else if ("SESSION_DATA".equals(this.sourceType) || "CWF_DATA".equals(this.sourceType) || "CALL_WORKFLOW_DATA".equals(this.sourceType)) {
					Log.debug(wfSession.getWorkflow().getWfKey(), getClass(),
							"Trans: " + trans.getTransactionId() + " SendData: " + getName()
							+ " calling Transporter.sendOutboundData (SESSION_DATA)");
					this.wfSession = transporter.sendOutboundData(this, wfSession);
				} else if ("STATIC_DATA".equals(this.sourceType)) {
					// Static data needs a template file. Without one the error is recorded and the
					// session status is set false, while complete stays true, so the reporting
					// block still runs.
					if (this.getOutboundTemplate().getTemplateFileName() == null) {
						this.appendStatusMessage(LocalizedText
								.encodeKey("ERR_SND_STATIC_NOT_SET"));
						this.wfSession.setStatus(false);
					} else
						sendStaticData();
				} else {

					// Any other source type, including TRANSLATED_DATA and FORWARD_ONLY_DATA,
					// sends the data produced earlier. If a file name is set, that file is resent
					// instead.
					if (this.fileName == null) {
						Log.debug(wfSession.getWorkflow().getWfKey(), getClass(),
								"Trans: " + trans.getTransactionId() + " SendData: " + getName()
								+ " calling Transporter.sendOutboundData (null filename)");
						this.wfSession = transporter.sendOutboundData(this, wfSession);
					} else {
						File file = new File(fileName);
						if (file.exists()) {
							Log.debug(wfSession.getWorkflow().getWfKey(), getClass(),
									"Trans: " + trans.getTransactionId() + " SendData: "
											+ getName()
											+ " Calling Transporter.sendOutboundData (filename: "
											+ this.fileName + ")");
							this.wfSession = transporter.sendOutboundData(file, wfSession, this);
						} else {
							Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: "
									+ trans.getTransactionId() + " SendData: " + getName()
									+ " Resend unsuccessful: File " + file.getAbsolutePath()
									+ " does not exist.");
							// Only the session status is lowered here; complete stays true, so the
							// item is later reported with dataSent false.
							this.wfSession.setStatus(false);
						}
						file = null;
					}
				}
			} else {

				// Holds the data streams produced for this outbound id. Each stream is sent on its
				// own and followed by its own run of the synchronous workflow.
				List<DataStream> fileNameList = (List<DataStream>) wfSession
						.getTmpOutboundFileNames().get(getOutboundId());

				if (fileNameList != null) {
					boolean syncComplete = true;
					// The flag is raised before each send, so it reads false afterwards only if
					// the transport call lowers it. Only in that case is the synchronous workflow
					// skipped for that stream.
					for (DataStream dataStream : fileNameList) {
						this.setDataSent(true);
						transporter.sendOutboundData(this, wfSession, dataStream);

						try {
							if (this.dataSent) {

								// The synchronous workflow runs in a fresh session that copies
								// only the test flags, the account name, the workflow group name
								// and the sync out-link map. Its new transaction is linked to the
								// current one as PARENT before it executes.
								Workflow syncWf = this.wfSession.getWorkflowMap().get(
										this.syncWfName);

								syncWf.resetFlagsForSyncWF(syncWf.getItemList());

								WFSession syncWfSession = new WFSession();
								syncWfSession.setTestWorkflow(this.wfSession.isTestWorkflow());
								syncWfSession.setTestDBAccess(this.wfSession.isTestDBAccess());
								Transaction newTrans = syncWfSession.getTransaction();
								newTrans.setAccountName(this.wfSession.getTransaction()
										.getAccountName());
								newTrans.setWorkflowGroupName(this.wfSession.getTransaction()
										.getWorkflowGroupName());

								syncWfSession.setSyncOutLinkMap(this.wfSession.getSyncOutLinkMap());

								syncWf.setTransactionId(newTrans.getTransactionId());

								// The synchronous workflow item is persisted only when the new
								// session reports that the workflow should be logged.
								if (syncWfSession.logWorkflow()) {
									WorkFlowPersister.getInstance().saveWorkFlowItem(syncWf);
								}

								trans.addTransactionLink(newTrans.getTransactionId(), syncWf
										.getWorkflowId(), TransactionLink.PARENT);

								syncWf.execute(syncWfSession);

								// Once a synchronous workflow is incomplete, syncComplete stays
								// false; later workflows still run but are no longer added to
								// itemList. For example, with three streams where the second is
								// incomplete, complete ends false and itemList holds only the
								// first two.
								if (syncComplete) {
									syncComplete = syncWf.isComplete();
									this.itemList.add(syncWf);
								}
							}
						} catch (Exception e) {
							// An exception for one stream records an error and moves on to the
							// next stream, leaving syncComplete unchanged.
							this.appendErrorMessage(e);
							this.setStatus(STATUS_ERROR);
						}
					}
					this.complete = syncComplete;
				} else {
					Log.debug(wfSession.getWorkflow().getWfKey(), getClass(),
							"No outbound data found to send for outbound Id " + getOutboundId());
				}
			}

			if (this.complete) {

				// All the work was done above.
				// Now lets report our findings by setting correct status and
				// setting the DATA_SENT variable.
				if (!this.isHTTPNoSourceRequired() && ("TRANSLATED_DATA".equals(this.sourceType) || "FORWARD_ONLY_DATA".equals(this.sourceType))) {
					// These checks only add error messages. They run after sending, so they affect
					// the status chosen next but not whether data went out.
					if (this.sourceWfItemName == null)
						this.appendErrorMessage(LocalizedText.encodeKey("ERR_SENDING_NO_SOURCE_WF"));
					if (this.outboundName == null && !"FORWARD_ONLY_DATA".equals(this.sourceType))
						this
								.appendErrorMessage(LocalizedText
										.encodeKey("ERR_SENDING_NO_OUT_COND"));
				}

				// Processing errors give ERROR, unless the workflow is reprocessing incomplete
				// items; in that case a successful send leads to SUCCESS below.
				if (getStatusContainer().hasProcessingErrors() && !this.getWfSession().getWorkflow().reprocessingIncomplete) {
					setStatus(STATUS_ERROR);
				} else {
					if (this.dataSent) {
						setStatus(STATUS_SUCCESS);

						try {
							// When reprocessing incomplete items and the send succeeded, this
							// item's errors are cleared. Each session-wide error flag is then
							// reset unless another item still holds that kind of error.
							if (this.getWfSession().getWorkflow().reprocessingIncomplete) {
								getStatusContainer().clearErrorMessages();
								boolean otherValidationError = false;
								boolean otherTranslationError = false;
								boolean otherCommunicationFailure = false;
								boolean otherProcessingFailure = false;

								for (IWorkflowItem item : this.getWfSession().getWorkflow()
										.getItemList()) {
									if (!this.getId().equals(item.getId())) {
										StatusContainer sc = this.getWfSession()
												.getStatusContainer(item.getId());

										// The else-if chain records only the first category found
										// for each item, in the order communication, processing,
										// translation, validation. An item holding both a
										// communication and a validation error therefore marks
										// only communication.
										if (sc.getCommunicationError() != null
												&& sc.getCommunicationError().size() > 0)
											otherCommunicationFailure = true;
										else if (sc.getProcessingErrorCount() > 0)
											otherProcessingFailure = true;
										else if (sc.getTranslationError() != null
												&& sc.getTranslationError().size() > 0)
											otherTranslationError = true;
										else if (sc.getValidationErrors() != null
												&& sc.getValidationErrors().size() > 0)
											otherValidationError = true;
									}
								}

								if (!otherValidationError)
									getWfSession().setValidationErrorCount(0);

								if (!otherTranslationError)
									getWfSession().setTranslationErrorsFound(false);

								if (!otherCommunicationFailure)
									getWfSession().setCommunicationFailure(false);

								if (!otherProcessingFailure)
									getWfSession().setProcessingFailure(false);

							}
						} catch (Exception ex) {
							Log
									.debug(
											this.getClass(),
											"Error clearing errors from a Queued Send Data after successfully sending.",
											ex);
						}

					} else {
						// No data sent normally gives success with no data. During reprocessing of
						// incomplete items with archiving off, the status becomes ERROR instead.
						setStatus(STATUS_SUCCESS_NO_DATA);

						if (isReprocessingIncompleteWithArchiveOff(this))
							setStatus(STATUS_ERROR);
					}
				}
				
				// Writes "TRUE" or "FALSE", the same spelling setDataSent uses.
				getStatusContainer().getWfItemVariables().put("DATA_SENT", ("" + dataSent).toUpperCase());

				// A queued workflow, and its transaction, become COMPLETE once getWfItemsByStatus
				// finds no QUEUED item in the workflow's item list.
				if (IWorkflowStatus.STATUS_QUEUED.equals(this.wfSession.getWorkflow().getStatus())) {

					Workflow wf = this.wfSession.getWorkflow();

					if (wf.getWfItemsByStatus(IWorkflowStatus.STATUS_QUEUED, wf.getItemList()).isEmpty()) {
						this.wfSession.getTransaction().setStatus(Transaction.STATUS_COMPLETE);
						this.wfSession.getWorkflow().setStatus(IWorkflowStatus.STATUS_COMPLETE);
					}
				}
			} else {
				
				Workflow wf = this.wfSession.getWorkflow();
				
				// An incomplete item whose own status is QUEUED stops the rest of the workflow and
				// marks it QUEUED. Any other incomplete outcome marks the workflow ERROR.
				if(STATUS_QUEUED.equals(this.getStatus())) {
				
					this.wfSession.setStopWorkflow(true);
					
					getStatusContainer().getWfItemVariables().put("DATA_SENT", "FALSE");
					// set Workflow Status = QUEUED
					wf.setStatus(IWorkflowStatus.STATUS_QUEUED);
				}
				else{
				   // show workflow status as error
				   getStatusContainer().getWfItemVariables().put("DATA_SENT", "FALSE");
				   wf.setStatus(IWorkflowStatus.STATUS_ERROR);
				}
			}
		}
		return wfSession;
	}

	/**
	 * Builds output from the template file alone. The parser runs in static mode with relation
	 * sequence 1 and is fed the session's error-message relation, and its output is written
	 * through a DataWriteManager. The template is then registered under the outbound id, and the
	 * transporter sends it using the same file-name and resend rule as execute.
	 */
	private void sendStaticData() {

		this.setExecuted(true);

		// A template file name that begins with "--" is treated the same as having no file.
		if (this.outboundTemplate == null || this.outboundTemplate.getTemplateFileName() == null
				|| this.outboundTemplate.getTemplateFileName().length() < 1
				|| this.outboundTemplate.getTemplateFileName().startsWith("--")) {
			this.appendErrorMessage(LocalizedText.encodeKey("ERR_SND_STATIC_NOT_SET"));
			return;
		}

		OutputTemplateXMLParser templateParser =
				OutputTemplateXMLParser.getOutputTemplateXMLParser(this.getId(),
						this.outboundTemplate, this.getStatusContainer(), wfSession);

		templateParser.setWfSession(wfSession);
		templateParser.setStatic(true);

		try {

			templateParser.setRelationSequence(1);

			IAdapter adapter = this.outboundTemplate.getAdapter(wfSession, this.getId());

			adapter.setAdapterAttributeMap(this.outboundTemplate.getAdapterAttributeMap());

			adapter.setTemplateFile(this.outboundTemplate.getTemplateFileName());
			templateParser.setOutboundAdapter(adapter);
			templateParser.setOutboundTemplate(this.outboundTemplate);
			String charsetName =
					(String) this.outboundTemplate.getAdapterAttributeMap().get("ENCODING");
			templateParser.setCharsetName(charsetName);
			Relation rel = wfSession.getErrorMessageRelation();


			templateParser.setDataAggregatorFileName(false, true, true);

			templateParser.parseRelation(rel);

			if (this.outboundTemplate.getTemplateFileName() != null
					&& this.outboundTemplate.getTemplateFileName().length() > 0) {

				DataWriteManager dataWriteManager = new DataWriteManager(wfSession, charsetName, this.getOutboundId());
				dataWriteManager.setWfItemId(this.getId());
				dataWriteManager.setWfSession(wfSession);
				dataWriteManager.writeOutboundData(new TranslatorInfo(), templateParser,
						new Relation(), new Relation(),
						true);
				dataWriteManager.close();
				templateParser.clearDataAggregator();
			} else {
				// if no output Template - still make a blank file
				File file = new File(templateParser.getOutDataAggregator().getOutFileName());
				FileWriter fw = new FileWriter(file);
				fw.write(" ");
				fw.close();
			}


			if (templateParser.getOutDataAggregator() != null
					&& templateParser.getOutDataAggregator().getWriteManager() != null) {
				templateParser.getOutDataAggregator().getWriteManager().close();
			}


			// Registers this template under the outbound id, the key that execute and
			// isGuarantyDelivery use to look templates up in the session outbound map.
			wfSession.getOutboundMap().put(this.getOutboundId(), this.getOutboundTemplate());

			Transporter transporter = new Transporter();

			if (this.fileName == null) {
				this.wfSession = transporter.sendOutboundData(this, wfSession);
			} else {
				File file = new File(fileName);
				if (file.exists()) {
					this.wfSession = transporter.sendOutboundData(file, wfSession, this);
				} else {
					Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Resend unsuccessful: File "
							+ file.getAbsolutePath() + " does not exist.");
					this.wfSession.setStatus(false);
				}
				file = null;
			}

			// Chooses the message from TOTAL_OUT_CHAR_COUNT. A value of "512" means output was
			// produced but not sent, so MSG_UNABLE_TO_SEND_STATIC_DATA is used. A value of "0", a
			// missing value or an unparsable one keeps ERR_NO_DATA_FOR_SND_STATIC.
			if (!this.isDataSent()) {
				String msg = LocalizedText.encodeKey("ERR_NO_DATA_FOR_SND_STATIC");

				try {
					Object bytesOut = wfSession.getWfItemVar(this.getId(), "TOTAL_OUT_CHAR_COUNT");
					if (bytesOut != null && !bytesOut.toString().isEmpty()
							&& Long.parseLong(bytesOut.toString()) > 0)
						msg = LocalizedText.encodeKey("MSG_UNABLE_TO_SEND_STATIC_DATA");
				} catch (Exception ex) {}

				this.appendStatusMessage(msg);
			}

		} catch (Exception e1) {
			// A failure inside the static send is reported as a missing adapter when no adapter
			// can be obtained. Otherwise the exception is printed and recorded as an error.
			try {
				if (this.outboundTemplate.getAdapter(wfSession, "") == null) {
					this.appendErrorMessage(LocalizedText.encodeKey("ERR_SND_STATIC_NO_ADAPTER"));
				} else {
					e1.printStackTrace();
					this.appendErrorMessage(e1);
				}
			} catch (Exception e) {
				// If probing for an adapter itself throws, that is also reported as a missing
				// adapter, and the original exception is not recorded.
				this.appendErrorMessage(LocalizedText.encodeKey("ERR_SND_STATIC_NO_ADAPTER"));
			}
		}
	}

	/**
	 * Checks whether the outbound template uses an HTTP request type that is
	 * sent without any source data.
	 * 
	 * @return true for HTTP HEAD, OPTIONS and DELETE requests
	 */
	private boolean isHTTPNoSourceRequired() {
		// Both attribute values are compared ignoring case. ADAPTER_TYPE "http" with REQUEST_TYPE
		// "delete" returns true, while "HTTP" with "POST" returns false. Any exception is logged
		// at debug level and gives false.
		boolean retVal = false;
		try {
			String adapterType = null;
			if (this.getOutboundTemplate() != null	&& this.getOutboundTemplate().getAdapterAttributeMap() != null)
				adapterType = (String) this.getOutboundTemplate().getAdapterAttributeMap().get("ADAPTER_TYPE");
			// continue with selected value
			if ("HTTP".equalsIgnoreCase(adapterType)) {
				String requestType = null;
				
				if (this.getOutboundTemplate() != null	&& this.getOutboundTemplate().getAdapterAttributeMap() != null)
					requestType = (String) this.getOutboundTemplate().getAdapterAttributeMap().get("REQUEST_TYPE");
				if (("HEAD").equalsIgnoreCase(requestType) || ("OPTIONS").equalsIgnoreCase(requestType)
						|| ("DELETE").equalsIgnoreCase(requestType)) {
					retVal = true; //Send No Data
				}
			}
		}catch(Exception ex) {
			Log.debug(getClass(), " isHTTPNoSourceRequired() Exception:", ex);
		}
		return retVal;
	}
	/**
	 * Sends an HTTP request that carries no source data, optionally followed by
	 * the synchronous workflow.
	 * 
	 * @param trans
	 * @param transporter
	 * @return whether the item completed
	 */
	private boolean sendToHTTPNoData(Transaction trans, Transporter transporter) {
		// Without a synchronous workflow, the result is complete as left after the transporter
		// call. With one, a single empty DataStream is sent and the synchronous workflow runs
		// once. An exception records an error, sets ERROR and returns false.
		boolean retVal = false;
		if (this.syncWfName == null || this.syncWfName.length() == 0) {
			Log.debug(wfSession.getWorkflow().getWfKey(), getClass(),
					"Trans: " + trans.getTransactionId() + " SendData: " + getName()
					+ " calling Transporter.sendOutboundData (SESSION_DATA)");
			this.setDataSent(true);
			this.wfSession = transporter.sendToHTTPNoData(this, wfSession);
			// complete was set true in execute before dispatch, so this reflects only what the
			// transport call changed.
			retVal = this.complete;
		} else {
			boolean syncComplete = true;
			this.setDataSent(true);
			transporter.sendOutboundData(this, wfSession, new DataStream());
			try {
				if (this.dataSent) {
					Workflow syncWf = this.wfSession.getWorkflowMap().get(this.syncWfName);
					syncWf.resetFlagsForSyncWF(syncWf.getItemList());
					WFSession syncWfSession = new WFSession();
					syncWfSession.setTestWorkflow(this.wfSession.isTestWorkflow());
					syncWfSession.setTestDBAccess(this.wfSession.isTestDBAccess());
					Transaction newTrans = syncWfSession.getTransaction();
					newTrans.setAccountName(this.wfSession.getTransaction()
							.getAccountName());
					newTrans.setWorkflowGroupName(this.wfSession.getTransaction()
							.getWorkflowGroupName());
					syncWfSession.setSyncOutLinkMap(this.wfSession.getSyncOutLinkMap());
					syncWf.setTransactionId(newTrans.getTransactionId());
					if (syncWfSession.logWorkflow()) {
						WorkFlowPersister.getInstance().saveWorkFlowItem(syncWf);
					}
					trans.addTransactionLink(newTrans.getTransactionId(), syncWf
							.getWorkflowId(), TransactionLink.PARENT);
					syncWf.execute(syncWfSession);
					if (syncComplete) {
						syncComplete = syncWf.isComplete();
						this.itemList.add(syncWf);
					}
				}
				// If the send leaves dataSent false, the synchronous workflow is skipped and the
				// method still returns true.
				retVal = syncComplete;
			} catch (Exception e) {
				this.appendErrorMessage(e);
				this.setStatus(STATUS_ERROR);
			}
		}
		
		return retVal;
	}
	/**
	 * Reads each attribute from the map; syncWfId and syncWfName are not among them and are set
	 * only through their setters. The two source-file flags need exactly "TRUE", so "true" gives
	 * false, while SYNCHRONOUS accepts any letter case. The base class attributes are applied
	 * last.
	 */
	public void setAttribs(HashMap attribMap) {
		this.outboundName = (String) attribMap.get("OUTBOUND_NAME");
		this.outboundId = (String) attribMap.get("OUTBOUND_ID");
		this.sourceType = (String) attribMap.get("SOURCE_TYPE");
		this.sourceWfItemName = (String) attribMap.get("SOURCE_WFITEM");
		this.syncGetDataId = (String) attribMap.get("SYNC_GET_DATA_ID");
		this.sourceFileDirectory = (String) attribMap.get("SOURCE_FILE_DIRECTORY");
		this.sourceFileMask = (String) attribMap.get("SOURCE_FILE_MASK");
		this.sourceFilePreservePaths =
				"TRUE".equals(attribMap.get("SOURCE_FILE_PRESERVE_PATHS")) ? true : false;
		this.sourceFileDoNotDelete =
				"TRUE".equals(attribMap.get("SOURCE_FILE_DO_NOT_DELETE")) ? true : false;
		this.receiveSynchronousResponse =
				Boolean.parseBoolean((String) attribMap.get("SYNCHRONOUS"));
		
		this.sourceMapName = (String)attribMap.get("MAPNAME");
		this.sourceWFItemId = (String)attribMap.get("SOURCE_WFITEM_ID");
		
		super.setAttribs(attribMap);
		
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getOutboundId() {
		return this.outboundId;
	}

	public void setOutboundId(String outboundId) {
		this.outboundId = outboundId;
	}

	public String getOutboundName() {
		return this.outboundName;
	}

	public void setOutboundName(String outboundName) {
		this.outboundName = outboundName;
	}

	public String getSyncWfId() {
		return this.syncWfId;
	}

	public void setSyncWfId(String syncWfId) {
		this.syncWfId = syncWfId;
	}

	public String getSyncWfName() {
		return this.syncWfName;
	}

	public void setSyncWfName(String syncWfName) {
		this.syncWfName = syncWfName;
	}

	public String getSourceType() {
		return this.sourceType;
	}

	public void setSourceType(String type) {
		this.sourceType = type;
	}

	public String getSourceWfItemName() {
		return this.sourceWfItemName;
	}

	public void setSourceWfItemName(String wfItemName) {
		this.sourceWfItemName = wfItemName;
	}

	/**
	 * @return Returns the DataSent flag
	 */
	public boolean isDataSent() {
		return dataSent;
	}

	// set DataSent and mirror it into the DATA_SENT item variable
	public void setDataSent(boolean sent) {
		this.dataSent = sent;

		if (!this.dataSent) {
			getStatusContainer().getWfItemVariables().put("DATA_SENT", "FALSE");
		} else {
			getStatusContainer().getWfItemVariables().put("DATA_SENT", "TRUE");
		}
	}

	public String getSourceMapName() {
		return sourceMapName;
	}

	/**
	 * @param mapName - The mapName to set.
	 */
	public void setSourceMapName(String mapName) {
		this.sourceMapName = mapName;
	}

	/**
	 * Rebuilds the original attribute hashmap that was use to parse in the attributes from the
	 * template file.
	 * NOTE: This overrides the base class.
	 * 
	 * @return HashMap of attributes
	 */
	public HashMap getTemplateAttribs() {
		// Writes booleans as "TRUE" or "FALSE", which setAttribs reads back unchanged. The sync
		// workflow id and name, the file name and the template are not included, so clone copies
		// those separately.
		HashMap attribMap = new HashMap();
		attribMap.put("NAME", getName());
		attribMap.put("CONCURRENT", (isConcurrent()) ? "TRUE" : "FALSE");
		attribMap.put("ARCHIVE_TRANSACTION_FILES", (archiveTransactionData()) ? "TRUE" : "FALSE");
		attribMap.put("ENABLED", (isEnabled()) ? "TRUE" : "FALSE");
		attribMap.put("ACTION", getAction());
		attribMap.put("ID", getId());
		attribMap.put("VLOC", getVisualLocation());
		attribMap.put("VLINK", getVisualLink());
		attribMap.put("INBOUND_ID", getInboundId());
		attribMap.put("INBOUND_NAME", getInboundName());
		attribMap.put("OUTBOUND_ID", getOutboundId());
		attribMap.put("OUTBOUND_NAME", getOutboundName());
		attribMap.put("SOURCE_TYPE", getSourceType());
		attribMap.put("SOURCE_WFITEM", getSourceWfItemName());
		attribMap.put("SOURCE_FILE_DIRECTORY", getSourceFileDirectory());
		attribMap.put("SOURCE_FILE_MASK", getSourceFileMask());
		attribMap.put("SOURCE_FILE_PRESERVE_PATHS", (isSourceFilePreservePaths()) ? "TRUE" : "FALSE");
		attribMap.put("SOURCE_FILE_DO_NOT_DELETE", (isSourceFileDoNotDelete()) ? "TRUE" : "FALSE");
		attribMap.put("SYNC_GET_DATA_ID", getSyncGetDataId());
		attribMap.put("SYNCHRONOUS", (isReceiveSynchronousResponse()) ? "TRUE" : "FALSE");
		attribMap.put("LOG_WFITEM_DETAILS", (isLogWfItemDetails()) ? "TRUE" : "FALSE");
		attribMap.put("MAPNAME", getSourceMapName());
		attribMap.put("SOURCE_WFITEM_ID", getSourceWFItemId());
		return attribMap;
	}

	/**
	 * Lists localized variable names: the adapter's outbound variables first, then five fixed
	 * names, then DATA_STRING when transaction data is archived. The adapter is built afresh from
	 * the template attributes on every call.
	 */
	public ArrayList getSessionVarNames(String idIn) {
		idIn = "";
		if (this.outboundId != null) {
			idIn = this.outboundId;
		}
		ArrayList retList = new ArrayList();

		if (this.outboundTemplate != null) {

			IAdapter tempAdapter =
					AdapterFactory.getAdapter(outboundTemplate.getAdapterAttributeMap(),
							wfSession, this.getId(), this.getAccountName());

			if (tempAdapter != null) {
				retList.addAll(tempAdapter.getOutboundLocalizedSessionVars());
			}

		}

		retList.add(LocalizedText.getLocalizedString("DATA_SENT"));
		retList.add(LocalizedText.getLocalizedString("COMMUNICATION_ERROR"));
		retList.add(LocalizedText.getLocalizedString("OUT_RECORD_COUNT"));
		retList.add(LocalizedText.getLocalizedString("DATA_TYPE"));
		retList.add(LocalizedText.getLocalizedString("ELAPSED_TIME"));

		if (this.archiveTransactionData()) {
			retList.add(LocalizedText.getLocalizedString("DATA_STRING"));
		}

		return retList;
	}

	/**
	 * Returns at once on a null container. Adapter defaults are applied last with putAll, so an
	 * adapter value for a key replaces the fixed default above. That adapter is built without a
	 * session and with an empty item id. A failure is printed and leaves the fixed defaults in
	 * place.
	 */
	public void initWorkflowItemDefaultVars(StatusContainer sc) {
		if (sc == null)
			return;

		sc.getWfItemVariables().put("DATA_SENT", "FALSE");
		sc.getWfItemVariables().put("DATA_SIZE", "0");
		sc.getWfItemVariables().put("COMMUNICATION_ERROR", "FALSE");
		sc.getWfItemVariables().put("DATA_TYPE", "");
		sc.getWfItemVariables().put("ELAPSED_TIME", "0");

		// OUT_RECORD_COUNT goes to the session variables
		sc.getSessionVarMap().put("OUT_RECORD_COUNT", "0");

		try {
			if (outboundTemplate != null) {

				IAdapter tempAdapter =
						AdapterFactory.getAdapter(
								outboundTemplate.getAdapterAttributeMap(), null, "", this.getAccountName());

				if (tempAdapter != null) {
					sc.getWfItemVariables().putAll(tempAdapter.getDefaultSessionVarValues());

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the input with each localized name and returns the matching core key. If the
	 * localized DATA_SENT text is "Data Sent", then "Data Sent" returns "DATA_SENT". Names with no
	 * match go to the adapter when a template exists; otherwise they are returned unchanged.
	 */
	public String getCoreSessionVarName(String varName) {

		String coreVal = varName;

		if (varName.equals(LocalizedText.getLocalizedString("DATA_SENT"))) {
			coreVal = "DATA_SENT";
		} else if (varName.equals(LocalizedText.getLocalizedString("COMMUNICATION_ERROR"))) {
			coreVal = "COMMUNICATION_ERROR";
		} else if (varName.equals(LocalizedText.getLocalizedString("ELAPSED_TIME"))) {
			coreVal = "ELAPSED_TIME";
		} else if (varName.equals(LocalizedText.getLocalizedString("OUT_RECORD_COUNT"))) {
			coreVal = "OUT_RECORD_COUNT";
		} else if (varName.equals(LocalizedText.getLocalizedString("DATA_TYPE"))) {
			coreVal = "DATA_TYPE";
		} else if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
			coreVal = "DATA_SIZE";
		} else if (varName.equals(LocalizedText.getLocalizedString("DATA_STRING"))) {
			coreVal = "DATA_STRING";
		} else if (varName.equals(LocalizedText.getLocalizedString("DATA_STREAM"))) {
			coreVal = "DATA_STREAM";
		} else if (this.outboundTemplate != null) {

			IAdapter tempAdapter =
					AdapterFactory.getAdapter(
							this.outboundTemplate.getAdapterAttributeMap(), null, "", this.getAccountName());

			if (tempAdapter != null) {
				coreVal = tempAdapter.getOutboundCoreSessionVar(varName);
			}

		}

		return coreVal;
	}

	/**
	 * Inverse of getCoreSessionVarName. Here the fallback adapter is built with the session and
	 * this item's id, whereas the core lookup builds it with neither.
	 */
	public String getLocalizedSessionVarName(String varName) {

		String locVal = varName;

		if (varName.equals("DATA_SENT")) {
			locVal = LocalizedText.getLocalizedString("DATA_SENT");
		} else if (varName.equals("COMMUNICATION_ERROR")) {
			locVal = LocalizedText.getLocalizedString("COMMUNICATION_ERROR");
		} else if (varName.equals("ELAPSED_TIME")) {
			locVal = LocalizedText.getLocalizedString("ELAPSED_TIME");
		} else if (varName.equals("OUT_RECORD_COUNT")) {
			locVal = LocalizedText.getLocalizedString("OUT_RECORD_COUNT");
		} else if (varName.equals("DATA_TYPE")) {
			locVal = LocalizedText.getLocalizedString("DATA_TYPE");
		} else if (varName.equals("DATA_STRING")) {
			locVal = LocalizedText.getLocalizedString("DATA_STRING");
		} else if (varName.equals("DATA_STREAM")) {
			locVal = LocalizedText.getLocalizedString("DATA_STREAM");
		} else if (this.outboundTemplate != null) {

			IAdapter tempAdapter =
					AdapterFactory.getAdapter(
							this.outboundTemplate.getAdapterAttributeMap(), wfSession, this.getId(),
							this.getAccountName());

			if (tempAdapter != null) {
				locVal = tempAdapter.getOutboundLocalizedSessionVar(varName);
			}

		}

		return locVal;

	}

	/**
	 * @return Returns the outboundTemplate.
	 */
	public OutboundTemplate getOutboundTemplate() {
		return outboundTemplate;
	}

	/**
	 * @param outboundTemplate The outboundTemplate to set.
	 */
	public void setOutboundTemplate(OutboundTemplate outboundTemplate) {
		this.outboundTemplate = outboundTemplate;
	}

	/**
	 * Clones a SendData workflow item
	 * 
	 * @return Object (SendData workflow item)
	 */
	public Object clone() {

		// Template attributes are copied by passing a clone of the rebuilt map to setAttribs. The
		// outbound template is replaced by its clone() result, while the parent item is shared by
		// reference. dataSent, the synchronous queue, the send-each-relation fields and the log
		// counter are not copied, so the clone starts from their field defaults.
		SendData newSendData = new SendData();

		newSendData.setAttribs((HashMap) getTemplateAttribs().clone());
		SendData oldSendData = this;

		// Now set the values that are NOT in the template
		newSendData.setFileName(oldSendData.getFileName());
		if (oldSendData.getOutboundTemplate() != null) {
			newSendData.setOutboundTemplate((OutboundTemplate) oldSendData.getOutboundTemplate()
					.clone());
		}
		newSendData.setSyncWfId(oldSendData.getSyncWfId());
		newSendData.setSyncWfName(oldSendData.getSyncWfName());
		newSendData.setParentWorkflowId(oldSendData.getParentWorkflowId());
		newSendData.setParentItem(oldSendData.getParentItem());

		newSendData.setSyncGetDataId(oldSendData.getSyncGetDataId());
		newSendData.setReceiveSynchronousResponse(oldSendData.isReceiveSynchronousResponse());
		newSendData.setComments(oldSendData.getComments());
		return newSendData;
	}

	public boolean isReceiveSynchronousResponse() {
		return receiveSynchronousResponse;
	}

	public void setReceiveSynchronousResponse(boolean receiveSynchronousResponse) {
		this.receiveSynchronousResponse = receiveSynchronousResponse;
	}

	public String getSyncGetDataId() {
		return syncGetDataId;
	}

	public void setSyncGetDataId(String syncGetDataId) {
		this.syncGetDataId = syncGetDataId;
	}

	public List getSynchronousData() {
		return synchronousData;
	}

	public void addSynchronousData(DataStream dataStream) {
		this.synchronousData.add(dataStream);
	}

	/**
	 * Removes from the head, so streams come out in the order they were added. Returns null when
	 * the queue is empty.
	 */
	public DataStream getNextSynchronousData() {
		DataStream dataStream = null;
		if (synchronousData.size() > 0)
			dataStream = synchronousData.remove(0);
		return dataStream;
	}

	public String getSourceFileDirectory() {
		return sourceFileDirectory;
	}

	public void setSourceFileDirectory(String sourceFileDirectory) {
		this.sourceFileDirectory = sourceFileDirectory;
	}

	public String getSourceFileMask() {
		return sourceFileMask;
	}

	public void setSourceFileMask(String sourceFileMask) {
		this.sourceFileMask = sourceFileMask;
	}

	public boolean isSourceFilePreservePaths() {
		return sourceFilePreservePaths;
	}

	public void setSourceFilePreservePaths(boolean sourceFilePreservePaths) {
		this.sourceFilePreservePaths = sourceFilePreservePaths;
	}

	public boolean isSourceFileDoNotDelete() {
		return sourceFileDoNotDelete;
	}

	public void setSourceFileDoNotDelete(boolean sourceFileDoNotDelete) {
		this.sourceFileDoNotDelete = sourceFileDoNotDelete;
	}


	public String getImagePath16() {
		return ImageUtil.imgOutboundTemplate16;
	}

	public String getImagePath24x16() {
		return ImageUtil.imgOutboundTemplate24x16;
	}

	public String getWithDescrImagePath16() {
		return ImageUtil.imgOutboundTemplateWithDescr16;
	}

	public String getImagePath32() {
		return ImageUtil.imgOutboundTemplate32;
	}

	/**
	 * Returns false without touching any adapter when reprocessing incomplete items with archiving
	 * off. Otherwise the adapter registered under this item's id in the session commit map
	 * performs the rollback, and its result is returned.
	 */
	public boolean executeRollback() throws BridgeGateException {
		boolean retVal = false;// its true if OK

		if (!isReprocessingIncompleteWithArchiveOff(this)) {
			IAdapter adapter = this.wfSession.getAdaptersToCommit().get(getId());
			retVal = adapter.rollback();
		}

		return retVal;
	}

	/**
	 * Uses the same commit-map entry as executeRollback, but commits with no reprocessing check.
	 */
	public boolean executeCommit() throws BridgeGateException {

		IAdapter adapter = this.wfSession.getAdaptersToCommit().get(getId());

		return adapter.commit();
	}

	/**
	 * Reads the flag from the template held in the session outbound map for this outbound id, not
	 * from the outboundTemplate field. Returns false when the id, the session, the map or the
	 * template is missing.
	 */
	public boolean isGuarantyDelivery() {
		boolean isGuarantyDelivery = false;
		if (this.getOutboundId() != null)
			if (this.getWfSession() != null)
				if (this.getWfSession().getOutboundMap() != null) {
					OutboundTemplate outTemplate = (OutboundTemplate) this.getWfSession().getOutboundMap().get(this.getOutboundId());
					if (outTemplate != null)
						isGuarantyDelivery = outTemplate.getGuarantyDelivery();
				}
		return isGuarantyDelivery;
	}

	/**
	 * @param srcWFItemID the srcWFItemID to set
	 */
	public void setSourceWFItemId(String srcWFItemID) {
		this.sourceWFItemId = srcWFItemID;
	}

	/**
	 * @return the srcWFItemID
	 */
	public String getSourceWFItemId() {
		return sourceWFItemId;
	}

	public boolean isSendEachRelation() {
		return sendEachRelation;
	}

	public void setSendEachRelation(boolean sendEachRelation) {
		this.sendEachRelation = sendEachRelation;
	}

	public boolean isSendEachRelationExecuted() {
		return sendEachRelationExecuted;
	}

	public void setSendEachRelationExecuted(boolean sendEachRelationExecuted) {
		this.sendEachRelationExecuted = sendEachRelationExecuted;
	}

	public int getSendEachRelationSeq() {
		return sendEachRelationSeq;
	}

	public void setSendEachRelationSeq(int sendEachRelationSeq) {
		this.sendEachRelationSeq = sendEachRelationSeq;
	}

	public DataStream getSendEachRelationDataStream() {
		return this.sendEachRelationDataStream;
	}

	public void setSendEachRelationDataStream(DataStream sendEachRelationDataStream) {
		this.sendEachRelationDataStream = sendEachRelationDataStream;
	}

	public String getSendEachRelationMaxWFItemID() {
		return this.sendEachRelationMaxWFItemID;
	}

	public void setSendEachRelationMaxWFItemID(String sendEachRelationMaxWFItemID) {
		this.sendEachRelationMaxWFItemID = sendEachRelationMaxWFItemID;
	}

	public long getDataStreamSendOutDataLogCount() {
		return dataStreamSendOutDataLogCount;
	}

	public void setDataStreamSendOutDataLogCount(long _dataStreamSendOutDataLogCount) {
		this.dataStreamSendOutDataLogCount = _dataStreamSendOutDataLogCount;
	}

	/**
	 * Post-increment: returns the value before adding one. Starting at 0, the first call returns 0
	 * and leaves 1.
	 */
	public synchronized long incrementDataStreamSendOutDataLogCount() {
		return this.dataStreamSendOutDataLogCount++;
	}

	/**
	 * Checks to see if the wfName is dependent on this item.
	 * 
	 * Check if the SEND_DATA item is dependent on the specified workflow
	 * 
	 * @param wfGroup
	 * @param wfName
	 * @return
	 */
	@Override
	public boolean isDependent(String wfGroup, String wfName) {
		// Names are compared ignoring case, and a null group from the caller never matches. With
		// CWF_WF_GROUP "Orders" and CWF_WORKFLOW "Ship", the pair ("orders", null) gives true and
		// ("Orders", "ship") gives true. ("Orders", "Bill") gives false unless the call-workflow
		// pair matches.
		boolean isDependent = false;
		
		try {
			if (outboundTemplate != null && outboundTemplate.getAdapterAttributeMap() != null) {
				String datastreamWFGroup = (String)outboundTemplate.getAdapterAttributeMap().get("CWF_WF_GROUP");
				String datastreamWF = (String)outboundTemplate.getAdapterAttributeMap().get("CWF_WORKFLOW");
				String callWFGroup = (String)outboundTemplate.getAdapterAttributeMap().get("CALL_WORKFLOW_GROUP");
				String callWF = (String)outboundTemplate.getAdapterAttributeMap().get("CALL_WORKFLOW");

				if (wfName == null) {  // We are checking any dependency to a group regardless of a scheme name
					if (datastreamWFGroup != null && datastreamWFGroup.equalsIgnoreCase(wfGroup)) isDependent = true;
					if (callWFGroup != null && callWFGroup.equalsIgnoreCase(wfGroup)) isDependent = true;
				}
				else {  // We are checking if this is dependent on a particular group and wf name
					if (datastreamWFGroup != null && datastreamWFGroup.equalsIgnoreCase(wfGroup) && datastreamWF != null && datastreamWF.equalsIgnoreCase(wfName)) isDependent = true;
					if (callWFGroup != null && callWFGroup.equalsIgnoreCase(wfGroup) && callWF != null && callWF.equalsIgnoreCase(wfName)) isDependent = true;
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return isDependent;
	}
	
	
	/**
	 * Update the WFGroup/Workflow fields with the specified parameters
	 * 
	 * @param origWorkflowWFGroup
	 * @param origWorkflowName
	 * @param newWorkflowWFGroup
	 * @param newWorkflowName
	 * @return boolean (success)
	 */
	@Override
	public boolean updateDependent(String origWorkflowWFGroup, String origWorkflowName, String newWorkflowWFGroup, String newWorkflowName) {
		
		// Replaces only keys already present, and only with non-null new values. Returns false
		// only when an exception is caught, so true also covers the case where nothing was
		// dependent.
		boolean success = true;
		
		try {
			if (isDependent(origWorkflowWFGroup, origWorkflowName) && outboundTemplate != null && outboundTemplate.getAdapterAttributeMap() != null) {
				String datastreamWFGroup = (String)outboundTemplate.getAdapterAttributeMap().get("CWF_WF_GROUP");
				String datastreamWF = (String)outboundTemplate.getAdapterAttributeMap().get("CWF_WORKFLOW");
				String callWFGroup = (String)outboundTemplate.getAdapterAttributeMap().get("CALL_WORKFLOW_GROUP");
				String callWF = (String)outboundTemplate.getAdapterAttributeMap().get("CALL_WORKFLOW");

				if (datastreamWFGroup != null && newWorkflowWFGroup != null) outboundTemplate.getAdapterAttributeMap().put("CWF_WF_GROUP", newWorkflowWFGroup);
				if (datastreamWF != null && newWorkflowName != null) outboundTemplate.getAdapterAttributeMap().put("CWF_WORKFLOW", newWorkflowName);
				if (callWFGroup != null && newWorkflowWFGroup != null) outboundTemplate.getAdapterAttributeMap().put("CALL_WORKFLOW_GROUP", newWorkflowWFGroup);
				if (callWF != null && newWorkflowName != null) outboundTemplate.getAdapterAttributeMap().put("CALL_WORKFLOW", newWorkflowName);
			}
		}
		catch(Exception e) {
			success = false;
			e.printStackTrace();
		}
			
		return success;
	}

	
	/**
	 * If the compression flag is set within the LocalFileSystem properties, returns the type. null otherwise.
	 * @return compression type or null
	 */
	public String getCompressionType() {
		// When PREDEFINED is set and the account has a name, ZIP is read from the predefined
		// connection, falling back to the template's ZIP when no connection is found. Otherwise
		// the template's ZIP is used. Returns null without a template or an attribute map.
		String compressionType = null;

		if (this.outboundTemplate != null && this.outboundTemplate.getAdapterAttributeMap() != null) {
			if (this.outboundTemplate.getAdapterAttributeMap().get("PREDEFINED") != null &&
					this.wfSession != null && this.wfSession.getAccount() != null && !Strings.isNullOrEmpty(this.wfSession.getAccount().getAccountName())) {

				HashMap pdc = null;

				// Test workflows and test database access read predefined settings from the
				// controller instead of the persister.
				if (!this.getWfSession().isTestWorkflow() && !this.getWfSession().isTestDBAccess()) {
					pdc = (HashMap) BridgegatePersister.getInstance().getDataConnectionByAcctName_ConnName(this.wfSession.getAccount().getAccountName(), this.predefinedExpanded(), "OUT");
				} else {
					pdc = BridgeGateController.getInstance().getPredefinedSettings(this.wfSession.getAccount().getAccountName(), this.predefinedExpanded(), "OUT");
				}
				if(pdc != null)
					compressionType = (String) pdc.get("ZIP");
				else //fall back to the template setting if pdc cannot be found
					compressionType = (String)outboundTemplate.getAdapterAttributeMap().get("ZIP");
			} else {
				compressionType = (String) outboundTemplate.getAdapterAttributeMap().get("ZIP");
			}
		}
		return compressionType;
	}
	
	//get expanded predefined string
	private String predefinedExpanded() {
		// Expands the PREDEFINED attribute with session variables for this item's id, using a
		// FileAdapter bound to the current session. A null or empty expansion returns null.
		String predefined = null;
		String id = this.getId();
		IAdapter fileAdapter = new FileAdapter();
		fileAdapter.setSession(this.wfSession);
		String predefinedRes = fileAdapter.expandWithSessionVars(id,
				(String) this.outboundTemplate.getAdapterAttributeMap().get("PREDEFINED"), "");

		if (!Strings.isNullOrEmpty(predefinedRes) && predefined != predefinedRes)
			predefined = predefinedRes;
		return predefined;
	}
	
	@Override
	public String toString() {
		return "SendData [fileName=" + fileName + ", outboundName=" + outboundName + ", outboundId="
				+ outboundId + ", syncWfId=" + syncWfId + ", syncWfName=" + syncWfName
				+ ", sourceType=" + sourceType + ", sourceWfItemName=" + sourceWfItemName
				+ ", syncGetDataId=" + syncGetDataId + ", receiveSynchronousResponse="
				+ receiveSynchronousResponse + ", synchronousData=" + synchronousData
				+ ", dataSent=" + dataSent + ", outboundTemplate=" + outboundTemplate
				+ ", sourceFileDirectory=" + sourceFileDirectory + ", sourceFileMask="
				+ sourceFileMask + ", sourceFilePreservePaths=" + sourceFilePreservePaths
				+ ", sourceFileDoNotDelete=" + sourceFileDoNotDelete + ", sourceMapName="
				+ sourceMapName + ", sourceWFItemId=" + sourceWFItemId + ", sendEachRelation="
				+ sendEachRelation + ", sendEachRelationSeq=" + sendEachRelationSeq
				+ ", sendEachRelationDataStream=" + sendEachRelationDataStream
				+ ", sendEachRelationExecuted=" + sendEachRelationExecuted
				+ ", sendEachRelationMaxWFItemID=" + sendEachRelationMaxWFItemID
				+ ", dataStreamSendOutDataLogCount=" + dataStreamSendOutDataLogCount + "]";
	}

	public boolean isForErrorHandler() {
		return forErrorHandler;
	}

	public void setForErrorHandler(boolean forErrorHandler) {
		this.forErrorHandler = forErrorHandler;
	}

	public boolean isWasQueued() {
		return wasQueued;
	}

	public void setWasQueued(boolean wasQueued) {
		this.wasQueued = wasQueued;
	}
	
	public boolean isDataStreamCallWorkflowIgnoreErrors(){
		boolean isDataStreamCallWorkflowIgnoreErrors = false;
		
		try{
			if (this.outboundTemplate != null && this.outboundTemplate.getAdapterAttributeMap() != null && 
					"TRUE".equals(this.outboundTemplate.getAdapterAttributeMap().get("USE_CALL_WF_FOR_DATASTREAM")))
				isDataStreamCallWorkflowIgnoreErrors = "TRUE".equals(this.outboundTemplate.getAdapterAttributeMap().get("CWF_IGNORE_ERRORS"));			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return isDataStreamCallWorkflowIgnoreErrors;
	}
	
	/**
	 * Collects only exact class matches, so subclasses of clazz are skipped. Returns an empty list
	 * when the workflow has no items.
	 */
	public static ArrayList getAllWfItemsByType(Workflow workflow, Class clazz) {
		ArrayList retVal = new ArrayList();
		ArrayList wfItems = workflow.getItemList();
		if (wfItems.size() > 0)
			getAllWfItemsByTypeRecurse(wfItems, retVal, clazz);

		return retVal;
	}

	private static void getAllWfItemsByTypeRecurse(ArrayList wfItems, ArrayList retVal, Class clazz) {
		for (int i = 0; i < wfItems.size(); i++) {
			WorkflowItem wfItem = (WorkflowItem) wfItems.get(i);
			if (wfItem.getClass() == clazz)
				retVal.add(wfItem);

			// Each item is checked before its children. An ItemList contributes its main list and
			// then its else list, and a LoopItem contributes only its item list.
			if (wfItem instanceof ItemList) {
				ItemList itemList = (ItemList) wfItem;
				if (itemList.getItemList().size() > 0)
					getAllWfItemsByTypeRecurse(itemList.getItemList(), retVal, clazz);

				if (itemList.getElseItemList().size() > 0)
					getAllWfItemsByTypeRecurse(itemList.getElseItemList(), retVal, clazz);
			} else if (wfItem instanceof LoopItem) {
				LoopItem itemList = (LoopItem) wfItem;
				if (itemList.getItemList().size() > 0)
					getAllWfItemsByTypeRecurse(itemList.getItemList(), retVal, clazz);
			}
		}
	}

	/**
	 * Scans every Translate item at any depth for an outbound condition whose name and id match
	 * this item's, ignoring case. A later match overwrites an earlier one, so the last match found
	 * wins. Returns "" when nothing matches; an exception is printed and the id found so far is
	 * returned.
	 */
	private String getTranslateID(WFSession wfSession, SendData sendData) {
		String translateId = "";
		try {
			ArrayList translates = getAllWfItemsByType(wfSession.getWorkflow(), Translate.class);

			for (int i = 0; i < translates.size(); i++) {
				Translate translate = (Translate) translates.get(i);

				if (translate != null) {
					ArrayList condTemps = translate.getCondTemplateList();

					for (Iterator itr = condTemps.iterator(); itr.hasNext();) {
						ConditionalTemplate condTemp = (ConditionalTemplate) itr.next();

						for (Iterator ocItr = condTemp.getOutboundConditions().iterator(); ocItr
								.hasNext();) {
							OutboundCondition oc = (OutboundCondition) ocItr.next();

							if (oc.getOutboundName().equalsIgnoreCase(sendData.outboundName)
									&& oc.getOutboundId().equalsIgnoreCase(sendData.getOutboundId())) {
								translateId = translate.getId();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return translateId;
	}
}
