package com.norsalor.bridgegate.workflow.monitor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Counts the running instances of each workflow, keyed by account name, workflow group name and
 * workflow name joined with the group separator character (U+001D). A finished run takes itself off with
 * remCnt; a count that reaches zero is dropped.
 */
public class ConcurrencyController {
	private static final ConcurrencyController instance = new ConcurrencyController();

	private final ConcurrentMap<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

	private ConcurrencyController() {
	}

	public static ConcurrencyController getInstance() {
		return instance;
	}

	public void remCnt(String key) {
		counts.computeIfPresent(key, (k, cnt) -> cnt > 1 ? cnt - 1 : null);
	}
}
