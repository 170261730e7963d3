/*
 * Contract for one step in a workflow tree. A step is named by a type/action string, runs against
 * a shared WFSession through execute, and records its outcome as a status plus status and error
 * messages. Steps link into a tree through parent and child item lists. They also carry retry and
 * guaranty settings, timing, transaction communication records, breakpoints and file lists. Each
 * step converts to and from a template attribute map through getTemplateAttribs and setAttribs. In
 * TrackingReportItem, execute stores the session, sets the executed flag and a processing status,
 * does its work, then sets the final status and the complete flag.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.ItemStats;
import com.norsalor.bridgegate.TransactionComInfo;
import com.norsalor.bridgegate.debug.BreakPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public interface IWorkflowItem
{
	/**
	 * String identifiers for the kinds of item. TrackingReportItem's constructor passes
	 * TRACKING_REPORT_ITEM to both setAction and setType, so one constant serves as both action
	 * and type.
	 */
	public static final String TRANSLATE = "TRANSLATE";
	public static final String SEND_DATA = "SEND_DATA";
	public static final String SORT_DATA = "SORT_DATA";
	public static final String GET_DATA = "GET_DATA";
	public static final String SPAWN_COMMUNICATION = "SPAWN_COMMUNICATION";
	public static final String CALL_PLUGIN = "CALL_PLUGIN";
	public static final String CALL_WORKFLOW = "CALL_WORKFLOW";
	public static final String SCHEDULE_WORKFLOW = "SCHEDULE_WORKFLOW";
	public static final String VARIABLE_ITEM = "VARIABLE_ITEM";
	public static final String LOOP_ITEM = "LOOP_ITEM";
	public static final String TRADING_PARTNER_LOOKUP = "TRADING_PARTNER_LOOKUP";
	public static final String TRACKING_REPORT_ITEM= "TRACKING_REPORT_ITEM";
	public static final String ACTION = "ACTION";
	public static final String COMMENT = "COMMENT";
	public static final String ELSE_ITEM_LIST = "ELSE_ITEM_LIST";
	public static final String ITEM_LIST = "ITEM_LIST";
	public static final String CONDITIONAL_ITEM_LIST = "CONDITIONAL_ITEM_LIST";
	public static final String WORK_FLOW = "WORK_FLOW";
	public static final String ERROR_HANDLER = "ERROR_HANDLER";

	/**
	 * Object.clone is protected, so declaring it here makes copying callable through the interface
	 * type.
	 */
	public Object clone();
	/**
	 * Returns the session to continue with. TrackingReportItem returns the same session it was
	 * given, after updating its own status and complete flag.
	 */
	public WFSession execute(WFSession wfSession);
	/**
	 * Implementations decide this from their status. TrackingReportItem answers true only when the
	 * status equals STATUS_COMPLETE.
	 */
	public boolean performedAction();
	public String getAction();

	public String getNameAndType();

	public String getTransactionId();
	public void setTransactionId(String transactionIdIn);
	public void setAction(String action);
	public void setStatus(String status);
	public String getStatusRuntimeMessage(String key);
	public int getStatusId();
	public void setRecordSize(long size);

	public void setEnabled(boolean enable);
	public boolean isEnabled();

	public long getRecordSize();
	public TransactionComInfo addTransactionComInfo(HashMap info, String action);

	public ArrayList getErrorMessages();
	public String getErrorMessagesFormatted(String astrDelimiter);

	public ArrayList getTransactionIds();

	/**
	 * The two overloads take either a whole Workflow or an explicit BreakPoint list.
	 */
	public void updateBreakPoints(Workflow wf);
	public void updateBreakPoints(ArrayList<BreakPoint> items);
	public void clearBreakPoints();
	public Map getSessionVarMap();
	public Map getWorkflowItemMap();
	public void initWorkflowItemDefaultVars(StatusContainer status);
	public String getStatusMessagesFormatted(String astrDelimiter);
	public ArrayList getStatusMessages();
	public Iterable<String> getStatusMessagesIterable();
	public StatusContainer getStatusContainer();
	public void setStatusContainer(StatusContainer container);
	public int getFilesRemaining();

	/**
	 * The error overloads accept an exception, a raw list, an iterable or a single message key.
	 */
	public void appendErrorMessage(Exception e);
	public void appendErrorMessage(ArrayList messages);
	public void appendErrorMessages(Iterable<String> messagesIn);
	public void appendErrorMessage(String messageKey);

	public ArrayList getValidationErrorMessages();
	public ArrayList getTranslationErrorMessages();
	/**
	 * Status messages are passed as message keys. TrackingReportItem passes
	 * LocalizedText.encodeKey results, sometimes followed by ":" and detail text.
	 */
	public void appendStatusMessage(String astrMessageKey);
	public void appendStatusMessage(ArrayList messages);
	public void appendStatusMessages(Iterable<String> messagesIn);

	public String getStatus();
	public String getStatusAsString();
	public String getId();
	public void setId(String idIn);
	public String getName();
	public String getWorkflowGroupName();
	public void setName(String nameIn);
	public String getComments();
	public void setComments(String commentsIn);
	public String getNotifyInterval();

	public void setNotifyInterval(String intervalIn);
	public WFSession getWfSession();
	public void setWfSession(WFSession wfSessionIn);
	public ArrayList getItemList();

	/**
	 * Child items form the tree, and getParentItem and setParentItem link them back upward.
	 */
	public void addItemToList(IWorkflowItem itemIn);
	public void setItemList(ArrayList itemListIn);
	/**
	 * Counterpart of getTemplateAttribs. TrackingReportItem writes keys such as NAME, ID and
	 * ENABLED with "TRUE"/"FALSE" strings there, and rebuilds its contained field from the map
	 * given here.
	 */
	public void setAttribs(HashMap templateAttribsIn);
	public boolean getSendTranslationErrors();

	public void setSendTranslationErrors(boolean sendErrorsIn);
	public String getType();
	public boolean isGuaranty();
	public int getMaxRetry();
	public int getRetryInterval();
	public void setGuaranty(boolean guarantyIn);
	public void setMaxRetry(int maxRetryIn);
	public void setRetryInterval(int retryIntervalIn);
	public ArrayList getConditionList();
	public void setConditionList(ArrayList listIn);
	public ArrayList getCondTemplateList();
	public void setCondTemplateList(ArrayList listIn);
	public ArrayList getErrorConditions();
	public void setErrorConditions(ArrayList listIn);
	public boolean evaluateConditions(WFSession wfSessionIn);

	/**
	 * TrackingReportItem sets executed at the start of execute and complete at the end, so an item
	 * that is executed but not complete is still mid-run.
	 */
	public boolean isComplete();
	public void setComplete(boolean isComplete);
	public boolean isExecuted();
	public void setExecuted(boolean isExecuted);
	public HashMap getTemplateAttribs();
	public String getWorkflowId();
	public void setWorkflowId(String workflowIdIn);
	public String getParentWorkflowId();

	public void setParentWorkflowId(String parentWorkflowIdIn);
	public void beginWorkFlowTime();

	public void endWorkFlowTime();
	public void setBeginWorkFlowTime(long beginWorkFlowTimeIn);
	public long getBeginWorkFlowTime();
	public void setEndWorkFlowTime(long endWorkFlowTimeIn);
	public long getEndWorkFlowTime();
	public long getEndWorkFlowTime(boolean forTranComInfoRecord);

	public void setNextQueTime(long nextQueTimeIn);
	public long getNextQueTime();
	public long getWorkFlowElapseTime();
	public void setTransComInfo(ArrayList transComInfoListIn);
	public void addTransComInfo(TransactionComInfo info);
	public ArrayList getTransComInfo();
	public TransactionComInfo getTransComInfoByType(String type);
	public TransactionComInfo getTransConfInfoById(String idIn);
	/**
	 * TrackingReportItem returns a new empty list here, so it contributes no session variable
	 * names.
	 */
	public ArrayList getSessionVarNames(String type);
	public String getAccountName();
	/**
	 * getParentItem, getTopParentItem and hasLoopItemParentItem all rely on these parent links
	 * being set when items are nested.
	 */
	public IWorkflowItem getParentItem();
	public void setParentItem(IWorkflowItem parentItemIn);
	public boolean hasLoopItemParentItem();

	public boolean isConcurrent();
	public void setConcurrent(boolean concurrent);
	public boolean archiveTransactionData();
	public void setArchiveTransactionData(boolean path);

	public ArrayList<String> getFileList();
	public void setFileList(ArrayList<String> fileList);
	public void addFileName(String fileName);
	public ArrayList<String> getItemStatsList();
	public ItemStats setItemStats(ItemStats itemStats);

	public boolean hasBreakPoint();
	public void setBreakPoint(boolean hasBreakPointIn);
	public boolean isReprocessingIncomplete();
	public void setReprocessingIncomplete(boolean isReprocessingIncomplete);
	public boolean isBlockFinalizeActionDueToReprocessingIncompleteWithArchiveOff(IWorkflowItem aiw);
	public boolean isReprocessingIncompleteWithArchiveOff(IWorkflowItem aiw);
	public boolean isGuarantyDelivery();
	public boolean isMappedTo(IWorkflowItem aIwi, Workflow aWf);
	public String getMappedToText();

	public boolean isLogWfItemDetails();
	public void setLogWfItemDetails(boolean logWfItemDetails);
	public Date getArchiveDate();
	public IWorkflowItem getTopParentItem();
	public String getVisualLocation();
	public void setVisualLocation(String visualLocationIn);
	public boolean isDependent(String aSysCodeId, String aTpConnId);
	public boolean updateDependent(String aCode, String aInitForNewSchema, String aVendor, String aTpConnId);
	public void addFinalFileName(String _finalFileName);
	public String getFinalFileName();
	public void setFinalFileName(String finalFileName);
	public String getIdentifier();
	public void setIdentifier(String identifierIn);
	public String getStructureId();
	public void setStructureId(String _structureId);
	public HashMap<String, ItemStats> getItemStatusMap();
	public void setItemStatusMap(HashMap<String, ItemStats> itemStatusMapIn);
}
