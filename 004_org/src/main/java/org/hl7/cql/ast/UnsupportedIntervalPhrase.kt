package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An interval operator phrase the parser does not translate. The carried text
 * records the original phrase.
 */
@Serializable
@SerialName("unsupportedInterval")
public data class UnsupportedIntervalPhrase(
    val text: String,
    override val locator: Locator = Locator.UNKNOWN,
) : IntervalOperatorPhrase
