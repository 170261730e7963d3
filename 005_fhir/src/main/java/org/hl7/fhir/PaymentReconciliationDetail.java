/*
 * Holds one detail entry of a payment reconciliation as a JAXB-bound object. It carries a required
 * type coding, an identifier-and-reference pair for each of the request, responce, submitter and
 * payee, and a date and an amount. JAXB reads and writes the protected fields directly and emits
 * them in the order fixed by propOrder, while callers use the plain getters and setters or the
 * chaining with-methods, which delegate to those setters. Equality, hashing and string output are
 * driven by jaxb2-commons strategies: equals(Object), hashCode() and toString() each pick the
 * shared JAXB strategy and hand off to the locator-based overloads. Each of those overloads runs
 * the superclass version first and then walks the eleven local fields in the same order, so all
 * three must be kept in step when a field is added or removed.
 */
package org.hl7.fhir;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 * Field access means JAXB binds the protected fields themselves rather than the getters, so any
 * logic placed in a setter is skipped during unmarshalling. The propOrder names must match the
 * field names exactly and fix the XML element order; a new mapped field left out of this list
 * makes JAXB reject the mapping when the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PaymentReconciliation.Detail", propOrder = {
    "type",
    "requestIdentifier",
    "requestReference",
    "responceIdentifier",
    "responceReference",
    "submitterIdentifier",
    "submitterReference",
    "payeeIdentifier",
    "payeeReference",
    "date",
    "amount"
})
public class PaymentReconciliationDetail
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // required = true only marks the element as mandatory in the schema mapping; the field can
    // still hold null, because setType and withType accept any value and nothing in this class
    // checks it.
    @XmlElement(required = true)
    protected Coding type;
    // The request, responce, submitter and payee each get both an Identifier and a Reference
    // field; they are set independently, and nothing here requires either, both or neither of a
    // pair to be present.
    protected Identifier requestIdentifier;
    protected Reference requestReference;
    protected Identifier responceIdentifier;
    protected Reference responceReference;
    protected Identifier submitterIdentifier;
    protected Reference submitterReference;
    protected Identifier payeeIdentifier;
    protected Reference payeeReference;
    // Date resolves to the Date type of this package, because java.util.Date is not imported;
    // callers must not pass or expect a java.util.Date here.
    protected Date date;
    // Like every field except type, amount carries no required flag, so an absent element simply
    // leaves it null.
    protected Money amount;

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getType() {
        // Returns the stored instance itself, not a copy, so changes made through the returned
        // object show up in this detail and in its equals and hashCode results.
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setType(Coding value) {
        // Stores the reference as given, with no null check and no copy, so the caller and this
        // detail then share the same Coding.
        this.type = value;
    }

    /**
     * Gets the value of the requestIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getRequestIdentifier() {
        return requestIdentifier;
    }

    /**
     * Sets the value of the requestIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setRequestIdentifier(Identifier value) {
        // Plain assignment like setType; passing null clears the identifier without touching
        // requestReference.
        this.requestIdentifier = value;
    }

    /**
     * Gets the value of the requestReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getRequestReference() {
        return requestReference;
    }

    /**
     * Sets the value of the requestReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setRequestReference(Reference value) {
        // Independent of setRequestIdentifier; setting one of the pair never clears the other.
        this.requestReference = value;
    }

    /**
     * Gets the value of the responceIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getResponceIdentifier() {
        return responceIdentifier;
    }

    /**
     * Sets the value of the responceIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setResponceIdentifier(Identifier value) {
        this.responceIdentifier = value;
    }

    /**
     * Gets the value of the responceReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getResponceReference() {
        return responceReference;
    }

    /**
     * Sets the value of the responceReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setResponceReference(Reference value) {
        this.responceReference = value;
    }

    /**
     * Gets the value of the submitterIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getSubmitterIdentifier() {
        return submitterIdentifier;
    }

    /**
     * Sets the value of the submitterIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setSubmitterIdentifier(Identifier value) {
        this.submitterIdentifier = value;
    }

    /**
     * Gets the value of the submitterReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getSubmitterReference() {
        return submitterReference;
    }

    /**
     * Sets the value of the submitterReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setSubmitterReference(Reference value) {
        this.submitterReference = value;
    }

    /**
     * Gets the value of the payeeIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getPayeeIdentifier() {
        return payeeIdentifier;
    }

    /**
     * Sets the value of the payeeIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setPayeeIdentifier(Identifier value) {
        this.payeeIdentifier = value;
    }

    /**
     * Gets the value of the payeeReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getPayeeReference() {
        return payeeReference;
    }

    /**
     * Sets the value of the payeeReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setPayeeReference(Reference value) {
        this.payeeReference = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setDate(Date value) {
        // Assigns the package Date type; no conversion or validation of the value happens here.
        this.date = value;
    }

    /**
     * Gets the value of the amount property.
     * 
     * @return
     *     possible object is
     *     {@link Money }
     *     
     */
    public Money getAmount() {
        return amount;
    }

    /**
     * Sets the value of the amount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public void setAmount(Money value) {
        this.amount = value;
    }

    // Delegates to setType rather than assigning the field, so a subclass override of the setter
    // also governs the fluent form. Returning this lets calls chain, for example new
    // PaymentReconciliationDetail().withType(c).withAmount(m).
    public PaymentReconciliationDetail withType(Coding value) {
        setType(value);
        return this;
    }

    public PaymentReconciliationDetail withRequestIdentifier(Identifier value) {
        setRequestIdentifier(value);
        return this;
    }

    public PaymentReconciliationDetail withRequestReference(Reference value) {
        setRequestReference(value);
        return this;
    }

    public PaymentReconciliationDetail withResponceIdentifier(Identifier value) {
        setResponceIdentifier(value);
        return this;
    }

    public PaymentReconciliationDetail withResponceReference(Reference value) {
        setResponceReference(value);
        return this;
    }

    public PaymentReconciliationDetail withSubmitterIdentifier(Identifier value) {
        setSubmitterIdentifier(value);
        return this;
    }

    public PaymentReconciliationDetail withSubmitterReference(Reference value) {
        setSubmitterReference(value);
        return this;
    }

    public PaymentReconciliationDetail withPayeeIdentifier(Identifier value) {
        setPayeeIdentifier(value);
        return this;
    }

    public PaymentReconciliationDetail withPayeeReference(Reference value) {
        setPayeeReference(value);
        return this;
    }

    // Same pattern as withType: sets through setDate and returns this for chaining.
    public PaymentReconciliationDetail withDate(Date value) {
        setDate(value);
        return this;
    }

    public PaymentReconciliationDetail withAmount(Money value) {
        setAmount(value);
        return this;
    }

    // A null array is skipped without error, while each element of a non-null array is added one
    // by one, a null element included. Calling it with no arguments passes an empty array and adds
    // nothing. The override narrows the return type so a chain keeps access to this class's own
    // with-methods.
    @Override
    public PaymentReconciliationDetail withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                // Adds rather than replaces; nothing here clears entries added by earlier calls.
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public PaymentReconciliationDetail withModifierExtension(Collection<Extension> values) {
        // Adds the elements with addAll in the collection's iteration order; a null collection is
        // ignored and an empty one adds nothing.
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    @Override
    public PaymentReconciliationDetail withExtension(Extension... values) {
        // Same rules as the modifier-extension varargs form: a null array is ignored, and every
        // element, null or not, is added in array order.
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public PaymentReconciliationDetail withExtension(Collection<Extension> values) {
        // Collection form of withExtension; a null collection is skipped, otherwise all elements
        // are added at once.
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // The parameter is written as java.lang.String so it always resolves to the platform string
    // type; the value goes through setId and this is returned for chaining.
    @Override
    public PaymentReconciliationDetail withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Compares field by field and returns false at the first difference, so later fields are not
    // read once one differs.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type test comes first, so a null argument or an object of another class gives false
        // before the identity check; an instance of a subclass passes this test.
        if (!(object instanceof PaymentReconciliationDetail)) {
            return false;
        }
        // Identity shortcut: the same object is equal to itself without walking any field.
        if (this == object) {
            return true;
        }
        // Inherited state is compared before the local fields, so a difference there ends the
        // check before type is reached.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail because the instanceof test above already passed.
        final PaymentReconciliationDetail that = ((PaymentReconciliationDetail) object);
        {
            Coding lhsType;
            lhsType = this.getType();
            Coding rhsType;
            rhsType = that.getType();
            // Both sides get a child locator named after the property, so a strategy that tracks
            // paths can tell which property differed; the strategy alone decides how two nulls or
            // nested values compare.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            Identifier lhsRequestIdentifier;
            lhsRequestIdentifier = this.getRequestIdentifier();
            Identifier rhsRequestIdentifier;
            rhsRequestIdentifier = that.getRequestIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "requestIdentifier", lhsRequestIdentifier), LocatorUtils.property(thatLocator, "requestIdentifier", rhsRequestIdentifier), lhsRequestIdentifier, rhsRequestIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsRequestReference;
            lhsRequestReference = this.getRequestReference();
            Reference rhsRequestReference;
            rhsRequestReference = that.getRequestReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "requestReference", lhsRequestReference), LocatorUtils.property(thatLocator, "requestReference", rhsRequestReference), lhsRequestReference, rhsRequestReference)) {
                return false;
            }
        }
        {
            Identifier lhsResponceIdentifier;
            lhsResponceIdentifier = this.getResponceIdentifier();
            Identifier rhsResponceIdentifier;
            rhsResponceIdentifier = that.getResponceIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "responceIdentifier", lhsResponceIdentifier), LocatorUtils.property(thatLocator, "responceIdentifier", rhsResponceIdentifier), lhsResponceIdentifier, rhsResponceIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsResponceReference;
            lhsResponceReference = this.getResponceReference();
            Reference rhsResponceReference;
            rhsResponceReference = that.getResponceReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "responceReference", lhsResponceReference), LocatorUtils.property(thatLocator, "responceReference", rhsResponceReference), lhsResponceReference, rhsResponceReference)) {
                return false;
            }
        }
        {
            Identifier lhsSubmitterIdentifier;
            lhsSubmitterIdentifier = this.getSubmitterIdentifier();
            Identifier rhsSubmitterIdentifier;
            rhsSubmitterIdentifier = that.getSubmitterIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "submitterIdentifier", lhsSubmitterIdentifier), LocatorUtils.property(thatLocator, "submitterIdentifier", rhsSubmitterIdentifier), lhsSubmitterIdentifier, rhsSubmitterIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsSubmitterReference;
            lhsSubmitterReference = this.getSubmitterReference();
            Reference rhsSubmitterReference;
            rhsSubmitterReference = that.getSubmitterReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "submitterReference", lhsSubmitterReference), LocatorUtils.property(thatLocator, "submitterReference", rhsSubmitterReference), lhsSubmitterReference, rhsSubmitterReference)) {
                return false;
            }
        }
        {
            Identifier lhsPayeeIdentifier;
            lhsPayeeIdentifier = this.getPayeeIdentifier();
            Identifier rhsPayeeIdentifier;
            rhsPayeeIdentifier = that.getPayeeIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "payeeIdentifier", lhsPayeeIdentifier), LocatorUtils.property(thatLocator, "payeeIdentifier", rhsPayeeIdentifier), lhsPayeeIdentifier, rhsPayeeIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsPayeeReference;
            lhsPayeeReference = this.getPayeeReference();
            Reference rhsPayeeReference;
            rhsPayeeReference = that.getPayeeReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "payeeReference", lhsPayeeReference), LocatorUtils.property(thatLocator, "payeeReference", rhsPayeeReference), lhsPayeeReference, rhsPayeeReference)) {
                return false;
            }
        }
        {
            Date lhsDate;
            lhsDate = this.getDate();
            Date rhsDate;
            rhsDate = that.getDate();
            // Date values go through the strategy like every other field rather than through a
            // direct equals call here.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "date", lhsDate), LocatorUtils.property(thatLocator, "date", rhsDate), lhsDate, rhsDate)) {
                return false;
            }
        }
        {
            Money lhsAmount;
            lhsAmount = this.getAmount();
            Money rhsAmount;
            rhsAmount = that.getAmount();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "amount", lhsAmount), LocatorUtils.property(thatLocator, "amount", rhsAmount), lhsAmount, rhsAmount)) {
                return false;
            }
        }
        // Reached only when the superclass check and all eleven local comparisons matched.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Uses the shared JAXB equals strategy with null locators, so plain equals calls from
        // collections such as HashSet get the same field-by-field comparison.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts from the superclass hash so inherited state also contributes, then folds each
        // local field in with the running value.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Coding theType;
            theType = this.getType();
            // Each step takes the previous value as input, so reordering these blocks changes the
            // numbers produced even though equal objects still agree.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Identifier theRequestIdentifier;
            theRequestIdentifier = this.getRequestIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestIdentifier", theRequestIdentifier), currentHashCode, theRequestIdentifier);
        }
        {
            Reference theRequestReference;
            theRequestReference = this.getRequestReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestReference", theRequestReference), currentHashCode, theRequestReference);
        }
        {
            Identifier theResponceIdentifier;
            theResponceIdentifier = this.getResponceIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "responceIdentifier", theResponceIdentifier), currentHashCode, theResponceIdentifier);
        }
        {
            Reference theResponceReference;
            theResponceReference = this.getResponceReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "responceReference", theResponceReference), currentHashCode, theResponceReference);
        }
        {
            Identifier theSubmitterIdentifier;
            theSubmitterIdentifier = this.getSubmitterIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "submitterIdentifier", theSubmitterIdentifier), currentHashCode, theSubmitterIdentifier);
        }
        {
            Reference theSubmitterReference;
            theSubmitterReference = this.getSubmitterReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "submitterReference", theSubmitterReference), currentHashCode, theSubmitterReference);
        }
        {
            Identifier thePayeeIdentifier;
            thePayeeIdentifier = this.getPayeeIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "payeeIdentifier", thePayeeIdentifier), currentHashCode, thePayeeIdentifier);
        }
        {
            Reference thePayeeReference;
            thePayeeReference = this.getPayeeReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "payeeReference", thePayeeReference), currentHashCode, thePayeeReference);
        }
        {
            Date theDate;
            theDate = this.getDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "date", theDate), currentHashCode, theDate);
        }
        {
            Money theAmount;
            theAmount = this.getAmount();
            // Every field hashed here must also be compared in equals, or two equal objects could
            // hash differently.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "amount", theAmount), currentHashCode, theAmount);
        }
        // The result covers the superclass state plus all eleven fields, in the same order equals
        // uses.
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Pairs with equals(Object), which uses the matching JAXB equals strategy, so the two
        // defaults agree for hash-based collections.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public java.lang.String toString() {
        // Uses the shared JAXB toString strategy and a fresh builder for each call.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator makes this object the root of the output.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // appendStart and appendEnd wrap the field list, so a subclass that overrides only
        // appendFields still gets the same outer framing.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, then the eleven local ones in propOrder order.
        super.appendFields(locator, buffer, strategy);
        {
            Coding theType;
            theType = this.getType();
            // Each field is passed with its property name and raw value even when null; whether
            // and how a null is shown is up to the strategy.
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Identifier theRequestIdentifier;
            theRequestIdentifier = this.getRequestIdentifier();
            strategy.appendField(locator, this, "requestIdentifier", buffer, theRequestIdentifier);
        }
        {
            Reference theRequestReference;
            theRequestReference = this.getRequestReference();
            strategy.appendField(locator, this, "requestReference", buffer, theRequestReference);
        }
        {
            Identifier theResponceIdentifier;
            theResponceIdentifier = this.getResponceIdentifier();
            strategy.appendField(locator, this, "responceIdentifier", buffer, theResponceIdentifier);
        }
        {
            Reference theResponceReference;
            theResponceReference = this.getResponceReference();
            strategy.appendField(locator, this, "responceReference", buffer, theResponceReference);
        }
        {
            Identifier theSubmitterIdentifier;
            theSubmitterIdentifier = this.getSubmitterIdentifier();
            strategy.appendField(locator, this, "submitterIdentifier", buffer, theSubmitterIdentifier);
        }
        {
            Reference theSubmitterReference;
            theSubmitterReference = this.getSubmitterReference();
            strategy.appendField(locator, this, "submitterReference", buffer, theSubmitterReference);
        }
        {
            Identifier thePayeeIdentifier;
            thePayeeIdentifier = this.getPayeeIdentifier();
            strategy.appendField(locator, this, "payeeIdentifier", buffer, thePayeeIdentifier);
        }
        {
            Reference thePayeeReference;
            thePayeeReference = this.getPayeeReference();
            strategy.appendField(locator, this, "payeeReference", buffer, thePayeeReference);
        }
        {
            Date theDate;
            theDate = this.getDate();
            strategy.appendField(locator, this, "date", buffer, theDate);
        }
        {
            Money theAmount;
            theAmount = this.getAmount();
            // amount is written last, matching its last place in propOrder, equals and hashCode.
            strategy.appendField(locator, this, "amount", buffer, theAmount);
        }
        // Returns the same builder that was passed in, so the caller keeps the buffer and can go
        // on appending to it.
        return buffer;
    }

}
