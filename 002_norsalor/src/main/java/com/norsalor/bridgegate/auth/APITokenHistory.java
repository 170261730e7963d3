/*
 * Plain serializable holder of one history row, with a getter and setter for each field and no
 * checks, so every value is stored exactly as given.
 */
package com.norsalor.bridgegate.auth;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One use of an API token (a row of bg_api_token_history): who called from where, and which
 * workflow ran.
 */
public class APITokenHistory implements Serializable {
	/**
	 * Kept fixed so that serialized copies stay readable while the set of fields stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * Separate from id: id identifies this history row, and tokenId identifies the token whose use
	 * it records.
	 */
	private int tokenId;
	private String ip;
	private String host;
	private String account;
	private String workflowGroup;
	private String workflow;
	private String details;
	private Timestamp bgTimestamp;

	/**
	 * Until set, the int fields read as 0, and the strings and the timestamp read as null.
	 */
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getTokenId() { return tokenId; }
	public void setTokenId(int tokenId) { this.tokenId = tokenId; }
	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public String getHost() { return host; }
	public void setHost(String host) { this.host = host; }
	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	public String getWorkflowGroup() { return workflowGroup; }
	public void setWorkflowGroup(String workflowGroup) { this.workflowGroup = workflowGroup; }
	public String getWorkflow() { return workflow; }
	public void setWorkflow(String workflow) { this.workflow = workflow; }
	public String getDetails() { return details; }
	public void setDetails(String details) { this.details = details; }
	public Timestamp getBgTimestamp() { return bgTimestamp; }
	public void setBgTimestamp(Timestamp bgTimestamp) { this.bgTimestamp = bgTimestamp; }
}
