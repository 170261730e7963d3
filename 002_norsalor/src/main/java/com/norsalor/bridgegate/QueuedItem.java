/*
 * Plain serializable holder for one queued item of a workflow run: its transaction, workflow,
 * account and group identifiers, when it was queued, and the item's variables. It has no logic of
 * its own; each getter returns exactly what the matching setter stored, and every field is null
 * until set.
 */
package com.norsalor.bridgegate;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedHashMap;

/**
 * A queued send data item of a workflow run, as listed for an account.
 */
public class QueuedItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String transId;
	private String wfItemId;
	private String wfId;
	private String wfName;
	private String accountName;
	private String wfGroupName;
	/**
	 * The time of the transaction, as read back with the item.
	 */
	private Timestamp transDate;
	/**
	 * A raw map, so nothing checks the types of its keys or values; a LinkedHashMap keeps the
	 * variables in the order they were put in.
	 */
	private LinkedHashMap wfItemVarMap;

	public String getTransId() { return transId; }
	public void setTransId(String transId) { this.transId = transId; }
	public String getWfItemId() { return wfItemId; }
	public void setWfItemId(String wfItemId) { this.wfItemId = wfItemId; }
	public String getWfId() { return wfId; }
	public void setWfId(String wfId) { this.wfId = wfId; }
	public String getWfName() { return wfName; }
	public void setWfName(String wfName) { this.wfName = wfName; }
	public String getAccountName() { return accountName; }
	public void setAccountName(String accountName) { this.accountName = accountName; }
	public String getWfGroupName() { return wfGroupName; }
	public void setWfGroupName(String wfGroupName) { this.wfGroupName = wfGroupName; }
	public Timestamp getTransDate() { return transDate; }
	public void setTransDate(Timestamp transDate) { this.transDate = transDate; }
	/**
	 * Returns the stored map itself, so changes made through it show in this item.
	 */
	public LinkedHashMap getWfItemVarMap() { return wfItemVarMap; }
	public void setWfItemVarMap(LinkedHashMap wfItemVarMap) { this.wfItemVarMap = wfItemVarMap; }
}
