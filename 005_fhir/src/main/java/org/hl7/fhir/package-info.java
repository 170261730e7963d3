/**
 * Puts this package's JAXB types in the FHIR namespace, with namespace-qualified child elements.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://hl7.org/fhir", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package org.hl7.fhir;
