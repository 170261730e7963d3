package com.norsalor.bridgegate.services.file;

import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.util.FileUtil;
import com.norsalor.util.FirstFileFinder;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Thread that pumps events from one DirectoryWatcher and starts every workflow in
 * workflowsToExecute when a new matching file appears. keepAlive is volatile because shutdown()
 * may be called from another thread to end the run() loop.
 */
public class FileListener extends Thread  {

    private volatile boolean keepAlive = true;
    List<Service> workflowsToExecute = new ArrayList<Service>(1);

    private String rtpName = null; // Name of this real-time destination, assigned and managed by BridgeGate

    private Service service = null; // Service implementing this RealtimeDestination configuration.

    // stored params of this File Listener
    private String dirStr;
    private String fileMask;

    DirectoryWatcher dw;

    public FileListener(String _rtpName, Service svc, String _dirStr, String _fileMask) {

        this.rtpName = _rtpName;
        this.service = svc;
        this.dirStr = _dirStr;
        this.fileMask = _fileMask;

        this.setName("FileListener["+ rtpName+"]");

        try {
            // If the watcher cannot be created, dw stays null, and run() then calls shutdown() on
            // its first pass, so the thread ends at once.
            dw = new DirectoryWatcher(dirStr, fileMask, this);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        Log.debug(getClass(), () -> "Listening for File destination: " + _rtpName);
    }

    /**
     * Shutdown the listener thread, close the DirectoryWatcher, and clear the resources from the RealTimeManager.
     */
    public void shutdown() {

        // Deregistration is inside try so that the finally block always closes the watcher and
        // clears keepAlive, even if the RealTimeManager call throws.
        try {
            Log.info(getClass(), "FileListener.shutdown() shutting down." +
                    "rtpName=" + rtpName + " svcKey=" + this.getSvcKeyInfo() + " dir=" + dirStr + " fileMask=" + fileMask);

            // Remove references from the RealTimeManager
            RealTimeManager.getInstance().removeRunningFileListener(this.getRtpName(), this);

        } catch (Throwable e) {
            Log.error(getClass(), " handleDirectoryWatcherError() rtpName=" + rtpName + " svcKey=" + this.getSvcKeyInfo() +
                    " Exception: " + e.getMessage());
        } finally {

            if (dw != null) {
                dw.close();
                dw = null;
            }
            // Cleared last, so run() leaves its loop only after dw has been closed and nulled
            // here.
            this.keepAlive = false;

        }
    }

    public Service getService() {
        return this.service;
    }

    public void handleEvent() {
        // Handle an event without a specific file
        handleEvent(null, null );
    }

    /**
     * ev and file may both be null when called through handleEvent(); a null file skips the .ssh
     * check.
     */
    public void handleEvent(WatchEvent<Path> ev, Path file) {

        // Files inside a .ssh directory are never processed.
        if (null != file && FileUtil.hasDotSshParent(file.toFile()) ) {
            Log.debug(getClass(), () -> "handleEvent() " +
                    " rtpName=" + rtpName + " svcKey=" + this.getSvcKeyInfo() +
                    " Path includes .ssh dir!! file= " + file);
        } else if ( !serviceAlreadyRunning() ) {
            
            // Synchronized block to make sure only one workflow gets started for each new file,
            // even when two threads get here at about the same time for one file.
            synchronized (workflowsToExecute) {

                // Check again synchronized:
                // Only the first thread to reach this block will be able to do both
                // serviceAlreadyRunning and doNotProcessIsDupeFile in unison.
                if ( serviceAlreadyRunning() || doNotProcessIsDupeFile(file) ) {
                    // The duplicate check is evaluated again inside this log message, so it runs
                    // twice when this branch is logged.
                    Log.debug(getClass(), () -> "FileListener.handleEvent()" +
                            " rtpName=" + rtpName + " svcKey=" + this.getSvcKeyInfo() +
                            " Will not process: serviceAlreadyRunning=" + this.serviceAlreadyRunning() +
                            " doNotProcessIsDupeFile=" + this.doNotProcessIsDupeFile(file) );
                } else {

                    // Sleep 5 seconds.
                    try {
                        // The 5 second wait happens while holding the workflowsToExecute lock, so
                        // any concurrent handleEvent for this listener blocks for at least that
                        // long. An interrupt during the sleep is swallowed and the workflows still
                        // start.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {}

                    Log.debug(getClass(), () -> "FileListener.handleEvent() starting." +
                            " rtpName=" + rtpName + " svcKey=" + this.getSvcKeyInfo() +
                            " dir=" + dirStr + " fileMask=" + fileMask);

                    // Every registered workflow is started for the one event; with an empty list
                    // nothing runs.
                    for (Service wfSvc : workflowsToExecute) {
                        RealTimeManager.getInstance().checkRealTimeService(wfSvc, true);
                    }

                }
            }
        }
    }

    public boolean serviceAlreadyRunning() {
        return RealTimeManager.getInstance().isServiceRunning(this.getService());
    }

    public boolean doNotProcessIsDupeFile(Path file) {
        return RealTimeManager.getInstance().doNotProcessIsDupeFile(this.getService(), file);
    }

    /**
     * Returns true as soon as any single mask finds a file. On an exception it returns false.
     */
    public boolean fileAlreadyExists() {

        boolean alreadyExists = false;

        try {
            // Look for a first matching file for each individual mask
            String[] fileMaskList = getFileMaskList();
            for (String mask : fileMaskList) {
                FirstFileFinder finder = new FirstFileFinder(this.dirStr, mask, true);
                if (finder.found()) {
                    alreadyExists = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alreadyExists;
    }

    /**
     * Extra check to make sure a new file event has actually happened.  This checks all files currently in the directory.
     *
     * @return true if files remain in the directory listing for this service
     */
    public boolean dirListingHasFiles() {

        boolean dirListingHasFiles = false;

        try {
            Log.debug(getClass(), () -> "...... FileListener dirListingHasFiles() rtpName=" + rtpName + " svcKey=" + this.getSvcKeyInfo());
            // Only a positive remaining-file count counts as having files. An exception is printed
            // and reported as false.
            if ( RealTimeManager.getInstance().getRemainingFilesListingForRealTimeFileAdapterService(this.getService()) > 0) {
                dirListingHasFiles = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Effectively final copy so the value can be captured by the logging lambda.
        boolean _dirListingHasFiles = dirListingHasFiles;
        Log.debug(getClass(), () -> "...... FileListener dirListingHasFiles() rtpName=" + rtpName + " svcKey=" + this.getSvcKeyInfo()  + " has files = " + _dirListingHasFiles);

        return dirListingHasFiles;
    }

    public String getSvcKeyInfo() {
        String svcKeyInfo = "";
        try {
            svcKeyInfo =
                (this.getService() != null) ? this.getService().getKey().getKeyString() + this.getService().getName() : "no service";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return svcKeyInfo;
    }

    /**
     * Masks are separated by ';'. If the whole mask string ends in ".*", one extra mask is added:
     * the full string without those two characters. For example, "a.txt;b.*" gives ["a.txt",
     * "b.*", "a.txt;b"]. A null fileMask yields an empty array, so no path will match.
     */
    public String[] getFileMaskList() {
        String[] fileMaskList = new String[0];
        try {
            fileMaskList = fileMask.split(";");

            if (fileMask.endsWith(".*")) {

                String[] newFileList = new String[fileMaskList.length + 1];
                System.arraycopy(fileMaskList, 0, newFileList, 0, fileMaskList.length);

                fileMaskList = newFileList;
                fileMaskList[fileMaskList.length - 1] = fileMask.substring(0, fileMask.length() - 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileMaskList;
    }

   /**
    * Checks whether the given path matches one of the file masks, is a regular file
    * and has not already been processed.
    *
    * @param path the path of the event
    * @return true if handleEvent should be called for the path
    */
    public boolean allowCallHandleEvent(Path path) {

        Log.debug(getClass(), () -> "FileListener.allowCallHandleEvent()" +
             " rtpName=" + rtpName + " svcKey=" + this.getSvcKeyInfo() + " name=" + path + " fileMask=" + fileMask);

        boolean callHandleEvent = true;

        String[] fileMaskList = getFileMaskList();

        // Get the list of files already processed, removes them from the iterator criteria.
        ImmutableMap<String, FileProperties> procFileMap =
            new ImmutableMap.Builder().putAll(RealTimeManager.getInstance().getProcessedFilesMap(this.service).asMap()).build();
        // Keys of the processed-files map are compared with FileProperties.toString() of the path,
        // so both sides must use the same string form.
        List<String> exclusionList = new ArrayList(procFileMap.keySet());

        boolean foundMatch = false;

        for (String mask : fileMaskList) {

            // A relative path is resolved against the watched directory, and the glob is matched
            // against the path relative to that directory.
            PathMatcher matcher =
                    FileSystems.getDefault().getPathMatcher("glob:" + mask);

            Path dir = Paths.get(dirStr).toAbsolutePath().normalize();
            Path file = dir.resolve(path).normalize();
            boolean matches = matcher.matches(dir.relativize(file));

            // Assuming it matches, check the exclusionList.
            if (matches
                    && Files.isRegularFile(file)
                    && ( exclusionList.isEmpty() ||
                        !exclusionList.contains( FileProperties.getFilePropertiesFromPath(path).toString() ) ) ) {

                Log.debug(getClass(), () -> "FileListener.allowCallHandleEvent()" +
                        " rtpName=" + rtpName + " svcKey=" + this.getSvcKeyInfo() + " name=" + path + " matches mask=" + mask);

                foundMatch = true;
                break;
            }
        }

        if ( !foundMatch ) {
            callHandleEvent = false;
        }

        // Return false if file should be ignored, otherwise keep the default of true.
        return callHandleEvent;
    }

    public void run() {

        Log.info(getClass(), "FileListener.run() starting. " +
                "rtpName=" + rtpName + " svcKey= " + this.getSvcKeyInfo() + " dir=" + dirStr + " fileMask=" + fileMask);
        
        // The loop ends when shutdown() clears keepAlive or when this thread is interrupted.
        while (keepAlive && !Thread.currentThread().isInterrupted() ) {

            try {

                if (null != dw && dw.isKeepAlive()) {

                    dw.processEvents();

                } else {
                    // The watcher is missing or stopped, so stop this listener.
                    this.shutdown();
                }

            } catch (BridgeGateException be) {
                Log.info(getClass(), "FileListener.run() DirectoryWatcher triggered FileListener to stop. " +
                        "rtpName=" + rtpName + " svcKey= " + this.getSvcKeyInfo(), be);
                // A BridgeGateException from the watcher is the stop signal. Any other exception
                // is printed and the loop continues.
                this.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Closes the watcher again in case the loop exited through interruption without shutdown()
        // running.
        if (dw != null) {
            dw.close();
            dw = null;
        }

        Log.info(getClass(), "FileListener.run() stopping. " +
                " rtpName=" + rtpName + " svcKey=" + this.getSvcKeyInfo() + " dir=" + dirStr + " fileMask=" + fileMask);
    }

    public void setService(Service svc) {
        this.service = svc;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getWorkflowsToExecute() {
        return this.workflowsToExecute;
    }

    public void setWorkflowsToExecute(List<Service> _workflowsToExecute) {
        this.workflowsToExecute = _workflowsToExecute;
    }

    /**
     * Add a Service to the current list of services that need to be started if a new file event is found in this directory.
     *
     * The list is left unchanged if svc is already in it.
     *
     * @param svc the workflow service to add
     */
    synchronized public void addWorkflowToExecute(Service svc) {

        synchronized (workflowsToExecute) {
        // Make sure this service hasn't already been added.
        boolean alreadyFound = false;

        for (Service wfSvc : workflowsToExecute) {

            // Two services are treated as the same when both WF group and name are equal, not by
            // object identity.
            if ( wfSvc.getWFGroup().equals(svc.getWFGroup()) &&
                    wfSvc.getName().equals(svc.getName()) ) {

                // Found a match.  No updates.
                alreadyFound = true;

                Log.debug(getClass(), () -> "addworkflowToExecute() rtpName=" + rtpName +
                        " svcKey=" + this.getSvcKeyInfo() + ", not adding, already found for WF: " + svc.getName());
                break;

            }

        }

        if ( !alreadyFound ) {
            // No matches, add to the list
            Log.debug(getClass(), () -> "addworkflowToExecute() rtpName=" + rtpName +
                    " svcKey=" + this.getSvcKeyInfo() + ", adding WF: " + svc.getName());
            this.workflowsToExecute.add(svc);
        }
        }

    }

    /**
     * Removes the matching service from the list of workflows to execute.
     * If this svc is not found, do not modify List
     *
     * @param svc the workflow service to remove
     */
    public void removeWorkflowToExecute(Service svc) {

        boolean noneLeft;
        synchronized (workflowsToExecute) {
        for (int i=0; i < workflowsToExecute.size(); i++) {

            Service wfSvc = workflowsToExecute.get(i);

            if ( wfSvc.getWFGroup().equals(svc.getWFGroup()) &&
                    wfSvc.getName().equals(svc.getName()) ) {

                Log.debug(getClass(), () -> "removeWorkflowToExecute() rtpName=" + rtpName +
                        " svcKey=" + this.getSvcKeyInfo() + ", removed for WF: " + svc.getName());

                // After a removal the index is not stepped back, so an adjacent second match is
                // skipped. This method locks the list, as addWorkflowToExecute does.
                workflowsToExecute.remove(i);
            }
        }
        noneLeft = workflowsToExecute.size() == 0;
        }

        // If there are no Workflows left to run against this FileListener, go ahead and tidy up the resources
        if (noneLeft) {
            // Removing the last workflow shuts the listener down. This also happens when the list
            // was already empty and svc was not found.
            this.shutdown();
        }

    }

    public String getRtpName() {
        return this.rtpName;
    }

    public void setRtpName(String _rtpName) {
        this.rtpName = _rtpName;
    }

    public String getDirStr() {
        return this.dirStr;
    }

    public void setDirStr(String _dirStr) {
        this.dirStr = _dirStr;
    }

    public String getFileMask() {
        return this.fileMask;
    }

    public void setFileMask(String _fileMask) {
        this.fileMask = _fileMask;
    }

    public boolean isKeepAlive() {
        return this.keepAlive;
    }

    public DirectoryWatcher getDirectoryWatcher() {
        return this.dw;
    }

}
