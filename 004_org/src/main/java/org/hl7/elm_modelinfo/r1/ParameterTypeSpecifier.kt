/*
 * Models a type specifier that adds one optional parameter name to the state held by
 * TypeSpecifier. The fluent setter returns the same instance, and equality and hashing combine the
 * superclass result with that name.
 */
package org.hl7.elm_modelinfo.r1

open class ParameterTypeSpecifier : TypeSpecifier() {
    var parameterName: kotlin.String? = null

    public open fun withParameterName(`value`: kotlin.String?): ParameterTypeSpecifier {
        this.parameterName = value
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (other is ParameterTypeSpecifier) {
            if (!super.equals(other)) {
                return false
            }
            if (parameterName != other.parameterName) {
                return false
            }
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (parameterName?.hashCode() ?: 0)
        return result
    }

    public companion object
}
