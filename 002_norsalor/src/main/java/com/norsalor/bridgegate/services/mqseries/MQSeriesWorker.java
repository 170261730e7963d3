/*
 * Reads one message from an MQ queue and hands it to each workflow the listener is registered for.
 * The message comes either from the caller or from the engine. If the first workflow archives
 * transaction data, the bytes are also copied to a temp file. For each service, a fresh WFSession
 * is built, and the MQ adapter of the workflow's first GetData gets the headers, an engine, the
 * direct-mode flag and the data stream. The session then goes to RealTimeManager for single or
 * multi-thread processing. The listener's isReading flag is true for the whole call, and
 * serviceShutdown is checked before and after the read so a disabled service abandons the work.
 */
package com.norsalor.bridgegate.services.mqseries;

import com.ibm.mq.MQMessage;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.BridgeGateMQSeriesAdapter;
import com.norsalor.bridgegate.adapter.mq.MQEngine;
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

import javax.jms.Message;
import javax.jms.Session;

public class MQSeriesWorker implements IWorker
{
    /**
     * Set only by the second constructor; doExecute does not read it.
     */
    private String queueName;

    private Service service;

    private Session queueSession;

    private boolean transacted = false;

    private Message message = null;

    private MQSeriesListener mqListener = null;

    private MQEngine mqEng = null;

    /**
     * Volatile so a shutdown flagged by another thread is seen here; it is checked on entry and
     * again after the read returns.
     */
    volatile boolean serviceShutdown = false;

    /**
     * doExecute depends on the listener and engine supplied here for reading, workflow lookup and
     * dispatch.
     */
    public MQSeriesWorker(MQEngine engine, MQSeriesListener listener) {

        mqListener = listener;
        mqEng = engine;
    }

    /**
     * Passing null makes doExecute fetch the message from the engine itself.
     */
    public void execute()
    {
        doExecute(null);
    }

