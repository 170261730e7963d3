/*
 * Represents one edit rule as loop and length limits, a required flag, a list of field names and
 * rule type strings, and converts it to and from an attribute map. The constructor parses the map,
 * splitting the FIELD_NAMES string into fieldNameList through DataFormatUtil. getAttribMap writes
 * the values back into the instance's own map. clone builds a fresh rule through the setters.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EditRule {

	
	/**
	 * Not filled from the constructor argument; getAttribMap writes into this same map and returns
	 * it, so callers receive a map the rule keeps updating.
	 */
	protected HashMap attribMap = new HashMap();
	protected String name;
	protected int minLoops = 0;
	protected int maxLoops = 0;
	protected int minLength = 0;
	protected int maxLength = 0;
	protected boolean required = false;
	protected ArrayList errorList = new ArrayList(); 
	protected ArrayList fieldNameList = new ArrayList(); 
	protected String fieldRuleType = null; 
	protected String ruleType = "";
	/**
	 * Kept at 1 or above by the constructor and by setMaxRepetition.
	 */
	protected Integer maxRepetition = 1;
	
	public EditRule() {
		this(new HashMap());
	}
	/**
	 * A MAX_REPETITION that getInt turns into 0 is raised to 1, so a rule always allows at least
	 * one repetition.
	 */
	public EditRule(HashMap attribMap) {
		minLoops = GeneralUtil.getInt((String)attribMap.get("MIN_LOOPS"));
		maxLoops = GeneralUtil.getInt((String)attribMap.get("MAX_LOOPS"));
		minLength = GeneralUtil.getInt((String)attribMap.get("MIN_LENGTH")); 
		maxLength = GeneralUtil.getInt((String)attribMap.get("MAX_LENGTH"));
		// Only the text "TRUE" in any case sets the flag; a missing key or any other value leaves
		// it false.
		required = attribMap.get("REQUIRED") == null? false: 
			(attribMap.get("REQUIRED").toString().equalsIgnoreCase("TRUE") ? true: false);
		String fieldNames = (String)attribMap.get("FIELD_NAMES");
		setFieldNameList(fieldNames);
		fieldRuleType = (String)attribMap.get("FIELD_RULE_TYPE");
		maxRepetition = GeneralUtil.getInt((String)attribMap.get("MAX_REPETITION")); 
		if (maxRepetition == 0) {
			maxRepetition = 1;
		}
		
		ruleType = (String)attribMap.get("TYPE");
	}
	
	public void setFieldNameList(String fieldNames){
		HashMap recordMap = new HashMap();
		recordMap.put("FIELD_SEPARATOR", "\u001F");
		recordMap.put("RECORD_SEPARATOR", "\u001E");
		ArrayList recordList = new ArrayList();
		recordList.add("MAPNAME");
		recordMap.put("RECORD_LIST", recordList);
		new DataFormatUtil();
		ArrayList records = DataFormatUtil.parseRecord(fieldNames, recordMap);
		Iterator rli = records.iterator();
		while (rli.hasNext()) {
			HashMap hm = (HashMap) rli.next();
			fieldNameList.addAll(hm.values());
		}
	}
	
	/**
	 * Counts and lengths are written only when above zero, and MAX_REPETITION only above 1,
	 * matching the constructor's rule that 0 means 1. REQUIRED is written only when true, so false
	 * is shown by the key's absence.
	 */
	public HashMap getAttribMap() {
		attribMap.put("NAME", name);
		if (minLoops > 0) {
			attribMap.put("MIN_LOOPS", String.valueOf(minLoops));
		}
		
		if (maxLoops > 0) {
			attribMap.put("MAX_LOOPS", String.valueOf(maxLoops));
		}
		
		if (minLength > 0) {
			attribMap.put("MIN_LENGTH", String.valueOf(minLength));
		}
		
		if (maxLength > 0) {
			attribMap.put("MAX_LENGTH", String.valueOf(maxLength));
		}
		
		if (required) {  // stored as either "true" or null data item
			attribMap.put("REQUIRED", String.valueOf(required));
		}
		
		attribMap.put("FIELD_RULE_TYPE", fieldRuleType);
		
		attribMap.put("FIELD_NAMES", getFieldNamesAsString());
		
		if (maxRepetition > 1) {
			attribMap.put("MAX_REPETITION", String.valueOf(maxRepetition));
		}
		
		attribMap.put("TYPE", ruleType);
		
		return attribMap;
	}
	
	/**
	 * A rule type containing CONDITIONAL with at least one field name shows that name; for example
	 * "CONDITIONAL" with names A and B gives "CONDITIONAL: A".
	 */
	public String toString() {
		if (fieldRuleType == null) return LocalizedText.getLocalizedString("UNKNOWN_RULE_TYPE");
		if (fieldRuleType.indexOf("CONDITIONAL") != -1 && fieldNameList.size()>0) {
			return fieldRuleType+": "+fieldNameList.get(0);
		}
		
		return fieldRuleType;
		
	}
	
	/**
	 * @return Returns the maxLoops.
	 */
	public int getMaxLoops() {
		return maxLoops;
	}
	/**
	 * @param maxLoops The maxLoops to set.
	 */
	public void setMaxLoops(int maxLoops) {
		this.maxLoops = maxLoops;
	}
	/**
	 * @return Returns the minLoops.
	 */
	public int getMinLoops() {
		return minLoops;
	}
	/**
	 * @param minLoops The minLoops to set.
	 */
	public void setMinLoops(int minLoops) {
		this.minLoops = minLoops;
	}
	
	/**
	 * @return Returns the maxLength.
	 */
	public int getMaxLength() {
		return maxLength;
	}
	/**
	 * @param maxLength The maxLength to set.
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	/**
	 * @return Returns the minLength.
	 */
	public int getMinLength() {
		return minLength;
	}
	/**
	 * @param minLength The minLength to set.
	 */
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the required.
	 */
	public boolean getRequired() {
		return required;
	}

	/**
	 * @param required The required to set.
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getFieldNamesAsString() {
		String retVal = "";
		Iterator itr = fieldNameList.iterator();
    	while (itr.hasNext()) {
    		String fieldName = (String) itr.next();
    		retVal += (fieldName + "\u001E");
    	}
    	return retVal;
	}
	
	public ArrayList getFieldNameList() {
		return fieldNameList;
	}

	public void setFieldNameList(ArrayList fieldNameList) {
		this.fieldNameList = fieldNameList;
	}

	public String getFieldRuleType() {
		return fieldRuleType;
	}

	public void setFieldRuleType(String fieldRuleType) {
		this.fieldRuleType = fieldRuleType;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
	
	/**
	 * The field name list is copied with ArrayList.clone, so the names are shared but the lists
	 * are separate. The attribute map is not copied, and maxRepetition passes through its string
	 * form.
	 */
	public Object clone() {
		EditRule editRule = new EditRule();
		editRule.setMaxLoops(getMaxLoops());
		editRule.setMaxLength(getMaxLength());
		editRule.setMinLength(getMinLength());
		editRule.setMinLoops(getMinLoops());
		editRule.setRuleType(getRuleType());
		editRule.setRequired(getRequired());
		editRule.setName(getName());
		editRule.setFieldRuleType(getFieldRuleType());
		editRule.setFieldNameList((ArrayList)getFieldNameList().clone());
		editRule.setMaxRepetition(getMaxRepetition());
		return editRule;
		
	}
	
	public String getMaxRepetition() {
		return maxRepetition.toString();
	}
	
	/**
	 * Null, empty, non-numeric or below-1 input all give 1; for example "3" gives 3, while "0" and
	 * "x" give 1.
	 */
	public void setMaxRepetition(String maxRep) {
		if (maxRep == null || maxRep.length() == 0) {
			maxRepetition = 1;
		} else {
			try {
				maxRepetition = Integer.valueOf(maxRep);
				if (maxRepetition < 1) {
					maxRepetition = 1;
				}
			} catch(Exception e){
				maxRepetition = 1;
			}
		}
	}

	

	
}
