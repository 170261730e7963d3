/*
 * Runs one workflow: a tree of workflow items (GetData, Translate, SendData, ErrorHandler,
 * CallWorkflow, CallPlugin, plus ItemList if/else branches and LoopItem bodies) that execute walks
 * in order against a shared WFSession and its Transaction. execute takes a concurrency slot and
 * marks the transaction in progress. It then runs each top-level item, inline or on a lazily
 * created worker group, and in its finally blocks finalizes adapters, rolls up the status,
 * persists transaction and items, cleans up temporary files and releases the slot, event
 * registration and thread entry. While a run is active the instance listens on the system event
 * topic. consumeEvent and doConsumeEvent set kill or stop flags on the shared session, and the
 * item loop checks those flags before each item. The other methods search the item tree by id,
 * name, action or status, keep a cached flat id index, and read or change settings such as
 * archiving, revision and dependencies across all items.
 */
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
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.debug.TestingSession;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.events.publisher.BaseEventPublisher;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.workflow.monitor.ConcurrencyController;
import com.norsalor.util.log.Log;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.oam.ArchiveableData;
import com.norsalor.oam.ArchiveableDataManager;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.GeneralUtil;
import java.io.File;
import java.util.Collection;
import com.google.common.base.Predicate;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.data.Option;
import java.util.Collections;
import java.util.Date;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.WorkflowEvent;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.util.FileUtil;
import java.util.HashSet;
import com.google.common.base.Strings;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.debug.BreakPoint;
import com.norsalor.bridgegate.function.Function;
import javax.annotation.Nullable;

/**
 * Top level container of WFItems contained in an ItemList.  Workflow a stand-alone (potentially
 * independently scheduled) unit of work.
 */
public class Workflow extends WorkflowItem implements BridgeGateRemoteEventConsumer {

	private static final long serialVersionUID = 2L;
	/**
	 * Set from FORCE_LARGE_XLATE_OPTION in init and written back as TRUE or FALSE by
	 * getTemplateAttribs; it stays false unless that attribute reads TRUE in any letter case.
	 */
	private boolean forceLargeTranslateOption = false;
	
	/**
	 * Error handler templates keyed by id. clone copies each value through OutboundTemplate.clone,
	 * and discoverNextWorkflowId treats every numeric key as an id already in use.
	 */
	private HashMap errorHandlerMap = new HashMap(1); //<String,ErrorHandler> 
	/**
	 * Outbound templates keyed by id; clone fills the copy with a new map of cloned templates, so
	 * a copy and its original don't share template objects.
	 */
	private HashMap outboundMap = new HashMap(1); //<String,OutboundTranslate>
	/**
	 * True only when PROCESS_ONLY_ONCE reads TRUE; setWorkflowPropertiesStatus reports it with the
	 * process-all-data label.
	 */
	private boolean processOnlyOnce = false;
	/**
	 * Read by hasInboundExceptions; nothing in this class assigns it after its false default.
	 */
	private boolean inboundExceptions = false;
	/**
	 * Rewritten on each getFilesRemaining call: it holds the first positive count among the
	 * top-level items, or the last item's count when none is positive.
	 */
	private int     filesRemaining = 0;

	/**
	 * Owning group. Its name is part of the concurrency key and of getWfKey, and setService reads
	 * its account and name.
	 */
	private WorkflowGroup wfGroup;
	
	/**
	 * Transient and created on first use by getWorkerGroup. Concurrent items are queued on it, and
	 * execute drains it before it persists the final status.
	 */
	private transient WorkerGroup workerGroup = null;
	/**
	 * Thread count for the item worker group, from MAX_THREADS; it is 5 when the attribute is
	 * missing, empty or not a number.
	 */
	private int 	maxWFItemConcurrentThreads = 5;
	/**
	 * How many runs of this workflow may overlap, from MAX_CONCURRENT_WF_THREADS (default 1).
	 * execute hands it to ConcurrencyController as the limit for this workflow's key.
	 */
	private int		maxConcurrentWorkflowThreads = 1;
	/**
	 * Schedules kept as given; clone copies the list but shares the ScheduleKey objects in it.
	 */
	private List<ScheduleKey> legacySchedules;
	/**
	 * A non-null value makes isService true; getService and getWorkflowServer both return this
	 * same field.
	 */
	private Service workflowServer;

	/**
	 * Links gathered through addTransactionLink while a run is active. At the end of execute each
	 * one is stamped with this workflow id and all of them are copied into the transaction. A
	 * clone starts with an empty list.
	 */
	protected ArrayList transactionLinks = new ArrayList(1);
	
	/**
	 * After setRevisionId this always holds decimal integer text; getRevisionId reads a null or
	 * empty value back as "0".
	 */
	private String revisionId = "0";
	//transactionLoggingLevel -- determines when the logging occurs
	public static final int LOG_ALL =0;
	/**
	 * The values TRANSACTION_LOGGING_LEVEL may hold. execute, getTransactionIds and
	 * setWorkflowPropertiesStatus compare loggingLevel against them.
	 */
	public static final int LOG_IF_DATA_FOUND = 1;
	public static final int LOG_NONE = 2;
	public static final int LOG_ON_ERROR= 4;
	
	/**
	 * For a called workflow, LOG_ON_ERROR and LOG_WF_ALL_ON_ERROR let execute save its
	 * parent/child transaction links only when it performed an action and has errors.
	 */
	public static final int LOG_WF_ALL_ON_ERROR= 5;
	/**
	 * Level 6. At the end of execute the run's logged transaction is deleted for non-test runs
	 * when the first GetData found no data and there are no errors. A called workflow at this
	 * level has its links saved when its first GetData had data, or on errors after an action.
	 */
	public static final int LOG_IF_GET_DATA_HAS_DATA= 6;

	
	/**
	 * Any parseable integer is kept as it is, even one outside the constants above; unparseable
	 * text gives LOG_ALL.
	 */
	private int loggingLevel = LOG_ALL;
	
	/**
	 * Flat index from item id to every item carrying that id, at any depth. Null means it hasn't
	 * been built yet, and getWorkFlowItemsFlat builds it on demand.
	 */
	private Multimap<String, IWorkflowItem> wfItemMap = null;
	// fallback lookup of workflow items by id, used when the flat item map has no match
	private Multimap<String, IWorkflowItem> wfItemTranslateMap = HashMultimap.create();
	
	private boolean onDemand = false;
	/**
	 * execute copies this flag onto the session at the start of every run.
	 */
	private boolean logAdapterDetailsForBAM = false; // log all adapter events for use with BAM
	private String priority = "";
	private String buildNumber = "";
	private String lastModDate = "";
	private String lastModBy = "";
	private String lockedBy = "";
	/**
	 * Default ENABLED. Only the exact text DISABLED makes execute treat the run as disabled; any
	 * other text is stored and otherwise ignored.
	 */
	private String workflowState = "ENABLED";
	// for High Volume Transactions
	private int    highVolumeTransactionMax = 0;
	/**
	 * Only stored and returned by this class.
	 */
	private boolean blockedRunDueToFailover = false;
	/**
	 * Sets the action and type to WORK_FLOW. The map constructor gets the same values only through
	 * init.
	 */
	public Workflow() {
    	setAction("WORK_FLOW");
    	setType("WORK_FLOW");
	}
	
	/**
	 * Delegates to init. With a null map init returns at once, so nothing is set, not even the
	 * WORK_FLOW action and type.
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

	/**
	 * Puts the localized WORKFLOW_ text and a space in front of the workflow name.
	 */
	@Override
	public String getNameAndType() {
		return LocalizedText.getLocalizedString("WORKFLOW_") + " " + this.getName();
	}
	

	/**
	 * Loads stored attributes, keyed by upper-case names, into the fields. A missing or
	 * unparseable number falls back to its default instead of throwing. Each boolean flag moves in
	 * one direction only: PROCESS_ONLY_ONCE, FORCE_LARGE_XLATE_OPTION, BAM_LOG_ENABLED and
	 * BYPASS_INCOMPLETE_WF_MANAGER can switch on, and ARCHIVE_TRANSACTION_FILES can only switch
	 * archiving off. Any other value leaves the current setting.
	 */
	public void init(HashMap attribMap) {
		if (attribMap == null) 
			return;
		// ID and NAME are taken as they are, null included.
		setId((String)attribMap.get("ID"));
		setName((String)attribMap.get("NAME"));
		setAction("WORK_FLOW");
    	setType("WORK_FLOW");		
		
	    // Read here but parsed further down, after the concurrent-run count.
	    String mt = (String)attribMap.get("MAX_THREADS");
	    // REVISION_ID goes through setRevisionId, which turns non-numeric text into "0"; when the
	    // attribute is absent the current revision is kept.
	    if (attribMap.get("REVISION_ID") != null) {
	    	setRevisionId((String)attribMap.get("REVISION_ID"));
	    }
	    if (attribMap.get("LAST_MODIFIED_USER") != null) {
	    	setLastModBy((String)attribMap.get("LAST_MODIFIED_USER"));
	    }
		
		String maxConWF = (String)attribMap.get("MAX_CONCURRENT_WF_THREADS");	
		// PRIORITY may be null; getPriority later reports a null as an empty string.
		setPriority((String)attribMap.get("PRIORITY"));
		
		String tf = (String)attribMap.get("ARCHIVE_TRANSACTION_FILES");	
		// Only FALSE, in any letter case, turns transaction archiving off. Any other value, or
		// none, keeps the inherited setting.
		if ("FALSE".equalsIgnoreCase(tf))
			archiveTransaction = false;
		tf = (String)attribMap.get("PROCESS_ONLY_ONCE");
		if ("TRUE".equalsIgnoreCase(tf))
			processOnlyOnce = true;
		tf = (String)attribMap.get("FORCE_LARGE_XLATE_OPTION");
		if ("TRUE".equalsIgnoreCase(tf))
			forceLargeTranslateOption = true;

		// Example: "3" allows 3 overlapping runs, while "" or "x" gives 1. Zero or a negative
		// number is stored as parsed.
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
		// Same rule for item threads: "8" gives 8, and a missing value or "eight" gives 5.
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
		// Example: "6" selects LOG_IF_GET_DATA_HAS_DATA and "abc" falls back to LOG_ALL.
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
			// A missing attribute reaches Integer.parseInt as null, which throws
			// NumberFormatException, so this catch also handles absence.
			highVolumeTransactionMax =  Integer.parseInt((String)attribMap.get("HIGH_VOL_MAX_TRANS"));
		}
		catch ( Exception e) {
			highVolumeTransactionMax = 0;
		}
	    String workflowState= (String)attribMap.get("WORKFLOW_STATE");
	    // A missing WORKFLOW_STATE means ENABLED; any other text is stored unchanged.
	    setWorkflowState(workflowState == null ? "ENABLED" : workflowState);

