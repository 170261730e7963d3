/*
 * Serializable operand record: name, type, and a locator defaulting to Locator.UNKNOWN.
 */
package org.hl7.cql.ast

import kotlinx.serialization.Serializable

@Serializable
data class OperandDefinition(
        val name: Identifier,
        val type: TypeSpecifier,
        val locator: Locator = Locator.UNKNOWN
)
