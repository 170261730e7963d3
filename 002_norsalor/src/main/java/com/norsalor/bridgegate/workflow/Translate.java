/*
 * Runs the translate step of a workflow and supplies the session-variable, outbound-condition and
 * encoding lookups that editors and the Translator need. execute marks the item as processing and
 * hands itself and the session to a new Translator. It then copies the template header's line
 * delimiter and file type back into an inbound GetData, settles the status and closes the
 * session's temporary translate file. Inbound and outbound encodings are resolved lazily from the
 * workflow's GetData, CallWorkflow and SendData items and kept in fields. That encoding pair
 * selects a named custom character mapping, which is cached per pair until the next execute
 * replaces the cache. The remaining methods list and localize the variables this step publishes,
 * search outbound conditions across all conditional templates, and rewrite template locations when
 * a workflow group is renamed.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Translator;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *   Translate is an action WorkflowItem which translates the inbound
 *   data of its inbound item into the outbound formats of its
 *   conditional templates.
 *
 */

public class Translate extends WorkflowItem {
    /**
     * serial version uid
     */
    private static final long serialVersionUID = 1L;
    /**
     * Filled by getInboundEncoding on first successful lookup and reused afterwards; mangleSJIS
     * may overwrite it with an SJIS flavor, and execute does not reset it.
     */
    private String inboundEncoding = null;
    /**
     * Filled by getOutboundEncoding with the first non-null SendData encoding found,
     * canonicalized; once set it is returned unchanged by later calls.
     */
    private String outboundEncoding = null;
    /**
     * Loaded mappings keyed as source + "/" + destination encoding, for example
     * "EBCDIC-JP/OI-Shift_JIS"; transient, so it is not serialized, and execute replaces it with
     * an empty map on every run.
     */
    private transient Map customCharMappingCache = new HashMap(1);
    /**
     * Taken from the CUSTOM_CHAR_MAPPING attribute; a null value or "false" in any case turns
     * custom mapping off in getCustomCharMapping, but the name itself does not choose which
     * mapping is loaded.
     */
    protected String customCharMappingName;

    /**
     * Creates a translate item with action and type TRANSLATE.
     *
     */
    public Translate() {
        // Both action and type are the literal TRANSLATE; getTemplateAttribs writes the action out
        // again under ACTION.
        setAction("TRANSLATE");
        setType("TRANSLATE");
        // A new item starts unexecuted; execute moves it to processing and, if it completes, to
        // success.
        status = STATUS_NOT_EXECUTED;
    }

    /**
     * Execute the translate action for this object. <p>
     * The Translator object does the actual translation of the inbound
     * data into the outbound formats.
     *
     */
    @Override
    public WFSession execute(WFSession wfSess) {
        // Start time for the elapsed-time message written in the finally block when translation
        // timing is switched on.
        Long tm = System.currentTimeMillis();
        try {
            BridgeGateController.getInstance();
            // The timing flag is a static on the controller; when it is set, a start message here
            // and an end message in finally bracket the run.
            if (BridgeGateController.isXlateTiming) {
                appendStatusMessage("Translate execute() Started.");
            }
            // When reprocessing an item that has not completed, temporary translated files left by
            // the earlier attempt are removed first; a failure here is only logged at debug level
            // so translation still goes ahead.
            try {
                if (isReprocessingIncomplete() && !isComplete()) {
                    wfSession.getWorkflow().cleanupIncompleteWorkflowTranslateTempFiles();
                }
            } catch (Exception ex) {
            	if (Log.isDebug(this.getClass())) Log.debug(this.getClass()," execute() error cleaning up TRANSLATED.DAT files ",ex);
            }
            // Executed and processing are set before the Translator runs so the later check can
            // promote only a status that is still processing; a status changed during translation
            // is kept.
            this.setExecuted(true);
            setStatus(STATUS_PROCESSING);
            // A fresh cache per run means mappings loaded in an earlier run are loaded again; the
            // cached encoding fields are not cleared.
            customCharMappingCache = new HashMap(1);
            // The inbound item id is stored as this item's INBOUND_ID variable before translation,
            // so it is already in the session while the Translator runs.
            wfSession.addWfItemVar(getId(), "INBOUND_ID", inboundId);
            Translator translator = new Translator();
            // The Translator reads this item's templates and the session and records results and
            // errors through them.
            translator.translate(this, wfSess);
            // When the translator produced a template header, its LINEDELIMITER entry and its
            // FILETYPE entry (stored as DATATYPE) are copied into the inbound GetData's adapter
            // attributes; inbound items of other types are left as they are.
            if (translator.getTemplateHeader() != null) {
                IWorkflowItem itm = wfSession.getWorkflow().getWfItemById(
                    inboundId);
                if (itm instanceof GetData) {
                    GetData gd = (GetData)itm;
                    gd.getAdapterAttribMap().put("LINEDELIMITER",
                                                 (String)translator.getTemplateHeader().
                                                                    get("LINEDELIMITER"));
                    gd.getAdapterAttribMap().put("DATATYPE",
                                                 (String)translator.getTemplateHeader().
                                                                    get("FILETYPE"));
                }
            }
            // An incomplete run only logs the processing errors held for this item's id and keeps
            // whatever status it has.
            if (isComplete() == false) {
            	Log.debug(wfSess.getWfKey(),this.getClass(),"execute() Not Complete. ProcessingErrors="+wfSession.getStatusContainer(getId()).getProcessingErrorsIterable());
            } else {
                // Only a status still at processing becomes success, so a status set during
                // translation is preserved.
                if (STATUS_PROCESSING.equalsIgnoreCase(getStatus())) {
                    setStatus(STATUS_SUCCESS);
                }
            }

            // Done with translation for this getdata, flush now the file
            wfSession.closeTempTranslateRandomAccessFile();

            // In a test-by-template debug session started from test-by-workflow, the testing
            // session is sent a POST break so it waits after translation until resumed.
            if (wfSession.getTestingSession() != null &&
                wfSession.getTestingSession().getDebugSession() != null &&
                wfSession.getTestingSession().getDebugSession().
                isTestByTemplateFromTestByWorkflow == true) {
                // pause the testing session after the translation
                wfSession.getTestingSession().notify(TestingEvent.
                                                     BREAK_UNTIL_RESUME,"POST");

            }

        } finally {
            // The finally block writes the elapsed-time message even when translation throws; its
            // own errors are only logged so they do not replace the original exception.
            try {
                BridgeGateController.getInstance();
                if (BridgeGateController.isXlateTiming) {
                    appendStatusMessage("Translate execute() Completed, elapsed time=" +
                                        TextUtil.formatTimeString(System.currentTimeMillis() -
                                                                  tm.longValue()));
                }
            } catch (Exception ex) {
            	Log.debug(this.getClass()," execute() error: ",ex);
            }
        } // finally
        // The session passed in is returned; execute itself mostly works through the item's own
        // wfSession field.
        return wfSess;
    }

