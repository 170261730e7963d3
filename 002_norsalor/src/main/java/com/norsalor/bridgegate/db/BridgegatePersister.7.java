package com.norsalor.bridgegate.db;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.cache.AccountCache;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.db.managed.values.ManagedValueFactory;
import com.norsalor.bridgegate.security.AES;
import com.norsalor.bridgegate.workflow.ExecuteWorkflow;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgegatePersister extends DBUtils {
   private static String systemStatsDataDepotId = null;
   private static HashMap<String, String> systemStatsFieldMap = null;

   /**
    * Records one history row per service run. A null workflow is ignored.
    */
   public void logServiceStatus(ExecuteWorkflow executeWorkflow, String status, String transIds) throws Exception {
      if (executeWorkflow == null)
         return;
      String wfNm = executeWorkflow.getContainingWorkflow() != null ? executeWorkflow.getContainingWorkflow() : null;
      String wfGroup = executeWorkflow.getWFGroup() != null ? executeWorkflow.getWFGroup() : null;
      String svcName = executeWorkflow.getName() != null ? executeWorkflow.getName() : null;
      // The account name is lowercased and the adapter type uppercased before lookup, so the
      // cross-reference lookups see normalized values.
      String accName = executeWorkflow.getAccountName() != null ? executeWorkflow.getAccountName().toLowerCase() : null;
      String adapterType = executeWorkflow.getAdapterType() != null ? executeWorkflow.getAdapterType().toUpperCase() : null;
      final String identifyingInfo = "Service=" + svcName + " Workflow=" + accName + "/" + wfGroup + "/" + wfNm;
      if (adapterType != null)
         adapterType = "" + BridgeGateController.getXRefAdapterType(adapterType);
      final String sql = "INSERT INTO bg_service_history ("
            + "DATE_TIME, "
            + "WORKFLOW_GROUP_XREF, "
            + "WORKFLOW_NAME_XREF, "
            + "ACCOUNT_ID, "
            + "SERVICE_NAME_XREF, "
            + "STATUS, "
            + "TRANSACTION_IDS, "
            + "ADAPTER_TYPE_XREF) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
      // All cross-reference lookups run here, outside the try. A failure in any of them propagates
      // to the caller instead of queuing the insert.
      final ManagedStatement stmt = new ManagedStatement(sql, ImmutableList.of(
             ManagedValueFactory.timestampVal(new Date()),
             ManagedValueFactory.intVal(BridgeGateController.getWFGroupIdByName(accName, wfGroup,  identifyingInfo)),
             ManagedValueFactory.intVal(WorkFlowPersister.getWFIdByName(accName, wfGroup, wfNm, identifyingInfo)),
             ManagedValueFactory.intVal(AdminPersister.getAccountIdByName(accName)),
             ManagedValueFactory.intVal(BridgeGateController.getXRefName(svcName)),
             ManagedValueFactory.stringVal(status),
             ManagedValueFactory.stringVal(limit(transIds, 60000)),
             ManagedValueFactory.intVal(adapterType))
            );
      try {
         DBPool.with(new ManagedConnection<Void>() {
            @Override
            public Void process(Connection conn) throws SQLException {
               stmt.executeUpdate(conn);
               return null;
            }
         });

      } catch (SQLException sqle) {
         String sqlToQueue = stmt.toSQL();
         Log.error(this.getClass(), "Error inserting into bg_service_history: " + identifyingInfo + " error:" + sqle.getMessage());
         DBSQLQueue.addSQLToQueue(sqlToQueue.toString(), sqle, identifyingInfo);
      }
   }


   /**
    * The TYPE column is selected but not read. Every row is added by key and field key alone.
    */
   public AccountCache getAccountCache(String account) throws Exception {
      StringBuilder query = new StringBuilder("SELECT CACHE_KEY,TYPE,FIELD_KEY,FIELD_VALUE FROM ");
      // Rows come ordered by cache key and then field key, so entries of one key arrive together.
      query.append("bg_cache WHERE ACCOUNT=?").append(" ORDER BY CACHE_KEY, FIELD_KEY ASC");
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String cacheKey;
      String fieldKey;
      String fieldValue;
      AccountCache acctCache = null;
      try {
         conn = DBPool.getConnection();

         acctCache = new AccountCache(account);

         // With no pooled connection, an empty cache is returned rather than an error.
         if (conn == null)
            return acctCache;

         stmt = conn.prepareStatement(query.toString());
         stmt.setString(1, account);
         Log.debug(this.getClass(), query);
         rs = stmt.executeQuery();
         while (rs.next()) {
            cacheKey = rs.getString("CACHE_KEY");
            fieldKey = rs.getString("FIELD_KEY");
            fieldValue = rs.getString("FIELD_VALUE");
            acctCache.addKeyValue(cacheKey, fieldKey, fieldValue);
         }
      } finally {
         closeDBObjects(rs, stmt, conn);
      }
      return acctCache;
   }

   /**
    * Any error, including a failure to get a connection, reports false. A caller cannot tell
    * "absent" from "database unavailable".
    */
   public boolean doesCacheKeyExistForAccount(String accountName, String cacheKey) throws Exception {
      StringBuilder query = new StringBuilder("SELECT ACCOUNT, CACHE_KEY FROM bg_cache WHERE ACCOUNT = ");
      query.append("?").append(" AND CACHE_KEY = ").append("?");
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      boolean exists = false;
      try {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(query.toString());
         stmt.setString(1, accountName);
         stmt.setString(2, cacheKey);
         Log.debug(this.getClass(), query);
         rs = stmt.executeQuery();
         exists = rs.next();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         closeDBObjects(rs, stmt, conn);
      }
      return exists;
   }

   public boolean addStringCacheKey(String accountName, String cacheKey, String cacheValue) throws Exception {
      StringBuilder values = new StringBuilder();
      values.append("?");
      values.append(",");
      values.append("?");
      values.append(",");
      values.append("?");
      values.append(",");
      // A string entry stores an empty FIELD_KEY. Map entries store one row per field key under
      // the same CACHE_KEY.
      values.append("''");
      values.append(",");
      values.append("?");
      StringBuilder query = new StringBuilder("INSERT INTO bg_cache (ACCOUNT,CACHE_KEY,TYPE,FIELD_KEY,FIELD_VALUE) VALUES(");
      query.append(values).append(")");
      Connection conn = null;
      PreparedStatement stmt = null;
      try {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(query.toString());
         stmt.setString(1, accountName);
         stmt.setString(2, cacheKey);
         stmt.setString(3, "STRING");
         stmt.setString(4, cacheValue);
         Log.debug(this.getClass(), query);
         stmt.executeUpdate();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         closeDBObjects(null, stmt, conn);
      }
      return true;
   }

   public boolean addMapCacheKey(String accountName, String cacheKey, HashMap<?, ?> cacheMap) throws Exception {
      StringBuilder values;
      StringBuilder query;
      PreparedStatement stmt = null;
      Connection conn;
      try {
         conn = DBPool.getConnection();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
      try {
         values = new StringBuilder();
         values.append("?");
         values.append(",");
         values.append("?");
         values.append(",");
         values.append("?");
         values.append(",");
         values.append("?");
         values.append(",");
         values.append("?");
         query = new StringBuilder("INSERT INTO bg_cache (ACCOUNT,CACHE_KEY,TYPE,FIELD_KEY,FIELD_VALUE) ");
         query.append("VALUES(").append(values).append(")");
         stmt = conn.prepareStatement(query.toString());
         // Keys and values must be Strings, or the casts throw. Rows inserted before a failure
         // stay in place while the method returns false. An empty map inserts nothing and returns
         // true.
         for (Object o : cacheMap.keySet()) {
            String fieldKey = (String) o;
            String fieldValue = (String) cacheMap.get(fieldKey);
            Log.debug(this.getClass(), query);
            stmt.setString(1, accountName);
            stmt.setString(2, cacheKey);
            stmt.setString(3, "MAP");
            stmt.setString(4, fieldKey);
            stmt.setString(5, fieldValue);
            stmt.executeUpdate();
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         closeDBObjects(null, stmt, conn);
      }
      return true;
   }

   /**
    * Returns true even when no row matched, because the update count is not checked.
    */
   public boolean modifyStringCacheKey(String accountName, String cacheKey, String cacheValue) throws Exception {
      StringBuilder query = new StringBuilder();
      query.append("UPDATE bg_cache SET FIELD_VALUE = ");
      query.append("?").append(" WHERE ACCOUNT = ").append("?");
      query.append(" AND CACHE_KEY = ").append("?");
      Connection conn = null;
      PreparedStatement stmt = null;
      try {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(query.toString());
         stmt.setString(1, cacheValue);
         stmt.setString(2, accountName);
         stmt.setString(3, cacheKey);
         Log.debug(this.getClass(), query);
         stmt.executeUpdate();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         closeDBObjects(null, stmt, conn);
      }
      return true;
   }

   public boolean removeCacheKey(String accountName, String cacheKey) throws Exception {
      StringBuilder query = new StringBuilder();
      query.append("DELETE from bg_cache WHERE ACCOUNT = ").append("?");
      query.append(" AND CACHE_KEY = ").append("?");
      Connection conn = null;
      PreparedStatement stmt = null;
      try {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(query.toString());
         stmt.setString(1, accountName);
         stmt.setString(2, cacheKey);
         Log.debug(this.getClass(), query);
         stmt.executeUpdate();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         closeDBObjects(null, stmt, conn);
      }
      return true;
   }


   public boolean insertDataConnections(HashMap<?, ?> connections, String accountName, String clientVersion, User user) {
      Connection conn = null;
      PreparedStatement stmt = null;
      try {
         conn = DBPool.getConnection();
         String accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);
         String connectionData;
         // No transaction wraps the loop. Each insert stands alone, and the audit event is logged
         // before its insert is attempted.
         for (Object o : connections.keySet()) {
            String connectionName = (String) o;
            connectionData = (String) connections.get(connectionName);
            // direction and data are separated by a control character that depends on the client
            char delim = (char) 29;
            if (clientVersion != null)
               delim = (char) 30;
            String _connName = connectionName;
            String _direction = connectionData.substring(0, connectionData.indexOf(delim));
            connectionData = connectionData.substring(connectionData.indexOf(delim) + 1);
            Log.info(this.getClass(), "connection name: " + _connName);
            Log.info(this.getClass(), "connection direction: " + _direction);
            Log.info(this.getClass(), "connection data length: " + connectionData.length());

            addPDCLogEvent(user, accountId, "INSERT_PDC_LOG", "INSERT_PDC_LOGGED", _connName, _direction);
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO bg_data_connection_repository (");
            sql.append("account_id,name,direction, props) VALUES (");
            sql.append("?").append(",");
            sql.append("?").append(",");
            sql.append("?").append(",");
            sql.append("UNHEX(").append("?").append(")");
            sql.append(")");
            // Closes the statement from the previous iteration before preparing a new one. Only
            // the last statement is left for the finally block.
            closeDBObjects(null, stmt, null);
            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, accountId);
            stmt.setString(2, _connName.trim());
            stmt.setString(3, _direction);
            // The encrypted value is bound as text and converted with UNHEX in SQL, so the props
            // column receives bytes. This holds only if bridgegate_encrypt returns hexadecimal.
            stmt.setString(4, AES.bridgegate_encrypt(connectionData));
            stmt.execute();
         }
         // Runs only after every connection is inserted. A failure midway leaves the earlier rows
         // committed, if auto-commit is on, but skips this call.
         DBPool.clearAccount(accountName);
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         closeDBObjects(null, stmt, conn);
      }
      return true;
   }


   /**
    * @param startDate -- Start time of points.
    * @param endDate   -- End time of points.
    */
   public HashMap<String, ArrayList<String>> getServerStatRecords(
         String ipAddress,
         Date startDate,
         Date endDate) {

      HashMap<String, ArrayList<String>> returnMap = new HashMap<>();

      // Any null argument returns an empty map instead of throwing. Database errors are likewise
      // swallowed and give a partial or empty map.
      if (ipAddress == null || startDate == null || endDate == null)
         return returnMap;

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         conn = DBPool.getConnection();

         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         String sDtStr = formatter.format(startDate);
         String eDtStr = formatter.format(endDate);

         StringBuilder sql = new StringBuilder();
         sql.append("SELECT BG_TIMESTAMP,HOSTNAME,MEMORY_USED,ACTIVE_TRANSACTIONS,ACTIVE_SCHEDULES,SYSTEM_TOTAL_TRANSACTIONS FROM ");
         sql.append("bg_server_stats WHERE HOSTNAME = ").append("?");
         sql.append(" AND BG_TIMESTAMP BETWEEN ").append("?");
         sql.append(" AND ").append("?").append(" ORDER BY BG_TIMESTAMP");

         Log.debug(this.getClass(), sql);

         stmt = conn.prepareStatement(sql.toString());
         stmt.setString(1, ipAddress);
         stmt.setString(2, sDtStr);
         stmt.setString(3, eDtStr);
         rs = stmt.executeQuery();

         while (rs.next()) {
            String bgTimeStamp = rs.getString(1);
            String hostName = rs.getString(2);
            String memoryUsed = rs.getString(3);
            String activeTransactions = rs.getString(4);
            String activeSchedules = rs.getString(5);
            String systemTotalTransactions = rs.getString(6);
            ArrayList<String> statsAl = new ArrayList<>();
            statsAl.add(bgTimeStamp);
            statsAl.add(hostName);
            statsAl.add(memoryUsed);
            try {
               // A value of zero or less is stored as "0". A value that cannot be parsed,
               // including a null column, is left out entirely. That shifts the later elements of
               // the list, so callers cannot rely on fixed positions.
               statsAl.add(Integer.parseInt(activeTransactions) > 0 ? activeTransactions : "0");
            } catch (NumberFormatException e) {
            }
            try {
               statsAl.add(Integer.parseInt(activeSchedules) > 0 ? activeSchedules : "0");
            } catch (NumberFormatException e) {
            }
            try {
               statsAl.add(Integer.parseInt(systemTotalTransactions) > 0 ? systemTotalTransactions : "0");
            } catch (NumberFormatException e) {
            }
            // Rows are keyed by their timestamp string. Two rows with the same second overwrite
            // each other, and HashMap iteration does not keep the ORDER BY.
            returnMap.put(bgTimeStamp, statsAl);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeDBObjects(rs, stmt, conn);
      }
      return returnMap;
   }


   //@param wfDate -- Date of actual workflow
   public HashMap<String, ArrayList<String>> getServerStatWFRecords(String ipAddress, Date wfDate) {

      HashMap<String, ArrayList<String>> returnMap = new HashMap<>();

      if (ipAddress == null || wfDate == null)
         return returnMap;

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         conn = DBPool.getConnection();

         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         String wfDtStr = formatter.format(wfDate);
         final String SQL_SELECT = "TRANS_ID, ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, TRANS_TIME, HOSTNAME";

         StringBuilder sql = new StringBuilder("SELECT ").append(SQL_SELECT);
         sql.append(" FROM bg_transaction WHERE HOSTNAME=").append("?");
         sql.append(" AND START_TIME <= ").append("?");
         // TRANS_TIME is divided by 1000, which treats it as milliseconds. A transaction is
         // selected when it started at or before wfDate and its end lies no earlier than 30
         // seconds before wfDate. That covers transactions running at that moment or finished
         // within the last 30 seconds.
         sql.append(" AND (UNIX_TIMESTAMP(START_TIME)+(TRANS_TIME/1000)) >=");
         sql.append(" UNIX_TIMESTAMP(DATE_SUB(").append("?").append(",INTERVAL 30 SECOND))");
         sql.append(" ORDER BY BG_TIMESTAMP");

         Log.debug(this.getClass(), sql.toString());

         stmt = conn.prepareStatement(sql.toString());
         stmt.setString(1, ipAddress);
         stmt.setString(2, wfDtStr);
         stmt.setString(3, wfDtStr);
         rs = stmt.executeQuery();
         while (rs.next()) {
            String transID = rs.getString(1);
            String account = rs.getString(2);
            String comGroup = rs.getString(3);
            String comName = rs.getString(4);
            String elapseTime = rs.getString(5);
            String hostname = rs.getString(6);
            ArrayList<String> statsAl = new ArrayList<>();
            statsAl.add(transID);
            statsAl.add(comGroup);
            statsAl.add(comName);
            statsAl.add(elapseTime);
            // Element order is trans id, group, name, elapsed time, account name, host. This
            // differs from the column order of the query.
            statsAl.add(AdminPersister.getInstance().getAccountById(account).getAccountName());
            statsAl.add(hostname);
            returnMap.put(transID, statsAl);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeDBObjects(rs, stmt, conn);
      }
      return returnMap;
   }


   public HashMap<String, ArrayList<String>> getServerStatWFCounts(String ipAddress, Date wfDate) {
      HashMap<String, ArrayList<String>> returnMap = new HashMap<>();
      if (ipAddress == null || wfDate == null)
         return returnMap;
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         conn = DBPool.getConnection();
         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         String wfDtStr = formatter.format(wfDate);
         final String SQL_SELECT = "count(*) AS COUNT, ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP,"
               + " get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, HOSTNAME";
         StringBuilder sql = new StringBuilder("SELECT ").append(SQL_SELECT);
         sql.append(" FROM bg_transaction WHERE HOSTNAME=").append("?");
         sql.append(" AND START_TIME <= ").append("?");
         sql.append(" AND (UNIX_TIMESTAMP(START_TIME)+(TRANS_TIME/1000)) >=");
         sql.append(" UNIX_TIMESTAMP(DATE_SUB(").append("?").append(",INTERVAL 30 SECOND))");
         // Rows are grouped by the xref ids rather than the resolved names, so each distinct
         // workflow id gets its own count.
         sql.append(" GROUP BY ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF");

         Log.debug(this.getClass(), sql.toString());

         stmt = conn.prepareStatement(sql.toString());
         stmt.setString(1, ipAddress);
         stmt.setString(2, wfDtStr);
         stmt.setString(3, wfDtStr);
         rs = stmt.executeQuery();
         while (rs.next()) {
            String count = rs.getString(1);
            String account = rs.getString(2);
            String comGroup = rs.getString(3);
            String comName = rs.getString(4);
            String hostname = rs.getString(5);
            ArrayList<String> statsAl = new ArrayList<>();
            statsAl.add(count);
            statsAl.add(comGroup);
            statsAl.add(comName);
            // Any account id in the rows that getAccountById cannot resolve throws. The catch
            // below then drops every remaining row, and the caller gets only the rows read so far.
            statsAl.add(AdminPersister.getInstance().getAccountById(account).getAccountName());
            statsAl.add(hostname);
            // The map key is the result row number as a string ("1", "2", ...), because one
            // grouped row has no other unique key. The map itself does not keep row order.
            returnMap.put("" + rs.getRow(), statsAl);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeDBObjects(rs, stmt, conn);
      }
      return returnMap;
   }


   /**
    * Both values are cached statically and loaded once per JVM. A lookup that finds no depot
    * leaves the id null, so it is retried on the next call. The field map, however, is kept even
    * when it is empty, so it is never reloaded.
    */
   private void loadDataDepotInformation() {
      // cache the system stats data depot id and its field ids
      if (systemStatsDataDepotId == null) {
         DataDepotPersister ddp = DataDepotPersister.getInstance();
         DataDepot ddStats = ddp.getDataDepotByName("admin", "system");
         if (ddStats != null) {
            systemStatsDataDepotId = ddStats.getId();
         }
      }

      if (systemStatsFieldMap == null) {
         DataDepotPersister ddp = DataDepotPersister.getInstance();
         systemStatsFieldMap = new HashMap<>();
         List<DataDepotField> ddFields = ddp.getDataDepotFields("admin", "system");
         if (ddFields != null) {
            for (DataDepotField field : ddFields) {
               systemStatsFieldMap.put(field.getFieldName(), field.getId());
            }
         }
      }
   }


   /**
    * @param stats - stats
    * @param dt    - date
    */
   public void saveServerStatRecord(ServerLoadStats stats, Date dt) {
      if (stats == null)
         return;


      Connection conn = null;
      PreparedStatement stmt = null;
      try {
         // first update data depot entries.
         loadDataDepotInformation();
         // use dynamic loading of the above data depot fields
         Map<String, String> depotFields = new HashMap<>();
         // Each key is the depot field id looked up by name. A field missing from the "system"
         // depot maps to a null key, and later missing fields overwrite that same null entry.
         depotFields.put(systemStatsFieldMap.get("HOSTNAME"), stats.getIpAddress());
         depotFields.put(systemStatsFieldMap.get("MEMORY_USED"), Long.toString(stats.getMemoryUsed()));
         depotFields.put(systemStatsFieldMap.get("ACTIVE_TRANSACTIONS"), Long.toString(stats.getThreadCount()));
         depotFields.put(systemStatsFieldMap.get("ACTIVE_SCHEDULES"), Long.toString(stats.getSchedulerThreadCount()));
         depotFields.put(systemStatsFieldMap.get("SCHEDULER_ACTIVE"), stats.isSchedulerRunning() ? "1" : "0");
         // Data depot values are written before the history row is inserted. A failure in the
         // depot write skips the insert for this save, because both share one try block.
         DataDepotPersister.getInstance().writeDataFields("-1", systemStatsDataDepotId, depotFields);


         conn = DBPool.getConnection();

         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         String dtstr = formatter.format(dt);

         StringBuilder sql = new StringBuilder();
         sql.append("INSERT INTO bg_server_stats ");
         sql.append("(BG_TIMESTAMP,HOSTNAME,MEMORY_USED,ACTIVE_TRANSACTIONS,ACTIVE_SCHEDULES,SYSTEM_TOTAL_TRANSACTIONS) ");
         sql.append("VALUES (").append("?").append(", ");
         sql.append("?").append(", ");
         // Memory and thread counts are numeric values from the stats object and are placed
         // directly in the SQL. Only the timestamp and host are bound as parameters.
         sql.append(stats.getMemoryUsed()).append(", ");
         sql.append(stats.getThreadCount()).append(", ");
         sql.append(stats.getSchedulerThreadCount()).append(", ");
         // The previous count is read before it is overwritten on the next line. Swapping these
         // two lines would make the delta always zero.
         Long previousCount = SystemManager.getStatsSaveLastTransactionCount().get();
         SystemManager.setStatsSaveLastTransactionCount(stats.getTranslationCount());
         // Inserts the transactions since the previous save, not the running total. Example:
         // previous 1200, current 1350 stores 150. The saved count is updated before the insert
         // runs, so if the insert fails those 150 are lost from the history rather than counted
         // again next time.
         sql.append(stats.getTranslationCount() - previousCount.longValue()).append(")");


         Log.debug(this.getClass(), sql);

         stmt = conn.prepareStatement(sql.toString());
         stmt.setString(1, dtstr);
         stmt.setString(2, stats.getIpAddress());
         stmt.execute();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeDBObjects(null, stmt, conn);
      }
   }


}
