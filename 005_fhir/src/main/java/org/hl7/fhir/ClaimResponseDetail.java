/*
 * Holds one detail entry of a claim response as a JAXB-bound bean: a required sequenceLinkId plus
 * two lazily created lists of adjudications and sub-details. The lists have no setters; callers
 * add to the live lists returned by the getters or through the appending with-methods. Equality,
 * hashing and toString use jaxb2_commons strategies, each handing off to the superclass first and
 * then treating an empty list like an absent one, so objects that compare equal also hash and
 * print alike.
 */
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
 * FIELD access binds the fields directly, so JAXB never calls the lazy getters and leaves a list
 * null when the XML has none of its elements. The propOrder entries must match the field names and
 * fix the order of the child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimResponse.Detail", propOrder = {
    "sequenceLinkId",
    "adjudication",
    "subDetail"
})
public class ClaimResponseDetail
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Required in the schema, yet still nullable in Java; setSequenceLinkId does not check its
    // argument.
    @XmlElement(required = true)
    protected PositiveInt sequenceLinkId;
    // Null until getAdjudication is first called; null and empty both mean no adjudications.
    protected java.util.List<ClaimResponseAdjudication1> adjudication;
    // Null until getSubDetail is first called; it holds nested ClaimResponseSubDetail entries.
    protected java.util.List<ClaimResponseSubDetail> subDetail;

    /**
     * Gets the value of the sequenceLinkId property.
     * 
     * @return
     *     possible object is
     *     {@link PositiveInt }
     *     
     */
    public PositiveInt getSequenceLinkId() {
        return sequenceLinkId;
    }

    /**
     * Sets the value of the sequenceLinkId property.
     * 
     * @param value
     *     allowed object is
     *     {@link PositiveInt }
     *     
     */
    public void setSequenceLinkId(PositiveInt value) {
        this.sequenceLinkId = value;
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
     * {@link ClaimResponseAdjudication1 }
     * 
     * 
     */
    public java.util.List<ClaimResponseAdjudication1> getAdjudication() {
        // Any call to this getter, even a read, leaves an empty list behind, which is why the
        // comparison methods below inspect the field instead.
        if (adjudication == null) {
            adjudication = new ArrayList<ClaimResponseAdjudication1>();
        }
        return this.adjudication;
    }

    /**
     * Gets the value of the subDetail property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the subDetail property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSubDetail().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimResponseSubDetail }
     * 
     * 
     */
    public java.util.List<ClaimResponseSubDetail> getSubDetail() {
        // Same lazy creation as getAdjudication, with the same side effect on first read.
        if (subDetail == null) {
            subDetail = new ArrayList<ClaimResponseSubDetail>();
        }
        return this.subDetail;
    }

    public ClaimResponseDetail withSequenceLinkId(PositiveInt value) {
        setSequenceLinkId(value);
        return this;
    }

    // Appends in argument order after any existing entries; a null array is ignored, but null
    // elements are added.
    public ClaimResponseDetail withAdjudication(ClaimResponseAdjudication1 ... values) {
        if (values!= null) {
            for (ClaimResponseAdjudication1 value: values) {
                getAdjudication().add(value);
            }
        }
        return this;
    }

    // Copies the whole collection with addAll in its iteration order; a null collection is
    // ignored.
    public ClaimResponseDetail withAdjudication(Collection<ClaimResponseAdjudication1> values) {
        if (values!= null) {
            getAdjudication().addAll(values);
        }
        return this;
    }

    // Appends sub-details the same way as withAdjudication, keeping existing entries.
    public ClaimResponseDetail withSubDetail(ClaimResponseSubDetail ... values) {
        if (values!= null) {
            for (ClaimResponseSubDetail value: values) {
                getSubDetail().add(value);
            }
        }
        return this;
    }

    public ClaimResponseDetail withSubDetail(Collection<ClaimResponseSubDetail> values) {
        if (values!= null) {
            getSubDetail().addAll(values);
        }
        return this;
    }

    // Adds to the list returned by the inherited getModifierExtension, so the change lands in the
    // superclass's state.
    public ClaimResponseDetail withModifierExtension(Extension ... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseDetail withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    public ClaimResponseDetail withExtension(Extension ... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseDetail withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Takes java.lang.String in full and passes it to the inherited setId, returning this for
    // chaining.
    public ClaimResponseDetail withId(java.lang.String value) {
        setId(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // A null or foreign-typed argument fails here before any field is read.
        if (!(object instanceof ClaimResponseDetail)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields must match before this class's fields are looked at.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClaimResponseDetail that = ((ClaimResponseDetail) object);
        {
            PositiveInt lhsSequenceLinkId;
            lhsSequenceLinkId = this.getSequenceLinkId();
            PositiveInt rhsSequenceLinkId;
            rhsSequenceLinkId = that.getSequenceLinkId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "sequenceLinkId", lhsSequenceLinkId), LocatorUtils.property(thatLocator, "sequenceLinkId", rhsSequenceLinkId), lhsSequenceLinkId, rhsSequenceLinkId)) {
                return false;
            }
        }
        {
            java.util.List<ClaimResponseAdjudication1> lhsAdjudication;
            // Empty becomes null on both sides, e.g. a detail with no adjudication field set and
            // one whose getter produced an empty list both compare as null and match. Reading the
            // field first keeps equals from creating lists.
            lhsAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            java.util.List<ClaimResponseAdjudication1> rhsAdjudication;
            rhsAdjudication = ((that.adjudication!= null)&&(!that.adjudication.isEmpty()))?that.getAdjudication():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "adjudication", lhsAdjudication), LocatorUtils.property(thatLocator, "adjudication", rhsAdjudication), lhsAdjudication, rhsAdjudication)) {
                return false;
            }
        }
        {
            java.util.List<ClaimResponseSubDetail> lhsSubDetail;
            // Same empty-to-null mapping for sub-details, so a difference in list creation alone
            // never makes two details unequal.
            lhsSubDetail = ((this.subDetail!= null)&&(!this.subDetail.isEmpty()))?this.getSubDetail():null;
            java.util.List<ClaimResponseSubDetail> rhsSubDetail;
            rhsSubDetail = ((that.subDetail!= null)&&(!that.subDetail.isEmpty()))?that.getSubDetail():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "subDetail", lhsSubDetail), LocatorUtils.property(thatLocator, "subDetail", rhsSubDetail), lhsSubDetail, rhsSubDetail)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds the superclass hash and then each field, in the same order as equals, into one running
    // value passed to each strategy call.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            PositiveInt theSequenceLinkId;
            theSequenceLinkId = this.getSequenceLinkId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "sequenceLinkId", theSequenceLinkId), currentHashCode, theSequenceLinkId);
        }
        {
            java.util.List<ClaimResponseAdjudication1> theAdjudication;
            // Mirrors the empty-to-null rule of equals so objects that compare equal also hash
            // equally.
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "adjudication", theAdjudication), currentHashCode, theAdjudication);
        }
        {
            java.util.List<ClaimResponseSubDetail> theSubDetail;
            theSubDetail = ((this.subDetail!= null)&&(!this.subDetail.isEmpty()))?this.getSubDetail():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "subDetail", theSubDetail), currentHashCode, theSubDetail);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Uses a null locator and the shared JAXBToStringStrategy; append does the actual formatting
    // into the new buffer.
    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Opening marker, fields, then closing marker; the order lets the strategy frame the field
    // list.
    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Superclass fields are written first, in the same order used by equals and hashCode.
        super.appendFields(locator, buffer, strategy);
        {
            PositiveInt theSequenceLinkId;
            theSequenceLinkId = this.getSequenceLinkId();
            strategy.appendField(locator, this, "sequenceLinkId", buffer, theSequenceLinkId);
        }
        {
            java.util.List<ClaimResponseAdjudication1> theAdjudication;
            // Prints empty lists as null, matching how equals and hashCode see them.
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            strategy.appendField(locator, this, "adjudication", buffer, theAdjudication);
        }
        {
            java.util.List<ClaimResponseSubDetail> theSubDetail;
            theSubDetail = ((this.subDetail!= null)&&(!this.subDetail.isEmpty()))?this.getSubDetail():null;
            strategy.appendField(locator, this, "subDetail", buffer, theSubDetail);
        }
        return buffer;
    }

}
