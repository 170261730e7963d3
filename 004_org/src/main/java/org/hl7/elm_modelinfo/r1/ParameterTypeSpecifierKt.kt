/*
 * Converts ParameterTypeSpecifier to and from XML elements and JSON objects. Each reader builds a
 * fresh instance and copies only parameterName, and each writer emits parameterName when it is
 * set, plus an optional type marker. Namespace maps flow down from the parent element, merged with
 * this element's own declarations.
 */
@file:JvmName("ParameterTypeSpecifierKt")

package org.hl7.elm_modelinfo.r1

import javax.xml.XMLConstants
import javax.xml.namespace.QName

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.XmlNode.Element
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue

public fun ParameterTypeSpecifier.Companion.fromXmlElement(xmlElement: Element,
    namespacesFromParent: Map<String, String>): ParameterTypeSpecifier {
  // Turns xmlns declarations into prefix-to-URI pairs: "xmlns:xsi" gives key "xsi", and bare
  // "xmlns" has no colon, so substringAfter falls back to "" for the default namespace.
  val namespaceOverrides = xmlElement.attributes.filterKeys {
    it == "xmlns" || it.startsWith("xmlns:") }.map {
      it.key.substringAfter(":","") to it.value }.toMap()
  // Map addition lets the element's own declarations win over inherited ones with the same prefix.
  val namespaces = namespacesFromParent + namespaceOverrides

  // The xsi:type attribute is looked up but not acted on
  namespaces.entries.firstOrNull { it.value == XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI }?.key?.let {
    xmlElement.attributes["$it:type"]?.let { }
  }

  val instance = ParameterTypeSpecifier()
  xmlElement.attributes["parameterName"]?.let{instance.parameterName = it}
  xmlElement.children.forEach {
    when (it) {
      is Element -> {
      }

      else -> {
      }
    }
  }


  return instance
}

public fun ParameterTypeSpecifier.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>,
): Element {
  val attributes = mutableMapOf<String, String>()
  if (withXsiType) {
    // With withXsiType set, an xsi:type attribute naming ParameterTypeSpecifier in the modelinfo
    // namespace is added; both names are turned into strings using the given namespace maps.
    attributes[qNameToXmlAttributeValue(QName(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type"), namespaces,
        defaultNamespaces)] = qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "ParameterTypeSpecifier"), namespaces, defaultNamespaces)
  }
  val children = mutableListOf<XmlNode>()

  parameterName?.let{attributes["parameterName"] = it}

  return Element(qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces), attributes, children)
}

public fun ParameterTypeSpecifier.Companion.fromJsonObject(jsonObject: JsonObject): ParameterTypeSpecifier {
  jsonObject["type"]?.let{ if (it is kotlinx.serialization.json.JsonPrimitive && it.isString) { } }
  val instance = ParameterTypeSpecifier()

  // A JSON null or a non-primitive value sets parameterName to null, and a number becomes its
  // text, so 7 reads as "7"; a missing key leaves the default null.
  jsonObject["parameterName"]?.let{instance.parameterName = if (it is kotlinx.serialization.json.JsonPrimitive && it !is JsonNull) {
      it.content
  } else {
      null
  }}
  return instance
}

public fun ParameterTypeSpecifier.toJsonObject(withType: Boolean): JsonObject {
  val properties = mutableMapOf<String, JsonElement>()
  if (withType) {
    properties["type"] = kotlinx.serialization.json.JsonPrimitive("ParameterTypeSpecifier")
  }

  parameterName?.let{properties["parameterName"] = kotlinx.serialization.json.JsonPrimitive(it)}

  return JsonObject(properties)
}
