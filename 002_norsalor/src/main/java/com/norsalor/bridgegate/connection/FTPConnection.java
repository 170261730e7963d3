/*
 * Moves files to and from an FTP server for a workflow item, using an Apache Commons Net FTPClient
 * that is created lazily, fitted with a custom listing parser and logged command by command.
 * Callers set the host, credentials, adapter and workflow item, call connect, and then call
 * getFile, putFile, deleteFile, getListing or deleteOlderThan, with the pre and post scripts run
 * around them. Every step reports through the workflow item's status messages, and results are
 * stored as session variables. The session's misc map is shared between calls. Its PREVIOUS_DIR
 * and FIRST_FS_FILE entries let batch transfers skip or shorten directory changes, while non-batch
 * calls save the server's working directory and restore it afterwards. deleteOlderThan always
 * disconnects at the end, so connect must be called again before the connection is reused.
 */
package com.norsalor.bridgegate.connection;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.data.Either;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.FTPFileEntryParserFactory;

/**
 * 
 * Connection class for 
 * FTP
 */
public class FTPConnection extends Connection implements IConnection, ProtocolCommandListener
{

	
	/**
	 * The underlying client. getClient creates it on first use and disconnect sets it back to
	 * null, so the next getClient builds a new, unconnected client.
	 */
	private  FTPClient ftp;
	
	 /**
	  * Passed to adapter.expandWithSessionVars when script lines are expanded before they are
	  * sent.
	  */
	 protected String id;
	  /**
	   * Newline-separated commands run by executePreFTPScript. A GET_DIR_ONLY anywhere in it also
	   * makes isFileListingOnlyCommand return true.
	   */
	  protected String preScripting;
	  /**
	   * Newline-separated commands run by executePostFTPScript after the transfers.
	   */
	  protected String postScripting;
	  //FOR FTP ADAPTERS
	  protected String host;
	  /**
	   * When non-empty, connect logs in with the three-argument login that also sends this
	   * account.
	   */
	  protected String account;
	  protected String user;
	  protected String password;
	  protected String saveDir;
	  protected String destFileName;
	  protected String fileMask;
	  /**
	   * Target directory for deleteFile and part of its messages; getListing and getFile take
	   * their own dir parameter that shadows this field.
	   */
	  protected String dir;
	  /**
	   * Only the exact, case-sensitive value "TRUE" selects passive mode; null or any other value
	   * selects active mode.
	   */
	  protected String pasv;
	  /**
	   * "TRUE" selects the ASCII file type; any other value, including null, selects binary.
	   */
	  protected  String ascii;
	  protected  String ssl;
	  protected  String connectionStrategy;
	  protected  String ssh;
	  protected  String key;
	  protected  String keyPassword;
	  /**
	   * Set to false on each error path in this class; nothing here ever sets it back to true.
	   */
	  protected  boolean hasMoreData;
	  protected IWorkflowItem workFlowItem;
	  protected  IAdapter adapter;
	  
	  /**
	   * Connect timeout in milliseconds. It is static, so a positive controller value applied by
	   * any instance's connect holds for every instance afterwards.
	   */
	  private static int TIMEOUT = 3000;

	  /**
	   * Data-channel timeout in milliseconds, shared across instances and overwritten by connect
	   * in the same way as TIMEOUT.
	   */
	  private static int DATA_TIMEOUT = 30000;
	  
	  
	  /**
	   * The port used by the last connect call, reported by getPort; stays 21 until connect has
	   * run.
	   */
	  private int port_to_connect = 21;
	 
	
	  
	  
	  /**
	   * Builds a new client, installs the custom entry parser factory so directory listings are
	   * parsed by it, and registers this object so the two callbacks below log every command and
	   * reply.
	   */
	  public void createClient()
	  {
		  ftp = new FTPClient();	
		  
		  //Set custom FTP Entry Parser for File Entries
		  FTPFileEntryParserFactory fftpFileEntryParserFactory = new   BridgeGateFTPFileEntryParserFactory();
		  ftp.setParserFactory(fftpFileEntryParserFactory);
		 
		  
		  //Add This Class as a Protocol Listener
		  ftp.addProtocolCommandListener(this);	  
	  }
	  
	   /**
	    * Called by the client for each command it sends; it writes four debug lines and has no
	    * other effect.
	    */
	   @Override
	    public void protocolCommandSent(ProtocolCommandEvent event) 
	    {
		   Log.debug(getClass(),"protocolCommandSent::getCommand " + event.getCommand());
		   Log.debug(getClass(),"protocolCommandSent::getMessage " + event.getMessage());
		   Log.debug(getClass(),"protocolCommandSent::getReplyCode " +   event.getReplyCode());
		   Log.debug(getClass(),"protocolCommandSent:getSource " +   event.getSource());		   
	    }

	    /**
	     * Called by the client for each server reply; it only writes debug lines, so logging
	     * volume grows with every command.
	     */
	    @Override
	    public void protocolReplyReceived(ProtocolCommandEvent event) 
	    {
	    	Log.debug(getClass(),"protocolReplyReceived::getCommand " + event.getCommand());
	    	Log.debug(getClass(),"protocolReplyReceived::getMessage " + event.getMessage());
	    	Log.debug(getClass(),"protocolReplyReceived::getReplyCode " +    event.getReplyCode());
	    	Log.debug(getClass(),"protocolReplyReceived:getSource " +   event.getSource());	   
	    }
	  
	  /**
	   * Double-checked lazy creation: the outer null test avoids taking the lock on every call,
	   * and the inner test stops two threads that both saw null from each creating a client.
	   */
	  public Object getClient()
	  {
		  if(ftp==null)
		  {
			  synchronized(this)
			  {
				  if(ftp==null)
				  {
					  createClient();
				  }
			  }
		  }
		  return ftp;
	  }
	  
	  /**
	   * Typed accessor used by every FTP call in this class; it creates the client on first use
	   * through getClient.
	   */
	  protected FTPClient getClientAsFTP()
	  {
		  return (FTPClient)getClient();
	  }
	
	  /**
	   * Replaces the client. Passing null makes the next getClient create a fresh one.
	   */
	  public void setClient(FTPClient cl)
	  {
		  this.ftp = cl;
	  }
	  
	  @Override
	  public void connect() throws BridgeGateException
	  {
		  // Port 21 is kept when host has no colon or when the text after the colon is not a
		  // number.
		  int port = 21;
		  String hostname = "";
		  try
		  {
              // A controller value of zero or less leaves the current static timeout unchanged.
              int bgFtpTimeout = BridgeGateController.getInstance().getFtpTimeout();
              if(bgFtpTimeout > 0)
              {
                  getWorkFlowItem().appendStatusMessage("FTP TIMEOUT:"+bgFtpTimeout);
                  TIMEOUT = bgFtpTimeout;
              }

              int bgFtpDataTimeout = BridgeGateController.getInstance().getFtpDataTimeout();
              if(bgFtpDataTimeout > 0)
              {
                  DATA_TIMEOUT = bgFtpDataTimeout;
              }
		  
		  // The host is split at the first colon only. "srv:2121" gives hostname "srv" and port
		  // 2121; "a:b:c" gives hostname "a" and port text "b:c", which fails to parse, adds a
		  // status message and leaves port 21.
		  if(host.indexOf(":")!=-1)
		  {
			  
			  hostname = host.substring(0, host.indexOf(":"));
			  String strPort = host.substring(host.indexOf(":") +1);
			  try 
			  {
				  port = Integer.parseInt(strPort);
			  } 
			  catch(Exception e) 
			  {
				  getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("ERR_UNREC_PORT") + LocalizedText.encodeKey("_PORT_") + strPort);
				  Log.debug(getClass(),LocalizedText.getLocalizedString("ERR_UNREC_PORT") +" "+strPort);
			  }
		  } 
		  else 
		  {
			  hostname = host;
		  }
		
            // Recorded before the connect attempt, so getPort reports the attempted port even if
            // the connection then fails.
            port_to_connect = port;
		  Log.debug(getClass(),LocalizedText.getLocalizedString("MSG_CONNECTING") + " " + hostname +  ":" + port + " - "+ user);
		  getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CONNECTING") + " " + hostname + ":" + port + " - "+ user);
		
		  // The timeouts are set before connect so they apply to the socket that connect opens.
		  getClientAsFTP().setDefaultTimeout(TIMEOUT);
		  getClientAsFTP().setDataTimeout(DATA_TIMEOUT);
		  getClientAsFTP().connect(hostname, port);
		  
	
		  
		  // This reply is the server's greeting. A non-2xx greeting disconnects and throws a
		  // BridgeGateException, which the first catch below rethrows unchanged.
		  int reply = getClientAsFTP().getReplyCode();
		  
		  
		  
	      if (!FTPReply.isPositiveCompletion(reply)) 
	      {
	    	  getClientAsFTP().disconnect();
	    	  getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("ERR_REFUSE_CONN_") + LocalizedText.encodeKey("ERR_CHK_CONN_") + LocalizedText.encodeKey("_HOST_") + hostname);
	          throw new BridgeGateException(LocalizedText.encodeKey("ERR_REFUSE_CONN_") + LocalizedText.encodeKey("ERR_CHK_CONN_")+ LocalizedText.encodeKey("_HOST_") + hostname);
	      }
	      
	      // The login return value is ignored; success is judged from the reply code read after
	      // the reply string is logged.
	      if(account !=null && account.length() !=0)
	      {
	    	
	    	  getClientAsFTP().login(user, password, account);
	      } 
	      else 
	      {
	    	 
	    	  getClientAsFTP().login(user, password);
	      }
	      
	     
	      
