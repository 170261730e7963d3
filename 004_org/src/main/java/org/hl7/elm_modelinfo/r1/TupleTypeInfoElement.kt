/*
 * Holds one element of a tuple type and converts it to and from XML element trees and JSON
 * objects. Text fields and flags travel as XML attributes or JSON primitives. The two type
 * specifiers travel as nested child elements or nested objects, handled by TypeSpecifier's own
 * converters. A null field means absent: the readers leave it null when its source is missing, and
 * the writers omit it. The XML reader adds this element's namespace declarations to its parent's
 * map, then passes the combined map down to the nested specifiers.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import org.calleren.cql.shared.serializing.XmlNode.Element
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

/**
 * One named element of a tuple type, typed by name or by specifier.
 */
open class TupleTypeInfoElement {
    /**
     * Each field keeps the same key in both formats: an XML attribute and JSON key of the same
     * name.
     */
    var name: String? = null
    var type: String? = null
    var elementType: String? = null
    var prohibited: Boolean? = null
    var oneBased: Boolean? = null
    /**
     * These two specifiers are written as child elements in XML and as nested objects in JSON, not
     * as attributes.
     */
    var typeSpecifier: TypeSpecifier? = null
    var elementTypeSpecifier: TypeSpecifier? = null

    /**
     * Compares all seven fields with ==. The check is `is`, not an exact class match, so an
     * instance of a subclass can equal a base instance.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is TupleTypeInfoElement) return false
        if (this.name != other.name) return false
        if (this.type != other.type) return false
        if (this.elementType != other.elementType) return false
        if (this.prohibited != other.prohibited) return false
        if (this.oneBased != other.oneBased) return false
        if (this.typeSpecifier != other.typeSpecifier) return false
        if (this.elementTypeSpecifier != other.elementTypeSpecifier) return false
        return true
    }

    /**
     * Hashes the same seven fields that equals compares, so equal objects hash alike. For example,
     * with only oneBased = true (Boolean hash 1231), the result is 0 through the first four steps,
     * then 1231, then 38161, then 1182991.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (elementType?.hashCode() ?: 0)
        result = 31 * result + (prohibited?.hashCode() ?: 0)
        result = 31 * result + (oneBased?.hashCode() ?: 0)
        result = 31 * result + (typeSpecifier?.hashCode() ?: 0)
        result = 31 * result + (elementTypeSpecifier?.hashCode() ?: 0)
        return result
    }

    /**
     * Empty companion, present so the fromXmlElement and fromJsonObject readers can be declared as
     * extensions on it.
     */
    companion object
}

public fun TupleTypeInfoElement.Companion.fromXmlElement(
    xmlElement: Element,
    namespacesFromParent: Map<String, String>
): TupleTypeInfoElement {
    // A bare "xmlns" key becomes prefix "" (the default namespace), and "xmlns:a" becomes "a".
    // Declarations on this element override the parent's for the same prefix.
    val namespaces = namespacesFromParent + xmlElement.attributes.filterKeys { it == "xmlns" || it.startsWith("xmlns:") }.mapKeys { it.key.substringAfter(":", "") }

    val xsiPrefix = namespaces.entries.find { it.value == "http://www.w3.org/2001/XMLSchema-instance" }?.key
    val xsiTypeName = xsiPrefix?.let { xmlElement.attributes["$it:type"] }
    val result = TupleTypeInfoElement()
    
    if (xmlElement.attributes.containsKey("name")) {
        result.name = xmlElement.attributes["name"]!!
    }

    if (xmlElement.attributes.containsKey("type")) {
        result.type = xmlElement.attributes["type"]!!
    }

    if (xmlElement.attributes.containsKey("elementType")) {
        result.elementType = xmlElement.attributes["elementType"]!!
    }

    if (xmlElement.attributes.containsKey("prohibited")) {
        // String.toBoolean is true only for "true" in any letter case. "1" or "yes" read as false
        // rather than failing.
        result.prohibited = xmlElement.attributes["prohibited"]!!.toBoolean()
    }

    if (xmlElement.attributes.containsKey("oneBased")) {
        result.oneBased = xmlElement.attributes["oneBased"]!!.toBoolean()
    }

    // Text and other non-element children are skipped. Tag names are resolved through the merged
    // namespaces, so any prefix bound to the elm-modelinfo namespace matches. Unknown children are
    // ignored, and a repeated child overwrites the earlier one.
    for (child in xmlElement.children.filterIsInstance<Element>()) {
        val childName = xmlAttributeValueToQName(child.tagName, namespaces)
        when (childName) {
            QName("urn:hl7-org:elm-modelinfo:r1", "typeSpecifier") -> result.typeSpecifier = TypeSpecifier.fromXmlElement(child, namespaces)
            QName("urn:hl7-org:elm-modelinfo:r1", "elementTypeSpecifier") -> result.elementTypeSpecifier = TypeSpecifier.fromXmlElement(child, namespaces)
        }
    }

    return result
}

