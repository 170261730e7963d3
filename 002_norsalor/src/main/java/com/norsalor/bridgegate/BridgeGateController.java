package com.norsalor.bridgegate;

import com.google.common.collect.Maps;
import com.norsalor.bridgegate.atomic.TransactionManager;
import com.norsalor.bridgegate.cluster.Cluster;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.firewall.FirewallController;
import com.norsalor.bridgegate.settings.ClusterSettings;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import org.w3c.dom.Document;

/**
 * Holds the server's configuration as a mix of per-instance fields and static fields. Only the
 * instance fields are written when an instance is serialized, so every static value here has to be
 * set again in each JVM and is never carried along with a serialized controller.
 */
public class BridgeGateController implements BridgeGateControllerInterface, Serializable {

    public enum Mode {SERVER, CLIENT};
    /**
     * This reads the static serverMode once, when the instance is built. Only the exact string "C"
     * gives CLIENT, and null or any other value gives SERVER. If serverMode changes after
     * construction, this instance's mode stays the same.
     */
    private Mode mode = "C".equals(BridgeGateController.serverMode)? Mode.CLIENT: Mode.SERVER;

    private boolean pauseProcessing = false;
    public static boolean showPauseProcessing = true;

    private static final long serialVersionUID = -7167908847999349724L;

    private static final long KB = 1024L;
    /**
     * 1024 * 1024 is 1048576 bytes.
     */
    private static final long MB = 1024L * KB;

    private ClusterSettings clusterSettings;
    // Cluster settings - END

    // Production Properties - START
    public static boolean preferredPrimary;
    public static boolean isXlateTiming;
    public static boolean isCheckDBOnStartup;
    public static boolean isAllowForceClusterRejoin;
    public static boolean isAllowReportNullNames;
    public static int maxSQLQueNotifySize;
    public static boolean isProtectAgainstNoWhereClause;
    public static boolean isActvStatsTraceLogging;


    public static int bgRetryDelay;
    public static int bgRetryAttempts;

    public static boolean pwdHistoryEnabled;
    public static int pwdHistorySize;
    public static boolean mfaEnabled;

    public static boolean isBAMActive;
    public static String BAMEventHistoryRetentionDays;
    public static String dbHistoryRetentionDays;
    public static String BAMAdapterRetentionDays;
    public static int BAMMonitorPing;
    public static String BAMPortalRefreshRate;
    public static String RestoreRefreshRate;
    public static String BAMConnMonClearDays;
    public static String BAMConnMonClearTime;

    public static boolean isDashboardActive;
    public static boolean isChartsActive;
    public static boolean isReportsActive;
    public static boolean isPortalWBActive;
    public static boolean showPortalWBTest;
    public static boolean showPortalWBTestBywf;
    public static boolean showPortalWBTestBytmplt;
    public static boolean showPortalWBBuild;
    public static boolean showPortalWBDeploy;
    public static boolean showPortalWBSched;
    public static boolean showPortalWBMigrate;

    public static boolean isShowFirewallMenu;

    public static boolean enableFirewallLogging;
    public static String enableFirewallLoggingLevel;
    public static boolean enableFirewallService;
    public static String firewallUnknownAction;
    public static int firewallRuleSearchLimit;
    public static String firewallIgnoreList;

    public static boolean enableSFTPFirewallLogging;
    public static String enableSFTPFirewallLoggingLevel;
    public static boolean enableSFTPFirewallService;
    public static String firewallSFTPUnknownAction;
    public static String firewallSFTPIgnoreList;

    public static boolean isCloudDriveActive;
    public static boolean isRealTimeMonitorActive;
    public static boolean isLegacyFileRTP;

    public static int watcherServiceRate;
    public static int refreshFileRTPsRate;
    public static int realTimeMonitorPing;
    public static int realTimeBG_MAXSockets;

    public static boolean enableCustomCharMapping;
    public static boolean enableQuickAddFeatures;

    private static int globalSocketTimeout;
    private static int msmqReconnectTime;
    private static int mqReconnectTime;
    private static int msmqPeekTime;
    private static int mqPeekTime;

    /**
     * Returns STANDALONE unless isServerMode() is true and settings have been assigned, so callers
     * never get null from here.
     */
    public ClusterSettings getClusterSettings() {
        if (isServerMode() && clusterSettings != null) {
            return clusterSettings;
        }
        return ClusterSettings.STANDALONE;
    }

    @Deprecated
    public Cluster getCluster() {
        return SystemManager.getCluster();
    }

