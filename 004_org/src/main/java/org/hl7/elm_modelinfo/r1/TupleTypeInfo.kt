/*
 * Converts a tuple type (a TypeInfo with a list of named elements) to and from XML element trees
 * and JSON objects. The XML reader merges the element's own xmlns declarations into those
 * inherited from its parent and resolves child tag names against that map. It then hands
 * baseTypeSpecifier and element children to the TypeSpecifier and TupleTypeInfoElement readers,
 * and ignores children with other names. The writers emit baseType, then baseTypeSpecifier, then
 * the elements, with an optional type marker. Readers append through the lazy element property,
 * while writers read the backing field directly.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

/**
 * A tuple type: its named elements.
 */
open class TupleTypeInfo : TypeInfo() {
    /**
     * Stays null until element is read or assigned, so an instance whose list was never touched
     * holds no list at all.
     */
    internal var _element: MutableList<TupleTypeInfoElement>? = null
    var element: MutableList<TupleTypeInfoElement>
        get() {
            // Creating an empty list on first read lets callers append without null checks; equals
            // and hashCode read it too, so comparing an instance allocates its list.
            if (_element == null) _element = mutableListOf()
            return _element!!
        }
        set(value) { _element = value }

    override fun equals(other: Any?): Boolean {
        if (other !is TupleTypeInfo) return false
        if (!super.equals(other)) return false
        // List equality depends on order, so the same elements in a different order make the
        // objects unequal.
        if (this.element != other.element) return false
        return true
    }

    override fun hashCode(): Int = 31 * super.hashCode() + element.hashCode()

    companion object
}

fun TupleTypeInfo.Companion.fromXmlElement(
    xmlElement: XmlNode.Element,
    namespacesFromParent: Map<String, String>
): TupleTypeInfo {
    // Example: attribute "xmlns:m"="urn:x" becomes ("m","urn:x"), and a bare "xmlns" has no colon
    // so substringAfter yields "" as the default prefix; the element's own declarations replace
    // the parent's for the same prefix because the right side of + wins.
    val namespaces = namespacesFromParent + xmlElement.attributes
        .filter { it.key == "xmlns" || it.key.startsWith("xmlns:") }
        .map { Pair(it.key.substringAfter(":", ""), it.value) }
        .toMap()

    val xsiNamespace = namespaces.filter { it.value == "http://www.w3.org/2001/XMLSchema-instance" }.entries.firstOrNull()?.key
    xsiNamespace?.let {
        val xsiType = xmlElement.attributes["$it:type"]
    }

    val target = TupleTypeInfo()
    xmlElement.attributes["baseType"]?.let {
        target.baseType = it
    }

    xmlElement.children.forEach { childNode -> when (childNode) {
        is XmlNode.Element -> {
            // Matching is on the resolved namespace URI and local name, so any prefix bound to the
            // modelinfo namespace is accepted.
            val childName = xmlAttributeValueToQName(childNode.tagName, namespaces)
            when (childName) {
                QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier") -> {
                    target.baseTypeSpecifier = TypeSpecifier.fromXmlElement(childNode, namespaces)
                }
                QName("urn:hl7-org:elm-modelinfo:r1", "element") -> {
                    // Elements are appended in document order, which the order-sensitive equals
                    // then depends on.
                    target.element.add(org.hl7.elm_modelinfo.r1.TupleTypeInfoElement.fromXmlElement(childNode, namespaces))
                }
            }
        }
    } }

    return target
}

fun TupleTypeInfo.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>
): XmlNode.Element {
    val attributes = mutableMapOf<String, String>()

    // Both the attribute name and its value are turned into prefixed strings through namespaces
    // and defaultNamespaces.
    if (withXsiType) {
        attributes[
            qNameToXmlAttributeValue(
                QName("http://www.w3.org/2001/XMLSchema-instance", "type"),
                namespaces,
                defaultNamespaces
            )
        ] = qNameToXmlAttributeValue(
            QName("urn:hl7-org:elm-modelinfo:r1", "TupleTypeInfo"),
            namespaces,
            defaultNamespaces
        )
    }
    baseType?.let {
        attributes["baseType"] = it
    }

    val children = mutableListOf<XmlNode>()

    baseTypeSpecifier?.let {
        children.add(
            it.toXmlElement(
                QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier"),
                false,
                namespaces,
                defaultNamespaces
            )
        )
    }
    // Reading the backing field means a never-touched list writes no element children and is not
    // allocated.
    _element?.let {
        it.forEach { item ->
            children.add(
                item.toXmlElement(
                    QName("urn:hl7-org:elm-modelinfo:r1", "element"),
                    false,
                    namespaces,
                    defaultNamespaces
                )
            )
        }
    }

    return XmlNode.Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = attributes,
        children = children
    )
}

/**
 * Missing fields and fields of an unexpected JSON kind are skipped rather than raising an error.
 */
fun TupleTypeInfo.Companion.fromJsonObject(jsonObject: JsonObject): TupleTypeInfo {
    jsonObject["type"]?.let {
        if (it is JsonPrimitive && it.isString) {}
    }

    val target = TupleTypeInfo()
    jsonObject["baseType"]?.let {
        // JsonNull is itself a JsonPrimitive, so it is excluded explicitly; numbers and booleans
        // pass and are stored as their text.
        if (it is JsonPrimitive && it !is JsonNull) {
            target.baseType = it.content
        }
    }
    jsonObject["baseTypeSpecifier"]?.let {
        if (it is JsonObject) {
            target.baseTypeSpecifier = TypeSpecifier.fromJsonObject(it)
        }
    }
    jsonObject["element"]?.let {
        if (it is JsonArray) {
            it.forEach { item ->
                if (item is JsonObject) {
                    target.element.add(org.hl7.elm_modelinfo.r1.TupleTypeInfoElement.fromJsonObject(item))
                }
            }
        }
    }

    return target
}

fun TupleTypeInfo.toJsonObject(withType: Boolean): JsonObject {
    val jsonFields = mutableMapOf<String, JsonElement>()
    if (withType) {
        jsonFields["type"] = JsonPrimitive("TupleTypeInfo")
    }
    baseType?.let {
        jsonFields["baseType"] = JsonPrimitive(it)
    }
    baseTypeSpecifier?.let {
        jsonFields["baseTypeSpecifier"] = it.toJsonObject(false)
    }
    // The key is always written, as an empty array when the list is unset, whereas the XML form
    // writes no children in that case.
    jsonFields["element"] = JsonArray(_element?.map { it.toJsonObject(false) } ?: listOf())

    return JsonObject(jsonFields)
}