	    String blog = (String)attribMap.get("BAM_LOG_ENABLED");
	    if (blog != null && "TRUE".equalsIgnoreCase(blog)) {
	    	logAdapterDetailsForBAM = true;
	    }
	    
	    
	    String biwm = (String)attribMap.get("BYPASS_INCOMPLETE_WF_MANAGER");
	    // Only TRUE switches the incomplete-workflow-manager bypass on; nothing here turns it off.
	    if ("TRUE".equalsIgnoreCase(biwm)) {
	    	setBypassIncompleteWorkflowManager(true);;
	    }

	}


	@Override
	public boolean performedAction() {
		Iterator itr = itemList.iterator();
		while (itr.hasNext() ) {    			
			IWorkflowItem wfItem = (IWorkflowItem)itr.next();  
		   	 if (wfItem.performedAction()) {
		   		 return true;
		   	 }
		}
		return false;
	}
	
	/**
	 * At depth 2 writes a "workflow" object holding the template attributes with lower-cased keys,
	 * followed by an empty "itemlist" array. Any other depth writes only the id and name pair: the
	 * name goes through TextUtil.quote and the id is appended as getId returns it.
	 */
	public String toJSON(int depth) {
		StringBuilder json = new StringBuilder();
		if (depth == 2) {
			json.append("\"workflow\": {");
			HashMap hm = this.getTemplateAttribs();
			Iterator itr = hm.keySet().iterator();
			boolean firstTime = true;
			while (itr.hasNext()) {
				String key = (String)itr.next();
				String value = (String)hm.get(key);
				// The comma goes before every pair except the first, so no leading or trailing
				// comma appears.
				if (!firstTime) {
					json.append(",");
				}
				firstTime = false;
				json.append(TextUtil.quote(key.toLowerCase()) + ":" + TextUtil.quote(value));
				
			}
			// The item list is always written empty here.
			json.append(", \"itemlist\": [");
			json.append("]}");
			
		}
		else {
			json.append("{ " + TextUtil.quote("id") + ": " + this.getId()  + ", ");
			json.append(TextUtil.quote("name") + ": " + TextUtil.quote(name) );
			json.append("}");
		}
		return json.toString();
	}
	

	
	/**
	 * Depth-first search in list order. A GetData at this level wins; otherwise each ItemList or
	 * LoopItem is asked in turn, and the loop stops at the first non-null answer. Returns null
	 * when there is no GetData anywhere.
	 */
	public GetData getFirstGetData() {
		GetData firstGetData = null;
		Iterator itr = this.getItemList().iterator();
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
	 * False when the workflow has no GetData at all; otherwise the first GetData's dataFound
	 * result.
	 */
	public boolean firstGetDataHasData() { 
		boolean result = false;
		GetData gd = getFirstGetData();
		if (gd != null) {
			return gd.dataFound();
		}
		return result;
	}
	
	
	/**
	 * True only when the first GetData's item map has HAS_MORE_DATA set to TRUE (any case) and its
	 * adapter type is one of the four queue adapter types listed below. A GetData whose adapter
	 * can't be resolved has a null type and so gives false.
	 */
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
	
	/**
	 * Reads ADAPTER_TYPE from the first GetData found at top level or through a top-level
	 * ItemList; top-level LoopItems are not searched here. When there is no GetData, it reads the
	 * type from the first SendData found the same way, through its outbound template attributes.
	 * Null when neither exists or the key is missing.
	 */
	public String getFirstAdapterType() {
		String retval = null;
		GetData firstGetData = null;
		Iterator itr = this.getItemList().iterator();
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
		
		// No GetData was found, so the search falls back to the first SendData.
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
			// A GetData whose adapter can't be resolved for the session gives null; the SendData
			// fallback is not tried in that case.
			IAdapter adapter = firstGetData.getAdapter(wfSession);
			if (adapter != null && adapter.getAdapterAttributeMap()!=null) {
				retval = (String)adapter.getAdapterAttributeMap().get("ADAPTER_TYPE");
			}
			return retval;
		}
	}
	

	/**
	 * Returns the first top-level SendData. When an ItemList comes before any SendData, whatever
	 * that ItemList returns is the answer, null included, and later items are not examined.
	 */
	public SendData getFirstSendData() {
		Iterator itr = this.getItemList().iterator();
		while (itr.hasNext()) {
			IWorkflowItem wi = (IWorkflowItem)itr.next();
			if (wi instanceof SendData) {
				return (SendData)wi;
			}
			else if (wi instanceof ItemList) {
				return ((ItemList)wi).getFirstSendData();
			}
			
		}
		return null;
	}

	//returns the last send data or error handler before the call plugin item with the given id
	public WorkflowItem getPreviousSendDataOrErrorHandler(String id) {
		// Walks the sequential item list and remembers the latest SendData or ErrorHandler. A
		// CallPlugin with the given id returns that remembered item. A CallPlugin met before any
		// such item is passed over and the search goes on; the result is null when nothing matches
		// or the id is null.
		IWorkflowItem last = null;
		if (id == null)
			return null;
		Iterator itr = this.getWorkFlowItemsSequential().iterator();
		while (itr.hasNext()) {
			IWorkflowItem wi = (IWorkflowItem)itr.next();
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


	/**
	 * Runs with no user object, so ActiveThreads receives null for it.
	 */
	@Override
	public WFSession execute(WFSession newWfSession) {
		return execute(newWfSession, null);
	}

    /**
     * Runs one transaction of this workflow on the given session. It returns the passed session
     * when the concurrency limit refuses the run or the transaction is already in progress, the
     * session after a full run, and null when post-processing fails. Order matters: the slot and
     * the in-progress mark are taken first, then items run in list order. After that, adapters are
     * finalized, the worker group is drained, the status is rolled up and everything is saved,
     * before files are archived and connections closed. The outer finally releases the slot, the
     * event registration, the logger thread and the ActiveThreads entry.
     */
    public WFSession execute(WFSession wfS, Object userObject) {
        BaseEventPublisher rep = null;
        // Test runs skip the limit. The key joins account, group and workflow name with a
        // separator character, and addCnt gets maxConcurrentWorkflowThreads as the limit, so with
        // the default of 1 a second overlapping run of the same workflow is refused here. This
        // return comes before the try, so the finally's remCnt does not run for a run that never
        // got a slot.
        if (!wfS.isTestWorkflow() && !ConcurrencyController.getInstance().addCnt(getAccountName() + "\u001d" + getWfGroup().getName() + "\u001d" + this.getName(), getMaxConcurrentWorkflowThreads())) {
            Log.info(getWfKey(), this.getClass(), "Workflow " + getName() + " already runs " + getMaxConcurrentWorkflowThreads() + " time(s) at once, skipping this run");
            return wfS;
        }

        try {

            try
            {
			 	// Test runs listen on the local publisher and other runs on the remote one, so
			 	// kill and stop events reach consumeEvent during the run. If registration fails it
			 	// is logged and the run continues without event handling.
			 	if (wfS.isTestWorkflow)
                {
                    rep = BridgeGateLocalEventPublisher.getInstance();
                }
                else
                {
			 		 rep = BridgeGateRemoteEventPublisher.getInstance();
			 	}
                rep.addEventConsumer(this, "topic/bridgegate/system");
            }
            catch (Exception ex)
            {
                Log.info(getWfKey(), this.getClass(), "Unable to add event consumer, skipping.");
            }

            try
            {
                // The executed flag is set before anything else, even when the transaction then
                // proves to be in progress already.
                this.setExecuted(true);

                boolean isComplete = true;
                // The session is stored on the workflow because the event handlers and helper
                // methods read this.wfSession rather than a parameter.
                this.wfSession = wfS;
                this.wfSession.setLogAdapterDetailsForBAM(logAdapterDetailsForBAM);
                com.norsalor.bridgegate.Transaction trans = wfSession.getTransaction();
                // Registers the running thread together with the user object; the outer finally
                // removes the entry whatever the outcome.
                com.norsalor.bridgegate.threadqueue.ActiveThreads.addThread(Thread.currentThread(), this, userObject);
                wfSession.setHighVolumeTransactionMax(highVolumeTransactionMax);


                BridgeGateController bridgeGateController = BridgeGateController.getInstance();

                    // A second run for the same transaction id returns at once. This return is
                    // inside the outer try, so its finally still releases the concurrency slot and
                    // the event registration.
                    if(bridgeGateController.isTransactionInProgress(trans.getTransactionId()))
                    {
                        com.norsalor.util.log.Log.info(getWfKey(), this.getClass(), "Transaction " + trans.getTransactionId() + " is already in progress");
                        return wfSession;
                    }
                    else
                    {
                        // The id is removed again in the post-processing block, or in that block's
                        // error path.
                        bridgeGateController.addtInProgressTransaction(trans.getTransactionId());
                    }

                    trans.setWorkflowItem(this);
                    trans.setCommName(getName());
                    trans.setWorkflowGroupName(getWfGroup() != null ? getWfGroup().getName() : trans.getWorkflowGroupName());
                    // The session is initialized only after the transaction has been pointed at
                    // this workflow, group and name.
                    wfSession.init(this);
                    try {
                        // The revision note is added once per transaction, so a transaction that
                        // is run again does not collect copies; the note ends with a control
                        // character.
                        if(trans.getStatusMessage().indexOf("Revision ID:") == -1)
                        {
                            trans.appendStatusMessage("Revision ID: " + wfSession.getWorkflow().getRevisionId() + '\003');
                        }
                        wfSession.appendStatusMessage(LocalizedText.encodeKey("WF_SKIPPED") + " "+ this.getWfGroup().getName() + " wfName=" + this.getName(), null);

                        Log.debug(getWfKey(), this.getClass(), "Trans: [" + trans.getTransactionId() + "] Begin execution of workflow");
                        this.beginWorkFlowTime();

                        status = STATUS_PROCESSING;

                        // A disabled workflow records the skip and the DISABLED status here. The
                        // item loop below still runs, and after it the final status is set back to
                        // DISABLED.
                        if (!isEnabled() || "DISABLED".equals(getWorkflowState()))
                        {
                            this.appendStatusMessage(LocalizedText.encodeKey("WF_SKIPPED"));
                            this.setStatus(STATUS_DISABLED);
                            wfSession.appendStatusMessage(LocalizedText.encodeKey("WF_SKIPPED") + " "+ this.getWfGroup().getName() + " wfName=" + this.getName(), null);
                        }

                        // We are telling the workflowItems if we are reprocessing incomplete items
                        wfSession.getMiscHashMap().put("IS_PROCESS_INCOMPLETE", this.isReprocessingIncomplete() + "");

                        // Only the top-level list is walked here; nested items run through their
                        // containers. Each pass runs, skips or marks one item, and a cancel flag
                        // set on the session by an event ends the loop.
                        Iterator itr = itemList.iterator();

                        while(itr.hasNext())
                        {
                            IWorkflowItem wfItem = (IWorkflowItem)itr.next();
                            
                            // Disabled comment items are skipped with no status change, before any
                            // testing notification is sent.
                            if(wfItem instanceof com.norsalor.bridgegate.workflow.CommentItem && !wfItem.isEnabled())
                            {
                                continue;
                            }

                        	// When a debug session is attached, the start of each item is
                        	// published to the status topic; publishing failures are only logged.
                        	if(wfSession.getTestingSession() != null) {
                        		try {
                                    com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher.getInstance().publishEvent(new com.norsalor.bridgegate.events.WorkflowEvent(com.norsalor.bridgegate.events.WorkflowEvent.WORKFLOW_STATUS,
                                    		"Executing " + wfItem.getName(), new java.util.Date()), "topic/bridgegate/core/workflowstatus");
                        		} catch (Exception e) { Log.debug(this.getClass(), () -> e.getMessage(), e); }
                        	}

                            // Every item gets the workflow's session, so it sees the same
                            // transaction and the same stop flags.
                            wfItem.setWfSession(this.wfSession);

                            Log.debug(getWfKey(), this.getClass(), trans.getTransactionId() != null ? "Trans: [" + trans.getTransactionId() + "] Executing WFItem: " + wfItem.getName() :
                                                        "TransactionWfLink: [" + trans.getTransactionWfRefId() + "] Executing WFItem: " + wfItem.getName());
                            // The kill, stop-all and active-transaction stop flags are set by the
                            // event handlers. When any of them is set, the else branch below
                            // cancels this item and the loop ends. A plain stop flag skips
                            // straight to the break, with no status change.
                            if (!wfSession.isKillWorkflowFromWorkflowEvent() && !wfSession.isStopAllWorkflowProcessingAction() && !wfSession.isActvTxnStopAllWorkflowProcessing())
                            {
	                            if(!wfSession.isStopWorkflow())
	                            {
		                            try
		                            {
		                            	if(wfSession.getTestingSession() != null) {
		                            		// A debugger answering STOP before the item runs stops
		                            		// the whole workflow and leaves this item untouched.
		                            		if(wfSession.getTestingSession().notify(wfItem, TestingEvent.PRE_EXECUTION, "PRE")  == TestingSession.STOP) {
			                            		wfSession.setStopWorkflow(true);
			                            		break;
			                            	}
		                            	}

			                            // Disabled items are marked complete, so the status
			                            // roll-up treats them as done. This continue also skips
			                            // the SendData worker wait further down.
			                            if (!wfItem.isEnabled())
			                            {
                                            wfItem.appendStatusMessage(LocalizedText.encodeKey("WF_ITEM_SKIPPED"));
                                            wfItem.setStatus(STATUS_COMPLETE);
                                            continue;
                                        }
                                        // A Data Stream SendData set to SEND_EACH_RELATION is
                                        // marked complete up front, so the branches below treat it
                                        // as already complete and don't start a WorkflowThread for
                                        // it.
                                        if(wfItem instanceof SendData && ((SendData)wfItem).getOutboundTemplate() != null && ((SendData)wfItem).getOutboundTemplate().getAdapterOrNull(this.wfSession, wfItem.getId()) != null
                                           && "Data Stream".equals(((SendData)wfItem).getOutboundTemplate().getAdapter(this.wfSession, wfItem.getId()).getAdapterType()))
                                        {
                                            String sendEachRelation = (String)((SendData)wfItem).getOutboundTemplate().getAdapterAttributeMap().get("SEND_EACH_RELATION");
                                            if(sendEachRelation != null && "TRUE".equalsIgnoreCase(sendEachRelation))
                                            {
                                                wfItem.setComplete(true);
                                            }
                                        }

                                        // queued items without guaranteed delivery take their status from the linked sub-workflow transactions
                                        if (queuedNotGuarantyDelivery(wfItem))
			                            {
                                            try
                                            {
                                                // Collects the statuses of linked sub-workflow
                                                // transactions, each loaded from the persister;
                                                // transactions still processing or not executed are
                                                // left out.
                                                List<String> stats = new ArrayList<>();
                                                ArrayList<TransactionLink> links = null;

                                                if(wfItem != null && wfItem.getWfSession() != null && wfItem.getWfSession().getTransaction() != null)
                                                {
                                                    links = wfItem.getWfSession().getTransaction().getTransactionLinksByType(com.norsalor.bridgegate.TransactionLink.SUBWORKFLOW);
                                                }

                                                // With no sub-workflow links, the item's status is
                                                // left as it is.
                                                if ((links != null) && !links.isEmpty())
                                                {
                                                    // iterate through the linked transactions to collect their statuses
                                                    for(TransactionLink tLink : links)
                                                    {
                                                        com.norsalor.bridgegate.Transaction tLinkTrans = BridgegatePersister.getInstance().getTransactionById(tLink.getTransactionLinkId(), null, null, false);

                                                        if((!(IWorkflowStatus.STATUS_PROCESSING.equals(tLinkTrans.getStatus()))) && (!(IWorkflowStatus.STATUS_NOT_EXECUTED.equals(tLinkTrans.getStatus()))))
                                                        {
                                                            stats.add(tLinkTrans.getStatus());
                                                        }
                                                    }

                                                    String origStatus = wfItem.getStatus();

                                                    // Example: links ending in SUCCESS and ERROR pass
                                                    // both values to filterHighestPriorityStatus. If
                                                    // every link is still processing, the item's own
                                                    // status is the only input, so the item keeps it.
                                                    if (stats.isEmpty())
                                                    {
                                                        stats.add(origStatus);
                                                    }

                                                    wfItem.setStatus(filterHighestPriorityStatus(stats));

                                                    if((wfItem instanceof SendData) && (IWorkflowStatus.STATUS_SUCCESS.equals(wfItem.getStatus())))
                                                    {
                                                        ((SendData)wfItem).setDataSent(true);
                                                    }
                                                }

                                                Log.debug(wfItem.getWfSession().getWorkflow().getWfKey(), getClass(), " After queuedNotGuarantyDelivery() test wfItem id: " +wfItem.getId()+"\twfItem status: "+wfItem.getStatus());
                                            }
                                            catch(Exception ex)
                                            {
                                                Log.debug(this.getClass(), " execute() error updating status for queued Not GuarantyDelivery wfItem", ex);
                                            }
                                        }
			                            else if(wfItem.isComplete() && !isWfItemGetDataDatabase(wfItem) && !isReprocessingQueuedAndHasQueuedChild(this, wfItem))
			                            {
			                            	// Items already complete are skipped, except database getData items and
			                            	// items with queued children that are being reprocessed

			                                Log.debug(getWfKey(), this.getClass(), "Item already complete.");
                                            // Even a complete item that is skipped sends the POST
                                            // notification, so an attached debug session stays in
                                            // step.
                                            if(wfSession.getTestingSession() != null) {
                                                wfSession.getTestingSession().notify(wfItem, TestingEvent.POST_EXECUTION, "POST");
                                            }

			                            }
			                            else
			                            {
	                                        // A WorkflowThread wraps the item and the shared
	                                        // session, whether it then runs on this thread or on
	                                        // the worker group.
	                                        WorkflowThread wft = new WorkflowThread(wfSession);
	                                        wft.setWfItem(wfItem);

	                                        
		                                    // If we are reprocessing Incomplete we need to tell the adapters that are reprocessing incomplete
		                                    if(this.isReprocessingIncomplete())
		                                    {
		                                    	// The reprocessing flag is copied onto the item so
		                                    	// that its adapters see it.
		                                    	wfItem.setReprocessingIncomplete(this.isReprocessingIncomplete());
		                                    	// No archived transaction data is available for the item
		                                    	if(!archiveTransactionData() && !wfItem.isGuarantyDelivery() && !IWorkflowStatus.STATUS_QUEUED.equals(wfItem.getStatus()) && !this.isReprocessingQueued())
		                                    	{
		                                    		// During reprocessing, an item is marked ERROR when
		                                    		// the workflow doesn't archive, the item is not
		                                    		// guaranteed-delivery, not QUEUED, and the workflow
		                                    		// is not reprocessing queued work. The
		                                    		// WorkflowThread below still receives the item.
		                                    		wfItem.setStatus(STATUS_ERROR);
                                                    wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_INCOMPLETE_WF_MGR_ARCHIVE_NO_DATA"));
		                                    	}
												// determine if the called wf should be bypassed due to Incomplete wfMgr
	                                            if(wfItem instanceof CallWorkflow && ((CallWorkflow)wfItem).isCalledWorkflowBypassIncompleteWorkflowManager(wfSession))
	                                            {
	                                            	// During reprocessing, a CallWorkflow whose called
	                                            	// workflow bypasses the incomplete-workflow manager
	                                            	// is likewise set to ERROR.
	                                            	wfItem.setStatus(STATUS_ERROR);
                                                    wfItem.appendErrorMessage(LocalizedText.encodeKey("_CALLWORKFLOW_BYPASS_INCOMPLETE_WF_MGR_STATUS_TO_ERROR_"));
	                                            }
		                                    }

	                                        // A concurrent item starts the worker group, created
	                                        // on first use with maxWFItemConcurrentThreads
	                                        // threads, and is queued on it. The loop moves on
	                                        // without waiting; execute waits for the group after
	                                        // the loop.
	                                        if (wfItem.isConcurrent())
	                                        {
	                                        	// A status equal to the NOT_EXECUTED constant is
	                                        	// shown as PROCESSING while the item waits in the
	                                        	// queue.
	                                        	if(wfItem.getStatus() == IWorkflowStatus.STATUS_NOT_EXECUTED)
	                                        	{
	                                        		wfItem.setStatus(IWorkflowStatus.STATUS_PROCESSING);
	                                        	}
		                                            this.getWorkerGroup().start();
		                                            this.getWorkerGroup().addWork(wft);
	                                        }
	                                        else
	                                        {
	                                        	// Before running on this thread, a sequential item
	                                        	// sees the current remaining-file count in the
	                                        	// session map under REMAINING_FILES.
	                                        	wfSession.getMiscHashMap().put("REMAINING_FILES", Integer.toString(getFilesRemaining()));
	                                            wft.execute();
	                                        }
			                            }
		                            }
		                            catch(Exception e)
		                            {
                                        try {
                                            // Only test runs publish the failure to the status
                                            // topic. For every run the workflow status becomes
                                            // ERROR and the item gets an error message, and the
                                            // loop goes on with the next item.
                                            if(wfS.isTestWorkflow)
                                            {
                                                com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher.getInstance().publishEvent(new com.norsalor.bridgegate.events.WFSessionEvent(
                                                        -1,
                                                        LocalizedText.getLocalizedString("PROGRESS_EXECUTE") + " " +
                                                        wfItem.getType() + " (" + wfItem.getName() + ")", new java.util.Date()), "topic/bridgegate/core/workflowstatus");
                                            }
                                        } catch (Exception ee) {
                                            com.norsalor.util.log.Log.info(getWfKey(), this.getClass(), "Unable to publish event, skipping.");
                                        }

		                                Log.error(getWfKey(), this.getClass(), e.getMessage(), e);
		                                status = STATUS_ERROR;
		                                String nm = "";
		                                if(wfItem != null && wfItem.getName() != null)
		                                {
		                                	nm = wfItem.getName();
		                                }
                                        wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_UNABLE_TO_PROCESS_WF")+nm);

		                                // Any item exception leaves the workflow incomplete; the
		                                // finally applies it through setComplete(false).
		                                isComplete = false;
		                            }

		                            // For outBound Data Stream Adapters we need to check that all the DataStream worker threads are complete
		                            if (wfItem != null && wfItem instanceof SendData)
		                            {						// before we can finish the item.
		                                    // Runs after every SendData, failed or not, so its
		                                    // send-each-relation and data stream workers finish
		                                    // before its status is set.
		                                    waitOnSendDataWorkers((SendData)wfItem);
		                                if(((SendData)wfItem).getOutboundTemplate() != null)
		                                	try
				                            {
		                                		// For a Data Stream adapter the item status is
		                                		// rebuilt unless called-workflow errors are to be
		                                		// ignored. It takes the first child's
		                                		// highest-priority status when the item has an item
		                                		// list, and otherwise the item's own
		                                		// highest-priority status.
		                                		if(((SendData)wfItem).getOutboundTemplate().getAdapterOrNull(this.wfSession, wfItem.getId()) != null && "Data Stream".equals(((SendData)wfItem).getOutboundTemplate().getAdapter(this.wfSession, wfItem.getId()).getAdapterType()) )
				                            	{
				                            		//Status is the sum of the call workflow(s) and the results of this item after it sends data
				                            		if(!((SendData)wfItem).isDataStreamCallWorkflowIgnoreErrors())
				                            		{
					                            		//Handles all the sendData status determination for nested sendData(s), call workflow(s) and Adapters
					                            		if(((SendData)wfItem).getItemList() != null && !((SendData)wfItem).getItemList().isEmpty())
					                            		{
					                            			wfItem.setStatus(((WorkflowItem)((SendData)wfItem).getItemList().get(0)).getHighestPriorityStatus());
					                            		}
					                            		else
					                            		{
					                            			wfItem.setStatus(((SendData)wfItem).getHighestPriorityStatus());
					                            		}
				                            		}

				                            		// Send-each-relation items get their end time and
				                            		// statistics here, since they were marked complete
				                            		// before the run.
				                            		if(((SendData)wfItem).isSendEachRelation())
						                    		{
				                            			try
				                            			{
					                            			wfItem.endWorkFlowTime();
					                            			wfItem.appendStatusMessages(wfItem.getItemStatsList());
				                            			}
				                            			catch(Exception e)
				                            			{
				                            				Log.error(this.getClass(), " execute()  Error setting, Data Stream SendData's Status.", e);
				                            			}
						                    		}

				                            		// Saved now so the rebuilt status is stored before
				                            		// the workflow's final save.
				                            		WorkFlowPersister.getInstance().saveWorkFlowItem(wfItem);
				                            	}

				                            }
				                            catch(Exception e)
				                            {
				                            	Log.error(this.getClass(), " execute()  Error setting, Data Stream SendData's Status.", e);
				                            }
		                            }
		                            // continue keeps the loop going; only the stop-flag path and
		                            // the cancel branch reach the break below.
		                            continue;
                                }
                            }
                            else
                            {
                                // Cancellation: the status message depends on which flag is set,
                                // checked kill first, then stop-all, then active-transaction stop.
                                // The item is then marked USER_CANCELLED and saved.
                                if (wfSession.isKillWorkflowFromWorkflowEvent())
                                {
                                    wfSession.appendStatusMessage(com.norsalor.bridgegate.localization.LocalizedText.encodeKey("WF_KILL_WORKFLOW_EVENT_EXECUTED"), wfItem.getId());

                                }

                                // prepare all the parameters and pass through properly localized 'Stop All Workflow Processing' Workflow Event Action Item status message
                                else if (wfSession.isStopAllWorkflowProcessingAction())
                                {
                                    String actionItemTransId = wfSession.getStopAllWorkflowProcessingActionTxnId();
                                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WF_STOP_ALL_WORKFLOW_PROCESSING_ACTION_EXECUTED"));
                                    // Example: with transaction id 42 the placeholder becomes " on
                                    // Transaction TxnId 42"; with no id it is empty.
                                    dt.setNextPlaceHolder((!((actionItemTransId == null) || actionItemTransId.isEmpty())) ? (" on Transaction TxnId " + actionItemTransId) : "");
                                    wfSession.appendStatusMessage(dt.getText(), wfItem.getId());
                                }

                                else if (wfSession.isActvTxnStopAllWorkflowProcessing())
                                {
                                    // The placeholder becomes "  by User " followed by the value
                                    // from getStopAllWorkflowProcessingActionTxnId, or stays empty
                                    // when that value is null or empty.
                                    String stopAllUser = wfSession.getStopAllWorkflowProcessingActionTxnId();
                                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ACTVTXN_STOP_ALL_WORKFLOW_PROCESSING_EXECUTED"));
                                    dt.setNextPlaceHolder((!((stopAllUser == null) || stopAllUser.isEmpty())) ? ("  by User " + stopAllUser) : "");
                                    wfSession.appendStatusMessage(dt.getText(), wfItem.getId());
                                }

                                wfItem.setStatus(STATUS_USER_CANCELLED);
                                try
                                {
                                    // A failed save is only logged, so the loop still ends with
                                    // the break.
                                    WorkFlowPersister.getInstance().saveWorkFlowItem(wfItem);
                                }
                                catch(Throwable t)
                                {
                                    com.norsalor.util.log.Log.exception(getWfKey(), this.getClass(), t);
                                }

                            }
                            // a stopped or cancelled workflow ends the item loop
                            break;
                        }
                        // Move the temporary outbound file names into the transaction context
                        if(wfSession.getTmpOutboundFileNamesHolder() != null && wfSession.getTmpOutboundFileNamesHolder().size() > 0)
                        {
                        	wfSession.getTmpOutboundFileNames().putAll(wfSession.getTmpOutboundFileNamesHolder());
                        	// The holder is emptied after the copy, so the same names are not
                        	// moved twice.
                        	wfSession.getTmpOutboundFileNamesHolder().clear();
                        }

                    }
                    catch(Exception e)
                    {
                        // Errors outside any single item mark the workflow ERROR and incomplete;
                        // the finally below still runs all post-processing.
                        appendErrorMessage(LocalizedText.encodeKey("ERR_PROCESS_TRANS_")+" " + e.getMessage());
                        e.printStackTrace();
                        status = STATUS_ERROR;
                        isComplete = false;
                    }
                    finally
                    {
                        // Completion records whether every item ran without throwing. It is set
                        // before the logging-level and link steps read the workflow state.
                        setComplete(isComplete);
                        try
                        {

                            // Example: at level 6, when the first GetData found no data and
                            // nothing failed, the transaction's runtime logging rows are deleted,
                            // except for test runs.
                            if(getLoggingLevel() == LOG_IF_GET_DATA_HAS_DATA && !firstGetDataHasData() && !hasErrors() ) 
                            {
                                // a workflow with logging level 6 whose first getData had no data and that has no errors: clear its log data from the database
                                String transactionId = wfSession.getTransaction().getTransactionId();
                                ArrayList<String> transIds = new ArrayList<String>();
                                transIds.add(transactionId);

                                if(!getWfSession().isTestWorkflow()) {
                                    // this action removes the txn and workflow item run-time logging info
                                    WorkFlowPersister.getInstance().deleteMissingStatusTransactions(transIds);
                                }

                            }

                            try
                            {
                                // A failure here is logged and post-processing carries on.
                                trans.setWorkflowId(getWorkflowId());
                            }
                            catch(Throwable t)
                            {
                                com.norsalor.util.log.Log.exception(getWfKey(), this.getClass(), t);
                            }

                            try
                            {
                                // Links are recorded for each called workflow whose logging level
                                // keeps it: LOG_ALL after an action; the error levels after an
                                // action with errors; level 6 when its first GetData had data. If
                                // that workflow's transaction has no links yet, a PARENT link and
                                // a SUBWORKFLOW link are added between the two transaction ids and
                                // saved.
                                if (!(getAllCallWorkflowItems().isEmpty()))
                                {
                                    for (CallWorkflow cw : getAllCallWorkflowItems())
                                    {
                                        Workflow wf = cw.getCalledWf();
                                        if ((((wf != null) && (wf.getLoggingLevel() == LOG_ALL) && wf.performedAction()) ||
                                                ((wf != null) &&
                                                        ((wf.getLoggingLevel() == LOG_ON_ERROR) ||
                                                                (wf.getLoggingLevel() == LOG_WF_ALL_ON_ERROR) ||
                                                                (wf.getLoggingLevel() == LOG_IF_GET_DATA_HAS_DATA)) && wf.performedAction() && wf.hasErrors())
                                                || (((wf != null) &&
                                                ((wf.getLoggingLevel() == LOG_IF_GET_DATA_HAS_DATA) && (wf.firstGetDataHasData()))))))
                                        {
                                            // The empty-links check stops the pair from being
                                            // added twice when the same called workflow is reached
                                            // again.
                                            if((wf.getWfSession() != null && wf.getWfSession().getTransaction() != null && wf.getWfSession().getTransaction().getTransactionLinks() != null && wf.getWfSession().getTransaction().getTransactionLinks().isEmpty()))
                                            {
                                                // create and add new transaction links for remote (wfItems) CallWorkflow objects to the set of associated parent and
                                                // all child (nested processing calls) type transaction link ids
                                                String parentTransId = getTransactionId();
                                                String childTransId = wf.getTransactionId();

                                                // The PARENT link runs from child to parent and is
                                                // tagged with the CallWorkflow item id; the
                                                // SUBWORKFLOW link runs from parent to child and is
                                                // tagged with the called workflow's id.
                                                wf.getWfSession().getTransaction().addTransactionLink(
                                                        new TransactionLink(childTransId, parentTransId, cw.getId(), com.norsalor.bridgegate.TransactionLink.PARENT, System.currentTimeMillis()));
                                                wf.getWfSession().getTransaction().addTransactionLink(
                                                        new TransactionLink(parentTransId, childTransId, wf.getId(), com.norsalor.bridgegate.TransactionLink.SUBWORKFLOW, System.currentTimeMillis()));

                                                try
                                                {
                                                    wf.updateRecordSizeForTransaction(wf.getWfSession().getTransaction());
                                                    WorkFlowPersister.getInstance().saveTransactionItem(wf.getWfSession().getTransaction(), wf.getWfSession());
                                                    WorkFlowPersister.getInstance().saveWorkFlowItem(wf);
                                                }
                                                catch (Exception ignore)
                                                {
                                                    // all database level errors occurring here should be logged and ignored
                                                    Log.warn(getWfKey(), this.getClass(), " Error saving Transaction Links", ignore);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Exception e1)
                            {
                                Log.debug(getWfKey(), this.getClass(), " Error creating Transaction Links", e1);
                            }

							// perform this test to set the executed item to success and not processing
                            if(IWorkflowStatus.STATUS_PROCESSING == status)
                            {
                                status = STATUS_SUCCESS;
                            }

                            try
                            {
                                // Adapters registered for commit are finalized once, after all
                                // items have run, and each owning item is saved again so its
                                // status after finalizeAction is kept. An adapter is skipped when
                                // isBlockFinalizeActionDueToReprocessingIncompleteWithArchiveOff
                                // is true for its item.
                                Iterator adapterList = wfSession.getAdaptersToCommit().keySet().iterator();
                                IAdapter adapterToCommit = null;
                                while(adapterList.hasNext())
                                {
                                    adapterToCommit = wfSession.getAdaptersToCommit().get(adapterList.next());
                                    if(!isBlockFinalizeActionDueToReprocessingIncompleteWithArchiveOff(adapterToCommit.getWorkFlowItem()))
                                    {
                                        adapterToCommit.finalizeAction();
                                        // Now we save the workflowItem status 
                                        try {WorkFlowPersister.getInstance().saveWorkFlowItem(adapterToCommit.getWorkFlowItem());} catch(Exception ex){Log.debug(getWfKey(),  this.getClass()," Error saving WorkflowItem after calling finalizeAction() ", ex);}
                                    }
                                }
                                // Cleared so that a reused session will not finalize the same
                                // adapters again.
                                wfSession.getAdaptersToCommit().clear();

                                Log.debug(getWfKey(), this.getClass(), "Trans: [" + trans.getTransactionId() + "] End execution of workflow");

                                if (isEnabled() && !"DISABLED".equals(getWorkflowState()))
                                {
                                    // The status is rolled up here and again after the worker
                                    // group is drained, because concurrent items may still change
                                    // their statuses while they run.
                                    setStatus(getHighestPriorityStatus());
                                }
                                else
                                {
                                    setStatus(STATUS_DISABLED);
                                }

                                    // The in-progress mark is released before waiting on the
                                    // workers.
                                    bridgeGateController.removeTransactionInProgress(trans.getTransactionId());

                                // finishedAddingWork followed by waitUntilFinished blocks until
                                // every queued concurrent item is done; this happens only when the
                                // group was ever created.
                                if (workerGroup != null)
                                {
                                    this.workerGroup.finishedAddingWork();
                                    this.workerGroup.waitUntilFinished();
                                }

                                if (isEnabled() && !"DISABLED".equals(getWorkflowState()))
                                {
                                    // An unset or NOT_EXECUTED workflow status is raised to
                                    // SUCCESS before the item statuses are rolled up.
                                    if (this.status == null || this.status == IWorkflowStatus.STATUS_NOT_EXECUTED)
                                    {
                                        this.status = STATUS_SUCCESS;
                                    }

                                    setStatus(getHighestPriorityStatus());
                                }
                                else
                                {
                                    setStatus(STATUS_DISABLED);
                                }

                                trans.setStatus(getStatus());

                                // Each collected link is stamped with this workflow id before it
                                // is copied into the transaction.
                                Iterator itr = transactionLinks.iterator();

                                while(itr.hasNext())
                                {
                                    TransactionLink tl = (TransactionLink)itr.next();
                                    tl.setWorkflowLinkId(getWorkflowId());
                                }

                                wfSession.getTransaction().addTransactionLinks(transactionLinks);
                                // save the completed workflow item with any child runtimeData thats updated
                                if(getWfSession().logWorkflow())
                                {
                                    // Items are saved only when the session's logWorkflow check
                                    // allows it.
                                    WorkFlowPersister.getInstance().saveAllWorkFlowItems(this);
                                }

                                // when logging time is being tracked, end the background logging thread
                                if(wfSession.getLoggerThread(false) != null)
                                {
                                    // Close the logging Thread
                                    try
                                    {
                                        // close followed by join waits for the logger thread to
                                        // end before its logging time is read below.
                                        wfSession.getLoggerThread().close();
                                        wfSession.getLoggerThread().join();
                                    }
                                    catch(Throwable e)
                                    {
                                        Log.error(this.getClass(), e);
                                    }
                                }

                                this.endWorkFlowTime();

                                if(getWfSession() != null && getWfSession().getLoggerThread(false) != null) {
                                    // The logging time always goes into the workflow's item
                                    // variables, and into the transaction status message only
                                    // once.
                                    wfSession.addWfItemVar(getId(), "Workflow Log Time", wfSession.getLoggerThread().getLoggingTime());
                                    if(trans.getStatusMessage().indexOf("Workflow Logging Time") == -1)
                                    {
                                        trans.appendStatusMessage("Workflow Logging Time: " + wfSession.getLoggerThread().getLoggingTime() + "ms");
                                    }
                                }

                                // Save order: the workflow item, then the transaction end time,
                                // record size and transaction row, and only after that file
                                // archiving and connection closing.
                                WorkFlowPersister.getInstance().saveWorkFlowItem(this);
                                // set the end timestamp
                                trans.endTransaction();
                                updateRecordSizeForTransaction(trans);
                                WorkFlowPersister.getInstance().saveTransactionItem(trans, wfSession);
                                Log.debug(getWfKey(), this.getClass(), "****** post transaction cleanup");
                                // archiveData queues the cleanup, or runs it here when queuing
                                // fails.
                                archiveData();

                                // Pooled and session connections are closed for every run that
                                // gets this far.
                                com.norsalor.bridgegate.db.DBPool.closeAll(this.wfSession);
                                this.wfSession.closeAllConnections();

                                if(getWfSession().getTestingSession() != null) {
                                    getWfSession().getTestingSession().notify(this, TestingEvent.POST_EXECUTION, "POST");
                                }

                                // The only return of the session after the items have run; it
                                // comes from inside the finally block.
                                return getWfSession();

                            }
                            catch(Exception e)
                            {
                                // Error path: the in-progress mark is released, the workflow and
                                // transaction are set to ERROR and saved, and connections are
                                // closed; execute then returns null.
                                bridgeGateController.removeTransactionInProgress(trans.getTransactionId());
                                this.endWorkFlowTime();

                                Log.error(getWfKey(), this.getClass(), e.getMessage(), e);
                                status = STATUS_ERROR;
                                trans.setStatus(STATUS_ERROR);
                                setStatus(STATUS_ERROR);
                                appendErrorMessage(LocalizedText.encodeKey("ERR_UNABLE_TO_PROCESS_WF") +" " + e.getMessage());


                                try
                                {
                                    updateRecordSizeForTransaction(trans);
                                    WorkFlowPersister.getInstance().saveTransactionItem(trans, wfSession);
                                    WorkFlowPersister.getInstance().saveWorkFlowItem(this);
                                    com.norsalor.bridgegate.db.DBPool.closeAll(this.wfSession);
                                    this.wfSession.closeAllConnections();
                                }
                                catch(Exception ignore)
                                {
                                    // all database level errors occurring here should be logged and ignored
                                    Log.warn(getWfKey(), this.getClass(), " Error saving Transaction or Workflow in WorkFlowPersister", ignore);
                                }
                            }
                        }
                        catch(Throwable t)
                        {
                            com.norsalor.util.log.Log.exception(getWfKey(), this.getClass(), t);
                        }
                    }
            }
            catch(Throwable e)
            {
                Log.warn(getWfKey(), this.getClass(), e.getMessage(), e);
            }
            // Reached when post-processing failed, or when a Throwable escaped before the item
            // loop.
            return null;
            
            } catch (Throwable ignore) {
            	Log.warn(getWfKey(), this.getClass(), ignore.getMessage(), ignore);
    			
    			return null;
            } finally {
                try
                {
                	// Mirrors addCnt at the start: test runs never took a slot, so they don't
                	// release one.
                	if(!getWfSession().isTestWorkflow()) {
	                    ConcurrencyController.getInstance().remCnt(getAccountName() + "\u001d" + getWfGroup().getName()  + "\u001d" + this.getName());
                	}
                	// Both publishers are told to drop this consumer, whichever one it was added
                	// to.
                	BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(this, "topic/bridgegate/system");
                	BridgeGateRemoteEventPublisher.getInstance().removeEventConsumer(this, "topic/bridgegate/system");
                }
                catch(Exception ignore)
                {
                    Log.debug(getWfKey(), this.getClass(), " Error removing ID From WorkFlowPersisterThreadList", ignore);
                }

                if(getWfSession() != null) {
                    if (getWfSession().getLoggerThread(false) != null) {
                        // Close the logging Thread
                        try
                        {
                            // The logger thread is closed again here in case post-processing
                            // failed before closing it, and then the session releases it.
                            getWfSession().getLoggerThread().close();
                            getWfSession().getLoggerThread().join();
                        }
                        catch (Throwable e)
                        {
                            com.norsalor.util.log.Log.error(this.getClass(), e);
                        }
                    }
                }

				try
				{
	            	if(getWfSession() != null) {
				 		getWfSession().closeLoggerThread();
					}
	            }
	            catch(Throwable t)
	            {
	            	com.norsalor.util.log.Log.error(this.getClass(), t);
	            }

                // perform these actions no matter what happens
                try
                {
                    // Removes the entry made by addThread at the start, for every outcome.
                    com.norsalor.bridgegate.threadqueue.ActiveThreads.removeThread(Thread.currentThread(), this, userObject);
                }
                catch(Throwable t)
                {
                    com.norsalor.util.log.Log.error(this.getClass(), t);
                }

                try
                {
                    // if the transaction's status is 'Queued' or 'Queued for Reprocess'
                    // skip cloneForStats() and saveTransactionStats()
                    if((getWfSession() != null && getWfSession().getTransaction() != null) &&
                            ((!IWorkflowStatus.STATUS_QUEUED.equalsIgnoreCase(getWfSession().getTransaction().getStatus())) &&
                                    (!IWorkflowStatus.STATUS_QUEUED_FOR_REPROCESS.equalsIgnoreCase(
                                            getWfSession().getTransaction().getStatus()))))
                    {
                        // Transactions QUEUED or QUEUED_FOR_REPROCESS are left out of the
                        // statistics; every other transaction is cloned for stats and saved.
                        ActiveThreads.saveTransactionStats(getWfSession().getTransaction().cloneForStats(getWfSession()));
                    }
                }
                catch(Throwable t)
                {
                    com.norsalor.util.log.Log.error(this.getClass(), t);
                }
            }
    }


  /**
   * True only for a GetData whose ADAPTER_TYPE is exactly DATABASE. execute runs such items again
   * even when they are already complete.
   */
  private boolean isWfItemGetDataDatabase(IWorkflowItem wfItem) {
    boolean flag = false;
    if (wfItem instanceof GetData) {
      GetData gd = (GetData) wfItem;
      if (gd.getAdapterAttribMap() != null && gd.getAdapterAttribMap().containsKey("ADAPTER_TYPE")) {
        String adapterType = (String) gd.getAdapterAttribMap().get("ADAPTER_TYPE");
        flag = adapterType.equals("DATABASE");
      }
    }
    return flag;
  }


  /**
   * Hands this workflow to the archive manager's work queue; if queuing throws, the cleanup runs
   * on this thread through doArchiveData.
   */
  public void archiveData() throws Exception {

    try {
      ArchiveableDataManager.getInstance().addWork(new ArchiveableData(this));
    } catch (Exception ex) {
      Log.debug(getClass(), () -> " archiveData() error: " + ex.getMessage());
      doArchiveData();
    }

  }

  /**
   * Deletes this run's temporary files one item kind at a time, unless archiving or the
   * forward-only check keeps them. It handles abandoned forward-only files first. For non-test
   * runs it then handles encryption files, GetData inbound files, SendData outbound files and
   * ErrorHandler files; when an ErrorHandler archives and its file is missing, the file is copied
   * into place.
   */
  public void doArchiveData() throws Exception {

    if (getWfSession() != null) {
      // some WFs may just totally abandon the files created and not use a final send/send_channel etc
      deleteAbandonedExclusiveForwardOnlyNoArchiveFiles(getWfSession().getFileListToDeleteExclusiveForwardOnlyNoArchive());
    }

    // Test runs keep every file except the abandoned forward-only ones.
    if (getWfSession().isTestWorkflow() == false) {

      // handle delete of transient encryption and decryption files
      deleteEncryptDecryptFiles(getWfSession().getFileListToDeleteEncryptionDecryption());

      // get ibds hash map
      Map ibDsMap = getWfSession().getInboundDataStreamMap();

      // GetData items at any depth, including else branches and loop bodies.
      List getDatas = getWfItemsByAction("GET_DATA", getItemList());
      Iterator itr = getDatas.iterator();
      while (itr.hasNext()) {

        GetData getData = (GetData) itr.next();

        // Files stay when the item archives, or when isExclusiveForwardOnlyNoArchive, run with its
        // delete test, holds for this GetData.
        if (getData.archiveTransactionData() || isExclusiveForwardOnlyNoArchive(getData.getId(), true)) {
          Log.debug(getWfKey(), getClass(), getTransactionId() + ") Leaving inbound archive files on filesystem");
          continue;
        }

        // check of we need/want to remove the file we loaded into the Workflow
        DataStream inboundDs = (DataStream) ibDsMap.get(getData.getId());

        // The session's inbound stream map is keyed by GetData id; no stream means nothing was
        // loaded for this item.
        if (inboundDs == null) {
          continue;
        }
        // Apart from the main inbound file, every name in the item's file list is deleted from the
        // same directory. Names equal to the main file are skipped and handled after this loop,
        // and nothing is deleted when the stream is an archive temp file.
        List fileList = getData.getFileList();

        // handle case of 'no wild card' for file list; should remove the wildcard'd inbound file
        if (fileList != null && !fileList.isEmpty()) {
          // dereference files
          Iterator fileItr = fileList.iterator();
          while (fileItr.hasNext()) {
            String fileName = (String) fileItr.next();
            // do nothing with inbound file
            if (fileName.equals(inboundDs.getFileName())) {
              continue;
            }
            if (inboundDs.isArchiveTempFile()) {
              continue;
            }


            // A DataStream is built only to get a File for the name, and it is closed after the
            // delete attempt.
            DataStream ds = new DataStream(new File(inboundDs.getFileLocation(), fileName));
            // remove file from filesystem
            try {
              Log.debug(getWfKey(), getClass(), getTransactionId() + ") Deleting inbound archive file: " + fileName);
              ds.getFile().delete();
            } catch (Exception e) {
              e.printStackTrace();
              appendErrorMessage(LocalizedText.encodeKey("ERR_REMOVING_TEMP_FILE_") + inboundDs.getFileLocation() + fileName);
            }
            ds.close();
          }
        }

        try {

          // The main inbound file is deleted last, unless it is an archive temp file.
          if (inboundDs == null || inboundDs.isArchiveTempFile()) {
            continue;
          }

          File indsFile = inboundDs.getFile();
          if (indsFile != null) {
            indsFile.delete();
          }
        } catch (Exception e) {
          e.printStackTrace();
          appendErrorMessage(LocalizedText.encodeKey("ERR_REMOVING_TEMP_FILE_") + inboundDs.getFileLocation() + "/" + inboundDs.getFileName());
        }

      }

      // SendData items at any depth, found the same way as the GetData items.
      List sendDatas = getWfItemsByAction("SEND_DATA", getItemList());
      itr = sendDatas.iterator();
      while (itr.hasNext()) {
        SendData sendData = (SendData) itr.next();

        // Outbound files stay when the item archives, or when the forward-only check without the
        // delete test holds for the GetData this item reads from.
        if (sendData.archiveTransactionData() || isExclusiveForwardOnlyNoArchive(sendData.getInboundId())) {
          Log.debug(getWfKey(), getClass(), getTransactionId() + ") Leaving outbound archive files on filesystem");
          continue;
        }
        // remove the temporary outbound files recorded in the session
        ArrayList<DataStream> fileNameList = getWfSession().getTmpOutboundFileNames().get(sendData.getOutboundId());

        // Temporary outbound files are recorded per outbound id. Each existing file that is not an
        // archive temp file is deleted.
        if (fileNameList != null && !fileNameList.isEmpty()) {

          Iterator outFileItr = fileNameList.iterator();
          while (outFileItr.hasNext()) {
            DataStream ds = (DataStream) outFileItr.next();
            File fileName = null;
            if (ds == null || ds.isArchiveTempFile()) {
              continue;
            }

            fileName = ds.getFile();

            if (fileName != null && fileName.exists()) {
              try {
                Log.debug(getWfKey(), getClass(), transId + ") Deleting outbound archive file: " + fileName);
                fileName.delete();
              } catch (Exception e) {
                e.printStackTrace();
                appendErrorMessage(LocalizedText.encodeKey("ERR_REMOVING_TEMP_FILE_") + fileName);
              }
            }
          } // end of while
        }

        // Stream map for this SendData, keyed by item id; its main outbound stream gives the
        // directory for the file list below.
        Map obDsMap = GeneralUtil.getDSMapFromWFItem(sendData, getWfSession());

        // check of we need/want to remove the file we scanned into the Workflow
        DataStream outboundDs = (DataStream) obDsMap.get(sendData.getId());

        if (outboundDs == null) {
          continue;
        }

        List fileList = sendData.getFileList();

        // handle case of 'no wild card' for file list; should remove the wildcard'd outbound file
        if (fileList != null && !fileList.isEmpty()) {
          // dereference files
          Iterator fileItr = fileList.iterator();
          while (fileItr.hasNext()) {
            String fileName = (String) fileItr.next();
            if (fileName == null) {
              continue;
            }

            // do nothing with the outbound file itself
            if (fileName.equals(outboundDs.getFileName())) {
              continue;
            }
            // do nothing if the send data is queued
            if (IWorkflowStatus.STATUS_QUEUED.equals(sendData.getStatus())) {
              continue;
            }
            // Queued SendData items keep every file, both here and for the main outbound file
            // below.
            DataStream ds = new DataStream(new File(outboundDs.getFileLocation(), fileName));

            // remove file from filesystem
            try {
              Log.debug(getWfKey(), getClass(), getTransactionId() + ") Deleting outbound archive file: " + fileName);
              ds.getFile().delete();
            } catch (Exception e) {
              e.printStackTrace();
              appendErrorMessage(LocalizedText.encodeKey("ERR_REMOVING_TEMP_FILE_") + outboundDs.getFileLocation() + "/" + fileName);
            }
            ds.close();
          }
        }


        try {

          if (outboundDs == null || outboundDs.isArchiveTempFile()) {
            continue;
          }
          // do nothing if the send data is queued
          if (IWorkflowStatus.STATUS_QUEUED.equals(sendData.getStatus())) {
            continue;
          }

          File outdsFile = outboundDs.getFile();
          if (outdsFile != null) {
            outdsFile.delete();
          }
        } catch (Exception e) {
          e.printStackTrace();
          appendErrorMessage(LocalizedText.encodeKey("ERR_REMOVING_TEMP_FILE_") + outboundDs.getFileLocation() + "/" + outboundDs.getFileName());
        }
      }


      // also need to clean up ERROR_HANDLER outbound archives
      List errorDatas = getWfItemsByAction("ERROR_HANDLER", getItemList());
      itr = errorDatas.iterator();
      while (itr.hasNext()) {
        ErrorHandler errData = (ErrorHandler) itr.next();
        // Error handler temporary files are recorded under the handler's id.
        ArrayList<DataStream> fileNameList = getWfSession().getTmpOutboundFileNames().get(errData.getId());


        if (fileNameList != null && !fileNameList.isEmpty()) {

          Iterator outFileItr = fileNameList.iterator();
          while (outFileItr.hasNext()) {
            DataStream ds = (DataStream) outFileItr.next();
            File fileName = null;
            if (ds == null) {
              continue;
            }

            fileName = ds.getFile();
            if (fileName != null && fileName.exists()) {
              // An existing file stays when the handler archives and is deleted otherwise.
              if (errData.archiveTransactionData()) {
                Log.debug(getWfKey(), getClass(), getTransactionId() + ") Leaving error handler archive file: " + fileName + " on filesystem.");
                continue;
              }
              try {
                Log.debug(getWfKey(), getClass(), getTransactionId() + ") Deleting error handler archive file: " + fileName);
                fileName.delete();
              } catch (Exception e) {
                e.printStackTrace();
                appendErrorMessage(LocalizedText.encodeKey("ERR_REMOVING_TEMP_FILE_") + fileName);
              }
            }
            else if (fileName == null || (!fileName.exists() && errData.archiveTransactionData())) {
              // When the file is missing, or the stream has none, and the handler archives,
              // getFile(true, false) supplies a target and the stream's data is copied there with
              // the stream's encoding.
              fileName = ds.getFile(true, false);
              if (fileName != null) {
                Log.debug(getWfKey(), getClass(), getTransactionId() + ") Creating error handler archive file: " + fileName);
                ds.copyFile(fileName.getAbsolutePath(), false, ds.getEncoding());
              }
            }


          }
        }
      }
    }
  }

  /**
   * Deletes every listed path. File.delete reports failure by returning false, which is ignored
   * here; the catch only covers thrown exceptions.
   */
  private void deleteEncryptDecryptFiles(List<String> fileListToDeleteEncryptionDecryption) {

    fileListToDeleteEncryptionDecryption.stream().forEach(filePath -> {
      try {
        new File(filePath).delete();
      } catch (Exception e) {
        Log.info(getClass(), "Unable to delete file " + filePath);
      }
    });

  }

  /**
   * Deletes forward-only files the run left behind. A path that exists but can't be deleted is
   * scheduled with deleteOnExit, and null or empty paths are skipped.
   */
  private void deleteAbandonedExclusiveForwardOnlyNoArchiveFiles(List<String> fileListToDeleteExclusiveForwardOnlyNoArchive) {

    try {

      String transId = "unknown";
      if (wfSession != null && wfSession.getTransaction() != null) {
        transId = wfSession.getTransaction().getTransactionId();
      }
      // A final copy is needed because the lambdas below capture it.
      String finalTransId = transId;

      fileListToDeleteExclusiveForwardOnlyNoArchive.stream().forEach(filePath -> {
        try {
          if (filePath == null || filePath.isEmpty()) {
            return; // continue
          }

          File f = new File(filePath);
          if (f.exists()) {
            Log.debug(getWfKey(), getClass(),
              () -> "Trans: " + finalTransId + " deleteAbandonedExclusiveForwardOnlyNoArchiveFiles() attempting to delete: " + f.getAbsolutePath()
              );

            if (f.delete() == false) {
              f.deleteOnExit();
              Log.debug(getWfKey(), getClass(),
                () -> "Trans: " + finalTransId + " deleteAbandonedExclusiveForwardOnlyNoArchiveFiles() delete failed attempting to deleteOnExit: " + f.getAbsolutePath()
                );
            }
          }
        } catch (Exception e1) {
          Log.debug(getClass(), () -> "Trans: " + finalTransId + " deleteAbandonedExclusiveForwardOnlyNoArchiveFiles() unable to delete file:" + filePath + " error:" + e1.getMessage(), e1);
        }
      });

    } catch (Exception e) {
      Log.debug(getClass(), () -> " deleteAbandonedExclusiveForwardOnlyNoArchiveFiles() error:" + e.getMessage(), e);
    }
  }

  // end-- disk cleanup logic

  public Service getService() {
    return workflowServer;
  }

  /**
   * Stamps the service with this workflow's account, group and name before storing it; wfGroup
   * must already be set when a non-null service is passed.
   */
  public void setService(Service s) {
    if (s != null) {
      s.setAccountName(wfGroup.getAccountName());
      s.setWFGroup(wfGroup.getName());
      s.setContainingWorkflow(this.name);
    }

    workflowServer = s;
  }

  public List<ScheduleKey> getLegacySchedules() {
    return legacySchedules;
  }

  /**
   * False for a null list and for an empty list.
   */
  public boolean hasLegacySchedules() {
    return legacySchedules != null && legacySchedules.size() > 0;
  }

  public void setLegacySchedules(List<ScheduleKey> list) {
    this.legacySchedules = list;
  }

  public HashMap getErrorHandlerMap() {
    return errorHandlerMap;
  }

  public void setErrorHandlerMap(HashMap errorHandlerMap) {
    this.errorHandlerMap = errorHandlerMap;
  }


  /**
   * Collects the workflow's own processing errors, then those of each top-level item; items inside
   * containers are not visited directly here.
   */
  @Override
  @Deprecated
  public ArrayList<String> getErrorMessages() {

    ArrayList<String> list = new ArrayList<String>();

    CollectionUtil.addAll(list, this.getStatusContainer().getProcessingErrorsIterable());

    for (IWorkflowItem wfItem : itemList) {
      CollectionUtil.addAll(list, wfItem.getStatusContainer().getProcessingErrorsIterable());
    }

    return list;
  }

  /**
   * Same order as getErrorMessages, for status messages: the workflow's own first, then each
   * top-level item's.
   */
  @Override
  @Deprecated
  public ArrayList getStatusMessages() {
    ArrayList<String> list = new ArrayList<String>();
    CollectionUtil.addAll(list, this.getStatusContainer().getStatusMessagesIterable());

    for (IWorkflowItem wfItem : itemList) {
      CollectionUtil.addAll(list, wfItem.getStatusContainer().getStatusMessagesIterable());
    }
    return list;
  }


  /**
   * Translation errors of the workflow, then of each top-level item.
   */
  @Override
  public ArrayList getTranslationErrorMessages() {

    ArrayList list = new ArrayList();
    list.addAll(this.getStatusContainer().getTranslationError());

    Iterator itr = itemList.iterator();
    while (itr.hasNext()) {
      IWorkflowItem wfItem = (IWorkflowItem) itr.next();
      list.addAll(wfItem.getStatusContainer().getTranslationError());
    }

    return list;

  }

  /**
   * A workflow that performed an action and doesn't log at LOG_NONE returns just its own
   * transaction id. Otherwise the top-level items are asked, so a LOG_NONE workflow reports its
   * children's ids.
   */
  @Override
  public ArrayList<String> getTransactionIds() {

    ArrayList<String> list = new ArrayList<>();
    if (performedAction() && loggingLevel != LOG_NONE) {
      list.add(getTransactionId());
    } else {
      // get transactions of children
      Iterator itr = itemList.iterator();
      while (itr.hasNext()) {
        IWorkflowItem wfItem = (IWorkflowItem) itr.next();
        list.addAll(wfItem.getTransactionIds());
      }
    }

    return list;
  }


  /**
   * Validation errors of the workflow, then of each top-level item.
   */
  @Override
  public ArrayList getValidationErrorMessages() {

    ArrayList list = new ArrayList();
    list.addAll(this.getStatusContainer().getValidationErrors());

    Iterator itr = itemList.iterator();
    while (itr.hasNext()) {
      IWorkflowItem wfItem = (IWorkflowItem) itr.next();
      list.addAll(wfItem.getStatusContainer().getValidationErrors());
    }

    return list;

  }

  public HashMap getOutboundMap() {
    return outboundMap;
  }

  public void setOutboundMap(HashMap map) {
    this.outboundMap = map;
  }

  public boolean isService() {
    return workflowServer != null;
  }

  public boolean isProcessOnlyOnce() {
    return processOnlyOnce;
  }

  public void setProcessOnlyOnce(boolean b) {
    processOnlyOnce = b;
  }

  /**
   * Writes ID, NAME, MAX_THREADS, TRANSACTION_LOGGING_LEVEL and four flags as upper-case TRUE or
   * FALSE, the form init reads back.
   */
  @Override
  public HashMap getTemplateAttribs() {

    HashMap attribMap = new HashMap();

    attribMap.put("NAME", getName());
    attribMap.put("ID", getId());
    attribMap.put("NAME", getInboundName());
    attribMap.put("MAX_THREADS", "" + this.getMaxThreads());
    attribMap.put("TRANSACTION_LOGGING_LEVEL", "" + this.getLoggingLevel());
    // Concatenating the boolean with an empty string and upper-casing it gives TRUE or FALSE,
    // which matches init's case-insensitive check.
    attribMap.put("BAM_LOG_ENABLED", ("" + isLogAdapterDetailsForBAM()).toUpperCase());
    attribMap.put("LOG_WFITEM_DETAILS", !isLogWfItemDetails() ? "FALSE" : "TRUE");
    attribMap.put("BYPASS_INCOMPLETE_WF_MANAGER", isBypassIncompleteWorkflowManager() ? "TRUE" : "FALSE");
    attribMap.put("FORCE_LARGE_XLATE_OPTION", isForceLargeTranslateOption() ? "TRUE" : "FALSE");

    return attribMap;
  }

  /**
   * Asks the top-level items in order and stops at the first positive count. Example: counts 0, 3,
   * 5 return 3; counts 0, 0 return 0; with no items the previously stored value is returned.
   */
  @Override
  public int getFilesRemaining() {

    Iterator itr = itemList.iterator();
    while (itr.hasNext()) {
      IWorkflowItem item = (IWorkflowItem) itr.next();
      filesRemaining = item.getFilesRemaining();

      if (filesRemaining > 0) {
        break;
      }

    }

    return filesRemaining;
  }

  public boolean hasInboundExceptions() {
    return inboundExceptions;
  }


  /**
   * @param nameToSearch  name of wf item to search on the in the workflow
   * @param wfItems              item list containing inner items to search
   * @return workflow item found by the target name search
   */

  public IWorkflowItem getWfItemByName(String nameToSearch, ArrayList wfItems) {

    // Depth-first in list order through ItemList and LoopItem bodies; once a match comes back, the
    // next iteration stops the loop. An ItemList's else branch is not searched.
    IWorkflowItem retItem = null;

    Iterator itr = wfItems.iterator();
    while (itr.hasNext()) {
      IWorkflowItem item = (IWorkflowItem) itr.next();

      // stop searching once found
      if (retItem != null) {
        break;
      }
      // found it
      if (nameToSearch.equals(item.getName())) {
        retItem = item;
      }
      // check WF Item if its an ItemList, look for item recursively
      else if (item instanceof ItemList) {
        retItem = getWfItemByName(nameToSearch, ((ItemList) item).getItemList());
      }
      // check WF Item if its an LoopItem, look for item recursively
      else if (item instanceof LoopItem) {
        retItem = getWfItemByName(nameToSearch, ((LoopItem) item).getItemList());
      }

    }

    return retItem;
  }

  /**
   * Returns one item stored under the id, or null when there is none. With several items under one
   * id, the result is whichever one the value collection's iterator yields first.
   */
  private <A, B> B getItemFromMapById(Multimap<A, B> map, A id) {
    B retItem = null;
    Collection<B> itemsForId = map.get(id);
    try {
      if (itemsForId == null || itemsForId.isEmpty()) {
        retItem = null;
      } else {
        retItem = itemsForId.iterator().next();
      }
    } catch (Exception e) {
      Log.error(getClass(), e);
    }
    return retItem;
  }

  /**
   * @param srchId item id
   * @return wf item found by id in the flat item map, or else in the translate item map
   */
  public IWorkflowItem getWfItemById(String srchId) {
    // Calling getWorkFlowItemsFlat first also fills the translate map on first use, so the
    // fallback lookup below has entries to search.
    IWorkflowItem retItem = getItemFromMapById(getWorkFlowItemsFlat(), srchId);
    if (retItem == null) {
      retItem = getItemFromMapById(wfItemTranslateMap, srchId);
    }
    return retItem;
  }


  /**
   * @param sts           status for select of wfitems
   * @param wfItems collection of wf items to search in
   * @return collection of selected wf items
   */
  public ArrayList<IWorkflowItem> getWfItemsByStatus(String sts, ArrayList<IWorkflowItem> wfItems) {

    // A matching item is added without searching its children. An ItemList's else branch is
    // searched only while the result list is still empty at that point, and earlier matches in the
    // loop count. Example: once one match has been found, an ItemList whose if body has none gets
    // its else branch skipped.
    ArrayList<IWorkflowItem> retList = new ArrayList<>(1);

    for (IWorkflowItem item : wfItems) {
      if (sts.equals(item.getStatus())) {
        retList.add(item);
      } else if (item instanceof ItemList) {
        retList.addAll(getWfItemsByStatus(sts, ((ItemList) item).getItemList()));
        if (retList.isEmpty()) {
          retList.addAll(getWfItemsByStatus(sts, ((ItemList) item).getElseItemList()));
        }
      } else if (item instanceof LoopItem) {
        retList.addAll(getWfItemsByStatus(sts, ((LoopItem) item).getItemList()));
      }
    }

    return retList;
  }


  /**
   * Unlike the status search, a matching item is still searched inside, and both the if and else
   * branches are always included, in list order.
   */
  public ArrayList getWfItemsByAction(String action, ArrayList wfItems) {

    ArrayList retList = new ArrayList(1);

    Iterator itr = wfItems.iterator();
    while (itr.hasNext()) {
      IWorkflowItem item = (IWorkflowItem) itr.next();
      if (action.equals(item.getAction())) {
        retList.add(item);
      }

      if (item instanceof ItemList) {
        retList.addAll(getWfItemsByAction(action, ((ItemList) item).getItemList()));
        retList.addAll(getWfItemsByAction(action, ((ItemList) item).getElseItemList()));
      } else if (item instanceof LoopItem) {
        retList.addAll(getWfItemsByAction(action, ((LoopItem) item).getItemList()));
      }


    }

    return retList;

  }

  /**
   * looking to get the parents recursively from a given item
   *
   * @param item the WFItem whose parents are collected
   * @return List of wf items in the search path
   */
  public ArrayList getPriorWfItems(IWorkflowItem item) {

    // Nearest parent first, up to the root; the item itself is not included.
    ArrayList retList = new ArrayList();

    IWorkflowItem parent = item.getParentItem();

    while (parent != null) {
      retList.add(parent);
      parent = parent.getParentItem();
    }

    return retList;
  }


  /**
   * collects the wf items that come before a given item, stepping into nested item lists
   *
   * @param wfItem a wfItem for which we're trying to determine will run prior to this item
   * @param wfItems list of wf items to step through
   * @return List of wf items in the search path
   */

  public ArrayList getPriorWfItems(IWorkflowItem wfItem, ArrayList wfItems) {


    // The target itself ends the list when found. Example: for [A, IL(B, C), D] and target C the
    // result is A, IL, B, C; when the target is absent, every item in the tree is returned.
    ArrayList retList = new ArrayList(1);

    Iterator itr = wfItems.iterator();
    while (itr.hasNext()) {
      IWorkflowItem item = (IWorkflowItem) itr.next();

      retList.add(item);

      if (wfItem.getId().equals(item.getId())) {
        break;
      }

      if (item instanceof ItemList) {
        retList.addAll(getPriorWfItems(wfItem, ((ItemList) item).getItemList()));
        IWorkflowItem lastItem = (IWorkflowItem) retList.get(retList.size() - 1);
        if (wfItem.getId().equals(lastItem.getId())) {
          break;
        }
        retList.addAll(getPriorWfItems(wfItem, ((ItemList) item).getElseItemList()));
        lastItem = (IWorkflowItem) retList.get(retList.size() - 1);
        if (wfItem.getId().equals(lastItem.getId())) {
          break;
        }

      } else if (item instanceof LoopItem) {
        retList.addAll(getPriorWfItems(wfItem, ((LoopItem) item).getItemList()));
        IWorkflowItem lastItem = (IWorkflowItem) retList.get(retList.size() - 1);
        if (wfItem.getId().equals(lastItem.getId())) {
          break;
        }
      }
    }
    return retList;
  }

  /**
   * looks up an item by id in the translate item map only
   *
   * @param srchId item id
   * @return item found by id search
   */
  public IWorkflowItem getTranslateWFItemById(String srchId) {
    // Reads the translate map alone. It stays empty until getWorkFlowItemsFlat, for example
    // through getWfItemById, has built the flat map.
    return getItemFromMapById(wfItemTranslateMap, srchId);
  }


  /**
   * Offers only the localized elapsed-time variable, whatever id is passed.
   */
  @Override
  public ArrayList getSessionVarNames(String id) {
    ArrayList retList = new ArrayList();
    retList.add(LocalizedText.getLocalizedString("ELAPSED_TIME"));
    return retList;
  }


  public WorkflowGroup getWfGroup() {
    return wfGroup;
  }

  public void setWfGroup(WorkflowGroup wfGroup) {
    this.wfGroup = wfGroup;
  }

  public boolean hasWorkerGroup() {
    return workerGroup != null;
  }

  /**
   * Created once with maxWFItemConcurrentThreads threads; a later setMaxThreads does not resize a
   * group that already exists.
   */
  public WorkerGroup getWorkerGroup() {
    if (workerGroup == null) {
      workerGroup = new WorkerGroup(maxWFItemConcurrentThreads, "Workflow");
    }
    return workerGroup;
  }

  public void setWorkerGroup(WorkerGroup workerGroup) {
    this.workerGroup = workerGroup;
  }

  public int getMaxConcurrentWorkflowThreads() {
    return maxConcurrentWorkflowThreads;
  }

  public int getMaxThreads() {
    return maxWFItemConcurrentThreads;
  }

  public void setLoggingLevel(int logLevel) {
    loggingLevel = logLevel;
  }
	
	/**
	 * Created on first request with the workflow id and name.
	 */
	@Override
	public StatusContainer getStatusContainer()  {		
		if(null == statusContainer){
			statusContainer = new StatusContainer(getWorkflowId(), name);
		}
		return statusContainer;
	}
	
	/**
	 * Null when no item has the id, whether in the flat index or the translate map.
	 */
	public StatusContainer getStatusContainer(String wfItemId){
		
		StatusContainer retSc = null;
		IWorkflowItem wfi = getWfItemById(wfItemId);
		
		if(null != wfi){
			retSc = wfi.getStatusContainer();
		}
		
		return retSc;		
	}
	
	public ArrayList<StatusContainer> getAllStatusContainers() {
		
		return getAllStatusContainers(itemList);
	}
	
	/**
	 * Returns whether communication errors were found for the workflow
	 */
	public boolean hasCommunicationErrors() {
		
		// Reads the session that execute or setWfSession stored; it must be set before this is
		// called.
		return wfSession.isCommunicationErrorsFound();		
	}
	
	/**
	 * Returns whether the first status container with processing errors holds a non-empty error
	 */
	public boolean hasProcessingErrors() {
		
		// Only the first container reporting processing errors decides. The result is true when
		// that container holds a non-empty message, and false when all its messages are empty,
		// without looking at later containers.
		ArrayList scList = getAllStatusContainers();
		StatusContainer sc = null;
		
		for(int i = 0; i < scList.size(); i++) {
			
			sc = (StatusContainer)scList.get(i);
			if(null != sc) {
				if(sc.hasProcessingErrors()) {
					final Option<String> err = CollectionUtil.find(sc.getProcessingErrorsIterable(), new Predicate<String>() {
						@Override
						public boolean apply(String input) {
							return input.length() > 0;
						} });
					return err.getOrElse("").length() > 0;
				}
			}
		}
		
		return false;
	}
		
	/**
	 * Each item's container in list order, each followed by the containers of its if branch and
	 * else branch or of its loop body.
	 */
	public ArrayList<StatusContainer> getAllStatusContainers(ArrayList wfItems) {
		
		ArrayList retList = new ArrayList(1);
		Iterator itr = wfItems.iterator();
		
		
		while(itr.hasNext()) {
			IWorkflowItem item = (IWorkflowItem)itr.next();
			retList.add(item.getStatusContainer());
			
			if(item instanceof ItemList) {
				retList.addAll(getAllStatusContainers(((ItemList)item).getItemList()));
				retList.addAll(getAllStatusContainers(((ItemList)item).getElseItemList()));
			} else if (item instanceof LoopItem){				
				retList.addAll(getAllStatusContainers(((LoopItem)item).getItemList()));
			}
		}
				
		return retList;
	}
	
	/**
	 * Returns all previously run item's status containers for a workflow item
	 */
	public List<StatusContainer> getAllPriorStatusContainers(String wfItemId) {
		
		// Prior items come from getPriorWfItems over the sequential list and are reversed, so the
		// item itself comes first and the earliest item last. getAllStatusContainers then also
		// adds the containers of any nested lists they hold. Any error yields an empty list.
		ArrayList<StatusContainer> retList = new ArrayList<StatusContainer>(1);
		
		try {
		
			IWorkflowItem wfItem = getWfItemById(wfItemId);
			if(wfItem != null)
			{
				List<WorkflowItem> wfItemList = getWorkFlowItemsSequential();
				if(wfItemList != null) {
					
					List<WorkflowItem> priorWfItemList = getPriorWfItems(wfItem, (ArrayList)wfItemList);
					
					if(wfItemList != null) {
						Collections.reverse(priorWfItemList);
						retList = getAllStatusContainers((ArrayList)priorWfItemList);
					}
				}

			}
			
		} catch(Exception ex ) {
			
			Log.debug(getClass()," getAllPriorStatusContainers() ",ex);
		}
		
				
		return retList;
	}
	
	public HashMap getStatusContainerMap() {
		
		return getStatusContainerMap(itemList);
	}
	
	/**
	 * Keyed by item name over the given list only; when two items share a name, the later item's
	 * container remains.
	 */
	public HashMap getStatusContainerMap(ArrayList wfItems) {
		
		HashMap retMap = new HashMap();
		Iterator itr = wfItems.iterator();
		
		while(itr.hasNext()) {
			IWorkflowItem item = (IWorkflowItem)itr.next();
			retMap.put(item.getName(), item.getStatusContainer());
		}
				
		return retMap;
	}
	

	/**
	 * A root id of "0" is ignored; every other link is stamped with the current time in
	 * milliseconds.
	 */
	public void addTransactionLink(String rootTransId, String linkTransId, String linkWfId, String type )
	{
		if(rootTransId !=null && rootTransId.equals("0"))
			return;
		
	    long tm = new Date().getTime();
		transactionLinks.add(new TransactionLink(rootTransId, linkTransId, linkWfId, type, tm));
		
	}
		
	/**
	 * Clears the complete flag on every item at any depth, so execute runs them again instead of
	 * skipping them as complete. It always returns null.
	 */
	public IWorkflowItem resetFlagsForSyncWF(ArrayList wfItems) {
		
		IWorkflowItem retItem = null;
		Iterator itr = wfItems.iterator();
		
		while(itr.hasNext()) {
			IWorkflowItem item = (IWorkflowItem)itr.next();
			
			
			item.setComplete(false);
			
			if(item instanceof ItemList) {
				resetFlagsForSyncWF(((ItemList)item).getItemList());
				resetFlagsForSyncWF(((ItemList)item).getElseItemList());
			} else if(item instanceof LoopItem) {
				resetFlagsForSyncWF(((LoopItem)item).getItemList());
			}
		}
		
		return retItem;
	}

	/**
	 * A null or empty field is also reset to "0" here.
	 */
	public String getRevisionId() {
		
		if (null == revisionId || revisionId.length() == 0) {
			revisionId = "0";
		}
		
		return revisionId;
	}
	
	/**
	 * Normalizes through Integer.parseInt: "007" becomes "7", while "1.5" or a number outside the
	 * int range becomes "0".
	 */
	public void setRevisionId(String rid) {
		
		if(rid == null || rid.isEmpty()){
				
			revisionId = "0";
		} else {
			
				try{
					revisionId =""+Integer.parseInt(rid);
				}catch(Exception e){
					revisionId = "0";
				}
		}
	}	
	
	/**
	 * Copies identity and timing fields plus a flat list of the items whose status equals
	 * PROCESSING at any depth. When no item is processing, the copy keeps the item list a new
	 * Workflow starts with. The items and the session are shared with this workflow, not copied.
	 */
	public Workflow cloneForActiveThreads() {
		
		//this method should only clone the wf items that are set to 'Processing' 
		
		Workflow wf = new Workflow();
		
		wf.setId(getId());
		wf.setWfSession(getWfSession());
		wf.setWorkflowId(getWorkflowId());
		wf.setTransactionId(getTransactionId());
		wf.setHighVolumeTransactionMax(getHighVolumeTransactionMax());
		wf.setName(getName());
		wf.setAction("WORK_FLOW");
		wf.setType("WORK_FLOW");
		wf.setPriority(getPriority());
		wf.setWfGroup(getWfGroup());
		wf.setBeginWorkFlowTime(getBeginWorkFlowTime());
		wf.setBuildNumber(getBuildNumber());
			
		
		List<IWorkflowItem> wfitms =  getWfItemsByStatus(Transaction.STATUS_PROCESSING, getItemList());
		if(null != wfitms && !wfitms.isEmpty()){
			wf.setItemList((ArrayList)wfitms);
		}	
		
		return wf;
		
	}

	/**
	 * Builds a light copy for display, with a new session, group and transaction holding only ids,
	 * names, account and times. An exception is printed and the partly filled copy is still
	 * returned.
	 */
	public Workflow webOnlyInfo() {
		
		Workflow wf = new Workflow();
		try{
			wf.setId(getId());
			wf.setWorkflowId(getWorkflowId());
			wf.setTransactionId(getTransactionId());
			wf.setName(getName());
			wf.setWfSession(new WFSession());
			if (getWfSession() != null) {
				wf.getWfSession().setAccount(getWfSession().getAccount());
			}
			wf.setWfGroup(new WorkflowGroup());
			if (getWfGroup() != null) {
				wf.getWfGroup().setAccountName(getWfGroup().getAccountName());
				wf.getWfGroup().setName(getWfGroup().getName());
			}
			wf.getWfSession().setTransaction(new Transaction(getTransactionId()));
			if (wf.getWfSession().getTransaction() != null && getWfGroup() != null) {
				wf.getWfSession().getTransaction().setWorkflowGroupName(getWfGroup().getName());
			}
			wf.setAction(this.action);
			wf.setBeginWorkFlowTime(getBeginWorkFlowTime());
			wf.setEndWorkFlowTime(getEndWorkFlowTime(false));
		}catch(Exception e){
			e.printStackTrace();
		}
		return wf;
	}

	/**
	 * Shallow clone from the superclass, then new maps of cloned templates, a fresh link list, a
	 * cloned service and a copied schedule list. The id index and translate map are reset, so the
	 * copy rebuilds them from its own items. If a step throws, the stack trace is printed and the
	 * clone is returned as far as it was built, or null when super.clone failed.
	 */
	@Override
    public Object clone() {
	   
		Workflow newWf = null;
		try {
			newWf = (Workflow) super.clone();
			HashMap newErrMap = new HashMap();

	        Iterator it = errorHandlerMap.keySet().iterator();
	        while(it.hasNext()) {
	        	String key = (String)it.next();
	        	OutboundTemplate ot = (OutboundTemplate)errorHandlerMap.get(key);
	        	newErrMap.put(key, ot.clone());
	        }
	        
	        newWf.setErrorHandlerMap(newErrMap);
	        
	        HashMap outHash = new HashMap();
	        it = outboundMap.keySet().iterator();
	        while(it.hasNext()) {
	        	String key = (String)it.next();
	        	OutboundTemplate ot = (OutboundTemplate)outboundMap.get(key);
	        	outHash.put(key, ot.clone());
	        }

	        newWf.setOutboundMap(outHash);
	        newWf.transactionLinks = new ArrayList();
	        if(workflowServer != null) {
	        	newWf.workflowServer = (Service)workflowServer.clone();
	        }
	        {
	        	if(legacySchedules != null) {
	        	   newWf.legacySchedules = new ArrayList(legacySchedules);
	        	}
	        }
	        
	        newWf.wfItemMap = null;
	        newWf.wfItemTranslateMap = HashMultimap.create();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	    return newWf;
	}
	

	
	/**
	 * Finds the translate whose inbound id matches the given get data id
	 */
	public Translate getTranslateByInboundId(Workflow workflow, String getDataId) {
		
    	// Before comparing, each top-level Translate refreshes its inbound id from the INBOUND_ID
    	// status variable; nested Translates found by getTranslateByInboundIdRecurse are compared
    	// as they are. A top-level item's children are searched before the next top-level item.
    	Translate translate = null;
    		    
	    if(workflow != null) {
	    
		    for(int i = 0; i < workflow.getItemList().size(); i++)
		    {
		        
		        WorkflowItem wfItem = (WorkflowItem)workflow.getItemList().get(i);
		        
		        if(wfItem instanceof Translate) {
		            
		        	translate = (Translate)wfItem;
		            
		        	StatusContainer sc = translate.getStatusContainer();		        	
		        	
		        	if(sc != null) {
		        		
		        		// get inbound Id from the status variables
		                Map hm = sc.getWfItemVariables();
		                String inboundId = (String)hm.get("INBOUND_ID");
		                
		                if(inboundId != null && inboundId.length() > 0) {
		                	
		                	translate.setInboundId(inboundId);
		                }		                
		        	}
		            
		            // if translate inbound id equals the one we're looking for, return it
		            if(getDataId != null && getDataId.equals(translate.getInboundId())) {
		            	return translate;
		            }
		        }
		        
		        if( wfItem != null && wfItem.getItemList() != null && wfItem.getItemList().size() > 0){
	
		        	translate = getTranslateByInboundIdRecurse(wfItem.getItemList(), getDataId);
		        	if(translate != null) {
		        		return translate;
		        	}
		        }
		    }
	    }
	    
		return null;
	}
	
	/**
	 * Depth-first, and the first match wins; a null inbound id never matches. Children come from
	 * each item's getItemList, so else branches are not visited.
	 */
	private Translate getTranslateByInboundIdRecurse(ArrayList wfItems, String getDataId) {
		
		Translate translate = null;
		
		if(wfItems != null) {
	        
	        for(int i = 0; i < wfItems.size(); i++)
	        {
	            WorkflowItem wfItem = (WorkflowItem)wfItems.get(i);
	            
	            if(wfItem instanceof Translate) {
	                
	            	translate = (Translate)wfItem;	                
	                
	                // if translate inbound id equals the one we're looking for, return it
	                if(translate.getInboundId() != null && translate.getInboundId().equals(getDataId)) {
	             
	                	return translate;
	                }					                	                
	            }
	            
	            if(wfItem.getItemList().size() > 0){
	
	            	translate = getTranslateByInboundIdRecurse(wfItem.getItemList(), getDataId);
	            	if(translate != null) {
	            		return translate;
	            	} else {
	            		continue;
	            	}
	            }
	            
	        }
		}
		
		return null;
	}

	public int getLoggingLevel() {
		return loggingLevel;
	}
    
	public void setMaxThreads(int mx) {
		
		maxWFItemConcurrentThreads = mx;
	}
	
	public void setMaxConcurrentWorkflowThreads(int mt) {
		
		maxConcurrentWorkflowThreads = mt;
	}
	
	/**
	 * Appends a localized summary of the properties, separated by <BR>: logging level, processing
	 * mode (with the concurrency count when it is above 1) and archiving choice. A logging level
	 * that matches no constant adds no level line.
	 */
	public void setWorkflowPropertiesStatus() {
		 
		appendStatusMessage(LocalizedText.getLocalizedString("LBL_WORKFLOW_PROPERTIES"));
		appendStatusMessage("<BR>");
		
		if(LOG_NONE == getLoggingLevel()) {
			appendStatusMessage(LocalizedText.getLocalizedString("LBL_LOG_NO_WORKFLOW_DETAILS"));
	    } 
			
			if(LOG_ON_ERROR == getLoggingLevel()) {
				appendStatusMessage(LocalizedText.getLocalizedString("LBL_LOG_WORKFLOW_DETAILS_ON_ERROR"));
			} 
					
				if(LOG_ALL == getLoggingLevel())
				{
					appendStatusMessage(LocalizedText.getLocalizedString("LBL_LOG_ALL_WORKFLOW_DETAILS"));
				}
					
				if(LOG_IF_DATA_FOUND == getLoggingLevel())
				{
					appendStatusMessage(LocalizedText.getLocalizedString("LBL_LOG_WORKFLOW_DETAILS_IFDATA"));
				}			
			
				if(LOG_WF_ALL_ON_ERROR == getLoggingLevel())
				{
					appendStatusMessage(LocalizedText.getLocalizedString("LBL_LOG_WORKFLOW_STATS_ALL_ON_ERROR"));
				}
				
				if(LOG_IF_GET_DATA_HAS_DATA == getLoggingLevel()) {
					
					appendStatusMessage(LocalizedText.getLocalizedString("LOG_WORKFLOW_DETAILS_IF_DATA_FOUND_TRUE_OR_ON_ERROR"));
				}

		//Process All Data / Execute X Concurrent Workflows
	
		appendStatusMessage("<BR>");
		if(isProcessOnlyOnce())
		{
			appendStatusMessage(LocalizedText.getLocalizedString("LBL_PROCESS_ALL_DATA"));
		} 
		else
		{
			appendStatusMessage(LocalizedText.getLocalizedString("LBL_WORKFLOW_PROPERTIES"));

			if(getMaxConcurrentWorkflowThreads() > 1)
			{
				appendStatusMessage(LocalizedText.getLocalizedString("LBL_RUN_CONCURRENTLY") + getMaxConcurrentWorkflowThreads());
			}
		}
		appendStatusMessage("<BR>");
				
		//archive All Data / Archive No Data 
		if(archiveTransactionData())
		{
			appendStatusMessage(LocalizedText.getLocalizedString("LBL_ARCHIVE_ALL_DATA"));
		}
		else
		{
			appendStatusMessage(LocalizedText.getLocalizedString("LBL_ARCHIVE_NO_DATA"));
		}
	}
	
	/**
	 * True when some GetData's adapter is in the service adapter list.
	 */
	public boolean hasServiceGetData() {
				
		boolean retVal = false;
		retVal = hasServiceDataRecurse(retVal, itemList);
			
		return retVal;
	}

	/**
	 * Only GetData items are examined. Recursion goes only into the children and else branch of a
	 * GetData that is not a service adapter.
	 */
	private boolean hasServiceDataRecurse(boolean retVal, ArrayList wfItems) {
		
		for(int i = 0; i < wfItems.size(); i++)
	    {
			WorkflowItem wfItem = (WorkflowItem)wfItems.get(i);
			if(wfItem instanceof GetData) {
				GetData getData = (GetData)wfItem;
				retVal = AdapterFactory.isInServiceAdapterList(getData.getAdapter(wfSession));
				if(retVal) {
					return true;
				} else {
					if(wfItem.getItemList().size() > 0){
						retVal = hasServiceDataRecurse(retVal, wfItem.getItemList());
					}
					 if(wfItem instanceof ItemList) {
				     	ItemList wfItemList = (ItemList)wfItem;
				     	retVal = hasServiceDataRecurse(retVal, wfItemList.getElseItemList());
				     }
				}
			}
	    }
		return retVal;
	}
	
	/**
	 * Example: "4" becomes "5". A value that isn't integral counts as 0 and becomes "1".
	 */
	public void incrementRevisionId() {
	
		String revId = getRevisionId();
		int revIdNum = 0;
		
		if(revId != null && !revId.isEmpty()) {
			
			if(TextUtil.isIntegralNumeric(revId)) {
				
				try{
					
					revIdNum =Integer.parseInt(revId);
				}catch(Exception e){
					
					revIdNum = 0;
				}
			}
		}
		
		revIdNum++;
		setRevisionId(String.valueOf(revIdNum));
	}
	
	/**
	 * Sets the archive flag on every GetData, SendData and ErrorHandler at any depth.
	 */
	@SuppressWarnings("unchecked")
	public void setArchiveTransactionDataAllItems(boolean wfValue) {
		
		GetData getData = null;
		List itemList = getWfItemsByAction("GET_DATA", getItemList());
		Iterator itr = itemList.iterator();
				
		while(itr.hasNext()) {
			
			getData = (GetData)itr.next();
			getData.setArchiveTransactionData(wfValue);
		}
		
		SendData sendData = null;
		itemList = getWfItemsByAction("SEND_DATA",getItemList());
		itr = itemList.iterator();
				
		while(itr.hasNext()) {
			
			sendData = (SendData)itr.next();
			sendData.setArchiveTransactionData(wfValue);
		}
		
		ErrorHandler errH = null;
		itemList = getWfItemsByAction("ERROR_HANDLER",getItemList());
		itr = itemList.iterator();
				
		while(itr.hasNext()) {
			
			errH = (ErrorHandler)itr.next();
			errH.setArchiveTransactionData(wfValue);
		}
	}
	
	/**
	 * Counts the items whose archive flag differs from wfValue. Example: two GetData that archive
	 * and one SendData that doesn't, checked against true, give 1.
	 */
	@SuppressWarnings("unchecked")
	public int checkArchiveTransactionDataAllItems(boolean wfValue) {
		
		int result = 0;
		GetData getData = null;
		List itemList = getWfItemsByAction("GET_DATA",getItemList());
		Iterator itr = itemList.iterator();
				
		while(itr.hasNext()) {
			
			getData = (GetData)itr.next();
			if(wfValue != getData.archiveTransactionData()) {
				result++;
			}
		}
		
		SendData sendData = null;
		itemList = getWfItemsByAction("SEND_DATA",getItemList());
		itr = itemList.iterator();
				
		while(itr.hasNext()) {
			
			sendData = (SendData)itr.next();
			if(wfValue != sendData.archiveTransactionData()) {
				result++;
			}
		}
		
		ErrorHandler errH = null;
		itemList = getWfItemsByAction("ERROR_HANDLER",getItemList());
		itr = itemList.iterator();
				
		while(itr.hasNext()) {
			
			errH = (ErrorHandler)itr.next();
			if(wfValue != errH.archiveTransactionData()) {
				result++;
			}
		}
		
		return result;
	}

	// the flat map is built once and cached in wfItemMap
	@SuppressWarnings("unchecked")
	public Multimap<String, IWorkflowItem> getWorkFlowItemsFlat() {
		
		// Built once and never rebuilt, so later changes to the item lists show up only after
		// wfItemMap is reset, as clone does.
		if(wfItemMap == null) {
			wfItemMap = buildWorkFlowItemsFlat(itemList);
		}
		
		return wfItemMap;
	}
	
	/**
	 * Adds each item under its id, then merges the maps of its nested lists. A non-container
	 * Translate with conditional templates is also added to wfItemTranslateMap under each outbound
	 * condition's outbound id, which is how getWfItemById finds a Translate by one of its outbound
	 * ids. HashMultimap drops a repeated id-and-item pair but keeps different items that share an
	 * id.
	 */
	@SuppressWarnings("unchecked")
	private Multimap<String, IWorkflowItem> buildWorkFlowItemsFlat(ArrayList wfItems) {
		Multimap<String, IWorkflowItem> retMap = HashMultimap.create();
		
		Iterator itr = wfItems.iterator();
		while(itr.hasNext()) {
			
			IWorkflowItem item = (IWorkflowItem)itr.next();
			
			retMap.put(item.getId(), item);
			
			if(item instanceof ItemList)
			{
				ItemList itemList = (ItemList)item;
				
				Multimap<String, IWorkflowItem> ifItemsFlat = buildWorkFlowItemsFlat(itemList.getItemList());
				Multimap<String, IWorkflowItem> elseItemsFlat = buildWorkFlowItemsFlat(itemList.getElseItemList());
				
				addAllMultiMap(retMap, ifItemsFlat);
				addAllMultiMap(retMap, elseItemsFlat);
			}
			else if(item instanceof LoopItem)
			{
				LoopItem itemList = (LoopItem)item;
				
				Multimap<String, IWorkflowItem> ifItemsFlat = buildWorkFlowItemsFlat(itemList.getItemList());
				addAllMultiMap(retMap, ifItemsFlat);
			}
			else if(item instanceof Translate && null != item.getCondTemplateList()){
				Iterator itrSC = item.getCondTemplateList().iterator();
				while(itrSC.hasNext()){
					ConditionalTemplate ct =(ConditionalTemplate) itrSC.next();
					if(null != ct){
						Iterator itr2 = ct.getOutboundConditions().iterator();
						while(itr2.hasNext()){
							OutboundCondition oc = (OutboundCondition) itr2.next();
							wfItemTranslateMap.put(oc.getOutboundId(), item);
						}
					}
				}
			}
		}
		
		return retMap;
	}
	
	/**
	 * Copies every key's values into destMap; keys with no values are skipped.
	 */
	@SuppressWarnings("unchecked")
	private void addAllMultiMap(Multimap<String, IWorkflowItem> destMap, Multimap<String, IWorkflowItem> srcMap) {
		
		Collection<IWorkflowItem> itemsForKey = null;
		
		for(String key : srcMap.keySet()) {
			
			itemsForKey = srcMap.get(key);
			if(itemsForKey == null) {
				continue;
			}
			
			destMap.putAll(key, itemsForKey);
		}
	}
	

	/**
	 * Decides whether an event concerns this run, then either sets a session flag or queues a
	 * WorkflowEventConsumer on WorkflowEventsProcessor. The type is a bit set, and the first
	 * matching flag wins in the order kill, kill all, stop all, active-transaction stop. Any
	 * Throwable inside the try is swallowed.
	 */
	@Override
	public void consumeEvent(BridgeGateEvent be) {
		// The session and its transaction must be set, because this read happens before the try.
		String myTransactionId = this.wfSession.getTransaction().getTransactionId();
		if ( Log.isDebug(this.getClass()) )
			Log.debug(this.getWfKey(), this.getClass(), "Trans: [" + myTransactionId + "] ConsumeEvent: " + be);
		try {
			if (be instanceof WorkflowEvent) {
				if ((be.getType() & WorkflowEvent.KILL_WORKFLOW) != 0) {
					WorkflowEvent we = (WorkflowEvent)be;
					String transIdToKill = (String)we.getData("TRANS_ID");
					HashSet<String> transIdSetToKill = (HashSet)we.getData("TRANS_ID_SET");
					if ( Log.isDebug(this.getClass()) )
						Log.debug(this.getWfKey(), this.getClass(), "Trans: [" + myTransactionId + "] Received WorkflowEvent to Kill Workflow for Trans Id ["+transIdToKill+"]");
					// Matches by the single TRANS_ID or by membership in TRANS_ID_SET; a run
					// without a transaction id never matches.
					if (myTransactionId != null && ( myTransactionId.equals(transIdToKill) || (transIdSetToKill != null && transIdSetToKill.contains(myTransactionId)))) {
						WorkflowEventConsumer wec = new WorkflowEventConsumer(this, be);
						WorkflowEventsProcessor.getInstance().addToQueue(wec);
					}
				} else if ((be.getType() & WorkflowEvent.KILL_ALL_WORKFLOWS) != 0) {
					if ( Log.isDebug(this.getClass()) )
						Log.debug(this.getWfKey(), this.getClass(), "Trans: [" + myTransactionId + "] Received WorkflowEvent to Kill Workflow for ALL Transactions");
					// Kill all takes effect at once: the item loop in execute stops before its
					// next item.
					this.wfSession.setKillWorkflowFromWorkflowEvent(true);
					this.wfSession.appendStatusMessage(LocalizedText.encodeKey("WF_KILL_WORKFLOW_EVENT_EXECUTED"), getId());
					Log.info(this.getWfKey(), this.getClass(), "Trans: ["+myTransactionId+"] I will stop executing upon completion of the current workflow item");
				} else if ((be.getType() & WorkflowEvent.STOP_ALL_WORKFLOW_PROCESSING) != 0) {			
					// Stop-all applies only to a run that has not completed.
					if ( this.stopAllWorkflowProcessingActionApplies(be) && this.isComplete() == false ) {
						wfSession.setStopAllWorkflowProcessingAction(true);
						wfSession.setStopAllWorkflowProcessingActionTxnId((String)((WorkflowEvent)be).getData("TRANS_ID"));
						WorkflowEventConsumer wec = new WorkflowEventConsumer(this, be);
						WorkflowEventsProcessor.getInstance().addToQueue(wec);
						Log.info(this.getWfKey(), this.getClass(), "Trans: [" + myTransactionId + "] Received Stop All Workflow Processing Action Event. ");
					}
				} else if ((be.getType() & WorkflowEvent.ACTVTXN_STOP_ALL_WORKFLOW_PROCESSING) != 0) {			
					if ( this.actvTxnStopAllWorkflowProcessingActionApplies(be) ) {
						wfSession.setActvTxnStopAllWorkflowProcessing(true);
						WorkflowEventConsumer wec = new WorkflowEventConsumer(this, be);
						WorkflowEventsProcessor.getInstance().addToQueue(wec);
						Log.info(this.getWfKey(), this.getClass(), "WFKey: [" + this.getWfKey()+ "] Received Active TXN Stop All Workflow Processing Event. ");
					}
				}
			}
		} catch (Throwable e) {
		}

	}

	/**
	 * Handles the same event kinds with the heavier steps: status messages, shutting down data
	 * stream workers, and for a matched kill or active-transaction stop a two-second pause, after
	 * which the transaction is saved as USER_CANCELLED and ActiveThreads.stop is called for it.
	 */
	public void doConsumeEvent(BridgeGateEvent be) {
		String myTransactionId = this.wfSession.getTransaction().getTransactionId();
		if ( Log.isDebug(this.getClass()) )
			Log.debug(this.getWfKey(), this.getClass(), "Trans: [" + myTransactionId + "] doConsumeEvent: " + be);
		try {
			if (be instanceof WorkflowEvent) {
				if ((be.getType() & WorkflowEvent.KILL_WORKFLOW) != 0) {
					WorkflowEvent we = (WorkflowEvent)be;
					String transIdToKill = (String)we.getData("TRANS_ID");
					HashSet<String> transIdSetToKill = (HashSet)we.getData("TRANS_ID_SET");
					String user = (String)we.getData("USER");
					boolean killThisWorkflow = false;
					if (myTransactionId != null && ( myTransactionId.equals(transIdToKill) || (transIdSetToKill != null && transIdSetToKill.contains(myTransactionId)))) {
						killThisWorkflow = true;
					}
					if(killThisWorkflow) {
						//We are the one being killed
						String sts = "WF_KILL_WORKFLOW_EVENT_EXECUTED";
						String eventTrigger = " [SystemEventPlugin]";
						if (user != null && user.length() > 0) {
							eventTrigger = " ["+user+"]";
						}
						sts = sts + eventTrigger;
						this.wfSession.appendStatusMessage(LocalizedText.encodeKey(sts), getId());
						this.wfSession.setKillWorkflowFromWorkflowEvent(true);
						// Both the kill flag and the stop flag are set, so the item loop breaks
						// before its next item.
						this.wfSession.setStopWorkflow(true);
						Log.info(this.getWfKey(), this.getClass(), "Trans: ["+myTransactionId+"] I will stop executing upon completion of the current workflow item. \nReceived WorkflowEvent to Kill this Workflow Transaction by " + eventTrigger);
						
						// Pauses 2000 ms on the calling thread before marking the transaction
						// cancelled and stopping it.
						Thread.sleep(2000);
						
						this.wfSession.getTransaction().setStatus(this.STATUS_USER_CANCELLED);						
						WorkFlowPersister.getInstance().saveTransactionItem(this.wfSession.getTransaction(), this.wfSession);
						ActiveThreads.stop(myTransactionId, user, false);
					}
				} else if ((be.getType() & WorkflowEvent.KILL_ALL_WORKFLOWS) != 0) {
					this.wfSession.setKillWorkflowFromWorkflowEvent(true);
					// Kill all also closes the data stream worker groups of this run and of any
					// parent call workflow.
					this.stopDataStreamWorkers(this.wfSession, be);
					this.wfSession.appendStatusMessage(LocalizedText.encodeKey("WF_KILL_WORKFLOW_EVENT_EXECUTED"), getId());
					Log.info(this.getWfKey(), this.getClass(), "Trans: ["+myTransactionId+"] I will stop executing upon completion of the current workflow item. \nReceived WorkflowEvent to Kill ALL Workflow Transactions. ");
				} else if ((be.getType() & WorkflowEvent.STOP_ALL_WORKFLOW_PROCESSING) != 0) {
					if ( this.stopAllWorkflowProcessingActionApplies(be) && this.isComplete() == false ) {
						this.wfSession.setStopAllWorkflowProcessingAction(true);
						this.stopDataStreamWorkers(this.wfSession, be);
						String actionItemTransId = (String)((WorkflowEvent)be).getData("TRANS_ID");
						this.wfSession.setStopAllWorkflowProcessingActionTxnId(actionItemTransId);
						DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WF_STOP_ALL_WORKFLOW_PROCESSING_ACTION_EXECUTED"));
						dt.setNextPlaceHolder( (actionItemTransId != null && actionItemTransId.isEmpty() == false ? " on Transaction TxnId " + actionItemTransId : "") );
						
						this.wfSession.appendStatusMessage(dt.getText(), getId());
						Log.info(this.getWfKey(), this.getClass(), "Trans: ["+myTransactionId+"] I will stop executing upon completion of the current workflow item. \n" + dt.getText() + "]");
					}
				} else if ((be.getType() & WorkflowEvent.ACTVTXN_STOP_ALL_WORKFLOW_PROCESSING) != 0) {
					if ( this.actvTxnStopAllWorkflowProcessingActionApplies(be) ) {
						this.wfSession.setActvTxnStopAllWorkflowProcessing(true);
						this.stopDataStreamWorkers(this.wfSession, be);
						String user = (String)((WorkflowEvent)be).getData("USER");
						DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ACTVTXN_STOP_ALL_WORKFLOW_PROCESSING"));
						// The first placeholder takes the user, or UNKNOWN; the second takes " on
						// Workflow WFKey " with the key, or nothing when the key is empty.
						dt.setNextPlaceHolder( ((user != null && user.isEmpty() == false) ? user : "UNKNOWN") );
						dt.setNextPlaceHolder( (getWfKey() != null && getWfKey().isEmpty() == false ? " on Workflow WFKey " + this.getWfKey() : "") );
						this.wfSession.appendStatusMessage(dt.getText(), getId());
						Log.info(this.getWfKey(), this.getClass(), "WFKey: [" + this.getWfKey()+ "] I will stop executing upon completion of the current workflow item. \n" + dt.getText() + "]");
						Thread.sleep(2000);
						
						this.wfSession.getTransaction().setStatus(this.STATUS_USER_CANCELLED);						
						WorkFlowPersister.getInstance().saveTransactionItem(this.wfSession.getTransaction(), this.wfSession);
						ActiveThreads.stop(myTransactionId, user, false);
					}					
				}
			}
		} catch (Throwable e) {
		}

	}
	
	/**
	 * Applies when the session's non-empty stop-all action id equals the event's STOP_ALL_ID, or
	 * when the session workflow's key equals the event's USER value. Any error counts as not
	 * applying.
	 */
	private boolean stopAllWorkflowProcessingActionApplies(BridgeGateEvent be) {
		boolean appliesToMe = false;
		try {
			Log.debug(this.getClass(), "stopAllWorkflowProcessingActionAppliesToMe()");

			if (be instanceof WorkflowEvent && (be.getType() & WorkflowEvent.STOP_ALL_WORKFLOW_PROCESSING) != 0) {
				String myStopAllWorkflowProcessingActionId = (this.wfSession.getStopAllWorkflowProcessingActionId() != null && this.wfSession.getStopAllWorkflowProcessingActionId().isEmpty() == false ? this.wfSession.getStopAllWorkflowProcessingActionId() : null);
				String myStopAllWorkflowProcessingActionUser = (this.wfSession.getWorkflow() != null ? this.wfSession.getWorkflow().getWfKey() : null);
				WorkflowEvent we = (WorkflowEvent)be;
				String stopAllWorkflowProcessingActionId = (String)we.getData("STOP_ALL_ID");
				String stopAllWorkflowProcessingActionUser = (String) we.getData("USER");
				Log.debug(this.getClass(), "stopAllWorkflowProcessingActionAppliesToMe() myStopAllWorkflowProcessingActionId="+myStopAllWorkflowProcessingActionId +" myStopAllWorkflowProcessingActionUser="+myStopAllWorkflowProcessingActionUser + " stopAllWorkflowProcessingActionId="+stopAllWorkflowProcessingActionId +" stopAllWorkflowProcessingActionUser="+stopAllWorkflowProcessingActionUser);
				if ((myStopAllWorkflowProcessingActionId != null && myStopAllWorkflowProcessingActionId.isEmpty() == false && myStopAllWorkflowProcessingActionId.equals(stopAllWorkflowProcessingActionId))
					|| (myStopAllWorkflowProcessingActionUser != null && myStopAllWorkflowProcessingActionUser.isEmpty() == false && myStopAllWorkflowProcessingActionUser.equals(stopAllWorkflowProcessingActionUser))) {
					appliesToMe = true;
				}
			}
		} catch (Exception ex) {
			Log.debug(this.getClass(), "stopAllWorkflowProcessingActionAppliesToMe() error testing event: ", ex);
		}
		Log.debug(this.getClass(), "stopAllWorkflowProcessingActionAppliesToMe() appliesToMe="+appliesToMe);
		return appliesToMe;
	}

	
	/**
	 * Applies when this run has a transaction id and either that id equals TRANS_ID, is in
	 * TRANS_ID_SET, or the workflow key is in WORKFLOW_SET. Example: a WORKFLOW_SET holding
	 * "acct/grp/wf" stops every running transaction of that workflow.
	 */
	private boolean actvTxnStopAllWorkflowProcessingActionApplies(BridgeGateEvent be) {
		boolean appliesToMe = false;
		try {
			Log.debug(this.getClass(), "stopAllWorkflowProcessingActionAppliesToMe()");

			if (be instanceof WorkflowEvent && (be.getType() & WorkflowEvent.ACTVTXN_STOP_ALL_WORKFLOW_PROCESSING) != 0) {
				WorkflowEvent we = (WorkflowEvent)be;
				String transIdToKill = (String)we.getData("TRANS_ID");
				HashSet<String> transIdSetToKill = (HashSet)we.getData("TRANS_ID_SET");
				HashSet<String> wfSetToKill = (HashSet)we.getData("WORKFLOW_SET");
				String myTransactionId = (this.wfSession.getTransaction() != null ? this.wfSession.getTransaction().getTransactionId() : null);
				String myWFKey = (this.wfSession.getWorkflow() != null ? this.wfSession.getWorkflow().getWfKey() : null);
				if ( Log.isDebug(this.getClass()) ) {
					String stopAllWorkflowProcessingUser = (String) we.getData("USER");
					Log.debug(this.getClass(), "actvTxnStopAllWorkflowProcessingActionApplies() myWFKey="+myWFKey + " myTransactionId="+myTransactionId +" stopAllWorkflowProcessingUser="+stopAllWorkflowProcessingUser + " transIdSetToKill="+transIdSetToKill + " wfSetToKill="+wfSetToKill + " transIdToKill="+transIdToKill);
				}
				if ( (myTransactionId != null) &&
						( (myTransactionId.equals(transIdToKill)) || (transIdSetToKill != null && transIdSetToKill.contains(myTransactionId)) || (wfSetToKill != null && wfSetToKill.contains(myWFKey)) )
					) {
					appliesToMe = true;
				}
			}
		} catch (Exception ex) {
			Log.debug(this.getClass(), "actvTxnStopAllWorkflowProcessingActionApplies() error testing event: ", ex);
		}
		Log.debug(this.getClass(), "actvTxnStopAllWorkflowProcessingActionApplies() appliesToMe="+appliesToMe);
		return appliesToMe;
	}

	
	/**
	 * Closes every data stream worker group of the session. When the session belongs to a call
	 * workflow whose parent session also has data stream workers, it marks the parent with
	 * DATASTREAM_CALLWORKFLOW_KILLED (putIfAbsent keeps the first key), closes the parent's groups
	 * and cancels the parent's transaction for the event's user.
	 */
	public void stopDataStreamWorkers(WFSession wfSession, BridgeGateEvent be) {
		if (wfSession != null) {
			try {
				if (wfSession.getDataStreamWorkers() != null) {
					wfSession.getDataStreamWorkers().values().forEach(wg -> { 
						try {
							if (wg != null) {
								wg.close();
							}
						} catch (Exception e1) {
							Log.debug(this.getWfKey(), this.getClass(), () -> "" + e1.getMessage());
						}
					});
				}
				if ( (wfSession.getParentCallWorkflow() != null && wfSession.getParentCallWorkflow().getWfSession() != null) && (wfSession.getParentCallWorkflow().getWfSession().getDataStreamWorkers() != null) ) {
					wfSession.getParentCallWorkflow().getWfSession().getMiscHashMap().putIfAbsent("DATASTREAM_CALLWORKFLOW_KILLED", getWfKey());
					wfSession.getParentCallWorkflow().getWfSession().getDataStreamWorkers().values().forEach(wg -> { 
						try {
							if (wg != null) {
								wg.close();
							}
						} catch (Exception e1) {
							Log.debug(this.getWfKey(), this.getClass(), () -> "" + e1.getMessage());
						}
					});
					
					HashSet<String> txnsToCancel = null;
					String user = null;
					try {
						if (wfSession.getParentCallWorkflow().getWfSession().getTransaction() != null) {
							txnsToCancel = new HashSet<String>();
							txnsToCancel.add(wfSession.getParentCallWorkflow().getWfSession().getTransaction().getTransactionId());
							WorkflowEvent we = (WorkflowEvent)be;
							user = (String)we.getData("USER");
							SystemManager.sendWorkflowCancelEvent(txnsToCancel, user); 
						}
					} catch (Exception e) {
						Log.debug(this.getClass(), () -> e.getMessage());
					} finally {
						// The ActiveThreadStopper runs only when both a transaction and a user
						// were found; an event without USER cancels only through
						// sendWorkflowCancelEvent.
						if (txnsToCancel != null && user != null) {
							User fullUser = AdminPersister.getInstance().getUserByUserName(user);					
							new ActiveThreads.ActiveThreadStopper(new ArrayList<String>(txnsToCancel), fullUser );
						}
					}
				}
			} catch (Exception e) {
				Log.debug(this.getWfKey(), this.getClass(), () -> "" + e.getMessage());
			}
		}
	}

	/**
	 * @return the workflowServer
	 */
	public Service getWorkflowServer() {
		return workflowServer;
	}

	/**
	 * @param workflowServer the workflowServer to set
	 */
	public void setWorkflowServer(Service workflowServer) {
		this.workflowServer = workflowServer;
	}

	public boolean getOnDemand() {
		return this.onDemand;
	}

	public void setOnDemand(boolean b) {
		this.onDemand = b;
	}

	@Override
	public String getImagePath16() {
		return ImageUtil.imgWorkflow16;
	}

	@Override
	public String getImagePath24x16() {
		return ImageUtil.imgWorkflow24x16;
	}

	@Override
	public String getWithDescrImagePath16() {
		return ImageUtil.imgWorkflowWithDescr16;
	}

	@Override
	public String getImagePath32() {
		return ImageUtil.imgWorkflow32;
	}

	public String getPriority() {
		if(priority == null) {
			return "";
		}
		return this.priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getBuildNumber() {
		if(this.buildNumber == null) {
			return "";
		}
		return this.buildNumber;
	}

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	public void setLastModDate(String lastModDate) {
		this.lastModDate = lastModDate;
	}

	/**
	 * An empty value is reported as "Unknown" and stored that way; the last-modified-by and
	 * locked-by getters follow the same rule.
	 */
	public String getLastModDate() {
		if(this.lastModDate.isEmpty()) {
			lastModDate = "Unknown";
		}
		return this.lastModDate;
	}

	public void setLastModBy(String lastModBy) {
		this.lastModBy = lastModBy;
	}

	public String getLastModBy() {
		if(this.lastModBy.isEmpty()) {
			lastModBy = "Unknown";
		}
		return this.lastModBy;
	}

	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}

	public String getLockedBy() {
		if(this.lockedBy.isEmpty()) {
			lockedBy = "Unknown";
		}
		return this.lockedBy;
	}
	
	/**
	 * Example: account A, group G and workflow W give "A/G/W"; a missing group or name gives an
	 * empty string. Used as the log key and when matching stop events.
	 */
	public String getWfKey() {
		String retval = "";
		if(this.getWfGroup() == null || this.getName() == null) {
		} else {
			retval = this.getWfGroup().getAccountName() + "/" + this.getWfGroup().getName() + "/" + this.getName();
		}
		return retval; 
	}

	public void setWorkflowState(String wrkflwState) {
		this.workflowState = wrkflwState;
	}

	public String getWorkflowState() {
		return this.workflowState;
	}
	
	/**
	 * Enables or disables every item in sequential order. Error handlers also get the opposite
	 * disable flag, so both settings agree.
	 */
	public void setAllWorkflowItemsState(boolean wfValue) {
		Iterator itr = (this.getWorkFlowItemsSequential()).iterator();
		while (itr.hasNext()) {
			IWorkflowItem wi = (IWorkflowItem) itr.next();
			if(wi != null) {
				wi.setEnabled(wfValue);
				if(wi.getType().equalsIgnoreCase("ERROR_HANDLER")) {
					((ErrorHandler)wi).setDisableErrorHandler(!wfValue);
				}
			}
		}
	}
	
	/**
	 * Asks each item to roll back, skipping items for which isReprocessingIncompleteWithArchiveOff
	 * is true. Failures are logged as Rolledback=false and the loop goes on.
	 */
	public void rollbackAllItems() {
		Iterator itr = (this.getWorkFlowItemsSequential()).iterator();
		while (itr.hasNext()) {
			WorkflowItem wfItem = (WorkflowItem) itr.next();
			if (wfItem != null) {
				if (isReprocessingIncompleteWithArchiveOff(wfItem) == false) {
					try {
						boolean rolledBack = wfItem.executeRollback();
						if (wfItem.getNameAndType() != null) {
							Log.info(this.getWfKey(), this.getClass(), wfItem.getNameAndType()+" Rolledback=" + rolledBack);
						}
					} catch (Throwable th) {
						if (wfItem.getNameAndType() != null) {
							Log.info(this.getWfKey(), this.getClass(), wfItem.getNameAndType()+" Rolledback=false");					
						}
					}
				}
			}
		}
	}
	
	/**
	 * Maps each id to the names of all items carrying it, in sequential order, so a duplicated id
	 * shows up as a list with more than one name.
	 */
	public Map<String, List<String>> getWfItemIdMap(){
		Map<String, List<String>> wfItemIdMap = new HashMap<String, List<String>>();
		
		ArrayList<WorkflowItem> wfItemList = getWorkFlowItemsSequential();		
		if(wfItemList != null && !wfItemList.isEmpty()){
			Iterator itr = wfItemList.iterator();
			while (itr.hasNext()) {
				IWorkflowItem wi = (IWorkflowItem) itr.next();
				if(wi != null){
					String wfItemId = wi.getId();
					if(!wfItemIdMap.containsKey(wfItemId)){
						List<String> wfItemlist = new ArrayList<String>();						
						wfItemlist.add(wi.getName());
						wfItemIdMap.put(wfItemId, wfItemlist);
					}
					else {
						wfItemIdMap.get(wfItemId).add(wi.getName());
					}
				}
			}
		}
		
		return wfItemIdMap;
	}
	
	/**
	 * Runs only while reprocessing incomplete work. It deletes this transaction's translated temp
	 * files from the account/group directory named by getArchiveDateString for the current date.
	 * Example: transaction 42, account acct1 and workflow wf1 give the filter
	 * 42.ACCT1.WF1.*.TRANSLATED.DAT.
	 */
	public void cleanupIncompleteWorkflowTranslateTempFiles() {
		if (isReprocessingIncomplete()) {
			StringBuffer filePathSB = new StringBuffer();
			StringBuffer fileNameSB = new StringBuffer();
			try {
				if ( (this.wfSession != null) && (this.wfSession.getTransaction() != null) ) {
					String acctName = this.wfSession.getTransaction().getAccountName();
					String comGroupName = this.wfSession.getTransaction().getWorkflowGroupName();
					String wfName = this.wfSession.getWorkflowName();
					filePathSB.append(FileUtil.makeFilePath(acctName)).append("/").append(comGroupName); 
					filePathSB.append("/").append(FileUtil.getArchiveDateString(new Date())).append("/");
					fileNameSB.append(this.wfSession.getTransaction().getTransactionId());
					fileNameSB.append(".").append(acctName.toUpperCase());
					fileNameSB.append(".").append(wfName.toUpperCase());
					fileNameSB.append(".*.").append("TRANSLATED.DAT");
					File[] fileList = FileUtil.getFileListingFiltered(FileUtil.makePathConsistant(filePathSB.toString()), fileNameSB.toString());
					for (int idx = 0; idx < fileList.length; idx++) {
				        File file = fileList[idx];
				        try {
				        	file.delete();
				        } catch (Exception ex) {
				        	if (Log.isDebug(this.getClass())) {
				        		Log.debug(this.getClass(), " cleanupIncompleteWorkflowTranslateTempFiles() error deleting file=" + file != null ? file.getName() : "null", ex);
				        	}						        	
				        }
					}
				} else {	
					if (Log.isDebug(this.getClass())) {
						Log.debug(this.getClass(), " cleanupIncompleteWorkflowTranslateTempFiles() unable to delete temp files because wfSession or wfSession.getTransaction() was NULL");
					}					
				}
			} catch (Exception ex) {
				if (Log.isDebug(this.getClass())) {
					Log.debug(this.getClass(), " cleanupIncompleteWorkflowTranslateTempFiles() error cleaning up TRANSLATED.DAT files from " + filePathSB.toString(), ex);
				}
			}
		}
	}

	
	/**
	 * When the workflow doesn't archive, deletes the .TMP file of each top-level GetData that
	 * doesn't archive either. Example: transaction 42, account acct1, workflow wf1 with id 7 and
	 * GetData 3 give 42.ACCT1.WF1.7.3.TMP in the current date's directory.
	 */
	public void cleanupIncompleteWorkflowGetDataTempFiles() {
        	Log.info(getClass(), " cleanupIncompleteWorkflowGetDataTempFiles()");
        	if (!archiveTransactionData()) {
            		Log.info(getClass(), " cleanupIncompleteWorkflowGetDataTempFiles() !archiveTransactionData()");
            		StringBuffer filePathSB = new StringBuffer ();
            		StringBuffer fileNameSB = new StringBuffer ();
            
            		try {
                		filePathSB.append (FileUtil.makeFilePath(getAccountName())).append("/").append(getWfGroup().getName());
                		filePathSB.append ("/").append (FileUtil.getArchiveDateString (new Date())).append ("/");
                		fileNameSB.append (getTransactionId());
                		fileNameSB.append (".").append(getAccountName().toUpperCase());
                		fileNameSB.append (".").append (getName().toUpperCase());
                		fileNameSB.append (".").append (getId());
    
                		ArrayList<IWorkflowItem> itemList = getItemList();
    
                		for (IWorkflowItem wfItem : itemList) {
                    			if (wfItem instanceof GetData) {
                        			if (!((GetData)wfItem).archiveTransactionData()) {
                            				// each GetData step has its own temp file: <base name>.<item id>.TMP
                            				String tmpFileName = fileNameSB.toString() + "." + wfItem.getId() + ".TMP";
                            				File file = new File(FileUtil.makePathConsistant(filePathSB.toString()), tmpFileName);
                            				Log.info(getClass(), " cleanupIncompleteWorkflowGetDataTempFiles() attempting cleaning up file=" + (file != null ? file.getAbsolutePath() : "null"));
                            
                								try {
                									file.delete();
                            				} catch (Exception ex) {
                                				if (Log.isDebug(getClass())) {
                                   					Log.debug(getClass(), " cleanupIncompleteWorkflowGetDataTempFiles() error deleting file=" + (file != null ? file.getName() : "null"), ex);
                								}
                            				}
                        				}
                    				}
                			}
            			} catch (Exception ex) {
                			if (Log.isDebug(getClass())) {
                    				Log.debug(getClass(), " cleanupIncompleteWorkflowGetDataTempFiles() error cleaning up .TMP files from " + filePathSB.toString() + " for workflow " + getWfKey(), ex);
                			}
            			}
        		} // if (!archiveTransactionData()) {
    	}
	
	/**
	 * False when no SendData has the outbound id.
	 */
	public boolean getArchiveDataFlagByOutboundId(String outboundId) {
		return this.getSendDataByOutboundId(outboundId)
			.map(new Function<IWorkflowItem, Boolean> () {
				@Nullable
				@Override
				public Boolean apply(@Nullable IWorkflowItem input) {
					return ((SendData)input).archiveTransactionData();
				}
			}).getOrElse(false);
	}
	
	
	/**
	 * True when the matching SendData has any compression type set.
	 */
	public boolean hasCompressionEnabledOnSendData(String outboundId) {
		return this.getSendDataByOutboundId(outboundId)
			.map(new Function<IWorkflowItem, Boolean> () {
				@Nullable
				@Override
				public Boolean apply(@Nullable IWorkflowItem input) {
					return !Strings.isNullOrEmpty(((SendData)input).getCompressionType());
				}
			}).getOrElse(false);
	}
		
	/**
	 * The first SendData at any depth, in getWfItemsByAction order, whose outbound id equals the
	 * argument. A null argument throws inside the try, which is logged, and gives None.
	 */
	public Option<IWorkflowItem> getSendDataByOutboundId(String outboundId) {
		try {
			List itemList = getWfItemsByAction ("SEND_DATA", this.getItemList());
			Iterator itr = itemList.iterator();
			while (itr.hasNext()) {
				IWorkflowItem sendDataWfItem = (IWorkflowItem)itr.next();
				if (outboundId.equals(((SendData)sendDataWfItem).getOutboundId())) {
					return Some.of(sendDataWfItem);
				}
			}
		} catch (Exception ex) {
			Log.debug (getClass(), " getSendDataByOutboundId(", ex);
		}
		return None.of();
	}
	
	/**
	 * One more than the largest numeric id among the items, each SendData's outbound template ID
	 * attribute, its nested items, and the error handler map keys. Example: item ids 1 and 4, an
	 * outbound ID of 7 and an error handler key of 5 give "8"; with no numeric id the result is
	 * "1", and an error gives "0".
	 */
	public String discoverNextWorkflowId () {
		String strNewId = "0";
		try {
			int maxId = 0;
			
			List<WorkflowItem> items = this.getWorkFlowItemsList();
			
			if (items != null) {
				for(int i=0;i<items.size();i++) {
					WorkflowItem workflowItem = items.get(i);
					
					String wfItemId = workflowItem.getId();
					
					if (wfItemId != null && wfItemId.length() > 0 && TextUtil.isNumeric(wfItemId)) {
						int thisId = Integer.parseInt (wfItemId);
						
						maxId = Math.max (thisId, maxId);
					}
					
					if (workflowItem instanceof SendData) {
						SendData sendData = (SendData)workflowItem;
						
						if (sendData.getOutboundTemplate() != null) {
							OutboundTemplate ot = sendData.getOutboundTemplate();
							String id = (String)ot.getAdapterAttributeMap().get ("ID");
							
							if (id != null && id.length() > 0 && TextUtil.isNumeric(id)) {
								int thisId = Integer.parseInt (id);
								
								maxId = Math.max (thisId, maxId);
							}
						}
						
						if (sendData.getItemList() != null && !sendData.getItemList().isEmpty()) {
							List<WorkflowItem> sendDataItems = sendData.getWorkFlowItemsSequential();
							
							if (sendDataItems != null) {
								for(int ix=0;ix<sendDataItems.size();ix++) {
									WorkflowItem sendDataWfItem = sendDataItems.get(ix);
									
									String sendDataWfItemId = sendDataWfItem.getId();
									
									if (sendDataWfItemId != null && sendDataWfItemId.length() > 0 && TextUtil.isNumeric(sendDataWfItemId)) {
										int thisId = Integer.parseInt (sendDataWfItemId);
										
										maxId = Math.max (thisId, maxId);
									}
								}
							}									
						} 
						
					}
				}
			}
			
			HashMap errMap = getErrorHandlerMap();
			Iterator it = errMap.keySet().iterator();
			
			while (it.hasNext()) {
				String id = (String)it.next();
				
				if (id != null && id.length() > 0 && TextUtil.isNumeric(id)) {
					int thisId = Integer.parseInt (id);
					
					maxId = Math.max (thisId, maxId);
				}
			}
			
			maxId++;
			
			strNewId = ""+maxId;
			
		} catch (Exception ex) {
			Log.debug (getClass(), " discoverNextWorkflowId(", ex);
		}
		return strNewId;
	}
	
	
	/**
	 * Handles two worker groups for a SendData: the send-each-relation group cached under its
	 * outbound id, and the call-workflow data stream group cached under its item id. Each group
	 * present is told that no more work is coming, waited on, closed and removed from the session,
	 * so the item's status is read only after its workers have ended.
	 */
	private void waitOnSendDataWorkers (SendData sendDataWfItem) {
        // CHECK FOR ANY ACTIVE SEND_EACH_RELATION WORKER
        if (sendDataWfItem.isSendEachRelation()) {
            try {
                if (wfSession.getCachedSendEachRelationWorker(sendDataWfItem.getOutboundId()) != null) {
					WorkerGroup cachedSendEachRelationWorkerGroup = wfSession.getCachedSendEachRelationWorker(sendDataWfItem.getOutboundId());
					cachedSendEachRelationWorkerGroup.finishedAddingWork();
					cachedSendEachRelationWorkerGroup.waitUntilFinished();
					
					try {
						if (cachedSendEachRelationWorkerGroup != null) {
							cachedSendEachRelationWorkerGroup.close();
						}
					} catch(Exception e) {
						Log.info(getClass(), "closeWorkerGroup() Exception:" + e.getMessage());
					} finally {
						cachedSendEachRelationWorkerGroup = null;
						wfSession.getSendEachRelationWorkers().remove(sendDataWfItem.getOutboundId());
					}
					
                }
            } catch (Exception ex) {
                Log.error (getClass(), " execute()  Error handling cachedSendEachRelationWorkerGroup. ", ex);
            }
        }

        // CHECK FOR ANY ACTIVE DATA_STREAM WORKER
        if (sendDataWfItem.getOutboundTemplate() != null) {
            try {
                if (sendDataWfItem.getOutboundTemplate().getAdapterAttributeMap() != null) {
                    Object useCallWfForDataStream = sendDataWfItem.getOutboundTemplate().getAdapterAttributeMap().get ("USE_CALL_WF_FOR_DATASTREAM");
                    // Only the exact string TRUE in the attribute map turns this wait on.
                    if ("TRUE".equals(useCallWfForDataStream)) {
                        if (wfSession.getCachedDataStreamWorker(sendDataWfItem.getId()) != null) {
							WorkerGroup cachedDataStreamWorkerGroup = wfSession.getCachedDataStreamWorker(sendDataWfItem.getId());
							cachedDataStreamWorkerGroup.finishedAddingWork();
							cachedDataStreamWorkerGroup.waitUntilFinished();
                            
							try {
								if (cachedDataStreamWorkerGroup != null) {
									cachedDataStreamWorkerGroup.close();
								}
							} catch(Exception e) {
								Log.info(getClass(), "closeWorkerGroup() Exception:" + e.getMessage());
							} finally {
								cachedDataStreamWorkerGroup = null;
								wfSession.getDataStreamWorkers().remove(sendDataWfItem.getId());
							}
                        }
                    }
                }
            } catch (Exception ex) {
                Log.error (getClass(), " execute()  Error handling cachedDataStreamWorkerGroup. ", ex);
            }
        }
			
		
	}
	
	/**
	 * Asks each item in the flat index (every id, every depth) and stops at the first item that
	 * depends on the named workflow. Item kinds not listed leave the previous answer, which stays
	 * false until a dependency is found.
	 */
	public boolean hasDependency (String origWorkflowWFGroup, String origWorkflowName) {
		boolean isDependent = false;
		
		Multimap<String, IWorkflowItem> wfItems = getWorkFlowItemsFlat();
		Collection<IWorkflowItem> wfItemsList = wfItems.values();
		for (IWorkflowItem item : wfItemsList) {
			if (item instanceof VariableItem) {
				isDependent = ((VariableItem) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof Translate) {
				isDependent = ((Translate) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof GetData) {
				isDependent = ((GetData) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof SendData) {
				isDependent = ((SendData) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof ErrorHandler) {
				isDependent = ((ErrorHandler) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof CallWorkflow){
				isDependent = ((CallWorkflow)item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof CallPlugin) {
				isDependent = ((CallPlugin)item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof ItemList) {
				isDependent = ((ItemList) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof LoopItem) {
				isDependent = ((LoopItem) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			}
		
			if (isDependent) {
				// break from loop
				break;
			}
		}
		return isDependent;
	}
	
	/**
	 * Every listed item kind is asked to update, and the result is the value from the last such
	 * item visited, in the multimap's iteration order.
	 */
	public boolean updateDependency (String origWorkflowWFGroup, String origWorkflowName, String newWorkflowWFGroup, String newWorkflowName) {
		boolean success = false;
		
		Multimap<String, IWorkflowItem> wfItems = getWorkFlowItemsFlat();
		Collection<IWorkflowItem> wfItemsList = wfItems.values();
		for (IWorkflowItem item : wfItemsList) {
			if (item instanceof VariableItem) {
				success = ((VariableItem) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof Translate) {
				success = ((Translate) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof GetData) {
				success = ((GetData) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof SendData) {
				success = ((SendData) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof ErrorHandler) {
				success = ((ErrorHandler) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof CallWorkflow) {
				success = ((CallWorkflow) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof CallPlugin) {
				success = ((CallPlugin) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);				
			} else if (item instanceof ItemList) {
				success = ((ItemList) item).updateDependent(origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof LoopItem) {
				success = ((LoopItem) item).updateDependent(origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			}		
		}
		return success;
	}
	
	
	
    /**
     * Variant without the delete test, used for SendData cleanup.
     */
    public boolean isExclusiveForwardOnlyNoArchive (String getDataId) {
        return isExclusiveForwardOnlyNoArchive(getDataId, false);
    }
    
    
  /**
   * True only when no Translate reads this GetData's data and exactly one SendData does. That
   * SendData must be a FILE or FTP FORWARD_ONLY_DATA send with no archiving, encryption, TRUE
   * append or compression, and the GetData must be a FILE read with no archiving, encryption or
   * zip. With checkForDelete, a GetData that removes its source paired with an FTP SendData gives
   * false. Example: GetData 3 of type FILE and one such FILE SendData reading 3 give true; a
   * second SendData reading 3 gives false.
   */
  public boolean isExclusiveForwardOnlyNoArchive(String getDataId, boolean checkForDelete) {
    boolean isExclusiveForwardOnlyNoArchive = true;
    try {
        boolean isGetDataDelete = false;
        boolean isSendDataFTP = false;
        boolean foundGetDataForId = false;
        boolean foundSendDataMappedToGetDataId = false;
      
      
        if (getDataId != null && !getDataId.isEmpty()) {
          
            List xlates = getWfItemsByAction("TRANSLATE", getItemList());
          
            Iterator itr = xlates.iterator();
          
              while (itr.hasNext()) {
                Object obj = itr.next();
                  if (obj instanceof Translate) {
                    Translate xlate = (Translate) obj;
                    if (getDataId.equals(xlate.getInboundId())) {
                        isExclusiveForwardOnlyNoArchive = false;
                      }//if (getDataId.equals(xlate.getInboundId())) {
                  }//if (obj instanceof Translate) {
              }//while (itr.hasNext()) {
          
            // A Translate reading the data rules the case out, and the remaining checks are
            // skipped.
            if (isExclusiveForwardOnlyNoArchive) {
              List sendDatas = getWfItemsByAction("SEND_DATA", getItemList());
              Iterator itr1 = sendDatas.iterator();
              while (itr1.hasNext()) {
                SendData sendData = (SendData) itr1.next();
                if (getDataId.equals(sendData.getInboundId())) {
                  // A second SendData mapped to the same GetData rules the case out.
                  if (foundSendDataMappedToGetDataId) {
                    isExclusiveForwardOnlyNoArchive = false;
                  } else {
                    foundSendDataMappedToGetDataId = true;
                    if (!(isWfItemOfAdapterType(sendData, "FILE") || isWfItemOfAdapterType(sendData, "FTP")) 
                        || !"FORWARD_ONLY_DATA".equals(sendData.getSourceType()) 
                        || sendData.archiveTransactionData() 
                        || wfItemUsesFeature(sendData, "ENCRYPTION_TYPE", wfSession, false)
                        || wfItemUsesFeature(sendData, "APPEND_FILE", wfSession, true)
                        || !Strings.isNullOrEmpty(sendData.getCompressionType()) 
                        ) {
                      isExclusiveForwardOnlyNoArchive = false;
                    }//if (!(isWfItemOfAdapterType(sendData, "FILE") || isWfItemOfAdapterType(sendData, "FTP")) ...
                  }//else {
                  if (checkForDelete && isWfItemOfAdapterType(sendData, "FTP")) {
                    isSendDataFTP = true;
                  }//if (checkForDelete && isWfItemOfAdapterType(sendData, "FTP")) {
                }//if (getDataId.equals(sendData.getInboundId()))  
              }//while (itr1.hasNext()) {
            }//if (isExclusiveForwardOnlyNoArchive) {
        
        
            if (isExclusiveForwardOnlyNoArchive) {
              List getDatas = getWfItemsByAction("GET_DATA", getItemList());
              Iterator itr1 = getDatas.iterator();
              while (itr1.hasNext()) {
                GetData getData = (GetData) itr1.next();
                  if (getDataId.equals(getData.getId())) {
                      foundGetDataForId = true;
                      if (!isWfItemOfAdapterType(getData, "FILE") 
                          || getData.archiveTransactionData() 
                          || wfItemUsesFeature(getData, "ENCRYPTION_TYPE", wfSession, false)
                          || wfItemUsesFeature(getData, "ZIP", wfSession, false)
                          ) {
                        isExclusiveForwardOnlyNoArchive = false;
                      }//if (!isWfItemOfAdapterType(getData, "FILE") || getData.archiveTransactionData() ...
                      if (checkForDelete && !getData.isLeaveFile()) {
                          isGetDataDelete = true;
                      }//if (checkForDelete && !getData.isLeaveFile()) {
                      
                  }//if (getDataId.equals(getData.getId())) {
              }//while (itr1.hasNext()) {
            }//if (isExclusiveForwardOnlyNoArchive) {
        
        }//if (getDataId != null && !getDataId.isEmpty()) {
      
        // Both items must have been found, which also makes a null or empty id give false.
        if (!foundGetDataForId || !foundSendDataMappedToGetDataId || (checkForDelete && isGetDataDelete && isSendDataFTP) ) {
            isExclusiveForwardOnlyNoArchive = false;
        } //if (!foundGetDataForId || !foundSendDataMappedToGetDataId ...
 
    } catch (Exception ex) {
        isExclusiveForwardOnlyNoArchive = false;
        Log.error(getClass(), " isExclusiveForwardOnlyNoArchive() error: ", ex);
    }
    return isExclusiveForwardOnlyNoArchive;
  }
  
  
  /**
   * Exact, case-sensitive comparison with ADAPTER_TYPE from the GetData's attribute map or the
   * SendData's outbound template. Other item kinds give false, and so does a SendData without a
   * template, through the catch.
   */
  private boolean isWfItemOfAdapterType (IWorkflowItem wfItem, String typeOf) {
    boolean isTypeOf = false;
    try {
      if (wfItem != null && typeOf != null && !typeOf.isEmpty()) {
        HashMap<String,Object> adapterAttribMap = null;
        if (wfItem instanceof GetData) {
          adapterAttribMap = ((GetData)wfItem).getAdapterAttribMap();
        } else if (wfItem instanceof SendData) {
          adapterAttribMap = ((SendData)wfItem).getOutboundTemplate().getAdapterAttributeMap();
        }//else if (wfItem instanceof SendData) {          
        
        if (adapterAttribMap != null && adapterAttribMap.containsKey("ADAPTER_TYPE")) 
          isTypeOf = typeOf.equals(((String)adapterAttribMap.get("ADAPTER_TYPE")));
      }//if (wfItem != null && typeOf != null && !typeOf.isEmpty()) {
    } catch (Exception ex) {
      isTypeOf = false;
      Log.error(getClass(), " isWfItemOfAdapterType() error: ", ex);
    }
    return isTypeOf;
  }//private boolean isWfItemOfAdapterType(IWorkflowItem wfItem, String typeOf) {
  
  
  /**
   * Looks the feature up in the item's attribute map, then in its adapter's attribute map, then,
   * for file adapters, in the connection attributes. The text "null" and, for ENCRYPTION_TYPE, the
   * value NONE count as unset. With requireTrue only TRUE counts; otherwise any non-empty value
   * does. Example: ENCRYPTION_TYPE=NONE gives false, and APPEND_FILE=false with requireTrue gives
   * false.
   */
  private boolean wfItemUsesFeature (IWorkflowItem wfItem, String feature, WFSession wfSession, boolean requireTrue) {
      boolean hasFeature = false;
      try {
          if (wfItem != null && feature != null && !feature.isEmpty()) {
            
              HashMap<String,Object> adapterAttribMap = null;
              if (wfItem instanceof GetData) {
                  adapterAttribMap = ((GetData)wfItem).getAdapterAttribMap();
              } else if (wfItem instanceof SendData) {
                  adapterAttribMap = ((SendData)wfItem).getOutboundTemplate().getAdapterAttributeMap();
              }//else if (wfItem instanceof SendData) {            
            
              if (adapterAttribMap != null) {
                  String featureSetting = (String)adapterAttribMap.get(feature);
                  // For a GetData, a throwaway InboundTemplate is built only to obtain the adapter
                  // for the item's id and account.
                  if (featureSetting == null && wfItem instanceof GetData) {
                      InboundTemplate inputTemplate = new InboundTemplate();
                      inputTemplate.setAdapterAttributeMap(adapterAttribMap);
                      IAdapter iadapter = inputTemplate.getAdapter(wfSession, ((GetData)wfItem).getId(), ((GetData)wfItem).getAccountName());
                      featureSetting = (String)iadapter.getAdapterAttributeMap().get(feature);
                      if (featureSetting == null && (iadapter instanceof FileAdapter)) {
                          // A missing connection attribute becomes the empty string, which counts
                          // as unset.
                          featureSetting = ""+GeneralUtil.getOrElse(((FileAdapter)iadapter).getConnAttribMap().get(feature), "");
                      }//if (featureSetting == null && (iadapter instanceof FileAdapter)) {
                  } else if (featureSetting == null && wfItem instanceof SendData) {
                      IAdapter iadapter = ((SendData)wfItem).getOutboundTemplate().getAdapterOrNull(wfSession, ((SendData)wfItem).getId());
                      featureSetting = (String)iadapter.getAdapterAttributeMap().get(feature);
                      if (featureSetting == null && (iadapter instanceof FileAdapter)) {
                          featureSetting = ""+GeneralUtil.getOrElse(((FileAdapter)iadapter).getConnAttribMap().get(feature), "");
                      }//if (featureSetting == null && (iadapter instanceof FileAdapter)) {
                  }//else if {
              
                  
                  if ("null".equalsIgnoreCase(featureSetting) ||
                    ("ENCRYPTION_TYPE".equalsIgnoreCase(feature) && "NONE".equalsIgnoreCase(featureSetting)))
                      featureSetting = null;
                  
                  if (requireTrue && "TRUE".equalsIgnoreCase(featureSetting)) {
                      hasFeature = true;
                  } else if (!requireTrue && !Strings.isNullOrEmpty(featureSetting)) {
                      hasFeature = true;
                  }//} else if (!requireTrue && !Strings.isNullOrEmpty(featureSetting)) {
              }//if (adapterAttribMap != null) {
          }//if (wfItem != null && feature != null && !feature.isEmpty()) {
      } catch (Exception ex) {
          hasFeature = false;
          Log.error(getClass(), " wfItemUsesFeature() error: ", ex);
      }
      return hasFeature; 
  }//private boolean wfItemUsesFeature (IWorkflowItem wfItem, String feature, WFSession wfSession, boolean requireTrue) {
     
    
    public void setBlockedRunDueToFailover (boolean blockedRunDueToFailover) {
        this.blockedRunDueToFailover = blockedRunDueToFailover;
    }
    
    public boolean isBlockedRunDueToFailover() {
        return this.blockedRunDueToFailover;
    }           
    
    /**
     * Clears every item first, then hands the list to each top-level item to mark its own
     * breakpoints.
     */
    @Override
    public void updateBreakPoints (ArrayList<BreakPoint> breakPoints) {
        clearBreakPoints();
        
		Iterator itr = (Iterator)getItemList().iterator();
        while (itr.hasNext()) {
            IWorkflowItem wfItem = (IWorkflowItem)itr.next();
            wfItem.updateBreakPoints(breakPoints);
        }
    }
    
    /**
     * Resets each top-level item's flag and lets that item clear its own children.
     */
    @Override
    public void clearBreakPoints () {
		Iterator itr = (Iterator)getItemList().iterator();
        while (itr.hasNext()) {
            IWorkflowItem wfItem = (IWorkflowItem)itr.next();
            wfItem.setBreakPoint(false);
            wfItem.clearBreakPoints();
        }
    }
    
   public boolean isForceLargeTranslateOption () {
      return this.forceLargeTranslateOption;
    }

    public void setForceLargeTranslateOption (boolean _forceLargeTranslateOption) {
        forceLargeTranslateOption = _forceLargeTranslateOption;
    }
}
