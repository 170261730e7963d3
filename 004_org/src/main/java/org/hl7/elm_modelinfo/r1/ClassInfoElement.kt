/*
 * Models one element of a class in the urn:hl7-org:elm-modelinfo:r1 schema as a mutable object,
 * and converts it to and from an XmlNode tree and kotlinx JSON objects. It holds nullable scalar
 * attributes, three optional nested objects and a lazily created list of constraints. Callers fill
 * an instance through the fluent with* setters or the properties, then call toXmlElement or
 * toJsonObject; the Companion factories do the reverse. Scalars travel as XML attributes or JSON
 * primitives. typeSpecifier, elementTypeSpecifier, binding and each constraint are handed to their
 * own types' converters with the same namespace maps. A null field is omitted on output and stays
 * null on input when its attribute or key is absent.
 */
package org.hl7.elm_modelinfo.r1

import java.util.Objects
import javax.xml.namespace.QName
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import org.calleren.cql.shared.serializing.XmlNode
import org.calleren.cql.shared.serializing.qNameToXmlAttributeValue
import org.calleren.cql.shared.serializing.xmlAttributeValueToQName

@Suppress("ConflictingExtensionProperty")
open class ClassInfoElement {

    var name: String? = null

    var type: String? = null

    var elementType: String? = null

    /**
     * Nullable Booleans here and in oneBased and mustSupport keep "absent" apart from false. Null
     * is skipped when writing, and parsing sets them only when the attribute or key is present.
     */
    var prohibited: Boolean? = null

    var oneBased: Boolean? = null

    var target: String? = null

    var label: String? = null

    var description: String? = null

    var definition: String? = null

    var comment: String? = null

    /**
     * min is an Int, parsed with toInt in XML and int in JSON, so a non-numeric value makes
     * parsing throw. max stays a String and is copied through unchanged in both formats.
     */
    var min: Int? = null

    var max: String? = null

    var mustSupport: Boolean? = null

    var typeSpecifier: TypeSpecifier? = null

    var elementTypeSpecifier: TypeSpecifier? = null

    var binding: BindingInfo? = null

    /**
     * Backing store for constraint. It stays null until the getter is read or a list is assigned.
     * The serializers read this field directly, so writing an element does not create a list as a
     * side effect.
     */
    internal var _constraint: MutableList<ConstraintInfo>? = null

    // Backing list is created on first access
    var constraint: MutableList<ConstraintInfo>
        get() {
                if (this._constraint == null) {
                    this._constraint = mutableListOf()
                }
                return this._constraint!!
            }
			set(value) {
                // Stores the caller's list itself, not a copy, so later changes to that list show
                // through this element.
                this._constraint = value
            }

    /**
     * Like the other with* methods, this assigns and returns the same instance so calls can be
     * chained, and it is open so subclasses can override it.
     */
    open fun withName(value: String?): ClassInfoElement {
            this.name = value
            return this
        }

    open fun withType(value: String?): ClassInfoElement {
            this.type = value
            return this
        }

    open fun withElementType(value: String?): ClassInfoElement {
            this.elementType = value
            return this
        }

    /**
     * Java-bean style reader that returns the nullable field as is, so null means the value was
     * never set.
     */
    fun isProhibited(): Boolean? {
            return this.prohibited
        }

    open fun withProhibited(value: Boolean?): ClassInfoElement {
            this.prohibited = value
            return this
        }

    fun isOneBased(): Boolean? {
            return this.oneBased
        }

    open fun withOneBased(value: Boolean?): ClassInfoElement {
            this.oneBased = value
            return this
        }

    open fun withTarget(value: String?): ClassInfoElement {
            this.target = value
            return this
        }

    open fun withLabel(value: String?): ClassInfoElement {
            this.label = value
            return this
        }

    open fun withDescription(value: String?): ClassInfoElement {
            this.description = value
            return this
        }

    open fun withDefinition(value: String?): ClassInfoElement {
            this.definition = value
            return this
        }

    open fun withComment(value: String?): ClassInfoElement {
            this.comment = value
            return this
        }

    open fun withMin(value: Int?): ClassInfoElement {
            this.min = value
            return this
        }

