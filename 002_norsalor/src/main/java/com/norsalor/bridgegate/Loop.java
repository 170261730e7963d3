/*
 * Models one record or loop of a translation template. It holds the child items (fields, nested
 * loops and conditional groups), the database statement settings, the validation rules and the
 * output formatting flags. Most of its state is filled from a string-keyed attribute map by
 * setAttribs, which the constructors call. That method runs the setters in a fixed order, because
 * some setters read state an earlier one wrote. Several methods walk the child list recursively,
 * descending into nested Loop entries and both branches of ConditionalFields, to collect session
 * variable names or child loops, or to stamp outbound parent strings. Parent paths are strings
 * whose segments are joined with the U+001E separator.
 */
package com.norsalor.bridgegate;

import com.google.common.collect.Sets;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.template.IEDIFieldParent;
import com.norsalor.util.DataFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cloneable is served by clone(), which builds a fresh instance through the constructor and
 * setters rather than through Object.clone.
 */
public class Loop extends TemplateItem implements IEDIFieldParent, RecordValidation, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Parsed from the EMPTY_ACTION attribute by setEmptyLoopAction(String), so an attribute value
     * must match one of these constant names exactly, including case.
     */
    public static enum EmptyLoopAction {
        EMPTY,
        REPLACE_WITH_NULL,
        REMOVE
    }

    /**
     * Although typed for Field, the list is filled through raw ArrayList parameters and also holds
     * nested Loop, ConditionalFields, FieldGroup and VariableList entries, which the recursive
     * walkers below tell apart with instanceof checks.
     */
    protected ArrayList<Field> fieldList;

    /**
     * May be null: getXMLAttributeList creates it on first use, but getAttributeList returns it as
     * it is.
     */
    protected ArrayList attributeList;

    /**
     * addRule keeps at most one entry here, because a new record rule clears the list before being
     * added.
     */
    protected ArrayList<EditRule> recordRuleList = new ArrayList<EditRule>(1);

    protected ArrayList<EditRule> editRuleList = new ArrayList<EditRule>(1);

    /**
     * Holds the map from the last non-empty setAttribs call; it stays null after an empty one
     * until getAttribMap creates an empty map.
     */
    protected HashMap<String, String> attribMap;

    protected String elementName;

    /**
     * Stores the TYPE attribute, returned by getType; an empty or null value makes setType mark
     * the loop as single.
     */
    protected String counterType;

    protected String fileType;

    /**
     * setErrorTypeList(String) appends to this list rather than replacing it.
     */
    protected ArrayList<String> errorTypeList = new ArrayList<String>();

    protected boolean statementInsertUpdateOnError = false;

    protected boolean checkFieldForChange = false;

    protected String statement;

    protected String tableName;

    protected String schemaName;

    public boolean hasMapping = false;

    public boolean isHeader = false;

    public boolean isTrailer = false;

    public boolean isXML = false;

    public String delimiter = null;

    /**
     * Segments are joined with U+001E; getParentString turns null into an empty string.
     */
    private String parentString = "";

    /**
     * Normally filled by a parent's fixOutboundParents walk; getOutboundParentString(Loop)
     * triggers that walk when this is null or empty.
     */
    private String outboundParentString = "";

    /**
     * A per-run counter that only setLoopCount and incrementLoopCount change; nothing in this
     * class resets it on its own.
     */
    private int loopCount = 0;

    protected boolean useAutoRecordDelimiter = true;

    /**
     * Defaults to true, and setType and both setIsSingle overloads can all overwrite it.
     */
    protected boolean isSingle = true;

    protected boolean isResetLoop = false;

    public boolean isDrawn;

    public String description = "";

    private ArrayList sortKeyList = null;

    private boolean mergeLoop = false;

    private boolean countLoops = false;

    private boolean countSegments = false;

    private boolean globalCountSegments = false;

    private boolean processLast = false;

    private boolean fieldProcessed = false;

    private boolean isXMLRecord = false;

    private boolean hasChildLoops = false;

    /**
     * Defaults to RELATION; setSourceType falls back to the type for three special counter types
     * when no source type is given.
     */
    private String sourceType = "RELATION";

    private String sourceTypeParent;

    /**
     * Stays 0 unless MANUAL_LOOP_CNT parses as an integer.
     */
    private int manualLoopCount = 0;

    /**
     * When null, getLoopSourceName answers with the loop type instead.
     */
    private String loopSourceName;

    private String loopSourceRepetitionIndex;

    private boolean loopSourceIsMappedFromInboundXMLAttribute;

    private String wfItemId;

    private String wfItemLocation;

    private boolean validationBreak = false;

    private String loopId = null;

    private String segmentId;

    private String positionNumber;

    private String sequence;

    private boolean nullLoop = false;

    private String area;

    private com.norsalor.bridgegate.Record inboundMappingRecord;

    private Field field = null; // This is the field used for looping.

    private Field fieldForLoopOverValue = null; // This is the field used for looping over a value inside the loop-over

    // field in order to extract the occurrences of the loop and
    // use this value as a mapping source.

    private List<Loop> sisterLoops;

    /**
     * Maps a field name to an inner map from repetition index to value; see addRepeatedFieldValue.
     */
    private Map<String, Map<String, String>> repeatedFieldValues = new HashMap<String, Map<String, String>>();

    /**
     * Defaults to EMPTY and falls back to it when the attribute is missing or unknown.
     */
    private EmptyLoopAction emptyLoopAction = EmptyLoopAction.EMPTY;

    private boolean suppressArray = false;
    private boolean suppressArrayNameAndBraces = false;

    private boolean suppressBraces = false;
    private boolean suppressArrayNameOnly = false;

    public Loop() {
        // Because setAttribs returns early on an empty map, an instance built here keeps attribMap
        // null until getAttribMap or setAttribMap sets it.
        this(new ArrayList(), new HashMap());
    }

    public Loop(HashMap attribMap) {
        this(new ArrayList(), attribMap);
    }

    public Loop(ArrayList fieldList, HashMap attribMap) {
        // The caller's list is stored, not copied, so later changes to that list show up in this
        // loop.
        this.fieldList = fieldList;
        setAttribs(attribMap);
    }

    public String getSourceType() {
        return sourceType;
    }

    /**
     * With no source type given, three counter types act as their own source type and anything
     * else becomes RELATION. For example, with TYPE "VARIABLE_COLLECTION" and an empty SOURCE_TYPE
     * the result is "VARIABLE_COLLECTION", while with TYPE "ORDERS" it is "RELATION".
     */
    public void setSourceType(String srcType) {
        if (srcType == null || srcType.length() == 0) {
            if ("CUSTOM_DB_FIELD".equals(counterType)
                    || "RECORD_LOOP_CONTROL".equals(counterType)
                    || "VARIABLE_COLLECTION".equals(counterType)) {
                sourceType = counterType;
            } else {
                sourceType = "RELATION".intern();
            }
        } else {
            sourceType = srcType.intern();
        }
    }

    public int getManualLoopCount() {
        return manualLoopCount;
    }

    public void setManualLoopCount(String cnt) {
        // A value that is not an integer, such as "5x", is swallowed by the catch and leaves the
        // previous count, initially 0, in place.
        if (cnt != null && !cnt.isEmpty()) {
            try {
                manualLoopCount = Integer.parseInt(cnt);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public boolean isMergeLoop() {
        return mergeLoop;
    }

    public void setMergeLoop(boolean tf) {
        mergeLoop = tf;
    }

    public void setAttribs(HashMap attribMap) {
        // A null or empty map changes nothing, and it keeps any earlier attribMap and derived
        // settings.
        if (attribMap == null || attribMap.isEmpty()) {
            return;
        }

        this.attribMap = attribMap;
        // setType must run before setSourceType further down, because setSourceType reads
        // counterType to choose its fallback.
        setType((String) attribMap.get("TYPE"));
        setElementName((String) attribMap.get("ELEMENT_NAME"));
        setFileType((String) attribMap.get("FILE_TYPE"));
        setDescription((String) attribMap.get("DESCRIPTION"));
        setSourceType((String) attribMap.get("SOURCE_TYPE"));
        // Runs after setType and overwrites the isSingle value that setType derived from TYPE, so
        // LOOP equal to "SINGLE" is what finally decides it.
        setIsSingle((String) attribMap.get("LOOP"));
        // These flags are true only for the exact upper-case string "TRUE", while the two string
        // setters just above compare without regard to case.
        setIsResetLoop("TRUE".equals(attribMap.get("LOOP_RESET")));
        setOnStatementErrorInsertUpdate((String) attribMap.get("ON_STATEMENT_ERROR_FLIP"));
        setCheckFieldChange((String) attribMap.get("UNIQUE"));
        setStatement((String) attribMap.get("STATEMENT"));
        setTableName((String) attribMap.get("TABLE_NAME"));
        setDatabaseSchema((String) attribMap.get("SCHEMA_NAME"));
        // Appends to the current errorTypeList, so applying attributes twice to the same instance
        // accumulates entries.
        setErrorTypeList((String) attribMap.get("ERROR_TYPE"));
        setParentString((String) attribMap.get("PARENT"));
        setCountSegments("TRUE".equals(attribMap.get("SEGMENT_COUNT")));
        setGlobalCountSegments("TRUE".equals(attribMap.get("GLOBAL_SEGMENT_COUNT")));
        setCountLoops("TRUE".equals(attribMap.get("LOOP_COUNT")));
        setProcessLast("TRUE".equals(attribMap.get("PROCESS_LAST")));
        setXMLRecord("TRUE".equals(attribMap.get("XML_RECORD")));
        setManualLoopCount((String) attribMap.get("MANUAL_LOOP_CNT"));

        String autoDelimitValue = (String) attribMap.get("AUTO_DELIMIT");
        // Only a present AUTO_DELIMIT value replaces the default true; Boolean.valueOf gives true
        // for any casing of "true" and false for anything else, such as "yes".
        if (autoDelimitValue != null) {
            useAutoRecordDelimiter = Boolean.valueOf(autoDelimitValue);
        }

        setLoopSourceName((String) attribMap.get("LOOP_SOURCE_NAME"));
        setLoopSourceRepetitionIndex((String) attribMap.get("LOOP_SOURCE_REPETITION_INDEX"));
        // VARIABLE_COLLECTION serves as the loop source name only when LOOP_SOURCE_NAME is absent
        // or mapped to null.
        if (attribMap.get("LOOP_SOURCE_NAME") == null && attribMap.get("VARIABLE_COLLECTION") != null) {
            setLoopSourceName((String) attribMap.get("VARIABLE_COLLECTION"));
        }
        setLoopSourceMappedFromInboundXMLAttribute("TRUE".equals(attribMap.get("MAPPED_FROM_XML_ATTRIBUTE")));

        setWfItemId((String) attribMap.get("WF_ITEM_ID"));
        setWfItemLocation((String) attribMap.get("WF_ITEM_LOCATION"));
        setSourceTypeParent((String) attribMap.get("SOURCE_PARENT"));

        setSegmentId((String) attribMap.get("SEGMENT_ID"));
        setPositionNumber((String) attribMap.get("POSITION_NUMBER"));
        setLoopId((String) attribMap.get("LOOP_ID"));
        setSequence((String) attribMap.get("SEQUENCE"));
        setArea((String) attribMap.get("EDI_AREA"));
        // A missing or unrecognised EMPTY_ACTION resolves to EMPTY.
        setEmptyLoopAction((String) attribMap.get("EMPTY_ACTION"));
        setSuppressArray("TRUE".equals(attribMap.get("SUPPRESS_ARRAY")));
        setSuppressArrayNameAndBraces("TRUE".equals(attribMap.get("SUPPRESS_ARRAY_NAME")));
        setSuppressBraces("TRUE".equals(attribMap.get("SUPPRESS_BRACES")));
        setSuppressArrayNameOnly("TRUE".equals(attribMap.get("SUPPRESS_ARRAY_NAME_ONLY")));
    }

    /**
     * Creates and stores the list on first use, so callers can add to the returned list directly.
     */
    public ArrayList getXMLAttributeList() {
        if (attributeList == null) {
            attributeList = new ArrayList();
        }
        return attributeList;
    }

    public String getElementName() {
        return elementName;
    }

    @Override
    public ArrayList getFieldList() {
        return fieldList;
    }

    public String getType() {
        return counterType;
    }

    public void setXMLAttributeList(ArrayList newAttributeList) {
        attributeList = newAttributeList;
    }

    public void setElementName(String newElementName) {
        elementName = newElementName;
    }

    public void setStatement(String stmt) {
        statement = stmt;
    }

    public void setTableName(String tblNm) {
        tableName = tblNm;
    }

    public String getTableName() {
        return tableName;
    }

    public void setDatabaseSchema(String schema) {
        schemaName = schema;
    }

    public String getDatabaseSchema() {
        return schemaName;
    }

    public void setOnStatementErrorInsertUpdate(boolean insertUpdate) {
        statementInsertUpdateOnError = insertUpdate;
    }

    public void setOnStatementErrorInsertUpdate(String insertUpdate) {
        statementInsertUpdateOnError = "TRUE".equalsIgnoreCase(insertUpdate);
    }

    public void setCheckFieldChange(boolean check) {
        checkFieldForChange = check;
    }

    public boolean getCheckFieldChange() {
        return checkFieldForChange;
    }

    public void setCheckFieldChange(String check) {
        checkFieldForChange = "TRUE".equalsIgnoreCase(check);
    }

    public String getStatement() {
        return statement;
    }

    public boolean getOnStatementErrorInsertUpdate() {
        return statementInsertUpdateOnError;
    }

    //////////////////////////////////////
    // For loop over a field.
    //////////////////////////////////////
    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setFieldList(ArrayList val) {
        fieldList = val;
    }

    @Override
    public EditRule getRecordRule() {
        // Returns the single record rule kept by addRule, or null when none has been added.
        if (recordRuleList.size() > 0) {
            return recordRuleList.get(0);
        }

        return null;
    }

    @Override
    public ArrayList<EditRule> getRecordRules() {
        return recordRuleList;
    }

    @Override
    public ArrayList<EditRule> getEditRuleList() {
        return editRuleList;
    }

    @Override
    public void addRule(EditRule rule) {
        // A record rule replaces any earlier one, field rules accumulate in order, and rules of
        // any other type are dropped silently.
        if ("RECORD_RULE".equals(rule.getRuleType())) {
            recordRuleList.clear();
            recordRuleList.add(rule);
        } else if ("FIELD_RULE".equals(rule.getRuleType())) {
            editRuleList.add(rule);
        }
    }

    public void setType(String val) {
        // An empty or null type marks the loop as single, so calling setType later can change
        // isSingle as a side effect.
        isSingle = (val == null || val.length() <= 0);
        counterType = val;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * Picks a display label by priority: an XML element that is neither header nor trailer, then a
     * database statement, then the description, then the type. When mutable is true the fallback
     * path may rewrite the type through setType, which also recomputes isSingle.
     */
    public String toString(boolean mutable) {
        if (isXML & !isHeader && !isTrailer) {
            // An XML record is labelled with the localized record prefix and its description
            // rather than with a tag.
            if (isXMLRecord()) {
                return LocalizedText.getLocalizedString("_RECORD_") + description;
            }
            String elemName = elementName;
            if (elementName == null || elementName.length() == 0) {
                if (description != null && description.length() > 0) {
                    elementName = description;
                }
                if (elementName != null && elementName.length() > 0 && getType() != null && getType().length() > 0) {
                    elementName = getType();
                }
                if (elementName != null && elementName.length() > 0 && getTableName() != null
                        && getTableName().length() > 0) {
                    elementName = getTableName();
                }
                if (elementName != null && elementName.length() > 0) {
                    elemName = elementName;
                } else {
                    elemName = LocalizedText.getLocalizedString("UNNAMED");
                }
            }

            // The element is shown as a tag, for example "<Order>" for element name Order.
            return "<" + elemName + ">";
        }

        // For statement INSERT and table ORDERS the label is the localized prefix plus "INSERT
        // INTO ORDERS", and for other statements such as UPDATE it is the prefix plus "UPDATE
        // ORDERS". Without a table name the description is used, or the localized record title
        // when the description is null.
        if (statement != null && statement.length() > 0) {
            String tn = getTableName();
            if (tn != null && tn.length() != 0) {
                if ("INSERT".equals(statement)) {
                    return LocalizedText.getLocalizedString("_RECORD_") + statement + " INTO " + tn;
                }
                return LocalizedText.getLocalizedString("_RECORD_") + statement + " " + tn;
            } else {
                if (description != null) {
                    return LocalizedText.getLocalizedString("_RECORD_") + description;
                }
                return LocalizedText.getLocalizedString("TIT_RECORD");
            }
        }

        if (description != null && description.length() > 0) {
            return LocalizedText.getLocalizedString("_RECORD_") + description;
        } else {
            // Only in mutable mode is the type normalised before it is printed: INBOUND_DATA
            // becomes the loop source name, with an empty string as the getOrElse fallback, and a
            // null type or the localized SELECT placeholder becomes empty.
            if (mutable) {
                if ("INBOUND_DATA".equals(getType())) {
                    setType(Option.of(getLoopSourceName()).getOrElse(""));
                } else {
                    if (getType() == null || getType().equals(LocalizedText.getLocalizedString("SELECT"))) {
                        setType("");
                    }
                }
            }
        }

        return LocalizedText.getLocalizedString("_RECORD_") + getType();
    }

    /**
     * Builds a name used as a path segment by fixOutboundParents. Element ORD with table ORDERS
     * gives "ORDERS", and element ORD alone gives "ORD". With neither, a statement gives the same
     * localized statement label as toString; otherwise it falls back to the description and
     * finally to "Record:". A table name without an element name or statement is not used.
     */
    public String getLoopGenericName() {
        String elemName = null;
        // When both element name and table name are set, the table name is used as the name.
        if (elementName != null && elementName.length() > 0 && getTableName() != null && getTableName().length() > 0) {
            elemName = getTableName();
        } else if (elementName != null && elementName.length() > 0) {
            elemName = elementName;
        } else if (statement != null && statement.length() > 0) {
            String tn = getTableName();
            if (tn != null && tn.length() != 0) {
                if ("INSERT".equals(statement)) {
                    return LocalizedText.getLocalizedString("_RECORD_") + statement + " INTO " + tn;
                }
                return LocalizedText.getLocalizedString("_RECORD_") + statement + " " + tn;
            } else {
                if (description != null) {
                    return LocalizedText.getLocalizedString("_RECORD_") + description;
                }
                return LocalizedText.getLocalizedString("TIT_RECORD");
            }
        }
        if (elemName == null) {
            if (description != null && description.length() > 0) {
                elemName = description;
            } else {
                elemName = "Record:";
            }
        }
        return elemName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public void setIsSingle(boolean b) {
        isSingle = b;
    }

    public void setIsSingle(String val) {
        // Case-sensitive, so "single" or null leave the loop marked as repeating.
        isSingle = val != null && val.equals("SINGLE");
    }

    public boolean isResetLoop() {
        return isResetLoop;
    }

    public void setIsResetLoop(boolean _isResetLoop) {
        isResetLoop = _isResetLoop;
    }

    public boolean isExcludeLoopSegCount() {
        // Determines whether the segment counter should skip this loop: true when the loop holds no fields
        // of its own, either directly or inside conditional fields.
        boolean isExcludeLoopSegCount = false;

        // An exception while inspecting an entry is printed and the scan goes on, so it counts as
        // finding no fields in that entry; a null or empty field list gives true.
        try {
            boolean hasFields = false;
            try {
                if (getFieldList() != null) {
                    if (!getFieldList().isEmpty()) {
                        Iterator iterator = getFieldList().iterator();
                        while (iterator.hasNext()) {
                            Object obj = iterator.next();
                            try {
                                if (obj instanceof Field || obj instanceof FieldGroup) {
                                    hasFields = true;
                                    break;
                                } else if (obj instanceof ConditionalFields) {
                                    hasFields = conditionalFieldsHasFields((ConditionalFields) obj);
                                    if (hasFields) {
                                        break;
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!hasFields) {
                isExcludeLoopSegCount = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isExcludeLoopSegCount;
    }

    /**
     * Searches depth-first through nested ConditionalFields for any Field or FieldGroup and stops
     * at the first hit; a null argument gives false.
     */
    public boolean conditionalFieldsHasFields(ConditionalFields cf) {
        boolean hasFields = false;
        try {

            if (cf != null) {
                if (cf.getFieldList() != null && !cf.getFieldList().isEmpty()) {
                    Iterator iterator = cf.getFieldList().iterator();
                    while (iterator.hasNext()) {
                        Object cfobj = iterator.next();
                        try {
                            if (cfobj instanceof Field || cfobj instanceof FieldGroup) {
                                hasFields = true;
                                break;
                            } else if (cfobj instanceof ConditionalFields) {
                                hasFields = conditionalFieldsHasFields((ConditionalFields) cfobj);
                                if (hasFields) {
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    // The else branch is searched only when the main field list is null or empty,
                    // so a main list holding only empty nested groups ends the search with false
                    // without looking at the else list.
                    if (cf.getElseFieldList() != null) {
                        if (!cf.getElseFieldList().isEmpty()) {
                            Iterator iterator = cf.getElseFieldList().iterator();
                            while (iterator.hasNext()) {
                                Object cfobj = iterator.next();
                                try {
                                    if (cfobj instanceof Field || cfobj instanceof FieldGroup) {
                                        hasFields = true;
                                        break;
                                    } else if (cfobj instanceof ConditionalFields) {
                                        hasFields = conditionalFieldsHasFields((ConditionalFields) cfobj);
                                        if (hasFields) {
                                            break;
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hasFields;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String val) {
        description = val;
    }

    @Override
    public Object clone() {
        // Missing field list or attribute map are first created on this instance itself, so
        // cloning also fills those fields on the source.
        if (fieldList == null) {
            fieldList = new ArrayList<Field>();
        }

        if (attribMap == null) {
            attribMap = new HashMap<String, String>();
        }
        // ArrayList.clone and HashMap.clone are shallow, so the clone gets new containers holding
        // the same child objects and attribute values, and the constructor immediately runs
        // setAttribs on the copied map.
        Loop newLoop = new Loop((ArrayList) fieldList.clone(), (HashMap) attribMap.clone());

        if (recordRuleList != null) {
            for (EditRule rule : recordRuleList) {
                // Rules are rebuilt through the EditRule constructor from each rule's attribute
                // map instead of sharing the rule objects.
                newLoop.recordRuleList.add(new EditRule(rule.getAttribMap()));
            }
        }

        if (editRuleList != null) {
            for (EditRule rule : editRuleList) {
                newLoop.editRuleList.add(new EditRule(rule.getAttribMap()));
            }
        }
        // The explicit setters that follow overwrite what setAttribs derived from the map, so
        // values changed after construction are carried over too. Fields not set here, such as
        // delimiter, the isXML, isHeader and isTrailer flags, the attribute list, the counters and
        // the repeated field values, keep the new instance's defaults.
        newLoop.setType(getType());
        newLoop.setSourceType(getSourceType());
        newLoop.setElementName(getElementName());
        newLoop.setFileType(getFileType());
        newLoop.setTableName(getTableName());
        newLoop.setStatement(getStatement());
        newLoop.setDatabaseSchema(getDatabaseSchema());
        newLoop.setOnStatementErrorInsertUpdate(getOnStatementErrorInsertUpdate());
        newLoop.setCheckFieldChange(getCheckFieldChange());
        newLoop.setDescription(getDescription());
        newLoop.setIsSingle(isSingle());
        newLoop.setIsResetLoop(isResetLoop());
        // Hands over the source's list object itself, so the source and the clone share error
        // types after this call.
        newLoop.setErrorTypeList(getErrorTypeList());
        newLoop.setUseAutoRecordDelimiter(getUseAutoRecordDelimiter());
        newLoop.hasMapping = hasMapping;
        newLoop.setParentString(getParentString());
        newLoop.setOutboundParentString(getOutboundParentString());
        newLoop.setCountLoops(isCountLoops());
        newLoop.setCountSegments(isCountSegments());
        newLoop.setGlobalCountSegments(isGlobalCountSegments());
        newLoop.setProcessLast(isProcessLast());
        newLoop.setXMLRecord(isXMLRecord());
        newLoop.setLoopSourceName(getLoopSourceName());
        newLoop.setLoopSourceMappedFromInboundXMLAttribute(getLoopSourceMappedFromInboundXMLAttribute());
        newLoop.setLoopSourceMappedFromInboundXMLAttribute(getLoopSourceMappedFromInboundXMLAttribute());
        newLoop.setWfItemId(wfItemId);
        newLoop.setWfItemLocation(wfItemLocation);
        newLoop.setSourceTypeParent(sourceTypeParent);
        newLoop.setSegmentId(getSegmentId());
        newLoop.setPositionNumber(getPositionNumber());
        newLoop.setLoopId(getLoopId());
        newLoop.setSequence(getSequence());
        newLoop.setArea(getArea());
        if (sisterLoops != null) {
            // The clone gets its own list, but it holds the same sister Loop objects.
            newLoop.sisterLoops = new ArrayList<Loop>(sisterLoops);
        }
        // The loop-over field is the same object in both instances.
        newLoop.setField(getField());
        newLoop.setSuppressArray(isSuppressArray());
        newLoop.setSuppressArrayNameAndBraces(isSuppressArrayNameAndBraces());
        newLoop.setSuppressBraces(isSuppressBraces());
        newLoop.setSuppressArrayNameOnly(isSuppressArrayNameOnly());
        return newLoop;
    }

    public ArrayList<String> getErrorTypeList() {
        return errorTypeList;
    }

    public void setErrorTypeList(ArrayList<String> errorTypeList) {
        this.errorTypeList = errorTypeList;
    }

    /**
     * Parses a string whose records are separated by U+001E and fields by U+001F, with one field
     * named ERRORTYPE per record. It appends every value of each parsed record map to
     * errorTypeList, through DataFormatUtil.parseRecord.
     */
    public void setErrorTypeList(String errorTypes) {
        HashMap recordMap = new HashMap();
        recordMap.put("FIELD_SEPARATOR", "\u001f");
        recordMap.put("RECORD_SEPARATOR", "\u001e");
        ArrayList recordList = new ArrayList();
        recordList.add("ERRORTYPE");
        recordMap.put("RECORD_LIST", recordList);
        ArrayList records = DataFormatUtil.parseRecord(errorTypes, recordMap);
        for (Object record : records) {
            HashMap hm = (HashMap) record;
            errorTypeList.addAll(hm.values());
        }
    }

    /**
     * Puts U+001E after every entry, including the last, so ["A","B"] becomes "A" U+001E "B"
     * U+001E and an empty list gives "".
     */
    public String getErrorTypesAsString() {
        String retVal = "";
        for (String errorType : errorTypeList) {
            retVal += errorType + "\u001e";
        }
        return retVal;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public boolean getUseAutoRecordDelimiter() {
        return useAutoRecordDelimiter;
    }

    public void setUseAutoRecordDelimiter(boolean useAutoRecordDelimiter) {
        this.useAutoRecordDelimiter = useAutoRecordDelimiter;
    }

    public void setOutboundParentString(String s) {
        outboundParentString = s;
    }

    public String getOutboundParentString() {
        return outboundParentString;
    }

    /**
     * Fills the string only while it is empty, by stamping parent strings over the whole tree of
     * body, starting from body's toString label. This loop receives a value only if it is found
     * somewhere in that tree; otherwise the current value is returned unchanged.
     */
    public String getOutboundParentString(Loop body) {
        if (outboundParentString == null || outboundParentString.isEmpty()) {
            fixOutboundParents(body.getFieldList(), body.toString());
        }
        return outboundParentString;
    }

    /**
     * Each nested Loop gets the current path, and its own children get that path extended by
     * U+001E and the nested loop's generic name. CustomDBField entries get the current path, and
     * both branches of ConditionalFields pass the path through unchanged, since a conditional
     * group adds no segment.
     */
    public void fixOutboundParents(ArrayList fields, String parStr) {
        if (fields == null) {
            return;
        }
        for (Object obj : fields) {
            if (obj instanceof Loop) {
                ((Loop) obj).setOutboundParentString(parStr);
                // For example, with path P, a child loop named Orders gets P and its own child
                // loop gets P U+001E Orders.
                fixOutboundParents(((Loop) obj).getFieldList(), parStr + "\u001e"
                        + ((Loop) obj).getLoopGenericName());
            } else if (obj instanceof CustomDBField) {
                ((CustomDBField) obj).setOutboundParentString(parStr);
            } else if (obj instanceof ConditionalFields) {
                ConditionalFields cf = (ConditionalFields) obj;
                fixOutboundParents(cf.getFieldList(), parStr);
                fixOutboundParents(cf.getElseFieldList(), parStr);
            }
        }
    }

    public void setParentString(String s) {
        parentString = s;
    }

    public String getParentString() {
        // Normalises a null value, for example after removeMapping, to "" and stores it, so
        // callers never receive null.
        if (parentString == null) {
            parentString = "";
        }
        return parentString;
    }

    public HashMap getAttribMap() {
        // Creates and stores an empty map on demand, so the result is never null.
        if (attribMap == null) {
            attribMap = new HashMap();
        }
        return attribMap;
    }

    public void setAttribMap(HashMap attribMap) {
        this.attribMap = attribMap;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int i) {
        loopCount = i;
    }

    public void incrementLoopCount() {
        loopCount++;
    }

    public ArrayList getSortKeyList() {
        return sortKeyList;
    }

    public ArrayList getSessionVarNames(Field fld) {
        // Returns entries with TYPE FIELD and VALUE set to the field's session data name, when
        // that name is non-empty, followed by entries found in the field's own attribute list.
        ArrayList retList = new ArrayList(1);
        if (fld != null) {
            if (fld.getWfSessionDataName() != null && fld.getWfSessionDataName().length() > 0) {
                HashMap hm = new HashMap(1);
                hm.put("TYPE", "FIELD");
                hm.put("VALUE", fld.getWfSessionDataName());
                retList.add(hm);
            }
            retList.addAll(getSessionVarNames(fld.getAttributeList()));
        }
        return retList;
    }

    public ArrayList getSessionVarNames() {
        // Collects entries from this loop's XML attributes, its children and its loop-over field,
        // in that order, without removing duplicates.
        ArrayList retList = new ArrayList(1);
        retList.addAll(getSessionVarNames(attributeList));
        retList.addAll(getSessionVarNames(fieldList));
        retList.addAll(getSessionVarNames(getField()));
        return retList;
    }

    public ArrayList getSessionVarNames(ArrayList list) {
        // A null list is treated as empty. Nested loops are walked through their attributes,
        // children and loop-over field, and conditional groups through both branches.
        if (list == null) {
            list = new ArrayList();
        }
        ArrayList retList = new ArrayList();
        for (Object obj : list) {
            if (obj instanceof Loop) {
                retList.addAll(getSessionVarNames(((Loop) obj).getXMLAttributeList()));
                retList.addAll(getSessionVarNames(((Loop) obj).getFieldList()));
                retList.addAll(getSessionVarNames(((Loop) obj).getField()));
            } else if (obj instanceof Field) {
                retList.addAll(getSessionVarNames((Field) obj));
            } else if (obj instanceof VariableList) {
                // Only the first variable of a non-empty list is read, and it yields a
                // VARIABLE_LIST entry when its field map has a WF_SESSION_NAME.
                VariableList varList = (VariableList) obj;
                if (varList.size() > 0) {
                    Variable firstVar = varList.get(0);
                    HashMap fieldMap = firstVar.getFieldMap();
                    String wfSessionName = (String) fieldMap.get("WF_SESSION_NAME");
                    if (wfSessionName != null) {
                        HashMap hm = new HashMap();
                        hm.put("TYPE", "VARIABLE_LIST");
                        hm.put("VALUE", wfSessionName);
                        retList.add(hm);
                    }
                }
            } else if (obj instanceof ConditionalFields) {
                ConditionalFields cf = (ConditionalFields) obj;
                retList.addAll(getSessionVarNames(cf.getFieldList()));
                retList.addAll(getSessionVarNames(cf.getElseFieldList()));
            }
        }
        return retList;
    }

    public boolean isCountLoops() {
        return countLoops;
    }

    public void setCountLoops(boolean countLoops) {
        this.countLoops = countLoops;
    }

    public boolean isCountSegments() {
        return countSegments;
    }

    public void setCountSegments(boolean countSegments) {
        this.countSegments = countSegments;
    }

    public boolean isGlobalCountSegments() {
        return globalCountSegments;
    }

    public void setGlobalCountSegments(boolean globalCountSegments) {
        this.globalCountSegments = globalCountSegments;
    }

    public boolean isProcessLast() {
        return processLast;
    }

    public void setProcessLast(boolean processLast) {
        this.processLast = processLast;
    }

    public boolean isFieldProcessed() {
        return fieldProcessed;
    }

    public void setFieldProcessed(boolean fieldProcessed) {
        this.fieldProcessed = fieldProcessed;
    }

    public boolean isXMLRecord() {
        return isXMLRecord;
    }

    public void setXMLRecord(boolean XMLRecord) {
        isXMLRecord = XMLRecord;
    }

    public boolean hasChildLoops() {
        return hasChildLoops;
    }

    public void setHasChildLoops(boolean hasChildLoops) {
        this.hasChildLoops = hasChildLoops;
    }

    public boolean hastChildLoopRecursive() {
        boolean retVal = false;
        for (Object obj : fieldList) {
            if (obj instanceof Loop) {
                Loop l = (Loop) obj;
                if (l.isMergeLoop()) {
                    retVal = l.hasChildLoops();
                } else {
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    public String getLoopSourceName() {
        // With no explicit source name the loop type stands in, for example TYPE SEGMENT_COUNT
        // gives SEGMENT_COUNT.
        if (loopSourceName != null) {
            return loopSourceName;
        }
        return getType();
    }

    public void setLoopSourceName(String name) {
        loopSourceName = name;
    }

    public String getSourceTypeParent() {
        return sourceTypeParent;
    }

    public void setSourceTypeParent(String sourceTypeParent) {
        this.sourceTypeParent = sourceTypeParent;
    }

    public void setLoopSourceMappedFromInboundXMLAttribute(boolean b) {
        loopSourceIsMappedFromInboundXMLAttribute = b;
    }

    public boolean getLoopSourceMappedFromInboundXMLAttribute() {
        return loopSourceIsMappedFromInboundXMLAttribute;
    }

    public void setWfItemId(String wfItemId) {
        this.wfItemId = wfItemId;
    }

    public void setWfItemLocation(String wfItemLocation) {
        this.wfItemLocation = wfItemLocation;
    }

    public String getWfItemLocation() {
        return wfItemLocation;
    }

    public String getWfItemId() {
        return wfItemId;
    }

    public void addSisterLoop(Loop sisterLoop) {
        if (sisterLoops == null) {
            sisterLoops = new ArrayList<Loop>(1);
        }
        sisterLoops.add(sisterLoop);
    }

    public List<Loop> getSisterLoops() {
        if (sisterLoops == null) {
            sisterLoops = new ArrayList<Loop>(1);
        }
        return sisterLoops;
    }

    /**
     * Replaces each sister's record and field rule lists with new lists of rules rebuilt from this
     * loop's rule attribute maps, dropping any rules the sister had. Without sisters it does
     * nothing.
     */
    public void copyValidationToSisters() {
        if (sisterLoops == null) {
            return;
        }
        for (Loop sisterLoop : sisterLoops) {
            sisterLoop.recordRuleList = new ArrayList<EditRule>(recordRuleList.size());
            for (EditRule recordRule : recordRuleList) {
                EditRule recordRuleCopy = new EditRule(recordRule.getAttribMap());
                sisterLoop.recordRuleList.add(recordRuleCopy);
            }
            sisterLoop.editRuleList = new ArrayList<EditRule>(editRuleList.size());
            for (EditRule editRule : editRuleList) {
                EditRule editRuleCopy = new EditRule(editRule.getAttribMap());
                sisterLoop.editRuleList.add(editRuleCopy);
            }
        }
    }

    public boolean getValidationBreak() {
        return validationBreak;
    }

    public synchronized void setValidationBreak(boolean inBool) {
        this.validationBreak = inBool;
    }

    public boolean isDrawn() {
        return isDrawn;
    }

    public void setDrawn(boolean isDrawn) {
        this.isDrawn = isDrawn;
    }

    @Override
    public String getLoopId() {
        return loopId;
    }

    public void setLoopId(String loopId) {
        this.loopId = loopId;
    }

    @Override
    public String getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }

    @Override
    public String getPositionNumber() {
        return positionNumber;
    }

    public void setPositionNumber(String positionNumber) {
        this.positionNumber = positionNumber;
    }

    public String getLoopSourceRepetitionIndex() {
        return loopSourceRepetitionIndex;
    }

    public void setLoopSourceRepetitionIndex(String loopSourceRepetitionIndex) {
        this.loopSourceRepetitionIndex = loopSourceRepetitionIndex;
    }

    /**
     * Requires a non-null loop-over field; it is true when that field has a record type, is of
     * type CONSTANT, or has a non-empty element name.
     */
    public boolean saveHiddenField() {
        return (getField().getRecordType() != null || "CONSTANT".equals(getField().getFieldType())
                || (getField().getElementName() != null && getField().getElementName().length() > 0));
    }

    /**
     * Scans the children in order and stops at the first true answer. FieldGroupLoop entries
     * answer through their own check and nested Loop entries recurse; any other entry is ignored.
     */
    public boolean containsRepeatingInstance() {
        boolean containsRepeating = false;
        Iterator i = getFieldList().iterator();
        while (!containsRepeating && i.hasNext()) {
            Object o = i.next();
            if (o instanceof FieldGroupLoop) {
                containsRepeating = ((FieldGroupLoop) o).containsRepeatingInstance();
            } else if (o instanceof Loop) {
                containsRepeating = ((Loop) o).containsRepeatingInstance();
            }
        }
        return containsRepeating;
    }

    public void clearRepeatedFieldValues() {
        repeatedFieldValues = new HashMap<String, Map<String, String>>();
    }

    /**
     * A repeated index for the same name overwrites the earlier value. For example, adding (Qty,
     * 1, 5) and then (Qty, 1, 7) leaves {1=7} under Qty.
     */
    public void addRepeatedFieldValue(String name, String idx, String value) {
        Map<String, String> internalHM = new HashMap<String, String>();
        if (repeatedFieldValues.get(name) != null) {
            internalHM = repeatedFieldValues.get(name);
        }
        internalHM.put(idx, value);
        repeatedFieldValues.put(name, internalHM);
    }

    public Map<String, ?> getRepeatedFieldValuesByUID(String name) {
        // Returns the live inner map when the name is known, so callers' changes affect the stored
        // values; an unknown name gets a new empty map that is not stored.
        return (repeatedFieldValues.get(name) != null) ? repeatedFieldValues.get(name) : new HashMap<String, String>();
    }

    /**
     * Walks the parent loops upward and stops at the first missing parent, null loop or nameless
     * parent. This loop's own name is left out and the path is built outermost-first. For example,
     * parents Inner then Outer give "NONE" U+001E "Outer" U+001E "Inner", and with no parent the
     * result is just "NONE".
     */
    public String getParentStringSimple() {
        StringBuilder retString = new StringBuilder();
        ArrayList parents = new ArrayList();
        Loop lp;
        Loop lastLoop = this;
        while ((lp = lastLoop.getParentLoop()) != null && !lp.isNullLoop() && lp.getName() != null) {
            parents.add(lp.getName());
            lastLoop = lp;
        }
        // NONE is always the outermost segment, but it is not doubled when the topmost collected
        // parent is already named NONE.
        if (parents.size() == 0 || !"NONE".equals(parents.get(parents.size() - 1))) {
            parents.add("NONE");
        }
        for (int x = parents.size() - 1; x >= 0; x--) {
            retString.append(parents.get(x));
            if (x != 0) {
                retString.append('\u001e');
            }
        }
        return retString.toString();
    }

    @Override
    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    /**
     * Looks for a Field whose field number matches; when several match, the last one in list order
     * is returned.
     */
    public Field getFieldNumber(int fieldNumber) {
        Field found = null;
        for (Object o : getFieldList()) {
            if (o instanceof Field) {
                Field fld = (Field) o;
                if (fld.getFieldNumber() == fieldNumber) {
                    found = fld;
                }
            }
        }
        if (found == null) {
            // With no numbered match, the number is used as a zero-based index into the child
            // list, and an entry that is not a Field there gives null.
            Object o = fieldList.get(fieldNumber);
            if (o instanceof Field) {
                found = (Field) o;
            }
        }
        return found;
    }

    public boolean isNullLoop() {
        return nullLoop;
    }

    public void setNullLoop(boolean nullLoop) {
        this.nullLoop = nullLoop;
    }

    @Override
    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    @Override
    public IEDIFieldParent getEDIParent() {
        // A null loop used as a parent is hidden, so callers see no EDI parent in that case.
        Loop parent = getParentLoop();
        if (parent != null && !parent.isNullLoop()) {
            return parent;
        } else {
            return null;
        }
    }

    @Override
    public String getName() {
        // Falls back from the inherited name to the description and then to the type, treating
        // empty strings like null.
        String name = super.getName();
        if (name == null || name.isEmpty()) {
            name = getDescription();
        }
        if (name == null || name.isEmpty()) {
            name = getType();
        }
        return name;
    }

    public com.norsalor.bridgegate.Record getInboundMappingRecord() {
        return inboundMappingRecord;
    }

    public void setInboundMappingRecord(com.norsalor.bridgegate.Record inboundMappingRecord) {
        this.inboundMappingRecord = inboundMappingRecord;
    }

    /**
     * Loop source names whose records are filled at run time rather than from a mapping.
     */
    private static final Set<String> dynamicallyMappedRecords = Sets.<String>newHashSet(
            "FNCT_GRP_VAL_ERR",
            "TRN_SET_VAL_ERR",
            "SEG_VAL_ERR",
            "ELEM_VAL_ERR",
            "PROCESSING_ERRORS",
            "VALIDATION_ERRORS",
            "TRANSLATION_ERRORS",
            "COMMUNICATION_ERROR",
            "GLOBAL_SEGMENT_COUNT",
            "SEGMENT_COUNT",
            "STATUS_MESSAGES",
            "CUSTOM_DB_FIELD",
            "VARIABLE_COLLECTION",
            "RECORD_LOOP_CONTROL");
    public boolean isDynamicallyMappedRecord() {

        // Uses getLoopSourceName, so a loop without a source name but with TYPE STATUS_MESSAGES
        // still counts as dynamically mapped.
        String name = this.getLoopSourceName();
        if (name == null) {
            return false;
        } else {
            return dynamicallyMappedRecords.contains(name);
        }
    }

    public List<Loop> fetchAllChildLoops() {
        // Returns every descendant loop depth-first, each loop before its own children, and looks
        // through both branches of conditional groups.
        return this.fetchAllChildLoopsFromArrayList(this.fieldList);
    }

    private List<Loop> fetchAllChildLoopsFromArrayList(ArrayList list) {
        List<Loop> returnLoopList = new ArrayList<Loop>();
        for (Object obj : list) {
            if (obj instanceof Loop) {
                Loop tmpLoop = (Loop) obj;
                returnLoopList.add(tmpLoop);
                returnLoopList.addAll(tmpLoop.fetchAllChildLoops());
            } else if (obj instanceof ConditionalFields) {
                ConditionalFields conditionalFields = (ConditionalFields) obj;
                returnLoopList.addAll(fetchAllChildLoopsFromArrayList(conditionalFields.getFieldList()));
                returnLoopList.addAll(fetchAllChildLoopsFromArrayList(conditionalFields.getElseFieldList()));
            }
        }
        return returnLoopList;
    }

    public ArrayList getAttributeList() {
        return attributeList;
    }

    public void setAttributeList(ArrayList attributeList) {
        this.attributeList = attributeList;
    }

    public Field getFieldForLoopOverValue() {
        return fieldForLoopOverValue;
    }

    public void setFieldForLoopOverValue(Field fieldForLoopOverValue) {
        this.fieldForLoopOverValue = fieldForLoopOverValue;
    }


    public EmptyLoopAction getEmptyLoopAction() {
        return emptyLoopAction;
    }

    public void setEmptyLoopAction(EmptyLoopAction action) {
        this.emptyLoopAction = action;
    }

    /**
     * Null or an unknown name, including a case variant such as "remove", resolves to EMPTY
     * because valueOf throws IllegalArgumentException for unknown names.
     */
    public void setEmptyLoopAction(String emptyLoopAction) {
        EmptyLoopAction defaultValue = EmptyLoopAction.EMPTY;
        try {
            if (emptyLoopAction == null) {
                setEmptyLoopAction(defaultValue);
            } else {
                setEmptyLoopAction(EmptyLoopAction.valueOf(emptyLoopAction));
            }
        } catch (IllegalArgumentException iae) {
            setEmptyLoopAction(defaultValue);
        }
    }


    public boolean isSuppressArray() {
        return suppressArray;
    }

    public void setSuppressArray(boolean _suppressArray) {
        suppressArray = _suppressArray;
    }

    public boolean isSuppressArrayNameAndBraces() {
        return suppressArrayNameAndBraces;
    }

    public void setSuppressArrayNameAndBraces(boolean _suppressArrayName) {
        suppressArrayNameAndBraces = _suppressArrayName;
    }

    public boolean isSuppressBraces() {
        return suppressBraces;
    }

    public void setSuppressBraces(boolean _suppressBraces) {
        suppressBraces = _suppressBraces;
    }

    public boolean isSuppressArrayNameOnly() {
        return suppressArrayNameOnly;
    }

    public void setSuppressArrayNameOnly(boolean suppressArrayNameOnly) {
        this.suppressArrayNameOnly = suppressArrayNameOnly;
    }

    /**
     * Clears the mapping settings so the loop reads as unmapped. The parent string then reads back
     * as "", and the loop source name falls back to the type.
     */
    public void removeMapping() {
        setParentString(null);
        // With null the source type reverts to the counter type for the three special types, or
        // else to RELATION.
        setSourceType(null);
        setLoopSourceName(null);
        setLoopSourceRepetitionIndex(null);
        setStatement(null);
        setTableName(null);
        // The null literal selects the String overload, which sets the flag to false.
        setOnStatementErrorInsertUpdate(null);
        hasMapping = false;
    }
}
