/*
 * Models a choice type as TypeInfo holding two lists of TypeSpecifier, type and choice, next to
 * the inherited baseType and baseTypeSpecifier, and converts it to and from XML elements and JSON
 * objects. Each list is created lazily by its property getter. The serializers read the internal
 * backing fields directly, so writing an untouched instance allocates no list. In XML each list
 * item becomes its own repeated child element named after the list, and in JSON each list becomes
 * an array under that name. The readers fill the lists by appending through the getters, keeping
 * document order.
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
 * Defines a choice type and the allowed subtypes to that choice type in ELM
 */
open class ChoiceTypeInfo : TypeInfo {
    /**
     * Null until the type getter or setter runs; the serializers below read it directly, which
     * skips the allocation the getter would make.
     */
    internal var _type: MutableList<TypeSpecifier>? = null
    /**
     * Never returns null: the first read installs a fresh empty mutable list and later reads
     * return that same list, so callers may add items to it in place.
     */
    var type: MutableList<TypeSpecifier>
        get() {
            if (_type == null) {
                _type = mutableListOf()
            }
            return _type!!
        }
        set(value) { _type = value }
    internal var _choice: MutableList<TypeSpecifier>? = null
    /**
     * Works like type; fromXmlElement and fromJsonObject depend on this to append each choice
     * through result.choice.add.
     */
    var choice: MutableList<TypeSpecifier>
        get() {
            if (_choice == null) {
                _choice = mutableListOf()
            }
            return _choice!!
        }
        set(value) { _choice = value }

    constructor()

    /**
     * Returns ChoiceTypeInfo rather than the base type so a chain begun here can go on to withType
     * or withChoice; withBaseTypeSpecifier below does the same.
     */
    override fun withBaseType(value: String?): ChoiceTypeInfo {
        this.baseType = value
        return this
    }

    /**
     * Stores a fresh mutable copy, replacing any earlier list, so later changes to the caller's
     * list do not reach this object; withChoice behaves alike.
     */
    open fun withType(values: List<TypeSpecifier>): ChoiceTypeInfo {
        this.type = values.toMutableList()
        return this
    }

    open fun withChoice(values: List<TypeSpecifier>): ChoiceTypeInfo {
        this.choice = values.toMutableList()
        return this
    }

    override fun withBaseTypeSpecifier(value: TypeSpecifier?): ChoiceTypeInfo {
        this.baseTypeSpecifier = value
        return this
    }

    /**
     * Lists compare element by element in order, so [A, B] differs from [B, A]. Reading through
     * the getters means a list never touched equals an empty one, and the call allocates both
     * lists as a side effect.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ChoiceTypeInfo) {
            return false
        }

        if (!super.equals(other)) {
            return false
        }

        if (this.type != other.type) {
            return false
        }

        if (this.choice != other.choice) {
            return false
        }

        return true
    }

    /**
     * Hashes the lists through the same getters, so a null backing list hashes like an empty one
     * and stays consistent with equals.
     */
    override fun hashCode(): Int {
        var result = 0

        result = super.hashCode()

        result = 31 * result + this.type.hashCode()

        result = 31 * result + this.choice.hashCode()

        return result
    }

    companion object
}

public fun ChoiceTypeInfo.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>
): XmlNode.Element {
    val attributes = mutableMapOf<String, String>()

    // Adds xsi:type naming ChoiceTypeInfo so the element states its concrete type; the nested
    // specifiers below are passed false instead.
    if (withXsiType) {
        attributes[
            qNameToXmlAttributeValue(
                QName(
                            "http://www.w3.org/2001/XMLSchema-instance",
                            "type"
                        ),
                namespaces = namespaces,
                defaultNamespaces = defaultNamespaces
            ),
        ] =
            qNameToXmlAttributeValue(
                QName("urn:hl7-org:elm-modelinfo:r1", "ChoiceTypeInfo"),
                namespaces = namespaces,
                defaultNamespaces = defaultNamespaces
            )
    }

    // baseType becomes an attribute only when non-null.
    baseType?.let { attributes["baseType"] = baseType!! }

    val children = mutableListOf<XmlNode>()


    baseTypeSpecifier?.let {
        children.add(
            baseTypeSpecifier!!
                .toXmlElement(
                                QName(
                            "urn:hl7-org:elm-modelinfo:r1",
                            "baseTypeSpecifier"
                        ),
                    false,
                    namespaces,
                    defaultNamespaces
                )
        )
    }

    // Each entry becomes its own <type> element, placed after baseTypeSpecifier and before every
    // <choice> element, and a null or empty list adds no child. Two specifiers in type give two
    // sibling <type> elements.
    _type?.let {
        children.addAll(
            _type!!.map { child ->
                child
                    .toXmlElement(
                                QName(
                            "urn:hl7-org:elm-modelinfo:r1",
                            "type"
                        ),
                        false,
                        namespaces,
                        defaultNamespaces
                    )
            }
        )
    }

    _choice?.let {
        children.addAll(
            _choice!!.map { child ->
                child
                    .toXmlElement(
                                QName(
                            "urn:hl7-org:elm-modelinfo:r1",
                            "choice"
                        ),
                        false,
                        namespaces,
                        defaultNamespaces
                    )
            }
        )
    }


    return XmlNode.Element(
            qNameToXmlAttributeValue(
                    tagName,
                    namespaces = namespaces,
                    defaultNamespaces = defaultNamespaces
                ),
            attributes = attributes,
            children = children
        )
}

