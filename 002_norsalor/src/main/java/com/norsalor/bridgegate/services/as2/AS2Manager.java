/*
 * Polls the AS2 inbox and hands each file whose name starts with a numeric account ID to the AS2
 * services that accept it. Files without that shape go to an error box and are reported through
 * AS2 stats. The inbox is either a local directory or a listing fetched through the proxy
 * connection. Creating the singleton starts one background poller thread, which runs a startup
 * sweep and then loops: fetch AS2 services, list and classify files, dispatch them round-robin
 * across account-plus-sender groups, handle error files, prune stale running services, and sleep.
 * A time-limited cache of absolute paths keeps a file from being dispatched again until its entry
 * expires. A static map keyed by service key shares one worker group per service across passes.
 */
package com.norsalor.bridgegate.services.as2;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.adapter.AS2Adapter;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.connection.as2.AS2Connection;
import com.norsalor.bridgegate.connection.bgproxy.BGProxyConnection;
import com.norsalor.bridgegate.connection.bgproxy.BGProxyConstants;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Lazily created singleton; creating it has the side effect of starting the poller thread, so the
 * first getInstance call begins inbox polling.
 */
public class AS2Manager {

    private static volatile AS2Manager instance;
    private final BridgeGateController bc = BridgeGateController.getInstance();

    /**
     * Remembers absolute paths of files already offered to services so later polls skip them while
     * the file is still in the inbox. Size is capped at ten times the inbox queue limit (a limit
     * of 50 allows 500 entries), and entries expire AS2LastFilesToExecuteAge seconds after being
     * written, after which a file still present would be dispatched again. Values are unused; only
     * key presence matters.
     */
    Cache<String, String> lastAS2FilesToExecute = CacheBuilder.newBuilder()
            .maximumSize(BridgeGateController.getInstance().AS2InboxQueueLimit * 10L)
            .concurrencyLevel(1)
            .expireAfterWrite(BridgeGateController.getInstance().AS2LastFilesToExecuteAge, TimeUnit.SECONDS)
            .build();

    /**
     * Service key string to the service instance whose worker group is reused across polls. Every
     * read-modify-write goes through a synchronized block on this map, so lookup, replacement and
     * removal happen as one step.
     */
    private static final ConcurrentHashMap<String, Service> runningServices =
            new ConcurrentHashMap<>(1);

    private static volatile RealTimeProcessorPoller rtpPoller;
    /**
     * Set true while startUpCheck runs and reset to false in its finally block and again by the
     * poller, so other code can tell whether the startup sweep is in progress.
     */
    public static boolean performingStartupCheck = false;


    /**
     * Returns the existing instance or constructs one; the constructor also assigns the field and
     * starts the poller.
     */
    public static AS2Manager getInstance() {
        if (instance == null) {
            Log.info(AS2Manager.class, "Starting instance of AS2Manager");
            instance = new AS2Manager();
        }
        return instance;
    }

    /**
     * Assigns the singleton before starting the thread, so code the poller reaches through
     * getInstance sees this object.
     */
    private AS2Manager() {
        instance = this;
        rtpPoller = new RealTimeProcessorPoller();
        rtpPoller.start();
    }


    /**
     * Polls the AS2 inbox for files that apply to any services that are configured as AS2 type
     */
    private class RealTimeProcessorPoller extends Thread {

        /**
         * Cleared by shutdown; the loop checks it only between passes, so a pass or sleep in
         * progress finishes first.
         */
        private boolean isActive = true;

