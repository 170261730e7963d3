/*
 * Defines a workflow step that performs one configured action when executed: rolling back or
 * committing a source item, closing cached connections, stopping all workflow processing, deleting
 * the file a GetData item produced, or overriding the transaction status. The action name stored
 * from the ACTION_TYPE attribute is mapped to an integer code by getActionTypeByName, and that
 * code drives the icon choice, the failure message and the dispatch inside execute. execute
 * resolves the source item from the session by ID, then by name, runs the matching handler, and
 * records the outcome as this item's status and as session messages. Static tables translate
 * between core status and action keys and their localized menu labels, and a static override flag
 * and status are shared by every instance.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Extends WorkflowItem, whose inherited state (wfSession, status, the executed flag, name and ID)
 * this class reads and writes directly in execute and performedAction.
 */
public class ActionItem extends WorkflowItem {
    
	private static final long serialVersionUID = 1L;
	/**
	 * Source item the action works on; set by setSourceWFItem or looked up in execute, and once
	 * set it is kept for later runs because the lookup only happens while it is null.
	 */
	private WorkflowItem wfItem             = null;
    /**
     * Reset to false at the start of execute and set to true after the try block finishes,
     * whatever the outcome.
     */
    private boolean      actionCompleted    = false;
    private String       actionName         = "";
    /**
     * ID and name of the source item; execute looks the item up by ID first, falls back to the
     * name, and then rejects an item whose name no longer equals sourceWFItemName.
     */
    private String       sourceWFItemName   = "";
    private String       sourceWFItemID     = "";
    /**
     * Core status the Set Transaction Status action applies; it must be one of the values from
     * getStatuses or the action reports an error.
     */
    private String		 newTxnStatus		= null;
    /**
     * Kept as text from the CLEAR_ALL_ERRORS attribute; TRUE in any letter case makes
     * handleSetTransactionStatus call clearAllErrors, and null counts as false.
     */
    private String		 clearAllErrors		= "FALSE";
    
    // ACTIONS
    public final static int ROLLBACK                   = 1;
    /**
     * Integer codes returned by getActionTypeByName; -1 stands for any name it does not recognise.
     */
    public final static int COMMIT                     = 2;
    public final static int CLOSE_ALL                  = 3;
    public final static int CLOSE_ONE                  = 4;
    public final static int STOP_ALL_WORKFLOW_PROCESSING     = 5;
    public final static int DELETE_FILE								 =6;
    public final static int SET_TRANSACTION_STATUS	 = 7;
    
    /**
     * Core status values accepted by handleSetTransactionStatus, filled on demand by getStatuses.
     */
    public static String[] txnStatuses = null;
    /**
     * Localized labels in the same order as initStatuses, so index i here labels the status at
     * index i there; the labels are resolved once, when the class is initialized.
     */
    public static String[] txnStatusesLocalized = {
													LocalizedText.getLocalizedString("WF_ERROR"),
													LocalizedText.getLocalizedString("WF_ERROR_INPROGRESS"),
													LocalizedText.getLocalizedString("WF_RESOLVED"),
													LocalizedText.getLocalizedString("WF_SUCCESS"),
													LocalizedText.getLocalizedString("WF_SUCCESS_NO_DATA"),
													LocalizedText.getLocalizedString("WF_TRANSLATION_ERROR"),
													LocalizedText.getLocalizedString("WF_VALIDATION_ERROR")
													};
    
    /**
     * Static, so a status override set through one ActionItem is seen by every instance until
     * another call changes it.
     */
    private static boolean overrideWorkflowStatus      = false;
    private static String  workflowStatusForOverride   = null;
    
    // Action types for the menus, mapped between the core names and the localized names.
    private static HashMap localizedToActionType  = null;
    /**
     * Both maps are filled inside getLocalizedActionTypes during class initialization; they must
     * stay declared above localizedActionTypeList, because static initializers run in text order
     * and a null initializer placed after that call would wipe the filled maps.
     */
    private static HashMap actionTypesToLocalized = null;
    /**
     * Runs getLocalizedActionTypes while the list is still null, which builds the two maps and the
     * menu list in one pass.
     */
    private static String[] localizedActionTypeList = getLocalizedActionTypes();

    /**
     * Fixes both the action and the type to ACTION; getTemplateAttribs later writes the action
     * back under the ACTION key.
     */
    public ActionItem() {

        setAction("ACTION");
        setType("ACTION");
    }
    
    /**
     * Picks the 16-pixel icon: only STOP_ALL_WORKFLOW_PROCESSING gets the stop image, and every
     * other code, including -1 for an unknown name, gets the generic action image. The three
     * sibling icon methods apply the same rule at their sizes.
     */
    @Override
	public String getImagePath16() {
        String imageStr = ImageUtil.imgAction16;
        switch (getActionTypeByName(actionName)) {
        	case ROLLBACK:
        			imageStr = ImageUtil.imgAction16;
        			break;
        	case COMMIT:
        			imageStr = ImageUtil.imgAction16;
        			break;
			case CLOSE_ALL:
					imageStr = ImageUtil.imgAction16;
					break;
        	case CLOSE_ONE:
			        imageStr = ImageUtil.imgAction16;
			        break;
        	case STOP_ALL_WORKFLOW_PROCESSING:
        			imageStr = ImageUtil.imgStop16;
        			break;
        	case DELETE_FILE:
					imageStr = ImageUtil.imgAction16;
					break;	
        	case SET_TRANSACTION_STATUS:
        			imageStr = ImageUtil.imgAction16;
        			break;
        	default:
        			imageStr = ImageUtil.imgAction16;
		}

        return imageStr;
    }

