/*
 * Binds the FunctionalStatusRecommended XML complex type to a Java bean with five fields that JAXB
 * reads and writes directly, in propOrder order, after the state held by QDMBaseType. Setters
 * store values unchecked, and the with* methods wrap those setters and return this so calls chain.
 * Equality, hashing and text output each start from the base class and then visit startDatetime,
 * stopDatetime, negationRationale, reason and method in that order. Each of them delegates the
 * per-field work to a jaxb2-commons strategy.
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
 * <p>
 * Java class for FunctionalStatusRecommended complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FunctionalStatusRecommended", propOrder = { "startDatetime", "stopDatetime", "negationRationale", "reason",
		"method" })
public class FunctionalStatusRecommended
		extends QDMBaseType
		implements Equals, HashCode, ToString {

	// FIELD access makes JAXB use these fields rather than the accessors, and the schema type
	// marks each calendar as an xsd:dateTime value. A new field must be added to propOrder as well
	// as to equals, hashCode and appendFields.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar startDatetime;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar stopDatetime;
	// These concepts may each stay null, since no setter checks its argument.
	protected Concept negationRationale;
	protected Concept reason;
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
	public void setStartDatetime(final XMLGregorianCalendar value) {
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
	public void setStopDatetime(final XMLGregorianCalendar value) {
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
	public void setNegationRationale(final Concept value) {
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
	public void setReason(final Concept value) {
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
	public void setMethod(final Concept value) {
		this.method = value;
	}

	// Stores the value through the setter and returns this, so several with* calls can follow one
	// another on a new instance.
	public FunctionalStatusRecommended withStartDatetime(final XMLGregorianCalendar value) {
		setStartDatetime(value);
		return this;
	}

	public FunctionalStatusRecommended withStopDatetime(final XMLGregorianCalendar value) {
		setStopDatetime(value);
		return this;
	}

	public FunctionalStatusRecommended withNegationRationale(final Concept value) {
		setNegationRationale(value);
		return this;
	}

	public FunctionalStatusRecommended withReason(final Concept value) {
		setReason(value);
		return this;
	}

	public FunctionalStatusRecommended withMethod(final Concept value) {
		setMethod(value);
		return this;
	}

	// Narrows the return type of the base class's fluent code setter, so chaining can continue
	// with this class's with* methods after the code is set.
	@Override
	public FunctionalStatusRecommended withCode(final Concept value) {
		setCode(value);
		return this;
	}

	@Override
	public boolean equals(final ObjectLocator thisLocator, final ObjectLocator thatLocator, final Object object, final EqualsStrategy strategy) {
		// Testing the type first gives false for null and for unrelated types before any field is
		// touched. A subclass instance still passes.
		if (!(object instanceof FunctionalStatusRecommended)) {
			return false;
		}
		// Identical references are equal without comparing any field.
		if (this == object) {
			return true;
		}
		// A mismatch in base-class state returns false before the local fields are examined.
		if (!super.equals(thisLocator, thatLocator, object, strategy)) {
			return false;
		}
		// The cast cannot throw, because the instanceof test has already succeeded.
		final FunctionalStatusRecommended that = ((FunctionalStatusRecommended) object);
		{
			// Each block compares one property through the strategy and returns false on the first
			// difference. For example, if only reason differs, the two datetime blocks and the
			// negationRationale block pass, and the reason block returns false before method is
			// read.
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
			// method is the last property compared. With no result field in this type, two
			// instances are equal once the base state and these five fields all match.
			Concept lhsMethod;
			lhsMethod = getMethod();
			Concept rhsMethod;
			rhsMethod = that.getMethod();
			if (!strategy.equals(LocatorUtils.property(thisLocator, "method", lhsMethod), LocatorUtils.property(thatLocator, "method", rhsMethod), lhsMethod, rhsMethod)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(final Object object) {
		// Uses the shared JAXB equality strategy with null locators, as no property path needs
		// tracking for a top-level comparison.
		final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
		return equals(null, null, object, strategy);
	}

	@Override
	public int hashCode(final ObjectLocator locator, final HashCodeStrategy strategy) {
		// Starts from the base-class hash so that base-only state still affects the value.
		int currentHashCode = super.hashCode(locator, strategy);
		{
			XMLGregorianCalendar theStartDatetime;
			theStartDatetime = getStartDatetime();
			// Each field is folded into the running value in the same order equals compares it, so
			// both methods cover the same five fields.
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
			Concept theMethod;
			theMethod = getMethod();
			currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "method", theMethod), currentHashCode, theMethod);
		}
		return currentHashCode;
	}

	@Override
	public int hashCode() {
		// Uses the JAXB hash strategy with no locator, matching equals(Object).
		final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
		return hashCode(null, strategy);
	}

	@Override
	public String toString() {
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		// The builder collects the framed output from append and is converted to a string only
		// once the end marker has been written.
		final StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	@Override
	public StringBuilder append(final ObjectLocator locator, final StringBuilder buffer, final ToStringStrategy strategy) {
		// Places the strategy's opening and closing markers around the field output that
		// appendFields produces.
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	@Override
	public StringBuilder appendFields(final ObjectLocator locator, final StringBuilder buffer, final ToStringStrategy strategy) {
		// The base class writes its fields first, so they come before the five local fields in the
		// text.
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
			Concept theMethod;
			theMethod = getMethod();
			strategy.appendField(locator, this, "method", buffer, theMethod);
		}
		return buffer;
	}
}
