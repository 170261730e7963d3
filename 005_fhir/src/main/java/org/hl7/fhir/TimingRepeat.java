/*
 * Holds one repeat rule as fifteen optional JAXB-bound fields: three bounds values, count limits,
 * a duration with its own unit, frequency limits, a period with its own unit, an event timing and
 * an offset. They are written by field access in that declared order after the content of the
 * Element superclass. Every field is a nullable reference with a plain getter and setter, and each
 * with* method just calls the matching setter and returns this so calls can be chained. Equality,
 * hashing and toString handle the superclass state first and then all fifteen fields in the same
 * order. Each field is handed to a jaxb2-basics strategy object, and no value is normalized
 * beforehand.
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
 * <p>Java class for Timing.Repeat complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Timing.Repeat", propOrder = {
    "boundsDuration",
    "boundsRange",
    "boundsPeriod",
    "count",
    "countMax",
    "duration",
    "durationMax",
    "durationUnit",
    "frequency",
    "frequencyMax",
    "period",
    "periodMax",
    "periodUnit",
    "when",
    "offset"
})
public class TimingRepeat
    extends Element
    implements Equals, HashCode, ToString
{

    // The three bounds fields are stored independently; nothing in this class checks how many of
    // them are set, and each one is compared only with the same field of the other object.
    protected Duration boundsDuration;
    protected Range boundsRange;
    protected Period boundsPeriod;
    // Count and frequency limits are boxed Integers, so null can mean the element is absent; no
    // relation between a value and its Max partner is enforced, and count 5 with countMax 3 is
    // stored as given.
    protected Integer count;
    protected Integer countMax;
    // Duration and period amounts are kept apart from their units, so changing an amount alone
    // keeps whatever unit was set before.
    protected Decimal duration;
    protected Decimal durationMax;
    protected UnitsOfTime durationUnit;
    protected Integer frequency;
    protected Integer frequencyMax;
    protected Decimal period;
    protected Decimal periodMax;
    protected UnitsOfTime periodUnit;
    // A new TimingRepeat starts with all fifteen fields null until a setter, a with* call or
    // unmarshalling fills them.
    protected EventTiming when;
    protected UnsignedInt offset;

    // Getters return the stored reference itself, not a copy, so changing a returned object, if
    // its type is mutable, changes this rule and its equality and hash.
    public Duration getBoundsDuration() {
        return boundsDuration;
    }

    // Setters accept null, which clears the field; no validation or cross-field check is done here
    // or in any other setter.
    public void setBoundsDuration(Duration value) {
        this.boundsDuration = value;
    }

    public Range getBoundsRange() {
        return boundsRange;
    }

    public void setBoundsRange(Range value) {
        this.boundsRange = value;
    }

    public Period getBoundsPeriod() {
        return boundsPeriod;
    }

    public void setBoundsPeriod(Period value) {
        this.boundsPeriod = value;
    }

    // Returns null when no count was set, so unboxing the result straight into an int would throw
    // NullPointerException.
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer value) {
        this.count = value;
    }

    public Integer getCountMax() {
        return countMax;
    }

    public void setCountMax(Integer value) {
        this.countMax = value;
    }

    public Decimal getDuration() {
        return duration;
    }

    public void setDuration(Decimal value) {
        this.duration = value;
    }

    public Decimal getDurationMax() {
        return durationMax;
    }

    public void setDurationMax(Decimal value) {
        this.durationMax = value;
    }

    // The duration unit is independent of the period unit; setting one never touches the other.
    public UnitsOfTime getDurationUnit() {
        return durationUnit;
    }

    public void setDurationUnit(UnitsOfTime value) {
        this.durationUnit = value;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer value) {
        this.frequency = value;
    }

    public Integer getFrequencyMax() {
        return frequencyMax;
    }

    public void setFrequencyMax(Integer value) {
        this.frequencyMax = value;
    }

    public Decimal getPeriod() {
        return period;
    }

    public void setPeriod(Decimal value) {
        this.period = value;
    }

    public Decimal getPeriodMax() {
        return periodMax;
    }

    public void setPeriodMax(Decimal value) {
        this.periodMax = value;
    }

    public UnitsOfTime getPeriodUnit() {
        return periodUnit;
    }

    public void setPeriodUnit(UnitsOfTime value) {
        this.periodUnit = value;
    }

    public EventTiming getWhen() {
        return when;
    }

    public void setWhen(EventTiming value) {
        this.when = value;
    }

    public UnsignedInt getOffset() {
        return offset;
    }

    public void setOffset(UnsignedInt value) {
        this.offset = value;
    }

    // Each with* method goes through its setter, so a subclass override of the setter also affects
    // the fluent form. For example, new
    // TimingRepeat().withFrequency(2).withPeriod(p).withPeriodUnit(u) sets three fields and leaves
    // the other twelve null.
    public TimingRepeat withBoundsDuration(Duration value) {
        setBoundsDuration(value);
        return this;
    }

    public TimingRepeat withBoundsRange(Range value) {
        setBoundsRange(value);
        return this;
    }

    public TimingRepeat withBoundsPeriod(Period value) {
        setBoundsPeriod(value);
        return this;
    }

    public TimingRepeat withCount(Integer value) {
        setCount(value);
        return this;
    }

    public TimingRepeat withCountMax(Integer value) {
        setCountMax(value);
        return this;
    }

    public TimingRepeat withDuration(Decimal value) {
        setDuration(value);
        return this;
    }

    public TimingRepeat withDurationMax(Decimal value) {
        setDurationMax(value);
        return this;
    }

    public TimingRepeat withDurationUnit(UnitsOfTime value) {
        setDurationUnit(value);
        return this;
    }

    public TimingRepeat withFrequency(Integer value) {
        setFrequency(value);
        return this;
    }

    public TimingRepeat withFrequencyMax(Integer value) {
        setFrequencyMax(value);
        return this;
    }

    public TimingRepeat withPeriod(Decimal value) {
        setPeriod(value);
        return this;
    }

    public TimingRepeat withPeriodMax(Decimal value) {
        setPeriodMax(value);
        return this;
    }

    public TimingRepeat withPeriodUnit(UnitsOfTime value) {
        setPeriodUnit(value);
        return this;
    }

    public TimingRepeat withWhen(EventTiming value) {
        setWhen(value);
        return this;
    }

    public TimingRepeat withOffset(UnsignedInt value) {
        setOffset(value);
        return this;
    }

    // Delegates to the inherited setId and returns this TimingRepeat, so a chain keeps the
    // subclass type.
    public TimingRepeat withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends each array element, null included, to the inherited extension list in order, while a
    // null array is skipped; withExtension(e1, e2) adds two entries after any already present.
    public TimingRepeat withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // A null collection is skipped; otherwise all its elements are added in iteration order, nulls
    // included.
    public TimingRepeat withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Rejects a null or non-TimingRepeat argument before the cast, and returns true at once for
    // the same instance. It then requires the superclass state to match before comparing the
    // fifteen fields in declaration order. The first mismatch returns false, and later fields are
    // not examined.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof TimingRepeat)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final TimingRepeat that = ((TimingRepeat) object);
        {
            // Each block reads both sides through the getters, so a getter override stays in
            // effect, and passes a property locator named after the field, which the strategy
            // receives along with the two values.
            Duration lhsBoundsDuration;
            lhsBoundsDuration = this.getBoundsDuration();
            Duration rhsBoundsDuration;
            rhsBoundsDuration = that.getBoundsDuration();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "boundsDuration", lhsBoundsDuration), LocatorUtils.property(thatLocator, "boundsDuration", rhsBoundsDuration), lhsBoundsDuration, rhsBoundsDuration)) {
                return false;
            }
        }
        {
            Range lhsBoundsRange;
            lhsBoundsRange = this.getBoundsRange();
            Range rhsBoundsRange;
            rhsBoundsRange = that.getBoundsRange();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "boundsRange", lhsBoundsRange), LocatorUtils.property(thatLocator, "boundsRange", rhsBoundsRange), lhsBoundsRange, rhsBoundsRange)) {
                return false;
            }
        }
        {
            Period lhsBoundsPeriod;
            lhsBoundsPeriod = this.getBoundsPeriod();
            Period rhsBoundsPeriod;
            rhsBoundsPeriod = that.getBoundsPeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "boundsPeriod", lhsBoundsPeriod), LocatorUtils.property(thatLocator, "boundsPeriod", rhsBoundsPeriod), lhsBoundsPeriod, rhsBoundsPeriod)) {
                return false;
            }
        }
        {
            // Boxed Integers reach the strategy as objects, so a null on one side and a set count
            // on the other are passed as they are, never unboxed.
            Integer lhsCount;
            lhsCount = this.getCount();
            Integer rhsCount;
            rhsCount = that.getCount();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "count", lhsCount), LocatorUtils.property(thatLocator, "count", rhsCount), lhsCount, rhsCount)) {
                return false;
            }
        }
        {
            Integer lhsCountMax;
            lhsCountMax = this.getCountMax();
            Integer rhsCountMax;
            rhsCountMax = that.getCountMax();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "countMax", lhsCountMax), LocatorUtils.property(thatLocator, "countMax", rhsCountMax), lhsCountMax, rhsCountMax)) {
                return false;
            }
        }
        {
            // Decimal amounts are passed as Decimal objects; whether two amounts match is left to
            // the strategy and the Decimal type, not decided here.
            Decimal lhsDuration;
            lhsDuration = this.getDuration();
            Decimal rhsDuration;
            rhsDuration = that.getDuration();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "duration", lhsDuration), LocatorUtils.property(thatLocator, "duration", rhsDuration), lhsDuration, rhsDuration)) {
                return false;
            }
        }
        {
            Decimal lhsDurationMax;
            lhsDurationMax = this.getDurationMax();
            Decimal rhsDurationMax;
            rhsDurationMax = that.getDurationMax();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "durationMax", lhsDurationMax), LocatorUtils.property(thatLocator, "durationMax", rhsDurationMax), lhsDurationMax, rhsDurationMax)) {
                return false;
            }
        }
        {
            // Units are compared in their own step, so the same duration amount paired with a
            // different unit fails here even though the amount check passed.
            UnitsOfTime lhsDurationUnit;
            lhsDurationUnit = this.getDurationUnit();
            UnitsOfTime rhsDurationUnit;
            rhsDurationUnit = that.getDurationUnit();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "durationUnit", lhsDurationUnit), LocatorUtils.property(thatLocator, "durationUnit", rhsDurationUnit), lhsDurationUnit, rhsDurationUnit)) {
                return false;
            }
        }
        {
            Integer lhsFrequency;
            lhsFrequency = this.getFrequency();
            Integer rhsFrequency;
            rhsFrequency = that.getFrequency();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "frequency", lhsFrequency), LocatorUtils.property(thatLocator, "frequency", rhsFrequency), lhsFrequency, rhsFrequency)) {
                return false;
            }
        }
        {
            Integer lhsFrequencyMax;
            lhsFrequencyMax = this.getFrequencyMax();
            Integer rhsFrequencyMax;
            rhsFrequencyMax = that.getFrequencyMax();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "frequencyMax", lhsFrequencyMax), LocatorUtils.property(thatLocator, "frequencyMax", rhsFrequencyMax), lhsFrequencyMax, rhsFrequencyMax)) {
                return false;
            }
        }
        {
            Decimal lhsPeriod;
            lhsPeriod = this.getPeriod();
            Decimal rhsPeriod;
            rhsPeriod = that.getPeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "period", lhsPeriod), LocatorUtils.property(thatLocator, "period", rhsPeriod), lhsPeriod, rhsPeriod)) {
                return false;
            }
        }
        {
            Decimal lhsPeriodMax;
            lhsPeriodMax = this.getPeriodMax();
            Decimal rhsPeriodMax;
            rhsPeriodMax = that.getPeriodMax();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "periodMax", lhsPeriodMax), LocatorUtils.property(thatLocator, "periodMax", rhsPeriodMax), lhsPeriodMax, rhsPeriodMax)) {
                return false;
            }
        }
        {
            UnitsOfTime lhsPeriodUnit;
            lhsPeriodUnit = this.getPeriodUnit();
            UnitsOfTime rhsPeriodUnit;
            rhsPeriodUnit = that.getPeriodUnit();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "periodUnit", lhsPeriodUnit), LocatorUtils.property(thatLocator, "periodUnit", rhsPeriodUnit), lhsPeriodUnit, rhsPeriodUnit)) {
                return false;
            }
        }
        {
            EventTiming lhsWhen;
            lhsWhen = this.getWhen();
            EventTiming rhsWhen;
            rhsWhen = that.getWhen();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "when", lhsWhen), LocatorUtils.property(thatLocator, "when", rhsWhen), lhsWhen, rhsWhen)) {
                return false;
            }
        }
        {
            UnsignedInt lhsOffset;
            lhsOffset = this.getOffset();
            UnsignedInt rhsOffset;
            rhsOffset = that.getOffset();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "offset", lhsOffset), LocatorUtils.property(thatLocator, "offset", rhsOffset), lhsOffset, rhsOffset)) {
                return false;
            }
        }
        // Reached only when the superclass state and all fifteen fields have compared equal.
        return true;
    }

    // Uses the shared JAXBEqualsStrategy with no locators; together with hashCode() this is the
    // pair that hash-based collections rely on.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the hash with the superclass result and passes the running value into each
        // strategy.hashCode call, so the field order shapes the result. That order matches equals,
        // so objects that compare equal under these strategies hash alike.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Duration theBoundsDuration;
            // As in equals, values are read through the getters rather than the fields, keeping
            // any getter override consistent between equality and hashing.
            theBoundsDuration = this.getBoundsDuration();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "boundsDuration", theBoundsDuration), currentHashCode, theBoundsDuration);
        }
        {
            Range theBoundsRange;
            theBoundsRange = this.getBoundsRange();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "boundsRange", theBoundsRange), currentHashCode, theBoundsRange);
        }
        {
            Period theBoundsPeriod;
            theBoundsPeriod = this.getBoundsPeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "boundsPeriod", theBoundsPeriod), currentHashCode, theBoundsPeriod);
        }
        {
            Integer theCount;
            theCount = this.getCount();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "count", theCount), currentHashCode, theCount);
        }
        {
            Integer theCountMax;
            theCountMax = this.getCountMax();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "countMax", theCountMax), currentHashCode, theCountMax);
        }
        {
            Decimal theDuration;
            theDuration = this.getDuration();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "duration", theDuration), currentHashCode, theDuration);
        }
        {
            Decimal theDurationMax;
            theDurationMax = this.getDurationMax();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "durationMax", theDurationMax), currentHashCode, theDurationMax);
        }
        {
            UnitsOfTime theDurationUnit;
            theDurationUnit = this.getDurationUnit();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "durationUnit", theDurationUnit), currentHashCode, theDurationUnit);
        }
        {
            Integer theFrequency;
            theFrequency = this.getFrequency();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "frequency", theFrequency), currentHashCode, theFrequency);
        }
        {
            Integer theFrequencyMax;
            theFrequencyMax = this.getFrequencyMax();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "frequencyMax", theFrequencyMax), currentHashCode, theFrequencyMax);
        }
        {
            Decimal thePeriod;
            thePeriod = this.getPeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "period", thePeriod), currentHashCode, thePeriod);
        }
        {
            Decimal thePeriodMax;
            thePeriodMax = this.getPeriodMax();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "periodMax", thePeriodMax), currentHashCode, thePeriodMax);
        }
        {
            UnitsOfTime thePeriodUnit;
            thePeriodUnit = this.getPeriodUnit();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "periodUnit", thePeriodUnit), currentHashCode, thePeriodUnit);
        }
        {
            EventTiming theWhen;
            theWhen = this.getWhen();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "when", theWhen), currentHashCode, theWhen);
        }
        {
            UnsignedInt theOffset;
            theOffset = this.getOffset();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "offset", theOffset), currentHashCode, theOffset);
        }
        // Reordering the blocks above would change every hash value without changing which objects
        // are equal.
        return currentHashCode;
    }

    // Uses the shared JAXBHashCodeStrategy with no locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Formats the object with the shared JAXBToStringStrategy into a fresh StringBuilder on each
    // call.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Brackets the field output between the strategy's start and end markers. appendFields is
        // kept separate so that a subclass can add its fields inside the same brackets by calling
        // super.appendFields first, as this class does with Element.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Superclass fields are written first, then all fifteen fields in declaration order, each
        // passed to the strategy even when null rather than skipped here.
        super.appendFields(locator, buffer, strategy);
        {
            Duration theBoundsDuration;
            theBoundsDuration = this.getBoundsDuration();
            strategy.appendField(locator, this, "boundsDuration", buffer, theBoundsDuration);
        }
        {
            Range theBoundsRange;
            theBoundsRange = this.getBoundsRange();
            strategy.appendField(locator, this, "boundsRange", buffer, theBoundsRange);
        }
        {
            Period theBoundsPeriod;
            theBoundsPeriod = this.getBoundsPeriod();
            strategy.appendField(locator, this, "boundsPeriod", buffer, theBoundsPeriod);
        }
        {
            Integer theCount;
            theCount = this.getCount();
            strategy.appendField(locator, this, "count", buffer, theCount);
        }
        {
            Integer theCountMax;
            theCountMax = this.getCountMax();
            strategy.appendField(locator, this, "countMax", buffer, theCountMax);
        }
        {
            Decimal theDuration;
            theDuration = this.getDuration();
            strategy.appendField(locator, this, "duration", buffer, theDuration);
        }
        {
            Decimal theDurationMax;
            theDurationMax = this.getDurationMax();
            strategy.appendField(locator, this, "durationMax", buffer, theDurationMax);
        }
        {
            UnitsOfTime theDurationUnit;
            theDurationUnit = this.getDurationUnit();
            strategy.appendField(locator, this, "durationUnit", buffer, theDurationUnit);
        }
        {
            Integer theFrequency;
            theFrequency = this.getFrequency();
            strategy.appendField(locator, this, "frequency", buffer, theFrequency);
        }
        {
            Integer theFrequencyMax;
            theFrequencyMax = this.getFrequencyMax();
            strategy.appendField(locator, this, "frequencyMax", buffer, theFrequencyMax);
        }
        {
            Decimal thePeriod;
            thePeriod = this.getPeriod();
            strategy.appendField(locator, this, "period", buffer, thePeriod);
        }
        {
            Decimal thePeriodMax;
            thePeriodMax = this.getPeriodMax();
            strategy.appendField(locator, this, "periodMax", buffer, thePeriodMax);
        }
        {
            UnitsOfTime thePeriodUnit;
            thePeriodUnit = this.getPeriodUnit();
            strategy.appendField(locator, this, "periodUnit", buffer, thePeriodUnit);
        }
        {
            EventTiming theWhen;
            theWhen = this.getWhen();
            strategy.appendField(locator, this, "when", buffer, theWhen);
        }
        {
            UnsignedInt theOffset;
            theOffset = this.getOffset();
            // Offset is the last field written, matching its place in the declared XML property
            // order.
            strategy.appendField(locator, this, "offset", buffer, theOffset);
        }
        return buffer;
    }

}
