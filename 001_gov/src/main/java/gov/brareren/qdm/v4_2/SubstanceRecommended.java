/*
 * Represents one recommended substance as a JAXB-bound object with nine properties of its own on
 * top of the state inherited from QDMBaseType. Its local properties match those of SubstanceOrder
 * except that there is no reaction. Values are set through plain setters or chaining with-methods,
 * while JAXB reads and writes the protected fields directly in propOrder sequence. The equals,
 * hashCode and toString members each consult the superclass first and then visit the nine
 * properties in that same order through jaxb2-basics strategies, so the three stay consistent.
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
 * <p>Java-Klasse für SubstanceRecommended complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubstanceRecommended", propOrder = {
    "startDatetime",
    "stopDatetime",
    "negationRationale",
    "reason",
    "dose",
    "frequency",
    "method",
    "refills",
    "route"
})
public class SubstanceRecommended
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // Bound as an xsd:dateTime value. The setter keeps the caller's calendar reference rather than
    // a copy, so later changes the caller makes to that calendar show up here.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    // No check ties this to startDatetime, so a stop before the start is accepted, compared and
    // serialized unchanged.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // The Concept fields are null until set. A null is passed to the strategies like any other
    // value, not skipped.
    protected Concept negationRationale;
    protected Concept reason;
    // The single Quantity property. Whether two doses match is left to the strategy and to
    // Quantity, exactly as for the Concept properties.
    protected Quantity dose;
    protected Concept frequency;
    protected Concept method;
    // An arbitrary-precision count with no range check in its setter or with-method, so zero,
    // negative or very large values are stored as given.
    protected BigInteger refills;
    // Last in propOrder: the final element JAXB writes and the final property compared, hashed and
    // printed.
    protected Concept route;

    /**
     * Ruft den Wert der startDatetime-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStartDatetime() {
        // Hands out the stored calendar itself, so mutating it alters this recommendation without
        // a setter call.
        return startDatetime;
    }

    /**
     * Legt den Wert der startDatetime-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStartDatetime(XMLGregorianCalendar value) {
        // Only assigns. Because JAXB uses field access, unmarshalling writes the fields directly
        // and would bypass any logic placed in a setter.
        this.startDatetime = value;
    }

    /**
     * Ruft den Wert der stopDatetime-Eigenschaft ab.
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
     * Legt den Wert der stopDatetime-Eigenschaft fest.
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
     * Ruft den Wert der negationRationale-Eigenschaft ab.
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
     * Legt den Wert der negationRationale-Eigenschaft fest.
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
     * Ruft den Wert der reason-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getReason() {
        return reason;
    }

    /**
     * Legt den Wert der reason-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setReason(Concept value) {
        this.reason = value;
    }

    /**
     * Ruft den Wert der dose-Eigenschaft ab.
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
     * Legt den Wert der dose-Eigenschaft fest.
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
     * Ruft den Wert der frequency-Eigenschaft ab.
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
     * Legt den Wert der frequency-Eigenschaft fest.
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
     * Ruft den Wert der method-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getMethod() {
        return method;
    }

    /**
     * Legt den Wert der method-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setMethod(Concept value) {
        this.method = value;
    }

    /**
     * Ruft den Wert der refills-Eigenschaft ab.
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
     * Legt den Wert der refills-Eigenschaft fest.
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
     * Ruft den Wert der route-Eigenschaft ab.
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
     * Legt den Wert der route-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setRoute(Concept value) {
        this.route = value;
    }

    // Calls the setter and returns this, so chained calls all modify the same instance. For
    // example, new SubstanceRecommended().withRoute(r).withRefills(BigInteger.ZERO) leaves one
    // object with route r and refills 0.
    public SubstanceRecommended withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public SubstanceRecommended withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public SubstanceRecommended withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    public SubstanceRecommended withReason(Concept value) {
        setReason(value);
        return this;
    }

    public SubstanceRecommended withDose(Quantity value) {
        setDose(value);
        return this;
    }

    public SubstanceRecommended withFrequency(Concept value) {
        setFrequency(value);
        return this;
    }

    public SubstanceRecommended withMethod(Concept value) {
        setMethod(value);
        return this;
    }

    public SubstanceRecommended withRefills(BigInteger value) {
        setRefills(value);
        return this;
    }

    public SubstanceRecommended withRoute(Concept value) {
        setRoute(value);
        return this;
    }

    // Sets the inherited code through the superclass setter but returns SubstanceRecommended,
    // keeping the chain open for this class's with-methods.
    public SubstanceRecommended withCode(Concept value) {
        setCode(value);
        return this;
    }

    // Tests type, identity and inherited state, then the nine local properties in propOrder,
    // stopping at the first difference. Unlike SubstanceOrder there is no reaction block between
    // reason and dose.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // A null argument fails instanceof, so it returns false without touching any field.
        if (!(object instanceof SubstanceRecommended)) {
            return false;
        }
        // Placed after the type test; an object compared with itself skips all further work.
        if (this == object) {
            return true;
        }
        // Inherited state decides first, so recommendations that differ only there are rejected
        // before any local property is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final SubstanceRecommended that = ((SubstanceRecommended) object);
        {
            XMLGregorianCalendar lhsStartDatetime;
            lhsStartDatetime = this.getStartDatetime();
            XMLGregorianCalendar rhsStartDatetime;
            rhsStartDatetime = that.getStartDatetime();
            // Every block fetches both values through the getters and returns false on a mismatch.
            // A new property needs matching blocks here, in hashCode and in appendFields, to keep
            // the three consistent.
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
            Concept lhsReason;
            lhsReason = this.getReason();
            Concept rhsReason;
            rhsReason = that.getReason();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reason", lhsReason), LocatorUtils.property(thatLocator, "reason", rhsReason), lhsReason, rhsReason)) {
                return false;
            }
        }
        {
            Quantity lhsDose;
            lhsDose = this.getDose();
            Quantity rhsDose;
            rhsDose = that.getDose();
            // Example: two recommendations equal in all earlier properties but with different
            // doses return false here, so frequency, method, refills and route are not examined.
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
            Concept lhsMethod;
            lhsMethod = this.getMethod();
            Concept rhsMethod;
            rhsMethod = that.getMethod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "method", lhsMethod), LocatorUtils.property(thatLocator, "method", rhsMethod), lhsMethod, rhsMethod)) {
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
            Concept lhsRoute;
            lhsRoute = this.getRoute();
            Concept rhsRoute;
            rhsRoute = that.getRoute();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "route", lhsRoute), LocatorUtils.property(thatLocator, "route", rhsRoute), lhsRoute, rhsRoute)) {
                return false;
            }
        }
        // Reached only when the superclass and all nine properties matched.
        return true;
    }

    // Plain equals entry point, using the shared JAXBEqualsStrategy instance with null locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the superclass hash and threads the running value through one strategy call per
    // property, using the same nine properties and order as equals. Reordering the blocks changes
    // the result even though the fields are the same.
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
            Concept theMethod;
            theMethod = this.getMethod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "method", theMethod), currentHashCode, theMethod);
        }
        {
            BigInteger theRefills;
            theRefills = this.getRefills();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "refills", theRefills), currentHashCode, theRefills);
        }
        {
            Concept theRoute;
            theRoute = this.getRoute();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "route", theRoute), currentHashCode, theRoute);
        }
        return currentHashCode;
    }

    // Uses the shared JAXBHashCodeStrategy instance and a null locator, matching how
    // equals(Object) is set up.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Fills a fresh StringBuilder through append using the shared JAXBToStringStrategy instance
    // and returns its text.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Brackets the fields with the strategy's start and end output for this object and returns the
    // same buffer for further appends.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes inherited fields before the nine local ones, without start or end markers, so it can
    // be nested inside an enclosing append.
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
            Concept theMethod;
            theMethod = this.getMethod();
            strategy.appendField(locator, this, "method", buffer, theMethod);
        }
        {
            BigInteger theRefills;
            theRefills = this.getRefills();
            strategy.appendField(locator, this, "refills", buffer, theRefills);
        }
        {
            Concept theRoute;
            theRoute = this.getRoute();
            strategy.appendField(locator, this, "route", buffer, theRoute);
        }
        return buffer;
    }

}
