package com.norsalor.bridgegate.db;
import com.norsalor.bridgegate.bam.EventHistory;
import com.norsalor.bridgegate.bam.Rule;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BridgegatePersister extends DBUtils {

    /**
     * Returns calendar names linked to the rule. On any error the exception is printed and the
     * list holds whatever rows were read so far, or nothing.
     */
    public List<String> fetchAssignedCalendarsByRuleId(int ruleId) {
        String sql = "SELECT CALENDAR_NAME FROM bg_rule_calendar where RULE_ID = ?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;

        List<String> calendarNames = new ArrayList<String>();

        try {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, ruleId);
            result = stmt.executeQuery();
            while (result.next()) {
                String calName = result.getString("CALENDAR_NAME");

                // drop any prefix up to the first '/'
                if (calName.contains("/")) {
                    calName = calName.substring(calName.indexOf("/") + 1);
                }

                calendarNames.add(calName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is handed to closeConnection separately, with false, instead of to
            // closeDBObjects as the write methods do.
            closeDBObjects(result, stmt, null);
            closeConnection(conn, false);
        }
        return calendarNames;
    }

    /**
     * Adds one calendar link. Errors are printed and not rethrown, so a failed insert is silent to
     * the caller.
     */
    void insertRuleCalendar(int ruleId, String calendarName) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO bg_rule_calendar (RULE_ID,CALENDAR_NAME) ");
            sql.append("VALUES (?, ?)");
            Log.debug(getClass(), sql);
            stmt = conn.prepareStatement(sql.toString());
            stmt.setInt(1, ruleId);
            stmt.setString(2, calendarName);
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }

    }

    /**
     * Rewrites every column of the rule's row from the Rule object, then resets its calendar
     * links. Errors are printed and not rethrown.
     */
    void updateRule(Rule rule) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            StringBuilder query = new StringBuilder("UPDATE bg_bam_rules SET ");
            query.append(" sla_alert_interval=?");
            query.append(", sla_warn_interval=?");
            query.append(", name=?");
            query.append(", email=?");
            query.append(", email_warn=?");
            query.append(", monitor_account=?");
            query.append(", monitor_wf_group=?");
            query.append(", monitor_workflow=?");
            query.append(", notify_account=?");
            query.append(", notify_workflow=?");
            query.append(", notify_workflow=?");
            query.append(", as2_id=?");
            query.append(", rule_type=?");
            query.append(", description=?");
            query.append(", rule_status=?");
            query.append(", icon=?");
            query.append(", autoresolve=?");
            query.append(", rule_pdc=?");
            query.append(", rule_pdc_warn=?");

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String actvtnTmStr;
            try {
                // The activation time is sent as formatted text rather than a Timestamp. If there
                // is no activation time or it cannot be read, the literal zero-date string below
                // is stored instead.
                actvtnTmStr = formatter.format(new Date(rule.getActivationTime().getTime()));
            } catch (Exception ex) {
                actvtnTmStr = "0000-00-00 00:00:00";
                Log.debug(getClass()," Error getting rule ActivationTime",ex);
            }

            query.append(", activation_timestamp=?");
            query.append(", subject=?");
            query.append(", cron_expr=?");
            query.append(", recurrence_flag=?");
            query.append(", workflow_error_type=?");

            query.append(" WHERE id=?");
            Log.debug(getClass(), query);
            stmt = conn.prepareStatement(query.toString());
            // Placeholders are bound strictly by position, so the setter order below must follow
            // the SET clause order exactly, with the id last for the WHERE clause. Adding or
            // moving a column means changing both lists together.
            int i = 1;
            stmt.setObject(i++, rule.getInterval());
            stmt.setObject(i++, rule.getWarn_interval());
            stmt.setString(i++, rule.getName());
            stmt.setString(i++, rule.getEmail());
            stmt.setString(i++, rule.getEmailwarn());
            stmt.setString(i++, rule.getMonitor_account());
            stmt.setString(i++, rule.getMonitor_wf_group());
            stmt.setString(i++, rule.getMonitor_workflow());
            stmt.setString(i++, rule.getNotify_account());
            stmt.setString(i++, rule.getNotify_wf_group());
            stmt.setString(i++, rule.getNotify_workflow());
            stmt.setString(i++, rule.getAs2_id());
            stmt.setString(i++, rule.getRule_type());
            stmt.setString(i++, rule.getDescription());
            stmt.setString(i++, rule.getStatus());
            stmt.setString(i++, rule.getIcon());
            stmt.setInt(i++, rule.isAutoResolve() ? 1 : 0);
            stmt.setString(i++, rule.getRule_pdc());
            stmt.setString(i++, rule.getRule_pdc_warn());
            stmt.setString(i++, actvtnTmStr);
            stmt.setString(i++, rule.getSubject());
            stmt.setString(i++, rule.getCronExpr());
            stmt.setInt(i++, rule.isRecurrence() ? 1 : 0);
            stmt.setString(i++, rule.getWf_err_type());
            stmt.setObject(i++, rule.getId());
            stmt.executeUpdate();

            // Calendar links are replaced rather than merged: all existing rows for the rule are
            // deleted, then the current names are inserted. Each helper takes its own pooled
            // connection, so the rule update, the delete and the inserts are not one transaction.
            deleteCalendarsForRule(rule.getId());

            assignCalsForRule(rule.getCalendarNames(), rule.getId());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }
    }

    /**
     * Removes all calendar links for the rule. Deleting when no rows exist is not an error.
     */
    void deleteCalendarsForRule(int ruleId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            StringBuilder query = new StringBuilder("DELETE from bg_rule_calendar WHERE RULE_ID=?");
            Log.debug(getClass(), query);
            stmt = conn.prepareStatement(query.toString());
            stmt.setInt(1, ruleId);
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }

    }

    /**
     * Only the rule row is deleted here. Its calendar rows in bg_rule_calendar are not touched by
     * this method.
     */
    void deleteRule(Rule rule) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            StringBuilder query = new StringBuilder("DELETE from bg_bam_rules WHERE id=?");
            Log.debug(getClass(), query);
            stmt = conn.prepareStatement(query.toString());
            stmt.setInt(1, rule.getId());
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }
    }

    /**
     * This method has no catch block, so query failures propagate to the caller instead of being
     * swallowed like in the other methods.
     */
    int getNextGroupID() throws Exception {
        String sql = "SELECT max(rule_group_id) as max_id FROM bg_bam_rules";
        int grpId = 0;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        try {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(sql);
            result = stmt.executeQuery();

            // MAX over an empty table still returns one row holding NULL, and getInt turns that
            // into 0. So an empty table gives a next id of 1. Otherwise the result is the current
            // maximum plus one, for example 7 becomes 8.
            if (result.next()) {
                grpId = result.getInt("max_id");
            } else {
                grpId = 1;
            }
        } finally {
            closeDBObjects(result, stmt, null);
            closeConnection(conn, false);
        }
        return grpId + 1;
    }


    /**
     * Marks an event resolved by overwriting status, notes, resolver and resolution time. Errors
     * are printed, not rethrown.
     */
    public void resolveBamEvent(EventHistory eventHist) {

        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            StringBuilder query = new StringBuilder("UPDATE bg_bam_event_history SET ");
            query.append(" STATUS=?");
            query.append(", RESOLUTION_NOTES=?");
            query.append(", RESOLVED_BY=?");
            // The resolution time is the server clock at call time, formatted as text in the same
            // layout updateRule uses. Any time on the incoming event is ignored.
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dtStr = formatter.format(date);
            query.append(", RESOLVED_TIMESTAMP=?");

            query.append(" WHERE id=?");
            Log.debug(getClass(), query);
            stmt = conn.prepareStatement(query.toString());
            stmt.setString(1, eventHist.getStatus());
            stmt.setString(2, eventHist.getResolution_notes());
            stmt.setString(3, eventHist.getResolved_by());
            stmt.setString(4, dtStr);
            // The id is bound as a string and left to the database to convert for the numeric
            // comparison.
            stmt.setString(5, String.valueOf(eventHist.getId()));
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }
    }

    /**
     * Records a new event snapshot copied from the rule. Original status and status both start as
     * the rule status, and action, resolved_by and resolution notes start empty.
     */
    public void saveBamEvent(Rule rule, String tp) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            // A missing trading partner is stored as an empty string rather than NULL.
            if (tp == null) {
                tp = "";
            }
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO bg_bam_event_history (rule_id,rule_group_id,");
            sql.append("trading_partner,original_status,status,");
            sql.append("action,rule_description,rule_email,");
            sql.append("rule_icon,rule_name,rule_sla_alert_interval,");
            sql.append("rule_sla_warn_interval,rule_type,rule_monitor_account,");
            sql.append("rule_monitor_wf_group,rule_monitor_workflow,as2_id,");
            sql.append("subject,resolved_by,resolution_notes,");
            sql.append("event_transactions,rule_pdc,details,cron_expr,");
            sql.append("workflow_error_type,original_event_time) ");
            // There are 25 bound placeholders. The 26th value, original_event_time, comes from the
            // database's current time rather than a parameter, so the statement binds exactly 25
            // values.
            sql.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ");
            //current timestamp for ORIGINAL_EVENT_TIME
            sql.append(BGSQL.CURRENT_TIME);
            sql.append(")");
            Log.debug(getClass(), sql);
            stmt = conn.prepareStatement(sql.toString());
            // The bind order must match the column list above. The comments name each column in
            // turn.
            int i = 1;
            stmt.setObject(i++, rule.getId());

            //associates the event
            //with a group-id
            stmt.setObject(i++, rule.getGroup_id());

            //trading partner
            stmt.setString(i++, tp);
            //ORIGINAL_STATUS
            stmt.setString(i++, rule.getStatus());
            //STATUS
            stmt.setString(i++, rule.getStatus());
            //ACTION
            stmt.setString(i++, "");
            //PROBLEM DESCRIPTION
            stmt.setString(i++, rule.getDescription());
            //email; the alert address for
            //'ALERT' status, otherwise the
            //warning address
            if ("ALERT".equalsIgnoreCase(rule.getStatus()))
                stmt.setString(i++, rule.getEmail());
            else
                stmt.setString(i++, rule.getEmailwarn());
            //icon
            stmt.setString(i++, rule.getIcon());
            //rule_name
            stmt.setString(i++, rule.getName());
            //SLA alert and warn intervals
            stmt.setObject(i++, rule.getInterval());
            stmt.setObject(i++, rule.getWarn_interval());
            //rule_type
            stmt.setString(i++, rule.getRule_type());
            //monitored account, workflow group and workflow
            stmt.setString(i++, rule.getMonitor_account());
            stmt.setString(i++, rule.getMonitor_wf_group());
            stmt.setString(i++, rule.getMonitor_workflow());
            stmt.setString(i++, rule.getAs2_id());
            stmt.setString(i++, rule.getEmailSubject());
            //resolved by
            stmt.setString(i++, "");
            //RESOLUTION NOTES
            stmt.setString(i++, "");
            //event_transactions
            stmt.setString(i++, rule.getTransactionLinks());
            //rule_pdc; the alert or warning value
            //depending on the rule status
            if ("ALERT".equalsIgnoreCase(rule.getStatus()))
                stmt.setString(i++, rule.getRule_pdc());
            else
                stmt.setString(i++, rule.getRule_pdc_warn());
            //DETAILS
            stmt.setString(i++, rule.getDetails());
            stmt.setString(i++, rule.getCronExpr());
            stmt.setString(i++, rule.getWf_err_type());
            stmt.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }
    }

    /**
     * If no row matches, this returns an empty EventHistory instead of null. Errors are printed
     * and also yield the partly filled object, so the declared exception is never actually thrown
     * for query failures.
     */
    public EventHistory getBamEventById(int eventId) throws Exception {
        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;
        EventHistory eventHist = new EventHistory();
        try {
            conn = DBPool.getConnection();
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM bg_bam_event_history bbeh ");
            query.append("WHERE bbeh.ID = ?");
            Log.debug(getClass(), query.toString());
            stmt = conn.prepareStatement(query.toString());
            stmt.setInt(1, eventId);
            result = stmt.executeQuery();
            while (result.next()) {


                String ruleId = result.getString("RULE_ID");


                Timestamp bgTimestamp = result.getTimestamp("BG_TIMESTAMP");
                Timestamp origEventTime = result.getTimestamp("original_event_time");
                String origStatus = result.getString("ORIGINAL_STATUS");
                String status = result.getString("STATUS");
                String resolutionNotes = result.getString("RESOLUTION_NOTES");
                String resolvedBy = result.getString("RESOLVED_BY");
                Timestamp resolvedTimestamp = result.getTimestamp("RESOLVED_TIMESTAMP");
                int ruleGroupId = result.getInt("RULE_GROUP_ID");
                int eventCount = result.getInt("EVENT_COUNT");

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
                String transLinks = result.getString("event_transactions");
                String details = result.getString("details");

                String as2Id = result.getString("as2_id");
                String subject = result.getString("subject");
                String cronExpr = result.getString("cron_expr");
                String wfErrType = result.getString("workflow_error_type");

                eventHist.setEvent_count(eventCount);
                eventHist.setEventTime(bgTimestamp);
                eventHist.setOrigEventTime(origEventTime);
                eventHist.setId(eventId);
                eventHist.setOriginal_status(origStatus);
                eventHist.setResolution_notes(resolutionNotes);
                eventHist.setResolved_by(resolvedBy);
                eventHist.setResolved_timestamp(resolvedTimestamp);
                eventHist.setRule_group_id(ruleGroupId);
                // RULE_ID is read as text and parsed, so a NULL or non-numeric value throws here.
                // That exception is caught below, leaving the object partly filled.
                eventHist.setRule_id(Integer.parseInt(ruleId));
                eventHist.setStatus(status);
                eventHist.setDetails(details);
                eventHist.setAs2_id(as2Id);
                eventHist.setSubject(subject);
                eventHist.setCronExpr(cronExpr);
                eventHist.setWf_err_type(wfErrType);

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
                // An empty or NULL link string leaves the object's existing transaction links
                // unchanged.
                if (transLinks != null && transLinks.length() > 0)
                    eventHist.setTransactionLinks(transLinks);
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        return eventHist;
    }

    /**
     * Convenience overload: passing -1 means no row limit, and the last argument is null.
     */
    public ArrayList<EventHistory> getBamEventHistory(String[] filterStatuses, String accountName,
                                                      String workflowGroupName, String workflowName) {
        return getBamEventHistory(filterStatuses, accountName, workflowGroupName, workflowName, -1, null);
    }

    /**
     * Same as the full overload, with the last argument passed as null.
     */
    public ArrayList<EventHistory> getBamEventHistory(String[] filterStatuses, String accountName,
                                                      String workflowGroupName, String workflowName, int limit) {
        return getBamEventHistory(filterStatuses, accountName, workflowGroupName, workflowName, limit, null);
    }
}
