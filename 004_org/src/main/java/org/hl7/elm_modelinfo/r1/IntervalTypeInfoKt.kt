/*
 * Converts IntervalTypeInfo to and from XML element trees and JSON objects. When reading XML, the
 * parent's namespace map is merged with this element's xmlns declarations. The two type names come
 * from attributes, and the two specifiers come from child elements in the elm-modelinfo namespace.
 * The writers emit the same shape, adding an xsi:type attribute or a "type" entry only when asked.
 * Nested specifiers are delegated to TypeSpecifier's own converters.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName
import org.calleren.cql.shared.serializing.XmlNode

fun IntervalTypeInfo.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): IntervalTypeInfo {
    // Declaration keys become prefixes: "xmlns:x" maps to "x", and a bare "xmlns" yields the key
    // for the default namespace, because substringAfter falls back to its default when there is no
    // colon.
    val namespaceOverrides = xmlElement.attributes.filter { it.key == "xmlns" || it.key.startsWith("xmlns:") }.mapKeys { it.key.substringAfter(":", "") }
    // Right-hand entries win, so a declaration on this element overrides the same prefix inherited
    // from the parent.
    val namespaces = namespacesFromParent + namespaceOverrides
    run {
        // The xsi:type attribute is looked up, but an IntervalTypeInfo is always created
        val xsiPrefix = namespaces.entries.firstOrNull { it.value == "http://www.w3.org/2001/XMLSchema-instance" }?.key
        if (xsiPrefix != null) { xmlElement.attributes["${xsiPrefix}:type"] }
        IntervalTypeInfo::class
    }.let {
        val instance = IntervalTypeInfo()
        xmlElement.attributes["baseType"]?.let {
            instance.baseType = it
        }
        xmlElement.attributes["pointType"]?.let {
            instance.pointType = it
        }
        xmlElement.children.forEach {
            when (it) {
                is XmlNode.Element -> {
                    // Tag names are resolved to QNames through the merged namespaces, so a child
                    // matches whenever its prefix resolves to the elm-modelinfo URI. Other
                    // children are ignored, and a repeated child overwrites the earlier one.
                    when (xmlAttributeValueToQName(it.tagName, namespaces)) {
                        QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier") -> {
                            instance.baseTypeSpecifier = TypeSpecifier.fromXmlElement(it, namespaces)
                        }
                        QName("urn:hl7-org:elm-modelinfo:r1", "pointTypeSpecifier") -> {
                            instance.pointTypeSpecifier = TypeSpecifier.fromXmlElement(it, namespaces)
                        }
                    }
                }
                is XmlNode.CData -> {
                }
                is XmlNode.Comment -> {
                }
                is XmlNode.Text -> {
                }
            }
        }
        return instance
    }
}

fun IntervalTypeInfo.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element {
    val attributes: MutableMap<String, String> = linkedMapOf()
    if (withXsiType) {
        // Both the attribute name and its value become prefixed strings through the supplied
        // namespace maps.
        attributes[qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces)] = qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "IntervalTypeInfo"), namespaces, defaultNamespaces)
    }
    baseType?.let {
        attributes["baseType"] = it
    }
    pointType?.let {
        attributes["pointType"] = it
    }
    val children: MutableList<XmlNode> = mutableListOf()
    // Specifiers are emitted as child elements in a fixed order, base before point, with no
    // xsi:type of their own.
    baseTypeSpecifier?.let {
        children.add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier"), withXsiType = false, namespaces = namespaces, defaultNamespaces = defaultNamespaces))
    }
    pointTypeSpecifier?.let {
        children.add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "pointTypeSpecifier"), withXsiType = false, namespaces = namespaces, defaultNamespaces = defaultNamespaces))
    }
    return XmlNode.Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = attributes,
        children = children
    )
}

fun IntervalTypeInfo.Companion.fromJsonObject(jsonObject: JsonObject): IntervalTypeInfo {
    run {
        // The "type" entry is checked, but an IntervalTypeInfo is always created
        (jsonObject["type"] as? JsonPrimitive)?.takeIf { it.isString }
        IntervalTypeInfo::class
    }.let {
        // Missing or non-primitive entries are skipped, JsonNull is filtered out before content is
        // read, and a specifier entry that is not an object is ignored.
        val instance = IntervalTypeInfo()
        (jsonObject["baseType"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content?.let {
            instance.baseType = it
        }
        (jsonObject["pointType"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content?.let {
            instance.pointType = it
        }
        (jsonObject["baseTypeSpecifier"] as? JsonObject)?.let {
            instance.baseTypeSpecifier = TypeSpecifier.fromJsonObject(it)
        }
        (jsonObject["pointTypeSpecifier"] as? JsonObject)?.let {
            instance.pointTypeSpecifier = TypeSpecifier.fromJsonObject(it)
        }
        return instance
    }
}

fun IntervalTypeInfo.toJsonObject(withType: Boolean): JsonObject {
    val entries: MutableMap<String, JsonElement> = linkedMapOf()
    if (withType) {
        // Nested specifiers below always pass withType = false, so only the outer object can carry
        // this discriminator.
        entries["type"] = JsonPrimitive("IntervalTypeInfo")
    }
    baseType?.let {
        entries["baseType"] = JsonPrimitive(it)
    }
    pointType?.let {
        entries["pointType"] = JsonPrimitive(it)
    }
    baseTypeSpecifier?.let {
        entries["baseTypeSpecifier"] = it.toJsonObject(withType = false)
    }
    pointTypeSpecifier?.let {
        entries["pointTypeSpecifier"] = it.toJsonObject(withType = false)
    }
    // The linked map keeps insertion order, so the output lists type, then the two names, then the
    // specifiers.
    return JsonObject(entries)
}
