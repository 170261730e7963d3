package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionStats;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.util.Timer;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * A data access object for bridgegate .
 */
public class BridgegatePersister extends DBUtils {

    private static final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Gets a List containing the the transaction count and array of the
     * Transactions on the given date
     *
     * @param date2Query date in the form yyyy-MM-dd
     * @return A List containing the count and the list of transactions
     * @throws Exception
     */
    public List<Object> getTransactionsByIdDate(String date2Query) throws Exception {
        Log.debug(this.getClass(), " getTransactionsByIdDate() started.");
        Timer timer = new Timer();
        timer.start();

        // build query filter based on params
        List<Object> transactionsInfo = new ArrayList<Object>();
        // Uses a local formatter so parsing does not touch the shared static instances. An input
        // that is not in yyyy-MM-dd form throws a ParseException before any connection is taken.
        SimpleDateFormat transactionDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date dateObj = transactionDateFormatter.parse(date2Query);

        //0 query count options
        StringBuilder queryCheckCount = new StringBuilder("SELECT ").append("count(*) as COUNT ");
        queryCheckCount.append(" FROM bg_transaction WHERE ");
        // The day is covered from 00:00:00 to 23:59:59 inclusive, on BG_TIMESTAMP rather than
        // START_TIME.
        addDate(queryCheckCount, dateObj, true, " BG_TIMESTAMP >= ", " 00:00:00 ");
        addDate(queryCheckCount, dateObj, true, " AND  BG_TIMESTAMP <= ", " 23:59:59 ");

        //1 query options
        StringBuilder queryCheck = new StringBuilder("SELECT ").append("TRANS_ID,ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME,TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
        queryCheck.append("  FROM bg_transaction WHERE ");
        addDate(queryCheck, dateObj, true, " BG_TIMESTAMP >= ", " 00:00:00 ");
        addDate(queryCheck, dateObj, true, " AND  BG_TIMESTAMP <= ", " 23:59:59 ");

        //connect
        final Connection conn = DBPool.getConnection();
        try {
                //0 execute count query
                Log.debug(this.getClass(), queryCheckCount);
                PreparedStatement stmt = null;
                ResultSet result = null;
                int count;
                try {
                    stmt = conn.prepareStatement(queryCheckCount.toString());
                    result = stmt.executeQuery();
                    // count(*) always returns exactly one row, so the next() result is not
                    // checked.
                    result.next();
                    count = result.getInt("COUNT");
                } finally {
                    closeDBObjects(result, stmt, null);
                }
                // Result layout: index 0 holds the Integer count, and index 1 holds the list of
                // transactions. Callers depend on this order.
                transactionsInfo.add(count);

                //1 execute query
                Log.debug(this.getClass(), queryCheck);
                PreparedStatement stmt1 = null;
                ResultSet result1 = null;
                try {
                    stmt1 = conn.prepareStatement(queryCheck.toString());
                    result1 = stmt1.executeQuery();
                    transactionsInfo.add(fillInTransactions(result1, false));
                } finally {
                    // The connection is closed here and again in the outer finally. This keeps it
                    // closed even when the count query fails before this block is reached.
                    closeDBObjects(result1, stmt1, conn);
                }
        } finally {
            closeDBObjects(null, null, conn);
        }
        timer.stop();
        Log.debug(this.getClass(), " getTransactionByIdRange() Query Execution Time: " + timer.getTime() + " seconds.");
        return transactionsInfo;
    }

    /**
     * Gets a List containing the the transaction count and array of the
     * Transactions with the given ids
     *
     * @param txnIds
     * @param includeWorkflow
     * @return A List containing the count and the list of transactions
     * @throws Exception
     */
    public List<Object> getTransactionsByIdList(String[] txnIds, boolean includeWorkflow) throws Exception {
        Log.debug(this.getClass(), " getTransactionByIdRange() started.");
        Timer timer = new Timer();
        timer.start();

        // build query filter based on params
        List<Object> transactionsInfo = new ArrayList<Object>();

        //0 query count options
        StringBuilder queryCheckCount = new StringBuilder("SELECT ").append("count(*) as COUNT ");
        // A null id array counts as zero ids, so the IN clause becomes "IN (NULL)" instead of
        // failing.
        int idCount = txnIds == null ? 0 : txnIds.length;
        queryCheckCount.append(" FROM bg_transaction WHERE ").append(inPlaceholders("TRANS_ID", idCount));
        //1 query options
        StringBuilder queryCheck = new StringBuilder("SELECT ").append("TRANS_ID,ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME,TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
        queryCheck.append("  FROM bg_transaction WHERE ").append(inPlaceholders("TRANS_ID", idCount));
        //connect
        final Connection conn = DBPool.getConnection();
        try {
                //0 execute count query
                Log.debug(this.getClass(), queryCheckCount);
                PreparedStatement stmt = null;
                ResultSet result = null;
                int count;
                try {
                    stmt = conn.prepareStatement(queryCheckCount.toString());
                    // Both statements are built from the same idCount, so the same bindings apply
                    // to each.
                    bindStrings(stmt, txnIds);
                    result = stmt.executeQuery();
                    result.next();
                    count = result.getInt("COUNT");
                } finally {
                    closeDBObjects(result, stmt, null);
                }
                transactionsInfo.add(count);

                //1 execute query
                Log.debug(this.getClass(), queryCheck);
                PreparedStatement stmt1 = null;
                ResultSet result1 = null;
                try {
                    stmt1 = conn.prepareStatement(queryCheck.toString());
                    bindStrings(stmt1, txnIds);
                    result1 = stmt1.executeQuery();
                    transactionsInfo.add(fillInTransactions(result1, includeWorkflow));
                } finally {
                    closeDBObjects(result1, stmt1, conn);
                }
        } finally {
            closeDBObjects(null, null, conn);
        }
        timer.stop();
        Log.debug(this.getClass(), " getTransactionByIdRange() Query Execution Time: " + timer.getTime() + " seconds.");
        return transactionsInfo;
    }

    /**
     * Gets a List of Transactions for the given account and Workflow Group
     *
     * @param accountName
     * @param wfGroup
     * @param startCnt
     * @param endCnt
     * @param accnts
     * @param conn
     * @param includeWorkflow
     * @param ipAddress
     * @return A List of Transactions in the given range
     * @throws Exception
     */
    ArrayList<Transaction> getTransactionByWfGroup(String accountName, String wfGroup, int startCnt, int endCnt, String accnts[], Connection conn, boolean includeWorkflow, String ipAddress) throws Exception {
        Log.debug(this.getClass(), " getTransactionByWfGroup() started.");
        Timer timer = new Timer();
        timer.start();
        ArrayList<Transaction> retList = new ArrayList<Transaction>();
        AdminPersister db = AdminPersister.getInstance();

        //1 query options
        StringBuilder queryCheck = new StringBuilder("SELECT ").append("TRANS_ID,ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME,TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
        queryCheck.append(" FROM bg_transaction");

        // "ALL" in any letter case, an empty name or null means the query is not narrowed to one
        // account. In that case the accnts array of names decides the filter.
        if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")) {
            Account account = db.getAccountByName(accountName);
            queryCheck.append(" WHERE ACCOUNT_ID = ").append(quote(account.getAccountId()));
        } else {
            // Names that do not resolve to an account, or that resolve to one with no id, are
            // skipped. If none resolve, an empty array is passed to generateInStatement.
            if (accnts != null) {  //'accnts' contains accounts names
                List<String> list = new ArrayList<String>();
                Account account = null;
                for (String accnt : accnts) {
                    account = db.getAccountByName(accnt);
                    if (account != null && account.getAccountId() != null && !account.getAccountId().isEmpty()) {
                        list.add(account.getAccountId());
                    }
                }
                String[] accntIds = new String[list.size()];
                accntIds = list.toArray(accntIds);
                String queryString = generateInStatement("ACCOUNT_ID", accntIds);
                queryCheck.append(" WHERE ").append(queryString);

            } else {  //the WHERE clause needs a condition for the following ANDs
                queryCheck.append(" WHERE ACCOUNT_ID IS NOT NULL");
            }
        }
        // Hostname
        boolean filterByHost = ipAddress != null && ipAddress.length() > 0 && !ipAddress.toUpperCase().equalsIgnoreCase("ALL");
        if (filterByHost) {
            queryCheck.append(" AND HOSTNAME = ?");
        }
        //group
        if (wfGroup != null && wfGroup.length() > 0) {
            // The group id is looked up by account name and group name, so the same group name can
            // map to different ids for different accounts.
            queryCheck.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(accountName, wfGroup));
        } else {
            queryCheck.append(" AND WORKFLOW_GROUP_XREF IS NOT NULL");
        }
        // TRANS_ID is a tiebreaker that keeps paging stable when several rows share a START_TIME.
        queryCheck.append(" ORDER BY START_TIME DESC, TRANS_ID DESC ");
        // An endCnt of zero means no paging, so every matching row is returned. Otherwise
        // MySQL-style "LIMIT offset,count" applies, for example startCnt 20 and endCnt 10 gives
        // rows 21 through 30.
        if (endCnt != 0) {
            queryCheck.append(" LIMIT ").append(startCnt).append(",").append(endCnt);
        }
        //connect
        if (conn == null) {
            conn = DBPool.getConnection();
        }
        PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());
        ResultSet result = null;
        try {
            if (filterByHost) {
                stmt.setString(1, ipAddress);
            }
            //1 execute query
            Log.debug(this.getClass(), queryCheck);
            result = stmt.executeQuery();
            retList = fillInTransactions(result, includeWorkflow);

        } finally {
            closeDBObjects(result, stmt, conn);
        }
        timer.stop();
        Log.debug(this.getClass(), " getTransactionByWfGroup() Query Execution Time: " + timer.getTime() + " seconds.");
        return retList;

    }

