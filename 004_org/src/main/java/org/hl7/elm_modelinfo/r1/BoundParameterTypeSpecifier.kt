/*
 * Holds a type specifier that ties a named parameter to a bound type and an optional element type
 * specifier. Each field can be set directly or through the chainable with* methods, which change
 * and return the same instance. Equality and hashing build on TypeSpecifier's own, so two
 * instances are equal only when the inherited check passes and all three fields match.
 */
package org.hl7.elm_modelinfo.r1

/**
 * Binds a parameter (e.g. List<#list_element>) to a element (#element). List of Tuple<T> would
 * bind to List<T>
 */
open class BoundParameterTypeSpecifier: TypeSpecifier {
    var parameterName: String? = null
    var boundType: String? = null
    var elementTypeSpecifier: TypeSpecifier? = null

    constructor()

    open fun withParameterName(value: String?): BoundParameterTypeSpecifier {
        this.parameterName = value
        return this
    }

    open fun withBoundType(value: String?): BoundParameterTypeSpecifier {
        this.boundType = value
        return this
    }

    open fun withElementTypeSpecifier(value: TypeSpecifier?): BoundParameterTypeSpecifier {
        this.elementTypeSpecifier = value
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (other !is BoundParameterTypeSpecifier) {
            return false
        }

        if (!super.equals(other)) {
            return false
        }

        if (this.parameterName != other.parameterName) {
            return false
        }

        if (this.boundType != other.boundType) {
            return false
        }

        if (this.elementTypeSpecifier != other.elementTypeSpecifier) {
            return false
        }

        return true
    }

    /**
     * Folds in the same three fields that equals compares, with 0 standing for null, so objects
     * that equal each other also hash alike.
     */
    override fun hashCode(): Int {
        var result = 0

        result = super.hashCode()

        result = 31 * result + (this.parameterName?.hashCode() ?: 0)

        result = 31 * result + (this.boundType?.hashCode() ?: 0)

        result = 31 * result + (this.elementTypeSpecifier?.hashCode() ?: 0)

        return result
    }

    companion object
}
