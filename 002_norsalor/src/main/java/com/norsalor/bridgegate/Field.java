/*
 * Converts one template field's settings between a flat map of string keys and typed members.
 * processFieldMap turns the map's text into flags, numbers and lists. getTemplateAttribs writes
 * them back as text, and clone builds a copy by feeding that map to a new Field, then copying the
 * members the map does not carry. Range values and bypass values are kept as value/description
 * pairs and are stored as one string, split by character codes 30 and 31. Sister fields can take a
 * copy of this field's validation settings. The date formatter is built from the pattern on first
 * use.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.template.IEDIFieldParent;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Field settings live in private members. Most of them travel through the string map used by the
 * constructor and by getTemplateAttribs, and clone relies on that map to rebuild a copy.
 */
public class Field extends TemplateItem implements Serializable, Cloneable, NullableTemplateItem<Field> {

	private static final long serialVersionUID = -7094760439627565838L;
    public boolean fromSourceLayout = false;
	/**
	 * hasMapping, isHeader, isTrailer and isXML are not in the attribute map, so clone copies them
	 * one by one.
	 */
	public boolean hasMapping = false;
	public boolean isXML = false;
	public boolean isHeader = false;
	public boolean isTrailer = false;

    /**
     * Map key for codeListDataElementID, used both when reading and when writing the map.
     */
    public static final String CODE_LIST_DE_ID = "CODE_LIST_DE_ID";

    public static final String PRECISION_OUT = "PRECISION_OUT";

    /**
     * Map key whose value is the enum values, each URL-encoded in UTF-8 and joined with commas.
     */
    public static final String ENUM_VALS = "ENUM_VALS";
	
    /**
     * Created on demand by getAttributeList and toString. clone gives the copy a shallow ArrayList
     * clone, so the copy shares the elements.
     */
    private ArrayList attributeList;
	
	/**
	 * clone copies this into a new ArrayList, so the two fields share the EditRule objects but not
	 * the list.
	 */
	private List<EditRule> editRuleList = new ArrayList<EditRule>(2);
	
	/**
	 * Built from replaceString by Replace.getReplaceListFromString when the map is read.
	 * getTemplateAttribs writes only the REPLACE string, not this list.
	 */
	private ArrayList replaceList = null; 
	
	/**
	 * Each entry is a two-element array {value, description}, and the description may be null. It
	 * is filled from RANGE_VALUES and written back through genValuesString.
	 */
	private ArrayList<String[]> rangeValuesDescs = new ArrayList<String[]>(0);

    /**
     * Same pair layout as rangeValuesDescs. It is read from BY_PASS_VALIDATION_ALLOW_VALUES every
     * time, but written back only while byPassFieldValidation is true.
     */
    private List<String[]> bypassValidationValuesDescs = new ArrayList<String[]>(0);

	private boolean isAttribute = false;
    private boolean isVariable = false;
	
	private String inNameSpace; 
	
	private boolean isMappedFromAttribute = false;
	
	/**
	 * When REPORT_ON is set without LOGGING_ON, processFieldMap also turns on logging into the
	 * "reportablefields" depot.
	 */
	private boolean reportField = false;
	private String reportFieldName = null;
	
	/**
	 * Starts true. Only the exact text "FALSE" under ROUND turns it off.
	 */
	private boolean round = true;
	
	private boolean suppressDelimiter = false;
	private boolean trimData = false;
	private boolean quoteData = false;
    private boolean urlEncodeData = false;
    private boolean escapeData = false;
	private boolean keepOrigDataOnError = false;

	/**
	 * Starts true, and only the exact text "FALSE" under RPT_TRUNC_ERR clears it.
	 * getTemplateAttribs writes the key only when it is false.
	 */
	private boolean reportTruncationError = true;
    private boolean escapeXmlData = false;
	private boolean suppAttribForMissngFldIdent = false;
	private boolean suppressEmptyElements = false;
    /**
     * The initializer sets true, but processFieldMap overwrites it with whether PAD_NUMERIC_DATA
     * equals "TRUE". A Field built from a map without that key therefore ends up false.
     */
    private boolean padNumericData = true;
    private boolean required = false;
	private boolean byPassFieldValidation = false;
    private boolean unsigned;
	private String fieldType;	
	private String fieldIdentifier;	
	private boolean repeatingField;
    private boolean suppressEmptyRepetitionSeparators;
    private boolean isDrawn;

    /**
     * Not part of the attribute map. clone copies it directly, and removeMapping resets it.
     */
    private boolean inboundMappingForFieldFound = false;

    
	private String recordType;
	private String descr;
	private String fillChar;
	private String paddir;
	private String pattern;
	private String length;
	private String replaceString;
	private String mask;
	private String conversionFunction;
	private String convertCase;
	private String regExp;
	private String substitution;
	private String inboundPattern;
	private String subString;
	private String elementName;
	private boolean isCDATAElement;
	private String wfSessionDataName;
	private String value;
	private String attribName;
	private String replacement;
	private String data;
	/**
	 * Forced to PACKED_INT or ZONED_INT when fieldType is one of those. getTemplateAttribs omits
	 * it when it is null or "NONE".
	 */
	private String encodingOverride;
	private String documentReportType;	
    private ArrayList selectionList = null;
    private String codeListDataElementID;
    
    /**
     * Read from the map only when wfSessionDataName is non-empty, and false otherwise.
     */
    private boolean formatWFSessionData = false;
    private String elementID = null;
	private boolean logField = false;
	private String dataDepot = null;
	private String dataDepotField = null;
	private String dataDepotID = null;
	private String dataDepotFieldID = null;
    
    private String wfItemId;
    private String wfItemLocation;
    private String wfItemWFKey;
    
    private String variableCollectionAction;
    private String variableCollectionIndex;
	
	private String referenceNumber = null;
	private String hl7DataType;
	
	/**
	 * Not in the attribute map. clone hands the copy the same Record reference.
	 */
	private Record parentRecord = null;
    private String mapName;
    private String mapRepetitionIndex;
	private String parent;
	private String parentFieldName;
	private String argType;
	private String argName;
	private String inArgWidgetType;
	/**
	 * Taken from INDEX, or from VARIABLE_COLLECTION_INDEX when INDEX is absent.
	 */
	private String index;
	private String columnName;
	private String fieldName;
	private String rangeType;
	private String rangeExpression;
	private String key;
	private String unique;
	private String tableName;											   
	private boolean convertNull;
	private boolean convertEmpty;
	private boolean includeNull;
	private String defaultValue;
	private boolean writeToResponse;
	private boolean dontEscapeXML;
	
	private boolean isSourceRepeatingField = false;
	
	/**
	 * Becomes 0 when the text is blank or unparseable, and is written back only when non-zero.
	 */
	private int guiXMLSortOrder;											
	private int precision;
	private int precisionOut;
	/**
	 * Defaults to 1 for blank or unparseable text. getTemplateAttribs writes it only when it is
	 * above 1.
	 */
	private int repeat = 1;
	private int begin;
	private int end;
	/**
	 * minimumLength and maximumLength stay null when no usable text was given. maxRepetition is
	 * clamped to at least 1 by its string setter.
	 */
	private Integer minimumLength;
	private Integer maximumLength;
	private Integer maxRepetition;
	/**
	 * Null when RANGE_MIN or RANGE_MAX is blank or not a valid double.
	 */
	private Double rangeMinimum;
	private Double rangeMaximum;
	private String dateMinimum;
	private String dateMaximum;
	private Date dateValue;
	private String bitPosition;
    /**
     * Starts as an empty string, not null, and is not part of the attribute map.
     */
    private String outboundRecordName = "";
	private String unit;
	
	/**
	 * Created on first add or get. copyValidationToSisters pushes this field's validation settings
	 * onto every entry.
	 */
	private List<Field> sisterFields;
	
	/**
	 * Transient, so Java serialization skips both encodings. clone copies them by hand.
	 */
	private transient String outFieldEncoding;
	private transient String inFieldEncoding;
	
	private String calledWorkFlow,calledWorkFlowGroup,calledWfAccountName;
	private String outboundName;
	/**
	 * Null when ENUM_VALS is absent from the map, which getTemplateAttribs keeps distinct by
	 * omitting the key.
	 */
	private List<String> enumVals;
	/**
	 * Pending code-list edits keyed by id. Both are created empty on first get, and clone copies
	 * them into new collections.
	 */
	private Map<String,String> codeListAdditions;
	private List<String> codeListDeletions;
	/**
	 * clone passes the same collection reference to the copy.
	 */
	private Collection codeListRangeCache = null;

    private boolean ignoreGlobalSub = false;

    private int fldNum;
    private String fieldOutlineLevel;

    private int errRep = 0;
    private int errComp = 0;

    private String parsedData = null;

    /**
     * Built lazily by getDateFormatter from pattern. clone leaves it unset, so each copy builds
     * its own.
     */
    private SimpleDateFormat dateFormatter = null;
    private boolean isConditionField = false;
    private String timeZone;

    /**
     * Reading an empty map sets the map defaults. Flags are false except round and
     * reportTruncationError, repeat and maxRepetition are 1, the numeric bounds are null and
     * enumVals is null.
     */
    public Field() {
        this(new HashMap());
    }

    /**
     * fm must not be null, because processFieldMap calls get on it for every key.
     */
    public Field(Map<String,String> fm) {
        processFieldMap(fm);
    }
    
    /** 
     * Returns the list of values that bypass validation.
     * @return The list of value/description pairs.
     */
	public List<String[]> getBypassValidationValuesDescs() { 
		// Returns the live list, so changes made by callers alter this field's bypass values.
		return bypassValidationValuesDescs;
	}

    /** 
     * Used to set the list of values that bypass validation.
     * @param bypassValidationValuesDescs the value/description pairs
     */
	public void setBypassValidationValuesDescs(List<String[]> bypassValidationValuesDescs) {
		// Stores the reference as given. deleteByPassValidationFromList later replaces it with a
		// new list rather than editing it.
		this.bypassValidationValuesDescs = bypassValidationValuesDescs;
	}

