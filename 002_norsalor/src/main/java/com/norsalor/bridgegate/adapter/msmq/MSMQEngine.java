/*
 * Manages one connection to one message queue, built in the constructor by trying each session
 * manager from `MSMQFactory` until one can create the queue info and, when transactional, a
 * transaction dispenser. The queue is opened lazily in receive or send mode, derived from the
 * direction, and reused for sending, receiving, peeking and connection tests. Sending reuses one
 * lazily created message object. `queueState` records OK, ERROR or CLOSED. A `BridgeGateException`
 * from begin, send, receive, peek, purge, commit or rollback sets ERROR and records the error.
 * Send, receive, peek and purge require OK before they run. `clean`, also reached through `close`,
 * releases the COM objects and moves an OK engine to CLOSED.
 */
package com.norsalor.bridgegate.adapter.msmq;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ListenableFuture;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import org.jinterop.dcom.common.JISystem;
import org.jinterop.dcom.core.JIVariant;

public class MSMQEngine implements Serializable, AutoCloseable {
    private static final long serialVersionUID = 2L;

    /**
     * The message is formatted and prefixed with the engine id only when debug logging is enabled.
     */
    private void DEBUG(final String message) {
        if (Log.isDebug(getClass())) {
            Log.debug(getClass(), String.format("[%s] %s", id, message));
        }
    }

    private final int access;
    private MSMQSessionManager sessionMgr;
    private MSMQQueueManager queueMgr;
    private final String id;

    /**
     * Transient: this field and the dispenser are not written when the engine is serialized.
     */
    private transient MSMQQueueInfo queueInfo;
    private transient MSMQTransactionDispenser dispenser = null;

    private boolean isTransactional = false;
    /**
     * Starts as 1, the value of `MQ_OK`; the constructor then sets it explicitly to OK or ERROR.
     */
    private int queueState = 1;
    /**
     * Stays None until a failure is recorded by `setError`, `createTransaction` or `closeObject`.
     */
    private Option<BridgeGateException> error = None.of();
    public static final int MQ_ERROR = 0;
    public static final int MQ_OK = 1;
    public static final int MQ_CLOSED = 2;

    public MSMQEngine(final MSMQEngineInfo info) throws BridgeGateException {
        NTLMLoader.load();
        id = GeneralUtil.generateID();
        isTransactional = info.isTxn();
        // 1 = receive access, 2 = send access
        access = info.getDirection() == MSMQEngineInfo.Direction.READ ? 1 : 2;
        BridgeGateException lastErr = null;

        // The first session manager whose dispenser and queue info are created without error is
        // kept and the loop stops. Each failure is remembered in `lastErr`, and `sessionMgr` is
        // reset to null so that null after the loop means every attempt failed.
        for (final MSMQSessionManager session : MSMQFactory.getSessionManagers(info)) {
            DEBUG("Creating engine for " + info.toString() + " using " + session.getClass().getName());
            try {
                sessionMgr = session;
                setTransactional(info.isTxn());
                if (isTransactional()) {
                    dispenser = new MSMQTransactionDispenser(id, sessionMgr);
                }
                queueInfo = new MSMQQueueInfo(id, sessionMgr);
                break;
            } catch (final BridgeGateException bge) {
                DEBUG("Generating engine failed.");
                lastErr = bge;
                sessionMgr = null;
            }
        }

        if (sessionMgr == null) {
            queueState = MQ_ERROR;
            setError(lastErr);
            throw lastErr;
        } else {
            queueState = MQ_OK;
            // Built only on success; its formatted name is handed to the queue info, which later
            // uses it to open the queue.
            queueMgr = new MSMQQueueManager(info.getHost(), info.getQueueName(), info.isPublic());
            queueInfo.setFormatName(queueMgr.getFormattedName());
        }
    }

    /**
     * Opened on first use with the constructor's access mode and kept until `clean` clears it.
     */
    private volatile MSMQQueue queue = null;


    private MSMQQueue getQueue() {
        if (queue == null) {
            queue = openQueue(access);
        }
        return queue;
    }

    public boolean isTransactional() {
        return isTransactional;
    }

    private void setTransactional(final boolean isTransactional) {
        this.isTransactional = isTransactional;
    }

    private MSMQQueue openQueue(final int mode) throws BridgeGateException {
        DEBUG("Opening queue ");
        // share mode 0: deny none
        return queueInfo.open(id, mode, 0);
    }

