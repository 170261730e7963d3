/*
 * Abstract base for plugin implementations that supplies the Iplugin bookkeeping a Plugin item
 * depends on. It stores the session, item id and item name that Plugin sets before a run, and the
 * error and status lists that Plugin reads back afterwards. Plugin creates a new instance per run,
 * so these lists start empty for each execution and grow only through the append methods. The
 * Plugin-taking overloads of getOutboundMapNames and getInboundArgumentNames delegate to
 * no-argument forms. Validation, verification and stop hooks default to empty results or no
 * action.
 */
package com.norsalor.bridgegate.plugin;

import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.accountMgt.UserEvent;
import com.norsalor.bridgegate.db.UserEventPersister;
import com.norsalor.bridgegate.warnings.Warning;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PluginBase implements Iplugin, Serializable {

    private static final long serialVersionUID = 1L;
    
    protected String wfItemId;
    
    protected String wfItemName;
    
    protected WFSession wfSession = null;
    
    private ArrayList errorList = new ArrayList();
    
    private ArrayList statusList = new ArrayList();

    protected transient OutboundLoopProcessor oblp = null;
    
    /**
     * This method serves as a utility which replaces mapNames in the inboundArgMap with
     * their actual values in the workflow session.
     * For e.g. 
     * IN               OUT
     * FTP:ERROR		FTP | ERROR messge
     * FTP:IN			uses/a/b/c
     * 
     */
    public void expandInboundMapNames(HashMap<String, String> hm) {
        String key;
        String val;
        // Rewrites each value in place through the session's expandWithSessionVars, keeping the
        // keys. wfSession must be set first or the call throws NullPointerException. Replacing
        // values of existing keys during entrySet iteration is not a structural change.
        for (Map.Entry<String,String> entry : hm.entrySet()) {
            key = entry.getKey();
            val = entry.getValue();
            val = wfSession.expandWithSessionVars("", val);
            hm.put(key, val);
        }
    }

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.plugin.Iplugin#setOutboundLoopProcessor(com.norsalor.bridgegate.OutboundLoopProcessor)
     */
    public void setOutboundLoopProcessor(OutboundLoopProcessor o) {
        oblp = o;
    }

    /**
     * The live list is returned, not a copy. Plugin.execute iterates it after the run, so anything
     * added by then is copied to the session.
     */
    public ArrayList getErrorMessages() {
        return this.errorList;
    }

    public ArrayList getStatusMessages() {
        return this.statusList;
    }

    public void appendErrorMessage(String st) {
        this.errorList.add(st);
    }
    
    public void appendErrorMessages(ArrayList ls) {
        this.errorList.addAll(ls);
    }
    
    /**
     * An ArrayList argument binds to the more specific ArrayList overload above. Any other
     * Iterable of strings is added one item at a time here.
     */
    public void appendErrorMessages(Iterable<String> ls) {
        for (String item : ls) {
            this.errorList.add(item);
        }
    }

    public void appendStatusMessage(String st) {
        this.statusList.add(st);
    }
    
    public void appendStatusMessages(List<String> list) {
        statusList.addAll(list);
    }
    

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.plugin.Iplugin#getOutboundMapNames()
     */
    public ArrayList getOutboundMapNames(Plugin plugin) {
        // The Plugin argument is ignored here. Plugin.updateOutboundFieldList calls this form, so
        // a subclass can override it to base the names on the configured item.
        return getOutboundMapNames();
    }

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.plugin.Iplugin#getInboundArgumentNames()
     */
    public ArrayList getInboundArgumentNames(Plugin plugin) {
        return getInboundArgumentNames();
    }

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.plugin.Iplugin#getWfSession()
     */
    public WFSession getWfSession() {
        return this.wfSession;
    }
    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.plugin.Iplugin#setWfSession(com.norsalor.bridgegate.workflow.WFSession)
     */
    public void setWfSession(WFSession session) {
        this.wfSession = session;
    }

    public String getWfItemId() {
        return wfItemId;
    }

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.plugin.Iplugin#setWfItemId(java.lang.String)
     */
    public void setWfItemId(String wfItemId) {
        this.wfItemId = wfItemId;
    }
    public String getWfItemName()
    {
        return wfItemName;
    }
    
    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.plugin.Iplugin#setWfItemName(java.lang.String)
     */
    public void setWfItemName(String wfItemName)
    {
        this.wfItemName = wfItemName;
    }

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.plugin.Iplugin#validateInboundParam()
     */
    public ArrayList validateInboundParam() {
        // Default validation reports nothing: an empty list.
        return new ArrayList();
    }

    public String getWfKey() {
        String retVal = "";
        if(wfSession!=null) {
            retVal = wfSession.getWorkflow().getWfKey();
        }
        return retVal;
    }

    public List<Warning> verifyPlugin(Plugin pluginItem) {
        return new ArrayList<Warning>(1);
    }
    
    /**
     * By default, we will do nothing in the method.
     * Subclass may override this method when necessary, e.g. to release resources when stop the plugin.
     */
    public void stopPlugin(){}
    
    
    /**
     * Builds a UserEvent from the four arguments and hands it to the persister singleton. Any
     * exception is logged at debug level only, so callers never see a failure.
     */
    public static void saveUserEvent(String accountId, String userId, String userEventType, String eventStr) {
        try {
            UserEvent userEvent = new UserEvent();
            userEvent.setAccountId(accountId);
            userEvent.setUserId(userId);
            userEvent.setType(userEventType);
            userEvent.setDescription(eventStr);
            UserEventPersister.getInstance().logEvent(userEvent, false);
        }
        catch (Exception e) {
            Log.debug(PluginBase.class, () -> " saveUserEvent()", e);
        }
    }
    
}
