/*
 * Runs, resends, reprocesses and test-runs workflows on behalf of callers, and pushes error or
 * other final statuses onto stalled workflows and the workflows linked to them. Most instance
 * methods share the wfSession field: runWf, executeWorkFlow, init, setWfSession and the adapter
 * file methods replace it with the caller's session, and the template test methods fill it with an
 * in-memory workflow before executing it. Queued workflows are fetched in repeated passes and
 * handed to the QOS worker group, whose reprocessQueuedWorkflow signature matches the arguments
 * each QOSWorker receives. Incomplete workflows go to a WorkerGroup of InCompleteWorkflowThread
 * tasks. The static helpers below reach linked workflows through SUBWORKFLOW and PARENT
 * transaction links.
 */
package com.norsalor.bridgegate.workflow;

import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.InputTemplateXMLParser;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutputTemplateXMLParser;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.TemplateOptions;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionComInfo;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.Transporter;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.HttpAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Tuple3;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.events.WorkflowEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleThread;
import com.norsalor.bridgegate.services.IncompleteWFManager;
import com.norsalor.bridgegate.services.QOSManager;
import com.norsalor.bridgegate.services.QOSWorker;
import com.norsalor.bridgegate.template.OutputTemplateFactory;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.UID;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.stream.Stream;

