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
 * <p>Java class for ClaimResponse.AddItem complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ClaimResponse.AddItem">
 *   &lt;complexContent>
 *     &lt;extension base="{http://hl7.org/fhir}BackboneElement">
 *       &lt;sequence>
 *         &lt;element name="sequenceLinkId" type="{http://hl7.org/fhir}positiveInt" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="service" type="{http://hl7.org/fhir}Coding"/>
 *         &lt;element name="fee" type="{http://hl7.org/fhir}Money" minOccurs="0"/>
 *         &lt;element name="noteNumberLinkId" type="{http://hl7.org/fhir}positiveInt" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="adjudication" type="{http://hl7.org/fhir}ClaimResponse.Adjudication3" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="detail" type="{http://hl7.org/fhir}ClaimResponse.Detail1" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimResponse.AddItem", propOrder = {
    "sequenceLinkId",
    "service",
    "fee",
    "noteNumberLinkId",
    "adjudication",
    "detail"
})
public class ClaimResponseAddItem
    extends org.hl7.fhir.BackboneElement
    implements Equals, HashCode, ToString
{

    // Each list stays null until its getter or a with-method touches it. Code inside this class
    // reads the fields directly so that comparing, hashing or printing never allocates a list.
    protected java.util.List<PositiveInt> sequenceLinkId;
    // The XML marshaller treats service as required, while fee and the lists may be omitted. The
    // field order follows propOrder, which fixes the element order in the output.
    @XmlElement(required = true)
    protected Coding service;
    protected Money fee;
    protected java.util.List<PositiveInt> noteNumberLinkId;
    protected java.util.List<ClaimResponseAdjudication3> adjudication;
    protected java.util.List<ClaimResponseDetail1> detail;

    /**
     * Gets the value of the sequenceLinkId property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sequenceLinkId property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSequenceLinkId().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PositiveInt }
     *
     *
     * @return
     *     The value of the sequenceLinkId property.
     */
    public java.util.List<PositiveInt> getSequenceLinkId() {
        // The list is created lazily on first access. Once any getter has run, this field is never
        // null again for the life of the object.
        if (sequenceLinkId == null) {
            sequenceLinkId = new ArrayList<PositiveInt>();
        }
        return sequenceLinkId;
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
     * Gets the value of the fee property.
     * 
     * @return
     *     possible object is
     *     {@link Money }
     *     
     */
    public Money getFee() {
        return fee;
    }

    /**
     * Sets the value of the fee property.
     * 
     * @param value
     *     allowed object is
     *     {@link Money }
     *     
     */
    public void setFee(Money value) {
        this.fee = value;
    }

    /**
     * Gets the value of the noteNumberLinkId property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the noteNumberLinkId property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNoteNumberLinkId().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PositiveInt }
     *
     *
     * @return
     *     The value of the noteNumberLinkId property.
     */
    public java.util.List<PositiveInt> getNoteNumberLinkId() {
        if (noteNumberLinkId == null) {
            noteNumberLinkId = new ArrayList<PositiveInt>();
        }
        return noteNumberLinkId;
    }

    /**
     * Gets the value of the adjudication property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the adjudication property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAdjudication().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimResponseAdjudication3 }
     *
     *
     * @return
     *     The value of the adjudication property.
     */
    public java.util.List<ClaimResponseAdjudication3> getAdjudication() {
        if (adjudication == null) {
            adjudication = new ArrayList<ClaimResponseAdjudication3>();
        }
        return adjudication;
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
     * {@link ClaimResponseDetail1 }
     *
     *
     * @return
     *     The value of the detail property.
     */
    public java.util.List<ClaimResponseDetail1> getDetail() {
        if (detail == null) {
            detail = new ArrayList<ClaimResponseDetail1>();
        }
        return detail;
    }

    // These with-methods append to the live list and return this, so calls can be chained while
    // building an item. No copy is taken of the values passed in.
    public ClaimResponseAddItem withSequenceLinkId(PositiveInt... values) {
        // A null varargs array is ignored, and the list is left as it was. A null element inside
        // the array is added to the list as it is.
        if (values!= null) {
            for (PositiveInt value: values) {
                getSequenceLinkId().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored. Items are appended after any already present and never replace
    // them, so calling this twice keeps both batches.
    public ClaimResponseAddItem withSequenceLinkId(Collection<PositiveInt> values) {
        if (values!= null) {
            getSequenceLinkId().addAll(values);
        }
        return this;
    }

    // This replaces the current service. The element is marked required for XML output, but
    // nothing here rejects null.
    public ClaimResponseAddItem withService(Coding value) {
        setService(value);
        return this;
    }

    public ClaimResponseAddItem withFee(Money value) {
        setFee(value);
        return this;
    }

    public ClaimResponseAddItem withNoteNumberLinkId(PositiveInt... values) {
        if (values!= null) {
            for (PositiveInt value: values) {
                getNoteNumberLinkId().add(value);
            }
        }
        return this;
    }

    public ClaimResponseAddItem withNoteNumberLinkId(Collection<PositiveInt> values) {
        if (values!= null) {
            getNoteNumberLinkId().addAll(values);
        }
        return this;
    }

    public ClaimResponseAddItem withAdjudication(ClaimResponseAdjudication3 ... values) {
        if (values!= null) {
            for (ClaimResponseAdjudication3 value: values) {
                getAdjudication().add(value);
            }
        }
        return this;
    }

    public ClaimResponseAddItem withAdjudication(Collection<ClaimResponseAdjudication3> values) {
        if (values!= null) {
            getAdjudication().addAll(values);
        }
        return this;
    }

    public ClaimResponseAddItem withDetail(ClaimResponseDetail1 ... values) {
        if (values!= null) {
            for (ClaimResponseDetail1 value: values) {
                getDetail().add(value);
            }
        }
        return this;
    }

    public ClaimResponseAddItem withDetail(Collection<ClaimResponseDetail1> values) {
        if (values!= null) {
            getDetail().addAll(values);
        }
        return this;
    }

    // Modifier extensions and extensions are lists inherited from BackboneElement. These overloads
    // only append to them and return this type so that chaining can continue.
    public ClaimResponseAddItem withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseAddItem withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    public ClaimResponseAddItem withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseAddItem withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public ClaimResponseAddItem withId(java.lang.String value) {
        setId(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type check comes before the identity check, so a null argument returns false here.
        // Any subclass instance passes this test, and only the properties declared here and in the
        // superclass are compared.
        if (!(object instanceof ClaimResponseAddItem)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited properties are compared first, so a difference there returns false before any
        // property of this class is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClaimResponseAddItem that = ((ClaimResponseAddItem) object);
        {
            java.util.List<PositiveInt> lhsSequenceLinkId;
            // A null list and an empty list are both turned into null before comparing, so an
            // object whose list was never created equals one whose list was created by a getter
            // but left empty. Reading the field directly keeps this check from allocating a list
            // on either object.
            lhsSequenceLinkId = ((sequenceLinkId!= null)&&(!this.sequenceLinkId.isEmpty())?this.getSequenceLinkId():null);
            java.util.List<PositiveInt> rhsSequenceLinkId;
            rhsSequenceLinkId = ((that.sequenceLinkId!= null)&&(!that.sequenceLinkId.isEmpty())?that.getSequenceLinkId():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "sequenceLinkId", lhsSequenceLinkId), LocatorUtils.property(thatLocator, "sequenceLinkId", rhsSequenceLinkId), lhsSequenceLinkId, rhsSequenceLinkId)) {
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
            Money lhsFee;
            lhsFee = this.getFee();
            Money rhsFee;
            rhsFee = that.getFee();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fee", lhsFee), LocatorUtils.property(thatLocator, "fee", rhsFee), lhsFee, rhsFee)) {
                return false;
            }
        }
        {
            java.util.List<PositiveInt> lhsNoteNumberLinkId;
            lhsNoteNumberLinkId = ((noteNumberLinkId!= null)&&(!this.noteNumberLinkId.isEmpty())?this.getNoteNumberLinkId():null);
            java.util.List<PositiveInt> rhsNoteNumberLinkId;
            rhsNoteNumberLinkId = ((that.noteNumberLinkId!= null)&&(!that.noteNumberLinkId.isEmpty())?that.getNoteNumberLinkId():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "noteNumberLinkId", lhsNoteNumberLinkId), LocatorUtils.property(thatLocator, "noteNumberLinkId", rhsNoteNumberLinkId), lhsNoteNumberLinkId, rhsNoteNumberLinkId)) {
                return false;
            }
        }
        {
            java.util.List<ClaimResponseAdjudication3> lhsAdjudication;
            lhsAdjudication = ((adjudication!= null)&&(!this.adjudication.isEmpty())?this.getAdjudication():null);
            java.util.List<ClaimResponseAdjudication3> rhsAdjudication;
            rhsAdjudication = ((that.adjudication!= null)&&(!that.adjudication.isEmpty())?that.getAdjudication():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "adjudication", lhsAdjudication), LocatorUtils.property(thatLocator, "adjudication", rhsAdjudication), lhsAdjudication, rhsAdjudication)) {
                return false;
            }
        }
        {
            java.util.List<ClaimResponseDetail1> lhsDetail;
            lhsDetail = ((detail!= null)&&(!this.detail.isEmpty())?this.getDetail():null);
            java.util.List<ClaimResponseDetail1> rhsDetail;
            rhsDetail = ((that.detail!= null)&&(!that.detail.isEmpty())?that.getDetail():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "detail", lhsDetail), LocatorUtils.property(thatLocator, "detail", rhsDetail), lhsDetail, rhsDetail)) {
                return false;
            }
        }
        return true;
    }

    // The plain equals and hashCode both go through the JAXB strategies with null locators, which
    // keeps them consistent with each other and with the locator-based overloads.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash starts from the superclass value and folds in each property in a fixed order.
        // Changing that order changes every hash value, though equality stays the same.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<PositiveInt> theSequenceLinkId;
            // Empty and absent lists both hash as null, matching how equals treats them; without
            // this, two objects that compare equal could hash differently once a getter had
            // created an empty list on one of them.
            theSequenceLinkId = ((sequenceLinkId!= null)&&(!this.sequenceLinkId.isEmpty())?this.getSequenceLinkId():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "sequenceLinkId", theSequenceLinkId), currentHashCode, theSequenceLinkId);
        }
        {
            Coding theService;
            theService = this.getService();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "service", theService), currentHashCode, theService);
        }
        {
            Money theFee;
            theFee = this.getFee();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fee", theFee), currentHashCode, theFee);
        }
        {
            java.util.List<PositiveInt> theNoteNumberLinkId;
            theNoteNumberLinkId = ((noteNumberLinkId!= null)&&(!this.noteNumberLinkId.isEmpty())?this.getNoteNumberLinkId():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "noteNumberLinkId", theNoteNumberLinkId), currentHashCode, theNoteNumberLinkId);
        }
        {
            java.util.List<ClaimResponseAdjudication3> theAdjudication;
            theAdjudication = ((adjudication!= null)&&(!this.adjudication.isEmpty())?this.getAdjudication():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "adjudication", theAdjudication), currentHashCode, theAdjudication);
        }
        {
            java.util.List<ClaimResponseDetail1> theDetail;
            theDetail = ((detail!= null)&&(!this.detail.isEmpty())?this.getDetail():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "detail", theDetail), currentHashCode, theDetail);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // This writes the start marker, then all fields with the superclass fields first, then the end
    // marker, all through the given strategy. A caller can pass a buffer that already holds text
    // and have this object's output appended to it.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<PositiveInt> theSequenceLinkId;
            // Empty lists are printed as absent, the same way equals and hashCode treat them, so
            // calling a getter never changes the text produced.
            theSequenceLinkId = ((sequenceLinkId!= null)&&(!this.sequenceLinkId.isEmpty())?this.getSequenceLinkId():null);
            strategy.appendField(locator, this, "sequenceLinkId", buffer, theSequenceLinkId);
        }
        {
            Coding theService;
            theService = this.getService();
            strategy.appendField(locator, this, "service", buffer, theService);
        }
        {
            Money theFee;
            theFee = this.getFee();
            strategy.appendField(locator, this, "fee", buffer, theFee);
        }
        {
            java.util.List<PositiveInt> theNoteNumberLinkId;
            theNoteNumberLinkId = ((noteNumberLinkId!= null)&&(!this.noteNumberLinkId.isEmpty())?this.getNoteNumberLinkId():null);
            strategy.appendField(locator, this, "noteNumberLinkId", buffer, theNoteNumberLinkId);
        }
        {
            java.util.List<ClaimResponseAdjudication3> theAdjudication;
            theAdjudication = ((adjudication!= null)&&(!this.adjudication.isEmpty())?this.getAdjudication():null);
            strategy.appendField(locator, this, "adjudication", buffer, theAdjudication);
        }
        {
            java.util.List<ClaimResponseDetail1> theDetail;
            theDetail = ((detail!= null)&&(!this.detail.isEmpty())?this.getDetail():null);
            strategy.appendField(locator, this, "detail", buffer, theDetail);
        }
        return buffer;
    }

}
