/*
 * Describes an interval type inside a type specifier, giving its point type as a name, a nested
 * TypeSpecifier, or both, with chaining setters and value-based equality.
 */
package org.hl7.elm_modelinfo.r1

open class IntervalTypeSpecifier: TypeSpecifier() {

    companion object {}

    var pointType: String? = null
    var pointTypeSpecifier: TypeSpecifier? = null

    open fun withPointType(value: String?): IntervalTypeSpecifier {
        pointType = value
        return this
    }

    open fun withPointTypeSpecifier(value: TypeSpecifier?): IntervalTypeSpecifier {
        pointTypeSpecifier = value
        return this
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other is IntervalTypeSpecifier -> {
                when {
                    // The parent's check runs first, so inherited state must match before the
                    // point fields are compared; hashCode folds the same fields, so equal
                    // specifiers hash alike.
                    !super.equals(other) -> false
                    pointType != other.pointType -> false
                    pointTypeSpecifier != other.pointTypeSpecifier -> false
                    else -> true
                }
            }
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (pointType?.hashCode() ?: 0)
        result = 31 * result + (pointTypeSpecifier?.hashCode() ?: 0)
        return result
    }
}
