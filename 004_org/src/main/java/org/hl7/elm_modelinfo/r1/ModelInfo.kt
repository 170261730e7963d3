/*
 * Holds a model info document as nullable scalar settings plus four child lists, and converts it
 * to and from XML elements and JSON objects. Each list stays null until its getter is first read
 * or it is set. The serializers read the backing fields directly, while the parsers fill a fresh
 * instance through the getters. Equality and hashing also go through the getters, so an unset list
 * and an empty list count as the same.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean

import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.XmlNode.Element
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

/**
 * The model info document: the model's names and settings, and its required models, types,
 * conversions and contexts.
 */
open class ModelInfo {
    /**
     * Scalar settings are null when absent, and the serializers write only the ones that are
     * non-null.
     */
    var name: String? = null
    var version: String? = null
    var url: String? = null
    var targetUrl: String? = null
    var targetVersion: String? = null
    var schemaLocation: String? = null
    var targetQualifier: String? = null
    var patientClassName: String? = null
    var patientClassIdentifier: String? = null
    var patientBirthDatePropertyName: String? = null
    var defaultContext: String? = null
    /**
     * The two flags are three-state: null means the source gave no value, which is distinct from
     * false.
     */
    var caseSensitive: Boolean? = null
    var strictRetrieveTyping: Boolean? = null
    /**
     * Backing field for the list below; it is internal so the serializers can tell an unset list
     * (null) from one that was read or assigned.
     */
    internal var _requiredModelInfo: MutableList<ModelSpecifier>? = null
    /**
     * The first read creates and stores an empty list, so callers can add items directly without a
     * null check; every read after that returns the same list.
     */
    var requiredModelInfo: MutableList<ModelSpecifier>
        get() {
            if (_requiredModelInfo == null) _requiredModelInfo = mutableListOf()
            return _requiredModelInfo!!
        }
        set(value) { _requiredModelInfo = value }
    internal var _typeInfo: MutableList<TypeInfo>? = null
    var typeInfo: MutableList<TypeInfo>
        get() {
            if (_typeInfo == null) _typeInfo = mutableListOf()
            return _typeInfo!!
        }
        set(value) { _typeInfo = value }
    internal var _conversionInfo: MutableList<ConversionInfo>? = null
    var conversionInfo: MutableList<ConversionInfo>
        get() {
            if (_conversionInfo == null) _conversionInfo = mutableListOf()
            return _conversionInfo!!
        }
        set(value) { _conversionInfo = value }
    internal var _contextInfo: MutableList<ContextInfo>? = null
    var contextInfo: MutableList<ContextInfo>
        get() {
            if (_contextInfo == null) _contextInfo = mutableListOf()
            return _contextInfo!!
        }
        set(value) { _contextInfo = value }

    /**
     * Lists are compared through their getters, so an unset list equals an empty one.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ModelInfo) return false
        if (this.name != other.name) return false
        if (this.version != other.version) return false
        if (this.url != other.url) return false
        if (this.targetUrl != other.targetUrl) return false
        if (this.targetVersion != other.targetVersion) return false
        if (this.schemaLocation != other.schemaLocation) return false
        if (this.targetQualifier != other.targetQualifier) return false
        if (this.patientClassName != other.patientClassName) return false
        if (this.patientClassIdentifier != other.patientClassIdentifier) return false
        if (this.patientBirthDatePropertyName != other.patientBirthDatePropertyName) return false
        if (this.defaultContext != other.defaultContext) return false
        if (this.caseSensitive != other.caseSensitive) return false
        if (this.strictRetrieveTyping != other.strictRetrieveTyping) return false
        // Reading the list getters here creates empty backing lists on both objects as a side
        // effect.
        if (this.requiredModelInfo != other.requiredModelInfo) return false
        if (this.typeInfo != other.typeInfo) return false
        if (this.conversionInfo != other.conversionInfo) return false
        if (this.contextInfo != other.contextInfo) return false
        return true
    }

    /**
     * Uses the same fields as equals, so objects that are equal get the same hash; the unset and
     * empty lists both contribute an empty list's hash.
     */
    override fun hashCode(): Int {
        var result = 0
        // Kotlin's hashCode on a null reference gives 0, so absent fields still feed a value into
        // the 31-multiplier chain.
        result = 31 * result + name.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + targetUrl.hashCode()
        result = 31 * result + targetVersion.hashCode()
        result = 31 * result + schemaLocation.hashCode()
        result = 31 * result + targetQualifier.hashCode()
        result = 31 * result + patientClassName.hashCode()
        result = 31 * result + patientClassIdentifier.hashCode()
        result = 31 * result + patientBirthDatePropertyName.hashCode()
        result = 31 * result + defaultContext.hashCode()
        result = 31 * result + caseSensitive.hashCode()
        result = 31 * result + strictRetrieveTyping.hashCode()
        result = 31 * result + requiredModelInfo.hashCode()
        result = 31 * result + typeInfo.hashCode()
        result = 31 * result + conversionInfo.hashCode()
        result = 31 * result + contextInfo.hashCode()
        return result
    }

