package com.norsalor.bridgegate.threadqueue;

/**
 * A unit of work run by one of the threads of a WorkerGroup.
 */
public interface IWorker {
	/**
	 * In a WorkerGroup, an exception thrown here is logged and the thread goes on.
	 */
	void execute();
}
