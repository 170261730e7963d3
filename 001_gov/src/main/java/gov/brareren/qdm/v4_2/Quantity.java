/*
 * Measured amount bound to XML as value and unit attributes, each null when absent. The with
 * methods set a field and return this for chaining. equals rejects anything that is not a
 * Quantity, runs the Any check, then compares value before unit through the strategy and stops at
 * the first mismatch. hashCode folds the same fields in the same order onto Any's seed of 1, and
 * toString lists them in that order.
 */
package gov.brareren.qdm.v4_2;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
 * An amount with its unit, such as a dose or a duration, written as the value and unit attributes
 * of the element that holds it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Quantity")
public class Quantity
    extends Any
    implements Equals, HashCode, ToString
{

    @XmlAttribute(name = "value")
    protected BigDecimal value;
    @XmlAttribute(name = "unit")
    protected String unit;

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String value) {
        this.unit = value;
    }

    /**
     * For example, new Quantity().withValue(new BigDecimal("5")).withUnit("mg") sets both
     * attributes and returns the same object.
     */
    public Quantity withValue(BigDecimal value) {
        setValue(value);
        return this;
    }

    public Quantity withUnit(String value) {
        setUnit(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Checked first because Any.equals would accept a Concept; null fails here too.
        if (!(object instanceof Quantity)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Always true once the object is a Quantity, since Any accepts every Any.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Quantity that = ((Quantity) object);
        // Whether 2.5 and 2.50 match is left to the strategy's comparison of the two BigDecimal
        // values.
        if (!strategy.equals(LocatorUtils.property(thisLocator, "value", this.getValue()), LocatorUtils.property(thatLocator, "value", that.getValue()), this.getValue(), that.getValue())) {
            return false;
        }
        return strategy.equals(LocatorUtils.property(thisLocator, "unit", this.getUnit()), LocatorUtils.property(thatLocator, "unit", that.getUnit()), this.getUnit(), that.getUnit());
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Any's constant seed with value and then unit folded in, the same order equals uses, so
        // equal quantities hash alike.
        int currentHashCode = super.hashCode(locator, strategy);
        currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "value", this.getValue()), currentHashCode, this.getValue());
        currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "unit", this.getUnit()), currentHashCode, this.getUnit());
        return currentHashCode;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public String toString() {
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
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Any appends nothing, so only value and unit appear, in that order.
        super.appendFields(locator, buffer, strategy);
        strategy.appendField(locator, this, "value", buffer, this.getValue());
        strategy.appendField(locator, this, "unit", buffer, this.getUnit());
        return buffer;
    }

}
