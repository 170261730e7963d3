/*
 * Consumes messages from one Kafka topic on its own thread and hands each record to a new
 * KafkaWorker. The constructor reads connection settings from the first GetData node of the
 * service's workflow, merges the adapter attributes and expands session variables in them, then
 * builds and subscribes the consumer. run() polls while keepAlive holds and the server is
 * processing real-time data, skips polling while isReading is true, and commits asynchronously
 * after each batch. cancel(), removal of the last workflow, or a polling error clears keepAlive;
 * the loop then closes the consumer and drains the service's worker group.
 */
package com.norsalor.bridgegate.services.kafka;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.adapter.KafkaAdapter;
import com.norsalor.bridgegate.adapter.kafka.KafkaConstants;
import com.norsalor.bridgegate.adapter.kafka.KafkaUtils;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.services.jms.JMSManager;
import com.norsalor.bridgegate.services.mq.IMQListener;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.security.auth.SecurityProtocol;

public class KafkaListener extends Thread implements IMQListener {
	BridgeGateController bc = BridgeGateController.getInstance();
	List<Service> workflowsToExecute = new ArrayList<Service>();
	String host = "";
	private String rtpName = null;
	private Service service = null;

	/**
	 * Written by cancel() and handleCriticalError() and read on every pass of the run() loop;
	 * volatile so that a change made from another thread is seen by the loop.
	 */
	volatile boolean keepAlive = true;
	/**
	 * run() sets this to true before handing a record to a worker, and while it stays true each
	 * pass sleeps 100 ms instead of polling; this class never clears it.
	 */
	public boolean isReading = false; 

	private KafkaWorker worker = null;
	private IAdapter ia = null;
	String bootstrapServers = null;
	String groupId = null;
	String keyDeserializer = null;
	String valueDeserializer = null;
	String maxPollRecords = null;
	String enableAutoCommit = null;
	String autoOffsetReset = null;
	String topicName = null;
	String userName = null;
	String password = null;
	String sslType = null;
	String keystore = null;
	String keystorePwd = null;
	String truststore = null;
	String truststorePwd = null;
	String keyPwd = null;
	/**
	 * Poll wait in milliseconds, used by both run() and pop(); replaced by the TIMEOUT attribute
	 * only when that value passes the integral check.
	 */
	long timeout = 1000L;
	
	static final long DEFAULT_CLOSE_TIMEOUT_MS = 30000;
	
	/**
	 * Shared by run(), pop() and commitOffset(); a Kafka consumer must only be used from one
	 * thread at a time.
	 */
	Consumer<String, String> consumer;

