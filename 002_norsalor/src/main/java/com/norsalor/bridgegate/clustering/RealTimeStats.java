package com.norsalor.bridgegate.clustering;

import java.io.Serializable;

/**
 * A server's load at one moment, used to choose where a workflow runs: memory in use, running
 * workflow threads and when it was last given work.
 */
public class RealTimeStats implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long memoryUsed;
	private final long threadCount;
	private final long lastTimeCalled;

	/**
	 * Values are fixed at construction, so a snapshot read on one member stays unchanged when
	 * compared on another.
	 */
	public RealTimeStats(long memoryUsed, long threadCount, long lastTimeCalled) {
		this.memoryUsed = memoryUsed;
		this.threadCount = threadCount;
		this.lastTimeCalled = lastTimeCalled;
	}

	public long getMemoryUsed() { return memoryUsed; }
	public long getThreadCount() { return threadCount; }
	public long getLastTimeCalled() { return lastTimeCalled; }
}
