/*
 * Watches heap use against a configured allowed maximum and acts at two levels. Above the
 * threshold it emails the system administrators, at most once per email interval. Above the lower
 * throttle level it makes callers of waitForMoreMemory block until usage falls. One shared
 * instance is built by getInstance from BridgeGateController settings; starting it marks it active
 * and, with throttling on, starts an inner monitor thread. Each blocked caller leaves a marker in
 * a bounded queue and waits on lockObject, while the monitor polls every 500 ms and wakes waiters
 * one notify at a time. shutdown clears the active flag so the monitor loop ends.
 */
package com.norsalor.bridgegate;

import com.google.common.base.Strings;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * MemoryManager sends an email to the administrator(s) when memory threshold is exceeded
 */
public class MemoryManager extends Thread {
	// Threshold % in decimal where email is sent
	private float threshold = (float) 0.9;
	// Memory usage % throttle
	private float throttle = (float) 0.8;
	/**
	 * Works together with lastNotificationSent to limit emails: once this flag is set, no new
	 * email goes out until emailOccurrence ms have passed since lastNotificationSent.
	 */
	private boolean notificationSent = false;
    private boolean isActive = false;
    /**
     * The single shared instance. Several accessors read and write fields through mm rather than
     * this, which is the same object once getInstance has run.
     */
    private static MemoryManager mm = null;
    private Timestamp lastNotificationSent = null;
    private long emailOccurrence = 3600000; // 1 hr 60 sec * 60 min * 1000 ms
    /**
     * The denominator of every usage ratio. It is loaded from BridgeGateController's allowed
     * maximum, not from Runtime.maxMemory.
     */
    private long maxMemory = 0;
    private boolean enabled = false;
    private boolean throttleEnabled = false;
    private MemoryMonitor monitor = new MemoryMonitor();
    /**
     * Holds one marker per blocked caller. getInstance creates it with capacity
     * maxConcurrentTransactions, so put blocks once that many callers are already waiting. The
     * monitor uses the queue's emptiness to decide whether anyone needs waking.
     */
    private BlockingQueue<Byte> queue = null;
    
    /**
     * The monitor object on which waiting callers wait and MemoryMonitor notifies.
     */
    private Object lockObject = new Object();
    
    private MemoryManager() {
	setName("MemoryManager");
    }
    
    /**
     * Returns at once unless the manager and throttle are both enabled and usage is above the
     * throttle. Otherwise it blocks the calling thread until MemoryMonitor notifies it, and the
     * caller then removes a marker itself with take.
     */
    public void waitForMoreMemory(String task) {
    if(isEnabled() && isThrottleEnabled() && !isMemoryAvaliable()) {	
		boolean queued = false;
		try {
			// Put a task in queue 
			Log.warn(getClass(), "BRIDGEGATE WORKFLOW PAUSED BECAUSE MEMORY IS LOW! " + task); 
			queue.put(Byte.valueOf("0"));
			queued = true;
			
			synchronized (lockObject) {
				// waiting 
				lockObject.wait();
				// remove the task from waiting queue
				queue.take();
				queued = false;
			}
			
		} catch (InterruptedException e) {
			// On interrupt the caller's marker is removed, the interrupt status is restored and
			// the caller proceeds without more memory.
			if (queued) {
				queue.poll();
			}
			Thread.currentThread().interrupt();
			Log.error(getClass(), e.getMessage(), e);
		}
    }
	}
    
    
    /**
     * Creates the instance lazily and copies all settings into it before installing GC monitoring.
     * The thread is started only when the manager is enabled.
     */
    public static MemoryManager getInstance() {	   
		if (mm == null) {
		    mm = new MemoryManager();
		    mm.threshold = BridgeGateController.getMaxMemoryThreshold();
		    mm.emailOccurrence = BridgeGateController.getEmailOccurrence();
		    mm.maxMemory = BridgeGateController.getInstance().getMaxMemoryUseAllowed();			    
		    if(mm.queue == null) {
		    	mm.queue = new LinkedBlockingQueue<Byte>((int)BridgeGateController.getInstance().getMaxConcurrentTransactions());
			}
		    mm.throttle = BridgeGateController.getThrottle();
		    mm.enabled = BridgeGateController.isMemoryManagerEnabled();
		    
		    if(!mm.isEnabled()) {
		    	Log.info(MemoryManager.class, "\n*************\nMemoryManager is NOT enabled.\n*************\n");
		    } else {
		    	Log.info(MemoryManager.class, "\n*************\nMemoryManager IS enabled.\n*************\n");
		    }
		    
		    mm.throttleEnabled = BridgeGateController.isThrottleEnabled();		    
		    if(!mm.isThrottleEnabled()) {
		    	Log.info(MemoryManager.class,"\n*************\nThrottle feature of MemoryManager is NOT enabled.\n*************\n");
		    } else {
		    	Log.info(MemoryManager.class,"\n*************\nThrottle feature of MemoryManager IS enabled.\n*************\n");
		    }

		    MemoryWarningSystem.installGCMonitoring(mm);
		}
		
		// Start Memory monitor after all static settings are loaded
		if(!mm.isActive && mm.isEnabled() && mm.getState() == Thread.State.NEW) {
			// Guarded by state NEW because calling start on a thread already started throws
			// IllegalThreadStateException. Repeated getInstance calls therefore start it at most
			// once.
			mm.start();
		}
		
	return mm;
    }