    open fun withMax(value: String?): ClassInfoElement {
            this.max = value
            return this
        }

    fun isMustSupport(): Boolean? {
            return this.mustSupport
        }

    open fun withMustSupport(value: Boolean?): ClassInfoElement {
            this.mustSupport = value
            return this
        }

    open fun withTypeSpecifier(value: TypeSpecifier?): ClassInfoElement {
            this.typeSpecifier = value
            return this
        }

    open fun withElementTypeSpecifier(value: TypeSpecifier?): ClassInfoElement {
            this.elementTypeSpecifier = value
            return this
        }

    open fun withBinding(value: BindingInfo?): ClassInfoElement {
            this.binding = value
            return this
        }

    /**
     * Copies values into a new mutable list, so later changes to the argument do not reach this
     * element, unlike assigning constraint directly.
     */
    open fun withConstraint(values: List<ConstraintInfo>): ClassInfoElement {
        this.constraint = values.toMutableList()
        return this
    }

	/**
	 * Compares all seventeen properties with Objects.equals, which treats two nulls as equal.
	 * constraint is read through its getter, so an element whose list was never created equals one
	 * with an empty list, and the comparison creates both backing lists.
	 */
	override fun equals(other: Any?): Boolean {
        if (other is ClassInfoElement) {
            if (!Objects.equals(this.name, other.name)) {
                return false
            }
            if (!Objects.equals(this.type, other.type)) {
                return false
            }
            if (!Objects.equals(this.elementType, other.elementType)) {
                return false
            }
            if (!Objects.equals(this.prohibited, other.prohibited)) {
                return false
            }
            if (!Objects.equals(this.oneBased, other.oneBased)) {
                return false
            }
            if (!Objects.equals(this.target, other.target)) {
                return false
            }
            if (!Objects.equals(this.label, other.label)) {
                return false
            }
            if (!Objects.equals(this.description, other.description)) {
                return false
            }
            if (!Objects.equals(this.definition, other.definition)) {
                return false
            }
            if (!Objects.equals(this.comment, other.comment)) {
                return false
            }
            if (!Objects.equals(this.min, other.min)) {
                return false
            }
            if (!Objects.equals(this.max, other.max)) {
                return false
            }
            if (!Objects.equals(this.mustSupport, other.mustSupport)) {
                return false
            }
            if (!Objects.equals(this.typeSpecifier, other.typeSpecifier)) {
                return false
            }
            if (!Objects.equals(this.elementTypeSpecifier, other.elementTypeSpecifier)) {
                return false
            }
            if (!Objects.equals(this.binding, other.binding)) {
                return false
            }
            if (!Objects.equals(this.constraint, other.constraint)) {
                return false
            }
            return true
        }
        return false
    }

	/**
	 * Folds the fields in the same order as equals with the 31-multiplier scheme, counting null as
	 * 0. When every field is null, the only non-zero term is the empty constraint list's hash of
	 * 1, so the result is 1. Reading constraint here creates the backing list.
	 */
	override fun hashCode(): Int {
        var result: Int = 0
        result = (31 * result)+ (this.name?.hashCode()?: 0)
        result = (31 * result)+ (this.type?.hashCode()?: 0)
        result = (31 * result)+ (this.elementType?.hashCode()?: 0)
        result = (31 * result)+ (this.prohibited?.hashCode()?: 0)
        result = (31 * result)+ (this.oneBased?.hashCode()?: 0)
        result = (31 * result)+ (this.target?.hashCode()?: 0)
        result = (31 * result)+ (this.label?.hashCode()?: 0)
        result = (31 * result)+ (this.description?.hashCode()?: 0)
        result = (31 * result)+ (this.definition?.hashCode()?: 0)
        result = (31 * result)+ (this.comment?.hashCode()?: 0)
        result = (31 * result)+ (this.min?.hashCode()?: 0)
        result = (31 * result)+ (this.max?.hashCode()?: 0)
        result = (31 * result)+ (this.mustSupport?.hashCode()?: 0)
        result = (31 * result)+ (this.typeSpecifier?.hashCode()?: 0)
        result = (31 * result)+ (this.elementTypeSpecifier?.hashCode()?: 0)
        result = (31 * result)+ (this.binding?.hashCode()?: 0)
        result = (31 * result)+ (this.constraint.hashCode())
        return result
    }

