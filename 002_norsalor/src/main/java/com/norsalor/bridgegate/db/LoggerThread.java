/*
 * Background daemon thread that saves loggable items from a queue. Transactions go through
 * WorkFlowPersister.saveTransaction and workflow items through saveWorkFlowItem. Callers hand
 * items over with addWork. The thread stops once hasMoreWork is false and the queue is empty.
 * hasMoreWork is cleared by close or after about half a minute with nothing queued. addWork checks
 * hasMoreWork while holding the queue's lock, the same lock used to clear it, so an item is either
 * queued before shutdown or saved directly on the caller's thread.
 */
package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.workflow.ILoggable;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.log.Log;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LoggerThread extends Thread {
	
	/**
	 * Cleared, while holding the queue's lock, by close or by the idle check in run. After that,
	 * addWork stops queuing.
	 */
	boolean hasMoreWork = true;
	boolean shutdownNow = false;
	BlockingQueue<ILoggable> queue = new LinkedBlockingQueue<ILoggable>();
	WorkFlowPersister wfP = WorkFlowPersister.getInstance();
	WFSession wfSession = null;
	
	/**
	 * Total milliseconds spent in processItem. This includes calls made from addWork on other
	 * threads.
	 */
	long totalLogTime = 0;
	
	public LoggerThread() {
		super("LoggerThread "+UUID.randomUUID().toString());
		this.setDaemon(true); 
	}
	
	public static LoggerThread createInstance(){
		LoggerThread lt = new LoggerThread();
		lt.start();
		Log.debug(LoggerThread.class, () -> " createInstance() "+lt.getName()+
				" queue:"+((lt.queue!=null)?lt.queue.size():"0"), 
				new Throwable("NO ACTUAL EXCEPTION THROWN - Just Getting StackTrace"));
		return lt;
	}
	
	public void run() {
		try {
			int logCounter = 0;
			int shutdownCounter = 0;
			// After close, the loop keeps going until the items already queued have been saved.
			while (hasMoreWork || !queue.isEmpty()) {
				ILoggable loggableItem = null;
				try {
					// The one-second timeout lets the loop count idle seconds. For example, 31
					// empty polls in a row make shutdownCounter 31, which passes the check below.
					loggableItem = queue.poll(1L, TimeUnit.SECONDS);

					if (loggableItem != null) {
						shutdownCounter = 0;
						processItem(loggableItem);
					} else {
						shutdownCounter++;
						logCounter++;
						// stop the thread after about 30 idle seconds with nothing queued
						if (shutdownCounter > 30) {
							// The check runs while holding the queue's lock, so an addWork call
							// cannot add an item between seeing an empty queue and clearing
							// hasMoreWork.
							synchronized (queue) {
								if (queue.isEmpty()) {
									hasMoreWork = false;
									int counter = shutdownCounter;
									Log.debug(getClass(), () -> " run() force shutdown - loggableItem is null "+getName()+
											" queue:"+((queue!=null)?queue.size():"0")+
											" shutdownCounter="+counter+" hasMoreWork="+hasMoreWork, 
											new Throwable("NO ACTUAL EXCEPTION THROWN - Just Getting StackTrace"));
								}
							}
						}
						// While the thread is still running, a debug line is written after every
						// 16 empty polls.
						if ( hasMoreWork && logCounter > 15 ) {
							int counter = logCounter;
							Log.debug(getClass(), () -> " run() loggableItem is null "+getName()+
									" queue:"+((queue!=null)?queue.size():"0")+" logCounter="+counter, 
									new Throwable("NO ACTUAL EXCEPTION THROWN - Just Getting StackTrace"));
							logCounter = 0;
						}
					}
				} catch (Exception e) {
					Log.error(getClass(), "Exception in Logging thread trying to log item" + (loggableItem != null ? loggableItem.toString() : ""));
					Log.exception(getClass(), e);
				}
			}			
		} finally {
			// Dropping the queue makes any later addWork call save its item directly.
			hasMoreWork = false;
			wfP = null;
			queue = null;
			wfSession = null;
		}
		Log.debug(this.getClass(), () -> " run() quitting "+getName());
	}
	
	private void processItem( ILoggable item ) throws Exception {
		if ( item == null ) {
			return;
		}

		int cmeRetry = 0;
		long start = System.currentTimeMillis();
		// Makes up to three attempts, for cmeRetry values 0, 1 and 2. Only the failure of the last
		// attempt is logged. An item that is neither a Transaction nor a workflow item goes
		// through all three passes without being saved.
		while (cmeRetry <= 2) {
			try {
				if ( wfP == null )
					wfP = WorkFlowPersister.getInstance();
				if ( item instanceof Transaction ) {
					Transaction t = (Transaction) item;
					Log.debug( this.getClass(), ()->" Processing transaction: " + t.getTransactionWfRefId() );
					// Transactions that say they should not be logged are dropped without an
					// error.
					if ( t.logTransaction() ) {
						wfP.saveTransaction( t );
					}
					this.totalLogTime += System.currentTimeMillis() - start;
					return;
				} else if ( item instanceof IWorkflowItem ) {
					Log.debug( this.getClass(), ()-> " Processing workflow: " + ( (IWorkflowItem) item ).getName() );
					wfP.saveWorkFlowItem( (IWorkflowItem) item, true );
					this.totalLogTime += System.currentTimeMillis() - start;
					return;
				}
			} catch (Exception cme) {
				if ( cmeRetry == 2 ) {
					Log.exception( this.getClass(), cme );
				}
			}
			cmeRetry++;
			Log.debug(this.getClass(), ()-> " processItem() queued - Loggable Item: " +
					( ( item instanceof WorkflowItem ) ? ( (WorkflowItem) item ).getName() : ( ( item instanceof Transaction ) ? ( (Transaction) item ).getTransactionId() : "" ) ) );
		}
		this.totalLogTime += System.currentTimeMillis() - start;
	}
	
	public long getLoggingTime() {
		return this.totalLogTime;
	}

	/**
	 * Queues the item while the worker is running. Otherwise it saves the item synchronously on
	 * the caller's thread.
	 */
	public void addWork( ILoggable object ) {
		try { 
			// checked under the lock the worker holds when it idles out or is closed
			BlockingQueue<ILoggable> q = queue;
			if ( q != null ) {
				synchronized (q) {
					if (hasMoreWork) {
						q.put( object );
						return;
					}
				}
			}
			// the thread is no longer running, so log the item directly
			if ( wfP == null )
				wfP = WorkFlowPersister.getInstance();
			processItem( object );
		} catch ( Throwable th ) {			
			String str = object!=null?object.toString():"Null param"; 
			Log.error(this.getClass(), "Exception in Logging thread trying to add work" + str );
			Log.exception(getClass(), th );
		}
	}

	/**
	 * Only clears hasMoreWork. The thread goes on to save what is already queued and then ends.
	 */
	public void close() {
		Log.debug(this.getClass(), ()-> 
				" close() "+getName()+
				" queue:"+((queue!=null)?queue.size():"0"), 
				new Throwable("NO ACTUAL EXCEPTION THROWN - Just Getting StackTrace"));
		BlockingQueue<ILoggable> q = queue;
		if (q != null) {
			synchronized (q) {
				hasMoreWork = false;
			}
		}
	}

	public void setWFSession( WFSession _wfSession ) {
		this.wfSession = _wfSession;
	}

	/**
	 * Returns 0 once the thread has finished and released its queue.
	 */
	public long getQueueSize() {
		long queueSize = 0;
		try {
			if (queue!= null) {
				synchronized (queue) {
					queueSize = queue.size();
				}
			}
		} catch ( Exception ex ){
			Log.debug(getClass(), ()-> " getQueueSize() error:"+ex.getMessage());
		}
		return queueSize;
	}

}
