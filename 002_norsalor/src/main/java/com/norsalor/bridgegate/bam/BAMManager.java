/*
 * Runs one background thread that periodically evaluates business-activity rules against
 * transaction and adapter tables and raises, escalates or resolves alerts. After a two-minute
 * delay, each pass runs while the server and BAM are active and startInstance has set the run
 * flag. A pass reloads all rules, filters them by monitored workflow state, activation time, cron
 * and holiday calendars, and dispatches SLA, error and queue checks by type. AS2 failures reach
 * consumeEvent from local and remote publishers and wait in a shared queue until the pass matches
 * them to AS2 rules. Results go through bg_bam_event_history, where alerts are created once,
 * counted on repeats and emailed on status changes.
 */
package com.norsalor.bridgegate.bam;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.events.AS2ServerEvent;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.consumer.BridgeGateLocalEventConsumer;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.email.Email;
import com.norsalor.email.EmailClient;
import com.norsalor.email.EmailResponse;
import com.norsalor.email.EmailWriter;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.quartz.CronExpression;
import org.quartz.impl.calendar.HolidayCalendar;

/**
 * BAMManager is the BAM (Business Activity Monitoring)
 * monitoring component of BridgeGate.
 */
public class BAMManager extends Thread implements Serializable , BridgeGateRemoteEventConsumer, BridgeGateLocalEventConsumer{
	
	private static final long serialVersionUID = 1L;
	
	
	// This Singleton instance
	private static volatile BAMManager bamManager = null;	
	/**
	 * Run flag set by startInstance and cleared by stopInstance; the worker thread reads it
	 * through isRunning, so rule checks begin only after startInstance even though getInstance has
	 * already started the thread.
	 */
	private boolean shouldRun=false;	
	/**
	 * AS2 failure events waiting for the worker: consumeEvent appends from publisher threads and
	 * run drains it. Iterating a synchronized list still needs a block on the list itself, so both
	 * sides lock it.
	 */
	static List<AS2ServerEvent> queue = Collections.synchronizedList( new ArrayList<AS2ServerEvent>());
	
		

	/** Default constructor. Sets the thread name */
	private BAMManager() {
		// The name appears in thread dumps and logs; the thread is started from getInstance, not
		// here.
		super("BAMManager");
	}

		

	
	
	
	/**
	 * Get or Create singleton instance of BAMManager
	 * @return BAMManager instance
	 */
	public static BAMManager getInstance() {

		// This is double-checked locking on a volatile field. The thread is started and listeners
		// are registered here only once, inside the lock.
		if (bamManager == null) {
			synchronized (BAMManager.class) {
				if (bamManager == null) {
					bamManager = new BAMManager();
					// The thread starts before the listeners are registered, so events that arrive
					// during its initial sleep are queued and wait until the inner loop first
					// runs.
					bamManager.start();
					bamManager.registerEventListeners();
				}					
			}
		}
		
		return bamManager;
	}




	
	
	/**
	 * Each getInstance call returns the same object, so the two calls below act on one instance.
	 */
	public static void startInstance() {	
		Log.debug(BAMManager.class,"Starting BAM processing");	
		// This sets the flag and registers again the listeners that stopInstance removed. getInstance
		// has already started the thread, which still waits out its initial sleep.
		getInstance().shouldRun=true;
		getInstance().registerEventListeners();
	}


	
	/**
	 * Checks the field directly instead of calling getInstance first, so stopping before any start
	 * does not create and start the worker. The worker thread itself keeps running its outer loop;
	 * only the inner rule loop stops once the flag clears.
	 */
	public static void stopInstance() {	
		Log.debug(BAMManager.class,"Stopping BAM processing");
		if (bamManager != null) {
			getInstance().shouldRun=false;
			getInstance().unregisterEventListeners();
		}
	}	
	



