package com.norsalor.bridgegate.adapter.kafka;

/**
 * Defaults of the Kafka adapter and listener.
 */
public final class KafkaConstants {

	private KafkaConstants() {
	}

	public static final String KAFKA_BROKERS = "localhost:9092";
	public static final String GROUP_ID_CONFIG = "bridgegate";
	/**
	 * The two values of Kafka's auto.offset.reset setting.
	 */
	public static final String OFFSET_RESET_EARLIER = "earliest";
	public static final String OFFSET_RESET_LATEST = "latest";
	/**
	 * One record per poll.
	 */
	public static final int MAX_POLL_RECORDS = 1;
	/** Empty polls in a row after which reading stops. */
	public static final int MAX_NO_MESSAGE_FOUND_COUNT = 10;
}
