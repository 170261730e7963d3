package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A type specifier that refers to a type by its qualified name as it appears in CQL source.
 */
@Serializable
@SerialName("named")
data class NamedTypeSpecifier(val name: QualifiedIdentifier, override val locator: Locator = Locator.UNKNOWN): TypeSpecifier
