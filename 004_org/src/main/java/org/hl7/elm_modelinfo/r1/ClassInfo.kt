/*
 * Holds a model class type and converts it to and from XML element trees and JSON objects. Scalar
 * properties are plain nullable fields. Each list sits in a nullable backing field behind a getter
 * that creates an empty list on first read, so parsers can append through the getter while writers
 * test the backing field to tell an unset list from a filled one. Both readers check a type marker
 * first and hand the whole input to ProfileInfo's reader when it names ProfileInfo, and both
 * writers do the same for ProfileInfo instances, so one entry point covers the subclass.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean

import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

/**
 * A class type of a model. retrievable reads as false while unset; the writers use the backing
 * field so that an unset flag stays absent.
 */
open class ClassInfo : TypeInfo() {
    /**
     * Scalar properties below stay null until set, and both writers skip a null one, so null means
     * absent in XML and JSON output alike.
     */
    var namespace: String? = null
    var name: String? = null
    var identifier: String? = null
    var label: String? = null
    var description: String? = null
    var definition: String? = null
    var comment: String? = null
    var target: String? = null
    var primaryCodePath: String? = null
    var primaryValueSetPath: String? = null
    internal var _retrievable: Boolean? = null
    /**
     * Assigning null clears the backing field back to unset rather than storing false.
     */
    var retrievable: Boolean?
        get() = _retrievable ?: false
        set(value) { _retrievable = value }
    /**
     * Stays null until the getter or setter runs; the writers read this field directly, so an
     * unset list produces no XML children.
     */
    internal var _parameter: MutableList<TypeParameterInfo>? = null
    var parameter: MutableList<TypeParameterInfo>
        get() {
            // Creating the list on first read lets parsers and callers append without a null
            // check, but any read, including those in equals and hashCode, turns the field from
            // null into an empty list.
            if (_parameter == null) _parameter = mutableListOf()
            return _parameter!!
        }
        set(value) { _parameter = value }
    internal var _element: MutableList<ClassInfoElement>? = null
    var element: MutableList<ClassInfoElement>
        get() {
            if (_element == null) _element = mutableListOf()
            return _element!!
        }
        set(value) { _element = value }
    internal var _contextRelationship: MutableList<RelationshipInfo>? = null
    var contextRelationship: MutableList<RelationshipInfo>
        get() {
            if (_contextRelationship == null) _contextRelationship = mutableListOf()
            return _contextRelationship!!
        }
        set(value) { _contextRelationship = value }
    /**
     * Same lazy pattern as the other lists; this and contextRelationship share an element type but
     * are read from and written to different tags and keys.
     */
    internal var _targetContextRelationship: MutableList<RelationshipInfo>? = null
    var targetContextRelationship: MutableList<RelationshipInfo>
        get() {
            if (_targetContextRelationship == null) _targetContextRelationship = mutableListOf()
            return _targetContextRelationship!!
        }
        set(value) { _targetContextRelationship = value }
    internal var _search: MutableList<SearchInfo>? = null
    var search: MutableList<SearchInfo>
        get() {
            if (_search == null) _search = mutableListOf()
            return _search!!
        }
        set(value) { _search = value }
    internal var _inferenceExpression: MutableList<ExpressionInfo>? = null
    var inferenceExpression: MutableList<ExpressionInfo>
        get() {
            if (_inferenceExpression == null) _inferenceExpression = mutableListOf()
            return _inferenceExpression!!
        }
        set(value) { _inferenceExpression = value }
    internal var _constraint: MutableList<ConstraintInfo>? = null
    var constraint: MutableList<ConstraintInfo>
        get() {
            if (_constraint == null) _constraint = mutableListOf()
            return _constraint!!
        }
        set(value) { _constraint = value }

    /**
     * Covariant return type keeps chained builder calls typed as ClassInfo rather than TypeInfo.
     */
    override fun withBaseType(value: String?): ClassInfo {
        this.baseType = value
        return this
    }

    override fun withBaseTypeSpecifier(value: TypeSpecifier?): ClassInfo {
        this.baseTypeSpecifier = value
        return this
    }

    open fun withNamespace(value: String?): ClassInfo {
        this.namespace = value
        return this
    }

