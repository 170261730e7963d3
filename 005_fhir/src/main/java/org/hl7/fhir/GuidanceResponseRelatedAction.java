/*
 * Describes a related action as a JAXB-bound nested element with five optional parts: an
 * Identifier, a relationship Code, two offset fields (a Duration and a Range) and an anchor Code.
 * JAXB reads and writes the fields directly and orders the child elements as listed in propOrder.
 * Setters and with methods only store references, so every field stays null until assigned.
 * equals, hashCode and appendFields each begin with the inherited BackboneElement logic and then
 * walk the five fields in the same declared order. Adding or renaming a field therefore means
 * updating all three along with propOrder.
 */
package org.hl7.fhir;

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
 * <p>Java class for GuidanceResponse.RelatedAction complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GuidanceResponse.RelatedAction", propOrder = {
    "actionIdentifier",
    "relationship",
    "offsetDuration",
    "offsetRange",
    "anchor"
})
public class GuidanceResponseRelatedAction
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Bound as the first child element; JAXB leaves it out on output while it is null.
    protected Identifier actionIdentifier;
    protected Code relationship;
    // The two offset fields are stored independently: setting one does not clear the other, and
    // equals and hashCode treat them as separate properties.
    protected Duration offsetDuration;
    protected Range offsetRange;
    // Written after the offset fields, matching its last place in propOrder.
    protected Code anchor;

    public Identifier getActionIdentifier() {
        return actionIdentifier;
    }

    // No copy and no validation: the caller's Identifier is kept by reference, so later changes to
    // it show through this object, and null clears the field.
    public void setActionIdentifier(Identifier value) {
        this.actionIdentifier = value;
    }

    public Code getRelationship() {
        return relationship;
    }

    public void setRelationship(Code value) {
        this.relationship = value;
    }

    public Duration getOffsetDuration() {
        return offsetDuration;
    }

    public void setOffsetDuration(Duration value) {
        this.offsetDuration = value;
    }

    public Range getOffsetRange() {
        return offsetRange;
    }

    public void setOffsetRange(Range value) {
        this.offsetRange = value;
    }

    public Code getAnchor() {
        return anchor;
    }

    public void setAnchor(Code value) {
        this.anchor = value;
    }

    // Each with method calls its setter and returns this; for example,
    // withRelationship(r).withAnchor(a) fills both fields of one instance in a single expression.
    public GuidanceResponseRelatedAction withActionIdentifier(Identifier value) {
        setActionIdentifier(value);
        return this;
    }

    public GuidanceResponseRelatedAction withRelationship(Code value) {
        setRelationship(value);
        return this;
    }

    public GuidanceResponseRelatedAction withOffsetDuration(Duration value) {
        setOffsetDuration(value);
        return this;
    }

    public GuidanceResponseRelatedAction withOffsetRange(Range value) {
        setOffsetRange(value);
        return this;
    }

    public GuidanceResponseRelatedAction withAnchor(Code value) {
        setAnchor(value);
        return this;
    }

    // Forwards to the inherited setId, so the element id can join the same chain as the fields
    // declared here.
    public GuidanceResponseRelatedAction withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored; otherwise the values are appended one by one in argument order to
    // the list from getExtension(), null entries included.
    public GuidanceResponseRelatedAction withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Collection form of the method above, appending through addAll; passing null does nothing.
    public GuidanceResponseRelatedAction withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Targets getModifierExtension() rather than getExtension(), so modifier extensions stay in
    // their own list. A null array is ignored, and each element is added in order.
    public GuidanceResponseRelatedAction withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Adds a whole collection to the modifier extensions with addAll, and ignores null.
    public GuidanceResponseRelatedAction withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Checks the type first, so null or any other class returns false before the identity
    // shortcut. It then compares the inherited fields, then the five fields here in declared
    // order, returning false at the first pair the strategy rejects.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof GuidanceResponseRelatedAction)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail, because the instanceof test above has already passed.
        final GuidanceResponseRelatedAction that = ((GuidanceResponseRelatedAction) object);
        {
            Identifier lhsActionIdentifier;
            lhsActionIdentifier = this.getActionIdentifier();
            Identifier rhsActionIdentifier;
            rhsActionIdentifier = that.getActionIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "actionIdentifier", lhsActionIdentifier), LocatorUtils.property(thatLocator, "actionIdentifier", rhsActionIdentifier), lhsActionIdentifier, rhsActionIdentifier)) {
                return false;
            }
        }
        {
            Code lhsRelationship;
            lhsRelationship = this.getRelationship();
            Code rhsRelationship;
            rhsRelationship = that.getRelationship();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "relationship", lhsRelationship), LocatorUtils.property(thatLocator, "relationship", rhsRelationship), lhsRelationship, rhsRelationship)) {
                return false;
            }
        }
        {
            Duration lhsOffsetDuration;
            lhsOffsetDuration = this.getOffsetDuration();
            Duration rhsOffsetDuration;
            rhsOffsetDuration = that.getOffsetDuration();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "offsetDuration", lhsOffsetDuration), LocatorUtils.property(thatLocator, "offsetDuration", rhsOffsetDuration), lhsOffsetDuration, rhsOffsetDuration)) {
                return false;
            }
        }
        {
            Range lhsOffsetRange;
            lhsOffsetRange = this.getOffsetRange();
            Range rhsOffsetRange;
            rhsOffsetRange = that.getOffsetRange();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "offsetRange", lhsOffsetRange), LocatorUtils.property(thatLocator, "offsetRange", rhsOffsetRange), lhsOffsetRange, rhsOffsetRange)) {
                return false;
            }
        }
        {
            Code lhsAnchor;
            lhsAnchor = this.getAnchor();
            Code rhsAnchor;
            rhsAnchor = that.getAnchor();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "anchor", lhsAnchor), LocatorUtils.property(thatLocator, "anchor", rhsAnchor), lhsAnchor, rhsAnchor)) {
                return false;
            }
        }
        return true;
    }

    // Delegates with null locators and the shared JAXBEqualsStrategy instance, so ordinary equals
    // calls carry no property path.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Threads a running hash from the inherited value through one strategy call per field, each
    // call taking the previous result. The field list must stay the same as in equals so that
    // equal objects hash alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Identifier theActionIdentifier;
            theActionIdentifier = this.getActionIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "actionIdentifier", theActionIdentifier), currentHashCode, theActionIdentifier);
        }
        {
            Code theRelationship;
            theRelationship = this.getRelationship();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "relationship", theRelationship), currentHashCode, theRelationship);
        }
        {
            Duration theOffsetDuration;
            theOffsetDuration = this.getOffsetDuration();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "offsetDuration", theOffsetDuration), currentHashCode, theOffsetDuration);
        }
        {
            Range theOffsetRange;
            theOffsetRange = this.getOffsetRange();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "offsetRange", theOffsetRange), currentHashCode, theOffsetRange);
        }
        {
            Code theAnchor;
            theAnchor = this.getAnchor();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "anchor", theAnchor), currentHashCode, theAnchor);
        }
        return currentHashCode;
    }

    // Uses the shared JAXBHashCodeStrategy with a null locator. Because the fields are mutable and
    // hashed, changing one while the object is a key in a hash-based collection leaves it filed
    // under its old hash.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text in a new StringBuilder through the JAXB strategy, with a null locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Brackets appendFields between the strategy's start and end markers, and returns the same
    // buffer so callers can keep appending.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Calls super first so inherited fields are written before the five declared here, which
    // follow in propOrder sequence.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Identifier theActionIdentifier;
            theActionIdentifier = this.getActionIdentifier();
            strategy.appendField(locator, this, "actionIdentifier", buffer, theActionIdentifier);
        }
        {
            Code theRelationship;
            theRelationship = this.getRelationship();
            strategy.appendField(locator, this, "relationship", buffer, theRelationship);
        }
        {
            Duration theOffsetDuration;
            theOffsetDuration = this.getOffsetDuration();
            strategy.appendField(locator, this, "offsetDuration", buffer, theOffsetDuration);
        }
        {
            Range theOffsetRange;
            theOffsetRange = this.getOffsetRange();
            strategy.appendField(locator, this, "offsetRange", buffer, theOffsetRange);
        }
        {
            Code theAnchor;
            theAnchor = this.getAnchor();
            strategy.appendField(locator, this, "anchor", buffer, theAnchor);
        }
        return buffer;
    }

}
