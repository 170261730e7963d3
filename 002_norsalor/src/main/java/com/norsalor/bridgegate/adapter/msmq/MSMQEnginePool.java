package com.norsalor.bridgegate.adapter.msmq;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Slf4jReporter;
import com.codahale.metrics.Timer;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Function2;
import com.norsalor.bridgegate.metrics.Metrics;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import jcifs.Config;

import org.jinterop.dcom.common.JIException;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess") public class MSMQEnginePool {
    private static final Slf4jReporter reporter;

    static {
        reporter = Slf4jReporter.forRegistry(Metrics.metrics).outputTo(LoggerFactory.getLogger(MSMQEnginePool.class))
                .convertRatesTo(TimeUnit.MINUTES).convertDurationsTo(TimeUnit.MILLISECONDS)
                .withLoggingLevel(Slf4jReporter.LoggingLevel.DEBUG).build();
        reporter.start(1, TimeUnit.MINUTES);
        try {
            // The local host name is passed to jcifs as the NetBIOS name. A lookup failure is only
            // logged, and class loading continues.
            Config.setProperty("jcifs.netbios.hostname", InetAddress.getLocalHost().getHostName());
        } catch (Exception e) {
            Log.error(MSMQEnginePool.class, "MSMQEnginePool Unable to set hostname for jcifs " + e.getMessage());
        }
        // This prints one final metrics report at JVM exit, so the last partial minute is not
        // lost.
        Runtime.getRuntime().addShutdownHook(new Thread("MSMQEnginePool-metrics-shutdown") {
            @Override public void run() {
                reporter.report();
            }
        });

    }

    /**
     * The set of JIExceptions that indicate that we should reset the connections and start over
     */
    private static final Set<Integer> resetConnectionErrors = Sets.newHashSet(-2_147_352_577, -2147220995);

    /**
     * The basic information to connect to a particular MSMQ queue.
     */
    private final MSMQEngineInfo info;

    /**
     * The min number of connections to keep in the pool.
     */
    private final int minSize;

    /**
     * The maximum number of connections to allow in the pool.
     */
    private final int maxSize;

    /**
     * The maximum age of a connection to a MSMQ queue.
     */
    private final long maxAge;

    /**
     * The maximum time a connection should be allowed to idle without being used.
     */
    private final long maxIdle;

    /**
     * The pool name built from host, queue and direction (for messages and metrics).
     */
    private final String poolName;

    /**
     * The list of available connections (those that are not in use).
     */
    private final BlockingDeque<PooledMSMQEngine> available;

    /**
     * The list of in use connections (those are are currently used).
     */
    private final Collection<PooledMSMQEngine> inUse;

    /**
     * An approximate count of the number of connections given that both in use and available
     * collections may be in effect
     */
    private final Counter activeCounter;

    /**
     * Guards the pool capacity check; a check is skipped while another one holds the lock.
     */
    private Lock capacityLock;

    /**
     * Set once the pool is shut down for good; the scheduled checker then does nothing.
     */
    private volatile boolean closed;

    /**
     * The factory function that will actually create the engine. Defaults to {@link #defaultFactory}.
     */
    private final Callable<PooledMSMQEngine> engineFactory;

    /**
     * The default factory to create a new engine. Passes the MSMQEnginePool to the new
     * PooledMSMQEngine.
     */
    private static final Function2<MSMQEnginePool, MSMQEngineInfo, PooledMSMQEngine> defaultFactory;

    static {
        defaultFactory = (pool, engineInfo) -> new PooledMSMQEngine(engineInfo, pool);
    }

    /**
     * A function to check and verify the connection is still active
     */
    private static final Function<PooledMSMQEngine, PooledMSMQEngine> checkConnection;

    static {
        // Only engines with queue state 1 are tested. A failed test sets the state to 0, so
        // callers see the failure through `getQueueState`. A null engine passes through unchanged.
        checkConnection = (engine) -> {
            // check first to ensure the connection is still good
            if (engine != null && engine.getQueueState() == 1 &&
                !engine.testConnection()) {
                engine.setQueueState(0);
            }
            return engine;
        };
    }

    /**
     * Drains all the available elements into the collection.
     * This is a <em>non-destructive</em> method in that you are not deleting
     * the available items. Items are merely moved from the <code>available</code>
     * collection to the provided one.
     * <p>
     * This method is used by the {@link #checkConnections()}.
     *
     * @param c The collection to drain to.
     */
    private void drainAvailable(Collection<PooledMSMQEngine> c, String reason) {
        Log.debug(getClass(), () -> "Draining available " + totalSizeOfPool() + " in " + poolName+ " " + reason);
        available.drainTo(c);
    }

    private String totalSizeOfPool() {
        return new StringBuilder().append(" counter=").append(activeCounter.getCount()).append(" inUse=").append(inUse.size())
                .append(" available=").append(available.size()).append(" poolname=").append(poolName).append(" ").toString();
    }

    private void addInUseConnection(PooledMSMQEngine engine, String reason) {
        inUse.add(engine);
        Log.debug(getClass(), () -> "Add new connection to inUse " + totalSizeOfPool() + " in " + poolName + " " + reason);
    }
    /**
     * Moves all entries from the {@link #available} pool to {@link #inUse}, checks each
     * connection and releases it again. This is run by a scheduled process and by
     * {@link #checkConnections()}.
     */
    private class ConnectionChecker implements Runnable {
     @Override public void run() {
            if (closed) {
                return;
            }
            Log.debug(getClass(), () -> "Checking connections");
            Timer.Context context = Metrics.metrics
                .timer(MetricRegistry.name(getClass(), poolName, "check")).time();
            try {
                String threadName = Thread.currentThread().getName();
                Thread.currentThread().setName("msmq-check-" + poolName);
                // Drain available to something else so that the checkConnection
                // method can properly handle it when it is released.
                Collection<PooledMSMQEngine> checks = new ArrayList<>();
                // The engines are moved out of `available` first, so the same engine cannot be
                // handed out while it is being tested.
                drainAvailable(checks,"~To Check for Connections active from connection checker");
                Log.debug(getClass(), () -> "Checking connections for " + info.toString());
                for(PooledMSMQEngine engine : checks) {
                    // The engine is put in `inUse` so that `release` accepts it. `release` ignores
                    // any engine it cannot remove from `inUse`.
                    addInUseConnection(engine,"~Going to check if its still good from connection checker");
                    // check, then release from inUse to available
                    checkConnection.apply(engine);
                    release(engine);
                }
                // once we've completed this, let's ensure we have the proper
                // pool capacity ... this would be caused by failed engines.
                checkPoolCapacity();
                Log.debug(getClass(), "Done checking connections");
                Thread.currentThread().setName(threadName);
            } finally {
                context.stop();
            }

        }
    }

    /**
     * Checks the pool capacity and ensures that the pool is appropriately filled.
     *
     * @return The collection of connections that are being established or an empty
     * collection if no connections are required or in progress.
     */
    protected Collection<ListenableFuture<PooledMSMQEngine>> checkPoolCapacity() {
        Timer.Context timer = Metrics.metrics.timer(MetricRegistry.name(MSMQEnginePool.class, poolName, "capacity")).time();
        Collection<ListenableFuture<PooledMSMQEngine>> pending = Lists.newArrayList();
        try {
            // `tryLock` never blocks. A caller that finds another check running returns an empty
            // list at once and relies on that check to fill the pool.
            if (capacityLock.tryLock()) {
                try {
                    // As long as the number of active connections is less than the minSize
                    // then add a new engine. This ensures that we can get to a matching
                    // minSize.
                    while (activeCounter.getCount() < minSize) {
                        // The counter goes up before the engine exists so this loop ends. Example:
                        // with minSize 3 and count 1, two creations start and the count reads 3
                        // while both are still pending.
                        incrementCounter(poolName, activeCounter, "CheckPoolCapacity->min size less than counter");
                        ListenableFuture<PooledMSMQEngine> engineF = ConcurrentUtil.blocking(engineFactory);
                        // The callbacks run on `directExecutor`. If the future is already
                        // complete, they run inside this loop while the lock is held.
                        // `ReentrantLock` lets the nested `checkPoolCapacity` in `onFailure` take
                        // the lock again.
                        Futures.addCallback(engineF, new FutureCallback<PooledMSMQEngine>() {
                            @Override public void onSuccess(PooledMSMQEngine engine) {
                                if (engine == null) {
                                    decrementCounter(poolName, activeCounter, "CheckPoolCapacity->min size less than counter->No engine created:");
                                    return;
                                }
                                // `available` is bounded by `maxSize`. `addFirst` throws
                                // `IllegalStateException` rather than blocking when the deque is
                                // full.
                                available.addFirst(engine);
                                Log.debug(getClass(), () -> "~Adding connection to available during capacity check"+totalSizeOfPool()+" in "+poolName);
                            }

                            @Override public void onFailure(Throwable t) {
                                // A failed creation gives its reserved slot back, and the recheck
                                // starts another attempt toward `minSize`.
                                decrementCounter(poolName, activeCounter, "CheckPoolCapacity->min size less than counter->Failure On CallBack:" );
                                // check again to make sure the pool size meets the minimum
                                checkPoolCapacity();
                            }
                        }, MoreExecutors.directExecutor());
                        pending.add(engineF);
                    }
                } finally {
                    capacityLock.unlock();
                }
            }
            return pending;
        } finally {
            timer.stop();
        }
    }
    private static void incrementCounter(String m_poolName, Counter activeCounter, String reason){
        Log.debug(MSMQEnginePool.class, () -> "~Bef Incrementing: "+reason+" {"+m_poolName+"} from " + activeCounter.getCount());
        activeCounter.inc();
        Log.debug(MSMQEnginePool.class, () -> "~After Incrementing "+reason+" {"+m_poolName+"} from " + activeCounter.getCount());
    }
    private static void decrementCounter(String m_poolName, Counter activeCounter, String reason){
        Log.debug(MSMQEnginePool.class, () -> "~Bef Decrementing "+reason+" {"+m_poolName+"} from " + activeCounter.getCount());
        activeCounter.dec();
        Log.debug(MSMQEnginePool.class, () -> "~After Decrementing "+reason+" {"+m_poolName+"} from " + activeCounter.getCount());
    }
    /**
     * Creates a new message queue connection pool using the default engine factory. This is the
     * standard way in which the pool is created for general use.
     *
     * @param info               The identifying information for the MSMQ queue.
     * @param minSize            The minimum number of connections to keep open. This determines
     *                           how many connections are created upon initialization.
     * @param maxSize            The maximum number of connections to allow opened. This prevents
     *                           unlimited allocaton.
     * @param maxAge             The maximum extended amount of time to keep a connection open,
     *                           once used. This prevents stagnation.
     * @param ageUnit            The time unit for <code>maxAge</code>.
     * @param maxIdle            The maximum amount of time to idle a connection before closing
     *                           it. This prevents unlimited connections that may not actually
     *                           be used after a spike.
     * @param idleUnit           The time unit for <code>maxIdle</code>.
     * @param connectionTestInterval The amount of time between tests of the connections within the
     *                           connection pool. This prevents idle connections from going stale.
     * @param testUnit           The unit on time for <code>connectionTestInterval</code>
     */
    public MSMQEnginePool(MSMQEngineInfo info, int minSize,
        int maxSize, int maxAge, TimeUnit ageUnit,
        int maxIdle, TimeUnit idleUnit,
        int connectionTestInterval, TimeUnit testUnit) {
         this(info, defaultFactory, minSize, maxSize, maxAge, ageUnit, maxIdle, idleUnit,
             connectionTestInterval, testUnit);
    }
    /**
     * Creates a new message queue connection pool using the given engine factory.
     *
     * @param info               The identifying information for the MSMQ queue.
     * @param engineFactory      The factory to use in the creation of new <code>MSMQEngine</code>s.
     * @param minSize            The minimum number of connections to keep open. This determines
     *                           how many connections are created upon initialization.
     * @param maxSize            The maximum number of connections to allow opened. This prevents
     *                           unlimited allocaton.
     * @param maxAge             The maximum extended amount of time to keep a connection open,
     *                           once used. This prevents stagnation.
     * @param ageUnit            The time unit for <code>maxAge</code>.
     * @param maxIdle            The maximum amount of time to idle a connection before closing
     *                           it. This prevents unlimited connections that may not actually
     *                           be used after a spike.
     * @param idleUnit           The time unit for <code>maxIdle</code>.
     * @param connectionTestInterval The amount of time between tests of the connections within the
     *                           connection pool. This prevents idle connections from going stale.
     * @param testUnit           The unit on time for <code>connectionTestInterval</code>
     */
    public MSMQEnginePool(MSMQEngineInfo info,
        Function2<MSMQEnginePool, MSMQEngineInfo, PooledMSMQEngine> engineFactory, int minSize,
        int maxSize, int maxAge, TimeUnit ageUnit,
        int maxIdle, TimeUnit idleUnit,
        int connectionTestInterval, TimeUnit testUnit) {

        // This is rejected before any thread is scheduled or any connection is made.
        if(info.isUseSSO() && !GeneralUtil.isWindows) {
            throw new IllegalArgumentException("NTLM Authentication is not supported on non-Windows systems");
        }
        this.minSize = minSize;
        this.maxSize = maxSize;
        // store these in terms of milliseconds
        this.maxAge = TimeUnit.MILLISECONDS.convert(maxAge, ageUnit);
        this.maxIdle = TimeUnit.MILLISECONDS.convert(maxIdle, idleUnit);

        this.info = info;
        this.poolName = buildPoolName(info);
        // The bound of `maxSize` is what makes `offerFirst` in `release` fail when the pool is
        // full.
        this.available = new LinkedBlockingDeque<>(maxSize);
        // This is a concurrent set, so an engine can be in use at most once, and add and remove
        // are safe across threads.
        this.inUse = Collections.newSetFromMap(new ConcurrentHashMap<PooledMSMQEngine, Boolean>());
         MSMQEnginePool pool = this;
         // The wrapper catches every exception and returns null, so callers of `engineFactory` get
         // null rather than an exception when creation fails.
         this.engineFactory = () -> {
         // wraps the factory in a timer so each use does not have to
            Timer.Context timer = Metrics.metrics
                .timer(MetricRegistry.name(MSMQEnginePool.class, poolName, "connect"))
                .time();
             try {
                 return engineFactory.apply(pool, info);
             } catch(Exception e) {
                 Log.error(getClass(), "Error creating MSMQ connections.", e);
                 return null;
             } finally {
                 timer.stop();
             }
         };

        this.capacityLock = new ReentrantLock();

        // set up the thread used to test the connections at the interval indicated.
        ConcurrentUtil
            .scheduleAtFixedRate(new ConnectionChecker(), connectionTestInterval,
                connectionTestInterval, testUnit);

        // gets an approximate counter which can be used by both collections
        activeCounter = Metrics.metrics.counter(MetricRegistry.name(getClass(),UUID.randomUUID().toString(), poolName, "active"));

        // Start creating the minimum number of connections and wait until
        // all of them have been established.
        Collection<ListenableFuture<PooledMSMQEngine>> pending = checkPoolCapacity();
        try {
            // This blocks the constructor until every initial connection attempt completes.
            // Failures are only logged at debug, so the pool can come up with fewer than `minSize`
            // engines.
            Futures.allAsList(pending).get();
        } catch(InterruptedException | ExecutionException e) {
            Log.debug(getClass(), "Something bad happened while creating connections", e);
        }
    }

    private String buildPoolName(MSMQEngineInfo info) {
        return
            info.getHost() + (info.isPublic() ? "" : "/private$") + "/" + info.getQueueName() + "["
                + info.getDirection() + "]";
    }

    /**
     * returns the next available {@link PooledMSMQEngine}. This may be null if none are available
     * within the timeout period.
     * @return the engine, or null if none could be retrieved
     */
    private PooledMSMQEngine retrieveEngine() throws BridgeGateException {
        PooledMSMQEngine engine = null;


        // The counter is read once and can be stale by the time it is compared, because other
        // threads move it too. `maxSize` is therefore a soft bound on concurrent creation.
        long used = activeCounter.getCount();
        // If we have no available engine then we need to try and be sure
        // that we retrieve one and don't just sit for the timeout.
        // We check to make sure that used < maxSize so that we aren't creating
        // too many connections.
        if (available.isEmpty() && used < maxSize) {
            // mark that we are creating an engine before creating it; the
            // counter is decremented again if the creation fails.
            try {
                Log.debug(getClass(), "All connections in use " + poolName+", adding a new connection [Size="+used+"]");
                // The counter is raised before the factory runs, so a concurrent capacity check
                // already counts this engine as active and does not create an extra one for it.
                incrementCounter(poolName, activeCounter, "All connections in use");
                engine = engineFactory.call();
                if (engine == null) {
                    decrementCounter(poolName, activeCounter, "No engine created from retrieveEngine when all connections in use");
                }
            } catch(Exception e) {
                decrementCounter(poolName, activeCounter, "Exception creating connection from retrieceEngine when allconnections:"+ e.toString());
                Log.debug(getClass(), "Exception creating connection "+ e.toString());
                throw new BridgeGateException(e.getMessage(), e);
            }
        } else {
        // we wait until a timeout interval to determine if an engine is
        // available in the pool.
            try {
                // `release` returns engines with `offerFirst`, so this takes the most recently
                // used engine first. Older ones drift to the tail and age out by idle time.
                engine = available.pollFirst(BridgeGateController.getMsmqPeekTime(), TimeUnit.MILLISECONDS);
                Log.debug(getClass(), () -> "~retrieveEngine()  Getting one connection for using in call "+totalSizeOfPool()+" in "+poolName+" ");
            } catch (Exception e){
                Log.info(getClass(), "Could not retrieve engine for "+poolName);
                Log.debug(getClass(), () -> "Exception: "+ e.getMessage(), e);
            }
        }
        if(engine != null) {
            // An engine with an owner should never be in `available`. It is dropped from the pool
            // and taken off the counter so capacity checks can replace it. It is not shut down
            // here.
            if(engine.getOwner() != null) {
                Log.warn(getClass(), "An engine is reported as in use and available. Retiring from available list");
                notifyOfBadState(engine);
                decrementCounter(poolName, activeCounter, "~retrieveEngine()  An engine is reported as in use and available");
                engine = null;
            } else {
                // Setting the owner and last-access time before adding to `inUse` lets `release`
                // and the idle check see this checkout.
                engine.setOwner(Thread.currentThread());
                engine.setLastAccessed(new Date());
                inUse.add(engine);
                Log.debug(getClass(), () -> "~retrieveEngine() Adding connection to inUse as we are going use in workflow "+totalSizeOfPool()+poolName);
            }
        }
        return engine;
    }

    private void notifyOfBadState(PooledMSMQEngine engine) {
        String owner = engine.getOwner() == null ? "nobody" : engine.getOwner().toString();
        final String message =
            "The engine " + engine + " from pool " + info + " owned by " + owner
                + " is both in use and available. Please report this to BridgeGate immediately.";
        Log.error(getClass(), message);
        BridgeGateController.sendSysAdminErrorEmail("MSMQ Connection Pool Error", message);
    }

    /**
     * Retrieves the next available engine. This will loop repeatedly until connections are exhausted
     * or an available one is pulled. If none can be pulled, then a
     * {@link BridgeGateException} will be thrown to notify of the lack of a connection.
     *
     * @return the retrieved engine
     * @throws BridgeGateException if no connection is available
     */

    public MSMQEngine getEngine() throws BridgeGateException {
          Metrics.metrics.meter(MetricRegistry.name(MSMQEnginePool.class, poolName, "getEngine")).mark();
        Timer.Context timer = Metrics.metrics.timer(MetricRegistry.name(MSMQEnginePool.class, poolName, "get")).time();
        try {
            int totalRetries = 0;
            int maxRetries = 0;
            int retries = 0;
            PooledMSMQEngine engine;


            // this ends up in such a scheme to ensure that errors/bad connections do not mean
            // that connections are spammed, but also that we do not lose the final engine checkout.
            // this ends up in a true/false response of the condition. true if it continues, false otherwise.
            // ... this stops checking if none are available or exceeds
            do {
                retries++;
                totalRetries++;
                // Each pass makes one checkout attempt. An engine found in an error state is
                // closed and `retries` is stepped back, so bad engines do not use up the retry
                // budget. With `maxRetries` at 0, one null result ends the loop: retries becomes 1
                // and 1 <= 0 fails. Only error-state engines keep it looping, and `totalRetries`
                // caps that at 101 attempts.
                engine = checkConnection.apply(retrieveEngine());

                // ok, we have an engine ...!
                if (engine != null && engine.getQueueState() != 1) {
                    Metrics.metrics.counter(MetricRegistry.name(MSMQEnginePool.class, "error", poolName)).inc();
                    Log.debug(getClass(), "Retrieved engine from pool in error state: ");
                    for (BridgeGateException e : engine.getError()) {
                        Log.debug(getClass(), this.toString(), e);
                    }
                    close(engine);
                    engine = null;

                    // retry
                    retries--;
                }
            } while (
                // only retry if we have less than the max pool size
                (retries <= BridgeGateController.getInstance().getMaxMSMQPoolSize()) &&
                    // ensure we don't try more than n-repeats
                    (totalRetries <= 100) &&
                    // keep trying till we have an engine
                    (engine == null) &&
                    // limit the retries to maxRetries
                    (retries <= maxRetries)
                );

            // if we still can't get an engine ... fail.
            if (engine == null) {
                String message = "Could not connect to MSMQ: No connections available";
                if(Log.isDebug(getClass())) {
                    final String state = this.toString();
                    Log.debug(getClass(), () -> message + "\n" + state, new Exception(message));
                }
                // This is reached when every attempt returned null or an error-state engine within
                // the limits above.
                throw new BridgeGateException(message);
            }
            return engine;
        } finally {
            timer.stop();
        }
    }

    /**
     * Closes the engine and actually releases it to the pool. This also contains the additional
     * checking to see if the error code needs to be used to check for more serious MSMQ engine
     * problems. If these cases are discovered, then {@link #resetConnections()} is called.
     * @param engine The connection to close
     * @see #resetConnections()
     */
    protected void close(PooledMSMQEngine engine) {
        // do some special processing if we have some first connection issues
        for(BridgeGateException e : engine.getError()) {
            // `getErrorCode` yields zero or one code. Any matching code resets every available
            // connection, and this can run once per error.
            for(int errorCode : getErrorCode(e)) {
                if(resetConnectionErrors.contains(errorCode)) {
                    resetConnections();
                }
            }
            // mark the engine
            // in case getErrorCode went somewhere else
            engine.setQueueState(0);
        }
        release(engine);
    }

    /**
     * This drains the available collection and resets all the connections.
     * This is used to handle a particular set of error messages that would
     * indicate that a fresh start needed to occur to reestablish the connections.
     */
    private void resetConnections() {
        Metrics.metrics.counter(MetricRegistry.name(MSMQEnginePool.class, poolName, "reset")).inc();
        // first batch up the current set of engines and remove them from the available list
        // this way we are certital of the available list.
        Collection<PooledMSMQEngine> reset = new ArrayList<PooledMSMQEngine>();
        // Draining first means no engine being shut down can be handed out at the same time.
        // Engines in use are left alone and are judged when they are released.
        available.drainTo(reset);
        Metrics.metrics.histogram(MetricRegistry.name(MSMQEnginePool.class, poolName, "reset-size")).update(reset.size());
        // probably the inUse will have an issue, but we can't really do much to clear it out
        // as it could contain a bad connection. Knowing this when it is returned is sufficient.
        // now we close them all and let the checkPoolCapacity do the rest.

        activeCounter.dec(reset.size());
        reset.forEach(PooledMSMQEngine::shutdown);

        checkPoolCapacity();
    }

    /**
     * Actually releases from inUse back to available. This will determine if the destination connection can be added back.
     * <p>
     * Safety First: it will mark the activeCounter as a decrement in all the cases
     * where the engine will be shutdown. In this manner, when the pool capacity is
     * checked, the engine pool is allowed to refill.
     *
     * @param engine The engine to release.
     */
    protected void release(PooledMSMQEngine engine) {
        Timer.Context timer = Metrics.metrics.timer(MetricRegistry.name(MSMQEnginePool.class, poolName, "release")).time();
        try {
            // The owner is cleared before any branch, so an engine that goes back to `available`
            // never looks checked out to `retrieveEngine`.
            engine.setOwner(null);
             // Only engines removed from `inUse` are processed. A second release of the same
             // engine only logs, which keeps the counter from dropping twice.
             if(inUse.remove(engine)) {
		 Log.debug(getClass(), "~release() releasing an inuse back to available");
                // An engine found in both collections is retired rather than returned, to keep a
                // single owner per engine.
                if(available.contains(engine)) {
                    notifyOfBadState(engine);
                    decrementCounter(poolName, activeCounter, "release() connection in both available and inuse");
                    engine.shutdown();
                }
                else if (engine.getQueueState() != 1) {
                    engine.getError().forEach((e) -> Log.debug(getClass(), () -> "MSMQ connection returned to the pool in an error state [" + info + "]: "  ));
                   Metrics.metrics.counter(MetricRegistry.name(MSMQEnginePool.class, poolName, "error")).inc();
                   decrementCounter(poolName, activeCounter, "release() queue state is not ok");
                   engine.shutdown();
		} else if(engine.getTotalAge() > maxAge) {
                    Log.debug(getClass(), () -> "Engine " + engine + " being closed due to age");
                    decrementCounter(poolName, activeCounter, "release() age is more");
                    engine.shutdown();
                } else if(engine.getIdleAge() > maxIdle) {
                    Metrics.metrics.meter(MetricRegistry.name(MSMQEnginePool.class, poolName, "idle")).mark();
                    Log.debug(getClass(), () -> "Engine " + engine + " being closed for being idle too long");
                    decrementCounter(poolName, activeCounter, "engine is idle for too long");
                    engine.shutdown();
                } else  if (!available.offerFirst(engine)) {
                   Metrics.metrics.counter(MetricRegistry.name(MSMQEnginePool.class, poolName, "pool_full")).inc();
                    Log.debug(getClass(), () -> "~Could not add to the available collection."+totalSizeOfPool());
                    decrementCounter(poolName, activeCounter, "available queue is full and cannot move from inUse to available");
                    engine.shutdown();
                } else {

                    Log.debug(getClass(), () -> "~release() connection successfully added back to available "+totalSizeOfPool()+poolName);
                }
                // Any branch above may have lowered the counter, so capacity is checked again to
                // refill toward `minSize`.
                checkPoolCapacity();
            } else {
                Log.debug(getClass(), () -> "~release() inUse.remove failed....was it not inuse? "+totalSizeOfPool()+poolName);
            }
        } catch(Exception e) {
            Log.debug(getClass(), () -> "Error while trying to release "+totalSizeOfPool(), e);
        } finally {
            timer.stop();
        }
    }

    private Option<Integer> getErrorCode(BridgeGateException error) {
        Throwable e = error.getCause();
        Throwable lastE = null;
        // The walk stops at a cause that is equal to the previous one, so a self-referencing cause
        // chain cannot loop forever.
        while(e != null && !e.equals(lastE)) {
            if(e instanceof JIException) {
                return Some.of(((JIException) e).getErrorCode());
            }
            lastE = e;
            e = e.getCause();
        }
        return None.of();
    }

    /**
     * Force the closure of the all the engines. This is used if/and only if the pool is being shutdown for good.
     */
    protected void shutdown() {
        // Each closed engine lowers the counter. The collections themselves are not cleared.
        closed = true;
        closeEngines(available);
        closeEngines(inUse);
    }

    /**
     * Iterates through the provided collection of engines, and closes them.
     * The collection is <em>not</em> modified in this method.
     *
     * @param engines The collection of engines to close.
     */
    private void closeEngines(Collection<PooledMSMQEngine> engines) {
        for(PooledMSMQEngine engine : engines) {
            try {
                decrementCounter(poolName, activeCounter, "Call for close");
                engine.shutdown();
            } catch(Exception e) {
                Log.warn(getClass(), "Could not close engine " + engine.toString(), e);
            }
        }
    }

    /**
     * Gets the number of active connections. This may not necessarily be the number of
     * engines listed in {@link #inUse} and {@link #available}.
     *
     * @return Number of active connections (approximation).
     */
    public int size() {
        // The long count is truncated to an int, which matters only beyond `Integer.MAX_VALUE`.
        return Long.valueOf(activeCounter.getCount()).intValue();
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
            .add("Active", activeCounter.getCount())
            .add("In use", inUse.size())
            .add("Available", available.size())
            .add("Minimum size", minSize)
            .add("Maximum size", maxSize)
            .add("Maximum age", maxAge)
            .add("Maximum idle time", maxIdle)
            .toString();
    }

    /**
     * This just performs the checkConnections behavior once. This will be available
     * for testing so that you don't have to deal with scheduling issues.
     */
    public void checkConnections() {
        // This runs on the caller's thread and renames that thread while the check runs.
        new ConnectionChecker().run();
    }
}
