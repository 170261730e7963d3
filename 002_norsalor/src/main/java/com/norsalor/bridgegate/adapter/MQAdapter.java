/*
 * Moves single messages between workflow items and MQ queues. readDataFromAdapter fetches one
 * message and writeDataToAdapter sends one, both through a shared MQEngine that each call sets up
 * with initQ from the adapter attribute map. Both paths expand host, port, channel, queue manager
 * and queue against session variables and record the results as workflow-item variables. When
 * TRANSACTIONAL is TRUE they also register the adapter in the session's commit list, so commit,
 * rollback or finalizeAction can finish the unit of work later. The remaining members describe
 * configuration to the UI: attribute keys, form fields, cipher choices, and the mapping between
 * core and localized session-variable names.
 */
package com.norsalor.bridgegate.adapter;

import com.ibm.mq.MQException;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.mq.MQEngine;
import com.norsalor.bridgegate.adapter.mq.MQExceptionCodeHandler;
import com.norsalor.bridgegate.adapter.mq.MQSelector;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.ConnectionFactory;
import javax.servlet.http.HttpServletRequest;

/**
 * Per-call state lives in fields (transacted, useSSL, timeoutSecs, dataIn, engine) that each read
 * or write overwrites. commit, rollback and finalizeAction then act on whatever engine the last
 * read or write left behind.
 */
public class MQAdapter extends AdapterBase implements IAdapter {

  private static final long serialVersionUID = 1L;

  private transient ConnectionFactory factory;
  /**
   * Set from the TRANSACTIONAL attribute on every read and write, and only the exact text TRUE
   * counts. isTransactional reports it, and it stays false until one of those methods has run.
   */
  boolean transacted = false;

  /**
   * Raw TIMEOUT attribute in seconds, kept as text. The read path converts it to milliseconds and
   * substitutes -999 when it is missing or not an integer.
   */
  String timeoutSecs = null;

  /**
   * Encoded payload of the most recent write; it is still held after the send returns.
   */
  private byte[] dataIn = null;
  private String finalPoolKey = "";

  /**
   * Chooses which initQ call receives the configured cipher. It is recomputed on every read and
   * write from the SSL attribute.
   */
  private boolean useSSL = false;

  /**
   * Carries the queue work for read, write, commit, rollback and finalizeAction. clear() swaps in
   * a new instance, so a later commit runs against that new engine and not the one that did the
   * read or write.
   */
  private MQEngine engine = new MQEngine();


  /**
   * Reads at most one message. It resolves and publishes the connection settings, opens the queue
   * with the item's selector, waits up to the configured timeout, and wraps any bytes in a
   * DataStream. It returns null when no data arrives or when the MQ reason code is classed as not
   * reportable.
   */
  @Override
  public DataStream readDataFromAdapter() throws Exception {

    log("MQAdapter.readDataFromAdapter() - Start");

    String qManager = "";
    String queueName = "";

    try {

      String id = wfItem.getId();

    // The queue manager name comes from CONNECTION_FACTORY_LOOKUP, the field the form labels Queue
    // Manager Name, and has no default. QMGR_NAME appears in the key lists but is not read here.
    qManager = (String) attributeMap.get("CONNECTION_FACTORY_LOOKUP");
    String host = attributeMap.get("HOST_NAME") != null ? (String) attributeMap.get("HOST_NAME") : "";
    // A missing or empty PORT becomes 0 before expansion. The parse check further down handles
    // values that are present but not numeric.
    String port =
    attributeMap.get("PORT") != null && !((String) attributeMap.get("PORT")).isEmpty() ? (String) attributeMap.get("PORT") :
     "0";
    // The default channel applies only when CHANNEL is absent; an empty string is passed on
    // unchanged.
    String channel =
    attributeMap.get("CHANNEL") != null ? (String) attributeMap.get("CHANNEL") : "SYSTEM.DEF.SVRCONN";
    queueName = (String) attributeMap.get("QUEUE_OR_TOPIC_NAME");
    String cipher = (String) attributeMap.get("CIPHER");

    // Expansion runs after the defaults are filled in, so a default such as the channel or port 0
    // goes through expansion too.
    host = expandWithSessionVars(id ,host, "HOST_NAME");
    port = expandWithSessionVars(id,port, "PORT");
    channel = expandWithSessionVars(id ,channel, "CHANNEL");
    qManager = expandWithSessionVars(id ,qManager, "CONNECTION_FACTORY_LOOKUP");
    queueName = expandWithSessionVars(id, queueName, "QUEUE_OR_TOPIC_NAME");

    // Only the exact upper-case TRUE enables SSL or transactions. That is the text setPDCProperty
    // and the form options store; true, False or a missing value all leave the feature off.
    useSSL = "TRUE".equals(attributeMap.get("SSL")) ? true : false;
    transacted = "TRUE".equals(attributeMap.get("TRANSACTIONAL")) ? true : false;
    timeoutSecs = (String) attributeMap.get("TIMEOUT");

    String wfItemId = wfItem.getId();

    // store anything we found into the session and add the status message regardless of what we find
    wfSession.addWfItemVar(wfItemId, "QUEUE_OR_TOPIC_NAME", "" + queueName);
    // String concatenation writes a null host or queue name as the text null. These variables are
    // stored before the port check below, so PORT keeps the expanded text even when initQ is
    // handed 0.
    wfSession.addWfItemVar(wfItemId, "HOSTNAME", "" + host);
    wfSession.addWfItemVar(wfItemId, "PORT", "" + port);
    wfSession.addWfItemVar(wfItemId, "TIMEOUT", "" + (timeoutSecs != null ? timeoutSecs : ""));
    // COMMIT_TYPE holds the localized label from getTransactionType, not TRUE or FALSE.
    wfSession.addWfItemVar(wfItemId, "COMMIT_TYPE", getTransactionType(transacted));
    wfSession.addWfItemVar(wfItemId, "QUEUE_MANAGER", qManager);

    // The selector text is built from the workflow item, stored as MESSAGE_SELECTOR and shown in
    // the status before any connection attempt. It therefore appears even if initQ fails, and it
    // is also the last argument to initQ.
    MQSelector selector = new MQSelector(wfItem);
    String messageSelector = selector.getConditionAsString();
    wfSession.addWfItemVar(wfItem.getId(), "MESSAGE_SELECTOR", messageSelector);
    wfItem.appendStatusMessage(LocalizedText.getLocalizedString("MQ_USING_SELECTOR") + ": " + messageSelector);

    // A port that is present but not an integer, e.g. abc, falls back to 0 here. The
    // Integer.parseInt calls passed to initQ below therefore cannot throw on this path.
    try {
      Integer.parseInt(port);
    } catch (Exception e) {
      port = "0";
    }

    // Registering under the item id lets the session call commit or rollback on this adapter
    // later. Registration comes before initQ, so the entry stays in place even when the connection
    // or the read fails.
    if (transacted) {
      wfSession.getAdaptersToCommit().put(wfItem.getId(), this);
    }

    // With SSL the configured cipher is passed; otherwise null takes its place. A cipher left in
    // the attributes therefore has no effect unless SSL is TRUE.
    if (useSSL) {
      engine.initQ(this, qManager, host, Integer.parseInt(port), channel, queueName, transacted, cipher, messageSelector);
    } else {
      engine.initQ(this, qManager, host, Integer.parseInt(port), channel, queueName, transacted, null, messageSelector);
    }

    // -999 marks that no usable timeout was given. It remains when TIMEOUT is null, because
    // Integer.parseInt throws NumberFormatException for null, or when the text is not an integer.
    // A valid value is converted from seconds to milliseconds, e.g. TIMEOUT 30 becomes 30000.
    int timeout = -999;
    try {
      timeout = Integer.parseInt(timeoutSecs);
      // convert the timeout from seconds to milliseconds
      timeout = timeout * 1000;
    } catch (NumberFormatException e) {
      timeout = -999;
    }

    // The engine waits for one message using that timeout. A null stream is handled like an empty
    // one, giving DATA_SIZE 0 and DATA_FOUND FALSE.
    ByteArrayOutputStream messageStream = engine.getMessageStream(timeout);

    long dataSize = 0;

    if (messageStream != null) {
      dataSize = messageStream.size();
    }

    // store anything we found into the session and add the status message regardless of what we find
    if (wfItem != null) {
      wfSession.addWfItemVar(id, "DATA_SIZE", "" + dataSize );
      if (dataSize > 0) {
        wfSession.addWfItemVar(id, "DATA_FOUND", "TRUE");
      } else {
        wfSession.addWfItemVar(id, "DATA_FOUND", "FALSE");
      }
    }

    DataStream dataStream = null;

    // Only a non-empty message produces a DataStream. Otherwise the method returns null after
    // publishing DATA_SIZE and DATA_FOUND.
    if(dataSize > 0) {
      // try to determine whether another message is waiting
      try {
        // peekMessage reports whether another message is waiting. Any Throwable from it is
        // absorbed and taken as no more data, so the message already received is still returned.
        setHasMoreData(engine.peekMessage());
      }
      catch (Throwable th) {
        setHasMoreData(false);
      }

      dataStream = new DataStream(messageStream);

      // The encryption setting is read through getAdapterAttributeMap here, while the connection
      // settings above come straight from attributeMap.
      String encryptDecrypt = (String) getAdapterAttributeMap().get("ENCRYPTION_TYPE");

      boolean doBytes =false;
      // This compares the content of the session encoding with the bytes marker.
      if ( "ENCODING_BYTES".equals(wfSession.getEncoding()) ) {
        doBytes = true;
      }
      // if encryption then bytes o/w string
      if (encryptDecrypt != null && !"NONE".equalsIgnoreCase(encryptDecrypt)) {
        doBytes = true;
      }

      // In the text case the session encoding serves as the charset name for decoding, so a read
      // followed by a write in the same session decodes and re-encodes with the same name.
      if(doBytes) {
        // encode as bytes
        dataStream.setEncoding("ENCODING_BYTES");
      } else {
        // encode as a string using the character set from the session
        String data = dataStream.getAsString(wfSession.getEncoding());
        dataStream.setStringBuffer(new StringBuffer(data));
      }
    }

    return dataStream;


    } catch (Exception e) {

      // When the reason-code table marks an error as not reportable, this block is skipped and the
      // method ends in the no-data return after the try. Every other error flags
      // COMMUNICATION_ERROR, sets the item to error status and is rethrown.
      if (isReportableError(e)) {
        if (getWorkFlowItem() != null && wfSession != null) {
          wfSession.addWfItemVar(getWorkFlowItem().getId(), "COMMUNICATION_ERROR", "TRUE");
          getWorkFlowItem().setStatus(IWorkflowStatus.STATUS_ERROR);
        }

        String errorMsg = "ERR_READING_FROM_MQ";
        String extraInfo = createDetailedErrorMessage(wfSession, wfItem, qManager, queueName);
        // For queue manager QM1 and queue IN.Q the message reads: the encoded key, Workflow=<name>
        // QueueManager=QM1 QueueName=IN.Q, a colon, the exception message, and the encoded reason
        // text when an MQException is involved.
        String error = MQAdapter.generateErrorMessage(errorMsg, extraInfo, e);

        Log.debug(getWfKey(), getClass(), error);

        // an engine error condition is reported together with its cause
        if (engine.isErrorCondition()) {
          // When the engine reports an error condition, the original exception is chained as the
          // cause. Otherwise more-data is cleared and the thrown BridgeGateException carries
          // neither text nor cause, so the status message is the only detail left.
          getWorkFlowItem().appendStatusMessage(error);
          throw new BridgeGateException(error, e);
        } else {
          setHasMoreData(false);
          getWorkFlowItem().appendStatusMessage(error);
          throw new BridgeGateException("");
        }
      }

    }


    // Reached only after the catch has swallowed a non-reportable error, because every path
    // without an exception returns inside the try.
    setHasMoreData(false);
    return null;
  }


