/*
 * Serializable overlaps phrase for interval operators, tagged "overlaps" under the "kind"
 * discriminator; direction and precision are optional and default to null, and locator defaults to
 * Locator.UNKNOWN.
 */
package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable @SerialName("overlaps") @JsonClassDiscriminator("kind")
data class OverlapsIntervalPhrase(
    val direction: TemporalRelationshipDirection? = null,
    val precision: String? = null,
    override val locator: Locator = Locator.UNKNOWN
): IntervalOperatorPhrase
