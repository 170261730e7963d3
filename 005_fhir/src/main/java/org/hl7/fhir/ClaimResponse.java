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
 * <p>Java class for ClaimResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimResponse", propOrder = {
    "identifier",
    "requestIdentifier",
    "requestReference",
    "ruleset",
    "originalRuleset",
    "created",
    "organizationIdentifier",
    "organizationReference",
    "requestProviderIdentifier",
    "requestProviderReference",
    "requestOrganizationIdentifier",
    "requestOrganizationReference",
    "outcome",
    "disposition",
    "payeeType",
    "item",
    "addItem",
    "error",
    "totalCost",
    "unallocDeductable",
    "totalBenefit",
    "paymentAdjustment",
    "paymentAdjustmentReason",
    "paymentDate",
    "paymentAmount",
    "paymentRef",
    "reserved",
    "form",
    "note",
    "coverage"
})
public class ClaimResponse
    extends DomainResource
    implements Equals, HashCode, ToString
{

    // List fields start as null and are created by their getters. Code in this class tests them
    // for null and emptiness before use, so they must not be assumed non-null.
    protected java.util.List<Identifier> identifier;
    // Single-valued properties have no default. Null means the element is absent, and equals,
    // hashCode and toString all accept null.
    protected Identifier requestIdentifier;
    protected Reference requestReference;
    protected Coding ruleset;
    protected Coding originalRuleset;
    protected DateTime created;
    protected Identifier organizationIdentifier;
    protected Reference organizationReference;
    protected Identifier requestProviderIdentifier;
    protected Reference requestProviderReference;
    protected Identifier requestOrganizationIdentifier;
    protected Reference requestOrganizationReference;
    protected RemittanceOutcome outcome;
    // disposition is a java.lang.String, unlike the wrapper types used by the other properties.
    protected String disposition;
    protected Coding payeeType;
    protected java.util.List<ClaimResponseItem> item;
    protected java.util.List<ClaimResponseAddItem> addItem;
    protected java.util.List<ClaimResponseError> error;
    protected Money totalCost;
    protected Money unallocDeductable;
    protected Money totalBenefit;
    protected Money paymentAdjustment;
    protected Coding paymentAdjustmentReason;
    // The fully qualified org.hl7.fhir.Date name is used, so this type is not confused with
    // java.util.Date.
    protected org.hl7.fhir.Date paymentDate;
    protected Money paymentAmount;
    protected Identifier paymentRef;
    protected Coding reserved;
    protected Coding form;
    protected java.util.List<ClaimResponseNote> note;
    // The field order follows propOrder. Field access is in use, so JAXB reads and writes these
    // fields directly, not through the getters.
    protected java.util.List<ClaimResponseCoverage> coverage;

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
     * @return
     *     The value of the identifier property.
     */
    public java.util.List<Identifier> getIdentifier() {
        // The list is created on first access. A null field means the property was never touched,
        // and callers get a live, mutable list, never null.
        if (identifier == null) {
            identifier = new ArrayList<Identifier>();
        }
        // This is the live backing list, not a copy. Anything added to it through the returned
        // reference becomes part of this object and is used by equals, hashCode and marshalling.
        return identifier;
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
        this.requestReference = value;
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
        this.created = value;
    }

    /**
     * Gets the value of the organizationIdentifier property.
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
        this.organizationIdentifier = value;
    }

    /**
     * Gets the value of the organizationReference property.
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
     * Gets the value of the requestProviderIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getRequestProviderIdentifier() {
        return requestProviderIdentifier;
    }

    /**
     * Sets the value of the requestProviderIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setRequestProviderIdentifier(Identifier value) {
        this.requestProviderIdentifier = value;
    }

    /**
     * Gets the value of the requestProviderReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getRequestProviderReference() {
        return requestProviderReference;
    }

    /**
     * Sets the value of the requestProviderReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setRequestProviderReference(Reference value) {
        this.requestProviderReference = value;
    }

    /**
     * Gets the value of the requestOrganizationIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getRequestOrganizationIdentifier() {
        return requestOrganizationIdentifier;
    }

    /**
     * Sets the value of the requestOrganizationIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setRequestOrganizationIdentifier(Identifier value) {
        this.requestOrganizationIdentifier = value;
    }

    /**
     * Gets the value of the requestOrganizationReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getRequestOrganizationReference() {
        return requestOrganizationReference;
    }

    /**
     * Sets the value of the requestOrganizationReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setRequestOrganizationReference(Reference value) {
        this.requestOrganizationReference = value;
    }

    /**
     * Gets the value of the outcome property.
     * 
     * @return
     *     possible object is
     *     {@link RemittanceOutcome }
     *     
     */
    public RemittanceOutcome getOutcome() {
        return outcome;
    }

    /**
     * Sets the value of the outcome property.
     * 
     * @param value
     *     allowed object is
     *     {@link RemittanceOutcome }
     *     
     */
    public void setOutcome(RemittanceOutcome value) {
        this.outcome = value;
    }

    /**
     * Gets the value of the disposition property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDisposition() {
        return disposition;
    }

    /**
     * Sets the value of the disposition property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDisposition(String value) {
        this.disposition = value;
    }

    /**
     * Gets the value of the payeeType property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getPayeeType() {
        return payeeType;
    }

    /**
     * Sets the value of the payeeType property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setPayeeType(Coding value) {
        this.payeeType = value;
    }

    /**
     * Gets the value of the item property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the item property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimResponseItem }
     * 
     * 
     * @return
     *     The value of the item property.
     */
    public java.util.List<ClaimResponseItem> getItem() {
        // The item list is created lazily, as with identifier. The field itself may still be null
        // when read directly inside this class.
        if (item == null) {
            item = new ArrayList<ClaimResponseItem>();
        }
        // The returned list is the stored list, so callers can add or remove items through it.
        return item;
    }

    /**
     * Gets the value of the addItem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the addItem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAddItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimResponseAddItem }
     * 
     * 
     * @return
     *     The value of the addItem property.
     */
    public java.util.List<ClaimResponseAddItem> getAddItem() {
        // addItem is created lazily in the same way.
        if (addItem == null) {
            addItem = new ArrayList<ClaimResponseAddItem>();
        }
        return addItem;
    }

    /**
     * Gets the value of the error property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the error property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getError().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimResponseError }
     * 
     * 
     * @return
     *     The value of the error property.
     */
    public java.util.List<ClaimResponseError> getError() {
        // error is created lazily in the same way. A read-only check through getError() still
        // allocates an empty list, which equals ignores.
        if (error == null) {
            error = new ArrayList<ClaimResponseError>();
        }
        return error;
    }

    /**
     * Gets the value of the totalCost property.
     * 
     * @return
     *     possible object is
     *     {@link Money }
     *     
     */
    public Money getTotalCost() {
        return totalCost;
    }

    /**
     * Sets the value of the totalCost property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public void setTotalCost(Money value) {
        this.totalCost = value;
    }

    /**
     * Gets the value of the unallocDeductable property.
     * 
     * @return
     *     possible object is
     *     {@link Money }
     *     
     */
    public Money getUnallocDeductable() {
        return unallocDeductable;
    }

    /**
     * Sets the value of the unallocDeductable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public void setUnallocDeductable(Money value) {
        this.unallocDeductable = value;
    }

    /**
     * Gets the value of the totalBenefit property.
     * 
     * @return
     *     possible object is
     *     {@link Money }
     *     
     */
    public Money getTotalBenefit() {
        return totalBenefit;
    }

    /**
     * Sets the value of the totalBenefit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public void setTotalBenefit(Money value) {
        this.totalBenefit = value;
    }

    /**
     * Gets the value of the paymentAdjustment property.
     * 
     * @return
     *     possible object is
     *     {@link Money }
     *     
     */
    public Money getPaymentAdjustment() {
        return paymentAdjustment;
    }

    /**
     * Sets the value of the paymentAdjustment property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public void setPaymentAdjustment(Money value) {
        this.paymentAdjustment = value;
    }

    /**
     * Gets the value of the paymentAdjustmentReason property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getPaymentAdjustmentReason() {
        return paymentAdjustmentReason;
    }

    /**
     * Sets the value of the paymentAdjustmentReason property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setPaymentAdjustmentReason(Coding value) {
        this.paymentAdjustmentReason = value;
    }

    /**
     * Gets the value of the paymentDate property.
     * 
     * @return
     *     possible object is
     *     {@link org.hl7.fhir.Date }
     *     
     */
    public org.hl7.fhir.Date getPaymentDate() {
        return paymentDate;
    }

    /**
     * Sets the value of the paymentDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link org.hl7.fhir.Date }
     *     
     */
    public void setPaymentDate(org.hl7.fhir.Date value) {
        this.paymentDate = value;
    }

    /**
     * Gets the value of the paymentAmount property.
     * 
     * @return
     *     possible object is
     *     {@link Money }
     *     
     */
    public Money getPaymentAmount() {
        return paymentAmount;
    }

    /**
     * Sets the value of the paymentAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public void setPaymentAmount(Money value) {
        this.paymentAmount = value;
    }

    /**
     * Gets the value of the paymentRef property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getPaymentRef() {
        return paymentRef;
    }

    /**
     * Sets the value of the paymentRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setPaymentRef(Identifier value) {
        this.paymentRef = value;
    }

    /**
     * Gets the value of the reserved property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getReserved() {
        return reserved;
    }

    /**
     * Sets the value of the reserved property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setReserved(Coding value) {
        this.reserved = value;
    }

    /**
     * Gets the value of the form property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getForm() {
        return form;
    }

    /**
     * Sets the value of the form property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setForm(Coding value) {
        this.form = value;
    }

    /**
     * Gets the value of the note property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the note property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNote().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimResponseNote }
     * 
     * 
     * @return
     *     The value of the note property.
     */
    public java.util.List<ClaimResponseNote> getNote() {
        // note is created lazily in the same way.
        if (note == null) {
            note = new ArrayList<ClaimResponseNote>();
        }
        return note;
    }

    /**
     * Gets the value of the coverage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the coverage property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCoverage().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimResponseCoverage }
     * 
     * 
     * @return
     *     The value of the coverage property.
     */
    public java.util.List<ClaimResponseCoverage> getCoverage() {
        // coverage is created lazily in the same way.
        if (coverage == null) {
            coverage = new ArrayList<ClaimResponseCoverage>();
        }
        return coverage;
    }

    /**
     * Adds the given values to the identifier property.
     * 
     * @param values
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public ClaimResponse withIdentifier(Identifier... values) {
        // A null varargs array is ignored, and the call still returns this. Null elements inside
        // the array are added as they are.
        if (values!= null) {
            // Each value is appended in order. Existing entries are kept and duplicates are not
            // removed.
            for (Identifier value: values) {
                // The getter is used, not the field, so the list is created on the first add.
                getIdentifier().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given values to the identifier property.
     * 
     * @param values
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public ClaimResponse withIdentifier(Collection<Identifier> values) {
        // A null collection is ignored. Otherwise every element is appended after the existing
        // ones, in the collection's iteration order.
        if (values!= null) {
            // addAll on the lazily created list adds to this object's own list. Changing the
            // source collection later does not affect the elements already added.
            getIdentifier().addAll(values);
        }
        return this;
    }

    /**
     * Sets the value of the requestIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public ClaimResponse withRequestIdentifier(Identifier value) {
        // The with methods only delegate to the setter and return this for chaining. A null value
        // clears the property.
        setRequestIdentifier(value);
        return this;
    }

    /**
     * Sets the value of the requestReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public ClaimResponse withRequestReference(Reference value) {
        setRequestReference(value);
        return this;
    }

    /**
     * Sets the value of the ruleset property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public ClaimResponse withRuleset(Coding value) {
        setRuleset(value);
        return this;
    }

    /**
     * Sets the value of the originalRuleset property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public ClaimResponse withOriginalRuleset(Coding value) {
        setOriginalRuleset(value);
        return this;
    }

    /**
     * Sets the value of the created property.
     * 
     * @param value
     *     allowed object is
     *     {@link DateTime }
     *     
     */
    public ClaimResponse withCreated(DateTime value) {
        setCreated(value);
        return this;
    }

    /**
     * Sets the value of the organizationIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public ClaimResponse withOrganizationIdentifier(Identifier value) {
        setOrganizationIdentifier(value);
        return this;
    }

    /**
     * Sets the value of the organizationReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public ClaimResponse withOrganizationReference(Reference value) {
        setOrganizationReference(value);
        return this;
    }

    /**
     * Sets the value of the requestProviderIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public ClaimResponse withRequestProviderIdentifier(Identifier value) {
        setRequestProviderIdentifier(value);
        return this;
    }

    /**
     * Sets the value of the requestProviderReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public ClaimResponse withRequestProviderReference(Reference value) {
        setRequestProviderReference(value);
        return this;
    }

    /**
     * Sets the value of the requestOrganizationIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public ClaimResponse withRequestOrganizationIdentifier(Identifier value) {
        setRequestOrganizationIdentifier(value);
        return this;
    }

    /**
     * Sets the value of the requestOrganizationReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public ClaimResponse withRequestOrganizationReference(Reference value) {
        setRequestOrganizationReference(value);
        return this;
    }

    /**
     * Sets the value of the outcome property.
     * 
     * @param value
     *     allowed object is
     *     {@link RemittanceOutcome }
     *     
     */
    public ClaimResponse withOutcome(RemittanceOutcome value) {
        setOutcome(value);
        return this;
    }

    /**
     * Sets the value of the disposition property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public ClaimResponse withDisposition(String value) {
        setDisposition(value);
        return this;
    }

    /**
     * Sets the value of the payeeType property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public ClaimResponse withPayeeType(Coding value) {
        setPayeeType(value);
        return this;
    }

    /**
     * Adds the given values to the item property.
     * 
     * @param values
     *     allowed object is
     *     {@link ClaimResponseItem }
     *     
     */
    public ClaimResponse withItem(ClaimResponseItem... values) {
        // A null array adds nothing to item. Values are appended, never replacing the existing
        // list.
        if (values!= null) {
            for (ClaimResponseItem value: values) {
                getItem().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given values to the item property.
     * 
     * @param values
     *     allowed object is
     *     {@link ClaimResponseItem }
     *     
     */
    public ClaimResponse withItem(Collection<ClaimResponseItem> values) {
        // A null collection leaves item as it is, and the list is not even created.
        if (values!= null) {
            getItem().addAll(values);
        }
        return this;
    }

    /**
     * Adds the given values to the addItem property.
     * 
     * @param values
     *     allowed object is
     *     {@link ClaimResponseAddItem }
     *     
     */
    public ClaimResponse withAddItem(ClaimResponseAddItem... values) {
        // addItem values are appended in array order, and a null array is ignored.
        if (values!= null) {
            for (ClaimResponseAddItem value: values) {
                getAddItem().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given values to the addItem property.
     * 
     * @param values
     *     allowed object is
     *     {@link ClaimResponseAddItem }
     *     
     */
    public ClaimResponse withAddItem(Collection<ClaimResponseAddItem> values) {
        // A null collection leaves addItem untouched.
        if (values!= null) {
            getAddItem().addAll(values);
        }
        return this;
    }

    /**
     * Adds the given values to the error property.
     * 
     * @param values
     *     allowed object is
     *     {@link ClaimResponseError }
     *     
     */
    public ClaimResponse withError(ClaimResponseError... values) {
        // error values are appended in array order, and a null array is ignored.
        if (values!= null) {
            for (ClaimResponseError value: values) {
                getError().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given values to the error property.
     * 
     * @param values
     *     allowed object is
     *     {@link ClaimResponseError }
     *     
     */
    public ClaimResponse withError(Collection<ClaimResponseError> values) {
        // A null collection leaves error untouched.
        if (values!= null) {
            getError().addAll(values);
        }
        return this;
    }

    /**
     * Sets the value of the totalCost property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public ClaimResponse withTotalCost(Money value) {
        setTotalCost(value);
        return this;
    }

    /**
     * Sets the value of the unallocDeductable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public ClaimResponse withUnallocDeductable(Money value) {
        setUnallocDeductable(value);
        return this;
    }

    /**
     * Sets the value of the totalBenefit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public ClaimResponse withTotalBenefit(Money value) {
        setTotalBenefit(value);
        return this;
    }

    /**
     * Sets the value of the paymentAdjustment property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public ClaimResponse withPaymentAdjustment(Money value) {
        setPaymentAdjustment(value);
        return this;
    }

    /**
     * Sets the value of the paymentAdjustmentReason property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public ClaimResponse withPaymentAdjustmentReason(Coding value) {
        setPaymentAdjustmentReason(value);
        return this;
    }

    /**
     * Sets the value of the paymentDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link org.hl7.fhir.Date }
     *     
     */
    public ClaimResponse withPaymentDate(org.hl7.fhir.Date value) {
        setPaymentDate(value);
        return this;
    }

    /**
     * Sets the value of the paymentAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public ClaimResponse withPaymentAmount(Money value) {
        setPaymentAmount(value);
        return this;
    }

    /**
     * Sets the value of the paymentRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public ClaimResponse withPaymentRef(Identifier value) {
        setPaymentRef(value);
        return this;
    }

    /**
     * Sets the value of the reserved property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public ClaimResponse withReserved(Coding value) {
        setReserved(value);
        return this;
    }

    /**
     * Sets the value of the form property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public ClaimResponse withForm(Coding value) {
        setForm(value);
        return this;
    }

    /**
     * Adds the given values to the note property.
     * 
     * @param values
     *     allowed object is
     *     {@link ClaimResponseNote }
     *     
     */
    public ClaimResponse withNote(ClaimResponseNote... values) {
        // note values are appended in array order, and a null array is ignored.
        if (values!= null) {
            for (ClaimResponseNote value: values) {
                getNote().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given values to the note property.
     * 
     * @param values
     *     allowed object is
     *     {@link ClaimResponseNote }
     *     
     */
    public ClaimResponse withNote(Collection<ClaimResponseNote> values) {
        // A null collection leaves note untouched.
        if (values!= null) {
            getNote().addAll(values);
        }
        return this;
    }

    /**
     * Adds the given values to the coverage property.
     * 
     * @param values
     *     allowed object is
     *     {@link ClaimResponseCoverage }
     *     
     */
    public ClaimResponse withCoverage(ClaimResponseCoverage... values) {
        // coverage values are appended in array order, and a null array is ignored.
        if (values!= null) {
            for (ClaimResponseCoverage value: values) {
                getCoverage().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given values to the coverage property.
     * 
     * @param values
     *     allowed object is
     *     {@link ClaimResponseCoverage }
     *     
     */
    public ClaimResponse withCoverage(Collection<ClaimResponseCoverage> values) {
        // A null collection leaves coverage untouched.
        if (values!= null) {
            getCoverage().addAll(values);
        }
        return this;
    }

    /**
     * Sets the value of the text property.
     * 
     * @param value
     *     allowed object is
     *     {@link Narrative }
     *     
     */
    @Override
    public ClaimResponse withText(Narrative value) {
        // This overrides the inherited builder so that chained calls keep the ClaimResponse type
        // and the chain can go on with ClaimResponse-specific with methods.
        setText(value);
        return this;
    }

    /**
     * Adds the given values to the contained property.
     * 
     * @param values
     *     allowed object is
     *     {@link ResourceContainer }
     *     
     */
    @Override
    public ClaimResponse withContained(ResourceContainer... values) {
        // contained values are added through the inherited getter, and a null array is ignored.
        if (values!= null) {
            for (ResourceContainer value: values) {
                getContained().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given values to the contained property.
     * 
     * @param values
     *     allowed object is
     *     {@link ResourceContainer }
     *     
     */
    @Override
    public ClaimResponse withContained(Collection<ResourceContainer> values) {
        // A null collection leaves contained untouched. Otherwise the values are appended.
        if (values!= null) {
            getContained().addAll(values);
        }
        return this;
    }

    /**
     * Adds the given values to the extension property.
     * 
     * @param values
     *     allowed object is
     *     {@link Extension }
     *     
     */
    @Override
    public ClaimResponse withExtension(Extension... values) {
        // extension values are appended through the inherited getter, and a null array is ignored.
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given values to the extension property.
     * 
     * @param values
     *     allowed object is
     *     {@link Extension }
     *     
     */
    @Override
    public ClaimResponse withExtension(Collection<Extension> values) {
        // A null collection leaves extension untouched.
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    /**
     * Adds the given values to the modifierExtension property.
     * 
     * @param values
     *     allowed object is
     *     {@link Extension }
     *     
     */
    @Override
    public ClaimResponse withModifierExtension(Extension... values) {
        // modifierExtension values are appended, and a null array is ignored.
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given values to the modifierExtension property.
     * 
     * @param values
     *     allowed object is
     *     {@link Extension }
     *     
     */
    @Override
    public ClaimResponse withModifierExtension(Collection<Extension> values) {
        // A null collection leaves modifierExtension untouched.
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link Id }
     *     
     */
    @Override
    public ClaimResponse withId(Id value) {
        // This overrides the inherited builder only to narrow the return type to ClaimResponse.
        setId(value);
        return this;
    }

    /**
     * Sets the value of the meta property.
     * 
     * @param value
     *     allowed object is
     *     {@link Meta }
     *     
     */
    @Override
    public ClaimResponse withMeta(Meta value) {
        // This sets meta through the inherited setter and returns this typed as ClaimResponse.
        setMeta(value);
        return this;
    }

    /**
     * Sets the value of the implicitRules property.
     * 
     * @param value
     *     allowed object is
     *     {@link Uri }
     *     
     */
    @Override
    public ClaimResponse withImplicitRules(Uri value) {
        // This sets implicitRules through the inherited setter and returns this for chaining.
        setImplicitRules(value);
        return this;
    }

    /**
     * Sets the value of the language property.
     * 
     * @param value
     *     allowed object is
     *     {@link Code }
     *     
     */
    @Override
    public ClaimResponse withLanguage(Code value) {
        // This sets language through the inherited setter and returns this for chaining.
        setLanguage(value);
        return this;
    }

    // This is the locator-based equality used by the jaxb2-commons strategies. Properties are
    // compared in propOrder, and the method returns at the first difference.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type test comes first so that a null argument or an object of another class returns
        // false before any cast. The instanceof check is false for null.
        if (!(object instanceof ClaimResponse)) {
            return false;
        }
        // Identity is checked only after the type test. The result is the same, but a null
        // argument never reaches this line.
        if (this == object) {
            return true;
        }
        // Inherited DomainResource properties are compared first. A difference there ends the
        // comparison before any ClaimResponse property is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail, because the instanceof test above already returned false for every
        // other type.
        final ClaimResponse that = ((ClaimResponse) object);
        java.util.List<Identifier> lhsIdentifier;
        // An identifier list that is null and one that is empty are both turned into null here, so
        // an object whose list was only touched by getIdentifier() still equals one whose list was
        // never created. Comparing the raw fields would make those two objects unequal.
        lhsIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()) ?this.getIdentifier(): null);
        java.util.List<Identifier> rhsIdentifier;
        // The other side is normalized the same way. Both sides must use the same rule or equality
        // stops being symmetric.
        rhsIdentifier = ((that.identifier!= null)&&(!that.identifier.isEmpty()) ?that.getIdentifier(): null);
        // The locators only give the strategy a property path for its own use. The comparison
        // itself is on lhsIdentifier and rhsIdentifier, and both may be null after normalization.
        if (!strategy.equals(LocatorUtils.property(thisLocator, "identifier", lhsIdentifier), LocatorUtils.property(thatLocator, "identifier", rhsIdentifier), lhsIdentifier, rhsIdentifier)) {
            return false;
        }
        Identifier lhsRequestIdentifier;
        lhsRequestIdentifier = this.getRequestIdentifier();
        Identifier rhsRequestIdentifier;
        rhsRequestIdentifier = that.getRequestIdentifier();
        // Single-valued properties are passed as they are, and null is allowed on either side. The
        // strategy decides how null compares against non-null.
        if (!strategy.equals(LocatorUtils.property(thisLocator, "requestIdentifier", lhsRequestIdentifier), LocatorUtils.property(thatLocator, "requestIdentifier", rhsRequestIdentifier), lhsRequestIdentifier, rhsRequestIdentifier)) {
            return false;
        }
        Reference lhsRequestReference;
        lhsRequestReference = this.getRequestReference();
        Reference rhsRequestReference;
        rhsRequestReference = that.getRequestReference();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "requestReference", lhsRequestReference), LocatorUtils.property(thatLocator, "requestReference", rhsRequestReference), lhsRequestReference, rhsRequestReference)) {
            return false;
        }
        Coding lhsRuleset;
        lhsRuleset = this.getRuleset();
        Coding rhsRuleset;
        rhsRuleset = that.getRuleset();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "ruleset", lhsRuleset), LocatorUtils.property(thatLocator, "ruleset", rhsRuleset), lhsRuleset, rhsRuleset)) {
            return false;
        }
        Coding lhsOriginalRuleset;
        lhsOriginalRuleset = this.getOriginalRuleset();
        Coding rhsOriginalRuleset;
        rhsOriginalRuleset = that.getOriginalRuleset();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "originalRuleset", lhsOriginalRuleset), LocatorUtils.property(thatLocator, "originalRuleset", rhsOriginalRuleset), lhsOriginalRuleset, rhsOriginalRuleset)) {
            return false;
        }
        DateTime lhsCreated;
        lhsCreated = this.getCreated();
        DateTime rhsCreated;
        rhsCreated = that.getCreated();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "created", lhsCreated), LocatorUtils.property(thatLocator, "created", rhsCreated), lhsCreated, rhsCreated)) {
            return false;
        }
        Identifier lhsOrganizationIdentifier;
        lhsOrganizationIdentifier = this.getOrganizationIdentifier();
        Identifier rhsOrganizationIdentifier;
        rhsOrganizationIdentifier = that.getOrganizationIdentifier();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "organizationIdentifier", lhsOrganizationIdentifier), LocatorUtils.property(thatLocator, "organizationIdentifier", rhsOrganizationIdentifier), lhsOrganizationIdentifier, rhsOrganizationIdentifier)) {
            return false;
        }
        Reference lhsOrganizationReference;
        lhsOrganizationReference = this.getOrganizationReference();
        Reference rhsOrganizationReference;
        rhsOrganizationReference = that.getOrganizationReference();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "organizationReference", lhsOrganizationReference), LocatorUtils.property(thatLocator, "organizationReference", rhsOrganizationReference), lhsOrganizationReference, rhsOrganizationReference)) {
            return false;
        }
        Identifier lhsRequestProviderIdentifier;
        lhsRequestProviderIdentifier = this.getRequestProviderIdentifier();
        Identifier rhsRequestProviderIdentifier;
        rhsRequestProviderIdentifier = that.getRequestProviderIdentifier();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "requestProviderIdentifier", lhsRequestProviderIdentifier), LocatorUtils.property(thatLocator, "requestProviderIdentifier", rhsRequestProviderIdentifier), lhsRequestProviderIdentifier, rhsRequestProviderIdentifier)) {
            return false;
        }
        Reference lhsRequestProviderReference;
        lhsRequestProviderReference = this.getRequestProviderReference();
        Reference rhsRequestProviderReference;
        rhsRequestProviderReference = that.getRequestProviderReference();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "requestProviderReference", lhsRequestProviderReference), LocatorUtils.property(thatLocator, "requestProviderReference", rhsRequestProviderReference), lhsRequestProviderReference, rhsRequestProviderReference)) {
            return false;
        }
        Identifier lhsRequestOrganizationIdentifier;
        lhsRequestOrganizationIdentifier = this.getRequestOrganizationIdentifier();
        Identifier rhsRequestOrganizationIdentifier;
        rhsRequestOrganizationIdentifier = that.getRequestOrganizationIdentifier();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "requestOrganizationIdentifier", lhsRequestOrganizationIdentifier), LocatorUtils.property(thatLocator, "requestOrganizationIdentifier", rhsRequestOrganizationIdentifier), lhsRequestOrganizationIdentifier, rhsRequestOrganizationIdentifier)) {
            return false;
        }
        Reference lhsRequestOrganizationReference;
        lhsRequestOrganizationReference = this.getRequestOrganizationReference();
        Reference rhsRequestOrganizationReference;
        rhsRequestOrganizationReference = that.getRequestOrganizationReference();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "requestOrganizationReference", lhsRequestOrganizationReference), LocatorUtils.property(thatLocator, "requestOrganizationReference", rhsRequestOrganizationReference), lhsRequestOrganizationReference, rhsRequestOrganizationReference)) {
            return false;
        }
        RemittanceOutcome lhsOutcome;
        lhsOutcome = this.getOutcome();
        RemittanceOutcome rhsOutcome;
        rhsOutcome = that.getOutcome();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "outcome", lhsOutcome), LocatorUtils.property(thatLocator, "outcome", rhsOutcome), lhsOutcome, rhsOutcome)) {
            return false;
        }
        String lhsDisposition;
        lhsDisposition = this.getDisposition();
        String rhsDisposition;
        rhsDisposition = that.getDisposition();
        // disposition is a plain java.lang.String, not a wrapper type like the other properties.
        // Its equality is still handled by the strategy.
        if (!strategy.equals(LocatorUtils.property(thisLocator, "disposition", lhsDisposition), LocatorUtils.property(thatLocator, "disposition", rhsDisposition), lhsDisposition, rhsDisposition)) {
            return false;
        }
        Coding lhsPayeeType;
        lhsPayeeType = this.getPayeeType();
        Coding rhsPayeeType;
        rhsPayeeType = that.getPayeeType();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "payeeType", lhsPayeeType), LocatorUtils.property(thatLocator, "payeeType", rhsPayeeType), lhsPayeeType, rhsPayeeType)) {
            return false;
        }
        java.util.List<ClaimResponseItem> lhsItem;
        // Null and empty item lists count as the same value, as with identifier above. Every
        // repeated list in this class follows this rule, and hashCode and appendFields use it too.
        lhsItem = ((this.item!= null)&&(!this.item.isEmpty()) ?this.getItem(): null);
        java.util.List<ClaimResponseItem> rhsItem;
        rhsItem = ((that.item!= null)&&(!that.item.isEmpty()) ?that.getItem(): null);
        if (!strategy.equals(LocatorUtils.property(thisLocator, "item", lhsItem), LocatorUtils.property(thatLocator, "item", rhsItem), lhsItem, rhsItem)) {
            return false;
        }
        java.util.List<ClaimResponseAddItem> lhsAddItem;
        // addItem uses the same null-or-empty normalization, so a lazily created empty list never
        // changes the result.
        lhsAddItem = ((this.addItem!= null)&&(!this.addItem.isEmpty()) ?this.getAddItem(): null);
        java.util.List<ClaimResponseAddItem> rhsAddItem;
        rhsAddItem = ((that.addItem!= null)&&(!that.addItem.isEmpty()) ?that.getAddItem(): null);
        if (!strategy.equals(LocatorUtils.property(thisLocator, "addItem", lhsAddItem), LocatorUtils.property(thatLocator, "addItem", rhsAddItem), lhsAddItem, rhsAddItem)) {
            return false;
        }
        java.util.List<ClaimResponseError> lhsError;
        // error lists are normalized the same way. Without this, calling getError() just to check
        // for errors would change equality.
        lhsError = ((this.error!= null)&&(!this.error.isEmpty()) ?this.getError(): null);
        java.util.List<ClaimResponseError> rhsError;
        rhsError = ((that.error!= null)&&(!that.error.isEmpty()) ?that.getError(): null);
        if (!strategy.equals(LocatorUtils.property(thisLocator, "error", lhsError), LocatorUtils.property(thatLocator, "error", rhsError), lhsError, rhsError)) {
            return false;
        }
        Money lhsTotalCost;
        lhsTotalCost = this.getTotalCost();
        Money rhsTotalCost;
        rhsTotalCost = that.getTotalCost();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "totalCost", lhsTotalCost), LocatorUtils.property(thatLocator, "totalCost", rhsTotalCost), lhsTotalCost, rhsTotalCost)) {
            return false;
        }
        Money lhsUnallocDeductable;
        lhsUnallocDeductable = this.getUnallocDeductable();
        Money rhsUnallocDeductable;
        rhsUnallocDeductable = that.getUnallocDeductable();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "unallocDeductable", lhsUnallocDeductable), LocatorUtils.property(thatLocator, "unallocDeductable", rhsUnallocDeductable), lhsUnallocDeductable, rhsUnallocDeductable)) {
            return false;
        }
        Money lhsTotalBenefit;
        lhsTotalBenefit = this.getTotalBenefit();
        Money rhsTotalBenefit;
        rhsTotalBenefit = that.getTotalBenefit();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "totalBenefit", lhsTotalBenefit), LocatorUtils.property(thatLocator, "totalBenefit", rhsTotalBenefit), lhsTotalBenefit, rhsTotalBenefit)) {
            return false;
        }
        Money lhsPaymentAdjustment;
        lhsPaymentAdjustment = this.getPaymentAdjustment();
        Money rhsPaymentAdjustment;
        rhsPaymentAdjustment = that.getPaymentAdjustment();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "paymentAdjustment", lhsPaymentAdjustment), LocatorUtils.property(thatLocator, "paymentAdjustment", rhsPaymentAdjustment), lhsPaymentAdjustment, rhsPaymentAdjustment)) {
            return false;
        }
        Coding lhsPaymentAdjustmentReason;
        lhsPaymentAdjustmentReason = this.getPaymentAdjustmentReason();
        Coding rhsPaymentAdjustmentReason;
        rhsPaymentAdjustmentReason = that.getPaymentAdjustmentReason();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "paymentAdjustmentReason", lhsPaymentAdjustmentReason), LocatorUtils.property(thatLocator, "paymentAdjustmentReason", rhsPaymentAdjustmentReason), lhsPaymentAdjustmentReason, rhsPaymentAdjustmentReason)) {
            return false;
        }
        org.hl7.fhir.Date lhsPaymentDate;
        lhsPaymentDate = this.getPaymentDate();
        org.hl7.fhir.Date rhsPaymentDate;
        rhsPaymentDate = that.getPaymentDate();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "paymentDate", lhsPaymentDate), LocatorUtils.property(thatLocator, "paymentDate", rhsPaymentDate), lhsPaymentDate, rhsPaymentDate)) {
            return false;
        }
        Money lhsPaymentAmount;
        lhsPaymentAmount = this.getPaymentAmount();
        Money rhsPaymentAmount;
        rhsPaymentAmount = that.getPaymentAmount();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "paymentAmount", lhsPaymentAmount), LocatorUtils.property(thatLocator, "paymentAmount", rhsPaymentAmount), lhsPaymentAmount, rhsPaymentAmount)) {
            return false;
        }
        Identifier lhsPaymentRef;
        lhsPaymentRef = this.getPaymentRef();
        Identifier rhsPaymentRef;
        rhsPaymentRef = that.getPaymentRef();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "paymentRef", lhsPaymentRef), LocatorUtils.property(thatLocator, "paymentRef", rhsPaymentRef), lhsPaymentRef, rhsPaymentRef)) {
            return false;
        }
        Coding lhsReserved;
        lhsReserved = this.getReserved();
        Coding rhsReserved;
        rhsReserved = that.getReserved();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "reserved", lhsReserved), LocatorUtils.property(thatLocator, "reserved", rhsReserved), lhsReserved, rhsReserved)) {
            return false;
        }
        Coding lhsForm;
        lhsForm = this.getForm();
        Coding rhsForm;
        rhsForm = that.getForm();
        if (!strategy.equals(LocatorUtils.property(thisLocator, "form", lhsForm), LocatorUtils.property(thatLocator, "form", rhsForm), lhsForm, rhsForm)) {
            return false;
        }
        java.util.List<ClaimResponseNote> lhsNote;
        // note lists are normalized to null when empty, matching the hashCode calculation for the
        // same property.
        lhsNote = ((this.note!= null)&&(!this.note.isEmpty()) ?this.getNote(): null);
        java.util.List<ClaimResponseNote> rhsNote;
        rhsNote = ((that.note!= null)&&(!that.note.isEmpty()) ?that.getNote(): null);
        if (!strategy.equals(LocatorUtils.property(thisLocator, "note", lhsNote), LocatorUtils.property(thatLocator, "note", rhsNote), lhsNote, rhsNote)) {
            return false;
        }
        java.util.List<ClaimResponseCoverage> lhsCoverage;
        // coverage lists are normalized the same way. This is the last property compared, and its
        // order matches propOrder.
        lhsCoverage = ((this.coverage!= null)&&(!this.coverage.isEmpty()) ?this.getCoverage(): null);
        java.util.List<ClaimResponseCoverage> rhsCoverage;
        rhsCoverage = ((that.coverage!= null)&&(!that.coverage.isEmpty()) ?that.getCoverage(): null);
        if (!strategy.equals(LocatorUtils.property(thisLocator, "coverage", lhsCoverage), LocatorUtils.property(thatLocator, "coverage", rhsCoverage), lhsCoverage, rhsCoverage)) {
            return false;
        }
        // This is reached only when the inherited properties and all thirty properties of this
        // class match.
        return true;
    }

    // Plain equals uses the shared JAXBEqualsStrategy with no locators. Because equals and
    // hashCode use the same normalization and the same property set, equal objects always produce
    // equal hash codes.
    @Override
    public boolean equals(Object object) {
        // The shared strategy instance is used on each call, with no per-call state kept in this
        // object.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Passing null locators is allowed. LocatorUtils.property is called with them and just
        // carries the null along.
        return equals(null, null, object, strategy);
    }

    // The hash is built up property by property. The strategy takes the running value and folds in
    // each property in propOrder, so reordering these blocks changes every hash value.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash starts from the inherited DomainResource hash, so inherited properties count in
        // the same way they do in equals.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<Identifier> theIdentifier;
            // Empty and null lists hash the same, because both become null before hashing. This
            // has to match the normalization in equals, or equal objects could hash differently.
            theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()) ?this.getIdentifier(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identifier", theIdentifier), currentHashCode, theIdentifier);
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
            Identifier theRequestProviderIdentifier;
            theRequestProviderIdentifier = this.getRequestProviderIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestProviderIdentifier", theRequestProviderIdentifier), currentHashCode, theRequestProviderIdentifier);
        }
        {
            Reference theRequestProviderReference;
            theRequestProviderReference = this.getRequestProviderReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestProviderReference", theRequestProviderReference), currentHashCode, theRequestProviderReference);
        }
        {
            Identifier theRequestOrganizationIdentifier;
            theRequestOrganizationIdentifier = this.getRequestOrganizationIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestOrganizationIdentifier", theRequestOrganizationIdentifier), currentHashCode, theRequestOrganizationIdentifier);
        }
        {
            Reference theRequestOrganizationReference;
            theRequestOrganizationReference = this.getRequestOrganizationReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestOrganizationReference", theRequestOrganizationReference), currentHashCode, theRequestOrganizationReference);
        }
        {
            RemittanceOutcome theOutcome;
            theOutcome = this.getOutcome();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "outcome", theOutcome), currentHashCode, theOutcome);
        }
        {
            String theDisposition;
            theDisposition = this.getDisposition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "disposition", theDisposition), currentHashCode, theDisposition);
        }
        {
            Coding thePayeeType;
            thePayeeType = this.getPayeeType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "payeeType", thePayeeType), currentHashCode, thePayeeType);
        }
        {
            java.util.List<ClaimResponseItem> theItem;
            // item uses the same null-or-empty rule as in equals. If the two rules differed,
            // objects would misbehave as keys in hash-based collections.
            theItem = ((this.item!= null)&&(!this.item.isEmpty()) ?this.getItem(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "item", theItem), currentHashCode, theItem);
        }
        {
            java.util.List<ClaimResponseAddItem> theAddItem;
            // addItem uses the same normalization as equals.
            theAddItem = ((this.addItem!= null)&&(!this.addItem.isEmpty()) ?this.getAddItem(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "addItem", theAddItem), currentHashCode, theAddItem);
        }
        {
            java.util.List<ClaimResponseError> theError;
            // error uses the same normalization as equals.
            theError = ((this.error!= null)&&(!this.error.isEmpty()) ?this.getError(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "error", theError), currentHashCode, theError);
        }
        {
            Money theTotalCost;
            theTotalCost = this.getTotalCost();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "totalCost", theTotalCost), currentHashCode, theTotalCost);
        }
        {
            Money theUnallocDeductable;
            theUnallocDeductable = this.getUnallocDeductable();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "unallocDeductable", theUnallocDeductable), currentHashCode, theUnallocDeductable);
        }
        {
            Money theTotalBenefit;
            theTotalBenefit = this.getTotalBenefit();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "totalBenefit", theTotalBenefit), currentHashCode, theTotalBenefit);
        }
        {
            Money thePaymentAdjustment;
            thePaymentAdjustment = this.getPaymentAdjustment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "paymentAdjustment", thePaymentAdjustment), currentHashCode, thePaymentAdjustment);
        }
        {
            Coding thePaymentAdjustmentReason;
            thePaymentAdjustmentReason = this.getPaymentAdjustmentReason();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "paymentAdjustmentReason", thePaymentAdjustmentReason), currentHashCode, thePaymentAdjustmentReason);
        }
        {
            org.hl7.fhir.Date thePaymentDate;
            thePaymentDate = this.getPaymentDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "paymentDate", thePaymentDate), currentHashCode, thePaymentDate);
        }
        {
            Money thePaymentAmount;
            thePaymentAmount = this.getPaymentAmount();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "paymentAmount", thePaymentAmount), currentHashCode, thePaymentAmount);
        }
        {
            Identifier thePaymentRef;
            thePaymentRef = this.getPaymentRef();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "paymentRef", thePaymentRef), currentHashCode, thePaymentRef);
        }
        {
            Coding theReserved;
            theReserved = this.getReserved();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reserved", theReserved), currentHashCode, theReserved);
        }
        {
            Coding theForm;
            theForm = this.getForm();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "form", theForm), currentHashCode, theForm);
        }
        {
            java.util.List<ClaimResponseNote> theNote;
            // note uses the same normalization as equals.
            theNote = ((this.note!= null)&&(!this.note.isEmpty()) ?this.getNote(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "note", theNote), currentHashCode, theNote);
        }
        {
            java.util.List<ClaimResponseCoverage> theCoverage;
            // coverage uses the same normalization as equals and is folded in last.
            theCoverage = ((this.coverage!= null)&&(!this.coverage.isEmpty()) ?this.getCoverage(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "coverage", theCoverage), currentHashCode, theCoverage);
        }
        // The result depends on every property value. Changing any field of an object stored in a
        // HashSet or used as a HashMap key will leave it in the wrong bucket.
        return currentHashCode;
    }

    // Plain hashCode uses the shared JAXBHashCodeStrategy with a null locator, matching the
    // strategy pair used by plain equals.
    @Override
    public int hashCode() {
        // The shared hash strategy instance is used on each call.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // toString builds its text through JAXBToStringStrategy. It calls append with a null locator
    // and a fresh buffer.
    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        // A new buffer is created on each call, so toString has no shared state.
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // append writes the opening and closing text for this object around its fields. Subclasses of
    // the strategy decide the exact format.
    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // appendFields writes the inherited properties first and then this class's properties in
    // propOrder. Lists use the same null-or-empty rule as equals, so an empty list prints the same
    // as an absent one.
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The inherited fields are written before the local ones, so the output begins with
        // DomainResource properties.
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<Identifier> theIdentifier;
            // The field is read directly before calling the getter, so printing never creates an
            // empty list as a side effect.
            theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()) ?this.getIdentifier(): null);
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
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
            Identifier theRequestProviderIdentifier;
            theRequestProviderIdentifier = this.getRequestProviderIdentifier();
            strategy.appendField(locator, this, "requestProviderIdentifier", buffer, theRequestProviderIdentifier);
        }
        {
            Reference theRequestProviderReference;
            theRequestProviderReference = this.getRequestProviderReference();
            strategy.appendField(locator, this, "requestProviderReference", buffer, theRequestProviderReference);
        }
        {
            Identifier theRequestOrganizationIdentifier;
            theRequestOrganizationIdentifier = this.getRequestOrganizationIdentifier();
            strategy.appendField(locator, this, "requestOrganizationIdentifier", buffer, theRequestOrganizationIdentifier);
        }
        {
            Reference theRequestOrganizationReference;
            theRequestOrganizationReference = this.getRequestOrganizationReference();
            strategy.appendField(locator, this, "requestOrganizationReference", buffer, theRequestOrganizationReference);
        }
        {
            RemittanceOutcome theOutcome;
            theOutcome = this.getOutcome();
            strategy.appendField(locator, this, "outcome", buffer, theOutcome);
        }
        {
            String theDisposition;
            theDisposition = this.getDisposition();
            strategy.appendField(locator, this, "disposition", buffer, theDisposition);
        }
        {
            Coding thePayeeType;
            thePayeeType = this.getPayeeType();
            strategy.appendField(locator, this, "payeeType", buffer, thePayeeType);
        }
        {
            java.util.List<ClaimResponseItem> theItem;
            // item is printed as null when it is empty, matching equals and hashCode.
            theItem = ((this.item!= null)&&(!this.item.isEmpty()) ?this.getItem(): null);
            strategy.appendField(locator, this, "item", buffer, theItem);
        }
        {
            java.util.List<ClaimResponseAddItem> theAddItem;
            theAddItem = ((this.addItem!= null)&&(!this.addItem.isEmpty()) ?this.getAddItem(): null);
            strategy.appendField(locator, this, "addItem", buffer, theAddItem);
        }
        {
            java.util.List<ClaimResponseError> theError;
            theError = ((this.error!= null)&&(!this.error.isEmpty()) ?this.getError(): null);
            strategy.appendField(locator, this, "error", buffer, theError);
        }
        {
            Money theTotalCost;
            theTotalCost = this.getTotalCost();
            strategy.appendField(locator, this, "totalCost", buffer, theTotalCost);
        }
        {
            Money theUnallocDeductable;
            theUnallocDeductable = this.getUnallocDeductable();
            strategy.appendField(locator, this, "unallocDeductable", buffer, theUnallocDeductable);
        }
        {
            Money theTotalBenefit;
            theTotalBenefit = this.getTotalBenefit();
            strategy.appendField(locator, this, "totalBenefit", buffer, theTotalBenefit);
        }
        {
            Money thePaymentAdjustment;
            thePaymentAdjustment = this.getPaymentAdjustment();
            strategy.appendField(locator, this, "paymentAdjustment", buffer, thePaymentAdjustment);
        }
        {
            Coding thePaymentAdjustmentReason;
            thePaymentAdjustmentReason = this.getPaymentAdjustmentReason();
            strategy.appendField(locator, this, "paymentAdjustmentReason", buffer, thePaymentAdjustmentReason);
        }
        {
            org.hl7.fhir.Date thePaymentDate;
            thePaymentDate = this.getPaymentDate();
            strategy.appendField(locator, this, "paymentDate", buffer, thePaymentDate);
        }
        {
            Money thePaymentAmount;
            thePaymentAmount = this.getPaymentAmount();
            strategy.appendField(locator, this, "paymentAmount", buffer, thePaymentAmount);
        }
        {
            Identifier thePaymentRef;
            thePaymentRef = this.getPaymentRef();
            strategy.appendField(locator, this, "paymentRef", buffer, thePaymentRef);
        }
        {
            Coding theReserved;
            theReserved = this.getReserved();
            strategy.appendField(locator, this, "reserved", buffer, theReserved);
        }
        {
            Coding theForm;
            theForm = this.getForm();
            strategy.appendField(locator, this, "form", buffer, theForm);
        }
        {
            java.util.List<ClaimResponseNote> theNote;
            theNote = ((this.note!= null)&&(!this.note.isEmpty()) ?this.getNote(): null);
            strategy.appendField(locator, this, "note", buffer, theNote);
        }
        {
            java.util.List<ClaimResponseCoverage> theCoverage;
            theCoverage = ((this.coverage!= null)&&(!this.coverage.isEmpty()) ?this.getCoverage(): null);
            strategy.appendField(locator, this, "coverage", buffer, theCoverage);
        }
        // The same buffer that was passed in is returned, so calls can be chained by the caller.
        return buffer;
    }

}
