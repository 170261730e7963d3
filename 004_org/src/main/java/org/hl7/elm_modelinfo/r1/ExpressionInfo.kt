/*
 * Holds an optional language and expression text, with chainable setters and equality over both
 * fields.
 */
package org.hl7.elm_modelinfo.r1

open class ExpressionInfo {
    var language: String? = null

    var expression: String? = null

    open fun withLanguage(value: String?): ExpressionInfo {language = value; return this}

    open fun withExpression(value: String?): ExpressionInfo {expression = value; return this}

    override fun equals(other: Any?): Boolean {
        if (other is ExpressionInfo) {
            if (language != other.language) return false
            if (expression != other.expression) return false
            return true
        }
        return false
    }

    /**
     * Mixes both hashes with a multiplier of 31, null counting as 0, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (language?.hashCode() ?: 0)
        result = 31 * result + (expression?.hashCode() ?: 0)
        return result
    }

    companion object
}
