/*
 * Records one action on a cloud file as a serializable bean with accessors only; every field is
 * set by callers and starts null.
 */
package com.norsalor.bridgegate.cloud;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One action on a cloud file (upload, download, share ...): who did it, from where, over which protocol, when.
 */
public class CloudHistoryItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The action is free text, not an enum, so whatever label a caller sets is kept as given.
	 */
	private String action;
	private String description;
	/**
	 * The two user fields are kept apart; nothing here copies one into the other.
	 */
	private String actionUser;
	private String sourceUser;
	private String account;
	private String ipaddress;
	/**
	 * The property is named protocal, as in its getter and setter, so any mapping by property name
	 * has to use that spelling.
	 */
	private String protocal;
	private String transactionId;
	/**
	 * A java.sql.Timestamp, so the action time keeps sub-second precision.
	 */
	private Timestamp actionDate;

	public String getAction() { return action; }
	public void setAction(String action) { this.action = action; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getActionUser() { return actionUser; }
	public void setActionUser(String actionUser) { this.actionUser = actionUser; }
	public String getSourceUser() { return sourceUser; }
	public void setSourceUser(String sourceUser) { this.sourceUser = sourceUser; }
	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	public String getIpaddress() { return ipaddress; }
	public void setIpaddress(String ipaddress) { this.ipaddress = ipaddress; }
	public String getProtocal() { return protocal; }
	public void setProtocal(String protocal) { this.protocal = protocal; }
	public String getTransactionId() { return transactionId; }
	public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
	public Timestamp getActionDate() { return actionDate; }
	public void setActionDate(Timestamp actionDate) { this.actionDate = actionDate; }
}
