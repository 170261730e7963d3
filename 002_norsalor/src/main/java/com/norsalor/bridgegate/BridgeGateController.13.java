package com.norsalor.bridgegate;

import com.norsalor.bridgegate.auth.AuthenticationServices;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.util.log.Log;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeGateController implements BridgeGateControllerInterface, Serializable
{
	/* If true, will report occurrence of various methods being passed null AccountName, GroupName, and/or WorkflowName */
	public static boolean isAllowReportNullNames = false;
	
	/* Service pack location lookup */
	private static String currentServicePackLocationUrl;
	private static String latestServicePackLocation;
	private static long latestServicePackLocationLoadInitialDelay;
	private static long latestServicePackLocationLoadDelay;
	private static boolean checkServicePack;
	
	private static Map <String, Map<String, String>> compressionMap;

	// Data Depot attributes 
	private String dbDataDepotRetentionPeriod = "90";
	private String dbActiveRetentionPeriod = "90";
	private String dbHistoricallRetentionPeriod = "180";
	private String dbBackUpActiveTransLoc = "/bridgegate/db_history";
	private String dbBackUpHistoryTransLoc = "/bridgegate/db_history/backup";
	private boolean hasDataArchive = false;
	
	/* If true, WS-Security is offered as an authentication service when sending data */
	public static boolean useWSSecurity;
	
	// TLS protocols accepted
	public String[] tlsProtocols = null;
	
	// FTP SSH attributes
	private int ftpSSHMaxConnections = 400;
	private int ftpSSHMaxConnectionsPerUser = 10;
	private String ftpSSHSecurityLevel = "WEAK";
	
	private static String mailSmtpTimeout;
	
	private String dbTranHistoryPeriod = "365";
	private String dbTransactionRetentionPeriod = "90";
	private String dbCloudRetentionPeriod = "365";
	
	private static String iwmPreAccount;
	private static String iwmPreWfGroup;
	private static String iwmPreWorkflow;
	private static String iwmPostAccount;
	private static String iwmPostWfGroup;
	private static String iwmPostWorkflow;
	
	private boolean hasDBOptimize = false;

	private Map<String, String> bgcProps = null;
	
	
	public void setDbDataDepotRetentionPeriod(String dbDataDepotRetentionPeriod) {
		this.dbDataDepotRetentionPeriod = dbDataDepotRetentionPeriod;
	}
	public void setDbTransactionRetentionPeriod(String dbTransactionRetentionPeriod) {
		this.dbTransactionRetentionPeriod = dbTransactionRetentionPeriod;
	}
	public void setDbCloudRetentionPeriod(String dbCloudRetentionPeriod) {
		this.dbCloudRetentionPeriod = dbCloudRetentionPeriod;
	}
	
	/* AS2 Statistics Monitor */
	private static long as2MgmtRefreshRate;
	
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
	
	/* FTP Statistics Monitor */
	private static long ftpMgmtRefreshRate;
	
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

}
