package org.hl7.cql.ast

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Polymorphic JSON names the concrete expression in a "kind" field.
 */
@Serializable
@JsonClassDiscriminator("kind")
sealed interface Expression : AstNode
