/*
 * Holds an eligibility request as plain mutable data that JAXB binds to XML by field. Values come
 * in through setters, through with-methods that call those setters or add to lazily created lists
 * and then return this, or straight from JAXB. equals, hashCode and appendFields each take in the
 * inherited DomainResource state first. Each then visits this class's properties in propOrder
 * order, passing every value and a property-named locator to a jaxb2-commons strategy. All three
 * treat an empty identifier list the same as an absent one.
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
 * Field access makes JAXB read and write the protected fields directly, so marshalling and
 * unmarshalling bypass the getters, the setters and the lazy list creation. propOrder fixes the
 * XML element order, and each name must match a field. A field added to this class must be listed
 * here and also handled in equals, hashCode and appendFields, which walk the properties in this
 * same order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EligibilityRequest", propOrder = {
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
    "priority",
    "entererIdentifier",
    "entererReference",
    "facilityIdentifier",
    "facilityReference",
    "patientIdentifier",
    "patientReference",
    "coverageIdentifier",
    "coverageReference",
    "businessArrangement",
    "servicedDate",
    "servicedPeriod",
    "benefitCategory",
    "benefitSubCategory"
})
public class EligibilityRequest
    extends DomainResource
    implements Equals, HashCode, ToString
{

    // Holds zero or more identifiers and stays null until getIdentifier runs, directly or through
    // a withIdentifier call that reaches it. The code here reads this field directly wherever it
    // must not cause the list to be created.
    protected java.util.List<Identifier> identifier;
    // Like each scalar field below, this stores whatever object the setter was given, with no
    // default and no copy. Null means the property is absent, and null is then what reaches the
    // equality, hash and text strategies.
    protected Coding ruleset;
    protected Coding originalRuleset;
    protected DateTime created;
    // Target, provider, organization, enterer, facility, patient and coverage each have an
    // Identifier field and a Reference field. Nothing in this class requires exactly one of a pair
    // to be set, so both, either or neither may be non-null. Each half is compared, hashed and
    // printed on its own.
    protected Identifier targetIdentifier;
    protected Reference targetReference;
    protected Identifier providerIdentifier;
    protected Reference providerReference;
    protected Identifier organizationIdentifier;
    protected Reference organizationReference;
    protected Coding priority;
    protected Identifier entererIdentifier;
    protected Reference entererReference;
    protected Identifier facilityIdentifier;
    protected Reference facilityReference;
    protected Identifier patientIdentifier;
    protected Reference patientReference;
    protected Identifier coverageIdentifier;
    protected Reference coverageReference;
    // The type uses the unqualified name String and resolves like the other field types here.
    // toString below spells its own return type as java.lang.String, so that type does not depend
    // on what this name resolves to.
    protected String businessArrangement;
    // servicedDate and servicedPeriod are independent fields. Setting one leaves the other as it
    // was, so a request can hold both at once.
    protected Date servicedDate;
    protected Period servicedPeriod;
    // The category and sub-category are stored as two separate Codings. Nothing here checks that
    // the sub-category fits the category.
    protected Coding benefitCategory;
    protected Coding benefitSubCategory;

    /**
     * Gets the value of the identifier property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the identifier property.
     * </p>
     * <p>
     * For example, to add a new item, do as follows:
     * </p>
     * <pre>
     *    getIdentifier().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Identifier }
     * </p>
     * 
     * 
     */
    public java.util.List<Identifier> getIdentifier() {
        // Creating the list on first access lets callers add to the result without checking for
        // null. A newly constructed request has no list object until this runs, which is why
        // equals, hashCode and appendFields test the field instead of calling this getter.
        if (identifier == null) {
            identifier = new ArrayList<Identifier>();
        }
        // Later calls return this same list object, so additions made through any earlier
        // reference and through withIdentifier all end up in one list.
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
        // Returns the stored object itself, or null if it was never set. No copy is taken on get
        // or set, so the caller and this request share the same Coding object.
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
        // Replaces any previous value, and passing null clears the property. The Coding is not
        // checked here.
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
        // Accepts null, which marks the property as absent. The DateTime is kept as the same
        // object, so equals later sees whatever state it holds at the time of comparison.
        this.created = value;
    }

    /**
     * Gets the value of the targetIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getTargetIdentifier() {
        // Reads the field as it is. Unlike getIdentifier, none of the scalar getters allocate
        // anything, so equals, hashCode and appendFields can call them with no side effects.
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
        // Changing this field leaves targetReference as it was. A caller switching from one form
        // to the other must set the other field to null itself.
        this.targetIdentifier = value;
    }

    /**
     * Gets the value of the targetReference property.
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
        // Stores the Reference as given. Nothing here resolves or checks what it points to.
        this.targetReference = value;
    }

    /**
     * Gets the value of the providerIdentifier property.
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
        this.providerIdentifier = value;
    }

    /**
     * Gets the value of the providerReference property.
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
     * Gets the value of the priority property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getPriority() {
        return priority;
    }

    /**
     * Sets the value of the priority property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setPriority(Coding value) {
        this.priority = value;
    }

    /**
     * Gets the value of the entererIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getEntererIdentifier() {
        return entererIdentifier;
    }

    /**
     * Sets the value of the entererIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setEntererIdentifier(Identifier value) {
        this.entererIdentifier = value;
    }

    /**
     * Gets the value of the entererReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getEntererReference() {
        return entererReference;
    }

    /**
     * Sets the value of the entererReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setEntererReference(Reference value) {
        this.entererReference = value;
    }

    /**
     * Gets the value of the facilityIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getFacilityIdentifier() {
        return facilityIdentifier;
    }

    /**
     * Sets the value of the facilityIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setFacilityIdentifier(Identifier value) {
        this.facilityIdentifier = value;
    }

    /**
     * Gets the value of the facilityReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getFacilityReference() {
        return facilityReference;
    }

    /**
     * Sets the value of the facilityReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setFacilityReference(Reference value) {
        this.facilityReference = value;
    }

    /**
     * Gets the value of the patientIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getPatientIdentifier() {
        return patientIdentifier;
    }

    /**
     * Sets the value of the patientIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setPatientIdentifier(Identifier value) {
        this.patientIdentifier = value;
    }

    /**
     * Gets the value of the patientReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getPatientReference() {
        return patientReference;
    }

    /**
     * Sets the value of the patientReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setPatientReference(Reference value) {
        this.patientReference = value;
    }

    /**
     * Gets the value of the coverageIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getCoverageIdentifier() {
        return coverageIdentifier;
    }

    /**
     * Sets the value of the coverageIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setCoverageIdentifier(Identifier value) {
        this.coverageIdentifier = value;
    }

    /**
     * Gets the value of the coverageReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getCoverageReference() {
        return coverageReference;
    }

    /**
     * Sets the value of the coverageReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setCoverageReference(Reference value) {
        this.coverageReference = value;
    }

    /**
     * Gets the value of the businessArrangement property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBusinessArrangement() {
        // Returns the stored object itself, or null when unset. It is not trimmed or normalized
        // anywhere in this class.
        return businessArrangement;
    }

    /**
     * Sets the value of the businessArrangement property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBusinessArrangement(String value) {
        this.businessArrangement = value;
    }

    /**
     * Gets the value of the servicedDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getServicedDate() {
        return servicedDate;
    }

    /**
     * Sets the value of the servicedDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setServicedDate(Date value) {
        // Leaves servicedPeriod as it was. A caller who sets a date after a period ends up with
        // both values stored, and JAXB writes both non-null elements when marshalling.
        this.servicedDate = value;
    }

    /**
     * Gets the value of the servicedPeriod property.
     * 
     * @return
     *     possible object is
     *     {@link Period }
     *     
     */
    public Period getServicedPeriod() {
        return servicedPeriod;
    }

    /**
     * Sets the value of the servicedPeriod property.
     * 
     * @param value
     *     allowed object is
     *     {@link Period }
     *     
     */
    public void setServicedPeriod(Period value) {
        // Stores the Period object itself. Nothing here checks whether it has a start, an end, or
        // both.
        this.servicedPeriod = value;
    }

    /**
     * Gets the value of the benefitCategory property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getBenefitCategory() {
        return benefitCategory;
    }

    /**
     * Sets the value of the benefitCategory property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setBenefitCategory(Coding value) {
        this.benefitCategory = value;
    }

    /**
     * Gets the value of the benefitSubCategory property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getBenefitSubCategory() {
        return benefitSubCategory;
    }

    /**
     * Sets the value of the benefitSubCategory property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setBenefitSubCategory(Coding value) {
        this.benefitSubCategory = value;
    }

    // Appends each identifier after those already present, in argument order, and returns this.
    // Example: on a new request, withIdentifier(a, b) creates the list and leaves [a, b]. A later
    // withIdentifier(c) gives [a, b, c] instead of replacing it. A null element in the array is
    // added as a null entry. A call with no arguments passes an empty array, runs no loop, and
    // leaves the list uncreated.
    public EligibilityRequest withIdentifier(Identifier... values) {
        // A null array, such as withIdentifier((Identifier[]) null), skips everything and returns
        // this unchanged instead of throwing.
        if (values!= null) {
            for (Identifier value: values) {
                // Going through getIdentifier on each pass ensures the list exists before the
                // first add. It is created once and reused after that.
                getIdentifier().add(value);
            }
        }
        return this;
    }

    // Appends every element with addAll in the collection's iteration order. Unlike the varargs
    // form, an empty collection still calls getIdentifier and so creates an empty list. equals,
    // hashCode and appendFields treat that empty list the same as no list.
    public EligibilityRequest withIdentifier(Collection<Identifier> values) {
        // A null collection is ignored instead of raising an exception, and the list stays as it
        // was.
        if (values!= null) {
            getIdentifier().addAll(values);
        }
        return this;
    }

    // Each scalar with-method from here on calls the matching setter and returns this. It
    // therefore replaces values and clears them on null just as the setter does. It allows a chain
    // such as new EligibilityRequest().withRuleset(r).withPriority(p).
    public EligibilityRequest withRuleset(Coding value) {
        setRuleset(value);
        return this;
    }

    public EligibilityRequest withOriginalRuleset(Coding value) {
        setOriginalRuleset(value);
        return this;
    }

    public EligibilityRequest withCreated(DateTime value) {
        setCreated(value);
        return this;
    }

    public EligibilityRequest withTargetIdentifier(Identifier value) {
        setTargetIdentifier(value);
        return this;
    }

    public EligibilityRequest withTargetReference(Reference value) {
        // Leaves targetIdentifier as it was, the same as setTargetReference.
        setTargetReference(value);
        return this;
    }

    public EligibilityRequest withProviderIdentifier(Identifier value) {
        setProviderIdentifier(value);
        return this;
    }

    public EligibilityRequest withProviderReference(Reference value) {
        setProviderReference(value);
        return this;
    }

    public EligibilityRequest withOrganizationIdentifier(Identifier value) {
        setOrganizationIdentifier(value);
        return this;
    }

    public EligibilityRequest withOrganizationReference(Reference value) {
        setOrganizationReference(value);
        return this;
    }

    public EligibilityRequest withPriority(Coding value) {
        setPriority(value);
        return this;
    }

    public EligibilityRequest withEntererIdentifier(Identifier value) {
        setEntererIdentifier(value);
        return this;
    }

    public EligibilityRequest withEntererReference(Reference value) {
        setEntererReference(value);
        return this;
    }

    public EligibilityRequest withFacilityIdentifier(Identifier value) {
        setFacilityIdentifier(value);
        return this;
    }

    public EligibilityRequest withFacilityReference(Reference value) {
        setFacilityReference(value);
        return this;
    }

    public EligibilityRequest withPatientIdentifier(Identifier value) {
        setPatientIdentifier(value);
        return this;
    }

    public EligibilityRequest withPatientReference(Reference value) {
        setPatientReference(value);
        return this;
    }

    public EligibilityRequest withCoverageIdentifier(Identifier value) {
        setCoverageIdentifier(value);
        return this;
    }

    // Only the Reference half of the coverage pair is set. A coverageIdentifier set earlier stays
    // in place and still takes part in equals and hashCode.
    public EligibilityRequest withCoverageReference(Reference value) {
        setCoverageReference(value);
        return this;
    }

    public EligibilityRequest withBusinessArrangement(String value) {
        setBusinessArrangement(value);
        return this;
    }

    // withServicedDate and withServicedPeriod can both be called on one request. The later call
    // does not remove the value set by the earlier one.
    public EligibilityRequest withServicedDate(Date value) {
        setServicedDate(value);
        return this;
    }

    public EligibilityRequest withServicedPeriod(Period value) {
        setServicedPeriod(value);
        return this;
    }

    public EligibilityRequest withBenefitCategory(Coding value) {
        setBenefitCategory(value);
        return this;
    }

    public EligibilityRequest withBenefitSubCategory(Coding value) {
        setBenefitSubCategory(value);
        return this;
    }

    // Returns EligibilityRequest instead of a parent type, so a chain that uses an inherited
    // with-method can go on to the ones declared in this class. The value itself is stored by the
    // inherited setText.
    @Override
    public EligibilityRequest withText(Narrative value) {
        setText(value);
        return this;
    }

    // Adds each ResourceContainer to the inherited contained list in argument order and skips a
    // null array. It depends on getContained returning a non-null list that accepts additions.
    @Override
    public EligibilityRequest withContained(ResourceContainer... values) {
        if (values!= null) {
            for (ResourceContainer value: values) {
                getContained().add(value);
            }
        }
        return this;
    }

    // Collection form of the method above. A null collection is ignored; otherwise all elements
    // are appended with addAll after any existing ones.
    @Override
    public EligibilityRequest withContained(Collection<ResourceContainer> values) {
        if (values!= null) {
            getContained().addAll(values);
        }
        return this;
    }

    // Entries build up across calls instead of being replaced, so a caller who wants to replace
    // the extensions must clear the list from getExtension first.
    @Override
    public EligibilityRequest withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public EligibilityRequest withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Follows the same add-only pattern as withExtension, but on the list returned by
    // getModifierExtension. A null array is skipped, and null elements inside it are added as
    // entries.
    @Override
    public EligibilityRequest withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public EligibilityRequest withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // This override and the three after it store inherited scalar properties through the inherited
    // setters. They return this typed as EligibilityRequest so that chaining can go on with this
    // class's methods.
    @Override
    public EligibilityRequest withId(Id value) {
        setId(value);
        return this;
    }

    @Override
    public EligibilityRequest withMeta(Meta value) {
        setMeta(value);
        return this;
    }

    @Override
    public EligibilityRequest withImplicitRules(Uri value) {
        setImplicitRules(value);
        return this;
    }

    @Override
    public EligibilityRequest withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    // Compares this request with another property by property. Each comparison goes to the given
    // strategy together with locators that name the property on each side, so the strategy can
    // tell which property it is looking at. Returns false at the first mismatch, and true only
    // when the inherited state and all twenty-four properties declared here match.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // A null argument, or an object that is neither an EligibilityRequest nor a subclass of
        // one, returns false here before any field is read.
        if (!(object instanceof EligibilityRequest)) {
            return false;
        }
        // Comparing a request with itself returns at this point, skipping the inherited check and
        // every field comparison.
        if (this == object) {
            return true;
        }
        // Inherited properties are compared first, with the same locators and strategy. A
        // difference there ends the comparison before any field of this class is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail because the instanceof test above has already passed.
        final EligibilityRequest that = ((EligibilityRequest) object);
        {
            java.util.List<Identifier> lhsIdentifier;
            // A null field and an empty list both become null, so a request whose list was created
            // but never filled equals one whose list was never created. Example: after
            // withIdentifier(Collections.emptyList()), one side holds [] and a new request holds
            // null, yet both reach the strategy as null. The field is tested directly so that
            // comparing does not create the list on either object.
            lhsIdentifier = (((this.identifier!= null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null);
            java.util.List<Identifier> rhsIdentifier;
            rhsIdentifier = (((that.identifier!= null)&&(!that.identifier.isEmpty()))?that.getIdentifier():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identifier", lhsIdentifier), LocatorUtils.property(thatLocator, "identifier", rhsIdentifier), lhsIdentifier, rhsIdentifier)) {
                return false;
            }
        }
        {
            // From here on, each scalar property follows one pattern. Both sides are read through
            // a getter that allocates nothing and are passed to the strategy. When one side is
            // null and the other is not, the strategy decides the outcome.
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
            // The Identifier and Reference halves of a pair are compared separately. Two requests
            // that name their target differently, one by identifier and the other by reference,
            // are therefore treated as different here.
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
            Coding lhsPriority;
            lhsPriority = this.getPriority();
            Coding rhsPriority;
            rhsPriority = that.getPriority();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "priority", lhsPriority), LocatorUtils.property(thatLocator, "priority", rhsPriority), lhsPriority, rhsPriority)) {
                return false;
            }
        }
        {
            Identifier lhsEntererIdentifier;
            lhsEntererIdentifier = this.getEntererIdentifier();
            Identifier rhsEntererIdentifier;
            rhsEntererIdentifier = that.getEntererIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "entererIdentifier", lhsEntererIdentifier), LocatorUtils.property(thatLocator, "entererIdentifier", rhsEntererIdentifier), lhsEntererIdentifier, rhsEntererIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsEntererReference;
            lhsEntererReference = this.getEntererReference();
            Reference rhsEntererReference;
            rhsEntererReference = that.getEntererReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "entererReference", lhsEntererReference), LocatorUtils.property(thatLocator, "entererReference", rhsEntererReference), lhsEntererReference, rhsEntererReference)) {
                return false;
            }
        }
        {
            Identifier lhsFacilityIdentifier;
            lhsFacilityIdentifier = this.getFacilityIdentifier();
            Identifier rhsFacilityIdentifier;
            rhsFacilityIdentifier = that.getFacilityIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "facilityIdentifier", lhsFacilityIdentifier), LocatorUtils.property(thatLocator, "facilityIdentifier", rhsFacilityIdentifier), lhsFacilityIdentifier, rhsFacilityIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsFacilityReference;
            lhsFacilityReference = this.getFacilityReference();
            Reference rhsFacilityReference;
            rhsFacilityReference = that.getFacilityReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "facilityReference", lhsFacilityReference), LocatorUtils.property(thatLocator, "facilityReference", rhsFacilityReference), lhsFacilityReference, rhsFacilityReference)) {
                return false;
            }
        }
        {
            Identifier lhsPatientIdentifier;
            lhsPatientIdentifier = this.getPatientIdentifier();
            Identifier rhsPatientIdentifier;
            rhsPatientIdentifier = that.getPatientIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patientIdentifier", lhsPatientIdentifier), LocatorUtils.property(thatLocator, "patientIdentifier", rhsPatientIdentifier), lhsPatientIdentifier, rhsPatientIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsPatientReference;
            lhsPatientReference = this.getPatientReference();
            Reference rhsPatientReference;
            rhsPatientReference = that.getPatientReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patientReference", lhsPatientReference), LocatorUtils.property(thatLocator, "patientReference", rhsPatientReference), lhsPatientReference, rhsPatientReference)) {
                return false;
            }
        }
        {
            Identifier lhsCoverageIdentifier;
            lhsCoverageIdentifier = this.getCoverageIdentifier();
            Identifier rhsCoverageIdentifier;
            rhsCoverageIdentifier = that.getCoverageIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "coverageIdentifier", lhsCoverageIdentifier), LocatorUtils.property(thatLocator, "coverageIdentifier", rhsCoverageIdentifier), lhsCoverageIdentifier, rhsCoverageIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsCoverageReference;
            lhsCoverageReference = this.getCoverageReference();
            Reference rhsCoverageReference;
            rhsCoverageReference = that.getCoverageReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "coverageReference", lhsCoverageReference), LocatorUtils.property(thatLocator, "coverageReference", rhsCoverageReference), lhsCoverageReference, rhsCoverageReference)) {
                return false;
            }
        }
        {
            String lhsBusinessArrangement;
            lhsBusinessArrangement = this.getBusinessArrangement();
            String rhsBusinessArrangement;
            rhsBusinessArrangement = that.getBusinessArrangement();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "businessArrangement", lhsBusinessArrangement), LocatorUtils.property(thatLocator, "businessArrangement", rhsBusinessArrangement), lhsBusinessArrangement, rhsBusinessArrangement)) {
                return false;
            }
        }
        {
            Date lhsServicedDate;
            lhsServicedDate = this.getServicedDate();
            Date rhsServicedDate;
            rhsServicedDate = that.getServicedDate();
            // The date and the period are compared independently. A request holding only a date
            // never matches one holding only a period, even if that period contains the date.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "servicedDate", lhsServicedDate), LocatorUtils.property(thatLocator, "servicedDate", rhsServicedDate), lhsServicedDate, rhsServicedDate)) {
                return false;
            }
        }
        {
            Period lhsServicedPeriod;
            lhsServicedPeriod = this.getServicedPeriod();
            Period rhsServicedPeriod;
            rhsServicedPeriod = that.getServicedPeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "servicedPeriod", lhsServicedPeriod), LocatorUtils.property(thatLocator, "servicedPeriod", rhsServicedPeriod), lhsServicedPeriod, rhsServicedPeriod)) {
                return false;
            }
        }
        {
            Coding lhsBenefitCategory;
            lhsBenefitCategory = this.getBenefitCategory();
            Coding rhsBenefitCategory;
            rhsBenefitCategory = that.getBenefitCategory();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "benefitCategory", lhsBenefitCategory), LocatorUtils.property(thatLocator, "benefitCategory", rhsBenefitCategory), lhsBenefitCategory, rhsBenefitCategory)) {
                return false;
            }
        }
        {
            Coding lhsBenefitSubCategory;
            lhsBenefitSubCategory = this.getBenefitSubCategory();
            Coding rhsBenefitSubCategory;
            rhsBenefitSubCategory = that.getBenefitSubCategory();
            // This is the last comparison. A property added to the class needs its own block here,
            // and in hashCode and appendFields, or two requests differing only in that property
            // would compare equal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "benefitSubCategory", lhsBenefitSubCategory), LocatorUtils.property(thatLocator, "benefitSubCategory", rhsBenefitSubCategory), lhsBenefitSubCategory, rhsBenefitSubCategory)) {
                return false;
            }
        }
        // Reached only when every property has compared equal.
        return true;
    }

    // Plain equals entry point. It uses JAXB's shared equality strategy and passes null for both
    // locators, so ordinary comparisons, such as those made by hash-based collections, run without
    // a property path.
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds in each property in turn, giving the strategy the
    // running value at each step. It uses the same properties, order and empty-list rule as
    // equals, which keeps the two in step as long as the strategies agree.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeding with the superclass result means any change to inherited state also changes this
        // hash.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<Identifier> theIdentifier;
            // Uses the same normalization as equals: an empty or never-created identifier list is
            // passed as null. Calling getIdentifier() on an otherwise unchanged request therefore
            // does not change its hash. This test must stay in step with the one in equals, or
            // equal requests could hash differently.
            theIdentifier = (((this.identifier!= null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null);
            // Each step builds on the running value from the step before, so the result can depend
            // on the order of these blocks. Keep them in propOrder order when adding properties.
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
            Coding thePriority;
            thePriority = this.getPriority();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "priority", thePriority), currentHashCode, thePriority);
        }
        {
            Identifier theEntererIdentifier;
            theEntererIdentifier = this.getEntererIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "entererIdentifier", theEntererIdentifier), currentHashCode, theEntererIdentifier);
        }
        {
            Reference theEntererReference;
            theEntererReference = this.getEntererReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "entererReference", theEntererReference), currentHashCode, theEntererReference);
        }
        {
            Identifier theFacilityIdentifier;
            theFacilityIdentifier = this.getFacilityIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "facilityIdentifier", theFacilityIdentifier), currentHashCode, theFacilityIdentifier);
        }
        {
            Reference theFacilityReference;
            theFacilityReference = this.getFacilityReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "facilityReference", theFacilityReference), currentHashCode, theFacilityReference);
        }
        {
            Identifier thePatientIdentifier;
            thePatientIdentifier = this.getPatientIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patientIdentifier", thePatientIdentifier), currentHashCode, thePatientIdentifier);
        }
        {
            Reference thePatientReference;
            thePatientReference = this.getPatientReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patientReference", thePatientReference), currentHashCode, thePatientReference);
        }
        {
            Identifier theCoverageIdentifier;
            theCoverageIdentifier = this.getCoverageIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "coverageIdentifier", theCoverageIdentifier), currentHashCode, theCoverageIdentifier);
        }
        {
            Reference theCoverageReference;
            theCoverageReference = this.getCoverageReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "coverageReference", theCoverageReference), currentHashCode, theCoverageReference);
        }
        {
            String theBusinessArrangement;
            theBusinessArrangement = this.getBusinessArrangement();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "businessArrangement", theBusinessArrangement), currentHashCode, theBusinessArrangement);
        }
        {
            Date theServicedDate;
            theServicedDate = this.getServicedDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "servicedDate", theServicedDate), currentHashCode, theServicedDate);
        }
        {
            Period theServicedPeriod;
            theServicedPeriod = this.getServicedPeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "servicedPeriod", theServicedPeriod), currentHashCode, theServicedPeriod);
        }
        {
            Coding theBenefitCategory;
            theBenefitCategory = this.getBenefitCategory();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "benefitCategory", theBenefitCategory), currentHashCode, theBenefitCategory);
        }
        {
            Coding theBenefitSubCategory;
            theBenefitSubCategory = this.getBenefitSubCategory();
            // The last property folded in. The returned value covers the inherited state plus all
            // twenty-four properties of this class.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "benefitSubCategory", theBenefitSubCategory), currentHashCode, theBenefitSubCategory);
        }
        return currentHashCode;
    }

    // Pairs with equals(Object): both use JAXB's default strategy of their kind and start from a
    // null locator. Every field is mutable, so changing one while the object is stored as a key in
    // a hash-based collection changes its hash and can make it impossible to find.
    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders the request with JAXB's text strategy into a new StringBuilder. Brackets, separators
    // and how null values appear are set by the strategy, not by this class.
    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Starts with a null locator at the top level, as equals and hashCode do.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Places the fields between the strategy's start and end markers for this object. Keeping
    // appendFields separate lets it run inside another object's markers, the way this class calls
    // super.appendFields inside its own.
    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        // Must stay between appendStart and appendEnd so that the field text falls inside this
        // object's markers.
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        // Returns the buffer it was given, so callers can keep appending to it.
        return buffer;
    }

    // Writes the inherited fields first, then this class's properties in propOrder order, each
    // labelled with its property name.
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Superclass fields come first in the output, so the printed text runs from the inherited
        // properties to the ones declared here.
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<Identifier> theIdentifier;
            // An empty list is printed as if absent, matching equals and hashCode. Testing the
            // field means printing a request never creates its list.
            theIdentifier = (((this.identifier!= null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null);
            // Null values are passed on too, so the strategy receives each property name even when
            // the property is unset. Whether such a property appears in the text is up to the
            // strategy.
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
            Coding thePriority;
            thePriority = this.getPriority();
            strategy.appendField(locator, this, "priority", buffer, thePriority);
        }
        {
            Identifier theEntererIdentifier;
            theEntererIdentifier = this.getEntererIdentifier();
            strategy.appendField(locator, this, "entererIdentifier", buffer, theEntererIdentifier);
        }
        {
            Reference theEntererReference;
            theEntererReference = this.getEntererReference();
            strategy.appendField(locator, this, "entererReference", buffer, theEntererReference);
        }
        {
            Identifier theFacilityIdentifier;
            theFacilityIdentifier = this.getFacilityIdentifier();
            strategy.appendField(locator, this, "facilityIdentifier", buffer, theFacilityIdentifier);
        }
        {
            Reference theFacilityReference;
            theFacilityReference = this.getFacilityReference();
            strategy.appendField(locator, this, "facilityReference", buffer, theFacilityReference);
        }
        {
            Identifier thePatientIdentifier;
            thePatientIdentifier = this.getPatientIdentifier();
            strategy.appendField(locator, this, "patientIdentifier", buffer, thePatientIdentifier);
        }
        {
            Reference thePatientReference;
            thePatientReference = this.getPatientReference();
            strategy.appendField(locator, this, "patientReference", buffer, thePatientReference);
        }
        {
            Identifier theCoverageIdentifier;
            theCoverageIdentifier = this.getCoverageIdentifier();
            strategy.appendField(locator, this, "coverageIdentifier", buffer, theCoverageIdentifier);
        }
        {
            Reference theCoverageReference;
            theCoverageReference = this.getCoverageReference();
            strategy.appendField(locator, this, "coverageReference", buffer, theCoverageReference);
        }
        {
            String theBusinessArrangement;
            theBusinessArrangement = this.getBusinessArrangement();
            strategy.appendField(locator, this, "businessArrangement", buffer, theBusinessArrangement);
        }
        {
            Date theServicedDate;
            theServicedDate = this.getServicedDate();
            strategy.appendField(locator, this, "servicedDate", buffer, theServicedDate);
        }
        {
            Period theServicedPeriod;
            theServicedPeriod = this.getServicedPeriod();
            strategy.appendField(locator, this, "servicedPeriod", buffer, theServicedPeriod);
        }
        {
            Coding theBenefitCategory;
            theBenefitCategory = this.getBenefitCategory();
            strategy.appendField(locator, this, "benefitCategory", buffer, theBenefitCategory);
        }
        {
            Coding theBenefitSubCategory;
            theBenefitSubCategory = this.getBenefitSubCategory();
            strategy.appendField(locator, this, "benefitSubCategory", buffer, theBenefitSubCategory);
        }
        // Returns the buffer that was passed in, now holding the inherited fields followed by this
        // class's fields.
        return buffer;
    }

}
