package com.norsalor.bridgegate;

/**
 * Values shared by the server and the workbench.
 */
public final class Constants {
	/** The Kafka serializers a producer can be set to use. */
	public static final String[] allKafkaSerializers = { "StringSerializer", "ByteArraySerializer", "ByteBufferSerializer",
			"BytesSerializer", "DoubleSerializer", "FloatSerializer", "IntegerSerializer", "LongSerializer", "ShortSerializer",
			"UUIDSerializer" };
	/** The Kafka deserializers a consumer can be set to use. */
	public static final String[] allKafkaDeserializers = { "StringDeserializer", "ByteArrayDeserializer",
			"ByteBufferDeserializer", "BytesDeserializer", "DoubleDeserializer", "FloatDeserializer", "IntegerDeserializer",
			"LongDeserializer", "ShortDeserializer", "UUIDDeserializer" };

	/**
	 * Holds only static values, so no instance is ever made.
	 */
	private Constants() {
	}
}
