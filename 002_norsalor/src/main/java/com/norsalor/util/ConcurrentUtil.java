package com.norsalor.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Function0;

/**
 * The server's shared thread pools: one that grows as needed for work that may block (I/O, long
 * running services), one of a few threads for short background tasks, and a scheduler. Their
 * threads are daemons, named after the pool.
 */
public final class ConcurrentUtil {

    /**
     * An unbounded cached pool gives each blocked task its own thread, so long waits do not hold
     * up other work. Idle threads are reclaimed.
     */
    private static final ListeningExecutorService BLOCKING = MoreExecutors
            .listeningDecorator(Executors.newCachedThreadPool(namedThreadFactory("bg-blocking")));
    /**
     * At least 2 threads, even on one processor. Tasks beyond that queue up, so blocking work here
     * holds up the others.
     */
    private static final ListeningExecutorService ASYNC = MoreExecutors.listeningDecorator(
            Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()), namedThreadFactory("bg-async")));
    /**
     * Two threads run every timed task, so a slow task delays others due at the same time.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2,
            namedThreadFactory("bg-scheduler"));

    private ConcurrentUtil() {
    }

    /** A thread factory whose daemon threads are named prefix-1, prefix-2, ... */
    public static ThreadFactory namedThreadFactory(final String prefix) {
        // Each factory has its own counter, so numbering starts at 1 in every pool.
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive at exit.
            t.setDaemon(true);
            return t;
        };
    }

    /** Runs the work, which may block, on a thread of its own. */
    public static ListenableFuture<?> blocking(Runnable work) {
        return BLOCKING.submit(work);
    }

    /** Runs the call, which may block, on a thread of its own. */
    public static <T> ListenableFuture<T> blocking(Callable<T> call) {
        return BLOCKING.submit(call);
    }

    /** Runs a short task in the background. */
    public static ListenableFuture<?> async(Runnable task) {
        return ASYNC.submit(task);
    }

    /** Runs the task once after the delay. */
    public static ScheduledFuture<?> schedule(long delay, TimeUnit unit, Runnable task) {
        return SCHEDULER.schedule(task, delay, unit);
    }

    /** Runs the task after the initial delay and then every period. */
    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        return SCHEDULER.scheduleAtFixedRate(task, initialDelay, period, unit);
    }

    /** Runs the listener when the future is done, whether it succeeded or failed. */
    public static void onComplete(ListenableFuture<?> future, Runnable listener) {
        // The listener runs on the thread that completes the future, or at once on the caller's
        // thread when the future is already done, so it should be short.
        future.addListener(listener, MoreExecutors.directExecutor());
    }

    /** Runs the function holding the lock, and gives its result; with no lock it just runs it. */
    public static <T> T lock(Lock lock, Function0<T> f) {
        if (lock == null) {
            return f.apply();
        }
        // lock() is outside the try: if it throws, nothing is held and nothing must be unlocked.
        lock.lock();
        try {
            return f.apply();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs the function holding the lock when the lock can be had within the time; None when it
     * cannot (or the wait is interrupted).
     */
    public static <T> Option<T> tryLock(Lock lock, long time, TimeUnit unit, Function0<T> f) {
        try {
            if (!lock.tryLock(time, unit)) {
                return None.of();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
            return None.of();
        }
        try {
            return Option.of(f.apply());
        } finally {
            lock.unlock();
        }
    }

    /** Stops the pools: running work ends, nothing new is started. */
    public static void shutdown() {
        // shutdownNow interrupts running tasks and drops queued ones. The pools are static, so
        // they cannot be used again in this JVM.
        BLOCKING.shutdownNow();
        ASYNC.shutdownNow();
        SCHEDULER.shutdownNow();
    }
}
