/*
 * Binds an XML complex type with seven optional elements (two datetimes, a negation rationale
 * concept, a refill count, a dose quantity, and frequency and route concepts) to a Java object
 * built on QDMBaseType. JAXB fills the fields directly, while callers use setters or with-methods
 * that return the same instance for chaining. equals, hashCode and toString each start from the
 * superclass result and then walk the seven fields in propOrder. Each field is handed to a
 * strategy together with a locator naming the property. The no-argument overrides supply the JAXB
 * default strategies and null locators, so collections and string output share this logic.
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
 * QDM Event: Medication, Discharge
 * 
 * <p>Java class for MedicationDischarge complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="MedicationDischarge">
 *   &lt;complexContent>
 *     &lt;extension base="{http://brareren.gov/qdm/v4_2/schema/elements}QDMBaseType">
 *       &lt;sequence>
 *         &lt;element name="startDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="stopDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="negationRationale" type="{http://brareren.gov/qdm/v4_2/schema/elements}Concept" minOccurs="0"/>
 *         &lt;element name="refills" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="dose" type="{http://brareren.gov/qdm/v4_2/schema/elements}Quantity" minOccurs="0"/>
 *         &lt;element name="frequency" type="{http://brareren.gov/qdm/v4_2/schema/elements}Concept" minOccurs="0"/>
 *         &lt;element name="route" type="{http://brareren.gov/qdm/v4_2/schema/elements}Concept" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>

 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MedicationDischarge", propOrder = { "startDatetime", "stopDatetime", "negationRationale", "refills", "dose", "frequency", "route" })
public class MedicationDischarge
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // FIELD access means JAXB binds these fields directly, skipping the getters and setters, so
    // any value check placed in a setter would not run during unmarshalling. The dateTime schema
    // type fixes the XML form of the value.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    // No ordering between start and stop is enforced anywhere in this class; any two calendars, or
    // nulls, are stored as given.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // Optional concept; when null the element is absent, and the equality, hash and string
    // strategies below receive null for it.
    protected Concept negationRationale;
    // Mapped from the schema integer type, which has no size limit, so BigInteger holds any count
    // without overflow. This class sets no bound, so zero or negative values are stored as given.
    protected BigInteger refills;
    // Nested Quantity element whose contents are defined by that type; it is compared, hashed and
    // printed through the strategy like every other field.
    protected Quantity dose;
    // Frequency and route are both Concept elements, told apart only by their element names and
    // their positions in propOrder.
    protected Concept frequency;
    protected Concept route;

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
        // Stores the given reference, null included, with no copy, so later changes to a mutable
        // calendar passed in show through this object.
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
        // Accepts any BigInteger or null; no range check is made here.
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
        // Keeps the Quantity reference as passed, so the object stays shared with the caller.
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
     * @see #setStartDatetime(XMLGregorianCalendar)
     */
    public MedicationDischarge withStartDatetime(final XMLGregorianCalendar value) {
        // Returns this instance rather than a copy; every with-method here is exactly its setter
        // followed by that return.
        setStartDatetime(value);
        return this;
    }

    /**
     * @see #setStopDatetime(XMLGregorianCalendar)
     */
    public MedicationDischarge withStopDatetime(final XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    /**
     * @see #setNegationRationale(Concept)
     */
    public MedicationDischarge withNegationRationale(final Concept value) {
        setNegationRationale(value);
        return this;
    }

    /**
     * @see #setRefills(BigInteger)
     */
    public MedicationDischarge withRefills(final BigInteger value) {
        setRefills(value);
        return this;
    }

    /**
     * @see #setDose(Quantity)
     */
    public MedicationDischarge withDose(final Quantity value) {
        setDose(value);
        return this;
    }

    /**
     * @see #setFrequency(Concept)
     */
    public MedicationDischarge withFrequency(final Concept value) {
        setFrequency(value);
        return this;
    }

    /**
     * @see #setRoute(Concept)
     */
    public MedicationDischarge withRoute(final Concept value) {
        setRoute(value);
        return this;
    }

    /**
     * @see #setCode(Concept)
     */
    @Override
    public MedicationDischarge withCode(final Concept value) {
        // Overridden to narrow the return type to MedicationDischarge, so a chain starting with
        // withCode can continue into the discharge-specific with-methods; the value goes to the
        // inherited setter.
        setCode(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // instanceof runs before the identity check and also rejects null; an instance of a
        // subclass passes this test.
        if (!(object instanceof MedicationDischarge)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Superclass fields are compared first, so a difference there stops the check before any
        // local field is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final MedicationDischarge that = ((MedicationDischarge) object);
        {
            XMLGregorianCalendar lhsStartDatetime;
            lhsStartDatetime = getStartDatetime();
            XMLGregorianCalendar rhsStartDatetime;
            rhsStartDatetime = that.getStartDatetime();
            // Each value is wrapped in a locator carrying its property name so the strategy knows
            // which property it is comparing; the raw values, possibly null, are passed alongside.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "startDatetime", lhsStartDatetime), LocatorUtils.property(thatLocator, "startDatetime", rhsStartDatetime), lhsStartDatetime, rhsStartDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsStopDatetime;
            lhsStopDatetime = getStopDatetime();
            XMLGregorianCalendar rhsStopDatetime;
            rhsStopDatetime = that.getStopDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "stopDatetime", lhsStopDatetime), LocatorUtils.property(thatLocator, "stopDatetime", rhsStopDatetime), lhsStopDatetime, rhsStopDatetime)) {
                return false;
            }
        }
        {
            Concept lhsNegationRationale;
            lhsNegationRationale = getNegationRationale();
            Concept rhsNegationRationale;
            rhsNegationRationale = that.getNegationRationale();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "negationRationale", lhsNegationRationale), LocatorUtils.property(thatLocator, "negationRationale", rhsNegationRationale), lhsNegationRationale, rhsNegationRationale)) {
                return false;
            }
        }
        {
            BigInteger lhsRefills;
            lhsRefills = getRefills();
            BigInteger rhsRefills;
            rhsRefills = that.getRefills();
            // The first mismatch returns false in propOrder sequence. For example, two discharges
            // that match on inherited fields and both times, but hold refills of 2 and 3, fail
            // here, and dose, frequency and route are never examined.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "refills", lhsRefills), LocatorUtils.property(thatLocator, "refills", rhsRefills), lhsRefills, rhsRefills)) {
                return false;
            }
        }
        {
            Quantity lhsDose;
            lhsDose = getDose();
            Quantity rhsDose;
            rhsDose = that.getDose();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "dose", lhsDose), LocatorUtils.property(thatLocator, "dose", rhsDose), lhsDose, rhsDose)) {
                return false;
            }
        }
        {
            Concept lhsFrequency;
            lhsFrequency = getFrequency();
            Concept rhsFrequency;
            rhsFrequency = that.getFrequency();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "frequency", lhsFrequency), LocatorUtils.property(thatLocator, "frequency", rhsFrequency), lhsFrequency, rhsFrequency)) {
                return false;
            }
        }
        {
            Concept lhsRoute;
            lhsRoute = getRoute();
            Concept rhsRoute;
            rhsRoute = that.getRoute();
            // Route is the last check, so reaching the return below means every inherited and
            // local field matched under the strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "route", lhsRoute), LocatorUtils.property(thatLocator, "route", rhsRoute), lhsRoute, rhsRoute)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // A top-level comparison starts with null locators since there is no parent path;
        // JAXBEqualsStrategy.INSTANCE decides how each value is compared.
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash is seeded from the superclass, then each of the seven fields is folded in the
        // same order equals uses. A field compared in equals but left out here, or the reverse,
        // would break the rule that equal objects give equal hash codes.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = getStartDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "startDatetime", theStartDatetime), currentHashCode, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime;
            theStopDatetime = getStopDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "stopDatetime", theStopDatetime), currentHashCode, theStopDatetime);
        }
        {
            Concept theNegationRationale;
            theNegationRationale = getNegationRationale();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "negationRationale", theNegationRationale), currentHashCode, theNegationRationale);
        }
        {
            BigInteger theRefills;
            theRefills = getRefills();
            // strategy.hashCode takes the running value and returns a new one, so each step
            // depends on every field before it; swapping two blocks changes the resulting numbers
            // even though equality is unaffected.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "refills", theRefills), currentHashCode, theRefills);
        }
        {
            Quantity theDose;
            theDose = getDose();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "dose", theDose), currentHashCode, theDose);
        }
        {
            Concept theFrequency;
            theFrequency = getFrequency();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "frequency", theFrequency), currentHashCode, theFrequency);
        }
        {
            Concept theRoute;
            theRoute = getRoute();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "route", theRoute), currentHashCode, theRoute);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // Uses the default JAXB hash strategy with a null locator, matching the no-argument equals
        // so both rest on the same field list.
        return this.hashCode(null, strategy);
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // append writes into the fresh builder and returns it; toString keeps only its text.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // appendStart and appendEnd wrap the output of appendFields. That method stays public and
        // separate so a subclass can add its fields inside the same start and end.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, then the seven local fields in propOrder; each value
        // is handed to the strategy unchanged, null included.
        super.appendFields(locator, buffer, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = getStartDatetime();
            strategy.appendField(locator, this, "startDatetime", buffer, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime;
            theStopDatetime = getStopDatetime();
            strategy.appendField(locator, this, "stopDatetime", buffer, theStopDatetime);
        }
        {
            Concept theNegationRationale;
            theNegationRationale = getNegationRationale();
            strategy.appendField(locator, this, "negationRationale", buffer, theNegationRationale);
        }
        {
            BigInteger theRefills;
            theRefills = getRefills();
            strategy.appendField(locator, this, "refills", buffer, theRefills);
        }
        {
            Quantity theDose;
            theDose = getDose();
            strategy.appendField(locator, this, "dose", buffer, theDose);
        }
        {
            Concept theFrequency;
            theFrequency = getFrequency();
            strategy.appendField(locator, this, "frequency", buffer, theFrequency);
        }
        {
            Concept theRoute;
            theRoute = getRoute();
            // Every method here lists the fields by hand rather than discovering them. A new
            // property must therefore be added to propOrder, equals, hashCode and this method, or
            // it will be skipped silently in that place.
            strategy.appendField(locator, this, "route", buffer, theRoute);
        }
        return buffer;
    }

}
