/*
 * GetData is a workflow item that pulls data from an inbound location. It builds an adapter from
 * its attribute map and field lists, then has a Transporter fill the session's inbound data
 * stream. It then turns the outcome into a status and the DATA_FOUND variable in its status
 * container. In FTP batch mode, execute repeats that pass while the adapter reports more data and
 * the session still holds a non-empty FTP_BATCH_FILELISTING, stopping early on the pause or
 * RTP-changed flags. Shared state is the adapter attribute map, the inbound and outbound field
 * lists, the dataFound flag and the session's misc maps. It also maps session variable names
 * between core and localized forms, writes its settings as template attributes, and builds a JSON
 * fragment describing the retrieved data for debugging.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.TransactionComInfo;
import com.norsalor.bridgegate.Transporter;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.connection.bgproxy.BGProxyConnection;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.FormatDescription;
import com.norsalor.util.FormatIdentification;
import com.norsalor.util.JSONUtils;
import com.norsalor.util.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * GetData workflow item - used to retrieve
 * data from inbound locations
 */
public class GetData extends WorkflowItem
{

	private static final long serialVersionUID = 1L;

	/** sync workflow name */
	private String syncWfName;
	
	/** sync outbound id */
	private String syncOutboundId;
	
	/** sync sendData id */
	private String syncSendDataId;
	
	/** Adapter attributes */
	protected HashMap adapterAttribMap = new HashMap(1);
	
	/** Send synchronous response */
	private boolean sendSynchronousResponse = false;
	
	/** Data found */
	private boolean dataFound = false;
	
	/** Inbound Field List */
	protected ArrayList inboundFieldList = new ArrayList(1);
	
	/** Outbound Field List */
	protected ArrayList outboundFieldList = new ArrayList(1);
	
	/** is BAM connection monitor enabled */
	private boolean isBAMConnectionMonitorEnabled = false;
	
	/**
	 * Constructor
	 */
	public GetData()
	{
		// Action and type are both GET_DATA, so the item is identified the same way by either
		// lookup.
		setAction("GET_DATA");
		setType("GET_DATA");
	}
	
	/* (non-Javadoc)
	 * @see workflow.WorkflowItem#performedAction()
	 */
	@Override
	public boolean performedAction()
	{
		// Reports whether the last run found data; the flag is set through setDataFound and not
		// reset here.
		return dataFound;
	}
	
	/* (non-Javadoc)
	 * @see workflow.WorkflowItem#getNameAndType()
	 */
	@Override
	public String getNameAndType()
	{
		// The display name is prefixed with the localized GET_DATA label, for example "Get Data:
		// Orders" for an item named Orders.
		return LocalizedText.getLocalizedString("GET_DATA") + ": " + getName();
	}
	
	/**
	 * get adapter
	 * @return adapter
	 */
	public IAdapter getAdapter()
	{
		// Passing null means only this item's own session can be given to the adapter; when that
		// is unset the adapter is built with no session.
		return getAdapter(null);
	}
	
	/**
	 * get adapter
	 * @param l_wfSession session used when this item has no session of its own
	 * @return adapter
	 */
	public IAdapter getAdapter(WFSession l_wfSession)
	{
		InboundTemplate inputTemplate = new InboundTemplate();
		inputTemplate.setAdapterAttributeMap(getAdapterAttribMap());
		// This item's own session takes precedence; the argument is used only when the item has no
		// session yet.
		IAdapter iadpt = inputTemplate.getAdapter((wfSession==null?l_wfSession:wfSession), getId(), getAccountName());
		// The adapter gets a back reference to this item and the same field list objects, so
		// changes to the lists are seen by the adapter.
		if (iadpt!=null)
		{
			iadpt.setWorkFlowItem(this);
			iadpt.setInboundFieldList(this.inboundFieldList);
			iadpt.setOutboundFieldList(this.outboundFieldList);
		}
		return iadpt;
	}
	
    private boolean isFTPBatch() {
    	boolean retVal = false;
    	// Only FTP adapters can run in batch mode; every other adapter type returns false without
    	// checking further.
    	if(("FTP").equals(getAdapter(wfSession).getAdapterType())) {
    			// BATCH_MODE defaults to "FALSE" when absent, so only an explicit value of "TRUE",
    			// in any case, turns batch mode on from the item's own attributes.
    			if("TRUE".equalsIgnoreCase((String)getAdapter(wfSession).getAdapterAttributeMap().getOrDefault("BATCH_MODE", "FALSE"))) {
    				retVal = true;
    			}
    			else if(getAdapter(wfSession).getAdapterAttributeMap().get("PREDEFINED") != null && wfSession.getAccount() != null) {
					// The session is set on the adapter before the predefined settings are loaded
					// for the account.
					getAdapter(wfSession).setSession(wfSession);
					HashMap pdc = ((AdapterBase)getAdapter(wfSession)).initPredefinedSettings(wfSession.getAccount().getAccountName(), (String)getAdapter(wfSession).getAdapterAttributeMap().get("PREDEFINED"), "IN");
					if("TRUE".equalsIgnoreCase((String)pdc.getOrDefault("BATCH_MODE", "FALSE"))) {
						retVal = true;
					}
				}
    	}
        return retVal;
    }
	