    /**
     * Flags become true only for the exact text "TRUE", except ROUND and RPT_TRUNC_ERR, which stay
     * true unless the text is "FALSE". Numeric keys go through lenient setters that fall back to
     * defaults, and absent string keys become null.
     */
    protected void processFieldMap(Map<String,String> fieldMap) {
        isAttribute = "TRUE".equals(fieldMap.get("XML_ATTRIBUTE"));
        inNameSpace = fieldMap.get("NAMESPACE");
        isMappedFromAttribute = "TRUE".equals(fieldMap.get("MAPPED_FROM_XML_ATTRIBUTE"));
        mapName = fieldMap.get("MAPNAME");
        mapRepetitionIndex = fieldMap.get("MAP_REPETITION_INDEX");
        // REPORT_FIELD_NAME is read only when reporting is on, so it is dropped otherwise.
        reportField = "TRUE".equals(fieldMap.get("REPORT_ON"));
        if (reportField)
            reportFieldName = fieldMap.get("REPORT_FIELD_NAME");
        logField = "TRUE".equals(fieldMap.get("LOGGING_ON"));
        // Logging takes precedence: an explicit LOGGING_ON turns reporting off and reads the four
        // data-depot keys.
        if (logField) {
            reportField = false;
            dataDepotID = fieldMap.get("DATA_DEPOT_NAME");
            dataDepotFieldID = fieldMap.get("DATA_DEPOT_FIELD_NAME");
            dataDepot = fieldMap.get("DATA_DEPOT");
            dataDepotField = fieldMap.get("DATA_DEPOT_FIELD");
        }
        if (reportField && logField) {
            try {
                if (dataDepotID == null) {
                    reportField = false;
                    reportFieldName = null;
                }
            } catch (Throwable th) {
                Log.debug(getClass(), th.getMessage());
            }
        } else if (reportField && !logField) {
            logField = true;
            dataDepotID = "reportablefields";
            dataDepotFieldID = getReportFieldName();
        }
        suppressDelimiter = "TRUE".equals(fieldMap.get("SUPPRESS_DELIMITER"));
        trimData = "TRUE".equals(fieldMap.get("TRIMDATA"));
        quoteData = "TRUE".equals(fieldMap.get("QUOTE_DATA"));
        urlEncodeData = "TRUE".equals(fieldMap.get("URLENCODE"));
        escapeData = "TRUE".equals(fieldMap.get("ESCAPE_DATA"));
        // Any value other than "FALSE", including a missing key, leaves truncation reporting on.
        reportTruncationError =  !"FALSE".equals(fieldMap.get("RPT_TRUNC_ERR"));
        escapeXmlData = "TRUE".equals(fieldMap.get("ESCAPE_XML_DATA"));
        suppAttribForMissngFldIdent = "TRUE".equals(fieldMap.get("SUPP_ATTRIB_MSSNG_FIELD_IDENTIFIER"));
        suppressEmptyElements = "TRUE".equals(fieldMap.get("SUPPRESS_EMPTY_RECORDS"));
        keepOrigDataOnError = "TRUE".equals(fieldMap.get("KEEP_ORIG_DATA_ON_ERROR"));
        padNumericData = "TRUE".equals(fieldMap.get("PAD_NUMERIC_DATA"));
        required = "TRUE".equals(fieldMap.get("REQUIRED"));
        unsigned = "TRUE".equals( fieldMap.get("UNSIGNED"));
        byPassFieldValidation = "TRUE".equals(fieldMap.get("SHOULD_ALLOW_BY_PASS"));
        ignoreGlobalSub = "TRUE".equals( fieldMap.get("IGNORE_GLOBAL_SUB"));
        fieldType = fieldMap.get("FIELDTYPE");
        // FIELD_ID is stored URL-encoded in UTF-8 and decoded here. Every Java platform must
        // support UTF-8, so the checked exception is not expected. A malformed percent escape
        // makes URLDecoder throw IllegalArgumentException, which is not caught here.
        if ( fieldMap.get("FIELD_ID") != null ) {
            try {
                setFieldIdentifier(URLDecoder.decode(fieldMap.get("FIELD_ID"), "UTF-8"));
            } catch (UnsupportedEncodingException ioex) {
            }
        }
        repeatingField = "TRUE".equals(fieldMap.get("REPEATING"));
        suppressEmptyRepetitionSeparators = "TRUE".equals(fieldMap.get("SUPPRESS_EMPTY_REP_SEPS"));
        isSourceRepeatingField =  "TRUE".equals(fieldMap.get("SOURCE_REPEATING_FIELD"));
        recordType = fieldMap.get("RECORD_TYPE");
        descr = fieldMap.get("DESCRIPTION");
        fillChar = fieldMap.get("FILLCHAR");
        paddir = fieldMap.get("PADDIR");
        pattern = fieldMap.get("PATTERN");
        timeZone = fieldMap.get("TIMEZONE");
        length = fieldMap.get("LENGTH");
        replaceString = fieldMap.get("REPLACE");
        mask = fieldMap.get("MASK");
        conversionFunction = fieldMap.get("FUNCTION");
        convertCase = fieldMap.get("CONVERT_CASE");
        regExp = fieldMap.get("REGULAR_EXPRESSION");
        substitution = fieldMap.get("SUBSTITUTION");
        inboundPattern = fieldMap.get("INBOUND_PATTERN");
        subString = fieldMap.get("SUBSTRING");
        elementName = fieldMap.get("ELEMENT_NAME");
        isCDATAElement = "TRUE".equals(fieldMap.get("IS_CDATA"));
                wfSessionDataName = fieldMap.get("WF_SESSION_NAME");
                // The format flag only counts for a named session variable; without one it keeps
                // its false default.
                if ( wfSessionDataName != null && wfSessionDataName.length() > 0 ) {
                    formatWFSessionData = "TRUE".equals(fieldMap.get("FORMAT_WFSESSION_VAR"));
                }
        value = fieldMap.get("VALUE");
        attribName = fieldMap.get("ATTRIBUTE_NAME");
        replacement = fieldMap.get("REPLACEMENT");
        elementID = fieldMap.get("ELEMENT_ID");
        parent = fieldMap.get("PARENT");
        parentFieldName = fieldMap.get("PARENT_FIELD_NAME");
        argType = fieldMap.get("ARGTYPE");
        argName = fieldMap.get("ARGNAME");
        inArgWidgetType = fieldMap.get("INARGWIDGETTYPE");
        columnName = fieldMap.get("COLUMN_NAME");
        fieldName = fieldMap.get("FIELD_NAME");
        rangeType = fieldMap.get("RANGE_TYPE");
        rangeExpression = fieldMap.get("RANGE_EXPRESSION");
        key = fieldMap.get("KEY");
        tableName = fieldMap.get("TABLE_NAME");
        convertNull = "TRUE".equals(fieldMap.get("CONVERT_NULL"));
        unique = fieldMap.get("UNIQUE");
        convertEmpty = "TRUE".equals(fieldMap.get("CONVERT_EMPTY"));
        includeNull = "TRUE".equals(fieldMap.get("INCLUDE_NULL"));
        defaultValue = fieldMap.get("DEFAULT_VALUE");
        encodingOverride = fieldMap.get("ENCODING");
        // A packed or zoned integer type overrides whatever ENCODING says.
        if ("PACKED_INT".equals(fieldType)) {
            encodingOverride = "PACKED_INT";
        }
        else if ("ZONED_INT".equals(fieldType)) {
            encodingOverride = "ZONED_INT";
        }
        index = fieldMap.get("INDEX");
        // Example: a map with VARIABLE_COLLECTION_INDEX=3 and no INDEX gives index "3".
        // variableCollectionIndex, set further down, still reads INDEX and so stays null.
        if (fieldMap.get("VARIABLE_COLLECTION_INDEX") != null && fieldMap.get("INDEX") == null)
        {
            index = fieldMap.get("VARIABLE_COLLECTION_INDEX");
        }
        writeToResponse = "TRUE".equals(fieldMap.get("WRITE_TO_RESPONSE"));
        dontEscapeXML = "TRUE".equals(fieldMap.get("DONT_ESCAPE_XML"));
        // These setters accept null or bad text. Sort order, precision, begin and end fall back to
        // 0, and repeat falls back to 1.
        setGuiXMLSortOrder(fieldMap.get("GUI_XML_SORT_ORDER"));
        setPrecision(fieldMap.get("PRECISION"));
        setPrecisionOut(fieldMap.get("PRECISION_OUT"));
        round = !"FALSE".equals(fieldMap.get("ROUND"));
        setRepeat(fieldMap.get("REPEAT"));
        setBegin(fieldMap.get("BEGIN"));
        setEnd(fieldMap.get("END"));
        setMinimumLength(fieldMap.get("MIN_LENGTH"));
        // A stored "0" means no maximum and gives null. getTemplateAttribs writes a real zero
        // maximum as "00", which does not equal "0", so it parses back to 0. A null maximum is
        // written as no key and reads back as null.
        String maxLenStr = fieldMap.get("MAX_LENGTH");
        if ("0".equals(maxLenStr)) {
            maximumLength = null;
        }
        else {
            setMaximumLength(maxLenStr);
        }
        setRangeMinimum(fieldMap.get("RANGE_MIN"));
        setRangeMaximum(fieldMap.get("RANGE_MAX"));
        // setMaxRepetition raises any value below 1, or bad text, to 1.
        setMaxRepetition(fieldMap.get("MAX_REPETITION"));
        setDateMinimum(fieldMap.get("DATE_MIN"));
        setDateMaximum(fieldMap.get("DATE_MAX"));
        replaceList = Replace.getReplaceListFromString(replaceString);
                unit = fieldMap.get("UNIT");
        bitPosition = fieldMap.get("BIT_POSITION");
        documentReportType = fieldMap.get("DOCUMENT_REPORT_TYPE");
        // The bypass list is filled in place, whatever SHOULD_ALLOW_BY_PASS says. Both calls clear
        // their list first, so earlier contents are lost.
        parseValuesString(bypassValidationValuesDescs, fieldMap.get("BY_PASS_VALIDATION_ALLOW_VALUES"));
        parseRangeValuesString(fieldMap.get("RANGE_VALUES"));
        codeListDataElementID = fieldMap.get(CODE_LIST_DE_ID);
        wfItemId = fieldMap.get("WF_ITEM_ID");
        wfItemLocation = fieldMap.get("WF_ITEM_LOCATION");
        wfItemWFKey = fieldMap.get("WF_ITEM_WFKEY");
        variableCollectionAction = fieldMap.get("ACTION");
        variableCollectionIndex = fieldMap.get("INDEX");
        calledWorkFlow = fieldMap.get("CALL_WORKFLOW");
        calledWorkFlowGroup = fieldMap.get("CALL_WORKFLOW_GROUP");
        calledWfAccountName = fieldMap.get("CALL_WORKFLOW_ACCOUNT");
        outboundName = fieldMap.get("OUTBOUND");
        // OUTBOUND wins. OUTBOUND_NAME is used only when OUTBOUND is missing or empty, and
        // getTemplateAttribs writes back only OUTBOUND.
        if (this.outboundName == null || this.outboundName.length() == 0)
           this.outboundName = fieldMap.get("OUTBOUND_NAME");
        referenceNumber = fieldMap.get("EDI_REFERENCE_NUM");
        hl7DataType = fieldMap.get("DATA_TYPE");

        String enumValStr = fieldMap.get(ENUM_VALS);
        // Values are split on commas before decoding, so a comma inside a value survives only in
        // its encoded form. Example: "a%2Cb,c" gives ["a,b", "c"].
        if (enumValStr != null) {
            enumVals = new ArrayList<String>();
            String[] enumValArr = enumValStr.split(",");
            for (String enumVal : enumValArr) {
                try {
                    enumVal = URLDecoder.decode(enumVal,"UTF-8");
                }
                catch (UnsupportedEncodingException wontHappen) {
                    Log.debug(getClass(), wontHappen.getMessage());
                }

                enumVals.add(enumVal);
            }
        }
        else {
            enumVals = null;
        }
    }