	      String replyMessage = getClientAsFTP().getReplyString();
	      getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("_REPLY_MSG_") +  replyMessage);
	     
	      
	      
	      // A rejected login, such as a 5xx reply, throws with the server's own reply text
	      // appended.
	      reply = getClientAsFTP().getReplyCode();
	      if (!FTPReply.isPositiveCompletion(reply)) 
	      {
	    	  throw new BridgeGateException(LocalizedText.encodeKey("ERR_REFUSE_CONN_") + replyMessage);
	      }

	      // Passive or active mode is chosen after login and applies to the data connections
	      // opened by later transfers and listings.
	      if (pasv != null && pasv.equals("TRUE")) 
	      {
	    	getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_PASSIVE_MODE"));
	        getClientAsFTP().enterLocalPassiveMode();

	      } 
	      else 
	      {

	        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_ACTIVE_MODE"));
	        getClientAsFTP().enterLocalActiveMode();
	      }



              // The active port range is applied whenever both controller bounds are positive,
              // whatever mode was chosen above.
              if((BridgeGateController.getInstance().ftpClientMinPort > 0)
                      && (BridgeGateController.getInstance().ftpClientMaxPort > 0))
              {
                  getWorkFlowItem().appendStatusMessage("ACTIVE PORT RANGE MIN PORT:"+ BridgeGateController.getInstance().ftpClientMinPort+" MAX PORT:"+BridgeGateController.getInstance().ftpClientMaxPort);
                  getClientAsFTP().setActivePortRange(BridgeGateController.getInstance().ftpClientMinPort, BridgeGateController.getInstance().ftpClientMaxPort);
              }

	      // The file type is set on every connect, so a reconnect restores ASCII or binary from
	      // the current field value.
	      if ("TRUE".equals(ascii)) 
	      {
	        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_SETTING_ASCII_MODE"));
	        getClientAsFTP().setFileType(FTP.ASCII_FILE_TYPE);
	      } 
	      else{
	        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_SETTING_BINARY_MODE"));
	        getClientAsFTP().setFileType(FTP.BINARY_FILE_TYPE);
	      }

		  } 
		  catch (BridgeGateException be) 
		  {		
			  // BridgeGateExceptions raised above already carry a localized message, so they pass
			  // through without being wrapped again.
			  throw be;
		  } 
		  catch (Exception e) 
		  {		
			// Any other failure, such as an unknown host, a refused connection or a timeout, ends
			// data processing and is rethrown wrapped, with the hostname and the exception text,
			// or the ERR_FTP_NOT_SET key when the text is null.
			Log.debug(getClass(),e);
	        Log.debug(getClass(),  LocalizedText.getLocalizedString("_EXCEPTION_") + e.getMessage());
	        setHasMoreData(false);
	        
	        String errMsg = hostname;
	        if (e.getMessage() != null) 
	        {
	          errMsg += (" " + e.getMessage());
	        } else 
	        {
	          errMsg += LocalizedText.encodeKey("ERR_FTP_NOT_SET");
	        }
	        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("ERR_CONN_SERV_")+ errMsg);
	        
	        throw new BridgeGateException(LocalizedText.encodeKey("ERR_CONN_SERV_")+  errMsg, e);
		  }
		
	  }
	  
	  @Override
	  public void disconnect() throws Exception 
	  {

		  // Acts only when a client exists, so a second call is a no-op. If the client's
		  // disconnect throws, the exception propagates and the field stays set.
		  if (ftp !=null)
		  {
			  getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_DISCONNECTING"));
			  Log.debug(getClass(),LocalizedText.getLocalizedString("FRG_DISCONNECTING"));
			  getClientAsFTP().disconnect();
			  // Clearing the field means any later getClientAsFTP call gets a brand-new client
			  // that must be connected again.
			  ftp=null;
		  }
	  }
	  
	  
	  @Override
	  public boolean isOpen() 
	  {
		  // Reads the field directly instead of calling getClient, so asking with no client
		  // returns false without creating one.
		  boolean open = false;
		  
		  if(ftp!=null)
		  {
			  try 
			  {
				
					// Open means connected and a NOOP answered with exactly 200. Any other code,
					// an IOException or a NullPointerException gives false. Each check costs one
					// round trip to the server.
					if ((getClientAsFTP().isConnected()) && (getClientAsFTP().noop()==200))
					{
					   open = true;
					}
					else 
					{
						open = false;
					}
			}
			catch (NullPointerException e) 
			{
				
				open = false;
			}
			catch (IOException e) 
			{
				
				open = false;
			}
		  }
		  
		return open;
	  }

	public Either<Exception, Boolean> getFile(String dir, String nextFileName, long fileSize, File file, int retryCount, boolean resetDateTime, FileProperties fileProps, boolean isBatch) throws Exception 
	{
		// Start time for the elapsed-time debug line at the end.
		long tm = System.nanoTime();
		
		// Becomes true only on a SocketException with retryCount 0, and is then returned as
		// right(true) so the caller can retry. A clean download returns right(false), a read
		// timeout returns left(exception), and all other failures throw.
		boolean hasSocketException = false;
		FileOutputStream fos = null;
		String saveStartDir = "";
	    try 
	    {
	    	// Directory of the previous transfer in this session, or "" before the first one; used
	    	// to decide whether a CWD is needed.
	    	String lastDir = getWorkFlowItem().getWfSession().getMiscHashMap().getOrDefault("PREVIOUS_DIR","");
	    	// The local file is opened, and so created or truncated, before any remote call, so a
	    	// failed download still leaves the file in place.
	    	fos = new FileOutputStream(file);

	        getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("FRG_RET_") + dir + "/" + nextFileName);

	        // Only non-batch calls remember the starting directory for the finally block. Batch
	        // calls leave the server in the target directory so the next file can skip the CWD.
	        if (!isBatch) 
	        {
	            saveStartDir = this.getClientAsFTP().printWorkingDirectory();
	        }

	        // Since && binds tighter than ||, a CWD happens when the call is non-batch, when it is
	        // batch and FIRST_FS_FILE is "TRUE" in any case, or when dir differs from lastDir. A
	        // batch call for a later file in the same directory sends no CWD.
	        if(!isBatch || isBatch && "TRUE".equalsIgnoreCase(""+getWorkFlowItem().getWfSession().getMiscHashMap().getOrDefault("FIRST_FS_FILE","FALSE")) || !lastDir.equals(dir))
	        {
	            String cdir = dir;

                // The server already sits in lastDir, so a subdirectory is entered by its relative
                // part: lastDir "/in" and dir "/in/sub" give cdir "sub". Because of the appended
                // slash, "/inbox" does not count as being under "/in".
                if(isBatch && lastDir.length() > 0 && dir.startsWith(lastDir + "/"))
                {
                    cdir = dir.substring(lastDir.length() + 1);
                }
                this.getClientAsFTP().changeWorkingDirectory(cdir);
          
	        }

	        try
	        {
	            // Copies the server timestamp of the entry whose name exactly equals nextFileName
	            // into fileProps. Errors here are only logged, so a failed listing does not stop
	            // the download.
	            if (resetDateTime) 
	            {
	              FTPFile[] ftpFileArr = this.getClientAsFTP().listFiles(nextFileName);
	              if (ftpFileArr != null && ftpFileArr.length > 0) 
	              {
	            	  
	                for (FTPFile ftpFile : ftpFileArr) 
	                {
	                  if (nextFileName.equals(ftpFile.getName())) 
	                  {
	                	
	                    if (ftpFile != null) 
	                    {
	                      fileProps.setFileTime(new Date(ftpFile.getTimestamp().getTimeInMillis()));
	                    }
	                  }
	                }
	              }
	            }
	        }
	        catch(Exception ex)
	        {
	            Log.debug(getClass(),ex);
	        }

	        
	        
	        // A new progress listener is set for each transfer, with the expected size used for
	        // progress reporting.
	        getClientAsFTP().setCopyStreamListener(new BGCopyStreamListener(workFlowItem,fileSize));
	        // The retrieve call's boolean result is not used; success is judged from the reply
	        // code read next.
	        this.getClientAsFTP().retrieveFile(nextFileName, fos);
	        
	        String replyString = this.getClientAsFTP().getReplyString();
	        
	
	        int reply = this.getClientAsFTP().getReplyCode();
	        
	        // PREVIOUS_DIR is updated before the reply is checked, so it changes even when the
	        // transfer reply is negative.
	        getWorkFlowItem().getWfSession().getMiscHashMap().put("PREVIOUS_DIR",dir);
	        
	        getWorkFlowItem().appendStatusMessage( " - " + LocalizedText.encodeKey("_REPLY_MSG_") + replyString);
	        if (!FTPReply.isPositiveCompletion(reply)) 
	        {
	          throw new BridgeGateException(LocalizedText.encodeKey("ERR_CMPLT_GET_REQ_") + replyString);
	        }
	        
	        
	        // Publishes the name, remote directory and local byte count as per-item session
	        // variables for later workflow steps.
	        if(getWorkFlowItem().getWfSession() != null)
	        {
	        	getWorkFlowItem().getWfSession().addWfItemVar(this.getWorkFlowItem().getId(), "FILENAME",nextFileName);
		        getWorkFlowItem().getWfSession().addWfItemVar(this.getWorkFlowItem().getId(), "FILE_LOCATION",dir);
		        getWorkFlowItem().getWfSession().addWfItemVar(this.getWorkFlowItem().getId(), "DATA_SIZE",""+file.length());
	        }

	    }
	    catch (SocketException se) 
	    {
	    	// On the first attempt a socket error is recorded but not thrown, and the method
	    	// returns right(true). On a retry the file is taken out of the session's processed
	    	// files and the error is thrown.
	    	if(retryCount==0)
	        {
		        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("ERR_SOK_EXCPT"));
		        Log.debug(getClass(),LocalizedText.getLocalizedString("ERR_SOK_EXCPT"));
		        hasSocketException = true;     
		    }
	    	else
	    	{
	    		//REMOVE ITEM
	    		getWorkFlowItem().getWfSession().removeFromProcessedFiles(fileProps, getWorkFlowItem().getId());
	    		
		        Log.debug(getClass(),se);
		        setHasMoreData(false);
		        getWorkFlowItem().appendStatusMessage(  LocalizedText.encodeKey("ERR_CMPLT_GET_REQ_") + LocalizedText.encodeKey("_HOST_") + host + LocalizedText.encodeKey("_DIR_NM_") + dir + "/" + nextFileName +"." + se.getMessage());
		        throw new BridgeGateException( LocalizedText.encodeKey("ERR_CMPLT_GET_REQ_") + LocalizedText.encodeKey("_HOST_") + host + LocalizedText.encodeKey("_DIR_NM_") + dir + "/" + nextFileName + "."+se.getMessage(),se);
	    	}
	    } 
	    catch(Exception e) 
	    {
	    	
	    	// Every other failure first removes this file from the session's processed files, then
	    	// ends data processing.
	    	getWorkFlowItem().getWfSession().removeFromProcessedFiles(fileProps, getWorkFlowItem().getId());
	    	
	        Log.debug(getClass(),"FTPAdapter exception =" + e.getMessage());
	        setHasMoreData(false);
	        String errMsg = "";
	        if (e.getMessage() != null) 
	        {
	          errMsg += (" " + e.getMessage());
	        } else 
	        {
	          errMsg += LocalizedText.encodeKey("ERR_FTP_NOT_SET");
	        }
	        
	        // SocketTimeoutException is not a subclass of SocketException, so read timeouts land
	        // here. Those whose message ends in "Read timed out" are returned as left(e) instead
	        // of thrown, and the finally block still runs.
	        if(e instanceof SocketTimeoutException && e.getMessage().endsWith("Read timed out"))
	        {
	        	   setHasMoreData(false);
	        	   return Either.left(e);
	        }
	        
	        getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("ERR_CMPLT_GET_REQ_") + LocalizedText.getLocalizedString("_HOST_") + host + LocalizedText.encodeKey("_DIR_NM_") + dir + "/" + nextFileName + "."+ errMsg);
	        
	        
	      
	        
	        throw new BridgeGateException(LocalizedText.encodeKey("ERR_CMPLT_GET_REQ_") + LocalizedText.getLocalizedString("_HOST_") + host + LocalizedText.getLocalizedString("_DIR_NM_") + dir + "/" + nextFileName + "." + errMsg, e);
	    
	    } 
	    finally 
	    {
	    	 // Restoring the start directory is best effort for non-batch calls; errors are
	    	 // swallowed so they cannot hide the real outcome.
	    	 try 
		        {
		            if (!isBatch) 
		            {
		                if (saveStartDir != null && saveStartDir.length() > 0) 
		                {
		                    this.getClientAsFTP().changeWorkingDirectory(saveStartDir);
		                }
		            }
		        } 
		        catch(Exception e) 
		        {
		        }
		 try 
	      {
	        // The output stream is always closed. A failure to close only adds a warning and does
	        // not change the result.
	        fos.close();
	      } 
	      catch(Exception e) {

	        getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("WRN_UNBL_CLS_GET_STREAM"));
	        Log.debug(getClass(),LocalizedText.getLocalizedString("WRN_UNBL_CLS_GET_STREAM"));
	      }
	    }
		
	    // The message is built in a supplier, so the elapsed time is only formatted when debug
	    // logging asks for it.
	    Log.debug(getClass(),()->{return "getFile() elapsed time " + DateUtil.formatTimeString( (System.nanoTime() - tm)/1000000, Locale.getDefault());});
	    return Either.right(hasSocketException);
	}

	 public void deleteFile(String fileName, boolean isBatch)
	   {
	     // Holds the starting directory for non-batch calls. It stays "" in batch mode, so the
	     // finally block then changes nothing.
	     String saveStartDir = "";
	     boolean deleteFlag = false;
	     try 
	     {
	       // The target directory is the field dir, not a parameter, so it must have been set
	       // before the call.
	       getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("FRG_ATTEMPT_DEL_FILE_") + dir + "/" + fileName);
	       // Non-batch calls remember the current directory and enter dir unless dir is null,
	       // empty or "."; batch calls assume the server is already in the right directory.
	       if (!isBatch) 
	       {
	         // save starting directory
	         saveStartDir = this.getClientAsFTP().printWorkingDirectory();

	         // change to targeted directory for list if one was supplied
	         if (dir != null && dir.length() > 0 && !dir.equals(".")) 
	         {
	        	 this.getClientAsFTP().changeWorkingDirectory(dir);
	         }
	       }
	     
	        // The file name is taken relative to the current directory. A false result only adds
	        // the MSG_SOME_FTP_NODEL status message; it is not an error.
	        deleteFlag = this.getClientAsFTP().deleteFile(fileName);
	     
	       getWorkFlowItem().appendStatusMessage( "-" + LocalizedText.encodeKey("_DELETED_")
	                                       + deleteFlag + "-"
	                                       + LocalizedText.encodeKey("_REPLY_MSG_")
	                                       + this.getClientAsFTP().getReplyString());
	       if (!deleteFlag) 
	       {
	         getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("MSG_SOME_FTP_NODEL"));
	       }
	     } 
	     catch(Exception e) 
	     {
	       // Failures are reported as status messages and never thrown, so callers cannot tell a
	       // failed delete from a successful one through the return.
	       String errMsg;
	       if (e.getMessage() != null) 
	       {
	         errMsg = " " + e.getMessage();
	       } else 
	       {
	         errMsg = LocalizedText.encodeKey("ERR_FTP_NOT_SET");
	       }
	       getWorkFlowItem().appendStatusMessage(  LocalizedText.encodeKey("ERR_FTP_DEL_") + LocalizedText.getLocalizedString("_HOST_") + host
	                                       + LocalizedText.encodeKey("_DIR_NM_") + dir + "/"
	                                       + fileName + "." + errMsg);
	       // The return inside catch still runs the finally block, so the directory is restored on
	       // failure too.
	       return;
	     } finally
	     {
	       try 
	       {
	         if (!isBatch) 
	         {
	           if (saveStartDir != null && saveStartDir.length() > 0) 
	           {
	        	   this.getClientAsFTP().changeWorkingDirectory(saveStartDir);
	           }
	         }
	       } 
	       catch(Exception e) 
	       {
	       }
	     }
	   }
	   

	 /**
     * recursively get the files, and subdirectories as specified
     * @param fullDir string full directory path
     * @param dir, last subdirectory to retrieve file listing
     * @param query string matching string for files
     * @param allSubDirs, flag to indicate to get all subdirectories
     * @return recuring listing of matched files
     */
    private ArrayList<FileProperties> getListingRecursive(String fullDir, String dir, String query, boolean allSubDirs) throws Exception
    {
        // Holds matches from this level, then from each subdirectory when allSubDirs is set.
        // fullDir is the path reported in results, while dir is the relative name used for the
        // CWD.
        ArrayList<FileProperties> fileListing = new ArrayList<FileProperties>();
        long tm = System.nanoTime();

        // A null query is treated as the empty string from here on.
        if (query == null){ query = ""; }
        // Stays true when dir is empty, so listing happens in the current directory. It also stays
        // true if the CWD call throws before returning.
        boolean changeDir = true;
        try
        {
            // If the CWD fails and dir starts with a slash or backslash, it is retried without
            // that character, relative to the current directory: "/data" becomes "data".
            if (dir.length() > 0) 
            {
                changeDir = this.getClientAsFTP().changeWorkingDirectory(dir);
                if(!changeDir)
                {
                    if(dir.startsWith("/") || dir.startsWith("\\") )
                    {
                        changeDir = this.getClientAsFTP().changeWorkingDirectory(dir.substring(1));
                    }
                }
             }
        } catch (Exception e) {
            Log.debug(getClass(),"Unable to change dir");
        }
        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("CHANGING_DIRECTORY") + " " + dir+" - " + LocalizedText.encodeKey("_REPLY_MSG_") +  this.getClientAsFTP().getReplyString());

        // When the directory cannot be entered, no files are returned and the closing CWD ".." is
        // not sent, which keeps the caller in its own directory.
        if(!changeDir){ return fileListing; }
        
        // list the whole directory and match the names locally
        String dirQry = query; 

        // An empty listing argument asks for the whole directory, and names are then filtered
        // locally by matchFileDirectory. This applies to recursive listings and to the "*.*" and
        // "**" masks.
        if(allSubDirs || query.equals("*.*") || query.equals("**"))
        {
            dirQry = "";
        }

        
        Log.debug(getClass(), ()->{return "getListingRecursive() 1 elapsed time " + DateUtil.formatTimeString( (System.nanoTime() - tm)/1000000, Locale.getDefault());});

        FTPFile[] ftpFiles = this.getClientAsFTP().listFiles(dirQry);
        int replyCode = this.getClientAsFTP().getReplyCode();

        // A 5xx reply to the listing with an empty query is retried with the no-argument
        // listFiles.
        if(replyCode>499 && replyCode < 600 && query.length() == 0)
        {

            Log.debug(getClass(), ()->{return "getListingRecursive() 2 elapsed time " + DateUtil.formatTimeString( (System.nanoTime() - tm)/1000000, Locale.getDefault());});

            ftpFiles = this.getClientAsFTP().listFiles();
        }


        if (ftpFiles != null && ftpFiles.length >0) {
                        
            Log.debug(getClass(),LocalizedText.getLocalizedString("_REPLY_MSG_") +   this.getClientAsFTP().getReplyString());
 
            for (int i = 0; i< ftpFiles.length; i++)
            {
            	String thisName = ftpFiles[i].getName();
            	int type = ftpFiles[i].getType();
            	
                // An entry is kept only if matchFileDirectory accepts it, it is neither a symbolic
                // link nor a directory, it is not ".", "./" or "..", containsDirectory(fullDir) is
                // true, its name is non-empty, and its name does not contain the text "such file
                // or directory".
                boolean addThisFile = matchFileDirectory(query, thisName);
                
                    
                if(addThisFile && type !=FTPFile.SYMBOLIC_LINK_TYPE && type!=FTPFile.DIRECTORY_TYPE && !("./".equals(thisName))
                        && !(".".equals(thisName)) && !("..".equals(thisName)) && containsDirectory(fullDir) && thisName.length() >0 && thisName.indexOf("such file or directory")==-1)
                {
                	
                	
               
                	//Cleanup Name
                	
                	if(thisName.indexOf("/")!=-1)
                	{
                		// Keeps only the part after the last slash, so "sub/a.txt" becomes "a.txt"
                		// and the path comes from fullDir instead.
                		thisName = thisName.substring(thisName.lastIndexOf("/")+1);
                	}
                	
                	if(thisName.indexOf("/")!=-1)
                	{
                		thisName = thisName.substring(thisName.lastIndexOf("/")+1);
                	}
                	
                    // The result records fullDir, the path below the listing root, together with
                    // the server timestamp and size of the entry.
                    FileProperties fileProps = new FileProperties(thisName, fullDir, ftpFiles[i].getTimestamp().getTime(), ftpFiles[i].getSize());
                    
                    fileListing.add(fileProps);
                }
                    
            }
        }

        getWorkFlowItem().appendStatusMessage( dir + " " + LocalizedText.encodeKey("FRG_LIST_SIZE_") + fileListing.size());

        
        
        // The directory is listed again as "." to find subdirectories. Symbolic links are followed
        // as well as directories.
        if(allSubDirs)
        {

            // check the subdirectories as well
            Log.debug(getClass(), ()->{return "getListingRecursive() 3 elapsed time " + DateUtil.formatTimeString( (System.nanoTime() - tm)/1000000, Locale.getDefault());});

            ftpFiles = this.getClientAsFTP().listFiles(".");
            if (ftpFiles != null && ftpFiles.length >0) 
            {
                getWorkFlowItem().appendStatusMessage(  " - " + LocalizedText.encodeKey("_REPLY_MSG_") +  this.getClientAsFTP().getReplyString());
                Log.debug(getClass(),LocalizedText.getLocalizedString("_REPLY_MSG_") +  this.getClientAsFTP().getReplyString());

                for (int i = 0; i< ftpFiles.length; i++)
                {
                    if(ftpFiles[i]!=null)
                    {
                        String newDir = ftpFiles[i].getName();
                        int type = ftpFiles[i].getType();

                        if( (type ==FTPFile.DIRECTORY_TYPE || type== FTPFile.SYMBOLIC_LINK_TYPE)
                                && !("./".equals(newDir)) && !(".".equals(newDir)) && !("..".equals(newDir)))
                        {
                            //append newDir to full dir
                            String newFullDir = fullDir;
                            // Builds the reported path of the child: fullDir "in" and entry "sub"
                            // give "in/sub", while an empty fullDir gives just "sub".
                            if (newFullDir.length() > 0) { newFullDir += "/";}
                            newFullDir += newDir;
                            // The recursive call enters the child by its relative name and ends
                            // with CWD "..", so this loop continues from the same directory.
                            fileListing.addAll(getListingRecursive(newFullDir, newDir, query, allSubDirs));

                        }
                    }
                }
            }
        }

        try
        {
        	// Undoes the entry made at the top so the caller continues in its own directory. It
        	// runs even when dir was empty, moving up from the start point; getListing restores
        	// its saved directory afterwards.
        	this.getClientAsFTP().changeWorkingDirectory("..");
        }catch(Exception e){
        	Log.debug(getClass(), "Unable to change dir");
        }
        Log.debug(getClass(),LocalizedText.getLocalizedString("FRG_LIST_SIZE_") + fileListing.size());
        // Reports the total time spent, including all recursive calls made from this level.
        Log.debug(getClass(), ()->{return "getListingRecursive() 4 elapsed time " + DateUtil.formatTimeString( (System.nanoTime() - tm)/1000000, Locale.getDefault());});
        
        return fileListing;
    }


       public ArrayList<FileProperties> getListing(String dir, String query) throws BridgeGateException
       {
    	  
    	// Start time for the elapsed-time debug lines.
    	long tm = System.nanoTime();
           
        // Filled only by the recursive listing. On any exception the method throws instead of
        // returning partial results.
        ArrayList<FileProperties> fileListing = new ArrayList<FileProperties>();
        try 
        {
            //make the query string consistent
            query = FileUtil.makePathConsistant(query);
                
            getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("FRG_LIST_FOR_") + query);

            //
            //parse the directory off the query
            //      
            parseRequiredDirectories(query);
            
            boolean allSubDirs = false;
            if(query.startsWith("**"))
            {
                allSubDirs = true;
                query = query.substring(2);
                if(query.length()>0 && query.charAt(0)=='/')
                {
                    query = query.substring(1);
                }
            }
            
            // One trailing slash or backslash is removed from dir: "/in/" becomes "/in".
            if(dir.endsWith("/") || dir.endsWith("\\"))
            {
                dir = dir.substring(0,dir.length()-1);
            }


            if (query.indexOf("/") != -1) 
            {
              query = query.substring(query.lastIndexOf("/") + 1);
              
              if(query.startsWith("**"))
              {
                  allSubDirs = true;
              }
            }
            
           
            Log.debug(getClass(),"Listing Query" + query);

                // The directory saved here is restored after the recursive listing. That restore
                // is not in a finally block, so it is skipped when the listing throws.
                String saveStartDir = this.getClientAsFTP().printWorkingDirectory();
      
               
      
                Log.debug(getClass(), ()->{return "getListing() 1 elapsed time " + DateUtil.formatTimeString( (System.nanoTime() - tm)/1000000, Locale.getDefault());});

                // The trimmed dir is passed as both the reported path and the directory to enter.
                fileListing.addAll(getListingRecursive(dir, dir, query, allSubDirs));
            
            if (saveStartDir != null && saveStartDir.length() > 0) 
            {
                getClientAsFTP().changeWorkingDirectory(saveStartDir);
            }
            getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("TOTAL_LIST_SIZE") + " " + fileListing.size());
            
        } 
        catch (UnknownHostException e) 
        {
            Log.debug(getClass(),e);
            setHasMoreData(false);
            getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("ERR_RET_FILE_LIST_") + host + " " +  LocalizedText.encodeKey("UNREACHEABLE") + "." + LocalizedText.encodeKey("ERR_CHK_CONN_"));
            throw new BridgeGateException(
                    LocalizedText.encodeKey("ERR_RET_FILE_LIST_") + host + " " +  LocalizedText.encodeKey("UNREACHEABLE") + "." + LocalizedText.encodeKey("ERR_CHK_CONN_"), e);
        }

        catch (ConnectException e) 
        {
            Log.debug(getClass(),e);
            setHasMoreData(false);
            getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("ERR_RET_FILE_LIST_") + host + "." + LocalizedText.encodeKey("ERR_REFUSE_CONN_"));
            throw new BridgeGateException(
                    LocalizedText.encodeKey("ERR_RET_FILE_LIST_") + host + "." + LocalizedText.encodeKey("ERR_REFUSE_CONN_"), e);
                } 
        catch (Exception e) 
        {
            String errMsg = "";
            if (e.getMessage() !=null) 
            {
              errMsg += (" " + e.getMessage());
             }
            Log.debug(getClass(),e);
            setHasMoreData(false);
            getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("ERR_RET_FILE_LIST_") + host + " for " + query + "." + errMsg);
            throw new BridgeGateException(
                    LocalizedText.encodeKey("ERR_RET_FILE_LIST_") + host + " " +  LocalizedText.encodeKey("FOR") + " " + query + "." + errMsg, e);
        }	
      
        Log.debug(getClass(), ()->{return "getListing() 2 elapsed time " + DateUtil.formatTimeString( (System.nanoTime() - tm)/1000000, Locale.getDefault());});
        
        return fileListing;
    }

    private boolean isBridgeGateCustomCommand(String cmd, String dir, String mask)
    {

        try
        {
            // The command is compared exactly, so the whole script line must equal the name; a
            // line with extra spaces or a trailing carriage return is sent to the server instead.
            if("GET_DIR_ONLY".equals(cmd))
            {

                // get the list of files in a directory for logging
                // getting directory contents
                long tm = System.nanoTime();
                // Collects files from every mask in the list, without duplicates.
                ArrayList<FileProperties> fileListing = new ArrayList<>();

                // A semicolon-separated mask is listed one part at a time, with duplicates dropped
                // through contains. Empty parts become "*.*", so "*.csv;;*.txt" runs three
                // listings, the middle one for "*.*".
                if(mask !=null && mask.indexOf(";")>-1)
                {
                    String[] fileMaskList = mask.split(";");
                    for(String aFileMask: fileMaskList)
                    {
                        if(aFileMask ==null || aFileMask.length() ==0)
                        {
                            aFileMask = "*.*";
                        }
                        // setFileMask overwrites the field on each pass, so afterwards fileMask
                        // holds the last part.
                        setFileMask(aFileMask);
                        ArrayList<FileProperties> tmpFileListing = getListing(dir, aFileMask);
                        for(FileProperties fp:tmpFileListing)
                        {
                           if(!fileListing.contains(fp))
                           {
                               fileListing.add(fp);
                           }
                        }
                    }
                }
                else
                {
                    // A mask without a semicolon, including null, is passed to getListing
                    // unchanged.
                    fileListing = getListing(dir, mask);
                }

                // The heading lines are written only when at least one file was found.
                if (fileListing.size() > 0) {
                    getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("CURR_DIR") + dir);
                    getWorkFlowItem().appendStatusMessage("File Date:_____________________File Size:____File Location/Name:");
                }
                // Each row is the date, the size right-aligned in 20 characters with spaces turned
                // into underscores, then "__" and path/name. Size "1024" becomes 16 underscores
                // followed by "1024".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                StringBuilder fl = new StringBuilder();
                for (FileProperties fp : fileListing) {

                    if(fl.length() > 0)
                    {
                        fl.append(",");
                    }
                    // Builds a comma-joined list of "path/name" entries. It is stored as
                    // FILELISTING, and is empty when nothing matched.
                    fl.append(fp.getFilePath() + "/" + fp.getFileName());

                    getWorkFlowItem().appendStatusMessage(
                            sdf.format(fp.getFileTime()) + String.format("%1$20s", fp.getFileSizeAsString()).replace(' ','_') + "__" + fp.getFilePath() + "/" + fp.getFileName());

                }
                getWorkFlowItem().getWfSession().addWfItemVar(this.getWorkFlowItem().getId(), "FILELISTING",""+fl.toString());

                // True tells the script runners that the line was handled here and must not be
                // sent to the server.
                return true;
            }


            // LOG_DIR runs exactly the same listing, logging and FILELISTING steps as
            // GET_DIR_ONLY.
            if("LOG_DIR".equals(cmd))
            {
                // get the list of files in a directory for logging
                // getting directory contents
                long tm = System.nanoTime();
                ArrayList<FileProperties> fileListing = new ArrayList<>();

                if(mask !=null && mask.indexOf(";")>-1)
                {
                    String[] fileMaskList = mask.split(";");
                    for(String aFileMask: fileMaskList)
                    {
                        if(aFileMask ==null || aFileMask.length() ==0)
                        {
                            aFileMask = "*.*";
                        }
                        setFileMask(aFileMask);
                        ArrayList<FileProperties> tmpFileListing = getListing(dir, aFileMask);
                        for(FileProperties fp:tmpFileListing)
                        {
                            if(!fileListing.contains(fp))
                            {
                                fileListing.add(fp);
                            }
                        }
                    }
                }
                else
                {
                    fileListing = getListing(dir, mask);
                }

                if (fileListing.size() > 0) {
                    getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("CURR_DIR") + dir);
                    getWorkFlowItem().appendStatusMessage("File Date:_____________________File Size:____File Location/Name:");
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                StringBuilder fl = new StringBuilder();
                for (FileProperties fp : fileListing) {

                    if(fl.length() > 0)
                    {
                        fl.append(",");
                    }
                    fl.append(fp.getFilePath() + "/" + fp.getFileName());

                    getWorkFlowItem().appendStatusMessage(
                            sdf.format(fp.getFileTime()) + String.format("%1$20s", fp.getFileSizeAsString()).replace(' ','_') + "__" + fp.getFilePath() + "/" + fp.getFileName());

                }
                getWorkFlowItem().getWfSession().addWfItemVar(this.getWorkFlowItem().getId(), "FILELISTING",""+fl.toString());

                return true;
            }


        } catch (Exception e) {

            // A listing failure is recorded as a session error and still counts as handled, so the
            // script continues and the line is not sent.
            getWorkFlowItem().getWfSession().appendErrorMessage("Exception in getting directory listing: " + e.getMessage(),this.getWorkFlowItem().getId());
            Log.debug(getClass(),e);
            return true;
        }



		
		// Any other line is not a custom command and is sent to the server by the caller.
		return false;
    }

    /**
     * Return a Map of number of files listed, number deleted, number not deleted, and skipped
     *
     *
     * @param ageInHours  number of hours in the past; older files are deleted
     */