       /**
     * Gets a List containing the the transaction count and array of the
     * Transactions for a given account and workflow group. startCnt and endCnt are the row offset and page 
     * size for pagination.
     *
     * @param accountName
     * @param wfGroup
     * @param startCnt
     * @param endCnt
     * @param accnts
     * @param includeWorkflow
     * @param ipAddress
     * @return A List containing the transaction count and array of the
     *         Transactions in the given range
     * @throws Exception
     */
    public List<Object> getTransactionsInfo(String accountName, String wfGroup, int startCnt, int endCnt, String accnts[], boolean includeWorkflow, String ipAddress) throws Exception {
        Log.debug(this.getClass(), " getTransactionsInfo() -for group search- started.");
        Timer timer = new Timer();
        timer.start();

        List<Object> transactionsInfo = new ArrayList<Object>();
        AdminPersister db = AdminPersister.getInstance();
        
        //0 query count options
        StringBuffer queryCheck = new StringBuffer();
        queryCheck.append("SELECT ");
        queryCheck.append("count(*) as COUNT ");
        queryCheck.append(" FROM bg_transaction");
        
        if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")) {
            Account account = db.getAccountByName(accountName);
            queryCheck.append(" WHERE ACCOUNT_ID = ").append(quote(account.getAccountId()));
        } else {
            if (accnts != null) {  //'accnts' contains accounts names
                List<String> list = new ArrayList<String>();
                Account account = null;
                for (String accnt : accnts) {
                    account = db.getAccountByName(accnt);
                    if (account != null && account.getAccountId() != null && !account.getAccountId().isEmpty()) {
                        list.add(account.getAccountId());
                    }
                }
                String[] accntIds = new String[list.size()];
                accntIds = list.toArray(accntIds);
                String queryString = generateInStatement("ACCOUNT_ID", accntIds);
                queryCheck.append(" WHERE ").append(queryString);  // 'ACCOUNT_ID IN (....)'

            } else {
                queryCheck.append(" WHERE ACCOUNT_ID IS NOT NULL");
            }
        }
        //group
        if (wfGroup != null && wfGroup.length() > 0) {
            queryCheck.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(accountName, wfGroup));
        } else {
            queryCheck.append(" AND WORKFLOW_GROUP_XREF IS NOT NULL"); 
        }
        // Hostname
        boolean filterByHost = ipAddress != null && ipAddress.length() > 0 && !ipAddress.toUpperCase().equalsIgnoreCase("ALL");
        if (filterByHost) {
            queryCheck.append(" AND HOSTNAME = ?");
        }

        //connect
        Connection conn = DBPool.getConnection();
        PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());
        ResultSet result = null;

        try {
                //0 execute count query
                Log.debug(this.getClass(), queryCheck);
                if (filterByHost) {
                    stmt.setString(1, ipAddress);
                }
                result = stmt.executeQuery();
                result.next();
                int count = result.getInt("COUNT");
                transactionsInfo.add(count);
                
                //1 execute query
                transactionsInfo.add(getTransactionByWfGroup(accountName, wfGroup, startCnt, endCnt, accnts, conn, includeWorkflow, ipAddress));
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        timer.stop();
        Log.debug(this.getClass(), " getTransactionsInfo() -for group search- Query Execution Time: " + timer.getTime() + " seconds.");

        return transactionsInfo;

    }
    
        public TransactionStats getTransactionsStatsBy(String account, String wfGroup, String wfName, Date bDt, Date eDt) throws Exception{
        return getTransactionsStatsBy(account, null, wfGroup, wfName, bDt, eDt);
    }

    /**
     * Builds an INSERT ... SELECT that rolls up one day's rows per account, group and workflow
     * name into bg_transaction_summary. The DAY_OF_MONTH filter is followed by the date bounds
     * from getStartAndEndDateForQuery, with start and end both set to statsDate.
     */
    public void insertTransactionSummaryForDate(Date statsDate) throws Exception {
       Log.debug(this.getClass(), " getTransactionsStatsBy() started.");
        LocalDate theDate = new LocalDate(statsDate);
        AdminPersister.getInstance();
        long tm = System.currentTimeMillis();
        Timer timer = new Timer();
        timer.start();
        StringBuilder insertQuery = new StringBuilder();
        insertQuery.append("insert into bg_transaction_summary (ACCOUNT_ID, WF_GROUP_XREF, WF_NAME_XREF, TRANS_COUNT, TRANS_DATE, TOTAL_TIME, AVG_TIME, MAX_TIME) ");
        insertQuery.append("SELECT account_id,workflow_group_xref,workflow_name_xref,count(*) as trans_cnt,DATE(\"2020-08-06\"),sum(TRANS_TIME), avg(TRANS_TIME),max(TRANS_TIME)  FROM bg_transaction ");
        insertQuery.append("WHERE DAY_OF_MONTH=").append(theDate.getDayOfMonth());
        // Passing the same date as start and end gives a one-day range, so the day-of-month list
        // holds only that single day.
        getStartAndEndDateForQuery(insertQuery, statsDate, statsDate, true);
        insertQuery.append(" group by account_id,workflow_group_xref,workflow_name_xref");

        //connect
        final Connection conn = DBPool.getConnection();
        try {
            long cnt = 0;
            long totalTime = 0;
            long maxTime = 0;
            long inSize = 0;
            long outSize = 0;
             //1 execute query
            Log.debug(this.getClass(), insertQuery);
            PreparedStatement stmt = null;
            ResultSet cntResult = null;
            try {
                stmt = conn.prepareStatement(insertQuery.toString());
                cntResult = stmt.executeQuery();
                if (cntResult.next()) {
                    cnt = cntResult.getLong("cnt");
                }
            } finally {
                closeDBObjects(cntResult, stmt, null);
            }
            timer.stop();
            Log.debug(this.getClass(), ".................. Stats Query Execution Time: " + timer.getTime() + " seconds.");

        } finally {
            closeDBObjects(null, null, conn);
        }
        Log.debug(this.getClass(), "The insertTransactionSummaryForDate took " + (System.currentTimeMillis() - tm));
       
        
    }

    /**
     * Returns a TransactionStats object for an account, group and name
     * within a date range
     *
     * @param account
     * @param accnts
     * @param wfGroup
     * @param wfName
     * @param startDate
     * @param endDate
     * @return A TransactionStats object
     * @throws Exception
     */
    public TransactionStats getTransactionsStatsBy(String account, String accnts[], String wfGroup, String wfName, Date startDate, Date endDate) throws Exception {
        Log.debug(this.getClass(), " getTransactionsStatsBy() started.");
        String accountString = null;
        TransactionStats stats = new TransactionStats(wfGroup);
        AdminPersister db = AdminPersister.getInstance();

        long tm = System.currentTimeMillis();
        Timer timer = new Timer();
        timer.start();
        StringBuilder cntQuery = new StringBuilder();

        // Reads from the daily summary table rather than the raw transaction rows, so the figures
        // are sums of per-group daily rollups.
        cntQuery.append("SELECT sum(TRANS_COUNT) as total_trans_cnt, sum(trans_count_not_logged) as total_non_log_trans_cnt, sum(total_time) as total_trans_time, max(max_time) as max_trans_time, min(min_time) as min_trans_time, sum(total_in_record_size) as total_in_size,sum( total_out_record_size) as total_out_size, max(max_in_record_size) as max_in_size, max(max_out_record_size) as max_out_size FROM bg_transaction_summary");
        if (account != null && account.length() > 0 && !account.equalsIgnoreCase("ALL")) {
            Account accnt = db.getAccountByName(account);
            cntQuery.append(" WHERE ACCOUNT_ID = ").append(quote(accnt.getAccountId()));
        } else {
            if (accnts != null) {  //'accnts' contains accounts names
                List<String> list = new ArrayList<String>();
                Account _account = null;
                for (String accnt : accnts) {
                    _account = db.getAccountByName(accnt);
                    if (_account != null && _account.getAccountId() != null && !_account.getAccountId().isEmpty()) {
                        list.add(_account.getAccountId());
                    }
                }
                String[] accntIds = new String[list.size()];
                accntIds = list.toArray(accntIds);
                String queryString = generateInStatement("ACCOUNT_ID", accntIds);
                cntQuery.append(" WHERE ").append(queryString);
            } else {
                cntQuery.append(" WHERE ");
            }
        }
        if (wfGroup != null && !wfGroup.equals("ALL") && !wfGroup.equals("- All Workflow Groups -") && !wfGroup.equals("")) {
            // Checks whether an account condition was already written, to decide whether a joining
            // AND is needed. The position check skips the select list because ACCOUNT_ID does not
            // appear there.
            if (cntQuery.indexOf("ACCOUNT_ID") > 1) { //if ACCOUNT_ID was called add 'AND' to query
                cntQuery.append(" AND ");
            }
            cntQuery.append(" WF_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(account, wfGroup));
        }
        if (wfName != null && (!wfName.equals("ALL") || wfName.length() <= 1)) {
            if (cntQuery.indexOf("WF_GROUP_XREF") > 1) { //if WF_GROUP_XREF was called add 'AND' to query
                cntQuery.append(" AND ");
            }
            cntQuery.append(" WF_GROUP_XREF= ").append(WorkFlowPersister.getWFIdByName(account, wfGroup, wfName));
        }
        // Uses date-only strings, so BETWEEN includes both whole boundary dates.
        cntQuery.append(" AND BG_TIMESTAMP BETWEEN \"" + dateFormatter.format(startDate) + "\" AND \"" + dateFormatter.format(endDate) +"\"");

        //connect
        final Connection conn = DBPool.getConnection();
        try {
            long cnt = 0;
            long totalTime = 0;
            long totalNoLogging = 0;
            long maxTime = 0;
            long minTime = 0;
            long inSize = 0;
            long outSize = 0;
            long maxInSize = 0;
            long maxOutSize = 0;
             //1 execute query
            Log.debug(this.getClass(), cntQuery);
            PreparedStatement stmt = null;
            ResultSet timeResult = null;

            try {
                stmt = conn.prepareStatement(cntQuery.toString());
                timeResult = stmt.executeQuery();
                // Aggregates without GROUP BY return a single row even when nothing matches. Its
                // null sums read as 0 through getLong, so empty ranges give all-zero stats.
                if (timeResult.next()) {
                    cnt = timeResult.getLong("total_trans_cnt");
                    totalNoLogging = timeResult.getLong("total_non_log_trans_cnt");
                    totalTime = timeResult.getLong("total_trans_time");
                    maxTime = timeResult.getLong("max_trans_time");
                    minTime = timeResult.getLong("min_trans_time");
                    inSize = timeResult.getLong("total_in_size");
                    outSize = timeResult.getLong("total_out_size");
                    maxInSize = timeResult.getLong("max_in_size");
                    maxOutSize = timeResult.getLong("max_out_size");

                    // min() and max() run over different summary rows, so the minimum is capped to
                    // keep min no greater than max in the stats.
                    if (minTime > maxTime) {
                        minTime = maxTime;
                    }
                }
            } finally {
                closeDBObjects(timeResult, stmt, null);
            }
            stats.setTransStatusInfo(cnt, totalNoLogging, totalTime, minTime, maxTime, inSize, outSize, maxInSize, maxOutSize);
            timer.stop();
            Log.debug(this.getClass(), ".................. Stats Query Execution Time: " + timer.getTime() + " seconds.");

        } finally {
            closeDBObjects(null, null, conn);
        }
        Log.debug(this.getClass(), "The getTransactionsStatsBy for " + wfGroup + " took " + (System.currentTimeMillis() - tm));

        return stats;
    }

    public StringBuilder getStartAndEndDateForQuery(StringBuilder query, Date start, Date end, boolean dateOnly) {
        return getStartAndEndDateForQuery(query, start, end, dateOnly, null);
    }

    /**
     * Appends START_TIME bounds and then the day-of-month filter. Every piece begins with " AND ",
     * so the query passed in must already end with a WHERE condition. When no query is passed, a
     * new one starting with " AND " is created and returned.
     */
    public StringBuilder getStartAndEndDateForQuery(StringBuilder query, Date start, Date end, boolean dateOnly, String tableName) {
        if (query == null) {
            query = new StringBuilder(" AND ");
        }
        //add start and end date to query
        addDate(query, start, dateOnly, " AND " + (tableName != null && !tableName.isEmpty() ? tableName + "." : "") + "START_TIME >= ", " 00:00:00 ");
        // The upper bound uses "<" against 23:59:59, so rows stamped in the final second of the
        // end day are excluded.
        addDate(query, end, dateOnly, " AND " + (tableName != null && !tableName.isEmpty() ? tableName + "." : "") + "START_TIME < ", " 23:59:59 ");
        addDaysInMonth(query, start, end, tableName);
        return query;
    }

    /**
     * Restricts the query to the day-of-month values covered by the range, inclusive at both ends.
     * For example, Jan 30 to Feb 2 gives "DAY_OF_MONTH IN ( 30,31,1,2 )". This is added alongside
     * the timestamp bounds rather than instead of them, because a day number alone repeats every
     * month. If either date is null, nothing is appended.
     */
    public void addDaysInMonth(StringBuilder query, Date start, Date end, String tableName) {
        List<Integer> days = new ArrayList<Integer>();
        if (start != null && end != null) {

            LocalDate startDate = new LocalDate(start);
            LocalDate endDate = new LocalDate(end);

            // A range of a single day gives zero, and the loop's "<=" still adds that one day. If
            // end comes before start the count is negative, the loop never runs, and no day filter
            // is added.
            int totalDays = Days.daysBetween(startDate, endDate).getDays();
            for (int i = 0; i <= totalDays; i++) {
                LocalDate d = startDate.plusDays(i);
                days.add(d.getDayOfMonth());
            }

        }

        if (days.size() > 0) {
            // An optional table prefix qualifies the column, for example "t.DAY_OF_MONTH", so it
            // stays unambiguous when the query joins tables.
            query.append(" AND "+ (tableName != null && !tableName.isEmpty() ? tableName + "." : "")+ "DAY_OF_MONTH IN ( ");
            query.append(StringUtils.join(days, ","));
            query.append(" )");
            query.append(" ");
        }
    }


    /**
     * Appends prefix plus the quoted, formatted date only when the date is not null, so a missing
     * bound simply drops that condition. When dateOnly is set, the caller's suffix carries the
     * time of day, for example "2021-03-04 00:00:00". Otherwise the minute-precision format
     * already includes the time, so the suffix is discarded.
     */
    public StringBuilder addDate(StringBuilder query, Date date, boolean dateOnly, String prefix, String suffix) {
        SimpleDateFormat formatter;
        if (dateOnly) {
            // Both formatters are shared static SimpleDateFormat instances, and SimpleDateFormat
            // keeps internal state while formatting. Calls from several threads at once can
            // therefore interleave.
            formatter = dateFormatter;
        } else {
            formatter = dateTimeFormatter;
            suffix = "";
        }
        if (date != null) {
            query.append(prefix);
            query.append(quote(formatter.format(date) + suffix));
        }
        return query;
    }

    /**
     * Builds a positional IN clause with one "?" per value, so values are bound rather than
     * spliced into the SQL. For example, column TRANS_ID with count 3 gives "TRANS_ID IN (?,?,?)".
     * With a count of zero it gives "TRANS_ID IN (NULL)", which is still valid SQL and matches no
     * rows, so an empty or null id array yields a count of zero and an empty list.
     */
    private static String inPlaceholders(String column, int count) {
        StringBuilder clause = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            clause.append(i == 0 ? "?" : ",?");
        }
        // An empty "IN ()" is a syntax error in SQL, so a NULL literal keeps the clause valid when
        // there are no values.
        if (count == 0) {
            clause.append("NULL");
        }
        return clause.append(")").toString();
    }

    /**
     * Binds each value to the placeholder at the same position, starting at JDBC index 1. The
     * array must be the same one whose length was passed to inPlaceholders, or the placeholder
     * count and bound values will not match. A null array binds nothing, which fits the
     * zero-placeholder clause.
     */
    private static void bindStrings(PreparedStatement stmt, String[] values) throws SQLException {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                stmt.setString(i + 1, values[i]);
            }
        }
    }

    /**
     * Covers the period from daysBack days ago to today, both inclusive by date. Here endDate is
     * the earlier date and startDate is now, which is why the BETWEEN arguments are eDtStr first
     * and bDtStr second. For example, daysBack 7 on 2021-03-10 gives BETWEEN '2021-03-03' AND
     * '2021-03-10'.
     */
    public TransactionStats getTransactionsStatsForSystem(int daysBack) throws Exception {
        TransactionStats stats = new TransactionStats();

        //build Date backup, NOTE: just Date is used
        Calendar cEnd = Calendar.getInstance();
        Date startDate = new Date();
        cEnd.add(Calendar.DATE, -daysBack);
        Date endDate = cEnd.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String bDtStr = formatter.format(startDate);
        String eDtStr = formatter.format(endDate);

        long tm = System.currentTimeMillis();

        StringBuilder queryCheck = new StringBuilder("SELECT count(*) as cnt,sum(TRANS_COUNT) as total_trans_cnt, ");
        queryCheck.append(" sum( total_in_record_size) total_in_size,sum( total_out_record_size) total_out_size FROM bg_transaction_summary WHERE ");
        queryCheck.append("BG_TIMESTAMP BETWEEN ").append(quote(eDtStr)).append(" AND ").append(quote(bDtStr));

        //connect
        final Connection conn = DBPool.getConnection();
        final PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());
        ResultSet result = null;
        try {
            //execute query
            Log.debug(this.getClass(), queryCheck);
            result = stmt.executeQuery();
            if (result.next()) {
                // "cnt" is the number of summary rows, while total_trans_cnt is the sum of
                // transactions across them.
                stats.setTransStatusInfo(result.getLong("cnt"), result.getLong("total_trans_cnt"), result.getLong("total_in_size"), result.getLong("total_out_size"));
            }

        } finally {
            closeDBObjects(result, stmt, conn);
        }
        Log.debug(this.getClass(), "The getTransactionsStatsBy for the System Monitor took " + (System.currentTimeMillis() - tm));

        return stats;
    }

}