	/**
	 * The tName argument names the thread, but the topicName field is later overwritten with the
	 * TOPIC_NAME attribute before the consumer subscribes.
	 */
	public KafkaListener(String tName, String rtpName, Service svc) {
		topicName = tName; 
		setRtpName(rtpName);
		setService(svc);
		setName("KafkaListener["+tName+"]");
		// determine what node to listen to
		WorkflowGroup wfGroup = BridgeGateController.getInstance().getWfGroupByName(svc.getAccountName(), svc.getWFGroup());
		Workflow wf = wfGroup.getWorkflowByName(svc.getContainingWorkflow());
		GetData gd = wf.getFirstGetData(); // get the first kafka node
		// ACCOUNT is stored in the node's attribute map before the adapter is obtained from that
		// node.
		gd.getAdapterAttribMap().put("ACCOUNT", svc.getAccountName());
		ia = gd.getAdapter(gd.getWfSession()!=null?gd.getWfSession():new WFSession()); // get the ia
		try {
			Account acct = AdminPersister.getInstance().getAccountByName(svc.getAccountName());
			// A missing or nameless stored account is replaced by a bare Account carrying the
			// service's account name; a failed lookup only logs, and construction continues.
			if (acct==null || acct.getAccountName()==null)
				acct = new Account(svc.getAccountName());
			ia.getSession().setAccount(acct);
		} catch (Exception e) {
			Log.warn(getClass(), "Could not retrieve account information for service "+rtpName+": "+e.getMessage());
			Log.debug(getClass(), () -> e);
		}
		Map<String, Object> adapterAttributeMap = ia.getAdapterAttributeMap();
		if (adapterAttributeMap == null) adapterAttributeMap = new HashMap<String, Object>();
		// When the adapter itself has no attributes, the GetData node's own attribute map is used
		// as the source for the merge.
		if (adapterAttributeMap.isEmpty() && gd.getAdapterAttribMap()!=null && !gd.getAdapterAttribMap().isEmpty())
			adapterAttributeMap = gd.getAdapterAttribMap();
		Map<String, Object> mergedMap = AdapterFactory.getMergedMap(adapterAttributeMap);
		String id = gd.getId();
		String bootstrapServers = (String) mergedMap.get("BOOTSTRAP_SERVERS_CONFIG");
		String groupId = (String) mergedMap.get("GROUP_ID_CONFIG");
		String keyDeserializer = (String) mergedMap.get("KEY_DESERIALIZER_CLASS_CONFIG");
		String valueDeserializer = (String) mergedMap.get("VALUE_DESERIALIZER_CLASS_CONFIG");
		String maxPollRecords = (String) mergedMap.get("MAX_POLL_RECORDS_CONFIG");
		String enableAutoCommit = (String) mergedMap.get("ENABLE_AUTO_COMMIT_CONFIG");
		String autoOffsetReset = (String) mergedMap.get("AUTO_OFFSET_RESET_CONFIG");
		String topicName = (String) mergedMap.get("TOPIC_NAME");
		// emptyToNull turns blank strings into null, so createConsumer treats a blank credential
		// and a missing one the same way.
		String userName = emptyToNull(mergedMap.get("USERNAME"));
		String password = emptyToNull(mergedMap.get("PASSWORD"));
		String sslType = emptyToNull(mergedMap.get("SSL_TYPE"));
		String keystore = emptyToNull(mergedMap.get("KEYSTORE"));
		String keystorePwd = emptyToNull(mergedMap.get("KEYSTORE_PWD"));
		String truststore = emptyToNull(mergedMap.get("TRUSTSTORE"));
		String truststorePwd = emptyToNull(mergedMap.get("TRUSTSTORE_PWD"));
		String keyPwd = emptyToNull(mergedMap.get("KEY_PWD"));
		// expand all session vars
		bootstrapServers = ia.expandWithSessionVars(id, bootstrapServers, "BOOTSTRAP_SERVERS_CONFIG");
		groupId = ia.expandWithSessionVars(id, groupId, "BOOTSTRAP_SERVERS_CONFIG");
		keyDeserializer = ia.expandWithSessionVars(id, keyDeserializer, "KEY_DESERIALIZER_CLASS_CONFIG");
		valueDeserializer = ia.expandWithSessionVars(id, valueDeserializer, "VALUE_DESERIALIZER_CLASS_CONFIG");
		maxPollRecords = ia.expandWithSessionVars(id, maxPollRecords, "MAX_POLL_RECORDS_CONFIG");
		enableAutoCommit = ia.expandWithSessionVars(id, enableAutoCommit, "ENABLE_AUTO_COMMIT_CONFIG");
		autoOffsetReset = ia.expandWithSessionVars(id, autoOffsetReset, "AUTO_OFFSET_RESET_CONFIG");
		topicName = ia.expandWithSessionVars(id, topicName, "TOPIC_NAME");
		userName = ia.expandWithSessionVars(id, userName, "USERNAME");
		password = ia.expandWithSessionVars(id, password, "PASSWORD");
		sslType = ia.expandWithSessionVars(id, sslType, "SSL_TYPE");
		keystore = ia.expandWithSessionVars(id, keystore, "KEYSTORE");
		keystorePwd = ia.expandWithSessionVars(id, keystorePwd, "KEYSTORE_PWD");
		truststore = ia.expandWithSessionVars(id, truststore, "TRUSTSTORE");
		truststorePwd = ia.expandWithSessionVars(id, truststorePwd, "TRUSTSTORE_PWD");
		keyPwd = ia.expandWithSessionVars(id, keyPwd, "KEY_PWD");

		try {
			String timeoutStr = (String) mergedMap.get("TIMEOUT");
			timeoutStr = ia.expandWithSessionVars(id, timeoutStr, "TIMEOUT");
			// Only a value that passes the integral check is used; one that fails the check or
			// Long.parseLong keeps the default of 1000 ms.
			if (TextUtil.isIntegralNumeric(timeoutStr)) {
				timeout = Long.parseLong(timeoutStr);
			}
		} catch (Exception e) {} // swallow and use default
		
		try {
			// resolve short deserializer names to their full class names
			keyDeserializer = KafkaUtils.getCLassName(keyDeserializer);
			valueDeserializer = KafkaUtils.getCLassName(valueDeserializer);
		} catch(Exception e) {e.printStackTrace();}
		// The settings were resolved into locals, and they are copied to the fields here because
		// createConsumer reads the fields, so connectToTopic must run after these assignments.
		this.ia = ia;
		this.bootstrapServers = bootstrapServers;
		this.groupId = groupId;
		this.keyDeserializer = keyDeserializer;
		this.valueDeserializer = valueDeserializer;
		this.maxPollRecords = maxPollRecords;
		this.enableAutoCommit = enableAutoCommit;
		this.autoOffsetReset = autoOffsetReset;
		this.topicName = topicName;
		this.userName = userName;
		this.password = password;
		this.sslType = sslType;
		this.keystore = keystore;
		this.keystorePwd = keystorePwd;
		this.truststore = truststore;
		this.truststorePwd = truststorePwd;
		this.keyPwd = keyPwd;
		connectToTopic(topicName);
	}
	
