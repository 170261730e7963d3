/*
 * Describes a named type, with an optional namespace and target, on top of the state inherited
 * from TypeInfo. Setters return this so calls can be chained, and equality and hashing extend the
 * inherited versions with the three added properties.
 */
package org.hl7.elm_modelinfo.r1

open class SimpleTypeInfo : TypeInfo() {
    /**
     * Gets or sets the namespace to which the data type is scoped
     */
    var namespace: String? = null

    /**
     * Gets or sets the name of the data type
     */
    var name: String? = null

    /**
     * Gets or sets the target of the type
     */
    var target: String? = null

    open fun withNamespace(value: String?): SimpleTypeInfo {
        this.namespace = value
        return this
    }

    open fun withName(value: String?): SimpleTypeInfo {
        this.name = value
        return this
    }

    open fun withTarget(value: String?): SimpleTypeInfo {
        this.target = value
        return this
    }

    /**
     * Overridden only to narrow the return type, so a chain such as
     * withName(...).withBaseType(...).withTarget(...) stays typed as SimpleTypeInfo.
     */
    override fun withBaseType(value: String?): SimpleTypeInfo {
        this.baseType = value
        return this
    }

    override fun withBaseTypeSpecifier(value: TypeSpecifier?): SimpleTypeInfo {
        this.baseTypeSpecifier = value
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (other is SimpleTypeInfo) {
            // The inherited comparison runs first, so any difference that the inherited equals
            // finds makes the result false before the added properties are compared.
            if (!super.equals(other)) {
                return false
            }

            if (this.namespace != other.namespace) {
                return false
            }

            if (this.name != other.name) {
                return false
            }

            if (this.target != other.target) {
                return false
            }

            return true
        }

        return false
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Folds the three added properties into the inherited hash; a null property adds 0 through
        // Kotlin's hashCode on nullable values.
        result = 31 * result + namespace.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + target.hashCode()
        return result
    }

    companion object
}
