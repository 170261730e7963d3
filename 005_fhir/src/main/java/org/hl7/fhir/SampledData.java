/*
 * Holds seven optional properties on top of the inherited element state: origin, period, factor,
 * lowerLimit, upperLimit, dimensions and data. Each is exposed as a getter, a setter and a
 * chainable with* method. The propOrder list fixes the XML element order of these properties.
 * equals, hashCode and appendFields walk the same seven fields in that same order, each after a
 * superclass step. Because of this shared order and field set, a property added to the class must
 * be added in the XML order and in all three methods.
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
 * <p>Java class for SampledData complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SampledData", propOrder = {
    "origin",
    "period",
    "factor",
    "lowerLimit",
    "upperLimit",
    "dimensions",
    "data"
})
public class SampledData
    extends Element
    implements Equals, HashCode, ToString
{

    // Listed first in propOrder, so JAXB writes it before the other six. With field access and no
    // annotation, each of these fields is bound as a child element named after the field.
    protected SimpleQuantity origin;
    protected Decimal period;
    protected Decimal factor;
    protected Decimal lowerLimit;
    protected Decimal upperLimit;
    protected PositiveInt dimensions;
    // Last in propOrder. Like the other fields here, a null value means JAXB writes no element for
    // it.
    protected String data;

    public SimpleQuantity getOrigin() {
        return origin;
    }

    // Every setter in this class stores the reference as given, and passing null clears the
    // property. No checks or conversions are done.
    public void setOrigin(SimpleQuantity value) {
        this.origin = value;
    }

    public Decimal getPeriod() {
        return period;
    }

    public void setPeriod(Decimal value) {
        this.period = value;
    }

    public Decimal getFactor() {
        return factor;
    }

    public void setFactor(Decimal value) {
        this.factor = value;
    }

    public Decimal getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(Decimal value) {
        this.lowerLimit = value;
    }

    public Decimal getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(Decimal value) {
        this.upperLimit = value;
    }

    public PositiveInt getDimensions() {
        return dimensions;
    }

    // Accepts any PositiveInt reference, including null. This class puts no range check of its own
    // on it.
    public void setDimensions(PositiveInt value) {
        this.dimensions = value;
    }

    public String getData() {
        return data;
    }

    public void setData(String value) {
        this.data = value;
    }

    // Each with* method calls the matching setter and returns this. For example, new
    // SampledData().withPeriod(p).withDimensions(d) sets two fields on one object and leaves the
    // other five null.
    public SampledData withOrigin(SimpleQuantity value) {
        setOrigin(value);
        return this;
    }

    public SampledData withPeriod(Decimal value) {
        setPeriod(value);
        return this;
    }

    public SampledData withFactor(Decimal value) {
        setFactor(value);
        return this;
    }

    public SampledData withLowerLimit(Decimal value) {
        setLowerLimit(value);
        return this;
    }

    public SampledData withUpperLimit(Decimal value) {
        setUpperLimit(value);
        return this;
    }

    public SampledData withDimensions(PositiveInt value) {
        setDimensions(value);
        return this;
    }

    public SampledData withData(String value) {
        setData(value);
        return this;
    }

    // Forwards the id to the inherited setId and returns this for further chaining.
    public SampledData withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored. Otherwise the elements are appended in order to the getExtension()
    // list, and entries that are already there are never removed.
    public SampledData withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // null is skipped. Otherwise addAll appends the whole collection after any existing
    // extensions.
    public SampledData withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Returns false for null or a different type, and returns true at once for the same instance.
    // After those checks, inherited state has to match before the seven fields are compared.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof SampledData)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final SampledData that = ((SampledData) object);
        {
            // Each block compares one property pair in propOrder order and returns at the first
            // mismatch. For example, if two objects differ in origin, the method returns false
            // without reading period through data.
            SimpleQuantity lhsOrigin;
            lhsOrigin = this.getOrigin();
            SimpleQuantity rhsOrigin;
            rhsOrigin = that.getOrigin();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "origin", lhsOrigin), LocatorUtils.property(thatLocator, "origin", rhsOrigin), lhsOrigin, rhsOrigin)) {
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
            Decimal lhsFactor;
            lhsFactor = this.getFactor();
            Decimal rhsFactor;
            rhsFactor = that.getFactor();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "factor", lhsFactor), LocatorUtils.property(thatLocator, "factor", rhsFactor), lhsFactor, rhsFactor)) {
                return false;
            }
        }
        {
            Decimal lhsLowerLimit;
            lhsLowerLimit = this.getLowerLimit();
            Decimal rhsLowerLimit;
            rhsLowerLimit = that.getLowerLimit();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "lowerLimit", lhsLowerLimit), LocatorUtils.property(thatLocator, "lowerLimit", rhsLowerLimit), lhsLowerLimit, rhsLowerLimit)) {
                return false;
            }
        }
        {
            Decimal lhsUpperLimit;
            lhsUpperLimit = this.getUpperLimit();
            Decimal rhsUpperLimit;
            rhsUpperLimit = that.getUpperLimit();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "upperLimit", lhsUpperLimit), LocatorUtils.property(thatLocator, "upperLimit", rhsUpperLimit), lhsUpperLimit, rhsUpperLimit)) {
                return false;
            }
        }
        {
            PositiveInt lhsDimensions;
            lhsDimensions = this.getDimensions();
            PositiveInt rhsDimensions;
            rhsDimensions = that.getDimensions();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "dimensions", lhsDimensions), LocatorUtils.property(thatLocator, "dimensions", rhsDimensions), lhsDimensions, rhsDimensions)) {
                return false;
            }
        }
        {
            String lhsData;
            lhsData = this.getData();
            String rhsData;
            rhsData = that.getData();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "data", lhsData), LocatorUtils.property(thatLocator, "data", rhsData), lhsData, rhsData)) {
                return false;
            }
        }
        return true;
    }

    // Uses the shared JAXBEqualsStrategy and passes null for both locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds the hash with the superclass value and then feeds the seven fields into the strategy
    // in the same order equals uses. Each step takes the running hash as input, so reordering
    // these blocks changes the result even though equality stays the same.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            SimpleQuantity theOrigin;
            theOrigin = this.getOrigin();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "origin", theOrigin), currentHashCode, theOrigin);
        }
        {
            Decimal thePeriod;
            thePeriod = this.getPeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "period", thePeriod), currentHashCode, thePeriod);
        }
        {
            Decimal theFactor;
            theFactor = this.getFactor();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "factor", theFactor), currentHashCode, theFactor);
        }
        {
            Decimal theLowerLimit;
            theLowerLimit = this.getLowerLimit();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "lowerLimit", theLowerLimit), currentHashCode, theLowerLimit);
        }
        {
            Decimal theUpperLimit;
            theUpperLimit = this.getUpperLimit();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "upperLimit", theUpperLimit), currentHashCode, theUpperLimit);
        }
        {
            PositiveInt theDimensions;
            theDimensions = this.getDimensions();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "dimensions", theDimensions), currentHashCode, theDimensions);
        }
        {
            String theData;
            theData = this.getData();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "data", theData), currentHashCode, theData);
        }
        return currentHashCode;
    }

    // Delegates to the strategy form with JAXBHashCodeStrategy.INSTANCE and no locator, so it
    // stays consistent with equals(Object).
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Creates a new buffer for each call and returns its text after append has filled it.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Frames the output with the strategy's start and end markers around the field list.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Runs super first so that inherited fields appear before origin. It then writes the seven
    // properties in propOrder order, null ones included, and leaves any null handling to the
    // strategy.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            SimpleQuantity theOrigin;
            theOrigin = this.getOrigin();
            strategy.appendField(locator, this, "origin", buffer, theOrigin);
        }
        {
            Decimal thePeriod;
            thePeriod = this.getPeriod();
            strategy.appendField(locator, this, "period", buffer, thePeriod);
        }
        {
            Decimal theFactor;
            theFactor = this.getFactor();
            strategy.appendField(locator, this, "factor", buffer, theFactor);
        }
        {
            Decimal theLowerLimit;
            theLowerLimit = this.getLowerLimit();
            strategy.appendField(locator, this, "lowerLimit", buffer, theLowerLimit);
        }
        {
            Decimal theUpperLimit;
            theUpperLimit = this.getUpperLimit();
            strategy.appendField(locator, this, "upperLimit", buffer, theUpperLimit);
        }
        {
            PositiveInt theDimensions;
            theDimensions = this.getDimensions();
            strategy.appendField(locator, this, "dimensions", buffer, theDimensions);
        }
        {
            String theData;
            theData = this.getData();
            strategy.appendField(locator, this, "data", buffer, theData);
        }
        return buffer;
    }

}
