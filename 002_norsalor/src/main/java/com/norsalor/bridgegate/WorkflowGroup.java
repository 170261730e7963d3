/*
 * Holds one named group of workflows and schedules belonging to an account, and answers queries
 * over them. Workflows and schedules sit in concurrent maps, and lookups lower-case the requested
 * name before reading them. Filtering methods first deep-copy the group through clone and then
 * delete non-matching entries from the copy, so the group's own maps are not altered. Adapter
 * searches walk each workflow's GET_DATA, SEND_DATA and ERROR_HANDLER items and test their adapter
 * attributes through getWorkFlowsFiltered. Other methods build paths under the controller's
 * archive and account root directories from the lower-cased account and group names.
 */
package com.norsalor.bridgegate;

import com.google.common.collect.Maps;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Identity, ordering and hash code all come from name alone, so two groups with the same name
 * compare equal even if their accounts or workflows differ; name must be set before any of these
 * is used, or they throw NullPointerException.
 */
public class WorkflowGroup implements java.io.Serializable, Cloneable, Comparable   {
    private static final long serialVersionUID = 1L;	
	protected String name;   // name of workflow group
    protected String root;   // root of workflow group hierarchy
    protected String versionNumber;
    protected String accountName;   // account name folder that the workflowgroup belongs to
    protected String ioTempDir=null;
    
    /**
     * getWorkflowByName and getWorkflow lower-case their argument, so an entry stored under a
     * mixed-case key cannot be reached through them.
     */
    protected Map<String, Workflow> workFlowMap = Maps.newConcurrentMap();   // workflows keyed by lower-case name
    /**
     * Raw map rebuilt by getFullWorkFlowMap; its values mix Workflow objects and HTML file-name
     * strings, so callers cannot assume one value type.
     */
    protected HashMap fullWorkFlowMap = new HashMap();   
    /**
     * getSchedule lower-cases the name before reading, so keys must be lower-case to be found.
     */
    protected Map<String, Schedule>  scheduleMap = Maps.newConcurrentMap();
    
    protected int xrefID;   // stores cross-ref ID

    
    /**
     * Casts without checking, so comparing with any other type throws ClassCastException; the
     * result is plain String order, so upper-case names sort before lower-case ones.
     */
    public int compareTo(Object inObj)   {
        return name.compareTo(((WorkflowGroup)inObj).getName());
    }
      
    /**
     * A null argument or one of another type throws rather than returning false.
     */
    public boolean equals(Object inObj)   {
        return name.equals(((WorkflowGroup)inObj).getName());
    }
      
    public int hashCode()   {
        return name.hashCode();
    }


    /**
     * A null wfName throws NullPointerException from toLowerCase; an unknown name returns null.
     */
    public Workflow getWorkflowByName(String wfName)  {   
        return workFlowMap.get(wfName.toLowerCase());
    }
    

    public String getName()  {
        return name;
    }
     
    
    public String getRoot()   {
         return root;
    }           
    
