/*
 * The root type of the CQL syntax nodes that form a function's body.
 */
package org.hl7.cql.ast

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * In JSON, each concrete body is named in its "kind" field.
 */
@Serializable
@JsonClassDiscriminator("kind")
sealed interface FunctionBody : AstNode
