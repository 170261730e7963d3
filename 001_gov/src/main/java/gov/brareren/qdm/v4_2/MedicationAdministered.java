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
 * <p>Java class for MedicationAdministered complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MedicationAdministered", propOrder = {
    "startDatetime",
    "stopDatetime",
    "negationRationale",
    "dose",
    "frequency",
    "route",
    "reason",
    "cumulativeMedicationDuration"
})
public class MedicationAdministered
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // Fields are bound directly, because access type is FIELD, so unmarshalling fills them without
    // calling the setters. Each field name must match an entry in propOrder, which fixes the XML
    // element order. Renaming a field, or adding one without listing it there, breaks the binding.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    // Maps to xs:dateTime like startDatetime. Nothing here requires stopDatetime to come after
    // startDatetime, and either may be null when the element is absent.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // The Concept and Quantity fields below are optional elements. Each stays null when its
    // element is missing from the document.
    protected Concept negationRationale;
    protected Quantity dose;
    protected Concept frequency;
    protected Concept route;
    protected Concept reason;
    // Any field added to this class must also be added to equals, hashCode and appendFields.
    // Otherwise two objects differing only in that field would compare equal and print the same.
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
        // Returns the live calendar, not a copy. Changing the returned object changes this
        // instance, and so its equals and hashCode results.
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
        // Accepts null and performs no validation. Unmarshalling does not go through this setter,
        // so checks added here would miss parsed data.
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

    /**
     *  Sets the value of the startDatetime property.
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     * @return
     *     An updated object of type MedicationAdministered.
     */
    public MedicationAdministered withStartDatetime(XMLGregorianCalendar value) {
        // Mutates this instance and returns it for chaining; it does not create a new object. The
        // same holds for every with method below.
        setStartDatetime(value);
        return this;
    }

    /**
     *  Sets the value of the stopDatetime property.
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     * @return
     *     An updated object of type MedicationAdministered.
     */
    public MedicationAdministered withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    /**
     *  Sets the value of the negationRationale property.
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     * @return
     *     An updated object of type MedicationAdministered.
     */
    public MedicationAdministered withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    /**
     *  Sets the value of the dose property.
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     * @return
     *     An updated object of type MedicationAdministered.
     */
    public MedicationAdministered withDose(Quantity value) {
        setDose(value);
        return this;
    }

    /**
     *  Sets the value of the frequency property.
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     * @return
     *     An updated object of type MedicationAdministered.
     */
    public MedicationAdministered withFrequency(Concept value) {
        setFrequency(value);
        return this;
    }

    /**
     *  Sets the value of the route property.
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     * @return
     *     An updated object of type MedicationAdministered.
     */
    public MedicationAdministered withRoute(Concept value) {
        setRoute(value);
        return this;
    }

    /**
     *  Sets the value of the reason property.
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     * @return
     *     An updated object of type MedicationAdministered.
     */
    public MedicationAdministered withReason(Concept value) {
        setReason(value);
        return this;
    }

    /**
     *  Sets the value of the cumulativeMedicationDuration property.
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     * @return
     *     An updated object of type MedicationAdministered.
     */
    public MedicationAdministered withCumulativeMedicationDuration(Quantity value) {
        setCumulativeMedicationDuration(value);
        return this;
    }

    /**
     *  Sets the value of the code property.
     * @param value
     * 		allowed object is
     * 		{@link Concept }
     * 
     * @return
     *     An updated object of type MedicationAdministered.
     */
    @Override
    public MedicationAdministered withCode(Concept value) {
        // Overridden only to narrow the return type, so a chain that sets the inherited code still
        // yields a MedicationAdministered.
        setCode(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The instanceof test comes first so that a null argument returns false before any cast or
        // field access.
        if (!(object instanceof MedicationAdministered)) {
            return false;
        }
        // An identity shortcut. It skips the field-by-field walk when both references are the same
        // object.
        if (this == object) {
            return true;
        }
        // Inherited fields are compared before this class's own. A mismatch there ends the
        // comparison without touching the fields below.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast is safe because the instanceof check above already rejected other types.
        final MedicationAdministered that = ((MedicationAdministered) object);
        {
            // Each block reads both values through the getters and hands them to the strategy with
            // a locator naming the property. The locator carries only the property path, and the
            // strategy decides how nulls and values compare. The first unequal field returns
            // false.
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
            Concept lhsReason;
            lhsReason = this.getReason();
            Concept rhsReason;
            rhsReason = that.getReason();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reason", lhsReason), LocatorUtils.property(thatLocator, "reason", rhsReason), lhsReason, rhsReason)) {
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
        // Reached only when the inherited fields and all eight fields of this class matched under
        // the strategy.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Null locators mark the root of the comparison. The JAXB equals strategy then does the
        // value comparison for each property.
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeding with the parent's hash keeps the inherited fields in the result. hashCode must
        // cover the same fields as equals so that equal objects hash alike.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            // Each step folds the previous running value into the next. Reordering these blocks
            // changes the numbers produced, even for the same field values.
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
            Concept theReason;
            theReason = this.getReason();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reason", theReason), currentHashCode, theReason);
        }
        {
            Quantity theCumulativeMedicationDuration;
            theCumulativeMedicationDuration = this.getCumulativeMedicationDuration();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "cumulativeMedicationDuration", theCumulativeMedicationDuration), currentHashCode, theCumulativeMedicationDuration);
        }
        // The running value after all eight fields. A null field still contributes a step, so
        // absent values do not shift the others.
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Uses the same root convention as equals(Object): a null locator and the shared JAXB
        // strategy instance.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        // The whole description is written into one builder that is passed through append and
        // appendFields.
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Order matters: the strategy writes the opening marker, then the fields, then the closing
        // marker around this object.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, so they appear before startDatetime in the output.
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
            Concept theReason;
            theReason = this.getReason();
            strategy.appendField(locator, this, "reason", buffer, theReason);
        }
        {
            Quantity theCumulativeMedicationDuration;
            theCumulativeMedicationDuration = this.getCumulativeMedicationDuration();
            strategy.appendField(locator, this, "cumulativeMedicationDuration", buffer, theCumulativeMedicationDuration);
        }
        // Returns the same builder it received, which lets a parent object keep appending after
        // this one.
        return buffer;
    }

}