    /**
     * Empty companion that lets the extension factories below be called as
     * ClassInfoElement.fromXmlElement and ClassInfoElement.fromJsonObject.
     */
    companion object
}

/**
 * namespacesFromParent maps the prefixes in scope at the parent to their URIs. This element's own
 * declarations are merged on top before child tag names are resolved, and the merged map is passed
 * down to nested converters.
 */
public fun ClassInfoElement.Companion.fromXmlElement(
    xmlElement: XmlNode.Element,
    namespacesFromParent: Map<String, String>,
): ClassInfoElement {
    // Each xmlns attribute becomes a prefix entry: xmlns:xsi yields the key xsi, and a bare xmlns
    // yields the empty key for the default namespace. Map plus applies these after the parent's
    // entries, so a redeclared prefix takes the local URI.
    val namespaces =
        namespacesFromParent +
            xmlElement.attributes
                .filter { it.key == "xmlns" || it.key.startsWith("xmlns:") }
                .map { it.key.substringAfter(":", "") to it.value }
    val type =
        namespaces.entries
            .find {
                it.value == "http://www.w3.org/2001/XMLSchema-instance"
            }?.let { xmlElement.attributes["${it.key}:type"] }
    val element =
        ClassInfoElement()
    xmlElement.attributes["name"]?.let { element.name = it }
    xmlElement.attributes["type"]?.let { element.type = it }
    xmlElement.attributes["elementType"]?.let { element.elementType = it }
    // toBoolean gives true only for the text true in any letter case, so any other text, such as
    // yes or 1, becomes false rather than failing.
    xmlElement.attributes["prohibited"]?.let { element.prohibited = it.toBoolean() }
    xmlElement.attributes["oneBased"]?.let { element.oneBased = it.toBoolean() }
    xmlElement.attributes["target"]?.let { element.target = it }
    xmlElement.attributes["label"]?.let { element.label = it }
    xmlElement.attributes["description"]?.let { element.description = it }
    xmlElement.attributes["definition"]?.let { element.definition = it }
    xmlElement.attributes["comment"]?.let { element.comment = it }
    // toInt throws NumberFormatException on text that is not a decimal Int, which aborts the whole
    // parse.
    xmlElement.attributes["min"]?.let { element.min = it.toInt() }
    xmlElement.attributes["max"]?.let { element.max = it }
    xmlElement.attributes["mustSupport"]?.let { element.mustSupport = it.toBoolean() }
    // Only element children are examined; text and other node kinds are skipped. Each tag is
    // resolved to a QName through the merged namespaces, so matching depends on the URI a prefix
    // maps to, not on the prefix itself.
    xmlElement.children.forEach {
        if (it is XmlNode.Element) {
            val name = it.tagName.xmlAttributeValueToQName(namespaces)
            when (name) {
                // A repeated single-valued child overwrites the earlier one, so the last
                // typeSpecifier, elementTypeSpecifier or binding wins. constraint children append
                // in document order, and any unlisted tag is ignored.
                QName("urn:hl7-org:elm-modelinfo:r1", "typeSpecifier") -> element.typeSpecifier = TypeSpecifier.fromXmlElement(it, namespaces)
                QName("urn:hl7-org:elm-modelinfo:r1", "elementTypeSpecifier") -> element.elementTypeSpecifier = TypeSpecifier.fromXmlElement(it, namespaces)
                QName("urn:hl7-org:elm-modelinfo:r1", "binding") -> element.binding = BindingInfo.fromXmlElement(it, namespaces)
                QName("urn:hl7-org:elm-modelinfo:r1", "constraint") -> element.constraint.add(
                    ConstraintInfo.fromXmlElement(it, namespaces),
                )
            }
        }
    }
    return element
}

/**
 * The namespace maps are passed to every nested converter, so prefixes are chosen the same way
 * across the whole tree.
 */
