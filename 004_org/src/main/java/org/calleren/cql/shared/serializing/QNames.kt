package org.calleren.cql.shared.serializing

import javax.xml.XMLConstants
import javax.xml.namespace.QName

/**
 * Writes a QName as an XML tag, attribute name or attribute value: "prefix:local", or just "local"
 * when the namespace is empty or bound to the default ("") prefix. Both maps go from prefix to
 * namespace URI; a prefix bound in namespaces is preferred over one from defaultNamespaces.
 */
fun qNameToXmlAttributeValue(qName: QName, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): String {
    // A name with no namespace is written bare, without looking up a prefix.
    if (qName.namespaceURI == XMLConstants.NULL_NS_URI) return qName.localPart
    // Entries of namespaces come first, so their prefix wins; if one URI has several prefixes, the
    // first in map order is used.
    val prefix = (namespaces.entries + defaultNamespaces.entries).firstOrNull { it.value == qName.namespaceURI }?.key
        ?: throw IllegalArgumentException("No prefix is bound to namespace ${qName.namespaceURI}")
    // A namespace bound to the empty prefix is the default one and takes no prefix.
    return if (prefix.isEmpty()) qName.localPart else "$prefix:${qName.localPart}"
}

/**
 * The extension compiles to the same static signature as the function above, so it needs its own
 * JVM name.
 */
@JvmName("qNameToXmlAttributeValueOf")
fun QName.qNameToXmlAttributeValue(namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): String =
    qNameToXmlAttributeValue(this, namespaces, defaultNamespaces)

/**
 * Resolves "prefix:local" (or "local", in the default namespace bound to "") with the prefix to
 * namespace URI map in scope.
 */
fun xmlAttributeValueToQName(value: String, namespaces: Map<String, String>): QName {
    // With no colon the prefix is empty and the local part is the whole value: "fhir:Patient"
    // gives "fhir" and "Patient", "Patient" gives "" and "Patient".
    val prefix = value.substringBefore(":", "")
    val localPart = value.substringAfter(":")
    // An unprefixed name with no default binding gets no namespace; an unknown prefix throws.
    val namespaceUri = namespaces[prefix]
        ?: if (prefix.isEmpty()) XMLConstants.NULL_NS_URI else throw IllegalArgumentException("Unbound prefix in $value")
    return QName(namespaceUri, localPart, prefix)
}

/**
 * Same JVM name clash as above.
 */
@JvmName("xmlAttributeValueToQNameOf")
fun String.xmlAttributeValueToQName(namespaces: Map<String, String>): QName = xmlAttributeValueToQName(this, namespaces)
