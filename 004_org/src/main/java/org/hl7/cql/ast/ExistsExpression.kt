package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents existence expressions such as exists.
 * 
 * @property operand The list expression to check for existence
 * @property locator Source location information
 */
@Serializable
@SerialName("exists")
public data class ExistsExpression(
    override val operand: Expression,
    override val locator: Locator = Locator.UNKNOWN
) : UnaryExpression
