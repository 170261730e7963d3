/*
 * Holds one performed-encounter record as a JAXB-bound bean: eleven fields that JAXB reads and
 * writes directly, in the element order fixed by propOrder, on top of whatever QDMBaseType
 * contributes. Plain getters and setters expose each field, and the with methods wrap the setters
 * so several values can be set in one chained expression. Value equality, hashing and text output
 * are handed to jaxb2-commons strategy objects. Each of the three walks the superclass first and
 * then the same eleven fields in the same order, so a new field has to be added to all three to
 * keep them in step.
 */
package gov.brareren.qdm.v4_2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 * <p>Java class for EncounterPerformed complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncounterPerformed", propOrder = {
    "admissionDatetime",
    "dischargeDatetime",
    "lengthOfStay",
    "dischargeStatus",
    "facilityLocation",
    "facilityLocationArrivalDatetime",
    "facilityLocationDepartureDatetime",
    "reason",
    "diagnosis",
    "principalDiagnosis",
    "negationRationale"
})
@SuppressWarnings("all") public class EncounterPerformed
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // With field access, JAXB binds this field directly rather than through the getter. required =
    // true marks the element as mandatory in the schema type, but no method here rejects a null,
    // so a bean built through the setters can still lack it.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar admissionDatetime;
    // Mandatory in the schema like the admission time. Nothing in this class checks it against the
    // admission time, so any pair of values is stored as given.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dischargeDatetime;
    // This and the fields below carry no required flag and may stay null. The Quantity is not
    // derived from the admission and discharge times anywhere here, so it can disagree with them.
    protected Quantity lengthOfStay;
    protected Concept dischargeStatus;
    protected Concept facilityLocation;
    // Only the dateTime schema type is declared for the two location timestamps. Unlike the
    // admission and discharge times, they are optional elements.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar facilityLocationArrivalDatetime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar facilityLocationDepartureDatetime;
    protected Concept reason;
    protected Concept diagnosis;
    protected Concept principalDiagnosis;
    // Each Concept field holds whatever reference was last set. equals, hashCode and toString
    // reach into it through the strategies rather than comparing references.
    protected Concept negationRationale;

    /**
     * Gets the value of the admissionDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getAdmissionDatetime() {
        // Returns the stored calendar itself, not a copy. XMLGregorianCalendar is mutable, so a
        // caller who changes the returned object changes this record, and its hash code, too.
        return admissionDatetime;
    }

    /**
     * Sets the value of the admissionDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setAdmissionDatetime(XMLGregorianCalendar value) {
        // Stores the reference as given, with no null check and no copy. A later change to the
        // caller's calendar shows up in this object.
        this.admissionDatetime = value;
    }

    /**
     * Gets the value of the dischargeDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDischargeDatetime() {
        // Same sharing as the admission getter: the live calendar object is handed out.
        return dischargeDatetime;
    }

    /**
     * Sets the value of the dischargeDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setDischargeDatetime(XMLGregorianCalendar value) {
        // Plain assignment. A null here clears a value the schema marks as required, and this
        // class does nothing to stop it.
        this.dischargeDatetime = value;
    }

    /**
     * Gets the value of the lengthOfStay property.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getLengthOfStay() {
        // Returns the stored Quantity reference directly; no unit or value is computed here.
        return lengthOfStay;
    }

    /**
     * Sets the value of the lengthOfStay property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setLengthOfStay(Quantity value) {
        // Stores the Quantity as given. Nothing recalculates it when the admission or discharge
        // times change later.
        this.lengthOfStay = value;
    }

    /**
     * Gets the value of the dischargeStatus property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getDischargeStatus() {
        return dischargeStatus;
    }

    /**
     * Sets the value of the dischargeStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setDischargeStatus(Concept value) {
        // Plain assignment. Null is accepted and simply leaves the element absent.
        this.dischargeStatus = value;
    }

    /**
     * Gets the value of the facilityLocation property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getFacilityLocation() {
        return facilityLocation;
    }

    /**
     * Sets the value of the facilityLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setFacilityLocation(Concept value) {
        // Plain assignment with no check against the arrival and departure times below.
        this.facilityLocation = value;
    }

    /**
     * Gets the value of the facilityLocationArrivalDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getFacilityLocationArrivalDatetime() {
        return facilityLocationArrivalDatetime;
    }

    /**
     * Sets the value of the facilityLocationArrivalDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setFacilityLocationArrivalDatetime(XMLGregorianCalendar value) {
        // Stores the calendar reference without copying, like the other date setters.
        this.facilityLocationArrivalDatetime = value;
    }

    /**
     * Gets the value of the facilityLocationDepartureDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getFacilityLocationDepartureDatetime() {
        return facilityLocationDepartureDatetime;
    }

    /**
     * Sets the value of the facilityLocationDepartureDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setFacilityLocationDepartureDatetime(XMLGregorianCalendar value) {
        // No ordering check against the arrival time is made, so the two timestamps are stored
        // exactly as supplied.
        this.facilityLocationDepartureDatetime = value;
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
        // Plain assignment. Null is accepted, as for every optional Concept field.
        this.reason = value;
    }

    /**
     * Gets the value of the diagnosis property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getDiagnosis() {
        return diagnosis;
    }

    /**
     * Sets the value of the diagnosis property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setDiagnosis(Concept value) {
        // Independent of principalDiagnosis. Setting one does not touch the other, so the two can
        // hold different or equal concepts.
        this.diagnosis = value;
    }

    /**
     * Gets the value of the principalDiagnosis property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getPrincipalDiagnosis() {
        return principalDiagnosis;
    }

    /**
     * Sets the value of the principalDiagnosis property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setPrincipalDiagnosis(Concept value) {
        // Plain assignment, kept separate from diagnosis.
        this.principalDiagnosis = value;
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
        // Plain assignment. Nothing here ties a non-null rationale to any other field.
        this.negationRationale = value;
    }

    // Each with method calls the matching setter and returns this. For example, new
    // EncounterPerformed().withAdmissionDatetime(a).withDischargeDatetime(d) sets both fields on
    // one instance and yields that same instance. Going through the setter keeps any subclass
    // override of the setter in effect.
    public EncounterPerformed withAdmissionDatetime(XMLGregorianCalendar value) {
        setAdmissionDatetime(value);
        return this;
    }

    public EncounterPerformed withDischargeDatetime(XMLGregorianCalendar value) {
        setDischargeDatetime(value);
        return this;
    }

    public EncounterPerformed withLengthOfStay(Quantity value) {
        setLengthOfStay(value);
        return this;
    }

    public EncounterPerformed withDischargeStatus(Concept value) {
        setDischargeStatus(value);
        return this;
    }

    public EncounterPerformed withFacilityLocation(Concept value) {
        setFacilityLocation(value);
        return this;
    }

    public EncounterPerformed withFacilityLocationArrivalDatetime(XMLGregorianCalendar value) {
        setFacilityLocationArrivalDatetime(value);
        return this;
    }

    public EncounterPerformed withFacilityLocationDepartureDatetime(XMLGregorianCalendar value) {
        setFacilityLocationDepartureDatetime(value);
        return this;
    }

    public EncounterPerformed withReason(Concept value) {
        setReason(value);
        return this;
    }

    public EncounterPerformed withDiagnosis(Concept value) {
        setDiagnosis(value);
        return this;
    }

    public EncounterPerformed withPrincipalDiagnosis(Concept value) {
        setPrincipalDiagnosis(value);
        return this;
    }

    public EncounterPerformed withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    // Overrides the inherited chaining method only to narrow the return type to
    // EncounterPerformed. That lets a chain that sets the code continue with this class's with
    // methods. The value itself is stored by the inherited setCode.
    @Override
    public EncounterPerformed withCode(Concept value) {
        setCode(value);
        return this;
    }

    // Compares field by field through the given strategy, after the superclass has compared its
    // part. The locators name each property so a strategy can report where two objects differ;
    // both may be null, as the plain equals passes them. The first mismatch ends the method with
    // false, so later fields are not read.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type test comes first, so a null argument or an unrelated object yields false before
        // any field is read. An instance of a subclass passes this test.
        if (!(object instanceof EncounterPerformed)) {
            return false;
        }
        // Identity shortcut: the same instance is equal without visiting any field.
        if (this == object) {
            return true;
        }
        // The superclass part is compared before this class's own fields, so a mismatch there
        // skips all eleven comparisons below.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail, because the instanceof test above has already passed.
        final EncounterPerformed that = ((EncounterPerformed) object);
        {
            XMLGregorianCalendar lhsAdmissionDatetime;
            lhsAdmissionDatetime = this.getAdmissionDatetime();
            XMLGregorianCalendar rhsAdmissionDatetime;
            rhsAdmissionDatetime = that.getAdmissionDatetime();
            // Each block reads both values through the getters and hands them to the strategy with
            // a property locator. Null values are passed on unchanged, and how they compare is
            // left to the strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "admissionDatetime", lhsAdmissionDatetime), LocatorUtils.property(thatLocator, "admissionDatetime", rhsAdmissionDatetime), lhsAdmissionDatetime, rhsAdmissionDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsDischargeDatetime;
            lhsDischargeDatetime = this.getDischargeDatetime();
            XMLGregorianCalendar rhsDischargeDatetime;
            rhsDischargeDatetime = that.getDischargeDatetime();
            // Compared independently of the admission time. Two records with the same admission
            // but different discharge times differ here.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "dischargeDatetime", lhsDischargeDatetime), LocatorUtils.property(thatLocator, "dischargeDatetime", rhsDischargeDatetime), lhsDischargeDatetime, rhsDischargeDatetime)) {
                return false;
            }
        }
        {
            Quantity lhsLengthOfStay;
            lhsLengthOfStay = this.getLengthOfStay();
            Quantity rhsLengthOfStay;
            rhsLengthOfStay = that.getLengthOfStay();
            // Quantity is compared through the strategy as well, so its own content decides, not
            // reference identity alone.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "lengthOfStay", lhsLengthOfStay), LocatorUtils.property(thatLocator, "lengthOfStay", rhsLengthOfStay), lhsLengthOfStay, rhsLengthOfStay)) {
                return false;
            }
        }
        {
            Concept lhsDischargeStatus;
            lhsDischargeStatus = this.getDischargeStatus();
            Concept rhsDischargeStatus;
            rhsDischargeStatus = that.getDischargeStatus();
            // From here on, each Concept field goes through the strategy in propOrder order.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "dischargeStatus", lhsDischargeStatus), LocatorUtils.property(thatLocator, "dischargeStatus", rhsDischargeStatus), lhsDischargeStatus, rhsDischargeStatus)) {
                return false;
            }
        }
        {
            Concept lhsFacilityLocation;
            lhsFacilityLocation = this.getFacilityLocation();
            Concept rhsFacilityLocation;
            rhsFacilityLocation = that.getFacilityLocation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "facilityLocation", lhsFacilityLocation), LocatorUtils.property(thatLocator, "facilityLocation", rhsFacilityLocation), lhsFacilityLocation, rhsFacilityLocation)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsFacilityLocationArrivalDatetime;
            lhsFacilityLocationArrivalDatetime = this.getFacilityLocationArrivalDatetime();
            XMLGregorianCalendar rhsFacilityLocationArrivalDatetime;
            rhsFacilityLocationArrivalDatetime = that.getFacilityLocationArrivalDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "facilityLocationArrivalDatetime", lhsFacilityLocationArrivalDatetime), LocatorUtils.property(thatLocator, "facilityLocationArrivalDatetime", rhsFacilityLocationArrivalDatetime), lhsFacilityLocationArrivalDatetime, rhsFacilityLocationArrivalDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsFacilityLocationDepartureDatetime;
            lhsFacilityLocationDepartureDatetime = this.getFacilityLocationDepartureDatetime();
            XMLGregorianCalendar rhsFacilityLocationDepartureDatetime;
            rhsFacilityLocationDepartureDatetime = that.getFacilityLocationDepartureDatetime();
            // Last of the timestamp comparisons; the remaining four blocks all compare Concept
            // values.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "facilityLocationDepartureDatetime", lhsFacilityLocationDepartureDatetime), LocatorUtils.property(thatLocator, "facilityLocationDepartureDatetime", rhsFacilityLocationDepartureDatetime), lhsFacilityLocationDepartureDatetime, rhsFacilityLocationDepartureDatetime)) {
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
            Concept lhsDiagnosis;
            lhsDiagnosis = this.getDiagnosis();
            Concept rhsDiagnosis;
            rhsDiagnosis = that.getDiagnosis();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "diagnosis", lhsDiagnosis), LocatorUtils.property(thatLocator, "diagnosis", rhsDiagnosis), lhsDiagnosis, rhsDiagnosis)) {
                return false;
            }
        }
        {
            Concept lhsPrincipalDiagnosis;
            lhsPrincipalDiagnosis = this.getPrincipalDiagnosis();
            Concept rhsPrincipalDiagnosis;
            rhsPrincipalDiagnosis = that.getPrincipalDiagnosis();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "principalDiagnosis", lhsPrincipalDiagnosis), LocatorUtils.property(thatLocator, "principalDiagnosis", rhsPrincipalDiagnosis), lhsPrincipalDiagnosis, rhsPrincipalDiagnosis)) {
                return false;
            }
        }
        {
            Concept lhsNegationRationale;
            lhsNegationRationale = this.getNegationRationale();
            Concept rhsNegationRationale;
            rhsNegationRationale = that.getNegationRationale();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "negationRationale", lhsNegationRationale), LocatorUtils.property(thatLocator, "negationRationale", rhsNegationRationale), lhsNegationRationale, rhsNegationRationale)) {
                // A mismatch in the final field still returns false, even when every earlier field
                // matched.
                return false;
            }
        }
        // Reached only when the superclass and all eleven field comparisons agreed.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Uses the shared JAXB equality strategy with no locators. equals(Object) therefore gives
        // value equality over the inherited and own fields rather than identity.
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts from the superclass hash so its part counts, then folds in each own field in the
        // same order as equals. Each strategy call takes the running value and returns the next
        // one. Two objects that equals accepts feed the same values in the same order and get the
        // same result, which holds only while both methods cover the same fields.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theAdmissionDatetime;
            theAdmissionDatetime = this.getAdmissionDatetime();
            // The call is made even when the field is null; what a null contributes is up to the
            // strategy.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "admissionDatetime", theAdmissionDatetime), currentHashCode, theAdmissionDatetime);
        }
        {
            XMLGregorianCalendar theDischargeDatetime;
            theDischargeDatetime = this.getDischargeDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "dischargeDatetime", theDischargeDatetime), currentHashCode, theDischargeDatetime);
        }
        {
            Quantity theLengthOfStay;
            theLengthOfStay = this.getLengthOfStay();
            // The Quantity's own hash, as computed by the strategy, is folded into the running
            // value.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "lengthOfStay", theLengthOfStay), currentHashCode, theLengthOfStay);
        }
        {
            Concept theDischargeStatus;
            theDischargeStatus = this.getDischargeStatus();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "dischargeStatus", theDischargeStatus), currentHashCode, theDischargeStatus);
        }
        {
            Concept theFacilityLocation;
            theFacilityLocation = this.getFacilityLocation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "facilityLocation", theFacilityLocation), currentHashCode, theFacilityLocation);
        }
        {
            XMLGregorianCalendar theFacilityLocationArrivalDatetime;
            theFacilityLocationArrivalDatetime = this.getFacilityLocationArrivalDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "facilityLocationArrivalDatetime", theFacilityLocationArrivalDatetime), currentHashCode, theFacilityLocationArrivalDatetime);
        }
        {
            XMLGregorianCalendar theFacilityLocationDepartureDatetime;
            theFacilityLocationDepartureDatetime = this.getFacilityLocationDepartureDatetime();
            // Both location timestamps feed the hash separately, so swapping arrival and departure
            // values can change the result.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "facilityLocationDepartureDatetime", theFacilityLocationDepartureDatetime), currentHashCode, theFacilityLocationDepartureDatetime);
        }
        {
            Concept theReason;
            theReason = this.getReason();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reason", theReason), currentHashCode, theReason);
        }
        {
            Concept theDiagnosis;
            theDiagnosis = this.getDiagnosis();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "diagnosis", theDiagnosis), currentHashCode, theDiagnosis);
        }
        {
            Concept thePrincipalDiagnosis;
            thePrincipalDiagnosis = this.getPrincipalDiagnosis();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "principalDiagnosis", thePrincipalDiagnosis), currentHashCode, thePrincipalDiagnosis);
        }
        {
            Concept theNegationRationale;
            theNegationRationale = this.getNegationRationale();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "negationRationale", theNegationRationale), currentHashCode, theNegationRationale);
        }
        // The hash reads mutable calendars and concepts. Changing a field after the object is
        // placed in a hash-based collection changes this result, and the collection can then fail
        // to find it.
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // Same pairing as equals(Object): the shared JAXB hash strategy with a null root locator,
        // which keeps hashCode consistent with equals.
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        // Builds the text with the shared JAXB to-string strategy and a fresh buffer; the null
        // locator marks this object as the root.
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy writes the opening and closing markers around the field list. appendFields
        // is kept as a separate step so the superclass and this class can both add their fields
        // inside the same markers.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Superclass fields are written first, then the eleven own fields in propOrder order,
        // matching the order used by equals and hashCode.
        super.appendFields(locator, buffer, strategy);
        {
            XMLGregorianCalendar theAdmissionDatetime;
            theAdmissionDatetime = this.getAdmissionDatetime();
            // Each field is written under its property name, null values included; how a null is
            // rendered is left to the strategy.
            strategy.appendField(locator, this, "admissionDatetime", buffer, theAdmissionDatetime);
        }
        {
            XMLGregorianCalendar theDischargeDatetime;
            theDischargeDatetime = this.getDischargeDatetime();
            strategy.appendField(locator, this, "dischargeDatetime", buffer, theDischargeDatetime);
        }
        {
            Quantity theLengthOfStay;
            theLengthOfStay = this.getLengthOfStay();
            strategy.appendField(locator, this, "lengthOfStay", buffer, theLengthOfStay);
        }
        {
            Concept theDischargeStatus;
            theDischargeStatus = this.getDischargeStatus();
            strategy.appendField(locator, this, "dischargeStatus", buffer, theDischargeStatus);
        }
        {
            Concept theFacilityLocation;
            theFacilityLocation = this.getFacilityLocation();
            strategy.appendField(locator, this, "facilityLocation", buffer, theFacilityLocation);
        }
        {
            XMLGregorianCalendar theFacilityLocationArrivalDatetime;
            theFacilityLocationArrivalDatetime = this.getFacilityLocationArrivalDatetime();
            // The two location timestamps are written under separate names, so the text output
            // shows which is arrival and which is departure.
            strategy.appendField(locator, this, "facilityLocationArrivalDatetime", buffer, theFacilityLocationArrivalDatetime);
        }
        {
            XMLGregorianCalendar theFacilityLocationDepartureDatetime;
            theFacilityLocationDepartureDatetime = this.getFacilityLocationDepartureDatetime();
            strategy.appendField(locator, this, "facilityLocationDepartureDatetime", buffer, theFacilityLocationDepartureDatetime);
        }
        {
            Concept theReason;
            theReason = this.getReason();
            strategy.appendField(locator, this, "reason", buffer, theReason);
        }
        {
            Concept theDiagnosis;
            theDiagnosis = this.getDiagnosis();
            strategy.appendField(locator, this, "diagnosis", buffer, theDiagnosis);
        }
        {
            Concept thePrincipalDiagnosis;
            thePrincipalDiagnosis = this.getPrincipalDiagnosis();
            strategy.appendField(locator, this, "principalDiagnosis", buffer, thePrincipalDiagnosis);
        }
        {
            Concept theNegationRationale;
            theNegationRationale = this.getNegationRationale();
            strategy.appendField(locator, this, "negationRationale", buffer, theNegationRationale);
        }
        // Returns the same buffer it was given, so append can pass it on to appendEnd and its own
        // caller.
        return buffer;
    }

}
