/*
 * Models one availability slot as a list of day codes, an all-day flag and optional start and end
 * times, serialized as child elements in the propOrder sequence. It extends BackboneElement, so it
 * also carries extensions and modifier extensions. The day list is created lazily by its getter
 * and has no setter, so callers add to the returned list or use withDaysOfWeek. Equality, hashing
 * and text output walk the superclass first and then the four fields in one fixed order, treating
 * an absent and an empty day list alike.
 */
package org.hl7.fhir;

import java.util.ArrayList;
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
 * <p>Java class for HealthcareService.AvailableTime complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HealthcareService.AvailableTime", propOrder = {
    "daysOfWeek",
    "allDay",
    "availableStartTime",
    "availableEndTime"
})
public class HealthcareServiceAvailableTime
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Stays null until getDaysOfWeek is first called; code that reads the field directly, as
    // equals and hashCode do, must handle null.
    protected java.util.List<Code> daysOfWeek;
    // A boxed Boolean, so null means the flag was not given, which is distinct from false.
    protected Boolean allDay;
    protected Time availableStartTime;
    protected Time availableEndTime;

    // Returns the live list, not a copy, so adding or removing through it changes this object. The
    // first call replaces null with an empty ArrayList that later calls reuse.
    public java.util.List<Code> getDaysOfWeek() {
        if (daysOfWeek == null) {
            daysOfWeek = new ArrayList<Code>();
        }
        return this.daysOfWeek;
    }

    public Boolean getAllDay() {
        return allDay;
    }

    public void setAllDay(Boolean value) {
        this.allDay = value;
    }

    public Time getAvailableStartTime() {
        return availableStartTime;
    }

    public void setAvailableStartTime(Time value) {
        this.availableStartTime = value;
    }

    public Time getAvailableEndTime() {
        return availableEndTime;
    }

    public void setAvailableEndTime(Time value) {
        this.availableEndTime = value;
    }

    // Appends rather than replaces: withDaysOfWeek(a) followed by withDaysOfWeek(b) leaves both
    // codes in the list. A null array is ignored, while null entries are added.
    public HealthcareServiceAvailableTime withDaysOfWeek(Code... values) {
        if (values!= null) {
            for (Code value: values) {
                getDaysOfWeek().add(value);
            }
        }
        return this;
    }

    // addAll appends every element of the collection in its iteration order; a null collection is
    // skipped.
    public HealthcareServiceAvailableTime withDaysOfWeek(Collection<Code> values) {
        if (values!= null) {
            getDaysOfWeek().addAll(values);
        }
        return this;
    }

    // Delegates to setAllDay, so passing null clears the flag.
    public HealthcareServiceAvailableTime withAllDay(Boolean value) {
        setAllDay(value);
        return this;
    }

    public HealthcareServiceAvailableTime withAvailableStartTime(Time value) {
        setAvailableStartTime(value);
        return this;
    }

    public HealthcareServiceAvailableTime withAvailableEndTime(Time value) {
        setAvailableEndTime(value);
        return this;
    }

    public HealthcareServiceAvailableTime withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public HealthcareServiceAvailableTime withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public HealthcareServiceAvailableTime withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Modifier extensions go to the list from getModifierExtension, kept apart from the plain
    // extensions that withExtension fills.
    public HealthcareServiceAvailableTime withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public HealthcareServiceAvailableTime withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Rejects null and unrelated types before casting, accepts the same reference immediately,
    // then requires inherited fields and each of the four local fields to match in order,
    // returning false at the first difference.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof HealthcareServiceAvailableTime)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final HealthcareServiceAvailableTime that = ((HealthcareServiceAvailableTime) object);
        {
            java.util.List<Code> lhsDaysOfWeek;
            // Reads the field directly so comparing never creates a list, and maps both null and
            // empty to null. An object whose getter was called once, leaving an empty list, still
            // equals one whose list was never touched.
            lhsDaysOfWeek = ((this.daysOfWeek!= null)&&(!this.daysOfWeek.isEmpty()))?this.getDaysOfWeek():null;
            java.util.List<Code> rhsDaysOfWeek;
            rhsDaysOfWeek = ((that.daysOfWeek!= null)&&(!that.daysOfWeek.isEmpty()))?that.getDaysOfWeek():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "daysOfWeek", lhsDaysOfWeek), LocatorUtils.property(thatLocator, "daysOfWeek", rhsDaysOfWeek), lhsDaysOfWeek, rhsDaysOfWeek)) {
                return false;
            }
        }
        {
            Boolean lhsAllDay;
            lhsAllDay = this.getAllDay();
            Boolean rhsAllDay;
            rhsAllDay = that.getAllDay();
            // null and FALSE are handed to the strategy as they are, without being coerced to the
            // same value.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "allDay", lhsAllDay), LocatorUtils.property(thatLocator, "allDay", rhsAllDay), lhsAllDay, rhsAllDay)) {
                return false;
            }
        }
        {
            Time lhsAvailableStartTime;
            lhsAvailableStartTime = this.getAvailableStartTime();
            Time rhsAvailableStartTime;
            rhsAvailableStartTime = that.getAvailableStartTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "availableStartTime", lhsAvailableStartTime), LocatorUtils.property(thatLocator, "availableStartTime", rhsAvailableStartTime), lhsAvailableStartTime, rhsAvailableStartTime)) {
                return false;
            }
        }
        {
            Time lhsAvailableEndTime;
            lhsAvailableEndTime = this.getAvailableEndTime();
            Time rhsAvailableEndTime;
            rhsAvailableEndTime = that.getAvailableEndTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "availableEndTime", lhsAvailableEndTime), LocatorUtils.property(thatLocator, "availableEndTime", rhsAvailableEndTime), lhsAvailableEndTime, rhsAvailableEndTime)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Uses the same field order as equals. The day list is normalized to null exactly as it is
    // there, so null and empty lists hash alike and equal objects keep equal hashes.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<Code> theDaysOfWeek;
            theDaysOfWeek = ((this.daysOfWeek!= null)&&(!this.daysOfWeek.isEmpty()))?this.getDaysOfWeek():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "daysOfWeek", theDaysOfWeek), currentHashCode, theDaysOfWeek);
        }
        {
            Boolean theAllDay;
            theAllDay = this.getAllDay();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "allDay", theAllDay), currentHashCode, theAllDay);
        }
        {
            Time theAvailableStartTime;
            theAvailableStartTime = this.getAvailableStartTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "availableStartTime", theAvailableStartTime), currentHashCode, theAvailableStartTime);
        }
        {
            Time theAvailableEndTime;
            theAvailableEndTime = this.getAvailableEndTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "availableEndTime", theAvailableEndTime), currentHashCode, theAvailableEndTime);
        }
        return currentHashCode;
    }

    // Uses the JAXB default hash strategy with a null root locator, matching the strategy family
    // that equals(Object) uses.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // append writes the opening, then appendFields, then the closing, all into one StringBuilder,
    // using the JAXB default strategy.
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

    // Superclass fields print before the four local ones. An empty day list prints the same as an
    // absent one because it is passed as null.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<Code> theDaysOfWeek;
            theDaysOfWeek = ((this.daysOfWeek!= null)&&(!this.daysOfWeek.isEmpty()))?this.getDaysOfWeek():null;
            strategy.appendField(locator, this, "daysOfWeek", buffer, theDaysOfWeek);
        }
        {
            Boolean theAllDay;
            theAllDay = this.getAllDay();
            strategy.appendField(locator, this, "allDay", buffer, theAllDay);
        }
        {
            Time theAvailableStartTime;
            theAvailableStartTime = this.getAvailableStartTime();
            strategy.appendField(locator, this, "availableStartTime", buffer, theAvailableStartTime);
        }
        {
            Time theAvailableEndTime;
            theAvailableEndTime = this.getAvailableEndTime();
            strategy.appendField(locator, this, "availableEndTime", buffer, theAvailableEndTime);
        }
        return buffer;
    }

}
