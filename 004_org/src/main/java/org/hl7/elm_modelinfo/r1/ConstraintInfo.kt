/*
 * Models a constraint in the same model-info schema: four optional string attributes plus a lazily
 * created list of expressions, with XML and JSON converters shaped like those of ClassInfoElement,
 * which holds a list of these. Parsing merges the element's namespace declarations into the
 * parent's map and hands each expression child to ExpressionInfo's converter. Serializing writes
 * non-null strings as attributes or keys and each expression as a nested element or array entry.
 */
package org.hl7.elm_modelinfo.r1

import java.util.Objects
import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

@Suppress("ConflictingExtensionProperty")
open class ConstraintInfo {

    var name: String? = null

    var severity: String? = null

    var description: String? = null

    var message: String? = null

    /**
     * Stays null until expression is read or assigned. toXmlElement and toJsonObject read this
     * field directly, so serialization does not create a list.
     */
    internal var _expression: MutableList<ExpressionInfo>? = null

    // Backing list is created on first access
    var expression: MutableList<ExpressionInfo>
        get() {
                if (this._expression == null) {
                    this._expression = mutableListOf()
                }
                return this._expression!!
            }
			set(value) {
                // Stores the given list itself, without copying.
                this._expression = value
            }

    open fun withName(value: String?): ConstraintInfo {
            this.name = value
            return this
        }

    open fun withSeverity(value: String?): ConstraintInfo {
            this.severity = value
            return this
        }

    open fun withDescription(value: String?): ConstraintInfo {
            this.description = value
            return this
        }

    open fun withMessage(value: String?): ConstraintInfo {
            this.message = value
            return this
        }

    /**
     * Copies values into a new list, so the caller's list stays independent of this object.
     */
    open fun withExpression(values: List<ExpressionInfo>): ConstraintInfo {
        this.expression = values.toMutableList()
        return this
    }

	/**
	 * Uses Objects.equals on each field. expression goes through its getter, so a never-created
	 * list equals an empty one, and the comparison creates both backing lists.
	 */
	override fun equals(other: Any?): Boolean {
        if (other is ConstraintInfo) {
            if (!Objects.equals(this.name, other.name)) {
                return false
            }
            if (!Objects.equals(this.severity, other.severity)) {
                return false
            }
            if (!Objects.equals(this.description, other.description)) {
                return false
            }
            if (!Objects.equals(this.message, other.message)) {
                return false
            }
            if (!Objects.equals(this.expression, other.expression)) {
                return false
            }
            return true
        }
        return false
    }

	/**
	 * Uses the same 31-multiplier fold as ClassInfoElement. With every field null, the result is
	 * 1, the hash of the empty expression list.
	 */
	override fun hashCode(): Int {
        var result: Int = 0
        result = (31 * result)+ (this.name?.hashCode()?: 0)
        result = (31 * result)+ (this.severity?.hashCode()?: 0)
        result = (31 * result)+ (this.description?.hashCode()?: 0)
        result = (31 * result)+ (this.message?.hashCode()?: 0)
        result = (31 * result)+ (this.expression.hashCode())
        return result
    }

    companion object
}

fun ConstraintInfo.Companion.fromXmlElement(
    xmlElement: XmlNode.Element,
    namespacesFromParent: Map<String, String>
): ConstraintInfo {
    // Holds this element's own xmlns declarations keyed by prefix, with the empty key for the
    // default namespace. Because they are added after the parent's entries, they win in the merged
    // map.
    val namespaceOverrides = xmlElement.attributes
        .filter { it.key == "xmlns" || it.key.startsWith("xmlns:") }
        .map { Pair(it.key.substringAfter(":", ""), it.value) }
        .toMap()
    val namespaces = namespacesFromParent + namespaceOverrides
    val xsiPrefix = namespaces.entries
        .filter { it.value == "http://www.w3.org/2001/XMLSchema-instance" }
            .firstOrNull()
            ?.let { it.key }
    val xsiTypeAttribute = xsiPrefix?.let { xmlElement.attributes["$it:type"] }

    val pojo = ConstraintInfo()
    // Each attribute is copied only when present, so absent ones stay null.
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
    // Only element children whose resolved name is the expression QName are read, and they are
    // appended in document order; all other nodes are ignored.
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
    if (withXsiType) {
        // When requested, adds an xsi:type attribute naming ConstraintInfo, with both the name and
        // the value rendered as prefixed names.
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
    // Each expression becomes a child element without xsi:type; a null or empty list produces no
    // children.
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
    // Missing keys, JSON nulls and wrongly shaped values leave fields null. content turns any
    // other primitive, number or boolean included, into its text.
    jsonObject["name"]?.apply {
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
    // Only an array is read; entries that are not objects are dropped, and the rest are appended
    // in order.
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
    // expression is always written, as an empty array when there are none.
    map["expression"] = JsonArray(_expression?.map { it.toJsonObject(false) } ?: listOf())
    return JsonObject(map)
}
