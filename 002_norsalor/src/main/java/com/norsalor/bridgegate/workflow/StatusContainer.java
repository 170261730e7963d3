package com.norsalor.bridgegate.workflow;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.UniqueMessageList;
import com.norsalor.bridgegate.accountMgt.TradingPartnerInfo;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.messages.GenericMessageList;
import com.norsalor.bridgegate.messages.MessageList;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Container for status messages/errors.
 */
@SuppressWarnings("unchecked")
public class StatusContainer implements Serializable {

    private static final long serialVersionUID = 1L;
    private MessageList statusMessages = new GenericMessageList();
    /**
     * This is a plain HashMap, so the order in which runtime messages are joined or appended is
     * unspecified.
     */
    private HashMap runtimeStatusMessage = new HashMap(); // percentage, sending, etc.
    private UniqueMessageList translationErrors = new UniqueMessageList();

    private MessageList processingErrors = new GenericMessageList();

    private UniqueMessageList validationErrors = new UniqueMessageList();
    private UniqueMessageList communicationErrors = new UniqueMessageList();
    // Status messages held back once truncation has started.
    private MessageList queuedStatusMessages = new GenericMessageList();
    private TradingPartnerInfo tradingPartnerInfo = null;
    /**
     * The concurrent map from MapMaker rejects null keys and values, so storing null here throws
     * rather than removing an entry.
     */
    private Map wfItemVariables = new MapMaker().concurrencyLevel(2).makeMap();
    /**
     * The map is synchronized and keeps insertion order; its setter copies the given map into a
     * new one of the same kind.
     */
    private Map<String, String> sessionVarMap = Collections.synchronizedMap(Maps.newLinkedHashMap());
    private String itemId = "";
    private String wfItemName = "";

    public String getItemId() {
        return itemId;
    }

    private int sqlLogStatusMessageCntr = 0;
    public StatusContainer(String id, String name) {
        this.itemId = id;
        this.wfItemName = name;
    }

    protected StatusContainer(StatusContainer other) {
        this.itemId = other.itemId;
        this.wfItemName = other.wfItemName;
        this.statusMessages = other.statusMessages.copy();
        this.processingErrors = other.processingErrors.copy();
        this.translationErrors = other.translationErrors.copy();

        @SuppressWarnings("unchecked")
        UniqueMessageList utemp = (UniqueMessageList) other.validationErrors.clone();
        this.validationErrors = utemp;

        utemp = (UniqueMessageList) other.communicationErrors.clone();
        this.communicationErrors = utemp;

        this.wfItemVariables = CollectionUtil.copyMap(other.wfItemVariables);
        this.sessionVarMap = Collections.synchronizedMap(Maps.newLinkedHashMap(other.sessionVarMap));
        this.runtimeStatusMessage = (HashMap)other.runtimeStatusMessage.clone();

        /*
         * Count the copied status messages so the length limit applies to the copy.
         */
        for (String st : statusMessages) {
            // Field initializers run before this body whatever their position in the file, so both
            // counters start at 0 here. They must be re-summed or the copy would ignore the length
            // limit.
            statusMessagesLength.addAndGet(st.length());
        }
        /*
         * Count the copied processing errors so the length limit applies to the copy.
         */
        for (String st : processingErrors) {
            processingErrorsLength.addAndGet(st.length());
        }
        // The stop flags are not copied; they are derived again from the copied content. A flag
        // set through the setter without a WAS_TRUNCATED message therefore does not carry over.
        String listString = "";
        try {
            listString = String.join(", ", statusMessages);
            if (listString.contains(LocalizedText.encodeKey("WAS_TRUNCATED"))) {
                stopAddingStatusMessage = true;
            }
        } catch (Exception ex) {
            Log.debug(getClass(),() -> "" +ex.getMessage(),ex);
        }
        try {
            listString = String.join(", ", processingErrors);
            if (listString.contains(LocalizedText.encodeKey("WAS_TRUNCATED"))) {
                stopAddingProcessingError = true;
            }
        } catch (Exception ex) {
            Log.debug(getClass(),() -> "" +ex.getMessage(),ex);
        }
    }

    /**
     * Creates a serializable copy of the status container
     */
    public StatusContainer copy() {
        return new StatusContainer(this);
    }
    /**
     * Creates a serializable clone of the status container
     */
    @Override
    public Object clone() {
        return new StatusContainer(this);
    }
    /**
     * @return the name of the Workflow\WorkflowItem associated with this status container.
     */
    @Deprecated
    public String getWorkflowName() {
        return getWfItemName();
    }

