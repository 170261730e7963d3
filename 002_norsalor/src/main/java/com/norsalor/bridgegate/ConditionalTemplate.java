package com.norsalor.bridgegate;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This object represents a conditional work flow item, which is stored within
 * the work flow item.
 */
public class ConditionalTemplate extends Condition {
    private static final long serialVersionUID = 1L;
    /**
     * Name of the template.
     */
    protected String templateName;
    /**
     * Location of the template.
     */
    protected String templateLocation;
    /**
     * Is this the default condition.
     */
    protected boolean defaultCondition = false;

    /**
     * What delimiter to use on the data parsing, (mainly for synchronous
     * processing).
     */
    protected String delimiter = null;

    /**
     * The type of this data (FIXED, CSV, etc..). This is used only for
     * synchronous processing.
     */
    protected String dataType = "";

    /**
     * Element name for the compare, for XML data types.
     */
    protected String elementName = null;

    /** Will the inbound data be validated */
    private boolean validateData;

    /** Will the translation stop on errors */
    private boolean stopTranslatingOnError;

    /** Will the inbound element data be validated */
    private boolean elementValidateData;
    /** Will the inbound segment data be validated */
    private boolean segmentValidateData;
    /** Will the inbound transaction set data be validated */
    private boolean transactionSetValidateData;
    /** Will the inbound functional group be validated */
    private boolean functionalGroupValidateData;

    private boolean suppresEDIExcessElements;

    protected boolean hasReportedConditionStatus = false;
    
    /**
     * Data types listed here are read through the StreamingDataHandler rather than the XML or
     * record parsers.
     */
    private static final Set<String> streamingDataTypes = new HashSet<String>();
    static {
        streamingDataTypes.add("JSON");
    }
    
    /**
     * Builds an empty Inbound Conditional Template Object.
     */
    public ConditionalTemplate() {

    }

    protected ArrayList<OutboundCondition> outboundConditions = new ArrayList<OutboundCondition>(1);

    private ImmutableList<String> fieldPath;

