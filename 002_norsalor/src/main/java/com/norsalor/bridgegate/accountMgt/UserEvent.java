/*
 * Records one user action against an account: the user and account ids, the type, the time and a
 * description. The event can also carry the User and Account objects themselves.
 */
package com.norsalor.bridgegate.accountMgt;

import java.io.Serializable;
import java.util.Date;

/**
 * An action of a user logged to bg_user_interaction: who, on which account, what type, when.
 */
public class UserEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String accountId;
	private String type;
	/**
	 * The no-argument constructor keeps the creation time; the other constructors overwrite it
	 * with their argument, even a null one.
	 */
	private Date sentDate = new Date();
	private String description;
	private User user;
	private Account account;

	public UserEvent() {
	}

	public UserEvent(String id, String userId, String accountId, String type, Date sentDate, String description) {
		this.id = id;
		this.userId = userId;
		this.accountId = accountId;
		this.type = type;
		this.sentDate = sentDate;
		this.description = description;
	}

	/**
	 * Only this constructor fills user and account. Nothing checks them against userId and
	 * accountId.
	 */
	public UserEvent(String id, String userId, String accountId, String type, Date sentDate, String description,
			User user, Account account) {
		this(id, userId, accountId, type, sentDate, description);
		this.user = user;
		this.account = account;
	}

	/**
	 * id and sentDate have no setters, so they keep their constructed values.
	 */
	public String getId() { return id; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getAccountId() { return accountId; }
	public void setAccountId(String accountId) { this.accountId = accountId; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public Date getSentDate() { return sentDate; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public User getUser() { return user; }
	public Account getAccount() { return account; }
}
