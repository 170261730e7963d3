/*
 * Models a JAXB Identifier: six optional parts (use, type, system, value, period, assigner)
 * layered on Element, each written as a child element in the propOrder sequence. Callers either
 * use the paired getters and setters or chain the with* methods, which delegate to the setters and
 * return this. equals, hashCode and appendFields all start with the Element logic and then visit
 * the six fields in the same fixed order. Each field goes to a jaxb2-basics strategy together with
 * a locator naming the property, and equals stops at the first field that differs.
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
 * <p>Java class for Identifier complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Identifier", propOrder = {
    "use",
    "type",
    "system",
    "value",
    "period",
    "assigner"
})
public class Identifier
    extends Element
    implements Equals, HashCode, ToString
{

    // Nothing here initializes or validates these fields, so any of them may stay null; the
    // setters store the reference they receive without copying, so later changes to a passed-in
    // CodeableConcept, Period or Reference show through this object.
    protected IdentifierUse use;
    protected CodeableConcept type;
    protected Uri system;
    // The type name is unqualified, so Java looks for String in org.hl7.fhir before java.lang; the
    // explicit java.lang.String in withId and toString names the JDK type either way.
    protected String value;
    protected Period period;
    protected Reference assigner;

    public IdentifierUse getUse() {
        return use;
    }

    public void setUse(IdentifierUse value) {
        this.use = value;
    }

    public CodeableConcept getType() {
        return type;
    }

    public void setType(CodeableConcept value) {
        this.type = value;
    }

    public Uri getSystem() {
        return system;
    }

    public void setSystem(Uri value) {
        this.system = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period value) {
        this.period = value;
    }

    public Reference getAssigner() {
        return assigner;
    }

    public void setAssigner(Reference value) {
        this.assigner = value;
    }

    // Each with* method below writes through the plain setter and returns this, so new
    // Identifier().withSystem(s).withValue(v) yields one object with those two fields set and the
    // other four still null.
    public Identifier withUse(IdentifierUse value) {
        setUse(value);
        return this;
    }

    public Identifier withType(CodeableConcept value) {
        setType(value);
        return this;
    }

    public Identifier withSystem(Uri value) {
        setSystem(value);
        return this;
    }

    public Identifier withValue(String value) {
        setValue(value);
        return this;
    }

    public Identifier withPeriod(Period value) {
        setPeriod(value);
        return this;
    }

    public Identifier withAssigner(Reference value) {
        setAssigner(value);
        return this;
    }

    // Calls the inherited setId and returns this typed as Identifier, so a chain can keep using
    // the Identifier-specific with* methods afterwards.
    public Identifier withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends each array element, nulls included; a null array is ignored. Existing extensions are
    // kept, so repeated calls accumulate.
    public Identifier withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Collection form of the above: one addAll on the inherited list, skipped when the collection
    // is null.
    public Identifier withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // instanceof is false for null as well, which keeps the cast further down from failing.
        if (!(object instanceof Identifier)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Element's own fields are compared before any Identifier field; each block below then
        // returns false on the first mismatch, so later fields are never read once one differs.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Identifier that = ((Identifier) object);
        {
            IdentifierUse lhsUse;
            lhsUse = this.getUse();
            IdentifierUse rhsUse;
            rhsUse = that.getUse();
            // LocatorUtils.property tags each side with the property name "use" under its parent
            // locator, giving the strategy a path to the value being compared.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "use", lhsUse), LocatorUtils.property(thatLocator, "use", rhsUse), lhsUse, rhsUse)) {
                return false;
            }
        }
        {
            CodeableConcept lhsType;
            lhsType = this.getType();
            CodeableConcept rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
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
            String lhsValue;
            lhsValue = this.getValue();
            String rhsValue;
            rhsValue = that.getValue();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "value", lhsValue), LocatorUtils.property(thatLocator, "value", rhsValue), lhsValue, rhsValue)) {
                return false;
            }
        }
        {
            Period lhsPeriod;
            lhsPeriod = this.getPeriod();
            Period rhsPeriod;
            rhsPeriod = that.getPeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "period", lhsPeriod), LocatorUtils.property(thatLocator, "period", rhsPeriod), lhsPeriod, rhsPeriod)) {
                return false;
            }
        }
        {
            Reference lhsAssigner;
            lhsAssigner = this.getAssigner();
            Reference rhsAssigner;
            rhsAssigner = that.getAssigner();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "assigner", lhsAssigner), LocatorUtils.property(thatLocator, "assigner", rhsAssigner), lhsAssigner, rhsAssigner)) {
                return false;
            }
        }
        return true;
    }

    // Entry point for ordinary equality, such as in collections: uses JAXBEqualsStrategy with null
    // locators on both sides.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts from Element's hash and folds in the same six fields equals compares, in the same
        // order; each strategy call takes the running total and returns the new one, so moving a
        // block changes the resulting values, and hashing a field that equals skipped would let
        // equal objects hash differently.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            IdentifierUse theUse;
            theUse = this.getUse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "use", theUse), currentHashCode, theUse);
        }
        {
            CodeableConcept theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Uri theSystem;
            theSystem = this.getSystem();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "system", theSystem), currentHashCode, theSystem);
        }
        {
            String theValue;
            theValue = this.getValue();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "value", theValue), currentHashCode, theValue);
        }
        {
            Period thePeriod;
            thePeriod = this.getPeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "period", thePeriod), currentHashCode, thePeriod);
        }
        {
            Reference theAssigner;
            theAssigner = this.getAssigner();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "assigner", theAssigner), currentHashCode, theAssigner);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders with JAXBToStringStrategy and no locator, going through append so the start and end
    // markers wrap the field list.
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

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Element's fields are written first, then these six in propOrder order; a subclass that
        // overrides this method and calls super keeps the same prefix.
        super.appendFields(locator, buffer, strategy);
        {
            IdentifierUse theUse;
            theUse = this.getUse();
            strategy.appendField(locator, this, "use", buffer, theUse);
        }
        {
            CodeableConcept theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Uri theSystem;
            theSystem = this.getSystem();
            strategy.appendField(locator, this, "system", buffer, theSystem);
        }
        {
            String theValue;
            theValue = this.getValue();
            strategy.appendField(locator, this, "value", buffer, theValue);
        }
        {
            Period thePeriod;
            thePeriod = this.getPeriod();
            strategy.appendField(locator, this, "period", buffer, thePeriod);
        }
        {
            Reference theAssigner;
            theAssigner = this.getAssigner();
            strategy.appendField(locator, this, "assigner", buffer, theAssigner);
        }
        return buffer;
    }

}
