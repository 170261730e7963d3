/*
 * Reads one message from an MSMQ queue per call, inside a transaction when the engine is
 * transactional, and hands it to every workflow service registered on the listener. The message
 * body is kept in memory, or written to a temp file when the first service's workflow archives
 * transaction data. The temp file's path is then passed on instead of the bytes. For each service,
 * the MSMQ adapter of the workflow's first GetData step receives the engine, the transaction, the
 * message properties and the data. The adapter is then triggered through RealTimeManager, either
 * synchronously or on a worker group. A shutdown flag turns an interrupted read into a rollback
 * and engine cleanup, and any failure cleans the engine and is rethrown as BridgeGateException.
 */
package com.norsalor.bridgegate.services.mq;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.BridgeGateMSMQAdapter;
import com.norsalor.bridgegate.adapter.msmq.MSMQEngine;
import com.norsalor.bridgegate.adapter.msmq.MSMQTransaction;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MSMQWorker implements IWorker {

    private static final Logger logger = LogManager.getLogger(MSMQWorker.class);

    private final MSMQListener listener;
    private final MSMQEngine engine;
    /**
     * Volatile so that a value set by another thread is seen here without locking. When true, no
     * read is attempted, and exceptions raised during a read are logged instead of thrown.
     */
    volatile boolean serviceShutdown = false;

    public MSMQWorker(MSMQEngine engine, MSMQListener listener) {
        this.listener = listener;
        this.engine = engine;
    }

    /**
     * An override cannot add checked exceptions, so BridgeGateException from doExecute is reduced
     * to a debug log here and never reaches the thread queue.
     */
    @Override
    public void execute() {
        try {
            doExecute();
        } catch (BridgeGateException e) {
            Log.debug(this.getClass(), e.getMessage());
        }
    }

    /**
     * Apart from the shutdown path, engine must be non-null, because it is dereferenced without a
     * check.
     */
    public void doExecute() throws BridgeGateException {
        if (serviceShutdown) {
            if (engine != null) {
                engine.clean();
            }
            return;
        }

        OutputStream outStream = null;
        Map<String, Object> data = null;
        boolean archivingEnabled = false;
        try {
            int bytesRead = 0;
            logger.debug("Getting message from MSMQ...");
            // Null for a non-transactional engine. The same object is passed to getMessage, to
            // every adapter and to rollback.
            MSMQTransaction transaction = engine.isTransactional() ? engine.createTransaction() : null;
            try {
                File tempFile = null;
                Service svc;
                Workflow wf;
                try {
                    data = engine.getMessage(transaction);
                    byte[] bytes = (byte[]) data.get("BODY");
                    bytesRead = bytes != null ? bytes.length : 0;

                    // Only the first service decides whether the body is archived, and every
                    // service then gets that same mode. An empty service list throws
                    // IndexOutOfBoundsException here, which ends up wrapped at the outer catch.
                    svc = listener.getWorkflowsToExecute().get(0);
                    wf = BridgeGateController.getInstance().getWorkflowByName(svc.getAccountName(), svc.getWFGroup(), svc.getWFName(), false);

                    if (wf != null && wf.archiveTransactionData()) {
                        // archiving enabled -- buffer to disk
                        archivingEnabled = true;
                        // Archive mode writes the whole body to disk first and closes the file
                        // before any service is notified. A null body still produces an empty
                        // file.
                        String localFile = FileUtil.getTempFileName("BRIDGEGATE_SERVER_MSMQ", "IN_", ".dat");

                        tempFile = new File(localFile);

                        try (OutputStream fileOut = new FileOutputStream(tempFile)) {
                            if (bytes != null) {
                                fileOut.write(bytes);
                                fileOut.flush();
                            }
                        }
                    } else {

                        // The initial capacity matches the body length; a null body gives an empty
                        // stream.
                        outStream = new ByteArrayOutputStream(bytesRead);
                        if (bytesRead > 0) {
                            outStream.write(bytes);
                        }
                    }
                } catch (Exception e) {
                    if (serviceShutdown == false) {
                        throw e;
                    } else {
                        logger.debug("Interrupted on queue read call.");
                    }
                }
                logger.debug("# of bytes read: " + bytesRead);

                if (serviceShutdown == false) {
                    logger.debug("<" + engine.getHost() + "/" + engine.getQueueName() + "> Length of data received: " + bytesRead);

                    logger.debug("Number of sch to notify: " + listener.getWorkflowsToExecute().size());
                    for (Service sch : listener.getWorkflowsToExecute()) {
                        if (sch != null) {
                            WFSession wfs = new WFSession();

                            // Each service resolves its own workflow again, so services after the
                            // first can use different workflows. They still share the archiving
                            // mode chosen above.
                            wf = BridgeGateController.getInstance().getWorkflowByName(sch.getAccountName(), sch.getWFGroup(), sch.getWFName());
                            if (wf != null) {
                                GetData gd = wf.getFirstGetData();

                                // The cast assumes the workflow's first GetData uses an MSMQ
                                // adapter. A ClassCastException is wrapped as BridgeGateException
                                // by the outer catch.
                                BridgeGateMSMQAdapter adapter = (BridgeGateMSMQAdapter) gd.getAdapter(wfs);
                                adapter.setMqEng(engine);

                                //Set transaction
                                adapter.setTransaction(transaction);
                                // "TRUE" means the workflow reads the body from the in-memory
                                // stream set below; "FALSE" means it reads it from the temp file
                                // path passed to RealTimeManager.
                                adapter.getAdapterAttributeMap().put("INBOUND_DIRECT_MODE", archivingEnabled ? "FALSE" : "TRUE");
                                wfs.getSyncAdapterMap().put(gd.getId(), adapter);

                                // These message properties are copied unchanged from the map
                                // returned by getMessage. Keys missing from that map store null.
                                adapter.getAdapterAttributeMap().put("LABEL_DATA", data.get("LABEL"));
                                adapter.getAdapterAttributeMap().put("SENTTIME", data.get("SENTTIME"));
                                adapter.getAdapterAttributeMap().put("ARRIVEDTIME", data.get("ARRIVEDTIME"));
                                adapter.getAdapterAttributeMap().put("ACK", data.get("ACK"));
                                adapter.getAdapterAttributeMap().put("APPSPECIFIC", data.get("APPSPECIFIC"));
                                adapter.getAdapterAttributeMap().put("AUTHLEVEL", data.get("AUTHLEVEL"));
                                adapter.getAdapterAttributeMap().put("DELIVERY", data.get("DELIVERY"));
                                adapter.getAdapterAttributeMap().put("JOURNAL", data.get("JOURNAL"));
                                adapter.getAdapterAttributeMap().put("MAXTIMETOREACHQUEUE", data.get("MAXTIMETOREACHQUEUE"));
                                adapter.getAdapterAttributeMap().put("MAXTIMETORECEIVE", data.get("MAXTIMETORECEIVE"));
                                adapter.getAdapterAttributeMap().put("MSGCLASS", data.get("MSGCLASS"));
                                adapter.getAdapterAttributeMap().put("PRIVLEVEL", data.get("PRIVLEVEL"));
                                adapter.getAdapterAttributeMap().put("SIGNATURE", data.get("SIGNATURE"));
                                adapter.getAdapterAttributeMap().put("TRACE", data.get("TRACE"));
                                adapter.getAdapterAttributeMap().put("PRIORITY", data.get("PRIORITY"));

                                logger.debug("Triggering non blocking asynchronous processing for [" + sch.getName() + "] execution: " + engine.getQueueName());
                                if ((archivingEnabled == false)) {
                                    adapter.setInboundDataStream(new DataStream((ByteArrayOutputStream) outStream));
                                    // Synchronous dispatch is used when the adapter is
                                    // transactional and not auto-committing, or when the service
                                    // allows a single workflow thread. For example, a
                                    // non-transactional adapter with a limit of 4 threads goes to
                                    // processMultiEvent on the service's worker group.
                                    if (((adapter.isTransactional()) && (adapter.notAutoCommit())) || sch.getMaxConcurrentWorkflowThreads() == 1) {
                                        //Notify the event handler of new synchronous data
                                        RealTimeManager.getInstance().processEvent("BridgeGateMSMQ", null, sch, wfs);
                                    } else {
                                        //Notify the event handler of new asynchronous data
                                        RealTimeManager.getInstance().processMultiEvent("BridgeGateMSMQ", null, sch, wfs, sch.getWorkerGroup());
                                    }
                                } else { // archive on disk
                                    if (((adapter.isTransactional()) && (adapter.notAutoCommit())) || sch.getMaxConcurrentWorkflowThreads() == 1) {
                                        //Notify the event handler of new synchronous data
                                        RealTimeManager.getInstance().processEvent("BridgeGateMSMQ", (tempFile == null) ? null : tempFile.getAbsolutePath(), sch, wfs);
                                    } else {
                                        //Notify the event handler of new asynchronous data
                                        RealTimeManager.getInstance().processMultiEvent("BridgeGateMSMQ", (tempFile == null) ? null : tempFile.getAbsolutePath(), sch, wfs, sch.getWorkerGroup());

                                    }
                                }

                            } else {
                                // A missing workflow is logged and skipped, so the remaining
                                // services are still notified.
                                logger.error(new BridgeGateException("sch: " + sch.getName() + " cannot run, unable to locate workflow of name: " + sch.getWFName()
                                        + ".  It's possible the workflow has been renamed or deleted manually from the filesystem"));
                            }
                        }
                    }
                } else {
                    // The message taken under the transaction is rolled back before cleanup when
                    // shutdown interrupted the read.
                    engine.rollback(transaction);
                    // shutdown requested
                    engine.clean();
                }
            } finally {
                // Closing a ByteArrayOutputStream has no effect on its buffer, so streams already
                // handed to adapters stay readable.
                if (outStream != null) {
                    outStream.close();
                }
            }
        } catch (BridgeGateException bge) {
            engine.clean();
            logger.debug("MSMQWorker read caught exception.", bge);
            throw bge;
        } catch (Throwable e) {
            engine.clean();
            logger.debug("MSMQWorker read caught exception.", e);
            throw new BridgeGateException(e.getMessage());
        }
    }
}
