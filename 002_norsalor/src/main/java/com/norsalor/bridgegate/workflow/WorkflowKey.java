/*
 * A workflow's identity is the derived keyString. Every setter of a key part rebuilds it, and
 * equals and hashCode compare only it. Two keys with the same account, group and name are
 * therefore equal whatever their containing workflow.
 */
package com.norsalor.bridgegate.workflow;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a workflow by account, workflow group and name; keyString is
 * "account/group/name". The containing workflow is the caller that runs it, if any.
 */
public class WorkflowKey implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String accountName;
	private String workflowGroup;
	private String workflowName;
	private String containingWorkflow;
	/**
	 * Null parts appear as the text null; the no-argument constructor yields "null/null/null".
	 */
	public String keyString;

	public WorkflowKey() {
		updateKey();
	}

	public WorkflowKey(String accountName, String workflowGroup, String workflowName) {
		this(accountName, workflowGroup, workflowName, null);
	}

	public WorkflowKey(String accountName, String workflowGroup, String workflowName, String containingWorkflow) {
		this.accountName = accountName;
		this.workflowGroup = workflowGroup;
		this.workflowName = workflowName;
		this.containingWorkflow = containingWorkflow;
		updateKey();
	}

	private void updateKey() {
		// A part that contains '/' can make different keys share a string. ("a/b","c","d") and
		// ("a","b/c","d") both give "a/b/c/d" and compare equal.
		keyString = accountName + "/" + workflowGroup + "/" + workflowName;
	}

	public String getAccountName() { return accountName; }
	public void setAccountName(String accountName) { this.accountName = accountName; updateKey(); }
	public String getWorkflowGroup() { return workflowGroup; }
	public void setWorkflowGroup(String workflowGroup) { this.workflowGroup = workflowGroup; updateKey(); }
	public String getWorkflowName() { return workflowName; }
	public void setWorkflowName(String workflowName) { this.workflowName = workflowName; updateKey(); }
	public String getName() { return workflowName; }
	public String getContainingWorkflow() { return containingWorkflow; }
	/**
	 * The containing workflow is not part of the key, so keyString is not rebuilt here.
	 */
	public void setContainingWorkflow(String containingWorkflow) { this.containingWorkflow = containingWorkflow; }
	public String getKeyString() { return keyString; }

	@Override
	public Object clone() {
		try {
			// This is a field-by-field copy. All fields are Strings, so the clone shares nothing
			// mutable with this key.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WorkflowKey && Objects.equals(keyString, ((WorkflowKey) o).keyString);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(keyString);
	}

	@Override
	public String toString() {
		return keyString;
	}
}