    /**
     * Builds a new list from the current load stats, so changes to the returned list do not touch
     * the cluster's map.
     */
    private List<ServerLoadStats> getBGServerCluster() {
        return new ArrayList<ServerLoadStats>(SystemManager.getCluster().getServerLoadStats().values());
    }

    public static int getMsmqReconnectTime() {
        return msmqReconnectTime;
    }

    public static int getMqReconnectTime() {
        return mqReconnectTime;
    }

    public static int getMsmqPeekTime() {
        return msmqPeekTime;
    }

    public static int getMqPeekTime() {
        return mqPeekTime;
    }

    /**
     * 5 minutes is 300000 ms.
     */
    private long msmqSendTimeout = TimeUnit.MINUTES.toMillis(5);
    private static boolean mqEnableDt;
    public long getMsmqSendTimeout() {
        return msmqSendTimeout;
    }
    private boolean showPortalErrors = true;

    public static final String cloudDrive = "clouddrive";

    /**
     * This value has no meaning without tryLockDurationUnit, so always use the two together.
     */
    public static final long tryLockDuration = 1000;
    public static final TimeUnit tryLockDurationUnit;

    // MSMQ Pooling Properties - START
    private int minMSMQPoolSize = 5;
    private int maxMSMQPoolSize = 20;
    /**
     * 21600 s is 6 h, which is the longest a pooled connection is kept.
     */
    private int maxMSMQPoolAge = 21600; // in seconds. 6 hours in secs.
    /**
     * 600 s is 10 min of idle time.
     */
    private int maxMSMQIdleAge = 600; // in seconds.
    // Prime number
    private int MSMQConnectionTestInterval = 227;
    /**
     * This value is kept separate from MSMQConnectionTestInterval, and the getter hands it back
     * unchanged.
     */
    private int msmqtestConnectionTimeout = 450;

    public static int LogfilesRetentionDays;
    public static int tempfilesRetentionDays;
    private static int servicePackDeploymentTimeOut;
    private static String currentServicePackLocationUrl;
    private static String latestServicePackLocation;
    private static long latestServicePackLocationLoadInitialDelay;
    private static long latestServicePackLocationLoadDelay;
    private static boolean checkServicePack;
    private static float maxMemoryThreshold;
    private static float throttle;
    private static long emailOccurrence;
    public static boolean isMemoryManagerEnabled;
    public static boolean isThrottleEnabled;

    public int getMsmqTestConnectionTimeout() {
        return msmqtestConnectionTimeout;
    }

    /**
     * This always returns true, so the pool settings below always apply.
     */
    public boolean isUseMSMQPool() {
        return true;
    }

    public int getMinMSMQPoolSize() {
        return minMSMQPoolSize;
    }

    /**
     * The value is stored as given, with no check against the maximum. Callers must keep the
     * minimum at or below maxMSMQPoolSize.
     */
    public void setMinMSMQPoolSize(int minMSMQPoolSize) {
        this.minMSMQPoolSize = minMSMQPoolSize;
    }

    public int getMaxMSMQPoolSize() {
        return maxMSMQPoolSize;
    }

    /**
     * The value is stored as given, with no check against the minimum.
     */
    public void setMaxMSMQPoolSize(int maxMSMQPoolSize) {
        this.maxMSMQPoolSize = maxMSMQPoolSize;
    }

    public int getMaxMSMQPooledConnectionAge() {
        return maxMSMQPoolAge;
    }

    public void setMaxMSMQPooledConnectionAge(int maxMSMQPoolAge) {
        this.maxMSMQPoolAge = maxMSMQPoolAge;
    }

    public int getMSMQConnectionTestInterval() {
        return MSMQConnectionTestInterval;
    }

    public void setMSMQConnectionTestInterval(int mSMQConnectionTestInterval) {
        MSMQConnectionTestInterval = mSMQConnectionTestInterval;
    }

    public int getMaxMSMQIdleAge() {
        return maxMSMQIdleAge;
    }

    public void setMaxMSMQIdleAge(int maxMSMQIdleAge) {
        this.maxMSMQIdleAge = maxMSMQIdleAge;
    }
    // MSMQ Pooling Properties - END

    private Map<String, String> poolMap = new HashMap<String, String>();
    private ArrayList<Map<String, String>> failOverList = new ArrayList<Map<String, String>>();
    private boolean isFailOverActive = false;
    private int failOverRetryCount = 0;
    private HashMap adapterMap = new HashMap();

