/*
 * Builds a selector expression string from a workflow item's conditions, using SQL-style operators
 * such as LIKE and IS NULL over message header fields under Root.MQMD. getConditionAsString walks
 * the item's condition list. It maps each GUI key to a header path through HEADERS and each
 * comparison to an operator through OPERATIONS. It then resolves the right-hand value from session
 * data, account keys, system data or a constant, and formats it by the header's DataType through
 * getQuotedOperand. A condition that holds child conditions is followed by a parenthesised group
 * built by getStringFromCondition. The three static maps are filled once at class load and read by
 * every instance, while the workflow item given to the constructor supplies both the conditions
 * and the session used for lookups.
 */
package com.norsalor.bridgegate.adapter.mq;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class MQSelector
{
   /**
    * Chooses how getQuotedOperand writes a value: quoted with optional wildcards, 0x hex in double
    * quotes, a bare number, or epoch-style milliseconds.
    */
   private enum DataType {STRING, NUMBER, HEX, DATE};

   /**
    * GUI comparison name to selector operator; a name missing here, such as EMPTY, is written into
    * the selector unchanged.
    */
   private static Map<String, String> OPERATIONS = new HashMap<String, String>();
   /**
    * GUI header key to its full Root.MQMD path; a key missing here is used as the property name as
    * it stands. ENCODING and MQ_ENCODING both resolve to the same Encoding field.
    */
   private static Map<String, String> HEADERS = new HashMap<String, String>();
   /**
    * GUI header key to the DataType used to format its operand; keys absent here are treated as
    * STRING by both builders.
    */
   private static Map<String, DataType> DATA_TYPES = new HashMap<String, DataType>();

   private static final String HEADER_PREFIX = "Root.MQMD.";

   /**
    * Source of the top-level condition list and of the session every value lookup goes through; it
    * is dereferenced without a null check in getConditionAsString.
    */
   private IWorkflowItem wfItem = null;

   /**
    * Static blocks run once when the class loads, so the shared maps are complete before any
    * instance is built.
    */
   static
   {
      OPERATIONS.put("AND", "AND");
      OPERATIONS.put("OR", "OR");
      OPERATIONS.put("STARTS_WITH", "LIKE");
      OPERATIONS.put("ENDS_WITH", "LIKE");
      OPERATIONS.put("CONTAINS", "LIKE");
      OPERATIONS.put("EQUALS", "=");
      OPERATIONS.put("!EQUALS", "<>");
      OPERATIONS.put("LESS_THAN", "<");
      OPERATIONS.put("LESS_THAN_EQUALS", "<=");
      OPERATIONS.put("GREATER_THAN", ">");
      OPERATIONS.put("GREATER_THAN_EQUALS", ">=");
      OPERATIONS.put("ISNULL", "IS NULL");
      OPERATIONS.put("!ISNULL", "IS NOT NULL");
   }

   static
   {
      HEADERS.put("ACCOUNTING_TOKEN", HEADER_PREFIX + "AccountingToken");
      HEADERS.put("APPLICATION_ID_DATA", HEADER_PREFIX + "ApplIdentityData");
      HEADERS.put("APPLICATION_ORIGIN_DATA", HEADER_PREFIX + "ApplOriginData");
      HEADERS.put("BACKOUT_COUNT", HEADER_PREFIX + "BackoutCount");
      HEADERS.put("CCSID", HEADER_PREFIX + "CodedCharSetId");
      HEADERS.put("CORRELATION_ID", HEADER_PREFIX + "CorrelId");
      HEADERS.put("ENCODING", HEADER_PREFIX + "Encoding");
      HEADERS.put("MQ_ENCODING", HEADER_PREFIX + "Encoding");
      HEADERS.put("EXPIRY", HEADER_PREFIX + "Expiry");
      HEADERS.put("FEEDBACK", HEADER_PREFIX + "Feedback");
      HEADERS.put("FORMAT", HEADER_PREFIX + "Format");
      HEADERS.put("GROUP_ID", HEADER_PREFIX + "GroupId");
      HEADERS.put("MESSAGE_ID", HEADER_PREFIX + "MsgId");
      HEADERS.put("MESSAGE_FLAGS", HEADER_PREFIX + "MsgFlags");
      HEADERS.put("MESSAGE_SEQ_NUM", HEADER_PREFIX + "MsgSeqNumber");
      HEADERS.put("MESSAGE_TYPE", HEADER_PREFIX + "MsgType");
      HEADERS.put("OFFSET", HEADER_PREFIX + "Offset");
      HEADERS.put("ORIGINAL_LENGTH", HEADER_PREFIX + "OriginalLength");
      HEADERS.put("PERSISTENCE", HEADER_PREFIX + "Persistence");
      HEADERS.put("PRIORITY", HEADER_PREFIX + "Priority");
      HEADERS.put("PUT_APPLICATION_NAME", HEADER_PREFIX + "PutApplName");
      HEADERS.put("PUT_DATE_TIME", HEADER_PREFIX + "PutDate");
      HEADERS.put("REPLYTO_QUEUENAME", HEADER_PREFIX + "ReplyToQ");
      HEADERS.put("REPLYTO_QUEUEMANAGERNAME", HEADER_PREFIX + "ReplyToQMgr");
      HEADERS.put("REPORT", HEADER_PREFIX + "Report");
      HEADERS.put("USER_ID", HEADER_PREFIX + "UserIdentifier");
      HEADERS.put("VERSION", HEADER_PREFIX + "Version");
   }

   static
   {
      DATA_TYPES.put("ACCOUNTING_TOKEN", DataType.HEX);
      DATA_TYPES.put("APPLICATION_ID_DATA", DataType.STRING);
      DATA_TYPES.put("APPLICATION_ORIGIN_DATA", DataType.STRING);
      DATA_TYPES.put("BACKOUT_COUNT", DataType.NUMBER);
      DATA_TYPES.put("CCSID", DataType.NUMBER);
      DATA_TYPES.put("CORRELATION_ID", DataType.HEX);
      DATA_TYPES.put("ENCODING", DataType.NUMBER);
      DATA_TYPES.put("MQ_ENCODING", DataType.NUMBER);
      DATA_TYPES.put("EXPIRY", DataType.NUMBER);
      DATA_TYPES.put("FEEDBACK", DataType.STRING);
      DATA_TYPES.put("FORMAT", DataType.NUMBER);
      DATA_TYPES.put("GROUP_ID", DataType.HEX);
      DATA_TYPES.put("MESSAGE_ID", DataType.HEX);
      DATA_TYPES.put("MESSAGE_FLAGS", DataType.STRING);
      DATA_TYPES.put("MESSAGE_SEQ_NUM", DataType.NUMBER);
      DATA_TYPES.put("MESSAGE_TYPE", DataType.NUMBER);
      DATA_TYPES.put("OFFSET", DataType.NUMBER);
      DATA_TYPES.put("ORIGINAL_LENGTH", DataType.NUMBER);
      DATA_TYPES.put("PERSISTENCE", DataType.STRING);
      DATA_TYPES.put("PRIORITY", DataType.NUMBER);
      DATA_TYPES.put("PUT_APPLICATION_NAME", DataType.STRING);
      DATA_TYPES.put("PUT_DATE_TIME", DataType.DATE);
      DATA_TYPES.put("REPLYTO_QUEUENAME", DataType.STRING);
      DATA_TYPES.put("REPLYTO_QUEUEMANAGERNAME", DataType.STRING);
      DATA_TYPES.put("REPORT", DataType.STRING);
      DATA_TYPES.put("USER_ID", DataType.STRING);
      DATA_TYPES.put("VERSION", DataType.NUMBER);
   }
   /**
    * Only stores the item; all work happens when getConditionAsString is called.
    */
   public MQSelector(IWorkflowItem wf)
   {
      wfItem = wf;
   }

   /**
    * Returns the selector for every top-level condition, or an empty string when the list is
    * empty, after trimming the trailing spaces each condition leaves.
    */
   public String getConditionAsString()
   {
      StringBuffer sb = new StringBuffer();

      Iterator iter = wfItem.getConditionList().iterator();
      String nextOp = "";

      while (iter.hasNext()) 
      {
         Condition cond = (Condition) iter.next();
         String propKey = LocalizedText.getGUIKey(cond.getMapName());
         String compStr = cond.getCompare();
         if (("EQUALS".equals(compStr) || "ISNULL".equals(compStr)) && cond.getCompareActionNot()) { // negated EQUALS / ISNULL become !EQUALS / !ISNULL
            compStr = "!" + compStr;
         }

         // Header and operator lookups fall back to the raw key and comparison text, so an
         // unmapped property or comparison still appears in the output.
         String propName = HEADERS.get(propKey) != null ? HEADERS.get(propKey) : propKey;
         String op = OPERATIONS.get(compStr) != null ? OPERATIONS.get(compStr) : compStr;

         // Chosen before the value is resolved, because the type decides how the resolved text is
         // quoted below.
         DataType dt = DATA_TYPES.get(propKey) != null ? DATA_TYPES.get(propKey) : DataType.STRING;

         String value = "";

         // The value is resolved only for a leaf condition that needs a right side; the check uses
         // the un-negated comparison, so a negated ISNULL also gets no operand and yields text
         // such as Root.MQMD.CorrelId IS NOT NULL.
         if ((cond.getConditionList() == null || cond.getConditionList().size() == 0) && hasSecondOperand(cond.getCompare()))
         {
         // process comp value based on record type
         if ("SESSION_DATA".equals(cond.getRecordType2())) {
            // look up the session variable named by the second operand
            if (wfItem != null && wfItem.getWfSession() != null)
            {
               // Both the item id and the variable name must be non-empty; otherwise value stays
               // empty. A session variable wins, and the item variable is consulted only when it
               // is null.
               if (!cond.getWfItemId2().isEmpty() && !cond.getMapName2().isEmpty()) {
                  Object s = wfItem.getWfSession().getSessionVar(cond.getWfItemId2(), cond.getMapName2());
                  value = s == null ? null : s.toString();
                  if (value == null) {
                     Object v = wfItem.getWfSession().getWfItemVar(cond.getWfItemId2(), cond.getMapName2());
                     if (v instanceof String) {
                        value = (String) v;
                     } else {
                        // A missing item variable becomes an empty string, so the quoting step
                        // below receives text rather than null.
                        value = v != null ? v.toString() : "";
                     }
                  }
               }
            }
         } else if ("ACCOUNT_KEYS".equals(cond.getRecordType2())) {
            // With a session the account data comes from it; without one, only a GetData item can
            // resolve the key, using its ACCOUNT adapter attribute to load the account.
            if (wfItem.getWfSession() != null) {
               value = wfItem.getWfSession().getAccountData(cond.getMapName2());
            } else if (wfItem instanceof GetData) {
               GetData gd = (GetData) wfItem;
               try {
                  String accountName = (String) gd.getAdapterAttribMap().get("ACCOUNT");
                  Account account = AdminPersister.getInstance().getAccountByName(accountName);
                  value = account.getAcctInfoValueByKey(cond.getMapName2());
               } catch (BridgeGateException e) {
                  // On a lookup failure the stack trace is printed and value keeps its empty
                  // default, so the condition is still written with an empty operand.
                  e.printStackTrace();
               }
            }
         } else if ("SYSTEM_DATA".equals(cond.getRecordType2()))
         {
            // A missing system value becomes an empty string rather than null.
            Object obj = getDataObjectFromSysData(cond.getMapName2());
            value = obj != null ? obj.toString() : "";
         } else if ("CONSTANT".equals(cond.getRecordType2())) {
            value = cond.getCompareValue();
         }
         // Any other record type leaves value empty, which still passes through quoting, so a
         // STRING header gets '' as its operand.
         value = getQuotedOperand(cond, value, dt);
      }
         // Each condition's operator is written before the next condition, so it joins the two;
         // the last condition's operator is never written. For example PRIORITY GREATER_THAN
         // constant 5 with AND, then USER_ID STARTS_WITH constant abc, gives Root.MQMD.Priority >
         // 5  AND Root.MQMD.UserIdentifier LIKE 'abc%'.
         if (nextOp.length() > 0) {
            sb.append(nextOp);
            sb.append(" ");
         }
         nextOp = cond.getOperator();
         sb.append(propName);
         sb.append(" ");
         sb.append(op);
         sb.append(" ").append(value).append(" ");
         // The extra space leaves two spaces between conditions; only the trailing ones are
         // removed by the final trim.
         sb.append(" ");
         // if there's a grouped condition, then add to that too
         if (cond.getConditionList() != null && !cond.getConditionList().isEmpty()) {
            // A parent with children resolved no value above, so its property and operator are
            // followed directly by the group in parentheses.
            sb.append(getStringFromCondition(cond));
         }
      }

      return sb.toString().trim();
   }
   
   /**
    * Dispatches on the data type after the hex check. Wildcards depend on the un-negated
    * comparison name, so they are added only for STARTS_WITH, ENDS_WITH and CONTAINS.
    */
   private String getQuotedOperand(Condition cond, String value, DataType dt) {
      String operand = null;
      if (dt == DataType.HEX && !cond.isMapping2Hex()) { // only hex if hex checkbox is checked
         dt = DataType.STRING;
      }

      switch (dt)
      {
         case STRING:
            // ENDS_WITH puts % before the value and STARTS_WITH after it, e.g. abc with
            // STARTS_WITH becomes 'abc%'; CONTAINS gets both, giving '%abc%'.
            boolean startsWithWildcard = "ENDS_WITH".equals(cond.getCompare()) || "CONTAINS".equals(cond.getCompare());
            boolean endsWithWildcard = "STARTS_WITH".equals(cond.getCompare()) || "CONTAINS".equals(cond.getCompare());
            operand = getStringOperand(startsWithWildcard, endsWithWildcard, value);
            break;
         case HEX:
            operand = getHexOperand(value);
            break;
         case NUMBER:
            operand = getNumericOperand(value);
            break;
         case DATE:
            operand = getDateOperand(value);
            break;
         default:
            break;
      }

      return operand.toString();
   }

   /**
    * A value of digits only is used as it is. Anything else is parsed by DateUtil into a Calendar
    * and written as its millisecond time, and an IllegalArgumentException falls back to a quoted,
    * escaped string.
    */
   private String getDateOperand(String value)
   {
      StringBuilder operand = new StringBuilder();
      try
      {
         if(value.matches("\\d+"))
         {
            operand.append(value);
         }
         else
         {
            Calendar cal = DateUtil.getGregorianDateTime(value);
            operand.append(cal.getTimeInMillis());
         }
      } 
      catch (IllegalArgumentException e)
      {
         operand.append("'").append(escapeQuotes(value)).append("'");
      }
      return operand.toString();
   }

   /**
    * Numeric text is written bare, e.g. 5 stays 5. Other text is logged as a warning and written
    * as a quoted string, e.g. abc becomes 'abc'.
    */
   private String getNumericOperand(String value)
   {
      StringBuilder operand = new StringBuilder();
      if (isNumeric(value)) {
         operand.append(value);
      } else {
         Log.warn(getClass(), "Invalid numeric value: " + value + " - returning as string");
         operand.append("'").append(escapeQuotes(value)).append("'");
      }
      return operand.toString();
   }

   /**
    * Wraps the normalised hex in double quotes, e.g. AB3 becomes "0x0AB3".
    */
   private String getHexOperand(String value)
   {
      StringBuilder operand = new StringBuilder();
      operand.append("\"").append(getHexStringValue(value)).append("\"");
      return operand.toString();
   }

   /**
    * Escapes embedded quotes before adding wildcards, so it's becomes 'it''s' and, with both
    * wildcards, '%it''s%'.
    */
   private String getStringOperand(boolean startsWithWildcard, boolean endsWithWildcard, String value)
   {
      StringBuilder operand = new StringBuilder();
      operand.append("'");
      if (startsWithWildcard) {
         operand.append("%");
      }
      operand.append(escapeQuotes(value));
      if (endsWithWildcard) {
         operand.append("%");
      }
      operand.append("'");
      return operand.toString();
   }

   /**
    * Doubles single quotes so the value stays inside its quoted selector literal.
    */
   private static String escapeQuotes(String value)
   {
      return value == null ? null : value.replace("'", "''");
   }

   /**
    * Builds a 0x-prefixed hex string, padding it with a leading zero when its
    * length is odd so the hex digits form whole bytes, i.e. 55AB3 becomes 0x055AB3.
    * 
    * @param value - hex string value entered by user.
    * 
    * @return - expanded hex string.
    */
   private String getHexStringValue(String value) 
   {
      StringBuilder sb = new StringBuilder("0x");

      // Parity is taken on the whole input, including any 0x prefix; because the prefix has two
      // characters, 0x5AB gives 0x05AB and 0x5AB3 stays 0x5AB3.
      if (value.length() % 2 != 0) {
         sb.append("0");
      }

      if (value.startsWith("0x")) {
         sb.append(value.substring(2));
      } else {
         sb.append(value);
      }

      return sb.toString();
   }

   /**
    * Only ISNULL and EMPTY lack a right-hand value; every other comparison, including unmapped
    * ones, is treated as having one.
    */
   private boolean hasSecondOperand(String compStr)
   {
      return !"ISNULL".equals(compStr) && !"EMPTY".equals(compStr);
   }

   /**
    * Get the Object that the system data mapName key represents.
    * @param mapName - key value of system object
    * @return The Object for the system data key requested.
    */
   private Object getDataObjectFromSysData(String mapName) {
      Object dataObject = null;
      // Session-free keys (dates, host, address, GUID) are tried first in both branches, so they
      // take priority over any session variable of the same name.
      WFSession wfSession = wfItem.getWfSession();
      // keys that need no session are resolved first; the rest are looked up in the session
      if(wfSession == null)
      {
         dataObject = getDataObjectFromSysDataNOSession(mapName);
      }
      else
      {
         dataObject = getDataObjectFromSysDataNOSession(mapName);
         
         if(dataObject == null)
         {
         // These keys are compared by value; any other key falls through to the final else
         // branch and is looked up as a session or item variable instead.
         if ("TRANSACTION_ID".equals(mapName) && wfSession != null) {
            dataObject = wfSession.getTransaction().getTransactionId();
         } else if ("FILENAME".equals(mapName)) {
            // get the filename from the session vars of this workflow item's inbound item
            Map tempMap = wfSession.getSessionVarMap(wfItem.getId());
            // Two-step lookup: this item's session variables give INBOUND_ID, and that id's
            // session variables give FILENAME. If either map is missing, the result is null.
            String inboundId = "";
            if (tempMap != null) {
               inboundId = (String) tempMap.get("INBOUND_ID");
            }
            tempMap = wfSession.getSessionVarMap(inboundId);
            if (tempMap != null) {
               dataObject = tempMap.get("FILENAME");
           }
         } else if ("WORKFLOW_NAME".equals(mapName) && wfSession != null && wfSession.getWorkflowName() != null) {
            dataObject = wfSession.getWorkflowName();
         } else if ("WORKFLOW_GROUP_NAME".equals(mapName) && wfSession != null && wfSession.getWorkflow() != null && wfSession.getWorkflow().getWfGroup() != null) {
            dataObject = wfSession.getWorkflow().getWfGroup().getName();
         } else if ("ACCOUNT_NAME".equals(mapName) && wfSession != null && wfSession.getAccount() != null) {
            dataObject = wfSession.getAccount().getAccountName();
         } else if ("OUT_RECORD_COUNT".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("OUT_CHAR_COUNT".equals(mapName)) {
            // Unlike the neighbouring keys, OUT_CHAR_COUNT is read from the item variables rather
            // than the session variables.
            dataObject = wfSession.getWfItemVar(this.wfItem.getId(), mapName);
         } else if ("IN_RECORD_COUNT".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("IN_CHAR_COUNT".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("IN_EDI_VERSION".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("OUT_EDI_VERSION".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("IN_TRANS_SET".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("OUT_TRANS_SET".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("IN_FIELD_DELIMITER".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("OUT_FIELD_DELIMITER".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("IN_RECORD_DELIMITER".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("OUT_RECORD_DELIMITER".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("IN_GROUP_COMP_DELIMITER".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("OUT_GROUP_COMP_DELIMITER".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("IN_COMP_DELIMITER".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("OUT_COMP_DELIMITER".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("IN_REPETITION_DELIMITER".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("OUT_REPETITION_DELIMITER".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("IN_ESCAPE_DELIMITER".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("OUT_ESCAPE_DELIMITER".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("HL7_ENCODING_CHARACTERS".equals(mapName)) {
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
         } else if ("VALIDATION_ERRORS".equals(mapName) || "TRANSLATION_ERRORS".equals(mapName)) {
            // The error count for this item decides the result, which is the text TRUE or FALSE
            // rather than a boolean.
            if(wfSession.getErrorCountByItemId(mapName, this.wfItem.getId()) > 0)
               dataObject = "TRUE";
            else
               dataObject = "FALSE";
         } else if ("PROCESSING_ERRORS".equals(mapName)) {
            // Concatenating with an empty string turns the boolean flag into the text true or
            // false.
            dataObject = wfSession.isProcessingFailure() + "";
         } else if ("COMMUNICATION_ERROR".equals(mapName)) {
            dataObject = wfSession.isCommunicationFailure() + "";
         } else {
            // Unknown keys are tried as a session variable first and then as an item variable, and
            // give null if neither exists.
            dataObject = wfSession.getSessionVar(this.wfItem.getId(), mapName);
            if(dataObject == null)
            {
               dataObject = wfSession.getWfItemVar(this.wfItem.getId(), mapName);
            }
         }
      }
      }
      return dataObject;
  }

   private Object getDataObjectFromSysDataNOSession(String mapName)
   {
      Object dataObject = null;
      // A fresh Calendar is taken on every call, so TODAY, TOMORROW and YESTERDAY are relative to
      // the current time and keep its time of day; GUID is new on each call.
      Calendar c = Calendar.getInstance();
      // As in the session lookup, keys are compared by value; any other key yields null.
      if ("TODAY".equals(mapName)) {
         dataObject = c.getTime();
      } else if ("TOMORROW".equals(mapName)) {
         c.add(Calendar.DAY_OF_MONTH, 1);
         dataObject = c.getTime();
      } else if ("YESTERDAY".equals(mapName)) {
         c.add(Calendar.DAY_OF_MONTH, -1);
         dataObject = c.getTime();
      } else if ("HOSTNAME".equals(mapName)) {
         dataObject = BridgeGateController.getHostName();
      } else if ("IP_ADDRESS".equals(mapName)) {
         dataObject = BridgeGateController.getInstance().getIpAddress();
      } else if ("GUID".equals(mapName)) {
         dataObject = UUID.randomUUID().toString();
   }
      return dataObject;
}

   /**
    * Accepts anything Float.parseFloat or Integer.parseInt can parse, so forms such as 1e3 or -2.5
    * count as numeric, not only plain digits.
    */
   private boolean isNumeric(String value)
   {
      boolean isNumeric = false;
      try
      {
         Float.parseFloat(value);
         isNumeric = true;
      }
      catch (Exception e)
      {}

      try
      {
         Integer.parseInt(value);
         isNumeric = true;
      }
      catch (Exception e)
      {}

      return isNumeric;
   }

   /**
    * Unlike the top level, every child condition gets an operand even for ISNULL.
    */
   private String getStringFromCondition(Condition childCondition) {

      StringBuffer sb = new StringBuffer();
      // Only the direct children are read; any conditions nested under a child are not visited
      // here.
      Iterator iter = childCondition.getConditionList().iterator();
      String nextOp = "";

      while (iter.hasNext()) 
      {
         Condition cond = (Condition) iter.next();
         String propKey = LocalizedText.getGUIKey(cond.getMapName());
         String compStr = cond.getCompare();
         if (("EQUALS".equals(compStr) || "ISNULL".equals(compStr)) && cond.getCompareActionNot()) { // negated EQUALS / ISNULL become !EQUALS / !ISNULL
            compStr = "!" + compStr;
         }

         String propName = HEADERS.get(propKey) != null ? HEADERS.get(propKey) : propKey;
         String op = OPERATIONS.get(compStr) != null ? OPERATIONS.get(compStr) : compStr;

         String value = "";

         // process comp value based on record type
         if ("SESSION_DATA".equals(cond.getRecordType2())) {
            // look up the session variable named by the second operand
            if (!cond.getWfItemId2().isEmpty() && !cond.getMapName2().isEmpty() &&
                  wfItem != null && wfItem.getWfSession() != null)
            {
               Object v = wfItem.getWfSession().getSessionVar(cond.getWfItemId2(), cond.getMapName2());
               if (v == null) {
                  v = wfItem.getWfSession().getWfItemVar(cond.getWfItemId2(), cond.getMapName2());
               }
               value = v == null ? null : v.toString();
            }
         } else if ("ACCOUNT_KEYS".equals(cond.getRecordType2())) {
            if (wfItem.getWfSession() != null) {
               value = wfItem.getWfSession().getAccountData(cond.getMapName2());
            } else if (wfItem instanceof GetData) {
               GetData gd = (GetData) wfItem;
               try {
                  String accountName = (String) gd.getAdapterAttribMap().get("ACCOUNT");
                  Account account = AdminPersister.getInstance().getAccountByName(accountName);
                  value = account.getAcctInfoValueByKey(cond.getMapName2());
               } catch (BridgeGateException e) {
                  e.printStackTrace();
               }
            }
         } else if ("SYSTEM_DATA".equals(cond.getRecordType2())) {
            Object sysObj = getDataObjectFromSysData(cond.getMapName2());
            value = sysObj == null ? null : sysObj.toString();
         } else if ("CONSTANT".equals(cond.getRecordType2())) {
            value = cond.getCompareValue();
         } 

         // Here the type is looked up after the value is resolved, and quoting happens for every
         // child whatever its comparison.
         DataType dt = DATA_TYPES.get(propKey) != null ? DATA_TYPES.get(propKey) : DataType.STRING;

         value = getQuotedOperand(cond, value, dt);

         if (nextOp.length() > 0) {
            sb.append(nextOp);
            sb.append(" ");
         }
         nextOp = cond.getOperator();
         sb.append(propName);
         sb.append(" ");
         sb.append(op);
         sb.append(" ");
         // An operand that is empty once its single quotes are removed is left out, so a child
         // ISNULL with an empty constant renders as Root.MQMD.CorrelId IS NULL with no value.
         if(!value.toString().replace("'", "").isEmpty()) {
            // A non-string header whose quoted value is numeric is written unquoted, e.g. '42' for
            // PRIORITY becomes 42.
            if (dt != DataType.STRING && isNumeric(value.toString().replace("'", ""))) {
               sb.append(value.toString().replace("'", ""));
            } else {
               sb.append(value);
            }
         }
         sb.append(" ");
      }

      // Each child leaves a trailing space, so a single child reads like (Root.MQMD.UserIdentifier
      // = 'abc' ) inside the parentheses.
      return "(" + sb.toString() + ")";
   }
}
