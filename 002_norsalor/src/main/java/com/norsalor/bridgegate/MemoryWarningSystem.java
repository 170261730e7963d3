/*
 * Watches JVM memory through the platform management beans in two ways. Each instance registers a
 * listener on the memory bean. When a usage or collection-usage threshold is crossed, that
 * listener reads the current usage of one chosen heap pool and passes used and max bytes to every
 * registered Listener. setPercentageUsageThreshold sets that pool's usage threshold as a fraction
 * of its max. Separately, installGCMonitoring attaches a listener to each garbage collector. After
 * every collection not labelled young, that listener logs per-pool occupancy and cumulative GC
 * time, and it may call the MemoryManager. The pool is chosen once, when the class loads, and
 * every instance shares it.
 */
package com.norsalor.bridgegate;

import com.norsalor.util.log.Log;
import com.sun.management.GarbageCollectionNotificationInfo;
import com.sun.management.GcInfo;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

import org.apache.logging.log4j.Level;

public class MemoryWarningSystem {
	/**
	 * Per-instance list, walked in registration order by the threshold handler; the same listener
	 * added twice is called twice.
	 */
	private final Collection<Listener> listeners = new ArrayList<Listener>();
	/**
	 * Resolved during class initialisation, so if no suitable pool exists the
	 * IllegalStateException surfaces as an ExceptionInInitializerError on first use of the class.
	 */
	private static final MemoryPoolMXBean tenuredGenPool = findTenuredGenPool();
	/**
	 * Only main reads this, and nothing shown assigns it, so main passes null to
	 * installGCMonitoring.
	 */
	private static MemoryManager _mm = null;

	/**
	 * Every construction adds one more listener to the platform memory bean, and nothing removes
	 * it, so each instance keeps receiving notifications for the life of the JVM.
	 */
	public MemoryWarningSystem() {
		MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
		NotificationEmitter emitter = (NotificationEmitter) mbean;
		emitter.addNotificationListener(new NotificationListener() {
			public void handleNotification(Notification n, Object hb) {

				// Both branches report the pool's usage at callback time, read with two separate
				// getUsage calls, rather than the usage carried in the notification.
				if (n.getType().equals(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED)) {
					long maxMemory = tenuredGenPool.getUsage().getMax();
					long usedMemory = tenuredGenPool.getUsage().getUsed();
					System.out.println("MEMORY_THRESHOLD_EXCEEDED");
					for (Listener listener : listeners) {
						listener.memoryUsageLow(usedMemory, maxMemory);
					}
				}

				// This class never sets a collection usage threshold, so this branch runs only if
				// one has been set on some pool by other means.
				if (n.getType().equals(MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED)) {

					long maxMemory = tenuredGenPool.getUsage().getMax();
					long usedMemory = tenuredGenPool.getUsage().getUsed();
					System.out.println("MEMORY_COLLECTION_THRESHOLD_EXCEEDED");
					for (Listener listener : listeners) {
						listener.memoryUsageLow(usedMemory, maxMemory);
					}
				}
			}

		}, null, null);
	}

	public boolean addListener(Listener listener) {
		return listeners.add(listener);
	}

	public boolean removeListener(Listener listener) {
		return listeners.remove(listener);
	}

	/**
	 * Accepts (0, 1]; for example a max of 1,000,000,000 bytes and 0.7 gives a threshold of
	 * 700,000,000 bytes. If the pool has no defined max, getMax returns -1, the product is
	 * negative and setUsageThreshold throws IllegalArgumentException.
	 */
	public void setPercentageUsageThreshold(double percentage) {
		if (percentage <= 0.0 || percentage > 1.0) {
			throw new IllegalArgumentException("Percentage not in range");
		}
		long maxMemory = tenuredGenPool.getUsage().getMax();
		long warningThreshold = (long) (maxMemory * percentage);
		tenuredGenPool.setUsageThreshold(warningThreshold);
	}