public fun ClassInfoElement.toXmlElement(
    tagName: QName,
    withXsiType: Boolean,
    namespaces: Map<String, String>,
    defaultNamespaces: Map<String, String>,
): XmlNode.Element {
    val attributes = mutableMapOf<String, String>()
    // When requested, adds an xsi:type attribute naming ClassInfoElement. Both the attribute name
    // and its value are rendered as prefixed names through the namespace maps.
    if (withXsiType) {
        attributes[QName("http://www.w3.org/2001/XMLSchema-instance", "type").qNameToXmlAttributeValue(
            namespaces,
            defaultNamespaces,
        )] = QName("urn:hl7-org:elm-modelinfo:r1", "ClassInfoElement").qNameToXmlAttributeValue(
            namespaces,
            defaultNamespaces,
        )
    }
    name?.let { attributes["name"] = it }
    type?.let { attributes["type"] = it }
    elementType?.let { attributes["elementType"] = it }
    // Booleans and min are written with toString, which gives true or false and decimal digits;
    // fromXmlElement reads these back.
    prohibited?.let { attributes["prohibited"] = it.toString() }
    oneBased?.let { attributes["oneBased"] = it.toString() }
    target?.let { attributes["target"] = it }
    label?.let { attributes["label"] = it }
    description?.let { attributes["description"] = it }
    definition?.let { attributes["definition"] = it }
    comment?.let { attributes["comment"] = it }
    min?.let { attributes["min"] = it.toString() }
    max?.let { attributes["max"] = it }
    mustSupport?.let { attributes["mustSupport"] = it.toString() }

    // Children are emitted in a fixed order: typeSpecifier, elementTypeSpecifier, binding, then
    // each constraint in list order. Nested elements are never given xsi:type.
    val children = mutableListOf<XmlNode>()
    typeSpecifier?.let {
        children.add(
            it.toXmlElement(
                QName("urn:hl7-org:elm-modelinfo:r1", "typeSpecifier"),
                false,
                namespaces,
                defaultNamespaces,
            ),
        )
    }
    elementTypeSpecifier?.let {
        children.add(
            it.toXmlElement(
                QName("urn:hl7-org:elm-modelinfo:r1", "elementTypeSpecifier"),
                false,
                namespaces,
                defaultNamespaces,
            ),
        )
    }
    binding?.let {
        children.add(
            it.toXmlElement(
                QName("urn:hl7-org:elm-modelinfo:r1", "binding"),
                false,
                namespaces,
                defaultNamespaces,
            ),
        )
    }
    // Reads the backing field, so serializing a fresh element does not create an empty list. Both
    // null and empty produce no constraint children.
    _constraint?.forEach {
        children.add(
            it.toXmlElement(
                QName("urn:hl7-org:elm-modelinfo:r1", "constraint"),
                false,
                namespaces,
                defaultNamespaces,
            ),
        )
    }

    // The element's own tag name is rendered through the same namespace maps as the xsi:type
    // names.
    return XmlNode.Element(tagName.qNameToXmlAttributeValue(namespaces, defaultNamespaces), attributes, children)
}

/**
 * Every key is optional. A missing key, a JSON null or a value of the wrong shape leaves the
 * matching field null.
 */
