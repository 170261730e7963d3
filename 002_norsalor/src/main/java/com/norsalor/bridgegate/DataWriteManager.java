/*
 * Queues outbound text for one output file: body buffers go one at a time to a background
 * DataWriteThread through a one-slot blocking queue, while header buffers are held in a list until
 * writeHeaderData hands them to HeaderWriter. close drains and joins the writer thread and
 * rethrows any failure the thread stored. writeOutboundData drives header and trailer processing
 * for each output template parser, records character counts as workflow item variables, writes
 * header data and stores the file location. The output file name and workflow item id should be
 * set first, since each buffer takes the current file name when appended and errors are filed
 * under the item id.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DataWriteManager implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Capacity one, so each put blocks until the writer thread has taken the previous buffer; the
	 * producer is never more than one buffer ahead.
	 */
	private BlockingQueue<DataBuffer> dataBufferList = new LinkedBlockingQueue<DataBuffer>(1);
	
	/**
	 * Header buffers collect here; writeHeaderData passes the whole list to HeaderWriter each time
	 * it runs.
	 */
	private ArrayList<DataBuffer> headerDataQueue = new ArrayList<DataBuffer>();
	
	private WFSession wfSession = null;

	private DataWriteThread dataWriteThread = null;

	private String outFileName = null;

	/**
	 * Counts every appended buffer, header or body, plus the amount HeaderWriter reports in
	 * writeHeaderData.
	 */
	private int bytesWritten = 0;

	private boolean isHeader = false;
	
	private String charsetName = "UTF-8";

	
	private boolean firstRun = true;
	
	/**
	 * Key for error messages, status containers and item variables; an empty default means
	 * setWfItemId must be called before those lookups are meaningful.
	 */
	private String wfItemId = "";
	
	private String outboundId;

	/**
	 * Constructs DataWriteManager instance.
	 * 
	 * @param sess Workflow session to use
	 */
	public DataWriteManager(WFSession sess, String newCharsetName, String outboundId) {
		this.wfSession = sess;
		this.charsetName = newCharsetName;
		this.outboundId = outboundId;
	}

	/**
	 * Append data to the current buffer.
	 * @param dataBuffer Data to append
	 * @throws BridgeGateException
	 */
	public synchronized void appendData(DataBuffer dataBuffer) throws BridgeGateException {
		try {
			// Counted before the header/body split, so header buffers add to the total as well.
			this.bytesWritten += dataBuffer.length();
			dataBuffer.setFileName(outFileName);

			if (this.isHeader) {
				if (!dataBuffer.isEmpty()) this.headerDataQueue.add(dataBuffer);
			} else {
				// The thread is created lazily on the first body buffer; close sets the field to
				// null, so the next body append after a close builds a fresh thread.
				if (this.dataWriteThread == null) {
					this.dataWriteThread = new DataWriteThread();
				}
				// A thread whose queue-active flag is off gets a new latch and init before start;
				// waitForWriters awaits that latch.
				if (!this.dataWriteThread.isDataBufferQueueActive()) {
					this.dataWriteThread.setDataBufferQueueActive(true);
					this.dataWriteThread.setCountDownLatch(new CountDownLatch(1));
					this.dataWriteThread.init(charsetName, firstRun, dataBufferList, wfSession,
							wfSession.getWorkflow().archiveTransactionData(), this.outboundId);

					this.dataWriteThread.start();
				}
				// Blocks while the previous buffer is still queued, because the queue holds one
				// element.
				dataBufferList.put(dataBuffer);
			}
		} catch (Exception e) {
			Log.info(getClass(), "Exception in appendData() " + e.getMessage());
			Log.exception( getClass(), e );
			// Any failure, including an interrupt during put, is rethrown keeping only its
			// message.
			throw new BridgeGateException(e.getMessage());
		}
	}

	/**
	 * Sets if this data is header data.
	 * 
	 * @param newIsHeader true if the data is header data
	 */
	public void setIsHeader(boolean newIsHeader) {
		this.isHeader = newIsHeader;
	}

	/**
	 * Closes all open data writing threads and clear any warnings or exceptions.
	 */
	public synchronized void close() throws BridgeGateException {
		// Does nothing when no body data was appended since the last close.
		if (this.dataWriteThread != null) {
			// Draining first lets queued buffers reach the file before the thread is told to
			// close.
			waitForWriters("DataWriteManager.close");

			// Store thread in temp variable
			DataWriteThread tmpthread = this.dataWriteThread;

			// Set to null
			this.dataWriteThread = null;

			// Close thread
			tmpthread.close();

			// Joining makes sure the thread has finished before its stored exception is read; an
			// interrupt is only logged.
			try {
				tmpthread.join();
			} catch (InterruptedException e1) {
				Log.debug(getClass(), ("DataWriteThread was interrupted"));
			}
			// A failure recorded inside the writer thread surfaces to the caller here, after being
			// cleared on the thread.
			if (tmpthread.getException() != null) {
				BridgeGateException e = tmpthread.getException();
				tmpthread.clearException();
				throw e;
			}
		}
	}

	/**
	 * Does nothing without header buffers. Otherwise the body writer is closed first; with a null
	 * or empty file name, the header text is attached to the workflow item as an error instead of
	 * being written.
	 */
	public void writeHeaderData() throws Exception {
		//Write all header data
		if(this.headerDataQueue.size()>0) {
			close(); //make sure nothing else is writing to the output file.
			if(this.outFileName == null || this.outFileName.length() == 0) {
				System.out.println("********outfilename is null in datawritemanager************");
				System.out.println("data not written: ");
				this.wfSession.getWfItemById(this.wfItemId).appendErrorMessage(
						new BridgeGateException(LocalizedText.encodeKey("ERR_OUT_FILE_NULL_DATA_NOT_WRITTEN_") + getAllHeaderData()));
			} else {
				HeaderWriter headerWriter = new HeaderWriter(outFileName);
				this.bytesWritten += headerWriter.writeData(outFileName, headerDataQueue,wfSession, outboundId, wfItemId);
			}
		}
	}

	/**
	 * Concatenates the data of each header buffer in list order.
	 */
	public String getAllHeaderData() {
		StringBuffer tempSB = new StringBuffer();
		Iterator itr = this.headerDataQueue.iterator();
		while (itr.hasNext()) {
			DataBuffer dBuff = (DataBuffer)itr.next();
			tempSB.append(dBuff.getData());
		}
		return tempSB.toString();
	}
	
	/**
	 * Returns only the result of the last translator processed; HashMap iteration order is
	 * unspecified, and the result is false for an empty map or when every translator is skipped.
	 */
	public boolean writeAllOutboundData(HashMap<?, TranslatorInfo> translatorInfoMap, Relation fileHeader, Relation fileTrailer, WFSession session) {
		boolean retVal = false;
		
		Iterator timItr = translatorInfoMap.values().iterator();
		
		while(timItr.hasNext()) {
			TranslatorInfo ti = (TranslatorInfo) timItr.next();
			
			if( ! ti.isCalledSendDataIfBodyIsEmpty() ) {
			
				retVal = writeOutboundData( ti, 0, fileHeader, fileTrailer, session, true );
			}
		}
		
		return retVal;
	}
	
	/**
	 * Closes the write manager of every parser of every translator; a failure is logged and
	 * recorded for the item without stopping the loop.
	 */
	public boolean closeAllOutbounds(HashMap<?, TranslatorInfo> translatorInfoMap, Relation fileHeader, Relation fileTrailer, WFSession session) {
		boolean retVal = false;
		
		for( Object tiObj : translatorInfoMap.values() ) {
			TranslatorInfo ti = (TranslatorInfo) tiObj;				
			
			for( OutputTemplateXMLParser obfp : ti.getOutTemplateParsers() ) {
				try {						
					obfp.getOutDataAggregator().getWriteManager().close();						
				} catch(Exception e) {
					BridgeGateException be = null;
					
					// A BridgeGateException is kept as is, anything else is wrapped; the item
					// error message uses the raw exception message.
					if( e instanceof BridgeGateException ) {
						be = (BridgeGateException) e;
					} else {
						be = new BridgeGateException(LocalizedText.encodeKey("ERR_CLS_WRITEMGR_") + e.getMessage(), e);
					}
					be.setTransaction(session.getTransaction());
					session.getWfItemById(wfItemId).appendErrorMessage( LocalizedText.encodeKey("ERR_CLS_WRITEMGR_") + e.getMessage() );
					Log.exception( this.getClass(), e );
					// The processing error and failure flag are set only when the item has a
					// status container.
					if(session.getStatusContainer(wfItemId) != null) {
						session.getStatusContainer(wfItemId).addProcessingError(be);
						session.setProcessingFailure(true);
					}
					
				}
			}
		}
		
		return retVal;
	}

	/**
	 * Handles only parsers whose template exists and whose out conditions passed, and stops at the
	 * first exception, returning false.
	 */
	public boolean writeOutboundData(TranslatorInfo translatorInfo, int outboundPosition, Relation fileHeader, Relation fileTrailer, WFSession session, boolean fromWriteAll) {
		boolean returnStatus = true;

		// Check that out templates exist
		ArrayList outParsers = translatorInfo.getOutTemplateParsers();

		Iterator<?> outFileItr = outParsers.iterator();

		while (outFileItr.hasNext()) {
			try {
				OutputTemplateXMLParser obfp = (OutputTemplateXMLParser) outFileItr.next();

				// Process outbound conditions and adapters for template
				if( obfp.isOutboundTemplateExists() && obfp.isOutConditionsPassed() ) {
					writeOutboundData(translatorInfo, obfp, fileHeader, fileTrailer, fromWriteAll);

				}					
				
			} catch (Exception e) {
				BridgeGateException be = null;
				if( e instanceof BridgeGateException ) {
					be = (BridgeGateException)e;
				} else {
					be = new BridgeGateException(LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " + e.getMessage(), e);
				}
			
				be.setTransaction(session.getTransaction());
				
				session.getWfItemById(wfItemId).appendErrorMessage( LocalizedText.encodeKey("ERR_PROCESS_TRANS_") + " " + e.getMessage() );				
				Log.exception(this.getClass(), e);
				session.getStatusContainer(wfItemId).addProcessingError(be);
				wfSession.setProcessingFailure(true);			
				
				returnStatus = false;
				break;
			}
		}

		return returnStatus;
	}
	
	public void writeOutboundData(TranslatorInfo translatorInfo, OutputTemplateXMLParser obfp, Relation fileHeader, Relation fileTrailer, boolean fromWriteAll) throws Exception {

			//If the parser was open for writing, close it
			obfp.getOutDataAggregator().closeData();

			// Since && binds tighter than ||, this reads (!sendEach && !(dynamic names && already
			// processed)) || !fromWriteAll. A direct call always processes; from writeAll with
			// sendEachRelation false, dynamic names on and header/trailer already processed, it is
			// skipped.
			if (!obfp.sendEachRelation() && !(obfp.getOblp().isAllowDynamicFileNames() && obfp.isHeaderTrailerProcessed()) || !fromWriteAll) {
				// Marked first so a later writeAll pass with dynamic file names skips this parser.
				obfp.setHeaderTrailerProcessed(true);
				obfp.getOblp().setRelationDebugType("header");
				obfp.processHeaderRelation(fileHeader, fileTrailer);
				obfp.getOutDataAggregator().flush();
				obfp.getOutDataAggregator().sendData(null);
				
				obfp.getOutDataAggregator().getWriteManager().setWfSession(wfSession);
				// Header output is flushed and sent before the aggregator leaves header mode and
				// enters trailer mode.
				obfp.getOutDataAggregator().setHeader(false);
				
				// Combine file header into trailer
				if (fileHeader != null && !fileHeader.isEmpty()) {
					ArrayList<Relation> headerList = new ArrayList<Relation>();
					headerList.add(fileHeader);
					fileTrailer.put(translatorInfo.getHeaderRecType(), headerList);
				}
				
				obfp.getOblp().setRelationDebugType("trailer");
				
				obfp.getOutDataAggregator().setTrailer(true);
				obfp.processTrailerRelation(fileTrailer);
				obfp.getOutDataAggregator().sendData(null);
				
				DataWriteManager dwm = obfp.getOutDataAggregator().getWriteManager();
				
				// Set total output char count session var
				String sCount = GeneralUtil.safeCast(wfSession.getWfItemVar(wfItemId, "TOTAL_OUT_CHAR_COUNT"), String.class).getOrElse("0");
				int iCount = Integer.parseInt(sCount);
				int totalBytes = iCount+ dwm.getBytesWritten();
				wfSession.addToOutboundConditionMap(wfItemId,dwm.outboundId,"OUT_CHAR_COUNT",dwm.getBytesWritten());
				wfSession.addWfItemVar(wfItemId, "OUT_CHAR_COUNT", String.valueOf(dwm.getBytesWritten()));
				wfSession.addWfItemVar(wfItemId, "TOTAL_OUT_CHAR_COUNT", String.valueOf(totalBytes));
								
				obfp.getOutDataAggregator().getWriteManager().writeHeaderData();
				
				String outboundFileName = obfp.getOutDataAggregator().getOutFileName();	
				String tempOutFileLocation = (String)obfp.getOutboundAdapter().getAdapterAttributeMap().get("FILE_LOCATION");
				String outboundFileLocation = null;
				// The location is expanded with session variables only when it contains "%";
				// otherwise null is stored as the location.
				if ( tempOutFileLocation != null && tempOutFileLocation.indexOf("%") > -1 ) {
					String outBoundId = (String)obfp.getOutboundAdapter().getAdapterAttributeMap().get("ID");
					outboundFileLocation = obfp.getOutboundAdapter().expandWithSessionVars(outBoundId, tempOutFileLocation, "FILE_LOCATION");										
				}
				if( outboundFileName != null ) {
					wfSession.setOutboundFileLocation(outboundFileName,outboundFileLocation);	
				}
				obfp.getOblp().setRelationDebugType("body");
			}

			// End of header
			try {
				// Only on direct calls: for a Data Stream adapter sending each relation, a marker
				// buffer built from SENDEACHRELATION_SENDNOW and the temp file sequence is
				// appended. Failures here are printed, not rethrown.
				if (!fromWriteAll) {
					// The data for this object has been flushed and closed, send to adapters
					if(null != obfp && null != obfp.getOutboundTemplate() && null != obfp.getOutboundTemplate().getAdapterOrNull(wfSession, getWfItemId())) {
						if("Data Stream".equals(obfp.getOutboundTemplate().getAdapter(wfSession, getWfItemId()).getAdapterType())) {
							if(obfp.sendEachRelation()) {
								obfp.getOutDataAggregator()
									.getWriteManager()
										.appendData(
											new DataBuffer(
												new StringBuffer(
													DataBuffer.SENDEACHRELATION_SENDNOW+"_"+obfp.getTempFileSequence())
												,null));
							}
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Waits for all writing threads to complete.
	 */
	public void waitForWriters(String callingMethod) throws BridgeGateException {
		// Snapshot of the queue size, used to judge progress; with capacity one it is 0 or 1.
		int bufferSizeLeftToWrite = dataBufferList.size();
		if (this.dataWriteThread != null) {
			try {
				this.dataWriteThread.setDataBufferQueueActive(false);
				int count = 0;
				// The latch is awaited in 50 ms slices, counting each timeout.
				while (!dataWriteThread.getCountDownLatch().await(50, TimeUnit.MILLISECONDS)) {
					count+=1;
					
					//Checks to see if the buffer size has increased after 100 seconds of waiting
					if (count > 2000 && count % 100 == 0) {
						if (dataBufferList.size() >= bufferSizeLeftToWrite) {
							String errorMsg = "DataWriteThread is taking too long to close ("+(count*50)+"), giving up.  Buffer is: "+dataBufferList.size();
							Log.debug(getClass(), errorMsg);
							throw new BridgeGateException(errorMsg);
						} else {
							bufferSizeLeftToWrite = dataBufferList.size();
						}
					}
					
					// The snapshot is only refreshed in the check above, so a queue empty at entry
					// ends the wait after the first 50 ms timeout.
					if (bufferSizeLeftToWrite == 0) {
						break;
					}
				}
				Log.debug(getClass(), ("Wait complete on DataWriteThread. Buffer is empty."));
			} catch (InterruptedException ie) {
				// An interrupt is logged and the method returns normally.
				Log.warn(getClass(), ("Waiting on writers was interrupted"));
			} catch (Exception e) {
				throw new BridgeGateException(LocalizedText.getEnglishCoreString("DATA_WRITE_MGR_EXCEPTION_WAIT_FOR_WRITERS_") + e.getMessage(),e);
			}
		}
	}

	/**
	 * Returns the number of bytes written so far.
	 * 
	 * @return Int for the number of bytes written
	 */
	public int getBytesWritten() {
		return this.bytesWritten;
	}

	/**
	 * Returns the name of the file to write to.
	 * 
	 * @return Filename of the file
	 */
	public String getOutFileName() {
		return this.outFileName;
	}
	
	/**
	 * Sets the name of the file to write to.
	 * 
	 * @param fileName Filename of the file
	 */
	public void setOutFileName(String fileName, boolean changeName) throws BridgeGateException {
		Log.debug(getClass(), "setOutFileName: " + this.outFileName + "/String: " + fileName);
		// A rename happens only when an earlier name exists, differs and changeName is true; close
		// runs first so the writer thread has finished with the old file.
		if( this.outFileName != null && !this.outFileName.equals(fileName) && changeName ) {
			close();
			File newFile = new File(this.outFileName);
			newFile.renameTo(new File(fileName));
			newFile = null;
		}
		// The new name is stored even without a rename, and buffers appended afterwards carry it.
		this.outFileName = fileName;
	}
	
	/**
	 * Sets the workflow session
	 * 
	 * @param session Workflow session
	 */
	public void setWfSession( WFSession session ) {
		wfSession = session;
	}
	
	/**
	 * Returns current wfItemId
	 * @return wfItemId
	 */
	public String getWfItemId() {
		return wfItemId;
	}

	/**
	 * Specifies current wfItemId
	 * @param itemId current wfItemId
	 */
	public void setWfItemId(String itemId) {
		wfItemId = itemId;
	}

	/**
	 * Returns current character set.
	 * 
	 * @return Name of character set.
	 */
	public String getCharsetName() {
		return charsetName;
	}

	/**
	 * Sets current charset name.
	 * 
	 * @param charsetName Name of charset to use.
	 */
	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}
}