public class BridgeGateWFAPI implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Created by the constructor and replaceable through setTransporter; nothing else here reads
	 * it.
	 */
	private Transporter transporter = null;
	/**
	 * Shared by most instance methods, both as the session they run in and as the source of the
	 * key for log lines. Several methods replace it with the caller's session, so calls made at
	 * the same time on one instance would share or overwrite it.
	 */
	private WFSession wfSession = new WFSession();
	/**
	 * Controller singleton set by the constructor; getFileAsFormattedString reads the data archive
	 * root from it.
	 */
	private BridgeGateController system = null;
	private String archiveLocation = "";
	/**
	 * Character set that getFileAsFormattedString passes on when it reads archived files.
	 */
	private String _encoding = "cp1252";
	
	/**
	 * Gets the controller singleton and creates a Transporter; a failure in either step is caught
	 * and logged here, so system may be null afterwards.
	 */
	public BridgeGateWFAPI() {
		// The null check only matters on the first assignment, because the field is declared null.
		try {
			if (system == null) {
				system = BridgeGateController.getInstance();
			}
			transporter = new Transporter();
		} catch (Exception e) {
			Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "Error in BridgeGateWFAPI. Could not get System.", e);
			new BridgeGateException("Error in BridgeGateWFAPI. Could not get System." + e.getMessage(), e);
		}
	}
	
	/**
	 * Swaps in the caller's session, with the same effect as setWfSession; later calls on this
	 * instance run against it.
	 */
	public void init(WFSession wfSess){
		wfSession = wfSess;
	}
	
	/**
	 * Resends an archived outbound file: finds the transaction named in the file name, builds a
	 * one-off run of the named workflow from the original run's items plus a copy of the chosen
	 * SendData, copies the file to the name that outbound expects, and executes the copy. It
	 * returns a new session, not the wfSession field. Any failure text is stored in that session's
	 * misc map under "ACTION-FAIL-resendFile", which callers can check.
	 */
	public WFSession resendFile(String acctName, String wfGroupName, String wfName, String fileName, String sendDataId ,String rootTransId)  {
		//now we need to get the trans id out of the filename 
		String failedMsg = null;
		
		// Only the base name is parsed, so the attributes come from the dotted name itself and not
		// from the directory.
		String nameOnly = FileUtil.getFileNameFromPath(fileName);
		
		// The parsed map supplies TRANS_ID, which drives the transaction lookup, and OUTBOUND_ID,
		// which picks the error-handler template and becomes part of the new file name.
		HashMap nameAttribs = FileUtil.parseFileName(nameOnly);
		
		String transId = (String) nameAttribs.get("TRANS_ID"); 
		String outboundId = (String) nameAttribs.get("OUTBOUND_ID"); 
		
		Transaction resendTrans = null;
		WFSession wfSess = new WFSession();
		SendData sendData = null;
		ErrorHandler eh = null;
		//now get the existing transaction associated with this file
		try{
			// When the file name gives no usable transaction id, this lookup yields nothing and
			// the root transaction is tried next.
			resendTrans = BridgegatePersister.getInstance().getTransactionById(transId, acctName, wfGroupName,false);
			
			// fall back to the root transaction
			if (resendTrans == null){
				// transId is switched to the root id only when this second lookup succeeds, so the
				// original-workflow lookup and the OUT com info below use the same transaction
				// that was found.
				resendTrans = BridgegatePersister.getInstance().getTransactionById(rootTransId, acctName, wfGroupName,false);
				if (resendTrans != null)
					transId = rootTransId;
			}
			
			if (resendTrans != null){
				
				// Marks the transaction itself, so the resend shows in its status history along
				// with a RESEND link.
				resendTrans.appendStatusMessage(" - "+LocalizedText.encodeKey("MSG_RESENDING_DATA")+ " " + fileName + "<br>");
				resendTrans.addTransactionLink("0", "0", TransactionLink.RESEND);
				BridgeGateController bgc = BridgeGateController.getInstance();
				// A missing group makes the next call throw, and that is handled by the outer
				// catch as a failed resend.
				WorkflowGroup wfg = bgc.getWfGroupByName(acctName, wfGroupName);
				Workflow wf = wfg.getWorkflow(wfName);
				if (wf != null) {
					// now get or create the account for this wf
					try{
						// An account missing from storage is replaced by a bare Account carrying
						// only the name, so the session always gets an account object.
						Account acct = AdminPersister.getInstance().getAccountByName(acctName);
						if (acct == null || acct.getAccountName() == null){
							acct = new Account(acctName);
						}
						
						//get the original workflow
						WorkFlowPersister wfp = WorkFlowPersister.getInstance();
						// Loads the stored run of the transaction. Its items, the original
						// SendData's parent workflow id, its OUT com info and its item variables
						// are copied from it below.
						Workflow originalWf = wfp.getWorkFlow(transId);
						
						// An id longer than five characters loses its first five; for example
						// "ABCDE17" becomes "17". The shortened id is used for both the current
						// and the original workflow lookup.
						if (sendDataId != null && sendDataId.length() > 5){
							String tempId = sendDataId.substring(5,sendDataId.length());
							sendDataId = tempId;
						}
						
						// The item may be a SendData, used directly, or an ErrorHandler, which has
						// to produce one. Any other type leaves both sendData and eh null.
						Object obj = wf.getWfItemById(sendDataId);
						if ( obj instanceof SendData){
							sendData = (SendData)obj;
						}else if (obj instanceof ErrorHandler){
							//get errorhandler
							eh = (ErrorHandler)obj;
							// The handler is renamed with the resend prefix and then looked up
							// against its outbound template, keyed by the OUTBOUND_ID from the
							// file name.
							eh.setName(LocalizedText.encodeKey("MSG_RESENDING_DATA") + "-" + eh.getName());
							//need to find the matching outbound template and create a sendData.
							OutboundTemplate ot = (OutboundTemplate)wf.getErrorHandlerMap().get(outboundId);
							if (ot == null){
								//error - report it.
								eh.appendErrorMessage( LocalizedText.encodeKey("ERR_HANDLER_NONE_SELECTED"));
								
							}else{
								//ok get the send data
								sendData = eh.getSendData(ot);
								// Parents the generated SendData to wf, so the parent-workflow-id
								// copy below can reach it through getParentItem.
								sendData.setParentItem(wf);
							}
						}
						//now get the original send data
						IWorkflowItem originalSendData = originalWf.getWfItemById(sendDataId);
						
						// copy over the parent workflow id so the sendData can send templates to the correct location
						if (originalSendData != null && sendData != null){
							if (sendData.getParentItem() != null){
								// The parent's workflow id is also set, so templates resolved
								// through the parent write to the original workflow's location.
								sendData.getParentItem().setWorkflowId(originalSendData.getParentWorkflowId());
							}
							sendData.setParentWorkflowId(originalSendData.getParentWorkflowId());
						}
						
						// wfSess was created at the top of this method, so this only fills a field
						// left null by a setter.
						if (wfSess != null && wfSession == null){
							wfSession = wfSess;
						}
						if (wfSession != null && sendData != null && wfSession.getWorkflow() != null && Log.isDebug(this.getClass())) {
							Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), "...... BridgeGateWFAPI - resendFile() - SendData.getParentWorkflowId(): " + sendData.getParentWorkflowId());
						}
						// now set up infos for this send data
						TransactionComInfo tci = new  TransactionComInfo(transId,  "OUT",  originalSendData.getTransComInfoByType( "OUT").getAdapterAttributes());
						// clone the sendData so we don't modify the workflow object
						sendData=(SendData)sendData.clone();
						sendData.addTransComInfo(tci);
						
						// set the status variables of the SendData so templates have access
						sendData.getStatusContainer().setWfItemVariables(originalSendData.getStatusContainer().getWfItemVariables());
						sendData.setName(LocalizedText.encodeKey("MSG_RESENDING_DATA")+ "-"+sendData.getName());
						// Cleared on the copy, so the saves below do not reuse the workflow id of
						// the configured item.
						sendData.setWorkflowId(null);
						// make the item id unique
						try{
							// The last five digits of the current millisecond count are prefixed
							// to the id; for example a clock of 98765432109 and id "4" give
							// "321094". A repeated resend therefore gets a different item id.
							String tempVal = ""+new Date().getTime();
							tempVal = tempVal.substring(tempVal.length()-5);
							sendData.setId(tempVal+sendData.getId());
						}catch (Exception e) {

							Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "BridgeGateWFAPI - resendFile() - Exception in SystemStats try.", e);
						}
						// The item list of wf is emptied and refilled from the original run, so
						// the execution below sees the earlier steps with their stored state and
						// only one SendData.
						wf.setItemList(new ArrayList());
						
						// Only the first inbound sequence is resent. The same "1" goes into the
						// send-each relation sequence and into the new file name.
						String inboundSequence = "1";

						//inject the translate items
						for (IWorkflowItem wfItem: originalWf.getItemList()){
							// A Translate item's session variables are merged into the workflow's
							// status container, so outbound templates can still use values the
							// translation set.
							if (wfItem instanceof Translate){
								wf.getStatusContainer().getSessionVarMap().putAll(((Translate)wfItem).  getSessionVarMap());
							}
							else if (wfItem instanceof SendData){
								// Original SendData items are left out, so the cloned SendData
								// added after the loop is the only send step in the list.
								continue;
							}
							wf.getItemList().add(wfItem);
						}

						// add the send data to the end of the item list
						wf.getItemList().add(sendData);
						
						//get the outbound and set the send each
						OutboundTemplate outTemplate = sendData.getOutboundTemplate();
						// The adapter is fetched under the new, prefixed item id and told to send
						// only relation sequence "1".
						outTemplate.getAdapter (wfSess, sendData.getId()).setSendEachRelationSeq(inboundSequence);
						
						// add the workflow to the wfSession
						wfSess.init(wf);

						// set the new transaction in the workflow session, 
						wfSess.setTransaction(resendTrans);
						wfSess.setAccount(acct);
						resendTrans.setAccountName(acctName);
						resendTrans.setWorkflowGroupName(wfGroupName);
						
						// set the workflow id to the transaction id
						wf.setTransactionId(resendTrans.getTransactionId());
						sendData.beginWorkFlowTime();
						sendData.setTransactionId(resendTrans.getTransactionId());
						// forward the wfSession to the process data stream 
						sendData.setWfSession(wfSess);
						
						try{
							if (wf != null) {
								// Full logging is forced for the resend run; an error here is
								// logged at debug level and does not stop the resend.
								wf.setLoggingLevel(Workflow.LOG_ALL);
								wf.setLogWfItemDetails(true);
							}
							if (wfSess != null){
								wfSess.setLogging(true);
							}
							if (eh != null) {
								eh.setLogWfItemDetails(true);
							}
							if (sendData != null) {
								sendData.setLogWfItemDetails(true);
								sendData.getWfSession().setLogging(true);
							}
						}catch (Exception ex){
							Log.debug(this.getClass(), "", ex);
						}
						
						// Whichever item drives the resend is saved once before execution and
						// again after it in the second try block.
						if (eh != null){
							eh.setWorkflowId(null);
							//and persist the eh
							eh.beginWorkFlowTime();
							eh.setTransactionId(resendTrans.getTransactionId());
							eh.setWfSession(wfSess);
							WorkFlowPersister.getInstance().saveWorkFlowItem(eh);
						}else{
							//and persist the send data
							WorkFlowPersister.getInstance().saveWorkFlowItem(sendData);
						}
						
						// pass this in so it will get correctly sent to the outbound
						//	TRANSID_accountName.workflowGroupName.workflowName.outboundId.inboundSequence.TRANSLATED.DAT
						//	we need to create a new name that corresponds to the correct data and put it into the system
						
						String newFileName = FileUtil.makeFilePath(acctName+"/" +wfGroupName)+ "/" +
										FileUtil.getArchiveDateString(wfSess.getArchiveDate())+ "/" +
										resendTrans.getTransactionId() + "." +
										acctName.toLowerCase() + "." +
										wfName.toLowerCase() + "." +
										outboundId + "." +
										inboundSequence + ".TRANSLATED.DAT";
						
						//fileName is at the end of the outbound. However, you need to copy it here to the new name.
						fileName = fileName.replace('\\','/');
						// Backslashes were turned into slashes so that this comparison with
						// newFileName can match. newFileName is built with forward slashes, as in
						// ".../T1.acme.orders.10.1.TRANSLATED.DAT" for account "Acme", workflow
						// "Orders" and outbound "10", with account and workflow names lowercased.
						// If the two are equal ignoring case, no copy is made.
						if (!fileName.equalsIgnoreCase(newFileName)) {
							FileUtil.copyFile(fileName, newFileName);
						}
						// set the inbound id of the sendData to null
						sendData.setInboundId(null);
						
						// Registers the copied file under the SendData's outbound id as the
						// temporary outbound file the SendData sends.
						wfSess.addTmpOutboundFileName (new DataStream(new File(newFileName)), sendData.getOutboundId());
						sendData.appendStatusMessage(LocalizedText.encodeKey("MSG_RESENDING_DATA") +"-"+new Date()+ "<br>");
						sendData.setFileName(newFileName);
						sendData.addFileName(FileUtil.getFileNameFromPath(newFileName));
						// The actual resend; begin and end times bracket only this step.
						sendData.execute(wfSess);
						sendData.endWorkFlowTime();
					
					}catch (Throwable t) {
						// Recording failedMsg here lets the finally block report the failure even
						// though execution carries on to the persistence step.
						failedMsg = "RESEND of /" + acctName + "/" + wfGroupName + "/" +wfName + " file failed. Error = unable to resendFile. " + t.getMessage(); 
						BridgeGateException be = new BridgeGateException("BridgeGateWFAPI - resendFile()  " + LocalizedText.encodeKey("ERR_PROCESS_TRANS_")+ " " + t.getMessage(), t);
						be.setTransaction(resendTrans);
						Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "BridgeGateWFAPI - resendFile() - " + LocalizedText.encodeKey("ERR_PROCESS_TRANS_")+ " " + t.getMessage(), t);
						// The error is attached to the SendData copy, so the save below stores it
						// with the item.
						sendData.appendErrorMessage(be);
					}
					//now persist the workflow to the database
					try {
						// For an ErrorHandler resend, the handler takes over the SendData's send
						// info and its session and item variables before it is saved, so its
						// record shows what was sent.
						if (eh != null){
							eh.endWorkFlowTime();
							eh.saveSendDataInfo(sendData);
							// set the item back into the wfSession container
							eh.getStatusContainer().setSessionVarMap(sendData.getStatusContainer().getSessionVarMap());
							eh.getStatusContainer().setWfItemVariables(sendData.getStatusContainer().getWfItemVariables());
							//and persist the eh
							WorkFlowPersister.getInstance().saveWorkFlowItem(eh);
						}else{
							WorkFlowPersister.getInstance().saveWorkFlowItem(sendData);
						}
						// Saves the resend transaction, including its RESEND link and status
						// message, along with the session.
						WorkFlowPersister.getInstance().saveTransactionItem(resendTrans, wfSess);
					}catch(Throwable t) {
						failedMsg = "RESEND of /" + acctName + "/" + wfGroupName + "/" +wfName + " file failed. Error = unable to resendFile. " + t.getMessage(); 
						BridgeGateException bge2 = new BridgeGateException("BridgeGateWFAPI - resendFile() - Unable to update workflow/transaction.", t);
						Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "BridgeGateWFAPI - resendFile() - Unable to update workflow/transaction" + t);
					}
					
				}
				else {
					// The workflow name is not in the group, so nothing is executed and only the
					// failure text is recorded.
					failedMsg = "RESEND of /" + acctName + "/" + wfGroupName + "/" +wfName + " file failed. Error = unable to get Workflow ";
					
				}
			}else{
				// Neither the file's transaction nor the root transaction exists, so nothing is
				// executed.
				failedMsg = "RESEND of /" + acctName + "/" + wfGroupName + "/" +wfName + " file failed. Error = unable to get Transaction ";
			}
			
		}catch (Throwable t) {
		    failedMsg = "RESEND of /" + acctName + "/" + wfGroupName + "/" +wfName + " file failed. Error = unable to resendFile. " + t.getMessage(); 
			BridgeGateException bge2 = new BridgeGateException("BridgeGateWFAPI - resendFile() - Unable to update workflow/transaction.", t);
			Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "BridgeGateWFAPI - resendFile() - Unable to update workflow/transaction" + t);
			// Returns early with the same session; the finally block still closes the logger and
			// stores failedMsg.
			return wfSess;
		} finally {
			if (wfSess != null) {
				// Runs on every path, so the session's logger thread is closed whether or not the
				// resend succeeded.
				wfSess.closeLoggerThread();
			}
			if (failedMsg != null){
			  // Callers detect a failed resend through this key, not through an exception.
			  wfSess.putMiscHashMapValue("ACTION-FAIL-resendFile", failedMsg);
			}
		}

		return wfSess;
	}
	
	/*
	 * This method reloads all the reprocessable workflows
	 */
	public void reprocessQueuedWorkflows(){
		// Captured once, so every worker of every pass measures its retry time from the start of
		// this whole call.
		long startTime = System.currentTimeMillis();
		try{
			WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
			WorkFlowPersister wfp = WorkFlowPersister.getInstance();
			boolean quit = false;
			// Each pass fetches the ids queued for this server's host address, runs them all, and
			// fetches again. Ids still queued after a pass are retried until none remain, the QOS
			// stop flag is set, or processing is paused.
			while (!quit) {
				List<String> txnList = wfp.getQueuedWorkflowTransactionIds (0, SystemManager.getLocalServer().getHostAddress());
				// stop when processing is paused
                if(BridgeGateController.getInstance().isPauseProcessing()){
    				// Once processing is paused the method returns after logging the pending ids;
    				// the nested try blocks keep the logging from throwing out.
    				try{
    					try{
		                    quit = true;
		                	Log.info(this.getClass(), "BridgeGateWFAPI reprocessQueuedWorkflows() - stopping due to PauseProcessing flag,  Queued Workflows=" + String.join(", ", txnList) );
		                	return;
    					}catch (Exception ex){
    						Log.debug(this.getClass(), () -> " error handling PauseProcessing" , ex);
    						return;
    					}
    				}catch (Throwable th){
                		return;
                	}
                }				
				
				// An empty list or the QOS stop flag ends the method; the outer finally still
				// clears the realtime workflow list.
				if (txnList.size()== 0 || QOSManager.getInstance().isStopReprocessingQueuedWorkflows()) {
					quit = true;
					Log.debug(this.getClass(), "Reprocessing queued Workflows. found " + txnList.size() 
						+ " stopReprocessingQueuedWorkflows flag=" + QOSManager.getInstance().isStopReprocessingQueuedWorkflows() + " will sleep.");
					return;
				}
				else {
					if (Log.isDebug(this.getClass()))
						Log.debug(this.getClass(), "Reprocessing queued Workflows. found " + txnList.size() + " Queued workflows");
				}

				try{
					try{
						//Actually process the queued workflows
						Iterator itr = txnList.iterator();
						// Each id is wrapped in a QOSWorker carrying this object, the persister,
						// the template maintenance and the common start time. A failure to queue
						// one id is logged and the rest are still queued.
						while (itr.hasNext()) {
							try {
								QOSManager.getWorkerGroup(true).addWork(new QOSWorker( this, (String)itr.next(), wfp, wftm, startTime));
							} catch (Exception e) {
								Log.error(this.getClass(), "Error during reprocessQueuedWorkflows()1 - " + (e != null && e.getClass() != null?e.getClass().getName():"") + " " + (e != null?e.getMessage():""));
							}
						}

					}catch (Exception e){
						Log.error(this.getClass(), "Error during reprocessQueuedWorkflows()2 - " + (e != null && e.getClass() != null?e.getClass().getName():"") + " " + (e != null?e.getMessage():""));
					}finally{
						// Adding is closed and the call blocks until every queued worker has
						// finished, even when adding failed, so the next fetch does not pick up
						// ids still being worked on.
						QOSManager.getWorkerGroup(true).finishedAddingWork();
						QOSManager.getWorkerGroup(true).waitUntilFinished();
					}

				}finally{
					// Closes the worker group after each pass; the next pass gets its group again
					// through getWorkerGroup(true).
					QOSManager.closeWorkerGroup(); 
				}
			}
		}catch (Throwable t) {
			Log.error(this.getClass(), "Error during reprocessQueuedWorkflows()3 - " + (t != null && t.getClass() != null?t.getClass().getName():"") + " " + (t != null?t.getMessage():""));
			// Besides logging, an unexpected failure is mailed to the system administrator.
			BridgeGateController.sendSysAdminErrorEmail("Error during reprocessQueuedWorkflows()", (t != null && t.getClass() != null?t.getClass().getName():"") + " " + (t != null?t.getMessage():""));
			BridgeGateException bge = new BridgeGateException(LocalizedText.encodeKey("ERR_REPROCESSING"), t);
		} finally {
			// Runs however the method ends, including the returns inside the loop.
			QOSManager.getInstance().clearRealtimeWorkflows();
		}
	}
	
	/**
	 * Reprocesses one queued transaction. It reloads the stored run, builds a fresh copy of the
	 * workflow from its group definition, copies the stored item states onto that copy, and
	 * executes it in the stored session. Afterwards it records the retry's elapsed time on the QOS
	 * item and saves that item.
	 */
	public void reprocessQueuedWorkflow(String txnId, WorkFlowPersister wfp, WorkFlowTemplateMaintenance wftm, long startTime){
		try{
			WFSession wfSess = null;
			Workflow masterWf = null;
			try {
				
				// A transaction is skipped, with only a debug line, when reprocessing has been
				// stopped or when an active thread still holds it.
				if (QOSManager.getInstance().isStopReprocessingQueuedWorkflows()) {
					Log.debug(this.getClass(), " reprocessQueuedWorkflow() isStopReprocessingQueuedWorkflows skipping Transaction with Id=" + txnId);
				} else 
				if (ActiveThreads.getInstance().hasTransaction(txnId)) {
					Log.debug(this.getClass(), " reprocessQueuedWorkflow() ActiveThreads still running Transaction with Id=" + txnId);
				} else 
				if (txnId != null) {
					Workflow wf = wfp.getWorkFlow(txnId);
					if (wf != null) {
						// The stored session is reused, so the rerun sees the inbound data streams
						// and variables saved with the run.
						wfSess = wf.getWfSession();
						wfSess.setTracingStartTime(startTime);
						// An account is looked up by name when the stored one lacks a name or id,
						// and replaced by a bare named Account if storage has none.
						if (wfSess.getAccount() == null || wfSess.getAccount().getAccountName() == null || wfSess.getAccount().getAccountId() ==null ){
							wfSess.setAccount(AdminPersister.getInstance().getAccountByName(wf.getAccountName())); 
							if (wfSess.getAccount() == null || wfSess.getAccount().getAccountName() == null ){
								wfSess.setAccount(new Account(wf.getAccountName()));
							}
						}
						if (Log.isDebug(this.getClass())) {
							Log.debug(wf.getWfKey(), this.getClass(), "BridgeGateWFAPI - reprocessQueuedWorkflows() - wf = " + wf.getWfKey());
						}
						
						// get the master workflow
						masterWf = wftm.loadWfFromWfGroup(wf.getAccountName(), wf.getWorkflowGroupName(), wf.getName());
						if (masterWf != null) {
							// set the wf id and transaction id
							masterWf.setWorkflowId(wf.getWorkflowId());
							masterWf.setTransactionId(wf.getTransactionId());
							masterWf.setBeginWorkFlowTime(wf.getBeginWorkFlowTime());
							ArrayList itemList = masterWf.getItemList();
							if (Log.isDebug(this.getClass())) {
								Log.debug(wf.getWfKey(), this.getClass(), "BridgeGateWFAPI - reprocessQueuedWorkflow() - Workflow - " + masterWf.getName() + " TransId " + masterWf.getTransactionId());
							}
							// set the master status to the persisted status
							Iterator itr = itemList.iterator();
							while (itr.hasNext()) {
								IWorkflowItem wfItem = (IWorkflowItem)itr.next();
								// Copies stored status into every top-level item and, through
								// updateQOSItemDeep, into nested item lists and else branches.
								updateQOSItemDeep(wfItem, wf);
							}
							if (Log.isDebug(this.getClass())){
								Log.debug(wf.getWfKey(), this.getClass(), "BridgeGateWFAPI - reprocessQueuedWorkflow() - transactionId:" + masterWf.getTransactionId());
								Log.debug(wf.getWfKey(), this.getClass(), "BridgeGateWFAPI - reprocessQueuedWorkflow() - masterWf: " + masterWf.getWfKey());
								Log.debug(wf.getWfKey(), this.getClass(), "BridgeGateWFAPI - reprocessQueuedWorkflow() - wf.getWfSession().getInboundDataStreamMap(): " + wf.getWfSession().getInboundDataStreamMap());
							}
							// Both flags mark the execution as a reprocess of a queued run.
							masterWf.setReprocessingIncomplete(true);
							masterWf.setReprocessingQueued(true);

							// The original date is read and set back unchanged;
							// changeTempFileLocations then moves temporary files to that date's
							// location.
							Date originalDate = wfSess.getOriginalTransDate();
							wfSess.setOriginalTransDate(originalDate);
							wfSess.changeTempFileLocations(originalDate);

							
							// Runs the definition with the stored session, so items already
							// complete keep their state and queued or processing items run again.
							masterWf.execute(wfSess);
						}else{
							// The workflow no longer exists in its group, so the stored run is
							// marked as an error instead of being retried.
							wf.setStatusToErrorForProcessingOrQueue();
							String wkg = (wf == null?"":wf.getAccountName() + "/" + wf.getWorkflowGroupName());
							String nm = (wf == null?"":wf.toString());
							Log.error(wf.getWfKey(), this.getClass(), "BridgeGateWFAPI - reprocessQueuedWorkflow() - Workflow is not found on server. Changing status to Error for: " + wkg + " - Workflow Name: " + nm);
						}
						// Reached whether the definition was found or not, so the stored run
						// leaves the realtime list either way.
						QOSManager.getInstance().removeRealtimeWorkflow(wf.getWfKey());
					}else{
						// no persisted workflow for this transaction
						if (wf != null) {
							// Here wf is null, so the guard skips and both strings below are
							// empty.
							wf.setStatusToErrorForProcessingOrQueue();
						}
						String wkg = (wf == null?"":wf.getAccountName() +"/" + wf.getWorkflowGroupName());
						String nm = (wf == null?"":wf.toString());
						Log.error(wf != null ? wf.getWfKey() : "", this.getClass(), "BridgeGateWFAPI - reprocessQueuedWorkflow() - Workflow is not found on server. Changing status to Error for: " + wkg + " - Workflow Name: " + nm);
					}
				}

			}finally{
				try {
					long currentMillis = System.currentTimeMillis(); 
					String qosRetryMsg = (wfSess == null ? "workflow session is null" :  "");
					if (wfSess != null) {
						// For example, a tracing start of 1000 and a current time of 4500 give
						// "3500 ms. Next QueueTime=... CurrentTime=...". The text is appended as
						// an error message on the session's QOS item.
						qosRetryMsg = (currentMillis-wfSess.getTracingStartTime()) +" ms." 
							+" Next QueueTime="+wfSess.getNextQueTimeStr(wfSess.getQosWfItemId())                            
							+" CurrentTime="+DateUtil.formatDate(new Date(currentMillis),"yyyy/MM/dd HH:mm:ss.S");
						wfSess.appendErrorMessage(LocalizedText.encodeKey("ERR_RETRY_ATTEMPT_ELAPSED_TIME") + qosRetryMsg, wfSess.getQosWfItemId());
					}
					
					// Copied into a final local so the log lambda can capture it.
					final String qosRetryMsgfinal = String.valueOf(qosRetryMsg);
					Log.debug(masterWf!= null?masterWf.getWfKey():  "",  this.getClass(), ()-> " reprocessQueuedWorkflow() " + LocalizedText.getLocalizedString("ERR_RETRY_ATTEMPT_ELAPSED_TIME") + qosRetryMsgfinal);


					try{
						if (masterWf != null && wfSess != null) {
							// Only the QOS item is saved here; a missing definition or session
							// skips the save.
							WorkFlowPersister.getInstance().saveWorkFlowItem(masterWf.getWfItemById(wfSess.getQosWfItemId()));
						}
					} catch (Exception ignore){
						Log.debug(masterWf != null?masterWf.getWfKey():  "",  this.getClass(), ()-> " Error saving Queued Workflow ",  ignore);
					}
				
				}catch (Exception ignore){
					Log.debug(masterWf != null?masterWf.getWfKey():  "",   this.getClass(),  ()-> " Error appending Error Message during reprocessQueuedWorkflow() ", ignore);
				}
				
				try{
					if(masterWf != null && masterWf.getWfSession() != null){
						// Both loggers are closed, the definition's session and the stored
						// session, since they may differ.
						masterWf.getWfSession().closeLoggerThread();
					}
					if (wfSess != null) {
						wfSess.closeLoggerThread();
					}
				}catch(Exception ignore){
					Log.debug(masterWf != null?masterWf.getWfKey():  "",   this.getClass(),  ()-> " Error saving Queued Workflow ", ignore);
				}
			}
		} catch (Exception e){
			Log.error(this.getClass(), "Error during reprocessQueuedWorkflow() - " + (e != null && e.getClass() != null?e.getClass().getName():"") + " " + (e != null?e.getMessage():""));			
		}
	}
	
	/**
	 * Walks one item tree in depth-first order, copying stored state onto each node. An else
	 * branch is given its parent ItemList's id before the walk, so updateQOSItem finds the stored
	 * ItemList by that id and moves on to its else item.
	 */
	public void updateQOSItemDeep(IWorkflowItem wfItem, Workflow persistedWF) {
		Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), "BridgeGateWFAPI - reprocessQueuedWorkflow() - \tItem - " + wfItem.getId() + " -- " + wfItem.getAction());
		updateQOSItem(wfItem, persistedWF);
		// Children of either list type are visited before the else branch of the same ItemList.
		if (wfItem instanceof ItemList || wfItem instanceof ElseItemList) {
			Iterator ilItr = wfItem.getItemList().iterator();
			while (ilItr.hasNext()) {
				IWorkflowItem ilWfItem = (IWorkflowItem)ilItr.next();
				updateQOSItemDeep(ilWfItem, persistedWF);
			}
		}
		if (wfItem instanceof ItemList) {
			ElseItemList elseItem = ((ItemList)wfItem).getElseItem();
			if (elseItem != null) {
				elseItem.setId(wfItem.getId());
				updateQOSItemDeep(elseItem, persistedWF);
			}
		}
	}
	
	/**
	 * Copies one item's stored state from the persisted run: status, begin time, workflow id and
	 * status container. Queued and processing items are marked incomplete so the rerun executes
	 * them; every other status counts as complete. A missing stored item is only logged, and an
	 * error is attached to the item instead of being thrown.
	 */
	public void updateQOSItem(IWorkflowItem wfItem, Workflow persistedWF) {
		try{
			IWorkflowItem tempItem = persistedWF.getWfItemById(wfItem.getId());
			// An else branch shares its ItemList's id, so the lookup returns the ItemList and the
			// stored else branch is taken from it.
			if (tempItem != null && (wfItem instanceof ElseItemList && tempItem instanceof ItemList)) {
				tempItem = ((ItemList)tempItem).getElseItem();
			}
			if (tempItem == null) {
				Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), "BridgeGateWFAPI - updateQOSItem - tempItem not found: wf item id: " + wfItem.getId());
			} else {
				wfItem.setStatus(tempItem.getStatus());
				wfItem.setBeginWorkFlowTime(tempItem.getBeginWorkFlowTime());
				if (WorkflowItem.STATUS_QUEUED.equals(tempItem.getStatus()) || WorkflowItem.STATUS_PROCESSING.equals(tempItem.getStatus())) {
					wfItem.setComplete(false);
				} else {
					wfItem.setComplete(true);
					try{
						// A completed item takes the stored file list only when its own is empty,
						// so files already set on the item are kept.
						if (wfItem.getFileList().isEmpty() && !tempItem.getFileList().isEmpty()){
							wfItem.setFileList(tempItem.getFileList());
						}
					}catch (Exception ex){
						Log.debug(this.getClass(), ex);
					}
				}
				wfItem.setWorkflowId(tempItem.getWorkflowId());
				wfItem.setStatusContainer(tempItem.getStatusContainer());

				if(!wfItem.isComplete()){
					// An incomplete SendData is made non-concurrent for the rerun.
					if (wfItem instanceof SendData) {
						wfItem.setConcurrent(false);
					}
					Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), "BridgeGateWFAPI - updateQOSItem - \t-------------NOT COMPLETE----------");
				}
				
				
			}
		}catch (Exception e){
			Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "BridgeGateWFAPI - updateQOSItem - " + e.getMessage(), e);
			wfItem.appendErrorMessage(e);
			BridgeGateException be = new BridgeGateException("BridgeGateWFAPI - updateQOSItem - Exception occurred: " + e.getMessage(), e);
		}
		
	} 

	/**
	 * Copies stored status, workflow id and status container onto a definition's items, recursing
	 * into each item's child list. An item missing from the stored run is skipped together with
	 * its children. Completion is only ever set to true here, and else branches are not visited.
	 */
	public static void setWFItemStatus(ArrayList itemList, Workflow wf) {
		Iterator itr = itemList.iterator();
		while (itr.hasNext()) {
			IWorkflowItem wfItem = (IWorkflowItem)itr.next();
			Log.debug(wf.getWfKey(), BridgeGateWFAPI.class, "setWFItemStatus() - \tItem - " + wfItem.getId() + " -- " + wfItem.getAction());
			try{
				IWorkflowItem tempItem = wf.getWfItemById(wfItem.getId());
				if (tempItem == null) {
					Log.debug(wf.getWfKey(), BridgeGateWFAPI.class, "setWFItemStatus() - workflow item not found: " + wfItem.getId());
					continue;
				}
				wfItem.setStatus(tempItem.getStatus());
				wfItem.setWorkflowId(tempItem.getWorkflowId());
				wfItem.setStatusContainer(tempItem.getStatusContainer());

				if(!tempItem.isComplete()){
					Log.debug(wf.getWfKey(), BridgeGateWFAPI.class, "setWFItemStatus() - \t-------------NOT COMPLETE----------");
				}else {
					Log.debug(wf.getWfKey(), BridgeGateWFAPI.class, "setWFItemStatus() - \t---------COMPLETE----------");
					wfItem.setComplete(true);
				}
				// Recurses with the same stored workflow, since lookup is by item id across the
				// whole run.
				setWFItemStatus(wfItem.getItemList(), wf);
			}catch (Exception e){
				Log.error(wf.getWfKey(), BridgeGateWFAPI.class, "setWFItemStatus() - Exception occurred: " , e);
				wfItem.appendErrorMessage(e);
			}
		}
	}
	
	/**
	 * Uses true for the flag of the overload below, so both categories the persister separates by
	 * that flag are reprocessed.
	 */
	public void reprocessAllIncompleteWorkflows() {
		reprocessAllIncompleteWorkflows(true);
	}

	/**
	 * Restarts every incomplete workflow stored for this host, one InCompleteWorkflowThread per
	 * parent transaction, on a pool sized by the controller, and blocks until all have finished.
	 */
	public void reprocessAllIncompleteWorkflows(boolean bothProcAndQueuedFor) {
		try {
			WorkFlowPersister wfp = WorkFlowPersister.getInstance();
			WorkerGroup workers = null;
			try {
				int numThreads = BridgeGateController.getMaxIncompleteWorkflowThreads(); 
				Log.info(this.getClass(), "reprocess reprocessAllIncompleteWorkflows() " + "Creating WorkerGroup with " + numThreads + " threads");
				workers = new WorkerGroup(numThreads, "BGWFAPI-reprocessAllIncompleteWorkflows");
				
				workers.start();
				try {
					//		get all the inprocess workflows
					List<Workflow >wfList = wfp.getAllIncompleteWorkflows(SystemManager.getLocalServer().getHostAddress(), bothProcAndQueuedFor); 
					
					// Handle parent transactions whose only incomplete tasks are a called workflow to a workflow with a stored DataStream
					//   (parent workflow paused at a SendData). The status is passed from the child to the parent workflow.
					try {
						// Transactions whose only open step is a call to a workflow holding a
						// stored DataStream are settled from the child's status. If that check
						// fails, the unfiltered list is used.
						wfList = IncompleteWFManager.checkForCallWorkflowTransactions(wfList);
					} catch (Exception ex){
						Log.debug(this.getClass(), " preprocessWorkflows()", ex);
					} 

					if (wfList.size() > 0 ) {
						// The total is given to the manager before work is queued, so it can
						// report how many remain.
						IncompleteWFManager.getInstance().setTotal(wfList.size()); 
						Log.info(this.getClass(), "Reprocessing all Incomplete Workflows, found " + wfList.size() + " parent incomplete transactions.");
						Iterator itr1 = wfList.iterator();
						while (itr1.hasNext()) {
							Workflow wf = (Workflow)itr1.next();
							if (wf != null) {
								Log.info(this.getClass(), "Creating new InCompleteWorkflowThread for : " + wf.getNameAndType());
								workers.addWork(new InCompleteWorkflowThread(wf));
							}
						}
					
					}
					workers.finishedAddingWork();
					
					workers.waitUntilFinished();
				}finally{
					// The persister is told the incomplete run is done even when fetching or
					// running failed; the outer finally repeats this after closing the pool.
					wfp.setIncompleteWorkflowsComplete(true);
				}
			}finally {
				try {
					// Close errors are swallowed, including workers still being null when the
					// WorkerGroup constructor failed.
					workers.close();
				} catch (Throwable e) {
				}
				wfp.setIncompleteWorkflowsComplete(true);
			}
		}catch (Throwable t) {
			Log.error(this.getClass(), "reprocessAllIncompleteWorkflows() - Throwable", t);
			BridgeGateException bge = new BridgeGateException(LocalizedText.encodeKey("ERR_REPROCESSING"), t);
		}finally { 
			// Clears the manager's realtime list however the method ends.
			IncompleteWFManager.getInstance().clearRealtimeWorkflows();
		}

	}

	/**
	 * Like reprocessAllIncompleteWorkflows but for paused runs. It passes true as the persister's
	 * extra argument, does not set a total, and only queues a workflow when updateStatusFromCW
	 * settles its paused DataStream step and items that were not executed remain.
	 */
	public void postProcessAllPausedIncompleteWorkflows(boolean bothProcAndQueuedFor) {
		try {
			WorkFlowPersister wfp = WorkFlowPersister.getInstance();
			WorkerGroup workers = null;
			try {
				int numThreads = BridgeGateController.getMaxIncompleteWorkflowThreads(); 
				Log.info(this.getClass(), "reprocess postProcessAllPausedIncompleteWorkflows() " + "Creating WorkerGroup with " + numThreads + " threads");
				workers = new WorkerGroup(numThreads, "BGWFAPI-postProcessAllPausedIncompleteWorkflows");
				
				workers.start();
				try {
					//		get all the inprocess workflows
					List<Workflow >wfList = wfp.getAllIncompleteWorkflows(SystemManager.getLocalServer().getHostAddress(), bothProcAndQueuedFor, true); 
					
					// Handle parent transactions whose only incomplete tasks are a called workflow to a workflow with a stored DataStream
					//   (parent workflow paused at a SendData). The status is passed from the child to the parent workflow.
					try {
						wfList = IncompleteWFManager.checkForCallWorkflowTransactions(wfList);
					} catch (Exception ex){
						Log.debug(this.getClass(), " preprocessWorkflows()", ex);
					} 

					if (wfList.size() > 0 ) {
						Log.info(this.getClass(), "Reprocessing all Incomplete Workflows, found " + wfList.size() + " parent incomplete transactions.");
						Iterator itr1 = wfList.iterator();
						while (itr1.hasNext()) {
							Workflow wf = (Workflow)itr1.next();
							// updateStatusFromCW runs first and may rewrite the statuses of the
							// workflow and its linked workflows before the thread is queued.
							if (wf != null && updateStatusFromCW(wf)) {
								Log.info(this.getClass(), "Creating new InCompleteWorkflowThread for : " + wf.getNameAndType());
								workers.addWork(new InCompleteWorkflowThread(wf));
							}
						}
					
					}
					workers.finishedAddingWork();
					
					workers.waitUntilFinished();
				}finally{
					wfp.setIncompleteWorkflowsComplete(true);
				}
			}finally {
				try {
					workers.close();
				} catch (Throwable e) {
				}
				wfp.setIncompleteWorkflowsComplete(true);
			}
		}catch (Throwable t) {
			Log.error(this.getClass(), "reprocessAllIncompleteWorkflows() - Throwable", t);
			BridgeGateException bge = new BridgeGateException(LocalizedText.encodeKey("ERR_REPROCESSING"), t);
		}finally { 
			IncompleteWFManager.getInstance().clearRealtimeWorkflows();
		}

	}	
	
	/**
	 * Settles paused SendData steps whose defined outbound uses the "Data Stream" adapter by
	 * looking at the workflows they called. It returns true when, after the last such step, the
	 * workflow still has items that were not executed. A missing definition or any failure returns
	 * false.
	 */
	public boolean updateStatusFromCW(Workflow wf)  {
		boolean retVal = false;
		try {
			WorkFlowTemplateMaintenance workFlowTemplateMaintenance = new WorkFlowTemplateMaintenance();
			// The group's definition supplies the adapter type; the paused step's own template is
			// not consulted.
			Workflow masterWf = workFlowTemplateMaintenance.loadWfFromWfGroup(wf.getAccountName(), wf.getWorkflowGroupName(), wf.getName());
	
			// Only paused items are examined, unlike hasDataStreamAdapter, which looks at
			// processing items.
			ArrayList<IWorkflowItem> processingWorkflowList = wf.getWfItemsByStatus(IWorkflowStatus.STATUS_PAUSED, wf.getItemList()); 
			if (processingWorkflowList != null && processingWorkflowList.size() > 0) {
				for (IWorkflowItem wfItem : processingWorkflowList) {
					if (wfItem != null  && wfItem instanceof SendData 
							&& masterWf.getWfItemById(wfItem.getId()) != null
							&& ((SendData) masterWf.getWfItemById(wfItem.getId())).getOutboundTemplate() != null 
							&& ((SendData) masterWf.getWfItemById(wfItem.getId())).getOutboundTemplate().getAdapterOrNull(wfItem.getWfSession(), wfItem.getId())  != null 
							&& "Data Stream".equals( 
									((SendData) masterWf.getWfItemById(wfItem.getId())).getOutboundTemplate().getAdapter(wfItem.getWfSession(),wfItem.getId()).getAdapterType())) {
					
						// default status is error
						String finalStatus = IWorkflowStatus.STATUS_ERROR;  
						// Collects the statuses of called workflows that have already finished.
						List<String> stats  = new ArrayList<>();
						
						// find the called workflows of this transaction
						ArrayList<TransactionLink> links =   wfItem.getWfSession().getTransaction().getTransactionLinksByType(TransactionLink.SUBWORKFLOW);
	
						// With no SUBWORKFLOW links, finalStatus stays Error and the propagation
						// below still applies it, but nothing is written on the SendData.
						if (links != null && !links.isEmpty()) {
	                       
							// skip called workflows that are still processing or not executed
							for (TransactionLink tLink : links) {
								try {
	                                // Each called transaction is loaded by link id. A missing one
	                                // throws inside this try and is skipped with a debug line.
	                                Transaction tLinkTrans = BridgegatePersister.getInstance().getTransactionById(tLink.getTransactionLinkId(), null, null, false);
	                                // Running and not-executed children are left out, so only
	                                // finished outcomes decide the parent's status.
	                                if (!IWorkflowStatus.STATUS_PROCESSING.equals(tLinkTrans.getStatus()) && !IWorkflowStatus.STATUS_NOT_EXECUTED.equals(tLinkTrans.getStatus())) {
	                                	stats.add(tLinkTrans.getStatus());
	                                } 
								} catch (Exception ex){
									Log.debug(this.getClass(), ()-> " error getting TransactionLinks: " + ex.getMessage());
								}
							}

							String origStatus = IWorkflowStatus.STATUS_ERROR;
							// If every child was left out, Error is used. For example, children in
							// Success and Processing give [Success], which becomes Success.
							if (stats.isEmpty()) {
								stats.add(origStatus);
							}
	
							// escalate to the most significant status of the called workflows
							finalStatus = wf.filterHighestPriorityStatus(stats);
							// A Success outcome marks the data as sent. An Error outcome explains
							// why on the step. Other statuses only propagate.
							if (wfItem instanceof SendData) {
								if (IWorkflowStatus.STATUS_SUCCESS.equals(finalStatus)) {
									((SendData)wfItem).setDataSent(true);
								} else if (IWorkflowStatus.STATUS_ERROR.equals(finalStatus)) {
									((SendData)wfItem).appendErrorMessage("No DataStream Called Workflows found."); 
								}
							}
						}
	
						// propagate the final status to this workflow and its linked workflows
						setDataStreamIncompletesToStatus(wf, true, null, null, finalStatus, true);
						
						// any outstanding sendeach or not completely done yet
						ArrayList<IWorkflowItem> list = wf.getWfItemsByStatus(IWorkflowStatus.STATUS_NOT_EXECUTED, wf.getItemList());
						// Reassigned for every matching step, so the result reflects the last one.
						retVal = list.size() > 0;
					}
				}
			}
		}catch (Exception ex){
			Log.debug(this.getClass(), ()-> " error getting TransactionLinks: " + ex.getMessage());
		}
		return retVal;
	}	
	
	/**
	 * Starts a new run of a workflow from one of its GetData steps using an archived inbound file.
	 * The file is copied to the name the inbound expects and attached to the session, the GetData
	 * is marked complete with the original run's state, and the workflow is executed. It throws
	 * when the id is not a GetData in the current definition.
	 */
	public WFSession reprocessWorkflow(String acctName, String wfGroupName, String wfName, String fileName, String getDataId, String rootTransId)  {
		WFSession wfSess = new WFSession();
		BridgeGateController bgc = BridgeGateController.getInstance();
		WorkflowGroup wfg = bgc.getWfGroupByName(acctName, wfGroupName);
		Workflow wf = wfg.getWorkflow(wfName);
		
		GetData getData = null;
		Object objFound =  wf.getWfItemById(getDataId); 
		if (getDataId != null && objFound instanceof GetData){
			getData = (GetData)objFound;
		}
		if (getData != null ){
			// mark the session as a reprocess
			wfSess.getMiscHashMap().put("IS_REPROCESS", "true");
		
			wfSess.init(wf);

			// Full logging is forced, as in resendFile.
			try{
				if (wf != null) {
					wf.setLoggingLevel(Workflow.LOG_ALL);
					wf.setLogWfItemDetails(true);
				}
				if (wfSess != null){
					wfSess.setLogging(true);
				}
				if (getData != null) {
					getData.setLogWfItemDetails(true);
					getData.getWfSession().setLogging(true);
				}
			}catch (Exception ex){
				Log.debug(this.getClass(), "", ex);
			}

			try {
				Account acct = AdminPersister.getInstance().getAccountByName(acctName);
				// A missing account becomes a bare named Account, so later steps always have an
				// account name.
				if (acct == null || acct.getAccountName() == null){
					acct = new Account(acctName);
				}

				wfSess.setAccount(acct);
				Transaction trans = wfSess.getTransaction();
				trans.setAccountName(acctName);
				trans.setWorkflowGroupName(wfGroupName);
				String inboundSequence = "1";
				// For example, transaction T9, account "Acme", workflow "Orders", id "2" give
				// ".../T9.Acme.Orders.2.1.INBOUND.DAT". Unlike resendFile, the names are not
				// lowercased.
				String newFileName = FileUtil.makeFilePath(acctName + "/" +wfGroupName)+ "/" +
								FileUtil.getArchiveDateString(wfSess.getArchiveDate())+ "/" +
								trans.getTransactionId() + "." +
								acctName + "." +
								wfName + "." +
								getDataId + "." +
								inboundSequence + ".INBOUND.DAT";
				try{
					// When the controller keeps final names in temp names, the name is rebuilt
					// with the original file's own name. The last 12 characters are dropped first,
					// then up to five leading dotted parts are stripped. For example,
					// "T1.a.g.w.1.orig.txt" followed by 12 more characters leaves "orig.txt", and
					// the new name becomes "...2.1.orig.txt.INBOUND.DAT".
					if(BridgeGateController.getInstance().isFinalNameInTempFileName()){
						String extractedOrigFileName = fileName;
						if (extractedOrigFileName != null && !extractedOrigFileName.isEmpty() && extractedOrigFileName.length() > 12){
							extractedOrigFileName = extractedOrigFileName.substring(0,extractedOrigFileName.length()-12);
							
							// strip the five leading name parts
							int idx = 0;
							while (idx<5) { 
								if (extractedOrigFileName.length() > 0 && extractedOrigFileName.contains(".")){
									idx++;
									extractedOrigFileName = extractedOrigFileName.substring(extractedOrigFileName.indexOf(".")+1);
								} else {
									break;
								}
							}
							
							// Without exactly five dots to strip, or with nothing left after them,
							// the plain name built above is used.
							if (idx==5 && extractedOrigFileName != null && !extractedOrigFileName.isEmpty()){
								newFileName = FileUtil.makeFilePath(acctName + "/" +wfGroupName)+ "/" +
								FileUtil.getArchiveDateString(wfSess.getArchiveDate())+ "/" +
								trans.getTransactionId() + "." +
								acctName + "." +
								wfName + "." +
								getDataId + "." +
								inboundSequence + "." + extractedOrigFileName + ".INBOUND.DAT";
							}
						}	
					}
				}catch (Exception e){
					Log.debug(this.getClass()," processDataStream() isFinalNameInTempFileName error:", e);
				}
				
				//TRANSID_accountName.workflowGroupName.workflowName.inboundId.inboundSequence.INBOUND.DAT  
				// this is the name it needs to have, we need to copy the file that came in before to this new name
				// and put into the system
				FileUtil.copyFile(fileName, newFileName);
	
				// The copied file is the data the workflow reads; the source file is left where it
				// was.
				DataStream ds = new  DataStream(new File(newFileName));
				
				// set the data size in comm info
				if(getData.getCurrentTransComInfo() != null && ds != null) {
					// Records the data size in the GetData's current com info when one exists.
					getData.getCurrentTransComInfo().setRecordSize( ds.getDataStreamSize());
				}
				
				// now set the datastream in the workflow session
				wfSess.getInboundDataStreamMap().put(getDataId, ds);
				
				// get the original workflow
				WorkFlowPersister wfp = WorkFlowPersister.getInstance();
				// The original run is found by the root transaction id, not by the transaction in
				// the file name.
				Workflow originalWf = wfp.getWorkFlow(rootTransId);
				// handle root transaction id passing
				if (getDataId.length() > 5){
					// Only this later lookup in the original run uses the id shortened by its
					// first five characters. The current-definition lookup and the file name used
					// the full id.
					String tempId = getDataId.substring(5,getDataId.length());
					getDataId = tempId;
				}
				// now find the original GetData
				if (originalWf !=  null){
				    Object obj = originalWf.getWfItemById(getDataId);
					GetData origWfGetData =  null;
					if (obj instanceof GetData){
						origWfGetData =  (GetData)obj;
					}
					// now set the status container on the new wf
					if (origWfGetData !=  null) {
						// The GetData takes the original step's status container and is reported
						// as Success, as if it had just fetched the data.
						getData.setStatusContainer(origWfGetData.getStatusContainer());
						getData.setStatus(IWorkflowStatus.STATUS_SUCCESS);
					}
					// Restores global variables the parent workflow passed to the original run, so
					// the reprocess sees the same values.
					handleParentGlobalSessionVar(originalWf, wfSess, wf); 
				}
	
				// set the GetData as complete
				getData.setComplete(true);
				
				// add the data found session and the file size variables to the new wfSession
				wfSess.addWfItemVar(getData.getId(), "DATA_FOUND", "TRUE");
				// Sets the DATA_FOUND and DATA_SIZE item variables that a fresh GetData would have
				// set, so later steps see them.
				wfSess.addWfItemVar(getData.getId(), "DATA_SIZE", "" +ds.getDataStreamSize());
		
				// now add the transaction links, the current is the reprocessor and the parent is the transactionid that passed in
				wf.addTransactionLink(rootTransId, trans.getTransactionId(),  wf.getWorkflowId(), TransactionLink.REPROCESS); 
				// Links run both ways: the root is marked as reprocessed by the new transaction,
				// and the new transaction names the root as its parent.
				wf.addTransactionLink(trans.getTransactionId(), rootTransId, wf.getWorkflowId(), TransactionLink.PARENT);
	
				wf.execute(wfSess);
	
			}catch(Exception e){
				// Ordinary exceptions are put on the workflow as an error message; only other
				// throwables are logged.
				wf.appendErrorMessage(LocalizedText.encodeKey("ERR_WORKFLOW_REPROCESS") + " " + e.getMessage());			
			}catch (Throwable t) {
				Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "reprocessAllIncompleteWorkflows() - Throwable", t);
				BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - reprocessWorkflow() - Throwable Exception", t);
			}	
		}else {
			// Only reached when the id did not resolve to a GetData, so the workflow is neither
			// initialised nor run.
			throw new BridgeGateException(" Unable to find GetData using item ID="+getDataId+", the workflow may have been modified since the original Transaction ran. ", false);
		}
		return wfSess;
	}
		
	/**
	 * The name is resolved against the controller's data archive root and read in this instance's
	 * encoding, with eolString passed through for line endings.
	 */
	public String getFileAsFormattedString(String fileName, String eolString) throws Exception {
		String root = system.getDataArchiveRootDir();
		return FileUtil.getFileAsFormattedString(root+"/"+fileName, eolString, _encoding);
	}
	
	public static int depthcounter = 0;
	
	public String getArchiveLocation() {
		return archiveLocation;
	}

	public WFSession getWfSession() {
		return wfSession;
	}

	public void setWfSession(WFSession session) {
		wfSession = session;
	}
	
	public Transporter getTransporter() {
		return transporter;
	}
	public void setTransporter(Transporter transporter) {
		this.transporter = transporter;
	}
	
	/**
	 * Gives the path of target relative to root with separators normalized. The result is empty
	 * when target is not under root, and callers turn that into null with orNull.
	 */
	private Option<String> getRelative( File root, File target) {
		return FileUtil.getRelativeFromAbsolute( target, root.getAbsolutePath()).map( Functions.normalizePathSeparators);
	}
	
	/**
	 * Tests an inbound and outbound template pair against the given test data.
	 */	
	public String testTemplates( String accountName, String wfGroupName, File inboundTemplate, String inboundEncoding, 
		 						 boolean inboundValidation, File outboundTemplate, String outboundEncoding, 
		 						 boolean outboundValidation, String testData, File dataDir) throws IOException  {

		// validate inputs
		File accountDir = new  File( BridgeGateController.getInstance().getAccountRootDir());
		String accountRoot = accountDir.getAbsolutePath();
		
		// A template must lie inside the account root. The trailing separator keeps a sibling such
		// as /data/acct2 from passing for /data/acct. These checks run before the try, so a
		// failure reaches the caller as IllegalArgumentException instead of an empty result.
		Preconditions.checkArgument( inboundTemplate.getCanonicalPath().startsWith( accountDir.getCanonicalPath() + File.separator));
		Preconditions.checkArgument( outboundTemplate.getCanonicalPath().startsWith( accountDir.getCanonicalPath() + File.separator));
		 
		Account acct = new Account( accountName);
		
		Charsets.UTF_8.name();
		File input = null;
		// The controller's archive root is global, so it is pointed at dataDir only for this call
		// and restored in the finally block.
		String previousArchiveRoot = BridgeGateController.getInstance().getDataArchiveRootDir();
		try {
			BridgeGateController.getInstance().setDataArchiveRootDir( dataDir.getAbsolutePath());		
			// A fresh UID name keeps concurrent tests from sharing an input file; the test text is
			// written to it as UTF-8.
			input = new File( dataDir, UID.getUID());
			
			// write the test data to the file
			Files.asCharSink( input, Charsets.UTF_8, FileWriteMode.APPEND).write(testData);
			
			TemplateOptions inboundOptions =  new TemplateOptions();
			inboundOptions.setValidationEnabled(inboundValidation);
			
			TemplateOptions outboundOptions = new TemplateOptions();
			outboundOptions.setValidationEnabled(outboundValidation);
			
			// Delegates with paths relative to the account root, the outbound template split into
			// directory and name, system details off, and a fresh UID as the output name.
			String results = testTemplates( accountName, acct.getAccountId(), wfGroupName, getRelative( accountDir, inboundTemplate).orNull(), getRelative( accountDir, outboundTemplate.getParentFile()).orNull(), 
							  				outboundTemplate.getName(), input.getParent(), input.getName(), inboundEncoding, outboundEncoding, false, inboundOptions, outboundOptions, UID.getUID());
	
			return results;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure inside the try, including the test run, gives an empty result.
			return "";
		} finally {
			BridgeGateController.getInstance().setDataArchiveRootDir( previousArchiveRoot);
			if(input != null) {
				// The input file is removed at once if possible, otherwise when the JVM exits.
				if(!input.delete()) {
					input.deleteOnExit();
				}
			}
		}
	}
	
	public String testTemplates( String accountName, String accountId, String wfGroupName, String inTempPath, 
														String outTempLocation, String outTempName, String dataFilePath, 
														String dataFileName, String inEncoding, String outEncoding, 
														boolean displaySystemDetails, TemplateOptions inboundTemplateOptions, 
														TemplateOptions outboundTemplateOptions) {
		// Uses the fixed output name "testtempout.txt" inside dataFilePath.
		return testTemplates( accountName,  accountId,  wfGroupName,  inTempPath, 
									   outTempLocation,  outTempName,  dataFilePath, 
									   dataFileName,  inEncoding,  outEncoding, 
									   displaySystemDetails,  inboundTemplateOptions, 
									   outboundTemplateOptions, "testtempout.txt"); 
	} 
	
	public String testStaticTemplate( String accountName, String wfGroupName, File outboundTemplate, String outEncoding) {
		
		File accountDir = new  File( BridgeGateController.getInstance().getAccountRootDir());
		String accountRoot = accountDir.getAbsolutePath();
		// Comparing normalized paths component by component keeps a sibling directory with a
		// longer name from passing the check.
		Preconditions.checkArgument( outboundTemplate.toPath().toAbsolutePath().normalize().startsWith( accountDir.toPath().toAbsolutePath().normalize()));

		// The account is taken from storage or built from its name and set on the shared session.
		Account account = AdminPersister.getInstance().getAccountByName(accountName);
		if (account == null || account.getAccountName() == null){
		  account = new Account(accountName);
		}
		wfSession.setAccount(account);
		wfSession.getAccount().setAccountId(account.getAccountId());
		 
			
		// build the workflow object
		Workflow wf = new Workflow();
		wf.setId( "1");
		wf.setName( "testwf");
		// Builds a workflow holding a single STATIC_DATA SendData, id "4", with no inbound step.
		ArrayList itemList = wf.getItemList();
		
		
		// setup SendData
		String outDir = System.getProperty( "java.io.tmpdir");
		// The output goes to the JVM temp directory under a fresh UID name, so repeated tests do
		// not overwrite each other's results.
		String outFileName =  UID.getUID();
		String templateLocation = getRelative( accountDir, outboundTemplate.getParentFile()).orNull();
		HashMap<String, String> otMap = new HashMap<String, String>();
		otMap.put( "ID", "10");
		otMap.put( "OUTBOUND_NAME", "testTranslate");
		otMap.put( "FILE_LOCATION", outDir);
		otMap.put( "FILENAME", outFileName);
		otMap.put( "ADAPTER_TYPE", "FILE");
		otMap.put( "APPEND_FILE", "FALSE");
		otMap.put( "SAVE_TEMP_FILE", "TRUE");
		otMap.put( "SYNCHRONOUS", "FALSE");
		otMap.put( "ENCODING", outEncoding);
		otMap.put( "TEMPLATE_LOCATION", templateLocation);
		otMap.put( "TEMPLATE", outboundTemplate.getName());
		// The template is built from the map and handed straight to the SendData rather than
		// registered in the workflow's outbound map.
		OutboundTemplate ot = new OutboundTemplate( otMap);
				
		SendData sendData = new SendData();
		sendData.setId( "4");
		sendData.setOutboundId( "10");
		sendData.setSourceType( "STATIC_DATA");
		sendData.setOutboundTemplate( ot);
		itemList.add(  sendData);
		
		// add the workflow to the wfSession
		addWorkflowToSession( false, wf);
		
		// add a transaction to the workflow session
		createTestTransaction( accountName, wfGroupName, wf);
		
		// Runs in the shared session, which addWorkflowToSession and createTestTransaction
		// prepared.
		wf.execute(wfSession);	
		
		
		// return file contents on output
		String results = "";
		File resultFile = new  File( outDir, outFileName);
		// No output file means an empty result; a file that cannot be read raises an exception
		// listing the test parameters.
		if( resultFile.exists()) {
			try {
				results = readResultFile( outEncoding, resultFile);	
			} catch(Throwable t) {
				Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "testTemplates() - Exception " + t.getMessage(), t);
				throw new BridgeGateException( MoreObjects.toStringHelper(getClass()) 
												.add( "accountName", accountName)
												.add( "wfGroupName", wfGroupName)
												.add( "outTemplateLocation", templateLocation)
												.add( "outTemplateName", outboundTemplate.getName())
												.add( "outEncoding", outEncoding)
												.add( "outFileName", outFileName)
												.toString());
			}
		} 
		
		return results;				
	}
	
	public String testTemplates( String accountName, String accountId, String wfGroupName, String inTempPath, 
								 String outTempLocation, String outTempName, String dataFilePath, 
								 String dataFileName, String inEncoding, String outEncoding, 
								 boolean displaySystemDetails, TemplateOptions inboundTemplateOptions, 
								 TemplateOptions outboundTemplateOptions, String outFileName) {

		// read the template and determine if it's a database, excel file, if so report warning bad data type
		InputTemplateXMLParser xmlparser = new InputTemplateXMLParser();
		// Parses only the inbound template header. A FILETYPE of a database or Excel type cannot
		// be fed from a test file, so the run is replaced by a processing error on the Translate
		// step.
		HashMap templateHeader = new HashMap();
		boolean badDataType = false;
		if (xmlparser.readTemplate(new com.norsalor.bridgegate.Record(), templateHeader, inTempPath, new HashMap(), new HashMap(), false)){
			String fileType =(String)templateHeader.get("FILETYPE");
			IDataType dataType = DataType.getDataType(fileType);
			badDataType = (dataType.isDATABASE() || dataType.isEXCEL());
		}
		
		Account account = AdminPersister.getInstance().getAccountByName(accountName);
		if (account == null || account.getAccountName() == null){
		  account = new Account(accountName);
		}
		wfSession.setAccount(account);
		// The caller's account id replaces whatever the stored account carried.
		wfSession.getAccount().setAccountId(accountId);
		

		
			
		// build the workflow object
		Workflow wf = new Workflow();
		wf.setId( "1");
		wf.setName( "testwf");
		// The workflow is bound to the shared session before its items are built.
		wf.setWfSession(wfSession);
		try{
			// A stand-alone WorkflowGroup supplies the account and group names that
			// createTestTransaction and the adapters read from the workflow.
			wf.setWfGroup( new WorkflowGroup());
			wf.getWfGroup().setAccountName(accountName);
			wf.getWfGroup().setName(wfGroupName);
		} catch (Exception e){
			e.printStackTrace();
		}
		ArrayList itemList = wf.getItemList();
		
		
		// setup getdata
		GetData getData = new GetData();
		// The test pipeline is GetData "2", then Translate "3", then SendData "4", ending at
		// outbound "10"; the id fields below tie each step to the one before it.
		getData.setId( "2");
		getData.setInboundName( "testIn");
		
		HashMap attribMap = getData.getTemplateAttribs();
		attribMap.put("ADAPTER_TYPE", "FILE");
		attribMap.put("FILENAME", dataFileName);
		// The mask equals the file name, so the FILE adapter picks up only the test data file.
		attribMap.put("FILENAMEMASK", dataFileName);
		attribMap.put("FILE_LOCATION", dataFilePath);
		attribMap.put("INBOUND_DIRECT_MODE", "FALSE");
		attribMap.put("ENCODING", inEncoding);
		attribMap.put("NAME", "FILEinbound");
		getData.setAttribs(attribMap);
		getData.setAdapterAttribMap(attribMap);


		itemList.add( getData);
		
		// setup translate
		Translate translate = new Translate();
		translate.setId("3");
		
		// With a testing session, the debugger is pointed at the Translate step and at this
		// workflow before it runs.
		if (wfSession.getTestingSession() !=  null){
			wfSession.getTestingSession().setCurrentWFItem(translate);
			wfSession.getTestingSession().getDebugSession().setWorkflow(wf);
		}
		
		translate.setInboundId( "2");
		translate.setInboundName( "testIn");
		
		// One default condition at RECORD level with ISNOTNULL routes every record through the
		// inbound template. Options from inboundTemplateOptions are merged last, so they replace
		// any of these keys they also set.
		HashMap ctMap = translate.getTemplateAttribs();
		ctMap.put("BEGIN", "0");
		ctMap.put("COMPARE", "ISNOTNULL");
		ctMap.put("DATA_TYPE", "");
		ctMap.put("DEFAULT", "TRUE");
		ctMap.put("DELIMITER", "");
		ctMap.put("END", "1");
		ctMap.put("FIELDNUM", "1");
		ctMap.put("LEVEL", "RECORD");
		ctMap.put("LINEDELIMITER", "CRLF");
		ctMap.put("NAME", "testTranslate");
		ctMap.put("RECORD_NUMBER", "1");
		ctMap.put("TEMPLATE", inTempPath);
		ctMap.put("VALUE", "");
		ctMap.putAll(inboundTemplateOptions.getOptionsMap());
		
		ConditionalTemplate ct = new ConditionalTemplate( accountName, ctMap);
		
		// Sends every matched record to outbound "10", with outbound template options merged in
		// the same way.
		HashMap ocMap = new HashMap();
		ocMap.put("OUTBOUND_ID", "10");
		ocMap.put("OUTBOUND_NAME", "translatedOut");
		ocMap.putAll(outboundTemplateOptions.getOptionsMap());
		OutboundCondition oc = new OutboundCondition( ocMap);
		ct.getOutboundConditions().add(oc);
		
		translate.getCondTemplateList().add(ct);
		
		itemList.add(translate);
		
		// setup SendData
		SendData sendData = new SendData();
		// Unlike the static test, this SendData only names outbound "10"; its template is found
		// through the workflow's outbound map at run time.
		sendData.setId( "4");
		sendData.setOutboundId( "10");
		sendData.setOutboundName( "translatedOut");
		itemList.add(  sendData);
		
		HashMap otMap = new HashMap();
		otMap.put( "ID", "10");
		otMap.put( "OUTBOUND_NAME", "testTranslate");
		otMap.put( "ADAPTER_TYPE", "FILE");
		otMap.put( "APPEND_FILE", "FALSE");
		otMap.put( "FILENAME", outFileName);
		otMap.put( "FILE_LOCATION", dataFilePath);
		otMap.put( "SAVE_TEMP_FILE", "TRUE");
		otMap.put( "SYNCHRONOUS", "FALSE");
		otMap.put( "ENCODING", outEncoding);
		otMap.put( "TEMPLATE_LOCATION", outTempLocation);
		otMap.put( "TEMPLATE", outTempName);
		OutboundTemplate ot = new OutboundTemplate( otMap);
		// Registered under the id the template reports, which has to match the SendData's outbound
		// id "10".
		wf.getOutboundMap().put( ot.getOutboundId(), ot);
		
		// add the workflow to the wfSession
		addWorkflowToSession( displaySystemDetails, wf);
		
		// Same path the FILE adapter writes to: the data directory plus the output name.
		File resultFile = new  File( (String)otMap.get( "FILE_LOCATION") + "/" + (String)otMap.get( "FILENAME"));
		
		// add a transaction to the workflow session
		String results = "";
		Log.info(this.getClass(), "Creating Test Transaction with accountName" + accountName + " wfGrp=" + wfGroupName);
		Transaction trans = createTestTransaction( accountName, wfGroupName, wf); 
		if (wfSession.getTestingSession() !=  null){
			wfSession.getTestingSession().setCurrentWFItem(translate);
			wfSession.getTestingSession().translationFileName = (String)otMap.get( "FILE_LOCATION") + "/" + (String)otMap.get( "FILENAME");
		}
		// Tracing is turned on for this run even when displaySystemDetails set it off in
		// addWorkflowToSession.
		wfSession.setTracingEnabled( true);
		// A bad data type fails the session without running the workflow.
		if (badDataType) {
			StatusContainer sc = translate.getStatusContainer();
			sc.addProcessingError(LocalizedText.encodeKey("ERR_TEST_TEMP_DATA_TYPE"));
			wfSession.setProcessingFailure(true);			
		} else {
			wf.execute(wfSession);		
		}
		
		if (wfSession.getTestingSession() !=  null){
			wfSession.getTestingSession().setCurrentWFItem(translate);
		} else {
			// Without a testing session, the Translate step is recorded on the session as the
			// tested item.
			wfSession.setTestWorkflowItem( translate);
		}
		
		// A zero translation count ends the test with an empty result before the output file is
		// looked at.
		if (trans.getTranslationCount() == 0){
			//translation count is zero which indicates that the inbound template failed
			return results;
		}
		
		
		if( resultFile.exists()) {
			try {
				// Reading the output also deletes it; a read failure is logged and the result
				// stays empty.
				results = readResultFile( outEncoding, resultFile);	
			} catch(Throwable t) {
				Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "testTemplates() - Exception " + t.getMessage(), t);
				new BridgeGateException( "testTemplates(): " + t + " Parameters Dump: accountName = " + accountName
												+ ", wfGroupName =" + wfGroupName
												+ ", inTempPath =" + inTempPath
												+ ", outTempLocation =" + outTempLocation
												+ ", outTempName =" + outTempName
												+ ", dataFilePath =" + dataFilePath
												+ ", dataFileName =" + dataFileName
												+ ", inEncoding =" + inEncoding
												+ ", outEncoding =" + outEncoding, t);
			}
		} 
		
		return results.toString();				
	}
	
	public String testStaticTemplate( String accountName, String accountId, String wfGroupName, String outTempLocation, String outTempName, 
			String dataFilePath, String dataFileName, String inEncoding, String outEncoding, boolean displaySystemDetails, 
			String outFileName) {

		InputTemplateXMLParser xmlparser = new InputTemplateXMLParser();
		HashMap templateHeader = new HashMap();
		boolean badDataType = false;
		
		Account account = AdminPersister.getInstance().getAccountByName(accountName);
		if (account == null || account.getAccountName() == null){
		  account = new Account(accountName);
		}
		// The account is taken from storage or built from its name and given the caller's account
		// id.
		wfSession.setAccount(account);
		wfSession.getAccount().setAccountId(accountId);
		
		
			
		// build the workflow object
		Workflow wf = new Workflow();
		wf.setId( "1");
		wf.setName( "testwf");
		try{
			wf.setWfGroup( new WorkflowGroup());
			wf.getWfGroup().setAccountName(accountName);
			wf.getWfGroup().setName(wfGroupName);
		} catch (Exception e){
			e.printStackTrace();
		}
		ArrayList itemList = wf.getItemList();
		
		// A single outbound, id "10", writes to dataFilePath under outFileName. It is both kept in
		// the workflow's outbound map and set on the SendData.
		HashMap otMap = new HashMap();
		otMap.put( "ID", "10");
		otMap.put( "OUTBOUND_NAME", "testStatic");
		otMap.put( "ADAPTER_TYPE", "FILE");
		otMap.put( "APPEND_FILE", "FALSE");
		otMap.put( "FILENAME", outFileName);
		otMap.put( "FILE_LOCATION", dataFilePath);
		otMap.put( "SAVE_TEMP_FILE", "TRUE");
		otMap.put( "SYNCHRONOUS", "FALSE");
		otMap.put( "ENCODING", outEncoding);
		otMap.put( "TEMPLATE_LOCATION", outTempLocation);
		otMap.put( "TEMPLATE", outTempName);
		OutboundTemplate ot = new OutboundTemplate( otMap);
		wf.getOutboundMap().put( ot.getOutboundId(), ot);
		
		// setup SendData
		SendData sendData = new SendData();
		sendData.setId( "4");
		sendData.setOutboundId( "10");
		sendData.setOutboundName( "staticOut");
		sendData.setSourceType("STATIC_DATA");
		sendData.setOutboundTemplate(ot);
		// The testing session, when present, tracks the SendData as the current step.
		if (wfSession.getTestingSession() !=  null){
			wfSession.getTestingSession().setCurrentWFItem(sendData);
		}
		itemList.add(  sendData);
		
		// add the workflow to the wfSession
		addWorkflowToSession( displaySystemDetails, wf);
		
		// add a transaction to the workflow session
		createTestTransaction( accountName, wfGroupName, wf); 
		if (badDataType) {
			StatusContainer sc = sendData.getStatusContainer();
			sc.addProcessingError(LocalizedText.encodeKey("ERR_TEST_TEMP_DATA_TYPE"));
			wfSession.setProcessingFailure(true);			
		} else {
			wf.execute(wfSession);		
		}
		
		if (wfSession.getTestingSession() !=  null){
			wfSession.getTestingSession().setCurrentWFItem(sendData);
		}
		// The SendData is always recorded as the tested item here, whether or not a testing
		// session exists.
		wfSession.setTestWorkflowItem( sendData);
		
		// return file contents on output
		String results = "";
		File resultFile = new  File( (String)otMap.get( "FILE_LOCATION") + "/" + (String)otMap.get( "FILENAME"));
		// No output file gives an empty result; a read failure is logged and also leaves the
		// result empty.
		if( resultFile.exists()) {
			try {
				results = readResultFile( outEncoding, resultFile);	
			} catch(Throwable t) {
				Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "testTemplates() - Exception " + t.getMessage(), t);
				new BridgeGateException( "testTemplates(): " + t + " Parameters Dump: accountName = " + accountName
												+ ", wfGroupName =" + wfGroupName
												+ ", outTempLocation =" + outTempLocation
												+ ", outTempName =" + outTempName
												+ ", dataFilePath =" + dataFilePath
												+ ", dataFileName =" + dataFileName
												+ ", inEncoding =" + inEncoding
												+ ", outEncoding =" + outEncoding, t);
			}
		} 
		
		return results.toString();				
	}

	/**
	 * Reads the whole output file in the given encoding, 1024 characters at a time, then deletes
	 * it. For example, a 2500-character file takes reads of 1024, 1024 and 452 before read returns
	 * -1.
	 */
	private String readResultFile(String outEncoding, File resultFile) throws IOException {
		StringBuilder results = new StringBuilder();
		
		BufferedReader in = UnicodeSupport.createBufferedReader(resultFile, outEncoding);
		char[] inChar = new char[1024];
		int size = 0;
		while( (size = in.read(inChar)) > -1)
			results.append( inChar, 0, size);
		in.close();
		// A file that cannot be deleted now is scheduled for deletion when the JVM exits.
		if(!resultFile.delete()) {
			resultFile.deleteOnExit();
		}
		return results.toString();
	}
	
	/**
	 * Makes wf the shared session's workflow and stamps the account and group names on its
	 * transaction. It reads wf's group for the log line, so the workflow's group should be set
	 * before this call.
	 */
	private Transaction createTestTransaction(String accountName, String wfGroupName, Workflow wf) {
		wfSession.setWorkflow( wf);
		Log.info(this.getClass(), "createTestTransaction wfname"+ wf.getName() + " wfgrp=" + wf.getWfGroup().getName());
		Transaction trans = wfSession.getTransaction();
		trans.setAccountName( accountName);
		wfSession.setWorkflowName(wf.getName());
		trans.setWorkflowGroupName( wfGroupName);
		return trans;
	}

	/**
	 * The single-entry map lets the workflow be found by name during execution. The test flag and
	 * tracing setting apply to the whole shared session.
	 */
	private void addWorkflowToSession(boolean displaySystemDetails, Workflow wf) {
		HashMap wfMap = new HashMap();
		wfMap.put(wf.getName(), wf);
		wfSession.setWorkflowMap( wfMap);
		wfSession.setTestWorkflow( true);
		wfSession.setTracingEnabled( displaySystemDetails);
	}
	
	/*
	 * Executes a workflow locally in the given session (for example one holding the data of a request to the
	 * translate servlet) and returns its status messages and processing errors.
	 */
	public String executeWorkFlow(String accountName, String wfGroupName, String wfName, WFSession session, ArrayList varList, ScheduleThread scheduleThread){
		// Returns the workflow's status messages followed by its processing errors, one per line.
		// If no workflow came back, the session workflow's messages are returned as a single
		// string.
		StringBuffer sb = new StringBuffer();
		{
			wfSession = session;
			// The field was just set to session, so init assigns the same object again.
			init(wfSession);
			wfSession.setStatus(true);
			wfSession.setTestWorkflow(true); // this way GetData wont post
			// Add the variables so they are available within the outbound file
			Iterator itr = varList.iterator();
			while(itr.hasNext()){
				String nStr = (String)itr.next();
				// Each entry is split on '=' with runs of '=' treated as one separator. "a=b" sets
				// a to "b", "a= b " sets a to "b", "a=b=c" keeps only "b", and "a=" is skipped
				// because no value token follows.
				StringTokenizer sTok1 = new StringTokenizer(nStr, "=");
				String key = sTok1.nextToken();
				if(key != null && sTok1.hasMoreElements()){
					String value = sTok1.nextToken();
					if (value != null) value = value.trim();
					else value = "";
					wfSession.addSessionOnlyVariable(key, value);
				}
			}
			// The workflow group is not reloaded, and scheduleThread becomes the initial thread of
			// the run.
			Workflow wf = runWf(accountName, wfGroupName, wfName, wfSession, false, scheduleThread);
			if(wf == null) { 
				if(wfSession.getWorkflow() != null)
					sb.append(wfSession.getWorkflow().getStatusContainer().getStatusMessagesIterable().toString());
				return sb.toString();
			}
			else{
				ArrayList list = Lists.newArrayList(wf.getStatusMessagesIterable());
				itr = list.iterator();
				while(itr.hasNext()){
					sb.append((String)itr.next() + "\n");
				}
				list =  Lists.newArrayList(wf.getStatusContainer().getProcessingErrorsIterable());
				itr = list.iterator();
				while(itr.hasNext()){				
					sb.append((String)itr.next() + "\n");
				}
				
			}
		}
		return sb.toString();
	}

	/*
	 * This methods executes a workflow, locally or on a BridgeGate server, taking variables to execute and allows
	 *  the user to login. It returns the status messages or the server response.
	 */
	public String executeWorkFlow(String accountName, String wfGroupName, String wfName, String bgServer, String user, String password, ArrayList varList, ScheduleThread scheduleThread){
		// Runs the workflow here when no server is given; otherwise it calls the server's
		// translate page over HTTP and returns its response. Access errors come back as text in
		// the result rather than as an exception.
		StringBuffer sb = new StringBuffer();
		if(bgServer == null) {
			return executeWorkFlow(accountName, wfGroupName, wfName, new WFSession(), varList, scheduleThread);
		}
		else{
			if(!bgServer.startsWith("http"))
				bgServer = "http://" + bgServer;
		  try{
		  	String varListString = "";
		  	//Users might pass multiple variables of same type (ex. email). 
		  	Iterator itr = varList.iterator();
		  	while(itr.hasNext())
		  		varListString += "&" + (String)itr.next();
		  	// Each variable is appended as "&" plus the entry, so a list ["a=1","a=2"] becomes
		  	// "&a=1&a=2". The whole URL is then passed through HttpAdapter.encodeURL.
		  	URL url = new URL(HttpAdapter.encodeURL(bgServer + "/portal/translate?accountName=" + accountName + "&wfGroupName=" + wfGroupName 
	    			+ "&wfName=" + wfName + "&showErrors=TRUE&username=" + user + "&password=" + password+ varListString));
	    	
	      URLConnection c = url.openConnection();
	      c.setDoOutput(true);
	      InputStream iStream = c.getInputStream(); 
	      int len =0;
	      byte[] byt= new byte[1024*1024];
	    	while((len = iStream.read(byt))> -1){
	    		// Each chunk is decoded with the platform default charset.
	    		String st = new String(byt, 0, len);
	    		// cut the response at the group separator
	    		if(st.indexOf(29) > -1 ) sb.append(st.substring(0, st.indexOf(29)));
	    		else sb.append(st);
	    	}
	    	iStream.close();
		  }catch(Exception e){
		  	sb.append( LocalizedText.getLocalizedString("ERR_ACCESSING_BG_SERVER") + " : " + e.getMessage());
		  	
		  }
		}
		return sb.toString();
	}
	

	
	/**
	 * Runs the workflow without reloading the workflow group.
	 * 
	 * @param accountName
	 * @param wfGroupName
	 * @param wfName
	 * @param wfSess
	 * @return the workflow that was run
	 */
	public Workflow runWf(String accountName, String wfGroupName, String wfName, WFSession wfSess) {
		// Uses the existing workflow group map and no initial thread.
		return runWf(accountName,wfGroupName,wfName,wfSess,false, null);
	}

	/**
	 * Lists the files that the first GetData of the named workflow would pick up, through that
	 * GetData's adapter. A missing group, workflow or GetData yields an empty list and a status
	 * message on the session.
	 */
	public ArrayList getFileListingForWorkflow(String accountName, String wfGroupName, String wfName, WFSession wfSess) {
		ArrayList fileListing = new ArrayList();
		Workflow wf = null;
		try {
			Log.info(wfSession.getWorkflow().getWfKey(), this.getClass(), "Getting FileList for WF " + accountName + "-" + wfGroupName + "-" + wfName);
			BridgeGateController bgc = BridgeGateController.getInstance();

			WorkflowGroup wfGroup = bgc.getWfGroupByName(accountName, wfGroupName);
			// The caller's session replaces the shared one, and a fresh session is made if neither
			// exists.
			if (wfSess != null) {
				wfSession = wfSess;
			}
			if (wfSession == null) {
				wfSession = new WFSession();
			}
			if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null){
				wfSession.setAccount(AdminPersister.getInstance().getAccountByName(accountName));
				if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null){
					wfSession.setAccount(new Account(accountName));
				}
			}
			
			if (wfGroup == null) {
				wfSession.appendStatusMessage( LocalizedText.encodeKey( "ERR_LOC_COMM_BY_NM") + " " + wfGroup + " " + wfName, "0");
				return fileListing;
			}
			
			wf = wfGroup.getWorkflowByName(wfName);
			if (wf != null) {
				wfSession.setWorkflowMap(wfGroup.getWorkFlowMap());
				wfSession.setWorkflow(wf);
				// Logging is switched off on the workflow for a listing.
				wf.setLoggingLevel(Workflow.LOG_NONE);
				
				Transaction trans = wfSession.getTransaction();
				trans.setAccountName(wfGroup.getAccountName());
				wfSession.setWorkflowName(wf.getName());
				trans.setWorkflowGroupName(wfGroup.getName());

				GetData gd = wf.getFirstGetData();
				if( gd == null)
					wfSession.appendStatusMessage( LocalizedText.encodeKey( "ERR_UNABLE_FIND_GETDATA") + " " + wfGroup + " " + wfName, "0");
				else {
					// The adapter and GetData are bound to the session before listing, so the
					// adapter resolves its settings against this account and transaction.
					IAdapter iapter = gd.getAdapter(wfSession);
					gd.setWfSession(wfSession);
					iapter.setSession(wfSession);
					fileListing = iapter.getFileList();
				}
			}
			else {
				wfSession.appendStatusMessage( LocalizedText.encodeKey( "ERR_LOC_COMM_BY_NM") + " " + wfGroup + " " + wfName, "0");
			}
		}catch (Exception e) {
			Log.info(wfSession.getWorkflow().getWfKey(), this.getClass(), "getFileListing - Exception " + e.getMessage());
			BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - getFileListing - Exception " + e.getMessage(), e);
			wfSession.appendStatusMessage( LocalizedText.encodeKey( "ERR_LOC_COMM_BY_NM") + " " + wfName, "0");
		}catch (Throwable t) {
			Log.info(wfSession.getWorkflow().getWfKey(), this.getClass(), "getFileListing - Throwable " + t.getMessage());
			BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - getFileListing - Throwable Exception", t);
		}
		return fileListing;
	}
	
	/**
	 * Looks up a workflow by group and name, prepares the session and transaction, publishes a
	 * started event, and executes it. With reload true, the account's workflow groups are reloaded
	 * from disk first. Errors are logged and appended to the session, never thrown. A finished
	 * event carrying the workflow is published on every path.
	 */
	public Workflow runWf(String accountName, String wfGroupName, String wfName, WFSession wfSess, 
		boolean reload, Object initialThread) {
		Workflow wf = null;
		try {
			
			Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), () -> "runWF() " + "Running WF " + accountName + "-" + wfGroupName + "-" + wfName);
			BridgeGateController bgc = BridgeGateController.getInstance();
			BridgegatePersister bgpersist = BridgegatePersister.getInstance();

			// reload the workflow groups so files placed in archive manually can
			// be polled right away by user.
			if (reload) {
				// Reloading first lets files dropped into the archive by hand be polled straight
				// away.
				bgc.loadWfGroupMap(accountName,null,null);
			}

			if (wfSess != null) {
				wfSession = wfSess;
			}
			if (wfSession == null) {
				wfSession = new WFSession();
			}
			if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null){
				wfSession.setAccount(AdminPersister.getInstance().getAccountByName(accountName));
				if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
					wfSession.setAccount(new Account(accountName));
				}
			}
			
			WorkflowGroup wfGroup = bgc.getWfGroupByName(accountName, wfGroupName);
			if(wfGroup == null) {
				// With no group, the session's current workflow is returned marked as an error, so
				// callers still get a workflow to read messages from.
				wf = wfSession.getWorkflow();
				wfSession.appendErrorMessage( LocalizedText.encodeKey( "ERR_LOC_COMM_BY_NM") + " " + wfGroupName + " " + wfName, null);
				wf.setWfSession(wfSession);
				wf.setStatus( IWorkflowStatus.STATUS_ERROR);
				return wf;
			}
			
			wf = wfGroup.getWorkflowByName(wfName);
			if( wf != null) {
				wfSession.setWorkflowMap( wfGroup.getWorkFlowMap());
				wfSession.setWorkflow( wf);
				Transaction trans = wfSession.getTransaction();
				trans.setAccountName( wfGroup.getAccountName());
				wfSession.setWorkflowName(wf.getName());
				trans.setWorkflowGroupName( wfGroup.getName());
				// The workflow carries the session's transaction id, tying its saved items to this
				// run.
				wf.setTransactionId(trans.getTransactionId());
				wf.setWorkflowPropertiesStatus();
				try{
					BridgeGateLocalEventPublisher.getInstance().publishEvent( new WorkflowEvent(WorkflowEvent.WORKFLOW_STARTED, "", new Date()), "topic/bridgegate/core/workflowstatus");
				} catch (Exception e){
				}
				// Runs with initialThread, which may be null.
				wf.execute( wfSession, initialThread);
			} else {
				wf = wfSession.getWorkflow();
				wfSession.appendErrorMessage( LocalizedText.encodeKey( "ERR_LOC_COMM_BY_NM") + " " + wfGroupName + " wfName=" + wfName, null);
			}
		} catch (Exception e) {
			Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "runWf - Exception " + e.getMessage(), e);
			BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - runWf - Exception " + e.getMessage(), e);
			wfSession.appendErrorMessage(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " +  wfName, null);
		} catch(Throwable t) {
			Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "runWf - Throwable " + t.getMessage(), t);
			BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - runWf - Throwable Exception", t);
			wfSession.appendErrorMessage(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " +  wfName, null);
		}
		WorkflowEvent we = new WorkflowEvent(WorkflowEvent.WORKFLOW_FINISHED,"", new Date()); 
		// The event carries the workflow, which is null when the lookup failed before it was
		// assigned.
		we.setData((Object)wf);
		try{
			BridgeGateLocalEventPublisher.getInstance().publishEvent( we, "topic/bridgegate/core/workflowstatus");
		}catch (Exception e){
		}
		return wf;
	}

	/**
	 * Runs the passed workflow with the passed workflowsession
	 *
	 * @param wf
	 * @param wfSess
	 * @return the workflow that was run
	 */
	public Workflow  runWf(Workflow wf, WFSession wfSess) {
		// The passed workflow is run as it is, in the caller's session or the shared one. Its
		// account must exist in storage, or the run stops with a status message.
		try{
			if(wfSess != null) {
				wfSession = wfSess;
			}
			if(wfSession == null) {
				wfSession = new WFSession();
			}
			wf.setWfSession(wfSession);
			// Unlike the name-based runWf, an account missing from storage is not replaced by a
			// bare Account; the check below throws and the catch records the message.
			if (wfSession.getAccount() == null) {
				wfSession.setAccount(AdminPersister.getInstance().getAccountByName(wf.getAccountName()));
			}
			if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null ){
			    throw new Exception("Account not found: " + wf.getAccountName());
			}
			Log.info(wfSession.getWorkflow().getWfKey(), this.getClass(), "Preparing to Run WF " + wf.getAccountName() + "-" + wf.getWorkflowGroupName() + "-" + wf.getName());
			BridgeGateController bgc = BridgeGateController.getInstance();

			BridgegatePersister bgpersist = BridgegatePersister.getInstance();
			// The group is found by the session account's name and the workflow's own group name,
			// and supplies the workflow map for called workflows.
			WorkflowGroup wfGroup = bgc.getWfGroupByName(wfSession.getAccount().getAccountName(), wf.getWfGroup().getName());
			if( wfGroup == null) {
				wfSession.appendErrorMessage(LocalizedText.encodeKey( "ERR_LOC_COMM_BY_NM") + " " + wf.getWfGroup().getName() + " " + wf.getName(), null);
				wf.setStatus( IWorkflowStatus.STATUS_ERROR);
				return wf;

			}
			Log.info(wfSession.getWorkflow().getWfKey(), this.getClass(), "Running WF " + wfSession.getAccount().getAccountName() + "-" + wf.getWfGroup().getName() + "-" + wf.getName());
			
			wfSession.setWorkflowMap(wfGroup.getWorkFlowMap());
			wfSession.setWorkflow(wf);
			Transaction trans = wfSession.getTransaction();
			trans.setAccountName(wfSession.getAccount().getAccountName());
			wfSession.setWorkflowName(wf.getName());
			trans.setWorkflowGroupName(wf.getWfGroup().getName());
			wf.setTransactionId(trans.getTransactionId());
			wf.setWorkflowPropertiesStatus();
			try{
				BridgeGateLocalEventPublisher.getInstance().publishEvent( new WorkflowEvent(WorkflowEvent.WORKFLOW_STARTED, "Executing " + wf.getName(), new Date()), "topic/bridgegate/core/workflowstatus");
			} catch (Exception e){
				Log.debug(this.getClass(), () -> e.getMessage(), e);
			}
			wf.execute(wfSession);
			try{
				BridgeGateLocalEventPublisher.getInstance().publishEvent( new WorkflowEvent(2, "Finished Executing " + wf.getName(), new Date()), "topic/bridgegate/core/workflowstatus");
			} catch (Exception e){
				Log.debug(this.getClass(), () -> e.getMessage(), e);
			}
		
		}catch (Exception e) {
			Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "runWf - Exception" + e.getMessage(), e);
			BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - runWf - Exception", e);
			wfSession.appendStatusMessage(LocalizedText.getLocalizedString("ERR_UNABLE_TO_FIND_WF") + wf.getName(), "0");
		}catch (Throwable t) {
			Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "runWf - Throwable " + t.getMessage(), t);
			BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - runWf - Throwable Exception", t);	
		}

		return wf;
	}
	

	/**
	 * Reprocesses an incomplete called workflow using its master workflow definition.
	 * 
	 * @param wf
	 */
	public Workflow reprocessIncompleteCalledWorkflow(Workflow wf)  {
		// Reruns a stored incomplete called workflow from a fresh copy of its definition, unless
		// the controller reports its transaction still in progress. Items paused or running at an
		// outbound that uses the DataStream adapter are settled instead of rerun. It returns the
		// definition copy, or null when nothing was loaded.
		Workflow masterWf = null;
		WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
		BridgeGateController bgc = BridgeGateController.getInstance();
		try{
			boolean skipRunningIncompleteWorkflow = false;
			
			if (bgc.isTransactionInProgress(wf.getTransactionId())){
				Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), () -> "Transaction number found in the inprogress list " + wf.getTransactionId());
			} else {
				Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), () -> "Transaction number **** NOT **** found in the inprogress list " + wf.getTransactionId());
				if (wf.getWfSession().getAccount() == null || wf.getWfSession().getAccount().getAccountName() == null || wf.getWfSession().getAccount().getAccountId() ==null ){
					wf.getWfSession().setAccount(AdminPersister.getInstance().getAccountByName(wf.getAccountName()));
					if (wf.getWfSession().getAccount() == null || wf.getWfSession().getAccount().getAccountName() == null ){
						wf.getWfSession().setAccount(new Account(wf.getAccountName()));
					}
				}

				if (Log.isDebug(this.getClass())) {
					Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), "reprocessIncompleteCalledWorkflow() - workflow: " + wf.getWfKey());
				}
				// get the master workflow for the get data
				WorkflowGroup wfg = wftm.loadWf(wf.getAccountName(), wf.getWorkflowGroupName());
				if (wfg != null) {
					masterWf = wfg.getWorkflow(wf.getName());

					if (masterWf != null){

						// check for a DataStream adapter on the incomplete items
						try {
							// Decision order for a DataStream step: no archiving means Error;
							// send-each means Error; a step with no child items means Error;
							// otherwise the steps are set to Paused. For example, (true, true,
							// (false, true, false)) takes the no-links Error branch. Each branch
							// also skips the rerun.
							Tuple3<Boolean, Boolean, Tuple3<Boolean, Boolean, Boolean>> results = hasDataStreamAdapter (masterWf, wf);
							if (results.getFirst()) {
								Tuple3<Boolean, Boolean, Boolean> tests = results.getThird();
								if (!results.getSecond()) {
									// force any previously Paused steps in these items to go to Error
									skipRunningIncompleteWorkflow = true;
									setDataStreamIncompletesToError (wf, true, LocalizedText.encodeKey("_DATASTREAM_NOARCHIVE_IWF_MGR_STATUS_TO_ERROR_"), LocalizedText.encodeKey("_DATASTREAM_CW_NOARCHIVE_IWF_MGR_STATUS_TO_ERROR_"));
								} else if (tests.getFirst()) {
									// force any previously Paused steps in these items to go to Error
									skipRunningIncompleteWorkflow = true;
									setDataStreamIncompletesToError (wf, true, LocalizedText.encodeKey("_DATASTREAM_SENDEACH_IWF_MGR_STATUS_TO_ERROR_"), LocalizedText.encodeKey("_DATASTREAM_CW_SENDEACH_IWF_MGR_STATUS_TO_ERROR_"));
									// dont load the incomplete ones - this will cause an infinite loop
								} else if (tests.getSecond()) {
									// force any previously Paused steps in these items to go to Error
									skipRunningIncompleteWorkflow = true;
									setDataStreamIncompletesToError (wf, true, LocalizedText.encodeKey("_DATASTREAM_NOLINKS_IWF_MGR_STATUS_TO_ERROR_"), LocalizedText.encodeKey("_DATASTREAM_CW_NOLINKS_IWF_MGR_STATUS_TO_ERROR_"));
								} else if (results.getSecond()) {
									// set the items to Paused
									skipRunningIncompleteWorkflow = true;
									setDataStreamIncompletesToStatus (wf, true, LocalizedText.encodeKey("_DATASTREAM_ARCHIVE_IWF_MGR_STATUS_TO_PAUSE_"), null, IWorkflowStatus.STATUS_PAUSED, false);
								}							
							}
						} catch (Exception ex){
							if (Log.isDebug(this.getClass()))
								Log.debug(this.getClass(), " error determining if worfklow has DataStream Adapter. ", ex);				
						}
						
						// With the bypass flag on, the stored transaction is ended and set to
						// Error and its open items go to Error, even if a DataStream branch
						// already set a status.
						if (masterWf.isBypassIncompleteWorkflowManager) {
							if (wf != null && wf.getWfSession() != null && wf.getWfSession().getTransaction() != null) {
								try {
									wf.getWfSession().getTransaction().endTransaction();
									wf.getWfSession().getTransaction().setStatus(IWorkflowStatus.STATUS_ERROR);
									WorkFlowPersister.getInstance().saveTransactionItem(wf.getWfSession().getTransaction(), wf.getWfSession());
								} catch (Exception ex) {
									if (Log.isDebug(this.getClass()))
										Log.debug(this.getClass(), " Error setting transaction status", ex);
								}
							}
							try {
								// force any previously Paused steps in these items to go to Error
								wf.setStatusToErrorForProcessingOrQueue(LocalizedText.encodeKey("_BYPASS_INCOMPLETE_WF_MGR_STATUS_TO_ERROR_"), true);
								String wkg = (wfg == null?"":wfg.toString());
								String nm = (wf == null?"":wf.toString());
								if (Log.isDebug(this.getClass()))
									Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), "reprocessIncompleteWorkflows() - This Workflow has Bypass Incomplete Workflow Manager enabled which results in the Status of this Workflow and the Workflow Item to be set to Error. Changing status to Error for: " + wkg + " - Workflow Name: " + nm);
							} catch (Exception ex){
								if (Log.isDebug(this.getClass()))
									Log.debug(this.getClass(), " Error setting workflow status", ex);
							}
						}
						else{
							if(skipRunningIncompleteWorkflow) {
								Log.info(this.getClass(), " reprocessIncompleteCalledWorkflow() skip Running IncompleteCallWorkflow due to DataStream adapter - Workflow - " + masterWf.getName() + " TransId " + masterWf.getTransactionId());
							} else {

								// set the wf id and transaction id
								masterWf.setWorkflowId(wf.getWorkflowId());
								// The copy takes the stored ids so its saves update the existing
								// run.
								masterWf.setTransactionId(wf.getTransactionId());
								
								ArrayList itemList = masterWf.getItemList();
								Log.info(wfSession.getWorkflow().getWfKey(), this.getClass(), "reprocessIncompleteCalledWorkflow() - Workflow - " + masterWf.getName() + " TransId " + masterWf.getTransactionId());

								// set the master status to the persisted status
								setWFItemStatus(itemList, wf);	
								if (Log.isDebug(this.getClass())){
									Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), "reprocessIncompleteCalledWorkflow() - transactionId:" + wf.getWfSession().getTransaction().getTransactionId());
									Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), "reprocessIncompleteCalledWorkflow() - master workflow: " + masterWf.getWfKey());
									Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), "reprocessIncompleteCalledWorkflow() -  wf.getWfSession().getInboundDataStreamMap(): " + wf.getWfSession().getInboundDataStreamMap());
								}
								
								masterWf.setReprocessingIncomplete(true);
								// Executes in the stored run's session, not the shared one.
								masterWf.execute(wf.getWfSession());
							}
						}
					}else {
						// The workflow no longer exists in its group, so the stored run is set to
						// Error.
						wf.setStatusToErrorForProcessingOrQueue();
						try{
							String wkg = (wfg == null?"":wfg.toString());
							String nm = (wf == null?"":wf.getName());
							Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "reprocessIncompleteCalledWorkflow() - Workflow is not found on server. Changing status to Error for: " + wkg + " - Workflow Name: " + nm);
						}catch (Exception e){}
					}	
				}else{
					wf.setStatusToErrorForProcessingOrQueue();
					try{
						String wkg = (wfg == null?"":wfg.toString());
						String nm = (wf == null?"":wf.getName());
						Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "reprocessIncompleteCalledWorkflow() - Workflow is not found on server. Changing status to Error for: " + wkg + " - Workflow Name: " + nm);
					}catch (Exception e){}
				}	
			} // end duplicate check for transactionid 

		}catch (Throwable t) {
			try{
				// Any failure leaves the stored run in Error, so it is not picked up again as
				// processing or queued.
				wf.setStatusToErrorForProcessingOrQueue();
			}catch (Throwable t2){
				Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "reprocessQueuedWorkflows() - Throwable", t2);
				BridgeGateException bge = new BridgeGateException(LocalizedText.encodeKey("ERR_REPROCESSING"), t2);
			}
		}
		return masterWf;
	}
	
	/**
	 * Manual harness: loads one fixed workflow, seeds one session variable, runs it with
	 * runWf(Workflow, WFSession) and logs an archived output file when a name was found.
	 */
	public static void main(String[] args) {
		String accountName = "regtest";
		String comGroupName = "adapter_tests";
		String commName = "adaptertest";
		try {

			Workflow wf = BridgeGateController.getInstance().getWorkflowByName(accountName, comGroupName, commName);
			WFSession wfs = new WFSession();
			wfs.getTransaction().setAccountName(accountName);
			wfs.setAccount(AdminPersister.getInstance().getAccountByName(accountName));
			if (wfs.getAccount() == null || wfs.getAccount().getAccountName() == null ){
				throw new Exception("Account not found: " + wf.getAccountName());
			}

			wfs.setEncoding("utf-8");
			HashMap req = new HashMap();
			req.put("testVar","testVal");
			Iterator enumm = req.keySet().iterator();
			while (enumm.hasNext()){
				String key = (String)enumm.next();
				// Keys that name the request itself are not turned into session variables.
				if (!key.equals("type") && !key.equals("accountName") && !key.equals("comGroupName") && !key.equals("commName")){
					wfs.putSessionVar("default",key,req.get(key));
				}
			}
			HashMap h = wfs.getTmpOutboundFileNames();
			Iterator it = h.values().iterator();
			String fileName = null;
			if (it.hasNext()) {
				String key = (String)it.next();
				fileName = (String)h.get(key);
			}
			
			BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();
			bgwfapi.runWf(wf, wfs);
			if (null!=fileName) {

				try{
					String dtFmt = FileUtil.getArchiveDateString(wfs.getArchiveDate());
					String retdata = SystemManager.getFileEJB().getFile("regtest/testaug172004/" + dtFmt + "/" +fileName, 2);
					Log.debug(wf.getWfKey(),BridgeGateWFAPI.class, () -> "main - Below returndata = SystemManager.getFileEJB().getFile( accountName.toLowerCase() + \"/\" + wfGroupName.toLowerCase() + \"/\" + dtFmt + \"/\" +fileName, IFile.BRIDGEGATE_DATA_PREFIX);");
					Log.debug(wf.getWfKey(),BridgeGateWFAPI.class, () -> retdata);
				}catch(Exception e){
					BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - runWf - Exception", e);
				}
			}
			else
				Log.info(wf.getWfKey(),BridgeGateWFAPI.class, "No outbound data was produced.");
		}catch (Exception ex){
			BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - runWf - Exception", ex);
		} catch(Throwable t) {
			BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - runWf - Throwable Exception", t);
		}
	}
	
	/**
	 * Returns a Tuple for the last processing SendData item having a DataStream adapter.
	 * 1st is Datastream
	 * 2nd is Archiving
	 * 3rd Tuple has 1st the Send Each flag, 2nd whether the SendData has no child items, and 3rd is always false
	 * @param masterWf
	 * @param wf
	 * @return the tuple of flags
	 */
	public static Tuple3<Boolean, Boolean, Tuple3<Boolean, Boolean, Boolean>> hasDataStreamAdapter (Workflow masterWf, Workflow wf) { 
		// Starts as all-false, which callers read as "no DataStream step". Only items still in
		// Processing are examined, and for each SendData whose defined outbound uses the "Data
		// Stream" adapter the tuple is rebuilt, so the last match wins. For example,
		// SEND_EACH_RELATION "true", an empty item list and archiving on give (true, true, (true,
		// true, false)).
		Tuple3<Boolean, Boolean, Tuple3<Boolean, Boolean, Boolean>> retVal = new Tuple3<>(false, false, new Tuple3<>(false, false, false));
		
		try {
			// get items still in processing
			ArrayList<IWorkflowItem> processingWorkflowList = wf.getWfItemsByStatus(IWorkflowStatus.STATUS_PROCESSING, wf.getItemList()); 
			if (processingWorkflowList != null && processingWorkflowList.size() > 0) {
				for (IWorkflowItem wfItem : processingWorkflowList) {
					if (wfItem != null  && wfItem instanceof SendData 
							&& masterWf.getWfItemById(wfItem.getId()) != null
							&& ((SendData) masterWf.getWfItemById(wfItem.getId())).getOutboundTemplate() != null 
							&& ((SendData) masterWf.getWfItemById(wfItem.getId())).getOutboundTemplate().getAdapterOrNull(wfItem.getWfSession(), wfItem.getId())  != null 
							&& "Data Stream".equals( 
									((SendData) masterWf.getWfItemById(wfItem.getId())).getOutboundTemplate().getAdapter(wfItem.getWfSession(),wfItem.getId()).getAdapterType())) {
					
						OutboundTemplate outTemplate = ((SendData) masterWf.getWfItemById(wfItem.getId())).getOutboundTemplate();

						// The output template is parsed so the header can be set on the outbound
						// template before its adapter attributes are read.
						OutputTemplateXMLParser obfp = OutputTemplateFactory.get(wfItem.getId(), outTemplate, wfItem.getWfSession().getStatusContainer(wfItem.getId()), wfItem.getWfSession());
						outTemplate.setTemplateHeader(obfp.getTemplateHeader());
						// Send-each counts only when the attribute is present and equals "TRUE"
						// ignoring case.
						String sendEach = (String)outTemplate.getAdapterAttributeMap().get("SEND_EACH_RELATION");
						retVal = new Tuple3<>(true, masterWf.archiveTransactionData(), new Tuple3<>(sendEach != null && "TRUE".equalsIgnoreCase(sendEach), (((SendData) wfItem).getItemList() == null || ((SendData) wfItem).getItemList().isEmpty()), false));
					}
				}
			}
		} catch (Exception ex){
			if (Log.isDebug(BridgeGateWFAPI.class))
				Log.debug(BridgeGateWFAPI.class, " hasDataStreamAdapter()  error getting processingWorkflowList. ", ex);				
		}
		return retVal;
	}	
	
 	/**
	 * Sets the workflow and its linked workflows to Error with the default DataStream messages.
	 */
	public static void setDataStreamIncompletesToError(Workflow wf) {
		// now persist the Error Statuses
		setDataStreamIncompletesToError(wf, true, LocalizedText.encodeKey("_DATASTREAM_INCOMPLETE_WF_MGR_STATUS_TO_ERROR_"), LocalizedText.encodeKey("_DATASTREAM_CW_INCOMPLETE_WF_MGR_STATUS_TO_ERROR_"));	
	}
	
	/**
	 * Sets a workflow to Error and spreads the Error to linked runs that are still processing or
	 * queued. Called workflows found through SUBWORKFLOW links get message, and runs found through
	 * PARENT links get message2. Each link is handled in its own try, so one failure does not stop
	 * the rest.
	 */
	public static void setDataStreamIncompletesToError(Workflow wf, boolean persistNow, String message, String message2) {
		
		// now persist the Error Statuses
		try{
			setWorkflowToError(wf, message);
			if (Log.isDebug(BridgeGateWFAPI.class))
				Log.debug(wf.getWfKey(), BridgeGateWFAPI.class, "setDataStreamIncompletesToError()1 - This Workflow's Incomplete Item has a Data Stream Adapter so forcing the Status of this Workflow and the Workflow Item to be set to Error. Changing status to Error for:  Workflow Name: " + wf.getWfKey());
		}catch (Exception ex){
			if (Log.isDebug(BridgeGateWFAPI.class))
				Log.debug(BridgeGateWFAPI.class, " Error setting workflow status", ex);
		}
		
		try{
		// also check for any kids kicked off and stop them too
			if (wf != null){
				WorkFlowPersister wfp = WorkFlowPersister.getInstance();
				// Links are looked up with this workflow's transaction id as root, and each target
				// run is loaded by the link's root transaction id.
				List<TransactionLink> transactionLinks = BridgegatePersister.getInstance().getTransactionLinksByRoot(wf.getTransactionId());
				if (transactionLinks != null ){
					// this catches cases where a call workflow has been kicked off from a workflow
					// with a DataStream Send Data Item
					for (TransactionLink tl : transactionLinks){
						try{
							if (tl != null && TransactionLink.SUBWORKFLOW.equals(tl.getType())){
								Workflow originalWf = wfp.getWorkFlow(tl.getTransactionRootId());
								if (originalWf != null && ( IWorkflowStatus.STATUS_PROCESSING.equals(originalWf.getStatus()) || IWorkflowStatus.STATUS_QUEUED.equals(originalWf.getStatus())) ){
							           // force any previously Paused steps in these items to go to Error
									setWorkflowToError(originalWf, message);
									if (Log.isDebug(BridgeGateWFAPI.class))
										Log.debug(wf.getWfKey(), BridgeGateWFAPI.class, "setDataStreamIncompletesToError()2 - This Workflow's Incomplete Item was a CallWorkflow from an Item having a Data Stream Adapter so forcing the Status of this Workflow and the Workflow Item to be set to Error. Changing status to Error for:  Workflow Name: " + wf.getWfKey());
								}
							}	
						}catch (Exception ex){
							if (Log.isDebug(BridgeGateWFAPI.class))
								Log.debug(BridgeGateWFAPI.class, " Error setting workflow status", ex);
						}
					}	
				}
				// This second lookup finds links in which this transaction is the linked one.
				transactionLinks = BridgegatePersister.getInstance().getTransactionLinksByLinkedTransID(wf.getTransactionId());
				if (transactionLinks != null ){
					for (TransactionLink tl : transactionLinks){
						try{
							if (tl != null && TransactionLink.PARENT.equals(tl.getType())){
								Workflow originalWf = wfp.getWorkFlow(tl.getTransactionRootId());
								if (originalWf != null && ( IWorkflowStatus.STATUS_PROCESSING.equals(originalWf.getStatus()) || IWorkflowStatus.STATUS_QUEUED.equals(originalWf.getStatus()) )){
									// force any previously Paused steps in these items to go to Error
									setWorkflowToError(originalWf, message2);
									if (Log.isDebug(BridgeGateWFAPI.class))
										Log.debug(wf.getWfKey(), BridgeGateWFAPI.class, "setDataStreamIncompletesToError()3 - This Workflow's Incomplete Item was a CallWorkflow from an Item having a Data Stream Adapter so forcing the Status of this Workflow and the Workflow Item to be set to Error. Changing status to Error for:  Workflow Name: " + wf.getWfKey());
								}
							}	
						}catch (Exception ex){
							if (Log.isDebug(BridgeGateWFAPI.class))
								Log.debug(BridgeGateWFAPI.class, " Error setting workflow status", ex);
						}
					}	
				}	
			}
		}catch (Exception ex){
			if (Log.isDebug(BridgeGateWFAPI.class))
				Log.debug(BridgeGateWFAPI.class, " Error setting workflow status", ex);		
		}
		
	}
	
	public static void setWorkflowToError(Workflow wf, String aStatusMessage) {
		setWorkflowToError(wf, aStatusMessage, true);
	}
	
	/**
	 * Ends the workflow's transaction as Error and saves it when persistNow is set, then sets the
	 * open items to Error with the message. The session's logger thread is closed afterwards, even
	 * if setting the items failed.
	 */
	public static void setWorkflowToError(Workflow wf, String aStatusMessage, boolean persistNow) {
		if (wf != null) {

			if (wf.getWfSession() != null && wf.getWfSession().getTransaction() != null) {
				try {
					wf.getWfSession().getTransaction().endTransaction();
					wf.getWfSession().getTransaction().setStatus(IWorkflowStatus.STATUS_ERROR);
					if (persistNow) {
						WorkFlowPersister.getInstance().saveTransactionItem(wf.getWfSession().getTransaction(), wf.getWfSession());
					}
				} catch (Exception ex) {
					if (Log.isDebug(BridgeGateWFAPI.class))
						Log.debug(BridgeGateWFAPI.class, " Error setting transaction status", ex);
				}
			}
			try {
				// force any previously Paused steps in these items to go to Error
				wf.setStatusToErrorForProcessingOrQueue(aStatusMessage, true, persistNow);

			} catch (Exception ex) {
				if (Log.isDebug(BridgeGateWFAPI.class))
					Log.debug(BridgeGateWFAPI.class, " Error setting workflow status", ex);
				
			}finally {
				if (wf != null && wf.getWfSession() != null) {
					wf.getWfSession().closeLoggerThread();
				}
			}
		}
	}
	

	
	/**
	 * Same spread as setDataStreamIncompletesToError but with a caller-chosen status. With
	 * includePaused, paused linked runs also change. The workflow itself and every linked run are
	 * saved at once, whatever persistNow says.
	 */
	public static void setDataStreamIncompletesToStatus(Workflow wf, boolean persistNow, String message, String message2, String status, boolean includePaused) {
		
		
		try{
			setWorkflowToStatus(wf, message, true, status);
			
			if (Log.isDebug(BridgeGateWFAPI.class))
				Log.debug(wf.getWfKey(), BridgeGateWFAPI.class, "setDataStreamIncompletesToStatus()1 - This Workflow's Incomplete Item has a Data Stream Adapter so forcing the Status of this Workflow and the Workflow Item to be set to Error. Changing status to Error for:  Workflow Name: " + wf.getWfKey());
		}catch (Exception ex){
			Log.debug(BridgeGateWFAPI.class, () -> " Error setting workflow status", ex);
		}
		
		try{
		// also check for any kids kicked off and set them too
			if (wf != null){
				WorkFlowPersister wfp = WorkFlowPersister.getInstance();
				List<TransactionLink> transactionLinks = BridgegatePersister.getInstance().getTransactionLinksByRoot(wf.getTransactionId());
					// A failure inside this loop ends the whole spread through the outer catch,
					// unlike the Error version, which guards each link.
					for (TransactionLink tl : transactionLinks){
							if (tl != null && TransactionLink.SUBWORKFLOW.equals(tl.getType())){
								Workflow originalWf = wfp.getWorkFlow(tl.getTransactionRootId());
								if (originalWf != null && ( IWorkflowStatus.STATUS_PROCESSING.equals(originalWf.getStatus()) 
										|| IWorkflowStatus.STATUS_QUEUED.equals(originalWf.getStatus())
										|| (includePaused && IWorkflowStatus.STATUS_PAUSED.equals(originalWf.getStatus())) )  ) {
									setWorkflowToStatus(originalWf, message, true, status );
									
									if (Log.isDebug(BridgeGateWFAPI.class))
										Log.debug(wf.getWfKey(), BridgeGateWFAPI.class, "setDataStreamIncompletesToStatus()2 - This Workflow's Incomplete Item was a CallWorkflow from an Item having a Data Stream Adapter so forcing the Status of this Workflow and the Workflow Item to be set to Error. Changing status to Error for:  Workflow Name: " + wf.getWfKey());
								}
							}	
					}	
				transactionLinks = BridgegatePersister.getInstance().getTransactionLinksByLinkedTransID(wf.getTransactionId());
					for (TransactionLink tl : transactionLinks){
							if (tl != null && TransactionLink.PARENT.equals(tl.getType())){
								Workflow originalWf = wfp.getWorkFlow(tl.getTransactionRootId());
								if ( originalWf != null
										&& ( IWorkflowStatus.STATUS_PROCESSING.equals(originalWf.getStatus()) 
									 	|| IWorkflowStatus.STATUS_QUEUED.equals(originalWf.getStatus())
									 	|| (includePaused && IWorkflowStatus.STATUS_PAUSED.equals(originalWf.getStatus()))  ) ) {
									setWorkflowToStatus(originalWf, message2, true, status );
									if (Log.isDebug(BridgeGateWFAPI.class))
										Log.debug(wf.getWfKey(), BridgeGateWFAPI.class, "setDataStreamIncompletesToStatus()3 - This Workflow's Incomplete Item was a CallWorkflow from an Item having a Data Stream Adapter so forcing the Status of this Workflow and the Workflow Item to be set to Error. Changing status to Error for:  Workflow Name: " + wf.getWfKey());
								}
							}	
					}	
			}
		}catch (Exception ex){
			Log.debug(BridgeGateWFAPI.class,() -> " Error setting workflow status", ex);
		}
		
	}
	
	/**
	 * Ends the transaction with the given status and saves it when persistNow is set, then sets
	 * items that are processing or queued to that status. The session's logger thread is closed
	 * afterwards.
	 */
	public static void setWorkflowToStatus(Workflow wf, String aStatusMessage, boolean persistNow, String status) {
		if (wf != null) {

			if (wf.getWfSession() != null && wf.getWfSession().getTransaction() != null) {
				try {
					wf.getWfSession().getTransaction().endTransaction();
					wf.getWfSession().getTransaction().setStatus(status);
					if (persistNow) {
						WorkFlowPersister.getInstance().saveTransactionItem(wf.getWfSession().getTransaction(), wf.getWfSession());
					}
				} catch (Exception ex) {
					Log.debug(BridgeGateWFAPI.class, () -> " Error setting transaction status", ex);
				}
			}
			try {
				// set the processing or queued items to the given status
				wf.setStatusForProcessingOrQueue(status, true, persistNow);

			} catch (Exception ex) {
				Log.debug(BridgeGateWFAPI.class, () -> " Error setting workflow status", ex);
				
			}finally {
				if (wf != null && wf.getWfSession() != null) {
					wf.getWfSession().closeLoggerThread();
				}
			}
		}
	}
	
	/**
	 * Asks the first GetData's adapter of the named workflow to delete the listed files and
	 * returns the adapter's answer. A missing group, workflow or GetData returns an empty string
	 * and leaves a status message on the session.
	 */
	public  String deleteProcExecFile(String accountName, String wfGroupName, String wfName, String files, WFSession wfSess) {
		String file = new String();
		Workflow wf = null;
		try {
			Log.info(wfSession.getWorkflow().getWfKey(), this.getClass(), "Getting FileList for WF " + accountName + "-" + wfGroupName + "-" + wfName);
			BridgeGateController bgc = BridgeGateController.getInstance();

			WorkflowGroup wfGroup = bgc.getWfGroupByName(accountName, wfGroupName);
			if (wfSess != null) {
				wfSession = wfSess;
			}
			if (wfSession == null) {
				wfSession = new WFSession();
			}
			if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null){
				wfSession.setAccount(AdminPersister.getInstance().getAccountByName(accountName));
				if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null ){
					wfSession.setAccount(new Account(accountName));
				}
			}
			if (wfGroup == null) {
				wfSession.appendStatusMessage( LocalizedText.encodeKey( "ERR_LOC_COMM_BY_NM") + " " + wfGroup + " " + wfName, "0");
				return file;
			}
			wf = wfGroup.getWorkflowByName(wfName);
			if (wf != null) {
				wfSession.setWorkflowMap(wfGroup.getWorkFlowMap());
				wfSession.setWorkflow(wf);
				wf.setLoggingLevel(Workflow.LOG_NONE);
				
				Transaction trans = wfSession.getTransaction();
				trans.setAccountName(wfGroup.getAccountName());
				wfSession.setWorkflowName(wf.getName());
				trans.setWorkflowGroupName(wfGroup.getName());
				
				GetData gd = wf.getFirstGetData();
				if( gd == null)
					wfSession.appendStatusMessage( LocalizedText.encodeKey( "ERR_UNABLE_FIND_GETDATA") + " " + wfGroup + " " + wfName, "0");
				else {
					IAdapter iapter = gd.getAdapter(wfSession);
					gd.setWfSession(wfSession);
					iapter.setSession(wfSession);
					// The files string is passed to the adapter unchanged; its format is whatever
					// deleteFromAdapter expects.
					file =  iapter.deleteFromAdapter(files);
				}
			}
			else {
				wfSession.appendStatusMessage( LocalizedText.encodeKey( "ERR_LOC_COMM_BY_NM") + " " + wfGroup + " " + wfName, "0");
			}

			
		}catch (Exception e) {
			Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "getFileListing - Exception " + e.getMessage());
			BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - getFileListing - Exception " + e.getMessage(), e);
			wfSession.appendStatusMessage( LocalizedText.encodeKey( "ERR_LOC_COMM_BY_NM") + " " + wfName, "0");
		}catch (Throwable t) {
			Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "runWf - Throwable " + t.getMessage());
			BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - getFileListing - Throwable Exception", t);
		}

		return file;

		
	}
	
	/**
	 * Returns one file's content as read by the first GetData's adapter, found by name and path.
	 * Lookup failures give an empty string and a status message on the session.
	 */
	public String getProcExecFile(String accountName, String wfGroupName, String wfName, String fileName, String filePath, WFSession wfSess) {
		String file = new String();
		Workflow wf = null;
		try {
			Log.info(wfSession.getWorkflow().getWfKey(), this.getClass(), "Getting FileList for WF " + accountName + "-" + wfGroupName + "-" + wfName);
			BridgeGateController bgc = BridgeGateController.getInstance();

			WorkflowGroup wfGroup = bgc.getWfGroupByName(accountName, wfGroupName);
			if (wfSess != null) {
				wfSession = wfSess;
			}
			if (wfSession == null) {
				wfSession = new WFSession();
			}
			if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null){
				wfSession.setAccount(AdminPersister.getInstance().getAccountByName(accountName));
				if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null ){
					wfSession.setAccount(new Account(accountName));
				}
			}
			if (wfGroup == null) {
				wfSession.appendStatusMessage( LocalizedText.encodeKey( "ERR_LOC_COMM_BY_NM") + " " + wfGroup + " " + wfName, "0");
				return file;
			}
			wf = wfGroup.getWorkflowByName(wfName);
			if (wf != null) {
				wfSession.setWorkflowMap(wfGroup.getWorkFlowMap());
				wfSession.setWorkflow(wf);
				wf.setLoggingLevel(Workflow.LOG_NONE);
				
				Transaction trans = wfSession.getTransaction();
				trans.setAccountName(wfGroup.getAccountName());
				wfSession.setWorkflowName(wf.getName());
				trans.setWorkflowGroupName(wfGroup.getName());
				
				GetData gd = wf.getFirstGetData();
				if( gd == null)
					wfSession.appendStatusMessage( LocalizedText.encodeKey( "ERR_UNABLE_FIND_GETDATA") + " " + wfGroup + " " + wfName, "0");
				else {
					IAdapter iapter = gd.getAdapter(wfSession);
					gd.setWfSession(wfSession);
					iapter.setSession(wfSession);
					// Read through peekFromAdapter; the GetData itself is not run.
					file =  iapter.peekFromAdapter( fileName, filePath);
				}
			}
			else {
				wfSession.appendStatusMessage( LocalizedText.encodeKey( "ERR_LOC_COMM_BY_NM") + " " + wfGroup + " " + wfName, "0");
			}

			
		}catch (Exception e) {
			Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "getFileListing - Exception " + e.getMessage());
			BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - getFileListing - Exception " + e.getMessage(), e);
			wfSession.appendStatusMessage( LocalizedText.encodeKey( "ERR_LOC_COMM_BY_NM") + " " + wfName, "0");
		}catch (Throwable t) {
			Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(), "runWf - Throwable " + t.getMessage());
			BridgeGateException bge = new BridgeGateException("BridgeGateWFAPI - getFileListing - Throwable Exception", t);
		}

		return file;

		
	}

	/**
	 * When a reprocessed run was started by a parent workflow, copies into the new session the
	 * values of global variables that the parent set. Only variables with no variable list in the
	 * original's definition are considered, and only when the parent's definition has a global
	 * variable of the same name. A value is added only if the session holds none under that name.
	 */
	@SuppressWarnings("unchecked")
	private void handleParentGlobalSessionVar(Workflow originalWf, WFSession wfSess, Workflow reprocessWf) {
		if (originalWf.getWfSession() != null){
			try{
				//check if original workflow has a parent with a global variable and corresponding 
				//  variable item with no variable list
				Workflow parentWf = null;
				if(originalWf.getWfSession().getTransaction() != null) {
					try{
						ArrayList<TransactionLink> parentWorkflowList = originalWf.getWfSession().getTransaction().getTransactionLinksByType(TransactionLink.PARENT);
						if (parentWorkflowList != null && parentWorkflowList.size() >0){
							// With several PARENT links, the parent loaded from the last one is
							// used.
							for (TransactionLink tl : parentWorkflowList){
								parentWf = WorkFlowPersister.getInstance().getWorkFlow(tl.getTransactionLinkId());
								if(parentWf != null){
									parentWf = WorkFlowPersister.getInstance().getWorkFlow(parentWf.getTransactionId(), -1, false);
								}
							} 
						}
					} catch (Exception ex){
						if (Log.isDebug(this.getClass())){
							Log.debug(this.getClass(), " handleParentGlobalSessionVar() error getting parentWorkflowList. ", ex);	
						}
					}
				}
				if (parentWf != null) {
					WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
					Workflow origMasterWf = wftm.loadWfFromWfGroup(originalWf.getAccountName(), originalWf.getWorkflowGroupName(), originalWf.getName());
					Workflow parentMasterWf = wftm.loadWfFromWfGroup(parentWf.getAccountName(), parentWf.getWorkflowGroupName(), parentWf.getName());
					List<IWorkflowItem> parentVars = parentWf.getWfItemsByAction("VARIABLE_ITEM", parentWf.getItemList());
					
					List<IWorkflowItem> vars = originalWf.getWfItemsByAction("VARIABLE_ITEM", originalWf.getItemList());
					if (vars != null && !vars.isEmpty()){
						for (IWorkflowItem wfitem : vars){
							try{
								if (wfitem.getAction().equals("VARIABLE_ITEM")){
									VariableItem vi = (VariableItem)wfitem;
									//check now if indeed a global var
									if (isGlobalVarNoVarList(origMasterWf, vi, true)){
										for (IWorkflowItem pwfitem : parentVars){
											try{
												if (wfitem.getAction().equals("VARIABLE_ITEM")){
													VariableItem pvi = (VariableItem)pwfitem;

													if (isGlobalVarNoVarList(parentMasterWf, pvi, false) && pvi.getName().equals(vi.getName())){
														// take the original value out of the brackets of the status message
														IWorkflowItem newWFItem = reprocessWf.getWfItemById(vi.getId());
														if (newWFItem.getAction().equals("VARIABLE_ITEM")){
															String origVarVal=null;
															if (vi.getStatusContainer() != null && vi.getStatusContainer().getStatusMessages() != null && !vi.getStatusContainer().getStatusMessages().isEmpty()){
																String statusMessage=null;
																// The value is taken from the first status message
																// containing "_VALUE_".
																Optional<String> result = vi.getStatusContainer().getStatusMessages().stream().parallel().filter(str -> str.contains("_VALUE_")).findFirst();
																if (result.isPresent() &&  !result.isEmpty()){
																	statusMessage = result.get();
																}
																
																if (statusMessage != null && statusMessage.contains("[")){
																	// The value lies between the first '[' and the next
																	// ']'. "set [abc]" gives "abc"; "set [abc" keeps
																	// "abc" when no closing bracket ends the text.
																	String subStr = statusMessage.substring(statusMessage.indexOf("[")+1); 
																	if (subStr.endsWith("]")){
																		origVarVal = subStr.substring(0,subStr.indexOf("]"));
																	} else {
																		origVarVal = subStr;
																	}
																}
															}
															if (origVarVal != null){
																
																// The recovered value is wrapped in a Variable with
																// action SET, the form the session's workflow
																// variable map holds.
																VariableItem newVI = (VariableItem)newWFItem;
																Variable fakeVar = new Variable();
																fakeVar.setName(newVI.getName());
																fakeVar.set(origVarVal);
																fakeVar.setAction("SET");
																// putIfAbsent keeps any value the session already
																// holds for that name.
																wfSess.getWorkflowVariableMap().putIfAbsent(newVI.getName(), fakeVar);
															}
														}
													}
												}
											} catch (Exception ex){
												if (Log.isDebug(this.getClass())){
													Log.debug(this.getClass(), " handleParentGlobalSessionVar() error getting parent VariableItem. ", ex);	
												}
											}
										} 
									}
								}
							} catch (Exception ex){
								if (Log.isDebug(this.getClass())){
									Log.debug(this.getClass(), " handleParentGlobalSessionVar() error getting VariableItem. ", ex);	
								}
							}
						}
					}
				}
			} catch (Exception ex){
				if (Log.isDebug(this.getClass())){
					Log.debug(this.getClass(), " error getting parentWorkflowList. ", ex);	
				}
			}
		}
	}
	
	/**
	 * Looks the item up by id in the given workflow's definition, not in the stored run, and
	 * returns true when that definition marks it global. With checkNoVarList, its variable list
	 * must also be null or empty. A missing item, a non-variable item or an exception gives false.
	 */
	private boolean isGlobalVarNoVarList(Workflow wf, VariableItem vi, boolean checkNoVarList){
		boolean retval = false;
		try{
			IWorkflowItem wfItem = wf.getWfItemById(vi.getId());
			if (wfItem != null && wfItem.getAction().equals("VARIABLE_ITEM")){
				VariableItem wfItemVi = (VariableItem)wfItem;
				if (wfItemVi.isGlobal() && (!checkNoVarList || (checkNoVarList && (wfItemVi.getVariableList() == null || wfItemVi.getVariableList().isEmpty())) ) ){
					retval = true;
				} 
			}

		} catch (Exception ex){
			ex.printStackTrace();
		}	
		return retval;

	} 
	
}
