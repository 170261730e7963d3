package com.norsalor.bridgegate.bam;

import com.norsalor.util.log.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Daemon thread that hands queued connection statistics events to the monitor one by one, so the
 * event publisher is never blocked.
 */
public class ProcessEventsThread extends Thread {
	private final LinkedBlockingQueue<ConnectionStatsEvent> queue = new LinkedBlockingQueue<ConnectionStatsEvent>();
	private volatile boolean running = true;

	public ProcessEventsThread() {
		super("ConnectionStatsProcessEvents");
		// Daemon, so a thread waiting for events never keeps the JVM from exiting.
		setDaemon(true);
	}

	public void addToQueue(ConnectionStatsEvent event) {
		queue.add(event);
	}

	@Override
	public void run() {
		while (running) {
			try {
				ConnectionStatsMonitor.getInstance().processEvent(queue.take());
			} catch (InterruptedException e) {
				// Interruption ends the loop; any other failure is logged and the next event is
				// taken.
				running = false;
			} catch (Throwable t) {
				Log.error(getClass(), t.getMessage(), t);
			}
		}
	}

	public void interruptThread() {
		running = false;
		// interrupt wakes a take waiting on an empty queue, which the flag alone would not end.
		interrupt();
	}
}