    open fun withName(value: String?): ClassInfo {
        this.name = value
        return this
    }

    open fun withIdentifier(value: String?): ClassInfo {
        this.identifier = value
        return this
    }

    open fun withLabel(value: String?): ClassInfo {
        this.label = value
        return this
    }

    open fun withDescription(value: String?): ClassInfo {
        this.description = value
        return this
    }

    open fun withDefinition(value: String?): ClassInfo {
        this.definition = value
        return this
    }

    open fun withComment(value: String?): ClassInfo {
        this.comment = value
        return this
    }

    open fun withTarget(value: String?): ClassInfo {
        this.target = value
        return this
    }

    open fun withPrimaryCodePath(value: String?): ClassInfo {
        this.primaryCodePath = value
        return this
    }

    open fun withPrimaryValueSetPath(value: String?): ClassInfo {
        this.primaryValueSetPath = value
        return this
    }

    /**
     * Passing null makes the flag unset again, so the writers leave it out.
     */
    open fun withRetrievable(value: Boolean?): ClassInfo {
        this.retrievable = value
        return this
    }

    /**
     * Stores a fresh mutable copy, so later changes to the caller's list do not reach this object,
     * and any earlier list is replaced rather than appended to.
     */
    open fun withParameter(values: List<TypeParameterInfo>): ClassInfo {
        this.parameter = values.toMutableList()
        return this
    }

    open fun withElement(values: List<ClassInfoElement>): ClassInfo {
        this.element = values.toMutableList()
        return this
    }

    open fun withContextRelationship(values: List<RelationshipInfo>): ClassInfo {
        this.contextRelationship = values.toMutableList()
        return this
    }

    open fun withTargetContextRelationship(values: List<RelationshipInfo>): ClassInfo {
        this.targetContextRelationship = values.toMutableList()
        return this
    }

    open fun withSearch(values: List<SearchInfo>): ClassInfo {
        this.search = values.toMutableList()
        return this
    }

    open fun withInferenceExpression(values: List<ExpressionInfo>): ClassInfo {
        this.inferenceExpression = values.toMutableList()
        return this
    }

    open fun withConstraint(values: List<ConstraintInfo>): ClassInfo {
        this.constraint = values.toMutableList()
        return this
    }

    /**
     * Lists are compared through their getters, so an unset list equals an empty one.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ClassInfo) return false
        // The inherited TypeInfo state is compared through super.equals before the fields declared
        // here.
        if (!super.equals(other)) return false
        if (this.namespace != other.namespace) return false
        if (this.name != other.name) return false
        if (this.identifier != other.identifier) return false
        if (this.label != other.label) return false
        if (this.description != other.description) return false
        if (this.definition != other.definition) return false
        if (this.comment != other.comment) return false
        if (this.target != other.target) return false
        if (this.primaryCodePath != other.primaryCodePath) return false
        if (this.primaryValueSetPath != other.primaryValueSetPath) return false
        // Compared through the getter, so an unset flag equals an explicit false, while true
        // differs from both.
        if (this.retrievable != other.retrievable) return false
        if (this.parameter != other.parameter) return false
        if (this.element != other.element) return false
        if (this.contextRelationship != other.contextRelationship) return false
        if (this.targetContextRelationship != other.targetContextRelationship) return false
        if (this.search != other.search) return false
        if (this.inferenceExpression != other.inferenceExpression) return false
        if (this.constraint != other.constraint) return false
        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in as result = 31 * result + hash, using the same getters as
        // equals. An unset retrievable and an explicit false therefore both contribute
        // false.hashCode(), so equal objects hash alike.
        var result = super.hashCode()
        // hashCode on a null String? returns 0 in Kotlin, so unset scalars add no error here.
        result = 31 * result + namespace.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + identifier.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + definition.hashCode()
        result = 31 * result + comment.hashCode()
        result = 31 * result + target.hashCode()
        result = 31 * result + primaryCodePath.hashCode()
        result = 31 * result + primaryValueSetPath.hashCode()
        result = 31 * result + retrievable.hashCode()
        result = 31 * result + parameter.hashCode()
        result = 31 * result + element.hashCode()
        result = 31 * result + contextRelationship.hashCode()
        result = 31 * result + targetContextRelationship.hashCode()
        result = 31 * result + search.hashCode()
        result = 31 * result + inferenceExpression.hashCode()
        result = 31 * result + constraint.hashCode()
        return result
    }

    /**
     * Empty companion serves as the receiver for the fromXmlElement and fromJsonObject extension
     * factories below.
     */
    companion object
}