    /**
     * Builds an Inbound Conditional Template.
     *
     * @param attribMap
     *            Attribute Map Hashmap of all configurable options.
     */
    public ConditionalTemplate(String account, Map<String, String> attribMap) {
        attributeMap = attribMap;

        setDataType(attribMap.get("DATA_TYPE"));
        setName(attribMap.get("NAME"));

        setCompare(attribMap.get("COMPARE"));
        setLevel(attribMap.get("LEVEL"));
        // RECORD_LEVEL is normalised to RECORD, so both spellings act the same.
        if ((level != null) && (level.equals("RECORD_LEVEL"))) {
            level = "RECORD";
        }
        setCompareValue(attribMap.get("VALUE"));
        if (attribMap.get("FIELDNUM") != null) {
            // FIELDNUM, BEGIN and END must be integers when present; a non-numeric value throws
            // NumberFormatException out of the constructor. RECORD_NUMBER must parse as a long.
            setFieldNum(Integer.parseInt(attribMap.get("FIELDNUM")));
        }
        // A blank value or the literal text "null" (in any case) leaves the field outline level
        // unset.
        if ((attribMap.get("FIELD_OUTLINE_LEVEL") != null) && (!attribMap.get("FIELD_OUTLINE_LEVEL").isEmpty())
                && (!"null".equalsIgnoreCase(attribMap.get("FIELD_OUTLINE_LEVEL")))) {
            setFieldOutlineLevel(attribMap.get("FIELD_OUTLINE_LEVEL"));
        }
        if (attribMap.get("BEGIN") != null) {
            setBegin(Integer.parseInt(attribMap.get("BEGIN")));
        }
        if (attribMap.get("RECORD_NUMBER") != null) {
            recordNumber = Long.valueOf(attribMap.get("RECORD_NUMBER"));
        }
        if (attribMap.get("END") != null) {
            setEnd(Integer.parseInt(attribMap.get("END")));
        }

        // The path is stripped from TEMPLATE and the bare file name is written back into the
        // caller's map, so that map no longer holds the original path after construction.
        String tempStr = FileUtil.getFileNameFromPath(attribMap.get("TEMPLATE"));
        attribMap.put("TEMPLATE", tempStr);
        setTemplateName(tempStr);
        
        String tempLoc = attribMap.get("TEMPLATE_LOCATION");
        // Only a location containing "/" is rebased. Its first segment is treated as an account
        // name, and anything other than STANDARD_TEMPLATE_LIBRARY is swapped for the given
        // account, so "ACCT1/sub/inbound_templates" with account "ACCT2" becomes
        // "ACCT2/sub/inbound_templates". A location with no "/" is kept as given.
        if(tempLoc != null && tempLoc.indexOf("/") > -1) {
            String tempAccount = tempLoc.substring(0,tempLoc.indexOf("/"));
            // Locations outside the standard library are rebased onto the given account
            if(!"STANDARD_TEMPLATE_LIBRARY".equalsIgnoreCase(tempAccount))
                tempLoc = account + tempLoc.substring(tempLoc.indexOf("/"));
        }
        
        setTemplateLocation(tempLoc);
        setDelimiter(attribMap.get("DELIMITER"));
        String dflt = attribMap.get("DEFAULT");
        if ((dflt != null) && (dflt.equalsIgnoreCase("TRUE"))) {
            defaultCondition = true;
        }
        setLineDelimiter(attribMap.get("LINEDELIMITER"));
        
        setRecordType(attribMap.get("RECORD_TYPE"));
        setElementName(attribMap.get("ELEMENT_NAME"));
        // recordType2, mapname and mapname2 are used for session based conditions
        setRecordType2(attribMap.get("RECORD_TYPE2"));
        setMapName(attribMap.get("MAPNAME"));
        setMapName2(attribMap.get("MAPNAME2"));
        setWfItemId1(attribMap.get("WF_ITEM_ID_1"));
        setWfItemId2(attribMap.get("WF_ITEM_ID_2"));
        setWfItemName1(attribMap.get("WF_ITEM_1"));
        setFieldPath(buildListFromString(attribMap.get("FIELD_PATH")));
        setCalledWorkFlowAccountNameOne(attribMap.get("CALL_WORKFLOW_ACCOUNT_ONE"));
        setCalledWorkFlowAccountNameTwo(attribMap.get("CALL_WORKFLOW_ACCOUNT_TWO"));
        setCalledWorkFlowGroupOne(attribMap.get("CALL_WORKFLOW_GROUP_ONE"));
        setCalledWorkFlowGroupTwo(attribMap.get("CALL_WORKFLOW_GROUP_TWO"));
        setCalledWorkFlowOne(attribMap.get("CALL_WORKFLOW_NAME_ONE"));
        setCalledWorkFlowTwo(attribMap.get("CALL_WORKFLOW_NAME_TWO"));
        setWfItemName2(attribMap.get("WF_ITEM_2"));
        setOutboundName1(attribMap.get("OUTBOUND_1"));
        setOutboundName2(attribMap.get("OUTBOUND_2"));
        setSubstring(attribMap.get("SUBSTRING"));
        String cmptrim = attribMap.get("COMPARE_ACTION_TRIM");
        if (cmptrim != null && cmptrim.equalsIgnoreCase("TRUE")) {
            setCompareActionTrim(true);
        }
        String cmpignorecase = attribMap.get("COMPARE_ACTION_IGNORECASE");
        if (cmpignorecase != null && cmpignorecase.equalsIgnoreCase("TRUE")) {
            setCompareActionIgnoreCase(true);
        }
        String cmpnot = attribMap.get("COMPARE_ACTION_NOT");
        if (cmpnot != null && cmpnot.equalsIgnoreCase("TRUE")) {
            setCompareActionNot(true);
        }
        setBitMap(attribMap.get("BIT_MAP"));

        // Each flag is true only for a case-insensitive "TRUE". An absent key or any other text
        // gives false.
        ignoreInboundMappingError = "TRUE".equalsIgnoreCase(attribMap.get("IGNORE_INBOUND_DATA_MAPPING_ERROR"));

        // Validate data
        validateData = "TRUE".equalsIgnoreCase(attribMap.get("VALIDATE_DATA"));
        elementValidateData = "TRUE".equalsIgnoreCase(attribMap.get("ELEMENT_VALIDATE_DATA"));
        segmentValidateData = "TRUE".equalsIgnoreCase(attribMap.get("SEGMENT_VALIDATE_DATA"));
        transactionSetValidateData = "TRUE".equalsIgnoreCase(attribMap.get("TRANSACTIONSET_VALIDATE_DATA"));
        functionalGroupValidateData = "TRUE".equalsIgnoreCase(attribMap.get("FUNCTIONAL_GROUP_VALIDATE_DATA"));

        suppresEDIExcessElements = "TRUE".equalsIgnoreCase(attribMap.get("SUPPR_EDI_VALID_ELEM_TOO_MANY"));

        stopTranslatingOnError = "TRUE".equalsIgnoreCase(attribMap.get("STOP_ON_FAILED_INBOUND"));
        setInboundDatePattern(attribMap.get("INBOUND_PATTERN"));
        setInboundDatePattern2(attribMap.get("INBOUND_PATTERN_2"));
        setPattern(attribMap.get("PATTERN"));
    }