    /**
     * executes the Get Data item; in FTP batch mode it repeats
     * while the adapter reports more data
     * @param wfSession current session
     */
    @Override
    public WFSession execute(WFSession wfSession)
    {
    	// The batch decision is made once, before any pass, and the same flag is handed to every
    	// pass below.
    	boolean isFTPBatch =  isFTPBatch();
    	if(isFTPBatch) {
    		try {
    			try {
    				// FTP_BATCH_START marks only the first pass; the finally removes it even when
    				// that pass throws, so later passes never see it.
    				wfSession.getMiscHashMap().put("FTP_BATCH_START", "TRUE");
    				wfSession = execute(wfSession, isFTPBatch);
    			}
    			finally {
    				wfSession.getMiscHashMap().remove("FTP_BATCH_START");
    			}
    			// After the first pass the adapter says whether more batches remain; the loop
    			// below runs one pass per remaining batch.
    			boolean hasMoreData = getAdapter(wfSession).hasMoreData();
    			while (hasMoreData) {
    				
    				// The pause flag is checked before every extra pass; returning here still runs
    				// the outer finally, so the batch keys are cleared from the session.
    				if (BridgeGateController.getInstance().isPauseProcessing()) {
    					try {
    						hasMoreData = false;
    						Log.info(getClass(), "GetData FTPBatch - stopping due to PauseProcessing flag, "+" WorkflowKey="+((getWfSession()!=null)?getWfSession().getWfKey():""));
    						return wfSession;
    					} catch (Exception ex) {
    						Log.debug(getClass(), () -> " error handling PauseProcessing", ex);
    						return wfSession;
    					}
    				}
    				
    				// A session flagged for stop after an RTP change ends the batch the same way
    				// as a pause, returning the session reached so far.
    				if (wfSession!=null && wfSession.isStopForRTPChangedAction()) {
    					try {
    						hasMoreData = false;
    						Log.info(getClass(), "GetData FTPBatch - stopping due to StopForRTPChanged flag, "+" WorkflowKey="+((getWfSession()!=null)?getWfSession().getWfKey():""));
    						return wfSession;
    					} catch (Exception ex) {
    						Log.debug(getClass(), () -> " error handling StopForRTPChanged ", ex);
    						return wfSession;
    					}
    				}

    				// Another pass runs only when the session holds a non-empty
    				// FTP_BATCH_FILELISTING list; a missing session, missing list or empty list
    				// ends the loop.
    				if(wfSession != null) {
    					if (wfSession.getMiscObjectMap() != null && wfSession.getMiscObjectMap().get("FTP_BATCH_FILELISTING") != null) {
        					if(((List)wfSession.getMiscObjectMap().get("FTP_BATCH_FILELISTING")).size() > 0) {
        						try {
        							wfSession = execute(wfSession, isFTPBatch);
        						}
        						finally {
        							// hasMoreData is re-read from the adapter after each pass, so
        							// the adapter's answer, together with the file listing,
        							// controls how many passes run.
        							hasMoreData = getAdapter(wfSession).hasMoreData();
        						}
                			}
        					else {
        						hasMoreData = false;
        					}
        				}
        				else {
        					hasMoreData = false;
        				}
    				}
    				else {
    					hasMoreData = false;
    				}
    			}
    		} catch (Exception ex) {
    			// An exception from any pass ends the batch loop and is only logged at debug
    			// level; the session is returned as it stood when the error happened.
    			Log.debug(wfSession.getWfKey(),getClass(), () -> " FTP-BATCH_MODE 1 error: ", ex);
    		}
    		finally {
    			// INBOUNDSEQUENCE and FTP_BATCH_FILELISTING are removed on every exit from batch
    			// mode, including the pause and stop returns, so a later run starts without stale
    			// batch state.
    			wfSession.getMiscHashMap().remove("INBOUNDSEQUENCE");
    			wfSession.getMiscObjectMap().remove("FTP_BATCH_FILELISTING");
    		}
    	}
    	else {
    		// Outside batch mode a single pass does all the work.
    		wfSession = execute(wfSession, isFTPBatch);
    	}
    	return wfSession;
    }
	