    /**
     * This is a concurrent map, so it is safe to update from many threads. Like ConcurrentHashMap,
     * it rejects null keys and null values.
     */
    private Map<String, WorkflowGroup> wfGroupMap = Maps.newConcurrentMap();

    // Database Connection Properties - START
    private HashMap databaseMap = new HashMap();
    // Database Connection Properties - END

    // Encryption Map for Real Time File Monitoring
    private static HashMap<String, Map<String, String>> encryptionMap;
    private static String encryptionAlgorithm;
    private static List<String> realTimeLoggingList;

    // Compression Map for Real Time File Monitoring
    private static Map<String, Map<String, String>> compressionMap;

    // Mapping Adapter Type name to Adapter Classes - START
    private HashMap<String, String> adapterNameMap = new HashMap<String, String>();
    // Mapping Adapter Type name to Adapter Classes - END

    // Predefined Settings Cache - START
    private HashMap cachedPredefinedSettings = new HashMap();
    // Predefined Settings Cache - END

    // Store predefined ftp server mapping(EDI Adapter) - START
    public static HashMap<String, String> ftpServerMap;
    // Store predefined ftp server mapping(EDI Adapter) - END

    // Store Character Code Conversion Mappings - START
    private HashMap cachedCCMappings = new HashMap();
    // Store Character Code Conversion Mappings - END

    // Default default encoding
    private static String defaultEncoding;

    // account root directory
    private static String accountRootDir;

    // default account
    public static String defaultAccount;

    // default client
    public static String client;

    // default login
    public static String login;

    // login server
    public static String loginServer;

    // For memory management in DataParserRelation
    public static long maxParserRelations;
    public static long maxRelationsToKeepInOBLP;
    public static long recordsDifferenceInProcessingForDataHandlerToWait;
    public static long timeInMillisecondsToSleepByDataHandler;

    // For memory management in Adapters
    public static boolean memoryManagementSwitchEdi;
    public static boolean memoryManagementSwitchOther;

    public static int logMemoryUsedInterval;
    public static int logMemoryUsedPercentage;
    // For store and persist
    public static int portalServerMaxThreads;

    public static String portalServerJMSURL;

    public static int maxTemplates;
    public static int maxWorkflows;
    public static int maxTemplatesWorkflows;
    public static int maxPostSize;
    //Portal auto refresh rate in seconds for portal jqgrids
    public static String PortalRefreshRate;

    public static int MAX_RECURSIVE_CALLS;
    public static int MAX_RECURSIVE_WEB_CALLS;

    /**
     * Holds the raw mode string that the instance initializer of mode reads.
     */
    public static String serverMode;

    /**
     * This sets only the static string. An instance that already exists keeps its mode, so use the
     * Mode overload to change a live controller.
     */
    public static void setServerMode(String mode) {
        serverMode = mode;
    }

    /**
     * This changes only this instance's mode and leaves the static serverMode string as it was.
     */
    public void setServerMode(Mode newMode) {
        mode = newMode;
    }

    public static String bridgeGateXMLVersion;
    // Production Properties - END

    // Development Properties - START
    private String rootDir = "/bridgegate";
    private String rootDrive = null;
    private String dataArchiveRootDir = "../data_archive";
    private String dataTempRootDir = "../data_archive";
    private String dataHistoryRootDir = "../data_history";
    private String dataHistoryType = "ZIP";
    private String dataHistoryZipPwd = null;
    private String dataHistoryRunTime = null;
    private String dataRetentionPeriod = "90";
    private String dbMySqlDumpPath = "/bridgegate/mysql/bin";
    private String dbMySqlDumpOptions = null;
    private String dbHistoryPeriod = "5";
    private String dbTranHistoryPeriod = "365";
    private String dbHistoryRootDir = "/bridgegate/db_history";
    private String dbHistoryZipPwd = null;
    private boolean dbOptimize = false;
    private String dbDataDepotRetentionPeriod = "90";
    private String dbTransactionRetentionPeriod = "90";
    private String dbCloudRetentionPeriod = "365";
    private String logCloudFTPActivity = "FALSE";
    private boolean hasDBOptimize = false; //full optimize
    private boolean hasDataArchive = false;
    private String dbActiveRetentionPeriod = "90";
    private String dbHistoricallRetentionPeriod = "180";
    private String dbBackUpActiveTransLoc = "/bridgegate/db_history";
    private String dbBackUpHistoryTransLoc = "/bridgegate/db_history/backup";
    private String dbHistoryRunTime = null;
    private boolean addFinalNameToTempFileName = false;
    public static String workflowLog;