    /**
     * Writes only the keys that describe structure and identity, without formatting, validation or
     * logging settings. Boolean flags are put as "TRUE" or as a null value, which processFieldMap
     * treats the same as a missing key.
     */
    public HashMap getTemplateAttribsStructOnly() {
        HashMap fieldMap = new HashMap();

        // STRUCTURE_ID is written only when the inherited structureIndex is positive.
        if (structureIndex > 0)
            fieldMap.put("STRUCTURE_ID", ""+structureIndex);

        fieldMap.put("XML_ATTRIBUTE", isAttribute ? "TRUE" : null);

        if (inNameSpace != null)
            fieldMap.put("NAMESPACE", inNameSpace);

        fieldMap.put("MAPPED_FROM_XML_ATTRIBUTE", isMappedFromAttribute ? "TRUE" : null);

        fieldMap.put("MAPNAME", mapName);
        fieldMap.put("MAP_REPETITION_INDEX", mapRepetitionIndex);

        if (elementID != null && !elementID.isEmpty())
            fieldMap.put("ELEMENT_ID", elementID);

        fieldMap.put("FIELDTYPE", fieldType);
        try {
            fieldMap.put("FIELD_ID", fieldIdentifier != null ?
                    URLEncoder.encode(fieldIdentifier, "UTF-8") : null);
        } catch (UnsupportedEncodingException wontHappen) {
            Log.debug(getClass(), wontHappen.getMessage());
        }

        // An attribute field carries its attribute name, and any other field carries its
        // description and element name instead.
        if (isAttribute())
            fieldMap.put("ATTRIBUTE_NAME", attribName);
        else {
            fieldMap.put("DESCRIPTION", descr);
            fieldMap.put("ELEMENT_NAME", elementName);
        }

        if (isCDATAElement) {
            fieldMap.put("IS_CDATA", "TRUE");
        }

        fieldMap.put("VALUE", value);
        fieldMap.put("PARENT_FIELD_NAME", parentFieldName);
        fieldMap.put("PARENT", getParent());
        fieldMap.put("ARGTYPE", argType);
        fieldMap.put("ARGNAME", argName);
        fieldMap.put("COLUMN_NAME", columnName);
        fieldMap.put("FIELD_NAME", fieldName);
        fieldMap.put("KEY", key);
        fieldMap.put("TABLE_NAME", tableName);
        fieldMap.put("UNIQUE", unique);
        fieldMap.put("EDI_REFERENCE_NUM", referenceNumber);

        return fieldMap;
    }

    /**
     * Picks between the structure-only map and the full map that processFieldMap can read back.
     */
    public HashMap getTemplateAttribs(boolean structOnly) {
        if (structOnly) {
            return getTemplateAttribsStructOnly();
        }
        else {
            return getTemplateAttribs();
        }
    }

