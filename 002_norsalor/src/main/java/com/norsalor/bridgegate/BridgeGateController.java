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
import com.norsalor.util.log.Log;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.locks.ReentrantLock;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Iplugin;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;
import com.norsalor.util.FileUtil;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;
import org.apache.tools.ant.DirectoryScanner;
import org.joda.time.DateTime;
import org.joda.time.Days;
import com.google.common.base.Charsets;
import com.google.common.collect.FluentIterable;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.CustomCharPersister;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.security.Ldtr;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.util.ClassPathAppender;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.charset.OI_CharsetProvider;
import com.norsalor.email.Email;
import com.norsalor.email.EmailClient;
import com.norsalor.email.EmailWriter;
import com.norsalor.util.CollectionUtil;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TimerTask;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.adapter.SSHCommand;
import com.norsalor.bridgegate.connection.as2.AS2Connection;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.util.ConcurrentUtil;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.net.URL;
import java.net.URLEncoder;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.scheduler.Scheduler;
import com.norsalor.bridgegate.xml.DOM;
import java.util.Collection;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.crypto.GPG;
import com.norsalor.crypto.PGP;
import com.norsalor.util.GeneralUtil;
import java.net.URLDecoder;
import java.util.Optional;
import javax.net.ssl.SSLServerSocketFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import com.norsalor.bridgegate.util.Crypt;
import com.norsalor.bridgegate.workflow.Workflow;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;
import org.w3c.dom.DOMException;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import org.apache.commons.lang.StringUtils;
import com.norsalor.bridgegate.atomic.InconsistentStateException;
import com.norsalor.bridgegate.clustering.BridgeGateLoadBalancePolicy;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.localization.DynamicText;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Properties;
import com.norsalor.bridgegate.util.DateUtil;
import java.util.GregorianCalendar;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.util.Enumeration;
import com.norsalor.bridgegate.auth.AuthenticationServices;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.EnumSet;
import com.norsalor.bridgegate.connection.bgproxy.BGProxyConstants;
import com.norsalor.util.SSL;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.http.util.TextUtils;
import org.w3c.dom.Element;

/**
 * Holds the server's configuration as a mix of per-instance fields and static fields. Only the
 * instance fields are written when an instance is serialized, so every static value here has to be
 * set again in each JVM and is never carried along with a serialized controller.
 *
 * Holds the process-wide configuration as static fields; one controller instance is kept in
 * theController and replaced by newInstance or newClientInstance.
 *
 * Holds the server settings read from bridgegate.xml. Most settings are static, so one parse sets
 * them for every user of this class in the JVM.
 */
public class BridgeGateController implements BridgeGateControllerInterface, Serializable {

  static {
    // Runs before any static field initializer below, so the XML transformer and Hazelcast logging
    // properties are set before any later code can read them.
    setSystemProperties();
  }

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
    public static boolean preferredPrimary = false;
    public static boolean isXlateTiming = true;
    public static boolean isCheckDBOnStartup = true;
    public static boolean isAllowForceClusterRejoin = true;
    /* If true, will report occurrence of various methods being passed null AccountName, GroupName, and/or WorkflowName */
    public static boolean isAllowReportNullNames = false;
    public static int     maxSQLQueNotifySize    = 4000;
    public static boolean isProtectAgainstNoWhereClause = false;
    public static boolean isActvStatsTraceLogging = false;


    public static int    bgRetryDelay    = 100;
    public static int    bgRetryAttempts = 3;

    public static boolean pwdHistoryEnabled = false;
    public static int pwdHistorySize = 4;
    public static boolean mfaEnabled = true;

    public static boolean isBAMActive = false;
    public static String BAMEventHistoryRetentionDays = "365";
    public static String dbHistoryRetentionDays = "365";
    public static String BAMAdapterRetentionDays = "45";
    public static int BAMMonitorPing = 30000;
    public static String BAMPortalRefreshRate = "2:00";
    public static String RestoreRefreshRate   = "2:00";
    /**
     * These static fields are shared by every controller instance; the instance setters below
     * write the shared value.
     */
    public static String BAMConnMonClearDays = null;
    public static String BAMConnMonClearTime = null;

    public static boolean isDashboardActive  = true;
    public static boolean isChartsActive     = false;
    public static boolean isReportsActive    = false;
    public static boolean isPortalWBActive = false;
    public static boolean showPortalWBTest = false;
    public static boolean showPortalWBTestBywf = false;
    public static boolean showPortalWBTestBytmplt = false;
    public static boolean showPortalWBBuild = false;
    public static boolean showPortalWBDeploy = false;
    public static boolean showPortalWBSched = false;
    public static boolean showPortalWBMigrate = false;

    public static boolean isShowFirewallMenu = false;

    public static boolean enableFirewallLogging = false;
    public static String  enableFirewallLoggingLevel = "ALL";
    public static boolean enableFirewallService = false;
    public static String  firewallUnknownAction = "LOG";
    public static int     firewallRuleSearchLimit = 100;
    public static String  firewallIgnoreList = "";

    public static boolean enableSFTPFirewallLogging = false;
    public static String  enableSFTPFirewallLoggingLevel = "ALL";
    public static boolean enableSFTPFirewallService = false;
    public static String  firewallSFTPUnknownAction = "LOG";
    public static String  firewallSFTPIgnoreList = "";

    public static boolean isCloudDriveActive = false;
    public static boolean isRealTimeMonitorActive = true;
    public static boolean isLegacyFileRTP = false;

    public static int watcherServiceRate = 20000;
    public static int refreshFileRTPsRate = 20000;
    public static int realTimeMonitorPing = 3000;
    public static int realTimeBG_MAXSockets = 500;

    public static boolean enableCustomCharMapping = false;
    public static boolean enableQuickAddFeatures = true; 

    /* The timeout for short transitory socket connections;
    either sending emails, or TCP/IP connections, or jms pings.
    If zero wait indefintly. */
    private static int globalSocketTimeout = 60000;
    private static int msmqReconnectTime   = 60000;
    private static int mqReconnectTime     = 60000;
    private static int msmqPeekTime        = 60000;
    private static int mqPeekTime          = 60000;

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
     * 5 minutes is 300000 ms. A numeric MSMQ SEND_TIMEOUT replaces it as given,
     * without unit conversion.
     */
    private long msmqSendTimeout = TimeUnit.MINUTES.toMillis(5);
    private static boolean mqEnableDt      = true;
    public long getMsmqSendTimeout() {
        return msmqSendTimeout;
    }
    private boolean showPortalErrors = true;

    public static final String cloudDrive = "clouddrive";

    /**
     * This value has no meaning without tryLockDurationUnit, so always use the two together.
     */
    public static final long tryLockDuration = 1000;
    public static final TimeUnit tryLockDurationUnit = TimeUnit.MILLISECONDS;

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

    public static int  LogfilesRetentionDays = 5;
    public static int  tempfilesRetentionDays= 1;
    private static int servicePackDeploymentTimeOut = 5;
    /* Service pack location lookup */
    private static String  currentServicePackLocationUrl = "https://updates.example/software/10.0/currentsplocation.html";
    private static String  latestServicePackLocation = "";
    private static long latestServicePackLocationLoadInitialDelay = 0L;
    /**
     * One hour, 3,600,000 ms, between loads of the service pack location; the first load waits 0 ms.
     */
    private static long latestServicePackLocationLoadDelay = TimeUnit.HOURS.toMillis(1L);
    private static boolean checkServicePack = true;
    /**
     * Memory use fractions: 0.90 is the maximum threshold and 0.80 the throttle point.
     */
    private static float maxMemoryThreshold = 0.90f;
    private static float throttle = 0.80f;
    /**
     * 1000*60*60 = 3,600,000 ms, one hour.
     */
    private static long emailOccurrence = 1000*60*60;
    public static boolean isMemoryManagerEnabled = false;
    public static boolean isThrottleEnabled = false;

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
    /**
     * Holds a map of String settings per key; it starts empty.
     */
    private static HashMap<String, Map<String, String>> encryptionMap = new HashMap<String, Map<String, String>>();;
    /**
     * Algorithm name used when nothing else is configured; getEncryptionAlgorithm returns it.
     */
    private static String encryptionAlgorithm = "DESede"; // by default
    /**
     * Synchronized list so threads can add and remove entries without extra locking; the initial
     * capacity is 1.
     */
    /* keys (account/wfgroup/...) of the workflows that are logged in near real-time */
    private static List<String> realTimeLoggingList=
     Collections.synchronizedList(new ArrayList<String>(1));

    // Compression Map for Real Time File Monitoring
    private static Map<String, Map<String, String>> compressionMap = new HashMap<String, Map<String, String>>();

    // Mapping Adapter Type name to Adapter Classes - START
    private HashMap<String, String> adapterNameMap = new HashMap<String, String>();
    // Mapping Adapter Type name to Adapter Classes - END

    // Predefined Settings Cache - START
    private HashMap cachedPredefinedSettings = new HashMap();
    // Predefined Settings Cache - END

    // Store predefined ftp server mapping(EDI Adapter) - START
    public  static HashMap<String, String> ftpServerMap  = new HashMap<String, String>();
    // Store predefined ftp server mapping(EDI Adapter) - END

    // Store Character Code Conversion Mappings - START
    private HashMap cachedCCMappings = new HashMap();
    // Store Character Code Conversion Mappings - END

    // Default default encoding
    private static String defaultEncoding;

    // account root directory
    private static String accountRootDir = "../accounts";

    // default account
    public static String defaultAccount   = null;

    // default client
    //BG Client Name to identify as a License Holder
    public static String client = "";

    // default login
    public static String login = "";

    // login server
    /* Processing Properties */
    public static String loginServer = "";

    // For memory management in DataParserRelation
    public static long maxParserRelations = 500000;
    public static long maxRelationsToKeepInOBLP = 1000;
    public static long recordsDifferenceInProcessingForDataHandlerToWait    = 200000;
    public static long timeInMillisecondsToSleepByDataHandler                  = 30000;

    // For memory management in Adapters
    public static boolean memoryManagementSwitchEdi = false;
    public static boolean memoryManagementSwitchOther = false;

    public static int logMemoryUsedInterval  = 30;
    public static int logMemoryUsedPercentage = 90;
    // For store and persist
    public static int portalServerMaxThreads = 200;

    public static String  portalServerJMSURL = "tcp://localhost:61616";

    /**
     * -1 is the starting value for these limits.
     */
    /* Max number of templates that may exist (-1 == no limit) */
    public static int  maxTemplates = -1;
    /* Max number of workflows that may exist (-1 == no limit) */
    public static int  maxWorkflows = -1;
    /* Max number of combined templates and workflows that may exist (-1 == no limit) */
    public static int  maxTemplatesWorkflows = -1;
    public static int  maxPostSize = -1;
    //Portal auto refresh rate in seconds for portal jqgrids
    public static String PortalRefreshRate = "2:00";

    public static int MAX_RECURSIVE_CALLS         = 100;
    public static int MAX_RECURSIVE_WEB_CALLS     = 2;

    /**
     * Holds the raw mode string that the instance initializer of mode reads.
     */
    /* Indicates type of server
     *    C - Client mode, uses the client Kerberos configuration files
     */
    public static String serverMode = null;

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

    public static String bridgeGateXMLVersion = null;
    // Production Properties - END

    // Development Properties - START
    private String rootDir = "/bridgegate";
    /** In the case of windows based systems, this is the drive letter used for the root directory */
    private String rootDrive = null;
    /* Data Archive */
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
    // Data Depot attributes 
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
    /* Workflow log setting */
    public static String workflowLog  = "WORKFLOW";

    // Login Configuration
    public String productBrandType = "portal";
    public String serverUrl = "http://www.portal-server.example";
    public String useSSL = "FALSE";
    public String sslPort = "8443";
    public int httpPort = 8080;
    private boolean cacheTradingPartnerInfo = true;

    // Use Synchronization TRUE/FALSE
    public String useSynchronization = "TRUE";

    public static boolean isShowTPMgmt = true;
    public static boolean isUniqueComposite = false;
    public static boolean isShowTrackingReports = true;
    /**
     * List.of gives an immutable list, so entries can only be changed by assigning a new list.
     */
    public static List<String> sortNumerically = List.of("TRANS_COUNT");
    public static boolean isShowJSONSchemeCreateTemplate = true;
    /*
     * Built-in authentication service
     */
    public static boolean isBridgegateAuthService = false;
    /*
     * Cloud authentication service
     */
    public static boolean isCloudAuthService = false;
    public static boolean useLegacyFileNames = false;
    public static boolean showHover = false;


    // ServerSocket Configurations
    public String serverSocketPingRate = "120000";
    public static long serverSocketReadTimeout = 60;
    public static boolean isSocketServerEnabled = true;
    public static boolean serverSocketCloseOnTimeout = false;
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
    // wait value in minutes, multiplied by the factor to get milliseconds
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

    /* If true, WS-Security is offered as an authentication service when sending data */
    public static boolean useWSSecurity;

    private static String mailSmtpTimeout;

    // Limit the TLS Protocol for HTTPS
    // TLS protocols accepted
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
    // FTP SSH attributes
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

    /** number of threads for worker thread pool **/
    private long scheduleMaxThreads = 10;
    private int quartzThreads = 1;

    private int maxXMLErrorMessage = 0;


    private static long rtpProcessedFilesAge;

    public FirewallController firewallController = new FirewallController();

    private static boolean isBridgeGateSchedulerForceDisabled;
    private static boolean isBridgeGateSchedulerEnabled;

    private long queueMgrPingRate = 10000; // how often the QueueManager is polled
    // default is 5 minutes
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
    // 256 KB default Buffer Sizes
    private int readBufferSize = 256 * (int) KB;

    // Queue Datastore MAX concurrent transactions
    // set the max transactions/threads for scheduling
    private long maxConcurrentTransactions = 9999;

    // Max Number of threads persisting WorkFlowDatastore metrics for a single environment.
    // Advice to set this to the same number of CPU cores the machine has.
    // default = 1
    private int workFlowPersisterThreads = 1;

    // Number of messages MessageTypeDataHandler retrieves of each queue type. Max MessageTypeDataHandler can process
    // in a single cycle of the Dispatcher
    /* Batch size used by the workflow persister */
    private int workflowPersiterBatchSize = 1000;

    // Maximum application memory allowed
    /**
     * This is the JVM maximum captured when the instance is built, in bytes.
     */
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
    //system administrator error email variables
    private static int sysErrEmailCycle;

    // Singleton instance
    /**
     * volatile so a controller published under instanceLock is seen fully built by threads that
     * read it without the lock.
     */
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

    //Bridgegate Support email variables
    // Notification counts per subject
    private static Map notifyBGSupportMsgMap;
    // Notification msg bodies per subject
    private static Map notifyBGSupportBodyMap;
    // Notification traces per subject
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
    private static String hostName = "";
    private static String ipAddress;
    /**
     * Flag indicating whether this Bridgegate instance is active.
     */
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
    //Null means use the same port as commandLineProxyPort
    private Integer commandLineProxyDebugPort = null;
    private boolean commandLineProxyDebugSuspend;

    private boolean stringsCached = false;

    private String alias;

    private static long dataStringMaxSize;
    /**
     * Wait before the first map load.
     */
    private static long wfGroupMapLoadInitialDelay;

    /**
     * The wait interval between iterations.
     */
    private static long wfGroupMapLoadDelay;

    private static boolean isScheduleMisfireDoNothing;
    public static int maxDataDepotPersisterThreads;

    private static int maxInCompleteWfThreads;
    private static int maxQOSThreads;

    private static String clusterBindErrorWarning;

    public static boolean isShowStatsAction;

    /* FTP Statistics Monitor */
    private static long ftpMgmtRefreshRate;
    public static boolean isShowFTPMgmt;
    public static boolean isShowFTPMgmtFeatures;

    public static boolean isShowSSHMgmt;
    public static boolean isShowSSHMgmtFeatures;

    /* AS2 Statistics Monitor */
    private static long as2MgmtRefreshRate;
    public static boolean isShowAS2Mgmt;

  static {
    // Static blocks and field initializers run in source order, so values set here can be read by
    // initializers further down but not by those above.
    serverSocketCheckReadTimeout = false;

    AS2EventsExpire = 30;
    isAS2Enabled = true;
    forceAS2ServerRemote = false;
    AS2ArchiveAge = 3600;
    AS2EventsAge = 43200;
    AS2CleanupPd = 60;
    isAS2FileCleanup = true;

    AS2SendPollingRate       = 5;

    executeOnClusterRetry = 2;
    executeOnClusterSleep = 0;

    isBGProxy = false;
    bgProxyServerActive = false; 
    bgProxyServerURL = "http://localhost:8080";

    isMonitorCertExpiry = false;
    expiryRuntime = "01:00";
    expiryDaysNotice = 30;

    useWSSecurity = true;

    mailSmtpTimeout = "30000";

    httpTimeout = 600;

    hasBridgeGateFTPProxy = false;
    ftpCreateTPFolder = false;

    useExtendedMasterSecret = false;

    // -999 is the starting value here; defaultVarInMemMaxSize is kept separate at 10.
    varInMemMaxSize = -999L;
    defaultVarInMemMaxSize = 10L;

    loadBalancerRefreshJMSIncrement = 5L;
    rtpProcessedFilesAge = 24L;

    isBridgeGateSchedulerForceDisabled = false;
    isBridgeGateSchedulerEnabled = true;

    iwmPreAccount  = "";
    iwmPreWfGroup = "";
    iwmPreWorkflow = "";

    iwmPostAccount = "";
    iwmPostWfGroup = "";
    iwmPostWorkflow = "";

    appRootDir = "../";

    sysAdminSMTP = "smtp.mail.example";
    sysAdminSSL = false;
    sysAdminTLS = false;
    sysAdminEmail = "support@mail.example";
    sysAdminUsername = "";
    sysAdminPassword = "";

    supportSMTP  = "smtp.mail.example";
    // support address
    supportEmail = "support@mail.example";

    sysErrEmailCycle = 60;
    serverStatusRecordInterval = 10;
    isStartStopNotify = false;

    // The message, body and trace maps are wrapped with Collections.synchronizedMap so single get
    // and put calls are thread-safe; iteration still needs a lock on the map.
    sysAdminErrEmailMsgMap  =
                Collections.synchronizedMap(new HashMap<>());
    sysAdminErrEmailBodyMap =
                 Collections.synchronizedMap(new HashMap<>());
    sysAdminErrEmailTimer = null;

    notifyBGSupportMsgMap  =
                Collections.synchronizedMap(new HashMap<>());
    notifyBGSupportBodyMap =
                 Collections.synchronizedMap(new HashMap<>());
    notifyBGSupportTraceMap =
                 Collections.synchronizedMap(new HashMap<>());
    notifyBGSupportTimer = null;

    xrefNameMap = Collections.synchronizedMap(new HashMap<>());
    xrefAdapterTypeMap = Collections.synchronizedMap(new HashMap<>());
    xrefStatusMap = Collections.synchronizedMap(new HashMap<>());
    xrefWFItemTypeMap = Collections.synchronizedMap(new HashMap<>());

    forceHTTPS = false;
    externalURL = "";
  }

  static {
    ipAddress = "";
    serverActive = true;
    hostNameAlias = "";

    bgXmlDoc= null;

    maxSqlErrors = 10;
    maxReportedErrors = 100;
    maxStatusContainerLength = 60000L;
    maxDataStreamCallWorkflowsToDisplay = 100;

    // Created here, after the field initializers above, and used by getInstance to guard first
    // creation.
    instanceLock = new ReentrantLock();
    mm = null;

    statsCacheExpire = 30;
    staleMemberExpire = 10;

    dataStringMaxSize = 10000000;

    wfGroupMapLoadInitialDelay = 0L;
    // One hour, 3,600,000 ms, between workflow group map loads, starting with no delay.
    wfGroupMapLoadDelay = TimeUnit.HOURS.toMillis(1L);
    maxDataDepotPersisterThreads = 5;
    maxInCompleteWfThreads = 1;
    maxQOSThreads = 1;
    clusterBindErrorWarning = "";

    isShowStatsAction = false;
    ftpMgmtRefreshRate = 60L;
    isShowFTPMgmt = true;
    isShowFTPMgmtFeatures = false;
    isShowSSHMgmt = true;
    isShowSSHMgmtFeatures = false;

    as2MgmtRefreshRate = 60L;
    isShowAS2Mgmt = true;
  }

  public static boolean isShowAS2MgmtFeatures = false;
  public static int as2MgmtDetailsLimit = 50;
  public static String as2StatsRetentionDays = "1";
  public static long    as2StatsUpdateRate = 3;
  public static long as2CheckMsgRetry = 40;
  public static long as2CheckMsgSLeep = 500;
   
  public static boolean isConnectActive = false;
  
  private static String siteDefaultStatus = "ACTIVE";
  private static String siteDefaultConnectionType = "SOCKET";
  private static String siteDefaultEodChar  = "%1C%0D";
  private static boolean siteDefaultSocketKeepAlive = true;
  private static boolean siteDefaultSocketSynchronous = true;
  private static long siteDefaultTimeout = 60;
  
  private static String siteDefaultSocketAccount = "connect";
  private static String siteDefaultSocketWfGroup = "connect";
  private static String defaultAuthService = "";
  private static String siteDefaultSocketWorkflow = "processrequest";
  
  private static String siteDefaultFileAccount = "connect";
  private static String siteDefaultFileWfGroup = "connect";
  private static String siteDefaulFileWorkflow = "processfile";
  private static String siteDefaultURL = "https://connect.portal.example";
  private static String siteDefaultSocketPort = "10001";
  /**
   * Heartbeat every 30 s (30,000 ms) with a timeout of one hour (3,600,000 ms).
   */
  private static long siteDefaultHeartBeatInterval = TimeUnit.SECONDS.toMillis(30L);
  private static long siteDefaultHeartBeatTimeout = TimeUnit.HOURS.toMillis(1L);
  public static boolean siteDefaultArchvieFlag = true;
  public static boolean siteDefaultDeleteFlag = true;
  private static String siteDefaultFileDeliveryScheduleId = "REALTIME";
  private static String siteDefaultTimeToExecute = "18:00";
  private static String siteDefaultSourceLocation = "/data/source";
  private static String siteDefaultSourceMask = "**/*";
  private static String siteDefaultArchiveLocation = "/data/archive";
  private static String siteDefaultDownloadLocation = "/data/download";
  
  private static String dbConnectRetentionPeriod = "90";
  private static String dbConnectTableName = "";
  /**
   * Instance fields, unlike the static settings, so each new controller starts with its own empty
   * pool map.
   */
  private Map<String, String> dbConnectPoolMap = new HashMap<String, String>();
  
  private Map<String, String> bgcProps = null;

  public static int maxRemoveFromQueueThreads = 100;
  public static boolean siteMonitorEnabled = false;
  public static long siteMonitorSleepTime = 600000L;
  public static boolean retryParseRecord = false;
  public static boolean retryParseRecordTwice = false;
  public static boolean retryParseRecordLogging = false;
  public static long retryParseRecordWait = 100L;
  public static long trkRptRetryAttempt = 5L;
  public static long trkRptRetryDelay = 1000L;
  private static String acceleratorsURL = null;

  public static String getEncryptionAlgorithm() {
	  return encryptionAlgorithm;
  }

 /**
  * Creates a new controller from the given configuration stream, replacing any existing one.
  *
  * @param ins
  * @return BridgeGateController instance
  */
  public static synchronized BridgeGateController newInstance(InputStream ins)
  {
    // The old controller's file transaction manager is closed before the reference is replaced, so
    // two controllers never share it.
    if (theController != null) theController.closeFileTrxMgr(null, null);

    theController = new BridgeGateController(ins);

    // Both "A" and "P" map to SERVER.
    if ("A".equals(serverMode)) theController.setServerMode(BridgeGateController.Mode.SERVER);
    else if ("P".equals(serverMode)) theController.setServerMode(BridgeGateController.Mode.SERVER);
    else theController.setServerMode(BridgeGateController.Mode.CLIENT);

    return theController;
  }

 /**
  * @param ins
  * @return BridgeGateController instance
  */
  public static synchronized BridgeGateController newClientInstance(InputStream ins)
  {
    if (theController != null) theController.closeFileTrxMgr(null, null);

    BridgeGateController controller = new BridgeGateController(ins);

    // The mode field is set directly instead of through setServerMode, and theController is only
    // published after the mode is set.
    controller.mode = BridgeGateController.Mode.CLIENT;

    theController = controller;

    return theController;
  }


 /* 
  * @return the shared controller, created on first use
  */
  public static BridgeGateController getInstance()
  {
    // Double-checked creation: the unlocked check skips the lock once an instance exists, and the
    // second check under instanceLock keeps two threads from both constructing one.
    if (theController == null)
    {
      try
      {
        // lock() is called inside the try, so the finally block calls unlock() even when lock()
        // itself fails.
        instanceLock.lock();
        if (theController == null)
        {
            theController = new BridgeGateController();
            
            // Same comparison on serverMode as in newInstance; a null serverMode selects
            // CLIENT.
            if ("A".equals(serverMode)) theController.setServerMode(BridgeGateController.Mode.SERVER);
            else if ("P".equals(serverMode)) theController.setServerMode(BridgeGateController.Mode.SERVER);
            else theController.setServerMode(BridgeGateController.Mode.CLIENT);
        }
      }
      finally
      {
        instanceLock.unlock();
      }
    }
    return theController;
  }

  /**
   * Each property is set in its own try block so a failure on the first pair still lets the
   * Hazelcast logging type be set.
   */
  private static void setSystemProperties() {
      try {
          System.setProperty("hazelcast.ignoreXxeProtectionFailures","true");
          System.setProperty("javax.xml.transform.TransformerFactory", "org.apache.xalan.processor.TransformerFactoryImpl");
      } catch (Exception se) {
          Log.error(BridgeGateController.class, "setSystemProperties() Exception: javax.xml.transform.TransformerFactory", se);
      }
      try {
          System.setProperty("hazelcast.logging.type", "log4j2");
      } catch (Exception ex) {
          Log.error(BridgeGateController.class, "setSystemProperties() Exception: hazelcast.logging.type ", ex);
      }
  }

 /**
  *
  * @param ins
  */
  private BridgeGateController(InputStream ins)
  {
    // The configuration is loaded first, then the version is logged, then the hook step runs.
    loadBridgeGateXML(ins);
    Version.logVersion();
    addShutdownHook();
  }//end constructor

  /**
   * This runs closeFileTrxMgr at construction time and logs any exception instead of throwing it,
   * so a failure here does not stop the constructor.
   */
  private void addShutdownHook() {
      try {
          closeFileTrxMgr(null, null);
      } catch (Exception ex) {
          Log.error(this.getClass(),ex.getMessage(),ex);
      }
  }

  private BridgeGateController()
  {
    // The mode is read before any configuration is loaded; in client mode bridgegate.xml is
    // skipped and rootDir is fixed to "../".
    if (isServerMode())
    {
      Log.info(this.getClass(), "Server Model. Loading bridgegate.xml");
      addClassPath();
      // The String cast picks the String overload of loadBridgeGateXML over the InputStream one,
      // since a bare null would be ambiguous.
      loadBridgeGateXML((String)null);
    }
    else
    {
      rootDir = "../";
      Log.info(this.getClass(), "Client Model, not loading bridgegate.xml");
    }

    Version.logVersion();

    try {
        // useExtendedMasterSecret is false from the static block, so by default both JDK TLS
        // properties are set to "false"; they are JVM-wide and affect every later TLS connection.
        if(!useExtendedMasterSecret) {
            System.setProperty("jdk.tls.client.enableSessionTicketExtension", String.valueOf(false));
            System.setProperty("jdk.tls.useExtendedMasterSecret", "false");
        }
    } catch (Exception ex) {
        Log.error(this.getClass(),ex.getMessage(),ex);
    }

  }//end constructor

  /**
   * Built once at class initialization, after all static blocks above have run.
   */
  private static final String operatingSystemInfo = buildOperatingSystemInfo();
	
	private List<String> getFileNames(String folderPath)
	{
		List<String> listOfFiles = Lists.newArrayList();
		File folder = new File(folderPath);
		// listFiles returns null when the folder is missing or unreadable. The
		// NullPointerException that follows is caught by the caller in addClassPath.
		for (File file : folder.listFiles())   {
			listOfFiles.add(file.getAbsolutePath());
		}
		return listOfFiles;
	}
	
	public void addClassPath() {
		String appRootDirParam = System.getProperty("BRIDGEGATE_ROOT");
		String folderPath = appRootDirParam+"/ext";		
		try {
			for (String path : getFileNames(folderPath)) {
				try {
					// Each file in ext is added to the plugin class loader on its own, so one bad
					// file doesn't stop the others from loading.
					ClassPathAppender.addFile(path, Iplugin.class.getClassLoader());
				} catch (Exception e) {
					Log.error(getClass(), "Unable to load files from ext. Path = " + path);
				}
			}
		} catch (Exception e1) {
			Log.info(getClass(), "Unable to load files from Path = " + folderPath);
		}		
	}
	
	public FirewallController getFirewallController() {
		return firewallController;
	}
	
	
	public static void cleanTempAdapterDirectories()
	{
	    try 
	    {
	      DirectoryScanner recScan = new DirectoryScanner();
	      String[] fileMaskList = { "BRIDGEGATE_*" };
	      recScan.setIncludes(fileMaskList);
	      // The pattern is matched case-insensitively against the archive root. Every matching
	      // directory is removed in full, whatever its age.
	      recScan.setBasedir(BridgeGateController.getInstance().getDataArchiveRootDir());
	      recScan.setCaseSensitive(false);
	      recScan.scan();
	      String[] dirs = recScan.getIncludedDirectories();
	      for (int i = 0; i < dirs.length; i++) {
	        try {
	          FileUtil.deleteDirectory(new File(BridgeGateController.getInstance().getDataArchiveRootDir() + File.separator + dirs[i]));
	        } catch (Throwable e) {}
	      }
	    }
	    catch (Throwable e) {}
	    // Same guard as above: when temp and archive roots are the same path, the second pass
	    // would repeat the first.
	    if (!BridgeGateController.getInstance().getDataTempRootDir().equals(BridgeGateController.getInstance().getDataArchiveRootDir())) {
	      try
	      {
	        DirectoryScanner recScan = new DirectoryScanner();
	        String[] fileMaskList = { "BRIDGEGATE_*" };
	        recScan.setIncludes(fileMaskList);
	        recScan.setBasedir(BridgeGateController.getInstance().getDataTempRootDir());
	        recScan.setCaseSensitive(false);
	        recScan.scan();
	        String[] dirs = recScan.getIncludedDirectories();
	        for (int i = 0; i < dirs.length; i++) {
	          try {
	            FileUtil.deleteDirectory(new File(BridgeGateController.getInstance().getDataTempRootDir() + File.separator + dirs[i]));
	          } catch (Throwable e) {}
	        }
	      }
	      catch (Throwable e) {}
	    }
	}
	
	private static List<File> getFilesToArchive(File dirObj, List<File> filesToArchive, final LocalDateTime limit)
	{
	    File[] fileList = dirObj.listFiles();
	    long fileEdtTime;
	    // listFiles returns null for unreadable paths or paths that are not directories. Such a
	    // directory is skipped silently.
	    if (fileList != null) {
	      for (final File file : fileList)
	      {
	        if (file.isDirectory()) {
	          getFilesToArchive(file, filesToArchive, limit);
	        }
	        else if (file.isFile()) {
	          try {
	            fileEdtTime = file.lastModified();
	            if (isInDateRange(fileEdtTime, limit)) {
	              filesToArchive.add(file);
	            }
	          } catch (Exception | Error e) {
	            Log.debug(BridgeGateController.class, () -> " getFilesToArchive() error: ", e);
	          }
	        }
	      }
	    }
	    return filesToArchive;
	  }
	
	private static boolean isInDateRange(long filedate, final LocalDateTime limit)
	{
	    // The epoch time is converted in the system default zone so it can be compared with a
	    // LocalDateTime.now()-based limit. Both sides must use the same zone.
	    LocalDateTime date = LocalDateTime.ofInstant(Instant.ofEpochMilli(filedate), ZoneId.systemDefault());
	    return (date.isBefore(limit)) || (date.equals(limit));
	}
	
	private static void cleanupFiles(final String path, long ageInSeconds) {
	    try {
	      if (path != null) {
	        File dirObj = new File(path);
	        if (dirObj.exists() && dirObj.isDirectory()) {
	          // The cutoff is now minus ageInSeconds. A file modified exactly at the cutoff still
	          // counts, because isInDateRange includes equality.
	          List<File> filesToArchive = getFilesToArchive(dirObj, new ArrayList<>(), LocalDateTime.now().minusSeconds(ageInSeconds));
	          for (final File file : filesToArchive) {
	            // If the delete fails, the file is marked for deletion at JVM exit. Directories
	            // themselves are never removed here, only the files inside them.
	            if ((file != null) && 
	              (!file.delete())) {
	              file.deleteOnExit();
	            }
	          }
	        }
	      }
	    }
	    catch (Exception | Error e)
	    {
	      Log.debug(BridgeGateController.class, () -> " cleanupFiles() error: ", e);
	    }
	  }

	public static void cleanTempAdapterFiles()
	{
	    try {
	      DirectoryScanner recScan = new DirectoryScanner();
	      String[] fileMaskList = { "BRIDGEGATE_*" };
	      recScan.setIncludes(fileMaskList);
	      recScan.setBasedir(BridgeGateController.getInstance().getDataArchiveRootDir());
	      recScan.setCaseSensitive(false);
	      recScan.scan();
	      String[] dirs = recScan.getIncludedDirectories();
	      for (int i = 0; i < dirs.length; i++) {
	        try {
	          // Only files older than one hour (3600 seconds) are removed inside each BRIDGEGATE_*
	          // directory. Newer files may still be in use by a running adapter.
	          cleanupFiles(BridgeGateController.getInstance().getDataArchiveRootDir() + File.separator + dirs[i], 3600L);
	        }
	        catch (Throwable e) {}
	      }
	    }
	    catch (Throwable e) {}
	    // The temp root is scanned only when it differs from the archive root, so the same tree is
	    // not cleaned twice.
	    if (!BridgeGateController.getInstance().getDataTempRootDir().equals(BridgeGateController.getInstance().getDataArchiveRootDir())) {
	      try {
	        DirectoryScanner recScan = new DirectoryScanner();
	        String[] fileMaskList = { "BRIDGEGATE_*" };
	        recScan.setIncludes(fileMaskList);
	        recScan.setBasedir(BridgeGateController.getInstance().getDataTempRootDir());
	        recScan.setCaseSensitive(false);
	        recScan.scan();
	        String[] dirs = recScan.getIncludedDirectories();
	        for (int i = 0; i < dirs.length; i++) {
	          try {
	            cleanupFiles(BridgeGateController.getInstance().getDataTempRootDir() + File.separator + dirs[i], 3600L);
	          }
	          catch (Throwable e) {}
	        }
	      }
	      catch (Throwable e) {}
	    }
	}
	
	/**
	 * Check if any old properties files are in the conf directory.  If so, then move them to a "backup" and 
	 * reset the resource bundles.
	 */
	public static void renameOlder41PropertyFiles()
	{
		String directory = BridgeGateController.getInstance().getBridgeGateRootDir() + File.separator + "conf";
		File[] oldProperties = BridgeGateController.getOldPropertyFiles(directory, "bridgegate", "properties" );
		List<File> renamed = BridgeGateController.renameOldPropertyFiles(oldProperties, "_BACKUP");
		// Resource bundles are reset only when at least one file was actually renamed.
		if(renamed != null && ! renamed.isEmpty() )
		{
			Log.info(BridgeGateController.class, "Resetting Resource Bundles." );
			LocalizedText.resetResourceBundles();
		}
	}
	
	/**
	 * Get all the files in the directory whose names start with prefix and end with suffix.
	 */
	protected static File[] getOldPropertyFiles(String directory, final String prefix, final String suffix )
	{
		File confDirectory = new File( directory );
		File[] dirs = confDirectory.listFiles(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				// Matching is case-sensitive and only checks the start and end of the name.
				if(name.startsWith(prefix) && name.endsWith(suffix) )
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		return dirs;
	}
	
	/**
	 * Rename the old properties files with suffix.
	 * @param files list of properties files to be rename 
	 * @param suffix the new file name suffix
	 * @return list of renamed Files.  if files were not renamed they will not be in the return list
	 */
	protected static List<File> renameOldPropertyFiles(File[] files, String suffix )
	{
		if(files == null)
		{
			return new ArrayList<File>();
		}
		
		List<File> renamed = new ArrayList<File>() ;
		for(File file : files )
		{
			try
			{
				// The suffix goes after the full name, so "bridgegate.properties" becomes
				// "bridgegate.properties_BACKUP". Files that fail to rename are left out of the
				// result.
				boolean success = file.renameTo(new File( file.getAbsoluteFile() + suffix) );
				if(success)
				{
					renamed.add(file);
				}
			}
			catch(Throwable e)
			{}

		}
		
		return renamed;
	}
	
	
	/**
	 * Remove conf\data_formats\NCPDP\10.3 if it exists.
	 */
	public static void cleanDataFormatDirectories()
	{
		String confDir = appRootDir + File.separator + "conf";
		File confDirectory = new File(confDir);
		if ((confDirectory == null) || (!confDirectory.exists()))
		{
			return;
		}	
		String fromLocation = confDir + File.separator + "data_formats" + File.separator +
				"NCPDP" +File.separator + "10.3";
		File fromDir = new File(fromLocation);
		if ((fromDir != null) && (fromDir.exists()) && (fromDir.isDirectory()))
		{
			try
			{
				// File.delete removes only an empty directory. If 10.3 still holds files, it stays
				// in place and no error is raised.
				fromDir.delete();
			}
			catch (Exception e)
			{
				Log.info(BridgeGateController.class, " cleanDataFormatDirectories() Error!");
			}
		}
	}
	
	/**
	 * Remove axis2 entries older than the temp file retention from the Tomcat Temp directory 
	 */
	public static void cleanTomcatTempDirectory() {
		String tomcatTempDirname = appRootDir+File.separator+"server";
		tomcatTempDirname = tomcatTempDirname+File.separator+"temp";
		
		File tomcatTempDirectory = new File(tomcatTempDirname);
		if (tomcatTempDirectory != null && tomcatTempDirectory.exists()) {
			try {
				BridgeGateController.deleteAxis2Recursively(tomcatTempDirectory.toPath());
			} catch (IOException e) {
				Log.info(BridgeGateController.class, "Could not clean up tomcat Temp Directory: "+tomcatTempDirectory.getAbsolutePath());
			}
		}
	}
	
	
	public static void deleteAxis2Recursively(final Path directory) throws IOException {
		final DateTime now = new DateTime();
		
	    // Both visitors always return CONTINUE, so one entry that can't be deleted never stops the
	    // walk.
	    Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {

	        @Override
	        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
	        	try
	        	{
		            if (file.toFile().getName().startsWith("axis2") && checkAge(file)) {
		                Files.delete(file);
		            }
	        	}
             catch (IOException e)
             {
            	 Log.debug(BridgeGateController.class,"Could not delete: "+file.getFileName()+" Exception:"+e.getMessage());
             }
            return FileVisitResult.CONTINUE;
	        }

	        @Override
	        public FileVisitResult postVisitDirectory(Path dir, IOException ioe) throws IOException {
	          try {
	            if (dir.toFile().getName().startsWith("axis2") && checkAge(dir)) {
	              Files.delete(dir);
	            }
          }
          catch (IOException e)
          {
               Log.debug(BridgeGateController.class,"Could not delete: "+dir.getFileName()+" Exception:"+e.getMessage());
         }
	          return FileVisitResult.CONTINUE;
	        }
	        
	        public boolean checkAge(Path entry) throws IOException {
	          boolean doIt=false;
	          BasicFileAttributes attr = Files.readAttributes(entry, BasicFileAttributes.class);
	          // This uses the creation time, not the modification time, unlike the other cleanups
	          // here. On file systems that don't keep a creation time, the reported value may
	          // differ.
	          DateTime fileDateTime = new DateTime(attr.creationTime().toMillis());

	          // Age counts calendar dates, not elapsed hours. An entry created at 23:59 yesterday
	          // is 1 day old at 00:01 today. An entry is deleted only when its age is strictly
	          // greater than tempfilesRetentionDays, so a value of 0 deletes anything created
	          // before today.
	          int days = Days.daysBetween(fileDateTime.toLocalDate(), now.toLocalDate()).getDays();
	          // The threshold is read from the static field each time an entry is checked, so it
	          // must be set before the walk starts.
	          if (days > BridgeGateController.tempfilesRetentionDays) {
	            doIt=true;
	          }
	        return doIt;
	        }

	    });
	}


	public static void cleanLogDirectories(boolean startUpFlag) throws Exception
	{
		// When weMustWait says the current moment is outside the nightly window, none of the three
		// log areas below is cleaned.
		if(weMustWait(startUpFlag)) {
			return;
		}
	    try {
			
			String tomcatTempDirname = appRootDir+File.separator+"server";
			tomcatTempDirname = tomcatTempDirname+File.separator+"temp";
			
			String logDirname = appRootDir+File.separator+"server";
			logDirname = logDirname+File.separator+"logs";
			File logDirectory = new File(logDirname);
			if (logDirectory == null) {
				throw new Exception("Unable to open directory <"+logDirname+"> no log cleanup performed.");
			} else {
				if (!logDirectory.exists()) {
					throw new Exception("Directory <"+logDirname+"> does not exist, no log cleanup performed.");
				} else {
					if (!logDirectory.isDirectory()) {
						throw new Exception("Path <"+logDirname+"> not a directory, no log cleanup performed.");
					} else {
						Log.info(BridgeGateController.class, "====== cleaning logs older than " + LogfilesRetentionDays + " days");
						deleteOldLogFiles(logDirectory);
					}
				}
				
			}
		} catch (Exception ex) {
			Log.debug(BridgeGateController.class,"Error cleaning up tomcat logfiles", ex);
	    }
	    try {
			
			
			String logDirname = BridgeGateController.getInstance().AS2Root+File.separator+"logs";
			File as2logDirectory = new File(logDirname);
			if (as2logDirectory == null) {
				throw new Exception("Unable to open directory <"+logDirname+"> no log cleanup performed.");
			} else {
				if (!as2logDirectory.exists()) {
					throw new Exception("Directory <"+logDirname+"> does not exist, no log cleanup performed.");
				} else {
					if (!as2logDirectory.isDirectory()) {
						throw new Exception("Path <"+logDirname+"> not a directory, no log cleanup performed.");
					} else {
						Log.info(BridgeGateController.class, "====== cleaning logs older than " + LogfilesRetentionDays + " days");
						deleteOldAS2LogFiles(as2logDirectory);
					}
				}
				
			}
		} catch (Exception ex) {
			Log.debug(BridgeGateController.class,"Error cleaning up tomcat logfiles", ex);
	    }
	    
	    try {
		      String logDirname = BridgeGateController.getInstance().getBridgeGateRootDir() + File.separator + "logs";

		      Path svcPacklogDirectory =   Paths.get(logDirname);
		      if (svcPacklogDirectory == null) {
		        throw new Exception("Unable to open directory <" + logDirname + "> no log cleanup performed.");
		      }    
		      if (!Files.exists(svcPacklogDirectory)) {
		        throw new Exception("Directory <" + logDirname + "> does not exist, no log cleanup performed.");
		      }
		      else {
		          if (!Files.isDirectory(svcPacklogDirectory)) {
		            throw new Exception("Path <" + logDirname + "> not a directory, no log cleanup performed.");
		          }
		          else {
		            deleteOldSvcPackLogFiles(svcPacklogDirectory);
		          }
		      }
		}
		catch(Exception ex)
		{
			Log.debug(BridgeGateController.class, () -> "cleanLogDirectories() error: ", ex);
		}
	}

	public static void deleteOldLogFiles(File logDirectory)
	{
		File[] fileList = logDirectory.listFiles();
		if (fileList == null) {
			return;
		}
		if (fileList.length <= 0) {
			return;
		}
		String regexp1 = "^catalina\\.\\d\\d\\d\\d-\\d\\d-\\d\\d\\.log$";
		String regexp2 = "^host-manager\\.\\d\\d\\d\\d-\\d\\d-\\d\\d\\.log$";
		String regexp3 = "^localhost\\.\\d\\d\\d\\d-\\d\\d-\\d\\d\\.log$";
		String regexp4 = "^manager\\.\\d\\d\\d\\d-\\d\\d-\\d\\d\\.log$";
		String regexp5 = "^localhost_access_log\\.\\d\\d\\d\\d-\\d\\d-\\d\\d\\.txt$";
		String regexp = regexp1 + "|" + regexp2 + "|" + regexp3 + "|" + regexp4 + "|" + regexp5;
		Calendar limitCal = Calendar.getInstance();
		// The limit is now minus LogfilesRetentionDays days. A file qualifies only if its last
		// modification is strictly before that moment.
		limitCal.add(Calendar.DAY_OF_MONTH, -1 * LogfilesRetentionDays);
		for (File file : fileList) {
			// Only dated Tomcat log names in the form name.yyyy-mm-dd.log or .txt are eligible.
			// Other files in the logs directory are never touched.
			if ((file.getName().matches(regexp)) && (fileIsOlderThanCalendar(file, limitCal)))
			{
				file.delete();
				Log.info(BridgeGateController.class, "==== log file removed ...<" + file.getName() + ">");
			}
		}
	}
	
	public static void deleteOldAS2LogFiles(File logDirectory)
	{
		File[] fileList = logDirectory.listFiles();
		if (fileList == null) {
			return;
		}
		if (fileList.length <= 0) {
			return;
		}
		String regexp1 = "^as2-log.*";
		String regexp = regexp1;
		BridgeGateController bc = BridgeGateController.getInstance();
		Calendar limitCal = Calendar.getInstance();
		// AS2 logs use their own retention, AS2LogFileRetention (5 days by default), not
		// LogfilesRetentionDays.
		limitCal.add(Calendar.DAY_OF_MONTH, -1 * bc.AS2LogFileRetention);
		for (File file : fileList) {
			try {
			if ((file.getName().matches(regexp)) && (fileIsOlderThanCalendar(file, limitCal)))
			{
				file.delete();
				Log.info(BridgeGateController.class, "==== AS2 log file removed ...<" + file.getName() + ">");
			}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	public static void deleteOldSvcPackLogFiles(Path logDirectory)
	{
	    // At debug level, every matching service pack log is listed before the pruning pass.
	    // Errors here are only logged, so they never block the deletion pass below.
	    if (Log.isDebug(BridgeGateController.class)) {
	      try (Stream<Path> pathStream = Files.list(logDirectory))
	      {
	        pathStream.filter(p -> {
					return p.toFile().isFile() && p.toFile().getName().startsWith("bridgegateSP");
				}).sorted(Comparator.comparing((Path p) -> {
					return p.toFile().lastModified();
				}).reversed()).forEach(p -> {
					Log.info(BridgeGateController.class,
							"==== Service Pack log file ...<" + p.getFileName() + "><" + p.toFile().lastModified() + ">");
				});
	      }
	      catch (Exception ex)
	      {
	        Log.debug(BridgeGateController.class, () -> "deleteOldSvcPackLogFiles() error: ", ex);
	      }
	    }
	    try (Stream<Path> pathStream = Files.list(logDirectory))
	    {
	      pathStream.filter(p -> {
					return p.toFile().isFile() && p.toFile().getName().startsWith("bridgegateSP");
				}).sorted(Comparator.comparing((Path p) -> {
					return p.toFile().lastModified();
				}).reversed()).skip(Log.getMaxLogFilesForAppender("BRIDGEGATE")).forEach(p -> {
					if (!p.toFile().delete()) {
						p.toFile().deleteOnExit();
					}
					Log.info(BridgeGateController.class, "==== Service Pack log file removed ...<" + p.getFileName() + ">");
				});
	    }
	    catch (Exception ex)
	    {
	      Log.debug(BridgeGateController.class, () -> "deleteOldSvcPackLogFiles() error: ", ex);
	    }
	}

	public static boolean weMustWait(boolean startUpFlag)
	{
		// always allow at start up
		if (true == startUpFlag) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		// Cleanup after startup only runs from 22:00 to 22:59, at minutes 0, 15, 30 or 45, and
		// only in seconds 30 to 59. For example, 22:15:40 passes, but 22:15:10 and 21:15:40 both
		// wait. A caller that polls at least every 30 seconds inside that hour will hit each
		// window.
		if (22 != now.get(Calendar.HOUR_OF_DAY)) {
			return true;
		}
		if (0 != (now.get(Calendar.MINUTE) % 15)) {
			return true;
		}
		if (30 > now.get(Calendar.SECOND)) {
			return true;
		}
		return false;
	}

	public static boolean fileIsOlderThanCalendar(File file, Calendar limitCalendar)
	{
		// A null file or null limit is treated as "not older", so nothing gets deleted.
		if (null == file) {
			return false;
		}
		if (null == limitCalendar) {
			return false;
		}
		Calendar fileCal = Calendar.getInstance();
		fileCal.setTime(new Date(file.lastModified()));
		return fileCal.before(limitCalendar);
	}

	private void loadSchedulesForWFGroup(WorkflowGroup wfGroup, File wfGroupDir, boolean newSchedsOnly)
	{
		File schedDir = new File(wfGroupDir, ScheduleTemplateMaintenance.SCHEDULES_FOLDER);
		String[] schedFiles = schedDir.list(new FileFilter("*.xml"));
		if (schedFiles == null) {
			return;
		}
		for (int fi = 0; fi < schedFiles.length; fi++) {
			// Only names with at least one character before ".xml" are used. The schedule name is
			// the file name minus its last 4 characters, so "daily.xml" becomes "daily".
			if ((schedFiles[fi] != null ) && (schedFiles[fi].length() >= 5)) {
				File schedFile = new File(schedDir, schedFiles[fi]);
				String schedName = schedFiles[fi].substring(0, schedFiles[fi].length() - 4);
				// With newSchedsOnly set, schedules already in the group are left as they are, and
				// only names not yet loaded are read.
				if ((!newSchedsOnly) || (wfGroup.getSchedule(schedName) == null)) {
					try
					{
						Schedule sched = ScheduleTemplateMaintenance.readTemplate(wfGroup, schedFile.getAbsolutePath());
						// Schedules are keyed by lower-cased name, so a lookup must lower-case the
						// name too.
						wfGroup.getScheduleMap().put(sched.getName().toLowerCase(), sched);
					} catch (Exception e) {
						Log.error(getClass(), "loadSchedulesForWFGroup() Exception", e);
					}
				}
			}
		}
	}
	
	private void loadScheduleFromFile(String acctName, String wfGroupName, String stdFileName)
	{
		try 
		{
			String wfGroupDir = accountRootDir + "/" + acctName +"/"+wfGroupName;
			WorkflowGroup wfGroup = new WorkflowGroup();
			wfGroup.setAccountName(acctName);
			wfGroup.setName(wfGroupName.toLowerCase());
			// An existing group in the map, keyed "account/group" as given, is reused. Otherwise
			// the new group built above is used only locally and is not added to wfGroupMap.
			if (wfGroupMap.containsKey(acctName +"/"+wfGroupName)) {
				wfGroup = wfGroupMap.get(acctName +"/"+wfGroupName);
			}
			
			File schedDir = new File(wfGroupDir, ScheduleTemplateMaintenance.SCHEDULES_FOLDER);
			String[] schedFiles = schedDir.list(new FileFilter("*.xml"));
			if (schedFiles == null) {
				return;
			}
			for (int fi = 0; fi < schedFiles.length; fi++) {
				if ((schedFiles[fi] != null ) && (schedFiles[fi].length() >= 5)) {
					File schedFile = new File(schedDir, schedFiles[fi]);
					String schedName = schedFiles[fi].substring(0, schedFiles[fi].length() - 4);
					// Only the schedule file whose base name matches stdFileName exactly
					// (case-sensitive) is reloaded.
					if (stdFileName.equals(schedName)) {
						try
						{
							Schedule sched = ScheduleTemplateMaintenance.readTemplate(wfGroup, schedFile.getAbsolutePath());
							wfGroup.getScheduleMap().put(sched.getName().toLowerCase(), sched);
						} catch (Exception e) {
							Log.error(getClass(), "loadSchedulesForWFGroup() Exception", e);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error(getClass(), "loadScheduleFromFile() Exception", e);
		}
	}
	
	
	
	public void reloadWfGroupMapByFile(String acctName, String wfGroup, String name, boolean isSchedule) {
		if (isSchedule) {
			loadScheduleFromFile(acctName, wfGroup, name);		
		} else {
			loadWfGroupMap(acctName, wfGroup, name);			
		}
	}



	/**
	 * Is this Server capable of SERVING Data?
	 * @return if this server can serve data
	 */
	public boolean isServerMode() {
		// Both the instance mode and the current static serverMode must agree before data is
		// served. Every other server-or-cache branch in this class depends on this test.
		return mode == Mode.SERVER && !"C".equals(serverMode);
	}
	
	/**
	 * Check if this Bridgegate Instance is active.
	 * @return true when Bridgegate is active.
	 */
	public static boolean isServerActive() {
		return serverActive;
	}
	
	/**
	 * Updates the {@link #serverActive} flag.
	 * @param sa boolean - flag indicating if server is active.
	 */
	public static void setServerActive(boolean sa) {
		serverActive = sa;
	}
	
	
	
	public static String getRootDir() {
		return appRootDir;
	}

	/**
	 * @return the RTP processed files age
	 */
	public static long getRtpProcessedFilesAge() {
		return rtpProcessedFilesAge;
	}

	/**
	 * Determines the default character encoding for this
	 * Bridgegate Instance from the JVM default encoding.
	 * 
	 * @return name of default character set.
	 */
	public static String getDefaultEncoding() {
		// The encoding is worked out once and cached. Later calls return the first value even if
		// the JVM default changes.
		if (defaultEncoding == null) {
			// Read the encoding a reader picks when none is given.
			try (InputStream dummyStream = new ByteArrayInputStream(new byte[0]);
	                // Construct an InputStreamReader with the dummy stream. 
	                InputStreamReader dummyReader = new InputStreamReader(dummyStream) 
	        ) 
			{
	            // getEncoding() is read before the reader is closed.
	        	defaultEncoding = dummyReader.getEncoding();
	        } catch (IOException e) {
	        	//fallback to default if unable to get system encoding
	        	defaultEncoding = Charsets.UTF_8.name();
	        }
		}
		return defaultEncoding;
	}

	/**
	 * Expects an Encoding Name and converts it to a Charset object.
	 * 
	 * If the lookup fails, the default character set for bridgegate is used.
	 * @param encoding name of the encoding to look up
	 * @return the matching Charset
	 */
	public static Charset getCharsetFromEncoding(String encoding) {
		Charset cs = null;
		try {
			cs = OI_CharsetProvider.forName(encoding);
		} catch (Exception e) {
			// An unknown or invalid name falls back to the default encoding rather than returning
			// null.
			cs = OI_CharsetProvider.forName(getDefaultEncoding());
		}
		return cs;
	}	
	
	/**
	 * Returns the specified character encoding/charset name.
	 * 
	 * If none is provided, or it is "DEFAULT_ENCODING",
	 * the bridgegate default encoding will be returned.
	 *  
	 * @param specEncoding the specified encoding name
	 * @return the encoding name to use
	 */
	public static String getDefaultEncoding(String specEncoding) {
		// Null, empty or the literal "DEFAULT_ENCODING" all mean the instance default; any other
		// name is returned unchecked.
		if (specEncoding == null || specEncoding.length() == 0 || "DEFAULT_ENCODING".equals(specEncoding)) {
			return getDefaultEncoding();
		} else {
			return specEncoding;
		}
	}
	
	/**
	 * @return the data archive root directory
	 */
	public String getDataArchiveRootDir() {
		if (dataArchiveRootDir == null) {
			// When no archive directory is set, the application root is used.
			return appRootDir;
		} else {
			return dataArchiveRootDir;
		}
	}

	/**
	 * @return the current root data history directory
	 */
	public String getDataHistoryRootDir() {
		if (dataHistoryRootDir == null) {
			// The root is joined directly with "Data_History", so it needs a trailing separator.
			// For example, "/opt/bg/" gives "/opt/bg/Data_History".
			return appRootDir + "Data_History";
		} else {
			return dataHistoryRootDir;
		}
	}

	/**
	 * @return current retention period
	 */
	public String getDataRetentionPeriod() {
		return dataRetentionPeriod;
	}

	/**
	 * @return long amount of memory allocated maximally for this process (in bytes)
	 */
	public long getMaxMemoryUseAllowed() {
		return maxMemory;
	}

	/**
	 * Gets the maximum size for POST request submissions.
	 * @return integer length to allow POST requests to be.
	 */
	public int getMaxPostSize() {
		return maxPostSize;
	}
	
	/**
	 * @return long specifying the maximum number of concurrent transactions
	 * currently allowed to be scheduled.
	 */
	public long getMaxConcurrentTransactions() {
		return maxConcurrentTransactions;
	}

	public boolean getDBOptimize() {
		return dbOptimize;
	}

	public String getDBDataDepotRetentionPeriod() {
		return dbDataDepotRetentionPeriod;
	}
	
	public String getDBCloudRetentionPeriod() {
		return dbCloudRetentionPeriod;
	}

	public String getDBConnectRetentionPeriod() {
		return dbConnectRetentionPeriod;
	}
	
	public boolean logCloudFTPActivity() {
		// Any case of "true" turns this logging on; every other value, including null, turns it
		// off.
		return "TRUE".equalsIgnoreCase(logCloudFTPActivity); 
	}
	
	public String getDBTransactionRetentionPeriod() {
		return dbTransactionRetentionPeriod;
	}
	
	public Map<String, String> getDBRetentionPeriodMap() {
		// The map is keyed by schedule name, with retention in days as text. If loading fails,
		// whatever was collected so far is returned, which may be empty.
		Map<String, String> dbRetentionPeriodMap = new HashMap<String, String>(1);
		try {
			getInstance();
			List<Schedule> sysScheds = 
				BridgegatePersister.getInstance().getSystemSchedules();
			for (Schedule sched : sysScheds) {
				dbRetentionPeriodMap.put(sched.getName(), String.valueOf(sched.getRetentionDays()));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return dbRetentionPeriodMap;
	}

	public String getDataHistoryType() {
		// Null means GZIP, although the field starts out as "ZIP".
		if (dataHistoryType == null) {
			return "GZIP";
		} else {
			return dataHistoryType;
		}
	}

	public String getDataHistoryZipPwd() {
		return dataHistoryZipPwd;
	}

	public String getDBHistoryZipPwd() {
		return dbHistoryZipPwd;
	}

	public void setDbHistoryZipPwd(String dbHistoryZipPwd) {
		this.dbHistoryZipPwd = dbHistoryZipPwd;
	}

	public static void setMaxPostSize(int i) {
		maxPostSize = i;
	}

	public static void setMaxTemplatesWorkflows(int i) {
		maxTemplatesWorkflows = i;
	}

	public static void setMaxTemplates(int i) {
		maxTemplates = i;
	}

	public static void setMaxWorkflows(int i) {
		maxWorkflows = i;
	}

	public static boolean hasTemplateWorkflowLimites() {
		// Limits apply if any of the three counts differs from -1, which means no limit.
		return (maxTemplatesWorkflows != -1 || maxTemplates != -1 || maxWorkflows != -1);
	}

	public String getDataHistoryRunTime() {
		return dataHistoryRunTime;
	}

	public String getDBHistoryPeriod() {
		return dbHistoryPeriod;
	}

	public String getDBHistoryRootDir() {
		return dbHistoryRootDir;
	}

	public String getDBMySqlDumpPath() {
		return dbMySqlDumpPath;
	}

	public String getDBHistoryRunTime() {
		return dbHistoryRunTime;
	}

	public int getMaxXMLErrorMessage() {
		return maxXMLErrorMessage;
	}

	public long getScheduleMaxThreads() {
		return scheduleMaxThreads;
	}

	/**
	 * Returns the configured Memory Threshold Percentage to trigger a Memory Log Entry
	 * @return int percentage value of memory allocated vs system maximum to trigger log entry
	 */
	public static int getMemoryUsedThresholdPercent() {
		return logMemoryUsedPercentage;
	}

	/**
	 * Returns the configured Memory Threshold Interval
	 * @return int interval between checks on system memory
	 */
	public static int getMemoryUsedThresholdInterval() {
		return logMemoryUsedInterval;
	}
	
	public static boolean isScheduleMisfireDoNothing() {
		return isScheduleMisfireDoNothing;
	}

	public static void setScheduleMisfireDoNothing(boolean scheduleMisfireDoNothing) {
		isScheduleMisfireDoNothing = scheduleMisfireDoNothing;
	}

	public static int getServerStatusRecordInterval() {
		return serverStatusRecordInterval;
	}

	public void setDataArchiveRootDir(String dir) {
		dataArchiveRootDir = dir;
	}

	public void setDataRetentionPeriod(String prd) {
		dataRetentionPeriod = prd;
	}

	public void setDataHistoryRootDir(String dir) {
		dataHistoryRootDir = dir;
	}

	public void setDataHistoryType(String type) {
		dataHistoryType = type;
	}

	public void setDataHistoryZipPwd(String zipPwd) {
		dataHistoryZipPwd = zipPwd;
	}

	public void setDataHistoryRunTime(String runTime) {
		dataHistoryRunTime = runTime;
	}

	public void setDBHistoryPeriod(String prd) {
		dbHistoryPeriod = prd;
	}

	public void setDBHistoryRootDir(String dir) {
		dbHistoryRootDir = dir;
	}

	public void setDBHistoryRunTime(String runTime) {
		dbHistoryRunTime = runTime;
	}

	public void setDBMySqlDumpPath(String s) {
		dbMySqlDumpPath = s;
	}

	public HashMap getPredefinedSettings(String accountName, String predefined, String direction) {
		if (predefined == null){
			return null;
		}

		predefined = predefined.trim();

		HashMap preDefMap = null;

		//if the direction is null or it indicates 'either direction' then search 'out'
		//  first and 'in' second.
		if (direction == null || direction.length() == 0 || "ALL".equals(direction)) {
			direction = "OUT";
		}

		if (isServerMode()) {
			BridgegatePersister bgp = BridgegatePersister.getInstance();
			preDefMap = bgp.getDataConnectionByAcctName_ConnName(accountName, predefined, direction);
			//didn't find a pre-def for the specified direction, check other direction
			if (preDefMap == null || preDefMap.isEmpty()) {
				if ("OUT".equals(direction)) {
					direction = "IN";
				} else {
					direction = "OUT";
				}
				preDefMap = bgp.getDataConnectionByAcctName_ConnName(accountName, predefined, direction);
			}
			return preDefMap;
		} else {
			// The cache key is the account name, the trimmed connection name and the direction
			// joined with no separator. For example, account "A1", connection "FTP1" and "OUT"
			// give "A1FTP1OUT". It must match the key built in setPredefinedSettings.
			preDefMap = (HashMap)cachedPredefinedSettings.get(accountName + predefined + direction);
			// didn't find a pre-def for the specified direction, check other direction
			if (preDefMap == null) {
				if ("OUT".equals(direction)) {
					direction = "IN";
				} else {
					direction = "OUT";
				}
				preDefMap = (HashMap) cachedPredefinedSettings.get(accountName + predefined + direction);
			}
			// A copy is returned so that callers who change the map do not change the cached
			// entry.
			return preDefMap != null ? (HashMap) preDefMap.clone() : null ;
		}
	}

	public void setPredefinedSettings(String accountName, DataConnection dc) {
		// The connection name is trimmed here as it is in getPredefinedSettings, so names with
		// surrounding spaces still match.
		cachedPredefinedSettings.put(accountName + dc.getName().trim() + dc.getDirection(), dc.getProps());
	}

	public boolean isCacheTradingPartnerInfo() {
		return cacheTradingPartnerInfo;
	}

	public void setCacheTradingPartnerInfo(boolean cacheTradingPartnerInfo) {
		this.cacheTradingPartnerInfo = cacheTradingPartnerInfo;
	}

	public void clearPredefinedSettings() {
		cachedPredefinedSettings.clear();
	}

	public ServerLoadStats getLocalServerLoadStats() {
		// The stats are looked up once and then reused; getServerLoadStats asks the cluster again
		// on every call.
		if (localServerLoadStats == null) {
			localServerLoadStats = getServerLoadStats();
		}
		return localServerLoadStats;
	}

	public ServerLoadStats getServerLoadStats() {
		return SystemManager.getCluster().getServerLoadStats(SystemManager.getCluster().getSelf());
	}

	public CustomCharMapping getCustomCharMapping(String accountName, String mappingName) throws BridgeGateException {
		String mappingName2 = null;
		// A name such as "base+extra" loads "base" and merges "extra" into it. Only the first '+'
		// splits, and a '+' at index 0 does not split, so "+x" is looked up whole.
		int splitIdx = mappingName.indexOf('+');
		if(splitIdx > 0) {
			mappingName2 = mappingName.substring(splitIdx + 1);
			mappingName = mappingName.substring(0, splitIdx);
		}
		CustomCharMapping retVal = null;
		if(isServerMode()) {
			retVal = CustomCharPersister.getInstance().loadMapping(accountName, mappingName);
			if(mappingName2 != null) {
				CustomCharMapping ccm2 = CustomCharPersister.getInstance().loadMapping(accountName, mappingName2);
				// If the first mapping is missing, the second one is returned alone. If both are
				// missing, the result is null.
				if(retVal != null) {
					retVal.addDetails(ccm2);
				} else {
					retVal = ccm2;
				}
			}
		} else {
			// Client mode only sees mappings stored through setCustomCharMapping for this account;
			// an unknown account yields null.
			HashMap acctMappings = (HashMap)cachedCCMappings.get(accountName);
			if(acctMappings != null) {
				retVal = (CustomCharMapping)acctMappings.get(mappingName);
				if(mappingName2 != null) {
					CustomCharMapping ccm2 = (CustomCharMapping)acctMappings.get(mappingName2);
					if(retVal != null) {
						retVal.addDetails(ccm2);
					} else {
						retVal = ccm2;
					}
				}
			}
		}
		return retVal;
	}

	public void setCustomCharMapping(String accountName, CustomCharMapping ccm) {
		HashMap acctMappings = (HashMap)cachedCCMappings.get(accountName);
		if(acctMappings == null) {
			acctMappings = new HashMap();
			cachedCCMappings.put(accountName, acctMappings);
		}
		// A mapping with the same name replaces the earlier one for that account.
		acctMappings.put(ccm.getName(), ccm);
	}

	public void clearCustomCharMappings(String accountName) {
		cachedCCMappings.remove(accountName);
	}

	public static void sendSysAdminErrorEmail(String subject, String body) {
		// The first error with a given subject is emailed at once. Repeats are only counted, and a
		// single timer sends one summary per subject after sysErrEmailCycle minutes.
		if (!sysAdminErrEmailMsgMap.containsKey(subject)) {
			sysAdminErrEmailMsgMap.put(subject, 1);
			sysAdminErrEmailBodyMap.put(subject, body);
			doSysAdminErrorEmail(subject, body);
		}
		else {
			int msgCount = ((Integer)sysAdminErrEmailMsgMap.get(subject)).intValue();
			msgCount++;
			sysAdminErrEmailMsgMap.put(subject, msgCount);
			if (sysAdminErrEmailTimer == null) {
				// A daemon timer does not keep the JVM alive at shutdown.
				sysAdminErrEmailTimer = new Timer(true);
				// The delay is in milliseconds; a cycle of 15 gives 15 * 60000 = 900000 ms.
				sysAdminErrEmailTimer.schedule(new SysAdminErrorEmailTask(), sysErrEmailCycle * 60000);
			}
		}
	}

	static class SysAdminErrorEmailTask extends TimerTask {
		@Override
		public void run() {
			HashMap sendMap = new HashMap();
			synchronized(sysAdminErrEmailMsgMap) {

				Iterator it = sysAdminErrEmailMsgMap.keySet().iterator();
				while(it.hasNext()) {
					String subject = (String)it.next();
					int msgCount = ((Integer)sysAdminErrEmailMsgMap.get(subject)).intValue();
					// A count of 1 means the only occurrence was already sent when it happened, so
					// no summary is needed.
					if (msgCount == 1)
						continue;
					String body = (String)sysAdminErrEmailBodyMap.get(subject);
					body = body + "\r\n\r\nThis error has occurred " + msgCount + " times in the last " + sysErrEmailCycle + " minutes.";
					sendMap.put(subject, body);
				}
				// Clearing the maps and dropping the timer means the next error with any subject
				// is sent at once and starts a new cycle.
				sysAdminErrEmailMsgMap.clear();
				sysAdminErrEmailBodyMap.clear();
				sysAdminErrEmailTimer.cancel();
				sysAdminErrEmailTimer = null;
			}
			// now send any notifications that were built.
			Iterator it = sendMap.keySet().iterator();
			while (it.hasNext()) {
				String subject = (String)it.next();
				doSysAdminErrorEmail(subject, (String)sendMap.get(subject));
			}
		}
	}

	public static void doSysAdminErrorEmail(String subject, String body) {
		try {
			EmailClient email = new EmailClient();
			EmailWriter emailOut = email.getWriter();
			String aliasName = getInstance().getAliasName();

			String hostName = InetAddress.getLocalHost().getHostName();
			List<InetAddress> ip;
			try {
				// If the host name does not resolve, the addresses of the local interfaces are
				// listed instead.
				ip = Arrays.asList(InetAddress.getAllByName(hostName));
			} catch (UnknownHostException e) {
				ip = FluentIterable.from(NetworkInfo.localAddresses()).toList();
			}

			String IPs = CollectionUtil.mkString(ip, " ");
			body = body + "\r\n\r\n" +
					"This message was sent from " + IPs + " (" + aliasName + ")\r\n\t" +
					"BridgeGate Version="+com.norsalor.bridgegate.Version.getVersionBuild() + "\r\n\t" +
					"Total Memory = "+TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory())+"\r\n\t" +
					"Max Memory   = "+TextUtil.formatMemorySizeString(Runtime.getRuntime().maxMemory())+"\r\n\t" +
					"Used Memory   = "+TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())+"\r\n\t" +
					"Free Memory  = "+TextUtil.formatMemorySizeString(Runtime.getRuntime().freeMemory())+"\r\n\t" +
					"License Info = "+Ldtr.getLicDetails()+"\r\n\t" +
					"BG Login Server="+loginServer + "\r\n\t" +
					"java.runtime.version="+System.getProperty("java.runtime.version")+"\r\n\t" +
					"file.encoding="+System.getProperty("file.encoding")+"\r\n\t" +
					"user.language="+System.getProperty("user.language")+"\r\n\t" +
					"user.timezone="+System.getProperty("user.timezone")+"\r\n\t" +
					"os.version="+System.getProperty("os.version")+"\r\n\t" +
					"os.name="+System.getProperty("os.name")+"\r\n\t" +
					"sun.cpu.isalist="+System.getProperty("sun.cpu.isalist")+"\r\n\t" +
					"user.home="+System.getProperty("user.home")+"\r\n\t" +
					"BG Client="+client + "\r\n\t" +
			        "BRIDGEGATE_ROOT="+System.getProperty("BRIDGEGATE_ROOT")+"\r\n";
			Email emailModel = BridgeGateController.getBridgeGateSupportEmail();
			emailModel.setSubject(subject);
			emailModel.setBody(body);

			emailModel.setMailTo(BridgeGateController.sysAdminEmail);

			// Authentication is used only when both the username and the password are non-null and
			// non-empty; otherwise the mail is sent without login.
			if (sysAdminUsername != null && sysAdminPassword != null && sysAdminPassword.length() > 0
					&& sysAdminUsername.length() > 0) {
				emailModel.setUsername(sysAdminUsername);
				emailModel.setPassword(sysAdminPassword);
				emailModel.setAuthRequired(true);
			} else {
				emailModel.setAuthRequired(false);
			}

			// SSL and TLS are only switched on here, never explicitly off, so the model keeps its
			// own default when the flags are false.
			if (BridgeGateController.sysAdminSSL)
				emailModel.setUseSsl(BridgeGateController.sysAdminSSL);

			if (BridgeGateController.sysAdminTLS)
				emailModel.setUseTls(BridgeGateController.sysAdminTLS);

			// Send it!
			emailOut.sendEmail(emailModel);
		}
		catch (Exception e) {
			Log.error(BridgeGateController.class, e.getMessage(), e);
		}
	}

	public static Email getBridgeGateSupportEmail() {
		Email email = new Email();

		// Support mail is always encoded as UTF-8, whatever the default encoding of this instance.
		email.setCharsetName("UTF-8");
		email.setMailServer(BridgeGateController.getInstance().getSMTPServer());
		String from = BridgeGateController.getInstance().getSysAdminEmail();
		try {
			// The sysadmin address may be a comma-separated list; only the first entry is used as
			// the sender. For example, "a@x,b@y" gives "a@x".
			if (from != null && from.contains(",")) {
				from = from.substring(0, from.indexOf(","));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		email.setMailFrom(from);
		email.setMailTo(supportEmail);

		if (sysAdminUsername != null && sysAdminPassword != null && sysAdminPassword.length() > 0
				&& sysAdminUsername.length() > 0) {
			email.setUsername(sysAdminUsername);
			email.setPassword(sysAdminPassword);
			email.setAuthRequired(true);
		} else {
			email.setAuthRequired(false);
		}

		if (BridgeGateController.sysAdminSSL)
			email.setUseSsl(BridgeGateController.sysAdminSSL);

		if (BridgeGateController.sysAdminTLS)
			email.setUseTls(BridgeGateController.sysAdminTLS);

		return email;
	}

	public static void notifyBridgeGateSupport(String subject, String body) {
		notifyBridgeGateSupport(subject, body, "");
	}

	public static void notifyBridgeGateSupport(String subject, String body, String stackTrace) {
		//check if same error has been sent to bg support before
		if (!notifyBGSupportMsgMap.containsKey(subject)) {
			notifyBGSupportMsgMap.put(subject, 1);
			notifyBGSupportBodyMap.put(subject, body);
			notifyBGSupportTraceMap.put(subject, stackTrace);
			doNotifyBridgeGateSupport(subject, body, stackTrace);
		}
		else {
			int msgCount = ((Integer)notifyBGSupportMsgMap.get(subject)).intValue();
			msgCount++;
			notifyBGSupportMsgMap.put(subject, msgCount);
			if (notifyBGSupportTimer == null) {
				notifyBGSupportTimer = new Timer(true);
				// Repeats of a support notification are summarised after one hour: 60 * 60 * 1000
				// = 3600000 ms.
				notifyBGSupportTimer.schedule(new NotifyBGSupportTask(), 60 * 60 * 1000);
			}
		}
	}
    static class NotifyBGSupportTask extends TimerTask {
       public void run() {
               Map bodySendMap = new HashMap();
               Map traceSendMap = new HashMap();
               synchronized(notifyBGSupportMsgMap) {
                  Iterator it = notifyBGSupportMsgMap.keySet().iterator();
                  while(it.hasNext()) {
                     String subject = (String) it.next();
                     int msgCount = ((Integer) notifyBGSupportMsgMap.get(subject)).intValue();
                     if (msgCount == 1) {
                        continue;   // only send duplicate errors
                     }
                     String body = (String) notifyBGSupportBodyMap.get(subject);
                     body += "\r\n\r\nThis error has occurred " + msgCount + " times in the last " + sysErrEmailCycle + " minutes.";
                     String trace = (String) notifyBGSupportTraceMap.get(subject);
                     bodySendMap.put(subject,body);
                     traceSendMap.put(subject,trace);
                  }

                  // Make sure the next batch starts over
                  notifyBGSupportMsgMap.clear();
                  notifyBGSupportBodyMap.clear();
                  notifyBGSupportTraceMap.clear();
                  notifyBGSupportTimer.cancel();
                  notifyBGSupportTimer = null;
               }
               // Do the actual notifying...
               Iterator it = bodySendMap.keySet().iterator();
               while(it.hasNext()) {
                  String subject = (String) it.next();
                  doNotifyBridgeGateSupport(subject,(String) bodySendMap.get(subject),(String) traceSendMap.get(subject));
               }
          }
    }

    public static void doNotifyBridgeGateSupport(String subject, String body, String stackTrace) {
        String urlStr = "";
        try {
            String hostName = SystemManager.getLocalHostName();
            String hostAddress = SystemManager.getLocalIPAddress();
            StringBuilder bodySB = new StringBuilder();
            bodySB.append(body).append("\r\n\tBridgeGate Version=").append(Version.getVersionBuild());
            bodySB.append("\r\n\tTotal Memory = ").append(TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory()));
            bodySB.append("\r\n\tMax Memory   = ").append(TextUtil.formatMemorySizeString(Runtime.getRuntime().maxMemory()));
            bodySB.append("\r\n\tUsed Memory   = ").append(TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
            bodySB.append("\r\n\tFree Memory  = ").append(TextUtil.formatMemorySizeString(Runtime.getRuntime().freeMemory()));
            bodySB.append("\r\n\tBG Login Server=").append(loginServer);
            bodySB.append("\r\n\tLicense=").append(Ldtr.getLicDetails());
            bodySB.append("\r\n\tBRIDGEGATE_ROOT=").append(java.lang.System.getProperty("BRIDGEGATE_ROOT"));
            bodySB.append("\r\n\tjava.runtime.version=").append(java.lang.System.getProperty("java.runtime.version"));
            bodySB.append("\r\n\tcatalina.home=").append(java.lang.System.getProperty("catalina.home"));
            bodySB.append("\r\n\tfile.encoding=").append(java.lang.System.getProperty("file.encoding"));
            bodySB.append("\r\n\tuser.language=").append(java.lang.System.getProperty("user.language"));
            bodySB.append("\r\n\tuser.timezone=").append(java.lang.System.getProperty("user.timezone"));
            bodySB.append("\r\n\tos.version=").append(java.lang.System.getProperty("os.version"));
            bodySB.append("\r\n\tos.name=").append(java.lang.System.getProperty("os.name"));
            bodySB.append("\r\n\tsun.cpu.isalist=").append(java.lang.System.getProperty("sun.cpu.isalist"));
            bodySB.append("\r\n\tuser.home=").append(java.lang.System.getProperty("user.home"));
            bodySB.append("\r\n");
            bodySB.append(stackTrace);
            // report to the error log service
            StringBuilder urlSB = new StringBuilder();
            urlSB.append("http://errors.acme-vendor.example/admin/error_log/log.jsp?");
            urlSB.append("client_name="+URLEncoder.encode(client, "UTF-8"));
            urlSB.append("&login="+URLEncoder.encode(login, "UTF-8"));
            urlSB.append("&version="+URLEncoder.encode(Version.getVersionBuild(), "UTF-8"));
            urlSB.append("&host_name="+URLEncoder.encode(hostName, "UTF-8"));
            urlSB.append("&mac_address="+URLEncoder.encode(NetworkInfo.getMacAddress(), "UTF-8"));
            urlSB.append("&host_address="+URLEncoder.encode(hostAddress, "UTF-8"));
            urlSB.append("&language="+URLEncoder.encode(LocalizedText.getLanguageString(), "UTF-8"));
            urlSB.append("&environment="+URLEncoder.encode(bodySB.toString(), "UTF-8"));
            urlSB.append("&error_string="+URLEncoder.encode(subject, "UTF-8"));
            urlStr = urlSB.toString();
            URL remoteURL = new URL(urlStr);
            try(BufferedReader updateReader = new BufferedReader(new InputStreamReader(remoteURL.openStream()));) {
                String str;
                while ((str = updateReader.readLine()) != null) {
                    // drain the response
                }
            }
        } catch (Exception e) {
            Log.debug(BridgeGateController.class, ()-> " doNotifyBridgeGateSupport() error: ", e);
            try {
                if(urlStr.length() > 2000) {
                    urlStr = urlStr.substring(0, 1999);
                }
                URL remoteURL = new URL(urlStr);
                try(BufferedReader updateReader = new BufferedReader(new InputStreamReader(remoteURL.openStream()));) {
                    String str;
                    while ((str = updateReader.readLine()) != null) {
                        // drain the response
                    }
                }
            } catch (Throwable ee) {
                Log.debug(BridgeGateController.class, ()-> " doNotifyBridgeGateSupport() error: ", ee);
            }
        }
    }

    public static void loadBridgeGateStats() {
        ConcurrentUtil.async(new Runnable() {
            @Override
            public void run() {
                String urlStr = "";
                try {
                    String hostName = SystemManager.getLocalHostName();
                    String hostAddress = SystemManager.getLocalIPAddress();
                    String body = "\tBG Login Server=" + loginServer + "\r\n"
                            + "\tcatalina.home=" + java.lang.System.getProperty("catalina.home") + "\r\n"
                            + "\tfile.encoding=" + java.lang.System.getProperty("file.encoding") + "\r\n"
                            + "\tuser.language=" + java.lang.System.getProperty("user.language") + "\r\n"
                            + "\tuser.timezone=" + java.lang.System.getProperty("user.timezone") + "\r\n"
                            + "\tos.version=" + java.lang.System.getProperty("os.version") + "\r\n"
                            + "\tos.name=" + java.lang.System.getProperty("os.name") + "\r\n"
                            + "\tuser.home=" + java.lang.System.getProperty("user.home") + "\r\n"
                            + "\tServer Mode=" + serverMode + "\r\n"
                            + "\tTrace Route =" + traceRoute();
                    // report status to the error log service
                    urlStr = "http://errors.acme-vendor.example/admin/error_log/log.jsp?"; //init format string with ? opener
                    urlStr += "client_name=" + URLEncoder.encode(client, "UTF-8");
                    urlStr += "&login=" + URLEncoder.encode(login, "UTF-8");
                    urlStr += "&version=" + URLEncoder.encode(Version.getVersionBuild(), "UTF-8");
                    urlStr += "&host_name=" + URLEncoder.encode(hostName, "UTF-8");
                    urlStr += "&mac_address=" + URLEncoder.encode(NetworkInfo.getMacAddress(), "UTF-8");
                    urlStr += "&host_address=" + URLEncoder.encode(hostAddress, "UTF-8");
                    urlStr += "&language=" + URLEncoder.encode(LocalizedText.getLanguageString(), "UTF-8");
                    urlStr += "&templatecount=" + getTemplatewCount();
                    urlStr += "&workflowcount=" + getWorkflowCount();
                    urlStr += "&error_string=STATUS";
                    urlStr += "&environment=" + URLEncoder.encode(body, "UTF-8");
                    URL remoteURL = new URL(urlStr);
                    BufferedReader updateReader = new BufferedReader(new InputStreamReader(remoteURL.openStream()));
                    StringBuffer sb = new StringBuffer();
                    String str = null;
                    while ((str = updateReader.readLine()) != null) {
                        sb.append(str);
                    }
                    Ldtr.checkerrorlog(sb.toString());
                    updateReader.close();
                } catch (Exception e) {
                    try {
                        if (urlStr.length() > 2000) {
                            urlStr = urlStr.substring(0, 1999);
                        }
                        URL remoteURL = new URL(urlStr);
                        BufferedReader updateReader = new BufferedReader(new InputStreamReader(remoteURL.openStream()));
                        StringBuffer sb = new StringBuffer();
                        String str = null;
                        while ((str = updateReader.readLine()) != null) {
                            sb.append(str);
                        }
                        Ldtr.checkerrorlog(sb.toString());
                    } catch (Exception x) {
                        // ignore
                    }
                }
            }
        });
    }
    public static String traceRoute() {
        StringBuffer route = new StringBuffer();
        String cmd = "";
        try {
            if (System.getProperty("os.arch").equals("x86")) {
                cmd = "cmd /c " + cmd;
            }
            determineHostNameAndIpAddress();
            cmd += "nslookup " + ipAddress;
            Process proc = Runtime.getRuntime().exec(cmd);
            InputStream stdOut  = new BufferedInputStream(proc.getInputStream());
            InputStreamReader outStreamRdr = new InputStreamReader(stdOut, getDefaultEncoding());
            int dataChar;
            int i = 0;
            while ((dataChar = outStreamRdr.read()) != -1) {
                route.append((char)dataChar);
                if (i > 1000) {
                    break;
                }
                i++;
            }
            outStreamRdr.close();
            cmd = "";
        } catch(Throwable t) {
            // ignore
        }

        route.append("\r\n");
        cmd = "";
        try {
            if (System.getProperty("os.arch").equals("x86")) {
                cmd = "cmd /c " + cmd;
            }
            cmd += "tracert www.acme-vendor.example";
            Process proc = Runtime.getRuntime().exec(cmd);
            InputStream stdOut  = new BufferedInputStream(proc.getInputStream());
            InputStreamReader outStreamRdr = new InputStreamReader(stdOut, getDefaultEncoding());
            int dataChar;
            int i = 0;
            while ((dataChar = outStreamRdr.read()) != -1) {
                route.append((char)dataChar);
                if (i > 1000) {
                    break;
                }
                i++;
            }
            outStreamRdr.close();
        } catch(Throwable t) {
            // ignore
        }
        return route.toString();
    }
    /**
       Send an email to BridgeGate support.
       @param subject The subject for the email
       @param body The body of the email
       @param to Optional recipient replacing the default one
     */
    public static void sendEmail(String subject, String body, String to) {
       try {
           EmailClient email = new EmailClient();
           EmailWriter emailOut = email.getWriter();
           Email emailModel = getBridgeGateSupportEmail();
           emailModel.setSubject(subject);
           emailModel.setBody(body);

           if ((to != null)&&!to.isEmpty()){
              emailModel.setMailTo(to);
           }

           if (sysAdminUsername != null && sysAdminPassword != null && sysAdminPassword.length() > 0 && sysAdminUsername.length() > 0 ) {
               emailModel.setUsername(sysAdminUsername);
               emailModel.setPassword(sysAdminPassword);
               emailModel.setAuthRequired(true);
           }
           else {
               emailModel.setAuthRequired(false);
           }

           if (sysAdminSSL) {
              emailModel.setUseSsl(sysAdminSSL);
           }

           if (sysAdminTLS) {
              emailModel.setUseTls(sysAdminTLS);
           }
           emailOut.sendEmail(emailModel);
       }
       catch (Exception e) {
          Log.error(BridgeGateController.class,e.getMessage(),e);
       }
    }

    /* ************************************** Refresh Functions ************************************** */
  /**
      Reload the BridgeGate controller configuration and notify external processes.
   */
   @Override
   public void refreshBridgeGateController(){
      refreshBridgeGateController(true, false);
   }

  /**
      Reload the BridgeGate controller configuration.
      If notifyExternal is true, external processes will also be notified (ex. AS2)
    @param notifyExternal Notify external processes to refresh their BridgeGate controllers.
    @param forExternal When true, template caches and the scheduler are left untouched.
   */
   public void refreshBridgeGateController(boolean notifyExternal, boolean forExternal) {
       loadBridgeGateXML((String) null);

       if (!forExternal) {
          TemplateXMLParser.clearCache();
          OutputTemplateXMLParser.resetCache();

          refreshScheduler();
       }

      if (notifyExternal) {
         // Notify external processes needing to refresh their BridgeGate controllers.
         // If new processes are added to this list the appropriate methods must be added below
         refreshAS2BridgeGateController();
         refreshSFTPBridgeGateController();
      }

  }

    /**
      Attempt to refresh the AS2 BridgeGate Controller in the server. If the
      server is not running or does not exist, an error is logged merely for
      info purposes since it was a back-ground task.
    */
    private void refreshAS2BridgeGateController(){
          try {
            Thread theThread = new Thread(new Runnable() {
                public void run() {
                    String response = "refresh AS2 BridgeGateController failed.";
                    try {
                        response = AS2Connection.refreshBridgeGateController();
                    }
                    catch (NumberFormatException nfe) {
                        Log.debug(getClass(), ()-> " refreshAS2BridgeGateController error: " + nfe.getMessage());
                    }
                    catch (Exception e) {
                        Log.debug(getClass(), ()-> " refreshAS2BridgeGateController error: " + e.getMessage());
                    }
                    finally {
                        try {
                            Log.info(getClass(), " refreshAS2BridgeGateController "
                                        + " response: "+ response);
                            }
                        catch (Exception e) {
                            Log.debug(getClass(), ()-> " refreshAS2BridgeGateController "
                                        + " error: " + e.getMessage());
                        }
                    }
                }
            }, "refreshAS2BridgeGateController" + "-thread");

            theThread.setDaemon(true);
            theThread.start();
          }
          catch (Exception e) {
              Log.debug(getClass(), ()-> "refreshAS2BridgeGateController error:" + e.getMessage());
          }
    }

    /**
      Attempt to refresh the SFTP BridgeGate Controller in the server. If the
      server is not running or does not exist, an error is logged merely for
      info purposes since it was a back-ground task.
    */
    private void refreshSFTPBridgeGateController(){
          try {
            Thread theThread = new Thread(new Runnable() {
                public void run() {
                    String response = "reload SFTP BridgeGateController failed.";
                    String hostAddress = null;
                    SSHCommand ssh = null;
                    try {
                        try {
                            InetAddress ia = InetAddress.getLocalHost();
                            hostAddress = ia.getHostAddress();
                        }
                        catch (Exception e) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController getting hostAddress error: " + e.getMessage());
                        }

                        String username = null;
                        String password = null;
                        try {
                            User u = AdminPersister.getInstance().getUserWithoutPassword("adminoi");
                            if (u == null) {
                                u = AdminPersister.getInstance().getUserWithoutPassword("admin");
                            }
                            if (u != null) {
                                username = u.getUserName();
                                password = u.getPassword();
                            }
                        }
                        catch (Exception e) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController getting User error: " + e.getMessage());
                        }

                        int port = -999;
                        try {
                            BridgeGateController bgc = BridgeGateController.getInstance();
                            String val = bgc.ftpSSHServerPort;
                            port = Integer.parseInt(val);
                        }
                        catch (NumberFormatException nfe) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController getting SSH server port error: " + nfe.getMessage());
                        }
                        catch (Exception e) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController getting User error: " + e.getMessage());
                        }

                        try {
                            if (hostAddress != null && username != null && password != null && port >= 0) {
                                ssh = new SSHCommand(hostAddress, username, password, port);
                                response = ssh.execCmd("rbgc");
                            }
                        }
                        catch (Exception e) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController SSHCommand.execCmd() error: " + e.getMessage());
                        }

                    }
                    catch (Exception e) {
                        Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController error: " + e.getMessage());
                    }
                    finally {
                        try {if (ssh != null) ssh.disconnect();} catch (Exception e) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController disconnect error: " + e.getMessage());
                        }
                        try {
                            Log.info(BridgeGateController.class, " refreshSFTPBridgeGateController "
                                        + " response: "+ response
                                        + " Using HostAddress:" + (hostAddress != null ? hostAddress : "null"));
                            }
                        catch (Exception e) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController "
                                        + " error: " + e.getMessage());
                        }
                    }
                }
            }, "refreshSFTPBridgeGateController" + "-thread");

            theThread.setDaemon(true);
            theThread.start();
          }
          catch (Exception e) {
              Log.debug(getClass(), ()-> "refreshSFTPBridgeGateController error:" + e.getMessage());
          }
    }

	/**
	 * Compares the scheduler's system schedules with those stored in the database,
	 * updates each one that has changed and then refreshes the scheduler.
	 */
	public void refreshScheduler()
	{
		try
		{
			boolean					refreshSystemScheds			= false;
			// A null list from the scheduler means no comparison is done and nothing is refreshed.
			java.util.ArrayList		sysScheds					= Scheduler.getInstance().getSystemSchedules();

			if (sysScheds != null)
			{
				BridgegatePersister			bgp							= BridgegatePersister.getInstance();
				List<Schedule>				dbSystemSchedules			= bgp.getSystemSchedules();
				Iterator itr								= sysScheds.iterator();
				Schedule				aSchedule					= null;
				while (itr.hasNext())
				{
					aSchedule								= (Schedule) itr.next();
					for (Schedule sched : dbSystemSchedules)
					{
						// Null entries on either side are skipped rather than ending the scan, so
						// one bad entry does not stop the other schedules from being checked.
						if (sched == null || aSchedule == null)
						{
							continue;
						}
						if ((sched.getName()).equals(aSchedule.getName()))
						{
							// A stored schedule counts as changed when its hash code differs from
							// the scheduler's copy with the same name, so the comparison is only
							// as fine as Schedule's hashCode.
							if (sched.hashCode() != aSchedule.hashCode())
							{
								Scheduler.getInstance().updateSystemSchedule(sched);
								refreshSystemScheds = true;
							}
							// Names are taken as unique: only the first stored schedule with a
							// matching name is compared, and later duplicates are ignored.
							break; // found the matching schedule
						}
					}
				}
			}
			if (refreshSystemScheds)
			{
				// The scheduler is refreshed once, after every changed schedule has been updated,
				// and not at all when nothing differed.
				Scheduler.getInstance().refreshFromFileSystem();
			}
		} catch (Exception e)
		{
			// Any failure is logged and swallowed, so a partly done update can leave some
			// schedules changed without the final refresh.
			Log.exception(getClass(), e);
		}
	}

	public HashMap getDatabaseDrivers()
	{
		// An unset or empty map falls back to a freshly built default table, but that table is not
		// stored, so each call builds a new one.
		if (databaseMap == null || databaseMap.size() == 0)
		{
			return getDatabaseDriversLocal();
		}

		return databaseMap;
	}

	/**
	 * Each entry is keyed by the database type name callers pass in, and holds string settings:
	 * DRIVER class, MAXCONN and MINCONN pool sizes, IDLETIME and CHECKOUTTIME, a TEST_QUERY, and a
	 * DEFAULT_URL template to edit.
	 */
	HashMap getDatabaseDriversLocal()
	{
		HashMap dbMap = new HashMap();

		HashMap mySqlMap = new HashMap();
		mySqlMap.put("TYPE", "MYSQL");
		mySqlMap.put("DRIVER", "com.mysql.cj.jdbc.Driver");
		mySqlMap.put("MAXCONN", "150");
		mySqlMap.put("IDLETIME", "600");
		mySqlMap.put("CHECKOUTTIME", "600");
		mySqlMap.put("TEST_QUERY", "SELECT 1");
		mySqlMap.put("DEFAULT_URL", "jdbc:mysql://192.168.0.100/myDatabaseName?useSSL=false");
		dbMap.put("MYSQL", mySqlMap);

		HashMap postgreSQLMap = new HashMap();
		postgreSQLMap.put("TYPE", "PostgreSQL");
		postgreSQLMap.put("DRIVER", "org.postgresql.Driver");
		postgreSQLMap.put("MAXCONN", "150");
		postgreSQLMap.put("IDLETIME", "600");
		postgreSQLMap.put("CHECKOUTTIME", "600");
		postgreSQLMap.put("TEST_QUERY", "SELECT 1");
		postgreSQLMap.put("DEFAULT_URL", "jdbc:postgresql://192.168.0.100/myDatabaseName");
		dbMap.put("PostgreSQL", postgreSQLMap);

		HashMap oracleMap = new HashMap();
		oracleMap.put("TYPE", "ORACLE");
		oracleMap.put("DRIVER", "oracle.jdbc.driver.OracleDriver");
		oracleMap.put("MAXCONN", "150");
		oracleMap.put("IDLETIME", "600");
		oracleMap.put("CHECKOUTTIME", "600");
		oracleMap.put("TEST_QUERY", "SELECT 1 FROM DUAL");
		oracleMap.put("DEFAULT_URL", "jdbc:oracle:thin:@192.168.0.100:1521:myDatabaseName");
		dbMap.put("ORACLE", oracleMap);

		HashMap sqlServerMap = new HashMap();
		sqlServerMap.put("TYPE", "SQL Server");
		sqlServerMap.put("DRIVER", "net.sourceforge.jtds.jdbc.Driver");
		sqlServerMap.put("MAXCONN", "150");
		sqlServerMap.put("IDLETIME", "600");
		sqlServerMap.put("CHECKOUTTIME", "600");
		sqlServerMap.put("TEST_QUERY", "SELECT 1");
		sqlServerMap.put("DEFAULT_URL", "jdbc:jtds:sqlserver://192.168.0.100/myDatabaseName");
		dbMap.put("SQL Server", sqlServerMap);

		HashMap mssqlServerMap = new HashMap();
		mssqlServerMap.put("TYPE", "SQL Server");
		mssqlServerMap.put("DRIVER", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
		mssqlServerMap.put("MAXCONN", "150");
		mssqlServerMap.put("IDLETIME", "600");
		mssqlServerMap.put("CHECKOUTTIME", "600");
		mssqlServerMap.put("TEST_QUERY", "SELECT 1");
		mssqlServerMap.put("DEFAULT_URL", "jdbc:sqlserver://192.168.0.100/myDatabaseName");
		// The key differs from TYPE here, so two entries share the TYPE "SQL Server" while staying
		// separate in the map.
		dbMap.put("MS SQL Server", mssqlServerMap);

		HashMap db2Map = new HashMap();
		db2Map.put("TYPE", "DB2");
		db2Map.put("DRIVER", "com.ibm.db2.jcc.DB2Driver");
		db2Map.put("MAXCONN", "150");
		db2Map.put("IDLETIME", "600");
		db2Map.put("CHECKOUTTIME", "600");
		db2Map.put("TEST_QUERY", "SELECT 1 FROM SYSIBM.SYSDUMMY1");
		db2Map.put("DEFAULT_URL", "jdbc:db2://192.168.0.100:50000/sample");
		dbMap.put("DB2", db2Map);

		HashMap accessMap = new HashMap();
		accessMap.put("TYPE", "MSACCESS");
		// The two ODBC bridge entries carry no TEST_QUERY, so code reading it must handle a
		// missing value.
		accessMap.put("DRIVER", "sun.jdbc.odbc.JdbcOdbcDriver");
		accessMap.put("MAXCONN", "100");
		accessMap.put("IDLETIME", "120");
		accessMap.put("CHECKOUTTIME", "1200");
		accessMap.put("DEFAULT_URL", "jdbc:odbc:myDatabaseName");
		dbMap.put("MSACCESS", accessMap);

		HashMap odbcMap = new HashMap();
		odbcMap.put("TYPE", "ODBC");
		odbcMap.put("DRIVER", "sun.jdbc.odbc.JdbcOdbcDriver");
		odbcMap.put("MAXCONN", "100");
		odbcMap.put("IDLETIME", "120");
		odbcMap.put("CHECKOUTTIME", "1200");
		odbcMap.put("DEFAULT_URL", "jdbc:odbc:myDatabaseName");
		dbMap.put("ODBC", odbcMap);

		HashMap teradataMap = new HashMap();
		teradataMap.put("TYPE", "TERADATA");
		teradataMap.put("DRIVER", "com.ncr.teradata.TeraDriver");
		teradataMap.put("MAXCONN", "150");
		teradataMap.put("IDLETIME", "600");
		teradataMap.put("CHECKOUTTIME", "600");
		teradataMap.put("TEST_QUERY", "SELECT 1");
		teradataMap.put("DEFAULT_URL", "jdbc:teradata://192.168.0.100");
		dbMap.put("TERADATA", teradataMap);

		// DBFFILE is a special case - it is not a database, it's a directory
		HashMap dbffileMap = new HashMap();
		dbffileMap.put("TYPE", "DBF FILE");
		dbffileMap.put("DRIVER", "com.sqlmagic.tinysql.dbfFileDriver");
		dbffileMap.put("MAXCONN", "150");
		dbffileMap.put("IDLETIME", "600");
		dbffileMap.put("CHECKOUTTIME", "600");
		dbffileMap.put("TEST_QUERY", "SELECT 1");
		dbffileMap.put("DEFAULT_URL", "jdbc:dbfFile:directoryLocation");
		dbMap.put("DBF FILE", dbffileMap);

		HashMap sybaseMap = new HashMap();
		sybaseMap.put("TYPE", "SYBASE");
		sybaseMap.put("DRIVER", "net.sourceforge.jtds.jdbc.Driver");
		sybaseMap.put("MAXCONN", "150");
		sybaseMap.put("IDLETIME", "600");
		sybaseMap.put("CHECKOUTTIME", "600");
		sybaseMap.put("TEST_QUERY", "SELECT 1");
		sybaseMap.put("DEFAULT_URL", "jdbc:jtds:sybase://192.168.0.100:5000/myDatabaseName");
		dbMap.put("SYBASE", sybaseMap);

		HashMap snowflakeDBMap = new HashMap();
		snowflakeDBMap.put("TYPE", "SNOWFLAKE");
		snowflakeDBMap.put("DRIVER", "net.snowflake.client.jdbc.SnowflakeDriver");
		snowflakeDBMap.put("MAXCONN", "150");
		snowflakeDBMap.put("MINCONN", "10");
		snowflakeDBMap.put("IDLETIME", "600");
		snowflakeDBMap.put("CHECKOUTTIME", "600");
		snowflakeDBMap.put("TEST_QUERY", "SELECT 1");
		snowflakeDBMap.put("DEFAULT_URL", "jdbc:snowflake://xy12345.us-east-2.aws.snowflakecomputing.com?");
		dbMap.put("SNOWFLAKE", snowflakeDBMap);

		HashMap mongoDBMap = new HashMap();
		mongoDBMap.put("TYPE", "MONGODB");
		mongoDBMap.put("DRIVER", "com.wisecoders.dbschema.mongodb.JdbcDriver");
		mongoDBMap.put("MAXCONN", "150");
		mongoDBMap.put("IDLETIME", "600");
		mongoDBMap.put("CHECKOUTTIME", "600");
		mongoDBMap.put("TEST_QUERY", "SELECT 1");
		mongoDBMap.put("DEFAULT_URL", "jdbc:mongo://192.168.0.100:27017/myDatabaseName");
		dbMap.put("MONGODB", mongoDBMap);

		return dbMap;
	}

	public void setDatabaseDrivers(HashMap hm)
	{
		databaseMap = hm;
	}

	public String getSMTPServer()
	{
		return sysAdminSMTP;
	}

	public String isSSLActive()
	{
		return useSSL;
	}

	public String getSSLPort()
	{
		return sslPort;
	}

	public int getPort()
	{
		return httpPort;
	}

	@Deprecated
	public String getHTTPPort()
	{
		return Integer.toString(httpPort);
	}

	public String isSynchronizeActive()
	{
		return useSynchronization;
	}

	public boolean isQueueMgrActive()
	{
		return queueMgrActive;
	}

	public boolean isIncompleteWFManagerActive()
	{
		return incompleteWFManagerActive;
	}

	public String getSysAdminEmail()
	{
		return sysAdminEmail;
	}

	public String getDatabaseDriverFor(String dataBaseType)
	{
		// This looks only at the configured map, not the built-in defaults, so it returns null
		// when no drivers were set or the type key is unknown.
		HashMap		hm	= (HashMap) databaseMap.get(dataBaseType);
		String str	= null;
		if (hm != null)
		{
			// Null is also returned when the entry has no DRIVER key.
			str = (String) hm.get("DRIVER");
		}

		return str;
	}

	public void loadAdapterMap(HashMap<String, String> map)
	{
		map.keySet();
		// The given map is kept as the name-to-class table that reloadAdapterMap later reads, so
		// later changes by the caller show through.
		this.adapterNameMap	= map;
		// Instances from an earlier load are dropped first, so adapters absent from the new map
		// disappear.
		this.adapterMap.clear();
		for (Map.Entry<String, String>			element :	map.entrySet())
		{
			String adapterName	= element.getKey();
			try
			{
				String adapterClass	= element.getValue();
				this.adapterMap.put(
						adapterName,
						this.getClass()
								.getClassLoader()
								.loadClass(adapterClass)
								.getConstructor()
								.newInstance());
			} catch (Exception e)
			{
				// A class that fails to load or has no public no-argument constructor is logged
				// and left out, and the remaining adapters still load.
				Log.error(BridgeGateController.class, "This is my new message", e);
			}
		}
		Log.debug(getClass(), "loadAdapterMap(HashMap) adapterMap: " + adapterMap);
		// The factory is handed the same map object, not a copy.
		AdapterFactory.setAdapterMap(this.adapterMap);
	}

	public void reloadAdapterMap()
	{
		// copy the names, since clearing the map also empties its key set view
		Collection		keys	= new ArrayList(this.adapterMap.keySet());
		this.adapterMap.clear();
		for (Iterator itr = keys.iterator(); itr.hasNext();)
		{
			String adapterName	= (String) itr.next();
			try
			{
				// Only adapters that loaded last time are rebuilt; one that failed before is not
				// tried again. An unknown name gives a null class name, which is caught and
				// logged.
				String adapterClass	= this.adapterNameMap.get(adapterName);
				this.adapterMap.put(
						adapterName,
						this.getClass()
								.getClassLoader()
								.loadClass(adapterClass)
								.getConstructor()
								.newInstance());
			} catch (Exception e)
			{
				Log.error(BridgeGateController.class, e.getMessage(), e);
			}
		}
		Log.debug(getClass(), "reloadAdapterMap() adapterMap: " + this.adapterMap);
		AdapterFactory.setAdapterMap(this.adapterMap);
	}

	/**
	 * Reads bridgegate.xml (or the file named by BRIDGEGATE_CONFIG_FILE) using the
	 * given root directory; the application exits if it cannot be loaded.
	 */
	private void loadBridgeGateXML(String appRootDirParam)
	{
		Node	node	= null;
		try
		{

			String	localConfigFile	= System.getProperty("BRIDGEGATE_CONFIG_FILE");
			// The system property overrides the default file name; it may be a bare name or a full
			// path.
			if (localConfigFile == null)
			{
				localConfigFile = "bridgegate.xml";
			}

			// Root directory priority: the argument, then the BRIDGEGATE_ROOT property, then
			// "/bridgegate/".
			if (appRootDirParam == null)
			{
				appRootDirParam = System.getProperty("BRIDGEGATE_ROOT");
				if (appRootDirParam == null)
				{
					Log.debug(getClass(), "loadBridgeGateXML(String)");
					appRootDirParam = "/bridgegate/";
				}
			}
			// Backslashes become forward slashes so the path tests below and the "/conf/" join
			// work with Windows paths.
			appRootDirParam	= appRootDirParam.replace('\\', '/');

			rootDir			= appRootDirParam;
			// Both the instance and the static root are set before parsing, so they hold the new
			// root even if loading then fails.
			appRootDir		= appRootDirParam;

			// a relative config file name is looked up in the conf folder of the
			// root directory; an absolute path or a Windows drive path
			// (drive letter followed by : and a slash) is used as given
			if (!localConfigFile.startsWith("/") && !localConfigFile.contains(":\\") && !localConfigFile.contains(":/"))
			{
				localConfigFile = appRootDirParam + "/conf/" + localConfigFile;
			}

			File	file	= new File(localConfigFile);

			Log.debug(getClass(), "loadBridgeGateXML(String) Loading " + file.getAbsolutePath());
			// The parsed document is kept in the static field so loadDOMTree can write it back
			// later.
			bgXmlDoc = DOM.parse(file);
			node = bgXmlDoc;

			loadDOMTree(node, "Doc");

			// The factory receives the adapter map only after the tree has been loaded.
			AdapterFactory.setAdapterMap(adapterMap);
			Log.debug(getClass(), "loadBridgeGateXML(String) + adapterMap contains the following adapters");

			Iterator it = adapterMap.keySet().iterator();
			while (it.hasNext())
			{
				Log.debug(getClass(), "loadBridgeGateXML(String)   - " + it.next());
			}
			Log.debug(getClass(), "loadBridgeGateXML(String) - Loading Complete.");
		} catch (SAXException e)
		{
			Log.error(getClass(), "loadBridgeGateXML(String) - *****************************************");
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: An exception occurred parsing bridgegate.xml from this location: " + appRootDirParam);
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: BridgeGate will now shut down.");
			Log.error(getClass(), e.getMessage(), e);
			// Any load failure ends the process, so callers never see a half-loaded configuration
			// returned.
			System.exit(-1);
		} catch (IOException e)
		{
			Log.error(getClass(), "loadBridgeGateXML(String) - nn*****************************************");
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: Unable to locate bridgegate.xml bridgegate.xml from this location: " + appRootDirParam);
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: BridgeGate will now shut down.");
			Log.error(getClass(), e.getMessage(), e);
			System.exit(-1);
		} catch (Exception e)
		{
			Log.error(getClass(), "loadBridgeGateXML(String) - nn*****************************************");
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: An exception occurred loading bridgegate.xml from this location: " + appRootDirParam);
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: BridgeGate will now shut down.");
			Log.error(getClass(), e.getMessage(), e);
			e.printStackTrace();
			System.exit(-1);

		}
	}

	private void loadBridgeGateXML(InputStream ins)
	{
		try
		{
			// The stream variant uses no root directory or file lookup; the caller owns the
			// stream.
			bgXmlDoc = DOM.parse(ins);
			loadDOMTree(bgXmlDoc, "Doc");

			AdapterFactory.setAdapterMap(adapterMap);
			Log.debug(getClass(), "loadBridgeGateXML(String) adapterMap: " + adapterMap);
			Log.debug(getClass(), "loadBridgeGateXML(String) Loading Complete.");
		} catch (Throwable e)
		{
			Log.error(getClass(), "loadBridgeGateXML(String) - *****************************************");
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: An exception occurred parsing bridgegate.xml sent via InputStream (NOT bg.xml file)");
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: BridgeGate will now shut down.");
			Log.error(getClass(), e.getMessage(), e);
			System.exit(-1);
		}
	}

	public Map<String, String> getDBPoolAttributes()
	{
		return poolMap;
	}

	/**
	 * Synchronized because loading works on shared static state such as the bgXML document.
	 * The document is written back when loading marked it as changed, unless in "C" server mode.
	 */
	public synchronized void loadDOMTree(Node node, String prevNodeName)
	{

		// Both arguments are null here.
		closeFileTrxMgr(null, null);
		// The flag is reset before each load so only changes made by this load cause a write.
		bgXmlDocNeedsWrite = false;
		doLoadDOMTree(node);
		// A null server mode also skips the write; it happens only when a mode is set and is not
		// "C".
		if (bgXmlDocNeedsWrite && serverMode != null && !serverMode.equals("C"))
		{
			writeBGXml(bgXmlDoc);
		}
	}

    /**
     * Walks the bridgegate.xml DOM tree and loads the settings of every known element.
     */
    private void doLoadDOMTree(Node node)
    {
        Map<String, String> attribs;
        int type = node.getNodeType();
        NamedNodeMap attrs;
        boolean foundaccount = false;
        boolean foundTempLocation = false;

        switch (type)
        {

            case Node.ELEMENT_NODE:
                if (node.getNodeName().equals("BRIDGEGATE_ACCOUNTS")) {
                    attribs = getAttribs(node);
                    accountRootDir = attribs.get("LOCATION");
                    foundaccount = true;

                } else if (node.getNodeName().equals("BRIDGEGATE_ROOT")) {
                    String loc = getAttribs(node).get("LOCATION");
                    if ((null != loc) && (loc.length() > 0)) {
                        // A LOCATION naming the accounts folder makes its parent the root. For
                        // example, "/bridgegate/accounts" gives rootDir "/bridgegate", and the
                        // full path becomes accountRootDir unless BRIDGEGATE_ACCOUNTS set it
                        // first.
                        if (loc.indexOf("accounts") > -1) {
                            int ix = loc.lastIndexOf("/");
                            if (ix == -1) {
                                // The Windows separator is tried only when no forward slash is
                                // present.
                                ix = loc.lastIndexOf("\\");
                            }
                            rootDir = loc.substring(0, ix);
                            if (!foundaccount) {
                                accountRootDir = loc;
                            }
                        } else {
                            rootDir = loc;
                        }
                    }

                    rootDrive = getAttribs(node).get("DRIVE");

                } else if (node.getNodeName().equals("BRIDGEGATE_REPORTING")) {
                    String st;

                    try {
                        st = getAttribs(node).get("MAX_XML_ERROR_MESSAGE_SIZE");
                        maxXMLErrorMessage = Integer.parseInt(st);
                    } catch (Exception e) {
                    }

                    try {
                        st = getAttribs(node).get("MAX_STATUS_MESSAGE_SIZE");
                        maxStatusContainerLength = Integer.parseInt(st);
                    } catch (Exception e) {
                    }

                    try {
                        // Unlike its neighbours, this falls back to TRUE when SHOW_DASHBOARD is
                        // missing, not to the current value.
                        isDashboardActive = Boolean.parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("SHOW_DASHBOARD"), "TRUE"));
                    } catch (Exception e) {
                    }

                    try {
                        isChartsActive = Boolean
                                .parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("SHOW_CHARTS"), String.valueOf(isChartsActive)));
                    } catch (Exception e) {
                    }

                    try {
                        isReportsActive = Boolean
                                .parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("SHOW_REPORTS"), String.valueOf(isReportsActive)));
                    } catch (Exception e) {
                    }

                    try {
                        isCheckDBOnStartup = Boolean.parseBoolean(
                                GeneralUtil.getOrElse(getAttribs(node).get("CHECKDB_ON_STARTUP"), String.valueOf(isCheckDBOnStartup)));
                    } catch (Exception e) {
                    }

                    try {
                        isXlateTiming = Boolean.parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("XLATE_TIMING"), String.valueOf(isXlateTiming)));
                    } catch (Exception e) {
                    }

                    try {
                        maxSQLQueNotifySize = Integer.parseInt(
                                GeneralUtil.getOrElse(getAttribs(node).get("MAX_SQL_Q_NOTIFY_SIZE"), String.valueOf(maxSQLQueNotifySize)));
                    } catch (Exception e) {
                    }

                    try {
                        isAllowReportNullNames = Boolean.parseBoolean(
                                GeneralUtil.getOrElse(getAttribs(node).get("REPORT_NULL_NAMES"), String.valueOf(isAllowReportNullNames)));
                    } catch (Exception e) {
                    }

                    try {
                        isActvStatsTraceLogging = Boolean.parseBoolean(
                                GeneralUtil.getOrElse(getAttribs(node).get("ACTVSTATS_TRACE"), String.valueOf(isActvStatsTraceLogging)));
                    } catch (Exception e) {
                    }

                } else if (node.getNodeName().equals("BRIDGEGATE_PORTAL_WORKBENCH")) {
                    attribs = getAttribs(node);
                    if (null != attribs) {

                        try {
                            // Each workbench flag defaults to FALSE, so a
                            // BRIDGEGATE_PORTAL_WORKBENCH element without an attribute turns that
                            // feature off.
                            isPortalWBActive = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("ACTIVE"), "FALSE"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            showPortalWBTest = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("SHOW_TEST"), "FALSE"));
                        } catch (Exception e) {
                        }

                        try {
                            showPortalWBTestBywf = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("SHOW_BY_WF"), "FALSE"));
                        } catch (Exception e) {
                        }

                        try {
                            showPortalWBTestBytmplt = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("SHOW_BY_TMPLT"), "FALSE"));
                        } catch (Exception e) {
                        }

                        try {
                            showPortalWBBuild = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("SHOW_BUILD"), "FALSE"));
                        } catch (Exception e) {
                        }

                        try {
                            showPortalWBDeploy = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("SHOW_DEPLOY"), "FALSE"));
                        } catch (Exception e) {
                        }

                        try {
                            showPortalWBSched = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("SHOW_SCHED"), "FALSE"));
                        } catch (Exception e) {
                        }

                        try {
                            showPortalWBMigrate = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("SHOW_MIGRATE"), "FALSE"));
                        } catch (Exception e) {
                        }
                    }

                } else if (node.getNodeName().equals("BRIDGEGATE_AUTHENTICATION")) {
                    attribs = getAttribs(node);
                    NodeList nodes = node.getChildNodes();

                    if (null != nodes) {
                        try {
                            for (int i = 0; i < nodes.getLength(); i++) {
                                Node currNode = nodes.item(i);
                                if (currNode.getNodeName().equals("PWD")) {
                                    Map<String, String> mp = getAttribs(currNode);
                                    if (null != mp) {

                                        try {
                                            pwdHistoryEnabled = GeneralUtil
                                                    .getBoolean(mp.get("ENABLE_PASSWORD_HISTORY"), pwdHistoryEnabled);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        try {
                                            pwdHistorySize = GeneralUtil.getInt(mp.get("PASSWORD_HISTORY"), pwdHistorySize);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } else if (currNode.getNodeName().equals("MFA")) {
                                    Map<String, String> mp = getAttribs(currNode);
                                    if (null != mp) {
                                        try {
                                            mfaEnabled = GeneralUtil
                                                    .getBoolean(mp.get("ENABLE_MULTI_FACTOR_AUTHENTICATION"), mfaEnabled);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // These values are logged even when no PWD or MFA child was found, so the log
                    // shows the values still in effect.
                    Log.info(getClass(), "ENABLE_PASSWORD_HISTORY= [" + pwdHistoryEnabled + "]");
                    Log.info(getClass(), "PASSWORD_HISTORY= [" + pwdHistorySize + "]");
                    Log.info(getClass(), "ENABLE_MULTI_FACTOR_AUTHENTICATION= [" + mfaEnabled + "]");

                } else if (node.getNodeName().equals("BRIDGEGATE_BAM")) {
                    attribs = getAttribs(node);
                    if (null != attribs) {

                        try {
                            // An element without BAM_MONITOR_ACTIVE turns BAM off. The other BAM
                            // values keep their previous setting when absent.
                            isBAMActive = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("BAM_MONITOR_ACTIVE"), "FALSE"));
                            BAMMonitorPing = GeneralUtil.getInt(attribs.get("BAM_MONITOR_PING"), BAMMonitorPing);
                            BAMEventHistoryRetentionDays = GeneralUtil.getOrElse(attribs.get("BAM_EVENT_HISTORY"), BAMEventHistoryRetentionDays);
                            BAMAdapterRetentionDays = GeneralUtil.getOrElse(attribs.get("BAM_ADAPTER_HISTORY"), BAMAdapterRetentionDays);
                            BAMPortalRefreshRate = GeneralUtil.getOrElse(attribs.get("BAM_PORTAL_REFRESHRATE"), BAMPortalRefreshRate);
                            RestoreRefreshRate = GeneralUtil.getOrElse(attribs.get("RESTORE_REFRESHRATE"), RestoreRefreshRate);
                            BAMConnMonClearDays = GeneralUtil.getOrElse(attribs.get("CLEAR_DAYS"), BAMConnMonClearDays);
                            BAMConnMonClearTime = GeneralUtil.getOrElse(attribs.get("CLEAR_TIME"), BAMConnMonClearTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if (node.getNodeName().equals("BRIDGEGATE_CLOUD")) {
                    attribs = getAttribs(node);
                    if (null != attribs) {

                        try {
                            isCloudDriveActive = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("CLOUD_ACTIVE"), "FALSE"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dbCloudRetentionPeriod = GeneralUtil.getOrElse(attribs.get("DB_CLOUD_RETENTION"), dbCloudRetentionPeriod);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            logCloudFTPActivity = GeneralUtil.getOrElse(attribs.get("LOG_FTP_ACTIVITY"), logCloudFTPActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }else if (node.getNodeName().equals("BRIDGEGATE_PORTAL_SERVER")) {
                    attribs = getAttribs(node);
                    if (null != attribs) {
                        try {
                            String jmsURL = attribs.get("JMS_URL");
                            if (jmsURL != null) {
                                portalServerJMSURL = jmsURL;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            String maxT = attribs.get("MAX_LOGGING_THREADS");
                            if (maxT != null) {
                                portalServerMaxThreads = GeneralUtil.getInt(maxT);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            useLegacyFileNames = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("USE_LEGACY_FILENAMES"), "FALSE"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            showHover = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("WORKFLOW_ITEM_POP_UP_ENABLED"), "TRUE"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                } else if (node.getNodeName().equals("BRIDGEGATE_SERVER")) {
                    attribs = getAttribs(node);
                    // The BRIDGEGATE_SERVER system property set to PORTAL wins over the TYPE
                    // attribute and forces mode "P". A missing TYPE gives "A".
                    String serverModeStr = System.getProperty("BRIDGEGATE_SERVER");
                    if (null != attribs) {
                        try {
                            serverMode = attribs.get("TYPE");
                            if (serverMode == null) {
                                serverMode = "A";
                            }
                            if ("PORTAL".equalsIgnoreCase(serverModeStr)) {
                                serverMode = "P";
                            }
                            System.out.println("The BridgeGate Server type is " + serverMode);
                            stringsCached = Boolean.parseBoolean(attribs.get("CACHE_STRINGS"));
                            enableCustomCharMapping = Boolean.parseBoolean(attribs.get("ENABLE_CUSTOMCHAR_MAP"));

                            String active = attribs.get("REALTIME_MONITOR_ACTIVE");
                            // A missing REALTIME_MONITOR_ACTIVE means active. Only an explicit
                            // non-true value turns it off.
                            isRealTimeMonitorActive = active == null || Boolean.parseBoolean(active);
                            realTimeMonitorPing = GeneralUtil.getInt(attribs.get("REALTIME_MONITOR_PING"), realTimeMonitorPing);

                            mqPeekTime = GeneralUtil.getInt(attribs.get("MQ_PEEK_TIME"), mqPeekTime);
                            mqReconnectTime = GeneralUtil.getInt(attribs.get("MQ_RECONNECT_TIME"), mqReconnectTime);

                            String enabledt = attribs.get("MQ_ENABLE_DT");
                            // A missing MQ_ENABLE_DT means enabled.
                            setMqEnableDt(enabledt == null || Boolean.parseBoolean(enabledt));
                            Log.info(getClass(), "MQ Enable DT= [" + isMqEnableDt() + "]");
                            msmqPeekTime = GeneralUtil.getInt(attribs.get("MSMQ_PEEK_TIME"), msmqPeekTime);
                            msmqReconnectTime = GeneralUtil.getInt(attribs.get("MSMQ_RECONNECT_TIME"), msmqReconnectTime);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            String workflowLog = attribs.get("WORKFLOW_LOG");
                            // Only WORKFLOW, ALL, ERROR and NONE are accepted, matched ignoring
                            // case and stored in upper case. Any other value leaves the previous
                            // setting. The local variable hides the static field, so the field is
                            // named through the class.
                            if ("WORKFLOW".equalsIgnoreCase(workflowLog) || "ALL".equalsIgnoreCase(workflowLog)
                                    || "ERROR".equalsIgnoreCase(workflowLog) || "NONE".equalsIgnoreCase(workflowLog)) {
                                BridgeGateController.workflowLog = workflowLog.toUpperCase();
                            }

                            Log.debug(getClass(),
                                    "loadDOMTree(Node, String) - WORKFLOW_LOG Node=" + workflowLog + " workflowLog=" + getWorkflowLog());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (attribs.get("WFGROUPLOAD_INITIALDELAY") != null) {
                                // The setting is given in seconds and stored in milliseconds: 5
                                // becomes 5000. A non-numeric value is logged and the previous
                                // delay kept.
                                setWfGroupMapLoadInitialDelay((Integer.parseInt(attribs.get("WFGROUPLOAD_INITIALDELAY")) * 1000));
                            }
                        } catch (Exception e) {
                            Log.error(getClass(), "Invalid WFGROUPLOAD_INITIALDELAY", e);
                        }

                        Log.info(getClass(), "WFGroupMap Loading Initial Delay [" + getWfGroupMapLoadInitialDelay() + "]");

                        try {
                            if (attribs.get("WFGROUPLOAD_DELAY") != null) {
                                // Seconds converted to milliseconds, as for the initial delay.
                                setWfGroupMapLoadDelay((Integer.parseInt(attribs.get("WFGROUPLOAD_DELAY")) * 1000));
                            }
                        } catch (Exception e) {
                            Log.error(getClass(), "Invalid WFGROUPLOAD_DELAY", e);
                        }

                        Log.info(getClass(), "WFGroupMap Loading Delay [" + getWfGroupMapLoadDelay() + "]");

                        try {
                            String s = GeneralUtil.getOrElse(getAttribs(node).get("PROTECT_AGAINST_NO_WHERE_CLAUSE"), "FALSE");
                            isProtectAgainstNoWhereClause = Boolean.parseBoolean(s);
                        } catch (Exception e) {
                        }
                    }
                    // The children of BRIDGEGATE_SERVER are read here directly. The recursion at
                    // the end of this method visits them again, so a child whose name matches a
                    // top-level branch, such as MSMQ, is also handled by that branch.
                    NodeList nodes = node.getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node currNode = nodes.item(i);


                        if (currNode.getNodeName().equals("FILE")) {
                            Map<String, String> mp = getAttribs(currNode);
                            if (null != mp) {

                                try {
                                    // A FILE child always overwrites these values, using its own
                                    // defaults when an attribute is missing: polling off, a 3000
                                    // ms ping and a 20000 ms rate for both services. It also
                                    // replaces the REALTIME_MONITOR_PING read from the parent
                                    // element above.
                                    isLegacyFileRTP = GeneralUtil.getBoolean(mp.get("USE_FILE_POLLING"), Boolean.FALSE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    realTimeMonitorPing = GeneralUtil.getInt(mp.get("REALTIME_MONITOR_PING"), 3000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    refreshFileRTPsRate = GeneralUtil.getInt(mp.get("REFRESH_SVC_RATE"), 20000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    watcherServiceRate = GeneralUtil.getInt(mp.get("WATCHER_SVC_RATE"), 20000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else if (currNode.getNodeName().equals("MQ")) {
                            Map<String, String> mp = getAttribs(currNode);
                            if (null != mp) {

                                try {
                                    String enabledt = attribs.get("MQ_ENABLE_DT");
                                    setMqEnableDt(enabledt == null || Boolean.parseBoolean(enabledt));
                                    Log.info(getClass(), "MQ Enable DT= [" + isMqEnableDt() + "]");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    mqPeekTime = GeneralUtil.getInt(mp.get("MQ_PEEK_TIME"), mqPeekTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    mqReconnectTime = GeneralUtil.getInt(mp.get("MQ_RECONNECT_TIME"), mqReconnectTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if (currNode.getNodeName().equals("MSMQ")) {
                            Map<String, String> mp = getAttribs(currNode);
                            if (null != mp) {

                                try {
                                    msmqPeekTime = GeneralUtil.getInt(mp.get("MSMQ_PEEK_TIME"), msmqPeekTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    msmqReconnectTime = GeneralUtil.getInt(mp.get("MSMQ_RECONNECT_TIME"), msmqReconnectTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (currNode.getNodeName().equals("HTTP")) {
                            Map<String, String> mp = getAttribs(currNode);
                            if (null != mp) {
                                try {
                                    httpTimeout = GeneralUtil.getInt(mp.get("TIMEOUT"), httpTimeout);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            Log.info(getClass(), "HTTP TIMEOUT=" + httpTimeout + " seconds");
                        } else if (currNode.getNodeName().equals("EMAIL")) {
                            Map<String, String> mp = getAttribs(currNode);
                            if (null != mp) {
                                String listStr;
                                try {
                                    setMailSmtpTimeout(GeneralUtil.getOrElse(mp.get("SMTP_TIMEOUT"), mailSmtpTimeout));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                List<String> tlsProtocols = Lists.newArrayList();
                                List<String> knownTLSProtocols = Arrays.asList("TLSv1.3", "TLSv1.2", "TLSv1.1");
                                listStr = mp.get("SMTP_PROTOCOLS");
                                try {
                                    // Values of two characters or fewer count as "not set".
                                    // Entries are split on commas and trimmed, and empty entries
                                    // are skipped.
                                    if ((listStr != null) && (listStr.length() > 2)) {
                                        String[] splits = listStr.split(",");
                                        for (String s : splits) {
                                            if (s != null && !s.isEmpty()) {
                                                s = s.trim();
                                                if (knownTLSProtocols.contains(s)) {
                                                    tlsProtocols.add(s);
                                                } else {
                                                    // One unrecognised entry discards the whole list.
                                                    // For example, "TLSv1.2,SSLv3" leaves no protocols
                                                    // set, not just TLSv1.2.
                                                    tlsProtocols = null;
                                                    Log.warn(getClass(), "Unknown TLS protocol = " + s
                                                            + ". The  SMTP_PROTOCOLS in the bridgegate.xml may be invalid. "
                                                            +
                                                            "No protocols will be set for smtp using TLS. These are the only valid settings "
                                                            +
                                                            "for SMTP_PROTOCOLS  \"TLSv1.3,TLSv1.2,TLSv1.1\" any 1 or more of these may "
                                                            +
                                                            "be used. They must be in the same case and comma separated , with one set of quotes " +
                                                            "surrounding the entire set of protocols.");
                                                    break;
                                                }
                                            }
                                        }
                                        if (tlsProtocols != null && !tlsProtocols.isEmpty()) {
                                            setTlsProtocols(tlsProtocols.toArray(new String[0]));
                                        } else {
                                            setTlsProtocols(null);
                                        }
                                    } else {
                                        setTlsProtocols(null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.info(getClass(), "mail.smtp.ssl.protocols will " + (getTlsProtocols() != null && !getAs2SSLProtocol().isEmpty()
                                        ? " be set to " + Arrays.toString(getTlsProtocols()) : "not be set."));
                            }
                        }
                    }

                } else if (node.getNodeName().equals("MSMQ")) {
                    Map<String, String> mp = getAttribs(node);
                    try {
                        // A missing GLOBAL_SOCKET_TIMEOUT keeps the current timeout.
                        globalSocketTimeout = GeneralUtil.getInt(mp.get("GLOBAL_SOCKET_TIMEOUT"), globalSocketTimeout);
                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }
                    try {

                        String sendTimeout = getAttribs(node).get("SEND_TIMEOUT");
                        if (sendTimeout != null) {

                            // A non-integral SEND_TIMEOUT is logged and ignored, keeping the
                            // previous value.
                            if (TextUtil.isIntegralNumeric(sendTimeout)) {
                                msmqSendTimeout = Long.parseLong(sendTimeout);
                            } else {
                                Log.info(getClass(), "Invalid value for MSMQ/SEND_TIMEOUT: " + sendTimeout);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (node.getNodeName().equals("RECURSIVE_WEB_WF_CALLS")) {
                    try {
                        String st = getAttribs(node).get("MAX");
                        MAX_RECURSIVE_WEB_CALLS = Integer.parseInt(st);
                    } catch (Exception e) {
                    }

                } else if (node.getNodeName().equals("RECURSIVE_WF_CALLS")) {
                    try {
                        String st = getAttribs(node).get("MAX");
                        MAX_RECURSIVE_CALLS = Integer.parseInt(st);
                    } catch (Exception e) {
                    }
                } else if (node.getNodeName().equals("BRIDGEGATE_DATA_ROOT")) {
                    dataArchiveRootDir = getAttribs(node).get("LOCATION");
                    // The temp root follows the data root unless a BRIDGEGATE_TEMP_ROOT element
                    // has already been seen in this call.
                    if (!foundTempLocation) {
                        dataTempRootDir = dataArchiveRootDir;
                    }

                } else if (node.getNodeName().equals("BRIDGEGATE_TEMP_ROOT")) {
                    dataTempRootDir = getAttribs(node).get("LOCATION");
                    foundTempLocation = true;

                } else if (node.getNodeName().equals("BRIDGEGATE_ENCRYPTION")) {
                    String value = getAttribs(node).get("DEFAULT_ALGORITHM");
                    // Values of two characters or fewer are ignored and the current default
                    // algorithm kept.
                    if ((null != value) && (value.length() > 2)) {
                        encryptionAlgorithm = value;
                        Log.info(getClass(), "BridgeGate Default Encryption Algorithm is now set to " + value);
                    }

                } else if (node.getNodeName().equals("BRIDGEGATE_WEB_ROOT")) {
                    webRootLocation = getAttribs(node).get("LOCATION");

                } else if (node.getNodeName().equals("OUTBOUND_QUEUE_MANAGER")) {
                    try {
                        queueMgrPingRate = Integer.parseInt(getAttribs(node).get("PING_RATE"));
                    } catch (Exception e) {
                    }

                    try {
                        String str = getAttribs(node).get("ACTIVE");
                        // Only the exact string "FALSE" disables the queue manager. Any other
                        // value leaves its current state.
                        if ("FALSE".equals(str)) {
                            queueMgrActive = false;
                            Log.debug(getClass(), "loadDOMTree(Node, String) - Outbound Queue Manager is disabled");
                        }
                    } catch (Exception e) {
                    }

                    try {
                        maxRemoveFromQueueThreads = GeneralUtil
                                .getInt(getAttribs(node).get("MAX_RMV_FM_Q_THREADS"), maxRemoveFromQueueThreads);
                    } catch (Exception e) {
                    }

                    try {
                        setMaxQOSThreads(GeneralUtil.getInt(getAttribs(node).get("MAX_QOS_THREADS"), maxQOSThreads));
                    } catch (Exception e) {
                    }

                } else if (node.getNodeName().equals("INCOMPLETE_WORKFLOW_MANAGER")) {
                    attribs = getAttribs(node);
                    if (null != attribs) {

                        try {
                            if ("FALSE".equals(attribs.get("ACTIVE"))) {
                                incompleteWFManagerActive = false;
                                Log.debug(getClass(), "loadDOMTree(Node, String) - incomplete Workflow Manager is disabled");
                            }
                        } catch (Exception e) {
                        }

                        try {
                            // Defaults to one thread. A non-integral value is ignored.
                            String maxThreads = GeneralUtil.getOrElse(attribs.get("MAX_THREADS"), "1");
                            if (TextUtil.isIntegralNumeric(maxThreads)) {
                                setMaxIncompleteWorkflowThreads(Integer.parseInt(maxThreads));
                            }
                        } catch (Exception e) {
                        }


                        NodeList nodes = node.getChildNodes();
                        if (null != nodes) {
                            for (int i = 0; i < nodes.getLength(); i++) {
                                Node currNode = nodes.item(i);
                                if ("PRE_EXECUTE".equals(currNode.getNodeName())) {
                                    Map<String, String> mp = getAttribs(currNode);
                                    if (null != mp) {
                                        try {
                                            // A missing ACCOUNT, WFGROUP or WORKFLOW is stored as
                                            // an empty string, not left unchanged.
                                            setIWMPreAccount(GeneralUtil.getOrElse(mp.get("ACCOUNT"), ""));
                                        } catch (Exception e) {
                                        }

                                        try {
                                            setIWMPreWfGroup(GeneralUtil.getOrElse(mp.get("WFGROUP"), ""));
                                        } catch (Exception e) {
                                        }

                                        try {
                                            setIWMPreWorkflow(GeneralUtil.getOrElse(mp.get("WORKFLOW"), ""));
                                        } catch (Exception e) {
                                        }
                                    }

                                } else if ("POST_EXECUTE".equals(currNode.getNodeName())) {
                                    Map<String, String> mp = getAttribs(currNode);
                                    if (null != mp) {
                                        try {
                                            setIWMPostAccount(GeneralUtil.getOrElse(mp.get("ACCOUNT"), ""));
                                        } catch (Exception e) {
                                        }

                                        try {
                                            setIWMPostWfGroup(GeneralUtil.getOrElse(mp.get("WFGROUP"), ""));
                                        } catch (Exception e) {
                                        }

                                        try {
                                            setIWMPostWorkflow(GeneralUtil.getOrElse(mp.get("WORKFLOW"), ""));
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (node.getNodeName().equals("COMMAND_LINE_PROXY")) {
                    attribs = getAttribs(node);
                    commandLineProxyEnabled = Boolean.parseBoolean(attribs.get("ENABLED"));
                    commandLineProxyDebug = Boolean.parseBoolean(attribs.get("DEBUG"));
                    // DEBUG_PORT defaults to "0". A non-numeric value keeps the previous port.
                    String debugPort = GeneralUtil.getOrElse(attribs.get("DEBUG_PORT"), "0");

                    if (TextUtil.isNumeric(debugPort)) {
                        commandLineProxyDebugPort = Integer.valueOf(debugPort);
                    }
                    commandLineProxyDebugSuspend = Boolean.parseBoolean(attribs.get("DEBUG_SUSPEND"));
                }
                else if (node.getNodeName().equals("ADAPTER_LIST")) {

                    Node currNode;
                    NodeList nodes = node.getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        currNode = nodes.item(i);
                        // lastAdapter is set per child of ADAPTER_LIST. The PROXY_SERVER children
                        // read below belong to that same element, so proxies attach only to an
                        // adapter that loaded successfully.
                        IAdapter lastAdapter = null;
                        if (currNode.getNodeType() == Node.ELEMENT_NODE) {

                            attrs = currNode.getAttributes();
                            String adapterName = null;
                            String adapterClass = null;
                            if (attrs.getLength() > 0) {
                                for (int j = 0; j < attrs.getLength(); j++) {
                                    Node attr = attrs.item(j);
                                    String name = attr.getNodeName();
                                    String value = attr.getNodeValue();
                                    if (name.equals("NAME"))
                                    {
                                        adapterName = value;
                                    }
                                    else if (name.equals("CLASS"))
                                    {
                                        adapterClass = value;
                                    }
                                }
                            }
                            // An element needs a NAME to be loaded. CLASS must name a type with a
                            // public no-arg constructor that implements IAdapter. Any failure,
                            // including errors thrown while loading the class, is logged and only
                            // that adapter is skipped.
                            if (adapterName != null) {
                                try {
                                    lastAdapter = (IAdapter) getClass().getClassLoader().loadClass(adapterClass).getConstructor().newInstance();
                                    // A later adapter with the same NAME replaces the earlier one
                                    // in both maps.
                                    adapterMap.put(adapterName, lastAdapter);
                                    adapterNameMap.put(adapterName, adapterClass);
                                } catch (Throwable e) {
                                    Log.error(getClass(), "loadDOMTree(Node, String) - Skipping loading of " + adapterClass, e);
                                }
                            }
                        }


                        NodeList proxynodes = currNode.getChildNodes();
                        for (int p = 0; p < proxynodes.getLength(); p++) {
                            Node currProxy = proxynodes.item(p);
                            String proxyName = null;
                            String proxyURL = null;

                            if (currProxy.getNodeType() == Node.ELEMENT_NODE) {
                                if (currProxy != null && "PROXY_SERVER".equals(currProxy.getNodeName())) {

                                    attrs = currProxy.getAttributes();
                                    if (attrs.getLength() > 0) {
                                        for (int j = 0; j < attrs.getLength(); j++) {
                                            Node attr = attrs.item(j);
                                            String name = attr.getNodeName();
                                            String value = attr.getNodeValue();
                                            if (name.equals("ALIAS"))
                                            {
                                                proxyName = value;
                                            }
                                            else if (name.equals("URL"))
                                            {
                                                proxyURL = value;
                                            }
                                        }
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                continue;
                            }

                            // A proxy without a URL, or one under an adapter that failed to load,
                            // is ignored.
                            if (lastAdapter == null || proxyURL == null) continue;

                            if ("BridgeGateFTP".equals(lastAdapter.getAdapterType())) {
                                hasBridgeGateFTPProxy = true;
                            }

                            // Proxies are not supported for DATABASE adapters. A message is
                            // printed and the proxy is skipped.
                            if ("DATABASE".equals(lastAdapter.getAdapterType())) {
                                Log.println(getClass(), LocalizedText.getLocalizedString("ERR_NO_PROXY_ON_DB"));
                            } else {
                                Iterator<String> split = Splitter.on(':').split(proxyURL).iterator();
                                String ipAddress = split.next();
                                // A URL without ":port" falls back to port 4447.
                                String s = split.hasNext() ? split.next() : "4447";

                            }
                        }
                    }
                } else if (node.getNodeName().equals("DATABASE_DRIVERS")) {
                    Node currNode;
                    String databaseType;
                    HashMap driverMap;
                    NodeList nodes = node.getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        currNode = nodes.item(i);
                        if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                            attrs = currNode.getAttributes();
                            databaseType = null;
                            driverMap = new HashMap();
                            if (attrs.getLength() > 0) {
                                for (int j = 0; j < attrs.getLength(); j++) {
                                    Node attr = attrs.item(j);
                                    String name = attr.getNodeName();
                                    String value = attr.getNodeValue();
                                    // Every attribute, TYPE included, is kept in the driver map.
                                    // Drivers are keyed by TYPE, so a duplicate TYPE replaces the
                                    // earlier entry, and an element without TYPE is dropped.
                                    driverMap.put(name, value);
                                    if (name.equals("TYPE"))
                                    {
                                        databaseType = value;
                                    }
                                }
                            }
                            if (null != databaseType) {
                                databaseMap.put(databaseType, driverMap);
                            }
                        }
                    }
                } else if (node.getNodeName().equals("DATABASE_CONNECTION_POOL")) {
                    // The whole pool map is replaced by this element's attributes, and ALIAS is
                    // always forced to JDBC_DEFAULT.
                    poolMap = getAttribs(node);
                    poolMap.put("ALIAS", "JDBC_DEFAULT");

                    try {
                        String putString = "";
                        // A password that fails to decrypt is logged and stored as an empty
                        // string, so the raw encrypted text is never left in the map.
                        if (poolMap.get("PASSWORD").length() != 0) {
                            String pword = checkEncryption(poolMap.get("PASSWORD"), node, "PASSWORD");
                            if (pword == null) {
                                Log.error(getClass(), "Unable to decrypt password while parsing bridgegate.xml: " +
                                        "DATABASE_CONNECTION_POOL - PASSWORD");
                            } else
                                putString = pword;
                        }
                        poolMap.put("PASSWORD", putString);
                    } catch (Exception e) {
                    }

                    try {
                        if (poolMap.get("BG_RETRY_DELAY") != null && !poolMap.get("BG_RETRY_DELAY").isEmpty()) {
                            bgRetryDelay = Integer.parseInt(GeneralUtil.getOrElse(poolMap.get("BG_RETRY_DELAY"), String.valueOf(bgRetryAttempts)));
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (poolMap.get("BG_RETRY_ATTEMPT") != null && !poolMap.get("BG_RETRY_ATTEMPT").isEmpty()) {
                            bgRetryAttempts = Integer.parseInt(GeneralUtil.getOrElse(poolMap.get("BG_RETRY_ATTEMPT"), String.valueOf(bgRetryAttempts)));
                        }
                    } catch (Exception e) {
                    }


                } else if (node.getNodeName().equals("FAILOVER_CONNECTION_POOL")) {
                    Map<String, String> mp = getAttribs(node);
                    // RETRY must be present and numeric.
                    failOverRetryCount = Integer.parseInt(mp.get("RETRY"));
                    isFailOverActive = mp != null && "TRUE".equals(mp.get("ACTIVE"));
                    NodeList nodes = node.getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node currNode = nodes.item(i);
                        if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                            Map<String, String> failOverMap = getAttribs(currNode);
                            String putString = "";
                            // Each failover entry inherits USERNAME and PASSWORD from the default
                            // pool when it has none. DATABASE_CONNECTION_POOL must therefore come
                            // earlier in the file. The inherited password is already decrypted.
                            if (failOverMap.get("USERNAME") == null)
                                failOverMap.put("USERNAME", poolMap.get("USERNAME"));
                            if (failOverMap.get("PASSWORD") == null) {
                                putString = poolMap.get("PASSWORD");
                            } else if (failOverMap.get("PASSWORD").length() != 0) {
                                String pword = checkEncryption(failOverMap.get("PASSWORD"), currNode, "PASSWORD");
                                if (pword == null) {
                                    Log.error(getClass(), "Unable to decrypt password while " +
                                            "parsing bridgegate.xml: FAILOVER_CONNECTION_POOL - PASSWORD");
                                } else
                                    putString = pword;
                            }

                            failOverMap.put("PASSWORD", putString);

                            failOverList.add(failOverMap);
                        }
                    }
                }else if (node.getNodeName().equals("FIREWALL_CONFIG")) {
                    Map<String, String> mp = getAttribs(node);
                    try {
                        // Logging is reset to off first. Only ENABLE_LOGGING values TRUE or
                        // REJECTED turn it on. A missing attribute throws, logs an error and
                        // leaves logging off.
                        enableFirewallLogging = false;
                        enableFirewallLoggingLevel = mp.get("ENABLE_LOGGING");
                        if (enableFirewallLoggingLevel.equals("TRUE") || enableFirewallLoggingLevel.equals("REJECTED") ) {
                            enableFirewallLogging  = true;
                        }
                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  FIREWALL_CONFIG ENABLE_LOGGING");
                    }
                    try {
                        enableFirewallService = GeneralUtil.getBoolean(mp.get("ENABLE_FIREWALL_SERVICE"), enableFirewallService);
                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  FIREWALL_CONFIG FIREWALL_SERVICE");
                    }
                    try {
                        firewallUnknownAction = (mp.get("UNKNOWN_ACTION") == null ? firewallUnknownAction: mp.get("UNKNOWN_ACTION"));
                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  FIREWALL_CONFIG FIREWALL_SERVICE");
                    }
                    try {
                        isShowFirewallMenu = Boolean.parseBoolean(GeneralUtil.getOrElse(mp.get("SHOW_MENU"), "FALSE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        firewallRuleSearchLimit = GeneralUtil.getInt(mp.get("FWR_SEARCH_LIMIT"), firewallRuleSearchLimit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (mp.get("FWR_IGNORE_LIST") != null) {
                            firewallIgnoreList = mp.get("FWR_IGNORE_LIST");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    NodeList nodes = node.getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node currNode = nodes.item(i);
                        if (currNode.getNodeName().equals("SFTP")) {
                            Map<String, String> mp2 = getAttribs(currNode);
                            if (null != mp2) {
                                try {
                                    // The SFTP firewall follows the same rule as the main
                                    // firewall: TRUE or REJECTED enables logging, and anything
                                    // else, including missing, leaves it off.
                                    enableSFTPFirewallLogging = false;
                                    enableSFTPFirewallLoggingLevel = mp2.get("ENABLE_LOGGING");
                                    if (enableSFTPFirewallLoggingLevel.equals("TRUE") || enableSFTPFirewallLoggingLevel.equals("REJECTED") ) {
                                        enableSFTPFirewallLogging  = true;
                                    }
                                } catch (Exception e) {
                                    Log.error(getClass(), "Error parsing bridgegate.xml:  FIREWALL_CONFIG ENABLE_LOGGING");
                                }
                                try {
                                    enableSFTPFirewallService = GeneralUtil.getBoolean(mp2.get("ENABLE_FIREWALL_SERVICE"), enableSFTPFirewallService);
                                } catch (Exception e) {
                                    Log.error(getClass(), "Error parsing bridgegate.xml:  FIREWALL_CONFIG FIREWALL_SERVICE");
                                }
                                try {
                                    firewallSFTPUnknownAction = (mp2.get("UNKNOWN_ACTION") == null ? firewallSFTPUnknownAction: mp2.get("UNKNOWN_ACTION"));
                                } catch (Exception e) {
                                    Log.error(getClass(), "Error parsing bridgegate.xml:  FIREWALL_CONFIG FIREWALL_SERVICE");
                                }
                                try {
                                    if (mp2.get("FWR_IGNORE_LIST") != null) {
                                        firewallSFTPIgnoreList = mp2.get("FWR_IGNORE_LIST");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }
                else if (node.getNodeName().equals("SERVER_CONFIG")) {

                    Map<String, String> mp = getAttribs(node);
                    if (mp.containsKey("ALIAS")) {
                        hostNameAlias = mp.get("ALIAS");
                    }
                    try {
                        isBGProxy = GeneralUtil.getBoolean(mp.get("IS_BG_PROXY"), isBGProxy);
                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  IS_BG_PROXY ");
                    }
                    try {
                        forceHTTPS = Boolean.parseBoolean(GeneralUtil.getOrElse(mp.get("FORCE_HTTPS"), String.valueOf(forceHTTPS)));
                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  FORCE_HTTPS ");
                    }
                    try {
                        isShowFTPMgmt = Boolean.parseBoolean(GeneralUtil.getOrElse(mp.get("SHOW_FTP_MGMT"), "TRUE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        isShowFTPMgmtFeatures = Boolean.parseBoolean(GeneralUtil.getOrElse(mp.get("SHOW_FTP_MGMT_FEATURES"), "FALSE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        isShowSSHMgmt = Boolean.parseBoolean(GeneralUtil.getOrElse(mp.get("SHOW_SSH_MGMT"), "TRUE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        isShowSSHMgmtFeatures = Boolean.parseBoolean(GeneralUtil.getOrElse(mp.get("SHOW_SSH_MGMT_FEATURES"), "FALSE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        isShowStatsAction = Boolean.parseBoolean(GeneralUtil.getOrElse(mp.get("SHOW_STATS_ACTION"), "FALSE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ftpMgmtRefreshRate = GeneralUtil.getLong(mp.get("FTP_MGMT_REFRESH_RATE"), ftpMgmtRefreshRate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The HTTP port comes from SERVER_URL, with 8080 when absent. The default
                    // alias is "host:port", for example "myhost:8080". In portal mode " (Portal)"
                    // is appended to it.
                    serverUrl = GeneralUtil.getOrElse(mp.get("SERVER_URL"), "http://localhost:8080");
                    externalURL = GeneralUtil.getOrElse(mp.get("EXTERNAL_URL"), "");
                    rememberPassword = mp.get("REMEMBER_PASSWORD") != null ? Boolean.valueOf(mp.get("REMEMBER_PASSWORD")) : false;
                    showSessionTimeoutWarning = mp.get("SESSION_TIMEOUT") != null ? Boolean.valueOf(mp.get("SESSION_TIMEOUT")) : false;
                    httpPort = getPortFromURL(serverUrl, 8080);
                    alias = GeneralUtil.getOrElse(mp.get("ALIAS"), String.format("%s:%s", getHostName(), httpPort));

                    // -1 is stored when MAX_POST_SIZE is absent.
                    maxPostSize = GeneralUtil.getInt(mp.get("MAX_POST_SIZE"), -1);

                    if ("PORTAL".equalsIgnoreCase(System.getProperty("BRIDGEGATE_SERVER"))) {
                        alias = alias + " (Portal)";
                    }
                    PortalRefreshRate = GeneralUtil.getOrElse(mp.get("PORTAL_REFRESHRATE"), "2:00");
                    showPortalErrors = GeneralUtil.getBoolean(mp.get("SHOW_PORTAL_WARNINGS"), showPortalErrors);

                    // At least one persister thread is always used. Values below 1 are raised to
                    // 1.
                    workFlowPersisterThreads = GeneralUtil.getInt(mp.get("WORKFLOWPERSISTER_THREADS"), 1);
                    if (workFlowPersisterThreads < 1) workFlowPersisterThreads = 1;
                    workflowPersiterBatchSize = GeneralUtil.getInt(mp.get("WORKFLOWPERSISTER_BATCH_SIZE"), 1000);

                    maxDataStreamCallWorkflowsToDisplay = GeneralUtil.getInt(mp.get("MAX_DATASTREAM_CALLWORKFLOWS_TO_DISPLAY"), maxDataStreamCallWorkflowsToDisplay);

                    maxConcurrentTransactions = GeneralUtil.getInt(mp.get("MAX_CONCURRENT"), 5000);
                    int auxRetentionDays = GeneralUtil.getInt(mp.get("LOG_RETENTION_DAYS"), LogfilesRetentionDays);
                    // Only values above 1 replace the log retention. A configured 1, 0 or negative
                    // keeps the previous value. Temp retention accepts any value above 0.
                    if (auxRetentionDays > 1)
                    {
                        LogfilesRetentionDays = auxRetentionDays;
                    }

                    int tempRetentionDays = GeneralUtil.getInt(mp.get("TEMP_RETENTION_DAYS"), tempfilesRetentionDays);
                    if (tempRetentionDays > 0)
                    {
                        tempfilesRetentionDays = tempRetentionDays;
                    }
                    useSSL = GeneralUtil.getOrElse(mp.get("USE_SSL"), useSSL);
                    sslPort = GeneralUtil.getOrElse(mp.get("SSL_PORT"), sslPort);

                    try {
                        isShowAS2Mgmt = Boolean.parseBoolean(GeneralUtil.getOrElse(mp.get("SHOW_AS2_MGMT"), String.valueOf(isShowAS2Mgmt)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        isShowAS2MgmtFeatures = Boolean.parseBoolean(GeneralUtil.getOrElse(mp.get("SHOW_AS2_MGMT_FEATURES"), String.valueOf(isShowAS2MgmtFeatures)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        as2MgmtRefreshRate = GeneralUtil.getLong(mp.get("AS2_MGMT_REFRESH_RATE"),  as2MgmtRefreshRate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        as2StatsUpdateRate = GeneralUtil.getLong(mp.get("AS2_STATS_UPDATE_RATE"),  as2StatsUpdateRate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        as2MgmtDetailsLimit = GeneralUtil.getInt(mp.get("AS2_MGMT_DETAILS_LIMIT"), as2MgmtDetailsLimit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        showPauseProcessing = Boolean.parseBoolean(GeneralUtil.getOrElse(mp.get("SHOW_PAUSE"), "TRUE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    clusterActiveThreadsTimeOutInSeconds = GeneralUtil.getInt(mp.get("CLSTR_ACTV_THRDS_TIME_OUT"), clusterActiveThreadsTimeOutInSeconds);

                } else if (node.getNodeName().equals("TRANSLATE_SERVLET")) {
                    Map<String, String> mp = getAttribs(node);
                    useTranslateServletLegacyAuthentication = "TRUE".equals(mp.get("USE_LEGACY_AUTH"));

                } else if (node.getNodeName().equals("LINUX_FILE_IN_USE")) {
                    Map<String, String> mp = getAttribs(node);
                    try {
                        linuxFileInUsePause = GeneralUtil.getInt(mp.get("PAUSE"), linuxFileInUsePause);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (node.getNodeName().equals("EXECUTE_SERVLET")) {
                    Map<String, String> mp = getAttribs(node);
                    executeServletTimeOutInSeconds = GeneralUtil.getInt(mp.get("TIME_OUT_IN_SECONDS"), 500);

                } else if (node.getNodeName().equals("ACCELERATORS")) {
                    Map<String, String> mp = getAttribs(node);
                    try {
                        acceleratorsURL = GeneralUtil.getOrElse(mp.get("URL"), acceleratorsURL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.info(getClass(), " acceleratorsURL=" + getAcceleratorsLinkURL());

                } else if (node.getNodeName().equals("JMS_SERVER")) {
                    Map<String, String> mp = getAttribs(node);
                    if (mp.containsKey("HOST")) {
                        JMS_URL = "remote://" + mp.get("HOST") + ":" + GeneralUtil.getOrElse(mp.get("PORT"), "4447");
                    } else if (mp.containsKey("URL")) {
                        JMS_URL = mp.get("URL");
                    }
                } else if (node.getNodeName().equals("SOCKET_SERVER")) {
                    attribs = getAttribs(node);
                    if (null != attribs) {
                        serverSocketPingRate = attribs.get("PING_RATE");
                        // The socket server is on unless ACTIVE is exactly "FALSE".
                        isSocketServerEnabled = !("FALSE".equals(attribs.get("ACTIVE")));
                        try {
                            String realTimeMC = attribs.get("CONNECTION_POOL");
                            // A non-numeric CONNECTION_POOL is printed and the previous socket
                            // count kept.
                            if (null != realTimeMC)
                                realTimeBG_MAXSockets = Integer.parseInt(realTimeMC);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            serverSocketReadTimeout = GeneralUtil.getLong(attribs.get("READ_TIMEOUT"), serverSocketReadTimeout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            serverSocketCloseOnTimeout = GeneralUtil.getBoolean(attribs.get("CLOSE_ON_TIMEOUT"), serverSocketCloseOnTimeout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            serverSocketCheckReadTimeout = GeneralUtil.getBoolean(attribs.get("CHECK_READ_TIMEOUT"), serverSocketCheckReadTimeout);
                            if(!serverSocketCheckReadTimeout)
                                Log.info(getClass(), " Server Socket read timeout will not be checked, set bridgegate.xml SERVER_SOCKET attribute CHECK_READ_TIMEOUT to true to enable checking.");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (node.getNodeName().equals("AS2_SERVER")) {
                    // The presence of AS2_SERVER enables AS2. It is disabled below only by
                    // ACTIVE="FALSE".
                    isAS2Enabled = true;
                    attribs = getAttribs(node);
                    if (null != attribs) {

                        try {
                            if (attribs.get("PATH_TO_AS2KEYSTORE") != null) {
                                as2X509PathToKeyStore = attribs.get("PATH_TO_AS2KEYSTORE");
                            }
                        } catch (Exception e) {
                            Log.warn(getClass(), "Error parsing bridgegate.xml:  AS2_SERVER PATH_TO_AS2KEYSTORE");
                        }
                        try {
                            if (attribs.get("AS2KEYSTORE_PWD") != null && attribs.get("AS2KEYSTORE_PWD").length() != 0) {
                                String pword = checkEncryption(attribs.get("AS2KEYSTORE_PWD"), node, "AS2KEYSTORE_PWD");
                                if (pword == null) {
                                    Log.error(getClass(), "Unable to decrypt password while parsing bridgegate.xml: " +
                                            "AS2_X509_KEYSTORE - AS2KEYSTORE_PWD");
                                } else
                                    as2X509KeyStorePass = pword;
                            }
                        } catch (Exception e) {
                            Log.warn(getClass(), "Error parsing bridgegate.xml:  AS2_SERVER AS2KEYSTORE_PWD");
                        }
                        try {
                            if (attribs.get("AS2KEYSTORE_ALIAS") != null) {
                                as2X509KeyStoreAlias = attribs.get("AS2KEYSTORE_ALIAS");
                            }
                        } catch (Exception e) {
                            Log.warn(getClass(), "Error parsing bridgegate.xml:  AS2_SERVER AS2KEYSTORE_ALIAS");
                        }
                        try {
                            if (attribs.get("AS2SSL_PROTOCOL") != null) {
                                as2SSLProtocol = attribs.get("AS2SSL_PROTOCOL");
                            }
                        } catch (Exception e) {
                            Log.warn(getClass(), "Error parsing bridgegate.xml:  AS2_SERVER AS2SSL_PROTOCOL");
                        }

                        try {
                            isAS2Enabled = !("FALSE".equals(attribs.get("ACTIVE")));

                            if (null != attribs.get("PARTNER_ROOT")) {
                                AS2Root = attribs.get("PARTNER_ROOT");
                            }

                            if (attribs.get("BRIDGEGATE_KEY_ALIAS") != null) {
                                AS2BridgeGateKeyAlias = attribs.get("BRIDGEGATE_KEY_ALIAS");
                            }

                            if (attribs.get("BRIDGEGATE_AS2_ID") != null) {
                                AS2BridgeGateAS2Id = attribs.get("BRIDGEGATE_AS2_ID");
                            }

                            if (attribs.get("UNSECURED_PORT") != null) {
                                AS2UnsecuredPort = attribs.get("UNSECURED_PORT");
                            }

                            AS2SecuredPort = Optional.ofNullable(attribs.get("SECURED_PORT")).orElse(AS2SecuredPort);
                            AS2PollingIntervalInMillis = GeneralUtil.getLong(attribs.get("INTERVAL"), AS2PollingIntervalInMillis);
                            AS2MDNFlushWaitTime = GeneralUtil.getLong(attribs.get("MDN_FLUSH_WAIT_TIME"), AS2MDNFlushWaitTime);
                            AS2PDCRefreshTimeIntervalInSeconds = Optional.ofNullable(attribs.get("AS2_PDC_REFRESH_TIME_INTERVAL_IN_SECONDS"))
                                    .orElse(AS2PDCRefreshTimeIntervalInSeconds);

                            // Log size and retention are accepted only when positive. Zero or a
                            // negative value keeps the previous setting.
                            long logSize = GeneralUtil.getLong(attribs.get("LOG_FILE_SIZE"), AS2LogFileSize);
                            if (logSize > 0)
                            {
                                AS2LogFileSize = logSize;
                            }
                            int retentionDays = GeneralUtil.getInt(attribs.get("LOG_RETENTION_DAYS"), AS2LogFileRetention);
                            if (retentionDays > 0)
                            {
                                AS2LogFileRetention = retentionDays;
                            }
                            String as2LogLevelStr = Optional.ofNullable(attribs.get("LOG_LEVEL")).orElse(AS2LogLevel);
                            String[] levels = {"DEBUG", "INFO", "FINEST", "FINER", "FINE", "WARN", "ERROR"};
                            // LOG_LEVEL is matched ignoring case against the listed levels and
                            // stored in upper case. An unknown level keeps the previous one.
                            AS2LogLevel = Arrays.asList(levels).contains(as2LogLevelStr.toUpperCase()) ? as2LogLevelStr.toUpperCase() : AS2LogLevel;
                            Log.debug(getClass(), " AS2LogLevel" + AS2LogLevel);
                        }
                        catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_SERVER ");
                        }
                        try {
                            if (attribs.get("AS2_FILENAME_DELIM") != null) {
                                as2FilenameDelim = attribs.get("AS2_FILENAME_DELIM");
                            }
                        } catch (Exception e) {
                            Log.warn(getClass(), "Error parsing bridgegate.xml:  AS2_SERVER AS2_FILENAME_DELIM");
                        }

                        try{

                            NodeList nodes = node.getChildNodes();
                            for (int i = 0; i < nodes.getLength(); i++) {
                                Node currNode = nodes.item(i);
                                if (currNode.getNodeName().equals("AS2_SERVER_ID")) {

                                    attrs = currNode.getAttributes();
                                    String bgAS2ID = null;
                                    String bgAS2KeyAlias = null;
                                    if (attrs.getLength() > 0) {
                                        for (int j = 0; j < attrs.getLength(); j++) {
                                            Node attr = attrs.item(j);
                                            String name = attr.getNodeName();
                                            String value = attr.getNodeValue();
                                            if (name.equals("BRIDGEGATE_AS2_ID"))
                                            {
                                                bgAS2ID = value;
                                            }
                                            else if (name.equals("BRIDGEGATE_KEY_ALIAS"))
                                            {
                                                bgAS2KeyAlias = value;
                                            }
                                            else if (("RESTRICT_ACCOUNT").equals(name) && (null != bgAS2ID))
                                            {
                                                AS2BridgeGateAS2IdAccountRestrictionMap.put(bgAS2ID, value);
                                            }

                                            // The entry is written again after each attribute, so
                                            // the alias stored is the one seen last.
                                            // RESTRICT_ACCOUNT is recorded only if
                                            // BRIDGEGATE_AS2_ID appeared before it in attribute
                                            // order.
                                            if(null != bgAS2ID)
                                            {
                                                AS2BridgeGateAS2IdMap.put(bgAS2ID, bgAS2KeyAlias);
                                            }
                                        }
                                    }

                                }
                            }
                        }catch (Exception e) {
                            Log.error(getClass(), "Error building AS2BridgeGateAS2IdMap ");
                        }

                        try{

                            if (null == AS2BridgeGateAS2IdMap)
                            {
                                AS2BridgeGateAS2IdMap  = new HashMap<String, String>();
                            }
                            else if (AS2BridgeGateAS2IdMap.isEmpty() && ( null != AS2BridgeGateKeyAlias) && ( null != AS2BridgeGateAS2Id))
                            {
                                AS2BridgeGateAS2IdMap.put(AS2BridgeGateAS2Id, AS2BridgeGateKeyAlias);
                            }
                        }catch (Exception e) {
                            Log.error(getClass(), "Error fixing AS2BridgeGateAS2IdMap. ");
                        }

                        try {
                            // With no IP_ADDRESS, the local IP address is used.
                            AS2ServerIP = GeneralUtil.getOrElse(attribs.get("IP_ADDRESS"), SystemManager.getLocalIPAddress());

                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  IP_ADDRESS ");
                        }

                        try {
                            forceAS2ServerRemote = GeneralUtil.getBoolean(attribs.get("FORCE_AS2_SERVER_REMOTE"), forceAS2ServerRemote);

                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  FORCE_AS2_SERVER_REMOTE ");
                        }


                        try {
                            AS2SendPollingRate = GeneralUtil.getLong(attribs.get("AS2_SEND_RATE"), AS2SendPollingRate);

                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_SEND_RATE ");
                        }

                        try {
                            AS2SendMaxThreads = GeneralUtil.getInt(attribs.get("AS2_SEND_MAX_THREADS"), AS2SendMaxThreads);

                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_SEND_MAX_THREADS ");
                        }

                        try {
                            AS2InboxQueueLimit = GeneralUtil.getLong(attribs.get("AS2_INBOX_QUEUE_LIMIT"), AS2InboxQueueLimit);

                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_SEND_MAX_THREADS ");
                        }

                        try{
                            AS2LastFilesToExecuteAge = GeneralUtil.getInt(attribs.get("LAST_FILES_TO_EXEC_AGE"),AS2LastFilesToExecuteAge);

                        }catch (Exception e)
                        {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  LAST_FILES_TO_EXEC_AGE ");

                        }

                        try {
                            AS2SendMDNRcvWait = GeneralUtil.getLong(attribs.get("AS2_SEND_MDNRCV_WAIT"), AS2SendMDNRcvWait);

                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_SEND_MDNRCV_WAIT ");
                        }

                        try {
                            AS2SendMDNRcvRetry = GeneralUtil.getLong(attribs.get("AS2_SEND_MDNRCV_RETRY"), AS2SendMDNRcvRetry);
                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_SEND_MDNRCV_RETRY ");
                        }

                        try {
                            AS2SendMDNRcvSleep = GeneralUtil.getLong(attribs.get("AS2_SEND_MDNRCV_SLEEP"), AS2SendMDNRcvSleep);
                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_SEND_MDNRCV_SLEEP ");
                        }

                        try {
                            AS2SendMsgSentWait = GeneralUtil.getLong(attribs.get("AS2_SEND_MSGSENT_WAIT"), AS2SendMsgSentWait);

                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_SEND_MSGSENT_WAIT ");
                        }

                        try {
                            AS2SendSleep = GeneralUtil.getLong(attribs.get("AS2_SEND_SLEEP"), AS2SendSleep);
                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_SEND_SLEEP ");
                        }

                        try {
                            AS2ArchiveAge = GeneralUtil.getLong(attribs.get("AS2_ARCHIVE_AGE"), AS2ArchiveAge);
                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_ARCHIVE_AGE  ");
                        }

                        try {
                            AS2EventsAge = GeneralUtil.getLong(attribs.get("AS2_EVENTS_AGE"), AS2EventsAge);
                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_EVENTS_AGE  ");
                        }

                        try {
                            AS2EventsExpire = GeneralUtil.getLong(attribs.get("AS2_EVENTS_EXP"), AS2EventsExpire);
                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_EVENTS_AGE  ");
                        }

                        try {
                            AS2CheckProcessedEventsIOEWait = GeneralUtil.getLong(attribs.get("AS2_IOE_WAIT"), AS2CheckProcessedEventsIOEWait);
                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_SEND_MSGSENT_WAIT ");
                        }

                        try {
                            AS2CheckProcessedEventsIOEWaitFactor = GeneralUtil.getLong(attribs.get("AS2_IOE_WAIT_FACTOR"), AS2CheckProcessedEventsIOEWaitFactor);
                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_IOE_WAIT_FACTOR ");
                        }

                        try {
                            as2CheckMsgRetry = GeneralUtil.getLong(attribs.get("AS2_CHKMSG_RETRY"), as2CheckMsgRetry);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            as2CheckMsgSLeep = GeneralUtil.getLong(attribs.get("AS2_CHKMSG_SLEEP"), as2CheckMsgSLeep);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            AS2GetDataEventChkRetry = GeneralUtil.getLong(attribs.get("AS2_GETDATA_RETRY"), AS2GetDataEventChkRetry);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            AS2GetDataEventChkSleep = GeneralUtil.getLong(attribs.get("AS2_GETDATA_SLEEP"), AS2GetDataEventChkSleep);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            AS2CheckMDNEventRetry = GeneralUtil.getLong(attribs.get("AS2_CHKMDN_RETRY"), AS2CheckMDNEventRetry);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            AS2CheckMDNEventSleep = GeneralUtil.getLong(attribs.get("AS2_CHKMDN_SLEEP"), AS2CheckMDNEventSleep);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            AS2CleanupPd = GeneralUtil.getLong(attribs.get("AS2_CLEANUP_PD"), AS2CleanupPd);
                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_CLEANUP_PD ");
                        }

                        try {
                            isAS2FileCleanup = !("FALSE".equals(attribs.get("AS2_ARCHIVE")));
                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_ARCHIVE ");
                        }
                    }

                } else if (node.getNodeName().equals("BRIDGEGATE_PROXY_SERVER")) {
                    attribs = getAttribs(node);
                    try {
                        bgProxyServerActive = GeneralUtil.getBoolean(attribs.get("ACTIVE"), bgProxyServerActive);

                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  BRIDGEGATE_PROXY_SERVER ACTIVE ");
                    }
                    try {
                        bgProxyServerURL = GeneralUtil.getOrElse(attribs.get("URL"), bgProxyServerURL);

                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  BRIDGEGATE_PROXY_SERVER URL");
                    }

                } else if (node.getNodeName().equals("WEBSERVICES")) {
                    attribs = getAttribs(node);
                    try {

                        useWSSecurity = Boolean
                                .parseBoolean(GeneralUtil.getOrElse(attribs.get("USE_WS_SECURITY"), "TRUE"));

                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  WEBSERVICE USE_WS_SECURITY ");
                    }

                } else if (node.getNodeName().equals("X509_KEYSTORE")) {
                    // Keystores are configured only when this instance is not in CLIENT mode.
                    if (Mode.CLIENT != mode) {

                        attribs = getAttribs(node);
                        if (attribs.get("PATH_TO_KEYSTORE") != null) {
                            X509PathToKeyStore = attribs.get("PATH_TO_KEYSTORE");
                        }
                        if (attribs.get("KEYSTORE_PWD") != null && attribs.get("KEYSTORE_PWD").length() != 0) {
                            String pword = checkEncryption(attribs.get("KEYSTORE_PWD"), node, "KEYSTORE_PWD");
                            if (pword == null) {
                                Log.error(getClass(), "Unable to decrypt password while parsing bridgegate.xml: " +
                                        "X509_KEYSTORE - KEYSTORE_PWD");
                            } else
                                X509KeyStorePass = pword;
                        }

                        if (attribs.get("PATH_TO_SYSTEM_KEYSTORE") != null) {
                            X509PathToSystemKeyStore = attribs.get("PATH_TO_SYSTEM_KEYSTORE");
                        }
                        if (attribs.get("KEYSTORE_SYSTEM_PWD") != null && attribs.get("KEYSTORE_SYSTEM_PWD").length() != 0) {
                            String pword = checkEncryption(attribs.get("KEYSTORE_SYSTEM_PWD"), node, "KEYSTORE_SYSTEM_PWD");
                            if (pword == null) {
                                Log.error(getClass(), "Unable to decrypt password while parsing bridgegate.xml: " +
                                        "X509_KEYSTORE - KEYSTORE_SYSTEM_PWD");
                            } else
                                X509SystemKeyStorePass = pword;
                        }
                        try {

                            // The system trust store is used when its file exists. Otherwise the
                            // JSSE trust store properties point at the main keystore, although no
                            // certificates are loaded from it as a trust store.
                            if (new File(X509PathToSystemKeyStore).exists()) {
                                System.setProperty("javax.net.ssl.trustStorePassword", X509SystemKeyStorePass);
                                System.setProperty("javax.net.ssl.trustStore", X509PathToSystemKeyStore);
                                Log.info(getClass(), "Using X509 TRUST STORE located in " + X509PathToSystemKeyStore);
                                loadCertificates(X509PathToSystemKeyStore, X509SystemKeyStorePass, "TRUSTSTORE");
                            } else {
                                System.setProperty("javax.net.ssl.trustStorePassword", X509KeyStorePass);
                                System.setProperty("javax.net.ssl.trustStore", X509PathToKeyStore);
                                Log.error(getClass(), "Unable to locate X509 TRUST STORE: " + X509PathToSystemKeyStore
                                        + " No TRUST STORE Loaded.");
                            }

                            if (new File(X509PathToKeyStore).exists()) {
                                System.setProperty("javax.net.ssl.keyStorePassword", X509KeyStorePass);
                                System.setProperty("javax.net.ssl.keyStore", X509PathToKeyStore);
                                Log.info(getClass(), "Using X509 KEYSTORE located in " + X509PathToKeyStore);
                                loadCertificates(X509PathToKeyStore, X509KeyStorePass, "KEYSTORE");
                            } else {
                                Log.error(getClass(), "Unable to locate X509 KEYSTORE: " + X509PathToKeyStore
                                        + " No KEYSTORE Loaded.");
                            }

                            try {
                                // This call runs after the javax.net.ssl properties are set, so
                                // the default SSL factory is built from them. Failures are logged
                                // only.
                                SSLServerSocketFactory.getDefault();
                            } catch (Exception e) {
                                Log.error(getClass(), "Error getting Default Socket Factory");
                                Log.error(getClass(), e);
                            }

                            try {
                                if (null != attribs.get("MONITOR_EXPIRY")) {
                                    isMonitorCertExpiry = GeneralUtil.getBoolean(attribs.get("MONITOR_EXPIRY"), isMonitorCertExpiry);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (null != attribs.get("RUN_TIME")) {
                                    expiryRuntime = GeneralUtil.getStringOrDefault(attribs.get("RUN_TIME"), expiryRuntime);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (null != attribs.get("DAYS_NOTICE")) {
                                    expiryDaysNotice = GeneralUtil.getInt(attribs.get("DAYS_NOTICE"), expiryDaysNotice);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } catch (Exception e) {
                            Log.error(getClass(), "Unable to load BridgeGate Keystore");
                            Log.error(getClass(), e);
                        }
                    }

                } else if (node.getNodeName().equals("FTP_SERVER")) {
                    attribs = getAttribs(node);
                    ftpUserRoot = attribs.get("USER_ROOT");

                    if (attribs.get("PROXY_FTP_HOST") != null) {
                        ftpProxyServerHostIP = attribs.get("PROXY_FTP_HOST");
                    }
                    if (attribs.get("PROXY_SERVER_PORT") != null) {
                        ftpProxyServerPort = attribs.get("PROXY_SERVER_PORT");
                    }

                    Iterator itr = attribs.keySet().iterator();
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        String value = attribs.get(key);
                        // Every FTP_SERVER attribute is copied with a lower-case key, so lookups
                        // in ftpServerMap must use lower case.
                        ftpServerMap.put(key.toLowerCase(), value);
                    }
                } else if (node.getNodeName().equals("FTP_SSH_CONFIG")) {
                    attribs = getAttribs(node);
                    ftpSSHServerPort = attribs.get("SERVER_PORT");

                    ftpSSHServerRSAHostKey = attribs.get("SSH2_RSA_HOST_KEY");
                    ftpSSHServerDSAHostKey = attribs.get("SSH2_DSA_HOST_KEY");

                    String putString = "";
                    ftpSSHServerRSAHostKeyPassword = "";
                    // Both SSH host-key password attributes must be present. An empty value leaves
                    // the password empty, and a decryption failure is logged and also leaves it
                    // empty.
                    if (attribs.get("SSH2_RSA_HOST_KEY_PASSWORD").length() != 0) {
                        putString = checkEncryption(attribs.get("SSH2_RSA_HOST_KEY_PASSWORD"), node,
                                "SSH2_RSA_HOST_KEY_PASSWORD");
                        if (putString == null) {
                            Log.error(getClass(), "Unable to decrypt password while parsing bridgegate.xml: " +
                                    "FTP_SSH_CONFIG - SSH2_RSA_HOST_KEY_PASSWORD");
                        } else
                            ftpSSHServerRSAHostKeyPassword = putString;
                    }

                    putString = "";
                    ftpSSHServerDSAHostKeyPassword = "";
                    if (attribs.get("SSH2_DSA_HOST_KEY_PASSWORD").length() != 0) {
                        putString = checkEncryption(attribs.get("SSH2_DSA_HOST_KEY_PASSWORD"), node,
                                "SSH2_DSA_HOST_KEY_PASSWORD");
                        if (putString == null) {
                            Log.error(getClass(), "Unable to decrypt password while parsing bridgegate.xml: " +
                                    "FTP_SSH_CONFIG - SSH2_DSA_HOST_KEY_PASSWORD");
                        } else
                            ftpSSHServerDSAHostKeyPassword = putString;
                    }


                    String lsitStr = attribs.get("REMOVE_CIPHERS");
                    try {
                        // Remove-lists of two characters or fewer are ignored. Entries are split
                        // on commas without trimming.
                        if ((null != lsitStr) && (lsitStr.length() > 2)) {
                            removeCipherList = lsitStr.split(",");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    lsitStr = attribs.get("REMOVE_KEY_ALGORITHMS");
                    try {
                        if ((null != lsitStr) && (lsitStr.length() > 2)) {
                            removeKeyExchangeList = lsitStr.split(",");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    lsitStr = attribs.get("REMOVE_MAC_ALGORITHMS");
                    try {
                        if ((null != lsitStr) && (lsitStr.length() > 2)) {
                            removeMACAlgorithmsList = lsitStr.split(",");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ftpSSHVirtualFileSystemRoot = attribs.get("VFS_ROOT");

                    try {
                        // A missing or invalid TIMEOUT falls back to 3000.
                        setFtpSSHTimeout(Integer.parseInt(Optional.ofNullable(attribs.get("TIMEOUT")).orElse("3000")));
                    } catch (Exception e) {
                        setFtpSSHTimeout(3000);
                        e.printStackTrace();
                    }

                    try {
                        String tmpVSHome = attribs.get("VFS_HOME");
                        if ((tmpVSHome != null) && (tmpVSHome.length() > 0)) {
                            ftpSSHVirtualHomeDir = tmpVSHome;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String ftpCon = getAttribs(node).get("MAXCONN");
                        if (null != ftpCon) {
                            setFtpSSHMaxConnections(Integer.parseInt(ftpCon));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String ftpConPerUser = getAttribs(node).get("MAXCONN_PER_USER");
                        if (null != ftpConPerUser) {
                            setFtpSSHMaxConnectionsPerUser(Integer.parseInt(ftpConPerUser));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String _ftpSSHSecurityLevel = getAttribs(node).get("SECURITY_LEVEL");
                        // SECURITY_LEVEL must be one of allowedSecurityLevels. Any other non-empty
                        // value is logged and the current level kept.
                        if (null != _ftpSSHSecurityLevel && allowedSecurityLevels.contains(_ftpSSHSecurityLevel)) {
                            setFtpSSHSecurityLevel(_ftpSSHSecurityLevel);
                        } else if (null != _ftpSSHSecurityLevel && !_ftpSSHSecurityLevel.isEmpty()) {
                            Log.error(getClass(),
                                    "Error parsing bridgegate.xml:  FTP_SSH_CONFIG SECURITY_LEVEL  Must be one of :" +
                                            allowedSecurityLevels.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                } else if (node.getNodeName().equals("FTP_SSL_CONFIG")) {
                    attribs = getAttribs(node);

                    String ftpClientMinPort = attribs.get("ACTIVE_MIN_PORT");
                    String ftpClientMaxPort = attribs.get("ACTIVE_MAX_PORT");

                    try {
                        if (ftpClientMinPort != null) {
                            ftpsslClientMinPort = Integer.parseInt(ftpClientMinPort);
                        }
                    } catch (Exception e) {
                        Log.error(getClass(),
                                "Error parsing bridgegate.xml:  FTP_SSL_CONFIG ACTIVE_MIN_PORT  Must be a number");
                    }
                    try {
                        if (ftpClientMaxPort != null) {
                            ftpsslClientMaxPort = Integer.parseInt(ftpClientMaxPort);
                        }
                    } catch (Exception e) {
                        Log.error(getClass(),
                                "Error parsing bridgegate.xml:  FTP_SSL_CONFIG ACTIVE_MAX_PORT  Must be a number");
                    }
                    if (ftpsslClientMinPort > 0)
                        Log.info(getClass(), "FTP CLIENT ACTIVE MIN PORT RANGE SET TO " + ftpsslClientMinPort);
                    if (ftpsslClientMaxPort > 0)
                        Log.info(getClass(), "FTP CLIENT ACTIVE MAX PORT RANGE SET TO " + ftpsslClientMaxPort);


                    try {
                        // A missing or invalid TIMEOUT falls back to 30000.
                        setFtpSSLTimeout(Integer.parseInt(Optional.ofNullable(attribs.get("TIMEOUT")).orElse("30000")));
                    } catch (Exception e) {
                        setFtpSSLTimeout(30000);
                        e.printStackTrace();
                    }

                    try {
                        useExtendedMasterSecret = Boolean
                                .parseBoolean(GeneralUtil.getOrElse(attribs.get("USE_EXTENDED_MASTER_SECRET"), "FALSE"));
                    } catch (Exception e) {
                        Log.error(getClass(),
                                "Error parsing bridgegate.xml:  FTP_SSL_CONFIG USE_EXTENDED_MASTER_SECRET  Must be TRUE or FALSE");
                    }


                    try {
                        if (attribs.get("FTP_SSL_KEY_ALIAS") != null) {
                            ftpsX509KeyStoreAlias = attribs.get("FTP_SSL_KEY_ALIAS");
                        }
                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  FTP_SSL_CONFIG FTP_SSL_KEY_ALIAS ");
                    }

                    try {
                        if (attribs.get("PATH_TO_KEYSTORE") != null) {
                            ftpsX509PathToKeyStore = attribs.get("PATH_TO_KEYSTORE");
                        }
                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  FTP_SSL_CONFIG PATH_TO_KEYSTORE");
                    }

                    try {
                        if (attribs.get("KEYSTORE_PWD") != null && attribs.get("KEYSTORE_PWD").length() != 0) {
                            String pword = checkEncryption(attribs.get("KEYSTORE_PWD"), node, "KEYSTORE_PWD");
                            if (pword == null) {
                                Log.error(getClass(), "Unable to decrypt password while parsing bridgegate.xml: " +
                                        "FTP_SSL_CONFIG - KEYSTORE_PWD");
                            } else
                                ftpsX509KeyStorePass = pword;
                        }
                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  FTP_SSL_CONFIG KEYSTORE_PWD");
                    }

                    try {
                        if (attribs.get("CERT_PWD") != null && attribs.get("CERT_PWD").length() != 0) {
                            String pword = checkEncryption(attribs.get("CERT_PWD"), node, "CERT_PWD");
                            if (pword == null) {
                                Log.error(getClass(), "Unable to decrypt password while parsing bridgegate.xml: " +
                                        "FTP_SSL_CONFIG - CERT_PWD");
                            } else
                                ftpsX509CertPass = pword;
                        }
                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  FTP_SSL_CONFIG CERT_PWD");
                    }


                } else if (node.getNodeName().equals("FTP_CONFIG")) {

                    attribs = getAttribs(node);
                    String ftpClientMinPort = attribs.get("ACTIVE_MIN_PORT");
                    String ftpClientMaxPort = attribs.get("ACTIVE_MAX_PORT");
                    String ftpDataTimeout = attribs.get("DATA_TIMEOUT");

                    try {
                        if (ftpClientMinPort != null && ftpClientMinPort.length() > 0)
                            this.ftpClientMinPort = Integer.parseInt(ftpClientMinPort);
                    } catch (Exception e) {
                        Log.error(getClass(),
                                "Error parsing bridgegate.xml:  FTP_CONFIG ACTIVE_MIN_PORT  Must be a number");
                    }
                    try {
                        if (ftpClientMaxPort != null && ftpClientMaxPort.length() > 0)
                            this.ftpClientMaxPort = Integer.parseInt(ftpClientMaxPort);
                    } catch (Exception e) {
                        Log.error(getClass(),
                                "Error parsing bridgegate.xml:  FTP_CONFIG ACTIVE_MAX_PORT  Must be a number");
                    }
                    if (this.ftpClientMinPort > 0)
                        Log.info(getClass(), "FTP CLIENT ACTIVE MIN PORT RANGE SET TO " + this.ftpClientMinPort);
                    if (this.ftpClientMaxPort > 0)
                        Log.info(getClass(), "FTP CLIENT ACTIVE MAX PORT RANGE SET TO " + this.ftpClientMaxPort);


                    try {
                        setFtpTimeout(Integer.parseInt(Optional.ofNullable(attribs.get("TIMEOUT")).orElse("3000")));
                    } catch (Exception e) {
                        setFtpTimeout(3000);
                        e.printStackTrace();
                    }
                    try {
                        if (ftpDataTimeout != null && ftpDataTimeout.length() > 0)
                            setFtpDataTimeout(Integer.parseInt(ftpDataTimeout));
                    } catch (Exception e) {

                    }


                    try {
                        ftpCreateTPFolder = Boolean
                                .parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("CREATE_TP_FOLDER"), String.valueOf(ftpCreateTPFolder)));
                    } catch (Exception e) {
                    }

                } else if (node.getNodeName().equals("SYSTEM_ERROR")) {
                    attribs = getAttribs(node);
                    try {
                        sysAdminEmail = attribs.get("SYS_ADMIN_EMAIL");
                        // The SMTP host and user name are taken only when SYS_ADMIN_SMTP is
                        // non-empty.
                        if (attribs.containsKey("SYS_ADMIN_SMTP") && attribs.get("SYS_ADMIN_SMTP").length() != 0) {
                            sysAdminSMTP = attribs.get("SYS_ADMIN_SMTP");
                            sysAdminUsername = attribs.get("USER_NAME");
                        }
                        try {
                            sysAdminSSL = Boolean.parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("USE_SSL"), String.valueOf(sysAdminSSL)));
                        } catch (Exception e) {
                        }
                        try {
                            sysAdminTLS = Boolean.parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("USE_TLS"), String.valueOf(sysAdminTLS)));
                        } catch (Exception e) {
                        }

                        sysAdminPassword = "";
                        String putString = "";
                        if (attribs.containsKey("PASSWORD") && attribs.get("PASSWORD").length() != 0) {
                            putString = checkEncryption(attribs.get("PASSWORD"), node, "PASSWORD");
                            if (putString == null) {
                                Log.error(getClass(), "Unable to decrypt password while parsing bridgegate.xml: " +
                                        "SYSTEM_ERROR - PASSWORD");
                            } else
                                sysAdminPassword = putString;
                        }

                        String mailCycle = attribs.get("CYCLE");

                        if (mailCycle != null && mailCycle.length() > 0) {
                            sysErrEmailCycle = Integer.parseInt(mailCycle);
                        }

                        // Defaults to 100 reported errors.
                        String maxErrors = attribs.get("MAX_REPORTED_ERRORS") != null ? attribs.get("MAX_REPORTED_ERRORS") : "100";
                        maxReportedErrors = Integer.valueOf(maxErrors);

                        logInvalidDirectoryAsError =
                                attribs.get("LOG_INV_DIR_AS_ERROR") != null && "TRUE".equalsIgnoreCase(attribs.get("LOG_INV_DIR_AS_ERROR"));

                        isStartStopNotify =
                                "TRUE".equals(attribs.get("START_STOP_NOTIFY"));



                    } catch (Exception e) {
                        Log.error(getClass(), "loadDOMTree(Node, String)", e);
                    }
                } else if (node.getNodeName().equals("SITE_MONITOR")) {
                    attribs = getAttribs(node);
                    try {
                        if (null != attribs) {
                            try {
                                siteMonitorEnabled = Boolean.parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("ACTIVE"), String.valueOf(siteMonitorEnabled)));
                            } catch (Exception e) {
                            }
                            try {
                                siteMonitorSleepTime = Integer.parseInt(GeneralUtil.getOrElse(getAttribs(node).get("SLEEP_TIME"), String.valueOf(siteMonitorSleepTime)));
                            } catch (Exception e) {
                            }
                        }

                        Log.info(getClass(), "Site Monitor Enabled [" + siteMonitorEnabled);
                        Log.info(getClass(), "Site Monitor Sleep Time [" + siteMonitorSleepTime + " milliseconds]");
                    } catch (Exception e) {
                        Log.error(getClass(), "Invalid SLEEP_TIME", e);
                    }

                } else if (node.getNodeName().equals("PRODUCT_BRAND")) {
                    productBrandType = getAttribs(node).get("NAME");

                } else if (node.getNodeName().equals("SCHEDULE_CONFIG")) {
                    attribs = getAttribs(node);

                    try {
                        scheduleMaxThreads = Integer.parseInt(attribs.get("MAX_THREADS"));
                    } catch (Exception e) {
                        Log.error(getClass(), "loadDOMTree(Node, String)", e);
                    }

                    Log.info(getClass(), "Schedule Max Threads: [" + scheduleMaxThreads + "]");

                    try {
                        if (attribs.get("SLEEP_TIME") != null) {
                            schedulerSleepTime = Integer.parseInt(attribs.get("SLEEP_TIME"));
                            // SLEEP_TIME is given in seconds: 10 becomes 10000 ms.
                            schedulerSleepTime *= 1000L;
                        }
                    } catch (Exception e) {
                        Log.error(getClass(), "Invalid SLEEP_TIME", e);
                    }

                    Log.info(getClass(), "Schedule Sleep Time [" + schedulerSleepTime + " milliseconds]");

                    try {
                        if (attribs.get("QUARTZ_THREADS") != null) {
                            quartzThreads = Integer.parseInt(attribs.get("QUARTZ_THREADS"));
                        }
                    } catch (Exception e) {
                        Log.error(getClass(), "Invalid QUARTZ_THREADS", e);
                    }
                    if (quartzThreads > 1)
                        Log.info(getClass(), "Quartz Threads: [" + quartzThreads + "]");

                    try {
                        setBridgeGateSchedulerForceDisabled("TRUE".equalsIgnoreCase(attribs.get("FORCE_DISABLE_SCHEDULER")));
                    } catch (Exception e) {
                        Log.error(getClass(), "loadDOMTree(Node, String)", e);
                    }
                    Log.info(getClass(), "Scheduler Force Disabled: [" + isBridgeGateSchedulerForceDisabled() + "]");

                    try {
                        // Do-nothing on misfire is on unless the attribute is "FALSE", ignoring
                        // case.
                        setScheduleMisfireDoNothing(!("FALSE".equalsIgnoreCase(attribs.get("MISFIRE_INSTRUCTION_DO_NOTHING"))));
                    } catch (Exception e) {
                        Log.error(getClass(), "loadDOMTree(Node, String)", e);
                    }
                    Log.info(getClass(), "Schedule(s) on Misfire DoNothing: [" + isScheduleMisfireDoNothing() + "]");

                } else if (node.getNodeName().equals("BRIDGEGATE_WORKBENCH")) {
                    attribs = getAttribs(node);
                    try {
                        isShowJSONSchemeCreateTemplate = Boolean.parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("JSON_SCHEME_CREATE_TMPLT"), String.valueOf(isShowJSONSchemeCreateTemplate)));
                    } catch (Exception e) {
                        Log.error(getClass(), "loadDOMTree(Node, String)", e);
                    }

                } else if (node.getNodeName().equals("TRADING_PARTNER_INFO")) {
                    try {
                        String str = getAttribs(node).get("CACHE");
                        // Trading partner caching is turned off only by the exact value "FALSE".
                        if ((null != str) && ("FALSE".equals(str))) {
                            cacheTradingPartnerInfo = false;
                        }
                    } catch (Exception e) {
                        Log.error(getClass(), "loadDOMTree(Node, String)", e);
                    }

                    try {
                        isShowTPMgmt = Boolean.parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("SHOW_TPMGMT"), String.valueOf(isShowTPMgmt)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        isUniqueComposite = Boolean.parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("UNIQUE_COMPOSITE"), String.valueOf(isUniqueComposite)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (node.getNodeName().equals("BRIDGEGATE_TRACKING_REPORTS")) {
                    attribs = getAttribs(node);
                    if(null != attribs)
                    {

                        try {
                            isShowTrackingReports = Boolean.parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("ACTIVE"), String.valueOf(isShowTrackingReports)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            trkRptRetryAttempt = GeneralUtil.getLong(attribs.get("RETRY_ATTEMPT"), trkRptRetryAttempt);
                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_ARCHIVE_AGE  ");
                        }
                        try {
                            trkRptRetryDelay = GeneralUtil.getLong(attribs.get("RETRY_DELAY"), trkRptRetryDelay);
                        } catch (Exception e) {
                            Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_ARCHIVE_AGE  ");
                        }

                        try
                        {
                            String sortNum = GeneralUtil.getOrElse(getAttribs(node).get("SORT_AS_NUM"), "TRANS_COUNT");
                            if (null != sortNum && !sortNum.isEmpty()) {
                                try {
                                    List<String> l = Lists.newArrayList();
                                    // SORT_AS_NUM is a comma list with entries trimmed, for
                                    // example "A, B" gives [A, B]. Without the attribute, the list
                                    // is ["TRANS_COUNT"].
                                    if (sortNum.contains(",")) {
                                        String[] splits = sortNum.trim().split(",");
                                        if (null != splits) {
                                            if (splits.length > 0) {
                                                for (String s : splits) {
                                                    l.add(s.trim());
                                                }
                                            }
                                        }
                                    } else {
                                        l.add(sortNum.trim());
                                    }

                                    if (null != l) {
                                        if (!l.isEmpty()) {
                                            sortNumerically = l;
                                        }
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if (node.getNodeName().equals("AUTH_SERVICE")) {
                    attribs = getAttribs(node);
                    if (null != attribs) {
                        try {
                            isBridgegateAuthService = Boolean
                                    .parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("BRIDGEGATE_AUTH_FLAG"), String.valueOf(isBridgegateAuthService)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            defaultAuthService = GeneralUtil.getOrElse(attribs.get("DEFAULT_AUTH_SERVICE"), "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            isCloudAuthService = Boolean
                                    .parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("CLOUD_AUTH_FLAG"), String.valueOf(isCloudAuthService)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (node.getNodeName().equals("DATA_PROCESSING")) {
                    attribs = getAttribs(node);
                    try {
                        // The loop body runs only when the value is a String, so a missing
                        // IN_MEM_MAX_SIZE leaves the size unchanged.
                        for (final String inMemorySize : GeneralUtil.safeCast(attribs.get("IN_MEM_MAX_SIZE"), String.class)) {
                            setInMemMaxSize(Integer.parseInt(inMemorySize));
                        }
                    } catch (Exception e) {
                        Log.error(getClass(), "loadDOMTree(Node, String)", e);
                    }
                    Log.debug(getClass(), () -> "Data Processing In Memory Max Size: ["
                            + getInMemMaxSize() / 1024L + "kb]");

                    try {
                        for (final String stringSize : GeneralUtil.safeCast(attribs.get("DATA_STRING_SIZE"), String.class)) {
                            setDataStringMaxSize(Integer.parseInt(stringSize));
                        }
                    } catch (Exception e) {
                        Log.error(getClass(), "loadDOMTree(Node, String)", e);
                    }
                    Log.debug(getClass(), () -> "Data Processing In Data String Size: ["
                            + getDataStringMaxSize() / 1024L + "kb]");

                    try {
                        rtpProcessedFilesAge = GeneralUtil.getLong(attribs.get("RTP_PROCD_FILES_AGE"), rtpProcessedFilesAge);
                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_ARCHIVE_AGE  ");
                    }

                    try {
                        retryParseRecord = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("RETRY_PARSE_REC"), "FALSE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        retryParseRecordTwice = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("RETRY_PARSE_REC_TWICE"), "FALSE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        retryParseRecordLogging = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("RETRY_PARSE_REC_LOG"), "FALSE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        retryParseRecordWait = GeneralUtil.getLong(attribs.get("RETRY_PARSE_REC_WAIT"), retryParseRecordWait);
                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsing bridgegate.xml:  AS2_ARCHIVE_AGE  ");
                    }

                    try {
                        // -999 marks "not configured" and is logged as unlimited. A configured
                        // value is in megabytes, so 5 becomes 5000000. A parse failure also falls
                        // back to -999.
                        if(attribs.get("VAR_IN_MEM_MAX_SIZE") == null){
                            varInMemMaxSize = -999L;
                        }
                        else{
                            varInMemMaxSize = GeneralUtil
                                    .getLong(attribs.get("VAR_IN_MEM_MAX_SIZE"), defaultVarInMemMaxSize) * 1000000L;
                        }

                    } catch (Exception e) {
                        varInMemMaxSize = -999L;
                        Log.error(getClass(), "Error parsing bridgegate.xml:  VAR_IN_MEM_MAX_SIZE  ");
                    }

                    Log.debug(getClass(), () -> "Data Processing Variable In Memory Max Size: [" +
                            (getVarInMemMaxSize() > 0L ? Long.valueOf(getVarInMemMaxSize() / 1000000L) : "unlimited mb]") );

                    try {
                        executeOnClusterRetry = GeneralUtil.getInt(attribs.get("EXEC_ON_CLSTR_RETRY"), executeOnClusterRetry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        executeOnClusterSleep = GeneralUtil.getInt(attribs.get("EXEC_ON_CLSTR_SLEEP"), executeOnClusterSleep);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (node.getNodeName().equals("BRIDGEGATE_CONNECT")) {
                    attribs = getAttribs(node);
                    if (null != attribs) {
                        try {
                            isConnectActive = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("CONNECT_ACTIVE"), "FALSE"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            setSiteDefaultURL(GeneralUtil.getOrElse(attribs.get("URL"), "https://www.connect.example"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            setSiteDefaultStatus(GeneralUtil.getOrElse(attribs.get("STATUS"), "ACTIVE"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Heartbeat defaults are 30 seconds (30000 ms) for the interval and
                            // one hour (3600000 ms) for the timeout.
                            setSiteDefaultHeartBeatInterval(GeneralUtil.getLong(attribs.get("HEARTBEAT_INTERVAL"), TimeUnit.SECONDS.toMillis(30)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            setSiteDefaultHeartBeatTimeout(GeneralUtil.getLong(attribs.get("HEARTBEAT_TIMEOUT"), TimeUnit.HOURS.toMillis(1)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dbConnectRetentionPeriod = GeneralUtil.getOrElse(attribs.get("DB_CONNECT_RETENTION"), dbConnectRetentionPeriod);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    NodeList nodes = node.getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node currNode = nodes.item(i);

                        if (currNode.getNodeName().equals("DATABASE")) {

                            try {
                                dbConnectPoolMap = getAttribs(currNode);
                                // ALIAS is always forced to BG_CONNECT_JDBC. A password that fails
                                // to decrypt is stored as an empty string.
                                dbConnectPoolMap.put("ALIAS", "BG_CONNECT_JDBC");

                                String putString = "";
                                if (dbConnectPoolMap.get("PASSWORD").length() != 0) {
                                    String pword = checkEncryption(dbConnectPoolMap.get("PASSWORD"), node, "PASSWORD");
                                    if (pword == null) {
                                        Log.error(getClass(), "Unable to decrypt password while parsing bridgegate.xml: " +
                                                "DATABASE_CONNECTION_POOL - PASSWORD");
                                    } else
                                        putString = pword;
                                }
                                dbConnectPoolMap.put("PASSWORD", putString);
                                dbConnectTableName = GeneralUtil.getOrElse(dbConnectPoolMap.get("TABLE"), "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (currNode.getNodeName().equals("SOCKET")) {
                            attribs = getAttribs(currNode);
                            if (null != attribs) {
                                try {
                                    // EOD is URL-decoded as UTF-8. The default "%1C%0D" becomes
                                    // the two characters 0x1C and carriage return.
                                    String eodStr = URLDecoder.decode(GeneralUtil.getOrElse(attribs.get("EOD"),"%1C%0D"),"UTF-8");
                                    setSiteDefaultEodChar(eodStr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultSocketKeepAlive(Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("KEEPALIVE"), "TRUE")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultSocketSynchronous(Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("SYNCRESP"), "TRUE")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultTimeout(GeneralUtil.getLong(attribs.get("TIMEOUT"),60));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultSocketAccount(GeneralUtil.getOrElse(attribs.get("ACCOUNT"), "connect"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultSocketWfGroup(GeneralUtil.getOrElse(attribs.get("WFGROUP"), "connect"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultSocketWorkflow(GeneralUtil.getOrElse(attribs.get("WORKFLOW"), "processrequest"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultSocketPort(GeneralUtil.getOrElse(attribs.get("PORT"), "10001"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else if (currNode.getNodeName().equals("FILE")) {
                            attribs = getAttribs(currNode);
                            if (null != attribs) {
                                try {
                                    setSiteDefaultFileAccount(GeneralUtil.getOrElse(attribs.get("ACCOUNT"), "connect"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultFileWfGroup(GeneralUtil.getOrElse(attribs.get("WFGROUP"), "connect"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaulFileWorkflow(GeneralUtil.getOrElse(attribs.get("WORKFLOW"), "processfile"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultArchvieFlag(Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("ARCHIVE_FLAG"), "TRUE")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultArchiveLocation(GeneralUtil.getOrElse(attribs.get("ARCHIVE_LOCATION"), "data/archive"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultDeleteFlag(Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("DELETE_FLAG"), "TRUE")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultDownloadLocation(GeneralUtil.getOrElse(attribs.get("DOWNLOAD_LOCATION"), "data/download"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultFileDeliveryScheduleId(GeneralUtil.getOrElse(attribs.get("FILE_DELIVERY_SCHEDULE_ID"), "REALTIME"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultSourceLocation(GeneralUtil.getOrElse(attribs.get("SOURCE_LOCATION"), "data/source"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultSourceMask(GeneralUtil.getOrElse(attribs.get("SOURCE_MASK"), "**/*"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    setSiteDefaultTimeToExecute(GeneralUtil.getOrElse(attribs.get("TIME_TO_EXECUTE"), "18:00"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                } else if (node.getNodeName().equals("BRIDGEGATE_CLUSTER"))
                {
                    attribs = getAttribs(node);
                    try {
                        if (attribs.get("SP_DEPLOY_TIMEOUT_IN_MINS") != null)
                            servicePackDeploymentTimeOut = Integer.valueOf(attribs.get("SP_DEPLOY_TIMEOUT_IN_MINS"));
                    } catch (Exception e) {
                        Log.error(getClass(), "Incorrect bridgegate.xml value for SP_DEPLOY_TIMEOUT attribute of the BRIDGEGATE_CLUSTER element");
                    }

                    try {
                        currentServicePackLocationUrl = GeneralUtil.getOrElse(attribs.get("SVC_PACK_LOC_URL"), currentServicePackLocationUrl);

                    } catch (Exception e) {
                    }
                    try {
                        checkServicePack = Boolean.parseBoolean(GeneralUtil.getOrElse(attribs.get("CHECK_SVC_PACK"), "TRUE"));

                    } catch (Exception e) {
                    }

                    String bindAddressString = attribs.get("BIND");
                    // BIND is split on commas, trimmed, and empty entries are dropped. For
                    // example, "a, ,b" gives [a, b]. Without the attribute, the list is empty.
                    List<String> bindAddresses = bindAddressString == null ? ImmutableList.of() :
                            ImmutableList.copyOf(Splitter.on(",").omitEmptyStrings().trimResults().split(bindAddressString));

                    if (attribs.get("COMMON_NAME") != null) commonName = attribs.get("COMMON_NAME");

                    try {
                        if (attribs.get("COMMON_NAME_LIST") != null)
                            commonNameList = attribs.get("COMMON_NAME_LIST").split(",");
                    } catch (Exception e) {
                        Log.error(getClass(), "Unable to parse bridgegate.xml  COMMON_NAME_LIST" + attribs.get("COMMON_NAME_LIST") + e.getMessage(), e);
                    }
                    // Any cluster value that is missing or cannot be parsed takes the standalone
                    // default.
                    final ClusterSettings defaults = ClusterSettings.STANDALONE;
                    clusterSettings = new ClusterSettings(Option.of(attribs.get("NAME")),
                            Option.of(checkEncryption(attribs.get("PASSWORD"), node, "PASSWORD")),
                            bindAddresses,
                            Boolean.parseBoolean(attribs.get("FAILOVER")),
                            (GeneralUtil.getFloat(attribs.get("WEIGHT"), defaults.getWeight())),
                            (GeneralUtil.getLong(attribs.get("PING_RATE"), defaults.getPingRate())),
                            Boolean.parseBoolean(attribs.get("USE_SYNCHRONIZATION")),
                            (GeneralUtil.getInt(attribs.get("MAX_THREADS"), defaults.getMaxThreads())),
                            (GeneralUtil.getInt(attribs.get("HEARTBEAT_TIMEOUT"), defaults.getHeartbeatTimeout())),
                            Option.of(attribs.get("CONFIG_FILE")),
                            Option.of(attribs.get("CLIENT_CONFIG_FILE")),
                            Option.of(attribs.get("MANAGEMENT")),
                            (GeneralUtil.getLong(attribs.get("BIND_CHECK_INTERVAL"), defaults.getValidationInterval())));

                    Log.debug(getClass(), "Server Ping rate: [" + clusterSettings.getPingRate() + "ms]");



                    try {
                        if (attribs.get("LOADBALANCER_REFERESH_JMS_INCREMENT") != null) {
                            loadBalancerRefreshJMSIncrement = Integer.parseInt(attribs.get("LOADBALANCER_REFERESH_JMS_INCREMENT"));
                        }
                    } catch (Exception e) {
                        Log.error(getClass(), "Invalid LOADBALANCER_REFERESH_JMS_INCREMENT", e);
                    }

                    try {
                        isAllowForceClusterRejoin = Boolean.parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("ALLOW_FORCE_REJOIN"), String.valueOf(isAllowForceClusterRejoin)));
                    } catch (Exception e) {
                    }

                    try {
                        statsCacheExpire = Integer.parseInt(GeneralUtil.getOrElse(getAttribs(node).get("STATS_CACHE_EXPIRE"), String.valueOf(statsCacheExpire)));
                    } catch (Exception e) {
                    }

                    try {
                        preferredPrimary = Boolean.parseBoolean(GeneralUtil.getOrElse(getAttribs(node).get("PREFERRED_PRIMARY"), String.valueOf(preferredPrimary)));
                    } catch (Exception e) {
                    }

                    try {
                        staleMemberExpire = Integer.parseInt(GeneralUtil.getOrElse(getAttribs(node).get("STALE_MEMBER_EXP"), String.valueOf(staleMemberExpire)));
                    } catch (Exception e) {
                    }

                    Log.info(getClass(), "LoadBalancer Refresh JMS Increment [" + loadBalancerRefreshJMSIncrement + "]");

                } else if (node.getNodeName().equals("ENCRYPTION_LIST")) {
                    NodeList nodes = node.getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node currNode = nodes.item(i);
                        if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                            attrs = currNode.getAttributes();
                            if (attrs.getLength() > 0) {
                                Map<String, String> encryptAttr = new HashMap<String, String>();
                                addAttributesToMap(encryptAttr, attrs);
                                if (encryptAttr.get("TYPE") != null) {
                                    if (encryptAttr.get("TYPE").equals("PGP")) {
                                        String pgpPath = encryptAttr.get("PGP_SOFTWARE_PATH");
                                        if (pgpPath != null && pgpPath.length() > 0) {
                                            PGP.pgpSoftwareLocation = pgpPath;
                                        }
                                        // The temp directory is the data archive root at the time
                                        // this element is read. BRIDGEGATE_DATA_ROOT must come
                                        // earlier in the file to take effect here.
                                        PGP.tempDir = dataArchiveRootDir + "/";
                                    } else if (encryptAttr.get("TYPE").equals("GPG")) {
                                        String gpgPath = encryptAttr.get("GPG_SOFTWARE_PATH");
                                        if (gpgPath != null && gpgPath.length() > 0) {
                                            GPG.gpgSoftwareLocation = gpgPath;
                                        }
                                        GPG.tempDir = dataArchiveRootDir + "/";
                                    }

                                    // Encryption settings are keyed by TYPE, so a repeated TYPE
                                    // replaces the earlier entry.
                                    encryptionMap.put(encryptAttr.get("TYPE"), encryptAttr);

                                    if (encryptAttr.get("EXTENSIONS") != null && encryptAttr.get("TYPE").equals("PGP")) {
                                        String[] splits = encryptAttr.get("EXTENSIONS").split(",");
                                        for (String extension : splits) {
                                            PGP.addExtensions(extension.trim());
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (node.getNodeName().equals("COMPRESSION_LIST")) {
                    // Defaults are loaded first so that configured entries with the same TYPE
                    // replace them.
                    fillDefaultCompressionMap();

                    NodeList nodes = node.getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node currNode = nodes.item(i);
                        if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                            attrs = currNode.getAttributes();
                            if (attrs.getLength() > 0) {
                                Map<String, String> thisCompressionType = new HashMap<String, String>();
                                addAttributesToMap(thisCompressionType, attrs);
                                compressionMap.put(thisCompressionType.get("TYPE"), thisCompressionType);
                            }
                        }
                    }
                } else if (node.getNodeName().equals("DATA_ARCHIVE")) {
                    attribs = getAttribs(node);
                    try {
                        // Each archive setting without an attribute gets a fixed default, not its
                        // previous value.
                        dataHistoryRootDir = attribs.get("LOCATION") != null ? attribs.get("LOCATION") : "/bridgegate/data_history";
                        dataRetentionPeriod = attribs.get("DATA_RETENTION_TIME") != null ? attribs.get("DATA_RETENTION_TIME") : "60";
                        dbOptimize = "TRUE".equalsIgnoreCase(attribs.get("DB_OPTIMIZE"));
                        if(attribs.get("DB_OPTIMIZE") != null){
                            hasDBOptimize = true;
                        }
                        dbTransactionRetentionPeriod = attribs.get("DB_TRANSACTION_RETENTION_TIME") != null ? attribs.get("DB_TRANSACTION_RETENTION_TIME") : "90";
                        dataHistoryType = "ZIP";
                        dataHistoryRunTime = attribs.get("ARCHIVE_TIME");

                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }
                    try {
                        addFinalNameToTempFileName = "TRUE".equalsIgnoreCase(attribs.get("ADD_FINALNAME_TO_TEMPNAME"));
                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }
                    try {
                        dbDataDepotRetentionPeriod = attribs.get("DB_DATADEPOT_RETENTION_TIME") != null ? attribs.get("DB_DATADEPOT_RETENTION_TIME") : "90";
                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }
                    try {
                        maxDataDepotPersisterThreads = GeneralUtil.getInt(attribs.get("MAX_DATA_DEPOT_THREADS"), maxDataDepotPersisterThreads);
                    } catch (Exception e) {
                    }

                    try {
                        dataHistoryZipPwd = attribs.get("ZIPPWD") != null ? checkEncryption(attribs.get("ZIPPWD"), node, "ZIPPWD") : null;
                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }

                    // This is set even when parsing above failed.
                    hasDataArchive = true;

                } else if (node.getNodeName().equals("DB_ARCHIVE")) {
                    attribs = getAttribs(node);
                    try {
                        dbHistoryPeriod = attribs.get("ARCHIVE_PERIOD") != null ? attribs.get("ARCHIVE_PERIOD") : "5";
                        dbHistoryRootDir = attribs.get("LOCATION") != null ? attribs.get("LOCATION") : "/bridgegate/db_history";
                        dbHistoryRunTime = attribs.get("ARCHIVE_TIME");
                        dbMySqlDumpPath = attribs.get("MYSQLDUMP_PATH") != null ? attribs.get("MYSQLDUMP_PATH") : "/bridgegate/mysql/bin";
                        dbActiveRetentionPeriod = attribs.get("ACTIVE_TRANSACTION_RETENTION_DAYS") != null ? attribs.get("ACTIVE_TRANSACTION_RETENTION_DAYS") : "90";
                        dbHistoricallRetentionPeriod = attribs.get("HISTORICAL_TRANSACTION_RETENTION_DAYS") != null ? attribs.get("HISTORICAL_TRANSACTION_RETENTION_DAYS") : "180";
                        // Backup locations default to the DB history root, with historical backups
                        // in a "backup" subfolder of it.
                        dbBackUpActiveTransLoc = attribs.get("ACTIVE_TRANSACTION_LOCATION") != null ? attribs.get("ACTIVE_TRANSACTION_LOCATION") : dbHistoryRootDir ;
                        dbBackUpHistoryTransLoc = attribs.get("HISTORICAL_TRANSACTION_LOCATION") != null ? attribs.get("HISTORICAL_TRANSACTION_LOCATION") : dbHistoryRootDir + File.separator + "backup";
                        dbMySqlDumpOptions = attribs.get("MYSQLDUMP_OPTIONS") != null ? attribs.get("MYSQLDUMP_OPTIONS") : null;
                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }
                    try {
                        dbHistoryZipPwd = attribs.get("ZIPPWD") != null ? checkEncryption(attribs.get("ZIPPWD"), node, "ZIPPWD") : null;
                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }

                } else if (node.getNodeName().equals("MSMQ_POOL")) {
                    attribs = getAttribs(node);
                    try {
                        minMSMQPoolSize = GeneralUtil.getInt(attribs.get("MIN_SIZE"), minMSMQPoolSize);
                        maxMSMQPoolSize = GeneralUtil.getInt(attribs.get("MAX_SIZE"), maxMSMQPoolSize);
                        maxMSMQPoolAge = GeneralUtil.getInt(attribs.get("MAX_AGE"), maxMSMQPoolAge);
                        maxMSMQIdleAge = GeneralUtil.getInt(attribs.get("MAX_IDLE"), maxMSMQIdleAge);
                        MSMQConnectionTestInterval = GeneralUtil.getInt(attribs.get("CONN_TEST_INTERVAL"), MSMQConnectionTestInterval);
                        msmqtestConnectionTimeout = GeneralUtil.getInt(attribs.get("CONN_TEST_TIMEOUT"), msmqtestConnectionTimeout);
                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }
                } else if (node.getNodeName().equals("TEMPLATE_ARCHIVE")) {
                    attribs = getAttribs(node);
                    try {
                        templateArchiveZipLocation = attribs.get("ARCHIVE_LOCATION") != null ? attribs.get("ARCHIVE_LOCATION") : "/bridgegate/accounts/templateArchive.zip";
                        templateArchivePingRate = attribs.get("PING_RATE") != null ? attribs.get("PING_RATE") : "60000";
                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }
                } else if (node.getNodeName().equals("READ_BUFFER")) {
                    attribs = getAttribs(node);
                    try {
                        String size = attribs.get("SIZE") != null ? attribs.get("SIZE") : "100000";
                        readBufferSize = Integer.valueOf(size);
                        String timeout = attribs.get("TIMEOUT") != null ? attribs.get("TIMEOUT") : "200000";
                        readBufferTimeout = Integer.valueOf(timeout);
                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }
                } else if (node.getNodeName().equals("QUARTZ_PROPERTIES")) {
                    // QUARTZ_PROPERTIES carries no settings read here

                } else if (node.getNodeName().equals("SQL_LOG")) {
                    attribs = getAttribs(node);
                    try {
                        String maxcnt = attribs.get("MAX_ERRORS") != null ? attribs.get("MAX_ERRORS") : "10";
                        maxSqlErrors = Integer.valueOf(maxcnt);
                    } catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }

                } else if (node.getNodeName().equals("MEMORY")) {
                    attribs = getAttribs(node);

                    try {
                        // THROTTLE and THRESHOLD are percentages stored as fractions: 85 becomes
                        // 0.85. When an attribute is absent, the current fraction is scaled up and
                        // back down, so it is kept.
                        setThrottle((GeneralUtil.getFloat(attribs.get("THROTTLE"), throttle * 100F)) / 100F);
                        setMaxMemoryThreshold((GeneralUtil.getFloat(attribs.get("THRESHOLD"), maxMemoryThreshold * 100F)) / 100F);
                        setEmailOccurrence(GeneralUtil.getLong(attribs.get("OCCURRENCE"), getEmailOccurrence()));
                        // Both switches are off unless the attribute is "true", ignoring case.
                        setMemoryManagerEnabled(Boolean.parseBoolean(attribs.get("ENABLE_MEMORY_MANAGER")));
                        setThrottleEnabled(Boolean.parseBoolean(attribs.get("ENABLE_THROTTLING")));

                        maxParserRelations = GeneralUtil
                                .getLong(attribs.get("RECORD_COUNT_FOR_PARALLEL_OUTBOUND_PROCESSING"), maxParserRelations);
                        maxRelationsToKeepInOBLP = GeneralUtil
                                .getLong(attribs.get("RECORD_COUNT_TO_CACHE"), maxRelationsToKeepInOBLP);
                        recordsDifferenceInProcessingForDataHandlerToWait = GeneralUtil
                                .getLong(attribs.get("REC_DIFF_IN_PROCESS_AND_LOAD_TO_WAIT"),
                                        recordsDifferenceInProcessingForDataHandlerToWait);
                        timeInMillisecondsToSleepByDataHandler = GeneralUtil
                                .getLong(attribs.get("TIME_IN_MILLISEC_TO_SLEEP_BY_LOAD"),
                                        timeInMillisecondsToSleepByDataHandler);
                        logMemoryUsedInterval = GeneralUtil
                                .getInt(attribs.get("LOG_MEM_USED_INTERVAL"), logMemoryUsedInterval);

                        logMemoryUsedPercentage = GeneralUtil
                                .getInt(attribs.get("LOG_MEM_USED_PERCENT"), logMemoryUsedPercentage);


                        // Only "On", ignoring case, enables these switches. A missing value turns
                        // them off.
                        memoryManagementSwitchEdi = "On".equalsIgnoreCase(attribs.get("MEMORY_MANAGEMENT_EXECUTION_SWITCH_EDI"));
                        memoryManagementSwitchOther = "On".equalsIgnoreCase(attribs.get("MEMORY_MANAGEMENT_EXECUTION_SWITCH_OTHER"));

                    }
                    catch (Exception e) {
                        Log.error(getClass(), e.getMessage(), e);
                    }
                }

                // All element children are visited after the element's own settings, so nested
                // elements are parsed after their parent.
                NodeList children = node.getChildNodes();

                if (children != null) {
                    int len = children.getLength();
                    for (int i = 0; i < len; i++) {
                        doLoadDOMTree(children.item(i));
                    }
                }
                break;

            case Node.DOCUMENT_NODE:
                Node doc = ((Document) node).getDocumentElement();
                // The root element's VERSION is stored before any of its children are read.
                if (getAttribs(doc) != null) {
                    bridgeGateXMLVersion = getAttribs(doc).get("VERSION");
                }
                if (bridgeGateXMLVersion != null) {
                    Log.debug(getClass(),
                            "loadDOMTree(Node, String) - The BridgeGate.xml version is: [" + bridgeGateXMLVersion + "]");
                }
                doLoadDOMTree(doc);
                break;
            default:
                break;
        }
    }
	
	private void deleteandBackupOldJks(){
		String jksPath = X509PathToKeyStore;
		String parentFolder = new File(jksPath).getParent();
		//Delete all files in the key store folder other than the key store itself
		File[] files = new File(parentFolder).listFiles();
		if(null!=files){
		      for (File file : files)
		      {
		         if (file.isFile() && !(file.getName().equalsIgnoreCase(new File(jksPath).getName()))){
		            file.delete();
		         }
		      }
		}
		try {
			// The copy of the keystore under "backup" is removed as well.
			String backupFilePath = new File(jksPath).getParent()+File.separator+"backup"+File.separator+new File(jksPath).getName();
			if (new File(backupFilePath).exists()){
				(new File(backupFilePath)).delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void addAttributesToMap(Map<String, String> m, NamedNodeMap attrs) {
		for (int j = 0; j < attrs.getLength(); j++) {
			Node attr = attrs.item(j);
			String name = attr.getNodeName();
			String value = attr.getNodeValue();
			// A name that repeats overwrites the earlier value.
			m.put(name, value);
		}
	}

	/**
	 * Method getPortFromURL
	 * 
	 * @param url
	 * @param defaultValue
	 * @return int
	 */
	private int getPortFromURL(String url, int defaultValue) {
		int port;
		try {
			URL u = new URL(url);
			// URL.getPort returns -1 when the URL names no port. defaultValue is used only when
			// the URL is malformed.
			port = u.getPort();
		} catch (MalformedURLException e) {
			Log.warn(getClass(), "Bad URL specified: " + url);
			Log.debug(getClass(), e);
			port = defaultValue;
		}
		return port;
	}

	/**
	 * Method setFtpDataTimeout
	 * 
	 * @param timeout
	 */
	public void setFtpDataTimeout(int timeout) {
		this.ftpDataTimeout = timeout;
	}

	/**
	 * Method getFtpDataTimeout
	 * 
	 */
	public int getFtpDataTimeout() {
		return this.ftpDataTimeout;
	}

	/**
	 * Method setFtpTimeout
	 * 
	 * @param timeout
	 */
	public void setFtpTimeout(int timeout) {
		this.ftpTimeout = timeout;
	}

	/**
	 * Method getFtpTimeout
	 * 
	 */
	public int getFtpTimeout() {
		return this.ftpTimeout;
	}

	/**
	 * Method setFtpSSHTimeout
	 * 
	 * @param timeout
	 */
	public void setFtpSSHTimeout(int timeout) {
		this.ftpSSHTimeout = timeout;
	}

	public int getFtpSSHTimeout() {
		return this.ftpSSHTimeout;
	}

	/**
	 * Method setFtpSSLTimeout
	 * 
	 * @param timeout
	 */
	public void setFtpSSLTimeout(int timeout) {
		this.ftpSSLTimeout = timeout;
	}

	/**
	 * Method getFtpSSLTimeout
	 * 
	 * @return int
	 */
	public int getFtpSSLTimeout() {
		return this.ftpSSLTimeout;
	}

	/**
	 * Method checkEncryption Detects whether the property is encrypted. If it
	 * is not, the attribute on the node is replaced with its encrypted form.
	 * 
	 * @param origString
	 * @param node
	 * @return String the decrypted value
	 */
	private String checkEncryption(String origString, Node node, String attributeName) {
		// Returns the plain value in every case. decrypt hands back its input unchanged when the
		// value has no "ENC" prefix, so equality here means the attribute was stored in plain
		// text. It is then rewritten in encrypted form, and the document is marked for saving.
		try {
			String decrypted = decrypt(origString);

			// A null value is never written back. Values that decrypt to something different are
			// left as they are in the document.
			if (decrypted != null && decrypted.equals(origString)) {
				String encrypted = "ENC" + encrypt(decrypted);
				this.updateAttribute(node, attributeName, encrypted);
			}

			return decrypted;
		} catch (UnsupportedEncodingException | DOMException e) {
			Log.error(this.getClass(), e.getMessage(), e);
			return origString;
		}
	}

	public String encrypt(String decrypted) {
		Crypt crypt = new Crypt(encryptionAlgorithm);
		return crypt.encrypt(decrypted, "ENCRYPTION-KEY-PLACEHOLDER");
	}

	public String decrypt(String origString) throws UnsupportedEncodingException {
		if (origString == null) {
			return null;
		}

		if (origString.startsWith("ENC")) {
			Crypt crypt = new Crypt(encryptionAlgorithm);
			// substring(3) strips the "ENC" prefix. The rest is URL-decoded because
			// updateAttribute URL-encodes every value it writes.
			String encrypted = URLDecoder.decode(origString.substring(3), "UTF-8");
			String decrypted = crypt.decrypt(encrypted, "ENCRYPTION-KEY-PLACEHOLDER");
			
			// On any decryption error the raw value, prefix included, is returned, so callers
			// cannot tell it apart from a successful result by type alone.
			if (!crypt.getErrorMessages().isEmpty()) {
				reportError("An error occurred decrypting an entry in the bridgegate.xml + [" + origString + "]", crypt.getErrorMessages());
				return origString;
			}
			
			return decrypted;
		} else
			return origString;
	}
	
	private void reportError(String msg, Iterable<String> errorMessages) {
		// The joined text is used only as the debug exception message. The error log prints the
		// collection itself.
		String errors = TextUtil.join(errorMessages, ", ");
		Log.error(getClass(), msg + ": " + errorMessages);

		if (Log.isDebug(getClass())) {
			Log.debug(getClass(), new RuntimeException(errors));
		}
	}

	/**
	 * Method updateAttribute Sets the URL-encoded value on the named attribute
	 * of the node and marks the bridgegate.xml document for writing.
	 * 
	 * @param node
	 * @param attributeName
	 * @param value
	 */
	void updateAttribute(Node node, String attributeName, String value) throws DOMException,
			UnsupportedEncodingException {

		NamedNodeMap attrs = node.getAttributes();
		// Attribute names are matched ignoring case, and only the first match is changed. If no
		// attribute matches, nothing is written and the document is not marked for saving.
		for (int j = 0; j < attrs.getLength(); j++) {
			Node attr = attrs.item(j);
			if (attr.getNodeName().equalsIgnoreCase(attributeName)) {
				attr.setNodeValue(URLEncoder.encode(value, "UTF-8"));
				// This flag is the only record that the bridgegate.xml document has changed and
				// needs writing.
				this.bgXmlDocNeedsWrite = true;
				break;
			}
		}
	}

	public long getServerPingRate() {
		return this.pingRate;
	}
	
	@Deprecated
	public List<ServerLoadStats> getServerCluster() {
		return SystemManager.getServerClusterStats();
	}
	public ServerLoadStats getProxyServerLoadStats() {
		
		// Built once and reused. If building fails, the field stays null and the calls below
		// throw.
		if (proxyServerLoadStats == null) {
			try {
				InetAddress inet = SystemManager.getLocalServer();
				this.proxyServerLoadStats = new ServerLoadStats(inet.getHostName().toLowerCase(), BridgeGateController.getInstance().getCommonName(),
						4447, SystemManager.getCluster().getSelf().getSocketAddress().getPort(), inet.getHostAddress(),
						0L, 1.0, false, true, false,
						BridgeGateController.getInstance().getMaxMemoryUseAllowed(), BridgeGateController.getInstance().getMaxConcurrentTransactions());
				proxyServerLoadStats.setOperationSystem(getOperatingSystemInfo());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Memory figures and uptime are refreshed on every call, unlike the fields set at
		// construction.
		proxyServerLoadStats.setTotalMemory(Runtime.getRuntime().totalMemory());
		proxyServerLoadStats.setFreeMemory(Runtime.getRuntime().freeMemory());
		proxyServerLoadStats.updateServerUpTime();
		return proxyServerLoadStats;
	}

	public Map<String, String> getAttribs(Node nodeIn) {
		if (nodeIn == null) {
			return null;
		} else {
			NamedNodeMap attrs = nodeIn.getAttributes();
			// Returns null, not an empty map, both for a null node and for a node with no
			// attributes.
			if (attrs.getLength() > 0) { // has attributes
				HashMap attribTable = new HashMap();
				for (int j = 0; j < attrs.getLength(); j++) {
					Node attr = attrs.item(j);
					attribTable.put(attr.getNodeName(), attr.getNodeValue());
				}
				return attribTable;
			} else { // no attributes
				return null;
			}
		}
	}

	/**
	 * Method getAdapterNameMap
	 * 
	 * @return HashMap
	 */
	public HashMap getAdapterNameMap() {
		return adapterNameMap;
	}

	/**
	 * Method getAdapterMap
	 * 
	 * @return HashMap
	 */
	public HashMap getAdapterMap() {
		return adapterMap;
	}

	/**
	 * Method getEncryptionMap
	 * 
	 * @return HashMap
	 */
	public HashMap getEncryptionMap() {
		return encryptionMap;
	}

	/**
	 * Method refreshWfGroupMap
	 * 
	 * @return Map<String, WorkflowGroup>
	 */
	public Map<String, WorkflowGroup> refreshWfGroupMap() {
		// An empty or missing map needs a full load. Otherwise the incremental reload reuses
		// loaded groups. The template caches are cleared afterwards in both cases.
		if (this.wfGroupMap == null || this.wfGroupMap.size() == 0) {
			loadWfGroupMap();
		} else {
			loadNewWfGroupMap();
		}

		TemplateXMLParser.clearCache();
		OutputTemplateXMLParser.resetCache();
		return wfGroupMap;
	}

	/**
	 * Method reloadWfGroupMap
	 * @param wfGroup 
	 */
	public void reloadWfGroupMap(WorkflowGroup wfGroup) {
		this.getWfGroupMap();
		if (wfGroup != null) {
			System.out.println("Looking for wfGroup: " + wfGroup.toString());
			
			// This key is not lower-cased, while the map keys are, so the old group is found only
			// when the account and group names are already lower-case. If it is not found, the
			// reload forces nothing.
			String wfGroupName = wfGroup.getAccountName() + "/" + wfGroup.getName();
			WorkflowGroup oldGroup = this.getWfGroupMap().get(wfGroupName);
			
			if (this.wfGroupMap == null || this.wfGroupMap.size() == 0) {
				loadWfGroupMap();
			} else {
				loadNewWfGroupMap(oldGroup);
			}
	
			TemplateXMLParser.clearCache();
			OutputTemplateXMLParser.resetCache();
		}
	}
	
	/**
	 * Reloads the wfGroupMap from disk
	 */
	public void loadWfGroupMap() {
		loadWfGroupMap(null, null, null);
	}
	
	/**
	 * Reloads the wfGroupMap from disk
	 */
	public void loadWfGroupMap(String acctName, String wfGroupName, String wfName) {

		long tm = System.currentTimeMillis();
		// The new map is filled completely and swapped in at the end, so readers keep seeing the
		// previous map until the whole load finishes. Accounts or groups filtered out by the name
		// arguments are absent from the result, not carried over.
		Map<String, WorkflowGroup> newWfGroupMap = Maps.newConcurrentMap();
		File dir;
		WorkFlowTemplateMaintenance wftm;
		File tempFile;
		
		dir = new File(accountRootDir);

		String[] accounts = dir.list();
		accounts = filterToActiveAccounts(accounts);
		
		
		if (accounts != null && accounts.length > 0) {
			
			
			Map<String, Integer> wfGrpDetails = null;
			Map<String, Integer> xfDetails = null;
			// The two cross-reference maps are fetched once per load to avoid one database query
			// per name. If the fetch fails they stay null, and each lookup below then throws into
			// its own catch, leaving that group or workflow without an xref id.
			if (isServerMode()) {
				try {
					BridgegatePersister bgp = BridgegatePersister.getInstance();
					wfGrpDetails = bgp.getWorkFlowGroups();
					xfDetails = bgp.getxRefDetails();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < accounts.length; i++) {
				if (acctName == null || accounts[i].equalsIgnoreCase(acctName)) {
					try {
	
						tempFile = new File(accountRootDir + "/" + accounts[i]);
	
						if (tempFile.isDirectory()) {
	
							dir = new File(tempFile.getAbsolutePath());
	
							String[] workflowGroups = dir.list();
	
							if (workflowGroups != null && workflowGroups.length > 0) {
								for (int iwfD = 0; iwfD < workflowGroups.length; iwfD++) {
									if (wfGroupName == null || workflowGroups[iwfD].equalsIgnoreCase(wfGroupName)) {
	
										dir = new File(accountRootDir + "/" + accounts[i] + "/" + workflowGroups[iwfD]);
	
										if (dir.isDirectory()) {
	
											WorkflowGroup wfGroup = new WorkflowGroup();
											wfGroup.setAccountName(accounts[i]);
											wfGroup.setName(workflowGroups[iwfD].toLowerCase());
	
											if (isServerMode()) {
												try {
													String wfGrpName = workflowGroups[iwfD].trim().toLowerCase();
													
													// Lookups use the trimmed, lower-cased name. Names
													// missing from the prefetched map fall back to a
													// single-name query.
													if (wfGrpDetails.containsKey(wfGrpName)) {
														wfGroup.setXrefID(wfGrpDetails.get(wfGrpName));
													} else {
														BridgegatePersister bgp = BridgegatePersister.getInstance();
														int id = bgp.getWorkFlowGroupId(wfGrpName);
														wfGroup.setXrefID(id);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
	
											try {
												// Now we loop on each wf file
												dir = new File(tempFile.getAbsolutePath() + "/" + workflowGroups[iwfD]);
	
												String[] wfFiles = dir.list(new FileFilter("*.xml"));
	
												wftm = new WorkFlowTemplateMaintenance();
												wftm.setWorkflowGroup(wfGroup);
	
												if (wfFiles != null) {
													for (int fi = 0; fi < wfFiles.length; fi++) {
	
														// A wfName filter matches the file name ignoring
														// case, with ".xml" appended, e.g. "orders" matches
														// "Orders.xml".
														if (wfName == null || wfFiles[fi].equalsIgnoreCase(wfName + ".xml")) {
	
															File wfFile = new File(accountRootDir + "/" + accounts[i] + "/" + workflowGroups[iwfD] + "/" +
																wfFiles[fi]);
	
															try {
																wftm.setAccount(accounts[i]);
	
																Workflow wf = wftm.readTemplate(wfGroup, wfFile.getAbsolutePath());
																// A workflow is kept only if it has a non-empty name
																// and an id. Otherwise it is logged and skipped, and
																// the rest of the group still loads.
																if (wf.getName() != null && wf.getName().length() > 0 && wf.getId() != null) {
	
																	if (isServerMode()) {
																		try {
																			String wfXfName = wf.getName().trim().toLowerCase();
																			
																			if (xfDetails.containsKey(wfXfName)) {
																				wf.setXrefID(xfDetails.get(wfXfName));
																			} else {
																				BridgegatePersister bgp = BridgegatePersister.getInstance();
																				int id = bgp.getWorkFlowXrefId(wfXfName);
																				wf.setXrefID(id);
																			}
	
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
	
																	// Workflows are keyed by lower-cased name, so two
																	// files whose names differ only in case overwrite
																	// each other.
																	wfGroup.getWorkFlowMap().put(wf.getName().toLowerCase(), wf);
																	wf.setWfGroup(wfGroup);
	
																	// Workflows listed for real-time logging get logging
																	// level 0.
																	if (realTimeLoggingList.contains(wf.getWfKey())) {
																		wf.setLoggingLevel(Workflow.LOG_ALL);
																	}
																} else {
	
																	if (wfFile != null && wfFile.getAbsolutePath() != null) {
																		Log
																			.error(
																				getClass(),
																				"loadWfGroupMap(String, String, String) did not load an apparently invalid Workflow XML file with name="
																					+ wfFile.getAbsolutePath());
																	}
																}
															} catch (Exception e) {
																Log
																	.error(
																		getClass(),
																		"loadWfGroupMap(String, String, String) Problem loading Workflow XML file with name="
																			+ accountRootDir
																			+ "/"
																			+ accounts[i]
																			+ "/"
																			+ workflowGroups[iwfD]
																			+ "/" + wfFiles[fi]);
																if (Log.isDebug(getClass())) {
																	Log
																		.debug(
																			getClass(),
																			"loadWfGroupMap(String, String, String) Exception: ",
																			e);
																}
															}
														}
													}
												}
	
												loadSchedulesForWFGroup(wfGroup, dir, false);
	
											} catch (Throwable e) {
												Log.error(getClass(), "loadWfGroupMap(String, String, String)", e);
												if (Log.isDebug(getClass())) {
													Log
														.debug(
															getClass(),
															"loadWfGroupMap(String, String, String) - Unable to load template: ["
																+ workflowGroups[iwfD] + "]");
												}
											}
	
											// The key is "account/group", both lower-cased.
											// Lookups elsewhere must use the same form. The group
											// is added even when its workflows or schedules failed
											// to load.
											newWfGroupMap.put(wfGroup.getAccountName().toLowerCase() + "/" + wfGroup.getName().toLowerCase(), wfGroup);
										} // END IF DIR IS A DIRECTORY
									} // END IF WORKFLOW GROUP NAME IS EMPTY OR
										// EQUAL TO WORKFLOW GROUP NAME
								}
							}
						}
					} catch (Throwable e) {
						Log.error(getClass(), "loadWfGroupMap(String, String, String)", e);
						if (Log.isDebug(getClass())) {
							Log.debug(getClass(), "loadWfGroupMap(String, String, String) - Unable to load template: [" + accounts[i] + "]");
						}
					}
				}
			} // END LOOP THROUGH ACCOUNTS
		}
		
		this.wfGroupMap = newWfGroupMap;
		if (Log.isDebug(getClass())) {
			Log.debug(getClass(), "loadWfGroupMap(String, String, String) Time=" + (System.currentTimeMillis() - tm) + "\n\n"); //$NON-NLS-1$
		}
	}

	/**
	 * Removes any account that is inactive
	 * 
	 * @param accounts
	 * @return
	 */
	private String[] filterToActiveAccounts(String[] accounts) {
		Set<String> accountList = new HashSet<String>();
		if (accounts != null) {
			for (String accountName : accounts) {
				accountList.add(accountName);
			}
			// The active-account filter is skipped in server mode "C" and for the regression-test
			// login server. If the lookup fails, every account on disk is kept.
			if (!"C".equals(serverMode) && !"REGRESSION TEST".equals(loginServer)) {

				try {
					Collection<String> activeAccounts = AdminPersister.getInstance().getAllActiveAccounts().keySet();
					accountList.retainAll(activeAccounts);
				} catch (BridgeGateException bge) {
					Log.warn(getClass(), "There was an error getting active accounts. Returning all accounts");
				} catch (NullPointerException npe) {
					Log.warn(getClass(), "There was an error getting active accounts. Returning all accounts");
				}
			}
		}

		// Null input gives an empty array. Duplicates are dropped and the directory listing order
		// is not kept.
		return accountList.toArray(new String[accountList.size()]);
	}

	/**
	 * Method loadNewWfGroupMap
	 */
	private void loadNewWfGroupMap() {
		loadNewWfGroupMap(null);
	}
	
	/**
	 * Reloads the wfGroupMap from disk
	 */
	private void loadNewWfGroupMap(WorkflowGroup wfGroupToForceReload) {
		// Unlike loadWfGroupMap, this keeps the existing WorkflowGroup objects and only reads
		// workflow files not already loaded into them. Only the forced group, or a group new on
		// disk, starts empty.
		Map<String, WorkflowGroup> newWfGroupMap = Maps.newConcurrentMap();
		File dir;
		WorkFlowTemplateMaintenance wftm;
		
		File tempFile;
		dir = new File(accountRootDir);

		String[] accounts = dir.list();
		accounts = filterToActiveAccounts(accounts);
		if (accounts != null && accounts.length > 0) {
			for (int i = 0; i < accounts.length; i++) {
				try {
					tempFile = new File(accountRootDir + "/" + accounts[i]);

					if (tempFile.isDirectory()) {

						dir = new File(tempFile.getAbsolutePath());

						String[] workflowGroups = dir.list();

						if (workflowGroups != null && workflowGroups.length > 0) {
							for (int iwfD = 0; iwfD < workflowGroups.length; iwfD++) {
								dir = new File(accountRootDir + "/" + accounts[i] + "/" + workflowGroups[iwfD]);

								if (dir.isDirectory()) {

									// The existing group should be populated
									// with the new wfs
									WorkflowGroup wfGroup = this.wfGroupMap.get(accounts[i].toLowerCase() + "/"
											+ workflowGroups[iwfD].toLowerCase());
									// The replacement group is also put into the current map right
									// away, so readers of the current map see it before the swap
									// below.
									if (wfGroup == null || (wfGroupToForceReload != null && wfGroup.equals(wfGroupToForceReload))) {
										wfGroup = new WorkflowGroup();
										wfGroupMap.put(accounts[i].toLowerCase() + "/" + workflowGroups[iwfD].toLowerCase(), wfGroup);
									}
									wfGroup.setAccountName(accounts[i]);
									wfGroup.setName(workflowGroups[iwfD].toLowerCase());

									try {
										// Now we loop on each wf file
										dir = new File(tempFile.getAbsolutePath() + "/" + workflowGroups[iwfD]);

										String[] wfFiles = dir.list(new FileFilter("*.xml"));

										wftm = new WorkFlowTemplateMaintenance();
										wftm.setWorkflowGroup(wfGroup);

										if (wfFiles != null) {
											for (int fi = 0; fi < wfFiles.length; fi++) {

													// Five characters is the shortest name with at least
													// one character before ".xml". For example, "a.xml"
													// gives the workflow name "a".
													if (wfFiles[fi] != null && wfFiles[fi].length() >= 5) {
														File wfFile = new File(accountRootDir + "/" + accounts[i] + "/" + workflowGroups[iwfD] + "/" +
															wfFiles[fi]);
														// File name without the ".xml" extension
														String workflowName = wfFiles[fi].substring(0, wfFiles[fi].length() - 4);														
														
														// Workflows already in the group are not reread, so
														// edits to an existing file are picked up only
														// through a forced reload of its group or a full
														// load.
														if (wfGroup.getWorkflowByName(workflowName) == null) {
															try {
					
																Workflow wf = wftm.readTemplate(wfGroup, wfFile.getAbsolutePath());
																wf.setWfGroup(wfGroup);
	
		                                                        if (realTimeLoggingList.contains(wf.getWfKey())) {
		                                                            wf.setLoggingLevel(Workflow.LOG_ALL);
		                                                        }
																
																
																if (wf.getName() != null && wf.getName().length() > 0 && wf.getId() != null) {
		                                                            // A workflow is stored only when its internal name
		                                                            // equals its file name, ignoring case.
		                                                            if (wf.getName().equalsIgnoreCase(workflowName)) {
		                                                            	wfGroup.getWorkFlowMap().put(wf.getName().toLowerCase(), wf);
		                                                            }
																} else {
					
																	if (wfFile != null && wfFile.getAbsolutePath() != null) {
																		Log
																			.error(
																				getClass(),
																				"loadWfGroupMap(String, String, String) did not load an apparently invalid Workflow XML file with name="
																					+ wfFile.getAbsolutePath());
																	}
																}
					
															} catch (Exception e) {
																Log.debug(this.getClass(), "An error occurred while refreshing the workflow group: " + e.getMessage());
															}
														}
													}
											}
										}
										
										// The true flag is what differs from the full load's
										// schedule call.
										loadSchedulesForWFGroup(wfGroup, dir, true);
									} catch (Exception e) {
										Log.error(getClass(), "loadNewWfGroupMap()", e);
										Log.debug(getClass(), "loadNewWfGroupMap() - Unable to load template: [" + workflowGroups[iwfD] + "]");
									}

									newWfGroupMap.put(wfGroup.getAccountName().toLowerCase() + "/" + wfGroup.getName().toLowerCase(), wfGroup);
								}
							}
						}
					}
				} catch (Exception e) {
					Log.error(getClass(), "loadNewWfGroupMap()", e);
					Log.debug(getClass(), "loadNewWfGroupMap() - Unable to load template: [" + accounts[i] + "]");
				}
			}
		}
		this.wfGroupMap = newWfGroupMap;
	}

	/**
	 * Method getWfGroupByName
	 * 
	 * @param name
	 * @return WorkflowGroup
	 */
	public WorkflowGroup getWfGroupByName(String accountName, String name) {
		return getWfGroupByName(accountName, name, true);
	}

	/**
	 * Method getWfGroupByName
	 * 
	 * @param name
	 * @param doClone
	 *            If true clone the workflow group.
	 * @return WorkflowGroup
	 */
	public WorkflowGroup getWfGroupByName(String accountName, String name, boolean doClone) {
		WorkflowGroup wfg = this.getWfGroupMap().get(accountName + "/" + name);
		// Cloning by default keeps callers from changing the group shared through the map.
		if (wfg != null && doClone) {
			wfg = (WorkflowGroup) wfg.clone();
		}
		return wfg;
	}

    public Workflow getWorkflowByName(String accountName, String grpName, String workFlowName) {
        return getWorkflowByName(accountName, grpName, workFlowName, true);
    }

    public Workflow getWorkflowByName(String accountName, String grpName, String workFlowName, boolean doClone) {
        // Groups are keyed as "account/group", e.g. account "acme" and group "orders" give
        // "acme/orders"; the match is case-sensitive here, unlike the account filters below.
        WorkflowGroup wfg = getWfGroupMap().get(accountName + "/" + grpName);

        if (wfg == null) {
            return null;
        }

        Workflow wf = wfg.getWorkflowByName(workFlowName);

        if (wf != null) {
            // Cloning by default keeps callers from changing the cached workflow; pass false only
            // for read-only use.
            if (doClone) {
                wf = (Workflow) wf.clone();
            }
        }

        return wf;

    }

    public Schedule getScheduleByName(String accountName, String grpName, String ScheduleName, boolean doClone) {
        WorkflowGroup wfg = getWfGroupMap().get(accountName + "/" + grpName);

        if (wfg == null) {
            return null;
        }

        Schedule sched = wfg.getSchedule(ScheduleName);

        if (sched != null) {
            if (doClone) {
                sched = (Schedule) sched.clone();
            }
        }

        return sched;
    }

    public ArrayList getWorkflowNamesForWfGroup(String accountName, String grpName) throws Exception {
        return getWorkflowNamesForWfGroup(accountName, grpName, false);
    }

    public ArrayList<String> getWorkflowNamesForWfGroup(String accountName, String grpName, boolean excludeDisabled) throws Exception {
        return getWorkflowNamesForWfGroup(accountName, grpName, excludeDisabled, false);
    }

    public ArrayList<String> getWorkflowNamesForWfGroup(String accountName, String grpName, boolean excludeDisabled, boolean doClone) throws Exception {
        WorkflowGroup wfGroup = getWfGroupByName(accountName, grpName, doClone);
        ArrayList<String> list = new ArrayList<>();

        if (wfGroup != null) {
            if (!excludeDisabled) {
                Map<String, Workflow> wfMap = wfGroup.getWorkFlowMap();
                for (String wfName : wfMap.keySet()) {
                    list.add(wfName);
                }
            } else {
                list.addAll(wfGroup.getEnabledWfNames());
            }

            // Names are sorted so callers get a stable order regardless of map iteration order.
            Collections.sort(list);
        }

        return list;
    }

    public List<String> getWorkflowNamesForAccount(String accountName) throws Exception {
        List<String> list = new ArrayList<>();

        List<WorkflowGroup> wfGroupList = getWfGroupsByAccount(accountName);

        for (WorkflowGroup wfGroup : wfGroupList) {
            if (wfGroup != null) {
                Map wfMap = wfGroup.getWorkFlowMap();
                list.addAll(wfMap.keySet());
                // Sorting inside the loop keeps the list sorted after each group; the result is
                // the merged, sorted set of names, which may hold duplicates across groups.
                Collections.sort(list);
            }
        }

        return list;
    }

    public ArrayList<WorkflowGroup> getWfGroupsByAccount(String accountName) {
        ArrayList retList = new ArrayList<>();
        Collection groups = getWfGroupMap().values();
        Iterator itr = groups.iterator();

        while (itr.hasNext()) {
            WorkflowGroup cg = (WorkflowGroup) itr.next();

            // Account names match ignoring case, so "Acme" and "acme" return the same groups.
            if (cg.getAccountName().equalsIgnoreCase(accountName)) {
                retList.add(cg);
            }
        }

        Collections.sort(retList);
        return retList;
    }

    public String getWorkflowJSONByAccount(String accountName, String wfgName, String workflowName) {
        StringBuilder json = new StringBuilder("");
        Workflow wf = getWorkflowByName(accountName, wfgName, workflowName);
        // Throws a NullPointerException when the workflow does not exist.
        return wf.toJSON(2);
    }


    public String getWfGroupsJSONByAccount(String accountName) {
        StringBuilder json = new StringBuilder("");
        ArrayList<WorkflowGroup> wfg = getWfGroupsByAccount(accountName);
        Iterator itr;
        boolean firstTime = true;
        // Produces a JSON fragment, e.g. "workflow_groups": [ {...}, {...} ], with no enclosing
        // braces; an account with no groups gives an empty array.
        json.append(TextUtil.quote("workflow_groups") + ": [");
        itr = wfg.iterator();

        while (itr.hasNext()) {
            WorkflowGroup cg = (WorkflowGroup) itr.next();

            if (!firstTime) {
                json.append(", ");
            }

            json.append(cg.toJSON());
            firstTime = false;
        }

        json.append("]");
        return json.toString();
    }


    /**
     * The map loads lazily; an empty map is treated as not loaded and triggers another load on
     * each call.
     */
    public Map<String, WorkflowGroup> getWfGroupMap() {
        if (wfGroupMap == null || wfGroupMap.isEmpty()) {
            loadWfGroupMap();
        }
        return wfGroupMap;
    }

    public List<Schedule> getSchedulesForWorkflow(String accountName, String wfGroupName, String workflowName) {
        List<Schedule> refList = new ArrayList<>();
        if (accountName == null || wfGroupName == null || workflowName == null) {
            return refList;
        }

        for (Iterator iter = getWfGroupMap().values().iterator(); iter.hasNext();) {
            WorkflowGroup wfGroup = (WorkflowGroup) iter.next();

            // Unlike getWfGroupsByAccount, the account match here is case-sensitive.
            if (!accountName.equals(wfGroup.getAccountName())) {
                continue;
            }

            List<Schedule> scheds = wfGroup.getSchedules();

            for (Schedule sched : scheds) {
                if (sched.referencesWorkflow(wfGroupName, workflowName)) {
                    refList.add(sched);
                }
            }
        }

        return refList;
    }

    public ArrayList getWfGroupKeysSorted() {
        Map<String, WorkflowGroup> workflowGroups = getWfGroupMap();

        ArrayList list = new ArrayList();
        Iterator it = workflowGroups.keySet().iterator();

        while (it.hasNext()) {
            list.add(it.next());
        }

        Collections.sort(list);
        return list;
    }

    public ArrayList<WorkflowGroup> getWfGroups() {
        Map<String, WorkflowGroup> workflowGroups = getWfGroupMap();

        ArrayList list = new ArrayList();
        Iterator it = workflowGroups.values().iterator();

        while (it.hasNext()) {
            WorkflowGroup wfg = (WorkflowGroup) it.next();
            if (wfg != null) {
                list.add(wfg);
            }
        }

        return list;
    }

    public List<String> getWfGroupNamesForAccountSorted(String accountName) {
        Map<String, WorkflowGroup> workflowGroups = getWfGroupMap();
        ArrayList list = new ArrayList();
        Iterator it = workflowGroups.values().iterator();

        while (it.hasNext()) {
            WorkflowGroup wfg = (WorkflowGroup) it.next();
            if (wfg != null) {
                String wfGroupName = wfg.getName();

                if (accountName.equals(wfg.getAccountName())) {
                    list.add(wfGroupName);
                }
            }
        }

        Collections.sort(list);
        return list;
    }


    public HashMap getWfGroupsByAccountGroupedByAdapterType(String accountName) {
        HashMap retMap = new HashMap();
        //Get list of service adapters
        ArrayList adapters = AdapterFactory.getServiceAdapterList();
        Iterator itr = adapters.iterator();

        while (itr.hasNext()) {
            AdapterBase ab = (AdapterBase) itr.next();
            // An explicit ADAPTER_TYPE attribute takes precedence over the adapter's declared
            // type.
            String adapType = (String) ab.getAdapterAttributeMap().get("ADAPTER_TYPE");

            if (adapType == null || adapType.length() < 1) {
                adapType = ab.getAdapterType();
            }

            ArrayList lst = (ArrayList) retMap.get(adapType);

            if (lst == null) {
                lst = new ArrayList();
            }

            //Add workflow groups of account filtered by adapter type to results
            lst.add(getWfGroupsByAccountFilterServicesAdapterType(accountName, adapType));
            retMap.put(adapType, lst);
        }

        return retMap;
    }

    public List<Workflow> getWorkFlowsByAdaptrAndParams(String itemType, String adapterType, Map<String, String> adaptrParams, boolean processPDCPort, String remoteXmlPath) {
        List<Workflow> retList = new ArrayList<>();
        try {
            Collection<WorkflowGroup> groups = getWfGroupMap().values();
            for (WorkflowGroup wfg : groups) {
                retList.addAll(wfg.getWorkFlowsByAdaptrAndParams(itemType, adapterType, adaptrParams, processPDCPort, remoteXmlPath));
            }
        } catch (Exception ex) {
            // Any failure is logged at debug level and whatever was collected so far is returned.
            Log.debug(BridgeGateController.class, "Exception getWorkflowsByAdaptTypeOptSvc() ", ex);
        }
        return retList;
    }


    public ArrayList getWfGroupsByAccAndAdaptTypeOptSvc(String accountName, String adapterType, boolean svcOnly) {
        ArrayList retList = new ArrayList();
        Collection groups = getWfGroupMap().values();
        Iterator itr = groups.iterator();

        while (itr.hasNext()) {
            WorkflowGroup cg = (WorkflowGroup) itr.next();

            // The account name "ALL" in any case selects groups of every account.
            if ("ALL".equalsIgnoreCase(accountName) || cg.getAccountName().equalsIgnoreCase(accountName)) {
                cg = cg.getWorkFlowGroupByAdaptOptSvc(adapterType, svcOnly);

                // Groups left with no matching workflows after filtering are dropped.
                if (cg.getWorkFlowMap().size() > 0) {
                    retList.add(cg);
                }
            }
        }

        return retList;
    }


    public ArrayList getWfGroupsByAccountFilterServicesAdapterType(String accountName, String adapterType) {
        ArrayList retList = new ArrayList();
        Collection groups = getWfGroupMap().values();
        Iterator itr = groups.iterator();

        while (itr.hasNext()) {
            WorkflowGroup cg = (WorkflowGroup) itr.next();

            if (cg.getAccountName().equalsIgnoreCase(accountName)) {
                cg = cg.getWorkFlowGroupByAdaptOptSvc(adapterType, false);

                if (cg.getWorkFlowMap().size() > 0) {
                    retList.add(cg);
                }
            }
        }

        return retList;
    }

    public ArrayList getWfGroupsByAccountFilterServices(String accountName) {
        ArrayList retList = new ArrayList();
        Collection groups = getWfGroupMap().values();
        Iterator itr = groups.iterator();

        while (itr.hasNext()) {
            WorkflowGroup cg = (WorkflowGroup) itr.next();

            if (cg.getAccountName().equalsIgnoreCase(accountName)) {
                cg = cg.getWorkFlowGroupServicesOnly();

                if (cg.getWorkFlowMap().size() > 0) {
                    retList.add(cg);
                }
            }
        }

        return retList;
    }

    public ArrayList getWfGroupByAccount(String account) {
        ArrayList list = new ArrayList();

        Iterator it = getWfGroupKeysSorted().iterator();

        while (it.hasNext()) {
            String key = (String) it.next();

            // The trailing slash keeps account "ab" from matching keys of account "abc".
            if (key.startsWith(account + "/")) {
                list.add(getWfGroupMap().get(key));
            }
        }

        Collections.sort(list);
        return list;
    }

    /**
      * @param map the wfGroupMap to set
      */
    public void setWfGroupMap(Map map) {
        this.wfGroupMap = map;
    }

    /**
      *     returns a hashmap of key='accountname/wfgroupname' value='array of schedules'
      *
      */
    @Override
    public HashMap<String, List<Schedule>> getWfGroupSchedules() {
        return getWfGroupSchedules(false);
    }

    /**
      *     returns a hashmap
      *     @params true => if only enabled -- else get everything
      *     returns
      *             key = 'accountname/wfgroupname'
      *             value = 'array of schedules'
      *
      */
    public HashMap<String, List<Schedule>> getWfGroupSchedules(boolean enabledonly) {
        HashMap<String, List<Schedule>> schedules = new HashMap<>();
        Iterator wfGroupItr = getWfGroupMap().values().iterator();

        while (wfGroupItr.hasNext()) {
            WorkflowGroup wfGroup = (WorkflowGroup) wfGroupItr.next();
            List<Schedule> scheduleList = wfGroup.getSchedules();

            if (enabledonly) {
                // Only groups with at least one enabled schedule get an entry; groups with none
                // are absent rather than mapped to an empty list.
                List<Schedule> enabledList = new ArrayList<>(1);

                for (Schedule sched : scheduleList) {
                    if (sched.isEnabled()) {
                        enabledList.add(sched);
                    }
                }

                if (enabledList != null && enabledList.size() > 0) {
                    schedules.put(wfGroup.getAccountName() + "/" + wfGroup.getName(), enabledList);
                }
            } else {
                if (scheduleList != null && scheduleList.size() > 0) {
                    // Without the filter the group's own schedule list is stored, not a copy.
                    schedules.put(wfGroup.getAccountName() + "/" + wfGroup.getName(), scheduleList);
                }
            }
        }

        return schedules;
    }

    /**
      *     returns a hashmap with key= 'account name/wfgroupname' value='list of services'
      *
      */
    public HashMap<String, List<Service>> getWfGroupServices() {
        return getWfGroupServices(false);
    }

    /**
      *     returns a hashmap with key= 'account name/wfgroupname' value='list of services'
      *     @params true => only get enabled ones
      */
    public HashMap<String, List<Service>> getWfGroupServices(boolean enabledonly) {
        HashMap<String, List<Service>> services = new HashMap<>();
        Iterator wfGroupItr = getWfGroupMap().values().iterator();

        while (wfGroupItr.hasNext()) {
            WorkflowGroup wfGroup = (WorkflowGroup) wfGroupItr.next();
            List<Service> rtpList = wfGroup.getServices();

            if (enabledonly) {
                List<Service> enabledList = new ArrayList<>(1);

                for (Service svc : rtpList) {
                    if (svc.isEnabled()) {
                        // Enabled services are cloned, while the unfiltered branch returns the
                        // group's own lists.
                        enabledList.add((Service) svc.clone());
                    }
                }

                if (enabledList != null && enabledList.size() > 0) {
                    services.put(wfGroup.getAccountName() + "/" + wfGroup.getName(), enabledList);
                }
            } else {
                if (rtpList != null && rtpList.size() > 0) {
                    services.put(wfGroup.getAccountName() + "/" + wfGroup.getName(), rtpList);
                }
            }
        }

        return services;
    }

    /**
      *     returns clones of the enabled services (optionally of one account) whose
      *     first get-data adapter is of the given type and that may run on this server.
      */
    public ArrayList<Service> getServicesByTypeAccount(String type, String user, String account) {
        Iterator wfGroupItr = getWfGroupMap().values().iterator();
        ArrayList<Service> serviceList = new ArrayList<>();

        while (wfGroupItr.hasNext()) {
            WorkflowGroup wfGroup = (WorkflowGroup) wfGroupItr.next();
            List<Service> rtpList = wfGroup.getServices();

            for (Service sch : rtpList) {
                try {
                    if (sch.isEnabled() && (account == null || sch.getAccountName().equals(account))) {
                        //check if its the same adapter type we're looking for
                        Workflow wf = wfGroup.getWorkflowByName(sch.getContainingWorkflow());
                        GetData gd = wf.getFirstGetData();

                        AdapterBase iadapter = (AdapterBase) gd.getAdapter(wf.getWfSession());
                        // A fresh session is built from the service's own account so the adapter
                        // resolves predefined settings for that account, not for the workflow's
                        // stored session.
                        WFSession wfSession = new WFSession();
                        wfSession.setAccount(AdminPersister.getInstance().getAccountByName(sch.getAccountName()));

                        // If the account cannot be loaded or has no name, a bare account carrying
                        // only the name stands in so later lookups still see the right account
                        // name.
                        if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
                            wfSession.setAccount(new Account(sch.getAccountName()));
                        }

                        iadapter.setSession(wfSession);

                        String predef = (iadapter != null && iadapter.getAdapterAttributeMap() != null) ? (String) iadapter.getAdapterAttributeMap().get("PREDEFINED") : null;

                        // Predefined settings must be applied before RUN_ON_PRIMARY and
                        // ENABLE_DISTRIBUTED_FILE_PROC are read, since they may fill those
                        // attributes.
                        iadapter.initPredefinedSettings(predef, "IN");

                        boolean runOnPrimary = false;

                        if (iadapter != null && iadapter.getAdapterAttributeMap() != null) {
                            runOnPrimary = "TRUE".equals(iadapter.getAdapterAttributeMap().get("RUN_ON_PRIMARY"));
                            // A file adapter with distributed file processing enabled is treated
                            // like a primary-only adapter, so only the primary server lists it.
                            if (!runOnPrimary && iadapter instanceof FileAdapter) { //if it's already primary don't care
                                if ("TRUE".equals(((iadapter).getAdapterAttributeMap().get("ENABLE_DISTRIBUTED_FILE_PROC")))) {
                                    runOnPrimary = true;
                                }
                            }
                        } else { //RTP PREV ADAPTERS ADAPTERS, ie asset file, excel file, validated xml file-- etc. HAVE TO USE GETDATA
                            if (gd != null && gd.runOnPrimary()) {
                                runOnPrimary = gd.runOnPrimary();
                            }
                        }

                        // A service is kept when its adapter has no primary-only requirement, or
                        // when this node is the primary; otherwise the primary picks it up.
                        if (!runOnPrimary
                                || (runOnPrimary && isPrimaryServer())) {
                            if (gd != null && gd.getAdapter(wfSession) != null
                                    && type.equals(gd.getAdapter(wfSession).getAdapterType())) {
                                // The stored service is never handed out here; callers get a clone
                                // and may change it freely.
                                sch = (Service) sch.clone();
                                serviceList.add(sch);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    continue;
                }
            }
        }

        return serviceList;
    }

    /**
     * All xref lookups are synchronized on the class, so only one of them runs at a time across
     * threads.
     */
    public static synchronized String getXRefName(String name) {
        String id = xrefNameMap.get(name);

        if (id == null) {
            BridgegatePersister bgp = BridgegatePersister.getInstance();
            // Names longer than 200 characters are cut to 200 before lookup and caching, so long
            // names sharing that prefix resolve to the same id; the first cache check still uses
            // the full name.
            name = StringUtils.left(name, 200);

            id = bgp.getXRefID(name, "get_xref_name");
            // A null id is not cached, so unknown names are looked up in the database on every
            // call.
            if (id != null) {
                xrefNameMap.put(name, id);
            }
        }

        return id;
    }

    public static synchronized String getXRefAdapterType(String name) {
        String id = xrefAdapterTypeMap.get(name);
        if (id == null) {
            BridgegatePersister bgp = BridgegatePersister.getInstance();
            id = bgp.getXRefID(name, "get_xref_adapter_type");
            if (id != null) {
                xrefAdapterTypeMap.put(name, id);
            }
        }
        return id;
    }

    public static synchronized String getXRefStatus(String name) {
        String id = xrefStatusMap.get(name);
        if (id == null) {
            BridgegatePersister bgp = BridgegatePersister.getInstance();
            id = bgp.getXRefID(name, "get_xref_status");
            if (id != null) {
                xrefStatusMap.put(name, id);
            }
        }
        return id;
    }

    public static synchronized String getXRefWFItemType(String name) {
        String id = xrefWFItemTypeMap.get(name);
        if (id == null) {
            BridgegatePersister bgp = BridgegatePersister.getInstance();
            id = bgp.getXRefID(name, "get_xref_wf_item_type");
            if (id != null) {
                xrefWFItemTypeMap.put(name, id);
            }
        }
        return id;
    }

    /**
      *     returns clones of the enabled services whose first get-data adapter type
      *     is one of the given types and that may run on this server.
      */
    public ArrayList<Service> getServicesByTypes(ArrayList<String> types) {
        Map<String, WorkflowGroup> wfgMap = getWfGroupMap();

        // The whole scan holds the map's monitor; other code that locks the same map waits until
        // the list is built.
        synchronized (wfgMap) {
            Iterator wfGroupItr = wfgMap.values().iterator();
            ArrayList<Service> serviceList = new ArrayList<>();
            if (Log.isDebug(this.getClass())) {
                Log.debug(this.getClass(), "BridgeGateController:getServicesByTypes> looking for: " + types);
            }

            while (wfGroupItr.hasNext()) {
                WorkflowGroup wfGroup = (WorkflowGroup) wfGroupItr.next();
                List<Service> rtpList = wfGroup.getServices();

                for (Service sch : rtpList) {
                    if (Log.isDebug(this.getClass())) {
                        Log.debug(this.getClass(), "BridgeGateController:getServicesByTypes> is Svc: " + sch.getName() + "  isEnabled="
                                + sch.isEnabled());
                    }
                    try {
                        if (sch.isEnabled()) {
                            //check if its the same adapter type we're looking for
                            Workflow wf = wfGroup.getWorkflowByName(sch.getContainingWorkflow());
                            GetData gd = wf.getFirstGetData();

                            // Unlike getServicesByTypeAccount, this uses the GetData step's own
                            // session and applies no predefined settings, so RUN_ON_PRIMARY comes
                            // only from the stored attributes.
                            AdapterBase iadapter = (AdapterBase) gd.getAdapter(gd.getWfSession());

                            boolean runOnPrimary = false;

                            if (iadapter != null && iadapter.getAdapterAttributeMap() != null) {
                                runOnPrimary = "TRUE".equals(iadapter.getAdapterAttributeMap().get("RUN_ON_PRIMARY"));
                            } else {//RTP PREV ADAPTERS ADAPTERS, ie asset file, excel file, validated xml file-- etc. HAVE TO USE GETDATA
                                if (gd != null && gd.runOnPrimary()) {
                                    runOnPrimary = gd.runOnPrimary();
                                }
                            }

                            if (!runOnPrimary
                                    || (runOnPrimary && isPrimaryServer())) {
                                // The type match reads the adapter through the workflow session,
                                // which may differ from the session used for the primary check
                                // above.
                                if (gd != null && gd.getAdapter(wf.getWfSession()) != null
                                        && types.contains(gd.getAdapter(wf.getWfSession()).getAdapterType())) {
                                    sch = (Service) sch.clone();
                                    serviceList.add(sch);
                                } else {
                                    if (Log.isDebug(this.getClass())) {
                                        Log.debug(this.getClass(), "BridgeGateController:getServicesByTypes> is Svc: " + sch.getName() + "   getData.AdapterType="
                                                + (gd != null && gd.getAdapter(wf.getWfSession()) != null ? gd.getAdapter(wf.getWfSession()).getAdapterType() : "NULL"));
                                    }
                                }
                            } else {
                                if (Log.isDebug(this.getClass())) {
                                    Log.debug(this.getClass(), "BridgeGateController:getServicesByTypes> is Svc: " + sch.getName() + "  runOnPrimary=" + runOnPrimary);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        continue;
                    }
                }
            }
            return serviceList;
        }
    }

    public boolean existsInBgServerCluster(InetAddress curServer) {
        if (curServer == null) {
            return false;
        }

        String hostName = curServer.getHostName();
        String ipAddress = curServer.getHostAddress();

        for (ServerLoadStats stats : SystemManager.getServerClusterStats()) {
            // A server matches when either its host name or its address equals a cluster entry's
            // address.
            if (hostName.equals(stats.getIpAddress()) || ipAddress.equals(stats.getIpAddress())) {
                return true;
            }
            // In a single-server cluster a "localhost" entry matches any server address.
            if (getBGServerCluster().size() == 1
                    && "localhost".equalsIgnoreCase(stats.getIpAddress())) {
                return true;
            }
        }
        return false;
    }

    public String getAccountRootDir() {
        return accountRootDir;
    }

    public String getServerRootDir() {
        return getBridgeGateRootDir() + "/server";
    }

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
                BridgeGateLoadBalancePolicy.addressCache.get("LOCAL");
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
            wf.setLoggingLevel(Workflow.LOG_ALL);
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

	/**
     * Lookup aliases from the jks keystore available on the server machine
     *
     * @return list containing the alias names from the keystore
     */
    public static List<String> getX509Aliases() {
        // Returns an empty list when no keystore path or password is set, or when the keystore
        // cannot be opened or read.
        List<String> retList = new ArrayList<String>();
        String jks = getInstance().X509PathToKeyStore;
        String pwd = getInstance().X509KeyStorePass;
        if (jks == null || jks.isEmpty()
                || pwd == null || pwd.isEmpty()) {
            return retList;
        }
        try {
            // Only the "jks" keystore type is tried, so a keystore in another format fails on load
            // and yields an empty list.
            KeyStore ks = KeyStore.getInstance("jks");
            // try-with-resources closes the stream even when load throws, for example on a wrong
            // password.
            try (FileInputStream in = new FileInputStream(jks)) {
                ks.load(in, pwd.toCharArray());
            }

            Enumeration enum1 = ks.aliases();
            ArrayList<String> keyAliases = new ArrayList<>();

            while (enum1.hasMoreElements()) {
                String keyAlias = (String) enum1.nextElement();
                // Empty or null aliases are dropped before sorting.
                if (keyAlias != null && keyAlias.length() > 0) {
                    keyAliases.add(keyAlias);
                }
            }
            // Sorted ignoring case so the list order is stable for display.
            Collections.sort(keyAliases, String.CASE_INSENSITIVE_ORDER);
            if (keyAliases != null && !keyAliases.isEmpty()) {
                // When any alias exists, a localized "SELECT" entry is put first, so index 0 is
                // never an alias; with no aliases the list stays empty.
                retList.add(LocalizedText.getLocalizedString("SELECT"));
                for (int i = 0; i < keyAliases.size(); i++) {
                    String keyAlias = keyAliases.get(i);
                    retList.add(keyAlias);
                }
            }
        } catch (FileNotFoundException e) {
            Log.debug(BridgeGateController.class, " getX509Aliases() error:", e);
        } catch (final Throwable th) {
            Log.debug(BridgeGateController.class, " getX509Aliases() error:", th);
        }

        return retList;
    }

    public enum Platform {
    	WINDOWS,MAC,LINUX,SOLARIS,OTHER
    }

    /**
     * Detects the operating system once, on first use.
     */
    public static class PlatformHolder {
    	public static Platform platform;
    	static {
			// Matching is on the lower-cased os.name; "mac" is tested before "linux" and the
			// Solaris check also accepts "sunos".
			final String server = System.getProperty("os.name").toLowerCase();
    		if (server.contains("windows")) {
    			platform = Platform.WINDOWS;
    		}
    		else if (server.contains("mac")) {
    			platform = Platform.MAC;
    		}
    		else if (server.contains("linux")) {
    			platform = Platform.LINUX;
    		}
    		else if (server.contains("solaris") || server.contains("sunos")) {
    			platform = Platform.SOLARIS;
    		}
    		else {
    			platform = Platform.OTHER;
    		}
    	}
    }

    public static Platform getPlatform() {
    	return PlatformHolder.platform;
    }

	public static boolean onWindows() {
    	return getPlatform() == Platform.WINDOWS;
    }

	/**
	 * Clears the cached singleton under the same lock used for creation, so the next getInstance
	 * builds a new controller.
	 */
	public static void reset() {
		instanceLock.lock();
		try {
			theController = null;
		}
		finally {
			instanceLock.unlock();
		}
	}

	/**
	 * @return commonName
	 */
	public String getCommonName() {
		return commonName;
	}
	
	public String getKeystorePassword() {
		return X509KeyStorePass;
	}
	
	public void setX509KeyStorePass(String x509KeyStorePass) {
		X509KeyStorePass = x509KeyStorePass;
	}
	
	public File getKeystore() {
		return new File(X509PathToKeyStore);
	}
	
	public void setKeystore(String path) {
		X509PathToKeyStore = path;
	}
	
	public static int getMaxIncompleteWorkflowThreads() {
		return maxInCompleteWfThreads;
	}

	/**
	 * Instance setter writing a static field, so the limit applies process-wide.
	 */
	public void setMaxIncompleteWorkflowThreads(final int maxThreads) {
		maxInCompleteWfThreads = maxThreads;
	}

	public String getAliasName() {		
		// Falls back to the host name when no alias has been set.
		return GeneralUtil.getOrElse(alias, getHostName());
	}

	public double getWeight() {
		return getClusterSettings().getWeight();
	}
	
	public boolean isFailOver() {
		return getClusterSettings().isFailover();
	}

	/**
	 * Call all methods the refresh the WF Groups and Workflows
	 */
	public void refreshWorkflows() {
		// The map is refreshed before it is reloaded, and the output template cache is reset last
		// so templates are parsed against the new workflows.
		refreshWfGroupMap();
		loadWfGroupMap();
		OutputTemplateXMLParser.resetCache();
	}

	public void refreshBridgeGate() {
		// Controller settings are refreshed before the workflows so the workflow load uses the
		// current settings.
		refreshBridgeGateController();
		refreshWorkflows();
	}

	public boolean isClustered() {				
		// Clustering needs server mode and either a cluster name or a cluster config file.
		return isServerMode() && (getClusterSettings().getClusterName().isSome() || getClusterSettings().getConfigFileName().isSome());
	}
	
	public static ActiveThreads getActiveThreads() {
		return ActiveThreads.getInstance();
	}

	public float getServerWeight() {
		return getClusterSettings().getWeight();
	}
	
	public static String getClusterBindErrorWarning() {
		return clusterBindErrorWarning;
	}

	public static void setClusterBindErrorWarning(final String msg) {
		clusterBindErrorWarning = msg;
	}
	
	public String getBAMConnMonClearDays() {
		return BAMConnMonClearDays;
	}

	/**
	 * Writes the shared static value, which every controller instance reads.
	 */
	public void setBAMConnMonClearDays(String bAMConnMonClearDays) {
		BAMConnMonClearDays = bAMConnMonClearDays;
	}

	public String getBAMConnMonClearTime() {
		return BAMConnMonClearTime;
	}

	/**
	 * Writes the shared static value, which every controller instance reads.
	 */
	public void setBAMConnMonClearTime(String bAMConnMonClearTime) {
		BAMConnMonClearTime = bAMConnMonClearTime;
	}
	
	public String getDataTempRootDir() {
		// A null temp directory falls back to the archive root; the field starts as
		// "../data_archive", relative to the working directory.
		if (dataTempRootDir==null) {
			return getDataArchiveRootDir();
		}
		return dataTempRootDir;
	}

	public void setDataTempRootDir(String dir) {
		dataTempRootDir = dir; 
	}
	
	public static String getSiteDefaultStatus() {
		return siteDefaultStatus;
	}
	
	public static void setSiteDefaultStatus(final String _siteDefaultStatus) {
		siteDefaultStatus = _siteDefaultStatus;
	}
	
	public static boolean getSiteDefaultSocketKeepAlive() {
		return siteDefaultSocketKeepAlive;
	} 
	
	public static void setSiteDefaultSocketKeepAlive(boolean _siteDefaultSocketKeepAlive) {
		siteDefaultSocketKeepAlive = _siteDefaultSocketKeepAlive;
	}
	
	public static String getSiteDefaultConnectionType() {
		return siteDefaultConnectionType;
	}
	
	public static void setSiteDefaultConnectionType(final String _siteDefaultConnectionType) {
		siteDefaultConnectionType = _siteDefaultConnectionType;
	}
	
	public static String getSiteDefaultEodChar() {
		return siteDefaultEodChar;
	}
	
	public static void setSiteDefaultEodChar(String _siteDefaultEodChar) {
		siteDefaultEodChar = _siteDefaultEodChar;
	}
	
	public static boolean getSiteDefaultSocketSynchronous() {
		return siteDefaultSocketSynchronous;
	} 
	
	public static void setSiteDefaultSocketSynchronous(boolean _siteDefaultSocketSynchronous) {
		siteDefaultSocketSynchronous = _siteDefaultSocketSynchronous;
	}
	
	public static long getSiteDefaultTimeout() {
		return siteDefaultTimeout;
	}
	
	public static void setSiteDefaultTimeout(long _siteDefaultTimeout) {
		siteDefaultTimeout = _siteDefaultTimeout;
	}
	
	public static String getSiteDefaultURL() {
		return siteDefaultURL;
	}
	
	public static void setSiteDefaultURL(final String _siteDefaultURL) {
		siteDefaultURL = _siteDefaultURL;
	}

	public static String getSiteDefaultSocketPort() {
		return siteDefaultSocketPort;
	}
	
	public static void setSiteDefaultSocketPort(final String _siteDefaultSocketPort) {
		siteDefaultSocketPort = _siteDefaultSocketPort;
	}

	public static long getSiteDefaultHeartBeatTimeout() {
		return siteDefaultHeartBeatTimeout;
	}
	
	public static void setSiteDefaultHeartBeatTimeout(long _siteDefaultHeartBeatTimeout) {
		siteDefaultHeartBeatTimeout = _siteDefaultHeartBeatTimeout;
	}
	
	public int getQuartzThreads() {
        return quartzThreads; 
    }
	
	public static boolean isSiteDefaultArchvieFlag() {
		return siteDefaultArchvieFlag;
	}
	
	public static void setSiteDefaultArchvieFlag(final boolean _siteDefaultArchvieFlag) {
		siteDefaultArchvieFlag = _siteDefaultArchvieFlag;
	}
	
	public static boolean isSiteDefaultDeleteFlag() {
		return siteDefaultDeleteFlag;
	}
	
	public static void setSiteDefaultDeleteFlag(final boolean _siteDefaultDeleteFlag) {
		siteDefaultDeleteFlag = _siteDefaultDeleteFlag;
	}
	
	public static String getSiteDefaultSourceLocation() {
		return siteDefaultSourceLocation;
	}
	
	public static void setSiteDefaultSourceLocation(String _siteDefaultSourceLocation) {
		siteDefaultSourceLocation = _siteDefaultSourceLocation;
	}

	public static String getSiteDefaultSourceMask() {
		return siteDefaultSourceMask;
	}
	
	public static void setSiteDefaultSourceMask(String _siteDefaultSourceMask) {
		siteDefaultSourceMask = _siteDefaultSourceMask;
	}
	
	public static String getSiteDefaultArchiveLocation() {
		return siteDefaultArchiveLocation;
	}
	
	public static void setSiteDefaultArchiveLocation(String _siteDefaultArchiveLocation) {
		siteDefaultArchiveLocation = _siteDefaultArchiveLocation;
	}
	
	public static String getSiteDefaultDownloadLocation() {
		return siteDefaultDownloadLocation;
	}
	
	public static void setSiteDefaultDownloadLocation(String _siteDefaultDownloadLocation) {
		siteDefaultDownloadLocation = _siteDefaultDownloadLocation;
	}
	
	public static String getSiteDefaultFileDeliveryScheduleId() {
		return siteDefaultFileDeliveryScheduleId;
	}

	public static void setSiteDefaultFileDeliveryScheduleId(
			String _siteDefaultFileDeliveryScheduleId) {
		siteDefaultFileDeliveryScheduleId = _siteDefaultFileDeliveryScheduleId;
	}
	
	public static String getSiteDefaultTimeToExecute() {
		return siteDefaultTimeToExecute;
	}

	public static void setSiteDefaultTimeToExecute(String _siteDefaultTimeToExecute) {
		siteDefaultTimeToExecute = _siteDefaultTimeToExecute;
	}

	public static String getSiteDefaultSocketAccount() {
		return siteDefaultSocketAccount;
	}
	
	public static void setSiteDefaultSocketAccount(final String _siteDefaultSocketAccount) {
		siteDefaultSocketAccount = _siteDefaultSocketAccount;
	}
	
	public static String getSiteDefaultSocketWfGroup() {
		return siteDefaultSocketWfGroup;
	}
	
	public static void setSiteDefaultSocketWfGroup(final String _siteDefaultSocketWfGroup) {
		siteDefaultSocketWfGroup = _siteDefaultSocketWfGroup;
	}
	
	public static String getSiteDefaultSocketWorkflow() {
		return siteDefaultSocketWorkflow;
	}
	
	public static void setSiteDefaultSocketWorkflow(final String _siteDefaultSocketWorkflow) {
		siteDefaultSocketWorkflow = _siteDefaultSocketWorkflow;
	}
	
	public static String getSiteDefaultFileAccount() {
		return siteDefaultFileAccount;
	}

	public static void setSiteDefaultFileAccount(String _siteDefaultFileAccount) {
		siteDefaultFileAccount = _siteDefaultFileAccount;
	}
	
	public static String getSiteDefaultFileWfGroup() {
		return siteDefaultFileWfGroup;
	}
	
	public static void setSiteDefaultFileWfGroup(String _siteDefaultFileWfGroup) {
		siteDefaultFileWfGroup = _siteDefaultFileWfGroup;
	}
	
	public static String getSiteDefaulFileWorkflow() {
		return siteDefaulFileWorkflow;
	}
	
	public static void setSiteDefaulFileWorkflow(final String _siteDefaulFileWorkflow) {
		siteDefaulFileWorkflow = _siteDefaulFileWorkflow;
	}
	
	public static long getSiteDefaultHeartBeatInterval() {
		return siteDefaultHeartBeatInterval;
	}
	
	public static void setSiteDefaultHeartBeatInterval(long _siteDefaultHeartBeatInterval) {
		siteDefaultHeartBeatInterval = _siteDefaultHeartBeatInterval;
	}
	
	public Map<String, String> getDbConnectPoolMap() {
		return dbConnectPoolMap;
	}

	public static String getDbConnectTableName() {
		return dbConnectTableName;
	}
	
	public static boolean isConnectActive() {
		return isConnectActive;
	}
	
	public static int getServicePackDeploymentTimeOut() {
		return servicePackDeploymentTimeOut;
	}
	

	/**
	 * Optimized (and generally duplicated) implementation for the
	 * Workbench to load a single Workflow Group with multiple
	 * Workflows and Schedules defined inside its namesake Directory
	 * representing the aforementioned Group (i.e. <project>/<group>)
	 */
	private Map<String, WorkflowGroup> buildTempWfGroupMap(WorkflowGroup wfGroupToForceReload, boolean loadEntireAccount) {
		// Each call builds a fresh map keyed "account/group" in lower case; the shared wfGroupMap
		// is left untouched, so callers get a detached snapshot.
		Map<String, WorkflowGroup> tempWfGroupMap = Maps.newConcurrentMap();
		File dir = new File(accountRootDir);
		String[] accounts = dir.list();
		accounts = filterToActiveAccounts(accounts);
		if (accounts != null && accounts.length > 0) {
			for (int i = 0; i < accounts.length; i++) {
				try{
					// Only the account whose name matches wfGroupToForceReload (ignoring case) is
					// scanned, so wfGroupToForceReload is dereferenced here and must not be null,
					// despite the null test further down.
					if (accounts[i].equalsIgnoreCase(wfGroupToForceReload.getAccountName())) {
			    		File tempFile = new File(accountRootDir+"/"+accounts[i]);
			    		if (tempFile.isDirectory()) {
			    			dir = new File(tempFile.getAbsolutePath());
			    			String[] workflowGroups = dir.list();
			    			if (workflowGroups != null && workflowGroups.length > 0) {
			        			for (int iwfD = 0; iwfD < workflowGroups.length; iwfD++) {
			        				dir = new File(accountRootDir+"/"+accounts[i]+"/"+workflowGroups[iwfD]);
			        				if (dir.isDirectory()) {
				        				WorkflowGroup wfGroup = null;
				        				// With loadEntireAccount every group directory of the
				        				// matched account is loaded; otherwise only the directory
				        				// whose name matches the requested group name, ignoring
				        				// case.
				        				if (loadEntireAccount || 
											(wfGroupToForceReload != null 
												&& workflowGroups[iwfD].toLowerCase().equalsIgnoreCase(wfGroupToForceReload.getName()))) {
											wfGroup = new WorkflowGroup();
										}
										if (wfGroup != null) {
											wfGroup.setAccountName(accounts[i]);
											wfGroup.setName(workflowGroups[iwfD].toLowerCase());
											//Load Group Template and WF Templates /Schedules
											try {
												dir = new File(tempFile.getAbsolutePath()+"/"+workflowGroups[iwfD]);
												String[] wfFiles = dir.list(new FileFilter("*.xml"));
												WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
												wftm.setWorkflowGroup(wfGroup);
												if (wfFiles != null) {
													for( int fi=0; fi<wfFiles.length; fi++ ) {
														// A name shorter than 5 characters cannot hold a
														// one-character workflow name plus ".xml", so it is
														// skipped before the suffix is cut off.
														if (wfFiles[fi] != null && wfFiles[fi].length() >= 5) {
															File wfFile = new File(accountRootDir+"/"+accounts[i]+"/"+workflowGroups[iwfD]+"/"+wfFiles[fi]);
															// Strips the four-character ".xml" suffix, e.g.
															// "Orders.xml" gives the workflow name "Orders".
															String workflowName = wfFiles[fi].substring(0, wfFiles[fi].length()-4);
															// If a workflow with this name is already in the
															// group it is not read again, so the first file
															// listed wins.
															if (wfGroup.getWorkflowByName(workflowName) == null) {
																try {
																	Workflow wf = wftm.readTemplate(wfGroup, wfFile.getAbsolutePath());
																	wf.setWfGroup(wfGroup);
																	// Workflows whose key appears in realTimeLoggingList
																	// get logging level 0; the list is static and must
																	// be filled before this runs or the call fails and
																	// the workflow is skipped by the catch below.
																	if (realTimeLoggingList.contains(wf.getWfKey()))
																		wf.setLoggingLevel(Workflow.LOG_ALL);
																	// A template with no name or no id is logged and
																	// left out of the group rather than stored under a
																	// null key.
																	if (wf.getName() == null || wf.getName().length() <= 0 || wf.getId() == null) {
																		if (wfFile != null && wfFile.getAbsolutePath() != null) {
																			Log.error(getClass(),
																	"buildTempWfGroupMap(String, String, String) did not load an apparently invalid Workflow XML file with name="
																							+ wfFile.getAbsolutePath());
																		}
																	}
																	else if (wf.getName().equalsIgnoreCase(workflowName)) {
																		wfGroup.getWorkFlowMap().put(wf.getName().toLowerCase(), wf);
																	}
																} catch(Exception e){
																	Log.debug(getClass(), "An error occurred while refreshing the workflow group: " + e.getMessage());
																}
															}
														}
													}
												}
												
												// Schedules are read from the same group directory
												// after all workflow files, so they can refer to the
												// workflows just loaded.
												loadSchedulesForWFGroup(wfGroup, dir, true);												
											}
											catch (Exception e) {
												Log.error(getClass(), "buildTempWfGroupMap()", e);
												Log.debug(getClass() , "buildTempWfGroupMap() - Unable to load template: ["+workflowGroups[iwfD]+"]");
											}
											
											// The group is added even when template loading threw,
											// so a partly loaded or empty group can appear in the
											// result.
											tempWfGroupMap.put(wfGroup.getAccountName().toLowerCase()+"/"+wfGroup.getName().toLowerCase(), wfGroup);
										}
			        				}
			        			}
			    			}
			    		}					
					} 
				}
				catch (Exception e) {
					Log.error(getClass(), "buildTempWfGroupMap()", e);
					Log.debug(getClass() , "buildTempWfGroupMap() - Unable to load template: ["+accounts[i]+"]");
				}
			}
		}

		return tempWfGroupMap;
	}

	/**
	 * Wrapper for Workbench to trigger an optimized (and duplicate) load of a single
	 * Workflow Group with multiple Workflows and Schedules defined inside its namesake
	 * Directory representing the aforementioned Group (i.e. <project>/<group>)
	 */
	public Map<String, WorkflowGroup> getReloadedWFGroupsForWorkbench(final WorkflowGroup wfGroup, boolean loadEntireAccount) {
		if (wfGroup != null) {
			Log.debug(BridgeGateController.class, " getReloadedWFGroupsForWorkbench() getting wfGroup: " + wfGroup.toString());
			// Same lower-case "account/group" key form that buildTempWfGroupMap writes.
			String wfGroupName = (wfGroup.getAccountName().toLowerCase() + "/" + wfGroup.getName().toLowerCase());
			// A group not yet in the shared map is built into a separate map and returned without
			// being merged into wfGroupMap.
			if (wfGroupMap == null || wfGroupMap.size() == 0 || wfGroupMap.get(wfGroupName) == null) {
				return buildTempWfGroupMap(wfGroup, loadEntireAccount);
			} else {
				// A group already present is reloaded in place and both template caches are
				// cleared so later parses see the new files.
				WorkflowGroup oldGroup = getWfGroupMap().get(wfGroupName);
				reloadWfGroupMap(oldGroup);
				TemplateXMLParser.clearCache();
				OutputTemplateXMLParser.resetCache();
			}
		}

		//Need to make sure the MAP is always updated
		return wfGroupMap;
	}

	/**
	 * Wrapper for Workbench
	 */
	public Map<String, WorkflowGroup> refreshWfGroupMapForWorkbench(WorkflowGroup wfGroup, boolean loadEntireAccount) {
		Map<String, WorkflowGroup> tempWfGroupMap;
		// An empty shared map falls back to the detached single-group build; otherwise the whole
		// shared map is reloaded and returned.
		if (wfGroupMap == null || wfGroupMap.size() == 0) {
			tempWfGroupMap = buildTempWfGroupMap(wfGroup, loadEntireAccount);
		} else {
			loadNewWfGroupMap();
			tempWfGroupMap = wfGroupMap;
			TemplateXMLParser.clearCache();
			OutputTemplateXMLParser.resetCache();
		}

		//return the map created for the refresh
		return tempWfGroupMap;
	}

	/**
	 * Wrapper for Workbench
	 */
	public Map<String, WorkflowGroup> loadWfGroupMapForWorkbench(String acctName, String wfGroupName, String wfName) {
		//Add the new WF Group to the existing MAP
		loadWfGroupMap(acctName, wfGroupName, wfName);

		TemplateXMLParser.clearCache();
		OutputTemplateXMLParser.resetCache();
		return wfGroupMap;
	}

	public static boolean isLegacyFileRTP() {
		return isLegacyFileRTP;
	}
	
	public static void setLegacyFileRTP(boolean _isLegacyFileRTP) {
		isLegacyFileRTP = _isLegacyFileRTP;
	}
	
	private void setFtpSSHMaxConnections(int ftpSSHMaxConnections) {
		this.ftpSSHMaxConnections = ftpSSHMaxConnections;
	}
	
	
	public void setDbDataDepotRetentionPeriod(String dbDataDepotRetentionPeriod) {
		this.dbDataDepotRetentionPeriod = dbDataDepotRetentionPeriod;
	}
	public void setDbTransactionRetentionPeriod(String dbTransactionRetentionPeriod) {
		this.dbTransactionRetentionPeriod = dbTransactionRetentionPeriod;
	}
	public void setDbCloudRetentionPeriod(String dbCloudRetentionPeriod) {
		this.dbCloudRetentionPeriod = dbCloudRetentionPeriod;
	}
	
	/**
	 * @return the as2MgmtRefreshRate
	 */
	public static long getAs2MgmtRefreshRate() {
		return BridgeGateController.as2MgmtRefreshRate;
	}
	/**
	 * @param _as2MgmtRefreshRate the as2MgmtRefreshRate to set
	 */
	public static void setAs2MgmtRefreshRate(long _as2MgmtRefreshRate) {
		BridgeGateController.as2MgmtRefreshRate = _as2MgmtRefreshRate;
	}
	
	/**
	 * @return the ftpMgmtRefreshRate
	 */
	public static long getFtpMgmtRefreshRate() {
		return BridgeGateController.ftpMgmtRefreshRate;
	}
	/**
	 * @param ftpMgmtRefreshRate the ftpMgmtRefreshRate to set
	 */
	public static void setFtpMgmtRefreshRate(long ftpMgmtRefreshRate) {
		BridgeGateController.ftpMgmtRefreshRate = ftpMgmtRefreshRate;
	}
	
	/**
	 * @param ftpSSHMaxConnectionsPerUser the ftpSSHMaxConnectionsPerUser to set
	 */
	private void setFtpSSHMaxConnectionsPerUser(int ftpSSHMaxConnectionsPerUser) {
		this.ftpSSHMaxConnectionsPerUser = ftpSSHMaxConnectionsPerUser;
	}

	/**
	 * @return the ftpSSHMaxConnections
	 */
	public int getFtpSSHMaxConnections() {
		return ftpSSHMaxConnections;
	}

	/**
	 * @return the ftpSSHMaxConnectionsPerUser
	 */
	public int getFtpSSHMaxConnectionsPerUser() {
		return ftpSSHMaxConnectionsPerUser;
	}

	/**
	 * @return the ftpSSHSecurityLevel
	 */
	public String getFtpSSHSecurityLevel() {
		return ftpSSHSecurityLevel;
	}

	/**
	 * @param _ftpSSHSecurityLevel the ftpSSHSecurityLevel to set
	 */
	public void setFtpSSHSecurityLevel(String _ftpSSHSecurityLevel) {
		ftpSSHSecurityLevel = _ftpSSHSecurityLevel;
	}
	
	/**
	 * Builds one entry per compression type, keyed by the type name, whose detail map holds only a
	 * "TYPE" key. compressionMap must already exist; if it is null, each put fails and is printed
	 * per type, so nothing is added.
	 */
	public void fillDefaultCompressionMap() 
	{
		// The split pattern also drops spaces around commas, so "GZ, JAR" would still give "GZ"
		// and "JAR".
		List<String> compressorTypes = 
							Arrays.asList("GZ,JAR,TAR,TGZ,ZIP".split("\\s*,\\s*"));
						
		compressorTypes.forEach(type -> {
			        try 
					{
						Map<String, String> compressorKeyDetails = 
								new HashMap<String, String>();
								  
						compressorKeyDetails.put("TYPE", type);
								  		  		        
						compressionMap.put(compressorKeyDetails.get("TYPE"), compressorKeyDetails);
							        	
					} 
					catch (Exception ex) 
					{
						ex.printStackTrace();
					}
				});
	}
	
	public boolean isCDInstallWithSystemScheds()
	{	  
		// True only when data archiving is on and DB optimize is off.
		return (hasDataArchive && !hasDBOptimize) ? true : false;
	}
	public static String getCurrentServicePackLocationUrl() {
		return currentServicePackLocationUrl;
	}
	public static void setCurrentServicePackLocationUrl(String currentServicePackLocationUrl) {
		BridgeGateController.currentServicePackLocationUrl = currentServicePackLocationUrl;
	}
	public static String getLatestServicePackLocation() {
		return getLatestServicePackLocation(false, false);
	}
	/**
	 * reload always refetches. loadIfMissing refetches only when the cached value is null or
	 * empty. With both false this just returns the cached value.
	 */
	public static String getLatestServicePackLocation(boolean loadIfMissing, boolean reload) {
		if((loadIfMissing && (null == latestServicePackLocation || latestServicePackLocation.isEmpty())) || reload)
		{
			setLatestServicePackLocation(retrieveLatestServicePackLocation());
		}
		return latestServicePackLocation;
	}
	public static void setLatestServicePackLocation(String latestServicePackLocation) {
		BridgeGateController.latestServicePackLocation = latestServicePackLocation;
	}
	
	/* Reads the latest service pack location from the current service pack location URL */
	public static String retrieveLatestServicePackLocation()
	{
		StringBuilder result = new StringBuilder();
		try
		{
			if(isCheckServicePack())
			{
				URL url = new URL(getCurrentServicePackLocationUrl());
				URLConnection conn = url.openConnection();
				try (Reader reader = new InputStreamReader(conn.getInputStream()))
				{
					int ch;
					while((ch = reader.read()) != -1)
					{
						result.append((char) ch);
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Failures are logged at info level and otherwise swallowed; the caller cannot tell a
			// failure from an empty response.
			Log.info(BridgeGateController.class, "retrieveLatestServicePackLocation() unable to get LatestServicePackLocation from " + getCurrentServicePackLocationUrl());
		}
		return result.toString().trim();
	}
	
	public static long getLatestServicePackLocationLoadInitialDelay() {
		return latestServicePackLocationLoadInitialDelay;
	}
	public static void setLatestServicePackLocationLoadInitialDelay(long latestServicePackLocationLoadInitialDelay) {
		BridgeGateController
				.latestServicePackLocationLoadInitialDelay = latestServicePackLocationLoadInitialDelay;
	}
	public static long getLatestServicePackLocationLoadDelay() {
		return latestServicePackLocationLoadDelay;
	}
	public static void setLatestServicePackLocationLoadDelay(long latestServicePackLocationLoadDelay) {
		BridgeGateController.latestServicePackLocationLoadDelay = latestServicePackLocationLoadDelay;
	}
	public static boolean isCheckServicePack() {
		return checkServicePack;
	}
	public static void setCheckServicePack(boolean checkServicePack) {
		BridgeGateController.checkServicePack = checkServicePack;
	}
	public static String getIWMPreAccount() {
		return iwmPreAccount;
	}
	public static void setIWMPreAccount(String _iwmPreAccount) {
		BridgeGateController.iwmPreAccount = _iwmPreAccount;
	}
	public static String getIWMPreWfGroup() {
		return iwmPreWfGroup;
	}
	public static void setIWMPreWfGroup(String _iwmPreWfGroup) {
		BridgeGateController.iwmPreWfGroup = _iwmPreWfGroup;
	}
	public static String getIWMPreWorkflow() {
		return iwmPreWorkflow;
	}
	public static void setIWMPreWorkflow(String _iwmPreWorkflow) {
		BridgeGateController.iwmPreWorkflow = _iwmPreWorkflow;
	}
	public static String getIWMPostAccount() {
		return iwmPostAccount;
	}
	public static void setIWMPostAccount(String _iwmPostAccount) {
		BridgeGateController.iwmPostAccount = _iwmPostAccount;
	}
	public static String getIWMPostWfGroup() {
		return iwmPostWfGroup;
	}
	public static void setIWMPostWfGroup(String _iwmPostWfGroup) {
		BridgeGateController.iwmPostWfGroup = _iwmPostWfGroup;
	}
	public static String getIWMPostWorkflow() {
		return iwmPostWorkflow;
	}
	public static void setIWMPostWorkflow(String _iwmPostWorkflow) {
		BridgeGateController.iwmPostWorkflow = _iwmPostWorkflow;
	}

	public String getDbActiveRetentionPeriod() {
		return dbActiveRetentionPeriod;
	}
	public String getDbHistoricallRetentionPeriod() {
		return dbHistoricallRetentionPeriod;
	}
	public void setDbActiveRetentionPeriod(String dbActiveRetentionPeriod) {
		this.dbActiveRetentionPeriod = dbActiveRetentionPeriod;
	}
	public void setDbHistoricallRetentionPeriod(String dbHistoricallRetentionPeriod) {
		this.dbHistoricallRetentionPeriod = dbHistoricallRetentionPeriod;
	}
	
	/**
	 * Built once and cached in bgcProps. Later calls return the same map even if fields change. If
	 * building throws before the assignment, bgcProps stays null and the next call tries again.
	 */
	public Map<String, String> getBGCPropsMap() 
	{
		try
		{
			Class thisClass = null;
			if(null == bgcProps)
			{
				// Field names skipped when dumping properties. bgcProps is listed so the cache
				// does not include itself.
				String[] exclusions = {
						"inProgressTransactions",
						"cachedCCMappings",
						"sysAdminErrEmailBodyMap",
						"localServerLoadStats",
						"realTimeLoggingList",
						"cachedPredefinedSettings",
						"failOverList",
						"notifyBGSupportBodyMap",
						"instanceLock",
						"sysAdminErrEmailMsgMap",
						"notifyBGSupportTraceMap",
						"notifyBGSupportMsgMap",
						"dbConnectPoolMap",
						"bgcProps",
						"theController", 
						"bgXmlDoc"
					};
        			
    			List<String> exclsns = 
    								Arrays.asList(exclusions);
    			
    			Map<String, String> mp = new HashMap<String, String>();
    			thisClass = Class.forName(this.getClass().getName());
    			List<Method> methods = Arrays.asList(thisClass.getDeclaredMethods());
    			List<java.lang.reflect.Field> fields = Arrays.asList(thisClass.getDeclaredFields());
    			for (java.lang.reflect.Field fld : fields)
    			{
    				try
    				{
	    				Object obj = null;
	    				// Each field is handled inside its own try, so one unreadable field is
	    				// skipped silently without losing the rest.
	    				if(null != fld && !exclsns.contains(fld.getName()))
	    				{
	    					java.lang.reflect.Field field = thisClass.getDeclaredField(fld.getName());
	    					if(null != field)
	    					{
    							field.setAccessible(true);
    							obj = field.get(getInstance());
	    					}
	    							
	    					// Fall back to the field's getter when the field holds no value
	    					if(null == obj)
	    					{		
	    						// The getter is matched case-insensitively against "get" plus the
	    						// field name, so field foo matches getFoo or getfoo. The first
	    						// match wins.
	    						for (Method mthd : methods)
		        				{
		        					String methodName = mthd.getName().toLowerCase();
		        					if(null != mthd && methodName.equalsIgnoreCase("get" + fld.getName().toLowerCase()))
		        					{
		        						obj = mthd.invoke(getInstance());
		        						break;
		        					}
		        				}
	    					}
    					
	        				// A value still null after the getter fallback is stored as the text
	        				// "null". Every value goes through filterPasswords before it is
	        				// stored.
	        				mp.put(fld.getName(), filterPasswords(fld.getName(), String.valueOf(obj)));
	        			}
    				}
    				catch(Exception iae)
    				{
    					
    				}
				}
    			bgcProps = mp;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		return bgcProps;
		
	}
	
	
	/**
	 * Fully masks any value whose name is in the list or contains "pass" or "pwd" in any case. For
	 * poolMap, clusterSettings and failOverList, it masks only the password entries inside the
	 * value's text. All other values pass through unchanged.
	 */
	public static String filterPasswords(String name, String objectStr)
	{
		String finalStr = objectStr;
		
		try
		{	
			String[] passwordExclusions = {
					"ZipPwd",
					"CRYPTKEY",
					"supportPassword",
					"PASSWORD",
					"ftpSSHServerRSAHostKeyPassword",
					"ftpSSHServerDSAHostKeyPassword",
					"sysAdminPassword",
					"supportPassword",
					"AS2KeyStorePass",
					"X509KeyStorePass",
					"Cluster Password",
        						"password",
        						"pwd",
        						"pass"
					};
			
			List<String> pwdExclsns = 
								Arrays.asList(passwordExclusions);
			// The contains checks are case-insensitive, so a name such as "sysAdminPassword" is
			// masked by them even without the list.
			if(pwdExclsns.contains(name) || (null != name && (name.toLowerCase().contains("pass") || name.toLowerCase().contains("pwd"))))
			{
				finalStr = "***********";
			}
			else if("poolMap".equalsIgnoreCase(name))
			{
				finalStr = maskObjectPasswords("PASSWORD", objectStr, ",", "=");
			}
			else if("clusterSettings".equalsIgnoreCase(name))
			{
				finalStr = maskObjectPasswords("Cluster Password", objectStr, ",", "=");
			}
			else if("failOverList".equalsIgnoreCase(name))
			{	
				finalStr = maskObjectPasswords("PASSWORD", objectStr, ",", "=");
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return finalStr;
		
	}
	
	/**
	 * Splits objectStr on delim. Any piece containing passwordKey (case-insensitive) keeps only
	 * its text before the first subDelim, followed by a mask. Every piece, including the last,
	 * gets a trailing delim. Example: "USER=a,PASSWORD=x" gives "USER=a,PASSWORD=***********,".
	 * delim and subDelim are used as regular expressions. On any exception, including a null
	 * objectStr, the result is "".
	 */
	public static String maskObjectPasswords(String passwordKey, String objectStr, String delim, String subDelim)
	{	
		String finalStr = "";
		try
		{
			StringBuilder sb = new StringBuilder();
			String [] splits = objectStr.split(delim);
			for(String str : splits)
			{
				if(!str.toLowerCase().contains(passwordKey.toLowerCase()))
				{
					sb.append(str).append(delim);
				}
				else
				{
					String [] subSplits = null;
					subSplits = str.split(subDelim);
					sb.append(subSplits[0]).append(subDelim).append("***********").append(delim);
				}
			}
			
			finalStr = sb.toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return finalStr;
		
	}
	
	public static  int getWFGroupIdByName(String accName, String wfGrupName)
	{
		return getWFGroupIdByName(accName, wfGrupName, "");
	}
	
	/**
	 * Returns 0 when no id is found. Null names are replaced by the text "NULL" only after
	 * reportNullNames has seen the real values.
	 */
	public static  int getWFGroupIdByName(String _accName, String _wfGrupName, String identifyingInfo)
	{
		int id = 0;
		String inArgsMsg = "";
		String accName = _accName;
		String wfGrupName = _wfGrupName;
		try
		{	
			
			reportNullNames(accName, wfGrupName, identifyingInfo);
			
			if(null == accName)
				accName = "NULL";

			if(null == wfGrupName)
				wfGrupName = "NULL";

			if(null != accName && null != wfGrupName)
			{
				int counter = 0;
				boolean keepChecking = true;
				// Retry up to 3 times while no id has been found
				while(keepChecking)
				{
					try
					{
						
						// The cache key is "account/group" in lower case, so lookups ignore case.
						String grpName = accName.toLowerCase() + "/" + wfGrupName.toLowerCase();
						
						BridgeGateController bgc = BridgeGateController.getInstance();
						if(null != bgc && null != bgc.getWfGroupMap() )
						{
							WorkflowGroup workflowGroup = bgc.getWfGroupMap().get(grpName);
							// Falls back to the persister, looked up by group name only, when the
							// cached group is missing or has no positive xref id. A positive
							// cached id overrides whatever the persister returned.
							if(null == workflowGroup || workflowGroup.getXrefID() <= 0)
							{
								BridgegatePersister bgp = BridgegatePersister.getInstance();
								id = bgp.getWorkFlowGroupId(wfGrupName);
							}
							
							if(null != workflowGroup && workflowGroup.getXrefID() > 0)
							{
								id = workflowGroup.getXrefID();
							}
						}
						
					}
					catch (Exception e) 
					{
						Log.error(BridgeGateController.class, " getWFGroupIdByName() 1 error:  " + e.getMessage(), e);
					} 
					finally
					{
						// While id is 0, there are up to 3 retries 100 ms apart, so up to 4
						// attempts and about 300 ms of waiting. An interrupt during the sleep ends
						// the loop through the outer catch.
						if(0 == id)
						{
							if(++counter <= 3)
							{
								if(Log.isDebug(BridgeGateController.class)) Log.debug(BridgeGateController.class, " getWFGroupIdByName() retry:  id=" + id + " counter=" + counter);
								Thread.sleep(100L);
							}
							else
								keepChecking = false;
						}
						else
							keepChecking = false;
					}				
				}					
			}
			
		} 
		catch (Exception e) 
		{
			Log.error(BridgeGateController.class, " getWFGroupIdByName() 2 error:  " + e.getMessage(), e);
		}
		finally
		{				
			// A warning is logged whenever the result is 0, quoting the original arguments,
			// including nulls.
			if(0 == id)
			{
				inArgsMsg = "AccountName=" + _accName + " GroupName=" + _wfGrupName + (null != identifyingInfo && !identifyingInfo.isEmpty() ? " identifyingInfo=" + identifyingInfo : "");
				Log.warn(BridgeGateController.class, " getWFGroupIdByName()  returned '0' for " + inArgsMsg);
			}
		}			

		return id;
	}
	
	public static  void reportNullNames(String accName, String wfGroupName, String identifyingInfo)
	{
		reportNullNames(accName, wfGroupName, null, false, identifyingInfo);
	}
	
	
	/**
	 * Does nothing unless isAllowReportNullNames is set. Otherwise it mails support when the
	 * account or group name is null, or when the workflow name is null and checkWfName is true.
	 * Failures are only printed.
	 */
	public static  void reportNullNames(String accName, String wfGroupName, String wfName, boolean checkWfName, String identifyingInfo)
	{
		String inArgsMsg = "";
		try 
		{
			if (isAllowReportNullNames
				&& ((null == accName) || (null == wfGroupName) || (checkWfName && null == wfName)))
			{
				inArgsMsg = 
						"AccountName=" + accName 
						+ " GroupName=" + wfGroupName
						+ (checkWfName ? "" : " WorkflowName=" + wfName)
						+ (null != identifyingInfo && !identifyingInfo.isEmpty() ? " identifyingInfo=" + identifyingInfo : "");
						
				// The current stack trace is included so the caller that passed the null can be
				// found.
				String body = "InArgs: " + inArgsMsg + "\r\n\r\n stacktrace:\n\n" + Arrays.toString(Thread.currentThread().getStackTrace());
				
				BridgeGateController.notifyBridgeGateSupport("BridgeGate Persisters - Found null getting xref - ", body);
			}		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Prefers the transaction over the workflow item. Returns "" when both are null or reading
	 * either one throws.
	 */
	public static  String getIdentifyinginfo(Transaction trans, IWorkflowItem wfItem)
	{
		String identifyingInfo = "";
		try
		{
			if(null != trans)
			{
				identifyingInfo = (null != trans ? "Transaction=" + trans.getTransactionId() 
								+ " WorkflowItem=" + trans.getAccountName() + "/" + trans.getWorkflowGroupName() + "/" + trans.getWorkflowName() : "");
			}
			else if(null != wfItem)
			{
				identifyingInfo = (null != wfItem ? "Transaction=" + wfItem.getTransactionId() 
						+ " WorkflowItem=" + wfItem.getAccountName() + "/" + wfItem.getWorkflowGroupName() + "/" + wfItem.getName() : "");
			}
			
		}
		catch(Exception e)
		{
			
		}
		
		return identifyingInfo;
		
	}

	public String getDbBackUpActiveTransLoc() {
		return dbBackUpActiveTransLoc;
	}
	public String getDbBackUpHistoryTransLoc() {
		return dbBackUpHistoryTransLoc;
	}
	public void setDbBackUpActiveTransLoc(String dbBackUpActiveTransLoc) {
		this.dbBackUpActiveTransLoc = dbBackUpActiveTransLoc;
	}
	public void setDbBackUpHistoryTransLoc(String dbBackUpHistoryTransLoc) {
		this.dbBackUpHistoryTransLoc = dbBackUpHistoryTransLoc;
	}
	
	/**
	 * @return the dbTranHistoryPeriod
	 */
	public String getDbTranHistoryPeriod() {
		return dbTranHistoryPeriod;
	}
	/**
	 * @param dbTranHistoryPeriod the dbTranHistoryPeriod to set
	 */
	public void setDbTranHistoryPeriod(String dbTranHistoryPeriod) {
		this.dbTranHistoryPeriod = dbTranHistoryPeriod;
	}

	/**
	 * @return the mailSmtpTimeout
	 */
	public static String getMailSmtpTimeout() {
		return mailSmtpTimeout;
	}
	/**
	 * @param _mailSmtpTimeout the mailSmtpTimeout to set
	 */
	public static void setMailSmtpTimeout(String _mailSmtpTimeout) {
		BridgeGateController.mailSmtpTimeout = _mailSmtpTimeout;
	}
	
	public String[] getTlsProtocols() {
		return tlsProtocols;
	}
	/**
	 * @param tlsProtocols the tlsProtocols to set
	 */
	public void setTlsProtocols(String[] tlsProtocols) {
		this.tlsProtocols = tlsProtocols;
	}
	
	public EnumSet getAuthServices()
	{
		return getAuthServices(false);
	}
	
	/**
	 * WS_SECURITY is offered only when useWSSecurity is on and the call is for sending data.
	 * Otherwise the set is NONE, BASIC and KERBEROS.
	 */
	public EnumSet getAuthServices(boolean isSenddata)
	{
		EnumSet authServices = 
						EnumSet.of(AuthenticationServices.NONE, 
								AuthenticationServices.BASIC, 
								AuthenticationServices.KERBEROS);
		if (useWSSecurity && isSenddata)
			authServices = 
					EnumSet.of(AuthenticationServices.NONE, 
							AuthenticationServices.BASIC, 
							AuthenticationServices.KERBEROS,
							AuthenticationServices.WS_SECURITY);

		return authServices;
	}

	public boolean isAS2ServerLocal() {
		boolean isAS2ServerLocal = false;
		
		try {
			// forceAS2ServerRemote overrides the address check, so the server is treated as remote
			// even on localhost. If the local IP lookup fails, the result is also remote.
			if (AS2ServerIP!=null && !BridgeGateController.forceAS2ServerRemote) {
				if ("localhost".equalsIgnoreCase(AS2ServerIP)
						|| SystemManager.getLocalIPAddress().equalsIgnoreCase(AS2ServerIP)
						|| "127.0.0.1".equalsIgnoreCase(AS2ServerIP)) {
					isAS2ServerLocal = true;
				}
			} 
		} catch (Exception e) {
			Log.error(this.getClass(), " isAS2ServerLocal() error: ", e);
		}
		
		return isAS2ServerLocal;
	}

	public static void cleanBGProxyDirectory() {
		String as2ServerBGProxyDirname = BGProxyConstants.AS2SERVER_BGPROXY_ROOT_PATH;

		File as2ServerBGProxyDirectory = new File(as2ServerBGProxyDirname);
		if (as2ServerBGProxyDirectory != null && as2ServerBGProxyDirectory.exists()) {
			try {
				deleteBGProxyRecursively(as2ServerBGProxyDirectory.toPath());
			} catch (IOException e) {
				Log.info(BridgeGateController.class,
						"Could not clean up tomcat Temp Directory: " + as2ServerBGProxyDirectory.getAbsolutePath());
			}
		}
	}

	public static void deleteBGProxyRecursively(Path directory) throws IOException {
		// Taken once before the walk so every file is aged against the same instant, however long
		// the traversal takes.
		LocalDateTime now = LocalDateTime.now();
		Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				try {
					// Only regular files older than the cutoff are removed; a failed delete is
					// logged and the walk continues, so one locked file does not stop the cleanup.
					if (Files.isRegularFile(file) && checkAge(file)) {
						Files.delete(file);
					}
				} catch (IOException e) {
					Log.debug(BridgeGateController.class,
							"Could not delete: " + file.getFileName() + " Exception:" + e.getMessage());
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException ioe) throws IOException {
				return FileVisitResult.CONTINUE;
			}

			// true when the file was created more than 30 minutes ago
			public boolean checkAge(Path entry) throws IOException {
				BasicFileAttributes attr = Files.readAttributes(entry, BasicFileAttributes.class);
				// Uses the creation time, not the last-modified time. On a file system without a
				// creation time, the value read back may be the modified time or the epoch, and
				// that changes which files count as old.
				LocalDateTime fileDateTime = LocalDateTime
						.ofInstant(new Date(attr.creationTime().toMillis()).toInstant(), ZoneOffset.systemDefault());
				long minutes = ChronoUnit.MINUTES.between(fileDateTime, now);
				// Strictly greater: a file exactly 30 minutes old is kept until the next run.
				return minutes > 30;
			}
		});
	}

	public static void cleanTomcatWorkDirectory() {
		try {
			String directory = appRootDir + File.separator + "server" + File.separator + "work" + File.separator
					+ "Catalina" + File.separator + "localhost" + File.separator + "ROOT";
			File[] tomcatWorkTmpFiles = getMatchingFiles(directory, null, ".tmp");
			if (tomcatWorkTmpFiles != null) {
				for (File file : tomcatWorkTmpFiles) {
					try {
						// When the delete fails, the file is only marked for removal when the JVM
						// exits, so it stays in the work directory for the rest of this run.
						if (!file.delete()) {
							file.deleteOnExit();
						}
					} catch (Exception e) {
						Log.debug(BridgeGateController.class, "cleanTomcatWorkDirectory() delete error: ", e);
					}
				}
			}
		} catch (Exception e) {
			Log.debug(BridgeGateController.class, "cleanTomcatWorkDirectory() error: ", e);
		}
	}

	protected static File[] getMatchingFiles(String directory, String prefix, String suffix) {
		File myDirectory = new File(directory);
		// Returns null, not an empty array, when the directory does not exist or cannot be listed;
		// callers must check for null before iterating.
		File[] listFiles = myDirectory.listFiles((File dir, String name) -> {

			boolean isMatch = false;

			try {
				if (dir != null && name != null && !name.isEmpty()) {
					// Branch order matters: a filter with only a suffix or only a prefix is
					// handled first, so the combined startsWith/endsWith test below is reached
					// only when both are set or both are empty. With both empty, startsWith(null)
					// throws, the catch logs it, and the name is rejected.
					if (TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(suffix) && name.endsWith(suffix)) {
						// looking for matching suffex
						isMatch = true;
					} else if (TextUtils.isEmpty(suffix) && !TextUtils.isEmpty(prefix) && name.startsWith(prefix)) {
						// looking for matching prefix
						isMatch = true;
					} else if (name.startsWith(prefix) && name.endsWith(suffix)) {
						isMatch = true;
					}
				}
			} catch (Exception e) {
				Log.debug(BridgeGateController.class, "getMatchingFiles() error: ", e);
			}
			return isMatch;

		});

		return listFiles;
	}

	public boolean hasKeyAlias(String alias) {
		return hasKeyAlias(alias, X509PathToKeyStore, "JKS", X509KeyStorePass);
	}

	public boolean hasKeyAlias(String alias, String keystore, String type, String pwd) {
		return getServerKeyAliases(keystore, type, pwd).contains(alias);
	}

	private List<String> getServerKeyAliases(String keystore, String type, String pwd) {

		List<String> aliases = new ArrayList<String>();

		try {
			// A null argument falls back to the general X509 keystore settings and to the JKS
			// type. The type is resolved but not passed to SSL.getKeyAliases, so it does not
			// affect the lookup.
			String keystoreLoc = Option.of(keystore).getOrElse(X509PathToKeyStore);
			String keystoreType = Option.of(type).getOrElse("JKS");
			String keystorePwd = Option.of(pwd).getOrElse(X509KeyStorePass);

			try (FileInputStream in = new FileInputStream(keystoreLoc)) {
				aliases = SSL.getKeyAliases(in, keystorePwd);
			}
		} catch (Exception e) {
			// Any failure, such as a missing file or a wrong password, leaves the list empty, so
			// hasKeyAlias then reports false instead of throwing.
			e.printStackTrace();
		}

		return aliases;
	}

	public boolean hasKeystoreAlias(String alias) {
		return hasKeystoreAlias(alias, X509PathToKeyStore, "JKS", X509KeyStorePass);
	}

	public boolean hasKeystoreAlias(String alias, String keystore, String type, String pwd) {
		return getKeystoreAliases(keystore, type, pwd).contains(alias);
	}

	private List<String> getKeystoreAliases(String keystore, String type, String pwd) {
		List<String> aliases = new ArrayList<String>();
		try {
			KeyStore ks = KeyStore.getInstance(type);
			try (FileInputStream in = new FileInputStream(keystore)) {
				// A null password throws here and the catch turns it into an empty alias list.
				ks.load(in, pwd.toCharArray());
				Enumeration aliasEnum = ks.aliases();
				aliases = Collections.list(aliasEnum);
			}
		} catch (Exception keyExp) {
			Log.error(this.getClass(), " getKeystoreAliases() Exception accessing Keystore. ", keyExp);
		}
		return aliases;
	}

	public static Document getBgXmlDoc() {
		return bgXmlDoc;
	}

	public static void updateBgDocNodeAttribute(String nodeName, List<Map<String, String>> attributesMap) {
		try {
			File fXmlFile = new File(appRootDir + "/conf/bridgegate.xml");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// External entities and DTD loading are turned off before the config file is parsed,
			// so parsing never pulls in outside content.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName(nodeName);

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				System.out.println("\nCurrent Element :" + nNode.getNodeName());

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					for (Map<String, String> attribute : attributesMap) {
						// Each map in the list holds one attribute: only its first key and first
						// value are used. The attribute must already exist on the element; a
						// missing one makes getNamedItem return null, and the exception aborts the
						// whole update before the file is written.
						Node attrNode = eElement.getAttributes()
								.getNamedItem((String) attribute.keySet().toArray()[0]);
						attrNode.setNodeValue((String) attribute.values().toArray()[0]);
						
					}
				}
			}

			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			// Writes the changed document back over the same bridgegate.xml that was read. The
			// cached bgXmlDoc is not refreshed here.
			xformer.transform(new DOMSource(doc), new StreamResult(fXmlFile));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Map<String, String> getAS2BridgeGateAS2IdMap() {
		return AS2BridgeGateAS2IdMap;
	}

	public List<String> getAS2SenderIds(String account) {
		List<String> tempVal = new ArrayList<String>();
		List<String> retVal = new ArrayList<String>();
		try {
			// Iterates a copy of the key set, so a change to the shared map during the loop does
			// not affect this pass.
			tempVal = new ArrayList<String>(getAS2BridgeGateAS2IdMap().keySet());
			Iterator itr = tempVal.iterator();

			while (itr.hasNext()) {
				String k = (String) itr.next();
				String acc = AS2BridgeGateAS2IdAccountRestrictionMap.get(k);
				// An ID with no restriction entry, or an empty one, is offered to every account. A
				// restricted ID is returned only when its account matches, ignoring case.
				if (acc != null && acc.length() != 0) {
					if (acc.equalsIgnoreCase(account)) {
						retVal.add(k);
					}
				} else {
					retVal.add(k);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}

	public List<String> getAS2SenderIds() {
		List<String> retVal = new ArrayList<String>();
		try {
			retVal = new ArrayList<String>(getAS2BridgeGateAS2IdMap().keySet());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;

	}

	public Map<String, String> getAS2BridgeGateAS2IdAccountRestrictionMap() {
		return AS2BridgeGateAS2IdAccountRestrictionMap;
	}

	public static String getDefaultAuthService() {
		return defaultAuthService;
	}

	public static void setDefaultAuthService(String _defaultAuthService) {
		defaultAuthService = _defaultAuthService;
	}

	private void loadCertificates(String keyStorePath, String password, String type) {
		try {
			// Always opens the store as JKS; the type argument is used only in the log messages.
			KeyStore ks = KeyStore.getInstance("jks");
			try (FileInputStream in = new FileInputStream(keyStorePath)) {
				ks.load(in, password.toCharArray());
				Enumeration aliasEnum = ks.aliases();
				int ksSize = 0;
				while (aliasEnum.hasMoreElements()) {
					ksSize++;
					String keyAlias = (String) aliasEnum.nextElement();
					// try checking the key password
					if (keyAlias != null && keyAlias.length() > 0) {
						try {
							// The key is read only to test whether the store password also unlocks
							// it. A failure is logged per alias, and the loop goes on to the
							// remaining entries.
							PrivateKey key = (PrivateKey) ks.getKey(keyAlias, password.toCharArray());
						} catch (UnrecoverableKeyException uke) {
							DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_UNREC_CERT_KEY"));
							dt.setNextPlaceHolder(keyAlias);

							Log.error(BridgeGateController.class, dt.getText());
						} catch (Exception e) {
							Log.debug(BridgeGateController.class, " getX509Aliases() checking  private key passwords error:",
									e);
						}
					}
					// Runs for every alias, including one whose key could not be recovered. An
					// alias with no certificate makes cert null, and the outer catch then ends the
					// scan.
					Certificate cert = ks.getCertificate(keyAlias);
					// Get public key
					PublicKey pub = cert.getPublicKey();
					// Get public key algorithm
					String pubKeyAlg = pub.getAlgorithm();
					// Get Subject
					if (cert instanceof java.security.cert.X509Certificate) {
						X509Certificate x509cert = (X509Certificate) cert;
						Principal principal = x509cert.getSubjectDN();
						String subjectDn = principal.getName();
						Log.debug(this.getClass(), keyAlias + " expires "
								+ ((java.security.cert.X509Certificate) ks.getCertificate(keyAlias)).getNotAfter()
								+ " DN=" + subjectDn);
					}
				}
				Log.info(this.getClass(), "Successfully accessed X509 " + type + " " + keyStorePath);
				Log.info(this.getClass(), type + " Contains " + ksSize + " Certificates");
			}
		} catch (Exception keyExp) {
			// Every load or read failure ends up here with the same message, which points to the
			// password, although the file path may also be at fault.
			Log.error(this.getClass(), "Exception accessing " + type + ".  Verify the password is correct. ");
			keyExp.printStackTrace();
		}
	}

	public static String getDbHistoryRetentionDays() {
		return dbHistoryRetentionDays;
	}

	public static void setDbHistoryRetentionDays(String dbHistoryRetentionDays) {
		BridgeGateController.dbHistoryRetentionDays = dbHistoryRetentionDays;
	}

	public static String getServerInfo() {
		StringBuilder bodySB = new StringBuilder();
		try {
			String hostName = SystemManager.getLocalHostName();
			String ip = SystemManager.getLocalIPAddress();
			bodySB.append("\r\n\tBridgeGate Version=" + Version.getVersionBuild());
			// Memory consumption values
			bodySB.append(
					"\r\n\tTotal Memory = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory()));
			bodySB.append("\r\n\tMax Memory   = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().maxMemory()));
			// Used memory is the heap currently allocated minus its free part, for example 512 MB
			// total minus 200 MB free gives 312 MB. It is not measured against the maximum.
			bodySB.append("\r\n\tUsed Memory   = "
					+ TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
			bodySB.append("\r\n\tFree Memory  = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().freeMemory()));
			bodySB.append("\r\n\tBG Login Server=" + BridgeGateController.loginServer);
			bodySB.append("\r\n\tLicense=" + Ldtr.getLicDetails());

			bodySB.append("\r\n\tBRIDGEGATE_ROOT=" + System.getProperty("BRIDGEGATE_ROOT"));
			bodySB.append("\r\n\tjava.runtime.version=" + System.getProperty("java.runtime.version"));
			bodySB.append("\r\n\tcatalina.home=" + System.getProperty("catalina.home"));
			bodySB.append("\r\n\tfile.encoding=" + System.getProperty("file.encoding"));
			bodySB.append("\r\n\tuser.language=" + System.getProperty("user.language"));
			bodySB.append("\r\n\tuser.timezone=" + System.getProperty("user.timezone"));
			bodySB.append("\r\n\tos.version=" + System.getProperty("os.version"));
			bodySB.append("\r\n\tos.name=" + System.getProperty("os.name"));
			bodySB.append("\r\n\tsun.cpu.isalist=" + System.getProperty("sun.cpu.isalist"));
			bodySB.append("\r\n\tuser.home=" + System.getProperty("user.home"));
			bodySB.append("\r\n");

		} catch (Exception e) {
		}

		return bodySB.toString();
	}

	public static int getMaxQOSThreads() {
		return maxQOSThreads;
	}

	/**
	 * Instance setter for a static field: setting it through any controller changes the value for
	 * all of them.
	 */
	public void setMaxQOSThreads(int _maxQOSThreads) {
		maxQOSThreads = _maxQOSThreads;
	}

	public long getAS2CheckProcessedEventsIOEWait() {
		// The wait is stored in minutes. For example 1 × 60,000 gives 60,000 ms, and 5 gives
		// 300,000 ms.
		return this.AS2CheckProcessedEventsIOEWait * this.AS2CheckProcessedEventsIOEWaitFactor;
	}

	public String getAs2X509KeyStoreAlias() {
		return as2X509KeyStoreAlias;
	}

	public String getAs2X509KeyStorePass() {
		return as2X509KeyStorePass;
	}

	public String getAs2X509PathToKeyStore() {
		return as2X509PathToKeyStore;
	}
	public String getAs2SSLProtocol() {
		return as2SSLProtocol;
	}
	

	public File getAs2Keystore() {
		return new File(getAs2X509PathToKeyStore());
	}

	public static boolean isRetryParseRecord() {
		return retryParseRecord;
	}
	public static void setRetryParseRecord(boolean _retryParseRecord) {
		retryParseRecord = _retryParseRecord;
	}

	public static boolean isRetryParseRecordTwice() {
		return retryParseRecordTwice;
	}
	public static void setRetryParseRecordTwice(boolean _retryParseRecordTwice) {
		retryParseRecordTwice = _retryParseRecordTwice;
	}
	
	
	public static long getRetryParseRecordWait() {
		return retryParseRecordWait;
	}

	public static void setRetryParseRecordWait(long retryParseRecordWait) {
		BridgeGateController.retryParseRecordWait = retryParseRecordWait;
	}

	public static int getHttpTimeout() {
		return httpTimeout;
	}

	public static void setHttpTimeout(int _httpTimeout) {
		BridgeGateController.httpTimeout = _httpTimeout;
	}

	public boolean isPauseProcessing() {
		return pauseProcessing;
	}

	public void setPauseProcessing(boolean _pauseProcessing) {
		this.pauseProcessing = _pauseProcessing;
	}


	
	
	public static boolean isShowHover() {
		return showHover;
	}

	public static void setShowHover(boolean showHover) {
		BridgeGateController.showHover = showHover;
	}

	/**
	 * trkRptRetryDelay
	 * tracked status reporting retry delay
	 */
	public static long getTrkRptRetryDelay() {
		return trkRptRetryDelay;
	}

	public static void setTrkRptRetryDelay(long _trkRptRetryDelay) {
		BridgeGateController.trkRptRetryDelay = _trkRptRetryDelay;
	}

	/**
	 * trkRptRetryAttempt
	 * tracked status reporting retry attempt or retry count
	 */
	public static long getTrkRptRetryAttempt() {
		return trkRptRetryAttempt;
	}

	public static void setTrkRptRetryAttempt(long _trkRptRetryAttempt) {
		BridgeGateController.trkRptRetryAttempt = _trkRptRetryAttempt;
	}

	public String getDbMySqlDumpOptions() {
		return dbMySqlDumpOptions;
	}

	public void setDbMySqlDumpOptions(String dbMySqlDumpOptions) {
		this.dbMySqlDumpOptions = dbMySqlDumpOptions;
	}

	public String getFtpsX509KeyStoreAlias() {
		return ftpsX509KeyStoreAlias;
	}

	public void setFtpsX509KeyStoreAlias(String _ftpsX509KeyStoreAlias) {
		this.ftpsX509KeyStoreAlias = _ftpsX509KeyStoreAlias;
	}

	public File getFtpsKeystore() {
		File retval = null;
		// Returns null both for an unset path and for a path that does not exist, so callers
		// cannot tell the two cases apart.
		if (ftpsX509PathToKeyStore != null && !ftpsX509PathToKeyStore.isEmpty()) {
			File f = new File(ftpsX509PathToKeyStore);
			if (f != null && f.exists()) {
				retval = f;
			}
		}
		return retval;
	}

	public String getFtpsX509PathToKeyStore() {
		return ftpsX509PathToKeyStore;
	}

	public void setFtpsX509PathToKeyStore(String _ftpsX509PathToKeyStore) {
		this.ftpsX509PathToKeyStore = _ftpsX509PathToKeyStore;
	}

	public String getFtpsX509KeyStorePass() {
		return ftpsX509KeyStorePass;
	}

	public void setFtpsX509KeyStorePass(String _ftpsX509KeyStorePass) {
		this.ftpsX509KeyStorePass = _ftpsX509KeyStorePass;
	}

	public String getFtpsX509CertPass() {
		return ftpsX509CertPass;
	}

	public void setFtpsX509CertPass(String ftpsX509CertPass) {
		this.ftpsX509CertPass = ftpsX509CertPass;
	}

	public boolean isUsingFTPSKeystore() {
		boolean isUsingFTPSKeystore = false;

		try {
			// A keystore counts as in use only when its file exists and a non-empty store password
			// is set. The certificate password is not checked.
			if (this.getFtpsKeystore()!=null && this.getFtpsKeystore().exists()
					&& this.getFtpsX509KeyStorePass()!=null && !this.getFtpsX509KeyStorePass().isEmpty()) {
				isUsingFTPSKeystore = true;
			} 
		} catch (Exception e) {
			Log.error(this.getClass(), " isAS2ServerLocal() error: ", e);
		}
		
		return isUsingFTPSKeystore;
	}

}
