/*
 * Gives cluster implementations the parts that do not depend on the transport: fan-out and
 * first-answer helpers built on runOnServer, a load-stats shortcut built on addresses, and a
 * registry of event handlers keyed by event class. The registry is filled through addEventHandler
 * and read by the inner ClusterEventListener, which passes each received event to the handlers
 * registered for its class.
 */
package com.norsalor.bridgegate.cluster;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.eventbus.Subscribe;
import com.hazelcast.cluster.Member;
import com.hazelcast.topic.Message;
import com.hazelcast.topic.MessageListener;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.events.ClusterEvent;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.log.Log;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Abstract implementation for the Cluster interface.
 *
 */
public abstract class AbstractCluster implements Cluster
{
  /**
   * ArrayListMultimap keeps the handlers for a class in registration order and allows the same
   * handler to be registered twice, in which case it is called twice per event.
   */
  private Multimap<Class<? extends ClusterEvent>, EventHandler> eventHandlerMap = ArrayListMultimap.create();

  /**
   * Returns the multimap's view for the class, which is empty rather than null when nothing is
   * registered.
   */
  public Collection<EventHandler> getEventHandlers( Class<? extends ClusterEvent> clazz )
  {
    return eventHandlerMap.get( clazz );
  }

  @Override
  public <T> Map<Member, Future<T>> runOnServers( Collection<Member> members, Callable<T> callable )
  {
    // Only submits the work; the returned futures are not awaited, so the map is complete while
    // the calls may still be running.
    Map<Member, Future<T>> results = new HashMap<>();
    for( Member member : members )
    {
      results.put( member, runOnServer( member, callable ) );
    }
    return results;
  }

  @Override
  public <T> T getFirstResult( Collection<Member> members, Callable<T> callable )
  {
    // Members are asked one at a time in the collection's iteration order, each awaited before the
    // next. A failing member is logged and skipped, and null is returned when the collection is
    // empty or no member returns a non-null value.
    T result = null;
    for( Member member : members )
    {
      try
      {
        result = runOnServer( member, callable ).get();
        if( result != null )
        {
          break;
        }
      }
      catch( ExecutionException | InterruptedException e )
      {
        Log.debug( getClass(), "Could not execute request on " + member, e );
      }

    }
    return result;
  }

  @Override
  public Map<InetSocketAddress, ServerLoadStats> getServerLoadStats()
  {
    return getServerLoadStats( addresses() );
  }

  @Override
  public <E extends ClusterEvent> void addEventHandler( Class<E> eventClass, EventHandler handler )
  {
    eventHandlerMap.put( eventClass, handler );
  }

  @Override
  public <E extends ClusterEvent> void removeEventHandler( Class<E> eventClass, EventHandler handler )
  {
    // Removes a single occurrence of the handler for that class, leaving any duplicates
    // registered.
    eventHandlerMap.remove( eventClass, handler );
  }

  @Override
  public <E extends ClusterEvent> void clearEventHandlers( Class<E> eventClass )
  {
    eventHandlerMap.removeAll( eventClass );
  }

  /**
   * Implementation of the MessageListener interface for server clustering events.
   * <p/>
   * All de-serialized clustering events will end up in this method and will be passed along to any handlers registered
   * for the event's class at the time the event is received.
   */
  public class ClusterEventListener implements MessageListener<ClusterEvent>
  {
    @Override
    @Subscribe
    public void onMessage( Message<ClusterEvent> message )
    {
      ClusterEvent ev = message.getMessageObject();
      // Messages that carry no object are dropped without calling any handler.
      if( ev != null )
      {
        // Lookup uses the event's exact runtime class, so a handler registered for a superclass of
        // the event is not invoked.
        for( EventHandler handler : eventHandlerMap.get( ev.getClass() ) )
        {
          ConcurrentUtil.blocking( () -> handler.handle( ev ) );
        }
      }
    }
  }
}
