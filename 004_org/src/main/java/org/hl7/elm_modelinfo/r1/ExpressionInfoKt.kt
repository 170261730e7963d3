/*
 * Converts ExpressionInfo to and from XML and JSON. Both fields are plain strings carried as XML
 * attributes or JSON members, so the XML form has no child elements. Readers leave a field null
 * when its input is missing, and writers drop null fields instead of emitting empty values.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.XmlNode

/********************************************************************************
 * XML Serialization Support
 ********************************************************************************/

fun ExpressionInfo.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): ExpressionInfo {
    // Propagate namespace bindings to children
    val namespaceOverrides = xmlElement.attributes
        .filterKeys { it == "xmlns" || it.startsWith("xmlns:") }
        .mapKeys { it.key.substringAfter(":", "") }

    // The element's own xmlns declarations override the parent's for the same prefix, since the
    // right-hand map wins in the plus.
    val resolutionNamespaces = namespacesFromParent + namespaceOverrides

    val xsiType = resolutionNamespaces.entries
        .firstOrNull { it.value == "http://www.w3.org/2001/XMLSchema-instance" }
        ?.key
        ?.let { xsiPrefix -> xmlElement.attributes["${xsiPrefix}:type"] }

    return ExpressionInfo().apply {
        // Attribute values are copied verbatim; e.g. <x language="text/cql"/> sets language and
        // leaves expression null.
        xmlElement.attributes["language"]?.also { language = it }
        xmlElement.attributes["expression"]?.also { expression = it }
        xmlElement.children.forEach { xmlChild ->
            when {
            }
        }
    }
}

fun ExpressionInfo.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>,
): XmlNode.Element {
    val attributes = buildMap<String, String> {
        // When requested, xsi:type names ExpressionInfo in the modelinfo namespace, with both name
        // and value prefixed through the given maps.
        if (withXsiType) put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces),
                             qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "ExpressionInfo"), namespaces, defaultNamespaces))
        language?.also { put("language", it) }
        expression?.also { put("expression", it) }
    }
    // Nothing is nested, so the element is written with an empty child list.
    val children = buildList<XmlNode> {
    }

    // The tag name goes through the same prefix lookup as the attribute names.
    return XmlNode.Element(qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces), attributes, children)
}

/********************************************************************************
 * JSON Serialization Support
 ********************************************************************************/

fun ExpressionInfo.Companion.fromJsonObject(jsonObject: JsonObject): ExpressionInfo {
    when (val type = jsonObject["type"]) {
        is JsonPrimitive -> {
            if (type.isString) {
            }
        }
        null -> {}
        else -> {}
    }

    return ExpressionInfo().apply {
        when (val language = jsonObject["language"]) {
            is JsonPrimitive -> {
                // A JSON null is a JsonPrimitive too, so it is excluded before content is read;
                // arrays and objects are ignored, and numbers or booleans become their literal
                // text.
                if (language is JsonNull) {
                }
                else {
                    this.language = language.content
                }
            }
            null -> {}
            else -> {}
        }

        // Same handling as language: strings and other primitives are stored, JSON null and
        // structured values are not.
        when (val expression = jsonObject["expression"]) {
            is JsonPrimitive -> {
                if (expression is JsonNull) {
                }
                else {
                    this.expression = expression.content
                }
            }
            null -> {}
            else -> {}
        }
    }
}

/**
 * type is written only when withType is true, e.g.
 * {"type":"ExpressionInfo","language":"text/cql"}; null fields are omitted, not written as JSON
 * null.
 */
fun ExpressionInfo.toJsonObject(withType: Boolean): JsonObject = buildJsonObject {
    if (withType) put("type", JsonPrimitive("ExpressionInfo"))
    language?.also { put("language", JsonPrimitive(it)) }
    expression?.also { put("expression", JsonPrimitive(it)) }
}
