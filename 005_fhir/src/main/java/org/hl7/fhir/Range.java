/*
 * Represents a span given by two SimpleQuantity bounds, low and high, on top of Element's id and
 * extensions. JAXB writes low before high as child elements, following propOrder. The bounds are
 * set independently through setters or chaining with methods, and either may be null, so a range
 * open at one end is simply one with a null bound. Equality, hashing and text output use
 * jaxb2-basics strategies and visit the superclass, then low, then high, in that order.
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
 * <p>Java class for Range complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Range", propOrder = {
    "low",
    "high"
})
public class Range
    extends Element
    implements Equals, HashCode, ToString
{

    // Lower bound. It is mapped as a child element because the class uses field access with no
    // annotation on this field.
    protected SimpleQuantity low;
    // Upper bound. Nothing here relates it to low, so the setters accept the two bounds in any
    // combination.
    protected SimpleQuantity high;

    public SimpleQuantity getLow() {
        return low;
    }

    // Replaces the lower bound reference as given, with null allowed.
    public void setLow(SimpleQuantity value) {
        this.low = value;
    }

    public SimpleQuantity getHigh() {
        return high;
    }

    // Replaces the upper bound reference. The low bound is left untouched.
    public void setHigh(SimpleQuantity value) {
        this.high = value;
    }

    // Sets low and returns this, so for example new Range().withLow(a).withHigh(b) builds both
    // bounds in one expression.
    public Range withLow(SimpleQuantity value) {
        setLow(value);
        return this;
    }

    public Range withHigh(SimpleQuantity value) {
        setHigh(value);
        return this;
    }

    // Fluent wrapper over the inherited setId.
    public Range withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends each varargs element to the inherited extension list. A null array is skipped, and
    // previous extensions are retained.
    public Range withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Collection overload: one addAll call, guarded only against the collection itself being null.
    public Range withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Rejects null or other types via instanceof, accepts self at once, then requires the
    // superclass to agree. Low is compared before high, and a mismatch in low returns false
    // without looking at high.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof Range)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Range that = ((Range) object);
        {
            SimpleQuantity lhsLow;
            lhsLow = this.getLow();
            SimpleQuantity rhsLow;
            rhsLow = that.getLow();
            // Whether two SimpleQuantity bounds match is decided by the strategy, with a locator
            // naming the low property so nested comparisons know their path.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "low", lhsLow), LocatorUtils.property(thatLocator, "low", rhsLow), lhsLow, rhsLow)) {
                return false;
            }
        }
        {
            SimpleQuantity lhsHigh;
            lhsHigh = this.getHigh();
            SimpleQuantity rhsHigh;
            rhsHigh = that.getHigh();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "high", lhsHigh), LocatorUtils.property(thatLocator, "high", rhsHigh), lhsHigh, rhsHigh)) {
                return false;
            }
        }
        return true;
    }

    // Shared JAXB equality strategy with null locators, forwarding to the detailed comparison.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Chains the superclass hash through low and then high. Swapping the two bounds generally
    // yields a different hash, matching equals, which treats swapped bounds as unequal.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            SimpleQuantity theLow;
            theLow = this.getLow();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "low", theLow), currentHashCode, theLow);
        }
        {
            SimpleQuantity theHigh;
            theHigh = this.getHigh();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "high", theHigh), currentHashCode, theHigh);
        }
        return currentHashCode;
    }

    // Default hash using the shared JAXB strategy and no locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Collects the text form through append into a new buffer with the shared JAXB to-string
    // strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields first, then low, then high, both written even when null.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            SimpleQuantity theLow;
            theLow = this.getLow();
            strategy.appendField(locator, this, "low", buffer, theLow);
        }
        {
            SimpleQuantity theHigh;
            theHigh = this.getHigh();
            strategy.appendField(locator, this, "high", buffer, theHigh);
        }
        return buffer;
    }

}
