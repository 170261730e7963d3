/*
 * Reprocesses one stored workflow transaction as a queued job. execute loads the workflow by
 * transaction id and hands it to _reprocessWorkflow, which checks whether the first GetData item
 * may be rerun, picks its input file, asks the workflow engine to reprocess that file and records
 * a user event describing the outcome. Progress for the request named by reprocessRequestKey is
 * reported to ReprocessManager through its processing, completed and skipped counters. The user,
 * account and key must be set before execute runs, and the session the engine returns is kept in
 * wfSession.
 */
package com.norsalor.bridgegate.services;

import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.accountMgt.UserEvent;
import com.norsalor.bridgegate.db.UserEventPersister;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.ejb.workflow.IBridgeGateWorkFlow;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.log.Log;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.context.i18n.LocaleContextHolder;

public class ReprocessWorker implements IWorker {
	private String accountId = null;
	private String txnId = null;
	private User user = null;
	/**
	 * Holds the session returned by the engine's reprocessFile; it stays null unless a reprocess
	 * returns one.
	 */
	private WFSession wfSession = null;
	/**
	 * Key under which ReprocessManager counts this worker as processing, completed or skipped.
	 */
	private String reprocessRequestKey = "";

	public ReprocessWorker(String _accountId, User _user, String _txnId, String _reprocessRequestKey) {
		accountId = _accountId;
		reprocessRequestKey = _reprocessRequestKey;
		txnId = _txnId;
		user = _user;
	}

	/**
	 * Does nothing when txnId is null. If loading the workflow throws, no user event is written.
	 * If reprocessing throws, the finally block of _reprocessWorkflow has already logged one.
	 * Either failure is only logged at debug level and never rethrown.
	 */
	public void execute() {
		if (txnId != null) {
			String[] results = null;
			try {
				Workflow wf = WorkFlowPersister.getInstance().getWorkFlow(txnId);
				results = _reprocessWorkflow(wf, txnId);
			} catch (Exception e) {
				Log.debug(getClass(), () -> " ReprocessWorker execute() 1 error while processing Transaction with Id=" + txnId, e);
			}
		}
	}
	
	
	public String getAccountId() {
		return accountId;
	}

	public String getReprocessRequestKey() {
		return reprocessRequestKey;
	}

	public String getTxnId() {
		return txnId;
	}

	public User getUser() {
		return user;
	}

	/**
	 * A missing user yields an empty id or the name UNKNOWN, the same fallback name logUserEvent
	 * puts in its message.
	 */
	public String getUserId() {
		return (user != null ? user.getId() : "");
	}

	public String getUserName() {
		return (user != null ? user.getUserName() : "UNKNOWN");
	}
	
	private WFSession getWfSession() {
		return wfSession;
	}
	
