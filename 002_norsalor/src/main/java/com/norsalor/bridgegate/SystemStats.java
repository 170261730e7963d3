package com.norsalor.bridgegate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Transaction statistics of this server since it started: all transactions together and per
 * account.
 */
public class SystemStats implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * One instance per class loader, created when the class loads.
	 */
	private static final SystemStats instance = new SystemStats();

	private final TransactionStats totalStats = new TransactionStats("ALL");
	private final Map<String, TransactionStats> accountStats = new HashMap<String, TransactionStats>();

	private SystemStats() {
	}

	public static SystemStats getInstance() {
		return instance;
	}

	public synchronized void save(Transaction trans) {
		totalStats.addTransaction(trans);
		// Transactions without an account are counted under "".
		String account = trans.getAccountName() == null ? "" : trans.getAccountName();
		// The account name becomes the name of its new statistics.
		accountStats.computeIfAbsent(account, TransactionStats::new).addTransaction(trans);
	}

	public TransactionStats getTotalStats() {
		// The live object is returned, not a snapshot.
		return totalStats;
	}

	/** The account's statistics, or null when it had no transaction. */
	public synchronized TransactionStats getAccountStats(String account) {
		return accountStats.get(account);
	}
}