	/**
	 * Creates the consumer only when none exists, so repeated calls reuse it.
	 */
	private void connectToTopic(String topicName) {
		if(consumer==null) 
			consumer = createConsumer(topicName);
	}
	
	private Consumer<String, String> createConsumer(String topicName) {
		final Properties props = new Properties();
		props.put("bootstrap.servers", bootstrapServers);
		props.put("group.id", groupId);
		props.put("key.deserializer", keyDeserializer);
		props.put("value.deserializer", valueDeserializer);
		props.put("max.poll.records", maxPollRecords);
		// Auto-commit interval and session timeout are fixed at 1 s and 30 s whatever the node
		// configures.
		props.put("enable.auto.commit", enableAutoCommit.toLowerCase());
		props.put("auto.commit.interval.ms", "1000");
		props.put("session.timeout.ms", "30000");
		props.put("auto.offset.reset", autoOffsetReset);
		// Username and password together select SASL PLAIN over plaintext; only when they are
		// absent does a keystore with both its passwords select SSL client authentication.
		if (userName!=null && !userName.isEmpty() && password!=null && !password.isEmpty()) {
			props.put("security.protocol", SecurityProtocol.SASL_PLAINTEXT.name);
			props.put("sasl.mechanism", "PLAIN");
			props.put("sasl.jaas.config", "org.apache.kafka.common.security.plain.PlainLoginModule required username=\""+ jaasQuote(userName)+ "\" password=\""+ jaasQuote(password)+ "\";");
		} else if (keystore!=null && !keystore.isEmpty() 
				&& keystorePwd!=null && !keystorePwd.isEmpty()
				&& keyPwd!=null && !keyPwd.isEmpty()) {
			props.put("security.protocol", SecurityProtocol.SSL.name);
			props.put("ssl.keystore.location", keystore);
			props.put("ssl.keystore.password", keystorePwd);
			props.put("ssl.key.password", keyPwd);
			props.put("ssl.protocol", sslType);
			List<String> enabledProtocols = new ArrayList<String>();
			enabledProtocols.add("TLSv1.3");
			enabledProtocols.add("TLSv1.2");
			enabledProtocols.add("TLSv1.1");
			enabledProtocols.add("TLSv1");			
			props.put("ssl.enabled.protocols", enabledProtocols);
			props.put("ssl.client.auth", "required");
		}
		// A truststore is added unless sslType is NONE, upgrading the protocol to SASL_SSL when
		// SASL was chosen, otherwise to SSL; for example, a username, a password and a truststore
		// give SASL_SSL with PLAIN.
		if (!"NONE".equalsIgnoreCase(sslType) && truststore!=null && !truststore.isEmpty()
				&& truststorePwd!=null && !truststorePwd.isEmpty()) {
			props.put("security.protocol", props.containsKey("sasl.jaas.config") ? SecurityProtocol.SASL_SSL.name : SecurityProtocol.SSL.name);
			props.put("ssl.truststore.location", truststore);
			props.put("ssl.truststore.password", truststorePwd);
		}
		Consumer<String, String> consumer = new KafkaConsumer<String, String>(props);
		// Subscribing does not fetch anything yet; partitions are assigned during the first poll.
		consumer.subscribe(Collections.singletonList(topicName));
		return consumer;
	}

