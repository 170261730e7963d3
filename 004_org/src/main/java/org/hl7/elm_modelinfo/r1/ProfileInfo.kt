/*
 * Defines ProfileInfo, a ClassInfo subtype that adds no fields of its own, and converts it to and
 * from XML elements and JSON objects. The with* overrides only narrow the return type so chained
 * calls keep a ProfileInfo. Readers start from an empty ProfileInfo, copy scalar attributes or
 * keys into inherited properties and append nested items by delegating to each item type's own
 * reader. Writers do the reverse, calling each nested item's writer without a type marker.
 * Namespace maps are merged per element and passed down, so nested readers resolve prefixes the
 * same way.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName
import org.calleren.cql.shared.serializing.XmlNode

/**
 * Carries all its state in ClassInfo; overriding the fluent setters lets a chain such as
 * ProfileInfo().withName(..).withLabel(..) stay typed as ProfileInfo.
 */
open class ProfileInfo : ClassInfo() {
  override public fun withBaseType(`value`: kotlin.String?): ProfileInfo {
    this.baseType = value
    return this
  }

  override public fun withNamespace(`value`: kotlin.String?): ProfileInfo {
    this.namespace = value
    return this
  }

  override public fun withName(`value`: kotlin.String?): ProfileInfo {
    this.name = value
    return this
  }

  override public fun withIdentifier(`value`: kotlin.String?): ProfileInfo {
    this.identifier = value
    return this
  }

  override public fun withLabel(`value`: kotlin.String?): ProfileInfo {
    this.label = value
    return this
  }

  override public fun withDescription(`value`: kotlin.String?): ProfileInfo {
    this.description = value
    return this
  }

  override public fun withDefinition(`value`: kotlin.String?): ProfileInfo {
    this.definition = value
    return this
  }

  override public fun withComment(`value`: kotlin.String?): ProfileInfo {
    this.comment = value
    return this
  }

  override public fun withTarget(`value`: kotlin.String?): ProfileInfo {
    this.target = value
    return this
  }

  override public fun withRetrievable(`value`: kotlin.Boolean?): ProfileInfo {
    this.retrievable = value
    return this
  }

  override public fun withPrimaryCodePath(`value`: kotlin.String?): ProfileInfo {
    this.primaryCodePath = value
    return this
  }

  override public fun withPrimaryValueSetPath(`value`: kotlin.String?): ProfileInfo {
    this.primaryValueSetPath = value
    return this
  }

  override public fun withBaseTypeSpecifier(`value`: TypeSpecifier?): ProfileInfo {
    this.baseTypeSpecifier = value
    return this
  }

  /**
   * List setters store a fresh mutable copy via toMutableList, so later changes to the caller's
   * list do not show up here, though the items themselves are shared.
   */
  override public fun withParameter(values: List<TypeParameterInfo>): ProfileInfo {
    this.parameter = values.toMutableList()
    return this
  }

  override public fun withElement(values: List<ClassInfoElement>): ProfileInfo {
    this.element = values.toMutableList()
    return this
  }

  override public fun withContextRelationship(values: List<RelationshipInfo>): ProfileInfo {
    this.contextRelationship = values.toMutableList()
    return this
  }

  override public fun withTargetContextRelationship(values: List<RelationshipInfo>): ProfileInfo {
    this.targetContextRelationship = values.toMutableList()
    return this
  }

  override public fun withSearch(values: List<SearchInfo>): ProfileInfo {
    this.search = values.toMutableList()
    return this
  }

  override public fun withInferenceExpression(values: List<ExpressionInfo>): ProfileInfo {
    this.inferenceExpression = values.toMutableList()
    return this
  }

  override public fun withConstraint(values: List<ConstraintInfo>): ProfileInfo {
    this.constraint = values.toMutableList()
    return this
  }

  /**
   * Only the type test is added to the superclass comparison, since ProfileInfo has no fields of
   * its own; an argument that is not a ProfileInfo yields false here.
   */
  override fun equals(other: Any?): Boolean {
    if (other is ProfileInfo) {
      if (!super.equals(other)) {
        return false
      }
      return true
    }
    return false
  }