	/**
	 * The inverse of processFieldMap: each member goes under the key it was read from. Keys that
	 * are at their default are mostly left out or written as null, so reading the map back gives
	 * the same values. The map is a new HashMap on each call.
	 */
	public HashMap getTemplateAttribs() {
		HashMap fieldMap = new HashMap();

        fieldMap.put("WF_ITEM_ID", this.getWfItemId());
		fieldMap.put("WF_ITEM_LOCATION", this.getWfItemLocation());
		fieldMap.put("WF_ITEM_WFKEY", this.getWfItemWFKey());
        fieldMap.put("XML_ATTRIBUTE", isAttribute ? "TRUE" : null);

        if (inNameSpace != null)
        	fieldMap.put("NAMESPACE", inNameSpace);

        fieldMap.put("MAPPED_FROM_XML_ATTRIBUTE", isMappedFromAttribute ? "TRUE" : null);

        fieldMap.put("MAPNAME", mapName);
        fieldMap.put("MAP_REPETITION_INDEX", mapRepetitionIndex);
		fieldMap.put("REPORT_ON", reportField ? "TRUE" : null);		
		if (getReportField()) {
			fieldMap.put("REPORT_FIELD_NAME", getReportFieldName());
		}
		fieldMap.put("LOGGING_ON", logField ? "TRUE" : null);		
		if (logField) {
			fieldMap.put("DATA_DEPOT_NAME", getDataDepotID());
			fieldMap.put("DATA_DEPOT_FIELD_NAME", getDataDepotFieldID());
			fieldMap.put("DATA_DEPOT", getDataDepot());
			fieldMap.put("DATA_DEPOT_FIELD", getDataDepotField());
		}
		// When reporting and logging are both on, the report keys are dropped only if the data
		// depot ID parses as an integer. Example: "12" removes them, while "reportablefields"
		// throws NumberFormatException, which is logged at debug level, so they stay.
		if (getReportField() && logField) {
			try {
				int test = Integer.parseInt(getDataDepotID());
				fieldMap.remove("REPORT_ON");
				fieldMap.remove("REPORT_FIELD_NAME");
			}
			catch (Throwable th) {
				Log.debug(getClass(), th.getMessage());
			}
		}
		else if (getReportField() && !logField) {
			fieldMap.put("LOGGING_ON", logField ? "TRUE" : null);
			fieldMap.put("DATA_DEPOT_NAME", "reportablefields");
			fieldMap.put("DATA_DEPOT_FIELD_NAME", getReportFieldName());
		}
		fieldMap.put("SUPPRESS_DELIMITER", suppressDelimiter ? "TRUE" : null);
		fieldMap.put("TRIMDATA", trimData ? "TRUE" : null);
		fieldMap.put("QUOTE_DATA", quoteData ? "TRUE" : null);
		fieldMap.put("ESCAPE_DATA", escapeData ? "TRUE" : null);
        fieldMap.put("URLENCODE", urlEncodeData ? "TRUE" : null);
		fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", keepOrigDataOnError ? "TRUE" : null );
		// Only the non-default false is stored, because a missing key reads back as true.
		if ( !reportTruncationError )
			fieldMap.put("RPT_TRUNC_ERR", "FALSE");
        if (escapeXmlData)
        {
            fieldMap.put("ESCAPE_XML_DATA", "TRUE");
        }
		fieldMap.put("SUPP_ATTRIB_MSSNG_FIELD_IDENTIFIER", suppAttribForMissngFldIdent ? "TRUE" : null);
		fieldMap.put("SUPPRESS_EMPTY_RECORDS", suppressEmptyElements ? "TRUE" : null);
        fieldMap.put("PAD_NUMERIC_DATA", padNumericData ? "TRUE" : null);		
        fieldMap.put("REQUIRED", required ? "TRUE" : null);
        fieldMap.put("SHOULD_ALLOW_BY_PASS", byPassFieldValidation ? "TRUE" : null);
        fieldMap.put("SOURCE_REPEATING_FIELD", isSourceRepeatingField ? "TRUE" : null);
        fieldMap.put("UNSIGNED", unsigned ? "TRUE" : null);
        fieldMap.put("INDEX", index);
        fieldMap.put("IGNORE_GLOBAL_SUB", ignoreGlobalSub ? "TRUE" : null);
        if (elementID != null && !elementID.isEmpty())
            fieldMap.put("ELEMENT_ID", elementID);
		fieldMap.put("FIELDTYPE", fieldType);
		try {
		    fieldMap.put("FIELD_ID", fieldIdentifier != null ? URLEncoder.encode(fieldIdentifier,"UTF-8") : null);
		} catch (UnsupportedEncodingException wontHappen) {
		    Log.debug(getClass(),wontHappen.getMessage());
		}
		fieldMap.put("REPEATING", repeatingField ? "TRUE" : null);
        fieldMap.put("SUPPRESS_EMPTY_REP_SEPS", suppressEmptyRepetitionSeparators ? "TRUE" : null);
		fieldMap.put("RECORD_TYPE", recordType);
		fieldMap.put("DESCRIPTION", descr);
		fieldMap.put("FILLCHAR", fillChar);
		fieldMap.put("PADDIR", paddir);
		fieldMap.put("PATTERN", pattern);
        fieldMap.put("TIMEZONE", timeZone);
		fieldMap.put("LENGTH", length);
		fieldMap.put("REPLACE", replaceString);
		// Mask and function are left out when they are null or only whitespace.
		if ( mask != null && mask.trim().length() > 0 )
			fieldMap.put("MASK", mask);
		if (conversionFunction != null && conversionFunction.trim().length() > 0)
		    fieldMap.put("FUNCTION", conversionFunction);
        fieldMap.put("CONVERT_CASE", convertCase);
		fieldMap.put("REGULAR_EXPRESSION", regExp);
		fieldMap.put("SUBSTITUTION", substitution);
		fieldMap.put("INBOUND_PATTERN", inboundPattern);
		fieldMap.put("SUBSTRING", subString);
        if (isCDATAElement) {
            fieldMap.put("IS_CDATA", "TRUE");
        }
		fieldMap.put("WF_SESSION_NAME", wfSessionDataName);
		// FORMAT_WFSESSION_VAR is written here as TRUE or FALSE, but the put further down replaces
		// it with "TRUE" or null.
		if ( wfSessionDataName != null && wfSessionDataName.length() > 0 ) {
			fieldMap.put("FORMAT_WFSESSION_VAR", isFormatWFSessionData() ? "TRUE" : "FALSE");
		}
		fieldMap.put("VALUE", value);
		fieldMap.put("ATTRIBUTE_NAME", attribName);
		fieldMap.put("ELEMENT_NAME", elementName);
		fieldMap.put("REPLACEMENT", replacement);
		fieldMap.put("PARENT_FIELD_NAME", parentFieldName);
		fieldMap.put("PARENT", getParent());
		fieldMap.put("ARGTYPE", argType);
		fieldMap.put("INARGWIDGETTYPE", inArgWidgetType);
        fieldMap.put("ARGNAME", argName);
		fieldMap.put("COLUMN_NAME", columnName);
		fieldMap.put("FIELD_NAME", fieldName);
		fieldMap.put("RANGE_TYPE", rangeType);
		fieldMap.put("RANGE_EXPRESSION", rangeExpression);
		fieldMap.put("KEY", key);
		fieldMap.put("TABLE_NAME", tableName);
        fieldMap.put("DEFAULT_VALUE", defaultValue);
        fieldMap.put("DOCUMENT_REPORT_TYPE", documentReportType);
        fieldMap.put("UNIQUE", unique);
        // "NONE" is not written, so reading the map back leaves encodingOverride null unless the
        // field type forces an encoding.
        if (encodingOverride != null && !encodingOverride.equals("NONE")) {
            fieldMap.put("ENCODING", encodingOverride);
        }
        if (convertNull)
            fieldMap.put("CONVERT_NULL", "TRUE");
        if (convertEmpty)
            fieldMap.put("CONVERT_EMPTY", "TRUE");
        if (includeNull)
            fieldMap.put("INCLUDE_NULL", "TRUE");
        if (guiXMLSortOrder != 0)
            fieldMap.put("GUI_XML_SORT_ORDER", ""+guiXMLSortOrder);
        // Rounding and precision keys are written only for types other than PROPERTY, ALPHA,
        // CONSTANT and DATE, and not when the type is null. For those, reading back gives round
        // true and precision 0.
        if (fieldType != null && !fieldType.equals("PROPERTY") && !fieldType.equals("ALPHA") && !fieldType.equals("CONSTANT") && !fieldType.equals("DATE")) {
            fieldMap.put("ROUND", round ? "TRUE" : "FALSE");
            fieldMap.put("PRECISION", ""+precision);
            fieldMap.put("PRECISION_OUT", ""+precisionOut);
        }
        // 1 is what setMaxRepetition gives for a missing key, so only larger values are stored.
        if (maxRepetition.intValue() > 1)
            fieldMap.put("MAX_REPETITION", maxRepetition != null ? ""+ maxRepetition : null);
        if (repeat > 1)
            fieldMap.put("REPEAT", ""+repeat);
        // Both positions are written when either is positive. Example: begin 0, end 5 stores BEGIN
        // "0" and END "5", and both 0 stores neither.
        if (begin > 0 || end > 0 ) {
            fieldMap.put("BEGIN", ""+begin);
            fieldMap.put("END", ""+end);
        }
        // A zero or null minimum is written as a null value, which reads back as null.
        fieldMap.put("MIN_LENGTH", minimumLength != null && minimumLength.intValue() > 0? ""+minimumLength : null);
		// Example: maximumLength 0 becomes "00", maximumLength 40 becomes "40", and null puts a
		// null value.
		String maxLenStr = null;
		if (maximumLength != null && maximumLength.intValue() == 0) {
			maxLenStr = "00";
		}
		else if (maximumLength != null) {
			maxLenStr = ""+ maximumLength;
		}
        fieldMap.put("MAX_LENGTH", maxLenStr);
        // The range bounds are stored when at least one is present and non-zero. Each present bound
        // is then written, so min 0 and max 10 both read back; if neither is non-zero, neither is
        // stored.
        if ((rangeMinimum != null && rangeMinimum.doubleValue() != 0) || (rangeMaximum != null && rangeMaximum.doubleValue() != 0)) {
           fieldMap.put("RANGE_MIN", rangeMinimum != null ? ""+rangeMinimum : null);
           fieldMap.put("RANGE_MAX", rangeMaximum != null ? ""+rangeMaximum : null );
        }
        fieldMap.put("DATE_MIN", dateMinimum != null ? ""+dateMinimum : null);
        fieldMap.put("DATE_MAX", dateMaximum != null ? ""+dateMaximum : null);
        fieldMap.put("UNIT", unit);
		if (bitPosition != null)
  			fieldMap.put("BIT_POSITION", bitPosition);
        // This replaces the FORMAT_WFSESSION_VAR entry put above, so the map holds "TRUE" or null.
        fieldMap.put("FORMAT_WFSESSION_VAR", formatWFSessionData ? "TRUE" : null);
		fieldMap.put("RANGE_VALUES", genRangeValuesString());
        // Null unless bypass validation is enabled, so a field without bypass keeps no bypass
        // values after a round trip.
        fieldMap.put("BY_PASS_VALIDATION_ALLOW_VALUES", genByPassValidationValuesString());
        fieldMap.put(CODE_LIST_DE_ID, codeListDataElementID);
        if (writeToResponse)
        {
            fieldMap.put("WRITE_TO_RESPONSE","TRUE");
        }
        if (dontEscapeXML)
        {
            fieldMap.put("DONT_ESCAPE_XML","TRUE");
        }
        fieldMap.put("ACTION", variableCollectionAction);
        // This replaces the INDEX entry put earlier from index, so the map carries
        // variableCollectionIndex.
        fieldMap.put("INDEX", variableCollectionIndex);
		
		fieldMap.put("CALL_WORKFLOW",calledWorkFlow);
		fieldMap.put("CALL_WORKFLOW_GROUP",calledWorkFlowGroup);
     	fieldMap.put("CALL_WORKFLOW_ACCOUNT",calledWfAccountName);
		fieldMap.put("OUTBOUND",outboundName);
		fieldMap.put("DATA_TYPE",hl7DataType);
		fieldMap.put("EDI_REFERENCE_NUM",referenceNumber);

        if (enumVals != null) {
            // Each value is URL-encoded so a comma inside it cannot split it on reading. The
            // trailing comma is then cut. Example: ["a", "b c"] gives "a,b+c".
            StringBuilder enumValStr = new StringBuilder();
            for (String enumVal : enumVals) {
                try {
                    enumValStr.append(URLEncoder.encode(enumVal, "UTF-8"));
                } catch (UnsupportedEncodingException wontHappen) {
                    Log.debug(getClass(), wontHappen.getMessage());
                }
                enumValStr.append(",");
            }
            if (enumValStr.length() > 0) {
                enumValStr.setLength(enumValStr.length() - 1);
            }
            fieldMap.put(ENUM_VALS, enumValStr.toString());
        }
		
		return fieldMap;
	}

	/**
	 * A null type is replaced by "ALPHA" and stored, so this getter changes what
	 * getTemplateAttribs writes later.
	 */
	public String getFieldType() {
		if (fieldType == null ) {
			fieldType = "ALPHA";
		}
		return fieldType;
	}
	public void setFieldType(String fieldType) { 
		this.fieldType = fieldType;
	}	
    
    public String getMapName() { return mapName; }

    /**
     * Names passed here are interned. processFieldMap assigns mapName directly without this call.
     */
    public void setMapName(String name) {
        if (name != null) {
            name = name.intern();
        }
        mapName = name;
    }

    @Override
	public Object clone() {
        Field field = new Field(new HashMap(this.getTemplateAttribs()));
		if (attributeList != null)
			field.setAttributeList((ArrayList)attributeList.clone());
        if (editRuleList != null)
            field.setEditRuleList(new ArrayList(editRuleList));
		if (replaceList !=null)  { 
			field.setReplaceList((ArrayList) replaceList.clone());
		}
        field.hasMapping = hasMapping;
        field.isHeader = isHeader;
        field.isTrailer = isTrailer;
        field.isXML = isXML;
        field.structureIndex = structureIndex;
        field.quoteData = quoteData;
        field.inboundMappingForFieldFound = inboundMappingForFieldFound;
        if (sisterFields != null)
            field.sisterFields = new ArrayList(sisterFields);
        field.inFieldEncoding = inFieldEncoding;
        field.outFieldEncoding = outFieldEncoding;
		field.hl7DataType = hl7DataType;
		// getCodeListAdditions and getCodeListDeletions create empty collections on this field
		// when they are null, so cloning can add them to the original.
		field.setCodeListAdditions(new HashMap(getCodeListAdditions()));
		field.setCodeListDeletions(new ArrayList(getCodeListDeletions()));
        field.required = required;
        field.minimumLength = minimumLength;
        field.maximumLength = maximumLength;
        field.maxRepetition = maxRepetition;
        field.unique = unique;
        field.byPassFieldValidation = byPassFieldValidation;
        field.bypassValidationValuesDescs = new ArrayList(bypassValidationValuesDescs.size());
        for (String[] valueDescPair : bypassValidationValuesDescs) {
            field.bypassValidationValuesDescs.add(valueDescPair.clone());
        }
        field.rangeType = rangeType;
        field.rangeExpression = rangeExpression;
        field.rangeMinimum = rangeMinimum;
        field.rangeMaximum = rangeMaximum;
        field.dateMinimum = dateMinimum;
        field.dateMaximum = dateMaximum;
		field.referenceNumber = referenceNumber;
        
        field.rangeValuesDescs = new ArrayList(rangeValuesDescs.size());
        for (String[] valueDescPair : rangeValuesDescs) {
            field.rangeValuesDescs.add(valueDescPair.clone());
        }

        // The inherited parent loop is copied only when getParentLoop() reports it is not the null
        // loop.
        if (!getParentLoop().isNullLoop())
            field.setParentLoop(getParentLoop());
        field.setParentRecord(this.getParentRecord());
        field.setCodeListRangeCache(codeListRangeCache);
		return field;
	}

    public Record getParentRecord() {
        return parentRecord;
    }

    public void setParentRecord(Record rec) {
        this.parentRecord = rec;
    }

