/*
 * Runs a thread that polls one MSMQ queue and hands each waiting message to an MSMQWorker in the
 * same thread. The constructor resolves connection settings from the first GetData adapter of the
 * service's containing workflow, fills gaps from predefined settings when OVERRIDE is set, expands
 * session variables, and builds read-direction engine info. run loops while keepAlive holds and
 * the thread is not interrupted. A BridgeGateException from a peek is recorded and retried after a
 * pause; any other failure, including failing to get an engine, ends the loop and alerts the
 * admin. cancel stops the loop and flags the current worker, and it runs when the loop exits or
 * the last service is removed.
 */
package com.norsalor.bridgegate.services.mq;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.adapter.msmq.MSMQEngine;
import com.norsalor.bridgegate.adapter.msmq.MSMQEngineFactory;
import com.norsalor.bridgegate.adapter.msmq.MSMQEngineInfo;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.services.jms.JMSManager;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jinterop.dcom.common.JISystem;

public class MSMQListener extends Thread implements IMQListener {

	static 
	{
		JISystem.setJavaCoClassAutoCollection(false);
	}
	
	/**
	 * Holds the constructor's qName and is used in log messages; the QUEUE_NAME resolved in the
	 * constructor is a local of the same name and goes only into the engine info.
	 */
	String queueName = "";
	String host      = "";

	/**
	 * Services whose workflows this listener serves; adding skips duplicates, and removing the
	 * last entry cancels the listener.
	 */
	List<Service> workflowsToExecute = new ArrayList<>();

	public volatile boolean keepAlive = true;

	private MSMQWorker worker = null;

	private String 		rtpName = null;
	private Service 	service = null;
	
	/**
	 * Both intervals are read from the controller once, when the listener is constructed.
	 */
	private final int msmqReconnectTime = BridgeGateController.getMsmqReconnectTime();
	private final int peekTime          = BridgeGateController.getMsmqPeekTime();

	private MSMQEngineInfo info;
	/**
	 * Collects each BridgeGateException from a failed peek; this class only appends to it, and
	 * getConnection logs every entry when a connection attempt fails.
	 */
	private final List<Throwable> errors = new ArrayList<>();

