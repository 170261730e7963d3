/*
 * Runs one background daemon thread that saves AS2 server events to disk as serialized Java
 * objects, one file per event key and type, under the "events" folder of the AS2 root. Callers
 * hand events to addToQueue. The thread drains that queue and calls writeEvent for each event. The
 * static helpers read this state back or delete it. findEvents passes matching event files to
 * AS2Server.addEventFromFile, and removeEvents deletes them. recoverAS2MDNMessage and
 * recreateAS2MDNEvent rebuild an MDN and its event from ".mdn" files in the archive folder. The
 * thread stops when keepGoing or the static isShutdown flag is cleared or set.
 */
package com.norsalor.as2.app;

import com.norsalor.as2.logging.Level;
import com.norsalor.as2.message.AS2Message;
import com.norsalor.as2.message.AS2MessageMDN;
import com.norsalor.as2.util.IOUtilOld;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.events.AS2ServerEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeUtility;

public class AS2EventPersister extends Thread {

  /**
   * Unbounded queue, so put only blocks if the thread is interrupted. The thread started by the
   * constructor is its only reader.
   */
  private BlockingQueue<AS2ServerEvent> queue = new LinkedBlockingQueue<>();
  private AtomicBoolean keepGoing = new AtomicBoolean(true);//active until set to false
  /**
   * Set by shutdown() and by run()'s finally block. Once true, getInstance never builds a new
   * instance, and run() leaves its loop.
   */
  private static boolean isShutdown = false;
    private final static BridgeGateController bc = BridgeGateController.getInstance();
    private final static Object lockObject = new Object();

  private static AS2EventPersister instance = null;
  
  /**
   * Resolved once when the class loads, so a later change to AS2Root does not move the events
   * folder.
   */
  private static String eventPathStr = (BridgeGateController.getInstance().AS2Root + File.separator + "events");
  private static final Lock instanceLock = new ReentrantLock();
  
    private AS2EventPersister() {
        super("AS2EventPersister");
        this.setDaemon(true);
        // The hook only clears keepGoing. The run loop sees this within one 500 ms poll and ends.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
              AS2EventPersister.this.interruptThread();
            }
        });
        //create events folder if it doesn't exist
        if(!new File(eventPathStr).exists()){
            new File(eventPathStr).mkdirs();
        }
        // The thread starts as soon as getInstance constructs the singleton, so events can be
        // queued right away.
        start();
    }

    /**
     * The key argument is not used. The event goes on the queue and is written later on the
     * persister thread, not in the caller's thread.
     */
    public void addToQueue(String key, AS2ServerEvent as2event){
        try{
        queue.put(as2event);
        } catch (Exception ex) {
            AS2Server.write("[" + AS2EventPersister.class + "] addToQueue() error: " + ex.getMessage());
        } finally {
            // Runs in finally, so the debug trace appears even when put failed.
            if ("DEBUG".equalsIgnoreCase(BridgeGateController.getInstance().AS2LogLevel)) {
                AS2Server.log(Level.FINEST, "[" + AS2EventPersister.class + "] addToQueue() event: " + as2event.toString());
            }
        }
    }
    
  /**
   * Double-checked creation under both the method monitor and instanceLock. It returns the
   * existing instance even after shutdown. It returns null only if shutdown came before any
   * instance was built, or if construction threw.
   */
  public static synchronized AS2EventPersister getInstance() {
    try {
      if (instance == null && isShutdown == false) {
          instanceLock.lock();
          try {
              if (instance == null && isShutdown == false) {
                  // the constructor starts the thread
                  instance = new AS2EventPersister();
              }
          } finally {
              instanceLock.unlock();
          }
      }
    } catch (Exception ex) {
            AS2Server.write("[" + AS2EventPersister.class + "] getInstance() error: " + ex.getMessage());
    }
    return instance;
  }
  
  /**
   * Only clears the flag and does not interrupt a poll in progress. The loop exits within about
   * 500 ms, and any events still queued are left unwritten.
   */
  public void interruptThread() {
    AS2Server.write("[" + AS2EventPersister.class + "] interruptThread().");
    this.keepGoing.set(false);
  }
  
  /**
   * Loop until told to stop
   */
  @Override
  public void run() {
	  try {
		  AS2Server.write("[" + AS2EventPersister.class + "] run() starting.");
          while (this.keepGoing.get() && isShutdown == false) {
              try {
                // The timed poll lets the loop recheck both flags while idle. An interrupt from
                // shutdown() surfaces here as InterruptedException, which the catch below logs
                // before the while condition sees isShutdown.
                AS2ServerEvent eventToPersist = this.queue.poll(500, TimeUnit.MILLISECONDS);
                if (eventToPersist != null) {
                    writeEvent(eventToPersist);
                }
              } catch (Exception ex) {
            	  // A failure on one event is logged and the loop keeps going with the next one.
            	  AS2Server.write("[" + AS2EventPersister.class + "] run() error1: " + ex.getMessage());
              }
          }
	  } catch (Exception|Error msg) {
		try {
			StringWriter s =new StringWriter();
			msg.printStackTrace(new PrintWriter(s));
			String msg1=s.toString() + msg.getLocalizedMessage();
			AS2Server.write("[" + AS2EventPersister.class + "] run() error2: " + msg1);
		} catch(Exception ex){
            AS2Server.write("[" + AS2EventPersister.class + "] run() error3: " + ex.getMessage());
		}
	  } finally {
	      // Runs on every exit path, including an Error. This stops getInstance from creating a
	      // replacement thread after this one has ended.
	      keepGoing.set(false);
          isShutdown = true;
      }
      AS2Server.write("[" + AS2EventPersister.class + "] AS2EventPersister run() shuttingdown.");
  }

    public static void shutdown(){
        if ( instance != null) {
            isShutdown = true;
            // Wakes the thread if it is blocked in poll, so it can exit before the join deadline.
            instance.interrupt();
            try {
                // Waits at most one second. The caller continues even if the thread is still
                // running.
                instance.join(1000);
            } catch (InterruptedException ex) {
                AS2Server.write("[" + AS2EventPersister.class + "] shutdown() InterruptedException: " + ex.getMessage());
            }
        }
    }

  /**
   * Serializes the whole event with ObjectOutputStream, so the event's class must be Serializable
   * or the error is logged and nothing is written.
   */
  public void writeEvent(AS2ServerEvent event) {
    try {
      // The name is the event's "AS2ServerEvent-Key" data plus "-" plus its type. For example, key
      // "msg1" and type 3 give "msg1-3" before cleanFilename runs. A later event with the same key
      // and type replaces the earlier file.
      String fname = (String) event.getData("AS2ServerEvent-Key") + "-" + event.getType();
        String fileName = IOUtilOld.cleanFilename(fname, null);

        File f = new File(eventPathStr  + File.separator + fileName);
        // Backslashes are turned into forward slashes on the absolute path before the file is
        // reopened.
        fileName = f.getAbsolutePath().replace('\\', '/');
        f = new File(fileName);
        if(!f.exists()) {
            f.createNewFile();
        }
        // FileOutputStream truncates any existing file, so only the latest event for a name is
        // kept.
        try(FileOutputStream fos = new FileOutputStream(f)) {
            try(ObjectOutputStream objectOut = new ObjectOutputStream(fos)) {
              objectOut.writeObject(event);
                try {
                    objectOut.flush();
                } catch(Exception ex) {
                    
                }
            }
        }

    } catch(Exception ex) {

            AS2Server.write("[" + AS2EventPersister.class + "] writeEvent() error: " + ex.getMessage());
    } finally {
      if("DEBUG".equalsIgnoreCase(BridgeGateController.getInstance().AS2LogLevel)) {
            AS2Server.log(Level.FINEST, "[" + AS2EventPersister.class + "] writeEvent() event: " + event.toString());
      }
    }
  }

  /**
   * Returns true if at least one event file name contains the cleaned key. This happens even when
   * loading that file failed, because retval is set after the inner catch.
   */
  public static boolean findEvents(String eventKey) {
    long tm = System.currentTimeMillis();
    boolean retval = false;
    try
    {
      File f = new File(eventPathStr);
      String fileName = f.getAbsolutePath().replace('\\', '/');
      f = new File(fileName);
      final Path testPath = f.toPath();

      String eventFileName = IOUtilOld.cleanFilename(eventKey, null);

      // Substring match: key "A1" also matches a file named "A10-2".
      try(DirectoryStream<Path> ds = Files.newDirectoryStream(testPath, p -> p.getFileName().toString().contains(eventFileName))) {
        for (Path path : ds) {
            try {
                AS2Server.addEventFromFile(path.toFile());
            } catch (Exception ex) {
                AS2Server.write("[" + AS2EventPersister.class + "] findEvents()2 error: " + ex.getMessage());

            }
          // Set after the try/catch, so a file whose load threw still counts as found.
          retval = true;
        }
      }
    }
    catch (Exception e) {

            AS2Server.write("[" + AS2EventPersister.class + "] findEvents()3 error: " + e.getMessage());
    }
    finally {
        if ("DEBUG".equalsIgnoreCase(BridgeGateController.getInstance().AS2LogLevel)) {
            AS2Server.log(Level.FINEST, "[" + AS2EventPersister.class + "] API Timing: findEvents: " + (System.currentTimeMillis() - tm));
        }
    }
    return retval;
  }

  /**
   * Builds an MDN-sent or MDN-received event from the archived MDN for this key. It returns null
   * for a null or empty key, when recovery yields no data, or when an exception is thrown.
   */
  public static AS2ServerEvent recreateAS2MDNEvent(String eventKey, boolean isSend) {
    AS2ServerEvent as2Event = null;
    try
    {
      if(eventKey != null && !eventKey.isEmpty()) {
        AS2ServerEvent tmpAs2Event = new AS2ServerEvent(isSend ? AS2ServerEvent.AS2_MDN_SENT : AS2ServerEvent.AS2_MDN_RECEIVED, "", new Date());
        AS2MessageMDN msgMdn = recoverAS2MDNMessage(eventKey);
        if (msgMdn != null) {
            tmpAs2Event.setData("IN_FILENAME",msgMdn.getAttribute("IN_FILENAME"));
            tmpAs2Event.setData("MDN_FILENAME",msgMdn.getAttribute("MDN_FILENAME"));
            tmpAs2Event.setData("MDN_FILELOCATION",msgMdn.getAttribute("MDN_FILELOCATION"));
            
            // recoverAS2MDNMessage always returns an object, so the data check is what signals
            // that a matching .mdn file was found.
            if (msgMdn.getData() != null) {
                tmpAs2Event.setMdn(msgMdn);
                as2Event = tmpAs2Event;
            }
        }
      }
    }
    catch (Exception ex)
    {
            AS2Server.write("[" + AS2EventPersister.class + "] recreateAS2MDNEvent()3 error: " + ex.getMessage());
    }
    finally {
        if ("DEBUG".equalsIgnoreCase(BridgeGateController.getInstance().AS2LogLevel)) {
            AS2Server.log(Level.FINEST, "[" + AS2EventPersister.class + "] recreateAS2MDNEvent() event: " + String.valueOf(as2Event));
        }
    }
    return as2Event;

  }

  /**
   * Searches the archive folder for ".mdn" files tied to the key and fills one AS2MessageMDN from
   * them. It always returns that object, and its fields stay unset when no file matches.
   */
  public static AS2MessageMDN recoverAS2MDNMessage(String eventKey)
  {
    AS2MessageMDN retVal = new AS2MessageMDN(new AS2Message());
    long tm = System.currentTimeMillis();
    try
    {
        File archiveDir = new File(bc.AS2Root + File.separator + "archive");
        // Creates the archive folder if it is missing, so the listing below runs on an empty
        // folder instead of failing.
        if(archiveDir.exists() || archiveDir.mkdirs()) {
            Path archivePath = Paths.get(archiveDir.getAbsolutePath());
            String tmpEventKey = eventKey;
            try {
                if(eventKey != null && !eventKey.isEmpty()) {
                    // Angle brackets are removed first, so a message ID key like "<abc@host>" is
                    // matched as "abc@host".
                    tmpEventKey = String.valueOf(eventKey).replaceAll("<","").replaceAll(">","");
                }
            } catch(Exception ex) {

            }

            final String eventFileName = IOUtilOld.cleanFilename(tmpEventKey, null);

            // The match is case-insensitive and checks the whole path string, not just the file
            // name. Only regular files ending in ".mdn" pass.
            DirectoryStream.Filter<Path> filter = p -> {
                            String name = p.toString().toLowerCase();
                            return p.toFile().isFile() && name.contains(eventFileName.toLowerCase()) && name.endsWith(".mdn");
                                };

            if ("DEBUG".equalsIgnoreCase(BridgeGateController.getInstance().AS2LogLevel)) {
                AS2Server.log(Level.FINEST, "[" + AS2EventPersister.class + "] API Timing: recoverAS2MDNMessage after Directory Filter: " + (System.currentTimeMillis() - tm) + " File: " + eventFileName);
            }
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(archivePath, filter)) {
                if (ds != null) {
                    // Each matching file overwrites the data and attributes set by the one before,
                    // so the last file listed wins. Listing order is not defined.
                    for (Path path : ds) {
                        long tm1 = System.currentTimeMillis();
                        try {
                            MimeBodyPart mbp = new MimeBodyPart();
                            String origMessageID = null;
                            String rcvdContentMIC = null;
                            String disposition = null;
                            String mdnFileData = "";
                            File file = null;
                            file = path.toFile();

                                if (file.exists()) {
                                    try (FileInputStream fis = new FileInputStream(file)) {
                                        try (ByteArrayOutputStream data = new ByteArrayOutputStream()) {
                                            
                                            IOUtilOld.copy(fis, data, "recover MDN from archive file");
                                            data.flush();

                                            mdnFileData = data.toString();
                                            if (mdnFileData != null) {
                                                // the message ID keeps its angle brackets
                                                int startIdx = mdnFileData.indexOf("Original-Message-ID: <");
                                                // For the line "Original-Message-ID: <abc@host>",
                                                // startIdx points at "O". The begin index is
                                                // startIdx+21, which is the "<", and the end index
                                                // is just past ">", which gives "<abc@host>".
                                                origMessageID = mdnFileData.substring(startIdx + "Original-Message-ID: ".length(), mdnFileData.indexOf(">", startIdx) + 1);
                                                // Searching from the message ID position assumes
                                                // Disposition comes after Original-Message-ID in the
                                                // file.
                                                int dispoStartIdx = mdnFileData.indexOf("Disposition: ", startIdx);
                                                // The value stops one character before the line
                                                // feed. With CRLF lines, "Disposition:
                                                // automatic-action/MDN-sent-automatically;
                                                // processed\r\n" yields the text without the "\r".
                                                disposition = mdnFileData.substring(dispoStartIdx + "Disposition: ".length(), mdnFileData.indexOf("\n", dispoStartIdx) - 1);
                                                int rcvdContentMICIdx = mdnFileData.indexOf("Received-Content-MIC: ", dispoStartIdx);
                                                // The MIC header is optional and becomes null when
                                                // absent. When present, it is cut the same way as
                                                // Disposition, one character before the line feed.
                                                rcvdContentMIC = rcvdContentMICIdx < 0 ? null : mdnFileData.substring(rcvdContentMICIdx + "Received-Content-MIC: ".length(), mdnFileData.indexOf("\n", rcvdContentMICIdx) - 1);

                                            }
                                        }
                                    }
                                }
                                // attachFile is followed by an explicit FileDataSource handler and
                                // a MIME-encoded file name, so names with non-ASCII characters are
                                // encoded as RFC 2047 text.
                                mbp.attachFile(file);
                                FileDataSource fds = new FileDataSource(file);
                                mbp.setDataHandler(new DataHandler(fds));
                                mbp.setFileName(MimeUtility.encodeText(file.getName()));

                                retVal.setData(mbp);

                                if (origMessageID != null) {
                                    retVal.setMessageID(origMessageID);
                                    retVal.setAttribute("ORIGINAL_MESSAGE_ID", origMessageID);
                                }
                            
                            if(disposition != null)
                            {
                                retVal.setAttribute("DISPOSITION", disposition);
                            }
                            
                            if (rcvdContentMIC != null) {
                                retVal.setAttribute("MIC", rcvdContentMIC);
                            }
                            retVal.setAttribute("MDN_FILENAME",file.getName());
                            // Holds only the archive folder's own name, not its full path.
                            retVal.setAttribute("MDN_FILELOCATION",archivePath.toFile().getName());
                            // This is the cleaned search key, not the name of the .mdn file, which
                            // is held in MDN_FILENAME.
                            retVal.setAttribute("IN_FILENAME",eventFileName);

                        }
                        catch (Exception ex)
                        {
                            AS2Server.write("[" + AS2EventPersister.class + "] recoverAS2MDNMessage()1 error: " + ex.getMessage());
                        }
                        finally {
                            if ("DEBUG".equalsIgnoreCase(BridgeGateController.getInstance().AS2LogLevel)) {
                                AS2Server.log(Level.FINEST, "[" + AS2EventPersister.class + "] API Timing: recoverAS2MDNMessage for Path: " + (System.currentTimeMillis() - tm1));
                            }
                        }
                    }
                }
            }
        }
    }
    catch (Exception ex)
    {

            AS2Server.write("[" + AS2EventPersister.class + "] recoverAS2MDNMessage()2 error: " + ex.getMessage());
    }
    finally {
        if ("DEBUG".equalsIgnoreCase(BridgeGateController.getInstance().AS2LogLevel)) {
            AS2Server.log(Level.FINEST, "[" + AS2EventPersister.class + "] API Timing: recoverAS2MDNMessage(): " + (System.currentTimeMillis() - tm));
        }
    }
    return retVal;
  }


  //Remove event files from the events folder
  public static void removeEvents(String eventKey){
    // Deletes every file in the events folder whose name contains the cleaned key, using the same
    // substring match as findEvents.
    long tm = System.currentTimeMillis();
    try{
        File f = new File(eventPathStr);
        String fileName = f.getAbsolutePath().replace('\\', '/');
        f = new File(fileName);
        final Path testPath = f.toPath();

        final String eventFileName = IOUtilOld.cleanFilename(eventKey, null);

        try (DirectoryStream<Path> ds = Files.newDirectoryStream(testPath, p -> p.getFileName().toString().contains(eventFileName))) {
            if (ds != null) {
                for (Path path : ds) {
                    try {
                        Files.deleteIfExists(path);
                    } catch (Exception ex) {
                        try {
                            // A failed delete is retried once after 100 ms. A second failure is
                            // logged, and the loop moves on to the next file.
                            Thread.sleep(100);
                            Files.deleteIfExists(path);
                        } catch (Exception e) {
                            AS2Server.write("[" + AS2EventPersister.class + "] removeEvents()2 error: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }
    catch(Exception ex)
    {

            AS2Server.write("[" + AS2EventPersister.class + "] removeEvents()3 error: " + ex.getMessage());
    }
    finally {
        if ("DEBUG".equalsIgnoreCase(BridgeGateController.getInstance().AS2LogLevel)) {
            AS2Server.log(Level.FINEST, "[" + AS2EventPersister.class + "] API Timing: removeEvents(): " + (System.currentTimeMillis() - tm));
        }
    }
  }

}
