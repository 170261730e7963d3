/*
 * Moves workflow data over HTTP and HTTPS in both directions: readDataFromAdapter fetches a URL,
 * or a one-time local override file, into a DataStream, and writeDataToAdapter sends a DataStream
 * with the configured request method and keeps the response body in iStream. Settings come from
 * attributeMap and are expanded with session variables first. Results such as status code, status
 * message, headers, sizes and DATA_FOUND are written back as workflow item variables in wfSession.
 * The HttpURLConnection paths share connectGracefully, createConnection and
 * getConnectionOutputStream for timeouts, authentication and TLS key material, while PATCH alone
 * goes through java.net.http.HttpClient. iStream is the shared state: send methods leave a
 * response in it, the next read turns it into a DataStream, and closeDataCollector closes and
 * clears it.
 */
package com.norsalor.bridgegate.adapter;

import com.google.common.base.Preconditions;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.http.ForceHostnameVerificationSSLContext;
import com.norsalor.bridgegate.adapter.http.HTTPConstants;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.lang.StringUtils;
import org.apache.http.util.TextUtils;

/**
 * The HTTP adapter allows web servers to be accessed for both
 * inbound and outbound connections.
 * 
 */
@SuppressWarnings("unchecked")
public class HttpAdapter extends AbstractSSLAdapter implements IAdapter
{
    private static final long serialVersionUID = -4365370958125401325L;

    /** BUF_SIZE in bytes for copy streams */
    final static int BUF_SIZE=8192;
    
	/** The input stream. */
	private transient InputStream iStream = null;
	
	/** The  number of tries. */
	private int  numTries = 0;

	/**
	 * Gets the inbound localized session vars.
	 *
	 * @return the inbound localized session vars
	 */
	@Override
	public ArrayList getInboundLocalizedSessionVars()
	{
		// Builds the inbound variable names in display form, each looked up through LocalizedText.
		// getInboundCoreSessionVar turns most of these back into core keys; USERNAME is listed
		// here but has no branch there, so its display name comes back unchanged.
		ArrayList list = new ArrayList(2);
		list.add(LocalizedText.getLocalizedString("CONNECTIONSTRING"));
		list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
		list.add(LocalizedText.getLocalizedString("HTTP_STATUS_CODE"));
		list.add(LocalizedText.getLocalizedString("HTTP_STATUS_MESSAGE"));
		list.add(LocalizedText.getLocalizedString("CONTENT_TYPE"));
		list.add(LocalizedText.getLocalizedString("CONTENT_LENGTH"));
		list.add(LocalizedText.getLocalizedString("USERNAME"));
		return list;
	}

	/**
	 * Gets the outbound localized session vars.
	 *
	 * @return the outbound localized session vars
	 */
	@Override
	public ArrayList getOutboundLocalizedSessionVars()
	{
		// CONTENT_TYPE and REQUEST_TYPE are added as raw keys rather than localized names, so they
		// appear under their core spelling. getOutboundCoreSessionVar has no branch for them,
		// which leaves them unchanged on the way back.
		ArrayList list = new ArrayList(2);
		list.add(LocalizedText.getLocalizedString("HTTP_HEADER_ALLOW"));
		list.add(LocalizedText.getLocalizedString("CONNECTIONSTRING"));
		list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
		list.add(LocalizedText.getLocalizedString("HTTP_STATUS_CODE"));
		list.add(LocalizedText.getLocalizedString("HTTP_STATUS_MESSAGE"));
		list.add("CONTENT_TYPE");
		list.add("REQUEST_TYPE");
		return list;
	}

	/**
	 * Gets the default session var values.
	 *
	 * @return the default session var values
	 */
	@Override
	public HashMap getDefaultSessionVarValues()
	{
		// Seeds every session variable this adapter writes with a neutral starting value, so a
		// workflow can refer to one before any request has run. Numeric sizes start as the string
		// "0" and REQUEST_TYPE starts as GET, which matches the default writeDataToAdapter uses
		// when REQUEST_TYPE is unset.
		HashMap map = new HashMap();
		map.put("CONNECTIONSTRING", "");
		map.put("DATA_SIZE", "0");
		map.put("HTTP_STATUS_CODE", "");
		map.put("HTTP_STATUS_MESSAGE", "");
		map.put("CONTENT_TYPE", "");
		map.put("CONTENT_LENGTH", "0");
		map.put("CONTENT_TYPE", "text/html");
		map.put("REQUEST_TYPE", "GET");
        map.put("USERNAME", "");
		return map;
	}

	/**
	 * Gets the inbound core session var.
	 *
	 * @param varName the var name
	 * @return the inbound core session var
	 */
	@Override
	public String getInboundCoreSessionVar(String varName)
	{
		// Reverses the localization. A display name that equals the localized form of a known
		// inbound key becomes that key. Any other name, including one already in core form, is
		// returned as given, so callers can pass either form safely.
		String coreVal = varName;
		if (varName.equals(LocalizedText.getLocalizedString("CONNECTIONSTRING")))
			coreVal = "CONNECTIONSTRING";
		else if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")))
			coreVal = "DATA_SIZE";
		else if (varName.equals(LocalizedText.getLocalizedString("HTTP_STATUS_CODE")))
			coreVal = "HTTP_STATUS_CODE";
		else if (varName.equals(LocalizedText.getLocalizedString("HTTP_STATUS_MESSAGE")))
			coreVal = "HTTP_STATUS_MESSAGE";
		else if (varName.equals(LocalizedText.getLocalizedString("CONTENT_TYPE")))
			coreVal = "CONTENT_TYPE";
		else if (varName.equals(LocalizedText.getLocalizedString("CONTENT_LENGTH")))
			coreVal = "CONTENT_LENGTH";
		return coreVal;
	}

	/**
	 * Gets the outbound core session var.
	 *
	 * @param varName the var name
	 * @return the outbound core session var
	 */
	@Override
	public String getOutboundCoreSessionVar(String varName)
	{
		// Outbound counterpart of the mapping above. It recognises HTTP_HEADER_ALLOW, which the
		// OPTIONS and header-capture paths set, but not the content keys. Unmatched names are
		// returned unchanged.
		String coreVal = varName;
		if (varName.equals(LocalizedText.getLocalizedString("CONNECTIONSTRING")))
			coreVal = "CONNECTIONSTRING";
		else if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")))
			coreVal = "DATA_SIZE";
		else if (varName.equals(LocalizedText.getLocalizedString("HTTP_STATUS_CODE"))) {
			coreVal = "HTTP_STATUS_CODE";
		}else if (varName.equals(LocalizedText.getLocalizedString("HTTP_STATUS_MESSAGE")))
			coreVal = "HTTP_STATUS_MESSAGE";
		else if (varName.equals(LocalizedText.getLocalizedString("HTTP_HEADER_ALLOW")))
			coreVal = "HTTP_HEADER_ALLOW";
		
		return coreVal;
	}

	/**
	 * Gets the inbound localized session var.
	 *
	 * @param varName the var name
	 * @return the inbound localized session var
	 */
	@Override
	public String getInboundLocalizedSessionVar(String varName)
	{
		// Inverse of getInboundCoreSessionVar. A core key becomes its localized display name; any
		// other string passes through untouched, so the two methods round-trip for the six keys
		// they share.
		String locVal = varName;
		if (varName.equals("CONNECTIONSTRING"))
			locVal = LocalizedText.getLocalizedString("CONNECTIONSTRING");
		else if (varName.equals("DATA_SIZE"))
			locVal = LocalizedText.getLocalizedString("DATA_SIZE");
		else if (varName.equals("HTTP_STATUS_CODE"))
			locVal = LocalizedText.getLocalizedString("HTTP_STATUS_CODE");
		else if (varName.equals("HTTP_STATUS_MESSAGE"))
			locVal = LocalizedText.getLocalizedString("HTTP_STATUS_MESSAGE");
		else if (varName.equals("CONTENT_TYPE"))
			locVal = LocalizedText.getLocalizedString("CONTENT_TYPE");
		else if (varName.equals("CONTENT_LENGTH"))
			locVal = LocalizedText.getLocalizedString("CONTENT_LENGTH");
		return locVal;
	}

	/**
	 * Gets the outbound localized session var.
	 *
	 * @param varName the var name
	 * @return the outbound localized session var
	 */
	@Override
	public String getOutboundLocalizedSessionVar(String varName)
	{
		// Inverse of getOutboundCoreSessionVar, covering the same five keys including
		// HTTP_HEADER_ALLOW. Other names are returned as given.
		String locVal = varName;
		if (varName.equals("CONNECTIONSTRING"))
			locVal = LocalizedText.getLocalizedString("CONNECTIONSTRING");
		else if (varName.equals("DATA_SIZE"))
			locVal = LocalizedText.getLocalizedString("DATA_SIZE");
		else if (varName.equals("HTTP_STATUS_CODE"))
			locVal = LocalizedText.getLocalizedString("HTTP_STATUS_CODE");
		else if (varName.equals("HTTP_STATUS_MESSAGE"))
			locVal = LocalizedText.getLocalizedString("HTTP_STATUS_MESSAGE");
		else if (varName.equals("HTTP_HEADER_ALLOW"))
			locVal = LocalizedText.getLocalizedString("HTTP_HEADER_ALLOW");
		return locVal;
	}

	/**
	 * Encode url.
	 *
	 * @param url the url
	 * @return the string
	 */
	public static String encodeURL(String url)
	{
		// Delegates to GeneralUtil.encodeURL. Every request path calls this unless the URLENCODE
		// attribute is exactly "FALSE".
		return GeneralUtil.encodeURL(url);
	}
	
