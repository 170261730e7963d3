package org.hl7.cql.ast

import kotlinx.serialization.Serializable

/**
 * A message about the source found while building an expression.
 */
@Serializable
data class Problem(val message: String, val locator: Locator = Locator.UNKNOWN)
