package com.norsalor.bridgegate.events.publisher;

import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.consumer.BaseEventConsumer;

/**
 * Delivers events published on a topic to the consumers registered for that topic.
 */
public abstract class BaseEventPublisher {

	/**
	 * A consumer and a topic name form one registration. publishEvent reaches only the consumers
	 * of that topic name.
	 */
	public abstract void addEventConsumer(BaseEventConsumer consumer, String topicName);

	public abstract void removeEventConsumer(BaseEventConsumer consumer, String topicName);

	public abstract void publishEvent(BridgeGateEvent event, String topicName);
}
