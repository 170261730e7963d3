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
 * Prescription for medication for a patient, or a order for a patient.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MedicationOrder", propOrder = {
    "identifier",
    "status",
    "medicationCodeableConcept",
    "medicationReference",
    "patient",
    "encounter",
    "dateWritten",
    "prescriber",
    "reasonCode",
    "reasonReference",
    "dateEnded",
    "reasonEnded",
    "note",
    "dosageInstruction",
    "dispenseRequest",
    "substitution",
    "priorPrescription"
})
public class MedicationOrder
    extends DomainResource
    implements Equals, HashCode, ToString
{

    // With field access, JAXB reads and writes these fields directly and skips the getters. A list
    // element missing from the XML therefore leaves its field null until a getter or a with-method
    // is called.
    protected java.util.List<Identifier> identifier;
    protected MedicationOrderStatus status;
    protected CodeableConcept medicationCodeableConcept;
    protected Reference medicationReference;
    protected Reference patient;
    protected Reference encounter;
    protected DateTime dateWritten;
    protected Reference prescriber;
    protected java.util.List<CodeableConcept> reasonCode;
    protected java.util.List<Reference> reasonReference;
    protected DateTime dateEnded;
    protected CodeableConcept reasonEnded;
    protected java.util.List<Annotation> note;
    protected java.util.List<MedicationOrderDosageInstruction> dosageInstruction;
    protected MedicationOrderDispenseRequest dispenseRequest;
    protected MedicationOrderSubstitution substitution;
    protected Reference priorPrescription;

    /**
     * External identifier - one that would be used by another non-FHIR system - for example a re-imbursement system might issue its own id for each prescription that is created.  this is particularly relevant for clinical decision support systems that support decisions around medications.
     * 
     */
    public java.util.List<Identifier> getIdentifier() {
        // The list is created on first access and the same live list is returned afterwards.
        // Callers add to or remove from it directly, because there is no setter for list
        // properties.
        if (identifier == null) {
            identifier = new ArrayList<Identifier>();
        }
        return this.identifier;
    }

    /**
     * A code specifying the state of the order.  Generally this will be active or completed state.
     * 
     * @return
     *     possible object is
     *     {@link MedicationOrderStatus }
     *     
     */
    public MedicationOrderStatus getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link MedicationOrderStatus }
     *     
     */
    public void setStatus(MedicationOrderStatus value) {
        this.status = value;
    }

    /**
     * Identifies the medication being requested. This is a link to a resource that represents the medication which may be the details of the medication or simply an attribute carrying a code that identifies the medication from a known list of medications.
     * 
     * @return
     *     possible object is
     *     {@link CodeableConcept }
     *     
     */
    public CodeableConcept getMedicationCodeableConcept() {
        return medicationCodeableConcept;
    }

    /**
     * Sets the value of the medicationCodeableConcept property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setMedicationCodeableConcept(CodeableConcept value) {
        this.medicationCodeableConcept = value;
    }

    /**
     * Identifies the medication being requested. This is a link to a resource that represents the medication which may be the details of the medication or simply an attribute carrying a code that identifies the medication from a known list of medications.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getMedicationReference() {
        return medicationReference;
    }

    /**
     * Sets the value of the medicationReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setMedicationReference(Reference value) {
        this.medicationReference = value;
    }

    /**
     * A link to a resource representing the person to whom the medication will be given.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getPatient() {
        return patient;
    }

    /**
     * Sets the value of the patient property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setPatient(Reference value) {
        this.patient = value;
    }

    /**
     * A link to a resource that identifies the particular occurrence of contact between patient and health care provider.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getEncounter() {
        return encounter;
    }

    /**
     * Sets the value of the encounter property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setEncounter(Reference value) {
        this.encounter = value;
    }

    /**
     * The date (and perhaps time) when the prescription was written.
     * 
     * @return
     *     possible object is
     *     {@link DateTime }
     *     
     */
    public DateTime getDateWritten() {
        return dateWritten;
    }

    /**
     * Sets the value of the dateWritten property.
     * 
     * @param value
     *     allowed object is
     *     {@link DateTime }
     *     
     */
    public void setDateWritten(DateTime value) {
        this.dateWritten = value;
    }

    /**
     * The healthcare professional responsible for authorizing the prescription.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getPrescriber() {
        return prescriber;
    }

    /**
     * Sets the value of the prescriber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setPrescriber(Reference value) {
        this.prescriber = value;
    }

    /**
     * Can be the reason or the indication for writing the prescription.
     * 
     */
    public java.util.List<CodeableConcept> getReasonCode() {
        // The list is created lazily, like identifier; the returned list is the stored one, so
        // changes to it change this order.
        if (reasonCode == null) {
            reasonCode = new ArrayList<CodeableConcept>();
        }
        return this.reasonCode;
    }

    /**
     * Condition or Observation that supports why the prescription is being written.
     * 
     */
    public java.util.List<Reference> getReasonReference() {
        // The list is created lazily and the live list is returned; there is no setter, so add to
        // the result.
        if (reasonReference == null) {
            reasonReference = new ArrayList<Reference>();
        }
        return this.reasonReference;
    }

    /**
     * The date (and perhaps time) when the medication was stopped. This will typically only be specified when an active medication is stopped prior to the end date on the original prescription or the medication was ended even though the original prescription had not expired.
     * 
     * @return
     *     possible object is
     *     {@link DateTime }
     *     
     */
    public DateTime getDateEnded() {
        return dateEnded;
    }

    /**
     * Sets the value of the dateEnded property.
     * 
     * @param value
     *     allowed object is
     *     {@link DateTime }
     *     
     */
    public void setDateEnded(DateTime value) {
        this.dateEnded = value;
    }

    /**
     * Will generally only be populated when the medication is stopped, though may also be populated when the stopped date is supplied.
     * 
     * @return
     *     possible object is
     *     {@link CodeableConcept }
     *     
     */
    public CodeableConcept getReasonEnded() {
        return reasonEnded;
    }

    /**
     * Sets the value of the reasonEnded property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setReasonEnded(CodeableConcept value) {
        this.reasonEnded = value;
    }

    /**
     * Extra information about the medication not recorded elsewhere. For example, this could be the patients compliance in taking the medication or, if the medication was ended or changed.
     * 
     */
    public java.util.List<Annotation> getNote() {
        // The list is created lazily and the live list is returned; changes made to it are kept on
        // this order.
        if (note == null) {
            note = new ArrayList<Annotation>();
        }
        return this.note;
    }

    /**
     * Indicates how the medication is to be used by the patient.
     * 
     */
    public java.util.List<MedicationOrderDosageInstruction> getDosageInstruction() {
        // The list is created lazily and the live list is returned; the order of elements is kept
        // when marshalled.
        if (dosageInstruction == null) {
            dosageInstruction = new ArrayList<MedicationOrderDosageInstruction>();
        }
        return this.dosageInstruction;
    }

    /**
     * Indicates the specific details for the dispense or medication supply part of a medication order (also known as a Medication Prescription).  Note that this information is NOT always sent with the order.  There may be in some settings (e.g. hospitals) institutional or system support for completing the dispense details in the pharmacy department.
     * 
     * @return
     *     possible object is
     *     {@link MedicationOrderDispenseRequest }
     *     
     */
    public MedicationOrderDispenseRequest getDispenseRequest() {
        return dispenseRequest;
    }

    /**
     * Sets the value of the dispenseRequest property.
     * 
     * @param value
     *     allowed object is
     *     {@link MedicationOrderDispenseRequest }
     *     
     */
    public void setDispenseRequest(MedicationOrderDispenseRequest value) {
        this.dispenseRequest = value;
    }

    /**
     * Indicates whether or not substitution can or should be part of the dispense. In some cases substitution must happen, in other cases substitution must not happen, and in others it does not matter. This lets the prescriber express this.
     * 
     * @return
     *     possible object is
     *     {@link MedicationOrderSubstitution }
     *     
     */
    public MedicationOrderSubstitution getSubstitution() {
        return substitution;
    }

    /**
     * Sets the value of the substitution property.
     * 
     * @param value
     *     allowed object is
     *     {@link MedicationOrderSubstitution }
     *     
     */
    public void setSubstitution(MedicationOrderSubstitution value) {
        this.substitution = value;
    }

    /**
     * A link to a resource representing an earlier order related order or prescription.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getPriorPrescription() {
        return priorPrescription;
    }

    /**
     * Sets the value of the priorPrescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setPriorPrescription(Reference value) {
        this.priorPrescription = value;
    }

    // Each element of the array is appended in order, so duplicates and null elements are kept as
    // given. A null array is ignored and leaves the list as it was, so it does not create an empty
    // list.
    public MedicationOrder withIdentifier(Identifier... values) {
        if (values!= null) {
            for (Identifier value: values) {
                getIdentifier().add(value);
            }
        }
        return this;
    }

    // Appends the whole collection after any existing identifiers rather than replacing them. A
    // null collection is ignored; an empty one still makes the getter create the backing list.
    public MedicationOrder withIdentifier(Collection<Identifier> values) {
        if (values!= null) {
            getIdentifier().addAll(values);
        }
        return this;
    }

    // Fluent form of setStatus that returns this for chaining. A null value clears the status.
    public MedicationOrder withStatus(MedicationOrderStatus value) {
        setStatus(value);
        return this;
    }

    // Both medicationCodeableConcept and medicationReference identify the medication. Setting one
    // here does not clear the other.
    public MedicationOrder withMedicationCodeableConcept(CodeableConcept value) {
        setMedicationCodeableConcept(value);
        return this;
    }

    // Setting this does not clear medicationCodeableConcept; both are stored and both take part in
    // equals.
    public MedicationOrder withMedicationReference(Reference value) {
        setMedicationReference(value);
        return this;
    }

    public MedicationOrder withPatient(Reference value) {
        setPatient(value);
        return this;
    }

    public MedicationOrder withEncounter(Reference value) {
        setEncounter(value);
        return this;
    }

    public MedicationOrder withDateWritten(DateTime value) {
        setDateWritten(value);
        return this;
    }

    public MedicationOrder withPrescriber(Reference value) {
        setPrescriber(value);
        return this;
    }

    // Appends the values in order, keeping duplicates and null elements. A null array is ignored.
    public MedicationOrder withReasonCode(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getReasonCode().add(value);
            }
        }
        return this;
    }

    // Adds to the existing reason codes rather than replacing them. A null collection is ignored.
    public MedicationOrder withReasonCode(Collection<CodeableConcept> values) {
        if (values!= null) {
            getReasonCode().addAll(values);
        }
        return this;
    }

    // Appends in order, keeping duplicates. A null array leaves the list untouched.
    public MedicationOrder withReasonReference(Reference... values) {
        if (values!= null) {
            for (Reference value: values) {
                getReasonReference().add(value);
            }
        }
        return this;
    }

    // Appends after the existing references. A null collection is ignored.
    public MedicationOrder withReasonReference(Collection<Reference> values) {
        if (values!= null) {
            getReasonReference().addAll(values);
        }
        return this;
    }

    public MedicationOrder withDateEnded(DateTime value) {
        setDateEnded(value);
        return this;
    }

    public MedicationOrder withReasonEnded(CodeableConcept value) {
        setReasonEnded(value);
        return this;
    }

    // Appends the notes in order. A null array leaves the list untouched.
    public MedicationOrder withNote(Annotation... values) {
        if (values!= null) {
            for (Annotation value: values) {
                getNote().add(value);
            }
        }
        return this;
    }

    // Adds to the existing notes. A null collection is ignored.
    public MedicationOrder withNote(Collection<Annotation> values) {
        if (values!= null) {
            getNote().addAll(values);
        }
        return this;
    }

    // Appends the instructions in the order given, which is the order they are kept in. A null
    // array is ignored.
    public MedicationOrder withDosageInstruction(MedicationOrderDosageInstruction... values) {
        if (values!= null) {
            for (MedicationOrderDosageInstruction value: values) {
                getDosageInstruction().add(value);
            }
        }
        return this;
    }

    // Adds after the existing instructions without replacing them. A null collection is ignored.
    public MedicationOrder withDosageInstruction(Collection<MedicationOrderDosageInstruction> values) {
        if (values!= null) {
            getDosageInstruction().addAll(values);
        }
        return this;
    }

    public MedicationOrder withDispenseRequest(MedicationOrderDispenseRequest value) {
        setDispenseRequest(value);
        return this;
    }

    public MedicationOrder withSubstitution(MedicationOrderSubstitution value) {
        setSubstitution(value);
        return this;
    }

    public MedicationOrder withPriorPrescription(Reference value) {
        setPriorPrescription(value);
        return this;
    }

    // This override narrows the return type to MedicationOrder, so chained calls keep access to
    // the with-methods of this class.
    @Override
    public MedicationOrder withText(Narrative value) {
        setText(value);
        return this;
    }

    // Appends to the inherited contained list in order, and narrows the return type for chaining.
    // A null array is ignored.
    @Override
    public MedicationOrder withContained(ResourceContainer... values) {
        if (values!= null) {
            for (ResourceContainer value: values) {
                getContained().add(value);
            }
        }
        return this;
    }

    // Adds to the inherited list. A null collection is ignored.
    @Override
    public MedicationOrder withContained(Collection<ResourceContainer> values) {
        if (values!= null) {
            getContained().addAll(values);
        }
        return this;
    }

    // Appends in order to the inherited extension list. A null array is ignored.
    @Override
    public MedicationOrder withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Adds to the inherited extension list. A null collection is ignored.
    @Override
    public MedicationOrder withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Appends in order to the inherited modifier extensions. A null array is ignored.
    @Override
    public MedicationOrder withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Adds to the inherited modifier extensions. A null collection is ignored.
    @Override
    public MedicationOrder withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Narrows the return type of the inherited setter's fluent form for chaining.
    @Override
    public MedicationOrder withId(Id value) {
        setId(value);
        return this;
    }

    @Override
    public MedicationOrder withMeta(Meta value) {
        setMeta(value);
        return this;
    }

    @Override
    public MedicationOrder withImplicitRules(Uri value) {
        setImplicitRules(value);
        return this;
    }

    @Override
    public MedicationOrder withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // This check also returns false for a null argument, and it runs before the identity
        // shortcut so that null never reaches the cast below.
        if (!(object instanceof MedicationOrder)) {
            return false;
        }
        // Identity shortcut: the same instance is equal without walking every field through the
        // strategy.
        if (this == object) {
            return true;
        }
        // Inherited fields are compared first, so a difference there returns false before any
        // field of this class is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast is safe only because of the instanceof test above. A subclass instance can pass
        // that test, so equality is decided only on the fields known here.
        final MedicationOrder that = ((MedicationOrder) object);
        {
            java.util.List<Identifier> lhsIdentifier;
            // Lists are read through the fields, not the getters, so comparing never creates an
            // empty list as a side effect. An empty list and an absent list both become null here,
            // so an order whose identifier list was touched but left empty still equals one where
            // it was never set.
            lhsIdentifier = (((identifier!= null)&&(!identifier.isEmpty()))?this.getIdentifier():null);
            java.util.List<Identifier> rhsIdentifier;
            rhsIdentifier = (((that.identifier!= null)&&(!that.identifier.isEmpty()))?that.getIdentifier():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identifier", lhsIdentifier), LocatorUtils.property(thatLocator, "identifier", rhsIdentifier), lhsIdentifier, rhsIdentifier)) {
                return false;
            }
        }
        {
            MedicationOrderStatus lhsStatus;
            lhsStatus = this.getStatus();
            MedicationOrderStatus rhsStatus;
            rhsStatus = that.getStatus();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "status", lhsStatus), LocatorUtils.property(thatLocator, "status", rhsStatus), lhsStatus, rhsStatus)) {
                return false;
            }
        }
        {
            CodeableConcept lhsMedicationCodeableConcept;
            lhsMedicationCodeableConcept = this.getMedicationCodeableConcept();
            CodeableConcept rhsMedicationCodeableConcept;
            rhsMedicationCodeableConcept = that.getMedicationCodeableConcept();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "medicationCodeableConcept", lhsMedicationCodeableConcept), LocatorUtils.property(thatLocator, "medicationCodeableConcept", rhsMedicationCodeableConcept), lhsMedicationCodeableConcept, rhsMedicationCodeableConcept)) {
                return false;
            }
        }
        {
            Reference lhsMedicationReference;
            lhsMedicationReference = this.getMedicationReference();
            Reference rhsMedicationReference;
            rhsMedicationReference = that.getMedicationReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "medicationReference", lhsMedicationReference), LocatorUtils.property(thatLocator, "medicationReference", rhsMedicationReference), lhsMedicationReference, rhsMedicationReference)) {
                return false;
            }
        }
        {
            Reference lhsPatient;
            lhsPatient = this.getPatient();
            Reference rhsPatient;
            rhsPatient = that.getPatient();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patient", lhsPatient), LocatorUtils.property(thatLocator, "patient", rhsPatient), lhsPatient, rhsPatient)) {
                return false;
            }
        }
        {
            Reference lhsEncounter;
            lhsEncounter = this.getEncounter();
            Reference rhsEncounter;
            rhsEncounter = that.getEncounter();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "encounter", lhsEncounter), LocatorUtils.property(thatLocator, "encounter", rhsEncounter), lhsEncounter, rhsEncounter)) {
                return false;
            }
        }
        {
            DateTime lhsDateWritten;
            lhsDateWritten = this.getDateWritten();
            DateTime rhsDateWritten;
            rhsDateWritten = that.getDateWritten();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "dateWritten", lhsDateWritten), LocatorUtils.property(thatLocator, "dateWritten", rhsDateWritten), lhsDateWritten, rhsDateWritten)) {
                return false;
            }
        }
        {
            Reference lhsPrescriber;
            lhsPrescriber = this.getPrescriber();
            Reference rhsPrescriber;
            rhsPrescriber = that.getPrescriber();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "prescriber", lhsPrescriber), LocatorUtils.property(thatLocator, "prescriber", rhsPrescriber), lhsPrescriber, rhsPrescriber)) {
                return false;
            }
        }
        {
            java.util.List<CodeableConcept> lhsReasonCode;
            // Normalised like identifier: empty and absent reason codes are treated as equal.
            lhsReasonCode = (((reasonCode!= null)&&(!reasonCode.isEmpty()))?this.getReasonCode():null);
            java.util.List<CodeableConcept> rhsReasonCode;
            rhsReasonCode = (((that.reasonCode!= null)&&(!that.reasonCode.isEmpty()))?that.getReasonCode():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reasonCode", lhsReasonCode), LocatorUtils.property(thatLocator, "reasonCode", rhsReasonCode), lhsReasonCode, rhsReasonCode)) {
                return false;
            }
        }
        {
            java.util.List<Reference> lhsReasonReference;
            // Normalised to null when empty, so an empty list does not break equality with an
            // unset one.
            lhsReasonReference = (((reasonReference!= null)&&(!reasonReference.isEmpty()))?this.getReasonReference():null);
            java.util.List<Reference> rhsReasonReference;
            rhsReasonReference = (((that.reasonReference!= null)&&(!that.reasonReference.isEmpty()))?that.getReasonReference():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reasonReference", lhsReasonReference), LocatorUtils.property(thatLocator, "reasonReference", rhsReasonReference), lhsReasonReference, rhsReasonReference)) {
                return false;
            }
        }
        {
            DateTime lhsDateEnded;
            lhsDateEnded = this.getDateEnded();
            DateTime rhsDateEnded;
            rhsDateEnded = that.getDateEnded();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "dateEnded", lhsDateEnded), LocatorUtils.property(thatLocator, "dateEnded", rhsDateEnded), lhsDateEnded, rhsDateEnded)) {
                return false;
            }
        }
        {
            CodeableConcept lhsReasonEnded;
            lhsReasonEnded = this.getReasonEnded();
            CodeableConcept rhsReasonEnded;
            rhsReasonEnded = that.getReasonEnded();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reasonEnded", lhsReasonEnded), LocatorUtils.property(thatLocator, "reasonEnded", rhsReasonEnded), lhsReasonEnded, rhsReasonEnded)) {
                return false;
            }
        }
        {
            java.util.List<Annotation> lhsNote;
            // Empty and absent notes compare equal. The field is read directly so that no list is
            // created.
            lhsNote = (((note!= null)&&(!note.isEmpty()))?this.getNote():null);
            java.util.List<Annotation> rhsNote;
            rhsNote = (((that.note!= null)&&(!that.note.isEmpty()))?that.getNote():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "note", lhsNote), LocatorUtils.property(thatLocator, "note", rhsNote), lhsNote, rhsNote)) {
                return false;
            }
        }
        {
            java.util.List<MedicationOrderDosageInstruction> lhsDosageInstruction;
            // Empty and absent dosage instructions compare equal, and element order matters in the
            // comparison.
            lhsDosageInstruction = (((dosageInstruction!= null)&&(!dosageInstruction.isEmpty()))?this.getDosageInstruction():null);
            java.util.List<MedicationOrderDosageInstruction> rhsDosageInstruction;
            rhsDosageInstruction = (((that.dosageInstruction!= null)&&(!that.dosageInstruction.isEmpty()))?that.getDosageInstruction():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "dosageInstruction", lhsDosageInstruction), LocatorUtils.property(thatLocator, "dosageInstruction", rhsDosageInstruction), lhsDosageInstruction, rhsDosageInstruction)) {
                return false;
            }
        }
        {
            MedicationOrderDispenseRequest lhsDispenseRequest;
            lhsDispenseRequest = this.getDispenseRequest();
            MedicationOrderDispenseRequest rhsDispenseRequest;
            rhsDispenseRequest = that.getDispenseRequest();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "dispenseRequest", lhsDispenseRequest), LocatorUtils.property(thatLocator, "dispenseRequest", rhsDispenseRequest), lhsDispenseRequest, rhsDispenseRequest)) {
                return false;
            }
        }
        {
            MedicationOrderSubstitution lhsSubstitution;
            lhsSubstitution = this.getSubstitution();
            MedicationOrderSubstitution rhsSubstitution;
            rhsSubstitution = that.getSubstitution();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "substitution", lhsSubstitution), LocatorUtils.property(thatLocator, "substitution", rhsSubstitution), lhsSubstitution, rhsSubstitution)) {
                return false;
            }
        }
        {
            Reference lhsPriorPrescription;
            lhsPriorPrescription = this.getPriorPrescription();
            Reference rhsPriorPrescription;
            rhsPriorPrescription = that.getPriorPrescription();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "priorPrescription", lhsPriorPrescription), LocatorUtils.property(thatLocator, "priorPrescription", rhsPriorPrescription), lhsPriorPrescription, rhsPriorPrescription)) {
                return false;
            }
        }
        // All fields matched under the strategy. Single-valued fields count as equal when both are
        // null.
        return true;
    }

    // Uses the shared JAXB strategy with null locators, since no path needs to be reported for a
    // plain equality test.
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash starts from the inherited fields and folds in each field in the same order as
        // equals. Reordering the blocks changes the hash values but keeps them consistent with
        // equals.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<Identifier> theIdentifier;
            // The same empty-to-null rule as in equals keeps the hash consistent with it. An empty
            // identifier list and a missing one must hash the same, because they compare equal. If
            // one of these methods changes, the other must change with it.
            theIdentifier = (((identifier!= null)&&(!identifier.isEmpty()))?this.getIdentifier():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identifier", theIdentifier), currentHashCode, theIdentifier);
        }
        {
            MedicationOrderStatus theStatus;
            theStatus = this.getStatus();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "status", theStatus), currentHashCode, theStatus);
        }
        {
            CodeableConcept theMedicationCodeableConcept;
            theMedicationCodeableConcept = this.getMedicationCodeableConcept();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "medicationCodeableConcept", theMedicationCodeableConcept), currentHashCode, theMedicationCodeableConcept);
        }
        {
            Reference theMedicationReference;
            theMedicationReference = this.getMedicationReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "medicationReference", theMedicationReference), currentHashCode, theMedicationReference);
        }
        {
            Reference thePatient;
            thePatient = this.getPatient();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patient", thePatient), currentHashCode, thePatient);
        }
        {
            Reference theEncounter;
            theEncounter = this.getEncounter();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "encounter", theEncounter), currentHashCode, theEncounter);
        }
        {
            DateTime theDateWritten;
            theDateWritten = this.getDateWritten();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "dateWritten", theDateWritten), currentHashCode, theDateWritten);
        }
        {
            Reference thePrescriber;
            thePrescriber = this.getPrescriber();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "prescriber", thePrescriber), currentHashCode, thePrescriber);
        }
        {
            java.util.List<CodeableConcept> theReasonCode;
            // Empty is mapped to null, as in equals, so that equal objects hash the same.
            theReasonCode = (((reasonCode!= null)&&(!reasonCode.isEmpty()))?this.getReasonCode():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reasonCode", theReasonCode), currentHashCode, theReasonCode);
        }
        {
            java.util.List<Reference> theReasonReference;
            // This must stay in step with the empty-to-null rule in equals.
            theReasonReference = (((reasonReference!= null)&&(!reasonReference.isEmpty()))?this.getReasonReference():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reasonReference", theReasonReference), currentHashCode, theReasonReference);
        }
        {
            DateTime theDateEnded;
            theDateEnded = this.getDateEnded();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "dateEnded", theDateEnded), currentHashCode, theDateEnded);
        }
        {
            CodeableConcept theReasonEnded;
            theReasonEnded = this.getReasonEnded();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reasonEnded", theReasonEnded), currentHashCode, theReasonEnded);
        }
        {
            java.util.List<Annotation> theNote;
            // This must stay in step with the empty-to-null rule in equals.
            theNote = (((note!= null)&&(!note.isEmpty()))?this.getNote():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "note", theNote), currentHashCode, theNote);
        }
        {
            java.util.List<MedicationOrderDosageInstruction> theDosageInstruction;
            // This must stay in step with the empty-to-null rule in equals.
            theDosageInstruction = (((dosageInstruction!= null)&&(!dosageInstruction.isEmpty()))?this.getDosageInstruction():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "dosageInstruction", theDosageInstruction), currentHashCode, theDosageInstruction);
        }
        {
            MedicationOrderDispenseRequest theDispenseRequest;
            theDispenseRequest = this.getDispenseRequest();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "dispenseRequest", theDispenseRequest), currentHashCode, theDispenseRequest);
        }
        {
            MedicationOrderSubstitution theSubstitution;
            theSubstitution = this.getSubstitution();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "substitution", theSubstitution), currentHashCode, theSubstitution);
        }
        {
            Reference thePriorPrescription;
            thePriorPrescription = this.getPriorPrescription();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "priorPrescription", thePriorPrescription), currentHashCode, thePriorPrescription);
        }
        return currentHashCode;
    }

    // Uses the shared JAXB strategy with a null locator, so that it agrees with equals(Object),
    // which uses the matching strategy.
    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // The start marker, the fields and the end marker are written into one buffer through the
    // shared JAXB strategy.
    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The order start, fields, end must be kept: a subclass calling appendFields directly gets
        // only the field text, without the markers.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are printed before the fields of this class, in the same order as the
        // XML element order.
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<Identifier> theIdentifier;
            // Empty lists are printed as null, matching equals and hashCode, and the list is never
            // created just to print it.
            theIdentifier = (((identifier!= null)&&(!identifier.isEmpty()))?this.getIdentifier():null);
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            MedicationOrderStatus theStatus;
            theStatus = this.getStatus();
            strategy.appendField(locator, this, "status", buffer, theStatus);
        }
        {
            CodeableConcept theMedicationCodeableConcept;
            theMedicationCodeableConcept = this.getMedicationCodeableConcept();
            strategy.appendField(locator, this, "medicationCodeableConcept", buffer, theMedicationCodeableConcept);
        }
        {
            Reference theMedicationReference;
            theMedicationReference = this.getMedicationReference();
            strategy.appendField(locator, this, "medicationReference", buffer, theMedicationReference);
        }
        {
            Reference thePatient;
            thePatient = this.getPatient();
            strategy.appendField(locator, this, "patient", buffer, thePatient);
        }
        {
            Reference theEncounter;
            theEncounter = this.getEncounter();
            strategy.appendField(locator, this, "encounter", buffer, theEncounter);
        }
        {
            DateTime theDateWritten;
            theDateWritten = this.getDateWritten();
            strategy.appendField(locator, this, "dateWritten", buffer, theDateWritten);
        }
        {
            Reference thePrescriber;
            thePrescriber = this.getPrescriber();
            strategy.appendField(locator, this, "prescriber", buffer, thePrescriber);
        }
        {
            java.util.List<CodeableConcept> theReasonCode;
            theReasonCode = (((reasonCode!= null)&&(!reasonCode.isEmpty()))?this.getReasonCode():null);
            strategy.appendField(locator, this, "reasonCode", buffer, theReasonCode);
        }
        {
            java.util.List<Reference> theReasonReference;
            theReasonReference = (((reasonReference!= null)&&(!reasonReference.isEmpty()))?this.getReasonReference():null);
            strategy.appendField(locator, this, "reasonReference", buffer, theReasonReference);
        }
        {
            DateTime theDateEnded;
            theDateEnded = this.getDateEnded();
            strategy.appendField(locator, this, "dateEnded", buffer, theDateEnded);
        }
        {
            CodeableConcept theReasonEnded;
            theReasonEnded = this.getReasonEnded();
            strategy.appendField(locator, this, "reasonEnded", buffer, theReasonEnded);
        }
        {
            java.util.List<Annotation> theNote;
            theNote = (((note!= null)&&(!note.isEmpty()))?this.getNote():null);
            strategy.appendField(locator, this, "note", buffer, theNote);
        }
        {
            java.util.List<MedicationOrderDosageInstruction> theDosageInstruction;
            theDosageInstruction = (((dosageInstruction!= null)&&(!dosageInstruction.isEmpty()))?this.getDosageInstruction():null);
            strategy.appendField(locator, this, "dosageInstruction", buffer, theDosageInstruction);
        }
        {
            MedicationOrderDispenseRequest theDispenseRequest;
            theDispenseRequest = this.getDispenseRequest();
            strategy.appendField(locator, this, "dispenseRequest", buffer, theDispenseRequest);
        }
        {
            MedicationOrderSubstitution theSubstitution;
            theSubstitution = this.getSubstitution();
            strategy.appendField(locator, this, "substitution", buffer, theSubstitution);
        }
        {
            Reference thePriorPrescription;
            thePriorPrescription = this.getPriorPrescription();
            strategy.appendField(locator, this, "priorPrescription", buffer, thePriorPrescription);
        }
        return buffer;
    }

}
