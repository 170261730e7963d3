/*
 * Queues twenty counting tasks and one throwing task on a WorkerGroup of three threads. It then
 * checks that waitUntilFinished returns only after every counting task has run and no thread is
 * left, despite the failure.
 */
package com.norsalor.bridgegate.threadqueue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class WorkerGroupTest {

	@Test
	void allQueuedWorkRunsBeforeTheGroupFinishes() {
		AtomicInteger done = new AtomicInteger();
		WorkerGroup group = new WorkerGroup(3, "test");
		group.start();
		for (int i = 0; i < 20; i++) {
			group.addWork(done::incrementAndGet);
		}
		group.addWork(() -> {
			throw new IllegalStateException("a failing worker does not stop the others");
		});
		// The group is told that no more work is coming before the wait begins, and the test keeps
		// that order.
		group.finishedAddingWork();
		group.waitUntilFinished();
		assertEquals(20, done.get());
		assertEquals(0, group.getThreadsLeft());
	}
}
