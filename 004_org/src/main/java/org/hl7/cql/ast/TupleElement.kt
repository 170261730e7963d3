/*
 * Serializable AST pairing of a tuple element name with its declared type.
 */
package org.hl7.cql.ast

import kotlinx.serialization.Serializable

@Serializable
data class TupleElement(
    val name: Identifier,
    val type: TypeSpecifier,
    val locator: Locator = Locator.UNKNOWN
)