    @Override
    public String toString() {
        if (attributeList == null) {
            attributeList = new ArrayList();
        }

		String objectType = LocalizedText.getLocalizedString("FIELD_TO_STRING");
		String description;

        // An IN argument shows its name. Any other argument type shows the map name, or a
        // localized placeholder when that is null.
        if (argType != null)   {
        	if (argType.equals("IN")) {
                if (argName != null) {
                    return argName;
                }
                else {
                    return LocalizedText.getLocalizedString("UNKNOWN_RULE_TYPE");
                }
            }
            if (mapName != null) {
                return mapName;
            } else {
                return LocalizedText.getLocalizedString("NO_MAP_NAME_SPECIFIED");
            }
        } 
        else if (isXML && !isHeader && !isTrailer) {
        	if (!isAttribute) {
        		if (elementName != null && elementName.length() > 0 ) {
					return "<"+elementName+">";
				}
        		// This stores the fallback label into elementName. Example: elementName null and
        		// descr "Qty" returns "Qty" the first time and "<Qty>" on every later call.
        		elementName = descr;
				if (elementName == null || elementName.length() == 0) {
					elementName = mapName;
				}
				if (elementName == null || elementName.length() == 0) {
					elementName = columnName;
				}
				if (elementName == null || elementName.length() == 0 ) {
					elementName = LocalizedText.getLocalizedString("<UNNAMED_ELEMENT>");
				}
				return elementName;
	        }
			else {
				if (attribName != null && attribName.length() > 0 ) {
					return attribName;
				}
                return LocalizedText.getLocalizedString("UNNAMED");
			}
		}
        else if ( columnName != null && columnName.toString().length() > 0) {

			if (descr != null && descr.length() != 0) {
				return objectType + descr;
			}

			return objectType + columnName;
		}
        else if (fieldType != null) {
			// A constant shows its description, or nothing, after a localized CONSTANT tag.
			if ( fieldType.equals("CONSTANT") ) {
				String valueShown = (descr != null? descr : "");
				return objectType + "(" + LocalizedText.getLocalizedString("CONSTANT") + ") " + valueShown;
			}
			
			// Falls back through description, map name and column name, treating empty strings
			// like null.
			description = descr;

			if (description == null || description.length() == 0) {
				description = mapName;
			}
			
			if (description == null || description.length() == 0) {
				description = columnName;
			}
			
			if (description == null || description.length() == 0) {
				description = LocalizedText.getLocalizedString("UNNAMED");
			}

			return objectType + description;
		}
        else if (descr != null) {
       		return objectType + descr;
		}
		return objectType + "UNKNOWN";
	}

	/**
	 * Uses HashMap.toString, so key order is not fixed.
	 */
	public String getAsString() {
		return getTemplateAttribs().toString();
	}

	/**
	 * @return the attribute list, created on first use
	 */
	public ArrayList getAttributeList() {
		if (attributeList == null) {
			attributeList = new ArrayList();
		}
		return attributeList;
	}

	public void setAttributeList(ArrayList attributeList) {
		this.attributeList = attributeList;
	}


	public String getEncodingOverride() {return encodingOverride;}
	public void setEncodingOverride(String encodingOverride) {this.encodingOverride = encodingOverride;}

    /**
     * BIT_FLAG, ZONED_INT and PACKED_INT fields report "NONE" to writers whatever override is
     * stored.
     */
    public String getEncodingOverrideForWriter() {
        String retVal = encodingOverride;
        if ("BIT_FLAG".equals(fieldType) || "ZONED_INT".equals(fieldType) || "PACKED_INT".equals(fieldType)) {
            retVal = "NONE";
        }
        return retVal;
    }

	public String getData()               		 { return data; }
	public void   setData(String data)    		 { this.data = data; }
	/**
	 * With reporting on and no name, the map name is copied into reportFieldName and kept.
	 */
	public String getReportFieldName()  		 { 
		if ( reportField && (reportFieldName == null || reportFieldName.length() == 0) ) {
			reportFieldName = getMapName();
		}
		return reportFieldName; 
	}
	public void   setReportFieldName(String reportFieldNm) { this.reportFieldName = reportFieldNm; }	
	public boolean getReportField()      		 { return reportField; }
	public void   setReportField(boolean reportField) { this.reportField = reportField; }	
	public String getDataDepotFieldID()  		 { return dataDepotFieldID; }
	public void   setDataDepotFieldID(String dataDepotFieldID) { this.dataDepotFieldID = dataDepotFieldID; }	
	public String getDataDepotID()      		 { return dataDepotID; }
	public void   setDataDepotID(String dataDepotName) { this.dataDepotID = dataDepotName; }
	public String getDataDepot()  		 		 { return dataDepot; }
	public void   setDataDepot(String dataDepot) { this.dataDepot = dataDepot; }	
	public String getDataDepotField() { return dataDepotField;}
	public void   setDataDepotField(String dataDepotField) { this.dataDepotField = dataDepotField;}	
	public boolean isLogField()      		 	 { return logField;}	
	public void   setLogField(boolean logField)  { this.logField = logField; }	
	
	public List<EditRule> getEditRuleList()                   { return editRuleList; }
	public void   setEditRuleList(ArrayList<EditRule> editRuleList) { this.editRuleList = editRuleList; }	
	public boolean getSuppressDelimiter()        { return suppressDelimiter; }
	public void   setSuppressDelimiter(boolean suppressDelimiter) { this.suppressDelimiter = suppressDelimiter; }	
	public boolean getRound()                    { return round; }
	public void   setRound(boolean round)        { this.round = round; }	
	public String getIndex()					 { return index; }
	public void setIndex(String idx)             { this.index = idx; }
	public boolean isAttribute()				 { return isAttribute; }
	public void setIsAttribute(boolean isAttribute) { this.isAttribute = isAttribute; }
	public boolean isMappedFromAttribute()				 { return isMappedFromAttribute; }
	public void setMappedFromAttribute(boolean mappedFromAttribute) { this.isMappedFromAttribute = mappedFromAttribute; }
	public String getConvertCase()				 { return convertCase;}
	public void setConvertCase(String convertCase) { this.convertCase = convertCase;}
	
	public String getDescr()					{return descr;}
	public void setDescr(String descr) {this.descr = descr;}
	public String getFillChar() {return fillChar;}
	public void setFillChar(String fillChar) {this.fillChar = fillChar;}
	
	public boolean isHasMapping() { return hasMapping; }
	public void setHasMapping(boolean hasMapping) { this.hasMapping = hasMapping; }

	public String getInboundPattern()				 { return inboundPattern;}
	public void setInboundPattern(String inboundPattern) { this.inboundPattern = inboundPattern;}
	
	public String getArgType() { return argType;}
	public void setArgType(String argType) {this.argType = argType;}

    public String getInArgWidgetType() { return inArgWidgetType;}
    public void setInArgWidgetType(String inArgWidgetType) {this.inArgWidgetType = inArgWidgetType;}
	
	public String getArgName() { return argName;}
	public void setArgName(String argName) {this.argName = argName;}
	
	public String getColumnName() { return columnName;}
	public void setColumnName(String columnName) { this.columnName = columnName;}	

	public boolean isHeader() {
		return isHeader;
	}
	public void setHeader(boolean header) {
		isHeader = header;
	}
	public boolean isTrailer() {
		return isTrailer;
	}
	public void setTrailer(boolean trailer) {
		isTrailer = trailer;
	}
	public boolean isXML() {
		return isXML;
	}
	public void setXML(boolean xml) {
		this.isXML = xml;
	}
	public boolean isKeepOrigDataOnError() {
		return keepOrigDataOnError;
	}
	public void setKeepOrigDataOnError(boolean keepOrigDataOnError) {
		this.keepOrigDataOnError = keepOrigDataOnError;
	}
	public boolean reportTruncationError() {
		return this.reportTruncationError;
	}
	public boolean suppAttribForMissngFldIdent() {
		return this.suppAttribForMissngFldIdent;
	}
	public boolean suppressEmptyElements() {
		return this.suppressEmptyElements;
	}
	
	public String getLength() { return this.length;}
	public void setLength(String length) {this.length=length;}

	public String getMask(){ return this.mask;}
	public void setMask(String mask) {this.mask=mask;}
	
	public String getConversionFunction() { return this.conversionFunction; }
	public void setConversionFunction(String conversionFunction) { this.conversionFunction=conversionFunction; }
	
	public String getPaddir() { return this.paddir; } 
	public void setPaddir(String paddir) {this.paddir=paddir;}
	
	public String getPattern() {return this.pattern; }
	public void setPattern(String pattern) { this.pattern = pattern;}
	
	public int getPrecision() {return this.precision;}
	/**
	 * Blank or unparseable text sets 0. Example: "2.5" makes parseInt throw, so precision becomes
	 * 0.
	 */
	public void setPrecision(String text) { 
        if ( text != null && !text.isEmpty() ) {
            try {
                int number = Integer.parseInt(text);
                setPrecision(number);
            }
            catch ( Exception e ) {
                setPrecision(0);
            }
        } else {
            setPrecision(0);
        }
    }
	public int getPrecisionOut() {return this.precisionOut;}
    /**
     * Same parsing rules as setPrecision(String), but it assigns the field without going through
     * setPrecisionOut(int).
     */
    public void setPrecisionOut(String text) {
        if ( text != null && !text.isEmpty() ) {
            try {
                this.precisionOut = Integer.parseInt(text);
            }
            catch ( Exception e ) {
                this.precisionOut = 0;
            }
        } else {
            this.precisionOut = 0;
        }
    }

	public boolean isQuoteData() {
		return this.quoteData;
	}
	
	public void setQuoteData(boolean quoteData) {
		this.quoteData = quoteData;
	}

	public String getRecordType() { return this.recordType; } 
	public void setRecordType(String recordType) {this.recordType=recordType;}

	public String getRegExp() { return this.regExp; } 	
	public void setRegExp(String regExp) {this.regExp=regExp;}
	
	public int getRepeat() {return this.repeat;}
	/**
	 * Blank or unparseable text gives the default of 1, not 0.
	 */
	public void setRepeat(String text) { 
        if ( text != null && !text.isEmpty() ) {
            try {
                int number = Integer.parseInt(text);
                setRepeat(number);
            }
            catch ( Exception e ) {
                setRepeat(1);
            }
        } else {
            setRepeat(1);
        }
    }
    
