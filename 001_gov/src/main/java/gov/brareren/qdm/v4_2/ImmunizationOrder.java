/*
 * Holds one immunization order as a JAXB-bound bean that adds eight optional properties to the
 * fields inherited from QDMBaseType. JAXB reads and fills the fields directly, so the getters,
 * setters and fluent with methods serve Java callers only. equals, hashCode and toString each
 * handle the inherited part first through super. They then walk the same eight properties in the
 * same fixed order, handing every per-property step to a jaxb2-basics strategy object. The
 * no-argument forms use the library's default JAXB strategies and pass null locators, so a locator
 * path is built only when a caller supplies one.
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
 * An Immunization Order represents an order for an immunization/vaccination for a patient.
 * 
 * <p>
 * Java class for ImmunizationOrder complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * <complexType name="ImmunizationOrder">
 *   <complexContent>
 *     <extension base="{}QDMBaseType">
 *       <sequence>
 *         <element name="activeDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         <element name="signedDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         <element name="startDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         <element name="stopDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         <element name="negationRationale" type="{}Concept" minOccurs="0"/>
 *         <element name="reason" type="{}Concept" minOccurs="0"/>
 *         <element name="route" type="{}Concept" minOccurs="0"/>
 *         <element name="dose" type="{}Quantity" minOccurs="0"/>
 *       </sequence>
 *     </extension>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ImmunizationOrder", propOrder = { "activeDatetime", "signedDatetime", "startDatetime", "stopDatetime",
        "negationRationale", "reason", "route", "dose" })
@SuppressWarnings({ "javadoc" })
public class ImmunizationOrder extends QDMBaseType implements Equals, HashCode, ToString {

    // Field access means JAXB binds this field itself rather than the getter, and the dateTime
    // schema type makes it marshal as xsd:dateTime. Like every property here it stays null when
    // its element is absent, since each element is minOccurs 0.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar activeDatetime;
    // The name must match its entry in propOrder, because JAXB refuses to build a context when
    // propOrder names a property the class lacks. So a rename here needs the same rename there.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar signedDatetime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // The Concept properties hold references, and the setters store the given object without
    // copying it. A caller that later changes that Concept therefore changes this order too.
    protected Concept negationRationale;
    protected Concept reason;
    protected Concept route;
    // Last in propOrder, so it is marshalled after route, and it is also the last property folded
    // into equals, hashCode and appendFields.
    protected Quantity dose;

    /**
     * Gets the value of the activeDatetime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getActiveDatetime() {
        // Returns the stored reference, which is null if the property was never set or was absent
        // from the unmarshalled XML.
        return activeDatetime;
    }

    /**
     * Sets the value of the activeDatetime property.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setActiveDatetime(XMLGregorianCalendar value) {
        // There is no check: passing null clears the property, and by JAXB's default a null field
        // is left out of the marshalled element.
        this.activeDatetime = value;
    }

    /**
     * Gets the value of the signedDatetime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getSignedDatetime() {
        return signedDatetime;
    }

    /**
     * Sets the value of the signedDatetime property.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setSignedDatetime(XMLGregorianCalendar value) {
        this.signedDatetime = value;
    }

    /**
     * Gets the value of the startDatetime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getStartDatetime() {
        // Plain read of the field.
        return startDatetime;
    }

    /**
     * Sets the value of the startDatetime property.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setStartDatetime(XMLGregorianCalendar value) {
        // Stores the value as given, and nothing compares it against stopDatetime.
        this.startDatetime = value;
    }

    /**
     * Gets the value of the stopDatetime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getStopDatetime() {
        return stopDatetime;
    }

    /**
     * Sets the value of the stopDatetime property.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setStopDatetime(XMLGregorianCalendar value) {
        this.stopDatetime = value;
    }

    /**
     * Gets the value of the negationRationale property.
     * 
     * @return possible object is {@link Concept }
     * 
     */
    public Concept getNegationRationale() {
        return negationRationale;
    }

    /**
     * Sets the value of the negationRationale property.
     * 
     * @param value
     *            allowed object is {@link Concept }
     * 
     */
    public void setNegationRationale(Concept value) {
        // Stores the reference with no validation of its content.
        this.negationRationale = value;
    }

    /**
     * Gets the value of the reason property.
     * 
     * @return possible object is {@link Concept }
     * 
     */
    public Concept getReason() {
        return reason;
    }

    /**
     * Sets the value of the reason property.
     * 
     * @param value
     *            allowed object is {@link Concept }
     * 
     */
    public void setReason(Concept value) {
        this.reason = value;
    }

    /**
     * Gets the value of the route property.
     * 
     * @return possible object is {@link Concept }
     * 
     */
    public Concept getRoute() {
        return route;
    }

    /**
     * Sets the value of the route property.
     * 
     * @param value
     *            allowed object is {@link Concept }
     * 
     */
    public void setRoute(Concept value) {
        this.route = value;
    }

    /**
     * Gets the value of the dose property.
     * 
     * @return possible object is {@link Quantity }
     * 
     */
    public Quantity getDose() {
        // May return null, so callers reading the amount must check first.
        return dose;
    }

    /**
     * Sets the value of the dose property.
     * 
     * @param value
     *            allowed object is {@link Quantity }
     * 
     */
    public void setDose(Quantity value) {
        this.dose = value;
    }

    // Delegates to the setter so that an override of setActiveDatetime still runs, then returns
    // this for chaining. For example, new ImmunizationOrder().withActiveDatetime(t).withDose(q)
    // builds one object with both properties set.
    public ImmunizationOrder withActiveDatetime(XMLGregorianCalendar value) {
        setActiveDatetime(value);
        return this;
    }

    public ImmunizationOrder withSignedDatetime(XMLGregorianCalendar value) {
        setSignedDatetime(value);
        return this;
    }

    public ImmunizationOrder withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public ImmunizationOrder withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public ImmunizationOrder withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    public ImmunizationOrder withReason(Concept value) {
        setReason(value);
        return this;
    }

    public ImmunizationOrder withRoute(Concept value) {
        setRoute(value);
        return this;
    }

    // Same pattern as the other with methods: store through the setter, then return this object,
    // not a copy.
    public ImmunizationOrder withDose(Quantity value) {
        setDose(value);
        return this;
    }

    // Overrides the inherited withCode to narrow the return type to ImmunizationOrder, so a chain
    // that starts with withCode can continue into the with methods of this class. The value itself
    // is stored by the inherited setCode.
    @Override
    public ImmunizationOrder withCode(Concept value) {
        setCode(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // instanceof is false for null, so equals(null) returns false without dereferencing
        // anything. It is also false for any object that is not an ImmunizationOrder.
        if (!(object instanceof ImmunizationOrder)) {
            return false;
        }
        // Identity shortcut: the same instance skips every property comparison.
        if (this == object) {
            return true;
        }
        // Inherited state is compared first, so two orders that differ in a QDMBaseType field are
        // unequal before any property below is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail, because the instanceof test above already passed.
        final ImmunizationOrder that = ((ImmunizationOrder) object);
        {
            // Each block compares one property through the strategy and tags both sides with a
            // locator path named after the property. The first mismatch returns false and the
            // later blocks are skipped. For example, two orders with different activeDatetime
            // values return false without signedDatetime ever being read.
            XMLGregorianCalendar lhsActiveDatetime = getActiveDatetime();
            XMLGregorianCalendar rhsActiveDatetime = that.getActiveDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "activeDatetime", lhsActiveDatetime),
                    LocatorUtils.property(thatLocator, "activeDatetime", rhsActiveDatetime), lhsActiveDatetime,
                    rhsActiveDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsSignedDatetime = getSignedDatetime();
            XMLGregorianCalendar rhsSignedDatetime = that.getSignedDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "signedDatetime", lhsSignedDatetime),
                    LocatorUtils.property(thatLocator, "signedDatetime", rhsSignedDatetime), lhsSignedDatetime,
                    rhsSignedDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsStartDatetime = getStartDatetime();
            XMLGregorianCalendar rhsStartDatetime = that.getStartDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "startDatetime", lhsStartDatetime),
                    LocatorUtils.property(thatLocator, "startDatetime", rhsStartDatetime), lhsStartDatetime,
                    rhsStartDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsStopDatetime = getStopDatetime();
            XMLGregorianCalendar rhsStopDatetime = that.getStopDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "stopDatetime", lhsStopDatetime),
                    LocatorUtils.property(thatLocator, "stopDatetime", rhsStopDatetime), lhsStopDatetime,
                    rhsStopDatetime)) {
                return false;
            }
        }
        {
            // The Concept values are passed to the strategy as objects, so how deeply they are
            // compared is up to the strategy, not this class.
            Concept lhsNegationRationale = getNegationRationale();
            Concept rhsNegationRationale = that.getNegationRationale();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "negationRationale", lhsNegationRationale),
                    LocatorUtils.property(thatLocator, "negationRationale", rhsNegationRationale), lhsNegationRationale,
                    rhsNegationRationale)) {
                return false;
            }
        }
        {
            Concept lhsReason = getReason();
            Concept rhsReason = that.getReason();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reason", lhsReason),
                    LocatorUtils.property(thatLocator, "reason", rhsReason), lhsReason, rhsReason)) {
                return false;
            }
        }
        {
            Concept lhsRoute = getRoute();
            Concept rhsRoute = that.getRoute();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "route", lhsRoute),
                    LocatorUtils.property(thatLocator, "route", rhsRoute), lhsRoute, rhsRoute)) {
                return false;
            }
        }
        {
            Quantity lhsDose = getDose();
            Quantity rhsDose = that.getDose();
            // Last comparison. A new property needs its own block here, in hashCode and in
            // appendFields. Without this block, two orders differing only in that property would
            // compare equal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "dose", lhsDose),
                    LocatorUtils.property(thatLocator, "dose", rhsDose), lhsDose, rhsDose)) {
                return false;
            }
        }
        // Reached only when the inherited state and all eight properties matched.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Null locators mean no property path is tracked. The default JAXB strategy decides how
        // each pair of values, nulls included, is judged.
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeded with the inherited hash so that base fields count. Each block feeds the running
        // value back into the strategy, so the result depends on property order. It must cover the
        // same properties as equals, so that equal objects hash alike.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theActiveDatetime = getActiveDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "activeDatetime", theActiveDatetime),
                    currentHashCode, theActiveDatetime);
        }
        {
            XMLGregorianCalendar theSignedDatetime = getSignedDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "signedDatetime", theSignedDatetime),
                    currentHashCode, theSignedDatetime);
        }
        {
            XMLGregorianCalendar theStartDatetime = getStartDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "startDatetime", theStartDatetime),
                    currentHashCode, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime = getStopDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "stopDatetime", theStopDatetime),
                    currentHashCode, theStopDatetime);
        }
        {
            Concept theNegationRationale = getNegationRationale();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "negationRationale", theNegationRationale),
                    currentHashCode, theNegationRationale);
        }
        {
            Concept theReason = getReason();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reason", theReason), currentHashCode,
                    theReason);
        }
        {
            Concept theRoute = getRoute();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "route", theRoute), currentHashCode,
                    theRoute);
        }
        {
            Quantity theDose = getDose();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "dose", theDose), currentHashCode,
                    theDose);
        }
        // The final value after all eight properties have been folded in on top of the inherited
        // hash.
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // Uses the default JAXB hash strategy with no locator, matching the strategy family that
        // equals(Object) uses.
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // append fills the builder in place; the null locator means no path prefix is tracked.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy writes the opening and closing markers around the field list, so the text
        // format comes from the strategy, not from this class.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are appended first, so the text lists base properties before these
        // eight, which follow in propOrder order.
        super.appendFields(locator, buffer, strategy);
        {
            XMLGregorianCalendar theActiveDatetime = getActiveDatetime();
            strategy.appendField(locator, this, "activeDatetime", buffer, theActiveDatetime);
        }
        {
            XMLGregorianCalendar theSignedDatetime = getSignedDatetime();
            strategy.appendField(locator, this, "signedDatetime", buffer, theSignedDatetime);
        }
        {
            XMLGregorianCalendar theStartDatetime = getStartDatetime();
            strategy.appendField(locator, this, "startDatetime", buffer, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime = getStopDatetime();
            strategy.appendField(locator, this, "stopDatetime", buffer, theStopDatetime);
        }
        {
            Concept theNegationRationale = getNegationRationale();
            strategy.appendField(locator, this, "negationRationale", buffer, theNegationRationale);
        }
        {
            Concept theReason = getReason();
            strategy.appendField(locator, this, "reason", buffer, theReason);
        }
        {
            Concept theRoute = getRoute();
            strategy.appendField(locator, this, "route", buffer, theRoute);
        }
        {
            Quantity theDose = getDose();
            // Each appendField call gets the property name and its value, null included, and the
            // strategy chooses how to render it.
            strategy.appendField(locator, this, "dose", buffer, theDose);
        }
        return buffer;
    }

}
