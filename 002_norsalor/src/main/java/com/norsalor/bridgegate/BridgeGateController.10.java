package com.norsalor.bridgegate;
import com.norsalor.bridgegate.atomic.InconsistentStateException;
import com.norsalor.bridgegate.atomic.TransactionManager;
import com.norsalor.bridgegate.clustering.BridgeGateLoadBalancePolicy;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import org.apache.tools.ant.DirectoryScanner;
import org.w3c.dom.Document;

public class BridgeGateController implements BridgeGateControllerInterface, Serializable {

    /* The timeout for short transitory socket connections;
     either sending emails, or TCP/IP connections, or jms pings.
     If zero wait indefintly. */
    private static int globalSocketTimeout;

    private static float maxMemoryThreshold;
    private static float throttle;
    private static long emailOccurrence;
    public static boolean isMemoryManagerEnabled;
    public static boolean isThrottleEnabled;

    private ArrayList<Map<String, String>> failOverList = new ArrayList<Map<String, String>>();
    private boolean isFailOverActive = false;
    private int failOverRetryCount = 0;
    private static Map<String, Map<String, String>> compressionMap;
    private static String accountRootDir;
    public static int maxTemplates;
    public static int maxWorkflows;
    public static int maxTemplatesWorkflows;
    public static String serverMode;

    private String rootDir = "/bridgegate";
    /** In the case of windows based systems, this is the drive letter used for the root directory */
    private String rootDrive = null;
    private boolean addFinalNameToTempFileName = false;
    public String serverUrl = "http://www.hosted-service.example";
    private long inMemMaxSize = 5000000L;
    public static long varInMemMaxSize;
    private static long loadBalancerRefreshJMSIncrement;
    private static boolean isBridgeGateSchedulerForceDisabled;
    private static boolean isBridgeGateSchedulerEnabled;

    private long queueMgrPingRate = 10 * 1000;
    private long schedulerSleepTime = 5 * 60 * 1000; // default is 5 minutes
    private int readBufferSize = 256 * 1024; // 256 KB default Buffer Sizes
    private int workFlowPersisterThreads = 1;
    private String webRootLocation = null;

    private static String appRootDir;

    private ArrayList inProgressTransactions = new ArrayList(3);
    private String productType = null;


    private static String externalURL;
    private static String hostName;

    private static String ipAddress;

    private static String hostNameAlias;

    private static int maxSqlErrors;
    private static int maxReportedErrors;
    private String quartzProperties;

    private TransactionManager fileTrxMgr;
    private int readBufferTimeout = 200000;

    private boolean commandLineProxyEnabled;
    private int commandLineProxyPort;
    private boolean commandLineProxyDebug;
    //Null means use the same port as commandLineProxyPort
    private Integer commandLineProxyDebugPort = null;
    private boolean commandLineProxyDebugSuspend;

    private boolean stringsCached = false;

    private static long dataStringMaxSize;
    private static String acceleratorsURL;

    public String getServerBinDir() {
        return getBridgeGateRootDir() + "/bin";
    }

    public String getBridgeGateRootDir() {
        return rootDir;
    }

    public String getBridgeGatelogsDir() {
        return (getBridgeGateRootDir() + "/logs/");
    }

    public void setBridgeGateRootDir(String s) {
        rootDir = s;
    }

    public void setAccountRootDir(String accRootDir) {
        // This must run before the field is reassigned, because closeFileTrxMgr compares the old
        // directory with the new one to decide whether to close.
        closeFileTrxMgr(this.accountRootDir, accRootDir);
        this.accountRootDir = accRootDir;
    }

    public long getQueueMgrPingRate() {
        return queueMgrPingRate;
    }

    public int getReadBufferSize() {
        return readBufferSize;
    }

    public void setReadBufferSize(int l) {
        readBufferSize = l;
    }

    public int getReadBufferTimeout() {
        return readBufferTimeout;
    }

    public void setReadBufferTimeout(int l) {
        readBufferTimeout = l;
    }

    public String getRootDrive() {
        return rootDrive;
    }

    public void setRootDrive(String string) {
        rootDrive = string;
    }

    public boolean isFailOverActive() {
        return isFailOverActive;
    }

    public String getBridgeGateWebRootLocation() {
        return webRootLocation;
    }

    public int getFailOverRetryCount() {
        return failOverRetryCount;
    }