    /**
     * Is memory usage within the throttle
     * 
     * @return true if usage% <= throttle 
     */
    public boolean isMemoryAvaliable() {
    // When the manager is disabled this always reports memory as available, so waitForMoreMemory
    // never blocks. Example: with maxMemory of 1000 MB, 850 MB used gives 0.85, above the default
    // throttle of 0.8, so the result is false; 800 MB gives exactly 0.8 and true.
    boolean retval = true;
    if(isEnabled()) {
		Runtime r = Runtime.getRuntime();
	   	long total = mm.maxMemory;
	   	long used = r.totalMemory() - r.freeMemory();		
	   	float usage = (float)used / total;	
		retval = (usage <= getThrottle());
	   }	
	   return retval;
    }
    
    /**
     * MemoryMonitor is used to check if memory became more available in timely manner and fires the next thread waiting in the queue. 
     * 
     */
    private class MemoryMonitor extends Thread {
	public MemoryMonitor() {
		setName("MemoryMonitor");
	}

	public void run() {
		// The settings are checked once, so with throttling off the monitor thread ends
		// immediately.
		if(isEnabled() && isThrottleEnabled()) {
		   while (isActive()) {
			try {
				// Keeps notifying while markers remain and memory is available. Each woken caller
				// takes a marker, which eventually empties the queue and ends this inner loop.
				while (!queue.isEmpty() && isMemoryAvaliable()) {	
					synchronized (lockObject) {
						lockObject.notify();
					}
				}
				// Exceptions, including interruption of this sleep, are logged and the loop
				// carries on until isActive turns false.
				sleep(500);
			} catch (Exception e) {
				Log.error(getClass(), e.getMessage(), e);
			}
		   }
		}
	}
    }
	
    /**
     * The thread body only sets the active flag and starts the monitor, then returns; the
     * MemoryManager thread does no polling itself. The flag must be set before monitor.start,
     * because the monitor loop exits as soon as isActive is false.
     */
    public void run() {
	if (isEnabled()) {
	    setActive(true);
	    if(isThrottleEnabled()) {
	    	monitor.start();
	    }
	}
    }