public fun TupleTypeInfoElement.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>,
): Element {
    val attributes = mutableMapOf<String, String>()
    // The xsi:type marker lets a reader expecting a more general type recognise this element. Its
    // prefix comes from namespaces or defaultNamespaces through qNameToXmlAttributeValue.
    if (withXsiType) {
        attributes[qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces)] = qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "TupleTypeInfoElement"), namespaces, defaultNamespaces)
    }
    name?.let { attributes["name"] = it }
    type?.let { attributes["type"] = it }
    elementType?.let { attributes["elementType"] = it }
    prohibited?.let { attributes["prohibited"] = it.toString() }
    oneBased?.let { attributes["oneBased"] = it.toString() }

    val children = mutableListOf<Element>()
    // Nested specifiers are written with withXsiType false. Children always come out in a fixed
    // order: typeSpecifier first, then elementTypeSpecifier.
    typeSpecifier?.let { children.add(it.toXmlElement(
        QName("urn:hl7-org:elm-modelinfo:r1", "typeSpecifier"),
        false,
        namespaces,
        defaultNamespaces)) }
    elementTypeSpecifier?.let { children.add(it.toXmlElement(
        QName("urn:hl7-org:elm-modelinfo:r1", "elementTypeSpecifier"),
        false,
        namespaces,
        defaultNamespaces)) }
    return Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = attributes,
        children = children
    )
}

public fun TupleTypeInfoElement.Companion.fromJsonObject(jsonObject: JsonObject): TupleTypeInfoElement {
    jsonObject["type"]?.let { if (it is JsonPrimitive && it.isString) { } }
    // Keys that are absent, JSON null, or of the wrong JSON kind leave the field null. Text fields
    // take the primitive's content, and the flags use JsonPrimitive.boolean.
    val result = TupleTypeInfoElement()
    (jsonObject["name"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.let { result.name = it.content }
    (jsonObject["type"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.let { result.type = it.content }
    (jsonObject["elementType"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.let { result.elementType = it.content }
    (jsonObject["prohibited"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.let { result.prohibited = it.boolean }
    (jsonObject["oneBased"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.let { result.oneBased = it.boolean }
    (jsonObject["typeSpecifier"] as? JsonObject)?.let { result.typeSpecifier = TypeSpecifier.fromJsonObject(it) }
    (jsonObject["elementTypeSpecifier"] as? JsonObject)?.let { result.elementTypeSpecifier = TypeSpecifier.fromJsonObject(it) }
    return result
}

public fun TupleTypeInfoElement.toJsonObject(withType: Boolean): JsonObject =
    buildJsonObject {
        // The "type" key written here is the same key used by the type field below. When both are
        // written, the later put replaces this marker.
        if (withType) { put("type",
            kotlinx.serialization.json.JsonPrimitive("TupleTypeInfoElement"))
        };
        name?.let { put("name",
            kotlinx.serialization.json.JsonPrimitive(it)) };
        type?.let { put("type",
            kotlinx.serialization.json.JsonPrimitive(it)) };
        elementType?.let { put("elementType",
            kotlinx.serialization.json.JsonPrimitive(it)) };
        prohibited?.let { put("prohibited",
            kotlinx.serialization.json.JsonPrimitive(it)) };
        oneBased?.let { put("oneBased",
            kotlinx.serialization.json.JsonPrimitive(it)) };
        // Nested specifiers are written with withType false, mirroring the XML writer.
        typeSpecifier?.let { put("typeSpecifier", it.toJsonObject(false)) };
        elementTypeSpecifier?.let {
            put("elementTypeSpecifier",
                it.toJsonObject(false))
        }
    }
