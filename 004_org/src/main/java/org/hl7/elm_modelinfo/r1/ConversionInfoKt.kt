/*
 * Converts ConversionInfo to and from an XML element tree and a JSON object. Reading XML merges
 * the parent's namespace bindings with the element's own xmlns declarations and hands the result
 * down, so nested TypeSpecifier children resolve prefixes in the same scope. The three string
 * fields travel as XML attributes or JSON members, while the two type specifiers become nested
 * elements or objects built by TypeSpecifier's matching functions. Writers omit null fields, and
 * readers leave a field null when its input is absent.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName
import org.calleren.cql.shared.serializing.XmlNode

/********************************************************************************
 * XML Serialization Support
 ********************************************************************************/

fun ConversionInfo.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): ConversionInfo {
    // Propagate namespace bindings to children
    val namespaceOverrides = xmlElement.attributes
        .filterKeys { it == "xmlns" || it.startsWith("xmlns:") }
        .mapKeys { it.key.substringAfter(":", "") }

    // Later entries win in the plus, so a prefix the element redeclares shadows the parent's
    // binding; e.g. xmlns:m on the element replaces an inherited m.
    val resolutionNamespaces = namespacesFromParent + namespaceOverrides

    val xsiType = resolutionNamespaces.entries
        .firstOrNull { it.value == "http://www.w3.org/2001/XMLSchema-instance" }
        ?.key
        ?.let { xsiPrefix -> xmlElement.attributes["${xsiPrefix}:type"] }

    return ConversionInfo().apply {
        // A missing attribute skips the assignment, leaving the field at its null default.
        xmlElement.attributes["functionName"]?.also { functionName = it }
        xmlElement.attributes["fromType"]?.also { fromType = it }
        xmlElement.attributes["toType"]?.also { toType = it }
        // Children are matched by resolved namespace and local name, not literal tag text, so any
        // prefix bound to the modelinfo namespace works; other children and non-element nodes are
        // skipped, and a repeated specifier overwrites the earlier one.
        xmlElement.children.forEach { xmlChild ->
            when {
                // The merged map is passed down so the nested specifier also sees this element's
                // declarations.
                xmlChild is XmlNode.Element && xmlAttributeValueToQName(xmlChild.tagName, resolutionNamespaces) == QName("urn:hl7-org:elm-modelinfo:r1", "fromTypeSpecifier") -> fromTypeSpecifier = TypeSpecifier.fromXmlElement(xmlChild, resolutionNamespaces)
                xmlChild is XmlNode.Element && xmlAttributeValueToQName(xmlChild.tagName, resolutionNamespaces) == QName("urn:hl7-org:elm-modelinfo:r1", "toTypeSpecifier") -> toTypeSpecifier = TypeSpecifier.fromXmlElement(xmlChild, resolutionNamespaces)
            }
        }
    }
}

fun ConversionInfo.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>,
): XmlNode.Element {
    val attributes = buildMap<String, String> {
        // xsi:type is added only on request, with both its name and value going through the same
        // prefix maps.
        if (withXsiType) put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces),
                             qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "ConversionInfo"), namespaces, defaultNamespaces))
        functionName?.also { put("functionName", it) }
        fromType?.also { put("fromType", it) }
        toType?.also { put("toType", it) }
    }
    val children = buildList<XmlNode> {
        // Nested specifiers are written without xsi:type, fromTypeSpecifier before
        // toTypeSpecifier.
        fromTypeSpecifier?.also { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "fromTypeSpecifier"), false, namespaces, defaultNamespaces)) }
        toTypeSpecifier?.also { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "toTypeSpecifier"), false, namespaces, defaultNamespaces)) }
    }

    return XmlNode.Element(qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces), attributes, children)
}

/********************************************************************************
 * JSON Serialization Support
 ********************************************************************************/

fun ConversionInfo.Companion.fromJsonObject(jsonObject: JsonObject): ConversionInfo {
    when (val type = jsonObject["type"]) {
        is JsonPrimitive -> {
            if (type.isString) {
            }
        }
        null -> {}
        else -> {}
    }

    return ConversionInfo().apply {
        // JsonNull is itself a JsonPrimitive, so it is ruled out first; without that check its
        // content would be stored as text. Objects and arrays fall to else and are ignored, and a
        // number or boolean is kept as its literal text, e.g. 5 becomes "5".
        when (val functionName = jsonObject["functionName"]) {
            is JsonPrimitive -> {
                if (functionName is JsonNull) {
                }
                else {
                    this.functionName = functionName.content
                }
            }
            null -> {}
            else -> {}
        }

        when (val fromType = jsonObject["fromType"]) {
            is JsonPrimitive -> {
                if (fromType is JsonNull) {
                }
                else {
                    this.fromType = fromType.content
                }
            }
            null -> {}
            else -> {}
        }

        when (val toType = jsonObject["toType"]) {
            is JsonPrimitive -> {
                if (toType is JsonNull) {
                }
                else {
                    this.toType = toType.content
                }
            }
            null -> {}
            else -> {}
        }

        // Only a JSON object is parsed as a specifier; null, primitives and arrays leave the field
        // unset.
        when (val fromTypeSpecifier = jsonObject["fromTypeSpecifier"]) {
            is JsonObject -> this.fromTypeSpecifier = TypeSpecifier.fromJsonObject(fromTypeSpecifier)
            null -> {}
            else -> {}
        }

        when (val toTypeSpecifier = jsonObject["toTypeSpecifier"]) {
            is JsonObject -> this.toTypeSpecifier = TypeSpecifier.fromJsonObject(toTypeSpecifier)
            null -> {}
            else -> {}
        }
    }
}

/**
 * type is written only when withType is set, nested specifiers never get it, and null fields are
 * left out rather than written as JSON null.
 */
fun ConversionInfo.toJsonObject(withType: Boolean): JsonObject = buildJsonObject {
    if (withType) put("type", JsonPrimitive("ConversionInfo"))
    functionName?.also { put("functionName", JsonPrimitive(it)) }
    fromType?.also { put("fromType", JsonPrimitive(it)) }
    toType?.also { put("toType", JsonPrimitive(it)) }
    fromTypeSpecifier?.also { put("fromTypeSpecifier", it.toJsonObject(false)) }
    toTypeSpecifier?.also { put("toTypeSpecifier", it.toJsonObject(false)) }
}
