package com.norsalor.bridgegate.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named after the given prefix ("prefix-1", "prefix-2", ...), so background
 * executors never keep the JVM alive.
 */
public class DaemonThreadFactory implements ThreadFactory {
	private final String prefix;
	private final AtomicInteger count = new AtomicInteger(0);

	public DaemonThreadFactory(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		// The counter is shared and atomic, so concurrent calls get distinct numbers; the first
		// thread is prefix-1.
		Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
		t.setDaemon(true);
		return t;
	}
}