    /**
     * Gets the name of the Workflow item associated with this status container<br>
     * Replaces <code>getWorkflowName()</code>
     *
     * @return the workflow name
     */
    public String getWfItemName() {
        return wfItemName;
    }
    /**
     * Adds an error string to the communication error list (if it is not already present).
     * @param be Exception that occurred. Will only be appended if not already in communicationErrors array
     */
    public void addCommunicationError(Object be) {
        communicationErrors.putMessage(getErrorString(be));
    }

    /**
     * Adds an error string to the translation error list (if it is not already present).
     * @param be Exception that occurred. Will only be appended if not already in translationError array
     */
    public void addTranslationError(Object be) {
        translationErrors.putMessage(getErrorString(be));
    }

    public void addCompoundTransError(Object be, String values) {
        // be.toString() is passed, so any object is used by its string form and a null be throws.
        // The same holds for addCompoundValidError.
        translationErrors.putMessage(getErrorString(be.toString()), values);
    }
    private AtomicLong statusMessagesLength =new AtomicLong(0);
    public static final int MAX_STATUS_MESSAGE = 300;
    private boolean stopAddingStatusMessage = false;

    /**
     * Adds a string to statusMessages.
     * @param values String to be appended.
     */
    public void addStatusMessage(String values) {
        addStatusMessage(values, false);
    }
    /*
     * forceInsert puts a data-truncation message on top even after truncation has started,
     * and lets a queued-sent message replace the retry messages with the queued ones.
     */
    public void addStatusMessage(String values, boolean forceInsert) {
        try {
            String listString="";
            try {
                // The whole list is joined and rescanned on every call, so the stop flag is set
                // whenever any stored message holds the encoded WAS_TRUNCATED key. This includes
                // messages that came in through a copy or through setStatusMessages.
                listString = String.join(", ", statusMessages);
                if (listString.contains(LocalizedText.encodeKey("WAS_TRUNCATED"))) {
                    stopAddingStatusMessage = true;
                }
            } catch (Exception ex) {
                Log.debug(getClass(),() -> "" +ex.getMessage(),ex);
            }

            /*
             * A forced data-truncation message is put on top without checking
             * stopAddingStatusMessage.
             */
            if (forceInsert &&
                    (values.contains("ERR_VAR_DATA_TRUNCATED_")
                            || values.contains("ERR_WF_VAR_DATA_TRUNCATED_"))) {
                MessageList tmpStatusMessages = new GenericMessageList();
                tmpStatusMessages.addMessage(values == null ? "" : values);
                for (String str : statusMessages) {
                    try {
                        tmpStatusMessages.addMessage(str);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                statusMessages = tmpStatusMessages;
                AtomicLong al = new AtomicLong(0);
                for (String stat : statusMessages) {
                    al.addAndGet(stat.length());
                }
                statusMessagesLength = new AtomicLong(al.get());
            } else if (values == null || (statusMessagesLength.get() >= BridgeGateController.maxStatusContainerLength)
                || stopAddingStatusMessage) {
                if (stopAddingStatusMessage && values != null) {
                    try {
                        /*
                         * Once truncation has started, messages are queued; a forced
                         * queued-sent message pushes the queue back into the list.
                         */
                        if (!values.contains("WAS_QUEUED_SENT")) {
                            // Messages arriving after truncation has started are held here in
                            // arrival order. WAS_QUEUED_SENT messages are never queued themselves.
                            queuedStatusMessages.addMessage(values == null ? "" : values);
                        }
                        if (forceInsert && values
                                .contains("WAS_QUEUED_SENT")) {
                            // This drops the most recent retry message and everything newer,
                            // walking from newest to oldest. It then rebuilds the list in its
                            // original order and appends the whole queue. For example, [A, R1, B]
                            // with queue [Q1, Q2] becomes [A, Q1, Q2]. If no retry message exists,
                            // nothing is kept and the list becomes the queue alone.
                            List<String> rvrsdStatusMessages = Lists.newArrayList();
                            boolean found = false;
                            String s = "";
                            // Only the stored status messages are rebuilt; runtime messages and
                            // the no-messages placeholder are not taken into the rebuilt list.
                            List<String> statusMsgs = CollectionUtil.arrayListOf(statusMessages);
                            for (int i = statusMsgs.size() - 1; i >= 0; i--) {
                                s = statusMsgs.get(i);
                                if (found == false && s.contains(LocalizedText
                                        .encodeKey("ERR_RETRY_ATTEMPT"))) {
                                    found = true;
                                } else if (found == true) {
                                    rvrsdStatusMessages.add(s);
                                }
                            }
                            MessageList tmpStatusMessages = new GenericMessageList();
                            for (int i = rvrsdStatusMessages.size() - 1; i >= 0; i--) {
                                s = rvrsdStatusMessages.get(i);
                                if (found == false && s.contains(LocalizedText
                                        .encodeKey("ERR_RETRY_ATTEMPT"))) {
                                    found = true;
                                } else {
                                    tmpStatusMessages.addMessage(s);
                                }
                            }
                            // The queue is not emptied here, so a later forced WAS_QUEUED_SENT
                            // appends the same queued messages again.
                            for (String str : queuedStatusMessages) {
                                tmpStatusMessages.addMessage(str);
                            }
                            statusMessages = tmpStatusMessages;
                            AtomicLong al = new AtomicLong(0);
                            for (String stat : statusMessages) {
                                al.addAndGet(stat.length());
                            }
                            statusMessagesLength = new AtomicLong(al.get());
                        } else if (values
                                .contains(LocalizedText.encodeKey("ERR_RETRY_ATTEMPT"))) {
                            // After truncation, a new retry message takes the place of the most
                            // recent retry message while the rest keeps its position. For example,
                            // [A, R1, B, R2] plus R3 gives [A, R1, B, R3]. If no earlier retry
                            // message exists, the list is rebuilt unchanged and R3 is not stored.
                            List<String> rvrsdStatusMessages = Lists.newArrayList();
                            boolean found = false;
                            String s = "";
                            List<String> statusMsgs = CollectionUtil.arrayListOf(statusMessages);
                            for (int i = statusMsgs.size() - 1; i >= 0; i--) {
                                s = statusMsgs.get(i);
                                if (found == false && s.contains(LocalizedText
                                        .encodeKey("ERR_RETRY_ATTEMPT"))) {
                                    found = true;
                                    rvrsdStatusMessages.add(values);
                                } else {
                                    rvrsdStatusMessages.add(s);
                                }
                            }
                            MessageList tmpStatusMessages = new GenericMessageList();
                            // The list was collected newest first, so reading it backwards
                            // restores the original order.
                            for (int i = rvrsdStatusMessages.size() - 1; i >= 0; i--) {
                                s = rvrsdStatusMessages.get(i);
                                tmpStatusMessages.addMessage(s);
                            }
                            statusMessages = tmpStatusMessages;
                            AtomicLong al = new AtomicLong(0);
                            for (String stat : statusMessages) {
                                al.addAndGet(stat.length());
                            }
                            statusMessagesLength = new AtomicLong(al.get());
                        }
                    } catch (Exception ex) {
                        Log.debug(getClass(),ex.getMessage(),ex);
                    }
                }
            }
            else {
                // A message carrying WAS_TRUNCATED is still stored, but every later call takes the
                // truncation branch.
                if (values.contains(LocalizedText.encodeKey("WAS_TRUNCATED"))) {
                    stopAddingStatusMessage = true;
                }
                // The limit is checked before adding, so the last accepted message can overshoot
                // it. For example, with a limit of 100 and 95 characters stored, a 20-character
                // message is kept (115 total) and the next one is refused.
                statusMessages.addMessage(values == null ? "" : values);
                statusMessagesLength.addAndGet(values.length());
            }
        } catch (Exception ex) {
            Log.debug(getClass(),"addStatusMessage() error: ",ex);
        }
    }
    /**
     * Each entry goes through the normal single-message path, so the length limit and the
     * truncation rules apply per message. A null iterable is ignored.
     */
    public void addStatusMessages(Iterable<String> messages) {
        if (messages != null) {
            for (String message : messages) {
                addStatusMessage(message);
            }
        }
    }

    private AtomicLong processingErrorsLength = new AtomicLong(0) ;
    private boolean stopAddingProcessingError = false;
    public void addProcessingError(Object be) {
        try {
            if (be != null) {
                String listString="";
                try {
                    listString = String.join(", ", processingErrors);
                    if (listString.contains(LocalizedText.encodeKey("WAS_TRUNCATED"))) {
                        stopAddingProcessingError = true;
                    }
                } catch (Exception ex) {
                    Log.debug(getClass(),() -> "" +ex.getMessage(),ex);
                }

                String message = getErrorString(be);
                // A null message is dropped. That happens when be is an exception whose
                // getMessage() is null. An object that is neither an exception nor a String yields
                // "" and is stored as an empty entry.
                if (message == null || (processingErrorsLength.get() >= BridgeGateController.maxStatusContainerLength)
                        || stopAddingProcessingError){
                    // Processing errors follow the same rule as status messages: after truncation,
                    // a retry message replaces the most recent retry entry, and anything else is
                    // discarded. Nothing is queued for processing errors.
                    if (stopAddingProcessingError && (message != null &&
                            message.contains(LocalizedText.encodeKey("ERR_RETRY_ATTEMPT")))) {
                        List<String> rvrsdErrors = Lists.newArrayList();
                        boolean found = false;
                        String s = "";
                        List<String> procErr = this.getProcessingError();
                        for (int i = procErr.size() - 1; i >= 0; i--) {
                            s = procErr.get(i);
                            if (found == false && s.contains(LocalizedText
                                    .encodeKey("ERR_RETRY_ATTEMPT"))) {
                                found = true;
                                rvrsdErrors.add(message);
                            } else {
                                rvrsdErrors.add(s);
                            }
                        }
                        MessageList tmpProcessingErrors = new GenericMessageList();
                        for (int i = rvrsdErrors.size() - 1; i >= 0; i--) {
                            s = rvrsdErrors.get(i);
                            tmpProcessingErrors.addMessage(s);
                        }
                        processingErrors = tmpProcessingErrors;
                        AtomicLong al = new AtomicLong(0);
                        for (String stat : processingErrors) {
                            al.addAndGet(stat.length());
                        }
                        processingErrorsLength = new AtomicLong(al.get());
                    }
                } else {
                    if (message.contains(LocalizedText.encodeKey("WAS_TRUNCATED"))) {
                        stopAddingProcessingError = true;
                    }
                    processingErrors.addMessage(message == null ? "" : message);
                    processingErrorsLength.addAndGet(message.length());
                }
            }
        } catch (Exception ex) {
            Log.debug(getClass(),"addProcessingError() error: ",ex);
        }
    }

    public void addProcessingErrors(Iterable<String> messages) {
        if (messages != null) {
            for (String message : messages) {
                addProcessingError(message);
            }
        }
    }

    /**
     * Adds an error string to the validation error list.
     * @param be Exception that occurred. Will only be appended
     * if not already in validationErrors array.
     */
    public void addCompoundValidError(Object be, String values) {
        validationErrors.putMessage(getErrorString(be.toString()), values);
    }

    /**
     * Adds an error string to the validation error list (if it is not already present).
     * @param be Exception that occurred. Will only be appended if not already in validationErrors array
     */
    public void addValidationError(Object be) {
        validationErrors.putMessage(getErrorString(be));
    }

    /**
     * Gets the error string from the exception object.
     * @param obj Exception
     * @return the error string.
     */
    public String getErrorString(Object obj) {
        // Anything other than an exception or a String yields "". An exception with no message
        // yields null, which the processing-error path drops.
        String retString = "";
        if (obj instanceof BridgeGateException) {
            BridgeGateException be = (BridgeGateException) obj;
            retString = be.getMessage();
        } else if (obj instanceof Exception) {
            Exception be = (Exception) obj;
            retString = be.getMessage();
        } else if (obj instanceof String) {
            retString = (String) obj;
        }
        return retString;
    }

    /**
     * Gets the list of communication error strings.
     * @return ArrayList of String containing the communication error messages.
     */
    public ArrayList<String> getCommunicationError() {
        return communicationErrors.getStatusMessages();
    }
    /**
     * Gets the Unicode (escaped) list of communication error strings.
     * @return ArrayList of String containing the communication error messages.
     */
    public ArrayList<String> getCommunicationErrorEncoded() {
        return communicationErrors.getStatusMessagesEncoded();
    }
    /**
     * Gets the list of Translation error strings.
     * @return ArrayList of String containing the Translation error messages.
     */
    public ArrayList<String> getTranslationError() {
        return translationErrors.getStatusMessages();
    }
    /** Get count of transformation errors */
    public int getTranslationErrorCount() {
        return translationErrors.size();
    }
    /** Get list of transformation errors */
    public ArrayList<String> getTranslationErrorEncoded() {
        return translationErrors.getStatusMessagesEncoded();
    }
    /**
     * This returns the live list, or a one-element placeholder holding the encoded
     * MSG_NO_STATUS_MESSAGES key when it is empty. Callers should not rely on emptiness to detect
     * "no messages".
     */
    public Iterable<String> getStatusMessagesIterable() {
        if (statusMessages.isEmpty()) {
            return ImmutableList.of(LocalizedText.encodeKey("MSG_NO_STATUS_MESSAGES"));
        }
        return statusMessages;
    }
    /**
     * Gets the list of messages, or the default value when the source is empty
     * @deprecated use {@link #getStatusMessagesIterable()}
     * @return a list of messages
     */
    @Deprecated
    private ArrayList<String> getMessages(MessageList source, Option<String> defaultValue) {
        ArrayList<String> sList = new ArrayList<String>();
        if (source.isEmpty()) {
            for (String value : defaultValue) {
                sList.add(value);
            }
        } else {
            CollectionUtil.addAll(sList, source);
        }
        return sList;
    }
    /**
     * Set runtime status message for a specific key.
     * @param key key of the runtime status message
     * @param s the message
     */
    public void setRuntimeStatusMessage(String key, String s) {
        runtimeStatusMessage.put(key, s);
    }

    /**
     * Gets all runtime status messages joined together. Returns an empty string if there are none.
     * @return empty string or the joined runtime status messages.
     */
    public String getRuntimeStatusMessages() {
        // Values are concatenated with no separator, including the PERCENT, SENDING and
        // DATASTREAM_CALLEDWORKFLOW entries that getStatusMessages leaves out.
        StringBuilder sb = new StringBuilder();
        if (runtimeStatusMessage != null && runtimeStatusMessage.size() > 0) {
            Iterator itr = runtimeStatusMessage.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                sb.append(runtimeStatusMessage.get(key));
            }
        }
        return sb.toString();
    }
    /**
     * Get runtime status message for a specific key. Returns an empty string if no matching message is found.
     * @param key Key for which status message to be retrived.
     * @return empty string or matching status message
     */
    public String getRuntimeStatusMessage(String key) {
        String value = (String) runtimeStatusMessage.get(key);
        if (value == null) {
            return "";
        }
        return value;
    }
    /**
     * @param msg String to be searched for. This search method is case-sensitive.
     * @return true if the specified string exists anywhere in the status messages.
     */
    public boolean hasStatusMessage(String msg) {
        // The search matches substrings and runs over getStatusMessages. It therefore also sees
        // runtime messages and, when nothing is stored, the placeholder key.
        Iterator itr = this.getStatusMessages().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            if (key.indexOf(msg) != -1) {
                return true;
            }
        }
        return false;
    }
    /**
     * Gets the list of status messages with runtime status message updated.
     *
     * @return a list of status messages
     */
    public ArrayList<String> getStatusMessages() {
        // Runtime messages are appended after the stored ones in a fresh list, skipping the
        // progress-style keys. When the runtime map is empty, the placeholder is returned for an
        // empty list instead.
        if (runtimeStatusMessage != null && runtimeStatusMessage.size() > 0) {
            ArrayList l = new ArrayList();
            CollectionUtil.addAll(l, statusMessages);
            Iterator itr = runtimeStatusMessage.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                if (!"PERCENT".equals(key) && !"SENDING".equals(key)
                        && !"DATASTREAM_CALLEDWORKFLOW".equals(key)) {
                    l.add(runtimeStatusMessage.get(key));
                }
            }
            return l;
        } else {
            return getMessages(statusMessages, Some.of(LocalizedText.encodeKey("MSG_NO_STATUS_MESSAGES")));
        }
    }
    /**
     * Get most recent status message
     *
     * @return last Status Message
     */
    public String getStatusMessageLatest() {
        return statusMessages.getLastMessage();
    }

    /**
     * Look through the status messages to find a condition ending in TRUE.
     *
     * @return true only when a condition message ends in TRUE
     */
    public boolean getConditionResultFromStatus() {
        for (String msg : getStatusMessagesIterable()) {
            // Looking specifically for the condition message. Other
            // messages may have "true" embedded
            if (msg.contains("COND_RET_TRUE_FOR_") && msg.trim().endsWith("TRUE")) {
                return true;
            }
        }
        return false;
    }

    public int getStatusMessageCount() {
        return this.statusMessages.size();
    }
    /**
     * Check if this container has any status messages
     */
    public boolean hasStatusMessages() {
        return !this.statusMessages.isEmpty();
    }

    public Iterable<String> getStatusMessagesEncodedIterable() {
        if (statusMessages.isEmpty()) {
            return ImmutableList.of(LocalizedText.encodeKey("MSG_NO_STATUS_MESSAGES"));
        }
        return statusMessages;
    }

    /**
     * Gets the Unicode (escaped) list of status messages
     * @return a list of status messages (Unicode)
     * @deprecated use {@link #getStatusMessagesIterable()}
     */
    @Deprecated
    public ArrayList<String> getStatusMessagesEncoded() {
        return getMessages(statusMessages, Some.of(LocalizedText.encodeKey("MSG_NO_STATUS_MESSAGES")));
    }


    /**
     * Note, these are native strings (not escaped)
     */
    public Iterable<String> getProcessingErrorsEncodedIterable() {
        return processingErrors;
    }

    /**
     * Note, these are native strings (not escaped)
     */
    @Deprecated
    public ArrayList<String> getProcessingErrorEncoded() {
        return CollectionUtil.arrayListOf(processingErrors);
    }
    /** Get an iterable of the processing errors. */
    public Iterable<String> getProcessingErrorsIterable() {
        return processingErrors;
    }
    /** Get count of processing errors. */
    public int getProcessingErrorCount() {
        return processingErrors.size();
    }
    /**
     * Note, these are native strings (not escaped)
     */
    public ArrayList<String> getProcessingError() {
        return CollectionUtil.arrayListOf(processingErrors);
    }
    /** Check if processing errors are present. */
    public boolean hasProcessingErrors() {
        return !processingErrors.isEmpty();
    }

    /**
     * Gets the list of validation errors.
     * @return a list of validation error messages
     */
    public ArrayList<String> getValidationErrors() {
        return validationErrors.getStatusMessages();
    }
    /**
     * Gets the Unicode (escaped) list of validation errors.
     * @return a list of validation error messages
     */
    public ArrayList<String> getValidationErrorsEncoded() {
        return validationErrors.getStatusMessagesEncoded();
    }


    /**
     * Gets the list of messages of the specified type, coupling message with the number of occurances of that message.
     *
     * @param map Map of Messages and the number of occurances of each message.
     * @return a list of messages and number of occurances that constitute the entire map of the specified status.
     */
    public ArrayList<String> getMessageListWithOccurrances(HashMap map, HashMap valueMap) {

        // Counts are compared as strings, so the values in map must be Strings, and only the exact
        // text "1" hides the count. For example, key E1 with count "3" becomes E1 followed by " (3
        // ", the encoded OCCURRENCES key and ")".
        ArrayList<String> arrayList = new ArrayList<String>();

        Iterator itr = map.keySet().iterator();

        while (itr.hasNext()) {
            String keyString = (String) itr.next();
            String count = (String) map.get(keyString);
            String msgStr = keyString;
            if (!count.equals("1")) {
                msgStr += (" (" + count + " " + LocalizedText.encodeKey("OCCURRENCES") + ")");
            }
            if (valueMap != null) {
                String values = (String) valueMap.get(keyString);
                if (values != null) {
                    msgStr += (LocalizedText.encodeKey("VALUE_") + "(" + values + ")");
                }
            }
            arrayList.add(msgStr);
        }

        return arrayList;
    }


    /**
     * Returns the keys of the map, storing occurrence counts and values in valueMap.
     */
    public ArrayList<String> getKeysFromHm(HashMap map, HashMap valueMap) {

        // This writes derived entries back into valueMap. For example, key E1 with count "3" adds
        // "E1%OCCURRANCES%" mapped to "(3 occurrences )", and any value is stored under
        // "E1%VALUE%". The map values must be Strings.
        ArrayList<String> arrayList = new ArrayList<String>();

        Iterator itr = map.keySet().iterator();

        while (itr.hasNext()) {
            String keyString = (String) itr.next();
            String count = (String) map.get(keyString);
            arrayList.add(keyString);

            if (valueMap != null) {
                String values = (String) valueMap.get(keyString);
                if (!count.equals("1")) {
                    valueMap.put(keyString + "%OCCURRANCES%",
                            "(" + count + " occurrences )");
                }
                if (values != null) {
                    valueMap.put(keyString + "%VALUE%", values);
                }
            }
        }

        return arrayList;
    }


    /**
     * Sets the list of communication errors to the given list<br>
     * Note that the list should already be Unicode-escaped.
     *
     * @param list an ArrayList of communication error messages
     */
    public void setCommunicationErrorsEncoded(ArrayList list) {
        communicationErrors.setMessageEncodedFromArrayList(list);
    }
    /**
     * Sets the list of validation errors to the given list<br>
     * Note that the list should already be Unicode-escaped.
     *
     * @param list an ArrayList of validation error messages
     */
    public void setValidationErrorsEncoded(ArrayList list) {
        validationErrors.setMessageEncodedFromArrayList(list);
    }

    /**
     * Sets the list of transformation errors to the given list<br>
     * Note that the list should already be Unicode-escaped.
     *
     * @param list an ArrayList of transformation error messages
     */
    public void setTranslationErrorsEncoded(ArrayList list) {
        translationErrors.setMessageEncodedFromArrayList(list);
    }

    /**
     * Clear out processing errors.
     */
    public void resetProcessingErrorsErrorsEncoded() {
        // Only the list is replaced; processingErrorsLength and the stop flag keep their old
        // values.
        processingErrors = new GenericMessageList();
    }

    /**
     * Gets the status from the WorkflowItem Variable
     *
     * @return the WorkflowItem Variable Status
     */
    public String getStatusFromWfItemVariable() {
        if (getWfItemVariable("STATUS") != null) {
            return ((String) getWfItemVariable("STATUS"));
        } else {
            return "";
        }
    }

    /**
     * Gets the report condition result from the WorkflowItem Variable.
     *
     * @return the WorkflowItem Variable condition result
     */
    public String getConditionResultFromWfItemVariable() {
        if (getWfItemVariable("CONDITION_RESULT") != null) {
            return ((String) getWfItemVariable("CONDITION_RESULT"));
        } else {
            return "";
        }
    }

    /**
     * Gets the entire map of WorkflowItem Variables<br>
     * This map is good for caching request-specific information
     *
     * @return the <code>Map</code> of WorkflowItem Variables
     */
    public Map getWfItemVariables() {
        return wfItemVariables;
    }

    /**
     * Gets the WorkflowItem Variable of the specified name.
     *
     * @param key name of the variable
     * @return the associated object for that key, if exists, otherwise <code>null</code>
     */
    public Object getWfItemVariable(String key) {
        // An empty map returns null early, the same result a missing key gives.
        if (wfItemVariables == null || wfItemVariables.size() == 0) {
            return null;
        }
        Object retObject = wfItemVariables.get(key);
        if (retObject == null) {
            return null;
        } else {
            return retObject;
        }
    }

    /**
     * Replaces the Map of Workflow Item Variables with the given Map
     *
     * @param map Map of Workflow Item Variables
     */
    public void setWfItemVariables(Map map) {
        // The given map is stored by reference, and the getter returns the live map, so changes
        // made by either side are shared.
        wfItemVariables = map;
    }

    /**
     * Gets the Map of Session variables.<br>
     *
     * @return the <code>Map</code> of session variables vs value
     */
    public Map<String, String> getSessionVarMap() {
        return sessionVarMap;
    }

    /**
     * Sets the Map of Session variables to a copy of the given map.
     *
     * @param map Map of session variables
     */
    public void setSessionVarMap(Map map) {
        this.sessionVarMap = Collections.synchronizedMap(Maps.newLinkedHashMap(map));
    }




    /**
     * Produces a loggable string containing a dump of all information in this StatusContainer
     */
    @Override
    public String toString() {
        return "StatusContainer\n" +
                "\tID=" + this.itemId + "\n" +
                "\tWFItemName=" + this.wfItemName + "\n" +
                "\tSTATUS_MSGS=" + this.statusMessages + "\n" +
                "\tTRANS_ERRS=" + this.translationErrors + "\n" +
                "\tPROCSS_ERRS=" + this.processingErrors + "\n" +
                "\tCOMM_ERRS=" + this.communicationErrors + "\n" +
                "\tSESS_VARS=" + this.sessionVarMap + "\n" +
                "\tVALIDATION_ERRS=" + this.validationErrors + "\n" +
                "\tWFITEM_VARS=" + this.wfItemVariables + "\n";
    }
    /**
     * Adds grouping for multiple messages (transformation errors).
     * @param groupKey The key for the groups
     * @param groupHdr The header message to be added before each grouping
     */
    public void setGroup(String groupKey, String groupHdr) {
        translationErrors.setGroup(groupKey, groupHdr);
    }

    /**
     * Invalidate current grouping by clearing in-use group key.
     */
    public void clearGroup() {
        translationErrors.clearGroup();
        validationErrors.clearGroup();
    }

    /**
     * Clears all status messages and errors.
     */
    public void clearMessages() {
        // The length counters are reset, but the stop flags and the queued status messages are
        // kept. After a truncation, new messages still take the truncation path until
        // setStopAddingStatusMessage(false) is called.
        statusMessages = new GenericMessageList();
        statusMessagesLength.set(0);
        processingErrors = new GenericMessageList();
        processingErrorsLength.set(0);
        translationErrors = new UniqueMessageList();
        validationErrors = new UniqueMessageList();
        communicationErrors = new UniqueMessageList();
    }

    /**
     * Clears all errors.
     */
    public void clearErrorMessages(){
        // Unlike clearMessages, this leaves processingErrorsLength unchanged, so processing errors
        // added afterwards are still limited by the old total.
        processingErrors = new GenericMessageList();
        translationErrors = new UniqueMessageList();
        validationErrors = new UniqueMessageList();
        communicationErrors = new UniqueMessageList();
    }

    public TradingPartnerInfo getTradingPartnerInfo() {
        return tradingPartnerInfo;
    }

    public void setTradingPartnerInfo(TradingPartnerInfo tradingPartnerInfo) {
        this.tradingPartnerInfo = tradingPartnerInfo;
    }

    // Removes processing errors starting with the given value.
    public void removeErrorMsg(String startsWithVal) {
        for (String str : processingErrors) {
            if (str.startsWith(startsWithVal)) {
                processingErrors.remove(str);
            }
        }
    }
    /**
     * Sets the name of the Workflow\WorkflowItem associated with this status container.
     * @param name workflow name
     */
    public void setWfItemName(String name){
        wfItemName = name;
    }

    private boolean reported = false;
    public void setReported(boolean val){
        this.reported = val;
    }
    public boolean getReported(){
        return this.reported;
    }

    /**
     * @see #sqlLogStatusMessageCntr
     */
    public int getSqlLogStatusMessageCntr() {
        return sqlLogStatusMessageCntr;
    }

    public void setSqlLogStatusMessageCntr(int counter){
        sqlLogStatusMessageCntr = counter;
    }

    public void incrementSqlLogStatusMessageCntr(){
        this.sqlLogStatusMessageCntr = this.sqlLogStatusMessageCntr + 1;
    }

    /**
     * Check to see if any type of message contains errors.
     */
    public boolean hasErrors(){
        // Status messages never count as errors here; only the four error lists do.
        boolean retVal = false;
        // Get Communication errors...
        if (this.getCommunicationError() != null && this.getCommunicationError().size() > 0){
            retVal = true;
        }else if (this.getProcessingErrorCount() > 0){
            retVal = true;
        } else if (this.getTranslationError() != null && this.getTranslationError().size() > 0){
            retVal = true;
        } else if (this.getValidationErrors() != null && this.getValidationErrors().size() > 0){
            retVal = true;
        }
        return retVal;
    }

    /**
     * Checks if a particular message is contained within StatusMessage
     */
    public boolean containsStatusMessage(String string) {
        return statusMessages.contains(string);
    }

    public void setStatusMessages(Iterable<String> messages) {
        // The list is cleared in place and refilled through the normal add path, so the truncation
        // flag set before still applies to the new messages.
        statusMessages.clear();
        statusMessagesLength.set(0);
        addStatusMessages(messages);
    }
    public void setErrorMessages(Iterable<String> messages) {
        processingErrors.clear();
        processingErrorsLength.set(0);
        addProcessingErrors(messages);
    }

    public boolean isStopAddingStatusMessage() {
        return stopAddingStatusMessage;
    }
    public boolean isStopAddingProcessingError() {
        return stopAddingProcessingError;
    }
    public void setStopAddingStatusMessage(boolean _stopAddingStatusMessage) {
        stopAddingStatusMessage = _stopAddingStatusMessage;
    }
    public void setStopAddingProcessingError(boolean _stopAddingProcessingError) {
        stopAddingProcessingError = _stopAddingProcessingError;
    }

    /**
     * Merge source StatusContainer into this StatusContainer. Will copy all unique messages from
     * source into this container.
     *
     * @param sc Source StatusContainer
     */
    public void mergeStatusContainer(StatusContainer sc) {
        // Each category is merged in its own try so one failure does not stop the others.
        // Duplicates are skipped by exact text, and the limits and truncation rules of this
        // container apply.
        try {
            try {
                for (String msg : sc.getProcessingError()) {
                    if (!processingErrors.contains(msg)) {
                        addProcessingError(msg);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // When this container has no status messages, everything from the source is added
                // without the duplicate check. This includes its runtime messages or its
                // placeholder.
                if (statusMessages.isEmpty()) {
                    addStatusMessages(sc.getStatusMessages());
                } else {
                    for (String msg : sc.getStatusMessages()) {
                        if (!statusMessages.contains(msg)) {
                            addStatusMessage(msg);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Translation and validation errors from the source are added here as status
                // messages, not as errors of this container.
                for (String msg : sc.getTranslationError()) {
                    if (!translationErrors.contains(msg)) {
                        addStatusMessage(msg);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                for (String msg : sc.getValidationErrors()) {
                    if (!validationErrors.contains(msg)) {
                        addStatusMessage(msg);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                for (String msg : sc.getCommunicationError()) {
                    if (!communicationErrors.contains(msg)) {
                        addCommunicationError(msg);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Runtime messages from the source overwrite entries with the same key.
                runtimeStatusMessage.putAll(sc.runtimeStatusMessage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
