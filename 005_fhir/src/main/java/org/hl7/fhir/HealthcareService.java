package org.hl7.fhir;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
 * <p>Java class for HealthcareService complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HealthcareService", propOrder = {
    "identifier",
    "providedBy",
    "serviceCategory",
    "serviceType",
    "specialty",
    "location",
    "serviceName",
    "comment",
    "extraDetails",
    "photo",
    "telecom",
    "coverageArea",
    "serviceProvisionCode",
    "eligibility",
    "eligibilityNote",
    "programName",
    "characteristic",
    "referralMethod",
    "publicKey",
    "appointmentRequired",
    "availableTime",
    "notAvailable",
    "availabilityExceptions"
})
public class HealthcareService
    extends DomainResource
    implements Equals, HashCode, ToString
{

    // Every list-valued field stays null until its getter or a with-method first touches it. Code
    // reading these fields directly must allow for null. The public getters never return null for
    // lists.
    protected List<Identifier> identifier;
    // Single-valued fields have no lazy default and may be null at any time. Their getters return
    // null when unset.
    protected Reference providedBy;
    protected CodeableConcept serviceCategory;
    protected List<CodeableConcept> serviceType;
    protected List<CodeableConcept> specialty;
    protected List<Reference> location;
    protected String serviceName;
    protected String comment;
    protected String extraDetails;
    protected Attachment photo;
    protected List<ContactPoint> telecom;
    protected List<Reference> coverageArea;
    protected List<CodeableConcept> serviceProvisionCode;
    protected CodeableConcept eligibility;
    protected String eligibilityNote;
    protected List<String> programName;
    protected List<CodeableConcept> characteristic;
    protected List<CodeableConcept> referralMethod;
    protected String publicKey;
    // This is a wrapper Boolean, so "unset" (null) is distinct from false and is compared and
    // hashed as null.
    protected Boolean appointmentRequired;
    protected List<HealthcareServiceAvailableTime> availableTime;
    protected List<HealthcareServiceNotAvailable> notAvailable;
    protected String availabilityExceptions;

    /**
     * Gets the value of the identifier property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the identifier property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getIdentifier().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Identifier }
     * 
     * 
     */
    public List<Identifier> getIdentifier() {
        // The first access replaces null with a new empty list and stores it. Later calls return
        // that same live list, so additions through it change this object. Because the getter
        // mutates state, calling it on a shared instance from several threads without outside
        // locking can race.
        if (identifier == null) {
            identifier = new ArrayList<Identifier>();
        }
        return this.identifier;
    }

    /**
     * Gets the value of the providedBy property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getProvidedBy() {
        return providedBy;
    }

    /**
     * Sets the value of the providedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setProvidedBy(Reference value) {
        this.providedBy = value;
    }

    /**
     * Gets the value of the serviceCategory property.
     * 
     * @return
     *     possible object is
     *     {@link CodeableConcept }
     *     
     */
    public CodeableConcept getServiceCategory() {
        return serviceCategory;
    }

    /**
     * Sets the value of the serviceCategory property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setServiceCategory(CodeableConcept value) {
        this.serviceCategory = value;
    }

    /**
     * Gets the value of the serviceType property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the serviceType property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getServiceType().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CodeableConcept }
     * 
     * 
     */
    public List<CodeableConcept> getServiceType() {
        // The same lazy creation as for identifier applies: the first call stores a new list and
        // later calls return it.
        if (serviceType == null) {
            serviceType = new ArrayList<CodeableConcept>();
        }
        return this.serviceType;
    }

    /**
     * Gets the value of the specialty property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the specialty property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSpecialty().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CodeableConcept }
     * 
     * 
     */
    public List<CodeableConcept> getSpecialty() {
        if (specialty == null) {
            specialty = new ArrayList<CodeableConcept>();
        }
        return this.specialty;
    }

    /**
     * Gets the value of the location property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the location property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getLocation().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Reference }
     * 
     * 
     */
    public List<Reference> getLocation() {
        if (location == null) {
            location = new ArrayList<Reference>();
        }
        return this.location;
    }

    /**
     * Gets the value of the serviceName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Sets the value of the serviceName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServiceName(String value) {
        this.serviceName = value;
    }

    /**
     * Gets the value of the comment property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getComment() {
        return comment;
    }

    /**
     * Sets the value of the comment property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setComment(String value) {
        this.comment = value;
    }

    /**
     * Gets the value of the extraDetails property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExtraDetails() {
        return extraDetails;
    }

    /**
     * Sets the value of the extraDetails property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExtraDetails(String value) {
        this.extraDetails = value;
    }

    /**
     * Gets the value of the photo property.
     * 
     * @return
     *     possible object is
     *     {@link Attachment }
     *     
     */
    public Attachment getPhoto() {
        return photo;
    }

    /**
     * Sets the value of the photo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Attachment }
     *     
     */
    public void setPhoto(Attachment value) {
        this.photo = value;
    }

    /**
     * Gets the value of the telecom property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the telecom property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getTelecom().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ContactPoint }
     * 
     * 
     */
    public List<ContactPoint> getTelecom() {
        if (telecom == null) {
            telecom = new ArrayList<ContactPoint>();
        }
        return this.telecom;
    }

    /**
     * Gets the value of the coverageArea property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the coverageArea property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCoverageArea().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Reference }
     * 
     * 
     */
    public List<Reference> getCoverageArea() {
        if (coverageArea == null) {
            coverageArea = new ArrayList<Reference>();
        }
        return this.coverageArea;
    }

    /**
     * Gets the value of the serviceProvisionCode property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the serviceProvisionCode property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getServiceProvisionCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CodeableConcept }
     * 
     * 
     */
    public List<CodeableConcept> getServiceProvisionCode() {
        if (serviceProvisionCode == null) {
            serviceProvisionCode = new ArrayList<CodeableConcept>();
        }
        return this.serviceProvisionCode;
    }

    /**
     * Gets the value of the eligibility property.
     * 
     * @return
     *     possible object is
     *     {@link CodeableConcept }
     *     
     */
    public CodeableConcept getEligibility() {
        return eligibility;
    }

    /**
     * Sets the value of the eligibility property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setEligibility(CodeableConcept value) {
        this.eligibility = value;
    }

    /**
     * Gets the value of the eligibilityNote property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEligibilityNote() {
        return eligibilityNote;
    }

    /**
     * Sets the value of the eligibilityNote property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEligibilityNote(String value) {
        this.eligibilityNote = value;
    }

    /**
     * Gets the value of the programName property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the programName property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getProgramName().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getProgramName() {
        if (programName == null) {
            programName = new ArrayList<String>();
        }
        return this.programName;
    }

    /**
     * Gets the value of the characteristic property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the characteristic property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCharacteristic().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CodeableConcept }
     * 
     * 
     */
    public List<CodeableConcept> getCharacteristic() {
        if (characteristic == null) {
            characteristic = new ArrayList<CodeableConcept>();
        }
        return this.characteristic;
    }

    /**
     * Gets the value of the referralMethod property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the referralMethod property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getReferralMethod().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CodeableConcept }
     * 
     * 
     */
    public List<CodeableConcept> getReferralMethod() {
        if (referralMethod == null) {
            referralMethod = new ArrayList<CodeableConcept>();
        }
        return this.referralMethod;
    }

    /**
     * Gets the value of the publicKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Sets the value of the publicKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPublicKey(String value) {
        this.publicKey = value;
    }

    /**
     * Gets the value of the appointmentRequired property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAppointmentRequired() {
        return appointmentRequired;
    }

    /**
     * Sets the value of the appointmentRequired property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAppointmentRequired(Boolean value) {
        this.appointmentRequired = value;
    }

    /**
     * Gets the value of the availableTime property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the availableTime property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getAvailableTime().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link HealthcareServiceAvailableTime }
     * 
     * 
     */
    public List<HealthcareServiceAvailableTime> getAvailableTime() {
        if (availableTime == null) {
            availableTime = new ArrayList<HealthcareServiceAvailableTime>();
        }
        return this.availableTime;
    }

    /**
     * Gets the value of the notAvailable property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the notAvailable property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getNotAvailable().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link HealthcareServiceNotAvailable }
     * 
     * 
     */
    public List<HealthcareServiceNotAvailable> getNotAvailable() {
        if (notAvailable == null) {
            notAvailable = new ArrayList<HealthcareServiceNotAvailable>();
        }
        return this.notAvailable;
    }

    /**
     * Gets the value of the availabilityExceptions property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAvailabilityExceptions() {
        return availabilityExceptions;
    }

    /**
     * Sets the value of the availabilityExceptions property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAvailabilityExceptions(String value) {
        this.availabilityExceptions = value;
    }

    // Values are appended to any already present, never replacing them. A null array is ignored,
    // but null elements inside a non-null array are added as they are.
    public HealthcareService withIdentifier(Identifier... values) {
        if (values!= null) {
            for (Identifier value: values) {
                getIdentifier().add(value);
            }
        }
        return this;
    }

    // The whole collection is appended in its iteration order. A null collection is skipped.
    // Duplicates are kept, since the backing list is an ArrayList.
    public HealthcareService withIdentifier(Collection<Identifier> values) {
        if (values!= null) {
            getIdentifier().addAll(values);
        }
        return this;
    }

    // This delegates to the setter, so passing null clears the property. The same object is
    // returned for chaining.
    public HealthcareService withProvidedBy(Reference value) {
        setProvidedBy(value);
        return this;
    }

    public HealthcareService withServiceCategory(CodeableConcept value) {
        setServiceCategory(value);
        return this;
    }

    public HealthcareService withServiceType(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getServiceType().add(value);
            }
        }
        return this;
    }

    // A null collection is skipped. Otherwise all values are appended after the existing entries.
    public HealthcareService withServiceType(Collection<CodeableConcept> values) {
        if (values!= null) {
            getServiceType().addAll(values);
        }
        return this;
    }

    public HealthcareService withSpecialty(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getSpecialty().add(value);
            }
        }
        return this;
    }

    public HealthcareService withSpecialty(Collection<CodeableConcept> values) {
        if (values!= null) {
            getSpecialty().addAll(values);
        }
        return this;
    }

    public HealthcareService withLocation(Reference... values) {
        if (values!= null) {
            for (Reference value: values) {
                getLocation().add(value);
            }
        }
        return this;
    }

    // Location references accumulate and are never replaced.
    public HealthcareService withLocation(Collection<Reference> values) {
        if (values!= null) {
            getLocation().addAll(values);
        }
        return this;
    }

    public HealthcareService withServiceName(String value) {
        setServiceName(value);
        return this;
    }

    public HealthcareService withComment(String value) {
        setComment(value);
        return this;
    }

    public HealthcareService withExtraDetails(String value) {
        setExtraDetails(value);
        return this;
    }

    public HealthcareService withPhoto(Attachment value) {
        setPhoto(value);
        return this;
    }

    public HealthcareService withTelecom(ContactPoint... values) {
        if (values!= null) {
            for (ContactPoint value: values) {
                getTelecom().add(value);
            }
        }
        return this;
    }

    // Contact points are appended in the collection's iteration order.
    public HealthcareService withTelecom(Collection<ContactPoint> values) {
        if (values!= null) {
            getTelecom().addAll(values);
        }
        return this;
    }

    public HealthcareService withCoverageArea(Reference... values) {
        if (values!= null) {
            for (Reference value: values) {
                getCoverageArea().add(value);
            }
        }
        return this;
    }

    // Coverage areas are appended and duplicates are kept.
    public HealthcareService withCoverageArea(Collection<Reference> values) {
        if (values!= null) {
            getCoverageArea().addAll(values);
        }
        return this;
    }

    public HealthcareService withServiceProvisionCode(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getServiceProvisionCode().add(value);
            }
        }
        return this;
    }

    public HealthcareService withServiceProvisionCode(Collection<CodeableConcept> values) {
        if (values!= null) {
            getServiceProvisionCode().addAll(values);
        }
        return this;
    }

    public HealthcareService withEligibility(CodeableConcept value) {
        setEligibility(value);
        return this;
    }

    public HealthcareService withEligibilityNote(String value) {
        setEligibilityNote(value);
        return this;
    }

    // The strings are appended unchanged, with no trimming or de-duplication, and null elements
    // are kept.
    public HealthcareService withProgramName(String... values) {
        if (values!= null) {
            for (String value: values) {
                getProgramName().add(value);
            }
        }
        return this;
    }

    public HealthcareService withProgramName(Collection<String> values) {
        if (values!= null) {
            getProgramName().addAll(values);
        }
        return this;
    }

    public HealthcareService withCharacteristic(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getCharacteristic().add(value);
            }
        }
        return this;
    }

    public HealthcareService withCharacteristic(Collection<CodeableConcept> values) {
        if (values!= null) {
            getCharacteristic().addAll(values);
        }
        return this;
    }

    public HealthcareService withReferralMethod(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getReferralMethod().add(value);
            }
        }
        return this;
    }

    // Referral methods are appended after any already present.
    public HealthcareService withReferralMethod(Collection<CodeableConcept> values) {
        if (values!= null) {
            getReferralMethod().addAll(values);
        }
        return this;
    }

    // Null clears the key. The value is stored as given.
    public HealthcareService withPublicKey(String value) {
        setPublicKey(value);
        return this;
    }

    // Null clears the flag back to unset, which is distinct from false.
    public HealthcareService withAppointmentRequired(Boolean value) {
        setAppointmentRequired(value);
        return this;
    }

    // Availability entries accumulate across repeated calls, so calling this twice with the same
    // values lists them twice.
    public HealthcareService withAvailableTime(HealthcareServiceAvailableTime... values) {
        if (values!= null) {
            for (HealthcareServiceAvailableTime value: values) {
                getAvailableTime().add(value);
            }
        }
        return this;
    }

    public HealthcareService withAvailableTime(Collection<HealthcareServiceAvailableTime> values) {
        if (values!= null) {
            getAvailableTime().addAll(values);
        }
        return this;
    }

    // Entries append to any existing unavailability list rather than replacing it.
    public HealthcareService withNotAvailable(HealthcareServiceNotAvailable... values) {
        if (values!= null) {
            for (HealthcareServiceNotAvailable value: values) {
                getNotAvailable().add(value);
            }
        }
        return this;
    }

    // Unavailability entries from the collection are appended in order.
    public HealthcareService withNotAvailable(Collection<HealthcareServiceNotAvailable> values) {
        if (values!= null) {
            getNotAvailable().addAll(values);
        }
        return this;
    }

    // Null clears the text, which is then compared and hashed as null.
    public HealthcareService withAvailabilityExceptions(String value) {
        setAvailabilityExceptions(value);
        return this;
    }

    // This is overridden only to narrow the return type, so chained calls keep the
    // HealthcareService type after setting an inherited property.
    @Override
    public HealthcareService withText(Narrative value) {
        setText(value);
        return this;
    }

    // The inherited contained list is appended to through its getter, with the same null-array
    // rule as the local with-methods.
    @Override
    public HealthcareService withContained(ResourceContainer... values) {
        if (values!= null) {
            for (ResourceContainer value: values) {
                getContained().add(value);
            }
        }
        return this;
    }

    // The collection is appended to the inherited contained list.
    @Override
    public HealthcareService withContained(Collection<ResourceContainer> values) {
        if (values!= null) {
            getContained().addAll(values);
        }
        return this;
    }

    // Extensions append to the inherited list, and a null array leaves it untouched.
    @Override
    public HealthcareService withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // The collection is appended to the inherited extensions.
    @Override
    public HealthcareService withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Modifier extensions append in the same way, and duplicates are not filtered.
    @Override
    public HealthcareService withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // The collection is appended to the inherited modifier extensions.
    @Override
    public HealthcareService withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // This delegates to the inherited setter and returns this with the narrowed type.
    @Override
    public HealthcareService withId(Id value) {
        setId(value);
        return this;
    }

    // This delegates to the inherited setter, and null clears the value.
    @Override
    public HealthcareService withMeta(Meta value) {
        setMeta(value);
        return this;
    }

    // This delegates to the inherited setter and returns the narrowed type.
    @Override
    public HealthcareService withImplicitRules(Uri value) {
        setImplicitRules(value);
        return this;
    }

    // This delegates to the inherited setter, and null clears the language.
    @Override
    public HealthcareService withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type test runs before the identity shortcut, so a null argument returns false here
        // without reaching any field access. Subclass instances pass this test, and the outcome
        // then rests on the strategy and on super.equals.
        if (!(object instanceof HealthcareService)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited state is compared first. A mismatch there returns before any of this class's
        // fields are read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // From here each property is compared in turn, and the first mismatch returns false. The
        // order follows the declared XML property order, which also sets the order of locator
        // paths reported by the strategy.
        final HealthcareService that = ((HealthcareService) object);
        {
            List<Identifier> lhsIdentifier;
            // Empty and absent lists are both turned into null before comparing. An instance whose
            // getter has only created an empty list still equals one that never touched the field.
            // Checking the field directly, not through the getter, keeps equals from creating a
            // list as a side effect.
            lhsIdentifier = ((this.identifier != null)&&(this.identifier.isEmpty()==false))?this.getIdentifier():null;
            List<Identifier> rhsIdentifier;
            rhsIdentifier = ((that.identifier != null)&&(that.identifier.isEmpty()==false))?that.getIdentifier():null;
            // The locators carry the property name, so a strategy that reports differences can
            // name the field where the objects diverged. With the null locators passed in by
            // equals(Object), the strategy receives paths with no root.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identifier", lhsIdentifier), LocatorUtils.property(thatLocator, "identifier", rhsIdentifier), lhsIdentifier, rhsIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsProvidedBy;
            // Single values use the getter directly, so null on both sides counts as equal under
            // the strategy.
            lhsProvidedBy = this.getProvidedBy();
            Reference rhsProvidedBy;
            rhsProvidedBy = that.getProvidedBy();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "providedBy", lhsProvidedBy), LocatorUtils.property(thatLocator, "providedBy", rhsProvidedBy), lhsProvidedBy, rhsProvidedBy)) {
                return false;
            }
        }
        {
            CodeableConcept lhsServiceCategory;
            lhsServiceCategory = this.getServiceCategory();
            CodeableConcept rhsServiceCategory;
            rhsServiceCategory = that.getServiceCategory();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "serviceCategory", lhsServiceCategory), LocatorUtils.property(thatLocator, "serviceCategory", rhsServiceCategory), lhsServiceCategory, rhsServiceCategory)) {
                return false;
            }
        }
        {
            List<CodeableConcept> lhsServiceType;
            // The null/empty normalisation matches identifier. A list holding only null elements
            // is not empty and is compared as it is.
            lhsServiceType = ((this.serviceType != null)&&(this.serviceType.isEmpty()==false))?this.getServiceType():null;
            List<CodeableConcept> rhsServiceType;
            rhsServiceType = ((that.serviceType != null)&&(that.serviceType.isEmpty()==false))?that.getServiceType():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "serviceType", lhsServiceType), LocatorUtils.property(thatLocator, "serviceType", rhsServiceType), lhsServiceType, rhsServiceType)) {
                return false;
            }
        }
        {
            List<CodeableConcept> lhsSpecialty;
            lhsSpecialty = ((this.specialty != null)&&(this.specialty.isEmpty()==false))?this.getSpecialty():null;
            List<CodeableConcept> rhsSpecialty;
            rhsSpecialty = ((that.specialty != null)&&(that.specialty.isEmpty()==false))?that.getSpecialty():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "specialty", lhsSpecialty), LocatorUtils.property(thatLocator, "specialty", rhsSpecialty), lhsSpecialty, rhsSpecialty)) {
                return false;
            }
        }
        {
            List<Reference> lhsLocation;
            lhsLocation = ((this.location != null)&&(this.location.isEmpty()==false))?this.getLocation():null;
            List<Reference> rhsLocation;
            rhsLocation = ((that.location != null)&&(that.location.isEmpty()==false))?that.getLocation():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "location", lhsLocation), LocatorUtils.property(thatLocator, "location", rhsLocation), lhsLocation, rhsLocation)) {
                return false;
            }
        }
        {
            String lhsServiceName;
            lhsServiceName = this.getServiceName();
            String rhsServiceName;
            rhsServiceName = that.getServiceName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "serviceName", lhsServiceName), LocatorUtils.property(thatLocator, "serviceName", rhsServiceName), lhsServiceName, rhsServiceName)) {
                return false;
            }
        }
        {
            String lhsComment;
            lhsComment = this.getComment();
            String rhsComment;
            rhsComment = that.getComment();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "comment", lhsComment), LocatorUtils.property(thatLocator, "comment", rhsComment), lhsComment, rhsComment)) {
                return false;
            }
        }
        {
            String lhsExtraDetails;
            lhsExtraDetails = this.getExtraDetails();
            String rhsExtraDetails;
            rhsExtraDetails = that.getExtraDetails();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "extraDetails", lhsExtraDetails), LocatorUtils.property(thatLocator, "extraDetails", rhsExtraDetails), lhsExtraDetails, rhsExtraDetails)) {
                return false;
            }
        }
        {
            Attachment lhsPhoto;
            lhsPhoto = this.getPhoto();
            Attachment rhsPhoto;
            rhsPhoto = that.getPhoto();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "photo", lhsPhoto), LocatorUtils.property(thatLocator, "photo", rhsPhoto), lhsPhoto, rhsPhoto)) {
                return false;
            }
        }
        {
            List<ContactPoint> lhsTelecom;
            // The telecom list order matters, because the strategy compares the two lists element
            // by element.
            lhsTelecom = ((this.telecom != null)&&(this.telecom.isEmpty()==false))?this.getTelecom():null;
            List<ContactPoint> rhsTelecom;
            rhsTelecom = ((that.telecom != null)&&(that.telecom.isEmpty()==false))?that.getTelecom():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "telecom", lhsTelecom), LocatorUtils.property(thatLocator, "telecom", rhsTelecom), lhsTelecom, rhsTelecom)) {
                return false;
            }
        }
        {
            List<Reference> lhsCoverageArea;
            lhsCoverageArea = ((this.coverageArea != null)&&(this.coverageArea.isEmpty()==false))?this.getCoverageArea():null;
            List<Reference> rhsCoverageArea;
            rhsCoverageArea = ((that.coverageArea != null)&&(that.coverageArea.isEmpty()==false))?that.getCoverageArea():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "coverageArea", lhsCoverageArea), LocatorUtils.property(thatLocator, "coverageArea", rhsCoverageArea), lhsCoverageArea, rhsCoverageArea)) {
                return false;
            }
        }
        {
            List<CodeableConcept> lhsServiceProvisionCode;
            lhsServiceProvisionCode = ((this.serviceProvisionCode != null)&&(this.serviceProvisionCode.isEmpty()==false))?this.getServiceProvisionCode():null;
            List<CodeableConcept> rhsServiceProvisionCode;
            rhsServiceProvisionCode = ((that.serviceProvisionCode != null)&&(that.serviceProvisionCode.isEmpty()==false))?that.getServiceProvisionCode():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "serviceProvisionCode", lhsServiceProvisionCode), LocatorUtils.property(thatLocator, "serviceProvisionCode", rhsServiceProvisionCode), lhsServiceProvisionCode, rhsServiceProvisionCode)) {
                return false;
            }
        }
        {
            CodeableConcept lhsEligibility;
            lhsEligibility = this.getEligibility();
            CodeableConcept rhsEligibility;
            rhsEligibility = that.getEligibility();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "eligibility", lhsEligibility), LocatorUtils.property(thatLocator, "eligibility", rhsEligibility), lhsEligibility, rhsEligibility)) {
                return false;
            }
        }
        {
            String lhsEligibilityNote;
            lhsEligibilityNote = this.getEligibilityNote();
            String rhsEligibilityNote;
            rhsEligibilityNote = that.getEligibilityNote();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "eligibilityNote", lhsEligibilityNote), LocatorUtils.property(thatLocator, "eligibilityNote", rhsEligibilityNote), lhsEligibilityNote, rhsEligibilityNote)) {
                return false;
            }
        }
        {
            List<String> lhsProgramName;
            lhsProgramName = ((this.programName != null)&&(this.programName.isEmpty()==false))?this.getProgramName():null;
            List<String> rhsProgramName;
            rhsProgramName = ((that.programName != null)&&(that.programName.isEmpty()==false))?that.getProgramName():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "programName", lhsProgramName), LocatorUtils.property(thatLocator, "programName", rhsProgramName), lhsProgramName, rhsProgramName)) {
                return false;
            }
        }
        {
            List<CodeableConcept> lhsCharacteristic;
            lhsCharacteristic = ((this.characteristic != null)&&(this.characteristic.isEmpty()==false))?this.getCharacteristic():null;
            List<CodeableConcept> rhsCharacteristic;
            rhsCharacteristic = ((that.characteristic != null)&&(that.characteristic.isEmpty()==false))?that.getCharacteristic():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "characteristic", lhsCharacteristic), LocatorUtils.property(thatLocator, "characteristic", rhsCharacteristic), lhsCharacteristic, rhsCharacteristic)) {
                return false;
            }
        }
        {
            List<CodeableConcept> lhsReferralMethod;
            lhsReferralMethod = ((this.referralMethod != null)&&(this.referralMethod.isEmpty()==false))?this.getReferralMethod():null;
            List<CodeableConcept> rhsReferralMethod;
            rhsReferralMethod = ((that.referralMethod != null)&&(that.referralMethod.isEmpty()==false))?that.getReferralMethod():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "referralMethod", lhsReferralMethod), LocatorUtils.property(thatLocator, "referralMethod", rhsReferralMethod), lhsReferralMethod, rhsReferralMethod)) {
                return false;
            }
        }
        {
            String lhsPublicKey;
            lhsPublicKey = this.getPublicKey();
            String rhsPublicKey;
            rhsPublicKey = that.getPublicKey();
            // The key text is compared exactly as stored, with no normalisation.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "publicKey", lhsPublicKey), LocatorUtils.property(thatLocator, "publicKey", rhsPublicKey), lhsPublicKey, rhsPublicKey)) {
                return false;
            }
        }
        {
            Boolean lhsAppointmentRequired;
            // Boolean null and false are different values here, so an unset flag does not equal
            // false.
            lhsAppointmentRequired = this.getAppointmentRequired();
            Boolean rhsAppointmentRequired;
            rhsAppointmentRequired = that.getAppointmentRequired();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "appointmentRequired", lhsAppointmentRequired), LocatorUtils.property(thatLocator, "appointmentRequired", rhsAppointmentRequired), lhsAppointmentRequired, rhsAppointmentRequired)) {
                return false;
            }
        }
        {
            List<HealthcareServiceAvailableTime> lhsAvailableTime;
            // An empty list and an unset field compare equal here, as for the other lists.
            lhsAvailableTime = ((this.availableTime != null)&&(this.availableTime.isEmpty()==false))?this.getAvailableTime():null;
            List<HealthcareServiceAvailableTime> rhsAvailableTime;
            rhsAvailableTime = ((that.availableTime != null)&&(that.availableTime.isEmpty()==false))?that.getAvailableTime():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "availableTime", lhsAvailableTime), LocatorUtils.property(thatLocator, "availableTime", rhsAvailableTime), lhsAvailableTime, rhsAvailableTime)) {
                return false;
            }
        }
        {
            List<HealthcareServiceNotAvailable> lhsNotAvailable;
            lhsNotAvailable = ((this.notAvailable != null)&&(this.notAvailable.isEmpty()==false))?this.getNotAvailable():null;
            List<HealthcareServiceNotAvailable> rhsNotAvailable;
            rhsNotAvailable = ((that.notAvailable != null)&&(that.notAvailable.isEmpty()==false))?that.getNotAvailable():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "notAvailable", lhsNotAvailable), LocatorUtils.property(thatLocator, "notAvailable", rhsNotAvailable), lhsNotAvailable, rhsNotAvailable)) {
                return false;
            }
        }
        {
            String lhsAvailabilityExceptions;
            lhsAvailabilityExceptions = this.getAvailabilityExceptions();
            String rhsAvailabilityExceptions;
            rhsAvailabilityExceptions = that.getAvailabilityExceptions();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "availabilityExceptions", lhsAvailabilityExceptions), LocatorUtils.property(thatLocator, "availabilityExceptions", rhsAvailabilityExceptions), lhsAvailabilityExceptions, rhsAvailabilityExceptions)) {
                return false;
            }
        }
        // This is reached only when the inherited state and every property matched under the
        // strategy.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // The shared JAXB strategy is used with null locators, so plain equals gives the same
        // result as the locator-aware form with no path tracking.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Passing null locators means no property path is built during a plain comparison.
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash starts from the inherited fields and folds in each property in the same order
        // as equals. Reordering these blocks changes the resulting values but not their
        // consistency with equals.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            List<Identifier> theIdentifier;
            // Empty lists are hashed as null, matching the normalisation in equals. Two objects
            // equal under equals then also share a hash code, whether a list is null or empty. Any
            // change to one method's null/empty handling must be mirrored in the other.
            theIdentifier = ((this.identifier != null)&&(this.identifier.isEmpty()==false))?this.getIdentifier():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identifier", theIdentifier), currentHashCode, theIdentifier);
        }
        {
            Reference theProvidedBy;
            theProvidedBy = this.getProvidedBy();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "providedBy", theProvidedBy), currentHashCode, theProvidedBy);
        }
        {
            CodeableConcept theServiceCategory;
            theServiceCategory = this.getServiceCategory();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "serviceCategory", theServiceCategory), currentHashCode, theServiceCategory);
        }
        {
            List<CodeableConcept> theServiceType;
            // This is normalised like the other lists so that it stays consistent with equals.
            theServiceType = ((this.serviceType != null)&&(this.serviceType.isEmpty()==false))?this.getServiceType():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "serviceType", theServiceType), currentHashCode, theServiceType);
        }
        {
            List<CodeableConcept> theSpecialty;
            theSpecialty = ((this.specialty != null)&&(this.specialty.isEmpty()==false))?this.getSpecialty():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "specialty", theSpecialty), currentHashCode, theSpecialty);
        }
        {
            List<Reference> theLocation;
            theLocation = ((this.location != null)&&(this.location.isEmpty()==false))?this.getLocation():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "location", theLocation), currentHashCode, theLocation);
        }
        {
            String theServiceName;
            theServiceName = this.getServiceName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "serviceName", theServiceName), currentHashCode, theServiceName);
        }
        {
            String theComment;
            theComment = this.getComment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "comment", theComment), currentHashCode, theComment);
        }
        {
            String theExtraDetails;
            theExtraDetails = this.getExtraDetails();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "extraDetails", theExtraDetails), currentHashCode, theExtraDetails);
        }
        {
            Attachment thePhoto;
            thePhoto = this.getPhoto();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "photo", thePhoto), currentHashCode, thePhoto);
        }
        {
            List<ContactPoint> theTelecom;
            theTelecom = ((this.telecom != null)&&(this.telecom.isEmpty()==false))?this.getTelecom():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "telecom", theTelecom), currentHashCode, theTelecom);
        }
        {
            List<Reference> theCoverageArea;
            theCoverageArea = ((this.coverageArea != null)&&(this.coverageArea.isEmpty()==false))?this.getCoverageArea():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "coverageArea", theCoverageArea), currentHashCode, theCoverageArea);
        }
        {
            List<CodeableConcept> theServiceProvisionCode;
            theServiceProvisionCode = ((this.serviceProvisionCode != null)&&(this.serviceProvisionCode.isEmpty()==false))?this.getServiceProvisionCode():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "serviceProvisionCode", theServiceProvisionCode), currentHashCode, theServiceProvisionCode);
        }
        {
            CodeableConcept theEligibility;
            theEligibility = this.getEligibility();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "eligibility", theEligibility), currentHashCode, theEligibility);
        }
        {
            String theEligibilityNote;
            theEligibilityNote = this.getEligibilityNote();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "eligibilityNote", theEligibilityNote), currentHashCode, theEligibilityNote);
        }
        {
            List<String> theProgramName;
            // Empty and unset programName lists hash the same way.
            theProgramName = ((this.programName != null)&&(this.programName.isEmpty()==false))?this.getProgramName():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "programName", theProgramName), currentHashCode, theProgramName);
        }
        {
            List<CodeableConcept> theCharacteristic;
            theCharacteristic = ((this.characteristic != null)&&(this.characteristic.isEmpty()==false))?this.getCharacteristic():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "characteristic", theCharacteristic), currentHashCode, theCharacteristic);
        }
        {
            List<CodeableConcept> theReferralMethod;
            theReferralMethod = ((this.referralMethod != null)&&(this.referralMethod.isEmpty()==false))?this.getReferralMethod():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "referralMethod", theReferralMethod), currentHashCode, theReferralMethod);
        }
        {
            String thePublicKey;
            // The key string is hashed as stored.
            thePublicKey = this.getPublicKey();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "publicKey", thePublicKey), currentHashCode, thePublicKey);
        }
        {
            Boolean theAppointmentRequired;
            theAppointmentRequired = this.getAppointmentRequired();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "appointmentRequired", theAppointmentRequired), currentHashCode, theAppointmentRequired);
        }
        {
            List<HealthcareServiceAvailableTime> theAvailableTime;
            theAvailableTime = ((this.availableTime != null)&&(this.availableTime.isEmpty()==false))?this.getAvailableTime():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "availableTime", theAvailableTime), currentHashCode, theAvailableTime);
        }
        {
            List<HealthcareServiceNotAvailable> theNotAvailable;
            theNotAvailable = ((this.notAvailable != null)&&(this.notAvailable.isEmpty()==false))?this.getNotAvailable():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "notAvailable", theNotAvailable), currentHashCode, theNotAvailable);
        }
        {
            String theAvailabilityExceptions;
            theAvailabilityExceptions = this.getAvailabilityExceptions();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "availabilityExceptions", theAvailabilityExceptions), currentHashCode, theAvailabilityExceptions);
        }
        // The accumulated value depends on the order in which properties were folded in above.
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Uses the shared JAXB strategy with no locator, so plain hashCode agrees with plain
        // equals, which uses the matching equals strategy.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // Null locator: no path is tracked while hashing.
        return this.hashCode(null, strategy);
    }

    @Override
    public java.lang.String toString() {
        // The shared JAXB strategy sets the text layout. Each call builds a fresh buffer, so
        // nothing is shared between calls.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator marks this as the root of the rendering.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The start marker, the fields and the end marker must be appended in this order to form a
        // well-bracketed rendering. The same buffer is returned so callers can chain appends.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written before this class's own, so they come first in the output.
        super.appendFields(locator, buffer, strategy);
        {
            List<Identifier> theIdentifier;
            // An empty list is printed the same way as an absent one, so toString does not tell an
            // untouched field from a getter-created empty list.
            theIdentifier = ((this.identifier != null)&&(this.identifier.isEmpty()==false))?this.getIdentifier():null;
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            Reference theProvidedBy;
            theProvidedBy = this.getProvidedBy();
            strategy.appendField(locator, this, "providedBy", buffer, theProvidedBy);
        }
        {
            CodeableConcept theServiceCategory;
            theServiceCategory = this.getServiceCategory();
            strategy.appendField(locator, this, "serviceCategory", buffer, theServiceCategory);
        }
        {
            List<CodeableConcept> theServiceType;
            // An empty serviceType list prints as absent.
            theServiceType = ((this.serviceType != null)&&(this.serviceType.isEmpty()==false))?this.getServiceType():null;
            strategy.appendField(locator, this, "serviceType", buffer, theServiceType);
        }
        {
            List<CodeableConcept> theSpecialty;
            theSpecialty = ((this.specialty != null)&&(this.specialty.isEmpty()==false))?this.getSpecialty():null;
            strategy.appendField(locator, this, "specialty", buffer, theSpecialty);
        }
        {
            List<Reference> theLocation;
            theLocation = ((this.location != null)&&(this.location.isEmpty()==false))?this.getLocation():null;
            strategy.appendField(locator, this, "location", buffer, theLocation);
        }
        {
            String theServiceName;
            theServiceName = this.getServiceName();
            strategy.appendField(locator, this, "serviceName", buffer, theServiceName);
        }
        {
            String theComment;
            theComment = this.getComment();
            strategy.appendField(locator, this, "comment", buffer, theComment);
        }
        {
            String theExtraDetails;
            theExtraDetails = this.getExtraDetails();
            strategy.appendField(locator, this, "extraDetails", buffer, theExtraDetails);
        }
        {
            Attachment thePhoto;
            thePhoto = this.getPhoto();
            strategy.appendField(locator, this, "photo", buffer, thePhoto);
        }
        {
            List<ContactPoint> theTelecom;
            theTelecom = ((this.telecom != null)&&(this.telecom.isEmpty()==false))?this.getTelecom():null;
            strategy.appendField(locator, this, "telecom", buffer, theTelecom);
        }
        {
            List<Reference> theCoverageArea;
            theCoverageArea = ((this.coverageArea != null)&&(this.coverageArea.isEmpty()==false))?this.getCoverageArea():null;
            strategy.appendField(locator, this, "coverageArea", buffer, theCoverageArea);
        }
        {
            List<CodeableConcept> theServiceProvisionCode;
            theServiceProvisionCode = ((this.serviceProvisionCode != null)&&(this.serviceProvisionCode.isEmpty()==false))?this.getServiceProvisionCode():null;
            strategy.appendField(locator, this, "serviceProvisionCode", buffer, theServiceProvisionCode);
        }
        {
            CodeableConcept theEligibility;
            theEligibility = this.getEligibility();
            strategy.appendField(locator, this, "eligibility", buffer, theEligibility);
        }
        {
            String theEligibilityNote;
            theEligibilityNote = this.getEligibilityNote();
            strategy.appendField(locator, this, "eligibilityNote", buffer, theEligibilityNote);
        }
        {
            List<String> theProgramName;
            theProgramName = ((this.programName != null)&&(this.programName.isEmpty()==false))?this.getProgramName():null;
            strategy.appendField(locator, this, "programName", buffer, theProgramName);
        }
        {
            List<CodeableConcept> theCharacteristic;
            theCharacteristic = ((this.characteristic != null)&&(this.characteristic.isEmpty()==false))?this.getCharacteristic():null;
            strategy.appendField(locator, this, "characteristic", buffer, theCharacteristic);
        }
        {
            List<CodeableConcept> theReferralMethod;
            theReferralMethod = ((this.referralMethod != null)&&(this.referralMethod.isEmpty()==false))?this.getReferralMethod():null;
            strategy.appendField(locator, this, "referralMethod", buffer, theReferralMethod);
        }
        {
            String thePublicKey;
            thePublicKey = this.getPublicKey();
            // The key text is written into the string output as stored.
            strategy.appendField(locator, this, "publicKey", buffer, thePublicKey);
        }
        {
            Boolean theAppointmentRequired;
            theAppointmentRequired = this.getAppointmentRequired();
            strategy.appendField(locator, this, "appointmentRequired", buffer, theAppointmentRequired);
        }
        {
            List<HealthcareServiceAvailableTime> theAvailableTime;
            theAvailableTime = ((this.availableTime != null)&&(this.availableTime.isEmpty()==false))?this.getAvailableTime():null;
            strategy.appendField(locator, this, "availableTime", buffer, theAvailableTime);
        }
        {
            List<HealthcareServiceNotAvailable> theNotAvailable;
            theNotAvailable = ((this.notAvailable != null)&&(this.notAvailable.isEmpty()==false))?this.getNotAvailable():null;
            strategy.appendField(locator, this, "notAvailable", buffer, theNotAvailable);
        }
        {
            String theAvailabilityExceptions;
            theAvailabilityExceptions = this.getAvailabilityExceptions();
            strategy.appendField(locator, this, "availabilityExceptions", buffer, theAvailabilityExceptions);
        }
        // The same buffer is returned, so a subclass that calls this first can continue appending
        // to it.
        return buffer;
    }

}
