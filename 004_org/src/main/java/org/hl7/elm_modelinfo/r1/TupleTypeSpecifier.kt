/*
 * Adds a lazily created list of tuple specifier elements to TypeSpecifier, with a chaining setter
 * and equality that also requires the base class fields to match.
 */
package org.hl7.elm_modelinfo.r1

open class TupleTypeSpecifier: TypeSpecifier() {
    // Fields
    internal var _element: MutableList<TupleTypeSpecifierElement>? = null
    var element: MutableList<TupleTypeSpecifierElement>
        get() {
            // Created on first read so callers can append directly; equals and hashCode allocate
            // it as a side effect.
            if (_element == null) {
                _element = mutableListOf()
            }
            return _element!!
        }
        set(v) { _element = v }

    // Builder methods
    open fun withElement(values: List<TupleTypeSpecifierElement>): TupleTypeSpecifier {
        // The list is copied, so later changes to values do not affect this specifier.
        element = values.toMutableList()
        return this
    }

    // Equality
    override fun equals(other: Any?): Boolean {
        if (other !is TupleTypeSpecifier) return false
        if (!super.equals(other)) return false
        if (element != other.element) return false
        return true
    }
    override fun hashCode(): Int {
        var result = 0
        result = super.hashCode()
        result = 31 * result + element.hashCode()
        return result
    }

    companion object
}
