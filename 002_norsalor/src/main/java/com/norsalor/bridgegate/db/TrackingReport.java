/*
 * Holds a user-defined tracking report: its name, owning account, type and a list of
 * TrackingReportField column definitions. Static defaults say how the standard EDI tracking
 * columns are typed, sized and flagged for insert, update and key use. Reports round-trip through
 * toString and parse as a single delimited string. The database table name is derived from the
 * account and report names rather than relied on as stored. Field lookups and serialization go
 * through getFields, which keeps the live list sorted, and applyCustomization sets per-user sort
 * order and visibility on those same field objects.
 */
package com.norsalor.bridgegate.db;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.data.Tuple3;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.text.Collator;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class TrackingReport implements Serializable {
	
	/**
	 * Orders reports by name using the default locale's Collator, so the order is locale-aware
	 * rather than plain char order.
	 */
	public static class CASE_INSENSITIVE_COMPARE implements Comparator<TrackingReport>{ 
        public int compare(TrackingReport o1, TrackingReport o2) { 
            Collator collator = Collator.getInstance(); 
             return collator.compare(o1.getName(), o2.getName());
        }
    } 
	
	private String id = null;
	private String type;
	
	private String name;
	private String tableName;
	private String accountName;
	/**
	 * Created lazily by getFields, so getType can tell a report that never had a field list from
	 * one that has fields.
	 */
	private ArrayList<TrackingReportField> properties;
	/**
	 * Every generated table name is this prefix, then the lower-cased account name with spaces as
	 * underscores, then an underscore and the report name.
	 */
	public final static String tablePrefix = "bg_trkrpt_";
	public final static String defaultEDIName = "editracking";
	
	/**
	 * Columns appended, in this order, by addDefaultEDIDataFields; each gets its type and size
	 * from getDataTypeForCol and getSizeForCol and its flags from the three lists below.
	 */
	public static String[] allDefaultEDIColumns = {"ID","BG_TIMESTAMP","BG_TRANS_ID","ACK_ACCPT_COUNT","ACK_BG_ID","ACK_COUNT","ACK_DATE","ACK_FILE_NAME","ACK_ISA_CNTRL_NUM","ACK_STATUS","DIRECTION","FILE_NAME","GS_CNTRL_NUM","GS_RECEIVER_CODE","GS_SENDER_CODE","ISA_CNTRL_NUM","ISA_RECEIVER_ID","ISA_SENDER_ID","RESOLVED_BY","RESOLVED_COMMENT","RESOLVED_DATE","TRANS_COUNT","TRANS_DATE","TRANS_TYPE","USER_COMMENT", "VENDOR_NAME"};
	
	
	/**
	 * Membership sets the insert flag of default fields; getIsInsert uses a case-sensitive
	 * contains, so "trans_date" gets false even though getDataTypeForCol still maps it to
	 * DATETIME.
	 */
	public static List<String> insertColumns = Lists.newArrayList("ID","BG_TRANS_ID","TRANS_DATE","ISA_SENDER_ID","ISA_RECEIVER_ID","ISA_CNTRL_NUM","GS_SENDER_CODE","GS_RECEIVER_CODE","GS_CNTRL_NUM","TRANS_TYPE","TRANS_COUNT","DIRECTION","BG_TIMESTAMP","ACK_BG_ID","ACK_ISA_CNTRL_NUM","ACK_STATUS","ACK_DATE","ACK_COUNT","ACK_ACCPT_COUNT");
	/**
	 * Membership sets the key flag; these lists are public and mutable, so changing them changes
	 * the flags of every default field built afterwards.
	 */
	public static List<String> keyColumns = Lists.newArrayList("ISA_SENDER_ID","DIRECTION","GS_RECEIVER_CODE","GS_SENDER_CODE","GS_CNTRL_NUM","ISA_RECEIVER_ID","TRANS_TYPE");
	/**
	 * Membership sets the update flag; ACK_DATE is in both this list and insertColumns, so its
	 * default field is flagged insert and update but not key.
	 */
	public static List<String> updateColumns = Lists.newArrayList("ACK_BG_ID","ACK_ISA_CNTRL_NUM","ACK_STATUS","ACK_DATE","ACK_COUNT","ACK_ACCPT_COUNT"); 
	
	private String userName;
	
	private static final long serialVersionUID = -3862515538799147751L;
	
	public TrackingReport() {
	}
	
	public TrackingReport(String name) {
		this.name = name;
	}
	
	/**
	 * Copies the text properties and builds a new TrackingReportField from each source field
	 * rather than sharing the objects; userName is not copied and stays null.
	 */
	public TrackingReport(TrackingReport copyFrom) {
		if(copyFrom.getName() != null){
			name = new String(copyFrom.getName());
		}
		if(copyFrom.getAccountName() != null){
			accountName = new String(copyFrom.getAccountName());
		}
		if(copyFrom.getId() != null){
			id = new String(copyFrom.getId());
		}
		if(copyFrom.getType() != null){
			type = new String(copyFrom.getType());
		}
		if(copyFrom.getTableName() != null){
			tableName = new String(copyFrom.getTableName());
		}
		// Fields come in the source's sorted order, since getFields sorts before returning the
		// list.
		for(Iterator<TrackingReportField> i = copyFrom.getFields().iterator(); i.hasNext(); ) { 
			TrackingReportField origField = i.next();
			getFields().add(new TrackingReportField(origField));
		}
	}
	

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

	/**
	 * Duplicates are judged by id only, so a field with a null id is never added, and two fields
	 * with the same name but different ids can both be added.
	 */
	public void addFieldIfNotExists(TrackingReportField trf){
		if(trf != null && trf.getId() != null){
			boolean addField = true;
			for(TrackingReportField f: getFields()){
				if(trf.getId().equals(f.getId())){
					addField = false;
					break;
				}
			}
			if(addField){
				getFields().add(trf);
			}
		}
	}
	
	/**
	 * Returns the same live list as getFields, so changes made to it change the report.
	 */
	public ArrayList<TrackingReportField> getProperties() {
		return getFields();
	}
	
	/**
	 * Returns the fields, sorted, creating the list if needed.
	 */
	public ArrayList<TrackingReportField> getFields() {
		// Sorting on every read keeps lookups, toString and iteration in one order; a newly
		// created list is empty, so it needs no sort.
		if (properties == null) {
			properties = new ArrayList<TrackingReportField>();
		}else{
			Collections.sort(properties, new TrackingReportField.CASE_INSENSITIVE_COMPARE());
		}
		return properties;
	}
	
	/**
	 * Sets the value of the named field, adding a default field if it does not exist.
	 * 
	 * @param name
	 * @param value
	 */
	public void updateField(String name, String value) {
		// A null name does nothing; matching is by field name with exact case, and only the first
		// matching field gets the value.
		if (name != null) {
			Iterator<TrackingReportField> fieldIterator = getFields().iterator();
			boolean found = false;
			while(!found && fieldIterator.hasNext()) {
				TrackingReportField field = fieldIterator.next();
				if (name.equals(field.getFieldName())) {
					field.getField().setValue(value);
					found = true;
				} 
			}

			if (!found){
				// The new field takes its defaults from the column name: for "ACK_DATE" that is
				// DATETIME, size null, insert true, update true, key false.
				TrackingReportField newField = new TrackingReportField(name, getDataTypeForCol(name), getSizeForCol(name), getIsInsert(name), getIsUpdate(name),getIsKey(name)); 
				// The value holder must exist before setValue is called on it on the next line.
				if(newField.getField() == null){
					newField.setField(new Field());
				} 
				newField.getField().setValue(value);
				// Going through addDefaultDataField fills in sizes for VARCHAR, INTEGER and BIGINT
				// columns before the field is appended.
				addDefaultDataField(this,newField);
			}
		}
	}
	
	/**
	 * Returns the first field whose name matches exactly, or null for a null or unknown name;
	 * reading getFields re-sorts the list as a side effect.
	 */
	public TrackingReportField getFieldByName(String name) {
		TrackingReportField retField = null;
		if (name != null) {
			Iterator<TrackingReportField> fieldIterator = getFields().iterator();
			boolean found = false;
			while(!found && fieldIterator.hasNext()) {
				TrackingReportField field = fieldIterator.next();
				if (name.equals(field.getFieldName())) {
					found = true;
					retField = field;
				} 
			}
		}
		return retField;
	}
	
	/**
	 * Same search as getFieldByName, but matching on field id.
	 */
	public TrackingReportField getFieldByID(String id) {
		TrackingReportField retField = null;
		if (id != null) {
			Iterator<TrackingReportField> fieldIterator = getFields().iterator();
			boolean found = false;
			while(!found && fieldIterator.hasNext()) {
				TrackingReportField field = fieldIterator.next();
				if (id.equals(field.getId())) {
					found = true;
					retField = field;
				} 
			}
		}
		return retField;
	}

	/**
	 * Gets the table name.
	 *
	 * @return the table name
	 */
	public String getTableName() {
		String retVal = tableName;
		// The stored name is replaced when it is missing or does not contain the report name. For
		// account "North Yard" and name "orders" the generated name is
		// "bg_trkrpt_north_yard_orders"; if none can be generated, the stored value is returned as
		// it is.
		if(tableName == null ||tableName.isEmpty() || !tableName.contains(getName())) {
			// old reports may have no table name value
			String generatedTableName = generateTableName(this);
			if(generatedTableName != null && !generatedTableName.isEmpty()) {
				retVal = generatedTableName;
			}
		}
		return retVal;
	}

	/**
	 * Sets the table name.
	 *
	 * @param tableName
	 *            the new table name
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	/**
	 * 
	 * @param in
	 * @return
	 * @throws ParseException
	 */
	public static TrackingReport parse(String in) throws ParseException {
		// Reads the format toString writes: the first '|' record holds id, type, account, user,
		// name and field count; each later record holds one field's id, name, data type, size and
		// insert, update and key flags.
		TrackingReport tr = new TrackingReport();
		// StringTokenizer skips empty records, so an empty input goes straight to the
		// ParseException below.
		StringTokenizer recordTokenizer = new StringTokenizer(in,"|");
		
		if (recordTokenizer.hasMoreTokens()) {
			try {

				// see toString()
				String firstRecord = recordTokenizer.nextToken();
				Iterator<String> fieldTokenizer  = Arrays.asList(firstRecord.split("\u001f", -1)).iterator();
				tr.setId(fieldTokenizer.next());
				// toString writes a null id as the text "null", and this turns it back into null.
				// Null type, account, user and size values are turned back into null the same way.
				if(tr.getId().equals("null")){
					tr.setId(null);
				}
				tr.setType(nullIfText(fieldTokenizer.next()));
				tr.setAccountName(nullIfText(fieldTokenizer.next()));

				tr.setUserName(nullIfText(fieldTokenizer.next()));

				tr.setName(fieldTokenizer.next());
				// The table name is regenerated from account and name because toString does not
				// write it.
				tr.setTableName(TrackingReport.generateTableName(tr));

				// The count decides how many more records are read; if the text has fewer,
				// nextToken throws NoSuchElementException, which becomes a ParseException at
				// offset 0.
				int numFields = Integer.parseInt(fieldTokenizer.next());
				for (int i=0; i<numFields; i++) {
					String fieldRecord = recordTokenizer.nextToken();
					TrackingReportField field = new TrackingReportField();
					// Empty values are kept, so each value stays in its own position.
					fieldTokenizer = Arrays.asList(fieldRecord.split("\u001f", -1)).iterator();
					field.setId(fieldTokenizer.next());
					field.setFieldName(fieldTokenizer.next());
					field.setDataType(fieldTokenizer.next());
					field.setSize(nullIfText(fieldTokenizer.next()));
					// parseBoolean gives false for anything other than "true" in any case, so an
					// odd flag value reads as false rather than failing.
					field.setInsert(Boolean.parseBoolean(fieldTokenizer.next()));
					field.setUpdate(Boolean.parseBoolean(fieldTokenizer.next()));
					field.setKey(Boolean.parseBoolean(fieldTokenizer.next()));
					tr.getFields().add(field);
				}

				return tr;

			} catch (NoSuchElementException e) {
				throw new ParseException(in, 0);
			}
		} else {
			throw new ParseException(in, 0);
		}
	}

	private static String nullIfText(String value) {
		return "null".equals(value) ? null : value;
	}

	/**
	 * 
	 * @return
	 */
	public String toString() {
		// Null values are written as the text "null"; field records follow in getFields order,
		// each ended by '|', so the output always ends with '|'.
		StringBuffer sb = new StringBuffer();

		// Delimiters: Unit Separator (0x1F) between values, '|' between records
		sb.append(id).append("\u001F");
		sb.append(type).append("\u001F");
		sb.append(this.accountName).append("\u001F");
		sb.append(userName).append("\u001F");	
		sb.append(name).append("\u001F");
		sb.append(getFields().size()).append("|");

		for (Iterator<TrackingReportField> i = getFields().iterator(); i.hasNext(); ) { 
			TrackingReportField f = i.next();
			sb.append(f.getId()).append("\u001F");
			sb.append(f.getFieldName()).append("\u001F");
			sb.append(f.getDataType()).append("\u001F");
			sb.append(f.getSize()).append("\u001F");
			sb.append(f.isInsert()).append("\u001F");
			sb.append(f.isUpdate()).append("\u001F");
			sb.append(f.isKey());
			sb.append("|");
		}

		return sb.toString();
	}
	
	/**
	 * Strips the prefix and account part to recover the report name: "bg_trkrpt_north_yard_orders"
	 * with account "North Yard" gives "orders". Any exception, such as one from a null account
	 * name, is printed and the table name is returned unchanged.
	 */
	public static String getNameFromTable(String tableName, String accountname){
		String trackingReportName = tableName;
		try{	
			
			if(tableName == null || tableName.isEmpty()){
				// no table name...
				return trackingReportName;
			}

			String accountNameTableName = accountname.replaceAll(" ", "_").toLowerCase();
			String preTrTableName = tablePrefix+accountNameTableName+"_";
			
			trackingReportName = tableName.substring(tableName.indexOf(preTrTableName)+preTrTableName.length());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return trackingReportName;
		
	}
	
	/**
	 * The report name keeps its case while the account part is lower-cased; an empty string comes
	 * back when name or account is null or empty.
	 */
	public static String generateTableName(TrackingReport tr){
		String generatedTableName = "";
		try{	
			if(tr.getName() == null || tr.getName().isEmpty() || tr.getAccountName() == null || tr.getAccountName().isEmpty()){
				// no per account default
				return "";
			}
			String accountNameTableName = tr.getAccountName().replaceAll(" ", "_").toLowerCase();
			generatedTableName = tablePrefix+accountNameTableName+"_"+tr.getName();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return generatedTableName;
	}
	
	/**
	 * Goes through getType, so an untyped report with TRANS_TYPE, DIRECTION and TRANS_COUNT fields
	 * also counts as EDI, and that type is then stored.
	 */
	public boolean isEDI(){
		boolean isEDI = false;
		try{
			if("EDI".equalsIgnoreCase(this.getType())){
				isEDI = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return isEDI;
	}

	/**
	 * Valid only with at least one field, an integral size on every VARCHAR, BIGINT or INTEGER
	 * field, and a data type on every other field; a DATETIME field with null size passes, a
	 * VARCHAR with size "abc" fails.
	 */
	public boolean isValid(){
		boolean isValid = true;
		try{
			if(getFields() == null || getFields().isEmpty()){
				isValid = false;
			}else{
				for(TrackingReportField trf : getFields()){
					if(	trf != null && 
							(("VARCHAR".equalsIgnoreCase(trf.getDataType())||
									"BIGINT".equalsIgnoreCase(trf.getDataType()))||
									"INTEGER".equalsIgnoreCase(trf.getDataType()))){

						if(	trf.getSize() == null || trf.getSize().isEmpty() ||	!TextUtil.isIntegralNumeric(trf.getSize()) ){
							isValid = false;
						}
					}else if(	trf.getDataType() == null || trf.getDataType().isEmpty()){
						isValid = false;
					} 
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return isValid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * VARCHAR, INTEGER and BIGINT fields without an integral size get 200, 11 or 20 respectively,
	 * and other types keep their size. The field is appended without checking for one with the
	 * same name; a null field or name adds nothing.
	 */
	private static void addDefaultDataField(TrackingReport tr, TrackingReportField newField){
		if(	newField != null && 
				newField.getFieldName() != null){
			
			if("VARCHAR".equalsIgnoreCase(newField.getDataType())||"INTEGER".equalsIgnoreCase(newField.getDataType())||"BIGINT".equalsIgnoreCase(newField.getDataType())){
				String sizeStr = newField.getSize();
				if(sizeStr == null || !TextUtil.isIntegralNumeric(sizeStr)){
					sizeStr = "200";
					if("INTEGER".equalsIgnoreCase(newField.getDataType())){
						sizeStr = "11";
					}
					if("BIGINT".equalsIgnoreCase(newField.getDataType())){
						sizeStr = "20";
					}
				}

				newField.setSize( sizeStr);
			}

			
			tr.getFields().add(newField);
		}
	}

	/**
	 * Appends one default field per entry of allDefaultEDIColumns and returns the same report;
	 * calling it again adds every column a second time.
	 */
	public static TrackingReport addDefaultEDIDataFields(TrackingReport tr){
		 
		
		for(String columName : TrackingReport.allDefaultEDIColumns){   
			TrackingReportField newField = new TrackingReportField(columName, getDataTypeForCol(columName), getSizeForCol(columName), getIsInsert(columName), getIsUpdate(columName),getIsKey(columName));
			addDefaultDataField(tr, newField);
		} 

		return tr;
	}
	
	/**
	 * Names are matched ignoring case: the three date columns map to DATETIME, the two comment
	 * columns to TEXT, and anything else, unknown names included, to VARCHAR.
	 */
	public static String getDataTypeForCol(String columName){
		String dataType = "VARCHAR";
		if( "TRANS_DATE".equalsIgnoreCase(columName) ||
				"RESOLVED_DATE".equalsIgnoreCase(columName) ||
				"ACK_DATE".equalsIgnoreCase(columName)) { 
			dataType = "DATETIME";
		}else if("USER_COMMENT".equalsIgnoreCase(columName) || 
				"RESOLVED_COMMENT".equalsIgnoreCase(columName)){ 
			dataType = "TEXT";
		}
		return dataType;
	}
	
	public static TrackingReportField getDefaultDataFieldForColumn(String columName){
		return new TrackingReportField(columName, getDataTypeForCol(columName), getSizeForCol(columName), getIsInsert(columName), getIsUpdate(columName),getIsKey(columName));
	}
	
	/**
	 * Mirrors getDataTypeForCol: DATETIME and TEXT columns get a null size and everything else
	 * gets "200".
	 */
	public static String getSizeForCol(String columName){
		String sizeStr = "200";
		if( "TRANS_DATE".equalsIgnoreCase(columName) ||
				"RESOLVED_DATE".equalsIgnoreCase(columName) ||
				"ACK_DATE".equalsIgnoreCase(columName)) { 
			sizeStr = null;
		}else if("USER_COMMENT".equalsIgnoreCase(columName) || 
				"RESOLVED_COMMENT".equalsIgnoreCase(columName)){ 
			sizeStr = null;
		}
		return sizeStr;
	}
	
	/**
	 * Case-sensitive membership test against insertColumns; getIsUpdate and getIsKey do the same
	 * with their lists, and any exception is logged and read as false.
	 */
	public static boolean getIsInsert(String fieldName){
		boolean retVal = false;
		try{
			if(TrackingReport.insertColumns.contains(fieldName)){
				retVal =true;
			}
		}catch(Exception e){
			Log.error(TrackingReport.class," ",e);
		}
		return retVal;
	}

	public static boolean getIsUpdate(String fieldName){
		boolean retVal = false;
		try{
			if(TrackingReport.updateColumns.contains(fieldName)){
				retVal =true;
			}
		}catch(Exception e){
			Log.error(TrackingReport.class," ",e);
		}
		return retVal;
	}
	
	public static boolean getIsKey(String fieldName){
		boolean retVal = false;
		try{
			if(TrackingReport.keyColumns.contains(fieldName)){
				retVal =true;
			}
		}catch(Exception e){
			Log.error(TrackingReport.class," ",e);
		}
		return retVal;
	}

	/**
	 * With no type set, a report whose fields include TRANS_TYPE, DIRECTION and TRANS_COUNT is
	 * taken as EDI and the type is stored, so later calls skip the check; a type that is already
	 * set is kept.
	 */
	public String getType() {
		if(type == null){
			if( properties != null && !properties.isEmpty() && 
					getFieldByName("TRANS_TYPE") != null && getFieldByName("DIRECTION") != null && getFieldByName("TRANS_COUNT") != null){
				type = "EDI";
			}
		}
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public void applyCustomization(TrackingReportTab trt){
		// The tab builds the map for this report; a null or empty map leaves the fields alone.
		Map<String,Tuple3<TrackingReportField,Boolean,Integer>> mp = trt.getCustomizationMap(this);
		if(mp != null && !mp.isEmpty()){
			applyCustomization(mp);
		}
	}
	
	/**
	 * The clone is shallow, so sort order and visibility are set on the report's own field
	 * objects. Map keys are not used: each tuple's first element is matched to a field by id, and
	 * only the first field with that id changes.
	 */
	public void applyCustomization(Map<String,Tuple3<TrackingReportField,Boolean,Integer>> customizationMap){

		ArrayList<TrackingReportField> flds = null;
		try{
			flds = (ArrayList<TrackingReportField>)getFields().clone();
			if(customizationMap != null && !customizationMap.isEmpty()){ 
				for(Tuple3<TrackingReportField,Boolean,Integer> t3 : customizationMap.values()){
					for(TrackingReportField trf : flds){
						if( trf != null && 
								t3.getFirst().getId().equals(trf.getId())){
							
							trf.setSortOrder(t3.getThird());
							trf.setShow(t3.getSecond());
							break;
						} 
					}
				}	
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			// The clone becomes the field list even if an exception stopped the loop part-way, so
			// changes made before the exception are kept.
			if(flds != null){
				properties = flds;
			}
		}
	}
}