	/**
	 * execute the Get Data wfItem
	 */
	public WFSession execute(WFSession wfSession, boolean isBatch)
	{
			try {
				// Executed and complete are set before gathering; complete is cleared only if
				// gathering throws, so a run that returns normally without data still counts as
				// complete.
				setExecuted(true);
				setComplete(true);
				setStatus(STATUS_PROCESSING);

				// Lets gather the data
				try
				{
					// The session encoding comes from the fallback chain in getEncoding, so the
					// inbound data is read with the item's, the transaction's or the controller's
					// default encoding.
					wfSession.setEncoding(getEncoding());
	
					//
					// Transaction
					// - transfer data into wfSession inbound data stream using the Inbound Adapter
					//
					wfSession.getTransaction();
					
					Transporter tp = new Transporter();
					// The batch flag is passed to the Transporter so each pass runs in the same
					// mode that execute chose.
					tp.isBatch = isBatch;
					tp.getData(wfSession, this);
				}
				catch(Exception be)
				{
					// A failure is logged, complete is cleared and the status field is set to
					// error directly; the checks below keep that error instead of replacing it
					// with a no-data status.
					Log.exception(wfSession.getWfKey(), getClass(), be);
					setComplete(false);
					status = STATUS_ERROR;
				}
	
				// Success needs both a completed gather and found data; DATA_FOUND then becomes
				// "TRUE", because the boolean true is turned into "true" and upper-cased.
				if (complete && dataFound())
				{
					getStatusContainer().getWfItemVariables().put("DATA_FOUND", (dataFound() + "").toUpperCase());
					setStatus(STATUS_SUCCESS);
				}
				else
				{
					getStatusContainer().getWfItemVariables().put("DATA_FOUND", "FALSE");
					// Without data, an existing error status is kept and any other status becomes
					// success-no-data.
					if (!STATUS_ERROR.equals(getStatus()))
						setStatus(STATUS_SUCCESS_NO_DATA);
					// Reprocessing an incomplete run with archiving off turns the no-data outcome
					// into an error.
					if(isReprocessingIncompleteWithArchiveOff(this))
						setStatus(STATUS_ERROR);
				}
	
				// if the status container has errors, set status=STATUS_ERROR
				if ((getStatusContainer().hasProcessingErrors() || getStatusContainer().getCommunicationError().size()>0) && !IWorkflowStatus.STATUS_CONCURRENCY_EXCEEDED.equals(getStatus()))
					setStatus(STATUS_ERROR);
				
			} finally {
				// Whether or not gathering succeeded, an AS2 adapter whose server is not local has
				// the file named in this item's FILENAME variable deleted on the remote side.
				if(null!=getAdapter(wfSession) && "AS2".equals(getAdapter(wfSession).getAdapterType()) && !BridgeGateController.getInstance().isAS2ServerLocal()) {
					String filename = String.valueOf(wfSession.getWfItemVar(getId(), "FILENAME"));
					if(filename!=null && !filename.isEmpty()) {
			            // The delete runs on its own single-thread executor, so execute returns
			            // without waiting for the remote call.
			            ExecutorService executor = Executors.newSingleThreadExecutor();
			            executor.submit(() -> {
			                try {
			                	BGProxyConnection.deleteRemoteFile(filename);
			                    executor.shutdown();
			                    executor.awaitTermination(5, TimeUnit.SECONDS);
			                } catch (InterruptedException e) {
			                	Log.debug(getClass(), ()-> " execute() call deleteRemoteFile "+e.getMessage(),e);
			                } finally {
			                	if (!executor.isTerminated()) {
			                		Log.debug(getClass(), ()-> " execute() call deleteRemoteFile executor is not terminated().");
			                    }
			                	// shutdownNow in the task's finally releases the executor's thread
			                	// once the delete attempt ends, whatever its outcome.
			                	executor.shutdownNow();
			                	Log.debug(getClass(), ()-> " execute() call deleteRemoteFile calling executor shutdownNow().");
			                }
			            });
			      	}
				}
			}
			return wfSession;
	}
	
	/**
	 * gets the number of files remaining
	 * @return the number of files remaining
	 */
	@Override
	public int getFilesRemaining()
	{
		// REMAINING_FILES is stored as a string; a missing value gives 0, "3" gives 3, and text
		// that will not parse is logged and also gives 0.
		String remainingFilesString = (String)getStatusContainer().getWfItemVariable("REMAINING_FILES");
		int filesRemaining = 0;
		if (remainingFilesString!=null)
			try
			{
				filesRemaining = Integer.valueOf(remainingFilesString).intValue();
			}
			catch(Exception e)
			{
				Log.exception(wfSession.getWorkflow().getWfKey(), getClass(),e);
			}
			
		return filesRemaining;
	}
	
	/**
	 * set attributes
	 */
	@Override
	public void setAttribs(HashMap attribMap) {			
		// Sync settings are stored as given; a missing key leaves the field null.
		syncWfName = (String)attribMap.get("SYNC_WF_NAME");
		syncOutboundId = (String)attribMap.get("SYNC_OUTBOUND_ID");
		syncSendDataId = (String)attribMap.get("SYNC_SEND_DATA_ID");
		// Boolean.parseBoolean makes only "true", in any case, enable these flags; a missing or
		// other value gives false.
		sendSynchronousResponse = Boolean.parseBoolean((String)attribMap.get("SYNCHRONOUS"));
		isBAMConnectionMonitorEnabled = Boolean.parseBoolean((String)attribMap.get("BAM_CONN_MON_ENABLED"));
		// The shared attributes are handled by the parent class after this item's own keys are
		// read.
		super.setAttribs(attribMap);
	}
	
