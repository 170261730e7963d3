/*
 * Connects workflow items to Apache Kafka: readDataFromAdapter pulls one text record from a topic,
 * and writeDataToAdapter publishes one. Both read their settings from the inherited attribute map
 * and expand session variables in each value. They copy most resolved values back into item
 * session variables and build client Properties whose security mode depends on which credential
 * fields are filled. Before polling, the read path looks in the session's sync adapter map for a
 * KafkaAdapter under the item id, and if one is there it reuses the stream or record stored on it.
 * Results go out through DATA_SIZE, DATA_FOUND and DATA_SENT variables and status messages, and
 * failures become BridgeGateException.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.kafka.KafkaConstants;
import com.norsalor.bridgegate.adapter.kafka.KafkaUtils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.util.log.Log;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.security.auth.SecurityProtocol;

/**
 * Keeps no open connection between calls: each read or write creates its own consumer or producer
 * and closes it in a finally block. The two fields below are the only per-instance state this
 * class adds.
 */
public class KafkaAdapter extends AdapterBase implements IAdapter {

    private static final long serialVersionUID = 1L;

    /**
     * Set through setInboundDataStream. readDataFromAdapter reads it through the KafkaAdapter
     * found in the session's sync adapter map for the item id, which need not be this instance.
     */
    private DataStream inboundDataStream = null;
    /**
     * Stored alongside the stream. When that stream is empty, readDataFromAdapter rebuilds the
     * data from this record's value and logs its key, partition and offset.
     */
    private ConsumerRecord<String, String> inboundConsumerRecord = null;

    /**
     * Keeps the caller's map object itself rather than a copy, so later changes to that map show
     * up in the next read or write.
     */
    @Override
    public void setAdapterAttributeMap(HashMap adapterMap) {
        attributeMap = adapterMap;
    }

    @Override
    public String getAdapterType() {
        return "Kafka";
    }

    /**
     * Inbound and outbound each expose a single session variable, DATA_SIZE, under its localized
     * label. The core/localized methods below convert between that label and the fixed key.
     */
    @Override
    public ArrayList<String> getInboundLocalizedSessionVars() {
        ArrayList list = new ArrayList(1);
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        return list;
    }

    /**
     * DATA_SIZE starts at "0", the same value both read and write store before doing any work.
     */
    @Override
    public HashMap getDefaultSessionVarValues() {
        HashMap map = new HashMap();
        map.put("DATA_SIZE", "0");
        return map;
    }

    @Override
    public ArrayList<String> getOutboundLocalizedSessionVars() {
        ArrayList list = new ArrayList(1);
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        return list;
    }