    public String getReplaceString() { return this.replaceString; }
	public void setReplaceString(String replaceString) {this.replaceString=replaceString;}
	public String getSubstitution() { return this.substitution; }
	public void setSubstitution(String substitution){this.substitution=substitution;}
	
	public boolean isTrimData() { return this.trimData; }
	public void setTrimData(boolean trimData) {this.trimData=trimData;}
    public boolean isURLEncodeData() { return this.urlEncodeData; }
	public void setURLEncodeData(boolean urlEncodeData) {this.urlEncodeData=urlEncodeData;}
    public boolean isEscapeData() { return this.escapeData; }
	public void setEscapeData(boolean escapeData) {this.escapeData=escapeData;}	
	public String getRangeType() { return this.rangeType; } 
	public void setRangeType(String rangeType) {this.rangeType=rangeType;}	
	
	public String getFieldName() { return this.fieldName; } 
	public void setFieldName(String fieldName) {this.fieldName=fieldName;}
	
	public void setReportTruncationError(boolean rptTrnctnErr) {
		this.reportTruncationError = rptTrnctnErr;
	}
	public void setSuppAttribForMissngFldIdent(boolean suppAttribForMissngFldIdent) {
		this.suppAttribForMissngFldIdent = suppAttribForMissngFldIdent;
	}
	public void setSuppressEmptyElements(boolean suppressEmptyElements) {
		this.suppressEmptyElements = suppressEmptyElements;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}
	public void setPrecisionOut(int precisionOut) {
		this.precisionOut = precisionOut;
	}

	public String getTableName() 				{return this.tableName;}
	public void setTableName(String tableName)	{this.tableName = tableName;}

	public boolean getConvertNull() {return this.convertNull;}
	public void setConvertNull(boolean convertNull) {this.convertNull = convertNull;}

	public boolean getConvertEmpty() {return this.convertEmpty;}
	public void setConvertEmpty(boolean convertEmpty) {this.convertEmpty = convertEmpty;}

	@Override
	public boolean getIncludeNull() {return this.includeNull;}
	public void setIncludeNull(boolean includeNull) {this.includeNull = includeNull;}

	public String getDefaultValue() {return this.defaultValue;}
	public void setDefaultValue(String defaultValue) {this.defaultValue = defaultValue;}

	public int getBegin() {return this.begin;}
	/**
	 * Blank or unparseable text gives 0, which getTemplateAttribs treats as unset when end is also
	 * 0.
	 */
	public void setBegin(String text) { 
        if ( text != null && !text.isEmpty() ) {
            try {
                int number = Integer.parseInt(text);
                setBegin(number);
            }
            catch ( Exception e ) {
                setBegin(0);
            }
        } else {
            setBegin(0);
        }
	}
	public void setBegin(int begin) {
		this.begin = begin;
	}

	public int getEnd() {return this.end;}
	public void setEnd(int end) {
		this.end = end;
	}

	public String getElementID() { return this.elementID;}
	public void setElementID(String elementID) {this.elementID = elementID;}

	/**
	 * Same fallback to 0 as setBegin(String).
	 */
	public void setEnd(String text) { 
        if ( text != null && !text.isEmpty() ) {
            try {
                int number = Integer.parseInt(text);
                setEnd(number);
            }
            catch ( Exception e ) {
                setEnd(0);
            }
        } else {
            setEnd(0);
        }
	}

	public Double getRangeMinimum() {return this.rangeMinimum;}
	/**
	 * Double.valueOf accepts forms such as "1e3", giving 1000.0. Bad text or blank gives null,
	 * meaning no lower bound.
	 */
	public void setRangeMinimum(String text) { 
        if ( text != null && text.length() != 0 ) {
            try {
                rangeMinimum = Double.valueOf(text);
            } 
            catch ( Exception e ) {
                rangeMinimum = null;
            }
        } else {
            rangeMinimum = null;
        }
    }
	public Double getRangeMaximum() {return this.rangeMaximum;}
	/**
	 * Same rules as setRangeMinimum, and null means no upper bound.
	 */
	public void setRangeMaximum(String text) {
        if ( text != null && text.length() != 0 ) {
            try {
                rangeMaximum = Double.valueOf(text);
            } 
            catch ( Exception e ) {
                rangeMaximum = null;
            }
        } else {
            rangeMaximum = null;
        }
	}
	public Integer getMinimumLength() {return this.minimumLength;}
	/**
	 * Integer.valueOf rejects decimals, so "3.0" gives null.
	 */
	public void setMinimumLength(String text) {
        if ( text != null && text.length() != 0 ) {
            try {
                minimumLength = Integer.valueOf(text);
            } 
            catch ( Exception e ) {
                minimumLength = null;
            }
        } else {
            minimumLength = null;
        }
    }
	public Integer getMaximumLength() {return this.maximumLength;}
	/**
	 * processFieldMap catches "0" before calling this, while a direct call with "0" stores 0.
	 */
	public void setMaximumLength(String text) {
        if ( text != null && text.length() != 0 ) {
			try {
				maximumLength = Integer.valueOf(text);
			}
			catch ( Exception e ) {
				maximumLength = null;
			}
        } else {
            maximumLength = null;
        }
    }

	public Integer getMaxRepetition() {return this.maxRepetition;}
	
	/**
	 * Clamps to at least 1. Example: "5" gives 5, while "0", "-3", "abc" and blank all give 1.
	 */
	public void setMaxRepetition(String text) {
        if ( text != null && text.length() != 0 ) {
            try {
                maxRepetition = Integer.valueOf(text);
                if (maxRepetition.intValue() < 1)
                    maxRepetition = java.lang.Integer.valueOf(1);
            } 
            catch ( Exception e ) {
                maxRepetition = java.lang.Integer.valueOf(1);
            }
        } else {
            maxRepetition = java.lang.Integer.valueOf(1);
        }
    }
	public int getGuiXMLSortOrder() {return this.guiXMLSortOrder;}
	/**
	 * Blank or unparseable text gives 0, which getTemplateAttribs leaves out.
	 */
	public void setGuiXMLSortOrder(String text) {
        if ( text != null && !text.isEmpty()) {
            try {
                int number = Integer.parseInt(text);
                setGuiXMLSortOrder(number);
            }
            catch ( Exception e ) {
                setGuiXMLSortOrder(0);
            }
        } else {
            setGuiXMLSortOrder(0);
        }
	}

