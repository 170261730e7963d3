/*
 * Records a temporal relationship's direction, whether it is inclusive and an optional leading
 * qualifier as a serializable AST node.
 */
package org.hl7.cql.ast

import kotlinx.serialization.Serializable

@Serializable
public data class TemporalRelationshipPhrase(
    public val direction: TemporalRelationshipDirection,
    public val inclusive: Boolean,
    public val leadingQualifier: ExclusiveRelativeQualifier? = null,
    override val locator: Locator = Locator.UNKNOWN,
) : AstNode
