package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A variable item is used to store a variable in session. The variable could
 * simply be set to a particular value such as "XYZ Employees", meaning that for
 * the loop, the value of this variable will be the value <b>XYZ Employees</b>
 * every time the loop element is encountered. Alternately, the value of the
 * variable could be the value of the saved time stamp.
 */
public class VariableItem extends WorkflowItem {
    private static final long serialVersionUID = 1L;

    private VariableList variableList = new VariableList();

    /*
     * The tempVariable data formatter object
     */
    private DataFormatter formatter = null;

    private transient OutboundLoopProcessor oblp = null;

    /**
     * If true, the variable has been placed into session.
     */
    private boolean variableCalled = false;

    /**
     * Constructor
     */
    public VariableItem() {
        setAction("VARIABLE_ITEM");
        setType("VARIABLE_ITEM");
        // Status is set directly, so a new item reports not executed until execute runs.
        status = STATUS_NOT_EXECUTED;
    }

    public WFSession execute(WFSession wfS)
    {
        this.setWfSession(wfS);
        this.setExecuted(true);

        // This flag is set before anything else, so performedAction returns true even when the
        // variable list is null.
        variableCalled = true;

        if (variableList != null) {
        	WFSession topWfSession = this.wfSession;
        	
        	// Shared Variable
        	if (this.isGlobal()) {
	            Workflow topParentWorkflow = wfSession.getTopParentCallWorkflow();
	            if (topParentWorkflow != null) {
	            	topWfSession = topParentWorkflow.getWfSession();
	            }
	        }
        	
            // The formatter and oblp are created and initialized on each execution, so they
            // use the current session and status container.
            {
                formatter = new DataFormatter(null, new HashMap(1), this.statusContainer, this.wfSession);
                oblp = wfSession.getOblp();
                oblp.setWfSession(wfSession);
                oblp.init();
            }

            // If an empty variable list for shared and you know the name of the variable
            if (variableList.isEmpty() && this.isGlobal()) {
            	Variable variable = topWfSession.getWfVariable(this.name);
            	
            	this.statusContainer.addStatusMessage(LocalizedText.encodeKey("_VALUE_") + " [" + ((variable !=null)?variable.getValue():"") + "]");
            }
            else {
            	// The tempVariable contains all the information needed to put relevant information into session
	            for (Iterator varItr = variableList.iterator(); varItr.hasNext();)
	            {
	                Variable tempVariable = (Variable) varItr.next();
	                
	                tempVariable.setRecordName(this.getName());
	                Field field = tempVariable.getField();
	
	                String varName = tempVariable.getName();	                
	
	                /*
	                 * If variable was already used in the workflow, then we want
	                 * to reference the same variable instance so that updates
	                 * take effect properly. The exception to this behavior is
	                 * when we are updating the global shared variable.
	                 */
	                Variable variable = null;
	                // The variable is found by the item's name, not by the template variable's
	                // name. Every entry in the list therefore acts on the same session variable.
	                if (isGlobal()) {
	                    variable = topWfSession.getWfVariable(this.name);
	                }
	                else
	                	variable = wfSession.getWfVariable(this.name);
	                
	                // On first use the variable is created from the template and registered under
	                // the item's name. It goes into the top session's map when global, otherwise
	                // into this session's map.
	                if (variable == null) {
	                	/*
	                     * The tempVariable id needs to be configured. Set it to the same
	                     * name as the variable.
	                     */
	                	variable = Variable.createVariable(tempVariable);
	
	                	/*
	                	 * If this variable is to be shared by other workflow then 
	                	 * the variable definition is put into the top workflow. 
	                	 */
	                	if (isGlobal()) {

	                        topWfSession.getWorkflowVariableMap().put(this.name, variable);
	                    } 
	                	else {
	                    	wfSession.getWorkflowVariableMap().put(this.name, variable);
	                	}
	                }
	                else	                	
	                {
	                	/*
	                	 * Update the existing variable from the template variable; 
	                	 * the value itself is set by the call to process() below.
	                	 */
	                	variable.update(tempVariable, null, null);                    
	                }
	                
	                // Field object properties
	                
	                String mapName = field.getMapName();
	                String recordType = field.getRecordType();
	
	                String dataString = null;
	                Object dataObject = null;                
	                field.setDescr(varName + " " + tempVariable.toString());
	                
	                /*
	                 * A null out bound name means one of the column dropdown is not selected.
	                 * usually what happens is that a Lookup or a Trading Partner has not been done. 
	                 * The field does have a valid map name etc. that is wfitem based.
	                 */
	                boolean fieldHasOutboundName=(field != null && this.wfSession.hasOutboundByName(field.getOutboundName()));
	
	                this.oblp.setStatusContainer(this.statusContainer);
	
	                /*
	                 * Go through all the out bound records to find the right data
	                 * item. Check to see if data used to construct the requested
	                 * argument on the variable screen is there. Constants and such
	                 * will already have data retrieved from the cic file and are
	                 * immediately available in the constant field CHECK IS NOW MADE
	                 * FOR SYSTEM DATA. If a system variable is requested, then don't
	                 * look up data in the relations.
	                 */
	                if (field.getWfItemId() == null && mapName != null) {
	                    if (!LocalizedText.getLocalizedString("SYSTEM_DATA").equals(recordType) &&
	                    	!"SYSTEM_DATA".equals(recordType)) {
	                        // for Request Information and Trading Partner ID
	                        // for first session
	                        dataObject = wfSession.getSessionVarByEndsWith("", mapName, true);
	                    }
	                } 
	                
	                // take care of status messages
	                if ((dataObject == null) && 
	                	"STATUS_MESSAGES".equals(field.getRecordType()) &&
	                	"MESSAGE_STRING".equals(field.getMapName()))
	                {
	                	dataObject = wfSession.getAllStatusMessages();
	                }
	                	
	                if (dataObject == null && field.getWfItemId() != null && mapName != null) {
	                    /*
	                     * If the field is system data, then the wfItemId is not
	                     * valid and should not be used. Just do the lookup using
	                     * the map name.
	                     */
	                    if (!LocalizedText.getLocalizedString("SYSTEM_DATA").equals(recordType) &&
	                        !"SYSTEM_DATA".equals(recordType)) {
	                        dataObject = wfSession.getWfItemVar(field.getWfItemId(), mapName, field);
	                    }
	                }

					// Variable wfItem is found referencing a Trading Partner lookup.. 
					// Look for previous Trading Partner lookup reference
					
					// If no data currently exists AND we are requesting SESSION DATA with WFITEM
					//	and IF there is a previous Trading Partner FieldMap in the variable
	                if (dataObject == null && field.getWfItemId() != null && mapName != null) {
	                    
	                    // .. AND if this previous Trading Partner is session and wfitem based
	                    
	                    if (((LocalizedText.getLocalizedString("SESSION_DATA").equals(recordType)) ||
	                           ("SESSION_DATA").equals(recordType)) && 
	                            (variable != null) && 
	                            (variable.getFieldMap() != null) && 
	                            (("Trading Partner Lookup").equalsIgnoreCase(String.valueOf(variable.getFieldMap().get("WFITEM")))))
	                    {
	                    	
	                    	// .. AND if we can re-find the last known previous Trading Partner information .. 
		                     dataObject = wfSession.getLastTradingPartnerInfo() != null?
		                               wfSession.getLastTradingPartnerInfo().getValueByKey(mapName): null;		                    
		                }
	                }
	                
	                
	                
	                // The variable is not WF item based or session based.. 
	                if (dataObject == null) {
	                    dataObject = this.oblp.getDataObjectFromRelation(recordType, mapName, new Relation(), field, false);
	                }
	
	                // Using the original technique to look up session variable
	                if (dataObject == null && field.getWfItemId() != null && mapName != null
	                    && !fieldHasOutboundName) {
	
	                    /*
	                     * The no wild card session lookup works fine if the
	                     * variable has already been set. This line handles the
	                     * case where the user wants to store variable 1 in
	                     * variable 2.
	                     */
	
	                    dataObject = wfSession.getSessionVarByEndsWith(field.getWfItemId(), mapName);
	                }

	                /*
	                 * Translate the value if desired.
	                 */
	                field.setPadNumericData(false);
	                
	                /*
	                 * The concatenate form of the variable has a very bad habit of
	                 * stripping the quotes from the variable. This line of code
	                 * prevents this from occurring.
	                 */
	                if (!"CONCATENATE".equals(variable.getAction()) &&
	                    !"SET".equals(variable.getAction())) {
	                    field.setQuoteData(false);
	                }
	
	                /*
	                 * Report any translation errors as processing errors. Here, we
	                 * set the field out bound record name to the tempVariable record
	                 * name so that any translation errors are reported against it.
	                 */
	                field.setOutboundRecordName(tempVariable.getRecordName());            
	                // Truncation reporting is turned off while formatting and restored afterwards,
	                // so the field's own setting is unchanged for later uses of the field.
	                boolean reportTruncationError = field.reportTruncationError();
	                field.setReportTruncationError(false);
	                dataString = this.formatter.getData(dataObject, field);
	                // Formatter errors mark the item as errored but do not stop the entry.
	                // process() still runs on the formatted string.
	                if (formatter != null && formatter.getErrors() != null) {
	                    if (!formatter.getErrors().isEmpty()) {
	                        this.setStatus(IWorkflowStatus.STATUS_ERROR);
	                        if (statusContainer != null) {
	                            statusContainer.addProcessingErrors(formatter.getErrors());
	                        }
	                    }
	                }
	                field.setReportTruncationError(reportTruncationError);
	
	                try {
	                    /*
	                     * If a pattern is set, then the return data type will
	                     * be alphanumeric.
	                     */
	                    if (field.getPattern() != null && field.getPattern().length() > 0) {
	                        variable.setReturnValueType("ALPHA");
	                    }
	                    // The workflow-variable flag is true only for the duration of process().
	                    // It is not reset if process() throws.
	                    variable.setIsWFVar(true);
	                    variable.process(dataString, dataObject, this.statusContainer, field);
	                    variable.setIsWFVar(false);
	
	                    // Show variable in Status panel
	                    this.statusContainer.getWfItemVariables().put("VALUE", variable.getValue());
	
	                    this.statusContainer.getWfItemVariables().put(variable.getName(), variable.getValue());
	
	                    this.statusContainer.addStatusMessage(LocalizedText.encodeKey("VARIABLE_ACTION_") + " [" +
	                                                          variable.getAction() + "] " +
	                                                          LocalizedText.encodeKey("_VALUE_") + " [" +
	                                                          variable.getValue() + "]");
	
	                    /*
	                     * Set the variable value in the global shared variable list
	                     */
	                    if (isGlobal()) {
                            // A global value is written both to the top session and to the current
                            // session, so the two copies agree after this step.
                            topWfSession.putGlobalSessVar(this.name, variable.getValue());
                            wfSession.putGlobalSessVar(this.name, variable.getValue());
	                    }
	
	                } catch (Throwable e) {
	                    e.printStackTrace();
	
	                    // Errors are reported per entry as translation errors, and the loop
	                    // continues with the next entry.
	                    Log.debug(this.wfSession.getWorkflow().getWfKey(), this.getClass(), e.toString());
	
	                    if (this.statusContainer != null) {
	                        this.statusContainer.addTranslationError(LocalizedText.encodeKey("PROCESS_VAR_EXCEPTION_NAME_") +
	                                                                 formatter.formatRecordInfo(field) +
	                                                                 LocalizedText.encodeKey("_ERROR_") +
	                                                                 TextUtil.toString(e.getMessage()));
	                    }
	                }
	            } // for variable item
            } // variable list not empty

            this.setComplete(true);
            
            // Any error already in the status container marks this item as errored, even one
            // recorded by earlier processing.
            if (statusContainer != null) {
                if(statusContainer.hasErrors()) {
                    this.setStatus(IWorkflowStatus.STATUS_ERROR);
                }
            }
        }

        return this.wfSession;
    }


