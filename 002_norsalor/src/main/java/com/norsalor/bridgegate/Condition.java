/*
 * Models one comparison rule, or a group of rules, whose settings come from a CONDITION node's
 * attribute map via setAttribs or from a template record's field layout via calculateDerived.
 * Every leaf evaluation ends in the string compare method, which takes its operands from one of
 * three sources. evaluateCondition reads work flow session variables, compare(Relation, ...) and
 * evaluate read a relation through an OutboundLoopProcessor, and getRecordTypeByCompare cuts the
 * operand from a raw record. A condition with children skips its own operands and combines its
 * children's results. The last result, a trace of the compared values and any mismatch messages
 * are stored on the instance and replaced by later evaluations.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.DataFormatUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A compare rule of a template or work flow: a value read from inbound data, session data or a
 * relation is compared (EQUALS, CONTAINS, LESS_THAN, ...) with a constant or a second value. Child
 * conditions in the condition list are combined by their AND/OR operators.
 */
public class Condition extends TemplateItem implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** The compare types offered when editing a condition. */
	private static final String[] COMPARE_TYPES = { "EQUALS", "CONTAINS", "STARTS_WITH", "ENDS_WITH", "LESS_THAN",
			"LESS_THAN_EQUALS", "GREATER_THAN", "GREATER_THAN_EQUALS", "EMPTY", "ISNULL", "FIELD_LENGTH_GREATER_THAN",
			"FIELD_LENGTH_LESS_THAN", "IS_NUMERIC", "IS_DATE", "IS_RECORD_NUMBER", "REGULAR_EXPRESSION", "BIT_FLAG", "TRUE", "FALSE" };
	/** The compares a message queue selector can express. */
	private static final String[] MQ_COMPARE_TYPES = { "EQUALS", "!EQUALS", "STARTS_WITH", "ENDS_WITH", "CONTAINS", "LESS_THAN",
			"LESS_THAN_EQUALS", "GREATER_THAN", "GREATER_THAN_EQUALS", "ISNULL", "!ISNULL" };

	/** True for a condition that only groups its child conditions. */
	public boolean isConditionGroup = false;
	/**
	 * setAttribs stores the caller's map itself, not a copy, so later changes by the caller show
	 * here, and cloneInto shares this same map with the clone.
	 */
	protected Map<String, String> attributeMap = new HashMap<String, String>();
	/**
	 * Child conditions. When the list is not empty, the session, relation and record evaluation
	 * methods delegate to these through combine and ignore this condition's own operands.
	 */
	protected ArrayList conditionList = new ArrayList();
	protected String compareType;
	protected String compareValue;
	protected String compareField;
	protected String level;
	protected String recordType;
	protected String recordType2;
	protected String mapName;
	protected String mapName2;
	protected String parentString;
	protected String parentString2;
	protected String operator;
	/**
	 * combine reads each child's own operator, not this field. defaultChildOpUsed stays true until
	 * setChildOperator is called, so callers can tell a stored CHILDOPERATOR from the default.
	 */
	protected String childOperator = "AND";
	protected boolean defaultChildOpUsed = true;
	protected int fieldNum;
	protected String fieldOutlineLevel;
	/**
	 * 1-based inclusive start and end positions in a fixed-length record. With begin 3 and end 5,
	 * "ABCDEFG" gives "CDE". A begin of -1 takes the last end characters instead, so end 2 gives
	 * "FG".
	 */
	protected int begin;
	protected int end;
	/**
	 * The number of the record under evaluation. It is used by IS_RECORD_NUMBER and in mismatch
	 * messages, and parents pass it down to their children before evaluating them.
	 */
	protected long recordNumber;
	protected String substring;
	protected String bitMap;
	protected String pattern;
	protected String inboundDatePattern;
	protected String inboundDatePattern2;
	protected String fieldType;
	protected String fileType;
	protected String lineDelimiter;
	protected String recordDelimiter;
	protected boolean compareActionTrim;
	protected boolean compareActionIgnoreCase;
	protected boolean compareActionNot;
	protected boolean mapping2Hex;
	protected boolean mappedFromXMLAttribute;
	protected boolean mappedFromXMLAttribute2;
	protected String wfItemId1;
	protected String wfItemId2;
	protected String wfItemName1;
	protected String wfItemName2;
	protected String wfItemLocation1;
	protected String wfItemLocation2;
	protected String outboundName1;
	protected String outboundName2;
	protected long wfitemDependTimeout;
	protected String variableCollectionAction1;
	protected String variableCollectionIndex1;
	protected String mapRepetitionIndex2;
	protected String calledWorkFlowAccountNameOne;
	protected String calledWorkFlowAccountNameTwo;
	protected String calledWorkFlowGroupOne;
	protected String calledWorkFlowGroupTwo;
	protected String calledWorkFlowOne;
	protected String calledWorkFlowTwo;
	/**
	 * These three are transient, so a deserialized condition needs its session, item and loop
	 * processor set again before it is evaluated.
	 */
	protected transient WFSession wfSession;
	protected transient WorkflowItem wfItem;
	protected transient OutboundLoopProcessor oblp;
	protected HashMap templateHeader = new HashMap();
	protected boolean saveEvalInfo;
	/**
	 * compare appends to this only when saveEvalInfo is set, and only compareFromRelation clears
	 * it. Compares reached through other paths therefore add to the text already there.
	 */
	protected StringBuffer evalSB = new StringBuffer();
	protected ArrayList translationErrors = new ArrayList();
	/**
	 * Null until the first remembered result.
	 */
	protected Boolean returnValue;

	public Condition() {
	}

	/**
	 * A HashMap is used as is, and any other Map is first copied into a new HashMap.
	 */
	public Condition(Map<String, String> attribs) {
		if (attribs != null) {
			setAttribs(attribs instanceof HashMap ? (HashMap<String, String>) attribs : new HashMap<String, String>(attribs));
		}
	}

	/**
	 * Reads the settings from the attributes of a CONDITION node; a missing key keeps the default,
	 * and a missing LEVEL or PARENT keeps the one set before (the template builders set them first).
	 */
	public void setAttribs(HashMap<String, String> attribs) {
		// A null map leaves every setting unchanged.
		if (attribs == null) {
			return;
		}
		attributeMap = attribs;
		setName(attribs.get("NAME"));
		setCompare(attribs.get("COMPARE"));
		setCompareValue(attribs.get("VALUE"));
		setCompareField(attribs.get("FIELD_NAME"));
		// getOrDefault keeps the level already set when the map has no LEVEL key.
		setLevel(attribs.getOrDefault("LEVEL", level));
		// RECORD_TYPE wins whenever that key is present, even when it maps to null; RECORDTYPE is
		// read only when it is absent.
		setRecordType(attribs.containsKey("RECORD_TYPE") ? attribs.get("RECORD_TYPE") : attribs.get("RECORDTYPE"));
		setRecordType2(attribs.get("RECORD_TYPE2"));
		setMapName(attribs.get("MAPNAME"));
		setMapName2(attribs.get("MAPNAME2"));
		setMapRepetitionIndex(attribs.get("MAP_REPETITION_INDEX"));
		mapRepetitionIndex2 = attribs.get("MAP_REPETITION_INDEX2");
		mapping2Hex = isTrue(attribs.get("MAP2_HEX"));
		mappedFromXMLAttribute = isTrue(attribs.get("IS_XML_ATTRIBUTE"));
		mappedFromXMLAttribute2 = isTrue(attribs.get("IS_XML_ATTRIBUTE2"));
		parentString = attribs.getOrDefault("PARENT", parentString);
		parentString2 = attribs.get("PARENT2");
		// OPERATOR and CHILDOPERATOR replace the current values only when present. Setting
		// CHILDOPERATOR also clears defaultChildOpUsed.
		if (attribs.get("OPERATOR") != null) {
			operator = attribs.get("OPERATOR");
		}
		if (attribs.get("CHILDOPERATOR") != null) {
			setChildOperator(attribs.get("CHILDOPERATOR"));
		}
		// FIELDNUM takes precedence over FIELDNUMBER, and blank counts as absent, so " 4 " gives 4
		// and a missing pair gives 0. Text that is not a number throws NumberFormatException out
		// of setAttribs.
		fieldNum = toInt(attribs.get("FIELDNUM"), toInt(attribs.get("FIELDNUMBER"), 0));
		begin = toInt(attribs.get("BEGIN"), 0);
		end = toInt(attribs.get("END"), 0);
		String outline = attribs.get("FIELD_OUTLINE_LEVEL");
		// Empty text and the text "null" (any case) count as unset and keep the previous outline
		// level.
		if (outline != null && !outline.isEmpty() && !"null".equalsIgnoreCase(outline)) {
			fieldOutlineLevel = outline;
		}
		substring = attribs.get("SUBSTRING");
		bitMap = attribs.get("BIT_MAP");
		pattern = attribs.get("PATTERN");
		inboundDatePattern = attribs.get("INBOUND_PATTERN");
		inboundDatePattern2 = attribs.get("INBOUND_PATTERN_2");
		setFieldType(attribs.get("FIELD_TYPE"));
		compareActionTrim = isTrue(attribs.get("COMPARE_ACTION_TRIM"));
		compareActionIgnoreCase = isTrue(attribs.get("COMPARE_ACTION_IGNORECASE"));
		compareActionNot = isTrue(attribs.get("COMPARE_ACTION_NOT"));
		wfItemId1 = attribs.get("WF_ITEM_ID_1");
		wfItemId2 = attribs.get("WF_ITEM_ID_2");
		wfItemName1 = attribs.get("WF_ITEM_1");
		wfItemName2 = attribs.get("WF_ITEM_2");
		wfItemLocation1 = attribs.get("WF_ITEM_LOCATION_1");
		wfItemLocation2 = attribs.get("WF_ITEM_LOCATION_2");
		outboundName1 = attribs.get("OUTBOUND_1");
		outboundName2 = attribs.get("OUTBOUND_2");
		// toInt parses into an int, so text outside the int range throws even though the field
		// holds a long.
		wfitemDependTimeout = toInt(attribs.get("WF_ITEM_DEPENDENCY_TIMEOUT"), 0);
		variableCollectionAction1 = attribs.get("VARIABLE_COLLECTION_ACTION");
		variableCollectionIndex1 = attribs.get("VARIABLE_COLLECTION_INDEX");
		calledWorkFlowAccountNameOne = attribs.get("CALL_WORKFLOW_ACCOUNT_ONE");
		calledWorkFlowAccountNameTwo = attribs.get("CALL_WORKFLOW_ACCOUNT_TWO");
		calledWorkFlowGroupOne = attribs.get("CALL_WORKFLOW_GROUP_ONE");
		calledWorkFlowGroupTwo = attribs.get("CALL_WORKFLOW_GROUP_TWO");
		calledWorkFlowOne = attribs.get("CALL_WORKFLOW_NAME_ONE");
		calledWorkFlowTwo = attribs.get("CALL_WORKFLOW_NAME_TWO");
		// The value is not trimmed, so surrounding spaces make Long.parseLong throw.
		if (attribs.get("RECORD_NUMBER") != null) {
			recordNumber = Long.parseLong(attribs.get("RECORD_NUMBER"));
		}
	}

	private static boolean isTrue(String s) {
		return "TRUE".equalsIgnoreCase(s);
	}

	private static int toInt(String s, int dflt) {
		// Blank or null gives the default, and otherwise the trimmed text is parsed, so " 12 "
		// gives 12 and "x" throws NumberFormatException.
		return (s == null || s.trim().length() == 0) ? dflt : Integer.parseInt(s.trim());
	}

	private static String intern(String s) {
		return s == null ? null : s.intern();
	}

	// ---- evaluation ----

	/** Compares the data with the constant compare value. */
	public boolean compare(String data, String encoding) throws BridgeGateException {
		return compare(data, compareValue, encoding);
	}

	/**
	 * Compares the data with the given value by the compare type, applying the trim, ignore case
	 * and not actions.
	 */
	public boolean compare(String data, String value, String encoding) throws BridgeGateException {
		// A null type means EQUALS, and types match in any case because they are uppercased. A
		// leading "!" flips the NOT action, so "!EQUALS" combined with compareActionNot ends up as
		// a plain EQUALS.
		String type = compareType == null ? "EQUALS" : compareType.toUpperCase();
		boolean not = compareActionNot;
		if (type.startsWith("!")) {
			not = !not;
			type = type.substring(1);
		}
		String d = data;
		String v = value;
		// Trimming comes before case folding, and both apply to the data and the compare value
		// alike.
		if (compareActionTrim) {
			d = d == null ? null : d.trim();
			v = v == null ? null : v.trim();
		}
		// Regular expressions are not uppercased, because that would change escapes such as \d
		// into \D. Case is ignored through the CASE_INSENSITIVE flag instead.
		if (compareActionIgnoreCase && !"REGULAR_EXPRESSION".equals(type) && !"REGEX".equals(type)) {
			d = d == null ? null : d.toUpperCase();
			v = v == null ? null : v.toUpperCase();
		}
		// Branch order decides null handling. TRUE, FALSE, ISNULL, EMPTY and IS_RECORD_NUMBER
		// accept null data. Any other type gives false on null data, and any type after the
		// numeric and date checks also gives false on a null value. CONTAINS with null data is
		// therefore false, and true with NOT.
		boolean result;
		if ("TRUE".equals(type)) {
			result = true;
		} else if ("FALSE".equals(type)) {
			result = false;
		} else if ("ISNULL".equals(type) || "NULL".equals(type)) {
			result = d == null;
		} else if ("EMPTY".equals(type)) {
			result = d == null || d.length() == 0;
		} else if ("IS_RECORD_NUMBER".equals(type)) {
			// The value must hold a whole number, or Long.parseLong throws.
			result = v != null && recordNumber == Long.parseLong(v.trim());
		} else if (d == null) {
			result = false;
		} else if ("IS_NUMERIC".equals(type)) {
			result = toNumber(d) != null;
		} else if ("IS_DATE".equals(type)) {
			result = toDate(d, inboundDatePattern) != null;
		} else if (v == null) {
			result = false;
		} else if ("EQUALS".equals(type) || "==".equals(type) || "=".equals(type)) {
			result = d.equals(v);
		} else if ("CONTAINS".equals(type)) {
			result = d.contains(v);
		} else if ("STARTS_WITH".equals(type)) {
			result = d.startsWith(v);
		} else if ("ENDS_WITH".equals(type)) {
			result = d.endsWith(v);
		} else if ("REGULAR_EXPRESSION".equals(type) || "REGEX".equals(type)) {
			// The pattern must match the whole data, not just part of it, and it is compiled again
			// on every call.
			result = Pattern.compile(v, compareActionIgnoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(d).matches();
		} else if ("LIKE".equals(type)) {
			// % stands for any run of characters and _ for one character. "AB%" becomes
			// \QAB\E.*\Q\E, which matches "ABXYZ" but not "XAB".
			result = d.matches(Pattern.quote(v).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
		} else if ("FIELD_LENGTH_GREATER_THAN".equals(type)) {
			// The value must be an integer, or NumberFormatException propagates. With data "ABCD"
			// and value "3", the length test is true.
			result = d.length() > Integer.parseInt(v.trim());
		} else if ("FIELD_LENGTH_LESS_THAN".equals(type)) {
			result = d.length() < Integer.parseInt(v.trim());
		} else if ("BIT_FLAG".equals(type)) {
			result = bitsMatch(toNumber(d), v);
		} else if (type.startsWith("LESS_THAN") || type.startsWith("GREATER_THAN")) {
			int c = order(d, v);
			if (type.startsWith("LESS_THAN")) {
				result = type.endsWith("EQUALS") ? c <= 0 : c < 0;
			} else {
				result = type.endsWith("EQUALS") ? c >= 0 : c > 0;
			}
		} else {
			// The message shows the compare type as stored, before it is uppercased or has "!"
			// removed.
			throw new BridgeGateException("Unknown compare type: " + compareType);
		}
		// NOT is applied after the compare, so it also inverts TRUE, FALSE and the null cases.
		result = not ? !result : result;
		if (saveEvalInfo) {
			// The trace shows the data and value as passed in, before trimming or case folding,
			// for example ":'abc' NOT EQUALS 'x' = true".
			evalSB.append(":'" + data + "' " + (not ? "NOT " : "") + type + " '" + value + "' = " + result);
		}
		return result;
	}

	/**
	 * With a bit map, each bit position (1 is the lowest bit) must hold its value (0 or 1);
	 * without one, the bit at the index given as compare value must be set.
	 */
	private boolean bitsMatch(BigDecimal n, String v) {
		// Data that is not numeric gives false. toBigInteger drops any fraction, so "5.9" is
		// tested as 5.
		if (n == null) {
			return false;
		}
		java.math.BigInteger bits = n.toBigInteger();
		LinkedHashMap<String, String> map = getBitMapValuesAsLinkedHashMap();
		if (map == null) {
			// Without a bit map, the compare value is a 0-based bit index, so "0" tests the lowest
			// bit. With a map, the positions are 1-based: data "5" (binary 101) matches {1=1, 2=0,
			// 3=1}.
			return v != null && bits.testBit(Integer.parseInt(v.trim()));
		}
		for (Map.Entry<String, String> e : map.entrySet()) {
			// Every pair must hold, and a key that is not a number throws NumberFormatException.
			if (bits.testBit(Integer.parseInt(e.getKey().trim()) - 1) != "1".equals(e.getValue().trim())) {
				return false;
			}
		}
		return true;
	}

	/** Orders two values as dates when both patterns parse them, as numbers when both are numeric, else as text. */
	private int order(String d, String v) {
		// Dates are used only when both patterns are set and both values parse. Otherwise numbers
		// are tried, then text. "9" against "10" orders as 9 < 10 numerically, where text order
		// would put "9" after "10".
		if (inboundDatePattern != null && inboundDatePattern2 != null) {
			java.util.Date d1 = toDate(d, inboundDatePattern);
			java.util.Date d2 = toDate(v, inboundDatePattern2);
			if (d1 != null && d2 != null) {
				return d1.compareTo(d2);
			}
		}
		BigDecimal n1 = toNumber(d);
		BigDecimal n2 = toNumber(v);
		if (n1 != null && n2 != null) {
			return n1.compareTo(n2);
		}
		return d.compareTo(v);
	}

	private static BigDecimal toNumber(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	private static java.util.Date toDate(String s, String pat) {
		if (pat == null) {
			return null;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pat);
			// Strict parsing rejects out-of-range parts such as month 13. Any failure, including
			// null input, gives null.
			sdf.setLenient(false);
			return sdf.parse(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Combines the results of the child conditions by their operators; the first true OR child
	 * decides at once.
	 */
	private boolean combine(ChildTest test) throws BridgeGateException {
		// andBool stays null until the first child that is not OR, and a null or AND operator
		// counts as AND. For A(AND,true), B(OR,false), C(AND,false) the result is false. A true OR
		// child returns at once, so later children are not evaluated and keep their previous
		// results. Only false OR children, or an empty list, give false.
		Boolean andBool = null;
		for (Iterator itr = conditionList.iterator(); itr.hasNext();) {
			Condition child = (Condition) itr.next();
			boolean r = test.test(child);
			if ("OR".equalsIgnoreCase(child.getOperator())) {
				if (r) {
					return true;
				}
			} else {
				andBool = (andBool == null ? Boolean.TRUE : andBool) && r;
			}
		}
		return andBool != null && andBool;
	}

	private interface ChildTest {
		boolean test(Condition c) throws BridgeGateException;
	}

	/** Evaluates a work flow condition against the session values of the named work flow items. */
	public boolean evaluateCondition(WFSession wfSess) throws BridgeGateException {
		if (conditionList.size() > 0) {
			// Each child gets this condition's work flow item, so a child without WF_ITEM_ID_1
			// reads from that item.
			return combine(c -> {
				c.setWFItem(wfItem);
				return c.evaluateCondition(wfSess);
			});
		}
		this.wfSession = wfSess;
		String data = sessionValue(wfSess, wfItemId1, mapName);
		// The second operand is the constant VALUE unless RECORD_TYPE2 names something other than
		// CONSTANT. In that case it is read from the second item's session variables.
		String value = (recordType2 == null || "CONSTANT".equals(recordType2)) ? compareValue : sessionValue(wfSess, wfItemId2, mapName2);
		return compare(data, value, wfSess == null ? null : wfSess.getEncoding());
	}

	private String sessionValue(WFSession wfSess, String itemId, String name) {
		if (wfSess == null || name == null) {
			return null;
		}
		// Without an item id, the current work flow item's id is used. A null map name gives null
		// data, which makes most compare types false.
		String id = itemId != null ? itemId : (wfItem != null ? wfItem.getId() : null);
		Object o = wfSess.getSessionVar(id, name);
		return o == null ? null : o.toString();
	}

	/** Evaluates an outbound condition against the given relation. */
	public boolean compare(Relation relation, String encoding, int relationCount) throws BridgeGateException {
		// Children receive this condition's template header and session before each compare, and
		// the combined result is remembered on the group.
		if (conditionList.size() > 0) {
			return remember(combine(c -> {
				c.setTemplateHeader(templateHeader);
				c.setWfSession(wfSession);
				return c.compare(relation, encoding, relationCount);
			}));
		}
		// A new loop processor is built for each leaf compare, and it must be configured before
		// init is called.
		oblp = new OutboundLoopProcessor();
		oblp.setWfSession(wfSession);
		oblp.setTemplateHeader(templateHeader);
		oblp.setRelation(relation);
		oblp.setRelationSequence(relationCount);
		oblp.init();
		return compareFromRelation(relation, encoding);
	}

	/**
	 * Evaluates a conditional field list of an outbound template with the loop processor the
	 * caller set in oblp; the result and details are kept for the debugger.
	 */
	public boolean evaluate(Relation relation, String encoding, StatusContainer statusContainer) throws BridgeGateException {
		// Children share the parent's loop processor and record number, so the caller must set
		// oblp on the top condition before evaluating, or the relation lookup has nothing to use.
		if (conditionList.size() > 0) {
			return remember(combine(c -> {
				c.oblp = oblp;
				c.setWfSession(wfSession);
				c.setRecordNumber(recordNumber);
				return c.evaluate(relation, encoding, statusContainer);
			}));
		}
		return compareFromRelation(relation, encoding);
	}

	public boolean evaluate(Relation relation, String encoding, StatusContainer statusContainer, DataFormatter formatter)
			throws BridgeGateException {
		return evaluate(relation, encoding, statusContainer);
	}

	private boolean compareFromRelation(Relation relation, String encoding) throws BridgeGateException {
		// The trace is cleared so getString describes only this compare.
		evalSB.setLength(0);
		// The item id is set before each lookup so each operand reads from its own item. The
		// processor keeps the second id afterwards.
		if (wfItemId1 != null) {
			oblp.setWfItemId(wfItemId1);
		}
		Object data = oblp.getDataObjectFromRelation(recordType, mapName, relation, getValueField1(), mappedFromXMLAttribute);
		String value = compareValue;
		if (recordType2 != null && !"CONSTANT".equals(recordType2)) {
			if (wfItemId2 != null) {
				oblp.setWfItemId(wfItemId2);
			}
			Object o = oblp.getDataObjectFromRelation(recordType2, mapName2, relation, getValueField2(), mappedFromXMLAttribute2);
			value = o == null ? null : o.toString();
		}
		// The trace is forced on for this compare, and the caller's setting is restored in finally
		// even when compare throws.
		boolean saved = saveEvalInfo;
		saveEvalInfo = true;
		try {
			return remember(compare(data == null ? null : data.toString(), value, encoding));
		} finally {
			saveEvalInfo = saved;
		}
	}

	private boolean remember(boolean result) {
		returnValue = result;
		return result;
	}

	/** The result of the last evaluation, null before the first. */
	public Boolean getReturnValue() {
		return returnValue;
	}

	/** What the last evaluation compared, for status messages. */
	public String getString() {
		return evalSB.toString();
	}

	public String toUIString() {
		return (getName() == null ? "" : getName()) + evalSB;
	}

	/**
	 * Returns the record type of this condition when the record matches it (or its children),
	 * else null; then the translation errors tell why the record did not match.
	 */
	public String getRecordTypeByCompare(String aRecord, String delimiter, Parser parser, String encoding, String wfItemId)
			throws BridgeGateException {
		boolean match;
		// Errors are reset on each call. A group copies its children's errors only when it does
		// not match.
		translationErrors.clear();
		if (conditionList.size() > 0) {
			match = combine(c -> {
				c.setFileType(fileType);
				c.setRecordNumber(recordNumber);
				return c.getRecordTypeByCompare(aRecord, delimiter, parser, encoding, wfItemId) != null;
			});
			for (Iterator itr = conditionList.iterator(); !match && itr.hasNext();) {
				translationErrors.addAll(((Condition) itr.next()).getTranslationErrors());
			}
		} else {
			String data = getFieldFromRecord(aRecord, delimiter, null, encoding, fileType, wfItemId);
			match = compare(data, encoding);
			if (!match) {
				translationErrors.add(LocalizedText.encodeKey("ERR_COND_RET_FALSE_FOR_") + (getName() == null ? "" : getName())
						+ " record " + recordNumber + ": '" + data + "' " + (compareActionNot ? "NOT " : "") + compareType + " '" + compareValue + "'");
			}
		}
		// A match with no record type returns "" rather than null, so callers must test for null,
		// not for emptiness.
		return match ? (recordType != null ? recordType : "") : null;
	}

	/**
	 * Cuts the compared value from a record: the record (or its SUBSTRING) at record level, the
	 * 1-based FIELDNUM-th delimited field, or the 1-based inclusive BEGIN..END positions.
	 */
	public String getFieldFromRecord(String aRecord, String delimiter, Record record, String encoding, String fileType, String wfItemId)
			throws BridgeGateException {
		if (aRecord == null) {
			return null;
		}
		// Record level, or no field number but a SUBSTRING spec, compares the whole record or the
		// part that the substring spec selects.
		if ("RECORD".equals(level) || "RECORD_LEVEL".equals(level) || (fieldNum <= 0 && substring != null)) {
			if (substring == null) {
				return aRecord;
			}
			try {
				return new DataFormatUtil().getSubString(aRecord, substring, encoding);
			} catch (Exception e) {
				throw new BridgeGateException("Error getting substring: " + e.getMessage());
			}
		}
		if (fieldNum > 0) {
			if ("EXCEL".equals(fileType) || "CSV".equals(fileType)) {
				// Spreadsheet and CSV records default to a comma delimiter.
				return DataFormatUtil.getFieldFromCSVRecord(aRecord, delimiter == null || delimiter.isEmpty() ? "," : delimiter, fieldNum);
			}
			if (delimiter == null || delimiter.isEmpty()) {
				// Without a delimiter, the whole record counts as field 1 and every other field is
				// null.
				return fieldNum == 1 ? aRecord : null;
			}
			// The -1 limit keeps trailing empty fields, and quoting makes the delimiter literal.
			// "A|B||" gives "" for field 4 and null for field 5.
			String[] parts = aRecord.split(Pattern.quote(delimiter), -1);
			return fieldNum <= parts.length ? parts[fieldNum - 1] : null;
		}
		// For "ABCDEFG", begin 3 and end 5 give the substring from 2 to 5, which is "CDE". Begin
		// -1 with end 2 gives the range 5 to 7, which is "FG".
		int b = begin == -1 ? aRecord.length() - end : begin - 1;
		int e = begin == -1 ? aRecord.length() : end;
		// An out-of-range span gives null instead of throwing. The defaults begin 0 and end 0
		// start at -1 and therefore also give null.
		if (b < 0 || e > aRecord.length() || b > e) {
			return null;
		}
		return aRecord.substring(b, e);
	}

	/**
	 * Sets the file type and, for a condition naming a field (FIELD_NAME), takes the field's
	 * position and type from the record of the template body it belongs to.
	 */
	public void calculateDerived(Record body, String fileType) {
		// The file type is set even when nothing else can be derived.
		setFileType(fileType);
		if (body == null || compareField == null || recordType == null) {
			return;
		}
		Record rec = body.getRecordByType(recordType);
		if (rec == null) {
			return;
		}
		List<TemplateItem> fields = rec.getFieldList();
		for (int i = 0; i < fields.size(); i++) {
			TemplateItem item = fields.get(i);
			if (item instanceof Field && compareField.equals(item.getName())) {
				Field f = (Field) item;
				// Fixed-length files use fieldNum 0, so the begin and end positions decide. Other
				// files use the 1-based index in the field list, which counts non-Field items too:
				// for [comment, A, B] the field named B gets 3.
				fieldNum = "FIXED_LENGTH".equals(fileType) ? 0 : i + 1;
				begin = f.getBegin();
				end = f.getEnd();
				setFieldType(f.getFieldType());
				fieldOutlineLevel = f.getFieldOutlineLevel();
				// The first field with the name wins.
				return;
			}
		}
	}

	/** The dotted FIELD_OUTLINE_LEVEL as numbers ("3.2" gives [3, 2]); empty when not set. */
	public List<Integer> getFieldLevels() {
		List<Integer> levels = new ArrayList<Integer>();
		if (fieldOutlineLevel != null && !fieldOutlineLevel.isEmpty() && !"null".equalsIgnoreCase(fieldOutlineLevel)) {
			for (String s : fieldOutlineLevel.split("\\.")) {
				// A blank segment becomes a null entry, so "3..2" gives [3, null, 2]. A segment
				// that is not a number throws.
				levels.add(s.trim().isEmpty() ? null : Integer.valueOf(s.trim()));
			}
		}
		return levels;
	}

	public Field getValueField1() {
		return valueField(recordType, mapName, parentString, mappedFromXMLAttribute);
	}

	public Field getValueField2() {
		return recordType2 == null ? null : valueField(recordType2, mapName2, parentString2, mappedFromXMLAttribute2);
	}

	/**
	 * A new Field is built on each call, holding the record type, map name and parent.
	 */
	private Field valueField(String rt, String mn, String parent, boolean xmlAttr) {
		Field f = new Field();
		f.setRecordType(rt);
		f.setMapName(mn);
		f.setParent(parent);
		return f;
	}

	/** Copies the settings of this condition (and clones of its children) into the given one. */
	protected void cloneInto(Condition c) {
		// The attribute map is shared with the clone, while children are cloned through their own
		// clone. Session, item, loop processor, template header, saveEvalInfo, trace, errors and
		// the last result are not copied, so the clone starts with these fresh.
		c.attributeMap = attributeMap;
		c.setName(getName());
		c.setMapRepetitionIndex(getMapRepetitionIndex());
		c.structureIndex = structureIndex;
		c.compareType = compareType; c.compareValue = compareValue; c.compareField = compareField;
		c.level = level; c.recordType = recordType; c.recordType2 = recordType2;
		c.mapName = mapName; c.mapName2 = mapName2; c.parentString = parentString; c.parentString2 = parentString2;
		c.operator = operator; c.childOperator = childOperator; c.defaultChildOpUsed = defaultChildOpUsed;
		c.fieldNum = fieldNum; c.fieldOutlineLevel = fieldOutlineLevel; c.begin = begin; c.end = end;
		c.recordNumber = recordNumber; c.substring = substring; c.bitMap = bitMap; c.pattern = pattern;
		c.inboundDatePattern = inboundDatePattern; c.inboundDatePattern2 = inboundDatePattern2;
		c.fieldType = fieldType; c.fileType = fileType; c.lineDelimiter = lineDelimiter;
		c.compareActionTrim = compareActionTrim; c.compareActionIgnoreCase = compareActionIgnoreCase;
		c.compareActionNot = compareActionNot; c.mapping2Hex = mapping2Hex;
		c.mappedFromXMLAttribute = mappedFromXMLAttribute; c.mappedFromXMLAttribute2 = mappedFromXMLAttribute2;
		c.wfItemId1 = wfItemId1; c.wfItemId2 = wfItemId2; c.wfItemName1 = wfItemName1; c.wfItemName2 = wfItemName2;
		c.wfItemLocation1 = wfItemLocation1; c.wfItemLocation2 = wfItemLocation2;
		c.outboundName1 = outboundName1; c.outboundName2 = outboundName2; c.wfitemDependTimeout = wfitemDependTimeout;
		c.variableCollectionAction1 = variableCollectionAction1; c.variableCollectionIndex1 = variableCollectionIndex1;
		c.mapRepetitionIndex2 = mapRepetitionIndex2; c.isConditionGroup = isConditionGroup;
		c.calledWorkFlowAccountNameOne = calledWorkFlowAccountNameOne; c.calledWorkFlowAccountNameTwo = calledWorkFlowAccountNameTwo;
		c.calledWorkFlowGroupOne = calledWorkFlowGroupOne; c.calledWorkFlowGroupTwo = calledWorkFlowGroupTwo;
		c.calledWorkFlowOne = calledWorkFlowOne; c.calledWorkFlowTwo = calledWorkFlowTwo;
		c.conditionList = new ArrayList(conditionList.size());
		for (Object o : conditionList) {
			c.conditionList.add(((Condition) o).clone());
		}
	}

	@Override
	public Object clone() {
		// This always builds a plain Condition, so a subclass has to override clone and call
		// cloneInto to keep its own type.
		Condition c = new Condition();
		cloneInto(c);
		return c;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * The texts keep the order of COMPARE_TYPES, so an index into this array is also an index into
	 * the type keys.
	 */
	public static String[] getLocalizedCompareTypes() {
		return localize(COMPARE_TYPES);
	}

	public static String[] getLocalizedMQCompareTypes() {
		return localize(MQ_COMPARE_TYPES);
	}

	private static String[] localize(String[] keys) {
		String[] out = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			out[i] = LocalizedText.getLocalizedString(keys[i]);
		}
		return out;
	}

	/** The compare type shown as the localized text; the text itself when it is no known type. */
	public static String getCompareTypeFromLocalizedType(String localized) {
		// COMPARE_TYPES is searched before MQ_COMPARE_TYPES, so a key in both resolves from the
		// first. Text that matches no localized type passes through unchanged, which lets raw keys
		// such as "EQUALS" through.
		for (String[] keys : new String[][] { COMPARE_TYPES, MQ_COMPARE_TYPES }) {
			for (String k : keys) {
				if (LocalizedText.getLocalizedString(k).equals(localized)) {
					return k;
				}
			}
		}
		return localized;
	}

	/** The bit map as position/value pairs ("3=1,5=0" gives {3=1, 5=0}); null when none is set. */
	public LinkedHashMap<String, String> getBitMapValuesAsLinkedHashMap() {
		if (bitMap == null || bitMap.isEmpty()) {
			return null;
		}
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// Pairs without "=" or starting with "=" are skipped, and nothing is trimmed here:
		// "3=1,x,=0" gives {3=1}. For a repeated position the later value wins, at the position
		// where that key first appeared.
		for (String pair : bitMap.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	/** Stores the pairs as the bit map text; null clears it. */
	public void setBitMapValuesAsLinkedHashMap(LinkedHashMap<String, String> map) {
		if (map == null) {
			bitMap = null;
			return;
		}
		// An empty map stores "", which getBitMapValuesAsLinkedHashMap reads back as null.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		bitMap = sb.toString();
	}

	/** The parent path; "NONE" for a top-level condition. */
	public String getParentStringSimple() {
		return parentString == null || parentString.isEmpty() ? "NONE" : parentString;
	}

	// ---- accessors ----
	public ArrayList<Condition> getConditionList() { return conditionList; }
	/**
	 * A null list becomes an empty one, so the size checks in the evaluation methods never meet
	 * null.
	 */
	public void setConditionList(ArrayList list) { conditionList = list == null ? new ArrayList() : list; }
	public Map getAttributeMap() { return attributeMap; }
	public void setAttributeMap(Map map) { attributeMap = map; }
	public String getCompare() { return compareType; }
	public void setCompare(String s) { compareType = intern(s); }
	public String getCompareValue() { return compareValue; }
	public void setCompareValue(String s) { compareValue = s; }
	public String getCompareField() { return compareField; }
	public void setCompareField(String s) { compareField = s; }
	public String getLevel() { return level; }
	public void setLevel(String s) { level = intern(s); }
	public String getRecordType() { return recordType; }
	public void setRecordType(String s) { recordType = intern(s); }
	public String getRecordType2() { return recordType2; }
	public void setRecordType2(String s) { recordType2 = intern(s); }
	public String getMapName() { return mapName; }
	public void setMapName(String s) { mapName = s; }
	public String getMapName2() { return mapName2; }
	public void setMapName2(String s) { mapName2 = s; }
	public String getMapRepetitionIndex2() { return mapRepetitionIndex2; }
	public String getParentString() { return parentString; }
	public void setParentString(String s) { parentString = s; }
	public String getParentString2() { return parentString2; }
	public void setParentString2(String s) { parentString2 = s; }
	public String getOperator() { return operator; }
	public void setOperator(String s) { operator = s; }
	public String getChildOperator() { return childOperator; }
	/**
	 * Any call clears the default flag, even one that sets "AND".
	 */
	public void setChildOperator(String s) { childOperator = s; defaultChildOpUsed = false; }
	public boolean isDefaultChildOpUsed() { return defaultChildOpUsed; }
	public int getFieldNum() { return fieldNum; }
	public void setFieldNum(int i) { fieldNum = i; }
	public void setFieldNum(Integer i) { fieldNum = i == null ? 0 : i; }
	public String getFieldOutlineLevel() { return fieldOutlineLevel; }
	public void setFieldOutlineLevel(String s) { fieldOutlineLevel = s; }
	public int getBegin() { return begin; }
	public void setBegin(int i) { begin = i; }
	public void setBegin(Integer i) { begin = i == null ? 0 : i; }
	public int getEnd() { return end; }
	public void setEnd(int i) { end = i; }
	public void setEnd(Integer i) { end = i == null ? 0 : i; }
	public long getRecordNumber() { return recordNumber; }
	public void setRecordNumber(long l) { recordNumber = l; }
	public String getSubstring() { return substring; }
	public void setSubstring(String s) { substring = s; }
	public String getBitMap() { return bitMap; }
	public void setBitMap(String s) { bitMap = s; }
	public String getPattern() { return pattern; }
	public void setPattern(String s) { pattern = s; }
	public String getInboundDatePattern() { return inboundDatePattern; }
	public void setInboundDatePattern(String s) { inboundDatePattern = s; }
	public String getInboundDatePattern2() { return inboundDatePattern2; }
	public void setInboundDatePattern2(String s) { inboundDatePattern2 = s; }
	public String getFieldType() { return fieldType; }
	public void setFieldType(String s) { fieldType = intern(s); }
	public String getFileType() { return fileType; }
	public void setFileType(String s) { fileType = intern(s); }
	public String getLineDelimiter() { return lineDelimiter; }
	public void setLineDelimiter(String s) { lineDelimiter = s; }
	public boolean getCompareActionTrim() { return compareActionTrim; }
	public void setCompareActionTrim(boolean b) { compareActionTrim = b; }
	public boolean getCompareActionIgnoreCase() { return compareActionIgnoreCase; }
	public void setCompareActionIgnoreCase(boolean b) { compareActionIgnoreCase = b; }
	public boolean getCompareActionNot() { return compareActionNot; }
	public void setCompareActionNot(boolean b) { compareActionNot = b; }
	public boolean isMapping2Hex() { return mapping2Hex; }
	public void setMappedFromXMLAttribute(boolean b) { mappedFromXMLAttribute = b; }
	public void setMappedFromXMLAttribute2(boolean b) { mappedFromXMLAttribute2 = b; }
	public void setWfItemLocation1(String s) { wfItemLocation1 = s; }
	public void setWfItemLocation2(String s) { wfItemLocation2 = s; }
	public void setMapRepetitionIndex2(String s) { mapRepetitionIndex2 = s; }
	public void setVariableCollectionAction1(String s) { variableCollectionAction1 = s; }
	public void setVariableCollectionIndex1(String s) { variableCollectionIndex1 = s; }
	/** Seconds to wait for the item the condition depends on; not a number counts as 0. */
	public void setWfitemDependTimeout(String s) {
		try {
			// "30" gives 30, while blank, null or "abc" give 0.
			wfitemDependTimeout = s == null || s.trim().isEmpty() ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			wfitemDependTimeout = 0;
		}
	}
	public void setMapping2Hex(boolean b) { mapping2Hex = b; }
	public boolean isMappedFromXMLAttribute() { return mappedFromXMLAttribute; }
	public boolean isMappedFromXMLAttribute2() { return mappedFromXMLAttribute2; }
	public String getWfItemId1() { return wfItemId1; }
	public void setWfItemId1(String s) { wfItemId1 = s; }
	public String getWfItemId2() { return wfItemId2; }
	public void setWfItemId2(String s) { wfItemId2 = s; }
	public String getWfItemName1() { return wfItemName1; }
	public void setWfItemName1(String s) { wfItemName1 = s; }
	public String getWfItemName2() { return wfItemName2; }
	public void setWfItemName2(String s) { wfItemName2 = s; }
	public String getWfItemLocation1() { return wfItemLocation1; }
	public String getWfItemLocation2() { return wfItemLocation2; }
	public String getOutboundName1() { return outboundName1; }
	public void setOutboundName1(String s) { outboundName1 = s; }
	public String getOutboundName2() { return outboundName2; }
	public void setOutboundName2(String s) { outboundName2 = s; }
	public long getWfitemDependTimeout() { return wfitemDependTimeout; }
	public String getVariableCollectionAction1() { return variableCollectionAction1; }
	public String getVariableCollectionIndex1() { return variableCollectionIndex1; }
	public String getCalledWorkFlowAccountNameOne() { return calledWorkFlowAccountNameOne; }
	public void setCalledWorkFlowAccountNameOne(String s) { calledWorkFlowAccountNameOne = s; }
	public String getCalledWorkFlowAccountNameTwo() { return calledWorkFlowAccountNameTwo; }
	public void setCalledWorkFlowAccountNameTwo(String s) { calledWorkFlowAccountNameTwo = s; }
	public String getCalledWorkFlowGroupOne() { return calledWorkFlowGroupOne; }
	public void setCalledWorkFlowGroupOne(String s) { calledWorkFlowGroupOne = s; }
	public String getCalledWorkFlowGroupTwo() { return calledWorkFlowGroupTwo; }
	public void setCalledWorkFlowGroupTwo(String s) { calledWorkFlowGroupTwo = s; }
	public String getCalledWorkFlowOne() { return calledWorkFlowOne; }
	public void setCalledWorkFlowOne(String s) { calledWorkFlowOne = s; }
	public String getCalledWorkFlowTwo() { return calledWorkFlowTwo; }
	public void setCalledWorkFlowTwo(String s) { calledWorkFlowTwo = s; }
	public void setWfSession(WFSession s) { wfSession = s; }
	public void setWFItem(WorkflowItem item) { wfItem = item; }
	public void setTemplateHeader(HashMap h) { templateHeader = h; }
	public void setSaveEvalInfo(boolean b) { saveEvalInfo = b; }
	public ArrayList getTranslationErrors() { return translationErrors; }
}