	public boolean isRunning() {
		
		return shouldRun;
	}	
	
	
	/**
	 * Subscribes to the get-events and send-events AS2 topics on both the remote and local
	 * publishers, four subscriptions in all; unregisterEventListeners removes the same four, so
	 * topic names must stay in step between the two methods.
	 */
	private void registerEventListeners() {
		BridgeGateRemoteEventPublisher.getInstance().addEventConsumer(this, "topic/bridgegate/as2server/getevents");
		BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this, "topic/bridgegate/as2server/getevents");	
		BridgeGateRemoteEventPublisher.getInstance().addEventConsumer(this, "topic/bridgegate/as2server/sendevents");
		BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this, "topic/bridgegate/as2server/sendevents");	

	}
	
	public void unregisterEventListeners() {
		BridgeGateRemoteEventPublisher.getInstance().removeEventConsumer(this, "topic/bridgegate/as2server/getevents");
		BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(this, "topic/bridgegate/as2server/getevents");	
		BridgeGateRemoteEventPublisher.getInstance().removeEventConsumer(this, "topic/bridgegate/as2server/sendevents");
		BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(this, "topic/bridgegate/as2server/sendevents");
	}

	


	@Override
	public void consumeEvent(BridgeGateEvent bge) {
		try {
			if (bge instanceof AS2ServerEvent) {
				AS2ServerEvent as2e = (AS2ServerEvent) bge;
				if ((as2e.getType() == AS2ServerEvent.AS2_MESSAGE_RECEIVE_FAIL) ||
						(as2e.getType() == AS2ServerEvent.UNABLE_TO_DECOMPRESS_DATA) ||
						(as2e.getType() == AS2ServerEvent.UNABLE_TO_DECRYPT_DATA) ||
						(as2e.getType() == AS2ServerEvent.UNABLE_TO_VERIFY_SIGNATURE) ||
						(as2e.getType() == AS2ServerEvent.AS2_UNABLE_TO_SEND_MDN) ||
						(as2e.getType() == AS2ServerEvent.AS2_MESSAGE_SEND_FAIL) ||
						(as2e.getType() == AS2ServerEvent.UNABLE_TO_COMPRESS_DATA) ||
						(as2e.getType() == AS2ServerEvent.UNABLE_TO_ENCRYPT_DATA) ||
						(as2e.getType() == AS2ServerEvent.UNABLE_TO_SIGN_DATA) ||
						(as2e.getType() == AS2ServerEvent.AS2_MISSING_PARTNERSHIP)
						) {
					// Blocks while run is draining the queue, since both sides hold the list's own
					// monitor.
					synchronized (queue) {
						queue.add(as2e);
					}
				}
			}
		} catch (Throwable we) {
			Log.error(getClass(), we.getMessage(), we);
		}
	}




	/**
	 * Worker loop with two levels: the outer one lasts while the server is active, the inner one
	 * only while BAM is globally active and the run flag is set. Each inner pass evaluates all
	 * rules, then drains the AS2 queue, then sleeps BAMMonitorPing milliseconds; when BAM is
	 * inactive or stopped it rechecks every two minutes.
	 */
	public void run() {
		Log.info(getClass(),"...... BAMManager is now running..");
		try {
			// Initial two-minute delay before any checks; an interrupt ends it early and is
			// ignored.
			Thread.sleep(120000);
		} catch (Exception e) {
			// do nothing
		}
		
		// The outer loop ends only when the server reports inactive; the thread then returns, and
		// getInstance keeps returning this finished instance.
		while (BridgeGateController.isServerActive()) {
			
			// BAM can be switched off globally through BridgeGateController.isBAMActive or for
			// this manager through stopInstance; either ends the inner loop after the current pass
			// and its ping sleep.
			while (BridgeGateController.isBAMActive && isRunning()) {
				try {
					Log.debug(getClass(),"Starting BAM rule processing"); 
					// Get Rules from BridgeGate, execute one by one.
					ArrayList<Rule> list = BridgegatePersister.getInstance().getBamRules();
					Iterator<Rule> itr = list.iterator();
					while (itr.hasNext()) {
						try {
							Rule rule = itr.next();
							// processRule decides whether the rule is due now. Types not listed
							// below, including the three AS2 types, can pass this check but are
							// acted on only when a queued AS2 event is drained.
							if (processRule(rule)) {
								if ("BAM_SLA_DATA_RECEIVED".equals(rule.getRule_type())) {
									processSLA_DATA_RECEIVED_RULE(rule);
								} else if ("BAM_SLA_DATA_SENT".equals(rule.getRule_type())) {
									processSLA_SLA_DATA_SENT(rule);
								} else if ("BAM_SLA_WORKFLOW_MAX_TIME".equals(rule.getRule_type())) {
									processSLA_WORKFLOW_MAX_TIME(rule);
								} else if ("BAM_WORKFLOW_ERRORS".equals(rule.getRule_type())) {
									processSLA_WORKFLOW_ERRORS(rule);
								} else if ("BAM_WORKFLOW_QUEUED".equals(rule.getRule_type())) {
									processSLA_WORKFLOW_QUEUED(rule);
								}
							}
						} catch (Throwable we) {
							Log.error(getClass(),"Exception in BAMManager processing Rule "+we.getMessage());
							we.printStackTrace();
						}
					}
				}catch (Throwable e) {
					// Reached when loading the rules fails; dividing the ping by 1000 shows
					// seconds, so 60000 ms reads as 60secs.
					Log.error(getClass(),"Exception connection to BG Server "+e.getMessage()+" Will try again in "+(BridgeGateController.BAMMonitorPing/1000)+"secs.");
					e.printStackTrace();
				}
				try {
					// The lock is held for the whole drain, so consumeEvent callers wait until it
					// ends. Each event is removed only after processAS2BAMEvent returns, in
					// arrival order.
					synchronized (queue) {
						Iterator<AS2ServerEvent> i = queue.iterator();
						while (i.hasNext()) {
							AS2ServerEvent be = i.next();            	        			                   
							processAS2BAMEvent(be);
							i.remove();
						}
					}
				} catch (Exception e) {e.printStackTrace();}
				try {
					// Pause between passes, in milliseconds from
					// BridgeGateController.BAMMonitorPing.
					sleep(BridgeGateController.BAMMonitorPing);	
				} catch (Exception e) {e.printStackTrace();}
			}
			Log.info(getClass(),"...... BridgeGateController BAM isBAMActive="+BridgeGateController.isBAMActive);
			try {
				// Two-minute back-off while BAM is inactive or stopped; after it the outer loop
				// rechecks the server flag and then the inner loop conditions.
				Thread.sleep(120000);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		Log.info(getClass(),"...... BAMManager is now exiting..");
			
	}


	/**
	 * Returns true when the rule should be evaluated now. AS2 rule types skip the workflow check;
	 * others need account, group and workflow names that resolve to a workflow that is enabled and
	 * not in DISABLED state. A passing rule must then be past its activation time, match its cron
	 * expression and not fall on an excluded calendar date. A failed workflow lookup leaves the
	 * rule skipped, while a failure in the cron or calendar step keeps the value reached before
	 * it.
	 */
	private boolean processRule(Rule rule) {
		boolean processRule = false;
		boolean wfEnabled = false;
		
		// These types act on AS2 server events rather than a monitored workflow, so they count as
		// enabled.
		if ("BAM_AS2_UNKNOWN_PARTNERSHIP".equals(rule.getRule_type()) || 
				"BAM_AS2_RECEIVE_MESSAGE_ERRORS".equals(rule.getRule_type()) ||
				"BAM_AS2_SEND_MESSAGE_ERRORS".equals(rule.getRule_type())) {
			wfEnabled = true;
		} else {
			// All three monitor names are needed to look up the workflow; a rule missing any of
			// them is logged at debug and skipped.
			if ((null != rule) && (null != rule.getMonitor_account()) && (null != rule.getMonitor_wf_group()) &&
						(null != rule.getMonitor_workflow())) {
				try {
					
					Workflow wf = BridgeGateController.getInstance().getWorkflowByName(rule.getMonitor_account(), rule.getMonitor_wf_group(), rule.getMonitor_workflow(), true);
					
					if (null == wf) {
						Log.debug(getClass(), () -> "processRule() Monitor Workflow not found Rule " + rule.getName() + " workflow=" + rule.getMonitor_account() + "/" + rule.getMonitor_wf_group() + "/" + rule.getMonitor_workflow());
						
					} else {
						// Both conditions must hold: a workflow that is enabled but in DISABLED
						// state, or one that is not enabled, leaves the rule skipped.
						if ((true == wf.isEnabled()) && (false == "DISABLED".equals(wf.getWorkflowState()))) {
							wfEnabled = true;
						} else {
							Log.debug(getClass(), () -> "processRule() Monitor Workflow Disabled Rule " + rule.getName() + " workflow=" + rule.getMonitor_account() + "/" + rule.getMonitor_wf_group() + "/" + rule.getMonitor_workflow());
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			} else {
				Log.debug(getClass(), () -> "processRule() Monitor Workflow undefined Rule " + rule.getName() + " workflow=" + rule.getMonitor_account() + "/" + rule.getMonitor_wf_group() + "/" + rule.getMonitor_workflow());
			}
		}
		if (wfEnabled) {
			
			// A null activation time means active at once; otherwise that instant must have
			// passed, and since before is strict an equal millisecond does not count.
			if ((null == rule.getActivationTime()) || (rule.getActivationTime().before(new Date(System.currentTimeMillis())))) {
				processRule = true;
			}
			
			try {
				// The every-second expression is treated as always matching and is not parsed; any
				// other expression is parsed on each call and must match the current time.
				if ((null != rule.getCronExpr()) && (false == rule.getCronExpr().equals("* * * * * ?"))) {
					if (true == processRule) {
						CronExpression cron = new CronExpression(rule.getCronExpr());
						// Quartz ignores milliseconds and tests the current second, so with 0 0/5
						// * * * ? the rule runs only on passes that land on second zero of a
						// minute divisible by five.
						processRule = cron.isSatisfiedBy(new Date(System.currentTimeMillis()));			
					}
				}
				
				if ((true == CollectionUtils.isNotEmpty(rule.getCalendarNames())) && (true == processRule)) {
					List<HolidayCalendar> cals = BridgegatePersister.getInstance().fetchCalendarsByNames(rule.getCalendarNames());
					// Excluded dates of all named calendars are merged into one list; duplicates
					// across calendars do no harm because only membership is tested.
					List<Date> excludedDates = cals.stream().flatMap(s -> s.getExcludedDates().stream()).collect(Collectors.toList());
					SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
					// Formatting and re-parsing with dd/MM/yyyy drops the time of day, giving
					// midnight today in the default time zone; the rule is skipped only when an
					// excluded date equals that instant, as Date.equals compares milliseconds.
					if ( (true == CollectionUtils.isNotEmpty(excludedDates)) && (true == excludedDates.contains(formatter.parse(formatter.format(new Date())))) ) {
							processRule = false;
					}
					
				}
				
			} catch (Exception e) {
				Log.exception(getClass(), e);
			}			
		}
		return processRule;
	}

	
	
	
	/**
	 * Matches one queued AS2 failure against every due AS2 rule: unknown-partnership rules take
	 * only the missing-partnership type, send rules the four send-side failures, receive rules the
	 * five receive-side failures. One event can fire several rules, each through
	 * processBAM_AS2_MESSAGE_ERRORS. Rules are reloaded for every event, so ten queued events read
	 * the rule list ten times.
	 */
	public void processAS2BAMEvent(AS2ServerEvent be) {
		try {
			ArrayList<Rule> list = BridgegatePersister.getInstance().getBamRules();
			Iterator<Rule> itr = list.iterator();
			while (itr.hasNext()) {
				Rule rule = itr.next();
				if (processRule(rule)) {
					if ("BAM_AS2_UNKNOWN_PARTNERSHIP".equals(rule.getRule_type()) && (be.getType() == AS2ServerEvent.AS2_MISSING_PARTNERSHIP)) {
						processBAM_AS2_MESSAGE_ERRORS(be, rule);
					} else if ("BAM_AS2_SEND_MESSAGE_ERRORS".equals(rule.getRule_type())) {
						if ((be.getType() == AS2ServerEvent.AS2_MESSAGE_SEND_FAIL) ||
								(be.getType() == AS2ServerEvent.UNABLE_TO_COMPRESS_DATA) ||
								(be.getType() == AS2ServerEvent.UNABLE_TO_ENCRYPT_DATA)	||
								(be.getType() == AS2ServerEvent.UNABLE_TO_SIGN_DATA)) {
									processBAM_AS2_MESSAGE_ERRORS(be, rule);
							}
						
					} else if ("BAM_AS2_RECEIVE_MESSAGE_ERRORS".equals(rule.getRule_type())) {
						if ((be.getType() == AS2ServerEvent.AS2_MESSAGE_RECEIVE_FAIL)
								|| (be.getType() == AS2ServerEvent.UNABLE_TO_DECOMPRESS_DATA)
								|| (be.getType() == AS2ServerEvent.UNABLE_TO_DECRYPT_DATA)
								|| (be.getType() == AS2ServerEvent.UNABLE_TO_VERIFY_SIGNATURE)
								|| (be.getType() == AS2ServerEvent.AS2_UNABLE_TO_SEND_MDN)) {
									processBAM_AS2_MESSAGE_ERRORS(be, rule);
							}
						}
					}
				}
			
		} catch (Exception e) {
	    	Log.exception(getClass(), e);
		}
	}

	



	
	/**
	 * Processes the BAM rules
	 * 
	 */
	public void processBAM_AS2_MESSAGE_ERRORS(AS2ServerEvent be, Rule rule) {
		try {
			// A rule with a non-empty AS2 ID other than SELECT, in any case, applies only when it
			// equals the partnership's receiver as2_id, ignoring case; a null, empty or SELECT
			// value matches every partner. With rule ID PARTNER1, receiver partner1 proceeds and
			// receiver PARTNER2 returns here.
			if ((null != rule.getAs2_id()) && (null != be) && (rule.getAs2_id().length() > 0) && 
						(false == rule.getAs2_id().equalsIgnoreCase("SELECT")) && (false == rule.getAs2_id().equalsIgnoreCase(be.getMessage().getPartnership().getReceiverID("as2_id")))) {
				
				return;
			}
			// The event detail plus the sender/receiver ID becomes the rule description, which the
			// logEvent call below uses to find an earlier record.
			String msg = be.getDetail();
			msg+=" "+be.getSenderReceiverID();
			rule.setDescription(msg);
			rule.setDetails(be.getDetails());
			rule.setStatus("ALERT");
			// checkDescription makes the history lookup match this description, so each distinct
			// message keeps its own record; updateNoEmail makes a repeat still rewrite that record
			// and raise its count, while email goes out only when the status changes.
			logEvent(rule, false, true, true);
			
		} catch (Exception e) {
			Log.exception(getClass(), e);
		}		
		
	}
	
	
	/**
	 * Processes the BAM rules
	 * 
	 */
	public void processSLA_DATA_RECEIVED_RULE(Rule rule) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			final String identifyingInfo = (rule != null ? "Rule id=" + rule.getId() : "");
			conn=DBPool.getConnection();
			// Only the newest successful inbound row for the monitored workflow is read, and only
			// its timestamp is used.
			String sql="SELECT DATASIZE,TRANS_ID,BG_TIMESTAMP FROM bg_udt_admin_adapter where ACCOUNT_ID=? AND WORKFLOW_GROUP_XREF=? AND WORKFLOW_NAME_XREF=? and SUCCESS=1 and DIRECTION='IN' ORDER BY BG_TIMESTAMP DESC limit 1";		
			pstmt = conn.prepareStatement(sql);
			// The account, group and workflow names are turned into numeric IDs; identifyingInfo
			// tags those lookups with the rule ID.
			pstmt.setInt(1, AdminPersister.getAccountIdByName(rule.getMonitor_account()));
			pstmt.setInt(2, BridgeGateController.getWFGroupIdByName(rule.getMonitor_account(),rule.getMonitor_wf_group(),	identifyingInfo));
			pstmt.setInt(3, WorkFlowPersister.getWFIdByName(rule.getMonitor_account(),rule.getMonitor_wf_group(),rule.getMonitor_workflow(),identifyingInfo));
			rs = pstmt.executeQuery();
			// The age of the last arrival in milliseconds is compared with the rule's intervals in
			// seconds. With interval 3600 and warn interval 1800, data last seen 45 minutes ago
			// gives 2,700,000 ms: under 3,600,000 but over 1,800,000, so WARN. Under both limits,
			// RESOLVED is logged only with auto-resolve on; otherwise nothing is logged.
			if (rs.next()) {
				Timestamp ts = rs.getTimestamp("BG_TIMESTAMP");
				long now = System.currentTimeMillis();
				long lastIntvl = now-ts.getTime();
				if (lastIntvl > (rule.getInterval() * 1000)) {
					rule.setStatus("ALERT");
					logEvent(rule);
				} else if (lastIntvl > (rule.getWarn_interval() * 1000)) {
					rule.setStatus("WARN");
					logEvent(rule);
				} else if (rule.isAutoResolve()) {
					rule.setStatus("RESOLVED");
					logEvent(rule);
				}
			} else {
				// No successful inbound row at all counts as an alert.
				rule.setStatus("ALERT");
				logEvent(rule);
			}
						
		} catch (Exception e) {
			Log.exception(getClass(), e);
		}finally{
			DBUtils.closeDBObjects(rs, pstmt, conn);
		}
	}
	
	

	
	
	/**
	 * Processes the BAM rules
	 * 
	 */
	public void processSLA_SLA_DATA_SENT(Rule rule) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			final String identifyingInfo = (rule != null ? "Rule id=" + rule.getId() : "");
			conn=DBPool.getConnection();
			// Same check as the received-data rule but on outbound rows, so the thresholds, the
			// no-row alert and auto-resolve behave the same way.
			String sql="SELECT DATASIZE,TRANS_ID,BG_TIMESTAMP FROM bg_udt_admin_adapter where ACCOUNT_ID=? AND WORKFLOW_GROUP_XREF=? AND WORKFLOW_NAME_XREF=? and SUCCESS=1 and DIRECTION='OUT' ORDER BY BG_TIMESTAMP DESC limit 1";		
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, AdminPersister.getAccountIdByName(rule.getMonitor_account()));
			pstmt.setInt(2, BridgeGateController.getWFGroupIdByName(rule.getMonitor_account(),rule.getMonitor_wf_group(),	identifyingInfo));
			pstmt.setInt(3, WorkFlowPersister.getWFIdByName(rule.getMonitor_account(),rule.getMonitor_wf_group(),rule.getMonitor_workflow(),identifyingInfo));
			rs = pstmt.executeQuery();
			if (rs.next()) {
				Timestamp ts = rs.getTimestamp("BG_TIMESTAMP");
				long now = System.currentTimeMillis();
				long lastIntvl = now-ts.getTime();
				if (lastIntvl > (rule.getInterval() * 1000)) {
					rule.setStatus("ALERT");
					logEvent(rule);
				} else if (lastIntvl > (rule.getWarn_interval() * 1000)) {
					rule.setStatus("WARN");
					logEvent(rule);
				} else if (rule.isAutoResolve()) {
					rule.setStatus("RESOLVED");
					logEvent(rule);
				}
			} else {
				rule.setStatus("ALERT");
				logEvent(rule);
			}			
		} catch (Exception e) {
			Log.exception(getClass(), e);
		}finally{
			DBUtils.closeDBObjects(rs, pstmt, conn);
		}		
	}

	
	/**
	 * Processes the BAM rules
	 * 
	 */
	public void processSLA_WORKFLOW_MAX_TIME(Rule rule) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// Pull the most recent Event History for this rule and use its time
			// as last fetched Time
			ArrayList<EventHistory> ehList = BridgegatePersister.getInstance().getBamEventHistory(null,
					rule.getMonitor_account(), rule.getMonitor_wf_group(), rule.getMonitor_workflow(), 1);

			// eventHistBgtm is the lower bound for the auto-resolve query below: the time of the
			// latest history record for this workflow, or one hour ago when there is none.
			Timestamp eventHistBgtm = new Timestamp(System.currentTimeMillis() - 60 * 60 * 1000); // default 1hr
			if ((ehList != null) && (ehList.size() >= 1)) {
				eventHistBgtm = ehList.get(0).getEventTime();
			}
			// run query for max Exceeded, ordered desc by BG_TIMESTAMP, limit 5
			// re query if within Max Interval limit and see if this fails again
			Timestamp bgtm = new Timestamp(System.currentTimeMillis() - ((rule.getInterval() * 1000) + (60 * 60 * 1000))); // Max Interval plus 1hr

			String[] filterStatuses = { "WARN", "ALERT" };

			ArrayList<EventHistory> ehWarnAlertList = BridgegatePersister.getInstance().getBamEventHistory(filterStatuses,
					rule.getMonitor_account(), rule.getMonitor_wf_group(), rule.getMonitor_workflow(), 1);

			if ((ehWarnAlertList != null) && (ehWarnAlertList.size() >= 1)) {
				// Carrying over the links of the latest WARN or ALERT record keeps the
				// transactions already reported, so the record written later lists them together
				// with new ones.
				rule.setTransactionLinkArray(ehWarnAlertList.get(0).getTransactionLinkArray());
			}

			// History since bgtm, fetched with -1 as the count argument, is what
			// addUniqueTransactionLink checks so the same transaction is not reported twice.
			ehList = BridgegatePersister.getInstance().getBamEventHistory(null, rule.getMonitor_account(),
					rule.getMonitor_wf_group(), rule.getMonitor_workflow(), -1, bgtm);

			conn = DBPool.getConnection();

			final String identifyingInfo = (rule != null ? "Rule id=" + rule.getId() : "");

			StringBuilder sql = new StringBuilder(
					"SELECT TRANS_ID, (IF((TRANS_TIME = 0 OR TRANS_TIME = 1), (TIMESTAMPDIFF(SECOND,START_TIME,NOW()))*1000 , TRANS_TIME)) AS TRANS_TIME");
			sql.append(" FROM bg_transaction");
			sql.append(" WHERE ACCOUNT_ID = ?");
			sql.append(" AND WORKFLOW_GROUP_XREF = ?");
			sql.append(" AND WORKFLOW_NAME_XREF = ?");
			// DAY_OF_MONTH limits rows to today's day number, which parameter 4 supplies from the
			// local calendar.
			sql.append(" AND DAY_OF_MONTH = ?");
			sql.append(" AND BG_TIMESTAMP > ?");
			sql.append(" AND (IF((TRANS_TIME = 0 OR TRANS_TIME = 1), (TIMESTAMPDIFF(SECOND,START_TIME,NOW()))*1000 , TRANS_TIME)) > ?");
			sql.append(" ORDER BY BG_TIMESTAMP DESC limit 5");

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, AdminPersister.getAccountIdByName(rule.getMonitor_account()));
			pstmt.setInt(2, BridgeGateController.getWFGroupIdByName(rule.getMonitor_account(), rule.getMonitor_wf_group(),
					identifyingInfo));
			pstmt.setInt(3,
					WorkFlowPersister.getWFIdByName(rule.getMonitor_account(), rule.getMonitor_wf_group(),
							rule.getMonitor_workflow(), identifyingInfo));

			pstmt.setInt(4, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

			pstmt.setTimestamp(5, bgtm);
			// Rows qualify once past the warning bound, not the alert one; WARN versus ALERT is
			// decided after reading. A warn interval of 300 gives a bound of 300000 ms.
			pstmt.setInt(6, ((rule.getWarn_interval()) * 1000));

			rs = pstmt.executeQuery();

			// The header is appended to the rule's existing description with no separator.
			String transLink = new String(
					rule.getDescription() + "The following transactions exceeded the SLA Max Time Rule:");
			rule.setDescription(transLink);

			int tcnt = 0;
			long maxETime = 0;

			// The query returns at most five rows, so at most five links are counted here.
			// maxETime keeps the largest time among accepted rows only, so rows skipped as already
			// reported do not affect the level.
			while (rs.next() && (tcnt <= 5)) {
				long etime = rs.getLong("TRANS_TIME");
				if (addUniqueTransactionLink(ehList, rule, rs.getString("TRANS_ID"), etime)) {
					if (etime > maxETime)
						maxETime = etime;
					tcnt++;
				}
			}

			if (tcnt > 0) {
				// With interval 600 and warn 300, a worst accepted time of 700000 ms logs ALERT
				// and 450000 ms logs WARN. Since rows were filtered on the warning bound, every
				// accepted row exceeds it and one of the two branches runs.
				if (maxETime > (rule.getInterval() * 1000)) {
					logEventHistory(ehWarnAlertList, rule, "ALERT");
				} else if (maxETime > (rule.getWarn_interval() * 1000)) {
					logEventHistory(ehWarnAlertList, rule, "WARN");
				}
			} else if (rule.isAutoResolve()) {
				PreparedStatement pstmtR = null;
				ResultSet rsR = null;

				try {
					sql = new StringBuilder(
							"SELECT TRANS_ID, (IF((TRANS_TIME = 0 OR TRANS_TIME = 1), (TIMESTAMPDIFF(SECOND,START_TIME,NOW()))*1000 , TRANS_TIME)) AS TRANS_TIME");
					sql.append(" FROM bg_transaction");
					sql.append(" WHERE STATUS_XREF<>5"); // No DONE 
					sql.append(" AND STATUS_XREF<>6"); // No QUEUED 
					sql.append(" AND ACCOUNT_ID = ?");
					sql.append(" AND WORKFLOW_GROUP_XREF = ?");
					sql.append(" AND WORKFLOW_NAME_XREF = ?");
					sql.append(" AND DAY_OF_MONTH = ?");
					sql.append(" AND BG_TIMESTAMP > ?");
					// TRANS_TIME > 0 drops rows stored with zero, while a value of 1 passes and is
					// measured from START_TIME.
					sql.append(" AND TRANS_TIME > 0");
					sql.append(" AND (IF((TRANS_TIME = 0 OR TRANS_TIME = 1), (TIMESTAMPDIFF(SECOND,START_TIME,NOW()))*1000 , TRANS_TIME)) <= ?");
					sql.append(" ORDER BY BG_TIMESTAMP DESC limit 5");

					pstmtR = conn.prepareStatement(sql.toString());
					pstmtR.setInt(1, AdminPersister.getAccountIdByName(rule.getMonitor_account()));
					pstmtR.setInt(2, BridgeGateController.getWFGroupIdByName(rule.getMonitor_account(),
							rule.getMonitor_wf_group(), identifyingInfo));
					pstmtR.setInt(3, WorkFlowPersister.getWFIdByName(rule.getMonitor_account(), rule.getMonitor_wf_group(),
							rule.getMonitor_workflow(), identifyingInfo));

					pstmtR.setInt(4, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

					// Only transactions newer than the latest history record can resolve it.
					pstmtR.setTimestamp(5, eventHistBgtm);
					// The upper bound is the alert interval, not the warning one: with interval
					// 600, a transaction measured at 600000 ms or less qualifies.
					pstmtR.setInt(6, ((rule.getInterval()) * 1000));

					rsR = pstmtR.executeQuery();

					if (rsR.next()) {
						rule.setStatus("RESOLVED");
						logEvent(rule);
					}
				} finally {
					// Closes only the inner statement and result set; the shared connection is
					// closed by the outer finally.
					DBUtils.closeDBObjects(rsR, pstmtR, null);
				}

			}
			
		} catch (Exception e) {
			Log.exception(getClass(), e);
		} finally {
			DBUtils.closeDBObjects(rs, pstmt, conn);
		}
	}


	/**
	 * Processes the BAM rules
	 * 
	 */
	public void processSLA_WORKFLOW_QUEUED(Rule rule) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// Pull the most recent Alert/Warn Event History for this rule
			String[] filterStatuses = { "WARN", "ALERT" };
			ArrayList<EventHistory> ehList = BridgegatePersister.getInstance().getBamEventHistory(filterStatuses,
					rule.getMonitor_account(), rule.getMonitor_wf_group(), rule.getMonitor_workflow(), 1);

			final String identifyingInfo = (rule != null ? "Rule id=" + rule.getId() : "");

			conn = DBPool.getConnection();
			StringBuilder sql = new StringBuilder("SELECT TRANS_ID, TRANS_TIME");
			sql.append(" FROM bg_transaction");
			// Selects every queued transaction of the workflow for today with no row limit,
			// because the full count decides the level.
			sql.append(" WHERE STATUS_XREF=6");
			sql.append(" AND ACCOUNT_ID = ?");
			sql.append(" AND WORKFLOW_GROUP_XREF = ?");
			sql.append(" AND WORKFLOW_NAME_XREF = ?");

			sql.append(" AND DAY_OF_MONTH = ?"); // Same day only

			sql.append(" ORDER BY BG_TIMESTAMP DESC");

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, AdminPersister.getAccountIdByName(rule.getMonitor_account()));
			pstmt.setInt(2, BridgeGateController.getWFGroupIdByName(rule.getMonitor_account(), rule.getMonitor_wf_group(),
					identifyingInfo));
			pstmt.setInt(3,
					WorkFlowPersister.getWFIdByName(rule.getMonitor_account(), rule.getMonitor_wf_group(),
							rule.getMonitor_workflow(), identifyingInfo));

			pstmt.setInt(4, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

			rs = pstmt.executeQuery();
			String transLink = new String(
					rule.getDescription() + "The following transactions are in Queued Status:");
			rule.setDescription(transLink);
			int tcnt = 0;
			int totalQueued = 0;
			// The link list starts empty on each call, so unlike the max-time and error checks,
			// earlier reports are not carried over.
			rule.setTransactionLinkArray(new ArrayList<String>());

			while (rs.next()) {
				totalQueued++; // Total Queued Transactions
				// tcnt starts at 0 and the test is <= 5, so up to six transaction IDs are kept as
				// links while totalQueued counts every row.
				if (tcnt <= 5) {
					rule.addUniqueTransactionLink(rs.getString("TRANS_ID")); // just a set of the first ones
					tcnt++;
				}
			}

			// Here interval and warn interval are counts of queued transactions, not seconds. With
			// interval 10 and warn 5, seven queued gives WARN and ten or more gives ALERT; below
			// five, RESOLVED is logged only with auto-resolve on.
			if (totalQueued >= rule.getInterval()) {
				logEventHistory(ehList, rule, "ALERT");
			} else if (totalQueued >= rule.getWarn_interval()) {
				logEventHistory(ehList, rule, "WARN");
			} else if (rule.isAutoResolve()) {
				rule.setStatus("RESOLVED");
				logEvent(rule);
			}

			
		} catch (Exception e) {
			Log.exception(getClass(), e);

		} finally {
			DBUtils.closeDBObjects(rs, pstmt, conn);
		}

	}


	
	/**
	 * Processes the BAM rules
	 * 
	 */
	public void processSLA_WORKFLOW_ERRORS(Rule rule) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// Pull the most recent Event History for this rule and use its time
			// as last fetched Time
			ArrayList<EventHistory> ehList = BridgegatePersister.getInstance().getBamEventHistory(null,
					rule.getMonitor_account(), rule.getMonitor_wf_group(), rule.getMonitor_workflow(), 1);

			Timestamp eventHistBgtm = new Timestamp(System.currentTimeMillis() - 60 * 60 * 1000); // default 1hr
			if ((ehList != null) && (ehList.size() >= 1)) {
				eventHistBgtm = ehList.get(0).getEventTime();
			}
			// run query for errors, ordered desc by BG_TIMESTAMP, limit 5
			Timestamp bgtm = new Timestamp(
					System.currentTimeMillis() - ((rule.getInterval() * 1000) + (60 * 60 * 1000))); // Max Interval plus 1hr
			final String identifyingInfo = (rule != null ? "Rule id=" + rule.getId() : "");

			String[] filterStatuses = { "WARN", "ALERT" };
			ArrayList<EventHistory> ehWarnAlertList = BridgegatePersister.getInstance().getBamEventHistory(filterStatuses,
					rule.getMonitor_account(), rule.getMonitor_wf_group(), rule.getMonitor_workflow(), 1);
			if ((ehWarnAlertList != null) && (ehWarnAlertList.size() >= 1)) {
				rule.setTransactionLinkArray(ehWarnAlertList.get(0).getTransactionLinkArray());
			}

			ehList = BridgegatePersister.getInstance().getBamEventHistory(null, rule.getMonitor_account(),
					rule.getMonitor_wf_group(), rule.getMonitor_workflow(), -1, bgtm);

			conn = DBPool.getConnection();
			StringBuilder sql = new StringBuilder("SELECT TRANS_ID, TRANS_TIME ");

			sql.append(" FROM bg_transaction");

			// The error-type flags pick which error statuses to match; when no flag applies, or no
			// type is set, the filter falls back to status 7 alone.
			if (rule.getWf_err_type() != null) {
				if (rule.isErrorTypeTE()) {
					sql.append(" WHERE STATUS_XREF = 10");
				} else if (rule.isErrorTypeVE()) {
					sql.append(" WHERE STATUS_XREF = 11");
				} else if (rule.isErrorTypeTE_VE()) {
					sql.append(" WHERE (STATUS_XREF = " + IWorkflowStatus.STATUS_TRANSLATION_ERRORS
							+ " OR STATUS_XREF = 11)");
				} else if (rule.isErrorTypeERR_TE()) {
					sql.append(" WHERE (STATUS_XREF = 7 OR STATUS_XREF = 10)");
				} else if (rule.isErrorTypeERR_VE()) {
					sql.append(" WHERE (STATUS_XREF = 7 OR STATUS_XREF = 11)");
				} else if (rule.isErrorTypeALL()) {
					sql.append(" WHERE (STATUS_XREF = 7 OR STATUS_XREF = 10 OR STATUS_XREF = 11)");
				} else if (rule.isErrorTypeERR()) {
					sql.append(" WHERE STATUS_XREF = 7");
				} else {
					sql.append(" WHERE STATUS_XREF = 7");
				}
			} else {
				sql.append(" WHERE STATUS_XREF = 7");
			}

			sql.append(" AND ACCOUNT_ID = ?");
			sql.append(" AND WORKFLOW_GROUP_XREF = ?");
			sql.append(" AND WORKFLOW_NAME_XREF = ?");
			// The parameter order differs from the max-time check: here the timestamp is parameter
			// 4 and the day of month parameter 5, following the order of these clauses.
			sql.append(" AND BG_TIMESTAMP > ?");
			sql.append(" AND DAY_OF_MONTH = ?"); // Same day only
			sql.append(" ORDER BY BG_TIMESTAMP DESC limit 5");

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, AdminPersister.getAccountIdByName(rule.getMonitor_account()));
			pstmt.setInt(2, BridgeGateController.getWFGroupIdByName(rule.getMonitor_account(), rule.getMonitor_wf_group(),
					identifyingInfo));
			pstmt.setInt(3,
					WorkFlowPersister.getWFIdByName(rule.getMonitor_account(), rule.getMonitor_wf_group(),
							rule.getMonitor_workflow(), identifyingInfo));
			pstmt.setTimestamp(4, bgtm);
			pstmt.setInt(5, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			rs = pstmt.executeQuery();
			String transLink = new String(
					rule.getDescription() + "The following transactions are in Error Status:");
			rule.setDescription(transLink);
			int tcnt = 0;

			// Passing -1 as elapsed time makes addUniqueTransactionLink reject any ID already in
			// recent history whatever its status, so each error transaction is reported once.
			while (rs.next() && (tcnt <= 5)) {
				if (addUniqueTransactionLink(ehList, rule, rs.getString("TRANS_ID"), -1L)) {
					tcnt++;
				}
			}

			// Any new error transaction raises ALERT; this check has no WARN level and does not
			// read the warn interval.
			if (tcnt > 0) {
				logEventHistory(ehWarnAlertList, rule, "ALERT");
			} else if (rule.isAutoResolve()) {
				
				// The auto-resolve query uses the same error statuses with TRANS_TIME > 0 and rows
				// newer than the latest history record; finding any such row logs RESOLVED.
				PreparedStatement pstmtR = null;
				ResultSet rsR = null;
				try {
					sql = new StringBuilder("SELECT TRANS_ID, TRANS_TIME ");
					sql.append(" FROM bg_transaction");
					if (rule.getWf_err_type() != null) {
						if (rule.isErrorTypeTE()) {
							sql.append(" WHERE STATUS_XREF = 10");
						} else if (rule.isErrorTypeVE()) {
							sql.append(" WHERE STATUS_XREF = 11");
						} else if (rule.isErrorTypeTE_VE()) {
							sql.append(" WHERE (STATUS_XREF = 10 OR STATUS_XREF = 11)");
						} else if (rule.isErrorTypeERR_TE()) {
							sql.append(" WHERE (STATUS_XREF = 7 OR STATUS_XREF = 10)");
						} else if (rule.isErrorTypeERR_VE()) {
							sql.append(" WHERE (STATUS_XREF = 7 OR STATUS_XREF = 11)");
						} else if (rule.isErrorTypeALL()) {
							sql.append(" WHERE (STATUS_XREF = 7 OR STATUS_XREF = 10 OR STATUS_XREF = 11)");
						} else if (rule.isErrorTypeERR()) {
							sql.append(" WHERE STATUS_XREF = 7");
						} else {
							sql.append(" WHERE STATUS_XREF = 7");
						}
					} else {
						sql.append(" WHERE STATUS_XREF = 7");
					}
					sql.append(" AND TRANS_TIME > 0");
					sql.append(" AND ACCOUNT_ID = ?");
					sql.append(" AND WORKFLOW_GROUP_XREF = ?");
					sql.append(" AND WORKFLOW_NAME_XREF = ?");
					sql.append(" AND BG_TIMESTAMP > ?");
					sql.append(" AND DAY_OF_MONTH = ?"); // Same day only
					sql.append(" ORDER BY BG_TIMESTAMP DESC limit 5");

					pstmtR = conn.prepareStatement(sql.toString());
					pstmtR.setInt(1, AdminPersister.getAccountIdByName(rule.getMonitor_account()));
					pstmtR.setInt(2, BridgeGateController.getWFGroupIdByName(rule.getMonitor_account(),
							rule.getMonitor_wf_group(), identifyingInfo));
					pstmtR.setInt(3, WorkFlowPersister.getWFIdByName(rule.getMonitor_account(), rule.getMonitor_wf_group(),
							rule.getMonitor_workflow(), identifyingInfo));
					pstmtR.setTimestamp(4, eventHistBgtm);
					pstmtR.setInt(5, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
					rsR = pstmtR.executeQuery();
					if (rsR.next()) {
						rule.setStatus("RESOLVED");
						logEvent(rule);
					} 
				} finally {
					DBUtils.closeDBObjects(rsR, pstmtR, null);
				}
			}
		} catch (Exception e) {
			Log.exception(getClass(), e);
		} finally {
			DBUtils.closeDBObjects(rs, pstmt, conn);
		}
	}


	
	/**
	 * Log an Alert (create the Event if it does not exist)
	 * @param rule
	 */	
	public void logEvent(Rule rule) {
		// Not forced, not matched by description, and a repeat with the same status changes
		// nothing.
		logEvent(rule, false);
	}
	
	
	/**
	 * Log an Alert Event (create the Event if it does not exist)
	 * @param rule
	 * @param forceUpdate
	 */
	public void logEvent(Rule rule, boolean forceUpdate) {
		logEvent(rule, forceUpdate, false, false);
	}

	/**
	 * Log an Alert Event (create the Event if it does not exist)
	 * @param rule
	 * @param forceUpdate
	 */
	public void logEvent(Rule rule, boolean forceUpdate, boolean updateNoEmail, boolean checkDescription) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;

		// getStatus is read before the try block, so a null status throws to the caller; every
		// caller sets the status first.
		boolean isResolved = rule.getStatus().equals("RESOLVED");

		
		try {
			// See if this event was already logged
			conn=DBPool.getConnection();
			String sql="SELECT * FROM bg_bam_event_history where rule_id=? AND rule_group_id=? ";
			if (checkDescription) {
				sql +=" AND rule_description = ? ";
			}
			// Finds the newest open WARN or ALERT record for this rule and group, and for a
			// RESOLVED status also a resolved one. For rule 7 in group 2 with status ALERT, it
			// selects the last WARN or ALERT row for 7/2.
			sql+="AND status in ('WARN','ALERT'"+((isResolved)?",'RESOLVED'":"")+") order by id desc limit 1";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, rule.getId());
			pstmt.setInt(2, rule.getGroup_id());
			if (checkDescription) {
				pstmt.setString(3, rule.getDescription());
			}
			rs = pstmt.executeQuery();
			boolean recordFound = rs.next();
			// A new WARN or ALERT with no earlier record saves a history row and sends one email
			// when recipients or a predefined connection are set; ALERT uses the alert list and
			// connection, WARN the warning ones.
			if (!recordFound && !isResolved) {
				// Create one
				BridgegatePersister.getInstance().saveBamEvent(rule,"");
				String emailSubject = rule.getEmailSubject();
				if (("ALERT".equalsIgnoreCase(rule.getStatus())) && ((((rule.getEmail() != null) &&
					(rule.getEmail().length() > 0))) || (rule.getRule_pdc() != null) && (rule.getRule_pdc().length() > 0))) {
					sendEmail(emailSubject, getEmailBodyForRule(rule,"detected"),rule.getEmail(),initPredefinedSettings(rule, true));
				} else if (("WARN".equalsIgnoreCase(rule.getStatus())) && (((rule.getEmailwarn() != null)&&(rule.getEmailwarn().length()>0)) || (rule.getRule_pdc_warn() != null) && (rule.getRule_pdc_warn().length() > 0))) {
					sendEmail(emailSubject, getEmailBodyForRule(rule,"detected"),rule.getEmailwarn(),initPredefinedSettings(rule, false));
				}
				return;
			} else if (recordFound) {
				// ok, we have one that must be updated, only if new status != old status
				String id = rs.getString("id");
				String status = rs.getString("status");
				int eventCount = rs.getInt("event_count");
				eventCount++;
				
				// The row is rewritten when the status changed, when forced, or when updateNoEmail
				// asks for repeats to be recorded; event_count goes up by one on each rewrite, so
				// 3 becomes 4.
				if (updateNoEmail || forceUpdate || !status.equals(rule.getStatus())) {
					// was updated
					sql = "UPDATE bg_bam_event_history set status=?, event_count=?, event_transactions=?";
					String detailMsg = "";

					// RESOLVED also stamps the row with fixed system resolution notes and the
					// current time.
					if (isResolved) {
						detailMsg = "This Rule has been Resolved by the system.";
						sql += ", resolution_notes='" + detailMsg + "',resolved_by='system',resolved_timestamp=NOW()";
					}
					sql += " where id=?";
					stmt = conn.prepareStatement(sql);
					stmt.setString(1, rule.getStatus());
					stmt.setInt(2, eventCount);
					// The transaction links are stored in their string form.
					stmt.setString(3, String.valueOf(rule.getTransactionLinks()));
					stmt.setString(4, id);
					stmt.executeUpdate();
				}

				// email only when the status changed or the update is forced
				if (forceUpdate || !status.equals(rule.getStatus())) {
					String emailSubject = rule.getEmailSubject();
					if (("ALERT".equalsIgnoreCase(status)) && (((rule.getEmail() != null) && (rule.getEmail().length() > 0)) || (rule.getRule_pdc() != null) && (rule.getRule_pdc().length() > 0))) {
						String body2 = "detected";
						if (rule.getStatus().equals("RESOLVED"))
							body2 = "RESOLVED the Alert for";

						sendEmail(emailSubject, getEmailBodyForRule(rule,body2), rule.getEmail(),initPredefinedSettings(rule, true));
					}
					if (("WARN".equalsIgnoreCase(status)) && (((rule.getEmailwarn() != null) && (rule.getEmailwarn().length() > 0)) || (rule.getRule_pdc_warn() != null) && (rule.getRule_pdc_warn().length() > 0))) {
						String body2 = "detected";
						if (rule.getStatus().equals("RESOLVED"))
							body2 = "RESOLVED the Warning for";

						sendEmail(emailSubject, getEmailBodyForRule(rule,body2), rule.getEmailwarn(),initPredefinedSettings(rule, false));
					}


				}
				// After this return, the remaining branch covers a RESOLVED status with no
				// matching record, which saves a new history row without email.
				return;
			} else {
				// Create one
				BridgegatePersister.getInstance().saveBamEvent(rule,"");
			}
			
		} catch (Exception e) {
			Log.exception(getClass(), e);
		}finally{
			DBUtils.closeDBObjects(rs, pstmt, conn);
		}
	}




    
	/**
	 * Builds a plain-text body with CRLF line breaks and tab-indented fields; body2 completes the
	 * opening sentence, such as detected or RESOLVED the Alert for. If a step such as the host
	 * lookup fails, the exception is logged and the text built so far is returned.
	 */
	public String getEmailBodyForRule(Rule rule, String body2){
		String body="The BridgeGate Business Activity Monitoring has "+body2+" the following for Rule:";
		try{
			
			body +="\r\n"+"\t"+"Account:"+rule.getMonitor_account();
			body +="\r\n"+"\t"+"Workflow Group:"+rule.getMonitor_wf_group();
			body +="\r\n"+"\t"+"Workflow:"+rule.getMonitor_workflow();
			
			body +="\r\n"+"\t"+"Name:"+rule.getName();
			body +="\r\n"+"\t"+"Description:"+rule.getDescription();
			// The rule type is shown through its localized label.
			body +="\r\n"+"\t"+"Type: "+LocalizedText.getLocalizedString(rule.getRule_type());
			body +="\r\n"+"\t"+"Status: "+rule.getStatus();
			
			String hostName = SystemManager.getLocalServer().getHostName();
			
			body +="\r\n"+"\r\n"+"This message was sent from "+hostName;
			body +="\r\n"+" Please login to BridgeGate to view the details.";
		}catch(Exception ex){
			Log.exception(getClass(), ex);
		}
		return body;
    }
	
	
	
	/**
	 * Sends through the system support mailbox when no predefined settings map is given, otherwise
	 * builds a new Email entirely from the map. A negative SMTP reply is logged as an error, not
	 * thrown; exceptions from the mail client reach the caller, where logEvent logs them.
	 */
	private void sendEmail(String subject, String body, String to, Map<String, String> preDefMap) {

			Email emailModel=null;
			
			if (preDefMap == null) {
				// The support mailbox supplies the server and sender; subject, body and recipient
				// are set on the object it returns.
				emailModel = BridgeGateController.getBridgeGateSupportEmail();	
				emailModel.setSubject(subject);
				emailModel.setBody(body);
				emailModel.setMailTo(to);
				
				// Authentication is turned on only when both system admin username and password
				// are non-empty.
				if ((BridgeGateController.sysAdminUsername != null) && (BridgeGateController.sysAdminPassword != null)
						&& (BridgeGateController.sysAdminPassword.length() > 0)
						&& (BridgeGateController.sysAdminUsername.length() > 0)) {
					emailModel.setUsername(BridgeGateController.sysAdminUsername);
					emailModel.setPassword(BridgeGateController.sysAdminPassword);
					emailModel.setAuthRequired(true);
				} else {
					emailModel.setAuthRequired(false);
				}
				// SSL and TLS are only ever switched on here; a false setting leaves whatever the
				// returned object already had.
				if (BridgeGateController.sysAdminSSL) {
					emailModel.setUseSsl(BridgeGateController.sysAdminSSL);
				}	
				if (BridgeGateController.sysAdminTLS) {
					emailModel.setUseTls(BridgeGateController.sysAdminTLS);
				}	
				
			} else {
				
				emailModel = new Email();
				// The map supplies the server, addresses and flags; the to argument is not used in
				// this branch, so recipients come only from TO_EMAIL, CC_EMAIL and BCC_EMAIL.
				emailModel.setMailServer(preDefMap.get("CONNECTIONSTRING"));
				emailModel.setMailTo(preDefMap.get("TO_EMAIL"));
				emailModel.setMailFrom(preDefMap.get("FROM_EMAIL"));
				emailModel.setMailCC(preDefMap.get("CC_EMAIL"));
				emailModel.setMailBCC(preDefMap.get("BCC_EMAIL"));
				emailModel.setSubject(subject);
				
				String attFlag = preDefMap.get("OUTPUT_AS_ATTACHMENT");
				// Flags match TRUE in any case; any other value, or a missing key, leaves the
				// default.
				if ("TRUE".equalsIgnoreCase(attFlag)) {
					emailModel.setAsAttachment(true);
				}
				
				String tempFileName = preDefMap.get("FILENAME");
				
				String sReqAuth =preDefMap.get("REQUIRES_AUTHENTICATION");
				if ("TRUE".equalsIgnoreCase(sReqAuth)) {
					emailModel.setAuthRequired(true);
				}
				
				
				String useSsl =preDefMap.get("SSL");
				if ("TRUE".equalsIgnoreCase(useSsl)) {
					emailModel.setUseSsl(true);
				}
				
				
				String useTls =preDefMap.get("TLS");
				if ("TRUE".equalsIgnoreCase(useTls)) {
					emailModel.setUseTls(true);
				}
				
				emailModel.setUsername(preDefMap.get("USERNAME"));
				emailModel.setPassword(preDefMap.get("PASSWORD"));
				
				String htmlContent = preDefMap.get("HTML_CONTENT");
				if ("TRUE".equalsIgnoreCase(htmlContent)) {
					emailModel.setHtmlContent(true);	
				}
				
				String fileName = tempFileName;
				if (fileName == null || fileName.isEmpty()) {
					fileName = "attachment.txt";
				}
				
				emailModel.setBody(body.toString());	
				
			}

			EmailClient email = new EmailClient();
			EmailWriter emailOut = email.getWriter();
			emailOut.sendEmail(emailModel);
			EmailResponse emailResponse = emailOut.getResponse();
			// did we get bad smtp response??
			if (!emailResponse.isPositiveCompletion()) {
				
				String errorMsg = LocalizedText.getLocalizedString("FRG_SENDING_MAIL_") + emailModel.getMailTo()
						+ LocalizedText.getLocalizedString("FRG_SENDING_MAIL_SERVER") + emailModel.getMailServer()
						+ LocalizedText.getLocalizedString("_REASON_") + emailResponse.getMessage();
				Log.error(getClass(), errorMsg);

			} else {
				Log.debug(getClass(), "Email has been sent, subject="+subject);
			}
		}
		
		
		/**
		 * Returns the predefined settings named by the rule's alert or warning connection field
		 * for the monitored account, always with direction OUT, or null when the rule, account or
		 * connection name is missing or the settings are empty; a null result makes sendEmail use
		 * the support mailbox.
		 */
		public Map<String, String> initPredefinedSettings(Rule rule, boolean alert) {
			Map<String, String> preDefMap = null;
			String dir = "OUT";
			if (rule != null) {
				
				String accountName = rule.getMonitor_account();
				String predefined = rule.getRule_pdc_warn();
				if (alert) {
					predefined = rule.getRule_pdc();
				}
				if (predefined != null && accountName != null) {
					List<String> rtStudiosNames = Lists.newArrayList("STUDENT", "PROFESSIONAL");
					// For the STUDENT and PROFESSIONAL product types, the account's data
					// connections are refreshed locally before the settings are read.
					if (rtStudiosNames.contains(BridgeGateController.getInstance().getProductType())) {
						AdapterBase.refreshDataConnectionsLocal(accountName, predefined, dir);
					}

					preDefMap = BridgeGateController.getInstance().getPredefinedSettings(accountName, predefined, dir);
					if (preDefMap != null) {
						// An empty map becomes null, so sendEmail falls back to the support
						// mailbox instead of building a message with no server or recipients.
						if (preDefMap.size() == 0) {
							preDefMap = null;
						}
					}
				}
			}
			return preDefMap;
		}
		
		/**
		 * Turns a WARN or ALERT found by a check into a forced logEvent, a quiet update, or
		 * neither, based on earlier history. It forces logEvent when there is no history, or for
		 * ALERT when an unresolved record has another status. WARN after a recorded ALERT is
		 * raised to ALERT, except for queued rules. Otherwise the open record is updated without
		 * email if the rule holds at most five links and the level was not raised. publishEvent
		 * runs in every case.
		 */
		public void logEventHistory(List<EventHistory> ehList, Rule rule, String level) {
			if (rule != null) {
				String ruleLevel = level;
				boolean allowLogEventHistory = false;
				if (ehList != null && !ehList.isEmpty()) {
					for (EventHistory eh : ehList) {
						// Level ALERT with an unresolved WARN record forces an update that emails
						// because the status changes; level ALERT with the record already ALERT
						// does not force and falls to the quiet update.
						if(!level.equals(eh.getStatus()) && eh.getResolved_timestamp() == null && !"WARN".equals(level)) {
							allowLogEventHistory = true;
						}
						if ("WARN".equals(level)) {
							if ("ALERT".equals(eh.getStatus())) {
								if ("BAM_WORKFLOW_QUEUED".equals(rule.getRule_type())) {
									ruleLevel = level;
								} else {
									ruleLevel = eh.getStatus();
								}
							} 
						}
					}
				} else if (ehList == null || ehList.isEmpty()) {
					allowLogEventHistory = true;
				}
				
				if (allowLogEventHistory) {
					rule.setStatus(ruleLevel);
					logEvent(rule, true);
				} else if (rule.getTransactionLinksCount() <= 5 && ruleLevel.equals(level)) {
					rule.setStatus(ruleLevel);
					updateEvent(rule);
				}
				
				publishEvent(rule);			
			}
		}
		
		/**
		 * Adds transID to the rule's links unless a history record already contains it, and
		 * returns true when added; with no history every ID is added. For a timed check a known ID
		 * is re-added only when its record was WARN and elapsedTime has reached the alert
		 * interval, while -1 rejects every known ID. With interval 600 and an earlier WARN, 650000
		 * ms adds the link and 400000 ms does not.
		 */
		public boolean addUniqueTransactionLink(List<EventHistory> ehList, Rule rule, String transID, long elapsedTime) {
			boolean retVal = false;
			boolean addLink = true;

			if (rule != null && ehList != null && !ehList.isEmpty()) {
				
				for (EventHistory eh : ehList) {
					if (eh.getTransactionLinks() != null && eh.getTransactionLinks().contains(transID)) {
						if (elapsedTime != -1) {
							if ((elapsedTime < (rule.getInterval() * 1000) && "WARN".equals(eh.getStatus()))
									|| (!"WARN".equals(eh.getStatus()))) {
								addLink = false;
								break;
							}   
						} else {
							addLink = false;
							break;
						}
					}
				}
			}
			
			if (addLink) {
				rule.addUniqueTransactionLink(transID);
				retVal = true;
			}	
			return retVal;
		}
		
		/**
		 * Rewrites the newest open record for this rule and group with the current status, one
		 * more in event_count and the current links, without comparing statuses or sending email.
		 * A null status counts as not resolved; with no open record nothing is written.
		 */
		public void updateEvent(Rule rule) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			PreparedStatement stmt = null;
			boolean isResolved = rule.getStatus() != null ? rule.getStatus().equals("RESOLVED") : false;

			try {
				// See if this event was already logged
				conn = DBPool.getConnection();
				String sql = "SELECT * FROM bg_bam_event_history where rule_id=? AND rule_group_id=? AND status in ('WARN','ALERT'"
						+ ((isResolved) ? ",'RESOLVED'" : "") + ") order by id desc limit 1";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, rule.getId());
				pstmt.setInt(2, rule.getGroup_id());
				rs = pstmt.executeQuery();
				if (rs.next()) {
					String id = rs.getString("id");
					int eventCount = rs.getInt("event_count");
					eventCount++;
					
					// was updated
					sql = "UPDATE bg_bam_event_history set status=?, event_count=?, event_transactions=?";
					String detailMsg = "";

					if (isResolved) {
						detailMsg = "This Rule has been Resolved by the system.";
						sql += ", resolution_notes='" + detailMsg + "',resolved_by='system',resolved_timestamp=NOW()";
					}
					sql += " where id=?";
					stmt = conn.prepareStatement(sql);
					stmt.setString(1, rule.getStatus());
					stmt.setInt(2, eventCount);
					stmt.setString(3, String.valueOf(rule.getTransactionLinks()));
					stmt.setString(4, id);
					stmt.executeUpdate();
				} 

			} catch (Exception e) {
				Log.exception(getClass(), e);
			} finally {
				DBUtils.closeDBObjects(rs, pstmt, conn);
			}
		}
		
		
	
		/**
		 * Only rules flagged for connection monitoring produce anything: a BAM-type
		 * ConnectionStatsEvent keyed by the monitored port as a string and carrying the rule, on
		 * the connection-stats topic. Publishing exceptions are logged at debug; the outer handler
		 * catches Errors only.
		 */
		public void publishEvent(Rule rule) {
			
			try {
				if (rule.isConnectionMonitoring()) {
					
					
					try {
						
						BridgeGateLocalEventPublisher.getInstance().publishEvent(new ConnectionStatsEvent(ConnectionStatsEvent.BAM_EVENT, "" + rule.getMonitor_port(), rule, null, null), ConnectionStatsEvent.EVENT_TOPIC);

					} catch (Exception ex) {
						 Log.debug(getClass(), "Error publishing ConnectionStatsEvent DISCONNECTED", ex);
					}
				}
				
				
			} catch (Error e) {
				Log.error(getClass(), "Error publishing BAMevent to ConnectionMonitor " , e);
				
			} 

		}
		
		
		
	
		/**
		 * Joins port, account, group and workflow with pipes, such as 8080|A|G|W; a null part
		 * appears as null, and a null rule throws NullPointerException to the caller, since only
		 * Errors are caught.
		 */
		public String getConnectionMonitorKey (Rule rule) {
			String connectionMonitorKey = "";
			try {
				connectionMonitorKey = rule.getMonitor_port() + "|" + rule.getMonitor_account() + "|" + rule.getMonitor_wf_group() + "|" + rule.getMonitor_workflow();
				
			} catch (Error e) {
				Log.error(getClass(), "Error building ConnectionMonitor key for rule " , e);
			}
			
			return connectionMonitorKey;
			
		}
		
	
		
}
