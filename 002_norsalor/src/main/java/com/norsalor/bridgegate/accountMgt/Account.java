package com.norsalor.bridgegate.accountMgt;

import com.norsalor.bridgegate.db.TradingPartnerPersister;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An account: its name, database id, admin user and trading partners. Account keys (values
 * without a trading partner) are read through the TradingPartnerPersister's account key cache.
 */
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;
	private String accountName;
	private String accountId;
	private User accountAdminUser;
	private ArrayList<TradingPartnerInfo> tradingPartnerInfoList = new ArrayList<TradingPartnerInfo>();

	public Account() {
	}

	public Account(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountName() { return accountName; }
	public void setAccountName(String accountName) { this.accountName = accountName; }
	public String getAccountId() { return accountId; }
	public void setAccountId(String accountId) { this.accountId = accountId; }
	public User getAccountAdminUser() { return accountAdminUser; }
	public void setAccountAdminUser(User user) { this.accountAdminUser = user; }
	/**
	 * This is the stored list, not a copy.
	 */
	public ArrayList<TradingPartnerInfo> getTradingPartnerInfoList() { return tradingPartnerInfoList; }

	public synchronized void refreshAccountTradingPartnerInfoList(ArrayList<TradingPartnerInfo> list) {
		// A null list becomes an empty one, so the getter never returns null after a refresh; the
		// list given is kept as it is.
		tradingPartnerInfoList = list == null ? new ArrayList<TradingPartnerInfo>() : list;
	}

	/** The value of an account key, or null; the account id is looked up by name when unset. */
	public String getAcctInfoValueByKey(String key) {
		TradingPartnerPersister tp = TradingPartnerPersister.getInstance();
		if (accountId == null && accountName != null) {
			// The looked-up id is kept in the field; when the lookup gives null, it is tried again
			// on the next call.
			accountId = tp.getAccountIdForAccountName(accountName);
		}
		return tp.getAccountInfoValueByKey(this, key);
	}

	@Override
	public String toString() {
		return accountName;
	}
}
