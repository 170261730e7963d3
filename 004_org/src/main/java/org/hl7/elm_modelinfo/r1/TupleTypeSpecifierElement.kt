/*
 * Pairs an element name with its type specifier, offers setters that return this for chaining, and
 * compares by both fields.
 */
package org.hl7.elm_modelinfo.r1

open class TupleTypeSpecifierElement {
    // Fields
    var name: String? = null
    var elementType: TypeSpecifier? = null

    // Builder methods
    open fun withName(value: String?): TupleTypeSpecifierElement {
        name = value
        return this
    }
    open fun withElementType(value: TypeSpecifier?): TupleTypeSpecifierElement {
        elementType = value
        return this
    }

    // Equality
    override fun equals(other: Any?): Boolean {
        if (other !is TupleTypeSpecifierElement) return false
        if (name != other.name) return false
        if (elementType != other.elementType) return false
        return true
    }
    override fun hashCode(): Int {
        var result = 0
        // A null field contributes 0; with both fields null the hash is 31*(31*0+0)+0 = 0.
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (elementType?.hashCode() ?: 0)
        return result
    }

    companion object
}
