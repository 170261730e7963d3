package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.adapter.http.HTTPConstants;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

public class BridgeGateHTTPAdapter extends BGHTTPAdapterInfo implements IAdapter {

	private static final long serialVersionUID = 1L;

	public static final String BRIDGEGATEHTTP = "BridgeGateHTTP".intern();
	private CountDownLatch latch;

	private transient InputStream iStream = null;

	/** Response the adapter writes its data to */
	private volatile HttpServletResponse response;

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	@Override
	public boolean writeDataToAdapter(DataStream dc) throws Exception {
		// Throws a NullPointerException when no latch was set, even though the countdown below
		// tolerates a null latch. A count of zero means a response was already written, so only
		// one write per latch is allowed.
		if (latch.getCount() <= 0) throw new BridgeGateException("Response has already been sent to the client");
		byte[] data;

		if ("ENCODING_BYTES".equals(wfSession.getEncoding())) {
			response.setContentType("application/octet-stream");
			data = dc.getAsByteArray();
		} else {
			response.setCharacterEncoding((wfSession.getEncoding()));

			String dataString = dc.getAsString(wfSession.getEncoding());

			// Set HTTP Content type
			if (dataString.indexOf("<?xml") > -1) response.setContentType("text/xml");
			data = dataString.getBytes(wfSession.getEncoding());
		}

		// Allow override of HTTP Content Type
		httpContentType().ifPresent(response::setContentType);

		// Allow override of HTTP Response Code
		httpResponseCode().ifPresent(response::setStatus);

		// Records the byte count in the response encoding, not the character count.
		wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", (data.length + ""));

		Log.debug(getWfKey(), getClass(), "writeDataToAdapter - writing " + data.length + " bytes");

		response.getOutputStream().write(data);

		try {
			response.getOutputStream().flush();
		} catch (IOException ioe) {
			Log.debug(getClass(), " response.getOutputStream().flush() :", ioe);
		} catch (NullPointerException npe) {
			throw new BridgeGateException(getClass() + " writeDataToAdapter(DataStream dc) workflow=" + getWfKey()
				+ ": Error flushing Response OutputStream, response stream may have been closed.");
		}

		// Signal that the response has been written
		if (latch != null) latch.countDown();

		return true;
	}

	/** Allow override of HTTP Content Type */
	public Optional<String> httpContentType() {
		// Both overrides apply only when the OVERRIDE_ flag parses as true (case-insensitive
		// "true"); a missing or other flag value leaves the response untouched.
		return Optional.ofNullable((String) attributeMap.get("OVERRIDE_HTTP_CONTENT_TYPE"))
			.filter(Boolean::parseBoolean)
			.flatMap(ignore -> Optional.ofNullable((String) attributeMap.get("HTTP_CONTENT_TYPE")));
	}
	/**
	 * Allow override of HTTP response code, when OVERRIDE_HTTP_RESPONSE_CODE is true.
	 * Session variables in the configured code are expanded first.
	 */
	public Optional<Integer> httpResponseCode() {
		return Optional.ofNullable((String) attributeMap.get("OVERRIDE_HTTP_RESPONSE_CODE"))
			.filter(Boolean::parseBoolean)
			.flatMap(ignore -> Optional.ofNullable((String) attributeMap.get("HTTP_RESPONSE_CODE")))
			.map(c -> expandWithSessionVars(wfItemId, c, ""))
			.map(c -> (c + "000").substring(0, 3))	//protect against substring errors
			.flatMap(BridgeGateHTTPAdapter::parseInt)
			.filter(i -> i > 0);		//ignore non-positive codes

	}
	public static Optional<Integer> parseInt(String text) {
		try {
			return Optional.of(Integer.parseInt(text));
		} catch (NumberFormatException ne) {
			Log.debug(BridgeGateHTTPAdapter.class, "NumberFormatException when parsing " + text);
			return Optional.empty();
		}
	}



