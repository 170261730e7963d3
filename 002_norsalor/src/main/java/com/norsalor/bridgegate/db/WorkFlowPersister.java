/*
 * Persists workflow runs to MySQL tables and rebuilds them: a run is one bg_transaction row, and
 * each workflow item is a bg_workflow_item row whose PARENT_ID links it into a tree. Writes run
 * either at once on a pooled connection or through the session's logger thread, after account,
 * group, workflow, status and item-type names are turned into numeric xref ids. Most failed writes
 * are rendered to SQL text and passed to DBSQLQueue instead of being thrown. Reads rebuild a
 * Workflow tree from a transaction id and pick queued, incomplete or unfinished transactions per
 * host, with queuedWfList recording ids already handed out.
 */
package com.norsalor.bridgegate.db;

import static com.norsalor.bridgegate.db.managed.values.ManagedValueFactory.bytesVal;
import static com.norsalor.bridgegate.db.managed.values.ManagedValueFactory.intVal;
import static com.norsalor.bridgegate.db.managed.values.ManagedValueFactory.longVal;
import static com.norsalor.bridgegate.db.managed.values.ManagedValueFactory.stringVal;
import static com.norsalor.bridgegate.db.managed.values.ManagedValueFactory.timestampVal;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.QueuedItem;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionComInfo;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.db.managed.ManagedResultSet;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.db.managed.ManagedValue;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.ILoggable;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowFactory;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.ZipUtil;
import com.norsalor.util.log.Log;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * One instance serves the whole process, so queuedWfList, incompleteWfList and the completion flag
 * below are shared by every thread that polls for queued or incomplete work.
 */
public class WorkFlowPersister extends DBUtils implements IWorkflowStatus {

  private static final long serialVersionUID = 1L;

  /**
   * Seeded from the clock in milliseconds when the singleton is built, then bumped by one per
   * getNewTransactionID call. With a seed of 5000 the next ids are "5001" and "5002". These ids go
   * to transactions that get no id from a database insert.
   */
  public static long lastTransactionId = 0;

  private static volatile WorkFlowPersister persisterInstance = null;

  // these Lists are used to hold the list of wf transaction ids already being reprocessed
  private ArrayList incompleteWfList = new ArrayList(3);

  /**
   * Holds transaction ids already returned by getQueuedWorkflowTransactionIds or
   * getQueuedWorkflows. Both skip ids found here, so a later poll does not hand the same queued
   * transaction out again until resetQueuedWfList swaps in an empty list.
   */
  private ArrayList queuedWfList     = new ArrayList(3);

  /**
   * Starts false and changes only through setIncompleteWorkflowsComplete. Nothing in this class
   * reads it; other components read it through the getter.
   */
  private boolean   incompleteWorkflowsComplete = false;

  /**
   * Cap used by the one-argument maxLength. updateWorkFlow cuts item names to these 50 characters
   * before resolving their name xref.
   */
  private static final int SHORT_FIELD_MAX_LENGTH = 50;

  public boolean isIncompleteWorkflowsComplete() {
    return incompleteWorkflowsComplete;
  }

  public void setIncompleteWorkflowsComplete(boolean incompleteWorkflowsComplete) {
    Log.info(this.getClass(),
            "setIncompleteWorkflowsComplete() setting incompleteWorkflowsComplete flag so TRUE so Scheduler and ExecuteWorkflowThread will allow workflows to run.");
    this.incompleteWorkflowsComplete = incompleteWorkflowsComplete;
  }

  // singleton
  private WorkFlowPersister() {
    // Initialize the lastTransactionId
    lastTransactionId = new Date().getTime();
    // A failure to build the pool is swallowed and logged only in server mode, so creating the
    // singleton never fails because of the pool itself.
    try {
      DBPool.createInstance(BridgeGateController.getInstance().getDBPoolAttributes());
    } catch (Exception e) {
      if (BridgeGateController.getInstance().isServerMode()) {
        Log.exception(WorkFlowPersister.class, e);
      }
    }
  }

  /**
   * Holder idiom: the JVM initialises this nested class, and so builds the one instance, on the
   * first getInstance call. Class initialisation runs once under the JVM's own lock, so concurrent
   * first calls share a single instance.
   */
  private static class SingletonHolder {
    // create instance
    public static final WorkFlowPersister instance = new WorkFlowPersister();
  }

  /**
   * Return an instance of this class
   */
  public static WorkFlowPersister getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Create a new Transaction object for the passed in session
   */
  public Transaction getNewTransaction(WFSession sess) throws Exception {
    Transaction transaction = null;
    Exception lastException = null;
    String accountName = null;
    String wfGroupName = null;
    String wfName = null;

    // Each name is read only when the object holding it is non-null. A name that can't be reached
    // stays null and later makes the whole call fail.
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
    }

    // All three names must be present and non-empty. They can only come from a non-null session,
    // so taking this branch also means sess is non-null for the calls further down.
    if ((accountName != null) && (!accountName.isEmpty()) && (wfGroupName != null) && (!wfGroupName.isEmpty()) && (wfName != null) && (!wfName.isEmpty())) {
      transaction = new Transaction("", accountName, wfGroupName, wfName);
    } else {
      lastException = createNewTxnException(sess, accountName, wfGroupName, wfName);
    }

    if ((lastException == null) && (transaction != null)) {
      transaction.beginTransaction();

      // Unlogged sessions get no bg_transaction row: the id comes from the in-memory counter and
      // session logging is switched off. Logged sessions go through initializeTransaction, which
      // inserts the row and takes its generated id.
      if (!sess.logTransaction()) {
        transaction.setTransactionId(getNewTransactionID());
        sess.setLogging(false);
      } else {
        initializeTransaction(transaction, sess);
      }
    }

    // The only exception that can reach here is the BridgeGateException from
    // createNewTxnException. It is logged and rethrown, so a failed name check never hands callers
    // a null transaction.
    if (lastException != null) {
      Log.error(this.getClass(), "getNewTransaction()" + lastException.getMessage(), lastException);
      throw lastException;
    }

