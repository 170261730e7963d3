package com.norsalor.as2;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.norsalor.bridgegate.events.AS2ServerEvent;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the events the AS2 server publishes about received messages (topic
 * {@link Publisher#GETEVENTS_TOPIC}) so that a GetData of the AS2 adapter can look up how a file
 * arrived. An event is kept under the name of the inbox file it delivered (INBOX_FILENAME or
 * IN_FILENAME, without directories) and, when it carries an MDN, under the message ID of the
 * message the MDN answers. Events are dropped an hour after they arrive.
 */
public class GetDataEventConsumer implements BridgeGateRemoteEventConsumer {

	private static GetDataEventConsumer instance;

	/**
	 * Entries expire an hour after their last put; beyond 100000 keys the cache may evict entries
	 * sooner.
	 */
	private final Cache<String, AS2ServerEvent> events = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS)
			.maximumSize(100000).build();

	private GetDataEventConsumer() {
	}

	/** @return the consumer, registered for the AS2 get events on first use */
	public static synchronized GetDataEventConsumer getInstance() {
		// The check and the subscription happen under the class lock, so two first callers cannot
		// subscribe twice.
		if (instance == null) {
			instance = new GetDataEventConsumer();
			BridgeGateRemoteEventPublisher.getInstance().addEventConsumer(instance, Publisher.GETEVENTS_TOPIC);
		}
		return instance;
	}

	/** Unregisters the consumer and forgets its events. */
	public void stopInstance() {
		synchronized (GetDataEventConsumer.class) {
			BridgeGateRemoteEventPublisher.getInstance().removeEventConsumer(this, Publisher.GETEVENTS_TOPIC);
			events.invalidateAll();
			// An older instance being stopped does not clear a newer one that has already replaced
			// it.
			if (instance == this) {
				instance = null;
			}
		}
	}

	@Override
	public void consumeEvent(BridgeGateEvent event) {
		if (!(event instanceof AS2ServerEvent)) {
			return;
		}
		AS2ServerEvent e = (AS2ServerEvent) event;
		// INBOX_FILENAME wins when both are set. The key is the bare name, so /data/in/a.edi is
		// kept as a.edi.
		Serializable fileName = e.getData("INBOX_FILENAME") != null ? e.getData("INBOX_FILENAME") : e.getData("IN_FILENAME");
		if (fileName != null && !fileName.toString().isEmpty()) {
			events.put(new File(fileName.toString()).getName(), e);
		}
		// An event with an MDN is kept under both keys, so it can be found by file name or by
		// message ID.
		if (e.getMdn() != null && e.getMessage() != null && e.getMessage().getMessageID() != null) {
			events.put(e.getMessage().getMessageID(), e);
		}
	}

	/** @return the event kept under the file name or message ID, or null */
	public AS2ServerEvent getEvent(String key) {
		return key == null ? null : events.getIfPresent(key);
	}
}