    /**
     * Same rule at 24x16: stop image for STOP_ALL_WORKFLOW_PROCESSING, generic action image
     * otherwise.
     */
    @Override
	public String getImagePath24x16() {
        String imageStr = ImageUtil.imgAction24x16;
        switch (getActionTypeByName(actionName)) {
    	case ROLLBACK:
    			imageStr = ImageUtil.imgAction24x16;
    			break;
    	case COMMIT:
    			imageStr = ImageUtil.imgAction24x16;
    			break;
		case CLOSE_ALL:
				imageStr = ImageUtil.imgAction24x16;
				break;
    	case CLOSE_ONE:
		        imageStr = ImageUtil.imgAction24x16;
		        break;
    	case STOP_ALL_WORKFLOW_PROCESSING:
    			imageStr = ImageUtil.imgStop24x16;
    			break;
    	case DELETE_FILE:
				imageStr = ImageUtil.imgAction24x16;
				break;	
    	case SET_TRANSACTION_STATUS:
    			imageStr = ImageUtil.imgAction24x16;
    			break;	
    	default:
    			imageStr = ImageUtil.imgAction24x16;
		}

        return imageStr;
    }
    
    /**
     * Same rule for the icon variant with a description marker.
     */
    @Override
	public String getWithDescrImagePath16() {
    	String imageStr = ImageUtil.imgActionWithDescr16;
        switch (getActionTypeByName(actionName)) {
    	case ROLLBACK:
    			imageStr = ImageUtil.imgActionWithDescr16;
    			break;
    	case COMMIT:
    			imageStr = ImageUtil.imgActionWithDescr16;
    			break;
		case CLOSE_ALL:
				imageStr = ImageUtil.imgActionWithDescr16;
				break;
    	case CLOSE_ONE:
		        imageStr = ImageUtil.imgActionWithDescr16;
		        break;
    	case STOP_ALL_WORKFLOW_PROCESSING:
    			imageStr = ImageUtil.imgStopWithDescr16;
    			break;
    	case DELETE_FILE:
				imageStr = ImageUtil.imgActionWithDescr16;
				break;	
    	case SET_TRANSACTION_STATUS:
    			imageStr = ImageUtil.imgActionWithDescr16;
    			break;
    	default:
    			imageStr = ImageUtil.imgActionWithDescr16;
		}

        return imageStr;
    }

    /**
     * Same rule at 32 pixels.
     */
    @Override
	public String getImagePath32() {
        String imageStr = ImageUtil.imgAction32;
        switch (getActionTypeByName(actionName)) {
    	case ROLLBACK:
    			imageStr = ImageUtil.imgAction32;
    			break;
    	case COMMIT:
    			imageStr = ImageUtil.imgAction32;
    			break;
		case CLOSE_ALL:
				imageStr = ImageUtil.imgAction32;
				break;
    	case CLOSE_ONE:
		        imageStr = ImageUtil.imgAction32;
		        break;
    	case STOP_ALL_WORKFLOW_PROCESSING:
    			imageStr = ImageUtil.imgStop32;
    			break;
    	case DELETE_FILE:
				imageStr = ImageUtil.imgAction32;
				break;	
    	case SET_TRANSACTION_STATUS:
    			imageStr = ImageUtil.imgAction32;
    			break;	
    	default:
    			imageStr = ImageUtil.imgAction32;
		}

        return imageStr;
    }