    /**
     * Returns the IO Temp Dir for this workflow group, including the dated subdirectory
     * Creates it if necessary
     */
    public String getWfGroupIOTemp()   {
        // The path is rebuilt on every call so its date part follows the current day; ioTempDir
        // only keeps the most recent result.
        try   {
            // default the account name if not known

                if ( accountName == null )  {
                    // This assignment persists, so once defaulted, getAccountName and the other
                    // path builders also see the default account.
                    accountName = "testpartner";
                }

                // yyyyMMdd yields an eight-digit date, so for account Sales and group Orders the
                // path ends in sales, orders and that date, each joined by File.separator.
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
                String dtFmt = formatter.format (new java.util.Date()).toString();
                ioTempDir = BridgeGateController.getInstance().getDataArchiveRootDir() + File.separator
                               + accountName.toLowerCase() + File.separator
                               + name.toLowerCase() 
                               + File.separator + dtFmt;

            // mkdirs  
              File dir = new File(ioTempDir);
              // mkdirs creates any missing parents, and the path is returned whether or not the
              // directories could be made. An exception before the assignment above leaves the
              // previous ioTempDir, null on a first call, as the result.
              if ( dir.isDirectory() == false ) dir.mkdirs();
        } catch ( Exception e )  { Log.exception ( getClass (), e ); }
        return ioTempDir;
    }
    
    
    /**
     * Produces an object with name, account and a workflows array; the names come from each
     * Workflow's getName, not from the map keys.
     */
    public String toJSON () {   
        StringBuilder json = new StringBuilder ();

        json.append ("{ " + TextUtil.quote ( "name" ) + ": " + 
                     TextUtil.quote ( name ) + " , " );        
        json.append ( TextUtil.quote ( "account" ) + ": " + 
                     TextUtil.quote ( accountName ) + " ," );
        json.append ( TextUtil.quote ( "workflows" ) + ": [ " ); 

        // firstTime suppresses the separator before the first name, so the entries are joined by a
        // comma and a space with no trailing comma.
        boolean firstTime = true;
        java.util.ArrayList<String> wfList = new java.util.ArrayList<String>();
        for ( java.util.Iterator itr = workFlowMap.values().iterator(); itr.hasNext(); ) {
            Workflow wf = (Workflow)itr.next();
            wfList.add ( wf.getName () );
        }        
        // Sorting is case-sensitive String order and is applied to a separate list, so the map
        // itself is untouched.
        java.util.Collections.sort ( wfList );
        for ( java.util.Iterator<String> wfNameItr = wfList.iterator(); wfNameItr.hasNext(); ) {
            String wfName = wfNameItr.next ();
            if ( !firstTime ) json.append (", ");
            json.append ( TextUtil.quote ( wfName ) );
            firstTime = false;
        }

        json.append ("]}");

        return json.toString();
        
    }

    /**
     * Workflows whose getService returns null are skipped; order follows the concurrent map's
     * iteration order, which is not sorted.
     */
    public java.util.List<Service> getServices() {
        java.util.List<Service> list = new java.util.ArrayList<Service>();
          for (java.util.Iterator itr = workFlowMap.values().iterator(); 
                 itr.hasNext() ;  )   {
                Workflow wf = (Workflow)itr.next();
                Service service = wf.getService();
                if(service != null) {
                    list.add(service);
                }
            }
        return list;
    }
    
    public java.util.List<Workflow> getDisabledWfs() {
        java.util.List<Workflow> list = new java.util.ArrayList<Workflow>();
            
        for (java.util.Iterator itr = workFlowMap.values().iterator(); 
                 itr.hasNext() ;  )   {
                Workflow wf = (Workflow)itr.next();
                // A workflow counts as disabled if either its enabled flag is off or its state
                // string is exactly DISABLED; getEnabledWfs and getEnabledWfNames use the exact
                // negation, so every workflow lands in exactly one of the two lists.
                if(!wf.isEnabled() || "DISABLED".equals(wf.getWorkflowState()) ) {
                    list.add(wf);
                }
        }
            return list;
    }

    public java.util.List<Workflow> getEnabledWfs() {
        java.util.List<Workflow> list = new java.util.ArrayList<Workflow>();

            for(java.util.Iterator itr = workFlowMap.values().iterator(); itr.hasNext();) {
                Workflow wf = (Workflow)itr.next();
                if(wf.isEnabled() && !"DISABLED".equals(wf.getWorkflowState())) {
                    list.add(wf);
                }
            }

            return list;
    }
    
