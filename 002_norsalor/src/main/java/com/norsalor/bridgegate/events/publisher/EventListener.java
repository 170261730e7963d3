/*
 * Receives events from a Hazelcast topic and hands each one to a fixed group of consumers given at
 * construction. Unlike the local publisher, an exception from one consumer leaves onMessage and
 * the consumers after it are not called for that event.
 */
package com.norsalor.bridgegate.events.publisher;

import com.hazelcast.topic.Message;
import com.hazelcast.topic.MessageListener;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.consumer.BaseEventConsumer;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;

public class EventListener implements MessageListener<BridgeGateEvent> {
    private Iterable<BaseEventConsumer> remoteConsumers;
    
    public EventListener(Iterable<BaseEventConsumer> remoteConsumers) {
        // A null group becomes an empty list, so messages are accepted and dropped instead of
        // failing in the loop.
        if (remoteConsumers != null) {
            this.remoteConsumers = remoteConsumers;
        } else {
            this.remoteConsumers = new ArrayList();
        }
    }

    @Override
    public void onMessage(Message<BridgeGateEvent> message) {
        // The loop runs once for each element that safeCast yields, so when it yields nothing no
        // consumer is called.
        for (BridgeGateEvent event : GeneralUtil.safeCast(message.getMessageObject(), BridgeGateEvent.class)) {
            for (BaseEventConsumer consumer : remoteConsumers) {
                consumer.consumeEvent(event); // Accept the Remote Event and send to the Local consumers.
            }
        }
    }
    
}