  @Override
  public String getAdapterType() {
    // Fixed display name for this adapter kind.
    return "MQ Series";
  }


  /**
   * Sends the whole DataStream as one message and returns true. A failure inside the try appends a
   * status message and is rethrown as BridgeGateException, so false is never returned.
   */
  @Override
  public boolean writeDataToAdapter(DataStream dataStream) throws Exception {
    log("MQAdapter.writeDataToAdapter() - Start");

    String encryptDecrypt = (String) getAdapterAttributeMap().get("ENCRYPTION_TYPE");

    boolean doBytes =false;
    // This uses the same content comparison as the read path.
    if ( "ENCODING_BYTES".equals(wfSession.getEncoding()) ) {
      doBytes = true;
    }
    // if encryption then bytes o/w string
    if (encryptDecrypt != null && !"NONE".equalsIgnoreCase(encryptDecrypt)) {
      doBytes = true;
    }

    // The bytes case sends what getAsByteArray returns. The text case decodes and re-encodes with
    // one charset name, e.g. a session encoding of UTF-8 yields UTF-8 bytes, and with no session
    // encoding the platform default is used for the bytes.
    if(doBytes) {
      // encode as bytes
      dataStream.setEncoding("ENCODING_BYTES");
      dataIn = dataStream.getAsByteArray();
    } else {
      // These conversions run before the try below. An unknown charset name therefore raises
      // UnsupportedEncodingException straight to the caller, without the MQ status message or the
      // error flag.
      String data = dataStream.getAsString(wfSession.getEncoding());
      // The bytes use the session encoding that built the string, or the platform default charset
      // when the session has no encoding.
      dataIn = wfSession.getEncoding() != null ? data.getBytes(wfSession.getEncoding()) : data.getBytes();
    }


    // default value
    transacted = "TRUE".equals(attributeMap.get("TRANSACTIONAL")) ? true : false;

    String qManager = "";
    String queueName = "";

    try {

      String id = wfItem.getId();

      qManager = (String) attributeMap.get("CONNECTION_FACTORY_LOOKUP");
      String host = attributeMap.get("HOST_NAME") != null ? (String) attributeMap.get("HOST_NAME") : "";
      // Unlike the read path, the port is not checked before Integer.parseInt. A value such as abc
      // throws NumberFormatException into the catch and is reported as MQ_ERR_SENDING_DATA.
      String port = attributeMap.get("PORT") != null && !((String) attributeMap.get("PORT")).isEmpty() ? (String) attributeMap
          .get("PORT") : "0";
      String channel = attributeMap.get("CHANNEL") != null ? (String) attributeMap.get("CHANNEL") : "SYSTEM.DEF.SVRCONN";
      queueName = (String) attributeMap.get("QUEUE_OR_TOPIC_NAME");
      // Packed name/value list in the record-separator format that getAppDefinedHeaderValues
      // parses just before sending.
      String appDefinedHeaderValues = (String) attributeMap.get("APP_DEFINED_HEADER_FIELDS");
      String cipher = (String) attributeMap.get("CIPHER");

      host = expandWithSessionVars(id ,host, "HOST_NAME");
      port = expandWithSessionVars(id,port, "PORT");
      channel = expandWithSessionVars(id ,channel, "CHANNEL");
      qManager = expandWithSessionVars(id ,qManager, "CONNECTION_FACTORY_LOOKUP");
      queueName = expandWithSessionVars(id, queueName, "QUEUE_OR_TOPIC_NAME");

      useSSL = "TRUE".equals(attributeMap.get("SSL")) ? true : false;
      transacted = "TRUE".equals(attributeMap.get("TRANSACTIONAL")) ? true : false;

      String wfItemId = wfItem.getId();

      // store anything we found into the session and add the status message regardless of what we find
      wfSession.addWfItemVar(wfItemId, "QUEUE_OR_TOPIC_NAME", "" + queueName);
      wfSession.addWfItemVar(wfItemId, "HOSTNAME", "" + host);
      wfSession.addWfItemVar(wfItemId, "PORT", "" + port);
      // No TIMEOUT variable is recorded on this path, and sendMessage receives no timeout.
      wfSession.addWfItemVar(wfItemId, "COMMIT_TYPE", getTransactionType(transacted));
      wfSession.addWfItemVar(wfItemId, "QUEUE_MANAGER", qManager);

      // As on the read path, registration comes before initQ and stays in place if the send fails.
      if (transacted) {
        wfSession.getAdaptersToCommit().put(wfItem.getId(), this);
      }

      // These initQ calls take no message selector; the cipher is passed only when SSL is TRUE.
      if (useSSL) {
        engine.initQ(this, qManager, host, Integer.parseInt(port), channel, queueName, transacted, cipher);
      } else {
        engine.initQ(this, qManager, host, Integer.parseInt(port), channel, queueName, transacted);
      }

      HashMap<String, String> appValues = getAppDefinedHeaderValues(appDefinedHeaderValues);

      // The engine receives the item id, the encoded bytes, the full attribute map rather than a
      // filtered copy, and the parsed app-defined headers.
      engine.sendMessage(id, dataIn, attributeMap, appValues);

      return true;

    } catch (Exception e) {
      // extract relevant info from the exception to be passed up (e.g. config items attempted, exception cause etc)
      String errorMsg = "MQ_ERR_SENDING_DATA";
      String extraInfo = MQAdapter.createDetailedErrorMessage(wfSession, wfItem, qManager, queueName);
      // When an MQException carries a cause, the cause text is logged on its own. The composed
      // message below uses only the exception's own message and reason code.
      if(e instanceof com.ibm.mq.MQException && e.getCause()!=null) {
        Log.debug(getWfKey(), getClass(), () -> {
          MQException mqe = (com.ibm.mq.MQException) e;
          return mqe.getCause().toString();
        });
      }
      String error = MQAdapter.generateErrorMessage(errorMsg, extraInfo, e);

      Log.debug(getWfKey(), getClass(), () -> error);

      // Unlike the read path, the status message is appended for every failure, reportable or not.
      // Only reportable errors set COMMUNICATION_ERROR and error status, but all are rethrown with
      // their cause.
      getWorkFlowItem().appendStatusMessage(error);

      if (MQAdapter.isReportableError(e)) {
        wfSession.addWfItemVar(this.wfItemId, "COMMUNICATION_ERROR", "TRUE");
        getWorkFlowItem().setStatus(IWorkflowStatus.STATUS_ERROR);
      }

      throw new BridgeGateException(error, e);
    }
  }


