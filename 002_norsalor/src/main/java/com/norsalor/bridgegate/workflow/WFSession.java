/*
 * Holds the whole run state of one workflow execution, and of each call workflow it starts. That
 * state covers session and item variables kept in status containers, temporary outbound data
 * streams, pooled connections and plugins, error flags and counters, EDI group and set records,
 * and the transaction with its logging mode. init copies the workflow's maps in, and the
 * transaction is created lazily on first use. Tokens of the form %name% are resolved by
 * expandWithSessionVars and getSessionVarFromParam, which try special names, item variables,
 * status container maps, the session-only map and account data in a fixed order. A child session
 * pulls values from its parent through mergeConcurrentWFSessionValues or mergeProxyValues. The
 * close and stop methods release what the run cached. Transient members come back null after
 * deserialization, so most getters recreate them on demand.
 */
package com.norsalor.bridgegate.workflow;

import com.amazonaws.services.sqs.AmazonSQS;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.TradingPartnerInfo;
import com.norsalor.bridgegate.adapter.BridgeGateHTTPAdapter;
import com.norsalor.bridgegate.adapter.DbWriter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.adapter.mq.MQQueueManagerProperties;
import com.norsalor.bridgegate.cache.AccountCache;
import com.norsalor.bridgegate.cache.CacheManager;
import com.norsalor.bridgegate.connection.FTPConnection;
import com.norsalor.bridgegate.db.LoggerThread;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.debug.TestingSession;
import com.norsalor.bridgegate.domain.audit.EDIErrorContainer;
import com.norsalor.bridgegate.domain.audit.EDIErrorObject;
import com.norsalor.bridgegate.domain.audit.EDIFGrpInfo;
import com.norsalor.bridgegate.domain.audit.EDITSetInfo;
import com.norsalor.bridgegate.domain.audit.ErrorType;
import com.norsalor.bridgegate.events.WorkflowStopAllProcessingActionEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;
import com.norsalor.bridgegate.exception.BGItemNotFoundException;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Iplugin;
import com.norsalor.bridgegate.reports.DocumentReport;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.RelationUtil;
import com.norsalor.bridgegate.util.SystemUtil;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.SynchronizedOrderedMap;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

/**
 * Class that contains all the variables associated to a workflow, instance, call workflow
 */
public class WFSession implements Serializable {

    /**
     * Fixed serialization id. Members marked transient (connections, adapters, plugins, temp
     * files, the logger thread) are not written, so after deserialization they are null, which is
     * why their getters rebuild them lazily.
     */
    private static final long serialVersionUID = -4313328260679067372L;

    /**
     * File paths collected through addFileListToDeleteEncryptionDecryption; readers only ever get
     * an immutable snapshot of it.
     */
    private List<String> fileListToDeleteEncryptionDecryption;

    /**
     * Created on first use by a double-checked block that locks this session, then wrapped with
     * Collections.synchronizedMap; keys are built as wfItemId + "-" + outboundId + "-" + key.
     */
    private Map outboundConditionMap;

    /**
     * Starts at 0; getCallWorkflowSequenceAndIncrement hands out the value before incrementing, so
     * the first caller gets 0.
     */
    private AtomicLong callWorkflowSequence = new AtomicLong(0);

    /**
     * Only its latch is used here: closeBGHTTPConnection counts it down once when the session
     * closes.
     */
    private BridgeGateHTTPAdapter bridgegateHttpAdapter = null;

    /**
     * Static, so one map is shared by every session in the JVM rather than one map per session.
     */
    public static HashMap<String, ByteArrayOutputStream> byteArrayMap = new HashMap<String, ByteArrayOutputStream>(1);

    /**
     * Absolute paths of every file whose stream went through addTmpOutboundFileName;
     * removeCreatedButUnusedTmpOutboundFileNameList takes entries out again, and the set is
     * serialized with the session.
     */
    private Set<String> createdButUnusedTmpOutboundFileNameList = new HashSet<String>();

    private Transaction transaction = null;
    /**
     * Outbound id mapped to the list of temporary output streams made for that id; all access goes
     * through synchronized methods that rebuild it when null.
     */
    private transient HashMap<String, ArrayList<DataStream>> tmpOutboundFileNames = new HashMap<>(1);
    /**
     * Returned as it stands by getTmpOutboundFileNamesHolder; no other method in this class reads
     * or writes it.
     */
    private transient HashMap tmpOutboundFileNamesHolder = new HashMap(1);

    /**
     * File name, with forward slashes turned into backslashes, mapped to the FileProperties for
     * that outbound file; entries are created on demand in getOutboundFileProperties.
     */
    private transient ConcurrentHashMap outboundFilePropertiesMap = new ConcurrentHashMap(1);
    /**
     * Keyed by the PREDEFINED adapter attribute value (see closeWFItemCachedConnection), so every
     * item that names the same predefined connection shares one writer.
     */
    private transient HashMap<String, DbWriter> DbWriterConnections = new HashMap();
    /**
     * Adding a second manager under equal properties closes the first; closeAllMQConnections
     * disconnects every manager and empties the map.
     */
    private transient HashMap<com.norsalor.bridgegate.adapter.mq.MQQueueManagerProperties, MQQueueManager> cachedMQQueueManagers = new HashMap();
    /**
     * Caller-chosen key mapped to a started plugin; stopAllRunningPlugins stops every plugin and
     * empties the map.
     */
    private transient HashMap<String, Iplugin> runningPlugins = new HashMap<String, Iplugin>();
    /**
     * Made by getLoggerThread(true) and tied to this session; closeLoggerThread closes it and sets
     * it back to null.
     */
    private transient LoggerThread loggerThread;
    private DataStream dataStreamOverride;

    // by default the session will NOT force all real time
    public boolean isRealTimeWorkflow = false;
    /**
     * Status of the current transaction; the setter is synchronized, the getter is not.
     */
    private boolean status;

    /**
     * Taken by reference from the workflow in init; hasOutboundByName treats every value as an
     * OutboundTemplate.
     */
    private HashMap outboundMap;
    /**
     * Outbound template or record type name mapped to its outbound id; buildSequenceKey and the
     * OUT_RECORD_COUNT lookups read it.
     */
    private HashMap outboundIdMap = new HashMap();
    /**
     * Copied entry by entry from other sessions in mergeConcurrentWFSessionValues, so keys from
     * the incoming session overwrite local ones.
     */
    private HashMap globalSessVarMap = new HashMap();
    /**
     * Outbound id mapped to a numeric sequence string; buildSequenceKey parses it and subtracts
     * one.
     */
    private HashMap tempFileSeqMap = new HashMap();

    /**
     * Taken by reference from the workflow in init.
     */
    private HashMap errorHandlerMap;

    /**
     * Each value is a one-element int array used as a mutable counter, so incrementRecTypeCount
     * bumps it in place without putting it back.
     */
    private HashMap<String, int[]> recTypeCountMap = new HashMap<>();

    // syncronous outbound links
    private transient HashMap<String, IAdapter> syncAdapterMap = new HashMap();
    /**
     * Rebuilt empty when null, the same way as the synchronous adapter map above.
     */
    private transient HashMap syncOutLinkMap = new HashMap();
    /**
     * Public and also set through setTestWorkflow; a true value turns off every logging decision
     * in logTransaction and logWorkflow.
     */
    public boolean isTestWorkflow;
    private boolean testDBAccess = false;

    /**
     * When true, getWfItemVar falls back to searching every status container by suffix.
     */
    private boolean testTemplate = false;

    /**
     * GetData id mapped to its inbound stream; being transient, it is rebuilt empty when null.
     */
    private transient HashMap inboundDataStreamMap = new HashMap(1);

    /**
     * SendData id mapped to its outbound stream; unlike the inbound map it is not transient.
     */
    private HashMap outboundDataStreamMap = new HashMap();
    private DataStream CWFDataStream = null;

    /**
     * Source for ACCOUNT_DATA tokens, WFG_HOME, account-info fallbacks in getSessionVarFromParam,
     * and transaction names in fillinTransaction.
     */
    private Account account = null;
    /**
     * getEncoding replaces a null or empty value with the controller default and stores it.
     */
    private String encoding = "UTF8";
    /**
     * Plain long; the setter is synchronized but incrementValidationErrorCount is not.
     */
    private long validationErrorCount = 0;

    /**
     * The two flags below it are sticky: isCommunicationErrorsFound and isTranslationErrorsFound
     * only ever set them to true.
     */
    private boolean processingFailure = false;
    private boolean communicationFailure = false;
    private boolean translationErrorsFound = false;
    private boolean ediErrorsFound = false;
    private boolean firstGetDatahasData = false;

    public boolean isFirstGetDatahasData() {
        return firstGetDatahasData;
    }

    public void setFirstGetDatahasData(boolean firstGetDatahasData) {
        this.firstGetDatahasData = firstGetDatahasData;
    }

    /**
     * Immutable snapshot; getFileListing hands callers a fresh mutable copy, so their edits never
     * reach the session.
     */
    private ImmutableList<FileProperties> fileListing = ImmutableList.of();

    private FileProperties fileNameOverride = null;
    /**
     * GetData id mapped to a synchronized set of FileProperties.toString() values for files
     * already handled.
     */
    private HashMap processedFiles;
    /**
     * Pooled connection objects by key; closeCachedFTPConnections treats each value as an
     * FTPConnection.
     */
    private transient HashMap<String, Object> connections;
    private String lastOutboundId = "";
    /**
     * getWorkflow builds an empty Workflow when this is null, so most methods never see null here.
     */
    private Workflow workflow;
    private boolean stopWorkflow = false;
    private boolean disableErrorHandler = false;
    private boolean killWorkflowFromWorkflowEvent;
    private boolean retainAllErrors = false;
    private boolean retainUnreportedErrors = false;
    /**
     * Backing map for the session-only variables; getSessionOnlyVariable casts each value to
     * String.
     */
    private HashMap<String, Object> variableMap = new HashMap(1);
    /**
     * Variable name mapped to its Variable definition; getWfVariableValue reads values from it.
     */
    private HashMap<String, Variable> workflowVariableMap = new HashMap(1);
    private String workflowName = "";
    private Map<String, Workflow> workflowMap = Maps.newHashMap();
    private transient HashMap syncXrefMap = new HashMap(1);
    /**
     * Rebuilt empty by getTempMessage when null.
     */
    private StringBuffer tempMessage = new StringBuffer();
    /**
     * Defaults to when the session was constructed; the getter restores the current time if it is
     * null.
     */
    private Date originalTransDate = new Date();
    /**
     * Workflow identifier mapped to an Integer call count; each access locks this map itself.
     */
    private HashMap callWorkflowMap = new HashMap();
    private transient DocumentReport documentReport = null;
    /**
     * Key mapped to an open RandomAccessFile; closeTempTranslateRandomAccessFile closes the files
     * but leaves them in the map.
     */
    private transient HashMap tempTranslateRandomAccessFile = new HashMap(1);
    private HashMap pluginSessionMap = new HashMap(1);
    /**
     * Middle part of session variable keys of the form tempId-sequence-name; getFileSequence
     * returns "0" when it is null.
     */
    private String sendEachReleaseFileSequence = "0";

    public long counter = 0;
    /**
     * Starts empty; mergeConcurrentWFSessionValues fills it only while it is still empty.
     */
    private String parentTransactionId = "";
    public AtomicLong reportableFieldCount = new AtomicLong(0);
    public long sequenceWarnCount = 0;
    /**
     * Copied from the incoming session on every mergeConcurrentWFSessionValues call.
     */
    public boolean isTracingEnabled = false;
    private Long tracingStartTime;
    private String qosWfItemId;
    public transient IWorkflowItem testWorkflowItem = null;
    private boolean processOnlyOnceOverRide = false;
    /**
     * Starts true; updateIsLogging flips it, and a change from false to true runs
     * initializeLogging.
     */
    private boolean isLogging = true;

    /**
     * One processor shared by the token lookups; each use calls setWfSession, init and
     * initTradingPartnerInfo again before querying. getOblp rebuilds it after deserialization.
     */
    private transient OutboundLoopProcessor oblp = new OutboundLoopProcessor(new Relation(), new HashMap(1), new HashMap(1));
    /**
     * Made once in getDataForField, bound to the status container passed on that first call, and
     * reused afterwards.
     */
    private transient DataFormatter formatter = null;
    /**
     * Merged from other sessions with putAll, so incoming values win on duplicate keys.
     */
    private HashMap<String, String> miscHashMap = new HashMap<>();
    private transient TestingSession testingSession = null;
    /**
     * Used by TP_DATA tokens that give no item id, and by trading partner items nested in a loop
     * in getWfItemVar.
     */
    private transient TradingPartnerInfo lastTradingPartnerInfo = null;

    /**
     * Null for a top-level session; closeAllDataStreams and getTopParentCallWorkflow depend on
     * that.
     */
    private Workflow parentCallWorkflow = null;

    private transient HashMap<String, Object> miscObjectMap;

    private HashMap delimiterSets = new HashMap();

    /**
     * Created lazily by getEdiErrorContainer; closeErrorContainer moves it to
     * lastEDIErrorContainer and clears this field.
     */
    private EDIErrorContainer ediErrorContainer;
    /**
     * Keys come from createTSetInfoKey; the getLast methods take the final key in this map's
     * iteration order.
     */
    private Map<String, EDITSetInfo> tSetInfos = null;
    private Map<String, EDIFGrpInfo> fGrpInfos = null;

    private EDIErrorContainer lastEDIErrorContainer = null;
    /**
     * Only closeErrorContainer adds to this set and nothing in the class removes entries, so it
     * gathers error types across every container closed in the session.
     */
    private EnumSet<ErrorType> hasError = EnumSet.noneOf(ErrorType.class);
    private HashMap<String, IAdapter> inboundAdapters = new HashMap<>();
    /**
     * Concurrent map, so adapters can be registered from parallel threads without extra locking.
     */
    private Map<String, IAdapter> adaptersToCommit = new ConcurrentHashMap<>(1);

    public boolean isLogAdapterDetailsForBAM() {
        return this.logAdapterDetailsForBAM;
    }
    public void setLogAdapterDetailsForBAM(boolean log) {
        this.logAdapterDetailsForBAM = log;
    }

    public int getHighVolumeTransactionMax() {
        return this.highVolumeTransactionMax;
    }
    public void setHighVolumeTransactionMax(int max) {
        this.highVolumeTransactionMax = max;
    }

    private boolean logAdapterDetailsForBAM = false;
    /**
     * Zero until setHighVolumeTransactionMax is called.
     */
    private int highVolumeTransactionMax = 0;
    private transient Map<String, WorkerGroup> dataStreamWorkers = new HashMap<>(1); // Key is WFItemID
    /**
     * WFItemID-keyed worker groups for send-each-relation processing; rebuilt empty when null,
     * like the data stream workers.
     */
    private transient Map<String, WorkerGroup> sendEachRelationWorkers = new HashMap<>(1);
    private transient Map<String, String> sendEachRelationMaxWFItemID = new HashMap<>(1);

    /**
     * Set to true by stopAllWorkflowProcessing before the stop event is published, and copied from
     * the incoming session on every merge.
     */
    private boolean stopAllWorkflowProcessingAction = false;
    private String stopAllWorkflowProcessingActionTxnId = "";
    private String stopAllWorkflowProcessingActionId = "";
    private boolean actvTxnStopAllWorkflowProcessing = false;
    private String actvTxnStopAllWorkflowProcessingUser = "";
    /**
     * Key mapped to an SQS client; setAmazonSQSMap replaces the whole map by reference.
     */
    private HashMap<String, AmazonSQS> amazonSQS = new HashMap();

    private List<String> fileListToDeleteExclusiveForwardOnlyNoArchive;

    private boolean stopForRTPChangedAction = false;

    /**
     * Only processedFiles and connections are built here; every other map comes from its field
     * initializer.
     */
    public WFSession() {
        processedFiles = new HashMap();
        connections = new HashMap<String, Object>();
    }

    /**
     * This method merges non-transient (persistable) values from an input session.
     * Mainly used in call Workflow adapters. This is the counterpart to
     * mergeProxyValues which deals with transient values ONLY.
     *
     * @param sess
     */
    public synchronized void mergeConcurrentWFSessionValues(WFSession sess) {
        // A partial merge: error counters and failure flags are not copied.
        mergeConcurrentWFSessionValues(sess, false);
    }

    /**
     * Shared configuration flows into this session. The workflow map and account are adopted by
     * reference, call history and misc/global variables are copied entry by entry, and test flags
     * are overwritten. fullMerge also pulls error state across.
     */
    public synchronized void mergeConcurrentWFSessionValues(WFSession sess, boolean fullMerge) {
        // Both sessions now share the same workflow map object, so later additions through either
        // session are seen by both.
        setWorkflowMap(sess.getWorkflowMap());
        // Copies entries into this session's own history map instead of sharing the incoming one.
        setWorkflowCallHistoryMap(sess.getWorkflowCallHistoryMap());
        setAccount(sess.getAccount());
        getMiscHashMap().putAll(sess.getMiscHashMap());
        setTestWorkflow(sess.isTestWorkflow());
        setTestDBAccess(sess.isTestDBAccess());
        setKillWorkflowFromWorkflowEvent(sess.isKillWorkflowFromWorkflowEvent());

        // Keeps an existing parent transaction id; only an empty one is filled from the incoming
        // session.
        if (this.getParentTransactionId().isEmpty()) {
            this.setParentTransactionId(sess.getParentTransactionId());
        }
        if (this.getStopAllWorkflowProcessingActionId() != null || !this.getStopAllWorkflowProcessingActionId().isEmpty()) {
            this.setStopAllWorkflowProcessingActionId(sess.getStopAllWorkflowProcessingActionId());
        }
        // Always overwritten, so a stop request seen by either session becomes this session's
        // value.
        this.setStopAllWorkflowProcessingAction(sess.isStopAllWorkflowProcessingAction());
        if (this.getStopAllWorkflowProcessingActionTxnId() != null || !this.getStopAllWorkflowProcessingActionTxnId().isEmpty()) {
            this.setStopAllWorkflowProcessingActionTxnId(sess.getStopAllWorkflowProcessingActionTxnId());
        }

        // The incoming transaction is adopted only when this session has none, so a session that
        // already owns a transaction keeps it.
        if (transaction == null && sess.transaction != null) {
            setTransaction(sess.getTransaction());
        }

        this.isTracingEnabled = sess.isTracingEnabled;
        this.setTracingStartTime(sess.getTracingStartTime());

        // Error state merges one way. Each counter or flag is taken from sess only while this
        // session's own value is still 0 or false. For example, an own count of 0 and an incoming
        // 3 gives 3, but an own 2 and an incoming 3 keeps 2.
        if (fullMerge) {
            if (this.validationErrorCount == 0) {
                this.validationErrorCount = sess.validationErrorCount;
            }
            if (!this.translationErrorsFound) {
                this.translationErrorsFound = sess.translationErrorsFound;
            }
            if (!this.communicationFailure) {
                this.communicationFailure = sess.communicationFailure;
            }
            if (!this.processingFailure) {
                this.processingFailure = sess.processingFailure;
            }
        }
        this.isTestWorkflow = sess.isTestWorkflow;
        this.isRealTimeWorkflow = sess.isRealTimeWorkflow;

        // putAll, so on duplicate keys the incoming session's values replace local ones.
        this.getGlobalSessVarMap().putAll(sess.getGlobalSessVarMap());
    }

