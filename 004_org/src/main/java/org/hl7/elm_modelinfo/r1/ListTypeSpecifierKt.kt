/*
 * Converts list type specifiers to and from XML elements and JSON objects. The XML reader merges
 * the parent's namespace declarations with the element's own, takes elementType from an attribute
 * and elementTypeSpecifier from a child element, and passes the merged map on to the nested
 * reader. The JSON pair uses plain keys and adds an optional "type" key on output. Nested
 * specifiers are handed to the TypeSpecifier converters in both formats.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import org.calleren.cql.shared.serializing.XmlNode.Element
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

@OptIn(org.calleren.cql.shared.serializing.ExperimentalXmlSerializing::class)
fun ListTypeSpecifier.Companion.fromXmlElement(xmlElement: Element, namespacesFromParent: Map<String, String>): ListTypeSpecifier {
    // Maps each declared prefix to its URI: xmlns="u" becomes "" to "u" and xmlns:m="v" becomes
    // "m" to "v", so the default namespace sits under the empty key.
    val namespaceOverrides: Map<String, String> = xmlElement.attributes
        .filter { it.key == "xmlns" || it.key.startsWith("xmlns:") }
        .map { it.key.substringAfter(":", "") to it.value }
        .toMap()
    // On a clash the element's own declaration replaces the inherited one, because map addition
    // keeps the right-hand value.
    val namespaces: Map<String, String> = namespacesFromParent + namespaceOverrides

    // The xsi:type attribute is looked up but its value is not used here.
    val xsiPrefix = namespaces.entries.find { it.value == "http://www.w3.org/2001/XMLSchema-instance" }?.key
    xsiPrefix?.let { xmlElement.attributes["${it}:type"] }

    ListTypeSpecifier().also { root ->

        xmlElement.attributes["elementType"]?.also { elementTypeAttribute -> root.elementType = elementTypeAttribute }

        for (child in xmlElement.children) {
            // Child tag names are resolved through the merged map, so a child matches under any
            // prefix bound to the model-info namespace. If several such children appear, the last
            // one read wins.
            if (child is Element && child.tagName.xmlAttributeValueToQName(namespaces) == QName("urn:hl7-org:elm-modelinfo:r1","elementTypeSpecifier")) {
                root.elementTypeSpecifier = TypeSpecifier.fromXmlElement(
                    xmlElement = child,
                    namespacesFromParent = namespaces,
                )
            }
        }

        return root
    }
}

@OptIn(org.calleren.cql.shared.serializing.ExperimentalXmlSerializing::class)
fun ListTypeSpecifier.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>,
): Element {
    val attributes: MutableMap<String, String> = mutableMapOf()
    if (withXsiType) {
        // The attribute name and its value are both turned into prefixed strings using the same
        // namespace maps.
        attributes[QName("http://www.w3.org/2001/XMLSchema-instance","type").qNameToXmlAttributeValue(namespaces, defaultNamespaces)] =
            QName("urn:hl7-org:elm-modelinfo:r1","ListTypeSpecifier").qNameToXmlAttributeValue(namespaces, defaultNamespaces)
    }
    this.elementType?.also { elementType -> attributes["elementType"] = elementType }
    val children: MutableList<Element> = mutableListOf()
    // The nested specifier is written under the elementTypeSpecifier tag without its own xsi:type
    // attribute.
    this.elementTypeSpecifier?.also { elementTypeSpecifier -> children.add(
        elementTypeSpecifier.toXmlElement(
            tagName = QName("urn:hl7-org:elm-modelinfo:r1","elementTypeSpecifier"),
            withXsiType = false,
            namespaces = namespaces,
            defaultNamespaces = defaultNamespaces,
        )
    ) }
    return Element(
        tagName = tagName.qNameToXmlAttributeValue(namespaces, defaultNamespaces),
        attributes = attributes,
        children = children,
    )
}

@OptIn(org.calleren.cql.shared.serializing.ExperimentalJsonSerializing::class)
fun ListTypeSpecifier.Companion.fromJsonObject(jsonObject: JsonObject): ListTypeSpecifier {
    // The type discriminator is inspected but not used here.
    jsonObject["type"]
        ?.also { it is JsonPrimitive && it.isString }

    return ListTypeSpecifier().also { root ->
        jsonObject["elementType"]
            ?.takeIf { it !is JsonNull }
            ?.also { elementTypeElement ->
                if (elementTypeElement is JsonPrimitive) {
                    root.elementType = elementTypeElement.content
                }
            }
        // A value that is not an object, such as null or an array, leaves the field unset.
        jsonObject["elementTypeSpecifier"]
            ?.also { elementTypeSpecifierElement ->
                if (elementTypeSpecifierElement is JsonObject) {
                    root.elementTypeSpecifier = TypeSpecifier.fromJsonObject(
                        jsonObject = elementTypeSpecifierElement,
                    )
                }
            }
    }
}

@OptIn(org.calleren.cql.shared.serializing.ExperimentalJsonSerializing::class)
fun ListTypeSpecifier.toJsonObject(withType: Boolean): JsonObject {
    return JsonObject(
        content = buildMap {
            // Keys are added only for fields that are set, so an empty specifier without the type
            // flag yields {}.
            if (withType) {
                put(
                    key = "type",
                    value = JsonPrimitive(value = "ListTypeSpecifier"),
                )
            }
            this@toJsonObject.elementType?.also { elementType -> put(
                key = "elementType",
                value = JsonPrimitive(value = elementType),
            ) }
            this@toJsonObject.elementTypeSpecifier?.also { elementTypeSpecifier -> put(
                key = "elementTypeSpecifier",
                value = elementTypeSpecifier.toJsonObject(withType = false),
            ) }
        },
    )
}
