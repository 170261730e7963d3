package org.hl7.elm_modelinfo.r1

import java.util.Objects

/**
 * Mutable constraint record with chaining with* setters; scalar fields stay null until set and the
 * expression list is created lazily.
 */
@Suppress("ConflictingExtensionProperty")
open class ConstraintInfo {

    var name: String? = null

    var severity: String? = null

    var description: String? = null

    var message: String? = null

    /**
     * Null until first access through expression, whose getter swaps in an empty list so an unset
     * list reads as empty.
     */
    internal var _expression: MutableList<ExpressionInfo>? = null

    // Backing list is created on first access
    var expression: MutableList<ExpressionInfo>
        get() {
                if (this._expression == null) {
                    this._expression = mutableListOf()
                }
                return this._expression!!
            }
			set(value) {
                // Keeps the caller's list by reference rather than copying it.
                this._expression = value
            }

    open fun withName(value: String?): ConstraintInfo {
            this.name = value
            return this
        }

    open fun withSeverity(value: String?): ConstraintInfo {
            this.severity = value
            return this
        }

    open fun withDescription(value: String?): ConstraintInfo {
            this.description = value
            return this
        }

    open fun withMessage(value: String?): ConstraintInfo {
            this.message = value
            return this
        }

    /**
     * Copies the argument, so later edits to the source list leave this constraint unaffected.
     */
    open fun withExpression(values: List<ExpressionInfo>): ConstraintInfo {
        this.expression = values.toMutableList()
        return this
    }

	override fun equals(other: Any?): Boolean {
        if (other is ConstraintInfo) {
            if (!Objects.equals(this.name, other.name)) {
                return false
            }
            if (!Objects.equals(this.severity, other.severity)) {
                return false
            }
            if (!Objects.equals(this.description, other.description)) {
                return false
            }
            if (!Objects.equals(this.message, other.message)) {
                return false
            }
            // List equality is order-sensitive, and the getter makes an unset list equal an empty
            // one.
            if (!Objects.equals(this.expression, other.expression)) {
                return false
            }
            return true
        }
        return false
    }

	/**
	 * Uses the same fields and order as equals, with null counted as 0, so equal constraints share
	 * a hash.
	 */
	override fun hashCode(): Int {
        var result: Int = 0
        result = (31 * result)+ (this.name?.hashCode()?: 0)
        result = (31 * result)+ (this.severity?.hashCode()?: 0)
        result = (31 * result)+ (this.description?.hashCode()?: 0)
        result = (31 * result)+ (this.message?.hashCode()?: 0)
        result = (31 * result)+ (this.expression.hashCode())
        return result
    }

    companion object
}
