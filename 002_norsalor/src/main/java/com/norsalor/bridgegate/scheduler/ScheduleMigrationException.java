package com.norsalor.bridgegate.scheduler;

import java.util.Map;
import java.util.TreeMap;

/**
 * Legacy schedules could not be moved for some workflows; the failure of each is kept by its key.
 */
public class ScheduleMigrationException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * A TreeMap keeps the failures sorted by workflow key.
	 */
	private final Map<String, Throwable> workflowsNotUpdated = new TreeMap<String, Throwable>();

	public ScheduleMigrationException(String message) {
		super(message);
	}

	public ScheduleMigrationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScheduleMigrationException(String message, Map<String, Throwable> workflowsNotUpdated) {
		// The cause is the first failure the given map yields. An empty map leaves no cause.
		super(message, workflowsNotUpdated.isEmpty() ? null : workflowsNotUpdated.values().iterator().next());
		this.workflowsNotUpdated.putAll(workflowsNotUpdated);
	}

	public Map<String, Throwable> getWorkflowsNotUpdated() {
		// The live map is returned, so callers can change it.
		return workflowsNotUpdated;
	}
}
