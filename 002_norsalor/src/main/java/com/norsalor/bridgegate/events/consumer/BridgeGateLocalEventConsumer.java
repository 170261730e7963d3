package com.norsalor.bridgegate.events.consumer;

/**
 * A consumer of events published inside this JVM (BridgeGateLocalEventPublisher).
 */
public interface BridgeGateLocalEventConsumer extends BaseEventConsumer {
}
