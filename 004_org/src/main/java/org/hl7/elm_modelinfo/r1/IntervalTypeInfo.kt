/*
 * Holds an interval type description as a point type name, a nested point type specifier, or both,
 * on top of the base-type fields inherited from TypeInfo. Its fluent setters return the same
 * instance for chaining, and equality is based on the field values.
 */
package org.hl7.elm_modelinfo.r1

open class IntervalTypeInfo: TypeInfo() {

    companion object {}

    var pointType: String? = null
    var pointTypeSpecifier: TypeSpecifier? = null

    /**
     * Overridden to narrow the return type, so a chain started here can still call withPointType
     * afterwards.
     */
    override fun withBaseType(value: String?): IntervalTypeInfo {
        baseType = value
        return this
    }

    open fun withPointType(value: String?): IntervalTypeInfo {
        pointType = value
        return this
    }

    override fun withBaseTypeSpecifier(value: TypeSpecifier?): IntervalTypeInfo {
        baseTypeSpecifier = value
        return this
    }

    open fun withPointTypeSpecifier(value: TypeSpecifier?): IntervalTypeInfo {
        pointTypeSpecifier = value
        return this
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other is IntervalTypeInfo -> {
                when {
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
        // Starts from the parent's hash so inherited fields count, then folds in the same point
        // fields that equals compares, using 0 for null.
        var result = super.hashCode()
        result = 31 * result + (pointType?.hashCode() ?: 0)
        result = 31 * result + (pointTypeSpecifier?.hashCode() ?: 0)
        return result
    }
}
