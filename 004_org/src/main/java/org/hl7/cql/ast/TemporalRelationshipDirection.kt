/*
 * Gives the before or after direction of a temporal relationship, serialized as lowercase names.
 */
package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class TemporalRelationshipDirection {
    @SerialName("before")
    BEFORE,
    @SerialName("after")
    AFTER,
}