    /**
     * Empty companion that lets the factory extensions below be called as ModelInfo.fromXmlElement
     * and ModelInfo.fromJsonObject.
     */
    companion object
}

/**
 * Builds a ModelInfo from an element, resolving child tag prefixes through namespaces inherited
 * from ancestors plus those this element declares.
 */
public fun ModelInfo.Companion.fromXmlElement(
    xmlElement: Element,
    namespacesFromParent: Map<String, String>,
): ModelInfo {
    // Maps namespace declarations to prefix and URI pairs, with "xmlns" giving the empty prefix
    // key and "xmlns:elm" giving "elm".
    val namespacesFromXmlAttributes = xmlElement.attributes.filter {
        it.key == "xmlns" || it.key.startsWith("xmlns:")
    }.map { it.key.substringAfter(":", missingDelimiterValue = "") to it.value }.toMap()
    // Map addition lets this element's declarations win over the parent's for the same prefix; the
    // merged map is also passed down to each child parser.
    val namespaces = namespacesFromParent + namespacesFromXmlAttributes
    namespaces.entries.find { (_, uri) -> uri == "http://www.w3.org/2001/XMLSchema-instance" }
        ?.key
        ?.let { xmlElement.attributes["$it:type"] }
    return ModelInfo().apply {
        xmlElement.attributes["name"]?.let { name = it }
        xmlElement.attributes["version"]?.let { version = it }
        xmlElement.attributes["url"]?.let { url = it }
        xmlElement.attributes["targetUrl"]?.let { targetUrl = it }
        xmlElement.attributes["targetVersion"]?.let { targetVersion = it }
        xmlElement.attributes["schemaLocation"]?.let { schemaLocation = it }
        xmlElement.attributes["targetQualifier"]?.let { targetQualifier = it }
        xmlElement.attributes["patientClassName"]?.let { patientClassName = it }
        xmlElement.attributes["patientClassIdentifier"]?.let { patientClassIdentifier = it }
        xmlElement.attributes["patientBirthDatePropertyName"]?.let { patientBirthDatePropertyName = it }
        // String.toBoolean gives true only for "true", ignoring case; any other text sets the flag
        // to false rather than leaving it null.
        xmlElement.attributes["caseSensitive"]?.let { caseSensitive = it.toBoolean() }
        xmlElement.attributes["strictRetrieveTyping"]?.let { strictRetrieveTyping = it.toBoolean() }
        xmlElement.attributes["defaultContext"]?.let { defaultContext = it }
        // Text and other non-element nodes are skipped. Matching elements are appended in document
        // order, one list per kind.
        for (node in xmlElement.children) {
            if (!(node is Element)) continue
            // Matching is done on the resolved QName rather than the raw tag text, so
            // "mi:typeInfo" and an unprefixed "typeInfo" under the matching default namespace both
            // resolve the same way.
            val xmlElementTagName = xmlAttributeValueToQName(node.tagName, namespaces)
            // The when has no else branch, so elements with any other name or namespace are
            // ignored without error.
            when (xmlElementTagName) {
                QName("urn:hl7-org:elm-modelinfo:r1", "requiredModelInfo") -> this.requiredModelInfo.add(ModelSpecifier.fromXmlElement(node, namespaces))
                QName("urn:hl7-org:elm-modelinfo:r1", "typeInfo") -> this.typeInfo.add(TypeInfo.fromXmlElement(node, namespaces))
                QName("urn:hl7-org:elm-modelinfo:r1", "conversionInfo") -> this.conversionInfo.add(ConversionInfo.fromXmlElement(node, namespaces))
                QName("urn:hl7-org:elm-modelinfo:r1", "contextInfo") -> this.contextInfo.add(ContextInfo.fromXmlElement(node, namespaces))
            }
        }
    }
}