	public MSMQListener(String qName, String rtpName, Service svc) {

		queueName = qName;
		setRtpName(rtpName);
		setService(svc);
		setName("MSMQListener[" + qName + "]");

		WorkflowGroup wfGroup = BridgeGateController
		.getInstance().getWfGroupByName(svc.getAccountName(), svc.getWFGroup());

		Workflow wf = wfGroup.getWorkflowByName(svc.getContainingWorkflow());


		GetData gd = wf.getFirstGetData();
		// Put into the GetData attribute map before the adapter is obtained on the next line.
		gd.getAdapterAttribMap().put("ACCOUNT", svc.getAccountName());

		IAdapter ia = gd.getAdapter(wf.getWfSession());

		try {
			Account acct  = AdminPersister.getInstance()
					.getAccountByName(svc.getAccountName());
			// An unknown account, or one without a name, is replaced by a new Account carrying the
			// service's account name; any exception is printed, and the session's account is then
			// left as it was.
			if (acct == null || acct.getAccountName() == null) {
				acct = new Account(svc.getAccountName());
			}
			ia.getSession().setAccount(acct);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// default to global adapter settings, override with bgadapt
		HashMap<String, Object> mergedMap = AdapterFactory.getMergedMap(
				ia.getAdapterAttributeMap());
		String domain      = (String) mergedMap
				.get("DOMAIN");
		String username    = (String) mergedMap
				.get("USERNAME");
		String password    = (String) mergedMap
				.get("PASSWORD");
		String address     = (String) mergedMap
				.get("URL");
		String queueName   = (String) mergedMap
				.get("QUEUE_NAME");
		String privPub     = (String) mergedMap
				.get("PRIVATE_PUBLIC");
		String deadletter  = (String) mergedMap
				.get("DEADLETTER");
		// These flags need exactly "TRUE" (case-sensitive), while OVERRIDE is compared ignoring
		// case: "true" turns OVERRIDE on but leaves DEADLETTER off.
		boolean useNTLMv1           = ( 
				"TRUE".equals((String) mergedMap.get("useNTLMv1")) ? true : false);
		boolean isDeadLetter        = "TRUE".equals(deadletter) ? true : false;
		boolean isTransactional     = "TRUE".equals(mergedMap.get("TRANSACTIONAL")) ? true : false;
		
		boolean override = ((mergedMap.get("OVERRIDE") != null) && ((String) mergedMap
				.get("OVERRIDE")).equalsIgnoreCase("TRUE"));

		// Predefined settings fill only the values that are still null; PREDEFINED_CONNECTION wins
		// over PREDEFINED, and the account falls back to the workflow group's.
		if (override) {
			String predefined = (String) mergedMap
					.get("PREDEFINED_CONNECTION");

			if (predefined == null) {
				predefined = (String) mergedMap
						.get("PREDEFINED");
			}

			String dir = (String) mergedMap
					.get("DIRECTION");

			String accountName = (String) mergedMap
					.get("ACCOUNT");
			if (accountName == null) {
				accountName = wfGroup.getAccountName();
			}

			if (accountName != null) {

				// Local data connections are refreshed only when a product type is set; the
				// predefined lookup runs either way.
				if (BridgeGateController.getInstance().getProductType() != null) {
					AdapterBase.refreshDataConnectionsLocal(accountName, predefined, dir);
				}

				HashMap<?, ?> preDefMap = BridgeGateController.getInstance()
						.getPredefinedSettings(accountName, predefined, dir);
				if (username == null) {
					username = (String) preDefMap
							.get("USERNAME");
				}
				if (password == null) {
					password = (String) preDefMap
							.get("PASSWORD");
				}
				if (queueName == null) {
					queueName = (String) preDefMap
							.get("QUEUE_NAME");
				}
				if (domain == null) {
					domain = (String) preDefMap
							.get("DOMAIN");
				}
			}

		}

		// Expansion runs after the predefined fallback, so values taken from predefined settings
		// are expanded too.
		domain       = ia.expandWithSessionVars(gd.getId(), domain, "DOMAIN");
		username     = ia.expandWithSessionVars(gd.getId(), username, "USERNAME");
		password     = ia.expandWithSessionVars(gd.getId(), password, "PASSWORD");
		address      = ia.expandWithSessionVars(gd.getId(), address, "URL");
		queueName    = ia.expandWithSessionVars(gd.getId(), queueName, "QUEUE_NAME");
		privPub      = ia.expandWithSessionVars(gd.getId(), privPub, "PRIVATE_PUBLIC");
		
		// single sign-on: no explicit credentials
		if (useNTLMv1) {
			username = "";
			password = "";
			domain = "";
		}

		host = address;
		
		try {

			// publicQueue is true only for "PUBLIC" in any case, and Boolean.valueOf makes NTLMv2
			// true only for "true" in any case; if building throws, info stays null and the
			// failure is only debug-logged.
			info = MSMQEngineInfo.builder(queueName)
					.host(address)
					.domain(domain)
					.user(username)
					.password(password)
					.direction(MSMQEngineInfo.Direction.READ)
					.publicQueue(privPub.equalsIgnoreCase("PUBLIC"))
					.deadLetter(isDeadLetter)
					.transactional(isTransactional)
					.SSO(useNTLMv1)
					.useNTLMv2(Boolean.valueOf((String)mergedMap.get("NTLMv2")))
					.leaveRunning(true)
					.build();

		} catch(Exception e) {
			logDebug(e);
		}

	}

	/*
	 * Polls the queue while the listener is alive and hands messages to a worker.
	 */
	public void run() {

		// main service loop
		while (keepAlive && !Thread.currentThread().isInterrupted()) {

			try {

				// Polls only while local server stats report real-time processing; otherwise it
				// waits one reconnect interval and checks again.
				if(SystemManager.isProcessingRealTimeData(SystemManager.getLocalServerStats())) {
					MSMQEngine engine = getConnection();

					try {

						Log.debug(this.getClass(), "Peeking queue: "+queueName);

						// The peek waits up to peekTime; on a hit the worker runs synchronously,
						// so the next peek waits for it, and on a miss the engine is cleaned.
						if (engine.peekMessage(peekTime)) {
							// Kept in a field so cancel can flag the worker that is running.
							worker = new MSMQWorker(engine, this);
							worker.doExecute();
						}
						else {
							engine.clean();
						}

					} catch(BridgeGateException be) {
						// Handled as recoverable: the engine's queue state is set to 0, the error
						// is stored on it, it is cleaned, and the loop retries after the reconnect
						// interval.
						errors.add(be);
						if(engine != null){
							engine.setQueueState(0);
							engine.setError(be);
							engine.clean();
						}
						Thread.sleep(msmqReconnectTime);
					} catch(Throwable e) {
						if(engine != null) engine.clean();
						// Any other failure is rethrown after cleanup, so the outer catch stops
						// the listener.
						throw e;
					}

				} else {
					Thread.sleep(msmqReconnectTime);
				}

			} catch (Throwable e) {
				// keepAlive is cleared first, so the loop exits after the following sleep instead
				// of polling again.
				handleCriticalError();
				logAndNotify(e);
				GeneralUtil.sleep(msmqReconnectTime);
			}
		}

		// Reached on every loop exit, whether from a critical error, an interrupt or an earlier
		// cancel.
		cancel();
	}

	/**
	 * Every failure here is rethrown, and run treats it as critical, because the call sits outside
	 * the recoverable peek handler.
	 */
	private MSMQEngine getConnection() throws BridgeGateException {
		MSMQEngine engine = null;

		try {
		    engine = MSMQEngineFactory.getInstance().getEngine(info);

		} catch(BridgeGateException e) {
			logDebug(e);

			for(Throwable t : errors) {
				logError(t);
			}

			throw e;
		}

		return engine;
	}

	/**
	 * Passes this listener to JMSManager.close so that its active threads are shut down.
	 */
	private void handleCriticalError() {
		//Critical error, stop the listener loop
		keepAlive = false;

		//Close down active MQ threads
		JMSManager.getInstance().close(this);
	}

	private void logAndNotify(Throwable e) {
		
    	logError(e);

    	// The mail subject and body are built from localized text plus the service's key string.
    	BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("ERR_MSMQ_SVC")+"("+
				getService().getKeyString() +")" ,  
				LocalizedText.getLocalizedString("ERR_RUNNING_MQ_SVC")
				+ getService().getKeyString() + ": " + e.getMessage());

		Log.debug(this.getClass(), "\n\n"+LocalizedText.getLocalizedString("ERR_BGMSMQ_RUN_SVCS")+
				LocalizedText.getLocalizedString("_MAP_")+
				JMSManager.getInstance().getRunningServices("BridgeGateMSMQ"));
	}

