/*
 * Models one answer option as five alternative value slots: an integer, a date, a time, a string
 * and a coding, on top of the id, extensions and modifier extensions of BackboneElement. Each slot
 * has its own getter, setter and chaining with method, and the setters are independent, so setting
 * one slot leaves the others untouched. The propOrder list fixes the order in which JAXB writes
 * the slots as child elements. equals, hashCode and toString all visit the slots in that same
 * order after the superclass, through the strategy overloads from jaxb2-basics.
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
 * <p>Java class for Questionnaire.Option complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Questionnaire.Option", propOrder = {
    "valueInteger",
    "valueDate",
    "valueTime",
    "valueString",
    "valueCoding"
})
public class QuestionnaireOption
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // None of these fields carries a JAXB annotation, so field access maps each one as a child
    // element named after the field, emitted in propOrder order.
    protected Integer valueInteger;
    // Date, Time, Coding, Integer and String here are the types visible in this package, as
    // written in the field declarations. Any of the five may be null, and several may be set at
    // once.
    protected Date valueDate;
    protected Time valueTime;
    protected String valueString;
    protected Coding valueCoding;

    public Integer getValueInteger() {
        return valueInteger;
    }

    // Stores the reference as given with no conversion. Passing null clears the slot without
    // touching the other four.
    public void setValueInteger(Integer value) {
        this.valueInteger = value;
    }

    public Date getValueDate() {
        return valueDate;
    }

    public void setValueDate(Date value) {
        this.valueDate = value;
    }

    public Time getValueTime() {
        return valueTime;
    }

    public void setValueTime(Time value) {
        this.valueTime = value;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String value) {
        this.valueString = value;
    }

    public Coding getValueCoding() {
        return valueCoding;
    }

    public void setValueCoding(Coding value) {
        this.valueCoding = value;
    }

    // Each with method below wraps one setter and returns this. For example, new
    // QuestionnaireOption().withValueString(s).withId(i) sets valueString and id, and leaves the
    // other four value slots null.
    public QuestionnaireOption withValueInteger(Integer value) {
        setValueInteger(value);
        return this;
    }

    public QuestionnaireOption withValueDate(Date value) {
        setValueDate(value);
        return this;
    }

    public QuestionnaireOption withValueTime(Time value) {
        setValueTime(value);
        return this;
    }

    public QuestionnaireOption withValueString(String value) {
        setValueString(value);
        return this;
    }

    public QuestionnaireOption withValueCoding(Coding value) {
        setValueCoding(value);
        return this;
    }

    // Forwards to the inherited setId. It is declared here so that the chain keeps returning
    // QuestionnaireOption rather than a supertype.
    public QuestionnaireOption withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Loops over the varargs array and adds each entry to the inherited extension list. A null
    // array is ignored, and earlier entries are kept.
    public QuestionnaireOption withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Bulk-appends with addAll after a null check on the collection itself. Existing extensions
    // stay in place.
    public QuestionnaireOption withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Fills the modifier extension list, a list separate from the one written by withExtension,
    // using the same null-array skip and append-only behaviour.
    public QuestionnaireOption withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Collection form of the modifier extension append. A null collection leaves the list as it
    // was.
    public QuestionnaireOption withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Type check, then identity, then inherited state, then the five slots in propOrder order. The
    // first slot whose pair the strategy rejects returns false, so later slots are not examined.
    // Two options holding the same string, where one also sets valueInteger, compare unequal.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof QuestionnaireOption)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final QuestionnaireOption that = ((QuestionnaireOption) object);
        {
            Integer lhsValueInteger;
            lhsValueInteger = this.getValueInteger();
            Integer rhsValueInteger;
            rhsValueInteger = that.getValueInteger();
            // The locators built here name the property being compared, so the strategy can tell
            // which slot it is working on when it descends into nested objects.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueInteger", lhsValueInteger), LocatorUtils.property(thatLocator, "valueInteger", rhsValueInteger), lhsValueInteger, rhsValueInteger)) {
                return false;
            }
        }
        {
            Date lhsValueDate;
            lhsValueDate = this.getValueDate();
            Date rhsValueDate;
            rhsValueDate = that.getValueDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueDate", lhsValueDate), LocatorUtils.property(thatLocator, "valueDate", rhsValueDate), lhsValueDate, rhsValueDate)) {
                return false;
            }
        }
        {
            Time lhsValueTime;
            lhsValueTime = this.getValueTime();
            Time rhsValueTime;
            rhsValueTime = that.getValueTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueTime", lhsValueTime), LocatorUtils.property(thatLocator, "valueTime", rhsValueTime), lhsValueTime, rhsValueTime)) {
                return false;
            }
        }
        {
            String lhsValueString;
            lhsValueString = this.getValueString();
            String rhsValueString;
            rhsValueString = that.getValueString();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueString", lhsValueString), LocatorUtils.property(thatLocator, "valueString", rhsValueString), lhsValueString, rhsValueString)) {
                return false;
            }
        }
        {
            Coding lhsValueCoding;
            lhsValueCoding = this.getValueCoding();
            Coding rhsValueCoding;
            rhsValueCoding = that.getValueCoding();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueCoding", lhsValueCoding), LocatorUtils.property(thatLocator, "valueCoding", rhsValueCoding), lhsValueCoding, rhsValueCoding)) {
                return false;
            }
        }
        return true;
    }

    // Enters the locator-aware comparison with the shared JAXB equality strategy and null starting
    // locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds each slot into the running hash in propOrder order, seeded by the superclass hash.
    // Because the running value is fed back into every step, reordering these blocks changes the
    // numbers produced, though equal objects would still hash alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Integer theValueInteger;
            theValueInteger = this.getValueInteger();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueInteger", theValueInteger), currentHashCode, theValueInteger);
        }
        {
            Date theValueDate;
            theValueDate = this.getValueDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueDate", theValueDate), currentHashCode, theValueDate);
        }
        {
            Time theValueTime;
            theValueTime = this.getValueTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueTime", theValueTime), currentHashCode, theValueTime);
        }
        {
            String theValueString;
            theValueString = this.getValueString();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueString", theValueString), currentHashCode, theValueString);
        }
        {
            Coding theValueCoding;
            theValueCoding = this.getValueCoding();
            // Null slots still pass through the strategy, so a missing coding contributes to the
            // hash instead of being skipped.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueCoding", theValueCoding), currentHashCode, theValueCoding);
        }
        return currentHashCode;
    }

    // Convenience entry that pairs the shared JAXB hash strategy with a null locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Produces the text form by running append into a new buffer with the shared JAXB to-string
    // strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Brackets the field output with the strategy's start and end markers for this object. The
    // same buffer is returned so nested objects can write into one builder.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Lists inherited fields first, then all five slots in propOrder order, including the ones
    // left null.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Integer theValueInteger;
            theValueInteger = this.getValueInteger();
            strategy.appendField(locator, this, "valueInteger", buffer, theValueInteger);
        }
        {
            Date theValueDate;
            theValueDate = this.getValueDate();
            strategy.appendField(locator, this, "valueDate", buffer, theValueDate);
        }
        {
            Time theValueTime;
            theValueTime = this.getValueTime();
            strategy.appendField(locator, this, "valueTime", buffer, theValueTime);
        }
        {
            String theValueString;
            theValueString = this.getValueString();
            strategy.appendField(locator, this, "valueString", buffer, theValueString);
        }
        {
            Coding theValueCoding;
            theValueCoding = this.getValueCoding();
            strategy.appendField(locator, this, "valueCoding", buffer, theValueCoding);
        }
        return buffer;
    }

}