  /**
   * Same message without the details part.
   */
  public static String generateErrorMessage(String errorMessage, Exception e) {
    return generateErrorMessage(errorMessage, null, e);
  }


  /**
   * Builds: encoded key, then a space and the details if any are given, then a colon and space,
   * the exception message and a space, then the encoded reason-code text when e or its direct
   * cause is an MQException. Example: key ERR_X, no details, message boom and no MQ cause give the
   * encoded key followed by ': boom '. Only one level of cause is examined, and e must not be
   * null.
   */
  public static String generateErrorMessage(String errorMsgKey, String detailsText, Exception e) {

    String encodedErrMsg = LocalizedText.encodeKey(errorMsgKey);
    if(detailsText != null && detailsText.isEmpty() == false) {
      encodedErrMsg += " " + detailsText;
    }

    String error = encodedErrMsg + ": " + e.getMessage() + " ";
    if (e instanceof MQException) {
      MQException mqe = (MQException) e;
      error += LocalizedText.encodeKey(MQExceptionCodeHandler.getErrorMessageFor(mqe.reasonCode));

    } else if (e.getCause() != null && e.getCause() instanceof MQException) {
      MQException mqe = (MQException) e.getCause();
      error += LocalizedText.encodeKey(MQExceptionCodeHandler.getErrorMessageFor(mqe.reasonCode));
    }
    return error;
  }

  /**
   * Exceptions that are not MQ related are always reportable. An MQException, either thrown
   * directly or as the immediate cause, is judged by its reason code through
   * MQExceptionCodeHandler.
   */
  public static boolean isReportableError(Exception e) {
    boolean retVal = true;
    if (e instanceof MQException) {
      retVal = MQExceptionCodeHandler.isReportableError(((MQException) e).reasonCode);
    } else if (e.getCause() != null && e.getCause() instanceof MQException) {
      retVal = MQExceptionCodeHandler.isReportableError(((MQException) e.getCause()).reasonCode);
    }
    return retVal;
  }

  /**
   * Produces the localized label stored as COMMIT_TYPE by both read and write.
   */
  public static String getTransactionType(boolean transacted) {
    return transacted ? LocalizedText.getLocalizedString("TRANSACTIONAL_COMMIT") :
          LocalizedText.getLocalizedString("AUTO_COMMIT");
  }

  /**
   * Takes no action for either status value.
   */
  @Override
  public void closeDataCollector(boolean status) {
  }


  /**
   * The first entry is a placeholder for the select box; the others are passed through as the
   * CIPHER attribute, in the order shown here. A new list is built on every call, so callers may
   * modify it.
   */
  public static ArrayList<String> getSSLCipherSuites() {
    ArrayList<String> retVal = new ArrayList<String>();

    retVal.add(" -- Select -- ");
    retVal.add("SSL_RSA_WITH_NULL_MD5");
    retVal.add("SSL_RSA_WITH_NULL_SHA");
    retVal.add("SSL_RSA_EXPORT_WITH_RC4_40_MD5");
    retVal.add("SSL_RSA_WITH_RC4_128_MD5");
    retVal.add("SSL_RSA_WITH_RC4_128_SHA");
    retVal.add("SSL_RSA_WITH_AES_128_CBC_SHA");
    retVal.add("SSL_RSA_WITH_AES_256_CBC_SHA");
    retVal.add("SSL_RSA_WITH_3DES_EDE_CBC_SHA");
    retVal.add("SSL_RSA_WITH_DES_CBC_SHA");
    retVal.add("*TLS12ORHIGHER");
    retVal.add("TLS_RSA_WITH_AES_128_CBC_SHA");
    retVal.add("TLS_AES_128_GCM_SHA256");

    return retVal;
  }

  @Override
  public ArrayList<String> getInboundSpecificKeys() {
    ArrayList<String> retVal = new ArrayList<String>();
    retVal.add("CONNECTION_MODE");
    retVal.add("QUEUE_OR_TOPIC_NAME");
    retVal.add("DESTINATION_TYPE");
    retVal.add("CONNECTION_FACTORY_LOOKUP");
    retVal.add("CTX_FACTORY");
    retVal.add("INIT_URL");
    retVal.add("USERNAME");
    retVal.add("PASSWORD");
    retVal.add("QMGR_NAME");
    retVal.add("HOST_NAME");
    retVal.add("TRANSACTIONAL");
    retVal.add("PORT");
    retVal.add("SSL");
    retVal.add("TIMEOUT");
    retVal.add("CHANNEL");
    return retVal;
  }

  @Override
  public ArrayList<String> getOutboundSpecificKeys() {
    ArrayList<String> retVal = new ArrayList<String>();
    retVal.add("CONNECTION_MODE");
    retVal.add("QUEUE_OR_TOPIC_NAME");
    retVal.add("CONNECTION_FACTORY_LOOKUP");
    retVal.add("CTX_FACTORY");
    retVal.add("INIT_URL");
    retVal.add("USERNAME");
    retVal.add("PASSWORD");
    retVal.add("QMGR_NAME");
    retVal.add("TRANSACTIONAL");
    retVal.add("PORT");
    retVal.add("SSL");
    retVal.add("TIMEOUT");
    retVal.add("CHANNEL");
    return retVal;
  }