    /**
     * Same as getLoggerThread(true): a thread is created and tied to this session if none exists
     * yet.
     */
    public LoggerThread getLoggerThread() {
        return getLoggerThread(true);
    }

    /**
     * Passing false lets callers check for an existing thread without creating one.
     */
    public LoggerThread getLoggerThread(boolean create) {

        if (this.loggerThread == null && create) {
            this.loggerThread = LoggerThread.createInstance();
            this.loggerThread.setWFSession(this);
        }
        return loggerThread;
    }

    public HashMap<String, AmazonSQS> getAmazonSQSMap() {
        return amazonSQS;
    }

    public AmazonSQS getAmazonSQS(String key) {
        return amazonSQS.get(key);
    }

    public void setAmazonSQS(String key, AmazonSQS aws) {
        amazonSQS.put(key, aws);
    }

    /**
     * Replaces the whole map by reference; earlier clients stay only in the old map.
     */
    public void setAmazonSQSMap(HashMap<String, AmazonSQS> sqs) {
        amazonSQS = sqs;
    }

    public void setLoggerThread(LoggerThread _loggerThread) {
        this.loggerThread = _loggerThread;
    }

    /**
     * this method merges transient (not persistable) values from an input session
     *
     * @param prxySess
     */
    public void mergeProxyValues(WFSession prxySess) {
        processedFiles = prxySess.processedFiles;
        tempMessage = prxySess.tempMessage;
        fileListing = prxySess.fileListing;
        validationErrorCount = prxySess.validationErrorCount;
        communicationFailure = prxySess.communicationFailure;
        processingFailure = prxySess.processingFailure;
        translationErrorsFound = prxySess.translationErrorsFound;
        status = prxySess.status;
        inboundDataStreamMap = prxySess.inboundDataStreamMap;
        outboundDataStreamMap = prxySess.outboundDataStreamMap;
        isRealTimeWorkflow = prxySess.isRealTimeWorkflow;
    }

    /**
     * The map is transient, so it is rebuilt before the lookup; an unknown properties key gives
     * null.
     */
    public MQQueueManager getCachedMQQueueManager(com.norsalor.bridgegate.adapter.mq.MQQueueManagerProperties qmProperties) {
        if (this.cachedMQQueueManagers == null) {
            this.cachedMQQueueManagers = new HashMap();
        }
        return this.cachedMQQueueManagers.get(qmProperties);
    }

    public Map<MQQueueManagerProperties, MQQueueManager> getCachedMQQueueManagers() {
        if (this.cachedMQQueueManagers == null) {
            this.cachedMQQueueManagers = new HashMap();
        }
        return this.cachedMQQueueManagers;
    }

    /**
     * When a manager is already cached under equal properties it is closed first. A close failure
     * is only logged, and the new manager still replaces it.
     */
    public void addCachedMQQueueManager(MQQueueManagerProperties qmProperties, MQQueueManager qm) {
        if (getCachedMQQueueManagers().containsKey(qmProperties)) {
            try {
                getCachedMQQueueManager(qmProperties).close();
            } catch (MQException e) {
                Log.warn(this.getWorkflow().getWfKey(), this.getClass(), "Could not close previous connection to MQ");
            }
        }
        getCachedMQQueueManagers().put(qmProperties, qm);
    }

    /**
     * Returns null when no writer is cached under the key.
     */
    public DbWriter getDbWriterConnection(String pdcKey) {
        if (DbWriterConnections == null) {
            DbWriterConnections = new HashMap<String, DbWriter>();
        }
        return DbWriterConnections.get(pdcKey);
    }

    public HashMap<String, DbWriter> getCachedDbWriterConnections() {
        if (DbWriterConnections == null) {
            DbWriterConnections = new HashMap<String, DbWriter>();
        }
        return DbWriterConnections;
    }

    /**
     * A null plugin removes the key rather than storing null.
     */
    public void addRunningPlugin(String key, Iplugin plugin) {
        if (plugin == null) {
            this.getRunningPlugins().remove(key);
        } else {
            this.getRunningPlugins().put(key, plugin);
        }
    }

    public void removeRunningPlugin(String key) {
        this.getRunningPlugins().remove(key);
    }

    public Iplugin getRunningPlugin(String key) {
        if (this.runningPlugins == null) {
            this.runningPlugins = new HashMap<String, Iplugin>();
        }
        return runningPlugins.get(key);
    }

