package com.norsalor.bridgegate;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

public class BridgeGateController implements BridgeGateControllerInterface, Serializable {

	/**
	 * These static fields are shared by every controller instance; the instance setters below
	 * write the shared value.
	 */
	public static String BAMConnMonClearDays;
	public static String BAMConnMonClearTime;
	public static boolean isLegacyFileRTP;
	private static int servicePackDeploymentTimeOut;
	
	/**
	 * Concurrent map because groups can be read while a Workbench reload replaces entries.
	 */
	private Map<String,WorkflowGroup> wfGroupMap = Maps.newConcurrentMap();
	private static List<String> realTimeLoggingList;
	private static String accountRootDir;
	private String dataTempRootDir = "../data_archive";
	public String X509PathToKeyStore = "/bridgegate/certificates/bridgegate.jks";
    public String X509KeyStorePass = "";
    public String commonName = "";
    private int ftpSSHMaxConnections = 400, quartzThreads = 1;
    /**
     * volatile so a controller published under instanceLock is seen fully built by threads that
     * read it without the lock.
     */
    private static volatile BridgeGateController theController;

	private static final Lock instanceLock;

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

	private static int maxInCompleteWfThreads;
	private static String clusterBindErrorWarning;
	
	public static int getMaxIncompleteWorkflowThreads() {
		return maxInCompleteWfThreads;
	}

	/**
	 * Instance setter writing a static field, so the limit applies process-wide.
	 */
	public void setMaxIncompleteWorkflowThreads(final int maxThreads) {
		maxInCompleteWfThreads = maxThreads;
	}

	private String alias;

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
	
	private static String siteDefaultStatus;
	private static String siteDefaultConnectionType;
	private static String siteDefaultEodChar;
	private static boolean siteDefaultSocketKeepAlive;
	private static boolean siteDefaultSocketSynchronous;
	private static long siteDefaultTimeout;
	private static String siteDefaultSocketAccount;
	private static String siteDefaultSocketWfGroup;
	private static String siteDefaultSocketWorkflow;
	private static String siteDefaultFileAccount;
	private static String siteDefaultFileWfGroup;
	private static String siteDefaulFileWorkflow;
	private static String siteDefaultURL;
	private static String siteDefaultSocketPort;
	private static long siteDefaultHeartBeatInterval;
	private static long siteDefaultHeartBeatTimeout;
	public static boolean siteDefaultArchvieFlag;
	public static boolean siteDefaultDeleteFlag;
	private static String siteDefaultFileDeliveryScheduleId;
	private static String siteDefaultTimeToExecute;
	private static String siteDefaultSourceLocation;
	private static String siteDefaultSourceMask;
	private static String siteDefaultArchiveLocation;
	private static String siteDefaultDownloadLocation;
	private Map<String,String> dbConnectPoolMap = new HashMap<String,String>();
	private static String dbConnectTableName;
	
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

	public static boolean isConnectActive;
	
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
																		wf.setLoggingLevel(0);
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

	
}