  @Override
  public ArrayList<String> getHeaderValueKeys() {
    ArrayList<String> retVal = new ArrayList<String>();
    retVal.add("ACCOUNTING_TOKEN");
    retVal.add("APPLICATION_ID_DATA");
    retVal.add("APPLICATION_ORIGIN_DATA");
    retVal.add("BACKOUT_COUNT");
    retVal.add("CCSID");
    retVal.add("CORRELATION_ID");
    retVal.add("EXPIRY");
    retVal.add("FEEDBACK");
    retVal.add("FORMAT");
    retVal.add("GROUP_ID");
    retVal.add("MESSAGE_ID");
    retVal.add("MESSAGE_FLAGS");
    retVal.add("MESSAGE_SEQ_NUM");
    retVal.add("MESSAGE_TYPE");
    retVal.add("OFFSET");
    retVal.add("ORIGINAL_LENGTH");
    retVal.add("PERSISTENCE");
    retVal.add("PRIORITY");
    retVal.add("PUT_APPLICATION_NAME");
    retVal.add("PUT_DATE_TIME");
    retVal.add("REPLYTO_QUEUENAME");
    retVal.add("REPLYTO_QUEUEMANAGERNAME");
    retVal.add("REPORT");
    retVal.add("TARGET_CLIENT");
    retVal.add("USER_ID");
    retVal.add("VERSION");
    retVal.add("APP_DEFINED_HEADER_FIELDS");
    retVal.add("MQ_ENCODING");
    return retVal;
  }


  @Override
  public void setAdapterAttributeMap(HashMap adapterMap) {
    this.attributeMap = adapterMap;
  }


  @Override
  public ArrayList<String> getInboundLocalizedSessionVars() {
    ArrayList<String> list = new ArrayList<String>();

    list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
    list.add(LocalizedText.getLocalizedString("QUEUE_OR_TOPIC_NAME"));
    list.add(LocalizedText.getLocalizedString("QUEUE_MANAGER"));
    list.add(LocalizedText.getLocalizedString("HOSTNAME"));
    list.add(LocalizedText.getLocalizedString("PORT"));
    list.add(LocalizedText.getLocalizedString("TIMEOUT"));
    list.add(LocalizedText.getLocalizedString("TIMED_OUT"));
    list.add(LocalizedText.getLocalizedString("COMMIT_TYPE"));

    // details about each message read
    list.add(LocalizedText.getLocalizedString("CCSID"));
    list.add(LocalizedText.getLocalizedString("MQ_ENCODING"));
    list.add(LocalizedText.getLocalizedString("EXPIRY"));
    list.add(LocalizedText.getLocalizedString("PERSISTENCE"));
    list.add(LocalizedText.getLocalizedString("PRIORITY"));
    list.add(LocalizedText.getLocalizedString("TARGET_CLIENT"));
    list.add(LocalizedText.getLocalizedString("CORRELATION_ID"));
    list.add(LocalizedText.getLocalizedString("MESSAGE_ID"));
    list.add(LocalizedText.getLocalizedString("ACCOUNTING_TOKEN"));
    list.add(LocalizedText.getLocalizedString("APPLICATION_ID_DATA"));
    list.add(LocalizedText.getLocalizedString("APPLICATION_ORIGIN_DATA"));
    list.add(LocalizedText.getLocalizedString("BACKOUT_COUNT"));

    list.add(LocalizedText.getLocalizedString("CCSID"));
    list.add(LocalizedText.getLocalizedString("CORRELATION_ID"));
    list.add(LocalizedText.getLocalizedString("ENCODING"));
    list.add(LocalizedText.getLocalizedString("EXPIRY"));
    list.add(LocalizedText.getLocalizedString("FEEDBACK"));
    list.add(LocalizedText.getLocalizedString("FORMAT"));
    list.add(LocalizedText.getLocalizedString("GROUP_ID"));
    list.add(LocalizedText.getLocalizedString("MESSAGE_ID"));
    list.add(LocalizedText.getLocalizedString("MESSAGE_FLAGS"));
    list.add(LocalizedText.getLocalizedString("MESSAGE_SEQ_NUM"));
    list.add(LocalizedText.getLocalizedString("MESSAGE_TYPE"));
    list.add(LocalizedText.getLocalizedString("OFFSET"));
    list.add(LocalizedText.getLocalizedString("ORIGINAL_LENGTH"));
    list.add(LocalizedText.getLocalizedString("PERSISTENCE"));
    list.add(LocalizedText.getLocalizedString("PRIORITY"));
    list.add(LocalizedText.getLocalizedString("PUT_APPLICATION_NAME"));
    list.add(LocalizedText.getLocalizedString("PUT_DATE_TIME"));
    list.add(LocalizedText.getLocalizedString("REPLYTO_QUEUENAME"));
    list.add(LocalizedText.getLocalizedString("REPLYTO_QUEUEMANAGERNAME"));
    list.add(LocalizedText.getLocalizedString("REPORT"));
    list.add(LocalizedText.getLocalizedString("USER_ID"));
    list.add(LocalizedText.getLocalizedString("VERSION"));

    return list;
  }


  @Override
  public HashMap getDefaultSessionVarValues() {
    HashMap<String,String> map = new HashMap<String,String>();

    map.put("DATA_SIZE", "0");
    map.put("QUEUE_OR_TOPIC_NAME", "");
    map.put("QUEUE_MANAGER", "");
    map.put("HOSTNAME", "");
    map.put("PORT", "");

    return map;

  }


  @Override
  public ArrayList<String> getOutboundLocalizedSessionVars() {
    ArrayList<String> list = new ArrayList<String>();

    list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
    list.add(LocalizedText.getLocalizedString("QUEUE_OR_TOPIC_NAME"));
    list.add(LocalizedText.getLocalizedString("QUEUE_MANAGER"));
    list.add(LocalizedText.getLocalizedString("HOSTNAME"));
    list.add(LocalizedText.getLocalizedString("PORT"));
    list.add(LocalizedText.getLocalizedString("COMMIT_TYPE"));

    // details about each message written
    list.add(LocalizedText.getLocalizedString("CCSID"));
    list.add(LocalizedText.getLocalizedString("MQ_ENCODING"));
    list.add(LocalizedText.getLocalizedString("EXPIRY"));
    list.add(LocalizedText.getLocalizedString("PERSISTENCE"));
    list.add(LocalizedText.getLocalizedString("PRIORITY"));
    list.add(LocalizedText.getLocalizedString("TARGET_CLIENT"));
    list.add(LocalizedText.getLocalizedString("CORRELATION_ID"));
    list.add(LocalizedText.getLocalizedString("MESSAGE_ID"));
    list.add(LocalizedText.getLocalizedString("ACCOUNTING_TOKEN"));
    list.add(LocalizedText.getLocalizedString("APPLICATION_ID_DATA"));
    list.add(LocalizedText.getLocalizedString("APPLICATION_ORIGIN_DATA"));
    list.add(LocalizedText.getLocalizedString("BACKOUT_COUNT"));

    list.add(LocalizedText.getLocalizedString("CCSID"));
    list.add(LocalizedText.getLocalizedString("CORRELATION_ID"));
    list.add(LocalizedText.getLocalizedString("ENCODING"));
    list.add(LocalizedText.getLocalizedString("EXPIRY"));
    list.add(LocalizedText.getLocalizedString("FEEDBACK"));
    list.add(LocalizedText.getLocalizedString("FORMAT"));
    list.add(LocalizedText.getLocalizedString("GROUP_ID"));
    list.add(LocalizedText.getLocalizedString("MESSAGE_ID"));
    list.add(LocalizedText.getLocalizedString("MESSAGE_FLAGS"));
    list.add(LocalizedText.getLocalizedString("MESSAGE_SEQ_NUM"));
    list.add(LocalizedText.getLocalizedString("MESSAGE_TYPE"));
    list.add(LocalizedText.getLocalizedString("OFFSET"));
    list.add(LocalizedText.getLocalizedString("ORIGINAL_LENGTH"));
    list.add(LocalizedText.getLocalizedString("PERSISTENCE"));
    list.add(LocalizedText.getLocalizedString("PRIORITY"));
    list.add(LocalizedText.getLocalizedString("PUT_APPLICATION_NAME"));
    list.add(LocalizedText.getLocalizedString("PUT_DATE_TIME"));
    list.add(LocalizedText.getLocalizedString("REPLYTO_QUEUENAME"));
    list.add(LocalizedText.getLocalizedString("REPLYTO_QUEUEMANAGERNAME"));
    list.add(LocalizedText.getLocalizedString("REPORT"));
    list.add(LocalizedText.getLocalizedString("USER_ID"));
    list.add(LocalizedText.getLocalizedString("VERSION"));

    return list;
  }

