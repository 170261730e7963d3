package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.accountMgt.TradingPartnerInfo;
import com.norsalor.bridgegate.db.TradingPartnerPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This workflow item looks up a trading partner. First, trading partner
 * information is retrieved for the current company or account. Then, this
 * information is analyzed to see if it matches data from the inbound data. If
 * it does, then the information is loaded into the current working maps so
 * that there is immediate access for the currently executing action.
 */
public class TradingPartnerItem extends WorkflowItem {

    private static final long serialVersionUID = 1L;

    private Field field = new Field();

    private transient OutboundLoopProcessor oblp = null;

    private List<Field> tpLookUpFields = new ArrayList<Field>();

    public List<Field> getTpLookUpFields() {
        return tpLookUpFields;
    }

    public void setTpLookUpFields(List<Field> tpLookUpFields) {
        this.tpLookUpFields = tpLookUpFields;
    }

    public TradingPartnerItem() {
        setAction("TRADING_PARTNER_LOOKUP");
        setType("TRADING_PARTNER_LOOKUP");
    }

    /**
     * For the account corresponding to this session, look up trading partner
     * information matching the inbound data. The inbound data has various
     * values that taken together (for example: Id and Qualifier) match a record
     * in the account trading partner list (for example: XYZ code 12)
     */
    public WFSession execute(WFSession wfS)
    {
    	this.setWfSession(wfS);
        
    	this.setExecuted(true);
        setStatus(IWorkflowStatus.STATUS_PROCESSING);
        
        // lookup keys collected from the lookup fields
        ArrayList<String> tpIdList = new ArrayList<String>();
        
        String tpiKeys = "";

        TradingPartnerInfo tpi = null;

        DataFormatter formatter = null;

        try {
            oblp = wfSession.getOblp();
            oblp.setWfSession(wfSession);
            oblp.init();

            formatter = new DataFormatter(null, new HashMap(1), this.statusContainer, this.wfSession);

            // When no lookup fields are configured, the single field from the item's attributes is
            // added to the list in place. Later executions of this instance therefore see a
            // non-empty list and skip this step.
            if (this.tpLookUpFields.size() == 0) {
                if (this.field != null) {
                    this.tpLookUpFields.add(this.field);
                } else {
                    this.tpLookUpFields.add(new Field());
                }
            }

            if (this.wfSession.getAccount() != null) {
                Field field = null;
                String key = "";

                for (Iterator<?> itr = this.tpLookUpFields.iterator(); itr.hasNext();) {
                    field = (Field) itr.next();

                    /*
                     * Go through all the out bound records to find the right
                     * data item. Check to see if data used to construct the
                     * requested argument on the variable screen is there.
                     */
                    Object dataObject = oblp.getDataObjectFromRelation(field.getRecordType(), field.getMapName(),
                            new Relation(), field, false);

                    // The raw toString value is the fallback key. If formatting below throws, the
                    // unformatted data is still used for the lookup.
                    key = dataObject.toString();

                    try {
                        if (field != null) {

                            key = formatter.getData(dataObject, field);
                        }
                    } catch (Exception ex) {
                        Log.debug(getClass(), () -> " execute() error formatting CONSTANT: " + ex.getMessage());
                    }

                    // Null or empty keys are dropped, so a field that yields no data adds nothing.
                    // If every key drops out, tpi stays null and the lookup is reported as failed.
                    if (key != null && key.length() > 0) {
                        tpIdList.add(key.trim());
                    }
                }

                if (tpIdList != null) {
                    
                    tpIdList.stream().forEach(tpiKey -> statusContainer.
                             addStatusMessage(LocalizedText.encodeKey("STATUS_TP_LOOKUP") + " " + tpiKey));

                    // Keys are joined with commas for LOOKUP_KEY_USED. For example, keys "XYZ" and
                    // "12" give "XYZ,12", and a single key is stored unchanged. With no keys the
                    // value written is "".
                    if (tpIdList.size() == 1) {
                        tpiKeys = tpIdList.get(0);
                    } else if (tpIdList.size() > 1) {
                        tpiKeys = String.join(",", tpIdList);
                    }
                    this.statusContainer.getWfItemVariables().put("LOOKUP_KEY_USED", tpiKeys);

                } else {
                    this.statusContainer.addStatusMessage(LocalizedText.encodeKey("STATUS_TP_LOOKUP") + " ");
                }

                TradingPartnerPersister tp = TradingPartnerPersister.getInstance();

                String accountId = wfSession.getAccount().getAccountId();
                String acctName = wfSession.getAccount().getAccountName();

                // The account id is resolved from the account name only when the session account
                // has no id.
                if (accountId == null && acctName != null) {
                    accountId = tp.getAccountIdForAccountName(acctName);
                }

                String tpString = "";

                // this one is easy, there is only one
                if (tpIdList.size() == 1) {
                    tpString = tpIdList.get(0);
                    tpString = tpString.trim();
                    tpi = tp.getTPIByTPID(accountId, tpString, wfSession);
                }

                // this one is hard there are multiple values.
                else if (tpIdList.size() > 1) {
                    tpi = tp.getTPIByIdList(accountId, tpIdList, wfSession);
                }
            }

            // A null tpi covers three cases: no account on the session, no usable keys, or no
            // matching record. Each case sets the processing failure flag, reports every key
            // tried, and writes FOUND FALSE with a count of 0.
            if (tpi == null) {
                wfSession.setProcessingFailure(true);
                
                tpIdList.stream()
                        // report error - failed to find
                        .forEach(tpiKey -> statusContainer.addProcessingError(LocalizedText.encodeKey("STATUS_TP_LOOKUP")
                                + " " + tpiKey));
                statusContainer.addProcessingError(LocalizedText.encodeKey("ERR_TP_LOOKUP_ERROR"));
                
                // Show in Status panel
                statusContainer.addStatusMessage(LocalizedText.encodeKey("ERR_TP_LOOKUP_ERROR"));
                statusContainer.getWfItemVariables().put("TRADING_PARTNER_FOUND", "FALSE");
                statusContainer.getWfItemVariables().put("NUMBER_OF_TRADING_PARTNERS_FOUND", "0");
                setStatus(IWorkflowStatus.STATUS_ERROR);
            } else {
                // transfer all Trading Partner values into the status panel.
                if (tpi.getTradingPartnerInfoList() != null)
                {
                	// Each entry becomes a workflow item variable keyed by its field key. When two
                	// entries share a key, the later one overwrites the earlier.
                	Iterator itr = tpi.getTradingPartnerInfoList().iterator();
                	TradingPartnerInfo tpinfo = null;
                	while (itr.hasNext())
                	{
                		tpinfo = (TradingPartnerInfo) itr.next();
                		statusContainer.getWfItemVariables().put(tpinfo.getFieldKey(), tpinfo.getFieldValue());
                	}
                }
                
                // in client mode, if the key is known, save it as well.
                if (!BridgeGateController.getInstance().isServerMode() && tpi.getFieldKey() != null)
                {
                	statusContainer.getWfItemVariables().put(tpi.getFieldKey(), tpi.getFieldValue());
                }
                
                // Show in Status panel
                statusContainer.addStatusMessage(LocalizedText.encodeKey("STATUS_TP_SUCCESS"));
                statusContainer.addStatusMessage(LocalizedText.encodeKey("STATUS_TP_NUMBER_FOUND")
                        + tpi.getNumberOfTPThatMatchLookup());

                statusContainer.getWfItemVariables().put("TRADING_PARTNER_FOUND", "TRUE");
                statusContainer.getWfItemVariables().put("NUMBER_OF_TRADING_PARTNERS_FOUND",
                        "" + tpi.getNumberOfTPThatMatchLookup());

                setStatus(IWorkflowStatus.STATUS_SUCCESS);
            }

            // The result is stored even when null, so a failed lookup replaces the previous
            // lookup's info. VariableItem reads this value back through getLastTradingPartnerInfo.
            this.statusContainer.setTradingPartnerInfo(tpi);
   
            wfSession.setLastTradingPartnerInfo(tpi);
            
        } catch (Throwable e) {
            // Any Throwable marks the item as errored, including one from oblp initialization.
            // Keys collected before the failure are still listed as processing errors.
            this.setStatus(IWorkflowStatus.STATUS_ERROR);
            
            Log.debug(this.wfSession.getWorkflow().getWfKey(), this.getClass(), e.toString());
            
            
            if (this.statusContainer != null) {
                wfSession.setProcessingFailure(true);
                
                tpIdList.stream()
                        // report error - failed to find
                        .forEach(tpiKey -> statusContainer.addProcessingError(LocalizedText.encodeKey("STATUS_TP_LOOKUP")+ " " + tpiKey));;
                statusContainer.addProcessingError(LocalizedText.encodeKey("ERR_TP_LOOKUP_ERROR"));
                
                // Show in Status panel
                statusContainer.addStatusMessage(LocalizedText.encodeKey("ERR_TP_LOOKUP_ERROR"));
                statusContainer.getWfItemVariables().put("TRADING_PARTNER_FOUND", "FALSE");
                statusContainer.getWfItemVariables().put("NUMBER_OF_TRADING_PARTNERS_FOUND", "0");
                
            } else {
                e.printStackTrace();
            }
        }
        
        // Completion is set on every path, success, no match or exception.
        this.setComplete(true);

        return this.wfSession;
    }

