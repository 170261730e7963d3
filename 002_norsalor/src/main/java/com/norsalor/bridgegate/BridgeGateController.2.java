package com.norsalor.bridgegate;

import com.norsalor.util.log.Log;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the process-wide configuration as static fields; one controller instance is kept in
 * theController and replaced by newInstance or newClientInstance.
 */
public class BridgeGateController implements BridgeGateControllerInterface, Serializable 
{

  static {
    // Runs before any static field initializer below, so the XML transformer and Hazelcast logging
    // properties are set before any later code can read them.
    setSystemProperties();
  }

  public static boolean preferredPrimary = false;
  public static boolean isXlateTiming = true;
  public static boolean isCheckDBOnStartup = true;
  public static boolean isAllowForceClusterRejoin = true;
  public static boolean isAllowReportNullNames = true;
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

  private static int globalSocketTimeout = 60000;
  private static int msmqReconnectTime   = 60000;
  private static int mqReconnectTime     = 60000;
  private static int msmqPeekTime        = 60000;
  private static int mqPeekTime          = 60000;
  private static boolean mqEnableDt      = true;

  public static final TimeUnit tryLockDurationUnit = TimeUnit.MILLISECONDS;

  public static int  LogfilesRetentionDays = 5;
  public static int  tempfilesRetentionDays= 1;

  private static int servicePackDeploymentTimeOut = 5;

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
  private static List<String> realTimeLoggingList=
     Collections.synchronizedList(new ArrayList<String>(1));

  private static Map<String, Map<String, String>> compressionMap = new HashMap<String, Map<String, String>>();
  public  static HashMap<String, String> ftpServerMap  = new HashMap<String, String>();
 
  private static String accountRootDir = "../accounts";

  public static String defaultAccount   = null;
  public static String client = "";

  public static String login = "";
  public static String loginServer = "";

  public static long maxParserRelations = 500000;

  public static long maxRelationsToKeepInOBLP = 1000;

  public static long recordsDifferenceInProcessingForDataHandlerToWait    = 200000;

  public static long timeInMillisecondsToSleepByDataHandler                  = 30000;

  public static boolean memoryManagementSwitchEdi = false;
  public static boolean memoryManagementSwitchOther = false;

  public static int logMemoryUsedInterval  = 30;
  public static int logMemoryUsedPercentage = 90;


  public static int portalServerMaxThreads = 200;
  public static String  portalServerJMSURL = "tcp://localhost:61616";

  /**
   * -1 is the starting value for these limits.
   */
  public static int  maxTemplates = -1;
  public static int  maxWorkflows = -1;
  public static int  maxTemplatesWorkflows = -1;
  public static int  maxPostSize = -1;
  public static String PortalRefreshRate = "2:00";


  public static int MAX_RECURSIVE_CALLS         = 100;
  public static int MAX_RECURSIVE_WEB_CALLS     = 2;

  public static String serverMode = null;
  public static String bridgeGateXMLVersion = null;

  public static String workflowLog  = "WORKFLOW";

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

  public static long serverSocketReadTimeout = 60;
  public static boolean isSocketServerEnabled = true;
  public static boolean serverSocketCloseOnTimeout = false;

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
  
  private static String hostName = "";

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

    // serverMode is compared by reference, not by equals, so only a String identical to the "A" or
    // "P" literal selects SERVER; an equal String built at runtime falls through to CLIENT. Both
    // "A" and "P" map to SERVER.
    if (serverMode == "A") theController.setServerMode(BridgeGateController.Mode.SERVER);
    else if (serverMode == "P") theController.setServerMode(BridgeGateController.Mode.SERVER);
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

    BridgeGateController tmp = new BridgeGateController(ins);

    // The mode field is set directly instead of through setServerMode, and theController is only
    // published after the mode is set.
    tmp.mode = BridgeGateController.Mode.CLIENT;

    theController = tmp;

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
            
            // Same reference comparison on serverMode as in newInstance; a null serverMode selects
            // CLIENT.
            if (serverMode == "A") theController.setServerMode(BridgeGateController.Mode.SERVER);
            else if (serverMode == "P") theController.setServerMode(BridgeGateController.Mode.SERVER);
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


}