	/**
	 * Reverse of getInboundLocalizedSessionVar. It compares the display name with each localized
	 * name in turn and returns the first matching core key, or the input unchanged when nothing
	 * matches. If two keys localize to the same text, the earlier test wins. varName must not be
	 * null, because equals is called on it.
	 */
	@Override
	public String getInboundCoreSessionVar(String varName) {
		String coreVal = varName;
		if( varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")) ) {
			coreVal = "DATA_SIZE";
		} else if ( varName.equals( LocalizedText.getLocalizedString("QUEUE_OR_TOPIC_NAME") )) {
			coreVal = "QUEUE_OR_TOPIC_NAME";
		} else if ( varName.equals( LocalizedText.getLocalizedString("QUEUE_MANAGER") )) {
			coreVal = "QUEUE_MANAGER";
		} else if ( varName.equals( LocalizedText.getLocalizedString("HOSTNAME") )) {
			coreVal= "HOSTNAME";
		} else if ( varName.equals( LocalizedText.getLocalizedString("PORT") )) {
			coreVal= "PORT";
		} else if ( varName.equals( LocalizedText.getLocalizedString("TIMEOUT") )) {
			coreVal= "TIMEOUT";
		} else if ( varName.equals( LocalizedText.getLocalizedString("TIMED_OUT") )) {
			coreVal= "TIMED_OUT";
		} else if ( varName.equals( LocalizedText.getLocalizedString("COMMIT_TYPE") )) {
			coreVal = "COMMIT_TYPE";
		} else if ( varName.equals( LocalizedText.getLocalizedString("ACCOUNTING_TOKEN") )) {
			coreVal = "ACCOUNTING_TOKEN";
		} else if ( varName.equals( LocalizedText.getLocalizedString("APPLICATION_ID_DATA") )) {
			coreVal = "APPLICATION_ID_DATA";
		} else if ( varName.equals( LocalizedText.getLocalizedString("APPLICATION_ORIGIN_DATA") )) {
			coreVal = "APPLICATION_ORIGIN_DATA";
		} else if ( varName.equals( LocalizedText.getLocalizedString("BACKOUT_COUNT") )) {
			coreVal = "BACKOUT_COUNT";
		} else if ( varName.equals( LocalizedText.getLocalizedString("CCSID") )) {
			coreVal = "CCSID";
		} else if ( varName.equals( LocalizedText.getLocalizedString("CORRELATION_ID") )) {
			coreVal = "CORRELATION_ID";
		} else if ( varName.equals( LocalizedText.getLocalizedString("ENCODING") )) {
			coreVal = "ENCODING";
		} else if ( varName.equals( LocalizedText.getLocalizedString("EXPIRY") )) {
			coreVal = "EXPIRY";
		} else if ( varName.equals( LocalizedText.getLocalizedString("FEEDBACK") )) {
			coreVal = "FEEDBACK";
		} else if ( varName.equals( LocalizedText.getLocalizedString("FORMAT") )) {
			coreVal = "FORMAT";
		} else if ( varName.equals( LocalizedText.getLocalizedString("GROUP_ID") )) {
			coreVal = "GROUP_ID";
		} else if ( varName.equals( LocalizedText.getLocalizedString("MESSAGE_ID") )) {
			coreVal = "MESSAGE_ID";
		} else if ( varName.equals( LocalizedText.getLocalizedString("MESSAGE_FLAGS") )) {
			coreVal = "MESSAGE_FLAGS";
		} else if ( varName.equals( LocalizedText.getLocalizedString("MESSAGE_SEQ_NUM") )) {
			coreVal = "MESSAGE_SEQ_NUM";
		} else if ( varName.equals( LocalizedText.getLocalizedString("MESSAGE_TYPE") )) {
			coreVal = "MESSAGE_TYPE";
		} else if ( varName.equals( LocalizedText.getLocalizedString("OFFSET") )) {
			coreVal = "OFFSET";
		} else if ( varName.equals( LocalizedText.getLocalizedString("ORIGINAL_LENGTH") )) {
			coreVal = "ORIGINAL_LENGTH";
		} else if ( varName.equals( LocalizedText.getLocalizedString("PERSISTENCE") )) {
			coreVal = "PERSISTENCE";
		} else if ( varName.equals( LocalizedText.getLocalizedString("PRIORITY") )) {
			coreVal = "PRIORITY";
		} else if ( varName.equals( LocalizedText.getLocalizedString("PUT_APPLICATION_NAME") )) {
			coreVal = "PUT_APPLICATION_NAME";
		} else if ( varName.equals( LocalizedText.getLocalizedString("PUT_DATE_TIME") )) {
			coreVal = "PUT_DATE_TIME";
		} else if ( varName.equals( LocalizedText.getLocalizedString("REPLYTO_QUEUENAME") )) {
			coreVal = "REPLYTO_QUEUENAME";
		} else if ( varName.equals( LocalizedText.getLocalizedString("REPLYTO_QUEUEMANAGERNAME") )) {
			coreVal = "REPLYTO_QUEUEMANAGERNAME";
		} else if ( varName.equals( LocalizedText.getLocalizedString("REPORT") )) {
			coreVal = "REPORT";
		} else if ( varName.equals( LocalizedText.getLocalizedString("USER_ID") )) {
			coreVal = "USER_ID";
		} else if ( varName.equals( LocalizedText.getLocalizedString("VERSION") )) {
			coreVal = "VERSION";
		}

		return coreVal;
	}

