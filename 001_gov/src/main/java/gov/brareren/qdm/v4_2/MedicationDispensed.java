/*
 * Holds the eight dispensed-medication properties on top of the fields inherited from QDMBaseType,
 * bound field by field to the XML complex type MedicationDispensed, so a JAXB marshaller reads and
 * writes the fields directly in the propOrder sequence. Getters and setters give plain access, and
 * the with-methods wrap the setters and return this so calls can be chained. Equality, hashing and
 * text rendering all walk the same fields in the same order, each first delegating to the
 * superclass and then handing every field to a jaxb2-commons strategy. The no-argument equals,
 * hashCode and toString supply the library's default JAXB strategies and null locators to the
 * strategy-taking overloads, which do the actual work.
 */
package gov.brareren.qdm.v4_2;

import java.math.BigInteger;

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
 * <p>
 * Java class for MedicationDispensed complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MedicationDispensed", propOrder = {
    "startDatetime",
    "stopDatetime",
    "negationRationale",
    "refills",
    "dose",
    "frequency",
    "route",
    "cumulativeMedicationDuration"
})
public class MedicationDispensed
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // Because access is by field, JAXB reads and writes this field directly and never goes through
    // the setter; the schema-type annotation makes it render as an xsd:dateTime value.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // A null Concept here, as in frequency and route, leaves the field unset, and JAXB then omits
    // the element when marshalling.
    protected Concept negationRationale;
    // BigInteger has no fixed width, so a refill count cannot overflow; the setter accepts any
    // value, including negative ones, and applies no range rule.
    protected BigInteger refills;
    protected Quantity dose;
    protected Concept frequency;
    protected Concept route;
    // Like dose, kept as a Quantity and passed through the accessors unchanged; the class applies
    // no unit or range rule of its own.
    protected Quantity cumulativeMedicationDuration;

    /**
     * Gets the value of the startDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStartDatetime() {
        return startDatetime;
    }

    /**
     * Sets the value of the startDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStartDatetime(XMLGregorianCalendar value) {
        this.startDatetime = value;
    }

    /**
     * Gets the value of the stopDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStopDatetime() {
        return stopDatetime;
    }

    /**
     * Sets the value of the stopDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStopDatetime(XMLGregorianCalendar value) {
        this.stopDatetime = value;
    }

    /**
     * Gets the value of the negationRationale property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getNegationRationale() {
        return negationRationale;
    }

    /**
     * Sets the value of the negationRationale property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setNegationRationale(Concept value) {
        this.negationRationale = value;
    }

    /**
     * Gets the value of the refills property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getRefills() {
        return refills;
    }

    /**
     * Sets the value of the refills property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setRefills(BigInteger value) {
        this.refills = value;
    }

    /**
     * Gets the value of the dose property.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getDose() {
        return dose;
    }

    /**
     * Sets the value of the dose property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setDose(Quantity value) {
        this.dose = value;
    }

    /**
     * Gets the value of the frequency property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getFrequency() {
        return frequency;
    }

    /**
     * Sets the value of the frequency property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setFrequency(Concept value) {
        this.frequency = value;
    }

    /**
     * Gets the value of the route property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getRoute() {
        return route;
    }

    /**
     * Sets the value of the route property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setRoute(Concept value) {
        this.route = value;
    }

    /**
     * Gets the value of the cumulativeMedicationDuration property.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getCumulativeMedicationDuration() {
        return cumulativeMedicationDuration;
    }

    /**
     * Sets the value of the cumulativeMedicationDuration property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setCumulativeMedicationDuration(Quantity value) {
        this.cumulativeMedicationDuration = value;
    }

    // Chaining form of the setter: it assigns through setStartDatetime rather than the field, so
    // any logic in the setter also applies, then returns this. The remaining with-methods follow
    // the same pattern, so new MedicationDispensed().withRefills(BigInteger.ONE).withDose(q)
    // builds and fills an instance in one expression.
    public MedicationDispensed withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public MedicationDispensed withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public MedicationDispensed withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    public MedicationDispensed withRefills(BigInteger value) {
        setRefills(value);
        return this;
    }

    public MedicationDispensed withDose(Quantity value) {
        setDose(value);
        return this;
    }

    public MedicationDispensed withFrequency(Concept value) {
        setFrequency(value);
        return this;
    }

    public MedicationDispensed withRoute(Concept value) {
        setRoute(value);
        return this;
    }

    public MedicationDispensed withCumulativeMedicationDuration(Quantity value) {
        setCumulativeMedicationDuration(value);
        return this;
    }

    // Returning MedicationDispensed from the inherited withCode lets a chain that sets the code
    // keep calling this class's with-methods, such as withRoute, without a cast.
    @Override
    public MedicationDispensed withCode(Concept value) {
        setCode(value);
        return this;
    }

    // Locator-aware equality for the jaxb2-commons framework: the locators record the property
    // path for the strategy, and the strategy decides how each pair of field values is compared,
    // including when one or both are null.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Runs before the identity check, so a null argument or an object of an unrelated class
        // returns false at once, because instanceof is false for null.
        if (!(object instanceof MedicationDispensed)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields are compared first; if they differ, none of this class's fields are
        // examined.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail because the instanceof check above has already passed.
        final MedicationDispensed that = ((MedicationDispensed) object);
        {
            // Each block reads one property from both objects through the getters and stops at the
            // first mismatch, in propOrder sequence. For example, two records with equal start and
            // stop times and rationale but refills 1 and 2 return false at the refills block,
            // without reading dose, frequency, route or duration.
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
            Concept lhsNegationRationale;
            lhsNegationRationale = this.getNegationRationale();
            Concept rhsNegationRationale;
            rhsNegationRationale = that.getNegationRationale();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "negationRationale", lhsNegationRationale), LocatorUtils.property(thatLocator, "negationRationale", rhsNegationRationale), lhsNegationRationale, rhsNegationRationale)) {
                return false;
            }
        }
        {
            BigInteger lhsRefills;
            lhsRefills = this.getRefills();
            BigInteger rhsRefills;
            rhsRefills = that.getRefills();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "refills", lhsRefills), LocatorUtils.property(thatLocator, "refills", rhsRefills), lhsRefills, rhsRefills)) {
                return false;
            }
        }
        {
            Quantity lhsDose;
            lhsDose = this.getDose();
            Quantity rhsDose;
            rhsDose = that.getDose();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "dose", lhsDose), LocatorUtils.property(thatLocator, "dose", rhsDose), lhsDose, rhsDose)) {
                return false;
            }
        }
        {
            Concept lhsFrequency;
            lhsFrequency = this.getFrequency();
            Concept rhsFrequency;
            rhsFrequency = that.getFrequency();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "frequency", lhsFrequency), LocatorUtils.property(thatLocator, "frequency", rhsFrequency), lhsFrequency, rhsFrequency)) {
                return false;
            }
        }
        {
            Concept lhsRoute;
            lhsRoute = this.getRoute();
            Concept rhsRoute;
            rhsRoute = that.getRoute();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "route", lhsRoute), LocatorUtils.property(thatLocator, "route", rhsRoute), lhsRoute, rhsRoute)) {
                return false;
            }
        }
        {
            Quantity lhsCumulativeMedicationDuration;
            lhsCumulativeMedicationDuration = this.getCumulativeMedicationDuration();
            Quantity rhsCumulativeMedicationDuration;
            rhsCumulativeMedicationDuration = that.getCumulativeMedicationDuration();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "cumulativeMedicationDuration", lhsCumulativeMedicationDuration), LocatorUtils.property(thatLocator, "cumulativeMedicationDuration", rhsCumulativeMedicationDuration), lhsCumulativeMedicationDuration, rhsCumulativeMedicationDuration)) {
                return false;
            }
        }
        // Reached only when the superclass and all eight properties compare equal.
        return true;
    }

    // Standard equals entry point: it uses the shared default JAXB strategy and null locators,
    // since no property path is tracked at the top level.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds the inherited hash and then each property, over the same fields and in the same order
    // as equals, so objects that compare equal under matching strategies get the same code.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            // The strategy combines the running code with this field's hash and returns the new
            // running value; each later block builds on it, so the result depends on every field
            // and on their sequence.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "startDatetime", theStartDatetime), currentHashCode, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime;
            theStopDatetime = this.getStopDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "stopDatetime", theStopDatetime), currentHashCode, theStopDatetime);
        }
        {
            Concept theNegationRationale;
            theNegationRationale = this.getNegationRationale();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "negationRationale", theNegationRationale), currentHashCode, theNegationRationale);
        }
        {
            BigInteger theRefills;
            theRefills = this.getRefills();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "refills", theRefills), currentHashCode, theRefills);
        }
        {
            Quantity theDose;
            theDose = this.getDose();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "dose", theDose), currentHashCode, theDose);
        }
        {
            Concept theFrequency;
            theFrequency = this.getFrequency();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "frequency", theFrequency), currentHashCode, theFrequency);
        }
        {
            Concept theRoute;
            theRoute = this.getRoute();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "route", theRoute), currentHashCode, theRoute);
        }
        {
            Quantity theCumulativeMedicationDuration;
            theCumulativeMedicationDuration = this.getCumulativeMedicationDuration();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "cumulativeMedicationDuration", theCumulativeMedicationDuration), currentHashCode, theCumulativeMedicationDuration);
        }
        return currentHashCode;
    }

    // Default entry point: uses the library's shared JAXB hash strategy with no locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text form by delegating to append with the default JAXB to-string strategy; the
    // strategy, not this method, decides the exact layout.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field list in the strategy's start and end markers for this object; returning the
    // same buffer lets a containing object render nested values into one StringBuilder.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, so base properties appear before this class's ones.
        // Keeping appendFields separate from append lets each level add its fields inside a single
        // pair of start and end markers.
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
            Concept theNegationRationale;
            theNegationRationale = this.getNegationRationale();
            strategy.appendField(locator, this, "negationRationale", buffer, theNegationRationale);
        }
        {
            BigInteger theRefills;
            theRefills = this.getRefills();
            strategy.appendField(locator, this, "refills", buffer, theRefills);
        }
        {
            Quantity theDose;
            theDose = this.getDose();
            strategy.appendField(locator, this, "dose", buffer, theDose);
        }
        {
            Concept theFrequency;
            theFrequency = this.getFrequency();
            strategy.appendField(locator, this, "frequency", buffer, theFrequency);
        }
        {
            Concept theRoute;
            theRoute = this.getRoute();
            strategy.appendField(locator, this, "route", buffer, theRoute);
        }
        {
            Quantity theCumulativeMedicationDuration;
            theCumulativeMedicationDuration = this.getCumulativeMedicationDuration();
            strategy.appendField(locator, this, "cumulativeMedicationDuration", buffer, theCumulativeMedicationDuration);
        }
        return buffer;
    }

}
