/*
 * Sealed AST node type for type specifiers; in JSON, the "kind" field tells subtypes apart.
 */
package org.hl7.cql.ast

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("kind")
sealed interface TypeSpecifier : AstNode