  /**
   * Same lookup as the inbound version, minus TIMEOUT and TIMED_OUT.
   */
  @Override
  public String getOutboundCoreSessionVar(String varName) {
    String coreVal = varName;
    if( varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")) ) {
      coreVal = "DATA_SIZE";
    } else if ( varName.equals( LocalizedText.getLocalizedString("QUEUE_OR_TOPIC_NAME") )) {
      coreVal = "QUEUE_OR_TOPIC_NAME";
    } else if ( varName.equals( LocalizedText.getLocalizedString("QUEUE_MANAGER") )) {
      coreVal = "QUEUE_MANAGER";
    } else if ( varName.equals( LocalizedText.getLocalizedString("HOSTNAME") )) {
      coreVal= "HOSTNAME";
    } else if ( varName.equals( LocalizedText.getLocalizedString("PORT") )) {
      coreVal= "PORT";
    } else if ( varName.equals( LocalizedText.getLocalizedString("COMMIT_TYPE") )) {
      coreVal = "COMMIT_TYPE";
    } else if ( varName.equals( LocalizedText.getLocalizedString("ACCOUNTING_TOKEN") )) {
      coreVal = "ACCOUNTING_TOKEN";
    } else if ( varName.equals( LocalizedText.getLocalizedString("APPLICATION_ID_DATA") )) {
      coreVal = "APPLICATION_ID_DATA";
    } else if ( varName.equals( LocalizedText.getLocalizedString("APPLICATION_ORIGIN_DATA") )) {
      coreVal = "APPLICATION_ORIGIN_DATA";
    } else if ( varName.equals( LocalizedText.getLocalizedString("BACKOUT_COUNT") )) {
      coreVal = "BACKOUT_COUNT";
    } else if ( varName.equals( LocalizedText.getLocalizedString("CCSID") )) {
      coreVal = "CCSID";
    } else if ( varName.equals( LocalizedText.getLocalizedString("CORRELATION_ID") )) {
      coreVal = "CORRELATION_ID";
    } else if ( varName.equals( LocalizedText.getLocalizedString("ENCODING") )) {
      coreVal = "ENCODING";
    } else if ( varName.equals( LocalizedText.getLocalizedString("EXPIRY") )) {
      coreVal = "EXPIRY";
    } else if ( varName.equals( LocalizedText.getLocalizedString("FEEDBACK") )) {
      coreVal = "FEEDBACK";
    } else if ( varName.equals( LocalizedText.getLocalizedString("FORMAT") )) {
      coreVal = "FORMAT";
    } else if ( varName.equals( LocalizedText.getLocalizedString("GROUP_ID") )) {
      coreVal = "GROUP_ID";
    } else if ( varName.equals( LocalizedText.getLocalizedString("MESSAGE_ID") )) {
      coreVal = "MESSAGE_ID";
    } else if ( varName.equals( LocalizedText.getLocalizedString("MESSAGE_FLAGS") )) {
      coreVal = "MESSAGE_FLAGS";
    } else if ( varName.equals( LocalizedText.getLocalizedString("MESSAGE_SEQ_NUM") )) {
      coreVal = "MESSAGE_SEQ_NUM";
    } else if ( varName.equals( LocalizedText.getLocalizedString("MESSAGE_TYPE") )) {
      coreVal = "MESSAGE_TYPE";
    } else if ( varName.equals( LocalizedText.getLocalizedString("OFFSET") )) {
      coreVal = "OFFSET";
    } else if ( varName.equals( LocalizedText.getLocalizedString("ORIGINAL_LENGTH") )) {
      coreVal = "ORIGINAL_LENGTH";
    } else if ( varName.equals( LocalizedText.getLocalizedString("PERSISTENCE") )) {
      coreVal = "PERSISTENCE";
    } else if ( varName.equals( LocalizedText.getLocalizedString("PRIORITY") )) {
      coreVal = "PRIORITY";
    } else if ( varName.equals( LocalizedText.getLocalizedString("PUT_APPLICATION_NAME") )) {
      coreVal = "PUT_APPLICATION_NAME";
    } else if ( varName.equals( LocalizedText.getLocalizedString("PUT_DATE_TIME") )) {
      coreVal = "PUT_DATE_TIME";
    } else if ( varName.equals( LocalizedText.getLocalizedString("REPLYTO_QUEUENAME") )) {
      coreVal = "REPLYTO_QUEUENAME";
    } else if ( varName.equals( LocalizedText.getLocalizedString("REPLYTO_QUEUEMANAGERNAME") )) {
      coreVal = "REPLYTO_QUEUEMANAGERNAME";
    } else if ( varName.equals( LocalizedText.getLocalizedString("REPORT") )) {
      coreVal = "REPORT";
    } else if ( varName.equals( LocalizedText.getLocalizedString("USER_ID") )) {
      coreVal = "USER_ID";
    } else if ( varName.equals( LocalizedText.getLocalizedString("VERSION") )) {
      coreVal = "VERSION";
    }

    return coreVal;
  }


  /**
   * Maps a core key to its display name in the current locale and returns unknown keys unchanged.
   * A null varName throws NullPointerException, as any switch on a null String does.
   */
  @Override
  public String getInboundLocalizedSessionVar(String varName) {
		String locVal = varName;
		switch( varName ) {
	  case "DATA_SIZE" :
			locVal =  LocalizedText.getLocalizedString("DATA_SIZE");
			break;
	  case "QUEUE_OR_TOPIC_NAME" :
			locVal =  LocalizedText.getLocalizedString("QUEUE_OR_TOPIC_NAME");
			break;
	  case "QUEUE_MANAGER" :
			locVal =  LocalizedText.getLocalizedString("QUEUE_MANAGER");
			break;
	  case "HOSTNAME" :
			locVal =  LocalizedText.getLocalizedString("HOSTNAME");
			break;
	  case "PORT" :
			locVal =  LocalizedText.getLocalizedString("PORT");
			break;
	  case "TIMEOUT" :
			locVal =  LocalizedText.getLocalizedString("TIMEOUT");
			break;
	  case "TIMED_OUT" :
			locVal =  LocalizedText.getLocalizedString("TIMED_OUT");
			break;
	  case "COMMIT_TYPE" :
			locVal =  LocalizedText.getLocalizedString("COMMIT_TYPE");
			break;
	  case "ACCOUNTING_TOKEN" :
			locVal =  LocalizedText.getLocalizedString("ACCOUNTING_TOKEN");
			break;
	  case "APPLICATION_ID_DATA" :
			locVal =  LocalizedText.getLocalizedString("APPLICATION_ID_DATA");
			break;
	  case "APPLICATION_ORIGIN_DATA" :
			locVal =  LocalizedText.getLocalizedString("APPLICATION_ORIGIN_DATA");
			break;
	  case "BACKOUT_COUNT" :
			locVal =  LocalizedText.getLocalizedString("BACKOUT_COUNT");
			break;
	  case "CCSID" :
			locVal =  LocalizedText.getLocalizedString("CCSID");
			break;
	  case "CORRELATION_ID" :
			locVal =  LocalizedText.getLocalizedString("CORRELATION_ID");
			break;
	  case "ENCODING" :
			locVal =  LocalizedText.getLocalizedString("ENCODING");
			break;
	  case "EXPIRY" :
			locVal =  LocalizedText.getLocalizedString("EXPIRY");
			break;
	  case "FEEDBACK" :
			locVal =  LocalizedText.getLocalizedString("FEEDBACK");
			break;
	  case "FORMAT" :
			locVal =  LocalizedText.getLocalizedString("FORMAT");
			break;
	  case "GROUP_ID" :
			locVal =  LocalizedText.getLocalizedString("GROUP_ID");
			break;
	  case "MESSAGE_ID" :
			locVal =  LocalizedText.getLocalizedString("MESSAGE_ID");
			break;
	  case "MESSAGE_FLAGS" :
			locVal =  LocalizedText.getLocalizedString("MESSAGE_FLAGS");
			break;
	  case "MESSAGE_SEQ_NUM" :
			locVal =  LocalizedText.getLocalizedString("MESSAGE_SEQ_NUM");
			break;
	  case "MESSAGE_TYPE" :
			locVal =  LocalizedText.getLocalizedString("MESSAGE_TYPE");
			break;
	  case "OFFSET" :
			locVal =  LocalizedText.getLocalizedString("OFFSET");
			break;
	  case "ORIGINAL_LENGTH" :
			locVal =  LocalizedText.getLocalizedString("ORIGINAL_LENGTH");
			break;
	  case "PERSISTENCE" :
			locVal =  LocalizedText.getLocalizedString("PERSISTENCE");
			break;
	  case "PRIORITY" :
			locVal =  LocalizedText.getLocalizedString("PRIORITY");
			break;
	  case "PUT_APPLICATION_NAME" :
			locVal =  LocalizedText.getLocalizedString("PUT_APPLICATION_NAME");
			break;
	  case "PUT_DATE_TIME" :
			locVal =  LocalizedText.getLocalizedString("PUT_DATE_TIME");
			break;
	  case "REPLYTO_QUEUENAME" :
			locVal =  LocalizedText.getLocalizedString("REPLYTO_QUEUENAME");
			break;
	  case "REPLYTO_QUEUEMANAGERNAME" :
			locVal =  LocalizedText.getLocalizedString("REPLYTO_QUEUEMANAGERNAME");
			break;
	  case "REPORT" :
			locVal =  LocalizedText.getLocalizedString("REPORT");
			break;
	  case "USER_ID" :
			locVal =  LocalizedText.getLocalizedString("USER_ID");
			break;
	  case "VERSION" :
			locVal =  LocalizedText.getLocalizedString("VERSION");
			break;
		}

		return locVal;
	}

