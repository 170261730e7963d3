/*
 * Static helpers that move workflow data between a proxy server and this server, and that start
 * workflow listing, running and reprocessing. Proxy reads and writes go through a DataWrapper's
 * adapter and bump SystemManager transaction and size counters. Most failures are stored on the
 * wrapper or logged rather than thrown. Files cross in chunks: readFileFromProxy returns up to 1
 * MiB from the wrapper's offset and advances it, while writeFileToProxy and
 * writeFileFromProxyToBGServer append the wrapper's proxy bytes to a file, so chunks must arrive
 * in order. Thread counts and session resources are released in finally blocks.
 */
package com.norsalor.util;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.DataWrapper;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.log.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class WorkflowUtil {
	
	
	/*
	 * Read the file through the wrapper's adapter on the proxy server.
	 */	
	public static DataWrapper executeAdapterReadOnProxy(DataWrapper dwrapper) {
		try {
			Log.debug( WorkflowUtil.class, "executeAdapterReadOnProxy for DataWrapper: " + dwrapper);
			// A null wrapper is replaced by an empty one carrying an error, so the caller still
			// gets a wrapper back; the error is set only when the new wrapper has no adapter.
			if (dwrapper == null) { 
				dwrapper = new DataWrapper(); 
				if (dwrapper.getAdapter() == null) {
					dwrapper.setException(new BridgeGateException(LocalizedText.encodeKey("ERR_READING_DATA_TO_PROXY")));
				}			
				return dwrapper;
			}
							
			InetAddress inet = SystemManager.getLocalServer();		
		    // The workflow item's status records which server did the read, using the local
		    // server's IP address.
		    dwrapper.getAdapter().getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("PROXY_READ_STATUS") + inet.getHostAddress());

		    DataStream ds = dwrapper.getAdapter().readDataFromAdapter();
		    File file = ds.getFile();
		    
		    BridgeGateController.getInstance().getProxyServerLoadStats();
			// One transaction is counted, and the read file's length in bytes is added to the
			// inbound total.
			SystemManager.addTransactionCount();
		    SystemManager.addInboundTotalSize(file.length());

		    Log.debug( WorkflowUtil.class,"executeAdapterReadOnProxy reading data file size= " + ds.getFile().length());
		    // The stored name is location plus "/" plus name, e.g. "/tmp/in" and "a.dat" give
		    // "/tmp/in/a.dat", the path that readFileFromProxy later opens.
		    dwrapper.setFileName( ds.getFileLocation() + "/" + ds.getFileName());		    
		
		} catch (Exception e) {
			Log.exception( WorkflowUtil.class, e);
			dwrapper.setException( e );
		}
		
		return dwrapper;	
	}
	
	
	/*
	 * Write the attached file through the wrapper's adapter on the proxy server.
	 */	
	public static DataWrapper executeAdapterWriteOnProxy(DataWrapper dw) { 
		
		try {
				Log.debug( WorkflowUtil.class,"executeAdaperWriteOnProxy for DataWrapper: " + dw);
				// Same null handling as the read path, but with the sending-error key.
				if (dw == null) { 
					dw = new DataWrapper(); 
					if (dw.getAdapter() == null) {
						dw.setException(new BridgeGateException(LocalizedText.encodeKey("ERR_SENDING_DATA_TO_PROXY")));
					}			
					return dw;
				}
				
				InetAddress inet = SystemManager.getLocalServer();		
				IAdapter adapter = dw.getAdapter();
				// The status line uses the same PROXY_READ_STATUS key as the read path.
				dw.getAdapter().getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("PROXY_READ_STATUS") + inet.getHostAddress());


				// The wrapper's file name must name a local file; File.length gives 0 for a
				// missing file, so the outbound total is then unchanged.
				File file = new File(dw.getFileName());
				ServerLoadStats stats = BridgeGateController.getInstance().getProxyServerLoadStats();
			    SystemManager.addOutboundTotalSize(file.length());
				SystemManager.addTransactionCount();
				Log.debug( WorkflowUtil.class,stats);

			    DataStream dc = new DataStream(file);			
				Log.debug( WorkflowUtil.class,"executeAdaperWriteOnProxy writing data file size= " + dc.getFile().length());
			    adapter.writeToAdapter(dc);

		} catch (Exception e) {
			Log.debug( WorkflowUtil.class,e);
			dw.setException(e);
		}
		
		return dw;
	}


	/*
	 * Get a list of the files for the specified workflow.
	 */	
	public static List<String> getFileListingForWorkflow(String accountName, String wfGroupName, String wfName ) {
		// If the listing call throws, this empty list is returned.
		List<String> fileList = new ArrayList<>();
		WFSession wfSession = new WFSession();
		
		try {
			// The thread count raised here is lowered in the finally block, so it stays balanced
			// even on failure.
			SystemManager.addThreadCount();
			BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();
			wfSession.setStatus(true);
			SystemManager.addTransactionCount();
			fileList = bgwfapi.getFileListingForWorkflow(accountName, wfGroupName, wfName, wfSession);
		} catch (Exception e) {
			Log.exception( WorkflowUtil.class,e);
		} finally {
			try {
				SystemManager.deleteThreadCount();
			} catch (Exception e) {
				Log.exception( WorkflowUtil.class,e);
			}	
			// Cached FTP connections of the session are closed on every exit path.
			wfSession.closeCachedFTPConnections();
		}
	
		return fileList;
	}
	
	
	
	/**
	 * Builds a temp path from the transaction's com-group IO temp dir, "bgproxy" plus the
	 * lowercased workflow id, the time and a random number. For example, workflow id "WF7" at
	 * 14:05 with 42 ms and random 12345 gives ".../bgproxywf7-140542-12345". The pattern has no
	 * seconds, so names within one minute differ only by milliseconds and the random part.
	 */
	private static String getProxyFileLocation(WFSession wfSession) {
		String localFile = FileUtil.getComGroupIOTemp(wfSession.getTransaction()) + "/" + ("BGProxy" + wfSession.getWorkflow().getId()).toLowerCase();
		SimpleDateFormat formatter = new SimpleDateFormat("HHmmS");
        String dtFmt = formatter.format(new Date()).toString();
        Random r = new Random();
        int randInt = r.nextInt(1000000);
        localFile = localFile + "-" + dtFmt + "-" + randInt;
	
        return localFile;
	}
		
	/*
	 * For a workflow that has a starting point execute it.
	 */
	public static Workflow processWorkflow(String accountName, String wfGroupName, String wfName, WFSession wfSess, Object initialThread) {
		// Returns null if runWf throws. The caller supplies wfSess and keeps ownership; it is not
		// closed here and no thread count is taken.
		Workflow workflow = null;

		try {
			BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();
			wfSess.setStatus(true);
			SystemManager.addTransactionCount();
			workflow = bgwfapi.runWf(accountName, wfGroupName, wfName, wfSess, false, initialThread);
		} catch (Exception e) {
			Log.exception(WorkflowUtil.class, e);
		} 
		
		return workflow;
	}
	
	
	/*
	 * Read the next chunk of the file, starting at the wrapper's offset.
	 */
	public static DataWrapper readFileFromProxy(DataWrapper dw) {
		
		DataWrapper retVal = null;
		// A null wrapper or file name yields null; otherwise the same wrapper is returned, updated
		// in place.
		if (dw == null || dw.getFileName() == null) { return retVal; }
		retVal = dw;
		
		File file = new File(dw.getFileName());
		RandomAccessFile in;
		try {
			in = new RandomAccessFile(file, "r");
			
		    // Each call reads at most 1,048,576 bytes (1 MiB), into a new buffer, starting at the
		    // wrapper's offset.
		    byte[] bytes = new byte[1048576];
		    in.seek(dw.getOffset());
		    // Only the first numRead bytes of the buffer are valid; at end of file
		    // RandomAccessFile.read returns -1.
		    int numRead = in.read(bytes);

		    in.close();
			dw.setProxyBytes(bytes);
			dw.setProxyBytesLength(numRead);
			// The offset moves forward by the bytes read, e.g. 1048576 plus 1000 gives 1049576,
			// where the next call starts.
			dw.setOffset( dw.getOffset() + numRead );

		} catch (Exception e) {
			Log.exception( WorkflowUtil.class,e);
			dw.setException( e );
		}		
		
		return retVal;
	}


	/*
	 * Reprocess or resend an archived file of the workflow item, depending on the action.
	 */
	public static WFSession reprocessFile(WorkflowItem wfItem, String fileName, String action) {
		WFSession wfSession = null;
		boolean fileExists = false;
		String wfId = wfItem.getId();
		String accountName = wfItem.getAccountName();
		String wfGroupName = wfItem.getWorkflowGroupName();
		String rootTransId = wfItem.getTransactionId();
		Transaction transaction = wfItem.getWfSession().getTransaction();
		String wfName = transaction.getWorkflowName();
	    // The archive path is root/account/group/archiveDate/fileName, e.g.
	    // "acct/orders/<date>/x.csv" below the data archive root dir.
	    String archiveDateString = FileUtil.getArchiveDateString(wfItem.getWfSession().getArchiveDate());
	    String relFilePath    = accountName + File.separator + wfGroupName + File.separator + archiveDateString + File.separator + fileName;
		String filePath       = BridgeGateController.getInstance().getDataArchiveRootDir() + File.separator + relFilePath;
		Log.debug( WorkflowUtil.class,  "..... Reprocessing/Resending file: " + fileName);

		File file = new File(filePath);
		Log.debug( WorkflowUtil.class, "..... Retrieving file " + file);
		fileExists = file.exists();
		// A file missing from the archive returns null without creating a session.
		if (fileExists) {
			Log.debug( WorkflowUtil.class,  "..... Reprocessing/Resending: File Exist locally");
		} else {
			return wfSession;
		}
		
		try {
			wfSession = new WFSession();
			SystemManager.addThreadCount();
			BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();
			bgwfapi.init(wfSession);
			wfSession.setStatus(true);
			Log.debug( WorkflowUtil.class, "..... Reprocessing/Resending File locally: " + relFilePath);
			try {
				// The action is compared exactly and case-sensitively. Any other value runs
				// neither action and returns the initialized session.
				if ("REPROCESS".equals(action)) {
					wfSession = bgwfapi.reprocessWorkflow(accountName, wfGroupName, wfName, filePath, wfId, rootTransId);
				}
			} catch (Exception e){
				String msg = "REPROCESS of /" + accountName + "/" + wfGroupName + "/" + wfName + " failed. Error=" + e.getMessage();			
				wfSession.putMiscHashMapValue("ACTION-FAIL-"+ action, msg);
				Log.exception( WorkflowUtil.class,e);
			}
			try {
				 if ("RESEND".equals(action)) {
					wfSession = bgwfapi.resendFile(accountName, wfGroupName, wfName, filePath, wfId, rootTransId);	
				 }
			} catch (Exception e){
				String msg = "RESEND of /" + accountName + "/" + wfGroupName + "/" + wfName + " failed. Error=" + e.getMessage();	
				wfSession.putMiscHashMapValue("ACTION-FAIL-"+ action, msg);
				Log.exception( WorkflowUtil.class,e);
			}
						
		} catch (Exception e) {
			BridgeGateController.notifyBridgeGateSupport("Error in Reprocess", "The call to bgwfapi.reprocessWorkflow() has thrown an exception. \n\n Account: " + accountName + "\n\nWorkflowGroup Name: " + wfGroupName + "\n\nWorkflow Name; " + wfName + "\n\nFile Path: " + filePath + "\n\nWorkflow Id: " + wfId + "\n\nRoot Trans. Id: " + rootTransId);
			throw new BridgeGateException(LocalizedText.encodeKey("ERR_WORKFLOW_REPROCESS") + " " + wfItem.getName() +".", e);
		} finally {
			try {
				SystemManager.deleteThreadCount();
			} catch (Exception e) {
				Log.exception( WorkflowUtil.class,e);
			}
			if (wfSession != null) {
				wfSession.closeLoggerThread();
			}
		}
		
		return wfSession;
	}


	/*
	 * Append the wrapper's proxy bytes to its file; on the first call a new temp file name is chosen.
	 */
	public static DataWrapper writeFileToProxy(DataWrapper dw, boolean firstTime) {
		
		// Only the first call picks a new temp name; later calls reuse the wrapper's name and
		// append, so chunks must be sent in order.
		if ( firstTime ) {
			dw.setFileName(getProxyFileLocation(dw.getDataSession()));
		}
		
		try {
			Log.debug( WorkflowUtil.class, "In write file (BINARY) " + dw.getFileName());
			File file = new File(dw.getFileName());
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}

			// createNewFile leaves an existing file untouched, so earlier chunks are kept.
			file.createNewFile();
			
			// Append mode places each chunk after the previous one.
			try (FileOutputStream fos = new FileOutputStream(file, true);
				BufferedOutputStream bos = new BufferedOutputStream(fos);) {
				// Only proxyBytesLength bytes are written, since the buffer may be only partly
				// filled.
				bos.write(dw.getProxyBytes(), 0, dw.getProxyBytesLength());
				bos.flush();
			}
		} catch (FileNotFoundException fnfe) {
			Log.exception( WorkflowUtil.class, fnfe);
			dw.setException(fnfe);
		} catch (IOException e) {
			Log.exception( WorkflowUtil.class,e);
			dw.setException(e);
		}
		
		return dw;
	}


	/*
	 * Append the wrapper's proxy bytes to the file on this server; FTP files go below the FTP user root.
	 */
	public static void writeFileFromProxyToBGServer(DataWrapper dw, String type) {
		try {
			Log.debug( WorkflowUtil.class,  "In writeFileFromProxyToBGServer " + BridgeGateController.getInstance().ftpUserRoot + "/" + dw.getFileName());
			// Non-FTP types resolve the file name against the filesystem root.
			String dirStr = "/";
			if (type.equals("FTP"))	 {
				dirStr = BridgeGateController.getInstance().ftpUserRoot + "/";
			}
			 
			File file = new File(dirStr + dw.getFileName());
			// For FTP, the canonical path must lie under ftpUserRoot. For example, root "/ftp" and
			// name "../etc/x" resolve to "/etc/x", which is rejected with an IOException. A null
			// type throws NullPointerException, which is not caught here.
			if (type.equals("FTP")) {
				File base = new File(dirStr).getCanonicalFile();
				if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
					throw new IOException("File " + dw.getFileName() + " is outside the FTP user root.");
				}
			}
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}

			file.createNewFile();
			
			try (FileOutputStream fos = new FileOutputStream(file, true);
				BufferedOutputStream bos = new BufferedOutputStream(fos);) {
				bos.write(dw.getProxyBytes(), 0, dw.getProxyBytesLength());
				bos.flush();
			}
		} catch (IOException e) {
			Log.exception( WorkflowUtil.class,e);
			BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("PROXY_ERROR_WRITE"), LocalizedText.getLocalizedString("PROXY_ERROR_WRITE") + "\r\n" + e.getMessage());
		}
	}
	
	
}
