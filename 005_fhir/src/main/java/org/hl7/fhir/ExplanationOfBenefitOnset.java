/*
 * Holds when something began, either as a single date or as a period, together with a type code.
 * JAXB binds the three fields directly, in the propOrder sequence. The setters and with-methods
 * set each field on its own, so timeDate and timePeriod can both be set, or both be left null.
 * equals, hashCode and toString run the inherited logic first, then handle timeDate, timePeriod
 * and type in that order through jaxb2-commons strategies.
 */
package org.hl7.fhir;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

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
 * <p>Java class for ExplanationOfBenefit.Onset complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExplanationOfBenefit.Onset", propOrder = {
    "timeDate",
    "timePeriod",
    "type"
})
public class ExplanationOfBenefitOnset
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // With nothing imported under that name, Date here is a type from org.hl7.fhir, not
    // java.util.Date.
    protected Date timeDate;
    // timePeriod is separate from timeDate. Setting one leaves the other as it was, so an earlier
    // value survives unless it is set to null explicitly.
    protected Period timePeriod;
    protected Coding type;

    public Date getTimeDate() {
        return timeDate;
    }

    // Assigns the given reference with no copy or check, and null is accepted.
    public void setTimeDate(Date value) {
        this.timeDate = value;
    }

    public Period getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(Period value) {
        this.timePeriod = value;
    }

    public Coding getType() {
        return type;
    }

    public void setType(Coding value) {
        this.type = value;
    }

    // Sets timeDate and returns this for chaining. Calling withTimeDate(d).withTimePeriod(p)
    // leaves both fields set.
    public ExplanationOfBenefitOnset withTimeDate(Date value) {
        setTimeDate(value);
        return this;
    }

    public ExplanationOfBenefitOnset withTimePeriod(Period value) {
        setTimePeriod(value);
        return this;
    }

    public ExplanationOfBenefitOnset withType(Coding value) {
        setType(value);
        return this;
    }

    // Passes the id to the inherited setId and returns this onset.
    public ExplanationOfBenefitOnset withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends to the inherited extension list rather than replacing it. A null array adds nothing,
    // and a two-element array adds two entries in order, including any null entries.
    public ExplanationOfBenefitOnset withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Ignores a null collection; otherwise every element is appended with addAll.
    public ExplanationOfBenefitOnset withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Fills the inherited modifier-extension list, which is kept apart from the plain extension
    // list.
    public ExplanationOfBenefitOnset withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitOnset withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Fails fast for null or a different class through instanceof, and returns true at once for
    // the same instance. Then super.equals, then timeDate, timePeriod and type, with false
    // returned at the first difference. For example, two onsets whose timeDate is null on both
    // sides but whose timePeriod differs fail in the second block.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ExplanationOfBenefitOnset)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ExplanationOfBenefitOnset that = ((ExplanationOfBenefitOnset) object);
        {
            Date lhsTimeDate;
            lhsTimeDate = this.getTimeDate();
            Date rhsTimeDate;
            rhsTimeDate = that.getTimeDate();
            // The locator pair names the property being compared, so strategies that track
            // locations can report "timeDate".
            if (!strategy.equals(LocatorUtils.property(thisLocator, "timeDate", lhsTimeDate), LocatorUtils.property(thatLocator, "timeDate", rhsTimeDate), lhsTimeDate, rhsTimeDate)) {
                return false;
            }
        }
        {
            Period lhsTimePeriod;
            lhsTimePeriod = this.getTimePeriod();
            Period rhsTimePeriod;
            rhsTimePeriod = that.getTimePeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "timePeriod", lhsTimePeriod), LocatorUtils.property(thatLocator, "timePeriod", rhsTimePeriod), lhsTimePeriod, rhsTimePeriod)) {
                return false;
            }
        }
        {
            Coding lhsType;
            lhsType = this.getType();
            Coding rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        return true;
    }

    // Delegates to the locator-based equals with JAXBEqualsStrategy and null locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds from super.hashCode and combines the three fields in the order equals uses. Adding or
    // removing a compared field must be mirrored here so that equal onsets keep equal hashes.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Date theTimeDate;
            theTimeDate = this.getTimeDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "timeDate", theTimeDate), currentHashCode, theTimeDate);
        }
        {
            Period theTimePeriod;
            theTimePeriod = this.getTimePeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "timePeriod", theTimePeriod), currentHashCode, theTimePeriod);
        }
        {
            Coding theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Creates a buffer, fills it through append with JAXBToStringStrategy and no locator, and
    // returns the text.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Opening marker, fields, closing marker, all written into the buffer that is passed in and
    // returned.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Superclass fields come first, then timeDate, timePeriod and type, each appended whether it
    // is null or not; how a null is shown is up to the strategy.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Date theTimeDate;
            theTimeDate = this.getTimeDate();
            strategy.appendField(locator, this, "timeDate", buffer, theTimeDate);
        }
        {
            Period theTimePeriod;
            theTimePeriod = this.getTimePeriod();
            strategy.appendField(locator, this, "timePeriod", buffer, theTimePeriod);
        }
        {
            Coding theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        return buffer;
    }

}
