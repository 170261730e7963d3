package com.norsalor.bridgegate;

import com.google.common.base.Charsets;
import com.google.common.collect.FluentIterable;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.CustomCharPersister;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.security.Ldtr;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.charset.OI_CharsetProvider;
import com.norsalor.email.Email;
import com.norsalor.email.EmailClient;
import com.norsalor.email.EmailWriter;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.log.Log;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BridgeGateController implements BridgeGateControllerInterface, Serializable {

	public enum Mode{ SERVER, CLIENT }
	/**
	 * The mode is fixed from the static serverMode when an instance is built, so serverMode must
	 * be set before construction; later changes to serverMode do not alter this field.
	 */
	private Mode mode = serverMode == "C" ? Mode.CLIENT : Mode.SERVER;
	
	private HashMap cachedPredefinedSettings = new HashMap();
	private HashMap cachedCCMappings = new HashMap();

	private static String defaultEncoding;

	public static String client; //BG Client Name to identify as a License Holder


	/* Processing Properties */
	public static String loginServer;

	public static int logMemoryUsedInterval;
	public static int logMemoryUsedPercentage;

	/* Max number of templates that may exist (-1 == no limit) */
	public static int maxTemplates;
	
	/* Max number of workflows that may exist (-1 == no limit) */
	public static int maxWorkflows;
	
	/* Max number of combined templates and workflows that may exist (-1 == no limit) */
	public static int maxTemplatesWorkflows;

	public static int maxPostSize;

	public static String serverMode;

	/* Data Archive */
	private String dataArchiveRootDir = "../data_archive";
	private String dataHistoryRootDir = "../data_history";
	private String dataHistoryType = "ZIP";
	private String dataHistoryZipPwd = null;
	private String dataHistoryRunTime = null;
	private String dataRetentionPeriod = "90";
	private String dbMySqlDumpPath = "/bridgegate/mysql/bin";
	private String dbHistoryPeriod = "5";
	private String dbHistoryRootDir = "/bridgegate/db_history";
	private String dbHistoryZipPwd = null;
	private boolean dbOptimize = false;
	private String dbDataDepotRetentionPeriod = "90";
	private String dbTransactionRetentionPeriod = "90";
	private String dbCloudRetentionPeriod = "365";
	private String logCloudFTPActivity = "FALSE";

	private String dbHistoryRunTime = null;

	private boolean cacheTradingPartnerInfo = true;

	/** number of threads for worker thread pool **/
	private long scheduleMaxThreads = 10;
	private int maxXMLErrorMessage = 0;

	private static long rtpProcessedFilesAge;

	// set the max transactions/threads for scheduling
	private long maxConcurrentTransactions = 9999;

	/**
	 * This is the JVM maximum captured when the instance is built, in bytes.
	 */
	private long maxMemory = Runtime.getRuntime().maxMemory();
	private static String appRootDir;

	static public boolean sysAdminSSL;
	static public boolean sysAdminTLS;
	static public String sysAdminEmail;
	static public String sysAdminUsername;
	static public String sysAdminPassword;
	static public String supportEmail;

	//system administrator error email variables
	private static int sysErrEmailCycle;
	private static int serverStatusRecordInterval;
	private static Map sysAdminErrEmailMsgMap;
	private static Map sysAdminErrEmailBodyMap;
	private static Timer sysAdminErrEmailTimer;

	//Bridgegate Support email variables
	private static Map notifyBGSupportMsgMap;
	private static Map notifyBGSupportBodyMap;
	private static Map notifyBGSupportTraceMap;
	private static Timer notifyBGSupportTimer;

	private static String hostName;

	/**
	 * Flag indicating whether this Bridgegate instance is active.
	 */
	private static boolean serverActive;

	private ServerLoadStats localServerLoadStats;

	private static boolean isScheduleMisfireDoNothing;
	
	private static String dbConnectRetentionPeriod;



	/**
	 * Is this Server capable of SERVING Data?
	 * @return if this server can serve data
	 */
	public boolean isServerMode() {
		// Both the instance mode and the current static serverMode must agree before data is
		// served. Every other server-or-cache branch in this class depends on this test.
		return mode == Mode.SERVER && serverMode != "C";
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

	public void setDataHistoryRunTime(String type) {
		dataHistoryRunTime = type;
	}

	public void setDBHistoryPeriod(String prd) {
		dbHistoryPeriod = prd;
	}

	public void setDBHistoryRootDir(String prd) {
		dbHistoryRootDir = prd;
	}

	public void setDBHistoryRunTime(String prd) {
		dbHistoryRunTime = prd;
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

}
