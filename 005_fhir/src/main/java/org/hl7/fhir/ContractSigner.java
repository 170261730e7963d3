/*
 * Models a contract signer: a coded signer type, a reference to the signing party, and a list of
 * signatures, bound to XML through JAXB with fields mapped in the listed order. Single values are
 * set through setters or chained with* methods, while the signature list is created on first
 * access and edited in place. Equality, hashing and text output delegate to jaxb2-commons
 * strategies after the inherited BackboneElement fields are handled. In all three, an absent and
 * an empty signature list are both normalized to null, so they behave identically.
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
 * <p>Java class for Contract.Signer complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Contract.Signer", propOrder = {
    "type",
    "party",
    "signature"
})
public class ContractSigner
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    protected Coding type;
    protected Reference party;
    // Stays null until getSignature or a withSignature call creates it; JAXB field access means a
    // null field stands for no signature elements.
    protected java.util.List<Signature> signature;

    public Coding getType() {
        return type;
    }

    public void setType(Coding value) {
        this.type = value;
    }

    public Reference getParty() {
        return party;
    }

    public void setParty(Reference value) {
        this.party = value;
    }

    // Returns the live list rather than a copy, so callers add or remove signatures through it;
    // the first call replaces null with an empty ArrayList.
    public java.util.List<Signature> getSignature() {
        if (signature == null) {
            signature = new ArrayList<Signature>();
        }
        return this.signature;
    }

    public ContractSigner withType(Coding value) {
        setType(value);
        return this;
    }

    public ContractSigner withParty(Reference value) {
        setParty(value);
        return this;
    }

    // Null arrays are skipped; each element, including any null element, is appended, creating the
    // list if needed.
    public ContractSigner withSignature(Signature... values) {
        if (values!= null) {
            for (Signature value: values) {
                getSignature().add(value);
            }
        }
        return this;
    }

    // Appends all elements of a non-null collection after the existing ones; nothing is replaced
    // or deduplicated.
    public ContractSigner withSignature(Collection<Signature> values) {
        if (values!= null) {
            getSignature().addAll(values);
        }
        return this;
    }

    public ContractSigner withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public ContractSigner withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ContractSigner withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // These modifier extensions go into the inherited modifier list, kept apart from the list
    // filled by withExtension.
    public ContractSigner withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ContractSigner withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Returns false at the first differing field, comparing type, then party, then the signature
    // list, after the inherited fields.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ContractSigner)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields such as id and extensions must match before any signer field is
        // examined.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ContractSigner that = ((ContractSigner) object);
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
            Reference lhsParty;
            lhsParty = this.getParty();
            Reference rhsParty;
            rhsParty = that.getParty();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "party", lhsParty), LocatorUtils.property(thatLocator, "party", rhsParty), lhsParty, rhsParty)) {
                return false;
            }
        }
        {
            java.util.List<Signature> lhsSignature;
            // Reads the field directly so a comparison never allocates a list; a null or empty
            // list becomes null. Example: a signer whose list was never touched and one whose
            // getSignature() was called but left empty both give null here, so they compare equal.
            lhsSignature = ((this.signature!= null)&&(!this.signature.isEmpty()))?this.getSignature():null;
            java.util.List<Signature> rhsSignature;
            rhsSignature = ((that.signature!= null)&&(!that.signature.isEmpty()))?that.getSignature():null;
            // The strategy compares the two lists as a whole, so signatures must match in the same
            // order.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "signature", lhsSignature), LocatorUtils.property(thatLocator, "signature", rhsSignature), lhsSignature, rhsSignature)) {
                return false;
            }
        }
        return true;
    }

    // Default strategy with null locators; it mirrors hashCode() so equal signers also hash alike.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds inherited state, then type, party and signature in that order; changing the order
    // changes every hash value.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Coding theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Reference theParty;
            theParty = this.getParty();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "party", theParty), currentHashCode, theParty);
        }
        {
            java.util.List<Signature> theSignature;
            // The same null-or-empty normalization as equals, so an untouched list and an empty
            // list produce the same hash, keeping hashCode consistent with equals.
            theSignature = ((this.signature!= null)&&(!this.signature.isEmpty()))?this.getSignature():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "signature", theSignature), currentHashCode, theSignature);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field output between the strategy's start and end markers and returns the same
    // buffer for further appends.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields are written before type, party and signature.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Coding theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Reference theParty;
            theParty = this.getParty();
            strategy.appendField(locator, this, "party", buffer, theParty);
        }
        {
            java.util.List<Signature> theSignature;
            // An empty signature list is reported to the strategy as null, so it prints the same
            // as an absent one.
            theSignature = ((this.signature!= null)&&(!this.signature.isEmpty()))?this.getSignature():null;
            strategy.appendField(locator, this, "signature", buffer, theSignature);
        }
        return buffer;
    }

}
