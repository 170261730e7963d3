package org.hl7.fhir;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
 * <p>Java class for ExplanationOfBenefit.Item complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExplanationOfBenefit.Item", propOrder = {
        "sequence",
        "type",
        "providerIdentifier",
        "providerReference",
        "supervisorIdentifier",
        "supervisorReference",
        "providerQualification",
        "diagnosisLinkId",
        "service",
        "serviceModifier",
        "modifier",
        "programCode",
        "servicedDate",
        "servicedPeriod",
        "place",
        "quantity",
        "unitPrice",
        "factor",
        "points",
        "net",
        "udi",
        "bodySite",
        "subSite",
        "noteNumber",
        "adjudication",
        "detail",
        "prosthesis"
})
public class ExplanationOfBenefitItem
        extends BackboneElement
        implements Equals, HashCode, ToString {

    // Marked required for XML binding, but the setter still accepts null; nothing in this class
    // enforces the requirement.
    @XmlElement(required = true)
    protected PositiveInt sequence;
    @XmlElement(required = true)
    protected Coding type;
    protected Identifier providerIdentifier;
    protected Reference providerReference;
    protected Identifier supervisorIdentifier;
    protected Reference supervisorReference;
    protected Coding providerQualification;
    // Left null until its getter or a with-method first touches it; equals, hashCode and toString
    // treat null and empty the same.
    protected List<PositiveInt> diagnosisLinkId;
    @XmlElement(required = true)
    protected Coding service;
    protected List<Coding> serviceModifier;
    protected List<Coding> modifier;
    protected List<Coding> programCode;
    // This Date is the type declared alongside this class; whether both servicedDate and
    // servicedPeriod may be set at once is not checked here.
    protected Date servicedDate;
    protected Period servicedPeriod;
    protected Coding place;
    protected SimpleQuantity quantity;
    protected Money unitPrice;
    protected Decimal factor;
    protected Decimal points;
    protected Money net;
    protected List<Reference> udi;
    protected Coding bodySite;
    protected List<Coding> subSite;
    protected List<PositiveInt> noteNumber;
    protected List<ExplanationOfBenefitAdjudication> adjudication;
    protected List<ExplanationOfBenefitDetail> detail;
    protected ExplanationOfBenefitProsthesis prosthesis;

    /**
     * Gets the value of the sequence property.
     *
     * @return possible object is
     * {@link PositiveInt }
     */
    public PositiveInt getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the sequence property.
     *
     * @param value allowed object is
     *              {@link PositiveInt }
     */
    public void setSequence(PositiveInt value) {
        this.sequence = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     * {@link Coding }
     */
    public Coding getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link Coding }
     */
    public void setType(Coding value) {
        this.type = value;
    }

    /**
     * Gets the value of the providerIdentifier property.
     *
     * @return possible object is
     * {@link Identifier }
     */
    public Identifier getProviderIdentifier() {
        return providerIdentifier;
    }

    /**
     * Sets the value of the providerIdentifier property.
     *
     * @param value allowed object is
     *              {@link Identifier }
     */
    public void setProviderIdentifier(Identifier value) {
        this.providerIdentifier = value;
    }

    /**
     * Gets the value of the providerReference property.
     *
     * @return possible object is
     * {@link Reference }
     */
    public Reference getProviderReference() {
        return providerReference;
    }

    /**
     * Sets the value of the providerReference property.
     *
     * @param value allowed object is
     *              {@link Reference }
     */
    public void setProviderReference(Reference value) {
        this.providerReference = value;
    }

    /**
     * Gets the value of the supervisorIdentifier property.
     *
     * @return possible object is
     * {@link Identifier }
     */
    public Identifier getSupervisorIdentifier() {
        return supervisorIdentifier;
    }

    /**
     * Sets the value of the supervisorIdentifier property.
     *
     * @param value allowed object is
     *              {@link Identifier }
     */
    public void setSupervisorIdentifier(Identifier value) {
        this.supervisorIdentifier = value;
    }

    /**
     * Gets the value of the supervisorReference property.
     *
     * @return possible object is
     * {@link Reference }
     */
    public Reference getSupervisorReference() {
        return supervisorReference;
    }

    /**
     * Sets the value of the supervisorReference property.
     *
     * @param value allowed object is
     *              {@link Reference }
     */
    public void setSupervisorReference(Reference value) {
        this.supervisorReference = value;
    }

    /**
     * Gets the value of the providerQualification property.
     *
     * @return possible object is
     * {@link Coding }
     */
    public Coding getProviderQualification() {
        return providerQualification;
    }

    /**
     * Sets the value of the providerQualification property.
     *
     * @param value allowed object is
     *              {@link Coding }
     */
    public void setProviderQualification(Coding value) {
        this.providerQualification = value;
    }

    /**
     * Gets the value of the diagnosisLinkId property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the diagnosisLinkId property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDiagnosisLinkId().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PositiveInt }
     */
    public List<PositiveInt> getDiagnosisLinkId() {
        // The list is created lazily on first access and stored, so this getter never returns
        // null, but calling it leaves an empty list in place of null.
        if (diagnosisLinkId == null) {
            diagnosisLinkId = new ArrayList<PositiveInt>();
        }
        return this.diagnosisLinkId;
    }

    /**
     * Gets the value of the service property.
     *
     * @return possible object is
     * {@link Coding }
     */
    public Coding getService() {
        return service;
    }

    /**
     * Sets the value of the service property.
     *
     * @param value allowed object is
     *              {@link Coding }
     */
    public void setService(Coding value) {
        this.service = value;
    }

    /**
     * Gets the value of the serviceModifier property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the serviceModifier property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getServiceModifier().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     */
    public List<Coding> getServiceModifier() {
        if (serviceModifier == null) {
            serviceModifier = new ArrayList<Coding>();
        }
        return this.serviceModifier;
    }

    /**
     * Gets the value of the modifier property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the modifier property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModifier().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     */
    public List<Coding> getModifier() {
        if (modifier == null) {
            modifier = new ArrayList<Coding>();
        }
        return this.modifier;
    }

    /**
     * Gets the value of the programCode property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the programCode property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProgramCode().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     */
    public List<Coding> getProgramCode() {
        if (programCode == null) {
            programCode = new ArrayList<Coding>();
        }
        return this.programCode;
    }

    /**
     * Gets the value of the servicedDate property.
     *
     * @return possible object is
     * {@link Date }
     */
    public Date getServicedDate() {
        return servicedDate;
    }

    /**
     * Sets the value of the servicedDate property.
     *
     * @param value allowed object is
     *              {@link Date }
     */
    public void setServicedDate(Date value) {
        this.servicedDate = value;
    }

    /**
     * Gets the value of the servicedPeriod property.
     *
     * @return possible object is
     * {@link Period }
     */
    public Period getServicedPeriod() {
        return servicedPeriod;
    }

    /**
     * Sets the value of the servicedPeriod property.
     *
     * @param value allowed object is
     *              {@link Period }
     */
    public void setServicedPeriod(Period value) {
        this.servicedPeriod = value;
    }

    /**
     * Gets the value of the place property.
     *
     * @return possible object is
     * {@link Coding }
     */
    public Coding getPlace() {
        return place;
    }

    /**
     * Sets the value of the place property.
     *
     * @param value allowed object is
     *              {@link Coding }
     */
    public void setPlace(Coding value) {
        this.place = value;
    }

    /**
     * Gets the value of the quantity property.
     *
     * @return possible object is
     * {@link SimpleQuantity }
     */
    public SimpleQuantity getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     *
     * @param value allowed object is
     *              {@link SimpleQuantity }
     */
    public void setQuantity(SimpleQuantity value) {
        this.quantity = value;
    }

    /**
     * Gets the value of the unitPrice property.
     *
     * @return possible object is
     * {@link Money }
     */
    public Money getUnitPrice() {
        return unitPrice;
    }

    /**
     * Sets the value of the unitPrice property.
     *
     * @param value allowed object is
     *              {@link Money }
     */
    public void setUnitPrice(Money value) {
        this.unitPrice = value;
    }

    /**
     * Gets the value of the factor property.
     *
     * @return possible object is
     * {@link Decimal }
     */
    public Decimal getFactor() {
        return factor;
    }

    /**
     * Sets the value of the factor property.
     *
     * @param value allowed object is
     *              {@link Decimal }
     */
    public void setFactor(Decimal value) {
        this.factor = value;
    }

    /**
     * Gets the value of the points property.
     *
     * @return possible object is
     * {@link Decimal }
     */
    public Decimal getPoints() {
        return points;
    }

    /**
     * Sets the value of the points property.
     *
     * @param value allowed object is
     *              {@link Decimal }
     */
    public void setPoints(Decimal value) {
        this.points = value;
    }

    /**
     * Gets the value of the net property.
     *
     * @return possible object is
     * {@link Money }
     */
    public Money getNet() {
        return net;
    }

    /**
     * Sets the value of the net property.
     *
     * @param value allowed object is
     *              {@link Money }
     */
    public void setNet(Money value) {
        this.net = value;
    }

    /**
     * Gets the value of the udi property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the udi property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUdi().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Reference }
     */
    public List<Reference> getUdi() {
        if (udi == null) {
            udi = new ArrayList<Reference>();
        }
        return this.udi;
    }

    /**
     * Gets the value of the bodySite property.
     *
     * @return possible object is
     * {@link Coding }
     */
    public Coding getBodySite() {
        return bodySite;
    }

    /**
     * Sets the value of the bodySite property.
     *
     * @param value allowed object is
     *              {@link Coding }
     */
    public void setBodySite(Coding value) {
        this.bodySite = value;
    }

    /**
     * Gets the value of the subSite property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the subSite property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSubSite().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     */
    public List<Coding> getSubSite() {
        if (subSite == null) {
            subSite = new ArrayList<Coding>();
        }
        return this.subSite;
    }

    /**
     * Gets the value of the noteNumber property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the noteNumber property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNoteNumber().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PositiveInt }
     */
    public List<PositiveInt> getNoteNumber() {
        if (noteNumber == null) {
            noteNumber = new ArrayList<PositiveInt>();
        }
        return this.noteNumber;
    }

    /**
     * Gets the value of the adjudication property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the adjudication property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAdjudication().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ExplanationOfBenefitAdjudication }
     */
    public List<ExplanationOfBenefitAdjudication> getAdjudication() {
        if (adjudication == null) {
            adjudication = new ArrayList<ExplanationOfBenefitAdjudication>();
        }
        return this.adjudication;
    }

    /**
     * Gets the value of the detail property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the detail property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDetail().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ExplanationOfBenefitDetail }
     */
    public List<ExplanationOfBenefitDetail> getDetail() {
        if (detail == null) {
            detail = new ArrayList<ExplanationOfBenefitDetail>();
        }
        return this.detail;
    }

    /**
     * Gets the value of the prosthesis property.
     *
     * @return possible object is
     * {@link ExplanationOfBenefitProsthesis }
     */
    public ExplanationOfBenefitProsthesis getProsthesis() {
        return prosthesis;
    }

    /**
     * Sets the value of the prosthesis property.
     *
     * @param value allowed object is
     *              {@link ExplanationOfBenefitProsthesis }
     */
    public void setProsthesis(ExplanationOfBenefitProsthesis value) {
        this.prosthesis = value;
    }

    // Builder-style setter: it replaces the current value, accepts null, and returns this item so
    // calls can be chained.
    public ExplanationOfBenefitItem withSequence(PositiveInt value) {
        setSequence(value);
        return this;
    }

    public ExplanationOfBenefitItem withType(Coding value) {
        setType(value);
        return this;
    }

    public ExplanationOfBenefitItem withProviderIdentifier(Identifier value) {
        setProviderIdentifier(value);
        return this;
    }

    public ExplanationOfBenefitItem withProviderReference(Reference value) {
        setProviderReference(value);
        return this;
    }

    public ExplanationOfBenefitItem withSupervisorIdentifier(Identifier value) {
        setSupervisorIdentifier(value);
        return this;
    }

    public ExplanationOfBenefitItem withSupervisorReference(Reference value) {
        setSupervisorReference(value);
        return this;
    }

    public ExplanationOfBenefitItem withProviderQualification(Coding value) {
        setProviderQualification(value);
        return this;
    }

    // A null array adds nothing; null entries inside the array are added as they are.
    public ExplanationOfBenefitItem withDiagnosisLinkId(PositiveInt... values) {
        if (values!= null) {
            for (PositiveInt value: values) {
                getDiagnosisLinkId().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise every element is appended after any existing
    // entries, so repeated calls accumulate rather than replace.
    public ExplanationOfBenefitItem withDiagnosisLinkId(Collection<PositiveInt> values) {
        if (values!= null) {
            getDiagnosisLinkId().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitItem withService(Coding value) {
        setService(value);
        return this;
    }

    public ExplanationOfBenefitItem withServiceModifier(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getServiceModifier().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitItem withServiceModifier(Collection<Coding> values) {
        if (values!= null) {
            getServiceModifier().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitItem withModifier(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getModifier().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitItem withModifier(Collection<Coding> values) {
        if (values!= null) {
            getModifier().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitItem withProgramCode(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getProgramCode().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitItem withProgramCode(Collection<Coding> values) {
        if (values!= null) {
            getProgramCode().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitItem withServicedDate(Date value) {
        setServicedDate(value);
        return this;
    }

    public ExplanationOfBenefitItem withServicedPeriod(Period value) {
        setServicedPeriod(value);
        return this;
    }

    public ExplanationOfBenefitItem withPlace(Coding value) {
        setPlace(value);
        return this;
    }

    public ExplanationOfBenefitItem withQuantity(SimpleQuantity value) {
        setQuantity(value);
        return this;
    }

    public ExplanationOfBenefitItem withUnitPrice(Money value) {
        setUnitPrice(value);
        return this;
    }

    public ExplanationOfBenefitItem withFactor(Decimal value) {
        setFactor(value);
        return this;
    }

    public ExplanationOfBenefitItem withPoints(Decimal value) {
        setPoints(value);
        return this;
    }

    public ExplanationOfBenefitItem withNet(Money value) {
        setNet(value);
        return this;
    }

    public ExplanationOfBenefitItem withUdi(Reference... values) {
        if (values!= null) {
            for (Reference value: values) {
                getUdi().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitItem withUdi(Collection<Reference> values) {
        if (values!= null) {
            getUdi().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitItem withBodySite(Coding value) {
        setBodySite(value);
        return this;
    }

    public ExplanationOfBenefitItem withSubSite(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getSubSite().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitItem withSubSite(Collection<Coding> values) {
        if (values!= null) {
            getSubSite().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitItem withNoteNumber(PositiveInt... values) {
        if (values!= null) {
            for (PositiveInt value: values) {
                getNoteNumber().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitItem withNoteNumber(Collection<PositiveInt> values) {
        if (values!= null) {
            getNoteNumber().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitItem withAdjudication(ExplanationOfBenefitAdjudication... values) {
        if (values!= null) {
            for (ExplanationOfBenefitAdjudication value: values) {
                getAdjudication().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitItem withAdjudication(Collection<ExplanationOfBenefitAdjudication> values) {
        if (values!= null) {
            getAdjudication().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitItem withDetail(ExplanationOfBenefitDetail... values) {
        if (values!= null) {
            for (ExplanationOfBenefitDetail value: values) {
                getDetail().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitItem withDetail(Collection<ExplanationOfBenefitDetail> values) {
        if (values!= null) {
            getDetail().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitItem withProsthesis(ExplanationOfBenefitProsthesis value) {
        setProsthesis(value);
        return this;
    }

    // Adds to the inherited modifierExtension list, returning this item rather than the base type
    // so chaining keeps the subclass type.
    public ExplanationOfBenefitItem withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitItem withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Adds to the inherited extension list; as with the other list builders, a null array adds
    // nothing.
    public ExplanationOfBenefitItem withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitItem withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    /**
     * A unique id for the element
     */
    public ExplanationOfBenefitItem withId(java.lang.String value) {
        setId(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The instanceof test comes first, so a null argument returns false without a
        // NullPointerException.
        if (!(object instanceof ExplanationOfBenefitItem)) {
            return false;
        }
        // The identity shortcut comes after the type test and before any field comparison, so
        // comparing an item with itself is cheap.
        if (this == object) {
            return true;
        }
        // Inherited fields are compared first; any change to the order of property checks below
        // affects only which difference is found first, not the result.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail because the instanceof test above already returned false for any
        // other type.
        final ExplanationOfBenefitItem that = ((ExplanationOfBenefitItem) object);
        {
            PositiveInt lhsSequence;
            lhsSequence = this.getSequence();
            PositiveInt rhsSequence;
            rhsSequence = that.getSequence();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "sequence", lhsSequence), LocatorUtils.property(thatLocator, "sequence", rhsSequence), lhsSequence, rhsSequence)) {
                return false;
            }
        }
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
            Identifier lhsSupervisorIdentifier;
            lhsSupervisorIdentifier = this.getSupervisorIdentifier();
            Identifier rhsSupervisorIdentifier;
            rhsSupervisorIdentifier = that.getSupervisorIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "supervisorIdentifier", lhsSupervisorIdentifier), LocatorUtils.property(thatLocator, "supervisorIdentifier", rhsSupervisorIdentifier), lhsSupervisorIdentifier, rhsSupervisorIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsSupervisorReference;
            lhsSupervisorReference = this.getSupervisorReference();
            Reference rhsSupervisorReference;
            rhsSupervisorReference = that.getSupervisorReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "supervisorReference", lhsSupervisorReference), LocatorUtils.property(thatLocator, "supervisorReference", rhsSupervisorReference), lhsSupervisorReference, rhsSupervisorReference)) {
                return false;
            }
        }
        {
            Coding lhsProviderQualification;
            lhsProviderQualification = this.getProviderQualification();
            Coding rhsProviderQualification;
            rhsProviderQualification = that.getProviderQualification();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "providerQualification", lhsProviderQualification), LocatorUtils.property(thatLocator, "providerQualification", rhsProviderQualification), lhsProviderQualification, rhsProviderQualification)) {
                return false;
            }
        }
        {
            List<PositiveInt> lhsDiagnosisLinkId;
            // A list that was never created and one that is empty both become null here, so an
            // item whose getter was merely called still equals one that never touched the list;
            // the same null-or-empty folding is used for every list property below.
            lhsDiagnosisLinkId = ((this.diagnosisLinkId!= null)&&(!this.diagnosisLinkId.isEmpty())?this.getDiagnosisLinkId():null);
            List<PositiveInt> rhsDiagnosisLinkId;
            // The other side is read the same way, through its field first, so comparing never
            // creates empty lists on either object.
            rhsDiagnosisLinkId = ((that.diagnosisLinkId!= null)&&(!that.diagnosisLinkId.isEmpty())?that.getDiagnosisLinkId():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "diagnosisLinkId", lhsDiagnosisLinkId), LocatorUtils.property(thatLocator, "diagnosisLinkId", rhsDiagnosisLinkId), lhsDiagnosisLinkId, rhsDiagnosisLinkId)) {
                return false;
            }
        }
        {
            Coding lhsService;
            lhsService = this.getService();
            Coding rhsService;
            rhsService = that.getService();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "service", lhsService), LocatorUtils.property(thatLocator, "service", rhsService), lhsService, rhsService)) {
                return false;
            }
        }
        {
            List<Coding> lhsServiceModifier;
            lhsServiceModifier = ((this.serviceModifier!= null)&&(!this.serviceModifier.isEmpty())?this.getServiceModifier():null);
            List<Coding> rhsServiceModifier;
            rhsServiceModifier = ((that.serviceModifier!= null)&&(!that.serviceModifier.isEmpty())?that.getServiceModifier():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "serviceModifier", lhsServiceModifier), LocatorUtils.property(thatLocator, "serviceModifier", rhsServiceModifier), lhsServiceModifier, rhsServiceModifier)) {
                return false;
            }
        }
        {
            List<Coding> lhsModifier;
            lhsModifier = ((this.modifier!= null)&&(!this.modifier.isEmpty())?this.getModifier():null);
            List<Coding> rhsModifier;
            rhsModifier = ((that.modifier!= null)&&(!that.modifier.isEmpty())?that.getModifier():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "modifier", lhsModifier), LocatorUtils.property(thatLocator, "modifier", rhsModifier), lhsModifier, rhsModifier)) {
                return false;
            }
        }
        {
            List<Coding> lhsProgramCode;
            lhsProgramCode = ((this.programCode!= null)&&(!this.programCode.isEmpty())?this.getProgramCode():null);
            List<Coding> rhsProgramCode;
            rhsProgramCode = ((that.programCode!= null)&&(!that.programCode.isEmpty())?that.getProgramCode():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "programCode", lhsProgramCode), LocatorUtils.property(thatLocator, "programCode", rhsProgramCode), lhsProgramCode, rhsProgramCode)) {
                return false;
            }
        }
        {
            Date lhsServicedDate;
            lhsServicedDate = this.getServicedDate();
            Date rhsServicedDate;
            rhsServicedDate = that.getServicedDate();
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
            Coding lhsPlace;
            lhsPlace = this.getPlace();
            Coding rhsPlace;
            rhsPlace = that.getPlace();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "place", lhsPlace), LocatorUtils.property(thatLocator, "place", rhsPlace), lhsPlace, rhsPlace)) {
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
            if (!strategy.equals(LocatorUtils.property(thisLocator, "net", lhsNet), LocatorUtils.property(thatLocator, "net", rhsNet), lhsNet, rhsNet)) {
                return false;
            }
        }
        {
            List<Reference> lhsUdi;
            lhsUdi = ((this.udi!= null)&&(!this.udi.isEmpty())?this.getUdi():null);
            List<Reference> rhsUdi;
            rhsUdi = ((that.udi!= null)&&(!that.udi.isEmpty())?that.getUdi():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "udi", lhsUdi), LocatorUtils.property(thatLocator, "udi", rhsUdi), lhsUdi, rhsUdi)) {
                return false;
            }
        }
        {
            Coding lhsBodySite;
            lhsBodySite = this.getBodySite();
            Coding rhsBodySite;
            rhsBodySite = that.getBodySite();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "bodySite", lhsBodySite), LocatorUtils.property(thatLocator, "bodySite", rhsBodySite), lhsBodySite, rhsBodySite)) {
                return false;
            }
        }
        {
            List<Coding> lhsSubSite;
            lhsSubSite = ((this.subSite!= null)&&(!this.subSite.isEmpty())?this.getSubSite():null);
            List<Coding> rhsSubSite;
            rhsSubSite = ((that.subSite!= null)&&(!that.subSite.isEmpty())?that.getSubSite():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "subSite", lhsSubSite), LocatorUtils.property(thatLocator, "subSite", rhsSubSite), lhsSubSite, rhsSubSite)) {
                return false;
            }
        }
        {
            List<PositiveInt> lhsNoteNumber;
            lhsNoteNumber = ((this.noteNumber!= null)&&(!this.noteNumber.isEmpty())?this.getNoteNumber():null);
            List<PositiveInt> rhsNoteNumber;
            rhsNoteNumber = ((that.noteNumber!= null)&&(!that.noteNumber.isEmpty())?that.getNoteNumber():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "noteNumber", lhsNoteNumber), LocatorUtils.property(thatLocator, "noteNumber", rhsNoteNumber), lhsNoteNumber, rhsNoteNumber)) {
                return false;
            }
        }
        {
            List<ExplanationOfBenefitAdjudication> lhsAdjudication;
            lhsAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty())?this.getAdjudication():null);
            List<ExplanationOfBenefitAdjudication> rhsAdjudication;
            rhsAdjudication = ((that.adjudication!= null)&&(!that.adjudication.isEmpty())?that.getAdjudication():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "adjudication", lhsAdjudication), LocatorUtils.property(thatLocator, "adjudication", rhsAdjudication), lhsAdjudication, rhsAdjudication)) {
                return false;
            }
        }
        {
            List<ExplanationOfBenefitDetail> lhsDetail;
            lhsDetail = ((this.detail!= null)&&(!this.detail.isEmpty())?this.getDetail():null);
            List<ExplanationOfBenefitDetail> rhsDetail;
            rhsDetail = ((that.detail!= null)&&(!that.detail.isEmpty())?that.getDetail():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "detail", lhsDetail), LocatorUtils.property(thatLocator, "detail", rhsDetail), lhsDetail, rhsDetail)) {
                return false;
            }
        }
        {
            ExplanationOfBenefitProsthesis lhsProsthesis;
            lhsProsthesis = this.getProsthesis();
            ExplanationOfBenefitProsthesis rhsProsthesis;
            rhsProsthesis = that.getProsthesis();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "prosthesis", lhsProsthesis), LocatorUtils.property(thatLocator, "prosthesis", rhsProsthesis), lhsProsthesis, rhsProsthesis)) {
                return false;
            }
        }
        // All properties matched under the given strategy, including lists that count as equal
        // because both were null or empty.
        return true;
    }

    // Delegates with null locators and the shared JAXB strategy, so plain equals and the locator
    // form always agree.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash starts from the inherited fields, and each property below is folded in, in the
        // same order as equals checks them.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            PositiveInt theSequence;
            theSequence = this.getSequence();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "sequence", theSequence), currentHashCode, theSequence);
        }
        {
            Coding theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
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
            Identifier theSupervisorIdentifier;
            theSupervisorIdentifier = this.getSupervisorIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "supervisorIdentifier", theSupervisorIdentifier), currentHashCode, theSupervisorIdentifier);
        }
        {
            Reference theSupervisorReference;
            theSupervisorReference = this.getSupervisorReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "supervisorReference", theSupervisorReference), currentHashCode, theSupervisorReference);
        }
        {
            Coding theProviderQualification;
            theProviderQualification = this.getProviderQualification();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "providerQualification", theProviderQualification), currentHashCode, theProviderQualification);
        }
        {
            List<PositiveInt> theDiagnosisLinkId;
            // Hashing folds null and empty lists to null exactly as equals does; if either method
            // stopped doing so, two equal items could get different hash codes.
            theDiagnosisLinkId = ((this.diagnosisLinkId!= null)&&(!this.diagnosisLinkId.isEmpty())?this.getDiagnosisLinkId():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "diagnosisLinkId", theDiagnosisLinkId), currentHashCode, theDiagnosisLinkId);
        }
        {
            Coding theService;
            theService = this.getService();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "service", theService), currentHashCode, theService);
        }
        {
            List<Coding> theServiceModifier;
            theServiceModifier = ((this.serviceModifier!= null)&&(!this.serviceModifier.isEmpty())?this.getServiceModifier():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "serviceModifier", theServiceModifier), currentHashCode, theServiceModifier);
        }
        {
            List<Coding> theModifier;
            theModifier = ((this.modifier!= null)&&(!this.modifier.isEmpty())?this.getModifier():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "modifier", theModifier), currentHashCode, theModifier);
        }
        {
            List<Coding> theProgramCode;
            theProgramCode = ((this.programCode!= null)&&(!this.programCode.isEmpty())?this.getProgramCode():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "programCode", theProgramCode), currentHashCode, theProgramCode);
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
            Coding thePlace;
            thePlace = this.getPlace();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "place", thePlace), currentHashCode, thePlace);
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
        {
            List<Reference> theUdi;
            theUdi = ((this.udi!= null)&&(!this.udi.isEmpty())?this.getUdi():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "udi", theUdi), currentHashCode, theUdi);
        }
        {
            Coding theBodySite;
            theBodySite = this.getBodySite();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "bodySite", theBodySite), currentHashCode, theBodySite);
        }
        {
            List<Coding> theSubSite;
            theSubSite = ((this.subSite!= null)&&(!this.subSite.isEmpty())?this.getSubSite():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "subSite", theSubSite), currentHashCode, theSubSite);
        }
        {
            List<PositiveInt> theNoteNumber;
            theNoteNumber = ((this.noteNumber!= null)&&(!this.noteNumber.isEmpty())?this.getNoteNumber():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "noteNumber", theNoteNumber), currentHashCode, theNoteNumber);
        }
        {
            List<ExplanationOfBenefitAdjudication> theAdjudication;
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty())?this.getAdjudication():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "adjudication", theAdjudication), currentHashCode, theAdjudication);
        }
        {
            List<ExplanationOfBenefitDetail> theDetail;
            theDetail = ((this.detail!= null)&&(!this.detail.isEmpty())?this.getDetail():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "detail", theDetail), currentHashCode, theDetail);
        }
        {
            ExplanationOfBenefitProsthesis theProsthesis;
            theProsthesis = this.getProsthesis();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "prosthesis", theProsthesis), currentHashCode, theProsthesis);
        }
        return currentHashCode;
    }

    // Uses the shared JAXB hash strategy with a null locator, matching the strategy that plain
    // equals uses.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // A new builder is filled on each call, so toString holds no state between calls.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The start and end markers wrap the fields so nested elements print as one bracketed unit.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are printed before this type's own properties.
        super.appendFields(locator, buffer, strategy);
        {
            PositiveInt theSequence;
            theSequence = this.getSequence();
            strategy.appendField(locator, this, "sequence", buffer, theSequence);
        }
        {
            Coding theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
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
            Identifier theSupervisorIdentifier;
            theSupervisorIdentifier = this.getSupervisorIdentifier();
            strategy.appendField(locator, this, "supervisorIdentifier", buffer, theSupervisorIdentifier);
        }
        {
            Reference theSupervisorReference;
            theSupervisorReference = this.getSupervisorReference();
            strategy.appendField(locator, this, "supervisorReference", buffer, theSupervisorReference);
        }
        {
            Coding theProviderQualification;
            theProviderQualification = this.getProviderQualification();
            strategy.appendField(locator, this, "providerQualification", buffer, theProviderQualification);
        }
        {
            List<PositiveInt> theDiagnosisLinkId;
            // Empty lists print as absent here, matching equals and hashCode, so toString cannot
            // tell an untouched list from a cleared one.
            theDiagnosisLinkId = ((this.diagnosisLinkId!= null)&&(!this.diagnosisLinkId.isEmpty())?this.getDiagnosisLinkId():null);
            strategy.appendField(locator, this, "diagnosisLinkId", buffer, theDiagnosisLinkId);
        }
        {
            Coding theService;
            theService = this.getService();
            strategy.appendField(locator, this, "service", buffer, theService);
        }
        {
            List<Coding> theServiceModifier;
            theServiceModifier = ((this.serviceModifier!= null)&&(!this.serviceModifier.isEmpty())?this.getServiceModifier():null);
            strategy.appendField(locator, this, "serviceModifier", buffer, theServiceModifier);
        }
        {
            List<Coding> theModifier;
            theModifier = ((this.modifier!= null)&&(!this.modifier.isEmpty())?this.getModifier():null);
            strategy.appendField(locator, this, "modifier", buffer, theModifier);
        }
        {
            List<Coding> theProgramCode;
            theProgramCode = ((this.programCode!= null)&&(!this.programCode.isEmpty())?this.getProgramCode():null);
            strategy.appendField(locator, this, "programCode", buffer, theProgramCode);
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
            Coding thePlace;
            thePlace = this.getPlace();
            strategy.appendField(locator, this, "place", buffer, thePlace);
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
            strategy.appendField(locator, this, "net", buffer, theNet);
        }
        {
            List<Reference> theUdi;
            theUdi = ((this.udi!= null)&&(!this.udi.isEmpty())?this.getUdi():null);
            strategy.appendField(locator, this, "udi", buffer, theUdi);
        }
        {
            Coding theBodySite;
            theBodySite = this.getBodySite();
            strategy.appendField(locator, this, "bodySite", buffer, theBodySite);
        }
        {
            List<Coding> theSubSite;
            theSubSite = ((this.subSite!= null)&&(!this.subSite.isEmpty())?this.getSubSite():null);
            strategy.appendField(locator, this, "subSite", buffer, theSubSite);
        }
        {
            List<PositiveInt> theNoteNumber;
            theNoteNumber = ((this.noteNumber!= null)&&(!this.noteNumber.isEmpty())?this.getNoteNumber():null);
            strategy.appendField(locator, this, "noteNumber", buffer, theNoteNumber);
        }
        {
            List<ExplanationOfBenefitAdjudication> theAdjudication;
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty())?this.getAdjudication():null);
            strategy.appendField(locator, this, "adjudication", buffer, theAdjudication);
        }
        {
            List<ExplanationOfBenefitDetail> theDetail;
            theDetail = ((this.detail!= null)&&(!this.detail.isEmpty())?this.getDetail():null);
            strategy.appendField(locator, this, "detail", buffer, theDetail);
        }
        {
            ExplanationOfBenefitProsthesis theProsthesis;
            theProsthesis = this.getProsthesis();
            strategy.appendField(locator, this, "prosthesis", buffer, theProsthesis);
        }
        return buffer;
    }

}
