/*
 * An expression that holds only a name and a locator, serialized as "externalConstant"; the
 * locator defaults to unknown.
 */
package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("externalConstant")
data class ExternalConstantExpression(val name: String, override val locator: Locator = Locator.UNKNOWN) :
  Expression
