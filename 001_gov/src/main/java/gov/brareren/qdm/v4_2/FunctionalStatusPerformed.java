/*
 * Binds the FunctionalStatusPerformed XML complex type to a Java bean whose six fields JAXB reads
 * and writes directly, in the element order given by propOrder, after whatever QDMBaseType
 * contributes. Callers fill it through the plain setters or through the with* methods, which call
 * those same setters and return this so calls can be chained. Equality, hash codes and text output
 * each handle the base-class state first and then the six fields in one fixed order. Each of them
 * hands the per-field work to a jaxb2-commons strategy object.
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
 * Java class for FunctionalStatusPerformed complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FunctionalStatusPerformed", propOrder = { "startDatetime", "stopDatetime", "negationRationale", "reason", "method",
		"result" })
public class FunctionalStatusPerformed
		extends QDMBaseType
		implements Equals, HashCode, ToString {

	// With FIELD access JAXB binds these protected fields directly, so the getters and setters are
	// not used during marshalling or unmarshalling. Any new field must also be listed in
	// propOrder, because JAXB rejects a propOrder that leaves out a mapped property.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar startDatetime;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar stopDatetime;
	// None of these fields is checked when set: each may stay null, and nothing here requires the
	// start time to come before the stop time.
	protected Concept negationRationale;
	protected Concept reason;
	protected Concept method;
	protected Any result;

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

	/**
	 * Gets the value of the result property.
	 *
	 * @return
	 *     possible object is
	 *     {@link Any }
	 *
	 */
	public Any getResult() {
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
	public void setResult(final Any value) {
		this.result = value;
	}

	// Goes through the setter, so the fluent path and the plain path store the value the same way.
	// Returning this lets an instance be built in one expression, e.g. new
	// FunctionalStatusPerformed().withStartDatetime(s).withStopDatetime(e).
	public FunctionalStatusPerformed withStartDatetime(final XMLGregorianCalendar value) {
		setStartDatetime(value);
		return this;
	}

	public FunctionalStatusPerformed withStopDatetime(final XMLGregorianCalendar value) {
		setStopDatetime(value);
		return this;
	}

	public FunctionalStatusPerformed withNegationRationale(final Concept value) {
		setNegationRationale(value);
		return this;
	}

	public FunctionalStatusPerformed withReason(final Concept value) {
		setReason(value);
		return this;
	}

	public FunctionalStatusPerformed withMethod(final Concept value) {
		setMethod(value);
		return this;
	}

	public FunctionalStatusPerformed withResult(final Any value) {
		setResult(value);
		return this;
	}

	// Overrides the base class's fluent code setter only to narrow its return type, so a chain
	// that sets the code can go on with this class's own with* methods.
	@Override
	public FunctionalStatusPerformed withCode(final Concept value) {
		setCode(value);
		return this;
	}

	@Override
	public boolean equals(final ObjectLocator thisLocator, final ObjectLocator thatLocator, final Object object, final EqualsStrategy strategy) {
		// The type test runs first, so a null argument or an object of another type gives false
		// without reading any field. An instance of a subclass passes this test.
		if (!(object instanceof FunctionalStatusPerformed)) {
			return false;
		}
		// The same reference returns true at once, without walking the fields.
		if (this == object) {
			return true;
		}
		// Base-class state is compared before the local fields, so a difference there ends the
		// comparison early.
		if (!super.equals(thisLocator, thatLocator, object, strategy)) {
			return false;
		}
		// The cast cannot fail, because the instanceof test above has already passed.
		final FunctionalStatusPerformed that = ((FunctionalStatusPerformed) object);
		{
			// Each block reads both values through the getters and passes them to the strategy,
			// with locators naming the property. The first block that reports a difference returns
			// false. For example, two objects that differ only in method pass the four blocks
			// before it and stop at the method block, so result is never compared.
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
			Concept lhsMethod;
			lhsMethod = getMethod();
			Concept rhsMethod;
			rhsMethod = that.getMethod();
			if (!strategy.equals(LocatorUtils.property(thisLocator, "method", lhsMethod), LocatorUtils.property(thatLocator, "method", rhsMethod), lhsMethod, rhsMethod)) {
				return false;
			}
		}
		{
			Any lhsResult;
			lhsResult = getResult();
			Any rhsResult;
			rhsResult = that.getResult();
			if (!strategy.equals(LocatorUtils.property(thisLocator, "result", lhsResult), LocatorUtils.property(thatLocator, "result", rhsResult), lhsResult, rhsResult)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(final Object object) {
		// Plain Object equality uses the shared JAXB strategy with null locators, since no
		// property path is tracked at the top level.
		final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
		return equals(null, null, object, strategy);
	}

	@Override
	public int hashCode(final ObjectLocator locator, final HashCodeStrategy strategy) {
		// The running hash starts from the base-class hash, so state held only in the base class
		// also changes the result.
		int currentHashCode = super.hashCode(locator, strategy);
		{
			XMLGregorianCalendar theStartDatetime;
			theStartDatetime = getStartDatetime();
			// Each step folds one field into the running value. The six fields are combined in the
			// same order and with the same coverage that equals uses, so a field added to one
			// method needs adding to the other.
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
		{
			Any theResult;
			theResult = getResult();
			currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "result", theResult), currentHashCode, theResult);
		}
		return currentHashCode;
	}

	@Override
	public int hashCode() {
		// Pairs the JAXB hash strategy with a null locator, in the same way equals(Object) does.
		final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
		return hashCode(null, strategy);
	}

	@Override
	public String toString() {
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		// append writes into this builder and returns it, so the string is read only after
		// appendEnd has closed the output.
		final StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	@Override
	public StringBuilder append(final ObjectLocator locator, final StringBuilder buffer, final ToStringStrategy strategy) {
		// Puts the strategy's opening and closing markers for this object around the field list.
		// The fields themselves come from appendFields, which is the method subclasses override.
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	@Override
	public StringBuilder appendFields(final ObjectLocator locator, final StringBuilder buffer, final ToStringStrategy strategy) {
		// Base-class fields are written first, so they appear ahead of the six local fields, which
		// follow in propOrder order.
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
		{
			Any theResult;
			theResult = getResult();
			strategy.appendField(locator, this, "result", buffer, theResult);
		}
		return buffer;
	}
}
