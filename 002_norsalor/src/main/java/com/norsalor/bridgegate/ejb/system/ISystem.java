package com.norsalor.bridgegate.ejb.system;

import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.KeyStoreProperties;
import com.norsalor.bridgegate.RestoreKeystoreProperties;
import com.norsalor.bridgegate.SystemStats;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.bam.ConnectionStats;
import com.norsalor.bridgegate.cache.AccountCache;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.data.Tuple3;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleThread;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.util.CreateJKSData;
import com.norsalor.bridgegate.workflow.Workflow;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * System Interface
 * */
public interface ISystem {

    /**
     * Returns a Hazelcast cluster Member.
     */
    Member getTarget();

    String testClustering();

    ServerLoadStats getServerLoadStats();

    /**
     * No checked exception is declared, so failures can only surface as unchecked exceptions.
     */
    void save(Transaction config);

    BridgeGateController getBridgeGateController();

    SystemStats getSystemStats();

    /**
     * Returns a raw HashMap that callers must cast.
     */
    HashMap getAdapterList();

    void refreshLocalBridgeGateController();

    void refreshBridgeGateController();

    void refreshLocalCache(String cache);

    void refreshCache(String cache);

    void refreshLocalLicense();

    void refreshLicenses();

    void checkDisabledSchedules();

    void checkLocalDisabledSchedules();

    void refreshLocalWorkflows();

    void refreshWorkflows();

    void checkDisabledServices();

    void checkLocalDisabledServices();

    void clearLocalPredefinedPools(String cluster);

    void clearPredefinedPools(String cluster);

    AccountCache getAccountCache(String cache);

    AccountCache getLocalAccountCache(String cache);

    ArrayList getWfGroupsByAccount(String wfGroup);

    List<String> getWfGroupNamesForAccountSorted(String targetCluster);

    /**
     * Declares Exception, so any caller must handle the general type.
     */
    List<String> getWorkflowNamesForWfGroup(String account, String targetCluster) throws Exception;

    List<String> getWorkflowNamesForWfGroup(String accountName, String wfGroupName, boolean includeDisabled) throws Exception;

    List<String> getWorkflowNamesForAccount(String accountName) throws Exception;

    /**
     * Identified by three names: account, workflow group and workflow.
     */
    Workflow getWorkflowByName(String accountName, String wfGroupName, String workflowName) throws Exception;

    String runDataArchiver(String accountName);

    /**
     * Overload of runDataArchiver that also takes a list of schedules.
     */
    String runDataArchiver(String accountName, List<Schedule> schedules);

    void localPerformSoftwareUpgrade(String version);

    HashMap loadRevisionIds();

    HashMap loadLocalRevisionIds();

    void runLocalSystemCommand(String command);

    void runRemoteSystemCommand(String cluster, String command);

    ArrayList getAllUsers();

    void sendWorkflowEvent(String account, String workflowEventInputData);

    ArrayList<Workflow> getWfsByAcct(String account, String wfGroupInputData);

    ArrayList<Workflow> getWFsByWfg(String account, String target_cluster, String params);

    ArrayList<Workflow> getWFByName(String account, String target_cluster, String params, String nested);

    void clearDataConnectionCacheLocal();

    List<FileProperties> getLocalDownloadableFilesList();

    void clearDataConnectionCache();

    List<Properties> getLocalComboPooledDataSourcePropertiesList();

    /**
     * Keyed by ServerLoadStats, so lookups depend on that type's equals and hashCode.
     */
    Map<ServerLoadStats, List<Properties>> getComboPooledDataSourcePropertiesMap();

    Map<ServerLoadStats, List<FileProperties>> getDownloadableFilesMap(String request);

    Map<String, String> getSystemEnv();

    Map<String, String> getSystemProperties();

    ActiveThreads getActiveThreads();

    Map<ServerLoadStats, ActiveThreads> getAllActiveThreads(String request);

    ActiveThreads getLocalActiveThreads(String poolName);

    /**
     * Returns a boxed Boolean and also declares Exception.
     */
    Boolean doesWfGroupExistForAccount(String account, String wfg, boolean includeDisabled) throws Exception;

