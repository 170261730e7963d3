/*
 * A single shared instance maps account names to caches. getAccountCache reads from the map and
 * loads through the persister on a miss. resetCacheForAccount makes the next read load again, and
 * setAccountCache replaces the entry under the cache's own account name.
 */
package com.norsalor.bridgegate.cache;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.workflow.WFSession;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the account caches by account name, loading one from the database on first use.
 */
public class CacheManager {
	private static final CacheManager instance = new CacheManager();
	private final ConcurrentHashMap<String, AccountCache> accountCaches = new ConcurrentHashMap<String, AccountCache>();

	private CacheManager() {
	}

	public static CacheManager getInstance() {
		return instance;
	}

	public AccountCache getAccountCache(String accountName) throws BridgeGateException {
		// ConcurrentHashMap takes no null keys or values, so accountName must not be null.
		AccountCache cache = accountCaches.get(accountName);
		if (cache == null) {
			cache = load(accountName);
			accountCaches.put(accountName, cache);
		}
		return cache;
	}

	private static AccountCache load(String accountName) throws BridgeGateException {
		try {
			return BridgegatePersister.getInstance().getAccountCache(accountName);
		} catch (BridgeGateException e) {
			throw e;
		} catch (Exception e) {
			throw new BridgeGateException("Could not load the cache of account " + accountName, e);
		}
	}

	/** The account's cache for a running workflow; a test workflow gets a fresh read. */
	public AccountCache getAccountCache(String accountName, WFSession wfSession) throws BridgeGateException {
		if (wfSession != null && wfSession.isTestWorkflow()) {
			// The fresh copy is not stored, so the shared cache is neither read nor replaced.
			return load(accountName);
		}
		return getAccountCache(accountName);
	}

	public void setAccountCache(AccountCache cache) {
		accountCaches.put(cache.getAccountName(), cache);
	}

	public void resetCacheForAccount(String accountName) {
		accountCaches.remove(accountName);
	}
}
