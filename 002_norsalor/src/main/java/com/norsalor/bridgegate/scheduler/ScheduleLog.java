/*
 * Holds one run-history record of a scheduled workflow as a serializable bean: its group and name,
 * interval, status, log time and the transaction ids of that run.
 */
package com.norsalor.bridgegate.scheduler;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One row of a schedule's run history (bg_schedule_history).
 */
public class ScheduleLog implements Serializable {
	private static final long serialVersionUID = 1L;

	private String wfGroup;
	private String wfName;
	private String interval;
	private String status;
	private Timestamp logDate;
	private String transactionIds;

	public String getWFGroup() { return wfGroup; }
	public void setWFGroup(String wfGroup) { this.wfGroup = wfGroup; }
	public String getWFName() { return wfName; }
	public void setWFName(String wfName) { this.wfName = wfName; }
	public String getInterval() { return interval; }
	public void setInterval(String interval) { this.interval = interval; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	/**
	 * The log time is read through getDateTimestamp but written through setLogDate; both use the
	 * same field.
	 */
	public Timestamp getDateTimestamp() { return logDate; }
	public void setLogDate(Timestamp logDate) { this.logDate = logDate; }
	public String getTransactionIds() { return transactionIds; }
	public void setTransactionIds(String transactionIds) { this.transactionIds = transactionIds; }
}
