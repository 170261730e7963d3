/*
 * Holds one valued item of a contract under the XML type Contract.ValuedItem1, with the same nine
 * optional element fields and the same order as Contract.ValuedItem, over the id and extension
 * lists inherited from BackboneElement. JAXB binds the fields directly, while setters and chaining
 * with* methods let code fill them, and the with*Extension methods add to the inherited lists.
 * equals, hashCode and toString each defer to the superclass first, then pass the nine fields in a
 * fixed order through a jaxb2-basics strategy with a property locator apiece. Because it is a
 * separate class, its instances never compare equal to ContractValuedItem instances, even when
 * every value matches.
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
 * <p>Java class for Contract.ValuedItem1 complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Contract.ValuedItem1", propOrder = {
    "entityCodeableConcept",
    "entityReference",
    "identifier",
    "effectiveTime",
    "quantity",
    "unitPrice",
    "factor",
    "points",
    "net"
})
public class ContractValuedItem1
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // All fields default to null and remain null for elements missing from the XML. JAXB writes
    // them through field access, bypassing the setters. Both entity fields may be set together,
    // since nothing here enforces one or the other.
    protected CodeableConcept entityCodeableConcept;
    protected Reference entityReference;
    protected Identifier identifier;
    protected DateTime effectiveTime;
    // The five amount fields are independent values. This class never recomputes net from
    // quantity, unitPrice, factor or points, so updating one of them leaves net unchanged.
    protected SimpleQuantity quantity;
    protected Money unitPrice;
    protected Decimal factor;
    protected Decimal points;
    protected Money net;

    // Hands back the stored reference itself, so mutating the result mutates this item and alters
    // what equals and hashCode see.
    public CodeableConcept getEntityCodeableConcept() {
        return entityCodeableConcept;
    }

    // Assigns the argument without validation; null removes the element.
    public void setEntityCodeableConcept(CodeableConcept value) {
        this.entityCodeableConcept = value;
    }

    public Reference getEntityReference() {
        return entityReference;
    }

    public void setEntityReference(Reference value) {
        this.entityReference = value;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier value) {
        this.identifier = value;
    }

    public DateTime getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(DateTime value) {
        this.effectiveTime = value;
    }

    public SimpleQuantity getQuantity() {
        return quantity;
    }

    public void setQuantity(SimpleQuantity value) {
        this.quantity = value;
    }

    public Money getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Money value) {
        this.unitPrice = value;
    }

    public Decimal getFactor() {
        return factor;
    }

    public void setFactor(Decimal value) {
        this.factor = value;
    }

    public Decimal getPoints() {
        return points;
    }

    public void setPoints(Decimal value) {
        this.points = value;
    }

    public Money getNet() {
        return net;
    }

    public void setNet(Money value) {
        this.net = value;
    }

    // Each with* method delegates to its setter and returns this for chaining. For example, new
    // ContractValuedItem1().withQuantity(q).withNet(n) leaves both fields set on one object.
    public ContractValuedItem1 withEntityCodeableConcept(CodeableConcept value) {
        setEntityCodeableConcept(value);
        return this;
    }

    public ContractValuedItem1 withEntityReference(Reference value) {
        setEntityReference(value);
        return this;
    }

    public ContractValuedItem1 withIdentifier(Identifier value) {
        setIdentifier(value);
        return this;
    }

    public ContractValuedItem1 withEffectiveTime(DateTime value) {
        setEffectiveTime(value);
        return this;
    }

    public ContractValuedItem1 withQuantity(SimpleQuantity value) {
        setQuantity(value);
        return this;
    }

    public ContractValuedItem1 withUnitPrice(Money value) {
        setUnitPrice(value);
        return this;
    }

    public ContractValuedItem1 withFactor(Decimal value) {
        setFactor(value);
        return this;
    }

    public ContractValuedItem1 withPoints(Decimal value) {
        setPoints(value);
        return this;
    }

    public ContractValuedItem1 withNet(Money value) {
        setNet(value);
        return this;
    }

    // Re-declares the return type as ContractValuedItem1 so that a chain can continue with this
    // class's with* methods after the inherited id is set.
    public ContractValuedItem1 withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Adds to the inherited extension list without clearing it. With two extensions already
    // present, withExtension(x) leaves three, with x last. A null array does nothing, and a null
    // entry in the array is passed to add unchanged.
    public ContractValuedItem1 withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Bulk version built on addAll. A null collection is ignored, and an empty one adds nothing.
    public ContractValuedItem1 withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Same pattern as withExtension, but for the inherited modifierExtension list.
    public ContractValuedItem1 withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ContractValuedItem1 withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Checks type, identity and inherited state, then each of the nine fields in propOrder order,
    // returning false on the first mismatch. A null argument fails the instanceof test, and so
    // does a ContractValuedItem, whatever its values. The property locators carry a path for each
    // field so the strategy can report the location; null root locators are accepted.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ContractValuedItem1)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited state is compared before any field of this class, so a different id or
        // extension list short-circuits the rest.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ContractValuedItem1 that = ((ContractValuedItem1) object);
        {
            CodeableConcept lhsEntityCodeableConcept;
            lhsEntityCodeableConcept = this.getEntityCodeableConcept();
            CodeableConcept rhsEntityCodeableConcept;
            rhsEntityCodeableConcept = that.getEntityCodeableConcept();
            // The strategy alone decides how null values compare; no null check is made here.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "entityCodeableConcept", lhsEntityCodeableConcept), LocatorUtils.property(thatLocator, "entityCodeableConcept", rhsEntityCodeableConcept), lhsEntityCodeableConcept, rhsEntityCodeableConcept)) {
                return false;
            }
        }
        {
            Reference lhsEntityReference;
            lhsEntityReference = this.getEntityReference();
            Reference rhsEntityReference;
            rhsEntityReference = that.getEntityReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "entityReference", lhsEntityReference), LocatorUtils.property(thatLocator, "entityReference", rhsEntityReference), lhsEntityReference, rhsEntityReference)) {
                return false;
            }
        }
        {
            Identifier lhsIdentifier;
            lhsIdentifier = this.getIdentifier();
            Identifier rhsIdentifier;
            rhsIdentifier = that.getIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identifier", lhsIdentifier), LocatorUtils.property(thatLocator, "identifier", rhsIdentifier), lhsIdentifier, rhsIdentifier)) {
                return false;
            }
        }
        {
            DateTime lhsEffectiveTime;
            lhsEffectiveTime = this.getEffectiveTime();
            DateTime rhsEffectiveTime;
            rhsEffectiveTime = that.getEffectiveTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "effectiveTime", lhsEffectiveTime), LocatorUtils.property(thatLocator, "effectiveTime", rhsEffectiveTime), lhsEffectiveTime, rhsEffectiveTime)) {
                return false;
            }
        }
        {
            SimpleQuantity lhsQuantity;
            lhsQuantity = this.getQuantity();
            SimpleQuantity rhsQuantity;
            rhsQuantity = that.getQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "quantity", lhsQuantity), LocatorUtils.property(thatLocator, "quantity", rhsQuantity), lhsQuantity, rhsQuantity)) {
                return false;
            }
        }
        {
            Money lhsUnitPrice;
            lhsUnitPrice = this.getUnitPrice();
            Money rhsUnitPrice;
            rhsUnitPrice = that.getUnitPrice();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "unitPrice", lhsUnitPrice), LocatorUtils.property(thatLocator, "unitPrice", rhsUnitPrice), lhsUnitPrice, rhsUnitPrice)) {
                return false;
            }
        }
        {
            Decimal lhsFactor;
            lhsFactor = this.getFactor();
            Decimal rhsFactor;
            rhsFactor = that.getFactor();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "factor", lhsFactor), LocatorUtils.property(thatLocator, "factor", rhsFactor), lhsFactor, rhsFactor)) {
                return false;
            }
        }
        {
            Decimal lhsPoints;
            lhsPoints = this.getPoints();
            Decimal rhsPoints;
            rhsPoints = that.getPoints();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "points", lhsPoints), LocatorUtils.property(thatLocator, "points", rhsPoints), lhsPoints, rhsPoints)) {
                return false;
            }
        }
        {
            Money lhsNet;
            lhsNet = this.getNet();
            Money rhsNet;
            rhsNet = that.getNet();
            // Only two items that matched on all eight earlier fields get this far. If they differ
            // in net alone, this block is where false is returned.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "net", lhsNet), LocatorUtils.property(thatLocator, "net", rhsNet), lhsNet, rhsNet)) {
                return false;
            }
        }
        // Every field compared equal under the strategy.
        return true;
    }

    // Uses the JAXBEqualsStrategy singleton and null locators, matching the field set that
    // hashCode uses.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the superclass hash and threads the running value through the strategy once for
    // each field, in equals order. Moving a block therefore changes the result for every item.
    // Hashing the same fields that equals compares is what keeps the two methods consistent.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            CodeableConcept theEntityCodeableConcept;
            theEntityCodeableConcept = this.getEntityCodeableConcept();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "entityCodeableConcept", theEntityCodeableConcept), currentHashCode, theEntityCodeableConcept);
        }
        {
            Reference theEntityReference;
            theEntityReference = this.getEntityReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "entityReference", theEntityReference), currentHashCode, theEntityReference);
        }
        {
            Identifier theIdentifier;
            theIdentifier = this.getIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identifier", theIdentifier), currentHashCode, theIdentifier);
        }
        {
            DateTime theEffectiveTime;
            theEffectiveTime = this.getEffectiveTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "effectiveTime", theEffectiveTime), currentHashCode, theEffectiveTime);
        }
        {
            SimpleQuantity theQuantity;
            theQuantity = this.getQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "quantity", theQuantity), currentHashCode, theQuantity);
        }
        {
            Money theUnitPrice;
            theUnitPrice = this.getUnitPrice();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "unitPrice", theUnitPrice), currentHashCode, theUnitPrice);
        }
        {
            Decimal theFactor;
            theFactor = this.getFactor();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "factor", theFactor), currentHashCode, theFactor);
        }
        {
            Decimal thePoints;
            thePoints = this.getPoints();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "points", thePoints), currentHashCode, thePoints);
        }
        {
            Money theNet;
            theNet = this.getNet();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "net", theNet), currentHashCode, theNet);
        }
        return currentHashCode;
    }

    // Default hash using the JAXBHashCodeStrategy singleton and a null locator. Editing a field
    // after the item has been stored in a hash-based collection changes this value.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders into a new StringBuilder through append, using the JAXBToStringStrategy singleton
    // and a null locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The strategy brackets the field output with its start and end markers. The caller's buffer
    // is returned so the text can be embedded in an enclosing object's output.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, so they precede this class's nine fields, which
        // follow in propOrder order.
        super.appendFields(locator, buffer, strategy);
        {
            CodeableConcept theEntityCodeableConcept;
            theEntityCodeableConcept = this.getEntityCodeableConcept();
            strategy.appendField(locator, this, "entityCodeableConcept", buffer, theEntityCodeableConcept);
        }
        {
            Reference theEntityReference;
            theEntityReference = this.getEntityReference();
            strategy.appendField(locator, this, "entityReference", buffer, theEntityReference);
        }
        {
            Identifier theIdentifier;
            theIdentifier = this.getIdentifier();
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            DateTime theEffectiveTime;
            theEffectiveTime = this.getEffectiveTime();
            strategy.appendField(locator, this, "effectiveTime", buffer, theEffectiveTime);
        }
        {
            SimpleQuantity theQuantity;
            theQuantity = this.getQuantity();
            strategy.appendField(locator, this, "quantity", buffer, theQuantity);
        }
        {
            Money theUnitPrice;
            theUnitPrice = this.getUnitPrice();
            strategy.appendField(locator, this, "unitPrice", buffer, theUnitPrice);
        }
        {
            Decimal theFactor;
            theFactor = this.getFactor();
            strategy.appendField(locator, this, "factor", buffer, theFactor);
        }
        {
            Decimal thePoints;
            thePoints = this.getPoints();
            strategy.appendField(locator, this, "points", buffer, thePoints);
        }
        {
            Money theNet;
            theNet = this.getNet();
            // Null values are passed through too, and the strategy chooses how, or whether, to
            // show them.
            strategy.appendField(locator, this, "net", buffer, theNet);
        }
        // Returns the same builder so that append and any overriding subclass can keep adding to
        // it.
        return buffer;
    }

}
