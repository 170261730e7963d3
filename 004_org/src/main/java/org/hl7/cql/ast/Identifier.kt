package org.hl7.cql.ast

import kotlinx.serialization.Serializable

/**
 * A CQL identifier; serialized as its plain text.
 */
@Serializable
@JvmInline
value class Identifier(val value: String)
