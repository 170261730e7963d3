/*
 * Runs one background thread that deletes old files from a fixed set of folders under the AS2
 * root, repeating every AS2CleanupPd seconds while BridgeGateController.isAS2FileCleanup is true.
 * Each pass walks the folders recursively and deletes files last modified at or before now minus
 * the allowed age. The "events" folder uses AS2EventsAge and every other folder uses
 * AS2ArchiveAge. shutdown() sets the static flag and interrupts the sleep so the loop can end.
 */
package com.norsalor.as2.app;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public class AS2FileCleanupUtil extends Thread{

    private static boolean isShutdown = false;
    /**
     * Paths are relative to bc.AS2Root. Folders that do not exist are skipped on each pass.
     */
    private final static List<String> AS2ArchiveDirectories = Lists.newArrayList("inbox/msgheaders", "inbox/error", "outbox/error", "error", "archive", "mdn", "temp", "events");
    private final static BridgeGateController bc = BridgeGateController.getInstance();
    private final static Object lockObject = new Object();



    private static AS2FileCleanupUtil instance = null; 
    
    private AS2FileCleanupUtil(){
        
    }
    
    /**
     * The first call creates and starts the thread. Later calls return the same instance, and the
     * method returns null if shutdown happened before any instance was built.
     */
    public static synchronized AS2FileCleanupUtil getInstance() {
      if (instance == null && isShutdown == false) {
        synchronized(lockObject) {
          if (instance == null && isShutdown == false) {
              instance = new AS2FileCleanupUtil();
              instance.start();
          }
        }
      }
      return instance;
    }
    
    private static void cleanupAS2Files(){
        try{
            if(isShutdown == false && BridgeGateController.isAS2FileCleanup){
                AS2ArchiveDirectories.stream().
                    map(path -> new File(bc.AS2Root, path)).
                    map(File::getAbsolutePath).forEach(dirName -> {
                    File dirObj = new File(dirName);
                    if (dirObj.exists() && dirObj.isDirectory()){

                    List<File> filesToArchive = Lists.newArrayList();
                    // getName() is the last path segment, so only the top-level "events" entry
                    // takes AS2EventsAge. "inbox/error" and the other entries use AS2ArchiveAge.
                    if("events".equalsIgnoreCase(dirObj.getName())) {
                        // With AS2EventsAge = 3600, a file last modified at 09:00 is deleted on
                        // any pass at or after 10:00.
                        filesToArchive = getFilesToArchive(dirObj, new ArrayList<>(), LocalDateTime.now().minusSeconds(BridgeGateController.AS2EventsAge));
                    } else {
                        filesToArchive = getFilesToArchive(dirObj, new ArrayList<>(), LocalDateTime.now().minusSeconds(BridgeGateController.AS2ArchiveAge));
                    }

                    for (File file : filesToArchive) {
                        if (file != null) {
                            // A file that cannot be deleted now is marked for deletion when the
                            // JVM exits, and it may be picked again on the next pass.
                            if (!file.delete()) {
                                file.deleteOnExit();
                            }
                        }
                    }
                }
            });
        }
        }catch(Exception|Error msg){
            if("DEBUG".equalsIgnoreCase(BridgeGateController.getInstance().AS2LogLevel)){
                msg.printStackTrace();
            }
        }
    }

    /**
     * Collects matching files into the list it is given, descending into subfolders. Folders
     * themselves are never collected, so empty subfolders remain.
     */
    private static List<File> getFilesToArchive(File dirObj,  List<File> filesToArchive, LocalDateTime limit) {
        File[] fileList = dirObj.listFiles();

        if(fileList !=null) {
            for (File file : fileList) {

                if (file.isDirectory()) {
                    getFilesToArchive(file, filesToArchive, limit);
                } else {
                    if (file.isFile()) {
                        try {
                            long fileTime = file.lastModified();
                            if(isInDateRange(fileTime, limit)) {
                                filesToArchive.add(file);
                            }
                        }catch(Exception|Error msg){
                            if("DEBUG".equalsIgnoreCase(BridgeGateController.getInstance().AS2LogLevel)){
                                msg.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return filesToArchive;
    }

    private static boolean isInDateRange(long filedate, LocalDateTime limit) {

        LocalDateTime date = LocalDateTime.ofInstant(Instant.ofEpochMilli(filedate), ZoneId.systemDefault());
        // Inclusive: a file modified exactly at the limit counts as old enough. The file time is
        // converted to local time in the system default zone.
        return date.isBefore(limit) || date.equals(limit);
    }

    
    @Override
    public void run() {
        try {
            // Loops until shutdown() sets isShutdown. The flag is checked once per cycle, after
            // each sleep.
            while(isShutdown == false) {
                try {
                    if(BridgeGateController.isAS2FileCleanup) {
                        cleanupAS2Files();
                    }
                } catch(Exception msg) {
                    if("DEBUG".equalsIgnoreCase(bc.AS2LogLevel)){
                        AS2Server.write("["+this.getClass()+"] " + "AS2FileCleanup run() error calling cleanupAS2Files(): "+msg.getMessage());
                    }
                }
                try {
                    // The period is in seconds. An interrupt from shutdown() ends the sleep early,
                    // and the loop then sees isShutdown and stops.
                    Thread.sleep(BridgeGateController.AS2CleanupPd * 1000L);
                } catch (InterruptedException msg) {
                    if("DEBUG".equalsIgnoreCase(bc.AS2LogLevel)){
                        AS2Server.write("["+this.getClass()+"] " + "AS2FileCleanup run() Sleep interrupted: "+msg.getMessage());
                    }
                }
            }
            try {
                if("DEBUG".equalsIgnoreCase(bc.AS2LogLevel)){
                    AS2Server.write("["+this.getClass()+"] " + "AS2FileCleanup run() has stopped.");
                }
            } catch(Exception msg) {}
        }catch(Exception|Error msg){
            try {
                StringWriter s =new StringWriter();
                msg.printStackTrace(new PrintWriter(s));
                String msg1=s.toString() + msg.getLocalizedMessage();
                AS2Server.write("["+this.getClass()+"] " + "AS2FileCleanup run() error"+msg1);
            } catch(Exception msg1){}

        }
    }

    /**
     * Waits at most one second for the thread to finish. Later getInstance calls return the
     * stopped instance rather than a new one.
     */
    public static void shutdown() {
        if(instance != null) {
            isShutdown = true;
            instance.interrupt();
            try {
                instance.join(1000);
            } catch (InterruptedException ex) {
                if("DEBUG".equalsIgnoreCase(bc.AS2LogLevel)){
                    AS2Server.write("[" + AS2FileCleanupUtil.class + "] Timeout shutting down AS2FileCleanupUtil.");
                }
            }
        }
    }
}