	/**
	 * Picks a localized template by type and fills its placeholders in this order: the user name,
	 * then the file name (reprocessed only), then the transaction id (UNKNOWN when null or empty),
	 * then the status found before reprocessing (skipped-status only). The default template serves
	 * reprocessed and any type not matched below. Failures are printed and swallowed, so they do
	 * not escape into the caller's finally block.
	 */
	private void logUserEvent(String inFileName, String transId, String type, String transStatus, String initStatus) {
		// Log the user event
		try {
			UserEvent userEvent = new UserEvent();
			userEvent.setAccountId(this.getAccountId());
			userEvent.setUserId(this.getUser().getId());
			userEvent.setType("TRANSACTION_UPDATE_HISTORY_");
			
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("REPROCESSED_LOGGED", LocaleContextHolder.getLocale()));
			if ("wf-not-found".equalsIgnoreCase(type)) {
				dt = new DynamicText(LocalizedText.getLocalizedString("REPROCESS_SKIPPED_WF", LocaleContextHolder.getLocale()));
			} else if ("no-first-getdata".equalsIgnoreCase(type)) {
				dt = new DynamicText(LocalizedText.getLocalizedString("REPROCESS_SKIPPED_WFITEM", LocaleContextHolder.getLocale()));
			} else if ("archive-off".equalsIgnoreCase(type)) {
				dt = new DynamicText(LocalizedText.getLocalizedString("REPROCESS_SKIPPED_ARCHIVE", LocaleContextHolder.getLocale()));
			} else if ("skipped-status".equalsIgnoreCase(type)) {
				dt = new DynamicText(LocalizedText.getLocalizedString("REPROCESS_SKIPPED_STATUS", LocaleContextHolder.getLocale()));
			} else if ("skipped-no-infile".equalsIgnoreCase(type)) {
				dt = new DynamicText(LocalizedText.getLocalizedString("REPROCESS_SKIPPED_INFILE", LocaleContextHolder.getLocale()));
			}
			dt.setNextPlaceHolder(this.getUser() != null ? this.getUser().getUserName(): "UNKNOWN");	
			if ("reprocessed".equalsIgnoreCase(type)) {
				dt.setNextPlaceHolder(inFileName);
			}
			dt.setNextPlaceHolder((transId != null && ! transId.isEmpty() ? transId:"UNKNOWN"));
			if ("skipped-status".equalsIgnoreCase(type)) {
				dt.setNextPlaceHolder(initStatus);
			}
			String description = dt.getText();
			// The engine status is appended only when one was obtained: a status s adds "
			// status=s", while the default did not execute adds nothing.
			if (transStatus != null && !"did not execute".equalsIgnoreCase(transStatus)) {
				description += " status="+transStatus;
			}
			userEvent.setDescription(description);
			UserEventPersister.getInstance().logEvent(userEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Returns {status, newTransactionId}. Both keep their defaults, did not execute and an empty
	 * string, unless the engine returns a session. skipped starts true and is cleared only once a
	 * file name is found, so every earlier exit counts as skipped.
	 */
	private String[] _reprocessWorkflow(Workflow wf, String transId) throws Exception {
		String status = "did not execute";
		String newTransactionId = "";
		boolean allowReproc = true;
		String allowReprocStatus = "";
		String inFileName = "";
		Transaction trans = null;
		WorkflowItem wfItem = null;
		boolean skipped = true;
		
		try {
			if (wf != null) {
				IBridgeGateWorkFlow bridgegateWorkFlow = null;
				wfItem = wf.getFirstGetData();
				WFSession sess = null;
				
				if (wfItem != null) {
					try {
						// If archiving is on but the item's encoded status messages contain the
						// BG_NO_ARCHIVE key, archiving is switched off on the item. The
						// eligibility check below and the log type chosen in the finally block
						// then both see it as off. A failure here is only logged, and the item
						// keeps its flag.
						if (wfItem.archiveTransactionData() && wfItem.getStatusContainer() != null &&
								wfItem.getStatusContainer().getStatusMessagesEncodedIterable() != null &&
								wfItem.getStatusContainer().getStatusMessagesEncodedIterable().toString().
								contains(LocalizedText.encodeKey("BG_NO_ARCHIVE"))) {
							wfItem.setArchiveTransactionData(false);
						}
					} catch (Exception ex) {
						Log.debug(getClass()," _reprocessWorkflow() error: ", ex);
					}

					// Eligibility is judged only when the item has a session with a transaction.
					// Without one, allowReproc stays true and allowReprocStatus stays empty.
					// Queued, error-in-progress and processing transactions are refused, as is any
					// item whose archiving is off.
					if (wfItem.getWfSession() != null && wfItem.getWfSession().getTransaction() != null) {
						allowReprocStatus = wfItem.getWfSession().getTransaction().getStatus();
						if (IWorkflowStatus.STATUS_QUEUED.equals(allowReprocStatus)) {
							allowReproc = false;
						} else if (IWorkflowStatus.STATUS_ERROR_INPROGRESS.equals(allowReprocStatus)) {
							allowReproc = false;
						} else if (IWorkflowStatus.STATUS_PROCESSING.equals(allowReprocStatus)) {
							allowReproc = false;
						} else if (! wfItem.archiveTransactionData()) {
							allowReproc = false;
						}
					}

					if (allowReproc) {
						try{
							// With one file, that entry is used after URL decoding. With several,
							// the loop stops at the first decoded entry containing INBOUND.DAT; if
							// none does, inFileName keeps the last entry that decoded. If decoding
							// fails for a single entry, inFileName stays empty, and the item is
							// then treated as skipped.
							if(wfItem != null && wfItem.getFileList() != null && !wfItem.getFileList().isEmpty() ){
								if(wfItem.getFileList().size() != 1){
									for(Object obj : wfItem.getFileList()){
										try{
											inFileName = URLDecoder.decode(String.valueOf(obj), "UTF-8");
											if(inFileName != null  && inFileName.contains("INBOUND.DAT")){
												break;
											}							
										}catch (Exception e) {
											Log.warn(getClass()," reprocessWorkflow() error calling SystemManager.getBridgeGateWorkFlow()" + e.getMessage());
										}
									}

									if(inFileName == null){
										inFileName = URLDecoder.decode(wfItem.getFileList().get(0),"UTF-8");
									}
								}else{
									inFileName = URLDecoder.decode(wfItem.getFileList().get(0),"UTF-8");
								}
							}
						} catch (Exception ex) {
							Log.debug(getClass(), () -> " reprocessWorkflow() error: ", ex);				
						}

						// Reprocessing starts only with a non-empty file name. skipped is cleared
						// before incrementProcessing, so any failure after this point is counted
						// as completed rather than skipped.
						if (inFileName != null && ! inFileName.isEmpty()) {
							try {
								skipped = false;
								ReprocessManager.getInstance().incrementProcessing(this.reprocessRequestKey);
								try {
									try {
										trans = wfItem.getWfSession().getTransaction();
										if (trans != null) {
											// The pattern gives a 12-hour time followed by AM or
											// PM. The appended message names the user and the file
											// being reprocessed.
											SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
											String dtStr= formatter.format(new Date()).toString();
											String comment = dtStr+" "+this.user.getUserName()+"->"+ LocalizedText.getLocalizedString("_FRG_HAS_INITIATED_REPROCESSING_OF_", LocaleContextHolder.getLocale())+ inFileName;
											trans.appendStatusMessage(comment);
										}
									} catch (Exception e) {
										Log.warn(getClass()," reprocessWorkflow() error getting Transaction and updating status." + e.getMessage());
									}
								
								} catch (Exception e) {
									Log.warn(getClass()," reprocessWorkflow() error" + e.getMessage());
								}
			
								try {
									bridgegateWorkFlow = SystemManager.getBridgeGateWorkFlow();
								} catch (Exception e) {
									Log.warn(getClass()," reprocessWorkflow() error calling SystemManager.getBridgeGateWorkFlow()" + e.getMessage());
								}
			
								// The transaction is saved with its new status message before the
								// engine call, so the message is stored even if reprocessFile
								// later fails or returns null.
								try {
									if (trans != null) {
										WorkFlowPersister.getInstance().updateTransaction(trans);
									}
								} catch (Exception e) {
									Log.warn(getClass()," reprocessWorkflow() error calling updateTransaction()" + e.getMessage());
								}
	
								// Without an engine handle nothing is reprocessed and status stays
								// did not execute. The worker is still counted completed, and the
								// log type stays reprocessed.
								if (bridgegateWorkFlow != null) {
									try {							
										// *** CALL THE ENGINE METHOD TO REPROCESS THE FILE through the actual Workflow Transaction ***
										sess = bridgegateWorkFlow.reprocessFile(wfItem, inFileName, "REPROCESS");

										if (sess != null) {
											this.setWfSession(sess);
											// A session lacking a workflow or a transaction leaves
											// the default status or the empty new id,
											// respectively.
											status = (sess.getWorkflow() != null ? sess.getWorkflow().getStatus(): "did not execute");
											newTransactionId = (sess.getTransaction() != null ? sess.getTransaction().getTransactionId(): "");
										}
									} catch (Exception e) {
										Log.warn(getClass()," reprocessWorkflow() error calling bridgegateWorkFlow.reprocessFile()" + e.getMessage());
									}
								}
							} finally {
								// Once a file name was chosen, these two calls run even when the
								// status update or the engine call failed.
								ReprocessManager.getInstance().decrementProcessing(this.reprocessRequestKey);
								ReprocessManager.getInstance().incrementCompleted(this.reprocessRequestKey);
							}
						} else {
							skipped = true;
						}
					}
				}
			}
		} finally {
			try {
				// allowReproc keeps the result of the status check. A skipped item with archiving
				// on and an eligible status is therefore logged as "skipped-no-infile". One that
				// ran reaches the "reprocessed" branch.
				// Each request is counted exactly once, either as completed above or as skipped
				// here.
				if (skipped)
					ReprocessManager.getInstance().incrementSkipped(this.reprocessRequestKey);
			} catch (Exception e) {
				Log.debug(getClass()," reprocessWorkflow() error" + e.getMessage());	
			}
			// The first matching condition decides the type. An item with archiving off is
			// therefore logged as archive-off even though allowReproc is also false. If these
			// checks throw, the type stays reprocessed.
			String logType = "reprocessed";
			try {
				if (wf == null) {
					logType = "wf-not-found";
				} else if (wfItem == null) {
					logType = "no-first-getdata";
				} else if (! wfItem.archiveTransactionData()) {
					logType = "archive-off";
				} else if (! allowReproc) {
					logType = "skipped-status";
				} else if (inFileName == null || inFileName.isEmpty()) {
					logType = "skipped-no-infile";
				}
			} catch (Exception e) {
				Log.debug(getClass()," reprocessWorkflow() error" + e.getMessage());	
			}
			// The status read before reprocessing fills the skipped-status message, while the
			// engine status supplies the status= suffix.
			logUserEvent(inFileName, transId, logType, status, allowReprocStatus);
		}

		String[] retVal = {status, newTransactionId};
		return retVal;
	}

	public void setAccountId(String _accountId) {
		accountId = _accountId;
	}
	
	public void setReprocessRequestKey(String reprocessRequestKey) {
		this.reprocessRequestKey = reprocessRequestKey;
	}

	public void setTxnId(String _txnId) {
		txnId = _txnId;
	}

	public void setUser(User _user) {
		user = _user;
	}
	
	private void setWfSession(WFSession _wfSession) {
		wfSession = _wfSession;
	}
}
