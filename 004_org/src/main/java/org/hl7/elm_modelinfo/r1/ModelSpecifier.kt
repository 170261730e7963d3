/*
 * Holds a required model's url, name and version as three optional strings, with value equality.
 * Converts it to and from XML attributes and JSON fields of the same names. It has no nested
 * parts, so the XML element is always written with an empty child list, and the reader looks only
 * at attributes.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue

/**
 * A model that this model requires, by name, version and url.
 */
open class ModelSpecifier {
    var url: String? = null
    var name: String? = null
    var version: String? = null

    override fun equals(other: Any?): Boolean {
        // Any ModelSpecifier, a subclass instance included, with the same three strings counts as
        // equal.
        if (other !is ModelSpecifier) return false
        if (this.url != other.url) return false
        if (this.name != other.name) return false
        if (this.version != other.version) return false
        return true
    }

    override fun hashCode(): Int {
        // With only url set, the result is url.hashCode() * 961, because two more rounds of 31 *
        // result follow. If all three fields are null, the result is 0.
        var result = 0
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (version?.hashCode() ?: 0)
        return result
    }

    companion object
}

fun ModelSpecifier.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): ModelSpecifier {
    return ModelSpecifier().apply {
        // An absent attribute leaves its property unset.
        xmlElement.attributes["url"]?.let { url = it }
        xmlElement.attributes["name"]?.let { name = it }
        xmlElement.attributes["version"]?.let { version = it }
    }
}

fun ModelSpecifier.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element =
    XmlNode.Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = buildMap {
            if (withXsiType) {
                // When requested, the xsi:type naming ModelSpecifier in the r1 namespace goes in
                // ahead of url, name and version.
                put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces), qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "ModelSpecifier"), namespaces, defaultNamespaces))
            }
            url?.let { put("url", it) }
            name?.let { put("name", it) }
            version?.let { put("version", it) }
        },
        children = buildList {
        },
    )

fun ModelSpecifier.Companion.fromJsonObject(jsonObject: JsonObject): ModelSpecifier = ModelSpecifier().apply {
    // A JSON null, or a value of the wrong shape, leaves the property unset.
    jsonObject["url"]?.let { if (it is JsonPrimitive && it !is JsonNull) url = it.content }
    jsonObject["name"]?.let { if (it is JsonPrimitive && it !is JsonNull) name = it.content }
    jsonObject["version"]?.let { if (it is JsonPrimitive && it !is JsonNull) version = it.content }
}

fun ModelSpecifier.toJsonObject(withType: Boolean): JsonObject = JsonObject(
    buildMap {
        // Keys go in insertion order: "type" first when requested, then url, name and version,
        // each only when set.
        if (withType) put("type", JsonPrimitive("ModelSpecifier"))
        url?.let { put("url", JsonPrimitive(it)) }
        name?.let { put("name", JsonPrimitive(it)) }
        version?.let { put("version", JsonPrimitive(it)) }
    }
)