	/**
	 * set encoding
	 * @param encoding
	 */
	public void setEncoding(String encoding)
	{
		// The encoding is stored in the adapter attribute map under ENCODING, so adapters built
		// from that map and getEncoding both see it.
		if (adapterAttribMap != null)
			adapterAttribMap.put("ENCODING", encoding);
	}

	/**
	 * get encoding
	 * @return the encoding
	 */
	public String getEncoding()
	{
		// Encoding is resolved in order: this item's ENCODING attribute, then the ENCODING adapter
		// attribute of the first transaction communication entry, then the controller default. An
		// empty string counts as unset at each step, so "" here with "UTF-16" on the first entry
		// gives "UTF-16".
		String encoding = null;
		
		if (adapterAttribMap != null) 
			encoding = (String)adapterAttribMap.get("ENCODING");
		// The transaction list is consulted only when the item's own attribute is null or empty
		// and the list exists.
		if ((encoding == null || encoding.equals("")) && (getTransComInfo() != null))
		{
			ArrayList tciList = getTransComInfo();
			if (tciList.size() > 0)
			{
				TransactionComInfo tci = (TransactionComInfo) getTransComInfo().get(0);
				Map<String,String> attribs = tci.getAdapterAttributes();
				if (attribs != null) encoding = attribs.get("ENCODING");
			}
		}
			
		// When neither source supplies a value, the controller's default encoding is used, so a
		// non-empty result is expected from this method.
		if (encoding== null || encoding.equals(""))
		{
			encoding = BridgeGateController.getDefaultEncoding();
		}
		return encoding;
	}
	
	/**
	 * get sync workflow name
	 * @return workflow name
	 */
	public String getSyncWfName()
	{
		return syncWfName;
	}
	
	/**
	 * set sync workflow name
	 * @param string workflow name
	 */
	public void setSyncWfName(String string)
	{
		syncWfName = string;
	}

	/**
	 * set data found
	 * @param tf
	 */
	public void setDataFound(boolean tf)
	{
		dataFound = tf;
	}
	
	/**
	 * determine if data was found
	 * @return boolean
	 */
	public boolean dataFound()
	{
		return dataFound;
	}

	/**
	 * get adapter attributes
	 * @return attributes
	 */
	public HashMap<String, Object> getAdapterAttribMap()
	{
		return adapterAttribMap;
	}
	
	/**
	 * set adapter attributes
	 * @param map
	 */
	public void setAdapterAttribMap(HashMap<String, Object> map)
	{
		// The map is replaced, not copied, so later changes by the caller show up in this item and
		// in adapters built from it.
		adapterAttribMap = map;
	}
	
	/**
	 * get sync outbound id
	 * @return the outbound id
	 */
	public String getSyncOutboundId()
	{
		return syncOutboundId;
	}
	
	/**
	 * set sync outbound id
	 * @param string the outbound id
	 */
	public void setSyncOutboundId(String string)
	{
		syncOutboundId = string;
	}
	
	/**
	 * get attributes used for template
	 * @return template attributes
	 */
	@Override
	public HashMap getTemplateAttribs()
	{
		// Booleans are written as "TRUE" or "FALSE" under the same keys setAttribs reads, so these
		// attributes can be fed back through setAttribs, as clone does.
		HashMap attribMap = new HashMap();
		attribMap.put("NAME", getName());
		attribMap.put("CONCURRENT", (isConcurrent() ? "TRUE":"FALSE"));
		attribMap.put("ARCHIVE_TRANSACTION_FILES", (archiveTransactionData() ? "TRUE":"FALSE"));
		attribMap.put("ENABLED", (isEnabled() ? "TRUE":"FALSE"));
		attribMap.put("ACTION", getAction());
		attribMap.put("ID", getId());
		attribMap.put("VLOC", getVisualLocation());
		attribMap.put("VLINK", getVisualLink());
		attribMap.put("INBOUND_ID", getInboundId());
		attribMap.put("INBOUND_NAME", getInboundName());
		attribMap.put("SYNC_WF_NAME", getSyncWfName());
		attribMap.put("SYNC_OUTBOUND_ID", getSyncOutboundId());
		attribMap.put("SYNC_SEND_DATA_ID", getSyncSendDataId());
		attribMap.put("SYNCHRONOUS", (isSendSynchronousResponse() ? "TRUE":"FALSE"));
		attribMap.put("LOG_WFITEM_DETAILS", (!isLogWfItemDetails() ? "FALSE":"TRUE"));
		attribMap.put("BAM_CONN_MON_ENABLED", ((this.isBAMConnectionMonitorEnabled)?"TRUE":"FALSE"));
		// RUN_ON_SERVER is stored in its core form as returned by getRunOnServerCore.
		attribMap.put("RUN_ON_SERVER",getRunOnServerCore(getRunOnServer()));
				
		return attribMap;
	}

