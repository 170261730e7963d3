/*
 * Stands in for a cluster inside one process. The only member is a MockMember on the loopback
 * address with port 0, and every member, address and load-stats query is answered by comparing
 * against it. Locks, queues and topics live in maps keyed by name and are created on first
 * request. Each topic is a Guava EventBus whose posts reach MessageListeners through
 * InternalMessageListener wrappers. Maps are handed to a StandaloneCluster built on the first
 * getMap call, and load stats sit in one AtomicReference.
 */
package com.norsalor.bridgegate.cluster.standalone;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.Futures;
import com.hazelcast.cluster.Member;
import com.hazelcast.map.IMap;
import com.hazelcast.multimap.MultiMap;
import com.hazelcast.spi.exception.TargetNotMemberException;
import com.hazelcast.topic.Message;
import com.hazelcast.topic.MessageListener;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.cluster.AbstractCluster;
import com.norsalor.bridgegate.cluster.Cluster;
import com.norsalor.bridgegate.cluster.ClusterListener;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.ClusterEvent;
import com.norsalor.bridgegate.settings.ClusterSettings;
import com.norsalor.util.ConcurrentUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

/**
 * This standalone cluster provides transient, in memory operations that do nothing other than allows standalone execution.
 * No network operations are executed.
 */
public class LocalCluster extends AbstractCluster implements Cluster {
    private final Member local;
    
    /**
     * Static, so every LocalCluster in the JVM shares these locks; entries are never removed.
     */
    private static Map<String, Lock> locks = Maps.newConcurrentMap();
    /**
     * One unbounded LinkedBlockingQueue per name, shared by all later callers of the same name.
     */
    private final Map<String, BlockingQueue> queues = Maps.newConcurrentMap();
    private final Map<String, EventBus> topics = Maps.newConcurrentMap();
    
    /**
     * Copy-on-write lists let handlers be added while the shutdown hook or leave is iterating,
     * without a ConcurrentModificationException.
     */
    private final List<Runnable> shutdownHandlers = Lists.newCopyOnWriteArrayList();
    private final List<Runnable> disconnectHandlers = Lists.newCopyOnWriteArrayList();
    
    private final ExecutorService pool;
    private boolean running = true;
    /**
     * Replaced only through atomic operations, so concurrent updates of the single stats value
     * don't overwrite each other.
     */
    private AtomicReference<ServerLoadStats> stats;
    /**
     * Null until the first getMap call; creation is guarded by synchronized(this).
     */
    private StandaloneCluster mapProvider;
    
    public LocalCluster(BridgeGateController ctrl, ClusterSettings settings) {
        stats = new AtomicReference<>(generateBaseStats(ctrl));
        local = new MockMember(InetAddress.getLoopbackAddress(), 0);
    
        pool = createThreadPool(settings);
    
        //topic event bus forwarding
        topics.computeIfAbsent("__INTERNAL_CUSTOM_EVENTS", EventBus::new)
            .register(new InternalMessageListener(new MessageListener<ClusterEvent>() {
                @Override
                public void onMessage(Message<ClusterEvent> message) {
                    // Passes the event carried in the message to each handler that
                    // getEventHandlers returns for the event's runtime class.
                    getEventHandlers(message.getMessageObject().getClass())
                        .forEach(handler -> handler.handle(message.getMessageObject()));
                }
            }));
        // The hook reads the list when the JVM exits, so handlers added later still run, and after
        // clearShutdownHandlers it has nothing to run.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> shutdownHandlers.forEach(Runnable::run)));
    }
    
    private ExecutorService createThreadPool(ClusterSettings settings) {
        // With no core threads, the pool starts one worker and queues further tasks, and adds
        // workers only once the 500-slot queue is full; idle workers exit after 5 seconds. With a
        // maximum of 4 and tasks arriving faster than they finish, task 1 starts a thread and
        // tasks 2 to 501 queue. Tasks 502 to 504 start three more threads, and task 505 is
        // rejected.
        return new ThreadPoolExecutor(0, settings.getMaxThreads(),
            5L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(500),
            ConcurrentUtil.namedThreadFactory("local-cluster-thread"));
    }
    
