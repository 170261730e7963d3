/*
 * Defines the abstract base for type infos, which holds a base type both as a name string and as a
 * TypeSpecifier and provides chaining setters. Also holds readers and writers that dispatch among
 * six concrete kinds. Reading selects the kind from the xsi:type attribute in XML or from the
 * "type" field in JSON, and the matching subclass reader does the rest. Writing selects the kind
 * from the runtime class and forces the type marker on. An unknown kind makes each of these four
 * functions throw IllegalArgumentException.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

/**
 * Base of the type infos of a model: the base type, by name or by specifier.
 */
abstract class TypeInfo {
    var baseType: String? = null

    var baseTypeSpecifier: TypeSpecifier? = null

    /**
     * Sets the value and returns the same instance so that calls can be chained. Setting baseType
     * leaves baseTypeSpecifier as it was, and the reverse also holds.
     */
    open fun withBaseType(value: String?): TypeInfo {
        this.baseType = value
        return this
    }

    open fun withBaseTypeSpecifier(value: TypeSpecifier?): TypeInfo {
        this.baseTypeSpecifier = value
        return this
    }

    override fun equals(other: Any?): Boolean {
        // Only the two base fields are compared here, and other may be any TypeInfo.
        if (other !is TypeInfo) return false
        if (this.baseType != other.baseType) return false
        if (this.baseTypeSpecifier != other.baseTypeSpecifier) return false
        return true
    }

    override fun hashCode(): Int {
        // With only baseType set, the result is baseType.hashCode() * 31. With only
        // baseTypeSpecifier set, the result is that field's hash.
        var result = 0
        result = 31 * result + (baseType?.hashCode() ?: 0)
        result = 31 * result + (baseTypeSpecifier?.hashCode() ?: 0)
        return result
    }

    companion object
}

/**
 * The element's xsi:type picks the subclass to read; ClassInfo goes on to ProfileInfo itself. A
 * missing or unknown xsi:type is an error.
 */
fun TypeInfo.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): TypeInfo {
    // Take attributes xmlns:xsi set to the XMLSchema-instance URI and xsi:type="ClassInfo". The
    // merged map gains the entry "xsi" mapped to that URI, so the lookup below finds the key "xsi"
    // and reads the "xsi:type" attribute.
    val namespaces = namespacesFromParent + xmlElement.attributes.filterKeys { it == "xmlns" || it.startsWith("xmlns:") }.mapKeys { it.key.substringAfter(":", "") }
    // Only the first prefix bound to the XMLSchema-instance namespace is used. If no prefix is
    // bound, or that prefix has no type attribute on the element, xsiType is null and the else
    // branch throws.
    val xsiType = namespaces.entries.firstOrNull { it.value == "http://www.w3.org/2001/XMLSchema-instance" }
        ?.let { xmlElement.attributes[it.key + ":type"] }
        ?.let { xmlAttributeValueToQName(it, namespaces) }
    return when (xsiType) {
        // The subclass readers receive namespacesFromParent, not the merged map, because a reader
        // such as SimpleTypeInfo's merges this element's declarations again itself.
        QName("urn:hl7-org:elm-modelinfo:r1", "SimpleTypeInfo") -> SimpleTypeInfo.fromXmlElement(xmlElement, namespacesFromParent)
        QName("urn:hl7-org:elm-modelinfo:r1", "ClassInfo"), QName("urn:hl7-org:elm-modelinfo:r1", "ProfileInfo") -> ClassInfo.fromXmlElement(xmlElement, namespacesFromParent)
        QName("urn:hl7-org:elm-modelinfo:r1", "IntervalTypeInfo") -> IntervalTypeInfo.fromXmlElement(xmlElement, namespacesFromParent)
        QName("urn:hl7-org:elm-modelinfo:r1", "ListTypeInfo") -> ListTypeInfo.fromXmlElement(xmlElement, namespacesFromParent)
        QName("urn:hl7-org:elm-modelinfo:r1", "TupleTypeInfo") -> TupleTypeInfo.fromXmlElement(xmlElement, namespacesFromParent)
        QName("urn:hl7-org:elm-modelinfo:r1", "ChoiceTypeInfo") -> ChoiceTypeInfo.fromXmlElement(xmlElement, namespacesFromParent)
        else -> throw IllegalArgumentException("Unknown type info xsi:type $xsiType in ${xmlElement.tagName}")
    }
}

/**
 * Always writes xsi:type, whatever withXsiType says, because reading tells the subclasses apart
 * only by it.
 */
fun TypeInfo.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element =
    when (this) {
        is SimpleTypeInfo -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        is ClassInfo -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        is IntervalTypeInfo -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        is ListTypeInfo -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        is TupleTypeInfo -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        is ChoiceTypeInfo -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        else -> throw IllegalArgumentException("Unknown type info ${this::class.simpleName}")
    }

/**
 * The "type" tag picks the subclass. ChoiceTypeInfo writes its own "type" list over the tag, so an
 * array there means a ChoiceTypeInfo.
 */
fun TypeInfo.Companion.fromJsonObject(jsonObject: JsonObject): TypeInfo {
    val type = jsonObject["type"]
    // This array check must come before the string lookup. Otherwise an array "type" would reach
    // the else branch and throw.
    if (type is JsonArray) return ChoiceTypeInfo.fromJsonObject(jsonObject)
    // Only a JSON string counts as a tag. A missing tag, a null or an unquoted value such as 5
    // gives null and throws. "ProfileInfo" is read as a ClassInfo, as in XML.
    return when ((type as? JsonPrimitive)?.takeIf { it.isString }?.content) {
        "SimpleTypeInfo" -> SimpleTypeInfo.fromJsonObject(jsonObject)
        "ClassInfo", "ProfileInfo" -> ClassInfo.fromJsonObject(jsonObject)
        "IntervalTypeInfo" -> IntervalTypeInfo.fromJsonObject(jsonObject)
        "ListTypeInfo" -> ListTypeInfo.fromJsonObject(jsonObject)
        "TupleTypeInfo" -> TupleTypeInfo.fromJsonObject(jsonObject)
        "ChoiceTypeInfo" -> ChoiceTypeInfo.fromJsonObject(jsonObject)
        else -> throw IllegalArgumentException("Unknown type info type $type")
    }
}

/**
 * Always writes the "type" tag, whatever withType says, so fromJsonObject can pick the subclass.
 */
fun TypeInfo.toJsonObject(withType: Boolean): JsonObject =
    when (this) {
        is SimpleTypeInfo -> toJsonObject(true)
        is ClassInfo -> toJsonObject(true)
        is IntervalTypeInfo -> toJsonObject(true)
        is ListTypeInfo -> toJsonObject(true)
        is TupleTypeInfo -> toJsonObject(true)
        is ChoiceTypeInfo -> toJsonObject(true)
        else -> throw IllegalArgumentException("Unknown type info ${this::class.simpleName}")
    }
