package com.norsalor.bridgegate.db;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.bam.EventHistory;
import com.norsalor.bridgegate.connect.ConnectSite;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.db.managed.ManagedResultSet;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.db.managed.ManagedTransaction;
import com.norsalor.bridgegate.db.managed.ManagedValue;
import com.norsalor.bridgegate.db.managed.values.ManagedValueFactory;
import com.norsalor.bridgegate.scheduler.ScheduleSort;
import com.norsalor.bridgegate.services.ServiceLog;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BridgegatePersister extends DBUtils {

    public ArrayList<EventHistory> getBamEventHistory(String[] filterStatuses, String accountName, String workflowGroupName, String workflowName, int limit, Timestamp bgtm) {

        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;


        ArrayList<EventHistory> list = new ArrayList<EventHistory>();
        List<String> params = new ArrayList<String>();
        try {
            conn = DBPool.getConnection();

            StringBuilder query = new StringBuilder();
            query.append("SELECT bbeh.ID as EVENT_ID, bbeh.RULE_ID, bbeh.EVENT_TRANSACTIONS, bbeh.BG_TIMESTAMP, bbeh.original_event_time, bbeh.ORIGINAL_STATUS,");
            query.append(" bbeh.STATUS, bbeh.RESOLUTION_NOTES, bbeh.RESOLVED_BY, bbeh.RESOLVED_TIMESTAMP,");
            query.append(" bbeh.ACTION, bbeh.RULE_DESCRIPTION, bbeh.RULE_EMAIL, bbeh.RULE_ICON,");
            query.append(" bbeh.RULE_NAME, bbeh.RULE_SLA_ALERT_INTERVAL, bbeh.RULE_SLA_WARN_INTERVAL,");
            query.append(" bbeh.RULE_TYPE, bbeh.RULE_MONITOR_ACCOUNT, bbeh.RULE_MONITOR_WF_GROUP, bbeh.DETAILS, bbeh.SUBJECT, bbeh.AS2_ID,");
            query.append(" bbeh.RULE_MONITOR_WORKFLOW, bbeh.TRADING_PARTNER, bbeh.RULE_GROUP_ID, bbeh.EVENT_COUNT, bbeh.RULE_PDC, bbeh.WORKFLOW_ERROR_TYPE");
            query.append(" FROM bg_bam_event_history bbeh");

            boolean hasWhereClause = false;
            if (filterStatuses != null || accountName != null || workflowGroupName != null || workflowName != null || bgtm != null) {

                if (filterStatuses != null && filterStatuses.length > 0) {
                    query.append(" WHERE bbeh.STATUS IN (");
                    for (int i = 0; i < filterStatuses.length; i++) {
                        query.append(i > 0 ? ",?" : "?");
                        params.add(filterStatuses[i]);
                    }
                    query.append(")");
                    hasWhereClause = true;
                }


                if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")) {
                    if (!hasWhereClause) {
                        query.append(" WHERE ");
                    } else {
                        query.append(" AND ");
                    }
                    query.append("bbeh.RULE_MONITOR_ACCOUNT = ?");
                    params.add(accountName);
                    hasWhereClause = true;
                }

                if (workflowGroupName != null && workflowGroupName.length() > 0 && !workflowGroupName.equalsIgnoreCase("ALL")) {
                    if (!hasWhereClause) {
                        query.append(" WHERE ");
                    } else {
                        query.append(" AND ");
                    }
                    query.append("bbeh.RULE_MONITOR_WF_GROUP= ?");
                    params.add(workflowGroupName);
                    hasWhereClause = true;
                }

                if (workflowName != null && workflowName.length() > 0 && !workflowName.equalsIgnoreCase("ALL")) {
                    if (!hasWhereClause) {
                        query.append(" WHERE ");
                    } else {
                        query.append(" AND ");
                    }
                    query.append("bbeh.RULE_MONITOR_WORKFLOW= ?");
                    params.add(workflowName);
                    hasWhereClause = true;
                }

                if (bgtm != null) {
                    if (!hasWhereClause) {
                        query.append(" WHERE ");
                    } else {
                        query.append(" AND ");
                    }
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    String bgtmStr = formatter.format(new Date(bgtm.getTime()));
                    query.append("bbeh.BG_TIMESTAMP>= ?");
                    params.add(bgtmStr);
                }
            }
            query.append(" ORDER BY bbeh.BG_TIMESTAMP ASC");

            if (limit > 0) {
                query.append(" LIMIT ").append(limit);
            }

            Log.debug(getClass(), query.toString());
            stmt = conn.prepareStatement(query.toString());
            for (int i = 0; i < params.size(); i++) {
                stmt.setString(i + 1, params.get(i));
            }
            result = stmt.executeQuery();

            while (result.next()) {
                int eventId = result.getInt("EVENT_ID");
                String ruleId = result.getString("RULE_ID");
                Timestamp origEventTime = result.getTimestamp("original_event_time");
                Timestamp bgTimestamp = result.getTimestamp("BG_TIMESTAMP");

                String origStatus = result.getString("ORIGINAL_STATUS");
                String status = result.getString("STATUS");
                String resolutionNotes = result.getString("RESOLUTION_NOTES");
                String resolvedBy = result.getString("RESOLVED_BY");
                Timestamp resolvedTimestamp = result.getTimestamp("RESOLVED_TIMESTAMP");

                int ruleGroupId = result.getInt("RULE_GROUP_ID");

                int eventCount = result.getInt("EVENT_COUNT");

                String transLinks = result.getString("event_transactions");
                String action = result.getString("ACTION");
                String ruleDescription = result.getString("RULE_DESCRIPTION");
                String ruleEmail = result.getString("RULE_EMAIL");
                String rulePdc = result.getString("RULE_PDC");
                String ruleIcon = result.getString("RULE_ICON");
                String ruleName = result.getString("RULE_NAME");
                String ruleSLAAlertInterval = result.getString("RULE_SLA_ALERT_INTERVAL");
                String ruleSLAWarnInterval = result.getString("RULE_SLA_WARN_INTERVAL");
                String ruleType = result.getString("RULE_TYPE");
                String ruleMonitorAccount = result.getString("RULE_MONITOR_ACCOUNT");
                String ruleMonitorWfGroup = result.getString("RULE_MONITOR_WF_GROUP");
                String ruleMonitorWorkflow = result.getString("RULE_MONITOR_WORKFLOW");
                String details = result.getString("details");
                String as2Id = result.getString("as2_id");
                String subject = result.getString("subject");
                String wfErrType = result.getString("workflow_error_type");

                EventHistory eventHist = new EventHistory();
                eventHist.setEvent_count(eventCount);
                eventHist.setEventTime(bgTimestamp);
                eventHist.setOrigEventTime(origEventTime);
                eventHist.setId(eventId);
                eventHist.setOriginal_status(origStatus);
                eventHist.setResolution_notes(resolutionNotes);
                eventHist.setResolved_by(resolvedBy);
                eventHist.setResolved_timestamp(resolvedTimestamp);
                eventHist.setRule_group_id(ruleGroupId);
                eventHist.setRule_id(Integer.parseInt(ruleId));
                eventHist.setStatus(status);
                eventHist.setDetails(details);
                eventHist.setAs2_id(as2Id);
                eventHist.setSubject(subject);
                eventHist.setWf_err_type(wfErrType);

                if (transLinks != null && transLinks.length() > 0) {
                    eventHist.setTransactionLinks(transLinks);
                }
                eventHist.setAction(action);
                eventHist.setRuleDescription(ruleDescription);
                eventHist.setRuleEmail(ruleEmail);
                eventHist.setRulePdc(rulePdc);
                eventHist.setRuleIcon(ruleIcon);
                eventHist.setRuleName(ruleName);
                eventHist.setRuleSLAAlertInterval(ruleSLAAlertInterval);
                eventHist.setRuleSLAWarnInterval(ruleSLAWarnInterval);
                eventHist.setRuleType(ruleType);
                eventHist.setRuleMonitorAccount(ruleMonitorAccount);
                eventHist.setRuleMonitorWfGroup(ruleMonitorWfGroup);
                eventHist.setRuleMonitorWorkflow(ruleMonitorWorkflow);
                list.add(eventHist);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            DBUtils.closeDBObjects(result, stmt, conn);
        }
        return list;
    }

    public HashMap<String, ArrayList<?>> getRealTimeScheduleMap(String accountName, String wfGroup, String sortBy) {
        HashMap<String, ArrayList<?>> retMap = new HashMap<String, ArrayList<?>>();
        ArrayList<ServiceLog> retScheds = new ArrayList<ServiceLog>();
        ArrayList<ServiceLog> realTimeScheds = new ArrayList<ServiceLog>();
        try {
            realTimeScheds = getServiceHistory();
        } catch (Throwable th) {
            Log.debug(getClass(), "Could not retrieve service history: ", th);
        }
        if (realTimeScheds == null) {
            realTimeScheds = new ArrayList<ServiceLog>();
        }

        int maxLengthGrp = -1;
        int maxLengthWkflw = -1;
        int maxLengthSched = -1;

        for (ServiceLog sched : realTimeScheds) {
            if (accountName == null || accountName.length() <= 0 || !accountName.equalsIgnoreCase(sched.getAccountName())) {
                continue;
            }

            if (wfGroup != null && wfGroup.length() > 0 && (wfGroup.equalsIgnoreCase(sched.getWFGroup()) || wfGroup.equalsIgnoreCase("ALL"))) {
                retScheds.add(sched);
                String groupName = sched.getWFGroup();
                String schedName = sched.getName();
                String wfName = sched.getWFName();
                if (groupName != null && groupName.length() > maxLengthGrp) {
                    maxLengthGrp = groupName.length();
                }
                if (schedName != null && schedName.length() > maxLengthSched) {
                    maxLengthSched = schedName.length();
                }

                if (wfName != null && wfName.length() > maxLengthWkflw) {
                    maxLengthWkflw = wfName.length();
                }
            }
        }


        if (retScheds.size() > 0) {
            Collections.sort(retScheds, new ScheduleSort(sortBy != null ? sortBy : "lD"));
            retMap.put("REALTIMESCHEDS", retScheds);
        }


        ArrayList<String> lengths = new ArrayList<String>();
        lengths.add(String.valueOf(maxLengthGrp));
        lengths.add(String.valueOf(maxLengthWkflw));
        lengths.add(String.valueOf(maxLengthSched));
        retMap.put("MAXLENGTHS", lengths);

        return retMap;
    }

    public void saveFileHistory(String userId, String wfId, String filePath, String comment) {
        if (filePath == null) {
            return;
        }

        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = DBPool.getConnection();

            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO bg_wf_file_history (USER_ID,WF_ID,FILE_PATH,COMMENT) ");
            sql.append("VALUES (?, ?, ?, ?)");

            Log.debug(getClass(), sql);
            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, userId);
            stmt.setString(2, wfId);
            stmt.setString(3, filePath);
            stmt.setString(4, comment);
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.closeDBObjects(null, stmt, conn);
        }


    }

    public ArrayList<HashMap<String, String>> getFileHistoryForWorkFlowID(String wfId) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        ArrayList<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();


        try {
            conn = DBPool.getConnection();

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT bh.ID, bh.USER_ID, bh.WF_ID, bh.FILE_PATH, bh.COMMENT");
            sql.append(", date_format(bh.BG_TIMESTAMP, '%M %d, %Y %H:%i') AS DISPLAY_Date");
            sql.append(", bh.BG_TIMESTAMP,bu.USERNAME");
            sql.append(" FROM bg_wf_file_history bh, bg_portal_user bu");
            sql.append(" WHERE bh.USER_ID = bu.ID AND WF_ID=?");
            sql.append(" ORDER BY bh.BG_TIMESTAMP DESC");

            Log.debug(getClass(), sql.toString());
            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, wfId);
            result = stmt.executeQuery();

            while (result.next()) {

                HashMap<String, String> fileMap = new HashMap<String, String>();

                fileMap.put("ID", result.getString(1));
                fileMap.put("USER_ID", result.getString(2));
                fileMap.put("WF_ID", result.getString(3));
                fileMap.put("FILE_PATH", result.getString(4));
                fileMap.put("COMMENT", result.getString(5));
                fileMap.put("DISPLAY_Date", result.getString(6));
                fileMap.put("BG_TIMESTAMP", result.getTimestamp(7).toString());
                fileMap.put("USER_NAME", result.getString(8));

                files.add(fileMap);
            }

        } catch (SQLException se) {
            if (se.getMessage().contains("Truncation") || se.getMessage().contains("truncation")) {
                // truncation errors are ignored; return what has been read so far
                return files;
            } else {
                throw se;
            }
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        return files;
    }

    public ArrayList<String> getTableNames(String tblNmPattern) {
        ArrayList<String> list = new ArrayList<String>();
        String catalog = null;
        String schemaPattern = "%";
        String[] types = {"TABLE"};

        Connection conn = null;
        ResultSet rs = null;

        try {
            conn = DBPool.getConnection();
            DatabaseMetaData md = conn.getMetaData();
            rs = md.getTables(catalog, schemaPattern, tblNmPattern, types);
            while (rs.next()) {
                String tblNm = rs.getString("TABLE_NAME");

                list.add(tblNm);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        return list;
    }

    public LinkedHashMap<String, ArrayList<?>> findByDynamicSQL(String dynSQL) throws Exception {
        LinkedHashMap<String, ArrayList<?>> returnMap = new LinkedHashMap<String, ArrayList<?>>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = DBPool.getConnection();

            StringBuilder sql = new StringBuilder();
            sql.append(dynSQL);

            Log.debug(getClass(), sql);
            stmt = conn.prepareStatement(sql.toString());
            rs = stmt.executeQuery();

            ResultSetMetaData rsmd = rs.getMetaData();

            int colCount;
            String srowNum;

            while (rs.next()) {
                srowNum = String.valueOf(rs.getRow());
                colCount = rsmd.getColumnCount();
                ArrayList<String> arr = new ArrayList<String>();

                for (int i = 1; i < colCount + 1; i++) {
                    arr.add(rsmd.getColumnName(i));
                    arr.add(rs.getString(i));
                }
                returnMap.put(srowNum, arr);

            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            DBUtils.closeDBObjects(rs, stmt, conn);
        }
        return returnMap;
    }

    public ArrayList<String> getServiceAdapters() throws Exception {
        String sql = "SELECT ADAPTER_TYPE FROM bg_xref_adapter_type WHERE ID IN(SELECT DISTINCT adapter_type_xref FROM bg_service_history) ORDER BY ADAPTER_TYPE";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        ArrayList<String> adapters = new ArrayList<String>();

        try {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(sql);
            result = stmt.executeQuery();
            while (result.next()) {
                String adapterType = result.getString("ADAPTER_TYPE");
                if (adapterType == null || adapterType.length() <= 0) {
                    continue;
                }
                adapters.add(adapterType);
            }

        } finally {
            closeDBObjects(result, stmt, null);
            closeConnection(conn, false);
        }

        return adapters;
    }

    public String getUserIdByName(final String name) throws Exception {
        return DBPool.with(new ManagedConnection<String>() {
            @Override
            public String process(Connection conn) throws SQLException {
                ManagedStatement stmt = new ManagedStatement("SELECT ID FROM bg_portal_user WHERE username=?",
                        ImmutableList.<ManagedValue>of(ManagedValueFactory.stringVal(name)));
                return stmt.executeQuery(conn, new ManagedResultSet<String>() {

                    @Override
                    public String process(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            return rs.getString("ID");
                        }
                        return "";
                    }
                });
            }

        });
    }

    public String getUserNameById(final String id) throws Exception {
        return DBPool.with(new ManagedConnection<String>() {
            @Override
            public String process(Connection conn) throws SQLException {
                ManagedStatement stmt = new ManagedStatement("SELECT USERNAME FROM bg_portal_user WHERE id=?",
                        ImmutableList.<ManagedValue>of(ManagedValueFactory.stringVal(id)));
                return stmt.executeQuery(conn, new ManagedResultSet<String>() {

                    @Override
                    public String process(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            return rs.getString("USERNAME");
                        }

                        return "";
                    }
                });

            }
        });
    }

    public ConnectSite insertSite(final ConnectSite site) {
        try {
            return DBPool.with(new ManagedTransaction<ConnectSite>() {

                @Override
                public ConnectSite process(Connection conn) throws SQLException {
                    List<String> fieldNames = new ArrayList<String>();
                    List<ManagedValue> values = new ArrayList<ManagedValue>();
                    Date now = new Date();
                    fieldNames.add("ORG_NAME");
                    values.add(ManagedValueFactory.stringVal(site.getOrgName()));
                    fieldNames.add("BRANCH_NAME");
                    values.add(ManagedValueFactory.stringVal(site.getBranchName()));
                    fieldNames.add("CONNECTION_TYPE");
                    values.add(ManagedValueFactory.stringVal(site.getConnectionType()));
                    fieldNames.add("USERNAME");
                    values.add(ManagedValueFactory.stringVal(site.getUsername()));
                    fieldNames.add("IP_ADDRESS");
                    values.add(ManagedValueFactory.stringVal(site.getIp_address()));
                    fieldNames.add("MAC_ADDRESS");
                    values.add(ManagedValueFactory.stringVal(site.getMac_address()));
                    fieldNames.add("OS_TYPE");
                    values.add(ManagedValueFactory.stringVal(site.getOsType()));
                    fieldNames.add("TIMEZONE");
                    values.add(ManagedValueFactory.stringVal(site.getTimezone()));
                    fieldNames.add("LAST_ACCESS_TIME");
                    values.add(ManagedValueFactory.dateVal(now));
                    fieldNames.add("CREATION_DATE");
                    values.add(ManagedValueFactory.dateVal(now));
                    fieldNames.add("STATUS");
                    values.add(ManagedValueFactory.stringVal(site.getStatus()));
                    fieldNames.add("URL");
                    values.add(ManagedValueFactory.stringVal(site.getUrl()));
                    fieldNames.add("VERSION");
                    values.add(ManagedValueFactory.stringVal(site.getVersion()));
                    fieldNames.add("PUBLIC_KEY");
                    values.add(ManagedValueFactory.stringVal(site.getPublicKey()));
                    insert(conn, "bg_connect_sites", fieldNames, values);
                    long id = lastInsertId(conn);
                    site.setSiteId(id);
                    insertSiteFileConfig(site, conn);
                    insertSiteSocketConfig(site, conn);

                    processSiteUserLink(site, conn);

                    return site;
                }
            });
        } catch (Exception e) {
            Log.warn(getClass(), "Could not insert site");
            Log.debug(getClass(), e);
            return null;
        }
    }

    public void processSiteUserLink(ConnectSite site, Connection conn) throws BridgeGateException {
        if (site != null && site.getSiteId() > 0) {
            PreparedStatement stmt = null;
            try {
                String siteId = String.valueOf(site.getSiteId());

                AdminPersister ap = AdminPersister.getInstance();
                User _user = ap.getUserOrGroupUserWithoutPassword(site.getUsername());

                if (siteId != null && !siteId.isEmpty()) {
                    if (_user != null && _user.getId() != null) {
                        String userId = String.valueOf(_user.getId());

                        boolean alreadyExists = ap.doesUserSiteLinkExist(userId, siteId);

                        if (!alreadyExists) { // if this relationship doesnt already exist
                            StringBuilder sql = new StringBuilder("INSERT INTO bg_connect_sites_user (USER_ID, SITE_ID) values (?,?)");

                            Log.debug(getClass(), sql);
                            stmt = conn.prepareStatement(sql.toString());
                            stmt.setString(1, userId);
                            stmt.setString(2, siteId);
                            stmt.executeUpdate();
                        }

                    }
                }
            } catch (Exception e) {
                Log.warn(getClass(), "Could not process Site User Link");
                Log.debug(getClass(), e);
            } finally {
                DBUtils.closeDBObjects(null, stmt, null);
            }
        }
    }

}
