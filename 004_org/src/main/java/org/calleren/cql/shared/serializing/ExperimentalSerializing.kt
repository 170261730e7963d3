package org.calleren.cql.shared.serializing

/**
 * Marks the XML serializing support whose form may still change.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalXmlSerializing

/**
 * Marks the JSON serializing support whose form may still change.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalJsonSerializing
