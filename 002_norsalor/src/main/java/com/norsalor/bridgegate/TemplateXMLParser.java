package com.norsalor.bridgegate;

import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.db.DataDepot;
import com.norsalor.bridgegate.db.DataDepotField;
import com.norsalor.bridgegate.db.DataDepotPersister;
import com.norsalor.bridgegate.util.UID;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the base template parser.
 */
public class TemplateXMLParser implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    
    protected String accountName = "";
    
    protected boolean saveTemplate = false; //this is possibly set each time we reconcile the data depot
    protected boolean saveReportableFields = false;
    
    protected DataDepot reportableFieldsDepot = null;
    
    protected List<DataDepot> depots = null;
    
    /**
     * Keys are template file names; values are soft references to clones, so the collector may
     * drop an entry under memory pressure and a lookup then returns null.
     */
    protected static Map<String, SoftReference> cachedTemplateMap = Collections.synchronizedMap(new HashMap<String, SoftReference>());
    
    //True while running in the GUI; templates are then neither cached nor read from the cache.
    private static boolean isGUI = false;
    
    private boolean loadComments = true;
    
    /**
     * Server mode reads depots from the persister for this account; otherwise it takes the list
     * held in the session under "DATA_DEPOT". Any exception leaves depots unchanged, which may
     * still be null.
     */
    protected void refreshDataDepots(boolean isServerMode)
    {
        try
        {
            if(isServerMode)
                depots = DataDepotPersister.getInstance().getDataDepots(accountName);
            else
                depots = (List)SessionBase.getAttribute("DATA_DEPOT");
        }
        catch(Exception e)
        {
            
        }
    }
    
    public void setLoadComments(boolean tf)
    {
        loadComments = tf;
    }
    
    public boolean loadComments()
    {
        return loadComments;
    }
    
    public static void setIsGUI()
    {
        isGUI = true;
    }
    
    public static void resetIsGUI()
    {
        isGUI = false;
    }
    
    public static void clearCache()
    {
        cachedTemplateMap.clear();
    }
    
    /**
     * Returns a copy of the XML request template parser from cache or null if no parser matching the 
     * fileName is found.
     * @param fileName
     * @return
     */
    public static InputTemplateXMLParser getInputTemplateXMLParser(String fileName)
    {
        try
        {
            Object o = cachedTemplateMap.get(fileName); 
            // A cleared soft reference yields null from get(), which fails the instanceof check
            // and falls through to the null return.
            if(!isGUI && (o instanceof SoftReference))
            {
                SoftReference softRef = (SoftReference)o;
                Object refObj = softRef.get();
                if(refObj instanceof InputTemplateXMLParser)
                    return (InputTemplateXMLParser)((InputTemplateXMLParser)refObj).clone();
            }
        }
        catch(Exception ex)
        {
            Log.debug(TemplateXMLParser.class, () -> " getInputTemplateXMLParser() fileName=" + fileName + " error: " + ex.getMessage());
        }
        return null;
    }
    
    public static void removeFromCache(String fileName)
    {
        cachedTemplateMap.remove(fileName);
    }
    
    /**
     * Response template parsers are not cached; this always returns null.
     * @param fileName
     * @return
     */
    public static OutputTemplateXMLParser getOutputTemplateXMLParser(String fileName)
    {
        //Not supported for outbound templates.
      return null;
    }
    
    /**
     * The template is cloned before caching, so later edits to the caller's instance are not seen
     * by the cache. Nothing is stored while isGUI is set.
     */
    public static void cacheTemplate(String fileName, TemplateXMLParser tmp)
    {
        try
        {
            if(!isGUI)
            {
                cachedTemplateMap.put(fileName, new SoftReference(tmp.clone()));
            }
        }
        catch(CloneNotSupportedException cnse)
        {
            Log.debug(TemplateXMLParser.class, "Error cloning TemplateXMLParser: " + fileName + cnse.getMessage());
            cnse.printStackTrace();
            
        }
    }
    
    /**
     * Outside server mode, reportable fields are processed only when the account is in the
     * session's server account cache.
     */
    private boolean processReportableFields(boolean serverMode)
    {
        boolean process = true;
        if(!serverMode && !SessionBase.getServerAccountCache().contains(accountName))
            process = false; //can't do this yet unless this is a server account
        return process;
    }
    
    /**
     * Finds the "reportablefields" depot once and keeps it in reportableFieldsDepot. If no match
     * is found, a new one is created with a fresh UID and flagged for saving. When several depots
     * share the name, the last one in the list wins.
     */
    private DataDepot getReportableFieldsDataDepot(boolean serverMode)
    {
        if(reportableFieldsDepot == null)
        {
            refreshDataDepots(serverMode);
            
            // refreshDataDepots may leave depots null; the loop is then skipped.
            for(int i = 0; depots != null && i < depots.size(); i++)
            {
                DataDepot dd = depots.get(i);
                if(dd != null && dd.getName() != null && "reportablefields".equals(dd.getName()))
                    reportableFieldsDepot = depots.get(i);
            }

            if(reportableFieldsDepot == null)
            {
                reportableFieldsDepot = new DataDepot("reportablefields");
                reportableFieldsDepot.setAccountName(accountName);
                reportableFieldsDepot.setId(UID.getUID());
                saveReportableFields = true; //we need to save the data depot if this is set.
            }
        }
        return reportableFieldsDepot;
    }
    
    /**
     * Links the field to the depot field whose name equals the field's report field name, adding
     * an "ALPHA" field if none matches. It then turns the field from a report field into a log
     * field bound to that depot. It always returns true.
     */
    private boolean migrateReportableField(Field field)
    {
        boolean success = false;
        DataDepotField migrateField = null;
        for(DataDepotField reportableFieldsDepotFld : getReportableFieldsDataDepot(BridgeGateController.getInstance().isServerMode()).getFields())
        {
            if(reportableFieldsDepotFld != null && reportableFieldsDepotFld.getFieldName() != null
                    && field.getReportFieldName() != null && field.getReportFieldName().equals(reportableFieldsDepotFld.getFieldName()))
                migrateField = reportableFieldsDepotFld;
        }
        
        if(migrateField == null)
        {
            migrateField = new DataDepotField();
            migrateField.setDataType("ALPHA");
            migrateField.setFieldName(field.getReportFieldName());
            saveReportableFields = true; //we need to save the data depot if this is set.
            // reportableFieldsDepot is non-null here because getReportableFieldsDataDepot was
            // called in the loop header.
            reportableFieldsDepot.getFields().add(migrateField);
        }
        
        //Update the reportable field definition to be reconciled with the data dictionary fields.
        field.setReportField(false);
        field.setReportFieldName(null);
        field.setLogField(true);
        field.setDataDepotFieldID(String.valueOf(migrateField.getId()));
        field.setDataDepotID(String.valueOf(reportableFieldsDepot.getId()));
        field.setDataDepot(reportableFieldsDepot.getName());
        field.setDataDepotField(migrateField.getFieldName());
        
        // Only server mode marks the template for saving here. saveReportableFields is set
        // separately, only when a depot or depot field was created.
        if(BridgeGateController.getInstance().isServerMode())
            saveTemplate = true;
        
        success = true;
        return success;
    }
    
    //Returns true if the data depot was saved successfully or false if there's a failure
    protected boolean saveReportableFields() throws BridgeGateException
    {
        boolean success = false;
        try
        {
            if(BridgeGateController.getInstance().isServerMode())
            {
                DataDepotPersister.getInstance().saveDataDepot(reportableFieldsDepot);
                success = true;
            }
            else
            {
                // In GUI mode the depot list is reloaded from the servlet after the save and
                // stored back in the session, so later lookups see the new ids.
                success = saveDataDepotViaSrvlt(reportableFieldsDepot);
                depots = this.getDataDepotsFmSrvlt();
                if(depots == null)
                    depots = new ArrayList<DataDepot>();
                SessionBase.setAttribute("DATA_DEPOT", depots);
            }
            return success;
        }
        catch(BridgeGateException bge)
        {
            throw new BridgeGateException("Could not migrate template", bge);
        }
        catch(Exception e)
        {
            throw new BridgeGateException("Unknown error migrating reportable fields", e);
        }
    }
    
    public void migrateReportableFields(Field field) throws BridgeGateException
    {
        //Outside server mode this only applies to server accounts.
        if(processReportableFields(BridgeGateController.getInstance().isServerMode()))
        {
            //Point the reportable field at the matching field of the "reportablefields" data depot, creating either if needed.
            migrateReportableField(field);
        }
    }
    
    /**
     * Get the list of data depots from the servlet.
     * @return
     */
    public List<DataDepot> getDataDepotsFmSrvlt()
    {
        List<DataDepot> ddList = new ArrayList<DataDepot>();
        try
        {
            ArrayList params = new ArrayList();
            params.add(accountName);
            
            // The reply starts with either "_X0" or a count. Each depot description follows as
            // chunks: a chunk, then a token, with another chunk appended for each "MORE" token.
            // Any other token ends that description.
            ArrayList portalReturnValues = GUIServletConnection.sendRequest("_RDD", params);
            Iterator<String> iterator = portalReturnValues.iterator();

            String response = iterator.next();
            if(!response.equals("_X0"))
            {
                // A non-numeric count throws NumberFormatException, which is caught below; the
                // method then returns whatever was added so far, possibly an empty list.
                int size = Integer.parseInt(response);
                String[] ddDescriptions = new String[size];
                ddList = new ArrayList<DataDepot>();
                int i;
                for(i=0; i<size; i++)
                {
                    String desc = iterator.next();
                    while(iterator.next().equals("MORE"))
                    {
                        desc += iterator.next();
                    }
                    ddDescriptions[i] = desc;
                }
                //now parse the descriptions into DataDepot objects.
                for(i=0; i<size; i++)
                {
                    DataDepot dd = DataDepot.parse(ddDescriptions[i]);
                    ddList.add(dd);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ddList;
    }
    
    /**
     * Save a data depot via the servlet
     * @param dd
     */
    public boolean saveDataDepotViaSrvlt(DataDepot dd) throws BridgeGateException
    {
        boolean success = false;
        try
        {
            ArrayList params = new ArrayList();
            params.add(dd.toString());
            params.add("DONE");

            ArrayList<String> retVals = GUIServletConnection.sendRequest("_SDD", params);

            if(retVals != null && retVals.size() > 0)
            {
                if(!retVals.get(0).equals("_X1"))
                {
                    success = false;
                    throw new BridgeGateException(retVals.get(1));
                }
                else
                    success = true;
            }
            else
            {
                success = false;
                throw new BridgeGateException(retVals.get(1));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return success;
    }
    
    private DataDepot getDepotFromListByID(List<DataDepot> depots, String id)
    {
        DataDepot depot = null;
        if(id != null && depots != null)
        {
            for(DataDepot d : depots)
            {
                if(d != null && id.equals(d.getId()))
                {
                    depot = d;
                    break;
                }
            }
        }
        return depot;
    }
    
    private DataDepot getDepotFromListByName(List<DataDepot> depots, String name)
    {
        DataDepot depot = null;
        // Matches on the name and also on this parser's accountName, so depots from other accounts
        // are ignored.
        if(depots != null && name != null && accountName != null)
        {
            for(DataDepot d : depots)
            {
                if(d != null && name.equals(d.getName()) && accountName.equals(d.getAccountName()))
                {
                    depot = d;
                    break;
                }
            }
        }
        return depot;
    }
    
    /**
     * Set the name and id of the datadepot on the object if it is found within the GUI. It either
     * updates the name, or adds an id, or both, if they need to be updated.
     * @param field
     */
    public void reconcileDataDepots(Field field)
    {
        DataDepot depot = null;
        DataDepotField ddField = null;
        
        boolean isServerMode = BridgeGateController.getInstance().isServerMode();
        
        refreshDataDepots(isServerMode);

        if(field.getDataDepotID() != null || field.getDataDepot() != null)
        {
            //see if we can locate a depot using the ID first.
            depot = getDepotFromListByID(depots, field.getDataDepotID());
            if(depot != null)
            {
                //Found the depot by the ID. Let's fix the name.
                if(!depot.getName().equalsIgnoreCase(field.getDataDepot()))
                {
                    saveTemplate = true;
                    field.setDataDepot(depot.getName());
                }
                //Now see if we can get the field from this depot. If not, one doesn't exist.
                ddField = depot.getFieldByID(field.getDataDepotFieldID());
                
                if(ddField != null)
                {
                    //The ID will match for the field so we can proceed if it is not null
                    if(!ddField.getFieldName().equalsIgnoreCase(field.getDataDepotField()))
                    {
                        saveTemplate = true;
                        field.setDataDepotField(ddField.getFieldName());
                    }
                }
                else //we need to see if we can find the dataDepotField by field name
                {
                    ddField = depot.getFieldByName(field.getDataDepotField());
                    if(ddField != null)
                    {
                        saveTemplate = true;
                        field.setDataDepotFieldID(ddField.getId());
                    }
                }
            }
            else
            {
                //We couldn't find a depot by the ID so look up the depot by name, then its field by ID or else by name.
                //If neither is found, leave the field as is.
                depot = getDepotFromListByName(depots, field.getDataDepot());
                if(depot != null)
                {
                    //So we have a depot. Let's see if the field ID matches one of its fields.
                    ddField = depot.getFieldByID(field.getDataDepotFieldID());
                    if(ddField != null)
                    {
                        //if so, then we need to update the name of the field
                        field.setDataDepotField(ddField.getFieldName());
                        field.setDataDepot(depot.getName());
                        field.setDataDepotID(depot.getId());
                        saveTemplate = true;
                    }
                    else
                    {
                        //It doesn't, then we need to get the ID by the name
                        ddField = depot.getFieldByName(field.getDataDepotField());
                        if(ddField != null)
                        {
                            field.setDataDepot(depot.getName());
                            field.setDataDepotID(depot.getId());
                            field.setDataDepotFieldID(ddField.getId());
                            saveTemplate = true;
                        }
                    }
                }
                else
                {
                    // When the depot is found by neither id nor name, the field is left unchanged
                    // and a debug line is logged.
                    if(field != null && field.getDataDepotFieldID() != null && field.getDataDepot() != null)
                    {
                        StringBuffer sb = new StringBuffer();
                        sb.append("Depot not found by name: ").append(field.getDataDepot())
                        .append(" or ID: ").append(field.getDataDepotFieldID())
                        .append(" in Account: ").append(accountName)
                        .append(" depot list ").append(depots != null ? "size=" + depots.size() : "is null");
                        
                        Log.debug(getClass(), sb.toString());
                    }
                }
            }
        }
    }
    
    /**
     * Runs reconciliation on a throwaway parser for the given account. The field is updated in
     * place, but the saveTemplate flag set during reconciliation is discarded with the parser.
     */
    public static void doReconcileDataDepots(Field field, String accountname)
    {
        TemplateXMLParser txp = new TemplateXMLParser();
        txp.setAccountName(accountname);
        if(field != null)
            txp.reconcileDataDepots(field);
    }
    
    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }
    
    public static void doReconcileDataDepots(Record record, String accountname)
    {
        TemplateXMLParser txp = new TemplateXMLParser();
        txp.setAccountName(accountname);
        if(record != null)
            txp.reconcileDataDepot(record);
    }

    /**
     * Same lookup order and rules as reconcileDataDepots, applied to the record's depot and depot
     * field references.
     */
    public void reconcileDataDepot(Record record)
    {
        DataDepot depot = null;
        DataDepotField ddField = null;

        boolean isServerMode = BridgeGateController.getInstance().isServerMode();
        
        refreshDataDepots(isServerMode);

        if(record.getDataDepotID() != null || record.getDataDepot() != null)
        {
            //see if we can locate a depot using the ID first.
            depot = getDepotFromListByID(depots, record.getDataDepotID());

            if(depot != null)
            {
                //Found the depot by the ID. Let's fix the name.
                if(!depot.getName().equalsIgnoreCase(record.getDataDepot()))
                {
                    saveTemplate = true;
                    record.setDataDepot(depot.getName());
                }
                //Now see if we can get the field from this depot. If not, one doesn't exist.
                ddField = depot.getFieldByID(record.getDataDepotFieldID());
                
                if(ddField != null)
                {
                    //The ID will match for the field so we can proceed if it is not null
                    if(!ddField.getFieldName().equalsIgnoreCase(record.getDataDepotField()))
                    {
                        saveTemplate = true;
                        record.setDataDepotField(ddField.getFieldName());
                    }
                }
                else //we need to see if we can find the dataDepotField by field name
                {
                    ddField = depot.getFieldByName(record.getDataDepotField());
                    if(ddField != null)
                    {
                        saveTemplate = true;
                        record.setDataDepotFieldID(ddField.getId());
                    }
                }
            }
            else
            {
                //We couldn't find a depot by the ID so look up the depot by name, then its field by ID or else by name.
                //If neither is found, leave the record as is.
                depot = getDepotFromListByName(depots, record.getDataDepot());
                if(depot != null)
                {
                    //So we have a depot. Let's see if the field ID matches one of its fields.
                    ddField = depot.getFieldByID(record.getDataDepotFieldID());
                    if(ddField != null)
                    {
                        //if so, then we need to update the name of the field
                        record.setDataDepotField(ddField.getFieldName());
                        record.setDataDepot(depot.getName());
                        record.setDataDepotID(depot.getId());
                        saveTemplate = true;
                    }
                    else
                    {
                        //It doesn't, then we need to get the ID by the name
                        ddField = depot.getFieldByName(record.getDataDepotField());
                        if(ddField != null)
                        {
                            record.setDataDepot(depot.getName());
                            record.setDataDepotID(depot.getId());
                            record.setDataDepotFieldID(ddField.getId());
                            saveTemplate = true;
                        }
                    }
                }
                else
                {
                    if(record != null && record.getDataDepotFieldID() != null && record.getDataDepot() != null)
                    {
                        StringBuffer sb = new StringBuffer();
                        sb.append("Depot not found by name: ").append(record.getDataDepot())
                        .append(" or ID: ").append(record.getDataDepotFieldID())
                        .append(" in Account: ").append(accountName)
                        .append(" depot list ").append(depots != null ? "size=" + depots.size() : "is null");
                        
                        Log.debug(getClass(), sb.toString());
                    }
                }
            }
        }
    }
    
    /**
     * The account is the first path segment of the lower-cased, normalized path. For
     * "Acme/in/t.xml" it gives "acme". A path with no "/" or a leading "/" gives null.
     */
    public static String getTemplateAccount(String fileName)
    {
        String accountName = null;
        if(fileName != null)
        {
            fileName = FileUtil.makePathConsistant(fileName.toLowerCase());
            int accountNbrIndex = fileName.indexOf("/");
            
            if(accountNbrIndex > 0)
            {
                try
                {
                    String parts[] = fileName.split("/");
                    accountName = parts[0];
                }
                catch(Exception e)
                {
                    Log.error(TemplateXMLParser.class, "Error parsing template account name", e);
                }
            }
        }
        return accountName;
    }
}
