/*
 * Collects output text in a StringBuffer, formatting each piece through the current IDataType, and
 * hands the buffer to a DataWriteManager when sendData or closeData runs. Callers wrap records
 * with createLoop/closeLoop, appendXMLAttribs and closeField. The first createLoop or attribute
 * call runs init, which decides whether root attributes and root closing output are still written.
 * The write manager is built lazily on first use and reused until the aggregator is discarded. An
 * output file name can be applied at once or held until the next send, and clear resets the buffer
 * and flags between runs.
 */
package com.norsalor.bridgegate.aggregator;

import com.google.common.base.Strings;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataBuffer;
import com.norsalor.bridgegate.DataWriteManager;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutputTemplateXMLParser;
import com.norsalor.bridgegate.adapter.DBAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.DatabaseDataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.sort.LoopSortValue;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.charset.OI_CharsetProvider;
import com.norsalor.util.log.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutDataAggregator {

	private OutputTemplateXMLParser obfp = null;
	/**
	 * Holds text not yet handed to the write manager; sendData, resetAggregateSB and
	 * removeEmptySegment replace it with a new buffer, so a reference taken earlier through
	 * getAggregateData or getAggregateSB no longer sees later appends.
	 */
	private StringBuffer aggregateSB = new StringBuffer();
	private ArrayList loopList = null;
	private String rootName = null;
	private int loopDepth = 0;
	private final Option<StatusContainer> statusContainer;
	private IDataType dataType;
	private boolean initialized = false;
	private boolean closed = false;
	/**
	 * Stays true until init runs with closeElement true; while false, root attributes and the root
	 * closeField output are skipped.
	 */
	private boolean processRootAttribs = true;

	private DataWriteManager writeManager = null;
	private WFSession wfSession = null;
	private boolean isHeader = false;
	private boolean isTrailer = false;
	private LoopSortValue rootLSV = null;
	private String wfItemId = null;
	private String charsetName = null;
	/**
	 * changeName, fileName and changeTempName hold a rename held back by setOutFileName for
	 * sendData; lastRunChangedName records that the previous setOutFileName applied its rename at
	 * once.
	 */
	private boolean changeName = false;
	private String fileName = "";
	private boolean changeTempName = false;
	private boolean lastRunChangedName = false;

	/**
	 * Leaves dataType unset, so setDataType must be called before any append, flush or loop
	 * method, since they all dereference it.
	 */
	public OutDataAggregator() {
		statusContainer = None.of();
	}

	/**
	 * FILETYPE in the header picks the data type and XML_BODY_NAME becomes the root element that
	 * getAggregateData closes.
	 */
	public OutDataAggregator(HashMap templateHeader, StatusContainer statusContainer,
			WFSession sess, String itemid, String newCharsetName) {
		String fileType = (String) templateHeader.get("FILETYPE");
		dataType = DataType.getDataType(fileType);
		dataType.setWfItemId(itemid);
		rootName = (String) templateHeader.get("XML_BODY_NAME");
		this.statusContainer = Option.of(statusContainer);
		this.wfSession = sess;
		this.wfItemId = itemid;
		this.charsetName = newCharsetName;
		// Replaces the charset name with the provider's canonical name; if the lookup throws
		// IllegalArgumentException the given name is kept as is.
		try {
			Charset cs = OI_CharsetProvider.forName(charsetName);
			charsetName = cs.name();
		} catch (IllegalArgumentException e) {
		}
	}

	public void append(String inString) {
		dataType.append(aggregateSB, inString);
	}

	public void appendDelimiter(String inString) {
		dataType.appendDelimiter(aggregateSB, inString);
	}
	
	public void setDataType(IDataType dt){
		this.dataType = dt;
	}
	
	public IDataType getDataType(){
		return this.dataType;
	}
	
	public void processDataTypeSpecificFields(Field field) {
		String tempString = dataType.processFields(field);
		if (tempString != null && tempString.length() > 0)
			this.append(tempString);
	}

	/**
	 * With a null charset the text is only buffered. Otherwise it is written as its own unit:
	 * pending text goes out first in the default charset, then this text is buffered and sent in
	 * the given one. Example: buffer "ABC", call with "XYZ" and "UTF-16" gives two DataBuffers,
	 * "ABC" in charsetName and "XYZ" in UTF-16. Failures are not thrown; they are wrapped if
	 * needed, tagged with the session transaction, logged and recorded as a processing error on
	 * the item's status container.
	 */
	public void append(String inString, String elementName, boolean isLoopField, String charset, Field field) {
		if (charset == null){
			dataType.append(aggregateSB, inString);
		}else{
			try {
				if (obfp != null) {
					// With per-relation sending or dynamic file names, the parser sets the file
					// name before this segment is sent.
					if (obfp.sendEachRelation() || obfp.getOblp().isAllowDynamicFileNames()) {
						obfp.setDataAggregatorFileName(true, true, false);
					} 
				}
				
				this.sendData(null);
				dataType.append(aggregateSB, inString);
				this.sendData(charset);
			} 
			catch (Exception e) {
				BridgeGateException be = null;
				if (e instanceof BridgeGateException)
					be = (BridgeGateException) e;
				else {
					be = new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " + e.getMessage(), e);
				}
				be.setTransaction(wfSession.getTransaction());
				Log.exception(this.getClass(), e);
				wfSession.setProcessingFailure(true);
				wfSession.getStatusContainer(wfItemId).addProcessingError(be);
			}
		}
	}

	public void initDataType(Loop loop, StatusContainer status) {
		dataType.init(loop, status);
		// Only for database output where the parser's outbound template or its inbound side is
		// HL7; the cast requires dataType to be a DatabaseDataType whenever isDATABASE is true.
		if (dataType.isDATABASE() && (getObfp() != null && getObfp().getOblp() != null && getObfp().getOblp().getDataType() != null) && 
				(getObfp().getOblp().getDataType().isHL7() || getObfp().isInboundHL7())) {
			//set inbound filetype of hl7 to fix escapes/unescapes
			((DatabaseDataType)dataType).setInboundDataType(DataType.getDataType(getObfp().getInboundFileType()));
		}
	}

	/**
	 * The first call runs init(isRoot): if it is a root attribute, processRootAttribs becomes
	 * false and that attribute and later root ones are dropped until setProcessRootAttribs(true).
	 * A null key writes nothing; a null value is written as the text null.
	 */
	public void appendXMLAttribs(String key, String value, boolean isRoot) {
		if (initialized == false)
			init(isRoot);

		if ((processRootAttribs && isRoot) || !isRoot) {
			if (key != null) {
				aggregateSB.append(" " + key + "=\"");
				aggregateSB.append(value + "\"");
			}
		}
	}

	public void flush() {
		this.flush(false);
	}

	/**
	 * A DBAdapter receives checkIgnored; any other adapter, or null when no parser is set, goes
	 * through the two-argument flush.
	 */
	public void flush(boolean checkIgnored) {
		IAdapter ia = null;
		if (obfp != null)
			ia = obfp.getOutboundAdapter();

		String flushData = null;
		if (ia instanceof DBAdapter)
			flushData = dataType.flush(wfSession, ia, checkIgnored);
		else
			flushData = dataType.flush(wfSession, ia);
		aggregateSB.append(flushData);
	}

	/**
	 * Data leaves only if the buffer has text or the adapter attribute SEND_DATA_IF_EMPTY_BODY
	 * parses as true; Boolean.valueOf gives false for a missing value. A set parser must have a
	 * non-null outbound adapter here.
	 */
	public void sendData(String charset) throws BridgeGateException {
		//If body is empty, and adapter is set to send with empty body
		boolean sendDataIfBodyEmpty = false;
		if (obfp != null){
			sendDataIfBodyEmpty = Boolean.valueOf((String)obfp.getOutboundAdapter().getAdapterAttributeMap().get("SEND_DATA_IF_EMPTY_BODY"));
		}
		
		if((aggregateSB != null && aggregateSB.length() > 0) || sendDataIfBodyEmpty) {
			if(charset == null)
				charset = charsetName;
			// A held-back rename is applied before the data is handed over, so the data goes under
			// the new name; changeTempName is not cleared here, so the rename is repeated on each
			// later send.
			if(changeTempName)
				setOutputFileName(fileName, changeName);
			
			if (!Strings.isNullOrEmpty(fileName)){
				new File(fileName);
			}
			
			getWriteManager().appendData(new DataBuffer(aggregateSB, charset));
			resetAggregateSB();
		}
	}

	/**
	 * On the first call a null elementName runs init(false), which keeps root attributes enabled;
	 * a named element turns them off.
	 */
	public void createLoop(String elementName, Field field) {
		if (initialized == false) {
			boolean closeElement = true;
			if (elementName == null)
				closeElement = false;
			init(closeElement);
		}

		aggregateSB.append(dataType.createLoop(elementName, field));
	}

	public void closeLoop(String elementName, Field field) {
		aggregateSB.append(dataType.closeLoop(elementName, field));
	}

	/**
	 * Header sections write no closing output; otherwise a named element is closed, or the root
	 * when root attributes are still enabled.
	 */
	public void closeField(String elementName, boolean isRoot, Field field) {
		if (isHeader)
			return;
		else if ((elementName != null && elementName.length() != 0) || (isRoot && processRootAttribs)) {
			aggregateSB.append(dataType.closeField(elementName, field));
		}
	}

	/**
	 * Removes the last loopList entry but always keeps at least one, then sets loopDepth to the
	 * remaining size.
	 */
	void xxxdecrLoopDepth() {
		if (loopList != null && loopList.size() > 1) {
			loopList.remove(loopList.size() - 1);
			loopDepth = loopList.size();
		}
	}

	public StringBuffer getAggregateData() {
		// close the XML item
		if (dataType.isXML() && !closed) {
			if (aggregateSB.length() > 0) {
				aggregateSB.append("</" + rootName + ">");
				closed = true;
			}
		}
		return aggregateSB;
	}
	
	public void closeData() throws BridgeGateException {
		sendData(null);
	}

	public String getFileType() {
		return (dataType.getDataTypeString());
	}

	public int getLoopDepth() {
		return loopDepth;
	}

	public String getRootName() {
		return rootName;
	}

	//hooks for addons to handle the init, finalize and for DATATYPE to handle the intialze and finalize
	public void initialize(Loop loop) {
	}
	
	public void finalize(Loop loop) {
	}

	public void startField(Field tempField) {

	}
	
	public void endField(Field tempField) {

	}
	
	public void startLoop(Loop loop){
		aggregateSB.append(dataType.openLoop(loop));
	}
	
	public void endLoop(Loop loop){
		aggregateSB.append(dataType.closeLoop(loop));
	}
	
	public void init(boolean closeElement) {
		Log.debug(this.getClass(), () -> "init(" + Boolean.toString(closeElement) +")");
		initialized = true;
		closed = false;
		processRootAttribs = !closeElement;
	}

	/**
	 * Also clears the write manager's output name, creating the manager if it does not exist yet.
	 */
	public void clear() throws BridgeGateException{
		Log.debug(this.getClass(), () -> "clear()");
		resetAggregateSB();
		initialized = false;
		closed = false;
		processRootAttribs = true;
		isHeader = false;
		isTrailer = false;
		getWriteManager().setOutFileName(null, false);
	}
	
	/**
	 * Removes the whole string only when the buffer ends with all of it: buffer "x,\r\n" with
	 * ",\r\n" becomes "x", while "x\r\n" is left unchanged.
	 */
	public void removeTrailingChars(String trailingChar) {
		if (trailingChar == null) {
			return;
		}

		if (trailingChar.length() == 0) {
			return;
		}

		int len = aggregateSB.length();
		if (len > 0 && len >= trailingChar.length()) {
			if (aggregateSB.substring(len - trailingChar.length(), len).equals(
					trailingChar)) {
				aggregateSB.delete(len - trailingChar.length(), len);
			}
		}
	}

	/**
	 * Compares only the last single character with the whole argument, so an argument longer than
	 * one character never matches.
	 */
	public void removeTrailingChar(String trailingChar) {
		if (trailingChar == null) {
			return;
		}

		if (trailingChar.length() == 0) {
			return;
		}

		int len = aggregateSB.length();
		if (len > 0) {
			if (String.valueOf(aggregateSB.charAt(len - 1)).equals(
					trailingChar)) {
				aggregateSB.deleteCharAt(len - 1);
			}
		}
	}
	
	/**
	 * Repeats until the last character differs: "a;;;" with ";" becomes "a".
	 */
	public void removeAllTrailingChar(String trailingChar) {
		if (trailingChar == null) {
			return;
		}

		if (trailingChar.length() == 0) {
			return;
		}

		int len = aggregateSB.length();
		while (len > 0) {
			if (String.valueOf(aggregateSB.charAt(len - 1)).equals(
					trailingChar)) {
				aggregateSB.deleteCharAt(len - 1);
				len = aggregateSB.length();
			}
			else
				break;
		}
	}
	
	/**
	 * Runs only for HL7, a non-group loop and a field with a value. If the buffer ends with the
	 * record delimiter, the segment id and nothing but field delimiters, that tail is cut, which
	 * drops a segment that received no data.
	 */
	public void removeEmptySegment(String recordDelimiter, Loop loop, String[] delimiters){
		if (getDataType().isHL7() && !(loop instanceof FieldGroupLoop) && loop != null && recordDelimiter != null &&
				loop.getField() != null &&
				loop.getField().getValue() != null){
			
			Pattern segmentRegex = getSegmentRegularExpression(recordDelimiter, loop.getField().getValue(), delimiters);
			Matcher matcher = segmentRegex.matcher(aggregateSB);

			if (matcher.find()) {
				aggregateSB = new StringBuffer(matcher.replaceFirst(""));
			} else {
				//not empty anyway
				Log.debug(this.getClass(), () -> loop.getField().getValue() + " segment is not empty");
			}
		}
	}
	
	/**
	 * Example: delimiter "\r", id ZX1, delimiters "|" and "^" build the escaped form of
	 * \rZX1[|^]*$, matching "\rZX1|||" at the end of the buffer. The id itself is appended
	 * unescaped, so any regex characters in it act as pattern syntax.
	 */
	private Pattern getSegmentRegularExpression(String recordDelimiter, String id, String[] delimiters) {

		StringBuilder regex = new StringBuilder();

		regex.append(TextUtil.escapeRegex(recordDelimiter));
		regex.append(id);
		// Optional with fields or delimiters
		if (delimiters != null && delimiters.length > 0) {
			regex.append("[");
			for (String delim : delimiters) {
				regex.append(TextUtil.escapeRegex(delim));
			}
			regex.append("]*");
		}
		// Require end of given input
		regex.append("$");
		return Pattern.compile(regex.toString());
	}
	
	public void setLoopDepth(int newLoopDepth) {
		loopDepth = newLoopDepth;
	}

	public void setProcessRootAttribs(boolean val) {
		processRootAttribs = val;
	}

	public boolean getProcessRootAttribs() {
		return processRootAttribs;
	}

	public void resetAggregateSB() {
		aggregateSB = new StringBuffer();
	}

	public int getLength(){
		return aggregateSB.length();
	}

	public boolean isHeader() {
		return isHeader;
	}

	/**
	 * Also passes the flag to the write manager, creating it if needed.
	 */
	public void setHeader(boolean b) {
		isHeader = b;
		getWriteManager().setIsHeader(b);
	}
	
	public boolean isTrailer() {
		return isTrailer;
	}

	public void setTrailer(boolean b) {
		isTrailer = b;
	}
	
	public String getOutFileName() {
		return(getWriteManager().getOutFileName());
	}

	/**
	 * changeNow applies the rename at once and marks lastRunChangedName; otherwise the name is
	 * stored for sendData. If the previous call renamed at once and this one holds back a rename
	 * with changeName, the hold is cancelled and the marker cleared, so sendData applies nothing.
	 */
	public void setOutFileName(String newFileName, boolean changeName, boolean changeNow) throws BridgeGateException {
		changeTempName = !changeNow;
		if(changeNow) {
			setOutputFileName(newFileName, changeName);
			changeTempName = false;
			lastRunChangedName = true;
		} else {
			fileName = newFileName;
			this.changeName = changeName;
		}
		if(!changeNow && lastRunChangedName && changeName) {
			changeTempName = false;
			lastRunChangedName = false;
		}
		
	}
	
	protected void setOutputFileName(String newFileName, boolean changeName) throws BridgeGateException{
		getWriteManager().setOutFileName(newFileName, changeName);
	}
	
	/**
	 * The outbound id comes from the parser when one is set, else from the session's last outbound
	 * id, which needs a non-null wfSession. The item id is copied in on each call while the
	 * manager has none.
	 */
	public DataWriteManager getWriteManager() {
		if(this.writeManager == null && getObfp() != null){
			this.writeManager = new DataWriteManager(wfSession, charsetName, getObfp().getOutboundId());
		}else if (this.writeManager == null) {
			this.writeManager = new DataWriteManager(wfSession, charsetName, wfSession.getLastOutboundId());
		}
		if(Strings.isNullOrEmpty(writeManager.getWfItemId()))
			this.writeManager.setWfItemId(this.wfItemId);
		return this.writeManager;
	}

	public LoopSortValue getRootLSV() {
		return rootLSV;
	}
	
	public void setRootLSV(LoopSortValue value) {
		this.rootLSV = value;
	}

	public String getWfItemId() {
		return wfItemId;
	}

	public void setWfItemId(String wfItemId) {
		this.wfItemId = wfItemId;
	}

	public String getCharsetName() {
		return charsetName;
	}
	
	public boolean isChangeName() {
		return changeName;
	}

	public void setChangeName(boolean changeName) {
		this.changeName = changeName;
	}

	public String getFileName() {
		return (fileName);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public OutputTemplateXMLParser getObfp() {
		return obfp;
	}

	/**
	 * The real-time flag reaches the data type only if one is already set; a later setDataType
	 * does not receive it.
	 */
	public void setObfp(OutputTemplateXMLParser obfp) {
		this.obfp = obfp;
		if (obfp != null && this.dataType != null){
			this.dataType.setProcessRecordRealTime(obfp.processRecordRealTime());
		}
	}

	/**
	 * An empty buffer counts as ending with any string, so this returns true whatever subStr is.
	 */
	public boolean endsWith(String subStr) {
		boolean retVal = true;

		if (aggregateSB == null || aggregateSB.length() <= 0)
			return(retVal);

		if (aggregateSB.toString().endsWith(subStr) == false)
			retVal = false;
		return(retVal);
	}

	protected StringBuffer getAggregateSB() {
		return aggregateSB;
	}

	protected void setAggregateSB(StringBuffer aggregateSB) {
		this.aggregateSB = aggregateSB;
	}

	protected boolean isInitialized() {
		return initialized;
	}

	protected void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	protected boolean isClosed() {
		return closed;
	}

	protected void setClosed(boolean closed) {
		this.closed = closed;
	}

	public Option<StatusContainer> getStatusContainer() {
		return statusContainer;
	}

	public void outputFileChanged() {
	}

}