    return transaction;
  }

  /**
   * Builds a message that says only whether the session was null, plus the three names as found.
   * For a session with no workflow group it reads like "... WFSession=NOT null accountName=a1
   * wfGroupName=null wfName=w1".
   */
  private BridgeGateException createNewTxnException(WFSession sess, String accountName, String wfGroupName, String wfName) {
    StringBuilder msg = new StringBuilder("Unable to create Transaction."
            + " WFSession=" + (sess != null ? "NOT null" : "null") + " accountName=" + accountName + " wfGroupName=" + wfGroupName + " wfName=" + wfName);
    return new BridgeGateException(msg.toString());
  }

  public void initializeTransaction(Transaction transaction, WFSession sess) throws Exception {
    // Transactions made by getNewTransaction carry an empty id, so saveTransaction takes the
    // insert path and writes the database-generated id back onto this same object.
    transaction = saveTransaction(transaction);
    if (sess.getLogWorkflow() == Workflow.LOG_WF_ALL_ON_ERROR || sess.getLogWorkflow() == Workflow.LOG_IF_GET_DATA_HAS_DATA) {
      // If workflow logging is set to "Error Only" or "Never log Workflow", then don't set the logging flag.
      // The logging flag will be updated later when the status is updated to 'error' or the workflow completes.
    } else {
      sess.setLogging(true);
    }
  }

  /**
   * Generate unique transaction ID
   */
  public synchronized String getNewTransactionID() {
    // The method is synchronized on the singleton, so two callers can't read the same incremented
    // value. The result is the counter as a decimal string.
    lastTransactionId++;

    return String.valueOf(lastTransactionId);
  }

  /**
   * Update the transaction table with the passed in transaction This is overloaded version of the one
   * below
   */
  public Transaction saveTransactionItem(Transaction trans, WFSession wfSession) throws Exception {
    return saveTransactionItem(trans, wfSession, false);
  }

  /**
   * Update the transaction table with the passed in transaction
   */
  public Transaction saveTransactionItem(Transaction trans, WFSession wfSession, boolean now) throws Exception {
    // Null transactions and test-workflow sessions are returned untouched and never reach the
    // database. wfSession must be non-null whenever trans is.
    if ((trans == null) || wfSession.isTestWorkflow()) {
      return trans;
    }

    // The flag is copied before either save path, so the transaction carries the session's current
    // choice whether it is saved now or later by the logger thread.
    trans.setLogTransaction(wfSession.logTransaction()); // update the logTransaction field
    // transaction and insert it into the transaction table
    if (now) {
      // now=true writes on the calling thread through a pooled connection. Otherwise the
      // transaction is only queued, and the database may not hold it yet when this method returns.
      saveTransaction(trans);
    } else {
      wfSession.getLoggerThread().addWork(trans); // use the logger thread to save and/or update the transaction
    }

    return trans;
  }

  /**
   * Update the transaction table with the passed in transaction
   */
  protected Transaction saveTransaction(final Transaction transaction) throws Exception {
    // DBPool.with supplies a connection to the callback. The callback returns nothing, and the
    // same transaction object, now carrying any new id, is returned.
    DBPool.with(new ManagedConnection<Void>() {
      public Void process(Connection conn) {
        saveTransaction(conn, transaction);
        return null;
      }
    });
    return transaction;
  }

  protected Transaction saveTransaction(Connection conn, Transaction transaction) {
    // A non-empty id means the row exists and is updated; a null or "" id means insert. A
    // transaction built with id "" is therefore inserted once and updated on every later save.
    if ((transaction.getTransactionId() != null) && (transaction.getTransactionId().length() > 0)) {
      updateTransaction(conn, transaction);
    } else {
      insertTransaction(conn, transaction);
    }
    return transaction;
  }

  /**
   * Insert a new transaction into the database
   */
  private void insertTransaction(Connection conn, final Transaction transaction) {
    try {
      // Xref ids are looked up with the group and workflow names lowercased. A zero from either
      // lookup means the name couldn't be resolved.
      int wfGrpId = BridgeGateController.getWFGroupIdByName(transaction.getAccountName(), transaction.getWorkflowGroupName() != null ? transaction.getWorkflowGroupName().toLowerCase() : null);
      int wfNameId = WorkFlowPersister.getWFIdByName(transaction.getAccountName(), transaction.getWorkflowGroupName() != null ? transaction.getWorkflowGroupName().toLowerCase() : null, transaction.getWorkflowName() != null ? transaction.getWorkflowName().toLowerCase() : null);

      // On a zero, both lookups are repeated once after a two-second pause. If they are still
      // zero, the row is inserted anyway with the zero xref, and the error is logged only after
      // the insert so the message can name the new transaction id.
      if ((wfGrpId == 0) || (wfNameId == 0)) {
        try {
          Thread.sleep(2000);
          wfGrpId = BridgeGateController.getWFGroupIdByName(transaction.getAccountName(), transaction.getWorkflowGroupName() != null ? transaction.getWorkflowGroupName().toLowerCase() : null);
          wfNameId = WorkFlowPersister.getWFIdByName(transaction.getAccountName(), transaction.getWorkflowGroupName() != null ? transaction.getWorkflowGroupName().toLowerCase() : null, transaction.getWorkflowName() != null ? transaction.getWorkflowName().toLowerCase() : null);
        } catch (Exception e) {
          Log.error(this.getClass(), "Exception insert transaction ", e);
        }
      }

      // STATUS_XREF is the literal 5 in the SQL rather than a bound value. DAY_OF_MONTH comes from
      // the current calendar day, not from the begin time: a transaction begun late on the 4th but
      // inserted after midnight stores 5.
      new ManagedStatement(
              "INSERT INTO bg_transaction (ACCOUNT_ID, DAY_OF_MONTH, "
                       + "WORKFLOW_GROUP_XREF,"
                       + "WORKFLOW_NAME_XREF,"
                       + "START_TIME,"
                       + "HOSTNAME,"
                       + "STATUS_XREF"
                       + ") VALUES (?, ?, ?, ?, ?, ?,5)",
              ImmutableList.of(
                      intVal(AdminPersister.getAccountIdByName(transaction.getAccountName())),
                      intVal(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
                      intVal(wfGrpId),
                      intVal(wfNameId),
                      timestampVal(new Date(transaction.getBeginTransactionTime())),
                      stringVal(transaction.getHostAddress())
              )
      ).executeUpdate(conn);

      // set the new last_insert_id);
      new ManagedStatement(
              "SELECT last_insert_id() as ID")
              .executeQuery(conn, new ManagedResultSet<Void>() {
                @Override
                public Void process(ResultSet rs) throws SQLException {
                  // In MySQL, last_insert_id() is tracked per connection, so this query must run
                  // on the same connection as the INSERT above. One row is assumed, and its ID
                  // becomes the transaction id.
                  rs.next();
                  transaction.setTransactionId(rs.getString("ID"));
                  return null;
                }
              });

      // This only reports the zero xref; the row has already been written with it.
      if ((wfGrpId == 0) || (wfNameId == 0)) {
        Log.error(this.getClass(), "Error getting wfGrpId or wfnameId (xref=0) for transaction " + transaction.getTransactionId());
      }
    } catch (SQLException e) {
      // On any SQLException the transaction still ends up with an id, taken from the in-memory
      // counter, so callers never see an empty id after an insert attempt.
      Log.error(this.getClass(), "Exception inserting Transaction", e);
      transaction.setTransactionId(getNewTransactionID());
    }
  }

  public void updateTransaction(final Transaction trans) throws Exception {
    // Takes a pooled connection through DBPool.with and delegates to the connection overload.
    DBPool.with(new ManagedConnection<Void>() {
      public Void process(Connection conn) {
        updateTransaction(conn, trans);
        return null;
      }
    });
  }

  public void updateTransaction(Connection conn, Transaction trans) {
    // Labels the xref lookups and any SQL queued after a failure, for example "Transaction=101
    // Workflow=a1/g1/w1".
    String identifyingInfo = trans != null
            ? "Transaction=" + trans.getTransactionId()
                     + " Workflow=" + trans.getAccountName() + "/" + trans.getWorkflowGroupName() + "/" + trans.getWorkflowName()
            : "Unknown";

    String nextQueueTimeStr = null;
    try {
      // NEXT_QUEUE_TIME is read from the session's misc map, reached through the workflow item.
      // Any exception on that chain is logged at debug and treated as no value.
      if ((trans != null) && (trans.getWorkflowItem() != null) && (trans.getWorkflowItem().getWfSession() != null) && (trans.getWorkflowItem().getWfSession().getMiscHashMap() != null) && (trans.getWorkflowItem().getWfSession().getMiscHashMap().get("NEXT_QUEUE_TIME") != null)) {
        nextQueueTimeStr = String.valueOf(trans.getWorkflowItem().getWfSession().getMiscHashMap().get("NEXT_QUEUE_TIME"));
      }
    } catch (Exception e) {
      Log.debug(this.getClass(), " updateTransaction() error checking next queue time", e);
    }

    // The value is parsed as epoch milliseconds, and -999 stands in when it is absent. Any value
    // of zero or less writes SQL NULL into NEXT_QUE_TIME, which the queued-id queries below treat
    // as due now. A value that isn't a decimal long makes parseLong throw before any update runs.
    long nextQueueTime = nextQueueTimeStr != null
            ? Long.parseLong(nextQueueTimeStr)
            : -999L;

    int wfGrpId = BridgeGateController.getWFGroupIdByName(trans.getAccountName(),
            trans.getWorkflowGroupName() != null ? trans.getWorkflowGroupName().toLowerCase() : null,
            identifyingInfo
    );
    int wfNameId = WorkFlowPersister.getWFIdByName(trans.getAccountName(),
            trans.getWorkflowGroupName() != null ? trans.getWorkflowGroupName().toLowerCase() : null,
            trans.getWorkflowName() != null ? trans.getWorkflowName().toLowerCase() : null,
            identifyingInfo
    );

    ManagedStatement stmt = null;

    // When either xref lookup returns zero, the group and workflow columns are left out of the
    // UPDATE, so a zero never overwrites xrefs stored earlier. Otherwise both columns are
    // rewritten.
    if ((wfGrpId == 0) || (wfNameId == 0)) {
      stmt = new ManagedStatement(
              "UPDATE bg_transaction SET COMMENTS=?, STATUS_XREF=?,"
                       + " STATUS_MSG=?, TRANS_TIME=?, NEXT_QUE_TIME=?"
                       + " WHERE TRANS_ID=?",
              ImmutableList.of(
                      stringVal(trans.getComment()),
                      intVal(BridgeGateController.getXRefStatus(trans.getStatus())),
                      stringVal(limit(trans.getStatusMessage(), 60000)),
                      longVal(trans.getTransactionTime()),
                      nextQueueTime > 0
                             ? timestampVal(new Date(nextQueueTime))
                             : stringVal(null),
                      longVal(trans.getTransactionId())
              )
      );
    } else {
      // Same statement as above plus the two xref columns. In both branches STATUS_MSG is capped
      // at 60000 characters, NEXT_QUE_TIME follows the NULL rule, and TRANS_ID is bound as a long,
      // so the id must be numeric.
      stmt = new ManagedStatement(
              "UPDATE bg_transaction SET WORKFLOW_GROUP_XREF= ?,"
                       + " WORKFLOW_NAME_XREF= ?,"
                       + " COMMENTS=?,"
                       + " STATUS_XREF=?,"
                       + " STATUS_MSG=?,"
                       + " TRANS_TIME=?,"
                       + " NEXT_QUE_TIME=?"
                       + " WHERE TRANS_ID=?",
              ImmutableList.of(
                      intVal(wfGrpId),
                      intVal(wfNameId),
                      stringVal(trans.getComment()),
                      intVal(BridgeGateController.getXRefStatus(trans.getStatus())),
                      stringVal(limit(trans.getStatusMessage(), 60000)),
                      longVal(trans.getTransactionTime()),
                      nextQueueTime > 0
                             ? timestampVal(new Date(nextQueueTime))
                             : stringVal(null),
                      longVal(trans.getTransactionId())
              )
      );
    }

    try {
      // Links are written only after the UPDATE succeeds. If the UPDATE throws, the rendered
      // statement goes to DBSQLQueue with identifyingInfo, and links not yet flagged as stored
      // stay unflagged, so a later save of this transaction offers them again.
      stmt.executeUpdate(conn);
      addTransactionLinks(conn, trans.getTransactionLinks());
    } catch (SQLException sqle) {
      Log.error(this.getClass(), "Exception updating transaction", sqle);
      DBSQLQueue.addSQLToQueue(stmt.toSQL(), sqle, identifyingInfo);
    }
  }

  /**
   * Update the transaction table with the passed in transaction
   */
  public Transaction saveTransactionStats(final Transaction transaction) throws Exception {
    // Same DBPool.with wrapper as saveTransaction, but only the statistics procedure is called
    // here.
    DBPool.with(new ManagedConnection<Void>() {
      public Void process(Connection conn) {
        addTransactionStats(conn, transaction);

        return null;
      }
    });
    return transaction;
  }

  public void addTransactionStats(Connection conn, Transaction trans) {
    CallableStatement stmt = null;

    try {
      // All three ids must resolve. If any is zero, the method returns without calling the
      // procedure and without logging.
      int accId = AdminPersister.getAccountIdByName(trans.getAccountName());
      int wfGrpId = BridgeGateController.getWFGroupIdByName(trans.getAccountName(),
              trans.getWorkflowGroupName() != null ? trans.getWorkflowGroupName().toLowerCase() : null
      );
      int wfNameId = WorkFlowPersister.getWFIdByName(trans.getAccountName(),
              trans.getWorkflowGroupName() != null ? trans.getWorkflowGroupName().toLowerCase() : null,
              trans.getWorkflowName() != null ? trans.getWorkflowName().toLowerCase() : null
      );

      if ((accId == 0) || (wfGrpId == 0) || (wfNameId == 0)) {
        return;
      }

      // The procedure's parameters are positional: account, group, workflow, total time, an
      // unlogged flag, then inbound and outbound sizes.
      stmt = conn.prepareCall("{call updateTransactionStatus(?,?,?,?,?,?,?)}");
      stmt.setInt(1, accId);
      stmt.setInt(2, wfGrpId);
      stmt.setInt(3, wfNameId);
      stmt.setLong(4, trans.getTotalTransactionTime());
      // The flag is inverted: a logged transaction passes 0 and an unlogged one passes 1.
      stmt.setInt(5, (trans.logTransaction() ? 0 : 1));
      stmt.setLong(6, trans.getInboundDataSize());
      stmt.setLong(7, trans.getOutboundDataSize());
      stmt.execute();
      stmt.close();
    } catch (Exception e) {
      // Failures, including SQL errors from the call, are only logged, so callers of
      // saveTransactionStats never see them.
      Log.error(this.getClass(), "Exception updating transaction stats");

      Log.exception(this.getClass(), e);
    }
  }

  /**
   * Insert a new transaction link into the database
   */
  public void addTransactionLinks(Connection conn, List<TransactionLink> links) throws SQLException {
    // INSERT IGNORE lets MySQL skip rows that collide with an existing key instead of failing the
    // batch.
    ManagedStatement stmt = new ManagedStatement(
            "INSERT IGNORE INTO bg_transaction_link " +
                     "(ROOT_TRANS_ID, LINKED_TRANS_ID, LINKED_WF_ID, TYPE, LINK_DATE) VALUES(?, ?, ?, ?, ?)"
    );

    // The handler passed below only logs SQLExceptions at debug level, so a failed link insert
    // does not stop this method.
    stmt.batchUpdate(
            conn,
            links,
            new ManagedStatement.ValueMapper<TransactionLink>() {
              @Override
              public List<ManagedValue> map(TransactionLink link) {
                // Links already flagged as stored map to an empty value list instead of bound
                // values.
                if (!link.isAlreadyInDB()) {
                  return ImmutableList.of(
                          longVal(link.getTransactionRootId()),
                          longVal(link.getTransactionLinkId()),
                          longVal(link.getWorkflowLinkId()),
                          stringVal(link.getType()),
                          timestampVal(new Date(link.getLinkTime()))
                  );
                }

                return ImmutableList.of();
              }
            },
            new ManagedStatement.SQLExceptionHandler() {
              @Override
              public void handle(SQLException sqle) {
                if (Log.isDebug(this.getClass())) {
                  Log.debug(this.getClass(), "Got SQLException: Ignoring" + sqle.getMessage());
                }
              }
            }
    );

    // Set the already in db flag so we don't try to store it again.
    for (TransactionLink link : links) {
      link.setAlreadyInDB(true);
    }
  }

  /**
   * Insert a new transaction link into the database
   */
  public void addTransactionLinks(final ArrayList links) throws Exception {
    // Null or empty lists return before any pooled connection is taken.
    if ((links == null) || (links.size() == 0)) {
      return;
    }

    DBPool.with(
            new ManagedConnection<Void>() {
              @Override
              public Void process(Connection conn) throws SQLException {
                addTransactionLinks(conn, links);
                return null;
              }
            }
    );
  }

  public boolean saveAllWorkFlowItems(Workflow wf) throws Exception {
    return saveAllWorkFlowItems(wf, false);
  }

  /**
   * Save all workflow objects not already saved
   */
  public boolean saveAllWorkFlowItems(final Workflow wf, boolean now) throws Exception {
    // Returns true when at least one item was written or queued, and false when nothing qualified.
    boolean performedSave = false;

    Iterator itr = wf.getWFItemsNotSaved().iterator();
    while (itr.hasNext()) {
      final IWorkflowItem wfi = (IWorkflowItem) itr.next();
      if ((wfi != null) && (wfi.getWorkflowId() == null)) { // Only add workflow items that aren't already in
                                                            // the database
        if ((false == (wfi instanceof ErrorHandler)) || (wfi instanceof ErrorHandler && wfi.isExecuted())) {
          performedSave = true;
          // With now=true, each item gets its own pooled connection and is written on this thread.
          // Otherwise it is handed to the session's logger thread.
          if (now) {
            DBPool.with(new ManagedConnection<Void>() {
              public Void process(Connection conn) {
                saveWorkFlowItem(conn, wfi, now);
                return null;
              }
            });
          } else {
            wf.getWfSession().getLoggerThread().addWork((ILoggable) wfi);
          }
        }
      }
    }

    return performedSave;
  }

  /**
   * Add the workflow item to the database queue. All workflow children will automatically be added if
   * not already saved
   */
  public IWorkflowItem saveWorkFlowItem(IWorkflowItem wfItem) throws Exception {
    // Returns the item untouched when it is null, or when its session's logWorkflow check rejects
    // it. An item with no session passes this guard but then does nothing, because the block below
    // needs a session.
    if ((wfItem == null) || (!(wfItem.getWfSession() == null || wfItem.getWfSession().logWorkflow(wfItem)))) {
      return wfItem;
    }

    if (wfItem != null && wfItem.getWfSession() != null) {
      boolean hadWorkflowId = (wfItem.getWorkflowId() != null); // This signifies if the item was already saved to
                                                                // the database
      boolean savedAll = false;

      // In these error-driven logging modes, every unsaved item of the workflow is handed to the
      // logger thread first, so the log holds the whole run rather than this item alone.
      if (wfItem.getWfSession().getLogWorkflow() == Workflow.LOG_ON_ERROR || wfItem.getWfSession().getLogWorkflow() == Workflow.LOG_WF_ALL_ON_ERROR) { // If
                                                                                                        // Workflow
                                                                                                        // error
                                                                                                        // logging
                                                                                                        // is
                                                                                                        // set and
                                                                                                        // this
                                                                                                        // is the
                                                                                                        // first
                                                                                                        // time
                                                                                                        // logging
        // this item, then if also saving this item, we might as well save all the
        // workflowitems.
        savedAll = this.saveAllWorkFlowItems(wfItem.getWfSession().getWorkflow());
      }

      // This mode makes the same bulk pass as the error modes above.
      if (wfItem.getWfSession().getLogWorkflow() == Workflow.LOG_IF_GET_DATA_HAS_DATA) { // If logging set to Error only and this is the first
                                                         // time logging this item, then save all the workflowitems now.
        savedAll = this.saveAllWorkFlowItems(wfItem.getWfSession().getWorkflow());
      }

      // The item itself is queued when the bulk pass queued nothing, or when the item already had
      // an id, since the bulk pass only picks items without one. For example, an item with id "42"
      // in LOG_ON_ERROR mode is queued here again so its row gets updated.
      if (!savedAll || hadWorkflowId) { // If the workflow didn't save all workflow items, then save it
                                        // now.
        // This should be alright even if it is unnecessary because it will not add if the workflow item
        // is already added.
        wfItem.getWfSession().getLoggerThread().addWork((ILoggable) wfItem); // use
                                                                             // the
                                                                             // logger
                                                                             // thread
                                                                             // to
                                                                             // save
                                                                             // and/or
                                                                             // update
                                                                             // the
                                                                             // work
                                                                             // flow
                                                                             // item
      }
    }

    return wfItem;
  }

  /**
   * Add the workflow item to the database queue. All workflow children will automatically be added if
   * not already saved
   */
  public IWorkflowItem saveWorkFlowItem(final IWorkflowItem wfItem, final boolean now) throws Exception {
    // Same flow as the one-argument overload, except that now=true makes both the bulk pass and
    // this item's own save run on this thread through pooled connections instead of the logger
    // thread.
    if ((wfItem == null) || (!(wfItem.getWfSession() == null || wfItem.getWfSession().logWorkflow(wfItem)))) {
      return wfItem;
    }

    if (wfItem != null && wfItem.getWfSession() != null) {
      boolean hadWorkflowId = (wfItem.getWorkflowId() != null); // This signifies if the item was already saved to
                                                                // the database
      boolean savedAll = false;

      if (wfItem.getWfSession().getLogWorkflow() == Workflow.LOG_ON_ERROR || wfItem.getWfSession().getLogWorkflow() == Workflow.LOG_WF_ALL_ON_ERROR) { // If
                                                                                                        // Workflow
                                                                                                        // error
                                                                                                        // logging
                                                                                                        // is
                                                                                                        // set and
                                                                                                        // this
                                                                                                        // is the
                                                                                                        // first
                                                                                                        // time
                                                                                                        // logging
        // this item, then if also saving this item, we might as well save all the
        // workflowitems.
        savedAll = this.saveAllWorkFlowItems(wfItem.getWfSession().getWorkflow(), now);
      }

      if (wfItem.getWfSession().getLogWorkflow() == Workflow.LOG_IF_GET_DATA_HAS_DATA) { // If logging set to Error only and this is the first
                                                         // time logging this item, then save all the workflowitems now.
        savedAll = this.saveAllWorkFlowItems(wfItem.getWfSession().getWorkflow(), now);
      }

      if (!savedAll || hadWorkflowId) { // If the workflow didn't save all workflow items, then save it
                                        // now.
        // This should be alright even if it is unnecessary because it will not add if the workflow item
        // is already added.

        if (now) {
          // Writes the item through the connection overload below, which chooses insert or update
          // from its workflow id.
          DBPool.with(new ManagedConnection<Void>() {
            public Void process(Connection conn) {
              saveWorkFlowItem(conn, wfItem, now);

              return null;
            }
          });
        } else {
          wfItem.getWfSession().getLoggerThread().addWork((ILoggable) wfItem); // use
                                                                               // the
                                                                               // logger
                                                                               // thread
                                                                               // to
                                                                               // save
                                                                               // and/or
                                                                               // update
                                                                               // the
                                                                               // work
                                                                               // flow
                                                                               // item
        }
      }
    }

    return wfItem;
  }

  protected IWorkflowItem saveWorkFlowItem(Connection conn, IWorkflowItem wfItem, boolean now) {
    // The connection overload requires a session and repeats the logWorkflow check, so an item
    // rejected here is returned unsaved even when a caller passed now=true.
    if ((wfItem == null) || (wfItem.getWfSession() == null) || (!(wfItem.getWfSession().logWorkflow(wfItem)))) {
      return wfItem;
    }

    // Items of type "WORK_FLOW" are never written to bg_workflow_item from here.
    if ((wfItem != null) && (!"WORK_FLOW".equals(wfItem.getType()))) {
      // A non-empty workflow id means the row exists and is updated. Otherwise a new row is
      // inserted and its generated id is stored on the item.
      if ((wfItem.getWorkflowId() != null) && (wfItem.getWorkflowId().length() > 0)) {
        updateWorkFlow(conn, wfItem);
      } else {
        insertWorkflowItem(conn, wfItem);
      }
    }

    return wfItem;
  }

  public IWorkflowItem insertWorkflowItem(Connection conn, IWorkflowItem wfItem) {
    // First the item's transaction id is realigned with its session's transaction when both are
    // non-empty and differ, ignoring case. An item carrying "100" in a session whose transaction
    // is "101" is switched to "101" before the insert. Errors here only reach the debug log.
    try {
      final String transId = wfItem.getTransactionId();

      // assure transId matches the Workflow item itself
      if ((transId != null && !transId.isEmpty())
              && wfItem.getWfSession() != null
              && wfItem.getWfSession().getTransaction() != null
              && wfItem.getWfSession().getTransaction().getTransactionId() != null
              && !wfItem.getWfSession().getTransaction().getTransactionId().isEmpty()
              && !wfItem.getWfSession().getTransaction().getTransactionId().equalsIgnoreCase(transId)) {
        wfItem.setTransactionId(wfItem.getWfSession().getTransaction().getTransactionId());
      }
    } catch (Exception ex) {
      Log.debug(this.getClass(), () -> " Error confirming TransId for :" + wfItem.getName() + " , error=" + ex.getMessage());
    }

    // The account name is used only to label SQL queued after a failure. The session is assumed
    // non-null, which the saveWorkFlowItem callers check.
    String account = "";
    if (wfItem.getWfSession().getAccount() != null) {
      account = wfItem.getWfSession().getAccount().getAccountName();
    } else {
      Log.error(this.getClass(), "No account for this workflow :" + wfItem.getName());
    }

    // hm stays empty and is what gets tokenized into SESSION_VARS, so an insert writes an empty
    // session-variable map. Session variables reach that column only through updateWorkFlow.
    HashMap hm = new HashMap();

    // get the hashmap and tokenize it

    StatusContainer itemStatus = wfItem.getStatusContainer();

    // We need to make sure all of the parent objects are saved already
    if ((!(wfItem instanceof Workflow)) && wfItem.getParentItem() != null) { // If
                                                                             // the
                                                                             // parentItem
                                                                             // doesn't
                                                                             // exist
                                                                             // in
                                                                             // the
                                                                             // database,
                                                                             // try
                                                                             // saving
                                                                             // it
                                                                             // now
      if (wfItem.getParentItem().getWorkflowId() == null) {
        // A parent without a workflow id is saved first, recursively and directly on this
        // connection, so that it can have a row before this child refers to it. The recursion
        // climbs until an ancestor already has an id, is a Workflow, or has no parent.
        wfItem.setParentItem(saveWorkFlowItem(conn, wfItem.getParentItem(), true));
      }
    }

    // Without a parent workflow id, PARENT_ID falls back to the transaction id, and to "0" when
    // that is null too.
    String pId = wfItem.getParentWorkflowId();
    if ((pId == null) || (pId.length() == 0)) {
      pId = wfItem.getTransactionId() != null
              ? wfItem.getTransactionId()
              : "0";
    }

    // Workflow objects store empty message columns. Other items store their encoded error, status,
    // translation and validation lists, each tokenized into one string.
    boolean isWorkflow = (wfItem instanceof Workflow);
    String errors = isWorkflow
            ? ""
            : tokenize(itemStatus.getProcessingErrorsEncodedIterable());
    String status = isWorkflow
            ? ""
            : tokenize(itemStatus.getStatusMessagesEncodedIterable());
    String transErrors = isWorkflow
            ? ""
            : tokenize(itemStatus.getTranslationErrorEncoded());
    String valErrors = isWorkflow
            ? ""
            : tokenize(itemStatus.getValidationErrorsEncoded());

    // Non-archiving GET_DATA and SEND_DATA items get the encoded BG_NO_ARCHIVE marker in their
    // status messages. The contains check on the encoded list keeps repeated saves from adding it
    // twice.
    if (!wfItem.archiveTransactionData() &&
                    // Only do this for sendData/getData items.
                    ("SEND_DATA".equals(wfItem.getType()) || "GET_DATA".equals(wfItem.getType()))) {
      if (!itemStatus.getStatusMessagesEncodedIterable().toString().contains(LocalizedText.encodeKey("BG_NO_ARCHIVE"))) {
        wfItem.appendStatusMessage(LocalizedText.encodeKey("BG_NO_ARCHIVE"));
      }
    }

    // Get the additional adapter information if necessary.

    String adapterType = null;
    String adapterParams = null;
    // Adapter details are taken only from items that performed an action. When several
    // TransactionComInfo entries exist, the last non-null one wins, with its attributes joined by
    // "|".
    if (wfItem.performedAction() && wfItem.getTransComInfo() != null) {
      for (TransactionComInfo tCom : (ArrayList<TransactionComInfo>) wfItem.getTransComInfo()) {
        if (tCom != null) {
          adapterType = tCom.getAdapterType();
          adapterParams = Transaction.tokenize(tCom.getAdapterAttributes(), "|");
        }
      }
    }

    // The adapter type name is replaced by its xref id, held as a string until intVal binds it.
    if (adapterType != null) {
      adapterType = "" + BridgeGateController.getXRefAdapterType(adapterType);
    }

    // The 22 columns, the 22 placeholders and the 22 values below must stay in the same order, so
    // adding a column means changing all three.
    StringBuilder sqlSB = new StringBuilder("INSERT INTO bg_workflow_item ");
    sqlSB.append(
            "(TRANS_ID, DAY_OF_MONTH, XML_ID, ")
                 .append("NAME_XREF, WF_ITEM_TYPE_XREF, ")
                 .append("PARENT_ID, STATUS_XREF, ")
                 .append("START_TIME, END_TIME, ")
                 .append("ELAPSE_TIME, RECORD_SIZE, ")
                 .append("ADAPTER_TYPE_XREF, ADAPTER_PARAMS, ")
                 .append("FILENAME_LIST, SESSION_VARS, ")
                 .append("WFITEM_VARS, ERROR_MSG, ")
                 .append("STATUS_MSG, TRANS_ERROR_MSG, ")
                 .append("VALIDATION_ERROR_MSG, FILENAME, IDENTIFIER) ")
                 .append("VALUES (?,?,?,?,?,?,?,?,?,?,?,")
                 .append("?,?,?,?,?,?,?,?,?,?,?)");

    // finalWfItem is captured by the anonymous result-set callback after the insert, which needs a
    // variable that is never reassigned. The other copies only mirror the values computed above.
    final IWorkflowItem finalWfItem = wfItem;
    final HashMap finalHm = hm;
    final String finalPId = pId;
    final String finalAdapterType = adapterType;
    final String finalErrors = errors;
    final String finalStatus = status;
    final String finalTransErrors = transErrors;
    final String finalValErrors = valErrors;
    final String finalAdapterParams = adapterParams;

    // Large text columns go through ZipUtil.compressMySQL and are stored as bytes. FILENAME and
    // IDENTIFIER are lowercased, and IDENTIFIER is cut to 255 characters.
    ManagedStatement insert = new ManagedStatement(
            sqlSB.toString(),
            ImmutableList.of(
                    longVal(finalWfItem.getTransactionId()),
                    intVal(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
                    longVal(finalWfItem.getId()),
                    intVal(BridgeGateController.getXRefName(finalWfItem.getName())),
                    intVal(BridgeGateController.getXRefWFItemType(finalWfItem.getType())),
                    stringVal(finalPId),
                    intVal(finalWfItem.getStatusId()),
                    timestampVal(new Date(finalWfItem.getBeginWorkFlowTime())),
                    timestampVal(new Date(finalWfItem.getEndWorkFlowTime())),
                    longVal(finalWfItem.getWorkFlowElapseTime()),
                    longVal(finalWfItem.getRecordSize()),
                    intVal(finalAdapterType),
                    bytesVal(ZipUtil.compressMySQL(finalAdapterParams)),
                    bytesVal(ZipUtil.compressMySQL(this.getFileNames(finalWfItem))),
                    bytesVal(ZipUtil.compressMySQL(tokenize(finalHm))),
                    bytesVal(ZipUtil.compressMySQL(tokenize(finalWfItem.getWorkflowItemMap()))),
                    bytesVal(ZipUtil.compressMySQL(finalErrors)),
                    bytesVal(ZipUtil.compressMySQL(finalStatus)),
                    bytesVal(ZipUtil.compressMySQL(finalTransErrors)),
                    bytesVal(ZipUtil.compressMySQL(finalValErrors)),
                    stringVal(finalWfItem.getFinalFileName() != null ? finalWfItem.getFinalFileName().toLowerCase() : null),
                    stringVal(finalWfItem.getIdentifier() != null ? maxLength(finalWfItem.getIdentifier().toLowerCase(), 255) : null)
            )
    );

    try {

      if (Log.isDebug(this.getClass())) {
        Log.debug(this.getClass(), insert.toSQL());
      }

      // A closed connection is only logged. The insert is still attempted, and its failure is
      // handled by the catch below.
      if (conn.isClosed()) {
        Log.error(this.getClass(), "Connection closed before insert. WorkflowPersister.insertWorkflowItem");
      }

      insert.executeUpdate(conn);

      // set the new last_insert_id);
      new ManagedStatement(
              "SELECT " +
                       "last_insert_id() AS ID")
              .executeQuery(conn, new ManagedResultSet<Void>() {
                @Override
                public Void process(ResultSet rs) throws SQLException {
                  rs.next();
                  String wfId = rs.getString("ID");
                  // The new row id becomes the item's workflow id, which later saves test to
                  // choose update over insert.
                  finalWfItem.setWorkflowId(wfId);
                  // A Workflow object also copies its row id onto the session's transaction.
                  if (finalWfItem instanceof Workflow && finalWfItem.getWfSession() != null) {
                    finalWfItem.getWfSession().getTransaction().setWorkflowId(finalWfItem.getWorkflowId());
                  }

                  return null;
                }
              });
    } catch (SQLException sqle) {
      // On failure, the rendered INSERT goes to DBSQLQueue with a label such as "Transaction=101
      // WorkflowItem=a1/g1/step1". The item keeps a null workflow id, so later saves still treat
      // it as unsaved.
      String identifyingInfo = finalWfItem != null
              ? "Transaction=" + finalWfItem.getTransactionId() + " WorkflowItem=" + account + "/" + finalWfItem.getWorkflowGroupName() + "/" + finalWfItem.getName()
              : "Unknown";

      DBSQLQueue.addSQLToQueue(insert.toSQL(), sqle, identifyingInfo);
    }

    return finalWfItem;
  }

  /**
   * Pooled-connection wrapper around the connection overload.
   */
  public void updateWorkFlow(final IWorkflowItem wfItem) throws Exception {
    // We only want to log the workflows specified from the logging settings right now
    DBPool.with(new ManagedConnection<Void>() {
      public Void process(Connection conn) {
        updateWorkFlow(conn, wfItem);

        return null;
      }
    });

  }

  public void updateWorkFlow(Connection conn, final IWorkflowItem wfItem) {
    // If this is not a workflow that needs to be logged, don't update it

    if ((wfItem.getWfSession() == null) || (!(wfItem.getWfSession().logWorkflow(wfItem)))) {
      return;
    }

    // Add the session variables
    Map sessVarMap = new HashMap();
    Map itemVarMap = new HashMap();

    // get the hashmap and tokenize it
    if ((wfItem.getStatusContainer() != null) && (wfItem.getStatusContainer().getSessionVarMap() != null)) {
      // Copies are taken with putAll into fresh maps, so later changes in the status container
      // can't alter what is tokenized below. A missing container or map leaves its copy empty.
      sessVarMap.putAll(wfItem.getStatusContainer().getSessionVarMap());
    }

    if ((wfItem.getStatusContainer() != null) && (wfItem.getStatusContainer().getWfItemVariables() != null)) {
      itemVarMap.putAll(wfItem.getStatusContainer().getWfItemVariables());
    }

    boolean isWorkflow = (wfItem instanceof Workflow);

    StatusContainer itemStatus = wfItem.getStatusContainer();
    String errors = isWorkflow
            ? ""
            : tokenize(itemStatus.getProcessingErrorsEncodedIterable());
    String status = isWorkflow
            ? ""
            : tokenize(itemStatus.getStatusMessagesEncodedIterable());
    String transErrors = isWorkflow
            ? ""
            : tokenize(itemStatus.getTranslationErrorEncoded());
    String valErrors = isWorkflow
            ? ""
            : tokenize(itemStatus.getValidationErrorsEncoded());

    // Only Translate items store FILE_PROPERTIES, built from the session's outbound file property
    // map with the default 60000-character cap. Other items write an empty string.
    String fileProps = wfItem instanceof Translate
            ? tokenizeFileProps(wfItem.getWfSession().getOutboundFilePropertiesMap())
            : "";

    // An item still showing zero elapsed time has endWorkFlowTime() called before its times are
    // read into the update.
    if (wfItem.getWorkFlowElapseTime() == 0) {
      wfItem.endWorkFlowTime();
    }

    // Same PARENT_ID fallback as in insertWorkflowItem: the transaction id, then "0".
    String tmpPid = wfItem.getParentWorkflowId();
    if ((tmpPid == null) || (tmpPid.length() == 0)) {
      tmpPid = wfItem.getTransactionId() != null
              ? wfItem.getTransactionId()
              : "0";
    }

    String adapterType = null;
    String adapterParams = null;
    // Same adapter selection as on insert: the last non-null entry of an item that performed an
    // action.
    if (wfItem.performedAction() && wfItem.getTransComInfo() != null) {
      for (TransactionComInfo tCom : (ArrayList<TransactionComInfo>) wfItem.getTransComInfo()) {
        if (tCom != null) {
          adapterType = tCom.getAdapterType();
          adapterParams = Transaction.tokenize(tCom.getAdapterAttributes(), "|");
        }
      }
    }
    if (adapterType != null) {
      adapterType = "" + BridgeGateController.getXRefAdapterType(adapterType);
    }

    // Twenty SET columns plus the WHERE id make the 21 values below, in this order. TRANS_ID,
    // DAY_OF_MONTH and XML_ID are set at insert and never rewritten here.
    StringBuilder sqlSB = new StringBuilder("UPDATE bg_workflow_item SET NAME_XREF=?, ");
    sqlSB.append("WF_ITEM_TYPE_XREF=?, ")
            .append("PARENT_ID=?, ")
            .append("STATUS_XREF=?, ")
            .append("START_TIME=?, ")
            .append("END_TIME=?, ")
            .append("ELAPSE_TIME=?, ")
            .append("RECORD_SIZE=?, ")
            .append("ADAPTER_TYPE_XREF=?, ")
            .append("ADAPTER_PARAMS=?, ")
            .append("FILENAME_LIST=?, ")
            .append("SESSION_VARS=?, ")
            .append("WFITEM_VARS=?, ")
            .append("ERROR_MSG=?, ")
            .append("STATUS_MSG=?, ")
            .append("TRANS_ERROR_MSG=?, ")
            .append("VALIDATION_ERROR_MSG=?, ")
            .append("FILE_PROPERTIES=?, ")
            .append("FILENAME=?, ")
            .append("IDENTIFIER=? ")
            .append("WHERE WF_ITEM_ID=?");

    final String pid = tmpPid;
    final Map itemFinalVarMap = itemVarMap;
    final Map sessFinalVarMap = sessVarMap;
    final String adapterTypeFinal = adapterType;
    final String errorsFinal = errors;
    final String statusFinal = status;
    final String transErrorsFinal = transErrors;
    final String valErrorsFinal = valErrors;
    final String fileNamesFinal = this.getFileNames(wfItem);
    final String fileProps2 = fileProps;
    final String adParms = adapterParams;

    // Unlike the insert, the name is cut to 50 characters before its xref lookup. The row is
    // chosen by the item's workflow id, bound as a long.
    final ManagedStatement mstmt = new ManagedStatement(
            sqlSB.toString(),
            ImmutableList.of(
                    intVal(BridgeGateController.getXRefName(this.maxLength(wfItem.getName()))),
                    intVal(BridgeGateController.getXRefWFItemType(wfItem.getType())),
                    stringVal(pid),
                    intVal(wfItem.getStatusId()),
                    timestampVal(new Date(wfItem.getBeginWorkFlowTime())),
                    timestampVal(new Date(wfItem.getEndWorkFlowTime())),
                    longVal(wfItem.getWorkFlowElapseTime()),
                    longVal(wfItem.getRecordSize()),
                    intVal(adapterTypeFinal),
                    bytesVal(ZipUtil.compressMySQL(adParms)),
                    bytesVal(ZipUtil.compressMySQL(fileNamesFinal)),
                    bytesVal(ZipUtil.compressMySQL(tokenize(sessFinalVarMap))),
                    bytesVal(ZipUtil.compressMySQL(tokenize(itemFinalVarMap))),
                    bytesVal(ZipUtil.compressMySQL(errorsFinal)),
                    bytesVal(ZipUtil.compressMySQL(statusFinal)),
                    bytesVal(ZipUtil.compressMySQL(transErrorsFinal)),
                    bytesVal(ZipUtil.compressMySQL(valErrorsFinal)),
                    bytesVal(ZipUtil.compressMySQL(fileProps2)),
                    stringVal(wfItem.getFinalFileName() != null ? wfItem.getFinalFileName().toLowerCase() : null),
                    stringVal(wfItem.getIdentifier() != null ? maxLength(wfItem.getIdentifier().toLowerCase(), 255) : null),
                    longVal(wfItem.getWorkflowId())
            )
    );

    Tuple2<Iterable<TransactionComInfo>, Iterable<TransactionComInfo>> transComsIterables = CollectionUtil.partition(
            wfItem.getTransComInfo(),
            new Predicate<TransactionComInfo>() {
              @Override
              public boolean apply(TransactionComInfo input) {
                return (input.getId() != null) && (input.getId().length() > 0);
              }
            }
    );

    Tuple2<List<TransactionComInfo>, List<TransactionComInfo>> transComs = new Tuple2<>(
            ImmutableList.copyOf(transComsIterables.getFirst()),
            ImmutableList.copyOf(transComsIterables.getSecond())
    );

    try {
      // Any exception from the update, not only SQL ones, is caught. The rendered UPDATE goes to
      // DBSQLQueue with the item's label and nothing is thrown.
      mstmt.executeUpdate(conn);
    } catch (Exception sqle) {
      String identifyingInfo = wfItem != null
              ? "Transaction=" + wfItem.getTransactionId() + " WorkflowItem=" + wfItem.getAccountName() + "/" + wfItem.getWorkflowGroupName() + "/" + wfItem.getName()
              : "Unknown";

      DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle, identifyingInfo);
    }
  }

  private String maxLength(String input) {
    return maxLength(input, SHORT_FIELD_MAX_LENGTH);
  }

  /**
   * This only truncates: "abcdef" with a limit of 3 becomes "abc", while shorter strings and null
   * come back unchanged.
   */
  private String maxLength(String input, int maxLength) {
    if ((input != null) && (input.length() > maxLength)) {
      return input.substring(0, maxLength);
    }

    return input;
  }

  public Workflow getWorkFlow(String transId) throws Exception {
    // -1 means no LIMIT on any level of the item tree.
    return this.getWorkFlow(transId, -1);
  }

  public Workflow getWorkFlow(String transId, int limitWFItemsByParentId) throws Exception {
    // Not reprocessing, so the VariableItem completion rule in getWorkFlowItemsByParentId stays
    // off.
    return this.getWorkFlow(transId, limitWFItemsByParentId, false);
  }

  /**
   * Return the workflow and transaction associated with the passed in transaction ID
   */
  public Workflow getWorkFlow(String transId, int limitWFItemsByParentId, boolean isReprocessingIncomplete) throws Exception {
    Workflow workflow = null;
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;

    // The bg_transaction row is read on one connection that the finally block closes before the
    // item tree is loaded, so the recursive item queries never hold it.
    try {
      conn = DBPool.getConnection();

      String wfId = null;

      // create the query statement
      StringBuilder qrySb = new StringBuilder();
      // The group, workflow name and status xrefs are turned back into names by SQL functions
      // inside the query itself.
      qrySb.append("Select TRANS_ID, ")
              .append("ACCOUNT_ID, ")
              .append("get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, ")
              .append("get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, ")
              .append("START_TIME, ")
              .append("TRANS_TIME, ")
              .append("HOSTNAME, ")
              .append("get_status_from_xref(STATUS_XREF) as STATUS, ")
              .append("STATUS_MSG, ")
              .append("COMMENTS, ")
              .append("WF_XML_ID ")
              .append("FROM bg_transaction ")
              .append("WHERE TRANS_ID=?");

      Log.debug(this.getClass(), qrySb.toString());

      // Now use this to create a prepared statement
      stmt = conn.prepareStatement(qrySb.toString());
      stmt.setString(1, transId);

      // Now execute the query
      result = stmt.executeQuery();

      // Now iterate over the results if transaction returns
      // create transaction object

      WFSession wf = new WFSession();

      // next is workflow and then items
      if (result.next()) {
        // and add it to the workflow

        wfId = result.getString("TRANS_ID");
        // The transaction row becomes the root Workflow, typed "WORK_FLOW", so the connection
        // overload of saveWorkFlowItem won't write it to bg_workflow_item. A missing row leaves
        // workflow null, which is what the caller receives.
        String wftype = "WORK_FLOW";

        String accountName = AdminPersister.getAccountNameById(result.getString("ACCOUNT_ID"));
        String name = result.getString("WORKFLOW_NAME");
        String status = result.getString("STATUS");
        String parentId = "0";
        String id = result.getString("WF_XML_ID");
        // The transaction row has no session-variable, error, item-variable, translation or
        // validation columns. These start as empty strings, so only STATUS_MSG from the row feeds
        // the workflow's messages.
        String sessVar = "";
        Timestamp startTime = getTimeStamp(result, "START_TIME");
        long eTime = result.getLong("TRANS_TIME");
        String stMsg = result.getString("STATUS_MSG");
        String errMsg = "";
        long size = 0;
        String wfItems = "";
        String transErr = "";
        String valErr = "";

        workflow = new Workflow();
        // WF_XML_ID may be NULL; the workflow's id then defaults to "0".
        workflow.setId(id != null ? id : "0");
        workflow.setStatus(status);
        if (IWorkflowStatus.STATUS_DISABLED.equals(status)) { // We need to disable the workflow if that is
                                                              // the current status.
          workflow.setEnabled(false);
        }
        // The workflow's database id is the transaction id, which the top-level item query later
        // matches on.
        workflow.setWorkflowId(wfId);
        workflow.setTransactionId(transId);
        workflow.setType(wftype);
        // End time is start plus TRANS_TIME: a START_TIME of 1,000,000 ms with TRANS_TIME 2500
        // gives an end of 1,002,500 ms. A NULL TRANS_TIME reads as 0 through getLong, so start and
        // end coincide.
        workflow.setBeginWorkFlowTime(startTime.getTime());
        workflow.setEndWorkFlowTime(startTime.getTime() + eTime);
        workflow.setName(name);
        workflow.setParentWorkflowId(parentId);
        workflow.getStatusContainer().setStopAddingProcessingError(false); // allow
                                                                           // the
                                                                           // workflow
                                                                           // to
                                                                           // add
                                                                           // processing
                                                                           // errors
        workflow.getStatusContainer().setStopAddingStatusMessage(false); // allow
                                                                         // the
                                                                         // workflow
                                                                         // to
                                                                         // add
                                                                         // status
                                                                         // messages
        workflow.appendErrorMessage(this.untokenizeArrayList(errMsg)); // append
                                                                       // the
                                                                       // workflows
                                                                       // error
                                                                       // messages
                                                                       // from
                                                                       // the
                                                                       // database
        workflow.appendStatusMessages(this.untokenizeArrayList(stMsg)); // append
                                                                        // the
                                                                        // workflows
                                                                        // status
                                                                        // messages
                                                                        // from
                                                                        // the
                                                                        // database
        workflow.setRecordSize(size);
        workflow.setWfSession(wf);

        wf.setAccount(AdminPersister.getInstance().getAccountByName(accountName));
        if ((wf.getAccount() == null) || (wf.getAccount().getAccountName() == null)) { // If
                                                                                       // the
                                                                                       // account
                                                                                       // is
                                                                                       // marked
                                                                                       // as
                                                                                       // deleted,
                                                                                       // we
                                                                                       // won't
                                                                                       // be
                                                                                       // able
                                                                                       // to
                                                                                       // get
                                                                                       // it
                                                                                       // so
                                                                                       // we'll
                                                                                       // create
                                                                                       // of
                                                                                       // for
                                                                                       // the
                                                                                       // purpose
                                                                                       // of
                                                                                       // writing
                                                                                       // the
                                                                                       // log
                                                                                       // properly.
          wf.setAccount(new Account(accountName));
        }

        StatusContainer sc = workflow.getStatusContainer();
        sc.setSessionVarMap(this.untokenize(sessVar));
        sc.setWfItemVariables(this.untokenize(wfItems));
        sc.setTranslationErrorsEncoded(this.untokenizeArrayList(transErr));
        sc.setValidationErrorsEncoded(this.untokenizeArrayList(valErr));

        if (workflow != null) {
          String hostname = result.getString("HOSTNAME");
          String comGrp = result.getString("WORKFLOW_GROUP");
          String comName = result.getString("WORKFLOW_NAME");
          // Encoded text in COMMENTS is expanded for the default locale before it is put on the
          // rebuilt transaction.
          String comment = LocalizedText.expandCoreSubString(
                  result.getString("COMMENTS"),
                  Locale.getDefault(),
                  false
          );

          // The rebuilt Transaction uses the row id as both its transaction id and its workflow
          // id, with group and workflow names taken from the decoded columns.
          Transaction trans;
          trans = new Transaction(wfId, accountName, comGrp, comName);
          trans.setHostAddress(hostname);
          trans.setStatusMessage(stMsg);
          trans.setComment(comment);
          trans.setWorkflowId(wfId);
          trans.setTotalTransactionTime(eTime); // Has to be before setValues.
          // A negative TRANS_TIME is clamped to zero for setValues, while setTotalTransactionTime
          // above keeps the raw value.
          trans.setValues(getTimeFromTimeStamp(result, "START_TIME"), eTime > 0 ? eTime : 0);
          trans.setStatus(status);

          try {
            // The newly created trans obj, does not get transaction links stored to it. So must be
            // retrieved separately.
            trans.setTransactionLinks(BridgegatePersister.getInstance().getTransactionLinksByRoot(wfId));
          } catch (Exception ex) {
            Log.debug(this.getClass(), () -> "error calling getTransactionLinksByRoot() :", ex);
          }
          trans.setWorkflowItem(workflow);
          wf.setTransaction(trans);
          trans.setWorkflowItem(workflow);

          if (trans != null) {
            // The session's original transaction date is the rebuilt begin time.
            wf.setOriginalTransDate(new Date(trans.getBeginTransactionTime()));
          }
        }
      }
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }

    if (workflow != null) {
      // Passing the Workflow itself as parent makes the item query select the top-level rows
      // (PARENT_ID=0 for this TRANS_ID) and then recurse into their children.
      ArrayList<IWorkflowItem> itemList = getWorkFlowItemsByParentId(
              workflow.getWorkflowId(),
              workflow,
              workflow.getWfSession(),
              transId,
              limitWFItemsByParentId,
              isReprocessingIncomplete
      );
      workflow.setItemList(itemList);

      // See if we need to get any information from the active workflow.
      try {
        // For a transaction still stored as processing, live state from a running workflow with
        // the same id, if ActiveThreads has one, replaces the stored status container and adds its
        // session variables. Any Throwable in this block is swallowed, leaving the database-loaded
        // state in place.
        if (workflow.getStatus().equals(Transaction.STATUS_PROCESSING)) {
          Workflow workflowA = ActiveThreads.getInstance().getWorkflow(transId);
          if (workflowA != null) {
            workflow.setStatusContainer(workflowA.getStatusContainer());
            workflow.getSessionVarMap().putAll(workflowA.getSessionVarMap());

            // Get the active workflow item
            ArrayList wfitms = workflowA.getWfItemsByStatus(Transaction.STATUS_PROCESSING, workflowA.getItemList());
            // Only the first item still processing in the live workflow is copied: its status
            // container is cloned onto the rebuilt item with the same id, and its record size is
            // copied.
            if (wfitms.size() > 0) {
              IWorkflowItem wfi = (IWorkflowItem) wfitms.get(0);

              IWorkflowItem item = workflow.getWfItemById(wfi.getId());
              item.setStatusContainer((StatusContainer) wfi.getStatusContainer().clone());
              item.setRecordSize(wfi.getRecordSize());
              item.getSessionVarMap().putAll(item.getSessionVarMap());
            }

            // The live transaction object replaces the rebuilt one only when its id equals
            // transId.
            if ((transId != null) && (workflowA.getWfSession() != null) && (workflowA.getWfSession().getTransaction() != null) && transId.equals(workflowA.getWfSession().getTransaction().getTransactionId())) {
              workflow.getWfSession().setTransaction(workflowA.getWfSession().getTransaction());
            }
          }
        }
      } catch (Throwable e) {
      }
    }

    return workflow;
  }

  /**
   * Get all workflow items with specified ID
   */
  public ArrayList getWorkFlowItemsByParentId(String parentId, IWorkflowItem parentItem, WFSession wfSession, String transId) throws Exception {
    // A limit of -1 adds no LIMIT clause.
    return this.getWorkFlowItemsByParentId(parentId, parentItem, wfSession, transId, -1);
  }

  /**
   * Get all workflow items with specified ID
   */
  public ArrayList getWorkFlowItemsByParentId(String parentId, IWorkflowItem parentItem, WFSession wfSession, String transId, int limit) throws Exception {
    return getWorkFlowItemsByParentId(parentId, parentItem, wfSession, transId, limit, false);
  }

  /**
   * Get all workflow items with specified ID
   */
  public ArrayList getWorkFlowItemsByParentId(String parentId, IWorkflowItem parentItem, WFSession wfSession, String transId, int limit, boolean isReprocessingIncomplete) throws Exception {
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;
    IWorkflowItem wfItem = null;
    // Holds the items of this one level. Children are attached only after the query resources are
    // closed.
    ArrayList itemList = new ArrayList(1);

    try {
      conn = DBPool.getConnection();

      // Create the base sql query
      StringBuilder qrySB = new StringBuilder();
      qrySB.append("SELECT XML_ID, ")
              .append("WF_ITEM_ID, ").append("TRANS_ID, ")
              .append("get_wf_item_type_from_xref(WF_ITEM_TYPE_XREF) AS WF_TYPE, ")
              .append("get_status_from_xref(STATUS_XREF) AS STATUS, ")
              .append("get_name_from_xref(NAME_XREF) AS NAME, ")
              .append("SESSION_VARS, ").append("START_TIME, ")
              .append("END_TIME, ").append("ELAPSE_TIME, ")
              .append("PARENT_ID, ").append("STATUS_MSG, ")
              .append("ERROR_MSG, ").append("RECORD_SIZE, ")
              .append("FILENAME_LIST, ").append("WFITEM_VARS, ")
              .append("TRANS_ERROR_MSG, ").append("VALIDATION_ERROR_MSG, ")
              .append("FILE_PROPERTIES, ").append("FILENAME, ")
              .append("IDENTIFIER ");

      qrySB.append("FROM bg_workflow_item ");
      String queryParam;
      // A Workflow parent selects the top-level rows, those with PARENT_ID=0 within transId. Any
      // other parent selects rows whose PARENT_ID is the parent's WF_ITEM_ID.
      if (parentItem instanceof Workflow) {
        qrySB.append("WHERE PARENT_ID=0 AND TRANS_ID=? ");
        queryParam = transId;
      } else {
        qrySB.append("WHERE PARENT_ID=? ");
        queryParam = parentId;
      }

      // Ordering by WF_ITEM_ID returns items in ascending row-id order, which is the order they
      // are attached to the parent.
      qrySB.append("ORDER BY WF_ITEM_ID");

      // The limit is appended as a literal and passed down the recursion, so it caps each level
      // separately. With limit 2, the workflow gets at most 2 top-level items, and each of those
      // at most 2 children.
      if (limit > -1) {
        qrySB.append(" LIMIT " + limit);
      }

      Log.debug(this.getClass(), qrySB.toString());

      // Now use this to create a prepared statement
      stmt = conn.prepareStatement(qrySB.toString());
      stmt.setString(1, queryParam);

      // Now execute the query
      result = stmt.executeQuery();

      // Now iterate over the results
      while (result.next()) {
        // Each row is built in its own try, so a row that fails is printed and skipped while the
        // rest still load.
        try {
          String wftype = result.getString("WF_TYPE");

          String name = result.getString("NAME");
          String status = result.getString("STATUS");
          String id = result.getString("XML_ID");
          String wfItemId = result.getString("WF_ITEM_ID");
          String wfTransId = result.getString("TRANS_ID");
          // Compressed columns are decoded through getDecompressedSQL, which yields "" instead of
          // throwing.
          String sessVar = this.getDecompressedSQL(result.getBytes("SESSION_VARS"));
          Timestamp startTime = getTimeStamp(result, "START_TIME");
          long eTime = result.getLong("ELAPSE_TIME");
          String stMsg = this.getDecompressedSQL(result.getBytes("STATUS_MSG"));
          String errMsg = this.getDecompressedSQL(result.getBytes("ERROR_MSG"));
          long size = result.getLong("RECORD_SIZE");
          String fileProps = this.getDecompressedSQL(result.getBytes("FILE_PROPERTIES"));
          String fileNames = this.getDecompressedSQL(result.getBytes("FILENAME_LIST"));
          String wfItems = this.getDecompressedSQL(result.getBytes("WFITEM_VARS"));
          String transErr = this.getDecompressedSQL(result.getBytes("TRANS_ERROR_MSG"));
          String valErr = this.getDecompressedSQL(result.getBytes("VALIDATION_ERROR_MSG"));
          String filename = result.getString("FILENAME");
          String identifier = result.getString("IDENTIFIER");

          // WorkflowFactory chooses the concrete item class from the decoded type name.
          wfItem = WorkflowFactory.getWfItem(wftype);
          wfItem.setWfSession(wfSession);
          wfItem.setId(id);
          wfItem.setStatus(status);
          wfItem.setFinalFileName(filename);
          wfItem.setIdentifier(identifier);
          if (IWorkflowStatus.STATUS_DISABLED.equals(status)) { // We need to disable the workflow if that is
                                                                // the current status.
            wfItem.setEnabled(false);
          }
          wfItem.setWorkflowId(wfItemId);
          wfItem.setBeginWorkFlowTime(startTime.getTime());
          wfItem.setEndWorkFlowTime(startTime.getTime() + eTime);
          wfItem.setName(name);
          // Children record the parentId argument. For top-level items that is the workflow's id,
          // which is the transaction id.
          wfItem.setParentWorkflowId(parentId);
          wfItem.setParentItem(parentItem);
          wfItem.getStatusContainer().setStopAddingProcessingError(false); // allow
                                                                           // the
                                                                           // workflowitem
                                                                           // to
                                                                           // add
                                                                           // processing
                                                                           // errors
          wfItem.getStatusContainer().setStopAddingStatusMessage(false); // allow
                                                                         // the
                                                                         // workflowitem
                                                                         // to
                                                                         // add
                                                                         // status
                                                                         // messages
          wfItem.appendErrorMessage(this.untokenizeArrayList(errMsg)); // append
                                                                       // the
                                                                       // workflowitems
                                                                       // error
                                                                       // messages
                                                                       // from
                                                                       // the
                                                                       // database
          wfItem.appendStatusMessages(this.untokenizeArrayList(stMsg)); // append
                                                                        // the
                                                                        // workflowitems
                                                                        // status
                                                                        // messages
                                                                        // from
                                                                        // the
                                                                        // database
          wfItem.setRecordSize(size);
          // The item's transaction id comes from its own row, not from the transId argument.
          wfItem.setTransactionId(wfTransId);

          StatusContainer sc = wfItem.getStatusContainer();
          sc.setSessionVarMap(this.untokenize(sessVar));
          // setFileNames restores the file list and, for GetData and Translate items, also
          // rewrites maps on the shared session.
          this.setFileNames(wfSession, wfItem, fileNames);

          LinkedHashMap wfItemVariables = this.untokenize(wfItems);
          try {
            if (isReprocessingIncomplete) {
              if ((wfItem instanceof VariableItem) && wfItemVariables.containsKey("VALUE")) {
                wfItem.setComplete(true); // Variables don't need to be reprocessed if they have a
                                          // successful value saved, but there is not other way to make sure
                                          // variables are not queued due to being incomplete in the database
              }
            }
          } catch (Exception ignore) {
            Log.debug(this.getClass(), " Error checking if Variable Complete: ", ignore);
          }
          sc.setWfItemVariables(wfItemVariables);
          sc.setTranslationErrorsEncoded(this.untokenizeArrayList(transErr));
          sc.setValidationErrorsEncoded(this.untokenizeArrayList(valErr));

          // get the outbound file properties
          try {
            // Only Translate rows set the session's outbound file properties map, so the last
            // Translate item loaded wins.
            if (wfItem instanceof Translate) {
              wfSession.setOutboundFilePropertiesMap(this.unTokenizeFileProps(fileProps));
            }
          } catch (Exception ex) {
            Log.error(this.getClass(), ex);
          }

          // Add the transCom attributes
          try {
            // Adapter details are read on the same open connection, before the finally block
            // closes it.
            wfItem.getTransComInfo().addAll(getTransactionComInfo(wfItemId, conn));
          } catch (Exception ex) {
            Log.error(this.getClass(), ex);
          }

          itemList.add(wfItem);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }

    // Now add the inner workflow items for the contained items.
    Iterator itr = itemList.iterator();

    // Children are loaded depth-first, with one query and one pooled connection per item. A
    // workflow with 3 items of 2 children each costs 1 + 3 + 6 = 10 item queries, plus one adapter
    // query for each of the 9 loaded items.
    while (itr.hasNext()) {
      IWorkflowItem iwf = (IWorkflowItem) itr.next();
      ArrayList innerList = this.getWorkFlowItemsByParentId(
              iwf.getWorkflowId(),
              iwf,
              wfSession,
              transId,
              limit,
              isReprocessingIncomplete
      );
      iwf.setItemList(innerList);
    }

    return itemList;
  }

  // ------------------------------------------------------------------
  // Return all workflows with a queued status
  // ------------------------------------------------------------------
  /**
   * Return the workflows with a queued status
   */
  public ArrayList getAllQueuedWorkflows(String hostAddress) throws Exception {

    // A null host returns an empty list without touching the database.
    if (hostAddress == null) {
      Log.debug(this.getClass(), "Attempt to retrieve queued workflows was unsuccessful.  hostAddress is null.");
      return new ArrayList();
    }

    // Set up the select statement
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;
    ArrayList list = new ArrayList();

    try {
      conn = DBPool.getConnection();

      // First we need to get a list of transaction Ids that have workflows that have queued items
      String query = "SELECT distinct TRANS_ID" +
                             " FROM bg_transaction"
                             + " WHERE STATUS_XREF = 6" + " AND HOSTNAME = " + quote(hostAddress);

      // Selects every transaction with STATUS_XREF 6 for this exact host, with no NEXT_QUE_TIME
      // filter and no check against queuedWfList, and loads each one as a full Workflow.
      Log.debug(this.getClass(), query);

      // Now use this to create a prepared statement
      stmt = conn.prepareStatement(query);

      // Now execute the query
      result = stmt.executeQuery();

      // Now iterate over the results
      int counter = 0;
      while (result.next()) {
        // Get the workflow for all of the transactionIds returned.
        String txId = result.getString("TRANS_ID");

        if ((txId != null) && (!txId.isEmpty())) {
          // Each id costs a full getWorkFlow load on its own connections while this result set
          // stays open.
          Workflow wf = this.getWorkFlow(txId);

          // Add the workflow to the list.
          list.add(wf);
        }
      }
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }

    return list;
  }

  /**
   * Return the transaction Ids of workflows with queued status.
   */
  public List<String> getQueuedWorkflowTransactionIds(int maxToGet, String hostAddress) throws Exception {

    if (hostAddress == null) {
      Log.debug(
              this.getClass(),
              () -> "Attempt to retrieve transactionId(s) for queued workflows was unsuccessful.  hostAddress is null."
      );
      return new ArrayList<>();
    }

    // Set up the select statement
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;
    ArrayList<String> list = new ArrayList<>();

    try {
      conn = DBPool.getConnection();

      // First we need to get a list of transaction Ids that have workflows that have queued items
      StringBuffer queryBuffer = new StringBuffer();
      // Only status-6 rows that are due are chosen: NEXT_QUE_TIME has already passed, or it is
      // NULL, as updateTransaction writes when no next queue time is set. Ids are handed out in
      // TRANS_ID order.
      queryBuffer.append("SELECT distinct TRANS_ID FROM bg_transaction");
      queryBuffer.append(" WHERE STATUS_XREF = 6");
      queryBuffer.append(" AND ((NEXT_QUE_TIME > 0 AND NEXT_QUE_TIME <= CURRENT_TIMESTAMP()) or NEXT_QUE_TIME is null)");
      queryBuffer.append(" AND HOSTNAME = " + quote(hostAddress));
      queryBuffer.append(" ORDER BY TRANS_ID");

      Log.debug(this.getClass(), queryBuffer.toString());

      // Now use this to create a prepared statement
      stmt = conn.prepareStatement(queryBuffer.toString());

      // Now execute the query
      result = stmt.executeQuery();

      // Now iterate over the results
      int counter = 0; // Used to make sure we don't get more queued workflows
                       // than we are supposed to.
      while (result.next()) {
        // Get the workflow for all of the transactionIds returned.
        String txId = result.getString("TRANS_ID");

        // The check and the record happen under one lock on queuedWfList, so two threads polling
        // through this method at once can't both claim the same id.
        synchronized (queuedWfList) {
          if (!queuedWfList.contains(txId)) {
            // Add the trancactionId to the list.
            list.add(txId);

            // Record it in the queuedWfList as in retrieved transactionId
            queuedWfList.add(txId); // add the trancactionId to the list of of already
                                    // retrieved transactions
            counter++;
          }
        }

        // counter counts only newly claimed ids. With maxToGet 2 and rows A (already claimed), B,
        // C and D, the result is B and C. A maxToGet of 0 or less never matches, so every due id
        // is claimed.
        if (counter == maxToGet) {
          // reached the maximum number of transactionIds to return
          break;
        }
      }
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }

    return list;
  }

  /**
   * Return the workflows with a queued status
   */
  public ArrayList getQueuedWorkflows(int maxToGet, String hostAddress) throws Exception {

    if (hostAddress == null) {
      Log.debug(this.getClass(), "Attempt to retrieve queued workflows was unsuccessful.  hostAddress is null.");
      return new ArrayList();
    }

    // Set up the select statement
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;
    ArrayList list = new ArrayList();

    try {
      conn = DBPool.getConnection();

      // First we need to get a list of transaction Ids that have workflows that have queued items
      String query = "SELECT distinct TRANS_ID" +
                             " FROM bg_transaction"
                             +
                             " WHERE STATUS_XREF = 6" +
                             " AND ((NEXT_QUE_TIME > 0 AND NEXT_QUE_TIME <= CURRENT_TIMESTAMP()) or NEXT_QUE_TIME is null)" +
                             " AND HOSTNAME = " + quote(hostAddress);

      Log.debug(this.getClass(), query);

      // Now use this to create a prepared statement
      stmt = conn.prepareStatement(query);

      // Now execute the query
      result = stmt.executeQuery();

      // Now iterate over the results
      int counter = 0; // Used to make sure we don't get more queued workflows
                       // than we are supposed to.
      while (result.next()) {
        // Get the workflow for all of the transactionIds returned.
        String txId = result.getString("TRANS_ID");

        // Unlike getQueuedWorkflowTransactionIds, this query has no ORDER BY, and each new id is
        // loaded as a full Workflow before it is recorded in queuedWfList.
        if (!queuedWfList.contains(txId)) {
          Workflow wf = this.getWorkFlow(txId);

          // Add the workflow to the list.
          list.add(wf);

          synchronized (queuedWfList) { // Make sure we don't pick up this ids
                                        // with two different threads.
            queuedWfList.add(txId);
            counter++;
          }
        }

        // Same cap as above: only newly added workflows count, and 0 or less means no cap.
        if (counter == maxToGet) {
          break;
        }
      }
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }

    return list;
  }

  /**
   * Return all of the incomplete workflows
   */
  public List getAllIncompleteWorkflows(String hostAddress) throws Exception {
    // Defaults to status 19 only, with pausedOnly false.
    return getAllIncompleteWorkflows(hostAddress, false);
  }

  /**
   * Return all of the incomplete workflows queuedFor and Processing
   */
  public List getAllIncompleteWorkflows(String hostAddress, boolean bothProcAndQueuedFor) throws Exception {
    return getAllIncompleteWorkflows(hostAddress, bothProcAndQueuedFor, false);
  }

  /**
   * Return all of the incomplete workflows queuedFor and Processing
   */
  public List getAllIncompleteWorkflows(String hostAddress, boolean bothProcAndQueuedFor, boolean pausedOnly)
          throws Exception {
    // Set up the select statement
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;
    List list = new ArrayList();

    try {
      conn = DBPool.getConnection();

      // Get the transaction ids of the incomplete workflows
      StringBuffer querySb = new StringBuffer("SELECT TRANS_ID FROM bg_transaction WHERE ");
      // Rows stamped with the loopback address count as belonging to this host too.
      querySb.append(" HOSTNAME IN (?,'127.0.0.1')").append(" AND ");
      // pausedOnly takes precedence and selects status 15 alone. Otherwise bothProcAndQueuedFor
      // chooses between statuses 5 and 19, or 19 only.
      if (pausedOnly) {
        querySb.append(" STATUS_XREF = 15");
      } else {
        if (bothProcAndQueuedFor) {
          querySb.append(" (STATUS_XREF in (5,19 ) ) ");
        } else {
          querySb.append(" STATUS_XREF = 19");
        }
      }

      String query = querySb.toString().trim();

      Log.debug(this.getClass(), query);

      // Now use this to create a prepared statement
      stmt = conn.prepareStatement(query);
      stmt.setString(1, String.valueOf(hostAddress));

      // Now execute the query
      result = stmt.executeQuery();

      // iterate over the results and query wft returned
      while (result.next()) {
        // Get the workflow for all of the transactionIds returned.
        String txId = result.getString("TRANS_ID");

        // Workflows are loaded with isReprocessingIncomplete true, so VariableItem rows with a
        // stored VALUE come back marked complete.
        Workflow wf = this.getWorkFlow(txId, -1, true);

        // Add the workflow to the list.
        list.add(wf);
      }
    } catch (Exception e) {
      // On any failure, the workflows loaded so far are returned instead of an exception.
      e.printStackTrace();
      return list;
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }

    return list;
  }

  public List<String> getAllIncompleteTransactions(String hostAddress, boolean bothProcAndQueuedFor) throws Exception {
    // A set removes duplicate ids before sorting.
    Set<String> transIds = new HashSet<String>();

    // get connection from the pool, run a query, process the results, and return the connection
    try (Connection conn = DBPool.getConnection()) {

      // Rows with a NULL STATUS_XREF are included as well as the listed statuses.
      String statusList = bothProcAndQueuedFor ? "5,19" : "19";
      String bgtQuery = "SELECT bgt.trans_id from bg_transaction bgt" +
                                " WHERE bgt.hostname IN (?,\'127.0.0.1\')" +
                                " AND  (bgt.STATUS_XREF IN ( " + statusList + " ) OR bgt.STATUS_XREF IS NULL)";

      // Run the query and process results in a child scoping, automatically closing database resources when we exit
      // the scope
      try (PreparedStatement stmt = conn.prepareStatement(bgtQuery)) {
        stmt.setString(1, String.valueOf(hostAddress));

        try (ResultSet rs = stmt.executeQuery()) {
          // iterate over the transaction results
          while (rs.next()) {
            transIds.add(rs.getString(1));
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Sorting compares strings, so "100" comes before "99". Errors are printed, and whatever ids
    // were read so far are returned.
    return transIds.stream().sorted().collect(Collectors.toList());
  }

  public List<String> getAllMissingStatusTransactions(String hostAddress) throws Exception {
    // Set up the select statement
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;
    List<String> list = new ArrayList<String>();

    PreparedStatement stmt2 = null;
    ResultSet result2 = null;
    try {
      conn = DBPool.getConnection();

      StringBuffer querySb = new StringBuffer("SELECT bgt.TRANS_ID FROM bg_transaction bgt WHERE ");
      querySb.append(" bgt.HOSTNAME IN (?,\'127.0.0.1\')");
      // Selects only rows with no status at all, on this host or the loopback address.
      querySb.append(" and ( bgt.STATUS_XREF is null  ) ");

      String query = querySb.toString().trim();

      Log.debug(this.getClass(), query);

      // Now use this to create a prepared statement
      stmt = conn.prepareStatement(query);
      stmt.setString(1, String.valueOf(hostAddress));

      // Now execute the query
      result = stmt.executeQuery();

      // iterate over the results
      while (result.next()) {
        String txnId = result.getString("TRANS_ID");

        // Add the transaction id to the list.
        list.add(txnId);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return list;
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
      DBUtils.closeDBObjects(result2, stmt2, null);
    }

    return list;
  }

  public void updateAllIncompleteWorkflows(String hostAddress) throws Exception {
    // Defaults to both statuses 5 and 19.
    updateAllIncompleteWorkflows(hostAddress, true);
  }

  /**
   * Update all of the workflows returned from the database as they have either completed or have not yet
   * finished
   */
  public void updateAllIncompleteWorkflows(String hostAddress, boolean bothProcAndQueuedFor) throws Exception {
    // Set up the select statement
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;

    try {
      conn = DBPool.getConnection();

      // The id list is read on its own pooled connection while this one is held for the batch
      // update.
      List<String> list = this.getAllIncompleteTransactions(hostAddress, bothProcAndQueuedFor);
      List<String[]> updateList = new ArrayList<>();
      for (String item : list) {
        // Each pair is {status name, transaction id}, the layout updateIncompleteTransactionStatus
        // expects. Every listed transaction is set to the QUEUED_FOR_REPROCESS status xref, and
        // only bg_transaction rows change.
        String[] arr = { "QUEUED_FOR_REPROCESS", item };
        updateList.add(arr);
      }
      try {
        updateIncompleteTransactionStatus(conn, updateList);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }
  }

  public void deleteMissingStatusTransactions(List<String> list) {
    Connection conn = null;

    try {
      // Errors from both the connection and the delete are printed, not thrown, and the connection
      // is closed in finally.
      conn = DBPool.getConnection();

      try {
        this.deleteMissingStatusTransactions(conn, list);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DBUtils.closeDBObjects(null, null, conn);
    }
  }

  public void deleteMissingStatusTransactions(Connection conn, List<String> list) throws Exception {
    if ((list == null) || (list.size() == 0)) {
      return;
    }

    // Only bg_transaction rows are deleted; bg_workflow_item rows with these TRANS_IDs are not
    // touched here.
    final ManagedStatement mstmt = new ManagedStatement("DELETE from bg_transaction WHERE TRANS_ID=?");

    // Each id is its own batch entry. A failing statement is rendered and handed to DBSQLQueue.
    mstmt.batchUpdate(
            conn,
            list,
            new ManagedStatement.ValueMapper<String>() {
              @Override
              public List<ManagedValue> map(String item) {
                return ImmutableList.of(
                        stringVal(item)
                );
              }
            },
            new ManagedStatement.SQLExceptionHandler() {
              @Override
              public void handle(SQLException sqle) {
                DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle);
              }
            }
    );
  }

  public void updateMissingStatusTransactions(String hostAddress) throws Exception {
    // Set up the select statement
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;

    try {
      conn = DBPool.getConnection();

      // Combines the two steps: every transaction on this host or the loopback address with a NULL
      // status is deleted rather than updated.
      List<String> list = this.getAllMissingStatusTransactions(hostAddress);
      try {
        this.deleteMissingStatusTransactions(conn, list);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }
  }

  public void updateIncompleteTransactionStatus(Connection conn, List<String[]> list) throws SQLException {
    if ((list == null) || (list.size() == 0)) {
      return;
    }

    final ManagedStatement mstmt = new ManagedStatement("UPDATE bg_transaction SET STATUS_XREF = ? WHERE TRANS_ID=?");

    mstmt.batchUpdate(
            conn,
            list,
            new ManagedStatement.ValueMapper<String[]>() {
              @Override
              public List<ManagedValue> map(String[] arr) {
                // arr[0] is the status name, turned into its xref, and arr[1] is the transaction
                // id.
                return ImmutableList.of(
                        intVal(BridgeGateController.getXRefStatus(arr[0])),
                        stringVal(arr[1])
                );
              }
            },
            new ManagedStatement.SQLExceptionHandler() {
              @Override
              public void handle(SQLException sqle) {
                DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle);
              }
            }
    );
  }

  public void updateIncompleteWorkflowStatus(Connection conn, List<String[]> list) throws SQLException {
    if ((list == null) || (list.size() == 0)) {
      return;
    }

    // Only update items whose status is 5, 6, 0 or null
    final ManagedStatement mstmt = new ManagedStatement(
            "UPDATE bg_workflow_item SET STATUS_XREF=? WHERE TRANS_ID=? " +
                     "AND ( STATUS_XREF=5 OR STATUS_XREF=6 OR STATUS_XREF=0 OR STATUS_XREF is null)"
    );

    // Takes the same {status name, transaction id} pairs, but rows are matched by TRANS_ID, so
    // every qualifying item of a transaction changes in one statement.
    mstmt.batchUpdate(
            conn,
            list,
            new ManagedStatement.ValueMapper<String[]>() {
              @Override
              public List<ManagedValue> map(String[] arr) {
                return ImmutableList.of(
                        intVal(BridgeGateController.getXRefStatus(arr[0])),
                        stringVal(arr[1])
                );
              }
            },
            new ManagedStatement.SQLExceptionHandler() {
              @Override
              public void handle(SQLException sqle) {
                DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle);
              }
            }
    );
  }

  // saves the transaction and the workflow of each bypassed workflow, then closes its logger thread
  public void updateBYPassedIncompleteWorkflows(List<Workflow> list) throws Exception {

    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;

    try {
      conn = DBPool.getConnection();

      try {
        for (Workflow wf : list) {
          try {
            try {
              // Both saves take the logger-thread path (now=false), so they are only queued here.
              saveTransactionItem(wf.getWfSession().getTransaction(), wf.getWfSession());
            } catch (Exception e) {
              e.printStackTrace();
            }

            try {
              saveWorkFlowItem(wf);
            } catch (Exception e) {
              e.printStackTrace();
            }
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            // The logger thread is closed only after both saves have been handed to it, even when
            // either one throws. A workflow without a session is skipped.
            if ((wf != null) && (wf.getWfSession() != null)) {
              wf.getWfSession().closeLoggerThread();
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }
  }

  /**
   * Get all Transaction COM attributes by Workflow Item Id
   */
  public ArrayList getTransactionComInfo(String wfId, Connection conn) throws Exception {
    ArrayList list = new ArrayList();
    TransactionComInfo trans = null;

    // SQL Query string
    StringBuffer queryBuffer = new StringBuffer();
    queryBuffer.append("SELECT TRANS_ID, ");
    queryBuffer.append("XML_ID, ").append("WF_ITEM_ID, ");
    queryBuffer.append("get_wf_item_type_from_xref(WF_ITEM_TYPE_XREF) AS COM_TYPE, ");
    queryBuffer.append("ELAPSE_TIME AS COM_TIME, ");
    queryBuffer.append("RECORD_SIZE, ");
    queryBuffer.append("get_adapter_type_from_xref(ADAPTER_TYPE_XREF) AS ADAPTER_TYPE, ");
    queryBuffer.append("ERROR_MSG, ");
    queryBuffer.append("STATUS_MSG, ");
    queryBuffer.append("ADAPTER_PARAMS ");

    queryBuffer.append("FROM bg_workflow_item ");
    // The row is selected by WF_ITEM_ID, the item's own id, so the adapter details come from the
    // bg_workflow_item row itself.
    queryBuffer.append("WHERE WF_ITEM_ID=?");
    queryBuffer.append(" ORDER BY START_TIME DESC");

    // Set up the select statement
    PreparedStatement stmt = conn.prepareStatement(queryBuffer.toString());
    ResultSet result = null;

    try {
      Log.debug(this.getClass(), queryBuffer.toString());

      stmt.setString(1, wfId);

      // Now execute the query
      result = stmt.executeQuery();

      // Now iterate over the results
      while (result.next()) {
        String wfItemId = result.getString("WF_ITEM_ID");
        String parentId = result.getString("XML_ID");
        String txId = result.getString("TRANS_ID");
        String type = result.getString("COM_TYPE");
        long comTime = result.getLong("COM_TIME");
        long recSize = result.getLong("RECORD_SIZE");
        String in_adp_type = result.getString("ADAPTER_TYPE");

        // The error and status texts are decompressed and then expanded from their encoded keys
        // for the default locale.
        byte[] in_adp_parms = result.getBytes("ADAPTER_PARAMS");

        // Expand out the encoded error and status messages
        String errorMessage = LocalizedText.expandCoreSubString(
                this.getDecompressedSQL(result.getBytes("ERROR_MSG")),
                Locale.getDefault(),
                false
        );
        String statusMessage = LocalizedText.expandCoreSubString(
                this.getDecompressedSQL(result.getBytes("STATUS_MSG")),
                Locale.getDefault(),
                false
        );

        // unpack the adapter params and pass them to the object
        String decomp_in_adp_parms = this.getDecompressedSQL(in_adp_parms);

        // remove the passwords from the adapter parameters before we
        // pass them to the object, so they can't be viewed
        HashMap mp = Transaction.untokenize(decomp_in_adp_parms);
        // Password-style keys are removed from the decoded adapter map before it is stored on the
        // TransactionComInfo, so these values do not leave this method.
        mp.remove("PASSWORD");
        mp.remove("KEY_PASSWORD");
        mp.remove("KEYSTORE_PASSOWRD");
        mp.remove("TRUSTSTORE_PWD");
        mp.remove("KEY_PWD");
        mp.remove("KEYSTORE_PWD");

        trans = new TransactionComInfo(wfItemId, txId, type, errorMessage, statusMessage, mp, in_adp_type, recSize, comTime);

        // add the transaction to the list
        list.add(trans);
      }
    } finally {
      DBUtils.closeDBObjects(result, stmt, null);
    }
    return list;
  }

  /**
   * Insert a new transaction com info item into the database
   */
  private void addTransactionComInfo(Connection conn, List<TransactionComInfo> list, final String wfId) throws SQLException {
    if ((list == null) || (list.size() == 0)) {
      return;
    }

    final ManagedStatement mstmt = new ManagedStatement(
            "INSERT INTO bg_transaction_com (TRANS_ID,WF_ID,COM_TYPE,COM_TIME, REC_SIZE, "
                     + "ADAPTER_TYPE, ADAPTER_PARMS,STATUS_MSG,ERROR_MSG,DATE_TIME) VALUES "
                     + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

    mstmt.batchUpdate(
            conn,
            list,
            new ManagedStatement.ValueMapper<TransactionComInfo>() {
              @Override
              public List<ManagedValue> map(TransactionComInfo tCom) {
                return ImmutableList.of(
                        longVal(tCom.getTransId()),
                        longVal(wfId),
                        stringVal(tCom.getType()),
                        longVal(tCom.getTotalTime()),
                        longVal(tCom.getRecordSize()),
                        tCom.getAdapterType() == null
                               ? intVal(tCom.getAdapterType())
                               : intVal(BridgeGateController.getXRefAdapterType(tCom.getAdapterType())),
                        stringVal(Transaction.tokenize(tCom.getAdapterAttributes(), "|")),
                        stringVal(limit(tCom.getStatusMessage(), 50000)),
                        stringVal(limit(tCom.getErrorMessage(), 50000)),
                        timestampVal(new Date())
                );
              }
            },
            new ManagedStatement.SQLExceptionHandler() {
              @Override
              public void handle(SQLException sqle) {
                DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle);
              }
            }
    );
  }

  /**
   * Update an existing transaction comm info item to the database
   */
  public void updateTransactionComInfo(Connection conn, List<TransactionComInfo> list, final String wfId) throws SQLException {
    // Rows are matched by their ID, and entries without one map to empty value lists. Status and
    // error texts are cut to 50000 characters each.
    final ManagedStatement mstmt = new ManagedStatement(
            "UPDATE bg_transaction_com SET STATUS_MSG=?, ERROR_MSG=?"
                     + " WHERE ID=?");

    mstmt.batchUpdate(
            conn,
            list,
            new ManagedStatement.ValueMapper<TransactionComInfo>() {
              @Override
              public List<ManagedValue> map(TransactionComInfo item) {
                if ((item.getId() != null) && (item.getId().length() != 0)) {
                  return ImmutableList.of(
                          stringVal(limit(item.getStatusMessage(), 50000)),
                          stringVal(limit(item.getErrorMessage(), 50000)),
                          longVal(item.getId())
                  );
                }

                return ImmutableList.of();
              }
            },
            new ManagedStatement.SQLExceptionHandler() {
              @Override
              public void handle(SQLException sqle) throws SQLException {
                // Failures are queued with a WF_ID label, or with "Unknown" when wfId is null.
                String identifyingInfo = wfId != null
                        ? "WF_ID=" + wfId
                        : "Unknown";

                DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle, identifyingInfo);
              }
            }
    );

  }

  /**
   * Returns a list of the queued SEND_DATA items of the passed in account
   */
  public ArrayList getQueuedItemsForAccount(Account account) throws Exception {
    if (account == null) {
      Log.debug(this.getClass(), "Attempt to retrieve queued workflows was unsuccessful.  Account is null.");
      return new ArrayList();
    }

    // The account id and the SEND_DATA item type id are concatenated into the WHERE text, which
    // getQueuedWorkFlows appends unchanged.
    String where = "WHERE wfi.STATUS_XREF = 6 AND t.ACCOUNT_ID = " + account.getAccountId()
                           + " AND wfi.WF_ITEM_TYPE_XREF = " + BridgegatePersister.getInstance().getWFItemTypeId("SEND_DATA");
    return getQueuedWorkFlows(where);
  }

  /**
   * Returns a list of QueuedItems for the Send Data items that are queued
   */
  public ArrayList getQueuedOutboundWorkflows() throws Exception {
    // Same filter as getQueuedItemsForAccount without the account condition, so it covers every
    // queued SEND_DATA item.
    String where = "WHERE wfi.STATUS_XREF = 6 AND wfi.WF_ITEM_TYPE_XREF ="
                           + (BridgegatePersister.getInstance().getWFItemTypeId("SEND_DATA"));

    return getQueuedWorkFlows(where);
  }

  /**
   * where must begin with WHERE and use the aliases wfi and t. The join condition is appended
   * after it with AND, so where must end with a complete condition.
   */
  public ArrayList getQueuedWorkFlows(String where) throws Exception {
    // Set up the select statement
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;
    ArrayList queuedItemList = new ArrayList();

    try {
      conn = DBPool.getConnection();

      StringBuffer queryBuffer = new StringBuffer();
      queryBuffer.append("SELECT wfi.TRANS_ID, wfi.WF_ITEM_ID, wfi.XML_ID, t.START_TIME, ");
      queryBuffer.append("t.ACCOUNT_ID, ");
      queryBuffer.append("get_wf_group_from_xref(t.WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, ");
      queryBuffer.append("get_name_from_xref(t.WORKFLOW_NAME_XREF) as WORKFLOW_NAME, ");
      queryBuffer.append("get_name_from_xref(wfi.NAME_XREF) as NAME, ");
      queryBuffer.append("WFITEM_VARS FROM bg_workflow_item wfi, bg_transaction t ");

      queryBuffer.append(where);
      queryBuffer.append(" AND wfi.TRANS_ID = t.TRANS_ID ");
      // Newest transactions come first.
      queryBuffer.append(" ORDER BY t.START_TIME DESC");

      // Now use this to create a prepared statement
      stmt = conn.prepareStatement(queryBuffer.toString());

      // Now execute the query
      result = stmt.executeQuery();

      // Now iterate over the results
      while (result.next()) {
        QueuedItem qi = new QueuedItem();

        // and add it to the workflow
        String txId = result.getString("TRANS_ID");
        String wfItemName = result.getString("NAME");
        String wfName = result.getString("WORKFLOW_NAME");

        qi.setTransId(txId);
        qi.setWfItemId(result.getString("WF_ITEM_ID"));
        qi.setWfId(result.getString("XML_ID"));
        qi.setWfName(wfItemName);
        qi.setAccountName(AdminPersister.getAccountNameById(result.getString("ACCOUNT_ID")));
        qi.setWfGroupName(result.getString("WORKFLOW_GROUP"));
        qi.setTransDate(getTimeStamp(result, "START_TIME"));
        qi.setWfItemVarMap(untokenize(getDecompressedSQL(result.getBytes("WFITEM_VARS"))));
        // The name set above is overwritten with "workflow/item", for example "w1/send1".
        qi.setWfName(wfName + "/" + wfItemName);
        queuedItemList.add(qi);
      }
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }

    return queuedItemList;
  }

  /** Update the status of the workflow transactions and workflow items removed from the queue. */
  public void updateRemoveFromQueueStatus(String[] txnIds, String[] wfItemIds, String comment, String wfItemStatusMsg) {
    // Does nothing when no transaction ids are given.
    if ((txnIds == null) || (txnIds.length <= 0)) {
      return;
    }

    Connection conn = null;

    PreparedStatement stmt = null;
    try {
      conn = DBPool.getConnection();
      // Both tables are set to status xref 13.
      StringBuilder sql = new StringBuilder("UPDATE bg_transaction SET STATUS_XREF = 13");
      // Appends the comment to existing text with a <br> separator: "queued" plus "removed"
      // becomes "queued<br>removed", while an empty or NULL message becomes just "removed".
      // COMMENTS gets the same treatment.
      sql.append(", STATUS_MSG = CONCAT(IF((STATUS_MSG != \"\" AND STATUS_MSG IS NOT NULL), CONCAT(STATUS_MSG, '<br>'), '') , ?)");
      sql.append(", COMMENTS = CONCAT(IF((COMMENTS != \"\" AND COMMENTS IS NOT NULL), CONCAT(COMMENTS, '<br>'), '') , ?)");

      sql.append(" WHERE ").append(this.generateInStatement("TRANS_ID", txnIds));
      stmt = conn.prepareStatement(sql.toString());
      // Both placeholders get the same comment. Through String.valueOf, a null comment is written
      // as the text "null".
      stmt.setString(1, String.valueOf(comment));
      stmt.setString(2, String.valueOf(comment));
      Log.debug(this.getClass(), sql);

      stmt.executeUpdate();

      sql = new StringBuilder("UPDATE bg_workflow_item SET STATUS_XREF = 13");
      // Item STATUS_MSG is stored compressed, so MySQL uncompresses it, appends the comment the
      // same way, and compresses the result again.
      sql.append(", STATUS_MSG = compress(CONCAT(IF((uncompress(STATUS_MSG) != \"\" AND uncompress(STATUS_MSG) IS NOT NULL), CONCAT(uncompress(STATUS_MSG), '<br>'), '') , ?))");

      // For error status messages, just add the new status to the end of the string and change the status to error
      sql.append(" WHERE ").append(this.generateInStatement("WF_ITEM_ID", wfItemIds));
      stmt = conn.prepareStatement(sql.toString());
      stmt.setString(1, String.valueOf(comment));
      Log.debug(this.getClass(), sql);

      stmt.executeUpdate();

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DBUtils.closeDBObjects(null, stmt, conn);
    }
  }

  /**
   * Tokenize the file names and return
   */
  public String getFileNames(IWorkflowItem item) {
    // Translate items report the session's temporary outbound file names. Archiving GetData,
    // SendData and ErrorHandler items report their own file list. Every other item, including
    // non-archiving ones, gets "".
    String retString = "";

    if (item instanceof Translate) {
      retString = tokenizeOutboundFiles(item.getWfSession().getImmutableTmpOutboundFileNames());
    } else if (item.archiveTransactionData() &&
                       ((item instanceof GetData) ||
                                (item instanceof SendData) ||
                                (item instanceof ErrorHandler))) {
      // An immutable copy fixes the list's contents before tokenizing.
      List<String> listToTokenize = ImmutableList.copyOf(item.getFileList());
      retString = tokenize(listToTokenize);
    }

    return retString;
  }

  /**
   * Set the file names to the appropriate objects as stored in the database
   *
   * @param session
   * @param item
   * @param fileNames
   */
  public void setFileNames(WFSession session, IWorkflowItem item, String fileNames) {
    // Reverses getFileNames by item type. GetData also rebuilds the session's inbound data stream
    // map from the restored list, and Translate replaces the session's temporary outbound names.
    if (item instanceof GetData) {
      item.setFileList(this.untokenizeArrayList(fileNames));
      session.setInboundDataStreamMap(GeneralUtil.getDSMapFromWFItem(item, session));
    } else if (item instanceof Translate) {
      session.setTmpOutboundFileNames(untokenizeOutboundFiles(fileNames, session));
    } else if (item instanceof SendData) {
      item.setFileList(this.untokenizeArrayList(fileNames));
    } else if (item instanceof ErrorHandler) {
      item.setFileList(this.untokenizeArrayList(fileNames));
    }
  }

  /**
   * Untokenize outbound file properties from a string
   */
  public HashMap unTokenizeFileProps(String fileProps) {
    // Each record holds KEY, FILEPATH and FILENAME, with ASCII 30 between fields and ASCII 31
    // between records, matching what tokenizeFileProps writes.
    HashMap retMap = new HashMap(1);

    HashMap recordMap = new HashMap();
    recordMap.put("FIELD_SEPARATOR", "\u001e"); // Field separator
                                                // character ASCII
                                                // 30, as tokenizeFileProps writes it
    recordMap.put("RECORD_SEPARATOR", "\u001f"); // Record separator
                                                 // character ASCII
                                                 // 31
    ArrayList recordList = new ArrayList();
    recordList.add("KEY");
    recordList.add("FILEPATH");
    recordList.add("FILENAME");
    recordMap.put("RECORD_LIST", recordList); // Initialize record Map
    ArrayList records = DataFormatUtil.parseRecord(fileProps, recordMap);

    Iterator rli = records.iterator();

    while (rli.hasNext()) {
      HashMap hm = (HashMap) rli.next();
      FileProperties fp = new FileProperties();

      try {
        fp.setFilePath((String) hm.get("FILEPATH"));
        fp.setFileName((String) hm.get("FILENAME"));

        // Entries missing a path or a name are dropped. A later record with a duplicate key
        // replaces the earlier one in the map.
        if ((fp.getFileName() != null) && (fp.getFilePath() != null)) {
          retMap.put(hm.get("KEY"), fp);
        }
      } catch (Exception ex) {
        Log.error(this.getClass(), " unTokenizeFileProps() error setting FileProperties HashMap="
                + hm + " \nerror:\n", ex);
      }
    }

    return retMap;
  }

  /**
   * Tokenize the information for an mapping of outbound file properties
   */
  public String tokenizeFileProps(ConcurrentHashMap filePropsMap) {
    // Uses a default cap of 60000 characters.
    return tokenizeFileProps(filePropsMap, 60000);
  }

  public String tokenizeFileProps(ConcurrentHashMap filePropsMap, int maxSize) {
    StringBuffer sb = new StringBuffer();
    String fieldSep = "\u001e";
    String recordSep = "\u001f";

    // ConcurrentHashMap gives no defined iteration order, so that order decides which entries
    // survive truncation.
    Iterator itr = filePropsMap.keySet().iterator();

    while (itr.hasNext()) {
      String key = (String) itr.next();
      FileProperties fp = (FileProperties) filePropsMap.get(key);

      try {
        if (fp == null) {
          continue;
        }

        StringBuffer nextEntry = new StringBuffer();
        // Each record is key, path and name joined by ASCII 30. A null path or name leaves its
        // field empty, and a null FileProperties is skipped.
        nextEntry.append(key).append(fieldSep);

        if (fp.getFilePath() != null) {
          nextEntry.append(fp.getFilePath());
        }

        nextEntry.append(fieldSep);

        if (fp.getFileName() != null) {
          nextEntry.append(fp.getFileName());
        }

        // An entry is added only if the whole text still fits. With maxSize 20, 15 characters
        // written and a 10-character entry, 25 exceeds 20, so the truncation marker is appended
        // and the loop stops. The marker itself may take the result past maxSize.
        if (sb.length() + nextEntry.length() <= maxSize) {
          // If we're under the max length, just keep adding to the buffer
          sb.append(nextEntry);

          // Records are separated by ASCII 31, which is added only when another key follows.
          if (itr.hasNext()) {
            sb.append(recordSep);
          }
        } else {
          // Mark the result as truncated, only once
          if (sb.lastIndexOf(LocalizedText.encodeKey("WAS_TRUNCATED_FILENAMES")) == -1) {
            sb.append(LocalizedText.encodeKey("WAS_TRUNCATED_FILENAMES"));
          }

          break; // make sure we don't add anymore once maxSize is reached
        }
      } catch (Exception ex) {
        Log.error(this.getClass(), " tokenizeFileProps() error getting FileProperties fileName.", ex);
      }
    }

    return sb.toString();
  }

  /**
   * @return the incompleteWfList
   */
  public ArrayList getIncompleteWfList() {
    // Returns the live list. Apart from these accessors and resetIncompleteWfList, this class
    // never touches it.
    return incompleteWfList;
  }

  /**
   * @param incompleteWfList
   *          the incompleteWfList to set
   */
  public void setIncompleteWfList(ArrayList incompleteWfList) {
    this.incompleteWfList = incompleteWfList;
  }

  /**
   * @return the queuedWfList
   */
  public ArrayList getQueuedWfList() {
    // Returns the live list, so callers that change it change the checks the queued-workflow
    // queries make directly.
    return queuedWfList;
  }

  /**
   * @param queuedWfList
   *          the queuedWfList to set
   */
  public void setQueuedWfList(ArrayList queuedWfList) {
    synchronized (queuedWfList) {
      this.queuedWfList = queuedWfList;
    }
  }

  /**
   * Replacing the list forgets every claimed id, so the next queued-workflow poll may return
   * transactions that were handed out before.
   */
  public void resetQueuedWfList() {
    synchronized (queuedWfList) {
      queuedWfList = new ArrayList(3);
    }
  }

  public void resetIncompleteWfList() {
    synchronized (incompleteWfList) {
      incompleteWfList = new ArrayList(3);
    }
  }

  /**
   * Return the active workflows.
   */
  public ArrayList getActiveWorkflows(String hostAddress) throws Exception {
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;
    ArrayList list = new ArrayList();

    try {
      conn = DBPool.getConnection();

      // Returns only transactions on this exact host (no loopback) with STATUS_XREF 5 that have at
      // least one item row, because of the join. distinct removes the duplicates the join
      // produces.
      String query = "SELECT distinct bgwfi.TRANS_ID"
                             + " FROM bg_workflow_item bgwfi, bg_transaction bgt"
                             + " WHERE bgt.HOSTNAME = ? and bgt.TRANS_ID = bgwfi.TRANS_ID AND bgt.STATUS_XREF = 5";

      Log.debug(this.getClass(), query);

      // Now use this to create a prepared statement
      stmt = conn.prepareStatement(query);
      stmt.setString(1, String.valueOf(hostAddress));

      result = stmt.executeQuery();

      while (result.next()) {
        String txId = result.getString("TRANS_ID");
        // Each id is loaded as a full Workflow. A failure logs its message and returns the
        // workflows loaded so far.
        Workflow wf = this.getWorkFlow(txId);
        list.add(wf);
      }
    } catch (Exception e) {
      Log.error(this.getClass(), e.getMessage());
      return list;
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }

    return list;
  }

  /**
   * Update status, comments and status messages by transaction id
   */
  public void updateStatusChgTransactions(List<String[]> txnsToUpdate) throws SQLException {
    // Set up the select statement
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;

    try {
      conn = DBPool.getConnection();

      try {
        // Errors are printed and not propagated to the caller.
        updateTransactions(conn, txnsToUpdate);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }
  }

  /**
   * Update the comments, status and status message of the transactions
   */
  public void updateTransactions(Connection conn, List<String[]> txnIdsToUpdate) throws SQLException {
    if ((txnIdsToUpdate == null) || (txnIdsToUpdate.size() == 0)) {
      return;
    }

    final ManagedStatement mstmt = new ManagedStatement("UPDATE bg_transaction "
                                                        + "SET COMMENTS=?, STATUS_XREF=?, STATUS_MSG=? "
                                                        + "WHERE TRANS_ID=?");

    mstmt.batchUpdate(
            conn,
            txnIdsToUpdate,
            new ManagedStatement.ValueMapper<String[]>() {
              @Override
              public List<ManagedValue> map(String[] arr) {
                // The array layout is arr[0] transaction id, arr[1] comment and arr[2] status
                // name. STATUS_MSG takes arr[6] only when the array has exactly 7 elements.
                // Otherwise the comment is written to both columns, so {"101", "done", "S"} stores
                // "done" twice.
                return ImmutableList.of(
                        stringVal(arr[1]),
                        intVal(BridgeGateController.getXRefStatus(arr[2])),
                        stringVal(arr.length == 7 ? arr[6] : arr[1]),
                        stringVal(arr[0])
                );
              }
            },
            new ManagedStatement.SQLExceptionHandler() {
              @Override
              public void handle(SQLException sqle) {
                DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle);
              }
            }
    );
  }

  public void updateWorkflows(Connection conn, List<String[]> txnIdsToUpdate) throws SQLException {
    if ((txnIdsToUpdate == null) || (txnIdsToUpdate.size() == 0)) {
      return;
    }

    final ManagedStatement mstmt = new ManagedStatement("UPDATE bg_workflow_item "
                                                        + "SET STATUS_XREF=?, WFITEM_VARS=? "
                                                        + "WHERE WF_ITEM_ID=?");

    mstmt.batchUpdate(
            conn,
            txnIdsToUpdate,
            new ManagedStatement.ValueMapper<String[]>() {
              @Override
              public List<ManagedValue> map(String[] arr) {
                // This reads a different part of the array: arr[3] is the item id, arr[4] the
                // status name and arr[5] the item variable text, stored compressed. arr[0] to
                // arr[2] are not read here.
                return ImmutableList.of(
                        intVal(BridgeGateController.getXRefStatus(arr[4])),
                        bytesVal(ZipUtil.compressMySQL(arr[5])),
                        stringVal(arr[3])
                );
              }
            },
            new ManagedStatement.SQLExceptionHandler() {
              @Override
              public void handle(SQLException sqle) {
                DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle);
              }
            }
    );
  }

  /**
   * Update status, status message and variables of the queued workflow items
   */
  public void updateStatusChgQueuedItems(List<String[]> queuedToUpdate) throws SQLException {
    // Set up the select statement
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;

    try {
      conn = DBPool.getConnection();

      try {
        // Errors are printed, not thrown.
        updateQueuedWorkflowItems(conn, queuedToUpdate);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }
  }

  /**
   * Update the queued workflow items in the database using the new status, status message and variables
   */
  public void updateQueuedWorkflowItems(Connection conn, List<String[]> queuedToUpdate) throws SQLException {
    if ((queuedToUpdate == null) || (queuedToUpdate.size() == 0)) {
      return;
    }

    final ManagedStatement mstmt = new ManagedStatement("UPDATE bg_workflow_item SET STATUS_XREF=?, STATUS_MSG=?, WFITEM_VARS=? WHERE WF_ITEM_ID=?");

    mstmt.batchUpdate(
            conn,
            queuedToUpdate,
            new ManagedStatement.ValueMapper<String[]>() {
              @Override
              public List<ManagedValue> map(String[] arr) {
                // Yet another layout: arr[0] is the item id, arr[1] the status name, and arr[2]
                // and arr[3] the status message and item variables, both compressed. Rows shaped
                // for updateWorkflows would bind the wrong fields here.
                return ImmutableList.of(
                        intVal(BridgeGateController.getXRefStatus(arr[1])),
                        bytesVal(ZipUtil.compressMySQL(arr[2])),
                        bytesVal(ZipUtil.compressMySQL(arr[3])),
                        stringVal(arr[0])
                );
              }
            },
            new ManagedStatement.SQLExceptionHandler() {
              @Override
              public void handle(SQLException sqle) {
                DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle);
              }
            }
    );
  }

  private String getDecompressedSQL(final byte[] inBytes) {
    String retVal = "";

    try {
      // Any Throwable, including one from a corrupt column, is logged and turned into "", so
      // callers never see a decompression exception.
      retVal = ZipUtil.decompressSQLAsString(inBytes);
    } catch (Throwable th) {
      Log.error(this.getClass(), th.getMessage());
    }

    return retVal;
  }

  public static int getWFIdByName(String accName, String wfGrupName, String wfName) {
    // An empty identifyingInfo adds nothing to the zero-id warning.
    return getWFIdByName(accName, wfGrupName, wfName, "");
  }

  public static int getWFIdByName(String _accName, String _wfGrupName, String _wfName, String identifyingInfo) {

    int id = 0;

    try {
      // Alert the user if BridgeGate was not able to obtain the account information.
      String accName = _accName;
      String wfGrupName = _wfGrupName;
      String wfName = _wfName;

      // Null names are reported first and then replaced with the text "NULL", so the lookup still
      // runs with that placeholder.
      BridgeGateController.reportNullNames(accName, wfGrupName, wfName, true, identifyingInfo);

      if (accName == null) {
        accName = "NULL";
      }

      if (wfGrupName == null) {
        wfGrupName = "NULL";
      }

      if (wfName == null) {
        wfName = "NULL";
      }

      if ((accName != null) && (wfGrupName != null)) {
        int counter = 0;
        boolean keepChecking = true;

        // Makes up to four attempts: the finally block sleeps 100 ms and retries while id stays 0
        // and counter, raised on each miss, is at most 3. Four misses in a row cost about 300 ms
        // of sleeping and end with 0.
        while (keepChecking) {
          try {
            String grpName = (accName.toLowerCase() + "/" + wfGrupName.toLowerCase());

            BridgeGateController bgc = BridgeGateController.getInstance();

            if ((bgc != null) && (bgc.getWfGroupMap() != null)) {
              // Groups are keyed "account/group" in lowercase in the controller's map, for example
              // "a1/g1".
              WorkflowGroup workflowGroup = bgc.getWfGroupMap().get(grpName);

              if (workflowGroup == null) {
                // With no cached group, the id comes from the persister's lookup by workflow name
                // alone.
                BridgegatePersister bgp = BridgegatePersister.getInstance();

                if (bgp != null) {
                  id = bgp.getWorkFlowXrefId(wfName);
                }
              } else {
                // The workflow name is used as given. Every caller in this class passes it
                // lowercased.
                Workflow workFlow = workflowGroup.getWorkFlowMap().get(wfName);

                if (null == workFlow) {
                  BridgegatePersister bgp = BridgegatePersister.getInstance();

                  if (bgp != null) {
                    id = bgp.getWorkFlowXrefId(wfName);
                  }
                }

                // A cached workflow with a positive xref wins. A cached one with xref 0 leaves id
                // at 0, which triggers a retry.
                if ((workFlow != null) && (workFlow.getXrefID() > 0)) {
                  id = workFlow.getXrefID();
                }
              }
            }
          } catch (Exception e) {
            Log.error(WorkFlowPersister.class, " getWFIdByName() 1 error:  " + e.getMessage(), e);
          } finally {
            if ((id == 0) && (++counter <= 3)) {
              if (Log.isDebug(WorkFlowPersister.class)) {
                Log.debug(WorkFlowPersister.class, " getWFIdByName() retry:  id=" + id + " counter=" + counter);
              }

              Thread.sleep(100);
            } else {
              keepChecking = false;
            }
          }
        }
      }
    } catch (Exception e) {
      Log.error(WorkFlowPersister.class, " getWFIdByName() 2 error:  " + e.getMessage(), e);
    } finally {
      // A final zero only produces a warning that quotes the original arguments. Callers decide
      // what a zero means.
      if (id == 0) {
        String inArgsMsg = "AccountName=" + _accName + " GroupName=" + _wfGrupName
                + " WorkflowName=" + _wfName + (identifyingInfo != null && !identifyingInfo.isEmpty()
                                                        ? " identifyingInfo=" + identifyingInfo
                                                        : "");

        Log.warn(WorkFlowPersister.class, " getWFIdByName()  returned '0' for " + inArgsMsg);
      }
    }

    return id;
  }

  /** Returns list of Transaction ids for which TRANS_TIME column is blank and the status is not 5, 6 or 19 */
  public List<String> getAllNullTranstimeTransactions(String hostAddress) throws Exception {
    Set<String> transIds = new HashSet<String>();

    // get connection from the pool, run a query, process the results, and return the connection
    try (Connection conn = DBPool.getConnection()) {

      String statusList = "5,6,19"; // processing, queued, killed
      // In SQL, NOT IN never matches NULL, so rows with no STATUS_XREF are excluded along with the
      // three listed statuses.
      String bgtQuery = "SELECT bgt.trans_id from bg_transaction bgt" +
                                " WHERE bgt.hostname IN (?,\'127.0.0.1\')" +
                                " AND bgt.TRANS_TIME IS NULL AND bgt.STATUS_XREF NOT IN ( " + statusList + " )";

      // Run the query and process results in a child scoping, automatically closing database resources when we exit
      // the scope
      try (PreparedStatement stmt = conn.prepareStatement(bgtQuery)) {
        stmt.setString(1, String.valueOf(hostAddress));

        try (ResultSet rs = stmt.executeQuery()) {
          // iterate over the transaction results
          while (rs.next()) {
            transIds.add(rs.getString(1));
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return transIds.stream().sorted().collect(Collectors.toList());
  }

  /**
   * Sets TRANS_TIME to the milliseconds elapsed since START_TIME for the listed Transaction Ids
   */
  public void cleanupNullTranstimeTransactions(Connection conn, List<String> list) throws Exception {
    if ((list == null) || (list.size() == 0)) {
      return;
    }

    // TRANS_TIME becomes the milliseconds from START_TIME to now, at millisecond precision. A
    // START_TIME 2.25 seconds ago gives 2250000 microseconds, which divided by 1000 is 2250.
    final ManagedStatement mstmt = new ManagedStatement("UPDATE bg_transaction SET TRANS_TIME = TIMESTAMPDIFF(MICROSECOND, START_TIME, NOW(3)) / 1000  WHERE TRANS_ID=?");

    mstmt.batchUpdate(
            conn,
            list,
            new ManagedStatement.ValueMapper<String>() {
              @Override
              public List<ManagedValue> map(String item) {
                return ImmutableList.of(
                        stringVal(item)
                );
              }
            },
            new ManagedStatement.SQLExceptionHandler() {
              @Override
              public void handle(SQLException sqle) {
                DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle);
              }
            }
    );
  }

  public void updateNullTranstimeTransactions(String hostAddress) throws Exception {
    // Set up the select statement
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;

    try {
      conn = DBPool.getConnection();

      // The id list is read on its own connection, and the update batch then runs on the
      // connection held here. Errors from either step are printed, not thrown.
      List<String> list = this.getAllNullTranstimeTransactions(hostAddress);
      try {
        this.cleanupNullTranstimeTransactions(conn, list);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DBUtils.closeDBObjects(result, stmt, conn);
    }
  }

}