/**
 * namespacesFromParent maps prefixes to namespace URIs in scope at the parent element.
 */
fun ClassInfo.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): ClassInfo {
    // Namespace declarations on this element override those inherited from the parent
    val namespaces = namespacesFromParent + xmlElement.attributes.filterKeys { it == "xmlns" || it.startsWith("xmlns:") }.map { it.key.substringAfter(":", "") to it.value }
    // Whatever prefix is bound to the XML Schema instance URI is used, so a type attribute like
    // x:type is still found; with no such binding no type check happens.
    val xsiNamespace = namespaces.entries.firstOrNull { it.value == "http://www.w3.org/2001/XMLSchema-instance" }
    val xsiTypeValue = xsiNamespace?.let { xmlElement.attributes[it.key + ":type"] }
    // The type value is itself a prefixed name resolved with the merged map, so m:ProfileInfo
    // matches only if m maps to the modelinfo URI; any other value, ClassInfo included, falls
    // through.
    if (xsiTypeValue !== null && xmlAttributeValueToQName(xsiTypeValue, namespaces) == QName("urn:hl7-org:elm-modelinfo:r1", "ProfileInfo")) {
        return ProfileInfo.fromXmlElement(xmlElement, namespaces)
    }
    return ClassInfo().apply {
        // Missing attributes leave their property null, and attributes not named here are ignored.
        xmlElement.attributes["baseType"]?.let { baseType = it }
        xmlElement.attributes["namespace"]?.let { namespace = it }
        xmlElement.attributes["name"]?.let { name = it }
        xmlElement.attributes["identifier"]?.let { identifier = it }
        xmlElement.attributes["label"]?.let { label = it }
        xmlElement.attributes["description"]?.let { description = it }
        xmlElement.attributes["definition"]?.let { definition = it }
        xmlElement.attributes["comment"]?.let { comment = it }
        xmlElement.attributes["target"]?.let { target = it }
        // String.toBoolean yields true only for true in any letter case, so a value such as 1 or
        // yes becomes an explicit false rather than unset.
        xmlElement.attributes["retrievable"]?.let { retrievable = it.toBoolean() }
        xmlElement.attributes["primaryCodePath"]?.let { primaryCodePath = it }
        xmlElement.attributes["primaryValueSetPath"]?.let { primaryValueSetPath = it }
        // Only element children count; text and other node kinds are skipped, and each child tag
        // is resolved to a namespace URI before matching.
        xmlElement.children.forEach {
            if (it is XmlNode.Element) {
                val xmlElementName = xmlAttributeValueToQName(it.tagName, namespaces)
                // Tags outside this set, or in another namespace, match no branch and are dropped.
                // A repeated baseTypeSpecifier keeps the last one, while list children are
                // appended in document order.
                when (xmlElementName) {
                    QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier") -> baseTypeSpecifier = TypeSpecifier.fromXmlElement(it, namespaces)
                    // Appending through the getter creates the list at the first matching child,
                    // so a list with no children stays unset.
                    QName("urn:hl7-org:elm-modelinfo:r1", "parameter") -> parameter.add(TypeParameterInfo.fromXmlElement(it, namespaces))
                    QName("urn:hl7-org:elm-modelinfo:r1", "element") -> element.add(ClassInfoElement.fromXmlElement(it, namespaces))
                    QName("urn:hl7-org:elm-modelinfo:r1", "contextRelationship") -> contextRelationship.add(RelationshipInfo.fromXmlElement(it, namespaces))
                    QName("urn:hl7-org:elm-modelinfo:r1", "targetContextRelationship") -> targetContextRelationship.add(RelationshipInfo.fromXmlElement(it, namespaces))
                    QName("urn:hl7-org:elm-modelinfo:r1", "search") -> search.add(SearchInfo.fromXmlElement(it, namespaces))
                    QName("urn:hl7-org:elm-modelinfo:r1", "inferenceExpression") -> inferenceExpression.add(ExpressionInfo.fromXmlElement(it, namespaces))
                    QName("urn:hl7-org:elm-modelinfo:r1", "constraint") -> constraint.add(ConstraintInfo.fromXmlElement(it, namespaces))
                }
            }
        }
    }
}

