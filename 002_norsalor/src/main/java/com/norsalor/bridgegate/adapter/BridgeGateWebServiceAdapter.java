package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Operation;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.services.ws.BGWebServiceRequest;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;

/**
 * Adapter which handles inbound web service requests held for the workflow
 * and writes the synchronous response back to the caller.
 *
 * Incoming requests are handed to this adapter through setHoldRequest, and
 * the response is written to the pipe set through setSyncResponseOutPipe.
 * The adapter uses the workflow session to look up the request and its
 * related workflow items.
 */
public class BridgeGateWebServiceAdapter extends BGWSAdapterInfo implements IAdapter {
    private BGWebServiceRequest holdRequest = null;
    private PipedOutputStream syncResponseOutPipe = null;
    
    @Override
    public String getAdapterType() {
        return "BridgeGateWebService";
    }
    
    @Override
    public void clear(){
        super.clear();
        syncResponseOutPipe = null;
        holdRequest = null;
    }
    
    @Override
    public DataStream readDataFromAdapter() throws Exception {
        boolean writeSOAPBody = "TRUE".equals(attributeMap.get("WRITE_SOAP_BODY"));

        String id =  (String) attributeMap.get("ID");
        if (id == null) {
            id = wfItem.getId();
        }
        BGWebServiceRequest incomingRequest = null;
        OMElement requestBody = null;
        BridgeGateWebServiceAdapter bgwsa = (BridgeGateWebServiceAdapter) wfSession.getSyncAdapterMap().get(wfItem.getId());
        if (bgwsa != null) {
            // The request is taken from the adapter registered for this item in the session's sync
            // adapter map, not from this instance, and the field there is cleared so the same held
            // request is handed to the workflow at most once.
            incomingRequest = bgwsa.holdRequest;
            bgwsa.holdRequest = null;
        }
        if (incomingRequest == null) {
            // no request
            return null;
        }
        boolean useEnvelopeAsResult = "TRUE".equals(attributeMap.get("SOAP_USE_ENVELOPE_AS_RESULT"));
        if (useEnvelopeAsResult) {
            requestBody = incomingRequest.getEnvelope().cloneOMElement();
        } else {
            requestBody = incomingRequest.getRequestBody();
        }
        if (requestBody == null) {
            // request has no body, so just return
            return null;
        }
        
        // if this workflow is configured to archive transaction data then archive the raw
        // SOAP request to a file
        if (wfItem.archiveTransactionData()) {
            String rcvdRqstTmpFilePath = incomingRequest.getRequestInfo("BGWSA_RQST_TMP_FILE");
            if (rcvdRqstTmpFilePath != null) {
                // generate a new SOAP file
                File newSoapFile = WebServiceAdapter.getSOAPFile(null, "WS-IN.DAT", wfSession, wfItem);
                File rcvdRqstTmpFile = new File(rcvdRqstTmpFilePath);
                boolean moved = false;
                if (rcvdRqstTmpFile.exists()) {
                    // The temporary file is moved rather than copied; if the move fails or the
                    // file is gone, the request info still points at the new name, which is then
                    // not in the file list.
                    moved = rcvdRqstTmpFile.renameTo(newSoapFile);
                }
                if (moved) {
                    // add to the file list
                    wfItem.addFileName(newSoapFile.getName());
                }
                incomingRequest.addRequestInfo("BGWSA_RQST_TMP_FILE", newSoapFile.getName());
            }
        }
        
        // let's capture any variables from the call, they might be useful
        for(String key : incomingRequest.getRequestInfoKeys()) {
            wfSession.addWfItemVar(wfItem.getId(), key, incomingRequest.getRequestInfo(key));
        }
        
        // capture the encoding from input adapter attribute map or use the default encoding
        String encoding = (String) attributeMap.get("ENCODING");
        if (encoding == null || encoding.equals("") ) {
            encoding = BridgeGateController.getDefaultEncoding();
        }
        // Normalizing to the canonical charset name lets aliases such as "utf8" reach the stream
        // writer as "UTF-8"; an unknown name throws here, before the request is marked consumed.
        Charset cs = Charset.forName(encoding);
        encoding = cs.name();
        
        // prepare the data returned from the WS
        DataStream retDataStream = createWsDataStream(
                useEnvelopeAsResult || writeSOAPBody, requestBody, encoding);
        
        // allow the bg service request to free up the listener on the WS queue
        incomingRequest.notifyRequestConsumed();
        
        // let's finally put some statistics in the wfItem's var map to see how
        // much data came through on this http request
        try {
            // A failure here is logged and the stream is still returned; DATA_SIZE and DATA_FOUND
            // are then not set.
            long dataSize = retDataStream.getDataStreamSize();
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + dataSize);
            wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", (dataSize > 0) ? "TRUE" : "FALSE");
        } catch (Exception e ) {
            Log.error(getWfKey(), getClass(), "Couldn't determine size of the data stream, exception: " + e.getMessage());
        }
        return retDataStream;
    }
    

    @Override
    public void closeDataCollector(boolean status) {
        // no further data is expected from the WS Request, so release it,
        // so that it is not included in the workflow
        syncResponseOutPipe = null;
        holdRequest = null;
    }
    
    @Override
    public boolean writeDataToAdapter(DataStream dc) throws Exception{
        if (syncResponseOutPipe == null) {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_UNABLE_SEND_SYNC_NO_CONN"));
        }
        // the send action must have a SOAP return data target namespace
        String getDataId = "" + ((SendData)wfItem).getSyncGetDataId();
        GetData getData = (GetData) wfSession.getWfItemById(getDataId);
        if (getData == null) {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_UNABLE_SEND_SYNC_NO_CONN"));            
        }
        HashMap wsAttribs = getData.getAdapterAttribMap();
        String targetNamespace = (String) wsAttribs.get("TARGET_NAMESPACE");
        String responseElemName = (String) wsAttribs.get("RESPONSE_ELEMENT_NAME");
        String soapAction = (String) getData.getStatusContainer().getWfItemVariable("SOAP_ACTION");
        boolean useEnvelopeAsResult = "TRUE".equals(wsAttribs.get("SOAP_USE_ENVELOPE_AS_RESULT"));
        boolean writeSOAPBody = "TRUE".equals(wsAttribs.get("WRITE_SOAP_BODY"));
        
        String id = (String) wsAttribs.get("ID");
        if (id == null) {
            id = getData.getId();
        }
        targetNamespace = expandWithSessionVars(id, targetNamespace, "");
        responseElemName = expandWithSessionVars(id, responseElemName, "");
        // use the default name for the response element
        if (responseElemName == null || responseElemName.length() == 0) {
        
            if (!useEnvelopeAsResult && !writeSOAPBody) {
                // The set inout fields for the caller are default
                // only create an in and out element, if not it will not be consumable
                // by the caller who auto created the in and out parms for this operation
                
                setInOutFields();
                // The set inout fields for the caller are not known if this is a listener, so
                // find these fields from the operations list using the soap Action value
                List<Operation> operationsList = (List<Operation>) wsAttribs.get("WS_OPERATIONS_LIST");                
                Operation operation = Operation.getOperationBySoapAction(operationsList, soapAction);
                if(operation != null) {
                    responseElemName = operation.getName() +"_out";
                } else {
                    responseElemName = "response";
                }
            } else {
                    responseElemName = "response";
            }
        }

        try {
            boolean consumingFile = false;

            OMElement responseBody;
            // With SEND_SOURCE_AS_SOAP_BODY the whole source must parse as one XML element;
            // otherwise a new element is built from the outbound fields.
            boolean sendSrcAsSOAPBody = "TRUE".equals(wsAttribs.get("SEND_SOURCE_AS_SOAP_BODY"));
            if (sendSrcAsSOAPBody) {
                // put entire body of data source as WS response body
                responseBody = getResponseFromStream(dc);
                if(dc.getFile() != null) {
                    consumingFile = true;
                }
            } else {
                // put only values referenced by this Send WF item as part of the response
                responseBody = createPayload(targetNamespace, responseElemName, dc);
            }
            if (wfItem.archiveTransactionData()) {
                // if archiving the transaction data, then let's write the soap
                // response to the wf item transaction data.
                SOAPFactory soapFactory = OMAbstractFactory.getSOAP11Factory();
                SOAPEnvelope envelope = soapFactory.getDefaultEnvelope();
                // Adding responseBody to this envelope makes the envelope its parent, so the same
                // element is later written to the caller from inside the archived envelope tree.
                envelope.getBody().addChild(responseBody);
                
                File soapFile = WebServiceAdapter.getSOAPFile(null, "WS-OUT.DAT", wfSession, wfItem);
                
                // save the envelope without consuming the source, so it can still be written to the caller
                WebServiceAdapter.saveSOAPEnvelope(envelope, soapFile, false);
                
                // put in the list of archive files 
                wfItem.addFileName(soapFile.getName());
            }
            // The caller always receives UTF-8, regardless of the encodings used when reading the
            // request or building field text.
            XMLStreamWriter streamWriter = WebServiceAdapter.getXMLOutputFactory().createXMLStreamWriter(syncResponseOutPipe, "UTF-8");
            if (consumingFile) {
            // When the source is a file, the response tree is streamed and consumed as it is
            // written, so it cannot be serialized a second time after this call.
            responseBody.serializeAndConsume(streamWriter);
            } else {
            responseBody.serialize(streamWriter);
            }
            streamWriter.close();            
        } finally {
            // The pipe is always closed and dropped, even on failure, so the reader on the other
            // end sees end of stream and a second write fails with the no-connection error.
            try {
                syncResponseOutPipe.close();
            } catch (Exception e) {}
            syncResponseOutPipe = null;
        }
        return true;
    }
    
    public void setSyncResponseOutPipe(PipedOutputStream os) {
        syncResponseOutPipe = os;
    }

    public void setHoldRequest(BGWebServiceRequest rqst) {
        holdRequest = rqst;

    }     
   
    /**
     * Parses the data stream into a single element; a parse error and a missing element both end
     * in ERR_WEBSERVICE_NO_RESP_BODY, with the parse error kept as the cause when there was one.
     */
    private OMElement getResponseFromStream(DataStream rqstBodyDataStream)
			throws BridgeGateException {

		// now parse the data in the payload and add the OM element to the
		// OMsoap body
		OMElement respElem = null;

		Exception getFromStreamEx = null;
		try {

			respElem = WebServiceAdapter
					.getOMElementFromDataStream(rqstBodyDataStream);

		} catch (Exception ex) {

			// there was no response body
			// setup an error that says there was no element in the body
			getFromStreamEx = ex;

		}

		if (respElem == null) {
			final EncodeableMessage msg = new EncodeableMessage(
					"ERR_WEBSERVICE_NO_RESP_BODY");
			msg.addArgument(getName());
			if (getFromStreamEx == null) {
				throw new BridgeGateException(LocalizedText.encodeMessage(msg));
			}
			throw new BridgeGateException(LocalizedText.encodeMessage(msg),
					getFromStreamEx);
		}

		return respElem;
	}

    /**
     * Builds an element named responseElemName in targetNamespace with prefix "ns" and one child
     * per outbound field, in list order, each named after the field's argument name.
     */
    private OMElement createPayload(String targetNamespace, 
            String responseElemName, DataStream sendDataStream) throws BridgeGateException, IOException {
        
        OMFactory fac = OMAbstractFactory.getOMFactory();
        OMNamespace omNs = fac.createOMNamespace(targetNamespace, "ns");
        OMElement responseElem = fac.createOMElement(responseElemName, omNs);
        Field field;

        for (int argCount = 0; argCount < outboundFieldList.size(); argCount++) {
            field = (Field) outboundFieldList.get(argCount);
            String fldName = field.getArgName();
            OMElement argElem = fac.createOMElement(fldName, omNs);
            // if the field is the same data as the send source, the data is
            // either added as an unescaped xml element or as escaped text
            if ("TRANSLATED_FORWARDED_DATA".equals(field.getFieldType()) 
                    || "TRANSLATED_FORWARDED_DATA".equals(field.getRecordType())) {

                // Unescaped fields embed the source as parsed XML, so the source must be well
                // formed; escaped fields embed it as text.
                if (field.getDontEscapeXML()) {
                    try {
                        OMElement argChild = WebServiceAdapter.getOMElementFromDataStream(sendDataStream); 
                        if (argChild != null) {
                            // now add it to the argument
                            argElem.addChild(argChild);
                        }
                    } catch (Exception getFromStreamEx) {
                        final EncodeableMessage msg = new EncodeableMessage("ERR_WEBSERVICE_INVALID_XML_ARG_RESP");
                        msg.addArgument(getName());
                        throw new BridgeGateException(LocalizedText.encodeMessage(msg), getFromStreamEx);
                    }        
                } else {
                    
                    // the encoding varies depending on the source type 
                    String encoding = null;
                    SendData sendData = ((SendData)wfItem);
                    String srcType = sendData.getSourceType();
                    // Forwarded data keeps the encoding of the GetData item it came from; other
                    // sources use this adapter's ENCODING, and both fall back to the controller
                    // default when empty.
                    if ("FORWARD_ONLY_DATA".equals(srcType)) {
                        Workflow workflow = wfSession.getWorkflow();
                        String getDataID = "" + sendData.getInboundId();
                        GetData getData = (GetData) workflow.getWfItemById(getDataID);
                        if (getData != null) {
                            encoding = getData.getEncoding();
                        }
                    } else {
                        encoding = (String) attributeMap.get("ENCODING");
                    }
                    if (encoding == null || encoding.equals("") ) {
                        encoding = BridgeGateController.getDefaultEncoding();
                    }

                    String fldData = sendDataStream.getAsString(encoding);
                    // add an xml node that does some xml character escaping
                    argElem.addChild(fac.createOMText(argElem, fldData));
                }
                
            } else {
            	String fldData = wfSession.getDataForField(field, wfItem.getStatusContainer());
            	// add an xml node that does some xml character escaping
            	argElem.addChild(fac.createOMText(argElem, fldData));
            }
            responseElem.addChild(argElem);
        }
        return responseElem;
    }
  
    /**
     * Writes the request into a temporary file when transaction data is archived, otherwise into
     * memory, and returns a stream over that target.
     */
    private DataStream createWsDataStream(boolean writeSOAPBody, OMElement resultElem, String encoding) throws XMLStreamException, IOException {
        OutputStream out = null;
        try {
            DataStream retDataStream;
            
            if (wfItem.archiveTransactionData()) {
                // The transaction data must be archived, so the output stream here can be persisted to
                // disk 
                String localFile = FileUtil.getTempFileName("BRIDGEGATE_WEB_SERVICE", "bg-ws-rqst", "DAT");
                File file = new File(localFile);
                out = new FileOutputStream(file);
                retDataStream = new DataStream(file);
            } else {
                // The transaction data does not need to be archived, so
                // the output stream here can remain in virtual memory
                out = new ByteArrayOutputStream();
                retDataStream = new DataStream((ByteArrayOutputStream)out);                
            }
            if (writeSOAPBody) {
                XMLStreamWriter streamWriter = WebServiceAdapter.getXMLOutputFactory().createXMLStreamWriter(out, encoding);
                
                // write the start of the document followed by the whole result element
                try {
                    // write document start element
                    streamWriter.writeStartDocument();
                    resultElem.serialize(streamWriter);
                } finally {
                    streamWriter.close();
                }
            } else {
                setInOutFields();
                String returnParamsStr = WebServiceAdapter.handleWSParams(writeSOAPBody, resultElem, inboundFieldList, wfSession, wfItemId, encoding);
                // Closing the writer also closes the underlying stream, flushing the parameter
                // text before the data stream is returned.
                try (final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, encoding))) {
                    bw.write(returnParamsStr);
                }
                
            }
            return retDataStream;
        } finally {
            if (out != null) {
                out.close();
            }
        
        }
    }
        
    /**
     * Appends to the field lists on every call rather than replacing them.
     */
    private void setInOutFields() {
        Field field = new Field();
        field.setArgName("in");
        field.setWriteToResponse(true);
        field.setMapName("in");
        
        inboundFieldList.add(field);
        
        field = new Field();
        field.setArgName("out");
        field.setWriteToResponse(true);
        field.setMapName("out");
        field.setFieldType("TRANSLATED_FORWARDED_DATA");

        outboundFieldList.add(field);    
    }
    
    @Override
    public boolean commit() {
        return false;
    }

    @Override
    public boolean rollback() {
        return false;
    }
    
    @Override
    public boolean finalizeAction() {
        return false;
    }
}