	/**
	 * Reads the request data into a DataStream and records the request details as workflow item variables.
	 */
	@Override
	public DataStream readDataFromAdapter() throws Exception {
		wfSession.addWfItemVar(wfItem.getId(), "CONNECTIONSTRING", wfSession.getSessionOnlyMap().get("CONNECTIONSTRING"));
		// Falls back to an HTML content type in the session encoding when the request gave none.
		wfSession.addWfItemVar(wfItem.getId(), "CONTENT_TYPE", wfSession.getSessionOnlyMap().get("CONTENT_TYPE") != null ? wfSession.getSessionOnlyMap().get("CONTENT_TYPE") : "text/html; charset=" + wfSession.getEncoding());
		wfSession.addWfItemVar(wfItem.getId(), "CONTENT_LENGTH", wfSession.getSessionOnlyMap().get("CONTENT_LENGTH"));
		wfSession.addWfItemVar(wfItem.getId(), "REMOTE_ADDR", wfSession.getSessionOnlyMap().get("REMOTE_ADDR"));
		wfSession.addWfItemVar(wfItem.getId(), "REMOTE_HOST", wfSession.getSessionOnlyMap().get("REMOTE_HOST"));
		wfSession.addWfItemVar(wfItem.getId(), "REQUEST_TYPE", wfSession.getSessionOnlyMap().get("REQUEST_TYPE"));
		wfSession.addWfItemVar(wfItem.getId(), "SOAP_ACTION", wfSession.getSessionOnlyMap().get(HTTPConstants.Headers.SOAP_ACTION));
		wfSession.addWfItemVar(wfItem.getId(), "Referer", wfSession.getSessionOnlyMap().get(HTTPConstants.Headers.REFERER));
		wfSession.addWfItemVar(wfItem.getId(), "FILENAME", wfSession.getSessionOnlyMap().get("FILENAME"));

		try {
			// Optional details are guarded and logged, so a failure here never stops the read.
			if(this.wfItem != null && this.wfSession != null && this.wfSession.getSessionOnlyMap() != null && wfSession.getSessionOnlyMap().get("APITOKEN")!=null) {
				wfSession.addWfItemVar(wfItem.getId(),"API_TOKEN_NAME",wfSession.getSessionOnlyMap().get("APITOKEN"));
			}
		}catch(Exception ex) {
			Log.debug(getClass(),"readDataFromAdapter() calling  wfSession.addWfItemVar() error: ",ex);
		}
		try {
			if(this.wfItem != null && this.wfSession != null && this.wfSession.getMiscHashMap() != null) {
				if(this.wfSession.getMiscHashMap().getOrDefault("BGHHTP-HEADERS",null)!=null)
					this.wfItem.appendStatusMessage(this.wfSession.getMiscHashMap().getOrDefault("BGHHTP-HEADERS",null));
			}
		}catch(Exception ex) {
			Log.debug(getClass(),"readDataFromAdapter() calling wfItem.setIdentifier() error: ",ex);
		}

		try {
			if(this.wfItem != null) {
				String connectionString=(String)wfSession.getSessionOnlyMap().get("CONNECTIONSTRING");
				String remoteAddr=(String)wfSession.getSessionOnlyMap().get("REMOTE_ADDR");
				// Identifier is "remoteAddr,connectionString", with empty text for either missing
				// part, e.g. ",/svc" when no address is known.
				this.wfItem.setIdentifier((remoteAddr!=null?remoteAddr:"")+","+(connectionString!=null?connectionString:""));
			}
		}catch(Exception ex) {
			Log.debug(getClass(),"readDataFromAdapter() calling wfItem.setIdentifier() error: ",ex);
		}
		String encoding = checkEncoding();
		// Field values marked write-to-response form the body; the others become session variables
		// as a side effect of this call.
		String sourceParamData = handleParams(inboundFieldList, wfSession, wfItemId);
		boolean isPost = BooleanUtils.toBoolean((String) attributeMap.get("REC_POST_DATA"));
		// A data stream override bypasses the request body entirely, but only after the field
		// values have been stored in the session by handleParams.
		if (null != wfSession.getDataStreamOverride())
		{
			long dataSize = wfSession.getDataStreamOverride().getDataStreamSize();
			wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", dataSize + "");
			wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", dataSize > 0 ? "TRUE" : "FALSE");			
			return wfSession.getDataStreamOverride();
		}
		
		
		long dataSize;


		DataStream dataStream = null;
		File file = null;
		String localFile = FileUtil.getTempFileName("BRIDGEGATE_HTTP_SERVICE", "bg-http-rqst", "DAT");

		// DETERMINE IF THE BGRQST WAS SENT IN A POST AND THE CORRESPONDING BODY TO BE READ//
		if(isPost 
				&& wfSession.getFileNameOverride() != null )
		{
			// The override file name is consumed here and cleared so a later read does not reuse
			// it.
			file = new File(wfSession.getFileNameOverride().toString());
			wfSession.setFileNameOverride(null);
			dataSize = file.length();
			dataStream  = new DataStream(file);			
		}
		// ENCODE THE BODY TO EITHER A MEMORY OUTPUT STREAM OR A TEMP FILE //
		else if(!(StringUtils.isEmpty(sourceParamData)))
		{
			// PUT IN-MEMORY IF sourceParamData IS IN LIMITS
			if(sourceParamData.length() <= BridgeGateController.getInstance().getInMemMaxSize())
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();	
				try
				{
					baos.write(sourceParamData.getBytes(encoding));
				}
				catch(Throwable th)
				{
					th.printStackTrace();
				}

				dataSize = baos.size();
				dataStream  = new DataStream(baos);
			}
			else {
				// Large bodies go to a temp file written in the configured encoding, so its length
				// can differ from the in-memory path for the same text.
				file = new File(localFile);
				try (FileOutputStream fos = new FileOutputStream(file);
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos,encoding))) {				      
					bw.write(sourceParamData);
				} 