fun ClassInfo.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element {
    if (this is ProfileInfo) {
        // ProfileInfo instances are always written with xsi:type, whatever the caller passed, so
        // fromXmlElement can route them back to ProfileInfo.
        return this.toXmlElement(tagName, true, namespaces, defaultNamespaces)
    }
    return XmlNode.Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = buildMap {
            if (withXsiType) {
                // Both the attribute name and its value are qualified names, rendered through the
                // same namespace maps as the tag.
                put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces), qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "ClassInfo"), namespaces, defaultNamespaces))
            }
            // A null property adds no attribute, so parsing the output gives null for it again.
            baseType?.let { put("baseType", it) }
            namespace?.let { put("namespace", it) }
            name?.let { put("name", it) }
            identifier?.let { put("identifier", it) }
            label?.let { put("label", it) }
            description?.let { put("description", it) }
            definition?.let { put("definition", it) }
            comment?.let { put("comment", it) }
            target?.let { put("target", it) }
            // Reading the getter here would write retrievable=false for every unset instance,
            // which would then parse back as an explicit false.
            _retrievable?.let { put("retrievable", it.toString()) }
            primaryCodePath?.let { put("primaryCodePath", it) }
            primaryValueSetPath?.let { put("primaryValueSetPath", it) }
        },
        children = buildList {
            // Child order is fixed here, baseTypeSpecifier first and then each list in turn,
            // whatever order the input had.
            baseTypeSpecifier?.let { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier"), false, namespaces, defaultNamespaces)) }
            // Unset and empty lists both add nothing; children are requested without xsi:type.
            _parameter?.forEach { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "parameter"), false, namespaces, defaultNamespaces)) }
            _element?.forEach { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "element"), false, namespaces, defaultNamespaces)) }
            _contextRelationship?.forEach { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "contextRelationship"), false, namespaces, defaultNamespaces)) }
            _targetContextRelationship?.forEach { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "targetContextRelationship"), false, namespaces, defaultNamespaces)) }
            _search?.forEach { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "search"), false, namespaces, defaultNamespaces)) }
            _inferenceExpression?.forEach { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "inferenceExpression"), false, namespaces, defaultNamespaces)) }
            _constraint?.forEach { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "constraint"), false, namespaces, defaultNamespaces)) }
        }
    )
}

/**
 * Any missing or different type value yields a plain ClassInfo.
 */
