/*
 * Stores user interaction events as rows in the bg_user_interaction table and reads them back as
 * UserEvent objects. An event is written either at once by the static logEvent or handed to a
 * background queue thread that is started with the singleton. Every query builds its SQL text from
 * values passed through quote, and all reads go through loadEvent, which the finder methods feed a
 * WHERE fragment starting with " AND". Each public method borrows a connection from DBPool and
 * closes it in a finally block; failures are logged and mostly rethrown as BridgeGateException
 * carrying a localized key prefix.
 */
package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.accountMgt.UserEvent;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Consumer;

import org.apache.commons.beanutils.BeanComparator;
import org.springframework.context.i18n.LocaleContextHolder;

public class UserEventPersister {
    private static UserEventPersister userEventPersister = null;

    public static final String SENT_EMAIL = "Sent Email";
    public static final String SENT_INVOICE = "Sent Invoice";
    public static final String BALANCE_OVERDUE = "Balance Overdue";
    public static final String RECEIVED_EMAIL = "Received Email";
    public static final String COMPLAINT = "Complaint";
    public static final String SUGGESTION = "Suggestion";
    public static final String ACTIVATION_EMAIL_SENT = "Activation email sent.";
    public static final String ACCOUNT_ACTIVATED = "Account activated.";

    public static final String SUPPORT = "Support";

    /**
     * The queue thread is created when the class loads but only started by the first successful
     * getInstance call; non-real-time logEvent calls add events to its queue.
     */
    private static UserEventPersisterThread userEventPersisterThread = new UserEventPersisterThread();

    /**
     * Shared by addDate: the date-time form is used when dateOnly is false, and the date-only form
     * when dateOnly is true, with a fixed time suffix appended.
     */
    private static final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Field initializers run before the constructor body, so bg is already set when the
     * constructor reads the pool attributes from it.
     */
    BridgeGateController bg = BridgeGateController.getInstance();

    /**
     * Creates the shared DB pool from the controller's attributes; every later
     * DBPool.getConnection call depends on this having run.
     */
    public UserEventPersister() throws Exception {
        DBPool.createInstance(bg.getDBPoolAttributes());
    }

    /**
     * Lazily builds the singleton and starts the queue thread right after it. If construction
     * throws, the error is only logged, null is returned, the thread is not started, and the next
     * call tries again.
     */
    public static UserEventPersister getInstance() {
        if (userEventPersister == null) {
            try {
                userEventPersister = new UserEventPersister();
                userEventPersisterThread.start();
            } catch (Exception e) {
                Log.exception(UserEventPersister.class, e);
            }
        }
        return userEventPersister;
    }

    /**
     * Turns a value into a SQL string literal: each single quote and backslash is doubled and the
     * result is wrapped in quotes, so O'Neil becomes 'O''Neil'. A null or empty value returns the
     * bare word null, which the SQL reads as NULL rather than as an empty string.
     */
    protected static String quote(String str) {
        if (str == null || str.length() == 0)
            return "null";
        StringBuffer strB = new StringBuffer();
        for (int idx = 0; idx < str.length(); idx++) {
            if (str.charAt(idx) == '\'')
                strB.append("'");
            if (str.charAt(idx) == '\\')
                strB.append('\\');
            strB.append(str.charAt(idx));
        }
        str = strB.toString();

        return "'" + str + "'";
    }

    /**
     * Log user event, either immediately or through the background queue
     *
     * @param userEvent
     * @param realTime
     * @throws BridgeGateException
     */
    public void logEvent(UserEvent userEvent, boolean realTime) throws BridgeGateException {
        // Real-time events are inserted on the calling thread and any failure reaches the caller;
        // queued events return at once and are written later by the queue thread.
        if (realTime) {
            logEvent(userEvent);
        } else {
            userEventPersisterThread.addToQueue(userEvent);
        }
    }

