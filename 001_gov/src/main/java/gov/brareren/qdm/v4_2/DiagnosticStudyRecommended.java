/*
 * Holds one DiagnosticStudyRecommended record as a JAXB-bound bean with six optional fields on top
 * of whatever QDMBaseType carries, each reached through a plain getter and setter. The with-
 * methods wrap those setters so a record can be built in one chained expression. Equality, hash
 * code and text output use jaxb2-basics strategies. Each public entry point picks the JAXB default
 * strategy with no locator and hands off to a locator-aware overload. That overload runs the
 * superclass version first and then visits the six fields in propOrder order. Because all three
 * walks cover the same fields, equal objects hash alike.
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
 * FIELD access makes JAXB read and write the protected fields directly, so the getters and setters
 * below are not called during marshalling or unmarshalling. propOrder fixes the element order for
 * the fields declared here, and every mapped field must be listed. Adding, removing or renaming a
 * field means editing this list too, or creating the JAXB context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DiagnosticStudyRecommended", propOrder = {
		"startDatetime",
		"stopDatetime",
		"negationRationale",
		"radiationDosage",
		"radiationDuration",
		"method"
})
public class DiagnosticStudyRecommended
		extends QDMBaseType
		implements Equals, HashCode, ToString
{

	// Marshalled as an xs:dateTime lexical value. Because the field has no nillable element
	// mapping, a null leaves the element out of the XML entirely, and the same holds for every
	// field below.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar startDatetime;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar stopDatetime;
	// The setters assign the argument itself, with no copy. If a passed Concept or Quantity can be
	// changed, later changes made by the caller show through this record.
	protected Concept negationRationale;
	protected Quantity radiationDosage;
	protected Quantity radiationDuration;
	protected Concept method;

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
		this.radiationDuration = value;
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

	// Each with- method goes through the matching setter rather than writing the field, so a
	// subclass override of that setter still runs. It returns this so calls chain, e.g. new
	// DiagnosticStudyRecommended().withStartDatetime(a).withMethod(m).
	public DiagnosticStudyRecommended withStartDatetime(XMLGregorianCalendar value) {
		setStartDatetime(value);
		return this;
	}

	public DiagnosticStudyRecommended withStopDatetime(XMLGregorianCalendar value) {
		setStopDatetime(value);
		return this;
	}

	public DiagnosticStudyRecommended withNegationRationale(Concept value) {
		setNegationRationale(value);
		return this;
	}

	public DiagnosticStudyRecommended withRadiationDosage(Quantity value) {
		setRadiationDosage(value);
		return this;
	}

	public DiagnosticStudyRecommended withRadiationDuration(Quantity value) {
		setRadiationDuration(value);
		return this;
	}

	public DiagnosticStudyRecommended withMethod(Concept value) {
		setMethod(value);
		return this;
	}

	// setCode is inherited from QDMBaseType. Returning this as DiagnosticStudyRecommended rather
	// than as the base type lets a chain continue into this class's own methods, so
	// withCode(c).withMethod(m) compiles.
	public DiagnosticStudyRecommended withCode(Concept value) {
		setCode(value);
		return this;
	}

	// Returns false at the first mismatch. The instanceof test comes first, so null or an object
	// of another type gives false before any cast. The identity test then skips all field work
	// when both sides are the same object. How two field values, including two nulls, compare is
	// left to the strategy.
	public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
		if (!(object instanceof DiagnosticStudyRecommended)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// Inherited state is checked before this class's own fields, so two records that differ
		// only in base-type data are unequal even when all six fields below match.
		if (!super.equals(thisLocator, thatLocator, object, strategy)) {
			return false;
		}
		final DiagnosticStudyRecommended that = ((DiagnosticStudyRecommended) object);
		{
			XMLGregorianCalendar lhsStartDatetime;
			lhsStartDatetime = this.getStartDatetime();
			XMLGregorianCalendar rhsStartDatetime;
			rhsStartDatetime = that.getStartDatetime();
			// Each block reads both sides through the getters and wraps them in property locators
			// named after the field. The strategy can use those locators to report where in the
			// object a comparison took place.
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
			Quantity lhsRadiationDosage;
			lhsRadiationDosage = this.getRadiationDosage();
			Quantity rhsRadiationDosage;
			rhsRadiationDosage = that.getRadiationDosage();
			if (!strategy.equals(LocatorUtils.property(thisLocator, "radiationDosage", lhsRadiationDosage), LocatorUtils.property(thatLocator, "radiationDosage", rhsRadiationDosage), lhsRadiationDosage, rhsRadiationDosage)) {
				return false;
			}
		}
		{
			Quantity lhsRadiationDuration;
			lhsRadiationDuration = this.getRadiationDuration();
			Quantity rhsRadiationDuration;
			rhsRadiationDuration = that.getRadiationDuration();
			if (!strategy.equals(LocatorUtils.property(thisLocator, "radiationDuration", lhsRadiationDuration), LocatorUtils.property(thatLocator, "radiationDuration", rhsRadiationDuration), lhsRadiationDuration, rhsRadiationDuration)) {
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
		return true;
	}

	// Uses JAXBEqualsStrategy with no locators. This must stay paired with hashCode() below, which
	// uses the matching JAXB hash strategy over the same fields, so that objects that are equal
	// here give equal hash codes.
	public boolean equals(Object object) {
		final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
		return equals(null, null, object, strategy);
	}

	// Starts from the superclass hash and passes the running total into each strategy.hashCode
	// call together with one field, taking the returned value as the new total. The blocks must
	// cover exactly the fields that equals compares; a field compared there but left out here
	// would still be consistent, but the reverse would break hash-based collections.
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
			Quantity theRadiationDosage;
			theRadiationDosage = this.getRadiationDosage();
			currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "radiationDosage", theRadiationDosage), currentHashCode, theRadiationDosage);
		}
		{
			Quantity theRadiationDuration;
			theRadiationDuration = this.getRadiationDuration();
			currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "radiationDuration", theRadiationDuration), currentHashCode, theRadiationDuration);
		}
		{
			Concept theMethod;
			theMethod = this.getMethod();
			currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "method", theMethod), currentHashCode, theMethod);
		}
		return currentHashCode;
	}

	// Entry point used by hash-based collections: the JAXB default strategy with no locator,
	// matching equals(Object).
	public int hashCode() {
		final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
		return this.hashCode(null, strategy);
	}

	// Creates a fresh StringBuilder and delegates to append with no locator. The layout of the
	// resulting text comes entirely from JAXBToStringStrategy.
	public String toString() {
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	// Wraps the field list in the strategy's start and end markers. Field output is kept in
	// appendFields so it can be reused without the markers, just as this class reuses
	// QDMBaseType's appendFields below.
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		// Inherited fields are written first, then the six own fields in propOrder order, so the
		// text lists base-type data ahead of these values.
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
			Quantity theRadiationDosage;
			theRadiationDosage = this.getRadiationDosage();
			strategy.appendField(locator, this, "radiationDosage", buffer, theRadiationDosage);
		}
		{
			Quantity theRadiationDuration;
			theRadiationDuration = this.getRadiationDuration();
			strategy.appendField(locator, this, "radiationDuration", buffer, theRadiationDuration);
		}
		{
			Concept theMethod;
			theMethod = this.getMethod();
			strategy.appendField(locator, this, "method", buffer, theMethod);
		}
		return buffer;
	}

}