	/**
	 * init workflow item variables
	 */
	@Override
	public void initWorkflowItemDefaultVars(StatusContainer sc)
	{
		// A null container is ignored, so callers may pass one that has not been created yet.
		if(sc == null) return;
		
		// Base defaults are written first; adapter defaults added below replace any of these with
		// the same key.
		sc.getWfItemVariables().put("DATA_FOUND", "FALSE");
		sc.getWfItemVariables().put("COMMUNICATION_ERROR", "FALSE");
		sc.getWfItemVariables().put("DATA_SIZE", "0");
		sc.getWfItemVariables().put("ELAPSED_TIME", "0");
		try {
			IAdapter tempAdapter = AdapterFactory.getAdapter(this.adapterAttribMap, wfSession, getId(), getAccountName());
			
			if (tempAdapter != null)
			{
				sc.getWfItemVariables().putAll(tempAdapter.getDefaultSessionVarValues());
				// NUM_OF_COMPRESSED_FILES is dropped after the adapter defaults are merged, so it
				// never starts among this item's default variables.
				if(sc.getWfItemVariables().containsKey("NUM_OF_COMPRESSED_FILES")) {
					sc.getWfItemVariables().remove("NUM_OF_COMPRESSED_FILES");
				}
			}

		}
		catch(Exception e) {
			// If building the adapter fails, the trace is printed and the base defaults already
			// written stay in place.
			e.printStackTrace();
		}
	}
	
	/**
	 * get session variable names
	 * @param idIn
	 * @return session variable names
	 */
	@Override
	public ArrayList getSessionVarNames(String idIn)
	{
		// Names are collected in order: the adapter's localized inbound variables, five localized
		// core names, then inbound and then outbound field map names. Duplicates are not removed.
		ArrayList retList = new ArrayList();
		IAdapter tempAdapter = AdapterFactory.getAdapter(this.adapterAttribMap, wfSession, getId(), getAccountName());
		
		if (tempAdapter != null)
			retList.addAll(tempAdapter.getInboundLocalizedSessionVars());

		retList.add(LocalizedText.getLocalizedString("DATA_FOUND"));
		retList.add(LocalizedText.getLocalizedString("COMMUNICATION_ERROR"));
		retList.add(LocalizedText.getLocalizedString("DATA_STRING"));
		retList.add(LocalizedText.getLocalizedString("DATA_TYPE"));
		retList.add(LocalizedText.getLocalizedString("ELAPSED_TIME"));

		ArrayList ifl = this.getInboundFieldList();
		for (int i = 0; i < ifl.size(); i++)
		{
			Field field = (Field)ifl.get(i);
			// Fields without a map name, null or empty, add nothing to the list.
			if (field!=null && field.getMapName()!=null && field.getMapName().length()>0)
				retList.add(field.getMapName());
		}
		ArrayList ofl = this.getOutboundFieldList();
		for (int i = 0; i < ofl.size(); i++)
		{
			Field field = (Field)ofl.get(i);
			if (field!=null && field.getMapName()!=null && field.getMapName().length()>0)
				retList.add(field.getMapName());
		}
		return retList;
	}

	/**
	 * clone
	 */
	@Override
	public Object clone()
	{
		// The copy is rebuilt from the template attributes, so only settings written by
		// getTemplateAttribs carry over; run state such as dataFound starts fresh.
		GetData newGetData = new GetData();
		// required template attributes
		newGetData.setAttribs((HashMap)getTemplateAttribs().clone());
		// custom attributes mapping fields to format attributes
		newGetData.setAdapterAttribMap((HashMap)getAdapterAttribMap().clone());
		// ArrayList.clone is shallow, so the copy gets new lists holding the same Field objects as
		// the original.
		newGetData.setInboundFieldList((ArrayList)getInboundFieldList().clone());
		newGetData.setOutboundFieldList((ArrayList)getOutboundFieldList().clone());
		// Conditions are cloned one by one, so the copy's condition list holds separate objects
		// from the original's.
		ArrayList newConds = new ArrayList();
		for (int i = 0; i < getConditionList().size(); i++)
		{
			Condition thisCond = (Condition)getConditionList().get(i);
			newConds.add(thisCond.clone());
		}
		newGetData.setConditionList(newConds);
		newGetData.setComments(this.getComments());
		
		return newGetData;
	}