/**
 * Writes this object as an element named tagName, with prefixes chosen by qNameToXmlAttributeValue
 * from the two namespace maps.
 */
public fun ModelInfo.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>,
): Element {
    val attributes = mutableMapOf<String, String>()
    // The xsi:type attribute is added only on request; nested children are always written with
    // withXsiType = false.
    if (withXsiType) {
        attributes[qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces)] = qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "ModelInfo"), namespaces, defaultNamespaces)
    }
    // Attributes are written in a fixed order, since mutableMapOf keeps insertion order.
    this.name?.let { attributes["name"] = it }
    this.version?.let { attributes["version"] = it }
    this.url?.let { attributes["url"] = it }
    this.targetUrl?.let { attributes["targetUrl"] = it }
    this.targetVersion?.let { attributes["targetVersion"] = it }
    this.schemaLocation?.let { attributes["schemaLocation"] = it }
    this.targetQualifier?.let { attributes["targetQualifier"] = it }
    this.patientClassName?.let { attributes["patientClassName"] = it }
    this.patientClassIdentifier?.let { attributes["patientClassIdentifier"] = it }
    this.patientBirthDatePropertyName?.let { attributes["patientBirthDatePropertyName"] = it }
    this.caseSensitive?.let { attributes["caseSensitive"] = it.toString() }
    this.strictRetrieveTyping?.let { attributes["strictRetrieveTyping"] = it.toString() }
    this.defaultContext?.let { attributes["defaultContext"] = it }
    val children = mutableListOf<XmlNode>()
    // Reading the backing fields means a list that was never touched adds no children. Children
    // are grouped by kind, so an input that interleaved typeInfo and contextInfo comes back with
    // all typeInfo elements first.
    this._requiredModelInfo?.forEach { requiredModelInfo ->
        children.add(requiredModelInfo.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "requiredModelInfo"), withXsiType = false, namespaces, defaultNamespaces))
    }
    this._typeInfo?.forEach { typeInfo ->
        children.add(typeInfo.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "typeInfo"), withXsiType = false, namespaces, defaultNamespaces))
    }
    this._conversionInfo?.forEach { conversionInfo ->
        children.add(conversionInfo.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "conversionInfo"), withXsiType = false, namespaces, defaultNamespaces))
    }
    this._contextInfo?.forEach { contextInfo ->
        children.add(contextInfo.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "contextInfo"), withXsiType = false, namespaces, defaultNamespaces))
    }
    // The tag name goes through the same prefix mapping as the attributes.
    return Element(tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces), attributes = attributes, children)
}

/**
 * Builds a ModelInfo from a JSON object. Missing keys and JSON null leave a field unset, and the
 * list keys expect arrays of objects.
 */
