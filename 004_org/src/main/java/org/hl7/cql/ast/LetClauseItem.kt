package org.hl7.cql.ast

import kotlinx.serialization.Serializable

/**
 * A let clause item
 *
 * @property identifier the name of the let clause item
 * @property expression the expression defining the let clause item
 */
@Serializable
data class LetClauseItem(val identifier: Identifier, val expression: Expression, override val locator: Locator = Locator.UNKNOWN) : AstNode