    @Override
    public Lock lock(String key) {
        // computeIfAbsent returns the same ReentrantLock for a key even when callers race on first
        // use.
        return locks.computeIfAbsent(key, s -> new ReentrantLock());
    }
    
    @Override
    public <T> Future<T> runOnServer(Member member, Callable<T> callable) {
        // Only a member reporting itself local runs the task, and MockMember always does; any
        // other member gets an already failed future.
        if (member.localMember())
            return ConcurrentUtil.blocking(callable);
        
        return Futures.immediateFailedFuture(new TargetNotMemberException("Running in standalone - this memeber does not exist"));
    }
    
    @Override
    public <T> Future<T> runOnAny(Callable<T> callable) {
        return ConcurrentUtil.blocking(callable);
    }
    
    @Override
    public <T> Future<T> runOnAny(Callable<T> callable, boolean filterBGProxy) {
        return ConcurrentUtil.blocking(callable);
    }
    
    @Override
    public <T> Map<Member, Future<T>> runOnAll(Callable<T> callable) {
        return ImmutableMap.of(local, ConcurrentUtil.blocking(callable));
    }
    
    @Override
    public <T> Map<Member, Future<T>> runOnAll(Callable<T> callable, boolean filterBGProxy) {
        return ImmutableMap.of(local, ConcurrentUtil.blocking(callable));
    }
    
    @Override
    public <T> Map<Member, Future<T>> runOnAllRemote(Callable<T> callable) {
        return ImmutableMap.of();
    }
    
    @Override
    public Member getSelf() {
        return local;
    }
    
    @Override
    public Collection<Member> members() {
        return Lists.newArrayList(local);
    }
    
    @Override
    public Collection<InetSocketAddress> addresses() {
        return Lists.newArrayList(local.getSocketAddress());
    }
    
    @Override
    public Optional<Member> getMember(InetSocketAddress address) {
        if (address.equals(local.getSocketAddress()))
            return Optional.of(local);
        return Optional.absent();
    }
    
    private ServerLoadStats generateBaseStats(BridgeGateController ctrl) {
        String address;
        try {
            address = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            address = "127.0.0.1";
        }
        return new ServerLoadStats(ctrl.getAliasName(), ctrl.getCommonName(), ctrl.getPort(), 0,
            address, 0L, 1.0, false,
            BridgeGateController.isBGProxy, BridgeGateController.preferredPrimary,
            ctrl.getMaxMemoryUseAllowed(), ctrl.getMaxConcurrentTransactions());
    }
    
    @Override
    public Optional<Member> getMember(ServerLoadStats server) {
        // The member is chosen by name alone: stats whose name equals the controller's alias map
        // to the local member.
        return server.getName().equals(BridgeGateController.getInstance().getAliasName()) ? Optional.of(local) : Optional.absent();
    }
    
    @Override
    public ServerLoadStats getServerLoadStats(Member member) {
        return stats.get();
    }
    
    @Override
    public ServerLoadStats getServerLoadStats(InetSocketAddress addr) {
        // Only the host part is compared, so any port on the local member's loopback address
        // matches.
        if (isLocalAddress(addr.getAddress()))
            return stats.get();
        return null;
    }
    
    @Override
    public ServerLoadStats mapServerLoadStats(Function<ServerLoadStats, ServerLoadStats> f) {
        // updateAndGet may apply f more than once when concurrent updates collide, so f should
        // have no side effects.
        return stats.updateAndGet(serverLoadStats -> f.apply(serverLoadStats));
    }
    
    private boolean isLocalAddress(InetAddress addr) {
        try {
            return local.getAddress().getInetAddress().equals(addr);
        } catch (UnknownHostException e) {
            return false;
        }
    }
    
    @Override
    public Map<InetSocketAddress, ServerLoadStats> getServerLoadStats(Collection<InetSocketAddress> addr) {
        // Non-local addresses are left out of the map instead of being mapped to null;
        // Collectors.toMap throws IllegalStateException if the same address appears twice.
        return addr.stream()
            .filter(a -> isLocalAddress(a.getAddress()))
            .collect(Collectors.toMap(a -> a, a -> stats.get()));
    }
    