    /**
     * Failures are printed and swallowed, so stopAllRunningPlugins still stops the remaining
     * plugins.
     */
    private void stopPlugin(Iplugin plugin) {
        try {
            if (plugin != null)
                plugin.stopPlugin();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public HashMap<String, Iplugin> getRunningPlugins() {
        if (this.runningPlugins == null) {
            this.runningPlugins = new HashMap<String, Iplugin>();
        }
        return this.runningPlugins;
    }

    public void setTestingSession(TestingSession tst) {
        testingSession = tst;
    }

    public TestingSession getTestingSession() {
        return testingSession;
    }

    public void setCWFDataStream(DataStream ds) {
        CWFDataStream = ds;
    }

    public DataStream getCWFDataStream() {
        return CWFDataStream;
    }

    public HashMap<String, String> getMiscHashMap() {
        if (miscHashMap == null) {
            miscHashMap = new HashMap<>();
        }
        return miscHashMap;
    }

    public void putMiscHashMapValue(String key, String value) {
        this.getMiscHashMap().put(key, value);
    }

    public Map<String, Object> getMiscObjectMap() {
        if (this.miscObjectMap == null) {
            this.miscObjectMap = new HashMap<>();
        }
        return miscObjectMap;
    }

    public boolean getProcessOnlyOnceOverride() {
        return this.processOnlyOnceOverRide;
    }

    public void setProcessOnlyOnceOverride(boolean b) {
        this.processOnlyOnceOverRide = b;
    }

    /**
     * A null connection removes the key rather than storing null.
     */
    public void setDbWriterConnection(String pdcKey, DbWriter conn) {
        if (conn == null) {
            this.getCachedDbWriterConnections().remove(pdcKey);
        } else {
            this.getCachedDbWriterConnections().put(pdcKey, conn);
        }
    }

    public void setFileSequence(String seq) {
        sendEachReleaseFileSequence = seq;
    }

    /**
     * Null is replaced by "0" and stored, so callers always get a sequence string.
     */
    public String getFileSequence() {
        if (this.sendEachReleaseFileSequence == null)
            this.sendEachReleaseFileSequence = "0";
        return sendEachReleaseFileSequence;
    }

    public void setTempMessage(StringBuffer msg) {
        this.tempMessage = msg;
    }

    public StringBuffer getTempMessage() {
        if (this.tempMessage == null) {
            this.tempMessage = new StringBuffer();
        }
        return tempMessage;
    }

    /**
     * Copies the workflow's error handler and outbound maps by reference, then its name and the
     * workflow itself. Outbound lookups such as hasOutboundByName see an empty map until this has
     * run.
     */
    public void init(Workflow wf) {
        this.setErrorHandlerMap(wf.getErrorHandlerMap());
        this.setOutboundMap(wf.getOutboundMap());
        this.setWorkflowName(wf.getName());
        this.setWorkflow(wf);
    }

    /**
     * Builds a new list of the ten standard names on every call, so callers may change it freely.
     */
    public static ArrayList getStandardSessionVars() {
        ArrayList al = new ArrayList();
        al.add("TRANSACTION_ID");
        al.add("GUID");
        al.add("IS_RUNNING_IN_WORKBENCH");
        al.add("OUT_RECORD_COUNT");
        al.add("OUT_CHAR_COUNT");
        al.add("IN_RECORD_COUNT");
        al.add("IN_CHAR_COUNT");
        al.add("WORKFLOW_NAME");
        al.add("WORKFLOW_GROUP_NAME");
        al.add("ACCOUNT_NAME");
        return al;
    }

    public void setTestWorkflow(boolean testwf) {
        this.isTestWorkflow = testwf;
    }

    /**
     * A session with no workflow reports logging level 0.
     */
    public int getLogWorkflow() {
        if (workflow != null)
            return workflow.getLoggingLevel();
        else
            return 0;
    }

    // keep track of call workflow history
    public void addWorkflowCallHistory(String wfStr) {
        // Locks the map itself so parallel call workflows count correctly; the first call stores 1
        // and each later call adds one, so three calls leave 3.
        synchronized (this.callWorkflowMap) {
            Integer i = (Integer) this.callWorkflowMap.get(wfStr);
            if (i == null) {
                i = Integer.valueOf(1);
                this.callWorkflowMap.put(wfStr, i);
            } else {
                this.callWorkflowMap.put(wfStr, i.intValue() + 1);
            }
        }
    }

    public void decrementWorkflowCallHistory(String wfStr) {
        // Subtracts one from the stored count, so 3 becomes 2; a name with no entry is stored as
        // 1.
        synchronized (this.callWorkflowMap) {
            Integer i = (Integer) this.callWorkflowMap.get(wfStr);
            if (i == null) {
                i = Integer.valueOf(1);
                this.callWorkflowMap.put(wfStr, i);
            } else {
                this.callWorkflowMap.put(wfStr, i.intValue() - 1);
            }
        }
    }

    /**
     * Locks this session, then its own map, then hm, and copies hm's entries so the two maps stay
     * separate objects.
     */
    public synchronized void setWorkflowCallHistoryMap(HashMap hm) {
        synchronized (callWorkflowMap) {
            synchronized (hm) {
                callWorkflowMap.clear();
                callWorkflowMap.putAll(hm);
            }
        }
    }

    public HashMap getWorkflowCallHistoryMap() {
        // Returns the live map; the lock covers only fetching the reference, so callers that
        // iterate it must lock it themselves.
        synchronized (callWorkflowMap) {
            return callWorkflowMap;
        }
    }

    /**
     * A name never recorded counts as 0.
     */
    public int getWorkflowCallHistoryCount(String wfStr) {
        Integer i = (Integer) this.getWorkflowCallHistoryMap().get(wfStr);
        if (i == null)
            return 0;
        else
            return i.intValue();
    }

    /**
     * Test workflows never log. The two deferred levels return true because whether they log
     * depends on data or errors seen later; every other level uses logWorkflow().
     */
    public boolean logTransaction() {
        if (isTestWorkflow())
            return false;
        else if (getLogWorkflow() == Workflow.LOG_WF_ALL_ON_ERROR ||
                getLogWorkflow() == Workflow.LOG_IF_GET_DATA_HAS_DATA)
            // can't determine in this method so return true
            return true;
        else
            return logWorkflow();

    }

    /**
     * For the workflow itself under the two deferred levels, ids are stamped and true is returned
     * directly. All other items also need logWorkflow() true and their own isLogWfItemDetails flag
     * set.
     */
    public boolean logWorkflow(IWorkflowItem itm) {
        if (isTestWorkflow())
            return false;
        if (itm instanceof Workflow) {
            if (workflow != null) {
                if (workflow.getLoggingLevel() == Workflow.LOG_WF_ALL_ON_ERROR) {
                    return prepareLogAllTrasactions();
                } else if (workflow.getLoggingLevel() == Workflow.LOG_IF_GET_DATA_HAS_DATA) {
                    if (workflow.firstGetDataHasData()) {
                        return prepareLogAllTrasactions();
                    } else {
                        return false;
                    }
                }
            }
        }
        // logWorkflow() may change the workflow's logging level and this session's isLogging flag
        // as a side effect.
        boolean logWorkflow = logWorkflow();
        if (logWorkflow) {
            if (itm.isLogWfItemDetails() == false) {
                logWorkflow = false;
            }
        }
        return logWorkflow;
    }

    /**
     * Stamps the current transaction id on every item in the workflow's item list. Any exception,
     * for example from a null transaction, is printed, and the method still returns true.
     */
    private boolean prepareLogAllTrasactions() {
        try {
            for (Object obj : this.workflow.getItemList()) {
                if (obj instanceof IWorkflowItem) {
                    IWorkflowItem wfItem = (IWorkflowItem) obj;
                    wfItem.setTransactionId(this.transaction.getTransactionId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * @return boolean indicates whether the workflow should be logged or not
     */
    public boolean logWorkflow() {

        // Defaults to true, so the "ALL" server setting and "ERROR" with errors present both keep
        // logging on.
        boolean logWorkflow = true;

        // If the workflow is unknown, log the transaction unless this is a test workflow.
        if (this.workflow == null) {
            // With no workflow known there is no level to read, so only the test flag decides.
            logWorkflow = !isTestWorkflow();
        } else if (isTestWorkflow()) {
            logWorkflow = false;
        } else if (BridgeGateController.isRealTimeLoggingList(this.workflow)) {
            // For real time workflows the logging level is forced to full logging
            logWorkflow = true;
            this.workflow.setLoggingLevel(Workflow.LOG_ALL);
        } else if (!"WORKFLOW".equals(BridgeGateController.getWorkflowLog()) &&
                BridgeGateController.getWorkflowLog() != null && !BridgeGateController.getWorkflowLog().isEmpty()) {
            if ("NONE".equals(BridgeGateController.getWorkflowLog())) {
                logWorkflow = false;
                this.workflow.setLoggingLevel(Workflow.LOG_NONE);
            } else if ("ERROR".equals(BridgeGateController.getWorkflowLog()) && workflow.hasErrors() == false) {
                logWorkflow = false;
                this.workflow.setLoggingLevel(Workflow.LOG_ON_ERROR);
            } else if ("ALL".equals(BridgeGateController.getWorkflowLog())) {
                this.workflow.setLoggingLevel(Workflow.LOG_ALL);
            }
        } else if (workflow.getLoggingLevel() == Workflow.LOG_NONE) {
            logWorkflow = false;
        } else if ((workflow.getLoggingLevel() != Workflow.LOG_ON_ERROR && workflow.getLoggingLevel() != Workflow.LOG_WF_ALL_ON_ERROR) || workflow.hasErrors()) {
            // Once the first GetData has produced data, or errors appear, a session that was not
            // logging restamps every item with the transaction id. It then turns logging on and
            // returns at once, skipping updateIsLogging and initializeLogging.
            if (workflow.getLoggingLevel() == Workflow.LOG_IF_GET_DATA_HAS_DATA && (workflow.firstGetDataHasData() || workflow.hasErrors())) {
                if (this.isLogging() == false) {
                    try {
                        for (Object obj : this.workflow.getItemList()) {
                            if (obj instanceof IWorkflowItem) {
                                IWorkflowItem wfItem = (IWorkflowItem) obj;
                                wfItem.setTransactionId(this.transaction.getTransactionId());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.setLogging(true);
                return true;
            }
            // Errors were already handled above, so here it means no data yet and no errors:
            // logging stays off.
            if (workflow.getLoggingLevel() == Workflow.LOG_IF_GET_DATA_HAS_DATA && !workflow.firstGetDataHasData()) {
                logWorkflow = false;
            } else if (workflow.getLoggingLevel() == Workflow.LOG_WF_ALL_ON_ERROR && workflow.hasErrors()) {
                if (this.isLogging() == false) {
                    try {
                        for (Object obj : this.workflow.getItemList()) {
                            if (obj instanceof IWorkflowItem) {
                                IWorkflowItem wfItem = (IWorkflowItem) obj;
                                wfItem.setTransactionId(this.transaction.getTransactionId());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.setLogging(true);
                return true;
            }
        } else {
            // LOG_ON_ERROR or LOG_WF_ALL_ON_ERROR with no errors yet.
            logWorkflow = false;
        }

        if (Log.isDebug(this.getClass()))
            Log.debug(this.getWfKey(), this.getClass(), " logWorkflow() isTestWorkflow=" + isTestWorkflow() + " BridgeGateController.getWorkflowLog() == " + BridgeGateController.getWorkflowLog() + " logWorkflow=" + logWorkflow);

        // Keeps isLogging in step; a change from off to on also persists the transaction through
        // initializeLogging.
        this.updateIsLogging(logWorkflow);

        return logWorkflow;

    }

    /**
     * Always replaces the current transaction. If the persister fails, an in-memory transaction
     * with a fresh id is begun instead; unlike getTransaction, its names are not filled in.
     */
    public Transaction getNewTransactionWithId() {

        try {
            this.transaction = WorkFlowPersister.getInstance().getNewTransaction(this);
        } catch (Exception e) {
            this.transaction = new Transaction(WorkFlowPersister.getInstance().getNewTransactionID());
            transaction.beginTransaction();
        }
        return this.transaction;
    }

    public void updateIsLogging(boolean logWorkflow) {
        try {

            // Turning logging off needs no lock, because nothing else happens on that path.
            if (logWorkflow == false && this.isLogging == true) {

                this.setLogging(false);

                if (Log.isDebug(this.getClass()))
                    Log.debug(this.getWfKey(), this.getClass(), " updateIsLogging() logWorkflow=false isLogging=" + isLogging);
            }

            // must be synchronized because many may be running in parallel
            synchronized (this) {

                // The flag is checked again inside the lock, so when parallel threads both switch
                // logging on, only the first runs initializeLogging.
                if (logWorkflow == true && this.isLogging == false) {

                    this.setLogging(true);

                    this.initializeLogging();

                    if (Log.isDebug(this.getClass()))
                        Log.debug(this.getWfKey(), this.getClass(), " updateIsLogging() logWorkflow=true isLogging=" + isLogging);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Initializes a persisted transaction once logging becomes enabled.
     */
    public void initializeLogging() {

        // A transaction is re-registered only when the persister has no record for its current id.
        // Clearing the id lets the persister assign a new one, which is then stamped on the
        // workflow and on every item in sequence.
        if (this.transaction != null) {
            String origTransId = this.transaction.getTransactionId();
            try {
                if (WorkFlowPersister.getInstance().getWorkFlow(origTransId, 1, false) == null) {

                    try {

                        // clear the id so that a new one is generated
                        this.transaction.setTransactionId(null);
                        WorkFlowPersister.getInstance().initializeTransaction(this.transaction, this);

                        //Replace TransactionId for root workflow
                        this.workflow.setTransactionId(this.transaction.getTransactionId());
                        for (Object obj : this.workflow.getWorkFlowItemsSequential()) {
                            if (obj instanceof IWorkflowItem) {
                                IWorkflowItem wfItem = (IWorkflowItem) obj;
                                wfItem.setTransactionId(this.transaction.getTransactionId());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Replace the original transaction ID with the new one in the active threads
                        ActiveThreads.swapWorkflowAfterInitLogging(origTransId, this.workflow.getTransactionId());
                    }

                    if (Log.isDebug(this.getClass()))
                        Log.debug(this.getWfKey(), this.getClass(), " initializeLogging() original transactionId=" + origTransId + " new transactionId=" + this.transaction.getTransactionId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isTestWorkflow() {
        return isTestWorkflow;
    }

    public void setTestDBAccess(boolean flg) {
        this.testDBAccess = flg;
    }

    public boolean isTestDBAccess() {
        return testDBAccess;
    }

    public boolean isTestTemplate() {
        return testTemplate;
    }

    public void setTestTemplate(boolean testTemplate) {
        this.testTemplate = testTemplate;
    }

    public boolean isLogging() {
        return isLogging;
    }

    public void setLogging(boolean isLogging) {
        this.isLogging = isLogging;
    }

    /**
     * Null when no account is set; otherwise the cache manager supplies the account's cache for
     * this session.
     */
    public AccountCache getAccountCache() throws BridgeGateException {
        if (account == null) {
            return null;
        } else {
            return CacheManager.getInstance().getAccountCache(account.getAccountName(), this);
        }
    }

    public HashMap getOutboundIdMap() {
        if (this.outboundIdMap == null) {
            this.outboundIdMap = new HashMap();
        }
        return outboundIdMap;
    }

    public void setOutboundIdMap(HashMap outboundIdMap) {
        this.outboundIdMap = outboundIdMap;
    }

    public String getEncoding() {
        // Null or empty falls back to the controller default, which is stored for later calls.
        if (encoding == null || encoding.length() == 0) {
            encoding = BridgeGateController.getDefaultEncoding();
        }
        return encoding;
    }

    public void setEncoding(String enc) {
        encoding = enc;

    }

    public Transaction getTransaction() {

        // Created lazily. If the persister throws, a non-persisted transaction with a new id is
        // filled from this session's account, group and workflow names, logged and begun. A blank
        // group name on a persisted transaction is only logged; the transaction is kept.
        if (transaction == null) {

            try {
                transaction = WorkFlowPersister.getInstance().getNewTransaction(this);
                if (transaction.getWorkflowGroupName() == null || transaction.getWorkflowGroupName().length() == 0) {
                    Log.error(this.getClass(), "Invalid Transaction. WFGroup is blank " + transaction.getTransactionId());
                }
            } catch (Exception e) {
                transaction = this.fillinTransaction(this, new Transaction(WorkFlowPersister.getInstance().getNewTransactionID()));
                try {
                    if (e != null && transaction != null) {
                        Log.error(this.getClass(), "getTransaction() Due to, \" " + e.getMessage() + " Exception \", Creating non-Persisted Transaction with ID=" + transaction.getTransactionId());
                    }
                } catch (Exception e1) {
                    //Ignored, purposed
                }
                transaction.beginTransaction();
            }
        }
        return this.transaction;
    }

    /**
     * Sets only the names that are non-null; any exception is logged, and the transaction is
     * returned either way.
     */
    private Transaction fillinTransaction(WFSession sess, Transaction transaction) {
        try {
            String accountName = null;
            String wfGroupName = null;
            String wfName = null;
            if (sess != null) {
                if (sess.getAccount() != null) {
                    accountName = sess.getAccount().getAccountName();
                }
                if (sess.getWorkflow() != null) {
                    if (sess.getWorkflow().getWfGroup() != null) {
                        wfGroupName = sess.getWorkflow().getWfGroup().getName();
                    }
                    wfName = sess.getWorkflow().getName();
                }
                if (accountName != null) {
                    transaction.setAccountName(accountName);
                }
                if (wfGroupName != null) {
                    transaction.setWorkflowGroupName(wfGroupName);
                }
                if (wfName != null) {
                    transaction.setCommName(wfName);
                }
            }
        } catch (Exception e) {
            Log.error(this.getClass(), " fillinTransaction() Error: ", e);
        }
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Returns the session variable map of the status container for the given item,
     * falling back to the workflow's status container.
     *
     * @param wfItemId
     * @return
     */
    public Map getSessionVarMap(String wfItemId) {
        // An unknown or null item id resolves to the workflow's own status container through
        // getStatusContainer.
        return getStatusContainer(wfItemId).getSessionVarMap();
    }

    /**
     * With an item id this is an exact key lookup in that item's container; with a null or empty
     * id it becomes a suffix search across all status containers.
     */
    public Object getSessionVar(String wfItemId, String val) {
        Object dataObject = null;
        if (wfItemId != null && wfItemId.length() != 0) {
            dataObject = getSessionVarMap(wfItemId).get(val);
        } else {
            dataObject = getSessionVarByEndsWith(wfItemId, val);

        }
        return dataObject;
    }

    public Object getSessionVar(String wfItemId, String val, boolean getLastInstance) {
        Object dataObject = null;
        if (wfItemId != null && wfItemId.length() != 0) {
            dataObject = getSessionVarMap(wfItemId).get(val);
        } else {
            dataObject = getSessionVarByEndsWith(wfItemId, val, getLastInstance);
        }
        return dataObject;
    }

    /**
     * user may know enough to identify a session variable but not enough to identify the
     * item it came from.
     *
     * @param wfItemId
     * @param val
     * @return
     */
    public Object getSessionVarByEndsWith(String wfItemId, String val) {
        return getSessionVarByEndsWith(wfItemId, val, false);
    }

    /**
     * Each container yields its first key ending with val, from its session variables and then, if
     * none matched or getLastInstance is set, from its item variables. Without getLastInstance the
     * first container that matches wins; with it, the scan goes on and the last match found is
     * returned. For example, val "OUT_RECORD_COUNT" matches the key "T1-0-OUT_RECORD_COUNT".
     */
    public Object getSessionVarByEndsWith(String wfItemId, String val, boolean getLastInstance) {
        Object retVal = null;
        List<StatusContainer> containers;
        if (wfItemId != null && !wfItemId.isEmpty()) {
            // With an item id only the containers the workflow reports as prior to that item are
            // searched.
            containers = this.getWorkflow().getAllPriorStatusContainers(wfItemId);
        } else {
            containers = this.getWorkflow().getAllStatusContainers(); // we've not set a wfItemId, search everywhere
        }

        for (StatusContainer sc : containers) {
            try {
                Map<String, String> sessionVarMap = sc.getSessionVarMap();
                //Itrate through map
                for (Map.Entry<String, String> entry : sessionVarMap.entrySet()) {
                    String key = entry.getKey();

                    if (key != null && key.endsWith(val)) {

                        retVal = entry.getValue();
                        // Stops at the first matching key in the map's iteration order; other
                        // matching keys in the same map are ignored.
                        break;
                    }
                }
                // also match against the saved wf item variables of the container
                if (retVal == null || getLastInstance) {
                    Map<String, Object> wfVarMap = sc.getWfItemVariables();
                    //Itrate through map
                    for (Map.Entry<String, Object> entry : wfVarMap.entrySet()) {
                        String key = entry.getKey();

                        if (key != null && key.endsWith(val)) {

                            retVal = entry.getValue();
                            break;
                        }
                    }
                }
                if (retVal != null && !getLastInstance) {
                    return retVal;
                }
            } catch (ConcurrentModificationException cme) {
                Log.warn(this.getWorkflow().getWfKey(), this.getClass(), "Multiple threads accessing session variables while looking for [" + wfItemId + ", " + val + "]");
            }
        }
        return retVal;
    }

    /**
     * fully parses an inbound string and expands all the values using permanent and temporary session variables
     *
     * @param tempId
     * @param string
     * @return
     */
    public String expandWithSessionVars(String tempId, String string) {
        return expandWithSessionVars(tempId, string, false);
    }

    /**
     * Each pair of % marks encloses a name replaced by getSessionVarFromParam. For example,
     * "a%LF%b" becomes "a\nb". With escapePercent, "%%" yields a single "%".
     */
    public String expandWithSessionVars(String tempId, String string, boolean escapePercent) {
        if (string == null) {
            return null;
        }

        // Text with no % is returned unchanged without building anything.
        if (string.indexOf("%") == -1) {
            return string;
        }
        StringBuilder sb = new StringBuilder();
        int idx = 0, idx2 = 0, pos = 0;
        String newStr = new StringBuilder().toString();

        if (newStr.length() > 0) {
            string = newStr;
        }

        for (idx = 0, idx2 = 0, pos = 0; ; ) {

            idx = string.indexOf("%", pos);
            if (idx == -1) {
                // no more parameters, just append the last part of the string and exit
                sb.append(string.substring(pos));
                break;
                // there is a %...if there is no other % - there are no parameters
            } else {//not the end of the string
                // A lone % with no closing mark is kept literally with the rest of the text, so
                // "50%" stays "50%".
                idx2 = string.indexOf("%", idx + 1);
                if (idx2 == -1) {
                    // no second %, so this is the end of the template.. append it and exit!
                    sb.append(string.substring(pos));
                    break;

                } else {// there is another %, so we have a parameter!!
                    sb.append(string.substring(pos, idx));
                    if (escapePercent && idx2 - idx == 1) {
                        sb.append("%");
                    } else {//getting Session Variables
                        //note, might be session variable or permanent variable.  accessing these are done the same
                        String sessVar = string.substring(idx + 1, idx2);

                        sb.append(getSessionVarFromParam(sessVar));
                    }//not %%
                    // Resumes after the closing %, so it is never reused as an opening one:
                    // "%A%%B%" resolves A and then B.
                    pos = idx2 + 1;

                }//There is another %
            }//not end of string
        }// string scanning loop
        return sb.toString();

    }//expandWithSessionVariables

    /**
     * Resolves one token name to text and never returns null; when nothing matches, the result is
     * "". Prefixed forms are checked first, and plain names then go through a fixed chain of
     * lookups.
     */
    public String getSessionVarFromParam(String str) {
        String returnString = "", date, wfItemId = "", tempId = "";
        Object obj = null;
        int idx = 0;

        if (str == null)
            return "";

        // check for date first...
        if (str.startsWith("TODAY,")) {
            date = str.substring(6);
            SimpleDateFormat formatter = new SimpleDateFormat(date);
            date = formatter.format(new Date());
            return date;
        }

        if (str.equals("LF")) {
            returnString = "\n";
        } else if (str.equals("CR")) {
            returnString = "\r";
        } else if (str.equals("CRLF")) {
            returnString = "\r\n";
        } else if (str.equals("BR")) {
            returnString = "<BR>";
        } else if (str.equals("NBSP")) {
            returnString = "&nbsp;";
        } else if (str.equals("COMMA")) {
            returnString = ",";
        } else if (str.equals("BRIDGEGATE_HOME")) {
            returnString = BridgeGateController.getInstance().getBridgeGateRootDir();
        } else if (str.equals("SERVER_VERSION_BUILD")) {
            returnString = BridgeGateController.getInstance().getVersionBuild();
        } else if (str.equals("WFG_HOME")) {
            // Needs both an account and a workflow group; the result is the account root, then the
            // account name, then the group name, joined by the platform separator.
            returnString = BridgeGateController.getInstance().getAccountRootDir()
                    + File.separator + this.getAccount().getAccountName()
                    + File.separator + this.getWorkflow().getWfGroup().getName();
        } else if (str.startsWith("SYSTEM_DATA,")) {
            idx = str.indexOf(",");
            returnString = "";
            // The shared processor is re-initialized before every system-data lookup, and the
            // token's name is converted to its map constant first.
            this.getOblp().setWfSession(this);
            this.getOblp().init();
            this.getOblp().initTradingPartnerInfo();
            obj = (String) this.getOblp().getDataObjectFromSysData(SystemUtil.getConstantForMapName(str.substring(idx + 1)), new Relation());
            if (obj != null) {
                returnString = obj.toString();
            }
        } else if (str.startsWith("WF_DATA,")) {
            // Form WF_DATA,<itemId>,<key>; index 8 is just past the prefix, so
            // "WF_DATA,I7,RESULTS" gives item "I7" and key "RESULTS". A comma after the item id is
            // required.
            idx = str.indexOf(",", 8);
            wfItemId = str.substring(8, idx);
            str = str.substring(idx + 1);

            obj = this.getWfItemVar(wfItemId, str);

            if (obj != null) {
                returnString = obj.toString();
            }
        } else if (str.startsWith("CALL_WORKFLOW_DATA,")) {
            // Same layout with a 19-character prefix; a temporary Field carrying only the item id
            // is resolved against the call workflow data.
            idx = str.indexOf(",", 19);
            wfItemId = str.substring(19, idx);
            str = str.substring(idx + 1);

            Field tempField = new Field();
            tempField.setWfItemId(wfItemId);
            this.getOblp().setWfSession(this);
            this.getOblp().init();
            this.getOblp().initTradingPartnerInfo();

            obj = this.getOblp().getDataObjectFromCWF(tempField, str);

            if (obj != null) {
                returnString = obj.toString();
            }
        } else if (str.startsWith("CWF_DATA,")) {
            // Short form of the branch above, with a 9-character prefix and the same lookup.
            idx = str.indexOf(",", 9);
            wfItemId = str.substring(9, idx);
            str = str.substring(idx + 1);

            Field tempField = new Field();
            tempField.setWfItemId(wfItemId);
            this.getOblp().setWfSession(this);
            this.getOblp().init();
            this.getOblp().initTradingPartnerInfo();

            obj = this.getOblp().getDataObjectFromCWF(tempField, str);

            if (obj != null) {
                returnString = obj.toString();
            }
        } else if (str.startsWith("ACCOUNT_DATA,")) {
            // The prefix's own comma sits at index 12, so everything after it is the account key,
            // as in "ACCOUNT_DATA,KEY".
            idx = str.indexOf(",", 12);
            str = str.substring(idx + 1);

            obj = this.getAccountData(str);

            if (obj != null) {
                returnString = obj.toString();
            }

        } else if (str.startsWith("TP_DATA,")) {
            // Form TP_DATA,[itemId,]key. Without a second comma the id is empty, so
            // getTradingPartnerInfo falls back to the last trading partner info.
            idx = str.indexOf(",", 8);

            if (idx != -1) {
                tempId = str.substring(8, idx);
                idx += 1;
            } else {
                tempId = "";
                idx = 8;
            }

            str = str.substring(idx);

            obj = this.getTradingPartnerInfo(tempId, str);

            if (obj != null) {
                returnString = obj.toString();
            }
        } else {
            // From here on null means "not found yet", which drives the fallback chain below.
            if (returnString != null && returnString.isEmpty()) {
                returnString = null;
            }

            //Given %WF_VARIABLE,VARIABLE_VALUE_1% need to get WF_VALUE, not Session

            if (str.startsWith("WF_VARIABLE,")) {
                // WF_VARIABLE names are tried as given and then trimmed, first in this session and
                // then in the top parent session.
                str = str.substring(12);

                obj = this.getWfVariableValue(str);

                if (obj != null) {
                    returnString = obj.toString();
                } else {
                    obj = this.getWfVariableValue(str.trim());

                    if (obj != null)
                        returnString = obj.toString();
                }

                if (returnString == null) {
                    obj = this.getGlobalWfVariableValue(str);

                    if (obj != null) {
                        returnString = obj.toString();
                    } else {
                        obj = this.getGlobalWfVariableValue(str.trim());

                        if (obj != null) {
                            returnString = obj.toString();
                        }

                    }
                }
            }
            // Runs for every plain name, WF_VARIABLE ones included. wfItemId and tempId are empty
            // here, so the key is "-<seq>-<name>", e.g. "-0-COUNT". A hit here, or in the suffix
            // search after it, overwrites any value found earlier.
            obj = getSessionVarMap(wfItemId).get(tempId + "-" + getFileSequence() + "-" + str);

            if (obj != null) {
                returnString = obj.toString();
            }

            obj = getSessionVarByEndsWith(wfItemId, tempId + "-" + getFileSequence() + "-" + str);
            if (obj != null) {
                returnString = obj.toString();
            }

            // Exact name in the workflow's container, then any key ending with the name, as long
            // as nothing was found yet.
            if (returnString == null) {

                obj = this.getSessionVarMap(wfItemId).get(str);

                if (obj != null) {
                    returnString = obj.toString();
                }

                //Legacy is to only look for this once, the only difference is we're now looking at all the prior status containers
                // rather than just the current status container.
                if (returnString == null || returnString.length() == 0) {
                    obj = this.getSessionVarByEndsWith(wfItemId, str);

                    if (obj != null) {
                        returnString = obj.toString();
                    }
                }
            }
            // Then the session-only map, then item variables by suffix, then the account's info
            // values, each tried only while nothing has been found.
            if (returnString == null) {
                obj = getSessionOnlyVariable(str);

                if (obj != null) {
                    returnString = obj.toString();
                }
            }

            if (returnString == null) {
                obj = this.getItemVarByEndsWith(tempId, str);

                if (obj != null) {
                    returnString = obj.toString();
                }
            }

            if (returnString == null && this.getAccount() != null) {

                obj = this.getAccount().getAcctInfoValueByKey(str);

                if (obj != null) {
                    returnString = obj.toString();
                }

            }
        }

        if (returnString == null) {
            returnString = "";
        }

        return returnString;
    }

    /**
     * wfItemId is not used. Every container's item variables are searched, and the first key
     * ending with val in the first container that has one wins.
     */
    public Object getItemVarByEndsWith(String wfItemId, String val) {
        Object retVal = null;
        for (StatusContainer sc : getWorkflow().getAllStatusContainers()) {
            Map itemVarMap = sc.getWfItemVariables();
            for (Object o : itemVarMap.keySet()) {
                String key = (String) o;
                if (key != null && key.endsWith(val)) {
                    retVal = itemVarMap.get(key);
                    break;
                }
            }
            if (retVal != null) {
                return retVal;
            }
        }
        return retVal;
    }


    /**
     * Replaces the map of the item's container, or of the workflow's container when the id is
     * unknown.
     */
    public synchronized void setSessionVarMap(String wfItemId, LinkedHashMap newMap) {
        getStatusContainer(wfItemId).setSessionVarMap(newMap);
    }

    /**
     * Falls back to the workflow itself, so callers get an item rather than null for an unknown
     * name.
     */
    public IWorkflowItem getWfItemByName(String wfItemName) {
        IWorkflowItem wfItem = this.getWorkflow().getWfItemByName(wfItemName, this.getWorkflow().getItemList());
        if (wfItem == null) {
            wfItem = this.workflow;
        }

        return wfItem;
    }

    /**
     * A null key or value is ignored without error.
     */
    public void putSessionVar(String wfItemId, Object key, Object value) {
        if (key == null || value == null) {
            return;
        }
        this.getSessionVarMap(wfItemId).put(key, value);
    }

    /**
     * A new list each call, holding every container's communication errors in container order.
     */
    public ArrayList getCommunicationErrors() {
        ArrayList retList = new ArrayList();
        for (StatusContainer sc : this.getWorkflow().getAllStatusContainers()) {
            retList.addAll(sc.getCommunicationError());
        }
        return retList;
    }

    /**
     * Replaces each container's list with a new empty one instead of clearing the old list in
     * place.
     */
    public void clearCommunicationErrors() {
        clearErrors(input -> {
            input.setCommunicationErrorsEncoded(Lists.newArrayList());
            return null;
        });
    }

    public void clearValidationErrors() {
        clearErrors(input -> {
            input.setValidationErrorsEncoded(Lists.newArrayList());
            return null;
        });
    }

    public void clearTranslationErrors() {
        clearErrors(input -> {
            input.setTranslationErrorsEncoded(Lists.newArrayList());
            return null;
        });
    }

    public void clearProcessingErrors() {
        clearErrors(input -> {
            // Processing errors have their own reset on the container instead of list replacement.
            input.resetProcessingErrorsErrorsEncoded();
            return null;
        });
    }

    /**
     * Guava Function needs a return value, which is why the lambdas above return null.
     */
    private void clearErrors(Function<StatusContainer, Void> code) {
        this.getWorkflow().getAllStatusContainers().forEach(code::apply);
    }

    public ArrayList getProcessingErrors() {
        ArrayList retList = new ArrayList();
        for (StatusContainer sc : this.getWorkflow().getAllStatusContainers()) {
            CollectionUtil.addAll(retList, sc.getProcessingErrorsIterable());
        }
        return retList;
    }

    public ArrayList getValidationErrors() {
        ArrayList retList = new ArrayList();
        for (StatusContainer sc : this.getWorkflow().getAllStatusContainers()) {
            retList.addAll(sc.getValidationErrors());
        }
        return retList;
    }

    public ArrayList getTranslationErrors() {
        ArrayList retList = new ArrayList();
        for (StatusContainer sc : this.getWorkflow().getAllStatusContainers()) {
            retList.addAll(sc.getTranslationError());
        }
        return retList;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Synchronized and rebuilds the transient map; the live map is returned.
     */
    public synchronized HashMap<String, ArrayList<DataStream>> getTmpOutboundFileNames() {
        if (tmpOutboundFileNames == null) tmpOutboundFileNames = new HashMap<>(1);
        return tmpOutboundFileNames;
    }

    public synchronized Map<String, ArrayList<DataStream>> getImmutableTmpOutboundFileNames() {
        if (tmpOutboundFileNames == null) tmpOutboundFileNames = new HashMap<>(1);
        // A shallow copy: the lists inside are still the session's own. ImmutableMap.copyOf throws
        // on a null key or value.
        return ImmutableMap.copyOf(tmpOutboundFileNames);
    }

    /**
     * An id not seen before gets an empty list stored under it, so the id is present afterwards.
     * The returned view is read-only but reflects later additions.
     */
    public synchronized List<DataStream> getTmpOutboundFileNameList(String id) {
        ArrayList<DataStream> fileNameList = getTmpOutboundFileNames().get(id);
        if (fileNameList == null) fileNameList = new ArrayList<>(1);
        synchronized (tmpOutboundFileNames) {
            getTmpOutboundFileNames().put(id, fileNameList);
        }
        return Collections.unmodifiableList(fileNameList);
    }

    // index could be different if the object already existed in the map for the id passed as a key
    public synchronized int addTmpOutboundFileName(DataStream obj, String id) {
        ArrayList<DataStream> fileNameList = getTmpOutboundFileNames().get(id);
        if (fileNameList == null) fileNameList = new ArrayList<>(1);
        // Duplicates, judged by DataStream equality, are stored once. With a list [A, B], adding A
        // returns 0 and adding C returns 2.
        if (!fileNameList.contains(obj)) {
            fileNameList.add(obj);
        }

        synchronized (tmpOutboundFileNames) {
            getTmpOutboundFileNames().put(id, fileNameList);
        }

        // The path is recorded even when the stream was already listed; the set keeps one copy.
        if (obj.getFile() != null)
            createdButUnusedTmpOutboundFileNameList.add(obj.getFile().getAbsolutePath());

        return fileNameList.indexOf(obj);
    }

    public synchronized void removeCreatedButUnusedTmpOutboundFileNameList(String obj) {
        if (createdButUnusedTmpOutboundFileNameList.contains(obj))
            createdButUnusedTmpOutboundFileNameList.remove(obj);
    }

    public synchronized boolean containsCreatedButUnusedTmpOutboundFileNameList(String obj) {
        return createdButUnusedTmpOutboundFileNameList.contains(obj);
    }

    /**
     * Get an existing outbound filename.
     */
    public synchronized DataStream getTmpOutboundFileName(String fileNameKey, String id) {
        // A probe stream built from the path finds the stored instance through DataStream
        // equality, and the stored instance is returned. A missing entry returns null and leaves
        // the map untouched.
        DataStream obj = new DataStream(new File(fileNameKey));
        ArrayList<DataStream> fileNameList = getTmpOutboundFileNames().get(id);
        if (fileNameList == null) fileNameList = new ArrayList<>(1);
        if (!fileNameList.contains(obj)) {
            return null;
        }
        synchronized (tmpOutboundFileNames) {
            getTmpOutboundFileNames().put(id, fileNameList);
        }
        return fileNameList.get(fileNameList.indexOf(obj));
    }

    public FileProperties getOutboundFileProperties(String fileName) {
        FileProperties ofp = null;

        if (fileName != null) {
            // if there are forward slashes, replace them with backward slashes
            fileName = fileName.replaceAll("/", "\\\\");
            ofp = (FileProperties) getOutboundFilePropertiesMap().get(fileName);
            // A missing entry is created empty and stored; a null name returns null with nothing
            // stored.
            if (ofp == null) {
                ofp = new FileProperties();
                getOutboundFilePropertiesMap().put(fileName, ofp);
            }
        }

        return ofp;
    }


    /**
     * No-op when either argument is null.
     */
    public void setOutboundFileLocation(String tmpFileName, String fileLocation) {
        if (tmpFileName != null && fileLocation != null) {
            FileProperties ofp = getOutboundFileProperties(tmpFileName);
            ofp.setFilePath(fileLocation);

        }
    }

    /**
     * Only the temp name must be non-null; a null expanded name is stored as given.
     */
    public void setOutboundFileName(String tmpFileName, String expandedFileName) {
        if (tmpFileName != null) {
            FileProperties ofp = getOutboundFileProperties(tmpFileName);
            ofp.setFileName(expandedFileName);

        }
    }

    public void setTmpOutboundFileNames(HashMap map) {
        tmpOutboundFileNames = map;
    }

    public synchronized List<FileProperties> getFileListing() {
        if (fileListing == null) fileListing = ImmutableList.of();
        // Callers get a fresh mutable copy, so edits never reach the stored snapshot.
        return new ArrayList<>(fileListing);
    }

    public synchronized void setFileListing(List<FileProperties> list) {
        // Guava copies into an immutable list and throws on a null list or null elements.
        fileListing = ImmutableList.copyOf(list);
    }

    public void setFileNameOverride(FileProperties fileName) {
        fileNameOverride = fileName;
    }

    public FileProperties getFileNameOverride() {
        return fileNameOverride;
    }

    public HashMap<String, DataStream> getInboundDataStreamMap() {
        if (inboundDataStreamMap == null) {
            inboundDataStreamMap = new HashMap<>(1);
        }
        return inboundDataStreamMap;
    }

    public void setInboundDataStreamMap(HashMap map) {
        inboundDataStreamMap = map;
    }

    public HashMap<String, DataStream> getOutboundDataStreamMap() {
        if (outboundDataStreamMap == null) {
            outboundDataStreamMap = new HashMap<>(1);
        }
        return outboundDataStreamMap;
    }

    public void setOutboundDataStreamMap(HashMap map) {
        outboundDataStreamMap = map;
    }

    public HashMap getOutboundMap() {
        if (outboundMap == null) {
            outboundMap = new HashMap(1);
        }
        return outboundMap;
    }

    public void setOutboundMap(HashMap map) {
        outboundMap = map;
    }

    /**
     * Only GetData items yield a map; any other item type gives null. When an account is set,
     * ACCOUNT is added to the map returned by getAdapterAttribMap.
     */
    public HashMap getGetDataAttribMap(String wfItemId) {
        HashMap retMap = null;
        GetData getData;
        IWorkflowItem wfi = getWorkflow().getWfItemById(wfItemId); // could be call
        // workflow or GetData
        if (wfi != null && wfi instanceof GetData) {
            getData = (GetData) wfi;
            retMap = getData.getAdapterAttribMap();
            if (getAccount() != null) {
                retMap.put("ACCOUNT", getAccount().getAccountName());
            }
        }
        return retMap;
    }

    public String getWorkflowName() {
        // Null becomes "" and is stored.
        if (workflowName == null) {
            workflowName = "";
        }
        return workflowName;
    }

    public void setWorkflowName(String string) {
        workflowName = string;
    }

    public Map<String, Workflow> getWorkflowMap() {
        if (workflowMap == null) {
            workflowMap = new HashMap<>(1);
        }
        return workflowMap;
    }

    public void setWorkflowMap(Map<String, Workflow> map) {
        workflowMap = map;
    }

    public HashMap<String, IAdapter> getSyncAdapterMap() {
        if (syncAdapterMap == null) {
            syncAdapterMap = new HashMap();
        }
        return syncAdapterMap;
    }

    public HashMap getSyncOutLinkMap() {
        if (syncOutLinkMap == null) {
            syncOutLinkMap = new HashMap();
        }
        return syncOutLinkMap;
    }

    public void setSyncAdapterMap(HashMap map) {
        syncAdapterMap = map;
    }

    public void setSyncOutLinkMap(HashMap map) {
        syncOutLinkMap = map;
    }

    public HashMap getSyncXrefMap() {
        if (syncXrefMap == null) {
            syncXrefMap = new HashMap(1);
        }
        return syncXrefMap;
    }

    public void setSyncXrefMap(HashMap map) {
        syncXrefMap = map;
    }

    public void setLastOutboundId(String s) {
        lastOutboundId = s;
    }

    public String getLastOutboundId() {
        return lastOutboundId;
    }

    /**
     * Stores a variable in the status container of the given item.
     */
    public void addWfItemVar(String wfItemId, String key, Object obj) {
        // A null value is ignored; an unknown id stores the variable in the workflow's container.
        StatusContainer sc = getStatusContainer(wfItemId);
        if (obj != null) {
            sc.getWfItemVariables().put(key, obj);
        }

    }

    public Object getWfItemVar(String wfItemId, String key) {
        return (this.getWfItemVar(wfItemId, key, null));
    }

    /**
     * Chooses a lookup by key and item type: translation output, call workflow fields, looped
     * trading partner items, raw stream text, MDN body, workflow variables, and otherwise a chain
     * of container searches. An empty id switches to a suffix search over all item variables.
     */
    public Object getWfItemVar(String wfItemId, String key, Field field) {

        StatusContainer sc;
        Object retObj = null;
        IWorkflowItem item;

        if (wfItemId != null && wfItemId.length() > 0) {

            // getWfItemById falls back to the workflow, so item is never null below.
            item = getWfItemById(wfItemId);

            //Work around for mapping results item; Results item are not id-set.
            if ("BOX_RESULTS".equals(key) || "RESULTS".equalsIgnoreCase(key)) {
                key = "RESULTS";
            }
            if (item instanceof Translate && field != null && "TRANSLATION_OUTPUT".equals(key)) {
                try {
                    // The translate is found through the field's own item id. Its outbound id
                    // comes from the field's outbound name, or from the single outbound condition
                    // when there is only one, or else stays the field's item id. The first temp
                    // stream for that id is read as text.
                    IWorkflowItem wfi = this.getWfItemById(field.getWfItemId());
                    String outId = field.getWfItemId();

                    Translate t = (Translate) wfi;
                    String id = t.getOutboundIdFromName(field.getOutboundName());
                    if (id != null) {
                        outId = id;
                    } else {
                        // if not specified, use the outbound id of the only translate conditional
                        if (t.getOutboundConditions().size() == 1) {
                            outId = t.getFirstOutboundId();
                        }
                    }

                    ArrayList fileNameList = getTmpOutboundFileNames().get(outId);
                    if (fileNameList != null && fileNameList.size() > 0) {
                        DataStream ds = (DataStream) fileNameList.get(0);
                        retObj = ds.getAsString(this.getEncoding());
                    }
                } catch (Exception de) {
                    // Any failure, including a non-Translate item in the cast, is recorded as an
                    // error message on the item.
                    appendErrorMessage("Unable to locate Translation Output", wfItemId);
                }
            } else if (field != null && field.getRecordType() != null &&
                    ("CALL_WORKFLOW_DATA".equals(field.getRecordType()) || "CWF_DATA".equals(field.getRecordType()))) {
                // grabbing of a record field OR record type for CWFs
                if ("DATA_STREAM".equals(key)) {
                    try {
                        DataStream ds = null;
                        // go to the parent as this field is part of the call workflow hierarchy
                        IWorkflowItem wfi = this.getParentCallWorkflow().getWfItemById(wfItemId);

                        if (field.getCalledWorkFlow() != null) {
                            Workflow wf = BridgeGateController.getInstance().getWorkflowByName(field.getCalledWorkFlowAccountNameString(),
                                    field.getCalledWorkFlowGroup(), field.getCalledWorkFlow());
                            wfi = wf.getWfItemById(wfItemId);
                        }

                        if (wfi instanceof GetData) {
                            ds = getInboundDataStreamMap().get(((GetData) wfi).getId());
                        } else if (wfi instanceof SendData) {
                            ds = getOutboundDataStreamMap().get(((SendData) wfi).getId());
                        }
                        if (ds != null) {
                            retObj = ds.getAsString(this.getEncoding());
                        }

                    } catch (Exception de) {
                        Log.debug(this.getClass(), "Exception thrown: Unable to locate Data String " + de.getMessage());
                        appendErrorMessage("Unable to locate Data String", wfItemId);
                    }
                } else if ("DATA_STRING".equals(key)) {
                    // Same as DATA_STREAM, but the text is capped at the configured maximum,
                    // SendData streams are found through GeneralUtil, and no called-workflow
                    // override applies.
                    try {
                        DataStream ds = null;
                        // go to the parent as this field is part of the call workflow hierarchy
                        IWorkflowItem wfi = this.getParentCallWorkflow().getWfItemById(wfItemId);

                        if (wfi instanceof GetData) {
                            ds = getInboundDataStreamMap().get(((GetData) wfi).getId());
                        } else if (wfi instanceof SendData) {
                            java.util.Map obDsMap = GeneralUtil.getDSMapFromWFItem(wfi, this);
                            ds = (DataStream) obDsMap.get(((SendData) wfi).getId());
                        }
                        if (ds != null) {
                            retObj = ds.getAsString(this.getEncoding(), BridgeGateController.getDataStringMaxSize());
                        }

                    } catch (Exception de) {
                        Log.debug(this.getClass(), "Exception thrown: Unable to locate Data String " + de.getMessage());
                        appendErrorMessage("Unable to locate Data String", wfItemId);
                    }
                } else {
                    Field tempField = new Field();
                    tempField.setWfItemId(wfItemId);
                    tempField.saveCalledWorkFlow(field.getCalledWorkFlow());
                    tempField.saveCalledWorkFlowAccountName(field.getCalledWorkFlowAccountNameString());
                    tempField.saveCalledWorkFlowGroup(field.getCalledWorkFlowGroup());

                    // A fresh processor, not the shared oblp, so this lookup leaves the shared
                    // processor's state alone.
                    OutboundLoopProcessor oblp = new OutboundLoopProcessor(new Relation(), new HashMap(1), new HashMap(1));
                    oblp.setWfSession(this);
                    oblp.init();
                    oblp.initTradingPartnerInfo();

                    // tempField carries the field's embedded child workflow information
                    Object obj = oblp.getDataObjectFromCWF(tempField, key);

                    if (obj != null) {
                        retObj = obj.toString();
                    }
                }
            } else if (item instanceof TradingPartnerItem && ((TradingPartnerItem) item).hasLoopItemParentItem()) {
                // Looped trading partner items read from the last trading partner info; a failure
                // such as none being set is logged at debug, and the result stays null.
                try {
                    // Do trading partner lookups by way of the tpi.
                    retObj = this.getLastTradingPartnerInfo().getValueByKey(key);

                } catch (Exception de) {
                    Log.debug(this.getClass(), " getWfItemVar() Exception thrown: Unable to TradingPartnerLookup: " + de.getMessage());
                }
            } else if ("DATA_STREAM".equals(key)) {
                try {
                    DataStream ds = null;
                    IWorkflowItem wfi = this.getWfItemById(wfItemId);

                    // get the DataStream from the called workflow's item when the field refers to one
                    if (field != null && field.getCalledWorkFlow() != null) {
                        Workflow wf = BridgeGateController.getInstance().getWorkflowByName(field.getCalledWorkFlowAccountNameString(),
                                field.getCalledWorkFlowGroup(), field.getCalledWorkFlow());
                        wfi = wf.getWfItemById(wfItemId);
                    }

                    if (wfi instanceof GetData) {
                        ds = getInboundDataStreamMap().get(((GetData) wfi).getId());
                    } else if (wfi instanceof SendData) {
                        ds = getOutboundDataStreamMap().get(((SendData) wfi).getId());
                    }
                    if (ds != null) {
                        retObj = ds.getAsString(this.getEncoding());
                    }

                } catch (Exception de) {
                    Log.debug(this.getClass(), "Exception thrown: Unable to locate Data String " + de.getMessage());
                    appendErrorMessage("Unable to locate Data String", wfItemId);
                }
            }// DATA_STRING returns data up to the configured maximum size
            else if ("DATA_STRING".equals(key)) {
                try {
                    DataStream ds = null;
                    IWorkflowItem wfi = this.getWfItemById(wfItemId);
                    if (wfi instanceof GetData) {
                        ds = getInboundDataStreamMap().get(((GetData) wfi).getId());
                    } else if (wfi instanceof SendData) {
                        // use GeneralUtil.getDSMapFromWFItem() to get the data stream for the SendData
                        java.util.Map obDsMap = GeneralUtil.getDSMapFromWFItem(wfi, this);
                        ds = (DataStream) obDsMap.get(((SendData) wfi).getId());
                    }
                    if (ds != null) {
                        retObj = ds.getAsString(this.getEncoding(), BridgeGateController.getDataStringMaxSize());
                    }

                } catch (Exception de) {
                    Log.debug(this.getClass(), "Exception thrown: Unable to locate Data String " + de.getMessage());
                    appendErrorMessage("Unable to locate Data String", wfItemId);
                }
            }
            else if ("MDN_BODY".equals(key)) {
                try {
                    DataStream ds = null;
                    IWorkflowItem wfi = this.getWfItemById(wfItemId);
                    if (wfi instanceof GetData || wfi instanceof SendData) {
                        // The MDN file path is itself an item variable, read through a recursive
                        // call; only an existing regular file is read, capped at the configured
                        // size.
                        String mdnFilename = (String) getWfItemVar(wfItemId, "MDN_FILENAME");
                        if (mdnFilename != null && !mdnFilename.isEmpty()) {
                            File mdnFile = new File(mdnFilename);
                            if (mdnFile != null && mdnFile.exists() && mdnFile.isFile()) {
                                ds = new DataStream(mdnFile);
                            }
                        }
                    }
                    if (ds != null) {
                        retObj = ds.getAsString(this.getEncoding(), BridgeGateController.getDataStringMaxSize());
                    }

                } catch (Exception de) {
                    Log.debug(this.getClass(), " getWfItemVar() Exception thrown: Unable to locate MDN Body String: " + de.getMessage());
                }
            }//Variable Values does not have id
            else if (item instanceof VariableItem) {
                try {
                    if (item != null) {
                        // For condition fields the variable's inbound and output patterns are
                        // copied onto the caller's field before the value is read, so the field
                        // passed in is changed.
                        if (field != null && field.isConditionField()) {
                            Variable theVariable = getWfVariable(item.getName());

                            if (theVariable != null && theVariable.getField() != null) {
                                field.setInboundPattern(theVariable.getField().getInboundPattern());
                                field.setPattern(theVariable.getField().getPattern());
                            }
                        }

                        // This session's variable first, then the top parent session's.
                        retObj = getWfVariableValue(item.getName(), field);

                        if (retObj == null) {
                            retObj = getGlobalWfVariableValue(item.getName());
                        }
                    }
                } catch (Exception de) {
                    Log.debug(this.getClass(), " getWfItemVar() Exception thrown: Unable to locate VariableItem: " + de.getMessage());
                }
            } else {
                sc = item.getStatusContainer();
                ArrayList list = new ArrayList();
                String sequencekey;
                //If OUT_RECORD_COUNT then outboundId is needed NOT sequence key 
                if (key.endsWith("OUT_RECORD_COUNT")) {

                    if (item instanceof Translate && field != null
                            && this.hasOutboundByName(field.getOutboundName())) {
                        if (this.getOutboundIdByName(field.getOutboundName()) != null) {
                            // See buildSequenceKey: with outbound id OB1 and stored sequence 3
                            // this reads "OB1-2-OUT_RECORD_COUNT".
                            sequencekey = buildSequenceKey(field, key);
                            retObj = sc.getSessionVarMap().get(sequencekey);
                        }

                        if (retObj == null) {
                            list = new ArrayList(sc.getSessionVarMap().keySet());
                            retObj = getWfItemVarByStartSWithAndEndsWith(this.getOutboundIdByName(field.getOutboundName()), key, sc, list);
                        }

                        /*
                         * If we are here, that means we have an outbound out_record_count that is translating no records for this outbound id. 
                         * So return 0.
                         */
                        if (retObj == null && key != null) {
                            retObj = 0;
                        }
                    }

                } else {
                    retObj = sc.getSessionVarMap().get(key);
                }
                if (retObj == null) {

                    if (item instanceof Translate && field != null
                            && this.hasOutboundByName(field.getOutboundName())) {

                        if (this.getOutboundIdByName(field.getOutboundName()) != null) {
                            sequencekey = buildSequenceKey(field, key);
                            retObj = sc.getSessionVarMap().get(sequencekey);
                        }
                        if (retObj == null) {
                            if (list == null || list.size() == 0)
                                list = new ArrayList(sc.getSessionVarMap().keySet());
                            retObj = getWfItemVarByStartSWithAndEndsWith(this.getOutboundIdByName(field.getOutboundName()), key, sc, list);
                        }
                    } else {

                        // Non-translate chain: item variables, then the sequence-prefixed key,
                        // then the plain key, then the last key starting with the item id and
                        // ending with key. Last comes a backward scan for any key ending with key.
                        retObj = sc.getWfItemVariables().get(key);
                        if (retObj == null) {
                            sequencekey = buildSequenceKey(field, key);
                            retObj = sc.getSessionVarMap().get(sequencekey);
                        }
                        if (retObj == null) {
                            retObj = sc.getSessionVarMap().get(key);
                        }

                        if (retObj == null) {
                            if (list == null || list.size() == 0)
                                list = new ArrayList(sc.getSessionVarMap().keySet());
                            retObj = getWfItemVarByStartSWithAndEndsWith(wfItemId, key, sc, list);
                        }

                        if ((retObj == null)) {
                            if (!(item instanceof Translate && field != null
                                    && this.hasOutboundByName(field.getOutboundName()))) {
                                if (list == null || list.size() == 0)
                                    list = new ArrayList(sc.getSessionVarMap().keySet());
                                // Scans the keys from last to first. The first suffix match ends
                                // the scan: a null value stops it, and a non-null value returns at
                                // once, skipping every later fallback.
                                for (int i = list.size() - 1; i >= 0; i--) {
                                    String innerKey = (String) list.get(i);

                                    if (innerKey != null && key != null && innerKey.endsWith(key)) {
                                        retObj = sc.getSessionVarMap().get(innerKey);

                                        if (retObj == null) {
                                            break;
                                        } else {
                                            return retObj;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Still nothing: the same searches are repeated on the status container of the
                // workflow's translate item for this id.
                if (retObj == null) {
                    IWorkflowItem iwf = this.getWorkflow().getTranslateWFItemById(wfItemId);
                    if (iwf != null && iwf.getStatusContainer() != null) {
                        sc = iwf.getStatusContainer();

                        if (item instanceof Translate
                                && retObj == null
                                && field != null
                                && this.hasOutboundByName(field.getOutboundName())) {

                            if (list == null || list.size() == 0)
                                list = new ArrayList(sc.getSessionVarMap().keySet());
                            retObj = getWfItemVarByStartSWithAndEndsWith(this.getOutboundIdByName(field.getOutboundName()), key, sc, list);

                            if (retObj == null) {
                                if (this.getOutboundIdByName(field.getOutboundName()) != null) {
                                    sequencekey = buildSequenceKey(field, key);
                                    retObj = sc.getSessionVarMap().get(sequencekey);
                                }
                            }
                            if (retObj == null && key != null && key.endsWith("OUT_RECORD_COUNT")) {
                                retObj = 0;
                            }
                        } else {

                            if (retObj == null) {
                                if (list == null || list.size() == 0)
                                    list = new ArrayList(sc.getSessionVarMap().keySet());
                                retObj = getWfItemVarByStartSWithAndEndsWith(wfItemId, key, sc, list);
                            }

                            if ((retObj == null)) {
                                if (!(item instanceof Translate && field != null
                                        && this.hasOutboundByName(field.getOutboundName()))) {
                                    if (retObj == null) {

                                        if (list == null || list.size() == 0)
                                            list = new ArrayList(sc.getSessionVarMap().keySet());
                                        for (int i = list.size() - 1; i >= 0; i--) {
                                            String innerKey = (String) list.get(i);

                                            if (innerKey != null && key != null && innerKey.endsWith(key)) {
                                                retObj = sc.getSessionVarMap().get(innerKey);

                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The key is wfItemId-outboundId-key, with the outbound id taken from the field's
                // outbound name; Java string concatenation turns a null id into "null".
                if (retObj == null && field != null) {
                    retObj = this.findInOutboundConditionMap(wfItemId, key, field);
                }

                // getSessionVarByEndsWith() only searches prior status containers when a wfItemId is passed,
                // so when running in the workbench search all containers.
                if (retObj == null && this.isTestTemplate()) {
                    // getLastInstance is true, so the value from the last matching container is
                    // used.
                    retObj = this.getSessionVarByEndsWith(null, key, true);
                }
                
                // plugin results need a case-insensitive key lookup
                try {
                    // Applies only to CallPlugin items whose plugin class is
                    // "com.plugin.GenericDatabasePlugin", ignoring case. The loop does not break,
                    // so among keys equal ignoring case, the last one iterated wins; for example,
                    // "out_value" reads "OUT_VALUE".
                    if((retObj == null) && sc != null && sc.getSessionVarMap() != null &&
                            key != null && !key.isEmpty() && item != null && item instanceof CallPlugin &&
                            ((CallPlugin) item).plugin != null &&
                            "com.plugin.GenericDatabasePlugin".equalsIgnoreCase(
                                    ((CallPlugin) item).plugin.getClassName())
                    ) {
                        for (String sessVarKey : sc.getSessionVarMap().keySet()) {
                            if(key.equalsIgnoreCase(sessVarKey)) {
                                retObj = sc.getSessionVarMap().get(sessVarKey);
                            }
                        }
                    }
                }
                catch(Exception ex) {
                    Log.debug(this.getClass(), ()->"getWfItemVar() error getting GenericDatabasePlugin OUT_VALUE IgnoreCase: ", ex);
                }
            }
        } else {
            // Without an item id every container's item variables are searched by suffix.
            retObj = this.getItemVarByEndsWith(wfItemId, key);
        }
        return retObj;

    }

    private Object findInOutboundConditionMap(String wfItemId, String key, Field field) {
        // Exact lookup only; findFromOutboundConditionMap is the variant that also matches other
        // item ids.
        return this.getFromOutboundConditionMap(
                wfItemId,
                getOutboundIdByName(field.getOutboundName()),
                key);
    }

    public void setLastTradingPartnerInfo(TradingPartnerInfo last) {
        this.lastTradingPartnerInfo = last;
    }

    public TradingPartnerInfo getLastTradingPartnerInfo() {
        return lastTradingPartnerInfo;
    }

    public Object getTradingPartnerInfo(String wfItemId, String key) {
        Object retObj = null;
        TradingPartnerInfo tpi = null;
        // With an id the info comes from that item's container, or the workflow's when the id is
        // unknown; without one the last info seen is used.
        if (wfItemId != null && wfItemId.length() > 0) {
            StatusContainer sc = this.getStatusContainer(wfItemId);
            tpi = sc.getTradingPartnerInfo();
        } else {
            tpi = this.lastTradingPartnerInfo;
        }

        if (tpi != null) {
            // An empty list yields null for every key. TRADING_PARTNER_NAME returns the id of the
            // first entry; other keys go through getValueByKey.
            if (tpi.getTradingPartnerInfoList().size() > 0) {
                if ("TRADING_PARTNER_NAME".equals(key)) {

                    TradingPartnerInfo innerTPI = tpi.getTradingPartnerInfoList().get(0);
                    retObj = innerTPI.getTradingPartnerId();

                } else {
                    retObj = tpi.getValueByKey(key);
                }
            }
        }
        return retObj;
    }

    public String getAccountData(String key) {

        String retVal = null;

        // Null when no account is set.
        if (account != null) {

            retVal = account.getAcctInfoValueByKey(key);
        }

        return retVal;
    }

    public StatusContainer getStatusContainer(String wfItemId) {
        // When retrieving the status container by wfItemId returns null,
        // return the workflow status container instead
        StatusContainer sc = this.getWorkflow().getStatusContainer(wfItemId);

        if (sc == null) {
            sc = this.getWorkflow().getStatusContainer();
        }

        return sc;

    }

    /**
     * get current status for current transaction.
     *
     * @return
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * Synchronized, while getStatus is not.
     */
    public synchronized void setStatus(boolean b) {
        status = b;
    }

    /**
     * add error message given to error message map.
     *
     * @param st
     * @param wfItemId
     */
    public void appendTranslationErrorMessage(String st, String wfItemId) {
        // Every failure is swallowed, so a translation error may go unrecorded without notice.
        try {
            StatusContainer sc = this.getWorkflow().getStatusContainer(wfItemId);
            if (sc == null) {
                sc = this.getWorkflow().getStatusContainer();
            }
            sc.addTranslationError(st);
        } catch (Exception e) {
            //caught purposely exception to ignore
        }
    }

    /**
     * gather error message from an adapter and processing errors
     *
     * @param st
     * @param wfItemId
     */
    public void appendErrorMessage(String st, String wfItemId) {
        // getWfItemById never returns null, so an unknown id records the message on the workflow.
        this.getWfItemById(wfItemId).appendErrorMessage(st);
    }

    /**
     * add any other type messages the workflow items need to add
     *
     * @param st
     * @param wfItemId
     */
    public void appendStatusMessage(String st, String wfItemId) {
        // Unlike the translation variant, failures here propagate to the caller.
        StatusContainer sc = this.getWorkflow().getStatusContainer(wfItemId);
        if (sc == null) {
            sc = this.getWorkflow().getStatusContainer();
        }
        sc.addStatusMessage(st);
    }

    public String getAllStatusMessages() {
        StringBuilder sb = new StringBuilder();

        // A newline is written before each container once text exists, and messages in one
        // container are joined without a separator. A message whose expanded text already appears
        // anywhere in the output is skipped, so containers ["A","B"] and ["A"] give "AB\n".
        for (StatusContainer sc : this.getWorkflow().getAllStatusContainers()) {
            if (sb.length() > 0) sb.append("\n");
            for (String sm : sc.getStatusMessagesIterable()) {
                String s = LocalizedText.expandCoreSubString(sm);
                if (sb.indexOf(s) == -1) sb.append(s);
            }
        }

        return sb.toString();
    }

    /**
     * @return relation of all errors and status messages of all status containers
     */
    public Relation getErrorMessageRelation() {

        // Processing, translation and validation errors and status messages from every container
        // go into one relation under four record names.
        Relation retRel = new Relation();
        retRel.setType("NONE");

        for (StatusContainer sc : this.getWorkflow().getAllStatusContainers()) {
            RelationUtil.fillRelation(sc.getProcessingErrorsIterable(), "PROCESSING_ERRORS", "ERROR_STRING", retRel);
            RelationUtil.fillRelation(sc.getTranslationError(), "TRANSLATION_ERRORS", "ERROR_STRING", retRel);
            RelationUtil.fillRelation(sc.getValidationErrors(), "VALIDATION_ERRORS", "ERROR_STRING", retRel);
            RelationUtil.fillRelation(sc.getStatusMessagesIterable(), "STATUS_MESSAGES", "MESSAGE_STRING", retRel);
        }

        return retRel;
    }

    /**
     * @return relation of errors and status messages of the status containers not yet reported
     */
    public Relation getErrorMessageRelation(boolean getReported) {

        Relation retRel = new Relation();
        retRel.setType("NONE");

        // Containers already marked reported are skipped. A container is marked only when it has
        // status messages, so one holding only errors is returned again on the next call.
        for (StatusContainer sc : this.getWorkflow().getAllStatusContainers()) {
            if (sc.getReported()) {
                continue; // exit this iteration
            }
            RelationUtil.fillRelation(sc.getProcessingErrorsIterable(), "PROCESSING_ERRORS", "ERROR_STRING", retRel);
            RelationUtil.fillRelation(sc.getTranslationError(), "TRANSLATION_ERRORS", "ERROR_STRING", retRel);
            RelationUtil.fillRelation(sc.getValidationErrors(), "VALIDATION_ERRORS", "ERROR_STRING", retRel);
            RelationUtil.fillRelation(sc.getStatusMessagesIterable(), "STATUS_MESSAGES", "MESSAGE_STRING", retRel);

            if (sc.hasStatusMessages()) sc.setReported(true);
        }

        return retRel;
    }

    public HashMap getErrorHandlerMap() {
        if (errorHandlerMap == null) {
            errorHandlerMap = new HashMap();
        }
        return errorHandlerMap;
    }

    public void setErrorHandlerMap(HashMap errorHandlerMap) {
        this.errorHandlerMap = errorHandlerMap;
    }


    // Looks up an item in this workflow and, failing that, in executed nested call workflow runtimes
    private IWorkflowItem getChildWfItemById(String wfItemId) {
        // Searches this workflow first, then depth-first into the session of each executed call
        // workflow in item order; the first match wins.
        IWorkflowItem wfItem = this.getWorkflow().getWfItemById(wfItemId);

        if (wfItem == null) {
            for (Object obj : this.getWorkflow().getItemList()) {
                if (obj instanceof CallWorkflow) {
                    CallWorkflow cwf = (CallWorkflow) obj;
                    if (cwf.isExecuted() && cwf.getCalledWf() != null && cwf.getCalledWf().getWfSession() != null) {
                        wfItem = cwf.getCalledWf().getWfSession().getChildWfItemById(wfItemId);
                        if (wfItem != null) {
                            return wfItem;
                        }
                    }
                }
            }
        } else {
            return wfItem;
        }
        return wfItem; // probably null
    }

    public IWorkflowItem getWfItemById(String wfItemId) {
        // getChildWfItemById goes through getWorkflow, which creates a workflow if none is set, so
        // the fallback below is never null and neither is the result.
        IWorkflowItem wfItem = this.getChildWfItemById(wfItemId);
        if (wfItem == null) {
            wfItem = this.workflow;
        }

        return wfItem;
    }

    public Workflow getWorkflow() {
        // An empty Workflow stands in until init or setWorkflow runs, so callers never see null
        // but may see a blank workflow.
        if (workflow == null) {
            workflow = new Workflow();
        }
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    public boolean isCommunicationFailure() {
        return communicationFailure;
    }

    public synchronized void setCommunicationFailure(boolean communicationFailure) {
        this.communicationFailure = communicationFailure;
    }

    public boolean isProcessingFailure() {
        return processingFailure;
    }

    public void setProcessingFailure(boolean processingFailure) {
        this.processingFailure = processingFailure;
    }

    public long getValidationErrorCount() {
        return validationErrorCount;
    }

    public synchronized void setValidationErrorCount(long validationErrorCount) {
        this.validationErrorCount = validationErrorCount;
    }

    public void incrementValidationErrorCount() {
        // Not synchronized, unlike setValidationErrorCount.
        this.validationErrorCount += 1;
    }

    public boolean hasErrorsByItemId(String errorType, String wfItemId) {

        // Call workflow items answer from their own has-methods; other items count their
        // container's errors. An unknown type string gives false.
        IWorkflowItem wfi = this.getWorkflow().getWfItemById(wfItemId);
        if (wfi instanceof CallWorkflow) {
            boolean returnVal = false;
            if ("TRANSLATION_ERRORS".equals(errorType)) {
                returnVal = ((CallWorkflow) wfi).hasTranslationErrors();
            } else if ("PROCESSING_ERRORS".equals(errorType)) {
                returnVal = ((CallWorkflow) wfi).hasProcessingErrors();
            } else if ("VALIDATION_ERRORS".equals(errorType)) {
                returnVal = ((CallWorkflow) wfi).hasValidationErrors();
            } else if ("COMMUNICATION_ERROR".equals(errorType)) {
                returnVal = ((CallWorkflow) wfi).hasCommunicationErrors();
            }
            return returnVal;
        }
        return getErrorCountByItem(errorType, wfi) > 0;
    }

    public boolean hasEDIErrors(String errorType) {
        // Reflects only containers already passed through closeErrorContainer.
        return hasError.contains(ErrorType.fromString(errorType));
    }

    public int getErrorCountByItemId(String errorType, String wfItemId) {
        return getErrorCountByItem(errorType, this.getWorkflow().getWfItemById(wfItemId));
    }

    public int getErrorCountByItem(String errorType, IWorkflowItem wfi) {
        // A null item adds the counts over every container: containers with 1 and 2 validation
        // errors give 3. An unrecognised type gives 0.
        int count = 0;
        if (wfi != null) {
            if ("TRANSLATION_ERRORS".equals(errorType)) {
                count = wfi.getStatusContainer().getTranslationError().size();
            } else if ("PROCESSING_ERRORS".equals(errorType)) {
                count = wfi.getStatusContainer().getProcessingErrorCount();
            } else if ("VALIDATION_ERRORS".equals(errorType)) {
                count = wfi.getStatusContainer().getValidationErrors().size();
            } else if ("COMMUNICATION_ERROR".equals(errorType)) {
                count = wfi.getStatusContainer().getCommunicationError().size();
            }
        } else {
            for (StatusContainer sc : this.getWorkflow().getAllStatusContainers()) {
                if ("TRANSLATION_ERRORS".equals(errorType)) {
                    count += sc.getTranslationError().size();
                } else if ("PROCESSING_ERRORS".equals(errorType)) {
                    count += sc.getProcessingErrorCount();
                } else if ("VALIDATION_ERRORS".equals(errorType)) {
                    count += sc.getValidationErrors().size();
                } else if ("COMMUNICATION_ERROR".equals(errorType)) {
                    count += sc.getCommunicationError().size();
                }
            }
        }
        return count;
    }

    public boolean isCommunicationErrorsFound() {
        // Sticky: a non-empty error list sets the flag, but an empty one never clears it, so the
        // answer stays true after the errors are cleared.
        if (this.getCommunicationErrors().size() > 0) {
            communicationFailure = true;
        }
        return communicationFailure;
    }

    public boolean isTranslationErrorsFound() {
        if (getTranslationErrors().size() > 0) {
            translationErrorsFound = true;
        }
        return translationErrorsFound;
    }

    public boolean isValidationErrorsFound() {
        // Recomputed from the containers on every call; nothing is stored.
        boolean hasValidationErrors = false;

        if (this.getValidationErrors().size() > 0) {
            hasValidationErrors = true;
        }
        return hasValidationErrors;
    }

    public boolean isProcessingErrorsFound() {
        boolean hasProcessingErrors = false;

        if (this.getProcessingErrors().size() > 0) {
            hasProcessingErrors = true;
        }
        return hasProcessingErrors;
    }

    public synchronized void setTranslationErrorsFound(boolean translationErrorsFound) {
        this.translationErrorsFound = translationErrorsFound;
    }

    /**
     * Get flag for STOP ALL levels of workflow processing on transaction
     *
     * @return
     */
    public boolean isStopAllWorkflowProcessingAction() {
        return stopAllWorkflowProcessingAction;
    }

    /**
     * Set/reset flag for STOP ALL levels of workflow processing on transaction
     *
     * @param _stopAllWorkflowProcessingAction
     */
    public void setStopAllWorkflowProcessingAction(boolean _stopAllWorkflowProcessingAction) {
        this.stopAllWorkflowProcessingAction = _stopAllWorkflowProcessingAction;
    }

    public String getStopAllWorkflowProcessingActionTxnId() {
        return stopAllWorkflowProcessingActionTxnId;
    }

    public void setStopAllWorkflowProcessingActionTxnId(String _stopAllWorkflowProcessingActionTxnId) {
        this.stopAllWorkflowProcessingActionTxnId = _stopAllWorkflowProcessingActionTxnId;
    }

    public String getStopAllWorkflowProcessingActionId() {
        return stopAllWorkflowProcessingActionId;
    }

    public void setStopAllWorkflowProcessingActionId(String _stopAllWorkflowProcessingActionId) {
        this.stopAllWorkflowProcessingActionId = _stopAllWorkflowProcessingActionId;
    }

    /**
     * Get flag indicating STOP ALL levels of workflow processing event has occurred
     *
     * @return
     */
    public boolean isStopWorkflow() {
        return stopWorkflow;
    }

    /**
     * NOTE: This method is not intended for general use and only has use for the stop workflow action
     * Set/reset flag indicating STOP ALL levels of workflow processing event has occurred.
     *
     * @param _stopWorkflow
     */
    public void setStopWorkflow(boolean _stopWorkflow) {
        this.stopWorkflow = _stopWorkflow;
    }

    /**
     * Get flag indicating STOP ALL levels of workflow processing for active transaction event has occurred
     *
     * @return actvTxnStopAllWorkflowProcessing
     */
    public boolean isActvTxnStopAllWorkflowProcessing() {
        return this.actvTxnStopAllWorkflowProcessing;
    }

    /**
     * NOTE: This method is not intended for general use and only has use for the stop workflow action
     * Set/reset flag indicating STOP ALL levels of workflow processing for active transaction event has occurred.
     *
     * @param _actvTxnStopAllWorkflowProcessing
     */
    public void setActvTxnStopAllWorkflowProcessing(boolean _actvTxnStopAllWorkflowProcessing) {
        this.actvTxnStopAllWorkflowProcessing = _actvTxnStopAllWorkflowProcessing;
    }

    /**
     * Get user id of user who has clicked on the ALL levels of workflow processing action
     *
     * @return actvTxnStopAllWorkflowProcessingUser
     */
    public String getActvTxnStopAllWorkflowProcessingUser() {
        return actvTxnStopAllWorkflowProcessingUser;
    }

    /**
     * Set user id of user who has clicked on the ALL levels of workflow processing action
     *
     * @param _actvTxnStopAllWorkflowProcessingUser
     */
    public void setActvTxnStopAllWorkflowProcessingUser(String _actvTxnStopAllWorkflowProcessingUser) {
        this.actvTxnStopAllWorkflowProcessingUser = _actvTxnStopAllWorkflowProcessingUser;
    }

    public boolean isDisableErrorHandler() {
        return disableErrorHandler;
    }

    public void setDisableErrorHandler(boolean disableErrorHandler) {
        this.disableErrorHandler = disableErrorHandler;
    }

    public boolean isRetainAllErrors() {
        return retainAllErrors;
    }

    public void setRetainAllErrors(boolean retainAllErrors) {
        this.retainAllErrors = retainAllErrors;
    }

    public boolean isRetainUnreportedErrors() {
        return retainUnreportedErrors;
    }

    public void setRetainUnreportedErrors(boolean retainUnreportedErrors) {
        this.retainUnreportedErrors = retainUnreportedErrors;
    }

    /**
     * Returns a variable that lives only in this session's overall context.
     * @param varName
     * @return
     */
    public synchronized String getSessionOnlyVariable(String varName) {
        // The stored value is cast to String, so a non-String put through addSessionOnlyVariable
        // makes this throw ClassCastException.
        return (String) getSessionOnlyMap().get(varName);
    }

    /**
     * Stores a variable that lives only in this session's overall context.
     *
     * @param varName
     * @param obj
     */
    public synchronized void addSessionOnlyVariable(String varName, Object obj) {
        getSessionOnlyMap().put(varName, obj);
    }

    /**
     * Stores variables that live only in this session's overall context.
     *
     * @param map
     */
    public synchronized void addSessionOnlyVariables(Map<String, String> map) {
        getSessionOnlyMap().putAll(map);
    }

    /**
     * accessor method for hashmap used by adapter send/add/etc.
     *
     * @return HashMap
     */
    public HashMap<String, Object> getSessionOnlyMap() {
        // Not synchronized, unlike the add and get methods, and it returns the live map.
        if (variableMap == null) {
            variableMap = new HashMap<String, Object>(1);
        }
        return variableMap;
    }

    public Date getOriginalTransDate() {

        // A null date is replaced by the current time and kept.
        if (originalTransDate == null) {
            originalTransDate = new Date();
        }

        return originalTransDate;
    }

    public void setOriginalTransDate(Date originalTransDate) {
        this.originalTransDate = originalTransDate;
    }

    public void changeTempFileLocations(Date date) {
        ArrayList fileList;
        DataStream oldDataStream;
        // Every temp outbound stream keeps its file name but is pointed at the account and group
        // path plus the archive folder for date. getTransaction may create a transaction on the
        // way.
        Collection values = getTmpOutboundFileNames().values();
        Iterator itr = values.iterator();
        while (itr.hasNext()) {
            fileList = (ArrayList) itr.next();
            for (int x = 0; x < fileList.size(); x++) {
                oldDataStream = (DataStream) fileList.get(x);
                String fileName = oldDataStream.getFileName();
                String newLocation = FileUtil.makeFilePath(getTransaction().getAccountName() + "/" + getTransaction().getWorkflowGroupName()) + "/" + FileUtil.getArchiveDateString(date);
                File dsFile = new File(newLocation + "/" + fileName);
                oldDataStream.setFile(dsFile);
                oldDataStream.setFileLocation(newLocation);
                oldDataStream.setFileName(fileName);
                fileList.set(x, oldDataStream);
            }
        }
    }


    public synchronized Set getProcessedFiles(String getDataId) {
        // The first request for a GetData id creates and stores a synchronized set, so callers
        // always receive a set they can add to.
        Set<String> itemProcessedFiles = (Set<String>) getProcessedFiles().get(getDataId);
        if (itemProcessedFiles == null) {
            itemProcessedFiles = Collections.synchronizedSet(new HashSet<>());
            getProcessedFiles().put(getDataId, itemProcessedFiles);
        }
        return itemProcessedFiles;
    }

    public void removeFromProcessedFiles(DataStream srcDataStream, String getDataId) {
        try {
            // Only existing regular files qualify. The entry is rebuilt from name, parent folder,
            // last-modified time and size 0, and its toString form must match the stored string
            // for the removal to happen.
            if (srcDataStream != null &&
                    srcDataStream.getFile() != null &&
                    srcDataStream.getFile().isFile()) {

                File srcDataStreamFile = srcDataStream.getFile();

                FileProperties fileProps = new FileProperties(
                        srcDataStreamFile.getName(),
                        srcDataStreamFile.getParent(),
                        new Date(srcDataStreamFile.lastModified()),
                        0L);

                this.removeFromProcessedFiles(fileProps, getDataId);
            }
        } catch (Exception ex) {
            Log.debug(this.getClass(), "Exception calling removeFromProcessedFiles()", ex);
        }
    }


    public synchronized void removeFromProcessedFiles(FileProperties fileProps, String getDataId) {
        try {
            Set processedFiles = getProcessedFiles(getDataId);
            // Failures, such as a null fileProps, are logged at debug and ignored.
            if (processedFiles.contains(fileProps.toString()))
                processedFiles.remove(fileProps.toString());
        } catch (Exception ex) {
            Log.debug(this.getClass(), "Exception calling removeFromProcessedFiles()", ex);
        }
    }

    public void setOutboundFilePropertiesMap(HashMap outboundFilePropertiesMap) {
        // Copies into a new concurrent map, so later changes to the argument are not seen; a null
        // key or value makes the copy throw.
        this.outboundFilePropertiesMap = new ConcurrentHashMap(outboundFilePropertiesMap);
    }

    public ConcurrentHashMap getOutboundFilePropertiesMap() {
        if (outboundFilePropertiesMap == null) {
            outboundFilePropertiesMap = new ConcurrentHashMap(1);
        }
        return outboundFilePropertiesMap;
    }

    public DocumentReport getDocumentReport() {
        return documentReport;
    }

    public void setDocumentReport(DocumentReport documentReport) {
        this.documentReport = documentReport;
    }

    public RandomAccessFile getTempTranslateRandomAccessFile(String key) {
        if (tempTranslateRandomAccessFile == null) {
            tempTranslateRandomAccessFile = new HashMap(1);
        }
        return (RandomAccessFile) tempTranslateRandomAccessFile.get(key);
    }

    public void addTempTranslateRandomAccessFile(String key, RandomAccessFile rdr) {
        if (tempTranslateRandomAccessFile == null) {
            tempTranslateRandomAccessFile = new HashMap(1);
        }
        tempTranslateRandomAccessFile.put(key, rdr);
    }

    public Object getPluginSessionData(String key) {
        return getPluginSessionMap().get(key);
    }

    public HashMap getPluginSessionMap() {
        if (pluginSessionMap == null) {
            pluginSessionMap = new HashMap(1);
        }
        return pluginSessionMap;
    }

    public void addPluginSessionData(String key, Object obj) {
        getPluginSessionMap().put(key, obj);
    }

    public void closeTempTranslateRandomAccessFile() {
        // Closes every cached file; the first failure ends the loop and is printed. Closed files
        // stay in the map.
        try {

            if (tempTranslateRandomAccessFile == null)
                return;

            for (Object o : tempTranslateRandomAccessFile.values()) {
                RandomAccessFile br = (RandomAccessFile) o;

                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getParentTransactionId() {
        // Null becomes "" and is stored.
        if (parentTransactionId == null) {
            parentTransactionId = "";
        }
        return parentTransactionId;
    }

    public void setParentTransactionId(String parentTransactionId) {
        this.parentTransactionId = parentTransactionId;
    }

    public HashMap<String, int[]> getRecTypeCountMap() {
        if (recTypeCountMap == null) {
            recTypeCountMap = new HashMap<>();
        }
        return recTypeCountMap;
    }

    /**
     * Increment count for a specified recType key
     *
     * @param recType
     */
    public void incrementRecTypeCount(String recType) {
        // The first call stores {1}, and later calls increment in place; three calls make
        // getRecTypeCountAsString return "3". Not synchronized.
        int[] count = this.getRecTypeCountMap().get(recType);
        if (count == null) {
            count = new int[]{1};
            this.getRecTypeCountMap().put(recType, count);
        } else {
            count[0]++;
        }
    }

    /**
     * Get the count of a specified recType as a string, or null if it has not occurred
     *
     * @param recType
     * @return
     */
    public String getRecTypeCountAsString(String recType) {
        // Null, not "0", when the type was never counted.
        String retVal = null;
        int[] count = this.getRecTypeCountMap().get(recType);
        if (count != null)
            retVal = String.valueOf(count[0]);
        return retVal;
    }

    public synchronized void setProcessedFiles(HashMap processedFiles) {
        this.processedFiles = processedFiles;
    }

    public HashMap getProcessedFiles() {
        if (processedFiles == null) {
            processedFiles = new HashMap();
        }
        return processedFiles;
    }

    public synchronized Object getConnection(String key) {
        return getConnections().get(key);
    }

    /**
     * pool the connection
     *
     * @param key
     * @param connection
     */
    public synchronized void setConnection(String key, Object connection) {
        // A null connection removes the key rather than storing null.
        if (connection == null) {
            this.getConnections().remove(key);
        } else {
            this.getConnections().put(key, connection);
        }
    }

    public HashMap<String, Object> getConnections() {
        if (connections == null) {
            connections = new HashMap<String, Object>();
        }
        return connections;
    }

    public void setConnections(HashMap<String, Object> connections) {
        this.connections = connections;
    }

    public void setTracingEnabled(boolean inBool) {
        this.isTracingEnabled = inBool;
    }

    public IWorkflowItem getTestWorkflowItem() {
        return this.testWorkflowItem;
    }

    public void setTestWorkflowItem(IWorkflowItem _testWorkflowItem) {
        this.testWorkflowItem = _testWorkflowItem;
    }

    /**
     * Retrieve outbound template ID for given outbound template (or record type) name.
     *
     * @param outboundName
     * @return
     */
    public String getOutboundIdByName(String outboundName) {
        // Null when the name was never registered with putOutboundIdInMap.
        return (String) this.getOutboundIdMap().get(outboundName);
    }

    /**
     * Put outbound template ID in outboundIdMap with key as the outbound template (or record type) name.
     *
     * @param outboundName
     * @param outboundId
     */
    public void putOutboundIdInMap(String outboundName, String outboundId) {
        this.getOutboundIdMap().put(outboundName, outboundId);
    }

    /**
     * Values must be numeric strings, because buildSequenceKey parses them with Long.parseLong.
     */
    public void putFileSeq(String key, String val) {
        getTempFileSeq().put(key, val);
    }

    public String getTempFileSeq(String outboundId) {

        return (String) getTempFileSeq().get(outboundId);
    }

    public HashMap getTempFileSeq() {
        if (tempFileSeqMap == null) {
            tempFileSeqMap = new HashMap();
        }
        return tempFileSeqMap;
    }

    public HashMap<String, Object> getGlobalSessVarMap() {
        if (globalSessVarMap == null) {
            globalSessVarMap = new HashMap<>();
        }
        return globalSessVarMap;
    }

    public void setGlobalSessVarMap(HashMap globalSessVarMap) {
        this.globalSessVarMap = globalSessVarMap;
    }

    public void putGlobalSessVar(String key, Object val) {
        getGlobalSessVarMap().put(key, val);
    }

    public OutboundLoopProcessor getOblp() {
        // The processor is transient, so a fresh one is built after deserialization.
        if (oblp == null)
            oblp = new OutboundLoopProcessor(new Relation(), new HashMap(1), new HashMap(1));
        return oblp;
    }

    public void setOblp(OutboundLoopProcessor oblp) {
        this.oblp = oblp;
    }

    public String getDataForField(Field field, StatusContainer sc) {
        Object dataObject = null;
        String dataString = null;

        // The formatter and processor are set up only on the first call, so later calls ignore
        // their sc argument. The caller's field has numeric padding turned off before it is
        // formatted.
        if (formatter == null) {
            formatter = new DataFormatter(null, new HashMap(1), sc, this);
            this.getOblp().setWfSession(this);
            this.getOblp().init();
            this.getOblp().initTradingPartnerInfo();
        }
        dataObject = this.getOblp().getDataObjectFromRelation(field.getRecordType(), field.getMapName(), new Relation(), field, false);
        field.setPadNumericData(false);
        dataString = formatter.getData(dataObject, field);

        return dataString;
    }

    public HashMap<String, Variable> getWorkflowVariableMap() {
        if (workflowVariableMap == null) {
            workflowVariableMap = new HashMap<>(1);
        }
        return workflowVariableMap;
    }

    public void setWorkflowVariableMap(HashMap<String, Variable> workflowVariableMap) {
        this.workflowVariableMap = workflowVariableMap;
    }

    public Variable getWfVariable(String varName) {

        return this.getWorkflowVariableMap().get(varName);

    }

    public Object getWfVariableValue(String varName) {

        return getWfVariableValue(varName, null);

    }

    public Object getWfVariableValue(String varName, Field field) {

        Object retObj = null;

        // For a DATE field reading a DATE variable, the variable's return type is set to "DATE"
        // before reading, and that setting stays on the Variable. An unknown name gives null.
        if (this.getWorkflowVariableMap() != null) {
            Variable variable = this.getWorkflowVariableMap().get(varName);

            if (variable != null) {
                if (field != null
                        && "DATE".equals(field.getFieldType())
                        && variable != null
                        && variable.getField() != null
                        && "DATE".equals(variable.getField().getFieldType())) {
                    // return DATE as the value type for date fields
                    variable.setReturnValueType("DATE");
                    retObj = variable.getValue();
                } else {
                    retObj = variable.getValue();
                }
            }
        }

        return retObj;

    }

    public Object getGlobalWfVariableValue(String varName) {
        Object retObj = null;

        // Reads from the outermost session; for a session with no parent, that is the session
        // attached to its own workflow.
        Workflow topParentWorkflow = getTopParentCallWorkflow();

        if (topParentWorkflow != null) {
            WFSession topWfSession = topParentWorkflow.getWfSession();

            if (topWfSession != null) {
                retObj = topWfSession.getWfVariableValue(varName);
            }

        }

        return retObj;

    }

    public HashMap getTmpOutboundFileNamesHolder() {

        return this.tmpOutboundFileNamesHolder;

    }

    public Workflow getParentCallWorkflow() {

        return parentCallWorkflow;

    }

    public void setParentCallWorkflow(Workflow parentCallWorkflow) {

        this.parentCallWorkflow = parentCallWorkflow;

    }

    public Workflow getTopParentCallWorkflow() {
        Workflow parentCallWorkflow = this.getParentCallWorkflow();

        // Walks up while the current parent has a session with its own parent. If C was called by
        // B and B by A, starting from C the walk stops at A.
        while (parentCallWorkflow != null
                && parentCallWorkflow.getWfSession() != null
                && parentCallWorkflow.getWfSession().getParentCallWorkflow() != null) {

            parentCallWorkflow = parentCallWorkflow.getWfSession().getParentCallWorkflow();

        }

        if (parentCallWorkflow == null) {
            parentCallWorkflow = this.getWorkflow();
        }

        return parentCallWorkflow;
    }

    public HashMap getDelimiterSets() {

        if (delimiterSets == null) {
            delimiterSets = new HashMap();
        }

        return delimiterSets;
    }

    public EDIErrorContainer getEdiErrorContainer() {
        // Created lazily and checked against this session's environment on creation.
        if (ediErrorContainer == null) {
            ediErrorContainer = new EDIErrorContainer();
            ediErrorContainer.verifyEnvironment(this);
        }
        return ediErrorContainer;
    }

    // store last ediErrorContainer
    public void closeErrorContainer() {
        // Every error type found in the closing container is added to hasError. Clearing the field
        // makes the next getEdiErrorContainer call start a fresh container.
        lastEDIErrorContainer = ediErrorContainer;
        if (lastEDIErrorContainer != null) {
            for (ErrorType type : ErrorType.values()) {
                if (lastEDIErrorContainer.hasErrors(type.getValue()))
                    hasError.add(type);
            }
        }
        ediErrorContainer = null;
    }

    public void setEdiErrorContainer(EDIErrorContainer ec) {
        ediErrorContainer = ec;
    }

    public String createTSetInfoKey(WFSession wfSession, EDITSetInfo tsetInfo) {
        // The base key is group control number + "-" + set control number. When it is already
        // taken, every key starting with the base is counted and "-count" appended. One existing
        // "100-0001" gives "100-0001-1", and the next duplicate gives "100-0001-2".
        String tSetInfoKey = tsetInfo.getFGrpControlNum() + "-" + tsetInfo.getTSetControlNum();
        int counter;
        String instanceStr = "";
        synchronized (this.getTSetInfos()) {
            if (this.getTSetInfos().get(tSetInfoKey) != null) {
                counter = 0;
                for (String key : this.getTSetInfos().keySet()) {
                    if (key != null && key.startsWith(tSetInfoKey)) {
                        counter++;
                    }
                }
                instanceStr = "-" + counter;
            }
        }
        tSetInfoKey += instanceStr;

        return tSetInfoKey;
    }

    public Map<String, EDITSetInfo> getTSetInfos() {
        if (tSetInfos == null)
            tSetInfos = new SynchronizedOrderedMap<>();
        return tSetInfos;
    }

    public void addTSetInfo(String tsetInfoKey, EDITSetInfo newTsetInfo) {
        // Reads the field directly, so the map must exist first through getTSetInfos or
        // createTSetInfoKey; locking a null field throws NullPointerException.
        synchronized (tSetInfos) {
            tSetInfos.put(tsetInfoKey, newTsetInfo);
        }
    }

    public void setTSetInfos(Map<String, EDITSetInfo> setInfos) {
        tSetInfos = setInfos;
    }

    public boolean isKillWorkflowFromWorkflowEvent() {
        return killWorkflowFromWorkflowEvent;
    }

    public void setKillWorkflowFromWorkflowEvent(boolean killWorkflowFromWorkflowEvent) {
        this.killWorkflowFromWorkflowEvent = killWorkflowFromWorkflowEvent;
    }

    public Map<String, EDIFGrpInfo> getFGrpInfos() {
        if (fGrpInfos == null)
            fGrpInfos = new SynchronizedOrderedMap<>();
        return fGrpInfos;
    }
    
    public void setFGrpInfos(Map<String, EDIFGrpInfo> grpInfos) {
        fGrpInfos = grpInfos;
    }

    public EDIFGrpInfo getLastFunctionalGroupInfo() throws BGItemNotFoundException {
        // Throws when nothing has been recorded; otherwise walks every key to reach the last one
        // in iteration order.
        if (fGrpInfos == null || fGrpInfos.size() == 0) {
            throw new BGItemNotFoundException("No functional groups have been processed");
        }
        Iterator fgrpIterator = fGrpInfos.keySet().iterator();
        EDIFGrpInfo last = null;
        String key = null;
        while (fgrpIterator.hasNext()) {
            key = (String) fgrpIterator.next();
        }
        last = this.fGrpInfos.get(key);
        return last;
    }

    public EDITSetInfo getLastTransactionSetInfo() throws BGItemNotFoundException {
        // Same walk as for functional groups, over the transaction set map.
        if (tSetInfos == null || tSetInfos.size() == 0) {
            throw new BGItemNotFoundException("No functional groups have been processed");
        }
        Iterator tsetIterator = tSetInfos.keySet().iterator();
        EDITSetInfo last = null;
        String key = null;
        while (tsetIterator.hasNext()) {
            key = (String) tsetIterator.next();
        }
        last = this.tSetInfos.get(key);
        return last;
    }

    public boolean isEdiErrorsFound() {
        return ediErrorsFound;
    }

    public void setEdiErrorsFound(boolean ediErrorsFound) {
        this.ediErrorsFound = ediErrorsFound;
    }

    public EDIErrorContainer getLastEdiErrorContainer() {
        return lastEDIErrorContainer;
    }

    public void clearLastEdiErrorContainer() {
        this.lastEDIErrorContainer = null;
    }

    public HashMap<String, IAdapter> getInboundAdapters() {
        return inboundAdapters;
    }

    public Map<String, IAdapter> getAdaptersToCommit() {
        return adaptersToCommit;
    }

    /**
     * Closes the cached connections and open data streams of this session
     */
    public void closeAllConnections() {
        // Order: release the HTTP latch, then close database writers, MQ managers and data
        // streams. Plugins, FTP connections, the logger thread and translate files have their own
        // close methods.
        closeBGHTTPConnection();
        closeAllDatabaseConnections();
        closeAllMQConnections();
        closeAllDataStreams();
    }

    public void closeLoggerThread() {
        // Setting the field to null lets the next getLoggerThread() create a new thread.
        if (this.loggerThread != null) this.loggerThread.close();
        this.loggerThread = null;
    }

    private void closeBGHTTPConnection() {
        // Lowers the latch by one only while its count is above zero.
        if (this.bridgegateHttpAdapter != null && this.bridgegateHttpAdapter.getLatch() != null) {
            if (this.bridgegateHttpAdapter.getLatch().getCount() > 0)
                this.bridgegateHttpAdapter.getLatch().countDown();
        }
    }

    private void closeAllDataStreams() {
        // only the top level session closes the open data streams
        if (this.getParentCallWorkflow() == null) {
            Stream.concat(this.getInboundDataStreamMap().values().stream(), this.getOutboundDataStreamMap().values().stream())
                    .forEach(DataStream::close);
        }
    }

    public boolean closeAllCachedConnections() {
        boolean retVal = false;
        // Closes the cached database writers; the returned value is false on every path.
        if (this.getCachedDbWriterConnections() != null)
            closeAllDatabaseConnections();

        return retVal;
    }

    public boolean stopAllWorkflowProcessing() {
        // The stop flag is set first, and then an event with the transaction id, stop action id
        // and workflow key is published to the system topic. The result is true only when an
        // exception occurred, in which case the flag stays set.
        boolean retVal = false;

        try {
            Log.debug(this.getWorkflow().getWfKey(), this.getClass(),
                    " stopAllWorkflowProcessing() TxnId =" + this.getTransaction().getTransactionId() +
                            " WfKey=" + this.getWorkflow().getWfKey());

            this.setStopAllWorkflowProcessingAction(true);

            // publish system event
            WorkflowStopAllProcessingActionEvent wsapae =
                            new WorkflowStopAllProcessingActionEvent(
                                    this.getTransaction().getTransactionId(),
                                    this.getStopAllWorkflowProcessingActionId(),
                                    this.getWorkflow().getWfKey());
            BridgeGateRemoteEventPublisher.getInstance().
                    publishEvent(wsapae, "topic/bridgegate/system");

        } catch (Exception ex) {
            retVal = true;

            Log.error(this.getWorkflow().getWfKey(), this.getClass(),
                    " stopAllWorkflowProcessing() error: " + ex.getMessage());
        }

        return retVal;
    }

    public boolean closeWFItemCachedConnection(String wfItemId) {
        boolean retVal = false;

        // Reads the item's PREDEFINED adapter attribute, from the SendData outbound template or
        // from the GetData adapter, closes the writer cached under it and removes it. Returns true
        // only when a connection was closed.
        if (this.getCachedDbWriterConnections() != null && wfItemId != null) {
            String preDefined = null;

            IWorkflowItem wfItem = getWfItemById(wfItemId);
            if (wfItem != null && wfItem instanceof SendData) {
                SendData sd = (SendData) wfItem;
                preDefined = (String) sd.getOutboundTemplate().getAdapterAttributeMap().get("PREDEFINED");
            } else if (wfItem != null && wfItem instanceof GetData) {
                GetData gd = (GetData) wfItem;
                preDefined = (String) gd.getAdapter(wfItem.getWfSession()).getAdapterAttributeMap().get("PREDEFINED");
            }

            if (preDefined != null && !preDefined.isEmpty()) {
                DbWriter dbWriter = getDbWriterConnection(preDefined);
                if (dbWriter != null && dbWriter.getConnection() != null) {
                    closeDbWriterConnection(dbWriter);
                    // remove the connection from cached database connection so another one will be created next
                    this.setDbWriterConnection(preDefined, null);
                    retVal = true;
                }
            }
        }

        return retVal;
    }

    /**
     * close all open connections
     */
    synchronized private void closeAllMQConnections() {
        if (this.getCachedMQQueueManagers().size() == 0) {
            return;
        }

        // Disconnect failures are logged, and every manager is still removed by the clear below.
        for (MQQueueManager queueManager : this.getCachedMQQueueManagers().values()) {
            try {
                queueManager.disconnect();
            } catch (MQException e) {
                Log.warn(this.getWorkflow().getWfKey(), this.getClass(), "Could not close queue manger properly: " + e.getMessage());
            }
        }

        this.getCachedMQQueueManagers().clear();
    }

    private void closeAllDatabaseConnections() {

        if (this.getCachedDbWriterConnections() == null) {
            return;
        }

        // Each writer is closed, and then the cache is emptied so the next use creates new
        // writers.
        this.getCachedDbWriterConnections().values().forEach(this::closeDbWriterConnection);
        this.getCachedDbWriterConnections().clear();
    }

    public void stopAllRunningPlugins() {

        if (this.getRunningPlugins() == null) {
            return;
        }

        // Every plugin is stopped, with failures printed inside stopPlugin, and then the map is
        // cleared.
        this.getRunningPlugins().values().forEach(this::stopPlugin);
        this.getRunningPlugins().clear();
    }

    public void closeCachedFTPConnections() {

        if (this.getConnections() == null) {
            return;
        }

        // Each value is cast to FTPConnection. A failure, including a non-FTP value, is logged per
        // entry and the loop continues. The pool is not cleared.
        for (Object con : this.getConnections().values()) {

                try {
                        ((FTPConnection) con).disconnect();
                } catch(Exception ex) {
                    Log.debug(this.getClass(), " closeCachedFTPConnections()", ex);
                }

        }
    }

    private void closeDbWriterConnection(DbWriter con) {
        try {
            // Passes false to closeConnection when the writer has recorded errors, and true
            // otherwise; exceptions are printed.
            if (con.getErrorList() != null && con.getErrorList().size() > 0) {
                con.closeConnection(false);
            } else {
                con.closeConnection(true);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    @Deprecated
    public String intern (String val){
        // Returns the JVM's canonical pooled instance of val.
        return val.intern();
    }

    /**
     * set code for all grouped transaction set acks.
     * @param lastFuncGrpCtrlNum
     * @param trnSetValidateInboundData
     */
    public void assignCodeToFuncGroup(String lastFuncGrpCtrlNum, boolean trnSetValidateInboundData) {
        // Sets the ack code, counts and error code of the functional group keyed by
        // lastFuncGrpCtrlNum from the ack codes of its transaction sets. "R" counts as a failure,
        // "A" as accepted, and every set adds to the total.
        this.getEdiErrorContainer().verifyEnvironment(this);

        // first loop thru transaction sets and count the number of each type of acknowledgement code
        int totalTSets, fails, oks;
        String fgCode;

        synchronized (this.getFGrpInfos()) {

            EDIFGrpInfo efgi = this.getFGrpInfos().get(lastFuncGrpCtrlNum);

            if (efgi != null) {

                Set<EDIErrorObject> fgErrors = getEdiErrorContainer().getEdiFGroupErrors(efgi);
                // No transaction set map at all means no set was ever recorded, and the group is
                // rejected outright.
                if (tSetInfos != null) {
                    totalTSets = fails = oks = 0;
                    fgCode = "";

                    for (Object o : this.getTSetInfos().values()) {

                        EDITSetInfo etsi = (EDITSetInfo) o;

                        if (etsi.getFGrpControlNum().equals(efgi.getFGrpControlNum())) {
                            if ("R".equalsIgnoreCase(etsi.getAckCode())) {
                                fails++;
                            } else if ("A".equalsIgnoreCase(etsi.getAckCode())) {
                                oks++;
                            }
                            totalTSets++;

                        }
                    }

                    // With group-level errors, the code is "E" if validation is on and not every
                    // set failed, else "R". With no group errors, all failed gives "R", all
                    // accepted gives "A" and a mix gives "P". Zero sets also gives "R", since
                    // fails and total are both 0. For example, 3 sets with 1 "R" and 2 "A" give
                    // "P", received 3, accepted 2.
                    if (fgErrors != null && fgErrors.size() != 0) {
                        if (fails != totalTSets && trnSetValidateInboundData)
                            fgCode = "E"; // set code means tranaction set was accepted with errors
                        else fgCode = "R"; // set code means they were all rejected.

                    } else {
                        if (fails == totalTSets)
                            fgCode = "R"; // reject all
                        else if (oks == totalTSets)
                            fgCode = "A"; // accept all
                        else
                            fgCode = "P";   // some accepted some rejected partial acknowledgement
                    }

                    efgi.setAckCode(fgCode);
                    // Sets with any other ack code count toward the total but not here, so
                    // received can be lower than the number of sets in the group.
                    efgi.setNumTranSetRcvd(fails + oks);   // set number of transactions received. (number available for processing)
                    efgi.setNumTranSetAccpt(oks);  // sets number of transactions the partner was able to process. (number loaded)

                } else // make the assumption that if no transactions sets exist that this is a suspended functional group.
                        efgi.setAckCode("R");

                if (fgErrors != null) {
                    // Only the first error in the set's iteration order supplies the group's error
                    // code.
                    if (fgErrors.size() > 0) {
                        // get the first error code, and just use it....
                        Iterator iterator = fgErrors.iterator();
                        if (iterator.hasNext()) {
                            EDIErrorObject eeo = (EDIErrorObject) iterator.next();
                            efgi.setErrCode(eeo.getErrCode());
                        }
                    }
                }

            }
        }
    }

    public void updateFGrpInfo(String variableToUpdate, String fGrpInfoKey, String valueToSet) {
        synchronized (this.getFGrpInfos()) {
            // Unknown keys or field names are ignored; count fields use Long.parseLong, which
            // throws NumberFormatException on non-numeric text.
            EDIFGrpInfo efgi = this.getFGrpInfos().get(fGrpInfoKey);
            if (efgi != null) {
                if ("FGrpControlNum".equals(variableToUpdate)) {
                    efgi.setFGrpControlNum(valueToSet);
                } else if ("AckCode".equals(variableToUpdate)) {
                    efgi.setAckCode(valueToSet);
                } else if ("ErrCode".equals(variableToUpdate)) {
                    efgi.setErrCode(valueToSet);
                } else if ("NumTranSetIncl".equals(variableToUpdate)) {
                    efgi.setNumTranSetIncl(Long.parseLong(valueToSet));
                } else if ("NumTranSetRcvd".equals(variableToUpdate)) {
                    efgi.setNumTranSetRcvd(Long.parseLong(valueToSet));
                } else if ("NumTranSetAccpt".equals(variableToUpdate)) {
                    efgi.setNumTranSetAccpt(Long.parseLong(valueToSet));
                }
            }
        }
    }

    public void updateTSetInfo(String variableToUpdate, String tSetInfoKey, String valueToSet) {

        synchronized (getTSetInfos()) {
            // Same dispatch for transaction sets; unknown keys or field names change nothing.
            EDITSetInfo tsi = getTSetInfos().get(tSetInfoKey);
            if (tsi != null) {
                if ("TSetControlNum".equals(variableToUpdate)) {
                    tsi.setTSetControlNum(valueToSet);
                } else if ("FGrpControlNum".equals(variableToUpdate)) {
                    tsi.setFGrpControlNum(valueToSet);
                } else if ("IdentCode".equals(variableToUpdate)) {
                    tsi.setIdentCode(valueToSet);
                } else if ("AckCode".equals(variableToUpdate)) {
                    tsi.setAckCode(valueToSet);
                } else if ("ErrCode".equals(variableToUpdate)) {
                    tsi.setErrCode(valueToSet);
                }
            }
        }
    }

    public String getWfKey() {
        return this.getWorkflow().getWfKey();
    }

    public Date getArchiveDate() {

        Date archiveDate = new Date();
        try {
            // Uses the transaction's begin time, and getTransaction may create a transaction as a
            // side effect. On failure the current time is kept.
            if (this.getTransaction() != null) {
                archiveDate = new Date(this.getTransaction().getBeginTransactionTime());
            }
        } catch (Exception ex) {
            if (Log.isDebug(getClass())) {
                Log.debug(this.getClass(), " getArchiveDate()", ex);
            }
        }

        return archiveDate;
    }

    public String getQosWfItemId() {
        return qosWfItemId;
    }

    public void setQosWfItemId(String qosWfItemId) {
        this.qosWfItemId = qosWfItemId;
    }

    public Long getTracingStartTime() {
        return tracingStartTime;
    }

    public void setTracingStartTime(Long tracingStartTime) {
        this.tracingStartTime = tracingStartTime;
    }

    public String getNextQueTimeStr(String wfItemId) {
        String nextQueTimeStr = "";

        // Falls back to the workflow when the item is not found, then formats its next queue time.
        IWorkflowItem wfItem = this.getChildWfItemById(wfItemId);
        if (wfItem == null) {
            wfItem = this.workflow;
        }

        nextQueTimeStr = DateUtil.formatDate(new Date(wfItem.getNextQueTime()), "yyyy/MM/dd HH:mm:ss.S");

        return nextQueTimeStr;
    }

    public WorkerGroup getCachedDataStreamWorker(String wfItemId) {
        return this.getDataStreamWorkers().get(wfItemId);
    }

    public Map<String, WorkerGroup> getDataStreamWorkers() {
        if (dataStreamWorkers == null) dataStreamWorkers = new HashMap<>(1);
        return dataStreamWorkers;
    }

    public void setDataStreamWorkers(HashMap<String, WorkerGroup> dataStreamWorkers) {
        this.dataStreamWorkers = dataStreamWorkers;
    }

    public WorkerGroup getCachedSendEachRelationWorker(String wfItemId) {
        return this.getSendEachRelationWorkers().get(wfItemId);
    }

    public Map<String, WorkerGroup> getSendEachRelationWorkers() {
        if (sendEachRelationWorkers == null) sendEachRelationWorkers = new HashMap<>(1);
        return sendEachRelationWorkers;
    }

    public void setSendEachRelationWorkers(HashMap<String, WorkerGroup> sendEachRelationWorkers) {
        this.sendEachRelationWorkers = sendEachRelationWorkers;
    }

    public Map<String, String> getSendEachRelationMaxWFItemID() {
        if (sendEachRelationMaxWFItemID == null) sendEachRelationMaxWFItemID = new HashMap<>(1);
        return sendEachRelationMaxWFItemID;
    }

    public void setSendEachRelationMaxWFItemID(HashMap<String, String> sendEachRelationMaxWFItemID) {
        this.sendEachRelationMaxWFItemID = sendEachRelationMaxWFItemID;
    }

    public boolean hasOutboundByName(String outboundName) {
        boolean retVal = false;

        try {

            if (outboundName == null || outboundName.isEmpty())
                return retVal;

            Map<String, OutboundTemplate> outboundMap = this.getOutboundMap();

            // Linear scan over the outbound map, treating each value as an OutboundTemplate; null
            // or empty names and any exception give false.
            for (OutboundTemplate ot : outboundMap.values()) {
                if (outboundName.equals(ot.getOutboundName())) {
                    retVal = true;
                    break;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retVal;
    }

    /**
     * Searches the given keys, last first, for one that starts with wfItemId and ends with key
     * and has a session variable value.
     *
     * @param wfItemId
     * @param key
     * @param sc
     * @param list
     * @return
     */
    private Object getWfItemVarByStartSWithAndEndsWith(String wfItemId, String key, StatusContainer sc, List list) {
        Object retObj = null;
        try {
            if (wfItemId != null) {
                // Keys are checked last first. For wfItemId "T1", key "COUNT" and keys
                // ["T1-1-COUNT", "T1-2-COUNT"], "T1-2-COUNT" is tried first, and a null value
                // moves on to the next key. A null key entry throws, which is logged, and null is
                // returned.
                for (int i = list.size() - 1; i >= 0; i--) {
                    String innerKey = (String) list.get(i);

                    if (innerKey.startsWith(wfItemId)) {
                        if (key != null && innerKey.endsWith(key)) {
                            retObj = sc.getSessionVarMap().get(innerKey);
                            if (retObj != null) {
                                return retObj;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.debug(this.getClass(), "", ex);
        }
        return retObj;
    }

    public String buildSequenceKey(Field field, String key) {

        String retObj = key;
        try {
            String tempFileSeq = null;
            String itemId = null;

            if (field != null) {
                // The outbound id comes from the field's outbound name, or else from the field's
                // item id, and the stored sequence for it is reduced by one but never below 1.
                // With id "OB1" and sequence "3", "OUT_RECORD_COUNT" becomes
                // "OB1-2-OUT_RECORD_COUNT"; sequence "1" gives "OB1-1-".
                String outboundId = this.getOutboundIdByName(field.getOutboundName());

                if (outboundId == null && field.getWfItemId() != null) {

                    outboundId = field.getWfItemId();

                }

                if (outboundId != null && !"".equals(outboundId)) {

                    tempFileSeq = this.getTempFileSeq(outboundId);

                    if (tempFileSeq != null) {

                        tempFileSeq = String.valueOf(Long.parseLong(tempFileSeq) - 1);

                        if ((Long.parseLong(tempFileSeq) < 1)) {
                            tempFileSeq = "1";
                        }
                        itemId = outboundId;
                    }
                }
            }

            if (tempFileSeq != null) {
                // Keys already containing the id and sequence, or already starting with the id and
                // a dash, are returned unchanged. So is every key when there is no field, no
                // sequence, or a non-numeric sequence, whose parse error is caught.
                if (!key.contains(itemId + "-" + tempFileSeq)) {
                    if (!key.startsWith(itemId + "-")) {
                        retObj = itemId + "-" + tempFileSeq + "-" + key;
                    }
                }
            }

        } catch (Exception ex) {
            Log.debug(this.getClass(), "", ex);

        }
        return retObj;
    }

    public BridgeGateHTTPAdapter getBridgegateHttpAdapter() {
        return bridgegateHttpAdapter;
    }

    public void setBridgegateHttpAdapter(BridgeGateHTTPAdapter bridgegateHttpAdapter) {
        this.bridgegateHttpAdapter = bridgegateHttpAdapter;
    }

    public AtomicLong getCallWorkflowSequence() {
        return callWorkflowSequence;
    }

    public long getCallWorkflowSequenceAndIncrement() {
        // Returns the value before incrementing: 0, then 1, then 2.
        return callWorkflowSequence.getAndIncrement();
    }


    /**
     * @param _wfItemId  - item for which this outbound condition has been applied to creating a unique key
     * @param _outboundId - outbound condition from which _object was created
     * @param _key - session var  for which to store value
     * @param _value - session ver  to store
     */
    public Object addToOutboundConditionMap( String _wfItemId, String _outboundId, String _key, Object _value ) {

        // Double-checked creation under this session's lock, so parallel callers end up with one
        // map. The value is returned to allow inline use.
        if( this.outboundConditionMap == null ) {
            synchronized (this) {
                if( this.outboundConditionMap == null ) {
                    this.outboundConditionMap = Collections.synchronizedMap(Maps.newHashMap()) ;
                }
            }
        }

        outboundConditionMap.put( _wfItemId + "-" + _outboundId + "-" + _key, _value );

        return _value;
    }

    public Object getFromOutboundConditionMap( String _wfItemId, String _outboundId, String _key ) {

        if( this.outboundConditionMap == null ) {
            synchronized (this) {
                if( this.outboundConditionMap == null ) {
                    this.outboundConditionMap = Collections.synchronizedMap(Maps.newHashMap()) ;
                }
            }
        }

        return outboundConditionMap.get( _wfItemId + "-" + _outboundId + "-" + _key );
    }

    public Object findFromOutboundConditionMap( String _wfItemId, String _outboundId, String _key ) {

        // Exact key first, then any key ending in "-outboundId-key", which lets another item's
        // entry match; the first in iteration order wins. The lock is required when iterating a
        // Collections.synchronizedMap.
        Object res = getFromOutboundConditionMap(_wfItemId, _outboundId, _key);

        if( res == null ) {

            synchronized (outboundConditionMap) {
                for( Object key : outboundConditionMap.keySet()) if(key.toString().endsWith("-" + _outboundId + "-" + _key)) {
                    res = outboundConditionMap.get(key);
                    break;
                }
            }
        }

        return res;
    }

    public List<String> getFileListToDeleteEncryptionDecryption() {
        // Returns an immutable snapshot; a null path stored earlier makes ImmutableList.copyOf
        // throw.
        if( fileListToDeleteEncryptionDecryption == null ) {
            fileListToDeleteEncryptionDecryption = new ArrayList<>();
        }
        return ImmutableList.copyOf( fileListToDeleteEncryptionDecryption );
    }

    public void addFileListToDeleteEncryptionDecryption(String filePath) {
        if( fileListToDeleteEncryptionDecryption == null ) {
            fileListToDeleteEncryptionDecryption = new ArrayList<>();
        }

        fileListToDeleteEncryptionDecryption.add( filePath );
    }

    public boolean fileListToDeleteEncryptionDecryptionContainsFilename(String filename) {
        boolean retVal = false;

        try {
            // A suffix match, so "b.txt" also matches "/x/ab.txt"; any exception is logged, and
            // the result is then false.
            for(String filepath : this.getFileListToDeleteEncryptionDecryption())
                if(filepath != null && filepath.endsWith(filename))
                    retVal = true;

        } catch(Exception ex) {
            Log.debug(getClass(), "", ex);
        }

        return retVal;
    }

    public DataStream getDataStreamOverride() {
        return dataStreamOverride;
    }

    public void setDataStreamOverride(DataStream dataStreamOverride) {
        this.dataStreamOverride = dataStreamOverride;
    }

    public Translate getTranslateByOutboundConditionWithOutboundId(String outboundId, ArrayList<IWorkflowItem> itemList) {
        // Depth-first: each Translate's conditional templates are checked, then the item's
        // children, and the first Translate owning the outbound id is returned. A null id never
        // matches and yields null.
        Translate translate = null;
        if (itemList != null) {
            for (IWorkflowItem wfItem : itemList) {
                if (wfItem instanceof Translate) {
                    Translate thisTranslate = (Translate) wfItem;
                    ArrayList ctList = thisTranslate.getCondTemplateList();
                    for (int j = 0; j < ctList.size(); j++) {
                        ConditionalTemplate ct = (ConditionalTemplate) ctList.get(j);
                        ArrayList ocList = ct.getOutboundConditions();
                        for (int k = 0; k < ocList.size(); k++) {
                            OutboundCondition oc = (OutboundCondition) ocList.get(k);
                            // an outbound condition may have a null ID
                            if (outboundId != null && outboundId.equals(oc.getOutboundId()) ) {
                                return thisTranslate;
                            }
                        }
                    }
                }
                if (wfItem.getItemList().size() > 0) {
                    translate = getTranslateByOutboundConditionWithOutboundId(outboundId, wfItem.getItemList()) ;
                    if (translate != null) {
                        return translate;
                    }
                }
            }
        }
        return translate;
    }

    public OutboundCondition getTranslateOutboundConditionByOutboundId(String outboundId, ArrayList<IWorkflowItem> itemList) {
        // Same depth-first walk as above, returning the matching outbound condition instead of its
        // Translate.
        OutboundCondition outCond = null;
        if (itemList != null) {
            for (IWorkflowItem wfItem : itemList) {
                if (wfItem instanceof Translate) {
                    Translate thisTranslate = (Translate) wfItem;
                    ArrayList ctList = thisTranslate.getCondTemplateList();
                    for (int j = 0; j < ctList.size(); j++) {
                        ConditionalTemplate ct = (ConditionalTemplate) ctList.get(j);
                        ArrayList ocList = ct.getOutboundConditions();
                        for (int k = 0; k < ocList.size(); k++) {
                            OutboundCondition oc = (OutboundCondition) ocList.get(k);
                            if (outboundId != null && outboundId.equals(oc.getOutboundId()) ) {
                                return oc;
                            }
                        }
                    }
                }
                if (wfItem.getItemList().size() > 0) {
                    outCond = getTranslateOutboundConditionByOutboundId(outboundId, wfItem.getItemList());
                    if (outCond != null) {
                        return outCond;
                    }
                }
            }
        }
        return outCond;
    }

    public List<String> getFileListToDeleteExclusiveForwardOnlyNoArchive() {
        // Same snapshot rule as the encryption list: immutable copy, and a stored null path makes
        // the copy throw.
        if( fileListToDeleteExclusiveForwardOnlyNoArchive == null ) {
            fileListToDeleteExclusiveForwardOnlyNoArchive = new ArrayList<>();
        }
        return ImmutableList.copyOf(fileListToDeleteExclusiveForwardOnlyNoArchive);
    }

    public void addFileListToDeleteExclusiveForwardOnlyNoArchive(String filePath) {
        if( fileListToDeleteExclusiveForwardOnlyNoArchive == null ) {
            fileListToDeleteExclusiveForwardOnlyNoArchive = new ArrayList<>();
        }

        fileListToDeleteExclusiveForwardOnlyNoArchive.add( filePath );
    }

    public boolean fileListToDeleteExclusiveForwardOnlyNoArchiveContainsFilename(String filename) {
        boolean retVal = false;

        try {
            // Suffix match as in the encryption list check; any exception is logged, and the
            // result is then false.
            for(String filepath : this.getFileListToDeleteExclusiveForwardOnlyNoArchive())
                if(filepath != null && filepath.endsWith(filename))
                    retVal = true;
        } catch(Exception ex) {
            Log.debug(getClass(), "", ex);
        }

        return retVal;
    }

    public boolean isStopForRTPChangedAction() {
        return stopForRTPChangedAction;
    }

    public void setStopForRTPChangedAction(boolean stopForRTPChangedAction) {
        this.stopForRTPChangedAction = stopForRTPChangedAction;
    }
}