	/**
	 * get core session variable name
	 * @param varName
	 * @return variable name
	 */
	public String getCoreSessionVarName(String varName)
	{
		// This undoes getLocalizedSessionVarName: the name is compared with the localized text of
		// six core names, for example the localized DATA_FOUND label maps back to "DATA_FOUND".
		String coreVal = varName;
		
		if (varName.equals(LocalizedText.getLocalizedString("DATA_FOUND")))
			coreVal = "DATA_FOUND";
		else if (varName.equals(LocalizedText.getLocalizedString("COMMUNICATION_ERROR")))
			coreVal = "COMMUNICATION_ERROR";
		else if (varName.equals(LocalizedText.getLocalizedString("ELAPSED_TIME")))
			coreVal = "ELAPSED_TIME";
		else if (varName.equals(LocalizedText.getLocalizedString("DATA_TYPE")))
			coreVal = "DATA_TYPE";
		else if (varName.equals(LocalizedText.getLocalizedString("DATA_STRING")))
			coreVal = "DATA_STRING";
		else if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")))
			coreVal = "DATA_SIZE";
		else
		{
			// Any other name is resolved by a new adapter built from the attribute map; without an
			// adapter the name is returned unchanged.
			IAdapter tempAdapter = AdapterFactory.getAdapter(this.adapterAttribMap, wfSession, getId(), getAccountName());
			if (tempAdapter != null && varName != null) {
				coreVal = tempAdapter.getInboundCoreSessionVar(varName);
			}
			
		}
		return coreVal;		
	}

	/**
	 * get localized session variable name
	 * @param varName
	 * @return localized variable name
	 */
	public String getLocalizedSessionVarName(String varName)
	{
		// Five core names get their localized text here; every other name, DATA_SIZE included,
		// goes to the adapter's mapping or comes back unchanged when no adapter can be built.
		String locVal = varName;
		
		if (varName.equals("DATA_FOUND"))
			locVal = LocalizedText.getLocalizedString("DATA_FOUND");
		else if (varName.equals("ELAPSED_TIME"))
			locVal = LocalizedText.getLocalizedString("ELAPSED_TIME");
		else if (varName.equals("COMMUNICATION_ERROR"))
			locVal = LocalizedText.getLocalizedString("COMMUNICATION_ERROR");
		else if (varName.equals("DATA_TYPE"))
			locVal = LocalizedText.getLocalizedString("DATA_TYPE");
		else if (varName.equals("DATA_STRING"))
			locVal = LocalizedText.getLocalizedString("DATA_STRING");
		else
		{
			IAdapter tempAdapter = AdapterFactory.getAdapter(this.adapterAttribMap, wfSession, getId(), getAccountName());
			if (tempAdapter != null)
				locVal = tempAdapter.getInboundLocalizedSessionVar(varName);
			else
				locVal = varName;
		}
		return locVal;		
	}
	
	/**
	 * determine if synchronous response enabled
	 * @return true
	 */
	public boolean isSendSynchronousResponse()
	{
		return sendSynchronousResponse;
	}

	/**
	 * set synchronous response true or false
	 * @param sendSynchronousResponse
	 */
	public void setSendSynchronousResponse(boolean sendSynchronousResponse)
	{
		this.sendSynchronousResponse = sendSynchronousResponse;
	}


	/**
	 * get sync outbound sendData id
	 * @return the sendData id
	 */
	public String getSyncSendDataId()
	{
		return syncSendDataId;
	}
	
	/**
	 * set sync outbound sendData id
	 * @param syncSendDataId the sendData id
	 */
	public void setSyncSendDataId(String syncSendDataId)
	{
		this.syncSendDataId = syncSendDataId;
	}
	
	/**
	 * get inbound field list
	 * @return field list
	 */
	public ArrayList getInboundFieldList() {
		return inboundFieldList;
	}

	/**
	 * set inbound field list
	 * @param fieldList
	 */
	public void setInboundFieldList(ArrayList fieldList) {
		this.inboundFieldList = fieldList;
	}

	/**
	 * get outbound field list
	 * @return field list
	 */
	public ArrayList getOutboundFieldList() {
		return outboundFieldList;
	}

	/**
	 * set outbound field list
	 * @param outboundFieldList
	 */
	public void setOutboundFieldList(ArrayList outboundFieldList) {
		this.outboundFieldList = outboundFieldList;
	}

	/**
	 * get image path (16x16)
	 * @return image path
	 */
	@Override
	public String getImagePath16()
	{
		return ImageUtil.imgInboundTemplate16;
	}
	
	/**
	 * get image path (24x16)
	 * @return image path
	 */
	@Override
	public String getImagePath24x16()
	{
		return ImageUtil.imgInboundTemplate24x16;
	}

	/**
	 * get image path (16x16) with description
	 * @return image path
	 */
	@Override
	public String getWithDescrImagePath16()
	{
		return ImageUtil.imgInboundTemplateWithDescr16;
	}

	/**
	 * get image path (32x32)
	 * @return image path
	 */
	@Override
	public String getImagePath32()
	{
		return ImageUtil.imgInboundTemplate32;
	}
	
