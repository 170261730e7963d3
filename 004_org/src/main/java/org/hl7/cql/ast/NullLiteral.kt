package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null Literal: The Null literal denotes the one element of the type Null.
 */
@Serializable
@SerialName("null")
data class NullLiteral(override val locator: Locator = Locator.UNKNOWN): Literal
