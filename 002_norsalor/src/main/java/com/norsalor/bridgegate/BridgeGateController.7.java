package com.norsalor.bridgegate;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.settings.ClusterSettings;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.crypto.GPG;
import com.norsalor.crypto.PGP;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLServerSocketFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the server settings read from bridgegate.xml. Most settings are static, so one parse sets
 * them for every user of this class in the JVM.
 */
public class BridgeGateController implements BridgeGateControllerInterface, Serializable
{

    /**
     * This is fixed when the instance is built, from whatever serverMode holds at that moment. A
     * BRIDGEGATE_SERVER element parsed later does not change it. Only "C" gives CLIENT; any other
     * value, including null, gives SERVER.
     */
    private Mode mode = "C".equals(BridgeGateController.serverMode) ? Mode.CLIENT : Mode.SERVER;
    public static boolean showPauseProcessing = true;
    private ClusterSettings clusterSettings;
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
    private static int globalSocketTimeout;
    private static int msmqReconnectTime;
    private static int mqReconnectTime;
    private static int msmqPeekTime;
    private static int mqPeekTime;

    /**
     * Five minutes in milliseconds (300000). A numeric MSMQ SEND_TIMEOUT replaces it as given,
     * without unit conversion.
     */
    private long msmqSendTimeout = TimeUnit.MINUTES.toMillis(5L);
    private boolean showPortalErrors = true;

    private int minMSMQPoolSize = 5;
    private int maxMSMQPoolSize = 20;
    private int maxMSMQPoolAge = 21600;
    private int maxMSMQIdleAge = 600;
    private int MSMQConnectionTestInterval = 227;
    private int msmqtestConnectionTimeout = 450;
    public static int LogfilesRetentionDays;
    public static int tempfilesRetentionDays;
    private static int servicePackDeploymentTimeOut;
    private static String currentServicePackLocationUrl;
    private static boolean checkServicePack;
    private static float maxMemoryThreshold;
    private static float throttle;

    private Map<String, String> poolMap = new HashMap<>();
    private ArrayList<Map<String, String>> failOverList = new ArrayList<>();
    private boolean isFailOverActive = false;
    private int failOverRetryCount = 0;
    private HashMap adapterMap = new HashMap<>();
    private HashMap databaseMap = new HashMap<>();
    private static HashMap<String, Map<String, String>> encryptionMap;
    private static String encryptionAlgorithm;
    private static Map<String, Map<String, String>> compressionMap;
    private HashMap<String, String> adapterNameMap = new HashMap<>();
    public static HashMap<String, String> ftpServerMap;
    private static String accountRootDir;
    public static long maxParserRelations;
    public static long maxRelationsToKeepInOBLP;
    public static long recordsDifferenceInProcessingForDataHandlerToWait;
    public static long timeInMillisecondsToSleepByDataHandler;
    public static boolean memoryManagementSwitchEdi;
    public static boolean memoryManagementSwitchOther;
    public static int logMemoryUsedInterval;
    public static int logMemoryUsedPercentage;
    public static int portalServerMaxThreads;
    public static String portalServerJMSURL;
    public static int maxPostSize;
    public static String PortalRefreshRate;
    public static int MAX_RECURSIVE_CALLS;
    public static int MAX_RECURSIVE_WEB_CALLS;
    public static String serverMode;
    public static String bridgeGateXMLVersion;

    private String rootDir = "/bridgegate";

    private String rootDrive = null;

    private String dataArchiveRootDir = "../data_archive";

    private String dataTempRootDir = "../data_archive";

    private String dataHistoryRootDir = "../data_history";

    public static String workflowLog;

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
                            String sortNum = GeneralUtil.getOrElse(getAttribs(node).get("SORT_AS_NUM"), String.valueOf("TRANS_COUNT"));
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
}