				dataSize = file.length();
				dataStream  = new DataStream(file);
			}
		}		
		else{
			// With no body an empty temp file is created so callers always get a file-backed
			// stream; DATA_FOUND is then FALSE.
			file = new File(localFile);
			file.createNewFile();
			dataSize = file.length();
			dataStream  = new DataStream(file);		
		}

		wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", dataSize + "");		
		wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", dataSize > 0 ? "TRUE" : "FALSE");

		return dataStream;
	}

	@Override
	public String getAdapterType() {
		return BRIDGEGATEHTTP;
	}

	@Override
	public boolean isServiceSupported() {
		return true;
	}

	@Override
	public void closeDataCollector(boolean status) {
		try {
			// Clearing the reference lets a repeated close call do nothing.
			if (iStream != null) {
				iStream.close();
			}
			iStream = null;
		} catch (Exception e) {
			Log.exception(getWfKey(), getClass(), e);
		}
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

	/**
	 * Collects the inbound fields found in the session. Values of fields marked "write to response" are
	 * appended to the returned data; the other values are stored as session variables under their map names.
	 * @param p_fieldList {@link #inboundFieldList} 
	 * @param p_session The current {@link WFSession}
	 * @param p_wfItemId {@link #wfItemId}   
	 * @return the concatenated values of the fields marked "write to response"
	 *  */
	private String handleParams(final List<Field> p_fieldList, final WFSession p_session, final String p_wfItemId) {

		// Streams for the values we do want to write
		StringBuilder retStreamBuilder = new StringBuilder();

		// A null field list yields an empty string, which sends the read down the empty-file path.
		if (p_fieldList != null) {
			// Loop each field
			for (Field aField : p_fieldList) {

				Map<String, Object> sValues = p_session.getSessionOnlyMap();
				// Fields absent from the session are skipped, so their mapped session variables
				// are not set.
				if (sValues.get(aField.getArgName()) != null) {
					boolean writeToResponse = aField.getWriteToResponse();
					//Returns form values
					String fieldValue = (String) sValues.get(aField.getArgName());

					if(writeToResponse) {
						retStreamBuilder.append(fieldValue == null ? "" : fieldValue);
					}
					// the value is to be set in the session
					else {
						String mapName = aField.getMapName();
						p_session.putSessionVar(p_wfItemId,mapName, fieldValue);
					}
				}
			}
		}


		return retStreamBuilder.toString();
	}

	// Configured encoding, or the controller default when none is set
	private String checkEncoding() {
		String encoding = (String) attributeMap.get("ENCODING");
		// An empty string counts as unset.
		if (encoding == null || encoding.equals("")) {
			encoding = BridgeGateController.getDefaultEncoding();
		}
		return encoding;
	}


	public CountDownLatch getLatch() {
		return latch;
	}

	public void setLatch(CountDownLatch latch) {
		this.latch = latch;
	}
}
