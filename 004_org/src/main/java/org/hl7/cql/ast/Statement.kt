/*
 * Sealed root type for statement nodes; in JSON, each subtype is identified by a kind field
 * instead of the default discriminator.
 */
package org.hl7.cql.ast

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@OptIn(ExperimentalSerializationApi::class)
@JsonClassDiscriminator("kind")
@Serializable
sealed interface Statement : AstNode