    public String getNameAndType() {
        return LocalizedText.getLocalizedString("TRADING_PARTNER_LOOKUP") + ": " + getName();
    }

    public void setField(Field f) {
        // The field's template attributes are pushed into the base item before the field is
        // replaced.
        super.setAttribs(f.getTemplateAttribs());
        field = f;
    }

    public String toString() {
        return "TradingPartnerLookup";
    }

    /**
     * Return a representation of this object such that it can be placed into a
     * cic file.
     */
    public HashMap getTemplateAttribs() {
        HashMap attribMap = new HashMap();
        attribMap.put("NAME", this.getName());
        attribMap.put("CONCURRENT", this.isConcurrent() ? "TRUE" : "FALSE");
        attribMap.put("ID", this.getId());
        // The field's attributes are merged after NAME, CONCURRENT and ID, so matching keys from
        // the field overwrite those three. VLOC, VLINK, ACTION, ENABLED and LOG_WFITEM_DETAILS are
        // put afterwards and win over the field's values.
        attribMap.putAll(field.getTemplateAttribs());
        attribMap.put("VLOC", this.getVisualLocation());
        attribMap.put("VLINK", this.getVisualLink());
        attribMap.put("ACTION", this.getAction());
        attribMap.put("ENABLED", !isEnabled() ? "FALSE" : "TRUE");
        attribMap.put("LOG_WFITEM_DETAILS", !this.isLogWfItemDetails() ? "FALSE" : "TRUE");

        return attribMap;
    }

