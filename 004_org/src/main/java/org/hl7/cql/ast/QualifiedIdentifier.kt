package org.hl7.cql.ast

import kotlinx.serialization.Serializable

/**
 * A dotted name such as FHIR.Patient: the qualifiers in order, then the name.
 */
@Serializable
data class QualifiedIdentifier(val parts: List<String>)
