/*
 * Represents one variation entry: a start and end position, observed and reference alleles, and a
 * cigar string, each an optional element written in the propOrder sequence. It extends
 * BackboneElement, so besides id and extensions it also carries modifier extensions, with fluent
 * adders for both lists. The setters store values as given; nothing ties start to end or checks a
 * range. The public equals, hashCode and toString delegate to locator-aware overloads with the
 * default JAXB strategies. Each overload handles inherited fields through the superclass before
 * walking the five own fields in one fixed order.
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
 * <p>Java class for Sequence.Variation complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Sequence.Variation", propOrder = {
    "start",
    "end",
    "observedAllele",
    "referenceAllele",
    "cigar"
})
public class SequenceVariation
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Unqualified, Integer and String resolve to a same-named type in org.hl7.fhir if one exists,
    // before java.lang, whereas the id methods spell out java.lang.String. An unset field stays
    // null and is passed to the strategies as null.
    protected Integer start;
    protected Integer end;
    protected String observedAllele;
    protected String referenceAllele;
    protected String cigar;

    public Integer getStart() {
        return start;
    }

    // Accepts any value, null included; nothing compares it with end.
    public void setStart(Integer value) {
        this.start = value;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Integer value) {
        this.end = value;
    }

    public String getObservedAllele() {
        return observedAllele;
    }

    public void setObservedAllele(String value) {
        this.observedAllele = value;
    }

    public String getReferenceAllele() {
        return referenceAllele;
    }

    public void setReferenceAllele(String value) {
        this.referenceAllele = value;
    }

    public String getCigar() {
        return cigar;
    }

    public void setCigar(String value) {
        this.cigar = value;
    }

    // The with-methods route through the setters, so a check later added to a setter also applies
    // to the fluent calls.
    public SequenceVariation withStart(Integer value) {
        setStart(value);
        return this;
    }

    public SequenceVariation withEnd(Integer value) {
        setEnd(value);
        return this;
    }

    public SequenceVariation withObservedAllele(String value) {
        setObservedAllele(value);
        return this;
    }

    public SequenceVariation withReferenceAllele(String value) {
        setReferenceAllele(value);
        return this;
    }

    public SequenceVariation withCigar(String value) {
        setCigar(value);
        return this;
    }

    public SequenceVariation withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is skipped; every element of a non-null array, null elements included, is
    // appended to the extension list.
    public SequenceVariation withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public SequenceVariation withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Modifier extensions go to a list separate from ordinary extensions. Both adders skip a null
    // argument and append to whatever list getModifierExtension returns.
    public SequenceVariation withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public SequenceVariation withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Returns false for null or any non-SequenceVariation and true at once for the same instance.
    // It then requires equal inherited fields before checking start, end, observedAllele,
    // referenceAllele and cigar in that order, stopping at the first unequal field. Each property
    // locator names the compared field beneath the caller's locator.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof SequenceVariation)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final SequenceVariation that = ((SequenceVariation) object);
        {
            Integer lhsStart;
            lhsStart = this.getStart();
            Integer rhsStart;
            rhsStart = that.getStart();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "start", lhsStart), LocatorUtils.property(thatLocator, "start", rhsStart), lhsStart, rhsStart)) {
                return false;
            }
        }
        {
            Integer lhsEnd;
            lhsEnd = this.getEnd();
            Integer rhsEnd;
            rhsEnd = that.getEnd();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "end", lhsEnd), LocatorUtils.property(thatLocator, "end", rhsEnd), lhsEnd, rhsEnd)) {
                return false;
            }
        }
        {
            String lhsObservedAllele;
            lhsObservedAllele = this.getObservedAllele();
            String rhsObservedAllele;
            rhsObservedAllele = that.getObservedAllele();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "observedAllele", lhsObservedAllele), LocatorUtils.property(thatLocator, "observedAllele", rhsObservedAllele), lhsObservedAllele, rhsObservedAllele)) {
                return false;
            }
        }
        {
            String lhsReferenceAllele;
            lhsReferenceAllele = this.getReferenceAllele();
            String rhsReferenceAllele;
            rhsReferenceAllele = that.getReferenceAllele();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "referenceAllele", lhsReferenceAllele), LocatorUtils.property(thatLocator, "referenceAllele", rhsReferenceAllele), lhsReferenceAllele, rhsReferenceAllele)) {
                return false;
            }
        }
        {
            String lhsCigar;
            lhsCigar = this.getCigar();
            String rhsCigar;
            rhsCigar = that.getCigar();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "cigar", lhsCigar), LocatorUtils.property(thatLocator, "cigar", rhsCigar), lhsCigar, rhsCigar)) {
                return false;
            }
        }
        return true;
    }

    // Uses the shared JAXBEqualsStrategy instance with null locators, so a plain equals call
    // carries no path information.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Each field's hash is mixed into the running value that starts from the superclass, in the
    // same order as equals. Reordering these blocks changes the resulting numbers, though equal
    // objects still hash alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Integer theStart;
            theStart = this.getStart();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "start", theStart), currentHashCode, theStart);
        }
        {
            Integer theEnd;
            theEnd = this.getEnd();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "end", theEnd), currentHashCode, theEnd);
        }
        {
            String theObservedAllele;
            theObservedAllele = this.getObservedAllele();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "observedAllele", theObservedAllele), currentHashCode, theObservedAllele);
        }
        {
            String theReferenceAllele;
            theReferenceAllele = this.getReferenceAllele();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "referenceAllele", theReferenceAllele), currentHashCode, theReferenceAllele);
        }
        {
            String theCigar;
            theCigar = this.getCigar();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "cigar", theCigar), currentHashCode, theCigar);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Collects output in a fresh StringBuilder through append, using the default JAXB string
    // strategy and no locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // appendStart and appendEnd bracket the field list, so a subclass overriding appendFields has
    // its fields placed inside the same brackets.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields come first, then the five own fields in declaration order. Adding a field
    // means adding a block here as well as in equals and hashCode.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Integer theStart;
            theStart = this.getStart();
            strategy.appendField(locator, this, "start", buffer, theStart);
        }
        {
            Integer theEnd;
            theEnd = this.getEnd();
            strategy.appendField(locator, this, "end", buffer, theEnd);
        }
        {
            String theObservedAllele;
            theObservedAllele = this.getObservedAllele();
            strategy.appendField(locator, this, "observedAllele", buffer, theObservedAllele);
        }
        {
            String theReferenceAllele;
            theReferenceAllele = this.getReferenceAllele();
            strategy.appendField(locator, this, "referenceAllele", buffer, theReferenceAllele);
        }
        {
            String theCigar;
            theCigar = this.getCigar();
            strategy.appendField(locator, this, "cigar", buffer, theCigar);
        }
        return buffer;
    }

}