    /**
     * Log user event
     *
     * @param userEvent
     * @throws BridgeGateException
     */
    public static void logEvent(UserEvent userEvent) throws BridgeGateException {
        // The SENT_DATE is the server's current local time, taken when the insert runs, not when
        // the event was created, and formatted as yyyy-MM-dd HH:mm:ss. Each column goes through
        // quote, so a missing user, account, type or description is stored as NULL.
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dtStr = formatter.format(date);
            StringBuffer sql = new StringBuffer("INSERT INTO bg_user_interaction (");
            sql.append("USER_ID, ACCOUNT_ID, TYPE, SENT_DATE, DESCRIPTION ) VALUES (");
            sql.append(quote(userEvent.getUserId()));
            sql.append(", " + quote(userEvent.getAccountId()));
            sql.append(", " + quote(userEvent.getType()));
            sql.append(", " + quote(dtStr));
            sql.append(", " + quote(userEvent.getDescription()));
            sql.append(")");
            Log.debug(UserEventPersister.class, sql.toString());

            // The statement has no parameters; the values are already in the SQL text.
            stmt = conn.prepareStatement(sql.toString());
            stmt.execute();
        } catch (Exception e) {
            Log.exception(UserEventPersister.class, e);
            // The cause is kept on the wrapped exception; statement and connection are still
            // closed by the finally block.
            throw new BridgeGateException(LocalizedText.encodeKey("LOG_EVENT_EXCEPTION_") + e.getMessage(), e);
        } finally {
            closeObject(stmt);
            closeObject(conn);
        }
    }

    /**
     * Runs the same insert as the static logEvent but logs under the runtime class of the
     * instance.
     */
    public void doLogEvent(UserEvent userEvent) throws BridgeGateException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dtStr = formatter.format(date);
            StringBuffer sql = new StringBuffer("INSERT INTO bg_user_interaction (");
            sql.append("USER_ID, ACCOUNT_ID, TYPE, SENT_DATE, DESCRIPTION ) VALUES (");
            sql.append(quote(userEvent.getUserId()));
            sql.append(", " + quote(userEvent.getAccountId()));
            sql.append(", " + quote(userEvent.getType()));
            sql.append(", " + quote(dtStr));
            sql.append(", " + quote(userEvent.getDescription()));
            sql.append(")");
            Log.debug(this.getClass(), sql.toString());

            stmt = conn.prepareStatement(sql.toString());
            stmt.execute();
        } catch (Exception e) {
            Log.exception(this.getClass(), e);
            throw new BridgeGateException(LocalizedText.encodeKey("LOG_EVENT_EXCEPTION_") + e.getMessage(), e);
        } finally {
            closeObject(stmt);
            closeObject(conn);
        }
    }


    /**
     * Get Event By User
     *
     * @param user
     * @param accountId
     * @param type
     * @return ArrayList
     * @throws BridgeGateException
     */
    public ArrayList getEventBy(User user, String accountId, String type) throws BridgeGateException {
        // Non-portal mode: user must not be null, since its rights are read, and only accountId
        // and type are used as filters.
        return getEventBy(user, accountId, type, false, false, null, null, null, null);
    }

    /**
     * Get Events
     *
     * @param userId
     * @param accountId
     * @param type
     * @return ArrayList
     * @throws BridgeGateException
     */
    public ArrayList getEventsBy(String userId, String accountId, String type, Date startDate, Date endDate, String descriptionLike) throws BridgeGateException {
        // Portal mode with full User and Account objects loaded. user is passed as null, so no
        // allowed-account restriction is added.
        return getEventBy(null, accountId, type, true, true, userId, startDate, endDate, descriptionLike);
    }

    /**
     * Builds a WHERE fragment whose clauses all begin with AND, because loadEvent appends it after
     * its own join or user-id condition. In portal mode each filter is added only when its value
     * is non-null and non-empty, so passing all nulls returns every event, newest first.
     */
    public ArrayList getEventBy(
            User user,
            String accountId,
            String type,
            boolean forPortalDisplay,
            boolean loadFullUserEvent,
            String userId,
            Date startDate,
            Date endDate,
            String descriptionLike) throws BridgeGateException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ArrayList logList = null;
        StringBuilder where = new StringBuilder();
        try {
            conn = DBPool.getConnection();
            String orderBy = " ORDER BY SENT_DATE DESC";

            if (!forPortalDisplay) {
                // A user holding either admin right sees every event of the account; any other
                // user sees only their own events of that type.
                if (user.hasRight("ADMIN_RIGHTS") || user.hasRight("Account Admin")) {
                    where.append(" AND ACCOUNT_ID = " + quote(accountId) + " and TYPE = " + quote(type));
                } else {
                    where.append(" AND USER_ID = " + quote(user.getId()) + " and TYPE = " + quote(type));
                }
            } else {
                if (userId != null && !userId.isEmpty()) {
                    where.append(" AND ( ");
                    where.append("USER_ID = " + quote(userId));
                    where.append(" ) ");
                }
                if (accountId != null && !"".equals(accountId)) {
                    where.append(" AND ");
                    where.append("ACCOUNT_ID = " + quote(accountId));
                }
                if (type != null && !type.isEmpty()) {
                    where.append(" AND ");
                    where.append("bg_user_interaction.TYPE = " + quote(type));
                }
                // Only the date-time form is used here, so a start gives SENT_DATE >= start and an
                // end gives SENT_DATE < end, each with its full time.
                if (startDate != null || endDate != null) {
                    where.append(" AND ");
                    where.append(getStartAndEndDateForQuery(new StringBuilder(), startDate, endDate, false, null));
                }
                // Backslashes and single quotes are doubled before the value is wrapped in percent
                // signs, so it's becomes DESCRIPTION like '%it''s%', a match anywhere in the text.
                if (descriptionLike != null && !descriptionLike.isEmpty()) {
                    where.append(" AND ");
                    where.append("DESCRIPTION like '%").append(descriptionLike.replace("\\", "\\\\").replace("'", "''")).append("%'");
                }

                // Restricts results to the user's own accounts while keeping events that have no
                // account. StringJoiner with prefix and suffix "'" and delimiter "','" turns ids
                // A1 and B2 into 'A1','B2'. An empty or null account list adds no restriction.
                if (user != null) {
                    ArrayList allowedAccounts = user.getAccountIDs();
                    if (allowedAccounts != null && !allowedAccounts.isEmpty()) {
                        StringJoiner joiner = new StringJoiner("','", "'", "'");
                        Consumer<String> action = joiner::add;
                        allowedAccounts.forEach(action);

                        where.append(" AND (ACCOUNT_ID IS NULL OR ");
                        where.append("ACCOUNT_ID in (" + joiner.toString() + ") )");
                    }
                }
            }
            where.append(orderBy);
            // userId is also passed as the filter flag, so when a user id is given the second
            // query for events without a portal user is skipped.
            logList = loadEvent(conn, where.toString(), loadFullUserEvent, userId);
        } catch (Exception e) {
            Log.exception(this.getClass(), e);
            throw new BridgeGateException(LocalizedText.encodeKey("LOAD_EVENT_EXCEPTION_") + e.getMessage(), e);
        } finally {
            closeObject(stmt);
            closeObject(conn);
        }
        return logList;
    }

    /**
     * Writes one or two range conditions on SENT_DATE, joining them with AND only when both dates
     * are set. A non-empty tableName qualifies the column, as in t.SENT_DATE. With both dates null
     * only a single space is appended, which is why the caller checks first.
     */
    private StringBuilder getStartAndEndDateForQuery(StringBuilder query, Date start, Date end, boolean dateOnly, String tableName) {
        if (query == null) {
            query = new StringBuilder();
        }
        // The suffixes only apply in date-only mode, where the start becomes day 00:00:00 and the
        // end becomes day 23:59:59.
        addDate(query, start, dateOnly, (tableName != null && !tableName.isEmpty() ? tableName + "." : "") + "SENT_DATE >= ", " 00:00:00");
        if (start != null && end != null) {
            query.append(" AND ");
        }
        addDate(query, end, dateOnly, (tableName != null && !tableName.isEmpty() ? tableName + "." : "") + "SENT_DATE < ", " 23:59:59");
        query.append(" ");
        return query;
    }

    /**
     * Appends prefix plus the quoted formatted date, or nothing when date is null. In date-time
     * mode the suffix is cleared because the formatted value already has a time.
     */
    private StringBuilder addDate(StringBuilder query, Date date, boolean dateOnly, String prefix, String suffix) {
        SimpleDateFormat formatter;
        if (dateOnly) {
            formatter = this.dateFormatter;
        } else {
            formatter = this.dateTimeFormatter;
            suffix = "";
        }
        if (date != null) {
            query.append(prefix);
            query.append(quote(formatter.format(date) + suffix));
        }
        return query;
    }

    /**
     * Get Events
     *
     * @param accountId
     * @param offset
     * @return ArrayList, or null on failure
     */
    public ArrayList getEvents(String accountId, int offset) {
        // The value named offset is used as a LIMIT, so it caps the row count rather than skipping
        // rows. loadEvent applies the same fragment to both of its queries, so up to offset joined
        // rows can be followed by up to offset rows with user id -999. Errors are logged and null
        // is returned instead of an exception.
        Connection conn = null;
        PreparedStatement stmt = null;
        ArrayList logList = null;
        String where = null;
        try {
            conn = DBPool.getConnection();
            where = " AND ACCOUNT_ID = " + quote(accountId) + " ORDER BY SENT_DATE DESC LIMIT " + offset;
            logList = loadEvent(conn, where);
        } catch (Exception e1) {
            Log.exception(this.getClass(), e1);
        } finally {
            closeObject(stmt);
            closeObject(conn);
        }
        return logList;
    }

    /**
     * Get Event By ServerStopHistory
     *
     * @return ArrayList
     * @throws BridgeGateException
     */
    public ArrayList getServerStopEvents() throws BridgeGateException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ArrayList logList = null;
        String where = "";
        try {
            conn = DBPool.getConnection();
            where = " AND TYPE = " + quote("SERVER_MANAGEMENT_HISTORY_") + " ORDER BY SENT_DATE DESC";
            logList = loadEvent(conn, where);
        } catch (Exception e1) {
            Log.exception(this.getClass(), e1);
            throw new BridgeGateException(e1.getMessage(), e1);
        } finally {
            closeObject(stmt);
            closeObject(conn);
        }
        return logList;
    }

    /**
     * Finds every portal user that has at least one event and loads each through AdminPersister
     * without a password. The list is sorted again in Java by the userName bean property, read
     * through its getter, so the final order follows that property and not the SQL USERNAME order.
     */
    public List<User> getUsersWithEvents() throws BridgeGateException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ArrayList<User> userList = new ArrayList<User>(1);
        ResultSet rs = null;
        try {
            conn = DBPool.getConnection();
            String query = "SELECT USERNAME FROM bg_portal_user WHERE ID IN (SELECT DISTINCT USER_ID FROM bg_user_interaction) ORDER BY USERNAME";
            Log.debug(this.getClass(), query);
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            AdminPersister ap = AdminPersister.getInstance();
            while (rs.next()) {
                String userName = rs.getString("USERNAME");
                // Rows with a null or empty USERNAME are skipped and never passed to the lookup.
                if (userName != null && !userName.isEmpty()) {
                    userList.add(ap.getUserWithoutPassword(userName));
                }
            }
            Collections.sort(userList, new BeanComparator("userName"));

        } catch (Exception e) {
            Log.exception(this.getClass(), e);
            throw new BridgeGateException(LocalizedText.encodeKey("LOAD_EVENT_EXCEPTION_") + e.getMessage(), e);
        } finally {
            closeObject(rs);
            closeObject(stmt);
            closeObject(conn);
        }
        return userList;
    }

    /**
     * Returns each distinct non-empty event type. The Java sort gives case-sensitive String order
     * whatever collation the database used for ORDER BY.
     */
    public List<String> getUserEventTypes() throws BridgeGateException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ArrayList<String> typeList = new ArrayList<String>(1);
        ResultSet rs = null;
        try {
            conn = DBPool.getConnection();
            String query = "SELECT DISTINCT TYPE FROM bg_user_interaction ORDER BY TYPE";
            Log.debug(this.getClass(), query);
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String type = rs.getString("TYPE");
                if (type != null && !type.isEmpty()) {
                    typeList.add(type);
                }
            }
            Collections.sort(typeList);

        } catch (Exception e) {
            Log.exception(this.getClass(), e);
            throw new BridgeGateException(LocalizedText.encodeKey("LOAD_EVENT_EXCEPTION_") + e.getMessage(), e);
        } finally {
            closeObject(rs);
            closeObject(stmt);
            closeObject(conn);
        }
        return typeList;
    }

    /**
     * Close Object
     *
     * @param obj
     */
    private static void closeObject(Object obj) {
        // Accepts any AutoCloseable or null. A failing close is only logged, so it cannot replace
        // a method's result or exception or stop the closes that follow it.
        try {
            if (obj != null)
                ((AutoCloseable) obj).close();
        } catch (Exception e1) {
            Log.exception(UserEventPersister.class, e1);
        }
    }

    /**
     * Distinct account ids are collected, empty and null ids skipped, each id resolved through
     * AdminPersister, and the list sorted by the accountName bean property.
     */
    public List<Account> getAccountsWithEvents() throws BridgeGateException {
        Connection conn = null;
        PreparedStatement stmt = null;
        List<Account> accountList = new ArrayList<Account>(1);
        ResultSet rs = null;
        try {
            conn = DBPool.getConnection();
            String query = "SELECT distinct ACCOUNT_ID FROM bg_user_interaction";
            Log.debug(this.getClass(), query);
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            AdminPersister ap = AdminPersister.getInstance();
            while (rs.next()) {
                String accountId = rs.getString("ACCOUNT_ID");
                if (accountId != null && !accountId.isEmpty()) {
                    accountList.add(ap.getAccountById(accountId));
                }
            }
            Collections.sort(accountList, new BeanComparator("accountName"));
        } catch (Exception e) {
            Log.exception(this.getClass(), e);
            throw new BridgeGateException(LocalizedText.encodeKey("LOAD_EVENT_EXCEPTION_") + e.getMessage(), e);
        } finally {
            closeObject(rs);
            closeObject(stmt);
            closeObject(conn);
        }
        return accountList;
    }

    /**
     * Load Events A Helper method to load the event list
     *
     * @param conn
     * @param where
     * @return ArrayList
     * @throws BridgeGateException
     */
    private ArrayList loadEvent(Connection conn, String where) throws BridgeGateException {
        // Summary events only, with the extra query for events without a portal user always run.
        return loadEvent(conn, where, false, null);
    }

    /**
     * Runs two queries and puts their rows into one list: first events joined to an existing
     * portal user, then events stored under user id -999; the ORDER BY in the fragment therefore
     * sorts each part separately. The fragment goes into both queries, so it may only name
     * bg_user_interaction columns. The connection passed in is closed here, so callers must not
     * use it after this call.
     */
    private ArrayList loadEvent(Connection conn, String where, boolean loadFullUserEvent, String filterByUserId) throws BridgeGateException {
        ArrayList logList = new ArrayList();
        PreparedStatement stmt = null;
        UserEvent userEvent = null;
        ResultSet rs = null;
        try {
            StringBuilder querySB;
            querySB = new StringBuilder();
            // ID and TYPE are qualified because both joined tables may carry those column names,
            // and USERNAME comes from the portal user table.
            querySB.append("SELECT bg_user_interaction.ID, USER_ID, ACCOUNT_ID, bg_user_interaction.TYPE, SENT_DATE, DESCRIPTION, USERNAME ");
            querySB.append("FROM bg_user_interaction, bg_portal_user ");
            querySB.append("WHERE bg_portal_user.ID = bg_user_interaction.USER_ID ");
            querySB.append(where);
            Log.debug(this.getClass(), querySB.toString());
            stmt = conn.prepareStatement(querySB.toString());
            rs = stmt.executeQuery();
            AdminPersister ap = AdminPersister.getInstance();
            while (rs.next()) {
                String id = rs.getString("ID");
                String userId = rs.getString("USER_ID");
                String accountId = rs.getString("ACCOUNT_ID");
                String type = rs.getString("TYPE");
                Date sentDate = DBUtils.getTimeStamp(rs, "SENT_DATE");
                String description = rs.getString("DESCRIPTION");
                String username = rs.getString("USERNAME");
                // Full events also resolve the User by username and the Account by id through
                // AdminPersister, one lookup per row.
                if (loadFullUserEvent) {
                    userEvent = new UserEvent(id, userId, accountId, type, sentDate, description,
                            ap.getUserWithoutPassword(username), ap.getAccountById(accountId));
                } else {
                    userEvent = new UserEvent(id, userId, accountId, type, sentDate, description);
                }
                logList.add(userEvent);
            }

            // events without a portal user are stored under user id -999
            if (filterByUserId == null || filterByUserId.isEmpty()) {
                querySB = new StringBuilder();
                querySB.append("SELECT bg_user_interaction.ID, USER_ID, ACCOUNT_ID, TYPE, SENT_DATE, DESCRIPTION ");
                querySB.append("FROM bg_user_interaction ");
                // The fragment is appended straight after this condition, which works only because
                // every fragment begins with a space.
                querySB.append("WHERE USER_ID = '-999'");
                querySB.append(where);
                Log.debug(this.getClass(), querySB.toString());
                stmt = conn.prepareStatement(querySB.toString());
                rs = stmt.executeQuery();
                while (rs.next()) {
                    String id = rs.getString("ID");
                    String userId = rs.getString("USER_ID");
                    String accountId = rs.getString("ACCOUNT_ID");
                    String type = rs.getString("TYPE");
                    Date sentDate = DBUtils.getTimeStamp(rs, "SENT_DATE");
                    String description = rs.getString("DESCRIPTION");
                    // These rows have no joined user, so full events look up a user named UNKNOWN.
                    String username = "UNKNOWN";
                    if (loadFullUserEvent) {
                        userEvent = new UserEvent(id, userId, accountId, type, sentDate, description,
                                ap.getUserWithoutPassword(username), ap.getAccountById(accountId));
                    } else {
                        userEvent = new UserEvent(id, userId, accountId, type, sentDate, description);
                    }
                    logList.add(userEvent);
                }
            }
        } catch (Exception e) {
            Log.exception(this.getClass(), e);
            throw new BridgeGateException(LocalizedText.encodeKey("LOAD_EVENT_EXCEPTION_") + e.getMessage(), e);
        } finally {
            closeObject(rs);
            closeObject(stmt);
            closeObject(conn);
        }
        return logList;
    }

    /**
     * Queues one TRANSACTION_UPDATE_HISTORY_ event per entry; only the first element of each
     * array, the transaction id, is used. The localized template's placeholders are filled in
     * order, user name first, then transaction id. An exception for one entry is logged at debug
     * level and the loop carries on with the next.
     */
    public static void logModifyPluginEvents(List<String[]> txnsToUpdate, String accountId, String userId, String userName) {
        // now log modifys
        for (String[] txnInfo : txnsToUpdate) {
            try {
                UserEvent userEvent = new UserEvent();
                userEvent.setAccountId(accountId);
                userEvent.setUserId(userId);
                userEvent.setType("TRANSACTION_UPDATE_HISTORY_");
                DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MODIFIED_TRANS_STAT_FOR_TRANS_ID_LOGGED", LocaleContextHolder.getLocale()));
                dt.setNextPlaceHolder(userName);
                dt.setNextPlaceHolder(txnInfo[0]);
                userEvent.setDescription(dt.getText());
                UserEventPersister.getInstance().logEvent(userEvent, false);
            } catch (Exception e) {
                Log.debug(UserEventPersister.class, e.getMessage());
            }
        }
    }

    /**
     * Same per-entry logging as logModifyPluginEvents, but taken from objects: a null account or
     * user leaves its id null, which quote stores as NULL, and a null user puts UNKNOWN in the
     * description.
     */
    public static void logEvents(List<String[]> txnsToUpdate, User user, Account account) {
        // now log modifys
        for (String[] txnInfo : txnsToUpdate) {
            try {
                UserEvent userEvent = new UserEvent();
                userEvent.setAccountId(account != null ? account.getAccountId() : null);
                userEvent.setUserId(user != null ? user.getId() : null);
                userEvent.setType("TRANSACTION_UPDATE_HISTORY_");
                DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MODIFIED_TRANS_STAT_FOR_TRANS_ID_LOGGED", LocaleContextHolder.getLocale()));
                dt.setNextPlaceHolder(user != null ? user.getUserName() : "UNKNOWN");
                dt.setNextPlaceHolder(txnInfo[0]);
                userEvent.setDescription(dt.getText());
                UserEventPersister.getInstance().logEvent(userEvent, false);
            } catch (Exception e) {
                Log.debug(UserEventPersister.class, e.getMessage());
            }
        }
    }
}