	public void setGuiXMLSortOrder(int guiXMLSortOrder) {
		this.guiXMLSortOrder = guiXMLSortOrder;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public String getSubString() {
		return subString;
	}

	public void setSubString(String subString) {
		this.subString = subString;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

    
    public boolean isByPassFieldValidation() {
		return byPassFieldValidation;
	}

	public void setByPassFieldValidation(boolean byPassFieldValidation) {
		this.byPassFieldValidation = byPassFieldValidation;
	}
    
	public String getRangeExpression() {
		return rangeExpression;
	}

	public void setRangeExpression(String rangeExpression) {
		this.rangeExpression = rangeExpression;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUnique() {
		return unique;
	}

	public void setUnique(String unique) {
		this.unique = unique;
	}

    public boolean isPadNumericData() {
        return padNumericData;
    }

    public void setPadNumericData(boolean padNumericData) {
        this.padNumericData = padNumericData;
    }


	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getWfSessionDataName() {
		return wfSessionDataName;
	}

	public void setWfSessionDataName(String wfSessionDataName) {
		this.wfSessionDataName = wfSessionDataName;
	}

	public String getWfItemWFKey() { return wfItemWFKey; }
	public void setWfItemWFKey(String wfItemWFKey) { this.wfItemWFKey = wfItemWFKey; }
	public boolean getWriteToResponse() { return writeToResponse; }
	public void setWriteToResponse(boolean writeToResponse) { this.writeToResponse = writeToResponse; }
	public boolean getDontEscapeXML() { return dontEscapeXML; }
	public void setDontEscapeXML(boolean dontEscapeXML) { this.dontEscapeXML = dontEscapeXML; }

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return Returns the attribName.
	 */
	public String getAttribName() {
		return attribName;
	}
	/**
	 * @param attribName The attribName to set.
	 */
	public void setAttribName(String attribName) {
		// An empty name is stored as null, so it is left out like a missing one.
		if (attribName != null && attribName.equals(""))
			attribName = null;
		this.attribName = attribName;
	}

    public ArrayList getReplaceList() {
        return replaceList;
    }
    public void setReplaceList(ArrayList list) {
        replaceList = list;
    }


    /**
	 * @return Returns the replacement.
	 */
	public String getReplacement() {
		return replacement;
	}

	/**
	 * @param replacement The replacement to set.
	 */
	public void setReplacement(String replacement) {
		this.replacement = replacement;
	}


	public String getParent() { return parent; }
	public void setParent (String parent) { this.parent = parent; }

    public String getUnit() { return unit; }
    public void setUnit (String unit) { this.unit = unit; }

    public String getBitPosition() { return bitPosition; }
	public void setBitPosition (String bitPosition) { this.bitPosition = bitPosition; }
	
	public boolean isUnsigned() { return unsigned; }
	public void   setUnsigned(boolean unsigned) { this.unsigned = unsigned; }	
	
	public String getDocumentReportType() { return documentReportType;	}
	public void   setDocumentReportType(String documentReportType) { this.documentReportType = documentReportType; }
	
	public String getOutFieldEncoding() { return outFieldEncoding;}
	public void setOutFieldEncoding(String encoding) { this.outFieldEncoding = encoding;}

	public String getInFieldEncoding() { return inFieldEncoding;}
	public void setInFieldEncoding(String encoding) { this.inFieldEncoding = encoding;}

	public String getOutboundRecordName() {	return outboundRecordName;}
	public void setOutboundRecordName(String outboundRecordName) { this.outboundRecordName = outboundRecordName;}
	
    public ArrayList getSelectionList() {	return selectionList;}
    public void    setSelectionList (ArrayList selectionList){	this.selectionList = selectionList;}
	
	public boolean isFormatWFSessionData() { return formatWFSessionData; }
	public void setFormatWFSessionData(boolean formatWFSessionData) { this.formatWFSessionData = formatWFSessionData; }
	
    
    /**
     * A disabled bypass gives null, and the key is then put with a null value.
     */
    private String genByPassValidationValuesString() {
        if (!isByPassFieldValidation())
            return null;
        else
            return genValuesString(bypassValidationValuesDescs);
    }
    
    private String genRangeValuesString() {
        return genValuesString(rangeValuesDescs);
    }
    
    /**
     * Each entry is the value, with null written as empty, then character code 31 and the
     * description when there is one, then character code 30. Example: {"A","Alpha"} and {"B",null}
     * give A, 31, Alpha, 30, B, 30.
     */
    private String genValuesString(List<String[]> valuesDescs) {
        StringBuilder str = new StringBuilder();
        for (String[] valDescPair : valuesDescs) {
            str.append(DataFormatter.nvl(valDescPair[0],""));
            if (valDescPair[1]!=null) {
                str.append((char)31);
                str.append(valDescPair[1]);
            }
            str.append((char)30);
        }
        return str.toString();
    }
    
    /**
     * Clears valueDescs in place before filling it. Text without character code 30 is read as bare
     * values split on code 31. Text with it is read as entries split on code 30, each split once
     * at its first code 31. StringTokenizer skips empty tokens, so an empty entry is dropped.
     */
    public void parseValuesString(List<String[]> valueDescs, String valuesStr) {
		valueDescs.clear();
		if ( valuesStr == null || valuesStr.length() == 0 )  {
			return;
		}
        if (!valuesStr.contains(""+(char)30)) {
            // Default Processing, old style, no Desc
            StringTokenizer tokenizer = new StringTokenizer(valuesStr, "" + (char) 31);
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                String[] valDescPair = new String[]{token, null};
                valueDescs.add(valDescPair);
            }
        }
        else {
            // Each entry is a value, optionally followed by a description
            StringTokenizer tokenizer = new StringTokenizer(valuesStr, "" + (char) 30);
            while (tokenizer.hasMoreTokens()) {
                String valDescPair = tokenizer.nextToken();
                String value;
                String desc;
                // Example: a token of A, 31, Alpha gives value "A" and description "Alpha", and a
                // token "B" alone gives value "B" with a null description.
                int descIdx = valDescPair.indexOf("" + (char) 31);
                if (descIdx > -1) {
                    value = valDescPair.substring(0, descIdx);
                    desc = valDescPair.substring(descIdx + 1);
                }
                else {
                    value = valDescPair;
                    desc = null;
                }
                valueDescs.add(new String[]{value, desc});
            }
        }
	}

    /**
     * Values are trimmed when trimData is on, so they match trimmed data.
     */
    public List<String> getBypassValidationValuesAsList() {
            List<String> retList = new ArrayList<String>(bypassValidationValuesDescs.size());
            for (String[] valDescPair : bypassValidationValuesDescs) {
                if (isTrimData()) {
                    retList.add(valDescPair[0].trim());
                }
                else {
                    retList.add(valDescPair[0]);
                }
            }
            return retList;
    }

	private void parseRangeValuesString(String rangeValuesStr) {
        parseValuesString(rangeValuesDescs, rangeValuesStr);
	}

	/**
	 * The view is read-only but follows later adds and updates. A delete swaps in a new list,
	 * which an earlier view does not see.
	 */
	public List<String[]> getRangeValuesDescs() {
		return Collections.unmodifiableList(rangeValuesDescs);
	}

	/**
	 * Returns a new list of the values only, without descriptions.
	 */
	public ArrayList<String> getRangeValuesAsList() {
        ArrayList<String> retList = new ArrayList<String>(rangeValuesDescs.size());
        for (String[] valDescPair : rangeValuesDescs) {
            retList.add(valDescPair[0]);
        }
		return retList;
	}

    /**
     * Rejects a null value with IllegalArgumentException. A null description is allowed.
     */
    private void addValueToList(List<String[]> valuesDescs, String value, String desc) {
        if (value == null) {
            throw new IllegalArgumentException(value);
        }
        valuesDescs.add(new String[]{value, desc});
    }

    public void addByPassValidationList(String value, String desc) {
        addValueToList(bypassValidationValuesDescs, value, desc);
    }

	public void addRangeValueToList(String value, String desc)	{
        addValueToList(rangeValuesDescs, value, desc);
	}
	
	/**
	 * Adds the value with a null description, without the null check that addValueToList makes.
	 */
	public void addRangeValueToList(String value) {
		rangeValuesDescs.add(new String[]{value,null});
	}

    /**
     * Replaces every entry whose value equals oldValue, duplicates included, with a new pair. The
     * list is edited in place.
     */
    public void updateValueInList(List<String[]> valuesDesc, String oldValue, String newValue, String newDesc) {
        for (int i=0; i<valuesDesc.size(); i++) {
            String[] valDescPair = valuesDesc.get(i);
            if (valDescPair[0].equals(oldValue)) {
                valuesDesc.set(i, new String[]{newValue, newDesc});
            }
        }
    }

	public void updateValueInByPassValidationList(String oldValue, String newValue, String newDesc) {
		updateValueInList(bypassValidationValuesDescs, oldValue, newValue, newDesc);
	}

	public void updateValueInRangeList(String oldValue, String newValue, String newDesc) {
        updateValueInList(rangeValuesDescs, oldValue, newValue, newDesc);
	}

	public void deleteRangeValueFromList(String value) {
		// deleteValueFromList returns an ArrayList, so this cast holds.
		rangeValuesDescs = (ArrayList) deleteValueFromList(rangeValuesDescs,value);
	}

	public void deleteByPassValidationFromList(String value) {
		bypassValidationValuesDescs = deleteValueFromList(bypassValidationValuesDescs,value);
	}

    /**
     * Builds a new list without the entries whose value equals value. The input list is not
     * changed and the kept arrays are shared.
     */
    public List<String[]> deleteValueFromList(List<String[]> valuesDescs, String value) {
		List<String[]> newList = new ArrayList<String[]>();
		for (int i=0; i<valuesDescs.size(); i++) {
            String[] valDescPair = valuesDescs.get(i);
            if (!valDescPair[0].equals(value)) {
                newList.add(valDescPair);
            }
        }
		return newList;
	}

    public String getCodeListDataElementID() {
        return codeListDataElementID;
    }

    public void setCodeListDataElementID(String codeListDataElementID) {
        this.codeListDataElementID = codeListDataElementID;
    }


    public String getFieldIdentifier() {
		return fieldIdentifier;
	}

	public void setFieldIdentifier(String fieldIdentifier) {
		this.fieldIdentifier = fieldIdentifier;
	}

	/**
	 * @return the repeatingField
	 */
	public boolean isRepeatingField() {
		return repeatingField;
	}

	/**
	 * @param repeatingField the repeatingField to set
	 */
	public void setRepeatingField(boolean repeatingField) {
		this.repeatingField = repeatingField;
	}
	
	public boolean isSourceRepeatingField() {
		return isSourceRepeatingField;
	}
	
	public void setSourceRepeatingField(boolean repeatingField) {
		this.isSourceRepeatingField = repeatingField;
	}

	/**
	 * @return the parentFieldName
	 */
	public String getParentFieldName() {
		return parentFieldName;
	}

	/**
	 * @param parentFieldName the parentFieldName to set
	 */
	public void setParentFieldName(String parentFieldName) {
		this.parentFieldName = parentFieldName;
	}

    /**
     * True only when the parent record is a FieldGroup.
     */
    public boolean isInFieldGroup() {
        boolean retVal = false;
        if (parentRecord != null && parentRecord instanceof FieldGroup) {
                retVal = true;
        }
        return retVal;
    }

    public String getInNameSpace() {
		return inNameSpace;
	}

	public void setInNameSpace(String nameSpace) {
		inNameSpace = nameSpace;
	}
    
	public String getWfItemId() {
		return wfItemId;
	}

	public void setWfItemId(String wfItemId) {
		this.wfItemId = wfItemId;
	}

	public String getWfItemLocation() {
		return wfItemLocation;
	}

	public void setWfItemLocation(String wfItemLocation) {
		this.wfItemLocation = wfItemLocation;
	}
	
	public boolean isCDATAElement() {
		return isCDATAElement;
	}

	public void setIsCDATAElement(boolean isCDATAElement) {
		this.isCDATAElement = isCDATAElement;
	}

    public String getVariableCollectionAction() {
        return variableCollectionAction;
    }

    public void setVariableCollectionAction(String variableCollectionAction) {
        this.variableCollectionAction = variableCollectionAction;
    }

    public String getVariableCollectionIndex() {
        return variableCollectionIndex;
    }

    public void setVariableCollectionIndex(String variableCollectionIndex) {
        this.variableCollectionIndex = variableCollectionIndex;
    }

    /**
     * Duplicates are not checked, so adding the same field twice gives it the settings twice on
     * each copy.
     */
    public void addSisterField(Field sisterField) {
        if (sisterFields==null) {
            sisterFields = new ArrayList<Field>(1);
        }
        sisterFields.add(sisterField);
    }

    public List<Field> getSisterFields() {
        if (sisterFields==null) {
            sisterFields = new ArrayList<Field>(1);
        }
        return sisterFields;
    }
    /**
     * Copies the required flag, lengths, repetition limit, range and date bounds to each sister.
     * Each sister gets its own cloned value/description pairs, so later edits here do not reach
     * it.
     */
    public void copyValidationToSisters() {
        if (sisterFields==null) {
            return;
        }

        for (Field sisterField : sisterFields) {
            sisterField.required = required;
            sisterField.minimumLength = minimumLength;
            sisterField.maximumLength = maximumLength;
            sisterField.maxRepetition = maxRepetition;
            sisterField.rangeType = rangeType;
            sisterField.rangeExpression = rangeExpression;
            sisterField.rangeMinimum = rangeMinimum;
            sisterField.rangeMaximum = rangeMaximum;
            sisterField.dateMinimum = dateMinimum;
            sisterField.dateMaximum = dateMaximum;

            sisterField.rangeValuesDescs = new ArrayList(rangeValuesDescs.size());
            for (String[] valueDescPair : rangeValuesDescs) {
                sisterField.rangeValuesDescs.add(valueDescPair.clone());
            }
        }
    }

    public void saveCalledWorkFlow(String wfName)
	{
		calledWorkFlow = wfName;
	}
	
	public String getCalledWorkFlow()
	{
		return calledWorkFlow;
	}
	
	public void saveCalledWorkFlowGroup(String wfGroup)
	{
		calledWorkFlowGroup = wfGroup;
	}

	public String getCalledWorkFlowGroup()
	{
		return calledWorkFlowGroup;
	}

	public void saveCalledWorkFlowAccountName(String accName)
	{
		calledWfAccountName = accName;
	}
	
	public String getCalledWorkFlowAccountNameString()
	{
		return calledWfAccountName;
	}	
	
	public String getOutboundName() {
    	return outboundName;
    }

    public void setOutboundName(String outbound) {
    	outboundName = outbound;
    }

    public List<String> getEnumVals() {
        return enumVals;
    }

    public void setEnumVals(List<String> enumVals) {
        this.enumVals = enumVals;
    }

    /**
     * Null or empty ids are ignored, and adding an existing id replaces its description.
     */
    public void addCodeListAddition(String id, String descrip) {
    	if (id == null || id.length()==0)
    		return;
    	
    	if (codeListAdditions == null)
    		codeListAdditions = new HashMap<String,String>();
    	    
    	codeListAdditions.put(id,descrip);
   }
   
    /**
     * Deleting an id that is a pending addition cancels the addition instead of recording a
     * deletion. Example: add "X", then delete "X", leaves both collections without "X". An
     * addition whose description is null is not found by this check, so the id goes to the
     * deletions instead.
     */
    public void addCodeListDeletion(String id) {
    	if (id == null || id.length()==0)
    		return;

    	if (codeListDeletions == null) {
    		codeListDeletions = new ArrayList<String>();
    	}
    	if (codeListAdditions != null && codeListAdditions.get(id) != null) {
    		codeListAdditions.remove(id);
    	}
    	else if (!codeListDeletions.contains(id)) {
    		codeListDeletions.add(id);
    	}
    }
    
    public Map<String,String> getCodeListAdditions() {
    	if (codeListAdditions == null) {
    		codeListAdditions = new HashMap<String,String>();
    	}
    	return codeListAdditions;
    }

    public void setCodeListAdditions(Map<String,String> inList) {
    	codeListAdditions = inList;
    }
    
    public List<String> getCodeListDeletions() {
    	if (codeListDeletions == null) {
    		codeListDeletions = new ArrayList<String>();
    	}
   		return codeListDeletions;
    }

    public void setCodeListDeletions(List<String> inList) {
    	codeListDeletions = inList;
    }

    public boolean isDrawn() {
        return isDrawn;
    }

    public void setDrawn(boolean isDrawn) {
        this.isDrawn = isDrawn;
    }

    public String getHl7DataType() {
    	return hl7DataType;
    }

    public void setHl7DataType(String hl7DataType) {
    	this.hl7DataType = hl7DataType;
    }

    public boolean ignoreGlobalSub() {
        return this.ignoreGlobalSub;
    }

    public void setIgnoreGlobalSub(boolean ignoreGlobalSub) {
        this.ignoreGlobalSub = ignoreGlobalSub;
    }

    public int getFieldNumber() {
        return fldNum;
    }

    public void setFieldNumber(int fieldNumber) {
        this.fldNum = fieldNumber;
    }

    @Override
    public String getMapRepetitionIndex() {
        return mapRepetitionIndex;
    }

    @Override
    public void setMapRepetitionIndex(String mapRepetitionIndex) {
        this.mapRepetitionIndex = mapRepetitionIndex;
    }

    public boolean isSuppressEmptyRepetitionSeparators() {
        return suppressEmptyRepetitionSeparators;
    }

    public void setSuppressEmptyRepetitionSeparators(boolean suppressEmptyRepetitionSeparators) {
        this.suppressEmptyRepetitionSeparators = suppressEmptyRepetitionSeparators;
    }

    public String getFieldOutlineLevel() {
        return fieldOutlineLevel;
    }

    public void setFieldOutlineLevel(String fieldOutlineLevel) {
        this.fieldOutlineLevel = fieldOutlineLevel;
    }

    public String getParsedData() {
        return parsedData;
    }

    public void setParsedData(String parsedData) {
        this.parsedData = parsedData;
    }

    public int getErrRep() {
        return errRep;
    }

    public void setErrRep(int errRep) {
        this.errRep = errRep;
    }

    public int getErrComp() {
        return errComp;
    }

    public void setErrComp(int errComp) {
        this.errComp = errComp;
    }

    public Collection getCodeListRangeCache() {
        return codeListRangeCache;
    }

    public void setCodeListRangeCache(Collection codeListRanges) {
        this.codeListRangeCache = codeListRanges;
    }

    /**
     * The <code>SimpleDateFormat</code> class is not thread safe, so the cached
     * instance is created and returned within a synchronized method.
     *
     * @return The DateFormat specific to the Field.
     */
    public synchronized SimpleDateFormat getDateFormatter() {
        if (this.dateFormatter == null) {
            try{
                this.dateFormatter = new SimpleDateFormat(pattern);
            }
            catch (NullPointerException e){
                this.dateFormatter = new SimpleDateFormat();
            }
            catch (IllegalArgumentException e){
                this.dateFormatter = new SimpleDateFormat();
            }
        }
        return dateFormatter;
    }

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

    /**
     * Lists the record types of the parent record's ancestors, outermost first, joined by
     * character code 30 and prefixed with "NONE". Example: parent P under B under A gives NONE,
     * 30, A, 30, B, and P's own type is left out.
     */
    public String getParentStringSimple() {
        StringBuilder retString = new StringBuilder();
        Record r;
        List<String> parents = new ArrayList<String>();
        Record lastRec = getParentRecord();
        if (lastRec != null) {
            while ( (r = lastRec.getParentRecord()) != null ) {
                parents.add(r.getRecordType());
                lastRec = r;
            }
            for (int x=parents.size() - 1; x>=0; x--) {
                retString.append(parents.get(x));
                if (x != 0) retString.append((char)30);
            }
        }
        else {
            retString.append(getParent());
        }

        if (retString.toString().equals("null")) {
            return "NONE";
        }

        // An empty ancestor chain does not start with NONE, so it gives "NONE" followed by
        // character code 30.
        if (!retString.toString().startsWith("NONE")) {
            retString = (new StringBuilder("NONE")).append((char)30).append(retString);
        }

        return retString.toString();
    }

    public IEDIFieldParent getEDIFieldParent() {
        // Prefers the parent record and falls back to the inherited parent loop.
        IEDIFieldParent parent = getParentRecord();
        if (parent == null) {
            parent = getParentLoop();
        }
        return parent;
    }

    public boolean isConditionField() {
        return isConditionField;
    }

    public void setConditionField(boolean conditionField) {
        isConditionField = conditionField;
    }

    public boolean isInboundMappingForFieldFound() {
        return inboundMappingForFieldFound;
    }

    public void setInboundMappingForFieldFound(boolean inboundMappingForFieldFound) {
        this.inboundMappingForFieldFound = inboundMappingForFieldFound;
    }

    /**
     * True only for these fifteen record types.
     */
    public boolean isSystemItem() {
        if (recordType == null) return false;
        return (this.recordType.equals("SYSTEM_DATA") ||
                this.recordType.equals("SESSION_DATA") ||
                this.recordType.equals("ACCOUNT_KEYS") ||
                this.recordType.equals("TRADING_PARTNER_KEYS") ||
                this.recordType.equals("LOOP_COUNT") ||
                this.recordType.equals("GLOBAL_SEGMENT_COUNT") ||
                this.recordType.equals("SEGMENT_COUNT") ||
                this.recordType.equals("STATUS_MESSAGES") ||
                this.recordType.equals("PROCESSING_ERRORS") ||
                this.recordType.equals("TRANSLATION_ERRORS") ||
                this.recordType.equals("VALIDATION_ERRORS") ||
                this.recordType.equals("SEG_VAL_ERR") ||
                this.recordType.equals("ELEM_VAL_ERR") ||
                this.recordType.equals("TRN_SET_VAL_ERR") ||
                this.recordType.equals("FNCT_GRP_VAL_ERR"));
    }

    /**
     * True only for these five record types.
     */
    public boolean isOutboundItem() {
        if (recordType == null) return false;
        return (this.recordType.equals("CUSTOM_DB_FIELD") ||
                this.recordType.equals("PLUGIN") ||
                this.recordType.equals("SEQUENCE") ||
                this.recordType.equals("VARIABLE") ||
                this.recordType.equals("VARIABLE_COLLECTION"));
    }

    public boolean isInboundItem() {
        // getFieldType first turns a null type into ALPHA, so an untyped field counts as inbound
        // unless it is a system or outbound item.
        return !((getFieldType() == null) || this.fieldType.equals("CONSTANT") || this.isSystemItem() || this.isOutboundItem());
    }

    /**
     * True when either the given name or this field's own map name is one of the three INTERNAL
     * names.
     */
    public boolean isInboundDynamicField(String mapName) {
        boolean flag = false;
        flag = isInboundDynamicFieldByMapName(mapName);
        flag = flag || isInboundDynamicFieldByMapName(getMapName());

        return flag;
    }

    private boolean isInboundDynamicFieldByMapName(String mapName) {
        if (mapName!=null && (mapName.equals("INTERNAL_ALL") ||
                              mapName.equals("INTERNAL_CURRENT_RECTYPE_COUNT") ||
                              mapName.equals("INTERNAL_TOTAL_RECTYPE_COUNT"))) {
            return true;
        }
        return false;
    }

    public String getDateMinimum() { return dateMinimum; }

    public void setDateMinimum(String dateMinimum) {
        this.dateMinimum = dateMinimum;
    }

    public String getDateMaximum() { return dateMaximum; }

    public void setDateMaximum(String dateMaximum) { this.dateMaximum = dateMaximum;  }

    public Date getDateValue() {
        return dateValue;
    }

    public void setDateValue(Date dateValue) {
        this.dateValue = dateValue;
    }

    /**
     * Clears only the mapping link: parent, map name, record type, repetition index and
     * variable-collection action and index. Formatting and validation settings are kept.
     */
    public void removeMapping() {
        setParent(null);
        setHasMapping(false);
        setMapName(null);
        setRecordType(null);
        setInboundMappingForFieldFound(false);
        setMapRepetitionIndex(null);
        setVariableCollectionAction(null);
        setVariableCollectionIndex(null);
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isEscapeXmlData() {
        return escapeXmlData;
    }

    public void setEscapeXmlData(boolean escapeXmlData) {
        this.escapeXmlData = escapeXmlData;
    }

    public boolean isVariable() {
        return isVariable;
    }

    public void setIsVariable(boolean isVariable) {
        this.isVariable = isVariable;
    }
}
