/*
 * Reads and writes a TupleTypeSpecifier, a list of named elements, and each
 * TupleTypeSpecifierElement, as XML or JSON. The tuple readers add one TupleTypeSpecifierElement
 * for each matching child or array entry, in document order. The tuple writers emit the elements
 * in list order through the element writers. The element writers hand each elementType to
 * TypeSpecifier's general reader and writer. The XML readers merge the element's namespace
 * declarations into the parent's map and pass the result down, so a prefix declared on the tuple
 * resolves in every nested element.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

fun TupleTypeSpecifier.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): TupleTypeSpecifier {
    // Declarations here override the parent's for the same prefix; "xmlns" is the "" prefix.
    val namespaces = namespacesFromParent + xmlElement.attributes.filterKeys { it == "xmlns" || it.startsWith("xmlns:") }.mapKeys { it.key.substringAfter(":", "") }
    return TupleTypeSpecifier().apply {
        // Children are matched by resolved QName; other elements and non-element nodes are skipped.
        xmlElement.children.forEach {
            if (it is XmlNode.Element) {
                when (xmlAttributeValueToQName(it.tagName, namespaces)) {
                    // Each matching child is appended and never replaces an earlier one, so three
                    // element children give a list of three in the same order.
                    QName("urn:hl7-org:elm-modelinfo:r1", "element") -> element.add(TupleTypeSpecifierElement.fromXmlElement(it, namespaces))
                }
            }
        }
    }
}

fun TupleTypeSpecifier.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element =
    XmlNode.Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = buildMap {
            if (withXsiType) {
                // The tuple has no attributes of its own, so with the flag false its attribute map
                // is empty.
                put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces), qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "TupleTypeSpecifier"), namespaces, defaultNamespaces))
            }
        },
        children = buildList {
            // When _element is null, no element children are written, just as for an empty list.
            _element?.forEach { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "element"), false, namespaces, defaultNamespaces)) }
        },
    )

fun TupleTypeSpecifier.Companion.fromJsonObject(jsonObject: JsonObject): TupleTypeSpecifier = TupleTypeSpecifier().apply {
    // Entries that are not objects are skipped, so [{"name": "a"}, 5] yields one element. A value
    // that is not an array adds nothing.
    jsonObject["element"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) element.add(TupleTypeSpecifierElement.fromJsonObject(item)) } }
}

/**
 * Unset properties are left out, but lists are always written, as [] when unset.
 */
fun TupleTypeSpecifier.toJsonObject(withType: Boolean): JsonObject = JsonObject(
    buildMap {
        if (withType) put("type", JsonPrimitive("TupleTypeSpecifier"))
        // Each element is written with withType false because fromJsonObject reads every entry as
        // a TupleTypeSpecifierElement without looking for a tag.
        put("element", JsonArray(_element?.map { it.toJsonObject(false) } ?: emptyList()))
    }
)

fun TupleTypeSpecifierElement.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): TupleTypeSpecifierElement {
    // Declarations here override the parent's for the same prefix; "xmlns" is the "" prefix.
    val namespaces = namespacesFromParent + xmlElement.attributes.filterKeys { it == "xmlns" || it.startsWith("xmlns:") }.mapKeys { it.key.substringAfter(":", "") }
    return TupleTypeSpecifierElement().apply {
        // An absent attribute leaves its property unset.
        xmlElement.attributes["name"]?.let { name = it }
        // Children are matched by resolved QName; other elements and non-element nodes are skipped.
        xmlElement.children.forEach {
            if (it is XmlNode.Element) {
                when (xmlAttributeValueToQName(it.tagName, namespaces)) {
                    // A later elementType child replaces an earlier one, while the name stays a
                    // plain attribute string.
                    QName("urn:hl7-org:elm-modelinfo:r1", "elementType") -> elementType = TypeSpecifier.fromXmlElement(it, namespaces)
                }
            }
        }
    }
}

fun TupleTypeSpecifierElement.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element =
    XmlNode.Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = buildMap {
            if (withXsiType) {
                put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces), qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "TupleTypeSpecifierElement"), namespaces, defaultNamespaces))
            }
            name?.let { put("name", it) }
        },
        children = buildList {
            // elementType is written as a child element, never as an attribute, and only when it
            // is set.
            elementType?.let { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "elementType"), false, namespaces, defaultNamespaces)) }
        },
    )

fun TupleTypeSpecifierElement.Companion.fromJsonObject(jsonObject: JsonObject): TupleTypeSpecifierElement = TupleTypeSpecifierElement().apply {
    // A JSON null, or a value of the wrong shape, leaves the property unset.
    jsonObject["name"]?.let { if (it is JsonPrimitive && it !is JsonNull) name = it.content }
    // The nested object goes to TypeSpecifier.fromJsonObject, the general reader, not to a
    // specific subclass's reader.
    jsonObject["elementType"]?.let { if (it is JsonObject) elementType = TypeSpecifier.fromJsonObject(it) }
}

fun TupleTypeSpecifierElement.toJsonObject(withType: Boolean): JsonObject = JsonObject(
    buildMap {
        // The tuple writer passes false, so elements nested in a tuple carry no "type" key.
        if (withType) put("type", JsonPrimitive("TupleTypeSpecifierElement"))
        name?.let { put("name", JsonPrimitive(it)) }
        elementType?.let { put("elementType", it.toJsonObject(false)) }
    }
)