    public String getNameAndType() {
        return LocalizedText.getLocalizedString("TIT_VARIABLE") + ": " + getName();
    }

    /**
     * A disabled item always reports disabled, whatever its last run status.
     */
    public String getStatus() {
        if (!this.isEnabled) return IWorkflowStatus.STATUS_DISABLED;
        return this.status;
    }

    /**
     * Returns true if this object performed some action. 
     * @return true if this object performed some action.
     */
    public boolean performedAction() {
        return this.variableCalled;
    }

    /**
     * Set the values in this Variable object and populate the attributes that
     * are appropriate
     */
    public void setAttribs(HashMap attribMap) {
        // The variable list is not rebuilt from attributes, and getTemplateAttribs does not write
        // it. It is carried only by the object itself.
        super.setAttribs(attribMap);

    }

    public String toString() {
        return "Variable";
    }

    /**
     * Return a representation of this object such that it can be placed into a
     * cic file.
     */
    public HashMap getTemplateAttribs() {
        HashMap attribMap = new HashMap();

        attribMap.put("NAME", this.getName());
        attribMap.put("CONCURRENT", isConcurrent() ? "TRUE" : "FALSE");
        attribMap.put("ACTION", this.getAction());
        attribMap.put("ENABLED", !isEnabled() ? "FALSE" : "TRUE");
        attribMap.put("ID", this.getId());
        attribMap.put("VLOC", this.getVisualLocation());
        attribMap.put("VLINK", this.getVisualLink());
        attribMap.put("LOG_WFITEM_DETAILS", !this.isLogWfItemDetails() ? "FALSE" : "TRUE");

        return attribMap;
    }

