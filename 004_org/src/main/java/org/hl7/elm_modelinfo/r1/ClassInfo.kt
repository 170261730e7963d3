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

fun ClassInfo.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): ClassInfo {
    // Namespace declarations on this element override those inherited from the parent
    val namespaces = namespacesFromParent + xmlElement.attributes.filterKeys { it == "xmlns" || it.startsWith("xmlns:") }.map { it.key.substringAfter(":", "") to it.value }
    // Looks up whichever prefix is bound to the XML Schema instance namespace. If several are
    // bound, the first entry wins. If none is bound, xsi:type is not read at all.
    val xsiNamespace = namespaces.entries.firstOrNull { it.value == "http://www.w3.org/2001/XMLSchema-instance" }
    val xsiTypeValue = xsiNamespace?.let { xmlElement.attributes[it.key + ":type"] }
    // Only an xsi:type that resolves to the modelinfo ProfileInfo name switches to ProfileInfo. A
    // missing or other xsi:type value, including ClassInfo, falls through to a plain ClassInfo.
    if (xsiTypeValue !== null && xmlAttributeValueToQName(xsiTypeValue, namespaces) == QName("urn:hl7-org:elm-modelinfo:r1", "ProfileInfo")) {
        return ProfileInfo.fromXmlElement(xmlElement, namespaces)
    }
    return ClassInfo().apply {
        xmlElement.attributes["baseType"]?.let { baseType = it }
        xmlElement.attributes["namespace"]?.let { namespace = it }
        xmlElement.attributes["name"]?.let { name = it }
        xmlElement.attributes["identifier"]?.let { identifier = it }
        xmlElement.attributes["label"]?.let { label = it }
        xmlElement.attributes["description"]?.let { description = it }
        xmlElement.attributes["definition"]?.let { definition = it }
        xmlElement.attributes["comment"]?.let { comment = it }
        xmlElement.attributes["target"]?.let { target = it }
        // String.toBoolean() gives true only for "true" in any letter case. Any other text, such
        // as "1" or "yes", quietly becomes false.
        xmlElement.attributes["retrievable"]?.let { retrievable = it.toBoolean() }
        xmlElement.attributes["primaryCodePath"]?.let { primaryCodePath = it }
        xmlElement.attributes["primaryValueSetPath"]?.let { primaryValueSetPath = it }
        xmlElement.children.forEach {
            if (it is XmlNode.Element) {
                // Tag prefixes are resolved, so any prefix bound to the modelinfo namespace
                // matches. Children with other names, and non-element nodes, are skipped without
                // error.
                val xmlElementName = xmlAttributeValueToQName(it.tagName, namespaces)
                when (xmlElementName) {
                    QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier") -> baseTypeSpecifier = TypeSpecifier.fromXmlElement(it, namespaces)
                    // Repeated child elements accumulate in document order.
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
    // A ProfileInfo is always written with xsi:type, whatever withXsiType says, because reading
    // tells it apart from a plain ClassInfo only by that attribute.
    if (this is ProfileInfo) {
        return this.toXmlElement(tagName, true, namespaces, defaultNamespaces)
    }
    return XmlNode.Element(
        tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
        attributes = buildMap {
            // Both the attribute name and its value are emitted through the caller's prefix maps.
            // With withXsiType false, the reader will take the element as a plain ClassInfo.
            if (withXsiType) {
                put(qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces), qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "ClassInfo"), namespaces, defaultNamespaces))
            }
            baseType?.let { put("baseType", it) }
            namespace?.let { put("namespace", it) }
            name?.let { put("name", it) }
            identifier?.let { put("identifier", it) }
            label?.let { put("label", it) }
            description?.let { put("description", it) }
            definition?.let { put("definition", it) }
            comment?.let { put("comment", it) }
            target?.let { put("target", it) }
            // Reads the nullable backing field, so an unset retrievable writes no attribute rather
            // than a default value.
            _retrievable?.let { put("retrievable", it.toString()) }
            primaryCodePath?.let { put("primaryCodePath", it) }
            primaryValueSetPath?.let { put("primaryValueSetPath", it) }
        },
        children = buildList {
            baseTypeSpecifier?.let { add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier"), false, namespaces, defaultNamespaces)) }
            // A null backing list writes no children. Items keep their list order.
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

fun ClassInfo.Companion.fromJsonObject(jsonObject: JsonObject): ClassInfo {
    // Only a string "type" equal to "ProfileInfo" changes the result. Any other value, or a
    // missing one, reads as a plain ClassInfo.
    if (jsonObject["type"]?.let { it is JsonPrimitive && it.isString && it.content == "ProfileInfo" } == true) {
        return ProfileInfo.fromJsonObject(jsonObject)
    }
    return ClassInfo().apply {
        // A JSON null, an object or an array here leaves the field unset. A number or boolean is
        // stored as its text, so 5 becomes "5".
        jsonObject["baseType"]?.let { if (it is JsonPrimitive && it !is JsonNull) baseType = it.content }
        jsonObject["namespace"]?.let { if (it is JsonPrimitive && it !is JsonNull) namespace = it.content }
        jsonObject["name"]?.let { if (it is JsonPrimitive && it !is JsonNull) name = it.content }
        jsonObject["identifier"]?.let { if (it is JsonPrimitive && it !is JsonNull) identifier = it.content }
        jsonObject["label"]?.let { if (it is JsonPrimitive && it !is JsonNull) label = it.content }
        jsonObject["description"]?.let { if (it is JsonPrimitive && it !is JsonNull) description = it.content }
        jsonObject["definition"]?.let { if (it is JsonPrimitive && it !is JsonNull) definition = it.content }
        jsonObject["comment"]?.let { if (it is JsonPrimitive && it !is JsonNull) comment = it.content }
        jsonObject["target"]?.let { if (it is JsonPrimitive && it !is JsonNull) target = it.content }
        // JsonPrimitive.boolean reads the content, so a quoted "true" is also accepted. Content
        // other than true or false throws instead of becoming false, unlike the XML reader.
        jsonObject["retrievable"]?.let { if (it is JsonPrimitive && it !is JsonNull) retrievable = it.boolean }
        jsonObject["primaryCodePath"]?.let { if (it is JsonPrimitive && it !is JsonNull) primaryCodePath = it.content }
        jsonObject["primaryValueSetPath"]?.let { if (it is JsonPrimitive && it !is JsonNull) primaryValueSetPath = it.content }
        jsonObject["baseTypeSpecifier"]?.let { if (it is JsonObject) baseTypeSpecifier = TypeSpecifier.fromJsonObject(it) }
        // A value that is not an array is ignored. Array items that are not objects are dropped,
        // and the rest keep their order.
        jsonObject["parameter"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) parameter.add(TypeParameterInfo.fromJsonObject(item)) } }
        jsonObject["element"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) element.add(ClassInfoElement.fromJsonObject(item)) } }
        jsonObject["contextRelationship"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) contextRelationship.add(RelationshipInfo.fromJsonObject(item)) } }
        jsonObject["targetContextRelationship"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) targetContextRelationship.add(RelationshipInfo.fromJsonObject(item)) } }
        jsonObject["search"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) search.add(SearchInfo.fromJsonObject(item)) } }
        jsonObject["inferenceExpression"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) inferenceExpression.add(ExpressionInfo.fromJsonObject(item)) } }
        jsonObject["constraint"]?.let { if (it is JsonArray) it.forEach { item -> if (item is JsonObject) constraint.add(ConstraintInfo.fromJsonObject(item)) } }
    }
}

fun ClassInfo.toJsonObject(withType: Boolean): JsonObject {
    // A ProfileInfo always gets its "type" tag, whatever withType says, so fromJsonObject can send
    // it back to ProfileInfo.
    if (this is ProfileInfo) {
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
            _retrievable?.let { put("retrievable", JsonPrimitive(it)) }
            primaryCodePath?.let { put("primaryCodePath", JsonPrimitive(it)) }
            primaryValueSetPath?.let { put("primaryValueSetPath", JsonPrimitive(it)) }
            baseTypeSpecifier?.let { put("baseTypeSpecifier", it.toJsonObject(false)) }
            // List fields are always written, as [] when the backing list is null, while null
            // scalar fields are left out. Reading [] back yields an empty list.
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
