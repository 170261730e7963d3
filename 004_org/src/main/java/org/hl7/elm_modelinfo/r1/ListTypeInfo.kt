/*
 * Holds a list type description, made of an element type name and an optional element type
 * specifier, on top of the base type data inherited from TypeInfo, with chainable setters and
 * value equality.
 */
package org.hl7.elm_modelinfo.r1

/**
 * Defines a list type.
 */
open class ListTypeInfo : TypeInfo() {
    companion object
    var elementType: String? = null
    open fun withElementType(value: String?): ListTypeInfo {
        this.elementType = value
        return this
    }
    /**
     * This override only narrows the return type, so a chain such as
     * withBaseType("X").withElementType("Y") keeps the ListTypeInfo type.
     */
    override fun withBaseType(value: String?): ListTypeInfo {
        this.baseType = value
        return this
    }
    var elementTypeSpecifier: TypeSpecifier? = null
    open fun withElementTypeSpecifier(value: TypeSpecifier?): ListTypeInfo {
        this.elementTypeSpecifier = value
        return this
    }
    override fun withBaseTypeSpecifier(value: TypeSpecifier?): ListTypeInfo {
        this.baseTypeSpecifier = value
        return this
    }
override fun equals(other: Any?): Boolean {
        if (other !is ListTypeInfo) {
            return false
        }
        // The other object must be a ListTypeInfo, so a plain TypeInfo never equals one, and the
        // inherited fields must match before the list fields are compared.
        if (!super.equals(other)) {
            return false
        }
        if (this.elementType != other.elementType) {
            return false
        }
        if (this.elementTypeSpecifier != other.elementTypeSpecifier) {
            return false
        }
        return true
    }
    override fun hashCode(): Int {
        var result = 0
        result = super.hashCode()
        // Kotlin's hashCode on a null String? gives 0, so unset fields still hash. The same fields
        // as in equals are combined, which keeps the two consistent.
        result = 31 * result + this.elementType.hashCode()
        result = 31 * result + this.elementTypeSpecifier.hashCode()
        return result
    }
}
