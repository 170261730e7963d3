/*
 * Inline variant of the inbound XSD builder. Instead of global declarations joined by ref, each
 * record's fields and child records are declared inside its own complexType sequence, so the
 * schema nests the way the template does. It overrides createElements and adds overloads of
 * createChildElement and createAttributes that take the key path; this createElements does not
 * call the ref-based methods inherited from InboundTemplateToXSD. Each call extends the incoming
 * key array, so keys follow the full path down from ##TOP##.
 */
package com.norsalor.bridgegate.importUtils.xml;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.commons.lang.ArrayUtils;

public class InboundTemplateToXSDInline extends InboundTemplateToXSD {


	
	InboundTemplateMaintenance itm;
	
	/**
	 * All header reading and operationName handling happen in the superclass constructor.
	 */
	public InboundTemplateToXSDInline(InboundTemplateMaintenance itm,String operationName) {
		super(itm,operationName);
	}


	
	/**
	 * Declares each field with a non-empty element name as a nillable element under the given
	 * parent, which createElements passes as the record's sequence. The key is keyArray plus
	 * "element", the parent's name and the field name, so same-named fields in different records
	 * get distinct keys.
	 */
	protected void createChildElement(OMFactory fac,OMNamespace xs,OMElement schema,Record record,String[] keyArray) {
        java.util.List fieldList = record.getFieldList();
	    Iterator it = fieldList.iterator();
    
	        while (it.hasNext()) {
	            TemplateItem templateItem = (TemplateItem) it.next();
	            if (templateItem != null) { 	
	            	Field field = (Field)templateItem;
	            	if (field.getElementName() != null && !field.getElementName().equals("")) {
	            		String[] key = (String[]) ArrayUtils.addAll(keyArray,new String[] {"element",getElementName(schema),field.getElementName()});
	            		OMElement templateItemDef =  createNewElementIfDoesnotExist(fac, xs,schema,key,"element");
	            		createNewAttributeIfDoesNotExist(templateItemDef,"name", field.getElementName(),null);
	            		createNewAttributeIfDoesNotExist(templateItemDef,"nillable", "true",null);
	            		createNewAttributeIfDoesNotExist(templateItemDef,"type", getFieldType(field),null);
	            	}           	
	            }
	        }
    }


	
    /**
     * Applies the inherited attribute rule, but keyed by path: only a field with an attribute name
     * gets an xs:attribute on the record's complexType. The key is built before the null check, so
     * it may end in null, but it is used only when the name is present.
     */
    protected void createAttributes(Record record, OMFactory fac,OMNamespace xs,OMElement rqstComplexType,OMElement rqstSequence,OMElement elemDef,Field field,String[] keyArray) {
    	
      	String[] key = (String[]) ArrayUtils.addAll(keyArray,new String[] {"element",getElementName(elemDef),getElementName(rqstComplexType),"attribute",field.getAttribName()});
    
            // A field (XML attribute)
            if (field.getAttribName() != null) {
            	OMElement argElem = createNewElementIfDoesnotExist(fac, xs,rqstComplexType,key,"attribute"); 
            	createNewAttributeIfDoesNotExist(argElem,"name", field.getAttribName(),null);
        		createNewAttributeIfDoesNotExist(argElem,"type", getFieldType(field),null);
        	  
            }
            

    }
    
	/**
	 * Places the record as an element under the given parent: the schema at the top, the parent's
	 * sequence below. A leaf gets a nillable simple type. Otherwise fields go into a complexType
	 * sequence, attributes onto the complexType, and child records recurse with this key as
	 * prefix. For example, ORDER with field ID, attribute field status and child LINE gives ORDER
	 * > complexType { sequence { ID, LINE }, attribute status }.
	 */
	@Override
	protected void createElements(OMFactory fac,OMNamespace xs,OMElement schema,Record record, String[] keyArray) {
		
		String[] key = (String[]) ArrayUtils.addAll(keyArray,new String[] {"element",getElementName(schema),record.getName()});
      
        OMElement elemDef = createNewElementIfDoesnotExist(fac, xs,schema,key,"element"); 
		createNewAttributeIfDoesNotExist(elemDef,"name", record.getName(),null);

       
        // check if more elements
        
        boolean hasRecordList = record.getRecordList().size() > 0 ? true : false;
        boolean hasFieldList = record.getFieldList().size() > 0 ? true : false;
        
        if (!hasRecordList && !hasFieldList) {
        	// leaf node
        	createNewAttributeIfDoesNotExist(elemDef,"nillable", "true",null);
        	createNewAttributeIfDoesNotExist(elemDef,"type", getFieldType(record),null);
        } else {
        	// node has child nodes (fields and/or children records)
        	
            OMElement rqstComplexType = createNewElementIfDoesnotExist(fac, xs,elemDef,(String[]) ArrayUtils.addAll(key,new String[] {"complexType"}),"complexType"); 
            OMElement rqstSequence = createNewElementIfDoesnotExist(fac, xs,rqstComplexType,(String[]) ArrayUtils.addAll(key,new String[] {getElementName(rqstComplexType),"sequence"}),"sequence"); 
            
            if (hasFieldList) {
            	createChildElement(fac,xs,rqstSequence,record,key);
            }
	              java.util.List fieldList = record.getFieldList();
	            Iterator it2 = fieldList.iterator();
	        
	            while (it2.hasNext()) {
	                TemplateItem templateItem = (TemplateItem) it2.next();
	                if (templateItem != null) { 	
	                    // Unlike the superclass, non-Field items are skipped rather than cast, and
	                    // fields without an attribute name pass through createAttributes
	                    // unchanged.
	                    if (templateItem instanceof Field) {
	                	Field field = (Field)templateItem;
	                
	                	createAttributes(record,fac,xs,rqstComplexType,rqstSequence,elemDef,field,key);
	            
	                    }
	                }
	            }
            // Child records are handled after the fields, so in the sequence they follow the field
            // elements.
            if (hasRecordList) {
                Iterator it = record.getRecordList().iterator();
           
    	            while (it.hasNext()) {
    	                Record record1 = (Record) it.next();
    	                if (record1 != null) {
    	                    createElements(fac,xs,rqstSequence,record1,key);
    	                }
    	            }
            }
        }	
		
	}
	
	
}
