package com.norsalor.bridgegate.events.consumer;

/**
 * A consumer of events published through the cluster (BridgeGateRemoteEventPublisher).
 */
public interface BridgeGateRemoteEventConsumer extends BaseEventConsumer {
}