public fun ClassInfoElement.Companion.fromJsonObject(jsonObject: JsonObject): ClassInfoElement {
    val typeValue = jsonObject["type"]?.let { it is JsonPrimitive && it.isString }
    val element =
        ClassInfoElement()
    (jsonObject["name"]).let {
        // content returns the primitive's text, so a number or boolean given for a string field is
        // stored as its text; for example, 5 becomes "5".
        if (it is JsonPrimitive && it !is JsonNull) {
            element.name = it.content
        }
    }
    (jsonObject["type"]).let {
        if (it is JsonPrimitive && it !is JsonNull) {
            element.type = it.content
        }
    }
    (jsonObject["elementType"]).let {
        if (it is JsonPrimitive && it !is JsonNull) {
            element.elementType = it.content
        }
    }
    (jsonObject["prohibited"]).let {
        if (it is JsonPrimitive && it !is JsonNull) {
            // boolean throws when the content cannot be read as a boolean, so a value such as
            // "yes" fails the whole parse; the same holds for oneBased and mustSupport.
            element.prohibited = it.boolean
        }
    }
    (jsonObject["oneBased"]).let {
        if (it is JsonPrimitive && it !is JsonNull) {
            element.oneBased = it.boolean
        }
    }
    (jsonObject["target"]).let {
        if (it is JsonPrimitive && it !is JsonNull) {
            element.target = it.content
        }
    }
    (jsonObject["label"]).let {
        if (it is JsonPrimitive && it !is JsonNull) {
            element.label = it.content
        }
    }
    (jsonObject["description"]).let {
        if (it is JsonPrimitive && it !is JsonNull) {
            element.description = it.content
        }
    }
    (jsonObject["definition"]).let {
        if (it is JsonPrimitive && it !is JsonNull) {
            element.definition = it.content
        }
    }
    (jsonObject["comment"]).let {
        if (it is JsonPrimitive && it !is JsonNull) {
            element.comment = it.content
        }
    }
    (jsonObject["min"]).let {
        if (it is JsonPrimitive && it !is JsonNull) {
            // int throws when the content is not a whole number within Int range, so a value such
            // as 1.5 fails the parse.
            element.min = it.int
        }
    }
    (jsonObject["max"]).let {
        if (it is JsonPrimitive && it !is JsonNull) {
            element.max = it.content
        }
    }
    (jsonObject["mustSupport"]).let {
        if (it is JsonPrimitive && it !is JsonNull) {
            element.mustSupport = it.boolean
        }
    }
    (jsonObject["typeSpecifier"]).let {
        if (it is JsonObject) {
            element.typeSpecifier = TypeSpecifier.fromJsonObject(it)
        }
    }
    (jsonObject["elementTypeSpecifier"]).let {
        if (it is JsonObject) {
            element.elementTypeSpecifier = TypeSpecifier.fromJsonObject(it)
        }
    }
    (jsonObject["binding"]).let {
        if (it is JsonObject) {
            element.binding = BindingInfo.fromJsonObject(it)
        }
    }
    (jsonObject["constraint"]).let {
        // Only an array is accepted. Entries that are not objects are dropped, and the rest are
        // appended in order through the constraint getter, which creates the list.
        if (it is JsonArray) {
            it.forEach {
                if (it is JsonObject) {
                    element.constraint.add(ConstraintInfo.fromJsonObject(it))
                }
            }
        }
    }
    return element
}

/**
 * Uses the same key names as the XML attributes; null scalars and null nested objects are left
 * out.
 */
public fun ClassInfoElement.toJsonObject(withType: Boolean): JsonObject {
    val attributes = mutableMapOf<String, JsonElement>()
    if (withType) {
        attributes["type"] = JsonPrimitive("ClassInfoElement")
    }
    name?.let { attributes["name"] = JsonPrimitive(it) }
    type?.let { attributes["type"] = JsonPrimitive(it) }
    elementType?.let { attributes["elementType"] = JsonPrimitive(it) }
    prohibited?.let { attributes["prohibited"] = JsonPrimitive(it) }
    oneBased?.let { attributes["oneBased"] = JsonPrimitive(it) }
    target?.let { attributes["target"] = JsonPrimitive(it) }
    label?.let { attributes["label"] = JsonPrimitive(it) }
    description?.let { attributes["description"] = JsonPrimitive(it) }
    definition?.let { attributes["definition"] = JsonPrimitive(it) }
    comment?.let { attributes["comment"] = JsonPrimitive(it) }
    min?.let { attributes["min"] = JsonPrimitive(it) }
    max?.let { attributes["max"] = JsonPrimitive(it) }
    mustSupport?.let { attributes["mustSupport"] = JsonPrimitive(it) }
    // Nested objects are written without their own type marker.
    typeSpecifier?.let { attributes["typeSpecifier"] = it.toJsonObject(false) }
    elementTypeSpecifier?.let { attributes["elementTypeSpecifier"] = it.toJsonObject(false) }
    binding?.let { attributes["binding"] = it.toJsonObject(false) }
    // Unlike the other fields, constraint is always present, as an empty array when the list is
    // null or empty.
    attributes["constraint"] = JsonArray(_constraint?.map { it.toJsonObject(false) } ?: listOf())
    return JsonObject(attributes)
}
