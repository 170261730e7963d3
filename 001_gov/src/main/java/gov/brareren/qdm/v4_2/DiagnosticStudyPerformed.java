/*
 * Binds a record made of ten optional XML elements on top of QDMBaseType: two dateTime stamps,
 * five Concept codes, two Quantity values and a result of type Any, marshalled in the fixed
 * propOrder sequence. It carries the same seven properties as DiagnosticStudyOrder plus result,
 * status and facilityLocation, but neither class extends the other, so objects of the two types
 * never compare equal. Setters store values as given. The with-methods chain through those
 * setters. equals, hashCode and appendFields each run the base type's version first, then visit
 * the ten properties in one shared order through a jaxb2_commons strategy. A property added to any
 * of the three must be added to all of them.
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
 * <p>Java class for DiagnosticStudyPerformed complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DiagnosticStudyPerformed">
 *   &lt;complexContent>
 *     &lt;extension base="{}QDMBaseType">
 *       &lt;sequence>
 *         &lt;element name="startDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="stopDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="negationRationale" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="reason" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="result" type="{}Any" minOccurs="0"/>
 *         &lt;element name="status" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="radiationDosage" type="{}Quantity" minOccurs="0"/>
 *         &lt;element name="radiationDuration" type="{}Quantity" minOccurs="0"/>
 *         &lt;element name="method" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="facilityLocation" type="{}Concept" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DiagnosticStudyPerformed", propOrder = {
    "startDatetime",
    "stopDatetime",
    "negationRationale",
    "reason",
    "result",
    "status",
    "radiationDosage",
    "radiationDuration",
    "method",
    "facilityLocation"
})
public class DiagnosticStudyPerformed
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // With field access, JAXB binds this field directly, and the annotation fixes its XML form as
    // xs:dateTime. A null value leaves the element out, as every element here is optional.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    // Same xs:dateTime mapping as startDatetime. No ordering between the two stamps is enforced
    // anywhere in this class.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    protected Concept negationRationale;
    protected Concept reason;
    // result is typed as Any, so the shape of its value is left to the Any binding. The strategies
    // below handle it through the same calls as the other properties.
    protected Any result;
    // status sits between result and radiationDosage in propOrder, so it is written in that
    // position in the XML and in the toString output.
    protected Concept status;
    protected Quantity radiationDosage;
    protected Quantity radiationDuration;
    protected Concept method;
    // facilityLocation is last in propOrder, so it is the final element written and the final
    // property compared, hashed and printed.
    protected Concept facilityLocation;

    /**
     * Gets the value of the startDatetime property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getStartDatetime() {
        // Hands back the stored mutable calendar itself, not a copy. Edits made through it change
        // this record's equality and hash.
        return startDatetime;
    }

    /**
     * Sets the value of the startDatetime property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setStartDatetime(XMLGregorianCalendar value) {
        // Assigns the reference directly. Passing null removes the element from later marshalling.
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
        this.reason = value;
    }

    /**
     * Gets the value of the result property.
     *
     * @return possible object is
     * {@link Any }
     */
    public Any getResult() {
        // Returns whatever Any instance was last stored, or null if none was set or unmarshalled.
        return result;
    }

    /**
     * Sets the value of the result property.
     *
     * @param value allowed object is
     *              {@link Any }
     */
    public void setResult(Any value) {
        // Takes any Any value, including null, with no check on its content.
        this.result = value;
    }

    /**
     * Gets the value of the status property.
     *
     * @return possible object is
     * {@link Concept }
     */
    public Concept getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value allowed object is
     *              {@link Concept }
     */
    public void setStatus(Concept value) {
        this.status = value;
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

    /**
     * Gets the value of the facilityLocation property.
     *
     * @return possible object is
     * {@link Concept }
     */
    public Concept getFacilityLocation() {
        return facilityLocation;
    }

    /**
     * Sets the value of the facilityLocation property.
     *
     * @param value allowed object is
     *              {@link Concept }
     */
    public void setFacilityLocation(Concept value) {
        this.facilityLocation = value;
    }

    // Delegates to the setter, so a subclass override of setStartDatetime still applies. It then
    // returns this for chaining.
    public DiagnosticStudyPerformed withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public DiagnosticStudyPerformed withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public DiagnosticStudyPerformed withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    public DiagnosticStudyPerformed withReason(Concept value) {
        setReason(value);
        return this;
    }

    // Lets a result be attached mid-chain, as in new
    // DiagnosticStudyPerformed().withStatus(s).withResult(r).withMethod(m).
    public DiagnosticStudyPerformed withResult(Any value) {
        setResult(value);
        return this;
    }

    public DiagnosticStudyPerformed withStatus(Concept value) {
        setStatus(value);
        return this;
    }

    public DiagnosticStudyPerformed withRadiationDosage(Quantity value) {
        setRadiationDosage(value);
        return this;
    }

    public DiagnosticStudyPerformed withRadiationDuration(Quantity value) {
        setRadiationDuration(value);
        return this;
    }

    public DiagnosticStudyPerformed withMethod(Concept value) {
        setMethod(value);
        return this;
    }

    // Last of the fluent setters. Like the rest, it changes this instance in place rather than
    // building a new one.
    public DiagnosticStudyPerformed withFacilityLocation(Concept value) {
        setFacilityLocation(value);
        return this;
    }

    // Narrows the inherited builder's return type to this class, so chains can keep calling the
    // with-methods above after setting the code.
    @Override
    public DiagnosticStudyPerformed withCode(Concept value) {
        setCode(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Checking the type first means null, or a DiagnosticStudyOrder with identical shared
        // values, returns false without reading any property.
        if (!(object instanceof DiagnosticStudyPerformed)) {
            return false;
        }
        // The same instance is equal to itself without consulting the base type or the strategy.
        if (this == object) {
            return true;
        }
        // The base type's properties are compared first with the same locators and strategy. If
        // they differ, none of the ten properties below is examined.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final DiagnosticStudyPerformed that = ((DiagnosticStudyPerformed) object);
        {
            // Each block fetches the property from both sides and hands the values to the strategy
            // inside locators named after the element. The method returns false at the first
            // difference, so a record that differs only in facilityLocation passes the nine
            // earlier blocks and fails at the last one.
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
            // The result values, whatever their Any content, are compared by the strategy rather
            // than with ==, so separately built but equal results still match.
            Any lhsResult;
            lhsResult = getResult();
            Any rhsResult;
            rhsResult = that.getResult();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "result", lhsResult), LocatorUtils.property(thatLocator, "result", rhsResult), lhsResult, rhsResult)) {
                return false;
            }
        }
        {
            Concept lhsStatus;
            lhsStatus = getStatus();
            Concept rhsStatus;
            rhsStatus = that.getStatus();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "status", lhsStatus), LocatorUtils.property(thatLocator, "status", rhsStatus), lhsStatus, rhsStatus)) {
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
        {
            Concept lhsFacilityLocation;
            lhsFacilityLocation = getFacilityLocation();
            Concept rhsFacilityLocation;
            rhsFacilityLocation = that.getFacilityLocation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "facilityLocation", lhsFacilityLocation), LocatorUtils.property(thatLocator, "facilityLocation", rhsFacilityLocation), lhsFacilityLocation, rhsFacilityLocation)) {
                return false;
            }
        }
        // Only reached after the base type and all ten properties compared equal.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Standard equality reuses the locator-aware overload with JAXBEqualsStrategy.INSTANCE and
        // no locators, so both entry points give the same answer.
        final org.jvnet.jaxb2_commons.lang.EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts from the base type's hash. Each property then feeds the running value into the
        // strategy, one at a time, so swapping two blocks would change the hash produced for the
        // same data.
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
            Any theResult;
            theResult = getResult();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "result", theResult), currentHashCode, theResult);
        }
        {
            Concept theStatus;
            theStatus = getStatus();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "status", theStatus), currentHashCode, theStatus);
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
        {
            Concept theFacilityLocation;
            theFacilityLocation = getFacilityLocation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "facilityLocation", theFacilityLocation), currentHashCode, theFacilityLocation);
        }
        // Because this method and equals cover the same base call and the same ten properties,
        // objects that compare equal also hash equal.
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Matches equals(Object) by using the JAXB default hash strategy with a null locator.
        final org.jvnet.jaxb2_commons.lang.HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        // Produces text through the JAXB default to-string strategy, with no locator and a fresh
        // buffer.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The opening and closing come from the strategy, and the property list from appendFields
        // between them. Subclasses extend the output by overriding appendFields.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Writes the inherited properties before this class's ten. The following blocks print in
        // propOrder, ending with facilityLocation.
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
            Any theResult;
            theResult = getResult();
            strategy.appendField(locator, this, "result", buffer, theResult);
        }
        {
            Concept theStatus;
            theStatus = getStatus();
            strategy.appendField(locator, this, "status", buffer, theStatus);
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
        {
            Concept theFacilityLocation;
            theFacilityLocation = getFacilityLocation();
            strategy.appendField(locator, this, "facilityLocation", buffer, theFacilityLocation);
        }
        // Gives back the caller's buffer, so this output can be embedded in an enclosing object's
        // description.
        return buffer;
    }

}
