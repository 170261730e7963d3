/*
 * Holds a list's element type as a plain type name, a nested specifier, or both. It has chainable
 * setters and value equality built on the base class's own equality.
 */
package org.hl7.elm_modelinfo.r1

open class ListTypeSpecifier : TypeSpecifier() {
    var elementType: String? = null
    var elementTypeSpecifier: TypeSpecifier? = null
    open fun withElementType(value: String?) = apply {
        this.elementType = value
    }
    open fun withElementTypeSpecifier(value: TypeSpecifier?) = apply {
        this.elementTypeSpecifier = value
    }
    /**
     * Equal only when the base class's fields match and both element fields match; two nulls count
     * as a match.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ListTypeSpecifier) return false
        if (!super.equals(other)) return false
        if (this.elementType != other.elementType) return false
        if (this.elementTypeSpecifier != other.elementTypeSpecifier) return false
        return true
    }
    /**
     * Starts from the base hash and folds in each element field with the factor 31, using 0 for a
     * null field.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (this.elementType?.hashCode() ?: 0)
        result = 31 * result + (this.elementTypeSpecifier?.hashCode() ?: 0)
        return result
    }
    companion object
}
