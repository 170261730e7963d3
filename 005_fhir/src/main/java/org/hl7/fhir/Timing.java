/*
 * Holds one timing value as three JAXB-bound fields, a list of event date-times, one repeat rule
 * and one code, written by field access in the order event, repeat, code after the content of the
 * Element superclass. Callers fill it through setters or the chainable with* methods, which all
 * return the same instance. Equality, hashing and toString handle the superclass state first and
 * then the three fields in that same order, handing each field to a jaxb2-basics strategy object.
 * A null event list and an empty one are treated alike in all three, so creating the list just by
 * reading it never changes how the object compares or hashes.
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
 * <p>Java class for Timing complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Timing", propOrder = {
    "event",
    "repeat",
    "code"
})
public class Timing
    extends Element
    implements Equals, HashCode, ToString
{

    // Left null until the first getEvent call; with field access JAXB can also set it directly, so
    // code in this class reads it null-checked rather than assuming a list exists.
    protected java.util.List<DateTime> event;
    protected TimingRepeat repeat;
    protected CodeableConcept code;

    // Creates the list on first call and returns the live list itself, so adding to or clearing
    // the result changes this object; there is no setter, and repeated calls return the same list
    // instance.
    public java.util.List<DateTime> getEvent() {
        if (event == null) {
            event = new ArrayList<DateTime>();
        }
        return this.event;
    }

    public TimingRepeat getRepeat() {
        return repeat;
    }

    // Stores the reference as given; null clears the repeat rule, which then compares like another
    // Timing that never had one.
    public void setRepeat(TimingRepeat value) {
        this.repeat = value;
    }

    public CodeableConcept getCode() {
        return code;
    }

    public void setCode(CodeableConcept value) {
        this.code = value;
    }

    // Appends each array element in order through getEvent, null elements included, while a null
    // array is skipped; for example withEvent(a, null) on a fresh Timing leaves a list of size 2.
    public Timing withEvent(DateTime... values) {
        if (values!= null) {
            for (DateTime value: values) {
                getEvent().add(value);
            }
        }
        return this;
    }

    // Adds the whole collection in its iteration order; a null collection is skipped, but a null
    // element inside it is added.
    public Timing withEvent(Collection<DateTime> values) {
        if (values!= null) {
            getEvent().addAll(values);
        }
        return this;
    }

    public Timing withRepeat(TimingRepeat value) {
        setRepeat(value);
        return this;
    }

    public Timing withCode(CodeableConcept value) {
        setCode(value);
        return this;
    }

    // Delegates to the inherited setId and returns this Timing, so a chain of with* calls keeps
    // the subclass type.
    public Timing withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Extensions go into the inherited list returned by getExtension, with the same null handling
    // as withEvent.
    public Timing withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public Timing withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // The instanceof test comes first, so a null or foreign argument returns false before the
    // cast. The identity check then short-circuits, and superclass state is compared before the
    // local fields. The first mismatch returns false without looking at the rest.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof Timing)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Timing that = ((Timing) object);
        {
            java.util.List<DateTime> lhsEvent;
            // Both a null and an empty list become null before comparison, so a Timing whose list
            // was only read through getEvent still equals one never touched; testing the field
            // directly keeps getEvent from creating a list on either object.
            lhsEvent = ((this.event!= null)&&(!this.event.isEmpty()))?this.getEvent():null;
            java.util.List<DateTime> rhsEvent;
            rhsEvent = ((that.event!= null)&&(!that.event.isEmpty()))?that.getEvent():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "event", lhsEvent), LocatorUtils.property(thatLocator, "event", rhsEvent), lhsEvent, rhsEvent)) {
                return false;
            }
        }
        {
            TimingRepeat lhsRepeat;
            // Repeat and code are passed whole to the strategy, which decides how their inner
            // content is compared.
            lhsRepeat = this.getRepeat();
            TimingRepeat rhsRepeat;
            rhsRepeat = that.getRepeat();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "repeat", lhsRepeat), LocatorUtils.property(thatLocator, "repeat", rhsRepeat), lhsRepeat, rhsRepeat)) {
                return false;
            }
        }
        {
            CodeableConcept lhsCode;
            lhsCode = this.getCode();
            CodeableConcept rhsCode;
            rhsCode = that.getCode();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "code", lhsCode), LocatorUtils.property(thatLocator, "code", rhsCode), lhsCode, rhsCode)) {
                return false;
            }
        }
        return true;
    }

    // Uses the shared JAXBEqualsStrategy with null locators; this is the form that plain callers
    // and hash-based collections invoke.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the hash with the superclass result and folds in event, repeat and code in the
        // same order as equals, with the same null-or-empty mapping for event, so two objects that
        // compare equal also hash alike.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<DateTime> theEvent;
            theEvent = ((this.event!= null)&&(!this.event.isEmpty()))?this.getEvent():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "event", theEvent), currentHashCode, theEvent);
        }
        {
            TimingRepeat theRepeat;
            theRepeat = this.getRepeat();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "repeat", theRepeat), currentHashCode, theRepeat);
        }
        {
            CodeableConcept theCode;
            theCode = this.getCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "code", theCode), currentHashCode, theCode);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text with the shared JAXBToStringStrategy and no locator, into a fresh buffer on
    // each call.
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
        // Superclass fields are written first; the event list is passed as null when it is empty,
        // matching equals and hashCode.
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<DateTime> theEvent;
            theEvent = ((this.event!= null)&&(!this.event.isEmpty()))?this.getEvent():null;
            strategy.appendField(locator, this, "event", buffer, theEvent);
        }
        {
            TimingRepeat theRepeat;
            theRepeat = this.getRepeat();
            strategy.appendField(locator, this, "repeat", buffer, theRepeat);
        }
        {
            CodeableConcept theCode;
            theCode = this.getCode();
            strategy.appendField(locator, this, "code", buffer, theCode);
        }
        return buffer;
    }

}
