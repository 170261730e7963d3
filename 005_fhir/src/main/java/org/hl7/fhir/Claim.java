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
 * Claim, Pre-authorization, Pre-determination
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Claim", propOrder = {
    "type",
    "subType",
    "identifier",
    "ruleset",
    "originalRuleset",
    "created",
    "billablePeriod",
    "targetIdentifier",
    "targetReference",
    "providerIdentifier",
    "providerReference",
    "organizationIdentifier",
    "organizationReference",
    "use",
    "priority",
    "fundsReserve",
    "entererIdentifier",
    "entererReference",
    "facilityIdentifier",
    "facilityReference",
    "related",
    "prescriptionIdentifier",
    "prescriptionReference",
    "originalPrescriptionIdentifier",
    "originalPrescriptionReference",
    "payee",
    "referralIdentifier",
    "referralReference",
    "occurrenceCode",
    "occurenceSpanCode",
    "valueCode",
    "diagnosis",
    "procedure",
    "specialCondition",
    "patientIdentifier",
    "patientReference",
    "coverage",
    "accidentDate",
    "accidentType",
    "accidentLocationAddress",
    "accidentLocationReference",
    "interventionException",
    "onset",
    "employmentImpacted",
    "hospitalization",
    "item",
    "total",
    "additionalMaterial",
    "missingTeeth"
})
public class Claim
    extends DomainResource
    implements Equals, HashCode, ToString
{

    // The schema marks type as required, but nothing in this class enforces it: the field starts
    // null and setType accepts null.
    @XmlElement(required = true)
    protected ClaimType type;
    // List fields stay null until their getter is first called. Code in this class tests the field
    // for null before use, so it never calls the getter just to look.
    protected java.util.List<Coding> subType;
    protected java.util.List<Identifier> identifier;
    protected Coding ruleset;
    protected Coding originalRuleset;
    protected DateTime created;
    protected Period billablePeriod;
    // Several targets have an Identifier and a Reference pair. Each half is an independent field,
    // and the shown code keeps no rule tying the two together.
    protected Identifier targetIdentifier;
    protected Reference targetReference;
    protected Identifier providerIdentifier;
    protected Reference providerReference;
    protected Identifier organizationIdentifier;
    protected Reference organizationReference;
    protected Use use;
    protected Coding priority;
    protected Coding fundsReserve;
    protected Identifier entererIdentifier;
    protected Reference entererReference;
    protected Identifier facilityIdentifier;
    protected Reference facilityReference;
    protected java.util.List<ClaimRelated> related;
    protected Identifier prescriptionIdentifier;
    protected Reference prescriptionReference;
    protected Identifier originalPrescriptionIdentifier;
    protected Reference originalPrescriptionReference;
    protected ClaimPayee payee;
    protected Identifier referralIdentifier;
    protected Reference referralReference;
    protected java.util.List<Coding> occurrenceCode;
    // This field name must match its propOrder entry exactly, spelling included, for the JAXB
    // mapping to hold.
    protected java.util.List<Coding> occurenceSpanCode;
    protected java.util.List<Coding> valueCode;
    protected java.util.List<ClaimDiagnosis> diagnosis;
    protected java.util.List<ClaimProcedure> procedure;
    protected java.util.List<Coding> specialCondition;
    protected Identifier patientIdentifier;
    protected Reference patientReference;
    protected java.util.List<ClaimCoverage> coverage;
    protected Date accidentDate;
    protected Coding accidentType;
    // The accident location can be held as an address, a reference or both. The class does not
    // choose between them.
    protected Address accidentLocationAddress;
    protected Reference accidentLocationReference;
    protected java.util.List<Coding> interventionException;
    protected java.util.List<ClaimOnset> onset;
    protected Period employmentImpacted;
    protected Period hospitalization;
    protected java.util.List<ClaimItem> item;
    protected Money total;
    protected java.util.List<Coding> additionalMaterial;
    protected java.util.List<ClaimMissingTeeth> missingTeeth;

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link ClaimType }
     *     
     */
    public ClaimType getType() {
        // Returns the stored value, which may be null when type was never set.
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link ClaimType }
     *     
     */
    public void setType(ClaimType value) {
        // Null is accepted and clears the value. Nothing here enforces the required flag at set
        // time.
        this.type = value;
    }

    /**
     * Gets the value of the subType property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the subType property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSubType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getSubType() {
        // The list is created on first access. A Claim that never calls this getter keeps the
        // field null, and equals, hashCode and toString treat that the same as an empty list.
        // Callers always get a non-null live list back.
        if (subType == null) {
            subType = new ArrayList<Coding>();
        }
        return this.subType;
    }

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
        // The identifier list is created lazily, like the other list properties. Items added to
        // the returned list become part of this Claim.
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
     * Gets the value of the billablePeriod property.
     * 
     * @return
     *     possible object is
     *     {@link Period }
     *     
     */
    public Period getBillablePeriod() {
        return billablePeriod;
    }

    /**
     * Sets the value of the billablePeriod property.
     * 
     * @param value
     *     allowed object is
     *     {@link Period }
     *     
     */
    public void setBillablePeriod(Period value) {
        this.billablePeriod = value;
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
     * Gets the value of the use property.
     * 
     * @return
     *     possible object is
     *     {@link Use }
     *     
     */
    public Use getUse() {
        return use;
    }

    /**
     * Sets the value of the use property.
     * 
     * @param value
     *     allowed object is
     *     {@link Use }
     *     
     */
    public void setUse(Use value) {
        this.use = value;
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
     * Gets the value of the fundsReserve property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getFundsReserve() {
        return fundsReserve;
    }

    /**
     * Sets the value of the fundsReserve property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setFundsReserve(Coding value) {
        this.fundsReserve = value;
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
     * Gets the value of the related property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the related property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRelated().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimRelated }
     * 
     * 
     */
    public java.util.List<ClaimRelated> getRelated() {
        if (related == null) {
            related = new ArrayList<ClaimRelated>();
        }
        return this.related;
    }

    /**
     * Gets the value of the prescriptionIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getPrescriptionIdentifier() {
        return prescriptionIdentifier;
    }

    /**
     * Sets the value of the prescriptionIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setPrescriptionIdentifier(Identifier value) {
        this.prescriptionIdentifier = value;
    }

    /**
     * Gets the value of the prescriptionReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getPrescriptionReference() {
        return prescriptionReference;
    }

    /**
     * Sets the value of the prescriptionReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setPrescriptionReference(Reference value) {
        this.prescriptionReference = value;
    }

    /**
     * Gets the value of the originalPrescriptionIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getOriginalPrescriptionIdentifier() {
        return originalPrescriptionIdentifier;
    }

    /**
     * Sets the value of the originalPrescriptionIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setOriginalPrescriptionIdentifier(Identifier value) {
        this.originalPrescriptionIdentifier = value;
    }

    /**
     * Gets the value of the originalPrescriptionReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getOriginalPrescriptionReference() {
        return originalPrescriptionReference;
    }

    /**
     * Sets the value of the originalPrescriptionReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setOriginalPrescriptionReference(Reference value) {
        this.originalPrescriptionReference = value;
    }

    /**
     * Gets the value of the payee property.
     * 
     * @return
     *     possible object is
     *     {@link ClaimPayee }
     *     
     */
    public ClaimPayee getPayee() {
        return payee;
    }

    /**
     * Sets the value of the payee property.
     * 
     * @param value
     *     allowed object is
     *     {@link ClaimPayee }
     *     
     */
    public void setPayee(ClaimPayee value) {
        this.payee = value;
    }

    /**
     * Gets the value of the referralIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getReferralIdentifier() {
        return referralIdentifier;
    }

    /**
     * Sets the value of the referralIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setReferralIdentifier(Identifier value) {
        this.referralIdentifier = value;
    }

    /**
     * Gets the value of the referralReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getReferralReference() {
        return referralReference;
    }

    /**
     * Sets the value of the referralReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setReferralReference(Reference value) {
        this.referralReference = value;
    }

    /**
     * Gets the value of the occurrenceCode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the occurrenceCode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOccurrenceCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getOccurrenceCode() {
        if (occurrenceCode == null) {
            occurrenceCode = new ArrayList<Coding>();
        }
        return this.occurrenceCode;
    }

    /**
     * Gets the value of the occurenceSpanCode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the occurenceSpanCode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOccurenceSpanCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getOccurenceSpanCode() {
        if (occurenceSpanCode == null) {
            occurenceSpanCode = new ArrayList<Coding>();
        }
        return this.occurenceSpanCode;
    }

    /**
     * Gets the value of the valueCode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the valueCode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getValueCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getValueCode() {
        if (valueCode == null) {
            valueCode = new ArrayList<Coding>();
        }
        return this.valueCode;
    }

    /**
     * Gets the value of the diagnosis property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the diagnosis property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDiagnosis().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimDiagnosis }
     * 
     * 
     */
    public java.util.List<ClaimDiagnosis> getDiagnosis() {
        if (diagnosis == null) {
            diagnosis = new ArrayList<ClaimDiagnosis>();
        }
        return this.diagnosis;
    }

    /**
     * Gets the value of the procedure property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the procedure property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProcedure().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimProcedure }
     * 
     * 
     */
    public java.util.List<ClaimProcedure> getProcedure() {
        if (procedure == null) {
            procedure = new ArrayList<ClaimProcedure>();
        }
        return this.procedure;
    }

    /**
     * Gets the value of the specialCondition property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the specialCondition property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSpecialCondition().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getSpecialCondition() {
        if (specialCondition == null) {
            specialCondition = new ArrayList<Coding>();
        }
        return this.specialCondition;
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
     * {@link ClaimCoverage }
     * 
     * 
     */
    public java.util.List<ClaimCoverage> getCoverage() {
        if (coverage == null) {
            coverage = new ArrayList<ClaimCoverage>();
        }
        return this.coverage;
    }

    /**
     * Gets the value of the accidentDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getAccidentDate() {
        return accidentDate;
    }

    /**
     * Sets the value of the accidentDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setAccidentDate(Date value) {
        this.accidentDate = value;
    }

    /**
     * Gets the value of the accidentType property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getAccidentType() {
        return accidentType;
    }

    /**
     * Sets the value of the accidentType property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setAccidentType(Coding value) {
        this.accidentType = value;
    }

    /**
     * Gets the value of the accidentLocationAddress property.
     * 
     * @return
     *     possible object is
     *     {@link Address }
     *     
     */
    public Address getAccidentLocationAddress() {
        return accidentLocationAddress;
    }

    /**
     * Sets the value of the accidentLocationAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link Address }
     *     
     */
    public void setAccidentLocationAddress(Address value) {
        this.accidentLocationAddress = value;
    }

    /**
     * Gets the value of the accidentLocationReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getAccidentLocationReference() {
        return accidentLocationReference;
    }

    /**
     * Sets the value of the accidentLocationReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setAccidentLocationReference(Reference value) {
        this.accidentLocationReference = value;
    }

    /**
     * Gets the value of the interventionException property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the interventionException property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInterventionException().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getInterventionException() {
        if (interventionException == null) {
            interventionException = new ArrayList<Coding>();
        }
        return this.interventionException;
    }

    /**
     * Gets the value of the onset property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the onset property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOnset().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimOnset }
     * 
     * 
     */
    public java.util.List<ClaimOnset> getOnset() {
        if (onset == null) {
            onset = new ArrayList<ClaimOnset>();
        }
        return this.onset;
    }

    /**
     * Gets the value of the employmentImpacted property.
     * 
     * @return
     *     possible object is
     *     {@link Period }
     *     
     */
    public Period getEmploymentImpacted() {
        return employmentImpacted;
    }

    /**
     * Sets the value of the employmentImpacted property.
     * 
     * @param value
     *     allowed object is
     *     {@link Period }
     *     
     */
    public void setEmploymentImpacted(Period value) {
        this.employmentImpacted = value;
    }

    /**
     * Gets the value of the hospitalization property.
     * 
     * @return
     *     possible object is
     *     {@link Period }
     *     
     */
    public Period getHospitalization() {
        return hospitalization;
    }

    /**
     * Sets the value of the hospitalization property.
     * 
     * @param value
     *     allowed object is
     *     {@link Period }
     *     
     */
    public void setHospitalization(Period value) {
        this.hospitalization = value;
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
     * {@link ClaimItem }
     * 
     * 
     */
    public java.util.List<ClaimItem> getItem() {
        if (item == null) {
            item = new ArrayList<ClaimItem>();
        }
        return this.item;
    }

    /**
     * Gets the value of the total property.
     * 
     * @return
     *     possible object is
     *     {@link Money }
     *     
     */
    public Money getTotal() {
        return total;
    }

    /**
     * Sets the value of the total property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public void setTotal(Money value) {
        this.total = value;
    }

    /**
     * Gets the value of the additionalMaterial property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the additionalMaterial property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAdditionalMaterial().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getAdditionalMaterial() {
        if (additionalMaterial == null) {
            additionalMaterial = new ArrayList<Coding>();
        }
        return this.additionalMaterial;
    }

    /**
     * Gets the value of the missingTeeth property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the missingTeeth property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMissingTeeth().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimMissingTeeth }
     * 
     * 
     */
    public java.util.List<ClaimMissingTeeth> getMissingTeeth() {
        if (missingTeeth == null) {
            missingTeeth = new ArrayList<ClaimMissingTeeth>();
        }
        return this.missingTeeth;
    }

    // Fluent form of setType. It returns this Claim so calls can be chained; null clears the
    // value.
    public Claim withType(ClaimType value) {
        setType(value);
        return this;
    }

    // A null array is ignored, but null elements inside a non-null array are added as they are.
    // Values are appended after any existing entries, and nothing is cleared or deduplicated.
    public Claim withSubType(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getSubType().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored. Otherwise every element, including nulls and duplicates, is
    // appended to the live list in the collection's iteration order.
    public Claim withSubType(Collection<Coding> values) {
        if (values!= null) {
            getSubType().addAll(values);
        }
        return this;
    }

    // Appends to the identifier list and never replaces it. Calling this twice with the same value
    // stores it twice.
    public Claim withIdentifier(Identifier ... values) {
        if (values!= null) {
            for (Identifier value: values) {
                getIdentifier().add(value);
            }
        }
        return this;
    }

    public Claim withIdentifier(Collection<Identifier> values) {
        if (values!= null) {
            getIdentifier().addAll(values);
        }
        return this;
    }

    // Fluent setter; it replaces any earlier ruleset instead of adding to it.
    public Claim withRuleset(Coding value) {
        setRuleset(value);
        return this;
    }

    public Claim withOriginalRuleset(Coding value) {
        setOriginalRuleset(value);
        return this;
    }

    public Claim withCreated(DateTime value) {
        setCreated(value);
        return this;
    }

    public Claim withBillablePeriod(Period value) {
        setBillablePeriod(value);
        return this;
    }

    // The target identifier and target reference are separate fields. Setting one here leaves the
    // other untouched, and both may be set at once.
    public Claim withTargetIdentifier(Identifier value) {
        setTargetIdentifier(value);
        return this;
    }

    public Claim withTargetReference(Reference value) {
        setTargetReference(value);
        return this;
    }

    // Setting the provider identifier does not clear providerReference, and the reverse holds too.
    public Claim withProviderIdentifier(Identifier value) {
        setProviderIdentifier(value);
        return this;
    }

    public Claim withProviderReference(Reference value) {
        setProviderReference(value);
        return this;
    }

    // Setting the organization identifier leaves organizationReference as it is.
    public Claim withOrganizationIdentifier(Identifier value) {
        setOrganizationIdentifier(value);
        return this;
    }

    public Claim withOrganizationReference(Reference value) {
        setOrganizationReference(value);
        return this;
    }

    public Claim withUse(Use value) {
        setUse(value);
        return this;
    }

    public Claim withPriority(Coding value) {
        setPriority(value);
        return this;
    }

    public Claim withFundsReserve(Coding value) {
        setFundsReserve(value);
        return this;
    }

    // Setting the enterer identifier leaves entererReference unchanged.
    public Claim withEntererIdentifier(Identifier value) {
        setEntererIdentifier(value);
        return this;
    }

    public Claim withEntererReference(Reference value) {
        setEntererReference(value);
        return this;
    }

    // Setting the facility identifier leaves facilityReference unchanged.
    public Claim withFacilityIdentifier(Identifier value) {
        setFacilityIdentifier(value);
        return this;
    }

    public Claim withFacilityReference(Reference value) {
        setFacilityReference(value);
        return this;
    }

    // Related entries are appended. Existing entries stay in place.
    public Claim withRelated(ClaimRelated... values) {
        if (values!= null) {
            for (ClaimRelated value: values) {
                getRelated().add(value);
            }
        }
        return this;
    }

    public Claim withRelated(Collection<ClaimRelated> values) {
        if (values!= null) {
            getRelated().addAll(values);
        }
        return this;
    }

    // Setting the prescription identifier leaves prescriptionReference unchanged.
    public Claim withPrescriptionIdentifier(Identifier value) {
        setPrescriptionIdentifier(value);
        return this;
    }

    public Claim withPrescriptionReference(Reference value) {
        setPrescriptionReference(value);
        return this;
    }

    // Setting this identifier leaves originalPrescriptionReference unchanged.
    public Claim withOriginalPrescriptionIdentifier(Identifier value) {
        setOriginalPrescriptionIdentifier(value);
        return this;
    }

    public Claim withOriginalPrescriptionReference(Reference value) {
        setOriginalPrescriptionReference(value);
        return this;
    }

    public Claim withPayee(ClaimPayee value) {
        setPayee(value);
        return this;
    }

    // Setting the referral identifier leaves referralReference unchanged.
    public Claim withReferralIdentifier(Identifier value) {
        setReferralIdentifier(value);
        return this;
    }

    public Claim withReferralReference(Reference value) {
        setReferralReference(value);
        return this;
    }

    // Appends codings to occurrenceCode. The occurenceSpanCode list is separate and is not
    // affected.
    public Claim withOccurrenceCode(Coding ... values) {
        if (values!= null) {
            for (Coding value: values) {
                getOccurrenceCode().add(value);
            }
        }
        return this;
    }

    public Claim withOccurrenceCode(Collection<Coding> values) {
        if (values!= null) {
            getOccurrenceCode().addAll(values);
        }
        return this;
    }

    // The spelling occurenceSpanCode matches the field, the getter and the propOrder entry.
    // Renaming one of them alone would break the JAXB mapping.
    public Claim withOccurenceSpanCode(Coding ... values) {
        if (values!= null) {
            for (Coding value: values) {
                getOccurenceSpanCode().add(value);
            }
        }
        return this;
    }

    public Claim withOccurenceSpanCode(Collection<Coding> values) {
        if (values!= null) {
            getOccurenceSpanCode().addAll(values);
        }
        return this;
    }

    public Claim withValueCode(Coding ... values) {
        if (values!= null) {
            for (Coding value: values) {
                getValueCode().add(value);
            }
        }
        return this;
    }

    public Claim withValueCode(Collection<Coding> values) {
        if (values!= null) {
            getValueCode().addAll(values);
        }
        return this;
    }

    public Claim withDiagnosis(ClaimDiagnosis... values) {
        if (values!= null) {
            for (ClaimDiagnosis value: values) {
                getDiagnosis().add(value);
            }
        }
        return this;
    }

    public Claim withDiagnosis(Collection<ClaimDiagnosis> values) {
        if (values!= null) {
            getDiagnosis().addAll(values);
        }
        return this;
    }

    public Claim withProcedure(ClaimProcedure... values) {
        if (values!= null) {
            for (ClaimProcedure value: values) {
                getProcedure().add(value);
            }
        }
        return this;
    }

    public Claim withProcedure(Collection<ClaimProcedure> values) {
        if (values!= null) {
            getProcedure().addAll(values);
        }
        return this;
    }

    public Claim withSpecialCondition(Coding ... values) {
        if (values!= null) {
            for (Coding value: values) {
                getSpecialCondition().add(value);
            }
        }
        return this;
    }

    public Claim withSpecialCondition(Collection<Coding> values) {
        if (values!= null) {
            getSpecialCondition().addAll(values);
        }
        return this;
    }

    // Setting the patient identifier leaves patientReference unchanged.
    public Claim withPatientIdentifier(Identifier value) {
        setPatientIdentifier(value);
        return this;
    }

    public Claim withPatientReference(Reference value) {
        setPatientReference(value);
        return this;
    }

    public Claim withCoverage(ClaimCoverage... values) {
        if (values!= null) {
            for (ClaimCoverage value: values) {
                getCoverage().add(value);
            }
        }
        return this;
    }

    public Claim withCoverage(Collection<ClaimCoverage> values) {
        if (values!= null) {
            getCoverage().addAll(values);
        }
        return this;
    }

    // Fluent setter for the accident date. The accident location address and reference are set
    // independently of it.
    public Claim withAccidentDate(Date value) {
        setAccidentDate(value);
        return this;
    }

    public Claim withAccidentType(Coding value) {
        setAccidentType(value);
        return this;
    }

    // Setting the address leaves accidentLocationReference unchanged, so both can be present.
    public Claim withAccidentLocationAddress(Address value) {
        setAccidentLocationAddress(value);
        return this;
    }

    public Claim withAccidentLocationReference(Reference value) {
        setAccidentLocationReference(value);
        return this;
    }

    public Claim withInterventionException(Coding ... values) {
        if (values!= null) {
            for (Coding value: values) {
                getInterventionException().add(value);
            }
        }
        return this;
    }

    public Claim withInterventionException(Collection<Coding> values) {
        if (values!= null) {
            getInterventionException().addAll(values);
        }
        return this;
    }

    public Claim withOnset(ClaimOnset... values) {
        if (values!= null) {
            for (ClaimOnset value: values) {
                getOnset().add(value);
            }
        }
        return this;
    }

    public Claim withOnset(Collection<ClaimOnset> values) {
        if (values!= null) {
            getOnset().addAll(values);
        }
        return this;
    }

    public Claim withEmploymentImpacted(Period value) {
        setEmploymentImpacted(value);
        return this;
    }

    public Claim withHospitalization(Period value) {
        setHospitalization(value);
        return this;
    }

    // Items are appended in call order, and that order is kept in the list that equals and
    // hashCode compare.
    public Claim withItem(ClaimItem... values) {
        if (values!= null) {
            for (ClaimItem value: values) {
                getItem().add(value);
            }
        }
        return this;
    }

    public Claim withItem(Collection<ClaimItem> values) {
        if (values!= null) {
            getItem().addAll(values);
        }
        return this;
    }

    // The total is stored as given. Nothing here checks it against the items.
    public Claim withTotal(Money value) {
        setTotal(value);
        return this;
    }

    public Claim withAdditionalMaterial(Coding ... values) {
        if (values!= null) {
            for (Coding value: values) {
                getAdditionalMaterial().add(value);
            }
        }
        return this;
    }

    public Claim withAdditionalMaterial(Collection<Coding> values) {
        if (values!= null) {
            getAdditionalMaterial().addAll(values);
        }
        return this;
    }

    public Claim withMissingTeeth(ClaimMissingTeeth... values) {
        if (values!= null) {
            for (ClaimMissingTeeth value: values) {
                getMissingTeeth().add(value);
            }
        }
        return this;
    }

    public Claim withMissingTeeth(Collection<ClaimMissingTeeth> values) {
        if (values!= null) {
            getMissingTeeth().addAll(values);
        }
        return this;
    }

    // This fluent wrapper for an inherited setter returns Claim rather than the parent type, so
    // chains can go on with Claim methods.
    public Claim withText(Narrative value) {
        setText(value);
        return this;
    }

    // Appends to the inherited contained list through its getter, and ignores a null array in the
    // same way as the Claim list methods.
    public Claim withContained(ResourceContainer... values) {
        if (values!= null) {
            for (ResourceContainer value: values) {
                getContained().add(value);
            }
        }
        return this;
    }

    public Claim withContained(Collection<ResourceContainer> values) {
        if (values!= null) {
            getContained().addAll(values);
        }
        return this;
    }

    // Extensions are appended to the inherited list. A null array is skipped, but null elements
    // are kept.
    public Claim withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public Claim withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Modifier extensions use the same append rules as the other list helpers.
    public Claim withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public Claim withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Fluent wrapper for the inherited id setter. It replaces the current id.
    public Claim withId(Id value) {
        setId(value);
        return this;
    }

    public Claim withMeta(Meta value) {
        setMeta(value);
        return this;
    }

    public Claim withImplicitRules(Uri value) {
        setImplicitRules(value);
        return this;
    }

    public Claim withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    @Override
    public boolean equals(final ObjectLocator thisLocator, final ObjectLocator thatLocator, final Object object, final EqualsStrategy strategy) {
        // A null argument fails the instanceof test, so equals(null) returns false before anything
        // is dereferenced. Subclass instances pass this test, and their extra state is compared
        // only if their own equals adds it.
        if (!(object instanceof Claim)) {
            return false;
        }
        // The identity shortcut comes after the type check, but the result is the same either way:
        // an object is always equal to itself.
        if (this == object) {
            return true;
        }
        // Inherited DomainResource fields are compared first, so a difference there ends the
        // comparison before any Claim field is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // From here each property is compared in schema order. The first mismatch returns false,
        // and the locator names each property so that a strategy can report where two objects
        // differ.
        final Claim that = ((Claim) object);
        {
            ClaimType lhsType;
            lhsType = this.getType();
            ClaimType rhsType;
            rhsType = that.getType();
            // Single-valued properties go to the strategy as they are, null included. The strategy
            // decides how null against non-null compares.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsSubType;
            // An empty list and a missing list count as equal. A list is compared only when it
            // holds at least one element; otherwise null stands in for it on both sides. The field
            // is read directly for the test, so an unused list is never created just by comparing.
            // Keep this rule the same in hashCode and appendFields, or equal objects could hash
            // differently.
            lhsSubType = ((this.subType!= null)&&(!this.subType.isEmpty()))?this.getSubType():null;
            java.util.List<Coding> rhsSubType;
            rhsSubType = ((that.subType!= null)&&(!that.subType.isEmpty()))?that.getSubType():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "subType", lhsSubType), LocatorUtils.property(thatLocator, "subType", rhsSubType), lhsSubType, rhsSubType)) {
                return false;
            }
        }
        {
            java.util.List<Identifier> lhsIdentifier;
            lhsIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null;
            java.util.List<Identifier> rhsIdentifier;
            rhsIdentifier = ((that.identifier!= null)&&(!that.identifier.isEmpty()))?that.getIdentifier():null;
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
            Period lhsBillablePeriod;
            lhsBillablePeriod = this.getBillablePeriod();
            Period rhsBillablePeriod;
            rhsBillablePeriod = that.getBillablePeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "billablePeriod", lhsBillablePeriod), LocatorUtils.property(thatLocator, "billablePeriod", rhsBillablePeriod), lhsBillablePeriod, rhsBillablePeriod)) {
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
            Use lhsUse;
            lhsUse = this.getUse();
            Use rhsUse;
            rhsUse = that.getUse();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "use", lhsUse), LocatorUtils.property(thatLocator, "use", rhsUse), lhsUse, rhsUse)) {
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
            Coding lhsFundsReserve;
            lhsFundsReserve = this.getFundsReserve();
            Coding rhsFundsReserve;
            rhsFundsReserve = that.getFundsReserve();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fundsReserve", lhsFundsReserve), LocatorUtils.property(thatLocator, "fundsReserve", rhsFundsReserve), lhsFundsReserve, rhsFundsReserve)) {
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
            java.util.List<ClaimRelated> lhsRelated;
            lhsRelated = ((this.related!= null)&&(!this.related.isEmpty()))?this.getRelated():null;
            java.util.List<ClaimRelated> rhsRelated;
            rhsRelated = ((that.related!= null)&&(!that.related.isEmpty()))?that.getRelated():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "related", lhsRelated), LocatorUtils.property(thatLocator, "related", rhsRelated), lhsRelated, rhsRelated)) {
                return false;
            }
        }
        {
            Identifier lhsPrescriptionIdentifier;
            lhsPrescriptionIdentifier = this.getPrescriptionIdentifier();
            Identifier rhsPrescriptionIdentifier;
            rhsPrescriptionIdentifier = that.getPrescriptionIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "prescriptionIdentifier", lhsPrescriptionIdentifier), LocatorUtils.property(thatLocator, "prescriptionIdentifier", rhsPrescriptionIdentifier), lhsPrescriptionIdentifier, rhsPrescriptionIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsPrescriptionReference;
            lhsPrescriptionReference = this.getPrescriptionReference();
            Reference rhsPrescriptionReference;
            rhsPrescriptionReference = that.getPrescriptionReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "prescriptionReference", lhsPrescriptionReference), LocatorUtils.property(thatLocator, "prescriptionReference", rhsPrescriptionReference), lhsPrescriptionReference, rhsPrescriptionReference)) {
                return false;
            }
        }
        {
            Identifier lhsOriginalPrescriptionIdentifier;
            lhsOriginalPrescriptionIdentifier = this.getOriginalPrescriptionIdentifier();
            Identifier rhsOriginalPrescriptionIdentifier;
            rhsOriginalPrescriptionIdentifier = that.getOriginalPrescriptionIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "originalPrescriptionIdentifier", lhsOriginalPrescriptionIdentifier), LocatorUtils.property(thatLocator, "originalPrescriptionIdentifier", rhsOriginalPrescriptionIdentifier), lhsOriginalPrescriptionIdentifier, rhsOriginalPrescriptionIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsOriginalPrescriptionReference;
            lhsOriginalPrescriptionReference = this.getOriginalPrescriptionReference();
            Reference rhsOriginalPrescriptionReference;
            rhsOriginalPrescriptionReference = that.getOriginalPrescriptionReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "originalPrescriptionReference", lhsOriginalPrescriptionReference), LocatorUtils.property(thatLocator, "originalPrescriptionReference", rhsOriginalPrescriptionReference), lhsOriginalPrescriptionReference, rhsOriginalPrescriptionReference)) {
                return false;
            }
        }
        {
            ClaimPayee lhsPayee;
            lhsPayee = this.getPayee();
            ClaimPayee rhsPayee;
            rhsPayee = that.getPayee();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "payee", lhsPayee), LocatorUtils.property(thatLocator, "payee", rhsPayee), lhsPayee, rhsPayee)) {
                return false;
            }
        }
        {
            Identifier lhsReferralIdentifier;
            lhsReferralIdentifier = this.getReferralIdentifier();
            Identifier rhsReferralIdentifier;
            rhsReferralIdentifier = that.getReferralIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "referralIdentifier", lhsReferralIdentifier), LocatorUtils.property(thatLocator, "referralIdentifier", rhsReferralIdentifier), lhsReferralIdentifier, rhsReferralIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsReferralReference;
            lhsReferralReference = this.getReferralReference();
            Reference rhsReferralReference;
            rhsReferralReference = that.getReferralReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "referralReference", lhsReferralReference), LocatorUtils.property(thatLocator, "referralReference", rhsReferralReference), lhsReferralReference, rhsReferralReference)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsOccurrenceCode;
            lhsOccurrenceCode = ((this.occurrenceCode!= null)&&(!this.occurrenceCode.isEmpty()))?this.getOccurrenceCode():null;
            java.util.List<Coding> rhsOccurrenceCode;
            rhsOccurrenceCode = ((that.occurrenceCode!= null)&&(!that.occurrenceCode.isEmpty()))?that.getOccurrenceCode():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "occurrenceCode", lhsOccurrenceCode), LocatorUtils.property(thatLocator, "occurrenceCode", rhsOccurrenceCode), lhsOccurrenceCode, rhsOccurrenceCode)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsOccurenceSpanCode;
            lhsOccurenceSpanCode = ((this.occurenceSpanCode!= null)&&(!this.occurenceSpanCode.isEmpty()))?this.getOccurenceSpanCode():null;
            java.util.List<Coding> rhsOccurenceSpanCode;
            rhsOccurenceSpanCode = ((that.occurenceSpanCode!= null)&&(!that.occurenceSpanCode.isEmpty()))?that.getOccurenceSpanCode():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "occurenceSpanCode", lhsOccurenceSpanCode), LocatorUtils.property(thatLocator, "occurenceSpanCode", rhsOccurenceSpanCode), lhsOccurenceSpanCode, rhsOccurenceSpanCode)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsValueCode;
            lhsValueCode = ((this.valueCode!= null)&&(!this.valueCode.isEmpty()))?this.getValueCode():null;
            java.util.List<Coding> rhsValueCode;
            rhsValueCode = ((that.valueCode!= null)&&(!that.valueCode.isEmpty()))?that.getValueCode():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueCode", lhsValueCode), LocatorUtils.property(thatLocator, "valueCode", rhsValueCode), lhsValueCode, rhsValueCode)) {
                return false;
            }
        }
        {
            java.util.List<ClaimDiagnosis> lhsDiagnosis;
            lhsDiagnosis = ((this.diagnosis!= null)&&(!this.diagnosis.isEmpty()))?this.getDiagnosis():null;
            java.util.List<ClaimDiagnosis> rhsDiagnosis;
            rhsDiagnosis = ((that.diagnosis!= null)&&(!that.diagnosis.isEmpty()))?that.getDiagnosis():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "diagnosis", lhsDiagnosis), LocatorUtils.property(thatLocator, "diagnosis", rhsDiagnosis), lhsDiagnosis, rhsDiagnosis)) {
                return false;
            }
        }
        {
            java.util.List<ClaimProcedure> lhsProcedure;
            lhsProcedure = ((this.procedure!= null)&&(!this.procedure.isEmpty()))?this.getProcedure():null;
            java.util.List<ClaimProcedure> rhsProcedure;
            rhsProcedure = ((that.procedure!= null)&&(!that.procedure.isEmpty()))?that.getProcedure():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "procedure", lhsProcedure), LocatorUtils.property(thatLocator, "procedure", rhsProcedure), lhsProcedure, rhsProcedure)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsSpecialCondition;
            lhsSpecialCondition = ((this.specialCondition!= null)&&(!this.specialCondition.isEmpty()))?this.getSpecialCondition():null;
            java.util.List<Coding> rhsSpecialCondition;
            rhsSpecialCondition = ((that.specialCondition!= null)&&(!that.specialCondition.isEmpty()))?that.getSpecialCondition():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "specialCondition", lhsSpecialCondition), LocatorUtils.property(thatLocator, "specialCondition", rhsSpecialCondition), lhsSpecialCondition, rhsSpecialCondition)) {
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
            java.util.List<ClaimCoverage> lhsCoverage;
            lhsCoverage = ((this.coverage!= null)&&(!this.coverage.isEmpty()))?this.getCoverage():null;
            java.util.List<ClaimCoverage> rhsCoverage;
            rhsCoverage = ((that.coverage!= null)&&(!that.coverage.isEmpty()))?that.getCoverage():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "coverage", lhsCoverage), LocatorUtils.property(thatLocator, "coverage", rhsCoverage), lhsCoverage, rhsCoverage)) {
                return false;
            }
        }
        {
            // Date here is the type declared for this property, and it is compared through the
            // strategy like any other value.
            Date lhsAccidentDate;
            lhsAccidentDate = this.getAccidentDate();
            Date rhsAccidentDate;
            rhsAccidentDate = that.getAccidentDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "accidentDate", lhsAccidentDate), LocatorUtils.property(thatLocator, "accidentDate", rhsAccidentDate), lhsAccidentDate, rhsAccidentDate)) {
                return false;
            }
        }
        {
            Coding lhsAccidentType;
            lhsAccidentType = this.getAccidentType();
            Coding rhsAccidentType;
            rhsAccidentType = that.getAccidentType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "accidentType", lhsAccidentType), LocatorUtils.property(thatLocator, "accidentType", rhsAccidentType), lhsAccidentType, rhsAccidentType)) {
                return false;
            }
        }
        {
            Address lhsAccidentLocationAddress;
            lhsAccidentLocationAddress = this.getAccidentLocationAddress();
            Address rhsAccidentLocationAddress;
            rhsAccidentLocationAddress = that.getAccidentLocationAddress();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "accidentLocationAddress", lhsAccidentLocationAddress), LocatorUtils.property(thatLocator, "accidentLocationAddress", rhsAccidentLocationAddress), lhsAccidentLocationAddress, rhsAccidentLocationAddress)) {
                return false;
            }
        }
        {
            Reference lhsAccidentLocationReference;
            lhsAccidentLocationReference = this.getAccidentLocationReference();
            Reference rhsAccidentLocationReference;
            rhsAccidentLocationReference = that.getAccidentLocationReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "accidentLocationReference", lhsAccidentLocationReference), LocatorUtils.property(thatLocator, "accidentLocationReference", rhsAccidentLocationReference), lhsAccidentLocationReference, rhsAccidentLocationReference)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsInterventionException;
            lhsInterventionException = ((this.interventionException!= null)&&(!this.interventionException.isEmpty()))?this.getInterventionException():null;
            java.util.List<Coding> rhsInterventionException;
            rhsInterventionException = ((that.interventionException!= null)&&(!that.interventionException.isEmpty()))?that.getInterventionException():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "interventionException", lhsInterventionException), LocatorUtils.property(thatLocator, "interventionException", rhsInterventionException), lhsInterventionException, rhsInterventionException)) {
                return false;
            }
        }
        {
            java.util.List<ClaimOnset> lhsOnset;
            lhsOnset = ((this.onset!= null)&&(!this.onset.isEmpty()))?this.getOnset():null;
            java.util.List<ClaimOnset> rhsOnset;
            rhsOnset = ((that.onset!= null)&&(!that.onset.isEmpty()))?that.getOnset():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "onset", lhsOnset), LocatorUtils.property(thatLocator, "onset", rhsOnset), lhsOnset, rhsOnset)) {
                return false;
            }
        }
        {
            Period lhsEmploymentImpacted;
            lhsEmploymentImpacted = this.getEmploymentImpacted();
            Period rhsEmploymentImpacted;
            rhsEmploymentImpacted = that.getEmploymentImpacted();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "employmentImpacted", lhsEmploymentImpacted), LocatorUtils.property(thatLocator, "employmentImpacted", rhsEmploymentImpacted), lhsEmploymentImpacted, rhsEmploymentImpacted)) {
                return false;
            }
        }
        {
            Period lhsHospitalization;
            lhsHospitalization = this.getHospitalization();
            Period rhsHospitalization;
            rhsHospitalization = that.getHospitalization();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "hospitalization", lhsHospitalization), LocatorUtils.property(thatLocator, "hospitalization", rhsHospitalization), lhsHospitalization, rhsHospitalization)) {
                return false;
            }
        }
        {
            java.util.List<ClaimItem> lhsItem;
            lhsItem = ((this.item!= null)&&(!this.item.isEmpty()))?this.getItem():null;
            java.util.List<ClaimItem> rhsItem;
            rhsItem = ((that.item!= null)&&(!that.item.isEmpty()))?that.getItem():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "item", lhsItem), LocatorUtils.property(thatLocator, "item", rhsItem), lhsItem, rhsItem)) {
                return false;
            }
        }
        {
            // Money is compared by the strategy as a whole value, not as a numeric amount.
            Money lhsTotal;
            lhsTotal = this.getTotal();
            Money rhsTotal;
            rhsTotal = that.getTotal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "total", lhsTotal), LocatorUtils.property(thatLocator, "total", rhsTotal), lhsTotal, rhsTotal)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsAdditionalMaterial;
            lhsAdditionalMaterial = ((this.additionalMaterial!= null)&&(!this.additionalMaterial.isEmpty()))?this.getAdditionalMaterial():null;
            java.util.List<Coding> rhsAdditionalMaterial;
            rhsAdditionalMaterial = ((that.additionalMaterial!= null)&&(!that.additionalMaterial.isEmpty()))?that.getAdditionalMaterial():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "additionalMaterial", lhsAdditionalMaterial), LocatorUtils.property(thatLocator, "additionalMaterial", rhsAdditionalMaterial), lhsAdditionalMaterial, rhsAdditionalMaterial)) {
                return false;
            }
        }
        {
            java.util.List<ClaimMissingTeeth> lhsMissingTeeth;
            lhsMissingTeeth = ((this.missingTeeth!= null)&&(!this.missingTeeth.isEmpty()))?this.getMissingTeeth():null;
            java.util.List<ClaimMissingTeeth> rhsMissingTeeth;
            rhsMissingTeeth = ((that.missingTeeth!= null)&&(!that.missingTeeth.isEmpty()))?that.getMissingTeeth():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "missingTeeth", lhsMissingTeeth), LocatorUtils.property(thatLocator, "missingTeeth", rhsMissingTeeth), lhsMissingTeeth, rhsMissingTeeth)) {
                return false;
            }
        }
        // This is reached only when every inherited and every Claim property matched.
        return true;
    }

    // The plain Object form uses the JAXB equals strategy with no locators. This is the
    // value-based equality that collections and maps will see.
    public boolean equals(final Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(final ObjectLocator locator, final HashCodeStrategy strategy) {
        // The hash starts from the inherited fields' hash, mirroring the super.equals call, so
        // objects that differ only in inherited state can still hash apart.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            ClaimType theType;
            theType = this.getType();
            // Each property folds into the running hash in a fixed order. Reordering these blocks
            // changes every hash value but not equality, so any hashes kept elsewhere would no
            // longer match.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            java.util.List<Coding> theSubType;
            // This folds null and empty lists into null, in the same way equals does. That keeps
            // the equals/hashCode contract: a Claim whose list was never touched and one whose
            // getter created an empty list compare equal and must hash alike.
            theSubType = (((this.subType!= null)&&(!this.subType.isEmpty()))?this.getSubType():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "subType", theSubType), currentHashCode, theSubType);
        }
        {
            java.util.List<Identifier> theIdentifier;
            theIdentifier = (((this.identifier!= null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null);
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
            Period theBillablePeriod;
            theBillablePeriod = this.getBillablePeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "billablePeriod", theBillablePeriod), currentHashCode, theBillablePeriod);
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
            Use theUse;
            theUse = this.getUse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "use", theUse), currentHashCode, theUse);
        }
        {
            Coding thePriority;
            thePriority = this.getPriority();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "priority", thePriority), currentHashCode, thePriority);
        }
        {
            Coding theFundsReserve;
            theFundsReserve = this.getFundsReserve();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fundsReserve", theFundsReserve), currentHashCode, theFundsReserve);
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
            java.util.List<ClaimRelated> theRelated;
            theRelated = (((this.related!= null)&&(!this.related.isEmpty()))?this.getRelated():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "related", theRelated), currentHashCode, theRelated);
        }
        {
            Identifier thePrescriptionIdentifier;
            thePrescriptionIdentifier = this.getPrescriptionIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "prescriptionIdentifier", thePrescriptionIdentifier), currentHashCode, thePrescriptionIdentifier);
        }
        {
            Reference thePrescriptionReference;
            thePrescriptionReference = this.getPrescriptionReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "prescriptionReference", thePrescriptionReference), currentHashCode, thePrescriptionReference);
        }
        {
            Identifier theOriginalPrescriptionIdentifier;
            theOriginalPrescriptionIdentifier = this.getOriginalPrescriptionIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "originalPrescriptionIdentifier", theOriginalPrescriptionIdentifier), currentHashCode, theOriginalPrescriptionIdentifier);
        }
        {
            Reference theOriginalPrescriptionReference;
            theOriginalPrescriptionReference = this.getOriginalPrescriptionReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "originalPrescriptionReference", theOriginalPrescriptionReference), currentHashCode, theOriginalPrescriptionReference);
        }
        {
            ClaimPayee thePayee;
            thePayee = this.getPayee();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "payee", thePayee), currentHashCode, thePayee);
        }
        {
            Identifier theReferralIdentifier;
            theReferralIdentifier = this.getReferralIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "referralIdentifier", theReferralIdentifier), currentHashCode, theReferralIdentifier);
        }
        {
            Reference theReferralReference;
            theReferralReference = this.getReferralReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "referralReference", theReferralReference), currentHashCode, theReferralReference);
        }
        {
            java.util.List<Coding> theOccurrenceCode;
            theOccurrenceCode = (((this.occurrenceCode!= null)&&(!this.occurrenceCode.isEmpty()))?this.getOccurrenceCode():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "occurrenceCode", theOccurrenceCode), currentHashCode, theOccurrenceCode);
        }
        {
            java.util.List<Coding> theOccurenceSpanCode;
            theOccurenceSpanCode = (((this.occurenceSpanCode!= null)&&(!this.occurenceSpanCode.isEmpty()))?this.getOccurenceSpanCode():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "occurenceSpanCode", theOccurenceSpanCode), currentHashCode, theOccurenceSpanCode);
        }
        {
            java.util.List<Coding> theValueCode;
            theValueCode = (((this.valueCode!= null)&&(!this.valueCode.isEmpty()))?this.getValueCode():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueCode", theValueCode), currentHashCode, theValueCode);
        }
        {
            java.util.List<ClaimDiagnosis> theDiagnosis;
            theDiagnosis = (((this.diagnosis!= null)&&(!this.diagnosis.isEmpty()))?this.getDiagnosis():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "diagnosis", theDiagnosis), currentHashCode, theDiagnosis);
        }
        {
            java.util.List<ClaimProcedure> theProcedure;
            theProcedure = (((this.procedure!= null)&&(!this.procedure.isEmpty()))?this.getProcedure():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "procedure", theProcedure), currentHashCode, theProcedure);
        }
        {
            java.util.List<Coding> theSpecialCondition;
            theSpecialCondition = (((this.specialCondition!= null)&&(!this.specialCondition.isEmpty()))?this.getSpecialCondition():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "specialCondition", theSpecialCondition), currentHashCode, theSpecialCondition);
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
            java.util.List<ClaimCoverage> theCoverage;
            theCoverage = (((this.coverage!= null)&&(!this.coverage.isEmpty()))?this.getCoverage():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "coverage", theCoverage), currentHashCode, theCoverage);
        }
        {
            Date theAccidentDate;
            theAccidentDate = this.getAccidentDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "accidentDate", theAccidentDate), currentHashCode, theAccidentDate);
        }
        {
            Coding theAccidentType;
            theAccidentType = this.getAccidentType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "accidentType", theAccidentType), currentHashCode, theAccidentType);
        }
        {
            Address theAccidentLocationAddress;
            theAccidentLocationAddress = this.getAccidentLocationAddress();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "accidentLocationAddress", theAccidentLocationAddress), currentHashCode, theAccidentLocationAddress);
        }
        {
            Reference theAccidentLocationReference;
            theAccidentLocationReference = this.getAccidentLocationReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "accidentLocationReference", theAccidentLocationReference), currentHashCode, theAccidentLocationReference);
        }
        {
            java.util.List<Coding> theInterventionException;
            theInterventionException = (((this.interventionException!= null)&&(!this.interventionException.isEmpty()))?this.getInterventionException():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "interventionException", theInterventionException), currentHashCode, theInterventionException);
        }
        {
            java.util.List<ClaimOnset> theOnset;
            theOnset = (((this.onset!= null)&&(!this.onset.isEmpty()))?this.getOnset():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "onset", theOnset), currentHashCode, theOnset);
        }
        {
            Period theEmploymentImpacted;
            theEmploymentImpacted = this.getEmploymentImpacted();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "employmentImpacted", theEmploymentImpacted), currentHashCode, theEmploymentImpacted);
        }
        {
            Period theHospitalization;
            theHospitalization = this.getHospitalization();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "hospitalization", theHospitalization), currentHashCode, theHospitalization);
        }
        {
            java.util.List<ClaimItem> theItem;
            theItem = (((this.item!= null)&&(!this.item.isEmpty()))?this.getItem():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "item", theItem), currentHashCode, theItem);
        }
        {
            Money theTotal;
            theTotal = this.getTotal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "total", theTotal), currentHashCode, theTotal);
        }
        {
            java.util.List<Coding> theAdditionalMaterial;
            theAdditionalMaterial = (((this.additionalMaterial!= null)&&(!this.additionalMaterial.isEmpty()))?this.getAdditionalMaterial():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "additionalMaterial", theAdditionalMaterial), currentHashCode, theAdditionalMaterial);
        }
        {
            java.util.List<ClaimMissingTeeth> theMissingTeeth;
            theMissingTeeth = (((this.missingTeeth!= null)&&(!this.missingTeeth.isEmpty()))?this.getMissingTeeth():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "missingTeeth", theMissingTeeth), currentHashCode, theMissingTeeth);
        }
        // The result covers every property that equals compares, so objects equal under the same
        // strategy get the same hash.
        return currentHashCode;
    }

    // The no-argument hashCode pairs with equals(Object): both use the JAXB strategies with null
    // locators. Changing one strategy without the other would break the contract.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // toString builds into a fresh buffer through append, so the output is the start marker, then
    // the inherited fields, then the Claim fields, then the end marker.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(final ObjectLocator locator, final StringBuilder buffer, final ToStringStrategy strategy) {
        // The start and end markers frame the fields written by appendFields. Subclasses that
        // override appendFields inherit this framing.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(final ObjectLocator locator, final StringBuilder buffer, final ToStringStrategy strategy) {
        // Inherited fields are written before Claim's own, in the same order that equals and
        // hashCode use.
        super.appendFields(locator, buffer, strategy);
        {
            ClaimType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            java.util.List<Coding> theSubType;
            // Null and empty lists both print as null. The direct field check means printing never
            // allocates a list, so toString leaves the object's state unchanged.
            theSubType = (((this.subType!= null)&&(!this.subType.isEmpty()))?this.getSubType():null);
            strategy.appendField(locator, this, "subType", buffer, theSubType);
        }
        {
            java.util.List<Identifier> theIdentifier;
            theIdentifier = (((this.identifier!= null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null);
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
            Period theBillablePeriod;
            theBillablePeriod = this.getBillablePeriod();
            strategy.appendField(locator, this, "billablePeriod", buffer, theBillablePeriod);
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
            Use theUse;
            theUse = this.getUse();
            strategy.appendField(locator, this, "use", buffer, theUse);
        }
        {
            Coding thePriority;
            thePriority = this.getPriority();
            strategy.appendField(locator, this, "priority", buffer, thePriority);
        }
        {
            Coding theFundsReserve;
            theFundsReserve = this.getFundsReserve();
            strategy.appendField(locator, this, "fundsReserve", buffer, theFundsReserve);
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
            java.util.List<ClaimRelated> theRelated;
            theRelated = (((this.related!= null)&&(!this.related.isEmpty()))?this.getRelated():null);
            strategy.appendField(locator, this, "related", buffer, theRelated);
        }
        {
            Identifier thePrescriptionIdentifier;
            thePrescriptionIdentifier = this.getPrescriptionIdentifier();
            strategy.appendField(locator, this, "prescriptionIdentifier", buffer, thePrescriptionIdentifier);
        }
        {
            Reference thePrescriptionReference;
            thePrescriptionReference = this.getPrescriptionReference();
            strategy.appendField(locator, this, "prescriptionReference", buffer, thePrescriptionReference);
        }
        {
            Identifier theOriginalPrescriptionIdentifier;
            theOriginalPrescriptionIdentifier = this.getOriginalPrescriptionIdentifier();
            strategy.appendField(locator, this, "originalPrescriptionIdentifier", buffer, theOriginalPrescriptionIdentifier);
        }
        {
            Reference theOriginalPrescriptionReference;
            theOriginalPrescriptionReference = this.getOriginalPrescriptionReference();
            strategy.appendField(locator, this, "originalPrescriptionReference", buffer, theOriginalPrescriptionReference);
        }
        {
            ClaimPayee thePayee;
            thePayee = this.getPayee();
            strategy.appendField(locator, this, "payee", buffer, thePayee);
        }
        {
            Identifier theReferralIdentifier;
            theReferralIdentifier = this.getReferralIdentifier();
            strategy.appendField(locator, this, "referralIdentifier", buffer, theReferralIdentifier);
        }
        {
            Reference theReferralReference;
            theReferralReference = this.getReferralReference();
            strategy.appendField(locator, this, "referralReference", buffer, theReferralReference);
        }
        {
            java.util.List<Coding> theOccurrenceCode;
            theOccurrenceCode = (((this.occurrenceCode!= null)&&(!this.occurrenceCode.isEmpty()))?this.getOccurrenceCode():null);
            strategy.appendField(locator, this, "occurrenceCode", buffer, theOccurrenceCode);
        }
        {
            java.util.List<Coding> theOccurenceSpanCode;
            theOccurenceSpanCode = (((this.occurenceSpanCode!= null)&&(!this.occurenceSpanCode.isEmpty()))?this.getOccurenceSpanCode():null);
            strategy.appendField(locator, this, "occurenceSpanCode", buffer, theOccurenceSpanCode);
        }
        {
            java.util.List<Coding> theValueCode;
            theValueCode = (((this.valueCode!= null)&&(!this.valueCode.isEmpty()))?this.getValueCode():null);
            strategy.appendField(locator, this, "valueCode", buffer, theValueCode);
        }
        {
            java.util.List<ClaimDiagnosis> theDiagnosis;
            theDiagnosis = (((this.diagnosis!= null)&&(!this.diagnosis.isEmpty()))?this.getDiagnosis():null);
            strategy.appendField(locator, this, "diagnosis", buffer, theDiagnosis);
        }
        {
            java.util.List<ClaimProcedure> theProcedure;
            theProcedure = (((this.procedure!= null)&&(!this.procedure.isEmpty()))?this.getProcedure():null);
            strategy.appendField(locator, this, "procedure", buffer, theProcedure);
        }
        {
            java.util.List<Coding> theSpecialCondition;
            theSpecialCondition = (((this.specialCondition!= null)&&(!this.specialCondition.isEmpty()))?this.getSpecialCondition():null);
            strategy.appendField(locator, this, "specialCondition", buffer, theSpecialCondition);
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
            java.util.List<ClaimCoverage> theCoverage;
            theCoverage = (((this.coverage!= null)&&(!this.coverage.isEmpty()))?this.getCoverage():null);
            strategy.appendField(locator, this, "coverage", buffer, theCoverage);
        }
        {
            Date theAccidentDate;
            theAccidentDate = this.getAccidentDate();
            strategy.appendField(locator, this, "accidentDate", buffer, theAccidentDate);
        }
        {
            Coding theAccidentType;
            theAccidentType = this.getAccidentType();
            strategy.appendField(locator, this, "accidentType", buffer, theAccidentType);
        }
        {
            Address theAccidentLocationAddress;
            theAccidentLocationAddress = this.getAccidentLocationAddress();
            strategy.appendField(locator, this, "accidentLocationAddress", buffer, theAccidentLocationAddress);
        }
        {
            Reference theAccidentLocationReference;
            theAccidentLocationReference = this.getAccidentLocationReference();
            strategy.appendField(locator, this, "accidentLocationReference", buffer, theAccidentLocationReference);
        }
        {
            java.util.List<Coding> theInterventionException;
            theInterventionException = (((this.interventionException!= null)&&(!this.interventionException.isEmpty()))?this.getInterventionException():null);
            strategy.appendField(locator, this, "interventionException", buffer, theInterventionException);
        }
        {
            java.util.List<ClaimOnset> theOnset;
            theOnset = (((this.onset!= null)&&(!this.onset.isEmpty()))?this.getOnset():null);
            strategy.appendField(locator, this, "onset", buffer, theOnset);
        }
        {
            Period theEmploymentImpacted;
            theEmploymentImpacted = this.getEmploymentImpacted();
            strategy.appendField(locator, this, "employmentImpacted", buffer, theEmploymentImpacted);
        }
        {
            Period theHospitalization;
            theHospitalization = this.getHospitalization();
            strategy.appendField(locator, this, "hospitalization", buffer, theHospitalization);
        }
        {
            java.util.List<ClaimItem> theItem;
            theItem = (((this.item!= null)&&(!this.item.isEmpty()))?this.getItem():null);
            strategy.appendField(locator, this, "item", buffer, theItem);
        }
        {
            Money theTotal;
            theTotal = this.getTotal();
            strategy.appendField(locator, this, "total", buffer, theTotal);
        }
        {
            java.util.List<Coding> theAdditionalMaterial;
            theAdditionalMaterial = (((this.additionalMaterial!= null)&&(!this.additionalMaterial.isEmpty()))?this.getAdditionalMaterial():null);
            strategy.appendField(locator, this, "additionalMaterial", buffer, theAdditionalMaterial);
        }
        {
            java.util.List<ClaimMissingTeeth> theMissingTeeth;
            theMissingTeeth = (((this.missingTeeth!= null)&&(!this.missingTeeth.isEmpty()))?this.getMissingTeeth():null);
            strategy.appendField(locator, this, "missingTeeth", buffer, theMissingTeeth);
        }
        // The same buffer that was passed in is returned, which allows chained appends.
        return buffer;
    }

}
