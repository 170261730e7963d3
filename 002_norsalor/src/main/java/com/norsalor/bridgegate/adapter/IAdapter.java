/*
 * Declares what every adapter offers: its identity and settings (name, attribute map, session,
 * workflow item), reading and writing of DataStreams, the transaction hooks commit, rollback and
 * finalizeAction, and retry settings. It also covers remote file-list queries and the
 * session-variable names an adapter publishes for inbound and outbound use. In the adapters in
 * these files, the variable methods work from per-direction name lists.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A connection of a workflow to the outside (file, FTP, HTTP, database, queue ...): reads data
 * for GetData and writes it for SendData, with the settings of its attribute map and the
 * session variables it offers. AdapterBase implements the common part.
 */
public interface IAdapter {

	String getAdapterType();

	String getName();

	void setName(String name);

	HashMap<String, Object> getAdapterAttributeMap();

	void setAdapterAttributeMap(HashMap<String, Object> adapterMap);

	void setSession(WFSession session);

	WFSession getSession();

	IWorkflowItem getWorkFlowItem();

	void setWorkFlowItem(IWorkflowItem item);

	/**
	 * Callers in these files pass the workflow item id, the raw attribute text and the attribute
	 * name.
	 */
	String expandWithSessionVars(String tempId, String text, String nameOrLoc);

	DataStream readFromAdapter() throws Exception;

	/**
	 * FTPAdapter and JMSAdapter return null when nothing was found, after setting DATA_FOUND to
	 * "FALSE".
	 */
	DataStream readDataFromAdapter() throws Exception;

	boolean writeDataToAdapter(DataStream dataStream) throws Exception;

	/**
	 * In FTPAdapter, true closes even a batch-mode connection; false closes it only outside batch
	 * mode.
	 */
	void closeDataCollector(boolean forceClose);

	boolean writeToAdapter(DataStream dataStream) throws Exception;

	/**
	 * DataVarsAdapter and FTPAdapter return false from this and from rollback and finalizeAction,
	 * having no transaction.
	 */
	boolean commit();

	boolean rollback();

	boolean finalizeAction();

	void clear();

	Object clone();

	boolean hasMoreData();

	long getNumOfOutstandingFiles();

	boolean isTransactional();

	boolean isServiceSupported();

	boolean hasDistributedProcessingEnabled();

	boolean retryOnFailure();

	long getRetryCount();

	long getRetryWaitTime();

	void waitAfterFailure();

	ArrayList getFileList() throws Exception;

	ArrayList<FileProperties> refreshFileList() throws Exception;

	boolean inFileList(String accountName, String fileName) throws Exception;

	String deleteFromAdapter(String files);

	String peekFromAdapter(String fileName, String filePath);

	String getTemplateFile();

	void setTemplateFile(String templateFile);

	void setInboundTemplate(InboundTemplate inboundTemplate);

	String getDataLocation();

	String getFileLocation();

	String getFileName();

	String getFullFileName();

	void setFullFileName(String fullFileName);

	String getSyncLinkName();

	void setSyncLinkName(String syncLinkName);

	String getDirection();

	void setDirection(String direction);

	String getWfKey();

	StatusContainer getStatusContainer();

	void setStatusContainer(StatusContainer container);

	String getSendEachRelationSeq();

	void setSendEachRelationSeq(String sendEachRelationSeq);

	ArrayList getInboundFieldList();

	void setInboundFieldList(ArrayList fieldList);

	ArrayList getOutboundFieldList();

	void setOutboundFieldList(ArrayList fieldList);

	List<AdapterArg> getArgumentNames(String direction);

	List<AdapterArg> getInboundArgumentNames();

	List<AdapterArg> getOutboundArgumentNames();

	Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue,
			HttpServletRequest request);

	/**
	 * Keyed by core variable name; FTPAdapter adds REMAINING_FILES "0" to the shared data
	 * defaults.
	 */
	HashMap<String, String> getDefaultSessionVarValues();

	/**
	 * Inbound names are the variables a read sets, outbound names those a write sets, as in
	 * FTPAdapter's IN_VARS and OUT_VARS.
	 */
	ArrayList<String> getInboundLocalizedSessionVars();

	ArrayList<String> getOutboundLocalizedSessionVars();

	String getInboundCoreSessionVar(String varName);

	String getOutboundCoreSessionVar(String varName);

	String getInboundLocalizedSessionVar(String varName);

	String getOutboundLocalizedSessionVar(String varName);
}
