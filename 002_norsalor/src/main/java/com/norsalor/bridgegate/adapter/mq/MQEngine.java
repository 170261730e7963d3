/*
 * Wraps an IBM MQ queue manager connection and one queue so workflow adapters can put, get, browse
 * and count messages on it. initQ must run first: it stores the connection settings, adapter and
 * queue name, and opens or reuses a queue manager that is cached on the adapter's workflow
 * session, so engines on one session share a connection. Each operation opens the queue under a
 * lock on the queue manager, applies the message selector only during that open, and then closes
 * the queue. MQMD header values flow from a string map into outgoing messages, and from received
 * messages back into workflow session variables. Status text and error flags go to the adapter's
 * workflow item, and on a transactional manager puts and gets join a unit of work ended by commit
 * or rollback.
 */
package com.norsalor.bridgegate.adapter.mq;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPoolToken;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;
import com.ibm.mq.headers.MQHeaderList;
import com.ibm.mq.headers.MQRFH2;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.adapter.MQAdapter;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MQEngine implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized, so a deserialized engine has null here until getOrOpenQueueManager or
	 * getQueueManager refills it. The object may be shared with other engines through the workflow
	 * session cache, which is why every queue open below locks on it.
	 */
	private transient MQQueueManager qm = null;
	/**
	 * Built in initQ. Besides feeding getProps, it is the key for the session's queue manager
	 * cache, and its transactional flag decides the syncpoint options on put and get.
	 */
	private MQQueueManagerProperties qmProperties = null;
	/**
	 * Applied to the queue manager only while a queue is opened for get, browse or depth.
	 * sendMessage clears it for output opens.
	 */
	private String messageSelector = null;
	private String queue_name = "";
	private IAdapter adapter = null;
	/**
	 * Set true by failed sends, by non-MQ failures in peekMessage(int) and by reportable MQ reason
	 * codes. sendMessage resets it at the start of each send.
	 */
	private boolean errorCondition = false;

	/**
	 * Holder class. The static token is created the first time MQPool is touched, which is in the
	 * first MQEngine constructor, so registration with MQEnvironment runs once per class loader.
	 */
	private static class MQPool {
		private static final MQPoolToken connectionPoolToken = MQEnvironment.addConnectionPoolToken();
	}
	
	/**
	 * A null token from the holder means MQEnvironment handed back none, and this is logged as
	 * pooling being off. The engine cannot do queue work until initQ runs.
	 */
	public MQEngine() {
		if(MQPool.connectionPoolToken==null) {
			Log.info(getClass(), "Connection pooling is disabled");
		}
		qm = null;
	}

	/**
	 * Stand-alone check. It builds a minimal workflow item and session and opens a transactional
	 * engine with a put-date selector. getMessage passes a negative timeout, so it reads one
	 * message without waiting, prints it as UTF-8, then backs the get out so the message stays on
	 * the queue. disconnect runs whether or not reading failed.
	 */
	public static void main(String[] args) {
		MQEngine engine = new MQEngine();	
		
		try {
			BridgeGateController.serverMode = "C";
			GetData gd = new GetData();
			gd.setId("1");
			MQAdapter mq = new MQAdapter();
			gd.setWfSession(new WFSession());
			mq.setSession(gd.getWfSession());
			mq.setWorkFlowItem(gd);
			
			engine.initQ(mq, "QM_QA_01", "mq-test.example", 1414, "SYSTEM.DEF.SVRCONN", "111", true, null, "Root.MQMD.PutDate > 20100608");
			ByteArrayOutputStream os = engine.getMessage();
			System.out.println("Recieved message: ");
			System.out.println(os.toString("UTF-8"));
			engine.rollback();
		}
		catch (Exception e) {
			engine.log(e.toString());
			e.printStackTrace();
		}
		
		engine.disconnect();
	}

	/**
	 * ensure we terminate the connection
	 */
	public void disconnect()
	{
		// The cached session manager is this same object, so disconnecting it also cuts off other
		// engines that share it through the session. Failures are printed, not thrown.
		if(qm != null) {
			try {
				qm.disconnect();
			}
			catch(MQException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Must be called before any queue operation. It excludes the no-message and
	 * queue-manager-unavailable reason codes from MQ's own exception logging. With an adapter, the
	 * workflow item ID is parsed into a long; a non-numeric ID logs a warning and stays 0. A
	 * connection failure surfaces here as an exception rather than on the first put or get.
	 */
	public void initQ(IAdapter adapter, String qManager, String host, int port, String channel, String queue_name, boolean isTxn, String cipher, String messageSelector) throws Exception
	{
		com.ibm.mq.MQException.logExclude(MQConstants.MQRC_NO_MSG_AVAILABLE);
		com.ibm.mq.MQException.logExclude(MQConstants.MQRC_Q_MGR_NOT_AVAILABLE);

		long wfItemID = 0;
		if (adapter != null) {
			appendStatusMessage(LocalizedText.encodeKey("MQ_OPEN_QUEUE"));
			String strWFItemID = adapter.getWorkFlowItem().getId();
			try {
				wfItemID = Long.parseLong(strWFItemID);
			}
			catch (Exception e) {
				Log.warn(getClass(), "Could not get workflow item ID: " + strWFItemID);
			}
		}

		qmProperties = new MQQueueManagerProperties(qManager, host, port, channel, isTxn, cipher, wfItemID);

		this.messageSelector = messageSelector;
		this.adapter = adapter;
		this.queue_name = queue_name;

		// force the first open so we know early on if we can connect
		this.qm = null;
		// Clearing qm first matters because getOrOpenQueueManager returns any non-null qm
		// untouched. Without it, a second initQ with new settings would keep the old connection.
		this.qm = getOrOpenQueueManager();
		
	}
	
	/**
	 * Returns the item's session, or a new WFSession when the item has none. That new session is
	 * not attached to the item, so anything cached in it is not seen by later calls.
	 */
	private WFSession getWorkflowSession(IAdapter adapter) {

		WFSession wfSession = adapter.getWorkFlowItem().getWfSession();
		if(wfSession == null) {
			wfSession = new WFSession();
		}
		return wfSession;
	}

	/**
	 * Creates a BGQueueManager and gives it a pool token taken fresh for this connection. A
	 * non-empty hostname means client mode, using the table's hostname, port, channel and SSL
	 * entries; otherwise the two-argument constructor is used.
	 */
	private void openQueueManager(String qManager,
			Hashtable props) throws MQException {

		MQPoolToken qmToken = MQEnvironment.addConnectionPoolToken();

		// getProps stores an empty host as an empty hostname, so both null and empty hosts land in
		// the bindings branch.
		if(props.get("hostname") != null && !((String)props.get("hostname")).isEmpty()) {
			qm = new BGQueueManager(qManager, props);
		}
		else {
			qm = new BGQueueManager(qManager, (String)props.get("MESSAGE_SELECTOR"));
		}
		
		((BGQueueManager) qm).setToken(qmToken);
	}

	/**
	 * Same as the cipher overload, but with no SSL cipher.
	 */
	public void initQ(IAdapter adapter, String qManager, String host, int port, String channel, String queue_name, boolean isTxn) throws Exception
	{
		initQ(adapter, qManager, host, port, channel, queue_name, isTxn, null);

	}

	/**
	 * Passes the engine's current messageSelector field. A fresh engine therefore opens with no
	 * selector, and a re-initialised one keeps the selector from its previous initQ.
	 */
	public void initQ(IAdapter adapter, String qManager, String host, int port, String channel, String queue_name, boolean isTxn, String cipher) throws Exception
	{
		initQ(adapter, qManager, host, port, channel, queue_name, isTxn, cipher, messageSelector);
	}
	
	/**
	 * Puts one message built from data, MQMD headers and application properties. preDefinedHeaders
	 * must be non-null because every header is read from it. MQ errors go through
	 * handleMQSeriesError and other errors only set the error flag; both are rethrown as
	 * BridgeGateException. On a transactional manager the put becomes visible only after commit.
	 */
	public void sendMessage(String wfItemId, byte[] data, HashMap<?, ?> preDefinedHeaders, HashMap<String, String> appValues) throws Exception {
		setErrorCondition(false);
		MQQueue queue = null;
		// Selection strings apply only to gets. Clearing it under the lock ensures no selector is
		// in force for the output open.
		synchronized(qm) {
			((BGQueueManager) qm).setSelectionString(null);
			// open the queue
			queue = qm.accessQueue(queue_name, MQConstants.MQOO_OUTPUT);	
		}
		MQMessage message = new MQMessage();

		MQPutMessageOptions pmo = new MQPutMessageOptions();
		// Syncpoint makes the put part of the unit of work that commit or rollback ends on the
		// queue manager.
		if (qmProperties.isTransactional()) {
			// use transactions
			pmo.options |= MQConstants.MQPMO_SYNCPOINT;
		}
		
	        try {
			   // Headers go on first because they set the MQMD version, which decides below
			   // whether logical order is requested.
			   appendAdvancedPropertiesToMessage(message, preDefinedHeaders, wfItemId);
			
			// add custom header fields, as message properties or as an RFH2 header
			MQHeaderList mqhlist = new MQHeaderList();
			MQRFH2 mqrfh2 = null;
		   	// Each application value is expanded against session variables and also recorded as a
		   	// workflow item variable. With the controller's MQ properties switch on, values become
		   	// message properties; otherwise they are gathered into a single RFH2 usr folder.
		   	if(appValues != null && !appValues.isEmpty()) {
		   		for (Map.Entry<String, String> entry : appValues.entrySet()) {
		   			String key = entry.getKey();
		   			String value = entry.getValue();
		   			if(this.adapter != null) {
		   				value = adapter.expandWithSessionVars(wfItemId, value, key);
		   				adapter.getWorkFlowItem().getWfSession().addWfItemVar(adapter.getWorkFlowItem().getId(), key, value);
		   			}
		   			if(BridgeGateController.isMqEnableDt()) {
		   				message.setObjectProperty(key, value);
		   				continue;
		   			}
		   			if(mqrfh2 == null) {
		   		    	mqrfh2 = new MQRFH2();
		   			}
		   			mqrfh2.setFieldValue("usr", key, value);
		   		}
		   		// The RFH2 header is written before the body, so it comes first in the message
		   		// buffer.
		   		if(!BridgeGateController.isMqEnableDt() && mqrfh2 != null) {
		   			mqhlist.add(mqrfh2);
		   			mqhlist.write(message);
		   		}
		   	}
			
			/* ******************** WRITE MESSAGE DATA ******************** */
			   if(!BridgeGateController.isMqEnableDt() && mqrfh2 != null) {
				   // When an RFH2 header is present, the format names it so receivers parse the
				   // header. Otherwise a missing or blank format, such as MQ's all-blank default,
				   // becomes string format, while a FORMAT header value is kept as given.
				   message.format = MQConstants.MQFMT_RF_HEADER_2.trim();
			   }
			   else if (message.format == null || message.format.trim().isEmpty()) {
				   message.format = MQConstants.MQFMT_STRING.trim();
			   }
			   message.write(data);
		
			   // The descriptor is version 2 unless VERSION asked for less, and only then is
			   // logical order requested. For example, VERSION '1' skips this option.
			   if (message.getVersion() >= MQConstants.MQMD_VERSION_2) {
				   pmo.options |= MQConstants.MQPMO_LOGICAL_ORDER;
			   }
			   				
			   appendStatusMessage(LocalizedText.encodeKey("MQ_SENDING_DATA"));
			   
			   queue.put(message, pmo);
			   
			   // After the put, the descriptor holds values the queue manager filled in, such as a
			   // generated message id. The call that follows copies these into session variables.
			   appendStatusMessage(LocalizedText.encodeKey("MQ_DONE_SENDING_DATA"));
			   
			   // add message header values to session
			   addAdvancedPropertiesToSession(this.adapter, message);
		   }
		   catch (MQException mqe) {
			   
			   handleMQSeriesError(mqe, this.adapter);
			   
			   throw new BridgeGateException(mqe.toString(), mqe);
		   }
		   catch (Exception mqe) {
			   	setErrorCondition(true);

				throw new BridgeGateException(mqe.toString(), mqe);
		   }
		   finally {
			   //	Close the queue
			   try {
				   // Close errors are swallowed so they never replace the exception being thrown
				   // from the catch blocks.
				   queue.close(); 
			   }
			   catch (Exception ignore) {
			   }
		   }	
		
	}
	
	/**
	 * Copies MQMD settings from a map of string values onto an outgoing message. Values are
	 * expanded with session variables when an adapter is set, and numeric fields are parsed with
	 * Integer.parseInt; an unparsable value throws BridgeGateException naming the field. Missing
	 * or empty values keep the MQMessage defaults, except the ids, version and flags, which get
	 * explicit defaults. Map values must be Strings or null, since each one is cast.
	 */
	@SuppressWarnings("deprecation")
	private void appendAdvancedPropertiesToMessage(MQMessage message, HashMap<?, ?> attributeMap, String wfItemId) throws Exception {
		
		String version = (String) attributeMap.get("VERSION");
		String report = (String) attributeMap.get("REPORT");
		String messageType = (String) attributeMap.get("MESSAGE_TYPE");
		String feedback = (String) attributeMap.get("FEEDBACK");
		String format = (String) attributeMap.get("FORMAT");
		String backoutCount = (String) attributeMap.get("BACKOUT_COUNT");
		String replyToQueueName = (String) attributeMap.get("REPLYTO_QUEUENAME");
		String replyToQueueManagerName = (String) attributeMap.get("REPLYTO_QUEUEMANAGERNAME");
		String userId = (String) attributeMap.get("USER_ID");
		String accountingToken = (String) attributeMap.get("ACCOUNTING_TOKEN");
		String applicationIdData = (String) attributeMap.get("APPLICATION_ID_DATA");
		String putApplicationName = (String) attributeMap.get("PUT_APPLICATION_NAME");
		String putDateTime = (String) attributeMap.get("PUT_DATE_TIME");
		String applicationOriginData = (String) attributeMap.get("APPLICATION_ORIGIN_DATA");
		String groupId = (String) attributeMap.get("GROUP_ID");
		String messageSequenceNumber = (String) attributeMap.get("MESSAGE_SEQ_NUM");
		String offset = (String) attributeMap.get("OFFSET");
		String messageFlags = (String) attributeMap.get("MESSAGE_FLAGS");
		String originalLength = (String) attributeMap.get("ORIGINAL_LENGTH");
		String ccsid = (String) attributeMap.get("CCSID");
		String encoding = (String) attributeMap.get("MQ_ENCODING");
		String expiry = (String) attributeMap.get("EXPIRY");
		String persistence = (String) attributeMap.get("PERSISTENCE");
		String priority = (String) attributeMap.get("PRIORITY");
		String targetClient = (String) attributeMap.get("TARGET_CLIENT");
		String corrID = (String) attributeMap.get("CORRELATION_ID");
		String msgID = (String) attributeMap.get("MESSAGE_ID");
		
		// Boolean.valueOf gives true only for 'true' in any letter case. Null or any other value
		// means the id is taken as raw text bytes.
		boolean corrIDHex = Boolean.valueOf((String) attributeMap.get("CORRELATION_ID_HEX"));
		boolean msgIDHex = Boolean.valueOf((String) attributeMap.get("MESSAGE_ID_HEX"));

		
		/* ******************** EXPAND TEXT VALUES ******************** */
		if(this.adapter != null) {
			
			version = adapter.expandWithSessionVars(wfItemId, version, "VERSION");
			report = adapter.expandWithSessionVars(wfItemId, report, "REPORT");
			messageType = adapter.expandWithSessionVars(wfItemId, messageType, "MESSAGE_TYPE");
			feedback = adapter.expandWithSessionVars(wfItemId, feedback, "FEEDBACK");
			format = adapter.expandWithSessionVars(wfItemId, format, "FORMAT");
			backoutCount = adapter.expandWithSessionVars(wfItemId, backoutCount, "BACKOUT_COUNT");
			replyToQueueName = adapter.expandWithSessionVars(wfItemId, replyToQueueName, "REPLYTO_QUEUENAME");
			replyToQueueManagerName = adapter.expandWithSessionVars(wfItemId, replyToQueueManagerName, "REPLYTO_QUEUEMANAGERNAME");
			userId = adapter.expandWithSessionVars(wfItemId, userId, "USER_ID");
			accountingToken = adapter.expandWithSessionVars(wfItemId, accountingToken, "ACCOUNTING_TOKEN");
			applicationIdData = adapter.expandWithSessionVars(wfItemId, applicationIdData, "APPLICATION_ID_DATA");
			putApplicationName = adapter.expandWithSessionVars(wfItemId, putApplicationName, "PUT_APPLICATION_NAME");
			putDateTime = adapter.expandWithSessionVars(wfItemId, putDateTime, "PUT_DATE_TIME");
			applicationOriginData = adapter.expandWithSessionVars(wfItemId, applicationOriginData, "APPLICATION_ORIGIN_DATA");
			groupId = adapter.expandWithSessionVars(wfItemId, groupId, "GROUP_ID");
			messageSequenceNumber = adapter.expandWithSessionVars(wfItemId, messageSequenceNumber, "MESSAGE_SEQ_NUM");
			offset = adapter.expandWithSessionVars(wfItemId, offset, "OFFSET");
			messageFlags = adapter.expandWithSessionVars(wfItemId, messageFlags, "MESSAGE_FLAGS");
			originalLength = adapter.expandWithSessionVars(wfItemId, originalLength, "ORIGINAL_LENGTH");
			ccsid = adapter.expandWithSessionVars(wfItemId, ccsid, "CCSID");
			encoding = adapter.expandWithSessionVars(wfItemId, encoding, "MQ_ENCODING");
			expiry = adapter.expandWithSessionVars(wfItemId, expiry, "EXPIRY");
			persistence = adapter.expandWithSessionVars(wfItemId, persistence, "PERSISTENCE");
			priority = adapter.expandWithSessionVars(wfItemId, priority, "PRIORITY");
			targetClient = adapter.expandWithSessionVars(wfItemId, targetClient, "TARGET_CLIENT");
			corrID = adapter.expandWithSessionVars(wfItemId, corrID, "CORRELATION_ID");
			msgID = adapter.expandWithSessionVars(wfItemId, msgID, "MESSAGE_ID");
			
		}
		
		/* ******************** SET ADVANCED PROPERTIES ******************** */
		if(ccsid != null && ccsid.length() > 0) {
			try {
				// The numeric fields from here down share one pattern: a missing or empty value
				// keeps the message's current setting. For example, CCSID '1208' sets characterSet
				// to 1208, while '12a' throws with the CCSID label.
				message.characterSet = Integer.parseInt(ccsid);
			}
			catch(NumberFormatException e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [CCSID] - "
						+ ccsid + " - " + e.getMessage(), e);
			}
		}
		
		if(encoding != null && encoding.length() > 0) {
			try {
				message.encoding = Integer.parseInt(encoding);
			}
			catch(NumberFormatException e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [ENCODING] - "
						+ encoding + " - " + e.getMessage(), e);
			}
		}
		
		if(expiry != null && expiry.length() > 0) {
			try {
				message.expiry = Integer.parseInt(expiry);
			}
			catch(NumberFormatException e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [EXPIRY] - "
						+ expiry + " - " + e.getMessage(), e);
			}
		}
		
		if(persistence != null && persistence.length() > 0) {
			try {
				message.persistence = Integer.parseInt(persistence);
			}
			catch(NumberFormatException e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [PERSISTENCE] - "
						+ persistence + " - " + e.getMessage(), e);
			}
		}
		
		if(priority != null && priority.length() > 0) {
			try {
				message.priority = Integer.parseInt(priority);
			}
			catch(NumberFormatException e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [PRIORITY] - "
						+ priority + " - " + e.getMessage(), e);
			}
		}
		
		if(targetClient != null && targetClient.length() > 0) {
			try {
				message.putApplicationType = Integer.parseInt(targetClient);
			}
			catch(NumberFormatException e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [TARGET CLIENT] - "
						+ targetClient + " - " + e.getMessage(), e);
			}
		}
		
		if(corrID != null && corrID.length() > 0) {
			try {
				// Ids are converted by getValue, hex-decoded when the matching _HEX flag is true.
				// Any conversion failure is reported with the ERR_NOT_A_VALID_NUMBER key.
				message.correlationId = getValue(corrID, corrIDHex);
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [CORRELATION_ID] - "
						+ corrID + " - " + e.getMessage(), e);
			}
		}
		else {
			message.correlationId = MQConstants.MQMI_NONE;
		}
		
		if(msgID != null && msgID.length() > 0) {
			try {
				message.messageId = getValue(msgID, msgIDHex);
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [MESSAGE_ID] - "
						+ msgID + " - " + e.getMessage(), e);
			}
		}
		else {
			// With MQMI_NONE, the queue manager generates a new message id at put time.
			message.messageId = MQConstants.MQMI_NONE;
		}
		
		/* ******************** APPEND MQ HEADER PROPERTIES ******************** */
		if (version != null && version.length() > 0) {
			try {
				// Any version of 2 or more also enables segmentation, while version 1 leaves
				// messageFlags at its default.
				message.setVersion(Integer.parseInt(version));
				if (Integer.parseInt(version) >= 2) {
					/* only version 2 and later have message flag options */
					message.messageFlags = MQConstants.MQMF_SEGMENTATION_ALLOWED;
				}
			}
			catch(Exception e) {
				// The fallback version and flags are set before the throw, but the exception still
				// aborts the send.
				message.messageFlags = MQConstants.MQMF_SEGMENTATION_ALLOWED;
				message.setVersion(MQConstants.MQMD_CURRENT_VERSION);
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [VERSION] - "
						+ version + " - " + e.getMessage(), e);
			}
		}
		else {
			/* default to version 2 with segmentation allowed */
			message.messageFlags = MQConstants.MQMF_SEGMENTATION_ALLOWED;
			// MQMD_CURRENT_VERSION is version 2, so this default also qualifies for logical order
			// in sendMessage.
			message.setVersion(MQConstants.MQMD_CURRENT_VERSION);
		}
		
		if(report != null && report.length() > 0) {
			try {
				message.report = Integer.parseInt(report);
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [REPORT] - "
						+ report + " - " + e.getMessage(), e);

			}
		}
		if(messageType != null && messageType.length() > 0) {
			try {
				message.messageType = Integer.parseInt(messageType);
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [MESSAGE_TYPE] - "
						+ messageType + " - " + e.getMessage(), e);
			}
		}
		if(feedback != null && feedback.length() > 0) {
			try {
				message.feedback = Integer.parseInt(feedback);
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [FEEDBACK] - "
						+ feedback + " - " + e.getMessage(), e);
			}
		}
		if(format != null && format.length() > 0) {
			try {
				// String-valued MQMD fields from here on are copied as given. The accounting token
				// and group id are turned into bytes with the platform default charset.
				message.format = format;
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [FORMAT] - "
						+ format + " - " + e.getMessage(), e);
			}
		}
		if(backoutCount != null && backoutCount.length() > 0) {
			try {
				message.backoutCount = Integer.parseInt(backoutCount);
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [BACKOUT_COUNT] - "
						+ backoutCount + " - " + e.getMessage(), e);
			}
		}
		if(replyToQueueName != null && replyToQueueName.length() > 0) {
			try {
				message.replyToQueueName = replyToQueueName;
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [REPLYTO_QUEUENAME] - "
						+ replyToQueueName + " - " + e.getMessage(), e);
			}
		}
		if(replyToQueueManagerName != null && replyToQueueManagerName.length() > 0) {
			try {
				message.replyToQueueManagerName = replyToQueueManagerName;
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [REPLYTO_QUEUEMANAGER] - "
						+ replyToQueueManagerName + " - " + e.getMessage(), e);
			}
		}
		if(userId != null && userId.length() > 0) {
			try {
				message.userId = userId;
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [USER_ID] - "
						+ userId + " - " + e.getMessage(), e);
			}
		}
		if(accountingToken != null && accountingToken.length() > 0) {
			try {
				message.accountingToken = accountingToken.getBytes();
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [ACCOUNTING_TOKEN] - "
						+ accountingToken + " - " + e.getMessage(), e);
			}
		}
		if(applicationIdData != null && applicationIdData.length() > 0) {
			try {
				message.applicationIdData = applicationIdData;
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [APPLICATION_ID_DATA] - "
						+ applicationIdData + " - " + e.getMessage(), e);
			}
		}
		if(putApplicationName != null && putApplicationName.length() > 0) {
			try {
				message.putApplicationName = putApplicationName;
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [PUT_APPLICATION_NAME] - "
						+ putApplicationName + " - " + e.getMessage(), e);
			}
		}
		if(putDateTime != null && putDateTime.length() > 0) {
			try {
				// A digits-only value is read as milliseconds since the epoch, and anything else
				// goes to DateUtil. A failure in either path reports ERR_NOT_A_VALID_DATE_VALUE.
				if(putDateTime.matches("\\d+")) {
					// assume it's a time in milliseconds
					Calendar cal = GregorianCalendar.getInstance();
					cal.setTimeInMillis(Long.parseLong(putDateTime));
					message.putDateTime = (GregorianCalendar) cal;
				}
				else {
					message.putDateTime = DateUtil.getGregorianDateTime(putDateTime);
				}
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_DATE_VALUE") + " [PUT_DATETIME] - "
						+ putDateTime + " - " + e.getMessage(), e);
			}
		}
		if(applicationOriginData != null && applicationOriginData.length() > 0) {
			try {
				message.applicationOriginData = applicationOriginData;
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [ORIGIN_DATA] - "
						+ applicationOriginData + " - " + e.getMessage(), e);
			}
		}
		if(groupId != null && groupId.length() > 0) {
			try {
				message.groupId = groupId.getBytes();
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [GROUP_ID] - "
						+ groupId + " - " + e.getMessage(), e);
			}
		}
		if(messageSequenceNumber != null && messageSequenceNumber.length() > 0) {
			try {
				message.messageSequenceNumber = Integer.parseInt(messageSequenceNumber);
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [SEQ_NUMBER] - "
						+ messageSequenceNumber + " - " + e.getMessage(), e);
			}
		}
		if(offset != null && offset.length() > 0) {
			try {
				message.offset = Integer.parseInt(offset);
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [OFFSET] - "
						+ offset + " - " + e.getMessage(), e);
			}
		}
		if(messageFlags != null && messageFlags.length() > 0) {
			try {
				// An explicit MESSAGE_FLAGS value replaces the segmentation flag chosen from
				// VERSION above, because it is applied later.
				message.messageFlags = Integer.parseInt(messageFlags);
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [MESSAGE_FLAGS] - "
						+ messageFlags + " - " + e.getMessage(), e);
			}
		}
		if(originalLength != null && originalLength.length() > 0) {
			try {
				message.originalLength = Integer.parseInt(originalLength);
			}
			catch(Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey(
						"ERR_NOT_A_VALID_NUMBER") + " [ORIGINAL_LENGTH] - "
						+ originalLength + " - " + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Returns a generated map with the advanced (MQMD header) properties
	 * of the specified message.
	 * @param message the message to read the header values from
	 * @return a map of header names to header values
	 */
	public static Map<String, Object> getAdvancedProperties(MQMessage message){
		
		// Keys mirror those read by appendAdvancedPropertiesToMessage, minus TARGET_CLIENT and the
		// two _HEX flags. Id, token and group fields stay byte arrays, and int fields are boxed.
		Map<String, Object> advancedProperties = new HashMap<String, Object>();
		
		/* ******************** APPEND MQ HEADER PROPERTIES ******************** */
		advancedProperties.put("ACCOUNTING_TOKEN", message.accountingToken);
		advancedProperties.put("CORRELATION_ID", message.correlationId);
		advancedProperties.put("MESSAGE_ID", message.messageId);
		advancedProperties.put("VERSION", message.getVersion());
		advancedProperties.put("REPORT", message.report);
		advancedProperties.put("MESSAGE_TYPE", message.messageType);
		advancedProperties.put("FEEDBACK", message.feedback);
		advancedProperties.put("FORMAT", message.format);
		advancedProperties.put("BACKOUT_COUNT", message.backoutCount);
		advancedProperties.put("REPLYTO_QUEUENAME", message.replyToQueueName);
		advancedProperties.put("REPLYTO_QUEUEMANAGERNAME", message.replyToQueueManagerName);
		advancedProperties.put("USER_ID", message.userId);
		advancedProperties.put("APPLICATION_ID_DATA", message.applicationIdData);
		advancedProperties.put("PUT_APPLICATION_NAME", message.putApplicationName);
		
		// The put date is converted to java.util.Date. It is left out of the map entirely when it
		// is missing or when conversion throws.
		Calendar dateTime = message.putDateTime;
		if(dateTime != null) {
			try {
				advancedProperties.put("PUT_DATE_TIME", new Date(dateTime.getTimeInMillis()));
			}
			catch(Throwable e) {}
		}
		
		advancedProperties.put("APPLICATION_ORIGIN_DATA", message.applicationOriginData);
		advancedProperties.put("GROUP_ID", message.groupId);
		advancedProperties.put("MESSAGE_SEQ_NUM", message.messageSequenceNumber);
		advancedProperties.put("OFFSET", message.offset);
		advancedProperties.put("MESSAGE_FLAGS", message.messageFlags);
		advancedProperties.put("ORIGINAL_LENGTH", message.originalLength);
		advancedProperties.put("CCSID", message.characterSet);
		advancedProperties.put("MQ_ENCODING", message.encoding);
		advancedProperties.put("EXPIRY", message.expiry);
		advancedProperties.put("PERSISTENCE", message.persistence);
		advancedProperties.put("PRIORITY", message.priority);
		
		return advancedProperties;
	}
	
	/**
	 * Takes the advanced properties of the specified
	 * {@link com.ibm.mq.MQMessage MQMessage} object and adds them to the
	 * session of the adapter set on this
	 * {@link com.norsalor.bridgegate.adapter.mq.MQEngine MQEngine}.
	 * Nothing is done when the given adapter is null.
	 * @param adapter the adapter; null skips adding the values
	 * @param message the message to pull the header information out of
	 */
	public void addAdvancedPropertiesToSession(IAdapter adapter, MQMessage message) {
		// The null check is on the argument, but addValuesToSession writes through the engine's
		// own adapter field. The callers in this class pass that same field.
		if(adapter == null) {
			return;
		}
		Map<String, Object> headers = getAdvancedProperties(message);
		addValuesToSession(headers);
	}
	
	/**
	 * Adds the specified values to the adapter this MQEngine was previously
	 * set to use.  A null adapter will throw an IllegalStateException.
	 * @param headers map of variables to set as session attributes
	 */
	public void addValuesToSession(Map<String, Object> headers) {

		if (adapter == null) {
			throw new IllegalStateException("No adapter has been set on this MQEngine");
		}
		
        // Works on a copy so the caller's map stays unchanged when PUT_DATE_TIME is removed below.
        WFSession session = adapter.getSession();
        IWorkflowItem wfItem = adapter.getWorkFlowItem();
        String wfItemId = wfItem.getId();

        // Make a copy of the custom headers, so we can delete those not needed
        Map<String, Object> workingMap = new HashMap<String, Object>(headers);

        // add specific headers not included in MQ message
		addVariableToSession("COMMIT_TYPE", MQAdapter.getTransactionType(adapter.isTransactional()), session, wfItemId, adapter);
		// PUT_DATE_TIME is stored as the raw object, keeping its Date type, and then removed from
		// the copy so the loop cannot overwrite it with a string. If the map has no such entry,
		// null is stored. COMMIT_TYPE, above, comes from the adapter's transactional flag, not the
		// engine's.
		addVariableToSession("PUT_DATE_TIME", headers.get("PUT_DATE_TIME"), session, wfItemId, adapter, true);
		
		// already added so remove from copy
		workingMap.remove("PUT_DATE_TIME");
		
        // add the rest
        for (Map.Entry<String, Object> entry : workingMap.entrySet()) {
        	Object o1 = entry.getValue();
        	// Byte arrays take the private overload and are stored as hex text. Every other value
        	// is turned into text with String.valueOf and expanded.
        	if(o1 instanceof byte[]) {
        		addVariableToSession(entry.getKey(), (byte[]) o1, session, wfItemId, adapter);
        	}
        	else {
        		addVariableToSession(entry.getKey(), entry.getValue(), session, wfItemId, adapter);
        	}
		}
	}
	
	/**
	 * Stores the bytes as a hex string with no expansion. Unlike the Object overload it has no
	 * null checks or catch, so its exceptions reach the caller.
	 */
	private static void addVariableToSession(String name, byte[] property, WFSession session, String wfItemId, IAdapter adapter) {
		
		// get the hex value of the byte values
		
			session.addWfItemVar(wfItemId, name, TextUtil.getHex(property));
		
	}
	
	/**
	 * Adds the specified property to the session and adapter
	 * @param name the name of the property
	 * @param property the value of the property
	 * @param session the workflow session
	 * @param wfItemId the workflow item ID
	 * @param adapter the adapter associated with the appropriate workflow item/session combination
	 */
	public static void addVariableToSession(String name, Object property, WFSession session, String wfItemId, IAdapter adapter){
		
		// This public entry point always uses string conversion plus expansion.
		addVariableToSession(name, property, session, wfItemId, adapter, false);
	}
	
	/**
	 * With useObject, the raw value is stored whenever a session exists. Otherwise both session
	 * and adapter are required, and the value is turned into a string and expanded first. If
	 * either is missing nothing is stored, and any exception is logged at debug and dropped, so a
	 * bad value never fails the caller.
	 */
	private static void addVariableToSession(String name, Object property, WFSession session, String wfItemId, IAdapter adapter, boolean useObject){
		
		try {
			Log.debug(MQEngine.class, "name="+name+" property="+property
					+" wfItemId="+wfItemId
					+" useObject="+useObject
					+" session is null:"+(session == null)
					+" adapter is null:"+(adapter == null)
			);
			
			if(useObject) {
				if (session != null) {
					session.addWfItemVar(wfItemId, name, property);
				}
			}
			else if((session != null) && (adapter != null)) {
				session.addWfItemVar(wfItemId, name, adapter.expandWithSessionVars(wfItemId, String.valueOf(property), name));
			}
		}
		catch(Exception ex) {
			Log.debug(MQEngine.class, " addVariableToSession() error: ", ex);
		}
	}
	
	/**
	 * Hex text is decoded by TextUtil.hexStringToByteArray. Plain text uses getBytes with the
	 * platform default charset.
	 */
	private byte[] getValue(String headerValue, boolean isHex) {
		byte[] value = null;
		if(isHex) {
			value = TextUtil.hexStringToByteArray(headerValue);
		}
		else {
			value = headerValue.getBytes();
		}
		
		return value;
	}

	/**
	 * Takes the next message through getMessageFromQueue instead of browsing, so it is removed
	 * unless a syncpoint get is later rolled back. MQ tracing is first switched off for the whole
	 * process. MQ errors are recorded and rethrown; any other failure sets the error flag and
	 * returns null.
	 */
	public MQMessage peekMessage(int timeout) throws MQException {
		MQEnvironment.disableTracing();
		MQMessage msg = null;
		try {
			msg = getMessageFromQueue(timeout);
		} catch (MQException e) {
			handleMQSeriesError(e, this.adapter);

			throw e;
		}
		catch (Exception e) {
			setErrorCondition(true);
		}		
		return msg;
	}
	
	/**
	 * Browses the first matching message without removing it and reports whether it has a body.
	 * The queue is opened for browse with exclusive input, so the open fails while another handle
	 * has the queue open for input. That failure happens outside the try and propagates as
	 * MQException.
	 */
	public boolean peekMessage() throws MQException
	{
		boolean result = false;
		
		MQQueue queue = null;
		synchronized(qm) {
			if(messageSelector != null) {
				((BGQueueManager) qm).setSelectionString(messageSelector);
			}
			else {
				((BGQueueManager) qm).setSelectionString(null);
			}
			queue = qm.accessQueue(queue_name, MQConstants.MQOO_BROWSE 
		                                                | MQConstants.MQOO_INPUT_EXCLUSIVE);           
			((BGQueueManager) qm).setSelectionString(null);
		}
		
		MQGetMessageOptions gmo = new MQGetMessageOptions();

		// for peek
		gmo.options = MQConstants.MQGMO_WAIT
					| MQConstants.MQGMO_BROWSE_FIRST			// look at the message, don't consume it
					| MQConstants.MQGMO_LOGICAL_ORDER
					| MQConstants.MQGMO_COMPLETE_MSG
					| MQConstants.MQGMO_ALL_SEGMENTS_AVAILABLE
					;
						
		MQMessage myMessage = new MQMessage();
		myMessage.messageFlags = MQConstants.MQMF_SEGMENTATION_ALLOWED;
		// Version 2 of the descriptor is needed for the logical-order and segment options set in
		// gmo.
		myMessage.setVersion(2);		
		
		try
		{
			myMessage.clearMessage();
			
			queue.get(myMessage, gmo);

			// A zero-length message counts as not found, the same as no message at all.
			if (myMessage.getMessageLength() > 0) {
				result = true;
				appendStatusMessage(LocalizedText.encodeKey("FRG_MQ_MSG_FOUND_PEEK"));
			}
		}
		catch (MQException ex) {
			// Any MQ reason, including no message available, simply yields false, without calling
			// handleMQSeriesError.
			result = false;
		} 
		catch (IOException iex) {
			String msg = createDetailedErrorMessage(qm != null ? qm.getName() : null, queue_name);
			Log.error(MQEngine.class, msg, iex);

			result = false;
		} 
		finally {
			try {
	       		queue.close();
			}
			catch(Exception e) {}
		}
		
		return result;
	}

	/**
	 * Returns the queue's current depth; the queue is opened for inquire plus default input. The
	 * depth counts the whole queue, not only messages matching the selector. MQ errors are
	 * recorded and rethrown, and any other failure returns 0.
	 */
	public int getQueueDepth() throws MQException {

		int depth = 0;
		
		MQQueue queue = null;
		synchronized(qm) {
			if(messageSelector != null) {
				((BGQueueManager) qm).setSelectionString(messageSelector);
			}
			else {
				((BGQueueManager) qm).setSelectionString(null);
			}
			
		    queue = qm.accessQueue(queue_name, MQConstants.MQOO_INQUIRE | MQConstants.MQOO_INPUT_AS_Q_DEF);           
			((BGQueueManager) qm).setSelectionString(null);
		}
		
		try {
			
		    depth = queue.getCurrentDepth();
			
		    
		} catch (MQException e) {
			handleMQSeriesError(e, this.adapter);

			throw e;
		} catch (Exception e) {}
		finally {
			try {
	       		queue.close();
			}
			catch(Exception e) {}
		}
		

		return depth;
	}

	/**
	 * A negative timeout means no wait, so this returns or fails at once. handleTimeout records
	 * TIMED_OUT as FALSE for it.
	 */
	public ByteArrayOutputStream getMessage() throws Exception
	{
		return getMessageStream(-999);
	}

	/**
	 * Gets one message and returns its body, copying its header and user-property values into the
	 * session. Every failure becomes BridgeGateException. An empty queue sets the item status to
	 * success-no-data and throws with a null message, so callers can tell that case apart by
	 * status or by the MQException cause.
	 */
	public ByteArrayOutputStream getMessageStream(int timeoutSecs) throws Exception
	{
      ByteArrayOutputStream boas = null;

		try
		{
			MQMessage message = getMessageFromQueue(timeoutSecs);
			boas = buildOutputStreamFromMessage(message);
        }
    	catch (NullPointerException npe) {
    		throw new BridgeGateException(npe.getMessage(), npe);
		}
		catch(MQException mqe) {
			String errMessage = null;
		   if(mqe.getReason() == MQConstants.MQRC_NO_MSG_AVAILABLE) {
			   	appendStatusMessage(LocalizedText.encodeKey("MQ_NO_MSG_AVAILABLE"));
				setStatus(IWorkflowStatus.STATUS_SUCCESS_NO_DATA);
				// TIMED_OUT is set for both empty-queue and other MQ failures. It is TRUE whenever
				// timeoutSecs is zero or more.
				handleTimeout(mqe, this.adapter, timeoutSecs);
		   }
		   else {
				// log the error
			   handleMQSeriesError(mqe, this.adapter);
				handleTimeout(mqe, this.adapter, timeoutSecs);

				errMessage = mqe.toString();
		   }
		   
			throw new BridgeGateException(errMessage, mqe);
		}
		catch (Exception e) {
			throw new BridgeGateException(e.toString(), e);
		}

		return boas;
	}
	
	/**
	 * Opens the queue, gets one message with options chosen from timeoutSecs, and always tries to
	 * close the queue. Closing does not end a syncpoint get; it stays pending on the queue manager
	 * until commit or rollback. MQException, including no message available, goes to the caller.
	 */
	public MQMessage getMessageFromQueue(int timeoutSecs) throws MQException
	{
		MQQueue queue = null;
		try {
		
			synchronized(qm) {
			
				// The selector must be in force while the queue is opened. It is cleared right
				// after so later opens on this shared manager do not inherit it.
				if(messageSelector != null) {
					((BGQueueManager) qm).setSelectionString(messageSelector);
				}
				
				// open the queue
			    queue = qm.accessQueue(queue_name, MQConstants.MQOO_INQUIRE 
			                                                | MQConstants.MQOO_INPUT_AS_Q_DEF);           
				((BGQueueManager) qm).setSelectionString(null);
			}
							
			MQMessage message = new MQMessage();
							      			        
			MQGetMessageOptions gmo = new MQGetMessageOptions();
	
			message.messageFlags = MQConstants.MQMF_SEGMENTATION_ALLOWED;
	
			// A negative value means no wait and none of the logical-order or complete-message
			// options. A positive value goes into waitInterval, which MQ reads as milliseconds.
			// Zero means waiting without limit (-1) and failing if the queue manager quiesces. For
			// example, getMessage's -999 takes the first branch.
			if(timeoutSecs < 0) {
				gmo.options = MQConstants.MQGMO_NO_WAIT 				// return at once if no message
						;
			}
			else if(timeoutSecs > 0) {
				gmo.waitInterval = timeoutSecs;
				gmo.options = MQConstants.MQGMO_WAIT 					// wait up to waitInterval
						| MQConstants.MQGMO_LOGICAL_ORDER
						| MQConstants.MQGMO_COMPLETE_MSG
						| MQConstants.MQGMO_ALL_SEGMENTS_AVAILABLE
						;
			}
			else {
				gmo.waitInterval = -1;
				gmo.options = MQConstants.MQGMO_WAIT 					// wait forever using -1 to denote forever
						| MQConstants.MQGMO_FAIL_IF_QUIESCING
						| MQConstants.MQGMO_LOGICAL_ORDER
						| MQConstants.MQGMO_COMPLETE_MSG
						| MQConstants.MQGMO_ALL_SEGMENTS_AVAILABLE;
			}
	
			if (qmProperties.isTransactional()) {
				// use transactions
				gmo.options |= MQConstants.MQGMO_SYNCPOINT;
			}
			
		    appendStatusMessage(LocalizedText.encodeKey("MQ_READING_DATA"));
		    
		    queue.get(message, gmo);
			
			appendStatusMessage(LocalizedText.encodeKey("MQ_DONE_READING_DATA"));
	
		    // Depth is checked after the get, while the queue is still open with the inquire
		    // option.
		    logCurrentDepth(queue);
		    
		    return message;
		}
		finally {
   			// If accessQueue threw, queue is null and this close fails inside its own catch, so
   			// the original exception still propagates.
   			try {
   	       		queue.close();
			}
			catch(Exception e) {}
		}
	}
	
	/**
	 * Reports only when an adapter is set and messages remain. For example, a depth of 3 appends
	 * FRG_MQ_LEFT_IN_QUEUE with the argument '3'.
	 */
	private void logCurrentDepth(MQQueue queue) throws MQException {

		if(this.adapter != null) {
			// log current queue depth
		    int depth = queue.getCurrentDepth();
		    if(depth > 0) {
		    	EncodeableMessage encMsg = new EncodeableMessage("FRG_MQ_LEFT_IN_QUEUE");
		    	encMsg.addArgument(""+depth);
		    	appendStatusMessage(LocalizedText.encodeMessage(encMsg));
		    }
		}
	}
	
	public ByteArrayOutputStream buildOutputStreamFromMessage(MQMessage message) throws Exception {
		// getDataLength is the number of unread bytes, so the buffer holds exactly the body from
		// the current read position.
		int buf_size = message.getDataLength();
       byte[] buf = new byte[buf_size];

       // User properties are read before readFully. Both this and the header copy below are
       // skipped when no adapter is set.
       if(this.adapter != null) {
    	   processMessageProperties(this.adapter, message);
       }
       
       message.readFully(buf);
       
       // add received values to session
       addAdvancedPropertiesToSession(this.adapter, message);
       
       ByteArrayOutputStream boas = new ByteArrayOutputStream();
       boas.write(buf);
       
       return boas;
	}

	/**
	 * Collects every property under the usr folder, using MQ's '%' wildcard in getPropertyNames,
	 * into a map of raw values. Each one is also stored in the session as expanded text. adapter
	 * must be non-null because its session and item are read at once. Returns an empty map when
	 * the message has no user properties.
	 */
	public Map<String, Object> processMessageProperties(IAdapter adapter,
			MQMessage message) throws Exception {
		
		Map<String, Object> userProperties = new HashMap<String, Object>();
		
		WFSession session = adapter.getSession();
		IWorkflowItem wfItem = adapter.getWorkFlowItem();
		String wfItemId = wfItem.getId();
		
		Enumeration pNames = message.getPropertyNames("usr.%");
		while (pNames.hasMoreElements()){ 
			// Names are converted with toString and interned. Values are kept as the objects MQ
			// returns.
			String tKey = pNames.nextElement().toString().intern();
			Object tvalue = message.getObjectProperty(tKey);
			userProperties.put(tKey,  tvalue);
			addVariableToSession(tKey, tvalue, session, wfItemId, adapter);
		}
		return userProperties;
	}
	
	private void setStatus(String status) {

		if(this.adapter != null) {
			this.adapter.getWorkFlowItem().setStatus(status);
		}
	}
	
	/**
	 * Without an adapter, status text goes to the info log instead.
	 */
	private void appendStatusMessage(String msg) {

		if(this.adapter != null) {
			this.adapter.getWorkFlowItem().appendStatusMessage(msg);
		}
		else {
			Log.info(getClass(), msg);
		}
	}
	public void log(String s) {
		Log.debug(getClass(), s);
	}
	
	/**
	 * Commits the queue manager's whole unit of work, including syncpoint puts and gets by other
	 * engines that share this cached manager. It uses getQueueManager, so it never opens a
	 * connection; with none available it returns false. Errors are wrapped in BridgeGateException.
	 */
	public boolean commit() throws BridgeGateException
	{
		boolean committed = false;
		try {
			if(getQueueManager() != null) {
				qm.commit();
				committed = true;
				appendStatusMessage(LocalizedText.getLocalizedString("FRG_COMMIT_COMPLETED"));
			}
		}
		catch (Exception e) {
			throw new BridgeGateException(e.getMessage(), e);
		}
		
		return committed;
	}

	/**
	 * Mirrors commit using backout. This returns messages taken under syncpoint to their queues
	 * and discards puts made under syncpoint.
	 */
	public boolean rollback() throws BridgeGateException
	{
		boolean rolledBack = false;
		try {
			if(getQueueManager() != null) {
				qm.backout();
				rolledBack = true;
				appendStatusMessage(LocalizedText.getLocalizedString("FRG_ROLLBACK_COMPLETED"));
			}
		}
		catch(Exception e) {
			throw new BridgeGateException(e.getMessage(), e);
		}
		
		return rolledBack;
	}

	public String getQueueName() {
		return queue_name;
	}

	public String getHost() {
		String host = null;
		if(qmProperties != null) {
			host = qmProperties.getHost();
		}
		
		return host;
	}

	/**
	 * Records TIMED_OUT as TRUE for any timeout of zero or more, and FALSE for negative no-wait
	 * calls. The status message shows timeoutSecs divided by 1000 with integer division, so 30000
	 * shows 30 and 500 shows 0. Any failure, such as a null adapter, is logged at debug and
	 * ignored.
	 */
	public void handleTimeout(MQException mqe, IAdapter adapter, int timeoutSecs) {

		try {
		    WFSession wfSession = adapter.getSession();
		    IWorkflowItem wfItem = adapter.getWorkFlowItem();
		    String wfItemId = wfItem.getId();
		    if(timeoutSecs >= 0) {
		    	wfSession.addWfItemVar(wfItemId, "TIMED_OUT", "TRUE");
		    	EncodeableMessage encMsg = new EncodeableMessage("FRG_MQ_TIMEOUT_SECS");
		    	encMsg.addArgument(""+timeoutSecs/1000);
		    	wfItem.appendStatusMessage(LocalizedText.encodeMessage(encMsg));
		    }
		    else {
		    	wfSession.addWfItemVar(wfItemId, "TIMED_OUT", "FALSE");
		    }
		}
		catch(Throwable th) {
			Log.debug(getClass(), th);
		}
	}
	
	/**
	 * Records an MQ failure on the workflow item, and DATA_FOUND is always set FALSE. Reason codes
	 * that MQExceptionCodeHandler marks reportable also set the error flag, COMMUNICATION_ERROR
	 * TRUE and a communication error on the status container. Get-inhibited and shutdown-type
	 * codes add status text, and others are only logged at debug. With a null adapter the first
	 * line throws and is caught, so nothing is recorded, not even the error flag.
	 */
	public void handleMQSeriesError(MQException mqe, IAdapter adapter) {
		
		try {
		    WFSession wfSession = adapter.getSession();
		    IWorkflowItem wfItem = adapter.getWorkFlowItem();
		    String wfItemId = wfItem.getId();
		    wfSession.addWfItemVar(wfItemId, "DATA_FOUND", "FALSE");
		    
	    	if(MQExceptionCodeHandler.isReportableError(mqe.reasonCode)) {
				setErrorCondition(true);
				wfSession.addWfItemVar(wfItemId, "COMMUNICATION_ERROR", "TRUE");
			}

			if(mqe.reasonCode == MQConstants.MQRC_GET_INHIBITED) {
				appendStatusMessage(LocalizedText.encodeKey("FRG_MQ_GET_INHIBITED"));
			}
			else if (mqe.reasonCode == MQConstants.MQRC_Q_MGR_QUIESCING) {
				appendStatusMessage(LocalizedText.encodeKey("FRG_MQ_Q_MGR_SHUTDOWN"));
			}
			else if (mqe.reasonCode == MQConstants.MQRC_Q_MGR_STOPPING) {
				appendStatusMessage(LocalizedText.encodeKey("FRG_MQ_Q_MGR_SHUTDOWN"));
			}
			else if (mqe.reasonCode == MQConstants.MQRC_CONNECTION_BROKEN) {
				appendStatusMessage(LocalizedText.encodeKey("FRG_MQ_Q_MGR_SHUTDOWN"));
			}
			else if (mqe.reasonCode == MQConstants.MQRC_UNEXPECTED_ERROR) {
				Log.debug(getClass(), mqe);
			}
			else {
				// log the error
				String errorKey = MQExceptionCodeHandler.getErrorMessageFor(mqe.reasonCode);
				String errorMessage = LocalizedText.encodeKey(errorKey);
				Log.debug(getClass(), errorMessage);
			}

	    	if(MQExceptionCodeHandler.isReportableError(mqe.reasonCode)) {
				// report the error on the status container
				String errorKey = MQExceptionCodeHandler.getErrorMessageFor(mqe.reasonCode);
				String errorMessage = LocalizedText.encodeKey(errorKey);
				wfSession.getStatusContainer(wfItemId).addCommunicationError(errorMessage);
	    	}
		}
		catch(Throwable th) {
			Log.debug(getClass(), " handleMQSeriesError() ", th);
		}
	}

	/**
	 * Lets callers check whether the latest send or a reportable MQ error failed. sendMessage
	 * clears the flag at the start of each send.
	 */
	public synchronized boolean isErrorCondition() {
		return errorCondition;
	}

	public synchronized void setErrorCondition(boolean errorCondition) {
		this.errorCondition = errorCondition;
	}

	public synchronized IAdapter getAdapter() {
		return adapter;
	}

	public synchronized void setAdapter(IAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean isTransactional() {

		boolean transactional = false;
		if(qmProperties != null) {
			transactional = qmProperties.isTransactional();
		}
		
		return transactional;
	}

	/**
	 * Builds a 'key=value ' pair, with a trailing space, for each name that is non-empty. For
	 * example, ('QM1', 'Q1') gives the QUEUE_MANAGER key, '=QM1 ', the QUEUE_NAME key and '=Q1 ',
	 * while two nulls give an empty string.
	 */
	public static String createDetailedErrorMessage(String qManagerName, String qName) {
		StringBuffer sb = new StringBuffer();

		if(qManagerName != null && !qManagerName.isEmpty()) {
			sb.append(LocalizedText.encodeKey("QUEUE_MANAGER"))
			.append("=")
			.append(qManagerName)
			.append(" ")
			;
		}
		if(qName != null && !qName.isEmpty()) {
			sb.append(LocalizedText.encodeKey("QUEUE_NAME"))
			.append("=")
			.append(qName)
			.append(" ")
			;
		}
		return sb.toString();
	}

	/**
	 * Returns the current manager, otherwise one cached on the workflow session under
	 * qmProperties, otherwise a newly opened one. The session lock makes lookup and caching one
	 * step, so engines on one session open a single connection. Without an adapter there is no
	 * cache, and each null qm opens a new connection.
	 */
	public MQQueueManager getOrOpenQueueManager() throws Exception {
		
		if(qm == null) {
			Hashtable props = getProps();
			
			String qManager = qmProperties.getqManager();					
			if(adapter == null) {
				openQueueManager(qManager, props);
			}
			else {
				// reuse the queue manager cached on the workflow session, if any
				WFSession wfSession = getWorkflowSession(adapter);
				synchronized(wfSession) {
					qm = wfSession.getCachedMQQueueManager(qmProperties);
					if(qm == null) {
						openQueueManager(qManager, props);
						wfSession.addCachedMQQueueManager(qmProperties, qm);
					}
				}
			}
		}
		return qm;
	}
	
	// returns the current or session-cached queue manager without opening a new one
	public MQQueueManager getQueueManager() throws Exception {
		
		// Lookup only. Returns null when nothing is open or cached, which commit and rollback
		// treat as nothing to do.
		if(qm == null && adapter != null) {
			WFSession wfSession = getWorkflowSession(adapter);
			synchronized(wfSession) {
				qm = wfSession.getCachedMQQueueManager(qmProperties);
			}
		}
		return qm;
	}

	/**
	 * Translates qmProperties into the Hashtable keys that MQQueueManager reads. A null host is
	 * left out, and a null or empty host switches the transport to bindings mode. A host of '' is
	 * still stored, and openQueueManager also treats it as bindings.
	 */
	public Hashtable getProps() {
		Hashtable props = new Hashtable();
		if(qmProperties.getHost() != null) {
			props.put("hostname", qmProperties.getHost());
		}
		props.put("port", qmProperties.getPort());
		props.put("channel", qmProperties.getChannel());
		if(qmProperties.getCipher() != null) {
			props.put(MQConstants.SSL_CIPHER_SUITE_PROPERTY, qmProperties.getCipher());
			// A cipher name containing '_AES_' also requires FIPS-certified SSL. For example,
			// TLS_RSA_WITH_AES_128_CBC_SHA sets it, while a name without that substring does not.
			if(qmProperties.getCipher().contains("_AES_")) {
				props.put(MQConstants.SSL_FIPS_REQUIRED_PROPERTY, true);
			}
		}
		if(qmProperties.getHost() == null || qmProperties.getHost().isEmpty()) {
			props.put("transport", "MQSeries Bindings");
			appendStatusMessage(LocalizedText.encodeKey("MQ_BINDING_MODE_USE"));
		}
		return props;
	}
}
