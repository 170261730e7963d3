/*
 * Sort direction, serialized with the short names asc or desc.
 */
package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SortDirection {
    @SerialName("asc") ASCENDING,
    @SerialName("desc") DESCENDING
}