    Boolean doesWorkflowExistForWfGroup(String account, String wfg, String workflowName) throws Exception;

    String getServerClusterCurrentTimes();

    String getServerCurrentTimeLocal();

    List<ConnectionStats> getAllConnectionStats();

    List<ConnectionStats> getLocalConnectionStats();

    List<String> getAllSocketsExceedMax(String request);

    String getLocalSocketsExceedMax(String request);

    void clearConnectionStats(String serverName);

    void clearLocalConnectonStats(String serverName);

    void refreshLocalScheduler();

    void refreshScheduler();

    Map<String, String> getBridgeGateControllerProperties();

    void removeDSFromPool(String pool) throws Exception;

    Map<String, Object> getLocalLog4jProperties(Map<String, String> params);

    Map<String, Object> getLocalBkgrdProc(Map<String, Object> params);

    Map<String, Object> getLogWorkflowProperties(Map<String, String> params);

    List<KeyStoreProperties> getKeyStoreCerts();

    void restoreJksOnCluster(String keyStorePath);

    void uploadJksOnCluster(File fileObj, String keyStorePath);

    /**
     * Returns a boxed Boolean, which callers should not unbox without a null check.
     */
    Boolean createJksOnCluster(CreateJKSData data);

    void addJksOnCluster(File fileObj, String keyStorePath);

    /**
     * Inputs arrive as a String-to-String map, not as typed parameters, as in the other map-taking
     * keystore methods.
     */
    void addPFXorPC12ToJks(Map<String, String> stringStringMap);

    byte[] downloadJksOnCluster(Map<String, String> stringStringMap);

    void deleteJksOnCluster(Map<String, String> stringStringMap);

    void uploadCertToKeystoreOnCluster(String keyStorePath, String keyStorePassword);

    List<RestoreKeystoreProperties> loadBackupKeystores();

    String getJksPath();

    String getBridgeGatePropertyValue(String threadCount);

    Path createFTPDir(User user);

    /**
     * The result pairs a Long with a Boolean, and this method declares Exception.
     */
    Tuple2<Long, Boolean> getRemainingFilesForRealTimeFileAdapterService(Service data) throws Exception;

    /**
     * Same as the two-value form, plus a String in the third slot.
     */
    Tuple3<Long, Boolean, String> getRemainingFilesForRealTimeFileAdapterServiceWithErrors(Service data) throws Exception;

    Map<String, Object> validateBackupKSPassword(String keyStorePath, String password);

    void uploadJKSandUpdatePaths(String keyStorePath, String keyStorePassword);

    Map<String, Object> validatePK12File(String path, String password);

    Map<String, Object> validatePEMandCERFile(String pemFile, String cerFile, String serverCertName);

    /**
     * Two password parameters sit among the String arguments, so passing them in the wrong order
     * still compiles.
     */
    Map<String, Object> validateCRTandKEY(String pemFile, String cerFile, String password, String serverCertName, String serverCertPassword);

    void clearTPICache();

    void clearTPICacheLocal();

    void clearAccntKeyCache(String poolName);

    void clearAccntKeyCacheLocal(String poolName);

    String purgeDataHistory();

    Tuple2<Long, Boolean> getRemainingFilesForSchedule(Schedule data) throws Exception;

    Map<String, Object> uploadCerOrDerToKS(Map<String, String> stringStringMap);

    Map<String, Object> uploadCrtCpmOrKey(Map<String, String> stringStringMap);

    Map<String, Object> updatePEMAndPrivateKey(Map<String, String> stringStringMap);

    /**
     * Takes an array of names. The result is a Boolean plus two Strings, and the method declares
     * Exception.
     */
    Tuple3<Boolean, String, String> startBGServices(String[] names) throws Exception;

    /**
     * Mirrors startBGServices, including the same result type.
     */
    Tuple3<Boolean, String, String> stopBGServices(String[] name) throws Exception;

    void updateLocalFirewallLogging(String param);

    void updateFirewallLogging(String param);

    void updateLocalFirewallRules();

    void updateFirewallRules();

    ScheduleThread getScheduleThreadFromCluster(ScheduleThread config);
}