    public Field getField() {
        return field;
    }

    /**
     * Set the values in this Field object and populate the attributes that are
     * appropriate
     */
    public void setAttribs(HashMap attribMap) {
        super.setAttribs(attribMap);

        // The lookup field is rebuilt from the same attribute map the base item was set from.
        field = new Field(attribMap);
    }

    /**
     * Return the names of the localized session variables created by this item.
     */
    public ArrayList getSessionVarNames(String idIn) {
        ArrayList retList = new ArrayList();
        retList.add(LocalizedText.getLocalizedString("TRADING_PARTNER_FOUND"));
        retList.add(LocalizedText.getLocalizedString("NUMBER_OF_TRADING_PARTNERS_FOUND"));
        retList.add(LocalizedText.getLocalizedString("LOOKUP_KEY_USED"));
        return retList;
    }

    public String getImagePath16() {
        return ImageUtil.imgTradingPartner16;
    }

    public String getImagePath24x16() {
        return ImageUtil.imgTradingPartner24x16;
    }

    public String getWithDescrImagePath16() {
        return ImageUtil.imgTradingPartnerWithDescr16;
    }

    public String getImagePath32() {
        return ImageUtil.imgTradingPartner32;
    }

    /**
     * Initialize the default session status variables for this Workflow item.
     * 
     * @param sc
     */
    public void initWorkflowItemDefaultVars(StatusContainer sc) {
        if (sc == null) {
            return;
        }
        sc.getWfItemVariables().put("TRADING_PARTNER_FOUND", "FALSE");
        sc.getWfItemVariables().put("NUMBER_OF_TRADING_PARTNERS_FOUND", "0");
        sc.getWfItemVariables().put("LOOKUP_KEY_USED", "");
    }

    /**
     * Maps a localized variable name back to its core name. Names that match none of the three are
     * returned unchanged.
     */
    public String getCoreSessionVarName(String varName) {
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("TRADING_PARTNER_FOUND"))) {
            coreVal = "TRADING_PARTNER_FOUND";
        } else if (varName.equals(LocalizedText.getLocalizedString("LOOKUP_KEY_USED"))) {
            coreVal = "LOOKUP_KEY_USED";
        } else if (varName.equals(LocalizedText.getLocalizedString("NUMBER_OF_TRADING_PARTNERS_FOUND"))) {
            coreVal = "NUMBER_OF_TRADING_PARTNERS_FOUND";
        }
        return coreVal;
    }

    public String getLocalizedSessionVarName(String varName) {
        String locVal = varName;
        if (varName.equals("TRADING_PARTNER_FOUND")) {
            locVal = LocalizedText.getLocalizedString("TRADING_PARTNER_FOUND");
        }
        if (varName.equals("LOOKUP_KEY_USED")) {
            locVal = LocalizedText.getLocalizedString("LOOKUP_KEY_USED");
        }
        if (varName.equals("NUMBER_OF_TRADING_PARTNERS_FOUND")) {
            locVal = LocalizedText.getLocalizedString("NUMBER_OF_TRADING_PARTNERS_FOUND");
        }
        return locVal;
    }

  
    /**
     * Create a copy of this workflow item and return it.
     */
    public Object clone() {
        TradingPartnerItem tpi = new TradingPartnerItem();
        // Copy original rules
        tpi.setAttribs((HashMap) this.getTemplateAttribs().clone());
        // Make sure current changes are copied to the
        // new tpi object.
        tpi.setComments(getComments());
        // The lookup field list is passed by reference, so the clone and this item share one list.
        tpi.setTpLookUpFields(getTpLookUpFields());
        return tpi;
    }

}
