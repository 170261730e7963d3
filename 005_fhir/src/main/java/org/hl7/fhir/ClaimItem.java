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
 * Fields are bound directly rather than through the getters, so the lazy list creation in the
 * getters does not run during unmarshalling, and the element order in the XML follows propOrder;
 * changing that order changes the serialized form.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Claim.Item", propOrder = {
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
    "detail",
    "prosthesis"
})
public class ClaimItem
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Required in the schema, yet the setter accepts null and nothing here checks it before
    // marshalling.
    @XmlElement(required = true)
    protected PositiveInt sequence;
    @XmlElement(required = true)
    protected Coding type;
    protected Identifier providerIdentifier;
    protected Reference providerReference;
    protected Identifier supervisorIdentifier;
    protected Reference supervisorReference;
    protected Coding providerQualification;
    // List fields start as null and are created on first access through their getters; code inside
    // this class that reads a list field directly must allow for null.
    protected java.util.List<PositiveInt> diagnosisLinkId;
    @XmlElement(required = true)
    protected Coding service;
    protected java.util.List<Coding> serviceModifier;
    protected java.util.List<Coding> modifier;
    protected java.util.List<Coding> programCode;
    protected Date servicedDate;
    protected Period servicedPeriod;
    protected Coding place;
    protected SimpleQuantity quantity;
    protected Money unitPrice;
    protected Decimal factor;
    protected Decimal points;
    protected Money net;
    protected java.util.List<Reference> udi;
    protected Coding bodySite;
    protected java.util.List<Coding> subSite;
    protected java.util.List<ClaimDetail> detail;
    protected ClaimProsthesis prosthesis;

    /**
     * Gets the value of the sequence property.
     * 
     * @return
     *     possible object is
     *     {@link PositiveInt }
     *     
     */
    public PositiveInt getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the sequence property.
     * 
     * @param value
     *     allowed object is
     *     {@link PositiveInt }
     *     
     */
    public void setSequence(PositiveInt value) {
        this.sequence = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getType() {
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
        this.type = value;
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
     * Gets the value of the supervisorIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getSupervisorIdentifier() {
        return supervisorIdentifier;
    }

    /**
     * Sets the value of the supervisorIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setSupervisorIdentifier(Identifier value) {
        this.supervisorIdentifier = value;
    }

    /**
     * Gets the value of the supervisorReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getSupervisorReference() {
        return supervisorReference;
    }

    /**
     * Sets the value of the supervisorReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setSupervisorReference(Reference value) {
        this.supervisorReference = value;
    }

    /**
     * Gets the value of the providerQualification property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getProviderQualification() {
        return providerQualification;
    }

    /**
     * Sets the value of the providerQualification property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setProviderQualification(Coding value) {
        this.providerQualification = value;
    }

    /**
     * Gets the value of the diagnosisLinkId property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the diagnosisLinkId property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDiagnosisLinkId().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PositiveInt }
     * 
     * 
     */
    public java.util.List<PositiveInt> getDiagnosisLinkId() {
        // The list is created on first access, so the getter never returns null and callers can
        // add to the result directly.
        if (diagnosisLinkId == null) {
            diagnosisLinkId = new ArrayList<PositiveInt>();
        }
        return this.diagnosisLinkId;
    }

    /**
     * Gets the value of the service property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getService() {
        return service;
    }

    /**
     * Sets the value of the service property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setService(Coding value) {
        this.service = value;
    }

    /**
     * Gets the value of the serviceModifier property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the serviceModifier property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getServiceModifier().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getServiceModifier() {
        if (serviceModifier == null) {
            serviceModifier = new ArrayList<Coding>();
        }
        return this.serviceModifier;
    }

    /**
     * Gets the value of the modifier property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the modifier property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModifier().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getModifier() {
        if (modifier == null) {
            modifier = new ArrayList<Coding>();
        }
        return this.modifier;
    }

    /**
     * Gets the value of the programCode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the programCode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProgramCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getProgramCode() {
        if (programCode == null) {
            programCode = new ArrayList<Coding>();
        }
        return this.programCode;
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
        this.servicedPeriod = value;
    }

    /**
     * Gets the value of the place property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getPlace() {
        return place;
    }

    /**
     * Sets the value of the place property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setPlace(Coding value) {
        this.place = value;
    }

    /**
     * Gets the value of the quantity property.
     * 
     * @return
     *     possible object is
     *     {@link SimpleQuantity }
     *     
     */
    public SimpleQuantity getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link SimpleQuantity }
     *     
     */
    public void setQuantity(SimpleQuantity value) {
        this.quantity = value;
    }

    /**
     * Gets the value of the unitPrice property.
     * 
     * @return
     *     possible object is
     *     {@link Money }
     *     
     */
    public Money getUnitPrice() {
        return unitPrice;
    }

    /**
     * Sets the value of the unitPrice property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public void setUnitPrice(Money value) {
        this.unitPrice = value;
    }

    /**
     * Gets the value of the factor property.
     * 
     * @return
     *     possible object is
     *     {@link Decimal }
     *     
     */
    public Decimal getFactor() {
        return factor;
    }

    /**
     * Sets the value of the factor property.
     * 
     * @param value
     *     allowed object is
     *     {@link Decimal }
     *     
     */
    public void setFactor(Decimal value) {
        this.factor = value;
    }

    /**
     * Gets the value of the points property.
     * 
     * @return
     *     possible object is
     *     {@link Decimal }
     *     
     */
    public Decimal getPoints() {
        return points;
    }

    /**
     * Sets the value of the points property.
     * 
     * @param value
     *     allowed object is
     *     {@link Decimal }
     *     
     */
    public void setPoints(Decimal value) {
        this.points = value;
    }

    /**
     * Gets the value of the net property.
     * 
     * @return
     *     possible object is
     *     {@link Money }
     *     
     */
    public Money getNet() {
        return net;
    }

    /**
     * Sets the value of the net property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public void setNet(Money value) {
        this.net = value;
    }

    /**
     * Gets the value of the udi property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the udi property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUdi().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Reference }
     * 
     * 
     */
    public java.util.List<Reference> getUdi() {
        if (udi == null) {
            udi = new ArrayList<Reference>();
        }
        return this.udi;
    }

    /**
     * Gets the value of the bodySite property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getBodySite() {
        return bodySite;
    }

    /**
     * Sets the value of the bodySite property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setBodySite(Coding value) {
        this.bodySite = value;
    }

    /**
     * Gets the value of the subSite property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the subSite property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSubSite().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getSubSite() {
        if (subSite == null) {
            subSite = new ArrayList<Coding>();
        }
        return this.subSite;
    }

    /**
     * Gets the value of the detail property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the detail property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDetail().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimDetail }
     * 
     * 
     */
    public java.util.List<ClaimDetail> getDetail() {
        if (detail == null) {
            detail = new ArrayList<ClaimDetail>();
        }
        return this.detail;
    }

    /**
     * Gets the value of the prosthesis property.
     * 
     * @return
     *     possible object is
     *     {@link ClaimProsthesis }
     *     
     */
    public ClaimProsthesis getProsthesis() {
        return prosthesis;
    }

    /**
     * Sets the value of the prosthesis property.
     * 
     * @param value
     *     allowed object is
     *     {@link ClaimProsthesis }
     *     
     */
    public void setProsthesis(ClaimProsthesis value) {
        this.prosthesis = value;
    }

    // Fluent setter that returns this object so calls can be chained; passing null clears the
    // value.
    public ClaimItem withSequence(PositiveInt value) {
        setSequence(value);
        return this;
    }

    public ClaimItem withType(Coding value) {
        setType(value);
        return this;
    }

    public ClaimItem withProviderIdentifier(Identifier value) {
        setProviderIdentifier(value);
        return this;
    }

    public ClaimItem withProviderReference(Reference value) {
        setProviderReference(value);
        return this;
    }

    public ClaimItem withSupervisorIdentifier(Identifier value) {
        setSupervisorIdentifier(value);
        return this;
    }

    public ClaimItem withSupervisorReference(Reference value) {
        setSupervisorReference(value);
        return this;
    }

    public ClaimItem withProviderQualification(Coding value) {
        setProviderQualification(value);
        return this;
    }

    // A null array adds nothing and leaves the list as it was; a null element inside the array is
    // still added. Values are appended to whatever the list already holds, never replacing it.
    public ClaimItem withDiagnosisLinkId(PositiveInt... values) {
        if (values!= null) {
            for (PositiveInt value: values) {
                getDiagnosisLinkId().add(value);
            }
        }
        return this;
    }

    // A null collection adds nothing; otherwise every element is appended after the existing ones,
    // duplicates included.
    public ClaimItem withDiagnosisLinkId(Collection<PositiveInt> values) {
        if (values!= null) {
            getDiagnosisLinkId().addAll(values);
        }
        return this;
    }

    public ClaimItem withService(Coding value) {
        setService(value);
        return this;
    }

    public ClaimItem withServiceModifier(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getServiceModifier().add(value);
            }
        }
        return this;
    }

    public ClaimItem withServiceModifier(Collection<Coding> values) {
        if (values!= null) {
            getServiceModifier().addAll(values);
        }
        return this;
    }

    public ClaimItem withModifier(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getModifier().add(value);
            }
        }
        return this;
    }

    public ClaimItem withModifier(Collection<Coding> values) {
        if (values!= null) {
            getModifier().addAll(values);
        }
        return this;
    }

    public ClaimItem withProgramCode(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getProgramCode().add(value);
            }
        }
        return this;
    }

    public ClaimItem withProgramCode(Collection<Coding> values) {
        if (values!= null) {
            getProgramCode().addAll(values);
        }
        return this;
    }

    public ClaimItem withServicedDate(Date value) {
        setServicedDate(value);
        return this;
    }

    public ClaimItem withServicedPeriod(Period value) {
        setServicedPeriod(value);
        return this;
    }

    public ClaimItem withPlace(Coding value) {
        setPlace(value);
        return this;
    }

    public ClaimItem withQuantity(SimpleQuantity value) {
        setQuantity(value);
        return this;
    }

    public ClaimItem withUnitPrice(Money value) {
        setUnitPrice(value);
        return this;
    }

    public ClaimItem withFactor(Decimal value) {
        setFactor(value);
        return this;
    }

    public ClaimItem withPoints(Decimal value) {
        setPoints(value);
        return this;
    }

    public ClaimItem withNet(Money value) {
        setNet(value);
        return this;
    }

    public ClaimItem withUdi(Reference... values) {
        if (values!= null) {
            for (Reference value: values) {
                getUdi().add(value);
            }
        }
        return this;
    }

    public ClaimItem withUdi(Collection<Reference> values) {
        if (values!= null) {
            getUdi().addAll(values);
        }
        return this;
    }

    public ClaimItem withBodySite(Coding value) {
        setBodySite(value);
        return this;
    }

    public ClaimItem withSubSite(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getSubSite().add(value);
            }
        }
        return this;
    }

    public ClaimItem withSubSite(Collection<Coding> values) {
        if (values!= null) {
            getSubSite().addAll(values);
        }
        return this;
    }

    public ClaimItem withDetail(ClaimDetail... values) {
        if (values!= null) {
            for (ClaimDetail value: values) {
                getDetail().add(value);
            }
        }
        return this;
    }

    public ClaimItem withDetail(Collection<ClaimDetail> values) {
        if (values!= null) {
            getDetail().addAll(values);
        }
        return this;
    }

    public ClaimItem withProsthesis(ClaimProsthesis value) {
        setProsthesis(value);
        return this;
    }

    // Overridden so that chaining from a ClaimItem keeps the ClaimItem return type; values are
    // appended to the inherited list and a null array adds nothing.
    @Override
    public ClaimItem withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public ClaimItem withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    @Override
    public ClaimItem withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public ClaimItem withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Returns this object as a ClaimItem so inherited setters can be chained with the item's own.
    @Override
    public ClaimItem withId(java.lang.String value) {
        setId(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type check comes before the identity check and also rejects null, since null is
        // never an instance of ClaimItem.
        if (!(object instanceof ClaimItem)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields from the base element are compared first; any difference there ends the
        // comparison before the item's own fields are read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClaimItem that = ((ClaimItem) object);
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
            java.util.List<PositiveInt> lhsDiagnosisLinkId;
            // A null list and an empty list are both mapped to null before comparing, so an item
            // whose list was never touched equals one whose list was fetched by its getter and
            // left empty; the field is read directly so the comparison does not create a list as a
            // side effect.
            lhsDiagnosisLinkId = ((this.diagnosisLinkId!= null)&&(!this.diagnosisLinkId.isEmpty()))?this.getDiagnosisLinkId():null;
            java.util.List<PositiveInt> rhsDiagnosisLinkId;
            rhsDiagnosisLinkId = ((that.diagnosisLinkId!= null)&&(!that.diagnosisLinkId.isEmpty()))?that.getDiagnosisLinkId():null;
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
            java.util.List<Coding> lhsServiceModifier;
            lhsServiceModifier = ((this.serviceModifier!= null)&&(!this.serviceModifier.isEmpty()))?this.getServiceModifier():null;
            java.util.List<Coding> rhsServiceModifier;
            rhsServiceModifier = ((that.serviceModifier!= null)&&(!that.serviceModifier.isEmpty()))?that.getServiceModifier():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "serviceModifier", lhsServiceModifier), LocatorUtils.property(thatLocator, "serviceModifier", rhsServiceModifier), lhsServiceModifier, rhsServiceModifier)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsModifier;
            lhsModifier = ((this.modifier!= null)&&(!this.modifier.isEmpty()))?this.getModifier():null;
            java.util.List<Coding> rhsModifier;
            rhsModifier = ((that.modifier!= null)&&(!that.modifier.isEmpty()))?that.getModifier():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "modifier", lhsModifier), LocatorUtils.property(thatLocator, "modifier", rhsModifier), lhsModifier, rhsModifier)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsProgramCode;
            lhsProgramCode = ((this.programCode!= null)&&(!this.programCode.isEmpty()))?this.getProgramCode():null;
            java.util.List<Coding> rhsProgramCode;
            rhsProgramCode = ((that.programCode!= null)&&(!that.programCode.isEmpty()))?that.getProgramCode():null;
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
            java.util.List<Reference> lhsUdi;
            lhsUdi = ((this.udi!= null)&&(!this.udi.isEmpty()))?this.getUdi():null;
            java.util.List<Reference> rhsUdi;
            rhsUdi = ((that.udi!= null)&&(!that.udi.isEmpty()))?that.getUdi():null;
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
            java.util.List<Coding> lhsSubSite;
            lhsSubSite = ((this.subSite!= null)&&(!this.subSite.isEmpty()))?this.getSubSite():null;
            java.util.List<Coding> rhsSubSite;
            rhsSubSite = ((that.subSite!= null)&&(!that.subSite.isEmpty()))?that.getSubSite():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "subSite", lhsSubSite), LocatorUtils.property(thatLocator, "subSite", rhsSubSite), lhsSubSite, rhsSubSite)) {
                return false;
            }
        }
        {
            java.util.List<ClaimDetail> lhsDetail;
            lhsDetail = ((this.detail!= null)&&(!this.detail.isEmpty()))?this.getDetail():null;
            java.util.List<ClaimDetail> rhsDetail;
            rhsDetail = ((that.detail!= null)&&(!that.detail.isEmpty()))?that.getDetail():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "detail", lhsDetail), LocatorUtils.property(thatLocator, "detail", rhsDetail), lhsDetail, rhsDetail)) {
                return false;
            }
        }
        {
            ClaimProsthesis lhsProsthesis;
            lhsProsthesis = this.getProsthesis();
            ClaimProsthesis rhsProsthesis;
            rhsProsthesis = that.getProsthesis();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "prosthesis", lhsProsthesis), LocatorUtils.property(thatLocator, "prosthesis", rhsProsthesis), lhsProsthesis, rhsProsthesis)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Plain equality uses the JAXB strategy with no locators, comparing all fields by value
        // rather than by identity.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The inherited fields seed the hash, and each field below is folded in by the strategy in
        // declaration order, so reordering these blocks changes the resulting value.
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
            java.util.List<PositiveInt> theDiagnosisLinkId;
            // The hash treats a null and an empty list alike, matching equals, so two items that
            // compare equal also hash equal even when only one of them has had this getter called.
            theDiagnosisLinkId = ((this.diagnosisLinkId!= null)&&(!this.diagnosisLinkId.isEmpty()))?this.getDiagnosisLinkId():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "diagnosisLinkId", theDiagnosisLinkId), currentHashCode, theDiagnosisLinkId);
        }
        {
            Coding theService;
            theService = this.getService();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "service", theService), currentHashCode, theService);
        }
        {
            java.util.List<Coding> theServiceModifier;
            theServiceModifier = ((this.serviceModifier!= null)&&(!this.serviceModifier.isEmpty()))?this.getServiceModifier():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "serviceModifier", theServiceModifier), currentHashCode, theServiceModifier);
        }
        {
            java.util.List<Coding> theModifier;
            theModifier = ((this.modifier!= null)&&(!this.modifier.isEmpty()))?this.getModifier():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "modifier", theModifier), currentHashCode, theModifier);
        }
        {
            java.util.List<Coding> theProgramCode;
            theProgramCode = ((this.programCode!= null)&&(!this.programCode.isEmpty()))?this.getProgramCode():null;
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
            java.util.List<Reference> theUdi;
            theUdi = ((this.udi!= null)&&(!this.udi.isEmpty()))?this.getUdi():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "udi", theUdi), currentHashCode, theUdi);
        }
        {
            Coding theBodySite;
            theBodySite = this.getBodySite();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "bodySite", theBodySite), currentHashCode, theBodySite);
        }
        {
            java.util.List<Coding> theSubSite;
            theSubSite = ((this.subSite!= null)&&(!this.subSite.isEmpty()))?this.getSubSite():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "subSite", theSubSite), currentHashCode, theSubSite);
        }
        {
            java.util.List<ClaimDetail> theDetail;
            theDetail = ((this.detail!= null)&&(!this.detail.isEmpty()))?this.getDetail():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "detail", theDetail), currentHashCode, theDetail);
        }
        {
            ClaimProsthesis theProsthesis;
            theProsthesis = this.getProsthesis();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "prosthesis", theProsthesis), currentHashCode, theProsthesis);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Uses the same field set and empty-list rule as equals, keeping the hash contract between
        // the two.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // The strategy writes the start marker, every field in order, then the end marker into one
        // buffer.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written before this item's own fields, in the same order as the
        // element declaration.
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
            java.util.List<PositiveInt> theDiagnosisLinkId;
            // Empty lists are printed as null, the same as a list never created, so the text does
            // not depend on whether a getter was called earlier.
            theDiagnosisLinkId = ((this.diagnosisLinkId!= null)&&(!this.diagnosisLinkId.isEmpty()))?this.getDiagnosisLinkId():null;
            strategy.appendField(locator, this, "diagnosisLinkId", buffer, theDiagnosisLinkId);
        }
        {
            Coding theService;
            theService = this.getService();
            strategy.appendField(locator, this, "service", buffer, theService);
        }
        {
            java.util.List<Coding> theServiceModifier;
            theServiceModifier = ((this.serviceModifier!= null)&&(!this.serviceModifier.isEmpty()))?this.getServiceModifier():null;
            strategy.appendField(locator, this, "serviceModifier", buffer, theServiceModifier);
        }
        {
            java.util.List<Coding> theModifier;
            theModifier = ((this.modifier!= null)&&(!this.modifier.isEmpty()))?this.getModifier():null;
            strategy.appendField(locator, this, "modifier", buffer, theModifier);
        }
        {
            java.util.List<Coding> theProgramCode;
            theProgramCode = ((this.programCode!= null)&&(!this.programCode.isEmpty()))?this.getProgramCode():null;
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
            java.util.List<Reference> theUdi;
            theUdi = ((this.udi!= null)&&(!this.udi.isEmpty()))?this.getUdi():null;
            strategy.appendField(locator, this, "udi", buffer, theUdi);
        }
        {
            Coding theBodySite;
            theBodySite = this.getBodySite();
            strategy.appendField(locator, this, "bodySite", buffer, theBodySite);
        }
        {
            java.util.List<Coding> theSubSite;
            theSubSite = ((this.subSite!= null)&&(!this.subSite.isEmpty()))?this.getSubSite():null;
            strategy.appendField(locator, this, "subSite", buffer, theSubSite);
        }
        {
            java.util.List<ClaimDetail> theDetail;
            theDetail = ((this.detail!= null)&&(!this.detail.isEmpty()))?this.getDetail():null;
            strategy.appendField(locator, this, "detail", buffer, theDetail);
        }
        {
            ClaimProsthesis theProsthesis;
            theProsthesis = this.getProsthesis();
            strategy.appendField(locator, this, "prosthesis", buffer, theProsthesis);
        }
        return buffer;
    }

}
