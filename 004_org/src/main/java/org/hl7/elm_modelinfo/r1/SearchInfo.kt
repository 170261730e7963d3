package org.hl7.elm_modelinfo.r1

/**
 * Describes a search defined on a type.
 */
open class SearchInfo {
    /**
     * Gets or sets the name of the search
     */
    var name: String? = null

    /**
     * Gets or sets the path to search
     */
    var path: String? = null

    /**
     * Gets or sets the type of the search context
     */
    var type: String? = null

    /**
     * Gets or sets the label of the search
     */
    var label: String? = null

    /**
     * Gets or sets the description of the search
     */
    var description: String? = null

    /**
     * Gets or sets the definition for the search
     */
    var definition: String? = null

    /**
     * Gets or sets the comment for the search
     */
    var comment: String? = null

    /**
     * Gets or sets the type specifier for the search
     */
    var typeSpecifier: TypeSpecifier? = null

    /**
     * Each with* method sets one field and returns this, so calls can be chained. They are open so
     * a subclass can override them to return its own type.
     */
    open fun withName(value: String?): SearchInfo {
        this.name = value
        return this
    }

    open fun withPath(value: String?): SearchInfo {
        this.path = value
        return this
    }

    open fun withType(value: String?): SearchInfo {
        this.type = value
        return this
    }

    open fun withLabel(value: String?): SearchInfo {
        this.label = value
        return this
    }

    open fun withDescription(value: String?): SearchInfo {
        this.description = value
        return this
    }

    open fun withDefinition(value: String?): SearchInfo {
        this.definition = value
        return this
    }

    open fun withComment(value: String?): SearchInfo {
        this.comment = value
        return this
    }

    open fun withTypeSpecifier(value: TypeSpecifier?): SearchInfo {
        this.typeSpecifier = value
        return this
    }

    /**
     * Compares all eight fields, with typeSpecifier using its own equals. Any SearchInfo instance
     * can match, including a subclass instance.
     */
    override fun equals(other: Any?): Boolean {
        if (other is SearchInfo) {
            if (this.name != other.name) {
                return false
            }

            if (this.path != other.path) {
                return false
            }

            if (this.type != other.type) {
                return false
            }

            if (this.label != other.label) {
                return false
            }

            if (this.description != other.description) {
                return false
            }

            if (this.definition != other.definition) {
                return false
            }

            if (this.comment != other.comment) {
                return false
            }

            if (this.typeSpecifier != other.typeSpecifier) {
                return false
            }

            return true
        }

        return false
    }

    override fun hashCode(): Int {
        var result = 0
        // Kotlin's hashCode on a nullable value gives 0 for null, so unset fields add nothing. If
        // every field is null, the result is 0.
        result = 31 * result + name.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + definition.hashCode()
        result = 31 * result + comment.hashCode()
        // This has the same effect as the lines above: a null typeSpecifier adds 0.
        result = 31 * result + (typeSpecifier?.hashCode() ?: 0)
        return result
    }

    companion object
}
