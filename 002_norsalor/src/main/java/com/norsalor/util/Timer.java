package com.norsalor.util;

/** Measures elapsed time from start() to stop() (or to now while running). */
public class Timer {

    /**
     * A new Timer is already running from construction, even before start() is called.
     */
    private long startNanos = System.nanoTime();
    /**
     * -1 means not stopped, so the elapsed time is measured up to now.
     */
    private long stopNanos = -1;

    public void start() {
        startNanos = System.nanoTime();
        stopNanos = -1;
    }

    public void stop() {
        stopNanos = System.nanoTime();
    }

    /** Elapsed milliseconds. */
    public long getTimeMilli() {
        // Integer division truncates: 1999999 ns gives 1 ms.
        return ((stopNanos < 0 ? System.nanoTime() : stopNanos) - startNanos) / 1000000L;
    }

    /** Elapsed seconds. */
    public double getTime() {
        return getTimeMilli() / 1000.0;
    }
}
