package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A logic-body statement the parser does not translate. It carries the name of
 * the grammar rule that produced it.
 */
@Serializable
@SerialName("unsupported")
public data class UnsupportedStatement(
    val grammarRule: String,
    override val locator: Locator = Locator.UNKNOWN,
) : Statement
