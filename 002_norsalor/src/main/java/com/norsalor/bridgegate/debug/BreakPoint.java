/*
 * Holds one breakpoint's settings as strings that all start out empty, and renders them as a JSON
 * object through toJson, which passes each value through esc. hasCondition reports a condition
 * only when it is longer than one character. getNextStructureId derives the following numeric id
 * from structureId.
 */
package com.norsalor.bridgegate.debug;

public class BreakPoint {
	
	
	
	private String structureId="";
	
	private String breakpoint_type="";
	private String item_type="";
	
	private String outboundName="";
	
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getCondition_option() {
		return condition_option;
	}

	public void setCondition_option(String condition_option) {
		this.condition_option = condition_option;
	}

	public String getCondition_value() {
		return condition_value;
	}

	public void setCondition_value(String condition_value) {
		this.condition_value = condition_value;
	}

	/**
	 * A one-character condition such as "x" counts as no condition, as do null and empty.
	 */
	public boolean hasCondition(){
		if(condition != null && condition.length()>1) return true;
		return false;
	}
	
	private String condition="";
	private String condition_option="";
	private String condition_value="";
	
	

	public String getStructureId() {
		return structureId;
	}

	/**
	 * Parses structureId as an int and adds one, so "4" gives "5". Any parse failure, including
	 * the empty default or a non-numeric id, falls back to "1".
	 */
	public String getNextStructureId() {
		try{
			int t = Integer.parseInt(structureId);
			t++;
			return t + "";
		} catch(Exception e){
			return "1";
		}
	}
	
	public void setStructureId(String structureId) {
		this.structureId = structureId;
	}

	public String getBreakpoint_type() {
		return breakpoint_type;
	}

	public void setBreakpoint_type(String breakpoint_type) {
		this.breakpoint_type = breakpoint_type;
	}

	public String getBreak_on() {
		return break_on;
	}

	public void setBreak_on(String break_on) {
		this.break_on = break_on;
	}

	public String getItemType() {
		return item_type;
	}
	
	public void setItemType(String tp){
		item_type = tp;
	}

	
	public String getOutboundName() {
		return outboundName;
	}

	public void setOutboundName(String on) {
		this.outboundName = on;
	}

	private String break_on="";
	
	
	/**
	 * Field order is fixed. Values are escaped as JSON string content, and outboundName is not included.
	 */
	public String toJson(){
		
		// Each value is wrapped in quotes after escaping, and fields are separated by a comma and
		// a newline.
		return "{ \"breakpoint_type\":\"" + esc(this.breakpoint_type) 
				+ "\",\n  \"break_on\":\"" + esc(this.break_on) 
				+ "\",\n  \"structure_id\":\"" + esc(this.structureId) 
				+ "\",\n  \"item_type\":\"" + esc(this.item_type) 
				+ "\",\n  \"condition\":\"" +  esc(this.condition) 
			+  "\",\n  \"condition_option\":\"" +  esc(this.condition_option) 
			+ "\",\n  \"condition_value\":\"" +  esc(this.condition_value)  
			+ "\"\n}";
	}
	
	private static String esc(String s) {
		if (s == null) return null;
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.toString();
	}
}
