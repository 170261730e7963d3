/*
 * Listens on one IBM MQ queue for a real-time service and hands each peeked message to a new
 * MQSeriesWorker. The constructor finds the service's workflow and takes the adapter from its
 * first GetData step. It builds the connection settings from the merged adapter attributes,
 * expands them with session variables, keeps them in fields and connects through getConnection.
 * run() loops while keepAlive is set and the thread is not interrupted: it sleeps while the server
 * is not processing real-time data, and otherwise peeks only while isReading is false,
 * reconnecting when the engine is missing or in error. Critical errors, cancel() and an emptied
 * workflow list all end the loop by clearing keepAlive.
 */
package com.norsalor.bridgegate.services.mqseries;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.adapter.mq.MQEngine;
import com.norsalor.bridgegate.adapter.mq.MQSelector;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.services.jms.JMSManager;
import com.norsalor.bridgegate.services.mq.IMQListener;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs as its own thread, named after the queue passed to the constructor.
 */
public class MQSeriesListener extends Thread implements IMQListener {
	MQEngine mqEng = null;
	String queueName = "";
	String host = "";
	List<Service> workflowsToExecute = null;
	/**
	 * Volatile because cancel() may be called from another thread while run() reads this flag at
	 * the top of each loop pass.
	 */
	volatile boolean keepAlive = true;
	/**
	 * run() peeks only while this is false and sets it to true just before handing a message to a
	 * worker.
	 */
	public boolean isReading = false;
	private MQSeriesWorker worker = null;
	@SuppressWarnings("unused")
	BridgeGateController bc = BridgeGateController.getInstance();
	private String rtpName = null;
	private Service service = null;
	/**
	 * Both timings are read once, when the listener is built. mqReconnectTime is used as
	 * milliseconds for Thread.sleep, and peekTime is passed to peekMessage.
	 */
	private int mqReconnectTime = BridgeGateController.getMqReconnectTime();
	private int peekTime = BridgeGateController.getMqPeekTime();
	private IAdapter ia = null;// Since the MQ Listener calls ALL workflows,
								// there is ONLY ONE instance of the
								// ADAPTER.
	// variables needed for a reconnect
	private String connectionFactoryLookup = null;
	/**
	 * These connection fields hold the constructor's already-expanded values, so getConnection can
	 * reconnect without expanding them a second time.
	 */
	private String port = null;
	private String channel = null;
	private String queueOrTopicName = null;
	private boolean transacted = false;
	private String cipher = null;
	private String messageSelector = null;

