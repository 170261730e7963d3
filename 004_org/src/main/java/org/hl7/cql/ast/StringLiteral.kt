/*
 * Holds a string literal's value as a serializable AST literal node, with serial name "string".
 */
package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("string")
public data class StringLiteral(
    public val value: String,
    override val locator: Locator = Locator.UNKNOWN,
) : Literal
