package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each constant serializes under its SerialName, "orMore" or "orLess".
 */
@Serializable
enum class OffsetRelativeQualifier {
    /**
     * A greater offset between two Datetimes
     */
    @SerialName("orMore")
    OR_MORE,
    /**
     * A lesser offset between two Datetimes
     */
    @SerialName("orLess")
    OR_LESS,
    ;
}