	/**
	 * Capture header fields.
	 *
	 * @param c the c
	 * @param respCode the resp code
	 */
    private void captureHeaderFields(HttpURLConnection c, int respCode)
    {
        // Copies each response header into a workflow item variable, then always appends the whole
        // header map to the status message from the finally block. Because of that finally block,
        // a failure while copying variables still leaves a header summary on the item.
        Map<String, List<String>> map = c.getHeaderFields();
        try {
            for (String key: map.keySet())
            {
                try {
                    // HttpURLConnection reports the status line under a null key. That entry is
                    // skipped for variables but still appears in the summary below.
                    if (key != null)
                    {
                        // The value is the string form of the header's value list, so a single
                        // header becomes text such as "[text/html]".
                        String value = "" + c.getHeaderFields().get(key);
                        // Allow gets its own variable name HTTP_HEADER_ALLOW, matching the
                        // outbound variable list. A failure there is printed and does not stop the
                        // other headers.
                        if ("ALLOW".equalsIgnoreCase(key)) {
                            try {
                                wfSession.addWfItemVar(wfItem.getId(),"HTTP_HEADER_ALLOW", value);
                            } catch(Throwable th) {th.printStackTrace();}
                        } else {
                            // Other headers are stored under the upper-cased header name, so
                            // "Content-Type" lands in the variable CONTENT-TYPE.
                            wfSession.addWfItemVar(wfItem.getId(), key.toUpperCase(), value);
                        }
                        Log.debug(getWfKey(), this.getClass(), key.toUpperCase() + " " + value);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            try {
                if (map != null) {
                    // Renders the map as "{key=[values], ...}". For example, a response with only
                    // a content type shows "{null=[HTTP/1.1 200 OK], Content-Type=[text/html]}".
                    String httpHeadersStr = map.keySet()
                            .stream()
                            .map(key -> key + "=" + map.get(key))
                            .collect(Collectors.joining(", ", "{", "}"));
                    wfItem.appendStatusMessage("Http Headers=" + httpHeadersStr);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

	/**
	 * Capture wf item vars.
	 *
	 * @param c the c
	 * @param respCode the resp code
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void captureWfItemVars(HttpURLConnection c, int respCode) throws IOException
	{
		// Records the status code, a readable status message and the Last-Modified date after a
		// send. It also stores the expanded QOS_HTTP_CODES so the workflow can see which codes
		// checkRetry treats as retryable.
		String respMessage = this.getResponseMessage(c, respCode);
		// getLastModified returns 0 when the header is absent, so FILE_DATE then holds the
		// start-of-epoch date rendered in local time.
		String lastModified = "" + new Date(c.getLastModified());
		
		wfSession.addWfItemVar(wfItem.getId(),"HTTP_STATUS_CODE",respCode);
		wfSession.addWfItemVar(wfItem.getId(),"HTTP_STATUS_MESSAGE",respMessage);
		wfSession.addWfItemVar(wfItem.getId(), "FILE_DATE", lastModified);
        String id = wfItem.getId();
        // QOS_HTTP_CODES is expanded with an empty default, the same way checkRetry expands it, so
        // the stored value matches what retry decisions use.
        String qosHttpCodes = expandWithSessionVars(id,(String)attributeMap.get("QOS_HTTP_CODES"),"");
        wfSession.addWfItemVar(wfItem.getId(),"QOS_HTTP_CODES", qosHttpCodes);			

		Log.debug(getWfKey(), this.getClass(), "writeDataToAdapter using HTTPS, respCode: " + respCode);
		Log.debug(getWfKey(), this.getClass(), "writeDataToAdapter using HTTPS, respMessage: " + respMessage);
		Log.debug(getWfKey(), this.getClass(), "FILE_DATE" + lastModified);
																									
	}

	/**
	 * Gets the response message.
	 *
	 * @param c the c
	 * @param respCode the resp code
	 * @return the response message
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private String getResponseMessage(HttpURLConnection c, int respCode) throws IOException
	{
		// Prefers the reason phrase sent by the server. When the server sends none, it falls back
		// to the standard text for the code. Any exception is only logged and yields an empty
		// string, so callers never see a failure from here.
		String responseMessage = "";
		try
		{
			String connRespMessage = c.getResponseMessage();
			if (connRespMessage != null && !connRespMessage.isEmpty())
			{
				responseMessage = connRespMessage;
			}
            else
			{		
				// Fallback through commons-httpclient, for example 404 becomes "Not Found" when
				// the server omitted the phrase.
				responseMessage = HttpStatus.getStatusText(respCode);
			}		
		}
		catch(Exception ex)
		{			
			Log.debug(getClass(), () -> " getResponseMessage() error:" + ex.getMessage(), ex);			
		}		
		
		return responseMessage;
	}
	
	/**
	 * Check for recursive calls.
	 *
	 * @throws Exception the exception
	 */
	public void checkForRecursiveCalls() throws Exception
    {
        //check for recursive web service calls
        String callCntStr = wfSession.getSessionOnlyVariable("CALL_CNT");
        // Starts from a count of 1, so a session with no CALL_CNT yet counts as the first call.
        int iCnt = 1;
        if (callCntStr != null && callCntStr.length() > 0)
        {
            try {
                // A value that does not parse as an integer is ignored and leaves the count at 1.
                iCnt = Integer.parseInt(callCntStr);                
            } catch(Exception e) { ; }
        } else {
            // The first call in a session stores "1". This method never raises the count; it only
            // reads it. The portal/translate URL paths pass it on as a CALL_CNT query parameter.
            wfSession.addSessionOnlyVariable("CALL_CNT", "1");
        }
        
        // Throws only when the count is strictly greater than the limit, so a count equal to
        // MAX_RECURSIVE_WEB_CALLS still proceeds.
        if (iCnt > BridgeGateController.MAX_RECURSIVE_WEB_CALLS) {
            throw new BridgeGateException(LocalizedText.encodeKey("MAX_CALL_WF"));                       
        }    
    }
	
	/**
	 * Reads in the data from a URL, stores the data in memory or in a temporary file
	 * and "returns" a DataStream created from this data.
	 * 
	 * @return The file data internally wrapped in a DataStream
	 * @throws Exception Thrown on an error reading data
	 */
	@Override
	public DataStream readDataFromAdapter()
		throws Exception
	{		
	    // The recursion guard runs before anything else, so an over-limit session fails without
	    // touching the network or the result variables.
	    checkForRecursiveCalls();		
		DataStream dataStream = null;
		
		// The status variables are reset for every read except a SendData item that receives a
		// synchronous response. In that case the code, message and sizes captured while sending
		// stay in place for the read that follows.
		if (!(wfItem instanceof SendData) || !((SendData)wfItem).isReceiveSynchronousResponse()) {
			//reset these variables
			wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
			wfSession.addWfItemVar(wfItem.getId(),"HTTP_STATUS_CODE", "");
			wfSession.addWfItemVar(wfItem.getId(),"HTTP_STATUS_MESSAGE","");
			wfSession.addWfItemVar(wfItem.getId(),"CONTENT_TYPE","");
			wfSession.addWfItemVar(wfItem.getId(),"CONTENT_LENGTH","0");
		}
		
		try {
		    // The key-alias check only adds status messages. It never stops the read, and any
		    // error inside it is logged and swallowed.
		    String alias = expandWithSessionVars(wfItem.getId(), (String)attributeMap.get("KEY_ALIAS"), ("KEY_ALIAS"));               
            if (!TextUtils.isEmpty(alias) && !BridgeGateController.getInstance().hasKeyAlias(alias)) {
                EncodeableMessage encMsg = new EncodeableMessage("FRG_MISSING_PRIVATE_ALIAS_");
                encMsg.addArgument(alias);
                encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
                getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));

                // A second message is added when the alias exists in the keystore but hasKeyAlias
                // rejected it, which separates that case from an alias that is absent altogether.
                if (BridgeGateController.getInstance().hasKeystoreAlias(alias)) {
                    encMsg = new EncodeableMessage("FRG_KEYSTORE_ALIAS");
                    encMsg.addArgument(alias);
                    encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
                    getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));
                }
            }
		
		} catch(Exception ex) {
		    Log.error(getClass()," readDataFromAdapter() error checking keystore alias: ", ex);		    
		}
		
		// An overriding file name in the session replaces the network fetch: the named local file
		// becomes the data.
		if (wfSession.getFileNameOverride() != null) {
			dataStream = new DataStream(new File(wfSession.getFileNameOverride().toString()));
			wfSession.addWfItemVar(wfItem.getId(), "FILENAME", wfSession.getFileNameOverride().toString());
			// The override is cleared right after use, so it affects one read only.
			wfSession.setFileNameOverride(null);
			// The identifier is still derived from the configured URL, so the item records the
			// same identifier it would have had for a network read.
			captureIdentifier();
		} else {
			// Opens a connection only when no stream is pending. A stream left by a previous send,
			// or an earlier partial read, is consumed in the else branch instead.
			if (iStream == null)
			{
				String id = wfItem.getId();
				// The expanded URL is stored as CONNECTIONSTRING before any validation, so the
				// variable holds the attempted URL even when the URL turns out to be malformed.
				String urlStr = expandWithSessionVars(id,(String)attributeMap.get("CONNECTIONSTRING"),"");
				wfSession.addWfItemVar(wfItem.getId(),
									   "CONNECTIONSTRING",
									   urlStr);
				
				String username = expandWithSessionVars(id,(String)attributeMap.get("USERNAME"),"");
				String password = expandWithSessionVars(id,(String)attributeMap.get("PASSWORD"),"");
				
				// errMsg is the text used in error and status messages; it falls back to a
				// localized "properties not set" key when no URL is configured.
				String errMsg = urlStr;
			    if (errMsg == null)
				{
				    errMsg = LocalizedText.encodeKey("ERR_PROPERTIES_NOT_SET");
				}
				
				Log.debug(getWfKey(), this.getClass(), 
						  LocalizedText.getLocalizedString("FRG_ACCESS_URL_") +
						  " " + urlStr);

				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_ACCESS_URL_") +
	                    " " + errMsg);
			
				try
				{
					// Each fetch yields one DataStream, so the adapter reports no further data
					// after this call.
					setHasMoreData(false);										   
					// Portal translate URLs, with either slash style, get the session call count
					// appended, carrying the recursion counter into the next call.
					if ((urlStr.indexOf("portal/translate") > -1) || urlStr.indexOf("portal\\translate") > -1){
						urlStr += "&CALL_CNT=" + wfSession.getSessionOnlyVariable("CALL_CNT");
					 }
					//encode url unless property is FALSE
					if (!"FALSE".equals(attributeMap.get("URLENCODE")))
						urlStr = encodeURL(urlStr);
					
					// Any MalformedURLException from here is reported by the dedicated catch
					// further down, which also sets DATA_FOUND to FALSE.
					URL url = new URL(urlStr);
					
					try {
					    if (wfItem != null && urlStr != null) {
					        wfItem.setIdentifier(urlStr);
					    }
					} catch(Exception ex) {
					    Log.debug(getClass(), "readDataFromAdapter()"
					            + " calling wfItem.setIdentifier() error: ", ex);
					}
					// Open the http input
					URLConnection c = url.openConnection();
					
					// Marks the connection as output-capable before it connects, since request
					// properties can no longer change once the connection has opened.
					c.setDoOutput(true);
					
    				// Basic authentication is sent up front as a header. The header value is
    				// "Basic " plus the Base64 of "user:password", so user u with password p sends
    				// "Basic dTpw". An empty username sends no header.
    				if (username != null && username.length() > 0)
    				{ //enter a username into the urlconnection header
        				String userpass = username + ":" + password;
   	                    wfSession.addWfItemVar(wfItem.getId(),"USERNAME",username);
                        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("LBL_WS_USERNAME") +
                                " " + username);
        				String basicAuth = "Basic " + DatatypeConverter.printBase64Binary(userpass.getBytes());
        				c.setRequestProperty ("Authorization", basicAuth);
    				}	
    				
					// get the custom header fields
					try {
					    // Custom headers come from the separator-encoded HTTP_CUSTOM_HEADER_FIELDS
					    // attribute. A failure here is logged and the request proceeds without
					    // them.
					    String httpCustomHeaderFields = (String)attributeMap.get("HTTP_CUSTOM_HEADER_FIELDS");
    					Map<String, String> headerFields = getCustomHeaderFields(httpCustomHeaderFields);
    					
                        if (headerFields != null && ! headerFields.isEmpty()){
                        	StringBuffer sb = new StringBuffer();
                            
      						for (Map.Entry<String,String> entry : headerFields.entrySet()){
      						    String key = entry.getKey();
     						    String value = entry.getValue(); 
     						    if (key != null){
     						            // Each header value is expanded with session variables and
     						            // also stored as a workflow item variable named after the
     						            // header.
     						            value = "" + expandWithSessionVars(wfItemId, value, key) ;
     						            getWorkFlowItem().getWfSession().addWfItemVar(this.getWorkFlowItem().getId(),
     						        			key, value);
     						            c.setRequestProperty(key, value);
     						            sb.append(key + "=" + value + "\r\n");
     						        }
                        	    }
      						getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_GET_DATA_HEADER_FIELDS_")    
                                    + sb.toString());
                        	}
					} catch(Exception ex){
					    Log.error(getClass()," readDataFromAdapter() error extracting/setting Custom Header Fields" +
					    		" on HTTP GetData. ", ex);					    
					}
					
					// Hostname verification stays on for any value except the exact string
					// "FALSE", including when the attribute is absent.
					String forceHostVerificationStr = (String) attributeMap.get("FORCE_HOST_VERIFICATION");
					// The iterator is empty when the connection is not HTTP or setup failed. The
					// status loop is then skipped and the code goes straight to reading the body.
					Iterator<HttpURLConnection> i = connectGracefully(c,
						!"FALSE".equals(forceHostVerificationStr)).iterator();

					while (i.hasNext())
					{
						HttpURLConnection httpConn = i.next();
						// Asking for the response code sends the request and waits for the status
						// line. Connect and read timeouts were already applied by
						// connectGracefully.
						int respCode = httpConn.getResponseCode();
						String resMsg = this.getResponseMessage(httpConn, respCode);
						
						wfSession.addWfItemVar(wfItem.getId(),"HTTP_STATUS_CODE",respCode);
						wfSession.addWfItemVar(wfItem.getId(),"HTTP_STATUS_MESSAGE",resMsg);
				        String qosHttpCodes = expandWithSessionVars(wfItem.getId(),(String)attributeMap.get("QOS_HTTP_CODES"),"");
                        wfSession.addWfItemVar(wfItem.getId(),"QOS_HTTP_CODES", qosHttpCodes);			
						
						// Any status of 300 or more is handled as a failure here rather than as
						// data.
						if (respCode >= HttpURLConnection.HTTP_MULT_CHOICE) //do not redirect
    					{
    						// When the code is not retryable, the error page is drained, the code
    						// and message are logged on the item, DATA_FOUND becomes FALSE and
    						// null is returned instead of a stream.
    						if (!checkRetry(respCode))
    						{
    							iStream = httpConn.getErrorStream();
    							byte[] errPage = new byte[4096];
    							
    							while (iStream != null && iStream.read(errPage) != -1)
    							{
    								// just let it read the whole page
    							}
    							
    							String errPageString = new String(errPage,
    									BridgeGateController.getDefaultEncoding());
    							
    							// The status code and message are written as separate error lines
    							// ahead of the page text, so they can be found without parsing the
    							// page.
    							getWorkFlowItem().appendErrorMessage(
    									   "HTTP_STATUS_CODE = " + respCode);
    							getWorkFlowItem().appendErrorMessage(
    									   "HTTP_STATUS_MESSAGE = " + resMsg);
    							getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    								errPageString.trim());
    							
    							wfSession.addWfItemVar(wfItem.getId(),"DATA_FOUND","FALSE");
    							return null;
    						} else {
    							// Retry stops once retries are disabled or this would be the last
    							// attempt. For example, with a retry count of 3 the first two
    							// attempts throw to request a retry (numTries goes from 0 to 1 to
    							// 2), and on the third, 2 + 1 == 3, the error is recorded and null
    							// is returned.
    							if ((retryOnFailure() && ((numTries + 1) == getRetryCount())) || !retryOnFailure()){
    								iStream = httpConn.getErrorStream();
    								byte[] errPage = new byte[4096];

    								while (iStream != null && iStream.read(errPage) != -1)
    								{
    									// just let it read the whole page
    								}
    							
    								String errPageString = new String(errPage, BridgeGateController.getDefaultEncoding());
    							
    								getWorkFlowItem().appendErrorMessage( "HTTP_STATUS_CODE = " + respCode);
    								getWorkFlowItem().appendErrorMessage("HTTP_STATUS_MESSAGE = " +  resMsg);
    								getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    								     errPageString.trim());
    							
    								wfSession.addWfItemVar(wfItem.getId(),"DATA_FOUND","FALSE");    								
    								return null;
    							} else {
    								// numTries is raised before throwing, and the thrown message
    								// carries the MSG_RETRYING_HTTP_GET key that the catch below
    								// looks for.
    								numTries++;
    								throw new Exception(LocalizedText.encodeKey("MSG_RETRYING_HTTP_GET"));
    							}
    						}
    					}
					}

					// no error status, read the response
					wfSession.addWfItemVar(wfItem.getId(),"CONTENT_TYPE",c.getHeaderField("Content-Type"));
					// Content type and length come straight from the response headers and are null
					// when the server omitted them.
					wfSession.addWfItemVar(wfItem.getId(),"CONTENT_LENGTH",c.getHeaderField("Content-Length"));	
					
					// set the input stream
					iStream = c.getInputStream();
					// The body is buffered in memory or spilled to a temp file according to the
					// controller's in-memory limit.
					dataStream = createDataStreamFromInputStream();	
					try {
						Map<String, List<String>> map = c.getHeaderFields();
						if (map != null) {
							String httpHeadersStr = map.keySet()
									.stream()
									.map(key -> key + "=" + map.get(key))
									.collect(Collectors.joining(", ", "{", "}"));
							wfItem.appendStatusMessage("Http Headers=" + httpHeadersStr);
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					} 
				}
				catch (MalformedURLException mUrl)
				{
					// A malformed URL marks the item as having no data and is rethrown as a
					// BridgeGateException that names the URL text.
					wfSession.addWfItemVar(wfItem.getId(),"DATA_FOUND","FALSE");

					throw new BridgeGateException(
						LocalizedText.encodeKey("ERR_INVALID_URL_") + 
										     " " + errMsg + " : " +
										     mUrl.getMessage() + " MalformedURL.",
										     mUrl);
				}
				catch (Exception e)
				{
				    // A retry request is rethrown as a fresh plain exception rather than wrapped,
				    // so the caller still sees the retry key in the message.
				    if (e.getMessage().contains("MSG_RETRYING_HTTP_GET")) {
				        throw new Exception(LocalizedText.encodeKey("MSG_RETRYING_HTTP_GET"));
				    }
				    
					// Every other failure sets DATA_FOUND to FALSE before being wrapped with the
					// URL and the original message.
					wfSession.addWfItemVar(wfItem.getId(),"DATA_FOUND","FALSE");
					
					throw new BridgeGateException( 
 						LocalizedText.encodeKey("ERR_ACCESS_URL_") + errMsg + " : " +
											    e.getMessage(),e);
				}
			}
			else
			{
				// Reuses the pending stream, such as a response left behind by writeDataToAdapter,
				// without opening any connection.
				dataStream = createDataStreamFromInputStream();
			}
		}
		
