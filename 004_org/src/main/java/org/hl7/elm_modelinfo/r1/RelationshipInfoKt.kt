/*
 * Serializes RelationshipInfo to XML elements and JSON objects and back, mapping context and
 * relatedKeyElement one-to-one onto attributes or keys of the same names. The XML reader merges
 * this element's xmlns declarations into the inherited prefix map before reading. The writers add
 * an optional type marker and skip unset fields.
 */
@file:JvmName("RelationshipInfoKt")

package org.hl7.elm_modelinfo.r1

import javax.xml.XMLConstants
import javax.xml.namespace.QName

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.XmlNode.Element
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue

public fun RelationshipInfo.Companion.fromXmlElement(xmlElement: Element,
    namespacesFromParent: Map<String, String>): RelationshipInfo {
  // Collects xmlns attributes as prefix-to-URI pairs, with the bare default declaration stored
  // under the empty prefix; for example, xmlns:m gives "m".
  val namespaceOverrides = xmlElement.attributes.filterKeys {
    it == "xmlns" || it.startsWith("xmlns:") }.map {
      it.key.substringAfter(":","") to it.value }.toMap()
  // Later entries in a map sum replace earlier ones, so a prefix redeclared here shadows the
  // parent's binding.
  val namespaces = namespacesFromParent + namespaceOverrides

  // The xsi:type attribute is looked up but not acted on
  namespaces.entries.firstOrNull { it.value == XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI }?.key?.let {
    xmlElement.attributes["$it:type"]?.let { }
  }

  val instance = RelationshipInfo()
  // Attribute values are taken as-is; an absent attribute leaves the field null.
  xmlElement.attributes["context"]?.let{instance.context = it}
  xmlElement.attributes["relatedKeyElement"]?.let{instance.relatedKeyElement = it}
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

public fun RelationshipInfo.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>,
): Element {
  val attributes = mutableMapOf<String, String>()
  if (withXsiType) {
    // withXsiType adds xsi:type naming RelationshipInfo in the modelinfo namespace, with both
    // sides rendered through the given namespace maps.
    attributes[qNameToXmlAttributeValue(QName(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type"), namespaces,
        defaultNamespaces)] = qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "RelationshipInfo"), namespaces, defaultNamespaces)
  }
  // RelationshipInfo has no nested elements, so the child list stays empty.
  val children = mutableListOf<XmlNode>()

  context?.let{attributes["context"] = it}
  relatedKeyElement?.let{attributes["relatedKeyElement"] = it}

  return Element(qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces), attributes, children)
}

public fun RelationshipInfo.Companion.fromJsonObject(jsonObject: JsonObject): RelationshipInfo {
  jsonObject["type"]?.let{ if (it is kotlinx.serialization.json.JsonPrimitive && it.isString) { } }
  val instance = RelationshipInfo()

  // Non-primitive values and JSON null both set context to null; primitives give their text, so
  // true becomes "true".
  jsonObject["context"]?.let{instance.context = if (it is kotlinx.serialization.json.JsonPrimitive && it !is JsonNull) {
      it.content
  } else {
      null
  }}

  jsonObject["relatedKeyElement"]?.let{instance.relatedKeyElement = if (it is kotlinx.serialization.json.JsonPrimitive && it !is JsonNull) {
      it.content
  } else {
      null
  }}
  return instance
}

public fun RelationshipInfo.toJsonObject(withType: Boolean): JsonObject {
  val properties = mutableMapOf<String, JsonElement>()
  if (withType) {
    properties["type"] = kotlinx.serialization.json.JsonPrimitive("RelationshipInfo")
  }

  // Unset fields are omitted, so a RelationshipInfo with both fields null and withType false
  // becomes {}.
  context?.let{properties["context"] = kotlinx.serialization.json.JsonPrimitive(it)}

  relatedKeyElement?.let{properties["relatedKeyElement"] = kotlinx.serialization.json.JsonPrimitive(it)}

  return JsonObject(properties)
}