	/**
	 * The group, workflow and first GetData lookups are dereferenced without checks, so each must
	 * resolve for the service's account or construction throws.
	 */
	public MQSeriesListener(String qName, String rtpName, Service svc) {
		this.workflowsToExecute = new ArrayList<Service>();
		queueName = qName;
		this.setRtpName(rtpName);
		this.setService(svc);
		this.setName("MQSeriesListener[" + qName + "]");

		// get the adapter and from it, the MQ connection attributes. save
		// them in the listener for later use.
		boolean transacted = false;
		WorkflowGroup wfGroup = BridgeGateController.getInstance().getWfGroupByName(svc.getAccountName(), svc.getWFGroup());
		Workflow wf = wfGroup.getWorkflowByName(svc.getContainingWorkflow());
		GetData gd = wf.getFirstGetData();
		// The account name is put into the GetData attribute map before getAdapter, so the adapter
		// it builds can see it.
		gd.getAdapterAttribMap().put("ACCOUNT", svc.getAccountName());
		// Uses the GetData's own session when it has one, otherwise a fresh WFSession.
		this.ia = gd.getAdapter((gd.getWfSession() != null) ? gd.getWfSession() : new WFSession());

		try {

			// A failed account lookup only logs a warning, and construction goes on with whatever
			// account the session already had.
			Account acct = AdminPersister.getInstance().getAccountByName(svc.getAccountName());
			// When no stored account is found, a new Account carrying just the service's account
			// name stands in.
			if (acct == null || acct.getAccountName() == null) {
				acct = new Account(svc.getAccountName());
			}
			ia.getSession().setAccount(acct);
		} catch (Exception e) {
			Log.warn(this.getClass(), "Could not retrieve account information for service " + rtpName + ": " + e.getMessage());
			Log.debug(this.getClass(), e);
		}

		// ////////////////////////////////////////////////////////////////////////////////
		// determine the filtered MQ'ed messages based on the selection filters
		// of the getData.
		// /////////////////////////////////////////////////////////////////////////////////
		MQSelector selector = new MQSelector(gd);
		// use the merged map so that properties from the
		// adapterAttrib(Account Props) can be found
		Map<String, Object> adapterAttributeMap = ia.getAdapterAttributeMap();
		// A null adapter map is replaced so the isEmpty check below cannot throw.
		if (adapterAttributeMap == null) {
			adapterAttributeMap = new HashMap<String, Object>();
		}
		// An empty adapter map falls back to the GetData's own attributes, when those have
		// entries.
		if (adapterAttributeMap.isEmpty() && gd.getAdapterAttribMap() != null && !gd.getAdapterAttribMap().isEmpty()) {
			adapterAttributeMap = gd.getAdapterAttribMap();
		}
		// The connection values below are read from this merged map, so account-level properties
		// are found as well.
		Map<String, Object> mergedMap = AdapterFactory.getMergedMap(adapterAttributeMap);
		String id = gd.getId();

		String connectionFactoryLookup = (String) mergedMap.get("CONNECTION_FACTORY_LOOKUP");
		String queueOrTopicName = (String) mergedMap.get("QUEUE_OR_TOPIC_NAME");
		String durableSubscriptionClientId = (String) mergedMap.get("DURABLE_SUBSCRIPTION_CLIENT_ID");
		// The message selector is built from the GetData's selection filters, not from the
		// attribute map.
		String messageSelector = selector.getConditionAsString();
		String cipher = (String) mergedMap.get("CIPHER");

		String hostName = null;
		if (mergedMap.get("HOST_NAME") != null) {
			hostName = (String) mergedMap.get("HOST_NAME");

		} else {
			hostName = "";
		}

		String port = null;
		// A missing or empty PORT becomes "0".
		if (mergedMap.get("PORT") != null && !((String) mergedMap.get("PORT")).isEmpty()) {
			port = (String) mergedMap.get("PORT");
		} else {
			port = "0";
		}

		String channel = null;
		if (mergedMap.get("CHANNEL") != null) {
			channel = (String) mergedMap.get("CHANNEL");

		} else {
			// With no CHANNEL attribute, the default server-connection channel name is used.
			channel = "SYSTEM.DEF.SVRCONN";
		}

		String intialContextFactory = (String) mergedMap.get("INITIAL_CONTEXT_FACTORY");
		String providerUrl = (String) mergedMap.get("PROVIDER_URL");
		String destinationLookup = (String) mergedMap.get("DESTINATION_LOOKUP");
		String userName = (String) mergedMap.get("USERNAME");
		String password = (String) mergedMap.get("PASSWORD");
		String queueMgrName = (String) mergedMap.get("QMGR_NAME");
		// Only the exact string "TRUE" enables transactions. For example, "true" or a Boolean
		// value both give false.
		transacted = "TRUE".equals(mergedMap.get("TRANSACTIONAL")) ? true : false;

		intialContextFactory = ia.expandWithSessionVars(id, intialContextFactory, "INITIAL_CONTEXT_FACTORY");
		providerUrl = ia.expandWithSessionVars(id, providerUrl, "PROVIDER_URL");
		hostName = ia.expandWithSessionVars(id, hostName, "HOST_NAME");
		port = ia.expandWithSessionVars(id, port, "PORT");
		// The expanded port must parse as an int, or it is reset to "0". For example, "14x1"
		// becomes "0", so Integer.parseInt in getConnection cannot fail on it.
		try {
			Integer.parseInt(port);
		} catch (NumberFormatException e1) {
			port = "0";
		}
		channel = ia.expandWithSessionVars(id, channel, "CHANNEL");
		userName = ia.expandWithSessionVars(id, userName, "USERNAME");
		password = ia.expandWithSessionVars(id, password, "PASSWORD");
		connectionFactoryLookup = ia.expandWithSessionVars(id, connectionFactoryLookup, "CONNECTION_FACTORY_LOOKUP");
		destinationLookup = ia.expandWithSessionVars(id, destinationLookup, "DESTINATION_LOOKUP");
		queueMgrName = ia.expandWithSessionVars(id, queueMgrName, "QUEUE_MANAGER");
		queueOrTopicName = ia.expandWithSessionVars(id, queueOrTopicName, "QUEUE_OR_TOPIC_NAME");
		durableSubscriptionClientId = ia.expandWithSessionVars(id, durableSubscriptionClientId, "DURABLE_SUBSCRIPTION_CLIENT_ID");

		// //////////////////////////////////
		this.ia = ia;
		// The values saved here are the ones every later reconnect uses.
		this.connectionFactoryLookup = connectionFactoryLookup;
		this.port = port;
		this.channel = channel;
		this.queueOrTopicName = queueOrTopicName;
		this.transacted = transacted;
		this.cipher = cipher;
		this.messageSelector = messageSelector;
		this.host = hostName;
		// save these for use further in the run() - this represents the
		// original mq connection
		// parms. - don't expand again!!!
		getConnection(true);
	}

