/*
 * Holds the structural-variation block of a FHIR Sequence resource as a JAXB-bound bean with five
 * fields, two of which are nested SequenceOuter and SequenceInner objects. Fields are set through
 * setters or through with* methods that call those setters and return this for chaining. equals,
 * hashCode and toString first run the BackboneElement version, then visit the five fields in
 * propOrder order, passing each to a jaxb2_commons strategy. The no-argument forms pick the
 * library's JAXB strategy singletons and null locators.
 */
package org.hl7.fhir;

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
 * FIELD access binds the fields themselves; propOrder sets the element order and must list every
 * bound field, so adding a field means updating it together with equals, hashCode and
 * appendFields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Sequence.StructureVariation", propOrder = { "precisionOfBoundaries", "reportedaCGHRatio", "length", "outer", "inner" })
public class SequenceStructureVariation
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // None of the five fields carries a required flag, so any of them may stay null.
    protected String precisionOfBoundaries;
    protected Decimal reportedaCGHRatio;
    protected Integer length;
    // outer and inner hold references to nested objects; equality and hashing of those objects are
    // left to the strategy, which is given the whole object.
    protected SequenceOuter outer;
    protected SequenceInner inner;

    /**
     * Gets the value of the precisionOfBoundaries property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrecisionOfBoundaries() {
        return precisionOfBoundaries;
    }

    /**
     * Sets the value of the precisionOfBoundaries property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrecisionOfBoundaries(String value) {
        this.precisionOfBoundaries = value;
    }

    /**
     * Gets the value of the reportedaCGHRatio property.
     * 
     * @return
     *     possible object is
     *     {@link Decimal }
     *     
     */
    public Decimal getReportedaCGHRatio() {
        // Returns the stored object itself, not a copy.
        return reportedaCGHRatio;
    }

    /**
     * Sets the value of the reportedaCGHRatio property.
     * 
     * @param value
     *     allowed object is
     *     {@link Decimal }
     *     
     */
    public void setReportedaCGHRatio(Decimal value) {
        this.reportedaCGHRatio = value;
    }

    /**
     * Gets the value of the length property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getLength() {
        return length;
    }

    /**
     * Sets the value of the length property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setLength(Integer value) {
        this.length = value;
    }

    /**
     * Gets the value of the outer property.
     * 
     * @return
     *     possible object is
     *     {@link SequenceOuter }
     *     
     */
    public SequenceOuter getOuter() {
        return outer;
    }

    /**
     * Sets the value of the outer property.
     * 
     * @param value
     *     allowed object is
     *     {@link SequenceOuter }
     *     
     */
    public void setOuter(SequenceOuter value) {
        // Stores the caller's object without copying it, so the caller and this instance share it.
        this.outer = value;
    }

    /**
     * Gets the value of the inner property.
     * 
     * @return
     *     possible object is
     *     {@link SequenceInner }
     *     
     */
    public SequenceInner getInner() {
        return inner;
    }

    /**
     * Sets the value of the inner property.
     * 
     * @param value
     *     allowed object is
     *     {@link SequenceInner }
     *     
     */
    public void setInner(SequenceInner value) {
        this.inner = value;
    }

    // Calls the setter so an override of it still runs, then returns this so calls chain, e.g.
    // withLength(n).withOuter(o).
    public SequenceStructureVariation withPrecisionOfBoundaries(String value) {
        setPrecisionOfBoundaries(value);
        return this;
    }

    public SequenceStructureVariation withReportedaCGHRatio(Decimal value) {
        setReportedaCGHRatio(value);
        return this;
    }

    public SequenceStructureVariation withLength(Integer value) {
        setLength(value);
        return this;
    }

    public SequenceStructureVariation withOuter(SequenceOuter value) {
        setOuter(value);
        return this;
    }

    public SequenceStructureVariation withInner(SequenceInner value) {
        setInner(value);
        return this;
    }

    // Appends each array element in order to the list from getModifierExtension, so repeated calls
    // add more entries. A null array is skipped, but a null element inside it is passed to add
    // unchanged.
    public SequenceStructureVariation withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Adds the whole collection with one addAll call; a null collection leaves the list as it was.
    public SequenceStructureVariation withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Works like withModifierExtension, but fills the list returned by getExtension.
    public SequenceStructureVariation withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public SequenceStructureVariation withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // The parameter is spelled java.lang.String, so it need not be the same type as the
    // unqualified String of precisionOfBoundaries.
    public SequenceStructureVariation withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Null and objects of other types fail the instanceof test and return false before the
    // identity shortcut. Inherited state is compared next, then the five fields in order, and the
    // first mismatch returns false. For example, two instances equal except for inner compare four
    // fields and fail on the last.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof SequenceStructureVariation)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final SequenceStructureVariation that = ((SequenceStructureVariation) object);
        {
            String lhsPrecisionOfBoundaries;
            lhsPrecisionOfBoundaries = this.getPrecisionOfBoundaries();
            String rhsPrecisionOfBoundaries;
            rhsPrecisionOfBoundaries = that.getPrecisionOfBoundaries();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "precisionOfBoundaries", lhsPrecisionOfBoundaries), LocatorUtils.property(thatLocator, "precisionOfBoundaries", rhsPrecisionOfBoundaries), lhsPrecisionOfBoundaries, rhsPrecisionOfBoundaries)) {
                return false;
            }
        }
        {
            Decimal lhsReportedaCGHRatio;
            lhsReportedaCGHRatio = this.getReportedaCGHRatio();
            Decimal rhsReportedaCGHRatio;
            rhsReportedaCGHRatio = that.getReportedaCGHRatio();
            // Decimal values are passed as whole objects, so whether two ratios count as equal is
            // decided by the strategy and by Decimal's own comparison, not here.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reportedaCGHRatio", lhsReportedaCGHRatio), LocatorUtils.property(thatLocator, "reportedaCGHRatio", rhsReportedaCGHRatio), lhsReportedaCGHRatio, rhsReportedaCGHRatio)) {
                return false;
            }
        }
        {
            Integer lhsLength;
            lhsLength = this.getLength();
            Integer rhsLength;
            rhsLength = that.getLength();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "length", lhsLength), LocatorUtils.property(thatLocator, "length", rhsLength), lhsLength, rhsLength)) {
                return false;
            }
        }
        {
            SequenceOuter lhsOuter;
            lhsOuter = this.getOuter();
            SequenceOuter rhsOuter;
            rhsOuter = that.getOuter();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "outer", lhsOuter), LocatorUtils.property(thatLocator, "outer", rhsOuter), lhsOuter, rhsOuter)) {
                return false;
            }
        }
        {
            SequenceInner lhsInner;
            lhsInner = this.getInner();
            SequenceInner rhsInner;
            rhsInner = that.getInner();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "inner", lhsInner), LocatorUtils.property(thatLocator, "inner", rhsInner), lhsInner, rhsInner)) {
                return false;
            }
        }
        // Reached only when the superclass state and all five fields matched.
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Uses the JAXBEqualsStrategy singleton with null locators on both sides.
        return equals(null, null, object, strategy);
    }

    // Folds each field into the running value started from the superclass hash; since every step
    // takes the previous value, changing the block order changes the computation.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String thePrecisionOfBoundaries;
            thePrecisionOfBoundaries = this.getPrecisionOfBoundaries();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "precisionOfBoundaries", thePrecisionOfBoundaries), currentHashCode, thePrecisionOfBoundaries);
        }
        {
            Decimal theReportedaCGHRatio;
            theReportedaCGHRatio = this.getReportedaCGHRatio();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reportedaCGHRatio", theReportedaCGHRatio), currentHashCode, theReportedaCGHRatio);
        }
        {
            Integer theLength;
            theLength = this.getLength();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "length", theLength), currentHashCode, theLength);
        }
        {
            SequenceOuter theOuter;
            theOuter = this.getOuter();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "outer", theOuter), currentHashCode, theOuter);
        }
        {
            SequenceInner theInner;
            theInner = this.getInner();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "inner", theInner), currentHashCode, theInner);
        }
        // Covers exactly the fields compared in equals, so equal instances receive equal hash
        // codes under matching strategies.
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Fills a new builder through append with a null locator and returns its text.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        // The field text sits between the strategy's start and end markers; the inherited fields
        // written by appendFields fall inside the same pair.
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Writes the superclass fields first, then the five fields in propOrder order, null ones
        // included, leaving formatting to the strategy.
        super.appendFields(locator, buffer, strategy);
        {
            String thePrecisionOfBoundaries;
            thePrecisionOfBoundaries = this.getPrecisionOfBoundaries();
            strategy.appendField(locator, this, "precisionOfBoundaries", buffer, thePrecisionOfBoundaries);
        }
        {
            Decimal theReportedaCGHRatio;
            theReportedaCGHRatio = this.getReportedaCGHRatio();
            strategy.appendField(locator, this, "reportedaCGHRatio", buffer, theReportedaCGHRatio);
        }
        {
            Integer theLength;
            theLength = this.getLength();
            strategy.appendField(locator, this, "length", buffer, theLength);
        }
        {
            SequenceOuter theOuter;
            theOuter = this.getOuter();
            strategy.appendField(locator, this, "outer", buffer, theOuter);
        }
        {
            SequenceInner theInner;
            theInner = this.getInner();
            strategy.appendField(locator, this, "inner", buffer, theInner);
        }
        // Returns the builder that was passed in, so the caller keeps appending to the same one.
        return buffer;
    }

}
