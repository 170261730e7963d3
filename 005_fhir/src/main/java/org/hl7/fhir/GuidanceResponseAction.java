/*
 * Holds one action of a guidance response as a JAXB-bound object. It has five single-valued text
 * and identifier fields, a type code, a related action, a resource reference and six repeatable
 * lists, one of which nests further actions of this same class to form a tree. Single values are
 * read and replaced through getter and setter pairs. Lists have no setters and are filled through
 * the live list a getter returns or through the with methods, which append. Equality, hashing and
 * text output walk the fields in propOrder after the inherited part, and all three treat a null
 * list and an empty one as the same value.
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
 * <p>Java class for GuidanceResponse.Action complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GuidanceResponse.Action", propOrder = {
    "actionIdentifier",
    "label",
    "title",
    "description",
    "textEquivalent",
    "concept",
    "supportingEvidence",
    "relatedAction",
    "documentation",
    "participant",
    "type",
    "behavior",
    "resource",
    "action"
})
public class GuidanceResponseAction
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Single-valued fields stay null until set; null is how an absent element is held, and equals,
    // hashCode and appendFields pass it to the strategy as is.
    protected Identifier actionIdentifier;
    protected String label;
    protected String title;
    protected String description;
    protected String textEquivalent;
    // Repeatable fields are also null until their getter first runs; the comparison methods read
    // the field directly and turn empty into null, so this lazy creation never changes their
    // results.
    protected java.util.List<CodeableConcept> concept;
    protected java.util.List<Attachment> supportingEvidence;
    // At most one related action is held; setting it again replaces the earlier one.
    protected GuidanceResponseRelatedAction relatedAction;
    protected java.util.List<Attachment> documentation;
    protected java.util.List<Reference> participant;
    // Held as a Code object; setType(null) clears it, and equality then compares it as null.
    protected Code type;
    protected java.util.List<GuidanceResponseBehavior> behavior;
    // A single reference, distinct from the participant list, which holds any number of
    // references.
    protected Reference resource;
    // Child actions of this same class; comparing, hashing or printing this action descends into
    // each child, in list order, through the strategy.
    protected java.util.List<GuidanceResponseAction> action;

    public Identifier getActionIdentifier() {
        return actionIdentifier;
    }

    public void setActionIdentifier(Identifier value) {
        this.actionIdentifier = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getTextEquivalent() {
        return textEquivalent;
    }

    public void setTextEquivalent(String value) {
        this.textEquivalent = value;
    }

    // Creates and stores an empty ArrayList on first call, then returns that same list each time,
    // so adding to the result changes this action directly.
    public java.util.List<CodeableConcept> getConcept() {
        if (concept == null) {
            concept = new ArrayList<CodeableConcept>();
        }
        return this.concept;
    }

    // Same lazy pattern: a caller that only reads still leaves an empty list behind, which
    // equality ignores.
    public java.util.List<Attachment> getSupportingEvidence() {
        if (supportingEvidence == null) {
            supportingEvidence = new ArrayList<Attachment>();
        }
        return this.supportingEvidence;
    }

    public GuidanceResponseRelatedAction getRelatedAction() {
        return relatedAction;
    }

    public void setRelatedAction(GuidanceResponseRelatedAction value) {
        this.relatedAction = value;
    }

    // Lazily created like the other lists; documentation and supportingEvidence share the
    // Attachment element type but are separate lists.
    public java.util.List<Attachment> getDocumentation() {
        if (documentation == null) {
            documentation = new ArrayList<Attachment>();
        }
        return this.documentation;
    }

    // Lazy, live list of participant references; with no setter, replacing the contents means
    // clearing this list and adding again.
    public java.util.List<Reference> getParticipant() {
        if (participant == null) {
            participant = new ArrayList<Reference>();
        }
        return this.participant;
    }

    public Code getType() {
        return type;
    }

    public void setType(Code value) {
        this.type = value;
    }

    // Lazy, live list; the order of insertion is the order in which equality compares and output
    // prints.
    public java.util.List<GuidanceResponseBehavior> getBehavior() {
        if (behavior == null) {
            behavior = new ArrayList<GuidanceResponseBehavior>();
        }
        return this.behavior;
    }

    public Reference getResource() {
        return resource;
    }

    public void setResource(Reference value) {
        this.resource = value;
    }

    // Lazy list of nested actions; the returned list is the stored one, so children added here
    // belong to this action directly.
    public java.util.List<GuidanceResponseAction> getAction() {
        if (action == null) {
            action = new ArrayList<GuidanceResponseAction>();
        }
        return this.action;
    }

    // Replaces rather than appends: a second call overwrites the first identifier, and passing
    // null clears it.
    public GuidanceResponseAction withActionIdentifier(Identifier value) {
        setActionIdentifier(value);
        return this;
    }

    public GuidanceResponseAction withLabel(String value) {
        setLabel(value);
        return this;
    }

    public GuidanceResponseAction withTitle(String value) {
        setTitle(value);
        return this;
    }

    public GuidanceResponseAction withDescription(String value) {
        setDescription(value);
        return this;
    }

    public GuidanceResponseAction withTextEquivalent(String value) {
        setTextEquivalent(value);
        return this;
    }

    // Appends each argument to the concept list, creating the list if needed; withConcept(a) then
    // withConcept(b) leaves [a, b]. A null array is ignored, but a null element is stored as a
    // null entry.
    public GuidanceResponseAction withConcept(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getConcept().add(value);
            }
        }
        return this;
    }

    // Collection form of the above; a null collection is a no-op, otherwise all elements go in
    // through addAll in iteration order.
    public GuidanceResponseAction withConcept(Collection<CodeableConcept> values) {
        if (values!= null) {
            getConcept().addAll(values);
        }
        return this;
    }

    // Appends to supportingEvidence only, never to documentation, even though both hold
    // attachments.
    public GuidanceResponseAction withSupportingEvidence(Attachment... values) {
        if (values!= null) {
            for (Attachment value: values) {
                getSupportingEvidence().add(value);
            }
        }
        return this;
    }

    public GuidanceResponseAction withSupportingEvidence(Collection<Attachment> values) {
        if (values!= null) {
            getSupportingEvidence().addAll(values);
        }
        return this;
    }

    // Replaces the single related action; passing null removes it.
    public GuidanceResponseAction withRelatedAction(GuidanceResponseRelatedAction value) {
        setRelatedAction(value);
        return this;
    }

    // Appends to documentation; a null array is skipped while null elements in it are kept as
    // entries.
    public GuidanceResponseAction withDocumentation(Attachment... values) {
        if (values!= null) {
            for (Attachment value: values) {
                getDocumentation().add(value);
            }
        }
        return this;
    }

    // Collection form; addAll keeps the source order, and a null collection changes nothing.
    public GuidanceResponseAction withDocumentation(Collection<Attachment> values) {
        if (values!= null) {
            getDocumentation().addAll(values);
        }
        return this;
    }

    // Appends participant references in argument order, after any already present.
    public GuidanceResponseAction withParticipant(Reference... values) {
        if (values!= null) {
            for (Reference value: values) {
                getParticipant().add(value);
            }
        }
        return this;
    }

    // Adds every element of the collection; duplicates are kept since the backing store is an
    // ArrayList.
    public GuidanceResponseAction withParticipant(Collection<Reference> values) {
        if (values!= null) {
            getParticipant().addAll(values);
        }
        return this;
    }

    // Replaces the type; there is only ever one, unlike the behavior list.
    public GuidanceResponseAction withType(Code value) {
        setType(value);
        return this;
    }

    // Appends behaviors; calling it twice with the same value stores that value twice.
    public GuidanceResponseAction withBehavior(GuidanceResponseBehavior... values) {
        if (values!= null) {
            for (GuidanceResponseBehavior value: values) {
                getBehavior().add(value);
            }
        }
        return this;
    }

    // Collection form of withBehavior; a null collection means no change.
    public GuidanceResponseAction withBehavior(Collection<GuidanceResponseBehavior> values) {
        if (values!= null) {
            getBehavior().addAll(values);
        }
        return this;
    }

    // Replaces the resource reference; passing null clears it.
    public GuidanceResponseAction withResource(Reference value) {
        setResource(value);
        return this;
    }

    // Appends child actions; the children are stored as given, so later edits to a child object
    // show up inside this action.
    public GuidanceResponseAction withAction(GuidanceResponseAction... values) {
        if (values!= null) {
            for (GuidanceResponseAction value: values) {
                getAction().add(value);
            }
        }
        return this;
    }

    // Appends every child from the collection in iteration order; a null collection is ignored.
    public GuidanceResponseAction withAction(Collection<GuidanceResponseAction> values) {
        if (values!= null) {
            getAction().addAll(values);
        }
        return this;
    }

    // Delegates to setId from the superclass and returns this typed as GuidanceResponseAction, so
    // chaining keeps access to the action-specific with methods.
    public GuidanceResponseAction withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends to the inherited extension list from getExtension; a null array is ignored.
    public GuidanceResponseAction withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Adds all given extensions to the inherited list; a null collection means no change.
    public GuidanceResponseAction withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Modifier extensions go to the separate list from getModifierExtension, so they never mix
    // with the plain ones added by withExtension.
    public GuidanceResponseAction withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Collection form for modifier extensions, with the same null handling as withExtension.
    public GuidanceResponseAction withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Returns false at the first mismatching field, so later fields, including the nested action
    // list, are not visited once one differs.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Placed before the identity test, this also rejects null, since instanceof is false for
        // null.
        if (!(object instanceof GuidanceResponseAction)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited state must match before any field of this class is compared.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final GuidanceResponseAction that = ((GuidanceResponseAction) object);
        {
            // Fields are compared in the same sequence as propOrder, starting with the identifier.
            Identifier lhsActionIdentifier;
            lhsActionIdentifier = this.getActionIdentifier();
            Identifier rhsActionIdentifier;
            rhsActionIdentifier = that.getActionIdentifier();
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
            // Empty and null both become null here: an action never touched (concept null) and one
            // whose getConcept was only read (empty list) both give null and compare equal.
            // Reading the field rather than calling the getter avoids creating a list as a side
            // effect of equals.
            lhsConcept = ((this.concept!= null)&&(!this.concept.isEmpty()))?this.getConcept():null;
            java.util.List<CodeableConcept> rhsConcept;
            rhsConcept = ((that.concept!= null)&&(!that.concept.isEmpty()))?that.getConcept():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "concept", lhsConcept), LocatorUtils.property(thatLocator, "concept", rhsConcept), lhsConcept, rhsConcept)) {
                return false;
            }
        }
        {
            java.util.List<Attachment> lhsSupportingEvidence;
            lhsSupportingEvidence = ((this.supportingEvidence!= null)&&(!this.supportingEvidence.isEmpty()))?this.getSupportingEvidence():null;
            java.util.List<Attachment> rhsSupportingEvidence;
            rhsSupportingEvidence = ((that.supportingEvidence!= null)&&(!that.supportingEvidence.isEmpty()))?that.getSupportingEvidence():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "supportingEvidence", lhsSupportingEvidence), LocatorUtils.property(thatLocator, "supportingEvidence", rhsSupportingEvidence), lhsSupportingEvidence, rhsSupportingEvidence)) {
                return false;
            }
        }
        {
            GuidanceResponseRelatedAction lhsRelatedAction;
            // Single values are passed through unchanged; the strategy decides how a null on one
            // or both sides compares.
            lhsRelatedAction = this.getRelatedAction();
            GuidanceResponseRelatedAction rhsRelatedAction;
            rhsRelatedAction = that.getRelatedAction();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "relatedAction", lhsRelatedAction), LocatorUtils.property(thatLocator, "relatedAction", rhsRelatedAction), lhsRelatedAction, rhsRelatedAction)) {
                return false;
            }
        }
        {
            java.util.List<Attachment> lhsDocumentation;
            // Same null-or-empty folding for documentation; two actions with no documentation
            // match whether or not either list was created.
            lhsDocumentation = ((this.documentation!= null)&&(!this.documentation.isEmpty()))?this.getDocumentation():null;
            java.util.List<Attachment> rhsDocumentation;
            rhsDocumentation = ((that.documentation!= null)&&(!that.documentation.isEmpty()))?that.getDocumentation():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "documentation", lhsDocumentation), LocatorUtils.property(thatLocator, "documentation", rhsDocumentation), lhsDocumentation, rhsDocumentation)) {
                return false;
            }
        }
        {
            java.util.List<Reference> lhsParticipant;
            lhsParticipant = ((this.participant!= null)&&(!this.participant.isEmpty()))?this.getParticipant():null;
            java.util.List<Reference> rhsParticipant;
            rhsParticipant = ((that.participant!= null)&&(!that.participant.isEmpty()))?that.getParticipant():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "participant", lhsParticipant), LocatorUtils.property(thatLocator, "participant", rhsParticipant), lhsParticipant, rhsParticipant)) {
                return false;
            }
        }
        {
            Code lhsType;
            lhsType = this.getType();
            Code rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            java.util.List<GuidanceResponseBehavior> lhsBehavior;
            // Behavior lists are compared element by element in order, so the same entries in a
            // different order make the actions unequal.
            lhsBehavior = ((this.behavior!= null)&&(!this.behavior.isEmpty()))?this.getBehavior():null;
            java.util.List<GuidanceResponseBehavior> rhsBehavior;
            rhsBehavior = ((that.behavior!= null)&&(!that.behavior.isEmpty()))?that.getBehavior():null;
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
            java.util.List<GuidanceResponseAction> lhsAction;
            lhsAction = ((this.action!= null)&&(!this.action.isEmpty()))?this.getAction():null;
            java.util.List<GuidanceResponseAction> rhsAction;
            rhsAction = ((that.action!= null)&&(!that.action.isEmpty()))?that.getAction():null;
            // Recurses into child actions through the strategy, so equality holds only if the
            // whole nested tree matches element by element in order.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "action", lhsAction), LocatorUtils.property(thatLocator, "action", rhsAction), lhsAction, rhsAction)) {
                return false;
            }
        }
        // Reached only when every field agreed.
        return true;
    }

    // Entry point used by collections; fixes the default JAXB strategy and starts with null
    // locators, matching hashCode().
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds with the superclass hash and folds each field in, in the same order equals compares
    // them; each step feeds the previous result to the strategy, so the order of these blocks
    // affects the number produced.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Identifier theActionIdentifier;
            theActionIdentifier = this.getActionIdentifier();
            // Each block passes the running hash and the field value to the strategy, which
            // returns the new running hash.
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
            // Same empty-to-null step as equals, so an empty list and a missing one hash alike and
            // equal objects keep equal hashes.
            theConcept = ((this.concept!= null)&&(!this.concept.isEmpty()))?this.getConcept():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "concept", theConcept), currentHashCode, theConcept);
        }
        {
            java.util.List<Attachment> theSupportingEvidence;
            theSupportingEvidence = ((this.supportingEvidence!= null)&&(!this.supportingEvidence.isEmpty()))?this.getSupportingEvidence():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "supportingEvidence", theSupportingEvidence), currentHashCode, theSupportingEvidence);
        }
        {
            GuidanceResponseRelatedAction theRelatedAction;
            theRelatedAction = this.getRelatedAction();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "relatedAction", theRelatedAction), currentHashCode, theRelatedAction);
        }
        {
            java.util.List<Attachment> theDocumentation;
            theDocumentation = ((this.documentation!= null)&&(!this.documentation.isEmpty()))?this.getDocumentation():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "documentation", theDocumentation), currentHashCode, theDocumentation);
        }
        {
            java.util.List<Reference> theParticipant;
            theParticipant = ((this.participant!= null)&&(!this.participant.isEmpty()))?this.getParticipant():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "participant", theParticipant), currentHashCode, theParticipant);
        }
        {
            Code theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            java.util.List<GuidanceResponseBehavior> theBehavior;
            theBehavior = ((this.behavior!= null)&&(!this.behavior.isEmpty()))?this.getBehavior():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "behavior", theBehavior), currentHashCode, theBehavior);
        }
        {
            Reference theResource;
            theResource = this.getResource();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "resource", theResource), currentHashCode, theResource);
        }
        {
            java.util.List<GuidanceResponseAction> theAction;
            theAction = ((this.action!= null)&&(!this.action.isEmpty()))?this.getAction():null;
            // Hashes the nested actions too, so the cost grows with the size of the whole tree.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "action", theAction), currentHashCode, theAction);
        }
        return currentHashCode;
    }

    // Pairs with equals(Object) by using the JAXB hash strategy.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders into a new buffer through append, with a null root locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Frames the field output with the strategy's start and end markers and returns the caller's
    // buffer so nested objects can write into it.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes the inherited fields first, then this class's fields in propOrder.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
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
            // Empty lists are printed the same way as lists never created, matching equals and
            // hashCode.
            theConcept = ((this.concept!= null)&&(!this.concept.isEmpty()))?this.getConcept():null;
            strategy.appendField(locator, this, "concept", buffer, theConcept);
        }
        {
            java.util.List<Attachment> theSupportingEvidence;
            theSupportingEvidence = ((this.supportingEvidence!= null)&&(!this.supportingEvidence.isEmpty()))?this.getSupportingEvidence():null;
            strategy.appendField(locator, this, "supportingEvidence", buffer, theSupportingEvidence);
        }
        {
            GuidanceResponseRelatedAction theRelatedAction;
            theRelatedAction = this.getRelatedAction();
            strategy.appendField(locator, this, "relatedAction", buffer, theRelatedAction);
        }
        {
            java.util.List<Attachment> theDocumentation;
            theDocumentation = ((this.documentation!= null)&&(!this.documentation.isEmpty()))?this.getDocumentation():null;
            strategy.appendField(locator, this, "documentation", buffer, theDocumentation);
        }
        {
            java.util.List<Reference> theParticipant;
            theParticipant = ((this.participant!= null)&&(!this.participant.isEmpty()))?this.getParticipant():null;
            strategy.appendField(locator, this, "participant", buffer, theParticipant);
        }
        {
            Code theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            java.util.List<GuidanceResponseBehavior> theBehavior;
            theBehavior = ((this.behavior!= null)&&(!this.behavior.isEmpty()))?this.getBehavior():null;
            strategy.appendField(locator, this, "behavior", buffer, theBehavior);
        }
        {
            Reference theResource;
            theResource = this.getResource();
            strategy.appendField(locator, this, "resource", buffer, theResource);
        }
        {
            java.util.List<GuidanceResponseAction> theAction;
            theAction = ((this.action!= null)&&(!this.action.isEmpty()))?this.getAction():null;
            // Nested actions are printed through the strategy after every other field, so children
            // appear last in the output.
            strategy.appendField(locator, this, "action", buffer, theAction);
        }
        // The returned buffer is the one passed in, now holding this action's fields and those of
        // all nested children.
        return buffer;
    }

}
