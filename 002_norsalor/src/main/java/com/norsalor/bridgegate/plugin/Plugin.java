/*
 * Plugin is a workflow template item that holds one plugin's configuration and runs it: the
 * implementation class name, the inbound argument map, and the inbound and outbound field lists.
 * Each execute() creates a fresh Iplugin instance from className through the class loader that
 * loaded Plugin. It wires in the session, item id, item name and loop processor, expands and
 * extends the inbound map, and stores a copy of the returned map as the outbound map. Afterwards
 * it copies the instance's error and status messages into the WFSession and the execution-details
 * text, and stores ItemStats on the session's item for wfItemId. setWfSession and setwfItemId must
 * be called before execute().
 */
package com.norsalor.bridgegate.plugin;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.ItemStats;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.warnings.Warning;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Plugin extends TemplateItem implements Serializable, Cloneable {

    static final long serialVersionUID = 5937680639870706317L;

    protected ArrayList<Field> inboundFieldList = new ArrayList<Field>();

    protected ArrayList<Field> outboundFieldList = new ArrayList<Field>();

    /**
     * Text for the last run only: execute() resets it first, then appendToExecutionDetails adds
     * one entry per line.
     */
    protected StringBuilder exeDetails = new StringBuilder();

    protected String className = "";

    protected String pluginPath;

    /**
     * Created lazily by getInboundArgMap(). execute() expands its values in place and adds a
     * WF_ITEM_ID entry before passing it to the plugin instance.
     */
    protected HashMap<String, String> inboundArgMap;

    /**
     * Holds a copy of the map the plugin instance returned. It is created lazily by
     * getOutboundArgMap().
     */
    protected HashMap<String, Object> outboundArgMap;

    protected WFSession wfSession;

    private String wfItemId;

    private String wfItemName;

    private boolean isDrawn = false;

    /**
     * Transient, so it is null after deserialization until setOutboundLoopProcessor is called
     * again. execute() passes whatever it holds, null included, to each new instance.
     */
    private transient OutboundLoopProcessor oblp = null;
    
    private int verifyType;
    private String verifyPluginName;
    private String verifyForName;
    private String verifyGroupName;

    private String description;
    /**
     * @param o The outbound loop processor to set.
     */
    public void setOutboundLoopProcessor(OutboundLoopProcessor o) {
        oblp = o;
    
    }
    
    /**
     * A null or empty class name records a status message for this item in the session and throws,
     * so execute() and verifyPlugin() stop before any class loading. Because of this, wfSession
     * must be set here too.
     */
    private Iplugin newPluginInstance() throws BridgeGateException {
        if (className == null || className.length() == 0) {
            wfSession.appendStatusMessage(LocalizedText.encodeKey("ERR_EMPTY_PLUGIN_PARAM"), wfItemId);
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_EMPTY_PLUGIN_PARAM"));
        } else {
            return newPluginInstance(className, wfItemId, wfSession);
        }
    }

    /**
     * Leave for compatability purpose
     */
    @Deprecated
    public static Iplugin getPluginInstance(
            Iplugin pIn, String className, String wfItemId, WFSession wfSession)
            throws BridgeGateException {
        return newPluginInstance(className, wfItemId, wfSession);
    }

    /**
     * Wraps the plain factory so that a load failure is also added to the session's status
     * messages for wfItemId before the same exception propagates.
     */
    private static Iplugin newPluginInstance(String className, String wfItemId, WFSession wfSession)
            throws BridgeGateException {
        try {
            return newPluginInstance(className);
        } catch (BridgeGateException e) {
            wfSession.appendStatusMessage(e.getLocalizedMessage(), wfItemId);
            throw e;
        }
    }

    public static Iplugin newPluginInstance(String className)
            throws BridgeGateException {
        Iplugin pIn = null;
        try {
            // Loads the class by name and calls its public no-arg constructor. A class that does
            // not implement Iplugin fails on the cast with ClassCastException, which is not mapped
            // here. The three checked reflective failures each become a BridgeGateException: a key
            // followed by the class name, with the cause kept.
            pIn = (Iplugin) Plugin.class.getClassLoader().loadClass(className).newInstance();
            return pIn;
        } catch (ClassNotFoundException e) {
            throw new BridgeGateException(
                    LocalizedText.encodeKey("ERR_LOC_PLUGIN_") + className, e);
        } catch (InstantiationException e) {
            throw new BridgeGateException(
                    LocalizedText.encodeKey("ERR_INSTANTIATE_PLUGIN_") + className, e);
        } catch (IllegalAccessException e) {
            throw new BridgeGateException(
                    LocalizedText.encodeKey("ERR_ILLEGAL_PLUGIN_ACCESS_") + className, e);
        }
    }

    @Override
    public Object clone() {
        // Each inbound and outbound Field is copied through Field.clone(), both argument maps are
        // copied into new maps, and a null class name becomes an empty one. Session, item id and
        // name, path, drawn flag, execution details and verify settings keep their defaults in the
        // copy.
        Plugin p = new Plugin();
        ArrayList al = new ArrayList();
        Field f;
        for (int i = 0; i < getInboundFieldList().size(); i++) {
            f = (Field) getInboundFieldList().get(i);
            al.add(f.clone());
        }
        p.setInboundFieldList(al);
        al = new ArrayList();
        for (int i = 0; i < getOutboundFieldList().size(); i++) {
            f = getOutboundFieldList().get(i);
            al.add(f.clone());
        }
        p.setOutboundFieldList(al);
        p.setOutboundArgMap(new HashMap<String, Object>(getOutboundArgMap()));
        p.setInboundArgMap(new HashMap<String, String>(getInboundArgMap()));
        p.setClassName(new String(getClassName() != null ? getClassName() : ""));
        return p;
    }

    public String getExecutionDetails() {
        return exeDetails.toString();

    }

    public void appendToExecutionDetails(String str) {
        // A newline is added only when text already exists, so appending "a" then "b" gives "a\nb"
        // with no leading break.
        if (exeDetails.length() > 0) {
            exeDetails.append("\n");
        }
        exeDetails.append(str);
    }

    public void clearExecutionDetails() {
        exeDetails = new StringBuilder();
    }

    public ArrayList getInboundFieldList() {
        return this.inboundFieldList;
    }

    public ArrayList<Field> getOutboundFieldList() {
        return this.outboundFieldList;
    }

    public HashMap<String, String> getInboundArgMap() {
        if (this.inboundArgMap == null) {
            this.inboundArgMap = new HashMap<String, String>();
        }
        return this.inboundArgMap;
    }

    public HashMap<String, Object> getOutboundArgMap() {
        if (this.outboundArgMap == null) {
            this.outboundArgMap = new HashMap<String, Object>();
        }
        return this.outboundArgMap;
    }

    /**
     * Returns each outbound field's map name in list order, or an empty list when no field list is
     * set.
     */
    public ArrayList getOutboundArgList() {
        ArrayList<String> list = new ArrayList();

        if (this.outboundFieldList == null) {
            return list;
        }
        Field f;
        Iterator itr = this.outboundFieldList.iterator();
        while (itr.hasNext()) {
            f = (Field) itr.next();
            list.add(f.getMapName());
        }

        return list;
    }

    public String getClassName() {
        return this.className;
    }

    public String getPluginPath() {
        return this.pluginPath;
    }

    public void setOutboundArgMap(HashMap<String, ? extends Object> val) {
        // Copies the given map, so later changes to the caller's map do not reach this plugin. A
        // null argument makes HashMap's copy constructor throw NullPointerException.
        this.outboundArgMap = new HashMap(val);
    }

    public void setInboundFieldList(ArrayList<Field> val) {
        this.inboundFieldList = val;
    }

    public void setOutboundFieldList(ArrayList<Field> val) {
        this.outboundFieldList = val;
    }

    /**
     * Rebuilds the outbound fields only when their count differs from the number of names the
     * instance reports for this plugin, so equal counts leave the list unchanged. The new list
     * follows the instance's name order and reuses the first existing Field with a matching map
     * name. It creates an OUT field with parent NONE and record type PLUGIN for each other name,
     * and drops fields whose names are not reported. Example: fields [A, B] against names [A, C,
     * D] become [A kept, C new, D new].
     */
    public void updateOutboundFieldList(Iplugin plugin) {
        boolean found;

        if (this.outboundFieldList == null) {
            this.outboundFieldList = new ArrayList<Field>();
        }
        if (this.outboundFieldList == null
                || plugin == null
                || plugin.getOutboundMapNames() == null) {
            return;
        }
        if (outboundFieldList.size() != plugin.getOutboundMapNames(this).size()) {
            ArrayList theList = plugin.getOutboundMapNames(this);

            ArrayList<Field> newList = new ArrayList();
            Field nF;
            Iterator itr = theList.iterator();
            while (itr.hasNext()) {
                String fl = (String) itr.next();
                found = false;

                Iterator itr2 = this.outboundFieldList.iterator();
                while (itr2.hasNext()) {
                    Field f = (Field) itr2.next();
                    if (fl.equals(f.getMapName())) {
                        found = true;
                        newList.add(f);
                        break;
                    }
                }
                if (found == false) {
                    nF = new Field();
                    nF.setMapName(fl);
                    nF.setArgType("OUT");
                    nF.setParent("NONE");
                    nF.setRecordType("PLUGIN");
                    newList.add(nF);
                }
            }
            this.outboundFieldList = newList;
        }

    }

    public void setClassName(String val) {
        this.className = val;
    }

    public void setPluginPath(String path) {
        this.pluginPath = path;
    }

    public void setInboundArgMap(HashMap<String, String> val) {
        this.inboundArgMap = val;
    }

    public void execute() throws BridgeGateException {
        Iplugin plugin = null;
        // Timing is labelled from the PLUGIN_ key and the class name. endStats() is called in the
        // finally block whether the run succeeds or fails.
        clearExecutionDetails();

        ItemStats is = new ItemStats(LocalizedText.encodeKey("PLUGIN_") + getClassName());
        
        try {
            plugin = newPluginInstance();
            plugin.setOutboundLoopProcessor(oblp);
            plugin.setWfSession(wfSession);
            plugin.setWfItemId(wfItemId);
            plugin.setWfItemName(getWfItemName());
            // Expansion runs before WF_ITEM_ID is put, so the item id reaches the plugin
            // unexpanded. Calling getInboundArgMap() here also ensures the field used directly on
            // the next lines is not null.
            plugin.expandInboundMapNames(getInboundArgMap());
            inboundArgMap.put("WF_ITEM_ID", wfItemId);
            // Existing outbound keys are blanked first, so if the plugin throws, the map keeps its
            // keys with empty values rather than the previous run's results.
            clearOutboundArgMap();
            // A null result from the plugin makes the copy in setOutboundArgMap throw
            // NullPointerException, which the generic catch turns into a BridgeGateException.
            setOutboundArgMap(plugin.execute(inboundArgMap));
            
        } catch (NoClassDefFoundError ec) {
            ec.printStackTrace();
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_PLUGIN_CLASSDEF") + ec.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new BridgeGateException(e.getMessage());
        }//End try
        finally {
            // Capture item stats
            try {
                is.endStats();

                // copy the errors & messages from the plugin to the wfSession
                if (plugin != null) {
                    Iterator itr = (plugin.getErrorMessages()).iterator();
                    String str;
                    while (itr.hasNext()) {
                        str = (String) itr.next();
                        wfSession.appendErrorMessage(str, wfItemId);
                        appendToExecutionDetails(str);
                    }

                    Iterator itr1 = (plugin.getStatusMessages()).iterator();
                    while (itr1.hasNext()) {
                        str = (String) itr1.next();
                        wfSession.appendStatusMessage(str, wfItemId);
                        appendToExecutionDetails(str);
                    }
                } else {
                    appendToExecutionDetails(LocalizedText.getLocalizedString("ERR_PLUGIN_CLASSDEF") + getClassName());
                }
                // Update item stats
                ItemStats wit = wfSession.getWfItemById(wfItemId).setItemStats(is) ;
                // Appends the stats text returned by the session item. Any failure in this block,
                // such as no item for wfItemId, is only logged as a warning, so it never replaces
                // the exception thrown by the try block.
                appendToExecutionDetails(wit.toWBString());
            } catch (Exception ee) {
                Log.warn(getClass(), "Could not save item execution statistics", ee);
            }
        }//End finally

    }//End execute()

    protected void clearOutboundArgMap() {
        // Sets each existing key's value to an empty string rather than removing the key.
        // Replacing the value of an existing key is not a structural change, so putting while
        // iterating keySet does not throw ConcurrentModificationException.
        if (outboundArgMap != null) {
            Iterator itr = outboundArgMap.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                outboundArgMap.put(key, "");
            }
        }
    }

    // Only for Backward compatibility
    @Deprecated
    public void execute(HashMap args) throws BridgeGateException {
        // Older entry point: it wires only the session, skips inbound expansion, and logs failures
        // instead of throwing them. Statistics are still stored on the session's item.
        ItemStats is = new ItemStats(LocalizedText.encodeKey("PLUGIN_") + getClassName());
        try {

            Iplugin plugin = newPluginInstance();
            plugin.setWfSession(wfSession);
            clearOutboundArgMap();
            getInboundArgMap().put("WF_ITEM_ID", wfItemId);
            setOutboundArgMap(plugin.execute(inboundArgMap));

        } catch (Exception e) {
            Log.exception(getClass(), e);
        } finally {
            is.endStats();
            wfSession.getWfItemById(wfItemId).setItemStats(is);
        }
    }

    @Override
    public String toString() {
        return LocalizedText.getLocalizedString("PLUGIN_") + this.className;
    }

    /**
     * @return Returns the wFSession.
     */
    public WFSession getWfSession() {
        return this.wfSession;
    }

    /**
     * @param session WFSession to set.
     */
    public void setWfSession(WFSession session) {
        this.wfSession = session;
    }

    /**
     * @param wfiid The wfItemId to set.
     */
    public void setwfItemId(String wfiid) {
        wfItemId = wfiid;
    }

    public void setWfItemName(String name) {
        this.wfItemName = name;
    }

    public boolean isDrawn() {
        return isDrawn;
    }

    public void setDrawn(boolean isDrawn) {
        this.isDrawn = isDrawn;
    }

    public String getWfKey() {
        String retVal = "";
        // Without a session the key is an empty string.
        if(wfSession!=null) {
            retVal = wfSession.getWorkflow().getWfKey();
        }
        return retVal;
    }
    
    /**
     * Verify that the plugin has been setup properly.
     * @return A list containing warnings if any exist in the plugin's setup. If the list is empty,
     *         then the plugin's setup has been properly defined.
     */
    public List<Warning> verifyPlugin(){
        // Starts empty, so a failure to load or verify returns no warnings after logging the
        // error. Otherwise the instance's own list is returned; the PluginBase default is an empty
        // list.
        List<Warning> warnings = new ArrayList<Warning>(1);
        
        try {
            Iplugin pInstance = newPluginInstance();
            warnings = pInstance.verifyPlugin(this);
        } catch (Exception e) {
            Log.error(getClass(), "verifyPlugin() " + "error verifying plugin " + getClassName(), e);
        }
        
    return warnings;
    }

    public String getWfItemName() {
        return wfItemName;
    }
    public int getVerifyType() {
        return verifyType;
    }
    public void setVerifyType(int _verifyType) {
        this.verifyType = _verifyType;
    }
    public String getVerifyForName() {
        return verifyForName;
    }
    public void setVerifyForName(String _verifyForName) {
        this.verifyForName = _verifyForName;
    }
    public String getVerifyGroupName() {
        return verifyGroupName;
    }
    public void setVerifyGroupName(String _verifyGroupName) {
        this.verifyGroupName = _verifyGroupName;
    }
    public String getVerifyPluginName() {
        return verifyPluginName;
    }
    public void setVerifyPluginName(String _verifyPluginName) {
        this.verifyPluginName = _verifyPluginName;
    }

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
