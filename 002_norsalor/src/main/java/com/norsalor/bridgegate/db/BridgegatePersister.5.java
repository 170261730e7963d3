package com.norsalor.bridgegate.db;

import com.google.common.base.Strings;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleLog;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.services.ServiceLog;
import com.norsalor.bridgegate.workflow.WorkflowKey;
import com.norsalor.util.Timer;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgegatePersister extends DBUtils {

    ArrayList<Transaction> getTransactionsBy(String accountName, int offset, int numRecords, Connection conn, boolean includeWorkflow, String ipAddress) throws Exception {
        Log.debug(this.getClass()," getTransactionsBy() -noSearchParams- started.");
        Timer timer = new Timer();
        timer.start();

        ArrayList<Transaction> retList= new ArrayList<Transaction>();
        AdminPersister db = AdminPersister.getInstance();
        StringBuilder queryCheck = new StringBuilder();

        queryCheck.append("SELECT ").append("TRANS_ID,ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME,TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
        queryCheck.append(" FROM bg_transaction");
        // An empty, null or "ALL" account name selects every account; ACCOUNT_ID IS NOT NULL keeps
        // the WHERE in place so the optional AND filters can always be appended.
        if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")) {
            // getAccountByName's result is used without a null check, so an unknown account name
            // fails here before any query runs.
            Account account = db.getAccountByName(accountName);
            queryCheck.append(" WHERE ACCOUNT_ID = ").append(quote(account.getAccountId()));
        } else {
            queryCheck.append(" WHERE ACCOUNT_ID IS NOT NULL");
        }
        
        if (ipAddress != null && ipAddress.length() > 0 && !ipAddress.toUpperCase().equalsIgnoreCase("ALL")) {
            queryCheck.append(" AND HOSTNAME = ").append(quote(ipAddress));
        }
        
        queryCheck.append(" ORDER BY START_TIME DESC, TRANS_ID DESC ");
        
        // A numRecords of 0 means no LIMIT, returning every matching row; otherwise "LIMIT
        // offset,count" skips offset rows, e.g. offset 20 and numRecords 10 gives rows 21 to 30.
        if (numRecords != 0) {
            queryCheck.append(" LIMIT ");
            queryCheck.append(offset);
            queryCheck.append(",");
            queryCheck.append(numRecords);
        }
        
        // A caller may pass its own connection, but it is closed in the finally block either way,
        // so it cannot be reused afterwards.
        if(conn == null) {
            conn = DBPool.getConnection();
        }
        PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());
        ResultSet result = null;

        try {
            Log.debug(this.getClass(),queryCheck);
            result = stmt.executeQuery();

            retList= fillInTransactions(result, includeWorkflow);       
	} finally {
            closeDBObjects(result, stmt, conn);
        }
        timer.stop();
        
        Log.debug(this.getClass()," getTransactionsBy() -noSearchParams- Query Execution Time: " + timer.getTime() + " seconds.");
        return retList;
    }
    
    public  ArrayList<TransactionLink> getTransactionLinksByRoot(String rootId) throws Exception{
        ArrayList<TransactionLink> retList = new ArrayList<TransactionLink>();
        StringBuilder query = new StringBuilder("SELECT LINKED_TRANS_ID,LINKED_WF_ID,TYPE,LINK_DATE FROM ");
        query.append("bg_transaction_link WHERE ROOT_TRANS_ID=?").append(" ORDER BY LINK_DATE DESC");
        Connection conn = DBPool.getConnection();
        PreparedStatement stmt = conn.prepareStatement(query.toString());
        ResultSet result = null;
        try {
            stmt.setString(1, rootId);
            Log.debug(this.getClass(),query);
            result = stmt.executeQuery();
            while (result != null && result.next()) {
                 String lnkid = result.getString("LINKED_TRANS_ID");
                 String wfid = result.getString("LINKED_WF_ID");
                 String type = result.getString("TYPE");
                 Timestamp startTime = getTimeStamp(result, "LINK_DATE");
                 // getTimeStamp's result is dereferenced directly, so a null LINK_DATE would throw
                 // here.
                 retList.add(new TransactionLink(rootId, lnkid, wfid, type, startTime.getTime(), true));
             }
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        
        
        return retList;
    }
    
       public  ArrayList<TransactionLink> getTransactionLinksByLinkedTransID(String id) throws Exception{
        ArrayList<TransactionLink> retList = new ArrayList<TransactionLink>();
        StringBuilder query = new StringBuilder("SELECT ROOT_TRANS_ID,LINKED_TRANS_ID, LINKED_WF_ID, TYPE, LINK_DATE FROM ");
        query.append("bg_transaction_link WHERE LINKED_TRANS_ID=?").append(" ORDER BY LINK_DATE DESC");
        Connection conn = DBPool.getConnection();
        PreparedStatement stmt = conn.prepareStatement(query.toString());
        ResultSet result = null;
        try {
            stmt.setString(1, id);
            Log.debug(this.getClass(),query);
            result = stmt.executeQuery();
            while (result != null && result.next()) {
                 String rootId = result.getString("ROOT_TRANS_ID");
                 String lnkid = result.getString("LINKED_TRANS_ID");
                 String wfid = result.getString("LINKED_WF_ID");
                 String type = result.getString("TYPE");
                 Timestamp startTime = getTimeStamp(result, "LINK_DATE");
                 retList.add(new TransactionLink(rootId, lnkid, wfid, type, startTime.getTime(), true));
             }
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        
        return retList;
    }
    
    private ArrayList<Transaction> fillInTransactions(ResultSet result, boolean includeWorkflow) throws Exception {
        ArrayList<Transaction> retList = new ArrayList<Transaction>();

        try {
            // isClosed is checked before next() so a closed result set yields an empty list
            // instead of an exception.
            while (result != null && !result.isClosed() && result.next()) {

                Transaction trans = new Transaction(result.getString("TRANS_ID"), AdminPersister.getAccountNameById(result.getString("ACCOUNT_ID")), result.getString("WORKFLOW_GROUP"), result.getString("WORKFLOW_NAME"));
                trans.setComment(result.getString("COMMENTS"));
                trans.setHostAddress(result.getString("HOSTNAME"));

                long transTime = result.getLong("TRANS_TIME");
                trans.setTotalTransactionTime(transTime);
                trans.setBeginTransactionTime(getTimeFromTimeStamp(result, "START_TIME"));
                // A negative TRANS_TIME is clamped to 0 for setValues, while
                // setTotalTransactionTime still receives the raw value.
                trans.setValues(getTimeFromTimeStamp(result, "START_TIME"), transTime > 0 ? transTime : 0);
                String status = result.getString("STATUS");
                // A missing or empty status is reported as STATUS_ERROR rather than left blank.
                if (status == null || (status != null && status.length() == 0)) {
                    trans.setStatus(Transaction.STATUS_ERROR);
                } else {
                    trans.setStatus(status);
                }

                if (includeWorkflow) {
                    // A workflow that cannot be loaded only leaves the item unset; the transaction
                    // is still added.
                    try {
                        trans.setWorkflowItem(WorkFlowPersister.getInstance().getWorkFlow(trans.getTransactionId(), -1));
                    } catch (Exception ex) {
                        Log.debug(this.getClass(), " fillInTransactions()1  " + (ex != null ? ex.getMessage() : "null"));
                    }
                }

                retList.add(trans);
            }
        } catch (Exception ex) {
            Log.debug(this.getClass(), " fillInTransactions()2 " + (ex != null ? ex.getMessage() : "null"));
        }
        return retList;
    }

    private Transaction fillInTransaction(ResultSet result, boolean includeWorkflow) throws Exception {
        Transaction trans = null;
        // Only the first row is read; any further rows in the result set are ignored, and null is
        // returned when there is none.
        if (result != null && !result.isClosed() && result.next()) {


            String id = result.getString("TRANS_ID");
            String accountName = AdminPersister.getAccountNameById(result.getString("ACCOUNT_ID"));
            String comGrp = result.getString("WORKFLOW_GROUP");
            String comName = result.getString("WORKFLOW_NAME");
            String hostname = result.getString("HOSTNAME");
            String comment = LocalizedText.expandCoreSubString(result.getString("COMMENTS"));
            String status = LocalizedText.expandCoreSubString(result.getString("STATUS"));
            String statusMessage = LocalizedText.expandCoreSubString(result.getString("STATUS_MSG"));

            trans = new Transaction(id, accountName, comGrp, comName);
            trans.setHostAddress(hostname);
            trans.setStatusMessage(statusMessage);
            trans.setComment(comment);
            trans.setWorkflowId(id);

            long transTime = result.getLong("TRANS_TIME");
            trans.setTotalTransactionTime(transTime);
            trans.setBeginTransactionTime(getTimeFromTimeStamp(result, "START_TIME"));
            trans.setValues(getTimeFromTimeStamp(result, "START_TIME"), transTime > 0 ? transTime : 0);
            trans.setStatus(status);
            // Each transaction read here issues a separate query for its links, using its own
            // pooled connection.
            trans.setTransactionLinks(getTransactionLinksByRoot(id));
            if (includeWorkflow) {
                try {
                    trans.setWorkflowItem(WorkFlowPersister.getInstance().getWorkFlow(trans.getTransactionId(),-1));
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }

        return trans;
    }

    
    public ArrayList<ServiceLog> getServiceStatusLog(Service service, int rowcnt) throws Exception {
        ArrayList<ServiceLog> retList = new ArrayList<ServiceLog>();

        // A null service yields an empty list without touching the database.
        if (service == null) {
            return retList;
        }

        StringBuilder queryCheck = new StringBuilder("SELECT DATE_TIME, ");
        queryCheck.append("get_wf_group_from_xref(WORKFLOW_GROUP_XREF) AS WF_GROUP, ");
        queryCheck.append("get_name_from_xref(WORKFLOW_NAME_XREF) AS WF_NAME, ");
        queryCheck.append("get_name_from_xref(SERVICE_NAME_XREF) AS SERVICE_NAME, ");
        queryCheck.append("STATUS, TRANSACTION_IDS ");
        queryCheck.append("FROM bg_service_history ");
        queryCheck.append("WHERE ACCOUNT_ID = ? ");
        queryCheck.append("AND WORKFLOW_GROUP_XREF = ? ");
        queryCheck.append("AND WORKFLOW_NAME_XREF = ? ");
        queryCheck.append("AND SERVICE_NAME_XREF = ? ");
        // rowcnt is appended directly as the row count, so it must be non-negative; 0 returns no
        // rows.
        queryCheck.append("ORDER BY DATE_TIME DESC LIMIT 0,").append(rowcnt);
               
        Log.debug(this.getClass(),queryCheck);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;

        try {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(queryCheck.toString());

            AdminPersister db = AdminPersister.getInstance();
            Account account = db.getAccountByName(service.getAccountName());

            stmt.setString(1, account.getAccountId());
            stmt.setInt(2, BridgeGateController.getWFGroupIdByName(service.getAccountName(), service.getWFGroup()));
            stmt.setInt(3, WorkFlowPersister.getWFIdByName(service.getAccountName(), service.getWFGroup(), service.getContainingWorkflow()));
            stmt.setInt(4, Integer.valueOf(BridgeGateController.getXRefName(service.getName())));

            result = stmt.executeQuery();
            
            // consecutive rows with the same transaction ids are listed once
            String pre = "";
            while (result.next()) {
                ServiceLog sl = new ServiceLog();
                sl.setWFGroup(result.getString("WF_GROUP"));
                sl.setWFName(result.getString("WF_NAME"));
                sl.setName(result.getString("SERVICE_NAME"));
                sl.setStatus(result.getString("STATUS"));
                sl.setLogDate(getTimeStamp(result, "DATE_TIME"));
                
                String tranId = result.getString("TRANSACTION_IDS");
                sl.setTransactionIds(tranId);
                // An empty TRANSACTION_IDS value is always kept, even when the previous row was
                // also empty; only repeated non-empty ids are dropped. A null value would throw
                // here.
                if (tranId.length() == 0 || !tranId.equals(pre)) {
                    retList.add(sl);                
                }
                
                pre = tranId;
            }
        } finally {
            // The connection is passed as null here and closed separately with closeConnection.
            closeDBObjects(result, stmt, null);
            closeConnection(conn, false);
        }
        
        return retList;
    }
    
    public Map<String, List<ServiceLog>> getAllLastServiceStatusLog() throws Exception {
        Map<String, List<ServiceLog>> retMap = new HashMap<String, List<ServiceLog>>(1);
        StringBuilder queryCheck = new StringBuilder("SELECT ");
        queryCheck.append("DATE_TIME, bg_service_history.ACCOUNT_ID, ");
        queryCheck.append("get_wf_group_from_xref(bg_service_history.WORKFLOW_GROUP_XREF) AS WF_GROUP, ");
        queryCheck.append("get_name_from_xref(bg_service_history.WORKFLOW_NAME_XREF) AS WF_NAME, ");
        queryCheck.append("get_name_from_xref(bg_service_history.SERVICE_NAME_XREF) AS SERVICE_NAME, ");
        queryCheck.append("STATUS, TRANSACTION_IDS ");
        queryCheck.append("FROM ");
        queryCheck.append("(SELECT ");
        queryCheck.append("ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SERVICE_NAME_XREF, MAX(DATE_TIME) AS LAST_DATE_TIME ");
        queryCheck.append("FROM ");
        queryCheck.append("bg_service_history ");
        queryCheck.append("GROUP BY ");
        // The subquery picks the newest DATE_TIME per account, workflow group, workflow and
        // service; the join below brings back the full row for that time.
        queryCheck.append("ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SERVICE_NAME_XREF) AS latest_logs ");
        queryCheck.append("INNER JOIN ");
        queryCheck.append("bg_service_history ");
        queryCheck.append("ON ");
        queryCheck.append("bg_service_history.ACCOUNT_ID = latest_logs.ACCOUNT_ID AND ");
        queryCheck.append("bg_service_history.WORKFLOW_GROUP_XREF = latest_logs.WORKFLOW_GROUP_XREF AND ");
        queryCheck.append("bg_service_history.WORKFLOW_NAME_XREF = latest_logs.WORKFLOW_NAME_XREF AND ");
        queryCheck.append("bg_service_history.SERVICE_NAME_XREF = latest_logs.SERVICE_NAME_XREF AND ");
        queryCheck.append("bg_service_history.DATE_TIME = latest_logs.LAST_DATE_TIME ");
               
        Log.debug(this.getClass(),queryCheck);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;

        try {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(queryCheck.toString());
            result = stmt.executeQuery();

            AdminPersister db = AdminPersister.getInstance();
            
            while (result.next()) {
                ServiceLog sl = new ServiceLog();
                String accountId = result.getString("ACCOUNT_ID");
                Account account = db.getAccountById(accountId);
                sl.setAccountName(account != null ? account.getAccountName() : accountId);
                sl.setWFGroup(result.getString("WF_GROUP"));
                sl.setWFName(result.getString("WF_NAME"));
                sl.setName(result.getString("SERVICE_NAME"));
                sl.setStatus(result.getString("STATUS"));
                sl.setLogDate(getTimeStamp(result, "DATE_TIME"));
                
                String tranId = result.getString("TRANSACTION_IDS");
                sl.setTransactionIds(tranId);

                // The key is a plain concatenation with no separator, so distinct tuples such as
                // "ab"+"c" and "a"+"bc" map to the same key and the later row replaces the earlier
                // one.
                String key = sl.getAccountName() + sl.getWFGroup() + sl.getWFName() + sl.getName();
                List<ServiceLog> l = new ArrayList<ServiceLog>(1);
                l.add(sl);
                // put replaces any earlier entry with the same key, so when several rows share the
                // latest DATE_TIME for one group only the last one read survives.
                retMap.put(key, l);
            }
        } finally {
            closeDBObjects(result, stmt, null);
            closeConnection(conn, false);
        }
        
        return retMap;
    }
    
    public ArrayList<ScheduleLog> getScheduleStatusLog(Schedule schedule, int rowcnt) throws Exception {
        return getScheduleStatusLog(schedule, rowcnt, null);
    }
    
    private void addStatusFilter(StringBuilder queryCheck,  List<String> status) {
        
        // A null or empty list, or one holding only null or empty strings, adds no filter, so
        // every status matches.
        if (status == null || status.size() == 0) {
            return;
        }
        
        String statusText = "";
        boolean includeAnd = false;
        
        for (String s : status) {
            if (!Strings.isNullOrEmpty(s)) {
                if (!includeAnd) {
                   includeAnd = true; 
                } else {
                   statusText += " OR "; 
                }
                // escape backslashes and quotes so the value stays inside the literal
                statusText += " STATUS like '%" + s.replace("\\", "\\\\").replace("'", "''") + "%'";
            }
        }
        
        // The OR terms are wrapped in parentheses so they combine with the preceding ACCOUNT_ID
        // and XREF conditions as one AND clause; without them OR would bind looser and leak rows
        // from other accounts.
        if (includeAnd) {
            queryCheck.append(" AND ( ").append(statusText).append(")");            
        }
    }

    public ArrayList<ScheduleLog> getScheduleStatusLog(Schedule schedule, int rowcnt, List<String> status) throws Exception {
        ArrayList<ScheduleLog> retList = new ArrayList<ScheduleLog>();

        if (schedule == null) {
            return retList;
        }

        StringBuilder queryCheck = new StringBuilder("SELECT DATE_TIME, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) AS WORKFLOW_NAME, SCHEDULE_INTERVAL, STATUS, TRANSACTION_IDS FROM bg_schedule_history");
        
        // The placeholder count differs by branch (2, 4 or 3), and the setters below must follow
        // the same branch order to bind every parameter.
        if (schedule.isSystemSchedule()) {
            queryCheck.append(" WHERE ACCOUNT_ID = ? AND SCHEDULE_NAME_XREF = ?");
            addStatusFilter(queryCheck, status);            
        } else if (schedule.isRealTime()) {
            queryCheck.append(" WHERE TYPE = 'REAL_TIME' AND ACCOUNT_ID = ? AND WORKFLOW_GROUP_XREF = ? AND WORKFLOW_NAME_XREF = ? AND SCHEDULE_NAME_XREF = ?");
            addStatusFilter(queryCheck, status);            
        } else {
            queryCheck.append(" WHERE ACCOUNT_ID = ? AND (     SCHEDULE_WF_GROUP_XREF IS NOT NULL     AND SCHEDULE_WF_GROUP_XREF = ?     AND SCHEDULE_NAME_XREF = ? ) AND (TYPE IS NULL OR TYPE = 'LAST' OR TYPE = 'null')");
            addStatusFilter(queryCheck, status);            
        }
        queryCheck.append(" ORDER BY DATE_TIME DESC LIMIT 0,").append(rowcnt);
               
        Log.debug(this.getClass(),queryCheck);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;

        try {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(queryCheck.toString());

            AdminPersister db = AdminPersister.getInstance();
            // The returned account is not used.
            db.getAccountByName(schedule.getAccountName());

            if (schedule.isSystemSchedule()) {
                // System schedule history rows are stored under account id -1.
                stmt.setInt(1, -1);
                stmt.setInt(2, Integer.valueOf(BridgeGateController.getXRefName(schedule.getName())));
            } else if (schedule.isRealTime()){
                stmt.setInt(1, AdminPersister.getAccountIdByName(schedule.getAccountName()));
                stmt.setInt(2, BridgeGateController.getWFGroupIdByName(schedule.getAccountName(), schedule.getWfGroup()));
                stmt.setString(3, schedule.getContainingWorkflow());
                stmt.setInt(4, WorkFlowPersister.getWFIdByName(schedule.getAccountName(), schedule.getWfGroup(), schedule.getName()));
            } else {
                
                stmt.setInt(1, AdminPersister.getAccountIdByName(schedule.getAccountName()));
                stmt.setInt(2, BridgeGateController.getWFGroupIdByName(schedule.getAccountName(), schedule.getWfGroup()));
                stmt.setInt(3, WorkFlowPersister.getWFIdByName(schedule.getAccountName(), schedule.getWfGroup(), schedule.getName()));
            }
            result = stmt.executeQuery();
            
            // consecutive rows with the same transaction ids are listed once
            String pre = "";
            while (result.next()) {
                ScheduleLog sl = new ScheduleLog();
                sl.setWFGroup(result.getString("WORKFLOW_GROUP"));
                sl.setWFName(result.getString("WORKFLOW_NAME"));
                sl.setInterval(result.getString("SCHEDULE_INTERVAL"));
                sl.setStatus(result.getString("STATUS"));
                sl.setLogDate(getTimeStamp(result, "DATE_TIME"));
                
                String tranId = result.getString("TRANSACTION_IDS");                
                sl.setTransactionIds(tranId);
                // An empty TRANSACTION_IDS value is always kept, even when the previous row was
                // also empty; only repeated non-empty ids are dropped. A null value would throw
                // here.
                if (tranId.length() == 0 || !tranId.equals(pre)) {
                    retList.add(sl);                
                }
                
                pre = tranId;
            }
        } finally {
            closeDBObjects(result, stmt, null);
            closeConnection(conn, false);
        }
        
        return retList;
    }

   public List<Schedule> getDynamicSchedules() throws Exception {

        StringBuilder sql = new StringBuilder("SELECT ACCOUNT_ID,")
                .append(" get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP,")
                .append(" get_name_from_xref(WORKFLOW_NAME_XREF) AS WORKFLOW_NAME,")
                .append(" get_wf_group_from_xref(SCHEDULE_WF_GROUP_XREF) AS SCHEDULE_WF_GROUP,")
                .append(" get_name_from_xref(SCHEDULE_NAME_XREF) AS SCHEDULE_NAME,")
                .append(" NEXT_RUN_TIME")
                .append(" FROM bg_schedule_history")
                .append(" WHERE TYPE=").append(quote("DYNAMIC"));
        
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        ArrayList<Schedule> scheds= new ArrayList<Schedule>();
        // One Calendar is reused for every row; this is correct only if setRunOnce keeps its own
        // copy of the time.
        Calendar runTime = Calendar.getInstance();
        try {
                conn = DBPool.getConnection();
                // If no connection is available an empty list is returned instead of failing, so
                // startup can continue while the database is down.
                if(conn == null){
                    Log.debug(this.getClass(), "Database is down..Can not load dynamic schedules.");
                    return scheds;
                }
                stmt = conn.prepareStatement(sql.toString());
                result = stmt.executeQuery();
                while (result.next()) {
                    try {
						String acctName = AdminPersister.getAccountNameById(result.getString("ACCOUNT_ID"));
						String wfGroupToExecute = result.getString("WORKFLOW_GROUP");
						String wfNameToExecute = result.getString("WORKFLOW_NAME"); 
						Schedule sched = new Schedule();
						sched.setAccountName(acctName);
						sched.setWfGroup(result.getString("SCHEDULE_WF_GROUP"));
						sched.setName(result.getString("SCHEDULE_NAME"));
						sched.addWorkflow(new WorkflowKey(acctName, wfGroupToExecute, wfNameToExecute));
						runTime.setTime(getTimeStamp(result, "NEXT_RUN_TIME"));
						sched.setRunOnce(runTime);
						scheds.add(sched);
					} catch (Exception ex) {
						Log.debug(this.getClass(), "getDynamicSchedules() error: ", ex);
					}
                }
                
            } finally {
                closeDBObjects(result, stmt, conn);
            }
        return scheds;
   }
   
    
}
