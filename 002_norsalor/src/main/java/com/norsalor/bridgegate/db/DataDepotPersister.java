/*
 * Persists data depot definitions and queues transaction field values for background saving.
 * writeDataFields and writeRecord add one map per transaction to a static queue and call
 * spawnThread, which starts a drainer thread that runs runTask when none is marked as running.
 * runTask removes each map's TRANS_ID entry, hands the rest to a lazily created worker group,
 * waits for the workers, and then reports any collected errors by email. The other methods read
 * and change depot rows in the depot and field tables and alter each depot's own table. Caches of
 * per-account depot lists, lower-case table names and per-table columns are refreshed or cleared
 * by those writes.
 */
package com.norsalor.bridgegate.db;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.db.managed.ManagedResultSet;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.db.managed.ManagedValue;
import com.norsalor.bridgegate.db.managed.values.ManagedValueFactory;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.util.UID;
import com.norsalor.util.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataDepotPersister
{
   /**
    * Prefix for tables that getDataDepotTableName generates for new depots; the account and depot
    * names follow it, joined by underscores.
    */
   private static final String TABLE_PREFIX = "bg_udt_";
   /**
    * Holds one row per depot with its id, name, table_name, ACCOUNT_ID and a DELETED marker; the
    * lookups here only read rows whose DELETED is null.
    */
   private static final String DD_TABLE = "bg_data_depots";
   /**
    * Maps each field UID of a depot (DEPOT_ID) to the FIELD_NAME, which is also the column name in
    * the depot's own table.
    */
   private static final String DD_FIELD_TABLE = "bg_data_depot_fields";

   /**
    * Holder idiom: the JVM creates the single instance when getInstance first touches this class,
    * and class initialization makes that creation happen once without explicit locking.
    */
   private static class ResourceHolder {
      public static final DataDepotPersister instance = new DataDepotPersister();
   }

   // Let only one thread run at a time.
   private static boolean threadRunning = false;

   /**
    * The thread will run until the reportFieldList is empty.
    */
   private static final ConcurrentLinkedQueue<Map<String, List<Map<String, String>>>> reportFieldList = new ConcurrentLinkedQueue<Map<String, List<Map<String, String>>>>();
   /**
    * Depot lists keyed by account name. getDataDepots fills it (an empty list is stored too), and
    * clearCache drops an account's entry before saves and soft deletes.
    */
   private final Map<String, List<DataDepot>> depotCache = new ConcurrentHashMap<String, List<DataDepot>>();
   /**
    * Lower-case table names with any schema prefix removed. The field is static, but it is guarded
    * by the instance's lockObj; a null or empty value makes the next getLowerCaseTableNames call
    * reload it.
    */
   private static List<String> tableNameCache = null;
   /**
    * Monitor for loading and replacing tableNameCache.
    */
   private String lockObj = "";
   /**
    * Worker pool for DataDepotPersisterWorker tasks. getWorkerGroup(true) creates and starts it,
    * and closeWorkerGroup closes it and sets it to null at the end of every runTask, so each run
    * gets a fresh pool.
    */
   private static WorkerGroup workerGroup = null;
   /**
    * Set by shutdown(); afterwards spawnThread starts no new drainer threads. Nothing in this
    * class sets it back to false.
    */
   private static boolean shutdown = false;
   /**
    * Monitor that makes checking and setting threadRunning one step, so two callers cannot both
    * start a drainer thread.
    */
   private static String threadLockObj = "";
   /**
    * When true, the finally block of runTask emails the keys of persistorError. This field and the
    * three maps below are package-private, so code in the same package can record failures for
    * runTask to report.
    */
   boolean errorSavingReportFields = false;
   /**
    * Keys are appended, with no separator, into the administrator email at the end of a run; the
    * map is cleared after every runTask.
    */
   final Map<String, String> persistorError = new ConcurrentHashMap<String, String>();
   /**
    * Each key and value becomes one line that reportToBridgeGateSupport searches for "FOREIGN
    * KEY"; the map is cleared after every runTask.
    */
   final Map<String, String> persistorErrorToNotify = new ConcurrentHashMap<String, String>();
   /**
    * Column arrays keyed by the table name exactly as passed in. getCachedDBColumns fills it, and
    * refreshCachedDBColumns reloads or removes entries after DDL changes.
    */
   final Map<String, DBColumn[]> dbColumnsCache = new ConcurrentHashMap<String, DBColumn[]>();
   /**
    * Monitor for the double-checked fill and the refresh of dbColumnsCache.
    */
   private String dbColumnLockObj = "";

   /**
    * Private so that the holder class creates the only instance.
    */
   private DataDepotPersister()
   {
   }

   public static DataDepotPersister getInstance()
   {
      return ResourceHolder.instance;
   }


   /**
    * Counts the transaction maps waiting in the queue. Maps already handed to workers are not
    * counted. ConcurrentLinkedQueue.size() walks the whole queue, so the cost grows with the
    * backlog.
    */
   public long getQueueSize()
   {
      return reportFieldList.size();
   }

   /**
    * The limit is strict: 1001 queued maps returns true and 1000 returns false. Only the static
    * queue is counted; work already inside the worker group is not.
    */
   public boolean isDataDepotQueueOverloaded()
   {
      if (reportFieldList.size() > 1000)
      {
         return true;
      }
      else
      {
         return false;
      }
   }


   /**
    * Starts the drainer thread when none is marked as running. When the thread finishes, its
    * finally block clears the flag and starts a new thread if maps arrived during the run, so
    * queued work does not wait for the next write call.
    */
   private static void spawnThread()
   {
      // Returns before taking the lock once shutdown has been requested.
      if (shutdown)
      {
         return;
      }


      synchronized (threadLockObj)
      {
         if (!threadRunning)
         {

            // Checks shutdown again inside the lock, because shutdown() may have set it between
            // the first check and acquiring the monitor.
            if (shutdown)
            {
               return;
            }
            // The flag is set before the thread starts, so callers that read it without the lock,
            // such as writeDataFields, see a drainer in progress and skip the call.
            threadRunning = true;
      

            new Thread("DataDepotPerister")
            {
            public void run()
            {
               try
               {
                  getInstance().runTask();
               }
               finally
               {
                  // Runs even when runTask throws, so an exception cannot leave threadRunning true
                  // and block every later spawn.
                  Log.debug(getClass(),"*** Setting threadRunning as false");
                  threadRunning = false;

                  // to handle a race condition decide if we want to be running. New elements could have come into
                  // the list while we were in the middle of executing.
                  if (reportFieldList.size() > 0)
                  {
                     // After shutdown, maps still in the queue are left there and no new thread is
                     // started.
                     if (shutdown)
                     {
                        return;
                     }

                     // Starts a separate thread instead of looping here; this thread then ends.
                     // The check at the start of spawnThread sees the cleared flag, so the new
                     // thread can start.
                     spawnThread();
                  }      	}
            }

            ;
      }.start();
         }
      }
   }

   /**
    * Drains the queue into the worker group. The loop continues while maps are queued or the
    * worker group still has queued work, and sleeps a second when the queue looks empty. It then
    * declares that no more work is coming and blocks until the workers finish. Failures are
    * logged, emailed to the administrator and checked for support notification. Finally the pool
    * is closed and the error maps are cleared.
    */
   private void runTask()
   {
      // Start time in milliseconds, used only for the duration in the final debug log.
      long tm = new Date().getTime();

      // Snapshot of the backlog; it is refreshed after every loop pass, so maps added during the
      // run are also processed.
      int size = reportFieldList.size();
      Map<String, List<Map<String, String>>> transData;

      if (Log.isDebug(getClass()))
         Log.debug(getClass(), "Starting the saving of ReportValues size=" + size);

      // Counts loop passes that found a non-zero size, including passes where peek returned null;
      // it is reported as the size in the closing log line.
      int cnt = 0;
      try
      {



         // This connection is not passed to the workers in this method. A null connection ends the
         // run early with the maps still queued, and spawnThread's finally block then starts
         // another attempt while any remain.
         try (Connection conn = DBPool.getConnection())
         {

            if (conn == null)
            {

               Log.debug(getClass(), "Unable to access database to save Data Depot fields.  Will retry.");
               return;
            }

            try
            {
               // getWorkerGroup() without create returns null until the first map of this run has
               // been handed over, so before that point only the queue size keeps the loop going.
               while (size > 0 || (getWorkerGroup() != null && getWorkerGroup().getWorkQueueSize() > 0))
               {
                  if (size > 0)
                  {
                     try
                     {
                        cnt++;

                        // peek comes before poll so the map leaves the queue only after its
                        // transaction id has been read from it.
                        transData = reportFieldList.peek();
                        if (transData != null)
                        {
                           // Every queued map carries the key "TRANS_ID" mapped to a one-element
                           // list holding {TRANS_ID: id}, as built by writeDataFields and
                           // writeRecord. Removing that key leaves only depot-id keys for the
                           // worker, so the outer map must be mutable.
                           String transId = transData.get("TRANS_ID").get(0).get("TRANS_ID");
                           transData.remove("TRANS_ID");

                           reportFieldList.poll();

                           // The first map of a run creates and starts the worker group; later
                           // maps reuse it until closeWorkerGroup runs in the outer finally.
                           DataDepotPersister.getWorkerGroup(true).addWork(new DataDepotPersisterWorker(transData, transId));
                        }
                     }
                     catch (NullPointerException npe)
                     {
                        if (Log.isDebug(getClass()))
                           Log.debug(getClass(), npe);
                     }
                  }//if


                  size = reportFieldList.size();

                  // When the queue is empty, waits one second and checks again, so maps that
                  // arrive just after the backlog clears are handled by the same run and the same
                  // pool, without starting another thread.
                  if (size == 0)
                  {
                     Thread.sleep(1000);
                     size = reportFieldList.size();
                  }

               }//while
            }
            finally
            {
               // Runs even when the loop throws, so workers get to finish whatever was handed to
               // them. If no map was handed over in this run, getWorkerGroup(true) creates a group
               // here just to finish and wait on it.
               DataDepotPersister.getWorkerGroup(true).finishedAddingWork();
               DataDepotPersister.getWorkerGroup(true).waitUntilFinished();
            }
         }
      }
      catch (Exception e)
      {
         // Builds a readable trace by hand, with one "\tat" line per stack frame after the
         // exception text, for both the log and the email.
         StackTraceElement[] ste = e.getStackTrace();
         String traceString = e.toString() + "\n";

         for (int i = 0; i < ste.length; i++)
         {

            traceString = traceString + "\tat " + ste[i].toString() + "\n";
         }

         Log.debug(getClass(), "Exception processing report Field list: " + e.toString());
         Log.debug(getClass(), "Report Field exception trace: " + traceString);

         // The administrator email for an unexpected failure contains the localized header
         // followed by the full trace string.
         BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("BG_EXCEPTION"),
                 LocalizedText.getLocalizedString("ERR_BG_SERV_EXCEPT_SAVING_REPORT_FIELD_") + "\n" + traceString);

         // Passes the trace so that a foreign-key failure in the exception itself can also trigger
         // a support notification.
         reportToBridgeGateSupport(persistorErrorToNotify, traceString);

      }
      finally
      {
         try
         {
            // Errors recorded in persistorError during the run are emailed even when the drain
            // loop itself finished without an exception.
            if (errorSavingReportFields == true)
            {

               StringBuilder sb = new StringBuilder();
               for (String key : persistorError.keySet())
               {
                  sb.append(key);
               }

               BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("BG_EXCEPTION"),
                       LocalizedText.getLocalizedString("ERR_BG_SERV_EXCEPT_SAVING_REPORT_FIELD_") + "\n" + sb.toString());

               reportToBridgeGateSupport(persistorErrorToNotify, "");

            }
         }
         catch (Exception ex)
         {
            Log.debug(getClass(), "Exception reporting errors: " + ex.toString());
         }
         finally
         {
            // Closing here makes each run start with a new worker group. Clearing the maps keeps
            // errors from one run out of the next run's report.
            closeWorkerGroup();
            persistorError.clear();
            persistorErrorToNotify.clear();
         }
      }

      // cnt counts loop passes rather than saved records, so it can be larger than the number of
      // maps handed to workers.
      Log.debug(getClass(), "ReportValues size=" + cnt + " time=" + (new Date().getTime() - tm));
   }


   /**
    * Notifies support only when BridgeGateController.isAllowReportNullNames is set and either the
    * error lines or the trace contain "FOREIGN KEY" in any case. Any exception during reporting is
    * ignored, so a failed notification never reaches runTask. The parameter hides the field of the
    * same name.
    */
   public void reportToBridgeGateSupport(Map<String, String> persistorErrorToNotify, String traceString)
   {

      try
      {
         if (BridgeGateController.isAllowReportNullNames)
         {
            StringBuilder sb = new StringBuilder();
            if (!persistorErrorToNotify.isEmpty())
            {
               for (String key : persistorErrorToNotify.keySet())
               {
                  // Each line is the key followed directly by its value and CRLF; for example key
                  // "d1" and value "FK violation" gives "d1FK violation\r\n".
                  sb.append(key).append(persistorErrorToNotify.get(key)).append("\r\n");
               }
            }

            // Upper-casing both texts makes the match case-insensitive; for example "violates
            // foreign key constraint" matches.
            if (sb.toString().toUpperCase().contains("FOREIGN KEY") ||
            	(traceString != null && traceString.toUpperCase().contains("FOREIGN KEY")))
            {
               BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("BG_EXCEPTION"),
                       LocalizedText.getLocalizedString("ERR_BG_SERV_EXCEPT_SAVING_REPORT_FIELD_") + "\r\n" +
                    		   (traceString != null ? traceString : "") + "\r\n" +
                               sb.toString());
            }
         }
      }
      catch (Exception e)
      {
      }
   }


   /**
    * Wraps one depot's field values in the queue's map shape, {depotId: [fields], "TRANS_ID":
    * [{TRANS_ID: transId}]}, queues it, and starts the drainer if it is idle. The outer map is a
    * HashMap because runTask removes the TRANS_ID key. Guava's ImmutableMap.of and
    * ImmutableList.of throw NullPointerException for a null transId or null dataDepotFields, so
    * nothing is queued in that case.
    */
   public void writeDataFields(String transId, String depotId, Map<String, String> dataDepotFields)
   {

      Map<String, String> transIdMap = ImmutableMap.of("TRANS_ID", transId);
      Map<String, List<Map<String, String>>> transactionMap = new HashMap<String, List<Map<String, String>>>();

      transactionMap.put(depotId, ImmutableList.of(dataDepotFields));
      transactionMap.put("TRANS_ID", ImmutableList.of(transIdMap));

      reportFieldList.add(transactionMap);

      // Unlocked read as a shortcut; spawnThread checks the flag again under threadLockObj before
      // starting anything.
      if (!threadRunning)
         spawnThread();

   } // writeDataFields


   /**
    * Immutable pairing of a transaction id with a snapshot of its fields. ImmutableMap.copyOf
    * copies the entries and rejects null keys or values.
    */
   public static class DepotRecord
   {
      public final String transactionID;
      public final ImmutableMap<String, String> fields;

      public DepotRecord(String transactionID, Map<String, String> fields)
      {
         this.transactionID = transactionID;
         this.fields = ImmutableMap.copyOf(fields);
      }
   }

   /**
    * Gets the transaction's report field values from ReportFieldPersister, adds the TRANS_ID entry
    * runTask expects, and queues the map. A null result queues nothing. A NullPointerException in
    * this path is logged as a warning that there was nothing to write, and it does not propagate.
    */
   public void writeRecord(String transId, boolean isInbound, String key)
   {

      try
      {
    	  Map<String, List<Map<String, String>>> data = ReportFieldPersister.getInstance().getReportFieldValues(transId, isInbound, key);
         if (data != null) {

            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            Map<String, String> transIdMap = new HashMap<String, String>();
            transIdMap.put("TRANS_ID", transId);
            list.add(transIdMap);
            // Writes into the map returned by getReportFieldValues, so that map must accept put;
            // runTask later removes the same key again.
            data.put("TRANS_ID", list);
            Log.debug(getClass(), "[DataDepotPersister] " + transId + "(" + data.size() + ") ***");
            Log.debug(getClass(), "*** threadRunning = " + threadRunning + " ***");

            reportFieldList.add(data);

            if (!threadRunning)
               spawnThread();
         }
      }
      catch (NullPointerException npe)
      {
    	  Log.warn(getClass(), "Nothing to write for transaction ID: " + transId);
      }
   } // writeRecord

   /**
    * Double-checked load: the cache is reloaded under lockObj only when it is still null or empty
    * after the lock is taken. If it stays null, an empty unmodifiable list is returned, and every
    * containment check then fails.
    */
   private List<String> getLowerCaseTableNames()
   {
      if (tableNameCache == null || tableNameCache.isEmpty())
      {
         synchronized (lockObj)
         {
            if (tableNameCache == null || tableNameCache.isEmpty())
               reloadLowerCaseTableNamesCache();
         }
      }

      return (tableNameCache != null) ? tableNameCache : Collections.<String>unmodifiableList(new ArrayList<String>(1));
   }

   /**
    * Reads all table names from BGSQL, lower-cases them, and keeps only the part after the last
    * dot. For example "PUBLIC.BG_UDT_X" becomes "bg_udt_x", which matches the lower-cased
    * table_name values compared against it.
    */
   private void reloadLowerCaseTableNamesCache()
   {
      synchronized (lockObj)
      {
         ArrayList<String> tables = new ArrayList<String>();
         for (String s : BGSQL.getInstance().getTables(false))
         {
            String table = s.toLowerCase();
            if (table.contains("."))
            {
               table = table.substring(table.lastIndexOf(".") + 1);
            }
            tables.add(table);
         }

         // The finished list replaces the old one in a single assignment, so readers see either
         // the complete old list or the complete new list.
         tableNameCache = Collections.unmodifiableList(tables);
      }
   }

   /**
    * Returns the depots of an account, from depotCache when present. Otherwise it queries live
    * depot rows in id order, builds each depot with its fields, and soft-deletes rows whose table
    * is missing from the schema. The result, even an empty one, is cached. Query errors are logged
    * and rethrown as BridgeGateException.
    */
   public List<DataDepot> getDataDepots(String accountName)
   {
      List<DataDepot> depots;
      if (depotCache.containsKey(accountName))
      {
         depots = depotCache.get(accountName);
      }
      else
      {
         depots = new ArrayList<DataDepot>();
         List<String> tables = getLowerCaseTableNames();
         // The account id comes back as a string and is parsed; a non-numeric value makes
         // Integer.parseInt throw. Only positive ids and -1 are queried, so 0 or another negative
         // id gives an empty list.
         int accountId = Integer.parseInt(AdminPersister.getInstance().getAccountIdForAccountName(accountName));

         if (accountId > 0 || accountId == -1)
         {
            String sql = "SELECT id, name, table_name FROM " + DD_TABLE + " where ACCOUNT_ID=? AND DELETED IS NULL ORDER BY id ASC";

            try (Connection conn = DBPool.getConnection();
                 PreparedStatement pstmt = conn.prepareStatement(sql)
            )
            {
               pstmt.setInt(1, accountId);

               try (ResultSet rs = pstmt.executeQuery())
               {
                  // build the list of data depots. Only include depots if the table
                  // is defined within our schema. If it is not, the data depot is
                  // marked as deleted.
                  while (rs.next())
                  {
                     String id = rs.getString(1);
                     String name = rs.getString(2);
                     String table = rs.getString(3);
                     // Compares in lower case because the table name cache is lower-cased; a table
                     // stored as "BG_UDT_A" matches a cached "bg_udt_a".
                     if (tables.contains(table.toLowerCase()))
                     {
                        DataDepot dd = new DataDepot(name);
                        dd.setId(id);
                        dd.setTableName(table);
                        dd.setAccountName(accountName);

                        depots.add(dd);
                        // Fields come from the cached columns of the depot's table, paired with
                        // field ids by column name.
                        dd.getFields().addAll(getDataDepotFields(dd));
                     }
                     else
                     {
                        Log.debug(getClass(), "<DataDepotPersister> Data Depot Table " + table + " does not exist");

                        Log.debug(getClass(), "<DataDepotPersister> Data Depot Table " + table + " will be deleted to avoid GUI data depot creation issues.");
                        // Sets DELETED=1 on the row, so later lookups, which filter on DELETED IS
                        // NULL, no longer return this depot.
                        deleteDataDepot(id);
                        Log.debug(getClass(), "<DataDepotPersister> Data Depot Table " + table + " has been deleted.");
                     }
                  }
               }
            }
            catch (Exception e)
            {
               Log.error(getClass(), e);
               throw new BridgeGateException("Error retrieving data depots", e);
            }
         }
      }

      // Stores the list even when the account id was rejected, so later calls return the cached
      // empty list until clearCache runs for this account.
      depotCache.put(accountName, depots);

      return depots;
   }

   public DataDepot getDataDepotByName(String accountName, String name)
   {
      return getDataDepotByName(accountName, name, true);
   }

   /**
    * With checkTables false, a live row counts as found even when its table is missing;
    * createDataDepot relies on this for its duplicate check. Only the first matching row in id
    * order is used. Errors are logged and null is returned, and the depot's fields are not loaded.
    */
   private DataDepot getDataDepotByName(String accountName, String name, boolean checkTables)
   {
      List<String> tables = null;
      DataDepot dd = null;

      if (checkTables)
      {
         tables = getLowerCaseTableNames();
      }
      int accountId = Integer.parseInt(AdminPersister.getInstance().getAccountIdForAccountName(accountName));

      if (accountId > 0 || accountId == -1)
      {
         String sql = "SELECT id, table_name FROM " + DD_TABLE + " where ACCOUNT_ID=? AND name=? AND DELETED IS NULL ORDER BY id ASC";

         try (Connection conn = DBPool.getConnection();
              PreparedStatement pstmt = conn.prepareStatement(sql)
         )
         {
            pstmt.setInt(1, accountId);
            pstmt.setString(2, name);

            try (ResultSet rs = pstmt.executeQuery())
            {
               if (rs.next())
               {
                  String id = rs.getString(1);
                  String table = rs.getString(2);
                  // Short-circuit evaluation means tables, which is null when checkTables is
                  // false, is never read in that case.
                  if (!checkTables || tables.contains(table.toLowerCase()))
                  {
                     dd = new DataDepot(name);
                     dd.setId(id);
                     dd.setTableName(table);
                     dd.setAccountName(accountName);
                  }
                  else
                  {
                     Log.debug(getClass(), "<DataDepotPersister> Data Depot Table " + table + " does not exist");
                  }
               }
            }
         }
         catch (Exception e)
         {
            new BridgeGateException("Error retrieving data depot " + name, e);
            Log.error(getClass(), e);
         }
      }

      return dd;
   }

   /**
    * Uses the caller's connection so it runs inside the caller's transaction. Returns null when
    * the id has no live row or the query fails; failures are only logged.
    */
   private String getDataDepotTableName(Connection conn, String depotId) throws BridgeGateException
   {
      String tableName = null;

      try
      {
         String sql = "SELECT table_name FROM " + DD_TABLE + " WHERE ID=? AND DELETED IS NULL";

         PreparedStatement pstmt = conn.prepareStatement(sql);
         pstmt.setString(1, depotId);

         ResultSet rs = pstmt.executeQuery();

         if (rs.next())
         {
            tableName = rs.getString(1);
         }
      }
      catch (Exception e)
      {
         Log.exception(getClass(), e);
      }

      return tableName;
   }

   /**
    * Runs on the caller's connection, so createDataDepot can read back the row it just inserted
    * within its open transaction. Returns null when there is no live match or on error.
    */
   private String getDataDepotID(Connection conn, String depotName, int accountId) throws BridgeGateException
   {
      String depotId = null;

      try
      {
         String sql = "SELECT id FROM " + DD_TABLE + " WHERE NAME=? AND ACCOUNT_ID=? AND DELETED IS NULL";

         PreparedStatement pstmt = conn.prepareStatement(sql);
         pstmt.setString(1, depotName);
         pstmt.setInt(2, accountId);

         ResultSet rs = pstmt.executeQuery();

         if (rs.next())
         {
            depotId = rs.getString(1);
         }
      }
      catch (Exception e)
      {
         Log.exception(getClass(), e);
      }

      return depotId;
   }

   /**
    * No account name means the lookup is by id only, with no ACCOUNT_ID condition.
    */
   public DataDepot getDataDepotByID(String depotId)
   {
      return getDataDepotByID(null, depotId);
   }

   /**
    * With a null account name the id alone selects the row; otherwise the account id must be
    * positive or -1 and must also match. A row whose table is missing, an invalid account, or an
    * exception gives null.
    */
   public DataDepot getDataDepotByID(String accountName, String depotId)
   {
      final List<String> tables = getLowerCaseTableNames();
      final int accountId = (accountName == null) ? 0 :
         Integer.parseInt(AdminPersister.getInstance().getAccountIdForAccountName(accountName));

      if (accountName == null || accountId > 0 || accountId == -1)
      {
         try
         {
            return DBPool.with(new ManagedConnection<DataDepot>()
            {
               @Override
               public DataDepot process(Connection conn) throws SQLException
               {
                  // Values are added in the same order as the placeholders they fill: the id
                  // first, then the account id when that clause is added.
                  ImmutableList.Builder<ManagedValue> values = ImmutableList.builder();
                  StringBuilder sql = new StringBuilder("SELECT name, table_name FROM ").append(DD_TABLE);
                  sql.append(" WHERE id=?");
                  values.add(ManagedValueFactory.stringVal(depotId));

                  if (accountName != null)
                  {
                     sql.append(" AND ACCOUNT_ID=?");
                     values.add(ManagedValueFactory.intVal(accountId));
                  }

                  sql.append(" AND DELETED IS NULL ORDER BY id ASC");

                  return new ManagedStatement(sql.toString(), values.build())
                     .executeQuery(conn, new ManagedResultSet<DataDepot>()
                     {
                        @Override
                        public DataDepot process(ResultSet rs) throws SQLException
                        {
                           if (rs.next())
                           {
                              String name = rs.getString(1);
                              String table = rs.getString(2);
                              // The depot is returned only if its table exists in the lower-cased
                              // name cache; fields are not loaded here.
                              if (tables.contains(table.toLowerCase()))
                              {
                                 DataDepot dd = new DataDepot(name);
                                 dd.setId(depotId);
                                 dd.setAccountName(accountName);
                                 dd.setTableName(table);
                                 return dd;
                              }
                              else
                              {
                                 Log.debug(getClass(), "<DataDepotPersister> Data Depot Table " + table + " does not exist");
                              }
                           }

                           return null;
                        }
                     });
               }
            });
         }
         catch (Exception e)
         {
            new BridgeGateException("Error retrieving data depot " + depotId, e);
            Log.error(getClass(), e);
         }
      }
      return null;
   }

   private Map<String, String> getFieldIDMap(String dataDepotId)
   {
      return getFieldIDMap(dataDepotId, false);
   }

   /**
    * With byID true the map is UID to FIELD_NAME; otherwise it is FIELD_NAME to UID. If two rows
    * share a key, the later row overwrites the earlier one. On error the partly filled map is
    * returned after logging.
    */
   private Map<String, String> getFieldIDMap(String dataDepotId, boolean byID)
   {
      Map<String, String> fields = new HashMap<String, String>();

      String sql = "SELECT UID, FIELD_NAME FROM " + DD_FIELD_TABLE + " WHERE DEPOT_ID=?";

      try (Connection conn = DBPool.getConnection();
           PreparedStatement pstmt = conn.prepareStatement(sql)
      )
      {
         pstmt.setString(1, dataDepotId);

         try (ResultSet rs = pstmt.executeQuery())
         {
            while (rs.next())
            {
               String uid = rs.getString(1);
               String fieldName = rs.getString(2);

               if (byID)
               {
                  fields.put(uid, fieldName);
               }
               else
               {
                  fields.put(fieldName, uid);
               }
            }
         }
      }
      catch (Exception e)
      {
         new BridgeGateException("Error retrieving data fields for data depot " + dataDepotId, e);
         Log.error(getClass(), e);
      }

      return fields;
   }

   /**
    * Reads a field's current name on its own pooled connection; null means no row exists for that
    * UID in that depot, or the query failed.
    */
   private String getFieldName(String dataDepotId, String fieldID)
   {
      String fieldName = null;

      String sql = "SELECT FIELD_NAME FROM " + DD_FIELD_TABLE + " WHERE UID=? AND DEPOT_ID=?";

      try (Connection conn = DBPool.getConnection();
           PreparedStatement pstmt = conn.prepareStatement(sql)
      )
      {
         pstmt.setString(1, fieldID);
         pstmt.setString(2, dataDepotId);

         try (ResultSet rs = pstmt.executeQuery())
         {
            if (rs.next())
            {
               fieldName = rs.getString(1);
            }
         }
      }
      catch (Exception e)
      {
         new BridgeGateException("Error retrieving data field " + fieldID, e);
         Log.error(getClass(), e);
      }

      return fieldName;
   }

   /**
    * Pairs the cached table columns with field ids, matching the column name exactly against
    * FIELD_NAME, and keys the result by field UID. Columns with no field row, for example a
    * TRANS_ID column, are logged and left out.
    */
   public Map<String, DBColumn> getDataDepotDBColumnsByID(DataDepot dd)
   {
      Map<String, DBColumn> cols = new HashMap<String, DBColumn>();

      DBColumn[] ddColumns = getCachedDBColumns(dd.getTableName());

      Map<String, String> fieldNameMap = getFieldIDMap(dd.getId());

      String id;
      for (DBColumn ddColumn : ddColumns)
      {
         if ((id = fieldNameMap.get(ddColumn.getName())) != null)
         {
            cols.put(id, ddColumn);
         }
         else
         {
            Log.debug(getClass(), "<DataDepotPersister> Unknown data field: " + ddColumn.getName());
         }
      }

      return cols;
   }

   /**
    * Double-checked fill: the column array is fetched from BGSQL under dbColumnLockObj only when
    * it is absent both before and after taking the lock. getOrDefault(key, null) behaves like get
    * here.
    */
   public DBColumn[] getCachedDBColumns(String tableName){
      DBColumn[] ddColumns = dbColumnsCache.getOrDefault(tableName,null);

      if (ddColumns == null){
         synchronized (dbColumnLockObj){
            ddColumns = dbColumnsCache.getOrDefault(tableName,null);

            if (ddColumns == null){
               ddColumns = BGSQL.getInstance().getColumns(tableName);
               dbColumnsCache.put(tableName,ddColumns);
            }
         }
      }
      return ddColumns;
   }

   /**
    * With remove true the entry is dropped. Otherwise the columns are fetched again, and a null or
    * empty result drops the entry so the next getCachedDBColumns call fetches it. Exceptions are
    * printed and not rethrown.
    */
   public void refreshCachedDBColumns(String tableName, boolean remove){
      synchronized (dbColumnLockObj) {
         try{
            if (remove)
               dbColumnsCache.remove(tableName);
            else{
               DBColumn[] dbcol = BGSQL.getInstance().getColumns(tableName);
               if (dbcol != null && dbcol.length > 0)
                  dbColumnsCache.put(tableName, dbcol);
               else
                  dbColumnsCache.remove(tableName);
            }
         }catch (Exception e)
         {
            e.printStackTrace();
         }


      }
   }

   /**
    * Builds one field per table column that has a matching field row, in the column order BGSQL
    * returns. A depot without an id gives an empty list.
    */
   private List<DataDepotField> getDataDepotFields(DataDepot dd)
   {
      List<DataDepotField> fields = new ArrayList<DataDepotField>();

      if (dd.getId() != null)
      {
         DBColumn[] ddColumns = getCachedDBColumns(dd.getTableName());
         Map<String, String> fieldNameMap = getFieldIDMap(dd.getId());

         String id;
         DataDepotField ddf;
         for (DBColumn ddColumn : ddColumns)
         {
            if ((id = fieldNameMap.get(ddColumn.getName())) != null)
            {
               ddf = new DataDepotField();
               ddf.setFieldName(ddColumn.getName());
               ddf.setId(id);
               ddf.setDataType(ddColumn.getDataType());
               fields.add(ddf);
            }

            else
            {
               Log.debug(getClass(), "<DataDepotPersister> Unknown data field: " + ddColumn.getName());
            }
         }
      }

      return fields;
   }

   /**
    * Unknown or missing depots, including those whose table is absent, give an empty list instead
    * of null.
    */
   public List<DataDepotField> getDataDepotFields(String accountName, String dataDepotName, List<String> fieldTypeExclusions)
   {
      List<DataDepotField> fields = new ArrayList<DataDepotField>();

      DataDepot dd = getDataDepotByName(accountName, dataDepotName);
      if (dd != null)
      {
         return getDataDepotFields(dd, fieldTypeExclusions);
      }

      return fields;
   }

   /**
    * Retrieve Data depot fields, leaving out fields whose type is excluded
    *
    * @param dd the data depot
    * @param typeExclusions data types to leave out, may be null
    * @return list of DataDepotField
    */
   private List<DataDepotField> getDataDepotFields(DataDepot dd, List<String> typeExclusions)
   {
      List<DataDepotField> fields = new ArrayList<DataDepotField>();

      if (dd.getId() != null)
      {
         DBColumn[] ddColumns = getCachedDBColumns(dd.getTableName());
         Map<String, String> fieldNameMap = getFieldIDMap(dd.getId());

         String id;
         DataDepotField ddf;
         boolean isExcluded;
         for (DBColumn ddColumn : ddColumns)
         {
            Log.debug(getClass(), "*******name : " + ddColumn.getName() + "] datatype [" + ddColumn.getDataType() + "]");
            if ((id = fieldNameMap.get(ddColumn.getName())) != null)
            {
               ddf = new DataDepotField();
               ddf.setFieldName(ddColumn.getName());
               ddf.setId(id);
               ddf.setDataType(ddColumn.getDataType());
               isExcluded = false;
               if (typeExclusions != null)
               {
                  // Type names are compared with case-sensitive equals; exclusions ["DATE"] drop a
                  // "DATE" field but not a "date" field.
                  for (String exclude : typeExclusions)
                  {
                     if (ddf.getDataType().equals(exclude))
                     {
                        isExcluded = true;
                        break;
                     }
                  }
               }
               Log.debug(getClass(), "Fields list :");
               if (!isExcluded)
               {
                  fields.add(ddf);
               }
            }
            else
            {
               Log.debug(getClass(), "<DataDepotPersister> Unknown data field: " + ddColumn.getName());
            }
         }
      }

      return fields;
   }

   public List<DataDepotField> getDataDepotFields(String accountName, String dataDepotName)
   {
      List<DataDepotField> fields = new ArrayList<DataDepotField>();

      DataDepot dd = getDataDepotByName(accountName, dataDepotName);
      if (dd != null)
      {
         return getDataDepotFields(dd);
      }

      return fields;
   }

   /**
    * Field id to field, in the depot's field order. processChanges removes ids as it matches them,
    * so the ids left over are the removed fields.
    */
   private Map<String, DataDepotField> buildFieldCache(DataDepot depot)
   {
      LinkedHashMap<String, DataDepotField> fieldCache = new LinkedHashMap<String, DataDepotField>();

      for (DataDepotField field : depot.getFields())
      {
         fieldCache.put(field.getId(), field);
      }

      return fieldCache;
   }

   /**
    * When we modify a Data Depot we determine the fields that need to be modified, added, or removed from the
    * Data Depot Table.
    *
    * @param oldDepot the stored depot
    * @param newDepot the changed depot
    * @throws BridgeGateException
    */
   private void processChanges(DataDepot oldDepot, DataDepot newDepot) throws BridgeGateException
   {
      // For each new field: an unknown id is inserted and queued for ADD COLUMN; a changed type is
      // queued for MODIFY; a changed name renames the column and updates its row at once. Old ids
      // never matched are deleted. For example, old {a: NAME, b: AGE} and new {a: FULLNAME, c:
      // CITY} renames a, drops b and adds c.
      Map<String, DataDepotField> fieldCache = buildFieldCache(oldDepot);
      ArrayList<DataDepotField> createList = new ArrayList<DataDepotField>();
      ArrayList<DataDepotField> modifyList = new ArrayList<DataDepotField>();
      ArrayList<DataDepotField> deleteList = new ArrayList<DataDepotField>();

      Iterator<DataDepotField> fieldIterator = newDepot.getFields().iterator();
      DataDepotField newField;
      DataDepotField oldField;


      Connection conn = null;
      try
      {
         conn = DBPool.getConnection();

         while (fieldIterator.hasNext())
         {
            newField = fieldIterator.next();
            oldField = fieldCache.get(newField.getId());

            if (oldField == null)
            {
               // we are creating this field.
               saveFieldName(conn, newDepot.getId(), newField.getId(), newField.getFieldName());
               createList.add(newField);
               continue;
            }

            // Types are compared ignoring case, so "string" and "STRING" do not count as a change.
            if (dataTypeChanged(oldField, newField))
            {
               modifyList.add(newField);

            }

            // check to see if we need a name change
            if (nameChanged(oldField, newField))
            {
               // The column is renamed during this loop, before any MODIFY runs, so a field
               // changed in both name and type is later modified under its new name, which
               // getDBColumns takes from newField.
               saveFieldName(conn, newDepot.getId(), newField.getId(), newField.getFieldName());
            }

            // remove this from our cache, we are done with it.
            fieldCache.remove(oldField.getId());
         }

         // Any entries remaining in the fieldCache are columns that have been
         // removed and should be deleted.
         for (String fieldId : fieldCache.keySet())
         {
            removeField(conn, newDepot.getId(), fieldId);
            deleteList.add(fieldCache.get(fieldId));
         }

         // handle the delete list first, then the modify list.

         if (deleteList.size() > 0)
         {
            Log.debug(getClass(),"Deleting " + deleteList.size() + " fields");
            // DROP runs first, before MODIFY and ADD, so a removed column and a new column may
            // share a name within one save.
            BGSQL.getInstance().alterTable(BGSQL.ALTER_MODE_DROP_COLUMNS, newDepot.getTableName(), getDBColumns(deleteList));
         }

         if (modifyList.size() > 0)
         {
            Log.debug(getClass(),"Modifying " + modifyList.size() + " fields");
            BGSQL.getInstance().alterTable(BGSQL.ALTER_MODE_MODIFY_COLUMNS, newDepot.getTableName(), getDBColumns(modifyList));
         }

         // Handle any new columns that need to be created.
         if (createList.size() > 0)
         {
            Log.debug(getClass(),"Creating " + createList.size() + " fields");
            BGSQL.getInstance().alterTable(BGSQL.ALTER_MODE_ADD_COLUMNS, newDepot.getTableName(), getDBColumns(createList));
         }
      }
      catch (SQLException e)
      {
         // SQL failures and other failures are wrapped with different messages; both leave any
         // metadata already written on conn in place.
         throw new BridgeGateException("Could not modify data depot " + newDepot.getName(), e);
      }
      catch (Exception e)
      {
         throw new BridgeGateException("Error saving data depot", e);
      }
      finally
      {
         try
         {
            if (conn != null)
               conn.close();
         }
         catch (SQLException e)
         {
            e.printStackTrace();
         }

         // Column cache reload only follows ALTER lists; a rename by itself does not reload it.
         if (deleteList.size() > 0 || modifyList.size() > 0 || createList.size() > 0)
            refreshCachedDBColumns(newDepot.getTableName(),false);

      }
   }



   /**
    * Clears the account's cached depot list first. A depot without an id is looked up by name: an
    * existing one takes its id and table and goes through the update path again, otherwise it is
    * created. A depot with an id must have fields; its stored version is loaded with its fields
    * and compared. If no stored version is found, it falls back to the name lookup.
    */
   public void saveDataDepot(DataDepot depot) throws BridgeGateException
   {
      clearCache(depot.getAccountName());
      if (depot.getId() == null)
      {
         DataDepot dupeCheck = getDataDepotByName(depot.getAccountName(), depot.getName());
         updateDepot(depot, dupeCheck);
      }
      else
      {
         if (depot.getFields().size() <= 0){
            // Only updates reject an empty field list; createDataDepotTable returns quietly when a
            // new depot has none.
            throw new BridgeGateException("No data fields are specified for Data Depot: " + depot.getAccountName() +"/" + depot.getName());
         }

         // Get the old version of this depot and process the modifications.
         DataDepot oldDepot = getDataDepotByID(depot.getAccountName(), depot.getId());

         if (oldDepot != null)
         {
            if (depot.getTableName() == null)
            {
               // Callers may omit the table name on update; the stored one is used so the ALTER
               // statements target the right table.
               depot.setTableName(oldDepot.getTableName());
            }

            // Load the stored fields of the old depot.
            oldDepot.getFields().addAll(getDataDepotFields(oldDepot));
            processChanges(oldDepot, depot);
         }
         else
         {
            Log.warn(getClass(), "Could not find depot for ID: " + depot.getId() + "; Checking names.");
            DataDepot dupeCheck = getDataDepotByName(depot.getAccountName(), depot.getName());
            updateDepot(depot, dupeCheck);
         }
      }
   }

   /**
    * A found duplicate donates its id and table name, and the recursive saveDataDepot call then
    * takes the id branch and processes the changes against it.
    */
   private void updateDepot(DataDepot depot, DataDepot dupeCheck)
   {
      if (dupeCheck == null)
      {
         createDataDepot(depot);
      }
      else
      {
         depot.setId(dupeCheck.getId());
         depot.setTableName(dupeCheck.getTableName());
         saveDataDepot(depot);
      }
   }

   private void clearCache(String accountName)
   {
      depotCache.remove(accountName);
   }

   /**
    * Deletes one field row on the caller's connection; failures are logged and rethrown, and the
    * statement is closed either way.
    */
   private void removeField(Connection conn, String depotId, String fieldId) throws BridgeGateException
   {
      PreparedStatement pstmt = null;

      try
      {
         String sql = "DELETE FROM " + DD_FIELD_TABLE + " WHERE DEPOT_ID=? AND UID=?";
         pstmt = conn.prepareStatement(sql);
         pstmt.setString(1, depotId);
         pstmt.setString(2, fieldId);

         pstmt.executeUpdate();
      }
      catch (Exception e)
      {
         Log.exception(getClass(), e);
         throw new BridgeGateException("Error saving data field " + fieldId, e);
      }
      finally
      {
         DBUtils.closeDBObjects(null, pstmt, null);
      }
   }

   /**
    * An existing row means a rename: the physical column is renamed first, then the row is
    * updated. If the rename throws, the row keeps its old name. Both SQL forms use the placeholder
    * order FIELD_NAME, DEPOT_ID, UID, so one set of bindings serves either statement.
    */
   private void saveFieldName(Connection conn, String depotId, String fieldId, String fieldName) throws
                                                                                                 BridgeGateException
   {
      PreparedStatement pstmt = null;
      String sql;

      try
      {
         String oldFieldName = getFieldName(depotId, fieldId);

         if (oldFieldName == null)
         {
            sql = "INSERT INTO " + DD_FIELD_TABLE + " (FIELD_NAME, DEPOT_ID, UID) VALUES (?,?,?)";
         }
         else
         {
            String tableName = getDataDepotTableName(conn, depotId);

            BGSQL.getInstance().alterTableRenameColumn(tableName,oldFieldName,fieldName);

            sql = "UPDATE " + DD_FIELD_TABLE + " SET FIELD_NAME=? WHERE DEPOT_ID=? AND UID=?";
         }

         pstmt = conn.prepareStatement(sql);
         pstmt.setString(1, fieldName);
         pstmt.setString(2, depotId);
         pstmt.setString(3, fieldId);

         pstmt.executeUpdate();
      }
      catch (Exception e)
      {
         Log.exception(getClass(), e);
         throw new BridgeGateException("Error saving data field " + fieldName, e);
      }
      finally
      {
         DBUtils.closeDBObjects(null, pstmt, null);
      }
   }

   /**
    * Comparison ignores case, matching the check processChanges uses to decide on MODIFY.
    */
   private boolean dataTypeChanged(DataDepotField origColumn, DataDepotField newColumn)
   {
      return !origColumn.getDataType().equalsIgnoreCase(newColumn.getDataType());
   }

   /**
    * "Name" and "NAME" count as unchanged, so a change of case alone never renames the column.
    */
   private boolean nameChanged(DataDepotField origColumn, DataDepotField newColumn)
   {
      return !origColumn.getFieldName().equalsIgnoreCase(newColumn.getFieldName());
   }


   /**
    * Converts fields to columns in list order for BGSQL.alterTable.
    */
   private DBColumn[] getDBColumns(List<DataDepotField> fields) throws BridgeGateException
   {
      DBColumn[] dbcols = new DBColumn[fields.size()];
      Iterator<DataDepotField> fieldIterator = fields.iterator();

      int i = 0;
      while (fieldIterator.hasNext())
      {
         DBColumn col = getDBColumnFromDataDepotField(fieldIterator.next());

         dbcols[i] = col;
         i++;
      }

      return dbcols;
   }

   /**
    * Maps the field's data type to an SQL type name, then to the JDBC type code, and stores both
    * on the column.
    */
   private DBColumn getDBColumnFromDataDepotField(DataDepotField ddField) throws BridgeGateException
   {
      DBColumn col = new DBColumn();
      col.setName(ddField.getFieldName());

      String sqlType = BGSQL.getInstance().getSQLTypeNameFromBGType(ddField.getDataType());
      int typeInt = BGSQL.getInstance().getDataType(sqlType);
      col.setDataType(typeInt);
      col.setTypeName(sqlType);

      return col;
   }

   /**
    * Records each field row on the caller's connection and then creates the table with the
    * converted columns. It quietly does nothing when the id, name or table name is null, or when
    * there are no fields. The finally block reloads the table name cache and this table's column
    * cache even when creation fails.
    */
   private void createDataDepotTable(Connection conn, DataDepot depot) throws BridgeGateException
   {
      if (depot.getId() == null)
      {
         return;
      }

      if (depot.getName() == null)
      {
         return;
      }

      if (depot.getTableName() == null)
      {
         return;
      }

      if (depot.getFields().size() <= 0)
      {
         return;
      }

      try
      {
         List<DataDepotField> fields = depot.getFields();
         DBColumn[] dbColumn = new DBColumn[fields.size()];
         Iterator<DataDepotField> fieldIterator = fields.iterator();
         DataDepotField field;
         DBColumn col;

         int i = 0;
         while (fieldIterator.hasNext())
         {
            field = fieldIterator.next();
            col = getDBColumnFromDataDepotField(field);
            saveFieldName(conn, depot.getId(), field.getId(), field.getFieldName());

            dbColumn[i] = col;
            i++;
         }

         if (dbColumn.length > 0)
         {
            BGSQL.getInstance().createTable(depot.getTableName(), dbColumn);
         }
      }
      catch (Exception e)
      {
         Log.exception(getClass(), e);
         throw new BridgeGateException("Error saving data depot " + depot.getName(), e);
      }

      finally
      {
         // Without this reload, getDataDepots would not find the new table in the cached names and
         // would soft-delete the depot it just created.
         reloadLowerCaseTableNamesCache();
         refreshCachedDBColumns(depot.getTableName(),false);
      }
   }

   private String getDataDepotTableName(DataDepot depot)
   {
      List<String> tables = getLowerCaseTableNames();

      // For example, if the candidate lower-cases to "bg_udt_a_b" and that table exists,
      // "bg_udt_a_b_1" is tried, then "bg_udt_a_b_2", and so on. Suffixed candidates are fully
      // lower-case, while the first keeps the case TextUtil produced.
      String newTableName = TABLE_PREFIX + TextUtil.replaceWithUnderscores(depot.getAccountName()) + "_" + TextUtil.replaceWithUnderscores(depot.getName());
      String baseName = newTableName.toLowerCase();
      int count = 1;
      while (tables.contains(newTableName.toLowerCase()))
      {
         newTableName = baseName + "_" + count;
         count++;
      }

      return newTableName;
   }

   /**
    * Acts only when the depot lacks an id or a table name. A live row with the same name fails the
    * call even if that row's table is missing. The depot row, the field rows and the table are
    * then written in one manual transaction on a single connection. Any failure rolls back the
    * work on that connection, restores auto-commit, and is rethrown wrapped in
    * BridgeGateException.
    */
   public void createDataDepot(DataDepot depot) throws BridgeGateException
   {
      if (depot.getId() == null || depot.getTableName() == null)
      {

         DataDepot dupeCheck = getDataDepotByName(depot.getAccountName(), depot.getName(), false);
         if (dupeCheck != null)
         {
            String error = "Data Depot " + depot.getName() + " for account " + depot.getAccountName() + " already exists";
            Log.error(getClass(), error);
            throw new BridgeGateException(error);
         }

         String tableName = getDataDepotTableName(depot);
         depot.setTableName(tableName);

         try (Connection conn = DBPool.getConnection())
         {
            boolean origAutoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);

            int accountId = Integer.parseInt(AdminPersister.getInstance().getAccountIdForAccountName(depot.getAccountName()));
            // A new UID is assigned for the insert, and then replaced by the id read back by name
            // on the same connection.
            depot.setId(UID.getUID());
            String sql = "INSERT INTO " + DD_TABLE + " (NAME, TABLE_NAME, ACCOUNT_ID, ID) VALUES (?, ?, ?, ?)";
            Log.debug(getClass(), "Loading data depot: " + depot.getName());

            try (PreparedStatement pstmt = conn.prepareStatement(sql))
            {
               pstmt.setString(1, depot.getName());
               pstmt.setString(2, depot.getTableName());
               pstmt.setInt(3, accountId);
               pstmt.setString(4, depot.getId());

               int rowCount = pstmt.executeUpdate();
               if (rowCount == 0)
               {
                  throw new BridgeGateException("Could not update " + DD_TABLE + " table");
               }

               String depotId = getDataDepotID(conn, depot.getName(), accountId);
               depot.setId(depotId);
               createDataDepotTable(conn, depot);

               // If we got this far, call commit()
               conn.commit();
               conn.setAutoCommit(origAutoCommit);
            }
            catch (BridgeGateException | SQLException e)
            {
               // Something went wrong so rollback
               conn.rollback();
               conn.setAutoCommit(origAutoCommit);
               throw e;
            }
         }
         catch (Exception e)
         {
            Log.exception(getClass(), e);
            throw new BridgeGateException("Error saving data depot " + depot.getName(), e);
         }
         finally
         {
            // Runs on every outcome, so a failed create does not leave an outdated column entry
            // for the chosen table name.
            refreshCachedDBColumns(depot.getTableName(),false);
         }
      }
   }

   /**
    * Soft delete: only DELETED is set; the depot's table and field rows stay in place.
    */
   private void deleteDataDepot(String depotId) throws BridgeGateException
   {
      String sql = "UPDATE " + DD_TABLE + " SET DELETED=1 WHERE ID=?";

      try
      {
         try (Connection conn = DBPool.getConnection();
              PreparedStatement pstmt = conn.prepareStatement(sql)
         )
         {
            pstmt.setString(1, depotId);

            int rows = pstmt.executeUpdate();
            Log.debug(getClass(), "<DataDepotPersister> Marked " + rows + " depots as deleted");
         }
      }
      catch (Exception e)
      {
         Log.exception(getClass(), e);
         throw new BridgeGateException("Error deleting data depot " + depotId, e);
      }
   }

   /**
    * Clears the account's cached depot list. A depot without an id is resolved by name first, and
    * an unknown name throws. The recursive call then repeats the delete and the cache removal by
    * id.
    */
   public void deleteDataDepot(DataDepot depot) throws BridgeGateException
   {
      clearCache(depot.getAccountName());
      if (depot.getId() == null)
      {
         DataDepot dupeCheck = getDataDepotByName(depot.getAccountName(), depot.getName());
         if (dupeCheck == null)
         {
            throw new BridgeGateException("Data Depot " + depot.getAccountName() + "_" + depot.getName() + " does not exist");
         }

         depot.setId(dupeCheck.getId());
         depot.setTableName(dupeCheck.getTableName());
         deleteDataDepot(depot);
         refreshCachedDBColumns(depot.getTableName(),true);

      }
      else
      {
         deleteDataDepot(depot.getId());
         refreshCachedDBColumns(depot.getTableName(),true);

      }
   }

   /**
    * Hard delete of the depot row and its field rows on one connection, in that order; only these
    * two metadata deletes are issued here.
    */
   private void dropDataDepot(String depotId) throws BridgeGateException
   {

      try (Connection conn = DBPool.getConnection())
      {
         String sql = "DELETE FROM " + DD_TABLE + " WHERE ID=?";

         try (PreparedStatement pstmt = conn.prepareStatement(sql))
         {
            pstmt.setString(1, depotId);
            pstmt.executeUpdate();
         }

         sql = "DELETE FROM " + DD_FIELD_TABLE + " WHERE DEPOT_ID=?";

         try (PreparedStatement pstmt = conn.prepareStatement(sql))
         {
            pstmt.setString(1, depotId);
            pstmt.executeUpdate();
         }
      }
      catch (Exception e)
      {
         Log.exception(getClass(), e);
         throw new BridgeGateException("Error deleting data depot " + depotId, e);
      }
   }

   /**
    * Resolves a missing id by name the same way deleteDataDepot does, but it leaves depotCache
    * unchanged.
    */
   public void dropDataDepot(DataDepot depot) throws BridgeGateException
   {
      if (depot.getId() == null)
      {
         DataDepot dupeCheck = getDataDepotByName(depot.getAccountName(), depot.getName());
         if (dupeCheck == null)
         {
            throw new BridgeGateException("Data Depot " + depot.getAccountName() + "_" + depot.getName() + " does not exist");
         }

         depot.setId(dupeCheck.getId());
         depot.setTableName(dupeCheck.getTableName());
         dropDataDepot(depot);
         refreshCachedDBColumns(depot.getTableName(),true);
      }
      else
      {
         dropDataDepot(depot.getId());
         refreshCachedDBColumns(depot.getTableName(),true);
      }
   }

   /**
    * Runs the given SQL and copies every row into a DBTable. TRANS_ID is read when the result has
    * it, otherwise it is blank. Each column value is converted according to its type name. Null or
    * empty values become the localized INVALID_DATA text. Conversion failures flag the column, the
    * row and the table instead of stopping the grid.
    */
   public DBTable dataGrid(String dynSQL)
   {
      // create object of dbTable pojo
      DBTable table = new DBTable();
      try (Connection conn = DBPool.getConnection();
           PreparedStatement pstmt = conn.prepareStatement(dynSQL);
           ResultSet rs = pstmt.executeQuery();
      )
      {
         //fetching metadata of the table
         ResultSetMetaData rsmd = rs.getMetaData();

         // fetch the data from DB
         while (rs.next())
         {
            //create object of DBRow pojo

            DBRow row = new DBRow();
            try
            {
               row.setTxnId(rs.getString("TRANS_ID"));
            }
            catch (Exception ex)
            {
               row.setTxnId(""); //Table does not have TRANS_ID, currently set as blank
            }
            // ResultSet.getRow() is 1-based, so the first row is numbered 1.
            row.setRowNum(rs.getRow());
            // create list of DBColumn
            List<DBColumn> columns = new ArrayList<>();



            // fillup the columns for each row
            for (int i = 1; i < rsmd.getColumnCount() + 1; i++)
            {
               // create object of DBColumn pojo
               DBColumn column = new DBColumn();
               // set all the atrributes of column
               column.setName(rsmd.getColumnName(i));
               column.setDataType(rsmd.getColumnType(i));
               try
               {


                  if (rs.getString(i) != null && !"".equals(rs.getString(i)))
                  {
                     // Substring checks, so type names such as TIMESTAMP or DATETIME take the
                     // timestamp path.
                     if (column.getDataType().contains("DATE") || column.getDataType().contains("TIME"))
                     {
                        column.setUntypeData(DBUtils.getTimeStamp(rs, rs.getMetaData().getColumnName(i)));
                     }
                     else if (column.getDataType().equalsIgnoreCase(BGSQL.FLOAT))
                     {
                        column.setUntypeData(rs.getDouble(i));
                     }
                     else if (column.getDataType().equalsIgnoreCase(BGSQL.INTEGER))
                     {
                        // Integer columns are also read as double, so a value of 5 is stored as
                        // 5.0.
                        column.setUntypeData(rs.getDouble(i));
                     }
                     else
                     {
                        column.setUntypeData(rs.getString(i));
                     }

                  }
                  else
                  {
                     column.setUntypeData(LocalizedText.getLocalizedString("INVALID_DATA"));

                  }
               }
               catch (Exception ex)
               {
                  column.setUntypeData(LocalizedText.getLocalizedString("INVALID_DATATYPE"));
                  column.setColError(true);
                  row.setRowError(true);
                  table.setDataErrors(true);
               }
               //add the column to the list
               columns.add(column);
            }

            //set the list od column to the row
            row.setColumns((ArrayList) columns);

            //add the row to the DBTable
            table.getDbRows().add(row);
         }

         // returns the DBTable object
         return table;
      }
      catch (Exception e)
      {
         Log.exception(getClass(), e);
         // Any failure, including an SQL error, is wrapped with an empty message after logging.
         throw new BridgeGateException("", e);
      }
   }


   public List<String> getDepotFieldGroupedData(DataDepot depot, boolean grouped) throws BridgeGateException
   {
      return null;
   }

   /**
    * Polls the flag every 100 ms until no drainer is marked as running. An interrupt is logged and
    * polling continues. A drainer that restarts itself sets the flag again, so this wait can last
    * across several runs.
    */
   public static void waitForThreadCompletion(){
      while (threadRunning){
         try{
            Thread.sleep(100);
         } catch (Exception e){
            Log.warn(DataDepotPersister.class," waitForThreadCompletion() sleep interrupted" + e.getMessage());
         }

      }

   }
   /**
    * The reference is set to null in finally even when close throws, so the next
    * getWorkerGroup(true) builds a new group.
    */
   public static void closeWorkerGroup()
   {

      try
      {
         if (getWorkerGroup() != null)
         {
            getWorkerGroup().close();
         }
      }
      catch (Exception e)
      {
         Log.debug(DataDepotPersister.class, "Error closing WorkerGroup.");
      }
      finally
      {
         workerGroup = null;
      }
   }

   public static WorkerGroup getWorkerGroup()
   {
      return getWorkerGroup(false);
   }

   /**
    * Creates and starts the group only when asked to and none exists, sized by the controller's
    * maxDataDepotPersisterThreads. Without create, null means no run is currently feeding workers.
    */
   public static WorkerGroup getWorkerGroup(boolean create)
   {

      if (workerGroup == null && create)
      {
         workerGroup = new WorkerGroup(BridgeGateController.getInstance().maxDataDepotPersisterThreads, "DataDepotPersister-threads");

         workerGroup.start();
      }

      return workerGroup;
   }

   /**
    * Stops new drainer threads from being spawned and closes the current worker group. Anything
    * thrown, including Errors, is ignored.
    */
   public void shutdown()
   {

      try
      {

         shutdown = true;

         Log.info(DataDepotPersister.class, "******************Shutting Down DataDepotPersister WorkerGroup.********************");
         closeWorkerGroup();

      }
      catch (Throwable e)
      {
      }

   }

   /**
    * Unlocked read of the static flag; it becomes true when spawnThread starts a drainer and false
    * when that thread finishes.
    */
   public static boolean isThreadRunning(){
      return threadRunning;
   }

}
