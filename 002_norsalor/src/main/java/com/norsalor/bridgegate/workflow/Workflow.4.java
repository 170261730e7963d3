package com.norsalor.bridgegate.workflow;

import com.google.common.base.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleKey;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.log.Log;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Workflow extends WorkflowItem implements BridgeGateRemoteEventConsumer {
	
	private HashMap errorHandlerMap = new HashMap(1);
	private HashMap outboundMap = new HashMap(1);
	private int maxWFItemConcurrentThreads = 5;
	private List<ScheduleKey> legacySchedules;
	private Service workflowServer;
	private String revisionId = "0";
	private int loggingLevel = 0;
	private Multimap<String, IWorkflowItem> wfItemMap = null;
	private Multimap<String, IWorkflowItem> wfItemTranslateMap = HashMultimap.create();
	
	@Override
	public StatusContainer getStatusContainer()  {		
		if(null == statusContainer){
			statusContainer = new StatusContainer(getWorkflowId(), name);
		}
		return statusContainer;
	}
	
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
		
		return wfSession.isCommunicationErrorsFound();		
	}
	
	/**
	 * Returns whether the first status container with processing errors holds a non-empty error
	 */
	public boolean hasProcessingErrors() {
		
		// Only the first container that reports processing errors is inspected; the result is true
		// only if that container holds at least one non-empty error string, and later containers
		// are not checked.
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
	 * Walks the tree depth first, adding each item's container before those of its children, so a
	 * parent container always precedes its nested ones; an ItemList contributes both its if branch
	 * and its else branch.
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
		
		// Returns an empty list when the item is not found or any step throws, since exceptions
		// are only logged at debug level.
		ArrayList<StatusContainer> retList = new ArrayList<StatusContainer>(1);
		
		try {
		
			IWorkflowItem wfItem = getWfItemById(wfItemId);
			if(wfItem != null)
			{
				List<WorkflowItem> wfItemList = getWorkFlowItemsSequential();
				if(wfItemList != null) {
					
					List<WorkflowItem> priorWfItemList = getPriorWfItems(wfItem, (ArrayList)wfItemList);
					
					if(wfItemList != null) {
						// Prior items are reversed so the most recently run item comes first in
						// the result.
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
	
	public HashMap getStatusContainerMap(ArrayList wfItems) {
		
		HashMap retMap = new HashMap();
		Iterator itr = wfItems.iterator();
		
		while(itr.hasNext()) {
			IWorkflowItem item = (IWorkflowItem)itr.next();
			retMap.put(item.getName(), item.getStatusContainer());
		}
				
		return retMap;
	}
	

	public void addTransactionLink(String rootTransId, String linkTransId, String linkWfId, String type )
	{
		// A root transaction id of "0" means no link is recorded; a null root id is still added.
		if(rootTransId !=null && rootTransId.equals("0"))
			return;
		
	    long tm = new Date().getTime();
		transactionLinks.add(new TransactionLink(rootTransId, linkTransId, linkWfId, type, tm));
		
	}
		
	/**
	 * Clears the complete flag on every item, including nested if, else and loop items, so a
	 * synchronous workflow can run again; the returned item is always null.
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
				resetFlagsForSyncWF(((ItemList)item).getItemList());
				resetFlagsForSyncWF(((ItemList)item).getElseItemList());
			}
		}
		
		return retItem;
	}

	protected ArrayList	transactionLinks =  new ArrayList(1);		
	private int maxConcurrentWorkflowThreads = 1;

	public String getRevisionId() {
		
		if (null == revisionId || revisionId.length() == 0) {
			revisionId = "0";
		}
		
		return revisionId;
	}
	
	public void setRevisionId(String rid) {
		
		// Null, empty or non-integer input all fall back to "0"; numeric input is normalised, so
		// "007" is stored as "7".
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
	 * Copies only identity and run settings plus items still in processing status; when none are
	 * processing the copy keeps its default item list.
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
	 * Builds a minimal copy for display that carries account and group names but no items; any
	 * failure is printed and the partly filled copy is still returned.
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

	@Override
    public Object clone() {
	   
		Workflow newWf = null;
		try {
			newWf = (Workflow) super.clone();
			HashMap newErrMap = new HashMap();

	        // Each outbound template is cloned so edits to the copy's error handlers and outbound
	        // map do not change the source workflow.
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
	        // Transaction links are per run, so the copy starts with an empty list instead of
	        // sharing the source list.
	        newWf.transactionLinks = new ArrayList();
	        if(workflowServer != null) {
	        	newWf.workflowServer = (Service)workflowServer.clone();
	        }
	        {
	        	if(legacySchedules != null) {
	        	   newWf.legacySchedules = new ArrayList(legacySchedules);
	        	}
	        }
	        
	        // The cloned workflow must rebuild its own flat and translate maps from its own items,
	        // otherwise lookups would return items of the source workflow.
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
		
    	Translate translate = null;
    		    
	    // Only top-level Translate items get their inbound id refreshed from the INBOUND_ID status
	    // variable before comparison; nested ones are matched on their stored inbound id.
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
		        
		        // The first match found, searching depth first in list order, wins.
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
	            
	            // Assumes nested items always return a non-null item list; the top-level caller
	            // checks for null, this method does not.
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
	
	public void setWorkflowPropertiesStatus() {
		 
		appendStatusMessage(LocalizedText.getLocalizedString("LBL_WORKFLOW_PROPERTIES"));
		appendStatusMessage("<BR>");
		
		// Each logging level maps to one label; values outside 0, 1, 2, 4, 5 and 6 add no logging
		// line.
		if(2 == getLoggingLevel()) {
			appendStatusMessage(LocalizedText.getLocalizedString("LBL_LOG_NO_WORKFLOW_DETAILS"));
	    } 
			
			if(4 == getLoggingLevel()) {
				appendStatusMessage(LocalizedText.getLocalizedString("LBL_LOG_WORKFLOW_DETAILS_ON_ERROR"));
			} 
					
				if(0 == getLoggingLevel())
				{
					appendStatusMessage(LocalizedText.getLocalizedString("LBL_LOG_ALL_WORKFLOW_DETAILS"));
				}
					
				if(1 == getLoggingLevel())
				{
					appendStatusMessage(LocalizedText.getLocalizedString("LBL_LOG_WORKFLOW_DETAILS_IFDATA"));
				}			
			
				if(5 == getLoggingLevel())
				{
					appendStatusMessage(LocalizedText.getLocalizedString("LBL_LOG_WORKFLOW_STATS_ALL_ON_ERROR"));
				}
				
				if(6 == getLoggingLevel()) {
					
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
	
	public boolean hasServiceGetData() {
				
		boolean retVal = false;
		retVal = hasServiceDataRecurse(retVal, itemList);
			
		return retVal;
	}

	/**
	 * Only GetData items are examined and only their nested and else lists are searched; children
	 * of other item types are not visited.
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
	
	public void incrementRevisionId() {
	
		String revId = getRevisionId();
		int revIdNum = 0;
		
		if(revId != null && !revId.isEmpty()) {
			
			// Non-numeric revision ids are treated as 0 before incrementing.
			if(TextUtil.isIntegralNumeric(revId)) {
				
				try{
					
					revIdNum =Integer.parseInt(revId);
				}catch(Exception e){
					
					revIdNum = 0;
				}
			}
		}
		
		// The revision always advances by one from its numeric value, so "0" becomes "1" and an
		// unparsable value restarts at "1".
		revIdNum++;
		setRevisionId(String.valueOf(revIdNum));
	}
	
	@SuppressWarnings("unchecked")
	public void setArchiveTransactionDataAllItems(boolean wfValue) {
		
		GetData getData = null;
		// Items are found by action name, so each list is cast to the type matching that action.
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
		
		// The flat map is cached on first call and never rebuilt here, so items added to or
		// removed from itemList afterwards are not reflected until wfItemMap is reset to null, as
		// clone() does for the copy.
		if(wfItemMap == null) {
			wfItemMap = buildWorkFlowItemsFlat(itemList);
		}
		
		return wfItemMap;
	}
	
	@SuppressWarnings("unchecked")
	private Multimap<String, IWorkflowItem> buildWorkFlowItemsFlat(ArrayList wfItems) {
		// A HashMultimap keeps every distinct item under the same id, but a second put of an equal
		// item under the same id is dropped, so duplicates collapse.
		Multimap<String, IWorkflowItem> retMap = HashMultimap.create();
		
		Iterator itr = wfItems.iterator();
		while(itr.hasNext()) {
			
			IWorkflowItem item = (IWorkflowItem)itr.next();
			
			// Every item is keyed by its own id before its children, so container items appear in
			// the map alongside their nested items.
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
	
	@SuppressWarnings("unchecked")
	private void addAllMultiMap(Multimap<String, IWorkflowItem> destMap, Multimap<String, IWorkflowItem> srcMap) {
		
		Collection<IWorkflowItem> itemsForKey = null;
		
		// Keys with no values are skipped, then all values for a key are merged into the
		// destination, keeping the multimap semantics of the target.
		for(String key : srcMap.keySet()) {
			
			itemsForKey = srcMap.get(key);
			if(itemsForKey == null) {
				continue;
			}
			
			destMap.putAll(key, itemsForKey);
		}
	}
}