    /**
     * Returns null when the engine is not transactional. That null can be passed to send, receive,
     * commit and rollback, where commit and rollback treat it as a no-op.
     */
    public MSMQTransaction createTransaction() throws BridgeGateException {
        MSMQTransaction currentTransaction = null;
        try {
            if (isTransactional) {
                currentTransaction = dispenser.beginTransaction();
            }
        } catch (final BridgeGateException bge) {
            queueState = MQ_ERROR;
            error = Some.of(bge);
            throw bge;
        }
        return currentTransaction;
    }

    /**
     * Requires state OK and fails with `IllegalStateException` otherwise. Properties, body and
     * label are set on the shared message object before sending. Afterwards the properties named
     * in `parameterMap` are reset so they do not carry into the next send. An
     * `UnsupportedEncodingException` propagates without changing `queueState`.
     */
    public void sendMessage(final String label, final String body, final String encoding, final Map<String, String> parameterMap, final MSMQTransaction transaction) throws BridgeGateException, UnsupportedEncodingException {
        Preconditions.checkState(getQueueState() == MQ_OK);
        DEBUG("Sending message " + label);
        try {
            final MSMQQueue queue = getQueue();
            // The interrupt flag is checked after the queue is obtained, so an interrupted thread
            // stops before building or sending the message.
            if (Thread.currentThread().isInterrupted()) {
                throw new BridgeGateException("Thread interrupted while waiting to send message");
            }

            DEBUG("Generating message object " + label);
            final MSMQMessage message = getMessageObject();
            message.setProperties(parameterMap);
            message.setBody(body, encoding);
            message.put("label", new JIVariant(label));
            DEBUG("Sending message " + label);
            message.send(queue, transaction);
            DEBUG("Message " + label + " sent");
            message.reset(parameterMap.keySet());
        } catch (final BridgeGateException bge) {
            queueState = MQ_ERROR;
            setError(bge);
            throw bge;
        }
    }

    /**
     * A single message object is shared by every send, created once under double-checked locking
     * on the volatile field.
     */
    private volatile MSMQMessage sendMessage = null;
    private final Object sendMessageSync = new Object();

    private MSMQMessage getMessageObject() {

        if (sendMessage == null) {
            synchronized (sendMessageSync) {
                if (sendMessage == null) {
                    sendMessage = new MSMQMessage(id, sessionMgr);
                }
            }
        }
        return sendMessage;
    }

    public Map<String, Object> getMessage() throws BridgeGateException {
        return getMessage(null);
    }

    /**
     * With a null transaction the receive is non-transactional. If the queue returns no message,
     * an empty map is returned rather than null.
     */
    public Map<String, Object> getMessage(final MSMQTransaction transaction) throws BridgeGateException {
        Preconditions.checkState(getQueueState() == MQ_OK);
        Map<String, Object> data = new HashMap<>();
        DEBUG("getMessage()");
        try {
            final MSMQQueue queue = getQueue();
            DEBUG("Retrieved receive queue " + queue.toString());
            final MSMQMessage message = queue.receive(transaction);
            if (message != null) {
                data = message.getProperties();
            }
            DEBUG("Received message " + Option.of(data.get("LABEL")).getOrElse("with no label"));
        } catch (final BridgeGateException bge) {
            queueState = MQ_ERROR;
            setError(bge);
            throw bge;
        }
        return data;
    }

    /**
     * Holds the engine so the connection test can run on another thread.
     */
    private static class TestConnectionCallable implements Callable<Boolean> {

        final MSMQEngine current;

        public TestConnectionCallable(final MSMQEngine engine) {
            current = engine;
        }

        @Override
        public Boolean call() throws Exception {
            return current.testConnectionAsync();
        }
    }

    /**
     * Runs the test on a blocking executor and waits up to the controller's configured number of
     * seconds. A timeout, interruption or failure inside the test returns false instead of
     * throwing, and `queueState` is left unchanged.
     */
    public boolean testConnection() throws BridgeGateException {

        final ListenableFuture<Boolean> future = ConcurrentUtil.blocking(new TestConnectionCallable(this));

        try {
            return future.get(BridgeGateController.getInstance().getMsmqTestConnectionTimeout(), TimeUnit.SECONDS);
        } catch (final InterruptedException | ExecutionException | TimeoutException e) {
            Log.debug(getClass(), "~Timeout while testing connection. returning false " + queueMgr.getFormattedName());
            return false;
        }
    }


    /**
     * Opening the queue here, if it is not yet open, counts as part of the test; any exception
     * yields false and does not touch `queueState` or `error`.
     */
    public boolean testConnectionAsync() throws BridgeGateException {
        try {

            final MSMQQueue queue = getQueue();
            DEBUG("Testing connection " + queue.toString());
            return queue.isOpen2();
        } catch (final Exception e) {
            // any failure means the queue is not reachable
        }

        return false;
    }

