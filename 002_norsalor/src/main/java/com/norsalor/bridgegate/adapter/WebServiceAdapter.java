/*
 * Calls a SOAP web service through Axis2 for a workflow item and turns the reply into a
 * DataStream. A send goes through writeDataToAdapter, which performs the call and keeps the
 * synchronous reply in syncResponse for the next readDataFromAdapter. A read with no stored reply
 * performs its own call with no source data. execWSCall picks the WS-Security (Rampart) route or
 * the plain HTTP route from the AUTHENTICATE attribute. Both routes expand session variables in
 * the adapter attributes, build a ServiceClient and the request envelope, can archive both
 * envelopes to files, and convert the reply through createWsDataStream. The XML factories and both
 * Axis2 configuration contexts are static, created on first use and shared by every instance.
 */
package com.norsalor.bridgegate.adapter;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.adapter.webservices.BasicCredentials;
import com.norsalor.bridgegate.adapter.webservices.Credentials;
import com.norsalor.bridgegate.adapter.webservices.InMemoryPWCBHandler;
import com.norsalor.bridgegate.adapter.webservices.KerberosCredentials;
import com.norsalor.bridgegate.adapter.webservices.NoneCredentials;
import com.norsalor.bridgegate.adapter.webservices.RampartCredentials;
import com.norsalor.bridgegate.adapter.webservices.SpnegoAuthScheme;
import com.norsalor.bridgegate.auth.AuthenticationServices;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CachedWSDL;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMOutputFormat;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.om.OMXMLParserWrapper;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.impl.builder.StAXSOAPModelBuilder;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.NamedValue;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.engine.AxisConfiguration;

import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.impl.httpclient4.HttpTransportPropertiesImpl;
import org.apache.axis2.transport.http.security.SSLProtocolSocketFactory;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.params.DefaultHttpParams;
import org.apache.commons.httpclient.params.HttpParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.http.util.TextUtils;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyEngine;
import org.apache.rampart.RampartMessageData;
import org.apache.rampart.policy.model.CryptoConfig;
import org.apache.rampart.policy.model.RampartConfig;

/**
 * Uses attributeMap, wfItem, wfItemId, wfSession and the inbound and outbound field lists
 * inherited through WSAdapterInfo. The attributes are read again on every call, so a change to the
 * map takes effect on the next call.
 */
public class WebServiceAdapter extends WSAdapterInfo implements IAdapter {

	/**
	 * Suffixes for archived envelopes: incoming replies get WS-IN.DAT and outgoing requests get
	 * WS-OUT.DAT. getSOAPFile puts them in place of the trailing DAT of the data file's name.
	 */
	public static final String WS_IN_FILE_EXT = "WS-IN.DAT";
	public static final String WS_OUT_FILE_EXT = "WS-OUT.DAT";

	/**
	 * Holds the reply of the last writeDataToAdapter call until clear or closeDataCollector drops
	 * it. readDataFromAdapter returns it without clearing it, so repeated reads get the same
	 * stream.
	 */
	private transient DataStream syncResponse;

	/**
	 * Created lazily by the two static getters below. The input factory is the only one with extra
	 * settings.
	 */
	private static transient XMLInputFactory  xmlInputFactory;
	private static transient XMLOutputFactory xmlOutputFactory;

	/**
	 * One configuration context for plain calls and one for Rampart calls. Each is created once,
	 * under the class lock, by the matching client factory method and reused by every later
	 * client.
	 */
	private static transient ConfigurationContext axisDfltConfig;
	private static transient ConfigurationContext rampartDfltConfig;

	public WebServiceAdapter() {
		super();
	}

	@Override
	public String getAdapterType() {
		 return "Web Service";
	}

	/**
	 * Dropping the stored reply as well stops a reused adapter from returning a reply left over
	 * from an earlier send.
	 */
	@Override
	public void clear() {
		super.clear();
		syncResponse = null;
	}

	/**
	 * Create/get the XMLInputFactory for the XMLStreamReaders
	 *
	 * @return XMLInputFactory
	 */
	static XMLInputFactory getXMLInputFactory() {
		if (xmlInputFactory == null) {
			xmlInputFactory = XMLInputFactory.newInstance();
			xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		}
		return xmlInputFactory;
	}

	/**
	 * Create/get the XMLOutputFactory for the XMLStreamWriters
	 *
	 * @return XMLOutputFactory
	 */
	static XMLOutputFactory getXMLOutputFactory() {
		if (xmlOutputFactory == null) {
			xmlOutputFactory = XMLOutputFactory.newInstance();
		}
		return xmlOutputFactory;
	}

	/**
	 * Returns the stored send reply if there is one. Otherwise it performs a fresh call whose
	 * request fields come only from session data, because no source stream is passed.
	 */
	@Override
	public DataStream readDataFromAdapter() throws Exception {

		DataStream dataStream = null;

		if (syncResponse != null) {
			dataStream = syncResponse;
		} else {
			// Without a stored reply, a SendData item gets null instead of triggering a second
			// call to the service.
			if (wfItem instanceof SendData) {
				// a send item only hands out the synchronous response of its own call
				return null;
			}
			// Passing false marks a read call, which also records DATA_SIZE and DATA_FOUND for the
			// item.
			dataStream = execWSCall(null, false);
		}

		return dataStream;
	}

	/**
	 *
	 * @param name
	 * @param value
	 */
	private void appendStatusMessage (String name, Object value) {
		getWorkFlowItem().appendStatusMessage(name + ": " + value);
	}

