/*
 * Binds a record made of seven optional XML elements on top of QDMBaseType: two dateTime stamps,
 * three Concept codes and two Quantity values, read and written in the fixed propOrder sequence.
 * Plain setters store values. The with-methods route through those setters and return this, so a
 * record can be built in one chained expression. equals, hashCode and appendFields each defer to
 * QDMBaseType first and then walk the same seven properties, in the same order, through a
 * jaxb2_commons strategy. A property added or removed must therefore be handled in all three, or
 * equal objects could hash differently or print incompletely.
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
 * <p>Java class for DiagnosticStudyOrder complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DiagnosticStudyOrder">
 *   &lt;complexContent>
 *     &lt;extension base="{}QDMBaseType">
 *       &lt;sequence>
 *         &lt;element name="startDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="stopDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="negationRationale" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="reason" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="radiationDosage" type="{}Quantity" minOccurs="0"/>
 *         &lt;element name="radiationDuration" type="{}Quantity" minOccurs="0"/>
 *         &lt;element name="method" type="{}Concept" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DiagnosticStudyOrder", propOrder = {
    "startDatetime",
    "stopDatetime",
    "negationRationale",
    "reason",
    "radiationDosage",
    "radiationDuration",
    "method"
})
public class DiagnosticStudyOrder
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // Field access mode means JAXB reads and writes this field directly, not through the getter.
    // The schema type annotation makes it marshal as xs:dateTime. Null means the element is left
    // out, since every element in this sequence has minOccurs 0.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    // Uses the same xs:dateTime mapping as startDatetime. Nothing in this class checks that
    // stopDatetime falls after startDatetime, so either can be set alone, in any order.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // The Concept and Quantity fields carry no schema-type annotation, so their XML form comes
    // entirely from the Concept and Quantity bindings.
    protected Concept negationRationale;
    protected Concept reason;
    // radiationDosage and radiationDuration share the Quantity type, and no unit or range check is
    // applied to either one here.
    protected Quantity radiationDosage;
    protected Quantity radiationDuration;
    protected Concept method;

    /**
     * Gets the value of the startDatetime property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getStartDatetime() {
        // Returns the stored reference itself. XMLGregorianCalendar is mutable, so changing the
        // returned object changes this record and, with it, later equals and hashCode results.
        return startDatetime;
    }

    /**
     * Sets the value of the startDatetime property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setStartDatetime(XMLGregorianCalendar value) {
        // Stores the reference as given. Null is accepted and clears the element from the
        // marshalled output.
        this.startDatetime = value;
    }

    /**
     * Gets the value of the stopDatetime property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getStopDatetime() {
        return stopDatetime;
    }

    /**
     * Sets the value of the stopDatetime property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setStopDatetime(XMLGregorianCalendar value) {
        this.stopDatetime = value;
    }

    /**
     * Gets the value of the negationRationale property.
     *
     * @return possible object is
     * {@link Concept }
     */
    public Concept getNegationRationale() {
        return negationRationale;
    }

    /**
     * Sets the value of the negationRationale property.
     *
     * @param value allowed object is
     *              {@link Concept }
     */
    public void setNegationRationale(Concept value) {
        this.negationRationale = value;
    }

    /**
     * Gets the value of the reason property.
     *
     * @return possible object is
     * {@link Concept }
     */
    public Concept getReason() {
        return reason;
    }

    /**
     * Sets the value of the reason property.
     *
     * @param value allowed object is
     *              {@link Concept }
     */
    public void setReason(Concept value) {
        // Replaces any earlier reason outright; an existing Concept is overwritten, not combined
        // with the new one.
        this.reason = value;
    }

    /**
     * Gets the value of the radiationDosage property.
     *
     * @return possible object is
     * {@link Quantity }
     */
    public Quantity getRadiationDosage() {
        return radiationDosage;
    }

    /**
     * Sets the value of the radiationDosage property.
     *
     * @param value allowed object is
     *              {@link Quantity }
     */
    public void setRadiationDosage(Quantity value) {
        this.radiationDosage = value;
    }

    /**
     * Gets the value of the radiationDuration property.
     *
     * @return possible object is
     * {@link Quantity }
     */
    public Quantity getRadiationDuration() {
        return radiationDuration;
    }

    /**
     * Sets the value of the radiationDuration property.
     *
     * @param value allowed object is
     *              {@link Quantity }
     */
    public void setRadiationDuration(Quantity value) {
        this.radiationDuration = value;
    }

    /**
     * Gets the value of the method property.
     *
     * @return possible object is
     * {@link Concept }
     */
    public Concept getMethod() {
        return method;
    }

    /**
     * Sets the value of the method property.
     *
     * @param value allowed object is
     *              {@link Concept }
     */
    public void setMethod(Concept value) {
        this.method = value;
    }

    // Calls the setter rather than assigning the field, so an override of setStartDatetime still
    // runs. Returning this allows chains such as new
    // DiagnosticStudyOrder().withStartDatetime(t).withReason(r).
    public DiagnosticStudyOrder withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public DiagnosticStudyOrder withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public DiagnosticStudyOrder withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    public DiagnosticStudyOrder withReason(Concept value) {
        setReason(value);
        return this;
    }

    public DiagnosticStudyOrder withRadiationDosage(Quantity value) {
        setRadiationDosage(value);
        return this;
    }

    public DiagnosticStudyOrder withRadiationDuration(Quantity value) {
        setRadiationDuration(value);
        return this;
    }

    public DiagnosticStudyOrder withMethod(Concept value) {
        setMethod(value);
        return this;
    }

    // Overrides the base-type builder only to narrow the return type. A chain that sets the
    // inherited code can then go on to this class's with-methods without a cast.
    @Override
    public DiagnosticStudyOrder withCode(Concept value) {
        setCode(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type test comes first, so a null argument, or another QDMBaseType subtype such as
        // DiagnosticStudyPerformed, yields false before any field is read.
        if (!(object instanceof DiagnosticStudyOrder)) {
            return false;
        }
        // Identity shortcut: comparing an object with itself skips the base comparison and every
        // per-field block.
        if (this == object) {
            return true;
        }
        // Inherited properties are compared through QDMBaseType with the same locators and
        // strategy. A mismatch there ends the comparison before this class's own fields are read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final DiagnosticStudyOrder that = ((DiagnosticStudyOrder) object);
        {
            // Each block reads both values, wraps each in a property locator named after the
            // element, and asks the strategy to compare them. The first unequal property returns
            // false. For example, if two orders differ only in method, all six earlier blocks pass
            // and the method block decides.
            XMLGregorianCalendar lhsStartDatetime;
            lhsStartDatetime = getStartDatetime();
            XMLGregorianCalendar rhsStartDatetime;
            rhsStartDatetime = that.getStartDatetime();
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
            Concept lhsReason;
            lhsReason = getReason();
            Concept rhsReason;
            rhsReason = that.getReason();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reason", lhsReason), LocatorUtils.property(thatLocator, "reason", rhsReason), lhsReason, rhsReason)) {
                return false;
            }
        }
        {
            Quantity lhsRadiationDosage;
            lhsRadiationDosage = getRadiationDosage();
            Quantity rhsRadiationDosage;
            rhsRadiationDosage = that.getRadiationDosage();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "radiationDosage", lhsRadiationDosage), LocatorUtils.property(thatLocator, "radiationDosage", rhsRadiationDosage), lhsRadiationDosage, rhsRadiationDosage)) {
                return false;
            }
        }
        {
            Quantity lhsRadiationDuration;
            lhsRadiationDuration = getRadiationDuration();
            Quantity rhsRadiationDuration;
            rhsRadiationDuration = that.getRadiationDuration();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "radiationDuration", lhsRadiationDuration), LocatorUtils.property(thatLocator, "radiationDuration", rhsRadiationDuration), lhsRadiationDuration, rhsRadiationDuration)) {
                return false;
            }
        }
        {
            Concept lhsMethod;
            lhsMethod = getMethod();
            Concept rhsMethod;
            rhsMethod = that.getMethod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "method", lhsMethod), LocatorUtils.property(thatLocator, "method", rhsMethod), lhsMethod, rhsMethod)) {
                return false;
            }
        }
        // Reached only when the base type and all seven properties matched.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Uses the shared JAXBEqualsStrategy instance with null locators, so standard equality
        // follows the same per-property rules as the locator-aware overload.
        final org.jvnet.jaxb2_commons.lang.EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the running hash with the base type's value. Each block below passes that running
        // value to the strategy together with one property, so the result depends on the order of
        // the properties as well as their values.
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
            Concept theReason;
            theReason = getReason();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reason", theReason), currentHashCode, theReason);
        }
        {
            Quantity theRadiationDosage;
            theRadiationDosage = getRadiationDosage();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "radiationDosage", theRadiationDosage), currentHashCode, theRadiationDosage);
        }
        {
            Quantity theRadiationDuration;
            theRadiationDuration = getRadiationDuration();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "radiationDuration", theRadiationDuration), currentHashCode, theRadiationDuration);
        }
        {
            Concept theMethod;
            theMethod = getMethod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "method", theMethod), currentHashCode, theMethod);
        }
        // Equal objects get equal hashes only because this method and equals cover the same base
        // call and the same seven properties.
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Pairs with equals(Object). Both use the JAXB default strategies and null locators, which
        // keeps hash-based collections consistent with equality.
        final org.jvnet.jaxb2_commons.lang.HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        // Builds the text with the JAXB default to-string strategy and no locator. The layout
        // comes from append.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy writes the opening, appendFields writes the properties, and the strategy
        // writes the closing. Because of this order, a subclass can add its own fields by
        // overriding appendFields alone.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Base-type fields are written first, so inherited properties appear before startDatetime.
        // The blocks below then follow the propOrder sequence.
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
            Concept theReason;
            theReason = getReason();
            strategy.appendField(locator, this, "reason", buffer, theReason);
        }
        {
            Quantity theRadiationDosage;
            theRadiationDosage = getRadiationDosage();
            strategy.appendField(locator, this, "radiationDosage", buffer, theRadiationDosage);
        }
        {
            Quantity theRadiationDuration;
            theRadiationDuration = getRadiationDuration();
            strategy.appendField(locator, this, "radiationDuration", buffer, theRadiationDuration);
        }
        {
            Concept theMethod;
            theMethod = getMethod();
            strategy.appendField(locator, this, "method", buffer, theMethod);
        }
        // Returns the same buffer it received, so callers can nest this output inside a larger
        // description.
        return buffer;
    }

}
