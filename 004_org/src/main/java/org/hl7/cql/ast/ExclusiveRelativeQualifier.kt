package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Enum representing exclusive relative qualifiers in CQL.
 */
@Serializable
public enum class ExclusiveRelativeQualifier {
    
    /**
     * "less than" qualifier.
     */
    @SerialName("lessThan")
    LESS_THAN,
    
    /**
     * "more than" qualifier.
     */
    @SerialName("moreThan")
    MORE_THAN
}