	// escapes a value for use inside a quoted JAAS config option
	private static String jaasQuote(String value) {
		// Backslashes are escaped first so that the backslashes added for quotes are not doubled;
		// for example a"b\ becomes a\"b\\.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * Returns the first record of the first non-empty batch, or null after repeated empty polls.
	 * Because the counter is compared before it is incremented, a limit of 3 lets empty polls with
	 * counts 0 to 3 continue and breaks on the fifth, so a silent topic waits about five times the
	 * timeout.
	 */
	public ConsumerRecord<String, String> pop() throws Exception {
		if(consumer == null) consumer = createConsumer(topicName);
		ConsumerRecord<String, String> record = null;
		int totalFetchAttempts = 0;
		int maxFetchAttempts = KafkaConstants.MAX_NO_MESSAGE_FOUND_COUNT;
		while(true) {
			ConsumerRecords<String, String> consumerRecords = consumer.poll(Duration.ofMillis(timeout));
			if (consumerRecords.count() == 0) {
				if(totalFetchAttempts++ > maxFetchAttempts)
					break;
				else
					continue;
			}
			record = consumerRecords.iterator().next();
			if (record != null) {
				// commitAsync() commits the offsets of the whole batch returned by the last poll,
				// not only the returned record.
				consumer.commitAsync();
				break;
			}
		}
		return record;
	}
	
	@Override
	public void run() {
		
		// determine what node to listen to
		WorkflowGroup wfGroup = BridgeGateController.getInstance().getWfGroupByName(service.getAccountName(), service.getWFGroup());
		Workflow wf = wfGroup.getWorkflowByName(service.getContainingWorkflow());
		GetData gd = wf.getFirstGetData(); // get the first getData node
		gd.getAdapterAttribMap().put("ACCOUNT", service.getAccountName());
		// The adapter is fetched again here with the workflow's session, replacing the one built
		// in the constructor.
		ia = gd.getAdapter((wf.getWfSession()!=null)?wf.getWfSession():new WFSession()); // get the ia
		
		try {
			// Thread.sleep throws InterruptedException when the thread is interrupted; it reaches
			// the outer catch and is reported through logAndNotify.
			while(keepAlive && !Thread.currentThread().isInterrupted()) {
				// only poll while the system is processing real-time data
				if(SystemManager.isProcessingRealTimeData(SystemManager.getLocalServerStats())) {
					Log.debug(getClass(), () -> "Polling kafka topic: " + topicName);
					if(!isReading) {
						try {
							ConsumerRecords<String, String> records = consumer.poll(Duration.ofMillis(timeout));
							if(records != null && !records.isEmpty()) {
								for (ConsumerRecord<String, String> record : records) {
									if (Log.isDebug(KafkaListener.class)) Log.debug(KafkaListener.class, () -> "Key: "+record.key() + ", Partition: "+record.partition() + ", Offset:" + record.offset());
									if(record != null) {
										isReading = true;
										// A new worker is made for each record; the field keeps
										// only the last one, which the finally block flags at
										// shutdown.
										worker = new KafkaWorker(this);
										worker.doExecute(record);
									}
								}
								// Offsets are committed only after every record of the batch has
								// been handed to a worker.
								consumer.commitAsync();
							}
						} catch (Exception e) {
							logError(e);
							handleCriticalError();
						}
					} else
						Thread.sleep(100);
				} else {
					Thread.sleep(100);
				}
			}
		} catch(Exception e) {
			logAndNotify(e);
		} finally {
			try {
				// close() may block for up to DEFAULT_CLOSE_TIMEOUT_MS while it finishes pending
				// commits.
				if (consumer!=null) consumer.close(Duration.ofMillis(DEFAULT_CLOSE_TIMEOUT_MS));
			} catch (Exception e) {
				Log.debug(getClass(), () -> "Exception closing the  Kafka consumer. " + e.getMessage(), e);
			}
			try {
				if (worker != null)
					worker.serviceShutdown = true;
				// The worker group is told no more work is coming, is waited on until its work is
				// done, and only then closed.
				if(service!=null && service.hasWorkerGroup()) {
					service.getWorkerGroup().finishedAddingWork();
					service.getWorkerGroup().waitUntilFinished();
					service.closeWorkerGroup();
				}
			} catch(Exception e) {
				Log.debug(getClass(), () -> "Exception stopping WorkerGroup. " + e.getMessage(), e);
			}
		}
		Log.info(getClass(), " run() KafkaListener shut down:" + getUniqueSvcKey(gd));
	}

	/**
	 * Builds topic/account/group/workflow/service/maxThreads, for example
	 * orders/acct/grp/wf/svc/4, then appends "|" and the adapter's own key when both the node and
	 * the adapter exist; any exception, including the cast to KafkaAdapter, is logged and the
	 * partial key is returned.
	 */
	public String getUniqueSvcKey(GetData gd) {
		String retVal = "";
		try {
			if (service != null)
				retVal = topicName + "/" + service.getAccountName() + "/" + service.getWFGroup() + "/" + service.getContainingWorkflow() + "/" + service.getName() + "/" + service.getMaxConcurrentWorkflowThreads();
			if (gd != null && ia != null)
				retVal += "|" + ((KafkaAdapter) ia).getUniqueSvcKey(gd.getAdapterAttribMap());
		} catch (Exception e) {
			Log.error(getClass(), " getUniqueSvcKey() error:  " + e.getMessage(), e);
		}
		return retVal;
	}

	/**
	 * Changes only the field; an existing consumer stays subscribed to the topic it was created
	 * with.
	 */
	public void setTopicName(String _topicName) {
		topicName = _topicName;
	}
	
	public void setService(Service _service) {
		service = _service;
	}
	
	public Service getService() {
		return service;
	}

	/**
	 * @param _rtpName the rtpName to set
	 */
	public void setRtpName(String _rtpName) {
		rtpName = _rtpName;
	}

	/**
	 * @return the rtpName
	 */
	public String getRtpName() {
		return rtpName;
	}

	@Override
	public List<Service> getWorkflowsToExecute() {
		return workflowsToExecute;
	}

	@Override
	public void setWorkflowsToExecute(List<Service> workflowsToExecute) {
		this.workflowsToExecute = workflowsToExecute;
	}

	/**
	 * A service counts as a duplicate only when its workflow group, name and workflow name all
	 * match an entry already in the list.
	 */
	@Override
	public void addWorkflowToExecute(Service svc) {
		boolean alreadyFound = false;
		for (int i=0;i<workflowsToExecute.size();i++) {
			Service thisSch = workflowsToExecute.get(i);
			if (thisSch.getWFGroup().equals(svc.getWFGroup()) && thisSch.getName().equals(svc.getName()) && thisSch.getWFName().equals(svc.getWFName())) {
				alreadyFound = true;
				Log.debug(getClass(), () -> "addworkflowToExecute, not adding, already found for WF: " + svc.getName() + ":" + svc.getWFName());
				break;
			}
		}
		if (!alreadyFound) {
			Log.debug(getClass(), () -> "addworkflowToExecute, adding WF: " + svc.getName());
			workflowsToExecute.add(svc);
		}
	}
	
	@Override
	public void removeWorkflowToExecute(Service svc) {
		for (int i=0;i<workflowsToExecute.size();i++) {
			Service thisSch = workflowsToExecute.get(i);
			if (thisSch.getWFGroup().equals(svc.getWFGroup()) && thisSch.getName().equals(svc.getName())) {
				Log.debug(getClass(), () -> "removeWorkflowToExecute, removed for WF: " + svc.getName());
				workflowsToExecute.remove(i);
				i--;
			}
		}
		if (workflowsToExecute.size()==0) {
			cancel();
		}
	}

	/**
	 * Only clears keepAlive; run() notices on its next loop check, after the current poll or sleep
	 * finishes.
	 */
	public void cancel() {
		Log.debug(getClass(), () -> "request to destroy, killing myself (topicName: " + topicName+")");
		try {
			keepAlive = false;
		} catch(Throwable e) {
			Log.debug(getClass(), () -> "Exception destroying Kafka listener. " + e.getMessage(), e);
		}
	}
	
	@Override
	public void removeFinishedWorker(IWorker worker) {
	}

	/**
	 * Commits the given offset synchronously for one partition of the current topic and does
	 * nothing without a consumer; Kafka treats a committed offset as the next record to read.
	 */
	public void commitOffset(int partition, long offset) {
		if (consumer!=null) {
			Map<TopicPartition, OffsetAndMetadata> offsets = new HashMap<TopicPartition, OffsetAndMetadata>();
			offsets.put(new TopicPartition(topicName, partition), new OffsetAndMetadata(offset));
			consumer.commitSync(offsets);
		}
	}
	
	/**
	 * Only the empty string maps to null; null passes through unchanged, and a non-String value
	 * makes the cast throw ClassCastException.
	 */
	private String emptyToNull(Object input) {
		if ("".equals(input)) {
			return null;
		}
		return (String) input;
	}
	
	/**
	 * Creates a detailed error message to include all relevant Kafka parameters
	 * @param msg  The message to show with the details
	 * @param host  The host where the Kafka service is running and throwing the error
	 * @param qName  The topic name that generated the error
	 * @return The descriptive error message that was created
	 */
	public static String createDetailedErrorMessage(final String msg, final String host, final String qName) {
		// Each part is skipped when null or empty; ("Failed", "h1", "t") gives "Failed on host: h1
		// topicName: t " with a double space, and all three null give "".
		StringBuffer sb = new StringBuffer();
		if (msg != null && !msg.isEmpty()) {
			sb.append(msg).append(" ");
		}
		if (host != null && !host.isEmpty()) {
			sb.append("on host: ").append(host).append(" ");
		}
		if (qName != null && !qName.isEmpty()) {
			sb.append(" topicName: ").append(qName).append(" ");
		}
		return sb.toString();
	}
	
	/**
	 * host is never assigned in this class, so it stays empty and the host part of the message is
	 * left out.
	 */
	private void logError(Throwable th) {
			Log.error(getClass(), createDetailedErrorMessage("logError() Exception polling kafka ", host, topicName) + " Exception is: " + th.getMessage());
			Log.debug(getClass(), () -> createDetailedErrorMessage("logError() Exception polling kafka ", host, topicName), th);

	}
	
	/**
	 * Ends the run() loop and unregisters this service from the JMSManager's running Kafka
	 * services under its rtpName.
	 */
	private void handleCriticalError() {
		keepAlive = false;
		JMSManager.getInstance().removeRunningKafkaService(getRtpName());
	}
	
	/**
	 * Used for errors that escape the polling loop: logs the error, emails the system
	 * administrator with the service key, and debug-logs the running Kafka services.
	 */
	private void logAndNotify(Throwable th) {
		logError(th);
		BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("ERR_KAFKA_SVC")+"("+getService().getKeyString()+")", LocalizedText.getLocalizedString("ERR_RUNNING_KAFKA_SVC")+getService().getKeyString()+": "+th.getMessage());
		Log.debug(getClass(), "\n\n"+LocalizedText.getLocalizedString("ERR_KAFKA_RUN_SVCS")+LocalizedText.getLocalizedString("_MAP_")+JMSManager.getInstance().getRunningServices("Kafka"));
	}
}