    /**
     * True only when a message arrived within the timeout and has a body; an empty message counts
     * as false.
     */
    public boolean peekMessage(final int timeout) throws BridgeGateException {
        Preconditions.checkState(getQueueState() == MQ_OK);
        try {
            final MSMQQueue queue = getQueue();
            final MSMQMessage message = queue.peek(timeout);
            return message != null && message.hasBody();
        } catch (final BridgeGateException bge) {
            queueState = MQ_ERROR;
            setError(bge);
            throw bge;
        }
    }

    /**
     * Opens its own receive-mode queue for the purge and closes it afterwards, independent of the
     * cached queue.
     */
    public void purge() throws BridgeGateException {
        Preconditions.checkState(getQueueState() == MQ_OK);
        // purging requires receive access (1)
        try (MSMQQueue queue = openQueue(1)) {
            queue.purge();
        } catch (final BridgeGateException bge) {
            queueState = MQ_ERROR;
            setError(bge);
            throw bge;
        }
    }

    /**
     * The warning carries only the text; the exception is attached at debug level.
     */
    private <E extends Throwable> void logError(final String msg, final E exception) {
        Log.warn(id, getClass(), msg);
        Log.debug(id, getClass(), msg, exception);
    }

    /**
     * Always returns null so the caller can assign the result back to the field and drop the
     * reference. A close failure while the state is OK switches it to ERROR and records the error.
     * Failures once the state is already not OK leave the state and error alone.
     */
    private <A extends MSMQDispatch> A closeObject(final A obj, final boolean logErrors) {
        try {
            if (obj != null) {
                obj.close();
            }
        } catch (final BridgeGateException e) {
            if (logErrors) {
                logError("Could not close " + obj.getClass().getSimpleName() + " [" + queueMgr.getFormattedName() + "]", e);
            }
            if (queueState == MQ_OK) {
                queueState = MQ_ERROR;
                error = Some.of(e);
            }
        }
        return null;
    }


    /**
     * `logErrors` is fixed at the start, so an engine already in ERROR is released silently. Only
     * an engine that was OK and closed every object without error ends as CLOSED. If one close
     * fails, it stays ERROR, which lets `clean` run again.
     */
    public void clean() throws BridgeGateException {
        if (queueState == MQ_CLOSED) {
            Log.warn(getClass(), "Calling queue on an already closed queue " + queueMgr.getFormattedName());
        } else {
            final boolean logErrors = queueState == MQ_OK;

            queue = closeObject(queue, logErrors);
            dispenser = closeObject(dispenser, logErrors);
            queueInfo = closeObject(queueInfo, logErrors);
            sendMessage = closeObject(sendMessage, logErrors);
            if (queueState == MQ_OK) {
                queueState = MQ_CLOSED;
            }
        }
    }

    /**
     * A null transaction, as returned for non-transactional engines, is skipped.
     */
    public void commit(final MSMQTransaction transaction) throws BridgeGateException {
        try {
            if (transaction != null) {
                transaction.commit();
            }
        } catch (final BridgeGateException bge) {
            queueState = MQ_ERROR;
            setError(bge);
            throw bge;
        }

    }

    public void rollback(final MSMQTransaction transaction) throws BridgeGateException {
        try {
            if (transaction != null) {
                transaction.abort();
            }
        } catch (final BridgeGateException bge) {
            queueState = MQ_ERROR;
            setError(bge);
            throw bge;
        }
    }

    public String getHost() {
        return queueMgr.getHost();
    }

    public String getQueueName() {
        return queueMgr.getQueueName();
    }

    public int getQueueState() {
        return queueState;
    }

    /**
     * Any int is accepted without checking it against the three state constants.
     */
    public void setQueueState(final int queueState) {
        this.queueState = queueState;
    }

    public Option<BridgeGateException> getError() {
        return error;
    }

    /**
     * `error` must not be null. The logged text prefers the cause's message, as in
     * `MSMQDispatch.getMessage`.
     */
    public void setError(final BridgeGateException error) {
        final String message = error.getCause() == null ? error.getMessage() : error.getCause().getMessage();
        logError("Received error: " + message, error);
        this.error = Some.of(error);
    }

    /**
     * Lets the engine be used in try-with-resources; calling it on a closed engine only logs a
     * warning.
     */
    @Override
    public void close() throws Exception {
        clean();

    }


    static {
        // This sets the same j-Interop logger as `MSMQDispatch`'s static block, so whichever class
        // initializes last decides its level.
        JISystem.getLogger().setLevel(Level.SEVERE);
    }
}
