/*
 * Holds one action definition as a JAXB-bound data object. Single-valued properties sit in plain
 * fields, and repeating properties sit in lists that are created on first access. Fluent with*
 * methods wrap the setters and list getters so calls can be chained. The action list nests further
 * ActionDefinition instances, so a definition forms a tree. Equality, hashing and text rendering
 * walk the same fifteen properties in the same order, each starting with the inherited Element
 * part, and each treats an absent list and an empty list as the same value by passing null for
 * both.
 */
package org.hl7.fhir;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.Equals;
import org.jvnet.jaxb2_commons.lang.EqualsStrategy;
import org.jvnet.jaxb2_commons.lang.HashCode;
import org.jvnet.jaxb2_commons.lang.HashCodeStrategy;
import org.jvnet.jaxb2_commons.lang.JAXBEqualsStrategy;
import org.jvnet.jaxb2_commons.lang.JAXBHashCodeStrategy;
import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;
import org.jvnet.jaxb2_commons.locator.util.LocatorUtils;

/**
 * With field access, JAXB binds the protected fields directly instead of calling the getters
 * below. The propOrder fixes the order of XML child elements, and each entry must match a field
 * name exactly, so renaming a field means updating this list as well.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActionDefinition", propOrder = { "actionIdentifier", "label", "title", "description", "textEquivalent", "concept", "supportingEvidence", "documentation", "relatedAction", "participantType", "type", "behavior", "resource", "customization", "action" })
public class ActionDefinition
    extends Element
    implements Equals, HashCode, ToString
{

    // Single-valued properties such as this one stay null until set; nothing in this class assigns
    // them a default.
    protected Identifier actionIdentifier;
    protected String label;
    protected String title;
    protected String description;
    protected String textEquivalent;
    // List-valued fields from here on may be null until their getter is first called. Code inside
    // this class reads them directly when it must not create a list as a side effect, as equals,
    // hashCode and appendFields do.
    protected java.util.List<CodeableConcept> concept;
    protected java.util.List<Attachment> supportingEvidence;
    protected java.util.List<Attachment> documentation;
    // Only one related action is kept here, not a list, so setting it replaces the previous value
    // rather than adding to it.
    protected ActionDefinitionRelatedAction relatedAction;
    protected java.util.List<ParticipantType> participantType;
    protected ActionType type;
    protected java.util.List<ActionDefinitionBehavior> behavior;
    protected Reference resource;
    protected java.util.List<ActionDefinitionCustomization> customization;
    // Child definitions of the same type. Equals, hashCode and toString descend into them through
    // their strategy, so the cost of each grows with the size of the whole tree.
    protected java.util.List<ActionDefinition> action;

    /**
     * 获取当前组件的actionIdentifier属性值。
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getActionIdentifier() {
        // Returns the stored reference itself with no copy, so any change made through the
        // returned object is a change to this definition's value.
        return actionIdentifier;
    }

    /**
     * 设置当前组件的actionIdentifier属性值。
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setActionIdentifier(Identifier value) {
        // Replaces any earlier value; passing null clears the property, and equals then treats it
        // as absent.
        this.actionIdentifier = value;
    }

    /**
     * 获取当前组件的label属性值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLabel() {
        return label;
    }

    /**
     * 设置当前组件的label属性值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * 获取当前组件的title属性值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置当前组件的title属性值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * 获取当前组件的description属性值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * 设置当前组件的description属性值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * 获取当前组件的textEquivalent属性值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTextEquivalent() {
        return textEquivalent;
    }

    /**
     * 设置当前组件的textEquivalent属性值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTextEquivalent(String value) {
        this.textEquivalent = value;
    }

    /**
     * 获取concept属性的值，该值是本类的内部可修改属性。
     * <br>
     * 当前属性的Gets方法的示例代码如下：
     * <pre>
     * getConcept().add(新add的对象);
     * </pre>
     * 
     * @return
     *     本属性返回值的类型是：
     *     {@link CodeableConcept }
     * 
     */
    public java.util.List<CodeableConcept> getConcept() {
        // Creates the list on first access, so this getter never returns null. The returned list
        // is the live field, and adding to it is how concepts are added, because there is no
        // setter for this property.
        if (concept == null) {
            concept = new ArrayList<CodeableConcept>();
        }
        // The same lazy pattern repeats for every list property below. Merely calling a getter to
        // test for content leaves an empty list behind, which equals and hashCode still treat as
        // absent.
        return this.concept;
    }

    /**
     * 获取supportingEvidence属性的值，该值是本类的内部可修改属性。
     * <br>
     * 当前属性的Gets方法的示例代码如下：
     * <pre>
     * getSupportingEvidence().add(新add的对象);
     * </pre>
     * 
     * @return
     *     本属性返回值的类型是：
     *     {@link Attachment }
     * 
     */
    public java.util.List<Attachment> getSupportingEvidence() {
        if (supportingEvidence == null) {
            supportingEvidence = new ArrayList<Attachment>();
        }
        return this.supportingEvidence;
    }

    /**
     * 获取documentation属性的值，该值是本类的内部可修改属性。
     * <br>
     * 当前属性的Gets方法的示例代码如下：
     * <pre>
     * getDocumentation().add(新add的对象);
     * </pre>
     * 
     * @return
     *     本属性返回值的类型是：
     *     {@link Attachment }
     * 
     */
    public java.util.List<Attachment> getDocumentation() {
        if (documentation == null) {
            documentation = new ArrayList<Attachment>();
        }
        return this.documentation;
    }

    /**
     * 获取当前组件的relatedAction属性值。
     * 
     * @return
     *     possible object is
     *     {@link ActionDefinitionRelatedAction }
     *     
     */
    public ActionDefinitionRelatedAction getRelatedAction() {
        // Returns null when no related action has been set; unlike the list getters, single-valued
        // getters never create a value.
        return relatedAction;
    }

    /**
     * 设置当前组件的relatedAction属性值。
     * 
     * @param value
     *     allowed object is
     *     {@link ActionDefinitionRelatedAction }
     *     
     */
    public void setRelatedAction(ActionDefinitionRelatedAction value) {
        this.relatedAction = value;
    }

    /**
     * 获取participantType属性的值，该值是本类的内部可修改属性。
     * <br>
     * 当前属性的Gets方法的示例代码如下：
     * <pre>
     * getParticipantType().add(新add的对象);
     * </pre>
     * 
     * @return
     *     本属性返回值的类型是：
     *     {@link ParticipantType }
     * 
     */
    public java.util.List<ParticipantType> getParticipantType() {
        if (participantType == null) {
            participantType = new ArrayList<ParticipantType>();
        }
        return this.participantType;
    }

    /**
     * 获取当前组件的type属性值。
     * 
     * @return
     *     possible object is
     *     {@link ActionType }
     *     
     */
    public ActionType getType() {
        return type;
    }

    /**
     * 设置当前组件的type属性值。
     * 
     * @param value
     *     allowed object is
     *     {@link ActionType }
     *     
     */
    public void setType(ActionType value) {
        this.type = value;
    }

    /**
     * 获取behavior属性的值，该值是本类的内部可修改属性。
     * <br>
     * 当前属性的Gets方法的示例代码如下：
     * <pre>
     * getBehavior().add(新add的对象);
     * </pre>
     * 
     * @return
     *     本属性返回值的类型是：
     *     {@link ActionDefinitionBehavior }
     * 
     */
    public java.util.List<ActionDefinitionBehavior> getBehavior() {
        if (behavior == null) {
            behavior = new ArrayList<ActionDefinitionBehavior>();
        }
        return this.behavior;
    }

    /**
     * 获取当前组件的resource属性值。
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getResource() {
        return resource;
    }

    /**
     * 设置当前组件的resource属性值。
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setResource(Reference value) {
        this.resource = value;
    }

    /**
     * 获取customization属性的值，该值是本类的内部可修改属性。
     * <br>
     * 当前属性的Gets方法的示例代码如下：
     * <pre>
     * getCustomization().add(新add的对象);
     * </pre>
     * 
     * @return
     *     本属性返回值的类型是：
     *     {@link ActionDefinitionCustomization }
     * 
     */
    public java.util.List<ActionDefinitionCustomization> getCustomization() {
        if (customization == null) {
            customization = new ArrayList<ActionDefinitionCustomization>();
        }
        return this.customization;
    }

    /**
     * 获取action属性的值，该值是本类的内部可修改属性。
     * <br>
     * 当前属性的Gets方法的示例代码如下：
     * <pre>
     * getAction().add(新add的对象);
     * </pre>
     * 
     * @return
     *     本属性返回值的类型是：
     *     {@link ActionDefinition }
     * 
     */
    public java.util.List<ActionDefinition> getAction() {
        // Children are kept in insertion order, and that order matters to equals because the lists
        // are compared element by element in sequence.
        if (action == null) {
            action = new ArrayList<ActionDefinition>();
        }
        return this.action;
    }

    // Each with* method for a single value delegates to its setter and returns this. A chain like
    // withLabel("a").withLabel("b") ends with label "b": later calls overwrite rather than
    // accumulate.
    public ActionDefinition withActionIdentifier(Identifier value) {
        setActionIdentifier(value);
        return this;
    }

    public ActionDefinition withLabel(String value) {
        setLabel(value);
        return this;
    }

    public ActionDefinition withTitle(String value) {
        setTitle(value);
        return this;
    }

    public ActionDefinition withDescription(String value) {
        setDescription(value);
        return this;
    }

    public ActionDefinition withTextEquivalent(String value) {
        setTextEquivalent(value);
        return this;
    }

    // List-valued with* methods append instead of replacing, so withConcept(a).withConcept(b)
    // leaves the list as [a, b]. To remove entries, a caller must edit the list returned by
    // getConcept.
    public ActionDefinition withConcept(CodeableConcept... values) {
        // A null array is ignored, but null elements inside a non-null array are added as they
        // are. An empty array skips the loop, so the list is not even created.
        if (values!= null) {
            for (CodeableConcept value: values) {
                getConcept().add(value);
            }
        }
        return this;
    }

    // Unlike the empty varargs case, an empty collection still reaches getConcept and so creates
    // an empty list, which equals and hashCode do not distinguish from a missing one.
    public ActionDefinition withConcept(Collection<CodeableConcept> values) {
        if (values!= null) {
            // The references are copied into this list by addAll, so later changes to the passed
            // collection do not affect this definition, although the element objects themselves
            // are shared.
            getConcept().addAll(values);
        }
        return this;
    }

    public ActionDefinition withSupportingEvidence(Attachment... values) {
        if (values!= null) {
            for (Attachment value: values) {
                getSupportingEvidence().add(value);
            }
        }
        return this;
    }

    public ActionDefinition withSupportingEvidence(Collection<Attachment> values) {
        if (values!= null) {
            getSupportingEvidence().addAll(values);
        }
        return this;
    }

    public ActionDefinition withDocumentation(Attachment... values) {
        if (values!= null) {
            for (Attachment value: values) {
                getDocumentation().add(value);
            }
        }
        return this;
    }

    public ActionDefinition withDocumentation(Collection<Attachment> values) {
        if (values!= null) {
            getDocumentation().addAll(values);
        }
        return this;
    }

    public ActionDefinition withRelatedAction(ActionDefinitionRelatedAction value) {
        setRelatedAction(value);
        return this;
    }

    public ActionDefinition withParticipantType(ParticipantType... values) {
        if (values!= null) {
            for (ParticipantType value: values) {
                getParticipantType().add(value);
            }
        }
        return this;
    }

    public ActionDefinition withParticipantType(Collection<ParticipantType> values) {
        if (values!= null) {
            getParticipantType().addAll(values);
        }
        return this;
    }

    public ActionDefinition withType(ActionType value) {
        setType(value);
        return this;
    }

    public ActionDefinition withBehavior(ActionDefinitionBehavior... values) {
        if (values!= null) {
            for (ActionDefinitionBehavior value: values) {
                getBehavior().add(value);
            }
        }
        return this;
    }

    public ActionDefinition withBehavior(Collection<ActionDefinitionBehavior> values) {
        if (values!= null) {
            getBehavior().addAll(values);
        }
        return this;
    }

    public ActionDefinition withResource(Reference value) {
        setResource(value);
        return this;
    }

    public ActionDefinition withCustomization(ActionDefinitionCustomization... values) {
        if (values!= null) {
            for (ActionDefinitionCustomization value: values) {
                getCustomization().add(value);
            }
        }
        return this;
    }

    public ActionDefinition withCustomization(Collection<ActionDefinitionCustomization> values) {
        if (values!= null) {
            getCustomization().addAll(values);
        }
        return this;
    }

    // Children given here become part of this definition's tree. Each add stores the reference as
    // given, so the same instance placed under two parents is shared by both.
    public ActionDefinition withAction(ActionDefinition... values) {
        if (values!= null) {
            for (ActionDefinition value: values) {
                getAction().add(value);
            }
        }
        return this;
    }

    public ActionDefinition withAction(Collection<ActionDefinition> values) {
        if (values!= null) {
            getAction().addAll(values);
        }
        return this;
    }

    // Overrides only to narrow the return type to ActionDefinition, so a chain started on this
    // class keeps access to its own with* methods. The list itself comes from the inherited
    // getExtension.
    @Override
    public ActionDefinition withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public ActionDefinition withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    /**
     * 设置当前组件的id属性值。
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String }
     *     
     */
    @Override
    public ActionDefinition withId(java.lang.String value) {
        // Delegates to the inherited setId and, like the other single-valued with* methods,
        // replaces the value rather than adding to it.
        setId(value);
        return this;
    }

    // Compares field by field in propOrder order and returns false at the first difference, so
    // later fields are not examined once one differs. Each comparison receives locators naming the
    // property, which the strategy can use to report where two objects differ.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // This test also returns false for a null argument, since null is never an instance of any
        // type.
        if (!(object instanceof ActionDefinition)) {
            return false;
        }
        // The same object is equal to itself without walking any properties.
        if (this == object) {
            return true;
        }
        // The inherited Element part is compared first; if it differs, none of the fields below is
        // examined.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail here because of the instanceof check above.
        final ActionDefinition that = ((ActionDefinition) object);
        {
            Identifier lhsActionIdentifier;
            lhsActionIdentifier = this.getActionIdentifier();
            Identifier rhsActionIdentifier;
            rhsActionIdentifier = that.getActionIdentifier();
            // Single-valued properties go to the strategy as they are, so null on both sides
            // counts as equal and null on one side only counts as unequal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "actionIdentifier", lhsActionIdentifier), LocatorUtils.property(thatLocator, "actionIdentifier", rhsActionIdentifier), lhsActionIdentifier, rhsActionIdentifier)) {
                return false;
            }
        }
        {
            String lhsLabel;
            lhsLabel = this.getLabel();
            String rhsLabel;
            rhsLabel = that.getLabel();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "label", lhsLabel), LocatorUtils.property(thatLocator, "label", rhsLabel), lhsLabel, rhsLabel)) {
                return false;
            }
        }
        {
            String lhsTitle;
            lhsTitle = this.getTitle();
            String rhsTitle;
            rhsTitle = that.getTitle();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "title", lhsTitle), LocatorUtils.property(thatLocator, "title", rhsTitle), lhsTitle, rhsTitle)) {
                return false;
            }
        }
        {
            String lhsDescription;
            lhsDescription = this.getDescription();
            String rhsDescription;
            rhsDescription = that.getDescription();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "description", lhsDescription), LocatorUtils.property(thatLocator, "description", rhsDescription), lhsDescription, rhsDescription)) {
                return false;
            }
        }
        {
            String lhsTextEquivalent;
            lhsTextEquivalent = this.getTextEquivalent();
            String rhsTextEquivalent;
            rhsTextEquivalent = that.getTextEquivalent();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "textEquivalent", lhsTextEquivalent), LocatorUtils.property(thatLocator, "textEquivalent", rhsTextEquivalent), lhsTextEquivalent, rhsTextEquivalent)) {
                return false;
            }
        }
        {
            java.util.List<CodeableConcept> lhsConcept;
            // Reads the field, not getConcept, so comparing does not create a list on either
            // object. An empty list is mapped to null, so a definition whose concept was never
            // touched and one whose getConcept was called but left empty compare equal.
            lhsConcept = ((concept!= null)&&(!this.concept.isEmpty()) ? this.getConcept(): null);
            java.util.List<CodeableConcept> rhsConcept;
            // The other object's field is read directly too, which Java allows because both
            // objects are ActionDefinition instances.
            rhsConcept = ((that.concept!= null)&&(!that.concept.isEmpty())? that.getConcept(): null);
            // Lists that are both non-empty are compared element by element in order, so [a, b]
            // and [b, a] are unequal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "concept", lhsConcept), LocatorUtils.property(thatLocator, "concept", rhsConcept), lhsConcept, rhsConcept)) {
                return false;
            }
        }
        {
            java.util.List<Attachment> lhsSupportingEvidence;
            lhsSupportingEvidence = ((supportingEvidence!= null)&&(!this.supportingEvidence.isEmpty()) ? this.getSupportingEvidence(): null);
            java.util.List<Attachment> rhsSupportingEvidence;
            rhsSupportingEvidence = ((that.supportingEvidence!= null)&&(!that.supportingEvidence.isEmpty())? that.getSupportingEvidence(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "supportingEvidence", lhsSupportingEvidence), LocatorUtils.property(thatLocator, "supportingEvidence", rhsSupportingEvidence), lhsSupportingEvidence, rhsSupportingEvidence)) {
                return false;
            }
        }
        {
            java.util.List<Attachment> lhsDocumentation;
            lhsDocumentation = ((documentation!= null)&&(!this.documentation.isEmpty()) ? this.getDocumentation(): null);
            java.util.List<Attachment> rhsDocumentation;
            rhsDocumentation = ((that.documentation!= null)&&(!that.documentation.isEmpty())? that.getDocumentation(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "documentation", lhsDocumentation), LocatorUtils.property(thatLocator, "documentation", rhsDocumentation), lhsDocumentation, rhsDocumentation)) {
                return false;
            }
        }
        {
            ActionDefinitionRelatedAction lhsRelatedAction;
            lhsRelatedAction = this.getRelatedAction();
            ActionDefinitionRelatedAction rhsRelatedAction;
            rhsRelatedAction = that.getRelatedAction();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "relatedAction", lhsRelatedAction), LocatorUtils.property(thatLocator, "relatedAction", rhsRelatedAction), lhsRelatedAction, rhsRelatedAction)) {
                return false;
            }
        }
        {
            java.util.List<ParticipantType> lhsParticipantType;
            lhsParticipantType = ((participantType!= null)&&(!this.participantType.isEmpty()) ? this.getParticipantType(): null);
            java.util.List<ParticipantType> rhsParticipantType;
            rhsParticipantType = ((that.participantType!= null)&&(!that.participantType.isEmpty())? that.getParticipantType(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "participantType", lhsParticipantType), LocatorUtils.property(thatLocator, "participantType", rhsParticipantType), lhsParticipantType, rhsParticipantType)) {
                return false;
            }
        }
        {
            ActionType lhsType;
            lhsType = this.getType();
            ActionType rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            java.util.List<ActionDefinitionBehavior> lhsBehavior;
            lhsBehavior = ((behavior!= null)&&(!this.behavior.isEmpty()) ? this.getBehavior(): null);
            java.util.List<ActionDefinitionBehavior> rhsBehavior;
            rhsBehavior = ((that.behavior!= null)&&(!that.behavior.isEmpty())? that.getBehavior(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "behavior", lhsBehavior), LocatorUtils.property(thatLocator, "behavior", rhsBehavior), lhsBehavior, rhsBehavior)) {
                return false;
            }
        }
        {
            Reference lhsResource;
            lhsResource = this.getResource();
            Reference rhsResource;
            rhsResource = that.getResource();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "resource", lhsResource), LocatorUtils.property(thatLocator, "resource", rhsResource), lhsResource, rhsResource)) {
                return false;
            }
        }
        {
            java.util.List<ActionDefinitionCustomization> lhsCustomization;
            lhsCustomization = ((customization!= null)&&(!this.customization.isEmpty()) ? this.getCustomization(): null);
            java.util.List<ActionDefinitionCustomization> rhsCustomization;
            rhsCustomization = ((that.customization!= null)&&(!that.customization.isEmpty())? that.getCustomization(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "customization", lhsCustomization), LocatorUtils.property(thatLocator, "customization", rhsCustomization), lhsCustomization, rhsCustomization)) {
                return false;
            }
        }
        {
            java.util.List<ActionDefinition> lhsAction;
            lhsAction = ((action!= null)&&(!this.action.isEmpty()) ? this.getAction(): null);
            java.util.List<ActionDefinition> rhsAction;
            rhsAction = ((that.action!= null)&&(!that.action.isEmpty())? that.getAction(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "action", lhsAction), LocatorUtils.property(thatLocator, "action", rhsAction), lhsAction, rhsAction)) {
                return false;
            }
        }
        // Reached only when the inherited part and all fifteen properties matched.
        return true;
    }

    // Uses the default JAXB equality strategy with null root locators, so plain equals gives the
    // same answer as the locator-based version above.
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds in each property in the same order, and with the
    // same null-for-empty mapping, as equals. That keeps objects that equals treats as equal
    // hashing alike; adding a property to one method without the other breaks this.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Identifier theActionIdentifier;
            theActionIdentifier = this.getActionIdentifier();
            // The strategy mixes each value into the running total, so the result depends on the
            // order of properties as well as on their values.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "actionIdentifier", theActionIdentifier), currentHashCode, theActionIdentifier);
        }
        {
            String theLabel;
            theLabel = this.getLabel();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "label", theLabel), currentHashCode, theLabel);
        }
        {
            String theTitle;
            theTitle = this.getTitle();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "title", theTitle), currentHashCode, theTitle);
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "description", theDescription), currentHashCode, theDescription);
        }
        {
            String theTextEquivalent;
            theTextEquivalent = this.getTextEquivalent();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "textEquivalent", theTextEquivalent), currentHashCode, theTextEquivalent);
        }
        {
            java.util.List<CodeableConcept> theConcept;
            // An empty concept list contributes the same as a missing one, matching equals.
            // Without this mapping, merely calling getConcept on one of two equal objects could
            // change its hash.
            theConcept = ((concept!= null)&&(!this.concept.isEmpty()) ? this.getConcept(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "concept", theConcept), currentHashCode, theConcept);
        }
        {
            java.util.List<Attachment> theSupportingEvidence;
            theSupportingEvidence = ((supportingEvidence!= null)&&(!this.supportingEvidence.isEmpty()) ? this.getSupportingEvidence(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "supportingEvidence", theSupportingEvidence), currentHashCode, theSupportingEvidence);
        }
        {
            java.util.List<Attachment> theDocumentation;
            theDocumentation = ((documentation!= null)&&(!this.documentation.isEmpty()) ? this.getDocumentation(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "documentation", theDocumentation), currentHashCode, theDocumentation);
        }
        {
            ActionDefinitionRelatedAction theRelatedAction;
            theRelatedAction = this.getRelatedAction();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "relatedAction", theRelatedAction), currentHashCode, theRelatedAction);
        }
        {
            java.util.List<ParticipantType> theParticipantType;
            theParticipantType = ((participantType!= null)&&(!this.participantType.isEmpty()) ? this.getParticipantType(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "participantType", theParticipantType), currentHashCode, theParticipantType);
        }
        {
            ActionType theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            java.util.List<ActionDefinitionBehavior> theBehavior;
            theBehavior = ((behavior!= null)&&(!this.behavior.isEmpty()) ? this.getBehavior(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "behavior", theBehavior), currentHashCode, theBehavior);
        }
        {
            Reference theResource;
            theResource = this.getResource();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "resource", theResource), currentHashCode, theResource);
        }
        {
            java.util.List<ActionDefinitionCustomization> theCustomization;
            theCustomization = ((customization!= null)&&(!this.customization.isEmpty()) ? this.getCustomization(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "customization", theCustomization), currentHashCode, theCustomization);
        }
        {
            java.util.List<ActionDefinition> theAction;
            theAction = ((action!= null)&&(!this.action.isEmpty()) ? this.getAction(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "action", theAction), currentHashCode, theAction);
        }
        // Every input is a mutable field, so the value changes whenever a property is set or a
        // list edited. A definition used as a key in a hash-based collection must not be modified
        // while it is there.
        return currentHashCode;
    }

    // Pairs with the plain equals above by using the matching default JAXB strategy and a null
    // locator.
    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders through the JAXB toString strategy into a fresh builder; the exact layout of the
    // start, field and end markers is decided by that strategy.
    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the fields in the strategy's start and end markers for this object. The locator
    // parameter lets a caller that renders this object inside another pass in its property path.
    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Kept separate from append so that a subclass can add its own fields after these without
    // repeating the start and end markers. It follows the same pattern itself, writing the
    // inherited fields first.
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited Element fields are written before this class's own, so they appear first in
        // the text.
        super.appendFields(locator, buffer, strategy);
        {
            Identifier theActionIdentifier;
            theActionIdentifier = this.getActionIdentifier();
            strategy.appendField(locator, this, "actionIdentifier", buffer, theActionIdentifier);
        }
        {
            String theLabel;
            theLabel = this.getLabel();
            strategy.appendField(locator, this, "label", buffer, theLabel);
        }
        {
            String theTitle;
            theTitle = this.getTitle();
            strategy.appendField(locator, this, "title", buffer, theTitle);
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            strategy.appendField(locator, this, "description", buffer, theDescription);
        }
        {
            String theTextEquivalent;
            theTextEquivalent = this.getTextEquivalent();
            strategy.appendField(locator, this, "textEquivalent", buffer, theTextEquivalent);
        }
        {
            java.util.List<CodeableConcept> theConcept;
            // Empty lists are passed as null, so an untouched list and one left empty by a getter
            // call render the same way. Reading the field also avoids creating a list just for
            // printing.
            theConcept = ((concept!= null)&&(!this.concept.isEmpty()) ? this.getConcept(): null);
            strategy.appendField(locator, this, "concept", buffer, theConcept);
        }
        {
            java.util.List<Attachment> theSupportingEvidence;
            theSupportingEvidence = ((supportingEvidence!= null)&&(!this.supportingEvidence.isEmpty()) ? this.getSupportingEvidence(): null);
            strategy.appendField(locator, this, "supportingEvidence", buffer, theSupportingEvidence);
        }
        {
            java.util.List<Attachment> theDocumentation;
            theDocumentation = ((documentation!= null)&&(!this.documentation.isEmpty()) ? this.getDocumentation(): null);
            strategy.appendField(locator, this, "documentation", buffer, theDocumentation);
        }
        {
            ActionDefinitionRelatedAction theRelatedAction;
            theRelatedAction = this.getRelatedAction();
            strategy.appendField(locator, this, "relatedAction", buffer, theRelatedAction);
        }
        {
            java.util.List<ParticipantType> theParticipantType;
            theParticipantType = ((participantType!= null)&&(!this.participantType.isEmpty()) ? this.getParticipantType(): null);
            strategy.appendField(locator, this, "participantType", buffer, theParticipantType);
        }
        {
            ActionType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            java.util.List<ActionDefinitionBehavior> theBehavior;
            theBehavior = ((behavior!= null)&&(!this.behavior.isEmpty()) ? this.getBehavior(): null);
            strategy.appendField(locator, this, "behavior", buffer, theBehavior);
        }
        {
            Reference theResource;
            theResource = this.getResource();
            strategy.appendField(locator, this, "resource", buffer, theResource);
        }
        {
            java.util.List<ActionDefinitionCustomization> theCustomization;
            theCustomization = ((customization!= null)&&(!this.customization.isEmpty()) ? this.getCustomization(): null);
            strategy.appendField(locator, this, "customization", buffer, theCustomization);
        }
        {
            java.util.List<ActionDefinition> theAction;
            // Child definitions are rendered recursively, so the text for a deep tree grows with
            // every nested action.
            theAction = ((action!= null)&&(!this.action.isEmpty()) ? this.getAction(): null);
            strategy.appendField(locator, this, "action", buffer, theAction);
        }
        // Returns the same builder it received, so calls can be chained or nested inside an
        // enclosing object's rendering.
        return buffer;
    }

}
