package com.norsalor.bridgegate.scheduler;

import com.norsalor.util.log.Log;

/**
 * Background thread of the Scheduler: loads the schedules into Quartz when it starts, then
 * every minute loads the schedules stored meanwhile and stops running schedules that were
 * disabled meanwhile.
 */
public class BGScheduleChecker extends Thread {
	private static final long INTERVAL_MS = 60000L;

	private final Scheduler scheduler;
	private volatile boolean stopRequested = false;

	public BGScheduleChecker(Scheduler scheduler) {
		super("BGScheduleChecker");
		setDaemon(true);
		this.scheduler = scheduler;
	}

	public void requestStop() {
		stopRequested = true;
		// The interrupt wakes the sleep, so the stop takes effect without waiting out the minute.
		interrupt();
	}

	@Override
	public void run() {
		try {
			// A failed first load is logged, and the minute checks still start.
			scheduler.refreshFromFileSystem(true);
		} catch (Exception e) {
			Log.error(getClass(), "Could not load the schedules", e);
		}
		while (!stopRequested) {
			try {
				Thread.sleep(INTERVAL_MS);
			} catch (InterruptedException e) {
				// An interrupt without a stop request only cuts the sleep short; the check runs at
				// once.
				if (stopRequested) {
					return;
				}
			}
			try {
				// picks up the dynamic schedules stored meanwhile
				scheduler.refreshFromFileSystem(false);
				Scheduler.checkAllDisabled();
			} catch (Exception e) {
				Log.warn(getClass(), "Schedule check failed: " + e.getMessage(), e);
			}
		}
	}
}
