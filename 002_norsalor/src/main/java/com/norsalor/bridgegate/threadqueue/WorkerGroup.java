package com.norsalor.bridgegate.threadqueue;

import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed number of threads working off a queue of IWorker items. Work may be added before or
 * after start(); after finishedAddingWork() the threads end once the queue is empty, and
 * waitUntilFinished() blocks until they have. close() drops the queued work and stops the threads.
 */
public class WorkerGroup {
	private final int numThreads;
	private String name;
	private final LinkedBlockingQueue<IWorker> queue = new LinkedBlockingQueue<IWorker>();
	private final List<Thread> threads = new ArrayList<Thread>();
	private final AtomicInteger threadsLeft = new AtomicInteger(0);
	private volatile boolean finished = false;
	private volatile boolean closed = false;

	public WorkerGroup(int numThreads) {
		this(numThreads, "WorkerGroup");
	}

	public WorkerGroup(int numThreads, String name) {
		// At least one thread, even for 0 or a negative count.
		this.numThreads = Math.max(1, numThreads);
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public synchronized void start() {
		// A second start does nothing.
		if (!threads.isEmpty()) {
			return;
		}
		for (int i = 0; i < numThreads; i++) {
			Thread t = new Thread(this::work, name + "-" + (i + 1));
			t.setDaemon(true);
			threads.add(t);
			// Counted before the thread starts, so getThreadsLeft never misses a running thread.
			threadsLeft.incrementAndGet();
			t.start();
		}
	}

	private void work() {
		try {
			while (!closed) {
				// Timed poll so finished or closed is seen within 200 ms even when no work
				// arrives.
				IWorker w = queue.poll(200, TimeUnit.MILLISECONDS);
				if (w != null) {
					try {
						w.execute();
					} catch (Throwable t) {
						Log.error(getClass(), name + ": worker failed", t);
					}
				} else if (finished && queue.isEmpty()) {
					break;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			// Counted down however the thread ends.
			threadsLeft.decrementAndGet();
		}
	}

	public void addWork(IWorker worker) {
		// Work added after close is dropped.
		if (!closed) {
			queue.add(worker);
		}
	}

	/** No more work will be added; the threads end when the queue is empty. */
	public void finishedAddingWork() {
		finished = true;
	}

	/** Blocks until every thread has ended (call finishedAddingWork first). */
	public void waitUntilFinished() {
		List<Thread> copy;
		synchronized (this) {
			// Copied under the lock so joining does not hold it.
			copy = new ArrayList<Thread>(threads);
		}
		for (Thread t : copy) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// Stops waiting when interrupted, keeping the interrupt flag set.
				return;
			}
		}
	}

	/** Drops the queued work and stops the threads. */
	public synchronized void close() {
		closed = true;
		finished = true;
		queue.clear();
		for (Thread t : threads) {
			// Wakes threads blocked in poll; a running item continues until it returns or reacts
			// to the interrupt.
			t.interrupt();
		}
	}

	public int getWorkQueueSize() {
		return queue.size();
	}

	public int getThreadsLeft() {
		return threadsLeft.get();
	}
}
