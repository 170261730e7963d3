/*
 * Holds a conversion's function name and its source and target types. Each type is given both as a
 * name string and as a TypeSpecifier. Equality and hashing cover all five fields.
 */
package org.hl7.elm_modelinfo.r1

/**
 * A conversion between two types of the model, done by the named function.
 */
open class ConversionInfo {
    var functionName: String? = null
    var fromType: String? = null
    var toType: String? = null
    var fromTypeSpecifier: TypeSpecifier? = null
    var toTypeSpecifier: TypeSpecifier? = null

    override fun equals(other: Any?): Boolean {
        if (other !is ConversionInfo) return false
        if (this.functionName != other.functionName) return false
        if (this.fromType != other.fromType) return false
        if (this.toType != other.toType) return false
        if (this.fromTypeSpecifier != other.fromTypeSpecifier) return false
        if (this.toTypeSpecifier != other.toTypeSpecifier) return false
        return true
    }

    override fun hashCode(): Int {
        // Fields are hashed in the order equals checks them, and a null field adds 0. With only
        // toType set, the result is toType.hashCode() * 961.
        var result = 0
        result = 31 * result + (functionName?.hashCode() ?: 0)
        result = 31 * result + (fromType?.hashCode() ?: 0)
        result = 31 * result + (toType?.hashCode() ?: 0)
        result = 31 * result + (fromTypeSpecifier?.hashCode() ?: 0)
        result = 31 * result + (toTypeSpecifier?.hashCode() ?: 0)
        return result
    }

    companion object
}
