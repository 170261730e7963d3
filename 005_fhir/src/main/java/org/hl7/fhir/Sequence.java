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
 * <p>Java class for Sequence complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Sequence">
 *   &lt;complexContent>
 *     &lt;extension base="{http://hl7.org/fhir}DomainResource">
 *       &lt;sequence>
 *         &lt;element name="type" type="{http://hl7.org/fhir}SequenceType"/>
 *         &lt;element name="patient" type="{http://hl7.org/fhir}Reference" minOccurs="0"/>
 *         &lt;element name="specimen" type="{http://hl7.org/fhir}Reference" minOccurs="0"/>
 *         &lt;element name="device" type="{http://hl7.org/fhir}Reference" minOccurs="0"/>
 *         &lt;element name="quantity" type="{http://hl7.org/fhir}Quantity" minOccurs="0"/>
 *         &lt;element name="species" type="{http://hl7.org/fhir}CodeableConcept" minOccurs="0"/>
 *         &lt;element name="referenceSeq" type="{http://hl7.org/fhir}SequenceReferenceSeq" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="variation" type="{http://hl7.org/fhir}SequenceVariation" minOccurs="0"/>
 *         &lt;element name="quality" type="{http://hl7.org/fhir}SequenceQuality" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="allelicState" type="{http://hl7.org/fhir}CodeableConcept" minOccurs="0"/>
 *         &lt;element name="allelicFrequency" type="{http://hl7.org/fhir}decimal" minOccurs="0"/>
 *         &lt;element name="copyNumberEvent" type="{http://hl7.org/fhir}CodeableConcept" minOccurs="0"/>
 *         &lt;element name="readCoverage" type="{http://hl7.org/fhir}integer" minOccurs="0"/>
 *         &lt;element name="repository" type="{http://hl7.org/fhir}SequenceRepository" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="pointer" type="{http://hl7.org/fhir}Reference" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="observedSeq" type="{http://hl7.org/fhir}string" minOccurs="0"/>
 *         &lt;element name="observation" type="{http://hl7.org/fhir}Reference" minOccurs="0"/>
 *         &lt;element name="structureVariation" type="{http://hl7.org/fhir}SequenceStructureVariation" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Sequence", propOrder = {
    "type",
    "patient",
    "specimen",
    "device",
    "quantity",
    "species",
    "referenceSeq",
    "variation",
    "quality",
    "allelicState",
    "allelicFrequency",
    "copyNumberEvent",
    "readCoverage",
    "repository",
    "pointer",
    "observedSeq",
    "observation",
    "structureVariation"
})
public class Sequence
    extends DomainResource
    implements Equals, HashCode, ToString
{

    // The only field marked required; the schema gives "type" no minOccurs, so it must appear
    // once, yet the setter accepts null and nothing here checks it before marshalling.
    @XmlElement(required = true)
    protected SequenceType type;
    protected Reference patient;
    protected Reference specimen;
    protected Reference device;
    protected Quantity quantity;
    protected CodeableConcept species;
    protected java.util.List<SequenceReferenceSeq> referenceSeq;
    protected SequenceVariation variation;
    protected java.util.List<SequenceQuality> quality;
    protected CodeableConcept allelicState;
    protected Decimal allelicFrequency;
    protected CodeableConcept copyNumberEvent;
    // Kept as a boxed Integer so that an absent readCoverage stays null instead of defaulting to
    // zero.
    protected Integer readCoverage;
    protected java.util.List<SequenceRepository> repository;
    protected java.util.List<Reference> pointer;
    protected String observedSeq;
    protected Reference observation;
    protected SequenceStructureVariation structureVariation;

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link SequenceType }
     *     
     */
    public SequenceType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link SequenceType }
     *     
     */
    public void setType(SequenceType value) {
        this.type = value;
    }

    /**
     * Gets the value of the patient property.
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
     * Gets the value of the specimen property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getSpecimen() {
        return specimen;
    }

    /**
     * Sets the value of the specimen property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setSpecimen(Reference value) {
        this.specimen = value;
    }

    /**
     * Gets the value of the device property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getDevice() {
        return device;
    }

    /**
     * Sets the value of the device property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setDevice(Reference value) {
        this.device = value;
    }

    /**
     * Gets the value of the quantity property.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setQuantity(Quantity value) {
        this.quantity = value;
    }

    /**
     * Gets the value of the species property.
     * 
     * @return
     *     possible object is
     *     {@link CodeableConcept }
     *     
     */
    public CodeableConcept getSpecies() {
        return species;
    }

    /**
     * Sets the value of the species property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setSpecies(CodeableConcept value) {
        this.species = value;
    }

    /**
     * Gets the value of the referenceSeq property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the referenceSeq property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getReferenceSeq().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link SequenceReferenceSeq }
     * 
     * 
     */
    public java.util.List<SequenceReferenceSeq> getReferenceSeq() {
        // The list is created lazily, so calling this getter on a fresh object allocates an empty
        // list and leaves it attached; callers that only want to test for content should expect
        // the field to be non-null afterwards.
        if (referenceSeq == null) {
            referenceSeq = new ArrayList<SequenceReferenceSeq>();
        }
        return referenceSeq;
    }

    /**
     * Gets the value of the variation property.
     * 
     * @return
     *     possible object is
     *     {@link SequenceVariation }
     *     
     */
    public SequenceVariation getVariation() {
        return variation;
    }

    /**
     * Sets the value of the variation property.
     * 
     * @param value
     *     allowed object is
     *     {@link SequenceVariation }
     *     
     */
    public void setVariation(SequenceVariation value) {
        this.variation = value;
    }

    /**
     * Gets the value of the quality property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the quality property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getQuality().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link SequenceQuality }
     * 
     * 
     */
    public java.util.List<SequenceQuality> getQuality() {
        // Lazily created like referenceSeq; the returned list is the stored one, so adds and
        // removals made by the caller change this object.
        if (quality == null) {
            quality = new ArrayList<SequenceQuality>();
        }
        return quality;
    }

    /**
     * Gets the value of the allelicState property.
     * 
     * @return
     *     possible object is
     *     {@link CodeableConcept }
     *     
     */
    public CodeableConcept getAllelicState() {
        return allelicState;
    }

    /**
     * Sets the value of the allelicState property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setAllelicState(CodeableConcept value) {
        this.allelicState = value;
    }

    /**
     * Gets the value of the allelicFrequency property.
     * 
     * @return
     *     possible object is
     *     {@link Decimal }
     *     
     */
    public Decimal getAllelicFrequency() {
        return allelicFrequency;
    }

    /**
     * Sets the value of the allelicFrequency property.
     * 
     * @param value
     *     allowed object is
     *     {@link Decimal }
     *     
     */
    public void setAllelicFrequency(Decimal value) {
        this.allelicFrequency = value;
    }

    /**
     * Gets the value of the copyNumberEvent property.
     * 
     * @return
     *     possible object is
     *     {@link CodeableConcept }
     *     
     */
    public CodeableConcept getCopyNumberEvent() {
        return copyNumberEvent;
    }

    /**
     * Sets the value of the copyNumberEvent property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setCopyNumberEvent(CodeableConcept value) {
        this.copyNumberEvent = value;
    }

    /**
     * Gets the value of the readCoverage property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getReadCoverage() {
        return readCoverage;
    }

    /**
     * Sets the value of the readCoverage property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setReadCoverage(Integer value) {
        this.readCoverage = value;
    }

    /**
     * Gets the value of the repository property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the repository property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRepository().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link SequenceRepository }
     * 
     * 
     */
    public java.util.List<SequenceRepository> getRepository() {
        // Lazily created on first access; there is no setter, so replacing the contents means
        // clearing and refilling this list.
        if (repository == null) {
            repository = new ArrayList<SequenceRepository>();
        }
        return repository;
    }

    /**
     * Gets the value of the pointer property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the pointer property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPointer().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Reference }
     * 
     * 
     */
    public java.util.List<Reference> getPointer() {
        // Lazily created on first access and returned live, like the other repeating properties.
        if (pointer == null) {
            pointer = new ArrayList<Reference>();
        }
        return pointer;
    }

    /**
     * Gets the value of the observedSeq property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObservedSeq() {
        return observedSeq;
    }

    /**
     * Sets the value of the observedSeq property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObservedSeq(String value) {
        this.observedSeq = value;
    }

    /**
     * Gets the value of the observation property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getObservation() {
        return observation;
    }

    /**
     * Sets the value of the observation property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setObservation(Reference value) {
        this.observation = value;
    }

    /**
     * Gets the value of the structureVariation property.
     * 
     * @return
     *     possible object is
     *     {@link SequenceStructureVariation }
     *     
     */
    public SequenceStructureVariation getStructureVariation() {
        return structureVariation;
    }

    /**
     * Sets the value of the structureVariation property.
     * 
     * @param value
     *     allowed object is
     *     {@link SequenceStructureVariation }
     *     
     */
    public void setStructureVariation(SequenceStructureVariation value) {
        this.structureVariation = value;
    }

    // Each single-valued "with" method delegates to its setter and returns this, so null clears
    // the property and a chain can continue.
    public Sequence withType(SequenceType value) {
        setType(value);
        return this;
    }

    public Sequence withPatient(Reference value) {
        setPatient(value);
        return this;
    }

    public Sequence withSpecimen(Reference value) {
        setSpecimen(value);
        return this;
    }

    public Sequence withDevice(Reference value) {
        setDevice(value);
        return this;
    }

    public Sequence withQuantity(Quantity value) {
        setQuantity(value);
        return this;
    }

    public Sequence withSpecies(CodeableConcept value) {
        setSpecies(value);
        return this;
    }

    // A null array adds nothing, but null elements inside a non-null array are added as null
    // entries. Items are appended, never replacing what the list already holds.
    public Sequence withReferenceSeq(SequenceReferenceSeq... values) {
        if (values!= null) {
            for (SequenceReferenceSeq value: values) {
                getReferenceSeq().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise every element, including nulls and duplicates, is
    // appended after the existing entries.
    public Sequence withReferenceSeq(Collection<SequenceReferenceSeq> values) {
        if (values!= null) {
            getReferenceSeq().addAll(values);
        }
        return this;
    }

    public Sequence withVariation(SequenceVariation value) {
        setVariation(value);
        return this;
    }

    // Appends rather than replaces; calling twice with the same item stores it twice.
    public Sequence withQuality(SequenceQuality... values) {
        if (values!= null) {
            for (SequenceQuality value: values) {
                getQuality().add(value);
            }
        }
        return this;
    }

    public Sequence withQuality(Collection<SequenceQuality> values) {
        if (values!= null) {
            getQuality().addAll(values);
        }
        return this;
    }

    public Sequence withAllelicState(CodeableConcept value) {
        setAllelicState(value);
        return this;
    }

    public Sequence withAllelicFrequency(Decimal value) {
        setAllelicFrequency(value);
        return this;
    }

    public Sequence withCopyNumberEvent(CodeableConcept value) {
        setCopyNumberEvent(value);
        return this;
    }

    public Sequence withReadCoverage(Integer value) {
        setReadCoverage(value);
        return this;
    }

    // Appends each given repository; a null array is skipped without creating the list.
    public Sequence withRepository(SequenceRepository... values) {
        if (values!= null) {
            for (SequenceRepository value: values) {
                getRepository().add(value);
            }
        }
        return this;
    }

    public Sequence withRepository(Collection<SequenceRepository> values) {
        if (values!= null) {
            getRepository().addAll(values);
        }
        return this;
    }

    // Appends each reference in order; the list is only created when the array is non-null.
    public Sequence withPointer(Reference... values) {
        if (values!= null) {
            for (Reference value: values) {
                getPointer().add(value);
            }
        }
        return this;
    }

    public Sequence withPointer(Collection<Reference> values) {
        if (values!= null) {
            getPointer().addAll(values);
        }
        return this;
    }

    public Sequence withObservedSeq(String value) {
        setObservedSeq(value);
        return this;
    }

    public Sequence withObservation(Reference value) {
        setObservation(value);
        return this;
    }

    public Sequence withStructureVariation(SequenceStructureVariation value) {
        setStructureVariation(value);
        return this;
    }

    @Override
    public Sequence withText(Narrative value) {
        setText(value);
        return this;
    }

    // Overridden so the fluent chain keeps returning Sequence rather than the parent type; it
    // still adds to the inherited contained list.
    @Override
    public Sequence withContained(ResourceContainer... values) {
        if (values!= null) {
            for (ResourceContainer value: values) {
                getContained().add(value);
            }
        }
        return this;
    }

    @Override
    public Sequence withContained(Collection<ResourceContainer> values) {
        if (values!= null) {
            getContained().addAll(values);
        }
        return this;
    }

    // Returns Sequence for chaining; the extensions go into the list held by the parent class.
    @Override
    public Sequence withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public Sequence withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Same appending rule as withExtension, but into the modifier extension list.
    @Override
    public Sequence withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public Sequence withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    @Override
    public Sequence withId(Id value) {
        setId(value);
        return this;
    }

    @Override
    public Sequence withMeta(Meta value) {
        setMeta(value);
        return this;
    }

    @Override
    public Sequence withImplicitRules(Uri value) {
        setImplicitRules(value);
        return this;
    }

    @Override
    public Sequence withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type test runs before the identity check, so comparing with null returns false here
        // without reaching super.equals.
        if (!(object instanceof Sequence)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Fields inherited from DomainResource are compared first; a mismatch there ends the
        // comparison before any Sequence field is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // Fields below are compared in schema order and the first difference returns false, so a
        // later field is never examined once an earlier one differs.
        final Sequence that = ((Sequence) object);
        {
            SequenceType lhsType;
            lhsType = this.getType();
            SequenceType rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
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
            Reference lhsSpecimen;
            lhsSpecimen = this.getSpecimen();
            Reference rhsSpecimen;
            rhsSpecimen = that.getSpecimen();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "specimen", lhsSpecimen), LocatorUtils.property(thatLocator, "specimen", rhsSpecimen), lhsSpecimen, rhsSpecimen)) {
                return false;
            }
        }
        {
            Reference lhsDevice;
            lhsDevice = this.getDevice();
            Reference rhsDevice;
            rhsDevice = that.getDevice();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "device", lhsDevice), LocatorUtils.property(thatLocator, "device", rhsDevice), lhsDevice, rhsDevice)) {
                return false;
            }
        }
        {
            Quantity lhsQuantity;
            lhsQuantity = this.getQuantity();
            Quantity rhsQuantity;
            rhsQuantity = that.getQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "quantity", lhsQuantity), LocatorUtils.property(thatLocator, "quantity", rhsQuantity), lhsQuantity, rhsQuantity)) {
                return false;
            }
        }
        {
            CodeableConcept lhsSpecies;
            lhsSpecies = this.getSpecies();
            CodeableConcept rhsSpecies;
            rhsSpecies = that.getSpecies();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "species", lhsSpecies), LocatorUtils.property(thatLocator, "species", rhsSpecies), lhsSpecies, rhsSpecies)) {
                return false;
            }
        }
        {
            java.util.List<SequenceReferenceSeq> lhsReferenceSeq;
            // An empty list and an absent list are treated alike: both sides become null before
            // comparison, so a Sequence whose referenceSeq was merely touched through the getter
            // still equals one that never had the list created. The same folding is applied in
            // hashCode and appendFields, which keeps the three methods consistent.
            lhsReferenceSeq = ((this.referenceSeq!= null)&&(!this.referenceSeq.isEmpty()) ? this.getReferenceSeq(): null);
            java.util.List<SequenceReferenceSeq> rhsReferenceSeq;
            rhsReferenceSeq = ((that.referenceSeq!= null)&&(!that.referenceSeq.isEmpty())? that.getReferenceSeq(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "referenceSeq", lhsReferenceSeq), LocatorUtils.property(thatLocator, "referenceSeq", rhsReferenceSeq), lhsReferenceSeq, rhsReferenceSeq)) {
                return false;
            }
        }
        {
            SequenceVariation lhsVariation;
            lhsVariation = this.getVariation();
            SequenceVariation rhsVariation;
            rhsVariation = that.getVariation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "variation", lhsVariation), LocatorUtils.property(thatLocator, "variation", rhsVariation), lhsVariation, rhsVariation)) {
                return false;
            }
        }
        {
            java.util.List<SequenceQuality> lhsQuality;
            lhsQuality = ((this.quality!= null)&&(!this.quality.isEmpty()) ? this.getQuality(): null);
            java.util.List<SequenceQuality> rhsQuality;
            rhsQuality = ((that.quality!= null)&&(!that.quality.isEmpty())? that.getQuality(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "quality", lhsQuality), LocatorUtils.property(thatLocator, "quality", rhsQuality), lhsQuality, rhsQuality)) {
                return false;
            }
        }
        {
            CodeableConcept lhsAllelicState;
            lhsAllelicState = this.getAllelicState();
            CodeableConcept rhsAllelicState;
            rhsAllelicState = that.getAllelicState();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "allelicState", lhsAllelicState), LocatorUtils.property(thatLocator, "allelicState", rhsAllelicState), lhsAllelicState, rhsAllelicState)) {
                return false;
            }
        }
        {
            Decimal lhsAllelicFrequency;
            lhsAllelicFrequency = this.getAllelicFrequency();
            Decimal rhsAllelicFrequency;
            rhsAllelicFrequency = that.getAllelicFrequency();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "allelicFrequency", lhsAllelicFrequency), LocatorUtils.property(thatLocator, "allelicFrequency", rhsAllelicFrequency), lhsAllelicFrequency, rhsAllelicFrequency)) {
                return false;
            }
        }
        {
            CodeableConcept lhsCopyNumberEvent;
            lhsCopyNumberEvent = this.getCopyNumberEvent();
            CodeableConcept rhsCopyNumberEvent;
            rhsCopyNumberEvent = that.getCopyNumberEvent();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "copyNumberEvent", lhsCopyNumberEvent), LocatorUtils.property(thatLocator, "copyNumberEvent", rhsCopyNumberEvent), lhsCopyNumberEvent, rhsCopyNumberEvent)) {
                return false;
            }
        }
        {
            Integer lhsReadCoverage;
            lhsReadCoverage = this.getReadCoverage();
            Integer rhsReadCoverage;
            rhsReadCoverage = that.getReadCoverage();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "readCoverage", lhsReadCoverage), LocatorUtils.property(thatLocator, "readCoverage", rhsReadCoverage), lhsReadCoverage, rhsReadCoverage)) {
                return false;
            }
        }
        {
            java.util.List<SequenceRepository> lhsRepository;
            lhsRepository = ((this.repository!= null)&&(!this.repository.isEmpty()) ? this.getRepository(): null);
            java.util.List<SequenceRepository> rhsRepository;
            rhsRepository = ((that.repository!= null)&&(!that.repository.isEmpty())? that.getRepository(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "repository", lhsRepository), LocatorUtils.property(thatLocator, "repository", rhsRepository), lhsRepository, rhsRepository)) {
                return false;
            }
        }
        {
            java.util.List<Reference> lhsPointer;
            lhsPointer = ((this.pointer!= null)&&(!this.pointer.isEmpty()) ? this.getPointer(): null);
            java.util.List<Reference> rhsPointer;
            rhsPointer = ((that.pointer!= null)&&(!that.pointer.isEmpty())? that.getPointer(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "pointer", lhsPointer), LocatorUtils.property(thatLocator, "pointer", rhsPointer), lhsPointer, rhsPointer)) {
                return false;
            }
        }
        {
            String lhsObservedSeq;
            lhsObservedSeq = this.getObservedSeq();
            String rhsObservedSeq;
            rhsObservedSeq = that.getObservedSeq();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "observedSeq", lhsObservedSeq), LocatorUtils.property(thatLocator, "observedSeq", rhsObservedSeq), lhsObservedSeq, rhsObservedSeq)) {
                return false;
            }
        }
        {
            Reference lhsObservation;
            lhsObservation = this.getObservation();
            Reference rhsObservation;
            rhsObservation = that.getObservation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "observation", lhsObservation), LocatorUtils.property(thatLocator, "observation", rhsObservation), lhsObservation, rhsObservation)) {
                return false;
            }
        }
        {
            SequenceStructureVariation lhsStructureVariation;
            lhsStructureVariation = this.getStructureVariation();
            SequenceStructureVariation rhsStructureVariation;
            rhsStructureVariation = that.getStructureVariation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "structureVariation", lhsStructureVariation), LocatorUtils.property(thatLocator, "structureVariation", rhsStructureVariation), lhsStructureVariation, rhsStructureVariation)) {
                return false;
            }
        }
        return true;
    }

    // Uses the shared JAXB strategy with null locators, so plain equals compares every property
    // deeply rather than by identity.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts from the inherited hash so resource-level fields contribute, then folds in each
        // Sequence field in the same order as equals.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            SequenceType theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Reference thePatient;
            thePatient = this.getPatient();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patient", thePatient), currentHashCode, thePatient);
        }
        {
            Reference theSpecimen;
            theSpecimen = this.getSpecimen();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "specimen", theSpecimen), currentHashCode, theSpecimen);
        }
        {
            Reference theDevice;
            theDevice = this.getDevice();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "device", theDevice), currentHashCode, theDevice);
        }
        {
            Quantity theQuantity;
            theQuantity = this.getQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "quantity", theQuantity), currentHashCode, theQuantity);
        }
        {
            CodeableConcept theSpecies;
            theSpecies = this.getSpecies();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "species", theSpecies), currentHashCode, theSpecies);
        }
        {
            java.util.List<SequenceReferenceSeq> theReferenceSeq;
            // Must fold empty to null exactly as equals does; if the two differed, equal objects
            // could hash differently and break hash-based collections.
            theReferenceSeq = ((this.referenceSeq!= null)&&(!this.referenceSeq.isEmpty()) ? this.getReferenceSeq(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "referenceSeq", theReferenceSeq), currentHashCode, theReferenceSeq);
        }
        {
            SequenceVariation theVariation;
            theVariation = this.getVariation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "variation", theVariation), currentHashCode, theVariation);
        }
        {
            java.util.List<SequenceQuality> theQuality;
            theQuality = ((this.quality!= null)&&(!this.quality.isEmpty()) ? this.getQuality(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "quality", theQuality), currentHashCode, theQuality);
        }
        {
            CodeableConcept theAllelicState;
            theAllelicState = this.getAllelicState();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "allelicState", theAllelicState), currentHashCode, theAllelicState);
        }
        {
            Decimal theAllelicFrequency;
            theAllelicFrequency = this.getAllelicFrequency();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "allelicFrequency", theAllelicFrequency), currentHashCode, theAllelicFrequency);
        }
        {
            CodeableConcept theCopyNumberEvent;
            theCopyNumberEvent = this.getCopyNumberEvent();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "copyNumberEvent", theCopyNumberEvent), currentHashCode, theCopyNumberEvent);
        }
        {
            Integer theReadCoverage;
            theReadCoverage = this.getReadCoverage();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "readCoverage", theReadCoverage), currentHashCode, theReadCoverage);
        }
        {
            java.util.List<SequenceRepository> theRepository;
            theRepository = ((this.repository!= null)&&(!this.repository.isEmpty()) ? this.getRepository(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "repository", theRepository), currentHashCode, theRepository);
        }
        {
            java.util.List<Reference> thePointer;
            thePointer = ((this.pointer!= null)&&(!this.pointer.isEmpty()) ? this.getPointer(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "pointer", thePointer), currentHashCode, thePointer);
        }
        {
            String theObservedSeq;
            theObservedSeq = this.getObservedSeq();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "observedSeq", theObservedSeq), currentHashCode, theObservedSeq);
        }
        {
            Reference theObservation;
            theObservation = this.getObservation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "observation", theObservation), currentHashCode, theObservation);
        }
        {
            SequenceStructureVariation theStructureVariation;
            theStructureVariation = this.getStructureVariation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "structureVariation", theStructureVariation), currentHashCode, theStructureVariation);
        }
        return currentHashCode;
    }

    // Mirrors equals(Object) by using the matching JAXB hash strategy; changing one strategy
    // without the other would break the equals/hashCode contract.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text through append so subclasses and nested objects share one strategy and one
    // buffer.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Start and end markers wrap the field list; appendFields is kept separate so a subclass can
    // add its own fields between them after calling super.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written before this class's fields, giving output in schema order.
        super.appendFields(locator, buffer, strategy);
        {
            SequenceType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Reference thePatient;
            thePatient = this.getPatient();
            strategy.appendField(locator, this, "patient", buffer, thePatient);
        }
        {
            Reference theSpecimen;
            theSpecimen = this.getSpecimen();
            strategy.appendField(locator, this, "specimen", buffer, theSpecimen);
        }
        {
            Reference theDevice;
            theDevice = this.getDevice();
            strategy.appendField(locator, this, "device", buffer, theDevice);
        }
        {
            Quantity theQuantity;
            theQuantity = this.getQuantity();
            strategy.appendField(locator, this, "quantity", buffer, theQuantity);
        }
        {
            CodeableConcept theSpecies;
            theSpecies = this.getSpecies();
            strategy.appendField(locator, this, "species", buffer, theSpecies);
        }
        {
            java.util.List<SequenceReferenceSeq> theReferenceSeq;
            // Empty and absent lists print the same way, matching equals and hashCode, so toString
            // never reveals whether the getter has been called.
            theReferenceSeq = ((this.referenceSeq!= null)&&(!this.referenceSeq.isEmpty()) ? this.getReferenceSeq(): null);
            strategy.appendField(locator, this, "referenceSeq", buffer, theReferenceSeq);
        }
        {
            SequenceVariation theVariation;
            theVariation = this.getVariation();
            strategy.appendField(locator, this, "variation", buffer, theVariation);
        }
        {
            java.util.List<SequenceQuality> theQuality;
            theQuality = ((this.quality!= null)&&(!this.quality.isEmpty()) ? this.getQuality(): null);
            strategy.appendField(locator, this, "quality", buffer, theQuality);
        }
        {
            CodeableConcept theAllelicState;
            theAllelicState = this.getAllelicState();
            strategy.appendField(locator, this, "allelicState", buffer, theAllelicState);
        }
        {
            Decimal theAllelicFrequency;
            theAllelicFrequency = this.getAllelicFrequency();
            strategy.appendField(locator, this, "allelicFrequency", buffer, theAllelicFrequency);
        }
        {
            CodeableConcept theCopyNumberEvent;
            theCopyNumberEvent = this.getCopyNumberEvent();
            strategy.appendField(locator, this, "copyNumberEvent", buffer, theCopyNumberEvent);
        }
        {
            Integer theReadCoverage;
            theReadCoverage = this.getReadCoverage();
            strategy.appendField(locator, this, "readCoverage", buffer, theReadCoverage);
        }
        {
            java.util.List<SequenceRepository> theRepository;
            theRepository = ((this.repository!= null)&&(!this.repository.isEmpty()) ? this.getRepository(): null);
            strategy.appendField(locator, this, "repository", buffer, theRepository);
        }
        {
            java.util.List<Reference> thePointer;
            thePointer = ((this.pointer!= null)&&(!this.pointer.isEmpty()) ? this.getPointer(): null);
            strategy.appendField(locator, this, "pointer", buffer, thePointer);
        }
        {
            String theObservedSeq;
            theObservedSeq = this.getObservedSeq();
            strategy.appendField(locator, this, "observedSeq", buffer, theObservedSeq);
        }
        {
            Reference theObservation;
            theObservation = this.getObservation();
            strategy.appendField(locator, this, "observation", buffer, theObservation);
        }
        {
            SequenceStructureVariation theStructureVariation;
            theStructureVariation = this.getStructureVariation();
            strategy.appendField(locator, this, "structureVariation", buffer, theStructureVariation);
        }
        return buffer;
    }

}