    public java.util.List<String> getEnabledWfNames() {
        java.util.List<String> list = new java.util.ArrayList<String>();
            
            for(java.util.Iterator itr = workFlowMap.values().iterator(); itr.hasNext();) {
                Workflow wf = (Workflow)itr.next();
                // Returns getName values, not the map keys, in map iteration order.
                if(wf.isEnabled() && !"DISABLED".equals(wf.getWorkflowState())) {
                    list.add(wf.getName());
                }
            }
            return list;
    }
        
        
    /*
     * Method to get all workflows in this workflowgroup
     * @return a list of all Workflows
     */
    public java.util.List<Workflow> getAllWfs() {
        // A new list holding the group's own Workflow objects, not copies, so changes made to them
        // affect the group.
        java.util.List<Workflow> list = new java.util.ArrayList<Workflow>();
        for ( java.util.Iterator itr = workFlowMap.values().iterator(); itr.hasNext () ; ) {
            list.add ( (Workflow)itr.next() );
        }
        return list;
    }
    
        
    public Map<String, Schedule> getScheduleMap()   {
        // Returns the live map; entries added or removed through it change this group's schedules.
        return scheduleMap;
    }

    
    public java.util.List<Schedule> getSchedules()   {
        // Copies the values into a new list, so later changes to scheduleMap do not alter it;
        // order is unspecified.
        java.util.ArrayList<Schedule> list = new java.util.ArrayList<Schedule>();
        for (Schedule sched : scheduleMap.values()) {
            list.add (sched);
        }
        return list;
    }    
    

    public Schedule getSchedule(String scheduleName)   {

        // A null name throws NullPointerException; an unknown name returns null.
        return scheduleMap.get(scheduleName.toLowerCase());
    }
    
    
    /*=============================================================================*/    
    /* SETS/GETS                                                                   */    
    /*=============================================================================*/        

    public void setName(String val)   {
        // Changing the name changes equals and hashCode, so a group used as a key or set member in
        // a hash-based collection must be removed before renaming and re-added after.
        name=val;
    }
    
    
public void setRoot (String val)   {
    root=val;
}


    public String toString()   {
        // Each label comes from LocalizedText with the value appended directly after it; a null
        // accountName prints as the text null.
        return LocalizedText.getLocalizedString("WORKFLOWGROUP")
               + "\n\t" + LocalizedText.getLocalizedString("NAME") + name
               + "\n\t" + LocalizedText.getLocalizedString("ACCOUNTNAME") + accountName +"\n";
    }    
    
    
public Map<String, Workflow> getWorkFlowMap() {
    return workFlowMap;
}

    /**
     * The same map instance is cleared and returned on each call, so a reference kept from an
     * earlier call changes under the caller; each HTML file name is both key and value.
     */
    public HashMap getFullWorkFlowMap() {
        // rebuilt on every call: workflows plus HTML documents in the group directory
        fullWorkFlowMap.clear();
        fullWorkFlowMap.putAll ( getWorkFlowMap() );
        
        try   {
            
            // Uses the account root, not the archive root used by getWfGroupIOTemp; a null
            // accountName throws here and the empty catch returns the map holding the workflows
            // only.
            String tempDir = BridgeGateController.getInstance().getAccountRootDir() + 
                             File.separator + accountName.toLowerCase() + 
                             File.separator + name.toLowerCase ();            
            
            File dir = new File(tempDir);
              if ( dir.isDirectory() == true )   {
                    // File.list returns names relative to dir, so isHTML below is given bare file
                    // names.
                    String[] names = dir.list ( new FileFilter ( "*.*" ) );
                    for ( int i=0; i < names.length; i++ )  {
                        if ( FileUtil.isHTML(names[i]) == true )   {
                            fullWorkFlowMap.put ( names[i],names[i] );
                        }
                    }
              }
        } catch (Exception e) { }
            
       return fullWorkFlowMap;
        
    }
    
    public WorkflowGroup getWorkFlowGroupServicesOnly () {
        
        // Works on a deep copy from clone, so removals leave this group untouched and the returned
        // workflows are copies.
        WorkflowGroup   wfrt = (WorkflowGroup)clone ();
        
        // Entries are iterated from this separate snapshot while removing from the copy's map;
        // removing from a HashMap during its own iteration would throw
        // ConcurrentModificationException.
        java.util.Map<String, Workflow> totKeys = new java.util.HashMap<>();
        totKeys.putAll ( wfrt.getWorkFlowMap() );
        
        for ( java.util.Map.Entry<String, Workflow> entry : totKeys.entrySet() ) {
            String key = entry.getKey();
            Workflow wf = entry.getValue();   
            // Keeps only workflows whose isService is true.
            if ( wf.isService () == false )   {
                wfrt.getWorkFlowMap().remove ( key );
            } 
        }
        
        return wfrt;
    }

