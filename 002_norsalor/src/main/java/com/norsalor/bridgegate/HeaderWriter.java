package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Prepends queued header buffers to an outbound file, either on disk or in the session's in-memory
 * stream.
 */
public class HeaderWriter {
	
	public String outFileName = null;

	public DataStream dataStream = null;

	public HeaderWriter(String ofn) {
		outFileName = ofn;
	}

	/**
	 * Drains headerDataQueue, leaving it empty, and returns the header byte count. File contents
	 * and the in-memory stream are not counted. Errors are logged and thrown to the caller.
	 */
	public int writeData(String outFileName, 
			ArrayList headerDataQueue, 
			WFSession wfSession, 
			String outboundId, 
			String wfItemId ) throws BridgeGateException {

		int bytesWritten = 0;

		// file access may have been controlled by filebased proc object
		try {
			// The on-disk path is taken when archiving, file-based processing or the outbound
			// archive flag applies. Otherwise the data is held in memory.
			if (wfSession.getWorkflow().archiveTransactionData() || 
					wfSession.getWorkflow().isUseFileBasedProc() || 
					wfSession.getWorkflow().getArchiveDataFlagByOutboundId( outboundId ) ) {
				
				File file = new File( outFileName );
				DataStream dataStream = new DataStream(file);
				
				if (file.exists()) {
					// The existing body is moved aside to a tmp name so the original name can be
					// rewritten with headers first and the body after.
					if (dataStream.renameExt("tmp")) {
						file = dataStream.getFile();
						try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
						     BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFileName, true))){
							
							while (headerDataQueue.size() > 0) {
								DataBuffer dBuff = (DataBuffer) headerDataQueue.remove(0);
								bytesWritten += dBuff.length();

								out.write(dBuff.getBytes());
							}
							
							// Headers must reach the file before the body is copied behind them.
							out.flush();

							byte[] inBytes = new byte[1048576];
							int size = 0;
							
                                       			int offset = 0;
                                       					
                                       			size = in.read(inBytes);
                                       			// A leading FE FF byte order mark on the body is
                                       			// dropped only when it starts the first read, since
                                       			// the headers now come first.
                                       			if ( size > 1 && 
                                       			     ((inBytes[0] &0xFF) == 0xFE && (inBytes[1] & 0xFF) == 0xFF) ) {
                                       				// skip the UTF-16 byte order mark
                                       				offset = 2;
                                       			}	 	
							while (size > -1) {
								out.write(inBytes, offset, size - offset );
								size = in.read(inBytes);
								offset = 0;
							}
						}
						
						// The tmp copy is removed only after the full body has been copied back.
						dataStream.getFile().delete();
						
					} else {

						System.out.println("Unable to rename file in headerWriter: " + outFileName + " can write=" + file.canWrite());

						throw(new BridgeGateException(LocalizedText.encodeKey("ERR_UNABLE_TO_MOVE") + outFileName));
					}
				} else { 
					// File is missing; report it unless it was created but never used
					if (!wfSession.containsCreatedButUnusedTmpOutboundFileNameList(file.getAbsolutePath())) {						
						wfSession.getWorkflow().getWfItemById(wfItemId).appendErrorMessage(LocalizedText.encodeKey("ERR_TEMP_ARCHIVE_FILE_DELETED"));
					} 
				}
			} else {
				// In-memory path. With no memory stream (or no stream kept for the file) there is
				// nothing to prefix, so 0 is returned and the queue is left untouched.
				DataStream ds = wfSession.getTmpOutboundFileName( outFileName, outboundId    ); 
				
				ByteArrayOutputStream barr = (ds == null) ? null : ds.getMStream();
				
				if (barr == null)
					return 0;
				
				ByteArrayOutputStream newBarr = new ByteArrayOutputStream();
				
				while (headerDataQueue.size() > 0) {
					DataBuffer dBuff = (DataBuffer) headerDataQueue.remove(0);
					bytesWritten += dBuff.length();

					newBarr.write(dBuff.getBytes());
				}
					
					// The existing bytes follow the headers; the new stream replaces the old one
					// in the session.
					newBarr.write(barr.toByteArray() );
					ds.setMStream( newBarr );
			}
			
		} catch (Exception e) {
			Log.info(this.getClass(), "Error in writeData." + e.getMessage() );
			Log.debug(this.getClass(), e.getMessage(), e);
			throw (e instanceof BridgeGateException) ? (BridgeGateException) e : new BridgeGateException(e.getMessage(), e);
		}

		return bytesWritten;
	}
}
