package com.norsalor.bridgegate.cache;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The cache keys of one account (bg_cache): each cache key holds field key/value pairs; a value
 * stored without a field key is the value of the cache key itself.
 */
public class AccountCache implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String accountName;
	private final HashMap<String, HashMap<String, String>> cache = new HashMap<String, HashMap<String, String>>();

	public AccountCache(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountName() {
		return accountName;
	}

	public HashMap getCache() {
		return cache;
	}

	public void addKeyValue(String cacheKey, String fieldKey, String value) {
		// A repeated field key replaces the earlier value; a null field key holds the value of the
		// cache key itself.
		cache.computeIfAbsent(cacheKey, k -> new HashMap<String, String>()).put(fieldKey, value);
	}

	/**
	 * The value of "KEY" (stored without a field key, or its only field) or of "KEY.FIELD"; null
	 * when not cached.
	 */
	public String getValue(String key) {
		HashMap<String, String> fields = cache.get(key);
		if (fields != null) {
			if (fields.containsKey(null)) {
				return fields.get(null);
			}
			// Several fields and no null key make a bare key ambiguous, so null is returned.
			return fields.size() == 1 ? fields.values().iterator().next() : null;
		}
		int dot = key.lastIndexOf('.');
		// Split at the last dot: "A.B.C" looks up field "C" under cache key "A.B"; a key starting
		// with a dot is not split.
		if (dot > 0) {
			fields = cache.get(key.substring(0, dot));
			if (fields != null) {
				return fields.get(key.substring(dot + 1));
			}
		}
		return null;
	}
}
