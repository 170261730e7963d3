/*
 * Represents a service as a workflow execution whose identity (account, workflow group, containing
 * workflow and service name) lives entirely in a ServiceKey, with most accessors delegating to it.
 * Cloning and Hazelcast serialization treat the key as the defining state: clone gives the copy
 * its own key and a fresh empty log list, and writeData and readData handle only the key. A
 * transient map of cluster node to remaining count drives isClustered and the HTML summary from
 * getClusterRemainingCountDisplayStr. That summary also shows the file location or port watched by
 * the workflow's first GetData adapter.
 */
package com.norsalor.bridgegate.services;

import com.google.common.collect.Maps;
import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.DataSerializable;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.BridgeGateSocketAdapter;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.workflow.ExecuteWorkflow;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Service extends ExecuteWorkflow implements DataSerializable {
	private static final long serialVersionUID = -7863707960752416818L;

	/**
	 * getKey hands out clones, so callers cannot alter this key, but the setters below write into
	 * it directly.
	 */
	private ServiceKey serviceKey = new ServiceKey();	
	/**
	 * Transient and not written by writeData. It is null on a newly built or deserialized instance
	 * until set, while clones start with an empty list.
	 */
	private transient List<ServiceLog> svcLogs;


	@Override
	public ServiceKey getKey() {
		return (ServiceKey)serviceKey.clone();
	}
	
	/**
	 * Container method getWFName()
	 * @return String WF serviceKey.getContainingWorkflow()
	 */
	public String getWFName() {
		return this.serviceKey.getContainingWorkflow();
	}

	@Override
	public String getKeyString() {
		return serviceKey.getKeyString();
	}

	@Override
	public String getName() {
		return serviceKey.getServiceName();
	}

	@Override
	public void setWFGroup(String s) {
		serviceKey.setWorkflowGroup(s);
	}

	@Override
	public String getWFGroup() {
		return serviceKey.getWorkflowGroup();
	}

	@Override
	public String getAccountName() {
		return serviceKey.getAccountName();
	}

	@Override
	public String getContainingWorkflow() {
		return serviceKey.getContainingWorkflow();
	}

	@Override
	public void setContainingWorkflow(String s) {
		serviceKey.setContainingWorkflow(s);
	}

	public void setAccountName(String accountName) {
		this.serviceKey.setAccountName(accountName);
	}

	public void setName(String Name) {
		serviceKey.setServiceName(Name);
	}

	public boolean saveService() {
		return isSave();
	}

	public void setSaveService(boolean _saveService) {
		this.setSave(_saveService);
	}

	/**
	 * The key and the log list are replaced on the copy so it shares neither with this instance.
	 * CloneNotSupportedException is turned into an Error.
	 */
	@Override
	public Object clone() {
		Service newSvc;
		try {
			newSvc = (Service)super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new Error(ex);
		} // end try/catch
		
		newSvc.svcLogs = new ArrayList<>();
		newSvc.serviceKey = (ServiceKey)serviceKey.clone();
		
		return newSvc;
	} 

	public List<ServiceLog> getSvcLogs() {
		return svcLogs;
	}

	public void setSvcLogs(List<ServiceLog> svcLogs) {
		this.svcLogs = svcLogs;
	}
	
	/**
	 * Only the key is written; inherited state and both transient fields are not. readData
	 * restores just the key, and it must read exactly what writeData wrote, which is why both go
	 * through ServiceKey.
	 */
	@Override
	public void writeData(ObjectDataOutput out) throws IOException {
		serviceKey.writeData(out);
	}
	
	@Override
	public void readData(ObjectDataInput in) throws IOException {
		serviceKey = new ServiceKey();
		serviceKey.readData(in);
	}
	
	private transient Map<String, String> clustrRemainingCount;
	
	/**
	 * Method getClustrRemainingCount()
	 * @return Map<String,String> of cluster node to its remaining count,
	 * created empty on first access
	 */
	public Map<String,String> getClustrRemainingCount() {
		if (clustrRemainingCount == null)
			clustrRemainingCount = Maps.newHashMap();
		return clustrRemainingCount;
	}
	
	/**
	 * True only when entries exist for at least two nodes; a map with one node means not
	 * clustered.
	 */
	public boolean isClustered() {
		return ((getClustrRemainingCount() != null && getClustrRemainingCount().size() > 1) ? true:false);
	}
	
	/**
	 * Accepts null, in which case the getter creates a new empty map on its next call.
	 */
	public void setClustrRemainingCount(Map<String,String> clustrRemainingCount) {
		this.clustrRemainingCount = clustrRemainingCount;
	}
	
	/**
	 * Method getClusterRemainingCountDisplayStr()
	 * Generates the HTML Display string representing
	 * each of the nodes in the cluster and
	 * the remaining count.
	 * @return String - formatted HTML display string
	 */
	public String getClusterRemainingCountDisplayStr() {
		StringBuilder displayStr = new StringBuilder();
		try {
			
			// Show where the first GetData adapter is monitoring (file location or port)
			String fileLocation = null;
			String fileMask = null;        
			String port = null;        
			try {
				// NOTE: only File and BridgeGate Socket adapters are inspected here
				if ((getAdapterType()==null) || 
					(getAdapterType() != null && ("FILE".equalsIgnoreCase(getAdapterType()) || "BridgeGateSocket".equalsIgnoreCase(getAdapterType()))  ) ) {
					
					// A null anywhere in this lookup chain (unknown group, workflow or GetData)
					// throws and is caught below, which drops only the adapter lines from the
					// display.
					WorkflowGroup wfGroup = BridgeGateController.getInstance().getWfGroupByName(getAccountName(), getWFGroup());
					Workflow wf = wfGroup.getWorkflowByName(getContainingWorkflow());
					GetData gd = wf.getFirstGetData();
					// Building the display puts ACCOUNT into the GetData's adapter attribute map
					// as a side effect.
					gd.getAdapterAttribMap().put("ACCOUNT", getAccountName());
					IAdapter iadapter = gd.getAdapter(gd.getWfSession());        
					if ("FILE".equalsIgnoreCase(iadapter.getAdapterType())) {
						iadapter.getAdapterAttributeMap().put("ACCOUNT_NAME", getAccountName());
						WFSession wfSession = new WFSession();
						// The adapter gets a new session bound to the account. When the persister
						// finds no account, or one without a name, a bare Account built from the
						// name is used instead.
						wfSession.setAccount(AdminPersister.getInstance().getAccountByName(getAccountName()));
						if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
							wfSession.setAccount(new Account(getAccountName()));
						}
						wfSession.setWorkflow(wf);
						iadapter.setSession(wfSession);
						fileLocation = ((FileAdapter)iadapter).getFileLocation();
						fileMask = ((FileAdapter)iadapter).getFileMask();

					} else if ("BridgeGateSocket".equalsIgnoreCase(iadapter.getAdapterType())) {
						iadapter.getAdapterAttributeMap().put("ACCOUNT_NAME", getAccountName());
						WFSession wfSession = new WFSession();
						wfSession.setAccount(AdminPersister.getInstance().getAccountByName(getAccountName()));
						if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
							wfSession.setAccount(new Account(getAccountName()));
						}
						wfSession.setWorkflow(wf);
						iadapter.setSession(wfSession);
						port = (String)((BridgeGateSocketAdapter)iadapter).getAdapterAttributeMap().get("PORT");
					}
				}
			
				// Location and mask appear only together, and only when both are non-empty.
				if (fileLocation != null && ! fileLocation.isEmpty() && fileMask != null && ! fileMask.isEmpty()) {
					displayStr.append("fileLocation&nbsp;=&nbsp;"+fileLocation+"<BR>fileMask&nbsp;=&nbsp;"+fileMask+"<BR><BR>");
				}
				
				if (port != null && ! port.isEmpty()) {
					displayStr.append("port&nbsp;=&nbsp;"+port+"<BR><BR>");
				}
				
			} catch (Exception  e) {
				Log.debug(this.getClass(), "getClusterRemainingCountDisplayStr() Exception:"+e.getMessage());
			}

			// Blank counts are skipped: {nodeA=3, nodeB=""} adds only nodeA&nbsp;=&nbsp;3<BR>.
			// With the default HashMap, node lines come out in no fixed order.
			Map<String,String> hm = getClustrRemainingCount();
			if (hm != null) {
				Iterator itr=hm.keySet().iterator();
				while(itr.hasNext()) {
					String key = (String)itr.next();
					
					String value = hm.get(key);
					if (value == null || value.trim().length() == 0)
						continue;
					displayStr.append(key+"&nbsp;=&nbsp;"+value+"<BR>");
				}
			}
			if (getErrMsg() != null && ! getErrMsg().isEmpty()) {
				displayStr.append("<BR><BR>Error(s):<BR>"+getErrMsg());
			}
		} catch (Exception e) {
			// On failure, whatever was built so far is returned.
			Log.debug(this.getClass(), "getClusterRemainingCountDisplayStr() Exception:"+e.getMessage());
		}
		
		return displayStr.toString();
	}
}
