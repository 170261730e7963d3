/*
 * Names a schedule by account, workflow group and schedule name, and joins them into one
 * "account/group/name" string that equality, hashing and printing all use. A key can be built from
 * the three parts or parsed back from that string.
 */
package com.norsalor.bridgegate.scheduler;

import com.norsalor.bridgegate.workflow.WorkflowKey;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a schedule: "account/workflowGroup/scheduleName".
 */
public class ScheduleKey extends WorkflowKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String accountName;
	private final String workflowGroup;
	private final String scheduleName;

	public ScheduleKey(String accountName, String workflowGroup, String scheduleName) {
		super(accountName, workflowGroup, scheduleName);
		this.accountName = accountName;
		this.workflowGroup = workflowGroup;
		this.scheduleName = scheduleName;
	}

	/** Parses a key string; the schedule name is everything after the second '/'. */
	public ScheduleKey(String keyString) {
		// The split limit of 3 keeps any further slashes in the schedule name: "acme/daily/run/b"
		// gives group "daily" and schedule "run/b".
		this(keyString.split("/", 3));
	}

	private ScheduleKey(String[] parts) {
		// Missing parts become null, so "acme" alone gives a null group and a null schedule name.
		this(parts[0], parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : null);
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
		// Equality rests only on the joined string of this class's three fields.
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