    // Login Configuration
    public String productBrandType = "portal";
    public String serverUrl = "http://www.portal-server.example";
    public String useSSL = "FALSE";
    public String sslPort = "8443";
    public int httpPort = 8080;
    private boolean cacheTradingPartnerInfo = true;

    // Use Synchronization TRUE/FALSE
    public String useSynchronization = "TRUE";

    public static boolean isShowTPMgmt;
    public static boolean isUniqueComposite;
    public static boolean isShowTrackingReports;
    public static List<String>sortNumerically;
    public static boolean isShowJSONSchemeCreateTemplate;
    public static boolean isBridgegateAuthService;
    public static boolean isCloudAuthService;
    public static boolean useLegacyFileNames;
    public static boolean showHover;


    // ServerSocket Configurations
    public String serverSocketPingRate = "120000";
    public static long serverSocketReadTimeout;
    public static boolean isSocketServerEnabled;
    public static boolean serverSocketCloseOnTimeout;
    public static boolean serverSocketCheckReadTimeout;

    // JMS Configuration
    public String JMS_URL = "remote://localhost:4447";

    // Root folder for AS2 Data Storage
    public String AS2Root = "/bridgegate/AS2Server";
    private String AS2BridgeGateKeyAlias = "BridgeGateAS2";
    private String AS2BridgeGateAS2Id = "BridgeGateAS2";

    public String as2FilenameDelim = "#";

    // Account AS2 Id - START
    private Map<String, String> AS2BridgeGateAS2IdMap = new HashMap<String, String>();
    // Account AS2 Id - END

    // Account AS2 Id Account Restrictions - START
    private Map<String, String> AS2BridgeGateAS2IdAccountRestrictionMap = new HashMap<String, String>();
    // Account AS2 Id Account Restrictions - END


