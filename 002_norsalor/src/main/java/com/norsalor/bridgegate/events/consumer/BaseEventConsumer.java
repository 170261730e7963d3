package com.norsalor.bridgegate.events.consumer;

import com.norsalor.bridgegate.events.BridgeGateEvent;

/**
 * Receives the events published on the topics it is registered for.
 */
public interface BaseEventConsumer {
	/**
	 * When the remote publisher delivers locally, it catches and logs any exception thrown here.
	 */
	void consumeEvent(BridgeGateEvent event);
}
