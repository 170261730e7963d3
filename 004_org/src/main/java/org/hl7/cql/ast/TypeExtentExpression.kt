/*
 * Holds an AST expression asking for the minimum or maximum extent of a named type; serialization
 * tags it "typeExtent", and its locator defaults to UNKNOWN when no position is given.
 */
package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("typeExtent")
data class TypeExtentExpression(
    val typeExtentKind: TypeExtentKind,
    val type: NamedTypeSpecifier,
    override val locator: Locator = Locator.UNKNOWN
) : Expression
