/*
 * Pairs an expression with the list of problems reported for it, as one serializable value.
 */
package org.hl7.cql.ast

import kotlinx.serialization.Serializable

@Serializable
data class ExpressionResult(val expression: Expression, val problems: List<Problem>) {
}
