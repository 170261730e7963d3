package com.norsalor.bridgegate.scheduler;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a schedule: "account/workflowGroup/scheduleName".
 */
public class ScheduleKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String accountName;
	private final String workflowGroup;
	private final String scheduleName;

	public ScheduleKey(String accountName, String workflowGroup, String scheduleName) {
		this.accountName = accountName;
		this.workflowGroup = workflowGroup;
		this.scheduleName = scheduleName;
	}

	/** Parses a key string; the schedule name is everything after the second '/'. */
	public ScheduleKey(String keyString) {
		String[] parts = keyString.split("/", 3);
		this.accountName = parts[0];
		this.workflowGroup = parts.length > 1 ? parts[1] : null;
		this.scheduleName = parts.length > 2 ? parts[2] : null;
	}

	public String getAccountName() { return accountName; }
	public String getWorkflowGroup() { return workflowGroup; }
	public String getScheduleName() { return scheduleName; }
	public String getName() { return scheduleName; }

	public String getKeyString() {
		return accountName + "/" + workflowGroup + "/" + scheduleName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ScheduleKey && getKeyString().equals(((ScheduleKey) o).getKeyString());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getKeyString());
	}

	@Override
	public String toString() {
		return getKeyString();
	}
}
