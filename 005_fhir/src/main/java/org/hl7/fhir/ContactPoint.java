/*
 * Groups up to five parts of a contact entry as child XML elements, on top of the inherited
 * Element data. Each part is its own typed object; ContactPointSystem and ContactPointUse hold
 * their codes in value attributes. Setters and with-methods just store the references given, with
 * no checks across parts. equals, hashCode and appendFields all start with Element's fields and
 * then take the five parts in the same order as propOrder, each through the strategy with a
 * locator named after the property.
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
 * <p>Java class for ContactPoint complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContactPoint", propOrder = {
    "system",
    "value",
    "use",
    "rank",
    "period"
})
public class ContactPoint
    extends Element
    implements Equals, HashCode, ToString
{

    // With field access and no annotations, each of these five fields maps to a child element of
    // the same name, and propOrder fixes their order in the XML; a null field is left out.
    protected ContactPointSystem system;
    protected String value;
    protected ContactPointUse use;
    // Stored exactly as given; this class makes no range check on the rank.
    protected PositiveInt rank;
    protected Period period;

    public ContactPointSystem getSystem() {
        return system;
    }

    // Setters store the reference without copying, so later changes to the passed object show
    // through this one.
    public void setSystem(ContactPointSystem value) {
        this.system = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ContactPointUse getUse() {
        return use;
    }

    public void setUse(ContactPointUse value) {
        this.use = value;
    }

    public PositiveInt getRank() {
        return rank;
    }

    public void setRank(PositiveInt value) {
        this.rank = value;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period value) {
        this.period = value;
    }

    // Each with-method delegates to its setter and returns this, so new
    // ContactPoint().withSystem(s).withValue(v) fills two parts in one expression.
    public ContactPoint withSystem(ContactPointSystem value) {
        setSystem(value);
        return this;
    }

    public ContactPoint withValue(String value) {
        setValue(value);
        return this;
    }

    public ContactPoint withUse(ContactPointUse value) {
        setUse(value);
        return this;
    }

    public ContactPoint withRank(PositiveInt value) {
        setRank(value);
        return this;
    }

    public ContactPoint withPeriod(Period value) {
        setPeriod(value);
        return this;
    }

    // Sets the inherited id but returns the ContactPoint type, so a chain can go on to
    // ContactPoint's own with-methods.
    public ContactPoint withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored; otherwise the entries are added in order to the list getExtension
    // returns, after any existing extensions.
    public ContactPoint withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Adds the whole collection at once; passing null changes nothing.
    public ContactPoint withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Rejects null and unrelated types first, returns true at once for the same reference, and
    // only then compares fields.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ContactPoint)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields are checked first; the five parts follow in propOrder, and the first
        // mismatch returns false without reading the rest.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ContactPoint that = ((ContactPoint) object);
        {
            ContactPointSystem lhsSystem;
            lhsSystem = this.getSystem();
            ContactPointSystem rhsSystem;
            rhsSystem = that.getSystem();
            // Parts are compared as objects through the strategy, so the result rests on the part
            // types' own comparison; whether two missing parts match is up to the strategy.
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
            ContactPointUse lhsUse;
            lhsUse = this.getUse();
            ContactPointUse rhsUse;
            rhsUse = that.getUse();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "use", lhsUse), LocatorUtils.property(thatLocator, "use", rhsUse), lhsUse, rhsUse)) {
                return false;
            }
        }
        {
            PositiveInt lhsRank;
            lhsRank = this.getRank();
            PositiveInt rhsRank;
            rhsRank = that.getRank();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "rank", lhsRank), LocatorUtils.property(thatLocator, "rank", rhsRank), lhsRank, rhsRank)) {
                return false;
            }
        }
        {
            Period lhsPeriod;
            lhsPeriod = this.getPeriod();
            Period rhsPeriod;
            rhsPeriod = that.getPeriod();
            // Period is the last part compared; reaching the return below means every part
            // matched.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "period", lhsPeriod), LocatorUtils.property(thatLocator, "period", rhsPeriod), lhsPeriod, rhsPeriod)) {
                return false;
            }
        }
        return true;
    }

    // Plain equality uses the shared JAXB strategy with null locators; it compares exactly the
    // parts hashCode folds in.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from Element's hash and folds in system, value, use, rank and period in turn, each
    // through the strategy.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // If a part is added to equals, it must be folded in here too, or equal objects could hash
        // differently.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            ContactPointSystem theSystem;
            theSystem = this.getSystem();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "system", theSystem), currentHashCode, theSystem);
        }
        {
            String theValue;
            theValue = this.getValue();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "value", theValue), currentHashCode, theValue);
        }
        {
            ContactPointUse theUse;
            theUse = this.getUse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "use", theUse), currentHashCode, theUse);
        }
        {
            PositiveInt theRank;
            theRank = this.getRank();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "rank", theRank), currentHashCode, theRank);
        }
        {
            Period thePeriod;
            thePeriod = this.getPeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "period", thePeriod), currentHashCode, thePeriod);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Writes the start marker, all fields and the end marker into one buffer through the JAXB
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

    // Element's fields are written first, then the five parts in propOrder order, which is the
    // order that shows in the text.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            ContactPointSystem theSystem;
            theSystem = this.getSystem();
            strategy.appendField(locator, this, "system", buffer, theSystem);
        }
        {
            String theValue;
            theValue = this.getValue();
            strategy.appendField(locator, this, "value", buffer, theValue);
        }
        {
            ContactPointUse theUse;
            theUse = this.getUse();
            strategy.appendField(locator, this, "use", buffer, theUse);
        }
        {
            PositiveInt theRank;
            theRank = this.getRank();
            strategy.appendField(locator, this, "rank", buffer, theRank);
        }
        {
            Period thePeriod;
            thePeriod = this.getPeriod();
            strategy.appendField(locator, this, "period", buffer, thePeriod);
        }
        return buffer;
    }

}
