/*
 * A JAXB-bound type that extends QDMBaseType with two optional dateTime values and four optional
 * Concept values, marshalled in the order the propOrder list gives. Setters and fluent
 * with-methods write fields directly; withCode is overridden only so that chaining keeps this
 * subclass type. equals, hashCode and appendFields each defer to the superclass first, so
 * inherited state is handled before this class's six fields. The six fields are then visited in
 * one fixed order, the same in all three methods. The plain Object overloads of equals, hashCode
 * and toString supply the default JAXB strategy with null locators.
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
 * <p>Java class for PhysicalExamOrder complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PhysicalExamOrder", propOrder = {
    "startDatetime",
    "stopDatetime",
    "negationRationale",
    "reason",
    "method",
    "anatomicalLocationSite"
})
public class PhysicalExamOrder
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // Field access: JAXB binds this field directly, and null means the element is not present.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    // No check ties this to startDatetime; any pair of values, or nulls, is stored as given.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // Each Concept field is held by reference: the setter stores the argument as given, and the
    // getter returns that same reference.
    protected Concept negationRationale;
    protected Concept reason;
    protected Concept method;
    protected Concept anatomicalLocationSite;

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

    /**
     * Gets the value of the method property.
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
     * Sets the value of the method property.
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
     * Gets the value of the anatomicalLocationSite property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getAnatomicalLocationSite() {
        return anatomicalLocationSite;
    }

    /**
     * Sets the value of the anatomicalLocationSite property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setAnatomicalLocationSite(Concept value) {
        this.anatomicalLocationSite = value;
    }

    // Every with-method below calls its setter and returns this instance, so a chain such as
    // withStartDatetime(a).withReason(r) builds one object step by step.
    public PhysicalExamOrder withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public PhysicalExamOrder withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public PhysicalExamOrder withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    public PhysicalExamOrder withReason(Concept value) {
        setReason(value);
        return this;
    }

    public PhysicalExamOrder withMethod(Concept value) {
        setMethod(value);
        return this;
    }

    public PhysicalExamOrder withAnatomicalLocationSite(Concept value) {
        setAnatomicalLocationSite(value);
        return this;
    }

    // Delegates to the inherited setCode and narrows the return type, so a chain that starts with
    // withCode can still call the subclass with-methods.
    @Override
    public PhysicalExamOrder withCode(Concept value) {
        setCode(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // A null argument fails this test and returns false; a subclass instance passes.
        if (!(object instanceof PhysicalExamOrder)) {
            return false;
        }
        // The identity shortcut comes after the type test and before any field comparison.
        if (this == object) {
            return true;
        }
        // Inherited state is compared before the cast and before this class's fields; if the
        // superclass reports a difference, none of the six fields below is examined.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast is safe because the instanceof check above has already passed.
        final PhysicalExamOrder that = ((PhysicalExamOrder) object);
        {
            XMLGregorianCalendar lhsStartDatetime;
            lhsStartDatetime = this.getStartDatetime();
            XMLGregorianCalendar rhsStartDatetime;
            rhsStartDatetime = that.getStartDatetime();
            // The strategy settles equality, nulls included; the locators only label the path of
            // the property being compared.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "startDatetime", lhsStartDatetime), LocatorUtils.property(thatLocator, "startDatetime", rhsStartDatetime), lhsStartDatetime, rhsStartDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsStopDatetime;
            lhsStopDatetime = this.getStopDatetime();
            XMLGregorianCalendar rhsStopDatetime;
            rhsStopDatetime = that.getStopDatetime();
            // Checks run in declaration order and stop at the first mismatch, e.g. differing stop
            // times return false before any Concept is compared.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "stopDatetime", lhsStopDatetime), LocatorUtils.property(thatLocator, "stopDatetime", rhsStopDatetime), lhsStopDatetime, rhsStopDatetime)) {
                return false;
            }
        }
        {
            Concept lhsNegationRationale;
            lhsNegationRationale = this.getNegationRationale();
            Concept rhsNegationRationale;
            rhsNegationRationale = that.getNegationRationale();
            // Concepts are compared through the same strategy, which may recurse into the
            // Concept's own equals overload if it supports one.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "negationRationale", lhsNegationRationale), LocatorUtils.property(thatLocator, "negationRationale", rhsNegationRationale), lhsNegationRationale, rhsNegationRationale)) {
                return false;
            }
        }
        {
            Concept lhsReason;
            lhsReason = this.getReason();
            Concept rhsReason;
            rhsReason = that.getReason();
            // Same per-field rule for reason.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reason", lhsReason), LocatorUtils.property(thatLocator, "reason", rhsReason), lhsReason, rhsReason)) {
                return false;
            }
        }
        {
            Concept lhsMethod;
            lhsMethod = this.getMethod();
            Concept rhsMethod;
            rhsMethod = that.getMethod();
            // Same per-field rule for method.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "method", lhsMethod), LocatorUtils.property(thatLocator, "method", rhsMethod), lhsMethod, rhsMethod)) {
                return false;
            }
        }
        {
            Concept lhsAnatomicalLocationSite;
            lhsAnatomicalLocationSite = this.getAnatomicalLocationSite();
            Concept rhsAnatomicalLocationSite;
            rhsAnatomicalLocationSite = that.getAnatomicalLocationSite();
            // The last field; reaching the return below means the inherited state and all six
            // fields matched.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "anatomicalLocationSite", lhsAnatomicalLocationSite), LocatorUtils.property(thatLocator, "anatomicalLocationSite", rhsAnatomicalLocationSite), lhsAnatomicalLocationSite, rhsAnatomicalLocationSite)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Top-level call, so both locators are null.
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash is seeded with the superclass's result rather than a constant, so inherited
        // state contributes just as it does in equals.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            // Each step feeds the running value back into the strategy, so field order changes the
            // result; keep it in line with equals.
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
            // Concept values are hashed through the same strategy, null included.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "negationRationale", theNegationRationale), currentHashCode, theNegationRationale);
        }
        {
            Concept theReason;
            theReason = this.getReason();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reason", theReason), currentHashCode, theReason);
        }
        {
            Concept theMethod;
            theMethod = this.getMethod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "method", theMethod), currentHashCode, theMethod);
        }
        {
            Concept theAnatomicalLocationSite;
            theAnatomicalLocationSite = this.getAnatomicalLocationSite();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "anatomicalLocationSite", theAnatomicalLocationSite), currentHashCode, theAnatomicalLocationSite);
        }
        // This combines the inherited hash with all six fields, in declaration order.
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // Same default strategy and null locator as equals(Object), keeping hashCode consistent
        // with equals.
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // The text is built in this buffer by append, then returned as a String.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy frames the output, and appendFields fills the body between the start and
        // end markers.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, so they appear before this class's own fields in the
        // output.
        super.appendFields(locator, buffer, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            // Each field is handed to the strategy by name, null included, and the strategy
            // decides its rendering.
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
            // Concepts are passed to the strategy as objects and rendered however it chooses.
            strategy.appendField(locator, this, "negationRationale", buffer, theNegationRationale);
        }
        {
            Concept theReason;
            theReason = this.getReason();
            strategy.appendField(locator, this, "reason", buffer, theReason);
        }
        {
            Concept theMethod;
            theMethod = this.getMethod();
            strategy.appendField(locator, this, "method", buffer, theMethod);
        }
        {
            Concept theAnatomicalLocationSite;
            theAnatomicalLocationSite = this.getAnatomicalLocationSite();
            // The last field written; the order here matches propOrder and the order used in
            // equals and hashCode.
            strategy.appendField(locator, this, "anatomicalLocationSite", buffer, theAnatomicalLocationSite);
        }
        // The caller's buffer is returned, so append can continue writing into it.
        return buffer;
    }

}