    /**
     * returns the status of the this WorkflowItem
     */
    @Override
    public String getStatus() {
        // A disabled item reports disabled whatever status it has stored.
        if (!isEnabled) {
            return STATUS_DISABLED;
        } else {
            return status;
        }
    }

    /**
     * Sets attributes from the given HashMap <p>
     *
     * @param attribMap HashMap
     */
    @Override
    public void setAttribs(HashMap attribMap) {
        // Base attributes are applied first, then the mapping name; an empty CUSTOM_CHAR_MAPPING
        // value is stored as null by the setter.
        super.setAttribs(attribMap);
        setCustomCharMappingName((String)attribMap.get("CUSTOM_CHAR_MAPPING"));
    }

    /**
     * clones the object, copying the encodings and the custom char mapping cache
     */
    @Override
    public Object clone() {
        // The clone gets the mapping name, both cached encodings and its own copy of the mapping
        // cache map, so later loads in one copy are not seen by the other; the cached mapping
        // objects themselves are shared.
        Translate wfItem = (Translate)super.clone();
        wfItem.customCharMappingName = customCharMappingName;
        wfItem.inboundEncoding = inboundEncoding;
        wfItem.outboundEncoding = outboundEncoding;
        wfItem.customCharMappingCache = new HashMap(customCharMappingCache);
        return wfItem;
    }

    /**
     * get name and type as the localized TRANSLATE_DATA text, ": " and the name
     */
    @Override
    public String getNameAndType() {
        // For a step named Orders the result is the localized TRANSLATE_DATA text followed by ":
        // Orders".
        return LocalizedText.getLocalizedString("TRANSLATE_DATA") + ": " +
                getName();
    }

    /**
     * Returns Hash Map of attributes and values to store in
     * the template.
     *
     * @return HashMap
     */
    @Override
    public HashMap getTemplateAttribs() {
        // Boolean settings are written as the strings TRUE or FALSE; the mapping name may be null
        // and is stored as such, which a HashMap allows.
        HashMap attribMap = new HashMap();
        attribMap.put("NAME", getName());
        attribMap.put("CONCURRENT", (isConcurrent()) ? "TRUE" : "FALSE");
        attribMap.put("ENABLED", (isEnabled()) ? "TRUE" : "FALSE");
        attribMap.put("ACTION", getAction());
        attribMap.put("ID", getId());
        attribMap.put("VLOC", getVisualLocation());
        attribMap.put("VLINK", getVisualLink());
        attribMap.put("INBOUND_ID", getInboundId());
        attribMap.put("INBOUND_NAME", getInboundName());
        attribMap.put("CUSTOM_CHAR_MAPPING", getCustomCharMappingName());
        attribMap.put("LOG_WFITEM_DETAILS",
                      (!isLogWfItemDetails()) ? "FALSE" : "TRUE");
        return attribMap;
    }

    /**
     * getSessionVarNames returns the variable names available to this
     * outbound, using the item's own session.
     */
    @Override
    public ArrayList getSessionVarNames(String idIn) {
        // Delegates to the two-argument form using this item's own session.
        return getSessionVarNames(idIn, wfSession);
    }

    /**
     * getSessionVarNames returns the variable names available to this
     * outbound as an ArrayList of Strings.<br>
     */
    public ArrayList getSessionVarNames(String idIn, WFSession session) {
        // With a null session the list is empty. When this item has an id, only the outbound
        // template stored under idIn in the session's outbound map contributes; otherwise every
        // outbound condition of every conditional template is looked up by its outbound id. Names
        // from several templates are appended as they come, duplicates included.
        ArrayList retList = new ArrayList();
        if (session != null) {

            OutboundTemplate ot = null;
            if (getId() != null) {
                ot = (OutboundTemplate)session.getOutboundMap().get(idIn);
                if (ot != null) {
                    retList.addAll(ot.getSessionVarNames());
                }
            } else {
                Iterator itr = condTemplateList.iterator();
                while (itr.hasNext()) {
                    ConditionalTemplate condTemp =
                        (ConditionalTemplate)itr.next();
                    Iterator ocItr =
                        condTemp.getOutboundConditions().iterator();
                    while (ocItr.hasNext()) {
                        OutboundCondition oc =
                            (OutboundCondition)ocItr.next();
                        ot = (OutboundTemplate)
                             session.getOutboundMap().get(oc.getOutboundId());
                        if (ot != null) {
                            retList.addAll(ot.getSessionVarNames());
                        }
                    } // inner while
                } // outter while
            } // if else
        } // if session != null


        return retList;
    }

