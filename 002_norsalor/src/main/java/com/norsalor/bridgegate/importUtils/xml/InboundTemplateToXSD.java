/*
 * Builds an XSD for an inbound template by adding Axiom elements under a given schema element.
 * emptySchema writes only a fixed request wrapper for the operation. readTemplateAndCreateSchema
 * walks the template's records depth-first through createElements. Each record becomes a global
 * element: a leaf record gets a nillable simple type, and a record with content gets a complexType
 * whose sequence only refers (ref) to child records and field elements, which are themselves
 * declared globally. fileType, accountName, operationName and rootElement are inherited state, set
 * either in the constructor or while reading the template.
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

public class InboundTemplateToXSD extends  ToXSD{

		
	/**
	 * Template whose header map and record tree are read; it is set once in the constructor.
	 */
	InboundTemplateMaintenance itm;
	
	/**
	 * FILETYPE and ACCOUNT_NAME are copied from the header only when present, so absent keys keep
	 * the inherited values; the casts assume String values and throw ClassCastException otherwise.
	 */
	public InboundTemplateToXSD(InboundTemplateMaintenance itm,String operationName) {
		 this.itm = itm;

		 // get file type and account name from template header
		 if (itm.getTemplateHeader().containsKey("FILETYPE") ) {
			 fileType = (String)itm.getTemplateHeader().get("FILETYPE");
		 }
		 if (itm.getTemplateHeader().containsKey("ACCOUNT_NAME")) {
			 accountName = (String)itm.getTemplateHeader().get("ACCOUNT_NAME");
		 }
		 this.operationName = operationName;
	}

	/**
	 * Writes a fixed request wrapper instead of the template content. For operationName
	 * "getOrders" it sets rootElement to "getOrders_in" and declares element getOrders_in >
	 * complexType > sequence > element "in", which is nillable and typed by getFieldType(null).
	 */
	@Override
	protected void emptySchema(OMFactory fac,OMNamespace xs,OMElement schema) {

		// Only add a single element _in defining the operation name 
		
		rootElement = this.operationName+"_in";
		
		// element op_in

        // type has more elements
        OMElement rqstElemDef = fac.createOMElement("element", xs,schema);
        rqstElemDef.addAttribute("name", operationName+"_in", null);
                
        OMElement rqstComplexType = fac.createOMElement("complexType", xs,rqstElemDef);

        OMElement rqstSequence = fac.createOMElement("sequence", xs,rqstComplexType);

        // element in
        OMElement in = fac.createOMElement("element", xs,rqstSequence);
        createNewAttributeIfDoesNotExist(in,"name", "in",null);
        createNewAttributeIfDoesNotExist(in,"nillable", "true",null);
        createNewAttributeIfDoesNotExist(in,"type", getFieldType(null),null);
        
      
        
	}
	
	@Override
	protected void readTemplateAndCreateSchema(OMFactory fac,OMNamespace xs,OMElement schema) {
		
		
		
		// Header root names are consulted only when no root element was set earlier. ROOT_ELEMENT
		// wins over OVERRIDE_ROOT_ELEMENT when both are present, and if neither exists the root
		// stays empty.
		if (getRootElement().equals("")) {
			// take root element from the template header if defined
			if ( itm.getTemplateHeader().containsKey("ROOT_ELEMENT")) {
				setRootElement((String)itm.getTemplateHeader().get("ROOT_ELEMENT"));
				
			} else 	if ( itm.getTemplateHeader().containsKey("OVERRIDE_ROOT_ELEMENT")) {
				setRootElement((String)itm.getTemplateHeader().get("OVERRIDE_ROOT_ELEMENT"));
				
			}
		}
		
		// Each non-null top-level record starts its own recursive walk, and null entries are
		// skipped. The ##TOP## key array is passed in, but this class's createElements does not
		// read it.
		ArrayList recordList = itm.getRecordList();
        Iterator it = recordList.iterator();
    
        while (it.hasNext()) {
            Record record = (Record) it.next();
            if (record != null) {
                createElements(fac,xs,schema,record,new String[]{"##TOP##"});
            }
        }

       
       
	}
	
	/**
	 * Gives a non-leaf record element its complexType and sequence, then lists its content by
	 * reference: one ref element per child record, then one per field with a non-empty element
	 * name, in list order. The matching global declarations are made by createElements and
	 * createChildElement during the same walk.
	 */
	protected void createRefChildElements(OMFactory fac,OMNamespace xs,Record record,OMElement elemDef) {
		
		 OMElement rqstComplexType = createNewElementIfDoesnotExist(fac, xs,elemDef,new String[] {"element",getElementName(elemDef),"complexType"},"complexType"); 
		 OMElement rqstSequence = createNewElementIfDoesnotExist(fac, xs,rqstComplexType,new String[] {"element",getElementName(elemDef),getElementName(rqstComplexType),"sequence"},"sequence");  

		 
	      ArrayList recordList = record.getRecordList();
	        Iterator it = recordList.iterator();
	    
	        while (it.hasNext()) {
	            Record record1 = (Record) it.next();
	            if (record1 != null) { 	
	            	 OMElement argElem = createNewElementIfDoesnotExist(fac, xs,rqstSequence,new String[] {"element",getElementName(elemDef),getElementName(rqstComplexType),getElementName(rqstSequence),record1.getName()},"element"); 
	            	 argElem.addAttribute("ref", record1.getName(), null);
			    		        		}
	        }
	        
	      java.util.List fieldList = record.getFieldList();
	        Iterator it2 = fieldList.iterator();
	    
	        while (it2.hasNext()) {
	            // Every non-null item must be a Field, because the cast has no instanceof check.
	            // Fields without an element name still reach createAttributes, which is how
	            // attribute-only fields get written.
	            TemplateItem templateItem = (TemplateItem) it2.next();
	            if (templateItem != null) { 	
	            	Field field = (Field)templateItem;
	            	
	            	if (field.getElementName() != null && !field.getElementName().equals("")) {
	            	OMElement argElem = createNewElementIfDoesnotExist(fac, xs,rqstSequence,new String[] {"element",getElementName(elemDef),getElementName(rqstComplexType),getElementName(rqstSequence),field.getElementName()},"element"); 
	            	createNewAttributeIfDoesNotExist(argElem,"ref", field.getElementName(),null);
	            	} 
	            	
	            	createAttributes(record,fac,xs,rqstComplexType,rqstSequence,elemDef,field);
	            }
	            
	        }
		 
		
	}
	

	
    /**
     * Adds an xs:attribute to the record's complexType, beside rather than inside the sequence,
     * only when the field has an attribute name; record and rqstSequence are not read here. A
     * field with both names produces both an element ref and an attribute.
     */
    protected void createAttributes(Record record, OMFactory fac,OMNamespace xs,OMElement rqstComplexType,OMElement rqstSequence,OMElement elemDef,Field field) {
    	
    	  
    
    	  
            // A field (XML attribute)
            if (field.getAttribName() != null) {
            	OMElement argElem = createNewElementIfDoesnotExist(fac, xs,rqstComplexType,new String[] {"element",getElementName(elemDef),getElementName(rqstComplexType),"attribute",field.getAttribName()},"attribute"); 
            	createNewAttributeIfDoesNotExist(argElem,"name", field.getAttribName(),null);
        		createNewAttributeIfDoesNotExist(argElem,"type", getFieldType(field),null);
            	        	  
            }
            

    }
    
    /**
     * Declares each field with a non-empty element name as a global nillable element directly
     * under the schema, which is what the refs from createRefChildElements point at. The key holds
     * only the schema name and field name, so same-named fields in different records pass the same
     * key.
     */
    protected void createChildElement(OMFactory fac,OMNamespace xs,OMElement schema,Record record) {
    	
    	
    	
        java.util.List fieldList = record.getFieldList();
        Iterator it = fieldList.iterator();
    
        while (it.hasNext()) {
            TemplateItem templateItem = (TemplateItem) it.next();
            if (templateItem != null) { 	
            	Field field = (Field)templateItem;
            	if (field.getElementName() != null && !field.getElementName().equals("")) {
            		OMElement templateItemDef =  createNewElementIfDoesnotExist(fac, xs,schema,new String[] {"element",getElementName(schema),field.getElementName()},"element");
            		createNewAttributeIfDoesNotExist(templateItemDef,"name", field.getElementName(),null);
            		createNewAttributeIfDoesNotExist(templateItemDef,"nillable", "true",null);
            		createNewAttributeIfDoesNotExist(templateItemDef,"type", getFieldType(field),null);
            		
            		}           	
            }
        }
    	
    	
    }
	
	/**
	 * Turns one record into a global element, then recurses into its child records, also at schema
	 * level, so nesting exists only through refs. For example, ORDER with field ID and child LINE
	 * yields global ORDER (complexType with refs LINE then ID), then global ID, then global LINE.
	 */
	protected void createElements(OMFactory fac,OMNamespace xs,OMElement schema,Record record, String[] keyArray) {
		
		// The key is the schema name plus the record name, and keyArray is ignored, so a record
		// name repeated under different parents passes the same key each time.
		String[] key = new String[] {"element",getElementName(schema),record.getName()};
      
        OMElement elemDef = createNewElementIfDoesnotExist(fac, xs,schema,key,"element"); 
		createNewAttributeIfDoesNotExist(elemDef,"name", record.getName(),null);

       
        // check if more elements
        
        boolean hasRecordList = record.getRecordList().size() > 0 ? true : false;
        boolean hasFieldList = record.getFieldList().size() > 0 ? true : false;
        
        // A record with no child records and no fields is a leaf: it gets a nillable simple type
        // from getFieldType(record) and no complexType.
        if (!hasRecordList && !hasFieldList) {
        	// leaf node
        	createNewAttributeIfDoesNotExist(elemDef,"nillable", "true",null);
        	createNewAttributeIfDoesNotExist(elemDef,"type", getFieldType(record),null);
        } else {
        	// node has child nodes (fields and/or children records)
            createRefChildElements(fac,xs,record,elemDef);
            if (hasFieldList) {
            	// Create child elements at same level as current record element at the TOP
            	createChildElement(fac,xs,schema,record);
            }
            if (hasRecordList) {
           Iterator it = record.getRecordList().iterator();
           
	            while (it.hasNext()) {
	                Record record1 = (Record) it.next();
	                if (record1 != null) {
	                    createElements(fac,xs,schema,record1,key);
	                }
	            }
            }
        }	
		
	}
	
}
