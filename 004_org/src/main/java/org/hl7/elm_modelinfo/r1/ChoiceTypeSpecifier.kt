package org.hl7.elm_modelinfo.r1

public open class ChoiceTypeSpecifier : TypeSpecifier() {
    /**
     * This stays null until choice is first read or set. The getter then creates the list, so
     * callers never see null.
     */
    internal var _choice: MutableList<TypeSpecifier>? = null
    public var choice: MutableList<TypeSpecifier>
        get() {
            if (_choice === null) {
                _choice = mutableListOf<TypeSpecifier>()
            }

            return _choice!!
        }
        set(`value`) {
           _choice = `value`
        }

    public open infix fun withChoice(values: List<TypeSpecifier>):
            ChoiceTypeSpecifier {
               // The values are copied, so later changes to the caller's list do not reach this
               // object.
               this.choice = values.toMutableList()
                return this
            }

    public companion object {
    }

    override operator fun equals(other: Any?): Boolean {
        if (other is ChoiceTypeSpecifier) {
            if (!super.equals(other)) return false

            if (this.choice != other.choice) return false

            return true
        }

        return false
    }

    override fun hashCode(): Int {
        var result = 0

        result = super.hashCode()
        // This goes through the getter, like equals does, so a null list and an empty list compare
        // equal and hash alike.
        result = 31 * result + choice.hashCode()

        return result
    }
}
