/*
 * Builds an inline XSD for an outbound template by walking its body Loop recursively from
 * readTemplateAndCreateSchema. For each node, createElements decides whether to write an element
 * at all. A node without fields or attributes gets a nillable simple type; any other node gets a
 * complexType with a sequence for its children, and its attributes are added through the
 * five-argument createAttributes. The parentObj passed down is the parent's OMElement, not a
 * template object, and the key array grows by one node name per written level, starting from
 * ##TOP##. The root element name can come from the header's XML_BODY_NAME.
 */
package com.norsalor.bridgegate.importUtils.xml;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;

import java.util.Iterator;
import java.util.List;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.commons.lang.ArrayUtils;

public class OutboundTemplateToXSDInline  extends OutboundTemplateToXSD {
	

	public OutboundTemplateToXSDInline(OutboundTemplateMaintenance otm,String operationName) {
		super(otm,operationName);
	}
	
	@Override
	protected void readTemplateAndCreateSchema(OMFactory fac,OMNamespace xs,OMElement schema) {
		
		
		// The walk starts at the template body with no parent element; a null body writes nothing.
		Loop loop = otm.getBody();
		 
		String[] key = {"##TOP##"};
		this.createElements(fac,xs,schema,loop,null,key);
		
	}
	
    /**
     * Adds one xs:attribute per entry of the node's attribute list to the complexType already
     * under elemDef; if none is found, nothing is added. For cmpKey [##TOP##, Order, complexType]
     * and attribute id, the key is [##TOP##, Order, complexType, attribute, id].
     */
    protected void createAttributes(OMFactory fac,OMNamespace xs,Object obj,OMElement elemDef, String[] keyArray) {
    
    	List attributeList = getAttributeList(obj);
         
        OMElement rqstComplexType = getChild(elemDef,"complexType"); 
        
        if (rqstComplexType == null) {
        // no complexType to attach attributes to
        return;
        }
        
        Iterator it = attributeList.iterator();
        while (it.hasNext()) {
            Object attribute = it.next();
            
            String attributeName = getAttributeName(attribute);
            
            String[] key = (String[]) ArrayUtils.addAll(keyArray,new String[] {"attribute",attributeName});
      
            OMElement argElem = createNewElementIfDoesnotExist(fac, xs,rqstComplexType,key,"attribute"); 
        		createNewAttributeIfDoesNotExist(argElem,"name", attributeName,null);
        		createNewAttributeIfDoesNotExist(argElem,"type", getFieldTypeFromObject(attribute),null);
           
        }
    }
    
    /**
     * Field-based attribute writer matching the inbound inline one; this class's createElements
     * uses the five-argument form instead.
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
     * parentObj must be null or an OMElement, because it is cast below. The method returns early
     * for a null node, and for an unwritten node that has no parent element to attach its children
     * to.
     */
    protected void createElements(OMFactory fac,OMNamespace xs,OMElement schema,Object obj,Object parentObj,String[] keyArray) {
			
		if (obj == null) {
			return;
		}
		
		
		String nodeName = getElementName(obj);
		
		// A missing node name is replaced by XML_BODY_NAME only at the top, where there is no
		// parent element. A non-empty name found this way also becomes the root element unless one
		// is already set.
		if(parentObj == null && nodeName == null) {
			nodeName = (String)otm.getTemplateHeader().get("XML_BODY_NAME");
			if (nodeName != null && !nodeName.equals("") && this.getRootElement().equals("")) {
				this.setRootElement(nodeName);
			}
		
		}
		
		if (nodeName == null) nodeName = "";
		   
	    // Until a node is written, key and elemDef are the parent's. A skipped node's complexType,
	    // sequence and children therefore hang off the parent's element and share its key prefix.
	    String[] key = keyArray;
		OMElement elemDef = (OMElement)parentObj;
	
		
        // For an invalid node nothing is written, and its children are not visited.
        if (isValidNode(obj) ) {

        if (createNodeInSchema(obj)) {
        	
        	// A written node extends the path by its own name: Items under Order gets [##TOP##,
        	// Order, Items].
        	key = (String[]) ArrayUtils.addAll(keyArray,new String[] {nodeName});
      		elemDef = createNewElementIfDoesnotExist(fac, xs,schema,key,"element"); 
    		createNewAttributeIfDoesNotExist(elemDef,"name", nodeName,null);
        	
        } else {
        	// no node need to be created in schema but children nodes might need
        	if (elemDef == null) {
        		return;
        	}
        }
        
        List fieldList = getFieldList(obj);
        List attributeList = getAttributeList(obj);
        
        boolean hasFieldList = fieldList.size() > 0 ? true : false;
        boolean hasAttributeList = attributeList.size() > 0 ? true : false;
   
        // A node with neither fields nor attributes gets nillable plus a simple type from
        // getFieldType(obj), set on elemDef.
        if (!hasFieldList  && !hasAttributeList) {
        	// leaf node
        	
        	createNewAttributeIfDoesNotExist(elemDef,"nillable", "true",null);
        	createNewAttributeIfDoesNotExist(elemDef,"type", getFieldType(obj),null);
        	
        } else {
        	// node has child nodes (fields and/or children records)
        
            
            String[] cmpKey = (String[]) ArrayUtils.addAll(key,new String[] {"complexType"});
            
            OMElement rqstComplexType = createNewElementIfDoesnotExist(fac, xs,elemDef,cmpKey,"complexType"); 
            // The sequence key is the node key plus the complexType's name and "sequence", kept
            // separate from cmpKey.
            OMElement rqstSequenceType = createNewElementIfDoesnotExist(fac, xs,rqstComplexType,(String[]) ArrayUtils.addAll(key,new String[] {getElementName(rqstComplexType),"sequence"}),"sequence"); 
         
            createAttributes(fac,xs,obj, elemDef, cmpKey);
            
            // Children are written into this sequence with this node's element as their parent,
            // and null entries are skipped.
            Iterator it = fieldList.iterator();
           
    	        while (it.hasNext()) {
    	            Object obj2 = it.next();
    	            if (obj2 != null && hasFieldList) {
    	                createElements(fac,xs,rqstSequenceType,obj2,elemDef,key);
    	            }
    	        }
    	    }
        } 	
		
	}
	
}