    /**
     * Runs the action against the given session and returns that same session. Status moves from
     * STATUS_PROCESSING to STATUS_SUCCESS_NO_DATA when the source item did not run or produced no
     * data, to STATUS_SUCCESS for actions without a source item, to STATUS_COMPLETE for
     * source-item actions, or to STATUS_ERROR when any step throws.
     */
    @Override
	public WFSession execute(WFSession newWfSession) {

    	// Stored on the item because the handlers and clearAllErrors read wfSession rather than
    	// taking it as a parameter, so they only work after this assignment.
    	wfSession = newWfSession;
    	setExecuted(true);
        actionCompleted = false;
        setStatus(STATUS_PROCESSING);
        boolean isErr = false;
        EncodeableMessage encMsg = null;
        
        // The failure message is picked before the try so the catch block can report it; ROLLBACK
        // and COMMIT use the MQ-specific key, and an unrecognised name uses ACTION_ITEM_UNDEFINED.
        switch (getActionTypeByName(actionName)) {
			case ROLLBACK:
			case COMMIT:
				encMsg = new EncodeableMessage("MQ_ACTION_ITEM_UNSUCCESSFUL");
				break;
        	case CLOSE_ALL:
        	case CLOSE_ONE:
        	case STOP_ALL_WORKFLOW_PROCESSING:
        	case DELETE_FILE:
        		encMsg = new EncodeableMessage("ACTION_ITEM_UNSUCCESSFUL");
        		break;
        	case SET_TRANSACTION_STATUS:
        		encMsg = new EncodeableMessage("ACTION_ITEM_SET_TXN_STATUS_UNSUCCESSFUL");
        		break;
        	default:
        		encMsg = new EncodeableMessage("ACTION_ITEM_UNDEFINED");
		}
        
        try {

        	WorkflowItem wfTmpItem = null;
        	// Only source-item actions resolve wfItem; isWFItemActionType treats every name as one
        	// except the three session-wide actions, so an unknown name also takes this path.
        	if (isWFItemActionType(actionName)) {
        		
        		if (wfItem == null) {
        			// The ID is checked again on the result, and any miss falls back to a lookup
        			// by configured name, so an item whose ID differs from the stored one can
        			// still be found by name.
        			wfTmpItem = (WorkflowItem) wfSession.getWfItemById(getSourceWFItemID());
        			if (wfTmpItem != null && wfTmpItem.getId().equals(getSourceWFItemID())) {
        				wfItem = wfTmpItem;
        			}
        			else {
        				wfItem = (WorkflowItem) wfSession.getWfItemByName(getSourceWfItemName());
        			}
        		}
        		
        		if (wfItem != null) {
        			// The action's own name becomes the message argument, so the failure text
        			// names this action.
        			encMsg.addArgument(getName());
        		}
        		
                // Throwing here skips every handler; the catch sets STATUS_ERROR and posts encMsg
                // with this action's name.
                if ((wfItem != null) &&
                    (!wfItem.getName().equals(getSourceWfItemName()))
                    ) {
                    // The source item no longer carries the configured source name.
                    throw new Exception(LocalizedText.encodeMessage(encMsg));
                }    
        	}
            /*
            ** If the workflow is a re-process and the workflow archive store was turned off,
            ** there may not be enough data to re-process the source item. Unless the source
            ** item is guaranteed delivery or queued, it is marked as an error.
            */
            if (isReprocessingIncompleteWithArchiveOff(wfItem)
            		&& !wfItem.isGuarantyDelivery()
            		&& !IWorkflowStatus.STATUS_QUEUED.equals(wfItem.getStatus())
            		&& !isReprocessingQueued()) {
            	// The source item is marked as errored and given the archive error key, while this
            	// action's own status stays STATUS_PROCESSING and setComplete is not called.
            	wfItem.setStatus(STATUS_ERROR);
            	wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_INCOMPLETE_WF_MGR_ARCHIVE_NO_DATA"));
            }
            else if (isWFItemActionType(actionName) && ((!wfItem.executed) || (IWorkflowStatus.STATUS_SUCCESS_NO_DATA.equals(wfItem.getStatus())))) {	// Check if item was in a branch that was not executed, in which case we don't need to do anything for it
            	
            	// The action copies the no-data outcome instead of running a handler; a source
            	// item that ran with data continues to the switch below.
            	setComplete(true);
            	setStatus(IWorkflowStatus.STATUS_SUCCESS_NO_DATA);
            }
            else {
            	 // Each handler returns true on error. CLOSE_ONE has no case here, so it, like an
            	 // unrecognised code, falls to default and is treated as an error.
            	 switch (getActionTypeByName(actionName)) {
                 	case ROLLBACK:
                 				isErr = wfItem.executeRollback();
                 			    break;
                 	case COMMIT:
                 			    isErr = wfItem.executeCommit();
                 			    break;
                 	case CLOSE_ALL:
                 				isErr = wfSession.closeAllCachedConnections();     
                 			    break;
                 	case STOP_ALL_WORKFLOW_PROCESSING:
                 				isErr = handleStopAllWorkflowProcessing();     
                 			    break;
                 	case DELETE_FILE:
                 				isErr = handleExecuteDeleteFile();     
                 			    break;
                 	case SET_TRANSACTION_STATUS:
                 				isErr = handleSetTransactionStatus();     
                 			    // Added after the handler so the failure message for this type
                 			    // names the action.
                 			    encMsg.addArgument(getName());
                 			    break;
             		default:
             				isErr = true;
            	 }
            		
            	// Marked complete before the error check, so a failing handler still leaves the
            	// item complete while its status becomes STATUS_ERROR.
            	setComplete(true);
                
                if (isErr) {
                	throw new Exception(LocalizedText.encodeMessage(encMsg)); // If there is an error, break out of if
                }
                
                if (!isWFItemActionType(actionName) && !isErr) { // An action that is not a WFItem action has no source status to consult, so mark it as success
                	 setStatus(IWorkflowStatus.STATUS_SUCCESS);
                }
                else {
                	// Source-item actions end as STATUS_COMPLETE; performedAction counts them only
                	// when the source item is STATUS_SUCCESS.
                	setStatus(STATUS_COMPLETE);
                }
            }
        } 
        catch (Exception e) {
            // Catches both the deliberate throws above and any runtime failure, posting the
            // pre-chosen message under this item's ID.
            setStatus(STATUS_ERROR);
            wfSession.appendStatusMessage(LocalizedText.encodeMessage(encMsg), getId());
        } finally {
            // Runs on success and failure alike, so later items can always read this action's
            // ACTION_TYPE variable.
            wfSession.addWfItemVar(getId(),"ACTION_TYPE", getActionName());
        }

        actionCompleted = true;

        return wfSession;

    }
    
