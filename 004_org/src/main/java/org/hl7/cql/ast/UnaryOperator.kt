/*
 * Each constant is written and read under its lowercase SerialName, for example NEGATE as
 * "negate". Renaming a constant keeps the JSON form, but changing a SerialName changes it.
 */
package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Prefix operators of CQL that take one operand.
 */
@Serializable
enum class UnaryOperator {
    @SerialName("not") NOT,
    @SerialName("positive") POSITIVE,
    @SerialName("negate") NEGATE,
    @SerialName("start") START,
    @SerialName("end") END,
    @SerialName("width") WIDTH,
    @SerialName("successor") SUCCESSOR,
    @SerialName("predecessor") PREDECESSOR,
    @SerialName("singleton") SINGLETON,
    @SerialName("point") POINT,
    @SerialName("distinct") DISTINCT,
    @SerialName("flatten") FLATTEN,
    @SerialName("collapse") COLLAPSE,
    @SerialName("expand") EXPAND,
}
