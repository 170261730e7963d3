/*
 * Reloads the controller's workflow group map on a fixed delay using a single daemon scheduler
 * thread. getInstance lazily creates and starts the only instance. Its own thread's run merely
 * schedules the task and ends, while the scheduler thread does the reloading until shutdown stops
 * it.
 */
package com.norsalor.bridgegate.clustering;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.concurrent.DaemonThreadFactory;
import com.norsalor.util.log.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WfGroupMapLoader extends Thread
{
	private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory("WfGroupMapLoader"));

	public WfGroupMapLoader()
	{
		super("WfGroupMapLoader");
	}

	private static WfGroupMapLoader instance = null;

	public static synchronized WfGroupMapLoader getInstance()
	{
		if (instance == null)
		{
			instance = new WfGroupMapLoader();
			instance.start();

			return instance;
		}
		return instance;
	}

	@Override
	public void run()
	{
		// Fixed delay means each run starts a delay after the previous one ends. Both delays are
		// read once, when the task is scheduled.
		scheduledExecutorService.scheduleWithFixedDelay(new Runnable()
		{
			public void run()
			{
				// Catching Throwable keeps the schedule alive, since an uncaught exception would
				// suppress all later runs of a scheduled task.
				try
				{
					Log.debug(WfGroupMapLoader.class, " Started reLoading WfGroupMap. ");
					BridgeGateController bc = BridgeGateController.getInstance();
					bc.refreshBridgeGateController(false, false);
					bc.refreshWfGroupMap();
					bc.loadWfGroupMap();
					Log.debug(WfGroupMapLoader.class, " Finished reLoading WfGroupMap, will run again after delaying for " + BridgeGateController.getWfGroupMapLoadDelay() + " milliseconds.");
				}
				catch (Throwable t)
				{
					Log.error(WfGroupMapLoader.class, " Exception occured while reLoading WfGroupMap " + t.getMessage(), t);
				}
			}
		}, BridgeGateController.getWfGroupMapLoadInitialDelay(), BridgeGateController.getWfGroupMapLoadDelay(), TimeUnit.MILLISECONDS);
	}

	public static void shutdown()
	{
		try
		{
			// The null check keeps shutdown from creating and starting a new loader through
			// getInstance only to stop it.
			if (instance != null && getInstance().scheduledExecutorService != null)
			{
				getInstance().scheduledExecutorService.shutdownNow();
			}

			Log.info(WfGroupMapLoader.class, "shutdown()");
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
}
