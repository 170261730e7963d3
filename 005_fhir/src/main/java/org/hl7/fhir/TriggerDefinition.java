/*
 * Models a trigger as seven optional parts: a type, an event name, four alternative ways to time
 * the event (a Timing, a Reference, a Date or a DateTime), and a data requirement. Each part has a
 * getter, a setter and a chaining with method, and the class adds nothing beyond storing them; no
 * shown code checks that only one timing part is set. JAXB maps the fields as child elements in
 * the order fixed by propOrder, which follows the field order. equals, hashCode and appendFields
 * walk the parts in that same order after handling the state inherited from Element, so the three
 * stay consistent with one another.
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
 * <p>Java class for TriggerDefinition complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TriggerDefinition", propOrder = {
    "type",
    "eventName",
    "eventTimingTiming",
    "eventTimingReference",
    "eventTimingDate",
    "eventTimingDateTime",
    "eventData"
})
public class TriggerDefinition
    extends Element
    implements Equals, HashCode, ToString
{

    // The class uses field access and these fields carry no annotations, so JAXB binds each one as
    // a child element named after the field; any of them may be null.
    protected TriggerType type;
    protected Uri eventName;
    // All four eventTiming fields are stored independently, so setting one does not clear the
    // others; equals, hashCode and toString consider whichever of them are set.
    protected Timing eventTimingTiming;
    protected Reference eventTimingReference;
    protected Date eventTimingDate;
    protected DateTime eventTimingDateTime;
    protected DataRequirement eventData;

    public TriggerType getType() {
        return type;
    }

    // None of the setters validate or copy their argument; the object passed in is stored as is,
    // so later changes to it show through this instance.
    public void setType(TriggerType value) {
        this.type = value;
    }

    public Uri getEventName() {
        return eventName;
    }

    public void setEventName(Uri value) {
        this.eventName = value;
    }

    public Timing getEventTimingTiming() {
        return eventTimingTiming;
    }

    public void setEventTimingTiming(Timing value) {
        this.eventTimingTiming = value;
    }

    public Reference getEventTimingReference() {
        return eventTimingReference;
    }

    public void setEventTimingReference(Reference value) {
        this.eventTimingReference = value;
    }

    public Date getEventTimingDate() {
        return eventTimingDate;
    }

    public void setEventTimingDate(Date value) {
        this.eventTimingDate = value;
    }

    public DateTime getEventTimingDateTime() {
        return eventTimingDateTime;
    }

    public void setEventTimingDateTime(DateTime value) {
        this.eventTimingDateTime = value;
    }

    public DataRequirement getEventData() {
        return eventData;
    }

    public void setEventData(DataRequirement value) {
        this.eventData = value;
    }

    // Each with method calls the matching setter and returns this, so a trigger can be built in
    // one expression, for example new
    // TriggerDefinition().withType(t).withEventName(u).withEventTimingDate(d).
    public TriggerDefinition withType(TriggerType value) {
        setType(value);
        return this;
    }

    public TriggerDefinition withEventName(Uri value) {
        setEventName(value);
        return this;
    }

    public TriggerDefinition withEventTimingTiming(Timing value) {
        setEventTimingTiming(value);
        return this;
    }

    public TriggerDefinition withEventTimingReference(Reference value) {
        setEventTimingReference(value);
        return this;
    }

    public TriggerDefinition withEventTimingDate(Date value) {
        setEventTimingDate(value);
        return this;
    }

    public TriggerDefinition withEventTimingDateTime(DateTime value) {
        setEventTimingDateTime(value);
        return this;
    }

    public TriggerDefinition withEventData(DataRequirement value) {
        setEventData(value);
        return this;
    }

    // Sets the inherited id and returns this typed as TriggerDefinition, so the chain can continue
    // with the methods above.
    public TriggerDefinition withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored. Otherwise the extensions are appended one by one in array order to
    // the inherited list, null elements and repeats included.
    public TriggerDefinition withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // A null collection is skipped; otherwise all its elements are added in iteration order
    // without checking for duplicates.
    public TriggerDefinition withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Checks are ordered from cheapest to costliest: the type test, which also rejects null, then
    // identity, then inherited state, then the seven fields in declaration order. The method
    // returns false at the first field that differs. For example, two triggers alike except for
    // eventData pass six blocks and fail at the last one.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof TriggerDefinition)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final TriggerDefinition that = ((TriggerDefinition) object);
        {
            TriggerType lhsType;
            lhsType = this.getType();
            TriggerType rhsType;
            rhsType = that.getType();
            // The locator pair names the property being compared, so a strategy that reports where
            // a mismatch was found can tell which field differed; the strategy also decides how
            // null on either side is compared.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            Uri lhsEventName;
            lhsEventName = this.getEventName();
            Uri rhsEventName;
            rhsEventName = that.getEventName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "eventName", lhsEventName), LocatorUtils.property(thatLocator, "eventName", rhsEventName), lhsEventName, rhsEventName)) {
                return false;
            }
        }
        {
            Timing lhsEventTimingTiming;
            lhsEventTimingTiming = this.getEventTimingTiming();
            Timing rhsEventTimingTiming;
            rhsEventTimingTiming = that.getEventTimingTiming();
            // Each timing alternative is compared on its own, so a trigger timed by a Date is
            // never equal to one timed by a DateTime, even when both represent the same moment.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "eventTimingTiming", lhsEventTimingTiming), LocatorUtils.property(thatLocator, "eventTimingTiming", rhsEventTimingTiming), lhsEventTimingTiming, rhsEventTimingTiming)) {
                return false;
            }
        }
        {
            Reference lhsEventTimingReference;
            lhsEventTimingReference = this.getEventTimingReference();
            Reference rhsEventTimingReference;
            rhsEventTimingReference = that.getEventTimingReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "eventTimingReference", lhsEventTimingReference), LocatorUtils.property(thatLocator, "eventTimingReference", rhsEventTimingReference), lhsEventTimingReference, rhsEventTimingReference)) {
                return false;
            }
        }
        {
            Date lhsEventTimingDate;
            lhsEventTimingDate = this.getEventTimingDate();
            Date rhsEventTimingDate;
            rhsEventTimingDate = that.getEventTimingDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "eventTimingDate", lhsEventTimingDate), LocatorUtils.property(thatLocator, "eventTimingDate", rhsEventTimingDate), lhsEventTimingDate, rhsEventTimingDate)) {
                return false;
            }
        }
        {
            DateTime lhsEventTimingDateTime;
            lhsEventTimingDateTime = this.getEventTimingDateTime();
            DateTime rhsEventTimingDateTime;
            rhsEventTimingDateTime = that.getEventTimingDateTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "eventTimingDateTime", lhsEventTimingDateTime), LocatorUtils.property(thatLocator, "eventTimingDateTime", rhsEventTimingDateTime), lhsEventTimingDateTime, rhsEventTimingDateTime)) {
                return false;
            }
        }
        {
            DataRequirement lhsEventData;
            lhsEventData = this.getEventData();
            DataRequirement rhsEventData;
            rhsEventData = that.getEventData();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "eventData", lhsEventData), LocatorUtils.property(thatLocator, "eventData", rhsEventData), lhsEventData, rhsEventData)) {
                return false;
            }
        }
        return true;
    }

    // Uses the default JAXB strategy with no locators. It covers the same fields as hashCode(),
    // which keeps hash-based collections working.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds each field into the running hash in declaration order, starting from the inherited
    // hash. Reordering these blocks changes the resulting numbers, but objects that equals treats
    // as equal still hash alike, since both methods read the same fields.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            TriggerType theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Uri theEventName;
            theEventName = this.getEventName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "eventName", theEventName), currentHashCode, theEventName);
        }
        {
            Timing theEventTimingTiming;
            theEventTimingTiming = this.getEventTimingTiming();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "eventTimingTiming", theEventTimingTiming), currentHashCode, theEventTimingTiming);
        }
        {
            Reference theEventTimingReference;
            theEventTimingReference = this.getEventTimingReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "eventTimingReference", theEventTimingReference), currentHashCode, theEventTimingReference);
        }
        {
            Date theEventTimingDate;
            theEventTimingDate = this.getEventTimingDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "eventTimingDate", theEventTimingDate), currentHashCode, theEventTimingDate);
        }
        {
            DateTime theEventTimingDateTime;
            theEventTimingDateTime = this.getEventTimingDateTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "eventTimingDateTime", theEventTimingDateTime), currentHashCode, theEventTimingDateTime);
        }
        {
            DataRequirement theEventData;
            theEventData = this.getEventData();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "eventData", theEventData), currentHashCode, theEventData);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text in a fresh buffer by calling append with no locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The fields are written between the start and end markers, and the same buffer is returned so
    // that callers can keep appending to it.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields come first, then the seven parts in declaration order, matching the order
    // used by equals and hashCode.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            TriggerType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Uri theEventName;
            theEventName = this.getEventName();
            strategy.appendField(locator, this, "eventName", buffer, theEventName);
        }
        {
            Timing theEventTimingTiming;
            theEventTimingTiming = this.getEventTimingTiming();
            strategy.appendField(locator, this, "eventTimingTiming", buffer, theEventTimingTiming);
        }
        {
            Reference theEventTimingReference;
            theEventTimingReference = this.getEventTimingReference();
            strategy.appendField(locator, this, "eventTimingReference", buffer, theEventTimingReference);
        }
        {
            Date theEventTimingDate;
            theEventTimingDate = this.getEventTimingDate();
            strategy.appendField(locator, this, "eventTimingDate", buffer, theEventTimingDate);
        }
        {
            DateTime theEventTimingDateTime;
            theEventTimingDateTime = this.getEventTimingDateTime();
            strategy.appendField(locator, this, "eventTimingDateTime", buffer, theEventTimingDateTime);
        }
        {
            DataRequirement theEventData;
            theEventData = this.getEventData();
            strategy.appendField(locator, this, "eventData", buffer, theEventData);
        }
        return buffer;
    }

}
