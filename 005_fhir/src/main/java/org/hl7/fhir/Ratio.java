/*
 * Holds a ratio as two Quantity values, numerator and denominator, together with Element's id and
 * extensions. No arithmetic is done anywhere here: the two parts are stored, compared, hashed and
 * printed as separate objects. So equality depends only on numerator matching numerator and
 * denominator matching denominator, with no reduction of the ratio. JAXB writes the numerator
 * element before the denominator element, as propOrder sets out. The strategy-based equals,
 * hashCode and toString all walk the superclass, then the numerator, then the denominator.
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
 * <p>Java class for Ratio complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Ratio", propOrder = {
    "numerator",
    "denominator"
})
public class Ratio
    extends Element
    implements Equals, HashCode, ToString
{

    // Mapped as a child element under field access. It may be null, independently of the
    // denominator.
    protected Quantity numerator;
    // The class performs no division, so a zero or null denominator raises no error anywhere in
    // this class.
    protected Quantity denominator;

    public Quantity getNumerator() {
        return numerator;
    }

    // Stores the numerator as given. The denominator is not consulted.
    public void setNumerator(Quantity value) {
        this.numerator = value;
    }

    public Quantity getDenominator() {
        return denominator;
    }

    // Stores the denominator reference with no checks on its content.
    public void setDenominator(Quantity value) {
        this.denominator = value;
    }

    // Chaining form of setNumerator. For example, new Ratio().withNumerator(n).withDenominator(d)
    // fills both parts and returns the same Ratio.
    public Ratio withNumerator(Quantity value) {
        setNumerator(value);
        return this;
    }

    public Ratio withDenominator(Quantity value) {
        setDenominator(value);
        return this;
    }

    // Calls the inherited setId and returns this Ratio, keeping the chain's static type.
    public Ratio withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Adds each extension from the array in order. A null array is ignored, and the list only
    // grows.
    public Ratio withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Adds a whole collection with addAll. A null collection is skipped and the list is unchanged.
    public Ratio withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // null or non-Ratio arguments fail the instanceof check. The same instance passes at once.
    // After the superclass check, numerator is compared before denominator. Because nothing is
    // reduced, a ratio stored as 1 over 2 and one stored as 2 over 4 compare the numerator
    // quantities directly and differ there.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof Ratio)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Ratio that = ((Ratio) object);
        {
            Quantity lhsNumerator;
            lhsNumerator = this.getNumerator();
            Quantity rhsNumerator;
            rhsNumerator = that.getNumerator();
            // The strategy receives both numerators plus locators naming the property, and its
            // verdict alone decides this step.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "numerator", lhsNumerator), LocatorUtils.property(thatLocator, "numerator", rhsNumerator), lhsNumerator, rhsNumerator)) {
                return false;
            }
        }
        {
            Quantity lhsDenominator;
            lhsDenominator = this.getDenominator();
            Quantity rhsDenominator;
            rhsDenominator = that.getDenominator();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "denominator", lhsDenominator), LocatorUtils.property(thatLocator, "denominator", rhsDenominator), lhsDenominator, rhsDenominator)) {
                return false;
            }
        }
        return true;
    }

    // Enters the detailed comparison with the shared JAXB equality strategy and null locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Feeds numerator, then denominator, into the hash seeded from the superclass. Swapping the
    // two parts therefore generally changes the hash, just as it breaks equality.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Quantity theNumerator;
            theNumerator = this.getNumerator();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "numerator", theNumerator), currentHashCode, theNumerator);
        }
        {
            Quantity theDenominator;
            theDenominator = this.getDenominator();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "denominator", theDenominator), currentHashCode, theDenominator);
        }
        return currentHashCode;
    }

    // Default hash through the shared JAXB strategy, starting with no locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Creates a new buffer, fills it through append with the shared JAXB to-string strategy, and
    // returns its contents.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Frames the field list between the strategy's start and end markers and returns the buffer it
    // was given, so callers can keep appending.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Prints inherited fields, then numerator, then denominator, in the same order used by equals
    // and hashCode.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Quantity theNumerator;
            theNumerator = this.getNumerator();
            strategy.appendField(locator, this, "numerator", buffer, theNumerator);
        }
        {
            Quantity theDenominator;
            theDenominator = this.getDenominator();
            strategy.appendField(locator, this, "denominator", buffer, theDenominator);
        }
        return buffer;
    }

}
