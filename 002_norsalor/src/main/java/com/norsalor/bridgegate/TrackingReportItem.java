/*
 * Holds the settings for one tracking report statement: report name, report field name, statement
 * type, sort order, two flags, and a list of tracking report fields. The report field name, report
 * name, statement type and sort order travel through a String map. processFieldMap reads them from
 * the map given to the constructor, and getTemplateAttribs writes them back out. clone builds a
 * new item from that map, then copies the flags and the field list.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TrackingReportItem extends TemplateItem implements Serializable, Cloneable
{
    /**
     * Transient, so it is null after deserialization.
     */
    private transient OutboundLoopProcessor oblp = null;
    private WFSession wfSession = null;
    protected String name;
    /**
     * Filled lazily by getFieldMap, which refreshes the template attribute keys on every call.
     */
    protected HashMap fieldMap;
    private String action = "";
    
    private String reportName;
    private String reportFieldName;
    private String statementType;
    private String descr;
    
    private TrackingReportFieldList trackingReportFieldList = new TrackingReportFieldList();
    
    /**
     * Defaults to true. The String setter also falls back to true for null, empty or "null" input.
     */
    protected boolean statementInsertUpdateOnError = true;
    protected boolean unique = false;
    
    private int guiXMLSortOrder;
    
    public TrackingReportItem()
    {
        // With an empty map the three string attributes start as null and the sort order as 0.
        this(new HashMap());
    }

    /**
     * The map must not be null, because processFieldMap calls get on it straight away.
     */
    public TrackingReportItem(Map<String,String> fieldMap)
    {
        processFieldMap(fieldMap);
    }
    
    @Override
    public Object clone()
    {
        // The sort order goes through the map as a string and is parsed back. For example, 5
        // becomes "5" in the map and 5 again in the copy.
        TrackingReportItem newTrackingReportItem = new TrackingReportItem(new HashMap(this.getTemplateAttribs()));
        newTrackingReportItem.setReportFieldName(this.getReportFieldName());
        newTrackingReportItem.setReportName(this.getReportName());
        newTrackingReportItem.setStatementType(this.getStatementType());
        newTrackingReportItem.setOnStatementErrorInsertUpdate(this.isStatementInsertUpdateOnError());
        newTrackingReportItem.setUnique(this.isUnique());
        for(TrackingReportField trf : this.getTrackingReportFieldList())
        {
            // Each field is rebuilt with the TrackingReportField copy constructor, so the clone
            // holds its own list and field objects.
            newTrackingReportItem.getTrackingReportFieldList().add(new TrackingReportField(trf));
        }
        return newTrackingReportItem;
    }

    public String getDisplayString()
    {
        return "";
    }

    public Field getField()
    {
        return new Field();
    }

    public String getAction()
    {
        return "";
    }

    public void setAction(String _action)
    {
        action = _action;
    }

    /**
     * The four template attribute keys are overwritten with current values on each call. Other
     * entries, including those from a map passed to setFieldMap, are kept.
     */
    public HashMap getFieldMap()
    {
        if (fieldMap == null)
        {
            fieldMap = new HashMap();
        }
        fieldMap.putAll(this.getTemplateAttribs());
        return fieldMap;
    }

    public void setFieldMap(HashMap fieldMap)
    {
        this.fieldMap = fieldMap;
    }
    
    public String getReportFieldName()
    {
        return reportFieldName;
    }
    
    public void setReportFieldName(String reportFieldName)
    {
        this.reportFieldName = reportFieldName;
    }
    
    public String getReportName()
    {
        return reportName;
    }
    
    public void setReportName(String reportName)
    {
        this.reportName = reportName;
    }
    
    public String getStatementType()
    {
        return statementType;
    }
    
    public void setStatementType(String statementType)
    {
        this.statementType = statementType;
    }
    
    /**
     * Builds a new map on each call. Unset attributes are stored as null values, and the sort
     * order as a decimal string, so 0 becomes "0".
     */
    public HashMap getTemplateAttribs()
    {
        Map<String,String> fieldMap = new HashMap<>();

        fieldMap.put("REPORT_FIELD_NAME", reportFieldName);
        fieldMap.put("REPORT_NAME", reportName);
        fieldMap.put("STATEMENT_TYPE", statementType);
        fieldMap.put("GUI_XML_SORT_ORDER", guiXMLSortOrder + "");
        
        return (HashMap)fieldMap;
    }
    
    /**
     * A missing key leaves that attribute null; a missing or bad sort order becomes 0.
     */
    protected void processFieldMap(Map<String,String> fieldMap)
    {
        reportFieldName = fieldMap.get("REPORT_FIELD_NAME");
        reportName = fieldMap.get("REPORT_NAME");
        statementType = fieldMap.get("STATEMENT_TYPE");
        setGuiXMLSortOrder(fieldMap.get("GUI_XML_SORT_ORDER"));
    }
    
    @Override
    public String toString()
    {
        String retVal = "Tracking Report:";
        
        // With the name "Orders" the result is "Tracking Report:Orders", with no space. A null or
        // empty name leaves just "Tracking Report:".
        if((getName() != null) && (!getName().isEmpty()))
        {
            retVal += getName();
        }
        
        return retVal;
    }
    
    public String getDescr()
    {
        return descr;
    }

    public void setDescr(String string)
    {
        this.descr = string;
    }
    
    public int getGuiXMLSortOrder()
    {
        return guiXMLSortOrder;
    }

    /**
     * parseInt does not trim, so "12" gives 12 but " 7" and "abc" both give 0.
     */
    public void setGuiXMLSortOrder(String s)
    {
        if(s == null || s.isEmpty())
        {
            setGuiXMLSortOrder(0);
        }
        else
        {
            try
            {
                int i = Integer.parseInt(s);
                setGuiXMLSortOrder(i);
            }
            catch(Exception e)
            {
                setGuiXMLSortOrder(0);
            }
        }
    }

    public void setGuiXMLSortOrder(int guiXMLSortOrder)
    {
        this.guiXMLSortOrder = guiXMLSortOrder;
    }
    
    public TrackingReportFieldList getTrackingReportFieldList()
    {
        return trackingReportFieldList;
    }

    public void setTrackingReportFieldList(TrackingReportFieldList trackingReportFieldList)
    {
        this.trackingReportFieldList = trackingReportFieldList;
    }
    
    public OutboundLoopProcessor getOutboundLoopProcessor()
    {
        return oblp;
    }
    public void setOutboundLoopProcessor(OutboundLoopProcessor _oblp)
    {
        oblp = _oblp;
    }
    
    public WFSession getWfSession()
    {
        return wfSession;
    }
    public void setWfSession(WFSession _wfSession)
    {
        this.wfSession = _wfSession;
    }

    public boolean isStatementInsertUpdateOnError()
    {
        return statementInsertUpdateOnError;
    }
    
    public boolean isUnique()
    {
        return unique;
    }
    
    public void setOnStatementErrorInsertUpdate(boolean insertUpdate)
    {
        statementInsertUpdateOnError = insertUpdate;
    }
    
    /**
     * Any text other than "true", ignoring case, gives false. For example, "yes" gives false.
     */
    public void setOnStatementErrorInsertUpdate(String insertUpdate)
    {
        if(insertUpdate == null || insertUpdate.isEmpty() || "null".equalsIgnoreCase(insertUpdate))
            setOnStatementErrorInsertUpdate(true);
        else
            statementInsertUpdateOnError = "TRUE".equalsIgnoreCase(insertUpdate);
    }
    
    public void setUnique(boolean _unique)
    {
        unique = _unique;
    }
    
    /**
     * Here null gives false, unlike the insert/update setter.
     */
    public void setUnique(String _unique)
    {
        unique = "TRUE".equalsIgnoreCase(_unique);
    }

}
