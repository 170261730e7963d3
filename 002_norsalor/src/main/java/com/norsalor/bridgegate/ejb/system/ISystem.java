/*
 * Declares system-wide operations: cluster membership and load figures, refreshes of the
 * controller, cache, licenses, workflows and scheduler, workflow lookups, keystore and certificate
 * handling, connection and thread statistics, starting and stopping services, and firewall
 * settings. Many operations come as a pair with the same parameters, one with Local in its name
 * and one without, such as refreshLocalCache and refreshCache. Several multi-result methods return
 * maps keyed by ServerLoadStats. Every method here that declares a checked exception declares
 * Exception itself.
 */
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
     * Member is the Hazelcast cluster member type from the import.
     */
    Member getTarget();

    String testClustering();

    ServerLoadStats getServerLoadStats();

    void save(Transaction trans);

    BridgeGateController getBridgeGateController();

    SystemStats getSystemStats();

    HashMap getAdapterList();

    void refreshLocalBridgeGateController();

    void refreshBridgeGateController();

    void refreshLocalCache(String accountName);

    void refreshCache(String accountName);

    void refreshLocalLicense();

    void refreshLicenses();

    void checkDisabledSchedules();

    void checkLocalDisabledSchedules();

    void refreshLocalWorkflows();

    void refreshWorkflows();

    void checkDisabledServices();

    void checkLocalDisabledServices();

    void clearLocalPredefinedPools(String accountName);

    void clearPredefinedPools(String accountName);

    AccountCache getAccountCache(String accountName);

    AccountCache getLocalAccountCache(String accountName);

    ArrayList getWfGroupsByAccount(String accountName);

    List<String> getWfGroupNamesForAccountSorted(String accountName);

    List<String> getWorkflowNamesForWfGroup(String accountName, String grpName) throws Exception;

    /**
     * Adds excludeDisabled, which the three-argument overload lacks.
     */
    List<String> getWorkflowNamesForWfGroup(String accountName, String grpName, boolean excludeDisabled) throws Exception;

    List<String> getWorkflowNamesForAccount(String accountName) throws Exception;

    Workflow getWorkflowByName(String accountName, String wfGroupName, String wfName) throws Exception;

    String runDataArchiver(String systemScheduleName);

    /**
     * This overload also receives a List<Schedule>, and both overloads return a String.
     */
    String runDataArchiver(String systemScheduleName, List<Schedule> schedules);

    void localPerformSoftwareUpgrade(String servicePackName);

    /**
     * Returns a raw HashMap, as loadLocalRevisionIds does.
     */
    HashMap loadRevisionIds();

    HashMap loadLocalRevisionIds();

    void runLocalSystemCommand(String command);

    /**
     * Takes serverURL and command as Strings, returns void and declares no checked exception, so
     * the signature hands back no result for the command.
     */
    void runRemoteSystemCommand(String serverURL, String command);

    ArrayList getAllUsers();

    void sendWorkflowEvent(String transactionId, String user);

    ArrayList<Workflow> getWfsByAcct(String accountName, String filterBy);

    ArrayList<Workflow> getWFsByWfg(String accountName, String wfGroupName, String filterBy);

    ArrayList<Workflow> getWFByName(String accountName, String wfGroupName, String wfName, String filterBy);

    void clearDataConnectionCacheLocal();

    List<FileProperties> getLocalDownloadableFilesList();

    void clearDataConnectionCache();

    List<Properties> getLocalComboPooledDataSourcePropertiesList();

    Map<ServerLoadStats, List<Properties>> getComboPooledDataSourcePropertiesMap();

    /**
     * Takes a serverIP yet returns a map keyed by ServerLoadStats, the same key type that
     * getComboPooledDataSourcePropertiesMap uses.
     */
    Map<ServerLoadStats, List<FileProperties>> getDownloadableFilesMap(String serverIP);

    Map<String, String> getSystemEnv();

    Map<String, String> getSystemProperties();

    ActiveThreads getActiveThreads();

    /**
     * cloneType is a free String. getLocalActiveThreads takes the same argument and returns a
     * single ActiveThreads.
     */
    Map<ServerLoadStats, ActiveThreads> getAllActiveThreads(String cloneType);

    ActiveThreads getLocalActiveThreads(String cloneType);

    /**
     * Returns a boxed Boolean and declares Exception. doesWorkflowExistForWfGroup takes no
     * excludeDisabled flag.
     */
    Boolean doesWfGroupExistForAccount(String accountName, String wfGroupName, boolean excludeDisabled) throws Exception;

    Boolean doesWorkflowExistForWfGroup(String accountName, String wfGroupName, String wfName) throws Exception;

    String getServerClusterCurrentTimes();

    String getServerCurrentTimeLocal();

    List<ConnectionStats> getAllConnectionStats();

    List<ConnectionStats> getLocalConnectionStats();

    List<String> getAllSocketsExceedMax(String accountName);

    String getLocalSocketsExceedMax(String accountName);

    void clearConnectionStats(String portKey);

    void clearLocalConnectonStats(String portKey);

    void refreshLocalScheduler();

    void refreshScheduler();

    Map<String, String> getBridgeGateControllerProperties();

    void removeDSFromPool(String identityToken) throws Exception;

    /**
     * The Log4j and workflow-log lookups take Map<String, String> parameters, while
     * getLocalBkgrdProc takes Map<String, Object>.
     */
    Map<String, Object> getLocalLog4jProperties(Map<String, String> params);

    Map<String, Object> getLocalBkgrdProc(Map<String, Object> params);

    Map<String, Object> getLogWorkflowProperties(Map<String, String> params);

    List<KeyStoreProperties> getKeyStoreCerts();

    void restoreJksOnCluster(String fileName);

    void uploadJksOnCluster(File file, String password);

    Boolean createJksOnCluster(CreateJKSData data);

    void addJksOnCluster(File file, String password);

    /**
     * Keystore calls that take parameter maps use Map<String, String>, so every input arrives as a
     * String under a String key.
     */
    void addPFXorPC12ToJks(Map<String, String> inputs);

    /**
     * Takes a String map and returns a byte array. deleteJksOnCluster takes the same map type.
     */
    byte[] downloadJksOnCluster(Map<String, String> requestParams);

    void deleteJksOnCluster(Map<String, String> requestParams);

    void uploadCertToKeystoreOnCluster(String filePath, String alias);

    List<RestoreKeystoreProperties> loadBackupKeystores();

    String getJksPath();

    String getBridgeGatePropertyValue(String propertyName);

    Path createFTPDir(User user);

    /**
     * The Tuple2 carries a Long and a Boolean, and the WithErrors variant adds a String as a third
     * element.
     */
    Tuple2<Long, Boolean> getRemainingFilesForRealTimeFileAdapterService(Service service) throws Exception;

    Tuple3<Long, Boolean, String> getRemainingFilesForRealTimeFileAdapterServiceWithErrors(Service service) throws Exception;

    Map<String, Object> validateBackupKSPassword(String fileName, String updatedPassword);

    void uploadJKSandUpdatePaths(String fileName, String password);

    Map<String, Object> validatePK12File(String fileName, String updatedPassword);

    Map<String, Object> validatePEMandCERFile(String fileName, String updatedPassword, String alias);

    /**
     * All five arguments are Strings: the alias first, then the key file name and password, then
     * the crt file name and password. Swapping the two pairs still compiles.
     */
    Map<String, Object> validateCRTandKEY(String alias, String fileNameForKey, String updatedPasswordForKey, String fileNameForCrt, String updatedPasswordForCrt);

    void clearTPICache();

    void clearTPICacheLocal();

    void clearAccntKeyCache(String accountName);

    void clearAccntKeyCacheLocal(String accountName);

    String purgeDataHistory();

    Tuple2<Long, Boolean> getRemainingFilesForSchedule(Schedule schedule) throws Exception;

    Map<String, Object> uploadCerOrDerToKS(Map<String, String> inputs);

    Map<String, Object> uploadCrtCpmOrKey(Map<String, String> inputs);

    Map<String, Object> updatePEMAndPrivateKey(Map<String, String> inputs);

    /**
     * Takes an array of names and returns a Boolean and two Strings in a Tuple3, as stopBGServices
     * does.
     */
    Tuple3<Boolean, String, String> startBGServices(String[] names) throws Exception;

    Tuple3<Boolean, String, String> stopBGServices(String[] names) throws Exception;

    void updateLocalFirewallLogging(String logLevel);

    void updateFirewallLogging(String logLevel);

    void updateLocalFirewallRules();

    void updateFirewallRules();

    /**
     * Declares no checked exception, unlike the ScheduleThread methods of the scheduler interface,
     * which declare RemoteException.
     */
    ScheduleThread getScheduleThreadFromCluster(ScheduleThread runningSchedule);
}
