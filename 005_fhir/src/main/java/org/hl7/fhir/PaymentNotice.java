package org.hl7.fhir;

import java.util.ArrayList;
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
 * This resource provides the status of the payment for goods and
 *         services rendered, and the request and response resource references.
 * 
 * <p>Java class for PaymentNotice complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PaymentNotice", propOrder = {
    "identifier",
    "ruleset",
    "originalRuleset",
    "created",
    "targetIdentifier",
    "targetReference",
    "providerIdentifier",
    "providerReference",
    "organizationIdentifier",
    "organizationReference",
    "requestIdentifier",
    "requestReference",
    "responseIdentifier",
    "responseReference",
    "paymentStatus",
    "statusDate"
})
public class PaymentNotice
    extends DomainResource
    implements Equals, HashCode, ToString
{

    // With FIELD access, JAXB reads and writes these fields directly and bypasses the getters and
    // setters. The XML element order comes from propOrder, not from this declaration order.
    protected java.util.List<Identifier> identifier;
    protected Coding ruleset;
    protected Coding originalRuleset;
    protected DateTime created;
    protected Identifier targetIdentifier;
    protected Reference targetReference;
    protected Identifier providerIdentifier;
    protected Reference providerReference;
    protected Identifier organizationIdentifier;
    protected Reference organizationReference;
    protected Identifier requestIdentifier;
    protected Reference requestReference;
    protected Identifier responseIdentifier;
    protected Reference responseReference;
    // The schema marks paymentStatus as required, so JAXB treats it as mandatory in the XML form.
    // The setter still accepts null, which means nothing here enforces this when the object is
    // built in code.
    @XmlElement(required = true)
    protected Coding paymentStatus;
    protected Date statusDate;

    /**
     * Gets the value of the identifier property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the identifier property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getIdentifier().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Identifier }
     * 
     * 
     */
    public java.util.List<Identifier> getIdentifier() {
        // The list is created on first access, so this method never returns null and callers can
        // add to it straight away. Because of that, calling it changes the object's state, which
        // is why equals, hashCode and appendFields read the field instead.
        if (identifier == null) {
            identifier = new ArrayList<Identifier>();
        }
        return this.identifier;
    }

    /**
     * Gets the value of the ruleset property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getRuleset() {
        return ruleset;
    }

    /**
     * Sets the value of the ruleset property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setRuleset(Coding value) {
        // The given reference is stored as is, and null clears the ruleset.
        this.ruleset = value;
    }

    /**
     * Gets the value of the originalRuleset property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getOriginalRuleset() {
        return originalRuleset;
    }

    /**
     * Sets the value of the originalRuleset property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setOriginalRuleset(Coding value) {
        this.originalRuleset = value;
    }

    /**
     * Gets the value of the created property.
     * 
     * @return
     *     possible object is
     *     {@link DateTime }
     *     
     */
    public DateTime getCreated() {
        return created;
    }

    /**
     * Sets the value of the created property.
     * 
     * @param value
     *     allowed object is
     *     {@link DateTime }
     *     
     */
    public void setCreated(DateTime value) {
        // The given reference is stored as is, and null clears the creation time.
        this.created = value;
    }

    /**
     * The target [Insurance | Organization] of the payment which shall
     *           process the resource.
     *         
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getTargetIdentifier() {
        return targetIdentifier;
    }

    /**
     * Sets the value of the targetIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setTargetIdentifier(Identifier value) {
        // This stores only the identifier form of the target. The reference form is a separate
        // field, and nothing here makes the two agree or excludes one when the other is set.
        this.targetIdentifier = value;
    }

    /**
     * The target [Insurance | Organization] of the payment which shall
     *           process the resource.
     *         
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getTargetReference() {
        return targetReference;
    }

    /**
     * Sets the value of the targetReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setTargetReference(Reference value) {
        // This is independent of targetIdentifier, and both may be set at once.
        this.targetReference = value;
    }

    /**
     * The practitioner who is responsible for the services rendered to the
     *           patient.
     *         
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getProviderIdentifier() {
        return providerIdentifier;
    }

    /**
     * Sets the value of the providerIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setProviderIdentifier(Identifier value) {
        // This is independent of providerReference, and nothing here keeps the two consistent.
        this.providerIdentifier = value;
    }

    /**
     * The practitioner who is responsible for the services rendered to the
     *           patient.
     *         
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getProviderReference() {
        return providerReference;
    }

    /**
     * Sets the value of the providerReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setProviderReference(Reference value) {
        this.providerReference = value;
    }

    /**
     * The organization which is responsible for the services rendered to the
     *           patient.
     *         
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getOrganizationIdentifier() {
        return organizationIdentifier;
    }

    /**
     * Sets the value of the organizationIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setOrganizationIdentifier(Identifier value) {
        // This is independent of organizationReference, and both may be set at once.
        this.organizationIdentifier = value;
    }

    /**
     * The organization which is responsible for the services rendered to the
     *           patient.
     *         
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getOrganizationReference() {
        return organizationReference;
    }

    /**
     * Sets the value of the organizationReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setOrganizationReference(Reference value) {
        this.organizationReference = value;
    }

    /**
     * Reference of resource for which payment is being made.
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
        // This is independent of requestReference, and nothing here links the two.
        this.requestIdentifier = value;
    }

    /**
     * Reference of resource for which payment is being made.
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
        this.requestReference = value;
    }

    /**
     * Reference of response to resource for which payment is being made.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getResponseIdentifier() {
        return responseIdentifier;
    }

    /**
     * Sets the value of the responseIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setResponseIdentifier(Identifier value) {
        // This is independent of responseReference, and nothing here links the two.
        this.responseIdentifier = value;
    }

    /**
     * Reference of response to resource for which payment is being made.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getResponseReference() {
        return responseReference;
    }

    /**
     * Sets the value of the responseReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setResponseReference(Reference value) {
        this.responseReference = value;
    }

    /**
     * The payment status, typically paid: payment sent, cleared: payment received.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * Sets the value of the paymentStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setPaymentStatus(Coding value) {
        // Null is accepted here even though the schema requires this element.
        this.paymentStatus = value;
    }

    /**
     * The date when the above payment action occurred.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getStatusDate() {
        return statusDate;
    }

    /**
     * Sets the value of the statusDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setStatusDate(Date value) {
        // The given reference is stored as is, and null clears the status date.
        this.statusDate = value;
    }

    // A null array is ignored and leaves the list untouched. Null elements inside a non-null array
    // are still added one by one.
    public PaymentNotice withIdentifier(Identifier... values) {
        if (values!= null) {
            for (Identifier value: values) {
                getIdentifier().add(value);
            }
        }
        return this;
    }

    public PaymentNotice withIdentifier(Collection<Identifier> values) {
        if (values!= null) {
            // A null collection is ignored. Otherwise every element is appended after the existing
            // ones, in the collection's iteration order, and duplicates are kept.
            getIdentifier().addAll(values);
        }
        return this;
    }

    // Each with method delegates to its setter and returns this, so calls can be chained. Passing
    // null clears the property.
    public PaymentNotice withRuleset(Coding value) {
        setRuleset(value);
        return this;
    }

    public PaymentNotice withOriginalRuleset(Coding value) {
        setOriginalRuleset(value);
        return this;
    }

    public PaymentNotice withCreated(DateTime value) {
        setCreated(value);
        return this;
    }

    /**
     * The target [Insurance | Organization] of the payment which shall
     *           process the resource.
     *         
     */
    public PaymentNotice withTargetIdentifier(Identifier value) {
        setTargetIdentifier(value);
        return this;
    }

    /**
     * The target [Insurance | Organization] of the payment which shall
     *           process the resource.
     *         
     */
    public PaymentNotice withTargetReference(Reference value) {
        setTargetReference(value);
        return this;
    }

    /**
     * The practitioner who is responsible for the services rendered to the
     *           patient.
     *         
     */
    public PaymentNotice withProviderIdentifier(Identifier value) {
        setProviderIdentifier(value);
        return this;
    }

    /**
     * The practitioner who is responsible for the services rendered to the
     *           patient.
     *         
     */
    public PaymentNotice withProviderReference(Reference value) {
        setProviderReference(value);
        return this;
    }

    /**
     * The organization which is responsible for the services rendered to the
     *           patient.
     *         
     */
    public PaymentNotice withOrganizationIdentifier(Identifier value) {
        setOrganizationIdentifier(value);
        return this;
    }

    /**
     * The organization which is responsible for the services rendered to the
     *           patient.
     *         
     */
    public PaymentNotice withOrganizationReference(Reference value) {
        setOrganizationReference(value);
        return this;
    }

    /**
     * Reference of resource for which payment is being made.
     */
    public PaymentNotice withRequestIdentifier(Identifier value) {
        setRequestIdentifier(value);
        return this;
    }

    /**
     * Reference of resource for which payment is being made.
     */
    public PaymentNotice withRequestReference(Reference value) {
        setRequestReference(value);
        return this;
    }

    /**
     * Reference of response to resource for which payment is being made.
     */
    public PaymentNotice withResponseIdentifier(Identifier value) {
        setResponseIdentifier(value);
        return this;
    }

    /**
     * Reference of response to resource for which payment is being made.
     */
    public PaymentNotice withResponseReference(Reference value) {
        setResponseReference(value);
        return this;
    }

    public PaymentNotice withPaymentStatus(Coding value) {
        setPaymentStatus(value);
        return this;
    }

    public PaymentNotice withStatusDate(Date value) {
        setStatusDate(value);
        return this;
    }

    // This sets the inherited narrative through the base setter and returns this for chaining.
    public PaymentNotice withText(Narrative value) {
        setText(value);
        return this;
    }

    // This adds to the inherited contained list. A null array is skipped, while null elements
    // inside it are added.
    public PaymentNotice withContained(ResourceContainer... values) {
        if (values!= null) {
            for (ResourceContainer value: values) {
                getContained().add(value);
            }
        }
        return this;
    }

    // A null collection is skipped. Otherwise all entries are appended to the inherited contained
    // list.
    public PaymentNotice withContained(Collection<ResourceContainer> values) {
        if (values!= null) {
            getContained().addAll(values);
        }
        return this;
    }

    // This adds to the inherited extension list. A null array is skipped, while its null elements
    // are added.
    public PaymentNotice withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // A null collection is skipped. Otherwise all entries are appended to the inherited extension
    // list.
    public PaymentNotice withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Modifier extensions go into their own inherited list, kept apart from ordinary extensions. A
    // null array is skipped.
    public PaymentNotice withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // A null collection is skipped. Otherwise all entries are appended to the modifier extension
    // list.
    public PaymentNotice withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // This sets the inherited id and returns this so it can be chained with the other with
    // methods.
    public PaymentNotice withId(Id value) {
        setId(value);
        return this;
    }

    public PaymentNotice withMeta(Meta value) {
        setMeta(value);
        return this;
    }

    public PaymentNotice withImplicitRules(Uri value) {
        setImplicitRules(value);
        return this;
    }

    public PaymentNotice withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // This check runs before the identity test and also makes a null argument return false. A
        // subclass instance passes it, so equality is not limited to this exact class.
        if (!(object instanceof PaymentNotice)) {
            return false;
        }
        // The identity shortcut comes after the type check, so it only skips the field comparisons
        // for the same instance.
        if (this == object) {
            return true;
        }
        // The inherited DomainResource fields are compared first, so two notices with equal local
        // fields still differ when their base data differs. If this call is dropped, those
        // inherited fields are ignored.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast is safe because the instanceof check above already returned false for any other
        // type.
        final PaymentNotice that = ((PaymentNotice) object);
        {
            java.util.List<Identifier> lhsIdentifier;
            // A null list and an empty list count as the same here, so both sides are mapped to
            // null before they are compared. Without this, an object whose list was only created
            // by calling getIdentifier() would not equal one that never touched it. The field is
            // read directly rather than through the getter, so that comparing two objects never
            // creates a list as a side effect.
            lhsIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()) ? this.getIdentifier() : null);
            java.util.List<Identifier> rhsIdentifier;
            rhsIdentifier = ((that.identifier!= null)&&(!that.identifier.isEmpty()) ? that.getIdentifier() : null);
            // Each field is compared under its own property locator, so the strategy can report
            // which path differed. The method returns at the first field that differs.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identifier", lhsIdentifier), LocatorUtils.property(thatLocator, "identifier", rhsIdentifier), lhsIdentifier, rhsIdentifier)) {
                return false;
            }
        }
        {
            Coding lhsRuleset;
            lhsRuleset = this.getRuleset();
            Coding rhsRuleset;
            rhsRuleset = that.getRuleset();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ruleset", lhsRuleset), LocatorUtils.property(thatLocator, "ruleset", rhsRuleset), lhsRuleset, rhsRuleset)) {
                return false;
            }
        }
        {
            Coding lhsOriginalRuleset;
            lhsOriginalRuleset = this.getOriginalRuleset();
            Coding rhsOriginalRuleset;
            rhsOriginalRuleset = that.getOriginalRuleset();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "originalRuleset", lhsOriginalRuleset), LocatorUtils.property(thatLocator, "originalRuleset", rhsOriginalRuleset), lhsOriginalRuleset, rhsOriginalRuleset)) {
                return false;
            }
        }
        {
            DateTime lhsCreated;
            lhsCreated = this.getCreated();
            DateTime rhsCreated;
            rhsCreated = that.getCreated();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "created", lhsCreated), LocatorUtils.property(thatLocator, "created", rhsCreated), lhsCreated, rhsCreated)) {
                return false;
            }
        }
        {
            Identifier lhsTargetIdentifier;
            lhsTargetIdentifier = this.getTargetIdentifier();
            Identifier rhsTargetIdentifier;
            rhsTargetIdentifier = that.getTargetIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "targetIdentifier", lhsTargetIdentifier), LocatorUtils.property(thatLocator, "targetIdentifier", rhsTargetIdentifier), lhsTargetIdentifier, rhsTargetIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsTargetReference;
            lhsTargetReference = this.getTargetReference();
            Reference rhsTargetReference;
            rhsTargetReference = that.getTargetReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "targetReference", lhsTargetReference), LocatorUtils.property(thatLocator, "targetReference", rhsTargetReference), lhsTargetReference, rhsTargetReference)) {
                return false;
            }
        }
        {
            Identifier lhsProviderIdentifier;
            lhsProviderIdentifier = this.getProviderIdentifier();
            Identifier rhsProviderIdentifier;
            rhsProviderIdentifier = that.getProviderIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "providerIdentifier", lhsProviderIdentifier), LocatorUtils.property(thatLocator, "providerIdentifier", rhsProviderIdentifier), lhsProviderIdentifier, rhsProviderIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsProviderReference;
            lhsProviderReference = this.getProviderReference();
            Reference rhsProviderReference;
            rhsProviderReference = that.getProviderReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "providerReference", lhsProviderReference), LocatorUtils.property(thatLocator, "providerReference", rhsProviderReference), lhsProviderReference, rhsProviderReference)) {
                return false;
            }
        }
        {
            Identifier lhsOrganizationIdentifier;
            lhsOrganizationIdentifier = this.getOrganizationIdentifier();
            Identifier rhsOrganizationIdentifier;
            rhsOrganizationIdentifier = that.getOrganizationIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "organizationIdentifier", lhsOrganizationIdentifier), LocatorUtils.property(thatLocator, "organizationIdentifier", rhsOrganizationIdentifier), lhsOrganizationIdentifier, rhsOrganizationIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsOrganizationReference;
            lhsOrganizationReference = this.getOrganizationReference();
            Reference rhsOrganizationReference;
            rhsOrganizationReference = that.getOrganizationReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "organizationReference", lhsOrganizationReference), LocatorUtils.property(thatLocator, "organizationReference", rhsOrganizationReference), lhsOrganizationReference, rhsOrganizationReference)) {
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
            Identifier lhsResponseIdentifier;
            lhsResponseIdentifier = this.getResponseIdentifier();
            Identifier rhsResponseIdentifier;
            rhsResponseIdentifier = that.getResponseIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "responseIdentifier", lhsResponseIdentifier), LocatorUtils.property(thatLocator, "responseIdentifier", rhsResponseIdentifier), lhsResponseIdentifier, rhsResponseIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsResponseReference;
            lhsResponseReference = this.getResponseReference();
            Reference rhsResponseReference;
            rhsResponseReference = that.getResponseReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "responseReference", lhsResponseReference), LocatorUtils.property(thatLocator, "responseReference", rhsResponseReference), lhsResponseReference, rhsResponseReference)) {
                return false;
            }
        }
        {
            Coding lhsPaymentStatus;
            lhsPaymentStatus = this.getPaymentStatus();
            Coding rhsPaymentStatus;
            rhsPaymentStatus = that.getPaymentStatus();
            // paymentStatus is compared like every optional field, so two notices that both lack
            // it still count as equal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "paymentStatus", lhsPaymentStatus), LocatorUtils.property(thatLocator, "paymentStatus", rhsPaymentStatus), lhsPaymentStatus, rhsPaymentStatus)) {
                return false;
            }
        }
        {
            Date lhsStatusDate;
            lhsStatusDate = this.getStatusDate();
            Date rhsStatusDate;
            rhsStatusDate = that.getStatusDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "statusDate", lhsStatusDate), LocatorUtils.property(thatLocator, "statusDate", rhsStatusDate), lhsStatusDate, rhsStatusDate)) {
                return false;
            }
        }
        // This is reached only when the inherited fields and every local field matched.
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Null locators are passed in because a top-level comparison has no parent path. The JAXB
        // strategy then compares the fields by value.
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash starts from the superclass hash and then folds in each field in a fixed order.
        // Because each step feeds the previous result into the strategy, reordering these blocks
        // changes the resulting value. The fields hashed must stay the same set that equals
        // compares.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<Identifier> theIdentifier;
            // Null and empty identifier lists must hash alike for the same reason equals treats
            // them alike. If one rule changes, the other must change with it, or equal objects
            // will give different hash codes. Reading the field keeps hashing free of side
            // effects.
            theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()) ? this.getIdentifier() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identifier", theIdentifier), currentHashCode, theIdentifier);
        }
        {
            Coding theRuleset;
            theRuleset = this.getRuleset();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ruleset", theRuleset), currentHashCode, theRuleset);
        }
        {
            Coding theOriginalRuleset;
            theOriginalRuleset = this.getOriginalRuleset();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "originalRuleset", theOriginalRuleset), currentHashCode, theOriginalRuleset);
        }
        {
            DateTime theCreated;
            theCreated = this.getCreated();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "created", theCreated), currentHashCode, theCreated);
        }
        {
            Identifier theTargetIdentifier;
            theTargetIdentifier = this.getTargetIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "targetIdentifier", theTargetIdentifier), currentHashCode, theTargetIdentifier);
        }
        {
            Reference theTargetReference;
            theTargetReference = this.getTargetReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "targetReference", theTargetReference), currentHashCode, theTargetReference);
        }
        {
            Identifier theProviderIdentifier;
            theProviderIdentifier = this.getProviderIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "providerIdentifier", theProviderIdentifier), currentHashCode, theProviderIdentifier);
        }
        {
            Reference theProviderReference;
            theProviderReference = this.getProviderReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "providerReference", theProviderReference), currentHashCode, theProviderReference);
        }
        {
            Identifier theOrganizationIdentifier;
            theOrganizationIdentifier = this.getOrganizationIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "organizationIdentifier", theOrganizationIdentifier), currentHashCode, theOrganizationIdentifier);
        }
        {
            Reference theOrganizationReference;
            theOrganizationReference = this.getOrganizationReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "organizationReference", theOrganizationReference), currentHashCode, theOrganizationReference);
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
            Identifier theResponseIdentifier;
            theResponseIdentifier = this.getResponseIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "responseIdentifier", theResponseIdentifier), currentHashCode, theResponseIdentifier);
        }
        {
            Reference theResponseReference;
            theResponseReference = this.getResponseReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "responseReference", theResponseReference), currentHashCode, theResponseReference);
        }
        {
            Coding thePaymentStatus;
            thePaymentStatus = this.getPaymentStatus();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "paymentStatus", thePaymentStatus), currentHashCode, thePaymentStatus);
        }
        {
            Date theStatusDate;
            theStatusDate = this.getStatusDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "statusDate", theStatusDate), currentHashCode, theStatusDate);
        }
        // The result is the combination of the inherited hash and all sixteen local fields.
        return currentHashCode;
    }

    public int hashCode() {
        // This uses the same JAXB strategy family as equals, so objects that are equal by value
        // also hash alike.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public java.lang.String toString() {
        // A null locator marks this object as the root of the printed tree.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The start marker, the fields and the end marker are written in that order. Subclasses
        // extend appendFields rather than this method, so the markers appear only once.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The inherited fields are printed before this class's own fields, in the same order as
        // propOrder.
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<Identifier> theIdentifier;
            // Null and empty lists print the same way, matching equals and hashCode. Reading the
            // field directly means that printing never creates the list.
            theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()) ? this.getIdentifier() : null);
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            Coding theRuleset;
            theRuleset = this.getRuleset();
            strategy.appendField(locator, this, "ruleset", buffer, theRuleset);
        }
        {
            Coding theOriginalRuleset;
            theOriginalRuleset = this.getOriginalRuleset();
            strategy.appendField(locator, this, "originalRuleset", buffer, theOriginalRuleset);
        }
        {
            DateTime theCreated;
            theCreated = this.getCreated();
            strategy.appendField(locator, this, "created", buffer, theCreated);
        }
        {
            Identifier theTargetIdentifier;
            theTargetIdentifier = this.getTargetIdentifier();
            strategy.appendField(locator, this, "targetIdentifier", buffer, theTargetIdentifier);
        }
        {
            Reference theTargetReference;
            theTargetReference = this.getTargetReference();
            strategy.appendField(locator, this, "targetReference", buffer, theTargetReference);
        }
        {
            Identifier theProviderIdentifier;
            theProviderIdentifier = this.getProviderIdentifier();
            strategy.appendField(locator, this, "providerIdentifier", buffer, theProviderIdentifier);
        }
        {
            Reference theProviderReference;
            theProviderReference = this.getProviderReference();
            strategy.appendField(locator, this, "providerReference", buffer, theProviderReference);
        }
        {
            Identifier theOrganizationIdentifier;
            theOrganizationIdentifier = this.getOrganizationIdentifier();
            strategy.appendField(locator, this, "organizationIdentifier", buffer, theOrganizationIdentifier);
        }
        {
            Reference theOrganizationReference;
            theOrganizationReference = this.getOrganizationReference();
            strategy.appendField(locator, this, "organizationReference", buffer, theOrganizationReference);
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
            Identifier theResponseIdentifier;
            theResponseIdentifier = this.getResponseIdentifier();
            strategy.appendField(locator, this, "responseIdentifier", buffer, theResponseIdentifier);
        }
        {
            Reference theResponseReference;
            theResponseReference = this.getResponseReference();
            strategy.appendField(locator, this, "responseReference", buffer, theResponseReference);
        }
        {
            Coding thePaymentStatus;
            thePaymentStatus = this.getPaymentStatus();
            strategy.appendField(locator, this, "paymentStatus", buffer, thePaymentStatus);
        }
        {
            Date theStatusDate;
            theStatusDate = this.getStatusDate();
            strategy.appendField(locator, this, "statusDate", buffer, theStatusDate);
        }
        // The same buffer is returned so that callers can keep appending to it.
        return buffer;
    }

}
