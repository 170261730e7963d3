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

fun ConstraintInfo.Companion.fromXmlElement(
    xmlElement: XmlNode.Element,
    namespacesFromParent: Map<String, String>
): ConstraintInfo {
    // Collects this element's xmlns declarations. The default "xmlns" maps to the empty prefix,
    // because substringAfter(":", "") yields "" when there is no colon.
    val namespaceOverrides = xmlElement.attributes
        .filter { it.key == "xmlns" || it.key.startsWith("xmlns:") }
        .map { Pair(it.key.substringAfter(":", ""), it.value) }
        .toMap()
    // Map addition lets this element's declarations replace inherited entries with the same
    // prefix.
    val namespaces = namespacesFromParent + namespaceOverrides
    // Takes the first prefix bound to the XML Schema instance namespace, or null when none is
    // declared.
    val xsiTypeNamespace = namespaces.entries
        .filter { it.value == "http://www.w3.org/2001/XMLSchema-instance" }
            .firstOrNull()
            ?.let { it.key }
    val xsiTypeAttribute = xsiTypeNamespace?.let { xmlElement.attributes["$it:type"] }

    val pojo = ConstraintInfo()
    xmlElement.attributes["name"]?.apply {
        pojo.name = this
    }
    xmlElement.attributes["severity"]?.apply {
        pojo.severity = this
    }
    xmlElement.attributes["description"]?.apply {
        pojo.description = this
    }
    xmlElement.attributes["message"]?.apply {
        pojo.message = this
    }
    // Children are matched by resolved QName rather than raw tag text, so any prefix bound to the
    // modelinfo namespace matches. Other elements and non-element nodes are ignored.
    xmlElement.children.forEach {
        when (it) {
            is XmlNode.Element ->
                when (xmlAttributeValueToQName(it.tagName, namespaces)) {
                    QName("urn:hl7-org:elm-modelinfo:r1", "expression") -> pojo.expression.add(ExpressionInfo.fromXmlElement(it, namespaces))
                    else -> {}
                }
            else -> {}
        }
    }
    return pojo
}
fun ConstraintInfo.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String,String>
): XmlNode.Element {
    val attributes = mutableMapOf<String, String>()
    // xsi:type is written only on request. Nested expression children always pass false.
    if (withXsiType) {
        attributes[qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces)] = qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1","ConstraintInfo"), namespaces, defaultNamespaces)
    }
    name?.apply {
        attributes["name"] = this
    }
    severity?.apply {
        attributes["severity"] = this
    }
    description?.apply {
        attributes["description"] = this
    }
    message?.apply {
        attributes["message"] = this
    }
    val children = mutableListOf<XmlNode>()
    _expression?.forEach {
        children.add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "expression"), false, namespaces, defaultNamespaces))
    }
    return XmlNode.Element(
            tagName = qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces),
            attributes = attributes,
            children = children
    )
}
fun ConstraintInfo.Companion.fromJsonObject(jsonObject: JsonObject): ConstraintInfo {
    val jsonTypeProperty = jsonObject["type"]
    if (jsonTypeProperty != null && jsonTypeProperty is JsonPrimitive && jsonTypeProperty.isString) {
    }

    val pojo = ConstraintInfo()
    jsonObject["name"]?.apply {
        // JsonNull is itself a JsonPrimitive, so it is excluded here. Otherwise its content, the
        // text "null", would be stored.
        if (this is JsonPrimitive && this !is JsonNull) {
            pojo.name = this.content
        }
    }
    jsonObject["severity"]?.apply {
        if (this is JsonPrimitive && this !is JsonNull) {
            pojo.severity = this.content
        }
    }
    jsonObject["description"]?.apply {
        if (this is JsonPrimitive && this !is JsonNull) {
            pojo.description = this.content
        }
    }
    jsonObject["message"]?.apply {
        if (this is JsonPrimitive && this !is JsonNull) {
            pojo.message = this.content
        }
    }
    // A non-array value, or array entries that are not objects, are skipped without error.
    jsonObject["expression"]?.apply {
        if (this is JsonArray) {
            this.forEach {
                if (it is JsonObject) {
                    pojo.expression.add(ExpressionInfo.fromJsonObject(it))
                }
            }
        }
    }
    return pojo
}
fun ConstraintInfo.toJsonObject(withType: Boolean): JsonObject {
    val map = mutableMapOf<String, JsonElement>()
    if (withType) {
        map["type"] = JsonPrimitive("ConstraintInfo")
    }
    name?.apply {
        map["name"] = JsonPrimitive(this)
    }
    severity?.apply {
        map["severity"] = JsonPrimitive(this)
    }
    description?.apply {
        map["description"] = JsonPrimitive(this)
    }
    message?.apply {
        map["message"] = JsonPrimitive(this)
    }
    // Unlike the scalar fields, expression is always written, as an empty array when there are
    // none.
    map["expression"] = JsonArray(_expression?.map { it.toJsonObject(false) } ?: listOf())
    return JsonObject(map)
}
