/*
 * Describes a claim related to the current one, as a JAXB-bound element with four fields:
 * claimIdentifier, claimReference, relationship and reference. The XML binder reads and writes
 * these fields directly in that order. Callers fill the object through setters or through
 * with-methods that return the same instance for chaining. equals, hashCode and toString each
 * delegate first to BackboneElement, then process the four fields in the same order, passing each
 * value and a property locator to a jaxb2-commons strategy. The parameterless variants supply the
 * default JAXB strategies and null locators.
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
 * <p>Java class for Claim.Related complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Claim.Related", propOrder = {
    "claimIdentifier",
    "claimReference",
    "relationship",
    "reference"
})
public class ClaimRelated
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // The related claim can be given either as an identifier or as a reference, and the two fields
    // are independent, so both, one or neither may be set. Note that reference is typed
    // Identifier, not Reference.
    protected Identifier claimIdentifier;
    protected Reference claimReference;
    protected Coding relationship;
    protected Identifier reference;

    public Identifier getClaimIdentifier() {
        return claimIdentifier;
    }

    public void setClaimIdentifier(Identifier value) {
        this.claimIdentifier = value;
    }

    public Reference getClaimReference() {
        return claimReference;
    }

    public void setClaimReference(Reference value) {
        this.claimReference = value;
    }

    public Coding getRelationship() {
        return relationship;
    }

    public void setRelationship(Coding value) {
        this.relationship = value;
    }

    public Identifier getReference() {
        return reference;
    }

    // Takes an Identifier even though its name matches the Reference-typed claimReference. Mixing
    // up this method and setClaimReference fails at compile time only because the types differ.
    public void setReference(Identifier value) {
        this.reference = value;
    }

    // Sets the field and returns this, so new
    // ClaimRelated().withClaimIdentifier(id).withRelationship(code) builds the element in one
    // expression.
    public ClaimRelated withClaimIdentifier(Identifier value) {
        setClaimIdentifier(value);
        return this;
    }

    public ClaimRelated withClaimReference(Reference value) {
        setClaimReference(value);
        return this;
    }

    public ClaimRelated withRelationship(Coding value) {
        setRelationship(value);
        return this;
    }

    public ClaimRelated withReference(Identifier value) {
        setReference(value);
        return this;
    }

    // Returns ClaimRelated rather than the parent type, so chaining continues after setting the
    // inherited id.
    public ClaimRelated withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored, while null elements inside a non-null array are added as they are.
    // Entries are appended, never replacing what the list already holds.
    public ClaimRelated withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // The collection form adds everything through addAll; a null collection leaves the list
    // untouched.
    public ClaimRelated withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Targets the modifier-extension list, kept apart from the plain extensions, with the same
    // null handling.
    public ClaimRelated withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ClaimRelated withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // A null or non-ClaimRelated argument fails at the instanceof test before the identity
    // shortcut is tried. Inherited fields are compared before the four local ones, and any
    // mismatch stops the walk with false.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ClaimRelated)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClaimRelated that = ((ClaimRelated) object);
        {
            Identifier lhsClaimIdentifier;
            lhsClaimIdentifier = this.getClaimIdentifier();
            Identifier rhsClaimIdentifier;
            rhsClaimIdentifier = that.getClaimIdentifier();
            // Both identifier fields use the same Identifier type, but they are compared under
            // separate locator names, so a value in claimIdentifier never matches the same value
            // held in reference.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "claimIdentifier", lhsClaimIdentifier), LocatorUtils.property(thatLocator, "claimIdentifier", rhsClaimIdentifier), lhsClaimIdentifier, rhsClaimIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsClaimReference;
            lhsClaimReference = this.getClaimReference();
            Reference rhsClaimReference;
            rhsClaimReference = that.getClaimReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "claimReference", lhsClaimReference), LocatorUtils.property(thatLocator, "claimReference", rhsClaimReference), lhsClaimReference, rhsClaimReference)) {
                return false;
            }
        }
        {
            Coding lhsRelationship;
            lhsRelationship = this.getRelationship();
            Coding rhsRelationship;
            rhsRelationship = that.getRelationship();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "relationship", lhsRelationship), LocatorUtils.property(thatLocator, "relationship", rhsRelationship), lhsRelationship, rhsRelationship)) {
                return false;
            }
        }
        {
            Identifier lhsReference;
            lhsReference = this.getReference();
            Identifier rhsReference;
            rhsReference = that.getReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reference", lhsReference), LocatorUtils.property(thatLocator, "reference", rhsReference), lhsReference, rhsReference)) {
                return false;
            }
        }
        return true;
    }

    // Delegates with the shared JAXB strategy and null locators, which gives hash-based
    // collections the field-by-field comparison.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // The hash begins with the inherited value and then takes in each field in equals order. For
    // example, two objects differing only in relationship diverge at the third step, and every
    // later step builds on that different running value.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Identifier theClaimIdentifier;
            theClaimIdentifier = this.getClaimIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "claimIdentifier", theClaimIdentifier), currentHashCode, theClaimIdentifier);
        }
        {
            Reference theClaimReference;
            theClaimReference = this.getClaimReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "claimReference", theClaimReference), currentHashCode, theClaimReference);
        }
        {
            Coding theRelationship;
            theRelationship = this.getRelationship();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "relationship", theRelationship), currentHashCode, theRelationship);
        }
        {
            Identifier theReference;
            theReference = this.getReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reference", theReference), currentHashCode, theReference);
        }
        return currentHashCode;
    }

    // Uses the default JAXB hash strategy so the result agrees with equals(Object), which uses the
    // matching JAXB equality strategy.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Collects the rendering in a fresh StringBuilder; the null locator marks this object as the
    // root of the output.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The start and end markers come from the strategy, so the exact text format depends on the
    // strategy passed in.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // The inherited fields print before the four local ones, in XML property order, and each is
    // passed to appendField even when null.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Identifier theClaimIdentifier;
            theClaimIdentifier = this.getClaimIdentifier();
            strategy.appendField(locator, this, "claimIdentifier", buffer, theClaimIdentifier);
        }
        {
            Reference theClaimReference;
            theClaimReference = this.getClaimReference();
            strategy.appendField(locator, this, "claimReference", buffer, theClaimReference);
        }
        {
            Coding theRelationship;
            theRelationship = this.getRelationship();
            strategy.appendField(locator, this, "relationship", buffer, theRelationship);
        }
        {
            Identifier theReference;
            theReference = this.getReference();
            strategy.appendField(locator, this, "reference", buffer, theReference);
        }
        return buffer;
    }

}
