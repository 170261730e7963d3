package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.concurrent.DaemonThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued workflow events on daemon threads, so the thread that publishes an event is not held
 * up by the work it causes (pauses, persisting, stopping threads). Each event gets a thread of its
 * own, so one workflow's pause does not delay the others'.
 */
public class WorkflowEventsProcessor {
	private static final WorkflowEventsProcessor instance = new WorkflowEventsProcessor();

	/**
	 * A cached pool puts no bound on threads: a new one starts whenever all are busy. Daemon
	 * threads do not keep the JVM running.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(new DaemonThreadFactory("WorkflowEventsProcessor"));

	private WorkflowEventsProcessor() {
	}

	public static WorkflowEventsProcessor getInstance() {
		return instance;
	}

	/**
	 * Returns at once. Events can run in any order and at the same time, even two events of one
	 * workflow.
	 */
	public void addToQueue(WorkflowEventConsumer consumer) {
		executor.execute(consumer);
	}
}
