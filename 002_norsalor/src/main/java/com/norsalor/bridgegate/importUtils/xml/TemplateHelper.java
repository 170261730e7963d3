/*
 * Static factory for template parts built from an XML structure: a header map, plus Record, Loop
 * and Field objects preset by direction (INBOUND or OUTBOUND) and, for some settings, by whether
 * the file type is XSD. Direction and file type are compared ignoring case, and any other value
 * gets only the common settings. Fields given an element name are what the inbound XSD writers
 * turn into elements, and those given an attribute name become attributes.
 */
package com.norsalor.bridgegate.importUtils.xml;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Record;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TemplateHelper {

    private static Logger log = LogManager.getLogger(TemplateHelper.class);

    /**
     * Values compared, ignoring case, against the templateType and fileType arguments.
     */
    public static final String TEMPLATE_INBOUND = "INBOUND";
    public static final String TEMPLATE_OUTBOUND = "OUTBOUND";
    public static final String FILE_XML= "XML";
    public static final String FILE_XSD = "XSD";
    public static final String FILE_DTD = "DTD";
    
    
    
    /**
     * Private constructor blocks instantiation; the class holds only static members.
     */
    private TemplateHelper() {

    }

    /**
     * FILETYPE is always XML whatever fileType says. Outbound headers add XML_BODY_NAME, with the
     * same name that OutboundTemplateToXSDInline reads for an unnamed body, plus REVISION_ID 0 and
     * TRIMDATA FALSE. A null templateType throws NullPointerException.
     */
    public static final HashMap<String,Object> buildTemplateHeaderMap(String rootNodeName,String templateType,String fileType) {
    	
    	HashMap<String,Object> map = new HashMap<String,Object>();
    	map.put("ROOT_ELEMENT",rootNodeName);
    	map.put("FILETYPE","XML");
    	
    	if (templateType.equalsIgnoreCase(TEMPLATE_OUTBOUND)) {
        	map.put("XML_BODY_NAME",rootNodeName);
        	map.put("REVISION_ID","0");
        	map.put("TRIMDATA","FALSE");
    	}
    	
    	return map;
    	
    }
    
    /**
     * Record with zero length and isXML set, whose name doubles as its record type; templateType
     * and fileType only go to the debug log.
     */
    public static final Record createRecordElement(String name,String parentName,String templateType,String fileType) {
    	    Record record = new Record();
    	    record.setLength(0);
    	    record.setParent(parentName);
    	    record.setRecordType(name);
    	    record.setName(name);
    	    record.isXML = true;
    	    log.debug("created record: " +record.getName() + ", parent: " + record.getParent() + ", template type: " +templateType + ", file type: " + fileType);    	   
    	    return record;
    	       	
    }

    /**
     * The loop's field comes from createFieldElement, then the name moves from the field to the
     * loop and the field becomes an empty CONSTANT, so only the loop carries the element name.
     * Outbound XSD loops are also marked SINGLE and get a description, file type and parent name.
     */
    public static final Loop createLoopElement(String name,String parentName,String templateType,String fileType) {
    	    Loop loop = new Loop();
    	   
    	    Field field = createFieldElement(name,parentName,templateType,fileType);
    	    loop.setField(field);
    	    field.setElementName(null);
    	    loop.setElementName(name);
    	    field.setFieldType("CONSTANT");
    	    field.setValue("");
    	    
    	    if (templateType.equalsIgnoreCase(TEMPLATE_OUTBOUND) && fileType.equalsIgnoreCase(FILE_XSD)) {
        	    // default loop settings
        	    loop.setIsSingle("SINGLE");
        	    loop.setDescription(name);
        	    loop.setFileType(fileType);
        	    loop.setParentString(parentName);
        	    field.isXML = true;

    	    }
    	    
    	    log.debug("created loop: " +loop.getElementName() + ", parent: " + parentName + ", template type: " +templateType + ", file type: " + fileType);    	   
    	    return loop;

    }

    /**
     * Attribute field of type ALPHA. Inbound ones map by name and take the parent as record type;
     * outbound XSD ones map by name, are marked XML and are flagged as mapped from an attribute.
     */
    public static final Field createFieldAttribute(String name,String parentName,String templateType,String fileType) {
    	    Field field = new Field();
    	    
    	    field.setAttribName(name);
    	    field.setDescr(name);
    	    field.setFieldType("ALPHA");
    	    field.setIsAttribute(true);
    	    if (templateType.equalsIgnoreCase(TEMPLATE_INBOUND)) {
            field.setMapName(name);
            field.setRecordType(parentName);
    	    }
    	    
    	    if (templateType.equalsIgnoreCase(TEMPLATE_OUTBOUND) && fileType.equalsIgnoreCase(FILE_XSD)) {
            field.setMapName(name);
            field.isXML = true;
            field.setMappedFromAttribute(true);
    	    }
    	    
    	    log.debug("created field attribute: " +field.getAttribName() + ", parent: " + field.getParent() + ", template type: " +templateType + ", file type: " + fileType);    	   
    	    return field;
    	
    }

    /**
     * Element counterpart of createFieldAttribute. Inbound fields map by name with the parent as
     * record type; outbound fields are padded right with spaces, and outbound XSD fields are also
     * marked XML and record their parent.
     */
    public static final Field createFieldElement(String name,String parentName,String templateType,String fileType) {
	    Field field = new Field();
	    
	    field.setElementName(name);
	    field.setDescr(name);
	    field.setFieldType("ALPHA");
	    field.setIsAttribute(false);

	    if (templateType.equalsIgnoreCase(TEMPLATE_INBOUND)) {
        field.setMapName(name);
        field.setRecordType(parentName);
	    }
	    
	    if (templateType.equalsIgnoreCase(TEMPLATE_OUTBOUND) ) {
		field.setFillChar(" ");
		field.setPaddir("RIGHT");
		if (fileType.equalsIgnoreCase(FILE_XSD)){
	    	field.isXML = true;
	    	field.setParent(parentName);
	    }
	    }
	    
	    log.debug("created field element: " +field.getElementName() + ", parent: " + field.getParent() + ", template type: " +templateType + ", file type: " + fileType);    	   
	    return field;

}

    
}
