package com.norsalor.bridgegate.workflow;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleKey;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.TextUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Workflow extends WorkflowItem implements BridgeGateRemoteEventConsumer {

	private static final long serialVersionUID = 2L;
	private boolean forceLargeTranslateOption = false;
	
	private HashMap errorHandlerMap = new HashMap(1); //<String,ErrorHandler> 
	private HashMap outboundMap = new HashMap(1); //<String,OutboundTranslate>
	private boolean processOnlyOnce = false;
	private boolean inboundExceptions = false;
	private int     filesRemaining = 0;

	private WorkflowGroup wfGroup;
	
	/**
	 * Transient, so it is null again after deserialization.
	 */
	private transient WorkerGroup workerGroup = null;
	private int 	maxWFItemConcurrentThreads = 5;
	private int		maxConcurrentWorkflowThreads = 1;
	private List<ScheduleKey> legacySchedules;
	private Service workflowServer;

	protected ArrayList transactionLinks = new ArrayList(1);
	
	private String revisionId = "0";
	//transactionLoggingLevel -- determines when the logging occurs
	public static final int LOG_ALL =0;
	public static final int LOG_IF_DATA_FOUND = 1;
	public static final int LOG_NONE = 2;
	public static final int LOG_ON_ERROR= 4;
	
	public static final int LOG_WF_ALL_ON_ERROR= 5;
	public static final int LOG_IF_GET_DATA_HAS_DATA= 6;

	
	private int loggingLevel = LOG_ALL;
	
	private Multimap<String, IWorkflowItem> wfItemMap = null;
	private Multimap<String, IWorkflowItem> wfItemTranslateMap = HashMultimap.create();
	
	private boolean onDemand = false;
	private boolean logAdapterDetailsForBAM = false; // log all adapter events for use with BAM
	private String priority = "";
	private String buildNumber = "";
	private String lastModDate = "";
	private String lastModBy = "";
	private String lockedBy = "";
	private String workflowState = "ENABLED";
	private int    highVolumeTransactionMax = 0;
	private boolean blockedRunDueToFailover = false;
	/**
	 * Action and type are always WORK_FLOW; init sets them again.
	 */
	public Workflow() {
    	setAction("WORK_FLOW");
    	setType("WORK_FLOW");
	}
	
	/**
	 * Skips the no-argument constructor, so with a null map action and type stay unset.
	 */
	public Workflow(HashMap attribMap) {
		init(attribMap);
	}
	
	
	public boolean isLogAdapterDetailsForBAM() {
		return logAdapterDetailsForBAM;
	}

	public int getHighVolumeTransactionMax() {
		return highVolumeTransactionMax;
	}

	public void setHighVolumeTransactionMax(int highVolumeTransactionMax) {
		this.highVolumeTransactionMax = highVolumeTransactionMax;
	}

	public void setLogAdapterDetailsForBAM(boolean logAdapterDetailsForBAM) {
		this.logAdapterDetailsForBAM = logAdapterDetailsForBAM;
	}

	@Override
	public String getNameAndType() {
		return LocalizedText.getLocalizedString("WORKFLOW_") + " " + this.getName();
	}
	

	public void init(HashMap attribMap) {
		// A null map leaves every field at its declared default.
		if (attribMap == null) 
			return;
		setId((String)attribMap.get("ID"));
		setName((String)attribMap.get("NAME"));
		setAction("WORK_FLOW");
    	setType("WORK_FLOW");		
		
	    // Read here but parsed only after the other flags are set.
	    String mt = (String)attribMap.get("MAX_THREADS");
	    if (attribMap.get("REVISION_ID") != null) {
	    	setRevisionId((String)attribMap.get("REVISION_ID"));
	    }
	    if (attribMap.get("LAST_MODIFIED_USER") != null) {
	    	setLastModBy((String)attribMap.get("LAST_MODIFIED_USER"));
	    }
		
		String maxConWF = (String)attribMap.get("MAX_CONCURRENT_WF_THREADS");	
		setPriority((String)attribMap.get("PRIORITY"));
		
		String tf = (String)attribMap.get("ARCHIVE_TRANSACTION_FILES");	
		// Only an explicit FALSE turns archiving off; any other value or a missing key leaves it
		// as it was.
		if ("FALSE".equalsIgnoreCase(tf))
			archiveTransaction = false;
		tf = (String)attribMap.get("PROCESS_ONLY_ONCE");
		if ("TRUE".equalsIgnoreCase(tf))
			processOnlyOnce = true;
		tf = (String)attribMap.get("FORCE_LARGE_XLATE_OPTION");
		if ("TRUE".equalsIgnoreCase(tf))
			forceLargeTranslateOption = true;

		// A missing, empty or non-numeric value falls back to 1, the same as the field default. A
		// parsed value is kept without any range check, so 0 or a negative number is accepted.
		if (maxConWF != null && !maxConWF.isEmpty()) {
			try {
				maxConcurrentWorkflowThreads = Integer.parseInt(maxConWF);
			}
			catch (Exception e) { 
				maxConcurrentWorkflowThreads = 1;
				}
		}
		else {
			maxConcurrentWorkflowThreads = 1;			
		}
		// Falls back to 5 the same way, matching the field default.
		if (mt != null && !mt.isEmpty()) {
			try {
				maxWFItemConcurrentThreads = Integer.parseInt(mt);
			}
			catch (Exception e) { 
				maxWFItemConcurrentThreads = 5;
				}
		}
		else {
			maxWFItemConcurrentThreads = 5;			
		}		
		
	    String ll = (String)attribMap.get("TRANSACTION_LOGGING_LEVEL");	    
		// Falls back to LOG_ALL. A parsed number is not checked against the LOG_ constants, so
		// values such as 3 are kept.
		if (ll != null && !ll.isEmpty()) {
			try {
				loggingLevel = Integer.parseInt(ll);
			}
			catch (Exception e) { 	
				loggingLevel = LOG_ALL;
				}
		}  
		else {
			loggingLevel = LOG_ALL;
		}

		//defaults to 0 when missing or not a number
		try {
			// A null value makes parseInt throw, so a missing key also lands on 0.
			highVolumeTransactionMax =  Integer.parseInt((String)attribMap.get("HIGH_VOL_MAX_TRANS"));
		}
		catch ( Exception e) {
			highVolumeTransactionMax = 0;
		}
	    String workflowState= (String)attribMap.get("WORKFLOW_STATE");
	    // A missing state becomes ENABLED, the same as the field default.
	    setWorkflowState(workflowState == null ? "ENABLED" : workflowState);

	    String blog = (String)attribMap.get("BAM_LOG_ENABLED");
	    if (blog != null && "TRUE".equalsIgnoreCase(blog)) {
	    	logAdapterDetailsForBAM = true;
	    }
	    
	    
	    String biwm = (String)attribMap.get("BYPASS_INCOMPLETE_WF_MANAGER");
	    if ("TRUE".equalsIgnoreCase(biwm)) {
	    	setBypassIncompleteWorkflowManager(true);;
	    }

	}


	@Override
	public boolean performedAction() {
		// True as soon as any top-level item reports an action; an empty item list gives false.
		Iterator itr = itemList.iterator();
		while (itr.hasNext() ) {    			
			IWorkflowItem wfItem = (IWorkflowItem)itr.next();  
		   	 if (wfItem.performedAction()) {
		   		 return true;
		   	 }
		}
		return false;
	}
	
	public String toJSON(int depth) {
		StringBuilder json = new StringBuilder();
		// Depth 2 writes the template attributes with lowercased keys and an empty itemlist; any
		// other depth writes only id and name. The id is written unquoted.
		if (depth == 2) {
			json.append("\"workflow\": {");
			HashMap hm = this.getTemplateAttribs();
			Iterator itr = hm.keySet().iterator();
			boolean firstTime = true;
			while (itr.hasNext()) {
				String key = (String)itr.next();
				String value = (String)hm.get(key);
				if (!firstTime) {
					json.append(",");
				}
				firstTime = false;
				json.append(TextUtil.quote(key.toLowerCase()) + ":" + TextUtil.quote(value));
				
			}
			json.append(", { \"itemlist\": [");
			json.append("]}");
			
		}
		else {
			json.append("{ " + TextUtil.quote("id") + ": " + this.getId()  + ", ");
			json.append(TextUtil.quote("name") + ": " + TextUtil.quote(name) );
			json.append("}");
		}
		return json.toString();
	}
	

	
	public GetData getFirstGetData() {
		GetData firstGetData = null;
		Iterator itr = this.getItemList().iterator();
		// Stops at the first item of any branch that yields a GetData; an ItemList or LoopItem
		// with none leaves the result null and the scan moves on to the next item.
		while (itr.hasNext() && firstGetData == null) {
			IWorkflowItem wi = (IWorkflowItem)itr.next();
			if (wi instanceof GetData) {
				firstGetData = (GetData)wi;
			}
			else if (wi instanceof ItemList) {
				firstGetData = ((ItemList)wi).getFirstGetData();
			}
			else if (wi instanceof LoopItem) {
				firstGetData = ((LoopItem)wi).getFirstGetData();
			}
		}
		
		return firstGetData;
	}
	
	/**
	 * False when the workflow has no GetData at all.
	 */
	public boolean firstGetDataHasData() { 
		boolean result = false;
		GetData gd = getFirstGetData();
		if (gd != null) {
			return gd.dataFound();
		}
		return result;
	}
	
	
	public boolean firstGetDataHasMoreData( ) { 
		boolean result = false;
		GetData gd = getFirstGetData();
		if (gd != null) {
			IAdapter iapter = gd.getAdapter(wfSession);
			String aType = null;
			if (iapter != null) {
				aType = iapter.getAdapterType();
			}
			Map getDataVarItems = gd.getWorkflowItemMap();
			if (getDataVarItems != null) {
				String hasMore = (String)getDataVarItems.get("HAS_MORE_DATA");
				// More data is reported only for the four queue adapter types named below, and
				// only when the GetData variables carry HAS_MORE_DATA set to TRUE in any case; any
				// other adapter gives false.
				if (hasMore != null && hasMore.equalsIgnoreCase("TRUE") && aType != null) {
					if (aType.equalsIgnoreCase("MSMQ") ||
						aType.equalsIgnoreCase("ActiveMQ") ||
						aType.equalsIgnoreCase("AmazonSQS") ||	
						aType.equalsIgnoreCase("MQ Series") 
							) {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	public String getFirstAdapterType() {
		String retval = null;
		GetData firstGetData = null;
		Iterator itr = this.getItemList().iterator();
		// Searches GetData directly and inside ItemList only; LoopItem children are skipped.
		while (itr.hasNext()) {
			IWorkflowItem wi = (IWorkflowItem)itr.next();
			if (wi instanceof GetData) {
				firstGetData = (GetData)wi;
				if (firstGetData != null)
					break;
			}
			else if (wi instanceof ItemList) {
				firstGetData = ((ItemList)wi).getFirstGetData();
				if (firstGetData != null)
					break;
			}
		}
		
		// With no GetData found, the adapter type comes from the first SendData's outbound
		// template instead. Unlike the GetData scan, LoopItem contents are not searched here.
		if (firstGetData == null) {
			SendData firstSendData = null;
			itr = this.getItemList().iterator();
			while (itr.hasNext()) {
				IWorkflowItem wi = (IWorkflowItem)itr.next();
				if (wi instanceof SendData) {
					firstSendData = (SendData)wi;
					if (firstSendData != null)
						break;
				}
				else if (wi instanceof ItemList) {
					firstSendData = ((ItemList)wi).getFirstSendData();
					if (firstSendData != null)
						break;
				}
			}
			if (firstSendData !=  null) {
				retval = (String)firstSendData.outboundTemplate.getAdapterAttributeMap().get("ADAPTER_TYPE");
			}
			return retval;
		}
		else {
			IAdapter adapter = firstGetData.getAdapter(wfSession);
			if (adapter != null && adapter.getAdapterAttributeMap()!=null) {
				retval = (String)adapter.getAdapterAttributeMap().get("ADAPTER_TYPE");
			}
			return retval;
		}
	}
	

	public SendData getFirstSendData() {
		Iterator itr = this.getItemList().iterator();
		while (itr.hasNext()) {
			IWorkflowItem wi = (IWorkflowItem)itr.next();
			if (wi instanceof SendData) {
				return (SendData)wi;
			}
			else if (wi instanceof ItemList) {
				// Returns on the first top-level ItemList even when that list holds no SendData,
				// so a SendData after it is never reached and null can come back while one exists.
				return ((ItemList)wi).getFirstSendData();
			}
			
		}
		return null;
	}

	//returns the last send data or error handler before the call plugin item with the given id
	public WorkflowItem getPreviousSendDataOrErrorHandler(String id) {
		IWorkflowItem last = null;
		// A null id gives null without scanning.
		if (id == null)
			return null;
		Iterator itr = this.getWorkFlowItemsSequential().iterator();
		while (itr.hasNext()) {
			IWorkflowItem wi = (IWorkflowItem)itr.next();
			// Keeps the most recent SendData or ErrorHandler seen in sequential order. A
			// CallPlugin matching the id returns that item, but only if one came before it; a
			// match with none before it is passed over and the scan goes on.
			if		( (wi instanceof SendData) 			||
					  (wi instanceof ErrorHandler)			) {
				last = wi;
				continue;
			}
			else if (	(wi instanceof CallPlugin) &&
					   (last != null)) {
					CallPlugin cp = (CallPlugin)wi;
					if (id.equals(cp.getId())) {
						return (WorkflowItem)last;
					}
			}
			
		}
		return null;
	}


	@Override
	public WFSession execute(WFSession newWfSession) {
		// Delegates with a null second argument.
		return execute(newWfSession, null);
	}
}