  /**
   * Delegating keeps hashCode consistent with equals, which compares only inherited state.
   */
  override fun hashCode(): Int {
    return super.hashCode()
  }

  public companion object
}

/**
 * Reads a ProfileInfo from an XML element; namespacesFromParent holds the prefix-to-URI bindings
 * in scope at the parent, and the merged map is passed to every nested reader so their prefixes
 * also see this element's declarations.
 */
fun ProfileInfo.Companion.fromXmlElement(xmlElement: XmlNode.Element, namespacesFromParent: Map<String, String>): ProfileInfo {
    // Namespace declarations on this element override the ones inherited from the parent.
    val newNamespaces = namespacesFromParent + (xmlElement.attributes.filterKeys { it == "xmlns" || it.startsWith("xmlns:") }
        .mapKeys { it.key.substringAfter(":", "") })
    val type =
        newNamespaces.entries.find { ns -> ns.value == "http://www.w3.org/2001/XMLSchema-instance" }?.key?.let { ns ->
            xmlElement.attributes["$ns:type"]
        }
    // TODO: Honor the xsi:type attribute during deserialization
    return ProfileInfo().apply {
        // Each attribute is copied as text only when present, so absent attributes leave the
        // defaults from the constructor untouched.
        xmlElement.attributes["baseType"]?.also { this.baseType = it }
        xmlElement.attributes["namespace"]?.also { this.namespace = it }
        xmlElement.attributes["name"]?.also { this.name = it }
        xmlElement.attributes["identifier"]?.also { this.identifier = it }
        xmlElement.attributes["label"]?.also { this.label = it }
        xmlElement.attributes["description"]?.also { this.description = it }
        xmlElement.attributes["definition"]?.also { this.definition = it }
        xmlElement.attributes["comment"]?.also { this.comment = it }
        xmlElement.attributes["target"]?.also { this.target = it }
        // String.toBoolean is true only for "true" in any letter case, so "TRUE" gives true while
        // "1" or "yes" gives false.
        xmlElement.attributes["retrievable"]?.also { this.retrievable = it.toBoolean() }
        xmlElement.attributes["primaryCodePath"]?.also { this.primaryCodePath = it }
        xmlElement.attributes["primaryValueSetPath"]?.also { this.primaryValueSetPath = it }
        // Child elements are matched by resolved qualified name, not by raw tag text, so
        // "m:element" counts only when prefix m maps to the modelinfo namespace in the merged map;
        // text nodes and unmatched tags are dropped.
        xmlElement.children.forEach { child ->
            if (child is XmlNode.Element) {
                val childName = xmlAttributeValueToQName(child.tagName, newNamespaces)
                if (childName == QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier")) {
                    // A repeated baseTypeSpecifier child overwrites the earlier one, so the last
                    // one in document order wins.
                    this.baseTypeSpecifier = TypeSpecifier.fromXmlElement(child, newNamespaces)
                }
                else if (childName == QName("urn:hl7-org:elm-modelinfo:r1", "parameter")) {
                    // Repeated children accumulate in document order in the matching inherited
                    // collection.
                    this.parameter.add(TypeParameterInfo.fromXmlElement(child, newNamespaces))
                }
                else if (childName == QName("urn:hl7-org:elm-modelinfo:r1", "element")) {
                    this.element.add(ClassInfoElement.fromXmlElement(child, newNamespaces))
                }
                else if (childName == QName("urn:hl7-org:elm-modelinfo:r1", "contextRelationship")) {
                    // contextRelationship and targetContextRelationship share the RelationshipInfo
                    // reader and differ only by tag name.
                    this.contextRelationship.add(RelationshipInfo.fromXmlElement(child, newNamespaces))
                }
                else if (childName == QName("urn:hl7-org:elm-modelinfo:r1", "targetContextRelationship")) {
                    this.targetContextRelationship.add(RelationshipInfo.fromXmlElement(child, newNamespaces))
                }
                else if (childName == QName("urn:hl7-org:elm-modelinfo:r1", "search")) {
                    this.search.add(SearchInfo.fromXmlElement(child, newNamespaces))
                }
                else if (childName == QName("urn:hl7-org:elm-modelinfo:r1", "inferenceExpression")) {
                    this.inferenceExpression.add(ExpressionInfo.fromXmlElement(child, newNamespaces))
                }
                else if (childName == QName("urn:hl7-org:elm-modelinfo:r1", "constraint")) {
                    this.constraint.add(ConstraintInfo.fromXmlElement(child, newNamespaces))
                }
            }
        }
    }
}

