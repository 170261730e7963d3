package com.norsalor.bridgegate;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BridgeGateController implements BridgeGateControllerInterface, Serializable {

    private static boolean mqEnableDt;

    private boolean showPortalErrors = true;

    /* keys (account/wfgroup/...) of the workflows that are logged in near real-time */
    private static List<String> realTimeLoggingList;

    /* Indicates type of server
     *    C - Client mode, uses the client Kerberos configuration files
     */
    public static String serverMode;

    /* Workflow log setting */
    public static String workflowLog;

    /* Batch size used by the workflow persister */
    private int workflowPersiterBatchSize = 1000;

    /**
     * Wait before the first map load.
     */
    private static long wfGroupMapLoadInitialDelay;

    /**
     * The wait interval between iterations.
     */
    private static long wfGroupMapLoadDelay;

    private Map<String, String> bgcProps = null;

    private static final String operatingSystemInfo;

    /**
     * Builds the list of files offered for download. Each group is wrapped in its own try so that
     * a failure in one group only logs at debug level and the remaining groups are still added.
     * The result may contain entries for pseudo files that have no parent directory.
     */
    public static List<FileProperties> getDownloadableFilesList() {

        List<FileProperties> retList = new ArrayList<>();

        /** Obtain the list of log files from the logger */
        /** If none are returned then derive the log files list from the logs dir */
        try {
            List<FileProperties> loggerLogFileList = Log.getLogFilesList();

            // When the logger reports no files, the list is rebuilt from the logs directory; the
            // same list object (or a new one when null) is returned and then copied into retList.
            if ((loggerLogFileList == null) || loggerLogFileList.isEmpty()) {
                loggerLogFileList = getDefaultLogsDownloadableFilesList(loggerLogFileList);
            }

            retList.addAll(loggerLogFileList);

        } catch (Exception ex) {
            Log.debug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting Log Files List", ex);
        }

        FileProperties fileProps = null;

        // Both root directories are read once here and reused for every path below; a null value
        // makes each path start with the literal text "null".
        BridgeGateController bc = BridgeGateController.getInstance();
        String bgRootDir = bc.getBridgeGateRootDir();
        String serverRootDir = bc.getServerRootDir();

        try {
            /** add the top level conf files */
            String[] bgConfFiles = {"bridgegate.xml", "urlrewrite.xml", "log4j2.xml", "hazelcast.xml"};

            for (String filename : bgConfFiles) {
                try {
                    addToFileList(new File(bgRootDir + "/conf/" + filename), retList);
                } catch (Exception ex) {
                    logErrorAsDebug(BridgeGateController.class,
                            " getDownloadableFilesList() Exception getting " + filename + " file ", ex);
                }
            }

        } catch (Exception ex) {
            Log.debug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting my.cnf file ", ex);
        }

        try {
            /* only the platform specific set of bin files is added to the list */
            String[] bgBinFilesWIN = new String[]{"bg_ftp_service.conf", "bg_service.conf", "bg_ssh_service.conf",
                "bg_as2_service.conf", "bg_proxy_service.conf",
                "runftpserver.bat", "runbridgegate.bat", "runsshserver.bat", "runas2server.bat",
                "prefs.XML"};

            String[] bgBinFilesNIX = new String[]{"runftpserver", "runbridgegate", "runsshserver", "runas2server",
                "prefs.XML"};

            String[] bgBinFiles;

            // Only one platform's bin file set is checked; a file listed only for the other
            // platform is never offered.
            if (BridgeGateController.isWindows()) {
                bgBinFiles = bgBinFilesWIN;
            } else {
                bgBinFiles = bgBinFilesNIX;
            }

            for (String filename : bgBinFiles) {
                try {
                    addToFileList(new File(bgRootDir + "/bin/" + filename), retList);
                } catch (Exception ex) {
                    logErrorAsDebug(BridgeGateController.class,
                            " getDownloadableFilesList() Exception getting " + filename + " file ", ex);
                }
            }

            try {
                addToFileList(FileUtil.getFileListingFiltered(
                        FileUtil.makePathConsistant(bgRootDir + "/bin/"), "*.log"), retList);
            } catch (Exception ex) {
                logErrorAsDebug(BridgeGateController.class,
                        " getDownloadableFilesList() Exception getting FTP SFTP Wrapper Log(s) ", ex);
            }

            try {
                addToFileList(FileUtil.getFileListingFiltered(
                        FileUtil.makePathConsistant(bgRootDir + "/bin/log/"), "*.log"), retList);
            } catch (Exception ex) {
                logErrorAsDebug(BridgeGateController.class,
                        " getDownloadableFilesList() Exception getting misc Wrapper Log(s) ", ex);
            }
        } catch (Exception ex) {
            Log.debug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting my.cnf file ", ex);
        }

        try {
            /** add the my.cnf file */
            String localMyCnfFile = bc.getRootDrive() + "/my.cnf";

            // On non Windows systems the root drive path is replaced by /etc/my.cnf.
            if (!BridgeGateController.isWindows()) {
                localMyCnfFile = "/etc/my.cnf";
            }

            File file = new File(localMyCnfFile);

            // If the first choice is missing, the SystemDrive environment value is tried, with
            // "c:" when that is unset; on non Windows this usually gives a path that does not
            // exist, so nothing is added.
            if (!file.exists()) {
                String systemDrive = System.getenv("SystemDrive");
                localMyCnfFile = (systemDrive != null ? systemDrive : "c:") + "/my.cnf";
                file = new File(localMyCnfFile);
            }

            addToFileList(file, retList);

        } catch (Exception ex) {
            Log.debug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting my.cnf file ", ex);
        }

        try {
            String[] srvrConfFiles = {"server.xml", "web.xml", "logging.properties"};

            for (String filename : srvrConfFiles) {
                try {
                    addToFileList(new File(serverRootDir + "/conf/" + filename), retList);
                } catch (Exception ex) {
                    logErrorAsDebug(BridgeGateController.class,
                            " getDownloadableFilesList() Exception getting " + filename + " file ", ex);
                }
            }

        } catch (Exception ex) {
            Log.debug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting my.cnf file ", ex);
        }

        try {
            String[] srvrConfFiles = {"log4j2.properties", "SFTPServer/log4j2.properties", "SFTPServer/bootlog.txt"};

            for (String filename : srvrConfFiles) {
                try {
                    addToFileList(new File(bgRootDir + "/FTPServer/" + filename), retList);
                } catch (Exception ex) {
                    logErrorAsDebug(BridgeGateController.class,
                            " getDownloadableFilesList() Exception getting " + filename + " file ", ex);
                }
            }

        } catch (Exception ex) {

            Log.debug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting my.cnf file ", ex);
        }

        try {
            /* get system properties as if a file and add to the files list */
            Collection<Object> props = System.getProperties().values();
            // System properties are listed as a pseudo file with an empty parent; the size is the
            // length of the values' toString() text, not of any file on disk, and the date is the
            // time of the call.
            fileProps = new FileProperties("system.properties", "", new Date(), props.toString().length());
            retList.add(fileProps);
        } catch (Exception ex) {
            logErrorAsDebug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting system properties ", ex);
        }

        try {
            /* get system environment as if a file and add to the files list */
            Map<String, String> env = System.getenv();
            // The environment is listed the same way; its size is the character count of the map's
            // toString() text.
            fileProps = new FileProperties("system.environment", "", new Date(), env.toString().length());
            retList.add(fileProps);
        } catch (Exception ex) {
            logErrorAsDebug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting system environment ", ex);
        }

        try {
            Map<String, String> bgcProps = BridgeGateController.getInstance().getBGCPropsMap();
            // The controller properties map is listed the same way; a null map throws here and the
            // entry is skipped with a debug log.
            fileProps = new FileProperties("BridgeGateController.properties", "", new Date(),
                    bgcProps.toString().length());
            retList.add(fileProps);
        } catch (Exception ex) {
            Log.debug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting  BridgegateController properties map ", ex);
        }

        /* add the application logs to the file list */
        try {
            addToFileList(FileUtil.getFileListingFiltered(FileUtil.makePathConsistant(bgRootDir
                    + "/AS2Server/logs"), "*.*"), retList);

        } catch (Exception ex) {
            logErrorAsDebug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting AS2Server log(s) ", ex);
        }

        try {
            addToFileList(FileUtil.getFileListingFiltered(FileUtil.makePathConsistant(bgRootDir
                    + "/FTPServer"), "ftpServer.log*"), retList);

        } catch (Exception ex) {
            logErrorAsDebug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting FTPServer log(s) ", ex);
        }

        try {
            addToFileList(FileUtil.getFileListingFiltered(FileUtil.makePathConsistant(
                    bgRootDir + "/FTPServer/SFTPServer"), "sftpServer.log*"), retList);

        } catch (Exception ex) {
            logErrorAsDebug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting SFTPServer log(s) ", ex);
        }

        try {
            addToFileList(FileUtil.getFileListingFiltered(FileUtil.makePathConsistant(
                    serverRootDir + "/logs/"), "*.*"), retList);

        } catch (Exception ex) {
            logErrorAsDebug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting SFTPServer log(s) ", ex);
        }

        try {
            // The empty string prefix makes a null serverRootDir become the text "null" instead of
            // throwing.
            addToFileList(FileUtil.getFileListingFiltered(FileUtil.makePathConsistant(
                    "" + serverRootDir), "sqlqueue*.*"), retList);

        } catch (Exception ex) {
            logErrorAsDebug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting SFTPServer log(s) ", ex);
        }

        try {
            addToFileList(FileUtil.getFileListingFiltered(FileUtil.makePathConsistant(
                    bc.getDBHistoryRootDir()), "database_backup_*.sql"), retList);

        } catch (Exception ex) {
            logErrorAsDebug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting DB backup admin files(s) ", ex);
        }

        try {
            addToFileList(FileUtil.getFileListingFiltered(FileUtil.makePathConsistant(
                    bgRootDir + "/servicepack"), "*.log*"), retList);

        } catch (Exception ex) {
            logErrorAsDebug(BridgeGateController.class,
                    " getDownloadableFilesList() Exception getting Servicepack log(s) ", ex);
        }

        fileProps = null;
        return retList;
    }

    /**
     * Returns the list passed in, with the files from the logs directory appended, or a new list
     * when it was null. Lock files ending in "lck" are skipped. On error the list is returned as
     * built so far.
     */
    public static List<FileProperties> getDefaultLogsDownloadableFilesList(final List<FileProperties> retList) {

        List<FileProperties> eretList = retList;

        try {

            /*
             * Files ending with the following are not added to the files list;
             * lck (lock) files are skipped.
             */
            String endWithExclusion = "lck";

            if (eretList == null) {
                eretList = new ArrayList<>();
            }

            /*
             * Derive the file list from the Bridgegate logs dir by looking for all the logs files there
             */
            String LogDir = BridgeGateController.getInstance().getBridgeGatelogsDir();

            /*
             * Add the log files available to be downloaded to the list of files
             */
            File[] fileList = FileUtil.getFileListingFiltered(FileUtil.makePathConsistant(LogDir), "*");

            addToFileList(fileList, eretList, endWithExclusion);

        } catch (Exception ex) {
            Log.debug(BridgeGateController.class, " getDefaultLogsDownloadableFilesList() "
                    + "Exception getting Log Files List", ex);
        }

        return eretList;
    }

    /**
     * Like getDefaultLogsDownloadableFilesList but filtered by filemask. A null retList is not
     * replaced here, so a null list makes the add step throw, which is then logged and null is
     * returned.
     */
    public static List<FileProperties> getDownloadableFilesListForMask(final String filemask, final List<FileProperties> retList) {

        List<FileProperties> eretList = retList;

        try {

            /*
             * Files ending with the following are not added to the files list;
             * lck (lock) files are skipped.
             */
            String endWithExclusion = "lck";
            /*
             * Derive the file list from the Bridgegate logs dir by looking for the files matching the mask
             */
            String LogDir = BridgeGateController.getInstance().getBridgeGatelogsDir();

            /*
             * Add the log files available to be downloaded to the list of files
             */
            File[] fileList = FileUtil.getFileListingFiltered(FileUtil.makePathConsistant(LogDir), filemask);

            addToFileList(fileList, eretList, endWithExclusion);

        } catch (Exception ex) {
            Log.debug(BridgeGateController.class, " getDownloadableFilesListForMask() "
                    + "Exception getting Log Files List", ex);
        }

        return eretList;
    }

    /**
     * Logs only the message and the throwable's toString(), without a stack trace, and ignores any
     * failure of the logger itself.
     */
    private static void logErrorAsDebug(Class clazz, String message, Throwable th) {
        try {
            Log.debug(clazz, () -> message + " " + th);
        } catch (Exception e1) {
            /* ignore */
        }
    }

    private static void addToFileList(final File[] fileList, final List<FileProperties> retList) {
        addToFileList(fileList, retList, null);
    }

    private static void addToFileList(final File[] fileList, final List<FileProperties> retList, final String endWithExclusion) {

        addToFileList(fileList, retList, endWithExclusion, false);
    }

    private static void addToFileList(final File[] fileList, final List<FileProperties> retList,
            final String endWithExclusion, final boolean excludeZeroSize) {

        /**
         * parse the files and add them to the return list for download
         */
        for (int idx = 0; idx < fileList.length; idx++) {

            File aFile = fileList[idx];

            // A file is added only if it is a regular file, its name does not end with the
            // exclusion suffix (null or empty disables the check), and, when excludeZeroSize is
            // set, its length is above zero. Throws NullPointerException if fileList is null, for
            // example when a directory listing returns nothing.
            if (aFile.isFile()
                    && aFile.exists()
                    && ((endWithExclusion == null) || endWithExclusion.isEmpty()
                    || !aFile.getName().endsWith(endWithExclusion))
                    && (!excludeZeroSize
                    || (excludeZeroSize && (aFile.length() > 0)))) {

                FileProperties aFileProps
                        = new FileProperties(aFile.getName(), aFile.getParent(), new Date(aFile.lastModified()), aFile.length());

                retList.add(aFileProps);
            }
        }
    }

    /**
     * Single file variant: adds the file only when it exists, and swallows any Throwable so that
     * one bad path does not stop the caller's loop.
     */
    private static void addToFileList(final File file, final List<FileProperties> retList) {
        try {
            if (file.exists()) {
                FileProperties fileProps = new FileProperties(file.getName(), file.getParent(),
                        new Date(file.lastModified()), file.length());
                retList.add(fileProps);
            }
        } catch (Throwable th) {
            Log.debug(BridgeGateController.class, " addToFileList() Exception adding file to list ", th);
        }
    }

    /**
     * Defaults to true when the os.name property cannot be read, so an unknown platform is treated
     * as Windows.
     */
    public static boolean isWindows() {

        boolean isWindows = true;

        try {
            isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
        } catch (Throwable th) {
            Log.debug(BridgeGateController.class, " isWindows() Exception getting system property ", th);
        }

        return isWindows;
    }

    public static String getWorkflowLog() {
        return workflowLog;
    }

    public static void setWorkflowLog(String workflowLog) {
        BridgeGateController.workflowLog = workflowLog;
    }

    public static List<String> getRealTimeLoggingList() {
        return realTimeLoggingList;
    }

    /**
     * Keeps each key at most once. The list is static and shared by all callers; it must be
     * initialised before use or these calls throw NullPointerException.
     */
    public static void addWorkflowToRealTimeLoggingList(String wfKey) {

        if (!getRealTimeLoggingList().contains(wfKey)) {
            getRealTimeLoggingList().add(wfKey);
        }
    }

    /**
     * Removes one occurrence of the key; a missing key is left as a no-op.
     */
    public static void removeWorkflowFromRealTimeLoggingList(String wfKey) {

        if (getRealTimeLoggingList().contains(wfKey)) {
            getRealTimeLoggingList().remove(wfKey);
        }
    }

    /**
     * Side effect: a workflow found in the list has its logging level set to 0 before true is
     * returned.
     */
    public static boolean isRealTimeLoggingList(final Workflow wf) {

        boolean retVal = false;

        if (realTimeLoggingList.contains(wf.getWfKey())) {
            wf.setLoggingLevel(0);
            retVal = true;
        }

        return retVal;
    }

    private static WorkflowGroup getWfGroupFromWfKey(final String wfKey) {

        WorkflowGroup retval = null;

        try {

            if (wfKey != null) {
                // The key is split on "/"; the first part is the account and the second the
                // workflow group, so "acct/grp/wf" looks up group "grp" of account "acct". Keys
                // with fewer than two parts return null.
                String[] parts = wfKey.split("\\/");

                if (parts.length > 1) {
                    String accountName = parts[0];
                    String wfGroupName = parts[1];

                    retval = BridgeGateController.getInstance().getWfGroupByName(accountName, wfGroupName);
                }
            }
        } catch (Throwable th) {
            Log.debug(BridgeGateController.class, " getWfGroupFromWfKey() Exception getting wfGroup ", th);
        }

        return retval;

    }

    /**
     * Server mode "C" reads the Kerberos files from the client directory; any other value,
     * including null, uses conf.
     */
    public static String getKerberosConfFile() {
        return "C".equals(serverMode) ? "client/krb.conf" : "conf/krb.conf";
    }

    public static String getKerberosLoginFile() {
        return "C".equals(serverMode) ? "client/login.conf" : "conf/login.conf";

    }

    /*
     * Checks whether the workflow group of the account holds any workflows
     *
     */
    public Boolean doesWfGroupExistForAccount(final String accountName, final String wfGroupName,
            final boolean excludeDisabled)
            throws Exception {

        Boolean retVal = false;

        try {
            List workflows = getWorkflowNamesForWfGroup(accountName, wfGroupName, excludeDisabled, false);

            if ((workflows != null) && !workflows.isEmpty()) {
                retVal = true;
            }
        } catch (Throwable th) {
            Log.debug(BridgeGateController.class, " doesWfGroupExistForAccount() Exception ", th);
        }

        return retVal;
    }

    /**
     * Any lookup error is logged and reported as false, so a failure is not told apart from a
     * missing workflow.
     */
    public Boolean doesWorkflowExistForWfGroup(final String accountName, final String wfGroupName, final String wfName)
            throws Exception {

        Boolean retVal = false;

        try {

            Workflow workflow = this.getWorkflowByName(accountName, wfGroupName, wfName, false);
            if (workflow != null) {
                retVal = true;
            }

        } catch (Throwable th) {
            Log.debug(BridgeGateController.class, " doesWorkflowExistForWfGroup() Exception ", th);
        }

        return retVal;
    }

    public static long getWfGroupMapLoadInitialDelay() {
        return wfGroupMapLoadInitialDelay;
    }

    public static void setWfGroupMapLoadInitialDelay(long wfGroupMapLoadInitialDelay) {
        BridgeGateController.wfGroupMapLoadInitialDelay = wfGroupMapLoadInitialDelay;
    }

    public static long getWfGroupMapLoadDelay() {
        return wfGroupMapLoadDelay;
    }

    public static void setWfGroupMapLoadDelay(long wfGroupMapLoadDelay) {
        BridgeGateController.wfGroupMapLoadDelay = wfGroupMapLoadDelay;
    }

    public int getWorkflowPersisterBatchSize() {
        return workflowPersiterBatchSize;
    }

    /**
     * Defines the default set of adapters.
     */
    public static void loadDefaultAdapterMap() {

        HashMap<String, String> adapters = new HashMap<String, String>();

        adapters.put("ActiveMQ", "com.norsalor.bridgegate.adapter.ActiveMQAdapter");
        adapters.put("AmazonSQS", "com.norsalor.bridgegate.adapter.AmazonSQSAdapter");
        adapters.put("AS2", "com.norsalor.bridgegate.adapter.AS2Adapter");
        adapters.put("Azure", "com.norsalor.bridgegate.adapter.AzureAdapter");
        adapters.put("BridgeGateFTP", "com.norsalor.bridgegate.adapter.BridgeGateFTPAdapter");
        adapters.put("BridgeGateSocket", "com.norsalor.bridgegate.adapter.BridgeGateSocketAdapter");
        adapters.put("BridgeGateWebService", "com.norsalor.bridgegate.adapter.BridgeGateWebServiceAdapter");
        adapters.put("BridgeGateMSMQ", "com.norsalor.bridgegate.adapter.BridgeGateMSMQAdapter");
        adapters.put("BridgeGateMQSeries", "com.norsalor.bridgegate.adapter.BridgeGateMQSeriesAdapter");
        adapters.put("BridgeGateHTTP", "com.norsalor.bridgegate.adapter.BridgeGateHTTPAdapter");
        adapters.put("Command Prompt", "com.norsalor.bridgegate.adapter.CMDAdapter");
        adapters.put("DATABASE", "com.norsalor.bridgegate.adapter.DBAdapter");
        adapters.put("Data Stream", "com.norsalor.bridgegate.adapter.DataStreamAdapter");
        adapters.put("EMAIL", "com.norsalor.bridgegate.adapter.EmailAdapter");
        adapters.put("FILE", "com.norsalor.bridgegate.adapter.FileAdapter");
        adapters.put("FTP", "com.norsalor.bridgegate.adapter.FTPAdapter");
        adapters.put("HTTP", "com.norsalor.bridgegate.adapter.HttpAdapter");
        adapters.put("JMS", "com.norsalor.bridgegate.adapter.JMSAdapter");
        adapters.put("Kafka", "com.norsalor.bridgegate.adapter.KafkaAdapter");
        adapters.put("MQ Series", "com.norsalor.bridgegate.adapter.MQAdapter");
        adapters.put("MSMQ", "com.norsalor.bridgegate.adapter.MSMQAdapter");
        adapters.put("SESSION DATA", "com.norsalor.bridgegate.adapter.SessionDataAdapter");
        adapters.put("SOCKET", "com.norsalor.bridgegate.adapter.SocketAdapter");
        adapters.put("SSH", "com.norsalor.bridgegate.adapter.SSHAdapter");
        adapters.put("Synchronous Response", "com.norsalor.bridgegate.adapter.SynchronousResponseAdapter");
        adapters.put("Web Service", "com.norsalor.bridgegate.adapter.WebServiceAdapter");
        adapters.put("BridgeGateUDP", "com.norsalor.bridgegate.adapter.BridgeGateUDPAdapter");

        getInstance().loadAdapterMap(adapters);

    }

    /**
     * The OS version is appended only when os.arch is exactly "x86". The result looks like "Linux
     * - Processor(s) 8".
     */
    private static final String buildOperatingSystemInfo() {
        StringBuilder os = new StringBuilder(System.getProperty("os.name"));
        if ("x86".equals(System.getProperty("os.arch"))) {
            os.append(" " + System.getProperty("os.version"));
        }
        os.append(" - Processor(s) " + Runtime.getRuntime().availableProcessors());
        return os.toString();
    }

    public static String getOperatingSystemInfo() {
        return BridgeGateController.operatingSystemInfo;
    }

    public static boolean isMqEnableDt() {
        return mqEnableDt;
    }

    public static void setMqEnableDt(boolean mqEnableDt) {
        BridgeGateController.mqEnableDt = mqEnableDt;
    }

    /**
     * To obtain the current DT on the server.
     *
     * @return the formatted local server time, or an empty string on error
     */
    public static String getServerCurrentTimeLocal() {
        String retVal = "";

        try {
            Calendar aCal = new GregorianCalendar();

            // A new GregorianCalendar is never null, so this check always passes.
            if (aCal != null) {
                retVal = DateUtil.formatDateTimeSS(aCal.getTime(), Locale.getDefault());
            }

        } catch (Exception ex) {
            Log.debug(BridgeGateController.class, " getServerCurrentTimeLocal error:", ex);
        }

        return retVal;
    }

    public boolean isShowPortalErrors() {
        return showPortalErrors;
    }

}