    public ArrayList getFailOverList() {
        return failOverList;
    }

    public void setFailOverActive(boolean b) {
        isFailOverActive = b;
    }

    public void setFailOverPoolMap(ArrayList list) {
        failOverList = list;
    }

    /**
     * Running the class directly only evaluates the licence message and discards the result.
     */
    public static void main(String[] args) {
        BridgeGateController.getLicenseViolationMessage();
    }

    /**
     * Builds the licence warning text, or "" when no limits apply or none is exceeded. A limit of
     * -1 means unlimited. When the combined limit is set it replaces the separate template and
     * workflow checks.
     */
    public static String getLicenseViolationMessage() {
        String rtString = "";
        if (!hasTemplateWorkflowLimites())
            return "";

        boolean notEnglish = false;
        // On a non-English default locale the English text is appended after the localized text,
        // one per line.
        if (java.util.Locale.getDefault().getLanguage().indexOf("en") == -1)
            notEnglish = true;

        if (maxTemplatesWorkflows != -1) {
            int numberTWF = getTemplatewCount() + getWorkflowCount();
            DynamicText dt =
                    new DynamicText(LocalizedText.getLocalizedString("TEMP_WF_EXCEED_MAX_LICENSE"));
            // Placeholders are filled in order: first the current count, then the licensed
            // maximum.
            dt.setNextPlaceHolder(numberTWF + "");
            dt.setNextPlaceHolder(maxTemplatesWorkflows + "");
            if (numberTWF > maxTemplatesWorkflows) {
                rtString = dt.getText();
                if(notEnglish){
                    dt =
                        new DynamicText(LocalizedText.getEnglishCoreString("TEMP_WF_EXCEED_MAX_LICENSE"));
                    dt.setNextPlaceHolder(numberTWF + "");
                    dt.setNextPlaceHolder(maxTemplatesWorkflows + "");
                    rtString += "\n" + dt.getText();
                }
            }

        } else {
            //Max templates exceeded check
            if (maxTemplates != -1) {
                int numberTWF = getTemplatewCount();
                DynamicText dt =
                        new DynamicText(LocalizedText.getLocalizedString("TEMP_EXCEED_MAX_LICENSE"));
                dt.setNextPlaceHolder(numberTWF + "");
                dt.setNextPlaceHolder(maxTemplates + "");
                if (numberTWF > maxTemplates) {
                    rtString = dt.getText();
                    if(notEnglish){
                        dt =
                            new DynamicText(LocalizedText.getEnglishCoreString("TEMP_EXCEED_MAX_LICENSE"));
                        dt.setNextPlaceHolder(numberTWF + "");
                        dt.setNextPlaceHolder(maxTemplates + "");
                        rtString += "\n" + dt.getText();
                    }

                }
            }

            //Max workflows exceeded check
            if (maxWorkflows != -1) {
                int numberTWF = getWorkflowCount();
                DynamicText dt =
                        new DynamicText(LocalizedText.getLocalizedString("WF_EXCEED_MAX_LICENSE"));
                dt.setNextPlaceHolder(numberTWF + "");
                dt.setNextPlaceHolder(maxWorkflows + "");
                if (numberTWF > maxWorkflows) {
                    // Appended with a space rather than assigned, so an exceeded template message
                    // and an exceeded workflow message both appear. Example: 12 templates over a
                    // limit of 10 and 7 workflows over a limit of 5 give both messages.
                    rtString += " " + dt.getText();
                    if(notEnglish){
                        dt =
                            new DynamicText(LocalizedText.getEnglishCoreString("WF_EXCEED_MAX_LICENSE"));
                        dt.setNextPlaceHolder(numberTWF + "");
                        dt.setNextPlaceHolder(maxWorkflows + "");
                        rtString += "\n" + dt.getText();
                    }
                }
            }
        }


        return rtString;
    }

    /**
     * Counts template XML files under inbound_templates or outbound_templates anywhere below the
     * account root, not counting the samples and STANDARD_TEMPLATE_LIBRARY trees.
     */
    public static int getTemplatewCount() {
        int count = 0;


        DirectoryScanner dirScan = new DirectoryScanner();
        String bgBaseDir = BridgeGateController.getInstance().getAccountRootDir();
        // The patterns use backslash separators; the Ant scanner treats both slash kinds as
        // separators, so they match on any platform.
        String[] includes = { "**\\inbound_templates\\*.xml", "**\\outbound_templates\\*.xml" };
        dirScan.setIncludes(includes);
        String[] excludes =
            { "samples\\**\\*.xml", "STANDARD_TEMPLATE_LIBRARY\\**\\*.xml" };
        dirScan.setExcludes(excludes);
        dirScan.setBasedir(bgBaseDir);
        dirScan.scan();
        String[] files = dirScan.getIncludedFiles();
        count = files.length;

        return count;
    }


