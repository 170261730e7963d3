package com.norsalor.bridgegate;

import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.events.WFSessionEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatabaseDataHandler extends DataHandlerBase implements IDataHandler, Cloneable {

  private static final long serialVersionUID = 1L;

  private static final int MAX_ERRS_LOG = 10;

  public static final int MAX_QRYS_LOG = 5;

  protected Connection connection = null;

  protected String queryString = null;

  private int queriesLogged;

  private int errorsLogged;

  // get common db utility functions
  private final DBUtils dbUtils = new DBUtils();

  private final Pattern GROUP_BY_START = Pattern.compile("^\\s*group by", Pattern.CASE_INSENSITIVE);

  private final Pattern ORDER_BY_START = Pattern.compile("^\\s*order by", Pattern.CASE_INSENSITIVE);

  private final Pattern FROM_START = Pattern.compile("^\\s*from", Pattern.CASE_INSENSITIVE);

  private final Pattern WHERE_START = Pattern.compile("^\\s*where", Pattern.CASE_INSENSITIVE);

  // a parsed value marked in a built query, or a quoted literal that may hold one
  private static final Pattern BOUND_VALUE = Pattern.compile("'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|\u0002(\\d+)\u0003");

  private SortedMap queryLog = new TreeMap();

  private SortedMap<Integer, String> subQueryLog = new TreeMap<Integer, String>();

  private ResultSet resultSet = null;

  private String recordType = null;

  private int totalRecords = 0;

  private int subQueryCount = 0;

  private Map templateHeader = null;

  StringBuffer totalQuery = new StringBuffer();

  StringBuffer message = new StringBuffer();

  private long recordCount = 0;

  private boolean openPrivateConnection = false;

  protected Connection defaultConnection = null;

  protected DataCollector defaultDataCollector = null;


  private Map<String, DataCollector> collectors = new HashMap<String, DataCollector>();

  public DatabaseDataHandler() {
    setDaemon(true);
  }

  public DatabaseDataHandler(Connection con) {
    connection = con;
    defaultConnection = con;
    defaultDataCollector = new DataCollector(defaultConnection);
    delimiterfound = true;
    getParser().setDataType(DataType.getDataType("DATABASE"));
    setDaemon(true);
  }// end of DatabaseDataHandler

  public DatabaseDataHandler(DatabaseDataHandler copy) {
    connection = copy.connection;
    defaultConnection = connection;
    this.parser = copy.parser;
    this.queriesLogged = copy.queriesLogged;
    this.dataCollector = copy.dataCollector;
    this.defaultDataCollector = copy.defaultDataCollector;
    this.errorsLogged = copy.errorsLogged;
    this.recordType = copy.recordType;
    this.queryString = copy.queryString;
    this.templateHeader = copy.templateHeader;
    this.wfItemId = copy.getWfItemId();
    this.subQueryLog = copy.subQueryLog;
  }

  @Override
  public void collect() {}

  @Override
  public Object getNext(int len) throws Exception {
    return null;
  }

  @Override
  public Object getNext(String qryString) throws Exception {
    return getNextResultSet(qryString, new ArrayList<String>());
  }

  /**
   * executes the query on the current connection, binding the parameters in order
   * 
   * @return the result set of the query, or null if there is no connection
   */
  public ResultSet getNextResultSet(String qryString, List<String> params) throws Exception {
    ResultSet retRs = null;
    if (qryString == null || qryString.length() == 0) {
      throw new BridgeGateException(LocalizedText.encodeKey("ERR_SQL_QUERY_CREATION"));
    }
    try {
      if (connection != null) {
        PreparedStatement stmt = connection.prepareStatement(qryString);
        for (int i = 0; i < params.size(); i++) {
          stmt.setString(i + 1, params.get(i));
        }
        Log.debug(this.getWfKey(), this.getClass(), qryString);
        retRs = stmt.executeQuery();
      }
    } catch (Exception e) {
      try {
        close();
      } catch (Exception ee) {
        ee.printStackTrace();
      }
      throw new BridgeGateException(LocalizedText.encodeKey("ERR_SQL_QUERY_") + qryString
          + LocalizedText.encodeKey("_EXCEPTION_") + e.getMessage());
    }
    return retRs;

  }

  public void setAttribs(HashMap dhAttribs) {
    queryString = (String) dhAttribs.get("QUERY_STRING");
  }

  @Override
  protected void finalize() throws Throwable {
    // close the connection and release resources
    close();
  }

  /*
   * closes the jdbc connection and resources
   */
  @Override
  public void close() {
    try {
      if (resultSet != null) {
        DBUtils.closeDBObjects(resultSet, resultSet.getStatement(), null);
        resultSet = null;
      }
      if (openPrivateConnection && connection != null) {
        openPrivateConnection = false;
        for (Map.Entry<String, DataCollector> collector : collectors.entrySet()) {
          DBUtils
              .closeDBObjects(
                  null,
                  null,
                  collector != null && collector.getValue() != null ? collector.getValue().connection
                      : null);
        }
      }
    } catch (java.sql.SQLException e) {}
  }

  private synchronized DataCollector createDataCollector(String recordType) throws Exception {
    Record record =
        parser.getTranslator().getTranslatorInfo().getBody().getRecordByType(recordType);
    DataCollector dataCollector = null;

    if (record != null && record.getDataConnection() != null) {
      String basePreDef = null;
      if (parser.getInTemplate() != null) {
        Map<String, Object> inAdapterAttribs = parser.getInTemplate().getAdapterAttributeMap();
        if (inAdapterAttribs != null) {
          basePreDef = (String) inAdapterAttribs.get("PREDEFINED");
        }
      }
      String overridePreDef = record.getDataConnection();
      if (!overridePreDef.equalsIgnoreCase(basePreDef)) {
        dataCollector = collectors.get(overridePreDef);
        if (dataCollector == null) {
          openPrivateConnection = true;
          Map<String, Object> attribMap =
              new HashMap<String, Object>(parser.getInTemplate().getAdapterAttributeMap());
          String accountName = (String) attribMap.get("ACCOUNT");
          if (wfSession.getAccount() != null) {
            accountName = wfSession.getAccount().getAccountName();
          }
          if (accountName != null) {
            Map<String, Object> preDefAttribMap =
                BridgeGateController.getInstance().getPredefinedSettings(accountName,
                    overridePreDef, "IN");
            if ((preDefAttribMap != null) && (!preDefAttribMap.isEmpty())) {
              attribMap = new HashMap<String, Object>(preDefAttribMap);
            }
          }
          attribMap.put("PREDEFINED", overridePreDef);
          attribMap.put("ACCOUNT", accountName);
          attribMap.put("DIRECTION", "IN");
          String id = (String) attribMap.get("ID");
          AdapterBase adpter = (AdapterBase) parser.getInTemplate().getAdapter(wfSession, id, accountName);
          adpter.setSession(wfSession);


          attribMap.put("JDBCURL", adpter.expandWithSessionVars(id,
              (String) attribMap.get("JDBCURL"), "JDBCURL"));
          attribMap.put("USERNAME", adpter.expandWithSessionVars(id,
              (String) attribMap.get("USERNAME"), "USERNAME"));
          attribMap.put("PASSWORD", adpter.expandWithSessionVars(id,
              (String) attribMap.get("PASSWORD"), "PASSWORD"));

          Connection connection = DBPool.getConnection(attribMap, wfSession);
          dataCollector = new DataCollector(connection);
          collectors.put(overridePreDef, dataCollector);
        }
      } else {
        dataCollector = defaultDataCollector;
      }
    }
    if (dataCollector != null) {
      this.connection = dataCollector.connection;
    } else {
      dataCollector = defaultDataCollector;
      this.connection = defaultConnection;
    }
    return dataCollector;
  }

  @Override
  public Relation processData(DataCollector baseDataCollector, Relation relation, String recordType, Map<String, ?> templateHeader,
      InboundTemplate inTemplate, Translator translator) throws BridgeGateException {
    this.templateHeader = templateHeader;
    this.dataCollector = baseDataCollector;
    this.recordType = recordType;
    parser.setWfItemId(wfItemId);
    wfSession = translator.getWfSession();
     parser.setTranslator(translator);
    TranslatorInfo translatorInfo = translator.getTranslatorInfo();
    translatorInfo.setTemplateHeader(templateHeader);
    parser.setTranslatorInfo(translatorInfo);
    parser.setInTemplate(inTemplate);
    boolean returnStatus = true;
    boolean isRootRecord = false;
    String qryString = "";
    int recNum = 0;
    boolean queryMade = false;
    int queryNum = -1;
    try {
      ArrayList rootRecords = new ArrayList();
      if (recordType == null) {
        isRootRecord = true;
        HashMap structureMap = (HashMap) templateHeader.get("STRUCTUREMAP");
        Set ks = structureMap.keySet();
        Iterator i = ks.iterator();
        while (i.hasNext()) {
          String key = (String) i.next();
          if (!key.equals(translatorInfo.getHeaderRecType())
              && !key.equals(translatorInfo.getTrailerRecType())) {
            HashMap recTypeMap = (HashMap) structureMap.get(key);
            String parent = (String) recTypeMap.get("PARENT");
            if ("NONE".equals(parent)) {
              rootRecords.add(recTypeMap.get("TYPE"));
            }
          }
        }
      } else {
        rootRecords.add(recordType);
      }
      Iterator rritr = rootRecords.iterator();
      while (rritr.hasNext()) {
        try {

          recordType = (String) rritr.next();
          dataCollector = createDataCollector(recordType);
          if (relation == null) {
            relation = new Relation();
          }
          // build the query for this record type
          List<String> params = new ArrayList<String>();
          qryString = buildQuery(recordType, translatorInfo.getBody(), relation, false, params);
          queryString = qryString;
          totalQuery.append(qryString);
          if (!queryMade && qryString.length() > 0) {
            queryMade = true;
            queryNum = ++queriesLogged;
          }
          resultSet = ((DatabaseDataHandler) dataCollector.getDataHandler()).getNextResultSet(qryString, params);
          boolean recTypeHasData = false;

          DatabaseDataHandler dht = new DatabaseDataHandler(this);
          dht.setDataCollector(dataCollector);
          dht.setResultSet(resultSet);
          dht.setRecordType(recordType);
          if (parser.getWfSession() == null) {
            parser.setWfSession(wfSession);
          }
          dht.setWFSession(wfSession);
          dht.setParser(parser);
          dht.setParentRelation(relation);
          parser.setDataHandlerThread(dht);
          dht.start();
          RelationQueueElement queueElement = null;
          while ((queueElement = dht.getNextRelation()) != null) {
            Log.debug(getClass(), "processdata() Getting Object from the relationQueue...");
            relation = queueElement.getRelation();
            recTypeHasData = true;
            Log.debug(getClass(),
                "processdata() Creating out record for Parser..." + parser.getClass());
            createOutRecord(relation.getParentRelation("NONE"), queueElement.getTranslatorInfo());
          }
          recNum = ((Parser) parser).getRecordNumber();
          relation = dht.getLastRelation();
          dht.setResultSet(null);
          wfSession.getWfItemById(wfItemId).setRecordSize(recNum);
          wfSession.addWfItemVar(translator.getWfItem().getInboundId(), "DATA_SIZE", recNum);
          if (isRootRecord && relation != null && recTypeHasData) {
            parser.createOutRecord(relation.getParentRelation("NONE"), wfSession, translatorInfo);
            relation = null;

          }
          if (isRootRecord && recNum == 0) {
            wfSession.getWfItemById(wfItemId).setStatus(
                IWorkflowStatus.STATUS_SUCCESS_NO_DATA);
            String inboundId = translator.getWfItem().getInboundId();
            IWorkflowItem gdWfItem = wfSession.getWorkflow().getWfItemById(inboundId);
            if (gdWfItem != null && (gdWfItem instanceof GetData)) {
              GetData getData = (GetData) gdWfItem;
              getData.setDataFound(false);
              wfSession.getStatusContainer(inboundId).getWfItemVariables()
                  .put("DATA_FOUND", "FALSE");
            }
          }

          recordCount = dht.recordCount;
          dht.close();
          if (dht.getBridgeGateException() != null) {
            throw dht.getBridgeGateException();
          }
        } finally {
          this.connection = baseDataCollector.connection;
          this.dataCollector = baseDataCollector;
        }

      }

    } catch (BridgeGateException bge) {
      throw bge;
    } catch (SQLException sqlE) {
      // remove MySQL trace information from error message
      String exMsg = sqlE.getMessage();
      if (exMsg != null) {
        exMsg = GeneralUtil.removeMySQLTrace(exMsg);
      }
      message.append(DBUtils.makeClearlyDBError(
          LocalizedText.encodeKey("DB_EXCEPTION_") + exMsg,
          (String) parser.getInTemplate().getAdapterAttributeMap().get("DATABASE_TYPE")));
      returnStatus = false;
    } catch (Throwable e) {
      Log.exception(this.getWfKey(), getClass(), e);
      e.printStackTrace();
      String errMsg = e.getMessage();
      if (errMsg == null || errMsg.equals("null")) {
        errMsg = "";
      }
      message.append(LocalizedText.encodeKey("ERR_IN_DB_REC") + errMsg);
      returnStatus = false;
    } finally {
      setKeepRunning(false);
      if (message.length() > 0) {
        totalRecords = totalRecords + recNum;
        if (message.length() > 0) {
          errorsLogged++;
          if (errorsLogged <= MAX_ERRS_LOG) {
            wfSession.getWfItemById(wfItemId).appendErrorMessage(message.toString());
          } else if (errorsLogged == (MAX_ERRS_LOG + 1)) {
            wfSession.getWfItemById(wfItemId).appendErrorMessage(
                message.toString() + " " + LocalizedText.encodeKey("ERR_EXCPT_LIMIT"));
          }
        }
      }
      if (queryMade && queryNum <= MAX_QRYS_LOG) {
        String logMsg = "";
        long recCnt = recordCount;
        logMsg =
            "<br>\n"
                + LocalizedText.encodeKey("INBOUND_GEN_QUERY_") + totalQuery.toString()
                + "<br>\n" + LocalizedText.encodeKey("RESULT_SET_CNT_") + recCnt;
        queryLog.put(queryNum, logMsg);
      }

      if (isRootRecord) {
        if (queryLog.size() >= (MAX_QRYS_LOG + 1)) {
          wfSession.appendStatusMessage("<br>" + LocalizedText.encodeKey("MSG_IN_QUERY_ONLY_LOG_5"),
              wfItemId);
        }
        int counter = queryLog.size();
        Iterator itr = getSubQueryLog().values().iterator();
        for (; itr.hasNext() && counter <= MAX_QRYS_LOG; counter++) {
          queryLog.put((counter + 1), itr.next());
        }

        counter = 1;
        Iterator iter = queryLog.values().iterator();
        while (iter.hasNext()) {
          if (counter == MAX_QRYS_LOG) {
            wfSession
                .appendStatusMessage(((String) iter.next()) + "<br>\n", wfItemId);
            break;
          }
          String s = (String) iter.next();
          wfSession.appendStatusMessage(s, this.wfItemId);
          counter++;
        }
      }

      if (resultSet != null) {
        try {
          DBUtils.closeDBObjects(resultSet, resultSet.getStatement(), null);
          resultSet = null;
        } catch (Exception e) {}
      }

    }

    if (returnStatus) {
      return relation;
    } else {
      return null;
    }
  }

  public Relation getNextSubQueryResult(Relation relation, boolean nonLoop) {
    StringBuffer message = new StringBuffer();
    boolean endOfResultSet = false;
    parser.setWfItemId(wfItemId);
    wfSession = parser.getTranslator().getWfSession();
    try {
      if ((resultSet == null) && (relation.getSavedSubQuery() != null)) {
        if (relation.hasQryExecutedNoResults()) {
          Relation result = null;
          if (message.length() > 0) { // means an error occurred
            errorsLogged++;
            if (errorsLogged <= MAX_ERRS_LOG) {
              wfSession.getWfItemById(wfItemId).appendErrorMessage(message.toString());
            } else if (errorsLogged == (MAX_ERRS_LOG + 1)) {
              wfSession.getWfItemById(wfItemId).appendErrorMessage(
                  message.toString() + " " + LocalizedText.encodeKey("ERR_EXCPT_LIMIT"));
            }
          }

          try {
            if (resultSet != null && (subQueryCount == 0 || endOfResultSet)) {
              close();
            }
          } catch (Exception e) {}
          return result;
        }
        queryString = relation.getSavedSubQuery();
        if (relation.getParentRelation() != null) {
          relation.remove(relation.getParentRelation(), relation.getType());
        }
        dataCollector = createDataCollector(relation.getType());
        dataCollector.dataHandler = this;
        resultSet = getNextResultSet(queryString, relation.getSavedSubQueryParams());
      }

      if (resultSet != null && resultSet.next()) {
        relation.setRecordCount(relation.getRecordCount() + 1);
        subQueryCount++;
        HashMap structureMap = (HashMap) this.templateHeader.get("STRUCTUREMAP");
        Relation parent = null;
        // keep the saved relation so its sub-query settings can be copied to the parsed one
        if (nonLoop) {
          parent = relation;
        }
        relation =
            parser.parseRecord(resultSet, relation, relation.getType(),
                relation.getRecordNumber() + 1);
        if (nonLoop) {
          relation.setAccessedByGetDataSavedRelation(true);
          relation.setHasSubQry(parent.isHasSubQry());
          relation.setDatabaseDataHandler(parent.getDatabaseDataHandler());
          relation.setSavedSubQuery(parent.getSavedSubQuery());
          relation.setSavedSubQueryParams(parent.getSavedSubQueryParams());
        }
        ArrayList childList = Record.getChildListForRecord(structureMap, relation.getType());
        Iterator itr = childList.iterator();
        while (itr.hasNext()) {
          String childRecType = (String) itr.next();
          Relation chld = new Relation();
          // pass "this" to the constructor to carry over the variables needed for the subquery.
          DatabaseDataHandler dbdh = new DatabaseDataHandler(this);
          chld.setDatabaseDataHandler(dbdh);
          chld.setType(childRecType);
          dbdh.setRecordType(childRecType);
          dbdh.setResultSet(null);
          chld.setParentRelation(relation);
          chld.setRecordNumber(totalRecords);
          chld.setHasSubQry(true);
          Object obj = relation.get(childRecType);
          if (obj instanceof NullObject) {
            obj = null;
          }
          relation.addRelation(chld);
          List<String> params = new ArrayList<String>();
          String qryString =
              buildQuery(childRecType, parser.getTranslatorInfo().getBody(), relation, false, params);
          chld.setSavedSubQuery(qryString);
          chld.setSavedSubQueryParams(params);
        }
      } else {
        if (subQueryCount == 0) {
          if (relation != null) {
            relation.setQryExecutedNoResults(true);
            relation = null;
          }
        } else {
          relation = null;
          endOfResultSet = true;
        }
      }

    } catch (SQLException sqlE) {
      // remove MySQL trace information from error message
      String exMsg = sqlE.getMessage();
      if (exMsg != null) {
        exMsg = GeneralUtil.removeMySQLTrace(exMsg);
      }
      endOfResultSet = true;
      errorsLogged++;
      message.append(DBUtils.makeClearlyDBError(
          LocalizedText.encodeKey("DB_EXCEPTION_") + exMsg,
          (String) parser.getInTemplate().getAdapterAttributeMap().get("DATABASE_TYPE")));
      returnStatus = false;
    } catch (Throwable e) {
      Log.exception(this.getWfKey(), this.getClass(), e);
      e.printStackTrace();
      String errMsg = e.getMessage();
      if (errMsg == null || errMsg.equals("null")) {
        errMsg = "";
      }
      errorsLogged++;
      endOfResultSet = true;
      message.append(LocalizedText.encodeKey("ERR_IN_DB_REC") + errMsg);
      returnStatus = false;
    } finally {

      if (message.length() > 0) { // means an error occurred
        errorsLogged++;
        if (errorsLogged <= MAX_ERRS_LOG) {
          wfSession.getWfItemById(wfItemId).appendErrorMessage(message.toString());
        } else if (errorsLogged == (MAX_ERRS_LOG + 1)) {
          wfSession.getWfItemById(wfItemId).appendErrorMessage(
              message.toString() + " " + LocalizedText.encodeKey("ERR_EXCPT_LIMIT"));
        }
      }

      try {
        if (resultSet != null && (subQueryCount == 0 || endOfResultSet)) {
          close();
        }
      } catch (Exception e) {}
    }
    if (returnStatus) {
      return relation;
    } else {
      return null;
    }
  }// end of getNextSubQueryResult

  /**
   * Runs as the handler thread: reads the result set, parses each row and prepares the saved
   * sub-queries of the child records.
   */
  @Override
  public void run() {
    int recNum = parser.getRecordNumber();
    WFSession wfSession = parser.getWfSession();
    Relation relation = parentRelation;
    parentRelation = null;
    ArrayList childList = null;
    Iterator itr = null;
    String localRecordType = recordType;
    long localRecNum = totalRecords;
    try {
      while (resultSet.next()) {
        recNum++;
        localRecNum++;

        if (displayCntr == 21 && localRecNum > 1000) {
          displayCntr = 411;
        }
        if ((localRecNum % displayCntr) == 0 || recNum == 1) {
          String perc = "";
          if (dataCollector.getSize() > 0 && recNum > 0) {
            float f = (float) displayCurrentProcessedSize / dataCollector.getSize();
            DecimalFormat df = new DecimalFormat("#.#%");
            perc = " - " + df.format(f) + " Processed";
            wfSession.getWfItemById(parser.getWfItemId()).getStatusContainer()
                .setRuntimeStatusMessage("PERCENT", df.format(f));
          }
          DecimalFormat df = new DecimalFormat("###,##0");
          String rowStr = df.format(recNum);
          Log.debug(this.getClass(), "Row String is " + rowStr);
          wfSession
              .getWfItemById(parser.getWfItemId())
              .getStatusContainer()
              .setRuntimeStatusMessage(
                  "PARSER",
                  LocalizedText.getLocalizedString("PROGRESS_INBOUND_TRANSLATING") + " " + rowStr
                      + perc);
          if (wfSession.isTestWorkflow()) {
            BridgeGateLocalEventPublisher.getInstance()
                .publishEvent(
                    new WFSessionEvent(
                        -1,
                        LocalizedText.getLocalizedString("PROGRESS_INBOUND_TRANSLATING") + " "
                            + rowStr + perc, new Date()), "topic/bridgegate/core/workflowstatus");
          }
        }
        try {
          // set the parent or output record information
          if (relation.getRecordNumber() == 0) {
            relation.setRecordNumber(recNum);
          }
          HashMap structureMap = (HashMap) parser.getTranslatorInfo().getTemplateHeader().get("STRUCTUREMAP");
          relation = parser.parseRecord(resultSet, relation, localRecordType, recNum);

          childList = Record.getChildListForRecord(structureMap, localRecordType);

          itr = childList.iterator();
          // setup the children recordTypes for later queries.
          while (itr.hasNext()) {
            // add the saved query to each child record
            String childRecType = (String) itr.next();
            DatabaseDataHandler dbdh = new DatabaseDataHandler(this);
            Relation chld = new Relation();
            dbdh.setResultSet(null);
            chld.setDatabaseDataHandler(dbdh);
            chld.setType(childRecType);
            chld.setParentRelation(relation);
            chld.setRecordNumber(recNum);
            chld.setHasSubQry(true);

            Object obj = relation.get(childRecType);
            if (obj instanceof NullObject) {
              obj = null;
            }
            ArrayList recordList = (ArrayList) obj;
            if (recordList == null) {
              recordList = new ArrayList(1);
            }
            recordList.add(chld);
            relation.put(childRecType, recordList);
            List<String> params = new ArrayList<String>();
            String qryString =
                buildQuery(childRecType, parser.getTranslatorInfo().getBody(), relation, false, params);
            chld.setSavedSubQuery(qryString);
            chld.setSavedSubQueryParams(params);
          }

        } catch (Exception e) {
          Log.debug(this.getWfKey(), this.getClass(), e.getMessage(), e);
          bge = e;
        }
      }
      recordCount = localRecNum;
      parser
          .queueOutRecord(relation.getParentRelation("NONE"), wfSession, parser.getTranslatorInfo());
      close();
      if (oRecord == null && (relation == null || relation.isEmpty())) {
        returnStatus = false;
      }
    } catch (Throwable e) {
      String msg = "";
      if ((e.getMessage() != null) && (e.getMessage().length() > 0)) {
        msg = e.getMessage();
      }
      String errText = DBUtils.formatErrorText(wfSession, "ERR_READ_PARSE_DATA_");
      bge = new BridgeGateException(errText + msg, e);
    } finally {
      this.endProcessing();
    }
  }// end of run()

  public static String generateQry(Record r) {
    DatabaseDataHandler dh = new DatabaseDataHandler();
    String qry = "";
    try {
      dh.setWFSession(new WFSession());
      qry = dh.buildQuery(r.getName(), r, new Relation(), true, null);
    } catch (Exception e) {
      qry = e.getMessage();
    }
    return qry;

  }

  // skipUndefinedFields = true lets the user verify the query; fields without a column are
  // skipped and listed at the end of the query. Parsed values go into params, one per "?" in
  // the query, or into the text itself when params is null.
  private String buildQuery(String recordType, Record body, Relation relation,
      boolean skipUndefinedFields, List<String> params) throws Exception {
    String skippedFieldList = "";
    List<String> values = new ArrayList<String>();

    StringBuffer querySB = new StringBuffer();
    StringBuffer clauseSB = new StringBuffer();
    StringBuffer whereClauseSB = new StringBuffer();

    HashMap tableMap = new HashMap();


    // Get the record from the translator's body
    Record record = body.getRecordByType(recordType);

    if (record != null) {
      querySB.append(record.getQueryType() + " ");

      List<TemplateItem> fieldList = record.getFieldList();
      String separator = "";
      String columnName = "";
      Iterator fli = fieldList.iterator();
      while (fli.hasNext()) {
        Object obj = fli.next();
        if (obj instanceof Field) {
          // Append the field column names to the select list
          Field field = (Field) obj;
          String tableName = field.getTableName();
          if (tableName != null && !tableName.trim().equals("")) {
            tableMap.put(tableName.toLowerCase(), tableName);
          }

          // find out if a field has been filled, if not, skip the field
          columnName = field.getColumnName();
          if (skipUndefinedFields && (columnName == null || columnName.trim().equals("")
              || columnName.equals(LocalizedText.getLocalizedString("SELECT")) || columnName
              .equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) {
            skippedFieldList += ("\n" + field.getDescr());
          } else {
            // Determine if the column name contains a function call "("
            int idx = columnName.indexOf("(");

            // A quoted column name is taken as is
            if (columnName.startsWith("\"") && columnName.endsWith("\"")) {
              idx = -1;
            }

            if (idx == -1) {
              // Check to see if we are using multiple tables
              if (tableName == null || tableName.trim().length() == 0
                  || tableName.equals(LocalizedText.getLocalizedString("SELECT"))
                  || tableName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                querySB.append(separator + columnName);

              } else {
                // using multiple tables, append table name
                querySB.append(separator + tableName + "." + columnName);
              }
            } else {
              if (tableName != null && tableName.trim().length() != 0) {
                querySB.append(separator + columnName.substring(0, idx + 1) + tableName + "."
                    + columnName.substring(idx + 1));
              } else {
                querySB.append(separator + columnName);
              }
            }
            separator = ", ";
          }

        }
      }

      Clause whereClause = record.getWhereClause();
      if (whereClause != null) {
        whereClause.removeSQLComments();
        tableMap.putAll(whereClause.getTableNames());
      }

      // Evaluate the fields in the querylink list and create a
      // where clause if necessary

      ArrayList linkList = record.getQueryLinkList();
      separator = "";
      Iterator lli = linkList.iterator();
      while (lli.hasNext()) {
        QueryLink link = (QueryLink) lli.next();
        String tableName = link.getTableName();
        String fieldName = link.getFieldName();
        String mapName = link.getMapName();
        String linkRecType = link.getRecordType();
        String value = link.getValue();
        String compare = link.getComparator();
        boolean quoteData = link.getQuoteData();

        // Add table, unadorned not just in the links
        if (!tableMap.containsKey(tableName.toLowerCase().trim())) {
          tableMap.put(tableName.toLowerCase().trim(), tableName.toLowerCase().trim());
        }

        // no value given, get value from output relationship
        if (value == null || value.length() == 0) {
          Relation innerRelation = null;
          if (relation != null) {
            String recType = relation.getType();

            // check the top most record
            if (linkRecType.equals(recType)) {
              innerRelation = relation;
            } else {
              // check the child records
              ArrayList innerRecList = relation.getList(linkRecType, null);
              if (innerRecList != null && innerRecList.size() > 0) {
                innerRelation = (Relation) innerRecList.get(innerRecList.size() - 1);
              }
            }
          }
          if (innerRelation != null && !innerRelation.isEmpty()) {
              Object obj = innerRelation.get(mapName);
              if (obj instanceof NullObject || obj == null) {
                value = null;
              } else {
                value = params == null ? (String) obj : mark(values, (String) obj);
              }
          }
        }
        if (quoteData) {
          value = dbUtils.quoteStr(value);
        }
        if (whereClauseSB.toString().toUpperCase().indexOf(" WHERE ") > -1) {
          separator = " AND ";
        }
        whereClauseSB.append(separator + tableName + "." + fieldName + " " + compare + value);
        separator = " AND ";
      }

      if (whereClause == null || !whereClause.hasFromClause()) {
        querySB.append(" FROM ");

        // get a list of all tables in map and append names to query FROM clause
        Collection tables = tableMap.values();

        separator = "";
        Iterator titr = tables.iterator();
        while (titr.hasNext()) {
          String name = (String) titr.next();
          querySB.append(separator + name);
          separator = ", ";
        }
        separator = " AND ";
      }

      ArrayList clauseList = record.getClauseList();
      OutboundLoopProcessor oblp = new OutboundLoopProcessor();
      oblp.setWfSession(wfSession);
      oblp.setRelation(relation);
      Iterator cli = clauseList.iterator();
      while (cli.hasNext()) {
        Clause clause = (Clause) cli.next();

        if ("WHERE".equals(clause.getType())) {
          String query = "";
          String tempRec = "";
          ArrayList al = new ArrayList();
          al = clause.getFieldList();
          String value = "";
          Iterator itr = al.iterator();
          while (itr.hasNext()) {
            Object obj = itr.next();
            if (obj instanceof Field) {
              Field field = (Field) obj;
              value = "";
              String rtype = field.getRecordType();
              String mname = field.getMapName();
              String pattern = field.getPattern();
              // TODAY is replaced with the current date formatted by the pattern field
              if (mname != null && mname.equals("TODAY") && (pattern != null && pattern.length() > 0)) {
                value = DateUtil.format(new Date(), pattern, TimeZone.getDefault().getID());
              } else {
                Object dataObject = oblp.getDataObjectFromRelation(rtype, mname, relation, field);
                if(dataObject instanceof String)
                  value = (String)dataObject; 
                else if(dataObject instanceof Date && pattern != null){
                  SimpleDateFormat formatter = new SimpleDateFormat(pattern);
                  value = formatter.format(dataObject).toString();
                }
                
              }
              String argName = field.getArgName();
              if (tempRec.length() > 0) {
                tempRec += '\u001e';
              }
              tempRec +=
                  argName + '\u001f' + (params == null ? value : mark(values, value));
            }
          }

          if (tempRec.length() > 0) {
            DataFormatUtil dfu = new DataFormatUtil();
            query = dfu.replace(clause.getValue(), Replace.getReplaceListFromString(tempRec));
            if (dfu.getErrors().size() > 0) {
              this.wfSession.getWfItemById(wfItemId).appendErrorMessage(dfu.getErrors());
            }
          } else {
            query = clause.getValue();
          }

          if (clause != null && clause.hasFromClause()
              && tableMap.size() > clause.getTableNames().size()) {

            // get a list of all tables in map and append to
            // the query if necessary
            Collection tables = tableMap.values();
            String fmSeparator = ", ";

            Iterator titr = tables.iterator();
            while (titr.hasNext()) {
              String name = (String) titr.next();

              for (String name2 : whereClause.getTableNames().keySet()) {
                // if the table is not already in the list, add it
                if (!query.toLowerCase().contains(name.toLowerCase().trim())) {
                  query =
                      query.toLowerCase().replaceFirst("from",
                          " from " + name.toLowerCase().trim() + fmSeparator);
                  break;
                }
              }
            }
          }
          // only AND is allowed between where conditions; if not the first where condition,
          // prefix it with the separator. Check whether it contains GROUP BY or ORDER BY
          boolean hasGrpOrSrt = false;
          if (query != null && query.trim().length() > 0
              && (query.toUpperCase().indexOf("GROUP BY") > -1
                  || query.toUpperCase().indexOf("ORDER BY") > -1)) {
            hasGrpOrSrt = true;
          }
          if (FROM_START.matcher(query).find()) {
            if (whereClauseSB.length() > 0 && !(WHERE_START.matcher(whereClauseSB).find())
                && query.toUpperCase().indexOf("WHERE") == -1) {
              whereClauseSB.insert(0, " WHERE "); // they do not specify 'where' but we appended
                                                  // previous 'where' clauses, therefore we
                                                  // must add WHERE
            } else if (whereClauseSB.length() > 0
                && !(WHERE_START.matcher(whereClauseSB).find())
                && query.toUpperCase().indexOf("WHERE") > -1
                && (query.trim().length() > 0 && !query.trim().toUpperCase().endsWith("AND")
                    && !hasGrpOrSrt)) {
              whereClauseSB.insert(0, separator);
            }
            if (hasGrpOrSrt) {

              StringBuffer tmpSB = new StringBuffer(query);

              int endWhere = query.toUpperCase().indexOf("GROUP BY");
              int srtBy = query.toUpperCase().indexOf("ORDER BY");

              if (endWhere == -1 || (srtBy > -1 && endWhere > srtBy)) {
                endWhere = srtBy;
              }
              if (!query.substring(0, endWhere).trim().toUpperCase().endsWith("AND")
                  && query.toUpperCase().indexOf("WHERE") > -1 && whereClauseSB.length() > 0) {

                whereClauseSB.insert(0, separator);
              }
              whereClauseSB.append(" ");
              tmpSB.insert(endWhere, whereClauseSB.toString());

              whereClauseSB = tmpSB;
            } else {
              whereClauseSB.insert(0, query + " ");
            }
          }
          else if (ORDER_BY_START.matcher(query).find()
              || GROUP_BY_START.matcher(query).find()) {
            // could start with order by and nothing else.
            whereClauseSB.append(query);
          } else if (hasGrpOrSrt) {

            StringBuffer tmpSB = new StringBuffer(query);
            int endWhere = query.toUpperCase().indexOf("GROUP BY");
            int srtBy = query.toUpperCase().indexOf("ORDER BY");
            if (endWhere == -1 || (srtBy > -1 && endWhere > srtBy)) {
              endWhere = srtBy;
            }
            if (!query.substring(0, endWhere).trim().toUpperCase().endsWith("AND")
                && whereClauseSB.length() > 0) {
              whereClauseSB.insert(0, separator);
            }
            whereClauseSB.append(" ");

            tmpSB.insert(endWhere, whereClauseSB.toString());
            whereClauseSB = tmpSB;
          } else {
            // not order by or from clause
            if (whereClauseSB.length() > 0 && query.trim().length() > 0
                && !query.trim().toUpperCase().endsWith("AND")) {
              whereClauseSB.insert(0, separator);
            }

            whereClauseSB.insert(0, query + " ");
          }

        }

        else {
          clauseSB.append(" " + clause.getValue());
        }

      }


      if(whereClauseSB.toString().trim().length() > 0)        
      {
          if ((whereClause == null || !whereClause.hasWhereClause()) 
                      && (!ORDER_BY_START.matcher(whereClauseSB).find())
                      && !FROM_START.matcher(whereClauseSB).find()
                      && !WHERE_START.matcher(whereClauseSB).find()){
              querySB.append(" WHERE ");
          }

          querySB.append(whereClauseSB);
      }
      if (clauseSB.length() > 0) {
        querySB.append(clauseSB);
      }
    }


    // if there are any skipped fields, include the message
    if (skippedFieldList.length() > 0) {
      querySB.append(LocalizedText.getLocalizedString("DB_NAV_SQL_ERR") + skippedFieldList);
    }

    if (params != null) {
      // each marked value, or quoted literal holding one, becomes a parameter
      Matcher m = BOUND_VALUE.matcher(querySB);
      StringBuffer sql = new StringBuffer();
      while (m.find()) {
        String v = m.group();
        if (m.group(1) != null) {
          v = values.get(Integer.parseInt(m.group(1)));
        } else if (v.indexOf('\u0002') == -1) {
          continue; // a literal of the template stays as it is
        } else {
          String q = v.substring(0, 1);
          v = v.substring(1, v.length() - 1).replace(q + q, q);
          for (int i = 0; i < values.size(); i++) {
            v = v.replace("\u0002" + i + "\u0003", values.get(i));
          }
        }
        params.add(v);
        m.appendReplacement(sql, "?");
      }
      m.appendTail(sql);
      querySB = sql;
    }
    return querySB.toString();

  }

  // keeps the value aside and gives the marker that stands for it in the query
  private static String mark(List<String> values, String value) {
    values.add(value);
    return "\u0002" + (values.size() - 1) + "\u0003";
  }


  /** Returns the resultSet. */
  public ResultSet getResultSet() {
    return resultSet;
  }

  /**
   * @param resultSet the resultSet to set
   */
  public void setResultSet(ResultSet resultSet) {
    this.resultSet = resultSet;
  }

  /** Returns the recordType. */
  public String getRecordType() {
    return recordType;
  }

  /**
   * @param recordType the recordType to set
   */
  public void setRecordType(String recordType) {
    this.recordType = recordType;
  }

  public String getField(String elementName, String attribName) throws Exception {
    return null;
  }

  /** Gets the subQueryLog value (int,String). */
  public SortedMap<Integer, String> getSubQueryLog() {
    return subQueryLog;
  }

}