    /**
     * Deletes the file named by the source GetData item's final file name and returns true on any
     * error. Each failure path stores a reason in errMsg, and the finally block posts it to the
     * session as a DELETE_FILE_ACTION_ERROR message; a success posts DELETE_FILE_ACTION_EXECUTED
     * with the absolute path instead.
     */
    private boolean handleExecuteDeleteFile() {
    	// Boolean will be set to true if error occurs, false if all proceeded successfully.
    	boolean hasError          = false;
       	String errMsg             = "Unable to delete file, no additional details available.";   		

       	try {
    		boolean deleted           = false;     // Indicates whether delete command was successful.
       	
       		if (wfItem instanceof GetData && ((GetData)wfItem).getAdapter() != null) {
      			
	            String filePath = ((GetData) wfItem).getFinalFileName();
	   			if (filePath != null) {
		        	
	                // Delete the file
	         		File f = new File(FileUtil.makePathConsistant(filePath));
	         	
			    	if (f != null) {
			    		// Deletion is tried only for an existing regular file; a missing path or a
			    		// directory keeps deleted false and leaves a reason in errMsg for the
			    		// error branch below.
			    		if (f.exists() && f.isFile()) {
				    		try {
				    			deleted = f.delete();
				    		}
				    		catch (Exception e) {
				    			hasError   = true;
				    			Log.debug(this.getClass(),()-> "handleExecuteDeleteFile() error: ",e);
		    		            errMsg = "Unable to delete file=" + f.getAbsolutePath() + " error="+e.getMessage();
				    		}
			    		}
			    		else if (!f.exists()) {
			    			errMsg = "Unable to delete file, file appears to no longer exist, selected wfItem=" + wfItem.getId() + "  file=" + f.getAbsolutePath();
			    		}
			    		else if (!f.isFile()) {
			    			errMsg = "Unable to delete file, it does not appear to be a file object. Selected wfItem=" + wfItem.getId() + "  file=" + f.getAbsolutePath();
			    		}
			    		
			    		try {
			    			if(deleted){
			    				
			    				DynamicText dt  = new DynamicText(LocalizedText.getLocalizedString("DELETE_FILE_ACTION_EXECUTED"));
	            				dt.setNextPlaceHolder(f.getAbsolutePath());
	        		            wfSession.appendStatusMessage(dt.getText(), getId());
	        		            
			    			}
			    			else {
			    				// Reached when the file was missing, was not a regular file, or
			    				// delete returned false or threw; errMsg keeps whichever reason
			    				// was last set, starting from the default text at the top.
			    				hasError = true;
		            			if (errMsg==null || errMsg.isEmpty()) {
		            				errMsg = "Unable to delete file. Delete command returned false for success, no exception thrown. Selected wfItem=" + wfItem.getId() + "  file=" + f.getAbsolutePath();
		            			}
			    			}
			    		
	        		    } 
	        		    catch (Exception e) {
	        		    	hasError = true;
	        		    	Log.debug(this.getClass(),()-> "handleExecuteDeleteFile() error: ",e);
	        		    }
			    	}
	            }
	            else {
	            	// A GetData item with an adapter but no final file name counts as an error.
	            	hasError = true;
	            	errMsg = "Unable to determine file to delete, selected wfItem=" + wfItem.getId() + "  GetData FinalFileName=" + filePath;
	            } 
        	}
        	else if (!(wfItem instanceof GetData)) {
        		hasError = true;
        		errMsg = "Selected wfItem does not appear to be instance of GetData.";
        	}
        	else if (((GetData)wfItem).getAdapter() == null) {
        		hasError = true;
        		errMsg = "Unable to get Adapter for selected wfItem, unable to determine file to delete.";
        	}
        	else {
   				hasError = true;
   				errMsg = "Unable to determine file to delete, selected wfItem=" + wfItem.getId();
        	}
       	}
       	catch (Exception ex) {
       		// An unexpected exception only has its stack trace printed, so errMsg keeps its last
       		// value when the finally block reports it.
       		hasError = true;
       		ex.printStackTrace();
       	}
       	finally {
       		if(hasError) {
       			DynamicText dt  = new DynamicText(LocalizedText.getLocalizedString("DELETE_FILE_ACTION_ERROR"));
       			dt.setNextPlaceHolder(errMsg);
       			wfSession.appendErrorMessage(dt.getText(), getId());
       		}
       	}
       	return hasError;
	}
    
