/*
 * Converts an IntervalTypeSpecifier to and from the shared XmlNode tree and kotlinx JSON objects.
 * The XML reader merges this element's namespace declarations into the inherited map and passes
 * that map to the nested TypeSpecifier reader, so prefixes resolve against every enclosing scope.
 * The writers resolve each QName to a prefixed name through the given namespace maps. Absent
 * fields are skipped in both directions: a missing attribute or key leaves the property null, and
 * a null property produces no output.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

fun IntervalTypeSpecifier.Companion.fromXmlElement(
    xmlElement: XmlNode.Element,
    namespacesFromParent: Map<String, String>,
): IntervalTypeSpecifier {
    // Declarations on this element override the parent's. A bare "xmlns" maps to the empty prefix
    // because substringAfter returns the empty default when there is no colon, so xmlns:m="urn:x"
    // adds m -> urn:x.
    val namespaces = namespacesFromParent + (xmlElement.attributes.filter { it.key == "xmlns" || it.key.startsWith("xmlns:" ) }.map {
        it.key.substringAfter(":", "") to it.value
    }.toMap())
    // The xsi:type attribute is looked up but not used by this type
    val instanceType = namespaces.entries.find { it.value == "http://www.w3.org/2001/XMLSchema-instance" }?.key?.let { xmlElement.attributes[it + ":type"] }
    val result = IntervalTypeSpecifier()
    xmlElement.attributes["pointType"]?.let { value -> result.pointType = value }

    xmlElement.children.forEach { child ->
        if (child !is XmlNode.Element || xmlAttributeValueToQName(child.tagName, namespaces) != QName("urn:hl7-org:elm-modelinfo:r1", "pointTypeSpecifier")) {
            return@forEach
        }
        result.pointTypeSpecifier = TypeSpecifier.fromXmlElement(child, namespaces)
    }

    return result
}

fun IntervalTypeSpecifier.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>,
): XmlNode.Element {
    // The xsi:type attribute naming IntervalTypeSpecifier is written only when withXsiType is
    // true, and the nested specifier below is always written with false.
    val attributes = buildMap {
        if (withXsiType) {
            put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces), qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "IntervalTypeSpecifier"), namespaces, defaultNamespaces))
        }
        pointType?.let { value -> put("pointType", value) }
    }
    val children = buildList {
        this@toXmlElement.pointTypeSpecifier?.let { child ->
            add(child.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "pointTypeSpecifier"), false, namespaces, defaultNamespaces))
        }
    }
    return XmlNode.Element(qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces), attributes, children)
}
fun IntervalTypeSpecifier.Companion.fromJsonObject(jsonObject: JsonObject): IntervalTypeSpecifier {
        // The "type" entry is checked but not used by this type
        jsonObject["type"]?.let { value -> if (value is JsonPrimitive && value.isString) {
          }
        }
        val result = IntervalTypeSpecifier()
// Any non-null primitive is accepted and its content is stored as text, so a JSON number 5 becomes
// the string "5". An object or array here is ignored.
jsonObject["pointType"]?.let { value -> if (value is JsonPrimitive && value !is JsonNull) { result.pointType = value.content } }
jsonObject["pointTypeSpecifier"]?.let { value -> if (value is JsonObject) { result.pointTypeSpecifier = TypeSpecifier.fromJsonObject(value) } }

        return result
    }

fun IntervalTypeSpecifier.toJsonObject(
    withType: Boolean,
): JsonObject {
    val json = buildMap<String, JsonElement> {
        if (withType) {
            // The "type" discriminator is emitted only on request, and the nested specifier is
            // always serialized with withType false.
            put("type", JsonPrimitive("IntervalTypeSpecifier"))
        }
        pointType?.let { value ->
            put("pointType", JsonPrimitive(value))
        }
        pointTypeSpecifier?.let { value ->
            put("pointTypeSpecifier", value.toJsonObject(false))
        }
    }
    return JsonObject(json)
}
