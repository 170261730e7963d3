/*
 * Serializable syntax-tree node for an aggregate clause: identifier, expression, optional starting
 * expression and distinct flag.
 */
package org.hl7.cql.ast

import kotlinx.serialization.Serializable

/**
 * Only identifier and expression are required; locator falls back to UNKNOWN.
 */
@Serializable
data class AggregateClause(
    public val distinct: Boolean = false,
    public val identifier: Identifier,
    public val starting: Expression? = null,
    public val expression: Expression,
    override val locator: Locator = Locator.UNKNOWN
) : AstNode