	/**
	 * Builds a fresh MQEngine and tries to open the queue, making up to the adapter's retry count
	 * of attempts and at least one.
	 */
	private void getConnection(boolean initConnect) {

		// SSL is read from the adapter's own attribute map, not the merged one. Only when it
		// equals "TRUE" is the cipher passed to initQ.
		boolean useSSL = this.ia.getAdapterAttributeMap() != null && "TRUE".equals(this.ia.getAdapterAttributeMap().get("SSL")) ? true : false;
		long retryCnt = this.ia.getRetryCount();

		// A retry count of zero still gives one attempt.
		if (retryCnt == 0)
			retryCnt = 1;
		try {
			Log.debug(this.getClass(), () -> " getConnection ia.getRetryCount()=" + MQSeriesListener.this.ia.getRetryCount() + " Listener=" + MQSeriesListener.this.hashCode());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		for (int i = 0; i < retryCnt; i++) {

			try {
				// Any previous engine is disconnected before each attempt, so at most one
				// connection is held open.
				if (this.mqEng != null) {
					this.mqEng.disconnect();
				}
				this.mqEng = new MQEngine(); // Now connecting, so start-over

				if (useSSL) {

					this.mqEng.initQ(this.ia, this.connectionFactoryLookup, this.host, Integer.parseInt(this.port), this.channel, this.queueOrTopicName, this.transacted, this.cipher,
							this.messageSelector);
				} else {

					this.mqEng.initQ(this.ia, this.connectionFactoryLookup, this.host, Integer.parseInt(this.port), this.channel, this.queueOrTopicName, this.transacted, null,
							this.messageSelector);

				}
				// On success the loop ends at once, skipping waitAfterFailure.
				break; // break out of the retry-loop
			} catch (Exception mqe) {
				// When the adapter does not retry, the error is logged. During a reconnect
				// (initConnect false) the thread also sleeps mqReconnectTime, while the first
				// connect from the constructor does not. When the adapter does retry, the failure
				// is not logged.
				if (!this.ia.retryOnFailure()) { // if NOT retry, then this is
					// error
					logError(mqe);

					try {
						if (!initConnect) {
							Thread.sleep(mqReconnectTime);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only after a failed attempt. For example, with a retry count of 3 and every
			// attempt failing, there are three attempts and three waits, and mqEng is left as the
			// last engine built.
			this.ia.waitAfterFailure();
		}

	}

	/**
	 * Loops until keepAlive is cleared, the thread is interrupted or a throwable escapes, then
	 * always calls cancel().
	 */
	public void run() {
		WorkflowGroup wfGroup = BridgeGateController.getInstance().getWfGroupByName(this.service.getAccountName(), this.service.getWFGroup());
		Workflow wf = wfGroup.getWorkflowByName(this.service.getContainingWorkflow());
		GetData gd = wf.getFirstGetData();
		gd.getAdapterAttribMap().put("ACCOUNT", this.service.getAccountName());
		// The adapter is rebuilt here from the workflow's session, not the GetData's. The
		// connection fields saved by the constructor are kept as they are.
		this.ia = gd.getAdapter((wf.getWfSession() != null) ? wf.getWfSession() : new WFSession());
		try {
			while (keepAlive && !Thread.currentThread().isInterrupted()) {

				// While the local server is not processing real-time data, the thread only sleeps
				// and checks again.
				if (!SystemManager.isProcessingRealTimeData(SystemManager.getLocalServerStats())) {
					try {
						Log.debug(this.getClass(), () -> " MQException sleeping :" + mqReconnectTime);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Thread.sleep(mqReconnectTime);

				} else {
					Log.debug(this.getClass(), () -> "Peeking queue: " + this.queueName + " isReading=" + MQSeriesListener.this.isReading + " Listener=" + MQSeriesListener.this.hashCode() + " Adapter="
							+ MQSeriesListener.this.ia.hashCode());

					if (!this.isReading) {

						// Makes up to retryCount + 1 peeks per pass. For example, a retry count of
						// 2 gives three peeks, and the inner loop stops early once a message is
						// handed off.
						for (int i = 0; i <= this.ia.getRetryCount(); i++) {

							try {
								// check to see if the the mqEng is valid.
								// if not, then initall again
								if (this.mqEng == null || this.mqEng.isErrorCondition()) {
									// retry MQ connection until successful
									getConnection(false);
								}
								// peekMessage waits up to peekTime. A null result means nothing is
								// handed off and the loop goes on to waitAfterFailure.
								MQMessage msg = mqEng.peekMessage(this.peekTime);

								if (msg != null) {
									try {
										Log.debug(this.getClass(), () -> "1 MQMessage peeked: messageId=" + msg.messageId + " correlationId=" + msg.correlationId + " Listener=" + MQSeriesListener.this.hashCode());
									} catch (Exception e) {
										e.printStackTrace();
									}
									// isReading is set before the worker is created, so later
									// passes stop peeking while this message is handled.
									this.isReading = true;
									// Each message gets a new worker that shares this listener's
									// engine.
									this.worker = new MQSeriesWorker(this.mqEng, this);
									try {
										Log.debug(this.getClass(), () -> "2 MQMessage peeked: messageId=" + msg.messageId + " correlationId=" + msg.correlationId + " Listener="
												+ MQSeriesListener.this.hashCode() + " Worker=" + MQSeriesListener.this.worker.hashCode());
									} catch (Exception e) {
										e.printStackTrace();
									}

									this.worker.doExecute(msg);
									try {
										Log.debug(this.getClass(), () -> "3 MQMessage peeked: messageId=" + msg.messageId + " correlationId=" + msg.correlationId + " Listener="
												+ MQSeriesListener.this.hashCode() + " Worker=" + MQSeriesListener.this.worker.hashCode());
										// Ends the peek loop once the message has been handed to
										// the worker.
										break;
									} catch (Exception e) {
										e.printStackTrace();
										break;
									}

								}
							} catch (MQException mqe) {
								try {
									Log.debug(this.getClass(), () -> " MQException" + mqe.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A no-message reason, or an adapter that retries, is passed over
								// without logging. Any other MQ error is logged, followed by a
								// pause of mqReconnectTime.
								if (this.ia.retryOnFailure() || mqe.getReason() == MQException.MQRC_NO_MSG_AVAILABLE || this.ia.retryOnFailure()) {
									// this is a normal thing to happen, so no
									// logging is needed here;
									// we want to retry and continue
								} else {
									logError(mqe);
									Thread.sleep(mqReconnectTime);
								}

							} catch (Throwable th) {
								// Any other throwable goes to handleCriticalError, which stops the
								// listener for every error that is not an MQException.
								logError(th);
								handleCriticalError(th);
							}
							this.ia.waitAfterFailure();
						}
					}
				}
			}// end-while

		} catch (Throwable th) {

			// An InterruptedException thrown by Thread.sleep inside the loop ends up here. The log
			// names the engine's host and queue when an engine exists.
			if (this.mqEng != null) {
				Log.error(this.getClass(), createDetailedErrorMessage("run()mqEng!=null Exception peeking queue ", this.mqEng.getHost(), this.mqEng.getQueueName()) + " Exception is: " + th.getMessage());
			} else {
				Log.error(this.getClass(), createDetailedErrorMessage("run() Exception peeking queue ", this.host, this.queueName) + " Exception is: " + th.getMessage());
			}
			Log.debug(this.getClass(), createDetailedErrorMessage("run() Exception peeking queue ", this.host, this.queueName), th);
		}
		this.cancel();
	}

	/**
	 * Logs the error with the host and queue, then pauses 100 ms.
	 */
	private void logError(Throwable th) {

		Log.error(this.getClass(), createDetailedErrorMessage("logError() Exception peeking queue ", this.host, this.queueName) + " Exception is: " + th.getMessage());
		Log.debug(this.getClass(), createDetailedErrorMessage("logError() Exception peeking queue ", this.host, this.queueName), th);

		sleep(100);

	}

	/**
	 * An interrupt during this sleep is only logged. Because Thread.sleep clears the interrupt
	 * status when it throws, run()'s isInterrupted check will not see it.
	 */
	private void sleep(int i) {
		try {
			Thread.sleep(i);
		} catch (InterruptedException ie) {
			Log.error(this.getClass(), "sleep() Exception peeking queue. " + ie.getMessage());
		}
	}

	/**
	 * For an MQException, the reason code decides whether the error is critical. Any other
	 * throwable is always critical.
	 */
	private void handleCriticalError(Throwable th) {
		boolean stopSvcAndsendSysAdminEmail = false;
		if (th instanceof MQException) {
			stopSvcAndsendSysAdminEmail = isCriticalException(((MQException) th).getReason());
		} else {
			stopSvcAndsendSysAdminEmail = true;
		}
		if (stopSvcAndsendSysAdminEmail) {
			// On a critical error, the system admin is emailed, the running services are logged,
			// the loop is stopped, and the service is removed from JMSManager under its rtp name.
			BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("ERR_MQ_SVC") + "(" + this.getService().getKeyString() + ")", LocalizedText.getLocalizedString("ERR_RUNNING_MQ_SVC")
					+ this.getService().getKeyString() + ": " + th.getMessage());
			Log.debug(this.getClass(), "\n\n" + LocalizedText.getLocalizedString("ERR_BGMQ_RUN_SVCS")
			+ LocalizedText.getLocalizedString("_MAP_") + JMSManager.getInstance().getRunningServices("BridgeGateMQSeries"));

			this.keepAlive = false;
			JMSManager.getInstance().removeRunningService(this.getRtpName());
		}
	}

	/**
	 * <pre>
	 * This decides if the error on the service warrents 
	 * removing it from the running services.. 
	 * Basically, it means that the service is no longer in the running thread pool.
	 * </pre>
	 * 
	 * @param mqeReason the MQ reason code
	 * @return true if the error is critical
	 */
	private boolean isCriticalException(int mqeReason) {
		boolean retVal = false;
		try {
			// Only MQRC_NO_MSG_AVAILABLE is non-critical; every other reason code counts as
			// critical.
			switch (mqeReason) {

			case MQException.MQRC_NO_MSG_AVAILABLE: {
				retVal = false;
				break;
			}
			default: {
				retVal = true;
				break;
			}
			}
		} catch (Throwable th) {
			Log.error(this.getClass(), "Exception peeking queue. " + th.getMessage());
			Log.debug(this.getClass(), "Exception peeking queue. ", th);
		}
		return retVal;
	}

	public List<Service> getWorkflowsToExecute() {
		return workflowsToExecute;
	}

	public void setWorkflowsToExecute(List<Service> workflowsToExecute) {
		this.workflowsToExecute = workflowsToExecute;
	}

	/**
	 * A service counts as a duplicate when its WF group, name and WF name all match an existing
	 * entry, and duplicates are not added again.
	 */
	public void addWorkflowToExecute(Service svc) {
		boolean alreadyFound = false;
		for (int i = 0; i < workflowsToExecute.size(); i++) {
			Service thisSch = workflowsToExecute.get(i);
			Log.debug(this.getClass(), () -> "MQListener: " + svc.getName() + ":" + svc.getWFName() + " Listener=" + MQSeriesListener.this.hashCode());
			if (thisSch.getWFGroup().equals(svc.getWFGroup()) && thisSch.getName().equals(svc.getName())) {
				if (thisSch.getWFName().equals(svc.getWFName())) {
					alreadyFound = true;
					Log.debug(this.getClass(), "addworkflowToExecute, not adding, already found for WF: " + svc.getName() + ":" + svc.getWFName());
					break;
				}
			}
		}
		if (!alreadyFound) {
			Log.debug(this.getClass(), () -> "addworkflowToExecute, adding WF: " + svc.getName() + " Listener=" + MQSeriesListener.this.hashCode());
			workflowsToExecute.add(svc);
		}
	}

	/**
	 * Matches on WF group and name only, so every entry with those values is removed, whatever its
	 * WF name.
	 */
	public void removeWorkflowToExecute(Service svc) {
		for (int i = 0; i < workflowsToExecute.size(); i++) {
			Service thisSch = workflowsToExecute.get(i);
			if (thisSch.getWFGroup().equals(svc.getWFGroup()) && thisSch.getName().equals(svc.getName())) {
				Log.debug(this.getClass(), "removeWorkflowToExecute, removed for WF: " + svc.getName());
				workflowsToExecute.remove(i);
				// The index is stepped back so the entry that shifted into this slot is still
				// checked.
				i--; // the next entry has moved into this index
			}
		}
		// Once no workflows remain, the listener cancels itself.
		if (workflowsToExecute.size() == 0) {

			this.cancel();
		}
	}

	/**
	 * Stops the loop by clearing keepAlive and flags the current worker to shut down. It neither
	 * interrupts the thread nor disconnects the engine, so run() ends at its next check of
	 * keepAlive.
	 */
	public void cancel() {
		Log.debug(this.getClass(), "request to destroy, killing myself (queue: " + this.queueName + ")");
		try {
			this.keepAlive = false;
			if (this.worker != null) {
				this.worker.serviceShutdown = true;
			}

		} catch (Throwable th) {
			Log.error(this.getClass(), "Exception destroying MQSeries listener. " + th.getMessage());
			Log.debug(this.getClass(), "Exception destroying MQSeries listener. ", th);
		}
	}

	/**
	 * No-op for MQ: workers are not tracked here beyond the latest one.
	 */
	public void removeFinishedWorker(IWorker w) {
		// do nothing here for MQ
	}

	public MQEngine getMqEng() {
		return mqEng;
	}

	public void setMqEng(MQEngine mqEng) {
		this.mqEng = mqEng;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public void setService(Service service) {

		this.service = service;
	}

	public Service getService() {
		return service;
	}

	public void setRtpName(String rtpName) {
		this.rtpName = rtpName;
	}

	public String getRtpName() {
		return rtpName;
	}

	/**
	 * Joins only the parts that are non-null and non-empty. For example, ("Err", "h1", "Q1") gives
	 * "Err on host: h1  Queue: Q1 ", with two spaces before "Queue".
	 */
	public static String createDetailedErrorMessage(String msg, String host, String qName) {
		StringBuffer sb = new StringBuffer();
		if (msg != null && !msg.isEmpty()) {
			sb.append(msg).append(" ");
		}
		if (host != null && !host.isEmpty()) {
			sb.append("on host: ").append(host).append(" ");
		}
		if (qName != null && !qName.isEmpty()) {
			sb.append(" Queue: ").append(qName).append(" ");
		}
		return sb.toString();
	}

}