    public WorkflowGroup getWorkFlowGroupDisabledOnly () {
        
        WorkflowGroup   wfrt = (WorkflowGroup)clone ();
        
        java.util.Map<String, Workflow> totKeys = new java.util.HashMap<>();
        totKeys.putAll ( wfrt.getWorkFlowMap() );
        
        for ( java.util.Map.Entry<String, Workflow> entry : totKeys.entrySet() ) {
            String key = entry.getKey();
            Workflow wf = entry.getValue();   
            // Tests only isEnabled, unlike getDisabledWfs, so a workflow that is enabled but in
            // state DISABLED is removed from this copy.
            if ( wf.isEnabled () == true )   {
                wfrt.getWorkFlowMap().remove ( key );
            } 
        }
        
        return wfrt;
    }
    
    public WorkflowGroup getWorkFlowGroupEnabledOnly () {
        
        WorkflowGroup   wfrt = (WorkflowGroup)clone ();
        
        java.util.Map<String, Workflow> totKeys = new java.util.HashMap<>();
        totKeys.putAll ( wfrt.getWorkFlowMap() );
        
        for ( java.util.Map.Entry<String, Workflow> entry : totKeys.entrySet() ) {
            String key = entry.getKey();
            Workflow wf = entry.getValue();   
            // Also tests only isEnabled, so a workflow enabled but in state DISABLED is kept here
            // although getEnabledWfs leaves it out.
            if ( wf.isEnabled () == false )   {
                wfrt.getWorkFlowMap().remove ( key );
            } 
        }
        
        return wfrt;
    }
    
