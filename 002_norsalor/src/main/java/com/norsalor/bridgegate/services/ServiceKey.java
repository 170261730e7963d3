/*
 * Stores a real-time service's identity in the fields inherited from the workflow key, with the
 * service name held as the workflow name, and writes and reads it for Hazelcast as four strings.
 */
package com.norsalor.bridgegate.services;

import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;

import com.norsalor.bridgegate.workflow.WorkflowKey;

import java.io.IOException;

/**
 * Identifies a real-time service: "account/workflowGroup/serviceName", with the workflow it
 * belongs to. The service name is the key's workflow name.
 */
public class ServiceKey extends WorkflowKey {
	private static final long serialVersionUID = 1L;

	public String getServiceName() { return getWorkflowName(); }
	public void setServiceName(String serviceName) { setWorkflowName(serviceName); }

	/**
	 * The order must match readData exactly (account, group, service name, containing workflow),
	 * or every stored key is read back into the wrong fields.
	 */
	public void writeData(ObjectDataOutput out) throws IOException {
		out.writeString(getAccountName());
		out.writeString(getWorkflowGroup());
		out.writeString(getServiceName());
		out.writeString(getContainingWorkflow());
	}

	public void readData(ObjectDataInput in) throws IOException {
		setAccountName(in.readString());
		setWorkflowGroup(in.readString());
		setServiceName(in.readString());
		setContainingWorkflow(in.readString());
	}
}
