/*
 * Converts a BoundParameterTypeSpecifier to and from an XML element tree and a JSON object through
 * extension functions on the class and its companion. parameterName and boundType travel as XML
 * attributes or JSON strings. elementTypeSpecifier becomes a nested child element or object handed
 * to TypeSpecifier's converters. Readers resolve namespaces by layering the element's own xmlns
 * declarations over the parent's, and writers leave out any null field.
 */
@file:JvmName("BoundParameterTypeSpecifierKt")

package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.XmlNode.Element
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

fun BoundParameterTypeSpecifier.Companion.fromXmlElement(xmlElement: Element, namespacesFromParent: Map<String, String>): BoundParameterTypeSpecifier {
    val localNamespaces = xmlElement.attributes.filterKeys { it == "xmlns" || it.startsWith("xmlns:") }
    // substringAfter with an empty default turns "xmlns:m" into prefix "m" and a bare "xmlns" into
    // "", the key for the default namespace.
    val namespaceOverrides = localNamespaces.map { Pair(it.key.substringAfter(":", ""), it.value) }.toMap()
    // Map plus keeps the right-hand value on a key clash, so this element's declarations win over
    // the parent's, and the merged map is what the child parser receives.
    val namespaces = namespacesFromParent + namespaceOverrides
    val xsiPrefix = namespaces.filter { it.value == "http://www.w3.org/2001/XMLSchema-instance" }.firstNotNullOfOrNull { it.key }
    val xsiType = xsiPrefix?.let { xmlElement.attributes["${xsiPrefix}:type"] }
    val _entity = BoundParameterTypeSpecifier()
    _entity.parameterName = xmlElement.attributes.get("parameterName")
    _entity.boundType = xmlElement.attributes.get("boundType")
    // Non-element nodes such as text are skipped, unrecognised tags are ignored, and a second
    // elementTypeSpecifier child overwrites the first.
    for (_child in xmlElement.children) {
        if (_child !is Element)
        {
            continue
        }
        // The tag is resolved to a namespace-qualified name first, so the match holds whatever
        // prefix the document bound to the modelinfo namespace.
        when (xmlAttributeValueToQName(_child.tagName, namespaces)) {
            QName("urn:hl7-org:elm-modelinfo:r1", "elementTypeSpecifier") -> {
                _entity.elementTypeSpecifier = TypeSpecifier.fromXmlElement(_child, namespaces)
            }
        }
    }
    return _entity
}

fun BoundParameterTypeSpecifier.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>
): Element {
    val _attributes = mutableMapOf<String, String>()
    // Adds an xsi:type attribute naming BoundParameterTypeSpecifier so the element states its
    // concrete type; the nested child below is passed false instead.
    if (withXsiType) {
        _attributes[qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces)] = qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "BoundParameterTypeSpecifier"), namespaces, defaultNamespaces)
    }
    if (parameterName != null) {
        _attributes.put("parameterName", parameterName!!)
    }
    if (boundType != null) {
        _attributes.put("boundType", boundType!!)
    }
    val _children = mutableListOf<XmlNode>()
    if (this.elementTypeSpecifier != null) {
        _children.add(elementTypeSpecifier!!.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "elementTypeSpecifier"), false, namespaces, defaultNamespaces))
    }
    return Element(qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces), _attributes, _children)
}

fun BoundParameterTypeSpecifier.Companion.fromJsonObject(jsonObject: JsonObject): BoundParameterTypeSpecifier {
    val jsonElemType = jsonObject["type"]
    val type = (if (jsonElemType is JsonPrimitive && jsonElemType.isString) jsonElemType.content else null)
    val _entity = BoundParameterTypeSpecifier()
    val jsonElemParameterName = jsonObject["parameterName"]
    // Any non-null primitive is accepted, so a JSON number 5 becomes the string "5"; a missing key
    // or an explicit null leaves the field null.
    _entity.parameterName = (if (jsonElemParameterName is JsonPrimitive && jsonElemParameterName !is JsonNull) jsonElemParameterName.content else null)
    val jsonElemBoundType = jsonObject["boundType"]
    _entity.boundType = (if (jsonElemBoundType is JsonPrimitive && jsonElemBoundType !is JsonNull) jsonElemBoundType.content else null)
    val jsonElemElementTypeSpecifier = jsonObject["elementTypeSpecifier"]
    // Only a JSON object is parsed; a missing key, null or other shape leaves elementTypeSpecifier
    // null.
    if (jsonElemElementTypeSpecifier is JsonObject) {
        _entity.elementTypeSpecifier = TypeSpecifier.fromJsonObject(jsonElemElementTypeSpecifier)
    }
    return _entity
}

fun BoundParameterTypeSpecifier.toJsonObject(withType: Boolean): JsonObject {
    val _entries = mutableMapOf<String, JsonElement>()
    // The discriminator is written only on request, and the nested specifier is called with false.
    if (withType) {
        _entries.put("type", JsonPrimitive("BoundParameterTypeSpecifier"))
    }
    if (this.parameterName != null) {
        _entries.put("parameterName", JsonPrimitive(parameterName!!))
    }
    if (this.boundType != null) {
        _entries.put("boundType", JsonPrimitive(boundType!!))
    }
    if (this.elementTypeSpecifier != null) {
        _entries.put("elementTypeSpecifier", elementTypeSpecifier!!.toJsonObject(false))
    }
    return JsonObject(_entries)
}