    public String[] getSessionVarNamesAsStringArray(
        String outboundConditionName) {

        // A name that matches no condition yields an empty condition built from an empty map, so
        // the template below is then built from that empty condition's values.
        OutboundCondition oc = getOutboundByName(outboundConditionName);
        // The template is built directly from the condition's id, location and file name rather
        // than taken from a session, and getSessionVarNames(ot) appends the fixed localized names
        // to its own.
        OutboundTemplate ot = new OutboundTemplate();
        ot.setOutboundId(oc.getOutboundId());
        ot.setTemplateLocation(oc.getTemplateLocation());
        ot.setTemplateFileName(oc.getTemplate());
        ArrayList varList = getSessionVarNames(ot);
        // Entries may be plain names or maps; a map contributes only its VALUE, so the TYPE is
        // dropped for this display list.
        ArrayList newVarList =
            new ArrayList(); // a HashMap entry contributes its VALUE only
        for (int i = 0; i < varList.size(); i++) {
            Object object = varList.get(i);
            if (object instanceof String) {
                String varName = (String)object;
                newVarList.add(varName);
            } else if (object instanceof HashMap) {
                HashMap hm = (HashMap)object;
                String varName = (String)hm.get("VALUE");
                newVarList.add(varName);
            }
        } // for

        // An empty result gets the localized EMPTY_COMBO entry alone; otherwise the localized
        // SELECT entry is placed first, as the leading choice of a combo list.
        if (newVarList.isEmpty()) {
            newVarList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else if (varList.size() > 0) {
            newVarList.add(0, LocalizedText.getLocalizedString("SELECT"));
        }

        //!!!!!DO SOME NAME CLASH REMOVAL HERE!!!!!
        // note using a LinkedHashMap keep things in the same order as when they were generalted in code (above).
       LinkedHashMap removeDuplicates = new LinkedHashMap();
        // Duplicates collapse while first-seen order is kept, because a LinkedHashMap keeps
        // insertion order and putting an existing key again does not move it; for example [SELECT,
        // A, B, A] becomes [SELECT, A, B].
        for (int i = 0; i < newVarList.size(); i++) {
            String s = (String)newVarList.get(i);
            removeDuplicates.put(s, s);
        }
        newVarList.clear();
        Iterator it = removeDuplicates.values().iterator();
        while (it.hasNext()) {
            String s = (String)it.next();
            newVarList.add(s);
        }

        // The result is a String array sized to the de-duplicated list.
        return (String[])newVarList.toArray(new String[] {});
    }

    /**
     * create a list as an ArrayList of String=value or HashMap (VALUE, TYPE)
     * entries, with duplicates removed per type
     * @param ot
     * @return the session variable names without duplicates
     */
    public ArrayList getSessionVarNamesAsArrayList(OutboundTemplate ot) {

        // Outer map: a plain name maps to itself, while each TYPE maps to an inner map of the
        // VALUE names seen with that type. The same name under two types therefore survives once
        // per type, while repeats within one type collapse; output order follows HashMap
        // iteration, not input order.
        HashMap tempMapOuter = new HashMap();

        ArrayList list = getSessionVarNames(ot);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object object = list.get(i);

                if (object instanceof String) {
                    tempMapOuter.put(object, object);
                } else if (object instanceof HashMap) {
                    HashMap hm = (HashMap)object;
                    String varName = (String)hm.get("VALUE");
                    String type = (String)hm.get("TYPE");

                    // remove clash in names here, varName will be a String key
                    // in the tempMapInner
                    HashMap tempMapInner_removeDuplicatesPerType =
                        (HashMap)tempMapOuter.get(type);
                    // The inner map for a type is created the first time that type is seen and
                    // reused for every later entry of the same type.
                    if (tempMapInner_removeDuplicatesPerType == null) {
                        tempMapInner_removeDuplicatesPerType = new HashMap();
                        tempMapOuter.put(type,
                                         tempMapInner_removeDuplicatesPerType);
                    }
                    tempMapInner_removeDuplicatesPerType.put(varName, varName);
                }
            } // for i

        }
        // now add either the String or reconstruct the HashMap
        ArrayList retList = new ArrayList();
        // Rebuilding: a String value becomes a plain entry, and an inner map expands into one new
        // VALUE/TYPE map per distinct name. For example [A, {x,int}, {x,int}, {x,str}] yields A,
        // {x,int} and {x,str} in hash order.
        Iterator it = tempMapOuter.keySet().iterator();
        while (it.hasNext()) {
            Object type = it.next();
            Object value = tempMapOuter.get(type);
            if (value instanceof String) {
                retList.add(type);
            } else if (value instanceof HashMap) {
                HashMap tempMapInner_removeDuplicates =
                    (HashMap)value;
                Iterator it2 =
                    tempMapInner_removeDuplicates.keySet().iterator();

                while (it2.hasNext()) {
                    String varName = (String)it2.next();
                    HashMap newMap = new HashMap();
                    newMap.put("VALUE", varName);
                    newMap.put("TYPE", type);
                    retList.add(newMap);
                }
            }
        }
        return retList;
    }

    /**
     * getSessionVarNames returns the variable names available to this
     * outbound as an ArrayList of Strings.<br>
     */
    public ArrayList getSessionVarNames(OutboundTemplate ot) {
        // The template's own names come first when ot is not null, followed by twelve localized
        // names in a fixed order; these display names are the ones getCoreSessionVarName maps back
        // to their keys.
        ArrayList retList = new ArrayList();
        if (ot != null) {
            retList.addAll(ot.getSessionVarNames());
        }
        retList.add(LocalizedText.getLocalizedString("VALIDATION_ERRORS"));
        retList.add(LocalizedText.getLocalizedString("SEG_VAL_ERR"));
        retList.add(LocalizedText.getLocalizedString("ELEM_VAL_ERR"));
        retList.add(LocalizedText.getLocalizedString("TRN_SET_VAL_ERR"));
        retList.add(LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR"));

        retList.add(LocalizedText.getLocalizedString("TRANSLATION_ERRORS"));
        retList.add(LocalizedText.getLocalizedString("OUT_CHAR_COUNT"));
        retList.add(LocalizedText.getLocalizedString("OUT_RECORD_COUNT"));
        retList.add(LocalizedText.getLocalizedString("DATA_TYPE"));

        retList.add(LocalizedText.getLocalizedString("ELAPSED_TIME"));
        retList.add(LocalizedText.getLocalizedString("STOPPED_BY_VALIDATION_ERROR"));
        retList.add(LocalizedText.getLocalizedString("TRANSLATION_OUTPUT"));

        return retList;
    }

    /**
     * Sets the default values of this item's variables
     *
     */
    @Override
    public void initWorkflowItemDefaultVars(StatusContainer sc) {
        // A null container is ignored.
        if (sc == null)
            return; //dont do anything

        // Defaults are stored as strings, so flags are "FALSE" and counts "0"; OUT_RECORD_COUNT
        // goes into the container's session variable map while the others go into its item
        // variables.
        sc.getWfItemVariables().put("VALIDATION_ERRORS", "FALSE");
        sc.getWfItemVariables().put("TRANSLATION_ERRORS", "FALSE");
        sc.getWfItemVariables().put("COMMUNICATION_ERROR", "FALSE");
        sc.getWfItemVariables().put("OUT_CHAR_COUNT", "0");
        sc.getWfItemVariables().put("DATA_TYPE", "");
        sc.getWfItemVariables().put("ELAPSED_TIME", "0");
        sc.getWfItemVariables().put("STOPPED_BY_VALIDATION_ERROR", "FALSE");
        sc.getSessionVarMap().put("OUT_RECORD_COUNT", "0");
        sc.getWfItemVariables().put("TRANSLATION_OUTPUT", "");
    }

    /**
     * Maps a display name back to its key for the twelve fixed names by comparing it with each
     * localized text in turn; the first match wins, and any other name, such as a template
     * variable, comes back unchanged.
     */
    public String getCoreSessionVarName(String varName) {
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("TRANSLATION_ERRORS"))) {
            coreVal = "TRANSLATION_ERRORS";
        } else if (varName.equals(LocalizedText.getLocalizedString("VALIDATION_ERRORS"))) {
            coreVal = "VALIDATION_ERRORS";
        } else if (varName.equals(LocalizedText.getLocalizedString("ELEM_VAL_ERR"))) {
            coreVal = "ELEM_VAL_ERR";
        } else if (varName.equals(LocalizedText.getLocalizedString("SEG_VAL_ERR"))) {
            coreVal = "SEG_VAL_ERR";
        } else if (varName.equals(LocalizedText.getLocalizedString("TRN_SET_VAL_ERR"))) {
            coreVal = "TRN_SET_VAL_ERR";
        } else if (varName.equals(LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR"))) {
            coreVal = "FNCT_GRP_VAL_ERR";
        } else if (varName.equals(LocalizedText.getLocalizedString("ELAPSED_TIME"))) {
            coreVal = "ELAPSED_TIME";
        } else if (varName.equals(LocalizedText.getLocalizedString("OUT_CHAR_COUNT"))) {
            coreVal = "OUT_CHAR_COUNT";
        } else if (varName.equals(LocalizedText.getLocalizedString("OUT_RECORD_COUNT"))) {
            coreVal = "OUT_RECORD_COUNT";
        } else if (varName.equals(LocalizedText.getLocalizedString("DATA_TYPE"))) {
            coreVal = "DATA_TYPE";
        } else if (varName.equals(LocalizedText.getLocalizedString("STOPPED_BY_VALIDATION_ERROR"))) {
            coreVal = "STOPPED_BY_VALIDATION_ERROR";
        } else if (varName.equals(LocalizedText.getLocalizedString("TRANSLATION_OUTPUT"))) {
            coreVal = "TRANSLATION_OUTPUT";
        }
        return coreVal;
    }

    /**
     * Maps one of the twelve fixed keys to its localized text and returns any other name
     * unchanged; for example "ELAPSED_TIME" returns the localized ELAPSED_TIME text, which
     * getCoreSessionVarName turns back into "ELAPSED_TIME".
     */
    public String getLocalizedSessionVarName(String varName) {
        String locVal = varName;
        if (varName.equals("TRANSLATION_ERRORS")) {
            locVal = LocalizedText.getLocalizedString("TRANSLATION_ERRORS");
        } else if (varName.equals("VALIDATION_ERRORS")) {
            locVal = LocalizedText.getLocalizedString("VALIDATION_ERRORS");
        } else if (varName.equals("SEG_VAL_ERR")) {
            locVal = LocalizedText.getLocalizedString("SEG_VAL_ERR");
        } else if (varName.equals("ELEM_VAL_ERR")) {
            locVal = LocalizedText.getLocalizedString("ELEM_VAL_ERR");
        } else if (varName.equals("TRN_SET_VAL_ERR")) {
            locVal = LocalizedText.getLocalizedString("TRN_SET_VAL_ERR");
        } else if (varName.equals("FNCT_GRP_VAL_ERR")) {
            locVal = LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR");
        } else if (varName.equals("ELAPSED_TIME")) {
            locVal = LocalizedText.getLocalizedString("ELAPSED_TIME");
        } else if (varName.equals("OUT_CHAR_COUNT")) {
            locVal = LocalizedText.getLocalizedString("OUT_CHAR_COUNT");
        } else if (varName.equals("OUT_RECORD_COUNT")) {
            locVal = LocalizedText.getLocalizedString("OUT_RECORD_COUNT");
        } else if (varName.equals("DATA_TYPE")) {
            locVal = LocalizedText.getLocalizedString("DATA_TYPE");
        } else if (varName.equals("STOPPED_BY_VALIDATION_ERROR")) {
            locVal = LocalizedText.getLocalizedString("STOPPED_BY_VALIDATION_ERROR");
        } else if (varName.equals("TRANSLATION_OUTPUT")) {
            locVal = LocalizedText.getLocalizedString("TRANSLATION_OUTPUT");
        }
        return locVal;
    }

    /**
     * Returns the outbound conditions of all conditional templates.
     */
    public ArrayList getOutboundConditions() {
        // Flattens conditions in template order and then condition order; the list holds the
        // condition objects themselves, so changes made through it affect this item's templates.
        ArrayList retList = new ArrayList();
        Iterator itr = condTemplateList.iterator();
        while (itr.hasNext()) {
            ConditionalTemplate condTemp = (ConditionalTemplate)itr.next();
            Iterator ocItr = condTemp.getOutboundConditions().iterator();
            while (ocItr.hasNext()) {
                OutboundCondition oc = (OutboundCondition)ocItr.next();
                retList.add(oc);
            } // inner while
        } // outter while
        return retList;
    }

    /**
     * Returns the id of the first non-null condition, which may itself be null, or null when there
     * are no conditions.
     */
    public String getFirstOutboundId() {
        ArrayList condList = this.getOutboundConditions();
        String outid = null;
        Iterator itr = condList.iterator();
        while (itr.hasNext()) {
            OutboundCondition outCond = (OutboundCondition)itr.next();
            if (outCond != null) {
                outid = outCond.getOutboundId();
                break;
            }
        }
        return outid;
    }

    /**
     * The index counts every condition, null ones included, starting at 1. A matched condition
     * without an id gets a placeholder, for example "NOTMAPPED7-3" for item id 7 and the third
     * condition; a null name, or no match, returns null.
     */
    public String getOutboundIdFromName(String outboundName) {
        ArrayList condList = this.getOutboundConditions();
        String outid = null;
        int index = 0;
        Iterator itr = condList.iterator();
        while (itr.hasNext()) {
            OutboundCondition outCond = (OutboundCondition)itr.next();
            index++;
            if (outCond != null) {
                if (outCond.getOutboundName() != null &&
                    outboundName != null) {
                    if (outboundName.equals(outCond.getOutboundName())) {
                        outid = outCond.getOutboundId();
                        if (outid == null || outid.isEmpty())
                            outid = "NOTMAPPED" + this.getId() + "-" + index;
                        break;
                    }
                }
            }
        }
        return outid;
    }

    /**
     * Never returns null: a null name or no match gives a new condition built from an empty map
     * that belongs to no template.
     */
    public OutboundCondition getOutboundByName(String srchname) {
        ArrayList condList = this.getOutboundConditions();
        Iterator itr = condList.iterator();
        while (itr.hasNext()) {
            OutboundCondition outCond = (OutboundCondition)itr.next();
            if (outCond != null) {
                if (srchname != null &&
                    srchname.equals(outCond.getOutboundName())) {
                    return outCond;
                }
            }
        }
        return new OutboundCondition(new HashMap());
    }

    /**
     * Same fallback as getOutboundByName, searched by outbound id instead of name.
     */
    public OutboundCondition getOutboundById(String outboundId) {
        ArrayList condList = this.getOutboundConditions();
        OutboundCondition outboundCondition = null;
        Iterator itr = condList.iterator();
        while (itr.hasNext()) {
            OutboundCondition outCond = (OutboundCondition)itr.next();
            if (outCond != null) {
                if (outboundId != null &&
                    outboundId.equals(outCond.getOutboundId())) {
                    outboundCondition = outCond;
                    break;
                }
            }
        }
        if (outboundCondition == null)
            outboundCondition = new OutboundCondition(new HashMap());
        return outboundCondition;
    }

    public CustomCharMapping getCustomCharMapping() {
    	// Returns null when the feature is off; otherwise the two getters fill the encoding
    	// fields, which are then passed to the lookup below.
    	if (!BridgeGateController.enableCustomCharMapping) {
            return null;
        }
        getInboundEncoding();
        getOutboundEncoding();
        return getCustomCharMapping(inboundEncoding, outboundEncoding);
    }

    /**
     * Return an instance of CustomCharMapping
     * @param srcEncoding
     * @param destEncoding
     * @return the mapping, or null if none applies
     */
    public CustomCharMapping getCustomCharMapping(String srcEncoding,
                                                  String destEncoding) {
        // Null when the feature is off, no mapping name is set, or the name is "false"; beyond
        // this check the configured name does not affect which mapping is chosen.
        if (!BridgeGateController.enableCustomCharMapping ||
            customCharMappingName == null ||
            customCharMappingName.equalsIgnoreCase("false")) {
            return null;
        }
        if (srcEncoding == null || destEncoding == null) {
            return null;
        }

        // Cache key is source + "/" + destination, so each direction of a pair is cached
        // separately.
        CustomCharMapping customCharMapping =
                (CustomCharMapping)customCharMappingCache.get(srcEncoding +
                "/" + destEncoding);
        if (customCharMapping != null) {
            return customCharMapping;
        }

        String realName = null;
        try {

            // The account name scopes the controller's lookup of the mapping by name.
            String acctName = wfSession.getAccount().getAccountName();

            // A source of one of the three OI-Shift_JIS names picks a SJIS_TO_ name from the
            // destination; otherwise a destination of one of them picks a _TO_SJIS name from the
            // source. Two-part names are joined with "+", for example "OI-Shift_JIS-Dbl" to
            // "JEF-KANJI_EBCDIC" gives "SJIS_TO_JEF-KANJI+SJIS_TO_EBCDIC-JEF"; an unlisted pair
            // leaves realName null.
            if (srcEncoding.equals("OI-Shift_JIS") ||
                srcEncoding.equals("OI-Shift_JIS-Sgl") ||
                srcEncoding.equals("OI-Shift_JIS-Dbl")) {
                if (destEncoding.equals("EBCDIC-JP")) {
                    realName = "SJIS_TO_EBCDIC";
                } else if (destEncoding.equals("EBCDIK-JP")) {
                    realName = "SJIS_TO_EBCDIK";
                } else if (destEncoding.equals("IBM-KANJI_NO-MIX")) {
                    realName = "SJIS_TO_IBM-KANJI";
                } else if (destEncoding.equals("IBM-KANJI_EBCDIC-JP")) {
                    realName = "SJIS_TO_IBM-KANJI+SJIS_TO_EBCDIC";
                } else if (destEncoding.equals("IBM-KANJI_EBCDIK-JP")) {
                    realName = "SJIS_TO_IBM-KANJI+SJIS_TO_EBCDIK";
                } else if (destEncoding.equals("EBCDIC-JEF")) {
                    realName = "SJIS_TO_EBCDIC-JEF";
                } else if (destEncoding.equals("EBCDIK-JEF")) {
                    realName = "SJIS_TO_EBCDIK-JEF";
                } else if (destEncoding.equals("JEF-KANJI")) {
                    realName = "SJIS_TO_JEF-KANJI";
                } else if (destEncoding.equals("JEF-KANJI_EBCDIC")) {
                    realName = "SJIS_TO_JEF-KANJI+SJIS_TO_EBCDIC-JEF";
                } else if (destEncoding.equals("JEF-KANJI_EBCDIK")) {
                    realName = "SJIS_TO_JEF-KANJI+SJIS_TO_EBCDIK-JEF";
                }
            } else if (destEncoding.equals("OI-Shift_JIS") ||
                    destEncoding.equals("OI-Shift_JIS-Sgl") ||
                    destEncoding.equals("OI-Shift_JIS-Dbl")) {
                if (srcEncoding.equals("EBCDIC-JP")) {
                    realName = "EBCDIC_TO_SJIS";
                } else if (srcEncoding.equals("EBCDIK-JP")) {
                    realName = "EBCDIK_TO_SJIS";
                } else if (srcEncoding.equals("IBM-KANJI_NO-MIX")) {
                    realName = "IBM-KANJI_TO_SJIS";
                } else if (srcEncoding.equals("IBM-KANJI_EBCDIC-JP")) {
                    realName = "IBM-KANJI_TO_SJIS+EBCDIC_TO_SJIS";
                } else if (srcEncoding.equals("IBM-KANJI_EBCDIK-JP")) {
                    realName = "IBM-KANJI_TO_SJIS+EBCDIK_TO_SJIS";
                } else if (srcEncoding.equals("EBCDIC-JEF")) {
                    realName = "EBCDIC-JEF_TO_SJIS";
                } else if (srcEncoding.equals("EBCDIK-JEF")) {
                    realName = "EBCDIK-JEF_TO_SJIS";
                } else if (srcEncoding.equals("JEF-KANJI")) {
                    realName = "JEF-KANJI_TO_SJIS";
                } else if (srcEncoding.equals("JEF-KANJI_EBCDIC")) {
                    realName = "JEF-KANJI_TO_SJIS+EBCDIC-JEF_TO_SJIS";
                } else if (srcEncoding.equals("JEF-KANJI_EBCDIK")) {
                    realName = "JEF-KANJI_TO_SJIS+EBCDIK-JEF_TO_SJIS";
                }
            }

            // Only a recognized encoding pair is looked up; otherwise the mapping stays null.
            if (realName != null) {
                customCharMapping =
                        BridgeGateController.getInstance().getCustomCharMapping(acctName,
                                                                                  realName);
            }

        } catch (BridgeGateException ex) {
            // A load failure is recorded as a translation error on this item's status container,
            // and the method goes on with a null mapping.
            this.statusContainer.addTranslationError(LocalizedText.encodeKey("ERR_LOAD_CSTM_CHAR_CONV_") +
                                                  ex.getException());
        }
        // A missing mapping records a not-found error naming realName, which is null for an
        // unrecognized pair. It is not cached, so every later call for that pair tries again and
        // records another error; a found mapping is cached under its pair.
        if (customCharMapping == null) {
            this.statusContainer.addTranslationError(LocalizedText.encodeKey("ERR_CSTM_CHAR_CONV_NOT_FOUND_") + realName);
        } else {
            customCharMappingCache.put(srcEncoding + "/" + destEncoding,
                                       customCharMapping);
        }

        return customCharMapping;
    }

    public String getCustomCharMappingName() {
        return customCharMappingName;
    }

    /**
     * An empty name becomes null, so an empty attribute behaves like an absent one.
     */
    public void setCustomCharMappingName(String mappingName) {
        if ("".equals(mappingName)) {
            customCharMappingName = null;
        } else {
            customCharMappingName = mappingName;
        }
    }

    /**
     * Return the encoding of the inbound GetData, or of the first GetData
     * of a called workflow
     */
    public String getInboundEncoding() {
        // The lookup runs only while the field is null, so a failed lookup is retried on the next
        // call. The inbound item's own encoding is used for a GetData, or the first GetData of the
        // called workflow for a CallWorkflow; other item types leave null. Exceptions are only
        // logged.
        if (inboundEncoding == null) {
            try {
                Workflow workflow = wfSession.getWorkflow();
                String inboundId = getInboundId();
                IWorkflowItem iWFItem = workflow.getWfItemById(inboundId);
                if (iWFItem != null) {
                    if (iWFItem instanceof GetData) {
                        inboundEncoding = ((GetData)iWFItem).getEncoding();
                    } else if (iWFItem instanceof CallWorkflow &&
                               ((CallWorkflow)iWFItem).getCalledWf() != null &&
                               ((CallWorkflow)iWFItem).getCalledWf().
                               getFirstGetData() != null) {
                        inboundEncoding =
                                ((CallWorkflow)iWFItem).getCalledWf().getFirstGetData().
                                getEncoding();
                    }
                }
                if (inboundEncoding != null) {
                    inboundEncoding =
                            GeneralUtil.getCanonicalCharsetName(inboundEncoding);
                }

            } catch (Exception ex) {
                Log.debug(this.getClass()," getInboundEncoding() error:" + (ex != null ? ex.getMessage() : ""));
            }
        }
        return inboundEncoding;
    }

    /**
     * Loop over the outbound conditions and use the send datas to get
     * the encoding
     */
    public String getOutboundEncoding() {
        // Every outbound condition is matched to a SendData anywhere in the workflow's item tree,
        // and the first non-null encoding found is kept. Later, different encodings do not change
        // it; a SendData with a null encoding leaves the field null, so the next match can still
        // set it.
        if (outboundEncoding == null) {
            List iList = wfSession.getWorkflow().getItemList();
            ArrayList ctList = getCondTemplateList();
            Iterator iter = ctList.iterator();
            while (iter.hasNext()) {
                ConditionalTemplate ct = (ConditionalTemplate)iter.next();
                ArrayList ocList = ct.getOutboundConditions();
                Iterator ocIter = ocList.iterator();
                while (ocIter.hasNext()) {
                    OutboundCondition oc = (OutboundCondition)ocIter.next();
                    SendData sendData =
                            getSendData(oc.getOutboundId(), iList);
                    if (sendData != null) {
                        if (outboundEncoding == null) {
                            outboundEncoding = sendData.getEncoding();
                        } else {
                            if (!outboundEncoding.equals(sendData.getEncoding())) {
                                // disagreeing outbound encodings are ignored,
                                // the first one found is used
                            }
                        }
                    }
                }
            }
            // Canonicalized the same way as the inbound encoding, so both sides of the mapping
            // cache key use the same naming.
            if (outboundEncoding != null) {
                outboundEncoding =
                        GeneralUtil.getCanonicalCharsetName(outboundEncoding);
            }
        }
        return outboundEncoding;
    }

    /**
     * Only an inbound encoding of exactly OI-Shift_JIS is replaced, with a flavor chosen from the
     * outbound encoding. Because the cached field is overwritten, later getCustomCharMapping calls
     * use the flavored name.
     */
    public void mangleSJIS() {
        getInboundEncoding();
        if ("OI-Shift_JIS".equals(inboundEncoding)) {
            getOutboundEncoding();
            inboundEncoding = mangleSJIS(outboundEncoding);
        }
    }

    /**
     * For example "EBCDIK-JEF" gives "OI-Shift_JIS-Sgl", "JEF-KANJI" gives "OI-Shift_JIS-Dbl", and
     * anything else, null or "IBM-KANJI_EBCDIC-JP" included, gives plain "OI-Shift_JIS".
     */
    public static String mangleSJIS(String outboundEncoding) {
        String newSJISFlavor = "OI-Shift_JIS";
        if ("EBCDIC-JP".equals(outboundEncoding) ||
            "EBCDIK-JP".equals(outboundEncoding) ||
            "EBCDIC-JEF".equals(outboundEncoding) ||
            "EBCDIK-JEF".equals(outboundEncoding)) {
            newSJISFlavor = "OI-Shift_JIS-Sgl";
        } else if ("IBM-KANJI_NO-MIX".equals(outboundEncoding) ||
                   "JEF-KANJI".equals(outboundEncoding)) {
            newSJISFlavor = "OI-Shift_JIS-Dbl";
        }
        return newSJISFlavor;
    }


    /**
     *
     * Recursively Finds the SendData with the specified outboundId in the item List
     * @param outboundId String
     * @param itemList List
     * @return SendData, or null if none is found
     */
    private static SendData getSendData(String outboundId, List itemList) {
        // Depth-first search in list order that returns the first SendData whose outbound id
        // equals outboundId; SendData items are not searched inside, other items are searched
        // through their child lists, and a null outboundId never matches.
        Iterator iter = itemList.iterator();
        while (iter.hasNext()) {
            WorkflowItem wfItem = (WorkflowItem)iter.next();
            if (wfItem instanceof SendData) {
                String testId = ((SendData)wfItem).getOutboundId();
                if (outboundId != null && outboundId.equals(testId)) {
                    return (SendData)wfItem;
                }
            } else {
                if (wfItem.getItemList().size() > 0) {
                    SendData retVal = getSendData(outboundId, wfItem.getItemList());
                    if (retVal != null) {
                        return retVal;
                    }
                }
            }
        }
        return null;
    }

    /** getImagePath16 returns path for 16x16 display icon.  */
    @Override
    public String getImagePath16() {
        return ImageUtil.imgTranslate16;
    }

    /** getImagePath24x16 returns path for 24x16 display icon.  */
    @Override
    public String getImagePath24x16() {
        return ImageUtil.imgTranslate24x16;
    }

    /** getWithDescrImagePath16 returns path for 16x16 display icon.  */
    @Override
    public String getWithDescrImagePath16() {
        return ImageUtil.imgTranslateWithDescr16;
    }

    /** getImagePath32 returns path for 32x32 display icon. */
    @Override
    public String getImagePath32() {
        return ImageUtil.imgTranslate32;
    }

    @Override
    public boolean isDependent(String wfGroup, String wfName) {
        // Only dependence on a whole workflow group is detected; any non-null wfName returns false
        // at once.
        boolean isDependent = false;

        // Only a whole workflow group is checked here; a check for a
        // specific workflow returns false
        if (wfName != null) {
            return isDependent;
        }

        // Each location is normalized, split on "/", and its second segment compared with wfGroup
        // ignoring case; for example "ACCT/Billing/Daily/file.dat" matches group "billing".
        // Exceptions are printed and leave the result as found so far.
        try {
            // Check Conditional Templates (TEMPLATE_LOCATION)
            // Each Condtional Templates has an outbound condition

            ArrayList ctList = this.getCondTemplateList();
            Iterator iter = ctList.iterator();
            while (iter.hasNext()) {
                ConditionalTemplate ct = (ConditionalTemplate)iter.next();

                // TEMPLATE_LOCATION
                // ACCOUNT/WORKFLOW GROUP/WORKFLOW NAME/FILE.dat
                if (ct.getTemplateLocation() != null) {
                    String templateLocation =
                        FileUtil.makePathConsistant(ct.getTemplateLocation());
                    String[] splits = templateLocation.split("/");
                    String wfGroupPart = splits[1];
                    if (wfGroupPart != null) {
                        if (wfGroupPart.equalsIgnoreCase(wfGroup)) {
                            isDependent = true;
                            // This break leaves the outer loop, so the first matching template
                            // location ends the search.
                            break;
                        }
                    }
                }

                // Check Outbound Conditions (TEMPLATE_LOCATION)
                // ACCOUNT/WORKFLOW GROUP/WORKFLOW NAME/FILE.dat
                ArrayList outCondList = ct.getOutboundConditions();
                Iterator outCondIter = outCondList.iterator();
                while (outCondIter.hasNext()) {
                    OutboundCondition outCond =
                        (OutboundCondition)outCondIter.next();
                    String templateLocation =
                        FileUtil.makePathConsistant(outCond.getTemplateLocation());
                    String[] splits = templateLocation.split("/");
                    String wfGroupPart = splits[1];
                    if (wfGroupPart != null) {
                        if (wfGroupPart.equalsIgnoreCase(wfGroup)) {
                            isDependent = true;
                            // This break leaves only the inner loop; the outer loop keeps going,
                            // but isDependent stays true.
                            break;
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isDependent;
    }

    @Override
    public boolean updateDependent(String origWorkflowWFGroup,
                                   String origWorkflowName,
                                   String newWorkflowWFGroup,
                                   String newWorkflowName) {
        // Changes are made only when isDependent reports a match for the group, so a non-null
        // origWorkflowName means nothing is rewritten and true is returned.
        boolean success = true;
        try {
            if (this.isDependent(origWorkflowWFGroup, origWorkflowName)) {

                // Check Conditional Templates (TEMPLATE_LOCATION)
                // Each Condtional Templates has an outbound condition
                ArrayList ctList = this.getCondTemplateList();
                Iterator iter = ctList.iterator();
                while (iter.hasNext()) {
                    ConditionalTemplate ct = (ConditionalTemplate)iter.next();

                    // TEMPLATE_LOCATION
                    // ACCOUNT/WORKFLOW GROUP/WORKFLOW NAME/FILE.dat
                    if (ct.getTemplateLocation() != null) {
                        // update templateLocation if it contains the old
                        // workflow group
                        String templateLocation =
                            FileUtil.makePathConsistant(ct.getTemplateLocation());
                        String[] splits = templateLocation.split("/");
                        String wfGroupPart = splits[1];
                        if (wfGroupPart != null) {
                            if (wfGroupPart.equalsIgnoreCase(origWorkflowWFGroup)) {
                                // Every path segment equal to the old group, ignoring case, is
                                // replaced, not only the second one; for example
                                // "ACCT/Billing/Billing/f.dat" renamed to Sales becomes
                                // "ACCT/Sales/Sales/f.dat".
                                StringBuilder sb = new StringBuilder();
                                for (String part : splits) {
                                    if (sb.length() > 0) {
                                        sb.append("/");
                                    }
                                    // replace every part equal to the old wf group
                                    if (part != null && part.equalsIgnoreCase(origWorkflowWFGroup)) {
                                        sb.append(newWorkflowWFGroup);
                                    } else {
                                        sb.append(part);
                                    }
                                }
                                // Both the template's field and its TEMPLATE_LOCATION attribute
                                // are updated so they hold the same path.
                                ct.setTemplateLocation(sb.toString());
                                ct.getAttributeMap().put("TEMPLATE_LOCATION",
                                                         sb.toString());
                            }
                        }
                    }

                    // Check Outbound Conditions (TEMPLATE_LOCATION)
                    // ACCOUNT/WORKFLOW GROUP/WORKFLOW NAME/FILE.dat
                    ArrayList outCondList = ct.getOutboundConditions();
                    Iterator outCondIter = outCondList.iterator();
                    while (outCondIter.hasNext()) {
                        OutboundCondition outCond =
                            (OutboundCondition)outCondIter.next();
                        String templateLocation =
                            FileUtil.makePathConsistant(outCond.getTemplateLocation());
                        String[] splits = templateLocation.split("/");
                        String wfGroupPart = splits[1];
                        if (wfGroupPart != null) {
                            if (wfGroupPart.equalsIgnoreCase(origWorkflowWFGroup)) {
                                StringBuilder sb = new StringBuilder();
                                for (String part : splits) {
                                    if (sb.length() > 0) {
                                        sb.append("/");
                                    }
                                    // replace every part equal to the old wf group
                                    if (part != null && part.equalsIgnoreCase(origWorkflowWFGroup)) {
                                        sb.append(newWorkflowWFGroup);
                                    } else {
                                        sb.append(part);
                                    }
                                }
                                // The condition's field and its TEMPLATE_LOCATION attribute are
                                // updated together, as for the conditional template above.
                                outCond.setTemplateLocation(sb.toString());
                                outCond.getAttributeMap().put("TEMPLATE_LOCATION",
                                                              sb.toString());
                            }
                        }
                    }

                }

            }

        } catch (Exception e) {
            // Any exception makes the result false; locations already rewritten before the failure
            // keep their new values.
            success = false;
            e.printStackTrace();
        }

        return success;
    }


}
