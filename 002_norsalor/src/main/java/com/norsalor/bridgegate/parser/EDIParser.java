/*
 * Parses EDI records into a tree of EDIData nodes (segment, then repeating values, then
 * composites, then plain elements) and maps that tree onto a record template's fields to build
 * Relation objects. parseRecord(Object, Relation, String, int) is the entry point. It first runs
 * processDelimiters, which reads the delimiters from an ISA header and, on the first ST after it,
 * selects a template while keeping those delimiters. It then looks up the record template, maps
 * known records through getFields and getMapFromChildren, and reports unknown ones.
 * getFieldFromRecord answers condition checks by walking the same tree with 1-based levels. The
 * last record text and its parse are cached in shared fields, so mapping and condition lookups on
 * the same record parse it only once.
 */
package com.norsalor.bridgegate.parser;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.DataHandlerBase;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.NoDataRelation;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.EDIUtils;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import gnu.trove.map.hash.THashMap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EDIParser extends MultiDelimitedParser {
    /**
     * Map key under which elements beyond the template's fields are gathered as a list of raw
     * strings; it is also the name of DEFAULT_FIELD.
     */
    public static final String EXCESS_FIELDS = "BG_INTERNAL_EDI_EXCESS_FIELDS".intern();
    /**
     * UNKNOWN_RECORD and UNKNOWN_SEGMENT are the keys of the map that processUnknownRecord builds
     * for records with no matching template.
     */
    public static final String UNKNOWN_RECORD = "BG_INTERNAL_EDI_UNKNOWN_RECORD".intern();
    public static final String UNKNOWN_SEGMENT = "BG_INTERNAL_EDI_UNKNOWN_SEGMENT".intern();

    /**
     * Repeating CHAR field that zipElements pairs with surplus elements, so they are collected
     * instead of dropped.
     */
    private static class ExcessField extends Field {
        private static final long serialVersionUID = 1L;

        public ExcessField() {
            this.setName(EXCESS_FIELDS);
            this.setMapName(EXCESS_FIELDS);
            this.setFieldType("CHAR");
            this.setRepeatingField(true);
        }
    }

    /**
     * buildRelationMap recognises this item by reference, so only this shared instance triggers
     * the excess-field handling.
     */
    public static final Field DEFAULT_FIELD = new ExcessField();

    /**
     * The delimiter is regex-escaped so characters such as "*" or "|" split literally, and the
     * limit of -1 keeps trailing empty parts: "A*B*" splits into "A", "B" and an empty string,
     * which parseSegment turns into NoData.
     */
    private ImmutableList<String> split(String data, String delimiter) {
        return ImmutableList.copyOf(data.split(TextUtil.escapeRegex(delimiter), -1));
    }
    
    private boolean containsDelimiter(String data, String delimiter) {
        return ((delimiter != null) && (data != null) && (data.contains(delimiter)));
    }
    
    /**
     * Splits on the first delimiter kind found and recurses into each part. With field "*",
     * repetition "^" and group ":", "N1*ST*A:B^C:D" becomes a segment of "N1", "ST" and a
     * repeating value of two composites [A,B] and [C,D]. Null or empty text gives NoData.
     */
    protected EDIData parseSegment (String data) {
        if (data == null) {
            return NoData;
        }
        if (data.isEmpty()) {
            return NoData;
        }
        // The order of the checks sets the nesting. Parts of a split never contain the delimiter
        // they were split on, so the recursion moves down one kind at a time.
        if (containsDelimiter(data, this.getFieldDelimiter())) {
            return new EDISegmentData(data,parseElements(split(data,this.getFieldDelimiter())));
        } else if (containsDelimiter(data, this.getRepetitionDelimiter())) {
            return new EDIRepeatingData(data,parseElements(split(data,this.getRepetitionDelimiter())));
        } else if (containsDelimiter(data, this.getGroupSeparator())) {
            return new EDICompositeData(data,parseElements(split(data,this.getGroupSeparator())));
        }
        else {
            return new EDIElementData(data);
        }    
    }

    /**
     * Keeps the order of the parts, so list positions match element positions in the record.
     */
    private ImmutableList<EDIData> parseElements(ImmutableList<String> elements) {
        ImmutableList.Builder<EDIData> listBuilder = ImmutableList.builder();
        for(String element : elements) {
            listBuilder.add(parseSegment(element));
        }
        return listBuilder.build();
    }    

    /**
     * Cache for getFields: the last record text and its parse, shared by every caller on this
     * parser.
     */
    private String lastRecord = "";
    private EDIData lastParsedData = NoData;
    
    /**
     * Re-parses only when the text differs from the cached one, so repeated condition lookups and
     * the mapping of one record reuse a single tree. It is synchronized so that the text and the
     * result are updated together.
     */
    private synchronized EDIData getFields(String data) {
        if (!data.equals(lastRecord)) {
            lastRecord = data;
            lastParsedData = parseSegment(data);
        }
        return lastParsedData;                
    }
    
    /**
     * Picks one child by a 1-based position and returns null when it is out of range or the node
     * is NO_DATA. Callers treat null as no value.
     */
    private EDIData getLevel(EDIData data, int level) {
        int realLevel;        
        // Levels 0 and 1 both map to index 0.
        if (level == 0) {
            realLevel = 0;
        } else {
            realLevel = level-1;
        }
    
        EDIData returnData = null;
        if (data != null) {
            switch (data.getDataType()) {
                // A plain element is returned whatever the level, so further levels applied to it
                // keep yielding the same value.
                case ELEMENT:
                    returnData = data;
                    break;
                case COMPOSITE:
                    EDICompositeData composite = ((EDICompositeData)data);
                    if (realLevel < composite.getComponents().size()) {
                        returnData = composite.getComponents().get(realLevel);
                    }                
                    break;
                case REPEATING:
                    // This passes the original level on, so the first instance applies the same
                    // 1-based rule. On repeating data, level 3 therefore selects index 2 of the
                    // first instance.
                    returnData = getLevel(((EDIRepeatingData)data).getInstances().get(0),level);
                    break;
                case SEGMENT:
                    // Element 0 of a segment is the segment id. For "N1*ST*ACME", level 2 gives
                    // index 1, which is "ST".
                    EDISegmentData segment = (EDISegmentData)data;
                    if (realLevel < segment.getElements().size()) {
                        returnData = segment.getElements().get(realLevel);
                    }
                    break;
                default:
                    break;                
            }        
        }        
        return returnData;        
    }
    
    /**
     * True unless the list is null, empty, starts with null, or is exactly [0]. The single level 0
     * counts as "no levels".
     */
    private boolean hasFieldLevels(Condition cond) {        
        List<Integer> levels = cond.getFieldLevels();
        
        return (levels != null) && (levels.size() > 0) && (levels.get(0) != null) && ((levels.size() != 1) || (levels.get(0) != 0));
    }
    
    @Override
    protected String getFieldFromRecord(String aRecord, String encoding, String wfItemId, Condition condition) throws BridgeGateException {
        String retVal = null;
        // The level strings are compared by reference, so they only match when they are the same
        // interned instances as these literals.
        if ((condition != null) && (("RECORD" == condition.getLevel()) || ("RECORD_LEVEL" == condition.getLevel()))) {
            retVal = super.getFieldFromRecord(aRecord,encoding, wfItemId, condition);
        }
        else {
            EDIData currentData = null; 
            Integer level = 0;
            try {
                currentData = getFields(aRecord);
                if (hasFieldLevels(condition)) {
                    for(Integer lvl: condition.getFieldLevels()) {
                        // A failure at one level is logged and the loop goes on with the node
                        // reached so far, so a bad level does not abort the lookup.
                        try {
                            level = lvl;
                            if (level != null) {
                                currentData = getLevel(currentData,level);
                            } else {
                                Log.warn(this.getClass(), " getFieldFromRecord() found level null, WfSession.Workflow.TxnId=" + (getWfSession() != null && getWfSession().getWorkflow() != null ? getWfSession().getWorkflow().getTransactionId() : "") + " wfItemId=" +  wfItemId + " aRecord=" +  aRecord + " condition=" +  condition + " currentData=" +  currentData + " level=" +  level);
                            }
                        }
                        catch(Exception ex) {
                            try {
                                Log.error(this.getClass(), " getFieldFromRecord()1 WfSession.Workflow.TxnId=" + (getWfSession() != null && getWfSession().getWorkflow() != null ? getWfSession().getWorkflow().getTransactionId() : "") + " wfItemId=" +  wfItemId + " aRecord=" +  aRecord + " condition=" +  condition + " currentData=" +  currentData + " level=" +  level + " Exception=" + ex.getMessage(), ex);
                            }
                            catch(Exception ignoreMe) {} 
                        }
                     }
                }
                // The field number is always the last step, applied after all field levels.
                currentData = getLevel(currentData, condition.getFieldNum());
                if (currentData != null) {
                    retVal = currentData.getData();
                }
            }
            catch(Exception ex) {
                try {
                    Log.error(this.getClass(), " getFieldFromRecord()2 WfSession.Workflow.TxnId=" + (getWfSession() != null && getWfSession().getWorkflow() != null ? getWfSession().getWorkflow().getTransactionId() : "") + " wfItemId=" +  wfItemId + " aRecord=" +  aRecord + " condition=" +  condition + " currentData=" +  currentData + " level=" +  level + " Exception=" + ex.getMessage(), ex);
                }
                catch(Exception ignoreMe) {} 
                // Any error outside the per-level loop is logged with the full context and then
                // passed on to the caller.
                throw ex ; 
            }
        }        
        return retVal;
    }

    /**
     * Pairs items by position and pads the shorter list with the given default. With 3 fields and
     * 5 elements it yields 3 real pairs plus 2 pairs of DEFAULT_FIELD and an element. If either
     * list is null it returns an empty list.
     */
    private <A,B>List<Tuple2<A,B>> zipElements(List<A> first, List<B> second, A defaultFirst, B defaultSecond) {
        ImmutableList.Builder builder = ImmutableList.builder(); 
        
        if ((first != null) && (second != null)) {
            int i = 0;
            for(;(i < first.size()) && (i < second.size());i++) {
                builder.add(new Tuple2<A,B>(first.get(i),second.get(i)));
            }
            if (i < first.size()) {
                for(;i<first.size();i++) {
                    builder.add(new Tuple2<A,B>(first.get(i),defaultSecond));
                }
            }
            if (i < second.size()) {
                for(;i < second.size();i++) {
                    builder.add(new Tuple2<A,B>(defaultFirst,second.get(i)));
                }            
            }
        }
        return builder.build();
    }
    
    /**
     * Fields with no element are paired with NoData, and surplus elements are paired with
     * DEFAULT_FIELD.
     */
    private Map<String,Object> getMapFromChildren(List<TemplateItem> fieldList, Relation relation, List<EDIData> elements) {
        List<Tuple2<TemplateItem,EDIData>> fieldElementList = zipElements(fieldList,elements,DEFAULT_FIELD,NoData);        
        return buildRelationMap(relation,fieldElementList);        
    }
    
    private static ImmutableList<String> emptyStringList = ImmutableList.of();    
    
    /**
     * Builds one relation map from the field–element pairs. Plain fields are keyed by map name,
     * field groups by record type, and surplus elements are appended to the EXCESS_FIELDS list.
     * Items that are neither Field nor FieldGroup are skipped.
     */
    private Map<String,Object> buildRelationMap(Relation relation,List<Tuple2<TemplateItem,EDIData>> mapping) {
        Map<String,Object> relationMap = new THashMap<String,Object>();
        for(Tuple2<TemplateItem,EDIData> fieldElementMap : mapping) {
            TemplateItem fieldOrFieldGroup = fieldElementMap.getFirst();
            EDIData data = fieldElementMap.getSecond();
            
            if (fieldOrFieldGroup == DEFAULT_FIELD) {                
                List<String> existingList = GeneralUtil.getOrElse((List<String>) relationMap.get(DEFAULT_FIELD.getMapName()),emptyStringList);                
                // The immutable list is rebuilt for each surplus element, keeping record order.
                // Two surplus elements "X" and "Y" end up as ["X","Y"].
                ImmutableList.Builder<String> builder = new ImmutableList.Builder<String>().addAll(existingList).add(data.getData());                
                relationMap.put(DEFAULT_FIELD.getMapName(), builder.build());
            }
            else if (fieldOrFieldGroup instanceof FieldGroup) {
                FieldGroup fg = (FieldGroup)fieldOrFieldGroup;
                // A group is stored under its record type, not a map name. Its value is either a
                // list of child relations or the NoDataRelation singleton.
                relationMap.put(fg.getRecordType(),mapFieldGroup(relation, fg, data));
            }            
            else if (fieldOrFieldGroup instanceof Field) {
                Field f = (Field)fieldOrFieldGroup;
                // A field with no matching element gets NoData's value, or a one-item list of it
                // when the field is repeating.
                relationMap.put(f.getMapName(),mapField(relation, f, data));
            }
        }
        return relationMap;
    }
    
    /**
     * A single element or composite is treated as one instance, and a repeating value gives one
     * instance per repetition. Any other node, including a missing one, maps to the NoDataRelation
     * singleton.
     */
    private Object mapFieldGroup(Relation relation,FieldGroup fieldGroup, EDIData data) {
        switch(data.getDataType()) {
            case ELEMENT:
                return processFields(relation,fieldGroup,ImmutableList.of(data));
            case COMPOSITE:
                return processFields(relation,fieldGroup,ImmutableList.of(data));
            case REPEATING:
                EDIRepeatingData repData = (EDIRepeatingData)data;
                return processFields(relation,fieldGroup,repData.getInstances());
            case NO_DATA:
                return NoDataRelation.getInstance();
            default:
                return NoDataRelation.getInstance();
        }
    }
    
    /**
     * Builds one child relation per instance, linked to the given parent and typed by the group's
     * record type. The group's field list is mapped onto an element's value or a composite's
     * components.
     */
    private List<Relation> processFields(Relation relation,FieldGroup fieldGroup, List<EDIData> instances) {
        List<TemplateItem> fieldList = fieldGroup.getFieldList();
        List<Relation> relationList = new ArrayList<Relation>();
        for(EDIData child: instances) {
            Relation childRelation = new Relation();
            Map<String,Object> childMap = new THashMap<String,Object>();
            
            switch(child.getDataType()) {
                case ELEMENT:
                    childMap = getMapFromChildren(fieldList,childRelation, ImmutableList.of(child));
                    break;
                case COMPOSITE:
                    childMap = getMapFromChildren(fieldList,childRelation,((EDICompositeData)child).getComponents());
                    break;
                // Node types other than element and composite leave the child map empty, which
                // turns that child into NoDataRelation below.
                default:
                    break;                    
            }
            if (childMap.size() == 0) {
                childRelation = NoDataRelation.getInstance();
            }
            else {
                childRelation.setRelationMap(childMap);
                childRelation.setParentRelation(relation);
                childRelation.setParentType(relation.getType());               
                childRelation.setParsedRelationRecord(fieldGroup);
                childRelation.setType(fieldGroup.getRecordType());                
            }
            // Each instance adds exactly one entry, including NoDataRelation entries, so list
            // positions match the repetitions in the record.
            relationList.add(childRelation);
        }
        return relationList;
    }
    
    /**
     * Repeating values give each instance's raw text, so a composite instance keeps its group
     * separators. Any other node gives a one-item list.
     */
    private List<Object> mapRepeatingFields(Relation relation, Field field, EDIData data) {
        List<Object> objects = new ArrayList<Object>();
        switch(data.getDataType()) {
            case REPEATING:
                for(EDIData instance : ((EDIRepeatingData)data).getInstances()) {
                    objects.add(instance.getData());
                }
                break;
            default:
                objects.add(data.getData());
        }    
        return objects;
    }
    
    /**
     * A non-repeating field gets the node's raw text, even when that node is a composite or
     * repeating value.
     */
    private Object mapField(Relation relation, Field field, EDIData data) {
        if (field.isRepeatingField()) {
            return mapRepeatingFields(relation,field, data);
        }
        else {
            return data.getData();
        }
    }    
    
    /**
     * Converts text by field type. Each converter records a status message and falls back to the
     * raw string on bad input. The comparisons are by reference, so a type only matches when it is
     * the same interned String as the literal.
     */
    private Object processValue(String data, Field field) {
        String ft = field.getFieldType();
        if (("PACKED_INT" == ft) || ("ZONED_INT" == ft)) {
            return DataFormatUtil.processInboundFieldType(data,field,getWfSession(),getWfItemId());
        }
        else if ("INTEGER" == ft) {
            return asInt(data, field);
        }
        else if ("FLOAT" == ft) {
            return asFloat(data,field);
        }
        else if ("DATE" == ft) {
            return asDate(data,field);
        }
        else if ("CHAR" == ft) {
            return data;
        }
        else {
            getWfSession().appendStatusMessage("Unknown field type [" + ft + "] for field " + field.getName(),getWfItemId());
            return data;
        }
    }        

    /**
     * Null or empty text is returned unchanged without a message. A parse that returns null or
     * throws adds a status message and returns the raw text.
     */
    private Object asDate(String data, Field field) {
        try {
            if ((data == null) || data.isEmpty()) {
                return data;
            }
            else {
                Date dt = parseDate(field,data);
                if (dt == null) {                    
                    getWfSession().appendStatusMessage("Value " + data + " could not be parsed as a date in " + field.getName(), getWfItemId());                    
                    return data; 
                }
                else {
                    return dt;
                }
            }
        }
        catch(Exception e) {
            getWfSession().appendStatusMessage("Value " + data + " could not be parsed as a date in " + field.getName(), getWfItemId());
            Log.debug(getWfKey(), this.getClass(),"Could not parse value " + data + " using field " + field.getName(),e);
            return data;
        }
    }
    
    /**
     * Rejects text that fails TextUtil.isNumeric with a status message and returns it unconverted.
     */
    private Object asFloat(String data, Field field) {
        if ((data == null) || data.isEmpty() || (!TextUtil.isNumeric(data))) {
            getWfSession().appendStatusMessage("Value " + data + " is not an float in field " + field.getName(), getWfItemId());
            return data;
        }
        return Float.valueOf(data);
    }
    
    /**
     * Rejects text that fails TextUtil.isIntegralNumeric with a status message and returns it
     * unconverted.
     */
    private Object asInt(String data, Field field) {
        if ((data == null) || data.isEmpty() || (!TextUtil.isIntegralNumeric(data))) {
            getWfSession().appendStatusMessage("Value " + data + " is not an integer in field " + field.getName(), getWfItemId());
            return data;
        }
        return Integer.valueOf(data);
    }
    
    /**
     * Fills a new Relation from the text, then stamps it with the template record, its type and
     * its parent type.
     */
    public Relation parseRecord(com.norsalor.bridgegate.Record record, String aRecord)
    {
        Relation relation = new Relation();
        parseRecord(record, aRecord, relation);
        relation.setParsedRelationRecord(record);
        relation.setType(record.getRecordType());
        relation.setParentType(record.getParent());        
        return relation;
    }    

    /**
     * Only text containing the field delimiter parses to a segment and gets mapped. Anything else,
     * or null, leaves the relation empty and adds a status message.
     */
    @Override
    public void parseRecord(com.norsalor.bridgegate.Record record, Object oRecord, Relation relation)
    {
        if (oRecord != null) {
            String aRecord = (String)oRecord;
            // Leading spaces are removed before the cache lookup and the ISA test, so indented
            // records parse like unindented ones.
            aRecord = TextUtil.removeLeading(aRecord, " ");
            EDIData data = getFields(aRecord);
            if (data instanceof EDISegmentData) {
                EDISegmentData segmentData = (EDISegmentData)data;
                relation.setRelationMap(getMapFromChildren(record.getFieldList(),relation,segmentData.getElements()));
                // default the GROUP element separator
                if ((aRecord.startsWith("ISA")) && (record.getFieldList().size() > 16)) {
                    // processDelimiters cuts an ISA record before its last element, so the field
                    // at position 16 would get no element. It is filled from the group separator
                    // read earlier from that record.
                    Field isa16 = (Field) record.getFieldList().get(16);
                    relation.put(isa16.getMapName(), getGroupSeparator());
                }
            }
            else {
                getWfSession().appendStatusMessage("No data found for record " + record.getName(), getWfItemId());
            }
        }
        else  {
            getWfSession().appendStatusMessage("No data found for record " + record.getName(), getWfItemId());
        }
    }
    
    @Override
    public Relation parseRecord(Object oRecord, Relation retRelation, String recordType, int recNumber)
    throws BridgeGateParseException, UnsupportedEncodingException
    {
        // Order matters here: processDelimiters must run before the template lookup because it may
        // change delimiters and template flags and shorten an ISA record.
        initParseRecord(recNumber);

        setLastGroupByVal(null);
        setCurrentGroupByVal(null);
        com.norsalor.bridgegate.Record record;
        String s = getRecordAsString(oRecord);
        s = processDelimiters(s);
        record = getRecordFromBody(s);

        try
        {
            if (record == null) {
                Log.debug(this.getClass(), ()->"EDIParser.parseRecord() record=null.  TXN=" + getWfSession().getTransaction().getTransactionId());
                if (BridgeGateController.getInstance().isRetryParseRecord()) {
                    if  (BridgeGateController.getInstance().retryParseRecordLogging) {
                        Log.info(this.getClass(), "EDIParser.parseRecord() Retry parse 1.  TXN=" + getWfSession().getTransaction().getTransactionId());
                    }
                    // When retry is enabled, one second lookup is made after the configured wait.
                    // Any exception from the wait or the retry is logged at debug level and
                    // treated as "no record".
                    Thread.sleep(BridgeGateController.getInstance().getRetryParseRecordWait());
                    record = getRecordFromBody(s, true);
                    if (record == null && BridgeGateController.getInstance().retryParseRecordLogging) {
                        Log.info(this.getClass(), "EDIParser.parseRecord() Retry parse failed  TXN=" + getWfSession().getTransaction().getTransactionId());
                    }
                }
            }
        } catch (Exception ex)  {
            Log.debug(this.getClass(), ()->"EDIParser.parseRecord() error:", ex );
        }

        if (record == null) {
            return processUnknownRecord(s);
        } 

        // it is a known record type
        getTranslator().getTranslatorInfo().addRecordCount(record.getRecordType());
        getTranslator().getTranslatorInfo().incrementRecordCount(s);
        return parseRecord(record, s);

    }    
    
    /**
     * Reports the record as not found, or only notes it when inbound mapping errors are ignored.
     * Returns a relation holding the raw text and its segment id. With no status container for the
     * item, an empty relation is returned.
     */
    private Relation processUnknownRecord(String recStr) {
        Relation returnRelation = new Relation();
        // Unknown record type
        if (getWfSession().getStatusContainer(getWfItemId()) != null) {
            if (recStr != null)  {
                try {
                    if (getTranslator().getTranslatorInfo().isIgnoreInboundMappingError()) {
                        getWfSession().getStatusContainer(getWfItemId()).addStatusMessage(LocalizedText.encodeKey("REPORTABLE_FIELD_NO_MORE")
                                                    + getRecNum() + "  \"" + recStr + "\"  ");
                    } else {
                        reportTranslationError(LocalizedText.encodeKey("ERR_REC_NOT_FOUND_REC_NUM_") + getRecNum() + "  \"" + recStr + "\"  ");
                    }
                } catch (Exception ex) {
                    Log.debug(getWfKey(), this.getClass(),"Exception processing UnknownRecord, ignored = " + ex.getMessage());
                }
            }
            Map<String, String> unknownRecordMap = new HashMap<String, String>();
            
            unknownRecordMap.put(UNKNOWN_RECORD, recStr);
            // The segment id is the text before the first field delimiter: "ZZZ*1*2" gives "ZZZ".
            // With no delimiter, or one at position 0, the id is empty.
            if ((recStr != null) && (getFieldDelimiter() != null) && (recStr.indexOf(getFieldDelimiter()) > 0)) {
                unknownRecordMap.put(UNKNOWN_SEGMENT, recStr.substring(0, recStr.indexOf(getFieldDelimiter())));                
            }
            else {
                unknownRecordMap.put(UNKNOWN_SEGMENT, "");                                
            }            
            returnRelation.setRelationMap(unknownRecordMap);
        }
        return returnRelation;        
    }
    
    
    /**
     * True only when the template release is 5010 or newer and the ISA segment has more than 12
     * elements whose element 12 starts with "0050". For example, "00501" passes and "00401" does
     * not. Errors while reading the segment are logged and give false.
     */
    private boolean isEDI5010(EDIData isaTokenized) {
        boolean retVal = false;
        String ediVersion = ( String ) getTranslator().getTranslatorInfo().getTemplateHeader().get("EDI_RELEASE_UID");
        try {
            if ((isaTokenized != null) && (isaTokenized instanceof EDISegmentData)) {
                EDISegmentData segment = (EDISegmentData)isaTokenized;
                if (ediVersion != null 
                        && (ediVersion.equals("5010H2") || ediVersion.equals("5010") || EDIUtils.isSupport5010AndNewer( ediVersion ))
                        && segment.getElements().size() > 12) {
                    // the 12th element in ISA holds the interchange version
                    String isa12 = segment.getElements().get(12).getData();
                    retVal = (isa12 != null) && ( isa12.length() > 0 ) && ( isa12.startsWith("0050") );                 
                }
            }
            else {
                Log.debug(getWfKey(),this.getClass(), "Expected an EDISegmentData, got " + (isaTokenized == null ? "null" : isaTokenized.getClass().getCanonicalName()));
            }
        }        
        catch(Exception ex) {
            Log.debug(getWfKey(),this.getClass(),"Exception tokenizing ISA record, ignored = " + ex.getMessage());            
        }
        
        return retVal;
    }
    
    /**
     * Reads the element delimiter, component separator, line delimiter and, for 5010 or newer, the
     * repetition delimiter from an ISA record. It stores them in the template header and session
     * and returns the record cut before its last element. It also turns template checking on for
     * the next ST.
     */
    private String getEDIDelimiters(String isaRecord)
    {
        // the 4th character in an ISA record is an element delimiter, store in template
        getTranslator().setCheckCondTemplates(true);
        getTranslator().getTranslatorInfo().setTemplateFound(true);
        // The delimiter is the character right after "ISA". For "ISA*00*..." the location is 4 and
        // substring(3, 4) gives "*".
        int elementDelimiterLoc = isaRecord.indexOf("ISA") + 4;
        if ( isaRecord.length() >= elementDelimiterLoc )
        {
        	String elementDelimiter = isaRecord.substring(elementDelimiterLoc - 1 , elementDelimiterLoc);
        	getTranslator().getTranslatorInfo().getTemplateHeader().put( "DELIMITER", elementDelimiter );
            String ld = "";
        	// the character after the last element delimiter is the Component Element Separator
            int lastRecDelim = isaRecord.lastIndexOf(elementDelimiter);
        	// The component separator is the one character after the last element delimiter. A
        	// tail of "*:~" gives ":" and leaves "~" for the line delimiter.
        	String gs = readGroupSeparator(isaRecord, lastRecDelim);            
            if ( ( gs != null ) && ( gs.length() > 0 ) )
            {
                setGroupSeparator( gs );
            }
            else
            {
            	reportTranslationError(LocalizedText.encodeKey("ERR_EDI_HEADER_ERROR") + " ISA = " + isaRecord);
            }

            // whatever follows the Component Element Separator is the line delimiter
            lastRecDelim+=2;
            // Skipping the delimiter and the separator leaves only what follows them as the line
            // delimiter. An empty remainder is reported as a header error.
            if(lastRecDelim > 0) {
                ld = isaRecord.substring(lastRecDelim, isaRecord.length() );
            }
            
            if ( ( ld != null ) && ( ld.length() > 0 ) )
            {
                getTranslator().getTranslatorInfo().setLineDelimiter(ld);
            }
            else
            {
            	reportTranslationError(LocalizedText.encodeKey("ERR_EDI_HEADER_ERROR") + "ISA = " + isaRecord);
            }
            
            // retrieve the repetition delimiter from the ISA segment
            try {
            	// Cleared first so that a repetition delimiter from an earlier interchange does
            	// not carry over when this one is pre-5010 or lacks the value.
            	setRepetitionDelimiter( null );  
                EDIData tokenized  = parseSegment(isaRecord);
				if (   (isEDI5010(tokenized)) 
						&& (tokenized != null) 
						&& (tokenized instanceof EDISegmentData)
						&& (((EDISegmentData)tokenized).getElements().size() > 10)
					) {
					// the 11th element in ISA is the repetition delimiter
                    String repDelim = ((EDISegmentData)tokenized).getElements().get(11).getData();
					if ( ( repDelim != null ) && ( repDelim.length() > 0 ) )	{
						setRepetitionDelimiter( repDelim );  
					} else {
						setRepetitionDelimiter( null );  
					}
				}
            }
            catch(Exception ex) {
	            Log.debug(getWfKey(),this.getClass(),"Exception getting EDI REPETITION_DELIMITER, ignored = " + ex.getMessage() );            	
            }

            // update session parameters
            StatusContainer sc = getWfSession().getStatusContainer(getWfItemId());
            // Copies the delimiter headers into the item's status container so they are available
            // to the session.
            DataHandlerBase.saveDelimitersToSession(sc, getTranslator().getTranslatorInfo().getTemplateHeader());            

            // Delete the last part of the string, so it is not passed further
            isaRecord = isaRecord.substring(0, isaRecord.lastIndexOf(elementDelimiter));
        }
        return isaRecord;
    }
    
	/**
	 * Returns the character after the last element delimiter, or an empty string when the
	 * delimiter is missing, at position 0, or the last character.
	 */
	private String readGroupSeparator(String isaRecord, int lastRecDelim) {
		String gs = "";
        try             
		{
		    if ( ( isaRecord != null ) && ( lastRecDelim > 0 ) &&  (isaRecord.length() >= ( lastRecDelim + 2 ))  )
		    {
				gs = isaRecord.substring(lastRecDelim + 1, lastRecDelim + 2);
		    }
		}
        catch(Exception ex) {
            Log.error( this.getClass(), " readGroupSeparator() error reading Component Element Separator, ISA Segment may be incomplete. isaRecord=" + isaRecord);
        }
		return gs;
	}
	
    /**
     * Template header keys that hold the interchange delimiters. They are saved and restored
     * around template selection on ST.
     */
    String[] stashHeaders = { "DELIMITER", "GROUP_SEPARATOR", "LINEDELIMITER", "REPETITION_DELIMITER" };

	/**
	 * Writes the saved values back under each key and resets the line delimiter from
	 * LINEDELIMITER.
	 */
	private void popEDIDelimiters(Map<String, String> delimiterHeader) {
        for(String key : stashHeaders) {
            getTranslator().getTranslatorInfo().getTemplateheader().put(key, delimiterHeader.get(key));
        }
        getTranslator().getTranslatorInfo().setLineDelimiter(delimiterHeader.get("LINEDELIMITER"));
    }

	/**
	 * Captures the current values of the four delimiter keys, including null for absent ones.
	 */
	private Map<String, String> stashEDIHeader() {
		Map<String, String> delimiters = new HashMap<String, String>();
        for(String key : stashHeaders) {
        	delimiters.put(key, ( String ) getTranslator().getTranslatorInfo().getTemplateHeader( ).get(key));
        }

		return delimiters;
	}
	
    /**
     * An ISA record sets the delimiters and comes back shortened. The first ST after an ISA
     * selects a template with the delimiters saved and restored. Any other record, or null, passes
     * through unchanged.
     */
    protected String processDelimiters(String aRecord) {
        if ( aRecord != null )
        {
        	String header = getRecordHeader( aRecord ); 
        	if ( header.startsWith( "ISA" ) )
        	{
        		aRecord = getEDIDelimiters(aRecord);
        	} else if(header.startsWith( "ST" ) && getTranslator().isCheckCondTemplates()) {
        		Map<String, String> delimiterHeader = stashEDIHeader();
        		getTranslator().getTemplateFromRecord(aRecord);
        		getTranslator().setCheckCondTemplates(false);
        		// Restoring after the lookup keeps the delimiters read from ISA, whatever the
        		// lookup left in the header.
        		popEDIDelimiters(delimiterHeader);
        	}
        }
        
        return aRecord;
    }
    
    /**
     * Node kinds of the parse tree. NO_DATA marks an absent or empty value.
     */
    protected enum DataType { ELEMENT, REPEATING, COMPOSITE, SEGMENT, NO_DATA };
    
    /**
     * Base node holding the raw text it was parsed from. Container subclasses add an immutable
     * child list.
     */
    public static abstract class EDIData {
        private String data;
        public String getData() {
            return data;
        }
        
        public abstract DataType getDataType();
        
        public EDIData(String data) {
            this.data = data;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((data == null) ? 0 : data.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            EDIData other = (EDIData) obj;
            if (data == null) {
                if (other.data != null)
                    return false;
            } else if (!data.equals(other.data))
                return false;
            return true;
        }
    }
    
    /**
     * Shared node for absent values. getLevel maps it to null, and mapFieldGroup maps it to
     * NoDataRelation.
     */
    public static EDIData NoData = new EDIData("") {
        @Override
        public DataType getDataType() {
            return DataType.NO_DATA;
        }
    };
    
    /**
     * Leaf value with no delimiter inside. Its raw text is the value itself.
     */
    public static class EDIElementData extends EDIData {
        @Override
        public DataType getDataType() {
            return DataType.ELEMENT;
        }
        
        public EDIElementData(String data) {
            super(data);
        }

        @Override
        public String toString() {
            return "EDIElementData [" + this.getData() + "]";
        }        
        
    }
    
    /**
     * Whole record split on the field delimiter. Equality and hash use only the element list, not
     * the raw text.
     */
    public static class EDISegmentData extends EDIData {
        private ImmutableList<EDIData> elements;
        public ImmutableList<EDIData> getElements() {
            return elements;
        }
        public EDISegmentData(String data, List<EDIData> elements) {
            super(data);
            this.elements = ImmutableList.copyOf(elements);
        }

        @Override
        public DataType getDataType() {
            return DataType.SEGMENT;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((elements == null) ? 0 : elements.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            EDISegmentData other = (EDISegmentData) obj;
            if (elements == null) {
                if (other.elements != null)
                    return false;
            } else if (!elements.equals(other.elements))
                return false;
            return true;
        }

        @Override
        public String toString() {
            StringBuffer str = new StringBuffer("EDISegmentData [elements=");
            for(EDIData element : this.elements) {
                str.append(element.toString()).append(";");
            }
            str.append(", data=").append(this.getData()).append("]");
            return str.toString();
        }
    }
    
    /**
     * Value split on the group separator. Equality and hash use only the component list.
     */
    public static class EDICompositeData extends EDIData {
        private ImmutableList<EDIData> components;
        public ImmutableList<EDIData> getComponents() {
            return components;
        }
        public EDICompositeData(String data, List<EDIData> components) {
            super(data);
            this.components = ImmutableList.copyOf(components);
        }

        @Override
        public DataType getDataType() {
            return DataType.COMPOSITE;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((components == null) ? 0 : components.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            EDICompositeData other = (EDICompositeData) obj;
            if (components == null) {
                if (other.components != null)
                    return false;
            } else if (!components.equals(other.components))
                return false;
            return true;
        }

        @Override
        public String toString() {
            StringBuffer str = new StringBuffer("EDISegmentData [elements=");
            for(EDIData component : this.components) {
                str.append(component.toString()).append(";");
            }
            str.append(", data=").append(this.getData()).append("]");
            return str.toString();
        }
    }
    
    /**
     * Value split on the repetition delimiter, one instance per repetition. Equality and hash use
     * only the instance list.
     */
    public static class EDIRepeatingData extends EDIData {
        private ImmutableList<EDIData> instances;
        public ImmutableList<EDIData> getInstances() {
            return instances;
        }
        public EDIRepeatingData(String data, List<EDIData> instances) {
            super(data);
            this.instances = ImmutableList.copyOf(instances);
        }
        @Override
        public DataType getDataType() {
            return DataType.REPEATING;
        }
                      
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((instances == null) ? 0 : instances.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            EDIRepeatingData other = (EDIRepeatingData) obj;
            if (instances == null) {
                if (other.instances != null)
                    return false;
            } else if (!instances.equals(other.instances))
                return false;
            return true;
        }
        @Override
        public String toString() {
            StringBuffer str = new StringBuffer("EDISegmentData [elements=");
            for(EDIData instance : this.instances) {
                str.append(instance.toString()).append(";");
            }
            str.append(", data=").append(this.getData()).append("]");
            return str.toString();
        }
    }
}
