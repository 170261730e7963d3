/*
 * Holds a context name and a related key element name, both optional, with fluent setters that
 * return the same instance and value equality over the two strings.
 */
package org.hl7.elm_modelinfo.r1

open class RelationshipInfo {
    var context: kotlin.String? = null

    var relatedKeyElement: kotlin.String? = null

    public open fun withContext(`value`: kotlin.String?): RelationshipInfo {
        this.context = value
        return this
    }

    public open fun withRelatedKeyElement(`value`: kotlin.String?): RelationshipInfo {
        this.relatedKeyElement = value
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (other is RelationshipInfo) {
            if (context != other.context) {
                return false
            }
            if (relatedKeyElement != other.relatedKeyElement) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * Starting from 0 and folding each field as 31 * result + hash, an instance with both fields
     * null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (context?.hashCode() ?: 0)
        result = 31 * result + (relatedKeyElement?.hashCode() ?: 0)
        return result
    }

    public companion object
}
