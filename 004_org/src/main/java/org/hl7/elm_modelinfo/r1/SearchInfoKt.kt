/*
 * Converts SearchInfo objects to and from XML elements and JSON objects, as extension functions on
 * the class and its companion. Readers build a new SearchInfo, copy each attribute or key that is
 * present into the matching property, and pass the nested typeSpecifier element or object to
 * TypeSpecifier's own converter. Writers emit only the non-null properties. Namespace prefixes
 * collected while reading are passed down to child elements, and writers take their prefix maps
 * from the caller.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName
import org.calleren.cql.shared.serializing.XmlNode

fun SearchInfo.Companion.fromXmlElement(
    xmlElement: XmlNode.Element,
    namespacesFromParent: Map<String, String>,
): SearchInfo {
    // Prefixes declared on this element are added on top of the parent's, so a redeclared prefix
    // wins; a bare xmlns key becomes the empty prefix. For example, xmlns:m="urn:x" gives m ->
    // urn:x and xmlns="urn:y" gives "" -> urn:y.
    var namespaces =
            namespacesFromParent + xmlElement.attributes.filter { it.key == "xmlns" || it.key.startsWith("xmlns:") }
                    .map { Pair(it.key.substringAfter(":", ""), it.value) }.toMap()

    namespaces.entries.firstOrNull { it.value == "http://www.w3.org/2001/XMLSchema-instance" }?.key?.let {
        // The xsi:type attribute is looked up but not checked
        xmlElement.attributes[it + ":type"]?.let { }
    }

    return SearchInfo().also {
        // Attributes are copied only when present, so a missing attribute leaves its property
        // null.
        xmlElement.attributes["name"]?.let { value -> it.name = value }
        xmlElement.attributes["path"]?.let { value -> it.path = value }
        xmlElement.attributes["type"]?.let { value -> it.type = value }
        xmlElement.attributes["label"]?.let { value -> it.label = value }
        xmlElement.attributes["description"]?.let { value -> it.description = value }
        xmlElement.attributes["definition"]?.let { value -> it.definition = value }
        xmlElement.attributes["comment"]?.let { value -> it.comment = value }
        xmlElement.children.forEach { child ->
            when {
                child is XmlNode.Element -> {
                    // Children are matched by resolved namespace and local name, not by raw tag
                    // text, so any prefix bound to the elm-modelinfo namespace matches.
                    // Unrecognised elements and non-element nodes are skipped, and if
                    // typeSpecifier repeats, the last one is kept.
                    val tagNameAsQName = xmlAttributeValueToQName(child.tagName, namespaces)
                    when {
                        tagNameAsQName == QName("urn:hl7-org:elm-modelinfo:r1", "typeSpecifier") -> {
                            it.typeSpecifier = TypeSpecifier.fromXmlElement(child, namespaces)
                        }
                    }
                }
            }
        }
    }
}


fun SearchInfo.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>,
): XmlNode.Element {
    return XmlNode.Element(
            tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
            attributes = buildMap {
        // When requested, an xsi:type attribute naming SearchInfo is added, and both its name and
        // its value are written through the caller's prefix maps.
        if (withXsiType) {
            put(
                    qNameToXmlAttributeValue(
                            QName(
                                    "http://www.w3.org/2001/XMLSchema-instance",
                                    "type"
                            ),
                            namespaces, defaultNamespaces
                    ), qNameToXmlAttributeValue(
                        QName(
                                "urn:hl7-org:elm-modelinfo:r1",
                                "SearchInfo"
                        ),
                        namespaces, defaultNamespaces
                )
            )
        }
        name?.let { put("name", it) }
        path?.let { put("path", it) }
        type?.let { put("type", it) }
        label?.let { put("label", it) }
        description?.let { put("description", it) }
        definition?.let { put("definition", it) }
        comment?.let { put("comment", it) }
    },
            children = buildList {
        // The nested specifier becomes a typeSpecifier child in the elm-modelinfo namespace, with
        // false passed for its own xsi:type flag.
        typeSpecifier?.let { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "typeSpecifier"), false, namespaces, defaultNamespaces)) }
    })
}

fun SearchInfo.Companion.fromJsonObject(jsonObject: JsonObject): SearchInfo {
    // The "type" discriminator is looked up but not checked
    jsonObject["type"]?.let { if (it is JsonPrimitive && it.isString) { } }

    // Scalar keys are read only when their values are primitives, so objects or arrays under them
    // are skipped. JsonNull is excluded explicitly because it is itself a JsonPrimitive, and
    // content gives the text form, so the number 5 becomes "5". typeSpecifier is read only when
    // its value is a JSON object.
    return SearchInfo().also {
        (jsonObject["name"] as? JsonPrimitive)?.let { value -> if (value !is JsonNull) it.name = value.content }
        (jsonObject["path"] as? JsonPrimitive)?.let { value -> if (value !is JsonNull) it.path = value.content }
        (jsonObject["type"] as? JsonPrimitive)?.let { value -> if (value !is JsonNull) it.type = value.content }
        (jsonObject["label"] as? JsonPrimitive)?.let { value -> if (value !is JsonNull) it.label = value.content }
        (jsonObject["description"] as? JsonPrimitive)?.let { value -> if (value !is JsonNull) it.description = value.content }
        (jsonObject["definition"] as? JsonPrimitive)?.let { value -> if (value !is JsonNull) it.definition = value.content }
        (jsonObject["comment"] as? JsonPrimitive)?.let { value -> if (value !is JsonNull) it.comment = value.content }
        (jsonObject["typeSpecifier"] as? JsonObject)?.let { value -> it.typeSpecifier = TypeSpecifier.fromJsonObject(value) }
    }
}

/**
 * Builds a flat JSON object holding only the non-null properties. withType adds a "type" entry
 * with the value SearchInfo, and the nested typeSpecifier is always written with withType = false.
 */
fun SearchInfo.toJsonObject(withType: Boolean): JsonObject =
        JsonObject(
                content = buildMap {
        if (withType) {
            this["type"] = JsonPrimitive("SearchInfo")
        }
        name?.let { put("name", JsonPrimitive(it)) }
        path?.let { put("path", JsonPrimitive(it)) }
        type?.let { put("type", JsonPrimitive(it)) }
        label?.let { put("label", JsonPrimitive(it)) }
        description?.let { put("description", JsonPrimitive(it)) }
        definition?.let { put("definition", JsonPrimitive(it)) }
        comment?.let { put("comment", JsonPrimitive(it)) }
        typeSpecifier?.let {
            put("typeSpecifier", it.toJsonObject(withType = false))
        }
    })
