/*
 * Holds a device-order record for XML binding: two xsd:dateTime fields, start and stop, plus two
 * Concept fields for a negation rationale and a reason, on top of whatever QDMBaseType carries.
 * JAXB reads and writes the fields directly and emits them in the propOrder sequence. The
 * equality, hash and string methods each call the base class first and then walk the same four
 * fields in the same order. Any field added here must also go into propOrder and all three walks,
 * or equals and hashCode will stop agreeing.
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
 * Field access means JAXB binds the protected fields rather than the getters, so logic added to a
 * getter or setter is bypassed during unmarshalling. propOrder fixes the element sequence
 * startDatetime, stopDatetime, negationRationale, reason in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceOrder", propOrder = {
    "startDatetime",
    "stopDatetime",
    "negationRationale",
    "reason"
})
public class DeviceOrder
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // Mapped to xsd:dateTime. The setter keeps the caller's calendar by reference, and
    // XMLGregorianCalendar is mutable, so changing it afterwards changes this order's equality and
    // hash. A null value leaves the element out when marshalled.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    // Same dateTime mapping and by-reference storage as startDatetime. Nothing here requires the
    // stop to follow the start, so any pair of values is accepted.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // Like reason below, a Concept that the strategies compare, hash and print in the same way as
    // the two dates.
    protected Concept negationRationale;
    protected Concept reason;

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
        // No copy or validation is done: the field holds exactly the object passed in, null
        // included.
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
     * Gets the value of the reason property.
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
     * Sets the value of the reason property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setReason(Concept value) {
        this.reason = value;
    }

    // Each with* method delegates to the plain setter and returns this, so calls chain. For
    // example, new DeviceOrder().withStartDatetime(start).withReason(reason) sets two fields and
    // yields that same instance.
    public DeviceOrder withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public DeviceOrder withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public DeviceOrder withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    public DeviceOrder withReason(Concept value) {
        setReason(value);
        return this;
    }

    // Overrides the base method only to narrow the return type to DeviceOrder. A chain that sets
    // the code can then keep calling this class's with* methods; the value itself goes to the
    // inherited setCode.
    @Override
    public DeviceOrder withCode(Concept value) {
        setCode(value);
        return this;
    }

    // Checks in a fixed order and stops at the first difference: type, identity, inherited state
    // through super, then the four fields in propOrder sequence. Each pair goes to the strategy
    // with child locators named after the property, so a strategy can tell which property
    // differed.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // instanceof is false for null, so equals(null) returns false before any field is read. An
        // instance of a subclass passes this test.
        if (!(object instanceof DeviceOrder)) {
            return false;
        }
        // The identity shortcut comes after the type test and skips the whole field walk.
        if (this == object) {
            return true;
        }
        // Inherited state decides first; if it differs, the four fields below are never consulted.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail because the instanceof test above has already passed.
        final DeviceOrder that = ((DeviceOrder) object);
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
        // Reached only when every field pair matched.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Plain equals uses the shared JAXB equality strategy with null locators. Collections
        // therefore get the same field-by-field comparison as the four-argument form.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the running hash with the base class's value, then folds in start, stop,
        // negationRationale and reason in that order. Each step feeds the previous result back in,
        // so reordering these blocks changes every hash produced.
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
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Pairs with equals(Object): both use the JAXB strategies over the same inherited and
        // local fields, so objects that compare equal get equal hashes.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        // Writes into a fresh buffer using the JAXB string strategy; append supplies the opening
        // and closing around the fields.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy frames the output, which lets appendFields be reused inside an enclosing
        // object's text without framing of its own.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Base fields are written first, so the inherited content comes before the four fields
        // here, which follow in propOrder sequence.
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
        return buffer;
    }

}
