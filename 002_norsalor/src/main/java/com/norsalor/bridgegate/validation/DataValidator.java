/*
 * Serves as the abstract base for validators that check fields, field groups, dates and records,
 * joining the Validator superclass with the IValidator and OldValidator contracts. Concrete
 * subclasses supply the checks and error bookkeeping through the abstract methods. This class
 * holds the shared per-instance state: the header rule list, two count maps and the translator
 * info. Static helpers convert record validation type keys and field range type keys to and from
 * their localized display labels. They build their lookup tables on first use.
 */
package com.norsalor.bridgegate.validation;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.exception.UnsupportedException;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class DataValidator extends Validator implements IValidator, OldValidator{
    /**
     * Header rule list handed out by getHeaderRuleList, which puts a fresh empty list in place of
     * a null before returning it.
     */
    private  ArrayList headerRuleList = new ArrayList();
    /**
     * Counts keyed by string data. Like the header rule list, getRecordCountMap replaces a null
     * with an empty map, so callers of that getter always get a map.
     */
    private HashMap recordCountMap = new HashMap();
    /**
     * Unlike the two collections above, its getter returns the field as is, so after
     * setFieldCountMap(null) getFieldCountMap also returns null.
     */
    private HashMap fieldCountMap = new HashMap();
    private WFSession wfSession;
    private com.norsalor.bridgegate.Record rootRecord = null;
    private Relation errorRelation = null;
    private String wfItemId = "";
    /**
     * These three record validation tables stay null until getLocalizedRecordValidationTypes first
     * runs. The list is the one tested to decide whether to build them.
     */
    private static HashMap localizedToRecordValidationType;
    private static HashMap recordValidationTypesToLocalized;
    private static String [] localizedRecordValidationTypeList = null;
    /**
     * The field range tables follow the same pattern: they are filled by
     * getLocalizedFieldRangeTypes, keyed on whether the list is still null.
     */
    private static HashMap localizedToFieldRangeType;
    private static HashMap fieldRangeTypesToLocalized;
    private static String[] localizedFieldRangeTypeList = null;
    private int recNum;
    private String result = null;
    /**
     * Resolved once, when the class loads, from the JVM default locale, so later changes to the
     * default locale do not reach it. It is static and non-final, so a reassignment affects every
     * instance.
     */
    public static String dateFormat = DateUtil.getDataFormat(Locale.getDefault());
    /**
     * Subclasses that read this field directly may see null. getTranslatorInfo is the accessor
     * that always yields an object.
     */
    protected TranslatorInfo translatorInfo = null;

    /**
     * These abstract declarations restate the OldValidator contract, so each concrete subclass
     * must implement the field, field group, date and record checks and the error recording
     * methods.
     */
    public abstract String validate (Field pField, String pValue );

    public abstract String validate(FieldGroup fieldGroup, String fieldGroupStr);
    public abstract String validateFieldBasic(Field field, String strValue);
    abstract public String validateFieldRanges(Field field, String strValue);
    public abstract boolean addErrors(Field field, ArrayList rules, String type);
    public abstract void addError(String ruleDesc);
    public abstract void addRecordValError(String keyData, String ruleDescription);
    abstract public String validate(Field field, Date dateVal);

    public abstract String validate(com.norsalor.bridgegate.Record record, Relation relation, boolean isMasterRel);

    public abstract String validateRecords(HashMap recordGroup);

    public abstract String validateRecords(com.norsalor.bridgegate.Record record);
    public abstract String validateRecords(com.norsalor.bridgegate.Record record, Relation relation, boolean isMaster);

    public abstract Relation getErrorRelation();

    public abstract void setErrorRelation(Relation errorRelation);

    public abstract com.norsalor.bridgegate.Record nestRecords(com.norsalor.bridgegate.Record errorRecord, HashMap errorRecords);

    public abstract String getWfItemId();
    public abstract void setWfItemId(String wfItemId);

    public abstract void incrementCountMap(HashMap map, String keyData);

    public abstract void setRecNum(int num);

    /**
     * Lazily recreates the list when it is null, so callers can add to the result without a null
     * check even after setHeaderRuleList(null).
     */
    public ArrayList getHeaderRuleList() {
        if(headerRuleList == null){
            headerRuleList = new ArrayList();
        }
        return headerRuleList;
    }

    public void setHeaderRuleList(ArrayList headerRuleList) {
        this.headerRuleList = headerRuleList;
    }

    /**
     * Same null-replacement rule as getHeaderRuleList. The replacement map is stored, so later
     * calls return that same instance.
     */
    public  HashMap getRecordCountMap() {
        if(recordCountMap == null){
            recordCountMap = new HashMap();
        }
        return recordCountMap;
    }

    public void setRecordCountMap(HashMap recordCountMap) {
        this.recordCountMap = recordCountMap;
    }

    /**
     * No null replacement here, unlike the other collection getters.
     */
    public HashMap getFieldCountMap() {
        return fieldCountMap;
    }

    public void setFieldCountMap(HashMap fieldCountMap) {
        this.fieldCountMap = fieldCountMap;
    }

    /**
     * Turns an internal key into its label. A key with no entry, including null or an unknown
     * value such as FOO, is returned unchanged rather than as null.
     */
    public static String getLocalizedTypeFromFieldRangeType(String value) {
        // the lookup maps are built lazily
        getLocalizedFieldRangeTypes();
        // The map is non-null here only because the preceding call builds it on first use.
        String retVal = (String) fieldRangeTypesToLocalized.get(value);
        if (retVal == null)
            retVal = value;
        return retVal;
    }

    /**
     * Reverse direction: a label maps back to its key, and any text that is not a known label
     * passes through as is. A caller can therefore pass either a label or a raw key.
     */
    public static String getFieldRangeTypeFromLocalizedType(String value) {
        getLocalizedFieldRangeTypes();
        String retVal = (String) localizedToFieldRangeType.get(value);
        if (retVal == null)
            retVal = value;
        return retVal;
    }

    public static String[] getLocalizedRecordValidationTypes() {

        // The list is assigned last, after both maps are filled, so a non-null list means both
        // maps already exist.
        if (localizedRecordValidationTypeList == null) {
            // If two keys localize to the same text, the later put overwrites the earlier one. The
            // reverse lookup would then return the later key, for example LIST_CONDITIONAL instead
            // of CONDITIONAL.
            localizedToRecordValidationType = new HashMap();
            localizedToRecordValidationType.put(
                LocalizedText.getLocalizedString("REQUIRED"), "REQUIRED");
            localizedToRecordValidationType.put(
                LocalizedText.getLocalizedString("CONDITIONAL"), "CONDITIONAL");
            localizedToRecordValidationType.put(
                LocalizedText.getLocalizedString("EXCLUSION"), "EXCLUSION");
            localizedToRecordValidationType.put(
                LocalizedText.getLocalizedString("LIST_CONDITIONAL"), "LIST_CONDITIONAL");
            localizedToRecordValidationType.put(
                LocalizedText.getLocalizedString("PAIRING"), "PAIRING");

            recordValidationTypesToLocalized = new HashMap();
            recordValidationTypesToLocalized.put("REQUIRED", LocalizedText.getLocalizedString("REQUIRED"));
            recordValidationTypesToLocalized.put("CONDITIONAL", LocalizedText.getLocalizedString("CONDITIONAL"));
            recordValidationTypesToLocalized.put("EXCLUSION", LocalizedText.getLocalizedString("EXCLUSION"));
            recordValidationTypesToLocalized.put(
                "LIST_CONDITIONAL", LocalizedText.getLocalizedString("LIST_CONDITIONAL"));
            recordValidationTypesToLocalized.put("PAIRING", LocalizedText.getLocalizedString("PAIRING"));

            // Array order sets the order the labels come back in: REQUIRED, CONDITIONAL,
            // EXCLUSION, LIST_CONDITIONAL, PAIRING. The same array instance is returned on every
            // call, so writing into it changes what later callers receive.
            localizedRecordValidationTypeList =
                    new String[] {
                        LocalizedText.getLocalizedString("REQUIRED"),
                        LocalizedText.getLocalizedString("CONDITIONAL"),
                        LocalizedText.getLocalizedString("EXCLUSION"),
                        LocalizedText.getLocalizedString("LIST_CONDITIONAL"),
                        LocalizedText.getLocalizedString("PAIRING")
                    };
        }

        return localizedRecordValidationTypeList;
    }

    /**
     * Ensures the record tables exist, then looks up the label. Unknown keys fall back to
     * themselves, as in the field range version.
     */
    public static String getLocalizedTypeFromRecordValidationType(String value) {
        // the lookup maps are built lazily
        getLocalizedRecordValidationTypes();
        String retVal = (String) recordValidationTypesToLocalized.get(value);
        if (retVal == null)
            retVal = value;
        return retVal;
    }

    /**
     * A label that is not in the table, such as text already in key form, comes back unchanged.
     */
    public static String getRecordValidationTypeFromLocalizedType(String value) {
        getLocalizedRecordValidationTypes();
        String retVal = (String) localizedToRecordValidationType.get(value);
        if (retVal == null)
            retVal = value;
        return retVal;
    }

    /**
     * Builds the four field range tables on the first call in the same way as the record version:
     * both maps first, then the list that marks them as built.
     */
    public static String[] getLocalizedFieldRangeTypes() {

        if (localizedFieldRangeTypeList == null) {
            localizedToFieldRangeType = new HashMap();
            localizedToFieldRangeType.put(
                LocalizedText.getLocalizedString("NUMERIC"),
                "NUMERIC");
            localizedToFieldRangeType.put(
                LocalizedText.getLocalizedString("REGULAR_EXPRESSION"),
                "REGULAR_EXPRESSION");
            localizedToFieldRangeType.put(
                LocalizedText.getLocalizedString("CONTAINS"),
                "CONTAINS");
            localizedToFieldRangeType.put(
                LocalizedText.getLocalizedString("DATE_RANGE"),
                "DATE_RANGE");

            fieldRangeTypesToLocalized = new HashMap();
            fieldRangeTypesToLocalized.put("NUMERIC", LocalizedText.getLocalizedString("NUMERIC"));
            fieldRangeTypesToLocalized.put(
                "REGULAR_EXPRESSION",
                LocalizedText.getLocalizedString("REGULAR_EXPRESSION"));
            fieldRangeTypesToLocalized.put("CONTAINS", LocalizedText.getLocalizedString("CONTAINS"));
            fieldRangeTypesToLocalized.put(
                "DATE_RANGE",
                LocalizedText.getLocalizedString("DATE_RANGE"));

            // Returned in this fixed order: NUMERIC, REGULAR_EXPRESSION, CONTAINS, DATE_RANGE. The
            // array is shared across calls.
            localizedFieldRangeTypeList =
                    new String[] {
                        LocalizedText.getLocalizedString("NUMERIC"),
                        LocalizedText.getLocalizedString("REGULAR_EXPRESSION"),
                        LocalizedText.getLocalizedString("CONTAINS"),
                        LocalizedText.getLocalizedString("DATE_RANGE")
                    };
        }

        return localizedFieldRangeTypeList;
    }

    public void setTranslatorInfo(TranslatorInfo translatorInfo) { this.translatorInfo = translatorInfo; }
    /**
     * Creates a default TranslatorInfo on first access when none was set, and stores it so every
     * later call returns that same object.
     */
    public TranslatorInfo getTranslatorInfo() { if(translatorInfo == null) translatorInfo = new TranslatorInfo(); return translatorInfo; }

    public void sendErrorsToStatusContainer() {
        throw new RuntimeException("This method is not implemented");
    }

    public void close() {
        throw new RuntimeException("This method is not implemented");
    }

    public void endLoop(int[] options) throws UnsupportedException {
        throw new RuntimeException("This method is not implemented");
    }

    public String fieldOutput(Field field, String value, DataFormatter df, Map <String, Object> runtimeParams, String tab,
        int index, boolean tabFlag) throws UnsupportedException {
        throw new RuntimeException("This method is not implemented");
    }

    public String fieldOutput(FieldGroupLoop fglLoop, String value, DataFormatter df, Map <String, Object> runtimeParams,
        String tab, int index) throws UnsupportedException {
        throw new RuntimeException("This method is not implemented");
    }

    public boolean foundValidationErrors() {
        throw new RuntimeException("This method is not implemented");
    }

    public InboundTemplate getInboundTemplate() {
        throw new RuntimeException("This method is not implemented");
    }

    public OutboundTemplate getOutboundTemplate() {
        throw new RuntimeException("This method is not implemented");
    }

    public StatusContainer getStatusContainer() throws UnsupportedException {
        throw new RuntimeException("This method is not implemented");
    }

    public WFSession getWorkflowSession() {
        throw new RuntimeException("This method is not implemented");
    }

    public void initTranslatorInfo() {
        throw new RuntimeException("This method is not implemented");
    }

    public void initValidator(String wfItemId, InboundTemplate inboundTemplate, TranslatorInfo info, WFSession session) {
        throw new RuntimeException("This method is not implemented");
    }

    public void initValidator(String wfItemId, OutboundTemplate outboundTemplate, Map <String, Object> runtimeParams,
        WFSession session) {
        throw new RuntimeException("This method is not implemented");
    }

    public void setCurrInstanceVariables(Loop loop, Relation relation) {
        throw new RuntimeException("This method is not implemented");
    }

    public void setCurrInstanceVariables(Loop loop, Relation relation, OutboundLoopProcessor outboundLoopProc) {
        throw new RuntimeException("This method is not implemented");
    }

    public void setInboundTemplate(InboundTemplate inboundTemplate) {
        throw new RuntimeException("This method is not implemented");
    }

    public void setOutboundTemplate(OutboundTemplate outboundTemplate) {
        throw new RuntimeException("This method is not implemented");
    }

    public void setWorkflowSession(WFSession session) {
        throw new RuntimeException("This method is not implemented");
    }

    public void startLoop(Loop loop, DataFormatter df) throws UnsupportedException {
        throw new RuntimeException("This method is not implemented");
    }

    public boolean validate(Relation relation) {
        throw new RuntimeException("This method is not implemented");
    }

    public boolean validate(Relation relation, boolean parentLooping) {
        throw new RuntimeException("This method is not implemented");
    }
}