  /**
   * Same mapping as the inbound version without the TIMEOUT and TIMED_OUT cases, so those keys
   * come back unchanged here.
   */
  @Override
  public String getOutboundLocalizedSessionVar(String varName) {
    String locVal = varName;
    switch( varName ) {
    case "DATA_SIZE" :
      locVal =  LocalizedText.getLocalizedString("DATA_SIZE");
      break;
    case "QUEUE_OR_TOPIC_NAME" :
      locVal =  LocalizedText.getLocalizedString("QUEUE_OR_TOPIC_NAME");
      break;
    case "QUEUE_MANAGER" :
      locVal =  LocalizedText.getLocalizedString("QUEUE_MANAGER");
      break;
    case "HOSTNAME" :
      locVal =  LocalizedText.getLocalizedString("HOSTNAME");
      break;
    case "PORT" :
      locVal =  LocalizedText.getLocalizedString("PORT");
      break;
    case "COMMIT_TYPE" :
      locVal =  LocalizedText.getLocalizedString("COMMIT_TYPE");
      break;
    case "ACCOUNTING_TOKEN" :
      locVal =  LocalizedText.getLocalizedString("ACCOUNTING_TOKEN");
      break;
    case "APPLICATION_ID_DATA" :
      locVal =  LocalizedText.getLocalizedString("APPLICATION_ID_DATA");
      break;
    case "APPLICATION_ORIGIN_DATA" :
      locVal =  LocalizedText.getLocalizedString("APPLICATION_ORIGIN_DATA");
      break;
    case "BACKOUT_COUNT" :
      locVal =  LocalizedText.getLocalizedString("BACKOUT_COUNT");
      break;
    case "CCSID" :
      locVal =  LocalizedText.getLocalizedString("CCSID");
      break;
    case "CORRELATION_ID" :
      locVal =  LocalizedText.getLocalizedString("CORRELATION_ID");
      break;
    case "ENCODING" :
      locVal =  LocalizedText.getLocalizedString("ENCODING");
      break;
    case "EXPIRY" :
      locVal =  LocalizedText.getLocalizedString("EXPIRY");
      break;
    case "FEEDBACK" :
      locVal =  LocalizedText.getLocalizedString("FEEDBACK");
      break;
    case "FORMAT" :
      locVal =  LocalizedText.getLocalizedString("FORMAT");
      break;
    case "GROUP_ID" :
      locVal =  LocalizedText.getLocalizedString("GROUP_ID");
      break;
    case "MESSAGE_ID" :
      locVal =  LocalizedText.getLocalizedString("MESSAGE_ID");
      break;
    case "MESSAGE_FLAGS" :
      locVal =  LocalizedText.getLocalizedString("MESSAGE_FLAGS");
      break;
    case "MESSAGE_SEQ_NUM" :
      locVal =  LocalizedText.getLocalizedString("MESSAGE_SEQ_NUM");
      break;
    case "MESSAGE_TYPE" :
      locVal =  LocalizedText.getLocalizedString("MESSAGE_TYPE");
      break;
    case "OFFSET" :
      locVal =  LocalizedText.getLocalizedString("OFFSET");
      break;
    case "ORIGINAL_LENGTH" :
      locVal =  LocalizedText.getLocalizedString("ORIGINAL_LENGTH");
      break;
    case "PERSISTENCE" :
      locVal =  LocalizedText.getLocalizedString("PERSISTENCE");
      break;
    case "PRIORITY" :
      locVal =  LocalizedText.getLocalizedString("PRIORITY");
      break;
    case "PUT_APPLICATION_NAME" :
      locVal =  LocalizedText.getLocalizedString("PUT_APPLICATION_NAME");
      break;
    case "PUT_DATE_TIME" :
      locVal =  LocalizedText.getLocalizedString("PUT_DATE_TIME");
      break;
    case "REPLYTO_QUEUENAME" :
      locVal =  LocalizedText.getLocalizedString("REPLYTO_QUEUENAME");
      break;
    case "REPLYTO_QUEUEMANAGERNAME" :
      locVal =  LocalizedText.getLocalizedString("REPLYTO_QUEUEMANAGERNAME");
      break;
    case "REPORT" :
      locVal =  LocalizedText.getLocalizedString("REPORT");
      break;
    case "USER_ID" :
      locVal =  LocalizedText.getLocalizedString("USER_ID");
      break;
    case "VERSION" :
      locVal =  LocalizedText.getLocalizedString("VERSION");
      break;
    }

    return locVal;
  }



  /**
   * Debug-level log line tagged with the workflow key.
   */
  private void log(String message) {
    Log.debug( getWfKey(), getClass(), message );
  }



  /**
   * Pairs are separated by the record separator, and each name is split from its value by the unit
   * separator. For the text A,US,1,RS,B,US,2 (US and RS standing for the two separators) and key
   * B, the result is 2. The first matching pair wins. A pair without a unit separator matches with
   * an empty value, and null comes back when the input is null or no name matches.
   */
  private String getAppDefinedHeaderValueByName(String keyToFind, String appDefinedHeaderValueByName) {
	  if( appDefinedHeaderValueByName == null ) return null;
	  final String CUSTOMER_DELIM = "\u001E"; // record separator
	  final String NAME_VALUE_DELIM = "\u001F"; // unit separator
	  String[] pairs = appDefinedHeaderValueByName.split(CUSTOMER_DELIM);
	  if( pairs != null ) {
		  for(String thisPair : pairs ) {
			  String keyValue[] = thisPair.split(NAME_VALUE_DELIM);
			  String key = "";
			  if( keyValue.length > 0 ) {
				  key = keyValue[0];
			  }
			  String value = "";
			  if( keyValue.length > 1 ) {
				  value = keyValue[1];
			  }
			  if( key.equals(keyToFind) ) {
				  return value;
			  }
		  }
	  }
	  return null;
  }

  /**
   * Parses the same format into a map of all pairs. Pairs with an empty name are skipped, and a
   * repeated name keeps its last value, e.g. A,US,1,RS,US,x,RS,A,US,3 gives {A=3}. Text after a
   * second unit separator in a pair is ignored, and a null input gives an empty map, never null.
   */
  private HashMap<String,String> getAppDefinedHeaderValues(String appDefinedHeaderValueByName) {
    HashMap<String,String> retVal = new HashMap<String,String> ();

    if( appDefinedHeaderValueByName == null ) return retVal;
    final String CUSTOMER_DELIM = "\u001E";
    final String NAME_VALUE_DELIM = "\u001F";
    String[] pairs = appDefinedHeaderValueByName.split(CUSTOMER_DELIM);
    if( pairs != null ) {
      for(String thisPair : pairs ) {
        String keyValue[] = thisPair.split(NAME_VALUE_DELIM);
        String key = "";
        if( keyValue.length > 0 ) {
          key = keyValue[0];
        }
        String value = "";
        if( keyValue.length > 1 ) {
          value = keyValue[1];
        }
          if( key.length() > 0 ) {
          retVal.put(key, value);
          }
      }
    }
    return retVal;
  }

  // returns true if an error occurred
  @Override
  public boolean commit() {
    boolean isError = false;
    try {
      if(engine.getAdapter() == null) { engine.setAdapter(this); }
      engine.commit();
      wfSession.getAdaptersToCommit().remove(wfItem.getId());

    } catch (BridgeGateException bge1) {
      isError = true;
    }

    return isError;
  }


  // returns true if an error occurred
  @Override
  public boolean rollback() {
    boolean isError = false;
    try {
      if(engine.getAdapter() == null) { engine.setAdapter(this); }
      engine.rollback();
      wfSession.getAdaptersToCommit().remove(wfItem.getId());

    } catch (BridgeGateException e) {
      isError = true;
    }

    return isError;
  }


  // returns true if an error occurred
  @Override
  public boolean finalizeAction() {
    boolean isError = false;
    try {
      if(engine.getAdapter() == null) { engine.setAdapter(this); }
      engine.commit();

      EncodeableMessage encMsg = new EncodeableMessage("MQ_TXN_COMMIT_ACTION_ITEM_NOT_EXECUTED");
      encMsg.addArgument(wfItem.getName());
      wfItem.getStatusContainer().addStatusMessage(LocalizedText.encodeMessage(encMsg));

    } catch (Exception e) {
      isError = true;
    }

    return isError;
  }


  @Override
  public boolean isTransactional() {
    return transacted;
  }


  @Override
  public void clear() {
    super.clear();
    this.engine = new MQEngine();
  }


  /**
   * Never returns null: an unset timeout reads as an empty string.
   */
  public String getTimeoutSecs() {
    return (timeoutSecs != null) ? timeoutSecs : "";
  }


