/*
 * Lists both type-extent kinds, serialized as lowercase "minimum" and "maximum".
 */
package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TypeExtentKind {
    @SerialName("minimum") MINIMUM,
    @SerialName("maximum") MAXIMUM,
}
