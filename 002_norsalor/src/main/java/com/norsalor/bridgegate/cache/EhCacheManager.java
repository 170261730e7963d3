package com.norsalor.bridgegate.cache;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

/**
 * The Ehcache caches of the server (the schedule cache of the Scheduler).
 */
public class EhCacheManager {
	/**
	 * Only the caches named here are looked up; the schedule cache is added on first use.
	 */
	private static final String SCHEDULE_CACHE = "scheduleCache";
	private static EhCacheManager instance;
	private final CacheManager manager = CacheManager.create();

	private EhCacheManager() {
	}

	public static synchronized EhCacheManager getInstance() {
		if (instance == null) {
			instance = new EhCacheManager();
		}
		return instance;
	}

	/** An in-memory cache without expiry, created on first use. */
	public synchronized Cache getScheduleCache() {
		if (!manager.cacheExists(SCHEDULE_CACHE)) {
			// At most 1000 entries are held in memory, with no overflow to disk; eternal, so the
			// zero time-to-live and idle values set no expiry.
			manager.addCache(new Cache(SCHEDULE_CACHE, 1000, false, true, 0, 0));
		}
		return manager.getCache(SCHEDULE_CACHE);
	}
}