    /**
     * Counts every other XML file below the account root as a workflow. The excludes mirror the
     * template scan, so a file is never counted as both a template and a workflow.
     */
    public static int getWorkflowCount() {
        int count = 0;

        String bgBaseDir = BridgeGateController.getInstance().getAccountRootDir();
        DirectoryScanner dirScanWF = new DirectoryScanner();
        String[] includes1 = { "**\\*.xml" };
        String[] excludes1 =
            { "samples\\**\\*.xml", "STANDARD_TEMPLATE_LIBRARY\\**\\*.xml", "**\\inbound_templates\\*.xml", "**\\outbound_templates\\*.xml" };

        dirScanWF.setIncludes(includes1);
        dirScanWF.setExcludes(excludes1);
        dirScanWF.setBasedir(bgBaseDir);
        dirScanWF.scan();
        String[] files = dirScanWF.getIncludedFiles();
        count = files.length;
        return count;
    }

    /**
     * This will tell you if jobs can be executed on this machine.
     */
    public static boolean isBridgeGateSchedulerEnabled() {
        return isBridgeGateSchedulerEnabled;
    }

    public static void setBridgeGateSchedulerEnabled(boolean isBridgeGateSchedulerEnabled) {
        BridgeGateController.isBridgeGateSchedulerEnabled = isBridgeGateSchedulerEnabled;
    }

    /**
     * All access to the in-progress list is synchronized on the list itself. A null id is never
     * reported as in progress and is never removed.
     */
    public boolean isTransactionInProgress(String transId) {

        boolean retVal = false;
        if (transId != null) {
            synchronized (inProgressTransactions) {
                retVal = inProgressTransactions.contains(transId);
            }
        }

        return retVal;
    }

    /**
     * Duplicates are allowed here; remove takes out one occurrence at a time, so an id added twice
     * stays in progress until it has been removed twice.
     */
    public void addtInProgressTransaction(String transId) {
        synchronized (inProgressTransactions) {
            inProgressTransactions.add(transId);
        }
    }

    public boolean removeTransactionInProgress(String transId) {
        boolean retVal = false;
        if (transId != null) {
            synchronized (inProgressTransactions) {
                retVal = inProgressTransactions.remove(transId);
            }
        }

        return retVal;
    }


    public static long getLoadBalancerRefreshJMSIncrement() {
        return loadBalancerRefreshJMSIncrement;
    }

    public static void setLoadBalancerRefreshJMSIncrement(long newIncrement) {
        loadBalancerRefreshJMSIncrement = newIncrement;
    }

    public long getSchedulerSleepTime() {
        return schedulerSleepTime;
    }

