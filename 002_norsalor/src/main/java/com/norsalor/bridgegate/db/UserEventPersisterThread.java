/*
 * Writes user events on a daemon thread: addToQueue drops nulls and puts the rest on an unbounded
 * blocking queue, and run takes them in order and hands each to UserEventPersister.doLogEvent.
 */
package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.accountMgt.UserEvent;
import com.norsalor.util.log.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Background writer of the user events queued through UserEventPersister.logEvent(event, false).
 */
public class UserEventPersisterThread extends Thread {
	private final BlockingQueue<UserEvent> queue = new LinkedBlockingQueue<UserEvent>();

	public UserEventPersisterThread() {
		super("UserEventPersisterThread");
		setDaemon(true);
	}

	public void addToQueue(UserEvent userEvent) {
		if (userEvent != null) {
			queue.add(userEvent);
		}
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				UserEvent event = queue.take();
				UserEventPersister.getInstance().doLogEvent(event);
			} catch (InterruptedException e) {
				// An interrupt while waiting ends the thread; any other failure is logged and the
				// next event is taken.
				return;
			} catch (Exception e) {
				Log.error(getClass(), "Could not log user event: " + e.getMessage(), e);
			}
		}
	}
}
