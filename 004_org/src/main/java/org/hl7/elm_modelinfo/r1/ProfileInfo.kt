package org.hl7.elm_modelinfo.r1

/**
 * Adds no state to ClassInfo. The overrides below only narrow each builder's return type to
 * ProfileInfo, so chained calls keep the subtype.
 */
open class ProfileInfo : ClassInfo() {
  override public fun withBaseType(`value`: kotlin.String?): ProfileInfo {
    this.baseType = value
    return this
  }

  override public fun withNamespace(`value`: kotlin.String?): ProfileInfo {
    this.namespace = value
    return this
  }

  override public fun withName(`value`: kotlin.String?): ProfileInfo {
    this.name = value
    return this
  }

  override public fun withIdentifier(`value`: kotlin.String?): ProfileInfo {
    this.identifier = value
    return this
  }

  override public fun withLabel(`value`: kotlin.String?): ProfileInfo {
    this.label = value
    return this
  }

  override public fun withDescription(`value`: kotlin.String?): ProfileInfo {
    this.description = value
    return this
  }

  override public fun withDefinition(`value`: kotlin.String?): ProfileInfo {
    this.definition = value
    return this
  }

  override public fun withComment(`value`: kotlin.String?): ProfileInfo {
    this.comment = value
    return this
  }

  override public fun withTarget(`value`: kotlin.String?): ProfileInfo {
    this.target = value
    return this
  }

  override public fun withRetrievable(`value`: kotlin.Boolean?): ProfileInfo {
    this.retrievable = value
    return this
  }

  override public fun withPrimaryCodePath(`value`: kotlin.String?): ProfileInfo {
    this.primaryCodePath = value
    return this
  }

  override public fun withPrimaryValueSetPath(`value`: kotlin.String?): ProfileInfo {
    this.primaryValueSetPath = value
    return this
  }

  override public fun withBaseTypeSpecifier(`value`: TypeSpecifier?): ProfileInfo {
    this.baseTypeSpecifier = value
    return this
  }

  /**
   * toMutableList always makes a new list, so later changes to the caller's list don't reach this
   * object. The same holds for the other list setters.
   */
  override public fun withParameter(values: List<TypeParameterInfo>): ProfileInfo {
    this.parameter = values.toMutableList()
    return this
  }

  override public fun withElement(values: List<ClassInfoElement>): ProfileInfo {
    this.element = values.toMutableList()
    return this
  }

  override public fun withContextRelationship(values: List<RelationshipInfo>): ProfileInfo {
    this.contextRelationship = values.toMutableList()
    return this
  }

  override public fun withTargetContextRelationship(values: List<RelationshipInfo>): ProfileInfo {
    this.targetContextRelationship = values.toMutableList()
    return this
  }

  override public fun withSearch(values: List<SearchInfo>): ProfileInfo {
    this.search = values.toMutableList()
    return this
  }

  override public fun withInferenceExpression(values: List<ExpressionInfo>): ProfileInfo {
    this.inferenceExpression = values.toMutableList()
    return this
  }

  override public fun withConstraint(values: List<ConstraintInfo>): ProfileInfo {
    this.constraint = values.toMutableList()
    return this
  }

  /**
   * Adds no fields of its own. other must be a ProfileInfo, and the rest is decided by
   * ClassInfo.equals.
   */
  override fun equals(other: Any?): Boolean {
    if (other is ProfileInfo) {
      if (!super.equals(other)) {
        return false
      }
      return true
    }
    return false
  }

  /**
   * Same as the ClassInfo hash, which stays consistent with equals because no fields are added.
   */
  override fun hashCode(): Int {
    val result = super.hashCode()
    return result
  }

  public companion object
}