    public void setSchedulerSleepTime(long schedulerSleepTime) {
        this.schedulerSleepTime = schedulerSleepTime;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /**
     * The host name is resolved on first use, or again while it is still empty, and "" is returned
     * if resolution failed.
     */
    public static String getHostName() {

        if (hostName == null || hostName.length() < 1) {
            determineHostNameAndIpAddress();
        }

        if (hostName == null) {
            return "";
        }
        return hostName;
    }

    public static String getHostNameAlias() {
        return hostNameAlias;
    }

    public String getIpAddress() {

        if (ipAddress == null || hostName.length() < 1) {
            determineHostNameAndIpAddress();
        }

        if (ipAddress == null) {
            return "";
        }
        return ipAddress;
    }

    /**
     * Reads the local address from the load balance policy cache. Any failure, including a missing
     * "LOCAL" entry, leaves both fields unchanged, so callers fall back to "".
     */
    private static void determineHostNameAndIpAddress() {

        try {
            InetAddress addr =
                (InetAddress)BridgeGateLoadBalancePolicy.addressCache.get("LOCAL");
            ipAddress = addr.getHostAddress();
            hostName = addr.getHostName();
        } catch (Exception ue) {
        }
    }

    /**
     * An externally configured URL takes precedence; when it is null or empty the server URL is
     * used instead.
     */
    public String getPasswordAssistLinkURL() {
        String retVal = externalURL;
        if (externalURL == null || externalURL.isEmpty()) {
            retVal = serverUrl;
        }
        return retVal;
    }

    /**
     * Without a configured accelerators URL, the link is chosen from the product version: versions
     * starting with "10" get the 10.0 page and every other version gets the 11.0 page.
     */
    public String getAcceleratorsLinkURL() {
        String retVal = acceleratorsURL;
        if (acceleratorsURL == null || acceleratorsURL.isEmpty()) {
            if (getVersion().startsWith("10")) {
                retVal =
                        "https://www.vendor-site.example/software/10.0/accelerators/index.html";
            } else {
                retVal =
                        "https://www.vendor-site.example/software/11.0/accelerators/index.html";
            }
        }
        return retVal;
    }

    /** Map of Compression ALgorithms by type */
    public Map<String, Map<String, String>> getCompressionMap() {
        return compressionMap;
    }

    public String getQuartzProperties() {
        return quartzProperties;
    }

    public String getVersion() {
        return Version.getVersion();
    }

    public String getVersionBuild() {
        return Version.getVersionBuild();
    }

    public void setQuartzProperties(String quartzProperties) {
        this.quartzProperties = quartzProperties;
    }

    public long getInMemMaxSize() {
        return inMemMaxSize;
    }

    public void setInMemMaxSize(long inMemMaxSize) {
        this.inMemMaxSize = inMemMaxSize;
    }

    public static long getDataStringMaxSize() {
        return dataStringMaxSize;
    }

    public static void setDataStringMaxSize(long dStringMaxSize) {
        BridgeGateController.dataStringMaxSize = dStringMaxSize;
    }

    public long getVarInMemMaxSize() {
        return varInMemMaxSize;
    }

    /**
     * This instance setter writes a static field, so it changes the limit for every controller in
     * the JVM.
     */
    public void setVarInMemMaxSize(long varInMemMaxSize) {
        BridgeGateController.varInMemMaxSize = varInMemMaxSize;
    }

    /** Writes the given document to conf/bridgegate.xml under the application root. */
    public static synchronized void writeBGXml(Document bgXmlDoc) {
        XMLParserUtil xmlParserUtil = new XMLParserUtil();
        StringBuffer xmlBuff = new StringBuffer();
        xmlBuff = xmlParserUtil.printDOMTree(bgXmlDoc, xmlBuff, "Doc", false);
        try {
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(appRootDir + "/conf/bridgegate.xml")));
            out.write(xmlBuff.toString());
            out.close();
        } catch (Exception e) {
            Log.error(BridgeGateController.class, "Exception writing bridgegate.xml after encrypting password", e);
        }
    }

    public boolean isFinalNameInTempFileName() {
        return addFinalNameToTempFileName;
    }

    /**
     * Returns the trx manager, so that files can be opperated on transacitonaly
     *
     */
    public synchronized TransactionManager getFileTrxMgr() throws IOException,
                                                                  InconsistentStateException {
        // The manager is created lazily on first use and uses the account root both as its data
        // and working directory. The method is synchronized so concurrent callers share a single
        // instance.
        if (fileTrxMgr == null) {
            File acctDir = new File(getInstance().getAccountRootDir());
            fileTrxMgr = new TransactionManager(acctDir, acctDir);
        }
        return fileTrxMgr;
    }

    /**
     * Closing drops the current manager so the next getFileTrxMgr call builds a new one rooted at
     * the new account directory. If either path is null the directory is treated as changed and
     * the manager is closed.
     */
    private synchronized void closeFileTrxMgr(String oldAcctDir, String newAcctDir) {
        //If the file trx mgr does not exist, ther eis noting to close
        if (fileTrxMgr == null)
            return;

        //If param is null, assume the directory changed
        if (oldAcctDir != null && newAcctDir != null) {
            //If not a change in directories, then do not close
            File oldAcctDirFile = new File(oldAcctDir);
            File newAcctDirFile = new File(newAcctDir);
            // File.equals compares abstract paths, so the same directory spelled two ways (for
            // example with and without a trailing segment like "./") still counts as a change and
            // closes the manager.
            if (oldAcctDirFile.equals(newAcctDirFile)) {
                return;
            }
        }

        // The field is cleared in finally, so even when close fails the stale manager is never
        // reused. The failure surfaces as an unchecked exception carrying the localized message
        // and the root cause.
        try {
            fileTrxMgr.close();
        } catch (InconsistentStateException ex) {
            String msg = LocalizedText.getLocalizedString("ERR_INCONSISTENT_FILES");
            Throwable cause = ex.getCause() == null ? ex : ex.getCause();
            throw new RuntimeException(msg, cause);
        } finally {
            this.fileTrxMgr = null;
        }
    }

    public int getWorkFlowPersisterThreads() {
        return workFlowPersisterThreads;
    }

    public void setWorkFlowPersisterThreads(int workFlowPersisterThreads) {
        this.workFlowPersisterThreads = workFlowPersisterThreads;
    }


    /**
     * Decides whether this node should act as the scheduler host. In order: a single-node cluster
     * always wins; a node whose own scheduler is running wins; otherwise the sorted cluster list
     * is walked and this node wins only if its listed entry shows a running scheduler, or if no
     * scheduler runs anywhere and this node sorts first. Any error yields false.
     */
    public boolean isPrimaryServer() {
        boolean isPrimaryServer = false;
        Log.debug(getClass(), "Checking isPrimaryServer");
        try {
            if (getBGServerCluster().size() == 1) {
                isPrimaryServer = true;
                Log.debug(getClass(), "Server Cluster size = 1.");
            } else if (getLocalServerLoadStats().isSchedulerRunning()) {
                isPrimaryServer = true;
                Log.debug(getClass(), "My LocalServerLoadStats  Scheduler is Running.");
            } else {
                InetAddress curServer = null;
                boolean isFirstServer = false;
                boolean schedulerRunningInCluster = false;
                try {
                    curServer =
                            SystemManager.getCluster().getSelf().getSocketAddress().getAddress();
                } catch (Exception ue) {
                    ue.printStackTrace();
                    Log.exception(getClass(), ue);
                }

                String hostName = curServer.getHostName();
                String ipAddress = curServer.getHostAddress();
                int idx = 0;
                // Sorting gives every node the same ordering, so at most one of them sees itself
                // at index 0 when no scheduler is running.
                Collections.sort(getBGServerCluster());
                for (Iterator itr = getBGServerCluster().iterator();
                     itr.hasNext(); ) {
                    ServerLoadStats clusterServ = (ServerLoadStats)itr.next();
                    boolean isCurrentServer = false;
                    // A cluster entry counts as this node if its address matches the local stats
                    // address, the host name or the host address of this node's cluster socket.
                    if (this.getLocalServerLoadStats().getIpAddress().equals(clusterServ.getIpAddress()) ||
                        hostName.equals(clusterServ.getIpAddress()) ||
                        ipAddress.equals(clusterServ.getIpAddress())) {
                        isCurrentServer = true;
                        isFirstServer = (idx == 0);
                    }
                    if (isCurrentServer && clusterServ.isSchedulerRunning()) {
                        isPrimaryServer = true;
                        Log.debug(getClass(),
                                  "Just found myself in list and my scheduler is Running.");
                        // Once this node is found with its scheduler running, nothing later in the
                        // list can change the outcome.
                        break;
                    } else if (clusterServ.isSchedulerRunning()) {
                        schedulerRunningInCluster = true;
                        Log.debug(getClass(),
                                  "Scheduler is Running Somewhere in Cluster, not on this server.");
                    }
                    idx++;
                }

                // Example: with three nodes and no scheduler running, only the node at index 0
                // after sorting returns true; the other two return false.
                if (!isPrimaryServer && !schedulerRunningInCluster && isFirstServer) {
                    isPrimaryServer = true;
                    Log.debug(getClass(), "No Scheduler found Running I am the FirstServer.");
                }
            }
            Log.debug(getClass(),
                      "LocalServerLoadStats=" + getLocalServerLoadStats().getIpAddress() +
                      " and InetAddress=" + hostName + "/" + ipAddress +
                      " this isPrimaryServer=" + isPrimaryServer);

        } catch (Throwable th) {
            th.printStackTrace();
            Log.exception(getClass(), th);
        }
        return isPrimaryServer;
    }


    public static void setMaxSqlErrors(int maxSqlErrors) {
        BridgeGateController.maxSqlErrors = maxSqlErrors;
    }

    public static int getMaxSqlErrors() {
        return maxSqlErrors;
    }

    public static void setMaxMemoryThreshold(float maxMemoryThreshold) {
        BridgeGateController.maxMemoryThreshold = maxMemoryThreshold;
    }

    public static float getMaxMemoryThreshold() {
        return maxMemoryThreshold;
    }

    public static void setEmailOccurrence(long emailOccurrence) {
        BridgeGateController.emailOccurrence = emailOccurrence;
    }

    public static long getEmailOccurrence() {
        return emailOccurrence;
    }

    public static void setThrottle(float throttle) {
        BridgeGateController.throttle = throttle;
    }

    public static float getThrottle() {
        return throttle;
    }

    public static boolean isMemoryManagerEnabled() {
        return isMemoryManagerEnabled;
    }

    public static void setMemoryManagerEnabled(boolean enableMemoryManager) {
        BridgeGateController.isMemoryManagerEnabled = enableMemoryManager;
    }

    public static boolean isThrottleEnabled() {
        return BridgeGateController.isThrottleEnabled;
    }

    public static void setThrottleEnabled(boolean isThrottleEnabled) {
        BridgeGateController.isThrottleEnabled = isThrottleEnabled;
    }

    public static int getMaxReportedErrors() {
        return maxReportedErrors;
    }

    public static void setMaxReportedErrors(int maxReportedErrors) {
        BridgeGateController.maxReportedErrors = maxReportedErrors;
    }

    /**
     * The stored flag alone is not enough: server mode "C" always turns the proxy off.
     */
    public boolean isCommandLineProxyEnabled() {
        //The proxy server is disabled when the server mode is "C"
        return commandLineProxyEnabled && !"C".equals(BridgeGateController.serverMode);
    }

    public void setCommandLineProxyEnabled(boolean commandLineProxyEnabled) {
        this.commandLineProxyEnabled = commandLineProxyEnabled;
    }

    public int getCommandLineProxyPort() {
        return commandLineProxyPort;
    }

    public void setCommandLineProxyPort(int commandLineProxyPort) {
        this.commandLineProxyPort = commandLineProxyPort;
    }


    public boolean isCommandLineProxyDebug() {
        return commandLineProxyDebug;
    }

    public void setCommandLineProxyDebug(boolean commandLineProxyDebug) {
        this.commandLineProxyDebug = commandLineProxyDebug;
    }

    /** Port debugger will listen on, null means bind on command line proxy port */
    public Integer getCommandLineProxyDebugPort() {
        return commandLineProxyDebugPort;
    }

    /** Port debugger will listen on, null means bind on command line proxy port */
    public void setCommandLineProxyDebugPort(Integer commandLineProxyDebugPort) {
        this.commandLineProxyDebugPort = commandLineProxyDebugPort;
    }

    public boolean isCommandLineProxyDebugSuspend() {
        return commandLineProxyDebugSuspend;
    }


    public void setCommandLineProxyDebugSuspend(boolean commandLineProxyDebugSuspend) {
        this.commandLineProxyDebugSuspend = commandLineProxyDebugSuspend;
    }


    public static void setGlobalSocketTimeout(int globalSocketTimeout) {
        BridgeGateController.globalSocketTimeout = globalSocketTimeout;
    }


    public static int getGlobalSocketTimeout() {
        return globalSocketTimeout;
    }

    public static boolean isBridgeGateSchedulerForceDisabled() {
        return isBridgeGateSchedulerForceDisabled;
    }

    public static void setBridgeGateSchedulerForceDisabled(boolean disabled) {
        BridgeGateController.isBridgeGateSchedulerForceDisabled = disabled;
    }

    public boolean isStringsCached() {
        return stringsCached;
    }

    /**
     * Returns an empty list rather than throwing when the pool properties cannot be read; the
     * cause is logged at debug level only.
     */
    public static List<Properties> getComboPooledDataSourcePropertiesList() {
        List<Properties> retList = new ArrayList<Properties>();
        try {
            retList.addAll(DBPool.getComboPooledDataSourcePropertiesList());
        } catch (Exception ex) {

            Log.debug(BridgeGateController.class,
                      " getComboPooledDataSourcePropertiesList() Exception getting ComboPooledDataSource Properties List",
                      ex);
        }
        return retList;
    }

}
