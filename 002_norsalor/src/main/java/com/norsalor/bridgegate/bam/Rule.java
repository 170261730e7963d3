/*
 * Mostly a serializable bag of column values with plain getters and setters. The logic lies in the
 * subject fallback, the transaction id list and the error type tests. Only the transaction link
 * methods take the object's lock, so that list is read and changed under one lock while the other
 * fields are not.
 */
package com.norsalor.bridgegate.bam;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A business activity monitoring rule (bg_bam_rules): what it monitors (a workflow, an AS2
 * partnership, a port), its SLA intervals, whom it notifies, and its current status with the
 * transactions that set it off.
 */
public class Rule implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String description;
	private String details;
	private String rule_type;
	private String status;
	private int group_id;
	private String as2_id;
	private int interval;
	private int warn_interval;
	/**
	 * email, emailwarn, emailpdc and emailpdcwarn are separate strings that are read back as
	 * stored; nothing here splits or checks them.
	 */
	private String email;
	private String emailwarn;
	private String emailpdc;
	private String emailpdcwarn;
	private String rule_pdc;
	private String rule_pdc_warn;
	private String subject;
	private String icon;
	private String tradingPartner;
	/**
	 * The monitor_* fields name the watched workflow by account, group and name, or the watched
	 * port; the notify_* fields name the notified workflow in the same three parts.
	 */
	private String monitor_account;
	private String monitor_wf_group;
	private String monitor_workflow;
	private String monitor_port;
	private String notify_account;
	private String notify_wf_group;
	private String notify_workflow;
	private boolean autoResolve;
	private boolean recurrence;
	private String cronExpr;
	private Timestamp activationTime;
	private Timestamp bgTimestamp;
	/**
	 * A TreeSet keeps calendar names sorted and unique, so adding "Weekend" and then "Holidays"
	 * reads back as Holidays, Weekend.
	 */
	private TreeSet<String> calendarNames = new TreeSet<String>();
	private String wf_err_type;
	/**
	 * Kept in order of first add, and read and changed only through the synchronized methods
	 * below.
	 */
	private ArrayList<String> transactionLinks = new ArrayList<String>();

	/** The configured subject, or "STATUS - name" when none is set. */
	public String getEmailSubject() {
		// A blank subject such as "   " counts as unset. For example, status RED and name Orders
		// give "RED - Orders", and with no status the result is just "Orders".
		if (subject != null && !subject.trim().isEmpty()) {
			return subject;
		}
		// The status is followed by " - " only when it is present, so no stray separator appears.
		return (status == null ? "" : status + " - ") + name;
	}

	/** Adds the transaction once. */
	public synchronized void addUniqueTransactionLink(String transId) {
		// Null ids are skipped. contains scans the list, so each add takes time linear in its
		// size.
		if (transId != null && !transactionLinks.contains(transId)) {
			transactionLinks.add(transId);
		}
	}

	/** The transaction ids joined with commas, as stored with an event (see EventHistory). */
	public synchronized String getTransactionLinks() { return String.join(",", transactionLinks); }
	/**
	 * A null argument becomes a new empty list. Any other list is kept as given, not copied, so
	 * later changes made by the caller show up here.
	 */
	public synchronized void setTransactionLinkArray(ArrayList<String> links) { transactionLinks = links == null ? new ArrayList<String>() : links; }
	/**
	 * Counts the ids that addUniqueTransactionLink let in; a list passed to
	 * setTransactionLinkArray is counted exactly as given.
	 */
	public synchronized int getTransactionLinksCount() { return transactionLinks.size(); }

	/** A rule watches a socket port when one is given. */
	public boolean isConnectionMonitoring() {
		// An empty string counts as no port.
		return monitor_port != null && !monitor_port.isEmpty();
	}

	// workflow error types: ERR error, TE translation error, VE validation error, or combinations
	public boolean isErrorTypeERR() { return "ERR".equalsIgnoreCase(wf_err_type); }
	/**
	 * Each test is an exact match that ignores case, so "te_ve" passes isErrorTypeTE_VE but
	 * neither isErrorTypeTE nor isErrorTypeVE. A null type makes every test false.
	 */
	public boolean isErrorTypeTE() { return "TE".equalsIgnoreCase(wf_err_type); }
	public boolean isErrorTypeVE() { return "VE".equalsIgnoreCase(wf_err_type); }
	public boolean isErrorTypeTE_VE() { return "TE_VE".equalsIgnoreCase(wf_err_type); }
	public boolean isErrorTypeERR_TE() { return "ERR_TE".equalsIgnoreCase(wf_err_type); }
	public boolean isErrorTypeERR_VE() { return "ERR_VE".equalsIgnoreCase(wf_err_type); }
	/**
	 * ALL is a value of its own; it does not make the single-type tests true.
	 */
	public boolean isErrorTypeALL() { return "ALL".equalsIgnoreCase(wf_err_type); }

	/**
	 * Until set, the int fields read as 0 and the strings and timestamps as null.
	 */
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDetails() { return details; }
	public void setDetails(String details) { this.details = details; }
	public String getRule_type() { return rule_type; }
	public void setRule_type(String rule_type) { this.rule_type = rule_type; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public int getGroup_id() { return group_id; }
	public void setGroup_id(int group_id) { this.group_id = group_id; }
	public String getAs2_id() { return as2_id; }
	public void setAs2_id(String as2_id) { this.as2_id = as2_id; }
	public int getInterval() { return interval; }
	public void setInterval(int interval) { this.interval = interval; }
	public int getWarn_interval() { return warn_interval; }
	public void setWarn_interval(int warn_interval) { this.warn_interval = warn_interval; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getEmailwarn() { return emailwarn; }
	public void setEmailwarn(String emailwarn) { this.emailwarn = emailwarn; }
	public String getEmailpdc() { return emailpdc; }
	public void setEmailpdc(String emailpdc) { this.emailpdc = emailpdc; }
	public String getEmailpdcwarn() { return emailpdcwarn; }
	public void setEmailpdcwarn(String emailpdcwarn) { this.emailpdcwarn = emailpdcwarn; }
	public String getRule_pdc() { return rule_pdc; }
	public void setRule_pdc(String rule_pdc) { this.rule_pdc = rule_pdc; }
	public String getRule_pdc_warn() { return rule_pdc_warn; }
	public void setRule_pdc_warn(String rule_pdc_warn) { this.rule_pdc_warn = rule_pdc_warn; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public String getTradingPartner() { return tradingPartner; }
	public void setTradingPartner(String tradingPartner) { this.tradingPartner = tradingPartner; }
	public String getMonitor_account() { return monitor_account; }
	public void setMonitor_account(String s) { this.monitor_account = s; }
	public String getMonitor_wf_group() { return monitor_wf_group; }
	public void setMonitor_wf_group(String s) { this.monitor_wf_group = s; }
	public String getMonitor_workflow() { return monitor_workflow; }
	public void setMonitor_workflow(String s) { this.monitor_workflow = s; }
	public String getMonitor_port() { return monitor_port; }
	public void setMonitor_port(String s) { this.monitor_port = s; }
	public String getNotify_account() { return notify_account; }
	public void setNotify_account(String s) { this.notify_account = s; }
	public String getNotify_wf_group() { return notify_wf_group; }
	public void setNotify_wf_group(String s) { this.notify_wf_group = s; }
	public String getNotify_workflow() { return notify_workflow; }
	public void setNotify_workflow(String s) { this.notify_workflow = s; }
	public boolean isAutoResolve() { return autoResolve; }
	public void setAutoResolve(boolean autoResolve) { this.autoResolve = autoResolve; }
	public boolean isRecurrence() { return recurrence; }
	public void setRecurrence(boolean recurrence) { this.recurrence = recurrence; }
	public String getCronExpr() { return cronExpr; }
	public void setCronExpr(String cronExpr) { this.cronExpr = cronExpr; }
	public Timestamp getActivationTime() { return activationTime; }
	public void setActivationTime(Timestamp t) { this.activationTime = t; }
	public Timestamp getBgTimestamp() { return bgTimestamp; }
	public void setBgTimestamp(Timestamp t) { this.bgTimestamp = t; }
	/** The names in order, each once. */
	public List<String> getCalendarNames() { return new ArrayList<String>(calendarNames); }
	/**
	 * Stores the given set itself. getCalendarNames copies it on each read, so a caller's edits to
	 * the returned list don't reach the rule.
	 */
	public void setCalendarNames(TreeSet<String> names) { this.calendarNames = names; }
	public String getWf_err_type() { return wf_err_type; }
	/**
	 * Any text is accepted; a value outside the seven names makes every isErrorType test false.
	 */
	public void setWf_err_type(String wf_err_type) { this.wf_err_type = wf_err_type; }

	@Override
	public String toString() {
		// Shows the rule by its name alone, which is null when no name is set.
		return name;
	}
}