    public void doExecute(MQMessage mqm)
    {
        /* if service has been disabled, exit immediately and abandon this worker */
        if(serviceShutdown) { return;}
        
        File tempFile = null;
        ByteArrayOutputStream outStream = null;
     
        boolean archivingEnabled = false;
        
        try
        {
            int bytesRead = 0;
            
            Log.debug(this.getClass(), "Getting message from MQ Series... Worker="+hashCode());
            try
            {
                // Marks the listener busy; the finally block clears it on every exit path,
                // including early returns.
                mqListener.isReading = true;
                if(mqm != null) {
                    /* a message was handed in by the caller, copy its data */
                    int bufSize = mqm.getDataLength();
                    // The buffer is sized from the message's data length, e.g. 512 bytes gives a
                    // 512-byte buffer and a stream of initial capacity 512.
                    byte[] buf = new byte[bufSize];
                    mqm.readFully(buf);
                    outStream = new ByteArrayOutputStream(buf.length);
                    outStream.write(buf);
                }
                else {
                    outStream = mqEng.getMessage();
                }

                // The stream size decides whether anything is dispatched; zero bytes returns
                // before the loop.
                bytesRead = outStream.size();

                /* When archiving is enabled for the workflow, we need to write the message data
                 * to a temp file so that the asynch engine doesn't have to deal with the
                 * original mq message data object.
                 */
                Service svc = mqListener.getWorkflowsToExecute().get(0);
                // Archiving is decided from the first service's workflow only, and that choice
                // then applies to every service in the loop below.
                Workflow wf = BridgeGateController.getInstance().getWorkflowByName(
                      svc.getAccountName(), svc.getWFGroup(), svc.getWFName(), false);
                String localFile = "";
                if(wf != null && wf.archiveTransactionData()) {
                    archivingEnabled = true;
                    localFile = FileUtil.getTempFileName("BRIDGEGATE_SERVER_MQ_SERIES", "IN_", ".dat");
                    tempFile = new File(localFile);
                    // The stream is closed even if the write fails; the in-memory copy is kept and
                    // still given to the adapters.
                    try(OutputStream fo = new FileOutputStream(tempFile)) {
                        fo.write(outStream.toByteArray());
                        fo.flush();
                    }
                }
            }
            catch(Exception e)
            {
                // A read failure is rethrown to the outer handler unless shutdown is in progress;
                // in that case it is treated as an interrupted read and the check below returns.
                if(!serviceShutdown) throw e;
                Log.debug(this.getClass(), "Interrupted on queue read call.");
            }

            if(serviceShutdown) {
                Log.debug(this.getClass(), "Abandoning queue after service disabled.");
                return;
            }

            Log.debug(this.getClass(), "# of bytes read: " + bytesRead);

            if(bytesRead <= 0)
                return;

            Log.debug(this.getClass(), "<" + mqEng.getHost() + "/" + mqEng.getQueueName() +
                  "> Length of data received: " + bytesRead);

            Log.debug(this.getClass(), "Number of sch to notify: "
                  + mqListener.getWorkflowsToExecute().size() + " Listener="+mqListener.hashCode()
                  +" Worker="+this.hashCode());

            // The list size is re-read on each pass; a null entry is skipped.
            for(int i=0; i<mqListener.getWorkflowsToExecute().size(); i++)
            {
                Service sch = mqListener.getWorkflowsToExecute().get(i);

                if(sch == null)
                    continue;

                // Each service gets its own session, so its adapter map is not shared with the
                // other services.
                WFSession wfs = new WFSession();
                Workflow wf = BridgeGateController.getInstance().getWorkflowByName(
                      sch.getAccountName(), sch.getWFGroup(), sch.getWFName());
                wfs.init(wf);

                if(wf != null)
                {
                    wf.setWfSession(wfs);
                    GetData gd = wf.getFirstGetData();
                    // The cast requires the first GetData of the workflow to use an MQ Series
                    // adapter.
                    BridgeGateMQSeriesAdapter bgAdap = (BridgeGateMQSeriesAdapter)gd.getAdapter(wfs);
                    Map<String, Object> headers = MQEngine.getAdvancedProperties(mqm);
                    bgAdap.setHeaderValues(headers);
                    // Properties processed by the engine are added over the advanced properties,
                    // replacing any value with the same key.
                    bgAdap.getHeaderValues().putAll(mqEng.processMessageProperties(bgAdap, mqm));
                    bgAdap.setTransactional(mqEng.isTransactional());
                    
                    // A transactional adapter is given this worker's engine; otherwise it gets a
                    // new MQEngine.
                    if(bgAdap.isTransactional())
                        bgAdap.setEngine(mqEng);
                    else
                        bgAdap.setEngine(new MQEngine());
                    
                    // Direct mode is TRUE only when no temp file was written, so the adapter
                    // reads the in-memory stream instead of the temp file.
                    bgAdap.getAdapterAttributeMap().put("INBOUND_DIRECT_MODE", archivingEnabled?"FALSE":"TRUE");
                    wfs.getSyncAdapterMap().put(gd.getId(), bgAdap);

                    if(Log.isDebug(this.getClass()))
                        Log.debug(this.getClass(), "Triggering non blocking asynchronous processing" +
                        " for ["+ sch.getName() +"] execution: " + mqEng.getQueueName()+
                        " archivingEnabled="+archivingEnabled+" isTransactional="+bgAdap.isTransactional()+
                        " isAutoCommit="+bgAdap.isAutoCommit()+
                        " MaxConcurrentWorkflowThreads="+sch.getMaxConcurrentWorkflowThreads()+
                        " Listener="+mqListener.hashCode()+" Worker="+this.hashCode()+" Engine="+mqEng.hashCode());
                    
                    // Every service's adapter wraps the same outStream object.
                    bgAdap.setInboundDataStream(new DataStream(outStream));

                    if(!archivingEnabled)
                    {
                        // Single-event processing is used when the adapter is transactional
                        // without auto-commit, or when at most one workflow thread is allowed. For
                        // example, transactional with autoCommit false runs single even if the
                        // maximum is 8. Otherwise the event goes to the service's worker group.
                        if((bgAdap.isTransactional() && !bgAdap.isAutoCommit()) || sch.getMaxConcurrentWorkflowThreads() == 1) {
                            RealTimeManager.getInstance().processEvent("BridgeGateMQSeries", null, sch, wfs);
                        }
                        else {
                            RealTimeManager.getInstance().processMultiEvent("BridgeGateMQSeries", null, sch, wfs, sch.getWorkerGroup() );
                        }
                    }
                    else
                    {
                        if((bgAdap.isTransactional() && !bgAdap.isAutoCommit()) || sch.getMaxConcurrentWorkflowThreads() == 1) {
                            // Same choice as above, but the temp file path is passed in place of
                            // null.
                            RealTimeManager.getInstance().processEvent("BridgeGateMQSeries", tempFile.getAbsolutePath(), sch, wfs);
                        }
                        else {
                            RealTimeManager.getInstance().processMultiEvent("BridgeGateMQSeries", tempFile.getAbsolutePath(), sch, wfs, sch.getWorkerGroup() );
                        }
                    }

                    Log.debug(this.getClass(), ()-> " Returned from non blocking asynchronous processing" +
                    " Listener="+mqListener.hashCode()+" Worker="+this.hashCode()+" Engine="+mqEng.hashCode());
                }
                else
                {
                    // A missing workflow is logged and the loop continues with the next service.
                    Log.error(this.getClass(), " doExecute()", new BridgeGateException(
                        "sch: " + sch.getName() + " cannot run, unable to locate " +
                        "workflow of name: " + sch.getWFName() +
                        ".  It's possible the workflow has been renamed or deleted manually from the filesystem"));
                }
            }

            /* TODO: look at another technique, created files need better management */
        }
        catch (Throwable e)
        {
            // Every error is logged and not passed to the caller.
            Log.debug(this.getClass(), "MSMQWorker read caught exception.", e);
            // Only the message text is carried into the logged exception; the caller sees no
            // error.
            BridgeGateException pe = new BridgeGateException(e.getMessage());
            Log.error(this.getClass(), " doExecute()", pe);
        }
        finally {
            mqListener.isReading = false;
            if(Log.isDebug(this.getClass()))
                Log.debug(this.getClass(), "MSMQWorker reset isReading, isReading="+mqListener.isReading);
        }
    }

    public MQSeriesWorker(String queueName, Service svc)
    {
        this.queueName = queueName;
        this.service = svc;
    }

    public void setQueueSession(Session queueSession) {
        this.queueSession = queueSession;
    }

    public Session getQueueSession() {
        return queueSession;
    }

    public void setTransacted(boolean transacted) {
        this.transacted = transacted;
    }

    public boolean isTransacted() {
        return transacted;
    }
}
