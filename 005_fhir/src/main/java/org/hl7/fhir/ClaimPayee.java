/*
 * Names who is to be paid under a claim: a coded payee type and a party given either as an
 * Identifier or as a Reference, all optional and null until set. partyIdentifier and
 * partyReference are independent fields here, so either, both or neither may be set, and each is
 * compared and printed separately. The fields are filled through setters or chaining with*
 * methods, while id and extensions go to state in the BackboneElement base. equals, hashCode and
 * appendFields run the base class and then type, partyIdentifier and partyReference in that order
 * through jaxb2-basics strategies, which is why all three must change together with propOrder.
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
 * <p>Java class for Claim.Payee complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Claim.Payee", propOrder = {
    "type",
    "partyIdentifier",
    "partyReference"
})
public class ClaimPayee
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // JAXB uses these fields directly because field access is declared; propOrder places them in
    // the order type, partyIdentifier, partyReference.
    protected Coding type;
    protected Identifier partyIdentifier;
    protected Reference partyReference;

    public Coding getType() {
        return type;
    }

    public void setType(Coding value) {
        // Assigns the argument directly with no copy; null is allowed and leaves the field unset.
        this.type = value;
    }

    public Identifier getPartyIdentifier() {
        return partyIdentifier;
    }

    public void setPartyIdentifier(Identifier value) {
        // Setting the identifier does not touch partyReference; the two party forms never clear
        // each other.
        this.partyIdentifier = value;
    }

    public Reference getPartyReference() {
        return partyReference;
    }

    public void setPartyReference(Reference value) {
        this.partyReference = value;
    }

    // Returns this after setting, so a payee can be built as withType(t).withPartyReference(r) in
    // one expression.
    public ClaimPayee withType(Coding value) {
        setType(value);
        return this;
    }

    public ClaimPayee withPartyIdentifier(Identifier value) {
        setPartyIdentifier(value);
        return this;
    }

    public ClaimPayee withPartyReference(Reference value) {
        setPartyReference(value);
        return this;
    }

    // Chaining form of the inherited setId, typed to return ClaimPayee.
    public ClaimPayee withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array adds nothing. Otherwise every element, null or repeated ones included, goes
    // onto the inherited extension list in the order given.
    public ClaimPayee withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Does nothing for a null collection and otherwise appends its elements in iteration order.
    public ClaimPayee withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Writes to the inherited modifier-extension list, kept apart from ordinary extensions, under
    // the same null rule.
    public ClaimPayee withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ClaimPayee withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The instanceof test rejects null and other types first, and the identity test then accepts
    // self comparison at no cost. After the base check, the fields are compared in propOrder order
    // and the method returns false at the first mismatch. Two payees naming the same party, one by
    // identifier and one by reference, are unequal because each side holds null in the field the
    // other has set.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ClaimPayee)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited id and extensions must match before any payee field is examined.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClaimPayee that = ((ClaimPayee) object);
        {
            Coding lhsType;
            lhsType = this.getType();
            Coding rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            Identifier lhsPartyIdentifier;
            lhsPartyIdentifier = this.getPartyIdentifier();
            Identifier rhsPartyIdentifier;
            rhsPartyIdentifier = that.getPartyIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "partyIdentifier", lhsPartyIdentifier), LocatorUtils.property(thatLocator, "partyIdentifier", rhsPartyIdentifier), lhsPartyIdentifier, rhsPartyIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsPartyReference;
            lhsPartyReference = this.getPartyReference();
            Reference rhsPartyReference;
            rhsPartyReference = that.getPartyReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "partyReference", lhsPartyReference), LocatorUtils.property(thatLocator, "partyReference", rhsPartyReference), lhsPartyReference, rhsPartyReference)) {
                return false;
            }
        }
        return true;
    }

    // Uses no locators, as no parent path exists at this level, and the shared JAXB equals
    // strategy.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Begins with the base hash and mixes in type, partyIdentifier and partyReference in turn.
    // Using exactly the fields of equals keeps the equal-objects-equal-hashes rule.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Coding theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Identifier thePartyIdentifier;
            thePartyIdentifier = this.getPartyIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "partyIdentifier", thePartyIdentifier), currentHashCode, thePartyIdentifier);
        }
        {
            Reference thePartyReference;
            thePartyReference = this.getPartyReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "partyReference", thePartyReference), currentHashCode, thePartyReference);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Produces the text form in a new buffer via the default JAXB string strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The object's text is bracketed by the strategy's start and end markers around the field
    // list, and the given buffer is returned so a caller can keep writing to it.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Base class fields appear ahead of the payee fields in the output.
        super.appendFields(locator, buffer, strategy);
        {
            Coding theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Identifier thePartyIdentifier;
            thePartyIdentifier = this.getPartyIdentifier();
            strategy.appendField(locator, this, "partyIdentifier", buffer, thePartyIdentifier);
        }
        {
            Reference thePartyReference;
            thePartyReference = this.getPartyReference();
            strategy.appendField(locator, this, "partyReference", buffer, thePartyReference);
        }
        return buffer;
    }

}