/**
 * Builds the element from non-null properties: each set scalar becomes an attribute and each
 * nested item a child element.
 */
fun ProfileInfo.toXmlElement(tagName: QName, withXsiType: Boolean, namespaces: Map<String, String>, defaultNamespaces: Map<String, String>): XmlNode.Element {
    val attributes = mutableMapOf<String, String>()
    // The xsi:type marker names ProfileInfo in the modelinfo namespace; both the attribute name
    // and its value go through qNameToXmlAttributeValue with the same namespace maps as the tag.
    if (withXsiType) {
        attributes[qNameToXmlAttributeValue(QName("http://www.w3.org/2001/XMLSchema-instance", "type"), namespaces, defaultNamespaces)] = qNameToXmlAttributeValue(QName("urn:hl7-org:elm-modelinfo:r1", "ProfileInfo"), namespaces, defaultNamespaces)
    }
    this.baseType?.also { attributes["baseType"] = it }
    this.namespace?.also { attributes["namespace"] = it }
    this.name?.also { attributes["name"] = it }
    this.identifier?.also { attributes["identifier"] = it }
    this.label?.also { attributes["label"] = it }
    this.description?.also { attributes["description"] = it }
    this.definition?.also { attributes["definition"] = it }
    this.comment?.also { attributes["comment"] = it }
    this.target?.also { attributes["target"] = it }
    // Booleans are written with toString as "true" or "false", which the reader's toBoolean turns
    // back into the same value.
    this._retrievable?.also { attributes["retrievable"] = it.toString() }
    this.primaryCodePath?.also { attributes["primaryCodePath"] = it }
    this.primaryValueSetPath?.also { attributes["primaryValueSetPath"] = it }
    // Children are emitted in a fixed order by kind, baseTypeSpecifier first and constraint last,
    // not in the order they were read.
    val children = mutableListOf<XmlNode>()
    // Nested writers get withXsiType false, so no child carries an xsi:type attribute.
    this.baseTypeSpecifier?.also { children.add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "baseTypeSpecifier"), false, namespaces, defaultNamespaces)) }
    // A null collection, like an empty one, produces no child elements.
    this._parameter?.forEach { children.add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "parameter"), false, namespaces, defaultNamespaces)) }
    this._element?.forEach { children.add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "element"), false, namespaces, defaultNamespaces)) }
    this._contextRelationship?.forEach { children.add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "contextRelationship"), false, namespaces, defaultNamespaces)) }
    this._targetContextRelationship?.forEach { children.add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "targetContextRelationship"), false, namespaces, defaultNamespaces)) }
    this._search?.forEach { children.add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "search"), false, namespaces, defaultNamespaces)) }
    this._inferenceExpression?.forEach { children.add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "inferenceExpression"), false, namespaces, defaultNamespaces)) }
    this._constraint?.forEach { children.add(it.toXmlElement(QName("urn:hl7-org:elm-modelinfo:r1", "constraint"), false, namespaces, defaultNamespaces)) }
    return XmlNode.Element(qNameToXmlAttributeValue(tagName, namespaces, defaultNamespaces), attributes, children)
}

/**
 * Reads a ProfileInfo from a JSON object keyed by property name; keys not handled below are
 * ignored.
 */
