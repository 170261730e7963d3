/*
 * Runs a background reload of the service pack location for as long as an instance exists. The
 * constructor starts one daemon thread that calls load after the initial delay, then again that
 * many milliseconds after each run ends. getInstance creates the singleton lazily. shutdown stops
 * the thread and clears the singleton, so a later getInstance starts a fresh schedule.
 */
package com.norsalor.bridgegate.clustering;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.util.log.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Reloads the latest service pack location in the background, after the configured initial
 * delay and then at the configured interval, while service pack checks are enabled.
 */
public final class LatestServicePackLocationLoader {
	private static LatestServicePackLocationLoader instance;

	private final ScheduledExecutorService executor;

	private LatestServicePackLocationLoader() {
		// Daemon thread, so the schedule never keeps the JVM alive.
		executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "LatestServicePackLocationLoader");
			t.setDaemon(true);
			return t;
		});
		// Fixed delay, not fixed rate: each run starts a full delay after the previous one
		// finishes, so runs never overlap.
		executor.scheduleWithFixedDelay(LatestServicePackLocationLoader::load,
				BridgeGateController.getLatestServicePackLocationLoadInitialDelay(),
				BridgeGateController.getLatestServicePackLocationLoadDelay(), TimeUnit.MILLISECONDS);
	}

	private static void load() {
		try {
			// The enable flag is checked on every run, so turning checks off skips loading without
			// cancelling the schedule.
			if (BridgeGateController.isCheckServicePack()) {
				BridgeGateController.getLatestServicePackLocation(false, true);
			}
		} catch (Throwable t) {
			Log.debug(LatestServicePackLocationLoader.class, "Could not load the service pack location", t);
		}
	}

	public static synchronized LatestServicePackLocationLoader getInstance() {
		if (instance == null) {
			instance = new LatestServicePackLocationLoader();
		}
		return instance;
	}

	public static synchronized void shutdown() {
		if (instance != null) {
			// shutdownNow interrupts a load in progress; clearing instance lets getInstance build
			// a new loader.
			instance.executor.shutdownNow();
			instance = null;
		}
	}
}
