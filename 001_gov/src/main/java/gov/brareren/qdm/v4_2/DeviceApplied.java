/*
 * Holds one XML-bound record with a start time, a removal time and four Concept-valued fields, on
 * top of the fields inherited from QDMBaseType, and gives it value-based equality, hashing and
 * text output. Values arrive through the getters and setters or the chaining with methods, and
 * JAXB reads and writes the fields directly in propOrder order. The equals, hashCode and
 * appendFields methods each handle the base type first and then visit the six fields in the same
 * order as propOrder. A new field has to be added to all three methods and to propOrder together,
 * or equal objects could hash differently or print incompletely.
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
 * With FIELD access JAXB binds the protected fields themselves, and each propOrder entry must
 * match a field name exactly, spelling included, so renaming a field means changing its entry here
 * too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceApplied", propOrder = {
    "startDatetime",
    "removalDatetime",
    "negationRationale",
    "reason",
    "anatomialLocationSite",
    "anatomicalApproachSite"
})
public class DeviceApplied
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // Both calendars are typed as xs:dateTime in the schema, so they carry a date and a time of
    // day.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar removalDatetime;
    // None of the Concept fields is checked for null anywhere in this class, so each may be left
    // unset and is then passed to the strategies as null.
    protected Concept negationRationale;
    protected Concept reason;
    protected Concept anatomialLocationSite;
    protected Concept anatomicalApproachSite;

    public XMLGregorianCalendar getStartDatetime() {
        return startDatetime;
    }

    // Stores the caller's calendar reference without copying; XMLGregorianCalendar is mutable, so
    // changing it afterwards also changes this object's equality and hash.
    public void setStartDatetime(XMLGregorianCalendar value) {
        this.startDatetime = value;
    }

    public XMLGregorianCalendar getRemovalDatetime() {
        return removalDatetime;
    }

    public void setRemovalDatetime(XMLGregorianCalendar value) {
        this.removalDatetime = value;
    }

    public Concept getNegationRationale() {
        return negationRationale;
    }

    public void setNegationRationale(Concept value) {
        this.negationRationale = value;
    }

    public Concept getReason() {
        return reason;
    }

    public void setReason(Concept value) {
        this.reason = value;
    }

    public Concept getAnatomialLocationSite() {
        return anatomialLocationSite;
    }

    public void setAnatomialLocationSite(Concept value) {
        this.anatomialLocationSite = value;
    }

    public Concept getAnatomicalApproachSite() {
        return anatomicalApproachSite;
    }

    public void setAnatomicalApproachSite(Concept value) {
        this.anatomicalApproachSite = value;
    }

    // Each with method calls the matching setter and returns this, so a record can be built in one
    // chain, e.g. new DeviceApplied().withStartDatetime(s).withReason(r).
    public DeviceApplied withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public DeviceApplied withRemovalDatetime(XMLGregorianCalendar value) {
        setRemovalDatetime(value);
        return this;
    }

    public DeviceApplied withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    public DeviceApplied withReason(Concept value) {
        setReason(value);
        return this;
    }

    public DeviceApplied withAnatomialLocationSite(Concept value) {
        setAnatomialLocationSite(value);
        return this;
    }

    public DeviceApplied withAnatomicalApproachSite(Concept value) {
        setAnatomicalApproachSite(value);
        return this;
    }

    // Overrides the base version only to return DeviceApplied, so a chain that sets the code can
    // go on calling this class's with methods without a cast.
    @Override
    public DeviceApplied withCode(Concept value) {
        setCode(value);
        return this;
    }

    // Checks run in a fixed order and stop at the first mismatch. A null or non-DeviceApplied
    // argument gives false, the same instance gives true, then the base type's fields are
    // compared, then the six fields in propOrder order. For example, two records equal in base
    // fields, start and removal time but with different reason concepts return false at the reason
    // block, and the two site fields are never compared. The locators only label each property for
    // the strategy and may be null.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof DeviceApplied)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final DeviceApplied that = ((DeviceApplied) object);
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
            XMLGregorianCalendar lhsRemovalDatetime;
            lhsRemovalDatetime = this.getRemovalDatetime();
            XMLGregorianCalendar rhsRemovalDatetime;
            rhsRemovalDatetime = that.getRemovalDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "removalDatetime", lhsRemovalDatetime), LocatorUtils.property(thatLocator, "removalDatetime", rhsRemovalDatetime), lhsRemovalDatetime, rhsRemovalDatetime)) {
                return false;
            }
        }
        {
            Concept lhsNegationRationale;
            lhsNegationRationale = this.getNegationRationale();
            Concept rhsNegationRationale;
            rhsNegationRationale = that.getNegationRationale();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "negationRationale", lhsNegationRationale), LocatorUtils.property(thatLocator, "negationRationale", rhsNegationRationale), lhsNegationRationale, rhsNegationRationale)) {
                return false;
            }
        }
        {
            Concept lhsReason;
            lhsReason = this.getReason();
            Concept rhsReason;
            rhsReason = that.getReason();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reason", lhsReason), LocatorUtils.property(thatLocator, "reason", rhsReason), lhsReason, rhsReason)) {
                return false;
            }
        }
        {
            Concept lhsAnatomialLocationSite;
            lhsAnatomialLocationSite = this.getAnatomialLocationSite();
            Concept rhsAnatomialLocationSite;
            rhsAnatomialLocationSite = that.getAnatomialLocationSite();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "anatomialLocationSite", lhsAnatomialLocationSite), LocatorUtils.property(thatLocator, "anatomialLocationSite", rhsAnatomialLocationSite), lhsAnatomialLocationSite, rhsAnatomialLocationSite)) {
                return false;
            }
        }
        {
            Concept lhsAnatomicalApproachSite;
            lhsAnatomicalApproachSite = this.getAnatomicalApproachSite();
            Concept rhsAnatomicalApproachSite;
            rhsAnatomicalApproachSite = that.getAnatomicalApproachSite();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "anatomicalApproachSite", lhsAnatomicalApproachSite), LocatorUtils.property(thatLocator, "anatomicalApproachSite", rhsAnatomicalApproachSite), lhsAnatomicalApproachSite, rhsAnatomicalApproachSite)) {
                return false;
            }
        }
        return true;
    }

    // Plain Java equality delegates to the four-argument form with the shared JAXB strategy and no
    // locators, so both forms always agree.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds the hash with the base type's value and feeds each of the six fields to the strategy
    // in turn, each step taking the running total as input. The result therefore depends on field
    // order as well as values. It covers the same fields as equals, which keeps equal objects
    // hashing alike. Changing any field while the object sits in a hash-based collection makes it
    // unfindable there.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "startDatetime", theStartDatetime), currentHashCode, theStartDatetime);
        }
        {
            XMLGregorianCalendar theRemovalDatetime;
            theRemovalDatetime = this.getRemovalDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "removalDatetime", theRemovalDatetime), currentHashCode, theRemovalDatetime);
        }
        {
            Concept theNegationRationale;
            theNegationRationale = this.getNegationRationale();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "negationRationale", theNegationRationale), currentHashCode, theNegationRationale);
        }
        {
            Concept theReason;
            theReason = this.getReason();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reason", theReason), currentHashCode, theReason);
        }
        {
            Concept theAnatomialLocationSite;
            theAnatomialLocationSite = this.getAnatomialLocationSite();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "anatomialLocationSite", theAnatomialLocationSite), currentHashCode, theAnatomialLocationSite);
        }
        {
            Concept theAnatomicalApproachSite;
            theAnatomicalApproachSite = this.getAnatomicalApproachSite();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "anatomicalApproachSite", theAnatomicalApproachSite), currentHashCode, theAnatomicalApproachSite);
        }
        return currentHashCode;
    }

    // Uses the shared JAXB hash strategy with a null locator, matching what equals uses for
    // comparison.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds a fresh buffer and fills it through append; the output lists the base fields first,
    // then the six fields in propOrder order.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Puts the strategy's start and end markers around the field list and returns the caller's own
    // buffer, so several objects can write into one buffer.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // The base fields are written before this class's own, so output order follows the inheritance
    // chain and then propOrder.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            strategy.appendField(locator, this, "startDatetime", buffer, theStartDatetime);
        }
        {
            XMLGregorianCalendar theRemovalDatetime;
            theRemovalDatetime = this.getRemovalDatetime();
            strategy.appendField(locator, this, "removalDatetime", buffer, theRemovalDatetime);
        }
        {
            Concept theNegationRationale;
            theNegationRationale = this.getNegationRationale();
            strategy.appendField(locator, this, "negationRationale", buffer, theNegationRationale);
        }
        {
            Concept theReason;
            theReason = this.getReason();
            strategy.appendField(locator, this, "reason", buffer, theReason);
        }
        {
            Concept theAnatomialLocationSite;
            theAnatomialLocationSite = this.getAnatomialLocationSite();
            strategy.appendField(locator, this, "anatomialLocationSite", buffer, theAnatomialLocationSite);
        }
        {
            Concept theAnatomicalApproachSite;
            theAnatomicalApproachSite = this.getAnatomicalApproachSite();
            strategy.appendField(locator, this, "anatomicalApproachSite", buffer, theAnatomicalApproachSite);
        }
        return buffer;
    }

}