	private void logDebug(Throwable t) {
		Log.debug(this.getClass(), createDetailedErrorMessage("logDebug() " + 
				"Exception peeking queue ", host, queueName), t);
	}

	private void logError(Throwable e) {
		Log.error(this.getClass(), createDetailedErrorMessage("Exception peeking queue ", host, queueName) + 
				" Exception is: " + e.getMessage());
		Log.debug (this.getClass(), createDetailedErrorMessage("logError() " + 
				"Exception peeking queue ", host, queueName), e);
	}
	
	/**
	 * An interrupt here is logged and swallowed, and the call returns early.
	 */
	public void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException ie) {
			Log.error(this.getClass(), "sleep() " + "Exception peeking queue. "+ ie.getMessage());
		}
	}

	public String getRtpName() {
		return rtpName;
	}

	public void setRtpName(String rtpName) {
		this.rtpName = rtpName;
	}

	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}

	public List<Service> getWorkflowsToExecute() {
		return workflowsToExecute;
	}

	public void setWorkflowsToExecute(List<Service> workflowsToExecute) {
		this.workflowsToExecute = workflowsToExecute;
	}

	/**
	 * Duplicates are matched on workflow group, service name and workflow name together; the
	 * method is synchronized on the listener.
	 */
	synchronized public void addWorkflowToExecute(Service svc) {

		boolean alreadyFound = false;

		for (Service thisSch : workflowsToExecute) {
			if ((thisSch.getWFGroup().equals(svc.getWFGroup()))
					&& (thisSch.getName().equals(svc.getName()))
					&& (thisSch.getWFName().equals(svc.getWFName()))) {							
				alreadyFound = true;
				Log.debug(this.getClass(), "addWorkflowToExecute, not adding, " +
						"already found for WF: "+svc.getName()+":"+svc.getWFName());
				break;
			}

		}
		if (alreadyFound == false) {
			Log.debug(this.getClass(), "addWorkflowToExecute, adding WF: "+svc.getName());
			workflowsToExecute.add(svc);
		}
	}

	/**
	 * Matches on group and name only, and removes every matching entry. When the list becomes
	 * empty the listener stops.
	 */
	public void removeWorkflowToExecute(Service svc) {

		for (int i =0; i < workflowsToExecute.size(); i++) {
			Service thisSch = workflowsToExecute.get(i);
			if (thisSch.getWFGroup().equals(svc.getWFGroup())
					&& thisSch.getName().equals(svc.getName())) {							
				Log.debug(this.getClass(), "removeWorkflowToExecute, removed for WF: "+svc.getName());
				workflowsToExecute.remove(i);
				// Steps back so the element that shifted into slot i is checked too: for a list
				// [A, A, B] with A matching, both A entries are removed.
				i--;
			}
		}
		if (workflowsToExecute.size() == 0) {
			cancel();
		}
	}

	/**
	 * The thread is not interrupted; the loop sees keepAlive as false only after its current peek
	 * or sleep ends.
	 */
	public void cancel() {
		Log.debug(this.getClass(), "request to destroy, killing myself (queue: "+queueName+")");
		try {
			keepAlive = false;
			if (worker != null) {
				worker.serviceShutdown = true;
			}

		} catch (Throwable e) {
			Log.error(this.getClass(), "Exception destroying MSMQ listener. " + e.getMessage());
			Log.debug(this.getClass(), "Exception destroying MSMQ listener. ", e);
		}

	}

	/**
	 * Left empty; the worker field is simply replaced on the next message.
	 */
	public void removeFinishedWorker(IWorker w) {}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	/**
	 * Each non-empty part adds a trailing space, so ("Exception peeking queue ", "hostA", "Q1")
	 * gives "Exception peeking queue  on host: hostA  Queue: Q1 ".
	 */
	public static String createDetailedErrorMessage(String msg, String host, String qName) {
		StringBuilder sb = new StringBuilder();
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