		// The size stays 0 when no DataStream was produced, which happens when the response stream
		// was null.
		long dataSize = 0;
        if (dataStream != null) {
		    dataSize = dataStream.getDataStreamSize();
		}
		
		if (wfItem != null)
		{
			wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + dataSize);
			
			// DATA_FOUND is TRUE only for a positive size, so an empty response body still reads
			// as no data.
			if (dataSize > 0) {
				wfSession.addWfItemVar(wfItem.getId(),"DATA_FOUND","TRUE");
			} 
			else {
				wfSession.addWfItemVar(wfItem.getId(),"DATA_FOUND","FALSE");
			}
		}
		else
		{
			Log.debug(getWfKey(), this.getClass(), "There is no wfItem set.");
		}
		
		return dataStream;
	}
	
	/**
	 * Check retry.
	 *
	 * @param respCode the resp code
	 * @return true, if successful
	 */
	public boolean checkRetry(int respCode)
	{
	    // Decides whether a failing status is eligible for retry. Without a usable QOS_HTTP_CODES
	    // list, any code of 300 or more qualifies. Any exception is only logged and the result is
	    // false.
	    boolean retVal = false; //do not retry, failed error
	    
	    try {
	        //return ok data for cases other than error codes
	        if (attributeMap.containsKey("QOS_HTTP_CODES") && (attributeMap.get("QOS_HTTP_CODES") != null)){
		        String id = wfItem.getId();
			    String qosHttpCodes = expandWithSessionVars(id, (String)attributeMap.get("QOS_HTTP_CODES"), "");
			    if (qosHttpCodes != null && !qosHttpCodes.isEmpty())
			    {
			        // The check is a substring match on the expanded list. For example, with
			        // "500,503" a 503 is retryable and a 404 is not.
			        if (qosHttpCodes.contains(String.valueOf(respCode))) {
			            retVal = true;
                    }
		        } else {
		            // A QOS_HTTP_CODES attribute that expands to empty behaves like an absent one.
		            if (respCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
		                retVal = true;
		            }        
		        }
	        } else {
	            if (respCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
	                retVal = true;
	            }        
	        }
	        
	    } catch(Exception ex) {
	        Log.debug(getClass(), () -> "" + ex.getMessage(), ex);
	    }
	    
	    return retVal;
	}
	
	/**
	 * Capture identifier.
	 */
	private void captureIdentifier()
	{
	    // Sets the item identifier to the same expanded, call-counted and encoded URL the network
	    // path would use. Every failure here is logged at debug level only, so it cannot break a
	    // read.
	    try {
	        String id = wfItem.getId();
	        String urlStr = expandWithSessionVars(id,(String)attributeMap.get("CONNECTIONSTRING"),"");
	        wfSession.addWfItemVar(wfItem.getId(),
	                               "CONNECTIONSTRING",
	                               urlStr);
	        
	        if ((urlStr.indexOf("portal/translate") > -1) || urlStr.indexOf("portal\\translate") > -1){
	            urlStr += "&CALL_CNT=" + wfSession.getSessionOnlyVariable("CALL_CNT");
	        }
	        
	        //encode url unless property is FALSE
	        if (!"FALSE".equals(attributeMap.get("URLENCODE"))) {
	            urlStr = encodeURL(urlStr);
	        }
	        
	        try {
	            if (wfItem != null && urlStr != null) {
	                wfItem.setIdentifier(urlStr);
	            }                
	        } catch(Exception ex) {
	            Log.debug(getClass(), "captureIdentifier()"
	                + " calling wfItem.setIdentifier() error: ", ex);
	        }
	        
	    } catch(Exception ex) {
	        Log.debug(getClass(), "captureIdentifier() "
	                + " error: ", ex);
	    }
	}
	
	/**
	 * Copy iStream to boas limiting the size, returns amount read if less than 
	 * BridgeGateController.getInstance().getInMemMaxSize().
	 *
	 * @param boas the boas
	 * @return the long number of bytes copied
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public long copyIStreamToBoas(ByteArrayOutputStream boas) throws IOException {
        // validate
        Preconditions.checkNotNull(iStream);
        Preconditions.checkNotNull(boas);
        // copy
        byte[] buf = new byte[BUF_SIZE];
        // Copies from iStream into boas until the stream ends or the running total passes the
        // in-memory limit. Both streams must be non-null, and Preconditions enforces that.
        long total = 0;
        while (true) {
          int r = iStream.read(buf);
          if (r == -1) {
            break;
          }
          boas.write(buf, 0, r);
          total += r;
          
          // Stops only after the limit is exceeded, so the total can overshoot by up to one
          // buffer. For example, with a limit of 10000 the reads give 8192 and then 16384, and the
          // copy stops with 16384 read and the rest still unread in iStream.
          if (BridgeGateController.getInstance().getInMemMaxSize() < total) {
        	  break;
          }
        }
        
        // The caller compares this total with the limit to choose memory or a temp file, and the
        // unread remainder of iStream is copied after it.
        return total;
    }
	
	/**
	 * Creates the data stream from input stream.
	 *
	 * @return the data stream
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private DataStream createDataStreamFromInputStream() throws IOException
	{
		// Returns null when there is no pending stream. Otherwise the whole stream is consumed
		// into one DataStream, held in memory when small and in a temp file when large.
		DataStream returnDataStream = null;
		
		// Put the data from the inputstream into memory or a temp file
		ByteArrayOutputStream boas = null;
		boolean closeBoas = true;
		try {
    		if (iStream != null)
    		{
    		    boas = new ByteArrayOutputStream();
    		    long size = copyIStreamToBoas(boas);  		    
    		    // Memory is used only for a positive size strictly below the limit. An empty body
    		    // or one at or over the limit takes the file branch, so an empty response yields a
    		    // DataStream over an empty temp file.
    		    if ((size > 0) 
    		            && BridgeGateController.getInstance().getInMemMaxSize() > size) {
    		        //set up data stream
    		        returnDataStream =
    		            new DataStream(boas);
    		        // The buffer now belongs to the DataStream, so the finally block must not
    		        // close it.
    		        closeBoas = false;
    	        } else {	
        		    // 1 MB chunks are used for the remainder that copyIStreamToBoas left unread.
        		    final byte[] byt=new byte[1048576];
                    int len=0;		
        			// The temp file's name is published as FILENAME so later workflow steps can
        			// refer to the spilled data.
        			String localFile = FileUtil.getTempFileName("BRIDGEGATE_HTTP","http_","DAT");
        			File file = new File (localFile);
        			wfSession.addWfItemVar(wfItem.getId(), "FILENAME", file.getName());
        			file.createNewFile();
        			try (FileOutputStream fo = new FileOutputStream(file)) {
                        
        				// The bytes already buffered go first, followed by the rest of the stream,
        				// so the file holds the body in its original order.
        				if ((boas != null) && (boas.size() > 0)) {
        				   fo.write(boas.toByteArray(), 0, boas.size());
        				}
        				
        				while(iStream != null && ((len = iStream.read(byt)) > -1))
                        {
                            fo.write(byt, 0, len);
                        }
        			}
        		    //set up data stream
        		    returnDataStream = new DataStream(file);	        		
    		    } 
        
    		}
		} finally {
		    try {
		        // The buffer is closed only when it was not handed to a DataStream, including on
		        // the exception path.
		        if (closeBoas && boas != null) {
		            boas.close();
		        }
		    } catch(Exception e) {
		        Log.debug(HttpAdapter.class, e);
		    }
		}	

		return returnDataStream;
	}
	
	/**
	 * Connect gracefully.
	 *
	 * @param c the c
	 * @param forceHostVerification the force host verification
	 * @return the option List
	 */
	private Option<HttpURLConnection> connectGracefully(URLConnection c, boolean forceHostVerification)
	{
        try
        {
            // The controller timeout is in seconds and is converted to milliseconds. For example,
            // 30 becomes 30000.
            int httpTimeout = BridgeGateController.getInstance().getHttpTimeout() * 1000;
            
            try {
                if (attributeMap != null && attributeMap.get("HTTP_TIMEOUT") != null) { 
                    try {
                        String sendTimeoutStr = expandWithSessionVars(getWorkFlowItem().getId(),
                                (String)attributeMap.get("HTTP_TIMEOUT"),"");
                    
                        if (sendTimeoutStr != null && !sendTimeoutStr.isEmpty()) { 

                            // A per-item HTTP_TIMEOUT in whole seconds overrides the default, so
                            // "5" gives 5000 ms. A value that TextUtil.isIntegralNumeric rejects
                            // keeps the controller default.
                            if (TextUtil.isIntegralNumeric(sendTimeoutStr)) {
                               httpTimeout = Integer.parseInt(sendTimeoutStr) * 1000;
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }         
            } catch(Exception ex) {
                ex.printStackTrace();
            }finally {
                // The finally block applies the timeouts and records HTTP_TIMEOUT in milliseconds
                // even when reading the attribute failed.
                c.setConnectTimeout(httpTimeout);
                c.setReadTimeout(httpTimeout);
                wfSession.addWfItemVar(getWorkFlowItem().getId(),"HTTP_TIMEOUT", httpTimeout);                
            }          
                   
            // The result is empty when the connection is not an HttpURLConnection, which skips
            // every HTTP step.
            Iterator<HttpURLConnection> i = GeneralUtil.safeCast(c, HttpURLConnection.class).iterator();

            if (i.hasNext())
            {
                HttpURLConnection http = i.next();

                // TLS setup applies only to HTTPS connections; plain HTTP falls straight through
                // to the return.
                Iterator<HttpsURLConnection> j = GeneralUtil.safeCast(http, HttpsURLConnection.class).iterator();
                    
                while (j.hasNext())
                {
                    HttpsURLConnection https = j.next();
                    
                    if (!forceHostVerification) 
                    {
                        // With verification not forced, ALL_HOSTNAMES_VERIFIED accepts any host
                        // name presented by the server.
                        https.setHostnameVerifier(ALL_HOSTNAMES_VERIFIED);
                    }
                    
                    // The SSL_TYPE attribute names the SSLContext protocol, with TLS used when it
                    // is unset.
                    SSLContext sslContext = SSLContext
                        .getInstance(Optional
                                .ofNullable((String) attributeMap.get("SSL_TYPE"))
                                .orElse("TLS"));
                    
                    BridgeGateController controller = BridgeGateController.getInstance();
                    // Client keys come from the controller keystore for the expanded KEY_ALIAS.
                    // Passing null trust managers makes the context use the platform's default
                    // trust store.
                    sslContext.init(getKeyManagers(controller.getKeystore(),
                            controller.getKeystorePassword(),                                                        
                            expandWithSessionVars(wfItemId, (String) attributeMap.get("KEY_ALIAS"), "")),
                            null, new SecureRandom());
                    
                    https.setSSLSocketFactory(sslContext.getSocketFactory());                                               
                }

                try {
                    Log.debug(getClass(), () -> wfSession.getWfKey() +
                                        " ConnectTimeout=" + c.getConnectTimeout() +
                                        " ReadTimeout=" + c.getReadTimeout());
                } catch(Exception ex) {     
                    ex.printStackTrace();
                }
                
                // Returns the same connection object that came in, now configured, but not yet
                // connected.
                return Option.of(http);
            }
        }
        catch (UnrecoverableKeyException se)
        {
            // A key that cannot be recovered usually means its password differs from the
            // keystore's, and the message added to the session says so.
            wfSession.appendErrorMessage("Could not create HTTPS connection: " + se.getMessage()+
                                         " If you are using a private key make sure it has the same" +
            		                     " password as the keystore if imported from p12 file.",
            		                     getWorkFlowItem().getId());
        
            Log.debug(getClass(), "Could not create HTTPS connection", se);
        }
        catch (Exception e)
        {
            wfSession.appendErrorMessage("Could not create HTTPS connection: " + e.getMessage(),
                getWorkFlowItem().getId());
            
            Log.debug(getClass(), "Could not create HTTPS connection",e);
        }
        
        // Any failure ends with an empty Option after the error has been recorded on the session.
        return None.of();
	}
	
	/**
	 * Creates an HTTP URL connection for a certain string.
	 * 
	 * @param urlStr The String URL to connect to
	 * 
	 * @return The URL Connection
	 */
	private HttpURLConnection createConnection(String urlStr)
	{
		// Convenience form with no credentials, so no Authorization header is added.
		return createConnection(urlStr,null,null);
	}
	
	/**
	 * Creates the connection.
	 *
	 * @param urlStr the url str
	 * @param username the username
	 * @param password the password
	 * @return the http url connection
	 */
	private HttpURLConnection createConnection(String urlStr, String username, String password)
	{
		HttpURLConnection retVal = null;
		
		try
		{
			// An unset or empty REQUEST_TYPE attribute means GET.
			String requestType = (String) attributeMap.get("REQUEST_TYPE");
			
			if ((requestType == null) || (requestType.length() == 0)){
				requestType = "GET";
			}
			
            //encode url unless property is FALSE
            if (!"FALSE".equals(attributeMap.get("URLENCODE")))
            	urlStr = encodeURL(urlStr);
			
			URL url = new URL(urlStr);
			
			String forceHostVerificationStr = (String) attributeMap.get("FORCE_HOST_VERIFICATION");
			
			try {
			    if (wfItem != null && urlStr != null) {
			        wfItem.setIdentifier(urlStr);
			    }
			} catch(Exception ex) {
			    Log.debug(getClass(), "createConnection()"
			            + " calling wfItem.setIdentifier() error: ", ex);
			}
				
			// Timeouts and TLS are applied by connectGracefully before the credentials and method
			// are set on the result.
			Iterator<HttpURLConnection> i = connectGracefully(url.openConnection(),
				!"FALSE".equals(forceHostVerificationStr)).iterator();

			if (i.hasNext())
			{
				HttpURLConnection httpConn = i.next();
				
                // Basic authentication uses the same "Basic " plus Base64 of "user:password"
                // header as the read path.
                if (username != null && username.length() > 0)
                { //enter a username into the urlconnection header
                    String userpass = username + ":" + password;
        			wfSession.addWfItemVar(wfItem.getId(),"USERNAME",username);
                    getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("LBL_WS_USERNAME") +
                            " " + username);
                    String basicAuth = "Basic " + DatatypeConverter.printBase64Binary(userpass.getBytes());
                    httpConn.setRequestProperty ("Authorization", basicAuth);
                }
				
				retVal = httpConn;
			}
			
			// Make sure we don't follow redirects
			retVal.setInstanceFollowRedirects(false);
			// The request method is set last. Every failure, including an empty result from
			// connectGracefully, ends in the catch below, which makes the method return null.
			retVal.setRequestMethod(requestType);
		}
		catch (Exception ex)
		{
			Log.debug(getClass(), " createConnection() Exception:", ex);
		}
		
		// Callers receive null on any failure; doPost tests for it, and the other send paths fail
		// in their generic catch when they use it.
		return retVal;
	}

	/**
	 * Returns a string identifying the adapter type
	 * 
	 * @return "HTTP"
	 */
	@Override
	public String getAdapterType()
	{
		// The identifier the framework uses to pick this adapter.
		return "HTTP";
	}
	
	/**
	 * Closes the data collector and closes the input stream.
	 * 
	 * @param status the status
	 */
	@Override
	public void closeDataCollector(boolean status)
	{
		// Closes and clears the pending stream. Clearing it is what makes the next
		// readDataFromAdapter open a new connection instead of reusing a response. A close failure
		// is logged, and the field is not cleared in that case.
		try
		{
			if (iStream != null)
			{
				iStream.close();
			}
			
			iStream = null;
		}
		catch (Exception e)
		{
		    Log.exception(getWfKey(), this.getClass(),e);
		}
	}
	
	/**
	 * Writes the data specified in the datacollector to the urlString
	 *
	 * @param dc The data to be written
	 * @return true if the message was successfully written
	 * @throws Exception Thrown if there is an exception sending this message
	 */
	@Override
	public boolean writeDataToAdapter(DataStream dc)
		throws Exception
	{
		// retVal stays true unless a send method returns false.
		boolean retVal = true;
				
		checkForRecursiveCalls();
		String encodingToSendWith = (String)attributeMap.get("ENCODING");
		// The configured ENCODING is resolved through the controller, and the result is used to
		// turn string payloads into bytes and to build the default content type.
		encodingToSendWith = BridgeGateController.getDefaultEncoding(encodingToSendWith);
		
		// An explicit ID attribute replaces the workflow item id as the scope for session-variable
		// expansion in this send.
		String id = (String)attributeMap.get("ID");
		if (id == null)
		{
			id = wfItem.getId();		
		}
		
		String urlStr = expandWithSessionVars(id,(String)attributeMap.get("CONNECTIONSTRING"),"");
		String errMsg = urlStr;
		if (errMsg == null)
		{
			errMsg = LocalizedText.encodeKey("ERR_PROPERTIES_NOT_SET");
		}
		
		String requestType = (String) attributeMap.get("REQUEST_TYPE");
		
		if ((requestType == null) || (requestType.length() == 0)){
			requestType = "GET";
		}		
		
	    // Without a configured content type, the default includes the send encoding, for example
	    // "text/html; charset=UTF-8".
	    String contentType = expandWithSessionVars(id,(String)attributeMap.get("CONTENT_TYPE"),"");
        if (contentType == null || contentType.length() == 0) {
            contentType = "text/html; charset=" + encodingToSendWith;
        }	
		
		String SOAPAction = expandWithSessionVars(id,(String)attributeMap.get("SOAP_ACTION"),"");
		String httpCustomHeaderFields = (String) attributeMap.get("HTTP_CUSTOM_HEADER_FIELDS");
		
		// The custom headers are parsed once here and handed to whichever request method runs.
		Map<String, String> headerFields = getCustomHeaderFields(httpCustomHeaderFields);
			
		// Request type, content type and URL are recorded before sending, so they are visible even
		// when the send fails.
		wfSession.addWfItemVar(wfItem.getId(),"REQUEST_TYPE",requestType);				
		wfSession.addWfItemVar(wfItem.getId(),"CONTENT_TYPE",contentType);
		if (SOAPAction != null && SOAPAction.length() > 0)
			wfSession.addWfItemVar(wfItem.getId(),"SOAP_ACTION",SOAPAction);		
		wfSession.addWfItemVar(wfItem.getId(),"CONNECTIONSTRING",urlStr);	
		// The status variables are cleared first, so values from an earlier send cannot be
		// mistaken for this one's.
		wfSession.addWfItemVar(wfItem.getId(),"HTTP_STATUS_CODE","");			
		wfSession.addWfItemVar(wfItem.getId(),"HTTP_STATUS_MESSAGE","");		

        String username = expandWithSessionVars(id,(String)attributeMap.get("USERNAME"),"");
        String password = expandWithSessionVars(id,(String)attributeMap.get("PASSWORD"),"");
  				
		getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_SND_DATA_URL_") +
				urlStr);
		
		try
		{
		    // Same informational alias check as the read path: it only adds status messages and
		    // never stops the send.
		    String alias = expandWithSessionVars(id, (String)attributeMap.get("KEY_ALIAS"), ("KEY_ALIAS"));
		    
		    if (!TextUtils.isEmpty(alias) && !BridgeGateController.getInstance().hasKeyAlias(alias)) {
		        EncodeableMessage encMsg = new EncodeableMessage("FRG_MISSING_PRIVATE_ALIAS_");
		        encMsg.addArgument(alias);
		        encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
		        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));
                
                if (BridgeGateController.getInstance().hasKeystoreAlias(alias)) {
                    encMsg = new EncodeableMessage("FRG_KEYSTORE_ALIAS");
                    encMsg.addArgument(alias);
                    encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
                    getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));
                }
		    }
        
		} catch(Exception ex) {
            Log.error(getClass()," writeDataToAdapter() error checking keystore alias: ", ex);
        }
		
		// Dispatch is on the exact upper-case method name. Any other value, including a lower-case
		// spelling, is sent as a GET.
		if ("PATCH".equals(requestType)) {
	    	    retVal = doPatch(dc, urlStr, headerFields, errMsg, encodingToSendWith, contentType, SOAPAction, username, password);
        } else if ("POST".equals(requestType)) {
            retVal = doPost(dc, urlStr, headerFields, errMsg, encodingToSendWith, contentType, SOAPAction, username, password);
        } else if ("PUT".equals(requestType)) {
                retVal = doPut(dc, urlStr, headerFields, errMsg, encodingToSendWith, contentType, SOAPAction, username, password);
        } else if ("DELETE".equals(requestType)) {
                retVal = doDelete(urlStr, headerFields, errMsg, username, password);
        }  else if ("HEAD".equals(requestType)) {
                retVal = doHead(urlStr, headerFields, errMsg, username, password);
		} else if ("OPTIONS".equals(requestType)) {
            retVal = doOptions(urlStr, headerFields, errMsg, username, password);
        } else if ("TRACE".equals(requestType)) {
            retVal = doTrace(dc, urlStr, headerFields, errMsg, encodingToSendWith, contentType, SOAPAction, username, password);
        } else {
            // doGet returns nothing, so a GET send always reports true unless it throws.
            doGet(dc, urlStr, headerFields, errMsg, username, password);
        }			
		
		return retVal;
	}

	/**
	 * Sends a PATCH through java.net.http.HttpClient, taking the body from the file behind the
	 * DataStream when there is one and from its string form otherwise. It returns false for
	 * statuses of 300 or more and leaves the body text in iStream. Any failure is rethrown as a
	 * BridgeGateException.
	 */
	private boolean doPatch(	DataStream dc, String  urlStr,	Map<String, String> headerFields,    String  errMsg, String  encodingToSendWith,
			String  contentType,  String SOAPAction, String username, String password	) {
    		boolean retVal = true;
    
		    try {
                File fileToSend = dc.getFile();         
                String stringToSend;
                
                // A file is streamed only when the DataStream has one and it is a regular file;
                // otherwise the string form is sent.
                boolean sendFromFile = (fileToSend != null) && fileToSend.isFile(); 
                HttpResponse response = null;
    			int respCode = HttpURLConnection.HTTP_OK;
    			String respMessage = "";

                HttpRequest.BodyPublisher  bodyPublisher = null;
    			HttpResponse.BodyHandler<String> responseBodyHandlers = HttpResponse.BodyHandlers.ofString();
    			//Calculate send data size 
                long contentLength;
                
                if (!sendFromFile)  {
                    stringToSend = dc.getAsString(
                        wfSession.getEncoding());
        
                    if (stringToSend == null) {
                        stringToSend = "";
                    }        
                    bodyPublisher = HttpRequest.BodyPublishers.ofString(stringToSend);
                    // For a string body the recorded size is the string's character count.
                    contentLength = stringToSend.length();
                } else {
                    bodyPublisher = HttpRequest.BodyPublishers.ofFile(fileToSend.toPath());
                    contentLength = (fileToSend == null) ? 0L : fileToSend.length();
                }                            
                
                wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + contentLength);
                wfSession.addWfItemVar(wfItem.getId(), "CONTENT_LENGTH", "" + contentLength);
                
                //if urlEncode not false, then encode
                if (!"FALSE".equals(attributeMap.get("URLENCODE"))) {
                    // The URL is encoded before it becomes the request URI and the item
                    // identifier.
                    urlStr = encodeURL(urlStr);
                }
                
                String forceHostVerificationStr = (String) attributeMap.get("FORCE_HOST_VERIFICATION");
                
                try {
                    if (wfItem != null && urlStr != null) {
                        wfItem.setIdentifier(urlStr);
                    }
                } catch(Exception ex) {
                    Log.debug(getClass(), "createConnection()"
                            + " calling wfItem.setIdentifier() error: ", ex);
                }				
                // Timeout rules match connectGracefully: the controller default in seconds,
                // overridden by an integral HTTP_TIMEOUT, and always stored in milliseconds.
                int httpTimeout = BridgeGateController.getInstance().getHttpTimeout() * 1000;        
    			try { 
    				if (attributeMap != null && attributeMap.get("HTTP_TIMEOUT") != null) { 
    				try {
    					String sendTimeoutStr = expandWithSessionVars(getWorkFlowItem().getId(), 
    																	(String)attributeMap.get("HTTP_TIMEOUT"),"");  													
    					if (sendTimeoutStr != null && !sendTimeoutStr.isEmpty()) {         
    						if (TextUtil.isIntegralNumeric(sendTimeoutStr)) {            
    							httpTimeout = Integer.parseInt(sendTimeoutStr) * 1000;
    						}
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}    	
    		} catch(Exception ex) {
    			ex.printStackTrace();
    		} finally {
    			wfSession.addWfItemVar(getWorkFlowItem().getId(), "HTTP_TIMEOUT", httpTimeout);
    		}

        HttpRequest.Builder requestBuilder =  HttpRequest.newBuilder();
    		requestBuilder.uri(URI.create(urlStr));
    		// The timeout is applied to the request here and again to the client's connect phase
    		// below.
    		requestBuilder.timeout(Duration.ofMillis(httpTimeout));
    		
        requestBuilder.method("PATCH", bodyPublisher);
        // Content-Type is added before the custom headers. HttpRequest.Builder.header adds values
        // rather than replacing them, so a custom Content-Type is sent alongside it.
        requestBuilder.header("Content-Type", contentType);
        // Custom headers are expanded, recorded as item variables and added one at a time. A bad
        // entry is logged and skipped without losing the others.
        if (null != headerFields && !headerFields.isEmpty()) {                     
            try {            	       	                
                StringBuilder sb = new StringBuilder();           
                for (Map.Entry<String,String> entry : headerFields.entrySet()){                 	
                    try {
                    	String key = entry.getKey();
                  		String value = entry.getValue(); 	
                  		if (key != null){
                            value = "" + expandWithSessionVars(wfItemId, value, key);
                            getWorkFlowItem().getWfSession().addWfItemVar(this.getWorkFlowItem().getId(),
                            		key, value);
                            sb.append(key + "=" + value + "\r\n");
                            requestBuilder.header(key, value);
                        }
                    } catch(Exception ex) {
                    	Log.error(getClass()," doPatch() error extracting/setting Custom Header Fields" +
                            		" on PATCH type HTTP SendData. ", ex);                       
                    }
                }            
                getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_SND_DATA_HEADER_FIELDS_")    
                        + sb.toString());            
            } catch(Exception ex)  {
            	Log.error(getClass()," doPatch() error extracting/setting Custom Header Fields" +
                		" on POST/PUT type HTTP SendData. ", ex);
            }
        }
        
        HttpRequest  request = requestBuilder.build();
        HttpClient httpClient = null;
        HttpClient.Builder httpClientBuilder = HttpClient.newBuilder();
        
        // Credentials go through an Authenticator, which HttpClient consults when the server
        // answers with an authentication challenge, instead of a pre-set Authorization header.
        if (username != null && username.length() > 0) {
            //supply the credentials through the client authenticator
            wfSession.addWfItemVar(wfItem.getId(),"USERNAME",username);
            getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("LBL_WS_USERNAME") +
                    " " + username);
            httpClientBuilder.authenticator(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username,
                                          password.toCharArray());
                }
            });
        }
        
        // This path forces hostname verification only when the attribute is exactly "TRUE". Any
        // other value, including absent, takes the keystore branch.
        if (forceHostVerificationStr != null &&
                                forceHostVerificationStr.equals("TRUE")) {
        
            String hostname = null;
            int port = 443;
            try {
                URL url = new URL(urlStr);
                hostname = url.getHost();
                port = url.getPort();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
                            
            // The forcing context is built for the host and port parsed from the URL, and its SNI
            // parameters are applied to the client.
            ForceHostnameVerificationSSLContext ctx =
                new ForceHostnameVerificationSSLContext(hostname, port);
            
            httpClientBuilder.sslContext(ctx);
            httpClientBuilder.sslParameters(ctx.getParametersForSNI());
            
        } else {
            // Otherwise the client gets an SSLContext of the SSL_TYPE protocol, default TLS, with
            // keys from the controller keystore for the expanded KEY_ALIAS.
            SSLContext sslContext = SSLContext
                .getInstance(Optional
                        .ofNullable((String) attributeMap.get("SSL_TYPE"))
                        .orElse("TLS"));
                            
            BridgeGateController controller = BridgeGateController.getInstance();
            sslContext.init(getKeyManagers(controller.getKeystore(),
                    controller.getKeystorePassword(),                                                        
                    expandWithSessionVars(wfItemId, (String) attributeMap.get("KEY_ALIAS"), "")),
                    null, new SecureRandom());
        
            httpClientBuilder.sslContext(sslContext);
        }
        
        // Redirects are never followed, so a 3xx reaches the status check below as a failure.
        httpClientBuilder.followRedirects(HttpClient.Redirect.NEVER);
		httpClientBuilder.connectTimeout(Duration.ofMillis(httpTimeout));
		// HTTP/2 is preferred; the JDK client falls back to HTTP/1.1 when the server does not
		// support it.
		httpClientBuilder.version(HttpClient.Version.HTTP_2);
		httpClient =    httpClientBuilder.build();        
        // send blocks until the whole body has been read as a String.
        response =    httpClient.send(request, responseBodyHandlers);
        // respCode is HTTP_INTERNAL_ERROR (500) only when the response is null.
        respCode = (response != null ? response.statusCode() : HttpURLConnection.HTTP_INTERNAL_ERROR);
        Map<String, List<String> > map;
        
        // Headers are copied into item variables the same way captureHeaderFields does it, with
        // Allow going to HTTP_HEADER_ALLOW and other names upper-cased.
        if (response != null && response.headers() != null) {
			map = response.headers().map();
            try {
                for (String key: map.keySet())
                {
                    try {
                        if (key != null)
                        {
                            String value = "" + map.get(key);
                            if ("ALLOW".equalsIgnoreCase(key)) {
                                try {
                                    wfSession.addWfItemVar(wfItem.getId(),"HTTP_HEADER_ALLOW", value);
                                } catch(Throwable th) {th.printStackTrace();}
                            } else {
                                wfSession.addWfItemVar(wfItem.getId(), key.toUpperCase(), value);
                            }
                            Log.debug(getWfKey(), getClass(), "doPatch() " + key.toUpperCase() + "=" + value);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                try {
                    if (map != null) {
                        String httpHeadersStr = map.keySet()
                                .stream()
                                .map(key -> key + "=" + map.get(key))
                                .collect(Collectors.joining(", ", "{", "}"));
                        wfItem.appendStatusMessage("Http Headers=" + httpHeadersStr);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        if (response != null) {
					// The response body text is what gets stored as HTTP_STATUS_MESSAGE on this
					// path.
					respMessage =  "" + (response.body() != null ? response.body().toString() : "");
					wfSession.addWfItemVar(wfItem.getId(),"HTTP_STATUS_CODE",respCode);
					wfSession.addWfItemVar(wfItem.getId(),"HTTP_STATUS_MESSAGE",respMessage);
			        String id = wfItem.getId();
			        String qosHttpCodes = expandWithSessionVars(id,(String)attributeMap.get("QOS_HTTP_CODES"), "");
			        wfSession.addWfItemVar(wfItem.getId(),"QOS_HTTP_CODES", qosHttpCodes);					
					Log.debug(getWfKey(), getClass(),"writeDataToAdapter:doPatch() using HTTPS, respCode: " + respCode);
					Log.debug(getWfKey(), getClass(), "writeDataToAdapter:doPatch() " +
											"using HTTPS, respMessage: " + respMessage);
				}                             
        // Success means a status below 300.
        retVal = true;
        if ( response != null)
        {
            try {
                    if (( respCode >= HttpURLConnection.HTTP_MULT_CHOICE))
                    {
                        retVal = false;
                    }
	        } catch(Exception ex) {
	        Log.debug(getClass(), " doPatch() Exception:", ex);
                }
	    }        

		     try {
		    	 // The body is left in iStream as bytes in the platform default charset, so a
		    	 // following read can return it.
		    	 iStream = new ByteArrayInputStream(((response.body() != null) ?  response.body().toString(): "").getBytes());                
	         } catch(Exception ex) {
	         Log.debug(getClass(), " doPatch() Exception:", ex);
	         }
		    	                			
        return retVal;		
    }catch (MalformedURLException mUrl)
    {
        // Send failures are wrapped with the URL text in errMsg, with separate wording for
        // malformed URLs and unknown hosts.
        throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_URL_") + 
    				    " " + errMsg + " : " +
    				    mUrl.getMessage() + " MalformedURL.", mUrl);
    }
    catch (UnknownHostException unHst)
    {				
	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
	    		                      " " + errMsg + " : " +
	    		                      unHst.getMessage() + " Unknown Host.", unHst);			
    }
    catch (Exception e)
    {
	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
	    		                      " " + errMsg + " : " +
	                                  e.getMessage(),e);
    }
}
	
	/**
	 * Sends OPTIONS and leaves the Allow header text in iStream as the response data. Header
	 * capture and status variables are recorded before the status is judged, and the result comes
	 * from handleRespCode.
	 */
	private boolean doOptions(String urlStr, Map<String, String> headerFields, String errMsg, String username, String password) {
		boolean retVal = true;

		try {

		    HttpURLConnection c = createConnection(urlStr, username, password);
			c = setRequestPropertiesFromCustomHeaderFields(c, headerFields);
            int respCode = c.getResponseCode();
			this.captureHeaderFields(c, respCode);
			//add session variables
			this.captureWfItemVars(c, respCode);
			
			// if ALLOW, put that here into stream
            try {
                // The stream holds the string form of the Allow value list, such as "[GET, POST]",
                // or "null" when the header is missing.
                iStream = new ByteArrayInputStream(("" + c.getHeaderFields().get("Allow")).getBytes());		
            } catch(Throwable th) { th.printStackTrace(); }	
			
			// handleRespCode reads the error stream into iStream when the status is 300 or more,
			// replacing the Allow text set above.
			retVal = handleRespCode(c, respCode, errMsg);
			return retVal;
    	} catch (MalformedURLException mUrl) {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_URL_") + 
    				    " " + errMsg + " : " +
    				    mUrl.getMessage() + " MalformedURL.", mUrl);
    	} catch (UnknownHostException unHst) {				
    	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    	    		                      " " + errMsg + " : " +
    	    		                      unHst.getMessage() + " Unknown Host.", unHst);			
        } catch (Exception e) {
    	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    	    		                      " " + errMsg + " : " +
    	                                  e.getMessage(),e);
        }
	}

	/**
	 * Sends HEAD, records headers and status, and then opens the response stream. The final result
	 * is true only for status 200 exactly, so the handleRespCode result is overwritten; a 204
	 * returns false.
	 */
	private boolean doHead(String urlStr, Map<String, String> headerFields, String errMsg, String username, String password) {
		boolean retVal = true;

		try {
			HttpURLConnection c = createConnection(urlStr, username, password);
			c = setRequestPropertiesFromCustomHeaderFields(c, headerFields);
            int respCode = c.getResponseCode();
			this.captureHeaderFields(c, respCode);
			//add session variables
			this.captureWfItemVars(c, respCode);
			retVal = handleRespCode(c, respCode, errMsg);		
			iStream = c.getInputStream();
            // A second call to getResponseCode returns the cached status; it sends no new request.
            retVal = c.getResponseCode() == HttpURLConnection.HTTP_OK;
			return retVal;
    	} catch (MalformedURLException mUrl) {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_URL_") + 
    				    " " + errMsg + " : " +
    				    mUrl.getMessage() + " MalformedURL.", mUrl);
    	} catch (UnknownHostException unHst) {				
    	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    	    		                      " " + errMsg + " : " +
    	    		                      unHst.getMessage() + " Unknown Host.", unHst);			
        } catch (Exception e) {
    	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    	    		                      " " + errMsg + " : " +
    	                                  e.getMessage(),e);
        }
	}
	
	/**
	 * Sends DELETE, copies the whole body into the item variable HTTP, and then replaces iStream
	 * with an in-memory copy so the body can still be read afterwards.
	 */
	private boolean doDelete(String urlStr, Map<String, String> headerFields, String errMsg, String username, String password) {
        boolean retVal = true;

		try {
			HttpURLConnection c = createConnection(urlStr, username, password);
			// The output and input flags must be set before the first call to getResponseCode,
			// which opens the connection.
			c.setDoOutput(true);
			c.setDoInput(true);
			c = setRequestPropertiesFromCustomHeaderFields(c, headerFields);
			int respCode = c.getResponseCode();
			this.captureHeaderFields(c, respCode);
			
			//add session variables
			this.captureWfItemVars(c, respCode);
			retVal = handleRespCode(c, respCode, errMsg);
            iStream = c.getInputStream();
            
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (iStream != null) {
                byte[] errPage = new byte[4096];
                int n;
                
                // Reads in 4 KB chunks, keeping only the bytes returned by each read, until end of
                // stream.
                while (iStream != null && (n = iStream.read(errPage)) != -1)
                {
                    body.write(errPage, 0, n);
                }
                
                String errPageString = new String(body.toByteArray(),
                        BridgeGateController.getDefaultEncoding());
                
                // The body is decoded with the controller's default encoding for the HTTP
                // variable.
                wfSession.addWfItemVar(wfItem.getId(),"HTTP",errPageString);
            }
			
			// The in-memory copy replaces the consumed network stream, so a following read sees
			// the same bytes. It is empty when no stream was available.
			iStream = new ByteArrayInputStream(body.toByteArray());
			return retVal;            
    	} catch (MalformedURLException mUrl) {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_URL_") + 
    				    " " + errMsg + " : " +
    				    mUrl.getMessage() + " MalformedURL.", mUrl);
    	} catch (UnknownHostException unHst) {				
    	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    	    		                      " " + errMsg + " : " +
    	    		                      unHst.getMessage() + " Unknown Host.", unHst);			
        } catch (Exception e) {
    	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    	    		                      " " + errMsg + " : " +
    	                                  e.getMessage(),e);
        }
	}

	/**
	 * Sends PUT with the body streamed from the DataStream's file, or the string form encoded in
	 * the send encoding. The response stream is kept in iStream and the result comes from
	 * handleRespCode.
	 */
	private boolean doPut(DataStream dc, String urlStr, Map<String, String> headerFields, String errMsg, String encodingToSendWith,
			String contentType, String SOAPAction, String username, String password) {
		boolean retVal = true;			
		
		try {
	  		// Portal translate URLs carry the session call count, as in the read path.
	  		if ((urlStr.indexOf("portal/translate") > -1) || urlStr.indexOf("portal\\translate") > -1){
        	    urlStr += "&CALL_CNT=" + wfSession.getSessionOnlyVariable("CALL_CNT");
	        }
		
			HttpURLConnection c = createConnection(urlStr, username, password);
			
			byte[] bytesToSend = null;
			File fileToSend = dc.getFile();			
			String stringToSend;
			
			boolean sendFromFile = (fileToSend != null) && fileToSend.isFile();	
			
			//Calculate send data size
			long contentLength;
			
			if (!sendFromFile)  {
    			stringToSend = dc.getAsString(
	    			wfSession.getEncoding());
		
	    		if (stringToSend == null) {
		    		stringToSend = "";
    			}
		
    			// Content-Length counts encoded bytes, not characters. For example, "héllo" in
    			// UTF-8 is 6 bytes.
    			bytesToSend = stringToSend.getBytes(encodingToSendWith);
    			contentLength = bytesToSend.length;
			} else {
			    contentLength = (fileToSend == null) ? 0 : fileToSend.length();
			}
			
			// Headers, the method and the length are set inside getConnectionOutputStream before
			// the stream is opened, because they cannot change afterwards.
			OutputStream dos =
				getConnectionOutputStream(c, c.getURL(), contentType, contentLength,
					"PUT", SOAPAction, headerFields);
			
			if (sendFromFile) {
			    // Files are copied in 32 KB chunks, so a large file is never held in memory at
			    // once.
			    try (InputStream fileInput = new FileInputStream(fileToSend)) {
			        byte[] buffer = new byte[32768];
			        int bytesRead;
        			while ((bytesRead = fileInput.read(buffer)) != -1) {
            			dos.write(buffer, 0, bytesRead);
        			}
			    }
			} else {
			    dos.write(bytesToSend);
			}
			
			// All done sending data
			dos.flush();
			// The output must be finished and closed before the response code is requested.
			dos.close();
			
			// Reading the response code completes the exchange and makes the headers available for
			// capture.
			int respCode = c.getResponseCode();
			
			this.captureHeaderFields(c, respCode);
			//add session variables
			this.captureWfItemVars(c, respCode);
			retVal = handleRespCode(c, respCode, errMsg);
            // The body stream becomes the pending data for a following read.
            iStream = c.getInputStream();
            return retVal;            
    	} catch (MalformedURLException mUrl) {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_URL_") + 
    				    " " + errMsg + " : " +
    				    mUrl.getMessage() + " MalformedURL.", mUrl);
    	} catch (UnknownHostException unHst) {				
    	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    	    		                      " " + errMsg + " : " +
    	    		                      unHst.getMessage() + " Unknown Host.", unHst);			
        } catch (Exception e) {
    	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    	    		                      " " + errMsg + " : " +
    	                                  e.getMessage(),e);
        }
	}

	/**
	 * Sends the payload as query text on the URL rather than as a body. The payload is the whole
	 * file or the string form of the DataStream. No status check is done; the response stream is
	 * simply kept in iStream.
	 */
	private void doGet(DataStream dc, String urlStr, Map<String, String> headerFields, String errMsg, String username, String password) {
			
		try {
			String pUrl = "";

	       	File fileToSend = dc.getFile(); 			
     	    String stringToSend;
     	    
     	    // Same file-or-string choice as the other send methods, but the file is read
     	    // completely into memory here.
     	    boolean sendFromFile = (fileToSend != null) && fileToSend.isFile();
     	    
            if (!sendFromFile)  {
                    stringToSend = dc.getAsString(
                        wfSession.getEncoding());
    
                    if (stringToSend == null) {
                        stringToSend = "";
                    }
                    
                    pUrl += stringToSend;
                }
            else {
           
                // The file is read as text in the session encoding, in chunks of up to 1M
                // characters.
                BufferedReader in = UnicodeSupport.createBufferedReader(fileToSend,wfSession.getEncoding());
                StringBuffer resultsBF = new StringBuffer();
                char inChar[] = new char[1024 * 1024];
                int size = 0;
                while ((size = in.read(inChar)) > -1)
                {
                    resultsBF.append(inChar,0,size);
                }
                
                in.close();
				pUrl += resultsBF.toString();         
	
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_SND_DATA_URL_") +
	         		                       urlStr);
         }

		// Adds "?" when the URL has no query yet.
		if (!urlStr.contains("?")) {
					urlStr += "?";
				}
		if( !StringUtils.isEmpty(pUrl) && !pUrl.startsWith("&") && ( !urlStr.endsWith("&") ) 
									&& ( !urlStr.endsWith("=") ) ) {
					urlStr += "&";
				}
		
				urlStr += pUrl;
				// Only the part before the query is logged, so payload values do not reach the
				// debug log.
				Log.debug(getWfKey(), this.getClass(), 
							  "Sending data to URL: " + getUrlNoParams(urlStr));
				//append call count for recursive call tracking
		
	    	if ((urlStr.indexOf("portal/translate") > -1) || urlStr.indexOf("portal\\translate") > -1){
            	urlStr += "&CALL_CNT=" + wfSession.getSessionOnlyVariable("CALL_CNT");
        	}
				
				//encode url unless property is FALSE
				if (!"FALSE".equals(attributeMap.get("URLENCODE")))
					urlStr = encodeURL(urlStr);
				
				try {
			        URL url = new URL(urlStr);
					
					URLConnection uc = url.openConnection();
					
					String forceHostVerificationStr = (String) attributeMap.get("FORCE_HOST_VERIFICATION");
					// The Option result is not used; the call matters for the timeouts and TLS
					// settings it applies to uc.
					connectGracefully(uc, !"FALSE".equals(forceHostVerificationStr));		
					
					if (username != null && username.length() > 0){
				//enter a username into the urlconnection header
						String userpass = username + ":" + password;
				       	wfSession.addWfItemVar(wfItem.getId(),"USERNAME",username);
                        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("LBL_WS_USERNAME") +
                                " " + username);
						String basicAuth = "Basic " + DatatypeConverter.printBase64Binary(userpass.getBytes());
						// Credentials use the same pre-set Basic header as the read path.
						uc.setRequestProperty ("Authorization", basicAuth);
					}
						
					//set the custom header fields
					try {
						if (headerFields != null &&  ! headerFields.isEmpty()) {
							StringBuffer sb = new StringBuffer();
								for (Map.Entry<String, String> entry : headerFields.entrySet()) {
									String key = entry.getKey();
									String value = entry.getValue();
									if (key != null) {
									      value = "" + expandWithSessionVars(wfItemId, value, key);
										  getWorkFlowItem().getWfSession().addWfItemVar(this.getWorkFlowItem().getId(), 
											  											 key, value);
										  uc.setRequestProperty(key, value);
	     								  sb.append(key + "=" + value + "\r\n");
									}
								}
	     				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_SND_DATA_HEADER_FIELDS_")    
	        	                                                                          + sb.toString());
	     				}
					} catch(Exception ex) {
	    				Log.error(getClass()," writeDataToAdapter() error extracting/setting Custom Header Fields" +
	            				" on GET type HTTP SendData. ", ex);                       
					}
					
					// Read response
					iStream = uc.getInputStream();
					// The header summary is best effort, and a failure only prints a stack trace.
					try {
					    Map<String, List<String>> map = uc.getHeaderFields();
					    if (map != null) {
					        String httpHeadersStr = map.keySet()
					                .stream()
					                .map(key -> key + "=" + map.get(key))
					                .collect(Collectors.joining(", ", "{", "}"));
					        wfItem.appendStatusMessage("Http Headers=" + httpHeadersStr);
					    }
					} catch(Exception ex) {
					 ex.printStackTrace();
					}
				} catch (MalformedURLException e) {
			        // A status message is added before the exception is rethrown to the outer
			        // catch, which wraps it.
			        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MALFORMED_URL_FOR_HTTP_SEND"));
			        throw e;
				}
    	} catch (MalformedURLException mUrl) {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_URL_") + 
    				    " " + errMsg + " : " +
    				    mUrl.getMessage() + " MalformedURL.", mUrl);
    	} catch (UnknownHostException unHst) {				
    	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    	    		                      " " + errMsg + " : " +
    	    		                      unHst.getMessage() + " Unknown Host.", unHst);			
        } catch (Exception e) {
    	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    	    		                      " " + errMsg + " : " +
    	                                  e.getMessage(),e);
        }	
	
	}
	
	protected String getUrlNoParams(String urlStr) {
	    String retVal = urlStr;
	    
	    try {
	        if (StringUtils.isEmpty(urlStr)) {
                retVal = "";
            } else if (urlStr.indexOf("?") > -1) {
                retVal = urlStr.substring(0, urlStr.indexOf("?"));
            }		
		} catch(Exception ex) {
		    Log.error(getClass(), ex);
		}
		return retVal;
	}

	/**
	 * Sends POST using the same body rules as doPut, but it fails early when no connection could
	 * be created. The response stream is kept in iStream and the result comes from handleRespCode.
	 */
	private boolean doPost(DataStream dc, String urlStr, Map<String, String> headerFields, String errMsg, String encodingToSendWith,
			String contentType, String SOAPAction, String username, String password) {
		boolean retVal = true;
		
		try {
		if ((urlStr.indexOf("portal/translate") > -1) || urlStr.indexOf("portal\\translate") > -1){
        	    urlStr += "&CALL_CNT=" + wfSession.getSessionOnlyVariable("CALL_CNT");
        	}

			HttpURLConnection conn = createConnection(urlStr, username, password);
			
			// createConnection returns null on any setup failure, and this turns that into an
			// access error.
			if ((null == conn) || (null == conn.getURL())) {
				String msg = LocalizedText.encodeKey("ERR_ACCESS_URL_") + " Cannot access URL :"  + urlStr;
				throw new Exception(msg);
			}
			
			byte[] bytesToSend = null;
		    File fileToSend = dc.getFile(); 
		    String stringToSend;
			
		    boolean sendFromFile = (fileToSend != null) && fileToSend.isFile();	

			//Calculate send data size
			long contentLength;
			
			if (!sendFromFile)  {
    			stringToSend = dc.getAsString(
	    			wfSession.getEncoding());
		
    			if (stringToSend == null) {
			    stringToSend = "";
    			}
		
    			bytesToSend = stringToSend.getBytes(encodingToSendWith);
    			contentLength = bytesToSend.length;
    		} else {
			    contentLength = (fileToSend == null) ? 0 : fileToSend.length();
    		}
	           
    		// try-with-resources closes the request body stream before the response code is read.
    		try (OutputStream dos =
    		   getConnectionOutputStream(conn, conn.getURL(), contentType, 
    				contentLength, "POST", SOAPAction, headerFields)) {    			
    			if (sendFromFile) {
    				try (InputStream fileInput = new FileInputStream(fileToSend)) {
    					byte[] buffer = new byte[32768];
    					int bytesRead;
    					while ((bytesRead = fileInput.read(buffer)) != -1) {
    						dos.write(buffer, 0, bytesRead);
    					}
    				}
    			} else {
    				dos.write(bytesToSend);
    			}
    			
    			// All done sending data
    			dos.flush();
    		}
			
    		// The response code is read only after the body has been fully sent and closed.
    		int respCode = conn.getResponseCode();
			
    		this.captureHeaderFields(conn, respCode);
			//add session variables
			this.captureWfItemVars(conn, respCode);
			retVal = handleRespCode(conn, respCode, errMsg);			
			iStream = conn.getInputStream();			
            return retVal;
	 
        } catch (MalformedURLException mUrl) {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_URL_") + 
            		                      " " + errMsg + " : " +
            		                      mUrl.getMessage() + " MalformedURL.", mUrl);
        } catch (UnknownHostException unHst) {				
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
                                          " " + errMsg + " : " +
                                          unHst.getMessage() + " Unknown Host.", unHst);			
        } catch (Exception e) {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
                                          " " + errMsg + " : " +
                                          e.getMessage(),e);
        }		
	}
	
	/**
	 * Sends TRACE without a body, although it accepts the payload arguments. Like doHead, the
	 * final result is true only for status 200.
	 */
	private boolean doTrace(DataStream dc, String urlStr, Map<String, String> headerFields, String errMsg, String encodingToSendWith,
			String contentType, String SOAPAction, String username, String password) {
		boolean retVal = true;
		
		try {
			HttpURLConnection c = createConnection(urlStr, username, password);
			c = setRequestPropertiesFromCustomHeaderFields(c, headerFields);
			int respCode = c.getResponseCode();
	        
			//add session variables
			this.captureHeaderFields(c, respCode);
			this.captureWfItemVars(c, respCode);
			retVal = handleRespCode(c, respCode, errMsg);		
			iStream = c.getInputStream();
			// Overwrites the handleRespCode result with an exact check for 200.
			retVal = c.getResponseCode() == HttpURLConnection.HTTP_OK;
			return retVal;
    	} catch (MalformedURLException mUrl) {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_URL_") + 
    				    " " + errMsg + " : " +
    				    mUrl.getMessage() + " MalformedURL.", mUrl);
    	} catch (UnknownHostException unHst) {				
    	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    	    		                      " " + errMsg + " : " +
    	    		                      unHst.getMessage() + " Unknown Host.", unHst);			
        } catch (Exception e) {
    	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ACCESS_URL_") + 
    	    		                      " " + errMsg + " : " +
    	                                  e.getMessage(),e);
        }
	}

	/**
	 * Prepares a connection for a request body (method, content headers, SOAPAction, custom
	 * headers) and opens its output stream. For HTTPS it retries once with an explicit SSLContext
	 * when opening the stream fails.
	 */
	private OutputStream getConnectionOutputStream(
		HttpURLConnection c, URL url, String contentType, long contentLength, String requestMethod, String SOAPAction, 
		Map<String, String> headerFields) throws Exception
	{
		OutputStream dos = null;
		
		try
		{
			// The method must be set before the stream is opened, because HttpURLConnection does
			// not allow changing it after connecting.
			c.setRequestMethod(requestMethod);
			c.setDoInput(true);
			c.setDoOutput(true);
			c.setUseCaches(false);
			c.setAllowUserInteraction(false);
			
			c.setRequestProperty("Content-Type", contentType);
			// Content-Length is set from the precomputed size and is also recorded as DATA_SIZE.
			c.setRequestProperty("Content-Length", "" + contentLength);
			
			wfSession.addWfItemVar(wfItem.getId(),"DATA_SIZE","" + contentLength);
						
			if (SOAPAction != null && SOAPAction.length() > 0)
				c.setRequestProperty(HTTPConstants.Headers.SOAP_ACTION, SOAPAction);	    				
			if (c instanceof HttpsURLConnection)
			{
				String forceHostVerificationStr = (String) attributeMap.get("FORCE_HOST_VERIFICATION");

				// Here only the exact value "FALSE" turns off hostname verification; any other
				// value leaves the default verifier in place.
				if ("FALSE".equals(forceHostVerificationStr)) {
					((HttpsURLConnection)c).setHostnameVerifier(
							ALL_HOSTNAMES_VERIFIED);
				}
			}	  

	    	try {
		        if (headerFields != null && ! headerFields.isEmpty()) {
		        	StringBuffer sb = new StringBuffer();
		        	for (Map.Entry<String, String> entry: headerFields.entrySet()) {
		        		String key = entry.getKey();
		        		String value = entry.getValue(); 
		        		
		        		if (key != null){
		        			value = "" + expandWithSessionVars(wfItemId, value, key);
		            		getWorkFlowItem().getWfSession().addWfItemVar(this.
		            		getWorkFlowItem().getId(), key, value);
		            		c.setRequestProperty(key, value);
		            		sb.append(key + "=" + value + "\r\n");
		        		}
		        	}
		        	getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_SND_DATA_HEADER_FIELDS_") 
		        			+ sb.toString());
		        }
			} catch(Exception ex) {
		        Log.error(getClass()," getConnectionOutputStream() error extracting/setting" +
		        		" Custom Header Fields on POST/PUT type HTTP SendData. ", ex);
			}
	    	// Opening the output stream connects and sends the request headers.
	    	dos = c.getOutputStream();
	    }
	    catch (Exception e)
	    {
	    	// The fallback builds an "SSL" context with keys for the raw, unexpanded KEY_ALIAS and
	    	// tries once more. A non-HTTPS failure is rethrown unchanged.
	    	if (c instanceof HttpsURLConnection)
	    	{
	    		// retry with an explicit SSL socket factory
	    		SSLContext sslContext = SSLContext.getInstance("SSL");
	    		
	    		HttpsURLConnection https = (HttpsURLConnection)c;
	    		
	    		BridgeGateController controller = BridgeGateController.getInstance();
	    		sslContext.init(getKeyManagers(controller.getKeystore(),
	                    controller.getKeystorePassword(),
	    				(String)attributeMap.get("KEY_ALIAS")),
	    				null,
	    				  new SecureRandom()); 
	    		
	    		((HttpsURLConnection)c).setSSLSocketFactory(
	    			sslContext.getSocketFactory());
	    		
	    		// If this second attempt fails, the exception propagates to the calling send
	    		// method.
	    		dos = c.getOutputStream();
	    	}
	    	else
	    		throw e;
	    }
		
		return dos;
	}

	/**
	 * This function needs to return an ArrayList of Strings which specifies the keys that
	 * can be saved which are only connection specific. There is no default behavior here
	 *
	 * @return an ArrayList of Strings
	 */
	@Override
	public ArrayList getInboundSpecificKeys()
	{
		// Lists the attribute keys that are saved as connection-specific settings for inbound use.
		// Each one is read by the read path above.
		ArrayList retVal = new ArrayList();
		
		retVal.add("CONNECTIONSTRING");
		retVal.add("ZIP");
		retVal.add("URLENCODE");
		retVal.add("KEY_ALIAS");
		retVal.add("USERNAME");
        retVal.add("PASSWORD");
        retVal.add("HTTP_TIMEOUT");
		return retVal;
	}

	/**
	 * This function needs to return an ArrayList of Strings which specifies the keys that
	 * can be saved which are only connection specific. There is no default behavior here
	 *
	 * @return an ArrayList of Strings
	 */
	@Override
	public ArrayList getOutboundSpecificKeys()
	{
		// Outbound counterpart, adding request type, content type, SOAP action and zip naming,
		// which the send paths use.
		ArrayList retVal = new ArrayList();
		
		retVal.add("CONNECTIONSTRING");
		retVal.add("ZIP");
		retVal.add("FILE_NAME_WITHIN_ZIP");
		retVal.add("REQUEST_TYPE");
        retVal.add("CONTENT_TYPE");
		retVal.add("URLENCODE");
		retVal.add("SOAP_ACTION");
		retVal.add("KEY_ALIAS");
        retVal.add("USERNAME");
        retVal.add("PASSWORD");
        retVal.add("HTTP_TIMEOUT");
		return retVal;
	}

	/**
	 * Allows generic adapters to be accessed in a consistent manner in the workflow.
	 * This method will commit the writes to a transactional adapter (Such as a database)
	 * and ultimately take the loaded data and write it to the database.
	 *
	 * @return boolean indicating if the commit succeeded
	 */
	@Override
	public boolean commit()
	{
		//no-op
		return false;
	}

	/**
	 * Allows generic adapters to be accessed in a consistent manner in the workflow.
	 * This method will rollback the writes to a transactional adapter (Such as a database)
	 * and ultimately remove the loaded data.
	 *
	 * @return boolean indicating if the rollback succeeded
	 */
	@Override
	public boolean rollback()
	{
		//no-op
		return false;
	}

	/**
	 * Allows generic adapters to be accessed in a consistent manner in the workflow.
	 * This method will finalize the writes to a final destination (Such as a filesystem)
	 * and ultimately destroy the staging information.
	 *
	 * @return boolean indicating if the finalize succeeded
	 */
	@Override
	public boolean finalizeAction()
	{
		//no-op
		return false;
	}
	
	/**
	 * <p>Defines the parameters that can be set given a particular direction
	 *
	 *@return a List containing a list of parameters used by the adapter
	 **/
	@Override
	public List<AdapterArg> getInboundArgumentNames()
	{
		// Describes the inbound form fields. Each entry pairs a localized label with the attribute
		// key the adapter reads, such as CONNECTIONSTRING or HTTP_TIMEOUT.
		List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();
		
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_URL"), "CONNECTIONSTRING",
                new String[] { "CONNECTIONSTRING"},
                new String[] { ""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_KEY_ALIAS"), "KEY_ALIAS",
                new String[] { "KEY_ALIAS"},
                new String[] { ""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_USERNAME"), "USERNAME",
                new String[] { "USERNAME"},
                new String[] { ""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_PASSWORD"), "PASSWORD",
                new String[] { "PASSWORD"},
                new String[] { ""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_URLENCODE"), "URLENCODE",
                new String[] { "URLENCODE"},
                new String[] { "TRUE"}, "", ""));
        // The SYNCHRONOUS checkbox is turned into TRUE or FALSE by setPDCProperty.
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", 
            LocalizedText.getLocalizedString("BTN_SEND_SYNC_RESPONSE"), "SYNCHRONOUS",
            new String[] { "SYNCHRONOUS"},
            new String[] { "TRUE"}, "", ""));        
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_TIMEOUT"), "HTTP_TIMEOUT",
                new String[] { "HTTP_TIMEOUT"},
                new String[] { ""}, "", ""));            
        // The zip checkbox is posted as ZIP_CB but stored under ZIP; setPDCProperty does that
        // translation.
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"), "ZIP_CB",
                new String[] { "ZIP"},
                new String[] { "NOTNULL" }, "", " onclick='enableDisableCompressionType();' "));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX",
            LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"), "DECOMPRESSION_DIRECTORY_CB",
            new String[] { "DECOMPRESSION_DIRECTORY"},
             new String[] { "NOTNULL" }, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"),
            "DECOMPRESSION_DIRECTORY",
            new String[] { "DECOMPRESSION_DIRECTORY"},
            new String[] { ""}, "", ""));
        // The custom header entries are a key/value field with one row per header.
        inboundArgumentNames.add(new AdapterArg("KEYVALUE", LocalizedText.getLocalizedString("LBL_CUSTOM_HEADERS"),
            "HTTP_CUSTOM_HEADER_FIELDS_KV",
            new String[] { LocalizedText.getLocalizedString("LBL_CUSTOM_HEADER_KEY"),
                           LocalizedText.getLocalizedString("LBL_CUSTOM_HEADER_VALUE")},
            new String[] { "hdrkey", "hdrVal" },  true, new String[] {"",""}, new String[] {"",""}));

		return inboundArgumentNames;
	}

	/**
	 * <p>Defines the parameters that can be set given a particular direction
	 *@return a List containing a list of parameters used by the adapter
	 **/
	@Override
	public List<AdapterArg> getOutboundArgumentNames()
	{
	     // Describes the outbound form fields in the same pattern as the inbound list.
	     List<AdapterArg> outboundArgumentNames = new ArrayList<AdapterArg>();
	     
         outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_URL"), "CONNECTIONSTRING",
                new String[] { "CONNECTIONSTRING"},
                new String[] { ""}, "", ""));
         // The request type options are the method names that writeDataToAdapter dispatches on,
         // led by a localized placeholder entry.
         outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_REQUEST_TYPE"), "REQUEST_TYPE",                          
             new String[] { LocalizedText.getLocalizedString("SELECT"), "DELETE",
            		 "GET", "HEAD", "OPTIONS", "PATCH", "POST", "PUT" },
             new String[] { "REQUEST_TYPE" }, new String[] { ""}, "", ""));
         outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_CONTENT_TYPE"), "CONTENT_TYPE",                          
             new String[] { "application/x-www-form-urlencoded",
                            "text/xml; charset=utf-8",
                            "application/json",
                            "application/json-patch+json",
                            "application/json-merge-patch" },
             new String[] { "CONTENT_TYPE" }, new String[] { ""}, "", ""));                  
		 outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_SOAP_ACTION"), "SOAP_ACTION",
                 new String[] { "SOAP_ACTION"},
                 new String[] { ""}, "", ""));              
         outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_KEY_ALIAS"), "KEY_ALIAS",
                 new String[] { "KEY_ALIAS"},
                 new String[] { ""}, "", ""));                 
         outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_USERNAME"), "USERNAME",
                 new String[] { "USERNAME"},
                 new String[] { ""}, "", ""));
         outboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_PASSWORD"), "PASSWORD",
                 new String[] { "PASSWORD"},
                 new String[] { ""}, "", ""));                
         outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_URLENCODE"), "URLENCODE",
                new String[] { "URLENCODE"},
                new String[] { "TRUE"}, "", ""));                
         outboundArgumentNames.add(new AdapterArg("CHECKBOX", 
             LocalizedText.getLocalizedString("BTN_RECEIVE_SYNC_RESPONSE"), "SYNCHRONOUS",
             new String[] { "SYNCHRONOUS"},
             new String[] { "TRUE"}, "", ""));
         outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_TIMEOUT"), "HTTP_TIMEOUT",
                 new String[] { "HTTP_TIMEOUT"},
                 new String[] { ""}, "", ""));         
         outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS"), "ZIP_CB",
                 new String[] { "ZIP"},
                 new String[] { 
                     LocalizedText.getLocalizedString("ZIP"), 
                     LocalizedText.getLocalizedString("RAR") 
                    }, "", " onclick='enableDisableCompressionType();' "));         
         // The compression type select is posted as arg_ZIP, which setPDCProperty reads when the
         // zip checkbox is ticked.
         outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_COMPRESSION_TYPE"), "ZIP",
                new String[] { 
                    LocalizedText.getLocalizedString("ZIP"), 
                    LocalizedText.getLocalizedString("RAR") 
                   },   
                new String[] { "ZIP" }, 
                new String[] { "" }, "", ""));         
		 outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_ZIP_FILE_NAME"), "FILE_NAME_WITHIN_ZIP",
            new String[] { "FILE_NAME_WITHIN_ZIP"},
            new String[] { ""}, "", ""));
         outboundArgumentNames.add(new AdapterArg("KEYVALUE", LocalizedText.getLocalizedString("LBL_CUSTOM_HEADERS"), "HTTP_CUSTOM_HEADER_FIELDS_KV",
            new String[] { LocalizedText.getLocalizedString("LBL_CUSTOM_HEADER_KEY"),
                LocalizedText.getLocalizedString("LBL_CUSTOM_HEADER_VALUE")},
                new String[] { "hdrkey", "hdrVal" },  true, new String[] {"",""}, new String[] {"",""}));
         
		 return outboundArgumentNames;
	}
	
	/**
	 * Translates posted form values into stored properties. A checkbox counts as ticked when any
	 * value was posted and as cleared when the value is null. Keys not handled here are left
	 * untouched, and the same map is returned.
	 */
	@Override
	public Map<String,String> setPDCProperty(Map<String,String> props, String direction, String formKey, String formValue, HttpServletRequest request) {
	 
	    // Only the exact direction "IN" takes the inbound branch; anything else, including null,
	    // is treated as outbound.
	    if (direction != null && "IN".equals(direction)) {
            if ("URLENCODE".equals(formKey)) {
                if (formValue != null) {
                    props.put("URLENCODE","TRUE");
                } else {
                    props.put("URLENCODE","FALSE");
                }
            } else if ("SYNCHRONOUS".equals(formKey)) {
                if (formValue != null) {
                    props.put("SYNCHRONOUS","TRUE");
                } else {
                    props.put("SYNCHRONOUS","FALSE");
                }
            } else if ("ZIP_CB".equals(formKey)) {
                if (formValue != null) {
                	// A ticked zip box stores the chosen compression type, or "ZIP" when none was
                	// posted.
                	String zipType = request.getParameter("arg_ZIP");                    
                    props.put("ZIP", (zipType != null) ? zipType : "ZIP");
                } else {
                    props.put("ZIP", "");
                    // Clearing the zip box also drops the decompression directory, since that
                    // setting has no meaning without it.
                    props.remove("DECOMPRESSION_DIRECTORY");
                }
            } else if ("DECOMPRESSION_DIRECTORY_CB".equals(formKey)) {
                if (formValue == null) {
                    props.remove("DECOMPRESSION_DIRECTORY");
                }
            }
        } else {
            // The outbound branch mirrors the inbound one, except for its zip dependent key.
            if ("URLENCODE".equals(formKey)) {
                if (formValue != null) {
                    props.put("URLENCODE","TRUE");
                } else {
                    props.put("URLENCODE","FALSE");
                }
            } else if ("SYNCHRONOUS".equals(formKey)) {
                if (formValue != null) {
                    props.put("SYNCHRONOUS","TRUE");
                } else {
                    props.put("SYNCHRONOUS","FALSE");
                }
            } else if ("ZIP_CB".equals(formKey)) {
                if (formValue != null) {
                	String zipType = request.getParameter("arg_ZIP"); 
                    props.put("ZIP", (zipType != null) ? zipType : "ZIP");
                } else {
                    props.put("ZIP", "");
                    // On the outbound side, clearing zip removes the file name used inside the
                    // archive.
                    props.remove("FILE_NAME_WITHIN_ZIP");                                
                }
            }
        } 
	    
	    return props;
	}
	
	/**
	 * Parses the custom header fields into a map of header names to values.
	 *
	 * @param httpCustomHeaderFieldValuesByName the separator delimited header pairs
	 * @return the header fields by name
	 */
	private Map<String, String> getCustomHeaderFields(String httpCustomHeaderFieldValuesByName)
	{
		// Decodes the custom header attribute into a name-to-value map. The map is empty for null
		// input and never null, so callers can iterate over it without a check.
		Map<String, String> retVal = new HashMap<String, String>();
			
		if (httpCustomHeaderFieldValuesByName == null) {
			return retVal;
		}
		
		//\u001E : Record separator, \u001F : Unit separator
		String[] pairs = httpCustomHeaderFieldValuesByName.split("\u001e"); 
		if (pairs != null) {
			for (int i=0; i < pairs.length; i++){
				String thisPair = pairs[i];
				// For example, "Accept" U+001F "application/json" U+001E "X-Id" U+001F "42" gives
				// Accept=application/json and X-Id=42. A pair without a unit separator gets an
				// empty value.
				String[] keyValue = thisPair.split("\u001f"); 
				String key = "";
				if (keyValue.length > 0) {
					key = keyValue[0];
				}
				String value = "";
				if (keyValue.length > 1) {
					value = keyValue[1];
				}
				// Pairs with an empty name are dropped. A repeated name keeps its last value, and
				// HashMap order means headers are applied in no fixed order.
				if (key.length() > 0){
					retVal.put(key, value);
				}
			}
		}		
	
		return retVal;
	}	 
	/**
	 * Handle resp code.
	 *
	 * @param c the c
	 * @param respCode the resp code
	 * @param errMsg the err msg
	 * @return true, if successful
	 */
	private boolean handleRespCode(HttpURLConnection c, int respCode, String errMsg) {
		// Returns false for any status of 300 or more and records the error page. A retryable code
		// on a non-final attempt becomes a processing error rather than an item error message.
		// Exceptions are logged and leave the result as computed so far.
		boolean retVal = true;
		try {
			if (respCode >= HttpURLConnection.HTTP_MULT_CHOICE) { //do not redirect
				retVal = false;
				// Reading the error page replaces iStream with the error stream, which is closed
				// once it has been read.
				String errPageString = getErrorString(c);
				if (!checkRetry(respCode)) {
					getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("ERR_ACCESS_URL_") + " " + errMsg
							+ " ErrorStream=" + errPageString);
				} else {
					// Same final-attempt test as the read path. For example, with a retry count of
					// 3 and numTries at 2, the error is recorded on the item. numTries is only
					// raised by readDataFromAdapter.
					if ((retryOnFailure() && ((numTries + 1) == getRetryCount())) || !retryOnFailure()) {
						getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("ERR_ACCESS_URL_") + " " + errMsg
								+ " ErrorStream=" + errPageString);
					} else {
						// Earlier attempts go to the status container as processing errors.
						getWorkFlowItem().getStatusContainer().addProcessingError(
								LocalizedText.encodeKey("ERR_ACCESS_URL_") + " " + errMsg + " ErrorStream=" + errPageString);
					}
				}
			} 
		} catch (Exception ex) {
			Log.debug(getClass(), " handleRespCode() Exception:", ex);
		}

		return retVal;
	}
	/**
	 * Gets the error string.
	 *
	 * @param c the c
	 * @return the error string
	 */
	private String getErrorString(HttpURLConnection c) {
		// Returns "Not Available." unless the error stream yields some non-blank text.
		String retVal = "Not Available.";
		try {
			// Assigning the error stream to iStream is a side effect that the send methods rely on
			// overwriting afterwards.
			iStream = c.getErrorStream();
			if (iStream != null) {
				try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(iStream))) {
					String ls = System.getProperty("line.separator");
					String line;
					StringBuilder result = new StringBuilder();
					while((line = bufferedReader.readLine()) != null) {
						try {
							// Blank lines are dropped and the rest are joined with the platform
							// line separator; the final text is trimmed.
							if (!line.trim().isEmpty()) {
								result.append(line).append(ls);
							}
						} catch(Exception ex) {
							Log.debug(getClass(), () -> "Error:" + ex.getMessage());
						}
					}
					String errPageString = result.toString().trim();
					// The decoded error text replaces the default only when it is non-empty after
					// trimming.
					if (errPageString != null && !errPageString.isEmpty()) {
						retVal = errPageString;
					}
				} catch (Exception ex) {
					Log.debug(getClass(), () -> "Error:" + ex.getMessage());
				} finally {
					if (Log.isDebug(getClass())) {
						Log.debug(getClass(), "ErrorStream:" + retVal);
					}
				}
			}
		} catch (Exception ex) {
			Log.debug(getClass(), " createConnection() Exception:", ex);
		}
		return retVal;
	}
	
	/**
	 * Applies the custom headers to a connection that sends no body. Each value is expanded with
	 * session variables and recorded as an item variable before being set. Returns the same
	 * connection, and a failure leaves it without the remaining headers.
	 */
	private HttpURLConnection setRequestPropertiesFromCustomHeaderFields(HttpURLConnection c, Map<String, String> headerFields) {
		try {
			if (headerFields != null && ! headerFields.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				for (Map.Entry<String, String> entry : headerFields.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					if (key != null) {
						value = "" + expandWithSessionVars(wfItemId, value, key);
						getWorkFlowItem().getWfSession().addWfItemVar(this.getWorkFlowItem().getId(), key, value);
						c.setRequestProperty(key, value);
						sb.append(key + "=" + value + "\r\n");
					}
				}
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_SND_DATA_HEADER_FIELDS_")
						+ sb.toString());
			}
		} catch(Exception ex) {
			Log.error(getClass()," getConnectionOutputStream() error extracting/setting "
					+ "Custom Header Fields on POST/PUT type HTTP SendData. ", ex);
		}
		return c;
	}

}
