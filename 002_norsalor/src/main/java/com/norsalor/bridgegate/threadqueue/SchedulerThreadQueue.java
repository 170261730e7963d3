package com.norsalor.bridgegate.threadqueue;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.concurrent.DaemonThreadFactory;
import com.norsalor.bridgegate.scheduler.ScheduleThread;
import com.norsalor.util.log.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.quartz.JobKey;

/**
 * Queue between the Quartz triggers and the schedule runs. A fired job is looked up
 * (FindScheduleAndQueue) on one finder thread; the resulting ScheduleThreads run on a pool of
 * the configured schedule max threads, lowest priority value first. Jobs fired while the
 * schedules are being reloaded wait until processScheduleLoaderWaitingQueue().
 */
public class SchedulerThreadQueue {
	/**
	 * Concurrent sets, since triggers, the finder and reloads touch them; each job key is held at
	 * most once.
	 */
	private static final Set<JobKey> waitingForRefresh = ConcurrentHashMap.newKeySet();
	private static final Set<JobKey> waitingToQueue = ConcurrentHashMap.newKeySet();
	private static ExecutorService finder;
	private static ThreadPoolExecutor runner;
	private static volatile boolean enabled = true;

	private SchedulerThreadQueue() {
	}

	private static synchronized void init() {
		if (finder == null) {
			// Default when the controller's setting can't be read; a value below 1 becomes 1.
			int max = 10;
			try {
				max = (int) Math.max(1, BridgeGateController.getInstance().getScheduleMaxThreads());
			} catch (Exception e) {
				Log.debug(SchedulerThreadQueue.class, "Using default schedule threads: " + e.getMessage());
			}
			// A single finder thread, so lookups run one at a time in firing order.
			finder = Executors.newSingleThreadExecutor(new DaemonThreadFactory("SchedulerFinder"));
			// Fixed pool with an unbounded priority queue: waiting runs follow ScheduleThread's
			// own ordering, so only Comparable runnables can wait.
			runner = new ThreadPoolExecutor(max, max, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
					new DaemonThreadFactory("ScheduleThread"));
		}
	}

	/** Queues the lookup of a fired job; ignored once the queue is disabled. */
	public static void queueJob(JobKey jobKey) {
		queueJob(jobKey, false);
	}

	public static void queueJob(JobKey jobKey, boolean reprocessSchedule) {
		if (!enabled) {
			return;
		}
		init();
		// Marked before the lookup is handed over; removeFromWaitingToQueue clears it.
		waitingToQueue.add(jobKey);
		finder.execute(new FindScheduleAndQueue(jobKey, reprocessSchedule));
	}

	public static void addRunnableToQueue(ScheduleThread thread) {
		if (!enabled) {
			return;
		}
		init();
		runner.execute(thread);
	}

	public static void removeFromWaitingToQueue(JobKey jobKey) {
		waitingToQueue.remove(jobKey);
	}

	/** The job's schedule was not loaded yet; it is looked up again after the next reload. */
	public static void addToWaitingForRefreshQueue(JobKey jobKey) {
		waitingForRefresh.add(jobKey);
	}

	/** Looks up again every job that waited for the schedules to be reloaded. */
	public static void processScheduleLoaderWaitingQueue() {
		// Iterates a copy; a key added again during its lookup stays for the next reload.
		for (JobKey key : waitingForRefresh.toArray(new JobKey[0])) {
			waitingForRefresh.remove(key);
			queueJob(key, true);
		}
	}

	/** Stops taking new work; queued runs still finish. */
	public static synchronized void disableSchedulerThreadQueue() {
		enabled = false;
		waitingForRefresh.clear();
	}

	/** Stops the threads at once. */
	public static synchronized void shutdown() {
		enabled = false;
		if (finder != null) {
			// shutdownNow interrupts running work and drops queued runs.
			finder.shutdownNow();
			runner.shutdownNow();
			finder = null;
			runner = null;
		}
	}
}
