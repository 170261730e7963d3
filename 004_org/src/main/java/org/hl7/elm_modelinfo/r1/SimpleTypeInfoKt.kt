/*
 * Reads and writes a SimpleTypeInfo as an XML element or as a JSON object. Four strings (baseType,
 * namespace, name and target) travel as attributes or primitive fields. The baseTypeSpecifier goes
 * through TypeSpecifier's general reader and writer rather than a specific subclass's. TypeInfo's
 * readers dispatch here on the xsi:type attribute or the "type" tag, and TypeInfo's writers call
 * these writers with the flag set so that marker is always present.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

fun SimpleTypeInfo.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): SimpleTypeInfo {
    // Declarations here override the parent's for the same prefix; "xmlns" is the "" prefix.
    val namespaces = namespacesFromParent + xmlElement.attributes.filterKeys { it == "xmlns" || it.startsWith("xmlns:") }.mapKeys { it.key.substringAfter(":", "") }
    return SimpleTypeInfo().apply {
        // An absent attribute leaves its property unset.
        xmlElement.attributes["baseType"]?.let { baseType = it }
        xmlElement.attributes["namespace"]?.let { namespace = it }
        xmlElement.attributes["name"]?.let { name = it }
        xmlElement.attributes["target"]?.let { target = it }
        // Children are matched by resolved QName; other elements and non-element nodes are skipped.
        xmlElement.children.forEach {
            if (it is XmlNode.Element) {
                when (xmlAttributeValueToQName(it.tagName, namespaces)) {
                    // A later baseTypeSpecifier child replaces an earlier one. The merged map is
                    // passed down so that prefixes declared on this element still resolve inside
                    // the child.
                    QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier") -> baseTypeSpecifier = TypeSpecifier.fromXmlElement(it, namespaces)
                }
            }
        }
    }
}

fun SimpleTypeInfo.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element =
    XmlNode.Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = buildMap {
            if (withXsiType) {
                // TypeInfo's writer always calls this with withXsiType true, so on that path the
                // element carries the xsi:type naming SimpleTypeInfo that TypeInfo's reader
                // switches on.
                put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces), qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "SimpleTypeInfo"), namespaces, defaultNamespaces))
            }
            baseType?.let { put("baseType", it) }
            namespace?.let { put("namespace", it) }
            name?.let { put("name", it) }
            target?.let { put("target", it) }
        },
        children = buildList {
            // The baseType string and baseTypeSpecifier are written independently, so an element
            // can carry both.
            baseTypeSpecifier?.let { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier"), false, namespaces, defaultNamespaces)) }
        },
    )

fun SimpleTypeInfo.Companion.fromJsonObject(jsonObject: JsonObject): SimpleTypeInfo = SimpleTypeInfo().apply {
    // A JSON null, or a value of the wrong shape, leaves the property unset.
    jsonObject["baseType"]?.let { if (it is JsonPrimitive && it !is JsonNull) baseType = it.content }
    jsonObject["namespace"]?.let { if (it is JsonPrimitive && it !is JsonNull) namespace = it.content }
    jsonObject["name"]?.let { if (it is JsonPrimitive && it !is JsonNull) name = it.content }
    jsonObject["target"]?.let { if (it is JsonPrimitive && it !is JsonNull) target = it.content }
    // The nested object goes to TypeSpecifier.fromJsonObject, the general reader, not to a
    // specific subclass's reader.
    jsonObject["baseTypeSpecifier"]?.let { if (it is JsonObject) baseTypeSpecifier = TypeSpecifier.fromJsonObject(it) }
}

fun SimpleTypeInfo.toJsonObject(withType: Boolean): JsonObject = JsonObject(
    buildMap {
        // TypeInfo.toJsonObject calls this with true, so objects written that way begin with
        // "type": "SimpleTypeInfo", the value TypeInfo.fromJsonObject switches on.
        if (withType) put("type", JsonPrimitive("SimpleTypeInfo"))
        baseType?.let { put("baseType", JsonPrimitive(it)) }
        namespace?.let { put("namespace", JsonPrimitive(it)) }
        name?.let { put("name", JsonPrimitive(it)) }
        target?.let { put("target", JsonPrimitive(it)) }
        baseTypeSpecifier?.let { put("baseTypeSpecifier", it.toJsonObject(false)) }
    }
)
