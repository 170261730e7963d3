/*
 * Serializable AST node binding a named tuple element to its value expression.
 */
package org.hl7.cql.ast

import kotlinx.serialization.Serializable

@Serializable
data class TupleElementValue(
    val name: Identifier,
    val expression: Expression,
    override val locator: Locator = Locator.UNKNOWN
) : AstNode