fun ProfileInfo.Companion.fromJsonObject(jsonObject: JsonObject): ProfileInfo {
    jsonObject["type"]?.also { type ->
        if (type is JsonPrimitive && type.isString) {
            // TODO: Honor the type attribute to support polymorphism during deserialization
        }
    }
    // Scalar keys are copied only when the value is a non-null JSON primitive; a JSON null, object
    // or array leaves the property as it was, and a number such as 3 is stored as the text "3".
    return ProfileInfo().apply {
        jsonObject["baseType"]?.also { baseType ->
            if (baseType is JsonPrimitive && baseType !is JsonNull) {
                this.baseType = baseType.content
            }
        }
        jsonObject["namespace"]?.also { namespace ->
            if (namespace is JsonPrimitive && namespace !is JsonNull) {
                this.namespace = namespace.content
            }
        }
        jsonObject["name"]?.also { name ->
            if (name is JsonPrimitive && name !is JsonNull) {
                this.name = name.content
            }
        }
        jsonObject["identifier"]?.also { identifier ->
            if (identifier is JsonPrimitive && identifier !is JsonNull) {
                this.identifier = identifier.content
            }
        }
        jsonObject["label"]?.also { label ->
            if (label is JsonPrimitive && label !is JsonNull) {
                this.label = label.content
            }
        }
        jsonObject["description"]?.also { description ->
            if (description is JsonPrimitive && description !is JsonNull) {
                this.description = description.content
            }
        }
        jsonObject["definition"]?.also { definition ->
            if (definition is JsonPrimitive && definition !is JsonNull) {
                this.definition = definition.content
            }
        }
        jsonObject["comment"]?.also { comment ->
            if (comment is JsonPrimitive && comment !is JsonNull) {
                this.comment = comment.content
            }
        }
        jsonObject["target"]?.also { target ->
            if (target is JsonPrimitive && target !is JsonNull) {
                this.target = target.content
            }
        }
        jsonObject["retrievable"]?.also { retrievable ->
            if (retrievable is JsonPrimitive && retrievable !is JsonNull) {
                // Uses the kotlinx boolean accessor, which throws when the primitive's content is
                // not a boolean, such as "yes", instead of defaulting.
                this.retrievable = retrievable.boolean
            }
        }
        jsonObject["primaryCodePath"]?.also { primaryCodePath ->
            if (primaryCodePath is JsonPrimitive && primaryCodePath !is JsonNull) {
                this.primaryCodePath = primaryCodePath.content
            }
        }
        jsonObject["primaryValueSetPath"]?.also { primaryValueSetPath ->
            if (primaryValueSetPath is JsonPrimitive && primaryValueSetPath !is JsonNull) {
                this.primaryValueSetPath = primaryValueSetPath.content
            }
        }
        // baseTypeSpecifier is read only from a JSON object; any other shape is ignored.
        jsonObject["baseTypeSpecifier"]?.also { baseTypeSpecifier ->
            if (baseTypeSpecifier is JsonObject) {
                this.baseTypeSpecifier = TypeSpecifier.fromJsonObject(baseTypeSpecifier)
            }
        }
        // List keys must hold arrays; array items that are not objects are skipped, so [{...}, 5,
        // {...}] adds two parameters.
        jsonObject["parameter"]?.also { parameter ->
            if (parameter is JsonArray) {
                parameter.forEach { value ->
                    if (value is JsonObject){
                        // Items are appended after any already in the collection, keeping array
                        // order.
                        this.parameter.add(TypeParameterInfo.fromJsonObject(value))
                    }
                }
            }
        }
        jsonObject["element"]?.also { element ->
            if (element is JsonArray) {
                element.forEach { value ->
                    if (value is JsonObject){
                        this.element.add(ClassInfoElement.fromJsonObject(value))
                    }
                }
            }
        }
        jsonObject["contextRelationship"]?.also { contextRelationship ->
            if (contextRelationship is JsonArray) {
                contextRelationship.forEach { value ->
                    if (value is JsonObject){
                        this.contextRelationship.add(RelationshipInfo.fromJsonObject(value))
                    }
                }
            }
        }
        jsonObject["targetContextRelationship"]?.also { targetContextRelationship ->
            if (targetContextRelationship is JsonArray) {
                targetContextRelationship.forEach { value ->
                    if (value is JsonObject){
                        this.targetContextRelationship.add(RelationshipInfo.fromJsonObject(value))
                    }
                }
            }
        }
        jsonObject["search"]?.also { search ->
            if (search is JsonArray) {
                search.forEach { value ->
                    if (value is JsonObject){
                        this.search.add(SearchInfo.fromJsonObject(value))
                    }
                }
            }
        }
        jsonObject["inferenceExpression"]?.also { inferenceExpression ->
            if (inferenceExpression is JsonArray) {
                inferenceExpression.forEach { value ->
                    if (value is JsonObject){
                        this.inferenceExpression.add(ExpressionInfo.fromJsonObject(value))
                    }
                }
            }
        }
        jsonObject["constraint"]?.also { constraint ->
            if (constraint is JsonArray) {
                constraint.forEach { value ->
                    if (value is JsonObject){
                        this.constraint.add(ConstraintInfo.fromJsonObject(value))
                    }
                }
            }
        }
    }
}

