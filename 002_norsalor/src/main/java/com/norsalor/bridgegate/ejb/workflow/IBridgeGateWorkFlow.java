package com.norsalor.bridgegate.ejb.workflow;

import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.cluster.events.RealTimeProcessEvent;
import com.norsalor.bridgegate.services.ServiceThread;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.PortableWorkflow;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Runs workflows on a server of the cluster (this one or another): scheduled, service and
 * called workflows, reprocessing of a file, and real-time file events.
 */
public interface IBridgeGateWorkFlow {
	/** Runs the workflow for the thread that started it (a schedule, service or execute thread). */
	Workflow processWorkflow(String accountName, String wfGroupName, String wfName, WFSession wfSess, Serializable initialThread)
			throws RemoteException;

	void processCallWorkflow(CallWorkflow callWf, WFSession wfSess) throws RemoteException;

	/**
	 * Unlike the other methods, this one declares no RemoteException, so callers get no checked
	 * exception from it.
	 */
	PortableWorkflow processDistributedService(ServiceThread serviceThread, FileProperties fileNameOverride, String remainingFiles);

	/**
	 * Returns the session of the reprocessing run. The file is named by fileName and the work by
	 * action.
	 */
	WFSession reprocessFile(WorkflowItem wfItem, String fileName, String action) throws RemoteException;

	boolean processRealTimeFiles(RealTimeProcessEvent event) throws RemoteException;
}
