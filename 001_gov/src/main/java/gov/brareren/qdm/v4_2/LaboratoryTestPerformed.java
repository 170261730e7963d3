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
 * <p>Java class for LaboratoryTestPerformed complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LaboratoryTestPerformed", propOrder = {
    "startDatetime",
    "stopDatetime",
    "negationRationale",
    "status",
    "method",
    "result",
    "reason",
    "referenceRangeHigh",
    "referenceRangeLow"
})
public class LaboratoryTestPerformed
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // JAXB reads this field directly because of field access. Each of the nine field names must
    // match its propOrder entry, or creating the JAXB context fails. Both datetimes marshal in the
    // xs:dateTime lexical form.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // All nine fields are optional. A missing element leaves its field null, and every method
    // below accepts null.
    protected Concept negationRationale;
    protected Concept status;
    protected Concept method;
    // The result is the only field typed Any. Whatever value it holds is compared, hashed and
    // printed through the same strategy calls as the other fields.
    protected Any result;
    protected Concept reason;
    // The two bounds are independent. Nothing here requires both to be set, or requires the low
    // bound not to exceed the high one. Likewise, nothing checks that the stop datetime falls
    // after the start datetime.
    protected Quantity referenceRangeHigh;
    protected Quantity referenceRangeLow;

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
        // The caller's calendar is stored by reference. Changing it later also changes this
        // record's hash code and equality.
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
        this.status = value;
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
    public void setResult(Any value) {
        // The result is stored by reference too, so later changes to that object show through
        // here.
        this.result = value;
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
     * Gets the value of the referenceRangeHigh property.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getReferenceRangeHigh() {
        return referenceRangeHigh;
    }

    /**
     * Sets the value of the referenceRangeHigh property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setReferenceRangeHigh(Quantity value) {
        this.referenceRangeHigh = value;
    }

    /**
     * Gets the value of the referenceRangeLow property.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getReferenceRangeLow() {
        return referenceRangeLow;
    }

    /**
     * Sets the value of the referenceRangeLow property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setReferenceRangeLow(Quantity value) {
        this.referenceRangeLow = value;
    }

    /**
     * Sets the value of the startDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     * @return
     *     possible object is
     *     {@link LaboratoryTestPerformed }
     *     
     */
    public LaboratoryTestPerformed withStartDatetime(XMLGregorianCalendar value) {
        // This returns the same instance, not a copy, so calls can be chained.
        setStartDatetime(value);
        return this;
    }

    /**
     * Sets the value of the stopDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     * @return
     *     possible object is
     *     {@link LaboratoryTestPerformed }
     *     
     */
    public LaboratoryTestPerformed withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    /**
     * Sets the value of the negationRationale property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     * @return
     *     possible object is
     *     {@link LaboratoryTestPerformed }
     *     
     */
    public LaboratoryTestPerformed withNegationRationale(Concept value) {
        setNegationRationale(value);
        return this;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     * @return
     *     possible object is
     *     {@link LaboratoryTestPerformed }
     *     
     */
    public LaboratoryTestPerformed withStatus(Concept value) {
        setStatus(value);
        return this;
    }

    /**
     * Sets the value of the method property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     * @return
     *     possible object is
     *     {@link LaboratoryTestPerformed }
     *     
     */
    public LaboratoryTestPerformed withMethod(Concept value) {
        setMethod(value);
        return this;
    }

    /**
     * Sets the value of the result property.
     * 
     * @param value
     *     allowed object is
     *     {@link Any }
     *     
     * @return
     *     possible object is
     *     {@link LaboratoryTestPerformed }
     *     
     */
    public LaboratoryTestPerformed withResult(Any value) {
        setResult(value);
        return this;
    }

    /**
     * Sets the value of the reason property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     * @return
     *     possible object is
     *     {@link LaboratoryTestPerformed }
     *     
     */
    public LaboratoryTestPerformed withReason(Concept value) {
        setReason(value);
        return this;
    }

    /**
     * Sets the value of the referenceRangeHigh property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     * @return
     *     possible object is
     *     {@link LaboratoryTestPerformed }
     *     
     */
    public LaboratoryTestPerformed withReferenceRangeHigh(Quantity value) {
        setReferenceRangeHigh(value);
        return this;
    }

    /**
     * Sets the value of the referenceRangeLow property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     * @return
     *     possible object is
     *     {@link LaboratoryTestPerformed }
     *     
     */
    public LaboratoryTestPerformed withReferenceRangeLow(Quantity value) {
        setReferenceRangeLow(value);
        return this;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     * @return
     *     possible object is
     *     {@link LaboratoryTestPerformed }
     *     
     */
    public LaboratoryTestPerformed withCode(Concept value) {
        // This wraps the inherited setCode only to narrow the return type, so chained with-calls
        // stay typed as LaboratoryTestPerformed.
        setCode(value);
        return this;
    }

    // The base fields are compared first, then the nine fields here in propOrder order, returning
    // at the first difference. The locators only label property paths for the strategy;
    // equals(Object) passes null for both.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Because this check runs first, a null argument yields false without any field access.
        if (!(object instanceof LaboratoryTestPerformed)) {
            return false;
        }
        // The identity shortcut skips all nine field comparisons when both references are the same
        // object.
        if (this == object) {
            return true;
        }
        // Without this call, two records that differ only in inherited fields, such as the code,
        // would compare equal.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail here, since the instanceof check has passed.
        final LaboratoryTestPerformed that = ((LaboratoryTestPerformed) object);
        {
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
            Concept lhsStatus;
            lhsStatus = this.getStatus();
            Concept rhsStatus;
            rhsStatus = that.getStatus();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "status", lhsStatus), LocatorUtils.property(thatLocator, "status", rhsStatus), lhsStatus, rhsStatus)) {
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
            Any lhsResult;
            lhsResult = this.getResult();
            Any rhsResult;
            rhsResult = that.getResult();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "result", lhsResult), LocatorUtils.property(thatLocator, "result", rhsResult), lhsResult, rhsResult)) {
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
            Quantity lhsReferenceRangeHigh;
            lhsReferenceRangeHigh = this.getReferenceRangeHigh();
            Quantity rhsReferenceRangeHigh;
            rhsReferenceRangeHigh = that.getReferenceRangeHigh();
            // The bounds are compared separately by position. A record with high 10 and low 2 is
            // not equal to one with high 2 and low 10.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "referenceRangeHigh", lhsReferenceRangeHigh), LocatorUtils.property(thatLocator, "referenceRangeHigh", rhsReferenceRangeHigh), lhsReferenceRangeHigh, rhsReferenceRangeHigh)) {
                return false;
            }
        }
        {
            Quantity lhsReferenceRangeLow;
            lhsReferenceRangeLow = this.getReferenceRangeLow();
            Quantity rhsReferenceRangeLow;
            rhsReferenceRangeLow = that.getReferenceRangeLow();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "referenceRangeLow", lhsReferenceRangeLow), LocatorUtils.property(thatLocator, "referenceRangeLow", rhsReferenceRangeLow), lhsReferenceRangeLow, rhsReferenceRangeLow)) {
                return false;
            }
        }
        return true;
    }

    // This uses the shared JAXB strategy. The fields are mutable, so do not change a record while
    // it is a key in a hash-based collection.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // This must fold in exactly the nine fields that equals compares, or equal records could hash
    // differently. Folding order changes the result, so a new field belongs in the same place in
    // both methods.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starting from the base hash keeps inherited fields in the value, matching the
        // super.equals call.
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
            Concept theStatus;
            theStatus = this.getStatus();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "status", theStatus), currentHashCode, theStatus);
        }
        {
            Concept theMethod;
            theMethod = this.getMethod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "method", theMethod), currentHashCode, theMethod);
        }
        {
            Any theResult;
            theResult = this.getResult();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "result", theResult), currentHashCode, theResult);
        }
        {
            Concept theReason;
            theReason = this.getReason();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reason", theReason), currentHashCode, theReason);
        }
        {
            Quantity theReferenceRangeHigh;
            theReferenceRangeHigh = this.getReferenceRangeHigh();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "referenceRangeHigh", theReferenceRangeHigh), currentHashCode, theReferenceRangeHigh);
        }
        {
            Quantity theReferenceRangeLow;
            theReferenceRangeLow = this.getReferenceRangeLow();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "referenceRangeLow", theReferenceRangeLow), currentHashCode, theReferenceRangeLow);
        }
        return currentHashCode;
    }

    // This delegates with a null locator, because no enclosing property path exists at the top
    // level.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Each call builds a new buffer, so the text reflects the field values at the moment of the
    // call.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The start and end markers frame the field list. appendFields stays separate so a subclass
    // can add fields inside the same frame.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Base fields are written first, so they come before the nine fields below in the text.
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
            Concept theStatus;
            theStatus = this.getStatus();
            strategy.appendField(locator, this, "status", buffer, theStatus);
        }
        {
            Concept theMethod;
            theMethod = this.getMethod();
            strategy.appendField(locator, this, "method", buffer, theMethod);
        }
        {
            Any theResult;
            theResult = this.getResult();
            strategy.appendField(locator, this, "result", buffer, theResult);
        }
        {
            Concept theReason;
            theReason = this.getReason();
            strategy.appendField(locator, this, "reason", buffer, theReason);
        }
        {
            Quantity theReferenceRangeHigh;
            theReferenceRangeHigh = this.getReferenceRangeHigh();
            strategy.appendField(locator, this, "referenceRangeHigh", buffer, theReferenceRangeHigh);
        }
        {
            Quantity theReferenceRangeLow;
            theReferenceRangeLow = this.getReferenceRangeLow();
            strategy.appendField(locator, this, "referenceRangeLow", buffer, theReferenceRangeLow);
        }
        return buffer;
    }

}