/**
 * Writes a ProfileInfo as a JSON object; withType adds a "type" key with the value "ProfileInfo".
 */
fun ProfileInfo.toJsonObject(withType: Boolean): JsonObject {
    // Inside buildMap, this is the map under construction and this@toJsonObject is the ProfileInfo
    // being written.
    return JsonObject(buildMap<String, JsonElement> {
        if (withType) {
            this["type"] = JsonPrimitive("ProfileInfo")
        }
        // Null scalars are left out entirely rather than written as JSON null.
        this@toJsonObject.baseType?.also { this["baseType"] = JsonPrimitive(it) }
        this@toJsonObject.namespace?.also { this["namespace"] = JsonPrimitive(it) }
        this@toJsonObject.name?.also { this["name"] = JsonPrimitive(it) }
        this@toJsonObject.identifier?.also { this["identifier"] = JsonPrimitive(it) }
        this@toJsonObject.label?.also { this["label"] = JsonPrimitive(it) }
        this@toJsonObject.description?.also { this["description"] = JsonPrimitive(it) }
        this@toJsonObject.definition?.also { this["definition"] = JsonPrimitive(it) }
        this@toJsonObject.comment?.also { this["comment"] = JsonPrimitive(it) }
        this@toJsonObject.target?.also { this["target"] = JsonPrimitive(it) }
        // retrievable is written as a JSON boolean, which the reader's boolean accessor accepts.
        this@toJsonObject._retrievable?.also { this["retrievable"] = JsonPrimitive(it) }
        this@toJsonObject.primaryCodePath?.also { this["primaryCodePath"] = JsonPrimitive(it) }
        this@toJsonObject.primaryValueSetPath?.also { this["primaryValueSetPath"] = JsonPrimitive(it) }
        // Nested objects are written with withType false, so they carry no "type" key.
        this@toJsonObject.baseTypeSpecifier?.also { this["baseTypeSpecifier"] = it.toJsonObject(false) }
        // Unlike scalars, every list key is always written, as [] when the collection is null or
        // empty; the reader adds nothing for [], so such keys are harmless on the way back in.
        this["parameter"] = JsonArray(this@toJsonObject._parameter?.map { it.toJsonObject(false) } ?: listOf())
        this["element"] = JsonArray(this@toJsonObject._element?.map { it.toJsonObject(false) } ?: listOf())
        this["contextRelationship"] = JsonArray(this@toJsonObject._contextRelationship?.map { it.toJsonObject(false) } ?: listOf())
        this["targetContextRelationship"] = JsonArray(this@toJsonObject._targetContextRelationship?.map { it.toJsonObject(false) } ?: listOf())
        this["search"] = JsonArray(this@toJsonObject._search?.map { it.toJsonObject(false) } ?: listOf())
        this["inferenceExpression"] = JsonArray(this@toJsonObject._inferenceExpression?.map { it.toJsonObject(false) } ?: listOf())
        this["constraint"] = JsonArray(this@toJsonObject._constraint?.map { it.toJsonObject(false) } ?: listOf())
    })
}
