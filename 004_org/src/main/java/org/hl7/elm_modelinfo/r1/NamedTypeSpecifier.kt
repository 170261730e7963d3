/*
 * Holds a type reference made of a namespace, a model name and a name. Extends TypeSpecifier and
 * converts the reference to and from XML attributes and JSON fields of the same names. Equality
 * and hashing take the TypeSpecifier part before these three strings. The readers take only
 * attributes or primitive fields, and the writers emit an element with no children or a flat
 * object.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue

/**
 * A type named by its model namespace and name.
 */
open class NamedTypeSpecifier : TypeSpecifier() {
    var namespace: String? = null
    var modelName: String? = null
    var name: String? = null

    override fun equals(other: Any?): Boolean {
        if (other !is NamedTypeSpecifier) return false
        // super.equals runs before the own fields are compared, so whatever TypeSpecifier compares
        // must match too.
        if (!super.equals(other)) return false
        if (this.namespace != other.namespace) return false
        if (this.modelName != other.modelName) return false
        if (this.name != other.name) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashing starts from the superclass hash b, and each own field first multiplies the
        // running value by 31. With only name set, the result is b * 29791 + name.hashCode().
        var result = super.hashCode()
        result = 31 * result + (namespace?.hashCode() ?: 0)
        result = 31 * result + (modelName?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    companion object
}

fun NamedTypeSpecifier.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): NamedTypeSpecifier {
    return NamedTypeSpecifier().apply {
        // An absent attribute leaves its property unset.
        xmlElement.attributes["namespace"]?.let { namespace = it }
        xmlElement.attributes["modelName"]?.let { modelName = it }
        // Attribute values are kept as plain text, and no prefix inside them is resolved.
        xmlElement.attributes["name"]?.let { name = it }
    }
}

fun NamedTypeSpecifier.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element =
    XmlNode.Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = buildMap {
            if (withXsiType) {
                // xsi:type is added only on request. ContextInfo writes its contextType with
                // false, so that element carries only these three attributes.
                put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces), qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "NamedTypeSpecifier"), namespaces, defaultNamespaces))
            }
            namespace?.let { put("namespace", it) }
            modelName?.let { put("modelName", it) }
            name?.let { put("name", it) }
        },
        children = buildList {
        },
    )

fun NamedTypeSpecifier.Companion.fromJsonObject(jsonObject: JsonObject): NamedTypeSpecifier = NamedTypeSpecifier().apply {
    // A JSON null, or a value of the wrong shape, leaves the property unset.
    jsonObject["namespace"]?.let { if (it is JsonPrimitive && it !is JsonNull) namespace = it.content }
    // A non-string primitive such as "modelName": true is stored as its text, "true".
    jsonObject["modelName"]?.let { if (it is JsonPrimitive && it !is JsonNull) modelName = it.content }
    jsonObject["name"]?.let { if (it is JsonPrimitive && it !is JsonNull) name = it.content }
}

fun NamedTypeSpecifier.toJsonObject(withType: Boolean): JsonObject = JsonObject(
    buildMap {
        // The tag is the bare class name with no namespace, unlike the QName used for xsi:type in
        // XML.
        if (withType) put("type", JsonPrimitive("NamedTypeSpecifier"))
        namespace?.let { put("namespace", JsonPrimitive(it)) }
        modelName?.let { put("modelName", JsonPrimitive(it)) }
        name?.let { put("name", JsonPrimitive(it)) }
    }
)
