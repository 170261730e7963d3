/*
 * Records workflow runs in the tables bg_transaction, bg_workflow, bg_transaction_link and
 * bg_transaction_com, rebuilds them as trees of workflow items, and runs host-scoped recovery
 * sweeps over unfinished rows. Saving a transaction or item either inserts a row, then reads its
 * generated id back with last_insert_id() on the same connection, or updates the existing row once
 * an id is present. Loading starts from the transaction's WORK_FLOW row and walks PARENT_ID links
 * depth-first, rebuilding each item through WorkflowFactory. A running workflow's in-memory state
 * can then replace what was loaded. Failed writes are mostly passed to DBSQLQueue with their SQL
 * text rather than thrown.
 */
package com.norsalor.bridgegate.db;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionComInfo;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.db.managed.ManagedResultSet;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.db.managed.ManagedValue;
import com.norsalor.bridgegate.db.managed.values.ManagedValueFactory;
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
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class LegacyWorkflowPersister extends DBUtils implements IWorkflowStatus {

    /**
     * Maximum stored length of the NAME and WF_GROUP_NAME columns; the one-argument maxLength cuts
     * longer values to this many characters.
     */
    private static final int SHORT_FIELD_MAX_LENGTH = 50;
    private static final long serialVersionUID = 1L;

    /**
     * The holder class is initialized only on the first call to getInstance, and JVM class
     * initialization runs once, so the constructor runs exactly once.
     */
    private static class SingletonHolder {
        public static final LegacyWorkflowPersister instance = new LegacyWorkflowPersister();
    }

    /**
     * Private so that instances come only from the holder; the call below starts the
     * WorkFlowPersister singleton before this one is first used.
     */
    private LegacyWorkflowPersister() {
        // makes sure the workflow persister singleton is initialized
        getWorkflowPersister();
    }
    
    public static LegacyWorkflowPersister getInstance(){
        return SingletonHolder.instance;
    }

    public static WorkFlowPersister getWorkflowPersister() {
        return WorkFlowPersister.getInstance();
    }

    /**
     * Writes the transaction only when it is non-null and the session's logTransaction() allows
     * it; otherwise the argument comes back unchanged. wfSession is dereferenced only after the
     * null check on trans passes.
     */
    public Transaction saveTransactionItem(Transaction trans, WFSession wfSession) throws Exception {
        if (trans != null && wfSession.logTransaction()) {
            trans = saveTransaction(trans);
            return trans;
        } else {
            return trans;
        }
    }

    /**
     * Borrows a pooled connection through DBPool.with for one save and returns the same
     * Transaction object, which the insert path gives a new id.
     */
    protected Transaction saveTransaction(final Transaction transaction) throws Exception {
    	DBPool.with(new ManagedConnection<Void>(){
			@Override
			public Void process(Connection conn) {
				saveTransaction(conn, transaction);
				return null;
			}
    	});
        return transaction;
    }

    protected Transaction saveTransaction(Connection conn, final Transaction transaction) {
        // A null or empty transaction id means the row does not exist yet, so insertTransaction
        // creates it; any other id takes the UPDATE path.
        if (transaction.getTransactionId() != null && transaction.getTransactionId().length() > 0) {
            updateTransaction(conn, transaction);
        } else {
            insertTransaction(conn, transaction);
        }
        return transaction;
    }

    /**
     * Deletes each listed bg_transaction row in one batch; a null or empty list returns without
     * touching the database.
     */
    public void deleteMissingStatusTransactions(Connection conn, List<String> list) throws SQLException {
        if (list == null || list.size() == 0) {
            return;
        }
        final ManagedStatement mstmt = new ManagedStatement("DELETE from bg_transaction WHERE TRANS_ID=?");
        // Each id fills the single TRANS_ID placeholder of one batch entry.
        mstmt.batchUpdate(conn, list, new ManagedStatement.ValueMapper<String>() {
			@Override
			public List<ManagedValue> map(String txnId) {
				return ImmutableList.of(ManagedValueFactory.stringVal(txnId));
			}
        }, new ManagedStatement.SQLExceptionHandler() {
			// A failed batch is not thrown; its SQL text and exception are handed to DBSQLQueue.
			@Override
			public void handle(SQLException sqle) {
				DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle);
			}
		});
    }
    
    public List<String> getAllIncompleteTransactions(String hostAddress, boolean bothProcAndQueuedFor) throws Exception{
        // A set, because the same id can come back from both queries below.
        Set<String> transIds = new HashSet<String>();

        try (Connection conn = DBPool.getConnection()) {

            // The quotes are part of each list item, so the joined text is already SQL literals,
            // e.g. true gives 'PROCESSING', 'QUEUED_FOR_REPROCESS' and false gives only
            // 'QUEUED_FOR_REPROCESS'.
            List<String> statuses = 
                bothProcAndQueuedFor ?
                    Lists.<String>newArrayList("'PROCESSING'", "'QUEUED_FOR_REPROCESS'") :
                        Lists.<String>newArrayList(
                                "'QUEUED_FOR_REPROCESS'");

            String statusList = Joiner.on(", ").join(statuses);
            // The status tests are grouped in parentheses, so the host filter applies to both the
            // empty and the null status.
            String bgtQuery = 
                    "SELECT bgt.trans_id from bg_transaction bgt " +
                    "WHERE bgt.hostname IN (?,'127.0.0.1') " +
                    "AND (bgt.status = '' or bgt.status is null)";
            // This query joins bg_workflow and bg_transaction on TRANS_ID, so the host filter
            // restricts which workflows match.
            String bgwfQuery = "SELECT DISTINCT bgwf.TRANS_ID " +
                    "from bg_workflow bgwf, bg_transaction bgt " +
                    "WHERE bgwf.WF_TYPE = 'WORK_FLOW' " +
                    "AND bgt.TRANS_ID = bgwf.TRANS_ID " +
                    "AND bgwf.STATUS in ("+ statusList +") " +
                    "AND bgwf.TRANS_ID <= (select max(trans_id) from bg_transaction) " +
                    "AND bgt.HOSTNAME IN (?,'127.0.0.1')";
            
            // Both queries take hostAddress as their single parameter, so one binding loop serves
            // each.
            for(String query: Lists.<String>newArrayList(bgtQuery, bgwfQuery)){
                try(PreparedStatement stmt = conn.prepareStatement(query)){
                    stmt.setString(1, hostAddress);
                    try(ResultSet rs = stmt.executeQuery()){
                        while(rs.next()){
                            transIds.add(rs.getString(1));
                        }
                    }
                }
            }
        }catch (Exception e) {
            // Errors are only printed; the caller receives the partial set collected up to the
            // failure.
            e.printStackTrace();
        } 
        // The ids are sorted as strings, not numbers, so "10" comes before "9".
        return transIds.stream().sorted().collect(Collectors.toList());
    }
    
    /**
     * Same as the two-argument form with bothProcAndQueuedFor false, so only QUEUED_FOR_REPROCESS
     * workflows are returned.
     */
    public List<Workflow> getAllIncompleteWorkflows(String hostAddress) throws Exception {
            return getAllIncompleteWorkflows(hostAddress, false);    
    }

    /**
     * Loads a full Workflow tree for each distinct transaction on this host whose top-level
     * workflow row is in the chosen state. Each getWorkFlow call opens its own connection while
     * this result set is still open, and any exception is printed and the list built so far is
     * returned.
     */
    public List<Workflow> getAllIncompleteWorkflows(String hostAddress, boolean bothProcAndQueuedFor) throws Exception {
        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;
        List<Workflow> list = new ArrayList<Workflow>();
        try {
            conn = DBPool.getConnection();
            // As in getAllIncompleteTransactions, this query joins on TRANS_ID, so the host
            // filter does apply to each workflow row.
            StringBuffer querySb = new StringBuffer("SELECT distinct bgwf.TRANS_ID FROM bg_workflow bgwf, bg_transaction bgt WHERE ");
            querySb.append(" bgt.HOSTNAME IN (?,'127.0.0.1')");
            querySb.append(" and bgt.TRANS_ID = bgwf.TRANS_ID and bgwf.WF_TYPE='WORK_FLOW' AND ");
            
            // true matches both running and queued-for-reprocess rows; false matches only
            // QUEUED_FOR_REPROCESS.
            if(bothProcAndQueuedFor) {
                querySb.append(" ( bgwf.STATUS = 'PROCESSING' OR " +
                		"bgwf.STATUS = 'QUEUED_FOR_REPROCESS' ) ");
            } else {
                querySb.append(" bgwf.STATUS = 'QUEUED_FOR_REPROCESS' ");
            }
            
            String query = querySb.toString().trim();
            Log.debug(getClass(), query);
            stmt = conn.prepareStatement(query);
            stmt.setString(1, hostAddress);
            result = stmt.executeQuery();
            while (result.next()) {
                String txId = result.getString("TRANS_ID");
                Workflow wf = getWorkFlow(txId);
                list.add(wf);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.closeDBObjects(result, stmt, conn);
        }
        return list;
    }

    public List<String> getAllMissingStatusTransactions(String hostAddress) throws Exception {
        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;
        List<String> list = new ArrayList<String>();
        PreparedStatement stmt2 = null;
        ResultSet result2 = null;
        try {
            conn = DBPool.getConnection();
            StringBuffer querySb = new StringBuffer("SELECT distinct bgt.TRANS_ID FROM bg_transaction bgt WHERE ");
            querySb.append(" bgt.HOSTNAME IN (?,'127.0.0.1')");
            // Null and empty string are tested separately because SQL equality with '' does not
            // match NULL.
            querySb.append(" and ( bgt.STATUS is null OR bgt.STATUS = '' ) ");

            String query = querySb.toString().trim();
            Log.debug(getClass(), query);
            stmt = conn.prepareStatement(query);
            stmt.setString(1, hostAddress);
            result = stmt.executeQuery();
            while (result.next()) {
                String txnId = result.getString("TRANS_ID");
                list.add(txnId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.closeDBObjects(result, stmt, null);
            DBUtils.closeDBObjects(result2, stmt2, conn);
        }
        return list;
    }

    // Simple insert just to get the db ID
    private void insertTransaction(Connection conn, final Transaction transaction) {
        try {
			// Only the identifying columns are written here; status, workflow id, comments and
			// times are filled by updateTransaction once the id exists. Account, group and
			// workflow names are stored in lower case, while the host address is stored as given.
			new ManagedStatement("INSERT INTO bg_transaction (ACCOUNT,COM_GROUP,COM_NAME,START_TIME,HOSTNAME) VALUES (?, ?, ?, ?, ?)", 
					ImmutableList.of(
						ManagedValueFactory.stringVal(transaction.getAccountName().toLowerCase()),
						ManagedValueFactory.stringVal(transaction.getWorkflowGroupName().toLowerCase()),
						ManagedValueFactory.stringVal(transaction.getWorkflowName().toLowerCase()),
						ManagedValueFactory.timestampVal(new Date(transaction.getBeginTransactionTime())),
						ManagedValueFactory.stringVal(transaction.getHostAddress())
					)).executeUpdate(conn);
			// MySQL keeps last_insert_id() per connection, so this SELECT must run on the same
			// conn as the INSERT to read back the id just generated.
			new ManagedStatement("SELECT last_insert_id() as ID").executeQuery(conn, new ManagedResultSet<Void>() {
				@Override
				public Void process(ResultSet rs) throws SQLException {
                    rs.next();
                    transaction.setTransactionId(rs.getString("ID"));
                    return null;
				}
			});
        } catch (SQLException e) {
            // If either statement fails, the error is logged and the transaction still receives
            // an id, taken from WorkFlowPersister, so later saves take the update path.
            Log.error(this.getClass(), "Exception inserting Transaction", e);
            transaction.setTransactionId(getWorkflowPersister().getNewTransactionID());
        }
    }

    /**
     * Sets the bg_transaction STATUS of every incomplete transaction on this host, running or
     * queued, to QUEUED_FOR_REPROCESS. The id lookup opens its own connection, and this connection
     * is used only for the batch update.
     */
    public void updateAllIncompleteWorkflows(String hostAddress) throws Exception {
        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;
        try {
            conn = DBPool.getConnection();
            List<String> list = getAllIncompleteTransactions(hostAddress, true);
            
            // Each pair holds the new status first and the transaction id second, matching the
            // order of the two placeholders in updateIncompleteTransactionStatus.
            List<String[]> updateList = new ArrayList<String[]>();
            for (String item : list) {
                String[] arr = new String[] { "QUEUED_FOR_REPROCESS", item };
                updateList.add(arr);
            }

            try {
                // Update failures are printed so that the connection is still closed in the outer
                // finally.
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

    /**
     * Each array supplies STATUS from index 0 and TRANS_ID from index 1; a null or empty list does
     * nothing.
     */
    public void updateIncompleteTransactionStatus(Connection conn, List<String[]> list) throws SQLException {
        if (list == null || list.size() == 0) {
            return;
        }
        final ManagedStatement mstmt = new ManagedStatement("UPDATE bg_transaction SET STATUS=? WHERE TRANS_ID=?");
        mstmt.batchUpdate(conn, list, new ManagedStatement.ValueMapper<String[]>() {
			@Override
			public List<ManagedValue> map(String[] arr) {
				return ImmutableList.of(
					ManagedValueFactory.stringVal(arr[0]),
					ManagedValueFactory.stringVal(arr[1])
				);
			}
        }, new ManagedStatement.SQLExceptionHandler() {
			@Override
			public void handle(SQLException sqle) {
				DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle);    
			}
		});
    }

    /**
     * Same pair layout as updateIncompleteTransactionStatus, but for bg_workflow, and the WHERE
     * clause limits the change to rows still PROCESSING, QUEUED_FOR_REPROCESS, empty or null, so
     * finished rows keep their status.
     */
    public void updateIncompleteWorkflowStatus(Connection conn, List<String[]> list) throws SQLException {
        if (list == null || list.size() == 0) {
            return;
        }
        final ManagedStatement mstmt = new ManagedStatement("UPDATE bg_workflow SET STATUS=? WHERE TRANS_ID=? AND ( " +
                "STATUS='PROCESSING' OR " +
                "STATUS='QUEUED_FOR_REPROCESS' OR " +
                "STATUS='' OR " +
                "STATUS is null" +
                ")");
        mstmt.batchUpdate(conn, list, new ManagedStatement.ValueMapper<String[]>() {
			@Override
			public List<ManagedValue> map(String[] arr) {
				return ImmutableList.of(
					ManagedValueFactory.stringVal(arr[0]),
					ManagedValueFactory.stringVal(arr[1])
				);
			}
        }, new ManagedStatement.SQLExceptionHandler() {
			@Override
			public void handle(SQLException sqle) {
				DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle);
			}
		});
    }

    /**
     * Removes the bg_transaction rows on this host whose status is null or empty, first selecting
     * them and then deleting them in one batch on this connection.
     */
    public void updateMissingStatusTransactions(String hostAddress) throws Exception {
        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;
        try {
            conn = DBPool.getConnection();
            // The lookup uses its own connection; the delete runs on conn.
            List<String> list = getAllMissingStatusTransactions(hostAddress);
            try {
                deleteMissingStatusTransactions(conn, list);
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
     * Rewrites the mutable columns of an existing bg_transaction row, keyed by its transaction id,
     * and then adds its new transaction links. A failed SQL statement is queued to DBSQLQueue with
     * an account/group/name label instead of being thrown.
     */
    public void updateTransaction(Connection conn, final Transaction trans) {
        // The status message is passed through limit with a bound of 60000 before binding, while
        // the other text columns are bound as they are.
        final ManagedStatement stmt = new ManagedStatement(
                "UPDATE bg_transaction SET WF_ID=?, COM_GROUP=?, COM_NAME=?, COMMENTS=?, STATUS=?, STATUS_MSG=?, " +
                "TRANS_TIME=? WHERE TRANS_ID=?",
                ImmutableList.of(
                    ManagedValueFactory.longVal(trans.getWorkflowId()),
                    ManagedValueFactory.stringVal(trans.getWorkflowGroupName()),
                    ManagedValueFactory.stringVal(trans.getWorkflowName()),
                    ManagedValueFactory.stringVal(trans.getComment()),
                    ManagedValueFactory.stringVal(trans.getStatus()),
                    ManagedValueFactory.stringVal(limit(trans.getStatusMessage(), 60000)),
                    ManagedValueFactory.longVal(trans.getTransactionTime()),
                    ManagedValueFactory.longVal(trans.getTransactionId())
                ));
            try {
                stmt.executeUpdate(conn);
                // Links are written only after the row update succeeds, since an exception skips
                // straight to the catch.
                addTransactionLinks(conn, trans.getTransactionLinks());
            } catch (SQLException sqle) {
                
                String identifyingInfo = 
                        (trans != null) ? ("Transaction=" + trans.getTransactionId() +
                                " Workflow=" + trans.getAccountName() + "/" + 
                                trans.getWorkflowGroupName() + "/" + trans.getWorkflowName()) :
                        "Unknown";
                
                DBSQLQueue.addSQLToQueue(stmt.toSQL(), sqle, identifyingInfo);
            }
    }

    /**
     * Inserts the transaction's links in one batch, then flags every link as already stored, so a
     * later updateTransaction maps those links to no values.
     */
    public void addTransactionLinks(Connection conn, List<TransactionLink> links) throws SQLException {
        ManagedStatement stmt = new ManagedStatement(
                "INSERT INTO bg_transaction_link (ROOT_TRANS_ID, LINKED_TRANS_ID, LINKED_WF_ID, TYPE, LINK_DATE) VALUES(?, ?, ?, ?, ?)");

        stmt.batchUpdate(conn, links, new ManagedStatement.ValueMapper<TransactionLink>() {
            @Override
            public List<ManagedValue> map(TransactionLink link) {
                // Links stored by an earlier call yield an empty value list here.
                if (!link.isAlreadyInDB()) {
                	return ImmutableList.of(ManagedValueFactory.longVal(link.getTransactionRootId()),
							ManagedValueFactory.longVal(link.getTransactionLinkId()),
							ManagedValueFactory.longVal(link.getWorkflowLinkId()),
							ManagedValueFactory.stringVal(link.getType()),
							ManagedValueFactory.timestampVal(new Date(link.getLinkTime())));
                } else {
                	return ImmutableList.of();
                }
            }
        }, new ManagedStatement.SQLExceptionHandler() {
            // Link insert failures are only written to the debug log; they are neither queued nor
            // rethrown.
            @Override
            public void handle(SQLException sqle) {
                if (Log.isDebug(getClass())) { 
                    Log.debug(getClass(), "Got SQLException: Ignoring" + sqle.getMessage());
                }
            }
        });

        // Runs after the batch regardless of what the handler saw, so each link passed in ends up
        // flagged.
        for (TransactionLink link : links) {
            link.setAlreadyInDB(true);
        }
    }

    /**
     * Defers saving: the unsaved items are handed to the session's logger thread instead of being
     * written on this thread.
     */
    public void saveAllWorkFlowItems(Workflow wf) throws Exception {
        saveAllWorkFlowItems(wf, false);
    }

    /**
     * Walks the workflow's not-yet-saved items and skips null entries, items that already have a
     * workflow id, and error handlers that have not run. With now true, each remaining item is
     * written at once on its own pooled connection. Otherwise it is queued to the session's logger
     * thread as an ILoggable.
     */
    public void saveAllWorkFlowItems(Workflow wf, boolean now) throws Exception {
        Iterator itr = wf.getWFItemsNotSaved().iterator();
        while (itr.hasNext()) {
            final IWorkflowItem wfi = (IWorkflowItem) itr.next();
            if (wfi == null) {
                continue;
            }

            // already persisted
            if (wfi.getWorkflowId() != null){
                continue;
            }
            
            // error handlers are saved only once they have run
            if ((wfi instanceof ErrorHandler) && !(wfi.isExecuted())){
                continue;
            }
            
            if (now) {
            	DBPool.with(new ManagedConnection<Void>(){
					@Override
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

    /**
     * Public entry point; the item is written immediately unless the session's log mode makes it
     * part of a whole-workflow save. An item with no session passes the first check but skips the
     * second block, so it is returned without being saved.
     */
    public IWorkflowItem saveWorkFlowItem(IWorkflowItem wfItem) throws Exception {
        // items the session does not log are not saved
        if (wfItem == null || (wfItem.getWfSession() != null && !wfItem.getWfSession().logWorkflow(wfItem))) {
            return wfItem;
        }
        
        if (wfItem != null && wfItem.getWfSession() != null) {
            boolean savedAll = false;
            // In these log modes the single item is not written directly: every unsaved item of
            // the workflow, this one included, is handed to the logger thread by the one-argument
            // saveAllWorkFlowItems.
            if (wfItem.getWfSession().getLogWorkflow() == Workflow.LOG_ON_ERROR
                    || wfItem.getWfSession().getLogWorkflow() == Workflow.LOG_WF_ALL_ON_ERROR) {
                savedAll = true;
                saveAllWorkFlowItems(wfItem.getWfSession().getWorkflow());
            }
            if (wfItem.getWfSession().getLogWorkflow() == Workflow.LOG_IF_GET_DATA_HAS_DATA) {
                savedAll = true;
                saveAllWorkFlowItems(wfItem.getWfSession().getWorkflow());
            }
            // Only a session outside the three whole-workflow modes reaches the direct save, with
            // now set to true.
            if (!savedAll) {
                wfItem = saveWorkFlowItem(wfItem, true);
            }
        }
        return wfItem;
    }

    /**
     * Same decision as the public overload, but the direct save borrows a pooled connection
     * through DBPool.with and passes now along.
     */
    protected IWorkflowItem saveWorkFlowItem(IWorkflowItem wfItem, final boolean now) throws Exception {
        // items the session does not log are not saved
        if (wfItem == null || (wfItem.getWfSession() != null && !wfItem.getWfSession().logWorkflow(wfItem))) {
            return wfItem;
        }
        
        if (wfItem != null && wfItem.getWfSession() != null) {
            boolean savedAll = false;
            if (wfItem.getWfSession().getLogWorkflow() == Workflow.LOG_ON_ERROR
                    || wfItem.getWfSession().getLogWorkflow() == Workflow.LOG_WF_ALL_ON_ERROR) {
                savedAll = true;
                saveAllWorkFlowItems(wfItem.getWfSession().getWorkflow());
            }
            if (wfItem.getWfSession().getLogWorkflow() == Workflow.LOG_IF_GET_DATA_HAS_DATA) {
                savedAll = true;
                saveAllWorkFlowItems(wfItem.getWfSession().getWorkflow());
            }
            if (!savedAll) {
            	DBPool.with(new ManagedConnection<Void>() {
					@Override
					public Void process(Connection conn) {
						saveWorkFlowItem(conn, wfItem, now);
						return null;
					}
            	});
            }
        }
        return wfItem;
    }

    /**
     * Requires a non-null session, unlike the other overloads, because logWorkflow is read from
     * it. A null or empty workflow id selects insertWorkflowItem; any other id selects
     * updateWorkFlow on the existing row.
     */
    protected IWorkflowItem saveWorkFlowItem(Connection conn, IWorkflowItem wfItem, boolean now) {
        // items the session does not log are not saved
        if (wfItem == null || wfItem.getWfSession() == null || !wfItem.getWfSession().logWorkflow(wfItem)) {
            return wfItem;
        }
        
        if (wfItem.getWorkflowId() != null && wfItem.getWorkflowId().length() > 0) {
            updateWorkFlow(conn, wfItem);
        } else {
            insertWorkflowItem(conn, wfItem);
        }
        return wfItem;
    }

    /**
     * Inserts a new bg_workflow row and stores the generated WF_ID on the item. For a Workflow it
     * also copies that id to the session's transaction, and it writes the item's communication
     * info when an action was performed. An unsaved parent is saved first, so PARENT_ID can point
     * at a real row. SQL failures are queued to DBSQLQueue with an identifying label.
     */
    public IWorkflowItem insertWorkflowItem(Connection conn, final IWorkflowItem wfItem) {
        // With no account on the session an empty account name is stored and the missing account
        // is logged as an error.
        String account = "";
        if (wfItem.getWfSession().getAccount() != null) {
            account = wfItem.getWfSession().getAccount().getAccountName();
        } else {
            Log.error(getClass(), "No account for this workflow :" + wfItem.getName());
        }
        Map<String, String> sessVarMap = new HashMap<String, String>();
        
        StatusContainer itemStatus = wfItem.getStatusContainer();

        //set the parent ID properly
        if (!(wfItem instanceof Workflow) && //not workflow
                wfItem.getParentItem() != null && //has a parent
                wfItem.getParentItem().getWorkflowId() == null //but still has not been saved
            ) {

            //try to save it again
            wfItem.setParentItem(saveWorkFlowItem(conn, wfItem.getParentItem(), true));
        }

        // Top-level rows get PARENT_ID "0"; getWorkFlowItemsByParentId reads children by this
        // column.
        String pId = wfItem.getParentWorkflowId();
        if (pId == null || pId.length() == 0) {
            pId = "0";
        }
        
        // Workflow rows store empty message columns; only their items carry encoded status,
        // processing, translation and validation messages.
        boolean isWorkflow = wfItem instanceof Workflow;
        String errors = isWorkflow ? "" : tokenize(itemStatus.getProcessingErrorsEncodedIterable());
        String status = isWorkflow ? "" : tokenize(itemStatus.getStatusMessagesEncodedIterable());
        String transErrors = isWorkflow ? "" : tokenize(itemStatus.getTranslationErrorEncoded());
        String valErrors = isWorkflow ? "" : tokenize(itemStatus.getValidationErrorsEncoded());
        
        // When the item does not archive its data, the BG_NO_ARCHIVE key is appended once; the
        // contains check keeps repeated saves from adding it again.
        if((!wfItem.archiveTransactionData()) && (!itemStatus.getStatusMessagesEncodedIterable().toString().contains(LocalizedText.encodeKey("BG_NO_ARCHIVE")))) {
            wfItem.appendStatusMessage(LocalizedText.encodeKey("BG_NO_ARCHIVE"));
        }
 
        // Guava's ImmutableList.of takes at most twelve single elements before a varargs array, so
        // the first twelve values are listed and the last six go in the array, giving the eighteen
        // values for the eighteen placeholders. SESSION_VARS starts empty and is filled by
        // updateWorkFlow.
        final ManagedStatement insert = new ManagedStatement("INSERT INTO bg_workflow (ACCOUNT,ID,TRANS_ID,NAME,WF_GROUP_NAME,WF_TYPE,SESSION_VARS, " +
                "START_TIME,ELAPSE_TIME,STATUS,PARENT_ID,STATUS_MSG,ERROR_MSG, " +
                "RECORD_SIZE,FILENAME_LIST,WFITEM_VARS,TRANS_ERROR_MSG,VALIDATION_ERROR_MSG) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                ImmutableList.of(
                    ManagedValueFactory.stringVal(account),
                    ManagedValueFactory.stringVal(wfItem.getId()),
                    ManagedValueFactory.longVal(wfItem.getTransactionId()),
                    ManagedValueFactory.stringVal(maxLength(wfItem.getName())),
                    ManagedValueFactory.stringVal(maxLength(wfItem.getWorkflowGroupName())),
                    ManagedValueFactory.stringVal(wfItem.getType()),
                    ManagedValueFactory.stringVal(""),
                    ManagedValueFactory.timestampVal(new Date(wfItem.getBeginWorkFlowTime())),
                    ManagedValueFactory.longVal(wfItem.getWorkFlowElapseTime()),
                    ManagedValueFactory.stringVal(wfItem.getStatus()),
                    ManagedValueFactory.stringVal(pId),
                    ManagedValueFactory.stringVal(status),
            new ManagedValue[] {
                    ManagedValueFactory.stringVal(errors),
                    ManagedValueFactory.longVal(wfItem.getRecordSize()),
                    ManagedValueFactory.stringVal(getFileNames(wfItem)),
                    ManagedValueFactory.stringVal(tokenize(wfItem.getWorkflowItemMap())),
                    ManagedValueFactory.stringVal(transErrors),
                    ManagedValueFactory.stringVal(valErrors)
                }));
            try {
                if(Log.isDebug(getClass())) {
                    Log.debug(getClass(), insert.toSQL());
                }
                insert.executeUpdate(conn);
            
            // Reads the generated WF_ID on the same connection as the INSERT; later saves of this
            // item then take the update path.
            new ManagedStatement("SELECT last_insert_id() AS ID").executeQuery(conn, new ManagedResultSet<Void>() {
                @Override
                public Void process(ResultSet rs) throws SQLException {
                    rs.next();
                    String wfId = rs.getString("ID");
                    wfItem.setWorkflowId(wfId);
        
                    // Lets a later updateTransaction write WF_ID for the transaction's top-level
                    // workflow.
                    if ((wfItem instanceof Workflow) && (wfItem.getWfSession() != null)) {
                        wfItem.getWfSession().getTransaction().setWorkflowId(wfItem.getWorkflowId());
                    }
                    // Com info rows are keyed to the new WF_ID, so they can only be inserted after
                    // it has been read.
                    if (wfItem.performedAction()) {
                        addTransactionComInfo(conn, wfItem.getTransComInfo(), wfId);
                    }
                    return null;
                }
            });
        } catch (SQLException sqle) {
            String identifyingInfo = 
                    (wfItem != null) ? 
                            ("Transaction=" + wfItem.getTransactionId() + 
                            " WorkflowItem=" + account + "/" + wfItem.getWorkflowGroupName() + "/" + wfItem.getName()) :
                    "Unknown";
            DBSQLQueue.addSQLToQueue(insert.toSQL(), sqle, identifyingInfo);
        }
        return wfItem;
    }
    
    /**
     * Rewrites an existing bg_workflow row by WF_ID and then stores its communication info:
     * entries that already have an id are updated, and the rest are inserted. Returns at once for
     * items without a session or that the session does not log.
     */
    public void updateWorkFlow(Connection conn, final IWorkflowItem wfItem) {
        if (wfItem.getWfSession() == null || !wfItem.getWfSession().logWorkflow(wfItem)) {
            return;
        }

        // copy the session and workflow item variable maps
        Map<String, String> sessVarMap = new HashMap<String, String>();
        // The HashMap copies mean that later changes to the status container do not affect the
        // values tokenized for this statement.
        Map<String, String> itemVarMap = new HashMap<String, String>();
        if (wfItem.getStatusContainer() != null && wfItem.getStatusContainer().getSessionVarMap() != null) {
            sessVarMap.putAll(wfItem.getStatusContainer().getSessionVarMap());
        }
        if (wfItem.getStatusContainer() != null && wfItem.getStatusContainer().getWfItemVariables() != null) {
            itemVarMap.putAll(wfItem.getStatusContainer().getWfItemVariables());
        }
        // Session and item variable maps are saved for every item, Workflow rows included; only
        // the message columns are left empty for a Workflow.
        boolean isWorkflow = wfItem instanceof Workflow;
        
        // workflows themselves store no messages, only their items do
        StatusContainer itemStatus = wfItem.getStatusContainer();
        String errors = isWorkflow ? "" : tokenize(itemStatus.getProcessingErrorsEncodedIterable());
        String status = isWorkflow ? "" : tokenize(itemStatus.getStatusMessagesEncodedIterable());
        String transErrors = isWorkflow ? "" : tokenize(itemStatus.getTranslationErrorEncoded());
        String valErrors = isWorkflow ? "" : tokenize(itemStatus.getValidationErrorsEncoded());
        
        // FILE_PROPERTIES holds the serialized outbound file properties of translate items
        String fileProps = "";
        // Only Translate items write FILE_PROPERTIES; every other type stores an empty string.
        if (wfItem instanceof Translate) {
            fileProps = getWorkflowPersister().tokenizeFileProps(wfItem.getWfSession().getOutboundFilePropertiesMap());
        }
        if (wfItem.getWorkFlowElapseTime() == 0) {
            // timing was never ended, end it now
            wfItem.endWorkFlowTime();
        }
        // As in insertWorkflowItem, a missing parent id is stored as "0".
        String tmpPid = wfItem.getParentWorkflowId();
        if (tmpPid == null || tmpPid.length() == 0) {
            tmpPid = "0";
        }
        
        final String pid = tmpPid;
        // Twelve values plus a six-value array fill the eighteen placeholders; WF_ID, the last
        // one, is the row key. endWorkFlowTime has already run for an unclosed item, so
        // ELAPSE_TIME and END_TIME reflect that close.
        ManagedStatement mstmt = new ManagedStatement(
                "UPDATE bg_workflow SET WF_TYPE=?, STATUS=?, NAME=?, SESSION_VARS=?, RECORD_SIZE=?, " +
                       "START_TIME=?, ELAPSE_TIME=?, PARENT_ID=?, STATUS_MSG=?, ERROR_MSG=?, " +
                       "FILENAME_LIST=?, WFITEM_VARS=?, TRANS_ERROR_MSG=?, VALIDATION_ERROR_MSG=?, " +
                       "FILE_PROPERTIES=?, END_TIME=?, NEXT_QUE_TIME=? WHERE WF_ID=?",
                ImmutableList.of(
                    ManagedValueFactory.stringVal(wfItem.getType()),
                    ManagedValueFactory.stringVal(wfItem.getStatus()),
                    ManagedValueFactory.stringVal(maxLength(wfItem.getName())),
                    ManagedValueFactory.stringVal(tokenize(sessVarMap)),
                    ManagedValueFactory.longVal(wfItem.getRecordSize()),
                    ManagedValueFactory.timestampVal(wfItem.getBeginWorkFlowTime()),
                    ManagedValueFactory.longVal(wfItem.getWorkFlowElapseTime()),
                    ManagedValueFactory.stringVal(pid),
                    ManagedValueFactory.stringVal(status),
                    ManagedValueFactory.stringVal(errors),
                    ManagedValueFactory.stringVal(getFileNames(wfItem)),
                    ManagedValueFactory.stringVal(tokenize(itemVarMap)),
            new ManagedValue[] {
                    ManagedValueFactory.stringVal(transErrors),
                    ManagedValueFactory.stringVal(valErrors),
                    ManagedValueFactory.stringVal(fileProps),
                    ManagedValueFactory.timestampVal(wfItem.getEndWorkFlowTime()),
                    ManagedValueFactory.timestampVal(wfItem.getNextQueTime()),
                    ManagedValueFactory.longVal(wfItem.getWorkflowId())
                }));

        // The first part holds entries with a non-empty id, which already have rows; the second
        // holds new entries. For example, entries with ids "7", null and "" split into one update
        // and two inserts.
        Tuple2<Iterable<TransactionComInfo>, Iterable<TransactionComInfo>> transComsIterables = CollectionUtil.partition(
                wfItem.getTransComInfo(),
            new Predicate<TransactionComInfo>() {
                @Override
                public boolean apply(TransactionComInfo input) {
                        return (input.getId() != null && input.getId().length() > 0);
                }
            }
                );
        // Copied into ImmutableLists because the update and insert helpers take Lists rather than
        // Iterables.
        Tuple2<ImmutableList<TransactionComInfo>, ImmutableList<TransactionComInfo>> transComs =
                new Tuple2<ImmutableList<TransactionComInfo>, ImmutableList<TransactionComInfo>>(
                        ImmutableList.copyOf(transComsIterables.getFirst()),
                        ImmutableList.copyOf(transComsIterables.getSecond())
                );
        // Com info is written only if the row update succeeds; a SQLException from any of the
        // three steps is queued together with the row's SQL text.
        try {
            mstmt.executeUpdate(conn);
            updateTransactionComInfo(conn, transComs.getFirst(), wfItem.getWorkflowId());
            addTransactionComInfo(conn, transComs.getSecond(), wfItem.getWorkflowId());
        } catch (SQLException sqle) {
        
            String identifyingInfo = 
                    (wfItem != null) ? 
                            ("Transaction=" + wfItem.getTransactionId() +
                            " WorkflowItem=" + wfItem.getAccountName() + "/" + wfItem.getWorkflowGroupName() + "/" + wfItem.getName()) :
                    "Unknown";
        
            
            DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle, identifyingInfo);
        }
    }
    
    /**
     * Applies the default bound, SHORT_FIELD_MAX_LENGTH, e.g. a 60-character name is stored as its
     * first 50 characters.
     */
    private String maxLength(String input) {
        return maxLength(input, SHORT_FIELD_MAX_LENGTH);
    }
    
    /**
     * Null and strings no longer than maxLength are returned unchanged.
     */
    private String maxLength(String input, int maxLength) {
        if (input != null && input.length() > maxLength) {
            return input.substring(0, maxLength);
        }
        return input;
    }
    
    /**
     * A limit of -1 adds no LIMIT clause, so every child row at every depth is loaded.
     */
    public Workflow getWorkFlow(String transId) throws Exception {
        return getWorkFlow(transId, -1);        
    }

    public Workflow getWorkFlow(String transId, int limitWFItemsByParentId) throws Exception {
        return getWorkFlow(transId, limitWFItemsByParentId, false);
    }
    
    /**
     * Rebuilds the top-level Workflow of a transaction from its WORK_FLOW row, attaches a new
     * WFSession with the account and the stored Transaction, then loads the item tree. Returns
     * null when the transaction has no such row. When the stored status is PROCESSING and the
     * workflow is running, live values replace the stored ones.
     */
    public Workflow getWorkFlow(String transId, int limitWFItemsByParentId, boolean isReprocessingIncomplete) throws Exception {
        Workflow workflow = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;
        try {
            conn = DBPool.getConnection();
    
            String wfId = null;
            String qry = "SELECT ACCOUNT,WF_ID,ID,WF_TYPE,STATUS,NAME,SESSION_VARS,START_TIME,END_TIME,NEXT_QUE_TIME,ELAPSE_TIME,PARENT_ID," +
                    "STATUS_MSG,ERROR_MSG,RECORD_SIZE,FILENAME_LIST,WFITEM_VARS,TRANS_ERROR_MSG,VALIDATION_ERROR_MSG " +
                    "FROM bg_workflow WHERE TRANS_ID=? AND WF_TYPE='WORK_FLOW'";
            Log.debug(getClass(), qry);
            stmt = conn.prepareStatement(qry);
            stmt.setString(1, transId);
            result = stmt.executeQuery();
            // A new session is created for every load; the rebuilt workflow and all its loaded
            // items share it.
            WFSession wf = new WFSession();
            if (result.next()) {
                wfId = result.getString("WF_ID");
                String wftype = result.getString("WF_TYPE");
                String accountName = result.getString("ACCOUNT");
                String name = result.getString("NAME");
                String status = result.getString("STATUS");
                String parentId = result.getString("PARENT_ID");
                String id = result.getString("ID");

                String sessVar = result.getString("SESSION_VARS");
                Timestamp startTime = DBUtils.getTimeStamp(result, "START_TIME");
                long eTime = result.getLong("ELAPSE_TIME");
                String stMsg = result.getString("STATUS_MSG");
                String errMsg = result.getString("ERROR_MSG");
                long size = result.getLong("RECORD_SIZE");

                String wfItems = result.getString("WFITEM_VARS");
                String transErr = result.getString("TRANS_ERROR_MSG");
                String valErr = result.getString("VALIDATION_ERROR_MSG");

                workflow = new Workflow();
                workflow.setId(id);
                workflow.setStatus(status);
                
                // A stored disabled status also marks the rebuilt workflow as disabled.
                if (STATUS_DISABLED.equals(status)){
                    workflow.setEnabled(false);
                }
                
                workflow.setWorkflowId(wfId);
                workflow.setTransactionId(transId);
                workflow.setType(wftype);
                workflow.setBeginWorkFlowTime(startTime.getTime());
                // The end time is rebuilt as start plus elapsed time, e.g. a start of 1,000,000 ms
                // with 2,500 ms elapsed gives 1,002,500 ms.
                workflow.setEndWorkFlowTime(startTime.getTime() + eTime);
                workflow.setName(name);
                workflow.setParentWorkflowId(parentId);
                workflow.getStatusContainer().setStopAddingProcessingError(false);
                workflow.getStatusContainer().setStopAddingStatusMessage(false);
                
                workflow.appendErrorMessage(untokenizeArrayList(errMsg));
                workflow.appendStatusMessages(untokenizeArrayList(stMsg));
                workflow.setRecordSize(size);
                workflow.setWfSession(wf);

                // An account name that AdminPersister cannot resolve still yields a bare Account
                // carrying the stored name.
                wf.setAccount(AdminPersister.getInstance().getAccountByName(accountName));
                if (wf.getAccount() == null || wf.getAccount().getAccountName() == null) {
                    wf.setAccount(new Account(accountName));
                }
                StatusContainer sc = workflow.getStatusContainer();
                sc.setSessionVarMap(untokenize(sessVar));
                sc.setWfItemVariables(untokenize(wfItems));

                sc.setTranslationErrorsEncoded(untokenizeArrayList(transErr));
                sc.setValidationErrorsEncoded(untokenizeArrayList(valErr));

            }
            if (workflow != null) {
    
                // The transaction is loaded only once a workflow row was found, and its begin time
                // becomes the session's original transaction date.
                Transaction trans = BridgegatePersister.getInstance().getTransactionById(workflow.getTransactionId(), null, null, false);
                wf.setTransaction(trans);
                if (trans != null){
                    wf.setOriginalTransDate(new Date(trans.getBeginTransactionTime()));
                }
            }
        } finally {
            DBUtils.closeDBObjects(result, stmt, conn);
        }

        // Children are loaded after this method's connection is closed; getWorkFlowItemsByParentId
        // opens its own.
        if (workflow != null) {
            ArrayList<WorkflowItem> itemList = getWorkFlowItemsByParentId(
                workflow.getWorkflowId(), workflow, workflow.getWfSession(), transId, 
                limitWFItemsByParentId, isReprocessingIncomplete);
            workflow.setItemList(itemList);
            // update with the in-memory status if the transaction is currently running
            try {
                // Only a workflow stored as PROCESSING is checked against ActiveThreads for a live
                // copy with the same transaction id.
                if (workflow.getStatus().equals(Transaction.STATUS_PROCESSING)) {
                    ActiveThreads activeThreads = ActiveThreads.getInstance();
                    Workflow workflowA = activeThreads.getWorkflow(transId);
                    if (workflowA != null) {
                        // The live status container and session variables replace those just read,
                        // because the running workflow may not have saved them yet.
                        workflow.setStatusContainer(workflowA.getStatusContainer());
                        workflow.getSessionVarMap().putAll(workflowA.getSessionVarMap());
                        ArrayList wfitms = workflowA.getWfItemsByStatus(Transaction.STATUS_PROCESSING, workflowA.getItemList());
                        if (wfitms.size() > 0) {
                            IWorkflowItem wfi = (IWorkflowItem) wfitms.get(0);
                            IWorkflowItem item = workflow.getWfItemById(wfi.getId());
                            // For the first item the live workflow reports as PROCESSING, a clone
                            // of its status container, its record size and its session variables
                            // are copied onto the matching loaded item.
                            item.setStatusContainer((StatusContainer) wfi.getStatusContainer().clone());
                            item.setRecordSize(wfi.getRecordSize());
                            item.getSessionVarMap().putAll(wfi.getSessionVarMap());
                        }

                        // The live transaction object replaces the stored one only when its id
                        // equals the requested transId.
                        if ((transId != null && workflowA.getWfSession() != null && workflowA.getWfSession().getTransaction() != null) &&
                            transId.equals(workflowA.getWfSession().getTransaction().getTransactionId())) {
                            workflow.getWfSession().setTransaction(workflowA.getWfSession().getTransaction());
                        }
                    }
                }
            } catch (Throwable e) {

                //ignore
            }
        }
        return workflow;
    }



    public ArrayList<WorkflowItem> getWorkFlowItemsByParentId(String parentId, IWorkflowItem parentItem, WFSession wfSession, String transId, int limit) throws Exception {

        return getWorkFlowItemsByParentId(parentId, parentItem, wfSession, transId, limit, false);
    }

    /**
     * Loads every bg_workflow row whose PARENT_ID equals parentId, in WF_ID order, builds each as
     * its type's item under the shared session, then recurses into each child. The connection is
     * closed before recursion, so this method holds one connection at a time. A non-negative limit
     * caps the rows read under each parent at every depth.
     */
    public ArrayList<WorkflowItem> getWorkFlowItemsByParentId(String parentId, IWorkflowItem parentItem, WFSession wfSession, String transId, int limit, boolean isReprocessingIncomplete) throws Exception {
        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;
        IWorkflowItem wfItem =null;

        ArrayList<WorkflowItem> itemList = new ArrayList<WorkflowItem>(1);
        try {
            conn = DBPool.getConnection();
            String qry = "SELECT ID,WF_ID,TRANS_ID,WF_TYPE,STATUS,NAME,SESSION_VARS,START_TIME,END_TIME,ELAPSE_TIME,PARENT_ID," +
                    "STATUS_MSG,ERROR_MSG,RECORD_SIZE,FILENAME_LIST,WFITEM_VARS,TRANS_ERROR_MSG,VALIDATION_ERROR_MSG, FILE_PROPERTIES " +
                    "FROM bg_workflow WHERE PARENT_ID=? ORDER BY WF_ID";

            // optional row limit
            if (limit > -1){
                // The limit is applied per parent; for example, limit 5 gives at most 5 children
                // for the root and at most 5 for each of those children.
                qry += " LIMIT " + limit;
            }

            Log.debug(getClass(), qry);
            stmt = conn.prepareStatement(qry);
            stmt.setString(1, parentId);
            result = stmt.executeQuery();

            while (result.next()) {

                String wftype = result.getString("WF_TYPE");
                String name = result.getString("NAME");
                String status = result.getString("STATUS");
                String id = result.getString("ID");
                String wfItemId = result.getString("WF_ID");
                String wfTransId = result.getString("TRANS_ID");
                String sessVar = result.getString("SESSION_VARS");
                Timestamp startTime = DBUtils.getTimeStamp(result, "START_TIME");
                long eTime = result.getLong("ELAPSE_TIME");
                String stMsg = result.getString("STATUS_MSG");
                String errMsg = result.getString("ERROR_MSG");
                long size = result.getLong("RECORD_SIZE");

                String fileProps = result.getString("FILE_PROPERTIES");
                String fileNames = result.getString("FILENAME_LIST");

                String wfItems = result.getString("WFITEM_VARS");
                String transErr = result.getString("TRANS_ERROR_MSG");
                String valErr = result.getString("VALIDATION_ERROR_MSG");
                // WorkflowFactory picks the concrete item class from the stored WF_TYPE.
                wfItem = (WorkflowFactory.getWfItem(wftype));
                wfItem.setWfSession(wfSession);


                wfItem.setId(id);
                wfItem.setStatus(status);
                
                if (STATUS_DISABLED.equals(status)){
                    wfItem.setEnabled(false);
                }
                
                wfItem.setWorkflowId(wfItemId);
                wfItem.setBeginWorkFlowTime(startTime.getTime());
                wfItem.setEndWorkFlowTime(startTime.getTime() + eTime);
                wfItem.setName(name);
                // Every child takes the parentId it was queried by and the already-built parent
                // object, so the loaded tree links both ways.
                wfItem.setParentWorkflowId(parentId);
                wfItem.setParentItem(parentItem);
                wfItem.getStatusContainer().setStopAddingProcessingError(false);
                wfItem.getStatusContainer().setStopAddingStatusMessage(false);
                
                wfItem.appendErrorMessage(untokenizeArrayList(errMsg));
                wfItem.appendStatusMessages(untokenizeArrayList(stMsg));
                wfItem.setRecordSize(size);
                
                wfItem.setTransactionId(wfTransId);
                StatusContainer sc = wfItem.getStatusContainer();
                sc.setSessionVarMap(untokenize(sessVar));
                // Restores file lists by item type and, for GetData items, rebuilds the session's
                // inbound data stream map.
                setFileNames(wfSession, wfItem, fileNames);
                
                LinkedHashMap wfItemVariables = untokenize(wfItems);
                try {
                    // a variable item that already has a value counts as complete when reprocessing
                	if(isReprocessingIncomplete && (wfItem instanceof VariableItem) ) {
                		if (wfItemVariables.containsKey("VALUE"))
                			wfItem.setComplete(true);
                	}
                	
                } catch (Exception ignore) {
                    Log.debug(getClass(), " Error checking if Variable Complete: ", ignore);
                }
                sc.setWfItemVariables(wfItemVariables);
                sc.setTranslationErrorsEncoded(untokenizeArrayList(transErr));
                sc.setValidationErrorsEncoded(untokenizeArrayList(valErr));

                // Every row replaces the session's outbound file properties map, so after the
                // whole tree is loaded the map holds whatever the last loaded row had.
                try {
                    wfSession.setOutboundFilePropertiesMap(getWorkflowPersister().unTokenizeFileProps(fileProps));
                } catch (Exception ex) {
                    Log.error(getClass(), ex);
                }

                try {
                    // load the item's transaction com info
                    wfItem.getTransComInfo().addAll(getTransactionComInfo(wfItemId, conn));
                } catch (Exception ex) {
                    Log.error(getClass(), ex);
                }
                // The cast requires every type built by WorkflowFactory to be a WorkflowItem.
                itemList.add((WorkflowItem) wfItem);
            }
        } finally
        {
            DBUtils.closeDBObjects(result, stmt, conn);
        }
        final Iterator itr = itemList.iterator();
        while (itr.hasNext()) {
            IWorkflowItem iwf = (IWorkflowItem) itr.next();

            // Depth-first: each child's subtree is loaded after all siblings at this level have
            // been read.
            ArrayList<WorkflowItem> innerList = getWorkFlowItemsByParentId(iwf.getWorkflowId(), iwf, wfSession, transId, limit, isReprocessingIncomplete);
            
            iwf.setItemList(innerList);
        }
        return itemList;
    }

    /**
     * Reads the communication records of one workflow item on the caller's connection, expanding
     * the localized message keys. Only the statement and result set are closed here; the
     * connection is closed by its owner.
     */
    public ArrayList<TransactionComInfo> getTransactionComInfo(String wfId, Connection conn) throws Exception {
        ArrayList<TransactionComInfo> list = new ArrayList<TransactionComInfo>();
        TransactionComInfo trans = null;
        String queryCheck = "SELECT ID,TRANS_ID,WF_ID,COM_TYPE,COM_TIME, REC_SIZE, ADAPTER_TYPE, ADAPTER_PARMS," +
                "FILES,STATUS_MSG,ERROR_MSG FROM bg_transaction_com WHERE WF_ID=?";
        PreparedStatement stmt = conn.prepareStatement(queryCheck);
        ResultSet result = null;
        try {
            Log.debug(getClass(), queryCheck);
            stmt.setString(1, wfId);
            result = stmt.executeQuery();
            while (result.next()) {
                String id = result.getString("ID");
                String txId = result.getString("TRANS_ID");
                String type = result.getString("COM_TYPE");
                long comTime = result.getLong("COM_TIME");
                long recSize = result.getLong("REC_SIZE");
                String in_adp_type = result.getString("ADAPTER_TYPE");
                String in_adp_parms = result.getString("ADAPTER_PARMS");
                String errorMessage = LocalizedText.expandCoreSubString(result.getString("ERROR_MSG"));
                String statusMessage = LocalizedText.expandCoreSubString(result.getString("STATUS_MSG"));

                // Password-type keys are stripped from the adapter parameters before the map is
                // kept on the returned object; both spellings of the keystore key are removed.
                HashMap mp = Transaction.untokenize(in_adp_parms);
                // strip password parameters from the adapter parameters
                mp.remove("PASSWORD");
                mp.remove("KEY_PASSWORD");
                mp.remove("KEYSTORE_PASSOWRD");
                mp.remove("KEYSTORE_PASSWORD");
                mp.remove("TRUSTSTORE_PWD");
                mp.remove("KEY_PWD");
                mp.remove("KEYSTORE_PWD");
                trans = new TransactionComInfo(id, txId, type, errorMessage, statusMessage, mp, in_adp_type, recSize, comTime);
                list.add(trans);
            }
        } finally {
            DBUtils.closeDBObjects(result, stmt, null);
        }
        return list;
    }

    /**
     * Inserts one bg_transaction_com row per entry, all tied to wfId, stamped with the current
     * time, and with both messages capped at 50000 characters. A null or empty list returns
     * without any SQL.
     */
    private void addTransactionComInfo(Connection conn, List<TransactionComInfo> list, final String wfId) throws SQLException {
        if (list == null || list.size() == 0) {
            return;
        }
        final ManagedStatement mstmt = new ManagedStatement("INSERT INTO bg_transaction_com (TRANS_ID,WF_ID,COM_TYPE," +
                   "COM_TIME, REC_SIZE, ADAPTER_TYPE, ADAPTER_PARMS,STATUS_MSG,ERROR_MSG,DATE_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        mstmt.batchUpdate(conn, list, new ManagedStatement.ValueMapper<TransactionComInfo>() {
            @Override
            public List<ManagedValue> map(TransactionComInfo tCom) {
                // TOTAL time is stored in COM_TIME, and the adapter attributes are joined into one
                // "|"-separated string that getTransactionComInfo reads back through
                // Transaction.untokenize.
                return ImmutableList.of(
                        ManagedValueFactory.longVal(tCom.getTransId()),
                        ManagedValueFactory.longVal(wfId),
                        ManagedValueFactory.stringVal(tCom.getType()),
                        ManagedValueFactory.longVal(tCom.getTotalTime()),
                        ManagedValueFactory.longVal(tCom.getRecordSize()),
                        ManagedValueFactory.stringVal(tCom.getAdapterType()),
                        ManagedValueFactory.stringVal(Transaction.tokenize(tCom.getAdapterAttributes(), "|")),
                        ManagedValueFactory.stringVal(limit(tCom.getStatusMessage(), 50000)),
                        ManagedValueFactory.stringVal(limit(tCom.getErrorMessage(), 50000)),
                        ManagedValueFactory.timestampVal(new Date())
                    );
            }
        }, new ManagedStatement.SQLExceptionHandler() {
            @Override
            public void handle(SQLException sqle) {
                
                String identifyingInfo = 
                        (wfId != null) ? ("WF_ID=" + wfId) :
                        "Unknown";
                
                DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle, identifyingInfo);
            }
        });
    }

    /**
     * Only STATUS_MSG and ERROR_MSG are rewritten, keyed by the entry's own ID; wfId is used only
     * to label failures queued to DBSQLQueue.
     */
    public void updateTransactionComInfo(Connection conn, List<TransactionComInfo> list, final String wfId) throws SQLException {
        // entries without an id produce no values
        final ManagedStatement mstmt = new ManagedStatement("UPDATE bg_transaction_com SET STATUS_MSG=?, ERROR_MSG=? WHERE ID=?");
        mstmt.batchUpdate(conn, list, new ManagedStatement.ValueMapper<TransactionComInfo>() {
            @Override
            public List<ManagedValue> map(TransactionComInfo item) {
                if (item.getId()!= null && item.getId().length()!=0){
                    return ImmutableList.of(
                        ManagedValueFactory.stringVal(limit(item.getStatusMessage(), 50000)),
                        ManagedValueFactory.stringVal(limit(item.getErrorMessage(), 50000)),
                        ManagedValueFactory.longVal(item.getId())
                    );
                }
                return ImmutableList.of();
            }
        }, new ManagedStatement.SQLExceptionHandler() {
            @Override
            public void handle(SQLException sqle) throws SQLException {
                String identifyingInfo = 
                        (wfId != null) ? ("WF_ID=" + wfId) :
                        "Unknown";
                
                DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle, identifyingInfo);
            }
        });
    }

    /**
     * Returns the tokenized file list stored in FILENAME_LIST: Translate items take the session's
     * temporary outbound file names, and GetData, SendData and ErrorHandler items take their own
     * file list only when they archive data. Every other case stores an empty string.
     */
    public String getFileNames(IWorkflowItem item) 
    {
        String retString = "";
        if(item instanceof Translate)
        {
            retString = tokenizeOutboundFiles(item.getWfSession().getImmutableTmpOutboundFileNames());
        }
        else if(item.archiveTransactionData() )
        {
            if (item instanceof GetData || item instanceof SendData || item instanceof ErrorHandler) {
                List<String> listToTokenize = ImmutableList.copyOf(item.getFileList());
                retString = tokenize(listToTokenize);
            }
        }

        return retString;
    }
    
    /**
     * Inverse of getFileNames when loading: Translate data goes back to the session, and the other
     * three types get their own file list. Item types not listed here ignore the stored value.
     */
    public void setFileNames(WFSession session, IWorkflowItem item, String fileNames) {
        if(item instanceof GetData)
        {
            item.setFileList(untokenizeArrayList(fileNames));
            // The inbound data stream map is rebuilt from the restored file list, so it must come
            // after setFileList.
            session.setInboundDataStreamMap(GeneralUtil.getDSMapFromWFItem(item, session));
        } 
        else if(item instanceof Translate)
        {
            session.setTmpOutboundFileNames(untokenizeOutboundFiles(fileNames, session));
        }
        else if (item instanceof SendData)
        {
            item.setFileList(untokenizeArrayList(fileNames));
        }
        else if(item instanceof ErrorHandler)
        {
            item.setFileList(untokenizeArrayList(fileNames));
        }
    }

    /**
     * For each given workflow, saves its session's transaction and then the workflow itself. Each
     * step has its own catch, so a failure is printed and the next step and the next workflow
     * still run.
     */
    public void updateBYPassedIncompleteWorkflows(List<Workflow> list) throws Exception {
        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;
        try {
            conn = DBPool.getConnection();

            try {
                for (Workflow wf : list) {
                    try {
                        // The transaction is saved first, so an unsaved transaction has its id
                        // when the workflow row is written.
                        saveTransactionItem(wf.getWfSession().getTransaction(), wf.getWfSession());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        saveWorkFlowItem(wf);
                    } catch (Exception e) {
                        e.printStackTrace();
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

    /* Sets the trans time of the given transactions to the time elapsed since their start */
    public void cleanupNullTranstimeTransactions(Connection conn, List<String> list) throws Exception {
        // Example: a START_TIME of 10:00:00.000 and a NOW(3) of 10:00:02.500 give 2,500,000
        // microseconds, which is stored as 2500 milliseconds; a null or empty list runs no SQL.
        if (list == null || list.size() == 0) {
            return;
        }
        final ManagedStatement mstmt = new ManagedStatement("UPDATE bg_transaction " +
                "SET TRANS_TIME = TIMESTAMPDIFF(MICROSECOND, START_TIME, NOW(3)) / 1000  WHERE TRANS_ID=?");
        mstmt.batchUpdate(conn, list, new ManagedStatement.ValueMapper<String>() {
			@Override
			public List<ManagedValue> map(String txnId) {
				return ImmutableList.of(ManagedValueFactory.stringVal(txnId));
			}
        }, new ManagedStatement.SQLExceptionHandler() {
			@Override
			public void handle(SQLException sqle) {
				DBSQLQueue.addSQLToQueue(mstmt.toSQL(), sqle);
			}
		});
    }
    
    public List<String> getAllNullTranstimeTransactions(String hostAddress) throws Exception{
        Set<String> transIds = new HashSet<String>();

        try (Connection conn = DBPool.getConnection()) {

            List<String> statuses = 
                        Lists.<String>newArrayList(
                                "'PROCESSING'",
                                "'QUEUED'",
                                "'QUEUED_FOR_REPROCESS'");

            String statusList = Joiner.on(", ").join(statuses);
            // The explicit IS NOT NULL matters because NOT IN is not true for a NULL status, so
            // those rows would drop out anyway; it states that exclusion directly.
            String bgtQuery = 
                    "SELECT bgt.trans_id from bg_transaction bgt " +
                    "WHERE bgt.hostname IN (?,'127.0.0.1') " +
                    "AND bgt.TRANS_TIME IS NULL "+ 
                    "AND (bgt.STATUS NOT IN ( "+statusList+" ) " +
                    "AND bgt.STATUS IS NOT NULL)";
            
            try(PreparedStatement stmt = conn.prepareStatement(bgtQuery)){
                stmt.setString(1, hostAddress);
                try(ResultSet rs = stmt.executeQuery()){
                    while(rs.next()){
                        transIds.add(rs.getString(1));
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        } 
        return transIds.stream().sorted().collect(Collectors.toList());
    }
    
    /**
     * Fills in a missing TRANS_TIME for this host's finished transactions, using the time elapsed
     * since their START_TIME. The lookup uses its own connection, and the batch update runs on
     * conn, which the finally closes.
     */
    public void updateNullTranstimeTransactions(String hostAddress) throws Exception {
        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;
        try {
            conn = DBPool.getConnection();
            List<String> list = getAllNullTranstimeTransactions(hostAddress);
            try {
                cleanupNullTranstimeTransactions(conn, list);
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