    @Override
    public Map<InetSocketAddress, ServerLoadStats> getServerLoadStats() {
        return ImmutableMap.of(local.getSocketAddress(), stats.get());
    }
    
    @Override
    public ServerLoadStats updateServerLoadStats(InetSocketAddress addr, Function<ServerLoadStats, ServerLoadStats> f) {
        if (isLocalAddress(addr.getAddress()))
            return stats.updateAndGet(s -> f.apply(s));
        return null;
    }
    
    
    @Override
    public void publish(String topicName, BridgeGateEvent event) {
        // The topic is created if missing, and EventBus delivers on the posting thread only to
        // listeners registered at that moment, so a message on a topic with no subscribers reaches
        // no listener.
        topics.computeIfAbsent(topicName, EventBus::new)
            .post(new Message(topicName, event, Instant.now().getEpochSecond(), local));
    }
    
    @Override
    public void subscribe(String topicName, MessageListener<BridgeGateEvent> messageListener) {
        // The wrapper is needed because EventBus only calls methods marked @Subscribe, which
        // MessageListener lacks.
        topics.computeIfAbsent(topicName, EventBus::new).register(new InternalMessageListener(messageListener));
    }
    
    @Override
    public <T> BlockingQueue<T> getQueue(String queueName, Class<T> clazz) {
        return queues.computeIfAbsent(queueName, name -> new LinkedBlockingQueue<T>());
    }
    
    @Override
    public <K, V> MultiMap<K, V> getMultimap(String mapName) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    
    @Override
    public <K, V> IMap<K, V> getMap(String mapName) {
        // The maps live in a Hazelcast instance that never joins peers, started on first use.
        synchronized (this) {
            // The check sits inside the lock so concurrent first calls build only one
            // StandaloneCluster.
            if (mapProvider == null) {
                mapProvider = new StandaloneCluster();
            }
        }
        return mapProvider.getMap(mapName);
    }
    
    @Override
    public void sendEvent(ClusterEvent event) {
        // The ClusterEvent is wrapped in a Message, as publish does, so the message subscribers
        // on the internal topic receive it.
        topics.computeIfAbsent("__INTERNAL_CUSTOM_EVENTS", EventBus::new)
            .post(new Message("__INTERNAL_CUSTOM_EVENTS", event, Instant.now().getEpochSecond(), local));
    }
    
    @Override
    public void addShutdownHandler(Runnable shutdownHandler) {
        shutdownHandlers.add(shutdownHandler);
    }
    
    @Override
    public void clearShutdownHandlers() {
        shutdownHandlers.clear();
    }
    
    @Override
    public void addDisconnectHandler(Runnable disconnectHandler) {
        disconnectHandlers.add(disconnectHandler);
    }
    
    @Override
    public UUID addListener(ClusterListener<Member> listener) {
        // The listener is not stored, so it receives no events and the returned id has nothing to
        // remove.
        return UUID.randomUUID();
    }
    
    @Override
    public void removeListener(UUID id) {
    
    }
    
    @Override
    public void leave() {
        // isRunning still reports true while the disconnect handlers and the map shutdown run, and
        // a second leave runs the handlers again; shutdown handlers run only from the JVM hook.
        disconnectHandlers.forEach(Runnable::run);
        if (mapProvider != null) {
            mapProvider.leave();
        }
        running = false;
    }
    
    @Override
    public boolean isRunning() {
        return running;
    }
    
    @Override
    public boolean isMaster() {
        return true;
    }
    
    private static class InternalMessageListener {
        final MessageListener delegate;
        
        private InternalMessageListener(MessageListener delegate) {
            this.delegate = delegate;
        }
        
        @Subscribe
        public void handleMessage(Message e) {
            delegate.onMessage(e);
        }
    }
    
    @Override
    public void restoreServerStats(ServerLoadStats origStats) {
        this.stats.getAndSet(origStats);
    }
}
