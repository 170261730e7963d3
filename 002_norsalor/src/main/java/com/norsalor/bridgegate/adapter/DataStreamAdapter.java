/*
 * Adapter that hands a workflow session's data stream into a workflow step and passes it on to
 * later steps or to a called workflow. Reading takes the session's call-workflow stream. A
 * file-backed stream is copied to its own archive file by processDataStream, and serialized bytes
 * are moved into an in-memory buffer; the size and type are then recorded as item variables.
 * Writing counts sends, puts the stream in the session's outbound map, and can build a
 * CallWorkflow through getWorkflowToCall. It then runs that workflow in a new WFSession on a
 * WorkflowThread, either directly or on a cached worker group. All methods work on the inherited
 * wfSession, wfItem and attributeMap.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowThread;
import com.norsalor.util.FileUtil;
import com.norsalor.util.FormatDescription;
import com.norsalor.util.FormatIdentification;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class DataStreamAdapter extends AdapterBase implements IAdapter {

    private static final long serialVersionUID = 1L;

    protected String reportDirName = null;
    protected String reportFileName = null;

    protected ResourceBundle configProps = null;
    protected String root = null;
    protected int successCount = 0;
    OutputStream oStream;

    /**
     * Constructor DataStreamAdapter
     */
    public DataStreamAdapter() {
        super();
        // Base directory is fixed at construction rather than read from configuration.
        root = "/opt/norsalor";
        return;
    }

    /**
     * Method getAdapterType
     *
     */
    @Override
    public String getAdapterType() {
        return "Data Stream";
    }

    /**
     * Method getInboundLocalizedSessionVars
     *
     */
    @Override
    public ArrayList getInboundLocalizedSessionVars() {
        // Inbound sessions expose one localized variable name, the data size.
        ArrayList list = new ArrayList(1);
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        return (list);
    }

    /**
     * Method getOutboundLocalizedSessionVars
     *
     */
    @Override
    public ArrayList getOutboundLocalizedSessionVars() {
        // Outbound sessions expose the localized data size and data stream names, in that order.
        ArrayList list = new ArrayList(2);
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        list.add(LocalizedText.getLocalizedString("DATA_STREAM"));
        return (list);
    }

    /**
     * Method getDefaultSessionVarValues
     *
     */
    @Override
    public HashMap getDefaultSessionVarValues() {
        HashMap map = new HashMap();
        return (map);
    }

    /**
     * Method getInboundCoreSessionVar
     *
     */
    @Override
    public String getInboundCoreSessionVar(String varName) {
        // Core and localized variable names are identical for this adapter, so all four mappings
        // return the name unchanged.
        return (varName);
    }

    /**
     * Method getOutboundCoreSessionVar
     *
     */
    @Override
    public String getOutboundCoreSessionVar(String varName) {
        return (varName);
    }

    /**
     * Method getInboundLocalizedSessionVar
     *
     */
    @Override
    public String getInboundLocalizedSessionVar(String varName) {
        return (varName);
    }

    /**
     * Method getOutboundLocalizedSessionVar
     *
     */
    @Override
    public String getOutboundLocalizedSessionVar(String varName) {
        return (varName);
    }

    /**
     * Method readDataFromAdapter
     *
     */
    @Override
    public DataStream readDataFromAdapter() throws Exception {
        // A null session stream is returned as null and no item variables are set.
        DataStream ds = wfSession.getCWFDataStream();

        if (ds != null) {
            if (ds.getFile() != null) {
                // A file-backed stream is replaced by a clone with its own copied file, so this
                // step cannot delete the parent's file.
                ds = processDataStream(ds);
            } else {
                if (ds.getDataForSerialization() != null) {
                    // Serialized bytes, as carried for distributed runs, are moved into a memory
                    // buffer and the serialized copy is cleared, leaving the bytes held in one
                    // place.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        baos.write(ds.getDataForSerialization());
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    ds.setMStream(baos);
                    ds.setDataForSerialization(null);
                }
            }
            // DATA_SIZE is stored as a decimal string, for example "2048".
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + ds.getDataStreamSize());
            try {
                // The declared type wins; otherwise the whole stream is read into a byte array and
                // sniffed, with "Text" as the fallback. A null declared type throws here, the
                // catch swallows it, and no DATA_TYPE is set.
                if (ds.getDataType().length() > 0) {
                    wfSession.addWfItemVar(wfItem.getId(), "DATA_TYPE", ds.getDataType());
                } else {
                    FormatDescription fd = FormatIdentification.identify(ds.getAsByteArray());
                    if (fd != null) {
                        wfSession.addWfItemVar(wfItem.getId(), "DATA_TYPE", fd.getShortName());
                    } else {
                        wfSession.addWfItemVar(wfItem.getId(), "DATA_TYPE", "Text");
                    }
                }
            } catch (Exception idEx) {
                // ignore any issues
            }
        }

        return (ds);
    }

    /**
     * Method writeDataToAdapter
     *
     */
    @Override
    public boolean writeDataToAdapter(DataStream ds) throws Exception {
        boolean dataSent = false;
        // A null stream counts as size 0, which also makes DATA_FOUND "FALSE" below.
        long dataSize = ds != null ? ds.getDataStreamSize() : 0;

        wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + dataSize);

        // DATA_STREAM_SENT counts calls per item. The first call stores 1, and a stored "3"
        // becomes 4. An unparsable stored value leaves cnt at 1 before the increment, so it
        // becomes 2.
        String cntS = (String) wfSession.getWfItemVar(wfItem.getId(), "DATA_STREAM_SENT");
        int cnt = 1;

        if (cntS != null) {
            try {
                cnt = Integer.valueOf(cntS);
            } catch (Exception ex) {
                // Lets just ignore it.
            }

            cnt++;
        }

        wfSession.addWfItemVar(wfItem.getId(), "DATA_STREAM_SENT", "" + cnt);
        wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", dataSize > 0 ? "TRUE" : "FALSE");
        // Progress message shows the running send count, for example "Sending Datastream: 4".
        wfSession.getWfItemById(wfItem.getId()).getStatusContainer().setRuntimeStatusMessage("Sending Datastream", "Sending Datastream: " + cnt);

        try {
            // A non-empty DATA_TYPE from the item's status container overrides the stream's own
            // type. With a null stream this throws, and the catch logs it and leaves dataSent
            // false.
            String dt = (String) wfItem.getStatusContainer().getWfItemVariable("DATA_TYPE");
            if (dt != null && dt.length() > 0) {
                ds.setDataType(dt);
            }

            // In distributed runs only streams no larger than the controller's in-memory maximum
            // are serialized to bytes and published. A larger stream is not published, and the
            // error branch below reports it. Outside distributed runs the stream, even a null one,
            // is always published.
            if ("TRUE".equals(getAdapterAttributeMap().get("CWF_RUN_DISTRIBUTED"))) {
                if (ds != null && ds.getDataStreamSize() <= BridgeGateController.getInstance().getInMemMaxSize()) {
                    ds.setDataForSerialization(ds.getAsByteArray());
                    getWorkFlowItem().getWfSession().getOutboundDataStreamMap().put(getWorkFlowItem().getId(), ds);
                    dataSent = true;
                }
            } else {
                getWorkFlowItem().getWfSession().getOutboundDataStreamMap().put(getWorkFlowItem().getId(), ds);
                dataSent = true;
            }
        } catch (Exception ex) {
            Log.error(this.getClass(), " writeDataToAdapter() ", ex);
        }

        // DATA_SENT is written both to the session's item variables and directly to this item's
        // status container.
        wfSession.addWfItemVar(wfItem.getId(), "DATA_SENT", dataSent ? "TRUE" : "FALSE");
        wfItem.getStatusContainer().getWfItemVariables().put("DATA_SENT", dataSent ? "TRUE" : "FALSE");

        try {
            // An oversized distributed stream appends an error with the size filled into the
            // localized text, and no call workflow is started.
            if ("TRUE".equals(getAdapterAttributeMap().get("CWF_RUN_DISTRIBUTED")) && 
            		ds != null && 
            		ds.getDataStreamSize() > BridgeGateController.getInstance().getInMemMaxSize()) {
                DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_SIZE_DATASTREAM_CW_DISTRIBUTED"));
                dt.setNextPlaceHolder("" + ds.getDataStreamSize());
                getWorkFlowItem().appendErrorMessage(dt.getText());
            } else if ("TRUE".equals(getAdapterAttributeMap().get("USE_CALL_WF_FOR_DATASTREAM"))) {
                // getWorkflowToCall runs before the killed check, so it still consumes an ID and
                // possibly a sequence number even when the call is then abandoned.
                CallWorkflow workflowToCall = getWorkflowToCall();
                if (workflowToCall != null) {
                	
                    // check if the call workflow for datastream is in the killed workflow hashmap
                	try {                		
	                	// The killed entry holds an account/group/workflow key. The same key is
	                	// rebuilt from the expanded CWF attributes, for example "acct/grp/wf", and
	                	// compared ignoring case.
	                	if (wfSession != null && wfSession.getMiscHashMap().get("DATASTREAM_CALLWORKFLOW_KILLED") != null) {
		                	String killedWFKey = wfSession.getMiscHashMap().get("DATASTREAM_CALLWORKFLOW_KILLED");
		                	
		                	// reconstruct the callworkflow key to compare with the killedWFkey
		                    String id =  (String) attributeMap.get("ID");
		                    String selectedWfGroupName = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("CWF_WF_GROUP"), "");
		                    String selectedWfName = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("CWF_WORKFLOW"), "");
		                    String selectedAccountName = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("CWF_ACCOUNT"), "");
		                    String workflowToCallWFKey = selectedAccountName + "/" + selectedWfGroupName + "/" + selectedWfName;
		
		                    // if the callworkflow key is in the killed workflow map we will kill
		                    if (killedWFKey != null && killedWFKey.equalsIgnoreCase(workflowToCallWFKey)) {	                    	
			                    // On a match, this item's cached worker group is closed and false
			                    // is returned, even if the stream was already placed in the
			                    // outbound map.
			                    if (wfSession.getCachedDataStreamWorker(getWorkFlowItem().getId()) != null) {
									WorkerGroup sessionDataStreamWorkerGroup = wfSession.getCachedDataStreamWorker(getWorkFlowItem().getId());
									try {
										if(sessionDataStreamWorkerGroup!= null) {
											sessionDataStreamWorkerGroup.close();
										}
									} catch( Exception e) {
										Log.debug(getWfKey(), getClass(), () -> "" + e.getMessage());
									}
			                    }
			                    // Returning here skips creating and running the call workflow.
			                    return false;
		                    }
	                	}
                	} catch (Exception ex) {
                		// Any failure during the killed check is logged at debug level, and the
                		// call proceeds as normal.
                		Log.debug(this.getClass(), () -> " checking killed CalledWorkflow - error:" + ex.getMessage());
                	}

                    // Only sends whose count is below the display limit add the call workflow as a
                    // visible child. With a limit of 10, sends 1 to 9 are listed. The parent ID
                    // below is set on every send.
                    if (cnt < BridgeGateController.maxDataStreamCallWorkflowsToDisplay) {
                        getWorkFlowItem().getItemList().add(workflowToCall);
                        workflowToCall.setParentItem(wfItem);
                    }

                    workflowToCall.setParentItemId(wfItem.getId());
                    boolean runDistributed = "TRUE".equals(getAdapterAttributeMap().get("CWF_RUN_DISTRIBUTED"));
                    workflowToCall.setDistributeOnCluster(runDistributed);

                    boolean ignoreCWFErrors = "TRUE".equals(getAdapterAttributeMap().get("CWF_IGNORE_ERRORS"));
                    workflowToCall.setIgnoreCWFErrors(ignoreCWFErrors);

                    workflowToCall.setParentWorkflowId(wfItem.getWorkflowId());

                    boolean runConcurrent = "TRUE".equals(getAdapterAttributeMap().get("CWF_RUN_CONCURRENT"));
                    String maxThreadsStr = (String) getAdapterAttributeMap().get("CWF_MAX_CONCURRENT_THREADS");
                    // A missing thread count means 0, which forces direct execution. A non-numeric
                    // value throws, and the outer catch logs it, so no workflow runs.
                    Integer maxThreads = Integer.parseInt((maxThreadsStr != null) ? maxThreadsStr : "0");

                    WorkflowThread wft = null;

                    try {
                        // The child session shares the parent's workflow, test flags, account,
                        // transaction and logger thread, and merges its concurrent values. It is
                        // marked as not real-time.
                        WFSession newWfSession = new WFSession();
                        newWfSession.setWorkflow(wfSession.getWorkflow());
                        newWfSession.setTestWorkflow(wfSession.isTestWorkflow());
                        newWfSession.setTestDBAccess(wfSession.isTestDBAccess());

                        if (wfSession.getTestingSession() != null) {
                            newWfSession.setTestingSession(wfSession.getTestingSession());
                        }

                        newWfSession.setAccount(wfSession.getAccount());

                        //merge concurrent wf session
                        newWfSession.mergeConcurrentWFSessionValues(wfSession);

                        newWfSession.isRealTimeWorkflow = false;
                        // add this datastream to the newWFSession
                        newWfSession.getOutboundDataStreamMap().put(wfItem.getId(), ds);

                        // put in status as not executed
                        newWfSession.putMiscHashMapValue(workflowToCall.getNameAndType(), IWorkflowStatus.STATUS_NOT_EXECUTED);

                        newWfSession.setTransaction(wfSession.getTransaction());
                        workflowToCall.setWfSession(newWfSession);

                        workflowToCall.setLogWfItemDetails(wfItem.isLogWfItemDetails());
                        workflowToCall.setArchiveTransactionData(wfItem.archiveTransactionData());
                        newWfSession.setLoggerThread(wfSession.getLoggerThread());

                        wft = new WorkflowThread(newWfSession);
                        wft.setWfItem(workflowToCall);
                    } catch (Exception ex) {
                        Log.error(this.getClass(), " writeDataToAdapter() error creatting CallWorkflow WorkflowThread.", ex);
                    }

                    // The testing session, when present, is told about the pre-execution point
                    // before the thread is run or queued.
                    if (wfSession.getTestingSession() != null) {
                        wfSession.getTestingSession().notify(getWorkFlowItem(), TestingEvent.PRE_EXECUTION, "PRE");
                    }

                    // Queuing needs three things: concurrency switched on, more than one thread
                    // allowed, and a worker group cached for this item. If any is missing, the
                    // thread is executed directly.
                    if ((runConcurrent) && (maxThreads > 1) && (wfSession.getCachedDataStreamWorker(getWorkFlowItem().getId()) != null)) {
                        WorkerGroup sessionDataStreamWorkerGroup = wfSession.getCachedDataStreamWorker(getWorkFlowItem().getId());
                        if (workflowToCall != null) {
                            sessionDataStreamWorkerGroup.addWork(wft);
                        }
                    } else {
                        wft.execute();
                    }
                } else {
                    // The error lists the raw, unexpanded attribute values for account, group and
                    // workflow.
                    getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("ERR_LOC_COMM_BY_NM") + " account=" + (String) getAdapterAttributeMap().get("CWF_ACCOUNT") + " workflow=" + (String) getAdapterAttributeMap().get("CWF_WF_GROUP") + " workflow=" + (String) getAdapterAttributeMap().get("CWF_WORKFLOW"));
                    Log.error(this.getClass(), " writeDataToAdapter() error getting CallWorkflow.");
                }
            }
        } catch (Exception ex) {
            Log.error(this.getClass(), " writeDataToAdapter() error writing data.", ex);
        }

        // The result reflects only whether the stream was published to the outbound map, not how
        // the called workflow ended.
        return (dataSent);

    }

    /**
     * Returns null when an expanded name is null or the workflow is not found. If an exception
     * occurs after creation, the object is returned with only the fields set so far.
     */
    public CallWorkflow getWorkflowToCall() {

        CallWorkflow selectedWorkflow = null;
        try {
            String id =  (String) attributeMap.get("ID");
            // Group, workflow and account attributes may hold session-variable placeholders, which
            // are expanded against this item's ID.
            String selectedWfGroupName = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("CWF_WF_GROUP"), "");
            String selectedWfName = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("CWF_WORKFLOW"), "");
            String selectedAccountName = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("CWF_ACCOUNT"), "");

            if (selectedAccountName != null && selectedWfGroupName != null && selectedWfName != null) {
                Workflow workflow = BridgeGateController.getInstance().getWorkflowByName(selectedAccountName, selectedWfGroupName, selectedWfName, true);
                if (workflow != null) {
                    selectedWorkflow = new CallWorkflow();

                    // A relation ID already fixed on the SendData item is reused. The casts throw
                    // for any other item type, and the outer catch turns that into a logged
                    // exception.
                    if ((this.getWorkFlowItem() != null) && (((SendData) getWorkFlowItem()).getSendEachRelationMaxWFItemID() != null)) {
                        selectedWorkflow.setId(((SendData) getWorkFlowItem()).getSendEachRelationMaxWFItemID());
                    } else {
                        // Locking the session's shared map keeps concurrent sends in one session
                        // from handing out the same item ID.
                        synchronized (wfSession.getSendEachRelationMaxWFItemID()) {
                            Integer maxWFItemID = 0;
                            try {
                                if (this.getWorkFlowItem() != null) {
                                    if (wfSession.getSendEachRelationMaxWFItemID().get(((SendData) this.getWorkFlowItem()).getOutboundId()) == null) {
                                        // Per outbound ID, the first send takes the workflow's
                                        // next free ID, and later sends take the stored value. The
                                        // next value is then stored for the following send. If
                                        // discovery gives 12, this call gets "12" and "13" is
                                        // stored, so the next call gets 13.
                                        maxWFItemID = Integer.valueOf(wfSession.getWorkflow().discoverNextWorkflowId());
                                    } else {
                                        maxWFItemID = Integer.valueOf(wfSession.getSendEachRelationMaxWFItemID().get(((SendData) this.getWorkFlowItem()).getOutboundId()));
                                    }

                                    // set the WorkflowItem ID
                                    selectedWorkflow.setId(maxWFItemID.toString());

                                    // keep the next expected wfItemID in the map for the next iteration of the SendEach
                                    wfSession.getSendEachRelationMaxWFItemID().put(((SendData)this.wfItem).getOutboundId(), String.valueOf(++maxWFItemID));
                                }
                            } catch (Exception ex) {
                                // If numbering fails, the call workflow keeps whatever ID it had
                                // and the map is not advanced.
                                ex.printStackTrace();
                            }

                        }
                    }

                    // Sequence 0 gives a plain name. Any other value takes the session's next
                    // call-workflow sequence, giving names such as "... (3) wfName". A non-numeric
                    // sequence throws, and the catch at the end handles it.
                    if (Long.parseLong(getSendEachRelationSeq()) == 0) {
                        selectedWorkflow.setName(LocalizedText.getLocalizedString("DATA_STREAM_CALL_WORKFLOW") + " " + selectedWfName);
                    } else {
                        long seq = wfSession.getCallWorkflowSequenceAndIncrement();
                        selectedWorkflow.setName(LocalizedText.getLocalizedString("DATA_STREAM_CALL_WORKFLOW") + "(" + seq + ") " + selectedWfName);
                    }

                    selectedWorkflow.setWfGroupName(selectedWfGroupName);
                    // The attributes mirror the fields just set. DISTRIBUTE_CALL is stored as a
                    // Boolean, while ENABLED is the string "TRUE".
                    HashMap attribMap = new HashMap();
                    attribMap.put("NAME", selectedWorkflow.getName());
                    attribMap.put("DISTRIBUTE_CALL", "TRUE".equals(getAdapterAttributeMap().get("CWF_RUN_DISTRIBUTED")) ? true : false);
                    attribMap.put("ENABLED", "TRUE");
                    attribMap.put("ID", selectedWorkflow.getId());
                    attribMap.put("WF_GROUP", selectedWfGroupName);
                    attribMap.put("WF_NAME", workflow.getName());
                    attribMap.put("WF_ID", workflow.getWorkflowId());
                    attribMap.put("WFKEY", workflow.getWfKey());

                    if (this.getWorkFlowItem() != null) {
                        // LOG_WFITEM_DETAILS is stored as the inverse of this item's own flag.
                        attribMap.put("LOG_WFITEM_DETAILS", getWorkFlowItem().isLogWfItemDetails() ? "FALSE" : "TRUE");
                    }

                    selectedWorkflow.setAttribs(attribMap);
                }
            }
        } catch (Exception e) {
            Log.exception(this.getWfKey(), this.getClass(), e);
        }

        return selectedWorkflow;
    }

    /**
     * Method closeDataCollector
     *
     */
    @Override
    public void closeDataCollector(boolean status) {
        // Nothing is collected, so closing does nothing.
        return;
    }

    /**
     * Method getInboundSpecificKeys
     *
     */
    @Override
    public ArrayList getInboundSpecificKeys() {
        ArrayList retVal = new ArrayList();
        retVal.add("DATA_SIZE");
        return (retVal);
    }

    /**
     * Method getOutboundSpecificKeys
     *
     */
    @Override
    public ArrayList getOutboundSpecificKeys() {
        ArrayList retVal = new ArrayList();
        retVal.add("DATA_STRING");
        retVal.add("DATA_STREAM");
        retVal.add("DATA_SIZE");
        retVal.add("DATA_SENT");
        return (retVal);
    }

    /**
     * Method commit
     *
     */
    @Override
    public boolean commit() {
        // Nothing is held for a transaction, so commit, rollback and finalize all report false.
        return false;
    }

    /**
     * Method rollback
     *
     */
    @Override
    public boolean rollback() {
        return false;
    }

    /**
     * Method finalizeAction
     *
     */
    @Override
    public boolean finalizeAction() {
        return (false);
    }

    @Override
    public List<AdapterArg> getInboundArgumentNames() {
        // This adapter takes no inbound or outbound arguments.
        return new ArrayList();
    }

    @Override
    public List<AdapterArg> getOutboundArgumentNames() {
        return new ArrayList();
    }

    @Override
    public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request) {
        // Form properties are returned unchanged, whatever the direction or request.
        return props;
    }

    /**
     * Only a file-backed stream is changed. If cloning fails, the original stream is returned
     * untouched.
     */
    private DataStream processDataStream(DataStream ds) {
        try {
            if (ds.getFile() != null) {
                ds = ds.clone();
                // The clone's temp file is archived only when this item archives transaction data.
                ds.setArchiveTempFile(wfItem.archiveTransactionData());

                try {
                    Log.debug(getClass(), () -> " DataStream is file based - create unique archive to avoid deleting parent datastream file.");

                    Transaction trans = wfSession.getTransaction();

                    // create the new path from the Transaction
                    String newLocation = FileUtil.makeFilePath(trans.getAccountName() + "/" + trans.getWorkflowGroupName()) + "/" + FileUtil.getArchiveDateString(wfSession.getArchiveDate());

                    String inboundSequence = wfSession.getMiscHashMap().get("INBOUNDSEQUENCE");
                    
                    // The name joins transaction ID, account, workflow name, item ID and inbound
                    // sequence, ending in ".INBOUND.DAT". A missing sequence appears as "null"
                    // through string concatenation.
                    String newFileName = trans.getTransactionId() + "." + trans.getAccountName() + "." + 
                    	wfSession.getWorkflowName() + "." + wfItemId + "." + inboundSequence + ".INBOUND.DAT";
                    
                    // append the final destination filename to the temp file name if configured
                    try {                    	
	                    // When the controller is configured for it, the stream's own non-empty
	                    // file name is inserted before the suffix. Errors here keep the plain
	                    // name.
	                    if (BridgeGateController.getInstance().isFinalNameInTempFileName()) {
	                    	ds.getFileName();
	                        if (ds!= null && ds.getFileName() != null && !ds.getFileName().isEmpty()) {
	                        	newFileName = trans.getTransactionId() + "." + trans.getAccountName() + "." + 
	                                    	wfSession.getWorkflowName() + "." + wfItemId + "." + inboundSequence + "." + ds.getFileName() + ".INBOUND.DAT";
	                        }	                    				             
	                    }	
                    } catch(Exception e) {
                        Log.debug(getClass(), " processDataStream() isFinalNameInTempFileName error:", e);
                    }

                    // The file is copied first, and only then does the clone's location and name
                    // point at the new file.
                    ds.copyFile(newLocation + "/" + newFileName, false, null);

                    // have to set the location and file name as this is a new datafile created from the parent/original file
                    ds.setFileLocation(newLocation);
                    ds.setFileName(newFileName);	
                    try {
						File file = new File(newLocation + "/" + newFileName);
						
						// For a UNC path starting with a double backslash, the parent directory is
						// listed before the file is set. A failure there is printed, and setFile
						// still runs.
						if (file.getAbsolutePath().startsWith("\\\\")) {
							try {
								if (file != null && file.getParentFile() != null) {
		    						file.getParentFile().list();
		    					}
							} catch (Exception e) {							
								e.printStackTrace();
							}
						}
						
						ds.setFile(file);
					} catch (Exception e) {
						e.printStackTrace();
					}

                } catch (Exception ex) {
                    // A failed copy is only logged, and the clone is still installed as the
                    // session stream below.
                    Log.debug(getClass(), () -> "processDataStream() error: ", ex);
                } finally {                	
                	// INBOUNDSEQUENCE is removed in every case, so each sequence value names only
                	// one copied file.
                	wfSession.getMiscHashMap().remove("INBOUNDSEQUENCE");
                }

                // set the session datastream to the new datastream
                wfSession.setCWFDataStream(ds);
            }
        } catch (Exception ex) {
            Log.debug(getClass(), () -> "processDataStream() error: ", ex);
        }

        // Callers get the clone when processing got past cloning, otherwise the original stream.
        return ds;
    }
}
