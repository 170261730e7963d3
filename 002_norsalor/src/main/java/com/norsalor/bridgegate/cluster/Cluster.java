package com.norsalor.bridgegate.cluster;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.hazelcast.cluster.Member;
import com.hazelcast.map.IMap;
import com.hazelcast.multimap.MultiMap;
import com.hazelcast.topic.MessageListener;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.ClusterEvent;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

/**
 * Abstracts how and where work requests are routed within the bridge gate cluster.
 * <p/>
 * Message queues and distributed maps are provided by this interface for cloud specific functionality, but may work
 * differently based on the current configuration. The underlying implementation is entirely up to the implementers.
 * <p/>
 * This interface is also used as a layer of abstraction to run "remote" procedure calls on servers within the cluster,
 * as well as a messaging mechanism between cluster member servers.
 */
public interface Cluster
{
  /**
   * Returns a lock identified by the given key; callers must release it themselves.
   */
  Lock lock( String key );

  <T> Future<T> runOnServer( Member server, Callable<T> callable );

  <T> Map<Member, Future<T>> runOnServers( Collection<Member> servers, Callable<T> callable );

  <T> T getFirstResult( Collection<Member> servers, Callable<T> callable );

  <T> Future<T> runOnAny( Callable<T> callable );

  <T> Future<T> runOnAny( Callable<T> callable, boolean ignoreErrors );

  <T> Map<Member, Future<T>> runOnAll( Callable<T> callable );

  <T> Map<Member, Future<T>> runOnAll( Callable<T> callable, boolean ignoreErrors );

  <T> Map<Member, Future<T>> runOnAllRemote( Callable<T> callable );

  /**
   * Returns this server's own cluster member.
   */
  Member getSelf();

  Collection<Member> members();

  /**
   * Socket addresses of the members, used as keys for load statistics.
   */
  Collection<InetSocketAddress> addresses();

  /**
   * Absent when no member is found for the given address.
   */
  Optional<Member> getMember( InetSocketAddress address );

  Optional<Member> getMember( ServerLoadStats stats );

  ServerLoadStats getServerLoadStats( Member member );

  ServerLoadStats getServerLoadStats( InetSocketAddress address );

  /**
   * Applies the transform to load statistics and returns the transformed value.
   */
  ServerLoadStats mapServerLoadStats( Function<ServerLoadStats, ServerLoadStats> transform );

  /**
   * Utility method to return a Map of server load statistics keyed by server address.
   * <p/>
   * This is a simple convenience method. Keep in mind that this can block while the request for server load is
   * collected.
   *
   * @param addresses
   *     - the collection of server addresses to collect data from.
   * @return - a Map, keyed by server address, that has the current server load statistics for each server specified in
   * the given parameter.
   */
  Map<InetSocketAddress, ServerLoadStats> getServerLoadStats( Collection<InetSocketAddress> addresses );

  /**
   * Convenience overload that collects load statistics for all current member addresses; it may
   * block in the same way.
   */
  Map<InetSocketAddress, ServerLoadStats> getServerLoadStats();

  /**
   * Applies the update function to the statistics held for the address and returns the result.
   */
  ServerLoadStats updateServerLoadStats( InetSocketAddress address, Function<ServerLoadStats, ServerLoadStats> update );

  /**
   * Send a message to the cluster on the given topic.
   *
   * @param topic
   *     - the topic to send the message to.
   * @param event
   *     - the message to send.
   */
  void publish( String topic, BridgeGateEvent event );

  /**
   * Add a listener to the cluster for a given topic.
   *
   * @param topic
   *     - the topic this listener will be associated with.
   * @param listener
   *     - the listener that will receive messages published to the cluster on the given topic.
   */
  void subscribe( String topic, MessageListener<BridgeGateEvent> listener );

  /**
   * Looks up and returns a blocking, concurrent queue for the given topic.
   *
   * @param topic
   *     - the topic of the queue to find or create.
   * @param clazz
   *     - the type of the queue's elements.
   * @return a blocking, concurrent queue either newly created, or from the cluster, that represents the given topic.
   */
  <T> BlockingQueue<T> getQueue( String topic, Class<T> clazz );

  /**
   * Looks up and returns a distributed multimap. This is a map that also maps to simple collections.
   *
   * @param key
   *     - the identification key that represents the stored distributed multimap.
   * @param <K>
   *     - the key object type that represents keys in this multimap structure.
   * @param <V>
   *     - the value object type that represents the values in this multimap structure.
   * @return the multi-map found using the given key, or a new multi-map that has been added to the cluster.
   */
  <K, V> MultiMap<K, V> getMultimap( String key );

  <K, V> IMap<K, V> getMap( String key );

  /**
   * Send a server cluster event to all listening servers.
   *
   * @param event
   *     - the cluster event to be propagated across the cluster.
   */
  void sendEvent( ClusterEvent event );

  <E extends ClusterEvent> void addEventHandler( Class<E> eventClass, EventHandler handler );

  <E extends ClusterEvent> void removeEventHandler( Class<E> eventClass, EventHandler handler );

  <E extends ClusterEvent> void clearEventHandlers( Class<E> eventClass );

  /**
   * Adds the given task to the collection of shutdown tasks.
   * <p/>
   * Keep in mind that the ordering in which the tasks will be executed is undefined. There is also no guarantee
   * offered that the tasks will execute within a timely fashion, if at all.
   *
   * @param shutdownTask
   *     - the runnable shutdown task to add to the shutdown tasks collection.
   */
  void addShutdownHandler( Runnable shutdownTask );

  /**
   * Clears the collection of shutdown tasks.
   */
  void clearShutdownHandlers();

  /**
   * Adds the given runnable as a disconnect handler.
   * <p/>
   * This collection of disconnect handlers can be used when the cluster has been disconnected for some reason. This
   * will occur if the cluster, itself, determines that this individual server has been disassociated with it. Keep in
   * mind that this is not the same event that is hit when this server is shutting down.
   *
   * @param disconnectTask
   *     - the runnable task to use as a disconnection task.
   */
  void addDisconnectHandler( Runnable disconnectTask );

  /**
   * Adds the given listener to the cluster.
   * <p/>
   * This listener will receive notification of when servers are added and when servers leave the cluster. It will also
   * be notified if the cluster dissolves.
   *
   * @param listener
   *     - the listener to be added to the cluster.
   * @return the registration ID for the given listener.
   */
  UUID addListener( ClusterListener<Member> listener );

  /**
   * Causes a member to leave the cluster. If the member is the master cluster node this may result in failover,
   * another cluster node is then promoted to the master role.
   */
  void leave();

  /**
   * Queries whether the cluster is still running. A running cluster may not necessarily have joined the cluster. This
   * method does not ensure active participation in the cluster beyond it being present.
   */
  boolean isRunning();

  /**
   * Returns true if this member is the master node of the cluster.
   * <p/>
   * If there is an automatic mechanism that can cause master promotion through failover, keep in mind that the answer
   * may already be outdated by the time it is examined.
   *
   * @return true if this member is the current master node of the cluster.
   */
  boolean isMaster();

  /**
   * Removes a listener added by addListener, using the identifier it returned.
   */
  void removeListener( UUID registrationId );

  /**
   * Puts previously captured load statistics back into the cluster's records.
   */
  void restoreServerStats( ServerLoadStats stats );
}
