package com.norsalor.bridgegate.events.publisher;

import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.consumer.BaseEventConsumer;
import com.norsalor.util.log.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Publishes events on cluster topics, so consumers on every server receive them. Each topic is
 * subscribed once, with an EventListener that hands the events to this server's consumers.
 * When disabled (a standalone run), events go only to the consumers of this JVM.
 */
public class BridgeGateRemoteEventPublisher extends BaseEventPublisher {
	private static BridgeGateRemoteEventPublisher instance;

	/**
	 * This is a concurrent map, so publishEvent and removeEventConsumer can read topics without
	 * the lock that assertTopicExists takes.
	 */
	private final Map<String, Collection<BaseEventConsumer>> topics = new ConcurrentHashMap<String, Collection<BaseEventConsumer>>();
	/**
	 * Volatile, so a setEnabled call on one thread is seen by threads that publish.
	 */
	private volatile boolean enabled = true;

	private BridgeGateRemoteEventPublisher() {
	}

	public static synchronized BridgeGateRemoteEventPublisher getInstance() {
		if (instance == null) {
			instance = new BridgeGateRemoteEventPublisher();
		}
		return instance;
	}

	/** Drops the instance, so the topics are subscribed again on the next use (after a reconnect). */
	public static synchronized void resetInstance() {
		// The next getInstance call builds a publisher with no topics and enabled set to true. A
		// disabled state is not carried over.
		instance = null;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Subscribes the topic on the cluster unless it is subscribed already. */
	public synchronized Collection<BaseEventConsumer> assertTopicExists(String topicName) {
		Collection<BaseEventConsumer> consumers = topics.get(topicName);
		if (consumers == null) {
			// The set is concurrent so it can be iterated while consumers are added or removed.
			// Being a set, adding the same consumer twice keeps one registration.
			consumers = Collections.newSetFromMap(new ConcurrentHashMap<BaseEventConsumer, Boolean>());
			// A topic first used while disabled is recorded without a cluster subscription. It is
			// never subscribed later, even after enabling, until a fresh instance is built.
			if (enabled) {
				SystemManager.getCluster().subscribe(topicName, new EventListener(consumers));
			}
			topics.put(topicName, consumers);
		}
		return consumers;
	}

	/** Registers the consumer for the topic unless it is registered already. */
	public void assertConsumer(String topicName, BaseEventConsumer consumer) {
		// Adding the same consumer again is harmless because the topic's consumers form a set.
		addEventConsumer(consumer, topicName);
	}

	@Override
	public void addEventConsumer(BaseEventConsumer consumer, String topicName) {
		assertTopicExists(topicName).add(consumer);
	}

	@Override
	public void removeEventConsumer(BaseEventConsumer consumer, String topicName) {
		// Does not create the topic. The topic and its subscription stay even when no consumer is
		// left.
		Collection<BaseEventConsumer> consumers = topics.get(topicName);
		if (consumers != null) {
			consumers.remove(consumer);
		}
	}

	@Override
	public void publishEvent(BridgeGateEvent event, String topicName) {
		// When enabled, consumers on this server are not called here. They get the event back
		// through the topic's EventListener.
		if (enabled) {
			SystemManager.getCluster().publish(topicName, event);
			return;
		}
		Collection<BaseEventConsumer> consumers = topics.get(topicName);
		if (consumers != null) {
			for (BaseEventConsumer consumer : consumers) {
				try {
					consumer.consumeEvent(event);
				} catch (Exception e) {
					Log.debug(getClass(), "Event consumer failed: " + e.getMessage(), e);
				}
			}
		}
	}
}
