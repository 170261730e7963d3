/*
 * Holds one run-history record of a real-time service as plain serializable properties: account,
 * workflow group and name, entry name, status, log time and transaction ids.
 */
package com.norsalor.bridgegate.services;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One row of a real-time service's run history.
 */
public class ServiceLog implements Serializable {
	/**
	 * Kept fixed so serialized rows written by one build can still be read by another while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String accountName;
	private String wfGroup;
	private String wfName;
	private String name;
	private String status;
	private Timestamp logDate;
	private String transactionIds;

	public String getAccountName() { return accountName; }
	public void setAccountName(String accountName) { this.accountName = accountName; }
	/**
	 * Under JavaBeans naming, getWFGroup and getWFName expose properties called WFGroup and WFName
	 * rather than wfGroup and wfName, because the first two letters are capitals; anything binding
	 * by property name must use that spelling.
	 */
	public String getWFGroup() { return wfGroup; }
	public void setWFGroup(String wfGroup) { this.wfGroup = wfGroup; }
	public String getWFName() { return wfName; }
	public void setWFName(String wfName) { this.wfName = wfName; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public Timestamp getLogDate() { return logDate; }
	public void setLogDate(Timestamp logDate) { this.logDate = logDate; }
	public String getTransactionIds() { return transactionIds; }
	public void setTransactionIds(String transactionIds) { this.transactionIds = transactionIds; }
}
