package com.norsalor.bridgegate.workflow.monitor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Counts the running instances of each workflow, keyed by account name, workflow group name and
 * workflow name joined with the group separator character (U+001D). A run counts itself in with
 * addCnt, which refuses it when the workflow's limit is reached, and a finished run takes itself off
 * with remCnt; a count that reaches zero is dropped.
 */
public class ConcurrencyController {
	private static final ConcurrencyController instance = new ConcurrencyController();

	private final ConcurrentMap<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

	private ConcurrencyController() {
	}

	public static ConcurrencyController getInstance() {
		return instance;
	}

	/** Counts a run in and returns true, unless {@code max} runs of the key are already counted. */
	public boolean addCnt(String key, int max) {
		boolean[] added = new boolean[1];
		// compute is atomic for each key, so two runs cannot both pass the check on the same
		// count.
		counts.compute(key, (k, cnt) -> {
			int n = cnt == null ? 0 : cnt;
			// A max of zero or less counts as 1, so a first run is always allowed.
			added[0] = n < Math.max(1, max);
			// A refused run leaves the count as it was. For a new key cnt is null, so no entry is
			// added.
			return added[0] ? Integer.valueOf(n + 1) : cnt;
		});
		return added[0];
	}

	public void remCnt(String key) {
		// A count of 1 removes the entry. A call for a key with no entry does nothing, so counts
		// never go below zero.
		counts.computeIfPresent(key, (k, cnt) -> cnt > 1 ? cnt - 1 : null);
	}
}
