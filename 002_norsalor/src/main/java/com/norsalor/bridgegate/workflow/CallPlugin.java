/*
 * A workflow item that runs a configured Plugin. execute() records the session and state, then
 * processPlugin() works on a clone of the plugin: it fills the clone's inbound argument map from
 * each inbound field, formats each value with a DataFormatter and runs the plugin. It then copies
 * the plugin's outbound values into session variables under this item's id. Failures for a field
 * or for the run are appended as error messages and not thrown. The other methods supply names,
 * image paths, template attributes and cloning.
 */
package com.norsalor.bridgegate.workflow;

import com.google.common.collect.FluentIterable;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CallPlugin extends WorkflowItem {

    private static final long serialVersionUID = 1L;
    /**
     * processPlugin runs a clone of this instance, so argument maps are filled on the copy and not
     * on this configured instance.
     */
    public Plugin plugin = null;
    /**
     * Set on every execute, even when no plugin is configured, so performedAction() is true after
     * any run.
     */
    private boolean pluginCalled = false;

    public CallPlugin() {
        setAction("CALL_PLUGIN");
        setType("CALL_PLUGIN");
    }

    @Override
    public String getNameAndType() {
        return LocalizedText.getLocalizedString("EXE_PLUGIN") + ": " + getName();
    }

    public CallPlugin(final Plugin plugin) {
        setAction("CALL_PLUGIN");
        setType("CALL_PLUGIN");
        this.plugin = plugin;
    }

    /***
     * execute()
     *
     * This function will be executed at runtime only. In this module, it
     * runs the configured plugin.
     */
    @Override
    public WFSession execute(final WFSession wfS) {
        // With a null plugin the item is marked executed and processing, but complete is never
        // set.
        setWfSession(wfS);
        setExecuted(true);
        setStatus(STATUS_PROCESSING);
        pluginCalled = true;
        if (plugin != null) {
            processPlugin();
            setComplete(true);
        }

        return wfSession;
    }

    @Override
    public boolean performedAction() {
        return pluginCalled;
    }

    /**
     * This method will deal with plugin I/O parameters.
     */
    @SuppressWarnings("unchecked")
    public void processPlugin() {
        Plugin pluginInstance = (Plugin) plugin.clone();
        // The status container for this item's id is passed so formatting problems are recorded
        // against this item.
        DataFormatter formatter = new DataFormatter(
                null, new HashMap(),
                wfSession.getStatusContainer(getId()),
                wfSession);
        ArrayList pluginFields = pluginInstance.getInboundFieldList();
        Field pluginField;
        Iterator plgItr;
        String plgMapName;
        String plgArgName;
        HashMap pluginInArgMap = pluginInstance.getInboundArgMap();
        String propName;
        String propValue;

        plgItr = pluginFields.iterator();
        while (plgItr.hasNext()) {
            try {
                pluginField = (Field) plgItr.next();
                String plgRecType = pluginField.getRecordType();
                String plgFieldType = pluginField.getFieldType();

                // PROPERTY and CONSTANT fields skip all lookup: the else branch stores the field's
                // own value under its argument name.
                if (!"PROPERTY".equals(plgFieldType) && !"CONSTANT".equals(plgFieldType)) {
                    plgMapName = pluginField.getMapName();
                    plgArgName = pluginField.getArgName();
                    String tempString = "";
                    // Account keys match either the localized label, only when a map name is set,
                    // or the core key "ACCOUNT_KEYS".
                    if (((plgMapName != null) && LocalizedText.getLocalizedString("ACCOUNT_KEYS").equals(plgRecType)) || "ACCOUNT_KEYS".equals(plgRecType)) {
                        tempString = wfSession.getAccountData(plgMapName);
                    } else if ((plgRecType != null) && (plgRecType.length() > 0)) {
                        Relation rel = new Relation();
                        OutboundLoopProcessor oblp = new OutboundLoopProcessor();
                        oblp.setWfSession(wfSession);
                        oblp.setRelation(rel);
                        oblp.setWfItemId(getId());
                        oblp.setTemplateHeader(new HashMap<>());
                        oblp.init();
                        oblp.initTradingPartnerInfo();
                        Object dataObject;
                        // System data is tried first; a non-String or empty result leaves
                        // tempString empty, so the relation lookup below runs.
                        if (LocalizedText.getLocalizedString("SYSTEM_DATA").equals(plgRecType) || "SYSTEM_DATA".equals(plgRecType)) {
                            dataObject = oblp.getDataObjectFromSysData(plgMapName, rel);
                            if (dataObject instanceof String) {
                                tempString = (String) dataObject;
                            }
                        }
                        // For example, a SYSTEM_DATA lookup returning "" falls through to
                        // getDataObjectFromRelation with the same record type and map name.
                        if ((tempString == null) || (tempString.length() == 0)) {
                            dataObject = oblp.getDataObjectFromRelation(plgRecType, plgMapName, rel, pluginField);
                            if (dataObject instanceof String) {
                                tempString = (String) dataObject;
                            }
                        }

                    } else {
                        // With no record type, the value is a session variable whose name ends
                        // with the map name. A non-String value fails the cast and is handled as
                        // an error for this field.
                        if (plgMapName != null) {
                            tempString = (String) wfSession.getSessionVarByEndsWith(this.getId(), plgMapName);
                        }
                    }
                    // Defaults of ALPHA and length "0" are applied before formatting; the
                    // formatter receives a clone of the field.
                    if (pluginField.getFieldType() == null) {
                        pluginField.setFieldType("ALPHA");
                    }
                    if (pluginField.getLength() == null) {
                        pluginField.setLength("0");
                    }
                    tempString = formatter.getData(tempString, (Field) pluginField.clone());
                    // Entries are keyed by argument name, so a later field with the same name
                    // overwrites an earlier one.
                    pluginInArgMap.put(plgArgName, tempString);
                } else {
                    propName = pluginField.getArgName();
                    propValue = pluginField.getValue();
                    pluginInArgMap.put(propName, propValue);
                }

            } catch (Throwable exception) {
                String err = "";
                if (exception.getMessage() != null) {
                    err = exception.getMessage();
                }
                appendErrorMessage(new BridgeGateException(LocalizedText.encodeKey("PROCESS_PLUGIN_ARGS_") + " " + err));
                Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), exception.getMessage());
            }
        }

        try {

            // The plugin receives this item's id, session and name before execute() so it can
            // write into the session.
            pluginInstance.setwfItemId(getId());
            pluginInstance.setWfSession(wfSession);
            pluginInstance.setWfItemName(name);
            setStatus(STATUS_PROCESSING);
            pluginInstance.execute();
            // Reached only if execute() returns normally.
            setStatus(STATUS_COMPLETE);
        } catch (Throwable exception) {
            setStatus(STATUS_ERROR);
            setComplete(false);
            String err = "";
            if (exception.getMessage() != null) {
                err = exception.getMessage();
            }
            appendErrorMessage(new BridgeGateException(LocalizedText.encodeKey("PROCESS_PLUGIN_EXCEPTION_") + " " + err));
            Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), exception.getMessage());
        } finally {
            try {
                // Errors recorded in the status container during the run switch the status to
                // ERROR even after a normal return; a failure of this check is ignored.
                if ((plugin != null) && getStatusContainer().hasProcessingErrors()) {
                    setStatus(STATUS_ERROR);
                }
            } catch (Exception e1) {
            }
        }

        // Collects the outbound field map names, skipping nulls, plus the outbound arg map keys,
        // without duplicates. For example, fields {A, B} and map {B:x, C:y} give {A, B, C}, and A
        // is stored as null.
        Set<String> fields = FluentIterable.from(pluginInstance.getOutboundFieldList())
                .filter(outField -> outField.getMapName() != null)
                .transform(Field::getMapName)
                .append(pluginInstance.getOutboundArgMap().keySet())
                .toSet();

        for (String field : fields) {
            wfSession.putSessionVar(this.getId(), field, pluginInstance.getOutboundArgMap().get(field));
        }
    }

    /***
     * setAttribs() is used for workflow definitions that store plugin
     * meta data.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setAttribs(HashMap attribMap) {
        // Nothing plugin-specific is read here; only the base item's attributes are set.
        super.setAttribs(attribMap);
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String toString() {
        return "Plugin";
    }

    /**
     * getCoreSessionVarName() is used to identify the session variable used by
     * this workflow item that is being saved to the workflowSession Object. The
     * variable name is not necessarily the localized name, but can be.
     */
    public String getCoreSessionVarName(String varName) {
        // Maps three localized labels back to their core keys; any other name is returned
        // unchanged.
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("ELAPSED_TIME"))) {
            coreVal = "ELAPSED_TIME";
        } else if (varName.equals(LocalizedText.getLocalizedString("RESULTS"))) {
            coreVal = "RESULTS";
        } else if (varName.equals(LocalizedText.getLocalizedString("DATA_FOUND"))) {
            coreVal = "DATA_FOUND";
        }
        return coreVal;
    }

    /**
     * getLocalizedSessionVarName() is used to identify the session variable
     * used by this workflow item that is being saved to the workflowSession
     * Object. The variable name is not necessarily the localized name, but can
     * be.
     */
    public String getLocalizedSessionVarName(String varName) {
        // Only ELAPSED_TIME is translated; any other name is returned as given.
        String locVal = varName;
        if (varName.equals("ELAPSED_TIME")) {
            locVal = LocalizedText.getLocalizedString("ELAPSED_TIME");
        }
        return locVal;
    }

    /**
     * getTemplateAttribs() is used serialize a workflow definition to a file.
     *
     * @returns a HashMap containing the workflow definition meta data.
     */
    @Override
    public HashMap getTemplateAttribs() {
        // Booleans are stored as the strings "TRUE" and "FALSE"; the plugin itself is not part of
        // this map.
        HashMap attribMap = new HashMap();

        attribMap.put("NAME", getName());
        attribMap.put("CONCURRENT", ((isConcurrent()) ? "TRUE" : "FALSE"));
        attribMap.put("ACTION", getAction());
        attribMap.put("VLOC", getVisualLocation());
        attribMap.put("VLINK", getVisualLink());
        attribMap.put("ID", getId());
        attribMap.put("ENABLED", ((isEnabled()) ? "TRUE" : "FALSE"));
        attribMap.put("LOG_WFITEM_DETAILS", (isLogWfItemDetails()) ? "TRUE" : "FALSE");
        return attribMap;
    }

    /***
     * This method is used to return an ArrayList containing data about the
     * named variables. Typically, the idIn is the workflow item's id and the
     * returned ArrayList is the name of each variable stored with the
     * workflowSession object.
     ***/
    @SuppressWarnings("unchecked")
    @Override
    public ArrayList getSessionVarNames(final String idIn) {
        // The localized ELAPSED_TIME comes first. The plugin's outbound argument names follow when
        // a plugin with an outbound field list is set.
        ArrayList list = new ArrayList();
        list.add(LocalizedText.getLocalizedString("ELAPSED_TIME"));
        if ((getPlugin() != null) && (getPlugin().getOutboundFieldList() != null)) {
            list.addAll(getPlugin().getOutboundArgList());
        }
        return list;
    }

    @Override
    public String getImagePath16() {
        return ImageUtil.imgPlugin16;
    }

    @Override
    public String getImagePath24x16() {
        return ImageUtil.imgPlugin24x16;
    }

    @Override
    public String getWithDescrImagePath16() {
        return ImageUtil.imgPluginWithDescr16;
    }

    @Override
    public String getImagePath32() {
        return ImageUtil.imgPlugin32;
    }

    @Override
    public Object clone() {
        // The plugin is cloned so the copy and the original do not share one Plugin object; a null
        // plugin is left as super.clone() set it.
        CallPlugin cp = (CallPlugin) super.clone();
        CallPlugin ocp = this;
        cp.setAction(ocp.getAction());
        cp.setType(ocp.getType());
        if (ocp.getPlugin() != null) {
            cp.setPlugin((Plugin) ocp.getPlugin().clone());
        }
        return cp;
    }
}