  public void setTimeoutSecs(String timeoutSecs) {
    this.timeoutSecs = timeoutSecs;
  }


  /**
   * The leading space lets the text follow the key directly. A null session gives an empty
   * workflow name, while a null manager or queue name appears as the text null. Example: workflow
   * Orders, QM1 and IN.Q give ' Workflow=Orders QueueManager=QM1 QueueName=IN.Q'.
   */
  public static String createDetailedErrorMessage(WFSession wfSession, IWorkflowItem wfItem, String qManager, String queueName) {
    StringBuilder sb = new StringBuilder();
    sb.append(" Workflow="); sb.append(wfSession != null ? wfSession.getWorkflowName() : "");
    sb.append(" QueueManager="); sb.append(qManager);
    sb.append(" QueueName="); sb.append(queueName);

    return sb.toString();
  }

  /**
   * Form fields for reading, in display order, each tied to the attribute key that the read path
   * looks up. The channel field carries SYSTEM.DEF.SVRCONN, the same value the read path falls
   * back to. The TRANSACTIONAL radio options store FALSE or TRUE, the exact text
   * readDataFromAdapter tests for.
   */
  @Override
  public List<AdapterArg> getInboundArgumentNames() {
    List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();

    inboundArgumentNames.add(new AdapterArg("TEXT", "Queue Manager Name:", "CONNECTION_FACTORY_LOOKUP",
                                            new String[] {"CONNECTION_FACTORY_LOOKUP"}, new String[] {""}, "", ""));

    inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_DESTINATION_TYPE"), "DESTINATION_TYPE",
                                            new String[] {"QUEUE", "TOPIC"}, new String[] {"DESTINATION_TYPE"}, new String[] {""}, "", ""));

    inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DESTINATION_NAME"), "QUEUE_OR_TOPIC_NAME",
                                            new String[] {"QUEUE_OR_TOPIC_NAME"}, new String[] {""}, "", ""));

    inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DURABLE_CLIENT_ID"), "DURABLE_SUBSCRIPTION_CLIENT_ID",
                                            new String[] {"DURABLE_SUBSCRIPTION_CLIENT_ID"}, new String[] {""}, "", ""));

    inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_HOST_NAME"), "HOST_NAME",
                                            new String[] {"HOST_NAME"}, new String[] {""}, "", ""));

    inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_PORT"), "PORT",
                                            new String[] {"PORT"}, new String[] {""}, "", ""));

    inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_USER_NAME"), "USERNAME",
                                            new String[] {"USERNAME"}, new String[] {""}, "", ""));

    inboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_PASSWORD"), "PASSWORD",
                                            new String[] {"PASSWORD"}, new String[] {""}, "", ""));

    inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_CHANNEL"), "CHANNEL",
                                            new String[] {"CHANNEL"}, new String[] {""}, "SYSTEM.DEF.SVRCONN", ""));

    inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_TIMEOUT"), "TIMEOUT",
                                            new String[] {"TIMEOUT"}, new String[] {""}, "", ""));

    inboundArgumentNames.add(new AdapterArg("RADIO", " ", "TRANSACTIONAL",
                                            new String[] {LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"), LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT")},
                                            new AdapterArg.OptionArg[] {
                                              new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"),
                                                                  new String[] {"TRANSACTIONAL"}, new String[] {"FALSE"}),
                                              new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT"),
                                                                  new String[] {"TRANSACTIONAL"}, new String[] {"TRUE"})
                                            }, "", ""));

    inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_SSL"), "SSL",
                                            new String[] {"SSL"}, new String[] {"TRUE"}, "", ""));

    // Sized to the list so toArray fills and returns this same array. getSSLCipherSuites builds a
    // fresh list on each of its two calls.
    String[] ciphers = new String[getSSLCipherSuites().size()];

    inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_CIPHER_SUITE"), "CIPHER",
                                            getSSLCipherSuites().toArray(ciphers), new String[] {"CIPHER"}, new String[] {""}, "", ""));

    return inboundArgumentNames;
  }

  @Override
  public List<AdapterArg> getOutboundArgumentNames() {
    List<AdapterArg> outboundArgumentNames = new ArrayList<AdapterArg>();

    outboundArgumentNames.add(new AdapterArg("TEXT", "Queue Manager Name:", "CONNECTION_FACTORY_LOOKUP",
                                            new String[] {"CONNECTION_FACTORY_LOOKUP"}, new String[] {""}, "", ""));

    outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_DESTINATION_TYPE"), "DESTINATION_TYPE",
                                            new String[] {"QUEUE", "TOPIC"}, new String[] {"DESTINATION_TYPE"}, new String[] {""}, "", ""));

    outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DESTINATION_NAME"), "QUEUE_OR_TOPIC_NAME",
                                            new String[] {"QUEUE_OR_TOPIC_NAME"}, new String[] {""}, "", ""));

    outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DURABLE_CLIENT_ID"), "DURABLE_SUBSCRIPTION_CLIENT_ID",
                                            new String[] {"DURABLE_SUBSCRIPTION_CLIENT_ID"}, new String[] {""}, "", ""));

    outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_HOST_NAME"), "HOST_NAME",
                                            new String[] {"HOST_NAME"}, new String[] {""}, "", ""));

    outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_PORT"), "PORT",
                                            new String[] {"PORT"}, new String[] {""}, "", ""));

    outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_USER_NAME"), "USERNAME",
                                            new String[] {"USERNAME"}, new String[] {""}, "", ""));

    outboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_PASSWORD"), "PASSWORD",
                                            new String[] {"PASSWORD"}, new String[] {""}, "", ""));

    outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_CHANNEL"), "CHANNEL",
                                            new String[] {"CHANNEL"}, new String[] {""}, "SYSTEM.DEF.SVRCONN", ""));

    outboundArgumentNames.add(new AdapterArg("RADIO", " ", "TRANSACTIONAL",
                                            new String[] {LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"), LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT")},
                                            new AdapterArg.OptionArg[] {
                                              new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"),
                                                                  new String[] {"TRANSACTIONAL"}, new String[] {"FALSE"}),
                                              new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT"),
                                                                  new String[] {"TRANSACTIONAL"}, new String[] {"TRUE"})
                                            }, "", ""));

    outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_SSL"), "SSL",
                                            new String[] {"SSL"}, new String[] {"TRUE"}, "", ""));

    String[] ciphers = new String[getSSLCipherSuites().size()];

    outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_CIPHER_SUITE"), "CIPHER",
                                            getSSLCipherSuites().toArray(ciphers), new String[] {"CIPHER"}, new String[] {""}, "", ""));

    return outboundArgumentNames;
  }


  /**
   * Normalizes the two boolean form fields into the TRUE/FALSE text the adapter reads. A checked
   * SSL box, meaning any non-null value, gives TRUE. Any direction other than IN, including null,
   * takes the second branch, which applies the same rules. Other form keys leave props untouched,
   * and the same map is returned.
   */
  @Override
  public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request) {
    if (direction != null && "IN".equals(direction)) {
      if("SSL".equals(formKey)) {
        if(formValue != null)
          props.put("SSL", "TRUE");
        else props.put("SSL", "FALSE");
      } else if("TRANSACTIONAL".equals(formKey)) {
        // TRANSACTIONAL is TRUE only when the submitted value equals the label in the current
        // locale. A null value, or a label from another locale, stores FALSE.
        if(formValue != null && formValue.equals(LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT"))) {
          props.put("TRANSACTIONAL", "TRUE");
        }
        else props.put("TRANSACTIONAL", "FALSE");
      }
    } else  { //OUT
      if("SSL".equals(formKey)) {
        if(formValue != null)
          props.put("SSL", "TRUE");
        else props.put("SSL", "FALSE");
      } else if("TRANSACTIONAL".equals(formKey)) {
        if(formValue != null && formValue.equals(LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT")))
          props.put("TRANSACTIONAL", "TRUE");
        else props.put("TRANSACTIONAL", "FALSE");
      }
    }
    return props;
  }
}
