/*
 * Holds one clause of a SQL SELECT for a table or view as a type and a text value, with an
 * optional field list, and runs text checks on that value: FROM and WHERE keyword detection,
 * block-comment stripping and extraction of the names written before dots. The keyword checks
 * match only after whitespace, so the leading space added by the two-argument constructor lets a
 * value starting with "from" still match.
 */
package com.norsalor.bridgegate;

import java.util.ArrayList;
import java.util.HashMap;

// the where, and other clauses for a SELECT sql statement for a table or view
public class Clause {
	protected String type = null;
	protected String value = null;
	protected ArrayList<String> fieldList = null;  // for view SELECT statements
	
	public Clause(){
		this(null,null);
	}
	
	/**
	 * Guarantees a leading space: "where a = 1" becomes " where a = 1", while " where a = 1" is
	 * kept.
	 */
	public Clause(String type, String val){
		this.type = type;
		if (val != null && val.startsWith(" ")){
			this.value = val;
		}else{
			this.value = " " + val;
		}
	}
	
	public String getType() {
		return type;
	}
	/**
	 * Unlike the constructor, this always adds a space, even when the type already starts with
	 * one.
	 */
	public void setType(String type) {
		this.type = " " + type;
	}
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	public ArrayList<String> getFieldList() {
		if (fieldList == null){
			fieldList = new ArrayList<String>();
		}
		return fieldList;
	}
	public void setFieldList(ArrayList<String> al) {
		this.fieldList = al;
	}
	/**
	 * Adds to the list directly, so getFieldList or setFieldList must have created it first.
	 */
	public void setField(String value) {
		fieldList.add(value);
	}
	
	public boolean hasFromClause(){
		if (value != null && (value.toLowerCase().indexOf(" from ") > -1 ||
				value.toLowerCase().indexOf("\rfrom ") > -1 ||
				value.toLowerCase().indexOf("\nfrom ") > -1 ||
				value.toLowerCase().indexOf(" from\r") > -1 ||
				value.toLowerCase().indexOf(" from\n") > -1)){
			return true;
		}
		return false;
	}
	
	public boolean hasWhereClause(){
		if (value != null && (value.toLowerCase().indexOf(" where ") > -1 ||
				value.toLowerCase().indexOf("\rwhere") > -1 ||
				value.toLowerCase().indexOf("\nwhere ") > -1)){
			return true;
		}
		return false;
	}
	
	public void removeSQLComments(){
		int startCommentIndex = value.indexOf("/*");
		int lastCommentIndex = -1;
		while(startCommentIndex > -1){
			lastCommentIndex = value.indexOf("*/", startCommentIndex + 2);
			if (lastCommentIndex == -1){
				// an unterminated comment runs to the end
				lastCommentIndex = value.length();
			}else{
				lastCommentIndex = lastCommentIndex + 2;
			}
			StringBuilder newValue = new StringBuilder(value.substring(0,startCommentIndex));
			newValue.append(value.substring(lastCommentIndex));
			value = newValue.toString();
			startCommentIndex = value.indexOf("/*");
		}
	}

	/**
	 * Maps lower-cased to original text for each name directly before a dot, read leftward up to a
	 * whitespace or operator character; "select s.t from x" yields {"s"="s"}.
	 */
	public HashMap<String,String> getTableNames(){
		HashMap<String,String> retMap = new HashMap<String,String>();
		if (value != null){
			String tableName = "";
			int quoteIndex = -1;
			boolean keepLooking = true;
			int startIndex = 0;
			int index = value.indexOf(".");
			String tableSegment = "";
			try{
				while (index != -1){
					tableSegment = value.substring(startIndex,index);
					// skip dots inside quoted literals
					quoteIndex = tableSegment.indexOf("'");
					if (quoteIndex == -1){
						keepLooking = true;
						// Scans leftward from the character just before the dot, so that character
						// is always part of the name.
						startIndex = tableSegment.length()-1;
						while(keepLooking && startIndex > 0){
							if ("\t\n &^%${}[]!~*+)(<>=,".indexOf(tableSegment.charAt(startIndex-1)) == -1){
								startIndex--;
							}else{
								// found the char on the left of the table name
								keepLooking = false;  
							}
						}
						if (startIndex >= 0){
							tableName = tableSegment.substring(startIndex);
							retMap.put(tableName.toLowerCase().trim(),tableName.trim());
						}
						startIndex = index +1;
						// the dot may be the last character of the value
						if (startIndex >= value.length()){
							return retMap;
						}
						index = value.indexOf(".",startIndex);
					}else{
						// Moves past the opening quote, then past its closing quote; with no
						// closing quote the scan stops.
						startIndex = index - (tableSegment.length() - quoteIndex) + 1;
						startIndex = value.indexOf("'",startIndex) + 1;
						if (startIndex == 0 || startIndex >= value.length()){
							return retMap;
						}
						index = value.indexOf(".",startIndex);						
					}
						
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return retMap;
	}

}
