/*
 * A mutable binding record with value equality, plus converters between it and an XmlNode.Element
 * or a JsonObject. Readers set only the properties that are present. Writers emit only the
 * non-null properties, optionally tagged with xsi:type or "type", and never add child elements.
 * Strength passes through BindingStrength.fromValue and value() in both forms.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue

/**
 * The terminology binding of an element: its value set and binding strength.
 */
open class BindingInfo {
    /**
     * All four properties are null until read, and null means "absent" in both the XML and JSON
     * forms.
     */
    var name: String? = null
    var description: String? = null
    var strength: BindingStrength? = null
    var valueSet: String? = null

    override fun equals(other: Any?): Boolean {
        // Only `is BindingInfo` is tested, so a subclass instance with equal properties counts as
        // equal.
        if (other !is BindingInfo) return false
        if (this.name != other.name) return false
        if (this.description != other.description) return false
        if (this.strength != other.strength) return false
        if (this.valueSet != other.valueSet) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same four fields as equals, in order, with null adding 0; an empty instance
        // hashes to 0.
        var result = 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (strength?.hashCode() ?: 0)
        result = 31 * result + (valueSet?.hashCode() ?: 0)
        return result
    }

    /**
     * This empty companion lets the readers be called as BindingInfo.fromXmlElement and
     * BindingInfo.fromJsonObject.
     */
    companion object
}

fun BindingInfo.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): BindingInfo {
    return BindingInfo().apply {
        // An absent attribute leaves its property unset.
        xmlElement.attributes["name"]?.let { name = it }
        xmlElement.attributes["description"]?.let { description = it }
        xmlElement.attributes["strength"]?.let { strength = BindingStrength.fromValue(it) }
        xmlElement.attributes["valueSet"]?.let { valueSet = it }
    }
}

/**
 * The tag name is written with a prefix bound in namespaces or defaultNamespaces.
 * qNameToXmlAttributeValue throws IllegalArgumentException if no prefix is bound.
 */
fun BindingInfo.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element =
    XmlNode.Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = buildMap {
            if (withXsiType) {
                // Both the XML Schema instance namespace and the modelinfo namespace need bound
                // prefixes. For example, with prefix xsi and the modelinfo namespace bound to "",
                // this gives xsi:type="BindingInfo".
                put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces), qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "BindingInfo"), namespaces, defaultNamespaces))
            }
            // buildMap keeps insertion order, so attributes come out as type, name, description,
            // strength, valueSet.
            name?.let { put("name", it) }
            description?.let { put("description", it) }
            // value() yields the string that fromValue reads back.
            strength?.let { put("strength", it.value()) }
            valueSet?.let { put("valueSet", it) }
        },
        children = buildList {
        },
    )

fun BindingInfo.Companion.fromJsonObject(jsonObject: JsonObject): BindingInfo = BindingInfo().apply {
    // A JSON null, or a value of the wrong shape, leaves the property unset.
    jsonObject["name"]?.let { if (it is JsonPrimitive && it !is JsonNull) name = it.content }
    jsonObject["description"]?.let { if (it is JsonPrimitive && it !is JsonNull) description = it.content }
    jsonObject["strength"]?.let { if (it is JsonPrimitive && it !is JsonNull) strength = BindingStrength.fromValue(it.content) }
    jsonObject["valueSet"]?.let { if (it is JsonPrimitive && it !is JsonNull) valueSet = it.content }
}

fun BindingInfo.toJsonObject(withType: Boolean): JsonObject = JsonObject(
    buildMap {
        // With withType, the output is {"type":"BindingInfo", ...}, with the type entry first.
        if (withType) put("type", JsonPrimitive("BindingInfo"))
        name?.let { put("name", JsonPrimitive(it)) }
        description?.let { put("description", JsonPrimitive(it)) }
        strength?.let { put("strength", JsonPrimitive(it.value())) }
        valueSet?.let { put("valueSet", JsonPrimitive(it)) }
    }
)
