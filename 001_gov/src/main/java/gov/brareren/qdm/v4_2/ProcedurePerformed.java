/*
 * Holds one performed-procedure record as a JAXB-bound object: thirteen optional elements are
 * added to the properties inherited from QDMBaseType, and the class gives the record value
 * semantics for comparison, hashing and printing. Getters and setters read and write the fields
 * directly. The with-methods go through those setters and return this, so calls can be chained
 * while a record is built. The no-argument equals, hashCode and toString wrap the locator-based
 * versions, using the shared JAXB strategy singletons and null locators. Each locator-based method
 * defers to the superclass first and then visits the thirteen properties in XML sequence order, so
 * a new property must be added to all three methods.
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
 * <p>Java class for ProcedurePerformed complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="ProcedurePerformed">
 *   &lt;complexContent>
 *     &lt;extension base="{}QDMBaseType">
 *       &lt;sequence>
 *         &lt;element name="startDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="stopDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="negationRationale" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="reason" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="method" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="result" type="{}Any" minOccurs="0"/>
 *         &lt;element name="status" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="anatomicalApproachSite" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="anatomicalLocationSite" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="ordinality" type="{}Concept" minOccurs="0"/>
 *         &lt;element name="radiationDuration" type="{}Quantity" minOccurs="0"/>
 *         &lt;element name="radiationDosage" type="{}Quantity" minOccurs="0"/>
 *         &lt;element name="incisionDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcedurePerformed", propOrder = {
    "startDatetime",
    "stopDatetime",
    "negationRationale",
    "reason",
    "method",
    "result",
    "status",
    "anatomicalApproachSite",
    "anatomicalLocationSite",
    "ordinality",
    "radiationDuration",
    "radiationDosage",
    "incisionDatetime"
})
public class ProcedurePerformed
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // With field access, JAXB reads and writes these fields directly rather than through the
    // accessors, so the element names come from the field names and the marshalled order comes
    // from propOrder above; the dateTime schema type maps the value to an xsd:dateTime element.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    // Like startDatetime, a null value here means the optional stopDatetime element is absent,
    // since the schema allows zero occurrences.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // negationRationale and every other Concept field below is optional; each stays null until it
    // is set or until unmarshalling finds the matching element.
    protected Concept negationRationale;
    protected Concept reason;
    protected Concept method;
    // result is the one field of type Any; the equals, hashCode and toString code below handles it
    // with the same strategy calls as the Concept fields.
    protected Any result;
    protected Concept status;
    protected Concept anatomicalApproachSite;
    protected Concept anatomicalLocationSite;
    protected Concept ordinality;
    // The two Quantity fields sit between ordinality and incisionDatetime in propOrder, and that
    // position fixes where they appear in the marshalled XML.
    protected Quantity radiationDuration;
    protected Quantity radiationDosage;
    // incisionDatetime is last in propOrder, so it is the last element written and the last
    // property compared, hashed and printed below.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar incisionDatetime;

    /**
     * Gets the value of the startDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStartDatetime() {
        // Returns the stored reference itself; XMLGregorianCalendar is mutable, so changing the
        // returned object changes this record, its equality and its hash code.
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
        // Stores the caller's reference with no copy and no validation; passing null clears the
        // property, and JAXB then omits the element when marshalling.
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
        // No ordering against startDatetime is checked anywhere in this class, so whatever was set
        // is returned as is.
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
        // Any value is accepted, including one earlier than startDatetime or null; the record
        // keeps the same reference the caller passed.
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
        // Returns null when no rationale was set or unmarshalled.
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
        // equals compares this property like every other one, so two records that differ only in
        // negationRationale are unequal and usually hash differently.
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
        // Returns the Concept held for reason, or null when the element was absent.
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
        // Stores the reference directly, so later changes to that Concept object show up in this
        // record.
        this.method = value;
    }

    /**
     * Gets the value of the result property.
     * 
     * @return
     *     possible object is
     *     {@link Any }
     *     
     */
    public Any getResult() {
        // Returns the Any instance that is held, not a copy.
        return result;
    }

    /**
     * Sets the value of the result property.
     * 
     * @param value
     *     allowed object is
     *     {@link Any }
     *     
     */
    public void setResult(Any value) {
        // Replaces the whole result; null removes the element from the marshalled output.
        this.result = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setStatus(Concept value) {
        // Like the other setters, this only assigns the field; nothing links status to
        // negationRationale or to any other property.
        this.status = value;
    }

    /**
     * Gets the value of the anatomicalApproachSite property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getAnatomicalApproachSite() {
        return anatomicalApproachSite;
    }

    /**
     * Sets the value of the anatomicalApproachSite property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setAnatomicalApproachSite(Concept value) {
        this.anatomicalApproachSite = value;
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

    /**
     * Gets the value of the ordinality property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getOrdinality() {
        return ordinality;
    }

    /**
     * Sets the value of the ordinality property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setOrdinality(Concept value) {
        this.ordinality = value;
    }

    /**
     * Gets the value of the radiationDuration property.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getRadiationDuration() {
        return radiationDuration;
    }

    /**
     * Sets the value of the radiationDuration property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setRadiationDuration(Quantity value) {
        // Stores the Quantity as given; no unit or range is checked here.
        this.radiationDuration = value;
    }

    /**
     * Gets the value of the radiationDosage property.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getRadiationDosage() {
        return radiationDosage;
    }

    /**
     * Sets the value of the radiationDosage property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setRadiationDosage(Quantity value) {
        this.radiationDosage = value;
    }

    /**
     * Gets the value of the incisionDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getIncisionDatetime() {
        return incisionDatetime;
    }

    /**
     * Sets the value of the incisionDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setIncisionDatetime(XMLGregorianCalendar value) {
        this.incisionDatetime = value;
    }

    // Delegates to setStartDatetime rather than assigning the field, so a subclass override of the
    // setter also applies to chained calls; for example, new
    // ProcedurePerformed().withStartDatetime(a).withStopDatetime(b) sets both fields on one
    // object.
    public ProcedurePerformed withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    // Returns the same instance rather than a copy, so every reference to this record sees the
    // change.
    public ProcedurePerformed withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public ProcedurePerformed withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    public ProcedurePerformed withReason(Concept value) {
        setReason(value);
        return this;
    }

    public ProcedurePerformed withMethod(Concept value) {
        setMethod(value);
        return this;
    }

    // Chained form of setResult; it returns this, so further with-calls act on the same object.
    public ProcedurePerformed withResult(Any value) {
        setResult(value);
        return this;
    }

    public ProcedurePerformed withStatus(Concept value) {
        setStatus(value);
        return this;
    }

    public ProcedurePerformed withAnatomicalApproachSite(Concept value) {
        setAnatomicalApproachSite(value);
        return this;
    }

    public ProcedurePerformed withAnatomicalLocationSite(Concept value) {
        setAnatomicalLocationSite(value);
        return this;
    }

    public ProcedurePerformed withOrdinality(Concept value) {
        setOrdinality(value);
        return this;
    }

    public ProcedurePerformed withRadiationDuration(Quantity value) {
        setRadiationDuration(value);
        return this;
    }

    public ProcedurePerformed withRadiationDosage(Quantity value) {
        setRadiationDosage(value);
        return this;
    }

    // Last of the chained setters, in the same order as propOrder.
    public ProcedurePerformed withIncisionDatetime(XMLGregorianCalendar value) {
        setIncisionDatetime(value);
        return this;
    }

    // Overrides the inherited with-method only to narrow its return type to ProcedurePerformed, so
    // a chain that sets the code can continue with the procedure-specific with-methods; the value
    // itself is stored by the inherited setCode.
    @Override
    public ProcedurePerformed withCode(Concept value) {
        setCode(value);
        return this;
    }

    // Compares the two records property by property through the given strategy. The locators
    // record the path to each property for the strategy's use, and the method returns false at the
    // first mismatch.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type test comes first, so a null argument or an unrelated object yields false before
        // any field is read; an instance of a subclass passes this test.
        if (!(object instanceof ProcedurePerformed)) {
            return false;
        }
        // Identity shortcut: comparing a record with itself skips every property comparison.
        if (this == object) {
            return true;
        }
        // Inherited properties are compared first through QDMBaseType, so a difference in an
        // inherited property, such as the code set by setCode, ends the comparison before any
        // field of this class is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail here, because the instanceof test above has already passed.
        final ProcedurePerformed that = ((ProcedurePerformed) object);
        {
            // Each block reads both values through the getters, wraps them in locators named after
            // the XML property, and asks the strategy whether they match; a subclass that
            // overrides a getter therefore changes what is compared.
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
            // result goes through the same strategy call as the Concept fields; how deep the
            // comparison goes depends on the strategy and on how Any itself implements comparison.
            Any lhsResult;
            lhsResult = this.getResult();
            Any rhsResult;
            rhsResult = that.getResult();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "result", lhsResult), LocatorUtils.property(thatLocator, "result", rhsResult), lhsResult, rhsResult)) {
                return false;
            }
        }
        {
            Concept lhsStatus;
            lhsStatus = this.getStatus();
            Concept rhsStatus;
            rhsStatus = that.getStatus();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "status", lhsStatus), LocatorUtils.property(thatLocator, "status", rhsStatus), lhsStatus, rhsStatus)) {
                return false;
            }
        }
        {
            Concept lhsAnatomicalApproachSite;
            lhsAnatomicalApproachSite = this.getAnatomicalApproachSite();
            Concept rhsAnatomicalApproachSite;
            rhsAnatomicalApproachSite = that.getAnatomicalApproachSite();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "anatomicalApproachSite", lhsAnatomicalApproachSite), LocatorUtils.property(thatLocator, "anatomicalApproachSite", rhsAnatomicalApproachSite), lhsAnatomicalApproachSite, rhsAnatomicalApproachSite)) {
                return false;
            }
        }
        {
            Concept lhsAnatomicalLocationSite;
            lhsAnatomicalLocationSite = this.getAnatomicalLocationSite();
            Concept rhsAnatomicalLocationSite;
            rhsAnatomicalLocationSite = that.getAnatomicalLocationSite();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "anatomicalLocationSite", lhsAnatomicalLocationSite), LocatorUtils.property(thatLocator, "anatomicalLocationSite", rhsAnatomicalLocationSite), lhsAnatomicalLocationSite, rhsAnatomicalLocationSite)) {
                return false;
            }
        }
        {
            Concept lhsOrdinality;
            lhsOrdinality = this.getOrdinality();
            Concept rhsOrdinality;
            rhsOrdinality = that.getOrdinality();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ordinality", lhsOrdinality), LocatorUtils.property(thatLocator, "ordinality", rhsOrdinality), lhsOrdinality, rhsOrdinality)) {
                return false;
            }
        }
        {
            // The two Quantity properties are compared in propOrder order, radiationDuration
            // before radiationDosage.
            Quantity lhsRadiationDuration;
            lhsRadiationDuration = this.getRadiationDuration();
            Quantity rhsRadiationDuration;
            rhsRadiationDuration = that.getRadiationDuration();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "radiationDuration", lhsRadiationDuration), LocatorUtils.property(thatLocator, "radiationDuration", rhsRadiationDuration), lhsRadiationDuration, rhsRadiationDuration)) {
                return false;
            }
        }
        {
            Quantity lhsRadiationDosage;
            lhsRadiationDosage = this.getRadiationDosage();
            Quantity rhsRadiationDosage;
            rhsRadiationDosage = that.getRadiationDosage();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "radiationDosage", lhsRadiationDosage), LocatorUtils.property(thatLocator, "radiationDosage", rhsRadiationDosage), lhsRadiationDosage, rhsRadiationDosage)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsIncisionDatetime;
            lhsIncisionDatetime = this.getIncisionDatetime();
            XMLGregorianCalendar rhsIncisionDatetime;
            rhsIncisionDatetime = that.getIncisionDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "incisionDatetime", lhsIncisionDatetime), LocatorUtils.property(thatLocator, "incisionDatetime", rhsIncisionDatetime), lhsIncisionDatetime, rhsIncisionDatetime)) {
                return false;
            }
        }
        // Reached only when the inherited properties and all thirteen properties here have
        // matched.
        return true;
    }

    // Uses the shared JAXBEqualsStrategy with null root locators, so ordinary equals carries no
    // property path; hashCode() below uses the matching JAXB hash strategy, which keeps the pair
    // consistent.
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds each property into a running value: it starts from the superclass hash, then passes
    // the current total and the next property to the strategy, which returns the new total. The
    // set of fields must stay the same as in equals; a field hashed here but not compared there
    // could give equal records different hashes.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starting from the superclass value puts the inherited properties into the hash, matching
        // equals, which also defers to the superclass first.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            // The locator is only a path for the strategy; the returned int replaces
            // currentHashCode for the next step.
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
            Concept theMethod;
            theMethod = this.getMethod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "method", theMethod), currentHashCode, theMethod);
        }
        {
            Any theResult;
            theResult = this.getResult();
            // result is hashed with the same call as the other properties, so its contribution
            // depends on the strategy and on Any.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "result", theResult), currentHashCode, theResult);
        }
        {
            Concept theStatus;
            theStatus = this.getStatus();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "status", theStatus), currentHashCode, theStatus);
        }
        {
            Concept theAnatomicalApproachSite;
            theAnatomicalApproachSite = this.getAnatomicalApproachSite();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "anatomicalApproachSite", theAnatomicalApproachSite), currentHashCode, theAnatomicalApproachSite);
        }
        {
            Concept theAnatomicalLocationSite;
            theAnatomicalLocationSite = this.getAnatomicalLocationSite();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "anatomicalLocationSite", theAnatomicalLocationSite), currentHashCode, theAnatomicalLocationSite);
        }
        {
            Concept theOrdinality;
            theOrdinality = this.getOrdinality();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ordinality", theOrdinality), currentHashCode, theOrdinality);
        }
        {
            Quantity theRadiationDuration;
            theRadiationDuration = this.getRadiationDuration();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "radiationDuration", theRadiationDuration), currentHashCode, theRadiationDuration);
        }
        {
            Quantity theRadiationDosage;
            theRadiationDosage = this.getRadiationDosage();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "radiationDosage", theRadiationDosage), currentHashCode, theRadiationDosage);
        }
        {
            XMLGregorianCalendar theIncisionDatetime;
            theIncisionDatetime = this.getIncisionDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "incisionDatetime", theIncisionDatetime), currentHashCode, theIncisionDatetime);
        }
        // Mutating any hashed field after the record is placed in a hash-based collection changes
        // this value, and the collection may then fail to find the record.
        return currentHashCode;
    }

    // Uses JAXBHashCodeStrategy with a null root locator, pairing with equals(Object), which uses
    // JAXBEqualsStrategy in the same way.
    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds a fresh StringBuilder on each call and lets append fill it, so the text format is set
    // entirely by JAXBToStringStrategy.
    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Brackets the field list with the strategy's start and end markers for this object; keeping
    // this apart from appendFields lets the superclass and this class add their fields inside a
    // single pair of markers.
    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields are written first, then the thirteen properties here in propOrder order, so
    // the printed order mirrors the XML element order.
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            // appendField receives the owning object, the property name and the value; how a null
            // value is shown is left to the strategy.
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
            Concept theMethod;
            theMethod = this.getMethod();
            strategy.appendField(locator, this, "method", buffer, theMethod);
        }
        {
            Any theResult;
            theResult = this.getResult();
            // result is printed through the same strategy call as every other property.
            strategy.appendField(locator, this, "result", buffer, theResult);
        }
        {
            Concept theStatus;
            theStatus = this.getStatus();
            strategy.appendField(locator, this, "status", buffer, theStatus);
        }
        {
            Concept theAnatomicalApproachSite;
            theAnatomicalApproachSite = this.getAnatomicalApproachSite();
            strategy.appendField(locator, this, "anatomicalApproachSite", buffer, theAnatomicalApproachSite);
        }
        {
            Concept theAnatomicalLocationSite;
            theAnatomicalLocationSite = this.getAnatomicalLocationSite();
            strategy.appendField(locator, this, "anatomicalLocationSite", buffer, theAnatomicalLocationSite);
        }
        {
            Concept theOrdinality;
            theOrdinality = this.getOrdinality();
            strategy.appendField(locator, this, "ordinality", buffer, theOrdinality);
        }
        {
            Quantity theRadiationDuration;
            theRadiationDuration = this.getRadiationDuration();
            strategy.appendField(locator, this, "radiationDuration", buffer, theRadiationDuration);
        }
        {
            Quantity theRadiationDosage;
            theRadiationDosage = this.getRadiationDosage();
            strategy.appendField(locator, this, "radiationDosage", buffer, theRadiationDosage);
        }
        {
            XMLGregorianCalendar theIncisionDatetime;
            theIncisionDatetime = this.getIncisionDatetime();
            strategy.appendField(locator, this, "incisionDatetime", buffer, theIncisionDatetime);
        }
        // Returns the same buffer it was given, so a caller such as append can keep writing the
        // end marker into it.
        return buffer;
    }

}