    /**
     * Return the names of the localized session variables created by this item.
     * @return the names of the localized session variables created by this item.
     */
    public ArrayList getSessionVarNames(String idIn) {
        ArrayList retList = new ArrayList();
        retList.add(LocalizedText.getLocalizedString("VALUE"));
        return retList;
    }

    public VariableList getVariableList() {
        return variableList;
    }

    public void setVariableList(VariableList variableList) {
        this.variableList = variableList;
    }

    public Object clone() {
        VariableItem varItem = (VariableItem) super.clone();
        VariableItem oldVarItem = this;
        // The variable list is cloned so the copy does not share this item's list object.
        varItem.setVariableList((VariableList) oldVarItem.getVariableList().clone());
        return varItem;
    }

    public String getImagePath16() {
        return ImageUtil.imgVariable16;
    }

    public String getImagePath24x16() {
        return ImageUtil.imgVariable24x16;
    }

    public String getWithDescrImagePath16() {
        return ImageUtil.imgVariableWithDescr16;
    }

    public String getImagePath32() {
        return ImageUtil.imgVariable32;
    }

    /**
     * Initialize the default session status variables for this Workflow item.
     * @param sc
     */
    public void initWorkflowItemDefaultVars(StatusContainer sc) {
        if (sc == null) return;
        sc.getWfItemVariables().put("VALUE", "");
    }

