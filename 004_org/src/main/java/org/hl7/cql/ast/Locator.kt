package org.hl7.cql.ast

import kotlinx.serialization.Serializable

/**
 * Source span of a node, lines and columns as the parser reports them. UNKNOWN has no position.
 */
@Serializable
data class Locator(
    val line: Int? = null,
    val column: Int? = null,
    val endLine: Int? = null,
    val endColumn: Int? = null,
) {
    companion object {
        /**
         * Every field is null; being a data class, any Locator() equals it.
         */
        val UNKNOWN = Locator()
    }
}