    public void notifyMemoryUsage() {
	try {
	    Runtime r = Runtime.getRuntime();
	    long total = mm.maxMemory;
	    long max = r.maxMemory();
	    long current = r.totalMemory();
	    long free = r.freeMemory();
	    long used = current - free;
	    // Calculate usage percentage and format in to 0-100%
	    float usage = (float)used / total;	
	    // The pattern "#0%" scales by 100, so a ratio of 0.9 prints as 90%.
	    DecimalFormat formatter = new DecimalFormat("#0%");
		
	    StringBuffer msg = new StringBuffer();
	    StringBuffer resolveMsg = new StringBuffer();
	    StringBuffer usageMsg = new StringBuffer();
	    ZonedDateTime dateTime = ZonedDateTime.now();
		DateTimeFormatter dtFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss.SSS");
		
		
		msg.append(dateTime.format(dtFormatter)); // time stamp
		
	    resolveMsg.append("\r\nBridgeGate available memory is running low. Do one of the following to resolve this issue: ");
	    resolveMsg.append("\r\n\t-- Increase the Runtime MAX MEMORY setting which is currently set to (" + TextUtil.formatMemorySizeString(total) + ")");
	    resolveMsg.append("\r\n\t-- Increase the MEMORY THRESHOLD setting which is currently set to (" + formatter.format(getThreshold()) + ")");
	    
	    usageMsg.append("\r\n\tMemory usage:" + formatter.format(usage)
							+ "\r\n\tMemory threshold:" + formatter.format(getThreshold())
							+ "\r\n\tMemory Manager Max:" + TextUtil.formatMemorySizeString(total) 
							+ "\r\n\tRuntime Memory Max:" + max
							+ "  |  Total:" + current
							+ "  |  Free:" + free
							+ "  |  Used:" + used);
	    
	    
	    // Once the interval has elapsed, the flag is cleared in this same call, so the threshold
	    // check below can send a new email at once. With the default of 3,600,000 ms, a second
	    // email comes no sooner than one hour after the first.
	    if (isNotificationSent() && lastNotificationSent != null && (new Date().getTime() - lastNotificationSent.getTime()) >= getEmailOccurrence()) {
		Log.debug(getClass(),"Setting notification to false");
		setNotificationSent(false); // Reset notification after the e-mail occurrence interval
	    }else {
	    try{
			Log.debug(getClass(),"Not Setting notification to false " +
			"NOTIFICATIONSENTFLAG=" +Strings.isNullOrEmpty("" + isNotificationSent()) +
			" TIMENOW=" +dateTime.format(dtFormatter) +
			" LASTNOTIFICATIONSENT=" +Strings.isNullOrEmpty("" + lastNotificationSent)+
			" EMAILOCCURENCE=" +Strings.isNullOrEmpty("" + getEmailOccurrence())+
			" OCCURENCEEXCEEDED" + (lastNotificationSent != null
			? (new Date().getTime() - lastNotificationSent.getTime()) >= getEmailOccurrence() : " false" ));
		}catch (Exception ex){}
	    }

	    // Example: with threshold 0.9 and maxMemory of 1000 MB, 950 MB used gives 0.95, which
	    // sends an email if none is pending; 850 MB only logs.
	    if (usage >= getThreshold()) {		    
		if (!isNotificationSent()) {
		    msg.append(resolveMsg); 
		    msg.append(usageMsg);
		    
		    Log.debug(getClass(), () -> "Usage > Threshold and sending SysAdmin Email\r\n" + msg.toString());
		    // The email is sent on a separate thread so that the mail call does not hold up this
		    // method. The flag and timestamp below are set as soon as that thread starts, not
		    // after delivery.
		    new Thread(new Runnable() {
				@Override
				public void run() {
				    Log.debug(getClass(),"E-Mail Notification code for low memory");

				    // Make sure the new thread has the correct class loader
				    Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());	    

				    BridgeGateController.doSysAdminErrorEmail("BRIDGEGATE AVAILABLE MEMORY RUNNING LOW!", msg.toString());
				}
				}).start();    

		    setNotificationSent(true);
		    lastNotificationSent = new Timestamp(new Date().getTime());
		} else {
		    msg.append(usageMsg);
		    Log.debug(getClass(), "Usage > Threshold and NOT sending SysAdmin Email\r\n" + msg.toString());
		}
		
	    } else {
		msg.append(usageMsg);
		Log.debug(getClass(), () -> "Usage < Threshold NOT sending SysAdmin Email\r\n" + msg.toString());
	    }
				
	    resolveMsg = null;
	    usageMsg = null;
	    // Thread.sleep is static, so this pauses whichever thread called notifyMemoryUsage for 30
	    // seconds.
	    sleep(30000);
	} catch (Exception e1) {
	    Log.error(getClass(), e1.getMessage(), e1);
	}
    }

    public void setNotificationSent(boolean notificationSent) {
	mm.notificationSent = notificationSent;
    }

    public boolean isNotificationSent() {
	return mm.notificationSent;
    }

    public void setThreshold(float threshold) {
	mm.threshold = threshold;
    }
    
    public float getThreshold() {
	return mm.threshold;
    }
    
    public void setActive(boolean isActive) {
	mm.isActive = isActive;
    }
    
    public boolean isActive() {
	return mm.isActive;
    }
    
    public void setEmailOccurrence(long emailOccurrence) {
	this.emailOccurrence = emailOccurrence;
    }
    
    public long getEmailOccurrence() {
	return emailOccurrence;
    }
    
    public void setThrottle(float throttle) {
		this.throttle = throttle;
	    }
    
    public float getThrottle() {
    	return throttle;
    }
    
    public boolean isEnabled() {
	return enabled;
    }
    
    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }
    
    public boolean isThrottleEnabled() {
    	return throttleEnabled;
        }

	    public void setThrottleEnabled(boolean throttleEnabled) {
		this.throttleEnabled = throttleEnabled;
	    }
	    
    
    /**
     * Clears the active flag so MemoryMonitor leaves its loop within one 500 ms round, then waits
     * up to one second for it to finish. Does nothing if getInstance never ran. mm is kept, and
     * since its thread is no longer NEW, getInstance will not start it again.
     */
    public static void shutdown() {
		if (mm != null) {
		    mm.isActive = false;
		    try {
		    	mm.monitor.join(1000);			    	
			} catch (InterruptedException e) {
				Log.debug(MemoryManager.class,"Timeout shutting down memory monitor");
			}
		}
       
    }
}