	/**
	 * Tenured Space Pool can be determined by it being of type HEAP and by it
	 * being possible to set the usage threshold.
	 */
	private static MemoryPoolMXBean findTenuredGenPool() {
		// Prints each inspected pool's type and threshold support to standard output, and stops at
		// the first heap pool that supports a usage threshold, so pool order decides the choice.
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
			System.out.println(pool.getType().toString() + " " + pool.isUsageThresholdSupported() + " "
					+ pool.isCollectionUsageThresholdSupported());
			if (pool.getType() == MemoryType.HEAP && pool.isUsageThresholdSupported()) {
				return pool;
			}
		}
		throw new IllegalStateException("Could not find tenured space");
	}

	/**
	 * Adds one listener per collector bean, so a JVM with two collectors gets two independent
	 * listeners, each with its own running total.
	 */
	public static void installGCMonitoring(MemoryManager mg) {
		if (Log.isEnabledFor(MemoryWarningSystem.class, Level.INFO, ""))
			Log.info(MemoryWarningSystem.class, "Installing GC Monitor");

		List<GarbageCollectorMXBean> gcbeans = ManagementFactory.getGarbageCollectorMXBeans();

		for (GarbageCollectorMXBean gcbean : gcbeans) {
			if (Log.isEnabledFor(MemoryWarningSystem.class, Level.INFO, ""))
				Log.info(MemoryWarningSystem.class,
						"GarbageCollectorMXBean  Name=" + gcbean.getName() + "   ObjectName=" + gcbean.getObjectName()
								+ "  MemoryPool:" + Arrays.deepToString(gcbean.getMemoryPoolNames()));

			NotificationEmitter emitter = (NotificationEmitter) gcbean;

			// totalGcDuration belongs to this listener alone, so the reported overhead covers only
			// the collections of this one collector.
			NotificationListener listener = new NotificationListener() {
				// keep a count of the total time spent in GCs
				long totalGcDuration = 0;

				// implement the notifier callback handler
				public void handleNotification(Notification notification, Object handback) {
					// we only handle GARBAGE_COLLECTION_NOTIFICATION notifications
					// here
					if (notification.getType().equals(GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION)) {
						// get the information associated with this notification
						GarbageCollectionNotificationInfo info = GarbageCollectionNotificationInfo
								.from((CompositeData) notification.getUserData());

						// get the GC info
						GcInfo gcInfo = info.getGcInfo();
						long duration = gcInfo.getDuration();

						String gctype = info.getGcAction();
						// The two known action strings are renamed; any other action text stays
						// unchanged and is therefore handled as a major collection by the check
						// below.
						if ("end of minor GC".equals(gctype)) {
							gctype = "Young Gen GC";
						} else if ("end of major GC".equals(gctype)) {
							gctype = "Old Gen GC";
						}

						if (!gctype.equals("Young Gen GC")) {

							Log.debug(MemoryWarningSystem.class, () -> "Major GC Complete");
							Log.debug(MemoryWarningSystem.class, () -> toString(info));
							try {

								Map<String, MemoryUsage> membefore = info.getGcInfo()
										.getMemoryUsageBeforeGc();
								Map<String, MemoryUsage> mem = info.getGcInfo()
										.getMemoryUsageAfterGc();
								for (Map.Entry<String, MemoryUsage> entry : mem.entrySet()) {
									try {
										String name = entry.getKey();
										MemoryUsage memdetail = entry.getValue();

										long memInit = memdetail.getInit();
										// Values of zero or less are clamped to 1 so the divisions
										// below never divide by zero and an undefined max (-1)
										// cannot be negative.
										final long memCommitted = (memdetail.getCommitted() > 0
												? memdetail.getCommitted()
												: 1);
										final long memMax = (memdetail.getMax() > 0 ? memdetail.getMax() : 1);
										final long memUsed = (memdetail.getUsed() > 0 ? memdetail.getUsed() : 1);
										MemoryUsage before = membefore.get(name);

										long beforeCom = (before.getCommitted() > 0 ? before.getCommitted() : 1);
										long beforeUsed = (before.getUsed() > 0 ? before.getUsed() : 1);
										// Occupancy in tenths of a percent: 300 used of 1000
										// committed gives 300, printed as "30.0%".
										long beforepercent = (beforeUsed * 1000L) / beforeCom;
										// Uses the committed size from before the collection as
										// the base, so before and after figures share one
										// denominator.
										long percent = (memUsed * 1000L) / beforeCom;
										// The MB figure is whole mebibytes plus one: 5,242,880
										// bytes prints as 6MB.
										Log.debug(MemoryWarningSystem.class,
												() -> name + ((memCommitted == memMax) ? "(fully expanded)" : "(still expandable)")
												+ "used: " + (beforepercent / 10) + "." + (beforepercent % 10) + "%->"
												+ (percent / 10) + "." + (percent % 10) + "%("
												+ ((memUsed / 1048576) + 1) + "MB) / ");
									} catch (Throwable t) {
										Log.debug(MemoryWarningSystem.class, () -> t);
									}

								}
								// Runs after all pools are logged and inside the outer try, so
								// anything thrown by notifyMemoryUsage is only logged at debug
								// level.
								if (BridgeGateController.isMemoryManagerEnabled())
									mg.notifyMemoryUsage();
							}

							catch (Throwable t) {
								Log.debug(MemoryWarningSystem.class, () -> t);
							}

							// add the GC's duration
							totalGcDuration += (duration);
							// getEndTime is milliseconds since JVM start, so this is the share of
							// uptime spent in this collector, in tenths of a percent: 50 ms by
							// 10,000 ms gives 5, printed as "0.5%".
							final long percent = totalGcDuration * 1000L / gcInfo.getEndTime();

							Log.debug(MemoryWarningSystem.class, () -> "GC cumulated overhead " + (percent / 10) + "." + (percent % 10) + "%");

						} else {
							Log.debug(MemoryWarningSystem.class,
									() -> "gctype=" + info.getGcAction() + " Young Gen GC and no e-mail will be triggered");
						}
					}
				}

				private String toString(GarbageCollectionNotificationInfo gcNotifyInfo) {
					GcInfo gcInfo = gcNotifyInfo.getGcInfo();
					StringBuilder sb = new StringBuilder();
					sb.append("Type: ").append(gcNotifyInfo.getGcAction()).append("\n");
					sb.append("Name: ").append(gcNotifyInfo.getGcName()).append("\n");
					sb.append("Cause: ").append(gcNotifyInfo.getGcCause()).append("\n");
					sb.append("Action: ").append(gcNotifyInfo.getGcAction()).append("\n");
					sb.append("Duration: ").append(gcInfo.getDuration()).append("\n");
					sb.append("microseconds; start-end times: ").append((gcInfo.getStartTime() + "-" + gcInfo.getEndTime())).append("\n");
					sb.append("Sequence: ").append(gcInfo.getId()).append("\n");
					sb.append("When: ").append(LocalDateTime.now()).append("\n\n");
					sb.append("BeforeGc: ").append(formatGcData(gcInfo.getMemoryUsageBeforeGc())).append("\n\n");
					sb.append("AfterGc: ").append(formatGcData(gcInfo.getMemoryUsageAfterGc())).append("\n");
					return sb.toString();
				}

				// Breaks the map's toString output after every comma and opening brace, so each
				// pool's entry starts on its own line in the debug log.
				private String formatGcData(Map map) {
					String str = map.toString();
					return str.replace(",", ",\n").replace("{", "{\n");
				}

			};

			// Add the listener
			emitter.addNotificationListener(listener, null, null);
		}
	}

	/**
	 * Demonstration: sets a 70% threshold and then fills a list with random doubles in an endless
	 * loop, since wait stays false, until heap use crosses the threshold and the listener prints
	 * figures.
	 */
	public static void main(String[] args) {
		MemoryWarningSystem mws = new MemoryWarningSystem();
		installGCMonitoring(_mm);

		mws.setPercentageUsageThreshold(0.7);

		mws.addListener(new Listener() {
			public void memoryUsageLow(long usedMemory, long maxMemory) {
				System.out.println(" IN Memory Usage Low Method");
				System.out.println("Memory usage low!!!");
				double percentageUsed = ((double) usedMemory) / maxMemory;
				System.out.println("percentageUsed = " + percentageUsed);

				System.out.println("Maximum memory : " + maxMemory);
				System.out.println("Used memory  : " + usedMemory);
				System.out.println("Free memory    :  " + (maxMemory - usedMemory));
			}
		});

		// ***Simulating Memory utilization***
		Collection<Double> numbers = new LinkedList<Double>();
		long l = 0;
		boolean wait = false;
		numbers.clear();
		while (true && !wait) {
			if (l % 4000 == 0) {
			}
			l++;
			numbers.add(Math.random());
		}

	}

	/**
	 * Callback for threshold notifications; usedMemory and maxMemory are the chosen pool's bytes
	 * at callback time.
	 */
	public static interface Listener {
		public void memoryUsageLow(long usedMemory, long maxMemory);
	}
}
