package org.hl7.cql.ast

import kotlinx.serialization.Serializable

/**
 * One sort key of a sort clause; direction is null when the source gives none.
 */
@Serializable
data class SortByItem(
    val expression: Expression,
    val direction: SortDirection? = null,
    override val locator: Locator = Locator.UNKNOWN,
) : AstNode
