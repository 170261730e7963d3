/*
 * Holds one EncounterActive record as a JAXB-bound bean with seven optional fields on top of
 * QDMBaseType: four dateTime values, one length-of-stay quantity and two coded concepts. Each
 * field has a plain getter and setter, and the with- methods wrap the setters for chained
 * construction. Equality, hashing and text output come from jaxb2-basics strategies. Each public
 * entry point picks the JAXB default strategy and delegates to a locator-aware overload. That
 * overload handles the superclass first and then the seven fields in propOrder order. The three
 * walks list the same fields, which keeps equals and hashCode consistent.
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
 * With FIELD access, JAXB binds the protected fields directly and ignores the accessors during
 * marshalling and unmarshalling. propOrder sets the XML element order of this class's seven fields
 * and must name each mapped field exactly once. A field that is added or renamed without updating
 * this list makes JAXB context creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncounterActive", propOrder = {
		"admissionDatetime",
		"dischargeDatetime",
		"lengthOfStay",
		"reason",
		"facilityLocation",
		"facilityLocationArrivalDatetime",
		"facilityLocationDepartureDatetime"
})
public class EncounterActive
		extends QDMBaseType
		implements Equals, HashCode, ToString
{

	// Written and read as xs:dateTime text. Like every field here, it has no nillable mapping, so
	// a null value simply omits the element from the marshalled XML.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar admissionDatetime;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dischargeDatetime;
	// Stored as its own value. No code in this class derives it from admissionDatetime and
	// dischargeDatetime or checks it against them, so the three can disagree and each must be set
	// separately.
	protected Quantity lengthOfStay;
	// reason and facilityLocation hold whatever Concept reference the setter was given, with no
	// copy. If the caller can change that object later, the change shows through this record.
	protected Concept reason;
	protected Concept facilityLocation;
	// Arrival and departure at the facility location are two independent fields. The setters
	// accept any pair, including null or a departure earlier than the arrival, with no check.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar facilityLocationArrivalDatetime;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar facilityLocationDepartureDatetime;

	/**
	 * Gets the value of the admissionDatetime property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link XMLGregorianCalendar }
	 *     
	 */
	public XMLGregorianCalendar getAdmissionDatetime() {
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
		this.lengthOfStay = value;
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
		this.facilityLocationDepartureDatetime = value;
	}

	// Each with- method calls the setter rather than writing the field, so a setter override in a
	// subclass still takes effect, and returns this for chaining, e.g. new
	// EncounterActive().withAdmissionDatetime(a).withDischargeDatetime(d).withReason(r).
	public EncounterActive withAdmissionDatetime(XMLGregorianCalendar value) {
		setAdmissionDatetime(value);
		return this;
	}

	public EncounterActive withDischargeDatetime(XMLGregorianCalendar value) {
		setDischargeDatetime(value);
		return this;
	}

	public EncounterActive withLengthOfStay(Quantity value) {
		setLengthOfStay(value);
		return this;
	}

	public EncounterActive withReason(Concept value) {
		setReason(value);
		return this;
	}

	public EncounterActive withFacilityLocation(Concept value) {
		setFacilityLocation(value);
		return this;
	}

	public EncounterActive withFacilityLocationArrivalDatetime(XMLGregorianCalendar value) {
		setFacilityLocationArrivalDatetime(value);
		return this;
	}

	public EncounterActive withFacilityLocationDepartureDatetime(XMLGregorianCalendar value) {
		setFacilityLocationDepartureDatetime(value);
		return this;
	}

	// Delegates to setCode inherited from QDMBaseType. Because the return type is EncounterActive,
	// a chain such as withCode(c).withReason(r) keeps access to this class's methods after setting
	// the inherited field.
	public EncounterActive withCode(Concept value) {
		setCode(value);
		return this;
	}

	// Checks run from cheapest to dearest. The instanceof test rejects null and objects of other
	// types before the cast. The identity test returns true with no field work. super.equals then
	// compares inherited data, and finally each of the seven fields is compared, stopping at the
	// first that differs.
	public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
		if (!(object instanceof EncounterActive)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// Base-type state decides first, so records that differ only in inherited data are unequal
		// no matter what the seven fields below hold.
		if (!super.equals(thisLocator, thatLocator, object, strategy)) {
			return false;
		}
		final EncounterActive that = ((EncounterActive) object);
		{
			XMLGregorianCalendar lhsAdmissionDatetime;
			lhsAdmissionDatetime = this.getAdmissionDatetime();
			XMLGregorianCalendar rhsAdmissionDatetime;
			rhsAdmissionDatetime = that.getAdmissionDatetime();
			// Both values come through the getters and are wrapped in locators named
			// admissionDatetime, so the strategy can trace a mismatch to its property. Null
			// handling on either side is left to the strategy. Every block below follows this same
			// pattern.
			if (!strategy.equals(LocatorUtils.property(thisLocator, "admissionDatetime", lhsAdmissionDatetime), LocatorUtils.property(thatLocator, "admissionDatetime", rhsAdmissionDatetime), lhsAdmissionDatetime, rhsAdmissionDatetime)) {
				return false;
			}
		}
		{
			XMLGregorianCalendar lhsDischargeDatetime;
			lhsDischargeDatetime = this.getDischargeDatetime();
			XMLGregorianCalendar rhsDischargeDatetime;
			rhsDischargeDatetime = that.getDischargeDatetime();
			if (!strategy.equals(LocatorUtils.property(thisLocator, "dischargeDatetime", lhsDischargeDatetime), LocatorUtils.property(thatLocator, "dischargeDatetime", rhsDischargeDatetime), lhsDischargeDatetime, rhsDischargeDatetime)) {
				return false;
			}
		}
		{
			Quantity lhsLengthOfStay;
			lhsLengthOfStay = this.getLengthOfStay();
			Quantity rhsLengthOfStay;
			rhsLengthOfStay = that.getLengthOfStay();
			if (!strategy.equals(LocatorUtils.property(thisLocator, "lengthOfStay", lhsLengthOfStay), LocatorUtils.property(thatLocator, "lengthOfStay", rhsLengthOfStay), lhsLengthOfStay, rhsLengthOfStay)) {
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
			// Last of the seven comparisons. Reaching the return after it means every field, and
			// the inherited state, compared equal.
			if (!strategy.equals(LocatorUtils.property(thisLocator, "facilityLocationDepartureDatetime", lhsFacilityLocationDepartureDatetime), LocatorUtils.property(thatLocator, "facilityLocationDepartureDatetime", rhsFacilityLocationDepartureDatetime), lhsFacilityLocationDepartureDatetime, rhsFacilityLocationDepartureDatetime)) {
				return false;
			}
		}
		return true;
	}

	// The plain equals override uses JAXBEqualsStrategy with no locators. It must stay in step
	// with hashCode() below, which uses the matching JAXB hash strategy over the same fields, so
	// that equal records hash alike.
	public boolean equals(Object object) {
		final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
		return equals(null, null, object, strategy);
	}

	// Seeds a running total with the superclass hash, then feeds each of the seven fields through
	// strategy.hashCode along with the current total and keeps the returned value. If a field is
	// added to equals, it needs a matching block here, or two records that differ only in that
	// field would hash alike while comparing unequal.
	public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
		int currentHashCode = super.hashCode(locator, strategy);
		{
			XMLGregorianCalendar theAdmissionDatetime;
			theAdmissionDatetime = this.getAdmissionDatetime();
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
			currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "lengthOfStay", theLengthOfStay), currentHashCode, theLengthOfStay);
		}
		{
			Concept theReason;
			theReason = this.getReason();
			currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reason", theReason), currentHashCode, theReason);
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
			currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "facilityLocationDepartureDatetime", theFacilityLocationDepartureDatetime), currentHashCode, theFacilityLocationDepartureDatetime);
		}
		return currentHashCode;
	}

	// Default entry point for hashing: JAXB strategy and no locator, mirroring equals(Object).
	public int hashCode() {
		final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
		return this.hashCode(null, strategy);
	}

	// Builds the string in a new buffer through append with no locator. JAXBToStringStrategy alone
	// decides the separators and how each value is rendered.
	public String toString() {
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	// Brackets the field output with the strategy's start and end markers for this object. Keeping
	// field output in appendFields lets it be reused without the markers, as this class does with
	// QDMBaseType's fields.
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		// Inherited fields are appended first, followed by the seven fields in propOrder order, so
		// the output reads base-type data before the admission, discharge and facility values.
		super.appendFields(locator, buffer, strategy);
		{
			XMLGregorianCalendar theAdmissionDatetime;
			theAdmissionDatetime = this.getAdmissionDatetime();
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
			Concept theReason;
			theReason = this.getReason();
			strategy.appendField(locator, this, "reason", buffer, theReason);
		}
		{
			Concept theFacilityLocation;
			theFacilityLocation = this.getFacilityLocation();
			strategy.appendField(locator, this, "facilityLocation", buffer, theFacilityLocation);
		}
		{
			XMLGregorianCalendar theFacilityLocationArrivalDatetime;
			theFacilityLocationArrivalDatetime = this.getFacilityLocationArrivalDatetime();
			strategy.appendField(locator, this, "facilityLocationArrivalDatetime", buffer, theFacilityLocationArrivalDatetime);
		}
		{
			XMLGregorianCalendar theFacilityLocationDepartureDatetime;
			theFacilityLocationDepartureDatetime = this.getFacilityLocationDepartureDatetime();
			// Last field appended. The buffer returned is the same one passed in, so callers can
			// keep appending to it.
			strategy.appendField(locator, this, "facilityLocationDepartureDatetime", buffer, theFacilityLocationDepartureDatetime);
		}
		return buffer;
	}

}
