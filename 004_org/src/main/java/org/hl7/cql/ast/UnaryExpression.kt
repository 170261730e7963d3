/*
 * Sealed expression type whose implementations each expose a single operand expression.
 */
package org.hl7.cql.ast

import kotlinx.serialization.Serializable

@Serializable
sealed interface UnaryExpression : Expression {
    val operand: Expression
}