    /**
     * Applies newTxnStatus as the shared workflow status override when it is one of the core
     * statuses, and returns true when it is not. An exception inside is only logged, and the
     * method then returns false. Whatever happens, clearAllErrors runs when the CLEAR_ALL_ERRORS
     * setting is TRUE.
     */
    private boolean handleSetTransactionStatus() {
    	boolean retval = false;
    	try {    		
			if (Arrays.asList(getStatuses()).contains(getNewTxnStatus())) {
				
				// Both values are static, so the override holds for every ActionItem, not just
				// this one.
				setOverrideWorkflowStatus(true);
				setWorkflowStatusForOverride(getNewTxnStatus());
				
				DynamicText dt  = new DynamicText(LocalizedText.getLocalizedString("WF_SET_TXN_STATUS_ACTION_EXECUTED"));
				// The message gets two placeholders in order: the localized status label, then
				// this action's name; for example STATUS_ERROR is shown as the WF_ERROR label.
				dt.setNextPlaceHolder(getLocalizedFromStatus(getWorkflowStatusForOverride()));
            	dt.setNextPlaceHolder(getName());
	        	wfSession.appendStatusMessage(dt.getText(), getId());
			}
			else {
				retval = true;
				
				DynamicText dt  = new DynamicText(LocalizedText.getLocalizedString("WF_SET_TXN_STATUS_ACTION_ERROR"));
				String errMsg = "";
            	// The reason is chosen by checking null first, then empty, then membership, so a
            	// null status gets the null text rather than the not-valid text.
            	if(getNewTxnStatus()==null){
            		errMsg = "ActionItem not configured properly, Status to Set is Null";
            	}
            	else if(getNewTxnStatus().isEmpty()){
            		errMsg = "ActionItem not configured properly, Status to Set is empty";
            	}
            	else if(!Arrays.asList(getStatuses()).contains(getNewTxnStatus())){
            		errMsg = "ActionItem not configured properly, Status to Set=" + getNewTxnStatus() + " is not valid status.";
            	}
            	dt.setNextPlaceHolder(errMsg);
	        		
            	wfSession.appendStatusMessage(dt.getText(), getId());
			}
		} 
    	catch (Exception e) {
			Log.debug(this.getClass(), "handleSetTransactionStatus() error: ", e);
		} 
    	finally {
    		if("TRUE".equalsIgnoreCase(clearAllErrors)){
    			clearAllErrors();
    		}
    	}
    	return retval;
	}

	/**
	 * Posts the executed message with an empty placeholder before asking the session to stop, and
	 * returns the session's result as the error flag; a failure while posting is only logged and
	 * does not prevent the stop call.
	 */
	private boolean handleStopAllWorkflowProcessing() {
    	try {    	    
        	DynamicText dt  = new DynamicText(LocalizedText.getLocalizedString("WF_STOP_ALL_WORKFLOW_PROCESSING_ACTION_EXECUTED"));
        	dt.setNextPlaceHolder("");
        	wfSession.appendStatusMessage(dt.getText(), getId());
		} 
    	catch (Exception e) {
			Log.debug(this.getClass(), "handleStopAllWorkflowProcessing() error: ", e);
		}
    	return wfSession.stopAllWorkflowProcessing();
	}

	@Override
	public String getNameAndType() {

        // Builds the localized ACTION label, a colon and this item's name.
        return LocalizedText.getLocalizedString("ACTION")+": " + getName();
    }

    /**
     * Ignores idIn and always offers the single localized ACTION_TYPE name, which execute fills in
     * through addWfItemVar.
     */
    @Override
	public ArrayList getSessionVarNames(String idIn) {

    	ArrayList retList = new ArrayList();
		retList.add(LocalizedText.getLocalizedString("ACTION_TYPE"));

		return retList;

	}
   
	/**
	 * Maps the localized ACTION_TYPE label back to the core key; any other name is returned
	 * unchanged. getLocalizedSessionVarName does the reverse.
	 */
	public String getCoreSessionVarName(String varName) {
    	String coreVal = varName;

    	if (varName.equals(LocalizedText.getLocalizedString("ACTION_TYPE"))) {
    		coreVal = "ACTION_TYPE";
    	}

    	return coreVal;
    }

	public String getLocalizedSessionVarName(String varName) {
    	String locVal = varName;

    	if (varName.equals("ACTION_TYPE")) {
    		locVal = LocalizedText.getLocalizedString("ACTION_TYPE");
    	}

    	return locVal;
    }

    /**
     * Produces the attribute map for saving this item; its action-specific keys match those
     * setAttribs reads. CLEAR_ALL_ERRORS is written through isClearAllErrors, so a stored true is
     * saved as TRUE and a null as FALSE.
     */
    @Override
	public HashMap getTemplateAttribs() {

        HashMap attribMap = new HashMap();

        attribMap.put("NAME", getName());
        attribMap.put("ENABLED", (isEnabled() ? "TRUE" : "FALSE"));
        attribMap.put("ACTION", getAction());
        attribMap.put("ACTION_TYPE", getActionName());
        attribMap.put("ID", getId());
        attribMap.put("VLOC", getVisualLocation());
        attribMap.put("VLINK", getVisualLink());
        attribMap.put("SOURCE_WFITEM", getSourceWFItemID());
        attribMap.put("SOURCE_WFITEM_NAME", getSourceWfItemName());
        attribMap.put("LOG_WFITEM_DETAILS", (!isLogWfItemDetails() ? "FALSE" : "TRUE"));
        attribMap.put("NEW_TXN_STATUS", getNewTxnStatus());
        attribMap.put("CLEAR_ALL_ERRORS", (isClearAllErrors() ? "TRUE" : "FALSE"));

        return attribMap;
    }