public fun ModelInfo.Companion.fromJsonObject(jsonObject: JsonObject): ModelInfo {
    jsonObject["type"]?.let { if (it is JsonPrimitive && it.isString) { } }
    return ModelInfo().apply {
        // content returns the raw text of any primitive, so a JSON number such as 5 is stored as
        // the string "5".
        jsonObject["name"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) name = it.content }
        jsonObject["version"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) version = it.content }
        jsonObject["url"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) url = it.content }
        jsonObject["targetUrl"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) targetUrl = it.content }
        jsonObject["targetVersion"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) targetVersion = it.content }
        jsonObject["schemaLocation"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) schemaLocation = it.content }
        jsonObject["targetQualifier"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) targetQualifier = it.content }
        jsonObject["patientClassName"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) patientClassName = it.content }
        jsonObject["patientClassIdentifier"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) patientClassIdentifier = it.content }
        jsonObject["patientBirthDatePropertyName"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) patientBirthDatePropertyName = it.content }
        // kotlinx's boolean accessor throws IllegalStateException when the primitive's content is
        // not "true" or "false", so a value like "yes" fails the whole parse.
        jsonObject["caseSensitive"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) caseSensitive = it.boolean }
        jsonObject["strictRetrieveTyping"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) strictRetrieveTyping = it.boolean }
        jsonObject["defaultContext"]?.let { if ((it is JsonPrimitive) && it !is JsonNull) defaultContext = it.content }
        // A non-array value under a list key is ignored, which leaves that list unset.
        jsonObject["requiredModelInfo"]?.let { jsonElement ->
            if (jsonElement is JsonArray) {
                jsonElement.forEach {
                    // Array entries that are not objects are skipped without error, so [{...}, 3]
                    // adds one item.
                    if (it is JsonObject) this.requiredModelInfo.add(ModelSpecifier.fromJsonObject(it))
                }
            }
        }
        jsonObject["typeInfo"]?.let { jsonElement ->
            if (jsonElement is JsonArray) {
                jsonElement.forEach {
                    if (it is JsonObject) this.typeInfo.add(TypeInfo.fromJsonObject(it))
                }
            }
        }
        jsonObject["conversionInfo"]?.let { jsonElement ->
            if (jsonElement is JsonArray) {
                jsonElement.forEach {
                    if (it is JsonObject) this.conversionInfo.add(ConversionInfo.fromJsonObject(it))
                }
            }
        }
        jsonObject["contextInfo"]?.let { jsonElement ->
            if (jsonElement is JsonArray) {
                jsonElement.forEach {
                    if (it is JsonObject) this.contextInfo.add(ContextInfo.fromJsonObject(it))
                }
            }
        }
    }
}

/**
 * Writes this object as a JSON object, with a "type" discriminator only when withType is set.
 */
public fun ModelInfo.toJsonObject(withType: Boolean): JsonObject {
    val entries = mutableMapOf<String, JsonElement>()
    // Nested items are always written with withType = false, so only the outermost object can
    // carry "type".
    if (withType) entries["type"] = JsonPrimitive("ModelInfo")
    this.name?.let { entries["name"] = JsonPrimitive(it) }
    this.version?.let { entries["version"] = JsonPrimitive(it) }
    this.url?.let { entries["url"] = JsonPrimitive(it) }
    this.targetUrl?.let { entries["targetUrl"] = JsonPrimitive(it) }
    this.targetVersion?.let { entries["targetVersion"] = JsonPrimitive(it) }
    this.schemaLocation?.let { entries["schemaLocation"] = JsonPrimitive(it) }
    this.targetQualifier?.let { entries["targetQualifier"] = JsonPrimitive(it) }
    this.patientClassName?.let { entries["patientClassName"] = JsonPrimitive(it) }
    this.patientClassIdentifier?.let { entries["patientClassIdentifier"] = JsonPrimitive(it) }
    this.patientBirthDatePropertyName?.let { entries["patientBirthDatePropertyName"] = JsonPrimitive(it) }
    // Booleans are written as JSON true or false rather than strings, which matches the boolean
    // accessor used when parsing.
    this.caseSensitive?.let { entries["caseSensitive"] = JsonPrimitive(it) }
    this.strictRetrieveTyping?.let { entries["strictRetrieveTyping"] = JsonPrimitive(it) }
    this.defaultContext?.let { entries["defaultContext"] = JsonPrimitive(it) }
    // Unlike the XML path, each list key is always written, as an empty array when the backing
    // list is unset. Parsing that output gives an empty list, which equals the unset original.
    entries["requiredModelInfo"] = JsonArray(this._requiredModelInfo?.map { it.toJsonObject(withType = false) } ?: listOf())
    entries["typeInfo"] = JsonArray(this._typeInfo?.map { it.toJsonObject(withType = false) } ?: listOf())
    entries["conversionInfo"] = JsonArray(this._conversionInfo?.map { it.toJsonObject(withType = false) } ?: listOf())
    entries["contextInfo"] = JsonArray(this._contextInfo?.map { it.toJsonObject(withType = false) } ?: listOf())
    return JsonObject(entries)
}
