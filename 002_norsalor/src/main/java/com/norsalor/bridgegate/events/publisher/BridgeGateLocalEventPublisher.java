/*
 * Keeps one shared, lazily created publisher that fans events out to consumers grouped by topic
 * name within this process. The topics map holds, for each topic name, the set of consumers
 * registered under it. addEventConsumer and removeEventConsumer change that set, and publishEvent
 * walks it to call consumeEvent on each member. Consumers must be registered before an event is
 * published to receive it, because nothing is kept for later delivery.
 */
package com.norsalor.bridgegate.events.publisher;

import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.consumer.BaseEventConsumer;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeGateLocalEventPublisher extends BaseEventPublisher {
    private static BridgeGateLocalEventPublisher instance;
    
    private Map<String, Collection<BaseEventConsumer>> topics = new ConcurrentHashMap<>();
    
    private BridgeGateLocalEventPublisher() {
        // Private to prohibit direct instantiation.  Must use getInstance.
    }
    
    public static BridgeGateLocalEventPublisher getInstance() {
        if (instance == null) {
            instance = new BridgeGateLocalEventPublisher();
        }
        return instance;
    }
    
    @Override
    public void addEventConsumer(BaseEventConsumer consumer, String topicName) {
        // The first registration for a topic creates a set backed by a ConcurrentHashMap, so
        // registering the same consumer twice stores it once, and publishing can iterate while
        // other threads add or remove.
        Collection<BaseEventConsumer> consumers = topics.computeIfAbsent(topicName,
                k -> Collections.newSetFromMap(new ConcurrentHashMap<BaseEventConsumer, Boolean>()));
        consumers.add(consumer);        
    }
    
    @Override
    public void removeEventConsumer(BaseEventConsumer consumer, String topicName) {
        // Removing from a topic that was never registered does nothing, and no empty set is
        // created for it.
        if (topics.get(topicName) != null) {
            Collection<BaseEventConsumer> consumers = topics.get(topicName);
            consumers.remove(consumer);
        }
    }
    
    public boolean isEventConsumerRegistered(BaseEventConsumer consumer, String topicName) {
        boolean retval = false;

        // A consumer counts as registered only under the exact topic name given; the same consumer
        // under another topic returns false here.
        if (topics.get(topicName) != null) {
            Collection<BaseEventConsumer> consumers = topics.get(topicName);
            retval = consumers.contains(consumer);
        }
        return retval;
    }

    @Override
    public void publishEvent(BridgeGateEvent event, String topicName) {
        // Publishing to a topic with no set is silently dropped, but a set that has been emptied
        // by removals stays in the map and is simply iterated with no calls.
        if (topics.containsKey(topicName)) {
           for (BaseEventConsumer consumer : topics.get(topicName)) {
              try {
                 consumer.consumeEvent(event);
              } catch(Exception e) {
                 // A failing consumer must not stop delivery to the others.
              }
           }
        }
    }
}