    /**
     * Keeps a workflow only when its first GetData has an adapter for the workflow's session and
     * either that adapter's attributes or the GetData's own attribute map give ADAPTER_TYPE equal
     * to type. With svcOnly true the workflow must also report hasServiceGetData and isService;
     * with svcOnly false both tests pass automatically.
     */
    public WorkflowGroup getWorkFlowGroupByAdaptOptSvc ( String type, boolean svcOnly) {
        
        WorkflowGroup   wfrt = (WorkflowGroup)clone ();
        
        java.util.Map<String, Workflow> totKeys = new java.util.HashMap<>();
        totKeys.putAll ( wfrt.getWorkFlowMap() );
        boolean remove = false;
        
        for ( java.util.Map.Entry<String, Workflow> entry : totKeys.entrySet() ) {
            remove = false;
            String key = entry.getKey();
            Workflow wf = entry.getValue();   
            
            // The empty branch means keep and every other workflow is marked for removal; a null
            // type throws here once a workflow passes the adapter checks, and nothing in this
            // method catches it.
            if(wf.getFirstGetData() != null && wf.getFirstGetData().getAdapter (wf.getWfSession ()) != null  &&
               (!svcOnly || wf.hasServiceGetData() )	&&
               (type.equals(wf.getFirstGetData().getAdapter (wf.getWfSession ()).getAdapterAttributeMap().get("ADAPTER_TYPE")) ||
               type.equals(wf.getFirstGetData().getAdapterAttribMap().get ( "ADAPTER_TYPE" )))  &&
               (!svcOnly || wf.isService())) {
               
            }else {
                remove = true;
            }
            if(remove) {
                wfrt.getWorkFlowMap().remove ( key );
            }
             
        }
        
        return wfrt;
    }
    
    
    /**
     * Returns clones of matching workflows, since the search runs over a clone of the group.
     * itemType GET_DATA, SEND_DATA or ERROR_HANDLER limits the item kind checked, ALL checks all
     * three in that order, and any other value yields an empty list. Each item's attributes go
     * through getWorkFlowsFiltered with the same adapterType, params and processPDCPort flag.
     */
    public java.util.List<Workflow> getWorkFlowsByAdaptrAndParams ( String itemType, String adapterType, 
                                                              Map<String,String> adaptrParams, boolean processPDCPort,
                                                              String remoteXmlPath ) {
        
        // Capacity 1 is only the initial size; the list grows as workflows are added.
        java.util.List<Workflow> wfs = new java.util.ArrayList<Workflow>(1);
        
        WorkflowGroup wfrt = (WorkflowGroup)clone ();
        
        java.util.Map<String, Workflow> totKeys = new java.util.HashMap<>();
        // clone returns null only after a CloneNotSupportedException, in which case the snapshot
        // stays empty and so does the result.
        if(wfrt != null) {
            totKeys.putAll ( wfrt.getWorkFlowMap() );
        }
        
        for ( java.util.Map.Entry<String, Workflow> entry : totKeys.entrySet() ) {
            
            Workflow wf = entry.getValue();
            // Workflows with no items are skipped before any item list is fetched.
            if(wf != null && wf.getItemList() != null && wf.getItemList().size() > 0) {
                
                if( "GET_DATA".equals(itemType) ||  "ALL".equals(itemType) ) {
                    java.util.List getDatas = wf.getWfItemsByAction ( "GET_DATA", wf.getItemList() );
                    for ( java.util.Iterator itr = getDatas.iterator(); itr.hasNext() ; ) {
                        try {
                            // A ClassCastException or other failure on one item is printed and the
                            // loop moves on to the next item of the same kind.
                            GetData gd = (GetData)itr.next (); 
                            if(gd != null && gd.getAdapterAttribMap() != null && gd.getAdapterAttribMap() != null) {
                                java.util.HashMap<String,Object> adapterAttribMap = gd.getAdapterAttribMap();  
                                wfs = getWorkFlowsFiltered(adapterAttribMap, wfs, wf, adapterType, adaptrParams, processPDCPort );
                                // After a match, stops scanning GET_DATA items unless
                                // remoteXmlPath names this workflow's key; then later items are
                                // still tested, and each further matching item makes
                                // getWorkFlowsFiltered append the workflow once more.
                                if(wfs.contains(wf) && !checkDupeWF(remoteXmlPath, wf.getWfKey())) break;
                            }
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    } 
                }
                // Skipped once the workflow already matched through GET_DATA, so in ALL mode the
                // first item kind that matches decides.
                if(!wfs.contains(wf) && ("SEND_DATA".equals(itemType) ||  "ALL".equals(itemType) )) {
                    java.util.List sendDatas = wf.getWfItemsByAction ( "SEND_DATA", wf.getItemList() );
                    for ( java.util.Iterator itr = sendDatas.iterator(); itr.hasNext() ; ) {
                        try {
                            SendData sd = (SendData)itr.next (); 
                            // SEND_DATA items are matched on their outbound template's adapter
                            // attributes rather than on an attribute map of their own.
                            if(sd != null && sd.getOutboundTemplate() != null && sd.getOutboundTemplate().getAdapterAttributeMap()!= null) {
                                java.util.HashMap<String, Object> adapterAttribMap = 
                                        sd.getOutboundTemplate().getAdapterAttributeMap(); 
                                wfs = getWorkFlowsFiltered(adapterAttribMap, wfs, wf, adapterType, adaptrParams, processPDCPort );
                                if(wfs.contains(wf) && !checkDupeWF(remoteXmlPath, wf.getWfKey())) break;
                                
                            }
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    } 
                }
                // Only reached when neither earlier kind matched; uses the attributes of the error
                // handler's SendData outbound template.
                if(!wfs.contains(wf) && ("ERROR_HANDLER".equals(itemType) ||  "ALL".equals(itemType) )) {
                    java.util.List errorHandlers = wf.getWfItemsByAction ( "ERROR_HANDLER", wf.getItemList() );
                    for ( java.util.Iterator itr = errorHandlers.iterator(); itr.hasNext() ; ) {
                        try {
                            ErrorHandler eh = (ErrorHandler)itr.next (); 
                            if(eh != null && eh.getSendData ( ) != null && eh.getSendData ( ).getOutboundTemplate() != null &&
                               eh.getSendData().getOutboundTemplate().getAdapterAttributeMap() != null) {
                                java.util.HashMap<String, Object> adapterAttribMap = 
                                        eh.getSendData().getOutboundTemplate().getAdapterAttributeMap(); 
                                wfs = getWorkFlowsFiltered(adapterAttribMap, wfs, wf, adapterType, adaptrParams, processPDCPort );
                                if(wfs.contains(wf) && !checkDupeWF(remoteXmlPath, wf.getWfKey()) ) break;
                            }
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    } 
                }
            } 
             
        }
       
        return wfs;
    }
    
    /**
     * Checks whether the remote XML path, without a leading slash and ".xml" suffix,
     * names the given workflow key (case-insensitive).
     * @param remoteXmlPath
     * @param wfKey
     * @return true if the path names the workflow key
     */
    private boolean checkDupeWF(String remoteXmlPath, String wfKey) {
        // Example: /orders/inbound.xml becomes orders/inbound, which matches a wfKey of
        // Orders/Inbound. A null or empty path gives false, and a null wfKey throws inside the try
        // and also gives false.
        boolean isDupe = false;
        try {
            if(remoteXmlPath != null && !remoteXmlPath.isEmpty()) {
                if(remoteXmlPath.startsWith("/")) {
                    remoteXmlPath = remoteXmlPath.substring(1);
                }
                if(remoteXmlPath.endsWith(".xml")) {
                    // Cuts at the last .xml, which endsWith guarantees is the suffix, so a.xml.xml
                    // becomes a.xml.
                    remoteXmlPath = remoteXmlPath.substring(0,remoteXmlPath.lastIndexOf(".xml"));
                }
                if(remoteXmlPath.toLowerCase().equals(wfKey.toLowerCase())) {
                    isDupe = true;
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        
        return isDupe;
    }
    
    /**
     * Appends wf to the given list and returns that same list when the attribute map's
     * ADAPTER_TYPE equals type and the parameters agree; otherwise the list comes back unchanged.
     * A null type throws, is printed by the catch, and also leaves the list unchanged.
     */
    public java.util.List<Workflow> getWorkFlowsFiltered (java.util.HashMap<String, Object> adapterAttribMap, 
                                                          java.util.List<Workflow> wfs, Workflow wf, String type, 
                                                          Map<String,String> adaptrParams, boolean processPDCPort ) {
        try {
            if(adapterAttribMap != null && type.equals(adapterAttribMap.get("ADAPTER_TYPE")) ) {
                if(adaptrParams == null ) {
                    // A null parameter map means no parameter tests, so the type match alone
                    // decides unless the port check below applies.
                    adaptrParams = new java.util.HashMap();
                } 
                boolean match = true;
                // Parameters are tested only where both sides have them: PDC_ACCOUNT and
                // PREDEFINED keys, null values and keys absent from the attributes are skipped.
                // Values compare as strings, so a PORT parameter of "21" matches an attribute
                // holding the number 21 through String.valueOf.
                for ( String key : adaptrParams.keySet() ) {
                    if ( "PDC_ACCOUNT".equals(key) ) continue;
                    if ( key != null && adaptrParams.get(key) != null ) {
                        if ( "PREDEFINED".equals(key) ) {
                            continue;
                        }
                        if ( !adapterAttribMap.containsKey(key) ) {
                            continue;
                        }
                        if ( !adaptrParams.get(key).equals(String.valueOf(adapterAttribMap.get(key))) ) {
                            match = false;
                            break;
                        }
                    }
                }
                // The port check runs only after the parameters matched, only when processPDCPort
                // is set, and only when the adapter names a PREDEFINED setting.
                if(match && processPDCPort && adapterAttribMap.containsKey("PREDEFINED")) {
                    
                    // With no PORT parameter exportPort stays null, and the test below then fails
                    // the match whenever an account is known.
                    String exportPort = ( adaptrParams.containsKey( "PORT" ) ? 
                                        adaptrParams.get ( "PORT" ) :  null );
                    String wfPdcAccount = ( wf != null && wf.getWfGroup() != null && 
                                            wf.getWfGroup().getAccountName() != null ?  wf.getWfGroup().getAccountName() : 
                                              null);  
                    // When the workflow's group has no account name the port check is skipped and
                    // the earlier match stands.
                    if ( wfPdcAccount != null ) {
                        Map<Object,Object> wfPreDefMap = 
                                BridgeGateController.getInstance().getPredefinedSettings( 
                                                                         wf.getWfGroup().getAccountName(), 
                                                                         String.valueOf(adapterAttribMap.get("PREDEFINED")), "" );
                        // A PORT in the adapter attributes wins over one from the predefined
                        // settings; with neither, wfPort is empty and only an empty export port
                        // matches. Example: attributes lack PORT, predefined settings give 2121
                        // and the parameter PORT is 2121, so the match holds.
                        String wfPort =  ( adapterAttribMap.containsKey("PORT") ? 
                                                       String.valueOf( adapterAttribMap.get("PORT") ) : 
                                                       ( wfPreDefMap.containsKey("PORT") ? 
                                                         String.valueOf ( wfPreDefMap.get("PORT") ): "" ));
                        if(exportPort == null || !exportPort.equals(wfPort) ) match = false;
                    }

                }
                if(match) wfs.add(wf);
                return wfs;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
          return wfs;
    }
    
    
    /**
     * Adds wf to wfs when the adapter type matches and every given parameter that is
     * present in the adapter attributes has the same value.
     * @param adapterAttribMap
     * @param wfs
     * @param wf
     * @param type
     * @param adaptrParams
     * @return wfs
     */

    private java.util.List<Workflow> comparePDCAttribs (java.util.HashMap<String, Object> adapterAttribMap, 
                                                        java.util.List<Workflow> wfs, Workflow wf, String type,
                                                        Map<String,String> adaptrParams ) {
        java.util.List<String> addTo = new java.util.ArrayList<String>();
        try {
            if(adapterAttribMap != null && type.equals(  adapterAttribMap.get("ADAPTER_TYPE")) ) {
                if(adaptrParams == null ) {
                    adaptrParams = new java.util.HashMap();
                } 
                boolean match = true;
                for ( String key : adaptrParams.keySet() ) {
                    if ( key != null && adaptrParams.get(key) != null){
                        if ( !adapterAttribMap.containsKey(key) ) {
                            continue;
                        }
                        if ( !adaptrParams.get(key).equals(String.valueOf(adapterAttribMap.get(key))) ) {
                            match = false;
                            break;
                        }
                    }
                }

                if(match) wfs.add(wf);
                return wfs;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
          return wfs;
    }    
    
    
/**
 * Returns the map keys, not the names from getName, in case-sensitive sort order; the raw list
 * holds Strings.
 */
public java.util.ArrayList getWorkFlowsSorted() {

    java.util.ArrayList list = new java.util.ArrayList();

     java.util.Iterator it = workFlowMap.keySet().iterator();
     while(it.hasNext()) {
         list.add(it.next());
     }

    java.util.Collections.sort ( list );
      
    return list;
}

 /**
  * Unlike getFullWorkFlowMap, which passes bare names, this tests isHTML on each file's absolute
  * path.
  */
 public java.util.ArrayList getDocumentsSorted() {
     
     java.util.ArrayList docList = new java.util.ArrayList();
     try {
         // The account and group names are lower-cased here, as in getFullWorkFlowMap. The
         // returned file names are lower-cased. Errors leave the list empty.
         String fullName =  BridgeGateController.getInstance().getAccountRootDir() + "/" +  accountName.toLowerCase() + "/" + name.toLowerCase();
          File workflowGroupDir = new File (fullName);
          // listFiles returns null when the path is not a directory or cannot be listed, and the
          // null check then leaves the list empty.
          File [] files = workflowGroupDir.listFiles ();
         if(files != null)  {
             for(int j=0; j<files.length; j++) {
                 java.io.File file = files[j];
                 if(FileUtil.isHTML(file.getAbsolutePath())) {

                     String fileName = file.getName().toLowerCase();
                     docList.add(fileName);
                 }
             }
         }
     }catch(Exception e) {}
  
     java.util.Collections.sort ( docList );

     return docList; 
 }
 
 
 /**
  * Returns the schedule map keys in case-sensitive sort order; the raw list holds Strings.
  */
 public  java.util.ArrayList getSchedulesSorted() {

    java.util.ArrayList list = new java.util.ArrayList();

     java.util.Iterator it = scheduleMap.keySet().iterator();
     while(it.hasNext()) {
         list.add(it.next());
     }

    java.util.Collections.sort ( list );
      
    return list;
}
   
  
/**
 * Stores the given map itself, not a copy, in place of the concurrent map; clone uses this to
 * install its copied workflows.
 */
public void setWorkFlowMap(java.util.HashMap workFlowMap) {
    this.workFlowMap = workFlowMap;
}

public String getVersionNumber() {
    return versionNumber;
}

public void setVersionNumber(String val) {
    versionNumber=val;
}
/**
 * Returns the accountName.
 * @return String
 */
public String getAccountName() {
    return accountName;
}

/**
 * Sets the accountName.
 * @param accountName The accountName to set
 */
public void setAccountName(String accountName) {
    this.accountName = accountName;
}

/**
 * Same lookup as getWorkflowByName: lower-cased key, null for an unknown name,
 * NullPointerException for a null name.
 */
public Workflow getWorkflow(String workflowName) {
    return workFlowMap.get(workflowName.toLowerCase());
    

}

    /**
     * super.clone copies every field by reference, so name, root and the other simple fields carry
     * over and the fullWorkFlowMap instance is shared between original and copy. Workflows and
     * schedules are then replaced by their own clones under the same keys, held in HashMaps rather
     * than concurrent maps.
     */
    @Override
    public Object clone() {
        WorkflowGroup wfGrp = null;
        try{
                 // A CloneNotSupportedException from any step in this block is logged and makes
                 // the method return null, which getWorkFlowsByAdaptrAndParams checks for.
                 wfGrp = (WorkflowGroup)super.clone();

                 java.util.HashMap clonedMap = new java.util.HashMap();
                 java.util.Iterator it = workFlowMap.keySet().iterator();
                 while(it.hasNext()) {
                     String wfStr = (String)it.next();
                     Workflow wf = workFlowMap.get( wfStr);
                     // Each workflow is copied through its own clone method, so how deep the copy
                     // goes depends on Workflow.
                     clonedMap.put(wfStr, wf.clone());
                 }
                 wfGrp.setWorkFlowMap(clonedMap);
                 
                Map<String, Schedule> newSchedMap
                    = new HashMap<String, Schedule> (scheduleMap.size());
                for(String schedName :scheduleMap.keySet()) {
                    Schedule sched = scheduleMap.get(schedName);
                    sched = (Schedule)sched.clone();
                    newSchedMap.put(schedName,sched);
                }
                // Assigned directly because no setter for the schedule map exists in this class.
                wfGrp.scheduleMap = newSchedMap;
                 
        }catch(CloneNotSupportedException cnse) {
            Log.debug ( getClass(), "Error cloning WorkflowGroup. "+cnse.getMessage());    
            cnse.printStackTrace();
        }
            return wfGrp;
        }

    
    /**
     * Returns the xrefID.
     * @return int
     */
    public int getXrefID() {
        return xrefID;
    }

    /**
     * Sets the xrefID.
     * @param xrefID The xrefID to set
     */
    public void setXrefID(int xrefID) {
        this.xrefID = xrefID;
    }

}
