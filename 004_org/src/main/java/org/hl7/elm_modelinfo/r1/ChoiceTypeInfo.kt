package org.hl7.elm_modelinfo.r1

/**
 * Defines a choice type and the allowed subtypes to that choice type in ELM
 */
open class ChoiceTypeInfo : TypeInfo {
    internal var _type: MutableList<TypeSpecifier>? = null
    /**
     * The getter never returns null: on first read it stores and returns a new empty list. The
     * setter keeps the list it is given without copying it.
     */
    var type: MutableList<TypeSpecifier>
        get() {
            if (_type == null) {
                _type = mutableListOf()
            }
            return _type!!
        }
        set(value) { _type = value }
    internal var _choice: MutableList<TypeSpecifier>? = null
    var choice: MutableList<TypeSpecifier>
        get() {
            if (_choice == null) {
                _choice = mutableListOf()
            }
            return _choice!!
        }
        set(value) { _choice = value }

    constructor()

    override fun withBaseType(value: String?): ChoiceTypeInfo {
        this.baseType = value
        return this
    }

    /**
     * This copies the given values into a new list, so later changes to the caller's list do not
     * show up here.
     */
    open fun withType(values: List<TypeSpecifier>): ChoiceTypeInfo {
        this.type = values.toMutableList()
        return this
    }

    open fun withChoice(values: List<TypeSpecifier>): ChoiceTypeInfo {
        this.choice = values.toMutableList()
        return this
    }

    override fun withBaseTypeSpecifier(value: TypeSpecifier?): ChoiceTypeInfo {
        this.baseTypeSpecifier = value
        return this
    }

    /**
     * Both lists are compared through their getters, so a list never set and an empty list are
     * equal. Order matters in the comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ChoiceTypeInfo) {
            return false
        }

        if (!super.equals(other)) {
            return false
        }

        if (this.type != other.type) {
            return false
        }

        if (this.choice != other.choice) {
            return false
        }

        return true
    }

    /**
     * Reading the lists through the getters gives an unset list and an empty list the same hash,
     * consistent with equals. As a side effect, it allocates both lists.
     */
    override fun hashCode(): Int {
        var result = 0

        result = super.hashCode()

        val type = this.type
        result = 31 * result + type.hashCode()

        val choice = this.choice
        result = 31 * result + choice.hashCode()

        return result
    }

    companion object
}
