/*
 * A sealed group of the literal kinds among expressions.
 */
package org.hl7.cql.ast

import kotlinx.serialization.Serializable

@Serializable
sealed interface Literal : Expression
