package org.hl7.elm_modelinfo.r1

import java.util.Objects

/**
 * Mutable model-info element whose with* setters each assign one field and return this, so calls
 * chain; every scalar field may stay null to mean unset.
 */
@Suppress("ConflictingExtensionProperty")
open class ClassInfoElement {

    var name: String? = null

    var type: String? = null

    var elementType: String? = null

    var prohibited: Boolean? = null

    var oneBased: Boolean? = null

    var target: String? = null

    var label: String? = null

    var description: String? = null

    var definition: String? = null

    var comment: String? = null

    /**
     * Lower cardinality bound as an integer, while max is a String, so equality compares min
     * numerically and max by exact text.
     */
    var min: Int? = null

    var max: String? = null

    var mustSupport: Boolean? = null

    var typeSpecifier: TypeSpecifier? = null

    var elementTypeSpecifier: TypeSpecifier? = null

    var binding: BindingInfo? = null

    /**
     * Null until the constraint getter or setter runs; the getter replaces null with an empty
     * list, so an unset list and an empty one read alike.
     */
    internal var _constraint: MutableList<ConstraintInfo>? = null

    // Backing list is created on first access
    var constraint: MutableList<ConstraintInfo>
        get() {
                if (this._constraint == null) {
                    this._constraint = mutableListOf()
                }
                // Safe after the null check above, since nothing between the check and this line
                // resets the backing field.
                return this._constraint!!
            }
			set(value) {
                // Stores the caller's list itself, so later changes through either reference show
                // up here and in equals and hashCode.
                this._constraint = value
            }

    open fun withName(value: String?): ClassInfoElement {
            this.name = value
            return this
        }

    open fun withType(value: String?): ClassInfoElement {
            this.type = value
            return this
        }

    open fun withElementType(value: String?): ClassInfoElement {
            this.elementType = value
            return this
        }

    /**
     * Returns the nullable Boolean unchanged, so null (unset) must be told apart from false by the
     * caller.
     */
    fun isProhibited(): Boolean? {
            return this.prohibited
        }

    open fun withProhibited(value: Boolean?): ClassInfoElement {
            this.prohibited = value
            return this
        }

    fun isOneBased(): Boolean? {
            return this.oneBased
        }

    open fun withOneBased(value: Boolean?): ClassInfoElement {
            this.oneBased = value
            return this
        }

    open fun withTarget(value: String?): ClassInfoElement {
            this.target = value
            return this
        }

    open fun withLabel(value: String?): ClassInfoElement {
            this.label = value
            return this
        }

    open fun withDescription(value: String?): ClassInfoElement {
            this.description = value
            return this
        }

    open fun withDefinition(value: String?): ClassInfoElement {
            this.definition = value
            return this
        }

    open fun withComment(value: String?): ClassInfoElement {
            this.comment = value
            return this
        }

    open fun withMin(value: Int?): ClassInfoElement {
            this.min = value
            return this
        }

    open fun withMax(value: String?): ClassInfoElement {
            this.max = value
            return this
        }

    fun isMustSupport(): Boolean? {
            return this.mustSupport
        }

    open fun withMustSupport(value: Boolean?): ClassInfoElement {
            this.mustSupport = value
            return this
        }

    open fun withTypeSpecifier(value: TypeSpecifier?): ClassInfoElement {
            this.typeSpecifier = value
            return this
        }

    open fun withElementTypeSpecifier(value: TypeSpecifier?): ClassInfoElement {
            this.elementTypeSpecifier = value
            return this
        }

    open fun withBinding(value: BindingInfo?): ClassInfoElement {
            this.binding = value
            return this
        }

    /**
     * Copies the given list, so later changes to the argument leave this element untouched, unlike
     * assigning constraint directly.
     */
    open fun withConstraint(values: List<ConstraintInfo>): ClassInfoElement {
        this.constraint = values.toMutableList()
        return this
    }

	/**
	 * Compares every field, including the nested specifiers, the binding and each constraint in
	 * order; a subclass that adds fields still compares only these unless it overrides.
	 */
	override fun equals(other: Any?): Boolean {
        if (other is ClassInfoElement) {
            if (!Objects.equals(this.name, other.name)) {
                return false
            }
            if (!Objects.equals(this.type, other.type)) {
                return false
            }
            if (!Objects.equals(this.elementType, other.elementType)) {
                return false
            }
            if (!Objects.equals(this.prohibited, other.prohibited)) {
                return false
            }
            if (!Objects.equals(this.oneBased, other.oneBased)) {
                return false
            }
            if (!Objects.equals(this.target, other.target)) {
                return false
            }
            if (!Objects.equals(this.label, other.label)) {
                return false
            }
            if (!Objects.equals(this.description, other.description)) {
                return false
            }
            if (!Objects.equals(this.definition, other.definition)) {
                return false
            }
            if (!Objects.equals(this.comment, other.comment)) {
                return false
            }
            if (!Objects.equals(this.min, other.min)) {
                return false
            }
            if (!Objects.equals(this.max, other.max)) {
                return false
            }
            if (!Objects.equals(this.mustSupport, other.mustSupport)) {
                return false
            }
            if (!Objects.equals(this.typeSpecifier, other.typeSpecifier)) {
                return false
            }
            if (!Objects.equals(this.elementTypeSpecifier, other.elementTypeSpecifier)) {
                return false
            }
            if (!Objects.equals(this.binding, other.binding)) {
                return false
            }
            // Goes through the getter, which may create the empty list on either side, so an unset
            // list equals an empty one.
            if (!Objects.equals(this.constraint, other.constraint)) {
                return false
            }
            return true
        }
        return false
    }

	/**
	 * Folds the same fields as equals in the same order, with null counted as 0, so equal elements
	 * hash alike; the Int arithmetic wraps on overflow.
	 */
	override fun hashCode(): Int {
        var result: Int = 0
        result = (31 * result)+ (this.name?.hashCode()?: 0)
        result = (31 * result)+ (this.type?.hashCode()?: 0)
        result = (31 * result)+ (this.elementType?.hashCode()?: 0)
        result = (31 * result)+ (this.prohibited?.hashCode()?: 0)
        result = (31 * result)+ (this.oneBased?.hashCode()?: 0)
        result = (31 * result)+ (this.target?.hashCode()?: 0)
        result = (31 * result)+ (this.label?.hashCode()?: 0)
        result = (31 * result)+ (this.description?.hashCode()?: 0)
        result = (31 * result)+ (this.definition?.hashCode()?: 0)
        result = (31 * result)+ (this.comment?.hashCode()?: 0)
        result = (31 * result)+ (this.min?.hashCode()?: 0)
        result = (31 * result)+ (this.max?.hashCode()?: 0)
        result = (31 * result)+ (this.mustSupport?.hashCode()?: 0)
        result = (31 * result)+ (this.typeSpecifier?.hashCode()?: 0)
        result = (31 * result)+ (this.elementTypeSpecifier?.hashCode()?: 0)
        result = (31 * result)+ (this.binding?.hashCode()?: 0)
        // No null fallback is needed because the getter always returns a list, which also matches
        // how equals treats an unset list.
        result = (31 * result)+ (this.constraint.hashCode())
        return result
    }

    companion object
}
