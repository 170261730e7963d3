/*
 * Reads and writes a ContextInfo as an XML element or as a JSON object. Three string properties
 * travel as XML attributes or JSON primitives. The contextType goes through NamedTypeSpecifier's
 * own reader and writer, as a child element in XML and as a nested object in JSON. The XML reader
 * merges this element's namespace declarations into the parent's map before it resolves child
 * tags, then passes the merged map down to the child.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

fun ContextInfo.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): ContextInfo {
    // Declarations here override the parent's for the same prefix; "xmlns" is the "" prefix.
    val namespaces = namespacesFromParent + xmlElement.attributes.filterKeys { it == "xmlns" || it.startsWith("xmlns:") }.mapKeys { it.key.substringAfter(":", "") }
    return ContextInfo().apply {
        // An absent attribute leaves its property unset.
        xmlElement.attributes["name"]?.let { name = it }
        xmlElement.attributes["keyElement"]?.let { keyElement = it }
        xmlElement.attributes["birthDateElement"]?.let { birthDateElement = it }
        // Children are matched by resolved QName; other elements and non-element nodes are skipped.
        xmlElement.children.forEach {
            if (it is XmlNode.Element) {
                // If two contextType children appear, each one is read and the later one replaces
                // the earlier.
                when (xmlAttributeValueToQName(it.tagName, namespaces)) {
                    QName("urn:hl7-org:elm-modelinfo:r1", "contextType") -> contextType = NamedTypeSpecifier.fromXmlElement(it, namespaces)
                }
            }
        }
    }
}

fun ContextInfo.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element =
    XmlNode.Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = buildMap {
            if (withXsiType) {
                // xsi:type goes in first, so it comes before the plain attributes in the map's
                // insertion order. Both its name and its value are turned into prefixed strings
                // with the caller's namespace maps.
                put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces), qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "ContextInfo"), namespaces, defaultNamespaces))
            }
            name?.let { put("name", it) }
            keyElement?.let { put("keyElement", it) }
            birthDateElement?.let { put("birthDateElement", it) }
        },
        children = buildList {
            // The child is written with withXsiType false because the reader takes contextType
            // straight to NamedTypeSpecifier.fromXmlElement and never looks for an xsi:type.
            contextType?.let { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "contextType"), false, namespaces, defaultNamespaces)) }
        },
    )

fun ContextInfo.Companion.fromJsonObject(jsonObject: JsonObject): ContextInfo = ContextInfo().apply {
    // A JSON null, or a value of the wrong shape, leaves the property unset.
    jsonObject["name"]?.let { if (it is JsonPrimitive && it !is JsonNull) name = it.content }
    jsonObject["keyElement"]?.let { if (it is JsonPrimitive && it !is JsonNull) keyElement = it.content }
    jsonObject["birthDateElement"]?.let { if (it is JsonPrimitive && it !is JsonNull) birthDateElement = it.content }
    jsonObject["contextType"]?.let { if (it is JsonObject) contextType = NamedTypeSpecifier.fromJsonObject(it) }
}

fun ContextInfo.toJsonObject(withType: Boolean): JsonObject = JsonObject(
    buildMap {
        if (withType) put("type", JsonPrimitive("ContextInfo"))
        name?.let { put("name", JsonPrimitive(it)) }
        keyElement?.let { put("keyElement", JsonPrimitive(it)) }
        birthDateElement?.let { put("birthDateElement", JsonPrimitive(it)) }
        // contextType is nested without a "type" tag, which fromJsonObject does not need because
        // it reads the object directly as a NamedTypeSpecifier.
        contextType?.let { put("contextType", it.toJsonObject(false)) }
    }
)