	/* (non-Javadoc)
	 * @see workflow.WorkflowItem#executeRollback()
	 */
	@Override
	public boolean executeRollback() throws BridgeGateException {
		boolean retVal = false;
		// Rollback is skipped and false returned when reprocessing an incomplete run with
		// archiving off; otherwise it goes to the adapter the session registered under this item's
		// id.
		if(!isReprocessingIncompleteWithArchiveOff(this)) {
			IAdapter adapter = wfSession.getInboundAdapters().get(getId());
			retVal = adapter.rollback();
		}
		return retVal;
	}

	/* (non-Javadoc)
	 * @see workflow.WorkflowItem#executeCommit()
	 */
	@Override
	public boolean executeCommit() throws BridgeGateException {
		// Commit uses the same registered adapter lookup as rollback, but without the reprocessing
		// check.
		IAdapter adapter = wfSession.getInboundAdapters().get(getId());
		return adapter.commit();
	}
	
	/**
	 * returns status of BAM Network connection point monitor
	 * @return status of BAM Network connection point monitor
	 */
	public boolean isBAMConnectionMonitorEnabled() {
		return isBAMConnectionMonitorEnabled;
	}

	/**
	 * Set status of BAM Network connection point monitor
	 * @param isBAMConnectionMonitorEnabled Whether BAM Network connection point monitor is enabled
	 */
	public void setBAMConnectionMonitorEnabled(boolean isBAMConnectionMonitorEnabled) {
		this.isBAMConnectionMonitorEnabled = isBAMConnectionMonitorEnabled;
	}
	
	/**
	 * Determines if DELETE attribute is set to false
	 * @return true or false
	 */
	public boolean isLeaveFile() {
		// Files are left in place only when DELETE is "false", in any case; no adapter, or a
		// DELETE value that is missing or anything else, gives false.
		boolean isLeaveFile = false;
		if((getAdapter()!= null && getAdapter().getAdapterAttributeMap() != null)) {
			String deleteAttrib = (String)getAdapter().getAdapterAttributeMap().get("DELETE");
			// When the adapter's map has no DELETE value, a fresh adapter built from this item's
			// own attributes and session is checked instead.
			if(deleteAttrib == null || deleteAttrib.isEmpty()) {
				InboundTemplate inputTemplate = new InboundTemplate();
				inputTemplate.setAdapterAttributeMap(adapterAttribMap);
				IAdapter iadapter = inputTemplate.getAdapter(wfSession, getId(), getAccountName());
				deleteAttrib = (String)iadapter.getAdapterAttributeMap().get("DELETE");
			}
			isLeaveFile = "false".equalsIgnoreCase(deleteAttrib);
		}
		return isLeaveFile;
	}
	