    private ImmutableList<String> buildListFromString(String str) {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        if(str != null) {
            // Tokens are split on "|", and StringTokenizer drops empty tokens, so "a||b" gives [a,
            // b]. A null string gives an empty list, so a constructed condition always has a
            // non-null field path.
            StringTokenizer st = new StringTokenizer(str,"|");
            while(st.hasMoreTokens())
                builder.add(st.nextToken());
        }
        return builder.build();
    }

    /**
     * Centralized way to get the right data handler, or create a new one.
     * @param dc DataCollector object to get the DataHandler from and store it back in.
     * @param clazz type of data handler to get
     * @return IDataHandler for the requested type
     */
    public IDataHandler getDataHandler( DataCollector dc, Class<? extends IDataHandler> clazz ) {
        // A handler of any other type is closed and cleared before the collector is asked again.
        // If the second request still does not yield an instance of clazz, an exception is thrown,
        // so callers never receive null from this method.
        if(!clazz.isInstance(dc.getDataHandler())) 
        {
            Log.warn(getClass(), "Trying to get an invalid data handler.  Looking for " + clazz.getName() + ", but found " + dc.dataHandler.getClass().getName());
            dc.dataHandler.close();
            dc.dataHandler = null;
        }

        IDataHandler dh = dc.getDataHandler();
        if(clazz.isInstance(dh))
            return dh;
        throw new BridgeGateException("Could not get correct data handler");
    }

    public String getFieldFromStreaming( DataCollector dc) {
        String retVal = null;
        // The collector is told the condition's data type before a handler is requested from it.
        dc.setDataType(dataType);
        StreamingDataHandler sdh = (StreamingDataHandler) getDataHandler(dc, StreamingDataHandler.class);
        // An empty field path skips the lookup and returns null, which counts as data not found.
        if( sdh != null && ! getFieldPath().isEmpty()) 
            retVal = sdh.getField(getFieldPath());
        return retVal;
    }

