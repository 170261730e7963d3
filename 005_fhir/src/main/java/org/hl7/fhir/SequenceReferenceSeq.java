/*
 * Holds one reference-sequence block of a FHIR Sequence resource as a JAXB-bound bean with seven
 * fields, and gives it value semantics on top of the inherited BackboneElement state. Values enter
 * through the plain setters or through the chained with* methods, which call those setters and
 * return this so several values can be set in one expression. Equality, hashing and toString each
 * call the superclass version first. They then walk the seven fields in the same order as
 * propOrder, passing each one to a strategy object from the jaxb2_commons library. The no-argument
 * equals, hashCode and toString fix that strategy to the library's JAXB singletons and pass null
 * locators.
 */
package org.hl7.fhir;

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
 * FIELD access binds the protected fields directly rather than the getters. propOrder gives the
 * XML element order, and JAXB requires it to name every bound field, so a new field has to be
 * listed here as well as given its own block in equals, hashCode and appendFields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Sequence.ReferenceSeq", propOrder = { "chromosome", "genomeBuild", "referenceSeqId", "referenceSeqPointer", "referenceSeqString", "windowStart", "windowEnd" })
public class SequenceReferenceSeq
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Optional in the binding because it has no required flag; it may stay null, and a null is
    // handed to the strategies below like any other value.
    protected CodeableConcept chromosome;
    protected String genomeBuild;
    // required = true is binding and schema metadata only; the setter for this field accepts null,
    // so nothing in this class stops an instance from being built without it.
    @XmlElement(required = true)
    protected CodeableConcept referenceSeqId;
    protected Reference referenceSeqPointer;
    protected String referenceSeqString;
    // windowStart and windowEnd are both marked required, and no code here compares the two values
    // with each other, so any pair is stored as given.
    @XmlElement(required = true)
    protected Integer windowStart;
    @XmlElement(required = true)
    protected Integer windowEnd;

    /**
     * Gets the value of the chromosome property.
     * 
     * @return
     *     possible object is
     *     {@link CodeableConcept }
     *     
     */
    public CodeableConcept getChromosome() {
        // Returns the stored object itself, not a copy, so the caller and this instance share it.
        return chromosome;
    }

    /**
     * Sets the value of the chromosome property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setChromosome(CodeableConcept value) {
        // Stores the caller's object without copying it or checking for null, so the caller and
        // this instance share it.
        this.chromosome = value;
    }

    /**
     * Gets the value of the genomeBuild property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGenomeBuild() {
        return genomeBuild;
    }

    /**
     * Sets the value of the genomeBuild property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGenomeBuild(String value) {
        this.genomeBuild = value;
    }

    /**
     * Gets the value of the referenceSeqId property.
     * 
     * @return
     *     possible object is
     *     {@link CodeableConcept }
     *     
     */
    public CodeableConcept getReferenceSeqId() {
        return referenceSeqId;
    }

    /**
     * Sets the value of the referenceSeqId property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setReferenceSeqId(CodeableConcept value) {
        this.referenceSeqId = value;
    }

    /**
     * Gets the value of the referenceSeqPointer property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getReferenceSeqPointer() {
        return referenceSeqPointer;
    }

    /**
     * Sets the value of the referenceSeqPointer property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setReferenceSeqPointer(Reference value) {
        this.referenceSeqPointer = value;
    }

    /**
     * Gets the value of the referenceSeqString property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReferenceSeqString() {
        return referenceSeqString;
    }

    /**
     * Sets the value of the referenceSeqString property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReferenceSeqString(String value) {
        this.referenceSeqString = value;
    }

    /**
     * Gets the value of the windowStart property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getWindowStart() {
        // Returns the boxed value as stored; it is null until set, so unboxing it without a check
        // can throw.
        return windowStart;
    }

    /**
     * Sets the value of the windowStart property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setWindowStart(Integer value) {
        this.windowStart = value;
    }

    /**
     * Gets the value of the windowEnd property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getWindowEnd() {
        return windowEnd;
    }

    /**
     * Sets the value of the windowEnd property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setWindowEnd(Integer value) {
        this.windowEnd = value;
    }

    // Calls the setter rather than assigning the field, so an override of setChromosome in a
    // subclass still runs; returning this lets calls chain, e.g. new
    // SequenceReferenceSeq().withWindowStart(a).withWindowEnd(b).
    public SequenceReferenceSeq withChromosome(CodeableConcept value) {
        setChromosome(value);
        return this;
    }

    public SequenceReferenceSeq withGenomeBuild(String value) {
        setGenomeBuild(value);
        return this;
    }

    public SequenceReferenceSeq withReferenceSeqId(CodeableConcept value) {
        setReferenceSeqId(value);
        return this;
    }

    public SequenceReferenceSeq withReferenceSeqPointer(Reference value) {
        setReferenceSeqPointer(value);
        return this;
    }

    public SequenceReferenceSeq withReferenceSeqString(String value) {
        setReferenceSeqString(value);
        return this;
    }

    public SequenceReferenceSeq withWindowStart(Integer value) {
        setWindowStart(value);
        return this;
    }

    public SequenceReferenceSeq withWindowEnd(Integer value) {
        setWindowEnd(value);
        return this;
    }

    // Appends rather than replaces: each array element is added in order to the list from
    // getModifierExtension, so calling this twice with one extension leaves two entries. A null
    // array is skipped, but a null element inside it is passed to add unchanged.
    public SequenceReferenceSeq withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Adds the whole collection with one addAll call; a null collection is ignored and existing
    // entries stay in place.
    public SequenceReferenceSeq withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Works like withModifierExtension, but fills the list returned by getExtension instead.
    public SequenceReferenceSeq withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public SequenceReferenceSeq withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // The parameter is spelled java.lang.String, so it need not be the same type as the
    // unqualified String used for genomeBuild and referenceSeqString; setId comes from the
    // superclass.
    public SequenceReferenceSeq withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Returns false for null or for any object that is not a SequenceReferenceSeq, since
    // instanceof fails on null; a subclass instance passes this test. After the superclass check,
    // fields are compared one block at a time, and the first mismatch returns false without
    // reading later fields. For example, two instances that differ only in chromosome stop at the
    // first block.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof SequenceReferenceSeq)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited state is compared first with the same locators and strategy, so a difference
        // there ends the comparison before any field of this class is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final SequenceReferenceSeq that = ((SequenceReferenceSeq) object);
        {
            CodeableConcept lhsChromosome;
            lhsChromosome = this.getChromosome();
            CodeableConcept rhsChromosome;
            rhsChromosome = that.getChromosome();
            // LocatorUtils.property builds a child locator naming the property and its value; both
            // sides use the same name so the two paths line up for the strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "chromosome", lhsChromosome), LocatorUtils.property(thatLocator, "chromosome", rhsChromosome), lhsChromosome, rhsChromosome)) {
                return false;
            }
        }
        {
            String lhsGenomeBuild;
            lhsGenomeBuild = this.getGenomeBuild();
            String rhsGenomeBuild;
            rhsGenomeBuild = that.getGenomeBuild();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "genomeBuild", lhsGenomeBuild), LocatorUtils.property(thatLocator, "genomeBuild", rhsGenomeBuild), lhsGenomeBuild, rhsGenomeBuild)) {
                return false;
            }
        }
        {
            CodeableConcept lhsReferenceSeqId;
            lhsReferenceSeqId = this.getReferenceSeqId();
            CodeableConcept rhsReferenceSeqId;
            rhsReferenceSeqId = that.getReferenceSeqId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "referenceSeqId", lhsReferenceSeqId), LocatorUtils.property(thatLocator, "referenceSeqId", rhsReferenceSeqId), lhsReferenceSeqId, rhsReferenceSeqId)) {
                return false;
            }
        }
        {
            Reference lhsReferenceSeqPointer;
            lhsReferenceSeqPointer = this.getReferenceSeqPointer();
            Reference rhsReferenceSeqPointer;
            rhsReferenceSeqPointer = that.getReferenceSeqPointer();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "referenceSeqPointer", lhsReferenceSeqPointer), LocatorUtils.property(thatLocator, "referenceSeqPointer", rhsReferenceSeqPointer), lhsReferenceSeqPointer, rhsReferenceSeqPointer)) {
                return false;
            }
        }
        {
            String lhsReferenceSeqString;
            lhsReferenceSeqString = this.getReferenceSeqString();
            String rhsReferenceSeqString;
            rhsReferenceSeqString = that.getReferenceSeqString();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "referenceSeqString", lhsReferenceSeqString), LocatorUtils.property(thatLocator, "referenceSeqString", rhsReferenceSeqString), lhsReferenceSeqString, rhsReferenceSeqString)) {
                return false;
            }
        }
        {
            Integer lhsWindowStart;
            lhsWindowStart = this.getWindowStart();
            Integer rhsWindowStart;
            rhsWindowStart = that.getWindowStart();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "windowStart", lhsWindowStart), LocatorUtils.property(thatLocator, "windowStart", rhsWindowStart), lhsWindowStart, rhsWindowStart)) {
                return false;
            }
        }
        {
            Integer lhsWindowEnd;
            lhsWindowEnd = this.getWindowEnd();
            Integer rhsWindowEnd;
            rhsWindowEnd = that.getWindowEnd();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "windowEnd", lhsWindowEnd), LocatorUtils.property(thatLocator, "windowEnd", rhsWindowEnd), lhsWindowEnd, rhsWindowEnd)) {
                return false;
            }
        }
        // Reached only when the superclass state and all seven fields matched under the strategy.
        return true;
    }

    // Fixes the strategy to the JAXBEqualsStrategy singleton and passes null for both locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the superclass hash and hands each field to the strategy together with the
    // running value. Because each step depends on the value passed in, the order of the blocks is
    // part of the computation.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            CodeableConcept theChromosome;
            theChromosome = this.getChromosome();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "chromosome", theChromosome), currentHashCode, theChromosome);
        }
        {
            String theGenomeBuild;
            theGenomeBuild = this.getGenomeBuild();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "genomeBuild", theGenomeBuild), currentHashCode, theGenomeBuild);
        }
        {
            CodeableConcept theReferenceSeqId;
            theReferenceSeqId = this.getReferenceSeqId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "referenceSeqId", theReferenceSeqId), currentHashCode, theReferenceSeqId);
        }
        {
            Reference theReferenceSeqPointer;
            theReferenceSeqPointer = this.getReferenceSeqPointer();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "referenceSeqPointer", theReferenceSeqPointer), currentHashCode, theReferenceSeqPointer);
        }
        {
            String theReferenceSeqString;
            theReferenceSeqString = this.getReferenceSeqString();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "referenceSeqString", theReferenceSeqString), currentHashCode, theReferenceSeqString);
        }
        {
            Integer theWindowStart;
            theWindowStart = this.getWindowStart();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "windowStart", theWindowStart), currentHashCode, theWindowStart);
        }
        {
            Integer theWindowEnd;
            theWindowEnd = this.getWindowEnd();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "windowEnd", theWindowEnd), currentHashCode, theWindowEnd);
        }
        // A field hashed here but left out of equals would let two equal instances get different
        // hash codes, so both methods cover the same seven fields.
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // Uses the JAXBHashCodeStrategy singleton with a null locator, matching the strategy
        // family used by equals(Object).
        return this.hashCode(null, strategy);
    }

    // Writes into a fresh builder through append with a null locator; the exact text format is
    // decided by JAXBToStringStrategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Because appendFields is a separate step, the inherited fields it writes end up inside the
    // same start and end pair as this class's fields rather than in their own.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Superclass fields are written first, then this class's fields in propOrder order; null
        // fields are still handed to appendField, and the strategy decides how they print.
        super.appendFields(locator, buffer, strategy);
        {
            CodeableConcept theChromosome;
            theChromosome = this.getChromosome();
            strategy.appendField(locator, this, "chromosome", buffer, theChromosome);
        }
        {
            String theGenomeBuild;
            theGenomeBuild = this.getGenomeBuild();
            strategy.appendField(locator, this, "genomeBuild", buffer, theGenomeBuild);
        }
        {
            CodeableConcept theReferenceSeqId;
            theReferenceSeqId = this.getReferenceSeqId();
            strategy.appendField(locator, this, "referenceSeqId", buffer, theReferenceSeqId);
        }
        {
            Reference theReferenceSeqPointer;
            theReferenceSeqPointer = this.getReferenceSeqPointer();
            strategy.appendField(locator, this, "referenceSeqPointer", buffer, theReferenceSeqPointer);
        }
        {
            String theReferenceSeqString;
            theReferenceSeqString = this.getReferenceSeqString();
            strategy.appendField(locator, this, "referenceSeqString", buffer, theReferenceSeqString);
        }
        {
            Integer theWindowStart;
            theWindowStart = this.getWindowStart();
            strategy.appendField(locator, this, "windowStart", buffer, theWindowStart);
        }
        {
            Integer theWindowEnd;
            theWindowEnd = this.getWindowEnd();
            strategy.appendField(locator, this, "windowEnd", buffer, theWindowEnd);
        }
        // Returns the same builder that was passed in, so callers can keep appending to it.
        return buffer;
    }

}