	/**
	 * Get Data Debug Results as a JSON fragment
	 * @return JSON describing the retrieved data, or an empty string
	 */
	public String getGetDataDebugResultsLocationJSON() {
		// Returns an empty string when there is no session, no inbound stream map or no stream for
		// this item's id; otherwise returns a fragment starting with a comma, ready to join an
		// enclosing JSON object.
		StringBuilder json = new StringBuilder();
		String result_filename = "";
		String result_msg = "";
		String dataType = "";
		try {
			// Retrieved from session map
    		if (getWfSession() == null) return "";
			HashMap inMap = getWfSession().getInboundDataStreamMap();
			if (inMap == null) return "";
    		DataStream ds = (DataStream) inMap.get(getId());
    		if (ds == null && isSendSynchronousResponse() && (getWfSession() != null)) {
    			if (getWfSession().getInboundDataStreamMap() != null) {
    				ds = getWfSession().getInboundDataStreamMap().get(getId());
    			}
    		}
    		if (ds == null) return "";
    		
			wfSession.getTransaction();
			File file = null;
			// The stream's file, if any, supplies the result path shown in result_location.
			if (ds.getFile(true) != null) {
				file = ds.getFile(true);
			}
			if (file != null) {
				result_filename = file.getAbsolutePath();
			}

			// Encoding is read only from this item's own attribute map here, not through the
			// getEncoding fallback chain.
			String encoding = (String)getAdapterAttribMap().get("ENCODING");
			new StringBuffer();
			
			Workflow workflow = getWfSession().getWorkflow();
			// A data type set on the translate item tied to this inbound id takes precedence over
			// detection.
			Translate translate = workflow.getTranslateByInboundId(workflow, this.getId());
			if (translate != null) {
				Map hm = translate.getWorkflowItemMap();
				dataType = (String) hm.get("DATA_TYPE");
			}
			
			// Byte encoded data is not displayed
			if("ENCODING_BYTES".equalsIgnoreCase(encoding)) {
				dataType = "ENCODING_BYTES";
				result_msg = LocalizedText.getLocalizedString("MSG_DATA_IS_BYTES");
			}
			// Does the file exist?
			else if (file != null && file.exists()) {
				// Detection runs only for an existing file with no data type yet.
				if(dataType == null || dataType.trim().length() == 0) {
					try {
						// A cached check result on the stream avoids parsing again; without one,
						// the file is parsed with external entities and external DTD loading
						// turned off, and a parse failure just means the data is not XML.
						if(ds.getIsXmlFileCheckResult() == null) {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
							spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							SAXParser parser = spf.newSAXParser();
							parser.parse(file, new DefaultHandler());
							dataType = "XML";
						} else if ("TRUE".equals(ds.getIsXmlFileCheckResult())) {
							dataType = "XML";
						}
					} catch (SAXException ex) {
						Log.debug(getClass(), " createGetDataResults() SAXException thrown, Not a XML file: ", ex);
					} catch (Exception ex) {
						Log.debug(getClass(), " createGetDataResults() Exception thrown, not an XML file: ", ex);
					}
					if(dataType == null || dataType.length() == 0) {
						// Format identification sets the type from the file's content; a binary
						// format also gets the bytes message.
						FormatDescription fd = FormatIdentification.identify(file);
						if (fd != null) {
							dataType = fd.getShortName();
							if (fd.isBinary()) {
								result_msg = LocalizedText.getLocalizedString("MSG_DATA_IS_BYTES");
							}
						}
					}
				}
				// The XML result is cached on the stream for later calls, including when XML came
				// from the translate item rather than parsing.
				if ("XML".equals(dataType)) {
					ds.setIsXmlFileCheckResult("TRUE");
				} else {
					ds.setIsXmlFileCheckResult("FALSE");
				}
				
				// EXCEL data gets a not-displayable message, replacing any bytes message set
				// above.
				if("EXCEL".equals(dataType)) {
					result_msg = LocalizedText.getLocalizedString("MSG_XLS_NOT_DISPLAYABLE");
				}
			}
			HashMap adapterAttributeMap = getAdapterAttribMap();
			if(dataType == null || dataType.length() == 0) {
				// When nothing else gave a type, the DATATYPE adapter attribute is used, and it
				// may still be null.
				dataType = (String)adapterAttributeMap.get("DATATYPE");
			}
			if(file != null && file.exists()) {
				String fileNameMask = (String)adapterAttributeMap.get("FILENAMEMASK");
				String encryptionType = (String)adapterAttributeMap.get("ENCRYPTION_TYPE");
				// A mask ending in PGP or GPG, in any case, with no encryption type or "NONE",
				// adds the encrypted notice. For example, mask "*.pgp" with no ENCRYPTION_TYPE
				// appends it after any earlier message, separated by <br>.
				if(fileNameMask != null && (fileNameMask.toUpperCase().endsWith("PGP") || fileNameMask.toUpperCase().endsWith("GPG")) && (encryptionType == null || encryptionType.length() == 0 || "NONE".equals(encryptionType))) {
					if(result_msg.length() > 0) {
						result_msg += "<br>";
					}
					// Prompt user that data is encrypted
					result_msg += LocalizedText.getLocalizedString("MSG_DATA_IS_ENCRYPTED");					
				}
			}
			else {
				// Without an existing file, the message becomes the no-data notice and replaces
				// any earlier one; a DATABASE type gets the database-specific wording.
				result_msg = LocalizedText.getLocalizedString("MSG_NO_IN_DATA");
				if(dataType != null && dataType.equalsIgnoreCase("DATABASE")) {
					result_msg = LocalizedText.getLocalizedString("MSG_NO_DB_DATA");
				}
			}

			JSONUtils j = new JSONUtils();
			// The leading comma lets this fragment be appended directly after other members of an
			// enclosing JSON object.
			json.append(",\"result_data\" : [ {");
			json.append(j.jsonName("result_msg", result_msg, true));
			json.append(j.jsonName("data_type", dataType, true));
			json.append(j.jsonName("delimiter", (String)adapterAttributeMap.get("LINEDELIMITER"), false));
			// result_location appears only when a file path was found; backslashes become forward
			// slashes, so "C:\in\a.txt" shows as "C:/in/a.txt".
			if(result_filename.length() > 0) {
				// path separators normalized to forward slashes for display
				json.append("," + j.jsonName("result_location", TextUtil.replaceString(result_filename, "\\", "/") ) );
			}
			
			json.append("}]");
		}catch(Exception e) {
			// Any exception is printed, and whatever had been appended so far is still returned.
			e.printStackTrace();
		}
		return json.toString();
	}
	
	
	@Override
	public String toString() {
		// Lists this item's own fields only, not those held by the parent class.
		return "GetData [syncWfName=" + syncWfName + ", syncOutboundId=" + syncOutboundId + ", syncSendDataId="
				+ syncSendDataId + ", adapterAttribMap=" + adapterAttribMap + ", sendSynchronousResponse="
				+ sendSynchronousResponse + ", dataFound=" + dataFound + ", inboundFieldList=" + inboundFieldList
				+ ", outboundFieldList=" + outboundFieldList + ", isBAMConnectionMonitorEnabled="
				+ isBAMConnectionMonitorEnabled + "]";
	}	
}
