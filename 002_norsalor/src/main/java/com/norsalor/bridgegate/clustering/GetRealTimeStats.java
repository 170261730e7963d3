/*
 * Measures the load of whichever server runs it, so when it is sent to each member, each one
 * returns its own figures.
 */
package com.norsalor.bridgegate.clustering;

import com.norsalor.bridgegate.SystemManager;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * Run on each member: reads that server's current RealTimeStats.
 */
public class GetRealTimeStats implements Callable<RealTimeStats>, Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public RealTimeStats call() {
		// Used memory is total heap minus free heap. For example, 512 MB total and 200 MB free
		// gives 312 MB.
		Runtime rt = Runtime.getRuntime();
		return new RealTimeStats(rt.totalMemory() - rt.freeMemory(), SystemManager.getThreadCount().get(),
				SystemManager.getLastTimeCalled());
	}
}