    public void setSourceWfItemName(String dataSource) {
        this.sourceWFItemName = dataSource;
    }

    public String getSourceWfItemName() {
        return sourceWFItemName;
    }

    public WorkflowItem getSourceWFItem() {
        return wfItem;
    }

    /**
     * Setting the item here skips the lookup in execute, since that lookup runs only while wfItem
     * is null.
     */
    public void setSourceWFItem(WorkflowItem wfItem) {
        this.wfItem = wfItem;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionCompleted(boolean actionCompleted) {
        this.actionCompleted = actionCompleted;
    }

    public boolean isActionCompleted() {
        return actionCompleted;
    }  
    
    /**
	 * @param _newTxnStatus the newTxnStatus to set
	 */
	public void setNewTxnStatus(String _newTxnStatus) {
		this.newTxnStatus = _newTxnStatus;
	}
	/**
	 * @return the newTxnStatus
	 */
	public String getNewTxnStatus() {
		return newTxnStatus;
	}   

	/**
	 * @return the clearAllErrors
	 */
	public String getClearAllErrors() {
		return clearAllErrors;
	}

	/**
	 * @return the clearAllErrors
	 */
	public boolean isClearAllErrors() {
		// Boolean.parseBoolean accepts true in any letter case and returns false for null or any
		// other text.
		return Boolean.parseBoolean(clearAllErrors);
	}
	
	/**
	 * @param _clearAllErrors the clearAllErrors to set
	 */
	public void setClearAllErrors(String _clearAllErrors) {
		this.clearAllErrors = _clearAllErrors;
	}


	/**
	 * Reads the action-specific keys before passing the same map to the superclass; a missing key
	 * sets its field to null, replacing the field's default, such as FALSE for clearAllErrors.
	 */
	@Override
	public void setAttribs(HashMap attribMap) {

        setSourceWFItemID((String) attribMap.get("SOURCE_WFITEM"));
        setSourceWfItemName((String) attribMap.get("SOURCE_WFITEM_NAME"));
        setActionName((String) attribMap.get("ACTION_TYPE"));
        setNewTxnStatus((String) attribMap.get("NEW_TXN_STATUS"));
        setClearAllErrors((String) attribMap.get("CLEAR_ALL_ERRORS"));

        super.setAttribs(attribMap);

    }

    public void setSourceWFItemID(String sourceWFItemID) {
        this.sourceWFItemID = sourceWFItemID;
    }

    public String getSourceWFItemID() {
        return sourceWFItemID;
    }

    /**
     * True only when this action ended as STATUS_COMPLETE, which only source-item actions reach,
     * and its source item is STATUS_SUCCESS.
     */
    @Override
	public boolean performedAction() {

        boolean performed = false;

        if ((wfItem != null) &&
            (STATUS_COMPLETE.equals(status)) && (STATUS_SUCCESS.equals(wfItem.getStatus()))) {
            performed = true;
        }

        return performed;
    }
    
	/**
	 * Method getActionsTypeByName to check Action Type by Action Name 
	 * in String args, return Integer 
	 * as Identifier for Action Type Name
	 *
	 */
    public int getActionTypeByName(String actionName) {
    	// Matching is exact and case-sensitive on the stored names; for example Delete File gives
    	// DELETE_FILE (6) while delete file gives -1.
    	int actionType = -1;
    	if("Rollback".equals(actionName)){
    		actionType = ActionItem.ROLLBACK;
    	}
    	else if("Commit".equals(actionName)){
    		actionType = ActionItem.COMMIT;
    	}
    	else if("CloseAllCachedConnections".equals(actionName)){
    		actionType = ActionItem.CLOSE_ALL;
    	}
    	else if("CloseWFItemCachedConnection".equals(actionName)){
    		actionType = ActionItem.CLOSE_ONE;
    	}
    	else if("Set Transaction Status".equals(actionName)){
    		actionType = ActionItem.SET_TRANSACTION_STATUS;
    	}
    	else if("Stop All Workflow Processing".equals(actionName)){
    		actionType = ActionItem.STOP_ALL_WORKFLOW_PROCESSING;
    	}
    	else if("Delete File".equals(actionName)){
    		actionType = ActionItem.DELETE_FILE;
    	}

    	return actionType;
    }

    /**
     * Builds the two translation maps and the menu list once, guarded by the list being null;
     * entry 0 of the list is the localized SELECT prompt and the other six match the maps' keys,
     * with no entry for CLOSE_ONE.
     */
    public static String[] getLocalizedActionTypes() {
    	if(localizedActionTypeList == null){
    		localizedToActionType = new HashMap<>();
    		localizedToActionType.put(LocalizedText.getLocalizedString("ACTION_ROLLBACK"),"ACTION_ROLLBACK");
    		localizedToActionType.put(LocalizedText.getLocalizedString("ACTION_COMMIT"),"ACTION_COMMIT");
    		localizedToActionType.put(LocalizedText.getLocalizedString("ACTION_CLOSE_ALL"),"ACTION_CLOSE_ALL");
    		localizedToActionType.put(LocalizedText.getLocalizedString("ACTION_SET_TXN_STATUS"),"ACTION_SET_TXN_STATUS");
    		localizedToActionType.put(LocalizedText.getLocalizedString("ACTION_STOP_WORKFLOW_PROCESSING"),"ACTION_STOP_WORKFLOW_PROCESSING");
    		localizedToActionType.put(LocalizedText.getLocalizedString("ACTION_DELETE_FILE"),"ACTION_DELETE_FILE");
    		
    		actionTypesToLocalized = new HashMap<>();
    		actionTypesToLocalized.put("ACTION_ROLLBACK",LocalizedText.getLocalizedString("ACTION_ROLLBACK"));
    		actionTypesToLocalized.put("ACTION_COMMIT",LocalizedText.getLocalizedString("ACTION_COMMIT"));
    		actionTypesToLocalized.put("ACTION_CLOSE_ALL",LocalizedText.getLocalizedString("ACTION_CLOSE_ALL"));
    		actionTypesToLocalized.put("ACTION_SET_TXN_STATUS",LocalizedText.getLocalizedString("ACTION_SET_TXN_STATUS"));
    		actionTypesToLocalized.put("ACTION_STOP_WORKFLOW_PROCESSING",LocalizedText.getLocalizedString("ACTION_STOP_WORKFLOW_PROCESSING"));
    		actionTypesToLocalized.put("ACTION_DELETE_FILE",LocalizedText.getLocalizedString("ACTION_DELETE_FILE"));
    		
    		localizedActionTypeList =  new String[]
                    {
	                	 LocalizedText.getLocalizedString("SELECT"),
	                     LocalizedText.getLocalizedString("ACTION_ROLLBACK"),
	                     LocalizedText.getLocalizedString("ACTION_COMMIT"),
	                     LocalizedText.getLocalizedString("ACTION_CLOSE_ALL"),
	                     LocalizedText.getLocalizedString("ACTION_SET_TXN_STATUS"),
	                     LocalizedText.getLocalizedString("ACTION_STOP_WORKFLOW_PROCESSING"),
	                     LocalizedText.getLocalizedString("ACTION_DELETE_FILE")
                    };
    	}
    	return localizedActionTypeList;
    }
    
    /**
     * Looks up the localized label for a core key and returns the input itself when it has no
     * mapping; getActionTypeFromLocalizedType does the same in the other direction.
     */
    public static String getLocalizedTypeFromActionType(String type){
    	String localizedType = (String) actionTypesToLocalized.get(type);
    	if(localizedType==null){
    		localizedType = type;
    	}
    	return localizedType;
    }
    
    public static String getActionTypeFromLocalizedType(String type){
    	String actionType = (String) localizedToActionType.get(type);
    	if(actionType==null){
    		actionType = type;
    	}
    	return actionType;
    }
    
    /**
     * Returns false only for the three session-wide actions; every other name, including an
     * unknown one or null, counts as acting on a source item.
     */
    public static boolean isWFItemActionType(String type){
    	boolean retVal = true;
    	if (
    			("CloseAllCachedConnections".equals(type)) || 
    			("Set Transaction Status".equals(type)) ||
    			("Stop All Workflow Processing".equals(type)) 
    			
    			) {	// These are not wf item actions
        	
    		retVal = false;
        }
    	
    	return retVal;
    }
    
    /**
     * Rebuilds the array from initStatuses whenever it is null or holds more than one entry, so
     * after the first call it is rebuilt on every call; only a single-entry array given to
     * setStatuses survives.
     */
    public static String[] getStatuses(){
    	if(txnStatuses==null || txnStatuses.length>1){
    		setStatuses(initStatuses());
    	}
    	return txnStatuses;
    }
    
    /**
     * Returns the seven core statuses in the same order as txnStatusesLocalized.
     */
    public static String[] initStatuses(){
    	List<String> statusList = new ArrayList<>();
    	
    	statusList.add(IWorkflowStatus.STATUS_ERROR);
    	statusList.add(IWorkflowStatus.STATUS_ERROR_INPROGRESS);
    	statusList.add(IWorkflowStatus.STATUS_RESOLVED);
    	statusList.add(IWorkflowStatus.STATUS_SUCCESS);
    	statusList.add(IWorkflowStatus.STATUS_SUCCESS_NO_DATA);
    	statusList.add(IWorkflowStatus.STATUS_TRANSLATION_ERRORS);
    	statusList.add(IWorkflowStatus.STATUS_VALIDATION_ERRORS);

    	return statusList.toArray(new String[statusList.size()]);
    }
    
    public static String[] getStatusesLocalized(){
    	return txnStatusesLocalized;
    }
    
    /**
     * Turns a localized label back into a core status by comparing it against each label in turn;
     * an unknown label yields STATUS_SUCCESS.
     */
    public static String getStatusFromLocalized(String localizedStatus){
    	String status = IWorkflowStatus.STATUS_SUCCESS;
    	if(LocalizedText.getLocalizedString("WF_ERROR").equals(localizedStatus)){
    		status = IWorkflowStatus.STATUS_ERROR;
    	}
    	else if(LocalizedText.getLocalizedString("WF_ERROR_INPROGRESS").equals(localizedStatus)){
    		status = IWorkflowStatus.STATUS_ERROR_INPROGRESS;
    	}
    	else if(LocalizedText.getLocalizedString("WF_RESOLVED").equals(localizedStatus)){
    		status = IWorkflowStatus.STATUS_RESOLVED;
    	}
    	else if(LocalizedText.getLocalizedString("WF_SUCCESS").equals(localizedStatus)){
    		status = IWorkflowStatus.STATUS_SUCCESS;
    	}
    	else if(LocalizedText.getLocalizedString("WF_SUCCESS_NO_DATA").equals(localizedStatus)){
    		status = IWorkflowStatus.STATUS_SUCCESS_NO_DATA;
    	}
    	else if(LocalizedText.getLocalizedString("WF_TRANSLATION_ERROR").equals(localizedStatus)){
    		status = IWorkflowStatus.STATUS_TRANSLATION_ERRORS;
    	}
    	else if(LocalizedText.getLocalizedString("WF_VALIDATION_ERROR").equals(localizedStatus)){
    		status = IWorkflowStatus.STATUS_VALIDATION_ERRORS;
    	}
    	return status;
    }
    
    /**
     * Reverse of getStatusFromLocalized; an unknown or null status yields the WF_SUCCESS label.
     */
    public static String getLocalizedFromStatus(String status){
    	String localized = LocalizedText.getLocalizedString("WF_SUCCESS");
    	if(IWorkflowStatus.STATUS_ERROR.equals(status)){
    		localized = LocalizedText.getLocalizedString("WF_ERROR");
    	}
    	else if(IWorkflowStatus.STATUS_ERROR_INPROGRESS.equals(status)){
    		localized = LocalizedText.getLocalizedString("WF_ERROR_INPROGRESS");
    	}
    	else if(IWorkflowStatus.STATUS_RESOLVED.equals(status)){
    		localized = LocalizedText.getLocalizedString("WF_RESOLVED");
    	}
    	else if(IWorkflowStatus.STATUS_SUCCESS.equals(status)){
    		localized = LocalizedText.getLocalizedString("WF_SUCCESS");
    	}
    	else if(IWorkflowStatus.STATUS_SUCCESS_NO_DATA.equals(status)){
    		localized = LocalizedText.getLocalizedString("WF_SUCCESS_NO_DATA");
    	}
    	else if(IWorkflowStatus.STATUS_TRANSLATION_ERRORS.equals(status)){
    		localized = LocalizedText.getLocalizedString("WF_TRANSLATION_ERROR");
    	}
    	else if(IWorkflowStatus.STATUS_VALIDATION_ERRORS.equals(status)){
    		localized = LocalizedText.getLocalizedString("WF_VALIDATION_ERROR");
    	}
    	return localized;
    }
    
    public static void setStatuses(String[] _txnStatuses){
    	txnStatuses = _txnStatuses;
    }

	/**
	 * @return the overrideWorkflowStatus
	 */
	public boolean isOverrideWorkflowStatus() {
		return overrideWorkflowStatus;
	}

	/**
	 * @param overrideWFStatus the overrideWorkflowStatus to set
	 */
	public void setOverrideWorkflowStatus(boolean overrideWFStatus) {
		ActionItem.overrideWorkflowStatus = overrideWFStatus;
	}

	/**
	 * @return the workflowStatusForOverride
	 */
	public String getWorkflowStatusForOverride() {
		return workflowStatusForOverride;
	}

	/**
	 * @param wfStatusForOverride the workflowStatusForOverride to set
	 */
	public void setWorkflowStatusForOverride(String wfStatusForOverride) {
		ActionItem.workflowStatusForOverride = wfStatusForOverride;
	}
	
	/**
	 * Resets the session's validation, communication, processing and translation error state,
	 * clearing each flag or count along with its list; it uses the session stored by execute, so
	 * execute must have run first.
	 */
	public void clearAllErrors(){
		wfSession.setValidationErrorCount(0L);
		wfSession.clearValidationErrors();
		
		wfSession.setCommunicationFailure(false);
		wfSession.clearCommunicationErrors();
		
		wfSession.setProcessingFailure(false);
		wfSession.clearProcessingErrors();
		
		wfSession.setTranslationErrorsFound(false);
		wfSession.clearTranslationErrors();
		
	}

}
