/*
 * Represents one substance order as a JAXB-bound object. It has ten properties of its own on top
 * of the state inherited from QDMBaseType: start and stop times, coded concepts, a dose quantity
 * and a refill count. Callers set values through plain setters or chaining with-methods, while
 * JAXB marshals and unmarshals the protected fields directly in the propOrder sequence. The
 * equals, hashCode and toString members all delegate to the superclass first. They then visit the
 * same ten properties in that same order through jaxb2-basics strategies, which keeps the three
 * methods in step with one another.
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
 * <p>Java-Klasse für SubstanceOrder complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubstanceOrder", propOrder = {
    "startDatetime",
    "stopDatetime",
    "negationRationale",
    "reason",
    "reaction",
    "dose",
    "frequency",
    "method",
    "refills",
    "route"
})
public class SubstanceOrder
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // The dateTime schema type makes JAXB write this calendar as an xsd:dateTime value. The setter
    // stores the caller's reference rather than a copy, so a caller who later mutates that
    // calendar also changes this order.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    // Nothing in this class compares the stop time with the start time, so a stop earlier than the
    // start is stored, compared and serialized exactly as given.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // This and the other Concept fields are null until set. A null is handed to the equals,
    // hashCode and toString strategies like any other value rather than being skipped.
    protected Concept negationRationale;
    protected Concept reason;
    protected Concept reaction;
    // The only Quantity-typed property. It goes through the same strategy calls as the Concept
    // fields, so whether two doses match is decided by the strategy and Quantity itself.
    protected Quantity dose;
    protected Concept frequency;
    protected Concept method;
    // BigInteger cannot overflow, so any count fits. No setter or with-method here checks the
    // range, so zero or negative counts are kept as given.
    protected BigInteger refills;
    // Last in propOrder, so it is the last element JAXB writes and the last property that equals,
    // hashCode and appendFields visit.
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
        // Returns the stored reference itself, so changing the returned calendar through its own
        // setters changes this order without going through setStartDatetime.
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
        // Setters only assign. With field access JAXB fills the fields directly while
        // unmarshalling, so any validation added to a setter would not run for parsed documents.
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
     * Ruft den Wert der reaction-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getReaction() {
        return reaction;
    }

    /**
     * Legt den Wert der reaction-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setReaction(Concept value) {
        this.reaction = value;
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

    // Each with-method calls its setter and returns this, so a chain mutates one instance rather
    // than building copies. For example, new
    // SubstanceOrder().withDose(d).withRefills(BigInteger.valueOf(2)) yields one object whose dose
    // is d and whose refills is 2.
    public SubstanceOrder withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public SubstanceOrder withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public SubstanceOrder withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    public SubstanceOrder withReason(Concept value) {
        setReason(value);
        return this;
    }

    public SubstanceOrder withReaction(Concept value) {
        setReaction(value);
        return this;
    }

    public SubstanceOrder withDose(Quantity value) {
        setDose(value);
        return this;
    }

    public SubstanceOrder withFrequency(Concept value) {
        setFrequency(value);
        return this;
    }

    public SubstanceOrder withMethod(Concept value) {
        setMethod(value);
        return this;
    }

    public SubstanceOrder withRefills(BigInteger value) {
        setRefills(value);
        return this;
    }

    public SubstanceOrder withRoute(Concept value) {
        setRoute(value);
        return this;
    }

    // Fluent form of the inherited code property. It calls the superclass setter but returns
    // SubstanceOrder, so the chain can continue with this class's own with-methods.
    public SubstanceOrder withCode(Concept value) {
        setCode(value);
        return this;
    }

    // Checks the type, then identity, then inherited state, then the ten local properties in
    // propOrder, returning false at the first mismatch. The locators name each property so the
    // strategy knows where in the object graph it is comparing.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // instanceof is false for null, so a null argument returns false before any field is read.
        if (!(object instanceof SubstanceOrder)) {
            return false;
        }
        // Runs only after the type test. Comparing an order with itself skips the superclass and
        // field checks entirely.
        if (this == object) {
            return true;
        }
        // Inherited state is compared before any local property, so orders that differ only in
        // inherited fields are rejected without reading the blocks below.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final SubstanceOrder that = ((SubstanceOrder) object);
        {
            XMLGregorianCalendar lhsStartDatetime;
            lhsStartDatetime = this.getStartDatetime();
            XMLGregorianCalendar rhsStartDatetime;
            rhsStartDatetime = that.getStartDatetime();
            // Each block compares one property and exits on the first difference. A property added
            // to the class needs a matching block here, in hashCode and in appendFields, or equal
            // orders could hash or print inconsistently.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "startDatetime", lhsStartDatetime), LocatorUtils.property(thatLocator, "startDatetime", rhsStartDatetime), lhsStartDatetime, rhsStartDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsStopDatetime;
            lhsStopDatetime = this.getStopDatetime();
            XMLGregorianCalendar rhsStopDatetime;
            rhsStopDatetime = that.getStopDatetime();
            // Example: two orders with the same startDatetime but different stopDatetime pass the
            // block above and return false here, so reason, dose, route and the other later
            // properties are never compared.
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
            Concept lhsReaction;
            lhsReaction = this.getReaction();
            Concept rhsReaction;
            rhsReaction = that.getReaction();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reaction", lhsReaction), LocatorUtils.property(thatLocator, "reaction", rhsReaction), lhsReaction, rhsReaction)) {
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
        // Reached only when the superclass and all ten properties matched.
        return true;
    }

    // The ordinary equals entry point. It supplies the shared JAXBEqualsStrategy instance and null
    // locators, then delegates to the four-argument form.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds the hash with the superclass value and folds in the same ten properties that equals
    // compares, in the same order. Each strategy call takes the running value and returns a new
    // one, so moving a block changes the resulting number even though the set of fields is
    // unchanged.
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
            Concept theReaction;
            theReaction = this.getReaction();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reaction", theReaction), currentHashCode, theReaction);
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

    // Mirrors equals(Object): it uses the shared JAXBHashCodeStrategy instance with a null locator
    // and delegates to the two-argument form.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text in a fresh StringBuilder by calling append with the shared
    // JAXBToStringStrategy instance and no locator.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field list in the strategy's start and end markers for this object. It returns the
    // same buffer, so callers can keep appending to it.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Appends inherited fields first through the superclass, then the ten local ones in propOrder.
    // It writes no start or end markers itself, which lets append here, or a subclass's append,
    // place the fields inside its own wrapper.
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
            Concept theReaction;
            theReaction = this.getReaction();
            strategy.appendField(locator, this, "reaction", buffer, theReaction);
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
