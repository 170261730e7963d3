/*
 * Decodes an inbound byte stream, splits it into records by delimiter or fixed length, and relays
 * parsed relations to the outbound template parsers through two threads. processData creates a
 * second handler of the same class, gives it the collector, session, parser and starting relation,
 * and starts it. Its run parses each collected record, and queueOutRecord feeds root relations
 * into its three-slot relationQueue, which endProcessing closes with the END_PROCESSING marker.
 * The calling thread drains that queue through getNextRelation and passes each relation to
 * createOutRecord for condition checks and writing. streamBuffer and bufferPointer hold the
 * reading state; bufferData refills them once initInReader has opened the decoder.
 */
package com.norsalor.bridgegate;

import com.hazelcast.internal.util.Preconditions;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.DatabaseDataType;
import com.norsalor.bridgegate.datatypes.EDIDataType;
import com.norsalor.bridgegate.datatypes.XMLDataType;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.debug.DebugSession;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.events.WFSessionEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.parser.BridgeGateParseException;
import com.norsalor.bridgegate.parser.IParser;
import com.norsalor.bridgegate.util.RelationUtil;
import com.norsalor.bridgegate.validation.DataValidator;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.charset.CustomizableCoder;
import com.norsalor.charset.OI_CharsetProvider;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DataHandlerBase extends Thread implements Serializable, IDataHandler{

	// ##########  Support for memory optimized processing   ######### 
	protected volatile boolean largeTranslateOption = false;
	private static final long serialVersionUID = 1L;
	/**
	 * Holds decoded characters not yet fully consumed. Everything before bufferPointer has already
	 * been handed out, and bufferData drops that prefix before each refill.
	 */
	protected StringBuffer streamBuffer = new StringBuffer();
	
	/**
	 * Transient, like the reader and validator below, so a deserialized handler has no input until
	 * it is given one.
	 */
	protected transient InputStream inputStream;
	protected String charsetName;
	protected CustomCharMapping customCharMapping;
	protected transient Reader inReader;
	protected boolean delimiterfound = false;

	protected WFSession wfSession = null;
	protected transient DataValidator dataValidator = null;
	protected IParser parser = new Parser();
	protected IDataHandler childThread = null;
	protected boolean endOfStream = false;
	/**
	 * Index in streamBuffer of the next unread character. getNextString and getNext(int) advance
	 * it, bufferData sets it to 0 after compacting, and mark/reset save and restore it.
	 */
	protected int bufferPointer = 0;
	protected boolean keepRunning = true;
	protected DataCollector dataCollector = null;
	protected Record record = null;
	/** this is the actual "raw" record */
	protected Object oRecord = null;
	/**
	 * With a capacity of 3, the producing run thread blocks in put once three relations are
	 * waiting for createOutRecord, so parsing never gets far ahead of output.
	 */
	protected BlockingQueue<RelationQueueElement> relationQueue = new ArrayBlockingQueue<RelationQueueElement>(3);

	/**
	 * Failure raised on the child thread; processData reads it after join.
	 */
	protected Exception bge = null;
	/** indicates that data was found and there was no exception */
	protected boolean returnStatus = true;
	protected Relation lastRelation = null; 
	
	/**
	 * Starting relation handed to the child; run takes it over as its working relation and clears
	 * this field.
	 */
	protected Relation parentRelation = null;
	/**
	 * Progress is reported every displayCntr records. run raises the step from 21 to 411 after
	 * record 1000 and to 1811 after record 5000, so large files report less often.
	 */
	protected long displayCntr = 21;
	protected long displayCurrentProcessedSize = 0;
	/** set when no data arrived within the buffer timeout while the buffer was not refilling */
	protected boolean bufferTimeoutExceeded = false;
	/**
	 * Set from LENIENT_RECORD_DELIMITER in processData; lets getNextString accept a final item
	 * that has no delimiter.
	 */
	protected boolean lenientRecordDelimiter = false;
	/** amount of data still available in the input stream */
	protected long bufferDataRemaining = -1;
	/** previous amount of data still available in the input stream */
	protected long prevBufferDataRemaining = -1;
	protected String wfItemId="";
	/**
	 * Position of the delimiter found by the last getNextString search, or -1 when none was found.
	 * While it is -1 the next call reads more data before searching; otherwise it first searches
	 * what is already buffered.
	 */
	int newPointer = -1;

	/**
	 * Shared end marker. getNextRelation compares queue elements with it by identity, so only this
	 * exact instance ends the consumer loop.
	 */
	protected static final RelationQueueElement END_PROCESSING = new RelationQueueElement(new Relation(), null);

	protected final int bufferSize;
	protected final int bufferTimeout;

	/**
	 * Copy of the buffer taken by mark, kept with markedBufferPointer. reset restores both and
	 * then drops the copy, so each mark allows one reset.
	 */
	protected StringBuffer markedStreamBuffer;
	protected int markedBufferPointer = -1;
	
	
	
	/**
	 * Reads the buffer size and the poll timeout in milliseconds once from the controller. Both
	 * are final, so a running handler keeps the values it started with. processData relies on a
	 * no-argument constructor when it creates the child handler by reflection.
	 */
	protected DataHandlerBase() {
		super("DataHandlerThread");
		setDaemon(true);
		bufferSize = BridgeGateController.getInstance().getReadBufferSize();
		bufferTimeout = BridgeGateController.getInstance().getReadBufferTimeout();
		Log.debug(getWfKey(), getClass(),  ()->"DataHandlerBase.getNextRelation() bufferTimeout="+bufferTimeout);
		missingRecords = new HashMap<Record,Integer>();
	}
	
	/**
	 * The reader is not opened here. initInReader builds it on the first read, using the charset
	 * name and mapping stored below.
	 */
	public DataHandlerBase(InputStream stream, String charsetName, CustomCharMapping customCharMapping) {
		this();
		setDaemon(true);
		this.inputStream = stream;
		this.charsetName = charsetName;
		this.customCharMapping = customCharMapping;
	}
	
	public void collect() throws Exception
	{
	}
	
	// Method to get more data 
	public void bufferData(int size) throws Exception {
	
		// Compacts before reading. With a 100-character buffer and bufferPointer 60, the 40 unread
		// characters move to a fresh buffer and bufferPointer becomes 0. Positions found in the
		// old buffer must therefore be searched again after this call, as getNextString does.
		if(bufferPointer!=0) {
			StringBuffer oldBuffer = streamBuffer;
			streamBuffer = new StringBuffer(size + (oldBuffer.length()-bufferPointer));
			streamBuffer.append(oldBuffer.substring(bufferPointer));
			bufferPointer=0;
		}
		
		char[] inChar = new char[size];
		try {
			initInReader();
			if(this.inputStream!=null)  {
				
				//if there is a child thread, record how much data is still in the input stream
					if(this.getChildThread() != null){
						// The child's getNextRelation compares successive values of this count to
						// tell whether an empty queue means slow parsing or a stream that has
						// stopped draining.
						this.setBufferDataRemaining(this.inputStream.available());
						this.getChildThread().setBufferDataRemaining(this.inputStream.available());
					}
					
				// A single read of up to size characters; fewer may arrive. Only -1 sets
				// endOfStream, so callers loop until a delimiter appears or the stream ends.
				int val = this.inReader.read(inChar);
				
				if(val>-1) {
					this.streamBuffer.append(inChar, 0, val);
				} else {
					this.endOfStream = true;
				}
			} else {
				// A handler with no stream behaves like an empty stream that has already ended.
				this.endOfStream = true;
			}
			streamBuffer.trimToSize();
		} catch (MalformedInputException mie) {
			
			// Malformed input while decoding is reported with the localized autodetect error text
			// instead of the raw exception.
			String errText = DBUtils.formatErrorText(wfSession, "ERR_UNABLE_TO_AUTODETECT");
			throw new BridgeGateException(errText);
		} catch(IOException ioe) {
			Log.exception(getWfKey(), getClass(), ioe);
			throw new BridgeGateException("There was a problem reading the inbound data stream ", ioe);
		} catch (NullPointerException npe){			
			Log.exception(getWfKey(), getClass(), npe);
			String errText= DBUtils.formatErrorText(wfSession, "ERR_READING_DATA");
			throw new BridgeGateException(errText);
		} catch (Exception e) { 
			Log.exception(getWfKey(), getClass(), e);
			throw new Exception(e);
		}
	}
	
	// Method to get the next data item 
	public Object getNext(String lineDelimiter) throws Exception {
		// Delegates to the delimiter-based reader; a null delimiter behaves like an empty one.
		return getNextString(lineDelimiter);
	}

	// Method to get next String data item 
	public String getNextString(String lineDelimiter) throws Exception {
		// The tokens "CRLF" and "CR" and a literal \r\n all expand to the list \r\n, \r, \n, tried
		// in that order. Any other value, including an empty one, is the only entry. An empty
		// entry is skipped during the search, so with no delimiter the method keeps reading and
		// returns the whole remaining stream as one item at its end.
		String delim;
		
		ArrayList delimiterList = new ArrayList();
		String inputString = null;
		
	
		if(lineDelimiter == null) {
			lineDelimiter = "";
		}

		//look for CR, LF, and CRLF any time a line delimiter is requested
		if(lineDelimiter.equals("CRLF")){
			//order is important here, we want to detect the 2 byte version first
			delimiterList.add("\r\n");
			delimiterList.add("\r");
			delimiterList.add("\n");
		} else if(lineDelimiter.equals("CR")){
			delimiterList.add("\r\n");
			delimiterList.add("\r");
			delimiterList.add("\n");
		} else {
			delimiterList.add(lineDelimiter);
			if("\r\n".equals(lineDelimiter)){
				//we will still accept CR and LF by themselves
				delimiterList.add("\r");
				delimiterList.add("\n");	
			}
		}
		
		// Nothing is left: the stream has ended and every buffered character has been consumed.
		if(endOfStream && this.bufferPointer >= this.streamBuffer.length()) { 
			return null;
		}

		try {
			while(true) {
				// Reads only when the previous search failed. After a successful call newPointer
				// still holds the found position, so the next call searches buffered data first.
				if(newPointer == -1) {
					initInReader();
					bufferData(bufferSize);
					// End of stream with an empty buffer means there is no record at all.
					if(endOfStream && streamBuffer.length()==0) {
						return null;
					} 
				}
				
				delim = "";
				newPointer = -1;
				newPointer = -1;
				int tempLen = 0;
				String tempDelim = null;
				int maxDelimLength=0;
				boolean hasReBuffered=false;
				for(int d=0;d<delimiterList.size();d++) {
					delim = (String)delimiterList.get(d);
					if(delim.length() > 0) {
						// If the delimiter is missing but the buffer ends with its first part, for
						// example a lone \r at the very end while looking for \r\n, more data is
						// read and the search is repeated. This keeps a \r\n split across two
						// reads from being taken as \r alone.
						newPointer = this.streamBuffer.indexOf(delim, bufferPointer);
						
						//recheck for part of delimiter at end here, and read again
						for(tempLen=delim.length()-1;tempLen>0 && newPointer == -1;tempLen--) {
							tempDelim = delim.substring(0,tempLen);
							if(this.streamBuffer.length()>tempLen && tempDelim.equals(this.streamBuffer.substring(this.streamBuffer.length()-tempLen))) {
								initInReader();
								bufferData(bufferSize);
								newPointer = this.streamBuffer.indexOf(delim, bufferPointer);
							}
						}
							  if(newPointer>-1 && this.streamBuffer.length() - newPointer < maxDelimLength && !hasReBuffered) {
                                 bufferData(bufferSize);
                                 hasReBuffered = true;
                                 newPointer  = -1;
                                 d = -1;
                              }
						//if multiple delimiters, check for earlier delimiter from other list
						if(newPointer>-1) {
							try {
									// When \r\n matched, a lone \r or \n that occurs earlier wins.
									// In "a\nb\r\n" the \r\n sits at index 3 but \n sits at 1, so
									// the item returned is "a" and only the \n is consumed.
									if(delimiterList.size()>1 && delim.equals("\r\n")) {
										boolean doCheckOtherDelim=false;
										tempDelim=null;
										int tempNewPointer=-999;
										for(int t=1;t<delimiterList.size();t++) {
											tempDelim = (String)delimiterList.get(t);
											tempNewPointer = this.streamBuffer.indexOf(tempDelim, bufferPointer);
											if(tempDelim!=null && tempNewPointer<newPointer) { //indexOf returns -1 if not found
												doCheckOtherDelim=true;
												break;
											}
										}
									
										if(doCheckOtherDelim) {
											//if found a delimiter from the other list, then use that as the delimiter
											//set delim to tempDelim if found
											delim=tempDelim;
											if(delim.length() > 0) {
												newPointer = this.streamBuffer.indexOf(delim, bufferPointer);
		
												//recheck for part of delimiter at end here, and read again
												for(tempLen=delim.length()-1;tempLen>0 && newPointer == -1;tempLen--) {
													tempDelim = delim.substring(0,tempLen);
													if(this.streamBuffer.length()>tempLen && tempDelim.equals(this.streamBuffer.substring(this.streamBuffer.length()-tempLen))) {
														initInReader();
														bufferData(bufferSize);
														newPointer = this.streamBuffer.indexOf(delim, bufferPointer);
													}
												}
												  if(newPointer>-1 && this.streamBuffer.length() - newPointer < maxDelimLength && !hasReBuffered) {
						                                 bufferData(bufferSize);
						                                 hasReBuffered = true;
						                                 newPointer  = -1;
						                                 d = -1;
						                              }
												if(newPointer>-1) {
												}
										}
										}
									}
								} catch (Exception ex) {
									// Failures while checking for an earlier delimiter are only
									// logged at debug level, and reading continues with whatever
									// delim and newPointer hold.
									Log.debug(getWfKey(), getClass(), ()-> ex);
								}
							// Stops at the first delimiter in list order that matched, so \r\n is
							// preferred over its single-character parts.
							break;
						}
						
					}
					
				} 
				
				
				// The item excludes the delimiter and the pointer moves past it. For example,
				// buffer "ab\r\ncd" yields "ab" and leaves bufferPointer at 4.
				if(newPointer>-1) {
					delimiterfound = true;
					inputString = this.streamBuffer.substring(this.bufferPointer, newPointer);
					this.bufferPointer = newPointer + delim.length();
					break;
				}
				else if(endOfStream) {
					// At end of stream without a delimiter, the rest of the buffer becomes the
					// last item. delimiterfound is cleared only for an empty delimiter, so a real
					// delimiter keeps the value set by earlier calls.
					inputString = this.streamBuffer.substring(this.bufferPointer);
					this.bufferPointer = this.streamBuffer.length();
					if(lineDelimiter.length()==0) {
						delimiterfound = false;
					}
					break;
				} 
			
			}
		} catch (Exception e) {
			// Any failure, including a BridgeGateException from bufferData, is rewrapped with the
			// stream-read error text plus the original message.
			String errText = DBUtils.formatErrorText(wfSession, "READ_DATA_STREAM_EXCEPTION_");
			throw new BridgeGateException(errText +". "+ e.getMessage());
		}
		
		// Whitespace after the last record, such as a final blank line, is reported as no more
		// data.
		if(inputString != null && inputString.trim().equals("") && endOfStream) {
			inputString = null;
		}
		
		// With the lenient option, a final item without a delimiter is accepted. Otherwise a
		// configured delimiter that has never matched so far raises the not-found error. Because
		// delimiterfound persists across calls, a delimiter missing only after the last record
		// does not raise it.
		if(endOfStream && !delimiterfound && lenientRecordDelimiter) {
			delimiterfound = true;
		} else if(!delimiterfound && lineDelimiter.length() > 0 && streamBuffer.length()>0) {
			throw new BridgeGateException(DBUtils.formatErrorText(wfSession, "DELIMITER_")+lineDelimiter+" "+DBUtils.formatErrorText(wfSession, "ERR_NOT_FOUND_IN_DATA"));
			} 

		return inputString;
	}
	
	// Method to get next data item based on fixed line length
	public Object getNext(int lineLength) throws Exception {
		String returnString = null;

		// Buffers at most once per call, so a record longer than one read, or the last short
		// record, can come back with fewer than lineLength characters.
		if(this.streamBuffer.length()-this.bufferPointer < lineLength) { //buffer smaller than line 
			//buffer more data
			initInReader();
			bufferData(bufferSize);
		}
		
		newPointer = bufferPointer + lineLength;
		if(bufferPointer > streamBuffer.length()) {
			bufferPointer = streamBuffer.length();
		}
		if(newPointer > streamBuffer.length()) {
			newPointer = streamBuffer.length();
		}
		
		String tempString = this.streamBuffer.substring(this.bufferPointer, newPointer);
		
		// The slice is passed through GeneralUtil.getSubstring with the charset. The pointer then
		// advances by the length that call returns, not by lineLength, so characters it leaves out
		// stay for the next call.
		returnString = GeneralUtil.getSubstring(tempString, lineLength, charsetName);

		newPointer = this.bufferPointer + returnString.length();
		this.bufferPointer = newPointer;
		
		// A blank record is consumed, yet null is returned for it.
		if(returnString.trim().equals("")) {
			returnString = null;
		}
	
		return returnString;
	}
	
	public void setAttribs(Map<String, ?> dhAttribs) {}
	
	// Method to return the delimiter status as to whether it was found in the data or not
	public boolean getDelimiterfound() {
		return this.delimiterfound;
	}
	public void setDelimiterfound(boolean delimiterfound) {
		this.delimiterfound = delimiterfound;
	}

	public void close() {
		
	}
	
	/**
	 * Copies the template's delimiter settings into session variables under IN_ names, skipping
	 * null or empty values so earlier entries survive. HL7_ENCODING_CHARACTERS joins the group
	 * separator, repetition, escape and subcomponent delimiters in that order. It is built only
	 * once all four are present, possibly using values left by an earlier call. Without a session
	 * map nothing is stored, and any exception is printed and swallowed.
	 */
	public static void saveDelimitersToSession(StatusContainer st, Map map)	{
		try {
			String str;
			str = (String)map.get("LINEDELIMITER");
			if(st.getSessionVarMap() == null)
			{
				return;
			}
			
			Map<String, String> sessMap = st.getSessionVarMap();
			
			if(str != null && str.length() > 0) {
				sessMap.put("IN_RECORD_DELIMITER",str);
			}
			
			str = (String)map.get("DELIMITER");
			if(str != null && str.length() > 0) {
				sessMap.put("IN_FIELD_DELIMITER",str);
			}
			
			str = (String)map.get("SUBCOMPONENT_DELIMITER");
			if(str != null && str.length() > 0) {
				sessMap.put("IN_COMP_DELIMITER",str);
			}
			str = (String)map.get("REPETITION_DELIMITER");
			if(str != null && str.length() > 0) {
				sessMap.put("IN_REPETITION_DELIMITER",str);
			}
			str = (String)map.get("ESCAPE_CHARACTER");
			if(str != null && str.length() > 0) {
				sessMap.put("IN_ESCAPE_DELIMITER",str);
			}
			str = (String)map.get("GROUP_SEPARATOR");
			if(str != null && str.length() > 0) {
				sessMap.put("IN_GROUP_COMP_DELIMITER",str);
			}
			str = (String)map.get("TXN_SET_TYPE");
			if(str != null && str.length() > 0) {
				sessMap.put("IN_TRANS_SET",str);
			}
			str = (String)map.get("FILETYPE_VERSION");
			if(str != null && str.length() > 0) {
				sessMap.put("IN_EDI_VERSION",str);
			}
			
			if(sessMap.get("IN_GROUP_COMP_DELIMITER") !=null && sessMap.get("IN_REPETITION_DELIMITER") != null && sessMap.get("IN_ESCAPE_DELIMITER") != null && sessMap.get("IN_COMP_DELIMITER") != null ) {
				String encodingChars = sessMap.get("IN_GROUP_COMP_DELIMITER")+
									  sessMap.get("IN_REPETITION_DELIMITER")+
									  sessMap.get("IN_ESCAPE_DELIMITER") +
									  sessMap.get("IN_COMP_DELIMITER");
				sessMap.put("HL7_ENCODING_CHARACTERS", encodingChars);
			}
		} catch (Exception e)	{
			e.printStackTrace();
		}
	}

	public Relation processData(DataCollector dataCollector, Relation relation, String recordType, Map<String, ?> templateHeader, InboundTemplate inTemplate, Translator translator) throws BridgeGateException {

		// This local flag shadows the field. It takes the child's result, or false after an
		// unexpected exception.
		boolean returnStatus = true;
		this.wfSession = translator.getWfSession();
		this.parser.setWfItemId(wfItemId);
		this.parser.setTranslator(translator);
		TranslatorInfo translatorInfo = translator.getTranslatorInfo();
		translatorInfo.setTemplateHeader(templateHeader);
		this.parser.setTranslatorInfo(translatorInfo);
		
		parser.setInTemplate(inTemplate);
		try {
			dataCollector.collect();
			// The inbound template's delimiter overrides the header's LINEDELIMITER. With neither,
			// LINE_LENGTH selects fixed-length records; without that, the root element name serves
			// as the delimiter (OVERRIDE_ROOT_ELEMENT if non-blank, else ROOT_ELEMENT).
			String lineDelimiter = (String)templateHeader.get("LINEDELIMITER");
			int lineLength = 0;
			if(inTemplate.getLineDelimiter() != null){
				lineDelimiter = inTemplate.getLineDelimiter();
			}
			if(lineDelimiter == null)
			{
				String sLineLen = (String) templateHeader.get("LINE_LENGTH");
				if (sLineLen != null) {
					// A non-numeric LINE_LENGTH makes Integer.valueOf throw NumberFormatException,
					// which the catch below handles as an unknown exception.
					lineLength = Integer.valueOf(sLineLen);
				}else{
					String rootElement = (String) templateHeader.get("OVERRIDE_ROOT_ELEMENT");						
					if(rootElement == null || rootElement.trim().length() == 0) {
						rootElement = (String)templateHeader.get("ROOT_ELEMENT");
					}
					lineDelimiter = rootElement;
				}
			}

			// Initialize the Saved Delimiters
			saveDelimitersToSession(wfSession.getStatusContainer(wfItemId), templateHeader);
			
			if (lineLength > 0) { //if there is a line length then use that for processing records
				translator.getTranslatorInfo().setLineLength(lineLength);
			}  
			
			String lenientRecordDelimiterStr = (String) templateHeader.get("LENIENT_RECORD_DELIMITER");
			// Only strings longer than three characters are examined. So "TRUE" in any case
			// enables lenient delimiters, "FALSE" disables them, and short values such as "Y"
			// leave the current setting.
			if(lenientRecordDelimiterStr != null && lenientRecordDelimiterStr.length() > 3) {
				lenientRecordDelimiter = "TRUE".equalsIgnoreCase(lenientRecordDelimiterStr);
			}
			translator.getTranslatorInfo().setLineDelimiter(lineDelimiter);

			// The child is a fresh instance of the runtime class. It must receive the collector,
			// starting relation, session and parser before start, because run reads them at once.
			IDataHandler childHandler = this.getClass().newInstance();
			childHandler.setDataCollector(dataCollector);
			childHandler.setParentRelation(relation);
			childHandler.setWFSession(wfSession);
	
			if(this.parser.getWfSession() == null) {
				this.parser.setWfSession(wfSession);
			}
			childHandler.setParser(parser);
			// The handler runs as a Runnable on a new thread named after the class, rather than
			// being started as its own Thread.
			Thread child = new Thread(childHandler, this.getClass().getName());
			child.start();
			this.setChildThread(childHandler);
			// The calling thread consumes the child's queue until it ends. join then waits for run
			// to finish before the child's last relation, status and exception are read.
			processRelations(translator, childHandler);
			child.join();
			relation = childHandler.getLastRelation();
			returnStatus = childHandler.isReturnStatus();
			Exception processException = childHandler.getBridgeGateException();
			// A BridgeGateException from the child is rethrown unchanged. Any other exception type
			// goes to processUnknownException.
			if(processException!=null) {
				throw processException;
			}
			
		} catch(BridgeGateException bge)  {
			throw bge;
		} catch(Exception  e) {
			processUnknownException(e);
			returnStatus = false;
		}

		// On failure, the relation is returned only if it holds data; a null or empty one becomes
		// null.
		if(returnStatus) {
			return relation;
		}
		//in case of unknown exception, return the root relation
		Relation retRelation = null;
		Relation rootRel = relation;
		if (rootRel!=null && !rootRel.isEmpty()) {
			retRelation = rootRel;
		}

		return retRelation;
	}

	/**
	 * Records the failure on the work item's error list instead of throwing. The text is the
	 * localized read/parse message followed by the exception message, or nothing if the exception
	 * has none.
	 */
	protected void processUnknownException(Exception e) {
		Log.exception(getWfKey(), getClass(), e);
		String msg = "";
		if(e.getMessage() != null && e.getMessage().length()>0){
			msg = e.getMessage();
		}
		BridgeGateException be = null;
		String errText = DBUtils.formatErrorText(wfSession, "ERR_READ_PARSE_DATA_");
		be = new BridgeGateException(errText+msg, e);
		wfSession.getWfItemById(wfItemId).appendErrorMessage(be);
	}

	/**
	 * Runs on the thread that called processData. Each element's relation is climbed to its root
	 * with getParentRelation("NONE") and sent, with the element's TranslatorInfo, to
	 * createOutRecord on this handler. The loop ends when dht.getNextRelation returns null, after
	 * the end marker or a timeout, so the value returned is always null.
	 */
	protected RelationQueueElement processRelations(Translator translator, IDataHandler dht) throws Exception, BridgeGateException {

		// Debug break before each translation
		if (this.wfSession.getTestingSession() != null && this.wfSession.getTestingSession().isDebugTranslate()) {
			// In a debug-translate session where a step-in break applies, the testing session gets
			// the translator and a BREAK_UNTIL_RESUME event once, before the first relation is
			// read.
			if (this.wfSession.getTestingSession().shouldBreak("STEPIN", 0, "", "TRANSLATE")) {
				this.wfSession.getTestingSession().setTranslateDetails(translator);
				this.wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME,"POST");
			}
		}
		RelationQueueElement relation;
		while((relation = dht.getNextRelation()) != null) {
			Log.debug(getClass(), ()->"processRelations() Getting Object from the relationQueue and creating outrecord for parser..."+ parser.getClass());
			createOutRecord(relation.getRelation().getParentRelation("NONE"), relation.getTranslatorInfo());
		}
		return relation;
	}

	public void setWFSession(WFSession sess) {
		wfSession = sess;
	}

	public static IDataHandler getDataHandler(String fileType) {
		IDataHandler dh = null;

		// Only "DATABASE" selects the database handler. Any other value, including null, gives the
		// stream-based base handler.
		if("DATABASE".equals(fileType)) {
			dh = new DatabaseDataHandler();
		} else {
			dh = new DataHandlerBase();
		}
		
		return dh;
	}

	public DataValidator getDataValidator() {
		return dataValidator;
	}

	public void setDataValidator(DataValidator validator) {
		this.dataValidator = validator;
	}

	public IParser getParser() {
		return parser;
	}

	public void setParser(IParser parser) {
		this.parser = parser;
	}

	public IDataHandler getChildThread() {
		return childThread;
	}

	public void setChildThread(IDataHandler thread) {
		this.childThread = thread;
	}

	public StringBuffer getStreamBuffer() {
		return streamBuffer;
	}

	public void setStreamBuffer(StringBuffer buffer) {
		this.streamBuffer = buffer;
	}

	public int getBufferPointer() {
		return bufferPointer;
	}

	public void setBufferPointer(int pointer) {
		this.bufferPointer = pointer;
	}

	public String getWfItemId() {
		return wfItemId;
	}

	public void setWfItemId(String id) {
		this.wfItemId=id;
	}

	/**
	 * Builds the reader once; later calls do nothing until reset clears inReader. Malformed and
	 * unmappable bytes are replaced rather than thrown, and a CustomizableCoder receives the
	 * custom character mapping.
	 */
	public void initInReader() throws Exception {
		if(inReader==null && inputStream!=null) {
			CharsetDecoder decoder = OI_CharsetProvider.forName(charsetName).newDecoder();
			decoder.onMalformedInput(CodingErrorAction.REPLACE);
			decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
			if(decoder instanceof CustomizableCoder) {
				((CustomizableCoder) decoder).setCustomCharMapping(customCharMapping);
			}

			//search for UTF-8 BOM and skip it if found
			if(decoder.charset().name().equalsIgnoreCase("UTF-8")) {
				// Skips a UTF-8 byte order mark (bytes EF BB BF). It reads three bytes after
				// marking and rewinds unless all three match, which needs a stream that supports
				// mark and reset.
				this.inputStream.mark(3);
					int[] bomTest = new int[3];
					for(int i = 0; i < 3; i++) {
						bomTest[i] = inputStream.read();
						if(bomTest[i] == -1) {
							break;
						}
					}
					if((bomTest[0] != 239) || (bomTest[1] != 187) || (bomTest[2] != 191)) {
						inputStream.reset();
					}
			}

			if(decoder.charset().name().equalsIgnoreCase("UTF-16") || 
			   decoder.charset().name().equalsIgnoreCase("UTF-16BE") || 
			   decoder.charset().name().equalsIgnoreCase("UTF-16LE") ) {
				// Applies the same mark-and-read approach to the UTF-16 variants, using a two-byte
				// mark.
				this.inputStream.mark(2);
					int[] bomTest = new int[2];
					for(int i = 0; i < 2; i++) {
						bomTest[i] = inputStream.read();
						if(bomTest[i] == -1) {
							break;
						}
					}
					// For UTF-16BE and UTF-16LE either byte order mark (FE FF or FF FE) is skipped;
					// the generic UTF-16 decoder always rewinds so it detects the order from the
					// mark itself; any other pair rewinds to the mark so the first two bytes
					// stay in the data.
					if(decoder.charset().name().equalsIgnoreCase("UTF-16") || (((bomTest[0] != 254) || (bomTest[1] != 255)) && ((bomTest[0] != 255) || (bomTest[1] != 254))) ) {
						inputStream.reset();
					}
			}
			
			inReader = new InputStreamReader(inputStream, decoder);
			// Stores the starting available byte count only once, on this handler and its child.
			// This is the first baseline getNextRelation compares against.
			if(getChildThread() != null && getPrevBufferDataRemaining() == -1) {
				this.prevBufferDataRemaining = this.inputStream.available();
				this.getChildThread().setPrevBufferDataRemaining(this.inputStream.available());
			}
		}
	}
	
	/**
	 * Snapshots the decoded buffer and the pointer, and marks the stream with no read limit, so a
	 * later reset can replay everything read since.
	 */
	@Override
	public void mark() {
		Preconditions.checkTrue(inputStream.markSupported(), "The stream does not support mark/reset");
		
		Log.debug(getWfKey(), getClass(), ()->"Marking input stream");
		
		if(inputStream!=null) {
			inputStream.mark(Integer.MAX_VALUE);
		}
		markedBufferPointer = bufferPointer;
		markedStreamBuffer = new StringBuffer(streamBuffer.toString());
	}
	/**
	 * Restores the snapshot taken by mark, rewinds the stream and discards the reader, so
	 * initInReader builds a new decoder from the marked position on the next read. Without a prior
	 * mark, only endOfStream changes.
	 */
	@Override
	public void reset() throws IOException {
		Preconditions.checkTrue(inputStream.markSupported(), "Mark/reset not supported by input stream");
		
		Log.debug(getWfKey(), getClass(), ()->"Resetting input stream");
		
		this.endOfStream = false; // clear end of stream so the data is read again after the reset
		if(markedStreamBuffer!=null) {
			bufferPointer = markedBufferPointer;
			streamBuffer = markedStreamBuffer;
	
			markedStreamBuffer = null;					
			if(inputStream!=null) {
				inputStream.reset();
				//clear the mark
				inputStream.mark(0);
				inReader = null;
			}
		}
	}
	
	/**
	 * Called on the child by the consuming thread; each poll waits up to bufferTimeout
	 * milliseconds. An empty poll is tolerated only while the stream is draining. With
	 * bufferDataRemaining at 5000 after a previous 8000 it waits again; if the next empty poll
	 * still sees 5000, it flags the timeout, stops and returns null. The END_PROCESSING marker
	 * also stops the loop, and both stops go through setKeepRunning.
	 */
	@Override
	public RelationQueueElement getNextRelation() throws Exception {
		long noDataCnt = 0;
		RelationQueueElement element = null;
		while(keepRunning && element == null) {
			Log.debug(getClass(), ()->"DataHandlerBase.getNextRelation()  relationQueue.poll...");
			element = relationQueue.poll(bufferTimeout, TimeUnit.MILLISECONDS);

			if(element == END_PROCESSING) {
				Log.debug(getClass(), ()->"DataHandlerBase.getNextRelation()  element is END_PROCESSING...");
				setKeepRunning(false);
				element = null;
				continue;
			}
			
			if(element == null) {
				Log.debug(getClass(), ()->"DataHandlerBase.getNextRelation()  element is null...");
				if(this.bufferDataRemaining>0 && this.bufferDataRemaining < this.prevBufferDataRemaining) {
					Log.debug(getWfKey(), getClass(), ()->"DataHandlerBase.getNextRelation() bufferDataRemaining="+this.bufferDataRemaining);
					noDataCnt++;
					if(Log.isDebug(getClass())) {
						Log.debug(getWfKey(), getClass(), "DataHandlerBase.getNextRelation() reset bufferTimeout counter="+noDataCnt);
					}
				} else {
					this.setBufferTimeoutExceeded(true);
					Log.warn(getWfKey(), getClass(), "DataHandlerBase.getNextRelation() bufferTimeout exceeded, timeout="+bufferTimeout);
					setKeepRunning(false);
				}
				this.prevBufferDataRemaining = this.bufferDataRemaining;
				continue;
			}
			// An element that arrives after a stop is dropped, so the consumer ends.
			if(!keepRunning) {
				element = null;
			}
		}
		Log.debug(getClass(), ()->"DataHandlerBase.getNextRelation()  element is NOT NULL...");
		return element;
	}
	
	/**
	 * Called on the producing side. Once the consumer has flagged a timeout, each further relation
	 * is refused: an error is recorded on the work item and thrown. Otherwise put blocks while
	 * three elements are waiting. An interrupt while waiting is logged, and that element is not
	 * queued.
	 */
	@Override
	public void addOutRelation(RelationQueueElement outRel) {
		try {
			if(outRel!=null) {
				Log.debug(getClass(), ()->"DataHandlerBase.addOutRelation()  Adding element to outRelation...");
				if(this.isBufferTimeoutExceeded()) {
					final String msg = " DataHandlerBase.addOutRelation()  stopping due to outbound DataHandler BufferTimeoutExceeded";
					Log.info(getClass(), msg);
					BridgeGateException be = null;
					String errText = DBUtils.formatErrorText(wfSession, "ERR_READ_PARSE_DATA_");
					be = new BridgeGateException(errText +msg);
					this.wfSession.getWfItemById(wfItemId).appendErrorMessage(be);
					throw be;
				}
				relationQueue.put(outRel);
			} else {
				Log.debug(getClass(), ()->"DataHandlerBase.addOutRelation()  Adding element to outRelation, but is NULL...");
			}
		} catch (InterruptedException e) {
			Log.error(getWfKey(), getClass(), "Could not add data to the processing queue");
			Log.debug(getWfKey(), getClass(), ()->"Interrupted in addOutRelation()", e);
		}
	}
	
	/**
	 * Producer loop on the child thread. The large-translate option is on when the EDI memory
	 * switch is set and there is exactly one outbound parser, or when the workflow forces it. The
	 * parser is pointed at this handler, and records are then read until the collector returns
	 * null.
	 */
	@Override
	public void run() {
			//treat as entire record if using memory optimized run or only one transform per inbound...
			if(BridgeGateController.memoryManagementSwitchEdi && this.getTranslatorInfo().getOutTemplateParsers().size()==1){
				this.setLargeTranslateOption(true);
			} else if ((this.wfSession != null) && (this.wfSession.getWorkflow() != null) && (this.wfSession.getWorkflow().isForceLargeTranslateOption())) {
				this.setLargeTranslateOption(true);
			} else {
				this.setLargeTranslateOption(false);
			}
		int recNum = parser.getRecordNumber();
		WFSession wfSession = parser.getWfSession();
		IWorkflowItem wfItem = wfSession.getWfItemById(parser.getWfItemId());

		Relation relation = parentRelation;
		parentRelation = null;
		parser.setDataHandlerThread(this);
		
		try {
			
			while((oRecord = dataCollector.getNext(parser.getTranslator().getTranslatorInfo())) != null) {

				if (displayCntr == 21 && recNum > 1000) {
					displayCntr = 411;
				}
				if (displayCntr == 411 && recNum > 5000) {
					displayCntr = 1811;
				}
				// Record 1 and every multiple of the current step report progress. At the starting
				// step of 21, records 21, 42 and 63 report; past record 1000 the step becomes 411.
				if(recNum % displayCntr == 0 || recNum==1) {
					if(Log.isDebug(getClass())) {
						Log.debug(getWfKey(), getClass(), "Inbound record number "+ recNum);
					}
					
					//get % complete
					String perc = "";
					
					// The percentage is characters or bytes seen so far over the collector's size:
					// 2500 of 10000 shows "25%". The pattern #.#% keeps one optional decimal, so
					// 0.2567 shows "25.7%".
					if(dataCollector.getSize() > 0 && recNum > 0){
						
						float f = ((float)displayCurrentProcessedSize)/dataCollector.getSize();
						DecimalFormat df = new DecimalFormat("#.#%");
						perc = " - " + df.format(f) + " Processed";
					
						wfSession.getWfItemById(parser.getWfItemId()).getStatusContainer().setRuntimeStatusMessage("PERCENT",  df.format(f));
					}
					// Pads to at least two digits and groups by thousands, so 7 becomes "07" and
					// 1234 becomes "1,234".
					DecimalFormat df = new DecimalFormat("###,#00");
					String rowStr = df.format(recNum);
					wfSession.getWfItemById(parser.getWfItemId()).getStatusContainer().setRuntimeStatusMessage("PARSER", LocalizedText.getLocalizedString("PROGRESS_INBOUND_TRANSLATING") + " " + rowStr + perc);
					if (wfSession.isTestWorkflow()) {
						BridgeGateLocalEventPublisher.getInstance().publishEvent(new WFSessionEvent(-1, LocalizedText.getLocalizedString("PROGRESS_INBOUND_TRANSLATING") + " " + rowStr + perc, new Date()), "topic/bridgegate/core/workflowstatus");						
					}
				}
				// Progress above uses the count before this increment. The record is parsed with
				// the incremented number, and a relation whose record number is still 0 takes it.
				parser.setRecordNumber(++recNum);
				
				if(relation.getRecordNumber()==0) {
					relation.setRecordNumber(recNum);
				}
				
				// Only String and byte[] records add to the sizes. Other record types leave both
				// the percentage and the work item's record size unchanged.
				if (oRecord instanceof String) {
					String record = (String)oRecord;
					displayCurrentProcessedSize += record.length(); 
					wfItem.setRecordSize(wfItem.getRecordSize() + record.length());
					
				} else if (oRecord instanceof byte[]) {
					wfItem.setRecordSize(wfItem.getRecordSize() + ((byte[])oRecord).length);
					displayCurrentProcessedSize += ((byte[])oRecord).length;
				}
				parser.getTranslator().getDataValidator().setErrorRelation(null);
				relation = parser.parseRecord(oRecord, relation, null, recNum);
			}
			
			// After the last record, under the large option the whole root is marked fully loaded.
			// The last relation is validated and the root is queued, so the consumer sees it
			// before the end marker that the finally block adds.
			if (largeTranslateOption){
				relation.getParentRelation("NONE").setFullyLoadedRecursive(true);
			}
			parser.validateLastRelation(relation);
			parser.queueOutRecord(relation.getParentRelation("NONE"), wfSession, parser.getTranslatorInfo());
			// oRecord is null whenever the loop ends normally, so the status turns false when the
			// final relation is empty.
			if(oRecord==null && relation.isEmpty()) {
				this.returnStatus = false;	
			}
								
		} catch (BridgeGateException bgexc) {
			// A BridgeGateException is stored for processData to rethrow after join; it is not
			// logged here.
			this.bge = bgexc;
			return;
			
		} catch (Throwable e) {
			String msg = "";
			if (e.getMessage()!=null && e.getMessage().length()>0) {
				msg = e.getMessage();
			}
			
			String errText = DBUtils.formatErrorText(wfSession, "ERR_READ_PARSE_DATA_");
			try {
				// A NullPointerException whose message mentions a delimiter gets only a warning
				// with the workflow and item names. Other failures are logged with their trace,
				// and failures during logging are ignored. Either way, the wrapped error is
				// appended to the work item and kept for processData.
				if(e instanceof NullPointerException && msg.contains("delimiter")) {
					Log.warn(getWfKey(), getClass(), errText+" Workflow="+getWfKey()+"  WfItem="+wfSession.getWfItemById(parser.getWfItemId()).getNameAndType());
				} else {
					Log.exception(getWfKey(), getClass(), e);
				}
			} catch (Exception e2) {
				
			}
			
			bge = new BridgeGateException(errText+msg, e);
			wfSession.getWfItemById(parser.getWfItemId()).appendErrorMessage(bge);
			return;
			
		} finally {
			// Sends the end marker even after an error, so the consumer does not have to wait out
			// the full timeout.
			endProcessing();
		}
	}

	public boolean isKeepRunning() {
		return keepRunning;
	}
	/**
	 * Guards endProcessing, so each handler queues END_PROCESSING at most once, whether the call
	 * comes from run or from setKeepRunning.
	 */
	private boolean processingComplete = false;
	/** Number of relations sent to the outbound template parsers */
	protected int relationCount;
	/** Map containing the first parserControlRelationCount occurrence of a missing record */
	protected Map<Record,Integer> missingRecords;
	/** Together with maxParserRelations, gives some leeway in the number of relations created before a missing record
	 * is treated as fully loaded */
	protected int parserControlRelationCount = 0;
	
	protected void endProcessing() {
		if (!processingComplete) {
			addOutRelation(END_PROCESSING);
			processingComplete = true;
		}
	}
	
	/**
	 * Every call, even with true, also runs endProcessing, which queues the end marker if it has
	 * not been sent yet.
	 */
	public void setKeepRunning(boolean keepRunning) {
		this.keepRunning = keepRunning;
		endProcessing();
	}
	
	public boolean isBufferTimeoutExceeded() {
		return bufferTimeoutExceeded;
	}

	public void setBufferTimeoutExceeded(boolean bufferTimeoutExceeded) {
		this.bufferTimeoutExceeded = bufferTimeoutExceeded;
	}
	
	public DataCollector getDataCollector() {
		return dataCollector;
	}

	public void setDataCollector(DataCollector dataCollector) {
		this.dataCollector = dataCollector;
	}
	
		public Exception getBridgeGateException() {
		return this.bge;
	}

	public boolean isReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(boolean returnStatus) {
		this.returnStatus = returnStatus;
	}

	public Relation getLastRelation() {
		return lastRelation;
	}

	public void setLastRelation(Relation lastRelation) {
		this.lastRelation = lastRelation;
	}
	
	public Relation getParentRelation() {
		return parentRelation;
	}

	public void setParentRelation(Relation parentRelation) {
		this.parentRelation = parentRelation;
	}

	public void setBufferDataRemaining(int available) {
		this.bufferDataRemaining = available;
		
	}

	public long getPrevBufferDataRemaining() {
		return prevBufferDataRemaining;
	}

	public void setPrevBufferDataRemaining(int prevBufferDataRemaining) {
		this.prevBufferDataRemaining = prevBufferDataRemaining;
	}

	
	@Override
	public String getWfKey() {
		String retVal ="";
		if(wfSession != null){
			// Empty until a session is attached by processData or setWFSession; log calls use it
			// as their key.
			retVal = wfSession.getWorkflow().getWfKey();
		}
		return retVal;
	}
	
	// ##########  Support for memory optimized processing   ######### 

	public boolean isLargeTranslateOption() {
		// The field is volatile because run writes it while other calls read it.
		return largeTranslateOption;
	}

	public void setLargeTranslateOption(boolean largeTranslateOption) {
		this.largeTranslateOption = largeTranslateOption;
	}
	/**
	 * Writes immediately only when the parser sends each relation, or when dynamic file names are
	 * allowed and the name changed; otherwise output stays in the parser's aggregator. A new
	 * DataWriteManager is made for each write. After writing, the aggregator is cleared, and the
	 * relation sequence advances when configured and there is no current or previous group-by
	 * value. The last outbound adapter ID and the translation count are updated on every call,
	 * whether or not anything was written.
	 */
	private void writeData(TranslatorInfo translatorInfo, OutputTemplateXMLParser outParser) throws BridgeGateException {		
		DataWriteManager dataWriteManager = null;
		// Write out now if each relation is sent or the outbound file name changed
		if(outParser.sendEachRelation() || (outParser.getOblp().isAllowDynamicFileNames() && outParser.isOutFileNameChanged())) {
			if(dataWriteManager==null) {
				dataWriteManager = new DataWriteManager(wfSession,outParser.getCharsetName(),outParser.getOutboundId());
			}
			dataWriteManager.setWfItemId(getWfItemId());
			try {
				dataWriteManager.writeOutboundData(translatorInfo, outParser,  parser.getFileHeader(), parser.getFileTrailer(), false);
			} catch (Exception e) {
				e.printStackTrace();
				throw new BridgeGateException("There was a problem writing the outbound data " + e.getMessage(), e);
			}
			outParser.clearDataAggregator();
			if(outParser.isIncrementRelationCount() && translatorInfo.getLastGroupByVal()==null && translatorInfo.getCurrentGroupByVal()==null) {
				outParser.incrementRelationSequence();
			}
		}
		// Add the lastOutboundID to the Workflow runtime
		String adapterId = (String) outParser.getOutboundAdapter().getAdapterAttributeMap().get("ID");
		wfSession.setLastOutboundId(adapterId);
		wfSession.getTransaction().incrementTranslationCount();
	}
	
	/**
	 * Creates the outbound records for a relation with each outbound template parser.
	 * @throws BridgeGateParseException 
	 */
	@Override
	public void createOutRecord(Relation relation, TranslatorInfo translatorInfo) throws BridgeGateParseException {
		// In testing sessions, the inbound JSON is rebuilt from the blank copy and filled from
		// this relation, numbered relationCount+1. The guard below counts a relation as first when
		// no record was counted and the next relation position is still 1. relationCount counts
		// each relation that passes that guard and is what template conditions receive. Parse
		// exceptions propagate. Other failures are recorded as translation errors, except messages
		// containing DEBUG_STOP or ACTION_STOP_LOOPING, which end the method quietly. The status
		// group is cleared at the end in every case.
		StatusContainer status = wfSession.getStatusContainer(getWfItemId());

		try {
			if(wfSession.getTestingSession()!=null) {
				if(wfSession.getTestingSession().blankInboundJson != null){
					//start from a fresh copy of the blank inbound JSON
					wfSession.getTestingSession().inboundJson = new JSONObject(wfSession.getTestingSession().blankInboundJson.toString());
				}

				RelationUtil.updateJSONTemplateWithRelation(relation, wfSession.getTestingSession().inboundJson, relationCount+1);
			}
		
			// Don't create the outrecord if nothing has been processed or we will get an empty file record(Header) - will cause the template to be fired
			if(translatorInfo != null && !(translatorInfo.getRecordCount()==0 && translatorInfo.getNextRelationPos()==1 && relation!=null && relation.isEmpty())) { 
				boolean isHeader = false;
				boolean isTrailer = false;
				if(relation != null && relation.getRelationMap() != null){
					if(relation.getType() != null && relation.getType().equals(translatorInfo.getHeaderRecType())){
						isHeader = true;
					}
					if(relation.getType() != null && relation.getType().equals(translatorInfo.getTrailerRecType())){
						isTrailer = true;
					}

					// Validation applies when segment and inbound validation are both on, or,
					// outside test workflows, when VALIDATE_DATA is "true". In that case a
					// non-header relation also gets the parser's file header under the header
					// record type.
					if(!relation.isValidationProcessed() && relation.getRelationMap() != null && ((translatorInfo.isSegmentValidateInboundData() && translatorInfo.isValidateInboundData()) || 
																				 	   (!wfSession.isTestWorkflow() && Boolean.valueOf((String)translatorInfo.getTemplateHeader().get("VALIDATE_DATA"))))){
						// Add the file header to the relation for validation
						if(!isHeader){
							List<Relation> headerList = new ArrayList<Relation>();
							headerList.add(parser.getFileHeader());
							relation.put(translatorInfo.getHeaderRecType(), headerList);
						}                                                        
					}
											
				}
		
				int outboundPosition = 0;
				relationCount++;
				
				// Each outbound template parser is offered the relation in order. outboundPosition
				// counts only parsers whose outbound template exists, numbering the status groups
				// 0, 1, 2 and so on.
				for (Iterator<OutputTemplateXMLParser> outParserIterator = translatorInfo.getOutTemplateParsers().iterator(); outParserIterator.hasNext();) {
					OutputTemplateXMLParser outParser = outParserIterator.next();
					
					if(wfSession.getTestingSession() != null){
						wfSession.getTestingSession().addOutputTemplateXMLParser(outParser);
					}
		
					// Trailer relations are not output when each relation is sent separately
					if(isTrailer  && outParser.sendEachRelation()){
						continue;
					}
					// The large-translate decision is recomputed for each parser by
					// isLargeTranslate, separately from the largeTranslateOption field set in run.
					outParser.setLargeTranslateOption(isLargeTranslate());
					if(outParser.isOutboundTemplateExists()) {
						
						IAdapter outAdapter = outParser.getOutboundAdapter();
						if(outAdapter!=null) {
							Map<String, ?> adptAttribs =  outAdapter.getAdapterAttributeMap();
							if(adptAttribs!=null) {
								Object encoding = adptAttribs.get("ENCODING");
								if(encoding instanceof String) {
									// An adapter ENCODING attribute that is a String becomes the
									// session encoding before conditions and parsing run.
									wfSession.setEncoding((String)encoding);
								}
							}
							
						}
		
						OutboundTemplate outTemplate = setupGroupName(status, outboundPosition, outParser);
						
						//check to see if this is the last outbound template
						setLastOutboundFlag(outParserIterator, outTemplate);
						
						//if testByTemplate is selected and the outbound doesnt match the selected one, notify the debug dialog so it can do something about it
						if(wfSession.getTestingSession() != null && 
						   wfSession.getTestingSession().getDebugSession() != null &&
						   wfSession.getTestingSession().getDebugSession().isTestByTemplateFromTestByWorkflow &&
						   outTemplate.getTemplateFileName() != null){
							String templateName = outTemplate.getTemplateFileName().substring(0,outTemplate.getTemplateFileName().indexOf("."));
							if(wfSession.getTestingSession().getDebugSession().getOutbound() != null &&
							   !wfSession.getTestingSession().getDebugSession().getOutbound().equals(templateName)){
								//they are different, so load the new one and break
								DebugSession dsess = wfSession.getTestingSession().getDebugSession();
								// When the template being tested differs from the one loaded in
								// the debug session, the session switches to this template's path
								// and JSON. fileTimeTemplateList, a string of "|"-prefixed file
								// names, makes the pause happen only once per template.
								dsess.setOutboundFromPath(outTemplate.getTemplateLocation() + "/" + outTemplate.getTemplateFileName());
								wfSession.getTestingSession().setOutboundJsonTemplate(outTemplate.getOutboundTemplateMaintenance().
								getTemplateJSON(wfSession.getAccount().getAccountName() + "/" + dsess.wfGroupNameOut + "/" + 
								"outbound_templates", dsess.getOutbound() + ".xml", true));
								//break only once for each outbound template
								if(dsess.fileTimeTemplateList.indexOf("|" + outTemplate.getTemplateFileName()) == -1){
									dsess.fileTimeTemplateList = dsess.fileTimeTemplateList += "|" + outTemplate.getTemplateFileName();
									wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME,"POST");
								}
								
							}
						}
							
						boolean processThis = true;
						//process Template Conditions if present
						List<Condition> conditions = outTemplate.getConditionalOutbounds();
						processThis = true;
						
						StringBuffer conditionString = new StringBuffer();
						wfSession.setTempMessage(conditionString);
		
						// Conditions are alternatives: the first match stops the loop and the
						// relation is processed. If all fail, processThis keeps the last result,
						// false; with no conditions it stays true. conditionString is handed to
						// the session beforehand, and any text it gathers is reported once per
						// parser, or every time in test workflows.
						for(Condition condition: conditions) {
							condition.setTemplateHeader(outParser.getTemplateHeader());
							condition.setWfSession(wfSession);
							processThis = condition.compare(relation, parser.getInboundEncoding(), relationCount);
							if(processThis) break;
						}
						
						// Set this after processing template conditions
						outParser.setOutConditionsPassed(processThis);
		
						outParser.setInboundDelimiters(translatorInfo.getTemplateHeader());
						
						// HL7 and EDI inbound data also let the template header override the
						// outbound delimiters.
						if(parser.getDataType()!= null && (parser.getDataType().isHL7() || parser.getDataType() instanceof EDIDataType)) {
							outParser.processDelimiterOverrides(translatorInfo.getTemplateHeader());
						}
						if((!outParser.hasReportedConditionStatus  || wfSession.isTestWorkflow()) && conditionString.length()>0){
							wfSession.getStatusContainer(wfItemId).addStatusMessage(conditionString.toString());
							outParser.hasReportedConditionStatus=true;
						}
						// Header relations and relations that fail the conditions are not written,
						// though their condition text has already been reported above.
						if(!processThis || isHeader){// Don't write to the output if the conditions for this relation do not match
						} else {
							wfSession.getStatusContainer(getWfItemId()).getSessionVarMap().put("IN_RECORD_COUNT", String.valueOf(relation.getRecordNumber()));
							// DATA_FOUND is set on the item as soon as any relation is written.
							// IN_CHAR_COUNT is set only when the parser has counted bytes.
							wfSession.addWfItemVar(getWfItemId(), "DATA_FOUND", "true");
							if(parser.getByteCount()>0) {
								wfSession.getStatusContainer(getWfItemId()).getSessionVarMap().put("IN_CHAR_COUNT", String.valueOf(parser.getByteCount()));
							}
								
							// Header pre-processing runs once per outbound parser, with the first
							// relation that parser writes.
							if (!outParser.isPreProcessedHeader()) {
								outParser.preprocessHeaderLoop(relation);
								outParser.setPreProcessedHeader(true);
							}
							// The parser's current temp file sequence is published under the
							// outbound ID before the relation is parsed.
							wfSession.putSessionVar(outParser.getOutboundTemplate().getOutboundId(), "SEQUENCE", ""+outParser.getTempFileSequence());
							// Parse the outbound record
							outParser.parseRelation(relation);
							if(relation!=null && !relation.isEmpty()) {
								translatorInfo.setDataExists(true);
							}
							writeData(translatorInfo, outParser);
						}
						outboundPosition++;
					}
				}
			}
		}catch(BridgeGateParseException bge) {
			throw bge;
		} catch (Exception e) { 
			Log.debug(getWfKey(), getClass(), ()-> " createOutRecord() error: ", e);
			if (e.getMessage()!=null && (e.getMessage()==null || e.getMessage().contains("DEBUG_STOP") || e.getMessage().contains("ACTION_STOP_LOOPING"))) {
				return;
			}
			e.printStackTrace();
			
			BridgeGateException be = new BridgeGateException(LocalizedText.encodeKey("CREATE_OUTBOUND_REC_EXCEPTION")+ e.getMessage(), e);
			wfSession.getStatusContainer(getWfItemId()).addTranslationError(be);
		} finally{
			status.clearGroup();
		}
	}

	/**
	 * Records in the template's adapter attributes whether more parsers follow in the iterator. It
	 * must be called after next() returned this template's parser, so hasNext reflects only the
	 * templates still to come.
	 */
	private void setLastOutboundFlag(Iterator<OutputTemplateXMLParser> outParserIterator, 
			OutboundTemplate outTemplate) {
		if(outParserIterator.hasNext()) {
			outTemplate.getAdapterAttributeMap().put("isLastOutboundTemplateForInbound", "false");
		} else {
			outTemplate.getAdapterAttributeMap().put("isLastOutboundTemplateForInbound", "true");
		}
	}

	/**
	 * Labels the status group for this outbound position. For example, file "orders.xml" with
	 * outbound name "Ship" gives "<br>", the localized TEMPLATE_ key, " orders, ", the OUTBOUND_
	 * key and " Ship". A null file name becomes the text "null".
	 */
	private OutboundTemplate setupGroupName(StatusContainer status, int outboundPosition, OutputTemplateXMLParser outParser) {
		OutboundTemplate outTemplate = outParser.getOutboundTemplate();
		String templateName =""+outTemplate.getTemplateFileName();
		if (templateName.endsWith(".xml")) {
			templateName = templateName.substring(0, templateName.length()-4);
		}		
		String TEMPLATE_ = LocalizedText.encodeKey("TEMPLATE_");
		String OUTBOUND_ = LocalizedText.encodeKey("OUTBOUND_");
		String outboundName = outTemplate.getOutboundName();
		String groupName = "<br>"+TEMPLATE_ +" "+templateName+", "+OUTBOUND_+" " +outboundName;
		status.setGroup(""+outboundPosition,groupName);
		return outTemplate;
	}


		
	// Store the DataTypes that do not perform "memory management", e.g. ones that do not store the entire file and break it into Relations	
	protected static final Set<Class<? extends DataType>> NO_MEMORY_MANAGEMENT = new HashSet<Class<? extends DataType>>();	
	static{
		// Data types in this set never take the memory-optimized path in isLargeTranslate.
		NO_MEMORY_MANAGEMENT.add(DatabaseDataType.class);
		NO_MEMORY_MANAGEMENT.add(XMLDataType.class);
	}
	/**
	 * True when the workflow forces it. Otherwise all of these must hold: the controller's memory
	 * switch for other types, exactly one outbound parser, a known data type, and a type not in
	 * NO_MEMORY_MANAGEMENT.
	 */
	public boolean isLargeTranslate(){
		boolean retVal = false;
		if ((this.wfSession != null) && (this.wfSession.getWorkflow() != null) && (this.wfSession.getWorkflow().isForceLargeTranslateOption())) {
			retVal = true;
		} else {
			//no memory optimization for database or xml
			retVal =  
				BridgeGateController.memoryManagementSwitchOther && (this.getTranslatorInfo().getOutTemplateParsers().size()==1)
				&& parser !=null && parser.getDataType() != null && !NO_MEMORY_MANAGEMENT.contains(parser.getDataType().getClass());
		}
			
		return retVal;
	}
	
	protected Translator getTranslator(){
		return getParser().getTranslator();
	}
	
	protected TranslatorInfo getTranslatorInfo(){
		return getTranslator().getTranslatorInfo();
	}

	/**
	 * Walks the parent's child records in order and stops on reaching the target child's type.
	 * Each child type not yet fully loaded is marked loaded if the relation already has it. If the
	 * relation lacks it, the type's first absence is remembered at the current
	 * parserControlRelationCount. Once that count exceeds the remembered value plus
	 * maxParserRelations, the entry is dropped and the type is marked loaded. For example, a first
	 * absence at 10 with a maximum of 50 is marked once the count passes 60.
	 */
	@Override
	public void addFullyLoadedChildren(Record parent, Relation relation, Record targetChild) {
		for(TemplateItem item: parent.getRecordList()){
			if(item instanceof Record){
				Record rec =(Record)item;
				String key = rec.getRecordType();
				if (key != null && key.equals(targetChild.getRecordType())){ //if this included loop ends processing
					return;
				}
				if(!relation.isChildFullyLoaded(key)){
					if(relation.hasChildType(key)){
						relation.addFullyLoadedChildrenType(key);
					} else {
						Integer pos = missingRecords.get(rec);
						if(pos==null){
							missingRecords.put(rec,parserControlRelationCount);
						} else if((pos + BridgeGateController.maxParserRelations) < parserControlRelationCount){
							missingRecords.remove(rec);
							relation.addFullyLoadedChildrenType(key);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Add the parser fileHeader, if applicable
	 * 
	 * @param relation
	 * @param translatorInfo
	 */
	private void addHeaderToOutbound(Relation relation, TranslatorInfo translatorInfo){
		//find out if header already exists by looking at relation.type or a relation of type file header,
		synchronized(relation.getRelationMap()){
			// Only a root relation (one with no type) and no header entry gets the file header,
			// and only before it has been queued and when the header holds data. Locking the
			// relation map keeps this check-then-add from interleaving with other code that locks
			// the same map.
			if(relation.getType()== null && relation.getRelationMap().get(translatorInfo.getHeaderRecType())==null){
				if(!relation.isAlreadySentToQueue() && parser.getFileHeader() != null && !parser.getFileHeader().isEmpty()) {
					relation.addRelation(parser.getFileHeader());
				}
			}
		}
	}
	
	/**
	 * Queues the relation for the outbound, depending on the large translate option
	 * 
	 * @throws BridgeGateParseException 
	 */
	@Override
	public void queueOutRecord(Relation relation, WFSession wfSession, TranslatorInfo translatorInfo) throws BridgeGateParseException {

			// Uses the same first-empty guard as createOutRecord. Under the large-translate
			// option, a relation that reports it was already queued is not queued again; otherwise
			// it is queued every time. The file header is attached first, and addOutRelation may
			// block while the queue is full.
			if(!(translatorInfo.getRecordCount()==0 && translatorInfo.getNextRelationPos()==1 && relation!=null && relation.isEmpty())) { 
				
				if(isLargeTranslateOption()){
					if (!relation.isAlreadySentToQueue()){
						// Add the parser fileHeader, if applicable
						addHeaderToOutbound(relation, translatorInfo);
						addOutRelation(new RelationQueueElement(relation, translatorInfo));
					}
				} else {
					// Add the parser fileHeader, if applicable
					addHeaderToOutbound(relation, translatorInfo);
					addOutRelation(new RelationQueueElement(relation, translatorInfo));
				}	
			} 
	}
	
}
