/*
 * Holds one type parameter: a name, a constraint and a constraint type as strings, plus an
 * optional TypeSpecifier, with value equality over all four. Converts the parameter to and from
 * XML or JSON. The strings map to attributes or primitive fields of the same names. The
 * typeSpecifier becomes a child element or a nested object through TypeSpecifier's general reader
 * and writer. The XML reader merges the element's namespace declarations into the parent's map
 * before it matches child tags. Both writers leave out every unset field.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

/**
 * A type parameter of a generic class, with its constraint.
 */
open class TypeParameterInfo {
    var name: String? = null
    var constraint: String? = null
    var constraintType: String? = null
    var typeSpecifier: TypeSpecifier? = null

    override fun equals(other: Any?): Boolean {
        // Any TypeParameterInfo, a subclass instance included, with equal fields counts as equal.
        // typeSpecifier is compared with its own equals.
        if (other !is TypeParameterInfo) return false
        if (this.name != other.name) return false
        if (this.constraint != other.constraint) return false
        if (this.constraintType != other.constraintType) return false
        if (this.typeSpecifier != other.typeSpecifier) return false
        return true
    }

    override fun hashCode(): Int {
        // Fields are folded in the order equals checks them. With only constraint set, the result
        // is constraint.hashCode() * 961.
        var result = 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (constraint?.hashCode() ?: 0)
        result = 31 * result + (constraintType?.hashCode() ?: 0)
        result = 31 * result + (typeSpecifier?.hashCode() ?: 0)
        return result
    }

    companion object
}

fun TypeParameterInfo.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): TypeParameterInfo {
    // Declarations here override the parent's for the same prefix; "xmlns" is the "" prefix.
    val namespaces = namespacesFromParent + xmlElement.attributes.filterKeys { it == "xmlns" || it.startsWith("xmlns:") }.mapKeys { it.key.substringAfter(":", "") }
    return TypeParameterInfo().apply {
        // An absent attribute leaves its property unset.
        xmlElement.attributes["name"]?.let { name = it }
        xmlElement.attributes["constraint"]?.let { constraint = it }
        xmlElement.attributes["constraintType"]?.let { constraintType = it }
        // Children are matched by resolved QName; other elements and non-element nodes are skipped.
        xmlElement.children.forEach {
            if (it is XmlNode.Element) {
                when (xmlAttributeValueToQName(it.tagName, namespaces)) {
                    // A later typeSpecifier child replaces an earlier one. The merged map is
                    // passed down so that prefixes declared here still resolve inside it.
                    QName("urn:hl7-org:elm-modelinfo:r1", "typeSpecifier") -> typeSpecifier = TypeSpecifier.fromXmlElement(it, namespaces)
                }
            }
        }
    }
}

fun TypeParameterInfo.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element =
    XmlNode.Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = buildMap {
            if (withXsiType) {
                // When requested, the xsi:type goes in ahead of name, constraint and
                // constraintType and names TypeParameterInfo in the r1 namespace.
                put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces), qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "TypeParameterInfo"), namespaces, defaultNamespaces))
            }
            name?.let { put("name", it) }
            constraint?.let { put("constraint", it) }
            constraintType?.let { put("constraintType", it) }
        },
        children = buildList {
            // typeSpecifier is the only possible child, so when it is unset the element is written
            // with no children.
            typeSpecifier?.let { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "typeSpecifier"), false, namespaces, defaultNamespaces)) }
        },
    )

fun TypeParameterInfo.Companion.fromJsonObject(jsonObject: JsonObject): TypeParameterInfo = TypeParameterInfo().apply {
    // A JSON null, or a value of the wrong shape, leaves the property unset.
    jsonObject["name"]?.let { if (it is JsonPrimitive && it !is JsonNull) name = it.content }
    // A primitive that is not a string, such as "constraint": 2, is stored as its text, "2".
    jsonObject["constraint"]?.let { if (it is JsonPrimitive && it !is JsonNull) constraint = it.content }
    jsonObject["constraintType"]?.let { if (it is JsonPrimitive && it !is JsonNull) constraintType = it.content }
    jsonObject["typeSpecifier"]?.let { if (it is JsonObject) typeSpecifier = TypeSpecifier.fromJsonObject(it) }
}

fun TypeParameterInfo.toJsonObject(withType: Boolean): JsonObject = JsonObject(
    buildMap {
        // When requested, the "type" tag goes in first. The typeSpecifier below is nested without
        // a tag of its own.
        if (withType) put("type", JsonPrimitive("TypeParameterInfo"))
        name?.let { put("name", JsonPrimitive(it)) }
        constraint?.let { put("constraint", JsonPrimitive(it)) }
        constraintType?.let { put("constraintType", JsonPrimitive(it)) }
        typeSpecifier?.let { put("typeSpecifier", it.toJsonObject(false)) }
    }
)