    public String getFieldFromXML( DataCollector dc) {
        String retVal = null;
        dc.setDataType(dataType);
        XMLDataHandler xdh = (XMLDataHandler) getDataHandler(dc, XMLDataHandler.class);

        try {
            // elementName falls back to recordType unless that is INBOUND_DATA. The fallback is
            // written into the field, so it persists into every later evaluation of this
            // condition.
            if((this.elementName==null) && (this.recordType!=null) && !"INBOUND_DATA".equals(this.recordType))
                this.elementName = this.recordType;
            // An empty map name is treated the same as no map name for the XML lookup, and this is
            // stored back into the field.
            if(this.mapName !=null && this.mapName.length() ==0)
                this.mapName=null;
            if(this.elementName!=null)
                retVal = xdh.getField(elementName, mapName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // reset and close run even when the lookup failed, because the exception is caught above.
        // In that case null is returned and compare() reports the data as not found.
        xdh.reset();
        dc.close();
        xdh.setAttribs(dc.getAttribs());
        return retVal;
    }

    private boolean isStreamingData(String recordType, String dataType)
            {
        // Streaming is chosen only for non-session data whose type is in streamingDataTypes. With
        // only "JSON" registered, ("INBOUND_DATA", "JSON") gives true and ("SESSION_DATA", "JSON")
        // gives false.
        return (!"SESSION_DATA".equals(recordType)) && streamingDataTypes.contains(dataType);
            }
    
    private boolean isXMLData(String recordType, String dataType)
            {
        return (!"SESSION_DATA".equals(recordType)) && "XML".equals(dataType);
            }
    
    /**
     * Evaluates this condition against the data held by the data collector.
     *
     * @param dc
     *            DataCollector DataCollector with correct buffer.
     * @param encoding
     *            String The current/standard encoding value.
     * @param wfSess
     *            WFSession The current work flow session (Used to get current
     *            user + session and system info).
     * @param wfItemId
     *            String Work Flow item Id, (used by some to track state through
     *            multiple items).
     * @return Boolean True if the condition equals compare, false otherwise.
     * @exception BridgeGateException
     */
    public boolean compare(DataCollector dc, String encoding,
            WFSession wfSess, String wfItemId) throws BridgeGateException {
        if (dc == null) {
            return false;
        }
        String record = null;
        String data = null;
        // A fresh processor is built on each evaluation, so session lookups never carry relation
        // state over from an earlier call.
        oblp = new OutboundLoopProcessor();
        oblp.setWfSession(wfSess);
        oblp.setTemplateHeader(templateHeader);
        oblp.setRelation(new Relation());
        oblp.setWfItemId(wfItemId1);
        oblp.init();
        oblp.initTradingPartnerInfo();

        // EDI information
        if ((("EDI X12".equals(dataType)) || ("EDI".equalsIgnoreCase(dataType))) && (lineDelimiter != null)) {
            HashMap delimMap = dc.getLineDelimiterFromHeaderAndBuffer();
            lineDelimiter = (String) delimMap.get("LINEDELIMITER");
            recordDelimiter = (String) delimMap.get("%RECORD_DELIMITER%");
        }
        if ( isStreamingData(recordType, dataType) )
            data = getFieldFromStreaming(dc);
        else if ( isXMLData(recordType, dataType) )
            data = getFieldFromXML(dc);
        else if ("INBOUND_DATA".equals(recordType)) {
            if ((lineDelimiter != null) && (lineDelimiter.length() > 0)) {
                record = dc.getHeaderAndBuffer(lineDelimiter, recordNumber);
                if (data == null) {
                    // With no field delimiter configured, the record delimiter found in EDI data
                    // is used instead. This choice is saved in the field and reused on later
                    // calls.
                    if (((delimiter == null) || (delimiter.length() == 0))
                            && (recordDelimiter != null)) {
                        delimiter = recordDelimiter;
                    }
                    data = getFieldFromRecord(record, delimiter, null, encoding, fileType, wfItemId);
                }

            } else if (getEnd() > 0) {
                record = dc.getHeaderAndBuffer(getEnd(), recordNumber);
                if (substring != null) {
                    data = getFieldFromRecord(record, null, null, encoding,
                            fileType, wfItemId);
                } else {
                    data = record;
                }
            }
        } else if ("SESSION_DATA".equals(recordType)) {
            if (wfItemId1 != null) {
                oblp.setWfItemId(wfItemId1);
            }
            // calling getDataObjectFromRelation so that the
            // mapName is used for the lookup
            data = (String) oblp.getDataObjectFromRelation(recordType, mapName,
                    new Relation(), new Field(attributeMap), false);
        }
        // When neither a record nor a field was found, the condition is false. The reason is
        // appended to evalSB when saveEvalInfo is set.
        if ((record == null) && (data == null)) {
            if (saveEvalInfo) {
                this.evalSB.append(":Data Not Found for condition: "
                        + compareType + " '" + compareValue + "'");
            }
            return false;
        }
        String value2 = null;
        try {
            // A second value is read from session data only when recordType2 is set. Any failure
            // is ignored, which leaves value2 null and falls back to the single-value compare
            // against compareValue.
            if (recordType2 != null) {
                if (wfItemId2 != null) {
                    oblp.setWfItemId(wfItemId2);
                }
                value2 = (String) oblp.getDataObjectFromRelation(recordType2,
                        mapName2, new Relation(), new Field(attributeMap), false);
            }
        } catch (Exception ex) {
        }
        boolean result = false;
        if (value2 == null) {
            result = compare(data, encoding);
            return result;
        } else {
            result = compare(data, value2, encoding);
            return result;
        }
    }

    /**
     * Is the passed in record a true statement for this condition.
     *
     * @param recString
     *            String String of data to be compared against.
     * @param encoding
     *            String the current/default encoding value.
     * @param wfItemId
     *            String Work Flow item Id, (used by some to track state through
     *            multiple items).
     * @return Boolean True, is compare is True, false otherwise.
     * @exception BridgeGateException
     */
    public boolean compareRecord(String recString, String encoding,
            String wfItemId) throws BridgeGateException {
        String data = getFieldFromRecord(recString, delimiter, null, encoding,
                fileType, wfItemId);
        // The field is cut from the given record with the configured delimiter and compared
        // against compareValue.
        return compare(data, encoding);
    }

    /**
     * Returns if this is a default condition.
     * 
     * @return boolean
     */
    public boolean isDefault() {
        return defaultCondition;
    }

    /**
     * Returns delimiter to use when parsing the data.
     * 
     * @return String
     */
    public String getDelimiter() {
        return this.delimiter;
    }

    /**
     * Sets the Delimiter to be used when parsing the data.
     * 
     * @param del
     */
    public void setDelimiter(String del) {
        // CRLF is stored as "\n" only, so records split on it may keep a trailing "\r".
        if ("CRLF".equals(del)) {
            this.delimiter = "\n";
        } else {
            this.delimiter = del;
        }
    }

    /**
     * Returns the name of the template linked to this.
     * 
     * @return String
     */
    public String getTemplateName() {
        return templateName;
    }

    protected OutboundTemplate outboundResponseTemplate = null;

    public OutboundTemplate getSynchronousResponseTemplate() {
        return this.outboundResponseTemplate;
    }

    public void setSynchronousResponseTemplate(OutboundTemplate temp) {
        this.outboundResponseTemplate = temp;
    }

    /**
     * Sets the name of the template Linked to this condition.
     * 
     * @param val
     */
    public void setTemplateName(String val) {
        templateName = val;
    }

    /**
     * Sets if this is a default condition.
     * 
     * @param b
     */
    public void setDefault(boolean b) {
        defaultCondition = b;
    }

    /**
     * Returns a localized description of this condition.
     */
    @Override
    public String toString() {
        String template = this.templateName;
        if ((template == null) || (template.length() == 0)) {
            template = LocalizedText.getLocalizedString("ERR_NO_TEM_SELECTED");
        } else {
            // Drops any directory and the extension, matched as ".xml" or ".XML", so
            // "dir/Orders.xml" is shown as "Orders".
            template = template.substring(template.lastIndexOf("/") + 1);
            if (template.lastIndexOf(".xml") != -1) {
                template = template
                        .substring(0, template.lastIndexOf(".xml"));
            } else if (template.lastIndexOf(".XML") != -1) {
                template = template
                        .substring(0, template.lastIndexOf(".XML"));
            }

        }
        return LocalizedText.getLocalizedString("INBOUND_CONDITION_")
                + template;
    }

    /**
     * Makes a deep clone copy of this Conditional Template Object.
     *
     * @return Object Conditional Template clone.
     */
    @Override
    public Object clone() {
        // The attribute map is shared with the clone, not copied. Outbound conditions are cloned
        // one by one into a new list, so editing the clone's list leaves this one untouched.
        ConditionalTemplate ct = new ConditionalTemplate();
        this.cloneInto(ct);
        ct.setDelimiter(getDelimiter());
        ct.setAttributeMap(this.attributeMap);
        ct.setTemplateName(getTemplateName());
        ct.setTemplateLocation(getTemplateLocation());
        ct.setDefault(isDefault());
        ct.setName(this.getName());
        ct.setCompare(this.getCompare());
        ct.setCompareValue(this.getCompareValue());
        ct.setLevel(this.getLevel());
        ct.setLineDelimiter(this.getLineDelimiter());
        ct.setDelimiter(this.getDelimiter());
        ct.setRecordNumber(this.getRecordNumber());
        ct.setFieldNum(this.getFieldNum());
        ct.setFieldOutlineLevel(this.getFieldOutlineLevel());
        ct.setBegin(this.getBegin());
        ct.setEnd(this.getEnd());
        ct.setDataType(this.getDataType());
        ct.setElementName(this.getElementName());
        ct.setRecordType(this.getRecordType());
        ct.setMapName(this.getMapName());
        ct.setFieldPath(this.getFieldPath());

        // A new list is built so the clone never shares the outbound-condition list with the
        // original.
        ArrayList outConds = new ArrayList(1);
        for (int i = 0; i < this.getOutboundConditions().size(); i++) {
            OutboundCondition thisCond = this.getOutboundConditions().get(i);
            outConds.add(thisCond.clone());
        }
        ct.setOutboundConditions(outConds);

        ct.ignoreInboundMappingError = this.ignoreInboundMappingError;
        ct.validateData = this.validateData;
        ct.elementValidateData = this.elementValidateData;
        ct.transactionSetValidateData = this.transactionSetValidateData;
        ct.segmentValidateData = this.segmentValidateData;
        ct.functionalGroupValidateData = this.functionalGroupValidateData;
        ct.suppresEDIExcessElements = this.suppresEDIExcessElements;
        ct.stopTranslatingOnError = this.stopTranslatingOnError;
        ct.setInboundDatePattern(this.getInboundDatePattern());
        ct.setInboundDatePattern2(this.getInboundDatePattern2());
        ct.setPattern(getPattern());
        return ct;
    }

    /**
     * Returns the data type of the unparsed data linked with this condition.
     * This attribute is used to change a String->Object and back. (For example,
     * 'CSV', 'XML', 'FIXED').
     * 
     * @return String Data type of the working data .
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Sets the data type of the unparsed data linked with this condition. This
     * attribute is used to change a String->Object and back. (For example,
     * 'CSV', 'XML', 'FIXED').
     * 
     * @param string
     *            String - valid data type.
     */
    public void setDataType(String string) {
        dataType = string;
    }

    /**
     * Return the Array List of outbound conditions linked with this conditional
     * inbound template.
     * 
     * @return <code>ArrayList</code> Outbound Conditions.
     */
    public ArrayList<OutboundCondition> getOutboundConditions() {
        return this.outboundConditions;
    }

    /**
     * Returns true if contains an outbound template id
     *
     * @param srcID String source id of the outbound template.
     *              It MUST have a valid (but not null) value or the code will
     *              throw a null pointer.
     * @return boolean True if the outboundConditions contains an OutboundCondition in
     * which srcId.equals(OutboundCondition.getOutboundId()).
     */
    public boolean containsOutboundTemplateID(String srcID) {
        Iterator itr = getOutboundConditions().iterator();
        while(itr.hasNext()) {
            OutboundCondition oc = (OutboundCondition) itr.next();
            // srcID must be non-null; it is the receiver of equals, so a null throws
            // NullPointerException.
            if(srcID.equals(oc.getOutboundId()))
                return true;
        }
        return false;
    }

    /**
     * Sets the Array List of outbound conditions linked with this
     * conditional inbound template.
     * 
     * @param list
     *            ArrayList to set outbound conditions.
     */
    public void setOutboundConditions(ArrayList list) {
        this.outboundConditions = list;
    }

    /**
     * Returns the location of the template type linked with this.
     * 
     * @return String
     */
    public String getTemplateLocation() {
        return templateLocation;
    }

    /**
     * Sets the location of the linked template type indicated with cond.
     * 
     * @param s
     *            String
     */
    public void setTemplateLocation(String s) {
        // An empty location is stored as null, so callers only need a null check.
        if ("".equals(s)) {
            s = null;
        }
        templateLocation = s;
    }

    /**
     * Returns locallized strings of different types of compares.
     * 
     * @return String[] Localized Types:
     * 
     * <pre>
     *   FromTypes[0] = Session Data
     *   FromTypes[1] = Inbound Data
     * </pre>
     */
    public String[] getCompareFromTypes() {
        String[] types = { LocalizedText.getLocalizedString("SESSION_DATA"),
                LocalizedText.getLocalizedString("INBOUND_DATA") };
        return types;
    }

    /**
     * Returns locallized strings of different types of compares Types.
     * 
     * @return String[] Localized Types:
     * 
     * <pre>
     *   ToTypes[0] = Constant
     *   ToTypes[1] = Session Data
     *   ToTypes[2] = System Data
     *   ToTypes[3] = Account Keys
     * </pre>
     */
    public String[] getCompareToTypes() {
        String[] types = { LocalizedText.getLocalizedString("CONSTANT"),
                LocalizedText.getLocalizedString("SESSION_DATA"),
                LocalizedText.getLocalizedString("SYSTEM_DATA"),
                LocalizedText.getLocalizedString("ACCOUNT_KEYS") };
        return types;
    }

    public boolean isConditionSet() {
        boolean retVal = true;
        // A condition counts as unset only when begin <= 0, end == 0, and the line delimiter, both
        // workflow item ids and the compare value are all null or empty. Any one of them being set
        // makes it true.
        if ((getBegin() <= 0) && (getEnd() == 0)
                && ((getLineDelimiter() == null) || (getLineDelimiter().length() == 0))
                && ((getWfItemId1() == null) || (getWfItemId1().length() == 0))
                && ((getWfItemId2() == null) || (getWfItemId2().length() == 0))
                && ((getCompareValue() == null) || (getCompareValue().length() == 0))) {
            retVal = false;
        }

        return retVal;
    }

    /**
     * @return the elementName
     */
    public String getElementName() {
        return this.elementName;
    }

    /**
     * @param elementName
     *            the elementName to set
     */
    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    /**
     * @return the validateData
     */
    public boolean isValidateData() {
        return this.validateData;
    }

    /**
     * @return the elementValidateData
     */
    public boolean isElementValidateData() {
        return this.elementValidateData;
    }

    /**
     * @return the segmentValidateData
     */
    public boolean isSegmentValidateData() {
        return this.segmentValidateData;
    }

    /**
     * @return the transactionSetValidateData
     */
    public boolean isTransactionSetValidateData() {
        return this.transactionSetValidateData;
    }

    /**
     * @return the functionalGroupValidateData
     */
    public boolean isFunctionalGroupValidateData() {
        return this.functionalGroupValidateData;
    }

    /**
     * @param validateData
     *            the validateData to set
     */
    public void setValidateData(boolean validateData) {
        this.validateData = validateData;
    }

    /**
     * @param elValidateData
     *            the element validation to set
     */
    public void setElementValidateData(boolean elValidateData) {
        this.elementValidateData = elValidateData;
    }

    /**
     * @param segValidateData
     *            the segment validation to set
     */
    public void setSegmentValidateData(boolean segValidateData) {
        this.segmentValidateData = segValidateData;
    }

    /**
     * @param tsetValidateData
     *            the transaction set validateData to set
     */
    public void setTransactionValidateData(boolean tsetValidateData) {
        this.transactionSetValidateData = tsetValidateData;
    }

    /**
     * @param funGrpValidateData
     *            the functional group validateData to set
     */
    public void setFunctionalGroupValidateData(boolean funGrpValidateData) {
        this.functionalGroupValidateData = funGrpValidateData;
    }

    /**
     * @return the stopTranslatingOnError
     */
    public boolean isStopTranslatingOnError() {
        return stopTranslatingOnError;
    }

    /**
     * @param validateData
     *            the stopTranslatingOnError to set
     */
    public void setStopTranslatingOnError(boolean validateData) {
        this.stopTranslatingOnError = validateData;
    }

    /**
     * @return the spressEDIExcessElements
     */
    public boolean isSuppresEDIExcessElements() {
        return this.suppresEDIExcessElements;
    }

    /**
     * @param suppresEDIExcessElements
     *            the spressEDIExcessElements to set
     */
    public void setSuppresEDIExcessElements(boolean suppresEDIExcessElements) {
        this.suppresEDIExcessElements = suppresEDIExcessElements;
    }

    public ImmutableList<String> getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(ImmutableList<String> newValue) {
        fieldPath = newValue;
    }

    private boolean ignoreInboundMappingError;

    public boolean isIgnoreInboundMappingError() {
        return this.ignoreInboundMappingError;
    }

    public void setIgnoreInboundMappingError(boolean ignoreInboundMappingError) {
        this.ignoreInboundMappingError = ignoreInboundMappingError;
    }
    public String getGroupName() {
        // Derives the group name from the template location

        String group = null;

        try
        {
            String inboundTemplateLocation = this.getTemplateLocation();

            // Applies only to locations ending in "inbound_templates". The segment just before it
            // is the group, so "ACCT/grp/inbound_templates" gives "grp". "grp/inbound_templates"
            // gives null, because no "/" is left once the suffix and trailing slash are removed.
            if(inboundTemplateLocation!=null&&inboundTemplateLocation.indexOf("/")!=-1&&inboundTemplateLocation.endsWith("inbound_templates"))
            {
                inboundTemplateLocation = inboundTemplateLocation.substring(0,inboundTemplateLocation.indexOf("inbound_templates"));

                if(inboundTemplateLocation.endsWith("/"))
                {
                    inboundTemplateLocation = inboundTemplateLocation.substring(0,inboundTemplateLocation.length()-1);
                }

                if(inboundTemplateLocation.indexOf("/")!=-1)
                   group = inboundTemplateLocation.substring(inboundTemplateLocation.lastIndexOf("/")+1);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return group;
    }

    public String getTemplateTrimmed() {
        String template = this.getTemplateName();
        if ((template == null) || (template.length() == 0)) {
            template = "";
        } else {
            // Unlike toString(), only a lower-case ".xml" extension is removed, so "a/B.XML" stays
            // "B.XML".
            template = template.substring(template.lastIndexOf("/") + 1);
            if (template.lastIndexOf(".xml") != -1) {
                template = template.substring(0, template.lastIndexOf(".xml"));
            }

        }
        return template;
    }

    public Boolean templateExists() {
        // Determines if the template really exists
        Boolean templateExists=true;

        try
        {
            if(this.getTemplateLocation()!=null&&!this.getTemplateLocation().isEmpty()&&this.getTemplateName()!=null&&!this.getTemplateName().isEmpty())
            {
                // The path is joined with "/" from the account root, the location and the name.
                // When the location or name is empty the check is skipped and true is returned,
                // and true is also returned if anything throws.
                File file = new File(BridgeGateController.getInstance().getAccountRootDir()+"/"+this.getTemplateLocation()+"/"+this.getTemplateName());
                templateExists = file.exists();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return templateExists;
    }
}
