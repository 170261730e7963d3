/*
 * Keeps a named mapping variable whose configuration is read from a string-keyed field map and a
 * Field, and whose value is rebuilt each time process() is fed a piece of data. process() seeds
 * the value from the reset or start value on its first call, then dispatches on the action:
 * concatenation, counting, arithmetic, date arithmetic and differences, plain sets, text encodings
 * and numeric conversion functions. The value lives in three slots, stringVar for text, dblVar for
 * numbers and calVar for dates, with stringValue and canConvert recording which one is current;
 * convertToNumber moves text into the numeric or date slot, and getValue or doConvertToFieldType
 * picks which slot to report. Problems go to the StatusContainer handed to process(), the only
 * place that field is assigned, so truncation and error reports rely on process() having run
 * first.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.util.BitUtil;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Weeks;
import org.joda.time.Years;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Instances come from the createVariable factories, the constructors or clone(); a
 * VARIABLE_COLLECTION type yields a VariableCollection instead.
 */
public class Variable extends TemplateItem implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;
	protected String name;
	/**
	 * Raw configuration map keyed by strings such as ACTION, NAME, INCREMENT and RESET_VALUE;
	 * setName, setDescription and the set-index setters write through to it, and the display
	 * methods read it directly.
	 */
	protected HashMap fieldMap;
	/**
	 * Built from the same map; supplies field type, pattern, time zone, default value, bit
	 * position and the keep-original-on-error flag used throughout processing.
	 */
	protected Field field;
	protected String recordName;
	protected String action;
	protected boolean isGlobal;
	/**
	 * Chooses the workflow wording for truncation messages in set and concatenate instead of the
	 * record-based wording.
	 */
	protected boolean isWFVar;
	/**
	 * Amount COUNT adds on every call; setFieldMap defaults it to "0", so a COUNT with no
	 * INCREMENT key leaves the count where it started.
	 */
	protected String incrementVal;
	/**
	 * When non-empty, seeds stringVar on a first call in preference to startValue, and makes COUNT
	 * restart from it on every call.
	 */
	protected String resetValue = null;
	protected String startValue = null;
	/**
	 * Numeric slot; starts at zero, is zeroed again by set(), and holds the results of the
	 * arithmetic, count, length and numeric conversion actions.
	 */
	protected BigDecimal dblVar = new BigDecimal(0);
	/**
	 * Text slot; convertToNumber empties it once its content has moved into dblVar, and getValue
	 * returns it whenever it is non-empty and no date takes precedence.
	 */
	protected StringBuffer stringVar = new StringBuffer();
	/**
	 * Latest intermediate text shown by toUIString after " = "; process starts it at the raw input
	 * and the branches overwrite it with their results.
	 */
	protected String intermStringVar = "";
	/**
	 * Count of process calls that ended without an exception since the last set(); zero marks a
	 * first call, which reseeds the value and makes subtract, multiply and divide replace dblVar
	 * instead of combining with it.
	 */
	protected double processCount = 0;
	protected boolean isAttribute = false;
	/**
	 * Assigned only in process; set, concatenate and reportTranslationError write to it.
	 */
	protected StatusContainer statusContainer;
	/**
	 * One-shot guard for convertToNumber: once a conversion attempt runs it turns false, and only
	 * set() or a COUNT reset turns it back on, so later calls keep the converted number or date.
	 */
	protected boolean canConvert = true;
	/**
	 * True while the text slot is the value; numeric actions turn it false, and getValue then
	 * falls through to dblVar when the text is empty instead of returning an empty string.
	 */
	private boolean stringValue = true;
	private String getReturnValueType = "DATE";  // getValue() returns DATE rather than STRINGVAR for date string
	/**
	 * Date pattern used by syncStringVarWithCalVar and doConvertToFieldTypeDate; process refreshes
	 * it from this variable's own field.
	 */
	private String lastPattern = null;
	protected String type = "STRING";


	/**
	 * Date slot; when non-null it normally wins in getValue, and the date arithmetic and DATE_DIFF
	 * actions work on it.
	 */
	protected Calendar calVar;
	/**
	 * Zone taken from a BGDate in setCalVar and set on the BGDate that getValue returns.
	 */
	protected String timeZone = "";
	protected String description = "";


	private String calledWorkFlow;
	private String calledWorkFlowGroup;
	private String calledWfAccountName;
	/**
	 * Zone used for formatting dates; starts as the JVM default zone id and is refreshed from this
	 * variable's field the same way as lastPattern.
	 */
	private String lastTimeZone = TimeZone.getDefault().getID();
	/**
	 * Last of INTEGER, FLOAT or DATE seen on this variable's field; getValue checks it for INTEGER
	 * when deciding whether to print a number without decimals.
	 */
	private String valueType = null;
	/**
	 * The four arithmetic actions, checked by getValue when choosing integer formatting.
	 */
	private static List<String> actions = new ArrayList<String>(Arrays.asList("ADD", "SUBTRACT", "MULTIPLY", "DIVIDE"));

	/**
	 * Create the appropriate type of <code>Variable</code> based on the type.
	 * 
	 * @param var is the <code>Variable</code> to be created
	 * @return the new Variable object
	 */
	public static Variable createVariable(Variable var) {
		// The copy shares the source's Field and field map by reference, since the copy
		// constructor assigns them without cloning; runtime values are not carried over.
		String type = (String)var.getFieldMap().get("TYPE");
		if("VARIABLE_COLLECTION".equals(type)) {
			return new VariableCollection(var);
		}
		return new Variable(var);
	}
	
	/**
	 * Create the appropriate type of <code>Variable</code> based on the type.
	 * 
	 * @param fieldMap is the <code>HashMap</code> used to create this variable
	 * @param variableType is a <code>String</code> with the type
	 * @return the new Variable object
	 */	
	public static Variable createVariable(HashMap fieldMap, String variableType) {
		// CONSTANT field types lose their PARENT and MAP_REPETITION_INDEX keys from the caller's
		// own map before the Field is built from it.
		if("CONSTANT".equals(fieldMap.get("FIELDTYPE"))) {
			fieldMap.remove("PARENT");
			fieldMap.remove("MAP_REPETITION_INDEX");
		}
		if("VARIABLE_COLLECTION".equals(variableType)) {
			return new VariableCollection(fieldMap);
		}
		return new Variable(fieldMap);
	}
	
	/**
	 *
	 * Create an empty <code>Variable</code>.
	 */
	public Variable() {
		// With an empty map, action, name, description and start value all start null and the
		// increment defaults to "0".
		this(new HashMap());
	}
	
	/**
	 * Create an <code>Variable</code> based off the <code>HashMap</code>.
	 * @param fieldMap is the <code>HashMap</code> off which to model this item
	 */
	protected Variable(HashMap fieldMap) {
		// setFieldMap runs first and reads description, action, increment, reset value, the XML
		// flags and ISGLOBAL; the lines below add the Field, NAME and START_VALUE, which
		// setFieldMap does not read, and repeat a few of its reads.
		setFieldMap(fieldMap);
		this.field = new Field(fieldMap);
		// Collection action and index are copied from the map onto the Field here; updateFieldMap
		// writes them back the other way.
		field.setVariableCollectionAction((String)fieldMap.get("VARIABLE_COLLECTION_ACTION"));
		field.setVariableCollectionIndex((String)fieldMap.get("VARIABLE_COLLECTION_INDEX"));
		action = (String) fieldMap.get("ACTION");
		name = (String) fieldMap.get("NAME");
		description = (String) fieldMap.get("DESCRIPTION");
		startValue = (String) fieldMap.get("START_VALUE");
		String xmlAttribute = (String) fieldMap.get("MAPPED_FROM_XML_ATTRIBUTE");
		// The attribute flag is only ever switched on from the map, never cleared by it.
		if("TRUE".equals(xmlAttribute)) {
			isAttribute = true;
		}
		// When XML_ATTRIBUTE is present its value becomes the type; otherwise type keeps its
		// default "STRING".
		String vType = (String) fieldMap.get("XML_ATTRIBUTE");
		if (vType != null) {
			setType(vType);
		}
		isGlobal = "TRUE".equals(fieldMap.get("ISGLOBAL"));
	}
	
	/**
	 * Create a <code>Variable</code> based off another <code>Variable<code>.
	 * @param var is the Variable to copy
	 */
	protected Variable(Variable var) {
		// Field and field map are shared with the source, not copied; stringVar, dblVar, calVar
		// and processCount start fresh, so the copy holds configuration only.
		setField(var.getField());
		this.fieldMap = var.getFieldMap();
		this.name = var.getName();
		this.description = var.getDescription();
		this.startValue = var.getStartValue();
		this.isAttribute = var.isAttribute();
		this.action = var.getAction();
		this.incrementVal = var.getIncrementVal();
		this.resetValue = var.getResetValue();
		this.type = var.getType();
		this.isGlobal = var.isGlobal;
		// structureIndex is an inherited field, copied along with the configuration.
		this.structureIndex = var.structureIndex;
	}
	
	@Override
	public Object clone() {
		// HashMap.clone is shallow, so the new map holds the same key and value objects; the Field
		// built from it is then replaced by a clone of this variable's Field, and runtime values
		// are not carried over.
		Variable newVar = new Variable((HashMap)getFieldMap().clone());
		newVar.setField((Field)getField().clone());
		return newVar;
	}
	
	/**
	 * 
	 * @param fieldMap is the HashMap to use to update this object
	 */
	public void setFieldMap(HashMap fieldMap) {
		
		
		// Only the map reference and the values read below change; the Field, name and start value
		// keep what they had.
		this.fieldMap = fieldMap;
		
		this.description = (String) fieldMap.get("DESCRIPTION");
		action = (String) fieldMap.get("ACTION");
		incrementVal = (String) fieldMap.get("INCREMENT");
		// A missing INCREMENT becomes "0" so COUNT's addToValue always has a number to parse.
		if (incrementVal == null) {
			incrementVal = "0";
		}
		String xmlAttribute = (String) fieldMap.get("MAPPED_FROM_XML_ATTRIBUTE");
		if("TRUE".equals(xmlAttribute)) {
			isAttribute = true;
		}
		String vType = (String) fieldMap.get("XML_ATTRIBUTE");
		if (vType != null) {
			setType(vType);
		}
		// RESET_VALUE is assigned even when absent, so a map without it clears any earlier reset
		// value.
		resetValue = (String) fieldMap.get("RESET_VALUE");
		isGlobal = "TRUE".equals(fieldMap.get("ISGLOBAL"));
	}
	
	/**
	 * Any value other than "DATE" lets non-empty text win over the date slot in getValue and
	 * doConvertToFieldType.
	 */
	public void setReturnValueType(String txt) {
		getReturnValueType = txt;
	}


	/**
	 * Copies configuration from another variable while keeping this one's name, description, start
	 * value and accumulated value; the Field and field map become shared with the source.
	 */
	public void update(Variable var, OutboundLoopProcessor obs, Relation outerRelation) {
		setField(var.getField());
		this.fieldMap = var.getFieldMap();
	
		action = var.getAction();
		incrementVal = var.getIncrementVal();
		resetValue = var.getResetValue();
		type = var.getType();
		isAttribute = var.isAttribute();
		structureIndex = var.structureIndex;
		isGlobal = var.isGlobal();
	}
	
	public void setIndexFromField(OutboundLoopProcessor obs, Relation outerRelation) {}
	
	/**
	 * Applies one piece of input: dataString is the text form, dataObject the typed value when
	 * there is one, and tempField the source field whose unit, pattern, time zone, precision and
	 * type steer the action. Only calls that finish without an exception raise processCount.
	 */
	public void process(String dataString, Object dataObject, StatusContainer sc, Field tempField) throws BridgeGateException {
		statusContainer = sc;
		// A non-null unit sends ADD and SUBTRACT to date arithmetic and makes convertToNumber try
		// date parsing instead of number parsing.
		String unit = tempField.getUnit();
		String pattern = tempField.getPattern();;
		// A pattern on the incoming field triggers the update, and the value stored is this
		// variable's own field pattern; without one, lastPattern keeps its earlier value.
		if (pattern != null && !pattern.isEmpty()) {
			lastPattern = field.getPattern();
		}
		String timezone = tempField.getTimeZone();
		if (timezone != null && !timezone.isEmpty()) {
			lastTimeZone = field.getTimeZone();
		}
		
		// Other field types leave valueType as it was, so a variable once marked INTEGER stays so.
		if (field != null && ("INTEGER".equals(field.getFieldType()) || "FLOAT".equals(field.getFieldType())  || "DATE".equals(field.getFieldType()))) {
			valueType = field.getFieldType();
		}

		BigDecimal param = null;
		intermStringVar = dataString;
		try {
			// First call since construction or set(): the text restarts from the reset value when
			// it is non-empty, else from the start value; reset "5" with start "1" gives "5", and
			// with neither the text is empty.
			if (processCount == 0) {
				stringVar = new StringBuffer();
				if (resetValue != null && resetValue.length() > 0) {
					stringVar.append(resetValue);
				} else if (startValue != null) {
					stringVar.append(startValue);
				}
			}
	
			// Date input going into an ALPHA field with a pattern is formatted in lastTimeZone
			// first, so the appended text is the formatted date rather than the raw string.
			if (action.equals("CONCATENATE")) {
				if(dataObject instanceof Date && "ALPHA".equals(field.getFieldType()) && pattern != null) {
					dataString = getStringVarFromDate((Date)dataObject, pattern, lastTimeZone, dataString);
					intermStringVar = dataString;
				}
				concatenate(dataString);
			} else if (action.equals("CONVERT_TO_FIELD_TYPE")) {
				// Only the conversion happens here; the value in the field's type is produced
				// later by getValue through doConvertToFieldType, and a date result has its text
				// rebuilt from lastPattern.
				convertToNumber(unit, pattern);
				if (calVar != null) {
					syncStringVarWithCalVar();
				}
			} else if (action.equals("COUNT")) {
				// With a reset value the count restarts on every call: reset "10" and increment
				// "1" give 11 each time, because the text is reloaded, converted to 10 and
				// incremented. Without one, start "0" and increment "1" give 1, 2, 3 over three
				// calls, as canConvert stops later conversions.
				if(resetValue != null && resetValue.length() > 0) {
					stringVar.setLength(0);
					stringVar.append(resetValue);
					processCount = 0;
					dblVar = new BigDecimal(0);
					canConvert = true;
				}
				convertToNumber(unit, pattern);
				addToValue(incrementVal, unit);
				
			} else if (action.equals("ADD")) {
				// On a first call the start value is converted and the input added to it, so start
				// "100" and input "30" give 130; with a unit the input is instead a whole number
				// of that calendar unit added to calVar.
				convertToNumber(unit, pattern);
				addToValue(dataString, unit);
				if (calVar != null) {
					syncStringVarWithCalVar();
				}
			} else if (action.equals("DATE_DIFF")) {
					// No conversion runs here; calVar must already hold the starting date, for
					// example from an earlier SET with a date, and the input is parsed with
					// pattern as the end date.
					diffBetweenDates(dataString, unit, pattern);				
			} else if (action.equals("SUBTRACT")) {
				// Unlike ADD, a first call replaces the converted start value: start "100" with
				// input "30" gives 30, and a second input "5" then gives 25; with a unit, the
				// input is taken off calVar in that calendar unit.
				convertToNumber(unit, pattern);
				subtractFromValue(dataString, unit);
				if (calVar != null) {
					syncStringVarWithCalVar();
				}					
			} else if (action.equals("MULTIPLY")) {
				// As with SUBTRACT, a first call stores the input and later calls multiply by it.
				convertToNumber(unit, pattern);
				multiplyByValue(dataString);
			} else if (action.equals("DIVIDE")) {
				// A first call stores the input and later calls divide by it at 40 decimal places:
				// 10 then 4 gives 2.5 followed by 39 zeros, which getValue prints in full since
				// the text is longer than seven characters. A zero divisor throws into the catch
				// below.
				convertToNumber(unit, pattern);
				divideIntoValue(dataString);
			} else if (action.equals("RESET")) {
				set(dataString);
			} else if (action.equals("SET")) {
				// A BIT_FLAG field with a bit position changes one bit of the current text using
				// the field's own value; the input string is not used.
				if(field.getBitPosition() != null && "BIT_FLAG".equals(field.getFieldType())) {
					setBit();	
				}  else if(dataObject instanceof Date && "ALPHA".equals(field.getFieldType()) && pattern != null) {
					calVar = null;
					dataString = getStringVarFromDate((Date)dataObject, pattern, lastTimeZone, dataString);
					intermStringVar = dataString;
					set(dataString);
				} else if(dataObject instanceof Date) {
					setCalVar((Date)dataObject);
					set(dataString);
				} else {
					set(dataString);
					// Non-empty input for a DATE field: without a pattern it stays text; with one,
					// convertToNumber parses it, receiving the input through its unit argument,
					// which is where its MILLISECONDS_SINCE_EPOCH case reads the number.
					if (dataString != null && !dataString.isEmpty() && "DATE".equals(field.getFieldType())) {
						calVar = null;
						if (pattern == null) {
							set(dataString);
						} else {
							convertToNumber(dataString, pattern);
						}
					} else if(!field.isKeepOrigDataOnError() && 
							DataFormatter.hasData(field.getDefaultValue())) {
						if ("DATE".equals(field.getFieldType())) {
							createDate(field.getDefaultValue(), pattern);
						} else {
							calVar = null;
							set(field.getDefaultValue());
						}
					} else if((dataString != null && !dataString.isEmpty()) || !"DATE".equals(field.getFieldType())) {
						if ("MILLISECONDS_SINCE_EPOCH".equals(pattern)) {
							calVar = null;
							convertToNumber(dataString, pattern);
						}
					} else {
						// Empty input for a DATE field with no default applied leaves no date
						// behind.
						calVar = null;
					}
				}
			} else if (DataFormatter.getConversionFunctionList(true).contains(action))  {
				
				if (action.equals("CHAR") || action.equals("STRING_LENGTH")
						|| action.equals("BASE64_TO_STRING") || action.equals("STRING_TO_BASE64")
						|| action.equals("BASE64URL_TO_STRING")
						|| action.equals("STRING_TO_BASE64URL") || action.equals("ENCODE_HEX_TO_ASCII") 
						|| action.equals("ASCII_TO_ENCODE_HEX") || action.equals("URLDECODE") 
						|| action.equals("URLENCODE") || action.equals("HEX_TO_DECIMAL")
						|| action.equals("HEXADECIMAL") || action.equals("OCTAL")
						|| action.equals("SUBSTRING_COUNT") || action.equals("ESCAPE_XML_DATA")
						|| action.equals("XML_TO_JSON") || action.startsWith("HASH_") || action.equals("RAND")
						|| action.equals("PRETTY_PRINT_XML") || action.equals("DE_IDENTIFY") || action.equals("IS_VALID_XML")) {

					
					
					// Only when the text is empty and text mode is on does the input become the
					// operand; otherwise the functions transform the value already held, and only
					// SUBSTRING_COUNT reads the input as well.
					if (stringValue && stringVar.isEmpty() && !dataString.isEmpty()) {
						stringVar = new StringBuffer(dataString);
					}
					
					// CHAR, HEXADECIMAL and OCTAL parse the current text as a number first, so
					// non-numeric text throws and lands in the catch.
					if (action.equals("CHAR")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().charValue(DataFormatUtil.newBigD(tempString)));
					} else if (action.equals("STRING_LENGTH")) {
						// STRING_LENGTH switches the variable to numeric mode: the length goes to
						// dblVar and the text and date are cleared.
						stringValue = false;
						calVar = null;
						dblVar = new DataFormatter().stringLengthValue(stringVar.toString());
						intermStringVar = dblVar.toString();
						stringVar.setLength(0);
					} else if (action.equals("HEXADECIMAL")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().hexValue(DataFormatUtil.newBigD(tempString)));
					} else if (action.equals("HEX_TO_DECIMAL")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().getDecimalFromHex(tempString));
					} else if (action.equals("OCTAL")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().octValue(DataFormatUtil.newBigD(tempString)));
					} else if (action.equals("BASE64_TO_STRING")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().base64ToString(tempString));					
					} else if (action.equals("STRING_TO_BASE64")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().stringTobase64(tempString));	
					} else if (action.equals("BASE64URL_TO_STRING")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().base64URLToString(tempString));					
					} else if (action.equals("STRING_TO_BASE64URL")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().stringTobase64URL(tempString));	
					} else if (action.equals("XML_TO_JSON")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().xmlToJSON(tempString));
					} else if (action.equals("URLDECODE")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().urlDecode(tempString));					
					} else if (action.equals("URLENCODE")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().urlEncode(tempString));				
					} else if (action.equals("ESCAPE_XML_DATA")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(XMLParserUtil.instance.escapeText(tempString));				
					} else if (action.equals("SUBSTRING_COUNT")) {
						// SUBSTRING_COUNT passes the raw input first and the held text second,
						// stores the count in dblVar and clears the text, as STRING_LENGTH does.
						stringValue = false;
						calVar = null;
						dblVar = new DataFormatter().substringCount(dataString, stringVar.toString());
						stringVar = new StringBuffer();
						stringVar.setLength(0);
						intermStringVar = dblVar.toString();
					} else if (action.equals("ENCODE_HEX_TO_ASCII")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().encodeHexToAsc(tempString));					
					} else if (action.equals("ASCII_TO_ENCODE_HEX")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().ascToEncodeHex(tempString));					
					} else if (action.equals("HASH_SHA_1")) {
						// The hash actions differ only in the algorithm name passed to
						// DataFormatter.hash.
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().hash(tempString, "SHA-1"));
					} else if (action.equals("HASH_SHA_224")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().hash(tempString, "SHA-224"));
					} else if (action.equals("HASH_SHA_384")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().hash(tempString, "SHA-384"));
					} else if (action.equals("HASH_SHA_256")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().hash(tempString, "SHA-256"));
					} else if (action.equals("HASH_SHA_512")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().hash(tempString, "SHA-512"));
					} else if (action.equals("HASH_MD5")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatter().hash(tempString, "MD5"));
					} else if (action.equals("RAND")) {  // random number
						// The current text must be an int, used as the limit for randByValue;
						// anything else throws into the catch below.
						stringValue = true;
						int randLimit = Integer.parseInt(stringVar.toString());
						stringVar.setLength(0);
						stringVar.append(""+new DataFormatter().randByValue(new BigDecimal(randLimit)));
					} else if (action.equals("IS_VALID_XML")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatUtil().isValidXML(tempString));					
					} else if (action.equals("PRETTY_PRINT_XML")) {
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatUtil().prettyPrintXML(tempString, 4, true));					
					} else if (action.equals("DE_IDENTIFY")) {
						// DE_IDENTIFY also passes the field type, with the last two arguments
						// null.
						stringValue = true;
						String tempString = stringVar.toString();
						stringVar.setLength(0);
						stringVar.append(new DataFormatUtil().deIdentify(tempString, field.getFieldType(), null, null));					
					} 
					
					// Text results update the intermediate string only when non-empty; the numeric
					// ones above set it themselves.
					if (stringVar.length() > 0) {
						intermStringVar = stringVar.toString();
					}
					
				} else {
					// numeric conversion functions
					convertToNumber(unit, pattern);
					// Numeric conversion functions run only from the second call on: a first call
					// just converts the seeded start or reset value into dblVar, and its input is
					// not applied.
					if (processCount > 0) {
						// Scale stays 2 when the input is blank, and param then stays null.
						int scale = 2;
						if (dataString != null && dataString.trim().length() > 0) {
							param = DataFormatter.newBigD(dataString);
							// A constant keeps its own written scale, so "1.250" gives 3; any
							// other source field supplies its precision.
							if (!"CONSTANT".equals(tempField.getFieldType())) {
								scale = tempField.getPrecision();
							} else {
								scale = param.scale();
							}
						}
						
						dblVar = new DataFormatter().conversionFunction(action, dblVar, scale, param);
						intermStringVar = dblVar.toString();
						stringValue = false;
					}
				}
			}
			// set() zeroes processCount, so after SET or RESET this leaves it at 1 and the next
			// call does not reseed from the start or reset value.
			processCount++;
		} catch(Exception e) {
			// Failures include number parsing, date parsing, int parsing for RAND and division by
			// zero. Without keep-original the value is cleared and the field default applied if it
			// has one, and the early return also skips counting the call.
			if (field != null && !field.isKeepOrigDataOnError()) {
				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_NOT_A_NUMBER_RESULT2"));
				// param is non-null only once a numeric conversion function has parsed its input,
				// so the message can name that input.
				if (param != null) {
					// failed on a operation
					dt = new DynamicText(LocalizedText.getLocalizedString("ERR_NOT_A_NUMBER_RESULT3"));
					dt.setNextPlaceHolder(dataString);
				}
				// The message shows the value as it stood at the failure; the trailing placeholder
				// is filled with an empty string.
				dt.setNextPlaceHolder(String.valueOf(getValue()));
				dt.setNextPlaceHolder("");
				reportTranslationError(dt.getText());
				stringValue = true;
				stringVar = new StringBuffer();
				if(DataFormatter.hasData(field.getDefaultValue())) {
					if ("DATE".equals(field.getFieldType())) {
						createDate(field.getDefaultValue(), pattern);
					} else {
						calVar = null;
						set(field.getDefaultValue());
					}
				}				
				return;
			}
			// With keep-original the value is left as it was and only a message is added;
			// processCount is still not raised.
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_NOT_A_NUMBER_RESULT"));
			dt.setNextPlaceHolder(String.valueOf(getValue()));
			reportTranslationError(dt.getText());
		}
	}
	
	/**
	 * Rewrites the text through BitUtil with the field's bit position and value; processCount,
	 * dblVar and calVar are untouched.
	 */
	public void setBit() {
		String tempString = stringVar.toString();			
		tempString = BitUtil.setBitPositionValue(tempString, field.getBitPosition(), field.getValue());
		stringVar.setLength(0);
		stringVar.append(tempString);				
	}
	
	/**
	 * Moves the seeded text into the numeric or date slot, at most once until canConvert is reset.
	 * No unit and a zero dblVar means a number; a unit or pattern with no date yet means a date
	 * parse; an existing date with a unit or pattern is reparsed from the text.
	 */
	public void convertToNumber(String unit, String pattern) {

		if (canConvert) {
			// Text "12.5" becomes 12.5 and the text is emptied, while empty text gives zero;
			// non-numeric text throws to process's catch.
			if (unit == null && (dblVar == null || dblVar.doubleValue() == 0)) {
				canConvert = false;
				if (stringVar.length() > 0) {
					dblVar = DataFormatUtil.newBigD(stringVar.toString());
					stringVar.setLength(0);
				} else {
					dblVar = new BigDecimal(0);
				}
			} else if ( ( pattern == null && unit == null) || calVar == null) {
				if ((pattern != null || unit != null) && calVar == null) {
					canConvert = false;
					if (stringVar.length() > 0 && pattern != null) {
						Date date = null;
						// Callers pass the input in the unit slot for this pattern, so unit holds
						// the epoch milliseconds; a non-numeric value throws.
						if("MILLISECONDS_SINCE_EPOCH".equals(pattern)) {
							date = new Date(Long.parseLong(unit));
						} else {
							// Strict parsing rejects out-of-range parts such as a 13th month, and
							// the ParsePosition form returns null on failure instead of throwing;
							// characters after a valid date are not checked.
							SimpleDateFormat formatter = new SimpleDateFormat();
							ParsePosition parsePos = new ParsePosition(0);
							formatter.applyPattern(pattern);
							parsePos.setIndex(0);
							formatter.setLenient(false);
							date = formatter.parse(stringVar.toString(), parsePos);
						}
						// The report shows the epoch string or the text; a DATE field then tries
						// its default with the same pattern, another type stores the default as
						// text.
						if(date == null) {
							reportTranslationError(("MILLISECONDS_SINCE_EPOCH".equals(pattern) ? unit : stringVar.toString()),
									pattern, LocalizedText.encodeKey("ERR_CONV_DATE_OUT_REC_"));
							if(!field.isKeepOrigDataOnError() && 
									DataFormatter.hasData(field.getDefaultValue())) {
								if ("DATE".equals(field.getFieldType())) {
									createDate(field.getDefaultValue(), pattern);
								} else {
									calVar = null;
									set(field.getDefaultValue());
								}
							}
						} else {
							setCalVar(date);
						}
					}
				}
			} else {
				// A date already exists, so a unit or pattern reparses the text and replaces
				// calVar; with no text or no pattern calVar is kept.
				canConvert = false;
				if (stringVar.length() > 0 && pattern != null) {
					Date date = null;
					if("MILLISECONDS_SINCE_EPOCH".equals(pattern)) {
						date = new Date(Long.parseLong(unit));
					} else {
						// This branch parses through DateUtil rather than SimpleDateFormat.
						Option<Date> dateFormat = DateUtil.parse(stringVar.toString(), pattern);
						date = dateFormat.get();
					}
					if(date == null) {
						
						reportTranslationError(("MILLISECONDS_SINCE_EPOCH".equals(pattern) ? unit :stringVar.toString()),
								pattern, LocalizedText.encodeKey("ERR_CONV_DATE_OUT_REC_"));
						if(!field.isKeepOrigDataOnError() &&
								DataFormatter.hasData(field.getDefaultValue())) {
							if ("DATE".equals(field.getFieldType())) {
								createDate(field.getDefaultValue(), pattern);
							} else {
								calVar = null;
								set(field.getDefaultValue());
							}
						}
					} else {
						setCalVar(date);
					}
				}
			}
		}
	}

	/**
	 * Replaces the whole value with text: processCount, canConvert and dblVar return to their
	 * starting state, while calVar is left as is, which is why callers clear it first when they
	 * want text only.
	 */
	public void set(String dataString) {
		processCount = 0;
		canConvert = true;
		stringVar = new StringBuffer();
		if (dataString != null) {
			// A size limit applies when the controller's setting is above -999; a limit of 5 keeps
			// "abcde" of "abcdefgh" and adds one truncation message, which containsStatusMessage
			// stops from repeating.
			if (BridgeGateController.getInstance().getVarInMemMaxSize() > -999L
					&& dataString.length() > BridgeGateController.getInstance().getVarInMemMaxSize()) {
				int maxSize = -999;
				try {
					// A limit beyond int range fails toIntExact, maxSize stays -999 and the input
					// is kept whole.
					maxSize = Math.toIntExact(BridgeGateController.getInstance().getVarInMemMaxSize());
				} catch (ArithmeticException ae) {
					Log.debug(this.getClass(),() -> ae);
				}
				if (maxSize > -999 && dataString.length() > maxSize) {
					stringVar.append(dataString.substring(0, maxSize));
					// statusContainer must already be set by process for the message to be added.
					if (field.reportTruncationError()) {
						String msg = "";
						if (isWFVar) {
							msg = LocalizedText.encodeKey("ERR_WF_VAR_DATA_TRUNCATED_") + " " 
									+ LocalizedText.encodeKey("NOTE_VAR_DATA_TRUNCATED_");
						} else {
							msg = LocalizedText.encodeKey("ERR_VAR_DATA_TRUNCATED_") 
									+ " " + new DataFormatter().formatRecordInfo(field, true)
									+ "  " + LocalizedText.encodeKey("NOTE_VAR_DATA_TRUNCATED_");
						}
						if (!statusContainer.containsStatusMessage(msg)) {
							statusContainer.addStatusMessage(msg, true);
						}
					}
				} else {
					stringVar.append(dataString);
				}
			} else {
				stringVar.append(dataString);
			}
		}
		dblVar = new BigDecimal(0);
		
	}
	
	/**
	 * Rebuilds the text from the date using lastPattern and lastTimeZone; if formatting throws,
	 * the text stays empty because the buffer was replaced first.
	 */
	public void syncStringVarWithCalVar() {
		if (calVar != null) {
			stringVar = new StringBuffer();
			try {
				stringVar.append(DateUtil.format(calVar.getTime(), lastPattern, lastTimeZone));
			} catch (Exception e) {
				Log.debug(this.getClass(),"Error setting date/time for " + calVar.getTime() + "~" + lastPattern + lastTimeZone);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends input within the same size limit as set(), counting what is already held: limit 10,
	 * held 7 and input "abcdef" append "abc", and held text over the limit leaves room 0.
	 * dataString must be non-null since its length is read.
	 */
	public void concatenate(String dataString) {
		if (BridgeGateController.getInstance().getVarInMemMaxSize() > -999L 
				&& stringVar.length() + dataString.length() > BridgeGateController.getInstance().getVarInMemMaxSize()) {
			int maxSize = -999;
			try {
				maxSize = Math.toIntExact(BridgeGateController.getInstance().getVarInMemMaxSize());
				if (maxSize > -999) {
					if (stringVar.length() > maxSize) {
						maxSize = 0;
					} else {
						maxSize = maxSize - stringVar.length();
					}
				}
			} catch (ArithmeticException ae) {
				// An out-of-int-range limit leaves maxSize at -999 and the whole input is
				// appended.
				Log.debug(this.getClass(),() -> ae);
			}
			if (maxSize > -999) {
				stringVar.append(dataString.substring(0, maxSize));
				if (field.reportTruncationError()) {
					String msg = "";
					if (isWFVar) {
						msg = LocalizedText.encodeKey("ERR_WF_VAR_DATA_TRUNCATED_") + " " 
								+ LocalizedText.encodeKey("NOTE_VAR_DATA_TRUNCATED_");
					} else {
						msg = LocalizedText.encodeKey("ERR_VAR_DATA_TRUNCATED_") + " " + 
								new DataFormatter().formatRecordInfo(field, true) + "  " + LocalizedText.encodeKey("NOTE_VAR_DATA_TRUNCATED_");
					}
					if (msg != null && !msg.isEmpty() && !statusContainer.containsStatusMessage(msg)) {
						statusContainer.addStatusMessage(msg, true);
					}
				}
			} else {
				stringVar.append(dataString);
			}
		} else {
			stringVar.append(dataString);
		}
	}
	
	/**
	 * Returns the formatted date, or the given fallback string when the date is null, formatting
	 * returns null or formatting throws.
	 */
	public String getStringVarFromDate(Date _dt, String _pattern, String _timeZone, String _dataString) {
		if (_dt != null) {
			String tempStr = null;
			try {
				tempStr = DateUtil.format(_dt, _pattern, _timeZone);
				if (tempStr != null) {
					_dataString = tempStr;
				}	
			} catch (Exception e) {
				Log.debug(this.getClass(),"Error setting date/time for " + _dt + "~" + _pattern + _timeZone, e);
			}
		}
		return _dataString;
	}
	
	/**
	 * Used when variable is part of variable list
	 * @param index is the position as a String
	 * @return the value of this variable
	 */
	public Object getValue(String index) {
		// A single variable holds one value, so the index does not change the result here.
		return getValue();
	}
	
	public void setIntermString(String i) {
		intermStringVar = i;
	}

	public String getIntermString() {
		return intermStringVar;
	}
	
	/**
	 * Reads the text slot only, so after numeric actions have cleared the text this returns null;
	 * unparsable or empty text also gives null.
	 */
	public Double getDouble() {
		try {
			return Double.valueOf(stringVar.toString());
		} catch (Exception e) {
			return null;
		}
	}
	
	public boolean isDouble() {
		try {
			// The text is parsed only when dblVar is non-null; with a null dblVar the answer is
			// true.
			if (dblVar != null) {
				Double.parseDouble(stringVar.toString());
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public Integer getInteger() {
		try {
			return Integer.valueOf(stringVar.toString());
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * The text must be a plain int: "12.0" and "2147483648" both give false here and null from
	 * getInteger.
	 */
	public boolean isInteger() {
		try {
			Integer.parseInt(stringVar.toString());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Picks one slot to report, in order: CONVERT_TO_FIELD_TYPE converts, CONCATENATE returns
	 * text, COUNT a whole number, then a date, non-empty text, an empty string in text mode, and
	 * finally the number.
	 */
	public Object getValue() {
		Object retVal = null;
		if (action.equals("CONVERT_TO_FIELD_TYPE")) {
			retVal = doConvertToFieldType();
		} else if (action.equals("CONCATENATE")) {
			retVal = stringVar.toString();
		} else if (action.equals("COUNT")) {
			// Scale 1 with toPlainString always yields a decimal point, and cutting there
			// truncates toward zero: 7 gives "7", 7.9 gives "7", and -2.5 gives "-2".
			retVal = dblVar.setScale(1, RoundingMode.DOWN).toPlainString();
			int ndx = ((String)retVal).indexOf(".");
			retVal = ((String)retVal).substring(0,ndx);
		} else if (calVar != null && field != null && (stringVar == null || stringVar.length() == 0 || "DATE".equals(getReturnValueType))){
			BGDate dt = new BGDate(calVar.getTime());
			dt.setTimeZone(timeZone);
			retVal = dt;
		} else if (stringVar != null && stringVar.length() > 0) {
			retVal = stringVar.toString();
		} else if (stringValue) {
			retVal = "";
		} else if (dblVar != null) {		
			String tempStr = dblVar.toString();
			// Short numbers print as int or double, long ones as BigDecimal text, and DATE_DIFF
			// always as BigDecimal text: 12.50 prints "12" for an integer arithmetic variable and
			// "12.5" otherwise, while "12345.678" is printed unchanged.
			if (tempStr != null && tempStr.length() < 8 && !action.equals("DATE_DIFF")) {				
				// The condition groups as INTEGER valueType and either an arithmetic action on a
				// CONSTANT or INTEGER field, or a SORT or SORT_UNIQUE action.
				if("INTEGER".equals(valueType) && (actions.contains(action) 
						&& (field != null && ("CONSTANT".equals(field.getFieldType())
						|| "INTEGER".equals(field.getFieldType()))) || "SORT".equals(action) || "SORT_UNIQUE".equals(action))) {
					retVal = String.valueOf(dblVar.stripTrailingZeros().intValue());
				} else {
					retVal = String.valueOf(dblVar.doubleValue());
				}
			} else {
				retVal = String.valueOf(dblVar);
			}				
		} else {
			retVal = "";
		}
		return retVal;
	}
	
	/**
	 * Returns the value in this variable's field type: DATE gives a Date or re-formatted date
	 * text, FLOAT and INTEGER give number text, anything else text; where a value cannot be
	 * converted the original comes back and an error message is added.
	 */
	public Object doConvertToFieldType() {
		Object retVal = null;
		if ("DATE".equals(field.getFieldType())) {
			if (calVar != null && field != null && (stringVar == null || stringVar.length() == 0 || "DATE".equals(getReturnValueType))){
				// The date is returned as a java.util.Date here, not as the BGDate getValue uses.
				retVal = calVar.getTime();
			} else if (stringVar != null && stringVar.length() > 0) {
				try {
					// Text is parsed with lastPattern and re-formatted; on failure the raw text
					// comes back.
					retVal = doConvertToFieldTypeDate(stringVar.toString(), false);
				} catch (Exception ex) {
					handleConvertToFieldTypeError("String", field.getFieldType(), null);
					retVal = stringVar.toString();
				}
			} else if (dblVar != null) {		
				String tempStr = dblVar.toString();
				try {
					retVal = doConvertToFieldTypeDate(tempStr, true);
				} catch (Exception ex) {
					handleConvertToFieldTypeError("Decimal", field.getFieldType(), null);
					if (tempStr != null && tempStr.length() < 8) {
						retVal = String.valueOf(dblVar.doubleValue());
					} else {
						retVal = String.valueOf(dblVar);
					}
				}
			} else {
				retVal = "";
				handleConvertToFieldTypeError("Blank String", field.getFieldType(), null);
			}
		} else if ("FLOAT".equals(field.getFieldType())) {
			if (calVar != null && field != null && (stringVar == null || stringVar.length() == 0 || "DATE".equals(getReturnValueType))){
				// A date held for a FLOAT field is returned as is and flagged as a conversion
				// error.
				retVal = calVar.getTime();
				handleConvertToFieldTypeError("Decimal", field.getFieldType(), null);
			} else if (stringVar != null && stringVar.length() > 0) {
				try {
					// Text "3" becomes "3.0"; non-numeric text is returned raw with an error.
					retVal = String.valueOf(Double.valueOf(stringVar.toString()).doubleValue());
				} catch (Exception ex) {
					handleConvertToFieldTypeError("String", field.getFieldType(), null);
					retVal = stringVar.toString();
				}
			} else if (dblVar != null) {		
				String tempStr = dblVar.toString();
				try {
					retVal = String.valueOf(dblVar.doubleValue());
				} catch (Exception ex) {
					handleConvertToFieldTypeError("Decimal", field.getFieldType(), null);
					if (tempStr != null && tempStr.length() < 8) {
						retVal = String.valueOf(dblVar.doubleValue());
					} else {
						retVal = String.valueOf(dblVar);
					}
				}
			} else {
				retVal = "";
				handleConvertToFieldTypeError("Blank String", field.getFieldType(), null);
			}
		}  else if ("INTEGER".equals(field.getFieldType())) {
			if (calVar != null && field != null && (stringVar == null || stringVar.length() == 0 || "DATE".equals(getReturnValueType))){
				retVal = calVar.getTime();
				handleConvertToFieldTypeError("Decimal", field.getFieldType(), null);
			} else if (stringVar != null && stringVar.length() > 0) {
				try {
					// Text goes through double and truncates toward zero: "3.9" becomes "3" and
					// "-3.9" becomes "-3".
					retVal = String.valueOf(Double.valueOf(stringVar.toString()).intValue());
				} catch (Exception ex) {
					handleConvertToFieldTypeError("String", field.getFieldType(), null);
					retVal = stringVar.toString();
				}
			} else if (dblVar != null) {		
				String tempStr = dblVar.toString();
				try {
					// intValue drops the fraction and, for values beyond int range, keeps only the
					// low 32 bits.
					retVal = String.valueOf(dblVar.intValue());
				} catch (Exception ex) {
					handleConvertToFieldTypeError("Decimal", field.getFieldType(), null);
					if (tempStr != null && tempStr.length() < 8) {
						retVal = String.valueOf(dblVar.intValue());
					} else {
						retVal = String.valueOf(dblVar);
					}
				}
			} else {
				retVal = "";
				handleConvertToFieldTypeError("Blank String", field.getFieldType(), null);
			}
		} else {
			if (calVar != null && field != null && (stringVar == null || stringVar.length() == 0 || "DATE".equals(getReturnValueType))){
				// Other field types get the date's toString text.
				retVal = "" + calVar.getTime();
			} else if (stringVar != null && stringVar.length() > 0) {
				retVal = stringVar.toString();
			} else if (dblVar != null) {		
				String tempStr = dblVar.toString();
				// Short numbers print as ints here, so 2.75 gives "2"; seven characters or more
				// print as the BigDecimal text.
				if (tempStr != null && tempStr.length() < 8) {
					retVal = String.valueOf(dblVar.intValue());
				} else {
					retVal = String.valueOf(dblVar);
				}
			} else {
				retVal = "";
			}
		}
		return retVal;
	}
	
	/**
	 * Parses text with lastPattern and re-formats it with lastPattern and lastTimeZone, so the
	 * result is normalized text rather than a Date; with no result it falls back to the number
	 * text when called for dblVar, else to the input.
	 */
	private Object doConvertToFieldTypeDate(String stringValue, boolean fromDblVar) {
		Object retVal = null;
		if (stringValue != null && !stringValue.isEmpty() && lastPattern != null) {
			Date date = null;
			if("MILLISECONDS_SINCE_EPOCH".equals(lastPattern)) {
				// An epoch pattern needs the text to be a long; anything else throws to
				// doConvertToFieldType, which then returns the raw value.
				date = new Date(Long.parseLong(stringValue));
			} else {
				SimpleDateFormat formatter = new SimpleDateFormat();
				ParsePosition parsePos = new ParsePosition(0);
				formatter.applyPattern(lastPattern);
				parsePos.setIndex(0);
				formatter.setLenient(false);
				date = formatter.parse(stringValue, parsePos);
			}
			if (date == null) {
				retVal = null;
				handleConvertToFieldTypeError("String", "Date", "Pattern required");
			} else {
				try {
					// A format failure leaves retVal null, so the fallback below applies.
					retVal = DateUtil.format(date, lastPattern, lastTimeZone);
				} catch (Exception e) {
				}
			}
		} else {
			retVal = null;
			// Without input the message says the starting value was empty when a pattern exists,
			// else that a pattern is required.
			handleConvertToFieldTypeError("String", "Date", (lastPattern != null && !lastPattern.isEmpty() ? "Starting value null or empty"
					: "Pattern required"));
		}
		if (retVal == null) {
			if (fromDblVar) {
				if (retVal == null ) {
					if (stringValue != null && stringValue.length() < 8) {
						retVal = String.valueOf(dblVar.doubleValue());
					} else {
						retVal = String.valueOf(dblVar);
					}
				}
			} else {
				retVal = stringValue;
			}
		}
		return retVal;
	}
	
	/**
	 * The message names only the target type plus an optional extra note, ending with a period
	 * either way.
	 */
	private void handleConvertToFieldTypeError(String from, String to, String extra) {
		DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_CONV_FIELD_TYPE"));
		dt.setNextPlaceHolder(to);
		reportTranslationError(dt.getText() + (extra == null ? "." : ", " +extra+".") );
	}
	
	/**
	 * Orders two variables by the first rule that fits: both dates by milliseconds, a date against
	 * another value by text, two numeric values by BigDecimal, then int text, double text, and
	 * finally plain text. Any exception makes them compare equal.
	 */
	public int compare(Variable other, boolean ignoreCase) {
		try {
			if (this.calVar != null) {
				if (other.calVar != null) {
					return Long.valueOf(calVar.getTime().getTime()).compareTo(Long.valueOf(other.calVar.getTime().getTime()));
				} else {
					if (ignoreCase) {
						return calVar.getTime().toString().compareToIgnoreCase(other.getValue().toString());
					} else {
						return calVar.getTime().toString().compareTo(other.getValue().toString());
					}
				}
			} else if (dblVar != null && !stringValue && other.dblVar != null && !other.stringValue) {
				// BigDecimal.compareTo ignores scale, so 2.0 and 2.00 compare equal.
				return dblVar.compareTo(other.dblVar);
			}else if (this.isInteger() && other.isInteger()) {
				return this.getInteger().compareTo(other.getInteger());
			} else if (this.isDouble() && other.isDouble()) {
				return this.getDouble().compareTo(other.getDouble());
			} else {
				if (ignoreCase) {
					return getValue().toString().compareToIgnoreCase(other.getValue().toString());
				} else {
					return this.getValue().toString().compareTo(other.getValue().toString());
				}
			}
		} catch (Exception e) {
			// not compareable
			return 0;
		}
	}
	
	/**
	 * No unit and non-empty input add a number; with a unit the input is a date amount; no unit
	 * and empty input change nothing.
	 */
	public void addToValue(String val, String unit) {
		if (unit == null && val != null && val.length() > 0) {
			addToValue(DataFormatUtil.newBigD(val));
		} else if (unit != null) {
			addToDate(val, unit);
		}
	}
	

	
	/**
	 * The amount must be an int string, so "1.5" throws, and calVar must already hold a date.
	 * Calendar.add clamps the day, so adding one MONTH to a 31st when the next month has 30 days
	 * lands on the 30th.
	 */
	public void addToDate(String val, String unit) {
		int intVal = Integer.parseInt(val);
		int intUnit = getIntUnit(unit);
		calVar.add(intUnit, intVal);
	}
	
	/**
	 * Always adds, whatever processCount is, unlike subtract, multiply and divide.
	 */
	public void addToValue(BigDecimal val) {
		stringValue = false;
		dblVar = dblVar.add(val);
	}
	

	/**
	 * Calendar.DATE and DAY_OF_MONTH are the same field, so DAY and any null or unrecognised name
	 * all move the day.
	 */
	public int getIntUnit(String unit) {
		int retVal = Calendar.DAY_OF_MONTH;
		if ("YEAR".equals(unit)) {
			retVal = Calendar.YEAR;
		} else if ("MONTH".equals(unit)) {
			retVal = Calendar.MONTH;
		} else if ("WEEK".equals(unit)) {
			retVal = Calendar.WEEK_OF_YEAR;
		} else if ("DAY".equals(unit)) {
			retVal = Calendar.DATE;
		} else if ("HOUR".equals(unit)) {
			// Calendar.add on HOUR moves the time by whole hours.
			retVal = Calendar.HOUR;
		} else if ("MINUTE".equals(unit)) {
			retVal = Calendar.MINUTE;
		}
		return retVal;
	}

	/**
	 * Mirrors addToValue: no unit and non-empty input subtract a number, a unit subtracts from the
	 * date.
	 */
	public void subtractFromValue(String val, String unit) {
		if (unit == null && val != null && val.length() > 0) {
			subtractFromValue(DataFormatUtil.newBigD(val));
		} else if (unit != null) {
			subtractFromDate(val, unit);
		}
	}
	
	/**
	 * Counts whole units from calVar to the parsed input and keeps the count as a number, clearing
	 * the date and text. A blank unit means DAY; 36 hours apart gives 1 for DAY and 36 for HOUR,
	 * and an earlier input gives a negative count. calVar must hold a date and the input must
	 * parse with pattern.
	 */
	public void diffBetweenDates(String val, String unit, String pattern) {		
		
		Option<Date> dateFormat = DateUtil.parse(val.toString(), pattern);		
		Date toDate = dateFormat.get();
		if(StringUtils.isBlank(unit)) {
			unit = "DAY";
		}
		
		long diff = Days.daysBetween(new DateTime(calVar.getTimeInMillis()), new DateTime(toDate.getTime())).getDays();
		switch (unit) {
		case "SECOND":
			diff = Seconds.secondsBetween(new DateTime(calVar.getTimeInMillis()), new DateTime(toDate.getTime())).getSeconds();
			break;

		case "MINUTE":
			diff = Minutes.minutesBetween(new DateTime(calVar.getTimeInMillis()), new DateTime(toDate.getTime())).getMinutes();
			break;			
			
		case "DAY":
			diff = Days.daysBetween(new DateTime(calVar.getTimeInMillis()), new DateTime(toDate.getTime())).getDays();
			break;

		case "MONTH":
			diff = Months.monthsBetween(new DateTime(calVar.getTimeInMillis()), new DateTime(toDate.getTime())).getMonths();
			break;			
			
		case "WEEK":
			diff = Weeks.weeksBetween(new DateTime(calVar.getTimeInMillis()), new DateTime(toDate.getTime())).getWeeks();
			break;
			
		case "YEAR":
			diff = Years.yearsBetween(new DateTime(calVar.getTimeInMillis()), new DateTime(toDate.getTime())).getYears();
			break;
			
		case "HOUR":
			diff = Hours.hoursBetween(new DateTime(calVar.getTimeInMillis()), new DateTime(toDate.getTime())).getHours();
			break;
			
		default:
			diff = Days.daysBetween(new DateTime(calVar.getTimeInMillis()), new DateTime(toDate.getTime())).getDays();
			break;
		}
		
		dblVar = new BigDecimal(diff);
		calVar = null;
		stringVar.setLength(0);	
		stringValue = false;
	
	}
	
	@Deprecated
	private Integer getDiffbyUnit(Calendar calendar, Date toDate, String unit) {
		DateTime dt1 = new DateTime(calendar.getTimeInMillis());
		DateTime dt2 = new DateTime(toDate);
		Map<String, Integer> unitMap = new HashMap<String, Integer>();
		
		Duration diff = new Duration(dt1, dt2);
		String diffString = DateUtil.formatTimeString(diff, LocaleContextHolder.getLocale(), dt1);
		if (diffString.indexOf(",") != -1) {
			List<String> diffList = Arrays.asList(diffString.split(","));
			for (String diffItem : diffList) {
				if (diffItem.trim().indexOf(' ') != -1) {
					String[] splited = diffItem.trim().split("\\s+");
					if (splited[1].trim().startsWith("Year")) {
						unitMap.put("YEAR", Integer.parseInt(splited[0].trim()));
					}
					if (splited[1].trim().startsWith("Month")) {
						unitMap.put("MONTH", Integer.parseInt(splited[0].trim()));
					}					
					if (splited[1].trim().startsWith("Wk")) {
						unitMap.put("WEEK", Integer.parseInt(splited[0].trim()));
					}
					if (splited[1].trim().startsWith("Day")) {
						unitMap.put("DAY", Integer.parseInt(splited[0].trim()));
					}
					if (splited[1].trim().startsWith("Hr")) {
						unitMap.put("HOUR", Integer.parseInt(splited[0].trim()));
					}
					if (splited[1].trim().startsWith("Min")) {
						unitMap.put("MINUTE", Integer.parseInt(splited[0].trim()));
					}
					if (splited[1].trim().startsWith("Sec")) {
						unitMap.put("SECOND", Integer.parseInt(splited[0].trim()));
					}					
					
				}
			}
		}
		
		return (unitMap.containsKey(unit)) ? unitMap.get(unit) : 0;
		
	}

	/**
	 * Subtracts by adding the negated int amount in the given calendar unit.
	 */
	public void subtractFromDate(String val, String unit) {
		int intVal = Integer.parseInt(val);
		int intUnit = getIntUnit(unit);
		calVar.add(intUnit, 0-intVal);
	}	
	
	/**
	 * A first call since a reset stores val instead of subtracting it from the start value.
	 */
	public void subtractFromValue(BigDecimal val) {
		stringValue = false;
		if (processCount > 0) {
			dblVar = dblVar.subtract(val);
		} else {
			dblVar = val;
		}
	}

	public void multiplyByValue(String val) {
		if (val != null && val.length() > 0) {
			multiplyByValue(DataFormatUtil.newBigD(val));
		}
	}
		
	public void multiplyByValue(BigDecimal val) {
		stringValue = false;
		if (processCount > 0) {
			dblVar = dblVar.multiply(val);
		} else {
			dblVar = val;
		}
	}
	
	public void divideIntoValue(String val) {
		if (val != null && val.length() > 0) {
			divideIntoValue(DataFormatUtil.newBigD(val));
		} 
	}

	/**
	 * Division keeps 40 decimal places rounding half up, so 1 divided by 3 gives 0.333 repeated to
	 * 40 places; a zero divisor throws ArithmeticException.
	 */
	public void divideIntoValue(BigDecimal val) {
		stringValue = false;
		if (processCount > 0) {
			dblVar = dblVar.divide(val, 40, RoundingMode.HALF_UP);
		} else {
			dblVar = val;
		}
	}

	/**
	 * Get the string value to display in the list.
	 * @return the string to display
	 */
	public String getDisplayString() {
		// Builds a one-line summary from the map: localized action, "-", record type with workflow
		// item, map name and the quoted VALUE; with no action on the variable or in the map it
		// returns the localized unspecified text.
		StringBuilder sb = new StringBuilder();
		if(action != null) {
			sb.append(VariableList.getLocalizedTypeFromVariableAction(action));
		} else {
			if((String)fieldMap.get("ACTION") == null) {
				return LocalizedText.getLocalizedString("VARIABLE_ACTION_") + LocalizedText.getLocalizedString("UNSPECIFIED");
			} else {
				sb.append((String)fieldMap.get("ACTION"));
			}
		}
		sb.append("-");
		if(fieldMap.get("RECORD_TYPE")!=null) {
			sb.append((String)fieldMap.get("RECORD_TYPE"));
			if(fieldMap.get("RECORD_TYPE").equals("SESSION_DATA") 
					|| fieldMap.get("RECORD_TYPE").equals("CALL_WORKFLOW_DATA")) {
				if(fieldMap.get("WFITEM")!=null) {
					sb.append("/" + (String)fieldMap.get("WFITEM"));
				}
			} else {
				// Any other record type clears WFITEM in the map as a side effect of building the
				// string.
				fieldMap.put("WFITEM", null);
			}
		}
		if(fieldMap.get("MAPNAME")!=null) {
			String name = (String)fieldMap.get("MAPNAME");
			// The map name INTERNAL_ALL is shown as "All".
			sb.append("/" + ("INTERNAL_ALL".equals(name) ? "All" : name));
		}
		if((String)fieldMap.get("VALUE") != null) {
			sb.append("\"" + (String)fieldMap.get("VALUE") + "\"");
		}

		String retStr = sb.toString();
		// Each CRLF pair becomes a literal backslash followed by n, keeping the result on one
		// line; a lone newline is left as is.
		return retStr.replaceAll("\r\n", "\\\\n");
	}
	
	/**
	 * Gets the item's string for display in the UI.
	 * @return the string to display in the UI
	 */
	public String toUIString() {
		// Sort actions show their order, REVERSE, SET_INDEX and conversion functions show only the
		// action, and the rest add set index, field type, record type, map name and " = " with the
		// intermediate value.
		StringBuilder sb = new StringBuilder();
		
		if (action == null) {
			if((String)fieldMap.get("ACTION") == null) {
				return LocalizedText.getLocalizedString("VARIABLE_ACTION_") + LocalizedText.getLocalizedString("UNSPECIFIED");
			} else {
				sb.append((String)fieldMap.get("ACTION"));
			}
		} else {
			sb.append(VariableList.getLocalizedTypeFromVariableAction(action));
		}
		
		if ("SORT".equals(action) || "SORT_UNIQUE".equals(action)) {
			if (fieldMap.get("SORT_ORDER") != null) {
			   sb.append("-" + fieldMap.get("SORT_ORDER"));	
			}
		} else if ("REVERSE".equals(action) || "SET_INDEX".equals(action) || DataFormatter.getConversionFunctionList(true).contains(action)) {
		} else {
			if(fieldMap.get("SET_INDEX") != null && ((String)fieldMap.get("SET_INDEX")).length() > 0) {
				sb.append("-");
				sb.append((String)fieldMap.get("SET_INDEX"));
			}
			// The field type is shown only once an intermediate value exists; getIntermString must
			// be non-null here.
			if(fieldMap.get("FIELDTYPE")!=null && getIntermString().length() > 0){
				sb.append("-");
				sb.append((String)fieldMap.get("FIELDTYPE"));
			}

			if(fieldMap.get("RECORD_TYPE")!=null){
				sb.append("-" + (String)fieldMap.get("RECORD_TYPE"));
				if(fieldMap.get("RECORD_TYPE").equals("SESSION_DATA")
						|| fieldMap.get("RECORD_TYPE").equals("CALL_WORKFLOW_DATA")) {
					if(fieldMap.get("WFITEM")!=null) {
						sb.append("/" + (String)fieldMap.get("WFITEM"));
					}
				} else {
					// Same WFITEM side effect as in getDisplayString.
					fieldMap.put("WFITEM", null);
				}
			}
			if(fieldMap.get("MAPNAME")!=null){
				String name = (String)fieldMap.get("MAPNAME");
				sb.append("/" + ("INTERNAL_ALL".equals(name) ? "All" : name));
			}
			if(getIntermString().length() > 0){
				sb.append(" = "+getIntermString());
			}
		}
		return sb.toString();
	}
	/**
	 * Gets the item's string for display in the UI.
	 * @return the string to display in the UI
	 */
	@Override
	public String toString() {
		if(action != null) {
			return LocalizedText.getLocalizedString("VARIABLE_ACTION_") + action;
		}
		return LocalizedText.getLocalizedString("VARIABLE_ACTION_") + LocalizedText.getLocalizedString("UNSPECIFIED");
	}

	public String getAction() {
		return action;
	}
	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}
	/**
	 * @param newAction is the new Action
	 */
	public void setAction(String newAction) {
		action = newAction;
	}
	
	/**
	 * @param newMapName is the new name
	 */
	@Override
	public void setName(String newMapName) {
		// The new name is also written into the map, so copies and display code reading NAME see
		// it.
		name = newMapName;
		if (fieldMap != null) {
			fieldMap.put("NAME", newMapName);
		}
	}
	
	/**
	 * @return the set index
	 */
	public String getSetIndex(){
		if (fieldMap != null) {
			return (String) fieldMap.get("SET_INDEX");
		}
		return null;
	}
	
	/**
	 * @param s is the new set index
	 * @return previous set Index
	 */
	public String setSetIndex(String s){
		if (fieldMap != null) {
			// HashMap.put returns the earlier value, or null when there was none.
			return (String) fieldMap.put("SET_INDEX", s);
		}
		return null;
	}
	
	/**
	 * @return SetIndexType
	 */
	public String getSetIndexType(){
		if (fieldMap != null) {
			return (String) fieldMap.get("SET_INDEXTYPE");
		}
		return null;		
	}
	
	/**
	 * @param type is the new set index type
	 * @return previous set Index Type
	 */
	public String setSetIndexType(String type){
		if (fieldMap != null) {
			return (String) fieldMap.put("SET_INDEXTYPE", type);
		}
		return null;
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param d is the new description
	 */
	public void setDescription(String d) {
		description = d;
		if(fieldMap != null) {
			fieldMap.put("DESCRIPTION", d);
		}
	}
	
	/**
	 * @return the fieldMap
	 */
	public HashMap getFieldMap() {
		// Creates the map on demand, so callers never get null.
		if (fieldMap == null) {
			fieldMap = new HashMap();
		}
		
		return fieldMap;
	}

	/**
	 * @return TRUE if the item is mapped from an XML attribute, otherwise FALSE
	 */
	public boolean isAttribute() {
		return isAttribute;
	}
	/**
	 * @param b: sets if the item is mapped from an XML attribute
	 */
	public void setIsAttribute(boolean b) {
		isAttribute = b;
	}

	/**
	 * @return the field
	 */
	public Field getField() {
		return field;
	}

	/**
	 * @param field2 the field to set
	 */
	public void setField(Field field2) {
		field = field2;
	}

	/**
	 * @return the startValue
	 */
	public String getStartValue() {
		return startValue;
	}

	/**
	 * @param string the startValue to set
	 */
	public void setStartValue(String string) {
		startValue = string;
	}

	/**
	 * @return the incrementVal
	 */
	public String getIncrementVal() {
		return incrementVal;
	}

	/**
	 * @param string the incrementVal to set
	 */
	public void setIncrementVal(String string) {
		incrementVal = string;
	}

	/**
	 * @return the resetValue
	 */
	public String getResetValue() {
		return resetValue;
	}

	/**
	 * @param string the resetValue to set
	 */
	public void setResetValue(String string) {
		resetValue = string;
	}

	/**
	 * @param isAttribute the isAttribute to set
	 */
	public void setAttribute(boolean isAttribute) {
		this.isAttribute = isAttribute;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the calVar
	 */
	public Calendar getCalVar() {
		return calVar;
	}

	/**
	 * @param calVar the calVar to set
	 */
	public void setCalVar(Calendar calVar) {
		this.calVar = calVar;
	}
	
	public void setCalVar(Date dateVar) {
		// A fresh Calendar in the default zone and locale; only a BGDate updates timeZone, a plain
		// Date leaves the earlier one.
		this.calVar = Calendar.getInstance();
		if (dateVar instanceof BGDate) {
			timeZone = ((BGDate)dateVar).getTimeZone();
		}
		this.calVar.setTime(dateVar);
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	
	public void setStringValue(boolean strValue) {
		stringValue = strValue;
	}
	/**
	 * Replaces the text without resetting processCount, canConvert or dblVar, unlike set().
	 */
	public void setStrVar(String str) {
		stringVar.setLength(0);
		stringVar.append(str);
	}
	
	public void saveCalledWorkFlow(String wfName) {
		calledWorkFlow = wfName;
	}
	
	public String getCalledWorkFlow() {
		return calledWorkFlow;
	}
	
	public void saveCalledWorkFlowGroup(String wfGroup) {
		calledWorkFlowGroup = wfGroup;
	}
	
	public String getCalledWorkFlowGroup() {
		return calledWorkFlowGroup;
	}
	
	public void saveCalledWorkFlowAccountName(String accName){
		calledWfAccountName=accName;
	}
	
	public String getCalledWorkFlowAccountNameString(){
		return calledWfAccountName;
	}
	
	/**
	 * Parses dataString strictly with pattern into calVar; nothing happens for empty input or a
	 * null pattern. On failure the field default is stored as text, without a second parse.
	 */
	public void createDate(String dataString, String pattern) {
		if (dataString != null && dataString.length() > 0 && pattern != null) {
			SimpleDateFormat formatter = new SimpleDateFormat();
			ParsePosition parsePos = new ParsePosition(0);
			formatter.applyPattern(pattern);
			parsePos.setIndex(0);
			formatter.setLenient(false);
			Date date = formatter.parse(dataString.toString(), parsePos);
			if(date == null) {
				reportTranslationError(dataString.toString(), pattern,
						LocalizedText.encodeKey("ERR_CONV_DATE_OUT_REC_"));
				if(DataFormatter.hasData(field.getDefaultValue())) {
					calVar = null;
					set(field.getDefaultValue());
				}

			} else {
				setCalVar(date);
			}
		}
	}
	
	public void setIsGlobal(boolean global) {
		isGlobal = global;
	}
	
	public boolean isGlobal() {
		return isGlobal;
	}
	
	public void setIsWFVar(boolean _isWFVar) {
		isWFVar = _isWFVar;
	}
	
	public String getParentStringSimple() {
		return this.getField().getParentStringSimple();
	}
	
	/**
	 * Copies the Field's current values back into the map under their keys; a key is written only
	 * inside its loop, so one whose loop yields nothing keeps its earlier map value.
	 */
	public void updateFieldMap() {
		Field f = this.getField();
		if(this.fieldMap == null) { this.fieldMap = new HashMap(); }
		for(String value: Option.of(f.getMapRepetitionIndex())) {
			this.getFieldMap().put("MAP_REPETITION_INDEX", value);
		}
		for(String mapName: Option.of(f.getMapName())) {
			this.getFieldMap().put("MAPNAME", mapName);
		}
		for(String value: Option.of(f.getParent())) {
			this.getFieldMap().put("PARENT", value);
		}
		for(String value: Option.of(f.getRecordType())) {
			this.getFieldMap().put("RECORD_TYPE", value);
		}
		for(String value: Option.of(f.getVariableCollectionAction())) {
			this.getFieldMap().put("VARIABLE_COLLECTION_ACTION", value); 
		}
		for(String value: Option.of(f.getVariableCollectionIndex())) {
			this.getFieldMap().put("VARIABLE_COLLECTION_INDEX", value); 
		}
		for(String value: Option.of(f.getValue())) {
			this.getFieldMap().put("VALUE", value); 
		}
		for(String value: Option.of(f.getWfItemId())) {
			this.getFieldMap().put("WF_ITEM_ID", value); 
		}
		for(String value: Option.of(f.getWfItemLocation())) {
			this.getFieldMap().put("WF_ITEM_LOCATION", value); 
		}
		for(String value: Option.of(f.getInboundPattern())) {
			this.getFieldMap().put("INBOUND_PATTERN", value);
		}
		
	}
	
	/**
	 * Reports a translation error that carries only a message.
	 * @param localizedMessage localized message describing the error
	 */
	private void reportTranslationError(String localizedMessage) {
		reportTranslationError(null, null, localizedMessage);
	}
	
	/**
	 * Reports translation error, dataString and pattern are only reported if not null.
	 * A key for the localization service is prefixed to the strings.
	 * @param dataString is a string that failed to translate, can be null
	 * @param pattern pattern used in translation, can be null
	 * @param localizedMessage localized message describing the error
	 */
	private void reportTranslationError(String dataString, String pattern, String localizedMessage) {
		// Builds one line from the message, record type, map name, field description, data and
		// pattern, each part after a localization key; a Field supplies the parts when present,
		// otherwise the map or "N/A". The finally block adds whatever was built to statusContainer
		// even when building failed, so partial messages still reach it.
		StringBuilder sb = new StringBuilder();
		try {
			if (localizedMessage != null) {
				sb.append(localizedMessage);
			}
			String recordType;
			if (field != null) {
				recordType =  field.getRecordType();
			} else if (fieldMap != null && fieldMap.get("RECORD_TYPE") != null) {
				recordType = fieldMap.get("RECORD_TYPE").toString();
			} else {
				recordType = "N/A";
			}
			
			if (recordType != null) {
				sb.append(" ").append( LocalizedText.encodeKey("_RECORD_TYPE_") + recordType);
			}
			String mapName;
			if (field != null) {
				mapName = field.getMapName();
			} else if(fieldMap != null && fieldMap.get("MAP_NAME") != null) {
				mapName = fieldMap.get("MAP_NAME").toString();
			} else {
				mapName = "N/A";
			}
			if (mapName != null) {
				sb.append(" ").append(LocalizedText.encodeKey("_MAP_") + mapName);
			}
			String descr;
			if (field != null) {
				descr = field.getDescr();
			} else {
				// Without a Field the description is the variable name.
				descr = " Variable:" + getName();
			}
			if (descr != null) {
				sb.append(" ").append(LocalizedText.encodeKey("_FIELD_") + descr);
			}
			
			if(dataString != null) {
				sb.append(" ").append(LocalizedText.encodeKey("_DATA_") + dataString);
			}
			
			if(pattern != null) {
				sb.append(" ").append(LocalizedText.encodeKey("LBL_PATTERN_") + pattern);
			}
		} catch (Exception ex) {
			Log.debug(this.getClass(),"reportTranslationError() error: " , ex);
			return;
		} finally {
			if (sb != null && sb.length() > 0) {
				statusContainer.addTranslationError(sb.toString());
			}
		}
	}
	
}
