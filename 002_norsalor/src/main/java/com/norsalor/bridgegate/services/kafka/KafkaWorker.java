/*
 * Turns one consumed Kafka record into workflow runs for every service registered on the listener.
 * doExecute copies the record value into a byte buffer. It asks the first registered service's
 * workflow whether to archive those bytes to a temp file. Then, for each service, it builds a
 * fresh workflow session, primes the first GetData's KafkaAdapter with the record, and passes the
 * session to RealTimeManager. The listener's isReading flag is held true for the whole call, and
 * any failure comes back to the caller as a BridgeGateException.
 */
package com.norsalor.bridgegate.services.kafka;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.KafkaAdapter;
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
import java.nio.charset.StandardCharsets;

import org.apache.kafka.clients.consumer.ConsumerRecord;

public class KafkaWorker implements IWorker  {

	private String queueName;

	private Service	service;
	private KafkaListener kafkaListener = null;
	/**
	 * Volatile so that a write from another thread is seen here; it is checked on entry and after
	 * the read step, and it also decides whether read errors are swallowed.
	 */
	volatile boolean serviceShutdown = false;

	public KafkaWorker (KafkaListener _listener) {
		kafkaListener = _listener;
	}

	@Override
	public void execute() {
		// With a null record outStream is never created, so size() throws; the exception is
		// rethrown by the outer catch to the caller.
		doExecute(null);
	}
	
	public void doExecute (ConsumerRecord<String, String> oRecord) {

		if (serviceShutdown){
			return;
		}

		File  tempFile = null;
		ByteArrayOutputStream outStream = null;
		boolean archivingEnabled = false;

		try {
			
			int bytesRead=0;

			Log.debug(this.getClass(), "Getting message from MQ Series...");
			
			try {
				
				// Set before any work and cleared in the finally block, so the flag drops on every
				// exit, including early returns and thrown exceptions.
				kafkaListener.isReading = true;

				if (null != oRecord) {
					// A record with no value (Kafka's delete marker) reads as empty, so nothing is dispatched.
					String msg = oRecord.value() != null ? oRecord.value() : "";
					byte buf[] = msg.getBytes(StandardCharsets.UTF_8);
					outStream = new ByteArrayOutputStream(buf.length);
					outStream.write(buf);
				}
				
				bytesRead = outStream.size();
				
				// Only the first service's workflow decides archiving for all services in the loop
				// below; an empty list makes get(0) throw, and that ends up as a
				// BridgeGateException.
				Service svc = kafkaListener.getWorkflowsToExecute().get(0);
				Workflow wf = BridgeGateController.getInstance().getWorkflowByName(svc.getAccountName(), svc.getWFGroup(), svc.getWFName(), false);
				String localFile = "";
				
				if (wf != null && wf.archiveTransactionData()) {
					
					archivingEnabled = true;
					// When archiving is on, the temp file's absolute path replaces the null path
					// argument given to RealTimeManager further down.
					localFile = FileUtil.getTempFileName("BRIDGEGATE_SERVER_KAFKA", "IN_", ".dat");
					tempFile = new File(localFile);
					
					try(OutputStream fo = new FileOutputStream(tempFile)) {
						fo.write(outStream.toByteArray()); 
						fo.flush();
					}
				}
					
			} catch(Exception e) {
				// Read failures are swallowed only during shutdown; otherwise they reach the outer
				// catch, which throws them on to the caller.
				if(!serviceShutdown) {
					throw e;
				} else {
					Log.debug(this.getClass(), "Interrupted on queue read call.");
				}
			}
				
			if (serviceShutdown) {
				Log.debug(this.getClass(), "Abandoning queue after service disabled.");
				return;
			}

			if (Log.isDebug(this.getClass()))
				Log.debug(this.getClass(), "# of bytes read: " + bytesRead);
							
			if (bytesRead <= 0)
				return;	

			Log.debug(this.getClass(), "<" +
					kafkaListener.topicName + "> Length of data received: "+ bytesRead );

			Log.debug(this.getClass(), "Number of svc to notify: " + 
					kafkaListener.getWorkflowsToExecute().size());
			
			for (int i = 0; i < kafkaListener.getWorkflowsToExecute().size(); i++) {
				Service svc = kafkaListener.getWorkflowsToExecute().get(i);
				if (svc != null) {
					
					// Each service gets its own session, so session state is never shared between
					// the services notified for one record.
					WFSession wfs = new WFSession();
					Workflow wf = BridgeGateController.getInstance().getWorkflowByName(
							svc.getAccountName(), svc.getWFGroup(), svc.getWFName());
					wfs.init(wf);

					if (wf != null) {
						wf.setWfSession(wfs);
						GetData gd = wf.getFirstGetData();
						// The cast expects the workflow's first GetData to use a KafkaAdapter; any
						// other adapter raises ClassCastException, which the outer catch wraps.
						KafkaAdapter bgAdap = (KafkaAdapter)gd.getAdapter(wfs);
						
						// "FALSE" exactly when the bytes were archived to a file, so this
						// attribute always matches which path argument is passed below.
						bgAdap.getAdapterAttributeMap().put("INBOUND_DIRECT_MODE", (archivingEnabled ? "FALSE" : "TRUE"));
						
						// Registered under the GetData id so the session hands back this primed
						// adapter instance rather than a new one.
						wfs.getSyncAdapterMap().put(gd.getId(), bgAdap); 

						Log.debug(this.getClass(), "Triggering non blocking asynchronous processing for ["+
								svc.getName()+"] execution: " + kafkaListener.topicName);
						
						if ((oRecord != null) && (oRecord.value() != null)) {
							bgAdap.setInboundDataStream(new DataStream(new StringBuffer(oRecord.value())));
						}

						bgAdap.setInboundConsumerRecord(oRecord);

						if (!archivingEnabled) {
							// A limit of one concurrent thread goes through processEvent; any
							// other value goes through processMultiEvent with the service's worker
							// group.
							if (svc.getMaxConcurrentWorkflowThreads() == 1) {
								RealTimeManager.getInstance().processEvent("Kafka",
										null, svc, wfs);
							}	else {
								RealTimeManager.getInstance().processMultiEvent("Kafka", 
										null, svc, wfs, svc.getWorkerGroup());
							}
						} else {
							if (svc.getMaxConcurrentWorkflowThreads() == 1) {
								RealTimeManager.getInstance().processEvent("Kafka", 
										tempFile.getAbsolutePath(), svc, wfs);
							}	else {
								RealTimeManager.getInstance().processMultiEvent("Kafka", 
										tempFile.getAbsolutePath(), 
										svc, wfs, svc.getWorkerGroup());
							}
						}
					} else {
						// A missing workflow is only logged; the loop carries on with the
						// remaining services.
						Log.error(this.getClass(), " doExecute()", new BridgeGateException("svc: "  + 
								svc.getName()
								+ " cannot run, unable to locate workflow of name: "
								+ svc.getWFName()
								+ ".  It's possible the workflow has been renamed or deleted manually from the filesystem"));
					}
				}
			}

		} catch (Throwable e) {
			Log.debug(this.getClass(), "KafkaWorker read caught exception.", e);
			// Thrown on, so the listener reports the failure and does not commit the record.
			throw new BridgeGateException(e.getMessage());
		}finally {
			kafkaListener.isReading = false;
		}
	}

}