    public String AS2UnsecuredPort = "10080";
    public String AS2SecuredPort = "10443";
    public String AS2PathToKeyStore = "/bridgegate/certificates/bridgegate.jks";
    public String AS2KeyStorePass = "test";
    /**
     * Converts 5 s to 5000 ms.
     */
    public long AS2PollingIntervalInMillis = TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS);
    public long AS2MDNFlushWaitTime = 10;
    public static long AS2EventsExpire;
    public static boolean isAS2Enabled;
    public String AS2PDCRefreshTimeIntervalInSeconds = "120";
    public long AS2LogFileSize = 10000;
    public int AS2LogFileRetention = 5;

    public String AS2LogLevel = "INFO";
    public String AS2ServerIP = "localhost";
    public static boolean forceAS2ServerRemote;

    public static long AS2ArchiveAge;
    public static long AS2EventsAge;
    public static long AS2CleanupPd;
    public static boolean isAS2FileCleanup ;
    public static long AS2SendPollingRate;
    public int AS2SendMaxThreads = 10;
    public static int executeOnClusterRetry;
    public static int executeOnClusterSleep;
    /**
     * 600 s is 10 min.
     */
    public int AS2LastFilesToExecuteAge = 600; //10minutes (in Seconds)
    public long AS2InboxQueueLimit = 500;
    public long AS2SendMDNRcvWait = 6;
    public long AS2SendMDNRcvRetry = 40;
    public long AS2SendMDNRcvSleep = 250;
    public long AS2SendMsgSentWait = 3;
    public long AS2SendSleep = 1000;
    public long AS2CheckProcessedEventsIOEWait = 1;
    /**
     * 1000 * 60 is 60000, the number of ms in one minute. It is the multiplier for
     * AS2CheckProcessedEventsIOEWait, so the default of 1 gives one minute.
     */
    public long AS2CheckProcessedEventsIOEWaitFactor = (1000 * 60);
    public long AS2GetDataEventChkRetry = 5;
    public long AS2GetDataEventChkSleep = 100;
    public long AS2CheckMDNEventRetry = 5;
    public long AS2CheckMDNEventSleep = 100;

    public String as2X509PathToKeyStore = "/bridgegate/certificates/bridgegate.jks";
    public String as2X509KeyStorePass = "";
    public String as2X509KeyStoreAlias = "";
    public String as2SSLProtocol = "TLSv1.2";


    public static boolean isBGProxy;
    public static boolean bgProxyServerActive;
    public static String bgProxyServerURL;
    public long AS2BGProxyCleanupPeriod =3600;




    // X509 Certificate Value
    public String X509PathToKeyStore = "/bridgegate/certificates/bridgegate.jks";
    public String X509KeyStorePass = "";
    public String X509PathToSystemKeyStore = "/bridgegate/java/lib/security/cacerts";
    public String X509SystemKeyStorePass = "changeit"; //default common to all java installs
    public static boolean isMonitorCertExpiry;
    public static String expiryRuntime;
    public static int expiryDaysNotice;

    // WebService certificate common names
    public String commonName = "";
    public String[] commonNameList;

    public static boolean useWSSecurity;

    private static String mailSmtpTimeout;

    // Limit the TLS Protocol for HTTPS
    public String[] tlsProtocols = null;


    // HTTP TimeOut Value
    private static int httpTimeout;

    // FTP Server Properties - START
    public String ftpUserRoot = "/bridgegate/FTPServer/accounts";
    public String ftpProxyServerHostIP = "localhost";
    public static boolean hasBridgeGateFTPProxy;
    public String ftpProxyServerPort = "21";
    // FTP Server Properties - END

    public String ftpSSHServerPort = "22";
    public String ftpSSHServerRSAHostKey;
    public String ftpSSHServerDSAHostKey;
    public String ftpSSHServerRSAHostKeyPassword;
    public String ftpSSHServerDSAHostKeyPassword;
    public String ftpSSHVirtualHomeDir = "/home/${username}";
    public String ftpSSHVirtualFileSystemRoot = "/bridgegate/FTPServer/accounts";
    public String[] removeCipherList = null;
    public String[] removeKeyExchangeList = null;
    public String[] removeMACAlgorithmsList = null;
    /**
     * 30000 ms is 30 s.
     */
    public int ftpSSHTimeout = 30000; //default value in msecs (30secs)
    private int ftpSSHMaxConnections = 400;
    private int ftpSSHMaxConnectionsPerUser = 10;
    // List of allowed SSH security levels
    private List<String> allowedSecurityLevels = List.of("NONE", "WEAK", "STRONG", "PARANOID");

    /**
     * The default must be one of the entries in allowedSecurityLevels.
     */
    private String ftpSSHSecurityLevel = "WEAK";
    // FTP Client Properties - START
    public int ftpClientMinPort = 0;
    public int ftpClientMaxPort = 0;
    public int ftpTimeout = 3000;
    public int ftpDataTimeout = 30000;
    public static boolean ftpCreateTPFolder;
    // FTP Client Properties - END

    // FTPS Client Properties - START
    public int ftpsslClientMinPort = 0;
    public int ftpsslClientMaxPort = 0;
    public int ftpSSLTimeout = 30000;
    public static boolean useExtendedMasterSecret;
    // FTPS Certificate value
    public String ftpsX509PathToKeyStore = "";
    public String ftpsX509KeyStorePass = "";
    public String ftpsX509KeyStoreAlias = "";
    public String ftpsX509CertPass = "";
    // FTPS Client Properties - END


    // Parser/Builder Memory Management
    private long inMemMaxSize = 5000000;


    // Connection Pinging
    private long pingRate = 5000;

    // Custom variable in-memory maximum size
    public static long varInMemMaxSize;
    public static long defaultVarInMemMaxSize;
    // LoadBalancer
    private static long loadBalancerRefreshJMSIncrement;

    private long scheduleMaxThreads = 10;
    private int quartzThreads = 1;

    private int maxXMLErrorMessage = 0;


    private static long rtpProcessedFilesAge;

    public FirewallController firewallController = new FirewallController();

    private static boolean isBridgeGateSchedulerForceDisabled;
    private static boolean isBridgeGateSchedulerEnabled;

    private long queueMgrPingRate = 10000; // how often the QueueManager is polled
    private long schedulerSleepTime = 300000; // sleep time to firing schedules in milliseconds

    private boolean queueMgrActive = true;

    private boolean incompleteWFManagerActive = true;


    private static String iwmPreAccount;
    private static String iwmPreWfGroup;
    private static String iwmPreWorkflow;
    private static String iwmPostAccount;
    private static String iwmPostWfGroup;
    private static String iwmPostWorkflow;

    // Cloud ReadBufferSize in Bytes
    private int readBufferSize = 256 * (int) KB;

    // Queue Datastore MAX concurrent transactions
    private long maxConcurrentTransactions = 9999;

    // Max Number of threads persisting WorkFlowDatastore metrics for a single environment.
    // Advice to set this to the same number of CPU cores the machine has.
    // default = 1
    private int workFlowPersisterThreads = 1;

    // Number of messages MessageTypeDataHandler retrieves of each queue type. Max MessageTypeDataHandler can process
    // in a single cycle of the Dispatcher
    private int workflowPersiterBatchSize = 1000;

    // Maximum application memory allowed
    private long maxMemory = Runtime.getRuntime().maxMemory();

    private String webRootLocation = null;
    // Development Properties - END

    // Configuration file name
    private static final String configFileName = "bridgegate.xml";

    private static String appRootDir;
    public static String sysAdminSMTP;
    public static boolean sysAdminSSL;
    public static boolean sysAdminTLS;
    public static String sysAdminEmail;
    public static String sysAdminUsername;
    public static String sysAdminPassword;


    public static String supportSMTP;
    public static String supportEmail;


    // System admin error email cycle
    private static int sysErrEmailCycle;

    // Singleton instance
    private static volatile BridgeGateController theController;

    // Server Status Record Timer
    private static int serverStatusRecordInterval;

    /**
     * The 3 is only the initial capacity, and the list grows as entries are added.
     */
    private ArrayList inProgressTransactions = new ArrayList(3);

    public static boolean isStartStopNotify;

    private String productType = null;

    public String templateArchiveZipLocation = "/bridgegate/accounts/templateArchive.zip";
    public String templateArchivePingRate = "60000";

    // Maps for tracking events which were sent in the last x minutes
    private static Map sysAdminErrEmailMsgMap;
    private static Map sysAdminErrEmailBodyMap;
    private static Timer sysAdminErrEmailTimer;

    private static Map notifyBGSupportMsgMap;
    private static Map notifyBGSupportBodyMap;
    private static Map notifyBGSupportTraceMap;
    private static Timer notifyBGSupportTimer;
    // Maps Cross Reference DB Table Entries
    public static Map<String, String> xrefNameMap;
    public static Map<String, String> xrefAdapterTypeMap;

    public static Map<String, String> xrefStatusMap;

    public static Map<String, String> xrefWFItemTypeMap;


    public static boolean forceHTTPS;
    private static String externalURL;
    public static boolean rememberPassword;
    public static boolean showSessionTimeoutWarning;
    private static String hostName;
    private static String ipAddress;
    private static boolean serverActive;
    private static String hostNameAlias;
    private static final String CRYPTKEY = "CHANGE_ME_CRYPT_KEY";
    private static Document bgXmlDoc;

    public static boolean isForceHTTPS(){return forceHTTPS;}
    public static void setForceHTTPS(boolean force){forceHTTPS = force;}

    private boolean bgXmlDocNeedsWrite = false;

    private static int maxSqlErrors;
    private static int maxReportedErrors;
    public static long maxStatusContainerLength;
    public static int maxDataStreamCallWorkflowsToDisplay;


    private static final Lock instanceLock;

    private String quartzProperties;
    private static MemoryManager mm;

    public boolean useTranslateServletLegacyAuthentication = false;
    public int executeServletTimeOutInSeconds = 500;
    public int clusterActiveThreadsTimeOutInSeconds = 5;
    public int linuxFileInUsePause = 50;
    private TransactionManager fileTrxMgr;
    private ServerLoadStats localServerLoadStats;

    public static int statsCacheExpire;

    public static int staleMemberExpire;

    private int readBufferTimeout = 200000;
    private ServerLoadStats proxyServerLoadStats;
    public boolean logInvalidDirectoryAsError = false;
    private boolean commandLineProxyEnabled;
    private int commandLineProxyPort;
    private boolean commandLineProxyDebug;
    private Integer commandLineProxyDebugPort = null;
    private boolean commandLineProxyDebugSuspend;

    private boolean stringsCached = false;

    private String alias;

    private static long dataStringMaxSize;
    private static long wfGroupMapLoadInitialDelay, wfGroupMapLoadDelay;

    private static boolean isScheduleMisfireDoNothing;
    public static int maxDataDepotPersisterThreads;

    private static int maxInCompleteWfThreads;
    private static int maxQOSThreads;

    private static String clusterBindErrorWarning;

    public static boolean isShowStatsAction;

    private static long ftpMgmtRefreshRate;
    public static boolean isShowFTPMgmt;
    public static boolean isShowFTPMgmtFeatures;

    public static boolean isShowSSHMgmt;
    public static boolean isShowSSHMgmtFeatures;

    private static long as2MgmtRefreshRate;
    public static boolean isShowAS2Mgmt;

}