public fun ChoiceTypeInfo.Companion.fromXmlElement(
    xmlElement: XmlNode.Element,
    namespacesFromParent: Map<String, String>
): ChoiceTypeInfo {
    // Collects this element's xmlns declarations by prefix, with a bare xmlns giving "". The plus
    // below then lets them override the parent's before the merged map is passed to every child.
    val overriddenNamespaces = xmlElement
        .attributes
        .filter {
            it.key == "xmlns" ||
                it.key.startsWith("xmlns:")
        }
        .map {
            val prefix = it.key.substringAfter(":", "")
            Pair(prefix, it.value)
        }.toMap()

    val childNamespaces = namespacesFromParent.plus(overriddenNamespaces)


    val xsiTypePrefix = childNamespaces.entries
        .firstOrNull {
            it.value == "http://www.w3.org/2001/XMLSchema-instance"
        }
        ?.key

    val xsiType = xsiTypePrefix?.let {
        xmlElement.attributes["$xsiTypePrefix:type"]
    }


    val result = ChoiceTypeInfo()

    // An absent attribute leaves baseType untouched instead of assigning null.
    val baseType = xmlElement.attributes["baseType"]
    if (baseType !== null) {
        result.baseType = baseType
    }

    // Non-element nodes and unrecognised tags are skipped. Each <type> or <choice> appends, so
    // three <type> children yield a three-item list in document order, while a repeated
    // baseTypeSpecifier overwrites the earlier one.
    xmlElement.children
        .forEach { child  ->
            when (child) {
                is XmlNode.Element -> {
                    val childName = xmlAttributeValueToQName(
                        child.tagName,
                        childNamespaces
                    )

                    when
                        (childName) {
                        QName(
                            "urn:hl7-org:elm-modelinfo:r1",
                            "baseTypeSpecifier"
                        ) -> {
                            result.baseTypeSpecifier = TypeSpecifier
                                .fromXmlElement(
                                    child,
                                    childNamespaces
                                )
                        }

                        QName(
                            "urn:hl7-org:elm-modelinfo:r1",
                            "type"
                        ) -> {
                            result.type.add(TypeSpecifier
                                .fromXmlElement(
                                    child,
                                    childNamespaces
                                ))
                        }

                        QName(
                            "urn:hl7-org:elm-modelinfo:r1",
                            "choice"
                        ) -> {
                            result.choice.add(TypeSpecifier
                                .fromXmlElement(
                                    child,
                                    childNamespaces
                                ))
                        }

                                    }
                }
            }
        }

    return result
}

public fun ChoiceTypeInfo.toJsonObject(withType: Boolean): JsonObject {
    val valuesMap = mutableMapOf<String, JsonElement>()

    if (withType) {
        valuesMap["type"] =
            JsonPrimitive("ChoiceTypeInfo")
    }

    // baseType is written as a JSON string only when non-null.
    baseType?.let {
        valuesMap["baseType"] =
            JsonPrimitive(baseType)
    }

    baseTypeSpecifier?.let {
        valuesMap["baseTypeSpecifier"] =
            baseTypeSpecifier!!.toJsonObject(false)
    }

    // type and choice are written even when empty, so a fresh instance produces "type": [] and
    // "choice": [] without creating its backing lists.
    run {
        val arrayValues =
            if (_type != null) {
                _type!!.map { item ->
                    item
                        .toJsonObject(false)
                }
            } else {
                listOf()
            }
        valuesMap["type"] = JsonArray(arrayValues)
    }

    run {
        val arrayValues =
            if (_choice != null) {
                _choice!!.map { item ->
                    item
                        .toJsonObject(false)
                }
            } else {
                listOf()
            }
        valuesMap["choice"] = JsonArray(arrayValues)
    }


                    return JsonObject(valuesMap)
}

public fun ChoiceTypeInfo.Companion.fromJsonObject(jsonObject: JsonObject): ChoiceTypeInfo {

    val typeProperty = jsonObject["type"] as? JsonPrimitive

    val typeDiscriminator = typeProperty?.takeIf { it.isString }

    val result = ChoiceTypeInfo()
    // Any non-null primitive is taken as text, so 5 becomes "5"; a missing key or null leaves
    // baseType untouched.
    jsonObject["baseType"]?.let {
        if (it is JsonPrimitive) {
            if (it !is JsonNull) {
                result.baseType = it.content
            }
        }
    }
    jsonObject["baseTypeSpecifier"]?.let {
        if (it is JsonObject) {
            result.baseTypeSpecifier = TypeSpecifier.fromJsonObject(it)
        }
    }
    // Only JSON object items are converted and appended in array order; strings, nulls and other
    // items are skipped, and a value that is not an array adds nothing.
    jsonObject["type"]?.let {
        if (it is JsonArray) {
            it.forEach { item ->
                if (item is JsonObject) {
                    result.type.add(TypeSpecifier.fromJsonObject(item))
                }
            }
        }
    }
    jsonObject["choice"]?.let {
        if (it is JsonArray) {
            it.forEach { item ->
                if (item is JsonObject) {
                    result.choice.add(TypeSpecifier.fromJsonObject(item))
                }
            }
        }
    }


    return result
}