    public String getCoreSessionVarName(String varName) {
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("VALUE"))) {
            coreVal = "VALUE";
        }
        return coreVal;
    }


    public String getLocalizedSessionVarName(String varName) {
        String locVal = varName;
        if (varName.equals("VALUE")) {
            locVal = LocalizedText.getLocalizedString("VALUE");
        }

        return locVal;
    }
    
	/**
	 * Entries are matched case-insensitively. With a null wfName only the called workflow group is
	 * compared, and any single matching entry makes the result true.
	 */
	public boolean isDependent(String wfGroup, String wfName) {
		boolean isDependent=false;
		try {
            if (this.variableList != null && !this.variableList.isEmpty()) {
                for (Iterator varItr = this.variableList.iterator(); varItr.hasNext();) {
                    Variable tempVariable = (Variable) varItr.next();
                    if (tempVariable != null && tempVariable.getFieldMap() != null) {
                        HashMap fieldMap=tempVariable.getFieldMap();
                        String calledWorkflowGroup=(String)fieldMap.get("CALL_WORKFLOW_GROUP");
                        String calledWorkflow=(String)fieldMap.get("CALL_WORKFLOW");
                        if(wfName==null) {
                        	if(calledWorkflowGroup != null && calledWorkflowGroup.equalsIgnoreCase(wfGroup)) {
                                isDependent=true;
                        	}
                        }
                        else { 
	                        if(calledWorkflowGroup != null && calledWorkflowGroup.equalsIgnoreCase(wfGroup) &&
	                        		calledWorkflow != null && calledWorkflow.equalsIgnoreCase(wfName)) {
	                        	
	                            isDependent=true;
	                        }
                        }
                    }
                }
            }			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDependent;
	}

	public boolean updateDependent(String origWorkflowWFGroup, String origWorkflowName,
			String newWorkflowWFGroup, String newWorkflowName) {
		boolean success=true;
		try {
            if (this.variableList != null && !this.variableList.isEmpty()) {
                for (Iterator varItr = this.variableList.iterator(); varItr.hasNext();) {
                    Variable tempVariable = (Variable) varItr.next();
                    if (tempVariable != null && tempVariable.getFieldMap() != null) {
                        HashMap fieldMap=tempVariable.getFieldMap();
                        // A null new value leaves that key unchanged. Each non-null value is
                        // written both into the field map and into the variable's Field. The
                        // result is false only if an exception occurs.
                        if(newWorkflowWFGroup!=null) {
                        	fieldMap.put("CALL_WORKFLOW_GROUP", newWorkflowWFGroup);
                        	Field fld = tempVariable.getField();
                        	fld.saveCalledWorkFlowGroup(newWorkflowWFGroup);
                        }
                        if(newWorkflowName!=null) {
                        	fieldMap.put("CALL_WORKFLOW", newWorkflowName);	
                        	Field fld = tempVariable.getField();
                        	fld.saveCalledWorkFlow(newWorkflowName);
                        }
                    }
                }
            }			
		} catch (Exception e) {
			success=false;
			e.printStackTrace();
		}
		return success;
	}
	


}
