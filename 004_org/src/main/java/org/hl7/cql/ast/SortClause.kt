/*
 * Serializable syntax-tree node that holds a list of sort items and its source locator.
 */
package org.hl7.cql.ast

import kotlinx.serialization.Serializable

@Serializable
data class SortClause(
    val items: List<SortByItem>,
    override val locator: Locator = Locator.UNKNOWN
) : AstNode