	/**
	 * Add any Custom Authentication Schemes to Commons HTTP Client for use with Axis2 transport,
	 * allows them to be auto logged-in to host web service via this Http client trasport
	 */
	private void addCustomSchemes () {
		AuthPolicy.registerAuthScheme("Negotiate", SpnegoAuthScheme.class);
		HttpParams params = DefaultHttpParams.getDefaultParams();
		ArrayList<String> schemes = new ArrayList<String>();
		schemes.add("Negotiate");
		params.setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, schemes);
	}

	/**
	 *
	 * The WS service execution method
	 *
	 * @param sendDataStream DataStream
	 * @param isSendData boolean
	 *
	 * @return DataStream
	 * @throws BridgeGateException
	 * @throws XMLStreamException
	 * @throws IOException
	 * @throws AxisFault
	 */
	private DataStream execWSCall(DataStream sendDataStream, boolean isSendData)
			throws BridgeGateException, AxisFault, IOException, XMLStreamException {

		try {
			// With no attribute map the credentials become NoneCredentials, which sends the call
			// down the plain route.
			Credentials credentials = attributeMap != null ? getCredentials(attributeMap) : new NoneCredentials();
			if (credentials instanceof RampartCredentials) {
				return execWSCallInnerRampart(sendDataStream,isSendData);
			}
			else {
				return execWSCallInner(sendDataStream,isSendData);
			}
		} catch (Exception e) {
			Log.debug(this.getClass(), e );
			throw e;
		}
	}

	/**
	 *
	 * The WS service execution method
	 *
	 * @param sendDataStream DataStream
	 * @param isSendData boolean
	 *
	 * @return DataStream
	 * @throws BridgeGateException
	 * @throws XMLStreamException
	 * @throws IOException
	 * @throws AxisFault
	 */
	private DataStream execWSCallInner(DataStream sendDataStream, boolean isSendData)
			throws BridgeGateException, AxisFault, IOException, XMLStreamException {

		// Registered again on each call, so the Negotiate preference is in place before the HTTP
		// transport runs.
		addCustomSchemes();

		DataStream retDataStream = null;

		String urlStr = (String) attributeMap.get("CONNECTIONSTRING");
		String targetNamespace = (String) attributeMap.get("TARGET_NAMESPACE");
		String rqstElemName = (String) attributeMap.get("REQUEST_ELEMENT_NAME");
		String soapAction = (String) attributeMap.get("SOAP_ACTION");
		String soapPrefix = (String) attributeMap.get("SOAP_PREFIX");
		String username = (String) attributeMap.get("USERNAME");
		String password = (String) attributeMap.get("PASSWORD");
		String bindingStyle = (String) attributeMap.get("BINDING_STYLE");
		// MAINTAIN_SESSION defaults to "true". Later it is parsed with Boolean.valueOf, so any
		// value other than a case-insensitive "true" turns client reuse off.
		String keepSession = null != attributeMap.get("MAINTAIN_SESSION") ? (String) attributeMap.get("MAINTAIN_SESSION") : "true";
		String sslType = (String) attributeMap.get("SSL_TYPE");

		// The alias check only adds status messages. A missing alias or a failed lookup does not
		// stop the call; lookup errors are only logged.
		String alias = expandWithSessionVars(wfItem.getId(), (String) attributeMap.get("KEY_ALIAS"), "KEY_ALIAS");
		try {
			if (!TextUtils.isEmpty(alias)) {
				if (!BridgeGateController.getInstance().hasKeyAlias(alias)) {
					EncodeableMessage encMsg = new EncodeableMessage("FRG_MISSING_PRIVATE_ALIAS_");
					encMsg.addArgument(alias);
					encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
					this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));
					// A second message is added when the alias is not found as a private key but
					// is found by the wider keystore lookup.
					if (BridgeGateController.getInstance().hasKeystoreAlias(alias)) {
						encMsg = new EncodeableMessage("FRG_KEYSTORE_ALIAS");
						encMsg.addArgument(alias);
						encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
						this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));
					}
				}
			}
		} catch (Exception ex) {
			Log.error(this.getClass(), " execWSCallInner() error checking keystore alias: ", ex);
		}

		String timeout = (String) attributeMap.get("TIMEOUT");

		// Both flags need the exact string "TRUE". Sending the source as the SOAP body is possible
		// only on the send path.
		boolean writeSOAPBody = "TRUE".equals(attributeMap.get("WRITE_SOAP_BODY"));
		boolean sendSrcAsSOAPBody = isSendData && "TRUE".equals(attributeMap.get("SEND_SOURCE_AS_SOAP_BODY"));

		appendStatusMessage("URL", urlStr);
		appendStatusMessage("Target Namespace", targetNamespace);
		appendStatusMessage("SOAPAction", soapAction);
		appendStatusMessage("Write SOAP Body", writeSOAPBody);
		appendStatusMessage("Binding Style", bindingStyle);
		appendStatusMessage("SSL Type", sslType);

		// DATA_SIZE is reset to "0" before validation, so a call that fails early leaves the item
		// with a size of zero. The single reply never has more data behind it.
		wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
		setHasMoreData(false);

		if (urlStr == null || urlStr.length() == 0)
			throw new BridgeGateException(
					LocalizedText.encodeKey("ERR_PROPERTIES_NOT_SET"));

		// A request element name is needed only when the envelope is built from fields. A source
		// document used as the whole body brings its own element.
		if (!sendSrcAsSOAPBody && (rqstElemName == null || rqstElemName.length() == 0))
			throw new BridgeGateException(
					LocalizedText.encodeKey("ERR_PROPERTIES_NOT_SET"));

		// expand session variables in the attribute values
		String id = (String) attributeMap.get("ID");
		if (id == null) {
			id = wfItem.getId();
		}
		// Expansion runs after the emptiness checks, so the checks look at the raw attribute
		// values.
		urlStr = expandWithSessionVars(id, urlStr, "");
		targetNamespace = expandWithSessionVars(id, targetNamespace, "");
		rqstElemName = expandWithSessionVars(id, rqstElemName, "");
		soapAction = expandWithSessionVars(id, soapAction, "");
		username = expandWithSessionVars(id, username, "");
		password = expandWithSessionVars(id, password, "");
		timeout = expandWithSessionVars(id, timeout, "");

		// The expanded URL is stored as an item variable, and the user name only when it is
		// non-empty.
		wfSession.addWfItemVar(wfItem.getId(), "CONNECTIONSTRING", urlStr);
		if (username != null && username.length() > 0) {
			wfSession.addWfItemVar(wfItem.getId(), "USERNAME", username);
		}

		// getCredentials builds a fresh credentials object from the attributes for the client.
		ServiceClient sender = createSvcClient(urlStr, soapAction, getCredentials(attributeMap), timeout, keepSession, sslType);

		AxisConfiguration config = sender.getAxisConfiguration();

		// add custom header fields
		addCustomHttpHeaders(sender);

		// the handler we defined
		ArrayList al = new ArrayList<>();
		al.add(new WebServiceClientHandler());
		config.setInPhasesUptoAndIncludingPostDispatch(al);

		SOAPFactory soapFactory;

		String soapVersionURI = sender.getOptions().getSoapVersionURI();
		appendStatusMessage("SoapVersionURI", soapVersionURI);

		// Only the SOAP 1.2 envelope namespace selects the 1.2 factory. Any other value, including
		// null, falls back to SOAP 1.1.
		if("http://www.w3.org/2003/05/soap-envelope".equals(soapVersionURI)) // SOAP 1.2 namespace
			soapFactory = OMAbstractFactory.getSOAP12Factory();
		else
			soapFactory = OMAbstractFactory.getSOAP11Factory();

		SOAPEnvelope envelope = null;

		// The envelope is either parsed from the source data or built from the inbound field list.
		if(sendSrcAsSOAPBody){
			envelope = parseSOAPRqstBody(sendDataStream, soapFactory);
		} else {
			envelope = createPayload(targetNamespace, rqstElemName, sendDataStream, bindingStyle, soapPrefix, soapFactory);
		}

		appendStatusMessage("Envelope", envelope);

		// Copies any headers configured on the ServiceClient into the envelope before it is
		// archived and sent.
		sender.addHeadersToEnvelope(envelope);

		// The request is archived before the call runs, so the outgoing file exists even when the
		// service faults. The serialization does not consume the envelope, so the same tree can
		// still be sent.
		if(wfItem.archiveTransactionData()){
			File soapFile = getSOAPFile(sendDataStream, WS_OUT_FILE_EXT, wfSession, wfItem);
			saveSOAPEnvelope(envelope, soapFile, false);
			wfItem.addFileName(soapFile.getName());
		}

		// The message context is bound to the client's service context and given to an anonymous
		// out-in operation client, which performs the single request/response exchange.
		MessageContext messageContext = new MessageContext();

		messageContext.setServiceContext(sender.getServiceContext());

		messageContext.setEnvelope(envelope);
		OperationClient operationClient = sender.createClient(ServiceClient.ANON_OUT_IN_OP);
		operationClient.addMessageContext(messageContext);

		// Read calls always wait for a reply. Send calls wait only when the SendData item asks for
		// a synchronous response. The cast assumes that a send call always comes from a SendData
		// item.
		boolean rcvResponse = !isSendData || ((SendData)wfItem).isReceiveSynchronousResponse();
		try {
			// Passing true blocks until the reply arrives. With false the request is only sent,
			// and no In message context is read.
			operationClient.execute(rcvResponse);
			Object o;

			if(rcvResponse){
				MessageContext response = operationClient.getMessageContext("In");
				SOAPEnvelope resultEnvelope = response.getEnvelope();

				appendStatusMessage("Response Envelope:", resultEnvelope);

				// With SOAP_USE_ENVELOPE_AS_RESULT set to "TRUE", the whole reply envelope becomes
				// the result. Otherwise only the first element inside the body is used, and a body
				// without elements gives null, which takes the no-response branch below.
				boolean useEnvelopeAsResult = "TRUE".equals(attributeMap.get("SOAP_USE_ENVELOPE_AS_RESULT"));

				if(useEnvelopeAsResult) {
					o = resultEnvelope;
				}else{
					o = resultEnvelope.getBody().getFirstElement();
				}

				// The reply archive is named the same way as the request archive, but with the
				// WS-IN suffix.
				if(wfItem.archiveTransactionData()){
					File soapFile = getSOAPFile(sendDataStream, WS_IN_FILE_EXT, wfSession, wfItem);

					if(soapFile != null){
						appendStatusMessage("Response SOAP Filename", soapFile);
					}

					saveSOAPEnvelope(resultEnvelope, soapFile, false);
					wfItem.addFileName(soapFile.getName());
				}

			}else{
				o = null;
			}

			if (o != null) {
				// This is the encoding for the data in the input stream
				String encoding = (String)attributeMap.get("ENCODING");
				if (encoding == null || encoding.equals(""))
					encoding = BridgeGateController.getDefaultEncoding();
				Charset cs = Charset.forName(encoding);
				encoding = cs.name();
				appendStatusMessage("Encoding", encoding);

				// Builds the result as either the serialized XML or the extracted field values.
				// The archive setting decides whether the data goes to a temp file or stays in
				// memory.
				retDataStream = createWsDataStream(writeSOAPBody,(OMElement)o,encoding);

				try {
					// The size and DATA_FOUND are recorded only for read calls. A send call leaves
					// DATA_SIZE at the "0" written earlier. A failure to read the size is only
					// logged.
					long dataSize = retDataStream.getDataStreamSize();
					if (!isSendData) {
						wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", ""+dataSize);
						wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", (dataSize > 0) ? "TRUE" : "FALSE");
					}

				} catch (Exception e) {
					Log.error(getWfKey(),
							this.getClass(),
							"Couldn't determine size of the data stream, exception: "
									+ e.getMessage());
				}
			} else {
				// With no result element, the method returns null. ERR_WEBSERVICE_NO_RESPONSE is
				// added only when a reply was expected, so a one-way send is not reported as an
				// error.
				if (!isSendData) {
					wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "FALSE");
				}
				if (rcvResponse) wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_WEBSERVICE_NO_RESPONSE"));
			}
		} catch (AxisFault axisFault) {
			try {
				String errStr = dumpToString(axisFault);
				wfItem.appendErrorMessage(errStr);
				Log.debug(this.getClass(), "AxisFault=" + errStr);
			} catch ( Exception ex) {
				ex.printStackTrace();
			}
			Log.debug(this.getClass(), axisFault);
			StringBuilder bgMsg = new StringBuilder(LocalizedText.encodeKey("ERR_WEBSERVICE_REMOTE_FAULT"));
			String rmtMsg = axisFault.getMessage(); // this will normally be set to the faultString
			String rmtDtls = null;

			/*
			 * Here we will special case our Timeout problem on
			 * SocketTimeoutException; the detection logic is kind of a hack and we should
			 * look for a better way to implement this. But for now we'll do this
			 * to keep the user API consistent.
			 */
			if (rmtMsg != null && StringUtils.contains(rmtMsg.toLowerCase(),"timeoutexception")) {
				rmtMsg = LocalizedText.encodeKey("ERR_WS_TIMEOUT");
				wfSession.addWfItemVar(wfItemId, "COMMUNICATION_ERROR", "TRUE");
			} else {
				// When the fault detail is transmitted in web services, the code
				// and description will populate the SOAPFaultCode and SOAPFaultString.
				// Other, "extra" non-standard fault stuff will be
				// stored as extra detail elements.
				// It is these non-standard fault elements that
				// are now stored in FaultDetailElement.
				Object detail = axisFault.getDetail();
				// Uses the fault detail, or else the fault detail element. Only its text content
				// is taken into the message.
				if (detail == null) {
					detail = axisFault.getFaultDetailElement();
				}
				if (detail != null) {
					rmtDtls = ((OMElement)detail).getText();
				}
			}
			// The thrown message reads heading, newline, ERR_MESSAGE label and fault string, then
			// optionally a newline, DETAILS label and detail text. A null fault string appears as
			// "null".
			bgMsg.append("\n" + LocalizedText.encodeKey("ERR_MESSAGE") + " " + rmtMsg);
			if (rmtDtls != null && rmtDtls.length() > 0) {
				// A separator newline is added only if the fault string does not already end with
				// one, so the details always start on their own line.
				if (rmtMsg == null || !rmtMsg.endsWith("\n")) {
					bgMsg.append("\n");
				}
				bgMsg.append(LocalizedText.encodeKey("DETAILS") + " " + rmtDtls);
			}
			throw new BridgeGateException(bgMsg.toString(), axisFault);
		} finally {
			// Cleanup runs on success and on failure, releasing the transport resources held for
			// this message context.
			messageContext.getTransportOut().getSender().cleanup(messageContext);
		}

		return retDataStream;
	}

	/**
	 *
	 * The WS service execution method
	 *
	 * @param sendDataStream DataStream
	 * @param isSendData boolean
	 *
	 * @return DataStream
	 * @throws BridgeGateException
	 * @throws XMLStreamException
	 * @throws IOException
	 * @throws AxisFault
	 */
	private DataStream execWSCallInnerRampart(DataStream sendDataStream, boolean isSendData)
			throws BridgeGateException, AxisFault, IOException, XMLStreamException {

		DataStream retDataStream = null;

		String urlStr = (String) attributeMap.get("CONNECTIONSTRING");
		String targetNamespace = (String) attributeMap.get("TARGET_NAMESPACE");
		String rqstElemName = (String) attributeMap.get("REQUEST_ELEMENT_NAME");
		String soapAction = (String) attributeMap.get("SOAP_ACTION");
		String soapPrefix = (String) attributeMap.get("SOAP_PREFIX");
		String username = (String) attributeMap.get("USERNAME");
		String password = (String) attributeMap.get("PASSWORD");
		String bindingStyle = (String) attributeMap.get("BINDING_STYLE");
		String keepSession = null != attributeMap.get("MAINTAIN_SESSION") ? (String) attributeMap.get("MAINTAIN_SESSION") : "true";
		String sslType = (String) attributeMap.get("SSL_TYPE");

		// validate keystore/alias
		try {
			String keyStore = null;
			String keyStoreType = null;
			String keyStorePassword = null;

			Credentials cred = getCredentials(attributeMap);
			if(cred instanceof RampartCredentials) {
				BridgeGateController controller = BridgeGateController.getInstance();
				RampartCredentials rampartCreds = (RampartCredentials)cred;
				// Each keystore setting first tries the value resolved from the credentials. If
				// that resolution yields null, for example after an error, it falls back to the
				// controller keystore path, the type "jks", or the controller password.
				keyStore = GeneralUtil.getOrElse(getRampartKeystoreInfo("KEYSTORE",rampartCreds, controller), controller.getKeystore().getAbsolutePath());
				keyStoreType = GeneralUtil.getOrElse(getRampartKeystoreInfo("KEYSTORE_TYPE", rampartCreds, controller),"jks");
				keyStorePassword = GeneralUtil.getOrElse(getRampartKeystoreInfo("KEYSTORE_PWD", rampartCreds, controller),controller.getKeystorePassword());
			}
			else {
				keyStore = BridgeGateController.getInstance().getKeystore().getAbsolutePath();
				keyStoreType = "jks";
				keyStorePassword = BridgeGateController.getInstance().getKeystorePassword();
			}
			String alias = expandWithSessionVars(wfItem.getId(), (String) attributeMap.get("KEY_ALIAS"), "KEY_ALIAS");
			if (!TextUtils.isEmpty(alias)) {
				if (!BridgeGateController.getInstance().hasKeyAlias(alias, keyStore, keyStoreType, keyStorePassword)) {
					EncodeableMessage encMsg = new EncodeableMessage("FRG_MISSING_PRIVATE_ALIAS_");
					encMsg.addArgument(alias);
					encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
					this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));
					if (BridgeGateController.getInstance().hasKeystoreAlias(alias, keyStore, keyStoreType, keyStorePassword)) {
						encMsg = new EncodeableMessage("FRG_KEYSTORE_ALIAS");
						encMsg.addArgument(alias);
						encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
						this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));
					}
				}
			}

			// The certificate alias only has to exist as some keystore entry. A missing one
			// produces a status message, and the call still proceeds.
			alias = expandWithSessionVars(wfItem.getId(), (String) attributeMap.get("USER_CERT_ALIAS"), "USER_CERT_ALIAS");
			if (!TextUtils.isEmpty(alias)) {
				if (!BridgeGateController.getInstance().hasKeystoreAlias(alias, keyStore, keyStoreType, keyStorePassword)) {
					EncodeableMessage encMsg = new EncodeableMessage("FRG_MISSING_ALIAS_");
					encMsg.addArgument(alias);
					encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
					this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));
				}
			}

		} catch (Exception ex) {
			Log.error(this.getClass(), " execWSCallInnerRampart() error checking keystore alias: ", ex);
		}

		String timeout = (String) attributeMap.get("TIMEOUT");

		boolean writeSOAPBody = "TRUE".equals(attributeMap.get("WRITE_SOAP_BODY"));
		boolean sendSrcAsSOAPBody = isSendData && "TRUE".equals(attributeMap.get("SEND_SOURCE_AS_SOAP_BODY"));

		appendStatusMessage("URL", urlStr);
		appendStatusMessage("Target Namespace", targetNamespace);
		appendStatusMessage("SOAPAction", soapAction);
		appendStatusMessage("Write SOAP Body", writeSOAPBody);
		appendStatusMessage("Binding Style", bindingStyle);
		appendStatusMessage("SSL Type", sslType);

		wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
		setHasMoreData(false);

		if (urlStr == null || urlStr.length() == 0)
			throw new BridgeGateException(LocalizedText.encodeKey("ERR_PROPERTIES_NOT_SET"));

		if (!sendSrcAsSOAPBody && (rqstElemName == null || rqstElemName.length() == 0))
			throw new BridgeGateException(LocalizedText.encodeKey("ERR_PROPERTIES_NOT_SET"));

		// expand session variables in the attribute values
		String id = (String) attributeMap.get("ID");
		if (id == null) {
			id = wfItem.getId();
		}
		urlStr = expandWithSessionVars(id, urlStr, "");
		targetNamespace = expandWithSessionVars(id, targetNamespace, "");
		rqstElemName = expandWithSessionVars(id, rqstElemName, "");
		soapAction = expandWithSessionVars(id, soapAction, "");
		username = expandWithSessionVars(id, username, "");
		password = expandWithSessionVars(id, password, "");
		timeout = expandWithSessionVars(id, timeout, "");

		wfSession.addWfItemVar(wfItem.getId(), "CONNECTIONSTRING", urlStr);

		if (username != null && username.length() > 0) {
			wfSession.addWfItemVar(wfItem.getId(), "USERNAME", username);
		}

		// The client carries the Rampart policy and the WS-Security user settings. Its envelope is
		// built below exactly as on the plain route.
		ServiceClient sender = createSvcClientRampart(urlStr, soapAction, getCredentials(attributeMap), timeout, keepSession, sslType);

		sender.getAxisConfiguration();

		// add custom header fields
		addCustomHttpHeaders(sender);

		SOAPFactory soapFactory;

		String soapVersionURI = sender.getOptions().getSoapVersionURI();
		appendStatusMessage("SoapVersionURI", soapVersionURI);

		if("http://www.w3.org/2003/05/soap-envelope".equals(soapVersionURI)) // SOAP 1.2 namespace
			soapFactory = OMAbstractFactory.getSOAP12Factory();
		else
			soapFactory = OMAbstractFactory.getSOAP11Factory();

		SOAPEnvelope envelope = null;

		if(sendSrcAsSOAPBody){
			envelope = parseSOAPRqstBody(sendDataStream, soapFactory);
		} else {
			envelope = createPayload(targetNamespace, rqstElemName, sendDataStream, bindingStyle, soapPrefix, soapFactory);
		}

		appendStatusMessage("Envelope", envelope);
		sender.addHeadersToEnvelope(envelope);

		// As on the plain route, the request is saved without consuming it, before the exchange
		// runs.
		if(wfItem.archiveTransactionData()){
			File soapFile = getSOAPFile(sendDataStream, WS_OUT_FILE_EXT, wfSession, wfItem);
			saveSOAPEnvelope(envelope, soapFile, false);
			wfItem.addFileName(soapFile.getName());
		}

		MessageContext messageContext = new MessageContext();

		messageContext.setServiceContext(sender.getServiceContext());

		messageContext.setEnvelope(envelope);
		OperationClient operationClient = sender.createClient(ServiceClient.ANON_OUT_IN_OP);
		operationClient.addMessageContext(messageContext);

		boolean rcvResponse = !isSendData || ((SendData)wfItem).isReceiveSynchronousResponse();
		try {
			// Any WS-Security processing configured on the client happens inside this call, and so
			// do its failures. A failure raised as an AxisFault takes the same fault path as a
			// remote fault.
			operationClient.execute(rcvResponse);
			Object o;

			if(rcvResponse){
				MessageContext response = operationClient.getMessageContext("In");
				SOAPEnvelope resultEnvelope = response.getEnvelope();

				appendStatusMessage("Response Envelope:", resultEnvelope);

				boolean useEnvelopeAsResult = "TRUE".equals(attributeMap.get("SOAP_USE_ENVELOPE_AS_RESULT"));

				if(useEnvelopeAsResult) {
					o = resultEnvelope;
				}else{
					o = resultEnvelope.getBody().getFirstElement();
				}

				if(wfItem.archiveTransactionData()){
					File soapFile = getSOAPFile(sendDataStream, WS_IN_FILE_EXT, wfSession, wfItem);

					if(soapFile != null){
						appendStatusMessage("Response SOAP Filename", soapFile);
					}

					saveSOAPEnvelope(resultEnvelope, soapFile, false);
					wfItem.addFileName(soapFile.getName());
				}

			}else{
				o = null;
			}

			if (o != null) {
				// This is the encoding for the data in the input stream
				String encoding = (String)attributeMap.get("ENCODING");
				if (encoding == null || encoding.equals(""))
					encoding = BridgeGateController.getDefaultEncoding();
				Charset cs = Charset.forName(encoding);
				encoding = cs.name();
				appendStatusMessage("Encoding", encoding);

				retDataStream = createWsDataStream(writeSOAPBody,(OMElement)o,encoding);

				try {
					long dataSize = retDataStream.getDataStreamSize();
					if (!isSendData) {
						wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", ""+dataSize);
						wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", (dataSize > 0) ? "TRUE" : "FALSE");
					}

				} catch (Exception e) {
					Log.error(getWfKey(),
							this.getClass(),
							"Couldn't determine size of the data stream, exception: "
									+ e.getMessage());
				}
			} else {
				if (!isSendData) {
					wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "FALSE");
				}
				if (rcvResponse) wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_WEBSERVICE_NO_RESPONSE"));
			}
		} catch (AxisFault axisFault) {
			try {
				String errStr = dumpToString(axisFault);
				wfItem.appendErrorMessage(errStr);
				Log.debug(this.getClass(), "AxisFault=" + errStr);
			} catch ( Exception ex) {
				ex.printStackTrace();
			}
			Log.debug(this.getClass(), axisFault);
			StringBuilder bgMsg = new StringBuilder(LocalizedText.encodeKey("ERR_WEBSERVICE_REMOTE_FAULT"));
			String rmtMsg = axisFault.getMessage(); // this will normally be set to the faultString
			String rmtDtls = null;

			/*
			 * Here we will special case our Timeout problem on
			 * SocketTimeoutException; the detection logic is kind of a hack and we should
			 * look for a better way to implement this. But for now we'll do this
			 * to keep the user API consistent.
			 */
			if (rmtMsg != null && StringUtils.contains(rmtMsg.toLowerCase(),"timeoutexception")) {
				rmtMsg = LocalizedText.encodeKey("ERR_WS_TIMEOUT");
				wfSession.addWfItemVar(wfItemId, "COMMUNICATION_ERROR", "TRUE");
			} else {
				// When the fault detail is transmitted in web services, the code
				// and description will populate the SOAPFaultCode and SOAPFaultString.
				// Other, "extra" non-standard fault stuff will be
				// stored as extra detail elements.
				// It is these non-standard fault elements that
				// are now stored in FaultDetailElement.
				Object detail = axisFault.getDetail();
				if (detail == null) {
					detail = axisFault.getFaultDetailElement();
				}
				if (detail != null) {
					rmtDtls = ((OMElement)detail).getText();
				}
			}
			bgMsg.append("\n" + LocalizedText.encodeKey("ERR_MESSAGE") + " " + rmtMsg);
			if (rmtDtls != null && rmtDtls.length() > 0) {
				if (rmtMsg == null || !rmtMsg.endsWith("\n")) {
					bgMsg.append("\n");
				}
				bgMsg.append(LocalizedText.encodeKey("DETAILS") + " " + rmtDtls);
			}
			throw new BridgeGateException(bgMsg.toString(), axisFault);
		} finally {
			messageContext.getTransportOut().getSender().cleanup(messageContext);
		}

		return retDataStream;
	}

    /**
     * Builds a multi-line text with one labelled section each for code, subcodes, reason, message,
     * node, role and detail. Code, message, node and role are XML-escaped through getAxisFaultStr;
     * subcodes, reason texts and detail elements are appended as they are, one per line. A null
     * fault gives the labels with empty values. A failing entry is printed and skipped, so a
     * partial dump is still returned.
     */
    public String dumpToString(AxisFault axisFault) {

        // A single buffer is shared by the lambdas below. The reference is effectively final, so
        // they can append to it.
        StringBuffer buf = new StringBuffer("AxisFault");

        try {
            buf.append("\n");
            buf.append(" faultCode: ");
            buf.append(getAxisFaultStr((null != axisFault && null != axisFault.getFaultCode()) ? axisFault.getFaultCode().toString() : ""));
            buf.append("\n");
            buf.append(" faultSubcode: ");
            if (null != axisFault && null != axisFault.getFaultSubCodes()) {
            	axisFault.getFaultSubCodes().forEach(qname -> {
            		try {
            			buf.append("\n");
            			buf.append(qname.toString());
            		} catch (Exception ex1) {
            			ex1.printStackTrace();
            		}
            	});
            } else {
            	buf.append("");
            }
            buf.append("\n");
            buf.append(" faultReason: ");
            if (null != axisFault
        		&& null != axisFault.getFaultReasonElement()
        		&& null != axisFault.getFaultReasonElement().getAllSoapTexts()) {

            	axisFault.getFaultReasonElement().getAllSoapTexts().forEach(obj -> {
            		try {
            			buf.append("\n");
            			buf.append(obj.toString());
            		} catch (Exception ex1) {
            			ex1.printStackTrace();
            		}
            	});

            } else {
            	buf.append("");
            }
            buf.append("\n");
            buf.append(" faultMessage: ");
            buf.append(getAxisFaultStr((null != axisFault && null != axisFault.getMessage()) ? axisFault.getMessage().toString(): ""));

            buf.append("\n");
            buf.append(" faultNode: ");
            buf.append(getAxisFaultStr((null != axisFault && null != axisFault.getFaultNode()) ? axisFault.getFaultNode().toString() : ""));
            buf.append("\n");
            buf.append(" faultRole: ");
            buf.append(getAxisFaultStr((null != axisFault && null != axisFault.getFaultRole()) ? axisFault.getFaultRole().toString() : ""));
            buf.append("\n");
            buf.append(" faultDetail: ");
            // Each detail element is written as a tab, then {namespace}localName:, then the
            // element's XML text. A missing namespace or local name becomes an empty string.
            if (null != axisFault && null != axisFault.getDetails() && !axisFault.getDetails().isEmpty()) {

                axisFault.getDetails().forEach(e -> {
                    try {
                        buf.append("\n");
                        buf.append("\t{");
                        buf.append(null == e.getNamespaceURI() ? "" : e.getNamespaceURI());
                        buf.append("}");
                        buf.append(null == e.getLocalName() ? "" : e.getLocalName());
                        buf.append(":");
                        buf.append(e.toString());
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                });
            } else {
            	buf.append("");
            }
            buf.append("\n");
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }

        return buf.toString();
    }

    /**
     * Null becomes the empty string, and other text is escaped for XML 1.1. For example, "a<b"
     * becomes "a&lt;b". A runtime failure is printed and yields the empty string.
     */
    private String getAxisFaultStr (String s) {
		String retval = "";
		try {
	    	if (null != s) retval = StringEscapeUtils.escapeXml11(s);
    	} catch (RuntimeException re) {
    		re.printStackTrace();
    	}
    	return retval;
	}

	/**
	 *
	 * retrieve/generates an archive file for a SOAP request/response
	 *
	 * @param sendDataStream DataStream
	 * @param fileExt String
	 * @param wfSession WFSession
	 *
	 * @return File
	 *
	 * @throws IOException
	 */
	public static File getSOAPFile(DataStream sendDataStream, String fileExt, WFSession wfSession, IWorkflowItem wfItem) throws IOException {
		if(wfItem.archiveTransactionData()){
            File soapFile = null;
            if(sendDataStream != null && sendDataStream.getFile() != null){
                File archiveFile = sendDataStream.getFile();
                String outFilePath = archiveFile.getCanonicalPath();
                if(outFilePath.endsWith(".DAT")){
                    String soapFilePath = outFilePath.substring(0, outFilePath.length() - 3) + fileExt;
                    soapFile = new File(soapFilePath);
                }
            }

            // With no data file, or one whose name does not end in ".DAT", the path is built as
            // account/group plus the archive date directory. The name is
            // transactionId.account.workflow.itemId.0.suffix, and the parent directories are
            // created.
            if(soapFile == null){
                // no data file to derive the name from, build a new archive file path
                Transaction trans = wfSession.getTransaction();
                int sequenceNum = 0;
                String location = FileUtil.makeFilePath(trans.getAccountName() + "/" + trans.getWorkflowGroupName()) +
                        "/" + FileUtil.getArchiveDateString(wfSession.getArchiveDate());
                String fileName = trans.getTransactionId() + "." + trans.getAccountName() + "." + wfSession.getWorkflowName() + "." + wfItem.getId() + "." + sequenceNum
                        + "." + fileExt;
                soapFile = new File(location, fileName);
                soapFile.getParentFile().mkdirs();
            }

            return soapFile;
        }else{
            return null;
        }
	}

	/**
	 *
	 * Writes the SOAP Envelope to the specified file
	 *
	 * @param envelope SOAPEnvelope
	 * @param soapFile File
	 * @param consume boolean
	 *
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws XMLStreamException
	 */
	public static void saveSOAPEnvelope(SOAPEnvelope envelope, File soapFile, boolean consume) throws IOException, XMLStreamException {
		try (FileOutputStream soapFileOut = new FileOutputStream(soapFile)){
			OMOutputFormat format = new OMOutputFormat();
			format.setCharSetEncoding("UTF-8");

			if(consume){
				envelope.serializeAndConsume(soapFileOut, format);
			} else {
				envelope.serialize(soapFileOut, format);
			}
		}
	}

	/**
	 * close DataCollector and clean up
	 *
	 * @param status boolean
	 *
	 * @return void
	 */
	@Override
	public void closeDataCollector(boolean status) {
		syncResponse = null;
	}

	/**
	 *
	 * @param dc DataStream
	 *
	 * @return boolean
	 */
	@Override
	public boolean writeDataToAdapter(DataStream dc) throws Exception {
		boolean retVal = true;

		syncResponse = execWSCall(dc, true);

		return retVal;
	}

	@Override
	public boolean commit() {
		// if we're talking SOAP, there's no real way to commit or rollback. but
		// maybe
		// we should write an interface that allows the user/admin to specify a
		// Tnx Compensation
		// web servcie
		return false;
	}

	@Override
	public boolean rollback() {
		// if we're talking SOAP, there's no real way to commit or rollback. but
		// maybe
		// we should write an interface that allows the user/admin to specify a
		// Tnx Compensation
		// web servcie
		return false;
	}

	/**
	 *
	 * @param rqstBodyDataStream
	 * @param factory
	 *
	 * @return SOAPEnvelope
	 * @throws BridgeGateException
	 *
	 */
	private SOAPEnvelope parseSOAPRqstBody(DataStream rqstBodyDataStream, SOAPFactory factory) throws BridgeGateException {
		SOAPEnvelope envelope = null;

		/*
		 * Exception raised while reading the request body, if any.
		 */
		Exception getFromStreamEx = null;


		try {
			StAXOMBuilder builder = getBuilderFromDataStream(rqstBodyDataStream);
			OMElement element = builder.getDocumentElement();
			if (element.getLocalName().equalsIgnoreCase("Envelope")){
				StAXSOAPModelBuilder soapBuilder = new StAXSOAPModelBuilder(element.getXMLStreamReader());
				envelope = soapBuilder.getSOAPEnvelope();

			} else if (element.getLocalName().equalsIgnoreCase("Body")){
				envelope = factory.createSOAPEnvelope();
				envelope.addChild(element);

				StAXSOAPModelBuilder soapBuilder = new StAXSOAPModelBuilder(envelope.getXMLStreamReader());
				envelope = soapBuilder.getSOAPEnvelope();
			} else {
				envelope = factory.getDefaultEnvelope();
				envelope.getBody().addChild(element);
			}
		} catch (Exception ex) {
			// An empty or missing stream gives no builder, and the resulting NullPointerException
			// is caught here. The caller then gets ERR_WEBSERVICE_NO_RQST_BODY with that exception
			// as its cause.
			getFromStreamEx = ex;
		}

		if(envelope == null){
			EncodeableMessage msg = new EncodeableMessage("ERR_WEBSERVICE_NO_RQST_BODY");
			msg.addArgument(getName());

			if(getFromStreamEx == null){
				throw new BridgeGateException(LocalizedText.encodeMessage(msg));
			} else {
				throw new BridgeGateException(LocalizedText.encodeMessage(msg), getFromStreamEx);
			}
		}

		return envelope;
	}

	/**
	 *
	 * @param rqstBodyDataStream DataStream
	 *
	 * @return StAXOMBuilder
	 * @throws XMLStreamException
	 * @throws Exception
	 */
	static StAXOMBuilder getBuilderFromDataStream(DataStream rqstBodyDataStream)
			throws XMLStreamException, Exception {
		XMLStreamReader soapBodyReader = null;

		/*
		 * If we have a datastream, get the readers.
		 */
		if (rqstBodyDataStream != null
				&& rqstBodyDataStream.getDataStreamSize() > 0) {
			/*
			 * Get the InputStream from the DataStream.
			 */
			InputStream soapBodyStream = rqstBodyDataStream.getAsInputStream();

			/*
			 * If the InputStream isn't null, use it to get an XMLStreamReader.
			 */
			if (soapBodyStream != null) {
				soapBodyReader = WebServiceAdapter.getXMLInputFactory().createXMLStreamReader(soapBodyStream);
			}
			/*
			 * If the InputStream from the DataStream is null, we'll use
			 * DataStream's getAsString() method and convert the result into a
			 * StringReader.
			 */
			else {
                // String fallback used only when the DataStream gives no InputStream. An empty
                // string also leads to a null result.
                String soapBodyStr = rqstBodyDataStream.getAsString(null);
                if(soapBodyStr != null && soapBodyStr.length() > 0){
                    StringReader sr = new StringReader(soapBodyStr);
				soapBodyReader = WebServiceAdapter.getXMLInputFactory().createXMLStreamReader(sr);
			}
		}
		}

		/*
		 * If we have a ElementReader, use it to create a StAXOMBuilder.
		 */
		if (soapBodyReader != null) {
			return new StAXOMBuilder(soapBodyReader);
		}

		/*
		 * If we don't have an ElementReader, just return null.
		 */
		return null;
	}

	/**
	 *
	 * @param rqstBodyDataStream DataStream
	 *
	 * @return OMElement
	 * @throws XMLStreamException
	 * @throws Exception
	 */
	static OMElement getOMElementFromDataStream(DataStream rqstBodyDataStream)
			throws XMLStreamException, Exception {

		StAXOMBuilder builder = getBuilderFromDataStream(rqstBodyDataStream);

		if (builder != null) return builder.getDocumentElement();

		/*
		 * If we don't have an StAXOMBuilder, return null.
		 */
		return null;
	}

	/**
	 *
	 * Handle the WS arguments
	 *
	 * @param writeSOAPBody boolean
	 * @param resultElem OMElement
	 * @param fieldList List
	 * @param wfSession WFSession
	 * @param wfItemId String
	 * @param encoding String
	 *
	 * @return String
	 * @throws XMLStreamException
	 * @throws UnsupportedEncodingException
	 */
	 static String handleWSParams(boolean writeSOAPBody, OMElement resultElem, List<Field> fieldList, WFSession wfSession, String wfItemId, String encoding)
			throws XMLStreamException, UnsupportedEncodingException {

		String response = null;
		for (Field field : fieldList) {
			OMElement element = findElementByName(resultElem,field.getArgName());
			if (element != null) {
				if (field.getWriteToResponse()) {
					// If the matched element has no child element, its text becomes the response.
					// Otherwise its first child element is serialized, with an XML declaration, in
					// the given encoding and decoded back with the same encoding.
					if(response == null) {
                        OMElement child = element.getFirstElement();

                        if(child == null){
					    response = element.getText();
                        } else {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();

                            XMLStreamWriter streamWriter = getXMLOutputFactory().createXMLStreamWriter(baos, encoding);
                            streamWriter.writeStartDocument();

                            child.serializeAndConsume(streamWriter);

                            response = baos.toString(encoding);
					    }
                    }
				} else {
					wfSession.putSessionVar(wfItemId, field.getMapName(),element.getText());
				}
			}
		}

		return response != null ? response : "";
	}

	/**
	 *
	 * Recurse through the evelope and look for a matchihg element of the specified localName
	 *
	 * @param element OMElement
	 * @param localName String
	 *
	 * @return OMElement
	 */
	private static OMElement findElementByName(OMElement element, String localName) {

		if(element.getLocalName().equalsIgnoreCase(localName)){
			return element;
		}

		@SuppressWarnings("unchecked")
		Iterator<OMElement> childItr = element.getChildElements();

		while (childItr.hasNext()){
			OMElement child = childItr.next();
			OMElement matchingChild = findElementByName(child, localName);
			if(matchingChild != null){
				return matchingChild;
			}
		}

		return null;
	}


	/**
	 *
	 * create the resulting DataStream
	 *
	 * @param writeSOAPBody boolean
	 * @param resultElem OMElement
	 * @param encoding String
	 *
	 * @return DataStream
	 * @throws XMLStreamException
	 * @throws IOException
	 */
	private DataStream createWsDataStream(boolean writeSOAPBody, OMElement resultElem, String encoding) throws XMLStreamException, IOException {
		DataStream retDataStream;
		if(wfItem.archiveTransactionData()){

            String localFile = FileUtil.getComGroupIOTemp(wfSession.getTransaction()) + "/BridgeGateWSIN";
            // The file name is BridgeGateWSIN-<time>-<random>. "HHmmS" gives hour, minute and
            // unpadded milliseconds, so 14:05:07.042 becomes "140542". The random part is 0 to
            // 999999.
            SimpleDateFormat formatter = new SimpleDateFormat("HHmmS");
            String dtFmt = formatter.format(new Date()).toString();
            Random r = new Random();
            int randInt = r.nextInt(1000000);
            localFile += "-" + dtFmt + "-" + randInt;
            File file = new File(localFile);

			// The file is written in the chosen encoding. The XML writer is closed before the
			// output stream is closed.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				if (writeSOAPBody) {
					XMLStreamWriter streamWriter = getXMLOutputFactory().createXMLStreamWriter(fos, encoding);
					try {
						streamWriter.writeStartDocument();
						resultElem.serialize(streamWriter);
					} finally{
						streamWriter.close();
					}
				} else {
					String returnParamsStr = handleWSParams(writeSOAPBody, resultElem, outboundFieldList, wfSession, wfItemId, encoding);
					try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, encoding))){
						bw.write(returnParamsStr);
					}
				}
			}

            retDataStream = new DataStream(file);

        }else{
			if (writeSOAPBody) {
			String docHeader = "<?xml version='1.0' encoding='UTF-8'?>";
            retDataStream = new DataStream(new StringBuffer(docHeader).append(resultElem.toStringWithConsume()));
			} else {
				retDataStream = new DataStream(new StringBuffer(handleWSParams(writeSOAPBody, resultElem, outboundFieldList, wfSession, wfItemId, encoding)));
			}
        }
		return retDataStream;
	}

	/**
	 *
	 * check/add any custom headers
	 * @param serviceClient ServiceClient
	 *
	 * @return void
	 */
	private void addCustomHttpHeaders(ServiceClient serviceClient) {

		try {
			String httpCustomHeaderFields = (String)getAdapterAttributeMap().get("HTTP_CUSTOM_HEADER_FIELDS");
			Map<String, String> headerFields = getCustomHeaderFields(httpCustomHeaderFields);

			if (headerFields != null && !headerFields.isEmpty()) {

				List<NamedValue> headers = (List<NamedValue>) serviceClient.getOptions().getProperty(HTTPConstants.HTTP_HEADERS);
				if (headers == null)
					headers = new ArrayList<NamedValue>();
				StringBuffer sb = new StringBuffer();

				for (Map.Entry<String, String> entry :headerFields.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					if (key != null) {
						value = "" + expandWithSessionVars(wfItemId, value, key);
						this.getWorkFlowItem().getWfSession().addWfItemVar(this.getWorkFlowItem().getId(), key, value);
						headers.add(new NamedValue(key, value));
						sb.append(key + "=" + value + "<BR>");
					}
				}
				this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_USING_HEADER_FIELDS_") + sb.toString());
				serviceClient.getOptions().setProperty(HTTPConstants.HTTP_HEADERS, headers);
			}
		} catch (Exception ex) {
			Log.error(this.getClass(), " addCustomHttpHeaders() error extracting/setting Custom Header Fields on ServiceClient : ", ex);
		}
	}

	/**
	 *
	 * @param httpCustomHeaderFieldValuesByName String
	 *
	 * @return Map
	 */
	private Map<String,String> getCustomHeaderFields(String httpCustomHeaderFieldValuesByName) {
		Map<String, String> retVal = new HashMap<String, String>();
		if (httpCustomHeaderFieldValuesByName == null) return retVal;

		// Null input has already returned an empty map. Text without the separator becomes a
		// single pair.
		String[] pairs = httpCustomHeaderFieldValuesByName.split(""+(char)30);
		if (pairs != null) {
			for (int i = 0; i < pairs.length; i++){
				String thisPair = pairs[i];
				String[] keyValue = thisPair.split(""+(char)31);
				String key = "";
				if (keyValue.length > 0) key = keyValue[0];
				String value = "";
				if (keyValue.length > 1) value = keyValue[1];

				if (key.length() > 0) {
					retVal.put(key, value);
				}
			}
		}
		return retVal;
	}

	/**
	 *
	 * @param attributeMap Map
	 *
	 * @return Credentials
	 */
	private Credentials getCredentials(Map<String, String> attributeMap) {
		// A missing AUTHENTICATE attribute counts as NONE. The name must match an
		// AuthenticationServices constant exactly, or valueOf throws IllegalArgumentException.
		// Constants other than the three listed give the shared NoCredentials instance.
		AuthenticationServices authServ = AuthenticationServices.valueOf(GeneralUtil.getOrElse(attributeMap.get("AUTHENTICATE"),"NONE"));
		switch (authServ) {
		case KERBEROS:
			return new KerberosCredentials(attributeMap);
		case BASIC:
			return new BasicCredentials(attributeMap);
		case WS_SECURITY:
			return new RampartCredentials(attributeMap);
		default:
			return NoneCredentials.NoCredentials;
		}
	}

	/**
	 *
	 * @param url String
	 *
	 * @return String
	 */
	public static String getPort(String url) {
		if(!Strings.isNullOrEmpty(url)) {
			if(url.startsWith("https://")) {
				List<String> list = Arrays.stream(url.split("/")).filter(x -> !Strings.isNullOrEmpty(x)).collect(Collectors.toList());
				if(list != null && list.size() >= 2) {
					if(list.get(1).contains(":")) {
						return list.get(1).substring(list.get(1).indexOf(":")+1);
					}
				}
			}
		}
		return "443";
	}

	/**
	 *
	 * @param urlStr String
	 * @param soapAction String
	 * @param credentials Credentials
	 * @param timeout String
	 * @param keepSession String
	 * @param sslType String
	 *
	 * @return ServiceClient
	 *
	 * @throws AxisFault
	 */
	private ServiceClient createSvcClient(String urlStr, String soapAction, Credentials credentials, String timeout, String keepSession, String sslType) throws AxisFault {

        EndpointReference targetEPR = new EndpointReference(urlStr);
		Options options = new Options();
		options.setTo(targetEPR);
        options.setTransportInProtocol("http"); // default

		if(urlStr.startsWith("https")) {
			options.setTransportInProtocol("https");
			try {
				// A null SSL_TYPE means "TLS". Key managers come from the controller keystore and
				// the expanded KEY_ALIAS. Null trust managers leave JSSE's default trust in place.
				// If any step throws, including an unknown protocol name, the error is logged and
				// the client is built without the custom https handler.
				SSLContext sslCtx = SSLContext.getInstance(Optional.ofNullable(sslType).orElse("TLS"));
				BridgeGateController controller = BridgeGateController.getInstance();
				sslCtx.init(
					getKeyManagers(controller.getKeystore(), controller.getKeystorePassword(), expandWithSessionVars(wfItemId, (String) attributeMap.get("KEY_ALIAS"), "")),
					null,
					new SecureRandom()
				);
				options.setProperty(HTTPConstants.CUSTOM_PROTOCOL_HANDLER ,
						new Protocol("https",
							new SSLProtocolSocketFactory
							(sslCtx), 443));

			} catch (Exception e) {
				Log.debug(this.getClass(), e);
				e.printStackTrace();
			}
		}

		// Boolean.valueOf reads only a case-insensitive "true" as true, so values like "yes" turn
		// client reuse off.
		options.setProperty(HTTPConstants.REUSE_HTTP_CLIENT, Boolean.valueOf(keepSession));

		// TIMEOUT is given in seconds, so "30" becomes 30000 ms for the socket, connect and
		// overall timeouts. A non-numeric value throws NumberFormatException out of the call.
		if (timeout != null && timeout.trim().length() != 0){
            int milTimout = Integer.parseInt(timeout) * 1000;
	    	options.setProperty(HTTPConstants.SO_TIMEOUT, milTimout);
            options.setProperty(HTTPConstants.CONNECTION_TIMEOUT, milTimout);
            options.setTimeOutInMilliSeconds(milTimout);
		}

		// In some cases Chunked encoding is not expected and it can be explicitly disabled
		if (attributeMap.containsKey("DISABLE_CHUNKED_DATA")) {
			if ("TRUE".equals((String) attributeMap.get("DISABLE_CHUNKED_DATA"))) {
			    options.setProperty("__CHUNKED__", Boolean.FALSE);
			} else {
			    options.setProperty("__CHUNKED__", Boolean.TRUE);
			}
		}

		// add this to the workflow request item so the user knows what the
		// timeout was
		wfSession.addWfItemVar(wfItem.getId(), "TIMEOUT",
				timeout != null && timeout.trim().length() != 0 ? timeout : options.getTimeOutInMilliSeconds() / 1000);

		if (soapAction != null && soapAction.length() > 0) {
			options.setAction(soapAction);
		}

		AxisService axisService = null;

		// Kerberos sends username@realm with the Negotiate scheme only. Basic authentication is
		// preemptive, so the credentials go with the first request. Other credentials add no
		// authenticator.
		if(credentials instanceof KerberosCredentials) {
			KerberosCredentials krbCred = (KerberosCredentials)credentials;
			HttpTransportPropertiesImpl.Authenticator auth = new HttpTransportPropertiesImpl.Authenticator();
			auth.setAuthSchemes(ImmutableList.of("Negotiate"));
			auth.setUsername(krbCred.getUsername() + "@" + krbCred.getRealm());
			auth.setPassword(krbCred.getPassword());
			options.setProperty(HTTPConstants.AUTHENTICATE, auth);
		} else if(credentials instanceof BasicCredentials) {
			BasicCredentials basicCred = (BasicCredentials)credentials;
			HttpTransportPropertiesImpl.Authenticator basicAuthentication = new HttpTransportPropertiesImpl.Authenticator();
			basicAuthentication.setUsername(basicCred.getUserName());
			basicAuthentication.setPassword(basicCred.getPassword());
			basicAuthentication.setPreemptiveAuthentication(true);
			basicAuthentication.setAuthSchemes(ImmutableList.of(AuthPolicy.BASIC));
			options.setProperty(HTTPConstants.AUTHENTICATE, basicAuthentication);
		}

		// The shared context is created once, from the file system with no repository or
		// configuration path, under the class lock. Concurrent first calls therefore build only
		// one context.
		synchronized (WebServiceAdapter.class) {
			if(axisDfltConfig == null) {
				axisDfltConfig = ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, null);
			}
		}

		ServiceClient sender = new ServiceClient(axisDfltConfig, axisService);
        sender.setOptions(options);

    	return sender;
    }

	/**
	 *
	 * Creates a new ServiceClient with Rampart support
	 *
	 * @param urlStr String
	 * @param soapAction String
	 * @param credentials Credentials
	 * @param timeout String
	 * @param keepSession String
	 * @param sslType String
	 *
	 * @return ServiceClient
	 *
	 * @throws AxisFault
	 */
	private ServiceClient createSvcClientRampart(String urlStr, String soapAction, Credentials credentials, String timeout, String keepSession, String sslType) throws AxisFault {

		ServiceClient sender = null;

		if (credentials instanceof RampartCredentials) {

			BridgeGateController controller = BridgeGateController.getInstance();
			RampartCredentials rampartCreds = (RampartCredentials)credentials;

	        EndpointReference targetEPR = new EndpointReference(urlStr);
			Options options = new Options();
			options.setTo(targetEPR);
	        options.setTransportInProtocol("http"); // default

			if(urlStr.startsWith("https")) {
				options.setTransportInProtocol("https");
				try {
					SSLContext sslCtx = SSLContext.getInstance(Optional.ofNullable(sslType).orElse("TLS"));
					String keyStore = GeneralUtil.getOrElse(getRampartKeystoreInfo("KEYSTORE",rampartCreds, controller), controller.getKeystore().getAbsolutePath());
					String keyStoreType = GeneralUtil.getOrElse(getRampartKeystoreInfo("KEYSTORE_TYPE", rampartCreds, controller),"jks");
					String keyStorePassword = GeneralUtil.getOrElse(getRampartKeystoreInfo("KEYSTORE_PWD", rampartCreds, controller),controller.getKeystorePassword());

					sslCtx.init(
						getKeyManagers(new File(keyStore), keyStorePassword, expandWithSessionVars(wfItemId, (String) attributeMap.get("KEY_ALIAS"), "")),
						null,
						new SecureRandom()
					);
					options.setProperty(HTTPConstants.CUSTOM_PROTOCOL_HANDLER ,
							new Protocol("https",
								new SSLProtocolSocketFactory
								(sslCtx), 443));

				} catch (Exception e) {
					Log.debug(this.getClass(), e);
					e.printStackTrace();
				}
			}

			options.setProperty(HTTPConstants.REUSE_HTTP_CLIENT, Boolean.valueOf(keepSession));

			if (timeout != null && timeout.trim().length() != 0){
	            int milTimout = Integer.parseInt(timeout) * 1000;
		    	options.setProperty(HTTPConstants.SO_TIMEOUT, milTimout);
	            options.setProperty(HTTPConstants.CONNECTION_TIMEOUT, milTimout);
	            options.setTimeOutInMilliSeconds(milTimout);
			}

			// In some cases Chunked encoding is not expected and it can be explicitly disabled
			if (attributeMap.containsKey("DISABLE_CHUNKED_DATA")) {
				if ("TRUE".equals((String) attributeMap.get("DISABLE_CHUNKED_DATA"))) {
				    options.setProperty("__CHUNKED__", Boolean.FALSE);
				} else {
				    options.setProperty("__CHUNKED__", Boolean.TRUE);
				}
			}

			// add this to the workflow request item so the user knows what the
			// timeout was
			wfSession.addWfItemVar(wfItem.getId(), "TIMEOUT",
					timeout != null && timeout.trim().length() != 0 ? timeout : options.getTimeOutInMilliSeconds() / 1000);

			if (soapAction != null && soapAction.length() > 0) {
				options.setAction(soapAction);
			}

			/*
			 *  configure PWCBHandler
			 */
			rampartCreds.setPrivateKeyAlias((String)attributeMap.get("KEY_ALIAS"));
			initPWCBHandler(rampartCreds);

			/*
			 *  generate Policy
			 */
			Policy initPolicy = null;

			// A POLICY file path takes precedence over a cached WSDL policy. If neither is set, or
			// the file cannot be loaded, generateRampartConfig starts from an empty Policy.
			if (attributeMap.get("POLICY") != null) {
				initPolicy = loadPolicy(new File((String)attributeMap.get("POLICY")));

			} else if (attributeMap.get("WSDL_POLICY_CACHED") != null) {
				String wsdlPolicyCached = (String) getAdapterAttributeMap().get("WSDL_POLICY_CACHED");
				initPolicy = CachedWSDL.getPolicyCached(wsdlPolicyCached);
			}

			Policy clientPolicy = generateRampartConfig(initPolicy, rampartCreds);

			// rpampart policy engaged in options
			options.setProperty(RampartMessageData.KEY_RAMPART_POLICY, clientPolicy);

			synchronized (WebServiceAdapter.class) {
				if(rampartDfltConfig == null) {
					rampartDfltConfig = ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, null);
				}
			}

			AxisService axisService = null;

			sender = new ServiceClient(rampartDfltConfig,  axisService);
	        sender.setOptions(options);

			// Engaging the rampart module requires the module to be available to the Rampart
			// configuration context. Otherwise the call throws AxisFault.
			sender.engageModule("rampart");

			Options opts = sender.getOptions();
			opts.setUserName(rampartCreds.getUserName());
			opts.setPassword(rampartCreds.getPassword());

		} else {
			sender = createSvcClient(urlStr, soapAction, credentials, timeout, keepSession, sslType);
		}

    	return sender;
    }

	/**
	 *
	 * @param policyFile File
	 *
	 * @return Policy
	 */
	private Policy loadPolicy(File policyFile) {
		Policy retPolicy = null;
		try {
			if (policyFile != null && policyFile.exists()) {
				try(FileInputStream fis = new FileInputStream(policyFile.getAbsolutePath())){
					OMXMLParserWrapper builder = OMXMLBuilderFactory.createOMBuilder(fis);
					OMElement documentElement = builder.getDocumentElement();
					retPolicy = PolicyEngine.getPolicy(documentElement);
				}
			}
		} catch (Exception ex) {
			Log.debug(this.getClass(), "", ex);
		}

		return retPolicy;
	}

	/**
	 * @param policyString String
	 *
	 * @return Policy
	 *
	 * @throws FileNotFoundException
	 * @throws XMLStreamException
	 */
	private Policy loadPolicy(String policyString) throws XMLStreamException, FileNotFoundException {
		InputStream in = new ByteArrayInputStream(policyString.getBytes());
		OMXMLParserWrapper builder = OMXMLBuilderFactory.createOMBuilder(in);
		OMElement documentElement = builder.getDocumentElement();
		return PolicyEngine.getPolicy(documentElement);
	}

	/**
	 *
	 * @param fileAsString String - the contents of a Rampart policy file
	 *
	 * @return String - currently always empty
	 *
	 * @throws FileNotFoundException
	 * @throws XMLStreamException
	 */
	private String generatePolicy(String fileAsString) throws XMLStreamException, FileNotFoundException {
		StringBuilder sb = new StringBuilder();
		return sb.toString();
	}

	/**
	 *
	 * @param rampartCreds RampartCredentials
	 *
	 */
	public static void initPWCBHandler(RampartCredentials rampartCreds){
		String privateKeyAlias = rampartCreds.getPrivateKeyAlias();
		String privateKeyPassword = rampartCreds.getPrivateKeyPassword();
		String userCertAlias = rampartCreds.getUserCertAlias();

		InMemoryPWCBHandler.addUser(privateKeyAlias, privateKeyPassword);
		InMemoryPWCBHandler.addUser(rampartCreds.getUserName(), rampartCreds.getPassword() );
		InMemoryPWCBHandler.addUser(userCertAlias, rampartCreds.getPassword() );
	}

	/**
	 *
	 * @param policy Policy
	 * @param rampartCreds RampartCredentials
	 *
	 * @return Policy
	 */
	public Policy generateRampartConfig(Policy policy, RampartCredentials rampartCreds) {
		BridgeGateController controller = BridgeGateController.getInstance();
		String keyStore = GeneralUtil.getOrElse(getRampartKeystoreInfo("KEYSTORE",rampartCreds, controller), controller.getKeystore().getAbsolutePath());
		String keyStoreType = GeneralUtil.getOrElse(getRampartKeystoreInfo("KEYSTORE_TYPE",rampartCreds, controller),"jks");
		String keyStorePassword = GeneralUtil.getOrElse(getRampartKeystoreInfo("KEYSTORE_PWD", rampartCreds, controller),controller.getKeystorePassword());
		String privateKeyAlias =  rampartCreds.getPrivateKeyAlias();
		@SuppressWarnings("unused")
		String privateKeyPassword = rampartCreds.getPrivateKeyPassword();
		String userCertAlias = rampartCreds.getUserCertAlias();

		RampartConfig rampartConfig = new RampartConfig();

		rampartConfig.setUser(rampartCreds.getUserName());
		// The certificate alias is used for encryption and the private key alias for signing.
		rampartConfig.setEncryptionUser(userCertAlias); // alias of the cert used for wss encryption
		rampartConfig.setUserCertAlias(privateKeyAlias);
		// Timestamps expire after 300 seconds. The password callback class is given by name, so
		// Rampart creates the handler itself and looks up the entries registered by
		// initPWCBHandler.
		rampartConfig.setTimestampTTL("300");
		rampartConfig.setPwCbClass("com.norsalor.bridgegate.adapter.webservices.InMemoryPWCBHandler");
		CryptoConfig sigCrypto = new CryptoConfig();
		Properties props = new Properties();
		sigCrypto.setProvider("org.apache.ws.security.components.crypto.Merlin");
		props.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", keyStoreType);
		props.setProperty("org.apache.ws.security.crypto.merlin.file", keyStore );
		props.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", keyStorePassword);
		props.setProperty("org.apache.ws.security.crypto.merlin.load.cacerts", "false");
		sigCrypto.setProp(props);
		rampartConfig.setSigCryptoConfig(sigCrypto);

		CryptoConfig encrCrypto = new CryptoConfig();
		props = new Properties();
		encrCrypto.setProvider("org.apache.ws.security.components.crypto.Merlin");
		props.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", keyStoreType);
		props.setProperty("org.apache.ws.security.crypto.merlin.file", keyStore );
		props.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", keyStorePassword);

		props.setProperty("org.apache.ws.security.crypto.merlin.load.cacerts", "false");
		encrCrypto.setProp(props);
		rampartConfig.setEncrCryptoConfig(encrCrypto);

		if (policy == null) policy = new Policy();
		policy.addAssertion(rampartConfig);

		return policy;
	}

	/**
	 *
	 * @param key String
	 * @param rampartCreds RampartCredentials
	 * @param controller BridgeGateController
     *
	 * @return String
	 */
	private String getRampartKeystoreInfo(String key, RampartCredentials rampartCreds, BridgeGateController controller) {
		String retVal = null;
		try {
			if ("KEYSTORE".equalsIgnoreCase(key)) {
				String keyStore = GeneralUtil.getOrElse(rampartCreds.getKeyStore(), controller.getKeystore().getAbsolutePath());
				try {
					keyStore = expandWithSessionVars(wfItem.getId(), keyStore, "KEYSTORE");
					keyStore = FileUtil.makePathConsistant(keyStore);
					retVal = new File(keyStore).getAbsolutePath();
				} catch (Exception ex) {
					Log.debug(this.getClass(), "getRampartKeystoreInfo() error getting KEYSTORE: ", ex);
				}
			} else if ("KEYSTORE_TYPE".equalsIgnoreCase(key)) {
				String keyStoreType = GeneralUtil.getOrElse(rampartCreds.getKeyStoreType(),"jks");
				try {
					keyStoreType = expandWithSessionVars(wfItem.getId(), keyStoreType, "KEYSTORE_TYPE");
					retVal = keyStoreType;
				} catch (Exception ex) {
					Log.debug(this.getClass(), "getRampartKeystoreInfo() error getting KEYSTORE_TYPE: ", ex);
				}
			} else if ("KEYSTORE_PWD".equalsIgnoreCase(key)) {
				String keyStorePassword = GeneralUtil.getOrElse(rampartCreds.getKeyStorePassword(),controller.getKeystorePassword());
				try {
					keyStorePassword = expandWithSessionVars(wfItem.getId(), keyStorePassword, "KEYSTORE_PWD");
					retVal = keyStorePassword;
				} catch (Exception ex) {
					Log.debug(this.getClass(), "getRampartKeystoreInfo() error getting KEYSTORE_PWD: ", ex);
				}
			}
			Log.debug(this.getClass(), "getRampartKeystoreInfo() " + key + "=" + ("KEYSTORE_PWD".equalsIgnoreCase(key) ? "****" : retVal));
		} catch (Exception ex) {
			Log.debug(this.getClass(), "getRampartKeystoreInfo() error getting KEYSTORE: ", ex);
		}
		return retVal;
	}

	/**
	 *
	 * Builds the request envelope whose body holds the operation element with one child per inbound field.
	 *
	 * @param wsdlNamespace
	 * @param operationElemName
	 * @param sendDataStream
	 * @param bindingStyle
	 * @param prefix
	 * @param factory
	 *
	 * @return SOAPEnvelope
	 * @throws IOException
	 * @throws BridgeGateException
	 */
	private SOAPEnvelope createPayload(String wsdlNamespace, String operationElemName, DataStream sendDataStream, String bindingStyle, String prefix, SOAPFactory factory) throws IOException, BridgeGateException {
		OMFactory fac = OMAbstractFactory.getOMFactory();

		// A missing or empty SOAP_PREFIX defaults to "tns".
		if(prefix == null || prefix.isEmpty()) prefix = "tns";

		OMNamespace omNs = fac.createOMNamespace(wsdlNamespace, prefix);

		OMElement methodElem = fac.createOMElement(operationElemName, omNs);

		if(omNs != null){
			appendStatusMessage("Prefix", omNs.getPrefix());
		}

		for (int argCount = 0; argCount < this.inboundFieldList.size(); argCount++) {

			OMElement argChild;

			Field field = (Field)this.inboundFieldList.get(argCount);
			String fldName = field.getArgName();

			OMElement argElem;
			if ("RPC".equals(bindingStyle)) {
				argElem = fac.createOMElement(fldName,null);
            } else {
				argElem = fac.createOMElement(fldName, omNs);
            }

			// Fields marked TRANSLATED_FORWARDED_DATA, by field type or record type, take their
			// content from the source stream instead of from session data.
			if("TRANSLATED_FORWARDED_DATA".equals(field.getFieldType()) || "TRANSLATED_FORWARDED_DATA".equals(field.getRecordType())){

				if(field.getDontEscapeXML()){

					try{
						// Without escaping, the source is parsed and inserted as a child element,
						// and an empty source leaves the argument element empty. A parse failure
						// is thrown as ERR_WEBSERVICE_INVALID_XML_ARG_RQST with the original
						// exception as its cause.
						argChild = getOMElementFromDataStream(sendDataStream);
						if(argChild != null){
							argElem.addChild(argChild);
						}
					} catch (Exception getFromStreamEx){
						EncodeableMessage msg = new EncodeableMessage("ERR_WEBSERVICE_INVALID_XML_ARG_RQST");
						msg.addArgument(getName());
						throw new BridgeGateException(LocalizedText.encodeMessage(msg), getFromStreamEx);
					}

				} else {
                    String encoding = null;
					SendData sendData = (SendData)wfItem;

					String srcType = sendData.getSourceType();
					// For FORWARD_ONLY_DATA sources, the encoding comes from the GetData item
					// named by the send item's inbound id. Otherwise it comes from this adapter's
					// ENCODING attribute. Either way, the controller default is used when it is
					// empty.
					if ("FORWARD_ONLY_DATA".equals(srcType)) {
						Workflow workflow = wfSession.getWorkflow();
						String getDataID = "" + sendData.getInboundId();

						GetData getData = (GetData)workflow.getWfItemById(getDataID);
						if (getData != null) {
							encoding = getData.getEncoding();
						}
                    } else {
						encoding = (String)attributeMap.get("ENCODING");
					}
	
					if (encoding == null || encoding.equals(""))
						encoding = BridgeGateController.getDefaultEncoding();
					String fldData = sendDataStream.getAsString(encoding);
					// Added as a text node, so markup in the data is escaped when serialized. For
					// example, "<a>" is sent as "&lt;a&gt;".
					argElem.addChild(fac.createOMText(argElem, fldData));
				}

			} else {
				// Ordinary fields take their value from the session through getDataForField. The
				// item's status container is passed along with the field.
				String fldData = wfSession.getDataForField(field, wfItem.getStatusContainer());
				argElem.addChild(fac.createOMText(argElem, fldData));
			}

			methodElem.addChild(argElem);
		}

		// The default envelope from the chosen SOAP factory supplies the body into which the
		// operation element is placed.
		SOAPEnvelope envelope = factory.getDefaultEnvelope(); // use the SOAPFactory
		envelope.getBody().addChild(methodElem);
		return envelope;
	}
}