public Map<String, String> deleteOlderThan(String dir, String query,  String ageInHours, Map<String, String> resultsMap) throws BridgeGateException
{


    // Start time for the elapsed-time debug lines.
    long tm = System.nanoTime();

//    This outer try block is to ensure disconnect is called in finally block
    try
    {


        LocalDateTime now = LocalDateTime.now();
        // The age is parsed as a whole number of hours, and a non-number ends in the generic catch
        // below. With now at 12:00 and "24", the cutoff is 12:00 the day before, and only files
        // strictly older than that are candidates.
        LocalDateTime ageDateTime = now.minusHours(Long.parseLong(ageInHours));


        //make the query string consistent
        query = FileUtil.makePathConsistant(query);

        getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("FRG_LIST_FOR_") + query);

        //
        //parse the directory off the query
        //
        parseRequiredDirectories(query);

        // Recursion and mask trimming follow the same rules as getListing. Here allSubDirs only
        // widens the listing argument; subdirectories are never entered.
        boolean allSubDirs = false;
        if(query.startsWith("**"))
        {
            allSubDirs = true;
            query = query.substring(2);
            if(query.length()>0 && query.charAt(0)=='/')
            {
                query = query.substring(1);
            }
        }

        if(dir.endsWith("/") || dir.endsWith("\\"))
        {
            dir = dir.substring(0,dir.length()-1);
        }


        if (query.indexOf("/") != -1)
        {
            query = query.substring(query.lastIndexOf("/") + 1);

            if(query.startsWith("**"))
            {
                allSubDirs = true;
            }
        }
               
        Log.debug(getClass(),"Listing Query" + query);
    
        // The starting directory is restored near the end of the try block. It is not restored
        // when an exception jumps to the catches, and disconnect follows in either case.
        String saveStartDir = this.getClientAsFTP().printWorkingDirectory();
    
        Log.debug(this.getClass(),()->"saveStartDir=" + saveStartDir);
        boolean changeDir = true;
    
        try
        {
            if (dir.length() > 0)
            {
                // Same CWD fallback as the recursive listing: a failed absolute path is retried
                // without its leading slash or backslash.
                changeDir = this.getClientAsFTP().changeWorkingDirectory(dir);
                if(!changeDir)
                {
                    if(dir.startsWith("/") || dir.startsWith("\\") )
                    {
                        changeDir = this.getClientAsFTP().changeWorkingDirectory(dir.substring(1));
                    }
                }
            }
        } catch (Exception e)
        {
            Log.debug(getClass(),()->"Unable to change dir");
        }
        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("CHANGING_DIRECTORY") + " " + dir+" - " + LocalizedText.encodeKey("_REPLY_MSG_") +  this.getClientAsFTP().getReplyString());
    
        // When the directory cannot be entered, only FILES_FOUND "0" is stored, and the finally
        // block still disconnects.
        if(!changeDir)
        {
            getWorkFlowItem().appendStatusMessage("No Files found to delete. Location: "+dir);
            resultsMap.put("FILES_FOUND","0");
            return resultsMap;
        }

        String currentDir = this.getClientAsFTP().printWorkingDirectory();
    
        Log.debug(this.getClass(),()->"current=" + currentDir);

        Log.debug(getClass(), ()->{return "deleteOlderThan() 1 elapsed time " + DateUtil.formatTimeString( (System.nanoTime() - tm)/1000000, Locale.getDefault());});

        // list the whole directory and match the names locally
        String dirQry = query;

        // Whole-directory listing with local matching, under the same rule as getListingRecursive.
        if(allSubDirs || query.equals("*.*") || query.equals("**"))
        {
            dirQry = "";
        }

        

        Log.debug(getClass(), ()->{return "deleteOlderThan() 1 elapsed time " + DateUtil.formatTimeString( (System.nanoTime() - tm)/1000000, Locale.getDefault());});


        FTPFile[] ftpFiles = this.getClientAsFTP().listDirectories();
        int replyCode = this.getClientAsFTP().getReplyCode();

        // This listing replaces the directory listing fetched just before; only these entries are
        // examined below.
        ftpFiles = this.getClientAsFTP().listFiles(dirQry);
        replyCode = this.getClientAsFTP().getReplyCode();

        // Any 5xx reply to the listing falls back to the no-argument listFiles, whatever the query
        // is.
        if(replyCode>499 && replyCode < 600)
        {

            Log.debug(getClass(), ()->{return "deleteOlderThan() 2 elapsed time " + DateUtil.formatTimeString( (System.nanoTime() - tm)/1000000, Locale.getDefault());});

            ftpFiles = this.getClientAsFTP().listFiles();

        }
    
        // Counts every non-directory entry, whether it matches the mask or not.
        long cntFilesFound = 0;
    
        if (ftpFiles != null && ftpFiles.length > 0)
        {
    
            Log.debug(getClass(), LocalizedText.getLocalizedString("_REPLY_MSG_") + this.getClientAsFTP().getReplyString());
    
            boolean deleteFlag = false;
            
            long cntDeleted = 0;
            long cntDelFailed = 0;
            long cntSkipped = 0;
        
            List<String> errors = Lists.newArrayList();
        
            try
            {
                for (int i = 0; i < ftpFiles.length; i++)
                {
    
                    // Directory entries are not counted or deleted.
                    if (!ftpFiles[i].isDirectory())
                    {

                        cntFilesFound++;

                        String thisName = ftpFiles[i].getName();
                        int type = ftpFiles[i].getType();
                    
                        // get the age of the file
                    
                        Calendar fileTimeStamp = ftpFiles[i].getTimestamp();
                        // The entry's timestamp is turned into a LocalDateTime using the zone
                        // carried by its own Calendar, then compared with the cutoff.
                        TimeZone tz = fileTimeStamp.getTimeZone();
                        ZoneId zoneId = tz.toZoneId();
                        LocalDateTime fileLocalDateTime = LocalDateTime.ofInstant(fileTimeStamp.toInstant(),zoneId);
                    
                        if(fileLocalDateTime.isBefore(ageDateTime))
                        {

                            // Files old enough but not matching the mask, and files not old
                            // enough, both add to cntSkipped.
                            boolean addThisFile = matchFileDirectory(query, thisName);
                        
                            if (addThisFile)
                            {
                            
                                // Delete File
                                try
                                {
                                    // Deletes by bare name in the directory entered above. A false
                                    // result counts as a failed delete and adds the server reply
                                    // to the distinct error texts.
                                    deleteFlag = this.getClientAsFTP().deleteFile(thisName);
                                    getWorkFlowItem().appendStatusMessage("-" + LocalizedText.encodeKey("_DELETED_") + deleteFlag + "-" + LocalizedText.encodeKey("_REPLY_MSG_") + this.getClientAsFTP().getReplyString());
                                    if (!deleteFlag)
                                    {
                                        cntDelFailed++;
                                        if(errors == null) errors = Lists.newArrayList();
                                        if(!errors.contains(LocalizedText.encodeKey("MSG_SOME_FTP_NODEL")))
                                            errors.add(LocalizedText.encodeKey("MSG_SOME_FTP_NODEL"));
                                        if(!errors.contains(this.getClientAsFTP().getReplyString()))
                                            errors.add(this.getClientAsFTP().getReplyString());
                                    } else
                                    {
                                        cntDeleted++;
                                    }
                                } catch (Exception ex)
                                {
                                    // An exception from one delete is counted as a failure, and
                                    // the loop continues with the next entry.
                                    cntDelFailed++;
                                    if(errors == null) errors = Lists.newArrayList();
                                    if(!errors.contains(LocalizedText.encodeKey("MSG_SOME_FTP_NODEL")))
                                        errors.add(LocalizedText.encodeKey("MSG_SOME_FTP_NODEL"));
                                
                                    String msg = ex!=null && ex.getMessage()!=null?ex.getMessage():"";
                                
                                    if(!msg.isEmpty() && errors.contains(msg))
                                        errors.add(this.getClientAsFTP().getReplyString());
                                }
                            
                            } else
                            {
                                cntSkipped++;
                            }
            
                        } else
                        {
                            cntSkipped++;
                        }
                    }
                }
            } finally {
                
                // Runs even if the loop throws, so the map always gets all four counts as strings.
                // For example, 8 files found, 3 deleted, 1 failed and 4 skipped give FILES_FOUND
                // "8", FILES_DELETED "3", FILES_DELETE_FAILED "1" and FILES_SKIPPED "4".
                resultsMap.put("FILES_FOUND",""+cntFilesFound);
                resultsMap.put("FILES_DELETED",""+cntDeleted);
                resultsMap.put("FILES_DELETE_FAILED",""+cntDelFailed);
                resultsMap.put("FILES_SKIPPED",""+cntSkipped);

                getWorkFlowItem().appendStatusMessage( "Found "+cntFilesFound+" total files in Location: " + dirQry );
                getWorkFlowItem().appendStatusMessage( "Deleted "+cntDeleted+" files. " );
                getWorkFlowItem().appendStatusMessage( "Failed to delete "+cntDelFailed+" files. " );
                getWorkFlowItem().appendStatusMessage( "Skipped "+cntSkipped+" files, not meeting age limit. " );
            }
        } else
        {
            // An empty listing stores only FILES_FOUND "0"; the other three keys are not set.
            getWorkFlowItem().appendStatusMessage("No Files found to delete. Location: "+dirQry);
            resultsMap.put("FILES_FOUND","0");
        }
    
        // Returns to the starting directory before the finally block disconnects.
        if (saveStartDir != null && saveStartDir.length() > 0)
        {
            getClientAsFTP().changeWorkingDirectory(saveStartDir);
        }
        
    } catch (UnknownHostException e)
    {
        // The three catches mirror getListing: each ends data processing and rethrows with a
        // localized message naming the host.
        Log.debug(getClass(),()->e);
        setHasMoreData(false);
        getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("ERR_RET_FILE_LIST_") + host + " " +  LocalizedText.encodeKey("UNREACHEABLE") + "." + LocalizedText.encodeKey("ERR_CHK_CONN_"));
        throw new BridgeGateException(
                LocalizedText.encodeKey("ERR_RET_FILE_LIST_") + host + " " +  LocalizedText.encodeKey("UNREACHEABLE") + "." + LocalizedText.encodeKey("ERR_CHK_CONN_"), e);
    } catch (ConnectException e)
    {
        Log.debug(getClass(),()->e);
        setHasMoreData(false);
        getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("ERR_RET_FILE_LIST_") + host + "." + LocalizedText.encodeKey("ERR_REFUSE_CONN_"));
        throw new BridgeGateException(
                LocalizedText.encodeKey("ERR_RET_FILE_LIST_") + host + "." + LocalizedText.encodeKey("ERR_REFUSE_CONN_"), e);
    } catch (Exception e)
    {
        String errMsg = "";
        if (e.getMessage() != null)
        {
            errMsg += (" " + e.getMessage());
        }
        Log.debug(getClass(),()->e);
        setHasMoreData(false);
        getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("ERR_RET_FILE_LIST_") + host + " for " + query + "." + errMsg);
        throw new BridgeGateException(
                LocalizedText.encodeKey("ERR_RET_FILE_LIST_") + host + " " +  LocalizedText.encodeKey("FOR") + " " + query + "." + errMsg, e);
    }
    finally
    {
        // The connection is always closed on the way out, including on early returns and
        // exceptions. Disconnect errors are only logged.
        try {
            disconnect();
        } catch (Exception e) {
            Log.debug(getClass(),()->e);
        }
    }
    
    // Same elapsed-time message as getListing, measured from the start of this method.
    Log.debug(getClass(), ()->{return "getListing() 2 elapsed time " + DateUtil.formatTimeString( (System.nanoTime() - tm)/1000000, Locale.getDefault());});
    
    return resultsMap;
}

    /**
      * Prior to obtaining the File List, execute ftp commands specified in the preScripting
      *
      */
     public void executePreFTPScript(String dir, String mask) throws Exception {
         
         
         
         // Lines are split on newline by a StringTokenizer, which returns no empty tokens, so
         // blank lines are skipped.
         try 
         {
           if (preScripting != null && preScripting.length() > 0) 
           {
             java.util.StringTokenizer tokenizer = 
               new java.util.StringTokenizer(preScripting, "\n");
             while (tokenizer.hasMoreTokens()) 
             {
                 String thisPre = tokenizer.nextToken();

                 // Custom commands are handled locally. Any other line is expanded with session
                 // variables through the adapter using id, and then sent as a raw command.
                 if(!isBridgeGateCustomCommand(thisPre, dir, mask))
                 {
                     getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("_PRE_SCRPT_") + adapter.expandWithSessionVars(id,thisPre,""));
                     Log.debug(getClass(),LocalizedText.getLocalizedString("_PRE_SCRPT_") + adapter.expandWithSessionVars(id,thisPre,""));
                     this.getClientAsFTP().sendCommand(adapter.expandWithSessionVars(id,thisPre,""));
                     // Only a 2xx reply lets the script go on. Any other code stops the remaining
                     // lines.
                     int reply = this.getClientAsFTP().getReplyCode();
                     getWorkFlowItem().appendStatusMessage(" - " + LocalizedText.encodeKey("_REPLY_MSG_") +  this.getClientAsFTP().getReplyString());
                     Log.debug(getClass(),LocalizedText.getLocalizedString("_REPLY_MSG_") +  this.getClientAsFTP().getReplyString());
                     if (!FTPReply.isPositiveCompletion(reply)) 
                     {
                       getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("ERR_CMPLT_REQ_")  + LocalizedText.encodeKey("_HOST_") + host + "." + LocalizedText.encodeKey("_MSG_NEG_RESP_BEFORE_") + reply + ":" + this.getClientAsFTP().getReplyString());
                       throw new BridgeGateException( LocalizedText.encodeKey("ERR_CMPLT_REQ_") + LocalizedText.encodeKey("_HOST_") + host + "." + LocalizedText.encodeKey("_MSG_NEG_RESP_BEFORE_") + reply + ":" + this.getClientAsFTP().getReplyString());
                     }
                 }
               
             }
            
           }  
         } 
         catch (Exception scriptPostException) 
         {
           // Every failure, including the BridgeGateException thrown just above, is wrapped again
           // with a message that contains the whole script text.
           Log.debug(getClass(),scriptPostException);
           setHasMoreData(false);
           getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("ERR_CMPLT_REQ_")  + LocalizedText.encodeKey("_HOST_")  + host + "." + LocalizedText.encodeKey("ERR_CHK_BEFORE_SCRPT_") + preScripting);
           throw new BridgeGateException( LocalizedText.encodeKey("ERR_CMPLT_REQ_") + LocalizedText.encodeKey("_HOST_")  + host + "." + LocalizedText.encodeKey("ERR_CHK_BEFORE_SCRPT_") + preScripting, scriptPostException);
         }
      }

      /**
       * Unlike the exact line match in isBridgeGateCustomCommand, this finds GET_DIR_ONLY anywhere
       * in the pre-script text, even inside a longer line.
       */
      public boolean isFileListingOnlyCommand() {
          if(            
          this.preScripting !=null && this.preScripting.indexOf("GET_DIR_ONLY")> -1)
          {
              return true;
          }
          return false;
      }

      /**
          * After all files are transferred, execute ftp commands specified in the postScripting
          *
          */
         public void executePostFTPScript(String dir, String mask) throws Exception
         {
           // Runs the post-script with the same rules as the pre-script: custom commands are
           // handled locally, other lines are expanded and sent, and only 2xx replies pass.
           try 
           {
             if (postScripting != null && postScripting.length() > 0) 
             {
               if (postScripting != null && postScripting.length() > 0) 
               {
                 java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(postScripting, "\n");
                 while (tokenizer.hasMoreTokens()) 
                 {
                     String thisPost = tokenizer.nextToken();
                     if(!isBridgeGateCustomCommand(thisPost, dir, mask))
                     {
                         getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("_POST_SCRPT_") + " " + adapter.expandWithSessionVars(id,thisPost,""));
                         this.getClientAsFTP().sendCommand(adapter.expandWithSessionVars(id,thisPost,""));
                         int reply = this.getClientAsFTP().getReplyCode();
                         getWorkFlowItem().appendStatusMessage(" - " + LocalizedText.encodeKey("_REPLY_MSG_") +  this.getClientAsFTP().getReplyString());
                         if (!FTPReply.isPositiveCompletion(reply)) 
                         {
                           getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("ERR_CMPLT_REQ_")  + LocalizedText.encodeKey("_HOST_") + host + "." + LocalizedText.encodeKey("_MSG_NEG_RESP_AFTER_") + reply + ":" + this.getClientAsFTP().getReplyString());
                           throw new BridgeGateException( LocalizedText.encodeKey("ERR_CMPLT_REQ_")  + LocalizedText.encodeKey("_HOST_") + host + "." + LocalizedText.encodeKey("_MSG_NEG_RESP_AFTER_") + reply + ":" + this.getClientAsFTP().getReplyString());
                         }
                     }
                 }
               }
               
              
              
             }
           } 
           catch (Exception scriptPostException) 
           {
             Log.debug(getClass(),scriptPostException);
             setHasMoreData(false);
             // Failures are wrapped with the whole post-script text and thrown; unlike the
             // pre-script path, no status message is added at this point.
             throw new BridgeGateException( LocalizedText.encodeKey("ERR_CMPLT_REQ_") + LocalizedText.encodeKey("_HOST_") + host + ". "  + LocalizedText.encodeKey("ERR_CHK_AFTER_SCRPT_") + postScripting, scriptPostException);
           }
         }


         public void putFile(String destDir, String destFileName, DataStream ds) throws Exception
         {
             // Convenience form for a single, non-batch upload with a retry count of 0.
             putFile(destDir, destFileName, ds, false, 0);
         }

         	  public void putFile(String destDir, String destFileName, DataStream ds, boolean isBatch, int retry) throws Exception 
         	  {
         	    // Uploads from the data stream's file when it has one, otherwise from its bytes
         	    // held in memory. The stream is closed in the finally block.
         	    InputStream is = null;
         	    if(ds.getFile() !=null)
         	    {
         	    	is = new FileInputStream (ds.getFile());
         	    }
         	    else
         	    {
         	    	is = new ByteArrayInputStream(ds.getAsByteArray());
         	    }
         	    
         	    // Holds the starting directory for non-batch calls; it stays "" in batch mode, so
         	    // nothing is restored then.
         	    String saveStartDir = "";
         	    
         	    try 
         	    {
         	      String replyString = "";
         	      int reply = 0;
         	      // Check if directory directory is supplied!
         	      if (destDir != null && destDir.length() > 0)  
         	      {
                      // Directory used by the previous transfer in this session, or "" before the
                      // first one.
                      String lastDir = getWorkFlowItem().getWfSession().getMiscHashMap().getOrDefault("PREVIOUS_DIR", "");

                      if (!isBatch) 
                      {
         	        	saveStartDir = this.getClientAsFTP().printWorkingDirectory();
         	          }



         	        	
                    // Same CWD rule as getFile: the directory is entered unless this is a batch
                    // call for a later file in the same directory.
                    if (!isBatch || isBatch && "TRUE".equalsIgnoreCase("" + getWorkFlowItem().getWfSession().getMiscHashMap().getOrDefault("FIRST_FS_FILE", "FALSE")) || !lastDir.equals(destDir)) 
                    {

                        String cdir = destDir;

                        // Both the test and the substring use destDir, and apply only when lastDir
                        // is a parent directory of the target; lastDir must be at least two
                        // characters long here.
                        if (isBatch && lastDir.length() > 1 && destDir.startsWith(lastDir + "/"))
                         {
                            cdir = destDir.substring(lastDir.length() + 1);
                        }
         	          	  
                            // The reply from this CWD decides whether the creation and fallback
                            // steps below run.
                            this.getClientAsFTP().changeWorkingDirectory(cdir);

                            replyString = this.getClientAsFTP().getReplyString();
                            reply = this.getClientAsFTP().getReplyCode();
         	              if (!FTPReply.isPositiveCompletion(reply))
                          {
         	                // The reply text is matched in lower case. A "no such file" or "file
         	                // not found" reply creates the path when the adapter attribute
         	                // CREATE_DIRS is "TRUE" in any case, then retries the CWD.
         	                if (replyString.toLowerCase().contains("no such file") ||
         	                		replyString.toLowerCase().contains("file not found")) 
         	                {
         	                	String createDirs = (String)adapter.getAdapterAttributeMap().get("CREATE_DIRS");
         	                	if("TRUE".equalsIgnoreCase(createDirs))
         	                	{
         	                		this.makeDirectories(this.getClientAsFTP(), cdir);
         	                		this.getClientAsFTP().changeWorkingDirectory(cdir);
         	                		replyString = this.getClientAsFTP().getReplyString();
         	                		reply = this.getClientAsFTP().getReplyCode();
         	                		getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_FTP_DIR_CREATED") + cdir);
         	                	} 
         	                	else 
         	                	{
         	                		getWorkFlowItem().appendStatusMessage("CWD " + cdir + " - " + LocalizedText.encodeKey("_REPLY_MSG_") + replyString);
         	                	}
         	                }
                            // If the CWD still fails and destDir is relative, it is tried as an
                            // absolute path: "out/x" becomes "/out/x".
                            if (!FTPReply.isPositiveCompletion(reply) && !destDir.startsWith("/"))
                            {
         	                  this.getClientAsFTP().changeWorkingDirectory("/" + destDir);
         	                  replyString = this.getClientAsFTP().getReplyString();
         	                  reply = this.getClientAsFTP().getReplyCode();
         	                }
         	              }

         	              // create the directories contained in the destination file name
         	              if(destFileName.indexOf("/")>0){
         	            	 String newDir = destFileName.substring(0, destFileName.lastIndexOf("/"));
           	            	 this.makeDirectories(this.getClientAsFTP(), newDir);
         	              }

         	              // Still unable to enter the directory: without CREATE_DIRS the
         	              // connection is closed and the reply text is thrown.
         	              if (!FTPReply.isPositiveCompletion(reply)) 
         	              {
         	            	String createDirs = (String)adapter.getAdapterAttributeMap().get("CREATE_DIRS");
         	            	if(!"TRUE".equalsIgnoreCase(createDirs)){
         	            		getWorkFlowItem().appendStatusMessage("CWD " + destDir + " - " + LocalizedText.encodeKey("_REPLY_MSG_") + replyString);
         	            		disconnect();
         	            		throw new BridgeGateException(replyString);
         	            	}

         	                // In batch mode the path is made absolute and its trailing slash
         	                // removed. "/out/in" holds two slashes and is created level by level;
         	                // "/out" holds one and gets a single MKD.
         	                if(isBatch){
         	            	  String fixedDestDir = destDir.startsWith("/")?destDir:"/"+destDir;
         	            	  //remove 'ending' slash
         	            	  if(fixedDestDir.endsWith("/")) fixedDestDir = fixedDestDir.substring(0, fixedDestDir.length()-1);
         	            	  int count = StringUtils.countMatches(fixedDestDir, "/");
         	            	  //NOTE: '/' counts as 1!, thus, fix to be more than 1!
         	            	  if(count > 1){
         	                      makeDirectories(this.getClientAsFTP(), fixedDestDir);
         	            	  } else
         	            	  	this.getClientAsFTP().makeDirectory(destDir.startsWith("/")?destDir:"/"+destDir);
         	                }
         	                else
         	                //Try to create directory
         	                this.getClientAsFTP().makeDirectory(destDir.startsWith("/")?destDir:"/"+destDir);
         	                // A failed directory creation, or a failed CWD into the created
         	                // directory, closes the connection and throws the server's reply.
         	                reply = this.getClientAsFTP().getReplyCode();
         	                if (!FTPReply.isPositiveCompletion(reply)) 
         	                {
         	                  replyString = this.getClientAsFTP().getReplyString();
         	                  getWorkFlowItem().appendStatusMessage("MKD " + destDir + " - " + LocalizedText.encodeKey("_REPLY_MSG_") + replyString);
         	                  disconnect();
         	                  throw new BridgeGateException(replyString);
         	                } 
         	                else 
         	                {
         	                  this.getClientAsFTP().changeWorkingDirectory(destDir.startsWith("/")?destDir:"/"+destDir);
         	                  reply = this.getClientAsFTP().getReplyCode();
         	                  
         	                  if (!FTPReply.isPositiveCompletion(reply)) 
         	                  {
         	                    replyString = this.getClientAsFTP().getReplyString();
         	                    getWorkFlowItem().appendStatusMessage("CWD " + destDir + " - " + LocalizedText.encodeKey("_REPLY_MSG_") + replyString);
         	                    disconnect();
         	                    throw new BridgeGateException(replyString);
         	                  }
         	                }
         	              }
         	          	
         	        }
         	      }


         	        // Recorded for the next batch call, which compares it with its own destDir.
         	        getWorkFlowItem().getWfSession().getMiscHashMap().put("PREVIOUS_DIR",destDir);

         	        getClientAsFTP().setBufferSize(0);
         	        
         	        getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("FRG_STORE_") + destFileName);
         	        // The progress listener is sized from the data stream, and a new one is set
         	        // for each upload.
         	        getClientAsFTP().setCopyStreamListener(new BGCopyStreamListener(workFlowItem,ds.getDataStreamSize()));
         	        // The store call's boolean result is not used; a non-2xx reply closes the
         	        // connection and throws.
         	        this.getClientAsFTP().storeFile(destFileName, is);
         	        
         	        replyString = this.getClientAsFTP().getReplyString();
         	        getWorkFlowItem().appendStatusMessage(" - " + LocalizedText.encodeKey("_REPLY_MSG_") + replyString);
         	        reply = this.getClientAsFTP().getReplyCode();
         	        if (!FTPReply.isPositiveCompletion(reply)) 
         	        {
         	          disconnect();
         	          throw new BridgeGateException(replyString);
         	        }
         	    }
         	    catch (SocketException se) 
         	    {

         	        // Each failure ends data processing and closes the connection before being
         	        // rethrown wrapped with the host and target directory.
         	        Log.debug(getClass(),se.getMessage());
         	        setHasMoreData(false);
         	        getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("ERR_CMPLT_PUT_REQ_")+ LocalizedText.encodeKey("ERR_SND_DATA") + LocalizedText.encodeKey("_HOST_") + host + LocalizedText.encodeKey("_OUT_DIR_NM_")+ destDir + " " + se.getMessage());
         	        disconnect();
         	        throw new BridgeGateException( LocalizedText.encodeKey("ERR_CMPLT_PUT_REQ_")+ LocalizedText.encodeKey("ERR_SND_DATA") + LocalizedText.encodeKey("_HOST_") + host + LocalizedText.encodeKey("_OUT_DIR_NM_")+ destDir + " " + se.getMessage(), se);
         	      } catch (Exception innerEx) 
         	      {


					Log.debug(getClass(),innerEx.getMessage());
         	        setHasMoreData(false);
         	         getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("ERR_CMPLT_PUT_REQ_") + LocalizedText.encodeKey("ERR_CHK_OUT_DIR_")+ LocalizedText.encodeKey("_HOST_") + host + LocalizedText.encodeKey("_OUT_DIR_NM_")+ destDir + " " + innerEx.getMessage());
         	        disconnect();
         	        throw new BridgeGateException( LocalizedText.encodeKey("ERR_CMPLT_PUT_REQ_")+ LocalizedText.encodeKey("ERR_CHK_OUT_DIR_") + LocalizedText.encodeKey("_HOST_") + host + LocalizedText.encodeKey("_OUT_DIR_NM_")+ destDir + " " + innerEx.getMessage(), innerEx);
         	      } finally 
         	      {
         	    	  
         	    	 // Returns non-batch calls to the directory they started in. Errors are
         	    	 // swallowed because the connection may already be closed here.
         	    	 try 
        	        {
        	            if (!isBatch) 
        	            {
        	                if (saveStartDir != null && saveStartDir.length() > 0) 
        	                {
        	                    this.getClientAsFTP().changeWorkingDirectory(saveStartDir);
        	                }
        	            }
        	        } 
        	        catch(Exception e) 
        	        {
        	        }
         	    	 
         	    	 
         	         try {
         	          // The input stream is always closed; a failure to close only adds a warning.
         	          is.close();
         	        } catch(Exception e) 
         	        {
         	            getWorkFlowItem().appendStatusMessage( LocalizedText.encodeKey("WRN_UNBL_CLS_PUT_STREAM"));
         	            
         	         
         	        }
         	      }
         	  }



         	 /**
         	  * Enters each path element in turn, creating it with MKD when the CWD fails, and
         	  * returns false at the first MKD that fails. The starting directory is restored in
         	  * all cases.
         	  */
         	 public static boolean makeDirectories(FTPClient ftpClient, String dirPath) throws IOException 
         	 {

         		String saveStartDir = "";

         		 try
         		 {
         	        saveStartDir = ftpClient.printWorkingDirectory();


         	        // Empty elements stand for the root. "/a/b" splits to "", "a" and "b", so
         	        // creation starts at "/". A doubled slash jumps back to the root in the
         	        // middle, and split drops trailing empty parts, so "a/b/" is handled like
         	        // "a/b".
         	        String[] pathElements = dirPath.split("/");
         	        if (pathElements != null && pathElements.length > 0) {
         	            for (String singleDir : pathElements) {
         	            	
         	            	if(singleDir.isEmpty()) singleDir = "/";
         	            	
         	                // For "/out/new" where "/out" exists: "/" and "out" are entered, "new"
         	                // fails CWD, so it is created and then entered, and the method returns
         	                // true.
         	                boolean existed = ftpClient.changeWorkingDirectory(singleDir);
         	                if (existed == false) {
         	                    boolean created = ftpClient.makeDirectory(singleDir);
         	                    if (created) {
         	                        ftpClient.changeWorkingDirectory(singleDir);
         	                    } else {
         	                    	return false;
         	                    }
         	                }
         	            }
         	        }

         	        // Returns true once every element has been entered or created.
         	        return true;
         		 }
         		 finally
         		 {
         	         // Restoring the directory is best effort; errors are swallowed so they do not
         	         // replace the return value or the original exception.
         	         try
         	         {
         	             if (saveStartDir != null && saveStartDir.length() > 0)
         	             {
         	            	ftpClient.changeWorkingDirectory(saveStartDir);
         	             }
         	         }
         	         catch(Exception e)
         	         {
         	         }
         		 }
         	}
     
	public IAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(IAdapter adapter) {
		this.adapter = adapter;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAscii() {
		return ascii;
	}

	public void setAscii(String ascii) {
		this.ascii = ascii;
	}

	public String getDestFileName() {
		return destFileName;
	}

	public void setDestFileName(String destFileName) {
		this.destFileName = destFileName;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFileMask() {
		return fileMask;
	}

	/**
	 * Also called by isBridgeGateCustomCommand for each mask part, so this value can change while
	 * a script runs.
	 */
	public void setFileMask(String fileMask) {
		this.fileMask = fileMask;
	}

	public String getHost() {
		return host;
	}

	/**
	 * May carry a port after a colon, which connect splits off.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasv() {
		return pasv;
	}

	public void setPasv(String pasv) {
		this.pasv = pasv;
	}

	public String getPostScripting() {
		return postScripting;
	}

	public void setPostScripting(String postScripting) {
		this.postScripting = postScripting;
	}

	public String getPreScripting() {
		return preScripting;
	}

	public void setPreScripting(String preScripting) {
		this.preScripting = preScripting;
	}

	public String getSaveDir() {
		return saveDir;
	}

	public void setSaveDir(String saveDir) {
		this.saveDir = saveDir;
	}

	public String getSsh() {
		return ssh;
	}

	public void setSsh(String ssh) {
		this.ssh = ssh;
	}

	public String getSsl() {
		return ssl;
	}

	public void setSsl(String ssl) {
		this.ssl = ssl;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	
	public String getConnectionStrategy() {
		return connectionStrategy;
	}

	public void setConnectionStrategy(String connectionStrategy) {
		this.connectionStrategy = connectionStrategy;
	}

	public boolean isHasMoreData() {
		return hasMoreData;
	}

	/**
	 * Set to false by the error paths in this class.
	 */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public IWorkflowItem getWorkFlowItem() {
		return workFlowItem;
	}
	
	/**
	 * Must be set before connect or any transfer, since almost every method writes status messages
	 * through it and reads the session from it.
	 */
	public void setWorkFlowItem(IWorkflowItem workflowItem) 
	{
		this.workFlowItem = workflowItem;
	}

	/**
	 * Returns the port recorded by the last connect, or 21 before connect has run.
	 */
	public int getPort() {
		return this.port_to_connect;
	}
}