    /**
     * Only the localized DATA_SIZE label maps back to the core key; any other name is returned
     * unchanged.
     */
    @Override
    public String getInboundCoreSessionVar(String varName) {
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
            coreVal = "DATA_SIZE";
        }
        return coreVal;
    }

    @Override
    public String getOutboundCoreSessionVar(String varName) {
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
            coreVal = "DATA_SIZE";
        }
        return coreVal;
    }

    /**
     * Reverse of the core mapping: the literal key DATA_SIZE becomes its localized label, and
     * every other name passes through.
     */
    @Override
    public String getInboundLocalizedSessionVar(String varName) {
        String locVal = varName;
        if (varName.equals("DATA_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        }
        return locVal;
    }

    @Override
    public String getOutboundLocalizedSessionVar(String varName) {
        String locVal = varName;
        if (varName.equals("DATA_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        }
        return locVal;
    }

    @Override
    public boolean isServiceSupported() {
        return true;
    }

    /**
     * Returns one record's value as a DataStream, or null when nothing was found. Settings are
     * resolved and published first. Then either the sync adapter's stored data is reused or a
     * fresh consumer polls the topic. With no record from polling, it throws when retryOnFailure()
     * is true; otherwise callers get null.
     */
    @Override
    public DataStream readDataFromAdapter() throws Exception {
        DataStream srcDataStream = null;
        ConsumerRecord<String, String> srcRecord = null;
        String id = wfItem.getId();
        // Reset up front so that an empty or failed read leaves "0" rather than an earlier size.
        wfSession.addWfItemVar(id, "DATA_SIZE", "0");

        // Plain settings are cast to String as stored. The security settings go through
        // emptyToNull, so a blank form field counts as absent in the null-and-isEmpty checks
        // later.
        String bootstrapServers = (String) attributeMap.get("BOOTSTRAP_SERVERS_CONFIG");
        String groupId = (String) attributeMap.get("GROUP_ID_CONFIG");
        String keyDeserializer = (String) attributeMap.get("KEY_DESERIALIZER_CLASS_CONFIG");
        String valueDeserializer = (String) attributeMap.get("VALUE_DESERIALIZER_CLASS_CONFIG");
        String maxPollRecords = (String) attributeMap.get("MAX_POLL_RECORDS_CONFIG");
        String enableAutoCommit = (String) attributeMap.get("ENABLE_AUTO_COMMIT_CONFIG");
        String autoOffsetReset = (String) attributeMap.get("AUTO_OFFSET_RESET_CONFIG");
        String topicName = (String) attributeMap.get("TOPIC_NAME");
        String authType = emptyToNull(attributeMap.get("AUTH_TYPE"));
        String userName = emptyToNull(attributeMap.get("USERNAME"));
        String password = emptyToNull(attributeMap.get("PASSWORD"));
        String sslType = emptyToNull(attributeMap.get("SSL_TYPE"));
        String keystore = emptyToNull(attributeMap.get("KEYSTORE"));
        String keystorePwd = emptyToNull(attributeMap.get("KEYSTORE_PWD"));
        String truststore = emptyToNull(attributeMap.get("TRUSTSTORE"));
        String truststorePwd = emptyToNull(attributeMap.get("TRUSTSTORE_PWD"));
        String keyPwd = emptyToNull(attributeMap.get("KEY_PWD"));

        // Each value is expanded against the session variables of this item id; the third argument
        // is the key of the setting being expanded.
        bootstrapServers = expandWithSessionVars(id, bootstrapServers, "BOOTSTRAP_SERVERS_CONFIG");
        groupId = expandWithSessionVars(id, groupId, "GROUP_ID_CONFIG");
        keyDeserializer = expandWithSessionVars(id, keyDeserializer, "KEY_DESERIALIZER_CLASS_CONFIG");
        valueDeserializer = expandWithSessionVars(id, valueDeserializer, "VALUE_DESERIALIZER_CLASS_CONFIG");
        maxPollRecords = expandWithSessionVars(id, maxPollRecords, "MAX_POLL_RECORDS_CONFIG");
        enableAutoCommit = expandWithSessionVars(id, enableAutoCommit, "ENABLE_AUTO_COMMIT_CONFIG");
        autoOffsetReset = expandWithSessionVars(id, autoOffsetReset, "AUTO_OFFSET_RESET_CONFIG");
        topicName = expandWithSessionVars(id, topicName, "TOPIC_NAME");
        authType = expandWithSessionVars(id, authType, "AUTH_TYPE");
        userName = expandWithSessionVars(id, userName, "USERNAME");
        password = expandWithSessionVars(id, password, "PASSWORD");
        sslType = expandWithSessionVars(id, sslType, "SSL_TYPE");
        keystore = expandWithSessionVars(id, keystore, "KEYSTORE");
        keystorePwd = expandWithSessionVars(id, keystorePwd, "KEYSTORE_PWD");
        truststore = expandWithSessionVars(id, truststore, "TRUSTSTORE");
        truststorePwd = expandWithSessionVars(id, truststorePwd, "TRUSTSTORE_PWD");
        keyPwd = expandWithSessionVars(id, keyPwd, "KEY_PWD");

        // Publishes the resolved settings as item variables; string concatenation turns a null
        // into the text "null". The four password settings are not published.
        wfSession.addWfItemVar(id, "BOOTSTRAP_SERVERS_CONFIG", "" + bootstrapServers);
        wfSession.addWfItemVar(id, "GROUP_ID_CONFIG", "" + groupId);
        wfSession.addWfItemVar(id, "KEY_DESERIALIZER_CLASS_CONFIG", "" + keyDeserializer);
        wfSession.addWfItemVar(id, "VALUE_DESERIALIZER_CLASS_CONFIG", "" + valueDeserializer);
        wfSession.addWfItemVar(id, "MAX_POLL_RECORDS_CONFIG", "" + maxPollRecords);
        wfSession.addWfItemVar(id, "ENABLE_AUTO_COMMIT_CONFIG", "" + enableAutoCommit);
        wfSession.addWfItemVar(id, "AUTO_OFFSET_RESET_CONFIG", "" + autoOffsetReset);
        wfSession.addWfItemVar(id, "TOPIC_NAME", "" + topicName);
        wfSession.addWfItemVar(id, "AUTH_TYPE", "" + authType);
        wfSession.addWfItemVar(id, "USERNAME", "" + userName);
        wfSession.addWfItemVar(id, "SSL_TYPE", "" + sslType);
        wfSession.addWfItemVar(id, "KEYSTORE", "" + keystore);
        wfSession.addWfItemVar(id, "TRUSTSTORE", "" + truststore);

        // Poll wait in milliseconds, default 1000. Only a value that TextUtil.isIntegralNumeric
        // accepts replaces it, e.g. "2500" → 2500. A parse failure, such as a number too large for
        // long, is swallowed and the default stays.
        long timeout = 1000;
        try {
            String timeoutStr = (String) attributeMap.get("TIMEOUT");
            timeoutStr = expandWithSessionVars(id, timeoutStr, "TIMEOUT");
            if (TextUtil.isIntegralNumeric(timeoutStr)) {
                timeout = Long.parseLong(timeoutStr);
            }
        } catch (Exception ex) {
            //ignore
        }
        wfSession.addWfItemVar(id, "TIMEOUT", "" + timeout);

        String topic = topicName;

        // Replaces each configured deserializer with what KafkaUtils.getCLassName returns. On an
        // exception the stack trace is printed and the configured text is kept. If the key
        // conversion throws, the value conversion is skipped too.
        try {
            keyDeserializer = KafkaUtils.getCLassName(keyDeserializer);
            valueDeserializer = KafkaUtils.getCLassName(valueDeserializer);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A KafkaAdapter registered under this item id in the sync adapter map takes precedence,
        // and no consumer is opened. The cast throws ClassCastException if another adapter type is
        // stored there.
        KafkaAdapter tmpAdapter = (KafkaAdapter) wfSession.getSyncAdapterMap().get(id);

        if (tmpAdapter != null) {
            srcDataStream = tmpAdapter.getInboundDataStream();
            srcRecord = tmpAdapter.getInboundConsumerRecord();
            // An empty stored stream is replaced by one built from the record's non-null value. A
            // null stored stream stays null, so a record alone does not produce data.
            if (srcDataStream != null && srcDataStream.getDataStreamSize() < 1 && srcRecord != null && srcRecord.value() != null) {
                String txtMsg = srcRecord.value();
                if (txtMsg != null) {
                    srcDataStream = new DataStream(new StringBuffer(txtMsg));
                } else {
                    srcDataStream = null;
                }
            }
            // In this branch DATA_SIZE, DATA_FOUND and hasMoreData are written only when a stream
            // exists. With none, DATA_SIZE stays "0", DATA_FOUND is not written and no retry
            // exception is raised.
            if (wfItem != null) {
                if (srcRecord != null) {
                    String consumerRecMetaData = "Retrieved record Key: " + srcRecord.key() + ", Partition: " + srcRecord.partition() + ", Offset:" + srcRecord.offset();
                    getWorkFlowItem().appendStatusMessage(consumerRecMetaData);
                }
                if (srcDataStream != null) {

                    // Size comes from the stream. An empty stream therefore gives DATA_SIZE 0 and
                    // DATA_FOUND FALSE, while hasMoreData is still set true.
                    long msgLen = (srcDataStream != null) ? srcDataStream.getDataStreamSize() : 0;

                    setHasMoreData((srcDataStream != null));
                    wfSession.addWfItemVar(id, "DATA_SIZE", "" + msgLen);
                    if (msgLen > 0) {
                        wfSession.addWfItemVar(id, "DATA_FOUND", "TRUE");
                    } else {
                        wfSession.addWfItemVar(id, "DATA_FOUND", "FALSE");
                    }
                }
            }

        } else {
            // No sync adapter: open a consumer, poll until one record is taken or attempts run
            // out, commit, and close the consumer in the finally block.
            String txtMsg = null;
            KafkaConsumer<String, String> consumer = null;

            try {
                // java.util.Properties rejects null values with NullPointerException. So a null
                // server list, group id, deserializer, poll limit or offset-reset setting lands in
                // the catch below and becomes a BridgeGateException. A null
                // ENABLE_AUTO_COMMIT_CONFIG does the same through toLowerCase.
                Properties properties = new Properties();
                properties.put("bootstrap.servers", bootstrapServers);
                properties.put("group.id", groupId);
                properties.put("key.deserializer", keyDeserializer);
                properties.put("value.deserializer", valueDeserializer);
                properties.put("max.poll.records", maxPollRecords);
                // Lowercased before it is handed to Kafka, e.g. "TRUE" → "true".
                properties.put("enable.auto.commit", enableAutoCommit.toLowerCase());
                // Auto-commit interval and session timeout are fixed here and cannot be set from
                // the attribute map.
                properties.put("auto.commit.interval.ms", "1000");
                properties.put("session.timeout.ms", "30000");
                properties.put("auto.offset.reset", autoOffsetReset);

                // The security mode comes from which fields are filled, not from AUTH_TYPE. A
                // username with a password gives SASL PLAIN over plaintext; otherwise a keystore
                // with both of its passwords gives SSL with a client key. When both sets are
                // filled, the SASL branch wins and the keystore is not configured. The credentials
                // are placed inside double quotes in the JAAS line exactly as given.
                if (userName != null && !userName.isEmpty() && password != null && !password.isEmpty()) {
                    properties.put("security.protocol", SecurityProtocol.SASL_PLAINTEXT.name);
                    properties.put("sasl.mechanism", "PLAIN");
                    properties.put("sasl.jaas.config", "org.apache.kafka.common.security.plain.PlainLoginModule required username=\"" + userName + "\" password=\"" + password + "\";");
                } else if (keystore != null && !keystore.isEmpty() && keystorePwd != null && !keystorePwd.isEmpty() && keyPwd != null && !keyPwd.isEmpty()) {
                    // SSL_TYPE becomes ssl.protocol, while the enabled-protocol list below is
                    // fixed to four TLS versions whatever that choice is.
                    properties.put("security.protocol", SecurityProtocol.SSL.name);
                    properties.put("ssl.keystore.location", keystore);
                    properties.put("ssl.keystore.password", keystorePwd);
                    properties.put("ssl.key.password", keyPwd);
                    properties.put("ssl.protocol", sslType);
                    List<String> enabledProtocols = new ArrayList<>();
                    enabledProtocols.add("TLSv1.3");
                    enabledProtocols.add("TLSv1.2");
                    enabledProtocols.add("TLSv1.1");
                    enabledProtocols.add("TLSv1");
                    properties.put("ssl.enabled.protocols", enabledProtocols);
                    properties.put("ssl.client.auth", "required");
                }
                // Applies on top of the branch above. A truststore with its password adds trust
                // settings unless SSL_TYPE equals "NONE" ignoring case; a null SSL_TYPE does not
                // block this. The protocol becomes SASL_SSL when the JAAS line was set and SSL
                // otherwise. Example: username + password + truststore → SASL_SSL, truststore
                // alone → SSL.
                if (!"NONE".equalsIgnoreCase(sslType) && truststore != null && !truststore.isEmpty() && truststorePwd != null && !truststorePwd.isEmpty()) {
                    properties.put("security.protocol", properties.containsKey("sasl.jaas.config") ? SecurityProtocol.SASL_SSL.name : SecurityProtocol.SSL.name);
                    properties.put("ssl.truststore.location", truststore);
                    properties.put("ssl.truststore.password", truststorePwd);
                }
                
                // Subscribes to the single expanded topic name; the group id decides which
                // committed offsets the consumer resumes from.
                consumer = new KafkaConsumer<>(properties);
                consumer.subscribe(Collections.singletonList(topic));

                // Counts every poll, empty or not, against the limit
                // KafkaConstants.MAX_NO_MESSAGE_FOUND_COUNT.
                int totalFetchAttempts = 0;
                int maxFetchAttempts = KafkaConstants.MAX_NO_MESSAGE_FOUND_COUNT;

                while (true) {

                    // The post-increment allows exactly that many polls. With a limit of 3, the
                    // checks see 0, 1 and 2 and poll, then 3 breaks. A limit of 0 polls nothing.
                    // With no data, the wait is about limit × timeout, e.g. 3 × 1000 ms.
                    if (totalFetchAttempts++ >= maxFetchAttempts) {
                        break;
                    }

                    // Waits up to timeout ms; one poll may return several records across
                    // partitions, up to max.poll.records.
                    final ConsumerRecords<String, String> records = consumer.poll(Duration.ofMillis(timeout));
                    if (records == null || records.isEmpty()) {
                        if (Log.isDebug(KafkaAdapter.class)) {
                            Log.debug(KafkaAdapter.class, "No records found for topic=" + topic + " bootstrapServers=" + bootstrapServers);
                        }
                    } else {
                        // Rewinds every returned partition to its first fetched offset, so records
                        // not used here are fetched again later instead of skipped. Example:
                        // partition 0 returns offsets 5–7 and partition 1 returns offsets 10–11,
                        // so the positions become 5 and 10.
                        for (TopicPartition tp : records.partitions()) {
                            consumer.seek(tp, records.records(tp).get(0).offset());
                        }
                        int counter = 0;
                        for (ConsumerRecord<String, String> record : records) {
                            counter++;
                            if (Log.isDebug(KafkaAdapter.class)) {
                                Log.debug(KafkaAdapter.class, "Key: " + record.key() + ", Partition: " + record.partition() + ", Offset:" + record.offset());
                            }
                            // Only the first record the iterator yields is taken; the rest are
                            // just logged. Its partition then moves to offset + 1, so in the
                            // example partition 0 ends at 6 while partition 1 stays at 10.
                            if (counter == 1) {
                                txtMsg = record.value();
                                consumer.seek(new TopicPartition(record.topic(), record.partition()), record.offset() + 1);
                                String consumerRecMetaData = "Retrieved record Key: " + record.key() + ", Partition: " + record.partition() + ", Offset:" + record.offset();
                                getWorkFlowItem().appendStatusMessage(consumerRecMetaData);
                            }
                        }

                        // A null first-record value leaves txtMsg null, so polling continues until
                        // a non-null value arrives or the attempts run out.
                        if (txtMsg != null) {
                            break;
                        }
                    }

                }

                // offsets are committed only when a message was received
                if (txtMsg != null) {
                    // commitSync with no arguments stores the consumer's current positions for the
                    // group, which are the ones set by the seeks above (6 and 10 in the example).
                    // The next read in this group starts just after the consumed record.
                    consumer.commitSync();
                }
            } catch (Exception ke) {
                // Failures in configuration, connection, polling or commit are logged on the work
                // item and rethrown as BridgeGateException, with the topic and servers in the
                // message and the cause kept.
                getWorkFlowItem().appendErrorMessage("Unable to Get Message from Topic. " + ke.toString());
                throw new BridgeGateException(LocalizedText.encodeKey("ERR_KAFKA_GET_") + topic + "/" + bootstrapServers + ". " + ke.getMessage(), ke);
            } finally {
                // Runs on success and failure alike, so a consumer created here is closed before
                // the method goes on or throws.
                if (consumer != null) {
                    consumer.close();
                    consumer = null;
                }
            }

            if (wfItem != null) {

                // DATA_SIZE is the value's character count, e.g. "hello" → 5. An empty-string
                // record gives hasMoreData true but DATA_FOUND FALSE.
                int msgLen = (txtMsg != null) ? txtMsg.length() : 0;

                setHasMoreData((txtMsg != null));
                wfSession.addWfItemVar(id, "DATA_SIZE", "" + msgLen);
                if (msgLen > 0) {
                    wfSession.addWfItemVar(id, "DATA_FOUND", "TRUE");
                } else {
                    wfSession.addWfItemVar(id, "DATA_FOUND", "FALSE");
                }
            }

            // The session variables above are already set in both cases. An empty result throws
            // only when retryOnFailure() is true; otherwise null is returned.
            if (txtMsg != null) {
                srcDataStream = new DataStream(new StringBuffer(txtMsg));
            } else {
                srcDataStream = null;
                if (retryOnFailure()) {
                    throw new BridgeGateException(LocalizedText.encodeKey("ERR_KAFKA_GET_") + topic + "/" + bootstrapServers + ". No kafka Records found.");
                }

            }
        }
        return srcDataStream;
    }

    /**
     * Sends the whole DataStream as one unkeyed record and waits for the broker's acknowledgement.
     * Returns true whenever it does not throw. On failure it throws BridgeGateException after the
     * finally block records DATA_SENT FALSE.
     */
    @Override
    public boolean writeDataToAdapter(DataStream dc) throws Exception {
        // An explicit ID attribute selects the session variables used for expansion, but the
        // results are stored under the work item's own id.
        String id = (String) attributeMap.get("ID");
        if (id == null) {
            id = wfItem.getId();
        }
        boolean dataSent = false;
        String metaMsg = "";
        long dataSize = 0;
        // Initial value only; the finally block overwrites DATA_SIZE with the sent length, or 0 on
        // failure.
        wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");

        // Resolved the same way as in the read path, but with producer settings; the passwords are
        // expanded but not published.
        String bootstrapServers = (String) attributeMap.get("BOOTSTRAP_SERVERS_CONFIG");
        String clientId = (String) attributeMap.get("CLIENT_ID_CONFIG");
        String keySerializer = (String) attributeMap.get("KEY_SERIALIZER_CLASS_CONFIG");
        String valueSerializer = (String) attributeMap.get("VALUE_SERIALIZER_CLASS_CONFIG");
        String topicName = (String) attributeMap.get("TOPIC_NAME");
        String authType = emptyToNull(attributeMap.get("AUTH_TYPE"));
        String userName = emptyToNull(attributeMap.get("USERNAME"));
        String password = emptyToNull(attributeMap.get("PASSWORD"));
        String sslType = emptyToNull(attributeMap.get("SSL_TYPE"));
        String keystore = emptyToNull(attributeMap.get("KEYSTORE"));
        String keystorePwd = emptyToNull(attributeMap.get("KEYSTORE_PWD"));
        String truststore = emptyToNull(attributeMap.get("TRUSTSTORE"));
        String truststorePwd = emptyToNull(attributeMap.get("TRUSTSTORE_PWD"));
        String keyPwd = emptyToNull(attributeMap.get("KEY_PWD"));

        bootstrapServers = expandWithSessionVars(id, bootstrapServers, "BOOTSTRAP_SERVERS_CONFIG");
        clientId = expandWithSessionVars(id, clientId, "CLIENT_ID_CONFIG");
        keySerializer = expandWithSessionVars(id, keySerializer, "KEY_SERIALIZER_CLASS_CONFIG");
        valueSerializer = expandWithSessionVars(id, valueSerializer, "VALUE_SERIALIZER_CLASS_CONFIG");
        topicName = expandWithSessionVars(id, topicName, "TOPIC_NAME");
        authType = expandWithSessionVars(id, authType, "AUTH_TYPE");
        userName = expandWithSessionVars(id, userName, "USERNAME");
        password = expandWithSessionVars(id, password, "PASSWORD");
        sslType = expandWithSessionVars(id, sslType, "SSL_TYPE");
        keystore = expandWithSessionVars(id, keystore, "KEYSTORE");
        keystorePwd = expandWithSessionVars(id, keystorePwd, "KEYSTORE_PWD");
        truststore = expandWithSessionVars(id, truststore, "TRUSTSTORE");
        truststorePwd = expandWithSessionVars(id, truststorePwd, "TRUSTSTORE_PWD");
        keyPwd = expandWithSessionVars(id, keyPwd, "KEY_PWD");

        wfSession.addWfItemVar(wfItem.getId(), "BOOTSTRAP_SERVERS_CONFIG", "" + bootstrapServers);
        wfSession.addWfItemVar(wfItem.getId(), "CLIENT_ID_CONFIG", "" + clientId);
        wfSession.addWfItemVar(wfItem.getId(), "KEY_SERIALIZER_CLASS_CONFIG", "" + keySerializer);
        wfSession.addWfItemVar(wfItem.getId(), "VALUE_SERIALIZER_CLASS_CONFIG", "" + valueSerializer);
        wfSession.addWfItemVar(wfItem.getId(), "TOPIC_NAME", "" + topicName);
        wfSession.addWfItemVar(wfItem.getId(), "AUTH_TYPE", "" + authType);
        wfSession.addWfItemVar(wfItem.getId(), "USERNAME", "" + userName);
        wfSession.addWfItemVar(wfItem.getId(), "SSL_TYPE", "" + sslType);
        wfSession.addWfItemVar(wfItem.getId(), "KEYSTORE", "" + keystore);
        wfSession.addWfItemVar(wfItem.getId(), "TRUSTSTORE", "" + truststore);

        String topic = topicName;

        // Same conversion and error handling as for the deserializers in readDataFromAdapter.
        try {
            keySerializer = KafkaUtils.getCLassName(keySerializer);
            valueSerializer = KafkaUtils.getCLassName(valueSerializer);

        } catch (Exception e) {
            e.printStackTrace();
        }

        KafkaProducer<String, String> producer = null;

        try {
            // Security properties follow the same field-driven rules as readDataFromAdapter. A
            // null setting here also fails at Properties.put and is reported as a send failure.
            Properties properties = new Properties();
            properties.put("bootstrap.servers", bootstrapServers);
            properties.put("client.id", clientId);
            properties.put("key.serializer", keySerializer);
            properties.put("value.serializer", valueSerializer);

            if (userName != null && !userName.isEmpty() && password != null && !password.isEmpty()) {
                properties.put("security.protocol", SecurityProtocol.SASL_PLAINTEXT.name);
                properties.put("sasl.mechanism", "PLAIN");
                properties.put("sasl.jaas.config", "org.apache.kafka.common.security.plain.PlainLoginModule required username=\"" + userName + "\" password=\"" + password + "\";");
            } else if (keystore != null && !keystore.isEmpty() && keystorePwd != null && !keystorePwd.isEmpty() && keyPwd != null && !keyPwd.isEmpty()) {
                properties.put("security.protocol", SecurityProtocol.SSL.name);
                properties.put("ssl.keystore.location", keystore);
                properties.put("ssl.keystore.password", keystorePwd);
                properties.put("ssl.key.password", keyPwd);
                properties.put("ssl.protocol", sslType);
                List<String> enabledProtocols = new ArrayList<>();
                enabledProtocols.add("TLSv1.3");
                enabledProtocols.add("TLSv1.2");
                enabledProtocols.add("TLSv1.1");
                enabledProtocols.add("TLSv1");
                properties.put("ssl.enabled.protocols", enabledProtocols);
                properties.put("ssl.client.auth", "required");
            }
            if (!"NONE".equalsIgnoreCase(sslType) && truststore != null && !truststore.isEmpty() && truststorePwd != null && !truststorePwd.isEmpty()) {
                properties.put("security.protocol", properties.containsKey("sasl.jaas.config") ? SecurityProtocol.SASL_SSL.name : SecurityProtocol.SSL.name);
                properties.put("ssl.truststore.location", truststore);
                properties.put("ssl.truststore.password", truststorePwd);
            }

            producer = new KafkaProducer<String, String>(properties);
            // The stream is decoded with the session encoding. The record has no key, so the
            // producer picks the partition itself.
            String data = dc.getAsString(wfSession.getEncoding());
            ProducerRecord<String, String> record = new ProducerRecord<String, String>(topic, data);
            // get() blocks until the broker acknowledges or the send fails, so partition and
            // offset are known here and a failed send reaches the catch below.
            RecordMetadata metadata = producer.send(record).get();

            metaMsg = "Record sent to topic " + topic + " to partition " + metadata.partition() + " with offset " + metadata.offset();
            if (Log.isDebug(KafkaAdapter.class)) {

                Log.debug(KafkaAdapter.class, metaMsg);
            }

            dataSent = true;
            // Size is the string's character count, not its encoded byte length.
            dataSize = data.length();
        } catch (Exception e) {
            // The original exception is kept as the cause, and the finally block still runs and
            // publishes DATA_SENT FALSE.
            getWorkFlowItem().appendErrorMessage("Unable to Send Message to Topic. " + topic + "/" + bootstrapServers + ". " + e.getMessage());
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_KAFKA_SEND_") + topic + "/" + bootstrapServers + ". " + e.getMessage(), e);
        } finally {

            // flush and close are guarded separately, so an error in one is logged and the other
            // still runs. These errors do not change dataSent or the return value.
            if (producer != null) {
                try {
                    producer.flush();
                } catch (Exception e) {
                    getWorkFlowItem().appendErrorMessage("Unable to Send Message to Topic. " + e.toString());
                }
                try {
                    producer.close();
                } catch (Exception e) {
                    getWorkFlowItem().appendErrorMessage("Unable to Send Message to Topic. " + e.toString());
                }
                producer = null;
            }
            // Written both as a session variable and into the status container's item variables.
            // DATA_SIZE is passed as a number here, unlike the string values elsewhere.
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SENT", ((dataSent) ? "TRUE" : "FALSE"));
            wfItem.getStatusContainer().getWfItemVariables().put("DATA_SENT", ((dataSent) ? "TRUE" : "FALSE"));
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", dataSize);
            wfItem.getStatusContainer().getWfItemVariables().put("DATA_SIZE", dataSize);

            // metaMsg is non-empty only after a successful send, so the partition/offset message
            // appears only then.
            if (metaMsg != null && !metaMsg.isEmpty()) {
                getWorkFlowItem().appendStatusMessage(metaMsg);
            }
            // Only the failure case is pushed to a SendData item; success leaves its flag as it
            // was.
            if (!dataSent && wfItem instanceof SendData) {
                SendData sendData = (SendData) wfItem;
                sendData.setDataSent(dataSent);
            }
        }
        return true;
    }

    /**
     * Nothing to release here: consumers and producers are closed inside each read or write.
     */
    @Override
    public void closeDataCollector(boolean status) {

    }

    /**
     * Return 'null' if input is empty '""' string.
     */
    private String emptyToNull(Object input) {
        // A null input also comes back null through the cast, and a non-String value throws
        // ClassCastException.
        if ("".equals(input)) {
            return null;
        }
        return (String) input;
    }

    @Override
    public ArrayList<String> getInboundSpecificKeys() {

        // Inbound configuration keys, in the same order as getInboundArgumentNames except that
        // KEY_PWD comes last here.
        ArrayList retVal = new ArrayList();
        retVal.add("BOOTSTRAP_SERVERS_CONFIG");
        retVal.add("GROUP_ID_CONFIG");
        retVal.add("KEY_DESERIALIZER_CLASS_CONFIG");
        retVal.add("VALUE_DESERIALIZER_CLASS_CONFIG");
        retVal.add("MAX_POLL_RECORDS_CONFIG");
        retVal.add("ENABLE_AUTO_COMMIT_CONFIG");
        retVal.add("AUTO_OFFSET_RESET_CONFIG");
        retVal.add("TOPIC_NAME");
        retVal.add("TIMEOUT");
        retVal.add("AUTH_TYPE");
        retVal.add("USERNAME");
        retVal.add("PASSWORD");
        retVal.add("SSL_TYPE");
        retVal.add("KEYSTORE");
        retVal.add("KEYSTORE_PWD");
        retVal.add("TRUSTSTORE");
        retVal.add("TRUSTSTORE_PWD");
        retVal.add("KEY_PWD");
        return retVal;
    }

    @Override
    public ArrayList<String> getOutboundSpecificKeys() {

        // Outbound keys mirror getOutboundArgumentNames, plus DATA_STRING.
        ArrayList retVal = new ArrayList();
        retVal.add("BOOTSTRAP_SERVERS_CONFIG");
        retVal.add("CLIENT_ID_CONFIG");
        retVal.add("KEY_SERIALIZER_CLASS_CONFIG");
        retVal.add("VALUE_SERIALIZER_CLASS_CONFIG");
        retVal.add("TOPIC_NAME");
        retVal.add("AUTH_TYPE");
        retVal.add("USERNAME");
        retVal.add("PASSWORD");
        retVal.add("SSL_TYPE");
        retVal.add("KEYSTORE");
        retVal.add("KEYSTORE_PWD");
        retVal.add("TRUSTSTORE");
        retVal.add("TRUSTSTORE_PWD");
        retVal.add("KEY_PWD");
        retVal.add("DATA_STRING");
        return retVal;
    }

    /**
     * No transactional support: commit, rollback and finalizeAction each report false.
     */
    @Override
    public boolean commit() {
        return false;
    }

    @Override
    public boolean rollback() {
        return false;
    }

    @Override
    public boolean finalizeAction() {
        return false;
    }

    @Override
    public List<AdapterArg> getInboundArgumentNames() {
        List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();
        // Each form field gets a type (TEXT, PASSWORD or SELECT), a localized label and the same
        // key string used in the attribute map. PASSWORD is used for the four secret settings.
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_BOOTSTRAP_SERVERS_CONFIG"), "BOOTSTRAP_SERVERS_CONFIG", new String[]{"BOOTSTRAP_SERVERS_CONFIG"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_GROUP_ID_CONFIG"), "GROUP_ID_CONFIG", new String[]{"GROUP_ID_CONFIG"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_KEY_DESERIALIZER_CLASS_CONFIG"), "KEY_DESERIALIZER_CLASS_CONFIG", new String[]{"KEY_DESERIALIZER_CLASS_CONFIG"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_VALUE_DESERIALIZER_CLASS_CONFIG"), "VALUE_DESERIALIZER_CLASS_CONFIG", new String[]{"VALUE_DESERIALIZER_CLASS_CONFIG"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_MAX_POLL_RECORDS_CONFIG"), "MAX_POLL_RECORDS_CONFIG", new String[]{"MAX_POLL_RECORDS_CONFIG"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_ENABLE_AUTO_COMMIT_CONFIG"), "ENABLE_AUTO_COMMIT_CONFIG", new String[]{"ENABLE_AUTO_COMMIT_CONFIG"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AUTO_OFFSET_RESET_CONFIG"), "AUTO_OFFSET_RESET_CONFIG", new String[]{"AUTO_OFFSET_RESET_CONFIG"}, new String[]{""}, "", ""));

        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_TOPIC_NAME"), "TOPIC_NAME", new String[]{"TOPIC_NAME"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_TIMEOUT"), "TIMEOUT", new String[]{"TIMEOUT"}, new String[]{""}, "", ""));
        // AUTH_TYPE offers NONE, SASL_PLAIN and SSL. The read and write paths choose security from
        // the filled credential fields, not from this value.
        inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AUTH_TYPE"), "AUTH_TYPE", new String[]{"NONE","SASL_PLAIN","SSL"}, new String[]{"AUTH_TYPE"}, new String[]{""}, "", " onclick='enableDisableForKafkaAuthType();' "));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_USERNAME"), "USERNAME", new String[]{"USERNAME"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_PASSWORD"), "PASSWORD", new String[]{"PASSWORD"}, new String[]{""}, "", ""));
        // The TLS names offered here are passed on as ssl.protocol. The first option is the
        // localized text for NONE, while the truststore check compares against the literal "NONE".
        inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_SSL_TYPE"), "SSL_TYPE", new String[]{LocalizedText.getLocalizedString("NONE"),"TLSv1.3","TLSv1.2","TLSv1.1","TLSv1"}, new String[]{"SSL_TYPE"}, new String[]{""}, "", " onclick='enableDisableForKafkaSSLType();' "));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_KEYSTORE"), "KEYSTORE", new String[]{"KEYSTORE"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_KEYSTORE_PASSWORD"), "KEYSTORE_PWD", new String[]{"KEYSTORE_PWD"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_KEY_PASSWORD"), "KEY_PWD", new String[]{"KEY_PWD"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_TRUSTSTORE"), "TRUSTSTORE", new String[]{"TRUSTSTORE"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_TRUSTSTORE_PASSWORD"), "TRUSTSTORE_PWD", new String[]{"TRUSTSTORE_PWD"}, new String[]{""}, "", ""));
        return inboundArgumentNames;
    }

    @Override
    public List<AdapterArg> getOutboundArgumentNames() {
        // Mirrors the inbound fields, with client id and serializers in place of the group id,
        // deserializers, poll limit, auto-commit, offset-reset and timeout settings.
        List<AdapterArg> outboundArgumentNames = new ArrayList<AdapterArg>();
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_BOOTSTRAP_SERVERS_CONFIG"), "BOOTSTRAP_SERVERS_CONFIG", new String[]{"BOOTSTRAP_SERVERS_CONFIG"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_CLIENT_ID_CONFIG"), "CLIENT_ID_CONFIG", new String[]{"CLIENT_ID_CONFIG"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_KEY_SERIALIZER_CLASS_CONFIG"), "KEY_SERIALIZER_CLASS_CONFIG", new String[]{"KEY_SERIALIZER_CLASS_CONFIG"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_VALUE_SERIALIZER_CLASS_CONFIG"), "VALUE_SERIALIZER_CLASS_CONFIG", new String[]{"VALUE_SERIALIZER_CLASS_CONFIG"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_TOPIC_NAME"), "TOPIC_NAME", new String[]{"TOPIC_NAME"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AUTH_TYPE"), "AUTH_TYPE", new String[]{"NONE","SASL_PLAIN","SSL"}, new String[]{"AUTH_TYPE"}, new String[]{""}, "", " onclick='enableDisableForKafkaAuthType();' "));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_USERNAME"), "USERNAME", new String[]{"USERNAME"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_PASSWORD"), "PASSWORD", new String[]{"PASSWORD"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_SSL_TYPE"), "SSL_TYPE", new String[]{LocalizedText.getLocalizedString("NONE"),"TLSv1.3","TLSv1.2","TLSv1.1","TLSv1"}, new String[]{"SSL_TYPE"}, new String[]{""}, "", " onclick='enableDisableForKafkaSSLType();' "));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_KEYSTORE"), "KEYSTORE", new String[]{"KEYSTORE"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_KEYSTORE_PASSWORD"), "KEYSTORE_PWD", new String[]{"KEYSTORE_PWD"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_KEY_PASSWORD"), "KEY_PWD", new String[]{"KEY_PWD"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_TRUSTSTORE"), "TRUSTSTORE", new String[]{"TRUSTSTORE"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_TRUSTSTORE_PASSWORD"), "TRUSTSTORE_PWD", new String[]{"TRUSTSTORE_PWD"}, new String[]{""}, "", ""));
        return outboundArgumentNames;

    }

    /**
     * No Kafka-specific form handling: the property map is returned unchanged.
     */
    @Override
    public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request) {
        return props;
    }

    public DataStream getInboundDataStream() {
        return inboundDataStream;
    }

    /**
     * Applies the session encoding to the stream before storing it, so wfSession must be set and
     * the argument non-null.
     */
    public void setInboundDataStream(DataStream inboundDataStream) {
        inboundDataStream.setEncoding(this.wfSession.getEncoding());
        this.inboundDataStream = inboundDataStream;
    }

    /**
     * Expands the topic name with the session variables of the ID attribute. The ID is read
     * through getAdapterAttributeMap(), and the topic from the attributeMap field.
     */
    public String getTopicName() {
        String id = (String) this.getAdapterAttributeMap().get("ID");
        String queueName = (String) attributeMap.get("TOPIC_NAME");
        return expandWithSessionVars(id, queueName, "TOPIC_NAME");
    }

    /**
     * Builds a lowercase, pipe-separated key from the consumer settings. Example: topic "Orders",
     * servers "Host:9092", group "G1", then deserializers, poll limit, auto-commit, offset reset
     * and timeout → "orders|host:9092|g1|...". Security settings are not part of it, and a missing
     * value appears as "null".
     */
    public String getUniqueSvcKey(HashMap getDataAdapterAttributeMap) {
        StringBuffer retVal = new StringBuffer();
        try {
            HashMap adapterAttributeMap = this.getAdapterAttributeMap();
            if (adapterAttributeMap == null) {
                adapterAttributeMap = new HashMap();
            }
            // Uses the caller's map only when this adapter's own map is null or empty and the
            // caller's map has entries.
            if (adapterAttributeMap.isEmpty()
                    && (getDataAdapterAttributeMap != null && !getDataAdapterAttributeMap.isEmpty())) {
                adapterAttributeMap = getDataAdapterAttributeMap;
            }

            // Values come from AdapterFactory's merged view of the chosen map, not from the map
            // directly.
            HashMap mergedMap = AdapterFactory.getMergedMap(adapterAttributeMap);

            retVal.append((String) mergedMap.get("TOPIC_NAME"));
            retVal.append("|");
            retVal.append((String) mergedMap.get("BOOTSTRAP_SERVERS_CONFIG"));
            retVal.append("|");
            retVal.append((String) mergedMap.get("GROUP_ID_CONFIG"));
            retVal.append("|");
            retVal.append((String) mergedMap.get("KEY_DESERIALIZER_CLASS_CONFIG"));
            retVal.append("|");
            retVal.append((String) mergedMap.get("VALUE_DESERIALIZER_CLASS_CONFIG"));
            retVal.append("|");
            retVal.append((String) mergedMap.get("MAX_POLL_RECORDS_CONFIG"));
            retVal.append("|");
            retVal.append((String) mergedMap.get("ENABLE_AUTO_COMMIT_CONFIG"));
            retVal.append("|");
            retVal.append((String) mergedMap.get("AUTO_OFFSET_RESET_CONFIG"));
            retVal.append("|");
            retVal.append((String) mergedMap.get("TIMEOUT"));
        } catch (Throwable th) {
            // Any error, including a non-String value in a cast, is logged, and the partly built
            // key is still returned.
            Log.warn(getWfKey(), getClass(), " getUniqueSvcKey() - error creating uniqueSvcKey:\n", th);
        }
        // Lowercasing makes keys that differ only in letter case equal.
        return retVal.toString().toLowerCase();
    }

    public ConsumerRecord<String, String> getInboundConsumerRecord() {
        return inboundConsumerRecord;
    }

    public void setInboundConsumerRecord(ConsumerRecord<String, String> inboundConsumerRecord) {
        this.inboundConsumerRecord = inboundConsumerRecord;
    }

}
