/*
 * Syntax-tree phrase for the starts interval operator, serialized under the name starts; precision
 * defaults to null when absent.
 */
package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("starts")
data class StartsIntervalPhrase(
    val precision: String? = null,
    override val locator: Locator = Locator.UNKNOWN
) : IntervalOperatorPhrase
