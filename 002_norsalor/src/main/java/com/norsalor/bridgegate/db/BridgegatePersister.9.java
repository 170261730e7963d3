package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.bam.Rule;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;
import org.quartz.impl.calendar.HolidayCalendar;

/**
 * Loads, groups and saves BAM rules and their calendar assignments. Every reader takes its own
 * pooled connection and closes it in a finally block, so no connection is held between calls.
 */
public class BridgegatePersister extends DBUtils
{
   /**
    * The LEFT JOIN keeps rules that have no trading-partner row. A rule with several xref rows
    * comes back once per row. Ordering by rule_group_id keeps each group's rules next to each
    * other.
    */
   private static final String GET_BAM_RULES_INCL_TP_XREF = "SELECT * FROM bg_bam_rules LEFT JOIN bg_bam_tp_xref "
           + "ON  bg_bam_rules.id = bg_bam_tp_xref.ruleId where bg_bam_rules.rule_status='Active' order by rule_group_id";

   private static final String QRTZ_CALENDAR_NAME = "CALENDAR_NAME";
   private static final String CALENDAR = "CALENDAR";

   /**
    * Returns only 'Active' rules. Each rule's calendar names are loaded with a separate query per
    * row while the result set is still open, so a second pooled connection is used at the same
    * time.
    */
   public ArrayList<Rule> getBamRules() throws Exception
   {
      String sql = GET_BAM_RULES_INCL_TP_XREF;

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;

      ArrayList<Rule> rules = new ArrayList<Rule>();

      try
      {
         conn = DBPool.getConnection();

         stmt = conn.prepareStatement(sql);
         result = stmt.executeQuery();

         while (result.next())
         {
            Rule rule = new Rule();

            rule.setId(result.getInt("id"));
            rule.setAs2_id(result.getString("as2_id"));
            rule.setName(result.getString("name"));
            rule.setInterval(result.getInt("sla_alert_interval"));
            rule.setWarn_interval(result.getInt("sla_warn_interval"));
            rule.setGroup_id(result.getInt("rule_group_id"));
            rule.setEmail(result.getString("email"));
            rule.setEmailwarn(result.getString("email_warn"));
            rule.setMonitor_account(result.getString("monitor_account"));
            rule.setMonitor_wf_group(result.getString("monitor_wf_group"));
            rule.setMonitor_workflow(result.getString("monitor_workflow"));
            rule.setNotify_account(result.getString("notify_account"));
            rule.setNotify_wf_group(result.getString("notify_wf_group"));
            rule.setNotify_workflow(result.getString("notify_workflow"));
            rule.setRule_type(result.getString("rule_type"));
            rule.setDescription(result.getString("description"));
            rule.setSubject(result.getString("subject"));
            rule.setTradingPartner(result.getString("trading_partner"));
            rule.setStatus(result.getString("rule_status"));
            rule.setIcon(result.getString("icon"));
            rule.setAutoResolve(result.getBoolean("autoresolve"));
            rule.setCronExpr(result.getString("cron_expr"));
            rule.setRecurrence(result.getBoolean("recurrence_flag"));
            rule.setRule_pdc(result.getString("rule_pdc"));
            // Emailpdc is set to "PDC" only when rule_pdc is non-empty. Otherwise it keeps the
            // value Rule starts with.
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdc("PDC");
            }
            rule.setRule_pdc_warn(result.getString("rule_pdc_warn"));
            // The warn flag depends on rule_pdc, not on rule_pdc_warn, so both flags are always
            // set together. The same holds in every reader below.
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdcwarn("PDC");
            }
            rule.setActivationTime(result.getTimestamp("ACTIVATION_TIMESTAMP"));
            rule.setBgTimestamp(result.getTimestamp("BG_TIMESTAMP"));
            // A TreeSet sorts the names and drops duplicate calendar names.
            rule.setCalendarNames(new TreeSet<>(fetchAssignedCalendarsByRuleId(rule.getId())));
            rule.setWf_err_type(result.getString("workflow_error_type"));
            rules.add(rule);
         }
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }

      return rules;
   }

   /**
    * Reads the rule whatever its status. With several joined rows, the last row wins.
    */
   public Rule getBamRuleById(int ruleId) throws Exception
   {
      String sql = "SELECT * FROM bg_bam_rules LEFT JOIN bg_bam_tp_xref ON  bg_bam_rules.id = bg_bam_tp_xref.ruleId "
              + "where bg_bam_rules.id=" + ruleId;

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;
      Rule rule = null;
      try
      {
         conn = DBPool.getConnection();

         stmt = conn.prepareStatement(sql);
         result = stmt.executeQuery();

         while (result.next())
         {
            rule = new Rule();

            rule.setId(result.getInt("id"));
            rule.setName(result.getString("name"));
            rule.setAs2_id(result.getString("as2_id"));
            rule.setInterval(result.getInt("sla_alert_interval"));
            rule.setWarn_interval(result.getInt("sla_warn_interval"));
            rule.setGroup_id(result.getInt("rule_group_id"));
            rule.setEmail(result.getString("email"));
            rule.setEmailwarn(result.getString("email_warn"));
            rule.setMonitor_account(result.getString("monitor_account"));
            rule.setMonitor_wf_group(result.getString("monitor_wf_group"));
            rule.setMonitor_workflow(result.getString("monitor_workflow"));
            rule.setNotify_account(result.getString("notify_account"));
            rule.setNotify_wf_group(result.getString("notify_wf_group"));
            rule.setNotify_workflow(result.getString("notify_workflow"));
            rule.setRule_type(result.getString("rule_type"));
            rule.setDescription(result.getString("description"));
            rule.setSubject(result.getString("subject"));
            rule.setTradingPartner(result.getString("trading_partner"));
            rule.setStatus(result.getString("rule_status"));
            rule.setIcon(result.getString("icon"));
            rule.setAutoResolve(result.getBoolean("autoresolve"));
            rule.setCronExpr(result.getString("cron_expr"));
            rule.setRecurrence(result.getBoolean("recurrence_flag"));
            rule.setRule_pdc(result.getString("rule_pdc"));
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdc("PDC");
            }
            rule.setRule_pdc_warn(result.getString("rule_pdc_warn"));
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdcwarn("PDC");
            }
            rule.setActivationTime(result.getTimestamp("ACTIVATION_TIMESTAMP"));
            rule.setBgTimestamp(result.getTimestamp("BG_TIMESTAMP"));
            rule.setWf_err_type(result.getString("workflow_error_type"));
         }
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }
      // If no row matches, rule is still null here and this line throws NullPointerException. The
      // calendars are fetched only after the connection has been closed.
      rule.setCalendarNames(new TreeSet<>(fetchAssignedCalendarsByRuleId(ruleId)));
      return rule;
   }

   /**
    * Returns the rules of one group whatever their status, in no defined order.
    */
   public ArrayList<Rule> getBamRulesByGroupId(int groupId) throws Exception
   {
      String sql = "SELECT * FROM bg_bam_rules LEFT JOIN bg_bam_tp_xref ON  bg_bam_rules.id = bg_bam_tp_xref.ruleId "
              + "where bg_bam_rules.rule_group_id=" + groupId;

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;

      ArrayList<Rule> rules = new ArrayList<Rule>();

      try
      {
         conn = DBPool.getConnection();

         stmt = conn.prepareStatement(sql);
         result = stmt.executeQuery();

         while (result.next())
         {
            Rule rule = new Rule();

            rule.setId(result.getInt("id"));
            rule.setName(result.getString("name"));
            rule.setAs2_id(result.getString("as2_id"));
            rule.setInterval(result.getInt("sla_alert_interval"));
            rule.setWarn_interval(result.getInt("sla_warn_interval"));
            rule.setGroup_id(result.getInt("rule_group_id"));
            rule.setEmail(result.getString("email"));
            rule.setEmailwarn(result.getString("email_warn"));
            rule.setMonitor_account(result.getString("monitor_account"));
            rule.setMonitor_wf_group(result.getString("monitor_wf_group"));
            rule.setMonitor_workflow(result.getString("monitor_workflow"));
            rule.setNotify_account(result.getString("notify_account"));
            rule.setNotify_wf_group(result.getString("notify_wf_group"));
            rule.setNotify_workflow(result.getString("notify_workflow"));
            rule.setRule_type(result.getString("rule_type"));
            rule.setDescription(result.getString("description"));
            rule.setSubject(result.getString("subject"));
            rule.setTradingPartner(result.getString("trading_partner"));
            rule.setStatus(result.getString("rule_status"));
            rule.setIcon(result.getString("icon"));
            rule.setAutoResolve(result.getBoolean("autoresolve"));
            rule.setCronExpr(result.getString("cron_expr"));
            rule.setRecurrence(result.getBoolean("recurrence_flag"));
            rule.setRule_pdc(result.getString("rule_pdc"));
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdc("PDC");
            }
            rule.setRule_pdc_warn(result.getString("rule_pdc_warn"));
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdcwarn("PDC");
            }
            rule.setActivationTime(result.getTimestamp("ACTIVATION_TIMESTAMP"));
            rule.setBgTimestamp(result.getTimestamp("BG_TIMESTAMP"));
            rule.setCalendarNames(new TreeSet<>(fetchAssignedCalendarsByRuleId(rule.getId())));
            rule.setWf_err_type(result.getString("workflow_error_type"));
            rules.add(rule);
         }
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }

      return rules;
   }

   /**
    * No filters, so every rule in every status is returned, grouped.
    */
   public ArrayList<ArrayList<Rule>> getBamRulesGrouped() throws Exception
   {
      return getBamRulesGrouped(null, null, null, null);
   }

   // null, empty or "ALL" arguments add no filter
   public ArrayList<ArrayList<Rule>> getBamRulesGrouped(String[] filterStatuses, String accountName,
                                                        String workflowGroupName, String workflowName)
           throws Exception
   {
      StringBuilder sql = new StringBuilder();
      List<String> params = new ArrayList<String>();
      sql.append("SELECT * FROM bg_bam_rules ");
      boolean hasWhereClause = false;
      // Each filter that is present adds either WHERE or AND, depending on whether a clause
      // already exists. Parameters are added to params in the same order as their placeholders.
      if (filterStatuses != null || accountName != null || workflowGroupName != null || workflowName != null)
      {
         if ((filterStatuses != null) && (filterStatuses.length > 0))
         {
            // The status values go into the SQL text through generateInStatement and are not bound
            // as parameters. An empty array adds no filter.
            String queryString = generateInStatement("bg_bam_rules.RULE_STATUS", filterStatuses);

            sql.append(" WHERE ");
            sql.append(queryString);
            hasWhereClause = true;
         }
         if ((accountName != null) && (accountName.length() > 0) && !accountName.equalsIgnoreCase("ALL"))
         {
            if (!hasWhereClause)
            {
               sql.append(" WHERE ");
            }
            else
            {
               sql.append(" AND ");
            }
            sql.append("bg_bam_rules.MONITOR_ACCOUNT = ?");
            params.add(accountName);
            hasWhereClause = true;
         }

         if ((workflowGroupName != null) && (workflowGroupName.length() > 0) && !workflowGroupName.equalsIgnoreCase("ALL"))
         {
            if (!hasWhereClause)
            {
               sql.append(" WHERE ");
            }
            else
            {
               sql.append(" AND ");
            }
            sql.append("bg_bam_rules.MONITOR_WF_GROUP= ?");
            params.add(workflowGroupName);
            hasWhereClause = true;
         }

         if ((workflowName != null) && (workflowName.length() > 0) && !workflowName.equalsIgnoreCase("ALL"))
         {
            if (!hasWhereClause)
            {
               sql.append(" WHERE ");
            }
            else
            {
               sql.append(" AND ");
            }
            sql.append("bg_bam_rules.MONITOR_WORKFLOW= ?");
            params.add(workflowName);
         }

      }
      sql.append(" order by rule_group_id,id");

      Log.debug(getClass(), sql.toString());

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;

      ArrayList<ArrayList<Rule>> rules = new ArrayList<ArrayList<Rule>>();

      try
      {
         conn = DBPool.getConnection();

         stmt = conn.prepareStatement(sql.toString());
         // JDBC parameter indexes start at 1.
         for (int i = 0; i < params.size(); i++)
         {
            stmt.setString(i + 1, params.get(i));
         }
         result = stmt.executeQuery();
         // Zero means no group has been seen yet. A row whose rule_group_id is 0 counts as a first
         // row again, so a run of 0-group rows does not open extra lists.
         int lastGroupId = 0;

         while (result.next())
         {
            Rule rule = new Rule();

            rule.setId(result.getInt("id"));
            rule.setName(result.getString("name"));
            rule.setAs2_id(result.getString("as2_id"));
            rule.setGroup_id(result.getInt("rule_group_id"));
            rule.setInterval(result.getInt("sla_alert_interval"));
            rule.setWarn_interval(result.getInt("sla_warn_interval"));
            rule.setGroup_id(result.getInt("rule_group_id"));
            rule.setEmail(result.getString("email"));
            rule.setEmailwarn(result.getString("email_warn"));
            rule.setMonitor_account(result.getString("monitor_account"));
            rule.setMonitor_wf_group(result.getString("monitor_wf_group"));
            rule.setMonitor_workflow(result.getString("monitor_workflow"));
            rule.setNotify_account(result.getString("notify_account"));
            rule.setNotify_wf_group(result.getString("notify_wf_group"));
            rule.setNotify_workflow(result.getString("notify_workflow"));
            rule.setRule_type(result.getString("rule_type"));
            rule.setDescription(result.getString("description"));
            rule.setSubject(result.getString("subject"));
            rule.setStatus(result.getString("rule_status"));
            rule.setIcon(result.getString("icon"));
            rule.setAutoResolve(result.getBoolean("autoresolve"));
            rule.setCronExpr(result.getString("cron_expr"));
            rule.setRecurrence(result.getBoolean("recurrence_flag"));
            rule.setRule_pdc(result.getString("rule_pdc"));
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdc("PDC");
            }
            rule.setRule_pdc_warn(result.getString("rule_pdc_warn"));
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdcwarn("PDC");
            }
            rule.setActivationTime(result.getTimestamp("ACTIVATION_TIMESTAMP"));
            rule.setBgTimestamp(result.getTimestamp("BG_TIMESTAMP"));

            // start a new group list whenever the group id changes
            if (lastGroupId == 0)
            {
               rules.add(new ArrayList<Rule>());
               lastGroupId = rule.getGroup_id();
            }
            else
            {
               if (lastGroupId != rule.getGroup_id())
               {
                  rules.add(new ArrayList<Rule>());
                  lastGroupId = rule.getGroup_id();
               }
            }
            rule.setWf_err_type(result.getString("workflow_error_type"));

            rules.get(rules.size() - 1).add(rule);
         }

      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }

      return rules;
   }

   /**
    * Saves one ordered list of rules. A status of "DELETE" removes the rule, an id of 0 inserts
    * it, and any other id updates it.
    */
   public void saveBamRules(ArrayList<Rule> rules)
   {
      // Rules are processed in list order. A rule with no group of its own takes the group of the
      // rule saved just before it. Example: ids (g=7),(g=0),(g=0) all end up in group 7.
      int groupId = 0;

      // A null list throws NullPointerException here. Null entries are skipped and do not change
      // the current group.
      for(Rule r : rules)
      {
         if (r != null)
         {
            if (r.getGroup_id() > 0)
            {
               groupId = r.getGroup_id();
            }

            if ("DELETE".equals(r.getStatus()))
            {
               deleteRule(r);
            }
            else
            {
               // force group_id to what is in the List
               r.setGroup_id(groupId);

               if (r.getId() == 0)  // insert
               {
                  insertRule(r);
               }
               else  //update
               {
                  updateRule(r);
               }

               // we need to reset this to whatever might have been set in the insert or update
               groupId = r.getGroup_id();
            }
         }
      }
   }

   /**
    * Errors are printed and swallowed, so the caller cannot tell whether the row was written.
    */
   void insertRule(Rule rule)
   {
      Connection conn = null;
      PreparedStatement stmt = null;

      try
      {
         conn = DBPool.getConnection();
         // if group_id is not set, get the next one
         if (rule.getGroup_id() == 0)
         {
            rule.setGroup_id(this.getNextGroupID());
         }
         StringBuilder sql = new StringBuilder();
         sql.append(
                 "INSERT INTO bg_bam_rules (rule_group_id,name,email,email_warn,sla_alert_interval,sla_warn_interval,monitor_account,monitor_wf_group,monitor_workflow,notify_account,notify_wf_group,notify_workflow,as2_id,rule_type,description,rule_status,icon,autoresolve,rule_pdc,rule_pdc_warn,activation_timestamp,subject,cron_expr,recurrence_flag,workflow_error_type) ");
         sql.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         String actvtnTmStr;
         // A null activation time, or any other formatting failure, makes the insert write the
         // literal all-zero timestamp string instead of failing.
         try
         {
            actvtnTmStr = formatter.format(new Date(rule.getActivationTime().getTime()));
         }
         catch (Exception ex)
         {
            actvtnTmStr = "0000-00-00 00:00:00";
            Log.debug(getClass(), " Error getting rule ActivationTime", ex);
         }

         Log.debug(getClass(), sql);

         stmt = conn.prepareStatement(sql.toString());
         // Binding order has to match the column list in the INSERT above, one placeholder for
         // each of the 25 columns.
         int idx = 1;
         stmt.setInt(idx++, rule.getGroup_id());
         stmt.setString(idx++, rule.getName());
         stmt.setString(idx++, rule.getEmail());
         stmt.setString(idx++, rule.getEmailwarn());
         stmt.setInt(idx++, rule.getInterval());
         stmt.setInt(idx++, rule.getWarn_interval());
         stmt.setString(idx++, rule.getMonitor_account());
         stmt.setString(idx++, rule.getMonitor_wf_group());
         stmt.setString(idx++, rule.getMonitor_workflow());
         stmt.setString(idx++, rule.getNotify_account());
         stmt.setString(idx++, rule.getNotify_wf_group());
         stmt.setString(idx++, rule.getNotify_workflow());
         stmt.setString(idx++, rule.getAs2_id());
         stmt.setString(idx++, rule.getRule_type());
         stmt.setString(idx++, rule.getDescription());
         stmt.setString(idx++, rule.getStatus());
         stmt.setString(idx++, rule.getIcon());
         // Booleans are stored as 1 or 0.
         stmt.setInt(idx++, rule.isAutoResolve() ? 1 : 0);
         stmt.setString(idx++, rule.getRule_pdc());
         stmt.setString(idx++, rule.getRule_pdc_warn());
         stmt.setString(idx++, actvtnTmStr);
         stmt.setString(idx++, rule.getSubject());
         stmt.setString(idx++, rule.getCronExpr());
         stmt.setInt(idx++, rule.isRecurrence() ? 1 : 0);
         stmt.setString(idx++, rule.getWf_err_type());
         stmt.execute();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         closeDBObjects(null, stmt, conn);
      }
      // This runs after the insert connection is closed, even when the insert failed. In that case
      // the name lookup can match an existing rule of the same name and give its calendars more
      // rows.
      try
      {
         ArrayList<Rule> rules = getBamRules();

         // look up the new rule by name to learn its generated id
         Rule insertedRule = rules.stream().filter(s -> s.getName().equalsIgnoreCase(rule.getName())).findFirst().get();
         int ruleId = insertedRule.getId();
         assignCalsForRule(rule.getCalendarNames(), ruleId);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Each name is tried as given first. If nothing matches, it is tried again with '-' replaced by
    * '/'. If both fail, calName is null and still gets passed to insertRuleCalendar. A null
    * calendarNames list throws NullPointerException.
    */
   private void assignCalsForRule(List<String> calendarNames, int ruleId)
   {
      for (String cal : calendarNames)
      {
         String calName = fetchCalendarByName(cal);
         if (calName == null)
         {
            calName = fetchCalendarByName(cal.replace("-", "/"));
         }
         insertRuleCalendar(ruleId, calName);
      }
   }

   /**
    * All names are joined with '|' into a single REGEXP pattern, so each name is treated as a
    * regex that can match anywhere in calendar_name. Example: ["A","B"] gives "A|B", which also
    * matches "XAY". An empty list gives an empty pattern.
    */
   public List<String> fetchSchdulersByCalName(List<String> calenderNames)
   {
      List<String> schNames = new ArrayList<>();
      String sql = "SELECT sched_name from QRTZ_CALENDARS where calendar_name REGEXP ( ? )";
      String namePattern = String.join("|", calenderNames);
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;

      try
      {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(sql);
         stmt.setString(1, namePattern);
         result = stmt.executeQuery();

         while (result.next())
         {
            schNames.add(result.getString("sched_name"));
         }

      }
      catch (Exception e)
      {
         // On error, the names collected so far are returned and the error is only printed.
         e.printStackTrace();
         return schNames;
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }
      return schNames;
   }

   /**
    * Same REGEXP matching as above. Each CALENDAR blob is deserialized and cast to
    * HolidayCalendar, so a stored calendar of any other type makes this stop and return only the
    * ones read before it.
    */
   public List<HolidayCalendar> fetchCalendarsByNames(List<String> calenderNames)
   {
      List<HolidayCalendar> cals = new ArrayList<>();
      String sql = "SELECT CALENDAR from QRTZ_CALENDARS where calendar_name REGEXP ( ? )";
      String namePattern = String.join("|", calenderNames);
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;

      try
      {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(sql);
         stmt.setString(1, namePattern);
         result = stmt.executeQuery();

         while (result.next())
         {
            HolidayCalendar cal = (HolidayCalendar) SerializationUtils.deserialize(result.getBlob(CALENDAR).getBinaryStream());
            cals.add(cal);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return cals;
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }
      return cals;
   }

   /**
    * The name is matched as a suffix through LIKE '%name'. Only the first match is returned, and
    * null is returned for no match or an error. '%' and '_' in the name act as wildcards.
    */
   public String fetchCalendarByName(String calenderName)
   {
      String sql = "SELECT " + QRTZ_CALENDAR_NAME + " FROM QRTZ_CALENDARS where calendar_name like ?";
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;

      try
      {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(sql);
         stmt.setString(1, "%" + calenderName);
         result = stmt.executeQuery();

         if (!result.next())
         {
            return null;
         }
         else
         {
            return result.getString(QRTZ_CALENDAR_NAME);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }
      return null;
   }

   //Returns rule_name for passed CalName that is being used by Rules.
   public List<String> fetchAssignedRuleCalendarsByCalName(String calName)
   {
      String sql = "SELECT br.name FROM  bg_rule_calendar bc inner join bg_bam_rules br where br.id = bc.RULE_ID and bc.calendar_name like ?";
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;
      List<String> ruleNames = new ArrayList<String>();
      try
      {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(sql);
         stmt.setString(1, "%" + calName + "%");
         result = stmt.executeQuery();

         while (result.next())
         {
            String ruleName = result.getString("name");
            if (StringUtils.isNotBlank(ruleName))
            {
               ruleNames.add(ruleName);
            }
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return ruleNames;
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }
      return ruleNames;
   }
}
