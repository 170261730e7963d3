/*
 * A function body holding nothing but a locator, serialized under the name "externalBody".
 */
package org.hl7.cql.ast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("externalBody")
data class ExternalFunctionBody(override val locator: Locator = Locator.UNKNOWN) : FunctionBody {
}