fun ClassInfo.Companion.fromJsonObject(jsonObject: JsonObject): ClassInfo {
    // Only a string primitive can match; a number, object or array under type never triggers the
    // ProfileInfo branch.
    if (jsonObject["type"]?.let { it is JsonPrimitive && it.isString && it.content == "ProfileInfo" } == true) {
        return ProfileInfo.fromJsonObject(jsonObject)
    }
    return ClassInfo().apply {
        // Primitives other than JSON null are taken through content, so a number becomes its text,
        // e.g. 5 becomes the string 5; objects, arrays and null leave the property unset.
        jsonObject["baseType"]?.let { if (it is JsonPrimitive && it !is JsonNull) baseType = it.content }
        jsonObject["namespace"]?.let { if (it is JsonPrimitive && it !is JsonNull) namespace = it.content }
        jsonObject["name"]?.let { if (it is JsonPrimitive && it !is JsonNull) name = it.content }
        jsonObject["identifier"]?.let { if (it is JsonPrimitive && it !is JsonNull) identifier = it.content }
        jsonObject["label"]?.let { if (it is JsonPrimitive && it !is JsonNull) label = it.content }
        jsonObject["description"]?.let { if (it is JsonPrimitive && it !is JsonNull) description = it.content }
        jsonObject["definition"]?.let { if (it is JsonPrimitive && it !is JsonNull) definition = it.content }
        jsonObject["comment"]?.let { if (it is JsonPrimitive && it !is JsonNull) comment = it.content }
        jsonObject["target"]?.let { if (it is JsonPrimitive && it !is JsonNull) target = it.content }
        // JsonPrimitive.boolean throws IllegalStateException unless the content is exactly true or
        // false, so a malformed flag aborts the whole parse instead of being skipped.
        jsonObject["retrievable"]?.let { if (it is JsonPrimitive && it !is JsonNull) retrievable = it.boolean }
        jsonObject["primaryCodePath"]?.let { if (it is JsonPrimitive && it !is JsonNull) primaryCodePath = it.content }
        jsonObject["primaryValueSetPath"]?.let { if (it is JsonPrimitive && it !is JsonNull) primaryValueSetPath = it.content }
        jsonObject["baseTypeSpecifier"]?.let { if (it is JsonObject) baseTypeSpecifier = TypeSpecifier.fromJsonObject(it) }
        // Non-array values and non-object items are skipped; an empty array never calls the
        // getter, so the list stays unset.
        jsonObject["parameter"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) parameter.add(TypeParameterInfo.fromJsonObject(item)) } }
        jsonObject["element"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) element.add(ClassInfoElement.fromJsonObject(item)) } }
        jsonObject["contextRelationship"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) contextRelationship.add(RelationshipInfo.fromJsonObject(item)) } }
        jsonObject["targetContextRelationship"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) targetContextRelationship.add(RelationshipInfo.fromJsonObject(item)) } }
        jsonObject["search"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) search.add(SearchInfo.fromJsonObject(item)) } }
        jsonObject["inferenceExpression"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) inferenceExpression.add(ExpressionInfo.fromJsonObject(item)) } }
        jsonObject["constraint"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) constraint.add(ConstraintInfo.fromJsonObject(item)) } }
    }
}

/**
 * Keys appear in the insertion order below, and withType adds a type key with value ClassInfo.
 */
fun ClassInfo.toJsonObject(withType: Boolean): JsonObject {
    if (this is ProfileInfo) {
        // ProfileInfo always gets its type key, so fromJsonObject can route it back.
        return this.toJsonObject(true)
    }
    return JsonObject(
        content = buildMap {
            if (withType) {
                put("type", JsonPrimitive("ClassInfo"))
            }
            baseType?.let { put("baseType", JsonPrimitive(it)) }
            namespace?.let { put("namespace", JsonPrimitive(it)) }
            name?.let { put("name", JsonPrimitive(it)) }
            identifier?.let { put("identifier", JsonPrimitive(it)) }
            label?.let { put("label", JsonPrimitive(it)) }
            description?.let { put("description", JsonPrimitive(it)) }
            definition?.let { put("definition", JsonPrimitive(it)) }
            comment?.let { put("comment", JsonPrimitive(it)) }
            target?.let { put("target", JsonPrimitive(it)) }
            // An unset flag writes no key, while an explicit false is written as false.
            _retrievable?.let { put("retrievable", JsonPrimitive(it)) }
            primaryCodePath?.let { put("primaryCodePath", JsonPrimitive(it)) }
            primaryValueSetPath?.let { put("primaryValueSetPath", JsonPrimitive(it)) }
            baseTypeSpecifier?.let { put("baseTypeSpecifier", it.toJsonObject(false)) }
            // Unlike the XML writer, every list key is always written, as an empty array when
            // unset; reading that back adds no item, so the list is unset again.
            put("parameter", JsonArray(_parameter?.map { it.toJsonObject(false) } ?: emptyList()))
            put("element", JsonArray(_element?.map { it.toJsonObject(false) } ?: emptyList()))
            put("contextRelationship", JsonArray(_contextRelationship?.map { it.toJsonObject(false) } ?: emptyList()))
            put("targetContextRelationship", JsonArray(_targetContextRelationship?.map { it.toJsonObject(false) } ?: emptyList()))
            put("search", JsonArray(_search?.map { it.toJsonObject(false) } ?: emptyList()))
            put("inferenceExpression", JsonArray(_inferenceExpression?.map { it.toJsonObject(false) } ?: emptyList()))
            put("constraint", JsonArray(_constraint?.map { it.toJsonObject(false) } ?: emptyList()))
        }
    )
}
