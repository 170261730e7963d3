/*
 * Converts the model-info type specifiers to and from XML elements and JSON objects when the
 * concrete subclass is not known in advance. Reading takes the subclass from a tag, which is the
 * xsi:type attribute in XML or the "type" string in JSON. It then hands the whole element or
 * object to that subclass's own reader. Writing dispatches on the runtime class and calls that
 * subclass's writer with the tag switched on. The same seven subclasses appear in all four
 * dispatches, so a new subclass has to be added to each of them; otherwise it will write but not
 * read back, or not write at all.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

/**
 * Base of the model-info type specifiers. It has no fields of its own, so any two specifiers are
 * equal here and the subclasses compare their own fields.
 */
abstract class TypeSpecifier {
    override fun equals(other: Any?): Boolean = other is TypeSpecifier

    /**
     * A constant keeps the contract with equals above, which holds for every pair of specifiers; a
     * subclass that overrides equals with its own fields needs a matching hashCode too.
     */
    override fun hashCode(): Int = 0

    /**
     * Gives TypeSpecifier.fromXmlElement and TypeSpecifier.fromJsonObject a receiver, so the
     * readers below can be called on the class name like static factories.
     */
    companion object
}

/**
 * A specifier position holds any subclass, so the element's xsi:type picks the one to read. A
 * missing or unknown xsi:type is an error.
 */
fun TypeSpecifier.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): TypeSpecifier {
    // Builds the prefix scope: the parent's bindings overlaid by this element's own xmlns
    // declarations, keyed by prefix. A plain xmlns key has no colon and maps to the empty prefix,
    // while xmlns:xsi maps to "xsi". Where both declare a prefix, the element's binding wins
    // because it is on the right of the plus.
    val namespaces = namespacesFromParent + xmlElement.attributes.filterKeys { it == "xmlns" || it.startsWith("xmlns:") }.mapKeys { it.key.substringAfter(":", "") }
    // The attribute is located by namespace URI, not by a fixed prefix: the first prefix bound to
    // the XML Schema instance namespace names it, so i:type works when i is bound there. Its value
    // is then resolved through the same scope. If no prefix is bound to that namespace, or the
    // element lacks the attribute, xsiType is null and the error branch is taken.
    val xsiType = namespaces.entries.firstOrNull { it.value == "http://www.w3.org/2001/XMLSchema-instance" }
        ?.let { xmlElement.attributes[it.key + ":type"] }
        ?.let { xmlAttributeValueToQName(it, namespaces) }
    // QName equality compares namespace URI and local name and ignores the prefix, so any prefix
    // bound to the model-info URN matches, but a right local name in another namespace does not.
    return when (xsiType) {
        // Each reader gets the element itself and the parent's bindings, not the merged map, so
        // the element's own xmlns declarations reach it through the element.
        QName("urn:hl7-org:elm-modelinfo:r1", "NamedTypeSpecifier") -> NamedTypeSpecifier.fromXmlElement(xmlElement, namespacesFromParent)
        QName("urn:hl7-org:elm-modelinfo:r1", "ListTypeSpecifier") -> ListTypeSpecifier.fromXmlElement(xmlElement, namespacesFromParent)
        QName("urn:hl7-org:elm-modelinfo:r1", "IntervalTypeSpecifier") -> IntervalTypeSpecifier.fromXmlElement(xmlElement, namespacesFromParent)
        QName("urn:hl7-org:elm-modelinfo:r1", "TupleTypeSpecifier") -> TupleTypeSpecifier.fromXmlElement(xmlElement, namespacesFromParent)
        QName("urn:hl7-org:elm-modelinfo:r1", "ChoiceTypeSpecifier") -> ChoiceTypeSpecifier.fromXmlElement(xmlElement, namespacesFromParent)
        QName("urn:hl7-org:elm-modelinfo:r1", "ParameterTypeSpecifier") -> ParameterTypeSpecifier.fromXmlElement(xmlElement, namespacesFromParent)
        QName("urn:hl7-org:elm-modelinfo:r1", "BoundParameterTypeSpecifier") -> BoundParameterTypeSpecifier.fromXmlElement(xmlElement, namespacesFromParent)
        else -> throw IllegalArgumentException("Unknown type specifier xsi:type $xsiType in ${xmlElement.tagName}")
    }
}

/**
 * Always writes xsi:type, whatever withXsiType says, because reading tells the subclasses apart
 * only by it.
 */
fun TypeSpecifier.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element =
    when (this) {
        is NamedTypeSpecifier -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        is ListTypeSpecifier -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        is IntervalTypeSpecifier -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        is TupleTypeSpecifier -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        is ChoiceTypeSpecifier -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        is ParameterTypeSpecifier -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        is BoundParameterTypeSpecifier -> toXmlElement(tagName, true, namespaces, defaultNamespaces)
        else -> throw IllegalArgumentException("Unknown type specifier ${this::class.simpleName}")
    }

/**
 * In JSON the subclass is a plain "type" string with no namespace part.
 */
fun TypeSpecifier.Companion.fromJsonObject(jsonObject: JsonObject): TypeSpecifier {
    // Only a JSON string counts: a missing field, a null, a number or a nested object leaves type
    // null. A quoted name that matches no branch, such as "NamedType", ends in the same exception.
    val type = (jsonObject["type"] as? JsonPrimitive)?.takeIf { it.isString }?.content
    return when (type) {
        "NamedTypeSpecifier" -> NamedTypeSpecifier.fromJsonObject(jsonObject)
        "ListTypeSpecifier" -> ListTypeSpecifier.fromJsonObject(jsonObject)
        "IntervalTypeSpecifier" -> IntervalTypeSpecifier.fromJsonObject(jsonObject)
        "TupleTypeSpecifier" -> TupleTypeSpecifier.fromJsonObject(jsonObject)
        "ChoiceTypeSpecifier" -> ChoiceTypeSpecifier.fromJsonObject(jsonObject)
        "ParameterTypeSpecifier" -> ParameterTypeSpecifier.fromJsonObject(jsonObject)
        "BoundParameterTypeSpecifier" -> BoundParameterTypeSpecifier.fromJsonObject(jsonObject)
        else -> throw IllegalArgumentException("Unknown type specifier type $type")
    }
}

/**
 * Always writes the "type" tag, whatever withType says, so fromJsonObject can pick the subclass.
 */
fun TypeSpecifier.toJsonObject(withType: Boolean): JsonObject =
    when (this) {
        is NamedTypeSpecifier -> toJsonObject(true)
        is ListTypeSpecifier -> toJsonObject(true)
        is IntervalTypeSpecifier -> toJsonObject(true)
        is TupleTypeSpecifier -> toJsonObject(true)
        is ChoiceTypeSpecifier -> toJsonObject(true)
        is ParameterTypeSpecifier -> toJsonObject(true)
        is BoundParameterTypeSpecifier -> toJsonObject(true)
        else -> throw IllegalArgumentException("Unknown type specifier ${this::class.simpleName}")
    }
