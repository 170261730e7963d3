/*
 * Models a type specifier that holds a list of alternative TypeSpecifier entries, and converts it
 * to and from XML elements and JSON objects. The list is created lazily the first time choice is
 * read. The serializers read the backing _choice directly, so a specifier whose list was never
 * created writes no choice elements in XML and an empty array in JSON. Parsing builds a fresh
 * ChoiceTypeSpecifier and appends each recognized entry through TypeSpecifier's own parser.
 * Writing hands each entry to that entry's own serializer.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

public open class ChoiceTypeSpecifier : TypeSpecifier() {
    /**
     * Stays null until choice is read or assigned.
     */
    internal var _choice: MutableList<TypeSpecifier>? = null
    public var choice: MutableList<TypeSpecifier>
        get() {
            // Because of this, equals and hashCode see a never-set list and an empty list the same
            // way.
            if (_choice === null) {
                _choice = mutableListOf<TypeSpecifier>()
            }

            return _choice!!
        }
        set(`value`) {
           _choice = `value`
        }

    public open infix fun withChoice(values: List<TypeSpecifier>):
            ChoiceTypeSpecifier {
               // Copies the argument, so later changes to the caller's list do not reach this
               // specifier; returns this for chaining.
               this.choice = values.toMutableList()
                return this
            }

    public companion object {
    }

    override operator fun equals(other: Any?): Boolean {
        if (other is ChoiceTypeSpecifier) {
            if (!super.equals(other)) return false

            if (this.choice != other.choice) return false

            return true
        }

        return false
    }

    override fun hashCode(): Int {
        var result = 0

        result = super.hashCode()
        // Goes through the getter, which keeps the hash consistent with equals when _choice is
        // still null.
        result = 31 * result + choice.hashCode()

        return result
    }
}

fun ChoiceTypeSpecifier.Companion.fromXmlElement(
    xmlElement: XmlNode.Element,
    namespacesFromParent: Map<String, String>
): ChoiceTypeSpecifier {
    val namespaceOverrides = xmlElement.attributes
        .filterKeys { it == "xmlns" || it.startsWith("xmlns:") }
        .mapKeys { (key, _) -> key.substringAfter(":", "") } // "xmlns" -> "", "xmlns:abc" -> "abc"
    // When both maps have the same prefix, the right-hand map wins, so the element's own
    // declaration replaces the parent's.
    val namespaces = namespacesFromParent + namespaceOverrides // namespaces from parent + child's xmlns

    // the xsi:type attribute is looked up but not checked
    namespaces.entries.firstOrNull {
        (_, uri) -> uri == "http://www.w3.org/2001/XMLSchema-instance"
    }?.key?.let { xsiPrefix -> xmlElement.attributes["$xsiPrefix:type"] }
    val typedValue = ChoiceTypeSpecifier()
    // Only element children whose resolved name is choice in the modelinfo namespace are kept;
    // other elements and text nodes are skipped.
    xmlElement.children.filterIsInstance<XmlNode.Element>().forEach { child ->
        when (xmlAttributeValueToQName(child.tagName, namespaces)) {
            // Each entry is parsed with the merged map, so nested elements inherit this element's
            // declarations.
            QName("urn:hl7-org:elm-modelinfo:r1", "choice") -> typedValue.choice.add(
                TypeSpecifier.fromXmlElement(child, namespaces)
            )
        }
    }
    return typedValue
}

fun ChoiceTypeSpecifier.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>
): XmlNode.Element {
    val attributes: MutableMap<String, String> = linkedMapOf()
    if (withXsiType) {
        attributes[qNameToXmlAttributeValue(
            QName("http://www.w3.org/2001/XMLSchema-instance", "type"),
            namespaces,
            defaultNamespaces
        )] = qNameToXmlAttributeValue(
            QName("urn:hl7-org:elm-modelinfo:r1", "ChoiceTypeSpecifier"),
            namespaces,
            defaultNamespaces
        )
    }
    val children = mutableListOf<XmlNode>()
    // Reading _choice instead of choice avoids creating a list, and a null list yields no
    // children.
    _choice?.forEach {
        children += it.toXmlElement(
            QName("urn:hl7-org:elm-modelinfo:r1", "choice"),
            false,
            namespaces,
            defaultNamespaces
        )
    }
    return XmlNode.Element(
        qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes,
        children
    )
}

fun ChoiceTypeSpecifier.Companion.fromJsonObject(
    jsonObject: JsonObject,
): ChoiceTypeSpecifier {
    // The value found here does not affect the result.
    val jsonType = jsonObject["type"]
    if (null != jsonType) {
        if (jsonType is JsonPrimitive && jsonType.isString) {
            // the type name is accepted without being checked
        }
    }
    val typedValue = ChoiceTypeSpecifier()
    val jsonChoice = jsonObject["choice"]
    if (null != jsonChoice) {
        // also allows empty lists
        if (jsonChoice is JsonArray) {
            jsonChoice.forEach {
                // Entries that are not objects are dropped, and a choice value that is not an
                // array is ignored entirely.
                if (it is JsonObject) {
                    typedValue.choice += TypeSpecifier.fromJsonObject(it)
                }
            }
        }
    }
    return typedValue
}

fun ChoiceTypeSpecifier.toJsonObject(withType: Boolean): JsonObject {
    return JsonObject(
        buildMap {
            if (withType) {
                put("type", JsonPrimitive("ChoiceTypeSpecifier"))
            }
            // Unlike the XML form, the choice key is always present, for example an empty array
            // when _choice is null.
            put("choice", JsonArray(_choice?.map { it.toJsonObject(false) } ?: emptyList())) // items are written without their type
        }
    )
}
