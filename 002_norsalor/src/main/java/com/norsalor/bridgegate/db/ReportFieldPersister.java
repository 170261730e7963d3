/*
 * Buffers reportable field values per transaction in a static in-memory map, and reads and writes
 * report, transaction and reconciliation rows over JDBC connections taken from DBPool. Workflow
 * code calls the public static reportField overloads. In a test workflow these only post status
 * messages; otherwise they hand the value to the singleton's setReportFieldValues, which files it
 * under a transaction-and-direction key, then a data depot, then a list of records.
 * getReportFieldValues later reads or removes that entry and merges each depot's last two records.
 * The remaining methods run SQL directly and close their JDBC objects through closeDBObjects in
 * finally blocks.
 */
package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.ReportField;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.reports.DocumentReport;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportFieldPersister extends DBUtils {
  private static final long serialVersionUID = 1L;

  /**
   * Outer key is transaction id plus "_IN" or "_OUT_" and the outbound id. Each value maps a data
   * depot id to a list of records, and each record is an insertion-ordered field-name-to-value
   * map. The map is static, so all callers and threads share it, and entries stay until
   * getReportFieldValues is called with remove set.
   */
  private static Map<String,Map<String,List<Map<String,String>>>> reportFieldMap = new ConcurrentHashMap();

  /**
   * Created lazily by getInstance; it stays null when the constructor throws.
   */
  private static ReportFieldPersister theReportFieldPersister = null;

  /**
   * Field initializers run before the constructor body, so bg is already set when the constructor
   * reads the pool attributes from it.
   */
  BridgeGateController bg = BridgeGateController.getInstance();

  /**
   * Calls getInstance twice; the second call returns the instance made by the first. It prints the
   * field list for one account and group, then the transactions whose report field 7 or 8 holds
   * the value 53.
   */
  public static void main(String args[]) {
    ReportFieldPersister bp = getInstance();
    bp = getInstance();
    Map<String,String> mp = bp.getFieldList("sampleaccount","wf1");
    System.out.println(mp);
    System.out.println(bp.getTransactionIdList("7,8","53"));
  }

  private ReportFieldPersister() throws Exception {
    DBPool.createInstance(bg.getDBPoolAttributes());
  }

  /**
   * Builds the instance on the first call. If construction throws, the exception is logged, null
   * is returned, and the next call tries again.
   */
  public static ReportFieldPersister getInstance() {
    try {
      if (theReportFieldPersister == null) {
        theReportFieldPersister = new ReportFieldPersister();
      }
    } catch (Exception e) {
      Log.exception(ReportFieldPersister.class, e);
    }
    return theReportFieldPersister;
  }

  /**
   * Counts transaction-and-direction entries, not individual field values.
   */
  public int getReportSize() {
    return reportFieldMap.size();
  }

  /**
   * Returns the live static map itself, so any change a caller makes alters the shared buffer.
   */
  public Map<String,Map<String,List<Map<String,String>>>> getReportFieldList() {
    return this.reportFieldMap;
  }

  /**
   * Always removes the entry, so a second call for the same transaction and direction returns
   * null.
   */
  public Map<String,List<Map<String,String>>> getReportFieldValues(String transactionID, boolean isInbound, String key) {
    return getReportFieldValues(transactionID,true, isInbound,key);
  }

  /**
   * The key is built the same way as in setReportFieldValues. Transaction "T1" with key "3"
   * outbound gives "T1_OUT_3", while inbound gives "T1_IN" and key is ignored. Returns null when
   * nothing was buffered under that key.
   */
  public Map<String,List<Map<String,String>>> getReportFieldValues(String transactionID, boolean remove, boolean isInbound, String key) {
    Map<String,List<Map<String,String>>> reportFields = null;
    try {
      String fieldType = isInbound ?"IN" :"OUT_"+key;
      reportFields = (remove)? reportFieldMap.remove(transactionID +"_"+fieldType) :reportFieldMap.get(transactionID + "_"+fieldType);

      if (reportFields == null) {
        return null;
      }
      try {
        // For every depot list with two or more records, the last record is replaced by a merge of
        // the last two. The second-last record's values go in first and the last record's values
        // override them. For example, [{A=1,B=2},{A=3}] ends as [{A=1,B=2},{A=3,B=2}]. This edits
        // the lists inside the buffer in place.
        for (Iterator<List<Map<String,String>>> itr = reportFields.values().iterator(); itr.hasNext();) {
          List<Map<String,String>> depotRecords = itr.next();
          if (depotRecords.size() > 1) {
            if (depotRecords.size()> 1) {
              Map tMap = new LinkedHashMap();
              tMap.putAll(depotRecords.get(depotRecords.size()-2));
              tMap.putAll((Map)depotRecords.get(depotRecords.size()-1));
              depotRecords.set(depotRecords.size()-1,tMap) ;
            }
          }
        }
      } catch (ConcurrentModificationException ccme) {
        Log.error(this.getClass()," getReportFieldValues()1 ",ccme);
        new BridgeGateException(" getReportFieldValues()1 ",ccme);
      }
    } catch (ConcurrentModificationException ccme) {
      Log.error(this.getClass()," getReportFieldValues()2 ",ccme);
      new BridgeGateException(" getReportFieldValues()2 ",ccme);
    }
    return reportFields;
  }

  public void setReportFieldValues(ReportField rf,Transaction trans) throws BridgeGateException {
    // Does nothing when the field, the transaction or the field's data depot is null.
    if (rf == null || trans== null || rf.getReportDataDepot() == null) {
      return;
    }
    try {
      Map <String,List<Map<String,String>>>  transactionReport = reportFieldMap.get(trans.getTransactionId() + "_"+(rf.isInboundField()? "IN":"OUT_"+rf.getOutboundID()));
      // First value for this transaction and direction creates and registers the depot map.
      if (transactionReport == null) {
        transactionReport= new ConcurrentHashMap<String,List<Map<String,String>>>();
        reportFieldMap.put(trans.getTransactionId() + "_"+  (rf.isInboundField()? "IN":"OUT_"+rf.getOutboundID()),transactionReport);
      }
      List<Map<String,String>> dataDepotReport = transactionReport.get(rf.getReportDataDepot());
      // A new depot list starts with one empty record, so the list always has a last record to
      // write into.
      if (dataDepotReport == null) {
        dataDepotReport= new CopyOnWriteArrayList<Map<String,String>>();
        dataDepotReport.add(new LinkedHashMap<String,String>());
        transactionReport.put(rf.getReportDataDepot(),dataDepotReport);
      }
      Map<String,String> dataDepotReportMap = dataDepotReport.get(dataDepotReport.size()-1);
      // firstField is the first key inserted into record 0, or "" when that record is still empty.
      // Index 0 is never replaced, because set is only applied at size-1 when the size is over
      // one, so its key order is the original arrival order.
      String firstField ="";
      if (dataDepotReport.size()>=1) {
        Map<String,String> m = dataDepotReport.get(0);
        if (m != null && m.keySet().size() > 0) {
          for (Iterator<String> i  = m.keySet().iterator();i.hasNext();) {
            firstField = i.next();
            break;
          }
        }
      }
      // a repeated field or the record's first field starts a new record
      if (dataDepotReportMap != null
          && (dataDepotReportMap.get(rf.getReportFieldName()) != null
          || rf.getReportFieldName().equals(firstField))
          ) {
        // Before a new record is opened, the current last record is back-filled with values from
        // the record before it that it lacks. For example, with records [{A=1,B=2},{A=3}], an
        // arriving A=5 first turns the second record into {A=3,B=2}, then appends {A=5}. Fields
        // A=1, B=2, A=3, B=4 alone give [{A=1,B=2},{A=3,B=4}].
        if (dataDepotReport.size()>1) {
          Map tMap = new LinkedHashMap();
          tMap.putAll(dataDepotReport.get(dataDepotReport.size()-2));
          tMap.putAll((Map)dataDepotReport.get(dataDepotReport.size()-1));
          dataDepotReport.set(dataDepotReport.size()-1,tMap) ;
        }
        dataDepotReportMap = new LinkedHashMap();
        dataDepotReportMap.put(rf.getReportFieldName(),rf.getValue());
        dataDepotReport.add(dataDepotReportMap);
      } else {
        // A field not yet in the current record, and not the record's first field, simply joins
        // that record.
        if (dataDepotReportMap != null) {
          dataDepotReportMap.put(rf.getReportFieldName(), rf.getValue());
        }
      }
    } catch (ConcurrentModificationException ccme) {
      Log.error(this.getClass(), " setReportFieldValues()1 ",ccme);
      new BridgeGateException(" setReportFieldValues()1 ",ccme);
    }

  }

  /**
   * Returns a map from comma-joined report field ids to field name. Rows sorted by FIELD_NAME put
   * equal names next to each other, so their ids are joined. For example, rows (City,7), (City,8),
   * (Zip,9) give {"7,8"=City, "9"=Zip}. Returns an empty map when no rows match or the query
   * fails, in which case the error is logged.
   */
  public Map<String,String> getFieldList(String accountName, String wfGroup) {
    Map<String,String> retVat = new HashMap<String,String>();
    Connection conn = null;
    ResultSet result = null;
    PreparedStatement stmt = null;
    try {
      conn = DBPool.getConnection();
      String qry = "Select FIELD_NAME, ID from bg_report_field_list where ACCOUNT_NAME=?";

      // The group condition, and its second bind parameter, are added only for a non-empty
      // wfGroup. A null or empty group matches every group of the account.
      boolean hasGroup = wfGroup != null && wfGroup.length() > 0;
      if (hasGroup) {
        qry = qry + " AND WF_GROUP_NAME=?";
      }

      stmt = conn.prepareStatement(qry + " order by FIELD_NAME asc");
      stmt.setString(1, accountName);
      if (hasGroup) {
        stmt.setString(2, wfGroup);
      }
      result = stmt.executeQuery();
      String id = "";
      String fldName = "";
      String lastFldName = "";
      while (result.next()) {
        String i = result.getString("ID");
        fldName = result.getString("FIELD_NAME");
        // An empty lastFldName marks the first row, which only starts the first group.
        if (lastFldName.length() == 0) {
          lastFldName = fldName;
          id = i;
          continue;
        }
        if (fldName.equals(lastFldName)) {
          id += "," + i;
          continue;
        } else {
          retVat.put(id,lastFldName);
          lastFldName = fldName;
          id = i;
        }
      }
      // The last group is never followed by a different name inside the loop, so it is written
      // here.
      if (id != null && id.length() > 0) {
        retVat.put(id,lastFldName);
      }
    } catch (Exception sqlEx) {
      Log.debug(this.getClass(), () -> "SQLEx=" + sqlEx.getMessage());
      Log.exception(this.getClass(), sqlEx);
    } finally {
      closeDBObjects(result, stmt, conn);
    }
    return retVat;
  }

  /**
   * rfID takes the comma-joined id form that getFieldList produces. Returns the matching
   * transactions, one per TRANS_ID because of the group by. On any exception the error is logged
   * at debug level and the transactions collected so far are returned.
   */
  public List<Transaction> getTransactionIdList(String rfID,String value) {
    List<Transaction> transArray = new ArrayList();
    Connection conn = null;
    ResultSet result = null;
    PreparedStatement stmt = null;
    //trimming value up to 60 chars
    if (value.length() > 60) {
      value = value.substring(0,60);
    }

    try {
      conn = DBPool.getConnection();
      // one bind parameter per comma separated report field id
      String[] ids = rfID.split(",");
      // For "7,8" this builds "?,?"; the ids bind to parameters 1 and 2, and value binds to
      // parameter 3.
      StringBuilder placeholders = new StringBuilder();
      for (int idx = 0; idx < ids.length; idx++) {
        placeholders.append(idx == 0 ? "?" : ",?");
      }
      String qry = "select br.TRANS_ID, bg.COM_NAME, bg.ERROR_MSG, bg.STATUS, bg.ERROR_MSG, bg.START_TIME from bg_report_values br, bg_transaction bg where br.REPORT_FIELD_ID IN ("+placeholders+") and br.VALUE = ?" +
          " and br.TRANS_ID = bg.TRANS_ID group by br.trans_id ";

      Log.debug(this.getClass(), () -> "The search qry = " +qry);
      stmt = conn.prepareStatement(qry);
      for (int idx = 0; idx < ids.length; idx++) {
        stmt.setString(idx + 1, ids[idx].trim());
      }
      stmt.setString(ids.length + 1, value);
      result = stmt.executeQuery();
      while (result.next()) {
        Transaction trans = new Transaction(result.getString("TRANS_ID"));
        trans.setCommName(result.getString("COM_NAME"));
        trans.setBeginTransactionTime(getTimeStamp(result,"START_TIME").getTime());
        String status = result.getString("STATUS");
        String errorMessage = result.getString("ERROR_MSG");
        // A transaction with no status but a non-empty error message is reported as STATUS_ERROR;
        // otherwise the stored status is used as is.
        if ((status == null || status.length() == 0) && errorMessage != null && errorMessage.length() > 0) {
          trans.setStatus(Transaction.STATUS_ERROR);
        } else {
          trans.setStatus(status);
        }
        transArray.add(trans);
        if (Log.isDebug(this.getClass())) {
          Log.debug(this.getClass(),result.getString("TRANS_ID"));
        }
      }
    } catch (Exception sqlEx) {
      Log.debug(this.getClass(), () -> "SQLEx=" +sqlEx.getMessage());
    } finally {
      closeDBObjects(result, stmt, conn);
    }
    return transArray;
  }

  /**
   * An acknowledgement updates the existing reconciliation row of the document it acknowledges.
   * Any other document inserts a new row, and a duplicate-key failure turns that insert into an
   * update of the send date and transaction id. Does nothing for a null report. SQL errors other
   * than the duplicate case reach the caller, and the update after a duplicate only logs its own
   * failure.
   */
  public void saveReconciliationReportValues(DocumentReport docReport) throws Exception {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet results = null;
    try {
      if (docReport == null) {
        return;
      }
      if (docReport.isAck()) {
        // select ACK ID
        String query = "SELECT ID FROM bg_report_reconciliation where ACCOUNT=? AND DOCUMENT_CONTROL_NUM=? ORDER BY SENT_DATE desc" ;
        conn = DBPool.getConnection();
        Log.debug(this.getClass(),  () -> query);
        stmt = conn.prepareStatement(query);
        stmt.setString(1, docReport.getAccount());
        stmt.setString(2, docReport.getAckDocumentControlNumber());
        results = stmt.executeQuery();

        // No sent document matches the acknowledged control number, so the acknowledgement is
        // recorded in the error table instead and nothing is updated.
        if (!results.next()) {
          saveErrorReconciliationValues(docReport,  LocalizedText.encodeKey("DOC_CONTROL_NUM_NOT_FOUND") +" " +docReport.getAckDocumentControlNumber());
          return;
        }
        // The acknowledgement time is bound as a local-time "yyyy-MM-dd HH:mm:ss" string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dtStr = formatter.format(new Date()).toString();
        // update ack field
        String udpateQuery = "UPDATE bg_report_reconciliation SET " +
            " ACK_TYPE=?" +
            ", ACK_DATE=?" +
            ", ACK_TRANS_ID=?" +
            ", ACK_DOC_CNTRL_NUM=?" +
            " WHERE ACCOUNT=?" +
            " AND DOCUMENT_CONTROL_NUM=?";
        Log.debug(this.getClass(),  () -> udpateQuery);
        // The lookup's result set and statement are closed here because stmt is reassigned, and
        // the finally block closes only the last statement assigned.
        results.close();
        stmt.close();
        stmt = conn.prepareStatement(udpateQuery);
        stmt.setString(1, docReport.getDocumentType());
        stmt.setString(2, dtStr);
        stmt.setObject(3, docReport.getTransId());
        // ACK_DOC_CNTRL_NUM receives the acknowledgement's own control number, while the WHERE
        // clause matches the original document through the acknowledged control number.
        stmt.setString(4, docReport.getDocumentControlNumber());
        stmt.setString(5, docReport.getAccount());
        stmt.setString(6, docReport.getAckDocumentControlNumber());
        stmt.executeUpdate();
      } else {
        // ACK_DATE and ACK_TRANS_ID start as SQL nulls; the acknowledgement branch fills them in
        // later.
        String query = "INSERT INTO bg_report_reconciliation (ACCOUNT,DOCUMENT_TYPE,DOCUMENT_CONTROL_NUM,REFERENCE_NUM,TRADING_PARTNER, TRANS_ID,ACK_DATE,ACK_TRANS_ID,TP_DATA_DIRECTION)VALUES ("
            + "?"
            + ",?"
            + ",?"
            + ",?"
            + ",?"
            + ",?"
            + "," + "null"
            + "," + "null"
            + ",?"
            + ")";
        try {
          conn = DBPool.getConnection();
          Log.debug(this.getClass(), query );
          stmt = conn.prepareStatement(query);
          stmt.setString(1, docReport.getAccount());
          stmt.setString(2, docReport.getDocumentType());
          stmt.setString(3, docReport.getDocumentControlNumber());
          stmt.setString(4, docReport.getReferenceNumber());
          stmt.setString(5, docReport.getTradingPartner());
          stmt.setObject(6, docReport.getTransId());
          stmt.setString(7, docReport.getTpDataDirection());
          stmt.executeUpdate();
        } catch (SQLException sqle) {
          // Duplicates are detected from the driver's message text. Any other SQLException is
          // rethrown to the caller.
          if (sqle.getMessage() == null || sqle.getMessage().indexOf("Duplicate entry") == -1) {
            throw sqle;
          }
          if (sqle.getMessage() != null && sqle.getMessage().indexOf("Duplicate entry") != -1) {
            try {
              SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              String dtStr = formatter.format(new Date()).toString();
              String udpateQuery = "UPDATE bg_report_reconciliation SET " +
                  " SENT_DATE=?" +
                  ", TRANS_ID=?" +
                  " WHERE ACCOUNT=?" +
                  " AND DOCUMENT_TYPE=?" +
                  " AND DOCUMENT_CONTROL_NUM=?" +
                  " AND TRADING_PARTNER=?";
              Log.debug(this.getClass(),  () -> udpateQuery);
              // The failed insert statement is closed before stmt is reused for the update.
              stmt.close();
              stmt = conn.prepareStatement(udpateQuery);
              stmt.setString(1, dtStr);
              stmt.setObject(2, docReport.getTransId());
              stmt.setString(3, docReport.getAccount());
              stmt.setString(4, docReport.getDocumentType());
              stmt.setString(5, docReport.getDocumentControlNumber());
              stmt.setString(6, docReport.getTradingPartner());
              stmt.executeUpdate();
            } catch(SQLException sqle2) {
              Log.exception(this.getClass(),sqle2);
            }
          }
        }
      }
    } finally {
      closeDBObjects(results, stmt, conn);
    }
  }

  /**
   * Writes one row to the reconciliation error table with the given comment. Nothing is written
   * for a null report, and SQL errors reach the caller.
   */
  public void saveErrorReconciliationValues(DocumentReport docReport, String comment) throws Exception {
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      if (docReport == null) {
        return;
      }
      String query = "INSERT INTO bg_report_reconciliation_error (ACCOUNT,DOCUMENT_TYPE,DOCUMENT_CONTROL_NUM,REFERENCE_NUM,TRADING_PARTNER, TRANS_ID,ACK_DOC_CNTRL_NUM,TP_DATA_DIRECTION,ERROR_COMMENTS)VALUES ("
          + "?"
          + ",?"
          + ",?"
          + ",?"
          + ",?"
          + ",?"
          + ",?"
          + ",?"
          + ",?"
          + ")";

      conn = DBPool.getConnection();
      Log.debug(this.getClass(), () -> query );
      stmt = conn.prepareStatement(query);
      stmt.setString(1, docReport.getAccount());
      stmt.setString(2, docReport.getDocumentType());
      stmt.setString(3, docReport.getDocumentControlNumber());
      stmt.setString(4, docReport.getReferenceNumber());
      stmt.setString(5, docReport.getTradingPartner());
      stmt.setObject(6, docReport.getTransId());
      stmt.setString(7, docReport.getAckDocumentControlNumber());
      stmt.setString(8, docReport.getTpDataDirection());
      stmt.setString(9, comment);
      stmt.executeUpdate();
    } finally {
      closeDBObjects(null, stmt, conn);
    }
  }

  /**
   * month is compared with DATE_FORMAT(sent_date,'%m'), which yields a two-digit month such as
   * "03", so matching rows from every year are counted. Results are returned as strings.
   */
  public Map<String,String> getSummaryTotals(String account,String month) throws Exception {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet results = null;
    Map<String,String> mp = new HashMap();
    String query = "SELECT count(tp_data_direction) as doc_count,tp_data_direction FROM bg_report_reconciliation WHERE ACCOUNT=? AND DATE_FORMAT(sent_date,'%m') = ? group by tp_data_direction";
    try {
      conn = DBPool.getConnection();
      Log.debug(this.getClass(), () -> query );
      stmt = conn.prepareStatement(query);
      stmt.setString(1, account);
      stmt.setString(2, month);
      results = stmt.executeQuery();
      int cnt = 0;
      // IN and OUT default to "0", so both keys are present even when no rows match.
      mp.put("IN","0");
      mp.put("OUT","0");
      while (results.next()) {
        int vlu = results.getInt("doc_count");
        cnt += vlu;
        String direction = results.getString("tp_data_direction");
        // Each direction found overwrites its default, and any other direction value becomes its
        // own key. TOTAL sums all rows, so counts of IN=4 and OUT=6 give TOTAL=10.
        mp.put(direction,""+vlu);
      }
      mp.put("TOTAL",""+cnt);
    } finally {
      closeDBObjects(results, stmt, conn);
    }
    return mp;
  }

  /**
   * Only fields marked as log fields are reported. In a test workflow, a per-session counter
   * limits output: the first four fields each post a message with record type, name and value, the
   * fifth posts a "no more" message, and later ones post nothing. Outside tests the value is
   * buffered for the session's transaction. Exceptions are printed and not passed to the caller.
   */
  private static void reportField(Field field,String value,WFSession wfSession, StatusContainer sc, boolean isInboundField,String key) {
    // check to see if this is a Log field
    if (field == null || !field.isLogField()) {
      return;
    }
    ReportField reportField = new ReportField(field.getRecordType(),field.getDataDepotID(),field.getDataDepotFieldID(),value,isInboundField,key);
    try {
      if (wfSession.isTestWorkflow()) {
        long reportableFieldCount = wfSession.reportableFieldCount.incrementAndGet();
        if (reportableFieldCount == 5) {
          sc.addStatusMessage(LocalizedText.encodeKey("REPORTABLE_FIELD_NO_MORE"));
        } else if (reportableFieldCount < 5) {
          // The map name is shown when set; otherwise the field's own name is used.
          String name = field.getMapName()==null ? field.getName() : field.getMapName();
          sc.addStatusMessage(LocalizedText.encodeKey("REPORTABLE_FIELD") + " " + reportField.getRecordType() + "->" + name + "=" + reportField.getValue());
        }
      } else {
        ReportFieldPersister.getInstance().setReportFieldValues(reportField, wfSession.getTransaction());
      }
    } catch (Exception be) {
      be.printStackTrace();
    }

  }
  /**
   * Reports against the status container of the session's workflow.
   */
  public static void reportField(Field field,String value,WFSession wfSession, boolean isInboundField,String key) {
    reportField(field,value,wfSession,wfSession.getWorkflow().getStatusContainer(), isInboundField,key);
  }

  /**
   * Reports against the status container returned for the given workflow item id.
   */
  public static void reportField(Field field,String value,WFSession wfSession,String wfItemId, boolean isInboundField,String key) {
    reportField(field,value,wfSession,wfSession.getStatusContainer(wfItemId), isInboundField,key);
  }
}
