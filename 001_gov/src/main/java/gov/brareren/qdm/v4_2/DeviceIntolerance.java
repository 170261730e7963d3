/*
 * Holds one XML-bound record with a start time, a stop time and a reaction concept, on top of the
 * fields inherited from QDMBaseType, and gives it value-based equality, hashing and text output.
 * Its fields match DeviceAllergy's, but it is a separate subclass of QDMBaseType, and its equals
 * rejects any object that is not a DeviceIntolerance. The equals, hashCode and appendFields
 * methods each run the base type first and then the three fields in propOrder order. Any new field
 * belongs in all three methods and in propOrder.
 */
package gov.brareren.qdm.v4_2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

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
 * FIELD access binds the protected fields directly, so each propOrder name must equal a field name
 * exactly for JAXB to build its context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceIntolerance", propOrder = {
    "startDatetime",
    "stopDatetime",
    "reaction"
})
public class DeviceIntolerance
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    protected Concept reaction;

    public XMLGregorianCalendar getStartDatetime() {
        return startDatetime;
    }

    // Keeps the given calendar reference as is, with no copy; mutating that calendar later changes
    // this object's equality and hash.
    public void setStartDatetime(XMLGregorianCalendar value) {
        this.startDatetime = value;
    }

    public XMLGregorianCalendar getStopDatetime() {
        return stopDatetime;
    }

    public void setStopDatetime(XMLGregorianCalendar value) {
        this.stopDatetime = value;
    }

    public Concept getReaction() {
        return reaction;
    }

    public void setReaction(Concept value) {
        this.reaction = value;
    }

    // Each with method sets one field and returns this, e.g. new
    // DeviceIntolerance().withStopDatetime(t).withReaction(r).
    public DeviceIntolerance withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public DeviceIntolerance withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public DeviceIntolerance withReaction(Concept value) {
        setReaction(value);
        return this;
    }

    // Returns DeviceIntolerance instead of the base type so a chain setting the code can continue
    // with this class's with methods.
    @Override
    public DeviceIntolerance withCode(Concept value) {
        setCode(value);
        return this;
    }

    // Exits early on a null or non-DeviceIntolerance argument (false) or on the same instance
    // (true), then compares base fields, then start, stop and reaction in order, stopping at the
    // first mismatch. A DeviceAllergy with identical values still compares unequal, because it
    // fails the instanceof check.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof DeviceIntolerance)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final DeviceIntolerance that = ((DeviceIntolerance) object);
        {
            XMLGregorianCalendar lhsStartDatetime;
            lhsStartDatetime = this.getStartDatetime();
            XMLGregorianCalendar rhsStartDatetime;
            rhsStartDatetime = that.getStartDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "startDatetime", lhsStartDatetime), LocatorUtils.property(thatLocator, "startDatetime", rhsStartDatetime), lhsStartDatetime, rhsStartDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsStopDatetime;
            lhsStopDatetime = this.getStopDatetime();
            XMLGregorianCalendar rhsStopDatetime;
            rhsStopDatetime = that.getStopDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "stopDatetime", lhsStopDatetime), LocatorUtils.property(thatLocator, "stopDatetime", rhsStopDatetime), lhsStopDatetime, rhsStopDatetime)) {
                return false;
            }
        }
        {
            Concept lhsReaction;
            lhsReaction = this.getReaction();
            Concept rhsReaction;
            rhsReaction = that.getReaction();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reaction", lhsReaction), LocatorUtils.property(thatLocator, "reaction", rhsReaction), lhsReaction, rhsReaction)) {
                return false;
            }
        }
        return true;
    }

    // Delegates to the four-argument form with the shared JAXB strategy and null locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds each field into the base type's hash in turn, over the same fields equals compares, so
    // equal objects hash alike. A field changed while the object is held in a hash-based
    // collection leaves it under a stale hash.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "startDatetime", theStartDatetime), currentHashCode, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime;
            theStopDatetime = this.getStopDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "stopDatetime", theStopDatetime), currentHashCode, theStopDatetime);
        }
        {
            Concept theReaction;
            theReaction = this.getReaction();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reaction", theReaction), currentHashCode, theReaction);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Output shows the base fields first, then startDatetime, stopDatetime and reaction.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field list in the strategy's start and end markers and returns the caller's own
    // buffer.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            strategy.appendField(locator, this, "startDatetime", buffer, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime;
            theStopDatetime = this.getStopDatetime();
            strategy.appendField(locator, this, "stopDatetime", buffer, theStopDatetime);
        }
        {
            Concept theReaction;
            theReaction = this.getReaction();
            strategy.appendField(locator, this, "reaction", buffer, theReaction);
        }
        return buffer;
    }

}
