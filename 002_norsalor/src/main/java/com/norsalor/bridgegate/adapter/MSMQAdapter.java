/*
 * Connects workflow items to an MSMQ queue: readDataFromAdapter takes one message and returns its
 * body as a DataStream, storing its properties as workflow item variables, while
 * writeDataToAdapter sends a DataStream's text with optional message properties. Both build an
 * MSMQEngineInfo from attributeMap values after session-variable expansion, obtain an engine from
 * MSMQEngineFactory, and keep that engine and the current transaction in fields that commit,
 * rollback and finalizeAction use later. With TRANSACTIONAL set, the adapter registers itself in
 * the session's adapters-to-commit map under the workflow item id, then either commits at once
 * (MSMQ_AUTOCOMMIT) or waits for a later commit, rollback or finalizeAction call. The remaining
 * methods describe configuration keys, form fields and session variable names, and setPDCProperty
 * turns submitted form values into TRUE/FALSE properties.
 */
package com.norsalor.bridgegate.adapter;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.msmq.MSMQEngine;
import com.norsalor.bridgegate.adapter.msmq.MSMQEngineFactory;
import com.norsalor.bridgegate.adapter.msmq.MSMQEngineInfo;
import com.norsalor.bridgegate.adapter.msmq.MSMQTransaction;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class MSMQAdapter extends AdapterBase implements IAdapter {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so after deserialization it is null until a read or write runs again; commit,
     * rollback and finalizeAction check it for null before use.
     */
    private transient MSMQEngine mqEng = null;

    /**
     * These flags are reassigned from attributeMap on every read or write, and commit, rollback
     * and finalizeAction read the values left by the most recent call.
     */
    private boolean isTransactional = false;
    private boolean autoCommit = false;
    /**
     * Only readDataFromAdapter assigns this flag; writeDataToAdapter passes the field's current
     * value into its engine info.
     */
    private boolean isDeadLetter = false;
    private boolean useNTLMv1 = false;
    /**
     * Null for non-transactional calls; otherwise it holds the transaction from the latest read or
     * write, which commit, rollback and finalizeAction pass back to the engine.
     */
    private MSMQTransaction transaction;

    /**
     * Engine cleanup happens in the read and write finally blocks and in commit, rollback and
     * finalizeAction, so nothing is closed here.
     */
    @Override
    public void closeDataCollector(boolean isSuccess) {
        // Do nothing!!!
    }

    @Override
    public String getAdapterType() {
        return "MSMQ";
    }

    /**
     * Inbound keys include DEADLETTER, which the outbound list below leaves out because only
     * reading uses it.
     */
    @Override
    public ArrayList<String> getInboundSpecificKeys() {
        ArrayList retVal = new ArrayList();
        retVal.add("QUEUE_NAME");
        retVal.add("PRIVATE_PUBLIC");
        retVal.add("URL");
        retVal.add("useNTLMv1");
        retVal.add("USERNAME");
        retVal.add("PASSWORD");
        retVal.add("DOMAIN");
        retVal.add("DEADLETTER");
        retVal.add("TRANSACTIONAL");
        retVal.add("MSMQ_AUTOCOMMIT");
        return retVal;
    }

    @Override
    public ArrayList<String> getOutboundSpecificKeys() {
        ArrayList retVal = new ArrayList();
        retVal.add("QUEUE_NAME");
        retVal.add("PRIVATE_PUBLIC");
        retVal.add("URL");
        retVal.add("useNTLMv1");
        retVal.add("USERNAME");
        retVal.add("PASSWORD");
        retVal.add("DOMAIN");
        retVal.add("TRANSACTIONAL");
        retVal.add("MSMQ_AUTOCOMMIT");
        return retVal;
    }

    /**
     * Names of MSMQ message properties; readDataFromAdapter stores only a subset of them as
     * variables, and writeDataToAdapter forwards only a subset into its parameter map.
     */
    @Override
    public ArrayList<String> getHeaderValueKeys() {
        ArrayList<String> retVal = new ArrayList<String>();
        retVal.add("MAXTIMETOREACHQUEUE");
        retVal.add("MAXTIMETORECEIVE");

        retVal.add("ACK");
        retVal.add("ADMINQUEUEINFO");
        retVal.add("AUTHENTICATED");
        retVal.add("ATTACHSENDERID");
        retVal.add("APPSPECIFIC");
        retVal.add("ARRIVEDTIME");
        retVal.add("AUTHLEVEL");
        retVal.add("AUTHENTICATIONPROVIDERNAME");
        retVal.add("AUTHENTICATIONPROVIDERTYPE");
        retVal.add("BODYLENGTH");
        retVal.add("MSGCLASS");
        retVal.add("COMPOUNDMESSAGE");
        retVal.add("CONNECTORTYPEGUID");
        retVal.add("CORRELATIONID");
        retVal.add("DELIVERY");
        retVal.add("DESTINATION");
        retVal.add("DESTINATIONQUEUEINFO");
        retVal.add("DESTINATIONSYMMETRICKEY");
        retVal.add("ENCRYPTALGORITHM");
        retVal.add("EXTENSION");
        retVal.add("HASHALGORITHM");
        retVal.add("JOURNAL");
        retVal.add("LOOKUPID");
        retVal.add("ID");
        retVal.add("LABEL");
        retVal.add("BODY");
        retVal.add("PRIORITY");
        retVal.add("PRIVLEVEL");
        retVal.add("RECEIVEDAUTHENTICATIONLEVEL");
        retVal.add("RESPONSEDESTINATION");
        retVal.add("RESPONSEQUEUEINFO");
        retVal.add("SENDERCERTIFICATE");
        retVal.add("SENDERVERSION");
        retVal.add("SENDERID");
        retVal.add("SENDERIDTYPE");
        retVal.add("SENTTIME");
        retVal.add("SIGNATURE");
        retVal.add("SOAPHEADER");
        retVal.add("SOAPBODY");
        retVal.add("SOAPENVELOPE");
        retVal.add("SOURCEMACHINEGUID");
        retVal.add("TRACE");
        retVal.add("TRANSACTIONID");
        retVal.add("TRANSACTIONSTATUSQUEUEINFO");

        return retVal;
    }

    /**
     * Reads at most one message per call and returns null when there is no engine, the queue state
     * is not 1, or the body is empty; failures are recorded on the engine and rethrown.
     */
    @Override
    public DataStream readDataFromAdapter() throws Exception {
        // Set before anything else so DATA_SIZE exists as "0" even when the method returns null at
        // the end without reaching the queue.
        wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");

        String id = wfItem.getId();
        // Empty credentials and URL become null before expansion, whereas queue name, queue type
        // and the deadletter flag are cast and used as they are.
        String userName = this.emptyToNull(attributeMap.get("USERNAME"));
        String password = this.emptyToNull(attributeMap.get("PASSWORD"));
        String domain = this.emptyToNull(attributeMap.get("DOMAIN"));
        String url = this.emptyToNull(attributeMap.get("URL"));
        String queueName = (String) attributeMap.get("QUEUE_NAME");
        String privatePublic = (String) attributeMap.get("PRIVATE_PUBLIC");
        String deadletter = (String) attributeMap.get("DEADLETTER");

        // Only the exact uppercase string "TRUE" turns a flag on, so "true" or "True" leaves it
        // off; setPDCProperty writes the uppercase form.
        isDeadLetter = "TRUE".equals(deadletter);
        isTransactional = "TRUE".equals(attributeMap.get("TRANSACTIONAL"));
        autoCommit = "TRUE".equals(attributeMap.get("MSMQ_AUTOCOMMIT"));
        useNTLMv1 = "TRUE".equals(attributeMap.get("useNTLMv1"));

        // Each value is expanded against session variables for this workflow item, and the key
        // name is passed along with it.
        userName = this.expandWithSessionVars(id, userName, "USERNAME");
        password = this.expandWithSessionVars(id, password, "PASSWORD");
        domain = this.expandWithSessionVars(id, domain, "DOMAIN");
        url = this.expandWithSessionVars(id, url, "URL");
        privatePublic = this.expandWithSessionVars(id, privatePublic, "PRIVATE_PUBLIC");
        queueName = this.expandWithSessionVars(id, queueName, "QUEUE_NAME");

        // With useNTLMv1 on, the credentials become empty strings rather than null, and the same
        // flag is passed to the builder as SSO.
        if (useNTLMv1) {
            userName = "";
            password = "";
            domain = "";
        }

        // publicQueue is true only for exactly "PUBLIC", so null or "PRIVATE" selects a private
        // queue; Boolean.valueOf ignores case, so an NTLMv2 value of "true" or "TRUE" enables it
        // and a missing value gives false.
        MSMQEngineInfo engineInfo = MSMQEngineInfo.builder(queueName)
                .host(url)
                .domain(domain)
                .user(userName)
                .password(password)
                .publicQueue("PUBLIC".equals(privatePublic))
                .deadLetter(isDeadLetter)
                .SSO(useNTLMv1)
                .useNTLMv2(Boolean.valueOf((String) attributeMap.get("NTLMv2")))
                .transactional(isTransactional)
                .direction(MSMQEngineInfo.Direction.READ)
                .build();

        // A null engine skips the whole block and the method returns null, leaving DATA_SIZE at
        // "0".
        mqEng = MSMQEngineFactory.getInstance().getEngine(engineInfo);
        if (mqEng != null && mqEng.getQueueState() == 1) {
            try {
                // createTransaction registers this adapter for a later commit before the
                // transaction is opened, so a failure here still leaves it in the
                // adapters-to-commit map.
                transaction = isTransactional ? createTransaction() : null;

                // The engine returns the message as a map keyed by property name, with the body
                // stored under "BODY" as a byte array.
                Map<String, Object> data = mqEng.getMessage(transaction);

                byte[] bytes = (byte[]) data.get("BODY");
                // A missing body counts as zero bytes, which takes the empty-message path below.
                int bytesRead = (bytes != null ? bytes.length : 0);
                // The peek result tells the caller whether another read should follow this one.
                this.setHasMoreData(mqEng.peekMessage(1));

                // Property values are copied as the objects found in the message map, so a
                // property absent from the map is stored as null.
                if (this.wfItem != null) {
                    this.wfSession.addWfItemVar(wfItem.getId(), "QUEUE_NAME", "" + queueName);
                    this.wfSession.addWfItemVar(wfItem.getId(), "LABEL", data.get("LABEL"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "SENTTIME", data.get("SENTTIME"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "ARRIVEDTIME", data.get("ARRIVEDTIME"));

                    this.wfSession.addWfItemVar(wfItem.getId(), "ACK", data.get("ACK"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "APPSPECIFIC", data.get("APPSPECIFIC"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "AUTHLEVEL", data.get("AUTHLEVEL"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "DELIVERY", data.get("DELIVERY"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "JOURNAL", data.get("JOURNAL"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "MAXTIMETOREACHQUEUE", data.get("MAXTIMETOREACHQUEUE"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "MAXTIMETORECEIVE", data.get("MAXTIMETORECEIVE"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "MSGCLASS", data.get("MSGCLASS"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "PRIVLEVEL", data.get("PRIVLEVEL"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "SIGNATURE", data.get("SIGNATURE"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "TRACE", data.get("TRACE"));
                    this.wfSession.addWfItemVar(wfItem.getId(), "PRIORITY", data.get("PRIORITY"));

                    // DATA_SIZE is the body's byte count, for example "12" with DATA_FOUND "TRUE"
                    // for a 12-byte body, or "0" with "FALSE" for an empty one.
                    this.wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + bytesRead);
                    if (bytesRead > 0) {
                        this.wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "TRUE");
                    } else {
                        this.wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "FALSE");
                    }
                }

                // An empty message has still been taken from the queue; the finally block below
                // still commits it when transactional with auto-commit.
                if (bytesRead <= 0) {
                    return null;
                }

                // The buffer starts at exactly the body's size, so writing the body fills it
                // without growing.
                ByteArrayOutputStream outStream = new ByteArrayOutputStream(bytesRead);

                outStream.write(bytes);
                return new DataStream(outStream);
            } catch (Exception e) {
                // The queue state is set to 0 and the error is stored on the engine before the
                // exception is rethrown, so both remain visible to code that uses the engine
                // afterwards.
                mqEng.setQueueState(0);

                this.mqEng.setError(new BridgeGateException("Could not read message from " + engineInfo, e));

                if (isTransactional) {
                    this.rollback();
                }

                throw e;
            } finally {
                // Non-transactional reads always clean the engine here; transactional reads
                // without auto-commit leave the engine and transaction open until commit, rollback
                // or finalizeAction is called.
                if (isTransactional) {
                    if (autoCommit) {
                        this.commit();
                        this.wfSession.getAdaptersToCommit().remove(wfItem.getId());
                    }
                } else {
                    mqEng.clean();
                }
            }
        }
        return null;
    }

    /**
     * Registers this adapter under the workflow item id, then opens a transaction on the current
     * engine, so mqEng must already be set.
     */
    private MSMQTransaction createTransaction() {
        this.wfSession.getAdaptersToCommit().put(this.wfItem.getId(), this);
        return this.mqEng.createTransaction();
    }

    /**
     * Returns false without sending when no engine is available or the queue state is not 1,
     * returns true after a successful send, and rethrows any send failure.
     */
    @Override
    public boolean writeDataToAdapter(DataStream dc) throws Exception {
        // The ID attribute, when present, only picks the id used for variable expansion; the
        // result variables are still stored under the workflow item's own id.
        String id = (String) this.attributeMap.get("ID");
        if (id == null) {
            id = wfItem.getId();
        }

        String userName = this.emptyToNull(attributeMap.get("USERNAME"));
        String password = this.emptyToNull(attributeMap.get("PASSWORD"));
        String domain = this.emptyToNull(attributeMap.get("DOMAIN"));
        String url = this.emptyToNull(attributeMap.get("URL"));
        String queueName = (String) attributeMap.get("QUEUE_NAME");
        String privatePublic = (String) attributeMap.get("PRIVATE_PUBLIC");
        String messageLabel = (String) attributeMap.get("LABEL");

        isTransactional = "TRUE".equals((attributeMap.get("TRANSACTIONAL")));
        autoCommit = "TRUE".equals(attributeMap.get("MSMQ_AUTOCOMMIT"));
        useNTLMv1 = "TRUE".equals(attributeMap.get("useNTLMv1"));

        userName = this.expandWithSessionVars(id, userName, "USERNAME");
        password = this.expandWithSessionVars(id, password, "PASSWORD");
        domain = this.expandWithSessionVars(id, domain, "DOMAIN");
        url = this.expandWithSessionVars(id, url, "URL");
        privatePublic = this.expandWithSessionVars(id, privatePublic, "PRIVATE_PUBLIC");
        queueName = this.expandWithSessionVars(id, queueName, "QUEUE_NAME");
        if (useNTLMv1) {
            userName = "";
            password = "";
            domain = "";
        }

        // The label is expanded separately from the credentials and is not cleared by useNTLMv1.
        messageLabel = this.expandWithSessionVars(id, messageLabel, "LABEL");

        // The same builder chain as the read path, but with SEND direction and the deadLetter flag
        // taken from the field.
        MSMQEngineInfo info = MSMQEngineInfo.builder(queueName)
                .host(url)
                .domain(domain)
                .user(userName)
                .password(password)
                .publicQueue("PUBLIC".equals(privatePublic))
                .deadLetter(isDeadLetter)
                .SSO(useNTLMv1)
                .useNTLMv2(Boolean.valueOf((String) attributeMap.get("NTLMv2")))
                .transactional(isTransactional)
                .direction(MSMQEngineInfo.Direction.SEND)
                .build();

        this.mqEng = MSMQEngineFactory.getInstance().getEngine(info);

        // Returning here happens before any transaction is created, so nothing is registered for
        // commit.
        if (mqEng == null) {
            return false;
        }

        // A state other than 1 means the engine is cleaned and the send is skipped, with no
        // exception.
        if (mqEng.getQueueState() != 1) {
            mqEng.clean();
            return false;
        }

        // The body is decoded to text using the session encoding, and the same encoding is passed
        // to sendMessage so the engine can encode it again.
        String data = dc.getAsString(this.wfSession.getEncoding());
        String label = messageLabel;
        // Only properties with a non-empty configured value enter this map, each expanded first; a
        // property left unset is never sent, so the engine's own default applies.
        Map<String, String> parameterMap = new HashMap<String, String>();

        // The same pattern repeats for every optional property below: skip if null or empty,
        // otherwise expand and add under the attribute's own key.
        String ack = (String) attributeMap.get("ACK");
        if (ack != null && !ack.isEmpty()) {
            ack = this.expandWithSessionVars(id, ack, "ACK");
            parameterMap.put("ACK", ack);
        }

        String delivery = (String) attributeMap.get("DELIVERY");
        if (delivery != null && !delivery.isEmpty()) {
            delivery = this.expandWithSessionVars(id, delivery, "DELIVERY");
            parameterMap.put("DELIVERY", delivery);
        }

        String appSpecific = (String) attributeMap.get("APPSPECIFIC");
        if (appSpecific != null && !appSpecific.isEmpty()) {
            appSpecific = this.expandWithSessionVars(id, appSpecific, "APPSPECIFIC");
            parameterMap.put("APPSPECIFIC", appSpecific);
        }

        String authLevel = (String) attributeMap.get("AUTHLEVEL");
        if (authLevel != null && !authLevel.isEmpty()) {
            authLevel = this.expandWithSessionVars(id, authLevel, "AUTHLEVEL");
            parameterMap.put("AUTHLEVEL", authLevel);
        }

        String ext = (String) attributeMap.get("EXTENSION");
        if (ext != null && !ext.isEmpty()) {
            ext = this.expandWithSessionVars(id, ext, "EXTENSION");
            parameterMap.put("EXTENSION", ext);
        }

        String journal = (String) attributeMap.get("JOURNAL");
        if (journal != null && !journal.isEmpty()) {
            journal = this.expandWithSessionVars(id, journal, "JOURNAL");
            parameterMap.put("JOURNAL", journal);
        }

        String maxTimeToReachQueue = (String) attributeMap.get("MAXTIMETOREACHQUEUE");
        if (maxTimeToReachQueue != null && !maxTimeToReachQueue.isEmpty()) {
            maxTimeToReachQueue = this.expandWithSessionVars(id, maxTimeToReachQueue, "MAXTIMETOREACHQUEUE");
            parameterMap.put("MAXTIMETOREACHQUEUE", maxTimeToReachQueue);
        }

        String maxTimeToReceive = (String) attributeMap.get("MAXTIMETORECEIVE");
        if (maxTimeToReceive != null && !maxTimeToReceive.isEmpty()) {
            maxTimeToReceive = this.expandWithSessionVars(id, maxTimeToReceive, "MAXTIMETORECEIVE");
            parameterMap.put("MAXTIMETORECEIVE", maxTimeToReceive);
        }

        String msgClass = (String) attributeMap.get("MSGCLASS");
        if (msgClass != null && !msgClass.isEmpty()) {
            msgClass = this.expandWithSessionVars(id, msgClass, "MSGCLASS");
            parameterMap.put("MSGCLASS", msgClass);
        }

        String priLevel = (String) attributeMap.get("PRIVLEVEL");
        if (priLevel != null && !priLevel.isEmpty()) {
            priLevel = this.expandWithSessionVars(id, priLevel, "PRIVLEVEL");
            parameterMap.put("PRIVLEVEL", priLevel);
        }

        String sig = (String) attributeMap.get("SIGNATURE");
        if (sig != null && !sig.isEmpty()) {
            sig = this.expandWithSessionVars(id, sig, "SIGNATURE");
            parameterMap.put("SIGNATURE", sig);
        }

        String trace = (String) attributeMap.get("TRACE");
        if (trace != null && !trace.isEmpty()) {
            trace = this.expandWithSessionVars(id, trace, "TRACE");
            parameterMap.put("TRACE", trace);
        }

        String priority = (String) attributeMap.get("PRIORITY");
        if (priority != null && !priority.isEmpty()) {
            priority = this.expandWithSessionVars(id, priority, "PRIORITY");
            parameterMap.put("PRIORITY", priority);
        }

        // HASHALGORITHM goes into the parameter map but is not stored as a workflow variable after
        // the send.
        String hashAlgorithm = (String) attributeMap.get("HASHALGORITHM");
        if (hashAlgorithm != null && !hashAlgorithm.isEmpty()) {
            hashAlgorithm = this.expandWithSessionVars(id, hashAlgorithm, "HASHALGORITHM");
            parameterMap.put("HASHALGORITHM", hashAlgorithm);
        }

        boolean failed = false;
        try {
            // Registration for commit happens before the send, so a failing send is already in the
            // adapters-to-commit map when the catch block rolls back.
            transaction = isTransactional ? createTransaction() : null;
            mqEng.sendMessage(label, data, wfSession.getEncoding(), parameterMap, transaction);
            // The status message is appended only after sendMessage returns without throwing.
            this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_MSMQ_MESSAGE_SENT"));

            wfSession.addWfItemVar(wfItem.getId(), "QUEUE_NAME", "" + queueName);
            // DATA_SIZE here counts characters in the text, not encoded bytes; "héllo" gives 5
            // even though UTF-8 would send 6 bytes.
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + data.length());
            wfSession.addWfItemVar(wfItem.getId(), "LABEL", label);
            // Properties that were not configured are stored as null values, mirroring the
            // optional entries above.
            wfSession.addWfItemVar(wfItem.getId(), "DELIVERY", delivery);
            wfSession.addWfItemVar(wfItem.getId(), "ACK", ack);
            wfSession.addWfItemVar(wfItem.getId(), "APPSPECIFIC", appSpecific);
            wfSession.addWfItemVar(wfItem.getId(), "AUTHLEVEL", authLevel);
            wfSession.addWfItemVar(wfItem.getId(), "EXTENSION", ext);
            wfSession.addWfItemVar(wfItem.getId(), "JOURNAL", journal);
            wfSession.addWfItemVar(wfItem.getId(), "MAXTIMETOREACHQUEUE", maxTimeToReachQueue);
            wfSession.addWfItemVar(wfItem.getId(), "MAXTIMETORECEIVE", maxTimeToReceive);
            wfSession.addWfItemVar(wfItem.getId(), "MSGCLASS", msgClass);
            wfSession.addWfItemVar(wfItem.getId(), "PRIVLEVEL", priLevel);
            wfSession.addWfItemVar(wfItem.getId(), "SIGNATURE", sig);
            wfSession.addWfItemVar(wfItem.getId(), "TRACE", trace);
            wfSession.addWfItemVar(wfItem.getId(), "PRIORITY", priority);
            return true;
        } catch (Exception e) {
            // Marks the failure so the finally block skips auto-commit after a rollback.
            failed = true;
            if (isTransactional) {
                this.rollback();
            }
            throw e;
        } finally {
            // The finally block runs on success and on failure alike. A failed transactional send
            // is rolled back in the catch block, so auto-commit applies only to a successful send.
            if (isTransactional) {
                if (autoCommit && !failed) {
                    this.commit();
                    this.wfSession.getAdaptersToCommit().remove(wfItem.getId());
                }
            } else {
                // Non-transactional sends clean the engine in every outcome, success or failure.
                mqEng.clean();
            }
        }
    }

    /**
     * True for a null or empty URL, for "." or "localhost" in any case after trimming, or whenever
     * GeneralUtil.isLocalHost accepts the value; " LocalHost " gives true.
     */
    private boolean isDirectConnection(String url) {
        return (TextUtil.isNullOrEmpty(url) || ".".equals(url.trim()) || "localhost".equalsIgnoreCase(url.trim()) || GeneralUtil.isLocalHost(url));
    }

    /**
     * Only DATA_SIZE is localized; the other entries are raw property names, and the outbound list
     * omits ARRIVEDTIME and SENTTIME.
     */
    @Override
    public ArrayList<String> getInboundLocalizedSessionVars() {
        ArrayList<String> list = new ArrayList<String>(2);
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        list.add("ACK");
        list.add("APPSPECIFIC");
        list.add("ARRIVEDTIME");
        list.add("AUTHLEVEL");
        list.add("BODYLENGTH");
        list.add("MSGCLASS");
        list.add("DELIVERY");
        list.add("JOURNAL");
        list.add("LABEL");
        list.add("MAXTIMETOREACHQUEUE");
        list.add("MAXTIMETORECEIVE");
        list.add("ID");
        list.add("PRIORITY");
        list.add("PRIVLEVEL");
        list.add("SENTTIME");
        list.add("SIGNATURE");
        list.add("TRACE");
        return list;
    }

    /**
     * Matches the "0" that readDataFromAdapter writes before it contacts the queue.
     */
    @Override
    public HashMap getDefaultSessionVarValues() {
        HashMap map = new HashMap();
        map.put("DATA_SIZE", "0");
        return map;
    }

    @Override
    public ArrayList<String> getOutboundLocalizedSessionVars() {
        ArrayList<String> list = new ArrayList<String>(2);
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        list.add("ACK");
        list.add("APPSPECIFIC");
        list.add("AUTHLEVEL");
        list.add("BODYLENGTH");
        list.add("MSGCLASS");
        list.add("DELIVERY");
        list.add("JOURNAL");
        list.add("LABEL");
        list.add("MAXTIMETOREACHQUEUE");
        list.add("MAXTIMETORECEIVE");
        list.add("ID");
        list.add("PRIORITY");
        list.add("PRIVLEVEL");
        list.add("SIGNATURE");
        list.add("TRACE");
        return list;
    }

    /**
     * Maps the localized display names of DATA_SIZE and LABEL back to their core keys; any other
     * name comes back unchanged.
     */
    @Override
    public String getInboundCoreSessionVar(String varName) {
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
            coreVal = "DATA_SIZE";
        }
        if (varName.equals(LocalizedText.getLocalizedString("LABEL"))) {
            coreVal = "LABEL";
        }
        if (varName.equals("MAXTIMETOREACHQUEUE")) {
            coreVal = "MAXTIMETOREACHQUEUE";
        }
        if (varName.equals("MAXTIMETORECEIVE")) {
            coreVal = "MAXTIMETORECEIVE";
        }
        return coreVal;
    }

    @Override
    public String getOutboundCoreSessionVar(String varName) {
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
            coreVal = "DATA_SIZE";
        }
        if (varName.equals(LocalizedText.getLocalizedString("LABEL"))) {
            coreVal = "LABEL";
        }
        if (varName.equals("MAXTIMETOREACHQUEUE")) {
            coreVal = "MAXTIMETOREACHQUEUE";
        }
        if (varName.equals("MAXTIMETORECEIVE")) {
            coreVal = "MAXTIMETORECEIVE";
        }
        return coreVal;
    }


    /**
     * The inverse of getInboundCoreSessionVar: "LABEL" becomes its localized text, and passing
     * that text to the core mapping gives "LABEL" again.
     */
    @Override
    public String getInboundLocalizedSessionVar(String varName) {
        String locVal = varName;
        if (varName.equals("DATA_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        }
        if (varName.equals("LABEL")) {
            locVal = LocalizedText.getLocalizedString("LABEL");
        }
        if (varName.equals("MAXTIMETOREACHQUEUE")) {
            locVal = "MAXTIMETOREACHQUEUE";
        }
        if (varName.equals("MAXTIMETORECEIVE")) {
            locVal = "MAXTIMETORECEIVE";
        }
        return locVal;
    }

    /**
     * Same mapping as the inbound version, applied to outbound variable names.
     */
    @Override
    public String getOutboundLocalizedSessionVar(String varName) {
        String locVal = varName;
        if (varName.equals("DATA_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        }
        if (varName.equals("LABEL")) {
            locVal = LocalizedText.getLocalizedString("LABEL");
        }
        if (varName.equals("MAXTIMETOREACHQUEUE")) {
            locVal = "MAXTIMETOREACHQUEUE";
        }
        if (varName.equals("MAXTIMETORECEIVE")) {
            locVal = "MAXTIMETORECEIVE";
        }
        return locVal;
    }

    /**
     * Turns "" into null and returns every other value cast to String, so null stays null and a
     * non-String value makes the cast throw.
     */
    private String emptyToNull(Object input) {
        if ("".equals(input)) {
            return null;
        }

        return (String) input;
    }

    /**
     * Returns true when an error occurred and false otherwise, including when there is no engine
     * or the adapter is not transactional, in which case nothing is done.
     */
    @Override
    public boolean commit() {
        boolean isError = false;
        try {
            if (this.mqEng != null && this.isTransactional) {
                this.mqEng.commit(transaction);
                // Deregistration and cleanup follow the commit only if it succeeds; a failing
                // commit leaves the adapter registered and the engine open.
                this.wfSession.getAdaptersToCommit().remove(this.wfItem.getId());
                this.mqEng.clean();
            }
        } catch (Exception e) {
            Log.debug(this.getClass(), "An error was encountered when committing to " + this.mqEng.getQueueName() + " on " + this.mqEng.getHost() + ": ", e);
            isError = true;
        }
        return isError;
    }

    /**
     * Mirrors commit but discards the exception without logging; a true result means the rollback
     * threw.
     */
    @Override
    public boolean rollback() {
        boolean isError = false;
        try {
            if (this.mqEng != null && this.isTransactional) {
                this.mqEng.rollback(transaction);
                this.wfSession.getAdaptersToCommit().remove(this.wfItem.getId());
                this.mqEng.clean();
            }
        } catch (Exception e) {
            isError = true;
        }
        return isError;
    }

    /**
     * Commits any pending transaction, adds a status message to the workflow item, and always
     * tries to clean the engine afterward; returns true if the commit or the status step threw.
     */
    @Override
    public boolean finalizeAction() {
        boolean isError = false;
        try {
            if (this.mqEng != null && this.isTransactional) {
                this.mqEng.commit(transaction);
            }

            // The message key is combined with the workflow item's name as its argument before
            // encoding.
            EncodeableMessage encMsg = new EncodeableMessage("MQ_TXN_COMMIT_ACTION_ITEM_NOT_EXECUTED");
            encMsg.addArgument(this.wfItem.getName());

            this.wfItem.getStatusContainer().addStatusMessage(LocalizedText.encodeMessage(encMsg));
        } catch (Exception e) {
            isError = true;
        }

        // Cleanup sits in its own try so it still runs after a failed commit; a cleanup failure is
        // only logged and does not change the result.
        try {
            if (this.mqEng != null) {
                this.mqEng.clean();
            }
        } catch (Exception ex) {
            Log.debug(this.getClass(), ex);
        }
        return isError;
    }

    /**
     * Form fields for inbound setup; the TRANSACTIONAL checkbox carries an onclick script hook,
     * and the COMMIT_RDO radio options set MSMQ_AUTOCOMMIT to TRUE or FALSE.
     */
    @Override
    public List<AdapterArg> getInboundArgumentNames() {
        List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();

        inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_QUEUE_TYPE"), "PRIVATE_PUBLIC", new String[]{"PUBLIC", "PRIVATE"}, new String[]{"PRIVATE_PUBLIC"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_QUEUE_NAME"), "QUEUE_NAME", new String[]{"QUEUE_NAME"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_URL"), "URL", new String[]{"URL"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", "Use Windows Auth.", "useNTLMv1", new String[]{"useNTLMv1"}, new String[]{"TRUE"}, "", ""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", "Use NTLMv2", "NTLMv2", new String[]{"NTLMv2"}, new String[]{"TRUE"}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DOMAIN"), "DOMAIN", new String[]{"DOMAIN"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_USER_NAME"), "USERNAME", new String[]{"USERNAME"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_PASSWORD"), "PASSWORD", new String[]{"PASSWORD"}, new String[]{""}, "", ""));

        inboundArgumentNames.add(new AdapterArg("CHECKBOX", "Deadletter", "DEADLETTER", new String[]{"DEADLETTER"}, new String[]{"TRUE"}, "", ""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", "TRANSACTIONAL", "TRANSACTIONAL", new String[]{"TRANSACTIONAL"}, new String[]{"TRUE"}, "", " onclick='checkUncheckTransactionalRdo();' "));
        inboundArgumentNames.add(new AdapterArg("RADIO", " ", "COMMIT_RDO", new String[]{LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"), LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT")}, new AdapterArg.OptionArg[]{
                new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"), new String[]{"MSMQ_AUTOCOMMIT"}, new String[]{"TRUE"}),
                new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT"), new String[]{"MSMQ_AUTOCOMMIT"}, new String[]{"FALSE"})
        }, "", ""));
        return inboundArgumentNames;
    }

    /**
     * Same fields as the inbound form apart from the Deadletter checkbox, which only reading uses.
     */
    @Override
    public List<AdapterArg> getOutboundArgumentNames() {
        List<AdapterArg> outboundArgumentNames = new ArrayList<AdapterArg>();

        outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_QUEUE_TYPE"), "PRIVATE_PUBLIC", new String[]{"PUBLIC", "PRIVATE"}, new String[]{"PRIVATE_PUBLIC"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_QUEUE_NAME"), "QUEUE_NAME", new String[]{"QUEUE_NAME"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_URL"), "URL", new String[]{"URL"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("CHECKBOX", "Use Windows Auth.", "useNTLMv1", new String[]{"useNTLMv1"}, new String[]{"TRUE"}, "", ""));
        outboundArgumentNames.add(new AdapterArg("CHECKBOX", "Use NTLMv2", "NTLMv2", new String[]{"NTLMv2"}, new String[]{"TRUE"}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DOMAIN"), "DOMAIN", new String[]{"DOMAIN"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_USER_NAME"), "USERNAME", new String[]{"USERNAME"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_PASSWORD"), "PASSWORD", new String[]{"PASSWORD"}, new String[]{""}, "", ""));

        outboundArgumentNames.add(new AdapterArg("CHECKBOX", "TRANSACTIONAL", "TRANSACTIONAL", new String[]{"TRANSACTIONAL"}, new String[]{"TRUE"}, "", " onclick='checkUncheckTransactionalRdo();' "));
        outboundArgumentNames.add(new AdapterArg("RADIO", " ", "COMMIT_RDO", new String[]{LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"), LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT")}, new AdapterArg.OptionArg[]{
                new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"), new String[]{"MSMQ_AUTOCOMMIT"}, new String[]{"TRUE"}),
                new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT"), new String[]{"MSMQ_AUTOCOMMIT"}, new String[]{"FALSE"})
        }, "", ""));
        return outboundArgumentNames;
    }

    /**
     * Form keys that setPDCProperty handles as checkboxes, whose presence in the submitted form
     * matters rather than their value.
     */
    static final List<String> booleanOperations = ImmutableList.of("useNTLMv1", "DEADLETTER", "TRANSACTIONAL", "NTLMv2");

    /**
     * Updates props in place and returns it: a checkbox key gets "TRUE" when any value was
     * submitted and "FALSE" when it was null, and keys not handled here leave props unchanged.
     */
    @Override
    public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request) {
        if (booleanOperations.contains(formKey)) {
            props.put(formKey, formValue == null ? Boolean.FALSE.toString().toUpperCase() : Boolean.TRUE.toString().toUpperCase());
        } else if ("COMMIT_RDO".equals(formKey)) {
            // Choosing the transactional-commit label forces TRANSACTIONAL on and auto-commit off;
            // any other choice, or null, sets auto-commit to TRUE and leaves TRANSACTIONAL as it
            // was.
            if (formValue != null && formValue.equals(LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT"))) {
                props.put("TRANSACTIONAL", Boolean.TRUE.toString().toUpperCase());
                props.put("MSMQ_AUTOCOMMIT", Boolean.FALSE.toString().toUpperCase());
            } else {
                props.put("MSMQ_AUTOCOMMIT", Boolean.TRUE.toString().toUpperCase());
            }
        }
        return props;
    }

}
