/*
 * Groups a decimal amount with an optional comparator, a unit, a system and a code. JAXB binds
 * these by field access as child elements, marshalled in the propOrder sequence. Each part has a
 * getter, a setter and a chaining with-method, and the extension helpers add to the list inherited
 * from Element. equals, hashCode and appendFields each run Element's version first. They then walk
 * the five fields in the same order as propOrder, so adding or removing a field means updating all
 * three methods and propOrder together.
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
 * <p>Java class for Quantity complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Quantity", propOrder = {
    "value",
    "comparator",
    "unit",
    "system",
    "code"
})
public class Quantity
    extends Element
    implements Equals, HashCode, ToString
{

    // All five fields start null and stay null until set or unmarshalled. The setters accept null,
    // which clears that part.
    protected Decimal value;
    // The comparator is its own Element subtype holding a string value. Here it is compared,
    // hashed and printed through the strategy like the other parts.
    protected QuantityComparator comparator;
    protected String unit;
    protected Uri system;
    protected Code code;

    public Decimal getValue() {
        return value;
    }

    public void setValue(Decimal value) {
        this.value = value;
    }

    public QuantityComparator getComparator() {
        return comparator;
    }

    public void setComparator(QuantityComparator value) {
        this.comparator = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String value) {
        this.unit = value;
    }

    public Uri getSystem() {
        return system;
    }

    public void setSystem(Uri value) {
        this.system = value;
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code value) {
        this.code = value;
    }

    // Each with-method calls its setter and returns this, so a quantity can be built in one
    // expression, for example new Quantity().withValue(v).withUnit(u).withCode(c).
    public Quantity withValue(Decimal value) {
        setValue(value);
        return this;
    }

    public Quantity withComparator(QuantityComparator value) {
        setComparator(value);
        return this;
    }

    public Quantity withUnit(String value) {
        setUnit(value);
        return this;
    }

    public Quantity withSystem(Uri value) {
        setSystem(value);
        return this;
    }

    public Quantity withCode(Code value) {
        setCode(value);
        return this;
    }

    public Quantity withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array adds nothing. Otherwise the extensions are appended in the given order, null
    // items included.
    public Quantity withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Appends the collection after any existing extensions. A null collection is ignored.
    public Quantity withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Fields are compared in propOrder order, and the method returns at the first mismatch. For
    // example, two quantities equal in value, comparator and unit but with different systems fail
    // at the system block, and code is never read.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof Quantity)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited Element state is compared before any Quantity field, so a difference there
        // ends the check early.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Quantity that = ((Quantity) object);
        {
            Decimal lhsValue;
            lhsValue = this.getValue();
            Decimal rhsValue;
            rhsValue = that.getValue();
            // Each block tags the locators with the property name so the strategy can report which
            // part differed. Nulls on one or both sides are passed on for the strategy to judge.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "value", lhsValue), LocatorUtils.property(thatLocator, "value", rhsValue), lhsValue, rhsValue)) {
                return false;
            }
        }
        {
            QuantityComparator lhsComparator;
            lhsComparator = this.getComparator();
            QuantityComparator rhsComparator;
            rhsComparator = that.getComparator();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "comparator", lhsComparator), LocatorUtils.property(thatLocator, "comparator", rhsComparator), lhsComparator, rhsComparator)) {
                return false;
            }
        }
        {
            String lhsUnit;
            lhsUnit = this.getUnit();
            String rhsUnit;
            rhsUnit = that.getUnit();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "unit", lhsUnit), LocatorUtils.property(thatLocator, "unit", rhsUnit), lhsUnit, rhsUnit)) {
                return false;
            }
        }
        {
            Uri lhsSystem;
            lhsSystem = this.getSystem();
            Uri rhsSystem;
            rhsSystem = that.getSystem();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "system", lhsSystem), LocatorUtils.property(thatLocator, "system", rhsSystem), lhsSystem, rhsSystem)) {
                return false;
            }
        }
        {
            Code lhsCode;
            lhsCode = this.getCode();
            Code rhsCode;
            rhsCode = that.getCode();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "code", lhsCode), LocatorUtils.property(thatLocator, "code", rhsCode), lhsCode, rhsCode)) {
                return false;
            }
        }
        return true;
    }

    // Supplies the default JAXB strategy and null locators, so no property path is tracked.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds Element's hash, then value, comparator, unit, system and code, into one running
    // number, each step taking the previous result. Reordering these blocks changes the hash of
    // every instance, so the order should stay in line with equals.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Decimal theValue;
            theValue = this.getValue();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "value", theValue), currentHashCode, theValue);
        }
        {
            QuantityComparator theComparator;
            theComparator = this.getComparator();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "comparator", theComparator), currentHashCode, theComparator);
        }
        {
            String theUnit;
            theUnit = this.getUnit();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "unit", theUnit), currentHashCode, theUnit);
        }
        {
            Uri theSystem;
            theSystem = this.getSystem();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "system", theSystem), currentHashCode, theSystem);
        }
        {
            Code theCode;
            theCode = this.getCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "code", theCode), currentHashCode, theCode);
        }
        return currentHashCode;
    }

    // Uses the default JAXB hash strategy with no locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text in a fresh buffer through append with the default JAXB strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The strategy writes the opening, appendFields writes the body, and the strategy writes the
    // closing into the caller's buffer, which is returned for nesting.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Element's fields are printed first, then the five Quantity fields in the same order used by
    // equals and hashCode, each under its property name.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Decimal theValue;
            theValue = this.getValue();
            strategy.appendField(locator, this, "value", buffer, theValue);
        }
        {
            QuantityComparator theComparator;
            theComparator = this.getComparator();
            strategy.appendField(locator, this, "comparator", buffer, theComparator);
        }
        {
            String theUnit;
            theUnit = this.getUnit();
            strategy.appendField(locator, this, "unit", buffer, theUnit);
        }
        {
            Uri theSystem;
            theSystem = this.getSystem();
            strategy.appendField(locator, this, "system", buffer, theSystem);
        }
        {
            Code theCode;
            theCode = this.getCode();
            strategy.appendField(locator, this, "code", buffer, theCode);
        }
        return buffer;
    }

}
