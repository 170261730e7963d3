/*
 * Serializable syntax-tree node applying a unary operator to one operand, tagged "unary" under the
 * "kind" discriminator; locator defaults to Locator.UNKNOWN.
 */
package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("unary")
@JsonClassDiscriminator("kind")
data class OperatorUnaryExpression(
    val operator: UnaryOperator,
    override val operand: Expression,
    override val locator: Locator = Locator.UNKNOWN
): UnaryExpression
