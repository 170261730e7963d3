package com.norsalor.bridgegate;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.function.Function2;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.template.IEDIFieldParent;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Record Class data structure
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class Record extends TemplateItem implements IEDIFieldParent, RecordValidation, Cloneable {

	public boolean isXML = false;
	protected String fieldType;
	protected String pattern;
	protected String dataConnection = null;
	protected String recordType = null;
	protected String delimiter = null;
	protected String parent = null;
	protected String sheetName;
	protected String sequence;
	protected boolean reportField;
	protected String reportFieldName;
	protected List<TemplateItem> fieldList;
	protected ArrayList<Record> recordList = new ArrayList<Record>(2);
	protected HashMap attribs = null;
	protected Record parentRecord = null;
	// 9999 is the index a record reports until setIndex assigns one.
	protected int childIndex = 9999;
	protected ArrayList clonedFieldList;
	protected ArrayList clonedRecordList;
	protected String queryType = null;
	protected String queryValue = null;
	protected ArrayList tableList = null;
	protected ArrayList queryLinkList = null;
	protected ArrayList clauseList = null;
	protected ArrayList<EditRule> editRuleList = new ArrayList<EditRule>(1);
	protected ArrayList<EditRule> recordRuleList = new ArrayList<EditRule>(1);
	protected String recordDatatype = null;
	protected IDataType dataType = null;
	protected HashMap<String, HashMap> fieldWithIdMap = new HashMap<String, HashMap>(1);
	private int length = 0;
	private int guiXMLSortOrder;
	private Object modifiedRecordData = null;
	private String tableName;
	private boolean logField = false;
	private String dataDepot = null;
	private String dataDepotField = null;
	private String dataDepotID = null;
	private String dataDepotFieldID = null;
	private String segmentId = null;
	private String positionNumber = null;
	private String loopId = null;
	private boolean repeatingField = false;
	private Field field;
	private boolean fixedLength = false;
	private HashMap repeatedFieldValues = new HashMap();
	private String area;
	private String lineage = null;
	private ArrayList guiRecordMappings;
	private String parentStringSimple = null;

	/**
	 * Construct a new instance.
	 */

	public Record() {
	}

	/**
	 * Extracts the record type from a recordTypeParts.
	 *
	 * @param recordTypeParts
	 *            - Record type parts.
	 * @param returnParent
	 *            - true to return the parent record type.
	 * @return - A record type.
	 */
	public static String extractRecordType(String[] recordTypeParts, boolean returnParent) {
		// For ["A","B","C"], the parent is "B" and the record type is "C". For ["A","B"], the
		// parent is "A". A single element is both the parent and the type. An empty array with
		// returnParent set yields "".
		String returnType = "";
		if (returnParent) {
			if (recordTypeParts.length == 1 || recordTypeParts.length == 2) {
				returnType = recordTypeParts[0];
			}
			else if (recordTypeParts.length > 2) {
				returnType = recordTypeParts[recordTypeParts.length - 2];
			}
		}
		else {
			if (recordTypeParts.length == 1) {
				returnType = recordTypeParts[0];
			}
			else {
				returnType = recordTypeParts[recordTypeParts.length - 1];
			}
		}
		return returnType;
	}

	/**
	 * Determines all the next-level child records of a given record.
	 *
	 * @param structureMap
	 *            - A map containing every Record associated with the
	 *            schema/template in question.
	 * @param recordType
	 *            - Name/type of the record.
	 * @return An ArrayList of all the child records.
	 */
	public static ArrayList getChildListForRecord(HashMap structureMap, String recordType) {
		ArrayList childList = new ArrayList(1);
		if (recordType != null) {
			// The values are attribute maps holding "TYPE" and "PARENT" keys. Children are found
			// by matching PARENT against recordType, and each child's TYPE is returned.
			Collection collection = structureMap.values();
			if (collection != null) {
				Iterator itr = collection.iterator();
				while (itr.hasNext()) {
					HashMap recTypeMap = (HashMap) itr.next();
					if (recordType.equals(recTypeMap.get("PARENT"))) {
						childList.add(recTypeMap.get("TYPE"));
					}
				}
			}
		}
		return childList;
	}

	/**
	 * Determines the length of the Record if it has a fixed length
	 *
	 * @return An integer length else returns 0
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Set the length of the record
	 *
	 * @param i
	 *            - Length of fixed length data
	 */
	public void setLength(int i) {
		length = i;
	}

	/**
	 * Returns the list of the specified <code>Record</code>'s child fields.
	 *
	 * @return
	 */
	@Override
	public List<TemplateItem> getFieldList() {
		if (fieldList == null) {
			fieldList = new ArrayList<TemplateItem>(1);
		}
		return fieldList;
	}

	public void setFieldList(final List<TemplateItem> fieldList) {
		this.fieldList = fieldList;
	}

	/**
	 * Returns the list of fields
	 *
	 * @return - A list of fields in this record
	 */
	public ArrayList getFieldListSorted() {
		// Rebuilt on every call, keeping only Field entries; field groups and other items are
		// dropped.
		clonedFieldList = new ArrayList(1);
		if (fieldList == null) {
			fieldList = new ArrayList(1);
		}
		for (int i = 0; i < fieldList.size(); i++) {
			Object obj = fieldList.get(i);
			if (obj instanceof Field) {
				clonedFieldList.add(obj);
			}
		}
		// Bubble sort by lower-cased map name, with a null name treated as "". Items swap only
		// when strictly greater, so equal names keep their original order.
		for (int i = 0; i < clonedFieldList.size(); i++) {
			for (int j = clonedFieldList.size() - 1; j > i; j--) {

				Field field1 = (Field) clonedFieldList.get(j - 1);
				String mapName1 = field1.getMapName();
				if (mapName1 == null) {
					mapName1 = "";
				}
				Field field2 = (Field) clonedFieldList.get(j);
				String mapName2 = field2.getMapName();
				if (mapName2 == null) {
					mapName2 = "";
				}
				if (mapName1.toLowerCase().compareTo(mapName2.toLowerCase()) > 0) {
					clonedFieldList.remove(j - 1);
					clonedFieldList.add(j, field1);
				}
			}
		}
		return clonedFieldList;
	}

	/**
	 * Get an HashMap of all the attributes of the Record
	 *
	 * @param structOnly
	 *            - true returns the attributes in a limited map used primarily
	 *            by fillAttribs
	 * @return - HashMap of the Record Attributes
	 */
	public HashMap getAttribs(boolean structOnly) {
		if (structOnly) {
			return getTemplateAttribsStructOnly();
		}
		else {
			if (attribs == null) {
				fillAttribs();
			}
			return attribs;
		}
	}

	/**
	 * Get an HashMap of all the attributes of the Record
	 *
	 * @return - HashMap of Attributes of the Record
	 */
	public HashMap getAttribs() {
		if (attribs == null){
			attribs = new HashMap(2);
		}
		return attribs;
	}

	/**
	 * Set all the attributes of the Record
	 *
	 * @param attribs
	 *            - HashMap of Record attributes
	 */
	public void setAttribs(HashMap attribs) {
		this.attribs = attribs;
		setRecordType((String) attribs.get("TYPE"));
		setParent((String) attribs.get("PARENT"));
		setDelimiter((String) attribs.get("DELIMITER"));
		dataConnection = (String) attribs.get("PREDEFINED");
		String strLength = (String) attribs.get("LENGTH");
		// Non-numeric LENGTH falls back to 0. An absent or empty value leaves the current length
		// unchanged.
		if (strLength != null && strLength.length() > 0) {
			try {
				length = Integer.parseInt(strLength);
			}
			catch (Exception e) {
				length = 0;
			}
		}
		String strGuiXMLSortOrder = (String) attribs.get("GUI_XML_SORT_ORDER");
		if (strGuiXMLSortOrder != null && strGuiXMLSortOrder.length() > 0) {
			try {
				guiXMLSortOrder = Integer.parseInt(strGuiXMLSortOrder);
			}
			catch (Exception e) {
				// An unparsable sort order becomes 1. An absent or empty value leaves the current
				// order unchanged.
				guiXMLSortOrder = 1;
			}
		}
		setSheetName((String) attribs.get("SHEET_NAME"));
		setFieldType((String) attribs.get("FIELDTYPE"));
		setPattern((String) attribs.get("PATTERN"));
		setTableName((String) attribs.get("TABLE_NAME"));
		setSegmentId((String) attribs.get("SEGMENT_ID"));
		setPositionNumber((String) attribs.get("POSITION_NUMBER"));
		setLoopId((String) attribs.get("LOOP_ID"));
		setSequence((String) attribs.get("SEQUENCE"));
		setRepeatingField("TRUE".equals(attribs.get("REPEATING")));
		setReportField("TRUE".equals(attribs.get("REPORT_ON")));
		// The report name is read only when REPORT_ON is exactly "TRUE".
		if (getReportField()) {
			setReportFieldName((String) attribs.get("REPORT_FIELD_NAME"));
		}
		setLogField("TRUE".equals(attribs.get("LOGGING_ON")));
		// The data-depot ids are read only when LOGGING_ON is exactly "TRUE".
		if (isLogField()) {
			setDataDepotID((String) attribs.get("DATA_DEPOT_NAME"));
			setDataDepotFieldID((String) attribs.get("DATA_DEPOT_FIELD_NAME"));
		}
		setRecordDatatype((String) attribs.get("DATA_TYPE"));
		// Boolean.valueOf is case-insensitive and treats null or any other text as false.
		setFixedLength(Boolean.valueOf((String) attribs.get("FIXED_LENGTH")));
		setArea((String) attribs.get("EDI_AREA"));
	}

	/**
	 * Return a map of the attributes for Record.
	 *
	 * @return A hashmap of required Record Attributes
	 */
	public HashMap getTemplateAttribsStructOnly() {
		HashMap attribs = new HashMap();
		attribs.put("TYPE", getRecordType());
		// REPEATING is added only when true, so its absence means false.
		if (isRepeatingField())
			attribs.put("REPEATING", "" + isRepeatingField());
		attribs.put("PARENT", getParent());
		attribs.put("TABLE_NAME", getTableName());
		attribs.put("SEGMENT_ID", getSegmentId());
		return attribs;
	}

	/**
	 * Fill the record attributes
	 */
	public void fillAttribs() {
		if (attribs == null){
			attribs = new HashMap(2);
		}
		attribs.put("TYPE", getRecordType());
		attribs.put("PARENT", getParent());
		attribs.put("DELIMITER", getDelimiter());
		attribs.put("PREDEFINED", getDataConnection());
		attribs.put("GUI_XML_SORT_ORDER", "" + getGuiXMLSortOrder());
		attribs.put("LENGTH", "" + getLength());
		attribs.put("SHEET_NAME", getSheetName());
		attribs.put("FIELDTYPE", getFieldType());
		attribs.put("PATTERN", getPattern());
		attribs.put("TABLE_NAME", getTableName());
		// Flags that are off are stored as null rather than "FALSE", which is the inverse of
		// setAttribs reading only "TRUE".
		attribs.put("REPORT_ON", reportField ? "TRUE" : null);
		attribs.put("REPEATING", repeatingField ? "TRUE" : null);
		attribs.put("SEGMENT_ID", getSegmentId());
		attribs.put("SEQUENCE", getSequence());
		attribs.put("POSITION_NUMBER", getPositionNumber());
		attribs.put("LOOP_ID", getLoopId());
		attribs.put("EDI_AREA", getArea());
		if (getReportField()) {
			attribs.put("REPORT_FIELD_NAME", getReportFieldName());
		}
		attribs.put("LOGGING_ON", logField ? "TRUE" : null);
		if (isLogField()) {
			attribs.put("DATA_DEPOT_NAME", getDataDepotID());
			attribs.put("DATA_DEPOT_FIELD_NAME", getDataDepotFieldID());
			attribs.put("DATA_DEPOT", getDataDepot());
			attribs.put("DATA_DEPOT_FIELD", getDataDepotField());
		}
		// A blank data type removes the key, so stale values from an earlier fill do not survive.
		if (recordDatatype != null && recordDatatype.trim().length() > 0) {
			attribs.put("DATA_TYPE", recordDatatype);
		}
		else {
			attribs.remove("DATA_TYPE");
		}
		// FIXED_LENGTH is present only when the flag is set.
		if (isFixedLength()) {
			attribs.put("FIXED_LENGTH", "TRUE");
		}
		else {
			attribs.remove("FIXED_LENGTH");
		}
	}

	/**
	 * Sets name of the record
	 *
	 * @param name
	 *            - A name for the record
	 */
	@Override
	public void setName(String name) {
		// Keeps the record type in step with the name.
		super.setName(name);
		setRecordType(name);
	}

	/**
	 * Get the label of the report field
	 *
	 * @return String - The label of the report field
	 *
	 */
	public String getReportFieldName() {
		// When reporting is on and no label is set, the record name is stored and returned as the
		// label.
		if (reportField && (reportFieldName == null || reportFieldName.length() == 0)) {
			reportFieldName = getName();
		}
		return reportFieldName;
	}

	/**
	 * Set the report field label
	 *
	 * @param reportFieldNm
	 *            - Label of the report field
	 */
	public void setReportFieldName(final String reportFieldNm) {
		reportFieldName = reportFieldNm;
	}

	/**
	 * Get the clauses of the Record's SQL
	 *
	 * @return ArrayList of clause items
	 */
	public ArrayList getClauseList() {
		if (clauseList == null) {
			clauseList = new ArrayList(1);
		}
		return clauseList;
	}

	/**
	 * Set the clauses of the Record's SQL
	 *
	 * @param val
	 *            - ArrayList of all the clause items
	 */
	public void setClauseList(ArrayList val) {
		clauseList = val;
	}

	/**
	 * Return the WHERE Clause
	 *
	 * @return - WHERE Clause
	 */
	public Clause getWhereClause() {
		Clause retClause = null;
		// The first clause whose type is "WHERE" wins; null means there is none.
		Iterator itr = getClauseList().iterator();
		while (itr.hasNext()) {
			Clause clause = (Clause) itr.next();
			if (clause.type.equals("WHERE")) {
				retClause = clause;
				break;
			}
		}
		return retClause;
	}

	/**
	 * Return the parent of this record
	 *
	 * @return String - Parent of this record
	 */
	public String getParent() {
		return parent;
	}

	/**
	 * Set the parent
	 *
	 * @param parent
	 *            - The name of the parent record of this record
	 */
	public void setParent(String parent) {
		this.parent = parent;
		invalidateParentStringSimple();
	}

	/**
	 * Returns the parent string for a lineage where at least one parent is the
	 * parentString given
	 *
	 * @param parentString
	 *            String representing the name of a parent
	 * @return Returns null if not found, else a String representing at least
	 *         one parent besides this Record
	 */
	public String getParentString(String parentString) {
		String retVal = null;
		// A null or "NONE" parent means the whole simple parent string is wanted.
		if (parentString == null || parentString.equals("NONE")) {
			retVal = getParentStringSimple();
		}
		else {
			String simple = getParentStringSimple();
			// The (char) 30 separator must appear on both sides of parentString, so only a whole
			// interior element matches. The last element of the string has no trailing separator
			// and never matches. For example, in "NONE␞HEADER␞COMPANY" a search for "HEADER" finds
			// "␞HEADER␞" and returns "HEADER␞COMPANY".
			int index = simple.lastIndexOf(new Character((char) 30) + parentString + new Character((char) 30));
			if (index >= 0) {
				// Skips only the leading separator, so the result starts with the matched parent
				// name.
				retVal = simple.substring(index + new Character((char) 30).toString().length());
			}
		}
		return retVal;
	}

	/**
	 * Get the List of Query Links. Return the existing list if it is not null
	 * else return a new list
	 *
	 * @return - An ArrayList containing all the QueryLinkList items
	 */
	public ArrayList getQueryLinkList() {
		if (queryLinkList == null) {
			queryLinkList = new ArrayList(1);
		}
		return queryLinkList;
	}

	/**
	 * Set the List of Query Links
	 *
	 * @param newQueryLinkList
	 *            - ArrayList containing all the QueryLinkList items
	 */
	public void setQueryLinkList(ArrayList newQueryLinkList) {
		queryLinkList = newQueryLinkList;
	}

	/**
	 * The type of the Query
	 *
	 * @return String type of the Query
	 */
	public String getQueryType() {
		return queryType;
	}

	/**
	 * Set the type of the Query
	 *
	 * @param queryType
	 *            - The Query Type
	 */
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	/**
	 * The record type
	 *
	 * @return String type of the record
	 */
	public String getRecordType() {
		return recordType;
	}

	/**
	 * Set the record type
	 *
	 * @param recordType
	 *            - The Record Type
	 */
	public void setRecordType(String recordType) {
		this.recordType = recordType;
		if (this.recordType != null)
         {
         this.recordType.intern();
         }
		invalidateParentStringSimple();
	}

	/**
	 * Uses current and the parent to create a record type
	 *
	 * @return The new record types.
	 */
	public String getSelectString() {
		StringBuilder selectString = new StringBuilder();
		// The parent's type is prefixed only for XML records whose parent is not the "NONE" root.
		// For example, a parent HEADER and type LINE give "HEADER/LINE".
		if (isXML && parentRecord != null && !"NONE".equals(parentRecord.getRecordType())) {
			selectString.append(parentRecord.getRecordType()).append("/");
		}
		selectString.append(getRecordType());
		return selectString.toString();
	}

	/**
	 * Return a list of all Tables referenced in the record.
	 *
	 * @return - A list of all Table names used in the record.
	 */
	public ArrayList getTableList() {
		if (tableList == null) {
			tableList = new ArrayList(1);
		}
		return tableList;
	}

	/**
	 * Set a list of all Tables referenced in the record.
	 *
	 * @param tableList
	 *            - List of Table names used in the record.
	 */
	public void setTableList(ArrayList tableList) {
		this.tableList = tableList;
	}

	/**
	 * Custom String for displaying in the Browser view
	 *
	 * @return The Record type
	 */
	@Override
	public String toString() {
		if (isXML) {
			return "<" + getName() + ">";
		}
		else {
			return getName();
		}
	}

	public String getQueryValue() {
		return queryValue;
	}

	public void setQueryValue(String queryValue) {
		this.queryValue = queryValue;
	}

	/**
	 * Get the Delimiter of the Record
	 *
	 * @return String - Record Delimiter
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * Set the Record Delimiter
	 *
	 * @param delimiter
	 *            - The delimiter of the record
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * Returns the index of the Record
	 *
	 * @return int - Index of the Record
	 */
	public int getIndex() {
		return childIndex;
	}

	/**
	 * Set the Index of the Record
	 *
	 * @param s
	 *            - Index Position
	 */
	public void setIndex(int s) {
		childIndex = s;
	}

	/**
	 * Returns a copy of the specified <code>Record</code>.
	 *
	 * @return
	 */
	@Override
	public Object clone() {
		// super.clone() copies fields shallowly. The lists below are then replaced by copies:
		// attributes, clauses, query links and tables are shallow list copies; edit rules, record
		// rules, GUI mappings and the field are cloned element by element. The child record list
		// is the same instance as the source's.
		Record newRecord = null;

		try {
			// must include nested objects and values (such as lists/non
			// primitives)
			newRecord = (Record) super.clone();
			newRecord.attribs = (HashMap) getAttribs().clone();
			newRecord.setClauseList((ArrayList) getClauseList().clone());
			newRecord.setDelimiter(getDelimiter());
			newRecord.setFieldList(new ArrayList<TemplateItem>(getFieldList()));
			newRecord.setName(getName());
			// Assigned directly, unlike setParent, so no invalidation walk runs over the shared
			// children.
			newRecord.parent = parent;
			newRecord.setQueryLinkList((ArrayList) getQueryLinkList().clone());
			newRecord.setQueryType(getQueryType());
			newRecord.setQueryValue(getQueryValue());
			newRecord.recordType = recordType;
			newRecord.setTableList((ArrayList) getTableList().clone());
			newRecord.setRecordList(getRecordList());
			if (getField() != null) {
				newRecord.setField((Field) getField().clone());
			}
			List<EditRule> EditRuleClone = new ArrayList<EditRule>(getEditRuleList().size());
			for (int i = 0; i < getEditRuleList().size(); i++) {
				EditRuleClone.add((EditRule) getEditRuleList().get(i).clone());
			}
			newRecord.setEditRuleList((ArrayList) EditRuleClone);
			List<EditRule> RecordRuleClone = new ArrayList<EditRule>(getRecordRules().size());
			for (int i = 0; i < getRecordRules().size(); i++) {
				RecordRuleClone.add((EditRule) getRecordRules().get(i).clone());
			}
			newRecord.setRecordRuleList((ArrayList) RecordRuleClone);
			List<Condition> RecordMappingsForGUIClone = new ArrayList<Condition>(getRecordMappingsForGUI().size());
			for (int i = 0; i < getRecordMappingsForGUI().size(); i++) {
				RecordMappingsForGUIClone.add((Condition) ((Condition) getRecordMappingsForGUI().get(i)).clone());
			}
			newRecord.setRecordMappingsForGUI((ArrayList) RecordMappingsForGUIClone);
			newRecord.setTableName(getTableName());
			newRecord.setFixedLength(isFixedLength());
			newRecord.isXML = isXML;
			newRecord.parentStringSimple = parentStringSimple;
		} catch (CloneNotSupportedException cnse) {
			Log.debug(getClass(), "Error cloning Record: " + this + cnse.getMessage());
			cnse.printStackTrace();
		}
		return newRecord;
	}

	/**
	 * Return all the rules associated to this Record
	 *
	 * @return A list of all Rules associated to the Record
	 */
	@Override
	public ArrayList<EditRule> getEditRuleList() {
		return editRuleList;
	}

	/**
	 * Restore the list of Rules for this Record
	 *
	 * @param editRuleList
	 */
	public void setEditRuleList(ArrayList<EditRule> editRuleList) {
		this.editRuleList = editRuleList;
	}

	/**
	 * Returns the list of this specified <code>Record</code>'s child records.
	 *
	 * @return
	 */
	public ArrayList<Record> getRecordList() {
		return recordList;
	}

	public void setRecordList(ArrayList recordList) {
		this.recordList = recordList;
	}

	/**
	 * Returns all of the <code>FieldGroup</code>s associated to this <code>Record</code>
	 *
	 * @return
	 */
	public ArrayList<FieldGroup> getFieldGroups() {
		return getFieldGroups(false);
	}

	/**
	 * Returns all of the <code>FieldGroup</code>s associated to this <code>Record</code>
	 *
	 * @param excludeNonRepeatingFG
	 *            Exclude non-repeating field groups.
	 * @return
	 */
	public ArrayList<FieldGroup> getFieldGroups(boolean excludeNonRepeatingFG) {
		// Field groups from child records come first, then those found under this record's own
		// fields.
		ArrayList fieldGroups = new ArrayList();

		Iterator recItr = getRecordList().iterator();
		while (recItr.hasNext()) {
			Record tempRec = (Record) recItr.next();
			fieldGroups.addAll(tempRec.getFieldGroups());
		}
		Iterator itr = getFieldList().iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			fieldGroups = getFieldGroupList(obj, fieldGroups);
		}

		if (excludeNonRepeatingFG) {
			ArrayList tmpFieldGroups = new ArrayList();
			Iterator itr1 = fieldGroups.iterator();
			while (itr1.hasNext()) {
				Object obj = itr1.next();
				// Non-FieldGroup entries are kept when filtering.
				if (!(obj instanceof FieldGroup) || ((FieldGroup) obj).isRepeatingField()) {
					tmpFieldGroups.add(obj);
				}
			}

			fieldGroups = tmpFieldGroups;
		}

		return fieldGroups;
	}

	/**
	 * @return the localFieldGroups
	 */
	public List<FieldGroup> getLocalFieldGroups() {

		List<FieldGroup> fgList = new ArrayList<>();

		for (Object o : getFieldList()) {
			if (o instanceof FieldGroup) {
				fgList.add((FieldGroup) o);
			}
		}

		return fgList;
	}

	/**
	 * Gets the recodList sorted in ascending order.
	 *
	 * @return - An arrayList containing all the sorted Record items
	 */
	public ArrayList getRecordListSorted() {
		// The clones are taken once and cached. Later changes to recordList are not reflected, and
		// the cached list is re-sorted in place on each call.
		if (clonedRecordList == null) {
			clonedRecordList = new ArrayList(1);
			if (recordList == null) {
				recordList = new ArrayList(1);
			}
			for (int i = 0; i < recordList.size(); i++) {
				Record record = recordList.get(i);
				clonedRecordList.add(record.clone());
			}

		}

		// Same bubble sort as the field list, keyed on lower-cased record type, with null treated
		// as "".
		for (int i = 0; i < clonedRecordList.size(); i++) {
			for (int j = clonedRecordList.size() - 1; j > i; j--) {

				Record record1 = (Record) clonedRecordList.get(j - 1);
				String recordName1 = record1.getRecordType();
				if (recordName1 == null) {
					recordName1 = "";
				}
				Record record2 = (Record) clonedRecordList.get(j);
				String recordName2 = record2.getRecordType();
				if (recordName2 == null) {
					recordName2 = "";
				}
				if (recordName1.toLowerCase().compareTo(recordName2.toLowerCase()) > 0) {
					clonedRecordList.remove(j - 1);
					clonedRecordList.add(j, record1);
				}
			}

		}
		return clonedRecordList;
	}

	/**
	 * Returns the "lineage" of this record - example would be
	 * "NONE|HEADER|COMPANY|DIVISION|EMPLOYEE"
	 *
	 * @return
	 */
	public String getFullLineage() {
		// The lineage is cached on first call. The root contributes only its own type, and each
		// level appends (char) 30 and its type. For example, NONE → HEADER → COMPANY gives
		// "NONE␞HEADER␞COMPANY".
		if (lineage == null) {
			if (getParentRecord() == null) {
				lineage = getRecordType();
			}
			else {
				lineage = new StringBuffer(getParentRecord().getFullLineage()).append((char) 30).append(getRecordType()).toString();
			}
		}
		return lineage;
	}

	/**
	 * Returns a list of all lineage strings beginning with this record and
	 * including all children
	 *
	 * @return
	 */
	public List<String> getFullLineageWithChildren() {

		List<String> fullLineageList = new ArrayList<String>();

		fullLineageList.add(getFullLineage());

		for (TemplateItem childTemplateItem : recordList) {
			if (childTemplateItem instanceof Record) {
				fullLineageList.addAll(((Record) childTemplateItem).getFullLineageWithChildren());
			}
		}

		return fullLineageList;
	}

	/**
	 * Returns a list of all lineage strings beginning with this record and
	 * including its immediate children
	 *
	 * @return
	 */
	public List<String> getFullLineageWithImmediateChildren() {

		List<String> fullLineageList = new ArrayList<String>();

		fullLineageList.add(getFullLineage());

		for (TemplateItem childTemplateItem : recordList) {
			if (childTemplateItem instanceof Record) {
				fullLineageList.add(((Record) childTemplateItem).getFullLineage());
			}
		}

		return fullLineageList;
	}

	/**
	 * Returns a "deep" record for the specified recordType/parentString.
	 *
	 * @param recordType
	 * @param parentString
	 * @return
	 */
	public Record getRecordFromAbsolute(String recordType, String parentString) {
		return getRecordFromAbsolute(new StringBuilder(parentString).append((char) 30).append(recordType).toString());
	}

	/**
	 * Returns a "deep" record for the specified full lineage EX - if you want
	 * record "GROUP" return NONE|HEADER|COMPANY|DIVISION|EMPLOYEE|GROUP
	 *
	 * @param fullPathToRecord
	 * @return
	 */
	public Record getRecordFromAbsolute(String fullPathToRecord) {
		if (fullPathToRecord == null) {
			return null;
		}
		else if (!fullPathToRecord.startsWith("NONE")) {
			// Paths are made absolute by prefixing "NONE" and the separator, matching lineages
			// that start at a "NONE" root.
			fullPathToRecord = "NONE" + (char) 30 + fullPathToRecord;
		}
		return getRecordFromAbsoluteInternal(fullPathToRecord);
	}

	/**
	 * Returns a "deep" record for the specified full lineage EX - if you want
	 * record "GROUP" return NONE|HEADER|COMPANY|DIVISION|EMPLOYEE|GROUP
	 *
	 * @param fullPathToRecord
	 * @return
	 */
	private Record getRecordFromAbsoluteInternal(String fullPathToRecord) {
		// Resolves the path from whatever node it is called on. If the path extends this lineage
		// it descends; otherwise it climbs to the parent, and returns null at the root.
		if (fullPathToRecord == null) {
			return null;
		}
		Record record = null;
		String lineage = getFullLineage();
		if (fullPathToRecord.equals(lineage)) {
			// we are the record we want
			record = this;
		}
		else if (fullPathToRecord.startsWith(lineage)) {

			// determine what level this is requesting
			// we want to go any further down
			int nextDelim = fullPathToRecord.indexOf(30, lineage.length() + 1);
			String nextLevel = null;
			if (nextDelim == -1) {
				// get the rest of the string
				nextLevel = fullPathToRecord.substring(lineage.length() + 1);
			}
			else {
				nextLevel = fullPathToRecord.substring(lineage.length() + 1, nextDelim);
			}

			Iterator iterator = getRecordList().iterator();
			Record child;
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				child = (Record) obj;
				// Only the first child with the matching type is followed.
				if (nextLevel.equals(child.getRecordType())) {
					record = child.getRecordFromAbsoluteInternal(fullPathToRecord);
					break;
				}
			}
		}
		else if (getParentRecord() != null) {
			// the fullPathToRecord doesn't contain our current lineage
			// need to go move up the tree
			record = getParentRecord().getRecordFromAbsoluteInternal(fullPathToRecord);
		}

		return record;
	}

	/**
	 * Returns a "deep" record with the specifed recordType and parentString.
	 *
	 * @param recordType
	 * @return
	 */
	public Record getRecordByType(String recordType, String lastParentName, boolean useParentNotParentStringSimple) {
		if (recordType == null) {
			return null;
		}
		String localLastname = lastParentName;
		if (localLastname == null) {
			return null;
		}
		Record record = null;
		// With the flag false, the search is an absolute path lookup of lastParentName followed by
		// recordType.
		if (!useParentNotParentStringSimple) {
			record = getRecordFromAbsolute(recordType, lastParentName);
		}
		else {
			String recordParentStringToUse;
			// Inside this branch the flag is always true, so each record's own parent name is
			// compared.
			if (useParentNotParentStringSimple) {
				recordParentStringToUse = getParent();
			}
			else {
				recordParentStringToUse = getParentStringSimpleRecursive();
			}
			if (recordType.equals(getRecordType()) && localLastname.equals(recordParentStringToUse)) {
				// we are the record we want
				record = this;
			}
			else if (getRecordList().size() > 0) {
				// Depth-first: each direct child is checked, then its subtree, before the next
				// sibling is tried.
				for (int i = 0; i < getRecordList().size(); i++) {
					Record childRecord = getRecordList().get(i);
					if (useParentNotParentStringSimple) {
						recordParentStringToUse = childRecord.getParent();
					}
					else {
						recordParentStringToUse = childRecord.getParentStringSimpleRecursive();
					}
					if (recordType.equals(childRecord.getRecordType()) && localLastname.equals(recordParentStringToUse)) {
						return childRecord;
					}
					else {
						record = childRecord.getRecordByType(recordType, lastParentName, useParentNotParentStringSimple);
						if (record != null) {
							return record;
						}
					}
				}
			}
		}
		return record;
	}

	/**
	 * Returns a "deep" record with the specifed recordType and parentString.
	 *
	 * @param recordType
	 * @return
	 */
	public Record getRecordByType(String recordType, String parentStringSimple) {

		return getRecordByTypeWithFieldGroup(recordType, parentStringSimple, false);
	}

    /**
     * Returns a "deep" record with the specified recordType and parentString.
     *
     * @param recordType
     * @param parentStringSimple
     * @param includeFieldGroup
     * @return Returns the parent Record of the field group if the record type
     * declares a field group (repeating). Otherwise this method returns the
     * Record with the record type and parent string specified.
     */
    public Record getRecordByTypeWithFieldGroup(String recordType, String parentStringSimple, boolean includeFieldGroup) {
        if (recordType == null) {
            return null;
        }
        String localParentStringSimple = parentStringSimple;
        if (localParentStringSimple == null) {
            return null;
        }

        Record record = null;
        // Matches on the parent record's full lineage, not on the parent name.
        String recordParentStringToUse = getParentStringSimpleRecursive();
        if (recordType.equals(getRecordType()) && localParentStringSimple.equals(recordParentStringToUse)) {
            // we are the record we want
            record = this;
        } else if (getRecordList().size() > 0) {
            for (int i = 0; i < getRecordList().size(); i++) {
                Record childRecord = getRecordList().get(i);
                recordParentStringToUse = childRecord.getParentStringSimpleRecursive();

                if (recordType.equals(childRecord.getRecordType()) && localParentStringSimple.equals(recordParentStringToUse)) {
                    return childRecord;
                } else {
                    record = childRecord.getRecordByTypeWithFieldGroup(recordType, parentStringSimple, includeFieldGroup);
                    if (record != null) {
                        return record;
                    }
                }
            }
        }

        // Used only when no record matched. The first field group of the requested type yields its
        // parent record instead of the group itself.
        if (record == null && includeFieldGroup) {
            for (Object obj : getFieldGroups()) {
                if (obj instanceof FieldGroup) {
                    FieldGroup fg = (FieldGroup) obj;
                    if (fg.getRecordType().equals(recordType)) {
                        record = fg.getParentRecord();
                        return record;
                    }
                } else {
                    continue;
                }
            }
        }

        return record;
    }

	/**
	 * Returns a "deep" record with the specified recordType.
	 *
	 * @param recordType
	 * @return
	 */
	public Record getRecordByType(String recordType) {
		return getRecordByType(recordType, false);
	}

	/**
	 * Returns a "deep" record from the VIEW with the specified recordType.
	 *
	 * @param recordType
	 * @return
	 */
	public Record getRecordByType(String recordType, boolean splitRecordType) {
		if (recordType == null) {
			return null;
		}

		String[] recordTypeParts = null;
		if (splitRecordType) {
			// "A/B/C" is split; the search first finds the parent type "B", then "C" beneath or
			// beside it.
			recordTypeParts = recordType.split("/");
			if (recordTypeParts.length > 1) {

				recordType = extractRecordType(recordTypeParts, true);
			}
		}

		Record record = null;

		if (recordType.equals(getRecordType())) {
			// we are the record we want
			record = this;
		}
		else {
			// Search order: direct children, then the whole subtree, then siblings and ancestors.
			// Each later step runs only if the earlier one finds nothing.
			record = getChildRecordByType(this, recordType);

			// search all children - extremely expensive
			if (record == null) {
				record = getRecordByTypeDeep(this, recordType);
			}

			// search sibling and uncle records
			if (record == null) {
				record = getParentOrSiblingByType(getParentRecord(), recordType, getRecordType());
			}
		}

		if (splitRecordType) {

			String recType = extractRecordType(recordTypeParts, false);

			if (record == null) {
				record = getRecordByType(recType, splitRecordType);
			}
			else {
				// The searches below start from the found record itself, so they reach the
				// original records.
				Record parentRecord = record;
				if (recordType.equals(record.getRecordType())) {
					record = getSiblingByType(parentRecord, recType);
				}
				if (record == null) {
					record = getRecordByTypeDeep(parentRecord, recType);

					if (record == null) {
						record = getParentOrSiblingByType(parentRecord, recType, recordType);
					}
				}
			}
		}

		return record;
	}

	/**
	 * Check if this record is a child of the passed in Record
	 *
	 * @param record
	 *            - The in question Record object
	 * @return true is this record is a child of the passed in Record. False
	 *         otherwise
	 */
	public boolean isChildOf(Record record) {
		boolean child = false;
		if (parentRecord != null) {
			// Walks parentRecord links up to the root using equals, so an equal but distinct
			// ancestor also counts.
			if (record.equals(parentRecord)) {
				child = true;
			}
			else {
				child = parentRecord.isChildOf(record);
			}
		}

		return child;
	}

	/**
	 * Returns the immediate child with the recordType specified by parameter
	 * recordType if such as its exists Else will return null;
	 *
	 * @param record
	 * @param recordType
	 * @return
	 */
	public Record getChildRecordByType(Record record, String recordType) {
		Record retRec = null;
		if (record != null) {
			ArrayList recList = record.getRecordList();
			Iterator itr = recList.iterator();
			while (itr.hasNext()) {
				Record innerRec = (Record) itr.next();
				if (recordType.equals(innerRec.getRecordType())) {
					retRec = innerRec;
					break;
				}
			}
			if (retRec == null) {
				// Field groups are checked only when no child record matched. The loop does not
				// stop, so the last matching group wins.
				Iterator fgItr = record.getFieldGroups().iterator();
				while (fgItr.hasNext()) {
					FieldGroup fg = (FieldGroup) fgItr.next();
					if (recordType.equals(fg.getRecordType())) {
						retRec = fg;
					}
				}
			}
		}
		return retRec;
	}

	/**
	 * Returns the record of type passed in as recordType if such as its exists
	 * Else will return null;
	 *
	 * @param recordType
	 * @return Record
	 */
	public Record getRecordByTypeDeep(String recordType) {
		Record retRec = null;
		if (!recordType.equals(getRecordType())) {
			ArrayList recList = getRecordList();
			Iterator itr = recList.iterator();
			while (itr.hasNext()) {
				Record innerRec = (Record) itr.next();
				retRec = innerRec.getRecordByTypeDeep(recordType);
				if (retRec != null) {
					break;
				}
			}
		}
		else {
			retRec = this;
		}

		if (retRec == null) {
			// The last matching field group wins here, whereas getRecordByTypeAnyDeep takes the
			// first.
			Iterator fgItr = getFieldGroups().iterator();
			while (fgItr.hasNext()) {
				FieldGroup fg = (FieldGroup) fgItr.next();
				if (recordType.equals(fg.getRecordType())) {
					retRec = fg;
				}
			}
		}

		return retRec;
	}

	public Record getRecordByTypeAnyDeep(ImmutableList<String> names) {
		Record retRec = null;
		if (!names.contains(getRecordType())) {
			ArrayList recList = getRecordList();
			Iterator itr = recList.iterator();
			while (itr.hasNext()) {
				Record innerRec = (Record) itr.next();
				retRec = innerRec.getRecordByTypeAnyDeep(names);
				if (retRec != null) {
					break;
				}
			}
		}
		else {
			retRec = this;
		}

		if (retRec == null) {
			Iterator fgItr = getFieldGroups().iterator();
			while (fgItr.hasNext()) {
				FieldGroup fg = (FieldGroup) fgItr.next();
				if (names.contains(fg.getRecordType())) {
					retRec = fg;
					break;
				}
			}
		}

		return retRec;
	}

	/**
	 * Returns the record of type passed in as recordType that is deep within
	 * the record/record list passed in if such as its exists Else will return
	 * null;
	 *
	 * @param record
	 * @param recordType
	 * @return Record
	 */
	public Record getRecordByTypeDeep(Record record, String recordType) {
		return record.getRecordByTypeDeep(recordType);
	}

	/**
	 * Returns the the sibling with with recordType if such exists Else will
	 * return null;
	 *
	 * @param record
	 * @param recordType
	 * @return Record
	 */
	public Record getSiblingByType(Record record, String recordType) {
		Record retRec = null;
		if (record != null) {
			ArrayList recList = record.getRecordList();
			Iterator itr = recList.iterator();
			while (itr.hasNext()) {
				Record innerRec = (Record) itr.next();
				retRec = getRecordByTypeDeep(innerRec, recordType);
				if (retRec != null) {
					break;
				}
			}
			if (retRec == null) {
				Iterator fgItr = record.getFieldGroups().iterator();
				while (fgItr.hasNext()) {
					FieldGroup fg = (FieldGroup) fgItr.next();
					if (recordType.equals(fg.getRecordType())) {
						retRec = fg;
					}
				}
			}
		}
		return retRec;
	}

	/**
	 * Returns the parent with recordType if such exists Else parent recursively
	 * to see if the recordType match. Will return null if no match is found;
	 *
	 * @param record
	 * @param recordType
	 * @return Record
	 */
	public Record getParentOrSiblingByType(Record record, String recordType, String lastRecType) {
		Record retRec = null;
		if (record != null) {
			// Checks the record itself, then its children in getSiblingList order, then repeats
			// one level higher with this record's type as the new anchor.
			if (!recordType.equals(record.getRecordType())) {
				ArrayList recList = record.getSiblingList(lastRecType);
				Iterator itr = recList.iterator();
				while (itr.hasNext()) {
					Record innerRec = (Record) itr.next();
					if (recordType.equals(innerRec.getRecordType())) {
						retRec = innerRec;
						break;
					}
				}
				if (retRec == null) {
					retRec = getParentOrSiblingByType(record.getParentRecord(), recordType, record.getRecordType());
				}
			}
			else {
				retRec = record;
			}
		}
		return retRec;
	}

	/**
	 * Sibling and nephews
	 *
	 * @param recType
	 * @return
	 */
	public ArrayList getSiblingList(String recType) {
		// Returns the children after the one of type recType, followed by those before it. For
		// children [A,B,C,D] and recType B, the result is [C,D,A]. If no child has that type, or B
		// is the only child, the live recordList itself is returned.
		ArrayList retList = new ArrayList(1);
		boolean foundSibling = false;
		ArrayList topSiblingList = new ArrayList();
		Iterator itr = recordList.iterator();

		while (itr.hasNext()) {
			Record rec = (Record) itr.next();
			if (foundSibling) {
				retList.add(rec);
			}
			else if (!rec.getRecordType().equals(recType)) {
				topSiblingList.add(rec);
			}
			if (rec.getRecordType().equals(recType)) {
				foundSibling = true;
			}
		}
		if (foundSibling) {
			retList.addAll(topSiblingList);
		}
		if (retList.size() == 0) {
			retList = recordList;
		}
		return retList;
	}

	/**
	 * Returns the parent Record with specified record type on the hierarchy
	 * list
	 *
	 * @param record
	 * @param recordType
	 * @return Record
	 */
	public Record getParentByTypeDeep(Record record, String recordType) {
		return getParentByTypeDeep(record, recordType, null);
	}

	/**
	 * Returns the parent of next level which has the same parse depth of the
	 * child record
	 *
	 * @param record
	 * @param recordType
	 * @param parentParseDepth
	 * @return
	 */
	public Record getParentByTypeDeep(Record record, String recordType, String parentParseDepth) {

		Record retRec = null;

		if (record != null) {

			boolean correctParseDepth = checkParseDepth(record, parentParseDepth);

			if (recordType.equals(record.getRecordType()) && correctParseDepth) {
				retRec = record;
			}
			else {
				Record parentRec = record.getParentRecord();
				retRec = getParentByTypeDeep(parentRec, recordType, parentParseDepth);
			}
		}
		return retRec;
	}

	/** Perform parse depth validation. Return true if the check encounters an exception */
	private boolean checkParseDepth(Record record, String parentParseDepth)
	{
		boolean correctParseDepth = false;
		try
		{
			// A missing record, depth or attribute counts as a match, so depth filtering applies
			// only when both depths are known.
			if (record == null || parentParseDepth == null || record.getParseDepth() == null)
			{
				correctParseDepth = true;
			}
			else if (Integer.valueOf(record.getParseDepth()) == Integer.valueOf(parentParseDepth))
			{
				correctParseDepth = true;
			}
		}
		catch(Exception ex)
		{
			// An unparsable depth also counts as a match.
			correctParseDepth = true;
		}
		return correctParseDepth;
	}

	/**
	 * Get the possible record Edit Rule
	 *
	 * @return An possible Edit Rule for the record else null;
	 *
	 */
	@Override
	public EditRule getRecordRule() {
		// Returns the single record rule kept by addRule, or null.
		if (recordRuleList.size() > 0) {
			return recordRuleList.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * Get the possible record Edit Rules
	 *
	 * @return The list of Edit Rules for the record
	 *
	 */
	@Override
	public ArrayList<EditRule> getRecordRules() {
		return recordRuleList;
	}

	public void setRecordRuleList(ArrayList<EditRule> _recordRuleList) {
		recordRuleList = _recordRuleList;
	}

	public boolean isAnyOfRecordRulesMaxLoopsGreaterThanZero() {

		boolean flag = false;
		// Scans every rule with no early exit; the result is true if any rule has a positive
		// maximum loop count.
		for (EditRule rule : recordRuleList) {
			if (rule.getMaxLoops() > 0) {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void addRule(EditRule rule) {
		// A record rule replaces any existing one, so at most one is kept. Field rules accumulate.
		// Any other rule type is ignored.
		if ("RECORD_RULE".equals(rule.getRuleType())) {
			recordRuleList.clear();
			recordRuleList.add(rule);
		}
		else if ("FIELD_RULE".equals(rule.getRuleType())) {
			editRuleList.add(rule);
		}
	}

	/**
	 * Retrieves all of this <code>Record</code>'s child records and fieldgroups.
	 *
	 * @return
	 */
	public ArrayList getChildRecords() {
		ArrayList childList = new ArrayList();
		childList.addAll(getRecordList());
		// Field groups come from the whole subtree via getFieldGroups, not only direct children.
		childList.addAll(getFieldGroups());
		return childList;
	}

	public Record getParentRecord() {
		return parentRecord;
	}

	public void setParentRecord(Record parentRecord) {
		this.parentRecord = parentRecord;
		invalidateParentStringSimple();
	}

	/**
	 * Get the Data Connection
	 *
	 * @return dataConnection
	 */
	public String getDataConnection() {
		return dataConnection;
	}

	/**
	 * Set the Data Connection
	 *
	 * @param dc
	 *            -Data Connection
	 */
	public void setDataConnection(String dc) {
		dataConnection = dc;
	}

	/**
	 * Get the worksheet name
	 *
	 * @return String - The name of the worksheet
	 */
	public String getSheetName() {
		return sheetName;
	}

	/**
	 * Set the worksheet name
	 *
	 * @param s
	 *            - The name of the worksheet
	 */
	public void setSheetName(String s) {
		sheetName = s;
	}

	/**
	 * Gets the list of mapping for the records
	 *
	 * @return ArrayList A list of Mapping for the Record in GUI Window
	 */
	public ArrayList getRecordMappingsForGUI() {
		if (guiRecordMappings == null){
			guiRecordMappings = new ArrayList();
		}
		return guiRecordMappings;
	}

	/**
	 * Sets the list of mapping for the records
	 *
	 * @param al
	 *            - ArrayList
	 */
	public void setRecordMappingsForGUI(ArrayList al) {
		guiRecordMappings = al;
	}

	/**
	 * Get the field type
	 *
	 * @return String the fieldtype
	 */
	public String getFieldType() {
		return fieldType;
	}

	/**
	 * Set the field type
	 *
	 * @param fieldType
	 *            - The type of the field
	 */
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public boolean getReportField() {
		return reportField;
	}

	public void setReportField(boolean reportField) {
		this.reportField = reportField;
	}

	/**
	 *
	 * @return String the data depot field id
	 */
	public String getDataDepotFieldID() {
		return dataDepotFieldID;
	}

	/**
	 * Set the data depot field id
	 *
	 * @param dataDepotFieldID
	 *            the dataDepotFieldID to set
	 */
	public void setDataDepotFieldID(String dataDepotFieldID) {
		this.dataDepotFieldID = dataDepotFieldID;
	}

	/**
	 * Get the data depot id
	 *
	 * @return String the data depot ID
	 */
	public String getDataDepotID() {
		return dataDepotID;
	}

	/**
	 * Set the data depot id
	 *
	 * @param dataDepotID
	 *            the dataDepotID to set
	 */
	public void setDataDepotID(String dataDepotID) {
		this.dataDepotID = dataDepotID;
	}

	/**
	 *
	 * @return String the data depot
	 */
	public String getDataDepot() {
		return dataDepot;
	}

	/**
	 *
	 * @param dataDepot
	 *            the dataDepot to set
	 */
	public void setDataDepot(String dataDepot) {
		this.dataDepot = dataDepot;
	}

	/**
	 *
	 * @return String The data depot field
	 */
	public String getDataDepotField() {
		return dataDepotField;
	}

	/**
	 *
	 * @param dataDepotField
	 *            the dataDepotField to set
	 */
	public void setDataDepotField(String dataDepotField) {
		this.dataDepotField = dataDepotField;
	}

	/**
	 *
	 * @return true if this is a logged Field, false otherwise
	 */
	public boolean isLogField() {
		return logField;
	}

	/**
	 * Mark this field as a log field.
	 *
	 * @param logField
	 *            the logField to set
	 */
	public void setLogField(boolean logField) {
		this.logField = logField;
	}

	/**
	 *
	 * @return the name of the table
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 *
	 * @param tableName
	 *            for the table
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 *
	 * @return the modified record data
	 */
	public Object getModifiedRecordData() {
		return modifiedRecordData;
	}

	public void setModifiedRecordData(Object modifiedRecordData) {
		this.modifiedRecordData = modifiedRecordData;
	}

	/**
	 *
	 * @return DataType type
	 */
	public IDataType getDataType() {
		// The data type is resolved lazily from recordDatatype and then cached.
		if (dataType == null && recordDatatype != null && recordDatatype.trim().length() > 0) {
			dataType = DataType.getDataType(recordDatatype);
		}
		return dataType;
	}

	public void setDataType(IDataType dataType) {
		this.dataType = dataType;
	}

	/**
	 *
	 * @return Gets the data type
	 */
	public String getRecordDatatype() {
		return recordDatatype;
	}

	public void setRecordDatatype(String recordDatatype) {
		this.recordDatatype = recordDatatype;
	}

	/**
	 * Get fields from the record in a Map arranged with the length of the
	 * fields
	 *
	 * @param mapToFill
	 *            - A HashMap to populate with fields and their ids
	 *
	 * @return - A HashMap of fields object filtered by length of field ID
	 */
	public HashMap<String, HashMap> getFieldsAsMap(HashMap<String, HashMap> mapToFill) {
		if (mapToFill != null) {
			fieldWithIdMap = mapToFill;
		}
		// The map is rebuilt only when it is still empty or a caller supplies a map to fill.
		// Otherwise the cached map is returned as is.
		if (fieldWithIdMap.size() == 0 || mapToFill != null) {
			Iterator itr = getFieldList().iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj instanceof Field) {
					Field tempField = (Field) obj;
					String fId = tempField.getFieldIdentifier();
					if (tempField.getFieldIdentifier() != null) {
						// Fields are bucketed by the length of their identifier, as a decimal
						// string, so getFieldByFieldId can try each prefix length.
						String lenStr = "" + fId.length();
						HashMap fields = fieldWithIdMap.get(lenStr);
						if (fields == null) {
							fields = new HashMap(1);
						}
						fields.put(fId, tempField);
						fieldWithIdMap.put(lenStr, fields);
					}
				}
				else if (obj instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup) obj;
					// Field groups add their fields into the same shared map rather than a
					// separate one.
					fg.getFieldsAsMap(fieldWithIdMap);
				}
			}
		}
		return fieldWithIdMap;
	}

	/**
	 * Determine the length of the fixed length object by looking at the length
	 * of the fields directly below this record.
	 *
	 * @return - An integer of the sum of all the field lengths.
	 */
	public int getFixedLengthFromFields() {
		int totalLen = 0;
		for (int i = 0; i < fieldList.size(); i++) {
			Object obj = fieldList.get(i);
			if (obj instanceof Field) {
				String lenstr = ((Field) obj).getLength();
				// Lengths that are null or non-integral are skipped. For example, "5", "10" and
				// "x" total 15. Field groups contribute nothing.
				if (lenstr != null && TextUtil.isIntegralNumeric(lenstr)) {
					totalLen += Integer.valueOf(lenstr).intValue();

				}
			}
		}
		return totalLen;
	}

	/**
	 * Return the fields that has a match of ID equal to the string
	 *
	 * @param value
	 *            - A field ID
	 *
	 * @return - if a match is found a Field object else returns null.
	 */
	public Field getFieldByFieldId(String value) {
		// The map is built only on first use; a record whose map was filled earlier is not
		// rescanned here.
		if (fieldWithIdMap.size() == 0) {
			getFieldsAsMap(null);
		}
		Field retField = null;
		Set idLengths = fieldWithIdMap.keySet();
		Iterator itr = idLengths.iterator();
		while (itr.hasNext()) {
			String lenStr = (String) itr.next();
			int lenVal = Integer.parseInt(lenStr);
			if (lenVal > value.length())
			 {
				continue;
			}
			HashMap fMap = fieldWithIdMap.get(lenStr);
			// Each bucket is keyed by an identifier length, so the lookup key is the first lenVal
			// characters of value. For example, with a bucket "2" holding "AB" and value "AB123",
			// the key is "AB". Buckets whose length exceeds value are skipped to avoid an
			// out-of-range substring. HashMap key order is unspecified, so when identifiers of
			// several lengths are prefixes of value, which one wins is not fixed.
			Object obj = fMap.get(value.substring(0, lenVal));
			if (obj instanceof Field) {
				retField = (Field) obj;
			}
			else if (obj instanceof FieldGroup) {
				FieldGroup fg = (FieldGroup) obj;
				retField = fg.getFieldByFieldId(value);
			}
			if (retField != null) {
				// The part after the identifier becomes the field's value. In the example, field
				// "AB" receives "123". This mutates the shared Field held in the map and stops the
				// search at the first hit.
				retField.setValue(value.substring(lenVal));
				break;
			}
		}
		return retField;
	}

	/**
	 * Locates a direct child <code>TemplateItem</code> by its map name.
	 *
	 * @param name
	 * @return the direct child having the specified map name or {@code null} if
	 *         a field or field group wasn't found having such map name.
	 */
	public TemplateItem getChildByMapName(String name) {
		// Only direct children are checked: fields by map name, field groups by record type,
		// ignoring case.
		if (name != null && !name.isEmpty()) {
			for (TemplateItem item : getFieldList()) {
				if (item instanceof Field) {
					if (name.equalsIgnoreCase(((Field) item).getMapName())) {
						return item;
					}
				}
				else if (item instanceof FieldGroup) {
					if (name.equalsIgnoreCase(((FieldGroup) item).getRecordType())) {
						return item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns a child {@code TemplateItem} with either the map name or record
	 * type matching {@code name}.
	 *
	 * @param name
	 * @return
	 */
	public TemplateItem getChild(String name) {
		TemplateItem item = getChildByMapName(name); // try by map name
		if (item == null) {
			// Falls back to a record-type search that may cover the subtree, siblings and
			// ancestors.
			item = getRecordByType(name); // try by record type
		}

		return item;
	}

	/**
	 * Locates a direct or indirect child <code>TemplateItem</code> by its map
	 * name attribute.
	 *
	 * @param name
	 * @return the child <code>TemplateItem</code> having the specified map name
	 *         or {@code null} if a field or field group wasn't found having
	 *         such a map name.
	 */
	public TemplateItem getChildByMapNameFromRecords(String name) {
		if (name != null && !name.isEmpty()) {
			TemplateItem tempItem = getChildByMapName(name);
			if (tempItem != null) {
				return tempItem;
			}
			// Direct fields and groups take priority; child records are then searched depth-first.
			for (TemplateItem item : getRecordList()) {
				if (item instanceof Record) {
					Record recItem = (Record) item;
					tempItem = recItem.getChildByMapNameFromRecords(name);
					if (tempItem != null) {
						return tempItem;
					}

				}
				if (item instanceof Field) {
					if (name.equalsIgnoreCase(((Field) item).getMapName())) {
						return item;
					}
				}
				else if (item instanceof FieldGroup) {
					if (name.equalsIgnoreCase(((FieldGroup) item).getRecordType())) {
						return item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Return the field from the Template that has the mapped to name equal to
	 * the parameter passed in.
	 *
	 * @param mapName
	 * @return
	 */
	public Field getFieldByMapName(String mapName) {
		return getFieldByMapName(mapName, null);
	}

	/**
	 * Return the field from the Template that has the mapped to name equal to
	 * the parameter passed in.
	 *
	 * @param mapName
	 * @return A field in this record to match the passed in field map name
	 */
	public Field getFieldByMapName(String mapName, String returnAsFieldDelimiter) {
		Field f = null;
		Field retVal = null;
		if (mapName != null) {
			Iterator itr = getFieldList().iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj instanceof Field) {
					f = (Field) obj;
					// Matching ignores case. Fields without a map name never match.
					if (f != null && f.getMapName() != null && mapName.equalsIgnoreCase(f.getMapName())) {
						retVal = f;
					}
					else {
						continue;
					}
				}
				else if (obj instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup) obj;
					// A field group is first tried as a single combined field, then by searching
					// its own fields.
					f = fg.returnAsField(returnAsFieldDelimiter);
					if (f == null || f.getMapName() == null || !mapName.equalsIgnoreCase(f.getMapName())) {
						f = fg.getFieldByMapName(mapName);
					}
					if (f != null && mapName.equalsIgnoreCase(f.getMapName())) {
						retVal = f;
					}
					else {
						continue;
					}
				}
				else {
					continue;
				}
				break;
			}
			if (retVal == null) {
				// Child records are searched only after nothing matched among this record's own
				// fields and groups. The first match in list order is returned.
				itr = getRecordList().iterator();
				while (itr.hasNext()) {
					Object obj = itr.next();
					if (obj instanceof Record) {
						f = ((Record) obj).getFieldByMapName(mapName);
						if (f != null && f.getMapName() != null && mapName.equalsIgnoreCase(f.getMapName())) {
							return f;
						}
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * @return the repeatingField
	 */
	public boolean isRepeatingField() {
		return repeatingField;
	}

	/**
	 * @param repeatingField
	 *            the repeatingField to set
	 */
	public void setRepeatingField(boolean repeatingField) {
		this.repeatingField = repeatingField;
	}

	/**
	 * @return the field
	 */
	public Field getField() {
		return field;
	}

	/**
	 * @param field
	 *            the field to set
	 */
	public void setField(Field field) {
		this.field = field;
	}

	/**
	 * Adds the field groups found in the object, and nested within it, to the
	 * given list.
	 *
	 * @param obj
	 * @param fieldGroups
	 * @return
	 */
	public ArrayList getFieldGroupList(Object obj, ArrayList fieldGroups) {
		Iterator<FieldGroup> fgItr = GeneralUtil.safeCast(obj, FieldGroup.class).iterator();
		while (fgItr.hasNext()) {
			FieldGroup fg = fgItr.next();
			// A group is listed when it repeats, or for any group when this record's data type is
			// EDI, HL7, multi-delimited or NCPDP. Nested field lists are always searched.
			if (fg.isRepeatingField() || (dataType != null && (dataType.isEDI() || dataType.isHL7() || dataType.isMULTI_DELIMITED() || dataType.isNCPDP()))) {
				fieldGroups.add(obj);
			}
			if (fg.getFieldList() != null) {
				for (Object flObj : fg.getFieldList()) {
					fieldGroups = getFieldGroupList(flObj, fieldGroups);
				}
			}
		}
		return fieldGroups;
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

	@Override
	public String getLoopId() {
		return loopId;
	}

	public void setLoopId(String loopId) {
		this.loopId = loopId;
	}

	public boolean isFixedLength() {
		return fixedLength;
	}

	public void setFixedLength(boolean fixedLength) {
		this.fixedLength = fixedLength;
	}

	protected void invalidateParentStringSimple() {

		// Locks on recordList, as the other parent-string methods do, while clearing the cached
		// parent string and lineage and walking the child records and field groups.
		synchronized (recordList) {
			parentStringSimple = null;
			lineage = null;
			for (Object obj : getChildRecords()) {
				if (obj instanceof Record) {
					((Record) obj).invalidateParentStringSimple();
				}
			}
		}
	}

	protected String getParentStringSimpleRecursive() {
		synchronized (recordList) {

			// The cached value is shared with getParentStringSimple, so whichever method runs
			// first fixes the cached form.
			if (parentStringSimple == null || parentStringSimple.isEmpty()) {
				Record parentRecord = getParentRecord();
				if (parent == null && parentRecord == null) {
					parentStringSimple = "";
				}
				else {
					// Uses the parent record's full lineage. With only a parent name and no parent
					// record, the result is "".
					parentStringSimple = (parentRecord != null) ? parentRecord.getFullLineage() : "";
				}
			}
		}
		return parentStringSimple;
	}

	/**
	 * Get the parentString ID of the Record. (does not support multiple
	 * parents)
	 *
	 * @return Parent String ID of the Record.
	 */
	public String getParentStringSimple() {
		synchronized (recordList) {

			// An empty string counts as not yet computed, so the value is rebuilt on each call
			// until it is non-empty.
			if (parentStringSimple == null || parentStringSimple.isEmpty()) {
				StringBuilder retString = new StringBuilder();
				ArrayList parents = new ArrayList();
				Record r = null;
				Record lastRec = this;
				// Collects ancestor types from the nearest parent upward.
				while ((r = lastRec.getParentRecord()) != null) {
					parents.add(r.getRecordType());
					lastRec = r;
				}
				// Guarantees the string starts with "NONE" even when the root record is not of
				// type "NONE". A record with no parent yields just "NONE".
				if (parents.size() == 0 || !"NONE".equals(parents.get(parents.size() - 1))) {
					parents.add("NONE");
				}
				// Reverses into root-first order joined by (char) 30. For example, the ancestors
				// [DIVISION, NONE] give "NONE␞DIVISION".
				for (int x = parents.size() - 1; x >= 0; x--) {
					retString.append(parents.get(x));

					if (x != 0) {
						retString.append((char) 30);
					}
				}

				parentStringSimple = retString.toString();
			}

		}
		return parentStringSimple;
	}

	/**
	 * Clear the hash map of repeated field values
	 */
	public void clearRepeatedFieldValues() {
		repeatedFieldValues = new HashMap();
	}

	/**
	 * Add a repeated field value to the hash map of repeated fields
	 *
	 * @param uid
	 *            - UID of the field
	 * @param idx
	 *            - The index for the repeated field values
	 * @param value
	 *            - The value of the repeated field
	 */
	public void addRepeatedFieldValue(String uid, String idx, String value) {
		HashMap internalHM = new HashMap();
		if (repeatedFieldValues.get(uid) != null) {
			internalHM = (HashMap) repeatedFieldValues.get(uid);
		}
		// Values are kept per uid, then per index. A later value for the same index replaces the
		// earlier one.
		internalHM.put(idx, value);
		repeatedFieldValues.put(uid, internalHM);
	}

	/**
	 * Return the values associated to the uid of a particular field
	 *
	 * @param uid
	 *            - The ID of the field to query for values
	 *
	 * @return A HashMap containing with field values
	 */
	public HashMap getRepeatedFieldValuesByUID(String uid) {
		// A fresh empty map is returned for an unknown uid, so changes made to it are not stored.
		return repeatedFieldValues.get(uid) != null ? (HashMap) repeatedFieldValues.get(uid) : new HashMap();
	}

	@Override
	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	@Override
	public String getArea() {
		return area;
	}

	/**
	 *
	 * @param area
	 *            The new area
	 */
	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * Return the Parent of this Record.
	 *
	 * @return
	 */
	@Override
	public IEDIFieldParent getEDIParent() {
		return getParentRecord();
	}

	/**
	 * @return the guiXMLSortOrder
	 */
	public int getGuiXMLSortOrder() {
		return guiXMLSortOrder;
	}

	/**
	 * @param guiXMLSortOrder
	 *            the guiXMLSortOrder to set
	 */
	public void setGuiXMLSortOrder(int guiXMLSortOrder) {
		this.guiXMLSortOrder = guiXMLSortOrder;
	}

	public Tuple2<TemplateItem, Integer> getElementWithFieldName(final String elementName) {

		TemplateItem child = null;
		int fieldNumber = 0;
		boolean found = false;
		if (elementName != null && !elementName.isEmpty()) {
			List<TemplateItem> fieldList = getFieldList();

			// The index is returned even when nothing is found. In that case the child is null and
			// the index equals the list size; for example, 3 fields give (null, 3).
			while (fieldNumber < fieldList.size()) {
				child = fieldList.get(fieldNumber);

				if (child instanceof Field) {
					// Unlike getChildByMapName, this match is case-sensitive.
					if (elementName.equals(((Field) child).getMapName())) {
						found = true;
						break;
					}
				}
				else if (child instanceof FieldGroup) {
					if (elementName.equals(((FieldGroup) child).getRecordType())) {
						found = true;
						break;
					}
				}

				fieldNumber++;
			}
		}

		if (!found) {
			child = null;
		}

		return new Tuple2<TemplateItem, Integer>(child, fieldNumber);
	}

	/**
	 * Determine whether or not this is an XML repeating element.
	 *
	 * @return boolean
	 */
	public boolean isXMLRepeatingElement() {
		boolean retVal = false;
		// An XML record counts as repeating only when it has no fields, no child records and no
		// field groups.
		if (isXML && getFieldList().isEmpty() && getChildRecords().isEmpty()) {
			retVal = true;
		}

		return retVal;
	}

	@Override
	public int hashCode() {
		// The hash is built from the name plus a subset of non-null fields, hashing their
		// concatenated text.
		StringBuffer sb = new StringBuffer();
		sb.append(getName());
		if (dataConnection != null) {
			sb.append(dataConnection);
		}
		if (dataType != null) {
			sb.append(dataType);
		}
		if (delimiter != null) {
			sb.append(delimiter);
		}
		if (field != null) {
			sb.append(field);
		}
		if (getFullLineage() != null) {
			sb.append(getFullLineage());
		}
		if (loopId != null) {
			sb.append(loopId);
		}
		if (parent != null) {
			sb.append(parent);
		}
		if (sheetName != null) {
			sb.append(sheetName);
		}
		if (tableList != null) {
			sb.append(tableList);
		}
		if (tableName != null) {
			sb.append(tableName);
		}
		return sb.toString().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Record record = (Record) o;

		if (childIndex != record.childIndex) {
			return false;
		}
		if (fixedLength != record.fixedLength) {
			return false;
		}
		if (guiXMLSortOrder != record.guiXMLSortOrder) {
			return false;
		}
		if (isXML != record.isXML) {
			return false;
		}
		if (length != record.length) {
			return false;
		}
		if (logField != record.logField) {
			return false;
		}
		if (repeatingField != record.repeatingField) {
			return false;
		}
		if (reportField != record.reportField) {
			return false;
		}
		if (area != null ? !area.equals(record.area) : record.area != null) {
			return false;
		}
		if (attribs != null ? !attribs.equals(record.attribs) : record.attribs != null) {
			return false;
		}
		if (clauseList != null ? !clauseList.equals(record.clauseList) : record.clauseList != null) {
			return false;
		}
		if (clonedFieldList != null ? !clonedFieldList.equals(record.clonedFieldList) : record.clonedFieldList != null) {
			return false;
		}
		if (clonedRecordList != null ? !clonedRecordList.equals(record.clonedRecordList) : record.clonedRecordList != null) {
			return false;
		}
		if (dataConnection != null ? !dataConnection.equals(record.dataConnection) : record.dataConnection != null) {
			return false;
		}
		if (dataDepot != null ? !dataDepot.equals(record.dataDepot) : record.dataDepot != null) {
			return false;
		}
		if (dataDepotField != null ? !dataDepotField.equals(record.dataDepotField) : record.dataDepotField != null) {
			return false;
		}
		if (dataDepotFieldID != null ? !dataDepotFieldID.equals(record.dataDepotFieldID) : record.dataDepotFieldID != null) {
			return false;
		}
		if (dataDepotID != null ? !dataDepotID.equals(record.dataDepotID) : record.dataDepotID != null) {
			return false;
		}
		if (dataType != null ? !dataType.equals(record.dataType) : record.dataType != null) {
			return false;
		}
		if (delimiter != null ? !delimiter.equals(record.delimiter) : record.delimiter != null) {
			return false;
		}
		if (editRuleList != null ? !editRuleList.equals(record.editRuleList) : record.editRuleList != null) {
			return false;
		}
		if (field != null ? !field.equals(record.field) : record.field != null) {
			return false;
		}
		if (fieldList != null ? !fieldList.equals(record.fieldList) : record.fieldList != null) {
			return false;
		}
		if (fieldType != null ? !fieldType.equals(record.fieldType) : record.fieldType != null) {
			return false;
		}
		if (fieldWithIdMap != null ? !fieldWithIdMap.equals(record.fieldWithIdMap) : record.fieldWithIdMap != null) {
			return false;
		}
		if (guiRecordMappings != null ? !guiRecordMappings.equals(record.guiRecordMappings) : record.guiRecordMappings != null) {
			return false;
		}
		if (getFullLineage() != null ? !getFullLineage().equals(record.getFullLineage()) : record.getFullLineage() != null) {
			return false;
		}
		if (loopId != null ? !loopId.equals(record.loopId) : record.loopId != null) {
			return false;
		}
		if (modifiedRecordData != null ? !modifiedRecordData.equals(record.modifiedRecordData) : record.modifiedRecordData != null) {
			return false;
		}
		if (parent != null ? !parent.equals(record.parent) : record.parent != null) {
			return false;
		}
		if (parentStringSimple != null ? !parentStringSimple.equals(record.parentStringSimple) : record.parentStringSimple != null) {
			return false;
		}
		if (pattern != null ? !pattern.equals(record.pattern) : record.pattern != null) {
			return false;
		}
		if (positionNumber != null ? !positionNumber.equals(record.positionNumber) : record.positionNumber != null) {
			return false;
		}
		if (queryLinkList != null ? !queryLinkList.equals(record.queryLinkList) : record.queryLinkList != null) {
			return false;
		}
		if (queryType != null ? !queryType.equals(record.queryType) : record.queryType != null) {
			return false;
		}
		if (queryValue != null ? !queryValue.equals(record.queryValue) : record.queryValue != null) {
			return false;
		}
		if (recordDatatype != null ? !recordDatatype.equals(record.recordDatatype) : record.recordDatatype != null) {
			return false;
		}
		if (recordList != null ? !recordList.equals(record.recordList) : record.recordList != null) {
			return false;
		}
		if (recordRuleList != null ? !recordRuleList.equals(record.recordRuleList) : record.recordRuleList != null) {
			return false;
		}
		if (recordType != null ? !recordType.equals(record.recordType) : record.recordType != null) {
			return false;
		}
		if (repeatedFieldValues != null ? !repeatedFieldValues.equals(record.repeatedFieldValues) : record.repeatedFieldValues != null) {
			return false;
		}
		if (reportFieldName != null ? !reportFieldName.equals(record.reportFieldName) : record.reportFieldName != null) {
			return false;
		}
		if (segmentId != null ? !segmentId.equals(record.segmentId) : record.segmentId != null) {
			return false;
		}
		if (sequence != null ? !sequence.equals(record.sequence) : record.sequence != null) {
			return false;
		}
		if (sheetName != null ? !sheetName.equals(record.sheetName) : record.sheetName != null) {
			return false;
		}
		if (tableList != null ? !tableList.equals(record.tableList) : record.tableList != null) {
			return false;
		}
		if (tableName != null ? !tableName.equals(record.tableName) : record.tableName != null) {
			return false;
		}

		return true;
	}

	public Option<TemplateItem> find(final String recordType, final String mapName) {
		if (TextUtil.isNullOrEmpty(recordType) || TextUtil.isNullOrEmpty(mapName)) {
			return None.of();
		}

		// The fold starts with this record's direct child by map name and stops at the first Some.
		// Each child record runs the same search recursively.
		return CollectionUtil.foldFast(Option.of(getChildByMapName(mapName)), getRecordList(),
				new Function2<Option<TemplateItem>, Record, Option<TemplateItem>>() {

					@Override
					public Option<TemplateItem> apply(Option<TemplateItem> arg1, Record arg2) {
						return arg1.isSome() ? arg1 : arg2.find(recordType, mapName);
					}

				}, Functions.<TemplateItem> isSome());

	}

	/**
	 * @return the parseDepth
	 */
	public String getParseDepth() {
		String retVal = null;

		try {
			// Only integral PARSEDEPTH text is returned; anything else gives null.
			if (getAttribs() != null && getAttribs().get("PARSEDEPTH") != null && TextUtil.isIntegralNumeric((String) getAttribs().get("PARSEDEPTH"))) {
				retVal = (String) getAttribs().get("PARSEDEPTH");
			}
		} catch(Exception ex) {
			Log.debug(getClass(), ()-> "", ex);
		}

		return retVal;
	}

	/**
	 * @return the parentParseDepth
	 */
	public String getParentParseDepth() {
		String retVal = null;
		try
		{
			// Only integral PARENTPARSEDEPTH text is returned; anything else gives null.
			if (getAttribs() != null && getAttribs().get("PARENTPARSEDEPTH") != null && TextUtil.isIntegralNumeric((String) getAttribs().get("PARENTPARSEDEPTH"))) {
				retVal =  (String) getAttribs().get("PARENTPARSEDEPTH");
			}
		} catch(Exception ex) {
			Log.debug(getClass(), ()->"", ex);
		}
		return retVal;
	}

}
