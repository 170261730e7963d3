/*
 * Groups mapping targets under one Condition: a list for when it holds, an else list, an else-list
 * name and a pattern. The lists are created on first use, while the condition must be set before
 * clone or toString run. Every condition stored goes through setCondition, which turns on its
 * saving of evaluation info.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ConditionalFields implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private ArrayList fieldList = null;  // A list of TargetElements (from the BridgeGate Map)
	private ArrayList elseFieldList = null;
	private Condition condition = null;
	public boolean hasMapping = false;  //flag to indicate that this has been used 
	public boolean isXML = false;
	private String elseFieldListName;
	private String pattern;
	public long structureIndex = 0;
	
	public void addField(Object field){
		if (fieldList == null){
			fieldList = new ArrayList();
		}
		fieldList.add(field);
	}
	public ArrayList getFieldList() {
		if (fieldList == null){
			fieldList = new ArrayList();
		}		
		return fieldList;
	}	
	public void setFieldList(ArrayList al) {
		this.fieldList = al;
	}

	public void addElseField(Object field){
		if (elseFieldList == null){
			elseFieldList = new ArrayList();
		}
		elseFieldList.add(field);
	}
	
	public ArrayList getElseFieldList() {
		if (elseFieldList == null){
			elseFieldList = new ArrayList();
		}		
		return elseFieldList;
	}

	public void setElseFieldList(ArrayList al) {
		this.elseFieldList = al;
	}
	
	/**
	 * Wraps the attribute map in a new Condition, which setCondition then flags to save evaluation
	 * info.
	 */
	public void setAttributeMap(HashMap attribMap){
		setCondition(new Condition(attribMap));
	}
	
	@Override
	public Object clone(){
		ConditionalFields cf =  new ConditionalFields();
		cf.setCondition((Condition)this.condition.clone());
		cf.hasMapping = this.hasMapping;
		cf.isXML = this.isXML;
		if (this.fieldList != null ){
			cf.fieldList = new ArrayList(this.fieldList);
		}
		if (this.elseFieldList != null ){
			cf.elseFieldList = new ArrayList(this.elseFieldList);
		}
		if (this.elseFieldListName != null ){
			cf.elseFieldListName = new String(this.elseFieldListName);
		}
		if (this.pattern != null ){
			cf.pattern = new String(this.pattern);
		}
		return cf;
	}
	
	/**
	 * Needs a non-null condition, since it is called on at once.
	 */
	public void setCondition(Condition cond){
		condition = cond;
		condition.setSaveEvalInfo(true);
	}
	public Condition getCondition(){
		return condition;
	}
	
	@Override
	public String toString(){
		// Falls back to the localized UNNAMED text when the condition has no name.
		if (condition.getName() != null){
			return LocalizedText.getLocalizedString("CONDITIONAL_FIELDS_") + condition.getName();
		}else{
			return LocalizedText.getLocalizedString("CONDITIONAL_FIELDS_") + LocalizedText.getLocalizedString("UNNAMED");
		}
	}
	public String getElseFieldListName() {
		return this.elseFieldListName;
	}
	public void setElseFieldListName(String elseFieldListName) {
		this.elseFieldListName = elseFieldListName;
	}
	// XPath or EDI Segment name pattern associated with this conditional structure
	public String getPattern() {
		return pattern;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}	
	
	
}
