/*
 * Holds the settings of one web-service operation: its name, its SOAP action, and the workflow
 * groups and templates for request and response. It converts them to and from a string map keyed
 * by six fixed WS_* names. The map constructor and getAttribs use the same keys, so getAttribs
 * output can be fed back into the constructor. getOperationBySoapAction finds an operation in a
 * list by its SOAP action.
 */
package com.norsalor.bridgegate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Operation extends TemplateItem implements Serializable , Cloneable{
    private static final long serialVersionUID = -5831117834408211689L; 
    public String getSoapAction() {
        return soapAction;
    }

    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }
    /**
     * All five fields start null; getAttribs copies them as they are, so unset ones appear in its
     * map as keys with null values.
     */
    private  String requestWorkFlowGroup;
    private  String responseWorkFlowGroup;
    private  String requestTemplate;
    private  String responseTemplate;
    private  String soapAction;

    public Operation() {
        
       
    }
    /**
     * Each recognised key sets its matching field; null keys and keys outside the six names are
     * ignored, and matching is exact and case-sensitive. A key mapped to null sets its field to
     * null.
     */
    public Operation(Map<String, String> map){
        for(Object obj:map.keySet()){
            if(obj != null){
                String key = (String)obj;
                if( key.equals("WS_OPERATION_NAME") )
                    setName( map.get(key) );
                if( key.equals("WS_OP_REQ_WF_GROUP") )     
                    setRequestWorkFlowGroup( map.get(key) );
                if( key.equals("WS_OP_RES_WF_GROUP") )     
                    setResponseWorkFlowGroup( map.get(key) );
                if( key.equals("WS_OP_REQ_WF_TEMP") )     
                    setRequestTemplate( map.get(key) );
                if( key.equals("WS_OP_RES_WF_TEMP") )    
                    setResponseTemplate( map.get(key) );
                if( key.equals("WS_OP_SOAP_ACTION") )
                    setSoapAction( map.get(key) );
            }
        }
                
    }
    /**
     * Builds a new HashMap on each call, so callers may change it without affecting this
     * operation; it always contains all six keys.
     */
    public HashMap<String,String> getAttribs(){
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("WS_OPERATION_NAME", getName());
        map.put("WS_OP_REQ_WF_GROUP", getRequestWorkFlowGroup());
        map.put("WS_OP_RES_WF_GROUP", getResponseWorkFlowGroup());
        map.put("WS_OP_REQ_WF_TEMP", getRequestTemplate());
        map.put("WS_OP_RES_WF_TEMP", getResponseTemplate());
        map.put("WS_OP_SOAP_ACTION", getSoapAction());
        return map;
    }
       
    public String getRequestWorkFlowGroup() {
        return requestWorkFlowGroup;
    }

    public void setRequestWorkFlowGroup(String requestWorkFlowGroup) {
        this.requestWorkFlowGroup = requestWorkFlowGroup;
    }

    public String getResponseWorkFlowGroup() {
        return responseWorkFlowGroup;
    }

    public void setResponseWorkFlowGroup(String responseWorkFlowGroup) {
        this.responseWorkFlowGroup = responseWorkFlowGroup;
    }

    public String getRequestTemplate() {
        return requestTemplate;
    }

    public void setRequestTemplate(String requestTemplate) {
        this.requestTemplate = requestTemplate;
    }

    public String getResponseTemplate() {
        return responseTemplate;
    }

    public void setResponseTemplate(String responseTemplate) {
        this.responseTemplate = responseTemplate;
    }
    @Override
    public String toString(){
        return "Operation Detail:" + "\n"+
                "Name=" + getName() + "\n"+
                "SoapAction=" + getSoapAction() + "\n"+
                "RequestWorkFlowGroup="+ getRequestWorkFlowGroup() + "\n"+
                "ResponseWorkFlowGroup="+ getResponseWorkFlowGroup() + "\n"+
                "RequestTemplate="+ getRequestTemplate() + "\n"+
                "ResponseTemplate="+ getResponseTemplate()
                        ;
    }
    /**
     * Scans in list order and returns the first operation whose SOAP action equals the argument,
     * or null if none does. Operations with a null SOAP action are skipped, so a null argument
     * never matches. With actions "a", "b", "b" and argument "b", the second element is returned.
     */
    public static Operation getOperationBySoapAction(List<Operation> operationsList,String soapAction){
        Operation operation = null ;
        for(Operation tmpOperation:operationsList){
            if(tmpOperation.getSoapAction() != null && tmpOperation.getSoapAction().equals(soapAction)){
                return tmpOperation;
            
            }
        
        }
        return operation;   
    }
        
    
}
