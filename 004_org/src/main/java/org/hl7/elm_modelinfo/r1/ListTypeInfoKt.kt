/*
 * Reads and writes ListTypeInfo as XML elements and JSON objects, covering both its own
 * elementType fields and the baseType fields it inherits. Each reader builds an empty ListTypeInfo
 * and fills only what is present. baseType and elementType come from attributes or primitive keys,
 * and the two specifier children go to TypeSpecifier's readers with the merged namespace map. Each
 * writer mirrors this, emitting attributes or keys only for non-null values and writing nested
 * specifiers without a type marker, so a round trip keeps unset fields unset.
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

fun ListTypeInfo.Companion.fromXmlElement(
    xmlElement: XmlNode.Element,
    namespacesFromParent: Map<String, String>,
): ListTypeInfo {
    // Merges this element's xmlns declarations over the inherited ones. A bare xmlns becomes the
    // empty prefix, and a redeclared prefix takes this element's URI.
    val namespaces = namespacesFromParent + (xmlElement.attributes.filter { it.key == "xmlns" || it.key.startsWith("xmlns:" ) }.map {
        it.key.substringAfter(":", "") to it.value
    }.toMap())
    // The xsi:type attribute is looked up but not used by this type
    val instanceType = namespaces.entries.find { it.value == "http://www.w3.org/2001/XMLSchema-instance" }?.key?.let { xmlElement.attributes[it + ":type"] }
    val result = ListTypeInfo()
    xmlElement.attributes["baseType"]?.let { value -> result.baseType = value }
    xmlElement.attributes["elementType"]?.let { value -> result.elementType = value }

    xmlElement.children.forEach { child ->
        if (child !is XmlNode.Element) {
            return@forEach
        }
        // Tag names are resolved to full QNames before matching, so a child matches whatever
        // prefix is bound to the modelinfo namespace. Repeated children overwrite earlier ones,
        // and unknown ones are dropped.
        when (xmlAttributeValueToQName(child.tagName, namespaces)) {
            QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier") -> {
                result.baseTypeSpecifier = TypeSpecifier.fromXmlElement(child, namespaces)
            }
            QName("urn:hl7-org:elm-modelinfo:r1", "elementTypeSpecifier") -> {
                result.elementTypeSpecifier = TypeSpecifier.fromXmlElement(child, namespaces)
            }
            else -> {
            }
        }
    }

    return result
}

fun ListTypeInfo.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>,
): XmlNode.Element {
    val attributes = buildMap {
        if (withXsiType) {
            // xsi:type is written only on request, naming ListTypeInfo in the modelinfo namespace.
            put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces), qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "ListTypeInfo"), namespaces, defaultNamespaces))
        }
        this@toXmlElement.baseType?.let { value -> put("baseType", value) }
        this@toXmlElement.elementType?.let { value -> put("elementType", value) }
    }
    val children = buildList {
        // Children are emitted in a fixed order, baseTypeSpecifier before elementTypeSpecifier,
        // and each is written with withXsiType set to false.
        this@toXmlElement.baseTypeSpecifier?.let { child ->
            add(child.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier"), false, namespaces, defaultNamespaces))
        }
        this@toXmlElement.elementTypeSpecifier?.let { child ->
            add(child.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "elementTypeSpecifier"), false, namespaces, defaultNamespaces))
        }
    }
    return XmlNode.Element(qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces), attributes, children)
}
fun ListTypeInfo.Companion.fromJsonObject(jsonObject: JsonObject): ListTypeInfo {
        // The "type" entry is checked but not used by this type
        jsonObject["type"]?.let { value -> if (value is JsonPrimitive && value.isString) {
          }
        }
        val result = ListTypeInfo()
// Null or non-primitive values leave the field unset. Numbers and booleans are stored as their
// text, so true becomes "true".
jsonObject["baseType"]?.let { value -> if (value is JsonPrimitive && value !is JsonNull) { result.baseType = value.content } }
jsonObject["elementType"]?.let { value -> if (value is JsonPrimitive && value !is JsonNull) { result.elementType = value.content } }
jsonObject["baseTypeSpecifier"]?.let { value -> if (value is JsonObject) { result.baseTypeSpecifier = TypeSpecifier.fromJsonObject(value) } }
// A specifier that is not a JSON object, such as a string or an array, is ignored rather than
// failing.
jsonObject["elementTypeSpecifier"]?.let { value -> if (value is JsonObject) { result.elementTypeSpecifier = TypeSpecifier.fromJsonObject(value) } }

        return result
    }

fun ListTypeInfo.toJsonObject(
    withType: Boolean,
): JsonObject {
    val json = buildMap<String, JsonElement> {
        // The discriminator is added only when withType is true, and the nested specifiers below
        // are always written with false.
        if (withType) {
            put("type", JsonPrimitive("ListTypeInfo"))
        }
        baseType?.let { value ->
            put("baseType", JsonPrimitive(value))
        }
        elementType?.let { value ->
            put("elementType", JsonPrimitive(value))
        }
        baseTypeSpecifier?.let { value ->
            put("baseTypeSpecifier", value.toJsonObject(false))
        }
        elementTypeSpecifier?.let { value ->
            put("elementTypeSpecifier", value.toJsonObject(false))
        }
    }
    return JsonObject(json)
}
