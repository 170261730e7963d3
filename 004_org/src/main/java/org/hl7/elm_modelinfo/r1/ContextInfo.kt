/*
 * Holds four nullable context properties that can be set directly or through chained with-methods,
 * and compares instances field by field so that equal instances hash alike.
 */
package org.hl7.elm_modelinfo.r1

open class ContextInfo {
    var name: String? = null
    var keyElement: String? = null
    var birthDateElement: String? = null
    var contextType: NamedTypeSpecifier? = null

    /**
     * Each with-method assigns its field and returns this same instance, so calls can chain, and
     * passing null clears the field.
     */
    fun withName(value: String?) = apply { this.name = value }
    fun withKeyElement(value: String?) = apply { this.keyElement = value }
    fun withBirthDateElement(value: String?) = apply { this.birthDateElement = value }
    fun withContextType(value: NamedTypeSpecifier?) = apply { this.contextType = value }

    /**
     * Only another ContextInfo can be equal, and then only when all four fields match, with null
     * matching null.
     */
    override fun equals(other: Any?): Boolean {
        when (other) {
            is ContextInfo -> {
                if (this.name != other.name) {
                    return false
                }
                if (this.keyElement != other.keyElement) {
                    return false
                }
                if (this.birthDateElement != other.birthDateElement) {
                    return false
                }
                if (this.contextType != other.contextType) {
                    return false
                }
                return true
            }
            else -> return false
        }
    }

    /**
     * Folds the fields in declaration order with multiplier 31 and treats null as 0, so all-null
     * fields give 0.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (keyElement?.hashCode() ?: 0)
        result = 31 * result + (birthDateElement?.hashCode() ?: 0)
        result = 31 * result + (contextType?.hashCode() ?: 0)
        return result
    }

    companion object
}