        /**
         * Runs the startup sweep once, then repeats poll passes until the server is inactive or
         * shutdown clears isActive. Each pass is wrapped so that an exception is logged and the
         * loop continues; only a Throwable escaping the outer try ends the thread early.
         */
        @Override
        public void run() {
            try {
                try {
                    // Any failure in the startup sweep, including an Error, is logged at debug
                    // level and polling still begins; the finally makes sure the startup flag is
                    // cleared either way.
                    startUpCheck();
                } catch (Exception | Error e) {
                    Log.debug(getClass(), () -> " startUpCheck() Error " + e.getMessage(), e);
                } finally {
                    try {
                        performingStartupCheck = false;
                    } catch (Exception e) {
                        Log.debug(getClass(), () -> e.getMessage(), e);
                    }
                }


                ArrayList<String> realTimeList = Lists.newArrayList("AS2");
                // The service list is fetched again on every pass, so services added or removed
                // through configuration take effect on the next poll without a restart.
                while (BridgeGateController.isServerActive() && isActive) {
                    try {
                        ArrayList<Service> services = bc.getServicesByTypes(realTimeList);
                        Log.debug(getClass(), () -> "RTP's found: " + services);

                        String as2FilenameDelim = BridgeGateController.getInstance().as2FilenameDelim;

                        // With no AS2 services configured, the inbox is not even listed, so files
                        // wait untouched until a service appears; cleanupRunningServices below
                        // still runs and drops every cached running service.
                        if (!services.isEmpty()) {

                            List<String> as2ErrorMsgs = Lists.newArrayList();
                            List<File> as2FilesToError;
                            LinkedHashMap<String, List<File>> as2FilesToExecute;

                            // get file listing from agent or local
                            if (bc.isAS2ServerLocal()) {
                                Log.debug(getClass(), () -> "Checking " + bc.AS2Root + File.separator + "inbox");
                                // Each classifier is given its own inbox listing, so a file that
                                // arrives between the two calls may appear in only one of them and
                                // is picked up on the next pass.
                                as2FilesToExecute = getLocalAS2FileToExecute(AS2Adapter.getAs2InboxFileList());
                                as2FilesToError = getLocalAS2FileToError(AS2Adapter.getAs2InboxFileList());
                            } else {
                                Log.debug(getClass(), () -> "Checking remote inbox on " + bc.AS2ServerIP);
                                List<File> tempList = Lists.newArrayList();
                                // In remote mode only names come from the proxy; they are prefixed
                                // with the local AS2Root inbox path so the same name-based
                                // classification and absolute-path cache keys work as in local
                                // mode.
                                for (String filePaths : BGProxyConnection.getInboxFromProxy()) {
                                    File as2RemoteInboxFile = new File(bc.AS2Root + File.separator + "inbox" + File.separator + filePaths);
                                    tempList.add(as2RemoteInboxFile);   // AS2Root will be references to the remote path
                                }
                                as2FilesToExecute = getRemoteAS2FileToExecute(tempList);
                                as2FilesToError = getRemoteAS2FileToError(tempList);
                            }


                            //--  execute files round-robin across the file groups
                            if (as2FilesToExecute != null && as2FilesToExecute.size() > 0) {
                                // Dispatch is round-robin: index walks positions and each group
                                // contributes its file at that position. For groups A=[a1,a2,a3]
                                // and B=[b1] the order is a1, b1, a2, a3, so one busy
                                // account-and-sender pair cannot starve the others.
                                try {
                                    long filesCount = 0;
                                    // Groups built by groupingBy are never empty and the map was
                                    // checked to be non-empty, so max() has a value here.
                                    int maxIndex = as2FilesToExecute.values().stream().mapToInt(List::size).max().getAsInt();

                                    for (int index = 0; index < maxIndex; index++) {

                                        for (String groupKey : as2FilesToExecute.keySet()) {

                                            try {
                                                if (as2FilesToExecute.get(groupKey).size() > index) {
                                                    File as2FileToExecute = as2FilesToExecute.get(groupKey).get(index);

                                                    // Files already in the cache are skipped and do not
                                                    // count toward filesCount, so only newly seen files
                                                    // use up the per-pass budget.
                                                    if (lastAS2FilesToExecute.getIfPresent(as2FileToExecute.getAbsolutePath()) == null) {
                                                        filesCount++;

                                                        // Both values are parsed from the file name;
                                                        // accountId is the empty string when no numeric
                                                        // prefix can be read, which leads filterService to
                                                        // reject the file for every service.
                                                        String accountId = getAccountIDFromFile(as2FileToExecute);
                                                        Tuple2<String, String> ids = getSenderReceiverIds(as2FileToExecute);

                                                        // A file is offered to every service that accepts
                                                        // it, so two services configured for the same
                                                        // account and sender can each run it.
                                                        for (Service service : services) {
                                                            // check to filter events to allow them to be processed by the proper/configured services defined through the gui
                                                            String accountname = AdminPersister.getAccountNameById(accountId);
                                                            if (filterService(service, accountname, ids.getFirst(), as2FileToExecute.getAbsolutePath())) {

                                                                try {
                                                                    // Resolves the shared running instance for this
                                                                    // service key and copies its worker group onto the
                                                                    // freshly fetched service object, so work for the
                                                                    // same service always lands on one pool across
                                                                    // polls. If no running instance is returned, only
                                                                    // the thread count is taken from the workflow.
                                                                    Service runningService = getRunningService(service);
                                                                    if (runningService != null) {
                                                                        service.setWorkerGroup(runningService.getWorkerGroup());
                                                                    } else {
                                                                        Workflow wf = getWorkflowForService(service);
                                                                        if (wf != null) {
                                                                            service.setMaxConcurrentWorkflowThreads(wf.getMaxConcurrentWorkflowThreads());
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    Log.debug(getClass(), () -> e.getMessage(), e);
                                                                }

                                                                try {
                                                                    // Backpressure: the file is dispatched only while
                                                                    // this service's work queue is below
                                                                    // AS2InboxQueueLimit. Otherwise break leaves the
                                                                    // loop over services for this file, and unless an
                                                                    // earlier service already ran it the file is not
                                                                    // cached and is offered again on a later poll.
                                                                    if (service.getWorkerGroup().getWorkQueueSize() < BridgeGateController.getInstance().AS2InboxQueueLimit) {
                                                                        try {
                                                                            Log.debug(getClass(), () -> "I will block until workflow for service [" + service.getName() + "] finishes execution for file=" + as2FileToExecute.getAbsolutePath());
                                                                            RealTimeManager.getInstance().processMultiEvent("AS2", as2FileToExecute.getAbsolutePath(), service, null, service.getWorkerGroup());
                                                                        } catch (Exception e) {
                                                                            Log.debug(getClass(), () -> e.getMessage(), e);
                                                                        } finally {
                                                                            lastAS2FilesToExecute.put(as2FileToExecute.getAbsolutePath(), "");// keep note of files to prevent re-file of same files until the cache entry expires
                                                                        }
                                                                    } else {
                                                                        break;
                                                                    }
                                                                } catch (Exception e) {
                                                                    Log.debug(getClass(), () -> e.getMessage(), e);
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        Log.debug(getClass(), () -> " skipped file in previous fileListing as2FileToExecute: " + as2FileToExecute.getAbsolutePath());
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Log.debug(getClass(), " group=" + groupKey + " index=" + index + " error: " + e.getMessage(), e);
                                            }


                                            // filesCount reaching the queue limit stops the whole
                                            // pass; this inner check leaves the group loop and the
                                            // matching check below leaves the index loop. With a
                                            // limit of 2 and the order a1, b1, a2, only a1 and b1
                                            // are handled this pass.
                                            if (filesCount >= BridgeGateController.getInstance().AS2InboxQueueLimit) break;
                                        }

                                        if (filesCount >= BridgeGateController.getInstance().AS2InboxQueueLimit) break;
                                    }
                                } catch (Exception ex) {
                                    Log.error(getClass(), " run() error: " + ex.getMessage(), ex);
                                }
                            }


                            // Files whose names lack the four-part account shape are moved from
                            // the inbox to the errorbox, and one message per file is collected for
                            // AS2 stats regardless of whether the move worked.
                            if (as2FilesToError != null && as2FilesToError.size() > 0) {
                                try {
                                    for (File file : as2FilesToError) {
                                        if (file != null) {
                                            try {
                                                // Locally the file must still exist as a regular
                                                // file, since it may have been moved since listing;
                                                // remotely there is no local file to test, so the
                                                // move is always attempted.
                                                if (!bc.isAS2ServerLocal() || (file.exists() && file.isFile())) {
                                                    //  move AS2 files without accounts over to the errorbox
                                                    Path p = Paths.get(file.getName());
                                                    // Only the bare file name is kept and rebuilt
                                                    // against the proxy inbox and errorbox path
                                                    // constants, so both modes move between the same two
                                                    // directories on this host.
                                                    String infile = BGProxyConstants.LOCAL_AS2SERVER_INBOX_PATH + p.getFileName().toString();
                                                    String outfile = BGProxyConstants.LOCAL_AS2SERVER_ERRORBOX_PATH + p.getFileName().toString();
                                                    try {
                                                        // Creates the errorbox directory if needed; a
                                                        // failure is only logged and the move below then
                                                        // reports its own error.
                                                        Paths.get(outfile).toFile().getParentFile().mkdirs();
                                                    } catch (Exception ex) {
                                                        Log.error(getClass(), " run() mkdirs error: " + ex.getMessage(), ex);
                                                    }
                                                    Path pIn = Paths.get(infile);
                                                    Path pOut = Paths.get(outfile);
                                                    Path temp = null;


                                                    try {
                                                        // Remotely the file is first fetched into the local
                                                        // inbox through the proxy, and the move happens only
                                                        // when that fetch reports success. Files.move
                                                        // without options fails if the target name already
                                                        // exists in the errorbox.
                                                        if (bc.isAS2ServerLocal()) {
                                                            temp = Files.move(pIn, pOut);
                                                        } else {
                                                            if (BGProxyConnection.getFileRemoteInbox(p.getFileName().toString())) {
                                                                temp = Files.move(pIn, pOut);
                                                            }
                                                        }
                                                    } catch (Exception ex) {
                                                        Log.error(getClass(), " run() error: " + ex.getMessage(), ex);
                                                    } finally {
                                                        // temp is non-null only when Files.move returned,
                                                        // which is how a successful move is told apart from
                                                        // a skipped or failed one for the stats message.
                                                        if (temp != null) {
                                                            Log.warn(getClass(), " run() AS2 inbox file found without account, moving to " + pOut.toAbsolutePath());
                                                            as2ErrorMsgs.add(createAS2ErrorMsg(pIn, true));
                                                        } else {
                                                            Log.error(getClass(), " run() AS2 inbox file found without account, failed to move " + pIn.toAbsolutePath());
                                                            as2ErrorMsgs.add(createAS2ErrorMsg(pIn, false));
                                                        }
                                                    }

                                                }
                                            } catch (Exception ex) {
                                                Log.error(getClass(), " run() AS2 inbox file found without account  error: " + ex.getMessage(), ex);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.error(getClass(), " run() AS2 inbox file found without account  error: " + e.getMessage(), e);
                                } finally {
                                    // Runs in finally so the collected messages are sent even if
                                    // the loop over error files failed partway.
                                    boolean success = AS2Connection.addToAS2Stats(as2ErrorMsgs);
                                    Log.debug(getClass(), "called AS2Connection.addToAS2Stats() success=" + success);
                                }
                            }

                        }

                        // Drops running services whose keys are not in this pass's list and closes
                        // their worker groups, so removed or renamed services release their pools.
                        cleanupRunningServices(services);

                        try {
                            Log.debug(getClass(), () -> "RealTimeProcessorPoller> SLEEPING");
                            // An interrupt during the sleep is logged and the loop continues; it
                            // does not stop polling.
                            Thread.sleep(bc.AS2PollingIntervalInMillis);
                        } catch (InterruptedException e) {
                            Log.error(getClass(), e.getMessage(), e);
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    } finally {
                        try {
                            // Runs Guava's pending maintenance on the cache, such as evicting
                            // expired entries, on every pass even when the pass failed.
                            lastAS2FilesToExecute.cleanUp();
                        } catch (Exception e) {
                            Log.error(getClass(), e.getMessage(), e);
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Throwable e) {
                Log.error(getClass(), e.getMessage(), e);
            }

            Log.debug(getClass(), () -> "RealTimeProcessorPoller> Shutting down");
        }


    }

    /**
     * Builds the stats text from the sender and receiver IDs parsed from the file name and a
     * suffix that depends on whether the move succeeded. A null path, or an exception while
     * building, yields an empty or partial string rather than an error.
     */
    private String createAS2ErrorMsg(Path p, boolean successMove) {
        StringBuilder retVal = new StringBuilder();
        try {

            if (p != null) {
                Tuple2<String, String> ids = getSenderReceiverIds(p.toFile());
                retVal.append("Unable to locate Account or PDC for AS2 Sender ID: ");
                retVal.append(ids.getFirst());
                retVal.append(" AS2 Receiver ID: ");
                retVal.append(ids.getSecond());

                if (successMove) {
                    retVal.append(". The AS2 Server will not process this message. The message has been moved to /inbox/error/ .");
                } else {
                    retVal.append(". The AS2 Server will not process this message. The message failed the move to /inbox/error/.  File left in /inbox/ .");

                }


            }
        } catch (Exception e) {
            Log.error(getClass(), e.getMessage(), e);
        }
        return retVal.toString();
    }

    /**
     * Keeps regular files whose names split into exactly four parts with a numeric first part, and
     * groups them by first part, delimiter and second part (account ID and AS2 sender ID). A
     * LinkedHashMap keeps groups in first-seen listing order, which fixes the round-robin order.
     * The delimiter is passed to String.split, so it is treated as a regular expression.
     */
    private LinkedHashMap getLocalAS2FileToExecute(File[] as2InboxFileList) {
        LinkedHashMap<String, List<File>> as2FilesToExecute = Maps.newLinkedHashMap();
        try {
            String as2FilenameDelim = BridgeGateController.getInstance().as2FilenameDelim;
            as2FilesToExecute =
                    Arrays.stream(as2InboxFileList)
                            .filter(File::isFile)
                            .filter((file) -> {
                                boolean retVal = false;
                                try {
                                    if (file != null && file.getName() != null) {
                                        String[] splits = file.getName().split(as2FilenameDelim);
                                        if (splits != null && splits.length == 4 && TextUtil.isIntegralNumeric(splits[0])) {   // accountid
                                            retVal = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.debug(getClass(), () -> " getLocalAS2FileToExecute() error: ", e);
                                }
                                return retVal;
                            }).collect(Collectors.groupingBy((file) -> {
                                String accountVendor = file.getName();
                                try {
                                    if (file != null && file.getName() != null) {
                                        String[] splits = file.getName().split(as2FilenameDelim);
                                        // The filter above already guarantees four parts and a
                                        // numeric account, so every file here gets the
                                        // account-plus-sender key; the full file name is used only
                                        // as a fallback key.
                                        if (splits.length > 1 && hasAccount(splits)) {    // group by accountid + AS2 sender id
                                            accountVendor = splits[0] + as2FilenameDelim + splits[1];
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return accountVendor;
                            }, LinkedHashMap::new, Collectors.toList()));
        } catch (Throwable e) {
            Log.error(getClass(), e.getMessage(), e);
        }
        return as2FilesToExecute;
    }


    /**
     * Same classification and grouping as the local version, but over proxy-supplied names with no
     * isFile check, because the File objects do not point at real local files.
     */
    private LinkedHashMap getRemoteAS2FileToExecute(List<File> tempList) {
        LinkedHashMap<String, List<File>> as2FilesToExecute = Maps.newLinkedHashMap();
        try {

            //   --  find which inbox files need to be executed

            String as2FilenameDelim = BridgeGateController.getInstance().as2FilenameDelim;
            as2FilesToExecute =
                    tempList.stream()
                            .filter((file) -> {
                                boolean retVal = false;
                                try {
                                    if (file != null && file.getName() != null) {
                                        String[] splits = file.getName().split(as2FilenameDelim);
                                        if (splits != null && splits.length == 4 && TextUtil.isIntegralNumeric(splits[0])) {   // accountid
                                            retVal = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.debug(getClass(), () -> " getRemoteAS2FileToExecute() error: ", e);
                                }
                                return retVal;
                            }).collect(Collectors.groupingBy((file) -> {
                                String accountVendor = file.getName();
                                try {
                                    if (file != null && file.getName() != null) {
                                        String[] splits = file.getName().split(as2FilenameDelim);
                                        if (splits.length > 1 && hasAccount(splits)) {    // group by accountid + AS2 sender id
                                            accountVendor = splits[0] + as2FilenameDelim + splits[1];
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return accountVendor;
                            }, LinkedHashMap::new, Collectors.toList()));
        } catch (Throwable e) {
            Log.error(getClass(), e.getMessage(), e);
        }
        return as2FilesToExecute;
    }

    /**
     * Complement of getLocalAS2FileToExecute over regular files: any name that does not split into
     * four parts with a numeric first part is returned for the error box. A null name, or an
     * exception while splitting, leaves the file out of both lists.
     */
    private List<File> getLocalAS2FileToError(File[] as2InboxFileList) {
        List<File> as2FilesToError = Lists.newArrayList();
        try {

            //  --  find inbox files without accounts == files to error

            String as2FilenameDelim = BridgeGateController.getInstance().as2FilenameDelim;
            as2FilesToError =
                    Arrays.stream(as2InboxFileList)
                            .filter(File::isFile)
                            .filter((file) -> {
                                boolean retVal = false;
                                try {
                                    if (file != null && file.getName() != null) {
                                        String[] splits = file.getName().split(as2FilenameDelim);
                                        if (splits != null && splits.length == 4 && TextUtil.isIntegralNumeric(splits[0])) {   // accountid
                                            retVal = false;
                                        } else {
                                            retVal = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.debug(getClass(), () -> " getLocalAS2FileToError() error: ", e);
                                }
                                return retVal;
                            }).collect(Collectors.toList());
        } catch (Throwable e) {
            Log.error(getClass(), e.getMessage(), e);
        }
        return as2FilesToError;
    }


    /**
     * Remote complement of getRemoteAS2FileToExecute; like the remote execute list it skips the
     * isFile check.
     */
    private List<File> getRemoteAS2FileToError(List<File> tempList) {
        List<File> as2FilesToError = Lists.newArrayList();
        try {

            //  --  find unsupported file name type - will place in errorbox


            String as2FilenameDelim = BridgeGateController.getInstance().as2FilenameDelim;
            as2FilesToError =
                    tempList.stream()
                            .filter((file) -> {
                                boolean retVal = false;
                                try {
                                    if (file != null && file.getName() != null) {
                                        String[] splits = file.getName().split(as2FilenameDelim);
                                        if (splits != null && splits.length == 4 && TextUtil.isIntegralNumeric(splits[0])) {   // accountid
                                            retVal = false;
                                        } else {
                                            retVal = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.debug(getClass(), () -> " getRemoteAS2FileToError() error: ", e);
                                }
                                return retVal;
                            }).collect(Collectors.toList());
        } catch (Throwable e) {
            Log.error(getClass(), e.getMessage(), e);
        }
        return as2FilesToError;
    }


    /**
     * Shared test for the account file-name shape: exactly four parts after splitting and a first
     * part that TextUtil accepts as an integral number.
     */
    private boolean hasAccount(String[] splits) {
        boolean retVal = false;
        try {
            if (splits != null && splits.length == 4 && TextUtil.isIntegralNumeric(splits[0])) {
                retVal = true;
            }
        } catch (Exception e) {
            Log.debug(getClass(), () -> " hasAccount() error: ", e);
        }
        return retVal;
    }

    /**
     * Finds the workflow named by the service's containing workflow inside its account's workflow
     * group; returns null when either lookup finds nothing or throws.
     */
    private Workflow getWorkflowForService(Service service) {
        Workflow wf = null;
        try {
            if (service != null) {
                WorkflowGroup wfGroup = BridgeGateController.getInstance()
                        .getWfGroupByName(service.getAccountName(), service.getWFGroup(), true);
                if (wfGroup != null) {
                    wf = wfGroup.getWorkflowByName(service.getContainingWorkflow());
                }
            }
        } catch (Exception e) {
            Log.debug(getClass(), () -> " getWorkflowForService() error: ", e);
        }
        return wf;
    }

    /**
     * Takes the text before the first delimiter. The configured delimiter is used when the name
     * contains it, otherwise "-". With no delimiter at all, substring(0, -1) throws, and the
     * exception is logged and "" returned. A non-numeric prefix also yields "".
     */
    private String getAccountIDFromFile(File as2FileToExecute) {
        String retVal = "";
        try {
            if (as2FileToExecute != null) {
                String filename = as2FileToExecute.getName();
                String delim = "-";
                if (filename.contains(BridgeGateController.getInstance().as2FilenameDelim)) {
                    delim = BridgeGateController.getInstance().as2FilenameDelim;
                }
                String accountID = filename.substring(0, filename.indexOf(delim)).trim();
                if (TextUtil.isIntegralNumeric(accountID)) {
                    retVal = accountID;
                }
            }
        } catch (Exception e) {
            Log.error(getClass(), e.getMessage(), e);
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * With the account shape, the IDs are parts 1 and 2 (sender, receiver); without it, parts 0
     * and 1. For example, four parts [42, S, R, x] give (S, R), and two parts [S, R] give (S, R).
     * A name that yields fewer than two parts, or an exception, gives ("", "").
     */
    private Tuple2<String, String> getSenderReceiverIds(File as2FileToExecute) {
        Tuple2<String, String> retVal = new Tuple2<>("", "");
        try {
            if (as2FileToExecute != null) {
                String filename = as2FileToExecute.getName();
                String delim = "-";
                if (filename.contains(BridgeGateController.getInstance().as2FilenameDelim)) {
                    delim = BridgeGateController.getInstance().as2FilenameDelim;
                }
                String[] splits = filename.split(delim);
                if (hasAccount(splits)) { //account on file name
                    if (splits != null && splits.length > 0) {
                        retVal = new Tuple2<>(splits[1], splits[2]);
                    }
                } else { // no account on file name
                    if (splits != null && splits.length > 1) {
                        retVal = new Tuple2<>(splits[0], splits[1]);
                    }
                }
            }
        } catch (Exception e) {
            Log.error(getClass(), e.getMessage(), e);
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Accepts a file for a service only when the account name resolved from the file matches the
     * service's account name, ignoring case, and the sender IDs agree. The service's SENDER_AS2_ID
     * is read from the attribute map of the adapter of its workflow's first GetData step. An empty
     * ID on either side acts as a wildcard. Any exception in these lookups is logged and counts as
     * a rejection.
     */
    private boolean filterService(Service svc, String accountname, String senderAS2Id, String as2FileToExecute) {
        boolean retVal = false;
        try {
            if (svc != null) {

                // Files whose account ID is not known to AdminPersister give an empty name and are
                // rejected by every service here.
                if (accountname == null || accountname.isEmpty()) {
                    Log.debug(getClass(), "filterService() account name null or empty. service=" + svc + " accountname=" + accountname + " senderAS2Id" + senderAS2Id + " filename=" + as2FileToExecute);
                } else {

                    // handle accountName != service != filename
                    if (!(accountname != null && accountname.equalsIgnoreCase(svc.getAccountName()))) {
                        return retVal;
                    }

                    // handle senderAS2ID != service   attribute, only if a value is set for service
                    Workflow wf = BridgeGateController.getInstance().getWorkflowByName(svc.getAccountName(), svc.getWFGroup(), svc.getWFName());
                    GetData gd = wf.getFirstGetData();
                    AdapterBase iadapter = (AdapterBase) gd.getAdapter(gd.getWfSession());
                    Map attributeMap = iadapter.getAdapterAttributeMap();
                    String svcSenderAS2Id = (String) attributeMap.get("SENDER_AS2_ID");

                    // Three accepting cases: the service sets no sender filter, the file carries
                    // no sender ID, or the two IDs are equal ignoring case.
                    if (   (svcSenderAS2Id == null ||  svcSenderAS2Id.isEmpty())
                        || (senderAS2Id == null ||  senderAS2Id.isEmpty())
                        || (senderAS2Id != null && senderAS2Id.equalsIgnoreCase(svcSenderAS2Id)) ) {
                        retVal = true;
                    }


                }
            } else {
                Log.debug(getClass(), "filterService() Service null. service=" + svc + " accountname=" + accountname + " senderAS2Id" + senderAS2Id + " filename=" + as2FileToExecute);
            }
        } catch (Exception e) {
            Log.error(getClass(), e.getMessage(), e);
            e.printStackTrace();
        }
        return retVal;
    }


    /**
     * A null list throws inside the try and is only logged. Keys are collected into a list, so
     * each contains check is linear in the number of current services.
     */
    public static void cleanupRunningServices(ArrayList<Service> services) {
            synchronized (runningServices) {
                try {
                    List<String> svcKeys = new ArrayList<>(1);
                    for (Service svc : services) {
                        svcKeys.add(svc.getKeyString());
                    }

                    // values() is a live view rather than a copy; ConcurrentHashMap's weakly
                    // consistent iterator tolerates the removals made while iterating.
                    Collection<Service> runningSvcsCopy = runningServices.values();
                    for (Service svc : runningSvcsCopy) {
                        if (svc != null && !svcKeys.contains(svc.getKeyString())) {
                            removeRunningService(svc.getKeyString());
                        }
                    }
                } catch (Exception e) {
                    Log.error(AS2Manager.class, " cleanupRunningServices() error: ", e);
                }
            }
   }




    /**
     * Removes the entry and closes its worker group. Callers such as getRunningService already
     * hold this monitor, and Java's reentrant locking lets the nested synchronized block proceed.
     */
    public static void removeRunningService(String key) {

        synchronized (runningServices) {
                  try {
                    Service removedSvc = runningServices.remove(key);
                    if (removedSvc != null) {
                        if (removedSvc.getWorkerGroup() != null) {
                            removedSvc.getWorkerGroup().close();
                        }
                        Log.debug(AS2Manager.class, () -> " removed RunningService " + removedSvc.getKeyString());
                    }
                } catch (Exception e) {
                    Log.error(AS2Manager.class, " removeRunningService() error: ", e);
                }
            }

    }

    /**
     * Returns the registered instance for the service's key, registering the given service when
     * absent. When the workflow's current thread count differs from the registered one, the old
     * entry is removed and its pool closed, and the given service is registered with the new
     * count. On an exception the given service itself is returned; a null service or key returns
     * null.
     */
    public Service getRunningService(Service _service) {
        Service runningService = null;
            synchronized (runningServices) {
                try {
                    if (_service != null && _service.getKeyString() != null) {
                        String keyName = _service.getKeyString();
                        Log.debug(AS2Manager.class, () -> " getRunningService() " + keyName);
                        // The workflow is looked up on every call so that changes to its
                        // maxConcurrentWorkflowThreads are detected while the service keeps
                        // running.
                        Workflow wf = getWorkflowForService(_service); // dynamic update maxConcurrentWorkflowThreads for service

                        try {
                            runningService = runningServices.get(keyName);
                        } catch (Exception e) {
                            Log.error(AS2Manager.class, " getRunningService() error getting runningService: ", e);
                        }
                        if (runningService == null) { // not found
                            // add to running services and continue
                            if (wf != null) {  // run the service with max threads equal to wf threads
                                _service.setMaxConcurrentWorkflowThreads(wf.getMaxConcurrentWorkflowThreads());
                            }
                            runningServices.put(keyName, _service);
                            runningService = _service;
                            Log.debug(AS2Manager.class, () -> " getRunningService added new RunningService " + keyName);
                        } else { // service found
                            // check if need new pool, swap out old pool to grab new one
                            if (wf != null && wf.getMaxConcurrentWorkflowThreads() != runningService.getMaxConcurrentWorkflowThreads()) {

                                // Closing the old worker group before registering the new service
                                // makes the next caller pick up a pool sized to the new thread
                                // count.
                                removeRunningService(keyName);
                                _service.setMaxConcurrentWorkflowThreads(wf.getMaxConcurrentWorkflowThreads());
                                runningServices.put(keyName, _service);
                                runningService = _service;
                            }
                        }
                    }
                } catch (Exception e) {
                    runningService = _service;
                    Log.error(AS2Manager.class, " getRunningService() error: ", e);
                }
            }
        return runningService;
    }


    /**
     * Checks to see if a file can be opened for writing; files locked by other processes will return false.
     *
     * @param file File to check
     * @return true if file exists and can be opened for appending, false otherwise
     */
    protected boolean checkFile(File file) {
        // Missing paths and directories are rejected before trying to open anything.
        if ((!file.exists()) || (!file.isFile())) {
            return false;
        }

        FileOutputStream fOut;
        try {
            // Opening in append mode neither truncates nor changes the file; an IOException is how
            // a lock held elsewhere is detected.
            fOut = new FileOutputStream(file, true);
            fOut.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }


    /**
     * Stops the poller thread, waiting up to one second for it to finish.
     */
    public static void shutdown() {
        if (rtpPoller != null) {
            // Requests a stop and waits up to one second; if the poller is sleeping for a longer
            // polling interval, this returns before the thread has ended.
            rtpPoller.isActive = false;
            try {
                rtpPoller.join(1000L);
            } catch (InterruptedException e) {
                Log.debug(AS2Manager.class, "Timeout shutting down AS2Manager RealTimeProcessorPoller");
            }
        }
        Log.debug(AS2Manager.class, () -> "AS2Manager> Shutting down");
    }


    /**
     * Startup sweep over files left in the local inbox, done only when the AS2 server is not
     * local. Each pass offers every uncached inbox file to matching services, with no queue-limit
     * check, and moves files no service ran into AS2Root/error. It then relists the inbox and may
     * repeat once. The finally block moves whatever remains to the error directory, empties the
     * cache and the running-service map, and clears the startup flag, so the main loop starts with
     * fresh state.
     */
    private void startUpCheck() {
        try {
            String errorDir = bc.AS2Root + File.separator + "error";

            List<File> as2FilesToExecute = Lists.newArrayList();
            performingStartupCheck = true;
            if (!bc.isAS2ServerLocal()) {
                boolean keepChecking = true;

                Log.debug(getClass(), () -> " startUpCheck() starting.");

                ArrayList<String> realTimeList = Lists.newArrayList("AS2");
                // counter starts at 5 and is pre-incremented against 6, so the first non-empty
                // relist gives 6, which passes, causing one sleep and a second pass; the next
                // gives 7 and ends the loop. At most two passes are made.
                int counter = 5;
                while (keepChecking) {
                    ArrayList<Service> services = null;
                    try {
                        services = bc.getServicesByTypes(realTimeList);
                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }
                    try {

                        Log.debug(getClass(), () -> " startUpCheck() Checking local " + bc.AS2Root + File.separator + "inbox  for  files left behind.");
                        // The local inbox is listed even in remote mode, because the sweep targets
                        // files already copied to this host.
                        as2FilesToExecute.addAll(Arrays.stream(AS2Adapter.getAs2InboxFileList()).filter(File::isFile).collect(Collectors.toList()));


                        if (services != null && !services.isEmpty()) {

                            if (Log.isDebug(getClass())) {
                                Log.debug(getClass(), " startUpCheck() AS2 services found: " + services);
                            }

                            for (File as2FileToExecute : as2FilesToExecute) {
                                try {
                                    if (lastAS2FilesToExecute.getIfPresent(as2FileToExecute.getAbsolutePath()) == null) {
                                        String accountId = getAccountIDFromFile(as2FileToExecute);
                                        Tuple2<String, String> ids = getSenderReceiverIds(as2FileToExecute);

                                        for (Service service : services) {

                                            // check to filter events to allow them to be processed by the proper/configured services defined through the gui
                                            String accountname = AdminPersister.getAccountNameById(accountId);
                                            if (filterService(service, accountname, ids.getFirst(), as2FileToExecute.getAbsolutePath())) {

                                                try {
                                                    Service runningService = getRunningService(service);
                                                    if (runningService != null) {
                                                        service.setWorkerGroup(runningService.getWorkerGroup());
                                                    } else {
                                                        Workflow wf = getWorkflowForService(service);
                                                        if (wf != null) {
                                                            service.setMaxConcurrentWorkflowThreads(wf.getMaxConcurrentWorkflowThreads());
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Log.error(getClass(), e.getMessage(), e);
                                                }

                                                try {
                                                    Log.debug(getClass(), () -> "I will block until workflow for service [" + service.getName() + "] finishes execution for file=" + as2FileToExecute.getAbsolutePath());
                                                    RealTimeManager.getInstance().processMultiEvent("AS2", as2FileToExecute.getAbsolutePath(), service, null, service.getWorkerGroup());
                                                } catch (Exception e) {
                                                    Log.error(getClass(), e.getMessage(), e);
                                                } finally {
                                                    lastAS2FilesToExecute.put(as2FileToExecute.getAbsolutePath(), "");// keep note of files to prevent re-file of same files until the cache entry expires
                                                }
                                            }
                                        }
                                    } else {
                                        Log.debug(getClass(), () -> " startUpCheck() skipped file in previous fileListing as2FileToExecute: " + as2FileToExecute.getAbsolutePath());
                                    }

                                    // A file still missing from the cache was not run by any
                                    // service, since every dispatch attempt records it in finally,
                                    // so it is moved to the error directory.
                                    if (lastAS2FilesToExecute.getIfPresent(as2FileToExecute.getAbsolutePath()) == null) {
                                        Log.debug(getClass(), "startUpCheck() No service ran file" + as2FileToExecute);
                                        moveFile(as2FileToExecute, errorDir);
                                    }
                                } catch (Exception e) {
                                    Log.debug(getClass(), "startUpCheck() Not an AS2 type file: " + as2FileToExecute + " error: " + e.getMessage(), e);
                                    moveFile(as2FileToExecute, errorDir);
                                }
                            }
                        } else {
                            // no services found, move all files to the error directory
                            if (as2FilesToExecute != null && !as2FilesToExecute.isEmpty()) {
                                // With no AS2 services configured there is nothing to run leftover
                                // files, so all of them are moved to the error directory.
                                for (File as2FileToExecute : as2FilesToExecute) {
                                    moveFile(as2FileToExecute, errorDir);
                                }
                            }
                        }
                        // Drops running services not in the current list; when services is null
                        // this only logs the resulting exception.
                        cleanupRunningServices(services);

                        // Relisting decides whether another pass is needed; files that arrived or
                        // were not moved during this pass appear here.
                        as2FilesToExecute = Lists.newArrayList();
                        as2FilesToExecute.addAll(Arrays.stream(AS2Adapter.getAs2InboxFileList()).filter(File::isFile).collect(Collectors.toList()));

                        if (as2FilesToExecute != null && !as2FilesToExecute.isEmpty() && ++counter <= 6) {
                            try {
                                Log.debug(getClass(), () -> " startUpCheck() SLEEPING" + bc.AS2PollingIntervalInMillis + " ms");
                                Thread.sleep(bc.AS2PollingIntervalInMillis);
                            } catch (InterruptedException e) {
                                Log.debug(getClass(), () -> e.getMessage(), e);
                            }
                        } else {
                            keepChecking = false;
                        }

                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                        keepChecking = false;
                    } finally {
                        try {
                            lastAS2FilesToExecute.cleanUp();
                        } catch (Exception e) {
                            Log.debug(getClass(), () -> e.getMessage(), e);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.error(getClass(), e.getMessage(), e);
        } finally {

            try {

                // Anything still in the local inbox after the sweep is moved to the error
                // directory, even when the sweep ended with an exception.
                if (!bc.isAS2ServerLocal()) {
                    String errorDir = bc.AS2Root + File.separator + "error";

                    List<File> as2FilesToExecute = Lists.newArrayList();
                    as2FilesToExecute.addAll(Arrays.stream(AS2Adapter.getAs2InboxFileList()).filter(File::isFile).collect(Collectors.toList()));
                    if (as2FilesToExecute != null && !as2FilesToExecute.isEmpty()) {
                        for (File as2FileToExecute : as2FilesToExecute) {
                            moveFile(as2FileToExecute, errorDir);
                        }
                    }
                }
            } catch (Exception e) {
                Log.debug(getClass(), () -> e.getMessage(), e);
            }
            try {
                // Clearing the cache here means paths recorded during startup do not block
                // dispatch once the main loop begins.
                lastAS2FilesToExecute.invalidateAll();
            } catch (Exception e) {
                Log.debug(getClass(), () -> e.getMessage(), e);
            }

            try {
                // Empties the shared map so the main loop registers services anew on first use.
                runningServices.clear();
            } catch (Exception e) {
                Log.debug(getClass(), () -> e.getMessage(), e);
            }

            try {
                performingStartupCheck = false;
            } catch (Exception e) {
                Log.debug(getClass(), () -> e.getMessage(), e);
            }
        }
        Log.debug(getClass(), () -> " startUpCheck() finished.");
    }

    /**
     * Acts only on existing regular files. When DataStream cannot move the file, it is deleted; if
     * deletion also fails, for example because the file is locked, it is scheduled for deletion
     * when the JVM exits. All errors are only logged.
     */
    private void moveFile(File as2FileToExecute, String errorDir) {
        try {
            if (as2FileToExecute.isFile() && as2FileToExecute.exists()) {

                if (!new DataStream(as2FileToExecute).moveFile(errorDir, as2FileToExecute.getName())) {
                    // delete locked file later
                    if (!as2FileToExecute.delete()) {
                        as2FileToExecute.deleteOnExit();
                    }
                }
            }
        } catch (Exception e) {
            Log.debug(getClass(), () -> e.getMessage(), e);
        }
    }


}
