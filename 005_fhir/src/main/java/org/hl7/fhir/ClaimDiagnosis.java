/*
 * Holds one numbered diagnosis entry of a claim as a JAXB-bound value object: a sequence number
 * and a coded diagnosis, both optional and null until set. Setters and the chaining with* methods
 * fill the fields, and the extension helpers add to lists held by the BackboneElement base.
 * Equality, hashing and text output each handle the base class first and then visit sequence and
 * diagnosis in that order through a jaxb2-basics strategy. A field added here must go into all
 * three methods and into propOrder to keep them in step.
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
 * <p>Java class for Claim.Diagnosis complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Claim.Diagnosis", propOrder = {
    "sequence",
    "diagnosis"
})
public class ClaimDiagnosis
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Field access is set for XML binding, so JAXB reads and writes these fields directly and the
    // accessors play no part in marshalling; each name must match its propOrder entry.
    protected PositiveInt sequence;
    protected Coding diagnosis;

    public PositiveInt getSequence() {
        return sequence;
    }

    public void setSequence(PositiveInt value) {
        // Stores the reference as passed, without copying, so later changes to that object show
        // through here; passing null clears the field.
        this.sequence = value;
    }

    public Coding getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(Coding value) {
        this.diagnosis = value;
    }

    // Returns this so that calls chain, as in new
    // ClaimDiagnosis().withSequence(s).withDiagnosis(c).
    public ClaimDiagnosis withSequence(PositiveInt value) {
        setSequence(value);
        return this;
    }

    public ClaimDiagnosis withDiagnosis(Coding value) {
        setDiagnosis(value);
        return this;
    }

    public ClaimDiagnosis withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is skipped. Otherwise each element is appended to the inherited extension list
    // in argument order, with no filtering of null or repeated elements.
    public ClaimDiagnosis withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // A null collection is skipped; otherwise every element is appended in the collection's
    // iteration order.
    public ClaimDiagnosis withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public ClaimDiagnosis withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ClaimDiagnosis withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The instanceof test runs first, so a null argument yields false before anything else is
    // read, and the identity test then short-cuts self comparison. Fields are compared in
    // propOrder order and the first mismatch returns false, so two entries with equal sequence but
    // different diagnosis fail in the diagnosis block. The locators only label each property path
    // for the strategy.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ClaimDiagnosis)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClaimDiagnosis that = ((ClaimDiagnosis) object);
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
            Coding lhsDiagnosis;
            lhsDiagnosis = this.getDiagnosis();
            Coding rhsDiagnosis;
            rhsDiagnosis = that.getDiagnosis();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "diagnosis", lhsDiagnosis), LocatorUtils.property(thatLocator, "diagnosis", rhsDiagnosis), lhsDiagnosis, rhsDiagnosis)) {
                return false;
            }
        }
        return true;
    }

    // Passes null locators because there is no enclosing path to report at the top level.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds with the base class hash and then folds in sequence and diagnosis. It covers the same
    // fields that equals compares, so equal objects hash alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            PositiveInt theSequence;
            theSequence = this.getSequence();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "sequence", theSequence), currentHashCode, theSequence);
        }
        {
            Coding theDiagnosis;
            theDiagnosis = this.getDiagnosis();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "diagnosis", theDiagnosis), currentHashCode, theDiagnosis);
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

    // Returns the buffer it was given, so a parent object's output can nest this one inside its
    // own.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written before the local ones, matching the order used by equals
        // and hashCode.
        super.appendFields(locator, buffer, strategy);
        {
            PositiveInt theSequence;
            theSequence = this.getSequence();
            strategy.appendField(locator, this, "sequence", buffer, theSequence);
        }
        {
            Coding theDiagnosis;
            theDiagnosis = this.getDiagnosis();
            strategy.appendField(locator, this, "diagnosis", buffer, theDiagnosis);
        }
        return buffer;
    }

}
